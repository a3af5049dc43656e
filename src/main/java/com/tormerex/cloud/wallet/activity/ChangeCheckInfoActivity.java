/*
 * Loads the per-item commission counts for one goods on one day, shows them in an editable list
 * and sends the edited counts back. The goods id, day and read-only flag come from the launching
 * intent. loadCutInfos fills the shared cutGoods list and reveals the screen. Each row's text
 * watcher writes the typed count into that list, refreshes the total and records the raw text by
 * item Id in changedNums. The enter button turns changedNums into a JSON list for
 * MyWallet/CheckOrgCut and closes the screen once the request succeeds.
 */
package com.tormerex.cloud.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.ChangeCheckInfo;
import com.tormerex.cloud.bean.ChangeCheckInfo.CutGoodsEntity;
import com.tormerex.cloud.bean.ChangeCheckUpDate;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.JsonUtil;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.view.ScrollListView;
import com.tormerex.cloud.wallet.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 修改提成明细
 */
public class ChangeCheckInfoActivity extends BaseActivity {
	private TextView nameView, priceView, numView;
	private ScrollListView listView;
	private String goodsName;
	private float amount;
	private String unit;
	/**
	 * Shared by the adapter and loadCutInfos. It is cleared and refilled on load, and row edits
	 * overwrite each entry's Num in place.
	 */
	private List<CutGoodsEntity> cutGoods = new ArrayList<ChangeCheckInfo.CutGoodsEntity>();
	private BaseAdapter adapter;
	private ScrollView scrollView;
	private Button enterButton;
	/**
	 * Keyed by item Id, so editing the same row again replaces the earlier value and leaves one
	 * entry per item. The value is the typed text, not the parsed number.
	 */
	private HashMap<String, String> changedNums = new HashMap<String, String>();
	private String selectedDay = "";
	private String goodsId = "";
	/**
	 * Read from the extra "clickStatu", which defaults to 0. A value of 1 hides the enter button
	 * and disables every row's input.
	 */
	private int clickStatus;//0可以点击确定按钮 1 不能


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		View view = LayoutInflater.from(this).inflate(R.layout.wallet_activity_change_check_info, null);
		scrollView = new ScrollView(this);
		scrollView.addView(view);
		// Stays hidden until showInfo gets non-null data. A failed load therefore leaves the
		// screen blank apart from the toast.
		scrollView.setVisibility(View.INVISIBLE);
		setContentView(scrollView);
		getHeadBar().setTitleText("物品提成明细");
		Intent intent = getIntent();
		selectedDay = intent.getStringExtra("clickDate");
		goodsId = intent.getStringExtra("goodsId");
		clickStatus=intent.getIntExtra("clickStatu", 0);

