/*
 * Lets the user pick one dish category from a list passed in through the intent and sends the
 * choice back to the caller. onCreate builds a vertical layout holding a ListView and sets up the
 * head bar. It then reads the category list, drops entries whose IsMine equals 1 and binds the
 * rest. Tapping a row stores it in selectedType and redraws the list so only that row's marker is
 * selected. The confirm button returns the stored type as the "dishType" extra with RESULT_OK, or
 * shows a toast when nothing has been chosen.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.DishMain.DishType;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.view.HeadBar;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 选择所属菜品类别
 * */
public class ChooseType4DishActivity extends BaseActivity {

	private ArrayList<DishType> dishTypes;
	private ListView listView;
	private CommonAdapter<DishType> adapter;
	/**
	 * Stays null until a row is tapped, which is how the confirm button tells that nothing was
	 * picked.
	 */
	private DishType selectedType = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout contentView = new LinearLayout(this);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setBackgroundColor(Color.parseColor("#ebebeb"));
		listView = new ListView(this);
		listView.setDivider(null);
		listView.setCacheColorHint(Color.TRANSPARENT);
		contentView.addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setContentView(contentView);
		
		setupHeadBar();
		
		// If the extra is absent, showDishTypes is never called, so no adapter is set and the list
		// stays empty.
		dishTypes = getIntent().getParcelableArrayListExtra("allTypeList");
		if (dishTypes != null) {
			// An explicit iterator is used because removing items inside a for-each loop would
			// throw ConcurrentModificationException.
			Iterator<DishType> iterator = dishTypes.iterator();
			while (iterator.hasNext()) {
				DishType type = iterator.next();
				if (type.IsMine == 1) iterator.remove();
			}
			showDishTypes();
		}
	}

	private void setupHeadBar() {
		HeadBar headBar = getHeadBar();
		headBar.setTitleText("选择菜品类别");
		headBar.setLeftText("返回");
		headBar.setRightText("确定");
		headBar.setRightListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (selectedType == null) {
					ToastUtil.show("请选择菜品种类");
				} else {
					Intent intent = new Intent();
					intent.putExtra("dishType", selectedType);
					setResult(RESULT_OK, intent);
					destroyActivity(false);
				}
			}
		});
		headBar.setRightVisible(true);
	}
	
	private void showDishTypes() {
		// The adapter and click listener are created only once; later calls just redraw the rows.
		if (adapter == null) {
			adapter = new CommonAdapter<DishType>(this, dishTypes, R.layout.item_choose_type_4_dish) {
				
				@Override
				public void bindData(ViewHolder holder, DishType item, int position) {
					// Reference equality is enough because selectedType is always taken from the
					// same list the adapter shows.
					holder.getView(R.id.v).setSelected((selectedType != null) && (selectedType == item));
					holder.setText(R.id.tv_name, item.Name);
				}
			};
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					selectedType = (DishType) parent.getItemAtPosition(position);
					adapter.notifyDataSetChanged();
				}
			});
		} else adapter.notifyDataSetChanged();
	}
	
}
