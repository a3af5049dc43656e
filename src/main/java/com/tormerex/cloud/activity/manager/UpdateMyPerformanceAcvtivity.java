/*
 * Collects an appeal reason and optional pictures for one work result and posts them to the
 * server. onCreate reads the intent extras and fills the summary views. On a submit click the
 * reason must be non-empty, then request params are built and either posted directly or after the
 * selected pictures are uploaded, with the successful uploads attached as JSON. The dialog shown
 * before the upload is closed by the post's finish callback, or directly when compression fails.
 * On success the activity returns RESULT_OK to its caller and closes.
 */
package com.tormerex.cloud.activity.manager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.callback.RequestCallback2;
import com.tormerex.cloud.upload.ImageUploadType;
import com.tormerex.cloud.upload.ImageUploader;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.JsonUtil;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

/**
 * 目的：申诉
 */
public class UpdateMyPerformanceAcvtivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read from the "workResultId" extra in onCreate and sent as the appeal's "workResultId"
	 * parameter.
	 */
	private String workResultId;// 申请的目标id
	private SelectPicFragment picFragment; // 申诉图片

	private TextView nameView;
	private TextView scoreView;
	private TextView fullScoreView;
	private TextView contentView;
	private EditText reasonEdit;
	private Button submitButton; // 提交
	
	public UpdateMyPerformanceAcvtivity() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	private void initViews() {
		getHeadBar().setTitleText("绩效申诉");
		getHeadBar().setTheme(CustomTheme.RED);
		nameView = (TextView) findViewById(R.id.tv_name);
		scoreView= (TextView) findViewById(R.id.tv_score);
		fullScoreView=(TextView)findViewById(R.id.tv_full_score);
		contentView=(TextView) findViewById(R.id.tv_content);
		reasonEdit = (EditText) findViewById(R.id.et_content);
		reasonEdit.addTextChangedListener(new TextWatcher() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit and only warns once the length reaches 400; it does not
				// trim the text itself.
				if (s.toString().length() >= 400)
					ToastUtil.show("字数已达到400字上限，不能再输入了");
			}
		});

		// The picker is declared in the layout, so it is looked up by id rather than created. Its
		// getSelectedImages supplies the pictures to upload.
		picFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.f_pic);

		submitButton = (Button) findViewById(R.id.bt_enter);

		submitButton.setOnClickListener(this);

	}

	/** 申诉 */
	private void submitAppeal(final RequestParams params) {
		// handStart is empty because the dialog is already open from uploadImagesAndSubmit.
		// handFinish closes that dialog for this request.
		HttpHelper.post(this, "MyPerformance/CreatePerformanceAppealRelase", params, new RequestCallback2(false, false) {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {}

			@Override
			public void onSuccess(String res) {
				LogUtil.log("onSuccess");
				ToastUtil.show("申诉成功");
				// Tells the launching activity that the appeal was accepted, then closes this
				// screen.
				setResult(RESULT_OK);
				destroyCurrentActivity();
			}
		});
	}
	
	/**
	 * 上传图片并提交
	 * */
	private void uploadImagesAndSubmit(){
		showMyDialog();
		// Starts from the app-wide base parameters and adds the target id and the trimmed reason.
		final RequestParams params = new RequestParams(BaseApp.baseParams);
		params.put("workResultId", workResultId);
		params.put("content", reasonEdit.getText().toString().trim());
		
		// A null or empty selection skips the upload step and posts the appeal with no
		// "Attachments" key.
		if (picFragment.getSelectedImages() == null || picFragment.getSelectedImages().isEmpty()) {
			submitAppeal(params);
		} else {
			ImageUploader.upload(ImageUploadType.PERFORMANCE, picFragment.getSelectedImages(), true, false, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadCallback() {
				{
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
				}

				@Override
				public void onProgress(int completed, int total) {
					LogUtil.log("ImageUploader --onProgress " + completed + " " + total);
				}

				@Override
				public void onResult(Map<String, Image> maps, List<Image> successList, List<String> compressErrorList, List<String> uploadErrorList) {
					// Any compression failure aborts the whole appeal. The dialog is closed here
					// because submitAppeal, whose finish callback would close it, is never reached
					// on this path.
					if (compressErrorList.size() > 0) {
						ToastUtil.show("图片上传失败" + ",绩效申诉失败");
						closeMyDialog();
					} else {
						// Upload failures are only reported by count, and the appeal still goes
						// out with the pictures that did upload. For example, with 3 selected and
						// 1 failed, the toast reads "1张图片上传失败" and two entries are sent.
						if (uploadErrorList.size() > 0) {
							ToastUtil.show(uploadErrorList.size() + "张图片上传失败");
						}
						params.put("Attachments", JsonUtil.toJson(successList));
						submitAppeal(params);
					}
				}
			});
		}
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.RED;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_enter:
			// The check uses the untrimmed text, while the value sent as "content" is trimmed.
			if (TextUtils.isEmpty(reasonEdit.getText().toString())) {
				ToastUtil.show("您还没有输入申诉理由");
				return;
			}
			uploadImagesAndSubmit();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 默认隐藏软键盘，弹出时调整布局
		setContentView(R.layout.activity_update_my_performance);
		Intent intent = getIntent();
		String checkerName = intent.getStringExtra("CheckorName");
		String score = intent.getStringExtra("Score");
		String workContext = intent.getStringExtra("WorkContent");
		workResultId = intent.getStringExtra("workResultId");
				
		if(TextUtils.isEmpty(workResultId)){
			destroyCurrentActivity(); // 如果没有workResultId直接退出
		}
		// 初始化界面
		initViews();
		nameView.setText("审核人:" + checkerName);
		scoreView.setText("得分:" + score);
		fullScoreView.setText("分值:"+score);
		contentView.setText("申诉内容:"+workContext);
	}

}
