/*
 * Shows the user's training notices as a paged list, with a button on each row to sign up. An
 * anonymous ListPage does the work: it builds the list config, binds each Train row, and supplies
 * the request that pages through "TrainNotice/GetTrainingNoticesByUser". The activity returns that
 * page as its refresh proxy. initViews sets the title, opens a detail screen on item tap and
 * starts the first load. Signing up asks for confirmation, posts the notice id, then marks the
 * bound Train as registered in memory and redraws the list.
 */
package com.tormerex.cloud.module.foundation.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.foundation.Train;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class HistoryTrainActivity extends RefreshListActivity {

	protected ListPage<Train> createListPage() {
		return new ListPage<Train>(this) {
			public RefreshListConfig createRefreshConfig() {
				// A new config object is built on every call, and initRefreshConfig simply
				// delegates here.
				return new RefreshListConfig(RefreshMode.TOP, null, Train.class, R.layout.view_include_empty_layout);
			}

			@Override
			public RefreshConfig initRefreshConfig() {
				return createRefreshConfig();
			}

			protected void bindTrainItem(ViewHolder holder, final Train train, int position) {
				TextView tvAdd = (TextView) holder.findView(R.id.tv_add);
				TextView tvUser = (TextView) holder.findView(R.id.tv_user);
				TextView tvTime = (TextView) holder.findView(R.id.tv_time);
				TextView tvContent = (TextView) holder.findView(R.id.tv_content);
				TextView tvTitleType = (TextView) holder.findView(R.id.tv_title_type);
				TextView tvTitle = (TextView) holder.findView(R.id.tv_title);
				tvTitle.setText(train.title);
				// For a state other than 0, 1 or 2, neither the label text nor its colour is set
				// in this method.
				if (train.state == 0) {
					tvTitleType.setText(" (报名中)");
					tvTitleType.setTextColor(Color.parseColor("#ffb359"));
				} else if (train.state == 1) {
					tvTitleType.setText(" (培训中)");
					tvTitleType.setTextColor(Color.parseColor("#36bc99"));
				} else if (train.state == 2) {
					tvTitleType.setText(" (已结束)");
					tvTitleType.setTextColor(Color.parseColor("#666666"));
				}
				tvContent.setText(train.note);
				// The note text is filled in, but the view is always hidden on this row.
				tvContent.setVisibility(View.GONE);
				// The button shows "报名" or "已报名" depending on currentRegister. Before the sign-up
				// deadline it is always visible. After the deadline it stays visible only when
				// currentRegister is non-zero, so an unregistered user cannot see it.
				if (!DateUtil.isBeforeNow(train.signEndTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))) {
					if (train.currentRegister == 0) {
						tvAdd.setText("报名");
					} else {
						tvAdd.setText("已报名");
					}
					tvAdd.setVisibility(View.VISIBLE);
				} else {
					if (train.currentRegister == 0) {
						tvAdd.setText("报名");
						tvAdd.setVisibility(View.GONE);
					} else {
						tvAdd.setText("已报名");
						tvAdd.setVisibility(View.VISIBLE);
					}
				}
				tvAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The deadline is checked again at tap time because it may have passed
						// since the row was bound. An already-registered tap does nothing; a late
						// tap only shows a toast.
						if (train.currentRegister == 1) {
							return;
						}
						if (DateUtil.isBeforeNow(train.signEndTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))) {
							ToastUtil.show("报名时间已经过了");
							return;
						}
						DialogBuilderFactory.createBuilder(HistoryTrainActivity.this).setTitle("报名培训").setMessage("确定参加\"" + train.title + "\"的培训课程吗?")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The request starts from the shared session parameters,
										// and the notice id is added on top.
										RequestParams params = new RequestParams(App.sessionParams);
										params.put("tNoticeId", train.id);
										HttpUtil.request(HistoryTrainActivity.this, "TrainNotice/RegisteTrainingNotice", params, new HttpResultHandler() {
											@Override
											protected void handStart() {
											}

											@Override
											protected void handFinish() {
											}

											@Override
											public void onSuccess(String response) {
												// Only the in-memory Train changes here, with no
												// reload from the server. notifyDataSetChanged
												// rebinds the row, so the button switches to "已报名"
												// and later taps return early.
												train.currentRegister = 1;
												notifyDataSetChanged();
												ToastUtil.show("报名成功");
											}
										});
									}
								}).setNegativeButton("取消", null).show();
					}
				});
				// Both timestamps are parsed as "yyyy-MM-dd HH:mm:ss" and shown as "MM-dd HH:mm",
				// with no year or seconds.
				tvTime.setText("开始 " + DateUtil.convertDateFormat(train.beginTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm") + " 结束 "
						+ DateUtil.convertDateFormat(train.endTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
				tvUser.setText(train.tenantName + "-" + train.creator);
			}

			@Override
			protected void bindItemData(ViewHolder holder, Train data, int position) {
				bindTrainItem(holder, data, position);
			}

			@Override
			protected ViewTypeProvider<Train> initItemLayoutProvider() {
				return new ViewTypeProvider.FixedViewTypeProvider<Train>(R.layout.foundation_item_history_train_layout);
			}

			@Override
			protected PageRequest2<Train> initRefreshRequest() {
				return new ListRequest<Train>(this, "TrainNotice/GetTrainingNoticesByUser", Train.class) {
					@Override
					protected void initRequestParams(Map<String, String> params) {
						// The base parameters are filled first, and the puts below add to them. On
						// page 1, or when nothing is loaded yet, dataTime is the current time in
						// "yyyy-MM-dd HH:mm:ss". dType is always "0".
						super.initRequestParams(params);
						// Later pages continue from the creation time of the last loaded item
						params.put("dataTime", getPage() > 1 && getList().size() > 0 ? getList().get(getList().size() - 1).createTime
								: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
						params.put("dType", "0");
					}
				};
			}

		};
	}

	@Override
	protected RefreshProxy createRefreshProxy() {
		// Each call builds a fresh ListPage, and the base activity drives loading through it as
		// the RefreshProxy.
		return createListPage();
	}

	@Override
	protected void initViews() {
		super.initViews();
		getHeadBar().setTitleText("培训列表");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped Train is passed to the detail screen both as its id and as the whole
				// object, with request code 189.
				Train train = (Train) parent.getItemAtPosition(position);
				Intent intent = new Intent(HistoryTrainActivity.this, TrainDetailActivity.class);
				intent.putExtra("trainId", train.id);
				intent.putExtra("train", train);
				jumpToActivityForResult(intent, 189);
			}
		});
		// Loading starts only after the click listener is attached, which gives the initial page.
		startRefreshing();
	}

}
