/*
 * Installed by App as the BaseActivity lifecycle listener. It reports app start and resume/pause
 * to Umeng. When the previous activity on the stack is stopped, it treats a resume as a return
 * from background and a stop of the top activity as leaving to background. It then shows or hides
 * the floating ball and suspends or restores a visible guide hint. When certain feature screens of
 * an experience account are destroyed, it asks MainActivity to show the next guide hint.
 */
package com.tormerex.cloud.app;

import android.text.TextUtils;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.bean.HintType;
import com.tormerex.cloud.im.tool.UMTool;
import com.tormerex.cloud.menu.MenuActivityNames;
import com.tormerex.cloud.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AppLifecycleCallback implements BaseActivity.LifeCycleListener {
	
	@Override
	public void onActivityCreate(BaseActivity activity) {
		//友盟上报
		UMTool.getPushAgent().onAppStart();
	}

	@Override
	public void onActivityStart(BaseActivity activity) {
	}

	@Override
	public void onActivityRestart(BaseActivity activity) {
	}

	@Override
	public void onActivityResume(BaseActivity activity) {
		MobclickAgent.onResume(activity);

		// Nothing past analytics runs until login info has been loaded.
		if(App.getInstance().getLoginInfo()==null){
			return;
		}

		if (App.getInstance().isCheckVersionEnabled()) {
			BaseActivity preActivity = AppManager.getPreviousActivity();
			// A null or stopped previous activity means this resume is the first screen or a
			// return from background, the only times a silent version check runs, and only with
			// network.
			if (preActivity == null || preActivity.isStop()) {
				if (SystemUtil.isNetworkAvailable(activity)) {
					activity.checkVersion(false);
				}
			}
			// Requires a real previous activity, so the first screen after launch does not restore
			// the floating ball or hint.
			if (preActivity != null && preActivity.isStop()) {
				FloatingBall.show();
				GuideHintManager.restoreIfPending();
			}
		}
	}

	@Override
	public void onActivityPause(BaseActivity activity) {
		MobclickAgent.onPause(activity);
	}

	@Override
	public void onActivityStop(BaseActivity activity) {
		// Only the top activity stopping over an already-stopped one counts as the app leaving the
		// foreground.
		if (activity == AppManager.getTopActivity()) {
			BaseActivity preActivity = AppManager.getPreviousActivity();
			if (preActivity != null && preActivity.isStop()) {
				FloatingBall.hide();
				GuideHintManager.suspendIfShown();
			}
		}
	}

	@Override
	public void onActivityDestroy(BaseActivity activity) {
		if (App.getInstance().getLoginInfo()!=null && App.getInstance().getLoginInfo().IsExperience && App.getInstance().isGuideHintEnabled()) {
			checkGuideHint(activity);
		}
	}
	
	/**
	 * Maps the destroyed activity's simple class name to the hint stage that follows it, with
	 * training counting only for UserType 1. It hands the stage to the first activity named
	 * MainActivity, and does nothing for other names or when none is open.
	 */
	public static void checkGuideHint(BaseActivity activity) {
		String className = activity.getClass().getSimpleName();
		HintType type = null;
		if (TextUtils.equals(className, "QSCInspectionMainActivity")) {
			type = HintType.BACK_FROM_INSPECTION;
		}else if (TextUtils.equals(className, "FoundationUpgradeMainActivity")) {
			type = HintType.BACK_FROM_FOUNDATION;
		}else if (TextUtils.equals(className, "ExamMainActivity")) {
			type = HintType.BACK_FROM_EXAMIONATION;
		}else if (TextUtils.equals(className, MenuActivityNames.trainingMainActivity) && App.getInstance().getLoginInfo().UserType == 1) {
			type = HintType.BACK_FROM_TRAINING;
		}
		
		if (type != null) {
			List<BaseActivity> activities = AppManager.getActivitiesByName("MainActivity");
			if (activities.size() > 0) {
				((MainActivity) activities.get(0)).showHint(type, true);
			}
		}
	}
}
