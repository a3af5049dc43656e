/*
 * Shows a paged, pull-to-refresh list of staff waiting to join, and lets the user process an
 * entry, send an entry for approval, reject a candidate, open a QR code page, or start an entry
 * application. The entry template id is resolved first, from the launching intent or from
 * Personnel/GetEntryData, and only then does the first refresh run. The selected organisation and
 * position are shared state: pickers set them, and each page request reads them as optional
 * filters. Each screen that returns RESULT_OK (request codes 100 to 102) triggers a reload, and
 * the filter changes also update the filter label.
 */
package com.tormerex.cloud.module.personnel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.Position;
import com.tormerex.cloud.bean.organization.OrgExtra;
import com.tormerex.cloud.bean.personnel.GetEntryDataBean;
import com.tormerex.cloud.bean.personnel.Todo;
import com.tormerex.cloud.module.approval.activity.ApprovalCreateActivity;
import com.tormerex.cloud.module.organization.OrganizationIntents;
import com.tormerex.cloud.module.organization.activity.ContactsPositionActicity;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.PagedRequest;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.StringHelper;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能：入职界面
 */
public class PersonnelEntryActivity extends RefreshListActivity implements View.OnClickListener {
    /**
     * Template id passed as "Id" to the approval-create screen; it stays null until loadEntryData
     * resolves it.
     */
    String entryTemplateId;
    private TextView filterTextView;
    private View codeView,approvalView,orgFilterView,positionFilterView;
    /**
     * Optional filters: null means no filter, and each non-null value is sent with every page
     * request.
     */
    private OrgNode selectedOrg;
    private Position selectedPosition;

