/*
 * Shows one month's salary slip as a list of named amounts, either for the current user or for the
 * user given in the "userId" extra. The request "Salary/GetSalarySlip" sends the selected month,
 * the archived flag and, when set, targetUserId. ConvertRequest parses the response as one
 * SalarySlip, and parseResult returns its Details as the list items while also updating the header
 * total or the empty text. initViews reads the extras, falls back to the server's current month,
 * wires the month picker and starts the first load. Choosing a new month overwrites selectedMonth
 * and refreshes, and the next request reads the new value.
 */
package com.tormerex.cloud.module.personnel.activity;

import android.text.TextUtils;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.personnel.SalarySlip;
import com.tormerex.cloud.calendar.MonthChooseDialog;
import com.tormerex.cloud.refresh.ConvertRequest;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.chart.AmountFormatter;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 薪资详细信息页面
 */
public class SalarySlipInfoActivity extends RefreshListActivity {

	/**
	 * Null or empty means the user's own slip; this decides both the title and whether
	 * targetUserId is sent.
	 */
	private String targetUserId;
	/**
	 * Month as "yyyy-MM", shared by the request parameters, the date label and the picker's
	 * preselection.
	 */
	private String selectedMonth;
	private TextView dateText, moneyText;
	private View moneyLayout, emptyView;
	/**
	 * Created on the first tap of the date label and reused afterwards.
	 */
	private MonthChooseDialog monthPicker;
	/**
	 * Sent as "true" or "false"; it defaults to true when the extra is missing.
	 */
	private boolean archived;

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.GREEN;
	}

	@Override
	protected RefreshProxy createRefreshProxy() {
		return createListHelper();
	}

	@Override
	protected boolean darkStatusBar() {
		return false;
	}

	protected ListPage<SalarySlip.Item> createListHelper() {
		return new ListPage<SalarySlip.Item>(this) {

			@Override
			protected RefreshConfig initRefreshConfig() {
				return createRefreshListConfig();
			}

			protected RefreshListConfig createRefreshListConfig() {
				return new RefreshListConfig(RefreshMode.TOP, null, SalarySlip.Item.class, R.layout.personnel_activity_salary_slip_layout, R.id.refreshLayout, R.id.viewStub,
						R.layout.view_include_empty_layout);
			}

			@Override
			protected ViewTypeProvider<SalarySlip.Item> initItemLayoutProvider() {
				return new ViewTypeProvider.FixedViewTypeProvider<SalarySlip.Item>(R.layout.personnel_item_salary_slip_layout);
			}

			@Override
			protected void bindItemData(ViewHolder holder, SalarySlip.Item item, final int pos) {
				bindItem(holder, item, pos);
			}

			protected void bindItem(final ViewHolder holder, final SalarySlip.Item item, int pos) {
				holder.setText2(R.id.nameView, item.Name);
				// Amounts are shown with two decimal places.
				holder.setText2(R.id.valueView, AmountFormatter.format(item.Amount, 2));
			}

			@Override
			protected PageRequest2<SalarySlip.Item> initRefreshRequest() {
				return new ConvertRequest<SalarySlip, SalarySlip.Item>(this, "Salary/GetSalarySlip", SalarySlip.class) {

					@Override
					protected void initRequestParams(Map<String, String> params) {
						super.initRequestParams(params);
						params.put("all", "0");
						params.put("month", selectedMonth);
						params.put("archived", String.valueOf(archived));
						// The parameter is omitted entirely when viewing the user's own slip.
						if (!TextUtils.isEmpty(targetUserId)){
							params.put("targetUserId", targetUserId);
						}
					}

					@Override
					protected ArrayList<SalarySlip.Item> parseResult(SalarySlip salary) {
						// Status 1 shows the actual total and hides the empty text; any other
						// status does the reverse. Details is returned in both cases.
						if (salary.Status == 1) {
							moneyText.setText(AmountFormatter.format(salary.ActualAmount, 2));
							moneyLayout.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.INVISIBLE);
						} else {
							moneyLayout.setVisibility(View.INVISIBLE);
							emptyView.setVisibility(View.VISIBLE);
						}
						return salary.Details;
					}
				};
			}
		};
	}

	@Override
	protected void initViews() {
		super.initViews();
		getHeadBar().applyCustomTheme(getCustomTheme());
		targetUserId = getIntent().getStringExtra("userId");
		selectedMonth = getIntent().getStringExtra("month");
		archived = getIntent().getBooleanExtra("archived", true); //是否归档
		// With no month extra, the month is taken from the server time rather than the device
		// clock.
		if (TextUtils.isEmpty(selectedMonth)) {
			selectedMonth = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM");
		}
		// With a target user, the title uses the "userName" extra, e.g. "<name>的薪资"; otherwise it
		// reads "我的薪资".
		getHeadBar().setTitleText(TextUtils.isEmpty(targetUserId) ? "我的薪资" : getIntent().getStringExtra("userName") + "的薪资");
		listView.setDivider(null);
		dateText = (TextView) findViewById(R.id.dateView);
		moneyText = (TextView) findViewById(R.id.moneyView);
		moneyLayout = findViewById(R.id.moneyLayout);
		emptyView = findViewById(R.id.emptyTextView);
		dateText.setText(selectedMonth);
		dateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (monthPicker == null) {
					monthPicker = new MonthChooseDialog(mContext, false);
					monthPicker.setListener(new MonthChooseDialog.MonthChooseListener() {
						@Override
						public boolean isMonthSelectable(Calendar month) {
							boolean isSelectable = true;
							Calendar now = Calendar.getInstance();
							now.setTimeInMillis(TimeManager.getInstance().getServerTime());
							int nowYear = now.get(Calendar.YEAR);
							int selectedYear = month.get(Calendar.YEAR);
							if (selectedYear > nowYear) {
								isSelectable = false;
							} else if (selectedYear == nowYear) {
								int nowMonth = now.get(Calendar.MONTH);
								int selectedMonth = month.get(Calendar.MONTH);
								if (nowMonth < selectedMonth) {
									isSelectable = false;
								}
							}
							return isSelectable;
						}
						
						@Override
						public boolean onSelectionConfirmed(List<String> selectedMonths) {
							// Only the first chosen month is used. An empty selection shows a
							// toast and returns false.
							if (selectedMonths.size() > 0) {
								selectedMonth = selectedMonths.get(0);
								dateText.setText(selectedMonth);
								startRefreshing();
								return true;
							} else {
								ToastUtil.showToast("请选择月份");
							}
							return false;
						}
					});
				}
				// Preselects the month currently shown before the dialog opens.
				monthPicker.setSelectedMonth(selectedMonth);
				monthPicker.show();
			}
		});
		// Initial load, using the month from the extra or the server-time default.
		startRefreshing();
	}
}
