/*
 * Forwards a regulation as a post, with optional text from the user. It shows the title and
 * profile of the Regulation passed in, then sends its id to ForwardRegulations when the head bar's
 * publish button is pressed. On success it shows a toast and closes.
 */
package com.tormerex.cloud.module.regulation.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Regulation;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.core.toast.ToastUtil;

public class CreateRegulationInstantActivity extends BaseActivity{

	private EditText contentEdit;
	private Regulation regulation;
	private TextView nameView;
	private TextView infoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regulation_activity_create_regulation_instant_layout);
		// Callers must pass the "regulation" extra, because its fields are read directly below.
		regulation = (Regulation) getIntent().getSerializableExtra("regulation");
		
		getHeadBar().setTitleText("创建动态");
		getHeadBar().setRightText("发布");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		contentEdit = findViewById(R.id.editView);
		nameView = findViewById(R.id.nameView);
		infoView = findViewById(R.id.infoView);
		
		nameView.setText("制度推荐-" + regulation.Title);
		infoView.setText(regulation.Profile);
	}

	private void submit() {
		String content = contentEdit.getText().toString().trim();
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("regulationId", regulation.Id);
		// Text is optional here: when the trimmed input is empty the content parameter is left out
		// entirely instead of being sent as an empty string.
		if(!TextUtils.isEmpty(content)){
			params.put("content", content);
		}
		
		HttpUtil.request(mContext, "mRegulation/ForwardRegulations", params, new HttpResultHandler() {

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			// No result code is set before closing, unlike the demand screen.
			@Override
			public void onSuccess(String result) {
				ToastUtil.show("发布成功");
				destroyCurrentActivity();
			}
		});
	}
}
