/*
 * Lets the user file an appeal against one work result. The screen shows the checker, score and
 * content passed in the intent, takes a written reason and optional pictures, and submits them. A
 * tap on submit with a non-empty reason calls submitMyAppeal. It builds the params from
 * workResultId and the trimmed text, uploads any selected pictures first and adds them as JSON
 * "Attachments", then calls submitAppeal. On success the screen sets RESULT_OK and closes. The
 * progress dialog opened at submit is closed by the request's finish hook, or by the upload
 * callback when a picture fails.
 */
package com.tormerex.cloud.module.performance.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.ImageUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.toast.ToastUtil;

import java.util.List;
import java.util.Map;

/**
 * 更新我的绩效界面
 */
public class UpdateMyPerformanceAcvtivity extends BaseActivity implements View.OnClickListener {

	private TextView checkerView;
	private TextView scoreView;
	private TextView fullScoreView;
	private TextView contentView;
	private EditText contentEdit;
	private SelectPicFragment picFragment;
	private Button submitButton;

	/**
	 * Id of the work result under appeal, from the "workResultId" extra, sent with the appeal
	 * request.
	 */
	private String workResultId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 让布局往上移动
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.performance_activity_update_my_performance_layout);
		Intent intent = getIntent();
		String name = intent.getStringExtra("CheckorName");
		String score = intent.getStringExtra("Score");
		String workContent = intent.getStringExtra("WorkContent");
		workResultId = intent.getStringExtra("workResultId");
		// The activity is closed when no work result id was passed.
		if (TextUtils.isEmpty(workResultId)) {
			destroyCurrentActivity();
		}
		initViews();
		checkerView.setText("审核人:" + name);
		scoreView.setText("得分:" + score);
		// Both the score and the full-score labels are filled from the same "Score" extra.
		fullScoreView.setText("分值:" + score);
		contentView.setText("申诉内容:" + workContent);
	}

	private void initViews() {
		getHeadBar().setTitleText("绩效申诉");
		getHeadBar().applyCustomTheme(CustomTheme.RED);
		checkerView = (TextView) findViewById(R.id.tv_name);
		scoreView = (TextView) findViewById(R.id.tv_score);
		fullScoreView = (TextView) findViewById(R.id.tv_full_score);
		contentView = (TextView) findViewById(R.id.tv_content);
		contentEdit = (EditText) findViewById(R.id.et_content);
		contentEdit.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Shows a toast only once the text reaches 400 characters or more. The text itself
				// is left unchanged.
				if (s.toString().length() >= 400) {
					// 字数到达了一定的字数了提示一下用户
					ToastUtil.show("字数已达到400字上限，不能再输入了");
				}
			}
		});
		// The picture picker is a fragment declared in the layout, so it is looked up by id after
		// setContentView.
		picFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.f_pic);
		submitButton = (Button) findViewById(R.id.bt_enter);
		submitButton.setOnClickListener(this);
	}

	/**
	 * 提交我的绩效申诉
	 *
	 * @param requestParams
	 *            请求参数信息
	 */
	private void submitAppeal(RequestParams requestParams) {
		// handStart is empty because submitMyAppeal has already opened the dialog before any
		// upload starts.
		HttpUtil.request(this, "MyPerformance/CreatePerformanceAppealRelase", requestParams,
				new HttpResultHandler(false, false) {
					@Override
					protected void handStart() {
					}

					@Override
					protected void handFinish() {
						closeMyDialog();
					}

					@Override
					public void onSuccess(String result) {
						LogManager.debug("onSuccess");
						ToastUtil.show("申诉成功");
						// RESULT_OK is set before the activity closes, so the caller can tell that
						// an appeal was filed.
						setResult(RESULT_OK);
						destroyCurrentActivity();
					}
				});
	}

	/**
	 * 提交我的绩效申诉
	 */
	private void submitMyAppeal() {
		// The dialog is opened here, so it covers both the picture upload and the request that
		// follows.
		showMyDialog();
		// final, so the upload callback can add the attachments to the same params before sending
		// them.
		final RequestParams param = new RequestParams(App.sessionParams);
		param.put("workResultId", workResultId);
		param.put("content", contentEdit.getText().toString().trim());
		if (picFragment.getSelectedImages() != null && !picFragment.getSelectedImages().isEmpty()) {
			ImageUploader.upload(UploadModule.Performance, picFragment.getSelectedImages(), true, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadListener() {
				@Override
				public void onProgress(int progress, int max) {
					LogManager.debug("OSSImageUploader --onProgress " + progress + " " + max);
				}

				@Override
				public void onResult(Map<String, Image> filePathImages, List<Image> uploadImages, List<String> failedIcons, List<String> failedPaths) {
					// Any failed upload stops the appeal. The dialog must be closed here because
					// no request will run to close it.
					if (failedIcons.size() > 0) {
						ToastUtil.show("图片上传失败,绩效申诉失败");
						closeMyDialog();
						return;
					}
					if (failedIcons.size() > 0) {
						ToastUtil.show(failedIcons.size() + "张图片上传失败");
					}
					// Uploaded images are sent as a single JSON string in "Attachments".
					param.put("Attachments", JsonUtils.toJson(uploadImages));
					submitAppeal(param);
				}
			});
		} else {
			submitAppeal(param);
		}
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.RED;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_enter) {
			// An empty reason only shows a toast, and nothing is sent.
			if (TextUtils.isEmpty(contentEdit.getText().toString())) {
				ToastUtil.show("您还没有输入申诉理由");
			} else {
				submitMyAppeal();
			}
		}
	}
}
