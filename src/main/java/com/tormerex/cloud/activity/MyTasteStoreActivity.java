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
import com.tormerex.cloud.a.ItemTypeProvider;
import com.tormerex.cloud.a.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.ActivityStack;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.bean.MyTasteStore;
import com.tormerex.cloud.bean.TasteStore;
import com.tormerex.cloud.k.RequestCallback2;
import com.tormerex.cloud.o.DataRequest;
import com.tormerex.cloud.o.EmptyViewController;
import com.tormerex.cloud.o.ListRefreshConfig;
import com.tormerex.cloud.o.ListRefreshProxy;
import com.tormerex.cloud.o.ListRequest;
import com.tormerex.cloud.o.RefreshConfig;
import com.tormerex.cloud.o.RefreshProxy;
import com.tormerex.cloud.r.DateUtils;
import com.tormerex.cloud.r.HttpHelper;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**我的培训营*/
public class MyTasteStoreActivity extends BaseActivity2 implements AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator{
	
	private TextView emptyTextView;

	//删除店铺培训营
	private void deleteStore(final TasteStore store) {
		RequestParams params = new RequestParams(BaseApp.commonParams);
		params.put("targetTenantId", store.TenantId);//门店id
		HttpHelper.post(mContext, "mTasteStore/DelTasteStroe", params, new RequestCallback2() {
			
			@Override
			public void onSuccess(String result) {
				((ListRefreshProxy)getRefreshProxy()).getList().remove(store);
				((ListRefreshProxy)getRefreshProxy()).refresh();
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
	
	protected ListRefreshProxy<TasteStore> createStoreProxy() {
		return new ListRefreshProxy<TasteStore>(this) {
			
			@Override
			public RefreshConfig getRefreshConfig() {
				return createRefreshConfig();
			}
			
			public ListRefreshConfig<TasteStore> createRefreshConfig() {
				ListRefreshConfig<TasteStore> config = new ListRefreshConfig<TasteStore>(
						RefreshMode.TOP,
						"mTasteStore/GetMyTasteStoreList",
						null,
						TasteStore.class,
						R.layout.activity_my_tastestore_layout,
						R.id.refreshLayout,
						R.id.viewStub,
						new ItemTypeProvider<TasteStore>() {

							@Override
							public int getViewTypeCount() {
								return 2;
							}

							@Override
							public int getLayoutId(int viewType) {
								return R.layout.item_tastestore_layout;
							}

							@Override
							public int getItemViewType(int position,
									TasteStore item) {
								return item.isCreate? 0 : 1 ;
							}
						});
				return config;
			}
			
			@Override
			protected DataRequest createDataRequest() {
				return new ListRequest<MyTasteStore, TasteStore>(this, "mTasteStore/GetMyTasteStoreList", MyTasteStore.class) {
					
					@Override
					protected ArrayList<TasteStore> parseResult(MyTasteStore data) {
						ArrayList<TasteStore> list = new ArrayList<TasteStore>();
						list.addAll(data.JoinList);
						list.addAll(data.CreateList);
						for(TasteStore store : data.CreateList) {
							store.isCreate = true;
						}
						return list;
					}
				};
			}
			
			@Override
			protected void bindItem(ViewHolder holder, TasteStore item, int position) {
				if(item.isCreate) {
					holder.setText(R.id.nameView, item.Name);
					if(item.MemberNum < item.UserLimit) {
						holder.setText(R.id.infoView, "已有"+item.MemberNum+"人加入，培训会人员上限"+item.UserLimit+"人");
						holder.getView(R.id.fullView).setVisibility(View.GONE);
					}else {
						holder.setText(R.id.infoView, "目前群人员已满，培训会人员上限"+item.UserLimit+"人");
						holder.getView(R.id.fullView).setVisibility(View.VISIBLE);
					}
					holder.setText(R.id.timeView, DateUtils.format(item.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
				}else {
					holder.setText(R.id.nameView, item.ShowCompanyName+"-"+item.ShowStoreName);
					if(item.JoinType == 1) {
						holder.setText(R.id.infoView, item.ShowLogonName+"老板");
					}else if(item.JoinType == 4) {
						holder.setText(R.id.infoView, item.ShowLogonName+"员工");
					}else {
						holder.setText(R.id.infoView, item.ShowLogonName+"老板");
					}
					holder.setText(R.id.timeView, DateUtils.format(item.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")+"/嘟嘟老师:"+item.CreatorName);
				}
				
				
				
			}
		};
	}
	

	@Override
	protected RefreshProxy createRefreshProxy() {
		return createStoreProxy();
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getHeadBar().setTitleText("我的训练营");
		if(AppContext.getInstance().getUserInfo().hasCStore == 1) {//有创建权限
			getHeadBar().setRightText("创建");
			getHeadBar().setRightVisible(true);
			getHeadBar().setRightListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					jumpToActivityForResult(AddTasteStoreActivity.class, 100);
				}
			});
		}
		((ListRefreshProxy)getRefreshProxy()).setDelay(500L);
		((ListRefreshProxy)getRefreshProxy()).setEmptyViewController(new EmptyViewController() {
			
			@Override
			public void onEmpty(View emptyView, boolean isShow, boolean isDataEmpty) {
				if(isShow) {
					if(emptyTextView == null) {
						emptyTextView = (TextView) emptyView.findViewById(R.id.tv_content);
					}
					if(isDataEmpty) {
						emptyTextView.setText("暂时还没有训练营");
					}else{
						emptyTextView.setText("网络不给力呀~");
					}
				}
			}
		});
		((ListRefreshProxy)getRefreshProxy()).getListView().setOnItemClickListener(this);
		((ListRefreshProxy)getRefreshProxy()).getListView().setMenuCreator(this);
		((ListRefreshProxy)getRefreshProxy()).getListView().setSwipeDirection(1);
		((ListRefreshProxy)getRefreshProxy()).getListView().setOnMenuItemClickListener(this);
		((ListRefreshProxy)getRefreshProxy()).getListView().setCloseInterpolator(new BounceInterpolator());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//刷新
		if(requestCode == 100 && resultCode == RESULT_OK) {
			((ListRefreshProxy)getRefreshProxy()).reload();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TasteStore item = (TasteStore) ((ListRefreshProxy)getRefreshProxy()).getAdapter().getItem(position);
		//登录
    	Map<String, String> logonParams = new HashMap<String, String>();
		logonParams.put("name", item.LogonName);
		logonParams.put("password", item.Password);
		ActivityStack.startCommandActivity(mContext, 8, logonParams);
	}


	@Override
	public void create(SwipeMenu menu) {
		switch (menu.getViewType()) {
		case 0:
			SwipeMenuItem openItem = new SwipeMenuItem(
					mContext);
			openItem.setId(0);
			// set item background
			openItem.setBackground(new ColorDrawable(Color.parseColor("#f96268")));
			// set item width
			openItem.setWidth((int) (BaseApp.getInstance().getScreenDensity() * 75));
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
		TasteStore item = (TasteStore) ((ListRefreshProxy)getRefreshProxy()).getAdapter().getItem(position);
		SwipeMenuItem adapterItem = menu.getMenuItem(index);
		switch (adapterItem.getId()) {
		case 0://删除
			deleteStore(item);
			break;

		default:
			break;
		}
		((ListRefreshProxy)getRefreshProxy()).getListView().a();
		return true;
	}
}
