/*
 * Collects one marking comment for an answer, posts it with the ids passed in by the marking
 * screen, and returns the created comment and the page position as its result. The send button is
 * the only trigger, and blank text is refused with a toast.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.exam.CommentUser;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.toast.ToastUtil;

/**
 * 阅卷点评controller
 */
public class ExamMarkCommentActivity extends BaseActivity {

	private String targetUserId;
	private String papersQuestionId;
	private String examId;// 考试id
	private String examinationExecuteQuestionsId;// 考试每一题的id
	private int position;
	private AppCompatEditText contentInput; // 点评内容
	private TextView countView; // 字数统计

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_common_reply_layout);
		Intent intent = getIntent();
		getHeadBar().setTitleText("阅卷点评");
		if (intent != null) {
			targetUserId = intent.getStringExtra("targetUserId");
			papersQuestionId = intent.getStringExtra("PapersQuestionId");
			examId = intent.getStringExtra("ExamId");
			examinationExecuteQuestionsId = intent.getStringExtra("ExaminationExecuteQuestionsId");
			// Echoed back unchanged in the result so the caller knows which page the comment
			// belongs to.
			position = intent.getIntExtra("postion", 0);
			// 标题栏
			getHeadBar().setRightText("发送");
			getHeadBar().setRightVisible(true);// 设置可见
			getHeadBar().setRightListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(contentInput.getText().toString().trim())) {
						ToastUtil.show("请输入点评内容");
					} else {
						submitComment();
					}
				}
			});

			contentInput = (AppCompatEditText) findViewById(R.id.et_content);
			countView = (TextView) findViewById(R.id.tv_count);
			
            contentInput.addTextChangedListener(new SimpleTextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    // Shows how many of 200 characters remain, so 35 typed characters show " 165".
                    // It only displays the count; it does not block longer input.
                    countView.setText(" " + (200 - s.toString().length()));
                }
            });

		}
	}

	/**
	 * The request is sent with the trimmed text, and the progress dialog is shown and closed by
	 * the start and finish callbacks.
	 */
	private void submitComment() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("targetUserId", targetUserId);
		params.put("Content", contentInput.getText().toString().trim());
		params.put("PapersQuestionId", papersQuestionId);
		params.put("ExamId", examId);
		params.put("ExaminationExecuteQuestionsId", examinationExecuteQuestionsId);
		HttpUtil.request(this, "mExam/CommentByExamAndUser", params,
				new ObjectResponseHandler<CommentUser>(CommentUser.class) {

					@Override
					public void onSuccess(CommentUser response) {
						handleComment(response);
					}

					// Only a non-null comment ends the screen; otherwise it stays open with the
					// text kept.
					public void handleComment(CommentUser response) {
						if (response != null) {
							Intent intent = new Intent();
							intent.putExtra("bean", response);
							intent.putExtra("postion", position);
							// The field is cleared, then the comment and position are set as the
							// result before the screen closes, so the caller's onActivityResult
							// receives them.
							contentInput.setText(null);
							ExamMarkCommentActivity.this.setResult(RESULT_OK, intent);
							destroyCurrentActivity();
						}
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
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
