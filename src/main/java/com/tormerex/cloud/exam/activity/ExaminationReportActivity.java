/*
 * Shows the report for one exam in two swipeable tabs: the report page (ReportFragment) and the
 * mistake analysis page (MistakeFragment). The exam id, paper id, name and main examiners come
 * from intent extras, or from an ExamAttachment when the screen is opened from a chat message, and
 * the screen closes if no exam id results. ReportFragment passes back the exam profile and the
 * list of commenting users, whose ids are kept in memberIds. When MistakeFragment asks to create a
 * team, those ids become a NIM advanced team, which then opens in TeamMessageActivity. The header
 * button picks a contact, and the returned choice receives an exam message built from the current
 * fields.
 */
package com.tormerex.cloud.exam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ShareToContactsActivity;
import com.tormerex.cloud.helper.AccountUtil;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CommentUser;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.exam.fragment.MistakeFragment;
import com.tormerex.cloud.exam.fragment.ReportFragment;
import com.tormerex.cloud.im.TeamMessageActivity;
import com.tormerex.cloud.im.attachment.ExamAttachment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamExtensionUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 考核报告
 *
 */
public class ExaminationReportActivity extends BaseActivity{

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Both fragments are created in initViews, and instantiateItem replaces them with whatever
     * instance the pager really holds, so these fields and the listeners follow restored pages
     * too.
     */
    private ReportFragment reportFragment;
    private MistakeFragment mistakeFragment;
    /**
     * Index order matches the positions in getItem: 0 is the report and 1 is the mistake analysis.
     * The array length is also the page count.
     */
    private final String[] tabTitles = {"考核报告","错题解析"};

    //考核id
    private String examId;
    private String examName;//考核名字
    private String profile;//考核简介
    private String papersId;
    private String mainExaminers;
    /**
     * Set only when the screen is opened from a message; its fields then override every separate
     * extra read above.
     */
    private ExamAttachment attachment;

