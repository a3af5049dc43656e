/*
 * Shows a summary of customer opinions for a date range that runs by default from the 1st of the
 * current server month to today. It also shows a QR code for a customer-opinion link of the
 * logged-in user. onCreate wires the views and head bar, then loads the QR code, sets the dates
 * and fetches the focus summary, whose response fills the four info texts and is kept in
 * opinionFocus. Picking a new range in the head-bar dialog refetches the summary. Tapping one of
 * the five layouts opens OpinionPagerActivity on the matching page, passing it the current range
 * and the last summary.
 */
package com.tormerex.cloud.module.opinion.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.opinion.OpinionFocus;
import com.tormerex.cloud.calendar.DateRangeDialog;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.core.app.BaseApplication;

import java.util.Calendar;

public class OpinionMainActivity extends BaseActivity implements OnClickListener {

	private ImageView codeView;
	private View storeLayout;
	private View areaLayout;
	private View positiveLayout;
	private View negativeLayout;
	private View problemLayout;
	private TextView storeInfo;
	private TextView areaInfo;
	private TextView positiveInfo;
	private TextView negativeInfo;
	/**
	 * Created on the first title tap and reused afterwards, so the dialog keeps its state between
	 * openings.
	 */
	private DateRangeDialog datePicker;
	/**
	 * Both dates are "yyyy-MM-dd" strings, the format updateDateTitle parses and
	 * OpinionPagerActivity receives.
	 */
	private String startDate;
	private String endDate;
	/**
	 * Null until the first focus response arrives; openPager passes it along as it is, so a tap
	 * before then sends null.
	 */
	private OpinionFocus opinionFocus;
	
	/**
	 * The range is based on server time rather than device time: a server time on the 15th of a
	 * month gives endDate as that day and startDate as the 1st of the same month.
	 */
	private void initDates() {
		long time = TimeManager.getInstance().getServerTime();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		endDate = DateUtil.formatTime(c.getTimeInMillis(), "yyyy-MM-dd");
		// Only the day field changes, so month and year stay those of endDate.
		c.set(Calendar.DAY_OF_MONTH, 1);
		startDate = DateUtil.formatTime(c.getTimeInMillis(), "yyyy-MM-dd");
		updateDateTitle();
	}
	
	/**
	 * Positions 0 to 4 are the pager pages chosen in onClick; the extras are read back by
	 * OpinionPagerActivity.onCreate.
	 */
	private void openPager(int position) {
		Intent intent = new Intent(mContext, OpinionPagerActivity.class);
		intent.putExtra("opinionFocus", opinionFocus);
		intent.putExtra("position", position);
		intent.putExtra("startDate", startDate);
		intent.putExtra("endDate", endDate);
		jumpToActivity(intent);
	}
	
	private void showQrCode(String shortLink) {
		// The QR code is a square three quarters of the screen width, computed in integer pixels:
		// a 1080 px wide screen gives 3240 / 4 = 810 px.
		int width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
		Bitmap code = SystemUtil.createQrCode(shortLink, width, width);
		codeView.setImageBitmap(code);
	}
	
	private void loadQrCode() {
		// The URL includes tenant, company and user id, so each login gets its own key in the
		// local store.
		final String url = "AddCustomerOpinion/Index/?TenantId=" + App.getInstance().getLoginInfo().TenantId + "&CompanyId=" + App.getInstance().getLoginInfo().CompanyId + "&userId=" + App.getInstance().getLoginInfo().Id;
		// The short link is stored under the URL as key, so the network call is made only while no
		// non-empty value is stored.
		if (TextUtils.isEmpty(BaseApplication.getInstance().getString2(url, ""))) {
			RequestParams params = new RequestParams(App.sessionParams);
			params.put("url", url);
			HttpUtil.request(this, "mCommon/GetQRShortLink", params, new HttpResultHandler(false, false) {
				
				@Override
				public void onSuccess(String result) {
					showQrCode(result);
					// Stored after showing, so later openings take the else branch without a
					// request.
					BaseApplication.getInstance().putString(url, result);
				}
			});
		} else {
			showQrCode(BaseApplication.getInstance().getString2(url, ""));
		}
	}

