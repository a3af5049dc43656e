/*
 * Shows a rectification summary for a date range and a target user and tenant: pending, done and
 * total counts, a circular progress and a per-brand progress list. The range and target come
 * either from intent extras, optionally overridden by a shared attachment when "type" is empty, or
 * from a JSON map held in InspectionDataHolder.Params. loadAnalysis posts them to GetNewAnalysis,
 * and showAnalysis renders the response. Picking a new range reloads the data. The share button
 * either opens a post-creation screen with the same parameters, or picks contacts and sends each
 * one a message built in onActivityResult.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.ItemAdapter;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.inspection.InspectionDataHolder;
import com.tormerex.cloud.bean.inspection.RectifyAnalysis;
import com.tormerex.cloud.bean.inspection.RectifyAnalysis.BrandItem;
import com.tormerex.cloud.calendar.DateRangeDialog;
import com.tormerex.cloud.calendar.DateRangeDialog.DateRangeListener;
import com.tormerex.cloud.calendar.DateRangeDialog.RangeLimit;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.im.attachment.InspectionRectifyAnalysisAttachment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.module.inspection.view.LineProgressView;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.view.CircleProgressView;
import com.tormerex.cloud.view.DisenableScrollLayoutManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InspectionRectifyAnalysisActivity extends BaseActivity implements OnClickListener {

    /**
     * Only whether this is empty matters: it selects which source supplies the dates and target.
     */
    private String type;
    private View firstLayout, secondLayout, scrollView, dateRangeLayout;
    private EmptyView emptyView;
    private TextView dateRangeView, detailView, progressTextView, pendingCountView, doneCountView, totalCountView;
    private RecyclerView recyclerView;
    private BrandItemAdapter brandAdapter;
    private CircleProgressView progressView;

    /**
     * Kept as yyyy-MM-dd. Requests and the header text use this form; they are converted to
     * yyyy-MM-dd HH:mm:ss only when an attachment is built.
     */
    private String beginDate, endDate;
    private DateRangeDialog datePicker;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and then followed
     * by notifyDataSetChanged.
     */
    private List<BrandItem> brandItems = new ArrayList<>();

    /**
     * Filled only in the non-empty "type" branch of onCreate.
     */
    private HashMap<String, String> params;
    /**
     * Last successful response; showAnalysis reads its counts and items.
     */
    private RectifyAnalysis analysis;
    private InspectionRectifyAnalysisAttachment attachment;
    /**
     * Whose data is analysed. Defaults to the logged-in user and tenant, and is replaced by the
     * attachment sender or by the params map.
     */
    private String targetUserId, targetTenantId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_rectify_analysis_layout);
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        if (TextUtils.isEmpty(type)) {
        	targetUserId = App.getInstance().getLoginInfo().Id;
        	targetTenantId  = App.getInstance().getLoginInfo().TenantId;
            // These extras may be absent. A shared attachment below overrides them.
            beginDate = intent.getStringExtra("startDate");
            endDate = intent.getStringExtra("endDate");
        	attachment = (InspectionRectifyAnalysisAttachment) intent.getSerializableExtra("attachment");
        	if (attachment != null) {
	        	// Attachment times include a time of day, so they are cut back to the date-only
	        	// form the request expects.
	        	beginDate = DateUtil.convertDateFormat(attachment.getBeginTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
	        	endDate	= DateUtil.convertDateFormat(attachment.getEndTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
	        	targetUserId	= attachment.getShareFromUserId();
	        	targetTenantId = attachment.getShareFromTenantId();
        	}
        } else {
            // The anonymous JsonType subclass carries the generic map type, so the JSON parses
            // into string-to-string pairs.
            params = JsonUtils.toObject(InspectionDataHolder.Params, new JsonType<HashMap<String, String>>() {
            });
            if (params == null) {
                // Returns before setupView, so no view is bound and no request is made for missing
                // data.
                destroyCurrentActivity();
                ToastUtil.show("数据是空的！");
                return;
            } else {
            	// Same key names that the share-to-board branch below writes into its map.
            	beginDate = params.get("BeginTime");
                endDate = params.get("EndTime");
                targetTenantId = params.get("targetTenantId");
                targetUserId = params.get("targetUserId");
            }
        }
        setupView();
        loadAnalysis();
    }

    private void setupView() {
        getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
        getHeadBar().setTitleText("整改分析");
        int color = getResources().getColor(R.color.defaultPurple);
        getHeadBar().setRightIconWithColor(R.drawable.icon_share, color);
        getHeadBar().setRightListener(new OnClickListener() {//右上角分享
            @Override
            public void onClick(View v) {
                // Item index 0 opens the post-creation screen; index 1 opens the contact picker.
                String[] arr = new String[]{"公示栏", "交流"};
                DialogBuilderFactory.createBuilder(mContext).setTitle("分享到")
                        .setItems(arr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // The current range and target are sent as a JSON "params"
                                        // extra, with fixed qsc, filter and OrderString values.
                                        HashMap<String, Object> m = new HashMap<>();
                                        m.put("BeginTime", beginDate);
                                        m.put("EndTime", endDate);
                                        m.put("qsc", "1");
                                        m.put("targetTenantId", targetTenantId);
                                        m.put("targetUserId", targetUserId);
                                        m.put("filter", "2");
                                        m.put("OrderString", "1");
                                        Intent intent = new Intent(mContext, CreateInspectionPostsActivity.class);
                                        intent.putExtra("params", JsonUtils.toJson(m));
                                        intent.putExtra("from", "RectifyAnalysis");
                                        intent.putExtra("qsc", "1");
                                        intent.putExtra("type", 7);
                                        jumpToActivity(intent);
                                        break;
                                    case 1:
                                        Intent shareIntent = new Intent(InspectionRectifyAnalysisActivity.this, ShareToContactsActivity.class);
                                        shareIntent.putExtra("shareConfig", ShareConfig.build("发送给"));
                                        shareIntent.putExtra("isShowPosition", true);
                                        // Request code 121 is the one onActivityResult checks
                                        // before sending messages.
                                        InspectionRectifyAnalysisActivity.this.jumpToActivityForResult(shareIntent, getCustomTheme(), 121);
                                        break;
                                }
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });
        firstLayout = findViewById(R.id.layout1);
        secondLayout = findViewById(R.id.layout2);
        scrollView = findViewById(R.id.scrollView);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        dateRangeView = (TextView) findViewById(R.id.dateRangeView);
        dateRangeLayout = findViewById(R.id.dateRangeLayout);
        detailView = (TextView) findViewById(R.id.detailView);
        progressTextView = (TextView) findViewById(R.id.progressTextView);
        progressView = (CircleProgressView) findViewById(R.id.progressView);
        pendingCountView = (TextView) findViewById(R.id.countView1);
        doneCountView = (TextView) findViewById(R.id.countView2);
        totalCountView = (TextView) findViewById(R.id.countView3);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        dateRangeLayout.setOnClickListener(this);
        detailView.setOnClickListener(this);
        // Both cards get an elevation of 3 density-independent units, scaled to pixels by the
        // screen density.
        ViewCompat.setElevation(firstLayout, App.getInstance().getScreenDensity() * 3);
        ViewCompat.setElevation(secondLayout, App.getInstance().getScreenDensity() * 3);
        detailView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        progressView.setColors(getResources().getColor(R.color.defaultPurple), 0);
        // Initial ring value until showAnalysis sets the real percentage.
        progressView.setProgress(50);
        // The header shows the starting range before the first response arrives.
        updateDateRangeText();

        recyclerView.setLayoutManager(new DisenableScrollLayoutManager(mContext));
        brandAdapter = new BrandItemAdapter(mContext, brandItems);
        // The adapter holds brandItems itself, so later list changes only need a notify call.
        recyclerView.setAdapter(brandAdapter);
    }

    private void loadAnalysis() {
    	// Both content and error views are hidden while loading. Old brand rows are cleared, so a
    	// failed reload shows no stale rows.
    	emptyView.setVisibility(View.GONE);
    	scrollView.setVisibility(View.GONE);
        brandItems.clear();
        brandAdapter.notifyDataSetChanged();
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("beginTime", beginDate);
        params.put("endTime", endDate);
        params.put("qsc", "1");
        params.put("targetTenantId", targetTenantId);
        params.put("targetUserId", targetUserId);
        HttpUtil.request(mContext,"Inspection/GetNewAnalysis", params, new ObjectResponseHandler<RectifyAnalysis>(RectifyAnalysis.class, false, false) {//请求检查记录整改分析数据
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(RectifyAnalysis analysis) {
                // Stored in the field before rendering, because showAnalysis reads the field
                // rather than taking a parameter.
                InspectionRectifyAnalysisActivity.this.analysis = analysis;
                showAnalysis();
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // Retryable errors get a retry button that reruns the whole load. Server errors
                // show their own message. Everything else gets the generic server-error view.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadAnalysis();
                        }
                    });
                } else if (error.getErrorType() == ErrorType.SERVER_ERROR) {
                    emptyView.showError(0, error.getMessage());
                } else {
                    emptyView.showServerError();
                }
                // scrollView stays hidden from loadAnalysis, so only the error view is visible
                // after a failure.
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void updateDateRangeText() {
        // Both dates are reformatted to month and day only, joined with a tilde.
        dateRangeView.setText(DateUtil.convertDateFormat(beginDate, "yyyy-MM-dd", "MM月dd日") + "~" + DateUtil.convertDateFormat(endDate, "yyyy-MM-dd", "MM月dd日"));
    }

    private void showAnalysis() {
        // The share button is made visible once data is on screen.
        getHeadBar().setRightVisible(true);
        //待整改=整改数量-已整改数量
        pendingCountView.setText(String.valueOf(analysis.TotalCount - analysis.DoneCount));
        doneCountView.setText(String.valueOf(analysis.DoneCount));
        totalCountView.setText(String.valueOf(analysis.TotalCount));
        // With DoneCount 7 and TotalCount 9 this text reads 7/9, and the ring below gets 7*100/9 =
        // 77.
        progressTextView.setText(analysis.DoneCount + "/" + analysis.TotalCount);
        // 百分比计算：向下取整（注意分母不能为0，为0时返回0）
        progressView.setProgress((analysis.TotalCount == 0) ? 0 : analysis.DoneCount * 100 / analysis.TotalCount);

        // The list is cleared again here, so a response always replaces the rows rather than
        // adding to them.
        brandItems.clear();
        if (analysis.Items != null) {//右面的recyclerview的数据填充
            brandItems.addAll(analysis.Items);
        }
        brandAdapter.notifyDataSetChanged();
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public CustomTheme initCustomTheme() {
    	return CustomTheme.PURPLE;
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only the contact picker result (code 121) with RESULT_OK is handled; other results just
    	// pass to super.
    	if (Activity.RESULT_OK == resultCode && requestCode == 121) {
    			// Dates go back to full timestamps for the attachment. onCreate converts them back
    			// to dates when a shared attachment opens this screen.
    			String beginTime = DateUtil.convertDateFormat(beginDate, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss");
            	String endTime = DateUtil.convertDateFormat(endDate, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss");
    			InspectionRectifyAnalysisAttachment attachment = new InspectionRectifyAnalysisAttachment(
    															beginTime, endTime, "1", "2", targetTenantId, targetUserId);
				List<ShareRecent> recents = (List<ShareRecent>) data.getSerializableExtra("recents");
				// One message per picked recent contact, addressed by its account and session
				// type.
				for (ShareRecent shareRecent : recents) {
					NIMTool.sendInspectionRectifyAnalysisMessage(shareRecent.account, shareRecent.sessionType, attachment);
				}
				// 消息已发送
				ToastUtil.show("消息已发送");
		}
		// super runs for every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onClick(View v) {
        if (v == dateRangeLayout) {//选择日期
            // The dialog is created on first use and reused, so its listener stays the same
            // instance.
            if (datePicker == null) {
                datePicker = new DateRangeDialog(mContext, new DateRangeListener() {
                    @Override
                    public void onRangeSelected(String startDate, String endDate) {
                        // A new range updates the fields and the header, then reloads the whole
                        // analysis.
                        InspectionRectifyAnalysisActivity.this.beginDate = startDate;
                        InspectionRectifyAnalysisActivity.this.endDate = endDate;
                        updateDateRangeText();
                        loadAnalysis();
                    }
                }, RangeLimit.BEFORE_AND_TODAY);
            }
            datePicker.show();
            // The range is set after show, so the dialog opens on the currently shown range.
            datePicker.setSelectedRange(beginDate, endDate);
        } else if (v == detailView) {//跳转到整改明细页
            // The detail screen receives the same range and target as this summary.
            Intent intent = new Intent(mContext, InspectionRectifyAnalysisDetailActivity.class);
            intent.putExtra("startDate", beginDate);
            intent.putExtra("endDate", endDate);
            intent.putExtra("targetTenantId", targetTenantId);
            intent.putExtra("targetUserId", targetUserId);
            jumpToActivity(intent);
        }
    }

    /**
     * One row per brand, with a name, a line progress bar, a done/total text and a percentage.
     */
    class BrandItemAdapter extends ItemAdapter<BrandItem> {

        public BrandItemAdapter(Context mContext, List<BrandItem> mData) {
            super(mContext, mData, R.layout.inspection_item_analysis_brand_layout);
        }

        @Override
        public void updateView(int position, ViewHolder holder, BrandItem item) {
            ((TextView) holder.getView(R.id.nameView)).setText(item.Name);
            // Same floored, zero-safe percentage as the ring. For example, 3 of 8 done gives 300/8
            // = 37, shown as 37%.
            int progress = (item.TotalCount == 0) ? 0 : item.DoneCount * 100 / item.TotalCount;
            ((LineProgressView) holder.getView(R.id.progressView)).setProgress(progress);
            ((TextView) holder.getView(R.id.progressTextView)).setText(item.DoneCount + "/" + item.TotalCount);
            ((TextView) holder.getView(R.id.percentView)).setText(progress + "%");
        }
    }
}
