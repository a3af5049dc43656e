/*
 * Shows a summary of inspection problem focus for a date range and opens drill-down screens from
 * it. onCreate takes the target user, tenant, the HQ and multi-tenant flags and the date range
 * from one of three sources: the logged-in user with month-to-date dates, a shared attachment in
 * the intent, or JSON held in InspectionDataHolder when a "type" extra is present. It then builds
 * the head bar, binds the rows and requests the summary from the server. The date picker rewrites
 * the shared beginDate/endDate fields and reloads, and each row click forwards those same fields
 * to the next screen.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.InspectionDataHolder;
import com.tormerex.cloud.bean.InspectionProbleFocusBean;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.view.DateRangePicker;
import com.tormerex.cloud.im.attachment.InspectionProFocAttachment;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;
import java.util.HashMap;

public class InspectionProblemFocusActivity extends BaseActivity implements View.OnClickListener{

	private TextView storeTitleView,storeDescView,noGoodDescView,personDescView;
	/**
	 * Nine clickable rows; in single-tenant mode initViews hides four of them and shows two others
	 * in their place.
	 */
	private LinearLayout  storeLayout,noGoodLayout,personLayout,areaLayout,brandLayout,tendency1Layout,tendency2Layout,change1Layout,change2Layout;
	private DateRangePicker dateRangePicker;
	/** 自定义时间段：起始日期*/
	private String beginDate;
	/** 自定义时间段：结束日期*/
	private String endDate;
	private boolean isHQ;
	private boolean isMultiTenant;
	/**
	 * Identity of the user whose data is shown; it differs from the logged-in user when an
	 * attachment or holder params supply it.
	 */
	private String userId,tenantId;
	private InspectionProFocAttachment attachment;
	private String type;
	/**
	 * Starts as an empty map and is replaced by the parsed holder JSON only when a "type" extra is
	 * given; it is read only in onCreate.
	 */
	private HashMap<String, String> params = new HashMap<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qsc_inspection_problem_foucs_layout);
		Intent intent =  getIntent();
		// An empty or missing "type" selects the logged-in user or an attachment; any other value
		// selects the JSON in InspectionDataHolder.Params.
		type = intent.getStringExtra("type");
		if(TextUtils.isEmpty(type)){
			isHQ = AppContext.getInstance().getUserInfo().IsHQ;
			isMultiTenant = AppContext.getInstance().getUserInfo().IsMultiTenant;
			userId = AppContext.getInstance().getUserInfo().Id;
			tenantId = AppContext.getInstance().getUserInfo().TenantId;
			// A current time on the 17th of a month gives an endDate of that day and a beginDate
			// of day 01 of the same year and month.
			long currDate = AppSession.getInstance().getCurrentTime();
			Calendar calendar=Calendar.getInstance();
			calendar.setTimeInMillis(currDate);
			endDate = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM-dd");
			beginDate=DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM")+"-01";
			attachment = (InspectionProFocAttachment)intent.getSerializableExtra("attachment");
			// A shared attachment overrides both identity and range; only the string "1" sets a
			// flag, so null or any other value gives false.
			if(attachment!=null){
				userId = attachment.getShareFromUserId();
				tenantId = attachment.getShareFromTenantId();
				isHQ = TextUtils.equals(attachment.getShareIsHQ(), "1")?true:false;
				isMultiTenant = TextUtils.equals(attachment.getShareIsMultiTenant(), "1")?true:false;
				// Timestamps are cut to "yyyy-MM-dd" because the head bar title and the request
				// both use that format.
				beginDate=DateUtils.convert(attachment.getBeginTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
				endDate = DateUtils.convert(attachment.getEndTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
			}
		}else{
			params = (HashMap<String, String>) JsonUtil.fromJson(InspectionDataHolder.Params, new JsonType<HashMap<String, String>>() {} );
			// On a failed parse the activity closes and returns before the head bar, views and
			// request are set up.
			if (null == params) {
				destroyCurrentActivity();
				ToastUtil.show("数据是空的！");
				return;
			} else {
				userId = params.get("targetUserId");
				tenantId = params.get("targetTenantId");
				isHQ = TextUtils.equals(params.get("IsHQ"), "1");
				isMultiTenant = TextUtils.equals(params.get("IsMultiTenant"), "1");
				// These values are used as given, and initHeadBar converts them from "yyyy-MM-dd",
				// so the holder must supply that format.
				beginDate=params.get("BeginTime");
				endDate = params.get("EndTime");
			}
		}
		// initHeadBar needs the range already set, and initViews must run before loadFocusData
		// because the response writes into the bound text views.
		initHeadBar();
		initViews();
		loadFocusData();
	}
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}
	private void initViews(){
		storeLayout = (LinearLayout) findViewById(R.id.ll_store);
		noGoodLayout = (LinearLayout) findViewById(R.id.ll_nogood);
		personLayout = (LinearLayout) findViewById(R.id.ll_person);
		areaLayout = (LinearLayout) findViewById(R.id.ll_area);
		brandLayout = (LinearLayout) findViewById(R.id.ll_brand);
		tendency1Layout = (LinearLayout) findViewById(R.id.ll_tendency1);
		tendency2Layout = (LinearLayout) findViewById(R.id.ll_tendency2);
		change1Layout = (LinearLayout) findViewById(R.id.ll_change1);
		change2Layout = (LinearLayout) findViewById(R.id.ll_change2);
		
		storeLayout.setOnClickListener(this);
		noGoodLayout.setOnClickListener(this);
		personLayout.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		brandLayout.setOnClickListener(this);
		tendency1Layout.setOnClickListener(this);
		tendency2Layout.setOnClickListener(this);
		change1Layout.setOnClickListener(this);
		change2Layout.setOnClickListener(this);
		
		storeTitleView = (TextView) findViewById(R.id.tv_store);
		storeDescView = (TextView) findViewById(R.id.tv_store_desc);
		noGoodDescView = (TextView) findViewById(R.id.tv_nogood_desc);
		personDescView = (TextView) findViewById(R.id.tv_person_desc);
		
		// Single-tenant mode renames the store row, hides area and brand, and swaps the "1" trend
		// and rectify rows for their "2" variants, which onClick routes to the same screens.
		if(!isMultiTenant){
			storeTitleView.setText("巡检聚焦");
			tendency2Layout.setVisibility(View.VISIBLE);
			change2Layout.setVisibility(View.VISIBLE);
			areaLayout.setVisibility(View.GONE);
			brandLayout.setVisibility(View.GONE);
			tendency1Layout.setVisibility(View.GONE);
			change1Layout.setVisibility(View.GONE);
		}
	}
	
	private void initHeadBar() {
		getHeadBar().applyTheme(CustomTheme.PURPLE);
		getHeadBar().setSecondTitleTextColor(getResources().getColor(R.color.defaultTextColor_66));
		// A range from day 01 to day 17 of month 05 becomes "05月01日-05月17日".
		String title = DateUtils.convert(beginDate, "yyyy-MM-dd", "MM月dd日") + "-"+ DateUtils.convert(endDate, "yyyy-MM-dd", "MM月dd日");
		getHeadBar().setSecondTitleVisible(true);
		getHeadBar().setSecondTitleText(title);
		getHeadBar().setSecondTitleIcon(R.drawable.inspection_icon_calendar_black);
		getHeadBar().setTitleText("问题聚焦");
		getHeadBar().setTitleListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The picker is built on the first tap and reused afterwards, so later
						// taps reopen the same instance.
						if (null == dateRangePicker) {
							dateRangePicker = new DateRangePicker(
									InspectionProblemFocusActivity.this,
									new DateRangePicker.OnDateRangeListener() {
										
										@Override
										public void onDateRangeSelected(String startDate, String endDate) {
											beginDate = startDate;
											// The qualifier is needed because the parameter
											// endDate hides the field of the same name.
											InspectionProblemFocusActivity.this.endDate = endDate;
											String title = DateUtils.convert(beginDate,"yyyy-MM-dd", "MM月dd日") + "-"+ DateUtils.convert(InspectionProblemFocusActivity.this.endDate,"yyyy-MM-dd", "MM月dd日");
											getHeadBar().setSecondTitleText(title);
											// The title is updated first, then the summary is
											// fetched again for the new range.
											loadFocusData();
										}
									}, DateRangePicker.DateRangeType.BEFORE_AND_TODAY);
						}
						dateRangePicker.show();
					}
				});
	}

	private void loadFocusData() {
			// Starts from AppContext.commonParams and adds qsc=1, the range and the target user
			// and tenant; the detail screens receive these same values through onClick.
			RequestParams params = new RequestParams(AppContext.commonParams);
			params.put("qsc", 1);
			params.put("BeginTime", beginDate);
			params.put("EndTime", endDate);
			params.put("targetUserId", userId);
			params.put("targetTenantId", tenantId);
			HttpHelper.request(getBaseContext(), "Inspection/GetProblemsFocusIndex",params, new JsonCallback(InspectionProbleFocusBean.class) {

				// Not an override; only onSuccess calls it. A null bean leaves every text as it
				// was, while an empty or zero value clears its text so nothing from an earlier
				// range remains.
				public void showFocusData(InspectionProbleFocusBean bean) {
					if(bean!=null){
					  if(TextUtils.isEmpty(bean.Tenant)){
						storeDescView.setText("");
					  }else{
					    if(isMultiTenant)
						   storeDescView.setText("重点关注" + bean.Tenant);
					    else
					       storeDescView.setText("重点关注" + bean.Tenant);
					  }
					  // A count of 3 shows "3个问题"; zero or a negative count clears the text.
					  if(bean.UnOkFocus>0)
					    noGoodDescView.setText(bean.UnOkFocus+"个问题");
					  else
					    noGoodDescView.setText("");  
					  if(TextUtils.isEmpty(bean.UserFocus))
					    personDescView.setText("");
					  else
					    personDescView.setText("重点帮扶" + bean.UserFocus);
					}
					
				}

				// Closes the loading dialog that handStart opened.
				@Override
				protected void handFinish() {
					closeMyDialog();
				}

				@Override
				protected void handStart() {
					showMyDialog();
				}

				@Override
				public void onSuccess(Object t) {
					// The cast depends on JsonCallback having parsed the body into the class given
					// to its constructor.
					showFocusData((InspectionProbleFocusBean) t);
				}

			});

	}
	
	@Override
	public void onClick(View v) {
		// Store, person, no-good, area and brand rows open the same detail screen with the same
		// identity and range extras, differing only in title and in position 0 to 4; tenantId
		// travels under the key "storeId".
		if(v.getId() == R.id.ll_store){
		   Intent intent = new Intent(getBaseContext(),InspectionProblemFocusDetailActivity.class);
		   intent.putExtra("isHQ", isHQ);
		   intent.putExtra("isMultiTenant", isMultiTenant);
		   intent.putExtra("canSwitch", true);
		   intent.putExtra("userId", userId);
		   intent.putExtra("storeId", tenantId);
		   intent.putExtra("startDate", beginDate);
		   intent.putExtra("endDate", endDate);
		   // Mirrors the renaming done in initViews, so the detail title matches the row label.
		   intent.putExtra("title", isMultiTenant?"门店聚焦":"巡检聚焦");
		   intent.putExtra("position", 0);
		   jumpToActivity(intent);
		}else if(v.getId() == R.id.ll_person){
		   Intent intent = new Intent(getBaseContext(),InspectionProblemFocusDetailActivity.class);
		   intent.putExtra("isHQ", isHQ);
		   intent.putExtra("isMultiTenant", isMultiTenant);
		   intent.putExtra("canSwitch", true);
		   intent.putExtra("userId", userId);
		   intent.putExtra("storeId", tenantId);
		   intent.putExtra("startDate", beginDate);
		   intent.putExtra("endDate", endDate);
		   intent.putExtra("title", "人员聚焦");
		   intent.putExtra("position", 1);
		   jumpToActivity(intent);
		}else if(v.getId() == R.id.ll_nogood){
		   Intent intent = new Intent(getBaseContext(),InspectionProblemFocusDetailActivity.class);
		   intent.putExtra("isHQ", isHQ);
		   intent.putExtra("isMultiTenant", isMultiTenant);
		   intent.putExtra("canSwitch", true);
		   intent.putExtra("userId", userId);
		   intent.putExtra("startDate", beginDate);
		   intent.putExtra("endDate", endDate);
		   intent.putExtra("storeId", tenantId);
		   intent.putExtra("title", "不合格项目聚焦");
		   intent.putExtra("position", 2);
		   jumpToActivity(intent);
		}else if(v.getId() == R.id.ll_area){
		   Intent intent = new Intent(getBaseContext(),InspectionProblemFocusDetailActivity.class);
		   intent.putExtra("isHQ", isHQ);
		   intent.putExtra("isMultiTenant", isMultiTenant);
		   intent.putExtra("canSwitch", true);
		   intent.putExtra("userId", userId);
		   intent.putExtra("startDate", beginDate);
		   intent.putExtra("endDate", endDate);
		   intent.putExtra("storeId", tenantId);
		   intent.putExtra("title", "区域聚焦");
		   intent.putExtra("position", 3);
		   jumpToActivity(intent);
		}else if(v.getId() == R.id.ll_brand){
		   Intent intent = new Intent(getBaseContext(),InspectionProblemFocusDetailActivity.class);
		   intent.putExtra("isHQ", isHQ);
		   intent.putExtra("isMultiTenant", isMultiTenant);
		   intent.putExtra("canSwitch", true);
		   intent.putExtra("userId", userId);
		   intent.putExtra("startDate", beginDate);
		   intent.putExtra("endDate", endDate);
		   intent.putExtra("storeId", tenantId);
		   intent.putExtra("title", "品牌聚焦");
		   intent.putExtra("position", 4);
		   jumpToActivity(intent);
		}else if(v.getId() == R.id.ll_tendency1){
		   // Both trend rows open the trend analysis screen with no extras, so neither the range
		   // nor the target identity is passed on.
		   jumpToActivity(new Intent(mContext,InspectionTendencyAnalysisActivity.class));		
		}else if(v.getId() == R.id.ll_tendency2){
		   jumpToActivity(new Intent(mContext,InspectionTendencyAnalysisActivity.class));
		}else if(v.getId() == R.id.ll_change1){
		   // The rectify analysis screen takes the range under capitalised "StartDate"/"EndDate"
		   // keys, unlike the detail screen's "startDate"/"endDate", together with qsc 1.
		   Intent intent = new Intent(mContext,QSCRectifyAnalysisActivity.class);
		   intent.putExtra("StartDate", beginDate);
		   intent.putExtra("EndDate", endDate);
		   intent.putExtra("qsc", 1);
		   jumpToActivity(intent);	
		}else if(v.getId() == R.id.ll_change2){
		   Intent intent = new Intent(mContext,QSCRectifyAnalysisActivity.class);
		   intent.putExtra("StartDate", beginDate);
		   intent.putExtra("EndDate", endDate);
		   intent.putExtra("qsc", 1);
		   jumpToActivity(intent);	
		}
	}
}
