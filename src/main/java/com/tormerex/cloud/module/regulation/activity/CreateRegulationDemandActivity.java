/*
 * Lets the user type a request for a regulation and submit it with the head bar's right button.
 * The trimmed text is sent with the session parameters to AddRegulationDemands. On success the
 * screen sets RESULT_OK and closes, which the demand list uses to refresh.
 */
package com.tormerex.cloud.module.regulation.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.MaxLengthInputFilter;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.toast.ToastUtil;

public class CreateRegulationDemandActivity extends BaseActivity{

	private EditText contentEdit;
	private TextView countView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regulation_activity_create_regulation_demand_layout);
		getHeadBar().setTitleText("我要制度");
		
		getHeadBar().setRightText("提交");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		contentEdit = findViewById(R.id.editView);
		contentEdit.setFilters(new InputFilter[]{
	    		new MaxLengthInputFilter(501, "字数已达到500字上限，不能再输入了")
	    });
		countView = findViewById(R.id.tv_count);
		contentEdit.addTextChangedListener(new SimpleTextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				// Updated after every edit and counts the untrimmed length, so 12 typed characters
				// show "12/500".
				countView.setText(s.length()+"/500");
			}
		});
	}

	private void submit() {
		String content = contentEdit.getText().toString().trim();
		// Text that is only whitespace trims to empty and is rejected with a toast before any
		// request is made.
		if(TextUtils.isEmpty(content)){
			ToastUtil.show("请输入您想要的制度");
			return;
		}
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("content", content);
		// handStart and handFinish show and close the blocking dialog around the request.
		HttpUtil.request(mContext, "mRegulation/AddRegulationDemands", params, new HttpResultHandler() {

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onSuccess(String result) {
				// RESULT_OK tells the calling screen that a new demand was stored.
				setResult(RESULT_OK);
				destroyCurrentActivity();
			}
		});
	}
}
