/*
 * Screen for writing one comment on a marked question, started by ExamMarkActivity with request
 * code 80. onCreate copies the ids and the question position from the intent and wires the "发送"
 * button in the head bar, which sends the trimmed text through submitComment. When the server
 * returns the new CommentUser, it is sent back with the position under RESULT_OK and the screen
 * closes.
 */
package com.tormerex.cloud.exam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CommentUser;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.loopj.android.http.RequestParams;

/**
 * 点评界面
 */
public class ExamMarkCommentActivity extends BaseActivity {

    // ID 用于参数 传值
    private String targetUserId;
    /**
     * Passed through unchanged as request parameters.
     */
    private String paperQuestionId;
    private String examId;// 考试id
    private String examinationExecuteQuestionsId;
    /**
     * Index of the question in the caller's list, sent back unchanged under "postion".
     */
    private int position;

    private TextView titleCountView;
    private AppCompatEditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_reply_layout);
        Intent intent = getIntent();
        getHeadBar().setTitleText("阅卷点评");
        // Without an intent the send button and the text views are not set up.
        if (intent != null) {
            targetUserId = intent.getStringExtra("targetUserId");
            paperQuestionId = intent.getStringExtra("PapersQuestionId");
            examId = intent.getStringExtra("ExamId");
            examinationExecuteQuestionsId = intent.getStringExtra("ExaminationExecuteQuestionsId");
            position = intent.getIntExtra("postion", 0);
            getHeadBar().setRightText("发送");
            getHeadBar().setRightVisible(true);
            getHeadBar().setRightListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank or whitespace-only text is refused with a toast instead of being sent.
                    if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                        ToastUtil.show("请输入点评内容");
                    } else {
                        submitComment();// 提交点评
                    }
                }
            });

            // Looked up after the listener is set; the listener reads contentEdit only when
            // clicked.
            contentEdit = (AppCompatEditText) findViewById(R.id.et_content);
            titleCountView = (TextView) findViewById(R.id.tv_count);
            contentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Shows how many of 200 characters remain, e.g. 35 typed characters display "
                    // 165".
                    titleCountView.setText(" " + (200 - s.toString().length()));
                }
            });
        }
        
    }

    private void submitComment() {
        RequestParams params = new RequestParams(AppContext.baseParams);
        params.put("targetUserId", targetUserId);
        params.put("Content", contentEdit.getText().toString().trim());
        params.put("PapersQuestionId", paperQuestionId);
        params.put("ExamId", examId);
        params.put("ExaminationExecuteQuestionsId", examinationExecuteQuestionsId);
        // The trimmed text is sent along with the ids taken from the intent.
        HttpHelper.request(this, "mExam/CommentByExamAndUser", params, new JsonCallback(CommentUser.class) {

            public void onBeanLoaded(CommentUser bean) {
                // A null bean leaves the screen open so the text can be sent again.
                if (bean != null) {
                    Intent intent = new Intent();
                    intent.putExtra("bean", bean);
                    intent.putExtra("postion", position);
                    // The field is cleared before the result is set and the screen closes.
                    contentEdit.setText(null);
                    setResult(RESULT_OK, intent);
                    destroyCurrentActivity();
                }
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(Object o) {
                onBeanLoaded((CommentUser) o);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
