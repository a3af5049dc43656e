/*
 * Reviewer view of another user's device application. initViews shows the applicant, current and
 * target devices, reason and any earlier check, taken from the "applyInfo" argument. While
 * CodeStatus is 0, the agree and refuse buttons call checkApply. That call posts the decision to
 * AttendancesShift/CheckAttendanceCode. On success it updates the local record, swaps the buttons
 * for a state image, shows a confirmation dialog and sets RESULT_OK with the new status for the
 * calling screen. A history link opens the applicant's earlier applications.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.attendance.OtherApplyInfo;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.attendance.activity.AttendanceBindApplyListActivity;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

public class OtherApplyInfoFragment extends BaseFragment {
	
	/**
	 * Updated in place by a successful checkApply, so CodeStatus always holds the latest decision
	 * made on this page.
	 */
	private OtherApplyInfo applyInfo;
	/**
	 * Kept as fields because the checkApply callback must hide them and show the state image after
	 * initViews has returned.
	 */
	private Button agreeButton;
	private Button refuseButton;
	private ImageView stateView;
	
	private void initViews(View parentView) {
		// Requires the "applyInfo" argument; it is dereferenced throughout with no null check.
		applyInfo = (OtherApplyInfo) getArguments().getSerializable("applyInfo");
		
		UserHeadView headView = (UserHeadView) parentView.findViewById(R.id.headView);
		TextView nameView = (TextView) parentView.findViewById(R.id.nameView);
		View historyView = parentView.findViewById(R.id.historyView);
		TextView accountView = (TextView) parentView.findViewById(R.id.accountView);
		TextView deviceView = (TextView) parentView.findViewById(R.id.deviceView);
		TextView deviceCodeView = (TextView) parentView.findViewById(R.id.deviceCodeView);
		TextView targetDeviceView = (TextView) parentView.findViewById(R.id.targetDeviceView);
		TextView targetDeviceCodeView = (TextView) parentView.findViewById(R.id.targetDeviceCodeView);
		TextView timeView = (TextView) parentView.findViewById(R.id.timeView);
		TextView remarkView = (TextView) parentView.findViewById(R.id.remarkView);
		TextView checkorView = (TextView) parentView.findViewById(R.id.checkorView);
		TextView checkTimeView = (TextView) parentView.findViewById(R.id.checkTimeView);
		stateView = (ImageView) parentView.findViewById(R.id.stateView);
		agreeButton = (Button)parentView.findViewById(R.id.agreeView);
		refuseButton = (Button)parentView.findViewById(R.id.refuseView);
		
		headView.bindUser(applyInfo.UserId, applyInfo.Imgurl, applyInfo.UserName);
		
		// Applicant suffix: with OrgName "Sales" and an empty PosName the name reads
		// "Name(Sales)"; both present gives "(Sales-pos)"; neither gives no suffix.
		String destOrg = "";
		if(!TextUtils.isEmpty(applyInfo.OrgName) || !TextUtils.isEmpty(applyInfo.PosName)) {
			if(!TextUtils.isEmpty(applyInfo.OrgName) && TextUtils.isEmpty(applyInfo.PosName)) {
				destOrg = "(" + applyInfo.OrgName + ")";
			}else if(TextUtils.isEmpty(applyInfo.OrgName) && !TextUtils.isEmpty(applyInfo.PosName)) {
				destOrg = "(" + applyInfo.PosName + ")";
			}else {
				destOrg = "(" + applyInfo.OrgName + "-" + applyInfo.PosName + ")";
			}
		}
		nameView.setText(applyInfo.UserName + destOrg);
		// INVISIBLE, not GONE, keeps the link's layout space. An invisible view receives no
		// clicks, so the listener below has no effect when hideHistory is set.
		historyView.setVisibility(getArguments().getBoolean("hideHistory") ? View.INVISIBLE : View.VISIBLE);
		historyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the list in reviewer mode for this applicant, and sets hideHistory so
				// details opened from that list show no further history link.
				Intent intent = new Intent(baseActivity,AttendanceBindApplyListActivity.class);
				intent.putExtra("title", applyInfo.UserName + "的历史申请");
				intent.putExtra("userId", applyInfo.UserId);
				intent.putExtra("isCheckor", true);
				intent.putExtra("hideHistory", true);	//不要能点历史申请
				jumpToActivity(intent);
			}
		});
		// append adds the value after whatever text the layout gives these views.
		accountView.append(applyInfo.LoginName);
		// An empty current device hides its row instead of showing a blank value.
		if(TextUtils.isEmpty(applyInfo.CurrentDeviceName)) deviceView.setVisibility(View.GONE);else deviceView.append(applyInfo.CurrentDeviceName);
		// The bound code replaces the view's text with setText, while the target code at the next
		// line is appended.
		if(TextUtils.isEmpty(applyInfo.CodeBind)) deviceCodeView.setVisibility(View.GONE);else deviceCodeView.setText("(" + applyInfo.CodeBind + ")");
		targetDeviceView.append(applyInfo.TargetDeviceName);
		if(TextUtils.isEmpty(applyInfo.HistoryCodeBind)) targetDeviceCodeView.setVisibility(View.GONE);else targetDeviceCodeView.append("(" + applyInfo.HistoryCodeBind + ")");
		timeView.append(DateUtil.convertDateFormat(applyInfo.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
		remarkView.append(applyInfo.Reason);
		// Checker rows only appear once a check has been recorded; both branches set visibility
		// explicitly.
		if(TextUtils.isEmpty(applyInfo.CheckorName)) {
			checkorView.setVisibility(View.GONE);
			checkTimeView.setVisibility(View.GONE);
		}else {
			checkorView.setVisibility(View.VISIBLE);
			checkTimeView.setVisibility(View.VISIBLE);
			checkorView.append(applyInfo.CheckorName);
			String checkorDestOrg = "";
			if(!TextUtils.isEmpty(applyInfo.CheckorOrgName) || !TextUtils.isEmpty(applyInfo.CheckorPosName)) {
				if(!TextUtils.isEmpty(applyInfo.CheckorOrgName) && TextUtils.isEmpty(applyInfo.CheckorPosName)) {
					checkorDestOrg = "(" + applyInfo.CheckorOrgName + ")";
				}else if(TextUtils.isEmpty(applyInfo.CheckorOrgName) && !TextUtils.isEmpty(applyInfo.CheckorPosName)) {
					checkorDestOrg = "(" + applyInfo.CheckorPosName + ")";
				}else {
					checkorDestOrg = "(" + applyInfo.CheckorOrgName + "-" + applyInfo.CheckorPosName + ")";
				}
			}
			checkorView.append(checkorDestOrg);
			checkTimeView.append(DateUtil.convertDateFormat(applyInfo.CheckTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
		}
		
		// Only status 0 gets working buttons. Status 1 shows the agree image, and any other
		// non-zero status shows the refuse image.
		if(applyInfo.CodeStatus == 0) {	//待审核
			stateView.setVisibility(View.GONE);
			agreeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//同意
					checkApply(true);
				}
			});
			refuseButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//拒绝
					checkApply(false);
				}
			});
		}else {
			agreeButton.setVisibility(View.GONE);
			refuseButton.setVisibility(View.GONE);
			stateView.setImageResource(applyInfo.CodeStatus == 1 ? R.drawable.attendance_ic_state_agree : R.drawable.attendance_ic_state_refuse);
		}
	}
	
	/**
	 * Sends "1" for agree and "2" for refuse. These are the same values written back to CodeStatus
	 * on success, so the local record matches what was sent.
	 */
	private void checkApply(final boolean agree) {
		// Starts from the shared session parameters and adds the record id and decision.
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("RecordId", applyInfo.RecordId);
		params.put("CodeStatus", agree ? "1" : "2");
		HttpUtil.request(baseActivity, "AttendancesShift/CheckAttendanceCode", params, new HttpResultHandler() {
			
			@Override
			protected void handFinish() {
				// handStart and handFinish show and close the progress dialog around the request,
				// so it closes on failure as well as on success.
				super.handFinish();
				closeMyDialog();
			};
			
			@Override
			protected void handStart() {
				super.handStart();
				showMyDialog();
			};
			
			@Override
			public void onSuccess(String result) {
				// The toast shows the server's response text as it stands.
				ToastUtil.show(result);
				applyInfo.CodeStatus = agree ? 1 : 2;
				agreeButton.setVisibility(View.GONE);
				refuseButton.setVisibility(View.GONE);
				stateView.setVisibility(View.VISIBLE);
				stateView.setImageResource(agree ? R.drawable.attendance_ic_state_agree : R.drawable.attendance_ic_state_refuse);
				DialogBuilderFactory.createBuilder(baseActivity)
				.setTitle("提示").setMessage((agree ? "已同意" : "已拒绝") + applyInfo.UserName +"的申请！")
				.setPositiveButton("确定", null)
				.show();
				// Sets the result without finishing the activity. The user stays on the page, and
				// the caller gets the new status in the "result" extra when it returns.
				Intent intent = new Intent();
				intent.putExtra("result", applyInfo.CodeStatus);
				baseActivity.setResult(Activity.RESULT_OK, intent);
			}
		});
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without attaching; initViews fills every view before it is returned.
		View parentView = inflater.inflate(R.layout.attendance_fragment_other_apply_info_layout, container, false);
		initViews(parentView);
		return parentView;
	}
}
