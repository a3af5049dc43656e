/*
 * Searches approvals copied to the current user and lets the user delete them with a swipe. Each
 * search fetches "mApproval/GetApprovalList" with type "4", the launching intent's classId and the
 * typed keyword. Each row shows the sender, a department line, the time, an unread badge and a
 * status seal. A left swipe shows one red delete button; pressing it opens a confirmation dialog,
 * and confirming posts a delete request whose success removes the record from the list. Tapping a
 * row opens ApprovalDetailActivity for that record's Id.
 */
package com.tormerex.cloud.module.approval.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.RedDotResult;
import com.tormerex.cloud.bean.approval.ApprovalListBean;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.Map;

public class ApprovalCopyToMeSearchActivity extends SearchActivity2<ApprovalListBean> implements SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator{
	
	@Override
	protected void initViews() {
		super.initViews();
		// The activity is its own SwipeMenuCreator, so create() builds the menu for each row.
		listView.setMenuCreator(this);
		//只能向左滑动调出删除
		listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
		// onMenuItemClick gets the row position, which the confirmation dialog passes on to
		// deleteApproval.
		listView.setOnMenuItemClickListener(this);
		//关闭菜单的动画
		listView.setCloseInterpolator(new BounceInterpolator());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter item is cast to ApprovalListBean because every row comes from this
				// search proxy's request.
				ApprovalListBean item = (ApprovalListBean) parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext, ApprovalDetailActivity.class);
				// Only the record's Id travels to the detail screen, under the key "Id".
				intent.putExtra("Id", item.Id);
				jumpToActivity(intent);
			}
		});
	}
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.YELLOW;
	}
	//删除该条审批记录
	private void deleteApproval(final int position){
		// Deletes the row at this index on the server, then removes that record locally, even if
		// a new search has reloaded the list in between.
		final ApprovalListBean approval = (ApprovalListBean) getList().get(position);
		// The params start from App.sessionParams, so the session fields go with the request;
		// requestUserType is fixed at 2 and requestId names the record.
		RequestParams params = new RequestParams(App.sessionParams);
		params.putInt("requestUserType", 2);
		params.put("requestId", approval.Id);
		// handStart and handFinish are empty, so no progress state is shown; only onSuccess acts.
		HttpUtil.request(mContext, "mApproval/DelApprovalRequest", params, new HttpResultHandler() {
			@Override
			protected void handStart() {
			}
			@Override
			protected void handFinish() {
			}
			
			@Override
			public void onSuccess(String message) {
				// The server's message is shown as a toast exactly as returned.
				ToastUtil.show(message);
				// The row leaves the local list only in onSuccess, so a failed request leaves the
				// list untouched.
				getList().remove(approval);
				// The adapter is told to redraw so the removed row disappears.
				notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void create(SwipeMenu menu) {
		LogManager.debug("create----------删除");
		// Only one item is added, with id 0, so onMenuItemClick never needs to check which index
		// was pressed.
		SwipeMenuItem openItem = new SwipeMenuItem(mContext);
        openItem.setId(0);
        openItem.setBackground(new ColorDrawable(Color.RED));
        // 75 dp is converted to pixels by screen density and then truncated; at density 2.0 the
        // width is 150 px.
        openItem.setWidth((int) (75 * App.getInstance().getScreenDensity()));
        openItem.setTitle("删除");
        openItem.setTitleSize(15);
        openItem.setTitleColor(Color.WHITE);
        // add to menu
        menu.addMenuItem(openItem);
	}
	
	@Override
	public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
		//点击删除，弹出确认框
		DialogBuilderFactory.createBuilder(mContext)
				.setTitle("提示")
				.setMessage("确认要删除该审批记录吗？\n(此记录删除后不可恢复)")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete runs only when the confirm button is pressed; cancel has a
						// null listener, so it just closes the dialog.
						deleteApproval(position);
					}
				})
				.setNegativeButton("取消", null)
				.show();
		// The swipe menu closes at once, whether or not the user goes on to confirm.
		listView.smoothCloseMenu();
		return true;
	}

	@Override
	protected SearchProxy<ApprovalListBean> createSearchProxy() {
		return new SearchProxy<ApprovalListBean>(this) {

			@Override
			protected PageRequest2<ApprovalListBean> initRefreshRequest() {
				return new ListRequest<ApprovalListBean>(this, "mApproval/GetApprovalList", ApprovalListBean.class){
					@Override
					protected void initRequestParams(Map<String, String> params) {
						super.initRequestParams(params);
						params.put("type", "4");
						// getStringExtra returns null when the launcher set no classId, and that
						// null is put in the map as it is.
						params.put("classId", getIntent().getStringExtra("classId"));
						// An empty keyword adds no "keywords" entry, so the search then runs on
						// type and classId alone.
						if(!TextUtils.isEmpty(searchKeyword)){
							params.put("keywords", searchKeyword);
						}
					}
				};
			}
			
			@Override
			protected Class<ApprovalListBean> getItemClass() {
				return ApprovalListBean.class;
			}
			
			@Override
			protected void bindItemData(ViewHolder holder, Object item, int position) {
				fillItemView(holder, (ApprovalListBean) item, position);
			}

			@Override
			protected ViewTypeProvider<ApprovalListBean> initItemLayoutProvider() {
				return new ViewTypeProvider.FixedViewTypeProvider<ApprovalListBean>(R.layout.approval_item_approval_todo_item);
			}

			protected void fillItemView(ViewHolder holder, ApprovalListBean item, int position) {
				((UserHeadView) holder.findView(R.id.iv)).setUser(item.UserId, item.UserIcon, item.UserName, true);
				holder.setText2(R.id.tv_name, item.Name);
				// Tenant, organization and position are joined with "-", skipping empty parts; a
				// separator goes in only when text already precedes it. For example, tenant "A",
				// an empty organization and position "C" give "A-C".
				StringBuffer info = new StringBuffer(); 
				if(!TextUtils.isEmpty(item.UserTenant)){
					info.append(item.UserTenant);
				}
				if(!TextUtils.isEmpty(item.UserOrganization)){
					if(info.length()>0){
						info.append("-");	
					}
					info.append(item.UserOrganization);
				}
				if(!TextUtils.isEmpty(item.UserPosition)){
					if(info.length()>0){
						info.append("-");	
					}
					info.append(item.UserPosition);
				}
				holder.setText2(R.id.tv_info, info.toString());
				holder.setText2(R.id.tv_time, DateUtil.formatSmartDateDefault(item.CreateTime));
				//监测是否有未读回复
				TextView tv_num= (TextView) holder.findView(R.id.tv_num);	
				View vNotRead = holder.findView(R.id.v_notread);
				// Looks up the red-dot record under code "P100270000", type 4 and this approval's
				// Id; the result is null when no record exists.
				RedDotResult result = RedDotDBHelper.getInstance().getResult("P100270000", 4, item.Id);
				// An unread reply count takes precedence: a count above zero shows the number and
				// hides the dot. Otherwise the dot shows only when a record exists and is marked
				// unread.
				if (result != null && result.getUnreadChildCount() > 0) {
					// 有未读回复
					tv_num.setText(result.getUnreadChildCount() + "");
					tv_num.setVisibility(View.VISIBLE);
					vNotRead.setVisibility(View.GONE);
				} else {
					//无未读回复时，未读则显示未读标记
					if (result != null && !result.isRead()) {
						vNotRead.setVisibility(View.VISIBLE);
					} else {
						vNotRead.setVisibility(View.GONE);
					}
					tv_num.setVisibility(View.GONE);
				}
				//显示 图章
				View statuView=holder.findView(R.id.statuView);
				// The seal is hidden first so that a reused row view does not keep an earlier
				// row's seal.
				statuView.setVisibility(View.GONE);
				int value=R.drawable.ic_seal_has_not_passed;
				//审批通过	
				if(item.Statu==2){
					statuView.setVisibility(View.VISIBLE);
					value=R.drawable.ic_seal_has_passed;
					//审批撤销
				}else if(item.Statu==4){
					statuView.setVisibility(View.VISIBLE);
					value=R.drawable.ic_seal_has_backout;
					//审批未通过	
				}else if(item.Statu==3){
					statuView.setVisibility(View.VISIBLE);
	        		value=R.drawable.ic_seal_has_not_passed;
				//其他状态不显示图章	
				}else{
					// Any other Statu returns before setBackgroundResource, so the seal stays
					// hidden.
					return ;
				}
				statuView.setBackgroundResource(value);
			}
		};
	}

}
