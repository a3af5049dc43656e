/*
 * Searches exams by keyword and lists them page by page, binding each row to a state that depends
 * on its status, the viewer's role and the current time. A search, a pull-down, a load-more or a
 * broadcast each call loadExams, which posts page, rows and keyWord and sends the reply through
 * appendExams into refreshAdapter. The fields pageIndex, keyWord and examList are shared by every
 * path, and examList is the same list the adapter displays. isBeforeNow compares each exam's start
 * and end time with the session clock, both when a row is bound and again when it is clicked. Rows
 * then open the exam, its result, grading, report, statistics or edit screens, or delete the exam.
 */
package com.tormerex.cloud.exam.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.ExamManListBean;
import com.tormerex.cloud.bean.ExamUser;
import com.tormerex.cloud.bean.ExaminationInfo;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.cache.DataCache;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.SearchView;
import com.tormerex.cloud.view.SimpleNoDataView;
import com.tormerex.cloud.view.refresh.RefreshContainerListeners;
import com.tormerex.cloud.view.refresh.RefreshListContainer;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Activity：搜索考试
 */
public class ExamSearchActivity extends BaseActivity {

	private Context context;
	private SearchView searchView;
	private SimpleNoDataView noDataView;
	private RefreshListContainer refreshContainer;
	private ListView listView;
	
	/**
	 * Next page to request, 1-based: reset to 1 before a fresh search or refresh, and raised only
	 * after a non-null page arrives, so a load-more asks for the page after the last one received.
	 */
	private int pageIndex = 1;
	/**
	 * Rows per page, sent as rows; a reply shorter than this is taken to mean no further page
	 * exists.
	 */
	private int pageSize = 10;
	/**
	 * Backing list that the adapter is built on; it is changed in place and the adapter is then
	 * notified, so it must never be replaced with a new list.
	 */
	private List<ExamManListBean> examList = new ArrayList<ExamManListBean>();
	private CommonAdapter<ExamManListBean> adapter;
	/**
	 * Last trimmed, non-empty search text; refreshes, load-more and broadcasts reuse it, and it is
	 * null until the first search.
	 */
	private String keyWord;
	/**
	 * Created lazily by isBeforeNow and reused for every comparison; it must match the yyyy/MM/dd
	 * HH:mm:ss form of the exam times.
	 */
	private SimpleDateFormat dateFormat;

