/*
 * Shows the trainings a user can see as a paged list and lets the user register for one.
 * loadTrains asks the server for ten items per page, passing a time anchor and a page number, and
 * hands the results to addTrains. addTrains appends them to the shared trains list and builds the
 * adapter on first use. Pull-to-refresh resets pageIndex to 1, so the next result replaces the
 * list, while load-more keeps it and appends. A register tap is confirmed in a dialog, posts a
 * request and, on success, marks the item registered in place; tapping a row opens
 * TrainDetailActivity with the item.
 */
package com.tormerex.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.bean.Train;
import com.tormerex.cloud.http.BaseHttpHandler;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.SimpleNoDataView;
import com.tormerex.cloud.view.refresh.RefreshContainerListeners;
import com.tormerex.cloud.view.refresh.RefreshListContainer;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** @ClassName: HistoryTrainActivity
 * @Description: 显示用户可以查看的培训
 */
public class HistoryTrainActivity extends BaseActivity {
	private SimpleNoDataView noDataView;
	private RefreshListContainer refreshContainer;
	private ListView listView;
	private CommonAdapter<Train> trainAdapter;
	/**
	 * Next page number to request; 1 means the first page, whose result clears the list when it
	 * arrives.
	 */
	private int pageIndex = 1;
	/**
	 * The adapter is handed this same list object, so items added here show after
	 * notifyDataSetChanged.
	 */
	private List<Train> trains = new ArrayList<Train>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_list);
		initTitle();
		// Views must be bound before loading, because loadTrains' callbacks use refreshContainer
		// and noDataView.
		initViews();
		loadTrains(true);
	}

	private void initTitle() {
		getHeadBar().setTitleText("培训列表");
	}

	private void addTrains(List<Train> trainList) {
		trains.addAll(trainList);
		// The adapter and the row click listener are created once, on the first result. Later
		// calls only refresh the adapter over the same list.
		if (trainAdapter == null) {
			trainAdapter = new CommonAdapter(this, true, trains, R.layout.item_history_train) {

				public void bindItem(ViewHolder holder, final Train train, int position) {
					TextView addText = (TextView) holder.getView(R.id.tv_add);
					TextView user = (TextView) holder.getView(R.id.tv_user);
					TextView time = (TextView) holder.getView(R.id.tv_time);
					TextView content = (TextView) holder.getView(R.id.tv_content);
					TextView titleType = (TextView) holder.getView(R.id.tv_title_type);

					TextView title = (TextView) holder.getView(R.id.tv_title);
					title.setText(train.title);
					// States 0, 1 and 2 get labels for registration open, training underway and
					// ended, each in its own colour.
					if (train.state == 0) {
						titleType.setText(" (报名中)");
						titleType.setTextColor(Color.parseColor("#ffb359"));
					} else if (train.state == 1) {
						titleType.setText(" (培训中)");
						titleType.setTextColor(Color.parseColor("#36bc99"));
					} else if (train.state == 2) {
						titleType.setText(" (已结束)");
						titleType.setTextColor(Color.parseColor("#666666"));
					}
					content.setText(train.note);
					content.setVisibility(View.GONE);
					// Before the registration deadline the button always shows, reading register
					// or registered by currentRegister. After the deadline only a registered user
					// still sees it, reading 已报名.
					boolean signEnded = DateUtils.isTimePassed(train.signEndTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
					if (!signEnded) {
						if (train.currentRegister == 0) {
							addText.setText("报名");
						} else {
							addText.setText("已报名");
						}
						addText.setVisibility(View.VISIBLE);
					} else {
						if (train.currentRegister == 0) {
							addText.setText("报名");
							addText.setVisibility(View.GONE);
						} else {
							addText.setText("已报名");
							addText.setVisibility(View.VISIBLE);
						}
					}
					addText.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Taps on an item already registered do nothing. The deadline is
							// checked again at tap time, since the row may have been drawn before
							// the deadline passed.
							if (train.currentRegister != 1) {
								final boolean isOverTime = DateUtils.isTimePassed(train.signEndTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
								if (isOverTime) {
									ToastUtil.showToast("报名时间已经过了");
								} else {
									DialogUtil.createBuilder(HistoryTrainActivity.this).setTitle("报名培训")
											.setMessage("确定参加\"" + train.title + "\"的培训课程吗?")
											.setPositiveButton("确定", new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													// The request names the training by its id under
													// tNoticeId.
													RequestParams params = new RequestParams(BaseApp.b);
													params.put("tNoticeId", train.id);
													HttpHelper.request(HistoryTrainActivity.this, "TrainNotice/RegisteTrainingNotice", params, new RequestCallback2() {

														@Override
														protected void handStart() {
														}

														@Override
														public void onSuccess(String content) {
															// Marks the item registered locally and redraws, so
															// the button reads 已报名 without reloading the list.
															train.currentRegister = 1;
															HistoryTrainActivity.this.trainAdapter.notifyDataSetChanged();
															ToastUtil.showToast("报名成功");
														}

														@Override
														protected void handFinish() {
														}
													});
												}
											}).setNegativeButton("取消", null).show();
								}
							}
						}
					});
					// Server times in yyyy-MM-dd HH:mm:ss are shown as MM-dd HH:mm, dropping the
					// year and seconds.
					String beginTime = DateUtils.formatDate(train.beginTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm");
					String endTime = DateUtils.formatDate(train.endTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm");
					time.setText("开始 " + beginTime + " 结束 " + endTime);
					user.setText(train.tenantName + "-" + train.creator);
				}

				@Override
				public void bindData(ViewHolder holder, Object item, int position) {
					Train t = (Train) item;
					bindItem(holder, t, position);
				}
			};
			listView.setAdapter(trainAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Train item = (Train) parent.getItemAtPosition(position);
					Intent intent = new Intent(HistoryTrainActivity.this, TrainDetailActivity.class);
					// The whole Train goes along as an extra, and its id is also sent separately
					// as trainId.
					intent.putExtra("trainId", item.id);
					intent.putExtra("train", item);
					jumpToActivityForResult(intent, 189);
				}
			});
		} else {
			trainAdapter.notifyDataSetChanged();
		}
	}

	private void loadTrains(final boolean showLoading) {
		RequestParams params = new RequestParams(BaseApp.b);
		// Later pages send the createTime of the last loaded item as dataTime, anchoring paging to
		// what is already shown. The first page, or an empty list, sends the current time instead.
		if (pageIndex > 1 && trains.size() > 0) {
			params.put("dataTime", trains.get(trains.size() - 1).createTime);
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			params.put("dataTime", format.format(new Date()));
		}
		params.put("page", pageIndex);
		// Ten rows per page. onSuccess compares the result size with this same 10 to decide
		// whether more pages may exist.
		params.put("rows", 10);
		params.put("dType", 0);
		HttpHelper.request(this, "TrainNotice/GetTrainingNoticesByUser", params, new ListResponseHandler<Train>(Train.class) {

			@Override
			protected void handStart() {
				if (showLoading) {
					refreshContainer.startRefresh(false);
				}
			}

			@Override
			public void onSuccess(List<Train> datas) {
				// A null result leaves the list and pageIndex untouched and turns load-more off.
				if (datas == null) {
					refreshContainer.setMode(RefreshMode.TOP);
				} else {
					// A short page, for example 7 of 10, means the end was reached, so only
					// pull-to-refresh stays on. A full page of 10 also enables load-more.
					if (datas.size() < 10) {
						refreshContainer.setMode(RefreshMode.TOP);
					} else {
						refreshContainer.setMode(RefreshMode.BOTH);
					}
					// Only a first-page result replaces the list, so pull-to-refresh swaps the
					// content and load-more appends. pageIndex moves on only after a non-empty
					// result, so a failed or empty call retries the same page.
					if (pageIndex == 1) {
						trains.clear();
					}
					if (!datas.isEmpty()) {
						pageIndex++;
					}
					addTrains(datas);
				}
				// The empty view appears only when nothing is loaded, and tapping it retries with
				// the loading indicator shown.
				noDataView.showIf(trains.isEmpty(), 0, "暂无数据", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadTrains(true);
					}
				});
			}
			
			@Override
			public void onError(BaseHttpHandler.ErrorType errorType, String msg) {
				super.onError(errorType, msg);
				// When items are already shown, a failure keeps them and hides the empty view.
				// Only with nothing loaded does the error view appear, with load-more turned off.
				if (trains.isEmpty()) {
					refreshContainer.setMode(RefreshMode.TOP);
					noDataView.showError("数据加载失败,请下拉刷新", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							loadTrains(true);
						}
					});
				} else {
					noDataView.setVisibility(View.GONE);
				}
			}

			@Override
			protected void handFinish() {
				// Ends the refresh indicator, passing 1000 to finishRefresh.
				refreshContainer.finishRefresh(1000);
			}
		});
	}

	private void initViews() {
		refreshContainer = (RefreshListContainer) findViewById(R.id.refreshLayout);
		listView = (ListView) refreshContainer.getRefreshableView();
		noDataView = (SimpleNoDataView) findViewById(R.id.simpleNoData);
		// Load-more starts off, and onSuccess enables it once a full page arrives.
		refreshContainer.setMode(RefreshMode.TOP);
		refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resetting to page 1 makes loadTrains send the current time and makes onSuccess
				// replace the list rather than append.
				pageIndex = 1;
				loadTrains(false);
			}
		});
		refreshContainer.setOnLoadListener(new RefreshContainerListeners.OnLoadListener() {

			@Override
			public void onLoad() {
				// Load-more keeps pageIndex as it is, so it requests the page after the last
				// non-empty result.
				loadTrains(false);
			}
		});
	}
}