	/**
	 * Called at start and after each range selection; each response replaces opinionFocus and the
	 * texts.
	 */
	private void loadOpinionFocus() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		HttpUtil.request(this, "mCustomerOpinions/GetOpinionsFocus", params, new ObjectResponseHandler(OpinionFocus.class, false, false) {
			
			@Override
			public void onSuccess(Object result) {
				showFocus((OpinionFocus) result);
			}
			
			public void showFocus(OpinionFocus result) {
				opinionFocus = result;
				// An empty store or area name leaves that text as it was, so a new range with no
				// name keeps the previous text.
				if (!TextUtils.isEmpty(result.StoreName))
					storeInfo.setText("重点关注" + result.StoreName);
				if (!TextUtils.isEmpty(result.AreaName))
					areaInfo.setText("重点关注" + result.AreaName);
				positiveInfo.setText(result.PositiveCount + "个好评");
				negativeInfo.setText(result.NegativeCount + "个差评");
			}
		});
	}
	
	/**
	 * Converts both stored dates to a month-day form and joins them with a tilde in the head bar's
	 * second title.
	 */
	private void updateDateTitle() {
		String start = DateUtil.convertDateFormat(startDate, "yyyy-MM-dd", "MM月dd日");
		String end = DateUtil.convertDateFormat(endDate, "yyyy-MM-dd", "MM月dd日");
		getHeadBar().setSecondTitleText(start + "~" + end);
	}
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.YELLOW;
	}
	
	@Override
	public void onBackPressed() {
		// While the QR code is shown, back hides it instead of leaving the screen.
		if (codeView.getVisibility() == View.VISIBLE)
			codeView.setVisibility(View.GONE);
		else
			super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		// Each of the five layouts maps to a fixed pager page; clicks from any other view are
		// ignored.
		int position;
		if (v == storeLayout)
			position = 0;
		else if (v == areaLayout)
			position = 1;
		else if (v == positiveLayout)
			position = 2;
		else if (v == negativeLayout)
			position = 3;
		else if (v == problemLayout)
			position = 4;
		else
			return;
		openPager(position);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opinion_activity_main_layout);
		codeView = (ImageView) findViewById(R.id.codeView);
		storeLayout = findViewById(R.id.storeLayout);
		areaLayout = findViewById(R.id.areaLayout);
		positiveLayout = findViewById(R.id.positiveLayout);
		negativeLayout = findViewById(R.id.negativeLayout);
		problemLayout = findViewById(R.id.problemLayout);
		storeLayout.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		positiveLayout.setOnClickListener(this);
		negativeLayout.setOnClickListener(this);
		problemLayout.setOnClickListener(this);
		storeInfo = (TextView) findViewById(R.id.storeInfo);
		areaInfo = (TextView) findViewById(R.id.areaInfo);
		positiveInfo = (TextView) findViewById(R.id.positiveInfo);
		negativeInfo = (TextView) findViewById(R.id.negativeInfo);
		getHeadBar().applyInvertedTheme(getCustomTheme());
		getHeadBar().setTitleText("客人评价");
		getHeadBar().setSecondTitleVisible(true);
		getHeadBar().setSecondTitleTextColor(getResources().getColor(R.color.defaultTextColor_66));
		getHeadBar().setSecondTitleIcon(R.drawable.ic_calendar_black);
		getHeadBar().setTitleListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (datePicker == null) {
					datePicker = new DateRangeDialog(mContext, new DateRangeDialog.DateRangeListener() {
						
						@Override
						public void onRangeSelected(String start, String end) {
							// The new range replaces the old, hides the QR code, updates the
							// subtitle and then refetches the summary for it.
							startDate = start;
							endDate = end;
							codeView.setVisibility(View.GONE);
							updateDateTitle();
							loadOpinionFocus();
						}
					}, DateRangeDialog.RangeLimit.BEFORE_AND_TODAY);
				}
				datePicker.show();
			}
		});
		getHeadBar().setRightText("二维码");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The right head-bar button toggles the QR code between shown and gone.
				codeView.setVisibility(codeView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}
		});
		// The QR request does not depend on the dates, so it can start before initDates.
		loadQrCode();
		// initDates must run before loadOpinionFocus, which sends startDate and endDate.
		initDates();
		loadOpinionFocus();
		// Writes false under the "newGuestEvaluation" key each time this screen is created.
		BaseApplication.getInstance().putBoolean(true, "newGuestEvaluation", false);
	}

}
