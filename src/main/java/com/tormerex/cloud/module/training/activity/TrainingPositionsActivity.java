/*
 * Lets the user choose one training position from a list and returns it to the caller. onCreate
 * reads the "type" extra into positionType and calls loadPositions, which sends it along with the
 * session parameters. On success, showPositions sets Type to 0 on Post items and 1 on Special
 * items, selects the item whose Id matches the "selectId" extra, appends both lists to items and
 * attaches a PositionAdapter. The adapter keeps a single selection by pairing selectedItem with
 * the CheckBox that shows it. The confirm button returns selectedItem under "item" with RESULT_OK,
 * even when nothing is selected.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Item;
import com.tormerex.cloud.bean.training.FilterPosition;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.view.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择培训岗位
 */
public class TrainingPositionsActivity extends BaseActivity {

	private TextView titleView;
	private ListView listView;
	private EmptyView emptyView;

	private PositionAdapter adapter;
	private List<Item> items = new ArrayList<Item>();
	/**
	 * Shared by showPositions, the adapter and the confirm button; null means nothing is selected.
	 */
	private Item selectedItem; //选中项
	private int positionType; //岗位类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.training_activity_positions_layout);
		positionType = getIntent().getIntExtra("type", 0);
		getHeadBar().setTitleText("选择培训岗位");
		titleView = (TextView) findViewById(R.id.titleView);
		listView = (ListView) findViewById(R.id.listView);
		emptyView = (EmptyView) findViewById(R.id.emptyView);

		getHeadBar().setRightText("确定");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("item", selectedItem);
				setResult(RESULT_OK, intent);
				destroyCurrentActivity();
			}
		});

		loadPositions();
	}

	/**
	 * 获取当前人的主副岗位
	 */
	private void loadPositions() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.putInt("type", positionType);
		HttpUtil.request(mContext, "TrainingTask/GetPostAndSpecial", params, new ObjectResponseHandler<FilterPosition>(FilterPosition.class, false, false) {

			@Override
			protected void handStart() {
				super.handStart();
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				super.handFinish();
				closeMyDialog();
			}

			@Override
			public void onError(ErrorInfo errorInfo, String msg) {
				super.onError(errorInfo, msg);
				if (errorInfo.isRetryable())
					emptyView.showNetError(true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Hides the error view before loading again.
							emptyView.setVisibility(View.GONE);
							loadPositions();
						}
					});
				else
					emptyView.showServerError();
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				titleView.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(FilterPosition t) {
				showPositions(t);
			}

			private void showPositions(FilterPosition t) {
				// When the extra is absent, defaultId is null, and TextUtils.equals then matches
				// only items whose Id is also null.
				String defaultId = getIntent().getStringExtra("selectId");
				if (t.Post != null) {
					for (Item i : t.Post) {
						i.Type = 0;
						if (TextUtils.equals(defaultId, i.Id))
							selectedItem = i;
					}
					items.addAll(t.Post);
				}

				if (t.Special != null) {
					for (Item i : t.Special) {
						// A Special item with the same Id as a Post item wins the preselection,
						// because it is checked later and overwrites selectedItem.
						i.Type = 1;
						if (TextUtils.equals(defaultId, i.Id))
							selectedItem = i;
					}
					items.addAll(t.Special);
				}

				// The empty state shows when both lists are null or empty.
				if (items.size() > 0) {
					adapter = new PositionAdapter(mContext, items);
					listView.setAdapter(adapter);
					titleView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
				} else {
					emptyView.showEmptyResult();
					emptyView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					titleView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 岗位适配器
	 */
	public class PositionAdapter extends BaseListAdapter {

		/**
		 * The CheckBox showing selectedItem, so a new selection can uncheck it without rebinding
		 * the whole list.
		 */
		private CheckBox selectedBox;

		public PositionAdapter(Context context, List<Item> datas) {
			super(context, datas, R.layout.training_item_position_layout);
		}

		public void bindItem(ViewHolder holder, final Item item, int position) {
			holder.setText2(R.id.nameView, item.Name);

			final CheckBox checkBox = (CheckBox) holder.findView(R.id.checkView);
			// The checked state comes from comparing with selectedItem by reference, not by Id.
			checkBox.setChecked(selectedItem == item);

			// Keeps selectedBox in step when a row view is rebound to another item. If the box
			// that held the selection now shows an unselected item, the reference is cleared; a
			// box showing the selected item becomes selectedBox.
			if (selectedBox == checkBox && !checkBox.isChecked())
				selectedBox = null;
			else if (checkBox.isChecked())
				selectedBox = checkBox;

			holder.getRootView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the selected row clears the selection, so the confirm button then
					// returns null.
					if (selectedItem == item) {
						selectedItem = null; //取消选中
						checkBox.setChecked(false);
						return;
					}

					selectedItem = item;
					// Example: with A selected, tapping B sets selectedItem to B, unchecks A's box
					// through selectedBox and checks B's box.
					if (selectedBox != null) {
						selectedBox.setChecked(false);
					}
					checkBox.setChecked(true);
					selectedBox = checkBox;
				}
			});
		}

		@Override
		public void bindData(ViewHolder holder, Object item, int position) {
			bindItem(holder, (Item) item, position);
		}

	}
}
