/*
 * Shows one appeal that arrives complete as a serializable PerformanceComplaint extra, with no
 * server fetch for its content. onCreate clears the appeal's red dot and calls fillData. fillData
 * first reports the appeal as read through markAppealRead, then copies the fields into the views.
 * Without the extra, the screen shows a toast and closes. initViews must run before fillData,
 * because fillData writes into the views it looks up.
 */
package com.tormerex.cloud.module.performance.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.performance.PerformanceComplaint;
import com.tormerex.cloud.cache.RedDotCache;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;

/**
 * 申诉详情
 */
public class MyPerformanceComplaintDetailActivity extends BaseActivity {

    private TextView contentView;
    private TextView reasonView;
    private ImageGridView imageGrid;
    private TextView statuView;
    private TextView newScoreView;
    private TextView fullScoreView;
    private TextView oldScoreView;
    private TextView noteView;
    private TextView checkNameView;

    private PerformanceComplaint complaint;

    private ArrayList<Picture> pictures;

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.RED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden on entry, and the window resizes rather than pans when the
        // keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.performance_activity_my_appeal_detail_layout);
        complaint = (PerformanceComplaint) getIntent().getSerializableExtra("PerformanceComplaint");
        initViews();
        if (complaint != null) {
            // Reached only when a complaint is present, since its Id keys both the red dot and the
            // read request.
            RedDotCache.removeDot(DotType.APPEAL_HAVE_B_DEAL, complaint.Id);
            LogManager.debug(complaint.Id);
            fillData();
        } else {
            ToastUtil.show("此条数据已失效");
            destroyCurrentActivity();
        }
    }

    private void fillData() {
        // The read request is sent before the views are filled, and its outcome does not change
        // what is shown.
        markAppealRead(complaint.Id);
        contentView.setText(complaint.WorkContent + "");
        reasonView.setText(complaint.Reason + "");
        // Statu 1, 2 and 3 map to processing, done and expired; any other value leaves the status
        // text as the layout set it.
        if (1 == complaint.Statu) {
            statuView.setText(" 处理中");
        } else if (2 == complaint.Statu) {
            statuView.setText(" 已完成");
        } else if (3 == complaint.Statu) {
            statuView.setText(" 已过期");
        }
        fullScoreView.setText(complaint.FullScore + "");
        newScoreView.setText(complaint.NewScore + "");
        oldScoreView.setText(complaint.Score + "");
        noteView.setText(complaint.HandleRemark + "");
        checkNameView.setText(complaint.CheckorName + "");

        pictures = (ArrayList<Picture>) complaint.Files;
        // The image grid is hidden when Files is null or empty and shown only when at least one
        // picture exists.
        if (pictures == null || pictures.size() <= 0) {
            imageGrid.setVisibility(View.GONE);
        } else {
            imageGrid.setVisibility(View.VISIBLE);
            imageGrid.setPictures(pictures);
        }

    }

    /**
     * 查看后更新为已读
     */
    private void markAppealRead(String id) {
        //传 appealId
        RequestParams params = new RequestParams(App.sessionParams);
        // The server identifies the appeal by the appealId parameter, sent together with the
        // session values copied from App.sessionParams.
        params.put("appealId", id);
        HttpUtil.request(MyPerformanceComplaintDetailActivity.this, "MyPerformance/AppealRead", params, new HttpResultHandler(false, false) {

            // Start and finish are left empty, so no progress dialog appears for this call, and
            // onSuccess ignores the reply.
            @Override
            protected void handStart() {

            }

            @Override
            protected void handFinish() {

            }

            @Override
            public void onSuccess(String result) {//无需返回值
            }
        });
    }


    private void initViews() {
        getHeadBar().setTitleText("申诉详情");
        getHeadBar().applyCustomTheme(CustomTheme.RED);
        contentView = (TextView) findViewById(R.id.tv_content);
        // ScrollingMovementMethod lets the content and reason texts scroll inside their own views
        // when the text is taller than the view.
        contentView.setMovementMethod(new ScrollingMovementMethod());
        reasonView = (TextView) findViewById(R.id.tv_reason);
        reasonView.setMovementMethod(new ScrollingMovementMethod());
        imageGrid = ((ImageGridView) findViewById(R.id.sgv_img));
        statuView = (TextView) findViewById(R.id.tv_statu);
        newScoreView = (TextView) findViewById(R.id.tv_new_score);
        fullScoreView = (TextView) findViewById(R.id.tv_full_score);
        oldScoreView = (TextView) findViewById(R.id.tv_old_score);
        noteView = (TextView) findViewById(R.id.tv_note);
        checkNameView = (TextView) findViewById(R.id.tv_check_name);
    }
}
