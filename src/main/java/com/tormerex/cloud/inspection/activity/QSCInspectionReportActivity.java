/*
 * Shows one store's QSC inspection report for a day, lets the user narrow it to key items, failed
 * items or both, and shares it. onCreate takes its inputs either from intent extras, which a chat
 * attachment can override, or from a JSON map in InspectionDataHolder.Params, and turns any saved
 * filter into a one-character code in filterString. loadReport fetches the report and showReport
 * refills the shared points and summaries lists, then reapplies that code through PointFilter. The
 * header radio buttons and both share paths read and write the same flags (allSelected, keyOnly,
 * nogoodOnly), so the filter on screen is the filter that gets shared.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Filter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ShareToContactsActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.InspectionComment;
import com.tormerex.cloud.bean.InspectionDataHolder;
import com.tormerex.cloud.bean.InspectionSummary;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.QSCInspectionReportItem;
import com.tormerex.cloud.bean.QSCInspectionReportPoint;
import com.tormerex.cloud.bean.QSCInspectionSingleReport;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.Sound;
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
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.CenterImageSpan;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.ScrollListView;
import com.tormerex.cloud.view.UserHeadView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also serves as the click listener for the three filter radio buttons in the list header; see
 * onClick.
 */
public class QSCInspectionReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Full point list from the server. pointAdapter wraps this same list object and PointFilter
     * reads it, so showReport refills it in place with clear and addAll; assigning a new list here
     * would leave both of them on the old one.
     */
    private ArrayList<QSCInspectionReportPoint> points = new ArrayList<QSCInspectionReportPoint>();
    private ArrayList<InspectionSummary> summaries = new ArrayList<InspectionSummary>();
    private ScrollListView pointListView;
    private ScrollListView summaryListView;

    private CommonAdapter<QSCInspectionReportPoint> pointAdapter;
    private CommonAdapter<InspectionSummary> summaryAdapter;
    /**
     * Report date as the long that DateUtils.parseDate returns. It is formatted back as yyyy-MM-dd
     * for requests and as yyyy-MM-dd HH:mm:ss for chat attachments.
     */
    private long day;

    private String storeId;
    private String inspectionId;
    private String reportType;
    private String title = "";

    private View headView;
    private TextView headContentView;
    private View summaryTitleView;
    private String userId;
    private PointFilter pointFilter;
    private boolean nogoodOnly;
    /**
     * Exactly one of two states is meant to hold: allSelected with both narrowing flags false, or
     * allSelected false with at least one of keyOnly and nogoodOnly set. PointFilter reads keyOnly
     * and nogoodOnly directly.
     */
    private boolean allSelected = true;
    private boolean keyOnly;

    private String inputType;
    /**
     * Starts empty on the extras path. It is reused by share case 0 to build the payload for a
     * posted report.
     */
    private HashMap<String, String> params = new HashMap<>();
    private InspectionReportAttachment attachment;

    /**
     * Filter code restored when the report loads: "0" or empty means all, "1" key items, "2"
     * failed items, "3" both.
     */
    private String filterString;
    private RadioButton allRadio;
    private RadioButton keyRadio;
    private RadioButton nogoodRadio;
    /**
     * Starts from the ScoreType extra but showReport replaces it with the server's value. Item
     * rows read it at bind time, so rows bound after showReport follow the server's mode.
     */
    private int scoreType;//**  1：合格 2：计分 */

    private String unqualifiedFlag;// 不合格 不合格1，不区分合格包含2
    private String allOrImportantFlag;// 全部1，重点项2

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qsc_inspection_report_layout);
        Intent intent = getIntent();
        inputType = intent.getStringExtra("type");
        // An empty "type" extra selects the extras path. Any other value means the inputs come
        // from the JSON held in InspectionDataHolder.Params.
        scoreType = intent.getIntExtra("ScoreType", 1);
        if (TextUtils.isEmpty(inputType)) {
            title = intent.getStringExtra("title");
            day = intent.getLongExtra("day", 0);
            storeId = intent.getStringExtra("storeId");
            userId = intent.getStringExtra("userId");
            // With no target user in the extras, the report is loaded for the signed-in user.
            if (TextUtils.isEmpty(userId)) {
                userId = AppContext.getInstance().getCurrentUser().Id;
            }
            inspectionId = intent.getStringExtra("inspectionId");
            reportType = intent.getStringExtra("reportType");

            // A report opened from a chat message carries an attachment, and its values replace
            // every extra read above. The date is parsed with the seconds pattern that
            // onActivityResult uses when it builds the attachment.
            attachment = (InspectionReportAttachment) intent.getSerializableExtra("attachment");
            if (attachment != null) {
                inspectionId = attachment.getInpectionId();
                storeId = attachment.getInpectionStoreId();
                userId = attachment.getShareFromUserId();
                reportType = attachment.getInpectionType();
                day = DateUtils.parseDate(attachment.getDate(), "yyyy-MM-dd HH:mm:ss");
                filterString = attachment.getFilterString();
                title = attachment.getInpectionStoreName();
            }
        } else {
            // The JSON holds the same keys that share case 0 writes, so a posted report reopens
            // with its original parameters.
            params = JsonUtil.fromJson(InspectionDataHolder.Params, new JsonType<HashMap<String, String>>() {
            });
            // On unparsable JSON the activity closes and returns before any view is set up, so no
            // request is made.
            if (params == null) {
                ToastUtil.show("数据是空的！");
                destroyCurrentActivity();
                return;
            }

            day = DateUtils.parseDate(params.get("DateNow"), "yyyy-MM-dd");
            inspectionId = params.get("TemplateId");
            storeId = params.get("targetTenantId");
            userId = params.get("targetUserId");
            reportType = params.get("reportType");
            title = params.get("title");

            unqualifiedFlag = params.get("unqualified");
            allOrImportantFlag = params.get("allOrImportant");

            // Inverse of the mapping in share case 0. For example, unqualified "1" with
            // allOrImportant "2" gives "3", unqualified "1" alone gives "2", and unqualified "2"
            // with allOrImportant "1" gives "0".
            if (TextUtils.equals(unqualifiedFlag, "1") && TextUtils.equals(allOrImportantFlag, "2")){
                filterString = "3";
            } else if(TextUtils.equals(unqualifiedFlag, "1")){
                filterString = "2";
            } else if (TextUtils.equals(allOrImportantFlag, "2")){
                filterString = "1";
            } else {
                filterString = "0";
            }
        }
        // The head bar and views must exist before loadReport, because its callback writes into
        // headContentView, the radios and both adapters.
        setupHeadBar();
        initViews();

        // Per the flag comments above, 1 asks for all items and 2 asks for no split by result. The
        // report therefore arrives unfiltered, and narrowing happens locally in PointFilter.
        loadReport(1, 2);

    }

    private void setupHeadBar() {
        int color = getResources().getColor(R.color.defaultPurple);
        getHeadBar().setRightIcon(R.drawable.icon_headbar_share, color);
        getHeadBar().setCustomTheme(CustomTheme.PURPLE);
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Option 0 posts the report to the notice board; option 1 sends it into a chat.
                // The order of this array decides the case numbers below.
                String[] toWhereArray = new String[]{"公示栏", "交流"};
                DialogUtil.getBuilder(QSCInspectionReportActivity.this).setTitle("分享到")
                        .setItems(toWhereArray, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // Writes into the params field, so on the JSON path the
                                        // original keys are overwritten with the current state.
                                        params.put("TemplateId", inspectionId);
                                        params.put("Type", "0");
                                        params.put("DateNow", DateUtils.formatDate(day, "yyyy-MM-dd"));
                                        params.put("targetTenantId", storeId);
                                        params.put("targetUserId", userId);
                                        // Encodes the live filter the way onCreate decodes it.
                                        // With keyOnly true and nogoodOnly false this gives
                                        // unqualified "2" and allOrImportant "2", which onCreate
                                        // turns back into code "1".
                                        params.put("unqualified", nogoodOnly ? "1" : "2");
                                        params.put("allOrImportant", keyOnly ? "2" : "1");
                                        params.put("qsc", "1");

                                        params.put("reportType", reportType);
                                        params.put("title", title);
                                        Intent intent = new Intent(mContext, CreateInspectionPostsActivity.class);
                                        // The whole map travels as one JSON string extra.
                                        intent.putExtra("params", JsonUtil.toJson(params));
                                        intent.putExtra("from", "InspectionReport");
                                        intent.putExtra("qsc", "1");
                                        intent.putExtra("type", 5);
                                        jumpToActivity(intent);
                                        break;
                                    case 1:
                                        Intent shareIntent = new Intent(QSCInspectionReportActivity.this, ShareToContactsActivity.class);
                                        // Request code 104 is the one onActivityResult checks, so
                                        // the two must stay equal.
                                        shareIntent.putExtra("shareConfig", ShareConfig.build("发送给"));
                                        jumpToActivityForResult(shareIntent, getCustomTheme(), 104);
                                        dialog.dismiss();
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
     * 分享之后的操作
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick from the contacts screen started with code 104 sends anything.
        if (resultCode == RESULT_OK && requestCode == 104) {
            ShareRecent recent = (ShareRecent) data.getSerializableExtra("recent");
            String shareMessage = data.getStringExtra("shareMessage");
            // This local hides the field. It encodes the current flags with the same codes that
            // showReport reads back when the attachment is opened.
            String filterString = "0";
            if (allSelected) {
                filterString = "0";
            } else if (keyOnly && nogoodOnly) {
                filterString = "3";
            } else if (keyOnly) {
                filterString = "1";
            } else if (nogoodOnly) {
                filterString = "2";
            }
            // The date is formatted with seconds because onCreate parses attachment dates with
            // that full pattern.
            InspectionReportAttachment attachment = new InspectionReportAttachment(
                    inspectionId,
                    reportType,
                    title,
                    "", storeId, DateUtils.formatDate(day, "yyyy-MM-dd HH:mm:ss"),
                    filterString, "", "",
                    userId,
                    "1");
            // The report card is sent first. The optional text typed on the contacts screen
            // follows as a separate message.
            NIMTool.sendInspectionReportMessage(recent.account, recent.sessionType, attachment);

            if (!TextUtils.isEmpty(shareMessage)) {
                NIMTool.sendTextMessage(recent.account, recent.sessionType, shareMessage);
            }
            ToastUtil.show("消息已发送成功啦,可在交流中进行查看");
        }
    }


    /**
     * 筛选过滤
     */
    private class PointFilter extends Filter {
        /**
         * Same list instance as the activity's points field, so it always sees the latest server
         * data without being rebuilt.
         */
        private List<QSCInspectionReportPoint> points;

        public PointFilter(List<QSCInspectionReportPoint> points) {
            super();
            this.points = points;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {// 查询过滤
            List<QSCInspectionReportPoint> list = new ArrayList<QSCInspectionReportPoint>();
            FilterResults filterResults = new FilterResults();// 存储过滤结果

            // Returns the original list itself. When that list is empty, values stays null, and
            // publishResults then leaves the adapter as it is.
            if ("-1".equals(constraint)) {// 不过滤，显示全部
                synchronized (this) {
                    if (points != null && !points.isEmpty()) {
                        filterResults.values = points;
                    }
                }
            } else {
                // 否则按重点项、不合格筛选
                synchronized (this) {
                    list.clear();
                    if (points != null && !points.isEmpty()) {
                        LogUtil.log("isKey----" + keyOnly + "---isNogood-----" + nogoodOnly + "---list---" + points.size());
                        for (QSCInspectionReportPoint point : points) {
                            // Each point is rebuilt as a new object holding only the matching
                            // items. The source points keep their full item lists, so switching
                            // back to all needs no reload.
                            QSCInspectionReportPoint temp = new QSCInspectionReportPoint();
                            temp.Items = new ArrayList<QSCInspectionReportItem>();
                            LogUtil.log("point.Items-----" + temp.Items.size());

                            for (QSCInspectionReportItem reportItem : point.Items) {
                                LogUtil.log("reportItem.IsOk-----" + reportItem.IsOk + "-----reportItem.KeyPoint-----" + reportItem.KeyPoint);
                                // With both flags set, an item must be key (KeyPoint 1) and failed
                                // (IsOk 0). With neither flag set, nothing in this chain matches,
                                // so the result would be an empty list.
                                if (keyOnly && nogoodOnly) {
                                    if (reportItem.IsOk == 0 && reportItem.KeyPoint == 1) {
                                        temp.Items.add(reportItem);
                                    }
                                } else if (keyOnly) {
                                    if (reportItem.KeyPoint == 1) {
                                        temp.Items.add(reportItem);
                                    }
                                } else if (nogoodOnly) {
                                    if (reportItem.IsOk == 0) {
                                        temp.Items.add(reportItem);
                                    }
                                }
                            }
                            // Points with no matching item are dropped. PiontIndex is copied, so
                            // numbering stays the original: if only the third point matches, it
                            // still shows "3".
                            if (temp.Items != null && temp.Items.size() > 0) {
                                temp.Id = point.Id;
                                temp.ItemCount = point.ItemCount;
                                temp.PiontName = point.PiontName;
                                temp.TenantId = point.TenantId;
                                temp.PointId = point.PointId;
                                temp.PiontIndex = point.PiontIndex;
                                list.add(temp);
                            }
                        }
                    }
                    LogUtil.log("values1----" + list.size());
                    filterResults.values = list;
                }
            }
            LogUtil.log("values0----" + filterResults);
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            LogUtil.log("values2----" + results);
            // Null only in the "-1" case with no points, and then the shown list is left
            // unchanged.
            List<QSCInspectionReportPoint> points = (List<QSCInspectionReportPoint>) results.values;
            LogUtil.log("values3----" + points);

            if (points != null) {
                LogUtil.log("values4----" + points.size());
                pointAdapter.refreshData(points);
            }
        }

    }

    /**
     * 加载巡检报告
     */
    private void loadReport(final int allOrImportant, final int unqualified) {
        // Offline, only a toast appears. The list keeps the INVISIBLE state set in initViews.
        if (NetworkUtil.isConnected(mContext)) {
            // Starts from the app's shared base parameters and adds the report keys below.
            RequestParams params = new RequestParams(AppContext.baseParams);
            params.put("TemplateId", inspectionId);// 模板ID
            params.put("Type", 0);// 报告类型
            params.put("DateNow", DateUtils.formatDate(day, "yyyy-MM-dd"));// 时间格式yyyy-MM-dd
            params.put("targetTenantId", storeId);// 目标租户ID
            params.put("targetUserId", userId);// 目标用户ID

            // 筛选条件
            params.put("unqualified", unqualified);
            params.put("allOrImportant", allOrImportant);
            params.put("qsc", 1);

            HttpHelper.request(mContext, "Inspection/GetCalendarDetailByDateByTenant", params, new JsonCallback<QSCInspectionSingleReport>(QSCInspectionSingleReport.class) {
                @Override
                public void onSuccess(QSCInspectionSingleReport t) {
                    showReport(t);
                }

                @Override
                public void onError(HttpResponseHandler.ErrorType errorType, String msg) {
                    // A failed load closes the screen after the base handler has reacted to the
                    // error.
                    super.onError(errorType, msg);
                    destroyCurrentActivity();
                }

                protected void showReport(QSCInspectionSingleReport t) {
                    // The point list stays invisible until the first response, so an empty list is
                    // not shown before data arrives.
                    pointListView.setVisibility(View.VISIBLE);
                    // Both lists are cleared in place before refilling; see the note on the points
                    // field.
                    points.clear();
                    summaries.clear();
                    if (t != null) {
                        headContentView.setText(t.Content);
                        scoreType = t.ScoreType;
                        // Score type 2 is the scored mode, so the failed-items radio is labelled
                        // as deduction items.
                        if (scoreType == 2) {
                            nogoodRadio.setText("扣分项");
                        } else {
                            nogoodRadio.setText("不合格");
                        }
                        if (t.Points != null && t.Points.size() > 0) {
                            points.addAll(t.Points);
                            // Numbers points from 1 in server order, e.g. three points get 1, 2
                            // and 3. PointFilter copies these numbers into filtered points.
                            for (int i = 0; i < points.size(); i++) {
                                points.get(i).PiontIndex = i + 1;
                            }
                        }
                        // The summary title and list appear only when there is at least one
                        // summary.
                        if (t.Summary != null && t.Summary.size() > 0) {
                            summaryTitleView.setVisibility(View.VISIBLE);
                            summaryListView.setVisibility(View.VISIBLE);
                            summaries.addAll(t.Summary);
                        }
                    }
                    // Restores a filter carried in from a share or an attachment. The radios and
                    // flags are set before the filter runs, because PointFilter reads the flags
                    // rather than the constraint.
                    if (!TextUtils.isEmpty(filterString) && !TextUtils.equals(filterString, "0")) {
                        allRadio.setChecked(false);
                        allSelected = false;
                        if (TextUtils.equals(filterString, "1")) {
                            keyOnly = true;
                            keyRadio.setChecked(true);
                            pointFilter.filter("0");
                        } else if (TextUtils.equals(filterString, "2")) {
                            nogoodOnly = true;
                            nogoodRadio.setChecked(true);
                            pointFilter.filter("0");
                        } else if (TextUtils.equals(filterString, "3")) {
                            keyOnly = true;
                            nogoodOnly = true;
                            keyRadio.setChecked(true);
                            nogoodRadio.setChecked(true);
                            pointFilter.filter("0");
                        }
                    } else {
                        // Without a saved filter, the full refilled list is shown as it is.
                        pointAdapter.notifyDataSetChanged();
                    }
                    // Summaries are never filtered, so they are refreshed in every case.
                    summaryAdapter.notifyDataSetChanged();
                }

                @Override
                protected void handFinish() {
                    closeMyDialog();
                }

                @Override
                protected void handStart() {
                    showMyDialog();
                }
            });
        } else {
            ToastUtil.show("网络未连接 请检查网络设置");
        }
    }

    private void initViews() {
        // With no store name, the title is built from the date, e.g. March 5 gives "3月5日巡检报告".
        if (TextUtils.isEmpty(title)) {
            getHeadBar().setTitleText(DateUtils.formatDate(day, "M月d日") + "巡检报告");
        } else {
            getHeadBar().setTitleText(title + "巡店报告");
        }
        // The filter is created here with the shared points list, before any response can call it.
        pointFilter = new PointFilter(points);
        pointListView = (ScrollListView) findViewById(R.id.listView);
        summaryTitleView = findViewById(R.id.tv_summary);
        summaryListView = (ScrollListView) findViewById(R.id.listView1);
        // The radios live in this inflated header, which becomes the first row of the point list
        // and scrolls with it.
        headView = LayoutInflater.from(mContext).inflate(R.layout.view_qsc_inspection_report_head_layout, null);
        headContentView = (TextView) headView.findViewById(R.id.contentView);
        allRadio = (RadioButton) headView.findViewById(R.id.rb_all);
        keyRadio = (RadioButton) headView.findViewById(R.id.rb_key);
        nogoodRadio = (RadioButton) headView.findViewById(R.id.rb_nogood);
        allRadio.setOnClickListener(this);
        keyRadio.setOnClickListener(this);
        nogoodRadio.setOnClickListener(this);
        allRadio.setChecked(true);

        pointListView.addHeaderView(headView);
        pointListView.setHeaderDividersEnabled(false);

        // Three nested adapters: each point row holds an item list, and each item row holds a
        // comment list. A new inner adapter is created on every bind.
        pointAdapter = new CommonAdapter<QSCInspectionReportPoint>(mContext, points, R.layout.item_qsc_inspection_report_layout) {
            @Override
            public void bindData(ViewHolder holder, QSCInspectionReportPoint point, int position) {
                holder.setText(R.id.pointIndexView, point.PiontIndex + "");
                holder.getView(R.id.pointIndexView).getBackground().setLevel(NetworkUtil.getLevel(11));
                holder.setText(R.id.pointNameView, point.PiontName);
                ScrollListView itemlistView = (ScrollListView) holder.getView(R.id.itemlistView);
                // A point without items hides its inner list instead of showing an empty one.
                if (point.Items != null && point.Items.size() > 0) {
                    itemlistView.setVisibility(View.VISIBLE);
                    itemlistView.setAdapter(new CommonAdapter<QSCInspectionReportItem>(mContext, point.Items, R.layout.item_qsc_inspection_report_item_layout) {
                        @Override
                        public void bindData(ViewHolder holder, final QSCInspectionReportItem reportItem, int itemPosition) {
                            TextView itemView = (TextView) holder.getView(R.id.itemView);
                            if (reportItem.KeyPoint == 1) {
                                // The two leading spaces make room for the key icon. The span
                                // replaces character 0 with the icon and character 1 stays as a
                                // gap, e.g. position 0 with name "Floor" gives "  1.Floor" with
                                // the icon first.
                                SpannableStringBuilder builder = new SpannableStringBuilder("  " + (itemPosition + 1) + "." + (reportItem.ItemName == null ? "" : reportItem.ItemName.trim()));
                                CenterImageSpan span = new CenterImageSpan(QSCInspectionReportActivity.this, R.drawable.inspection_icon_qsc_key_point);
                                builder.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                itemView.setText(builder);
                            } else {
                                SpannableStringBuilder builder = new SpannableStringBuilder((itemPosition + 1) + "." + reportItem.ItemName.trim());
                                itemView.setText(builder);
                            }
                            TextView tv_duty = (TextView) holder.getView(R.id.tv_duty);
                            if (!TextUtils.isEmpty(reportItem.ItemDutyUser)) {
                                tv_duty.setText("责任人：" + reportItem.ItemDutyUser);
                            } else {
                                tv_duty.setText("责任人：未设置");
                            }
                            TextView inspectionNameView = (TextView) holder.getView(R.id.inspectionNameView);
                            TextView infoView = (TextView) holder.getView(R.id.infoView);
                            inspectionNameView.setText(reportItem.Checkor);
                            // In pass/fail mode the text is the result word plus the check time as
                            // HH:mm. Green means passed (IsOk 1); any other value is treated as
                            // failed.
                            if (scoreType != 2) {
                                if (reportItem.IsOk == 1) {
                                    holder.getView(R.id.statusView).setVisibility(View.VISIBLE);
                                    holder.getView(R.id.statusView).setBackgroundResource(R.drawable.inspection_ic_hege);
                                    infoView.setText("合格" + DateUtils.convertFormat(reportItem.CheckorTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
                                    inspectionNameView.setTextColor(getResources().getColor(R.color.defaultGreen));
                                    infoView.setTextColor(getResources().getColor(R.color.defaultGreen));
                                } else {
                                    holder.getView(R.id.statusView).setVisibility(View.VISIBLE);
                                    holder.getView(R.id.statusView).setBackgroundResource(R.drawable.inspection_ic_buhege);
                                    infoView.setText("不合格" + DateUtils.convertFormat(reportItem.CheckorTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
                                    inspectionNameView.setTextColor(getResources().getColor(R.color.defaultRed));
                                    infoView.setTextColor(getResources().getColor(R.color.defaultRed));
                                }
                            } else {
                                holder.getView(R.id.statusView).setVisibility(View.VISIBLE);
                                if (reportItem.IsOk == 1) {
                                    holder.getView(R.id.statusView).setBackgroundResource(R.drawable.inspection_ic_hege);
                                    inspectionNameView.setTextColor(getResources().getColor(R.color.defaultGreen));
                                    infoView.setTextColor(getResources().getColor(R.color.defaultGreen));
                                } else {
                                    holder.getView(R.id.statusView).setBackgroundResource(R.drawable.inspection_ic_buhege);
                                    inspectionNameView.setTextColor(getResources().getColor(R.color.defaultRed));
                                    infoView.setTextColor(getResources().getColor(R.color.defaultRed));
                                }
                                // In scored mode the text is the score instead of the result word.
                                // A score of 5 gives "5分 " followed by the check time as HH:mm.
                                infoView.setText(reportItem.Score + "分 " + DateUtils.convertFormat(reportItem.CheckorTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
                            }

                            ScrollListView listView = (ScrollListView) holder.getView(R.id.commentlistView);
                            // Comment rows show only the parts they have: text, image grid and
                            // voice note are each hidden when empty.
                            if (reportItem.Comments != null && reportItem.Comments.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                listView.setAdapter(new CommonAdapter<InspectionComment>(mContext, reportItem.Comments, R.layout.item_qsc_inspection_report_item_comment_layout) {
                                    @Override
                                    public void bindData(ViewHolder commentHolder, InspectionComment comm, int cmmPosition) {
                                        commentHolder.setText(R.id.nameView, comm.Name);
                                        commentHolder.setText(R.id.timeView, DateUtils.formatTime(comm.CreateTime));
                                        UserHeadView uhv_head = (UserHeadView) commentHolder.getView(R.id.headView);
                                        uhv_head.setUser(comm.UserId, comm.UserHead, comm.Name);

                                        if (TextUtils.isEmpty(comm.Content)) {
                                            commentHolder.setVisibility(R.id.contentView, View.GONE);
                                        } else {
                                            commentHolder.setVisibility(R.id.contentView, View.VISIBLE);
                                            commentHolder.setText(R.id.contentView, comm.Content);
                                        }
                                        ImageGridView gridView = (ImageGridView) commentHolder.getView(R.id.gridView);
                                        if (comm.Imgs != null && comm.Imgs.size() > 0) {
                                            gridView.setVisibility(View.VISIBLE);
                                            gridView.setImages(comm.Imgs);
                                        } else {
                                            gridView.setVisibility(View.GONE);
                                        }

                                        AudioView audioLayout = (AudioView) commentHolder.getView(R.id.audioLayout);
                                        ArrayList<Sound> sounds = comm.Sounds;
                                        if (sounds != null && !sounds.isEmpty()) {
                                            audioLayout.setVisibility(View.VISIBLE);
                                            // Only the first recording is played, even when a
                                            // comment has several.
                                            audioLayout.setAudio(sounds.get(0).Url, sounds.get(0).Size);
                                        } else {
                                            audioLayout.setVisibility(View.GONE);
                                        }
                                    }

                                });
                            } else {
                                listView.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    itemlistView.setVisibility(View.GONE);
                }
            }
        };
        pointListView.setAdapter(pointAdapter);
        // Stays INVISIBLE until showReport makes it visible.
        pointListView.setVisibility(View.INVISIBLE);
        // Summary rows follow the same rule as item comments: each of text, images and voice is
        // shown only when present.
        summaryAdapter = new CommonAdapter<InspectionSummary>(mContext, summaries, R.layout.item_inspection_comment_layout) {
            @Override
            public void bindData(ViewHolder holder, InspectionSummary comm, int cmmPosition) {
                holder.setText(R.id.nameView, comm.Name);
                holder.setText(R.id.timeView, DateUtils.formatTime(comm.CreateTime));
                UserHeadView uhv_head = (UserHeadView) holder.getView(R.id.headView);
                uhv_head.setUserWithOption(comm.UserId, comm.UserHead, comm.Name, true);
                if (TextUtils.isEmpty(comm.Content)) {
                    holder.setVisibility(R.id.contentView, View.GONE);
                } else {
                    holder.setVisibility(R.id.contentView, View.VISIBLE);
                    holder.setText(R.id.contentView, comm.Content);
                }
                ImageGridView gridView = (ImageGridView) holder.getView(R.id.gridView);
                if (comm.Imgs != null && comm.Imgs.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    gridView.setImages(comm.Imgs);
                } else {
                    gridView.setVisibility(View.GONE);
                }
                AudioView audioLayout = (AudioView) holder.getView(R.id.audioLayout);
                ArrayList<Sound> sounds = comm.Sounds;
                if (sounds != null && !sounds.isEmpty()) {
                    audioLayout.setVisibility(View.VISIBLE);
                    audioLayout.setAudio(sounds.get(0).Url, sounds.get(0).Size);
                } else {
                    audioLayout.setVisibility(View.GONE);
                }
            }
        };
        summaryListView.setAdapter(summaryAdapter);
        // Stays GONE until showReport finds at least one summary.
        summaryListView.setVisibility(View.GONE);
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rb_all) {
            // Tapping "all" while it is already active does nothing. Otherwise it clears both
            // flags and passes "-1", which restores the unfiltered list.
            if (!allSelected) {
                keyRadio.setChecked(false);
                nogoodRadio.setChecked(false);
                allRadio.setChecked(true);
                allSelected = true;
                keyOnly = false;
                nogoodOnly = false;
                pointFilter.filter("-1");
            }
        } else if (v.getId() == R.id.rb_key) {
            // Any tap here leaves the "all" state, even when nothing else changes.
            allSelected = false;
            allRadio.setChecked(false);
            // Turning key on keeps the failed flag as it is, so with both set the list shows key
            // items that failed.
            if (!keyOnly) {
                keyOnly = true;
                keyRadio.setChecked(true);
                if (nogoodOnly) {
                    pointFilter.filter("0");
                } else {
                    pointFilter.filter("0");
                }
            } else {
                // Key turns off only while the failed filter is also on. If it is the only active
                // filter, a second tap changes nothing, and the way back is the "all" button.
                if (nogoodOnly) {
                    keyRadio.setChecked(false);
                    keyOnly = false;
                    pointFilter.filter("0");
                }
            }
        } else if (v.getId() == R.id.rb_nogood) {
            // Mirrors the key button: failed items can be added to key items, and the last active
            // filter is never switched off here.
            allSelected = false;
            allRadio.setChecked(false);
            if (!nogoodOnly) {
                nogoodRadio.setChecked(true);
                nogoodOnly = true;
                if (keyOnly) {
                    pointFilter.filter("0");
                } else {
                    pointFilter.filter("0");
                }
            } else {
                // Failed turns off only when key stays on, so at least one narrowing flag is
                // always left set.
                if (keyOnly) {
                    nogoodRadio.setChecked(false);
                    nogoodOnly = false;
                    pointFilter.filter("0");
                }
            }
        }
    }
}
