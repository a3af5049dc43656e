/*
 * Lets the user pick one dish category from a list passed in through the intent extra
 * "allTypeList" and sends it back to the caller. Categories whose IsMine is 1 are removed first. A
 * row tap records the choice and redraws the list so the row is highlighted. The confirm button
 * returns the choice as "dishType" with RESULT_OK.
 */
package com.tormerex.cloud.module.foundation.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.foundation.DishMain.DishType;
import com.tormerex.cloud.view.HeadBar;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 选择菜品类别
 */
public class ChooseType4DishActivity extends BaseActivity{
	
	private ArrayList<DishType> dishTypes;
	private ListView dishListView;
	private BaseListAdapter<DishType> typeAdapter;
	
	/**
	 * Stays null until a row is tapped. While it is null, confirm only shows a toast and returns
	 * nothing.
	 */
	private DishType selectedType = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#ebebeb"));
		dishListView = new ListView(this);
		dishListView.setDivider(null);
		dishListView.setCacheColorHint(Color.TRANSPARENT);
		// The list is built in code, with no XML layout, and sits inside a vertical container that
		// supplies the grey background.
		layout.addView(dishListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(layout);
		
		initHeadBar();
		dishTypes=this.getIntent().getParcelableArrayListExtra("allTypeList");
		if(dishTypes!=null){
			//去掉IsMine为1的类别
			Iterator<DishType> it=dishTypes.iterator();
			while(it.hasNext()){
				if(it.next().IsMine==1){
					it.remove();
				}
			}
			// If the extra is missing, no adapter is attached and the list stays empty.
			initList();
		}
	}
	
	private void initHeadBar() {
		HeadBar headBar = getHeadBar();
		headBar.setTitleText("选择菜品类别");
		headBar.setLeftText("返回");
		headBar.setRightText("确定");
		headBar.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedType == null) {
					ToastUtil.show("请选择菜品种类");
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("dishType", selectedType);
				setResult(Activity.RESULT_OK, intent);
				destroyActivity(false);
			}
		});
		headBar.setRightVisible(true);
	}
	
	private void initList(){
		if(typeAdapter==null){
			typeAdapter=new BaseListAdapter<DishType>(this, dishTypes, R.layout.foundation_item_choose_type_4_dish_layout){
				@Override
				public void bindData(ViewHolder holder, DishType type, int position) {
					// The selection is matched by object identity. That works because the selected
					// object is the same instance the adapter holds.
					holder.findView(R.id.v).setSelected(selectedType != null && selectedType == type);
					holder.setText2(R.id.tv_name, type.Name);
				}
			};
			dishListView.setAdapter(typeAdapter);
			dishListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectedType= (DishType) parent.getItemAtPosition(position);
					// A full refresh is needed so the previously highlighted row is redrawn as not
					// selected.
					typeAdapter.notifyDataSetChanged();
				}
			});
		}else{
			typeAdapter.notifyDataSetChanged();
		}
		
	}

}