		enterButton = (Button) findViewById(R.id.bt_enter);
		if(clickStatus==1){
			enterButton.setVisibility(View.INVISIBLE);
		}
		enterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 去提交
				if (changedNums.isEmpty()) {
					ToastUtil.show("未修改提成数量");
				} else {
					Set<String> set = changedNums.keySet();
					List<ChangeCheckUpDate> list = new ArrayList<ChangeCheckUpDate>();
					// The upload list follows HashMap iteration order, not the on-screen row
					// order.
					for (String key : set) {
						list.add(new ChangeCheckUpDate(key, changedNums.get(key)));
					}
					//转成json
					String json = JsonUtil.toJson(list);
					LogUtil.log("json====" + json);
					RequestParams params = new RequestParams(AppContext.commonParams);
					params.put("saleGoodsAndNums", json);
					HttpHelper.request(ChangeCheckInfoActivity.this, "MyWallet/CheckOrgCut", params, new RequestCallback2() {

						@Override
						protected void handStart() {
						}

						@Override
						public void onSuccess(String t) {
							ToastUtil.show("修改成功");
							// The screen closes only from onSuccess; the empty start and finish
							// handlers leave the screen as it is.
							destroyCurrentActivity();
						}

						@Override
						protected void handFinish() {
						}
					});
				}
			}
		});
		nameView = (TextView) findViewById(R.id.tv_type_name);
		priceView = (TextView) findViewById(R.id.tv_type_price);
		numView = (TextView) findViewById(R.id.tv_type_num);
		listView = (ScrollListView) findViewById(R.id.lv_list);

		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row is inflated on every call and convertView is ignored. Each EditText
				// therefore gets exactly one watcher, and its tag keeps the position that the
				// watcher reads back.
				View view = getLayoutInflater().inflate(R.layout.wallet_item_change_check_num, null);
				TextView textView = (TextView) view.findViewById(R.id.tv_name);
				final TextView tvScroe = (TextView) view.findViewById(R.id.tv_score);
				final EditText scoreEdit = (EditText) view.findViewById(R.id.et_score);
				// The text is set before the watcher is attached, so showing the loaded values
				// records no change.
				scoreEdit.setText(cutGoods.get(position).Num + "");
				scoreEdit.setSelection(scoreEdit.getText().toString().length());
				scoreEdit.setTag(position);
				textView.setText(cutGoods.get(position).Name);
				tvScroe.setText(cutGoods.get(position).Unit);
				scoreEdit.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Empty text is skipped. Clearing a field keeps its previous Num and any
						// earlier changedNums entry.
						if (!TextUtils.isEmpty(s.toString())) {
							int index = (Integer) scoreEdit.getTag();
							try {
								// Text that is not an integer returns before the total and the map
								// are touched, so the item keeps its last valid count.
								cutGoods.get(index).Num = Integer.parseInt(s.toString());
							} catch (NumberFormatException e) {
								return;
							}
							//遍历
							int num = 0;
							// The total is rebuilt over all rows. For example, counts 3 and 5
							// edited to 3 and 7 give 10, shown followed by the unit.
							for (CutGoodsEntity c : cutGoods) {
								num = num + c.Num;
							}
							numView.setText(num + unit);
							LogUtil.log("s" + cutGoods.get(index).Name + "------" + cutGoods.get(index).Num);
							//存数据
							changedNums.put(cutGoods.get(index).Id, s.toString());
						}
					}
				});
				if (clickStatus == 1) {
					scoreEdit.setEnabled(false);
				} else {
					scoreEdit.setEnabled(true);
				}

				return view;
			}

			@Override
			public long getItemId(int position) {
				// Every row reports id 0, and the code here does not use item ids.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return cutGoods.get(position);
			}

			@Override
			public int getCount() {

				return cutGoods.size();
			}
		};

		loadCutInfos();
	}

	/**
	 * Asks for the cut details by goodsId and selectedDay. The progress dialog opens when the
	 * request starts and closes when it finishes.
	 */
	private void loadCutInfos() {// 添加请求参数
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("goodsId", goodsId);
		params.put("selectedDay", selectedDay);
		HttpHelper.request(ChangeCheckInfoActivity.this, "MyWallet/GetUserCutInfosByDayAndGoods", params, new JsonCallback(ChangeCheckInfo.class) {

			@Override
			protected void handStart() {
				showMyDialog();
			}

			public void showInfo(ChangeCheckInfo info) {
				// 有数据
				if (info != null) {
					List<CutGoodsEntity> list = info.CutGoods;
					cutGoods.clear();
					// A null item list leaves cutGoods empty, so the total shows 0 followed by the
					// unit.
					if (list != null) {
						cutGoods.addAll(list);
					}
					amount = info.Amount;
					unit = info.Unit;
					goodsName = info.GoodsName;
					nameView.setText(goodsName + "");
					priceView.setText(amount + "元/" + unit);
					//遍历
					int num = 0;
					for (CutGoodsEntity c : cutGoods) {
						num = num + c.Num;
					}
					numView.setText(num + unit);
					// The adapter is attached only after the data arrives, so the list is never
					// drawn from the empty initial list.
					listView.setAdapter(adapter);
					scrollView.setVisibility(View.VISIBLE);
				} else {
					ToastUtil.show("数据加载失败");
				}
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onSuccess(Object t) {
				showInfo((ChangeCheckInfo) t);
			}
		});
	}

}
