/*
 * Builds the inspection focus hub: a date-range header, summary lines for store, unqualified-item
 * and person focus, and cards that open detail or analysis screens. initArguments fixes the target
 * user, tenant, flags and range from one of three sources. initViews then wires clicks and hides
 * some cards for a single tenant, and loadFocusIndex fetches the summary text. Picking a new range
 * in the DateRangeDialog updates the fields, the header and the summary. Cards read the fields at
 * click time, so they always forward the range last chosen.
 */
package com.tormerex.cloud.module.inspection.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.inspection.InspectionDataHolder;
import com.tormerex.cloud.bean.inspection.InspectionProbleFocusBean;
import com.tormerex.cloud.calendar.DateRangeDialog;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.im.attachment.InspectionProFocAttachment;
import com.tormerex.cloud.module.inspection.activity.InspectionProblemFocusDetailActivity;
import com.tormerex.cloud.module.inspection.activity.InspectionRectifyAnalysisActivity;
import com.tormerex.cloud.module.inspection.activity.InspectionTendencyAnalysisActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionInstructionActivity;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DebugLog;
import com.tormerex.cloud.util.JsonUtils;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Handles every click itself; onClick tells the header apart by reference and the cards by view
 * id.
 */
public class InspectionFocusFragment extends BaseFragment implements View.OnClickListener {
    private TextView dateRangeView;
    private LinearLayout storeLayout,//门店聚焦或巡检聚焦
            nogoodLayout,//不合格项目聚焦
            personLayout,//人员聚焦
            areaLayout,//区域聚焦
            brandLayout,//品牌聚焦
            tendency1Layout,//闭店趋势分析
            tendency2Layout,//巡检趋势分析
            change1Layout,//闭店整改分析
            change2Layout,//巡检整改分析
            problemLayout;//问题项说明
    private TextView storeTextView,//门店聚焦或巡检聚焦
            storeDescView,//门店聚焦或巡检聚焦描述
            nogoodDescView,//不合格项目聚焦描述
            personDescView;//人员聚焦描述

