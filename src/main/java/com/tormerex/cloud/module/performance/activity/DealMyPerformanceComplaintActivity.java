/*
 * Shows one performance appeal and lets the handler re-score it and leave a remark. onCreate
 * clears the pending-appeal red dot, then either uses the PerformanceComplaint passed in the
 * intent or fetches it with loadAppeal. In both cases fillViews binds the object held in
 * complaint. Appeals with status 2 or 3 are shown read-only with their stored remark, while other
 * statuses get an editable score, an editable remark and a visible deal button. The deal button
 * checks the score and calls submitHandle, which on success writes the new score and remark back
 * into complaint and returns it to the caller as the activity result.
 */
package com.tormerex.cloud.module.performance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;

public class DealMyPerformanceComplaintActivity extends BaseActivity implements View.OnClickListener {

    private TextView nameText;
    private TextView fullScoreText;
    private TextView timeText;
    private TextView contentText;
    private TextView reasonText;
    private ImageGridView imageGrid;
    private TextView scoreText;
    private TextView statuText;
    private EditText scoreEdit;
    private EditText remarkEdit;
    private Button dealButton;

    private PerformanceComplaint complaint;
    private ArrayList<Picture> pictures;

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.RED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden on entry, and the window resizes when the keyboard opens
        // instead of being covered by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.performance_activity_deal_my_performance_detail_layout);
        getHeadBar().setTitleText("处理申诉");
        getHeadBar().applyInvertedTheme(CustomTheme.RED);
        // findViews must run before fillViews, which can be called right below, because every
        // field fillViews writes to is bound there.
        findViews();

        Intent intent = getIntent();
        complaint = (PerformanceComplaint) intent.getSerializableExtra("PerformanceComplaint");
        // workId is used both as the red-dot key and, when no complaint object is passed in, as
        // the AppealId sent to the server.
        String workId = intent.getStringExtra("workId");

        RedDotCache.removeDot(DotType.APPEAL_2B_DEAL, workId); // 移除申诉待处理红点

        if (complaint != null) {
            fillViews();
        } else { // 数据没有，加载数据
            loadAppeal(workId);
        }
    }

    /**
     * Binds complaint to the views and is called from onCreate and from the loadAppeal success
     * path, so complaint is non-null whenever it runs.
     */
    private void fillViews() {
        int statu = complaint.Statu;
        nameText.setText("申诉人: " + complaint.CheckorName);
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileLauncher.openUserInfo(DealMyPerformanceComplaintActivity.this, complaint.AimedUserId);
            }
        });
        timeText.setText("申诉时间: " + complaint.CreateTime);
        contentText.setText("" + complaint.WorkContent);
        fullScoreText.setText("" + complaint.FullScore);
        reasonText.setText("" + complaint.Reason);
        scoreText.setText(complaint.Score + "分");
        // Status 1 shows in progress, 2 completed and 3 expired; any other value leaves statuText
        // as the layout set it.
        if (1 == complaint.Statu) {
            statuText.setText(" 处理中");
        } else if (2 == complaint.Statu) {
            statuText.setText(" 已完成");
        } else if (3 == complaint.Statu) {
            statuText.setText(" 已过期");
        }
        scoreEdit.setText("" + complaint.Score);
        // Moves the cursor to the end of the prefilled score, so "85" puts it at index 2; this is
        // skipped when Score is empty.
        if (!TextUtils.isEmpty(complaint.Score)) {
            scoreEdit.setSelection(scoreEdit.getText().toString().length());
        }
        // Completed (2) and expired (3) appeals become read-only: the button is hidden, both
        // fields are disabled, and the stored HandleRemark is shown in place of new input.
        if (statu == 3 || statu == 2) {
            dealButton.setVisibility(View.GONE);
            remarkEdit.setEnabled(false);
            scoreEdit.setEnabled(false);
            remarkEdit.setText(""+complaint.HandleRemark);
        } else {
            dealButton.setVisibility(View.VISIBLE);
            remarkEdit.setEnabled(true);
            scoreEdit.setEnabled(true);
            remarkEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // This watcher only warns once the text reaches 30 or more characters; it does
                    // not shorten the text itself.
                    if (s.toString().length() >= 30) {
                        ToastUtil.show("字数已达到30字上限，不能再输入了");
                    }
                }
            });
        }
        // Files is cast to an ArrayList, and the image grid is shown only when it holds at least
        // one picture.
        pictures = (ArrayList<Picture>) complaint.Files;
        if (pictures != null && pictures.size() > 0) {
            imageGrid.setVisibility(View.VISIBLE);
            imageGrid.setPictures(pictures);
        } else {
            imageGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the appeal by id, showing the progress dialog between handStart and handFinish. A
     * null result means the appeal no longer exists, so the screen shows a toast and closes
     * instead of binding.
     */
    private void loadAppeal(String appealId) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("AppealId", appealId);
        HttpUtil.request(this, "MyPerformance/GetPerformanceAppealById", params, new ObjectResponseHandler<PerformanceComplaint>(PerformanceComplaint.class) {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(PerformanceComplaint object) {
                if (null != object) {
                    complaint = object;
                    fillViews();
                } else {
                    ToastUtil.show("数据不存在啦");
                    destroyCurrentActivity();
                }
            }
        });
    }

    /**
     * Besides binding the views, this makes the content and reason texts scroll inside their own
     * TextViews and registers this activity as the deal button's click listener.
     */
    private void findViews() {
        nameText = (TextView) findViewById(R.id.tv_name);
        fullScoreText = (TextView) findViewById(R.id.tv_fullscore);
        timeText = (TextView) findViewById(R.id.tv_time);
        contentText = (TextView) findViewById(R.id.tv_content);
        contentText.setMovementMethod(new ScrollingMovementMethod());
        reasonText = (TextView) findViewById(R.id.tv_reason);
        reasonText.setMovementMethod(new ScrollingMovementMethod());
        imageGrid = (ImageGridView) findViewById(R.id.sgv_img);
        scoreText = (TextView) findViewById(R.id.tv_score);
        scoreEdit = (EditText) findViewById(R.id.et_score);
        remarkEdit = (EditText) findViewById(R.id.et_note);
        dealButton = (Button) findViewById(R.id.bt_deal);
        statuText = (TextView) findViewById(R.id.tv_statu);

        dealButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the deal button is handled here. A score that is empty after trimming stops the
        // request and shows a prompt to score again.
        switch (v.getId()) {
            case R.id.bt_deal:
                if (TextUtils.isEmpty(scoreEdit.getText().toString().trim())) {
                    ToastUtil.show("请重新打分");
                    return;
                }
                submitHandle();
                break;
        }
    }

    /**
     * Sends the appeal Id together with the trimmed score and remark. The remark may be empty,
     * because onClick checks only the score. On success the same trimmed values are copied into
     * complaint's NewScore and HandleRemark, and the updated object goes back under the
     * "PerformanceComplaint" extra with RESULT_OK before the activity closes.
     */
    private void submitHandle() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("appealId", complaint.Id);
        params.put("score", scoreEdit.getText().toString().trim());
        params.put("remark", remarkEdit.getText().toString().trim());
        HttpUtil.request(this, "MyPerformance/HandlePerformanceAppeal", params, new HttpResultHandler() {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(String object) {
                ToastUtil.show("处理成功");
                complaint.NewScore = scoreEdit.getText().toString().trim();
                complaint.HandleRemark=remarkEdit.getText().toString().trim();
                Intent data = new Intent();
                data.putExtra("PerformanceComplaint", complaint);

                setResult(RESULT_OK, data);
                destroyCurrentActivity();
            }
        });
    }
}