    /**
     * The anonymous ListPage supplies the list config, row binding, fixed row layout and request;
     * the activity installs it through createRefreshProxy.
     */
    private ListPage<Todo> createTodoRefreshProxy()
    {
    	return new ListPage<Todo>(this)
    	{
    		/**
    		   * 列表样式
    		   */
    		protected RefreshListConfig createListConfig()
    		 {
    			 // Loads both directions, uses this activity's own page layout with its
    			 // refreshLayout and viewStub, and inflates the shared empty layout when no rows
    			 // come back.
    			 return new RefreshListConfig(RefreshMode.BOTH, null, Todo.class, R.layout.personnel_activity_entry_layout, R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
    		 }
    		 
    		 /**
    		  * 设置item
    		  */
    		 protected void bindTodo(ViewHolder holder, final Todo todo, int position)
             {
        		 UserHeadView headView=(UserHeadView)holder.findView(R.id.headView);
        		 TextView nameView=(TextView)holder.findView(R.id.nameView);
        		 TextView orgView=(TextView)holder.findView(R.id.orgView);
        		 TextView positionView=(TextView)holder.findView(R.id.positionView);
        		 TextView dateView=(TextView)holder.findView(R.id.dateView);
        		 TextView button = (TextView)holder.findView(R.id.button);
        		 TextView button_reject = (TextView)holder.findView(R.id.button_reject);
        		 TextView button_approval = (TextView)holder.findView(R.id.button_approval);
        		 headView.bindUser(todo.UserId, todo.PhotoAddress,todo.Name);
        		 // Clears the click listener so a recycled row keeps no handler from an earlier
        		 // bind.
        		 headView.setOnClickListener(null);
        		 nameView.setText(todo.Name);
        		 // Joins tenant and org names into one path, and shows the unassigned-department
        		 // text when the joined result is empty.
        		 String org =  StringHelper.joinPath(todo.TenantName, todo.OrgName);
        		 orgView.setText(TextUtils.isEmpty(org)?"未分配部门":org);
        		 positionView.setText(TextUtils.isEmpty(todo.Position)?"未分配岗位":todo.Position);
        		 // Drops the time part of the effective date; if the conversion yields an empty
        		 // string, the placeholder text is shown.
        		 String date = DateUtil.convertDateFormat(todo.TakeEffectDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        		 dateView.setText("预计入职日期："+(TextUtils.isEmpty(date)?"暂无":date));
        		 // Both process buttons open PersonnelDoEntryActivity with request code 100, so a
        		 // RESULT_OK return reloads the list in onActivityResult.
        		 button.setOnClickListener(new View.OnClickListener() {
    				
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PersonnelEntryActivity.this.mContext, PersonnelDoEntryActivity.class);
				 		intent.putExtra("data", todo);
				 		PersonnelEntryActivity.this.jumpToActivityForResult(intent, 100);
					}
				});
        		 
        		 button_approval.setOnClickListener(new View.OnClickListener() {
     				
 					@Override
 					public void onClick(View v) {
 						Intent intent = new Intent(PersonnelEntryActivity.this.mContext, PersonnelDoEntryActivity.class);
 				 		intent.putExtra("data", todo);
 				 		// The extra "approval" flag is the only difference from the plain process
 				 		// button above.
 				 		intent.putExtra("approval", true);
 				 		PersonnelEntryActivity.this.jumpToActivityForResult(intent, 100);
 					}
 				});
        		 
        		 // Rejection calls the server directly with the row's Id, and the list reloads
        		 // only on success.
        		 button_reject.setOnClickListener(new View.OnClickListener() {
             			@Override
     					public void onClick(View v) {
     						rejectWaitingStaff(todo.Id);
     					}
     				});
             }
    		
    		@Override
    		protected com.tormerex.cloud.refresh.RefreshConfig initRefreshConfig() {
    			return createListConfig();
    		}
    		
    		@Override
    		protected void onRequestStart() {
    			super.onRequestStart();
    		}
    		
    		@Override
    		protected void bindItemData(ViewHolder holder, Todo item, int position) {
    			Todo todo = item;
    			bindTodo(holder, todo, position);
    		}
    		
    		@Override
    		protected ViewTypeProvider<Todo> initItemLayoutProvider() {
    			return new ViewTypeProvider.FixedViewTypeProvider<Todo>(R.layout.personnel_item_entry_layout);
    		}
    		
    		@Override
    		protected PageRequest2<Todo> initRefreshRequest() {
    			return new PagedRequest<Todo>(this, "Personnel/getPersonnelChangeList", Todo.class) {
    				
    				// Reused across requests, so it is cleared before each fill to keep "type" a
    				// one-element JSON array.
    				List<String> typeList = new ArrayList<>();
    				
    				@Override
    				protected void initRequestParams(Map<String, String> params) {
    					super.initRequestParams(params);
    					typeList.clear();
    					typeList.add("0");
    					params.put("type", JsonUtils.toJson(typeList));
    					// Requests only entries whose status is false, together with change type
    					// 0.
    					params.put("status", "false");
    					// Filter ids are added only when set; with neither set, the request
    					// carries just type and status.
    					if(selectedOrg != null) {
    						params.put("nodeId", selectedOrg.Id);
    					}
    					if(selectedPosition != null) {
    						params.put("positionId",  selectedPosition.Id);
    					}
    				}
    			};
    		}
    	};
    }
    
    /**
     * 不让某个员工入职
     */
	private void rejectWaitingStaff(String staffId)
    {
    	// Shows the progress dialog; onFinish closes it after success or failure.
    	showMyDialog();
    	RequestParams params = new RequestParams(App.sessionParams);
    	params.put("id", staffId);
		HttpUtil.request(mContext, "Personnel/RejectWaitingStaff", params, new HttpResultHandler() {
			
			@Override
			public void onFinish() {
				super.onFinish();
				closeMyDialog();
			}
			@Override
			public void onSuccess(String result) {
				//重新加载列表数据
				startRefreshing();
			}
		});
    }
    
    private void updateFilterText(){
        // Hides the label when no filter is active; otherwise it builds prefix, org name, then
        // position name.
        if(selectedOrg==null && selectedPosition==null){
            filterTextView.setVisibility(View.GONE);
        }else{
            filterTextView.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder("筛选条件：");
            if(selectedOrg != null) {
                sb.append(selectedOrg.Name);
            }
            if(selectedPosition!=null){
                // The prefix is five characters long, so a longer builder means an org name was
                // appended and a space is needed: org A plus position B gives the prefix, then "A
                // B", while position B alone gives the prefix, then "B".
                if(sb.length()>5){
                    sb.append(" ");
                }
                sb.append(selectedPosition.Name);
            }
            filterTextView.setText(sb.toString());
        }
    }
    
