/*
 * Composes a mail to the general manager's mailbox and sends it. The text box is capped at
 * maxLength characters and shows a live count. Its text is restored from a draft cache when the
 * screen opens and saved back when the screen pauses. Up to three images come from the embedded
 * picture fragment. The head bar's send button checks the text and the network, builds a string
 * form from the radio group, switch, text and images, queues the create request, returns the
 * chosen type and closes the screen.
 */
package com.tormerex.cloud.mailbox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.cache.DraftCache;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.mailbox.R;
import com.tormerex.cloud.mailbox.request.CreateMailRequest;
import com.tormerex.cloud.request.queue.RequestManager;
import com.tormerex.cloud.util.JsonUtil;
import com.tormerex.cloud.util.NetworkUtil;
import com.tormerex.cloud.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/** 创建总经理信箱 */
public class AddMailboxActivity extends BaseActivity {
	private SwitchCompat realNameSwitch;
	private RadioGroup radioGroup;
	private AppCompatEditText contentEdit;
	private SelectPicFragment picFragment;// 附图
	private LinearLayout picLayout;
	private ImageView contentPic;// 图片
	private TextView countText;

	/**
	 * Recomputed on every send before it is put in the form: "2" when the real-name switch is on,
	 * "1" when it is off.
	 */
	private String isRealName = "2";
	private int type = 1;// 1为建议，2为投诉
	private int maxLength = 400;// 输入的最大长度

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.GREEN;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailbox_activity_add_mail_box);
		setupHeadBar();
		bindViews();
		setupListeners();
	}

	private void setupHeadBar() {
		getHeadBar().applyTheme(getCustomTheme());
		getHeadBar().setTitleText("总经理信箱");
		getHeadBar().setRightText("发送");
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The emptiness check uses the trimmed text, the same text that is sent.
				if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
					ToastUtil.show("您未发表想法，不能提交！");
				} else {
					if (!NetworkUtil.isConnected(AddMailboxActivity.this)) {
						ToastUtil.show("请检查网络连接");
						return;
					}

					// The left radio button means suggestion (1); any other state, including
					// nothing checked, sends complaint (2).
					if (radioGroup.getCheckedRadioButtonId() == R.id.rb_left) {
						type = 1;
					} else {
						type = 2;
					}
					if (realNameSwitch.isChecked()) {
						isRealName = "2";
					} else {
						isRealName = "1";
					}
					Map<String, String> map = new HashMap<String, String>();
					map.put("type", type + "");
					map.put("content", contentEdit.getText().toString().trim());
					map.put("isRealName", isRealName);
					// The form map holds only strings, so the selected images go as one JSON
					// string.
					map.put("images", JsonUtil.toJson(picFragment.getSelectedImages()));

					// The request is only queued here; the screen closes without waiting for its
					// outcome, which is why the toast says the mail is being created.
					RequestManager.submit(new CreateMailRequest("mMailsBox/CreateMailRelase", map));
					// Clearing the box before closing means a later onPause stores an empty draft
					// rather than the text just sent.
					contentEdit.setText(null);

					Intent data = new Intent();
					data.putExtra("type", type);
					setResult(RESULT_OK, data);

					ToastUtil.show("正在创建总经理信箱");

					destroyCurrentActivity();
				}
			}
		});
		getHeadBar().setRightVisible(true);
	}

	private void bindViews() {
		realNameSwitch = (SwitchCompat) findViewById(R.id.switchCompat);
		radioGroup = (RadioGroup) findViewById(R.id.rg);
		picLayout = (LinearLayout) findViewById(R.id.contentPicLayout);
		contentPic = (ImageView) findViewById(R.id.contentPic);
		countText = (TextView) findViewById(R.id.tv_count);
		contentEdit = (AppCompatEditText) findViewById(R.id.et_content);
		picFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.contentPicFragment);
	}

	/**
	 * Draft key 1007 is the key read back in setupListeners, so trimmed unsent text reappears the
	 * next time this screen opens.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 保存草稿
		DraftCache.put(1007, contentEdit.getText().toString().trim());
	}

	private void setupListeners() {
		// 设置输入长度
		countText.setText("0/" + maxLength);
		// The filter also applies to the draft set below, so a saved draft longer than maxLength
		// is cut to it.
		InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
		contentEdit.setFilters(filters);
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The filter stops input at maxLength, so this holds only when the text is exactly
				// 400 characters long, and the warning repeats on each change that leaves the box
				// full.
				if (s.length() >= maxLength) {
					ToastUtil.show("输入文字上限是" + maxLength + "！");
				}
				countText.setText(s.toString().length() + "/" + maxLength);
			}
		});
		// The watcher is attached first, so this setText also runs afterTextChanged and a
		// 12-character draft shows 12/400 instead of the initial 0/400.
		contentEdit.setText(DraftCache.get(1007));
		contentEdit.setSelection(contentEdit.getText().length());

		picFragment.setMaxCount(3);
		picFragment.setOnPicSelectListener(new SelectPicFragment.OnPicSelectListener() {
			@Override
			public void onPicCountChanged(SelectPicFragment fragment, int count, boolean isMax) {
				// With no images the tappable placeholder shows; once one is picked, the
				// fragment's layout takes its place.
				contentPic.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
				picLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			}
		});
		contentPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picFragment.pickPicture();
			}
		});
	}
}
