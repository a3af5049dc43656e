/*
 * Screen for typing and sending a feedback message to "mDuduOpinion/CreateAdvice" along with the
 * session parameters and device info. On success it thanks the user, opens the feedback list and
 * clears the box. The header's right button opens the list and clears the stored "new_my_toast"
 * flag that drives its red dot. Both the header back button and the back key close at once when
 * the text is blank and otherwise ask for confirmation. Two fixed inputs toggle the app's debug
 * mode instead of sending anything.
 */
package com.tormerex.cloud.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

/**
 * 吐槽嘟嘟
 */
public class ToastDuDuActivity extends BaseActivity {

	/**
	 * Assigned in onCreate; the listeners that read it only run on user action, after it is set.
	 */
	private EditText contentEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden on entry and resizes the window when it opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_toast_dudu);
		getHeadBar().setRightText("目录");
		// The red dot follows the stored flag; onRestart reads it again.
		getHeadBar().setRedDotVisible(BaseApplication.getInstance().getBoolean3(true, "new_my_toast", false));
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the flag before opening the list, so the dot is gone when this screen
				// restarts.
				BaseApplication.getInstance().putBoolean3(true,"new_my_toast",false);//点击之后把红点取消
				jumpToActivity(ToastDetailActivity.class);
			}
		});
		getHeadBar().setTitleText("吐槽嘟嘟");
		getHeadBar().setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text that is empty after trimming closes without asking.
				if (TextUtils.isEmpty(contentEdit.getText().toString().trim())){
					destroyCurrentActivity();
				}else
				{
					showExitConfirmDialog();
				}
			}
		});
		contentEdit = (EditText) findViewById(R.id.et_content);
		contentEdit.addTextChangedListener(new SimpleTextWatcher() {
			public void afterTextChanged(Editable s) {
				// Only shows a notice on each change while the text is 400 characters or longer;
				// no text is removed here.
				if (s.toString().length()>=400){
					ToastUtil.show("字数已达到400字上限，不能再输入了");
				}
			}
		});
	}

	/**
	 * Confirm dismisses the dialog and closes the screen; cancel only dismisses it, so the typed
	 * text stays.
	 */
	private void showExitConfirmDialog() {
		DialogBuilderFactory.createBuilder(ToastDuDuActivity.this)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						destroyCurrentActivity();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setMessage("您有内容尚未编辑完成,是否退出?").show();
	}

	/**
	 * Only the view with id bt_done is handled; whitespace-only input shows a prompt instead of
	 * sending.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.bt_done) {//点击完成
			String content = contentEdit.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				ToastUtil.show("随便说点什么吧!");
			} else {
				submitContent(content);
			}
		}
	}

	private void submitContent(String content) {
		// 特定口令切换调试模式
		if (content.equals("#147258369#")||"#19900000000#".contains("#"+content+"#"))
		{
			String msg;
			if(App.getInstance().isDebugEnabled())
			{
				// When leaving debug mode, the beta host is set back to StoragePaths.apiBaseUrl
				// before the flag is turned off.
				App.getInstance().setBetaHost(StoragePaths.apiBaseUrl);
				App.getInstance().setDebugEnabled(false);
				msg = "已退出调试模式";
			}
			else
			{
				App.getInstance().setDebugEnabled(true);
				msg = "已进入调试模式";
			}
			ToastUtil.show(msg);
			// The screen closes after toggling, and the message is never sent.
			destroyCurrentActivity();
		}else {
			// Request built from App.sessionParams plus the content and the device info.
			RequestParams params = new RequestParams(App.sessionParams);
			params.put("content", content);
			params.put("ext", App.getInstance().getDeviceInfo());
			// handStart and handFinish show and hide the progress dialog around the request.
			HttpUtil.request(ToastDuDuActivity.this, "mDuduOpinion/CreateAdvice", params, new HttpResultHandler() {
				@Override
				protected void handFinish() {
					closeMyDialog();

				}

				@Override
				protected void handStart() {
					showMyDialog();

				}

				@Override
				public void onSuccess(String result) {
					ToastUtil.show("谢谢您的吐槽!");
					jumpToActivity(ToastDetailActivity.class);
					// Clearing after the jump means that on return the box is empty and back
					// closes without the confirm dialog.
					contentEdit.setText("");
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// repeatCount 0 handles only the first press, so holding back does not trigger it again;
		// the key is consumed, and other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (TextUtils.isEmpty(contentEdit.getText().toString().trim())){
				destroyCurrentActivity();
			}else
			{
				showExitConfirmDialog();
			}
            return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reads the flag again on return, so a dot cleared by the right button disappears.
		getHeadBar().setRedDotVisible(BaseApplication.getInstance().getBoolean3(true, "new_my_toast", false));
		getHeadBar().setRightVisible(true);
	}
}
