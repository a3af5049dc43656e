/*
 * Loads the items to report from "ImportData/GetImportDataItemsForReport", shows each one's name,
 * unit and value field, and submits the entered values to "ImportData/SumbitImportData". The
 * header's right button opens LastUpdateImportantDataTipActivity. After loading, runInBackground
 * counts items that already have a DataValue. onComplete then hides the done button if all are
 * filled and builds the adapter. Row watchers keep selectMap, keyed by item Id, in step with the
 * fields, and the done button validates that map and serializes it.
 */
package com.tormerex.cloud.activity.manager;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.ImportantData;
import com.tormerex.cloud.bean.ImportantDataUpdate;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.cloud.net.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UpdateImportantDataTipActivity extends BaseActivity {

	/**
	 * Size of the loaded list, compared with filledCount.
	 */
	private int totalCount;
	/**
	 * Created once in onCreate and only appended to. It is used solely to test whether the entered
	 * values are all blank.
	 */
	private StringBuilder sb;
	private BaseAdapter adapter;
	private List<ImportantData> dataList;
	private ListView listView;
	/**
	 * Item Id to the non-blank text typed here. Clearing a field removes its key, and rows whose
	 * key is present stay editable.
	 */
	private HashMap<String, String> selectMap = new HashMap<String, String>();
	private Button doneBtn;
	/**
	 * Number of items that arrived with a non-empty DataValue, counted once after loading.
	 */
	private int filledCount;

	public UpdateImportantDataTipActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.acticity_update_importang_data_tip);

		getHeadBar().setTitleText("重要数据上报");
		getHeadBar().setRightText("上次填报");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpToActivity(LastUpdateImportantDataTipActivity.class);
			}
		});
		sb = new StringBuilder();

		doneBtn = (Button) findViewById(R.id.bt_done);
		doneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogManager.debug("size" + totalCount);
				LogManager.debug("selectMap.size" + selectMap.size());
				// Two guards apply: an empty map, and values whose concatenation is blank after
				// trim.
				if (selectMap.size() == 0) {
					ToastUtil.show("填写的至少有一项不能为空,请填写");
				} else {

					Set<Map.Entry<String, String>> set = selectMap.entrySet();
					for (Map.Entry<String, String> entry : set) {
						sb.append(entry.getValue());
						System.out.println("key= " + entry.getKey() + " and value= " + entry.getValue());
					}
					if (TextUtils.isEmpty(sb.toString().trim())) {
						ToastUtil.show("填写的至少有一项不能为空,请填写");
					} else {
						List<ImportantDataUpdate> dataList = new ArrayList<ImportantDataUpdate>();
						// Each entry becomes one ImportantDataUpdate of item Id and typed value,
						// in map order.
						for (String string : selectMap.keySet()) {
							dataList.add(new ImportantDataUpdate(string, selectMap.get(string)));
						}
						String jsonStr = JsonUtils.toJson(dataList);
						LogManager.debug("jsonStr" + jsonStr);
						submitData(jsonStr);
					}

				}

			}
		});

		listView = (ListView) findViewById(R.id.lv_list);

		loadData();

	}

	/**
	 * 填写的提交接口
	 */
	private void submitData(String jsonStr) {

		// Session parameters plus the JSON array under "reportData".
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("reportData", jsonStr);
		HttpUtil.request(UpdateImportantDataTipActivity.this, "ImportData/SumbitImportData", params,
				new HttpResultHandler() {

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
						boolean isDone = true;
						for (ImportantData date : dataList) {
							LogManager.debug("date---" + date.DataValue);
							isDone = isDone && !TextUtils.isEmpty(date.DataValue);
							if (!isDone) {
								break;
							}
						}
						ToastUtil.show("上报成功");
						destroyCurrentActivity();
					}
				});

	}

	/**
	 * 重要数据填写列表数据加载
	 */
	private void loadData() {

		RequestParams params = new RequestParams(App.sessionParams);
		HttpUtil.request(UpdateImportantDataTipActivity.this, "ImportData/GetImportDataItemsForReport", params,
				new ListResponseHandler<ImportantData>(ImportantData.class) {

					@Override
					protected void handStart() {
						showMyDialog();
					}

					@Override
					protected void handFinish() {
						closeMyDialog();
					}

					@Override
					public void onSuccess(List<ImportantData> list) {
						// A null list only shows a toast. An empty list builds no adapter, so the
						// list stays blank.
						if (list != null) {
							dataList = list;
							totalCount = dataList.size();
							if (!dataList.isEmpty()) {
								// The adapter is created only in onComplete, after the count has
								// run. For example, with 5 items all filled the done button is
								// hidden; with 3 of 5 filled it stays visible.
								asyOperation(new OperationCallback() {

									@Override
									public void onComplete() {
										if (filledCount == totalCount) {
											doneBtn.setVisibility(View.INVISIBLE);
										} else {
											doneBtn.setVisibility(View.VISIBLE);
										}
										refreshAdapter();
										
									}

									@Override
									public void runInBackground() {
										for (ImportantData importantData : dataList) {
											if (!TextUtils.isEmpty(importantData.DataValue)) {
												filledCount++;
											}
										}
									}

									@Override
									public void prepare() {

									}
								});
							}
						} else {
							ToastUtil.show("无数据");
						}

					}
				});
	}

	/**
	 * 数据填写适配器
	 */
	private void refreshAdapter() {
		// The adapter is built on the first call and only notified afterwards; it is set on the
		// list either way.
		if (adapter == null) {
			adapter = new BaseAdapter() {

				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					// A fresh row is inflated on every call, so no watcher from an earlier binding
					// remains on the field.
					convertView = getLayoutInflater().inflate(R.layout.item_update_important_data, null);
					TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					final EditText et_value = (EditText) convertView.findViewById(R.id.et_value);
					TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
					tv_name.setText(dataList.get(position).Name + "");

					tv_type.setText(dataList.get(position).Unit + "");

					// A row is editable if the server sent no value or the user has typed into it
					// here. IsInt equal to 2 allows decimals such as "12.5"; any other value
					// allows digits only.
					if (TextUtils.isEmpty(dataList.get(position).DataValue) || selectMap.containsKey(dataList.get(position).Id)) {
						if (2 == dataList.get(position).IsInt) {
							et_value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						} else {
							et_value.setInputType(InputType.TYPE_CLASS_NUMBER);
						}

						// Typed text is restored when the row is rebound. This happens before the
						// watcher is attached, so it does not fire.
						et_value.setText(selectMap.containsKey(dataList.get(position).Id) ? selectMap.get(dataList.get(position).Id) : "");
						et_value.setEnabled(true);

					} else {
						// A value already reported is shown read-only.
						et_value.setText(dataList.get(position).DataValue + "");
						et_value.setEnabled(false);
					}

					et_value.setTag(position);
					et_value.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							int pos = (Integer) et_value.getTag();
							// Non-blank text updates DataValue and selectMap. Blank text sets
							// DataValue to "" and drops the key, so clearing the only entered
							// field makes the done button show its toast.
							if (!TextUtils.isEmpty(s.toString().trim())) {
								dataList.get(pos).DataValue = s.toString();
								selectMap.put(dataList.get(pos).Id, s.toString());
								LogManager.debug("s" + dataList.get(pos).Name + "------" + dataList.get(pos).DataValue);
								LogManager.debug("put" + dataList.get(pos).DataValue);
							} else {
								dataList.get(pos).DataValue = "";
								if (selectMap.containsKey(dataList.get(pos).Id)) {
									selectMap.remove(dataList.get(pos).Id);
									LogManager.debug("remove" + dataList.get(pos).DataValue);
								}
							}
						}
					});

					return convertView;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public int getCount() {
					return dataList.size();
				}
			};
		} else {
			adapter.notifyDataSetChanged();
		}
		listView.setAdapter(adapter);
	}
}