	//收到刷新广播，刷新考试列表
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast restarts from page 1 and shows the loading indicator, using whatever
			// keyword is current.
			pageIndex = 1;
			loadExams(true);
		}
	};
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = ExamSearchActivity.this;
		setContentView(R.layout.exam_activity_exam_search);
		// 注册刷新广播
		registerReceiver(refreshReceiver, new IntentFilter("ExamMainActivity"));
		initHeadBar();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException, so both calls must stay in step.
		unregisterReceiver(refreshReceiver);
	}

	private void initHeadBar() {
		getHeadBar().setTitleText("考试");
		getHeadBar().setRightVisible(false);
	}
	
	private void initViews() {
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
		searchView.setClearCommit(false);
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {
			@Override
			public void onSearch(String value) {
				// Hides the soft keyboard before searching so the list is not covered by it.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
				keyWord = value.trim();
				// Blank or whitespace-only input only shows a toast and sends no request, and in
				// that case pageIndex and the list stay as they were.
				if(!TextUtils.isEmpty(keyWord)){
					pageIndex = 1;
					loadExams(true);
				}else{
					ToastUtil.show("请输入关键字进行搜索");
				}
			}
		});
		noDataView = (SimpleNoDataView) findViewById(R.id.simpleNoData);
		// Initial prompt shown before any search; loadExams replaces it with an empty or error
		// message later.
		noDataView.showWithPic(R.drawable.exam_empty, "输入关键字进行搜索");
		refreshContainer = (RefreshListContainer) findViewById(R.id.refreshLayout);
		listView = (ListView) refreshContainer.getRefreshableView();
		// 默认只允许下拉刷新
		refreshContainer.setMode(RefreshMode.TOP);
		refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down reloads page 1 without the extra loading call, since the container
				// already shows its own indicator.
				pageIndex = 1;
				loadExams(false);
			}
		});
		refreshContainer.setOnLoadListener(new RefreshContainerListeners.OnLoadListener() {
			@Override
			public void onLoad() {
				// Load-more keeps pageIndex as it is, so it fetches the page after the last one
				// received. It can only fire once a full page has switched the mode to BOTH.
				loadExams(false);
			}
		});
	}

	/**
	 * 分页加载考试列表
	 */
	private void loadExams(final boolean showLoading) {
		// Starts from the shared base parameters, then adds paging and the keyword.
		RequestParams params = new RequestParams(AppContext.baseParams);
		params.put("page", pageIndex);
		params.put("rows", pageSize);
		params.put("keyWord", keyWord);
		HttpHelper.request(context, "mExam/GetExaminationList", params, 
				new ListResponseHandler<ExamManListBean>(ExamManListBean.class) {

					@Override
					public void onSuccess(List<ExamManListBean> t) {
						// A null list leaves examList and pageIndex as they are and only turns off
						// load-more.
						if (t == null) {
							refreshContainer.setMode(RefreshMode.TOP);
						} else {
							// Turns load-more on only when a page comes back full. With pageSize
							// 10, 10 rows allow another page and 7 rows do not.
							if (t.size() < pageSize) {
								refreshContainer.setMode(RefreshMode.TOP);
							} else {
								refreshContainer.setMode(RefreshMode.BOTH);
							}
							// Page 1 replaces the current rows; later pages are appended after
							// them.
							if (pageIndex == 1) {
								examList.clear();
							}
							pageIndex++;
							appendExams(t);
						}
						// Empty state follows the list after every success, so a search with no
						// matches shows the no-exams message.
						noDataView.showIf(examList.isEmpty(), R.drawable.exam_empty, "暂无考试试卷", null);
					}

					@Override
					public void onError(HttpResponseHandler.ErrorType errorType, String error) {
						super.onError(errorType, error);
						// On failure with nothing shown, an error prompt and pull-only mode are
						// shown. If rows are already listed, they are kept and the no-data view is
						// hidden.
						if(examList.isEmpty()){
							refreshContainer.setMode(RefreshMode.TOP);
							noDataView.showError("数据加载失败,请下拉刷新", null);
						}else{
							noDataView.setVisibility(View.GONE);
						}
					}

					@Override
					protected void handFinish() {
						// Runs after success or failure alike, so the refresh indicator always
						// stops.
						refreshContainer.finishRefresh(500);
					}

					@Override
					protected void handStart() {
						// Only search and broadcast reloads ask for the indicator; pull-down
						// already has it running.
						if (showLoading) {
							refreshContainer.startRefresh(false);
						}
					}
				});
	}

	/**
	 * 追加考试
	 */
	private void appendExams(List<ExamManListBean> list) {
		// Appends in place, then either creates the adapter or notifies the existing one.
		examList.addAll(list);
		refreshAdapter();
	}

	private void refreshAdapter() {
		// Adapter and item-click listener are created only once, over examList; every later call
		// just notifies the adapter.
		if (adapter == null) {
			adapter = new CommonAdapter(context, examList, R.layout.exam_item_exam_main) {

				@Override
				public void bindData(ViewHolder holder, Object data, int position) {
					bindItem(holder, (ExamManListBean) data, position);
				}
				
				public void bindItem(ViewHolder holder, final ExamManListBean bean, final int position) {
					List<String> ids = new ArrayList<String>();
					holder.setText(R.id.tv_name, bean.ExamName);
					String st = DateUtils.formatDate(bean.StartTime, "yyyy/MM/dd HH:mm:ss", "MM-dd HH:mm");
					String et = DateUtils.formatDate(bean.EndTime, "yyyy/MM/dd HH:mm:ss", "MM-dd HH:mm");
					holder.setText(R.id.tv_time, ("开始" + st + " " + "结束" + et));
					holder.setText(R.id.tv_main, "主考官：" + (TextUtils.isEmpty(bean.ExecutorMainExaminer) ? "无" : bean.ExecutorMainExaminer));
					holder.setText(R.id.tv_examPerson, "考试人：" + bean.ExecutorDescription);
					holder.setText(R.id.tv_passScore, "合格分：" + ((int) bean.PassLine) + "分");
					LinearLayout llAll = (LinearLayout) holder.getView(R.id.ll_all);
					LinearLayout llCreator = (LinearLayout) holder.getView(R.id.ll_creator);
					RelativeLayout rlExam = (RelativeLayout) holder.getView(R.id.rl_exam);
					LinearLayout llBtnExam = (LinearLayout) holder.getView(R.id.ll_btn_exam);
					LinearLayout llResult = (LinearLayout) holder.getView(R.id.ll_result);
					LinearLayout llExamState = (LinearLayout) holder.getView(R.id.ll_exam_state);
					LinearLayout llEndMark = (LinearLayout) holder.getView(R.id.ll_end_mark);
					View passView = holder.getView(R.id.passView);
					// Every optional part of the row is hidden and the click listener cleared
					// before the branches below turn on only what this exam needs. Without this,
					// state from a reused row view would carry over.
					llCreator.setVisibility(View.GONE);
					llExamState.setVisibility(View.GONE);
					llBtnExam.setVisibility(View.GONE);
					llResult.setVisibility(View.GONE);
					passView.setVisibility(View.GONE);
					llEndMark.setVisibility(View.GONE);
					TextView ExamState = (TextView) holder.getView(R.id.ExamState);
					TextView tvInTest = (TextView) holder.getView(R.id.tv_in_test);
					TextView tvNotTest = (TextView) holder.getView(R.id.tv_not_test);
					TextView tvFinishTest = (TextView) holder.getView(R.id.tv_finish_test);
					TextView tvResult = (TextView) holder.getView(R.id.tv_result_scores);
					TextView tvUseTime = (TextView) holder.getView(R.id.tv_use_time);
					TextView tvEndMarkName = (TextView) holder.getView(R.id.tv_end_mark_name);
					TextView tvEndMarkNum = (TextView) holder.getView(R.id.tv_end_mark_num);
					tvEndMarkName.setVisibility(View.GONE);
					tvEndMarkNum.setVisibility(View.GONE);
					ExamState.setOnClickListener(null);
					ExamState.setVisibility(View.GONE);
					tvInTest.setVisibility(View.GONE);
					tvNotTest.setVisibility(View.GONE);
					tvFinishTest.setVisibility(View.GONE);
					tvResult.setVisibility(View.GONE);
					tvUseTime.setVisibility(View.GONE);
					ids.clear();
					// Collects executor user ids so the current user can be checked as one of the
					// exam takers.
					for (ExamUser user : bean.ExecutorIds) {
						ids.add(user.userId);
					}
					boolean isExecutor = ids.contains(AppContext.getInstance().getUser().Id);
					LogUtil.log("isExecutor======"+isExecutor);
					// Statuses 3 and 5 show the user's own score, time used and a pass or fail
					// badge, whatever the role and time.
					if(bean.Status == 3 || bean.Status == 5){
						llResult.setVisibility(View.VISIBLE);
						tvResult.setVisibility(View.VISIBLE);
						tvUseTime.setVisibility(View.VISIBLE);
						String sc = bean.CurrentScore+"分";
						SpannableStringBuilder ssb = new SpannableStringBuilder(sc);
						// Enlarges every character but the last. For a score of 85 the text is
						// 85分, and the span covers 0 to 2, so 85 is drawn at 24dp and 分 at the
						// default size.
						ssb.setSpan(new AbsoluteSizeSpan(24, true), 0, sc.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tvResult.setText(ssb);
						tvUseTime.setText(formatDuration(bean.ExactLength));
						// PassLine is cast to int before the comparison, so a pass line of 60.5
						// becomes 60 and a score of 60 gets the qualified badge.
						if(bean.CurrentScore >= (int)bean.PassLine){
							passView.setVisibility(View.VISIBLE);
							passView.setBackgroundResource(R.drawable.exam_tip_qualified);
						}else{
							passView.setVisibility(View.VISIBLE);
							passView.setBackgroundResource(R.drawable.exam_tip_not_qualified);
						}
					}else if(bean.Status == 4 ){//待阅卷
						llResult.setVisibility(View.VISIBLE);
						tvResult.setVisibility(View.VISIBLE);
						tvResult.setText("待阅卷");
						tvUseTime.setVisibility(View.GONE);
					}else if(bean.IsTrue == 2 && isExecutor){
						if(!isBeforeNow(bean.StartTime)){//考试未开始
							// Status is overwritten on the list bean itself, so the value stays
							// after binding and is what the item-click handler later reads.
							bean.Status = 0;
							llBtnExam.setVisibility(View.VISIBLE);
							ExamState.setVisibility(View.VISIBLE);
							ExamState.setText("未开始");
							// Same blue as the start button with an alpha byte in front, so the
							// not-started label is drawn faded.
							ExamState.setTextColor(Color.parseColor("#552eb3e8"));
							ExamState.setBackgroundResource(R.drawable.exam_status_bg_2);
						}else if(isBeforeNow(bean.StartTime) && !isBeforeNow(bean.EndTime)){//考试进行中
							llBtnExam.setVisibility(View.VISIBLE);
							ExamState.setVisibility(View.VISIBLE);
							// Exams whose ids are keys in the cached started-exams map get
							// Continue instead of Start, and both open the same question screen
							// with the same arguments.
							Map<String, ExaminationInfo> startExams = (Map<String, ExaminationInfo>) DataCache.get(DataCache.CacheKey.START_EXAMS, 
									new JsonType<Map<String,ExaminationInfo>>() {});
							if(startExams != null && startExams.containsKey(bean.Id)){
								ExamState.setText("继续考试");
								ExamState.setTextColor(getResources().getColor(R.color.defaultTextColor));
								ExamState.setBackgroundResource(R.drawable.exam_status_bg_def);
								ExamState.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Rechecks the end time at click, since the row may have
										// been bound long before. A passed end shows a toast
										// asking for a refresh instead of a dialog.
										if(!isBeforeNow(bean.EndTime)){
											DialogUtil.createBuilder(context).setMessage("您确定要继续考试并开始计时吗？")
											.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													ExaminationQuestionsActivity.start(ExamSearchActivity.this, bean.ExamName, bean.Id, 
															bean.StartTime, bean.EndTime, bean.PapersId, bean.FullScore);
												}
											}).setNegativeButton("取消", null).create().show();
										}else{
											ToastUtil.show("考试状态已改变，请下拉刷新一下");
										}
									}
								});
							}else{
								ExamState.setText("开始考试");
								ExamState.setTextColor(Color.parseColor("#2eb3e8"));
								ExamState.setBackgroundResource(R.drawable.exam_status_bg_def);
								ExamState.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if(!isBeforeNow(bean.EndTime)){
											DialogUtil.createBuilder(context).setMessage("您确定要开始考试并开始计时吗？")
											.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													ExaminationQuestionsActivity.start(ExamSearchActivity.this, bean.ExamName, bean.Id, 
															bean.StartTime, bean.EndTime, bean.PapersId, bean.FullScore);
												}
											}).setNegativeButton("取消", null).create().show();
										}else{
											ToastUtil.show("考试状态已改变，请下拉刷新一下");
										}
									}
								});
							}
						}else{//考试结束
							// Writes status 2 into the bean once the end time has passed. Because
							// of this, the item-click handler then routes an executor of this
							// ended exam to the result screen.
							bean.Status = 2;
							llResult.setVisibility(View.VISIBLE);
							tvResult.setVisibility(View.VISIBLE);
							tvUseTime.setVisibility(View.VISIBLE);
							String sc = bean.CurrentScore+"分";
							SpannableStringBuilder ssb = new SpannableStringBuilder(sc);
							ssb.setSpan(new AbsoluteSizeSpan(24, true), 0, sc.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							tvResult.setText(ssb);
							tvUseTime.setText(formatDuration(bean.ExactLength));
							if(bean.CurrentScore >= (int)bean.PassLine){
								passView.setVisibility(View.VISIBLE);
								passView.setBackgroundResource(R.drawable.exam_tip_qualified);
							}else{
								passView.setVisibility(View.VISIBLE);
								passView.setBackgroundResource(R.drawable.exam_tip_not_qualified);
							}
						}
					}else{
						// Every case not caught above, split again by time. Before start, creators
						// with IsTrue 1 get edit and delete and everyone else sees a faded
						// not-started label.
						if(!isBeforeNow(bean.StartTime)){//考试未开始
							if(bean.IsTrue == 1){
								llCreator.setVisibility(View.VISIBLE);
								TextView tvModify = (TextView) holder.getView(R.id.btn_modify);
								TextView tvDelete = (TextView) holder.getView(R.id.btn_delete);
								tvModify.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Edit and delete both recheck the start time at click, so
										// once the exam has started they only show a toast.
										if(!isBeforeNow(bean.StartTime)){
											openEditExam(bean);
										}else{
											ToastUtil.show("考试状态已改变，请下拉刷新一下");
										}
									}
								});
								tvDelete.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if(!isBeforeNow(bean.StartTime)){
											DialogUtil.createBuilder(context).setMessage("您确定要删除考试吗？")
											.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Deletes only after the user confirms in the
													// dialog.
													deleteExam(bean);
												}
											}).setNegativeButton("取消", null).create().show();
										}else{
											ToastUtil.show("考试状态已改变，请下拉刷新一下");
										}
									}
								});
							}else{
								llBtnExam.setVisibility(View.VISIBLE);
								ExamState.setVisibility(View.VISIBLE);
								ExamState.setText("未开始");
								ExamState.setTextColor(Color.parseColor("#552eb3e8"));
								ExamState.setBackgroundResource(R.drawable.exam_status_bg_2);
							}
							
						}else if(isBeforeNow(bean.StartTime) && !isBeforeNow(bean.EndTime)){//考试进行中
							// During the exam an executor gets the same start or continue button
							// as the branch above. Everyone else sees progress counts instead.
							if(isExecutor){
								llBtnExam.setVisibility(View.VISIBLE);
								ExamState.setVisibility(View.VISIBLE);
								Map<String, ExaminationInfo> startExams = (Map<String, ExaminationInfo>) DataCache.get(DataCache.CacheKey.START_EXAMS, 
										new JsonType<Map<String,ExaminationInfo>>() {});
								if(startExams != null && startExams.containsKey(bean.Id)){
									ExamState.setText("继续考试");
									ExamState.setTextColor(getResources().getColor(R.color.defaultTextColor));
									ExamState.setBackgroundResource(R.drawable.exam_status_bg_def);
									ExamState.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											if(!isBeforeNow(bean.EndTime)){
												DialogUtil.createBuilder(ExamSearchActivity.this).setMessage("您确定要继续考试并开始计时吗？")
												.setPositiveButton("确定", new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														ExaminationQuestionsActivity.start(ExamSearchActivity.this, bean.ExamName, bean.Id, 
																bean.StartTime, bean.EndTime, bean.PapersId, bean.FullScore);
													}
												}).setNegativeButton("取消", null).create().show();
											}else{
												ToastUtil.show("考试状态已改变，请下拉刷新一下");
											}
										}
									});
								}else{
									ExamState.setText("开始考试");
									ExamState.setTextColor(Color.parseColor("#2eb3e8"));
									ExamState.setBackgroundResource(R.drawable.exam_status_bg_def);
									ExamState.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											if(!isBeforeNow(bean.EndTime)){
												DialogUtil.createBuilder(context).setMessage("您确定要开始考试并开始计时吗？")
												.setPositiveButton("确定", new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														ExaminationQuestionsActivity.start(ExamSearchActivity.this, bean.ExamName, bean.Id, 
																bean.StartTime, bean.EndTime, bean.PapersId, bean.FullScore);
													}
												}).setNegativeButton("取消", null).create().show();
											}else{
												ToastUtil.show("考试状态已改变，请下拉刷新一下");
											}
										}
									});
								}
							}else{
								// Shows the in-progress label and the number who have not taken
								// the exam, hiding the count when it is 0 or less.
								llExamState.setVisibility(View.VISIBLE);
								tvInTest.setVisibility(View.VISIBLE);
								tvInTest.setText("进行中");
								if(bean.NoExamNum > 0){
									tvNotTest.setVisibility(View.VISIBLE);
									tvNotTest.setText(bean.NoExamNum+"人未考");
								}else{
									tvNotTest.setVisibility(View.GONE);
								}
								// IsAnswer picks the second count. A value of 2 shows how many
								// have submitted, 1 shows how many await grading, and any other
								// value leaves it hidden as reset above.
								if(bean.IsAnswer == 2){//显示多少已交卷
									if(bean.ExamNum > 0){
										tvFinishTest.setVisibility(View.VISIBLE);
										tvFinishTest.setText(bean.ExamNum+"人交卷");
									}else{
										tvFinishTest.setVisibility(View.GONE);
									}
								}else if(bean.IsAnswer == 1){//显示多少待阅卷
									if(bean.WaitScoreNum > 0){
										tvFinishTest.setVisibility(View.VISIBLE);
										tvFinishTest.setText(bean.WaitScoreNum+"人待阅卷");
									}else{
										tvFinishTest.setVisibility(View.GONE);
									}
								}
							}
						}else{//考试结束
							// After the end, a non-executor with papers still waiting for grading
							// sees that count instead of a result.
							if(!isExecutor && bean.WaitScoreNum > 0){//显示多少人待阅卷
								llEndMark.setVisibility(View.VISIBLE);
								tvEndMarkName.setVisibility(View.VISIBLE);
								tvEndMarkNum.setVisibility(View.VISIBLE);
								tvEndMarkName.setText("考试结束");
								tvEndMarkNum.setText(bean.WaitScoreNum+"人待阅卷");
							}else if(isExecutor){
								// Executors after the end see their own score as above, and the
								// bean again gets status 2, which the click handler relies on.
								bean.Status = 2;
								llResult.setVisibility(View.VISIBLE);
								tvResult.setVisibility(View.VISIBLE);
								tvUseTime.setVisibility(View.VISIBLE);
								String sc = bean.CurrentScore+"分";
								SpannableStringBuilder ssb = new SpannableStringBuilder(sc);
								ssb.setSpan(new AbsoluteSizeSpan(24, true), 0, sc.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								tvResult.setText(ssb);
								tvUseTime.setText(formatDuration(bean.ExactLength));
								if(bean.CurrentScore >= (int)bean.PassLine){
									passView.setVisibility(View.VISIBLE);
									passView.setBackgroundResource(R.drawable.exam_tip_qualified);
								}else{
									passView.setVisibility(View.VISIBLE);
									passView.setBackgroundResource(R.drawable.exam_tip_not_qualified);
								}
							}else{
								// Remaining viewers see the pass rate, with a percent sign added
								// and 0% used when the rate is empty.
								llResult.setVisibility(View.VISIBLE);
								tvResult.setVisibility(View.VISIBLE);
								tvUseTime.setVisibility(View.VISIBLE);
								
								String rate;
								if(!TextUtils.isEmpty(bean.PassRate)){
									rate = bean.PassRate+"%";
								}else{
									rate = "0%";
								}
								SpannableStringBuilder ssb = new SpannableStringBuilder(rate);
								// Enlarges all but the trailing percent sign, so for 75% the span
								// covers 0 to 2.
								ssb.setSpan(new AbsoluteSizeSpan(24, true), 0, rate.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								tvResult.setText(ssb);
								tvUseTime.setText("合格率");
							}
						}
					}
				}
			};
			listView.setAdapter(adapter);
			// Bound once with the adapter; it looks rows up by position in examList, which the
			// adapter also displays.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
					ExamManListBean bean = examList.get(position);
					// Clicks on exams whose start time has not passed do nothing.
					if(bean != null && isBeforeNow(bean.StartTime)){
						List<String> ids = new ArrayList<String>();
						ids.clear();
						for (ExamUser user : bean.ExecutorIds) {
							ids.add(user.userId);
						}
						boolean isExecutor = ids.contains(AppContext.getInstance().getUser().Id);
						
						// Joins main examiner user ids with commas, for example a and b become
						// a,b; this string is passed only to the report screen.
						StringBuffer sb = new StringBuffer();
						for (ExamUser u : bean.MainExaminer) {
							if (sb.length() > 0) {
								sb.append(",");
							}
							sb.append(u.userId);
						}
						// An executor is taken to the result screen only for status 2, 3 or 5, and
						// any other status does nothing. Status 2 is normally set during binding
						// once the end time has passed.
						if(isExecutor){
							if(bean.Status == 2 || bean.Status == 3 || bean.Status == 5){//查看考试结果
								Intent intent = new Intent(ExamSearchActivity.this, ExaminationResultActivity.class);
								intent.putExtra("name", bean.ExamName);
								intent.putExtra("id", bean.Id);
								intent.putExtra("PapersId",bean.PapersId);
								intent.putExtra("targetUserId", AppContext.getInstance().getUser().Id);
								// Full score is flagged when CurrentScore reaches or exceeds
								// FullScore, so 100 of 100 gives true.
								intent.putExtra("isFullScore", bean.FullScore - bean.CurrentScore <= 0? true:false);
								intent.putExtra("isShowAns", bean.IsShowAns == 1? true:false);
								intent.putExtra("endTime", DateUtils.parseDate(bean.EndTime, "yyyy/MM/dd HH:mm:ss"));
								jumpToActivity(intent);
							}
						}else if(bean.Status != 4 && (!isBeforeNow(bean.StartTime) || isBeforeNow(bean.EndTime))){
							// After the end, papers waiting for grading lead to the grading
							// screen; with none waiting the report screen opens.
							if(isBeforeNow(bean.EndTime) && bean.WaitScoreNum > 0){//阅卷
								Intent intent = new Intent(ExamSearchActivity.this, ExaminationWaitMarkActivity.class);
								intent.putExtra("name", bean.ExamName);
								intent.putExtra("id", bean.Id);
								intent.putExtra("PapersId",bean.PapersId);
								intent.putExtra("IsAnswer", bean.IsAnswer);
								jumpToActivity(intent);
							}else{//跳往考试信息
								Intent intent = new Intent(ExamSearchActivity.this, ExaminationReportActivity.class);
								intent.putExtra("name", bean.ExamName);
								intent.putExtra("id", bean.Id);
								intent.putExtra("PapersId",bean.PapersId);
								intent.putExtra("MainExaminers", sb.toString());
								jumpToActivity(intent);
							}
						}else{//跳往答案统计
							// Reached for status 4, or while the exam is still running for a
							// non-executor, and opens the answer statistics.
							Intent intent = new Intent(ExamSearchActivity.this, ExaminationStatisticsActivity.class);
							intent.putExtra("name", bean.ExamName);
							intent.putExtra("id", bean.Id);
							intent.putExtra("PapersId",bean.PapersId);
							intent.putExtra("IsAnswer", bean.IsAnswer);
							jumpToActivity(intent);
						}
					}
				}
			});
		} else {
			// The list was changed in place, so notifying the adapter is enough to redraw it.
			adapter.notifyDataSetChanged();
		}
	}
	
	/** 
	 * 计算考试时长
	 */
	private String formatDuration(int seconds){
		// Durations under a minute stay in seconds, exact minutes are shown as is, and any
		// remainder rounds up. For example 45 gives 45秒, 120 gives 2分钟 and 125 gives 3分钟.
		if (seconds/60 == 0) {
			return seconds+"秒";
		}else if (seconds%60 == 0) {
			return seconds/60+"分钟";
		}else {
			return (seconds/60+1)+"分钟";
		}
	}
	
	/** 
	 * 删除考试
	 */
	private void deleteExam(final ExamManListBean bean){
		RequestParams params = new RequestParams(AppContext.baseParams);
		List<String> list = new ArrayList<String>();
		list.add(bean.Id);
		// The id is sent as a JSON array holding a single element.
		params.put("Id", JsonUtil.toJson(list));
		HttpHelper.request(mContext, "mExam/DeleteExamination", params, new RequestCallback2() {
			
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			public void onSuccess(String obj) {
				ToastUtil.show(obj);
				// Shows the server's reply text, then drops the exam from the shared list and
				// redraws; no reload is made.
				examList.remove(bean);
				refreshAdapter();
			}
		});
	}
	
	/**
	 * 判断给定时间是否已早于当前时间
	 */
	private boolean isBeforeNow(String time){
		// Format is built on first use and reused by every later call.
		if(dateFormat == null){
			dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		}
		// Now comes from the session's current time and is formatted to whole seconds before
		// DateUtils compares it with the given time, so both sides are parsed with the same
		// pattern.
		return DateUtils.isBefore(time, dateFormat.format(new Date(AppSession.getInstance().getCurrentTime())), dateFormat);
	}
	
	/** 
	 * 跳转编辑考试
	 */
	private void openEditExam(ExamManListBean bean) {
		Intent intent = new Intent(mContext, ExamCreateActivity.class);
		intent.putExtra("examId", bean.Id);
		intent.putExtra("paperId", bean.PapersId);
		intent.putExtra("paperName", bean.ExamName);
		intent.putExtra("passScore", (int)bean.PassLine);
		intent.putExtra("fullScore", bean.FullScore);
		// Times are converted from the list format yyyy/MM/dd HH:mm:ss to yyyy-MM-dd HH:mm for the
		// edit screen, which drops the seconds.
		intent.putExtra("startTime", DateUtils.formatDate(bean.StartTime, "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
		intent.putExtra("endTime", DateUtils.formatDate(bean.EndTime, "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
		List<ExamUser> mainExaminers = bean.MainExaminer;
		List<ExamUser> executorUsers = bean.ExecutorIds;
		ArrayList<SimpleUser> mUser = new ArrayList<SimpleUser>();
		ArrayList<SimpleUser> eUser = new ArrayList<SimpleUser>();
		ArrayList<String> mains = new ArrayList<String>();
		ArrayList<String> executors = new ArrayList<String>();
		// Each user list may be null and is then skipped; SimpleUser objects and plain ids are
		// collected in parallel, in the same order.
		if (mainExaminers != null) {
			for (ExamUser u : mainExaminers) {
				mUser.add(new SimpleUser(u.userId, u.userName, u.userIco));
				mains.add(u.userId);
			}
		}
		if (executorUsers != null) {
			for (ExamUser u : executorUsers) {
				eUser.add(new SimpleUser(u.userId, u.userName, u.userIco));
				executors.add(u.userId);
			}
		}
		//主考官没有默认为自己
		if(mUser.isEmpty() || mains.isEmpty()){
			// With no main examiner, the current user is filled in as the default for both the
			// user list and the id list.
			mUser.add(new SimpleUser(AppContext.getInstance().getUser().Id, AppContext.getInstance().getUser().UserName, AppContext.getInstance().getUser().HeadIco));
			mains.add(AppContext.getInstance().getUser().Id);
		}
		intent.putExtra("mainUsers", mUser);
		intent.putExtra("examUsers", eUser);
		intent.putStringArrayListExtra("mainIds", mains);
		intent.putStringArrayListExtra("examIds", executors);
		startActivityForResult(intent, 661);
	}
	
}
