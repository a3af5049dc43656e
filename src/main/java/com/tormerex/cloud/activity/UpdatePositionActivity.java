/*
 * Lists the user's departments fetched from the server and lets the user add, rename or delete
 * them. loadOrgs fetches the list and showOrgs rebuilds the parallel orgNames list and sets a new
 * adapter over orgs. Tapping a row opens a menu: rename opens the add-or-rename screen with
 * request code 199, and delete is refused when the department has positions, otherwise confirmed
 * and sent to the server, after which the department and its name are dropped locally. The add row
 * opens the same screen with code 198, and an OK result clears the list and reloads it.
 */
package com.tormerex.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.OrgInfo;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.cloud.view.ScrollListView;
import com.tormerex.cloud.net.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 完善部门信息
 * 
 */
public class UpdatePositionActivity extends BaseActivity {
	
	private ScrollListView listView;
	private LinearLayout addPosLayout;
	private BaseListAdapter<OrgInfo> orgAdapter;
	private List<OrgInfo> orgs;
	/**
	 * The order matters: index 0 is rename and 1 is delete, matched by the switch on which.
	 */
	private String[] menuItems = { "重命名", "删除" };
	private AlertDialog menuDialog;
	/**
	 * All department names, sent to the add-or-rename screen; kept in step with orgs on each load
	 * and delete.
	 */
	private ArrayList<String> orgNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_position);
		getHeadBar().setTitleText("完善部门信息");
		initViews();
		loadOrgs();
	}

	/**
	 * 加载部门数据
	 */
	private void loadOrgs() {
		HttpUtil.request(this, "UserReg/GetOrgsForEdit", new RequestParams(App.sessionParams), new ListResponseHandler<OrgInfo>(OrgInfo.class) {
			
			@Override
			protected void handStart() {
			}
			
			@Override
			public void onSuccess(List<OrgInfo> data) {
				// A null or empty response leaves orgs and the adapter untouched, so after
				// onActivityResult cleared them the screen simply stays empty.
				if(data != null && data.size() > 0) {
					orgs = data;
					showOrgs();
				}
			}
			
			@Override
			protected void handFinish() {
			}
		});
	}
	
	/**
	 * 展示部门
	 */
	private void showOrgs() {
		if(orgNames == null) {
			orgNames = new ArrayList<String>();
		}
		else {
			orgNames.clear();
		}
		// Relies on orgs being set, which holds because showOrgs is only called after a non-empty
		// response assigned it.
		for(OrgInfo org :orgs) {
			orgNames.add(org.orgName);
		}
		// A fresh adapter is set on every load instead of notifying the old one.
		orgAdapter = new BaseListAdapter<OrgInfo>(this, orgs, R.layout.item_department) {
			
			@Override
			public void bindData(final ViewHolder holder, final OrgInfo data, int position) {
				TextView tv_orgName = (TextView) holder.findView(R.id.tv_orgName);
				tv_orgName.setText(data.orgName);
			}
		};
		listView.setAdapter(orgAdapter);
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		listView = (ScrollListView) findViewById(R.id.listView);
		addPosLayout = (LinearLayout) findViewById(R.id.ll_addPos);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final OrgInfo org = (OrgInfo) parent.getItemAtPosition(position);
				menuDialog = DialogBuilderFactory.createBuilder(UpdatePositionActivity.this).setItems(menuItems, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								Intent intent = new Intent(UpdatePositionActivity.this, AddOrRenameDepartMent.class);
								intent.putStringArrayListExtra("orgNames", orgNames);
								intent.putExtra("orgInfo", org);
								jumpToActivityForResult(intent, 199);
								break;

							case 1:
								// A department with positions is never sent for deletion; the user
								// only gets a toast.
								if(org.hasPos) {
									ToastUtil.showToast("本部门下存在岗位，不能删除！");
								}
								else {
									confirmDelete(org);
								}
								break;
							}
						}
					}).setTitle(org.orgName).create();

					menuDialog.show();
			}
		});
		
		addPosLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UpdatePositionActivity.this, AddOrRenameDepartMent.class);
				intent.putStringArrayListExtra("orgNames", orgNames);
				jumpToActivityForResult(intent, 198);
			}
		});
	}
	
	/**
	 * 删除部门
	 */
	private void confirmDelete(final OrgInfo orgInfo) {
		DialogBuilderFactory.createBuilder(this).setTitle("删除部门").setMessage("确定要删除“" + orgInfo.orgName + "”部门？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, int which) {
				RequestParams params = new RequestParams(App.sessionParams);
				params.put("OrgId", orgInfo.orgId);
				HttpUtil.request(UpdatePositionActivity.this, "UserReg/DeleteOrgs", params, new HttpResultHandler() {

					@Override
					protected void handStart() {
						showMyDialog();
					}

					@Override
					protected void handFinish() {
						closeMyDialog();
					}

					@Override
					public void onSuccess(String json) {
						// List.remove(Object) drops the first match, so if two departments share a
						// name only one name entry is removed from orgNames.
						orgs.remove(orgInfo);
						orgNames.remove(orgInfo.orgName);
						orgAdapter.notifyDataSetChanged();
					}
				});
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is accepted for any request code.
		if (RESULT_OK == resultCode) {
			// orgs stays null until a first non-empty load, and orgNames and orgAdapter are
			// created in that same showOrgs call, so this check also keeps those two from being
			// used while null.
			if (orgs != null) {
				orgs.clear();
				orgNames.clear();
				orgAdapter.notifyDataSetChanged();
			}
			//重新刷新一次数据
			loadOrgs();
		}
	}
}
