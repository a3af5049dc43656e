/*
 * Lists the user's training camps in a pull-to-refresh list that merges camps they joined with
 * camps they created, and lets a created camp be deleted by swiping. The ListPage built in
 * createStoreProxy supplies the layout, the list request with its parsing, the row types and the
 * row binding. onCreate wires the head bar, the empty view and the swipe menu, which reads the row
 * type set by getTypeFor. A tap re-logs the app in with the tapped item's credentials, and a
 * delete request removes the item from the list and then refreshes.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.MyTasteStore;
import com.tormerex.cloud.bean.TasteStore;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ConvertRequest;
import com.tormerex.cloud.refresh.EmptyViewController;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**我的培训营*/
public class MyTasteStoreActivity extends RefreshListActivity<TasteStore> implements AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator{
	
	/**
	 * Looked up from the empty view on the first showEmpty call and reused after that.
	 */
	private TextView emptyTextView;

	//删除店铺培训营
	private void deleteStore(final TasteStore store) {
		// Request parameters start from App.sessionParams and add the store's TenantId as the
		// target.
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("targetTenantId", store.TenantId);//门店id
		HttpUtil.request(mContext, "mTasteStore/DelTasteStroe", params, new HttpResultHandler() {
			
			@Override
			public void onSuccess(String result) {
				// The store is dropped from the backing list right away, and the refresh then
				// reloads the list from the server.
				getList().remove(store);
				startRefreshing();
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
	
	protected ListPage<TasteStore> createStoreProxy() {
		return new ListPage<TasteStore>(this) {
			
			@Override
			public RefreshConfig initRefreshConfig() {
				return new RefreshListConfig(RefreshMode.TOP, null, TasteStore.class,
						R.layout.activity_my_tastestore_layout, R.id.refreshLayout, R.id.viewStub, R.layout.view_empty_text);
			}
			
			@Override
			protected ViewTypeProvider<TasteStore> initItemLayoutProvider() {
				return new ViewTypeProvider<TasteStore>() {

					@Override
					public int getTypeCount() {
						// Type 0 is a created camp and type 1 is a joined one. getTypeAt gives the
						// same layout for both, so the types differ only in the swipe menu that
						// create builds.
						return 2;
					}

					@Override
					public int getTypeAt(int viewType) {
						return R.layout.item_tastestore_layout;
					}

					@Override
					public int getTypeFor(int position, TasteStore item) {
						// isCreate is set only in parseResult, so only items from CreateList get
						// type 0.
						return item.isCreate? 0 : 1 ;
					}
				};
			}
			
			@Override
			protected PageRequest2<TasteStore> initRefreshRequest() {
				return new ConvertRequest<MyTasteStore, TasteStore>(this, "mTasteStore/GetMyTasteStoreList", MyTasteStore.class) {
					
					@Override
					protected ArrayList<TasteStore> parseResult(MyTasteStore data) {
						// Joined camps come first, then created ones. For example, 2 joined and 3
						// created give 5 rows, and only rows 2 to 4 are flagged.
						ArrayList<TasteStore> list = new ArrayList<TasteStore>();
						list.addAll(data.JoinList);
						list.addAll(data.CreateList);
						// The flag is set on the same objects already added to the list, so
						// setting it after addAll still marks the listed rows.
						for(TasteStore store : data.CreateList) {
							store.isCreate = true;
						}
						return list;
					}
				};
			}
			
			@Override
			protected void bindItemData(ViewHolder holder, TasteStore item, int position) {
				if(item.isCreate) {
					holder.setText2(R.id.nameView, item.Name);
					// A created camp counts as full once MemberNum reaches UserLimit. With 10 of
					// 10 members, the full text and fullView are shown.
					if(item.MemberNum < item.UserLimit) {
						holder.setText2(R.id.infoView, "已有"+item.MemberNum+"人加入，培训会人员上限"+item.UserLimit+"人");
						holder.findView(R.id.fullView).setVisibility(View.GONE);
					}else {
						holder.setText2(R.id.infoView, "目前群人员已满，培训会人员上限"+item.UserLimit+"人");
						holder.findView(R.id.fullView).setVisibility(View.VISIBLE);
					}
					// Keeps only the yyyy-MM-dd part of the yyyy-MM-dd HH:mm:ss creation time.
					holder.setText2(R.id.timeView, DateUtil.convertDateFormat(item.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
				}else {
					holder.setText2(R.id.nameView, item.ShowCompanyName+"-"+item.ShowStoreName);
					// Only JoinType 4 shows the 员工 suffix. JoinType 1 and every other value show
					// 老板.
					if(item.JoinType == 1) {
						holder.setText2(R.id.infoView, item.ShowLogonName+"老板");
					}else if(item.JoinType == 4) {
						holder.setText2(R.id.infoView, item.ShowLogonName+"员工");
					}else {
						holder.setText2(R.id.infoView, item.ShowLogonName+"老板");
					}
					holder.setText2(R.id.timeView, DateUtil.convertDateFormat(item.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")+"/嘟嘟老师:"+item.CreatorName);
				}
				
				
				
			}
		};
	}
	

	@Override
	protected ListPage<TasteStore> createRefreshProxy() {
		return createStoreProxy();
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getHeadBar().setTitleText("我的训练营");
		// The create button appears only when hasCStore is 1. Its request code 100 is the one
		// onActivityResult checks before refreshing.
		if(App.getInstance().getLoginInfo().hasCStore == 1) {//有创建权限
			getHeadBar().setRightText("创建");
			getHeadBar().setRightVisible(true);
			getHeadBar().setRightListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					jumpToActivityForResult(AddTasteStoreActivity.class, 100);
				}
			});
		}
		// The first load is started 500 ms after creation, not at once.
		startRefreshingDelay(500L);
		setEmptyViewController(new EmptyViewController() {
			
			@Override
			public void showEmpty(View emptyView, ErrorInfo errorInfo) {
				if(emptyTextView == null) {
					emptyTextView = (TextView) emptyView.findViewById(R.id.tv_content);
				}
				// A null errorInfo means the request succeeded with no items, so the no-camps text
				// is shown. Otherwise the network-failure text is shown.
				if(errorInfo == null) {
					emptyTextView.setText("暂时还没有训练营");
				}else{
					emptyTextView.setText("网络不给力呀~");
				}
			}

			@Override
			public void resetEmpty(View emptyView) {
			}
		});
		listView.setOnItemClickListener(this);
		listView.setMenuCreator(this);
		listView.setSwipeDirection(1);
		listView.setOnMenuItemClickListener(this);
		listView.setCloseInterpolator(new BounceInterpolator());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//刷新
		if(requestCode == 100 && resultCode == RESULT_OK) {
			startRefreshing();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TasteStore item = adapter.getItem(position);
		//登录
    	Map<String, String> logonParams = new HashMap<String, String>();
		logonParams.put("name", item.LogonName);
		logonParams.put("password", item.Password);
		// Restarts the app with code 8 and a map holding the item's LogonName and Password as the
		// login parameters.
		App.getInstance().restartApp(this, 8, logonParams);
	}


	@Override
	public void create(SwipeMenu menu) {
		// Only view type 0, the created camps, gets a delete item. Joined rows get an empty swipe
		// menu.
		switch (menu.getViewType()) {
		case 0:
			SwipeMenuItem openItem = new SwipeMenuItem(
					mContext);
			openItem.setId(0);
			// set item background
			openItem.setBackground(new ColorDrawable(Color.parseColor("#f96268")));
			// set item width
			openItem.setWidth((int) (App.getInstance().getScreenDensity() * 75));
			// set item title
			openItem.setTitle("删除");
			// set item title fontsize
			openItem.setTitleSize(15);
			// set item title font color
			openItem.setTitleColor(Color.WHITE);
			// add to menu
			menu.addMenuItem(openItem);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
		TasteStore item = adapter.getItem(position);
		SwipeMenuItem adapterItem = menu.getMenuItem(index);
		// The menu item id, not its index, chooses the action. Id 0 is the delete item added in
		// create.
		switch (adapterItem.getId()) {
		case 0://删除
			deleteStore(item);
			break;

		default:
			break;
		}
		// The menu is closed whatever was clicked, and returning true tells the list the click was
		// handled.
		listView.smoothCloseMenu();
		return true;
	}
}
