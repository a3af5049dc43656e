/*
 * Entry screen for the training camp. It shows three cards, for mentor, apprentice and manager,
 * each with a white rounded background and elevation. onClick opens each card's own activity, and
 * the manager card is hidden for users of type 4.
 */
package com.tormerex.cloud.module.training.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.GradientHelper;

public class TrainingMainActivity extends BaseActivity implements View.OnClickListener{

	private View masterView;
	private View apprenticeView;
	private View managerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.training_activity_main_layout);
		
		getHeadBar().setTitleText("阶梯内训营");
		
		masterView = findViewById(R.id.masterView);
		apprenticeView = findViewById(R.id.apprenticeView);
		managerView = findViewById(R.id.managerView);
		
		masterView.setOnClickListener(this);
		apprenticeView.setOnClickListener(this);
		managerView.setOnClickListener(this);
		
		// One fill colour and one set of dp-converted corner and elevation sizes are shared by all
		// three cards.
		int bg = Color.WHITE;
		float corner = DensityUtil.dp(this, 4.0F);
		float elevation = DensityUtil.dp(this, 2.0F);
		masterView.setBackgroundDrawable(GradientHelper.createCornerDrawable(bg, corner));
		ViewCompat.setElevation(masterView, elevation);
		apprenticeView.setBackgroundDrawable(GradientHelper.createCornerDrawable(bg, corner));
		ViewCompat.setElevation(apprenticeView, elevation);
		managerView.setBackgroundDrawable(GradientHelper.createCornerDrawable(bg, corner));
		// INVISIBLE keeps the card's space so the other cards don't shift. An invisible view also
		// receives no clicks, so these users cannot reach the manager screen.
		managerView.setVisibility(App.getInstance().getLoginInfo().UserType == 4 ? View.INVISIBLE : View.VISIBLE);
		ViewCompat.setElevation(managerView, elevation);
	}

	@Override
	public void onClick(View v) {
		// The clicked view is matched by identity against the three stored cards.
		if (v == masterView) {//导师
			jumpToActivity(TrainingMasterActivity.class);
		}else if (v == apprenticeView) {//学徒
			jumpToActivity(TrainingApprenticeActivity.class);
		}else if (v == managerView) {//管理
			jumpToActivity(TrainingManagerActivity.class);
		}
	}
}
