/*
 * Shows a searchable list of ranges loaded from the server, lets the user tick any of them, and
 * hands the ticked ids back to the caller. The ids arrive in the selectIds extra and stay in
 * selectedIds for the whole screen. A new search replaces only the rows shown in rangeItems, so
 * earlier picks survive it. Row taps and the select-all controls both edit selectedIds, and
 * isAllChecked and the select-all box are kept equal to whether every shown row is ticked. The
 * right header button returns selectedIds under selectIds with RESULT_OK and closes the screen.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.SelectRangeItem;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.view.SearchView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class SelectInspectionActivity extends BaseActivity {

    // 数据类型
	private String pageType; 
	private String qsc;
    private LinearLayout checkAllLayout;
    private CheckBox checkAllBox;
    private SearchView searchView;
    private ListView listView;
    
    private CommonAdapter<SelectRangeItem> adapter;
    
    /**
     * The adapter is given this same list object, so each load must clear and refill it rather
     * than assign a new list.
     */
    private List<SelectRangeItem> rangeItems = new ArrayList<SelectRangeItem>(); // 显示的基础数据集合
    
    /**
     * Ids ticked across all searches, each held at most once.
     */
    private ArrayList<String> selectedIds = new ArrayList<>(); 
    /**
     * True only when the shown rows are not empty and all of them are in selectedIds.
     */
    private boolean isAllChecked ; //是否全部选中的标志
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_inspection);
        
        Intent intent = getIntent();
        qsc = intent.getStringExtra("qsc");
        pageType = intent.getStringExtra("type");
        ArrayList<String> selectIds = intent.getStringArrayListExtra("selectIds");
        // The caller must pass the selectIds extra, because it goes straight into addAll; its ids
        // start out ticked.
        selectedIds.addAll(selectIds);
        

        // Views and the adapter must exist before search runs, because its callback writes to
        // checkAllBox and the adapter.
        initView();
        // 刷新页面
        search("");
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // 设置头部标题
        getHeadBar().setCustomTheme( CustomTheme.PURPLE);
        if (TextUtils.equals("store", pageType)) {
            getHeadBar().setTitleText("选择门店");
        }else {
            getHeadBar().setTitleText("选择巡检");
        }      
        getHeadBar().setRightText("确定");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("selectIds", selectedIds);
				setResult(RESULT_OK, intent);
				destroyCurrentActivity();
			}
		});
        checkAllLayout = (LinearLayout) findViewById(R.id.ll_all);
        // 搜索框
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
        // qsc equal to "1" recolours the search commit button purple.
        if (TextUtils.equals(qsc, "1")) {
        	TextView commitView = (TextView) this.searchView.findViewById(R.id.commitView);   
        	commitView.setTextColor(this.getResources().getColor(R.color.defaultPurple));
		}
        //判断是是否是总部
        if (AppContext.getInstance().getUserInfo().IsHQ) {
        	 searchView.setHint("搜索巡检门店");
        	
		}else {
			 searchView.setHint("搜索巡检名称");
			
		}
        checkAllBox = (CheckBox) findViewById(R.id.checkView); // 全选按钮
        listView = (ListView) findViewById(R.id.listView);
        
        // 设置监听器
        searchView.setOnSearchListener(new SearchView.SearchListener() {
            
            @Override
            public void onSearch(String keyword) {//搜索框
                search(keyword); 
            }
        });
        // 列表适配器
        adapter = new CommonAdapter<SelectRangeItem>(this, rangeItems, R.layout.item_select_inspection) {
            @Override
            public void bindData(ViewHolder holder, final SelectRangeItem item, int position) {
            	holder.setText(R.id.tv_inspection_name, item.Name);
            	View view = holder.getView(R.id.iv_isLianSuo);
            	// Type 1 shows the iv_isLianSuo icon and any other value hides it; both branches
            	// are needed because rows are recycled.
            	if (item.Type == 1) {
            		view.setVisibility(View.VISIBLE);
				}else {
            		view.setVisibility(View.GONE);
				}
            	//全选以及单个列表的checkbox勾选
            	CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_select);
            	LinearLayout layoutView = (LinearLayout) holder.getView(R.id.ll_layout);
            	// The tick is read from selectedIds on every bind, so a recycled row never keeps
            	// the state of the item it showed before.
            	checkBox.setChecked(isSelected(item.Id));
            	
          
            	//点击条目,取反checkbox的选中状态
            	layoutView.setOnClickListener(new View.OnClickListener() {
            		
					@Override
					public void onClick(View v) {
						// Toggles this item, lets updateSelection resync the select-all box, then
						// redraws every row.
						boolean selectNew = !isSelected(item.Id);
						updateSelection(item,selectNew);
						notifyDataSetChanged();
					}
				});
            }
        };
        listView.setAdapter(adapter);
        //全选按钮
        checkAllLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtil.log("isCheckAll---"+ isAllChecked);
				LogUtil.log("" + selectedIds.size());
				if (!isAllChecked) {// 没有全部选中的情况
					setItemsSelected(rangeItems, true);
					checkAllBox.setChecked(true);
					isAllChecked = true;
					adapter.notifyDataSetChanged();
					
				}else {
					isAllChecked = false;
					setItemsSelected(rangeItems, false);
					checkAllBox.setChecked(false);
					adapter.notifyDataSetChanged();
				}
			
			}
		});
        
        // A click on the box itself has already flipped its check, so only the data and
        // isAllChecked are updated.
        checkAllBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				LogUtil.log("isCheckAll---"+ isAllChecked);
				LogUtil.log("" + selectedIds.size());
				if (!isAllChecked) {// 没有全部选中的情况
					setItemsSelected(rangeItems, true);
					isAllChecked = true;
					adapter.notifyDataSetChanged();
				}else {
					setItemsSelected(rangeItems, false);
					isAllChecked = false;
					adapter.notifyDataSetChanged();
				}
			}
		});
    }
    // 搜索
    private void search(String keyword) {
        RequestParams params = new RequestParams(AppContext.baseUrl);
        // 设置参数
        params.put("value", keyword);
        params.put("qsc","1");
        HttpHelper.post(this,"Inspection/GetProblemsFocusRanges", params, new ListResponseHandler<SelectRangeItem>(SelectRangeItem.class) {
            @Override 
            public void onSuccess(List<SelectRangeItem> list) {// 请求成功
                rangeItems.clear();
                if (list != null && list.size() > 0) {
                	rangeItems.addAll(list);
                }
                boolean allShownSelected = !rangeItems.isEmpty();
                for (SelectRangeItem i : rangeItems) {
                	if (!isSelected(i.Id)) allShownSelected = false;
                }
                isAllChecked = allShownSelected;
                checkAllBox.setChecked(allShownSelected);
                // 更新适配器
                adapter.notifyDataSetChanged();
            }
            @Override
            protected void handStart() {
            	showMyDialog();
            }
            @Override
            protected void handFinish() {
            	closeMyDialog();
            }
        });
    }

    /**
     * 是否已经选取
     * @param id
     * @return
     */
    private boolean isSelected(String id){
		return selectedIds.contains(id);
	}
	//更新选中的item
	public void updateSelection(SelectRangeItem item,boolean selectNew){
		if (selectNew) {// 选中
			if (!selectedIds.contains(item.Id)) {
    			selectedIds.add(item.Id);
    		}
		}else {// 取消
			selectedIds.remove(item.Id);
		}
		LogUtil.log("selectIds----"+ selectedIds.size());
		int checkedCount = 0;
		for(SelectRangeItem i : rangeItems){
			if(isSelected(i.Id)) 
				checkedCount++;
		}
		if(checkedCount > 0 && checkedCount == rangeItems.size()){
			//全部选中
			isAllChecked  = true;
			checkAllBox.setChecked(true);
		}else{
			//恢复原状
			isAllChecked  = false;
			checkAllBox.setChecked(false);
		}
	}
	
	//全选与取消全选
	public void setItemsSelected(List<SelectRangeItem> items,boolean selectNew){
		for(SelectRangeItem i : items){
			if (selectNew) {//全部选中
				if (!selectedIds.contains(i.Id)) {
					selectedIds.add(i.Id);
				}
				
			}else {//全部取消选中
				selectedIds.remove(i.Id);
			}
			
		}
		LogUtil.log("selectIds----"+ selectedIds.size());
	}
}
