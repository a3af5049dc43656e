/*
 * Shows a read-only view of an appeal the user made, including how it was handled. The appeal must
 * arrive in the "PerformanceComplaint" extra; without it the screen shows a toast and closes. With
 * it, onCreate clears the local new-message mark and calls showComplaint. showComplaint first
 * posts the appeal id through loadComplaint and then fills the views.
 */
package com.tormerex.cloud.activity.manager;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.dot.DotHelper;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.PerformanceComplaint;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.view.ImageGridView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class MyPerformanceComplaintDetailActivity extends BaseActivity {
    private PerformanceComplaint complaint;

    private TextView contentText;

    private TextView reasonText;

    private ImageGridView imageGrid;


    private TextView newScoreText;
    private TextView fullScoreText;
    private TextView oldScoreText;
    private TextView remarkText;
    private TextView statuText;
    private TextView checkNameText;
    

    private ArrayList<Picture> pictures;

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.RED;
    }

    private void showComplaint() {
        // The read request is sent each time the appeal is shown. Its result is ignored, so a
        // failed request changes nothing on screen.
        loadComplaint(complaint.Id);
        contentText.setText( complaint.WorkContent+"");
        reasonText.setText(complaint.Reason+"");
        // Statu 1, 2 and 3 map to in progress, done and expired.
        if (1 == complaint.Statu) {// 正在处理
            statuText.setText(" " +"处理中");
        } else if (2 == complaint.Statu) {// 已经处理
            statuText.setText(" " + "已完成");
        } else if (3 == complaint.Statu) {
            statuText.setText(" " + "已过期");
        }
        // Concatenating with an empty string turns a null field into the text "null" instead of
        // throwing.
        fullScoreText.setText(""+complaint.FullScore);
        newScoreText.setText(""+complaint.NewScore);
        oldScoreText.setText(""+complaint.Score);
        remarkText.setText(""+complaint.HandleRemark);
        checkNameText.setText(""+complaint.CheckorName);
        // Files is cast to ArrayList for the grid. A null or empty list hides the grid.
        pictures = (ArrayList<Picture>) complaint.Files;
        if (pictures != null && pictures.size() > 0) {
            imageGrid.setVisibility(View.VISIBLE);
            imageGrid.setImages(pictures);
        } else {
            imageGrid.setVisibility(View.GONE);
        }

    }

    private void loadComplaint(String appealId) {
        RequestParams params = new RequestParams(BaseApp.commonParams);
        params.put("appealId", appealId);
        // All three callbacks are empty, so this request shows no dialog and changes no view,
        // whatever the response.
        HttpHelper.post(this, "MyPerformance/AppealRead", params, new RequestCallback2(false, false) {

            @Override
            protected void handStart() {
            }

            @Override
            public void onSuccess(String json) {
               
            }

            @Override
            protected void handFinish() {
            }
        });
    }

    private void initViews() {
        getHeadBar().setTitleText("申诉详情");
        getHeadBar().setCustomTheme(CustomTheme.RED);
        contentText = (TextView) findViewById(R.id.tv_content);
        contentText.setMovementMethod(new ScrollingMovementMethod());
        reasonText = (TextView) findViewById(R.id.tv_reason);
        reasonText.setMovementMethod(new ScrollingMovementMethod());
        imageGrid = (ImageGridView) this.findViewById(R.id.sgv_img);
        statuText = (TextView) findViewById(R.id.tv_statu);
        newScoreText = (TextView) findViewById(R.id.tv_new_score);
        fullScoreText = (TextView) findViewById(R.id.tv_full_score);
        oldScoreText = (TextView) findViewById(R.id.tv_old_score);
        remarkText = (TextView) findViewById(R.id.tv_note);
        checkNameText = (TextView) findViewById(R.id.tv_check_name);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on open and resizes the layout if the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_my_appeal_detail);
        // Read before initViews, but used only after initViews, because showComplaint writes into
        // the views.
        complaint = (PerformanceComplaint) getIntent().getSerializableExtra("PerformanceComplaint");
        initViews();
        if (complaint != null) {
            // The mark is cleared locally only when the appeal is present; showComplaint then
            // posts the same id to the AppealRead endpoint.
            DotHelper.markRead(DotType.APPEAL_HAVE_B_DEAL, complaint.Id);
            LogUtil.log(complaint.Id);
            showComplaint();
        } else {
            ToastUtil.show("此条数据已失效");
            destroyCurrentActivity();
        }

    }

}
