/*
 * Shows how the candidates of one exam split across three tabs: not started, answering, and a
 * third tab that shows either marking or submitted, each tab titled with its count. onCreate reads
 * the exam id, paper id, name and IsAnswer flag from the intent. An empty exam id shows a toast
 * and closes the screen; otherwise onCreate sets up the title bar and the pager, then loads
 * statistics. The response is split into user lists, pushed into the fragments the pager has
 * created, and used to rewrite the tab titles with counts. A result arriving with request code 31
 * and RESULT_OK reloads the statistics.
 */
package com.tormerex.cloud.exam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.ExamStatisticsBean;
import com.tormerex.cloud.bean.ExamUser;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.exam.fragment.InProgressFragment;
import com.tormerex.cloud.exam.fragment.MarkFragment;
import com.tormerex.cloud.exam.fragment.NotExamFragment;
import com.tormerex.cloud.exam.fragment.SubmittedFragment;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class ExaminationStatisticsActivity extends BaseActivity {
	private TabLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * These are the initial tab titles. handleStatistics replaces each one with a counted form
	 * whenever its count is positive.
	 */
	private final String[] tabTitles = {"未开考", "答题中", "已交卷"};
	private String examId;
	private String papersId;
	private List<ExamUser> notExamList;
	private List<ExamUser> inExamList;
	private List<ExamUser> handingList;
	private ExamStatisticsBean.OverExamUserBean overExamUser;
	private String examName;
	private NotExamFragment notExamFragment;
	private InProgressFragment inProgressFragment;
	private MarkFragment markFragment;
	private SubmittedFragment readFragment;
	/**
	 * Chooses the third page: 1 selects MarkFragment and any other value selects
	 * SubmittedFragment. It is read from the intent before the pager is built, and getItem uses
	 * whatever value it holds when the pager first creates the third page. Each response
	 * overwrites it.
	 */
	private int isAnswer;
	/**
	 * Copies of the response lists that are cleared and refilled on every load. The same list
	 * objects are handed to the fragments.
	 */
	private ArrayList<ExamUser> notExamUsers = new ArrayList<>();
	private ArrayList<ExamUser> inExamUsers = new ArrayList<>();
	private ArrayList<ExamUser> handingUsers = new ArrayList<>();

	private void loadStatistics() {

		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("ExamId", examId);//考试id
		params.put("PapersId", papersId);//试卷id
		HttpHelper.request(mContext, "mExam/GetExaminationStatuByPager", params, new JsonCallback<ExamStatisticsBean>(ExamStatisticsBean.class) {
			@Override
			public void onSuccess(ExamStatisticsBean info) {
				handleStatistics(info);
			}

			@Override
			public void onError(HttpResponseHandler.ErrorType type, String message) {
				super.onError(type, message);
			}

			@Override
			protected void handStart() {

			}

			@Override
			protected void handFinish() {

			}


			// A null response leaves the tabs and fragments as they were. Null or empty lists
			// become empty copies, so each fragment receives an empty list rather than null and
			// its tab shows the bare title.
			public void handleStatistics(ExamStatisticsBean bean) {
				if (bean == null)
					return;
				notExamList = bean.NotExamUser;
				inExamList = bean.InExamUser;
				handingList = bean.Handing;
				overExamUser = bean.OverExamUser;
				isAnswer = bean.IsAnswer;
				LogUtil.log("isanswer4====" + isAnswer);

				notExamUsers.clear();
				inExamUsers.clear();
				handingUsers.clear();
				if (notExamList != null && notExamList.size() > 0) {
					notExamUsers.addAll(notExamList);
				}
				if (inExamList != null && inExamList.size() > 0) {
					inExamUsers.addAll(inExamList);
				}
				if (handingList != null && handingList.size() > 0) {
					handingUsers.addAll(handingList);
				}
				LogUtil.log("--------------------------------=" + notExamUsers);
				// notExamFragment and inProgressFragment must already exist here. They are set in
				// instantiateItem when the pager creates or restores pages 0 and 1.
				notExamFragment.setData(examId, notExamUsers, examName);
				int count1 = notExamUsers.size();
				// The count appears only when it is positive: 3 users gives '未开考(3)' and 0 gives
				// '未开考'.
				tabLayout.getTabAt(0).setText(count1 > 0 ? "未开考(" + count1 + ")" : "未开考");
				LogUtil.log("--------------------------------=" + inExamUsers);
				inProgressFragment.setData(examId, inExamUsers);
				int count2 = inExamUsers.size();
				tabLayout.getTabAt(1).setText(count2 > 0 ? "答题中(" + count2 + ")" : "答题中");

				// Only the fragment that the pager holds for the third page is non-null, so only
				// its block updates the third tab label.
				if (markFragment != null) {
					LogUtil.log("--------------------------------=q" + String.valueOf(overExamUser));
					markFragment.setData(examId,papersId,overExamUser);
					// Sums Wait and Over, skipping whichever is null. Wait of 2 and Over of 5 give
					// 7, and Wait null with Over 5 gives 5. Both null leaves 0. If overExamUser
					// itself is null, the third tab title is left unchanged.
					int count3 = 0;

					if (overExamUser != null) {

						if (overExamUser.Wait != null && overExamUser.Over != null) {
							count3 = (overExamUser.Wait.size() + overExamUser.Over.size());
						} else if (overExamUser.Wait != null && overExamUser.Over == null) {
							count3 = (overExamUser.Wait.size());
						} else if (overExamUser.Wait == null && overExamUser.Over != null) {
							count3 = (overExamUser.Over.size());
						}

						tabLayout.getTabAt(2).setText(count3 > 0 ? "阅卷(" + count3 + ")" : "阅卷");
					}
				}

				if (readFragment != null) {

					LogUtil.log("--------------------------------=r" + String.valueOf(handingUsers));
					readFragment.setData(examId, handingUsers);
					// The submitted count is the size of the handingUsers copy, so a null Handing
					// list yields the bare title.
					int count3 = (handingUsers.size());
					tabLayout.getTabAt(2).setText(count3 > 0 ? "已交卷(" + count3 + ")" : "已交卷");

				}

			}
		});
	}

	private void initTitleBar() {
		getHeadBar().setTitleText(examName);
		getHeadBar().setRightVisible(false);
	}

	private void initTabs() {
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// With three pages, a limit of 3 keeps every page fragment attached once it has been
		// created, so the references cached in instantiateItem stay usable.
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

		// Caches each fragment in its field so that handleStatistics can push data straight into
		// it.
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return tabTitles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return tabTitles[position];
			}

			@Override
			public Fragment getItem(int position) {
				LogUtil.log("--------------------------------" + position);
				BaseFragment fragment;
				if (position == 0) {
					if (notExamFragment == null) {
						notExamFragment = new NotExamFragment();
					}
					fragment = notExamFragment;
				} else if (position == 1) {
					if (inProgressFragment == null) {
						inProgressFragment = new InProgressFragment();
					}
					fragment = inProgressFragment;
				} else {
					if (isAnswer == 1) {
						if (markFragment == null) {
							markFragment = new MarkFragment();
						}
						LogUtil.log("--------------------------------examMarkFragment " + String.valueOf(markFragment));
						fragment = markFragment;

					} else {
						if (readFragment == null) {
							readFragment = new SubmittedFragment();
						}
						LogUtil.log("--------------------------------examReadFragment " + String.valueOf(readFragment));
						fragment = readFragment;
					}

				}
				return fragment;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Object item = super.instantiateItem(container, position);
				if (item instanceof NotExamFragment) {
					notExamFragment = (NotExamFragment) item;
				} else if (item instanceof InProgressFragment) {
					inProgressFragment = (InProgressFragment) item;
				} else if (item instanceof MarkFragment) {
					markFragment = (MarkFragment) item;
				} else if (item instanceof SubmittedFragment) {
					readFragment = (SubmittedFragment) item;
				}
				return item;
			}
		});

		// Builds the tabs from getPageTitle, giving them the plain titles until the first response
		// arrives.
		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.log("onActivityResult");
		// Request code 100 with RESULT_OK only shows a toast, while 31 with RESULT_OK reloads the
		// statistics.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			ToastUtil.show("该消息已发送成功");

		} else if (requestCode == 31 && resultCode == RESULT_OK) {
			loadStatistics();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_activity_exmination_statistics);
		Intent intent = getIntent();
		examId = intent.getStringExtra("id");
		papersId = intent.getStringExtra("PapersId");
		examName = intent.getStringExtra("name");
		// Defaults to 2, which selects SubmittedFragment for the third tab.
		isAnswer = intent.getIntExtra("IsAnswer", 2);
		// An empty or missing exam id closes the screen before any view setup or request takes
		// place.
		if (TextUtils.isEmpty(examId)) {
			ToastUtil.show("该数据已经不存在啦");
			destroyCurrentActivity();
		} else {
			initTitleBar();
			// Must run before loadStatistics because the response handler uses tabLayout and the
			// fragments that the pager creates.
			initTabs();
			loadStatistics();
		}

	}
}