    /**
     * Map parsed from InspectionDataHolder.Params in initArguments; loadFocusIndex declares its
     * own local params, which hides this field.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Created on the first header click and reused afterwards, so its listener is set only once.
     */
    private DateRangeDialog datePicker;
    private String type,//来源标识
            startDate,//开始日期
            endDate,//结束日期
            userId,//用户Id
            storeId;//店铺Id
    /**
     * Set from login info, or true only for the string "1" in the attachment or the shared params;
     * false when neither source sets them.
     */
    private boolean isHQ,isMultiTenant;
    /**
     * Non-null only when the fragment opens without a type and the arguments carry an attachment;
     * only the area card forwards it.
     */
    private InspectionProFocAttachment attachment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initArguments must run first, because updateDateRangeText and the single-tenant check in
        // initViews read the fields it sets, and loadFocusIndex sends them.
        View view = inflater.inflate(R.layout.inspection_fragment_foucs_layout, container, false);
        initArguments();
        initViews(view);
        loadFocusIndex();
        return view;
    }

    //获取传过来的值
    private void initArguments() {
        // The Bundle is dereferenced directly, so the fragment must be created with arguments.
        Bundle bundle = getArguments();
        type=bundle.getString("type");
        DebugLog.print("LYF4","InspectionFocusFragment "+"问题聚焦 from="+type);
        //没有来源标识时，取当前用户和本月日期，有附件时改用附件中的用户、租户和日期
        if (TextUtils.isEmpty(type)) {
            isHQ = App.getInstance().getLoginInfo().isNotInStore();
            isMultiTenant=  App.getInstance().getLoginInfo().IsMultiTenant();
            userId = App.getInstance().getLoginInfo().Id;
            storeId = App.getInstance().getLoginInfo().TenantId;
            // Dates use the server clock from TimeManager rather than the device clock: endDate is
            // today's server date and startDate is day 01 of the same month, so a server day of
            // the 17th gives a range from the 1st to the 17th.
            long serverTime = TimeManager.getInstance().getServerTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(serverTime);
            endDate = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
            startDate = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM") + "-01";
            attachment = (InspectionProFocAttachment)bundle.getSerializable("attachment");
            DebugLog.print("LYF4","InspectionFocusFragment "+"问题聚焦 attachment="+attachment);
            // With no attachment, the login values and the month range stand; with one, every
            // field is replaced by the sharer's user, tenant, flags and range.
            if(attachment ==null)return;
            userId=attachment.getShareFromUserId();
            storeId=attachment.getShareFromTenantId();
            isHQ = TextUtils.equals(attachment.getShareIsHQ(),"1");
            isMultiTenant = TextUtils.equals(attachment.getShareIsMultiTenant(),"1");
            // Attachment times carry a clock part in yyyy-MM-dd HH:mm:ss and are cut to
            // yyyy-MM-dd, the format the request and the header use.
            startDate = DateUtil.convertDateFormat(attachment.getBeginTime(),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd");
            endDate = DateUtil.convertDateFormat(attachment.getEndTime(),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd");
        } else {
            // Any non-empty type switches to the JSON in the static InspectionDataHolder.Params,
            // read here once at creation.
            params = JsonUtils.toObject(InspectionDataHolder.Params, new JsonType<HashMap<String, String>>(){});
            // If the JSON does not parse to a map, the method returns with the fields unset: null
            // strings and false flags.
            if(params==null)return;
            userId = params.get("targetUserId");
            storeId = params.get("targetTenantId");
            // Flags are true only for the exact string "1"; a missing key gives false.
            isHQ = TextUtils.equals(params.get("IsHQ"),"1");
            isMultiTenant = TextUtils.equals(params.get("IsMultiTenant"),"1");
            startDate = params.get("BeginTime");
            endDate = params.get("EndTime");
        }
    }

    private void initViews(View view) {
        dateRangeView = (TextView) view.findViewById(R.id.dateRangeView);
        storeLayout = (LinearLayout) view.findViewById(R.id.ll_store);
        nogoodLayout = (LinearLayout) view.findViewById(R.id.ll_nogood);
        personLayout = (LinearLayout) view.findViewById(R.id.ll_person);
        areaLayout = (LinearLayout) view.findViewById(R.id.ll_area);
        brandLayout = (LinearLayout) view.findViewById(R.id.ll_brand);
        tendency1Layout = (LinearLayout) view.findViewById(R.id.ll_tendency1);
        tendency2Layout = (LinearLayout) view.findViewById(R.id.ll_tendency2);
        change1Layout = (LinearLayout) view.findViewById(R.id.ll_change1);
        change2Layout = (LinearLayout) view.findViewById(R.id.ll_change2);
        problemLayout = (LinearLayout) view.findViewById(R.id.ll_problem);
        // All eleven clickable views go to this fragment's onClick.
        dateRangeView.setOnClickListener(this);
        storeLayout.setOnClickListener(this);
        nogoodLayout.setOnClickListener(this);
        personLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        brandLayout.setOnClickListener(this);
        tendency1Layout.setOnClickListener(this);
        tendency2Layout.setOnClickListener(this);
        change1Layout.setOnClickListener(this);
        change2Layout.setOnClickListener(this);
        problemLayout.setOnClickListener(this);

        storeTextView = (TextView) view.findViewById(R.id.tv_store);
        storeDescView = (TextView) view.findViewById(R.id.tv_store_desc);
        nogoodDescView = (TextView) view.findViewById(R.id.tv_nogood_desc);
        personDescView = (TextView) view.findViewById(R.id.tv_person_desc);

        // Safe to call here because initArguments has already set startDate and endDate.
        updateDateRangeText();

        // For a single tenant, the store card is relabelled, and the inspection trend and rectify
        // cards replace the area, brand and closing-store ones; for multi-tenant the visibilities
        // are left as inflated.
        if(!isMultiTenant)
        {
            //如果是单租户
            storeTextView.setText("巡检聚焦");
            tendency2Layout.setVisibility(View.VISIBLE);//显示巡检趋势分析
            change2Layout.setVisibility(View.VISIBLE);//显示巡检整改分析
            areaLayout.setVisibility(View.GONE);//隐藏区域聚焦
            brandLayout.setVisibility(View.GONE);//隐藏品牌聚焦
            tendency1Layout.setVisibility(View.GONE);//隐藏闭店趋势分析
            change1Layout.setVisibility(View.GONE);//隐藏闭店整改分析
        }
    }

    private void updateDateRangeText() {
        // Both dates must be in yyyy-MM-dd; each is shown as MM月dd日, and the two are joined by a
        // tilde.
        String startText = DateUtil.convertDateFormat(startDate, "yyyy-MM-dd", "MM月dd日");
        String endText = DateUtil.convertDateFormat(endDate, "yyyy-MM-dd", "MM月dd日");
        dateRangeView.setText(startText + "~" + endText);
    }

    //加载聚焦info
    private void loadFocusIndex() {
        // The local RequestParams starts from session params; qsc is fixed at 1, and the range and
        // target ids come from the current fields.
        RequestParams params = new RequestParams(App.sessionParams);
        params.putInt("qsc",1);
        params.put("BeginTime", startDate);
        params.put("EndTime", endDate);
        params.put("targetUserId", userId);
        params.put("targetTenantId", storeId);
        HttpUtil.request(baseActivity, "Inspection/GetProblemsFocusIndex", params, new ObjectResponseHandler(InspectionProbleFocusBean.class) {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }


            @Override
            public void onSuccess(Object object) {
                showFocusData((InspectionProbleFocusBean) object);
            }



            public void showFocusData(InspectionProbleFocusBean bean) {
                // A null bean changes nothing; otherwise each of the three lines is either set or
                // cleared, so text from an earlier range never remains after a reload.
                if (bean == null)
                    return;
                if (TextUtils.isEmpty(bean.Tenant))
                    storeDescView.setText("");
                else
                   storeDescView.setText((isMultiTenant?"重点关注":"重点关注")+bean.Tenant);
                // UnOkFocus of 0 or less clears the line, while 5 gives "5个问题".
                if (bean.UnOkFocus > 0)
                    nogoodDescView.setText(bean.UnOkFocus + "个问题");
                else
                    nogoodDescView.setText("");
                if (TextUtils.isEmpty(bean.UserFocus))
                    personDescView.setText("");
                else
                    personDescView.setText("重点帮扶" + bean.UserFocus);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // The header is matched by reference; every other branch by view id.
        if (v == dateRangeView) {
            if (datePicker == null) {
                // The callback's parameters shadow the fields, hence the qualified assignments;
                // after them the header is redrawn and the summary reloaded for the new range.
                datePicker = new DateRangeDialog(baseActivity, new DateRangeDialog.DateRangeListener() {

                    @Override
                    public void onRangeSelected(String startDate, String endDate) {
                        InspectionFocusFragment.this.startDate = startDate;
                        InspectionFocusFragment.this.endDate = endDate;
                        updateDateRangeText();
                        loadFocusIndex();
                    }
                }, DateRangeDialog.RangeLimit.BEFORE_AND_TODAY);
            }
            // setSelectedRange follows show, so each opening starts from the current fields even
            // though the dialog object is reused.
            datePicker.show();
            datePicker.setSelectedRange(startDate, endDate);
        } else if (v.getId() == R.id.ll_store) {
            intent = new Intent(baseActivity, InspectionProblemFocusDetailActivity.class);
            intent.putExtra("isHQ", isHQ);
            intent.putExtra("isMultiTenant", isMultiTenant);
            intent.putExtra("canSwitch", true);
            intent.putExtra("userId", userId);
            intent.putExtra("storeId", storeId);
            intent.putExtra("startDate", startDate);
            intent.putExtra("endDate", endDate);
            intent.putExtra("title", isMultiTenant?"门店聚焦":"巡检聚焦");
            intent.putExtra("position", 0);
        } else if (v.getId() == R.id.ll_person) {
            DebugLog.print("LYF4","InspectionFocusFragment 点击 人员聚焦");
            intent = new Intent(baseActivity, InspectionProblemFocusDetailActivity.class);
            intent.putExtra("isHQ", isHQ);
            intent.putExtra("isMultiTenant", isMultiTenant);
            intent.putExtra("canSwitch", true);
            intent.putExtra("userId", userId);
            intent.putExtra("storeId", storeId);
            intent.putExtra("startDate", startDate);
            intent.putExtra("endDate", endDate);
            intent.putExtra("title", "人员聚焦");
            intent.putExtra("position", 1);
        } else if (v.getId() == R.id.ll_nogood) {
            intent = new Intent(baseActivity, InspectionProblemFocusDetailActivity.class);
            intent.putExtra("isHQ", isHQ);
            intent.putExtra("isMultiTenant", isMultiTenant);
            intent.putExtra("canSwitch", true);
            intent.putExtra("userId", userId);
            intent.putExtra("startDate", startDate);
            intent.putExtra("endDate", endDate);
            intent.putExtra("storeId", storeId);
            intent.putExtra("title", "不合格项目聚焦");
            intent.putExtra("position", 2);

        } else if (v.getId() == R.id.ll_area) {
            intent = new Intent(baseActivity, InspectionProblemFocusDetailActivity.class);
            intent.putExtra("isHQ", isHQ);
            intent.putExtra("isMultiTenant", isMultiTenant);
            intent.putExtra("canSwitch", true);
            intent.putExtra("userId", userId);
            intent.putExtra("startDate", startDate);
            intent.putExtra("endDate", endDate);
            intent.putExtra("storeId", storeId);
            intent.putExtra("title", "区域聚焦");
            intent.putExtra("position", 3);
            DebugLog.print("LYF4","InspectionFocusFragment "+"点击 区域聚焦 attachment="+attachment);
            // Only the area card forwards the attachment, which may be null.
            intent.putExtra("attachment",attachment);

        } else if (v.getId() == R.id.ll_brand) {
            intent = new Intent(baseActivity, InspectionProblemFocusDetailActivity.class);
            intent.putExtra("isHQ", isHQ);
            intent.putExtra("isMultiTenant", isMultiTenant);
            intent.putExtra("canSwitch", true);
            intent.putExtra("userId", userId);
            intent.putExtra("startDate", startDate);
            intent.putExtra("endDate", endDate);
            intent.putExtra("storeId", storeId);
            intent.putExtra("title", "品牌聚焦");
            intent.putExtra("position", 4);
        } else if (v.getId() == R.id.ll_tendency1) {
            // Both trend cards open the same activity with no extras.
            intent = new Intent(baseActivity, InspectionTendencyAnalysisActivity.class);
        } else if (v.getId() == R.id.ll_tendency2) {
            intent = new Intent(baseActivity, InspectionTendencyAnalysisActivity.class);
        } else if (v.getId() == R.id.ll_change1) {
            // Both rectify cards pass only the date range.
            intent = new Intent(baseActivity, InspectionRectifyAnalysisActivity.class);
            intent.putExtra("startDate", startDate);
            intent.putExtra("endDate", endDate);
        } else if (v.getId() == R.id.ll_change2) {
            intent = new Intent(baseActivity, InspectionRectifyAnalysisActivity.class);
            intent.putExtra("startDate", startDate);
            intent.putExtra("endDate", endDate);
        } else if (v.getId() == R.id.ll_problem) {
            intent = new Intent(baseActivity, QSCInspectionInstructionActivity.class);
            // This activity takes the range under the capitalized keys StartDate and EndDate,
            // unlike the others.
            intent.putExtra("StartDate", startDate);
            intent.putExtra("EndDate", endDate);
        }
        // A view that matches no branch leaves intent null, so nothing is started.
        if (intent != null)
            jumpToActivity(intent);
    }


}
