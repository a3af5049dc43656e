/*
 * Collects a department, a position and a role for the applicant whose id arrives in the
 * "targetUserId" extra, then posts an approval to "UserReg/CheckUser". The department comes from
 * an organization chooser (request 100). The position comes from ContactsPositionActicity (request
 * 102), which needs the chosen department. The role comes from a list dialog. Changing the
 * department clears the chosen position, so a position from another department is never submitted.
 * On success the screen sets RESULT_OK and closes, which lets the calling list reload.
 */
package com.tormerex.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.NewMemberAgreeResult;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.Position;
import com.tormerex.cloud.bean.organization.OrgExtra;
import com.tormerex.cloud.module.organization.OrganizationIntents;
import com.tormerex.cloud.module.organization.activity.ContactsPositionActicity;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;

/**
 * 新同事审核界面
 */
public class NewMemberVerifyActivity extends BaseActivity implements View.OnClickListener {
	private View orgLayout;
	private View posLayout;
	private View roleLayout;
	
	private TextView orgView;
	private TextView posView;
	private TextView roleView;
	
	private Button okButton;
	private Button cancelButton;
	
	private OrgNode org;
	/**
	 * Position list returned by the department chooser along with the selected department.
	 */
	private ArrayList<Position> positions;
	private Position position;
	/**
	 * -1 means no role has been chosen yet; the OK handler tests for a negative value.
	 */
	private int userType = -1;
	/**
	 * Dialog indexes 0, 1 and 2 map to userType codes 1, 3 and 4 in the role dialog handler.
	 */
	private String[] roleNames = new String[] {"老板","管理层","员工"};

	private String targetUserId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		targetUserId = intent.getStringExtra("targetUserId");

		getHeadBar().setTitleText("新同事审核");
		
		setContentView(R.layout.activity_new_member_verify_layout);
		
		orgLayout = findViewById(R.id.orgLayout);
		posLayout = findViewById(R.id.posLayout);
		roleLayout = findViewById(R.id.roleLayout);
		
		orgView = (TextView) findViewById(R.id.orgView);
		posView= (TextView) findViewById(R.id.posView);
		roleView = (TextView) findViewById(R.id.roleView);
		
		okButton = (Button) findViewById(R.id.okButton);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		
		orgLayout.setOnClickListener(this);
		posLayout.setOnClickListener(this);
		roleLayout.setOnClickListener(this);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode == 100){
				OrgNode org = (OrgNode) data.getSerializableExtra("selectOrg");
				ArrayList<Position> positions = (ArrayList<Position>) data.getSerializableExtra("positions");
				// If a department was already chosen and the new one is null or has a different
				// Id, the position is cleared. For example, going from Id "A" to "B" clears it,
				// while picking "A" again keeps it.
				if(this.org != null && (org == null || !org.Id.equals(this.org.Id))){
					this.position = null;
					posView.setText(null);
				}
				this.org = org;
				this.positions = positions;
				if(this.org != null){
					orgView.setText(this.org.Name);
				}else{
					orgView.setText(null);
				}
			}else if(requestCode == 102){
				// A null selection clears the position label as well as the field.
				position = (Position) data.getSerializableExtra("selectPosition");
				if(position != null){
					posView.setText(position.Name);
				}else{
					posView.setText(null);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v == orgLayout){
			OrgExtra extra = OrgExtra.newSingleChooseExtra();
			extra.setStoreEnable(false);// 不允许组织树中显示门店
			extra.setOrgEnable(false);
			Intent intent = OrganizationIntents.createTypedOrganizationIntent(mContext,"选择部门" , null, extra,3);
			jumpToActivityForResult(intent, getCustomTheme(), 100);
		}else if(v == posLayout){
			// The position picker receives the chosen department, so it cannot open before one is
			// selected.
			if(org == null){
				ToastUtil.show("请先选择部门");
				return;
			}
			Intent intent = new Intent(mContext,ContactsPositionActicity.class);
			intent.putExtra("selectOrg", org);
			jumpToActivityForResult(intent, getCustomTheme(), 102);
		}else if(v == roleLayout){
			DialogBuilderFactory.createBuilder(mContext).setTitle("选择身份").setItems(roleNames, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// For example, tapping the second entry (which 1) stores userType 3 and shows
					// "管理层".
					if(which == 0){
						userType = 1;
						roleView.setText("老板");
					}else if(which == 1){
						userType = 3;
						roleView.setText("管理层");
					}else if(which == 2){
						userType = 4;
						roleView.setText("员工");
					}
				}
			}).show();
		}else if(v == okButton){
			// The checks run in order, so only the first missing choice is reported.
			if(org == null){
				ToastUtil.show("请选择部门");
			}else if(position == null){
				ToastUtil.show("请选择岗位");
			}else if(userType <0){
				ToastUtil.show("请选择身份");
			}else {
				submitCheck();
			}
		}else if(v == cancelButton){
			destroyCurrentActivity();
		}
	}
	
	private void submitCheck() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("orgId", org.Id);
		// The department's category is sent together with its Id.
		params.putInt("orgCatgory", org.Catgory);
		params.put("positionId", position.Id);
		params.putInt("userType", userType);
		params.put("targetUserId", targetUserId);
		// The status sent here is always 1; refusal uses a separate endpoint in the list screen.
		params.putInt("status", 1);
		HttpUtil.request(mContext, "UserReg/CheckUser", params, new ObjectResponseHandler<NewMemberAgreeResult>(NewMemberAgreeResult.class) {
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			public void onSuccess(NewMemberAgreeResult result) {
				// A null result shows nothing and leaves the screen open.
				if(result != null){
					ToastUtil.show(result.StrSuccess);
					// The result is set before the activity is destroyed so the caller's
					// onActivityResult receives RESULT_OK.
					NewMemberVerifyActivity.this.setResult(RESULT_OK);
					destroyCurrentActivity();
				};
			}
		});
	}
}
