/*
 * Registers the training module under the name "training" with empty login, logout and load hooks,
 * and supplies a shared card background drawable.
 */
package com.tormerex.cloud.module.training;

import android.graphics.drawable.Drawable;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.module.AppModule;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.GradientHelper;

import java.util.Map;

public class TrainingModule implements AppModule {


	/**
	 * Built from two fixed ARGB colours and the sizes 1dp and 16dp, converted to pixels with the
	 * application context.
	 */
	public static Drawable createCardBackground(){
		return GradientHelper.createDrawable(0xFFFEB358,DensityUtil.dp2px(App.getInstance(),1),0xFFEB9F47,DensityUtil.dp2px(App.getInstance(),16));
	}
	@Override
	public void onLogin() {
		
	}

	@Override
	public String getModuleName() {
		return "training";
	}

	@Override
	public void loadModule() {
		
	}

	@Override
	public void onLogout() {
		
	}

	@Override
	public BackgroundTask newTask(String creatorId, String taskType, Map<String, String> inputs) {
		return null;
	}

}
