/*
 * Shows one day's inspection report as a list of stores, and lets the user share it. On create,
 * the day, template id, store and user come from one of three places. They come from plain intent
 * extras, or from a chat attachment that overrides those extras. When a "type" extra is present,
 * they come instead from JSON held in InspectionDataHolder.Params. loadReport fetches the report,
 * handleReport fills the shared store list, and tapping a row opens InspectionReportActivity for
 * that store. The share menu either sends the same parameters as JSON to
 * CreateInspectionPostsActivity, or opens a contact picker (request 106) whose result sends a
 * report attachment through NIMTool.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ShareToContactsActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.BaseUserDataHolder;
import com.tormerex.cloud.bean.InspectionDataHolder;
import com.tormerex.cloud.bean.InspectionMultiReport;
import com.tormerex.cloud.bean.InspectionReportStore;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.im.attachment.InspectionReportAttachment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.DialogUtil;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.JsonUtil;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.NetworkUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class InspectionStoreReportActivity extends BaseActivity {

    /**
     * Report date as a long from DateUtils; it feeds the title, the DateNow request parameter, the
     * row intents and both share paths.
     */
    private long day;
    private String inspectionId;
    private String userId;
    private InspectionReportAttachment attachment;
    private String storeId;
    private ReportStoreAdapter adapter;
    private TextView decView;
    private TextView itemView;
    private ListView listView;
    /**
     * Backing list handed to the adapter; handleReport mutates it in place, so the adapter sees
     * changes after notifyDataSetChanged.
     */
    private List<InspectionReportStore> stores = new ArrayList<>();
    private String type;
    /**
     * Only assigned on the "type" path; otherwise stays null.
     */
    private HashMap<String, String> paramsMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_store_report);
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        // A missing or empty "type" extra selects the plain-extras path.
        if (TextUtils.isEmpty(type)) {
            day = intent.getLongExtra("day", 0);
            inspectionId = intent.getStringExtra("inspectionId");
            userId = intent.getStringExtra("userId");
            storeId = intent.getStringExtra("storeId");
            attachment = (InspectionReportAttachment) intent.getSerializableExtra("attachment");
            // An attachment replaces every extra read above, so a report opened from a chat
            // message shows the sharer's store and user.
            if (attachment != null) {
                // The attachment date carries a time part, unlike the "yyyy-MM-dd" used on the
                // other path.
                day = DateUtils.parse(attachment.getDate(), "yyyy-MM-dd HH:mm:ss");
                inspectionId = attachment.getInpectionId();
                storeId = attachment.getShareFromTenantId();
                userId = attachment.getShareFromUserId();
            }
        } else {
            String params = InspectionDataHolder.Params;
            LogUtil.log("params----" + params);
            // The anonymous JsonType subclass keeps the HashMap's generic type for
            // deserialization.
            paramsMap = JsonUtil.fromJson(params, new JsonType<HashMap<String, String>>() {
            });
            // If the JSON yields no map, the activity is closed and onCreate returns before any
            // view or request setup.
            if (paramsMap == null) {
                ToastUtil.show("数据是空的！");
                destroyCurrentActivity();
                return;
            }
            // These keys are the same ones share option 0 writes, so params produced there can be
            // read back here.
            day = DateUtils.parse(paramsMap.get("DateNow"), "yyyy-MM-dd");
            inspectionId = paramsMap.get("TemplateId");
            storeId = paramsMap.get("targetTenantId");
            userId = paramsMap.get("targetUserId");
        }
        // The title is set before the template check, so it is built even when the activity is
        // about to close.
        getHeadBar().setTitleText(DateUtils.format(day, "M月d日") + "巡店报告");
        initShareMenu();
        // Without a template id no request is made; the activity closes after only the title and
        // share menu are set.
        if (TextUtils.isEmpty(inspectionId)) {
            destroyCurrentActivity();
            return;
        }
        initViews();
        loadReport();
    }

    private void initViews() {
        decView = (TextView) findViewById(R.id.tv_dec);
        decView.setText("巡店概况：");
        itemView = (TextView) findViewById(R.id.tv_item);
        listView = (ListView) findViewById(R.id.listView);
        // The adapter wraps the stores field itself, not a copy.
        adapter = new ReportStoreAdapter(mContext, stores, R.layout.item_inspection_store_report_layout);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter list is the same stores list, so position maps directly to the
                // sorted order handleReport produced.
                InspectionReportStore store = (InspectionReportStore) adapter.getList().get(position);
                Intent intent = new Intent(mContext, InspectionReportActivity.class);
                intent.putExtra("day", day);
                // Opens the single-store view ("1"), passing the same day, template and user plus
                // the tapped store's id and name.
                intent.putExtra("reportType", "1");
                intent.putExtra("storeId", store.TenantId);
                intent.putExtra("inspectionId", inspectionId);
                intent.putExtra("userId", userId);
                intent.putExtra("title", store.TenantName);
                jumpToActivity(intent);
            }
        });
    }

    /**
     * Installs the header-bar share icon; its dialog lists two targets whose index order matches
     * the switch cases.
     */
    private void initShareMenu() {
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightIcon(R.drawable.icon_headbar_share);
        getHeadBar().setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] ss = new String[] { "公示栏", "交流" };
                DialogUtil.builder(InspectionStoreReportActivity.this).setTitle("分享到").setItems(ss, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:// 发布到公示栏
                            // Mirrors the parameters loadReport sends, serialized to JSON for the
                            // posting screen.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("TemplateId", inspectionId);
                            map.put("targetTenantId", storeId);
                            map.put("targetUserId", userId);
                            map.put("Type", "0");
                            map.put("DateNow", DateUtils.format(day, "yyyy-MM-dd"));
                            map.put("qsc", "0");
                            Intent intent = new Intent(mContext, CreateInspectionPostsActivity.class);
                            intent.putExtra("params", JsonUtil.toJson(map));
                            intent.putExtra("from", "StoreReport");
                            intent.putExtra("qsc", "0");
                            intent.putExtra("type", 6);
                            jumpToActivity(intent);
                            dialog.dismiss();
                            break;
                        case 1:// 分享到交流
                            Intent intent2 = new Intent(InspectionStoreReportActivity.this, ShareToContactsActivity.class);
                            intent2.putExtra("shareConfig", ShareConfig.build("发送给"));
                            // Request code 106 is the one onActivityResult handles to send the
                            // chat message.
                            jumpToActivityForResult(intent2, getCustomTheme(), 106);
                            dialog.dismiss();
                            break;
                        default:
                            break;
                        }

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).create().show();
            }
        });
    }

    /**
     * Binds each store row: name, responsible person (with a fallback text when empty) and up to
     * three inspector names.
     */
    private class ReportStoreAdapter extends CommonAdapter {

        public ReportStoreAdapter(Context context, List<InspectionReportStore> list, int itemLayoutId) {
            super(context, list, itemLayoutId);
        }

        @Override
        public void bindData(ViewHolder holder, Object item, int position) {
            InspectionReportStore store = (InspectionReportStore) item;
            holder.setText(R.id.tv_store_name, store.TenantName);
            if (!TextUtils.isEmpty(store.Duty)) {// 门店责任人
                holder.setText(R.id.tv_duty_name, "门店责任人：" + store.Duty);
            } else {
                holder.setText(R.id.tv_duty_name, "门店责任人：未设置");
            }
            // Names are joined by count: one gives "A", two give "A,B", and five give "A,B,C等5人",
            // with only the first three listed.
            if (store.Checkor != null && store.Checkor.size() > 0) {// 巡检人
                String names = "";
                if (store.Checkor.size() == 1) {
                    names += store.Checkor.get(0).Name;
                } else if (store.Checkor.size() == 2) {
                    names = store.Checkor.get(0).Name + "," + store.Checkor.get(1).Name;
                } else {
                    names = store.Checkor.get(0).Name + "," + store.Checkor.get(1).Name + "," + store.Checkor.get(2).Name + "等" + store.Checkor.size() + "人";
                }

                holder.setText(R.id.tv_inspection_name, "巡检人：" + names);
                // The listener is reset on every bind, so a recycled row opens the inspectors of
                // the store it currently shows.
                holder.getView(R.id.tv_inspection_name).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The inspector list is passed through a static holder rather than the
                        // intent before ShowBaseUserActivity starts.
                        BaseUserDataHolder.setUserList(store.Checkor);
                        jumpToActivity(ShowBaseUserActivity.class);
                    }
                });
            } else {
                holder.setText(R.id.tv_inspection_name, "巡检人：");
            }
        }

    }

    /**
     * Requests the day's report. When offline it only shows a toast and returns, leaving the list
     * empty and the activity open.
     */
    private void loadReport() {
        if (!NetworkUtil.isConnected(mContext)) {
            ToastUtil.show("网络未连接 请检查网络设置");
            return;
        }
        // Starts from the shared base params, then adds the same keys the share map uses; qsc is
        // sent as an int here but as a string in the share map.
        RequestParams params = new RequestParams(AppContext.baseParams);
        params.put("TemplateId", inspectionId);
        params.put("Type", "0");
        params.put("targetTenantId", storeId);
        params.put("targetUserId", userId);
        params.put("DateNow", DateUtils.format(day, "yyyy-MM-dd"));
        params.put("qsc", 0);
        HttpHelper.request(mContext, "Inspection/GetCalendarDetailByDate", params, new JsonCallback<InspectionMultiReport>(InspectionMultiReport.class) {

            @Override
            public void onSuccess(InspectionMultiReport t) {
                handleReport(t);
            }

            @Override
            public void onError(HttpResponseHandler.ErrorType errorType, String message) {
                // Any request error closes the screen after the base callback's own handling runs.
                super.onError(errorType, message);
                destroyCurrentActivity();
            }

            @Override
            protected void handStart() {
                // The progress dialog is shown at request start and closed in handFinish.
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }
        });
    }

    /**
     * Replaces the list contents. A null report clears it, leaving an empty but visible list.
     */
    protected void handleReport(InspectionMultiReport t) {
        listView.setVisibility(View.VISIBLE);
        stores.clear();
        if (t != null) {
            itemView.setText(t.Content);
            stores.addAll(t.Rows);
            // The order comes from InspectionReportStore's own comparison, applied before the
            // adapter is notified.
            Collections.sort(stores);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log("onActivityResult");
        // Request code 216 only shows a confirmation toast.
        if (requestCode == 216 && resultCode == RESULT_OK) {
            ToastUtil.show("该消息已发送成功");
        } else if (requestCode == 106 && resultCode == RESULT_OK) {
            ShareRecent recent = (ShareRecent) data.getSerializableExtra("recent");
            // The date is formatted in "yyyy-MM-dd HH:mm:ss", the format onCreate parses from an
            // attachment, so a recipient opening it gets the same day, template, store and user.
            InspectionReportAttachment attachment = new InspectionReportAttachment(inspectionId, "3", "", "", "", DateUtils.format(day, "yyyy-MM-dd HH:mm:ss"), "", "", storeId, userId, "0");
            String shareMessage = data.getStringExtra("shareMessage");
            // The report attachment is sent first, then the optional typed text as a separate
            // message to the same session.
            NIMTool.sendInspectionReportMessage(recent.account, recent.sessionType, attachment);
            if (!TextUtils.isEmpty(shareMessage)) {
                NIMTool.sendTextMessage(recent.account, recent.sessionType, shareMessage);
            }
            ToastUtil.show("消息已发送成功啦,可在交流中进行查看");
        }
    }
}
