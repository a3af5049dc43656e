/*
 * Shows an exam report in two tabs: the report page and the wrong-question analysis page. Exam
 * fields come from intent extras, or from a serialized ExamAttachment that replaces them. The
 * report fragment passes back summary text and the users it lists. Their ids are gathered into
 * userIds, and the analysis fragment's create-train button turns them into an IM team and opens
 * its chat. The header bar's send button shares an exam card with contacts picked under request
 * code 100. Its medal button opens a dialog that passes the report lists to one of two honor
 * activities.
 */
package com.tormerex.cloud.module.exam.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.exam.CommentUser;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.im.TeamMessageActivity;
import com.tormerex.cloud.im.attachment.ExamAttachment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.module.exam.activity2.AddExamHonorActivity;
import com.tormerex.cloud.module.exam.activity2.AddExamHonorByConditionActivity;
import com.tormerex.cloud.module.exam.fragment.ExamReportFragment;
import com.tormerex.cloud.module.exam.fragment.WrongRecordFragment;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamExtensionUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: ExaminationReportActivity
 * @Description: 考试报告
 */
public class ExaminationReportActivity extends BaseActivity {

    private String examId;
    private String papersId;
    /**
     * Filled from the attachment or by the report fragment's onSummary, and sent as the profile of
     * each shared card in onActivityResult.
     */
    private String profile;
    private String examName;
    private String mainExaminers;
    /**
     * The length of this array is the adapter's page count. Index 0 is the report page and index 1
     * is the analysis page.
     */
    private final String[] tabTitles = new String[]{"考核报告", "错题解析"};
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ExamReportFragment reportFragment;
    private WrongRecordFragment analysisFragment;
    /**
     * Set the first time page 1 is selected, so analysisFragment.refreshData runs only once for
     * the life of this activity instance.
     */
    private boolean analysisLoaded;
    /**
     * Volatile because the background step of onUsers writes it while the create-train click reads
     * it on the UI thread.
     */
    private volatile List<String> userIds = new ArrayList<String>();
    private ExamAttachment attachment;

    /**
     * Rejects 500 or more raw ids before normalizing, then silently returns if normalization
     * leaves nothing. The current user is appended afterwards, so 499 raw ids can yield 500
     * accounts.
     */
    private void createTeam(final List<String> users) {
        if (users.size() > 499) {
            ToastUtil.show("群组成员不得超过500人，创建群组失败");
            return;
        }
        final List<String> accounts = UserCache.normalizeIds(users);
        if (accounts == null || accounts.isEmpty())
            return;
        LogManager.debug("NIM createTeam account " + accounts.get(0));
        HashMap<TeamFieldEnum, Serializable> map = new HashMap<>();
        map.put(TeamFieldEnum.Name, examName + "的群");//群名称
        map.put(TeamFieldEnum.VerifyType, VerifyTypeEnum.Free);
        map.put(TeamFieldEnum.InviteMode, TeamInviteModeEnum.All);
        map.put(TeamFieldEnum.BeInviteMode, TeamBeInviteModeEnum.NoAuth);
        map.put(TeamFieldEnum.TeamUpdateMode, TeamUpdateModeEnum.Manager);
        map.put(TeamFieldEnum.TeamExtensionUpdateMode, TeamExtensionUpdateModeEnum.Manager);
        // The caller's own code is added to the list that normalizeIds returned, and only after
        // the empty check, so a team is never created with just the caller in it.
        accounts.add(App.getInstance().getLoginInfo().Code);//将自己加入群
        showMyDialog();
        // Only the first 200 accounts go into the create request, and the rest are added once the
        // team exists. With 350 accounts, for example, indices 0 to 199 are sent here and 200 to
        // 349 go through addMembers in onSuccess.
        NIMTool.createTeam(map, accounts.size() > 200 ? accounts.subList(0, 200) : accounts, TeamTypeEnum.Advanced, new RequestCallback<CreateTeamResult>() {

            @Override
            public void onSuccess(CreateTeamResult param) {
                LogManager.debug("NIM createTeam onSuccess " + param.getTeam().getId());
                // The remainder is the slice from index 200 to the end. A failure of this second
                // request is shown in a toast.
                if (accounts.size() > 200) {
                    NIMTool.addMembers(param.getTeam().getId(), accounts.subList(200, accounts.size()), new RequestCallback<List<String>>() {

                        @Override
                        public void onSuccess(List<String> param) {
                        }

                        @Override
                        public void onFailed(int code) {
                            ToastUtil.show("部分成员加入群失败：" + NIMTool.getMsgByCode(code));
                        }

                        @Override
                        public void onException(Throwable exception) {
                            ToastUtil.show("部分成员加入群失败：" + exception.getMessage());
                        }
                    });
                }
                // The chat opens and the progress dialog closes without waiting for addMembers, so
                // that request can only report back through a toast.
                TeamMessageActivity.start(ExaminationReportActivity.this, param.getTeam().getId());
                closeMyDialog();
            }

            @Override
            public void onFailed(int code) {
                // Both failure paths close the dialog shown before the request and open no chat.
                LogManager.debug("NIM createTeam onFailed " + code);
                ToastUtil.show("创建群失败：" + NIMTool.getMsgByCode(code));
                closeMyDialog();
            }

            @Override
            public void onException(Throwable exception) {
                LogManager.debug("NIM createTeam onException " + exception.getMessage());
                ToastUtil.show("创建群失败：" + exception.getMessage());
                closeMyDialog();
            }
        });
    }

