/*
 * Hosts three personnel tabs in one fragment container, switched through a RadioGroup. Each
 * fragment is created and added on its first selection and afterwards only hidden or shown, so a
 * tab keeps its state while the activity lives. onCreate picks the first tab from the "tab" extra
 * and the manage permission in PersonnelModule.personnelConfig.
 */
package com.tormerex.cloud.module.personnel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.personnel.PersonnelModule;
import com.tormerex.cloud.module.personnel.fragment.HomeFragment;
import com.tormerex.cloud.module.personnel.fragment.PersonnelDeskFragment;
import com.tormerex.cloud.module.personnel.fragment.PersonnelManageFragment;

public class PersonnelMainActivity extends BaseActivity implements OnCheckedChangeListener {

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    public CustomTheme getCustomTheme() {
        return CustomTheme.BLUE2;
    }

    private RadioGroup radioGroup;

    private View manageView;
	private HomeFragment homeFragment;
	private BaseFragment currentFragment;
	private PersonnelDeskFragment serviceFragment;
	private PersonnelManageFragment manageFragment;

	/**
	 * Hides the previous tab, adds the chosen fragment on first use, sets the title, then shows
	 * it. An unmatched id leaves currentFragment unchanged, so the previous tab is shown again.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (currentFragment != null) {
			hideFragment(currentFragment);
		}
		if (checkedId == R.id.manageView) {
			if (manageFragment == null) {
				manageFragment = new PersonnelManageFragment();
				addFragment(R.id.fragmentLayout, manageFragment);
			}
			currentFragment = manageFragment;
			getHeadBar().setTitleText("人事管理");
		} else if (checkedId == R.id.homeView) {
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				addFragment(R.id.fragmentLayout, homeFragment);
			}
			currentFragment = homeFragment;
			getHeadBar().setTitleText("主页");
		} else if (checkedId == R.id.serviceView) {
			if (serviceFragment == null) {
				serviceFragment = new PersonnelDeskFragment();
				addFragment(R.id.fragmentLayout, serviceFragment);
			}
			currentFragment = serviceFragment;
			getHeadBar().setTitleText("事务");
		}
		showFragment(currentFragment);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personnel_activity_main_layout);
		getHeadBar().applyCustomTheme(getCustomTheme());
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// The listener is registered before any check call, so the initial check below creates and
		// shows the first fragment.
		radioGroup.setOnCheckedChangeListener(this);
		manageView = findViewById(R.id.manageView);
		// Defaults to -1 when the extra is absent, which selects the default tab below.
		int tab = getIntent().getIntExtra("tab", -1);
		// With the manage permission, 1 selects home, 2 selects service, and anything else selects
		// manage. Without it, the manage tab is hidden, 2 selects service, and anything else,
		// including 1, selects home.
		if (PersonnelModule.personnelConfig.ManagePermission) {
			switch (tab) {
			case 1:
				radioGroup.check(R.id.homeView);
				break;
			case 2:
				radioGroup.check(R.id.serviceView);
				break;
			default:
				radioGroup.check(R.id.manageView);//人事管理
				break;
			} 
		} else {
			manageView.setVisibility(View.GONE);
			if (tab == 2) {
				radioGroup.check(R.id.serviceView);//事务
			} else {
				radioGroup.check(R.id.homeView);//首页
			}
		}
	}
}