	@Override
	protected void initViews() {
		super.initViews();
		// Resolves the template id after the base views exist; the first refresh starts from
		// loadEntryData, not here.
		loadEntryData();
	}
	
	private void loadEntryData(){
	    Intent intent = getIntent();
	    // With no "templateId" extra, the id is fetched from the server; otherwise the extra is
	    // used and the refresh starts at once.
	    if(TextUtils.isEmpty(intent.getStringExtra("templateId"))){
            RequestParams params = new RequestParams(App.sessionParams);
            HttpUtil.request(mContext, "Personnel/GetEntryData", params, new ObjectResponseHandler<GetEntryDataBean>(GetEntryDataBean.class) {
                
                @Override
                public void onSuccess(GetEntryDataBean result) {
                    entryTemplateId = result.getEntryTemplateId();
                    // Without entry authority the list is never refreshed, though the template id
                    // is still stored.
                    if(result.isHasEntryAuthority()){
                        startRefreshing();
                    }
                }
            });
        }else{
            entryTemplateId = intent.getStringExtra("templateId");
            startRefreshing();
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so filters stay unchanged when a picker is backed out of.
		if(resultCode == RESULT_OK) {
		    if(requestCode==100){
		        startRefreshing();
		    }else  if(requestCode==101){
	            // A new organisation clears the position filter, so an older position selection is
	            // not combined with the new org.
	            selectedOrg=(OrgNode)data.getSerializableExtra("selectOrg");
	            selectedPosition = null;
	            updateFilterText();
	            startRefreshing();
	        }else if(requestCode==102){
	            // The org filter is kept, so position and org both apply to the reload.
	            selectedPosition=(Position)data.getSerializableExtra("selectPosition");
	            updateFilterText();
	            startRefreshing();
	        }
		}
	}
	
	@Override
	protected RefreshProxy createRefreshProxy() {
		return createTodoRefreshProxy();
	}
	
	@Override
	protected boolean darkStatusBar() {
		return false;
	}

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE2;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getHeadBar().setTitleText("办理入职");
		getHeadBar().applyCustomTheme(getCustomTheme());
		codeView = findViewById(R.id.codeView);
		approvalView = findViewById(R.id.approvalView);
		filterTextView = (TextView)findViewById(R.id.filterTextView);
		codeView.setOnClickListener(this);
		approvalView.setOnClickListener(this);
		orgFilterView = findViewById(R.id.orgFilterView);
		positionFilterView = findViewById(R.id.positionFilterView);
		orgFilterView.setOnClickListener(this);
		positionFilterView.setOnClickListener(this);
	}

    @Override
    public void onClick(View v)
    {
        // Stays null when the clicked view matches none of the known views; branches that open a
        // picker for a result return early.
        Intent intent = null;
        if(v==codeView){
            intent = new Intent(mContext,PersonnelQRCodeActivity.class);
        }else if(v==approvalView){
            intent = new Intent(mContext,ApprovalCreateActivity.class);
            intent.putExtra("Id", entryTemplateId);
            intent.putExtra("title", "入职申请单");
        }else if(v==orgFilterView){
            // The org picker result returns under request code 101 and is read as "selectOrg".
            jumpToActivityForResult(OrganizationIntents.createTypedOrganizationIntent(mContext,"选择组织门店部门",null, OrgExtra.newSingleChooseExtra(),3), getCustomTheme(), 101);
            return;
        }else if(v==positionFilterView){
            intent = new Intent(mContext,ContactsPositionActicity.class);
            // Passes the current org selection, which may be null; the chosen position comes back
            // under code 102 as "selectPosition".
            intent.putExtra("selectOrg",selectedOrg);
            jumpToActivityForResult(intent, 102);
            return;
        }
        if(intent==null) return;
        jumpToActivity(intent);
    }
	
}
