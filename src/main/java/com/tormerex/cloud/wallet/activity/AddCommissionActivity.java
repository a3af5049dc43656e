/*
 * Lets the user pick goods from one day's sales and add commission for them. onCreate reads an
 * earlier list of updates and a date from the launching intent, builds the views, then fetches
 * that day's sale goods grouped by type. The goods are shown in an expandable tree that a search
 * box can narrow. Checking a child row opens a quantity dialog, and the choice is kept in
 * checkedMap and selectedGoods, both keyed by goods Id. The head bar confirm button merges the
 * selections with the incoming list, posts them as JSON and returns RESULT_OK to the caller.
 */
package com.tormerex.cloud.wallet.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CommissionUpDate;
import com.tormerex.cloud.bean.MyCommissionDay;
import com.tormerex.cloud.callback.JsonCallback;
import com.tormerex.cloud.callback.RequestCallback2;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.sortkey.DialogUtil;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.JsonUtil;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.view.SearchView;
import com.tormerex.cloud.wallet.R;
import com.tormerex.cloud.wallet.view.IphoneTreeView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddCommissionActivity extends BaseActivity {

	private IphoneTreeView treeView;

	private CommissionAdapter adapter;

	private List<CommissionUpDate> commissionUpdates;

	private String selectedDate;//选中的时间
	/**
	 * Quantity last parsed by the dialog's confirm button; it is copied into the chosen CutGoods
	 * straight away.
	 */
	private int num;

	private SearchView searchView;

	/**
	 * Keyed by goods Id rather than row position, so a row's checked state survives view recycling
	 * and search filtering, which both change positions.
	 */
	private HashMap<String, Boolean> checkedMap = new HashMap<String, Boolean>();//保存每个条目的被勾选状态

	/**
	 * The values are the same CutGoods objects the adapter shows, so quantities written by the
	 * dialog are the ones read back when uploading.
	 */
	private HashMap<String, MyCommissionDay.GoodsTypes.CutGoods> selectedGoods = new HashMap<String, MyCommissionDay.GoodsTypes.CutGoods>();//保存所有的被选中条目

	/**
	 * This single list instance is handed to CommissionFilter in initViews and refilled in place
	 * by loadSaleGoods, so the filter always searches the latest loaded data.
	 */
	private List<MyCommissionDay.GoodsTypes> goodsTypes = new ArrayList<MyCommissionDay.GoodsTypes>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_activity_add_commission);
		Intent intent = getIntent();
		// May be null; any entries are appended to the upload unchanged when the user confirms.
		commissionUpdates = (List<CommissionUpDate>) intent.getSerializableExtra("list");
		selectedDate = intent.getStringExtra("time");
		if (commissionUpdates != null)
			LogUtil.log("list------" + commissionUpdates.size());
		// initViews must run first, because the load callback uses treeView and the filter is
		// built over goodsTypes.
		initViews();
		loadSaleGoods();
	}

	/**
	 * 获取可提成的商品
	 */
	private void loadSaleGoods() {
		RequestParams params = new RequestParams(AppContext.defaultParams);
		LogUtil.log("clickDate" + selectedDate);
		params.put("selectedDay", selectedDate);
		HttpHelper.request(this, "MyWallet/GetSaleGoods", params, new JsonCallback(MyCommissionDay.class) {

			public void onDataLoaded(MyCommissionDay myMonthCommission) {
				LogUtil.log("MyCommissionDay-----" + myMonthCommission);
				if (myMonthCommission != null) {
					// The list is cleared and refilled rather than reassigned, so the filter and
					// the first adapter keep pointing at current data.
					goodsTypes.clear();
					if (myMonthCommission.GoodsTypes != null)
						goodsTypes.addAll(myMonthCommission.GoodsTypes);
					// If the response has no goods types, showGoodsTypes is not called and the
					// tree is left as it was.
					if (goodsTypes != null && goodsTypes.size() > 0) {
						showGoodsTypes(goodsTypes);
					}
				}
			}

			@Override
			protected void handFinish() {

			}

			@Override
			protected void handStart() {

			}

			@Override
			public void onSuccess(Object result) {
				// The result is cast to MyCommissionDay, the class passed to JsonCallback, and
				// handled in onDataLoaded.
				onDataLoaded((MyCommissionDay) result);
			}
		});
	}

	/**
	 * 弹出数量选择框
	 */
	private void showNumDialog(final CheckBox checkBox, final MyCommissionDay.GoodsTypes.CutGoods cutGoods) {
		View layout = getLayoutInflater().inflate(R.layout.wallet_dialog_pick_mycommission_num, null);
		// The positive button gets a null listener here and a real one after show(), so that
		// invalid input can keep the dialog open instead of dismissing it.
		final AlertDialog dialog = DialogUtil.createBuilder(this).setCancelable(false)
				.setView(layout).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Unchecking fires the row's checkbox listener, which resets the goods
						// quantity to 0 and removes it from selectedGoods.
						checkBox.setChecked(false);
					}
				})
				.setPositiveButton("确定", null)
				.create();
		TextView tvName = (TextView) layout.findViewById(R.id.tv_name);
		TextView tvPrice = (TextView) layout.findViewById(R.id.tv_price);
		final EditText et = (EditText) layout.findViewById(R.id.et_num);
		et.setFocusable(true);
		// The quantity defaults to 1, with the cursor placed after it.
		et.setText("1");
		et.setSelection(et.getText().toString().length());
		final TextView tv_unit = (TextView) layout.findViewById(R.id.tv_unit);
		tvName.setText("" + cutGoods.Name);
		tvPrice.setText(cutGoods.Amount + "元");
		tv_unit.setText("" + cutGoods.Unit);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager) AddCommissionActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et, 1);
			}
		});
		dialog.show();
		// getButton only returns the button once the dialog is shown, hence this comes after
		// show(); this listener takes over the default dismiss on click.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = et.getText().toString().trim();
				if (TextUtils.isEmpty(str)) {
					ToastUtil.show("请输入数量");
					return;
				} else {
					try {
						// Empty text, text that is not a number, or a number beyond int range
						// shows a toast and leaves the dialog open.
						num = Integer.parseInt(str);
					} catch (NumberFormatException e) {
						ToastUtil.show("请输入数量");
						return;
					}
					// Entering 0 unchecks the box, which through the checkbox listener removes the
					// goods from the selection. Any other value is stored on the shared CutGoods.
					if (num == 0)
						checkBox.setChecked(false);
					else {
						LogUtil.log("newNUm" + num);
						cutGoods.Num = num;
						LogUtil.log("cutGoods" + cutGoods.Name + cutGoods.Num);
					}
					// Redraws the rows so the quantity label shows the value just entered.
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Used both for loaded data and for filter results. The adapter is built once and later only
	 * has its list swapped. A null or empty list, such as a search with no match, hides the tree.
	 */
	private void showGoodsTypes(List<MyCommissionDay.GoodsTypes> result) {
		if (result != null && result.size() > 0) {
			treeView.setVisibility(View.VISIBLE);
			if (adapter == null) {
				adapter = new CommissionAdapter(result);
				treeView.setAdapter(adapter);
			} else {
				adapter.updateData(result);
			}
		} else {
			treeView.setVisibility(View.GONE);
		}

	}

	/**
	 * 初始化试图
	 */
	private void initViews() {
		getHeadBar().setRightText("确定");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only goods checked on this screen count. With none checked a toast is shown and
				// nothing is sent, even if the incoming list has entries.
				if (selectedGoods.size() > 0) {
					List<CommissionUpDate> saveGoodsId = new ArrayList<CommissionUpDate>();
					for (String key : selectedGoods.keySet()) {//填充提取过所有选中的子条目数据
						// For example, one selection {"a": Num 2} plus an incoming list of 3
						// entries gives 4 CommissionUpDate entries in the posted JSON.
						saveGoodsId.add(new CommissionUpDate(key, selectedGoods.get(key).Num));
					}
					if (commissionUpdates != null && commissionUpdates.size() != 0) {
						saveGoodsId.addAll(commissionUpdates);
					}
					String saveJson = JsonUtil.toJson(saveGoodsId);
					LogUtil.log("个数:" + saveGoodsId.size());
					RequestParams params = new RequestParams(AppContext.defaultParams);
					params.put("saleGoodsAndNums", saveJson.toString());
					LogUtil.log("saleGoodsAndNum::::::" + saveJson.toString());
					params.put("selectedDate", selectedDate);
					LogUtil.log("clickDate::::::" + selectedDate);
					HttpHelper.request(mContext, "MyWallet/AddSaleGoods", params, new RequestCallback2(true, false) {

						@Override
						protected void handFinish() {
							closeMyDialog();
						}

						@Override
						protected void handStart() {
							// A progress dialog is shown while the request runs and closed in
							// handFinish.
							showMyDialog();
						}

						@Override
						public void onSuccess(String result) {
							Intent intent = new Intent();
							// The caller receives RESULT_OK together with clickStatu = 2, and then
							// this screen is closed.
							intent.putExtra("clickStatu", 2);
							setResult(RESULT_OK, intent);
							destroyCurrentActivity();
						}
					});
				} else {
					ToastUtil.show("未增加提成");
				}
			}
		});
		getHeadBar().setTitleText(selectedDate + "新增提成");

		treeView = (IphoneTreeView) findViewById(R.id.iphone_tree_view);
		// The filter holds the goodsTypes field list itself, so data loaded later is searched
		// without building a new filter.
		CommissionFilter filter = new CommissionFilter(goodsTypes);
		searchView = (SearchView) findViewById(R.id.searchView);
		// The search runs as the text changes. The filter does its work off the UI thread and
		// delivers results through publishResults.
		searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);//搜索模式
		searchView.setClearCommit(true);
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {
			@Override
			public void onSearch(String text) {
				filter.filter(text);
			}
		});
		View headerView = LayoutInflater.from(this).inflate(R.layout.wallet_add_cut_group_view,
				treeView, false);
		// The pinned header uses the group row layout and is filled in by configureHeader.
		treeView.setHeaderView(headerView);
		// The built-in indicator is removed because getGroupView sets its own expanded or
		// collapsed image.
		treeView.setGroupIndicator(null);
	}

	/**
	 * Feeds the tree with goods types as groups and their CutGoods as children. Through
	 * HeaderAdapter it also drives the pinned group header of IphoneTreeView.
	 */
	public class CommissionAdapter extends BaseExpandableListAdapter implements IphoneTreeView.HeaderAdapter {

		private List<MyCommissionDay.GoodsTypes> goodsTypes;

		private LayoutInflater inflater;
		/**
		 * Despite its name, this holds the click status that IphoneTreeView stores for each group
		 * position, and reads back as 0 when unset.
		 */
		private SparseArray<Integer> childCounts;

		public CommissionAdapter(List<MyCommissionDay.GoodsTypes> goodsTypes) {
			this.goodsTypes = goodsTypes;
			childCounts = new SparseArray<Integer>();
			inflater = LayoutInflater.from(AddCommissionActivity.this);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return goodsTypes.get(groupPosition).CutGoods.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder = null;
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = inflater.inflate(R.layout.wallet_add_cut_child_item, parent, false);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
				holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);

				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			// The Id is the stable key for the checked state and the selection, whatever position
			// the row has now.
			final String id = goodsTypes.get(groupPosition).CutGoods.get(childPosition).Id;//定位唯一的一个子条目数据
			final MyCommissionDay.GoodsTypes.CutGoods cutGoods = goodsTypes.get(groupPosition).CutGoods.get(childPosition);
			holder.nameView.setText(goodsTypes.get(groupPosition).CutGoods.get(childPosition).Name);
			holder.priceView.setText(goodsTypes.get(groupPosition).CutGoods.get(childPosition).Amount + "元");
			holder.numView.setText(goodsTypes.get(groupPosition).CutGoods.get(childPosition).Num + goodsTypes.get(groupPosition).CutGoods.get(childPosition).Unit);
			// A quantity of 0 hides the label but keeps its space, so the row layout does not
			// shift.
			if (goodsTypes.get(groupPosition).CutGoods.get(childPosition).Num == 0) {
				holder.numView.setVisibility(View.INVISIBLE);
			} else {
				holder.numView.setVisibility(View.VISIBLE);
			}
			final ChildViewHolder currentHolder = holder;
			// The listener is attached before the state is restored below. A recycled box whose
			// checked state differs from this row's stored state therefore fires it for this row.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checkedMap.put(id, isChecked);//保存子条目选中状态
					if (isChecked) {
						// The dialog opens only on the first check of a goods item. Rebinding a
						// row that is already selected does not reopen it.
						if (!selectedGoods.containsKey(id)) {//选中的object里面进行存值
							// showNumDialog returns as soon as the dialog is shown, so the label
							// set next shows the quantity from before confirmation.
							// notifyDataSetChanged after confirmation refreshes it.
							showNumDialog(currentHolder.checkBox, goodsTypes.get(groupPosition).CutGoods.get(childPosition));
							currentHolder.numView.setText(goodsTypes.get(groupPosition).CutGoods.get(childPosition).Num
									+ goodsTypes.get(groupPosition).CutGoods.get(childPosition).Unit);
							LogUtil.log("cutGoods" + goodsTypes.get(groupPosition).CutGoods.get(childPosition).Name + goodsTypes.get(groupPosition).CutGoods.get(childPosition).Num);
							currentHolder.numView.setVisibility(View.VISIBLE);
							// The goods count as selected immediately; cancelling the dialog or
							// entering 0 unchecks the box and removes them again.
							selectedGoods.put(id, cutGoods);
						}
					} else {
						// Unchecking clears the quantity, so a later re-check starts fresh and the
						// row stops showing the old number.
						cutGoods.Num = 0;
						currentHolder.numView.setVisibility(View.INVISIBLE);
						selectedGoods.remove(id);
					}
				}
			});
			// Rows never touched show as unchecked.
			if (!checkedMap.containsKey(id)) {//判断子条目状态
				holder.checkBox.setChecked(false);
			} else {
				holder.checkBox.setChecked(checkedMap.get(id));
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return goodsTypes.get(groupPosition).CutGoods.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return goodsTypes.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return goodsTypes.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.wallet_add_cut_group_view, null);
			}
			TextView groupNameView = (TextView) convertView.findViewById(R.id.group_name);
			groupNameView.setText(goodsTypes.get(groupPosition).TypeName);
			ImageView indicatorView = (ImageView) convertView.findViewById(R.id.group_indicator);
			TextView onlineCount = (TextView) convertView.findViewById(R.id.online_count);
			// The count is the children currently in the adapter's list, so after a search it
			// counts only the matches.
			onlineCount.setText(getChildrenCount(groupPosition) + "");
			if (isExpanded) {
				indicatorView.setBackgroundResource(R.drawable.is_showing);
			} else {
				indicatorView.setBackgroundResource(R.drawable.no_showing);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Read by IphoneTreeView for the pinned header. It returns 2 on a group's last child (for
		 * example childPosition 2 of 3 children), 0 on a collapsed group row (childPosition -1),
		 * and 1 otherwise.
		 */
		@Override
		public int getHeaderState(int groupPosition, int childPosition) {
			final int childCount = getChildrenCount(groupPosition);
			if (childPosition == childCount - 1) {
				return 2;
			} else if (childPosition == -1
					&& !treeView.isGroupExpanded(groupPosition)) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
			MyCommissionDay.GoodsTypes group = goodsTypes.get(groupPosition);
			((TextView) header.findViewById(R.id.group_name)).setText(group.TypeName);
			((TextView) header.findViewById(R.id.online_count)).setText("" + getChildrenCount(groupPosition));
		}

		@Override
		public void setGroupClickStatus(int groupPosition, int status) {
			childCounts.put(groupPosition, status);
		}

		@Override
		public int getGroupClickStatus(int groupPosition) {
			return childCounts.get(groupPosition, 0);
		}

		private class ChildViewHolder {
			public TextView nameView;
			public TextView priceView;
			public TextView numView;
			public CheckBox checkBox;
		}

		/**
		 * Swaps in the given list reference and redraws; used for reloads and for search results.
		 */
		public void updateData(List<MyCommissionDay.GoodsTypes> mGoodsTypes) {
			this.goodsTypes = mGoodsTypes;
			notifyDataSetChanged();
		}
	}

	/**
	 * Narrows the goods types to children whose Name contains the query. A type with no matching
	 * child is dropped.
	 */
	class CommissionFilter extends Filter {

		List<MyCommissionDay.GoodsTypes> source;//被搜索的大类

		CommissionFilter(List<MyCommissionDay.GoodsTypes> _source) {
			this.source = _source;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			List<MyCommissionDay.GoodsTypes> keepGoodTypes = new ArrayList<MyCommissionDay.GoodsTypes>();//需要保留的大类
			// An empty query returns the whole source. A null source leaves the values null, and
			// showGoodsTypes then hides the tree.
			if (TextUtils.isEmpty(constraint)) {
				synchronized (this) {
					if (source != null) {
						results.values = source;
					}
				}
			} else {
				synchronized (this) {
					keepGoodTypes.clear();
					// With no data to search, the results keep null values, which also hides the
					// tree.
					if (source == null || source.isEmpty())//如果被搜索的数据为空
						return results;//不处理
					for (MyCommissionDay.GoodsTypes myGoodsTypes : source) {
						// A new type object is built holding only the TypeName and the matched
						// children. The children are the same CutGoods objects, so quantities and
						// selections carry across searches.
						MyCommissionDay.GoodsTypes keepItem = new MyCommissionDay.GoodsTypes();//需要保留的大类的子类
						List<MyCommissionDay.GoodsTypes.CutGoods> cutGoods = new ArrayList<MyCommissionDay.GoodsTypes.CutGoods>();//用于保存过滤后的数据
						List<MyCommissionDay.GoodsTypes.CutGoods> actualCutGoods = myGoodsTypes.CutGoods;//实际大类子类的一个集合
						if (actualCutGoods != null && actualCutGoods.size() > 0) {
							cutGoods.clear();
							for (MyCommissionDay.GoodsTypes.CutGoods actualCutGood : actualCutGoods) {//判断大类内的所有子类
								// Case-sensitive substring match: the query "ea" keeps "Tea" but
								// not "TEA" or "Cola".
								if (actualCutGood.Name.contains(constraint.toString())) {//如果名字匹配
									cutGoods.add(actualCutGood);
									keepItem.CutGoods = cutGoods;

								}
							}
						}
						if (cutGoods != null && cutGoods.size() > 0) {
							keepItem.TypeName = myGoodsTypes.TypeName;//小类和大类拼装到一块了
							keepGoodTypes.add(keepItem);
						}
					}
					results.values = keepGoodTypes;//存入过滤后的结果
				}
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence arg0, FilterResults results) {
			LogUtil.log("results.values--" + (List<MyCommissionDay.GoodsTypes>) results.values);
			// Runs on the UI thread. The filtered list replaces the adapter data, or hides the
			// tree when it is null or empty.
			showGoodsTypes((List<MyCommissionDay.GoodsTypes>) results.values);
		}
	}
}
