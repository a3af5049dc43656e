/*
 * Shows a month-by-month calendar grid of commission records and lets the user tap two days to
 * define a date range. The "type" extra picks the pair of server endpoints and the mode: in the
 * "selectTwoDate" mode the chosen range is returned to the caller and the screen closes; otherwise
 * the range totals are fetched and shown. Month lists are fetched through loadMonthData, cached in
 * mapCache by "yyyy-MM" key, and rendered by rebuilding a CommissionCalendarAdapter in
 * showMonthGrid. The arrows move an offset i between twelve months back and the current month.
 * Start and end markers live in each MyCommission's Content field, which getView reads to
 * highlight the chosen days.
 */
package com.tormerex.cloud.wallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.DepartSearch;
import com.tormerex.cloud.bean.MyCommission;
import com.tormerex.cloud.bean.ScheduleDateTag;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.sortkey.CalendarUtil;
import com.tormerex.cloud.sortkey.DateUtils;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.view.ScrollGridView;
import com.tormerex.cloud.wallet.R;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择时间段
 */
public class CommissionRangeTotalActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Compared against "my" and "selectTwoDate"; any other value, including null, selects the
	 * department endpoints.
	 */
	private String type;//区分是部门提成统计还是个人提成统计
	private LinearLayout verifyLayout;
	private LinearLayout dataLayout;
	private ScrollGridView gridView;//选择时间段的表格
	private CommissionCalendarAdapter calendarAdapter;//去显示选择时间段的页面
	private static int firstOffset = 0;
	/**
	 * Passed to the adapter as its year jump; it stays 0 here, and the adapter recomputes the year
	 * from the month offset anyway.
	 */
	private static int secondOffset = 0;
	/**
	 * Cell count for the grid, read by the adapter's getCount; it must be set before the adapter
	 * is attached.
	 */
	private int itemCount;
	private TextView startDateView;
	private TextView endDateView;
	private MyCommission startCommission;
	private MyCommission endCommission;
	private TextView checkedTotalView;//已核对的提成总数
	private TextView uncheckedTotalView;//未核对的提成总数
	private TextView allTotalView;//共计提成的总数  
	/**
	 * Unpadded pattern so that split("-") yields plain integers, e.g. "2024-3-5" gives 2024, 3, 5.
	 */
	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-M-d");    
	/**
	 * Zero-padded pattern used to compare the CurrentDate strings of two records in isBefore.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Month key for mapCache, the month label and the arrow limits; formatMonth and
	 * getLastYearMonth both produce this form so string equality works.
	 */
	private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");  
	private String startDate = "";//开始时间
	private String endDate = "";//结束时间
	private int currentYear = 0;
	private int currentMonth = 0;
	private int currentDay = 0;
	private boolean enabled = true;
	private String currentMonthString;
	private String monthDataUrl = "";//根据月份 获取每天状态的url地址
	private String totalDataUrl = "";//获取两个日期间合计数url地址
	/**
	 * True while the next tap picks a start day; the second tap picks the end and sets it back to
	 * true.
	 */
	private boolean expectingStart = true;
	/**
	 * Month offset from the current month: 0 is the current month, -1 the one before. Because the
	 * arrows hide at the limits, it stays between -12 and 0.
	 */
	private int i = 0;
	private LinearLayout leftArrow;
	private LinearLayout rightArrow;
	private LinearLayout showLayout;
	private ImageView showArrow;
 	/**
 	 * The month exactly one year back, where the left arrow disappears.
 	 */
 	private String LastYearMonth;
 	private TextView dateText;
 	private String selectMonth;
 	/**
 	 * Month lists keyed by "yyyy-MM", so revisiting a month skips the request. The cached
 	 * MyCommission objects also keep any start or end markers set on them.
 	 */
 	private Map<String,List<MyCommission>> mapCache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_new_activity_department_commission_statue);
		getHeadBar().setTitleText("选择时间段查询");
		//获取传递过来的type，以此作为接口判断的依据
		type = getIntent().getStringExtra("type");
		LogUtil.log("urlType================="+type);
		// Only "selectTwoDate" uses verifyLayout and dataLayout, hiding both because the totals
		// are never shown in that mode.
		if(TextUtils.equals("my", type)) {//个人提成统计
			monthDataUrl = "MyWallet/GetCutInfoByMonth";
			totalDataUrl = "MyWallet/GetCutSumInfoByRange";
		} else if(TextUtils.equals("selectTwoDate", type)){//提成核实
			monthDataUrl = "MyWallet/GetCutInfoByMonth";
			totalDataUrl = "MyWallet/GetCutSumInfoByRange";
			verifyLayout = (LinearLayout) findViewById(R.id.ll_verify);
			dataLayout = (LinearLayout) findViewById(R.id.ll_comission_data);
			verifyLayout.setVisibility(View.GONE);
			dataLayout.setVisibility(View.GONE);
		}else {//部门提成统计
			monthDataUrl = "MyWallet/GetOrgCutInfo";
			totalDataUrl = "MyWallet/GetOrgCutSumInfoByRange";
		}
		
		LogUtil.log("constantUrl_getMonthData"+monthDataUrl);
		LogUtil.log("constantUrl_getTotalData"+totalDataUrl);
		//获取当前年份和月份和日期
		String date = dayFormat.format(new Date());
	 	// Each split re-splits the same string; index 0 is the year, 1 the month, 2 the day.
	 	currentYear  = Integer.parseInt(date.split("-")[0]);
		currentMonth = Integer.parseInt(date.split("-")[1]);
		currentDay = Integer.parseInt(date.split("-")[2]);
		mapCache = new HashMap<String, List<MyCommission>>();//月份和数据的映射
		leftArrow = (LinearLayout) findViewById(R.id.ll_left);
		dateText = (TextView) findViewById(R.id.tv_date);
		dateText.setOnClickListener(this);
		rightArrow = (LinearLayout) findViewById(R.id.ll_right);
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
		// Starts hidden because offset 0 is the current month and later months cannot be viewed.
		rightArrow.setVisibility(View.INVISIBLE);
		LastYearMonth = getLastYearMonth();
		LogUtil.log("lastYear"+LastYearMonth);
		currentMonthString  = monthFormat.format(new Date());
		selectMonth = ""+currentMonthString;
		dateText.setText(""+selectMonth);
		
		showLayout = (LinearLayout) findViewById(R.id.ll_show);
		showArrow = (ImageView) findViewById(R.id.iv_show);
		
		//显示提成数据表格界面
		gridView = (ScrollGridView) findViewById(R.id.sgv_class);
		checkedTotalView = (TextView) findViewById(R.id.tv_yes);//已核实提成的总数
		startDateView = (TextView) findViewById(R.id.tv_start);//开始时间
		endDateView = (TextView) findViewById(R.id.tv_end);//结束时间
		uncheckedTotalView = (TextView) findViewById(R.id.tv_no);//未核实提成总数
		allTotalView = (TextView) findViewById(R.id.tv_all_no);//共计提成总数
		// Tap handling forms a two-step state machine on expectingStart: the first valid tap marks
		// the start, the second marks the end, orders the pair and then either returns it or loads
		// totals.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Accepts only cells of the displayed month: positions from leadingBlanks up to
				// leadingBlanks + daysInMonth - 1. Leading blanks from the previous month and
				// trailing cells are ignored.
				if (position - calendarAdapter.getLeadingBlanks() >= 0 
						&& position <= calendarAdapter.getLastDayIndex()) {
					//点击某个item项的操作
					MyCommission commission=(MyCommission) parent.getItemAtPosition(position);
					// getItem returns null when the month list has fewer entries than the tapped
					// day number, so such taps do nothing.
					if (commission == null) {
						return;
					}
					LogUtil.log("点击了----"+commission.CurrentDate);
					
					//如果是选择两个时间截点的页面，那么就只能选择今天及以前的日期
					if (TextUtils.equals("selectTwoDate", type)) {
						// In the return-a-range mode, days whose parsed time is later than now are
						// rejected and the selection state stays unchanged.
						if (DateUtils.toMillis(commission.CurrentDate, "yyyy-MM-dd")>System.currentTimeMillis()) {
							ToastUtil.show("请选择今天以前的日期");
							return;
						}
					}
					// The Content label is set on the list object itself, so the grid, which reads
					// Content in getView, draws the start cell highlighted after
					// notifyDataSetChanged.
					if (expectingStart) {//点击开始
						calendarAdapter.notifyDataSetChanged();
						startDateView.setText(commission.CurrentDate);
						endDateView.setText("");
						expectingStart = false;
						startCommission=commission;
						startCommission.Content="开始";
						LogUtil.log("点击了 -----------开始");
						getHeadBar().setTitleText("选择时间段查询");
						calendarAdapter.notifyDataSetChanged();
					} else {//点击结束
						LogUtil.log("点击了 -----------结束");
						endCommission=commission;
						endCommission.Content="结束";
						startDate = startCommission.CurrentDate;
						endDate = endCommission.CurrentDate;
						// If the end was tapped before the start in calendar order, labels and
						// dates are swapped. For example, start 2024-03-20 and end 2024-03-05 give
						// startDate 2024-03-05 and endDate 2024-03-20.
						if (isBefore(endDate, startDate)) {//是否是先选择结束，后选择开始的										
							startCommission.Content="结束";
							endCommission.Content="开始";
							endDate = startCommission.CurrentDate;
							startDate = endCommission.CurrentDate;
						}
						expectingStart = true;
						calendarAdapter.notifyDataSetChanged();
						// The result carries StartDate and EndDate extras; the dialog is shown and
						// the screen is closed after 800 ms, so the user briefly sees the marked
						// cells.
						if(TextUtils.equals(type, "selectTwoDate")){
							Intent intent = new Intent();
							intent.putExtra("StartDate", startDate);
							intent.putExtra("EndDate", endDate);
							setResult(Activity.RESULT_OK, intent);
							showMyDialog();
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									runOnUiThread(new Runnable( ){

										@Override
										public void run() {
											closeMyDialog();	
											destroyCurrentActivity();		
										}
										
									});
								}
							}, 800);
						}else{
							loadTotals();
						}
					} 
				}
			}
		});
		// Initial load for offset 0, the current month.
		loadMonthData(i,selectMonth);
	}
	
	
	
	/**
	 * Returns today's month shifted back one year in "yyyy-MM" form, e.g. "2024-03" when the
	 * current month is "2025-03".
	 */
	private String getLastYearMonth() {
		Calendar  cal=Calendar.getInstance();
		cal.add(Calendar.YEAR, -1);
		return monthFormat.format(cal.getTime());
	}
	//判断后面是否在前面之前
	public boolean isBefore(String later,String ago) {
		
		// Returns true only when the first date is strictly earlier than the second. Equal dates,
		// or text that fails to parse, give false.
		Date date1 = null;
		Date date2 = null;
		boolean after =false;
		try {
			date1 = dateFormat.parse(later);
			date2 = dateFormat.parse(ago);
			after = date1.before(date2);
		} catch (ParseException e) {
		}
		return after;

		} 
 
	/**
	 * 获取两个时间截点内的统计
	 */
	private void loadTotals() {
		// Puts the dates in ascending order. They are left as they are when equal or already
		// ascending; for example, "2024-05-10" and "2024-05-01" become 2024-05-01 to 2024-05-10.
		if (!TextUtils.equals(startDate,endDate)&&!isBefore(startDate, endDate)) {
			final String temp = startDate;
			startDate = endDate;
			endDate = temp;
		}
		LogUtil.log("startDate:"+startDate);
		LogUtil.log("endDate:"+endDate);
		// The base request parameters are copied in, then the two range bounds are added.
		RequestParams params = new RequestParams(AppContext.baseParams);
		params.put("startDate",""+startDate);
		params.put("endDate",""+endDate);
		LogUtil.log("startDate:"+startDate);
		LogUtil.log("endDate:"+endDate);
		startDateView.setText(""+startDate);
		endDateView.setText(""+endDate);
		LogUtil.log("constantUrl================="+totalDataUrl);
		HttpHelper.request(this,totalDataUrl, params, new JsonCallback(DepartSearch.class) {

			// Shows the checked sum, the unchecked sum and their total. It then clears both
			// markers, so later taps start from unmarked days, and sets the title to the totals
			// heading.
			public void handleResult(DepartSearch departSearch) {
				checkedTotalView.setText("合计:"+departSearch.CheckedSum+"元");
				uncheckedTotalView.setText("合计:"+departSearch.UnCheckSum+"元");
				// The values are added inside parentheses, so the total is computed before string
				// concatenation, e.g. 120 + 80 shows 200, not 12080.
				allTotalView.setText("总计:"+(departSearch.UnCheckSum+departSearch.CheckedSum)+"元");
				if (startCommission!=null) {
					startCommission.Content = "";
				}
				if (endCommission!=null) {
					endCommission.Content = "";
				}
				getHeadBar().setTitleText("提成统计");
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			// The callback is built with DepartSearch.class, so the result is cast to that type
			// before being handled.
			@Override
			public void onSuccess(Object result) {
				handleResult((DepartSearch) result);
			}
			
		});
	}
	
	/**
	 * 获取请求月份内的数据
	 * @param choseMonth
	 * @param month
	 */
	private void loadMonthData(final int choseMonth,final String month) {
		// The month is passed as "selectedMonth" in "yyyy-MM" form. The offset choseMonth is
		// captured so the grid is drawn for the month this request was made for.
		RequestParams params = new RequestParams(AppContext.baseParams);
		params.put("selectedMonth",month);
		LogUtil.log("constantUrl_getMonthData"+"month"+month+monthDataUrl);
		HttpHelper.request(this,monthDataUrl, params, new ListResponseHandler<MyCommission>(MyCommission.class) {

			@Override
			public void onListSuccess(List<MyCommission> data) {
				// A null list is neither cached nor shown, so the grid keeps its previous content
				// and the month will be fetched again on the next visit.
				if(data!=null){
					LogUtil.log("list---------"+data.size());
					mapCache.put(month, data);
					showMonthGrid(choseMonth, data);
				}
			}
			
			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}
		});
	}

	/**
	 * 显示某年某月的数据
	 * @param choseMonth
	 * @param list
	 */
	private void showMonthGrid(int choseMonth, List<MyCommission> list) {
		if (list != null && list.size() >= 0) {
			calendarAdapter  = new CommissionCalendarAdapter(this, getResources(), choseMonth, secondOffset,currentYear,currentMonth,currentDay, list);
			//先算出格子总数，getCount()要用到
			itemCount = calendarAdapter.getLastDayIndex() + 1;
			// A second adapter is built after itemCount is set, because getCount reads itemCount
			// from the activity each time the grid asks.
			calendarAdapter = new CommissionCalendarAdapter(this, getResources(), choseMonth, secondOffset, currentYear, currentMonth, currentDay, list);
			gridView.setAdapter(calendarAdapter);
		}
	}

	/**
	 * 展示提成数据的adapter，日期格子里的内容
	 */
	private class CommissionCalendarAdapter extends BaseAdapter {
		/**
		 * Calendar layout for one month: leading cells carry the previous month's last days, then
		 * days 1 to daysInMonth, then restarted numbering. Cell position minus leadingBlanks plus
		 * one is the day number, and day n maps to commissions index n - 1.
		 */
		private boolean leapYear = false;   // 是否闰年
		private int daysInMonth = 0;      // 月度天数
		private int leadingBlanks = 0;    // 日期前面的空格数
		private int prevMonthDays = 0;    // 上个月的天数
		private String dayLableStrings[] = new String[45];  // 日历格子里的日期数(如: 6.)
		private CalendarUtil calendarHelper = null;
		private String yearString = "";
		private String monthString = "";
		private String dayString = "";
		private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		private int cur_day = -1;   // 当前要显示的日期(取模后的日期(如:6. 6就是取模后的结果))
		private int[] schedule_day = null;  // 当前年月的日程安排
		private String showYear = "";
		private String showMonth = "";
		private String sCurrentDate = ""; // 当前日期字符串
		private String currentYear = "";
		private String currentMonth = "";
		private String currentDay = "";
		private Context context;
		private List<MyCommission> commissions;
		
		/**
		 * Records today's date as unpadded strings so fillDays can compare it with String.valueOf
		 * of the shown year, month and day.
		 */
		public CommissionCalendarAdapter() {
			super();
			sCurrentDate = sdf.format(new Date()); // 当前日期
			currentYear = sCurrentDate.split("-")[0];
			currentMonth = sCurrentDate.split("-")[1];
			currentDay = sCurrentDate.split("-")[2];// 记录当前日期
		}

		// 构造函数
		public CommissionCalendarAdapter(Context context, Resources rs, int jumpMonth,
				int jumpYear, int calStartYear,int calStartMonth,int calStartDay, List<MyCommission> commissions) {
			// The no-argument constructor runs first, so the today strings exist before
			// updateMonth calls fillDays.
			this();
			this.context = context;
			calendarHelper = new CalendarUtil();
						
			// 根据跳转的月数算出要显示的年份和月份
			int stepYear = calStartYear + jumpYear;
			int stepMonth = calStartMonth + jumpMonth;
			// Converts today's month plus the offset into a real year and month. For example,
			// month 5 with offset 7 gives 12, and the year stays the same; offset 8 gives 13,
			// which becomes month 1 of the next year.
			if (stepMonth > 0) { // 往下一个月滚动
				if (stepMonth % 12 == 0) {
					stepYear = calStartYear + stepMonth / 12 - 1;
					stepMonth = 12;
				} else {
					stepYear = calStartYear + stepMonth / 12;
					stepMonth = stepMonth % 12;
				}
			} else {// 往上一个月滚动
				// For a sum of zero or below, integer division and remainder in Java truncate
				// toward zero. Month 3 with offset -3 gives 0, so the previous year and month 12;
				// offset -5 gives -2, so the previous year and month 10.
				stepYear = calStartYear - 1 + stepMonth / 12;
				stepMonth = stepMonth % 12 + 12;
				if (stepMonth % 12 == 0) {
				}
			}
			yearString = String.valueOf(stepYear);  
			monthString = String.valueOf(stepMonth);
			dayString = String.valueOf(calStartDay);
			
			// 更新日历控件
			updateMonth(Integer.parseInt(yearString), Integer
					.parseInt(monthString));
			this.commissions = commissions;
		}
 
		// 生成日程标记
		private ArrayList<ScheduleDateTag> getScheduleTags(int year, int month) {
			// Builds ten tags from fixed arguments that do not depend on the year and month passed
			// in.
			ArrayList<ScheduleDateTag> list = new ArrayList<ScheduleDateTag>() {
			};
			// The loop always adds ten tags, so the list is never empty when it is returned.
			for (int i = 0; i < 10; i++) {
				ScheduleDateTag tag = new ScheduleDateTag(i, 2012, 11, 2 * i, i);
				list.add(tag);
			}
			if (list == null || list.size() <= 0) {
				list = null;
			}
			return list;
		}
		// 填充日期数据
		private void fillDays(int x, int y) {
			// schedule_day is sized to the tag count, and each matching day stores its cell
			// position there.
			ArrayList<ScheduleDateTag> list = getScheduleTags(x, y);
			if (list != null && list.size() > 0) {
				schedule_day = new int[list.size()];
			}

			int position = 0;  // 格子记数
			int n = 1;
			int day = 0;

			for (int i = 0; i < dayLableStrings.length; i++) {
				// For example, with prevMonthDays 30 and three leading blanks, cells 0 to 2 read
				// "28.", "29." and "30.".
				if (i < leadingBlanks) {  // 前面的空白格, 显示前个月月尾的日期
					day = prevMonthDays - leadingBlanks + 1;
					dayLableStrings[i] = (day + i) + ".";
				} else if (i < daysInMonth + leadingBlanks) { 
					// Day labels are stored as "n." and split on the dot in getView.
					String day1 = String.valueOf(i - leadingBlanks + 1);
					dayLableStrings[i] = (i - leadingBlanks + 1) + ".";
					if (currentYear.equals(String.valueOf(x))
							&& this.currentMonth.equals(String.valueOf(y))
							&& currentDay.equals(day1)) {
						// Stores today's cell as position + 1; getView compares it with position +
						// 1 to highlight today.
						cur_day = i + 1;  // -- 当前要显示的日期
					}
					// 显示当前月日程表
					if (list != null && list.size() > 0) {
						for (int j = 0; j < list.size(); j++) {
							ScheduleDateTag m = list.get(j);
							int my = m.year;
							int mm = m.month;
							int md = m.day;
							if (my == x && mm == y && md == Integer.parseInt(day1)) {
								schedule_day[position] = i;
								position = position + 1;// 统计有多少个需要显示日程安排格子
							}
						}
					}
					setYear(String.valueOf(x));
					setMonth(String.valueOf(y));
				}

				else {// 处理剩余的 n.
					// Cells after the month restart numbering at 1; they are hidden later in
					// getView.
					dayLableStrings[i] = n + ".";
					n++;
				}
			}
		}

		public int getLeadingBlanks() {
			return leadingBlanks;
		}
	 
		// 更新控件日期
		public void updateMonth(int iyear, int imonth) {
			// All layout values come from CalendarUtil, and fillDays must run after them because
			// it reads leadingBlanks, daysInMonth and prevMonthDays.
			leapYear = calendarHelper.isLeapYear(iyear);
			daysInMonth = calendarHelper.getDaysOfMonth(leapYear, imonth);
			leadingBlanks = calendarHelper.getWeekdayOfMonth(iyear, imonth);
			prevMonthDays = calendarHelper.getDaysOfMonth(leapYear, imonth - 1);
			fillDays(iyear, imonth);
		}

		public void setYear(String year) {
			showYear = year;
		}

		/**
		 * For example, with 3 leading blanks and 31 days this returns 33, so the grid has 34
		 * cells.
		 */
		public int getLastDayIndex() {
			return leadingBlanks + daysInMonth - 1;
		}

		public void setMonth(String month) {
			this.showMonth = month;
		}
		
		private void bindHolder(ViewHolder holder) {
		}
		
		class ViewHolder {
			LinearLayout mainLayout;
			TextView dayView;
			TextView statusView;
			TextView statusNameView;
		}
		
		@Override
		public int getCount() {
			// Uses the activity's itemCount rather than a field of this adapter.
			return itemCount;
		}

		@Override
		public Object getItem(int position) {
			// Returns the record for an in-month cell: position 5 with 3 leading blanks gives
			// index 2, which is day 3. It returns null past the end of the list.
			if (position - calendarAdapter.getLeadingBlanks() >= 0 && position <= calendarAdapter.getLastDayIndex()
					&& position - calendarAdapter.getLeadingBlanks() < commissions.size()) {
				return commissions.get(position-calendarAdapter.getLeadingBlanks());
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is filled only for new views; reused views take the holder stored in
			// their tag.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.wallet_calendar_department_commission_item, null);
				holder.dayView = (TextView) convertView.findViewById(R.id.tv_day);
				holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.ll_main);
				holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
				holder.statusNameView = (TextView) convertView.findViewById(R.id.tv_statu_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				bindHolder(holder);
			}
			// Takes the number before the dot, e.g. "28." gives "28", and parses it as the day
			// number.
			String day = dayLableStrings[position].split("\\.")[0];// 得到的日期
			SpannableString spannableString = new SpannableString(day);
			holder.dayView.setText(""+spannableString);
			int ispan = Integer.parseInt(spannableString.toString());
			
			// Day-number cells only; the size check below covers months whose list is shorter than
			// the day count.
			if (position < daysInMonth + leadingBlanks && position >= leadingBlanks) {// 当前日期内的操作
				holder.dayView.setTextColor(context.getResources().getColor(R.color.chose));
				if (this.commissions.size()>=ispan) {
					MyCommission commison = this.commissions.get(ispan-1);
					// Cells not marked as start or end show their status; marked cells show the
					// click_day highlight with the marker text instead.
					if (!TextUtils.equals("开始", commison.Content)&&!TextUtils.equals("结束", commison.Content)) {
						holder.statusNameView.setVisibility(View.INVISIBLE);
						// Personal mode uses status codes 1 to 5, where only 1 and 2 show a dot.
						// Every other type uses -1, 0 and 1 and highlights today.
						if (TextUtils.equals("my",type)) {//个人提成统计
							holder.mainLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
							holder.dayView.setTextColor(context.getResources().getColor(R.color.gray_text));	
							// statusNameView was set invisible just above, so the text set in
							// these cases is not shown.
							switch (commison.Statu) {																	
							case 1:
								//已核
								holder.statusView.setVisibility(View.VISIBLE);
								holder.statusView.setBackgroundResource(R.drawable.dot_d);
								holder.statusNameView.setText("已核");
								break;
							case 2:
								//未核对
								holder.statusView.setVisibility(View.VISIBLE);
								holder.statusView.setBackgroundResource(R.drawable.new_message);
								holder.statusNameView.setText("未核");
								break;
							case 3:
								holder.statusView.setVisibility(View.INVISIBLE);
								holder.statusNameView.setText("");
								break;
							case 4:
								holder.statusView.setVisibility(View.INVISIBLE);
								holder.statusNameView.setText("");
								break;
							case 5:
								holder.statusView.setVisibility(View.INVISIBLE);
								holder.statusNameView.setText("");
								break;
							default:
								break;
							}
						}else {
							//部门提成统计
							if (-1 == commison.Statu) {
								// -1 hides the dot, 0 uses the new_message drawable and 1 uses
								// dot_d; other values leave the dot as it was.
								holder.statusView.setVisibility(View.INVISIBLE);
							}else if(commison.Statu==0){
								holder.statusView.setVisibility(View.VISIBLE);
								holder.statusView.setBackgroundResource(R.drawable.new_message);
							}else if(1==commison.Statu){
								holder.statusView.setVisibility(View.VISIBLE);
								holder.statusView.setBackgroundResource(R.drawable.dot_d);
							}
							holder.statusNameView.setVisibility(View.INVISIBLE);
							// cur_day stays -1 unless the shown month is the current one, so only
							// today's cell gets the filled background.
							if (cur_day==position+1) {//判断是否是当前日期
								holder.mainLayout.setBackgroundColor(getResources().getColor(R.color.gray_text));	
								holder.dayView.setTextColor(context.getResources().getColor(R.color.bg_white));
							}else {
								holder.mainLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
								holder.dayView.setTextColor(context.getResources().getColor(R.color.gray_text));
							}						
						}
					} else {
						// Both checks run, and the status dot is hidden afterwards either way.
						if (TextUtils.equals("开始", commison.Content)) {
							holder.mainLayout.setBackgroundColor(getResources().getColor(R.color.click_day));
							holder.dayView.setTextColor(getResources().getColor(R.color.bg_white));
							holder.statusNameView.setText("开始");
							holder.statusNameView.setVisibility(View.VISIBLE);
							holder.statusView.setVisibility(View.INVISIBLE);
						} 
						if (TextUtils.equals("结束", commison.Content)) {
							holder.mainLayout.setBackgroundColor(getResources().getColor(R.color.click_day));
							holder.dayView.setTextColor(getResources().getColor(R.color.bg_white));
							holder.statusNameView.setText("结束");
							holder.statusNameView.setVisibility(View.VISIBLE);
							holder.statusView.setVisibility(View.INVISIBLE);
						}
						holder.statusView.setVisibility(View.INVISIBLE);	
					}
				}
			}
			// Cells outside the shown month are hidden, which leaves only real days visible.
			if (position<leadingBlanks||position>=daysInMonth+leadingBlanks) {//上一个月和下一个月的日期不显示
				holder.mainLayout.setVisibility(View.GONE);
			}
			// The range-return mode never shows status dots.
			if (TextUtils.equals("selectTwoDate", type)) {
				holder.statusView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	@Override
	public void onClick(View v) {
		// The arrows step the offset and refresh the label and arrow visibility. They then show
		// the cached list for the new month, or request it when there is none.
		int id = v.getId();
		if (id == R.id.ll_left) {
			// Stepping left always makes the right arrow visible, since there is now a later month
			// to go back to.
			i--;
			selectMonth = formatMonth(i);
			rightArrow.setVisibility(View.VISIBLE);
			dateText.setText(""+selectMonth);
			// The left arrow hides on reaching the month one year back, e.g. at offset -12.
			if (TextUtils.equals(LastYearMonth,selectMonth)) {
				leftArrow.setVisibility(View.INVISIBLE);
				
			}else {
				leftArrow.setVisibility(View.VISIBLE);
			}
			// A cache hit redraws at once without a request, and it keeps any markers stored on
			// those objects.
			List<MyCommission> map = mapCache.get(selectMonth);
			LogUtil.log("i======="+i);
			LogUtil.log("selectMonth======="+selectMonth);
			if (map!=null) {
				showMonthGrid(i,map);
				LogUtil.log("map获取");
			}else {
				loadMonthData(i,selectMonth);
				LogUtil.log("联网获取");
				
			}
		} else if (id == R.id.ll_right) {
			i++;
			selectMonth = formatMonth(i);
			dateText.setText(""+selectMonth);
			leftArrow.setVisibility(View.VISIBLE);
			// The right arrow hides on reaching the current month, at offset 0.
			if (TextUtils.equals(selectMonth, currentMonthString)) {
				rightArrow.setVisibility(View.INVISIBLE);
				
			}else {
				rightArrow.setVisibility(View.VISIBLE);
			}
			List<MyCommission> map2 = mapCache.get(selectMonth);
			LogUtil.log("i======="+i);
			LogUtil.log("selectMonth======="+selectMonth);
			if (map2!=null) {
				showMonthGrid(i,map2);
				LogUtil.log("map获取");
			}else {
				loadMonthData(i,selectMonth);
				LogUtil.log("联网获取");
			}
		} else if (id == R.id.tv_date) {//显示或隐藏月份的日历表格
			// Toggles the grid area and its arrow together; any other visibility state is left
			// alone.
			if (showLayout.getVisibility()==View.GONE) {
				showLayout.setVisibility(View.VISIBLE);
				showArrow.setVisibility(View.VISIBLE);
			}else if(showLayout.getVisibility()==View.VISIBLE){
				showLayout.setVisibility(View.GONE);
				showArrow.setVisibility(View.GONE);
			}
		}
	}
	
	private String formatMonth(int choseMonth) {
		// Shifts today by the offset in months and formats it as "yyyy-MM", e.g. offset -1 in
		// March gives February of the same year.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, choseMonth);
		return monthFormat.format(cal.getTime());
	}
	
	
	
	
}
