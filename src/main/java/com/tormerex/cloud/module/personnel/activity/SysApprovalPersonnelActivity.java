/*
 * Hosts a single PersonnelDeskFragment under a fixed title, adding it to the layout's fragment
 * container and then showing it.
 */
package com.tormerex.cloud.module.personnel.activity;

import android.os.Bundle;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.module.personnel.fragment.PersonnelDeskFragment;

public class SysApprovalPersonnelActivity extends BaseActivity{

	private PersonnelDeskFragment approvalFragmen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personnel_sys_approval_personel_activity);
		getHeadBar().setTitleText("人事事务审批");
		// The field is null on each new instance, so every onCreate here adds a fresh fragment.
		if (approvalFragmen == null) {
			approvalFragmen = new PersonnelDeskFragment();
	  		addFragment(R.id.fragmentLayout, approvalFragmen);
		}
		showFragment(approvalFragmen);
	}

}
