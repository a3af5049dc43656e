/*
 * Lets the user fill in or change one day's entries of a daily report template, and pick another
 * day from a drop-down calendar. onCreate takes the template id, name and date from the intent,
 * and a pushed message's values replace them. It then builds the head bar, the item list and the
 * calendar, and loads that day's items. initListView must run before initCalendar because it looks
 * up calendarLayout, which initCalendar then uses. loadDetail refills the shared items list and
 * sets reportMode, which initRightButton turns into the button label, and submitReport sends only
 * the changed items. Per-month fill statuses are fetched once into statusCache; the calendar's day
 * painter reads them, and date selection uses them to pick reportMode.
 */
package com.tormerex.cloud.report.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ItemTypeProvider;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DailyReportItem;
import com.tormerex.cloud.bean.DailyReportPush;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.MakeDailyReport;
import com.tormerex.cloud.bean.ReportStatusBean;
import com.tormerex.cloud.drawable.CalendarBackgroundDrawable;
import com.tormerex.cloud.fragment.CalendarFragment;
import com.tormerex.cloud.http.ListCallback;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.report.R;
import com.tormerex.cloud.statistics.DotHelper;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.DensityUtils;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.MaxLengthFilter;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：每日一报的填报或修改
 */
public class DailyReportEditDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Custom grid that shows the editable items through adapter; it is set up at the end of
	 * initListView.
	 */
	private GridView listView;
	private CommonAdapter<DailyReportItem> adapter;
	private TextView emptyView;
	private String reportName, reportId;// 报表名字、日志模板id

	/**
	 * Single list shared by the adapter, loadDetail (which refills it) and submitReport (which
	 * reads it); it is never replaced, so the adapter keeps seeing the same instance.
	 */
	private List<DailyReportItem> items = new ArrayList<DailyReportItem>();

	/**
	 * Besides 1 and 2, this can take any Report value from a month status, such as 3;
	 * initRightButton shows the edit label for every value except 2.
	 */
	private int reportMode = 2;// 按什么模式上传，默认为新增 1 修改 2 新增

	/****************************** 日历相关 *********************************/

	private String selectedDate, today;
	private CalendarFragment calendarFragment;
	/**
	 * Keyed by month as "yyyy-MM"; each inner map is keyed by day as "yyyy-MM-dd", which must
	 * match ReportStatusBean.Date for the lookups in the day painter and in onDateSelected to hit.
	 */
	private Map<String, HashMap<String, ReportStatusBean>> statusCache = new HashMap<String, HashMap<String, ReportStatusBean>>();
	private TextView prevMonthView, todayView, nextMonthView;
	/**
	 * Found in initListView, not initCalendar, yet both toggleCalendar and onBackPressed depend on
	 * it.
	 */
	private View calendarLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity_day_report_edit_detail);
		Intent intent = getIntent();
		selectedDate = intent.getStringExtra("selectDay");
		reportName = intent.getStringExtra("name");
		reportId = intent.getStringExtra("Id");
		// A pushed message overrides all three intent values at once, including any date passed as
		// "selectDay".
		DailyReportPush dailyReportPush = (DailyReportPush) intent.getSerializableExtra("serializable");
		if (dailyReportPush != null) {
			// 来自消息推送的数据
			reportId = dailyReportPush.id;
			reportName = dailyReportPush.name;
			selectedDate = dailyReportPush.date;
		}
		// Without a template id nothing can be loaded or submitted, so the activity closes; the
		// return stops the rest of the setup from running.
		if (TextUtils.isEmpty(reportId)) {
			// id为空直接返回
			destroyCurrentActivity();
			return;
		}
		// 发送打点事件
		DotHelper.onEvent(DotType.DAILYREPORTFILL, reportId);
		// Today comes from the session's current time rather than the device clock, and is kept as
		// "yyyy-MM-dd" so it can be compared as a string with selectedDate and with the painted
		// day strings.
		today = DateUtils.format(AppSession.getInstance().getCurrentTime(), "yyyy-MM-dd");
		if (TextUtils.isEmpty(selectedDate)) {
			selectedDate = today;
		}
		initHeadBar();
		initListView();
		initCalendar();
		loadDetail();
	}

	/**
	 * 描述：加载某月每天的填报状态
	 */
	private void loadMonthStatus(final String monthString) {
		// A month is requested only while it has no entry in the cache, so once stored it is never
		// fetched again during this activity's life.
		if (!statusCache.containsKey(monthString)) {
			RequestParams params = new RequestParams(AppContext.commonParams);
			params.put("targetDate", monthString);
			params.put("templateId", reportId);
			HttpHelper.request(mContext, "mDailyReport/GetCurrentMonthDailyReportMakeRecordList", params, new ListResponseHandler<ReportStatusBean>(ReportStatusBean.class) {

				@Override
				protected void handStart() {
				}

				@Override
				protected void handFinish() {
				}

				@Override
				public void onResult(List<ReportStatusBean> t) {
					// An empty map is cached as well when the server returns nothing, which marks
					// the month as loaded so it is not requested again.
					HashMap<String, ReportStatusBean> map = new HashMap<String, ReportStatusBean>();
					if (t != null && t.size() > 0) {
						for (ReportStatusBean bean : t) {
							map.put(bean.Date, bean);
						}
						statusCache.put(monthString, map);
					} else {
						statusCache.put(monthString, map);
					}
					// The user may have scrolled to another month while the request was running,
					// so the calendar is redrawn only if it still shows the month that was
					// fetched.
					String curMonth = DateUtils.format(calendarFragment.getCurrentCalendar().getTimeInMillis(), "yyyy-MM");
					LogUtil.log("curMonth---" + curMonth + "----mMonthString----" + monthString);
					if (curMonth.equals(monthString)) {
						calendarFragment.refresh();
					}
				}

			});
		}
	}

	/**
	 * 
	 * 类描述：单个Item的验证，如果输入了值才验证
	 */
	private boolean validateItem(DailyReportItem item) {
		// Starts false, so only the branches that set it, or the early return, can pass the item.
		boolean isPass = false;
		try {
			if (!TextUtils.isEmpty(item.Value)) {
				float r = Float.parseFloat(item.Value.toString().trim());
				// A maximum of zero or less, or a maximum below the minimum, skips the range
				// check. For example NumMin 5 with NumMax 3 passes any number. A value that is not
				// a number makes parseFloat throw, and the catch shows a toast and returns false.
				if (item.NumMax <= 0 || item.NumMax < item.NumMin)
					return true;// 表示无限制,或者设置错误,也通过
				// A non-negative minimum checks both bounds, while a negative minimum checks only
				// the maximum; e.g. NumMin 0 and NumMax 100 reject "120" with a toast, and NumMin
				// -1 with NumMax 100 accepts "-50".
				if (item.NumMin >= 0) {
					if (r < item.NumMin || r > item.NumMax) {
						ToastUtil.show(String.format("%s需要在%.0f~%.0f之间", item.Name, item.NumMin, item.NumMax));
					} else {
						isPass = true;
					}
				} else {
					if (r <= item.NumMax) {
						isPass = true;
					} else {
						ToastUtil.show(String.format("%s不能超过%.0f", item.Name, item.NumMax));
					}
				}
			} else {
				// An empty value always passes, so number fields may be left blank.
				isPass = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(item.Name + "需要填写数字");
		}
		return isPass;
	}

	@SuppressWarnings("unchecked")
	private void initListView() {

		listView = (GridView) findViewById(R.id.listView);
		emptyView = (TextView) findViewById(R.id.emptyView);

		calendarLayout = findViewById(R.id.calendarLayout);

		// Two row layouts: ValueType 1 uses the number layout and every other ValueType falls back
		// to the text layout; getItemViewType returns 0 or 1, which fits within getViewTypeCount.
		adapter = new CommonAdapter<DailyReportItem>(mContext, items, new ItemTypeProvider<DailyReportItem>() {

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public int getLayoutId(int type) {
				switch (type) {
				case 1:
					return R.layout.report_item_daily_report_edit_detail_number_layout;
				default:
					return R.layout.report_item_daily_report_edit_detail_text_layout;
				}
			}

			@Override
			public int getItemViewType(int position, DailyReportItem item) {
				switch (item.ValueType) {
				case 1:
					return 1;
				default:
					return 0;
				}
			}
		}) {
			@Override
			public void bindData(ViewHolder vh, Object data, int position) {
				bindItem(vh, (DailyReportItem) data, position);
			}

			// Rows are recycled, so each bind resets the text, hint, filters and listeners of the
			// reused field from this item.
			public void bindItem(ViewHolder holder, final DailyReportItem item, int position) {
				switch (item.ValueType) {
				case 1:
					holder.setText(R.id.tv_name, item.Name);
					AppCompatEditText tvValue = (AppCompatEditText) holder.getView(R.id.tv_value);
					tvValue.setEnabled(true);
					tvValue.setHint("" + item.MaskText);
					if (TextUtils.isEmpty(item.Value)) {
						tvValue.setText("");
					} else {
						tvValue.setText(item.Value);
					}
					// The filter gets TextLength + 1 and a message that names TextLength as the
					// limit.
					tvValue.setFilters(new InputFilter[] { new MaxLengthFilter(item.TextLength + 1, "只能在" + item.TextLength + "字以内哦！") });
					// The item itself is the field's TextWatcher; removing it before adding it
					// back keeps this item from being registered twice when the same row is bound
					// again.
					tvValue.removeTextChangedListener(item);
					tvValue.addTextChangedListener(item);
					// Leaving a number field runs validateItem only for its toast; the result is
					// not stored, and submitReport validates again.
					tvValue.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							LogUtil.log("hasFocus----" + hasFocus);
							if (!hasFocus) {
								validateItem(item);
							}

						}
					});
					break;
				default:
					holder.setText(R.id.tv_name, item.Name);
					AppCompatEditText tvValueText = (AppCompatEditText) holder.getView(R.id.tv_value);
					tvValueText.setEnabled(true);
					tvValueText.setHint("" + item.MaskText);
					tvValueText.setFilters(new InputFilter[] { new MaxLengthFilter(item.TextLength + 1, "只能在" + item.TextLength + "字以内哦！") });
					if (TextUtils.isEmpty(item.Value)) {
						tvValueText.setText("");
					} else {
						tvValueText.setText(item.Value);
					}
					tvValueText.removeTextChangedListener(item);
					tvValueText.addTextChangedListener(item);
					break;
				}
			}
		};
		listView.setup(1, DensityUtils.dp2px(mContext, 10), 0, adapter);
	}

	/**
	 * 
	 * 类描述：初始化标题栏
	 */
	private void initHeadBar() {
		getHeadBar().applyTheme(CustomTheme.RED);
		getHeadBar().setTitleText(reportName);
		getHeadBar().setSecondTitleVisible(true);
		getHeadBar().setSecondTitleStyle(3, getResources().getColor(R.color.defaultTextColor_66));
		// The date is reformatted from "yyyy-MM-dd" to month and day for the subtitle;
		// onDateSelected updates it later with the same format.
		getHeadBar().setSecondTitleText(DateUtils.reformat(selectedDate, "yyyy-MM-dd", "MM月dd日"));
		getHeadBar().setSecondTitleIcon(R.drawable.report_icon_calendar_report);

		// Tapping the title opens or closes the drop-down calendar.
		getHeadBar().setTitleListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleCalendar();
			}
		});

		getHeadBar().setLeftListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	/**
	 * 
	 * 类描述：初始化右上角按钮
	 */
	private void initRightButton() {
		getHeadBar().setRightVisible(true);
		// Called after each detail load finishes, so the label follows whatever mode that load or
		// the calendar selection left behind.
		if (reportMode == 2) {
			getHeadBar().setRightText("填报");
		} else {
			getHeadBar().setRightText("修改");
		}

		getHeadBar().setRightListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submitReport();
			}
		});
	}

	/**
	 * 
	 * 类描述：进行每日一报的新增或者修改操作
	 */
	private void submitReport() {
		LogUtil.log("dailyReportItem---" + JsonUtil.toJson(items));
		final List<MakeDailyReport> makeDailyReports = new ArrayList<MakeDailyReport>();
		if (items != null && items.size() > 0) {
			// Only items flagged isChangeValue are sent, each as a template item id with its
			// value.
			for (DailyReportItem item : items) {
				MakeDailyReport report = new MakeDailyReport();
				if (item.isChangeValue) {
					report.dailyReportTemplateItemId = item.Id;
					report.makeDailyReportItemValue = item.Value;
					makeDailyReports.add(report);
					// Number items are validated as they are collected; the first failure drops
					// everything and returns without a request, leaving validateItem's toast as
					// the only feedback.
					if (item.ValueType == 1) {
						if (!validateItem(item)) {
							makeDailyReports.clear();
							return;
						}
					}
				}
			}
		}
		// With nothing changed, a hint is shown that matches the mode, and modes 1 and 3 share the
		// same text.
		if (makeDailyReports.isEmpty()) {
			if (reportMode == 1) {
				ToastUtil.show("你还没有做任何修改，请修改后再提交！");
			} else if (reportMode == 2) {
				ToastUtil.show("你还没有填写，请填写后再提交！");
			} else if (reportMode == 3) {
				ToastUtil.show("你还没有做任何修改，请修改后再提交！");
			}
		} else {
			RequestParams params = new RequestParams(AppContext.commonParams);
			params.put("makeDailyReportData", JsonUtil.toJson(makeDailyReports));
			params.put("makeDailyReportId", reportId);
			params.put("makeDate", selectedDate);
			params.put("dailyReportTemplateId", reportId);
			HttpHelper.request(mContext, "mDailyReport/MakeDailyReport", params, new RequestCallback2() {

				@Override
				protected void handStart() {
					showMyDialog();
				}

				@Override
				protected void handFinish() {
					closeMyDialog();
				}

				@Override
				public void onSuccess(String t) {
					ToastUtil.show(t);
					setResult(RESULT_OK);
					destroyCurrentActivity();
				}
			});
		}
	}

	/**
	 * 
	 * 类描述：初始化日历控件
	 */
	private void initCalendar() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_calendar);
		linearLayout.setBackgroundDrawable(new CalendarBackgroundDrawable(mContext));

		prevMonthView = (TextView) findViewById(R.id.lastView);
		todayView = (TextView) findViewById(R.id.todayView);
		nextMonthView = (TextView) findViewById(R.id.nextView);
		// The anonymous listeners set further down replace this activity as listener for the three
		// month buttons; only calendarLayout keeps it.
		prevMonthView.setOnClickListener(this);
		nextMonthView.setOnClickListener(this);
		todayView.setOnClickListener(this);
		calendarLayout.setOnClickListener(this);

		// 12dp margin; the day number is centred inside a band of twice this height at the top of
		// each cell, and the status label is placed just below that band.
		final float margin = AppContext.getInstance().getDensity() * 12;
		int defaultBlue = getResources().getColor(R.color.defaultBlue);
		final Paint textPaint = new Paint();

		textPaint.setTextSize(AppContext.getInstance().getDensity() * 18);
		textPaint.setAntiAlias(true);

		final Paint dayPaint = new Paint();
		dayPaint.setTextSize(AppContext.getInstance().getDensity() * 18);
		dayPaint.setAntiAlias(true);
		dayPaint.setColor(defaultBlue);

		final Paint weekPaint = new Paint();
		weekPaint.setTextSize(17 * AppContext.getInstance().getDensity());
		weekPaint.setAntiAlias(true);
		weekPaint.setColor(Color.BLACK);

		final Paint whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);

		final Paint dividerPaint = new Paint();
		dividerPaint.setColor(Color.parseColor("#dddddd"));
		dividerPaint.setStrokeWidth(2.0f);
		dividerPaint.setStyle(Style.FILL);

		final Paint dotPaint = new Paint();
		dotPaint.setTextSize(10 * AppContext.getInstance().getDensity());
		dotPaint.setAntiAlias(true);

		prevMonthView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calendarFragment.scrollToPrevious();
			}
		});

		nextMonthView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calendarFragment.scrollToNext();
			}
		});

		todayView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				long timeInMillis = AppSession.getInstance().getCurrentTime();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(timeInMillis);
				calendarFragment.setDate(calendar);
			}
		});

		final Paint blueCirclePaint = new Paint();
		blueCirclePaint.setAntiAlias(true);
		blueCirclePaint.setColor(defaultBlue);
		blueCirclePaint.setStyle(Style.FILL);
		blueCirclePaint.setStrokeWidth(2 * AppContext.getInstance().getDensity());

		// The calendar is a fragment declared in the layout, so it exists once setContentView has
		// run.
		calendarFragment = (CalendarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);

		// When the chosen day is not today, the calendar is moved to that day's month.
		if (!TextUtils.equals(selectedDate, today)) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(DateUtils.parse(selectedDate, "yyyy-MM-dd"));
			calendarFragment.setDate(calendar);
		}

		calendarFragment.setDecorator(new CalendarFragment.DayDecorator() {

			private final String[] dates = new String[] { "日", "一", "二", "三", "四", "五", "六" };

			@Override
			public boolean onDrawDay(Canvas canvas, Calendar c, RectF rect, boolean inMonth, boolean isSelected) {
				// Each cell is filled white before drawing, so nothing from the previous frame
				// shows through.
				canvas.drawRect(rect, whitePaint);

				String date = DateUtils.format(c.getTimeInMillis(), "yyyy-MM-dd");
				String month = DateUtils.format(c.getTimeInMillis(), "yyyy-MM");
				int day = c.get(Calendar.DAY_OF_MONTH);
				FontMetrics metrics = textPaint.getFontMetrics();
				// Centres the text vertically inside the 2 * margin band: (band height - text
				// height) / 2 - top; e.g. with margin 36, top -50 and bottom 13 this gives (72 -
				// 63) / 2 + 50 = 54.5.
				float baselineY = (margin * 2 - metrics.bottom + metrics.top) / 2 - metrics.top;
				String text = String.valueOf(day);

				// 设置在月份颜色
				textPaint.setColor(inMonth ? (TextUtils.equals(today, date) ? Color.parseColor("#f96268") : Color.parseColor("#333333")) : Color.parseColor("#999999"));
				float textWidth = textPaint.measureText(text);
				canvas.drawText(text, rect.left + (rect.width() - textWidth) / 2, rect.top + baselineY, textPaint);

				// 画状态
				HashMap<String, ReportStatusBean> statusMap = statusCache.get(month);
				if (statusMap != null) {
					ReportStatusBean bean = statusMap.get(date);
					if (bean != null) {
						String reportText = "";
						int statusColor = Color.parseColor("#ffffff");
						// Report 1 draws the filled label and 3 the unfinished label; 2 and any
						// other value draw an empty string.
						switch (bean.Report) {
						case 1:
							statusColor = Color.parseColor("#36bc99");
							reportText = "已填报";
							break;
						case 2:
							statusColor = Color.parseColor("#ffffff");
							reportText = "";
							break;
						case 3:
							statusColor = Color.parseColor("#ffb359");
							reportText = "未报完";
							break;
						default:
							reportText = "";
							break;
						}
						dotPaint.setColor(statusColor);
						float textMarginWidth = dotPaint.measureText(reportText);
						float textLeft = rect.left + (rect.width() - textMarginWidth) / 2;
						// The label baseline sits 2 * margin + 1.1 text sizes below the cell top,
						// just under the day number band.
						float textBaseline = (float) (rect.top + margin * 2 + dotPaint.getTextSize() * 1.1) + (rect.top - rect.top) / 2;
						canvas.drawText(reportText, textLeft, textBaseline, dotPaint);
					}
				}
				return true;
			}

			@Override
			public float getHeaderHeight() {
				// Week header is 44dp tall.
				return 44 * AppContext.getInstance().getDensity();
			}

			@Override
			public boolean onDrawWeekHeader(Canvas canvas, RectF rect) {
				// Splits the header into seven equal columns with Sunday first; e.g. a 700px width
				// gives 100px per column.
				float eachWidth = rect.width() / dates.length;
				for (int i = 0; i < dates.length; i++) {
					// Despite the name this is the left x of the label, offset so the label is
					// centred in its column.
					float textRight = i * eachWidth + (eachWidth - weekPaint.measureText(dates[i])) / 2;
					// Adding the text size to the height and halving gives a baseline that roughly
					// centres the label vertically.
					float textBaseline = (rect.height() + weekPaint.getTextSize()) / 2;
					weekPaint.setColor(Color.parseColor("#333333"));
					canvas.drawText(dates[i], textRight, textBaseline, weekPaint);
				}
				return true;
			}

			@Override
			public boolean drawDividers() {
				return false;
			}
		});

		calendarFragment.setOnDateSelectedListener(new CalendarFragment.OnDateSelectedListener() {
			@Override
			public boolean onDatePreselected(Calendar c, boolean isPreselected) {
				return false;
			}

			@Override
			public void onDateChanged(Calendar c) {
				// This changes the calendar passed in; the month string taken from it requests
				// that month's statuses, if not already cached.
				c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
				String mMonthString = DateUtils.format(c.getTimeInMillis(), "yyyy-MM");
				loadMonthStatus(mMonthString);
				// Calendar.MONTH counts from 0, hence the + 1; e.g. for a December view it steps
				// back to MONTH 10 for the "11月" label, then forward two to MONTH 0 for "1月".
				c.add(Calendar.MONTH, -(1));
				prevMonthView.setText((c.get(Calendar.MONTH) + 1) + "月");
				c.add(Calendar.MONTH, 2);
				nextMonthView.setText((c.get(Calendar.MONTH) + 1) + "月");
			}

			@Override
			public boolean onDateSelected(Calendar c, boolean isSelected) {
				if (isSelected) {
					// Compares full timestamps against the session clock, so days after the
					// present time are refused with a toast and the selection does not change.
					if (c.getTimeInMillis() > AppSession.getInstance().getCurrentTime()) {
						ToastUtil.show("不能填写今天以后的每日一报");
					} else {
						getHeadBar().setSecondTitleText(DateUtils.format(c.getTimeInMillis(), "MM月dd日"));
						selectedDate = DateUtils.format(c.getTimeInMillis(), "yyyy-MM-dd");

						// 根据日期判断该选择什么模式，1为修改，2为新增
						String monthString = DateUtils.format(c.getTimeInMillis(), "yyyy-MM");
						HashMap<String, ReportStatusBean> map = statusCache.get(monthString);
						// A cached record for the day sets the mode to its Report value, and a
						// missing record or an uncached month means 2 (new); loadDetail can still
						// overwrite this when its items arrive.
						if (map != null && map.size() > 0) {
							if (map.containsKey(selectedDate)) {
								ReportStatusBean reportStatusBean = map.get(selectedDate);
								reportMode = reportStatusBean.Report;
							} else {
								reportMode = 2;
							}
						} else {
							reportMode = 2;
						}
						loadDetail();
						// A successful pick closes the calendar and the details for the new day
						// load in the background.
						toggleCalendar();
					}
				}
				return isSelected;
			}
		});
	}

	/**
	 * 
	 * 类描述：加载填写或修改详情
	 */
	private void loadDetail() {
		LogUtil.log("day---" + selectedDate);
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("targetDate", selectedDate);
		params.put("dailyReportTemplateId", reportId);
		LogUtil.log("url--getDailyReport---" + "mDailyReport/GetMakeDailyReportDetail");
		// Each load replaces the list for selectedDate; onComplete refreshes the adapter, the
		// right button and the empty view.
		HttpHelper.request(mContext, "mDailyReport/GetMakeDailyReportDetail", params, new ListCallback<DailyReportItem>(DailyReportItem.class) {

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onComplete() {
				initRightButton();
				adapter.notifyDataSetChanged();
				if (items.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onDataLoaded(List<DailyReportItem> t) {
				items.clear();
				if (t != null && t.size() > 0) {
					items.addAll(t);
				}
				// Any item with a value makes the mode 1; e.g. values "" and "3" first set 2, then
				// set 1 and stop. An empty list leaves reportMode as it was.
				for (DailyReportItem o : items) {
					if (!TextUtils.isEmpty(o.Value)) {
						reportMode = 1;
						break;
					} else {
						reportMode = 2;
					}
				}
			}
		});
	}

	/**
	 * 
	 * 类描述：控制开关日历控件
	 */
	public void toggleCalendar() {
		// The title's selected state flips together with the calendar's visibility, so both stay
		// in step.
		getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
		if (calendarLayout.getVisibility() == View.VISIBLE) {
			calendarLayout.setVisibility(View.GONE);
		} else {
			calendarLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.RED;
	}

	@Override
	public void onBackPressed() {
		// Back closes an open calendar first; only a second back leaves the activity.
		if (calendarLayout != null && calendarLayout.getVisibility() == View.VISIBLE) {
			toggleCalendar();
		} else {
			destroyCurrentActivity();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == prevMonthView) {
			calendarFragment.scrollToPrevious();
		} else if (v == nextMonthView) {
			calendarFragment.scrollToNext();
		} else if (v == todayView) {
			long timeInMillis = AppSession.getInstance().getCurrentTime();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timeInMillis);
			calendarFragment.setDate(calendar);
		} else if (v == calendarLayout) {
			calendarLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
		}
	}

}
