/*
 * Keeps a single guide-hint view as a full-screen overlay window, attaching and detaching it
 * through WindowManager. The shown flag tracks attachment, and restorePending lets suspendIfShown
 * hide the hint when the app goes to background so restoreIfPending can re-add it on return. As
 * the view's operate listener it hides itself, sets floating-ball visibility and forwards OK to
 * the caller's callback.
 */
package com.tormerex.cloud.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.HelpVideosActivity;
import com.tormerex.cloud.bean.HintType;
import com.tormerex.cloud.view.GuideHintView;

public class GuideHintManager implements GuideHintView.OperateListener {
	private static GuideHintManager instance;

	private Context context;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private View rootView;
	private GuideHintView hintView;
	private GuideHintCallback callback;

	/**
	 * Mirrors whether rootView is attached, so setVisible never adds or removes the view twice.
	 */
	private Boolean shown = false;
	private Boolean restorePending = false;

	/**
	 * Holds the application context so the singleton does not keep an activity alive.
	 */
	private GuideHintManager(Context context) {
		this.context = context.getApplicationContext();
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = LayoutInflater.from(this.context);
		rootView = inflater.inflate(R.layout.view_window_layout, null);
		hintView = (GuideHintView) rootView.findViewById(R.id.guideHintView);
		hintView.setOperateListener(this);
		layoutParams = new WindowManager.LayoutParams();
		// Overlay type depends on SDK: application overlay from O, toast from KitKat through N,
		// system alert otherwise. NOT_FOCUSABLE keeps key input with the app underneath.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		} else {
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
	}

	/**
	 * The context argument is used only on first creation; later arguments are ignored.
	 */
	public static GuideHintManager getInstance(Context context) {
		if (instance == null) {
			instance = new GuideHintManager(context);
		}
		return instance;
	}

	/**
	 * Detaches the window before dropping the instance, so the next getInstance inflates a fresh
	 * view.
	 */
	public static void release() {
		if (instance != null) {
			instance.setVisible(false);
			instance = null;
		}
	}

	public static void restoreIfPending() {
		if (instance != null && instance.restorePending) {
			instance.setVisible(true);
			instance.restorePending = false;
		}
	}

	public static void suspendIfShown() {
		if (instance != null && instance.shown) {
			instance.setVisible(false);
			instance.restorePending = true;
		}
	}

	public void show(HintType hintType, GuideHintCallback callback) {
		hintView.show(hintType);
		this.callback = callback;
		setVisible(true);
	}

	/**
	 * A failed addView returns before updating shown, so the state stays hidden and a later call
	 * can retry.
	 */
	public void setVisible(boolean visible) {
		if (visible != shown) {
			if (visible) {
				try {
					windowManager.addView(rootView, layoutParams);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			} else {
				windowManager.removeView(rootView);
			}
			shown = visible;
		}
	}

	public void refresh() {
		hintView.refresh();
		setVisible(true);
	}

	/**
	 * Showing the hint hides the floating ball; closing disables guide hints app-wide and brings
	 * the ball back.
	 */
	@Override
	public void onShow() {
		setVisible(true);
		FloatingBall.getInstance(context).setVisible(false);
	}

	@Override
	public void onClose() {
		// This App flag is what onActivityDestroy checks, so no further hints are chained after
		// closing.
		App.getInstance().setGuideHintEnabled(false);
		setVisible(false);
		FloatingBall.getInstance(context).setVisible(true);
	}

	@Override
	public void onCancel() {
		setVisible(false);
		FloatingBall.getInstance(context).setVisible(false);
	}

	@Override
	public void onVideo() {
		setVisible(false);
		FloatingBall.getInstance(context).setVisible(false);
		// Starts the help videos from the current top activity.
		AppManager.getTopActivity().startActivity(new Intent(context, HelpVideosActivity.class));
	}

	@Override
	public boolean onOk() {
		setVisible(false);
		FloatingBall.getInstance(context).setVisible(false);
		// Returns false when no callback was supplied to show.
		return this.callback != null ? this.callback.confirm() : false;
	}

	public interface GuideHintCallback {
		public boolean confirm();
	}
}
