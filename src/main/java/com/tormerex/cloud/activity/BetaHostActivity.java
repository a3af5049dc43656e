/*
 * Lets the user pick a server address from App's beta host list or type one. Tapping a listed host
 * returns it at once in the result extra "host". A typed host is checked, saved with
 * App.setBetaHost and then returned the same way. The "back" intent extra, true by default,
 * decides whether the back key and the head bar's left button can leave without choosing.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class BetaHostActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {

	private EditText hostInput;
	private ListView listView;
	private List<String> hosts = new ArrayList<String>();
	/**
	 * Copied from the "back" extra; when false, onBackPressed ignores the key.
	 */
	private boolean backEnabled;

	private void finishWithHost(String host) {
		Intent data=new Intent();
		data.putExtra("host", host);
		setResult(RESULT_OK, data);
		destroyCurrentActivity();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		String input=s.toString().trim();
		// The confirm button shows only while the trimmed input has at least one character.
		getHeadBar().setRightVisible(input.length()>0);
	}
	
	@Override
	public void onBackPressed() {
		if(backEnabled)super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beta_host_layout);
		backEnabled=getIntent().getBooleanExtra("back", true);
		hostInput=(EditText)findViewById(R.id.inputView);
		hostInput.clearFocus();
		listView=(ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		
		hosts.addAll(App.getInstance().getBetaHosts());
		
		hostInput.addTextChangedListener(this);
		listView.setAdapter(new BaseAdapter() {

			public String getHost(int position) {
				return hosts.get(position);
			}

			@Override
			public int getCount() {
				return hosts.size();
			}

			@Override
			public Object getItem(int position) {
				return getHost(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row view is made on every call; convertView is not reused.
				TextView view=new com.tormerex.core.view.TextView(mContext);
				view.setGravity(Gravity.CENTER_VERTICAL);
				view.setText(getHost(position));
				// Turns 15 density units into pixels, with the cast cutting off fractions; e.g.
				// density 1.5 gives 22.5, kept as 22.
				int padding=(int) (App.getInstance().getScreenDensity()*15);
				view.setPadding(padding, padding, padding, padding);
				view.setBackgroundResource(R.drawable.view_white_gray_bg);
				return view;
			}
		});
		
		getHeadBar().setLeftVisible(backEnabled);
		getHeadBar().setTitleText("选择服务器地址");
		getHeadBar().setRightText("确定");
		getHeadBar().setRightVisible(false);
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String host = hostInput.getText().toString().trim();
				if ((!host.startsWith("http://") && !host.startsWith("https://")) || !host.endsWith("/")) {
					ToastUtil.show("地址有误");
				} else {
					App.getInstance().setBetaHost(host);
					finishWithHost(host);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Returns the listed host directly, without the check or the setBetaHost call used for
		// typed input.
		finishWithHost(hosts.get(position));
	}
}
