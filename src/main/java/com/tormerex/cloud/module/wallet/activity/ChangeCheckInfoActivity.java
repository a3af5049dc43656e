/*
 * Shows, for one goods item and day taken from the intent, the list of commission entries with
 * their quantities, and lets the user edit those quantities and submit them. onCreate reads the
 * extras, wires the confirm button and the row adapter, then calls loadCheckInfo. That request
 * fills cutGoods, the header texts and the total. Row edits write into cutGoods, refresh the total
 * and record the typed text in changedNums by entry Id. Confirm turns changedNums into a JSON
 * list, posts it to MyWallet/CheckOrgCut and closes the screen on success.
 */
package com.tormerex.cloud.module.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.wallet.ChangeCheckInfo;
import com.tormerex.cloud.bean.wallet.ChangeCheckInfo.CutGoodsEntity;
import com.tormerex.cloud.bean.wallet.ChangeCheckUpDate;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ChangeCheckInfoActivity extends BaseActivity {

	private EmptyView emptyView;
	private View titleLayout;
	private Button enterButton;
	private GridView listView;
	private TextView typeNameView, typePriceView, typeNumView;
	private BaseAdapter adapter;
	/**
	 * Shared by the adapter, the row watchers and the load result. It is cleared and refilled on
	 * each load, and edits change its entries in place.
	 */
	private List<CutGoodsEntity> cutGoods = new ArrayList<CutGoodsEntity>();
	private float amount;
	/**
	 * Appended to the total text both on load and on each edit.
	 */
	private String unit;
	/**
	 * Replaced by the intent extra in onCreate, which is null when the extra is absent.
	 */
	private String clickDate = "";
	private String goodsName;
	private String goodsId = "";
	/**
	 * Maps entry Id to the text last typed for it. Editing the same entry again overwrites its
	 * value, so each entry is sent at most once. It is not cleared when data reloads.
	 */
	private HashMap<String, String> changedNums = new HashMap<String, String>();
	/**
	 * Read from the extra "clickStatu", defaulting to 0. The value 1 disables row editing and
	 * keeps the confirm button hidden.
	 */
	private int clickStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resizing lets the keyboard shrink the window instead of covering rows. The hidden state
		// keeps the keyboard closed on entry.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		View contentView = LayoutInflater.from(this).inflate(R.layout.wallet_activity_change_check_info, null);
		// The inflated layout is wrapped in a ScrollView built here so the whole page scrolls.
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(contentView);
		setContentView(scrollView);
		getHeadBar().setTitleText("物品提成明细");
		Intent intent = getIntent();
		clickDate = intent.getStringExtra("clickDate");
		goodsId = intent.getStringExtra("goodsId");
		clickStatus = intent.getIntExtra("clickStatu", 0);
		enterButton = (Button) findViewById(R.id.bt_enter);
		titleLayout = findViewById(R.id.titleLayout);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		/*********************************确定按钮响应事件********************************/
		enterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (changedNums.isEmpty()) {
					ToastUtil.show("未修改提成数量");
					return;
				}
				// Each changed entry becomes one ChangeCheckUpDate(id, text). HashMap iteration
				// order is not fixed, so the list order can vary.
				Set<String> keys = changedNums.keySet();
				List<ChangeCheckUpDate> list = new ArrayList<ChangeCheckUpDate>();
				for (String key : keys) {
					ChangeCheckUpDate changeCheckUpDate = new ChangeCheckUpDate(key, changedNums.get(key));
					list.add(changeCheckUpDate);
				}
				String json = JsonUtils.toJson(list);
				LogManager.debug("json====" + json);
				RequestParams params = new RequestParams(App.sessionParams);
				params.put("saleGoodsAndNums", json);
				HttpUtil.request(ChangeCheckInfoActivity.this, "MyWallet/CheckOrgCut", params, new HttpResultHandler() {

					@Override
					protected void handFinish() {
					}

					@Override
					protected void handStart() {
					}

					@Override
					public void onSuccess(String result) {
						ToastUtil.show("修改成功");
						// The screen closes only on success. Failures fall to the handler's own
						// error handling.
						destroyCurrentActivity();
					}
				});

			}
		});
		typeNameView = (TextView) findViewById(R.id.tv_type_name);
		typePriceView = (TextView) findViewById(R.id.tv_type_price);
		typeNumView = (TextView) findViewById(R.id.tv_type_num);
		listView = (GridView) findViewById(R.id.lv_list);
		adapter = new BaseAdapter() {

			@Override
			public View getView(int i, View view, ViewGroup viewGroup) {
				// A new row is inflated on every call and the recycled view is ignored. Each row
				// therefore carries exactly one watcher, while a reused row would gain an extra
				// one per bind.
				View convertView = getLayoutInflater().inflate(R.layout.wallet_item_change_check_num, null);
				TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
				TextView scoreUnitView = (TextView) convertView.findViewById(R.id.tv_score);
				final EditText editText = (EditText) convertView.findViewById(R.id.et_score);
				// The text is set before the watcher is attached, so filling a row does not count
				// as an edit.
				editText.setText(cutGoods.get(i).Num + "");
				editText.setSelection(editText.getText().toString().length());
				// The position stored here is how the watcher finds its entry in cutGoods.
				editText.setTag(i);
				nameView.setText(cutGoods.get(i).Name);
				scoreUnitView.setText(cutGoods.get(i).Unit);
				// 输入变化时更新该物品数量和合计数量，并记录修改
				editText.addTextChangedListener(new SimpleTextWatcher() {

					@Override
					public void afterTextChanged(Editable s) {
						// Cleared text is ignored, so the item keeps its last number and any
						// earlier entry in changedNums remains. Text that is not an int, such as a
						// value beyond the int range, is ignored in the same way.
						if (!TextUtils.isEmpty(s.toString())) {
							int postion = (Integer) editText.getTag();
							try {
								cutGoods.get(postion).Num = Integer.parseInt(s.toString());
							} catch (NumberFormatException e) {
								return;
							}
							// The total is summed over all entries. For example, entries 3 and 5
							// with the 5 edited to 7 show "10 " plus the unit.
							int num = 0;
							for (CutGoodsEntity cut : cutGoods) {
								num += cut.Num;
							}
							typeNumView.setText(num + " " + unit);
							LogManager.debug("s" + cutGoods.get(postion).Name + "------" + cutGoods.get(postion).Num);
							// The raw text is stored, not the parsed number, so "007" is sent as
							// typed even though Num becomes 7.
							changedNums.put(cutGoods.get(postion).Id, s.toString());
						}
					}
				});
				if (clickStatus == 1) {
					editText.setEnabled(false);
				} else {
					editText.setEnabled(true);
				}
				return convertView;
			}

			@Override
			public long getItemId(int i) {
				// Every row reports id 0.
				return 0;
			}

			@Override
			public Object getItem(int i) {
				return cutGoods.get(i);
			}

			@Override
			public int getCount() {
				return cutGoods.size();
			}
		};
		loadCheckInfo();
	}

	/**************************加载提成明细********************************/
	private void loadCheckInfo() {
		// Content stays hidden until showCheckInfo finds at least one entry.
		titleLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		enterButton.setVisibility(View.GONE);
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("goodsId", goodsId);
		params.put("selectedDay", clickDate);
		HttpUtil.request(this, "MyWallet/GetUserCutInfosByDayAndGoods", params, new ObjectResponseHandler<ChangeCheckInfo>(ChangeCheckInfo.class, false, false) {

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onError(ErrorInfo errorInfo, String errorMsg) {
				super.onError(errorInfo, errorMsg);
				// Retryable errors get a retry action that hides the empty view and reloads. Other
				// errors show a server error with no retry.
				if (errorInfo.isRetryable()) {
					emptyView.showNetError(true, new OnClickListener() {

						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadCheckInfo();
						}
					});
				} else
					emptyView.showServerError();
				emptyView.setVisibility(View.VISIBLE);
			}

			public void showCheckInfo(ChangeCheckInfo result) {
				List<CutGoodsEntity> cutGoodsEntities = result.CutGoods;
				cutGoods.clear();
				// A null CutGoods leaves the list empty, which leads to the empty-result view
				// below.
				if (cutGoodsEntities != null)
					cutGoods.addAll(cutGoodsEntities);
				amount = result.Amount;
				unit = result.Unit;
				goodsName = result.GoodsName;
				typeNameView.setText(goodsName + "");
				// For example, Amount 2.5 with Unit "kg" shows "2.5元/kg".
				typePriceView.setText(amount + "元/" + unit);
				int num = 0;
				for (CutGoodsEntity cut : cutGoods) {
					num += cut.Num;
				}
				typeNumView.setText(num + " " + unit);
				// Setting the adapter again rebuilds every row from the refilled cutGoods.
				listView.setAdapter(adapter);
				// With no entries, the header, list and button stay hidden and only the empty view
				// shows.
				if (cutGoods.isEmpty()) {
					emptyView.showEmptyResult();
					emptyView.setVisibility(View.VISIBLE);

				} else {
					titleLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
					if (clickStatus != 1)
						enterButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onSuccess(ChangeCheckInfo result) {
				showCheckInfo(result);
			}

		});
	}

}
