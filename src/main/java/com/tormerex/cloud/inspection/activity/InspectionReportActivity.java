/*
 * Shows one day's final inspection report: a header text, per-point comments that can be filtered
 * by pass or fail, and optional summaries. initData fills the report keys from one of three
 * sources (intent extras, a shared chat attachment, or JSON in InspectionDataHolder.Params),
 * builds the views and adapters, then calls loadReport. loadReport fetches the report and fills
 * the comments and summaries lists that the adapters display. CommentFilter narrows the comment
 * list from filterType, which the filter grid and the first load both set. The share button either
 * passes the same keys on as JSON or sends a report attachment to a chosen chat once the contact
 * picker returns.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ShareToContactsActivity;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.InspectionDataHolder;
import com.tormerex.cloud.bean.InspectionReportComment;
import com.tormerex.cloud.bean.InspectionSingleReport;
import com.tormerex.cloud.bean.InspectionSummary;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.im.attachment.InspectionReportAttachment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.NetworkUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.FilterGridView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserHeadView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 巡检最终报告
 */
public class InspectionReportActivity extends BaseActivity {
    private String inspectionId;
    private String reportType;
    /**
     * Day of the report as the long value DateUtils works with; it stays 0 when the "day" extra is
     * absent and no attachment supplies a date.
     */
    private long date;
    private String userId;
    private String type;
    private String storeId;
    private View headView;
    private TextView headContentView;
    private FilterGridView filterGridView;
    private ListView commentListView;
    private ListView summaryListView;
    private TextView summaryView;
    /**
     * Filters the same comments list the adapter is built on, so both see the data loadReport
     * adds.
     */
    private CommentFilter commentFilter;
    /**
     * Set only when the activity is opened from a shared chat message; its values then replace the
     * intent extras.
     */
    private InspectionReportAttachment attachment;
    private CommonAdapter<InspectionReportComment> commentAdapter;
    private CommonAdapter<InspectionSummary> summaryAdapter;
    private List<String> filterItems = new ArrayList<>();
    /**
     * Full, unfiltered comment list; showReport clears and refills it, and the filter reads it to
     * build subsets.
     */
    private ArrayList<InspectionReportComment> comments = new ArrayList<>();
    private ArrayList<InspectionSummary> summaries = new ArrayList<>();
    /**
     * Holds "0" for all, "1" for pass or "2" for fail; it is reapplied after loading and copied
     * into anything shared.
     */
    private String filterType;
    private String title = "";
    /**
     * Report keys decoded from InspectionDataHolder.Params; set only when the "type" extra is
     * present.
     */
    private HashMap<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_report_layout);
        initData();
    }
    
    /**
     * Resolves the report keys, sets the title, builds the filter grid and both list adapters, and
     * must finish before loadReport because showReport writes into the views created here.
     */
    private void initData(){
        Intent intent = getIntent();
        // An empty "type" means the keys come from extras or an attachment; any other value means
        // they come from the shared JSON holder.
        type = intent.getStringExtra("type");
        //从外部找到数据
        if(TextUtils.isEmpty(type)){
            date = intent.getLongExtra("day", 0);
            userId = intent.getStringExtra("userId");
            // With no userId extra, the report falls back to the signed-in user.
            if(TextUtils.isEmpty(userId))
                userId = AppContext.getInstance().getUser().Id;
            storeId = intent.getStringExtra("storeId");
            reportType = intent.getStringExtra("reportType");
            inspectionId = intent.getStringExtra("inspectionId");
            title = intent.getStringExtra("title");
            attachment = (InspectionReportAttachment) intent.getSerializableExtra("attachment");
            // Defaults to showing all items; only an attachment can carry another filter choice.
            filterType = "0";
            if (attachment != null){
                // The attachment date has a time part, matching the "yyyy-MM-dd HH:mm:ss" format
                // onActivityResult uses when it builds an attachment.
                date = DateUtils.parseDate(attachment.getDate(), "yyyy-MM-dd HH:mm:ss");
                inspectionId = attachment.getInpectionId();
                storeId = attachment.getInpectionStoreId();
                reportType = attachment.getInpectionType();
                userId = attachment.getShareFromUserId();
                filterType = attachment.getFilterString();
                title = attachment.getInpectionStoreName();
            }
        }else{
            // In this branch the right header button is hidden at first; showReport sets it up
            // again as the filter button once data arrives.
            getHeadBar().setRightVisible(false);
            // The keys read below are the same ones the first share option writes: TemplateId,
            // Type, DateNow, targetTenantId, targetUserId, reportType and title.
            params = (HashMap<String, String>) JsonUtil.fromJson(InspectionDataHolder.Params, new JsonType<HashMap<String, String>>(){});
            // Without params no key can be set, so the code warns, closes the screen and returns
            // before any view is built.
            if(params == null){
                ToastUtil.show("数据是空的！");
                destroyCurrentActivity();
                return;
            }
            // DateNow carries only the day, for example "2020-03-05", so the time of day becomes
            // midnight.
            date = DateUtils.parseDate(params.get("DateNow"), "yyyy-MM-dd");
            title = params.get("title");
            inspectionId = params.get("TemplateId");
            storeId = params.get("targetTenantId");
            reportType = params.get("reportType");
            userId = params.get("targetUserId");
            filterType = params.get("Type");
        }
        // With no store title, the header shows the day instead, for example a date value for 5
        // March gives "3月5日" plus the report suffix.
        if(TextUtils.isEmpty(title)){
            getHeadBar().setTitleText(DateUtils.formatDate(date, "M月d日")+"巡检报告");
        }else{
            getHeadBar().setTitleText(title+ "门店报告");
        }
        initHeadBar();
        commentFilter = new CommentFilter(comments);
        filterGridView = (FilterGridView) findViewById(R.id.filterGridView);
        // The order of these three labels fixes the positions 0, 1 and 2 the listener below maps
        // to filters.
        filterItems.add("所有");
        filterItems.add("合格");
        filterItems.add("不合格");
        filterGridView.setFilter(filterItems);
        // Each tap updates filterType as well, so a later share keeps the filter the user chose.
        filterGridView.setOnFilterListener(new FilterGridView.OnFilterListener() {
            
            @Override
            public void onFilterSelected(int position, String filter) {
                if(position == 0){
                    // "-1" is handled as a special case in CommentFilter and yields the whole
                    // list.
                    commentFilter.filter("-1");
                    filterType = "0";
                }else if(position == 1){
                    commentFilter.filter("1");
                    filterType = "1";
                }else if(position == 2){
                    filterType = "2";
                    // "0" keeps only items whose IsOk is exactly 0, because CommentFilter compares
                    // the value as text.
                    commentFilter.filter("0");
                }
            }
        });
        commentListView = (ListView) findViewById(R.id.listView);
        summaryListView = (ListView) findViewById(R.id.listView1);
        summaryView = (TextView) findViewById(R.id.tv_summary);
        // Inflated without a parent because addHeaderView attaches it to the list.
        headView = LayoutInflater.from(mContext).inflate(R.layout.view_inspection_report_head_layout, null);
        headContentView = (TextView) headView.findViewById(R.id.contentView);
        commentListView.addHeaderView(headView);
        commentListView.setHeaderDividersEnabled(false);
        // Built on the comments list; rows are laid out by position, so each row looks at the row
        // before it.
        commentAdapter = new CommonAdapter(mContext, comments, R.layout.item_inspection_report_layout) {
            @Override
            public void bindData(ViewHolder holder, Object item, int position) {
                bindComment(holder, (InspectionReportComment) item, position);
            }

            public void bindComment(ViewHolder holder, InspectionReportComment comment, int position) {
                // A point header is drawn only at the start of a run of the same PointId, for
                // example PointIds A, A, B give headers on rows 0 and 2, so the list must be
                // ordered by point.
                boolean showPoint = false;
                if (position == 0) {
                    showPoint = true;
                } else {
                    // Reads the adapter's current list, so after filtering the headers are worked
                    // out again for the shown rows only.
                    InspectionReportComment itemBefore = (InspectionReportComment) this.getList().get(position - 1);
                    if (!TextUtils.equals(comment.PointInfo.PointId, itemBefore.PointInfo.PointId)) {
                        showPoint = true;
                    }
                }
                
                //顶部横线
                if(showPoint){
                    holder.getView(R.id.top_line).setVisibility(View.VISIBLE);
                }else{
                    holder.getView(R.id.top_line).setVisibility(View.GONE);
                }
                
                // The point number and name show only on the first row of each point group.
                if (showPoint) {
                    holder.getView(R.id.pointLayout).setVisibility(View.VISIBLE);
                    holder.setText(R.id.pointIndexView, "" + comment.PointInfo.PointIndex);
                    holder.getView(R.id.pointIndexView).getBackground().setLevel(NetworkUtil.getLevel(11));
                    holder.setText(R.id.pointNameView, comment.PointInfo.PointName);
                } else {
                    holder.getView(R.id.pointLayout).setVisibility(View.GONE);
                }
                
                
                if (showPoint) {
                    holder.getView(R.id.headLayout).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.headLayout).setVisibility(View.GONE);
                }
                
                // showItem decides whether this row starts a new item; later rows of the same item
                // show only their comment.
                if (comment.showItem) {
                    holder.getView(R.id.itemLayout).setVisibility(View.VISIBLE);
                    holder.setText(R.id.itemView, comment.ItemIndex+"."+comment.ItemName);
                    TextView nameView = (TextView) holder.getView(R.id.inspectionNameView);
                    TextView timeView = (TextView) holder.getView(R.id.infoView);
                    // Only IsOk 1 counts as a pass here; every other value is drawn in red as a
                    // fail.
                    if(comment.IsOk == 1){
                        holder.getView(R.id.statusView).setVisibility(View.VISIBLE);
                        holder.getView(R.id.statusView).setBackgroundResource(R.drawable.inspection_ic_hege);
                        nameView.setText(comment.Checkor);
                        // The full timestamp is shortened to hours and minutes, for example
                        // "2020-03-05 14:07:00" becomes "14:07".
                        timeView.setText("合格"+DateUtils.convertFormat(comment.ItemTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
                        int color = getResources().getColor(R.color.defaultGreen);
                        nameView.setTextColor(color);
                        timeView.setTextColor(color);
                    }else{
                        holder.getView(R.id.statusView).setVisibility(View.VISIBLE);
                        holder.getView(R.id.statusView).setBackgroundResource(R.drawable.inspection_ic_buhege);
                        nameView.setText(comment.Checkor);
                        timeView.setText("不合格"+DateUtils.convertFormat(comment.ItemTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
                        int color = getResources().getColor(R.color.defaultRed);
                        nameView.setTextColor(color);
                        timeView.setTextColor(color);
                    }
                }else{
                    holder.getView(R.id.itemLayout).setVisibility(View.GONE);
                }
                
                // The separator line shows only for a comment row that continues an item shown
                // above it.
                if (comment.showComment && !comment.showItem) {
                    holder.getView(R.id.commentLine).setVisibility(View.VISIBLE);
                }else {
                    holder.getView(R.id.commentLine).setVisibility(View.GONE);
                }
                
                if (comment.showComment) {
                    holder.getView(R.id.commentLayout).setVisibility(View.VISIBLE);
                    holder.setText(R.id.nameView, comment.Name);
                    holder.setText(R.id.timeView, DateUtils.formatTime(comment.CreateTime));
                    ((UserHeadView) holder.getView(R.id.headView)).setUser(comment.UserId, comment.UserHead,comment.Name);
                    // Empty text hides the content view, so a comment with only images or audio
                    // takes no blank line.
                    if (TextUtils.isEmpty(comment.Content)) {
                        holder.setVisibility(R.id.contentView, View.GONE);
                    } else {
                        holder.setVisibility(R.id.contentView, View.VISIBLE);
                        holder.setText(R.id.contentView, comment.Content);
                    }
                    ImageGridView gridView = (ImageGridView) holder.getView(R.id.gridView);
                    if (comment.Imgs != null && comment.Imgs.size() > 0) {
                        gridView.setVisibility(View.VISIBLE);
                        gridView.setImages(comment.Imgs);
                    } else {
                        gridView.setVisibility(View.GONE);
                    }

                    AudioView audioView = (AudioView) holder.getView(R.id.audioLayout);
                    ArrayList<Sound> soundList = comment.Sounds;
                    // Only the first sound is played; any further sounds in the list are not
                    // shown.
                    if (soundList != null && !soundList.isEmpty()) {
                        audioView.setVisibility(View.VISIBLE);
                        audioView.setAudio(soundList.get(0).Url, soundList.get(0).Size);
                    } else {
                        audioView.setVisibility(View.GONE);
                    }
                } else {
                    holder.getView(R.id.commentLayout).setVisibility(View.GONE);
                }

            }
        };
        commentListView.setAdapter(commentAdapter);
        // INVISIBLE rather than GONE keeps the list's space in the layout until showReport makes
        // it visible.
        commentListView.setVisibility(View.INVISIBLE);
        
        // Summaries use the same layout rules as comments but have no point or item grouping.
        summaryAdapter = new CommonAdapter(mContext, summaries,R.layout.item_inspection_comment_layout) {
            @Override
            public void bindData(ViewHolder holder, Object item, int position) {
                bindSummary(holder, (InspectionSummary) item, position);
            }
            public void bindSummary(ViewHolder holder, InspectionSummary summary, int position) {
                holder.setText(R.id.nameView, summary.Name);
                holder.setText(R.id.timeView, DateUtils.formatTime(summary.CreateTime));
                ((UserHeadView) holder.getView(R.id.headView)).setUser(summary.UserId, summary.UserHead,summary.Name, true);
                if (TextUtils.isEmpty(summary.Content)) {
                    holder.setVisibility(R.id.contentView, View.GONE);
                } else {
                    holder.setVisibility(R.id.contentView, View.VISIBLE);
                    holder.setText(R.id.contentView, summary.Content);
                }

                ImageGridView gridView = (ImageGridView) holder.getView(R.id.gridView);
                if (summary.Imgs != null && summary.Imgs.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    gridView.setImages(summary.Imgs);
                } else {
                    gridView.setVisibility(View.GONE);
                }

                AudioView audioView = (AudioView) holder.getView(R.id.audioLayout);
                ArrayList<Sound> soundList = summary.Sounds;
                if (soundList != null && !soundList.isEmpty()) {
                    audioView.setVisibility(View.VISIBLE);
                    audioView.setAudio(soundList.get(0).Url, soundList.get(0).Size);
                } else {
                    audioView.setVisibility(View.GONE);
                }
            }
        };
        summaryListView.setAdapter(summaryAdapter);
        // Both summary views stay hidden unless the loaded report has at least one summary.
        summaryView.setVisibility(View.GONE);
        summaryListView.setVisibility(View.GONE);
        // Called last so the request finds every view and adapter ready.
        loadReport();
    }

    /**
     * Adds the share icon; the chosen option either passes the report keys on as JSON or opens the
     * contact picker.
     */
    private void initHeadBar() {
        getHeadBar().setRight2Visible(true);
        getHeadBar().setRight2Icon(R.drawable.icon_headbar_share);
        getHeadBar().setRight2Listener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //弹出分享对话框
                String[] items = new String[]{"公示栏", "交流"};
                DialogUtil.createBuilder(InspectionReportActivity.this).setTitle("分享到").setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into items: 0 for the notice board, 1 for the chat.
                        switch (which) {
                        case 0:
                            //到化巡检最终报告分享界面
                            HashMap<String, Object> params = new HashMap<>();
                            // These keys match the ones initData reads back from
                            // InspectionDataHolder.Params.
                            params.put("TemplateId", inspectionId);
                            params.put("Type", filterType);
                            params.put("DateNow", DateUtils.formatDate(date, "yyyy-MM-dd"));
                            params.put("targetTenantId", storeId);
                            params.put("qsc", "0");
                            params.put("targetUserId", userId);
                            params.put("reportType", reportType);
                            params.put("title", title);
                            Intent intent = new Intent(mContext, CreateInspectionPostsActivity.class);
                            intent.putExtra("params", JsonUtil.toJson(params));
                            intent.putExtra("from", "InspectionReport");
                            intent.putExtra("qsc", "0");
                            intent.putExtra("type", 5);
                            jumpToActivity(intent);
                            dialog.dismiss();
                            break;
                        case 1:
                            Intent intent1 = new Intent(InspectionReportActivity.this, ShareToContactsActivity.class);
                            intent1.putExtra("shareConfig", ShareConfig.build("发送给"));
                            // Request code 105 is the one onActivityResult checks before it sends
                            // the message.
                            jumpToActivityForResult(intent1,getCustomTheme(),105);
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
     * Without a network it only shows a toast, and the comment list stays invisible.
     */
    private void loadReport(){
        if(NetworkUtil.isNetworkConnected(mContext)){
            // Starts from the app's default parameters and adds the report keys.
            RequestParams params = new RequestParams(AppContext.defaultParams);
            params.put("TemplateId", inspectionId);
            // The request always asks with Type 0; the pass or fail filter is applied locally
            // afterwards from filterType.
            params.put("Type", 0);
            params.put("DateNow", DateUtils.formatDate(date, "yyyy-MM-dd"));
            params.put("targetTenantId", storeId);
            params.put("qsc", 0);
            params.put("targetUserId", userId);
            HttpHelper.request(mContext, "Inspection/GetCalendarDetailByDateByTenant", params, new JsonCallback(InspectionSingleReport.class) {
                
                // Fills the lists from the response, reapplies the saved filter, and only then
                // turns the right header button into the filter trigger.
                public void showReport(InspectionSingleReport report){
                    commentListView.setVisibility(View.VISIBLE);
                    // Clearing first keeps a repeated load from duplicating rows; a null report
                    // leaves an empty list.
                    comments.clear();
                    if(report != null){
                        headContentView.setText(report.Content);
                        comments.addAll(report.createComment());
                        // The summary views are shown only when Summary holds at least one entry.
                        if(report.Summary != null &&  report.Summary.size()>0){
                            summaries.addAll(report.Summary);
                            summaryView.setVisibility(View.VISIBLE);
                            summaryListView.setVisibility(View.VISIBLE);
                        }
                    }
                    // A saved filter runs the filter, which refreshes the adapter when its results
                    // arrive; otherwise the full list is shown at once.
                    if(TextUtils.equals(filterType, "1")){
                        commentFilter.filter("1");
                    }else if(TextUtils.equals(filterType, "2")){
                        commentFilter.filter("0");
                    }else{
                        commentAdapter.notifyDataSetChanged();
                    }
                    summaryAdapter.notifyDataSetChanged();
                    getHeadBar().setRightText("筛选");
                    getHeadBar().setRightListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            filterGridView.showFilter();
                        }
                    });
                }
                
                @Override
                protected void handStart() {
                    // Shows a progress dialog while the request runs; handFinish closes it.
                    showMyDialog();
                }
                
                @Override
                protected void handFinish() {
                    closeMyDialog();
                }
        
                @Override
                public void onSuccess(Object data){
                    // JsonCallback was created with InspectionSingleReport.class, so data arrives
                    // already parsed as that type.
                    InspectionSingleReport report = (InspectionSingleReport) data;
                    showReport(report);
                }
                
                @Override
                public void onError(HttpResponseHandler.ErrorType errorType, String msg) {
                    // super handles the error first; the screen then closes because it has nothing
                    // to show.
                    super.onError(errorType, msg);
                    destroyCurrentActivity();
                }
            });
        }else{
            ToastUtil.show("网络未连接 请检查网络设置");
        }
    }
    
    /**
     * Returns either the whole comment list or the comments whose IsOk text equals the constraint,
     * and hands the result to the comment adapter.
     */
    private class CommentFilter extends Filter{
        private List<InspectionReportComment> comments;
        public CommentFilter(List<InspectionReportComment> comments) {
            this.comments = comments;
        }
        
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<InspectionReportComment> list = new ArrayList<>();
            FilterResults fresults=new FilterResults();
            // The constraint is the String given to filter(), so String.equals matches "-1" and
            // returns the original list itself.
            if("-1".equals(constraint)){
                synchronized (this){
                    // An empty or null list leaves values null, and publishResults then keeps the
                    // adapter as it is.
                    if(comments !=null && !comments.isEmpty()){
                        fresults.values = comments;
                    }
                }
                return fresults;
            }
            synchronized (this) {
              list.clear();
              if (comments != null && !comments.isEmpty()) {
                  for (InspectionReportComment comment : comments) {
                      // IsOk is turned into text, so the constraint "1" keeps IsOk 1 and "0" keeps
                      // IsOk 0.
                      if (constraint.equals(String.valueOf(comment.IsOk))){
                          list.add(comment);
                      }
                  }
                  fresults.values = list;
              }
            }
            return fresults;
        }
        
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<InspectionReportComment> data = (List<InspectionReportComment>) results.values;
            // Null results, which come from an empty source list, skip the refresh.
            if (data != null) {
                commentAdapter.refreshData(data);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            if(requestCode == 105){
                // The attachment carries the current keys and filterType, and its date uses the
                // same pattern initData parses, so opening it shows the same report.
                InspectionReportAttachment attachment = new InspectionReportAttachment(inspectionId, reportType,title, "", storeId, DateUtils.formatDate(date, "yyyy-MM-dd HH:mm:ss"), filterType, "", "", userId, "0");
                ShareRecent recent = (ShareRecent) data.getSerializableExtra("recent");
                String shareMessage = data.getStringExtra("shareMessage");
                // The report card is sent first, and the optional text typed in the picker follows
                // as a separate message.
                NIMTool.sendInspectionReportMessage(recent.account, recent.sessionType, attachment);
                if(!TextUtils.isEmpty(shareMessage)){
                    NIMTool.sendTextMessage(recent.account, recent.sessionType, shareMessage);
                }
                ToastUtil.show("消息已发送成功啦,可在交流中进行查看");
            }
        }
    }
    
    
}
