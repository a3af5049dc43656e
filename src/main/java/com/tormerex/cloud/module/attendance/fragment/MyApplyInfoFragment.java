/*
 * Shows the logged-in user's own application for a target device, and the next action that fits
 * its status. initViews reads "role", "applyInfo" and "canOperate" from the arguments bundle. It
 * then picks one of three state panels by CodeStastus and builds the info text. When canOperate is
 * set, it wires the button to a status-specific screen. A reapplication is started with request
 * code 100, and onActivityResult closes the host activity once that screen returns RESULT_OK.
 */
package com.tormerex.cloud.module.attendance.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.attendance.MyApplyInfo;
import com.tormerex.cloud.bean.attendance.Role;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.attendance.activity.AttendanceBindApplyActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceCheckorListActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceHandlerActivity;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.core.toast.ToastUtil;

public class MyApplyInfoFragment extends BaseFragment {
	
	/**
	 * State panels: status 0 leaves only lockView, 1 only passView and 2 only unpassView; any
	 * other status value leaves all three visible.
	 */
	private View lockView;
	private View passView;
	private View unpassView;
	private TextView infoView;
	private Button operateView;
	
	private MyApplyInfo applyInfo;
	private boolean canOperate;
	private Role role;
	
	/**
	 * Needs the fragment to be created with all three arguments; applyInfo and its CodeStastus are
	 * dereferenced with no null check.
	 */
	private void initViews(View parentView) {
		role = (Role) getArguments().getSerializable("role");
		applyInfo = (MyApplyInfo) getArguments().getSerializable("applyInfo");
		canOperate = getArguments().getBoolean("canOperate");
		lockView = parentView.findViewById(R.id.lockView);
		passView = parentView.findViewById(R.id.passView);
		unpassView = parentView.findViewById(R.id.unpassView);
		infoView = (TextView) parentView.findViewById(R.id.infoView);
		operateView = (Button) parentView.findViewById(R.id.operateView);
		
		if(applyInfo.CodeStastus == 0) {	//审核中
			passView.setVisibility(View.GONE);
			unpassView.setVisibility(View.GONE);
			// In the pending state the reason line is always appended, even when Reason is empty;
			// the non-pending branch below skips an empty reason.
			infoView.setText("账号：" + App.getInstance().getLoginInfo().LoginName);
			if(!TextUtils.isEmpty(applyInfo.CurrentDeviceName)) {
				infoView.append(" 已绑定设备：" + applyInfo.CurrentDeviceName);
			}
			// Reformats the server timestamp from yyyy-MM-dd HH:mm:ss to yyyy-MM-dd HH:mm, so the
			// seconds are dropped from the displayed time.
			infoView.append("\n申请设备：" + applyInfo.TargetDeviceName + "\n申请时间：" + DateUtil.convertDateFormat(applyInfo.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm") + "\n申请理由：" + applyInfo.Reason);
			operateView.setText("催一下");
		}else if(applyInfo.CodeStastus == 1) {
			lockView.setVisibility(View.GONE);
			unpassView.setVisibility(View.GONE);
			
			operateView.setText("开始打卡");
		}else if(applyInfo.CodeStastus == 2){
			lockView.setVisibility(View.GONE);
			passView.setVisibility(View.GONE);
			
			operateView.setText("重新申请");
		}
		
		if(applyInfo.CodeStastus != 0) {	//不是审核中
			// Suffix after the checker name: both org and position give "(org-pos)", only one
			// gives "(that one)", and neither leaves it empty.
			String destCheckorInfo = "";
			if(!TextUtils.isEmpty(applyInfo.CheckorOrgName) || !TextUtils.isEmpty(applyInfo.CheckorPosName)) {
				if(!TextUtils.isEmpty(applyInfo.CheckorOrgName) && TextUtils.isEmpty(applyInfo.CheckorPosName)) {
					destCheckorInfo = "(" + applyInfo.CheckorOrgName + ")";
				}else if(TextUtils.isEmpty(applyInfo.CheckorOrgName) && !TextUtils.isEmpty(applyInfo.CheckorPosName)) {
					destCheckorInfo = "(" + applyInfo.CheckorPosName + ")";
				}else {
					destCheckorInfo = "(" + applyInfo.CheckorOrgName + "-" + applyInfo.CheckorPosName + ")";
				}
			}
			infoView.setText("账号：" + App.getInstance().getLoginInfo().LoginName);
			if(!TextUtils.isEmpty(applyInfo.CurrentDeviceName)) {
				infoView.append(" 已绑定设备：" + applyInfo.CurrentDeviceName);
			}
			infoView.append("\n申请设备：" + applyInfo.TargetDeviceName 
					+ "\n申请时间：" + DateUtil.convertDateFormat(applyInfo.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
			if(!TextUtils.isEmpty(applyInfo.Reason)) {
				infoView.append("\n申请理由：" + applyInfo.Reason);
			}
			// The checker block and its check time are only shown once a checker name exists, so
			// an unchecked record shows no empty checker lines.
			if(!TextUtils.isEmpty(applyInfo.CheckorName)) {
				infoView.append("\n\n审核人：" + applyInfo.CheckorName + destCheckorInfo 
						+ "\n审核时间：" + DateUtil.convertDateFormat(applyInfo.CheckTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
			}
		}
		// Without canOperate the button is hidden, so none of the click paths below can run.
		if(canOperate) {
			operateView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(applyInfo.CodeStastus == 0) {
						// Pending: opens the role's checker list, or shows a toast when the list
						// is null or empty.
						if(role.CheckorList != null && role.CheckorList.size() > 0) {
							Intent intent = new Intent(baseActivity, AttendanceCheckorListActivity.class);
							intent.putExtra("checkors", role.CheckorList);
							jumpToActivity(intent);
						}else {
							ToastUtil.show("没有审核人");
						}
					}else if(applyInfo.CodeStastus == 1) {
						jumpToActivity(AttendanceHandlerActivity.class);
					}else if(applyInfo.CodeStastus == 2) {
						Intent intent = new Intent(baseActivity, AttendanceBindApplyActivity.class);
						// Forwards the same role argument this fragment received, so the new
						// application uses the same role.
						intent.putExtra("role", getArguments().getSerializable("role"));
						// Request code 100 is the one matched in onActivityResult.
						jumpToActivityForResult(intent, 100);
					}
				}
			});
		}else {
			operateView.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the reapplication screen closes the host activity; a
		// cancel keeps this page open.
		if(requestCode == 100 && resultCode == Activity.RESULT_OK) {
			baseActivity.destroyCurrentActivity();
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is not attached here, because the fragment manager attaches the returned view.
		// initViews runs before the return, so every view field is set before first display.
		View view = inflater.inflate(R.layout.attendance_fragment_my_apply_info_layout, container, false);
		initViews(view);
		return view;
	}
	
	
}
