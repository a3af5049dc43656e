/*
 * Composes and publishes a post for the inspection board, with text, a category, pictures and
 * users to notify. When the launching intent carries "params", the text is prefilled from a
 * template picked by the "from" extra and the type comes from the intent; otherwise a draft saved
 * in CacheStore is loaded and applied to the form. Publishing queues a background task with the
 * form fields plus a locally built InspectionForum, hands that forum back to the caller as the
 * result and clears the draft. Backing out of a free-form post saves the form as a draft instead.
 * The radio group, the draft and the intent all write the shared postType, which must not be -1
 * when publishing.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.inspection.AtUser;
import com.tormerex.cloud.bean.inspection.InspectionForum;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.module.inspection.task.InspectionPostsTask;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.MaxLengthInputFilter;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建巡检版的帖子
 */
public class CreateInspectionPostsActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private AppCompatEditText contentEditText;
    private RelativeLayout picRelativeLayout;
    private ImageView pictureImage;
    private LinearLayout picLayout;
    private LinearLayout typeLayout;
    private SelectPicFragment selectPicFragment;
    private TextView userTextView;
    private LinearLayout warnLayout;
    private RadioGroup typeRadioGroup;
    /**
     * 选中的图片
     */
    private ArrayList<SelectImage> selectedImages = new ArrayList<>();

    /**
     * 选中的人员
     */
    private List<SUser> selectedUsers = new ArrayList<>();

    /**
     * IDs of users to notify. The chooser result replaces the whole list, a draft can restore it,
     * and it is passed back to the chooser as the preselection.
     */
    private ArrayList<String> atUserIds = new ArrayList<>();
    /**
     * -1 means no category yet, and publishing refuses it; 1 to 3 come from the radio buttons,
     * while values of 4 or more come only from the intent or a draft and hide the category and
     * picture controls.
     */
    private int postType = -1;
    private String content;

    /**
     * Loaded only when no params were given; null if no draft was cached.
     */
    private HashMap<String, String> draftData;

    /**
     * Sent as-is to the server and copied onto the local forum object.
     */
    private String params;
    /**
     * Set only for the ProblemFocus source and otherwise stays 0; a value of 2 makes submitPost
     * also send ImportantType.
     */
    private int focusType;

    /**
     * Empty means a free-form post, the only mode in which a draft is applied or saved.
     */
    private String fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_create_qsc_inspection_posts);
        Intent intent = getIntent();
        params = intent.getStringExtra("params");
        if (!TextUtils.isEmpty(params)) {
            // Defaults to 0 when the intent has no type extra.
            postType = intent.getIntExtra("type",0);
            fromSource = intent.getStringExtra("from");
            if (TextUtils.equals("ProblemFocus",fromSource)) {
                focusType = intent.getIntExtra("fcousType", 0);
                String beginTime = intent.getStringExtra("BeginTime");
                String endTime = intent.getStringExtra("EndTime");
                // Both ends are changed from dash-separated to dot-separated form before being
                // joined with a hyphen into the summary text.
                beginTime = DateUtil.convertDateFormat(beginTime,"yyyy-MM-dd","yyyy.MM.dd");
                endTime = DateUtil.convertDateFormat(endTime,"yyyy-MM-dd","yyyy.MM.dd");
                // The template reaches the edit text only if postType is 4 or more (see
                // initViews); otherwise the field starts empty and publishing overwrites content
                // from the field.
                content = beginTime +"-"+ endTime +"期间的问题总结报告！问题的背后是利润，快去看看吧！";
            }else if(TextUtils.equals("StoreReport",fromSource)){
                String storeName = intent.getStringExtra("storeName");
                String inspectionName = intent.getStringExtra("inspectionName");
                // The sharing user's name comes from the current login info.
                content = App.getInstance().getLoginInfo().UserName + "专门为您分享了"+storeName+"的["+inspectionName+"]的巡店报告，快去看看还存在哪些问题吧！";
            }else if(TextUtils.equals("InspectionReport",fromSource)){
                String storeName = intent.getStringExtra("storeName");
                String inspectionName = intent.getStringExtra("inspectionName");
                content = App.getInstance().getLoginInfo().UserName + "专门为您分享了"+storeName+"的["+inspectionName+"]的巡检报告，快去看看还存在哪些问题吧！";
            }else if(TextUtils.equals("RectifyAnalysis",fromSource)){
                content = "问题是越来越少呢？还是越来越多？看看就知道！";
            }else if(TextUtils.equals("TendencyAnalysis",fromSource)){
                content = "出现问题不可怕，关键是有没有整改，快去看看整改情况吧！";
            }

        } else {
            // The cast is unchecked and relies on CacheStore returning the type described by the
            // JsonType token.
            draftData = (HashMap<String, String>) CacheStore.get(CacheStore.CacheKey.CREATEINSPECTIONPOST, new JsonType<HashMap<String, String>>() {
            });
        }
        initViews();
    }

    private void initViews() {
        getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
        getHeadBar().setTitleText("发布公示");
        getHeadBar().setRightText("发布");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing always re-reads the trimmed field text, replacing any template or
                // draft value held in content.
                content = contentEditText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show("公示内容不能为空！");
                    return;
                }
                if (postType == -1) {
                    ToastUtil.show("请选择类别");
                    return;
                }
                // Images are read from the fragment at submit time; onBackPressed reads them for the draft.
                selectedImages = selectPicFragment.getSelectedImages();
                submitPost();
            }
        });
        getHeadBar().setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        contentEditText = (AppCompatEditText) findViewById(R.id.et_content);
        picRelativeLayout = (RelativeLayout) findViewById(R.id.rl_pic);
        pictureImage = (ImageView) findViewById(R.id.iv_picture);
        picLayout = (LinearLayout) findViewById(R.id.ll_pic);
        typeLayout = (LinearLayout) findViewById(R.id.ll_select_type);
        selectPicFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_select_pic);
        selectPicFragment.setShowAdd(true);//显示添加
        warnLayout = (LinearLayout) findViewById(R.id.ll_warn);
        userTextView = (TextView) findViewById(R.id.tv_user);
        typeRadioGroup = (RadioGroup) findViewById(R.id.rg);
        typeRadioGroup.setOnCheckedChangeListener(this);

        contentEditText.setFilters(new InputFilter[]{new MaxLengthInputFilter(2001, "公示内容不能超过2000字！")});
        pictureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicFragment.showPickDialog();
            }
        });
        selectPicFragment.setOnImageCountChangedListener(new SelectPicFragment.OnImageCountChangedListener() {// 计数器监听
            @Override
            public void onImageCountChanged(SelectPicFragment fragment, int count, boolean isAdded) {
                // Exactly one of the two views shows at a time: zero images shows the single add
                // button, one or more shows the picture list.
                pictureImage.setVisibility(count <= 0 ? View.VISIBLE : View.GONE);
                picLayout.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
            }
        });
        // Only the no-params branch of onCreate loads a draft, so in practice fromSource is
        // already empty here.
        if (draftData != null && TextUtils.isEmpty(fromSource)) {
            if (draftData.get("Content") != null) {
                contentEditText.setText(draftData.get("Content"));
                // Puts the caret after the restored text.
                contentEditText.setSelection(draftData.get("Content").length());
            }

            if (!TextUtils.isEmpty(draftData.get("atUserText"))) {
                userTextView.setText(draftData.get("atUserText"));
            }

            // Replaces the default empty list; buildForum checks for null in case the draft lacks
            // this entry.
            atUserIds = JsonUtils.toArray(draftData.get("atUserIds"), String.class);
            ArrayList<SelectImage> cacheImages = JsonUtils.toArray(draftData.get("images"), SelectImage.class);
            if (cacheImages != null) {
                selectPicFragment.addSelectedImages(cacheImages);//缓存的图片
            }

            // Types "1" to "3" check a radio button, which calls onCheckedChanged to set postType.
            // Any other value is parsed directly: "-1" keeps the form unselected, while "5" sets
            // postType to 5 and reloads content so the block below shows it. A non-numeric value
            // would throw from parseInt.
            String type = draftData.get("Type");
            if (type != null) {
                if (type.equals("1")) {
                    typeRadioGroup.check(R.id.biaoyang);
                } else if (type.equals("2")) {
                    typeRadioGroup.check(R.id.question);
                } else if (type.equals("3")) {
                    typeRadioGroup.check(R.id.jianyi);
                } else {
                    postType = Integer.parseInt(type);
                    content = draftData.get("Content");
                }
            }

            // Restores the params that were saved with the draft.
            params = draftData.get("Params");
        }
        // Prefilled report shares show their text but hide the category choice and picture area.
        if (postType >= 4) {
            contentEditText.setText(content);
            contentEditText.setSelection(contentEditText.getText().length());
            typeRadioGroup.setVisibility(View.GONE);
            picLayout.setVisibility(View.GONE);
            typeLayout.setVisibility(View.GONE);
        }

        warnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current atUserIds preselect the chooser; its answer arrives in
                // onActivityResult under request code 359.
                Intent intent = ContactsIntents.createMultiUserChooseIntent(mContext, "选择提醒人", true, false, false, null, atUserIds);
                intent.putExtra("showRightSubmit", false);
                jumpToActivityForResult(intent, getCustomTheme(), 359);
            }
        });
    }


    /**
     * Without a network only a toast is shown and the form stays open with nothing saved or sent.
     */
    private void submitPost() {
        if (SystemUtil.isNetworkAvailable(mContext)) {
            Map<String, String> map = new HashMap<>();
            map.put("IsQSC", "1");
            map.put("Content",content);
            map.put("Type", "" + postType);
            // Sent as 0 for every source except ProblemFocus.
            map.put("fcousType", "" + focusType);
            map.put("Params",params);

            LogManager.debug("selectIds---" + JsonUtils.toJson(atUserIds));
            map.put("atUserIds", JsonUtils.toJson(atUserIds));
            map.put("images", JsonUtils.toJson(selectedImages));
            // ImportantType is taken from the launching intent and sent only for focus type 2.
            if(focusType == 2)map.put("ImportantType",getIntent().getStringExtra("ImportantType"));

            InspectionForum inspectionForum = buildForum();
            // The locally built forum goes along as JSON so the task has the preview object as
            // well as the raw fields.
            map.put("localObject",JsonUtils.toJson(inspectionForum));
            // The post is only queued here; the screen does not wait for the server and returns
            // the local forum as its result at once.
            BackgroundTaskManager.addTask(new InspectionPostsTask("BBS/CreateBBS", map));

            Intent intent = new Intent();
            intent.putExtra("InspectionForum",inspectionForum);
            setResult(RESULT_OK,intent);

            // Putting null clears the saved draft, so reopening the screen starts empty.
            CacheStore.put(CacheStore.CacheKey.CREATEINSPECTIONPOST, null);//发送后清除缓存
            destroyCurrentActivity();
        } else {
            ToastUtil.show("请检查网络");
        }

    }

    private InspectionForum buildForum() {
        List<Picture> images = new ArrayList<>();
        if (selectedImages != null && !selectedImages.isEmpty()) {
            for (SelectImage image : selectedImages) {
                Picture ipic = new Picture();
                ipic.minPicUrl = "file://" + image.path;
                ipic.PicUrl = "file://" + image.path;
                images.add(ipic);
            }
        }

        ArrayList<AtUser> atUsers = new ArrayList<>();
        if (atUserIds != null && atUserIds.size() > 0) {
            for (int i = 0; i < atUserIds.size(); i++) {
                // An ID missing from UserCache still adds an AtUser with no Id or Name, so the
                // count matches atUserIds.
                SUser user = UserCache.getUser(atUserIds.get(i));
                AtUser atUser = new AtUser();
                if (user != null) {
                    atUser.Id = user.Id;
                    atUser.Name = user.Name;
                }
                atUsers.add(atUser);
            }
        }
        InspectionForum forum = new InspectionForum();
        forum.Content = content;
        forum.ReplyCount = 0;
        forum.Type = postType;
        // Create and last times come from two separate clock reads, formatted to the second.
        forum.CreateTime = DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        forum.LastTime = DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        forum.Params = this.params;
        forum.PositionName = App.getInstance().getLoginInfo().UserPosition;
        forum.TenantName = App.getInstance().getLoginInfo().TenantName;
        forum.UserId = App.getInstance().getLoginInfo().Id;
        forum.UserName = App.getInstance().getLoginInfo().UserName;
        forum.UserUrl = App.getInstance().getLoginInfo().HeadIco;
        forum.Imgs = images;
        forum.AtUsers = atUsers;
        return forum;
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 359) {
                // The chooser's "selectIds" replace the earlier selection rather than adding to
                // it.
                atUserIds = data.getStringArrayListExtra("selectIds");
                selectedUsers.clear();
                selectedUsers.addAll(UserCache.getUsers(atUserIds));

                String userStr = "";
                // The label shows one name, two names joined by a comma, or the first three plus a
                // count, e.g. five users give "A,B,C等5人". An empty selection gives an empty
                // string, clearing the label.
                if (selectedUsers != null && selectedUsers.size() > 0) {
                    if (selectedUsers.size() == 1) {
                        userStr = userStr + selectedUsers.get(0).Name;
                    } else if (selectedUsers.size() == 2) {
                        userStr = userStr + selectedUsers.get(0).Name + "," + selectedUsers.get(1).Name;
                    } else {
                        userStr = userStr + selectedUsers.get(0).Name + "," + selectedUsers.get(1).Name + "," + selectedUsers.get(2).Name + "等" + selectedUsers.size() + "人";
                    }
                }
                userTextView.setText(userStr);
            }
        }
        // The superclass is called after the local handling, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The header back button also comes here, so both ways out save a draft, but only for
        // free-form posts.
        if (TextUtils.isEmpty(fromSource)) {
            Map<String, String> map = new HashMap<>();
            map.put("Content", contentEditText.getText().toString().trim());
            map.put("Type", "" + postType);
            map.put("Params", this.params);

            LogManager.debug("selectIds---" + JsonUtils.toJson(atUserIds));
            map.put("atUserIds", JsonUtils.toJson(atUserIds));
            // The label text is saved as shown so restoring it needs no user lookups.
            map.put("atUserText", userTextView.getText().toString());
            // Images come straight from the fragment because selectedImages is only refreshed on
            // publish.
            map.put("images", JsonUtils.toJson(selectPicFragment.getSelectedImages()));
            CacheStore.put(CacheStore.CacheKey.CREATEINSPECTIONPOST, map);//缓存草稿
        }
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other button ID leaves postType unchanged.
        if (checkedId == R.id.biaoyang) {
            postType = 1;
        } else if (checkedId == R.id.question) {
            postType = 2;
        } else if (checkedId == R.id.jianyi) {
            postType = 3;
        }
    }
}