    //tab页
    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // New instances for a fresh adapter. After a recreation, instantiateItem replaces them
        // with the restored fragments.
        reportFragment = new ExamReportFragment();
        analysisFragment = new WrongRecordFragment();
        // A limit of 2 keeps both pages alive, so switching tabs never destroys either fragment.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        final ExamReportFragment.ReportListener reportListener = new ExamReportFragment.ReportListener() {
            @Override
            public void onSummary(String text) {
                // Each new summary overwrites the last one, so a share sends the most recent text.
                profile = text;
            }

            @Override
            public void onUsers(final List<CommentUser> users) {
                // Prepare and onComplete do nothing here. Only the id extraction in
                // runInBackground matters.
                asyOperation(new BaseActivity.OperationCallback() {
                    @Override
                    public void prepare() {

                    }

                    @Override
                    public void runInBackground() {
                        // A null list keeps the previous ids. Until this runs, userIds
                        // is empty, and createTeam receives that empty list. A new list is
                        // filled and then swapped in, so the UI thread never sees a partial one.
                        if (users != null) {
                            List<String> ids = new ArrayList<String>();
                            for (CommentUser user : users) {
                                ids.add(user.UserId);
                            }
                            userIds = ids;
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        };
        final WrongRecordFragment.OnCreateTrainListener createTrainListener = new WrongRecordFragment.OnCreateTrainListener() {

            @Override
            public void onCreateTrainClick() {
                // Passes the list object current at click time. A later swap in onUsers assigns a
                // new list and does not change the one already handed to createTeam.
                createTeam(userIds);
            }
        };
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public androidx.fragment.app.Fragment getItem(int position) {
                // Position 0 builds the report page. Every other position falls through to the
                // analysis page. The listener is attached before the arguments are set.
                if (position == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", examId);
                    bundle.putString("PapersId", papersId);
                    bundle.putString("name", examName);
                    bundle.putString("mainExaminers", mainExaminers);
                    reportFragment.setReportListener(reportListener);
                    reportFragment.setArguments(bundle);
                    return reportFragment;
                }
                // The analysis page gets the exam id and main examiners but not the paper id or
                // exam name.
                Bundle bundle = new Bundle();
                bundle.putString("type", "2");
                bundle.putString("id", examId);
                bundle.putString("mainExaminers", mainExaminers);
                analysisFragment.setOnCreateTrainListener(createTrainListener);
                analysisFragment.setArguments(bundle);
                return analysisFragment;
            }

            // Pages restored after a recreation skip getItem, so the fields and listeners are
            // set here for them too.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                if (item instanceof ExamReportFragment) {
                    reportFragment = (ExamReportFragment) item;
                    reportFragment.setReportListener(reportListener);
                } else if (item instanceof WrongRecordFragment) {
                    analysisFragment = (WrongRecordFragment) item;
                    analysisFragment.setOnCreateTrainListener(createTrainListener);
                }
                return item;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // onPageSelected does not fire for the initially shown page 0, so only the
                // analysis page needs this lazy load.
                if (position == 1 && !analysisLoaded) {
                    analysisLoaded = true;
                    analysisFragment.refreshData();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initHeadBar() {
        // Only called when examId is non-empty, so the title is the exam name from the extras or
        // the attachment.
        getHeadBar().setTitleText(examName);
        getHeadBar().setRightIcon(R.mipmap.ic_send);
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogManager.debug("id--发送给----" + examId);
                // Request code 100 is the one onActivityResult handles to send the card to the
                // chosen recipients.
                ShareToContactsActivity.share(mContext, 100, ShareConfig.build("发送给"), true);
            }
        });
        getHeadBar().setRight2Icon(R.mipmap.ic_medal);
        getHeadBar().setRight2Visible(true);
        getHeadBar().setRight2Listener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMedalDialog();
            }
        });
    }

    /**
     * Builds a centered dialog that is 80% of the display width and as tall as its content. Each
     * of its two options dismisses it and then opens an honor activity with the report lists, the
     * source label and the exam id.
     */
    public void showMedalDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.AlertDialogStyle05);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(this).inflate(R.layout.exam_dialog_medal_layout, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        TextView tvAdapter = (TextView) dialog.findViewById(R.id.tv_byPerson);
        tvAdapter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // If no report fragment exists, the click only dismisses the dialog.
                if (reportFragment != null) {
                    ArrayList<List<CommentUser>> listUsers = reportFragment.getReportLists();
                    Intent intent = new Intent(mContext, AddExamHonorActivity.class);
                    intent.putExtra("listUsers", listUsers);
                    intent.putExtra("source", "考试");
                    intent.putExtra("sourceId", examId);
                    // Request codes 1 and 2 have no branch in onActivityResult, so their results
                    // only reach super.
                    jumpToActivityForResult(intent, 1);
                }
            }
        });
        TextView tvmodelTest = (TextView) dialog.findViewById(R.id.tv_byCondition);
        tvmodelTest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (reportFragment != null) {
                    ArrayList<List<CommentUser>> listUsers = reportFragment.getReportLists();
                    Intent intent = new Intent(mContext, AddExamHonorByConditionActivity.class);
                    intent.putExtra("listUsers", listUsers);
                    intent.putExtra("source", "考试");
                    intent.putExtra("sourceId", examId);
                    jumpToActivityForResult(intent, 2);
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the contact picker is handled. Any other request code or
        // result code is left to super.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                @SuppressWarnings("unchecked")
                List<ShareRecent> recents = (List<ShareRecent>) data.getSerializableExtra("recents");
                // One new attachment of type 1011 is sent to each recipient, carrying the current
                // profile text. The confirmation toast follows the loop once, whatever the number
                // of recipients.
                for (ShareRecent recent : recents) {
                    ExamAttachment attachment = new ExamAttachment(1011, examId, papersId, mainExaminers, examName, profile, "", "", "");
                    NIMTool.sendExamMessage(recent.account, recent.sessionType, attachment);
                }
                ToastUtil.show("消息已发送");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_activity_exmination_report);
        Intent intent = getIntent();
        examId = intent.getStringExtra("id");
        papersId = intent.getStringExtra("PapersId");
        examName = intent.getStringExtra("name");
        mainExaminers = intent.getStringExtra("MainExaminers");
        // When the activity is opened with an attachment, such as from a chat card, its fields
        // override every extra read above.
        attachment = (ExamAttachment) intent.getSerializableExtra("attachment");
        if (attachment != null) {
            examId = attachment.Id;
            papersId = attachment.SubId;
            examName = attachment.Title;
            profile = attachment.Profile;
            mainExaminers = attachment.ThirdId;
        }
        LogManager.debug("id--baog----" + examId);
        // A null or empty exam id finishes the activity with a toast and never builds the header
        // or the tabs.
        if (TextUtils.isEmpty(examId)) {
            ToastUtil.show("该数据已经不存在啦");
            destroyCurrentActivity();
        } else {
            initHeadBar();
            initTabs();
        }
    }
}
