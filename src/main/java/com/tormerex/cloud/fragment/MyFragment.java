/*
 * Builds the profile tab: it inflates a layout, fills the head image, name, tenant/position line
 * and honour score from the app's login info, and sends every menu row to one onClick switch that
 * opens other screens. onStart reads the login info again each time the fragment becomes visible,
 * so a position, honour picture or head icon changed elsewhere shows on return. It then calls
 * refreshRedDots, which syncs the update and new-member markers and asks the hosting MainActivity
 * to update its own dot. onResume shows a guide over the file row once, gated by a stored flag.
 * The honour chooser reports back through request code 199.
 */
package com.tormerex.cloud.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.EnterpriseFileMainActivity;
import com.tormerex.cloud.activity.InviteWorkMatesActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.MyConsultFavoriteActivity;
import com.tormerex.cloud.activity.NewMemberListActivity;
import com.tormerex.cloud.activity.SystemSettingActivity;
import com.tormerex.cloud.activity.VersionUpdateActivity;
import com.tormerex.cloud.activity.WebViewActivity;
import com.tormerex.cloud.app.AppManager;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.ShareType;
import com.tormerex.cloud.menu.MenuActivityNames;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.util.WeChatShare;
import com.tormerex.cloud.view.GuideView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.toast.ToastUtil;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    private UserHeadView userHeadView;
    private TextView nameView, newVersionView, positionView, medalView;
    private View newMemberDot;
    private MainActivity mainActivity;
    private LinearLayout myFileLayout;
    /**
     * In-memory copy of the stored first-visit flag; onResume clears both copies after showing the
     * guide so it is not shown again.
     */
    private boolean isFirstCome;
    private HonorImageView honorImage;
    private View honorLayout;


    /**
     * 初始化视图
     */
    private void initViews(View view) {
        // Defaults to true when nothing is stored yet, so a first visit gets the guide.
        isFirstCome = BaseApplication.getInstance().getBoolean3(true, "isFirstComeMyFragment", true);
        myFileLayout = (LinearLayout) view.findViewById(R.id.ll_my_file);

        RelativeLayout rl_user_info = (RelativeLayout) view.findViewById(R.id.rl_user_info);
        // The light status text sits on the user row's colour; its head and name start below the translucent status bar.
        rl_user_info.setPadding(rl_user_info.getPaddingLeft(), rl_user_info.getPaddingTop() + App.getInstance().getStatusBarHeight(), rl_user_info.getPaddingRight(), rl_user_info.getPaddingBottom());
        userHeadView = (UserHeadView) view.findViewById(R.id.iv_head);
        // The head is set once here; onStart only sets it again when the login info's
        // isHeadIconChange flag is true.
        userHeadView.setUser(
                App.getInstance().getLoginInfo().Id,
                App.getInstance().getLoginInfo().HeadIco,
                App.getInstance().getLoginInfo().UserName);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        nameView.setOnClickListener(this);

        positionView = (TextView) view.findViewById(R.id.tv_position);
        positionView.setOnClickListener(this);
        newVersionView = (TextView) view.findViewById(R.id.tv_new_version);

        honorLayout = view.findViewById(R.id.ll_honor);
        honorLayout.setOnClickListener(this);
        honorImage = (HonorImageView) view.findViewById(R.id.honorImage);
        medalView = (TextView) view.findViewById(R.id.tv_medal);

        nameView.setText(App.getInstance().getLoginInfo().UserName);
        // With no position (null or empty) only the tenant name is shown, otherwise
        // "tenant--position", e.g. "A" and "Chef" give "A--Chef"; onStart repeats this logic.
        if (TextUtils.isEmpty(App.getInstance().getLoginInfo().UserPosition)) {
            positionView.setText(App.getInstance().getLoginInfo().TenantName);
        } else {
            positionView.setText(App.getInstance().getLoginInfo().TenantName + "--" + App.getInstance().getLoginInfo().UserPosition);
        }

        RelativeLayout rl_file = (RelativeLayout) view.findViewById(R.id.rl_my_file);
        rl_file.setOnClickListener(this);
        RelativeLayout rl_follow = (RelativeLayout) view.findViewById(R.id.rl_my_favor);
        rl_follow.setOnClickListener(this);
        RelativeLayout rl_verify = (RelativeLayout) view.findViewById(R.id.rl_verify_new_member);
        rl_verify.setOnClickListener(this);
        View verifyMemberLine = view.findViewById(R.id.verify_member_line);
        newMemberDot = view.findViewById(R.id.iv_dot_new_member);
        // The verify and invite rows and the share divider are hidden here, so their onClick
        // branches only run if something shows them again.
        verifyMemberLine.setVisibility(View.GONE);
        rl_verify.setVisibility(View.GONE);
        RelativeLayout rl_invite = (RelativeLayout) view.findViewById(R.id.rl_share_workmates);
        rl_invite.setOnClickListener(this);
        rl_invite.setVisibility(View.GONE);
        View shareLine = view.findViewById(R.id.line_share);
        shareLine.setVisibility(View.GONE);
        RelativeLayout rl_share = (RelativeLayout) view.findViewById(R.id.rl_share);
        rl_share.setOnClickListener(this);

        RelativeLayout rl_new_help = (RelativeLayout) view.findViewById(R.id.rl_new_help);
        rl_new_help.setOnClickListener(this);

        RelativeLayout rl_exp = (RelativeLayout) view.findViewById(R.id.rl_exp);
        rl_exp.setOnClickListener(this);
        // Experience accounts do not get the experience row.
        if (App.getInstance().getLoginInfo().IsExperience) {
            rl_exp.setVisibility(View.GONE);
        }

        RelativeLayout rl_update = (RelativeLayout) view.findViewById(R.id.rl_check_update);
        rl_update.setOnClickListener(this);
        RelativeLayout rl_setting = (RelativeLayout) view.findViewById(R.id.rl_system_setting);
        rl_setting.setOnClickListener(this);
    }

    /**
     * The null checks let this run before initViews has assigned the views; INVISIBLE keeps the
     * markers' space in the layout.
     */
    public void refreshRedDots() {
        if (newVersionView != null) {
            if (BaseApplication.getInstance().getBoolean2(
                    "newApp", false)) {
                newVersionView.setVisibility(View.VISIBLE);
            } else {
                newVersionView.setVisibility(View.INVISIBLE);
            }
        }
        if (newMemberDot != null) {
            if (BaseApplication.getInstance().getBoolean3(true, "newWorkmate", false)) {
                newMemberDot.setVisibility(View.VISIBLE);
            } else {
                newMemberDot.setVisibility(View.INVISIBLE);
            }
        }
        // mainActivity is set in onAttach, so it is null only before the fragment is attached.
        if (mainActivity != null) {
            mainActivity.updateMyRedDot();
        }
    }

    /**
     * Assumes initViews has run; medalView is not null-checked here.
     */
    public void refreshHonorScore() {
        medalView.setText(App.getInstance().getLoginInfo().AllHonorScore + "分");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 199 is the code the honour row uses; the Intent data is not read, and the picture and
        // score come from the login info.
        if (requestCode == 199) {
            if (resultCode == Activity.RESULT_OK) {
                honorImage.setHonorImage(App.getInstance().getLoginInfo().DefaultHonorPic);
                honorImage.setVisibility(View.VISIBLE);
                medalView.setText(App.getInstance().getLoginInfo().AllHonorScore + "分");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a MainActivity.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onClick(View v) {
        // The guarded cases return early for experience users, so no screen opens for them.
        switch (v.getId()) {
            case R.id.rl_my_favor: // 收藏
                baseActivity.jumpToActivity(MyConsultFavoriteActivity.class);
                break;
            case R.id.rl_my_file: // 文件
                baseActivity.jumpToActivity(EnterpriseFileMainActivity.class);
                break;
            case R.id.rl_share_workmates: // 邀请同事
                if (App.getInstance().getLoginInfo().IsExperience) {
                    ToastUtil.show("体验用户没有此操作权限");
                    return;
                }
                baseActivity.jumpToActivity(InviteWorkMatesActivity.class);
                break;
            case R.id.rl_verify_new_member: // 认证新成员
                if (App.getInstance().getLoginInfo().IsExperience) {
                    ToastUtil.show("体验用户没有此操作权限");
                    return;
                }
                // Clears the new-member flag first, so the next refreshRedDots hides the dot.
                BaseApplication.getInstance().putBoolean3(true, "newWorkmate", false);
                baseActivity.jumpToActivity(NewMemberListActivity.class);
                break;
            case R.id.rl_share: // 分享
                // The user first picks a share type, then the share is sent with a fixed title and
                // description and a link built from the login name.
                WeChatShare.chooseShareType(getActivity(), new WeChatShare.ShareTypeListener() {
                    @Override
                    public void onShareTypeChoose(ShareType shareType) {
                        WeChatShare.getInstance(getActivity())
                                .share(shareType, "餐管通-首款餐饮移动管理工具",
                                        "餐管通，中国首款餐饮行业移动管理工具，志在帮您解决企业的痛点与难点。",
                                        null, "https://good.appvendor.example/wxpromotion/index?Phone=DD" + App.getInstance().getLoginInfo().LoginName);
                    }
                });
                break;
            case R.id.rl_check_update: // 检查更新
                baseActivity.jumpToActivity(VersionUpdateActivity.class);
                break;
            case R.id.rl_new_help: // 新人帮助
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", "https://www.appvendor.example/new_folder/vio_1.html");
                intent.putExtra("title", "新手帮助");
                intent.putExtra("right", false);
                baseActivity.jumpToActivity(intent);
                break;
            case R.id.rl_exp: // 体验
                AppManager.startActivityForResult(baseActivity, 2);
                break;
            case R.id.rl_system_setting: // 设置
                if (App.getInstance().getLoginInfo().IsExperience) {
                    ToastUtil.show("体验用户没有此操作权限");
                    return;
                }
                baseActivity.jumpToActivity(SystemSettingActivity.class);
                break;
            case R.id.ll_honor:
                // Must match the requestCode check in onActivityResult.
                jumpToActivityForResult(MenuActivityNames.honorChooseActivity, 199);
                break;
            case R.id.tv_name:
            case R.id.tv_position:
                UserProfileLauncher.openUserInfo(baseActivity, App.getInstance().getLoginInfo().Id);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager adds the returned view to the container.
        View view = inflater.inflate(R.layout.fragment_my_layout, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the guide 200 ms after resume rather than at once, so the view is attached and laid
        // out first.
        post(new Runnable() {
            @Override
            public void run() {
                if (isFirstCome) {
                    baseActivity.getGuideView().setGuideLayout(R.layout.item_tip_my_fragment_layout);
                    baseActivity.getGuideView().showGuide(myFileLayout, new GuideView.DrawableHighlight(Color.WHITE), true);
                    // The stored flag and the field are both cleared, so later resumes and later
                    // fragment instances skip the guide.
                    BaseApplication.getInstance().putBoolean3(true, "isFirstComeMyFragment", false);
                    isFirstCome = false;
                }
            }
        }, 200);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (TextUtils.isEmpty(App.getInstance().getLoginInfo().UserPosition)) {
            positionView.setText(App.getInstance().getLoginInfo().TenantName);
        } else {
            positionView.setText(App.getInstance().getLoginInfo().TenantName + "--" + App.getInstance().getLoginInfo().UserPosition);
        }
        // An empty honour picture falls back to the bundled default drawable; the image is shown
        // in both cases.
        if (!TextUtils.isEmpty(App.getInstance().getLoginInfo().DefaultHonorPic)) {
            honorImage.setHonorImage(App.getInstance().getLoginInfo().DefaultHonorPic);
        } else {
            honorImage.setHonorImage(R.drawable.honor_default);
        }
        honorImage.setVisibility(View.VISIBLE);
        medalView.setText(App.getInstance().getLoginInfo().AllHonorScore + "分");
        if (App.getInstance().getLoginInfo().isHeadIconChange) {
            userHeadView.setUser(
                    App.getInstance().getLoginInfo().Id,
                    App.getInstance().getLoginInfo().HeadIco,
                    App.getInstance().getLoginInfo().UserName);
        }
        // Runs last, after the login-derived fields are refreshed.
        refreshRedDots();
    }

}
