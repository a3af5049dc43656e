/*
 * Shows one performance appeal to the person who must handle it and lets them submit a new score
 * and remark. onCreate takes the appeal from the "PerformanceComplaint" extra when it is present,
 * and otherwise fetches it by the "workId" extra through loadComplaint. Both paths end in
 * showComplaint, which fills the views and decides whether the form can be edited. The deal button
 * checks that a score was entered and then calls submitDeal. On success, submitDeal returns the
 * updated appeal to the caller with RESULT_OK under the same extra key.
 */
package com.tormerex.cloud.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.dot.DotHelper;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.PerformanceComplaint;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.ProfileNavigator;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.view.ImageGridView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class DealMyPerformanceComplaintActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate or by loadComplaint before showComplaint runs. showComplaint and submitDeal
     * read its fields without a null check.
     */
    private PerformanceComplaint complaint;

    private TextView nameText;

    private TextView fullScoreText;

    private TextView timeText;

    private TextView contentText;

    private TextView reasonText;

    private ImageGridView imageGrid;

    private TextView scoreText;

    private EditText scoreEdit;

    private EditText remarkEdit;

    private Button dealButton;

    private ArrayList<Picture> pictures;

    private TextView statuText;

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.RED;
    }

    private void showComplaint() {
        int statu = complaint.Statu;
        nameText.setText("申诉人: " + complaint.CheckorName);
        nameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProfileNavigator.openProfile(DealMyPerformanceComplaintActivity.this, complaint.AimedUserId);
            }
        });

        timeText.setText("申诉时间: " + complaint.CreateTime);
        contentText.setText(complaint.WorkContent + "");
        fullScoreText.setText(complaint.FullScore + "");
        reasonText.setText(complaint.Reason + "");
        scoreText.setText(complaint.Score + "分");

        // Statu 1, 2 and 3 map to in progress, done and expired.
        if (1 == complaint.Statu) {// 正在处理
            statuText.setText(" " + "处理中");
        } else if (2 == complaint.Statu) {// 已经处理
            statuText.setText(" " + "已完成");
        } else if (3 == complaint.Statu) {
            statuText.setText(" " + "已过期");
        }

        // The edit starts with the current score so the handler adjusts it instead of typing it
        // in. The cursor moves to the end only when a score exists.
        scoreEdit.setText(complaint.Score + "");
        if (!TextUtils.isEmpty(complaint.Score)) {
            scoreEdit.setSelection(scoreEdit.getText().toString().length());
        }

        // Statu 2 (done) and 3 (expired) lock the form and show the stored handling remark. Any
        // other value, including 1, shows the button and enables both inputs.
        if (3 == statu || 2 == statu) {// 已经处理过了或已经过期
            dealButton.setVisibility(View.GONE);
            remarkEdit.setEnabled(false);
            scoreEdit.setEnabled(false);
            remarkEdit.setText(complaint.HandleRemark + "");
        } else {
            dealButton.setVisibility(View.VISIBLE);
            remarkEdit.setEnabled(true);
            scoreEdit.setEnabled(true);
            remarkEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The watcher only warns. Once the remark is 30 or more characters, every
                    // further change shows the toast again; the watcher does not cut the text.
                    if (s.toString().length() >= 30) {
                        ToastUtil.show("字数已达到30字上限，不能再输入了");
                    }
                }
            });
        }
        // Files is cast to ArrayList for the grid. A null or empty list hides the grid.
        pictures = (ArrayList<Picture>) complaint.Files;
        if (pictures != null && pictures.size() > 0) {
            imageGrid.setVisibility(View.VISIBLE);
            imageGrid.setImages(pictures);
        } else {
            imageGrid.setVisibility(View.GONE);
        }


    }

    private void loadComplaint(String workId) {
        RequestParams params = new RequestParams(BaseApp.commonParams);
        params.put("AppealId", workId);
        // This callback's onSuccess receives an untyped object, casts it to PerformanceComplaint
        // and passes it to onResult.
        HttpHelper.post(this, "MyPerformance/GetPerformanceAppealById", params, new JsonCallback(PerformanceComplaint.class) {

            @Override
            protected void handStart() {
                showMyDialog();
            }

            public void onResult(PerformanceComplaint result) {
                // A null result means no appeal came back. The user is told, and the screen closes
                // instead of showing empty views.
                if (result != null) {
                    complaint = result;
                    showComplaint();
                } else {// 这个工作不存在
                    ToastUtil.show("数据不存在啦");
                    destroyCurrentActivity();
                }
            }

            @Override
            public void onSuccess(Object object) {
                onResult((PerformanceComplaint) object);
            }

            protected void handFinish() {
                closeMyDialog();
            };

        });
    }

    private void initViews() {
        nameText = (TextView) findViewById(R.id.tv_name);
        fullScoreText = (TextView) findViewById(R.id.tv_fullscore);
        timeText = (TextView) findViewById(R.id.tv_time);
        contentText = (TextView) findViewById(R.id.tv_content);
        // Scrolling movement lets long work content and reason text scroll inside their TextViews.
        contentText.setMovementMethod(new ScrollingMovementMethod());
        reasonText = (TextView) findViewById(R.id.tv_reason);
        reasonText.setMovementMethod(new ScrollingMovementMethod());
        imageGrid = (ImageGridView) this.findViewById(R.id.sgv_img);
        scoreText = (TextView) findViewById(R.id.tv_score);
        scoreEdit = (EditText) findViewById(R.id.et_score);
        remarkEdit = (EditText) findViewById(R.id.et_note);
        dealButton = (Button) findViewById(R.id.bt_deal);
        statuText = (TextView) findViewById(R.id.tv_statu);
        dealButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ADJUST_RESIZE shrinks the layout so the score and remark inputs stay visible above the
        // keyboard. STATE_HIDDEN keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_deal_my_performance_detail);
        getHeadBar().setTitleText("处理申诉");
        getHeadBar().setCustomTheme(CustomTheme.RED);
        initViews();
        Intent intent = getIntent();
        complaint = (PerformanceComplaint) intent.getSerializableExtra("PerformanceComplaint");
        String workId = intent.getStringExtra("workId");
        // Clears the new-message mark by workId on open. The list screen's row tag reads this mark
        // when it rebinds.
        DotHelper.markRead(DotType.APPEAL_2B_DEAL, workId);
        if (complaint != null) {
            showComplaint();
        } else {
            loadComplaint(workId);
        }

    }

    private void submitDeal() {
        RequestParams params = new RequestParams(BaseApp.commonParams);
        params.put("appealId", complaint.Id);
        // Score and remark are trimmed before sending, matching the blank check in onClick.
        params.put("score", scoreEdit.getText().toString().trim());
        params.put("remark", remarkEdit.getText().toString().trim());
        HttpHelper.post(this, "MyPerformance/HandlePerformanceAppeal", params, new RequestCallback2() {

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String json) {
                ToastUtil.show("处理成功");
                // The local copy takes the values that were sent, so the caller receives the
                // handled result without fetching it again.
                complaint.NewScore = scoreEdit.getText().toString().trim();
                complaint.HandleRemark = remarkEdit.getText().toString().trim();
                Intent intent = new Intent();
                intent.putExtra("PerformanceComplaint", complaint);
                setResult(RESULT_OK, intent);
                destroyCurrentActivity();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_deal) {
            // A score made only of spaces counts as empty, so no request is sent and the user is
            // asked to score again.
            if (TextUtils.isEmpty(scoreEdit.getText().toString().trim())) {
                ToastUtil.show("请重新打分");
            } else {
                submitDeal();
            }
        }

    }
}
