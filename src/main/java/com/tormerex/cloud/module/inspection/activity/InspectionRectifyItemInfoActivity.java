/*
 * Shows one inspection item's result for a day and, in an overlay panel, its past results grouped
 * by month. On create the item detail is requested with the day and result id from the intent, and
 * the response is bound into score, status, people and comment views. The head bar's right text
 * opens the panel, which loads the month held in calendar, taking it from monthCache when that
 * month was already fetched; the arrows or a date picker dialog change the month. Tapping a record
 * reloads the detail for that record's date and result id and closes the panel, so the detail and
 * the panel share one screen and one head bar.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.ItemAdapter;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.inspection.InspectionComment;
import com.tormerex.cloud.bean.inspection.InspectionItemInfo;
import com.tormerex.cloud.bean.inspection.InspectionItemStatu;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.AudioView2;
import com.tormerex.cloud.view.DayTimePicker;
import com.tormerex.cloud.view.DisenableScrollLayoutManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.core.app.DialogBuilderFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InspectionRectifyItemInfoActivity extends BaseActivity implements View.OnClickListener {

	private View recordLayout, recordContentLayout, preMonthView, nextMonthView, contentView, checkView, commentLayout;
	private TextView hintView, monthView, yearView, nameView, keyView, scoreView, checkorNameView, checkStatuView, timeView, statuView;
	private UserNameView userView;
	private UserNameView userView2;
	private EmptyView emptyView;
	private RecyclerView recyclerView, recordListView;
	/**
	 * Month shown in the record panel; initView resets it to the first day at midnight, then the
	 * arrows move it or the picker replaces it.
	 */
	private Calendar calendar;
	/**
	 * Date picker dialog, built on the first year or month tap and reused afterwards, so the
	 * picker keeps its own state between openings.
	 */
	private AlertDialog dialog;

	/**
	 * Rows backing RecordAdapter; showRecords refills this same list object because the adapter
	 * was built on it.
	 */
	private List<InspectionItemStatu> statuList = new ArrayList<>();
	private RecordAdapter recordAdapter;
	/**
	 * Detail last loaded; bindItemInfo reads only this field, so it must be assigned before that
	 * call.
	 */
	private InspectionItemInfo itemInfo;
	/**
	 * Record lists keyed by "yyyy-MM", filled only on successful loads, so a month that failed is
	 * requested again the next time it is shown.
	 */
	private Map<String, List<InspectionItemStatu>> monthCache = new HashMap<>();

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspection_activity_rectify_item_info_layout);
		initView();
		// The first detail comes from intent extras; the panel's records are not loaded until the
		// panel is opened.
		loadItemDetail(getIntent().getStringExtra("day"), getIntent().getStringExtra("resultId"));
	}

	private void initView() {
		getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
		getHeadBar().setTitleText("巡检详情");
		getHeadBar().setRightText("整改记录");
		getHeadBar().setRight2Icon(R.drawable.inspection_ic_close);
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRectifyRecords();
			}
		});
		getHeadBar().setRight2Listener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideRectifyRecords();
			}
		});
		recordLayout = findViewById(R.id.recordLayout);
		recordListView = (RecyclerView) findViewById(R.id.recordListView);
		recordContentLayout = findViewById(R.id.recordContentLayout);
		preMonthView = findViewById(R.id.preMonthView);
		nextMonthView = findViewById(R.id.nextMonthView);
		monthView = (TextView) findViewById(R.id.monthView);
		yearView = (TextView) findViewById(R.id.yearView);
		hintView = (TextView) findViewById(R.id.hintView);

		contentView = findViewById(R.id.contentView);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		nameView = (TextView) findViewById(R.id.nameView);
		keyView = (TextView) findViewById(R.id.keyView);
		scoreView = (TextView) findViewById(R.id.scoreView);
		userView = (UserNameView) findViewById(R.id.userView);
		userView2 = (UserNameView) findViewById(R.id.userView2);
		timeView = (TextView) findViewById(R.id.timeView);
		statuView = (TextView) findViewById(R.id.statuView);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		checkView = findViewById(R.id.checkView);
		checkorNameView = (TextView) findViewById(R.id.checkorNameView);
		checkStatuView = (TextView) findViewById(R.id.checkStatuView);
		commentLayout = findViewById(R.id.commentLayout);
		calendar = Calendar.getInstance();
		// Pinning the day to 1 and the time to midnight makes the calendar stand for a whole
		// month, so month steps go from the first (March 1 minus one month is February 1) instead
		// of depending on today's day.
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		yearView.setText(String.valueOf(calendar.get(Calendar.YEAR)));
		// Calendar.MONTH is zero based, so 1 is added for display; the other month labels do the
		// same.
		monthView.setText(String.valueOf(calendar.get(Calendar.MONTH) + 1));
		yearView.setOnClickListener(this);
		monthView.setOnClickListener(this);
		preMonthView.setOnClickListener(this);
		nextMonthView.setOnClickListener(this);
		recordLayout.setOnClickListener(this);
		// The dim area around the panel closes it, while the panel itself gets a listener that
		// onClick ignores, so taps inside it are handled there instead of closing it.
		recordContentLayout.setOnClickListener(this);

		recordAdapter = new RecordAdapter(mContext, statuList);
		recordListView.setLayoutManager(new LinearLayoutManager(mContext));
		recordListView.setAdapter(recordAdapter);

		recyclerView.setLayoutManager(new DisenableScrollLayoutManager(mContext));

		// statuLayout is shown only when the intent passes showRectify as true; a missing extra
		// keeps it hidden.
		findViewById(R.id.statuLayout).setVisibility(getIntent().getBooleanExtra("showRectify", false) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Both labels open the same picker; on confirm the calendar is replaced by the picker's
		// and that month is loaded.
		if (v == yearView || v == monthView) {
			if (dialog == null) {
				View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_date_picker, null);
				final DayTimePicker picker = (DayTimePicker) layout.findViewById(R.id.picker);
				picker.initWithMode(calendar, 1, null);
				dialog = DialogBuilderFactory.createBuilder(mContext).setView(layout).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						calendar = picker.getCalendar();
						yearView.setText(String.valueOf(calendar.get(Calendar.YEAR)));
						monthView.setText(String.valueOf(calendar.get(Calendar.MONTH) + 1));
						// The "yyyy-MM" string is both the request parameter and the monthCache
						// key.
						loadMonthRecords(DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM"));
					}
				}).setNegativeButton("取消", null).show();
			} else {
				dialog.show();
			}
		} else if (v == preMonthView) {
			// Steps one month back, shows it on the labels and loads it from the cache or the server.
			calendar.add(Calendar.MONTH, -1);
			yearView.setText(String.valueOf(calendar.get(Calendar.YEAR)));
			monthView.setText(String.valueOf(calendar.get(Calendar.MONTH) + 1));
			loadMonthRecords(DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM"));
		} else if (v == nextMonthView) {
			calendar.add(Calendar.MONTH, 1);
			yearView.setText(String.valueOf(calendar.get(Calendar.YEAR)));
			monthView.setText(String.valueOf(calendar.get(Calendar.MONTH) + 1));
			loadMonthRecords(DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM"));
		} else if (v == recordLayout) {
			hideRectifyRecords();
		} else if (v == recordContentLayout) {
			// clicks on the record panel are consumed so it stays open
		}
	}

	private void loadMonthRecords(final String month) {
		// Old rows are cleared and the hint hidden first, so the previous month's records don't
		// stay on screen while a request runs or after it fails.
		recordAdapter.getList().clear();
		recordAdapter.notifyDataSetChanged();
		hintView.setVisibility(View.GONE);
		// A cached month is shown at once, with no request and no progress dialog.
		if (monthCache.containsKey(month)) {
			showRecords(monthCache.get(month));
		} else {
			RequestParams params = new RequestParams(App.sessionParams);
			params.add("qsc", 1);
			params.put("itemId", getIntent().getStringExtra("itemId"));
			params.put("targetTenantId", getIntent().getStringExtra("targetTenantId"));
			params.put("month", month);
			HttpUtil.request(mContext, "Inspection/GetItemResultByMonthByTenant", params, new ListResponseHandler<InspectionItemStatu>(InspectionItemStatu.class) {

				@Override
				protected void handFinish() {
					super.handFinish();
					closeMyDialog();
				};

				@Override
				protected void handStart() {
					super.handStart();
					showMyDialog();
				};

				@Override
				public void onError(ErrorInfo error, String error2) {
					super.onError(error, error2);
					// On failure the hint is shown over the empty list and nothing is cached.
					hintView.setVisibility(View.VISIBLE);
				};

				@Override
				public void onSuccess(List<InspectionItemStatu> list) {
					// The list is cached under the month this request was made for, captured as
					// the final parameter.
					monthCache.put(month, list);
					showRecords(list);
				}
			});
		}
	}

	private void loadItemDetail(final String day, final String resultId) {
		// Both views are hidden while loading; success shows contentView through bindItemInfo and
		// failure shows emptyView, so a retry starts from a blank screen.
		emptyView.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
		RequestParams params = new RequestParams(App.sessionParams);
		params.add("qsc", 1);
		params.put("itemId", getIntent().getStringExtra("itemId"));
		params.put("resultId", resultId);
		params.put("day", day);
		HttpUtil.request(mContext, "Inspection/GetItemDetailByDateByTenant", params, new ObjectResponseHandler(InspectionItemInfo.class) {

			@Override
			protected void handFinish() {
				super.handFinish();
				closeMyDialog();
			};

			@Override
			protected void handStart() {
				super.handStart();
				showMyDialog();
			};

			@Override
			public void onError(ErrorInfo error, String error2) {
				super.onError(error, error2);
				// Retryable errors get a retry action that repeats the request with the same day
				// and result id; server errors show the server's message; any other failure shows
				// a generic server error view.
				if (error.isRetryable()) {
					emptyView.showNetError(true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadItemDetail(day, resultId);
						}
					});
				} else {
					if (error.getErrorType() == ErrorType.SERVER_ERROR) {
						emptyView.showError(0, error.getMessage());
					} else {
						emptyView.showServerError();
					}
				}
				emptyView.setVisibility(View.VISIBLE);
			}

			// onSuccess casts the untyped result and hands it here; the field is set first because
			// bindItemInfo reads the field, not a parameter.
			public void onItemLoaded(InspectionItemInfo itemInfo) {
				InspectionRectifyItemInfoActivity.this.itemInfo = itemInfo;
				bindItemInfo();
			};

			@Override
			public void onSuccess(Object object) {
				onItemLoaded((InspectionItemInfo) object);
			}
		});
	}

	private void bindItemInfo() {
		contentView.setVisibility(View.VISIBLE);
		// The record button becomes visible once a detail has been shown.
		getHeadBar().setRightVisible(true);
		nameView.setText(itemInfo.Name);
		keyView.setText(itemInfo.KeyPoint == 1 ? "是" : "否");
		// KeyPoint 1 marks a key item; the selected state lets the layout style it.
		keyView.setSelected(itemInfo.KeyPoint == 1);

		// 分值
		StringBuilder builder = new StringBuilder();
		SpannableString span = null;
		// Example: Score 10, MarkScore 6, IsOk 0 gives "扣4分/共10分" with length 3, so only "扣4分" is
		// red; with IsOk 1 it reads "得6分/共10分" and "得6分" is green.
		if (itemInfo.IsOk == 1) {
			builder.append("得" + itemInfo.MarkScore + "分");
			int length = builder.length();
			builder.append("/共" + itemInfo.Score + "分");
			span = new SpannableString(builder);
			span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultGreen)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			builder.append("扣" + (itemInfo.Score - itemInfo.MarkScore) + "分");
			int length = builder.length();
			builder.append("/共" + itemInfo.Score + "分");
			span = new SpannableString(builder);
			span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultRed)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		scoreView.setText(span);
		checkorNameView.setText(itemInfo.Checkor);

		// For ScoreType 2 pass or fail is decided by MarkScore reaching Score (6 of 10 fails, 10
		// of 10 passes) and the text shows the score; for other types IsOk decides and the text
		// shows the verdict. Both append the check time cut to HH:mm, and the chosen color is
		// applied to status and checker name.
		int colorResId;
		if (itemInfo.ScoreType == 2) {
			if (itemInfo.MarkScore >= itemInfo.Score) {
				colorResId = R.color.defaultGreen;
				checkView.setBackgroundResource(R.drawable.inspection_ic_hege);
			} else {
				colorResId = R.color.defaultRed;
				checkView.setBackgroundResource(R.drawable.inspection_ic_buhege);
			}
			checkStatuView.setText(itemInfo.MarkScore + "分 " + DateUtil.convertDateFormat(itemInfo.CreateTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
		} else {
			if (itemInfo.IsOk == 1) {
				checkView.setBackgroundResource(R.drawable.inspection_ic_hege);
				checkStatuView.setText("合格" + DateUtil.convertDateFormat(itemInfo.CreateTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
				colorResId = R.color.defaultGreen;
			} else {
				checkView.setBackgroundResource(R.drawable.inspection_ic_buhege);
				checkStatuView.setText("不合格" + DateUtil.convertDateFormat(itemInfo.CreateTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
				colorResId = R.color.defaultRed;
			}
		}
		checkStatuView.setTextColor(getResources().getColor(colorResId));
		checkorNameView.setTextColor(getResources().getColor(colorResId));
		// A null DutyUser shows a placeholder text instead of an empty name.
		userView.setText(itemInfo.DutyUser == null ? "未设置责任人" : itemInfo.DutyUser);
		userView2.setText(itemInfo.Checkor);
		timeView.setText(DateUtil.convertDateFormat(itemInfo.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
		statuView.setText(itemInfo.Change == 1 ? "已整改" : "待整改");
		// When Comments is null or empty no adapter is set and the section is just hidden.
		if (itemInfo.Comments != null && itemInfo.Comments.size() > 0) {
			commentLayout.setVisibility(View.VISIBLE);
			recyclerView.setAdapter(new ItemAdapter(mContext, itemInfo.Comments, R.layout.inspection_item_rectify_comment_layout) {
				public void bindCommentItem(int position, ViewHolder<InspectionComment> holder, InspectionComment data) {
					TextView titleView = (TextView) holder.getView(R.id.titleView);
					ImageGridView imageGridView = (ImageGridView) holder.getView(R.id.imageGridView);
					imageGridView.setRatio(9, 16);
					AudioView2 audioView = (AudioView2) holder.getView(R.id.audioView);
					TextView timeView = (TextView) holder.getView(R.id.timeView);

					titleView.setText(data.Content);
					if (data.Imgs != null && data.Imgs.size() > 0) {
						imageGridView.setVisibility(View.VISIBLE);
						imageGridView.setPictures(data.Imgs);
					} else {
						imageGridView.setVisibility(View.GONE);
					}
					if (data.Sounds != null && data.Sounds.size() > 0) {
						audioView.setVisibility(View.VISIBLE);
						// Only the first entry of Sounds is played back; any further sounds are
						// not shown.
						audioView.setAudio(data.Sounds.get(0).Url, data.Sounds.get(0).Size);
					} else {
						audioView.setVisibility(View.GONE);
					}
					// Commenter name and time, separated by two spaces.
					timeView.setText(data.Name + "  " + DateUtil.convertDateFormat(data.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
				}

				@Override
				public void updateView(int position, ViewHolder holder, Object item) {
					bindCommentItem(position, holder, (InspectionComment) item);
				}
			});
		} else {
			commentLayout.setVisibility(View.GONE);
		}
	}

	private void showRecords(List<InspectionItemStatu> list) {
		// An empty month shows the hint instead of a blank list.
		hintView.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
		statuList.clear();
		// Elements are copied into statuList rather than swapping the list, so the adapter keeps
		// its reference and clearing statuList leaves the cached list intact.
		statuList.addAll(list);
		recordAdapter.notifyDataSetChanged();
	}

	private void showRectifyRecords() {
		// Panel mode hides the back and record buttons, shows the close icon and loads the month
		// currently in calendar.
		recordLayout.setVisibility(View.VISIBLE);
		getHeadBar().setLeftVisible(false);
		getHeadBar().setRightVisible(false);
		getHeadBar().setRight2Visible(true);
		getHeadBar().setTitleText("整改记录");
		loadMonthRecords(DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM"));
	}

	private void hideRectifyRecords() {
		// Undoes every head bar change made by showRectifyRecords; the panel is hidden with
		// INVISIBLE rather than GONE.
		recordLayout.setVisibility(View.INVISIBLE);
		getHeadBar().setTitleText("巡检详情");
		getHeadBar().setLeftVisible(true);
		getHeadBar().setRightVisible(true);
		getHeadBar().setRight2Visible(false);
	}

	/**
	 * Month record adapter that registers itself as the click listener for its own rows.
	 */
	class RecordAdapter extends ItemAdapter implements ItemAdapter.OnItemClickListener<InspectionItemStatu> {

		public RecordAdapter(Context context, List<InspectionItemStatu> list) {
			super(context, list, R.layout.inspection_item_rectify_record_layout);
			setOnItemClickListener(this);
		}

		public void bindRecordItem(int position, ViewHolder<InspectionItemStatu> holder, InspectionItemStatu data) {
			TextView timeView = (TextView) holder.getView(R.id.timeView);
			TextView statuView = (TextView) holder.getView(R.id.statuView);
			timeView.setText(DateUtil.convertDateFormat(data.Date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
			// IsOK 1 is shown green as a pass, any other value red as a fail.
			statuView.setText(data.IsOK == 1 ? "合格" : "不合格");
			statuView.setTextColor(InspectionRectifyItemInfoActivity.this.getResources().getColor(data.IsOK == 1 ? R.color.defaultGreen : R.color.defaultRed));
		}

		public void onItemClick(View v, int position, InspectionItemStatu data) {
			// The record time is cut to "yyyy-MM-dd" to match the day parameter of the detail
			// request, and the panel is closed so the reloaded detail is visible.
			loadItemDetail(DateUtil.convertDateFormat(data.Date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"), data.ResultId);
			hideRectifyRecords();
		}

		@Override
		public void updateView(int position, ViewHolder holder, Object item) {
			bindRecordItem(position, holder, (InspectionItemStatu) item);
		}
	}

}