    //考核人员id
    private List<String> memberIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exam_activity_exmination_report);
        Intent intent = getIntent();
        // Plain extras are read first as defaults so that an attachment, if present, can overwrite
        // them in one place.
        examId = intent.getStringExtra("id");
        papersId = intent.getStringExtra("PapersId");
        examName = intent.getStringExtra("name");
        mainExaminers = intent.getStringExtra("MainExaminers");
        attachment = (ExamAttachment) intent.getSerializableExtra("attachment");
        if (attachment != null){
            examId = attachment.Id;
            papersId = attachment.SubId;
            examName = attachment.Title;
            profile = attachment.Profile;
            mainExaminers = attachment.ThirdId;
        }
        LogUtil.log("id--baog----"+examId);
        // isEmpty covers both a missing extra (null) and an empty id; in that case no views or
        // header are set up at all.
        if (TextUtils.isEmpty(examId)){
            ToastUtil.show("该数据已经不存在啦");
            destroyCurrentActivity();
        }else {
            initHeadBar();
            initViews();
        }
    }

    private void initViews() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        reportFragment = new ReportFragment();
        mistakeFragment = new MistakeFragment();

        // A limit of 2 keeps both pages alive while switching tabs, so a loaded report and its
        // listener callbacks are not lost.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // One listener instance is shared by getItem and instantiateItem, so a new or restored
        // ReportFragment always reports into the same fields.
        final ReportFragment.OnDataListener onDataListener = new ReportFragment.OnDataListener() {
            @Override
            public void onProfileLoaded(String str) {
                // The stored profile is later sent in the share attachment, replacing any profile
                // that came from the opening attachment.
                profile = str;
            }

            @Override
            public void onCommentsLoaded(final List<CommentUser> users) {
                asyOperation(new AsyncOperation() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess() {
                        // A null list leaves the previous ids in place. A non-null list replaces
                        // them completely, keeping order and any duplicate ids as given.
                        if (users != null) {
                            memberIds.clear();
                            for (CommentUser user : users) {
                                memberIds.add(user.UserId);
                            }
                        }
                    }

                    @Override
                    public void onEnd() {

                    }
                });
            }
        };
        final MistakeFragment.OnCreateTeamListener onCreateTeamListener = new MistakeFragment.OnCreateTeamListener() {
            @Override
            public void onCreateTeam() {
                // Uses memberIds as they stand when the request arrives, so it contains nothing
                // until ReportFragment has reported its comments.
                createTeam(memberIds);
            }
        };
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                // getItem runs only when the adapter has no fragment for this position;
                // instantiateItem also attaches the listeners to restored pages.
                if (position == 0) {
                    // The report page receives the exam id, the paper id, the name and the main
                    // examiners under these keys.
                    Bundle bundle = new Bundle();
                    bundle.putString("id", examId);
                    bundle.putString("PapersId", papersId);
                    bundle.putString("name", examName);
                    bundle.putString("mainExaminers", mainExaminers);
                    reportFragment.setOnDataListener(onDataListener);
                    reportFragment.setArguments(bundle);//传入参数
                    return reportFragment;
                } else {
                    Bundle bundle = new Bundle();
                    // The mistake page gets the fixed type "2" (the result screen passes "1")
                    // together with the exam id and the examiners.
                    bundle.putString("type", "2");
                    bundle.putString("id", examId);
                    bundle.putString("mainExaminers", mainExaminers);
                    mistakeFragment.setOnCreateTeamListener(onCreateTeamListener);
                    mistakeFragment.setArguments(bundle);//传入参数
                    return mistakeFragment;
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super returns the fragment the FragmentManager already holds for this position,
                // or calls getItem to create one, so the listeners are re-attached in both cases.
                Object item = super.instantiateItem(container, position);
                if (item instanceof ReportFragment) {
                    reportFragment = (ReportFragment) item;
                    reportFragment.setOnDataListener(onDataListener);
                } else if (item instanceof MistakeFragment) {
                    mistakeFragment = (MistakeFragment) item;
                    mistakeFragment.setOnCreateTeamListener(onCreateTeamListener);
                }
                return item;
            }
        });
        // Builds the tabs from getPageTitle, so the tab labels come from tabTitles.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void createTeam(List<String> memberIds) {
        if (memberIds.size() > 499) {
            ToastUtil.show("群组成员不得超过500人，创建群组失败");
        } else {
            // A null or empty account list ends the method silently, with no toast and no dialog.
            final List<String> accounts = AccountUtil.toAccounts(memberIds, true);
            if (accounts != null && !accounts.isEmpty()) {
                LogUtil.log("NIM createTeam account " + accounts.get(0));
                HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();

                fields.put(TeamFieldEnum.Name, examName + "的群");
                fields.put(TeamFieldEnum.VerifyType, VerifyTypeEnum.Free);
                fields.put(TeamFieldEnum.InviteMode, TeamInviteModeEnum.All);
                fields.put(TeamFieldEnum.BeInviteMode, TeamBeInviteModeEnum.NoAuth);
                fields.put(TeamFieldEnum.TeamUpdateMode, TeamUpdateModeEnum.Manager);
                fields.put(TeamFieldEnum.TeamExtensionUpdateMode, TeamExtensionUpdateModeEnum.Manager);

                // The current user's Code is added after the size check, so it counts toward the
                // 200-account first batch and the top-up.
                accounts.add(AppContext.getInstance().getUser().Code);
                // The dialog stays up until one of the three createTeam callbacks closes it.
                showMyDialog();

                // 首批最多 200 人建群，其余成员在建群成功后再拉入
                NIMTool.createTeam(fields, accounts.size() > 200 ? accounts.subList(0, 200) : accounts, TeamTypeEnum.Advanced, new RequestCallback<Team>() {
                    @Override
                    public void onSuccess(Team team) {
                        LogUtil.log("NIM createTeam onSuccess " + team.getId());
                        // Example: 350 accounts means the team is created with indexes 0 to 199,
                        // and 200 to 349 (150 members) are added here. With 200 or fewer accounts,
                        // no add is made.
                        if (accounts.size() > 200) {
                            NIMTool.addMembers(team.getId(), accounts.subList(200, accounts.size()), new RequestCallback<Void>() {
                                @Override
                                public void onSuccess(Void param) {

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
                        // The chat opens without waiting for the extra members to be added; a
                        // failure of that add is shown in a toast.
                        TeamMessageActivity.start(ExaminationReportActivity.this, team.getId());
                        // The dialog closes only after the chat screen has been started.
                        closeMyDialog();
                    }

                    @Override
                    public void onFailed(int code) {
                        LogUtil.log("NIM createTeam onFailed " + code);
                        ToastUtil.show("创建群失败：" + NIMTool.getMsgByCode(code));
                        closeMyDialog();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        LogUtil.log("NIM createTeam onException " + exception.getMessage());
                        ToastUtil.show("创建群失败：" + exception.getMessage());
                        closeMyDialog();
                    }
                });
            }
        }
    }

    private void initHeadBar() {
        getHeadBar().setTitleText(examName);
        getHeadBar().setRightText("发送给");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log("id--发送给----" + examId);
                // Request code 100 is the one onActivityResult checks for.
                ShareToContactsActivity.startForResult(mContext, 100, ShareConfig.build("发送给"));
            }
        });
        getHeadBar().setRightVisible(true);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // The picker returns its choice as a ShareRecent under "recent", supplying the account
            // and session type to send to.
            ShareRecent result = (ShareRecent) data.getSerializableExtra("recent");
            // The message carries the current exam fields, including the latest profile. The three
            // trailing strings are empty, and 1011 is passed as given.
            ExamAttachment attachment = new ExamAttachment(1011, examId, papersId, mainExaminers,
                    examName, profile, "", "", "");
            NIMTool.sendExamMessage(result.account, result.sessionType, attachment);

            // The toast is shown right after the send call, without waiting for any result.
            ToastUtil.show("该消息已发送成功");
        }
    }

}
