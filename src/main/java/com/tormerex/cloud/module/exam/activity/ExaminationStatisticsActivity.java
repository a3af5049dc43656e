/*
 * Shows how far each user has got in one exam, on three tabs: not started, answering, and a third
 * page. The third page is a marking list when isAnswer is 1, and a submitted list otherwise.
 * onCreate checks the exam id, builds the pager and starts loadStatistics. Its response fills
 * three local lists, passes them to the fragments the pager has created, and writes counts into
 * the tab titles. A result with request code 31 reloads the data, and network errors show a retry
 * through EmptyView.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.exam.ExamStatisticsBean;
import com.tormerex.cloud.bean.exam.ExamUser;
import com.tormerex.cloud.module.exam.fragment.ExamMarkFragment;
import com.tormerex.cloud.module.exam.fragment.ExamUnreadFragment;
import com.tormerex.cloud.module.exam.fragment.ExamUserFragment;
import com.tormerex.cloud.module.exam.fragment.ExamUserListFragment;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ExaminationStatisticsActivity extends BaseActivity {

	private String examId;
	private String examName;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	/**
	 * Default tab labels. setupWithViewPager builds the tabs from these through getPageTitle, and
	 * showStatistics later adds counts.
	 */
	private final String[] tabTitles = new String[]{"未开考","答题中","已交卷"};
	private String papersId;

	private ExamUserFragment readFragment;// 已交卷
	private ExamUserListFragment notStartedFragment;// 未开考
	private ExamUnreadFragment answeringFragment;// 答题中
	private ExamMarkFragment markFragment;//阅卷
	private EmptyView emptyView;
	private View infoLayout;

	// 未开考对象
	private List<ExamUser> notExamUsers;
	private List<ExamUser> inExamUsers;
	private List<ExamUser> handingUsers;
	private ExamStatisticsBean.OverExamUserBean overExamUser;
	/**
	 * Chooses the fragment for page 2 when the pager creates it. The value is 1 for marking, and
	 * the Intent default of 2 selects the submitted list.
	 */
	private int isAnswer;// 标记：阅卷

	/**
	 * Reused across loads and handed to the fragments. They are cleared and refilled on each
	 * response.
	 */
	private ArrayList<ExamUser> notStartedList = new ArrayList<ExamUser>();
	private ArrayList<ExamUser> answeringList = new ArrayList<ExamUser>();
	private ArrayList<ExamUser> submittedList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_activity_exmination_statistics);

		Intent intent = getIntent();
		examId = intent.getStringExtra("id");
		papersId = intent.getStringExtra("PapersId");
		examName = intent.getStringExtra("name");
		isAnswer = intent.getIntExtra("IsAnswer", 2);
		// A missing or empty id shows a message and closes the screen without building any views.
		if(TextUtils.isEmpty(examId)){
			ToastUtil.show("该数据已经不存在啦");
			destroyCurrentActivity();
		}else{
			setupHeader();
			initViews();
			loadStatistics();
		}
	}
	
	// 加载考试统计情况
	private void loadStatistics(){
		// Runs again on retry and after request code 31, so each call must fully rebuild the lists
		// and titles from the new response.
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("ExamId", examId);
		params.put("PapersId", papersId);
		HttpUtil.request(mContext, "mExam/GetExaminationStatuByPager",
				params, new ObjectResponseHandler<ExamStatisticsBean>(ExamStatisticsBean.class) {

			public void showStatistics(ExamStatisticsBean obj) {
				if (null != obj) {
					infoLayout.setVisibility(View.VISIBLE);
					notExamUsers = obj.NotExamUser;
					inExamUsers = obj.InExamUser;
					handingUsers = obj.Handing;
					overExamUser = obj.OverExamUser;
					// The server value replaces the Intent value. getItem reads it only when page
					// 2 is created, so this assignment affects only a page 2 created after this
					// response.
					isAnswer = obj.IsAnswer;
					LogManager.debug("isanswer4====" + isAnswer);
					// Clearing before refilling keeps repeated loads from appending duplicates.
					// Null or empty server lists leave the list empty.
					notStartedList.clear();
					answeringList.clear();
					submittedList.clear();
					if (null != notExamUsers && notExamUsers.size() > 0) {
						notStartedList.addAll(notExamUsers);
					}
					if (null != inExamUsers && inExamUsers.size() > 0) {
						answeringList.addAll(inExamUsers);
					}
					if (null != handingUsers && handingUsers.size() > 0) {
						submittedList.addAll(handingUsers);
					}

					LogManager.debug("--------------------------------="
							+ notStartedList);
					// Called without a null check, so the first two fragments must already exist
					// when the response arrives. instantiateItem sets them when the pager creates
					// or restores pages 0 and 1.
					notStartedFragment.setExamData(examId, notStartedList, examName);
					// For example, 3 users give "未开考(3)", and an empty list gives the plain label.
					tabLayout.getTabAt(0).setText(!notStartedList.isEmpty()? "未开考" + "(" + notStartedList.size() + ")":"未开考");

					LogManager.debug("--------------------------------="
							+ answeringList);
					answeringFragment.setExamInfo(examId, answeringList);
					tabLayout.getTabAt(1).setText(!answeringList.isEmpty()?"答题中" + "(" + answeringList.size() + ")" : "答题中");

					// Each page-2 fragment is updated only if the pager has created it, and both
					// write the title of tab 2.
					if (null != markFragment) {
						int markNum = 0;
						LogManager.debug("--------------------------------=q"
								+ overExamUser);
						markFragment.setExamData(examId, papersId, overExamUser);
						if (null != overExamUser) {
							// markNum counts Wait plus Over and treats a null list as 0. For
							// example, Wait of 2 and Over of 3 give "阅卷(5)". When overExamUser is
							// null the title is left unchanged.
							if (null != overExamUser.Wait
									&& null != overExamUser.Over) {
								markNum = overExamUser.Wait.size() + overExamUser.Over.size();
							} else if (null != overExamUser.Wait
									&& null == overExamUser.Over) {
								markNum = overExamUser.Wait.size();
							} else if (null == overExamUser.Wait
									&& null != overExamUser.Over) {
								markNum = overExamUser.Over.size();
							} else {
								markNum = 0;
							}
							tabLayout.getTabAt(2).setText(markNum > 0 ? "阅卷" + "(" + markNum + ")" : "阅卷");
						}
					}
					if (null != readFragment) {
						LogManager.debug("--------------------------------=r"
								+ submittedList);
						readFragment.showUsers(examId, submittedList);
						int submittedNum = submittedList.size();
						tabLayout.getTabAt(2).setText(submittedNum > 0 ? "已交卷" + "(" + submittedNum + ")" : "已交卷");
					}
				}
			}

			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// Retryable errors offer a retry that hides the empty view and reloads. Other
				// errors show the server's message for SERVER_ERROR and a generic server error for
				// all other types.
				if (error.isRetryable()) {
					emptyView.showNetError(true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadStatistics();
						}
					});
				} else {
					if(error.getErrorType() == ErrorType.SERVER_ERROR){
						emptyView.showError(0, msg);
					}else{
						emptyView.showServerError();
					}
				}
				// Runs for every error type, after the matching content has been set.
				emptyView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ExamStatisticsBean obj) {
				showStatistics(obj);
			};
		});
	}

	/** 初始化标题栏 */
	private void setupHeader() {
		getHeadBar().setTitleText(examName);
		getHeadBar().setRightVisible(false);

	}

	/** 初始化视图 */
	private void initViews() {
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		infoLayout = findViewById(R.id.infoLayout);
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// The limit of 3 covers all three pages, so none is destroyed while off screen and the
		// fragment fields keep pointing at live fragments.
		viewPager.setOffscreenPageLimit(3);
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

		// getItem caches each fragment in its field so that showStatistics can reach it. Page 2 is
		// chosen by isAnswer at the time of creation.
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return tabTitles.length;
			}

			@Override
			public Fragment getItem(int position) {
				LogManager.debug("--------------------------------"
						+ position);

				if (position == 0) {
					if (notStartedFragment == null) {
						notStartedFragment = new ExamUserListFragment();
					}
					return notStartedFragment;
				} else if (position == 1) {
					if (answeringFragment == null) {
						answeringFragment = new ExamUnreadFragment();
					}
					return answeringFragment;
				}

				if (isAnswer == 1) {// 阅卷
					if (markFragment == null) {
						markFragment = new ExamMarkFragment();
					}
					LogManager.debug("--------------------------------examMarkFragment "
							+ markFragment);
					return markFragment;
				} else {
					if (readFragment == null) {
						readFragment = new ExamUserFragment();
					}
					LogManager.debug("--------------------------------examReadFragment "
							+ readFragment);
					return readFragment;
				}
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return tabTitles[position];
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// After the activity is recreated, FragmentPagerAdapter can return a fragment
				// restored by the FragmentManager without calling getItem. Reassigning the fields
				// from the returned item keeps them on the fragments actually shown.
				Object item = super.instantiateItem(container, position);
				if (item instanceof ExamUserListFragment) {
					notStartedFragment = (ExamUserListFragment) item;
				} else if (item instanceof ExamUnreadFragment) {
					answeringFragment = (ExamUnreadFragment) item;
				} else if (item instanceof ExamMarkFragment) {
					markFragment = (ExamMarkFragment) item;
				} else if (item instanceof ExamUserFragment) {
					readFragment = (ExamUserFragment) item;
				}
				return item;
			}
		});

		// Links tab selection and page swipes, and replaces the tabs with ones built from the
		// adapter's page titles.
		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogManager.debug("onActivityResult");
		// Request code 100 only shows a toast. Code 31 reloads the statistics. Other codes, and
		// results that are not RESULT_OK, do nothing.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			ToastUtil.show("该消息已发送成功");
		}else if (requestCode == 31 && resultCode == RESULT_OK) {
			// 重新加载统计数据
			loadStatistics();
		}
	}
}
