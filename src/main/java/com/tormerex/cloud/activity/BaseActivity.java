/*
 * Base activity for the app's screens: it builds a shared frame of head bar, optional status-bar
 * spacer and root layout, and places each subclass's content view inside that frame. Before
 * super.onCreate it applies window flags and an optional custom theme, then inflates the frame,
 * registers a receiver for push and red-dot broadcasts, and adds itself to AppManager; onDestroy
 * undoes these steps. It also offers wrappers for starting activities, fragment show/hide, a
 * delayed loading dialog, background work through HttpUtil, runtime permission requests and a
 * version check. A single static LifeCycleListener receives every lifecycle callback of every
 * instance.
 */
package com.tormerex.cloud.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.AppManager;
import com.tormerex.cloud.app.PatchPackageManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.VersionInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.net.HttpCallback;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.WindowUtil;
import com.tormerex.cloud.view.GuideView;
import com.tormerex.cloud.view.HeadBar;
import com.tormerex.cloud.view.LoadingDialog;
import com.tormerex.cloud.view.StatusBarView;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.app.DialogBuilderFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply content through setContentView and tune the frame by overriding the protected
 * boolean hooks, which are read once during onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {
	private HeadBar mHeadBar;
	private StatusBarView mStatusBar;
	private LinearLayout mRootLayout;
	private GuideView mGuideView;
	/**
	 * Set to this in onCreate and passed to the lifecycle listener, dialogs and the status bar
	 * view.
	 */
	public BaseActivity mContext;
	private LoadingDialog mProgressDialog;
	/**
	 * Set at the end of onDestroy; showMyDialog() checks it so no dialog is shown on a destroyed
	 * screen.
	 */
	private boolean destroy;
	/**
	 * True from onStop until the next onResume. It is not reset in onStart.
	 */
	private boolean stop;

	/**
	 * Created only when the window resizes for the soft keyboard; the layout listener in initView
	 * sets the height of this first child of android.R.id.content.
	 */
	private View mChildOfContent;
	private FrameLayout.LayoutParams mFrameLayoutParams;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity. Its
	 * queue is cleared in onDestroy, so runnables posted through post() do not run after
	 * destruction.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Per-instance string store for putData/getData; it lives only as long as this instance.
	 */
	private Map<String, String> mDataMap = new HashMap<>();
	private CustomTheme mCustomTheme;
	private long resumeTime;//Activity onResume方法最后执行的系统时间

	/**
	 * Read from the theme's windowIsTranslucent in initTheme and used to pick the translucent or
	 * opaque custom style.
	 */
	private boolean mTranslucent;
	private boolean mShowHeadBar;
	private boolean mShowStatusBar;
	/**
	 * The subclass view inside mRootLayout; null until setContentView is called.
	 */
	private View mContentView;
	private boolean fullscreen;//当前界面是否全屏
	/**
	 * Null when no attempt was made (fullscreen window or darkStatusBar() false); otherwise holds
	 * the result of WindowUtil.setStatusBarDarkMode.
	 */
	private Boolean darkStatus;//状态栏黑色标志的设置结果
	/**
	 * Static, so one listener serves all instances, and each call to setLifeCycleListener replaces
	 * the previous one.
	 */
	private static LifeCycleListener lifeCycleListener;

	/**
	 * Activity生命周期监听器。
	 */
	public interface LifeCycleListener {
		void onActivityCreate(BaseActivity activity);
		
		void onActivityStart(BaseActivity activity);
		
		void onActivityRestart(BaseActivity activity);
		
		void onActivityResume(BaseActivity activity);
		
		void onActivityPause(BaseActivity activity);
		
		void onActivityStop(BaseActivity activity);
		
		void onActivityDestroy(BaseActivity activity);
	}
	
	/**
	 * 设置Activity生命周期监听器
	 * 
	 * @param listener Activity生命周期监听器
	 */
	public static void setLifeCycleListener(LifeCycleListener listener) {
		// Passing null turns off the callbacks, because each lifecycle method checks for null
		// first.
		BaseActivity.lifeCycleListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// With the extra "showStartAnimation" set to false, overridePendingTransition(0, 0)
		// suppresses the entry transition.
		if (!startWithAnimation())
			clearPendingTransition();
		// Window flags and theme must be applied before super.onCreate so the decor and style are
		// created with them.
		initWindow();
		initTheme();
		super.onCreate(savedInstanceState);
		mContext = this;
		LogManager.info("BaseActivity onCreate  " + getClass().getSimpleName() + " task:" + getTaskId() + "  app:" + App.getInstance().hashCode() + "  name:" + getClass().getSimpleName() + " theme:" + mCustomTheme);
		mShowHeadBar = showHeadBar();
		mShowStatusBar = showStatusBar();
		boolean showGuideView = showGuideView();
		// The base frame goes through super.setContentView because this class's own setContentView
		// overloads put views into mRootLayout, which does not exist yet.
		super.setContentView(showGuideView ? R.layout.activity_base_head_guide : R.layout.activity_base_head);
		// initView reads mShowHeadBar and mShowStatusBar, so both hooks must be evaluated before
		// this call.
		initView();
		if (showGuideView)
			mGuideView = super.findViewById(R.id.guideView);
		AppManager.addActivity(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tormerex.cloud.push");
		filter.addAction("com.tormerex.cloud.reddot");
		// The receiver is not exported, so only broadcasts from this app reach it; the highest
		// priority only affects ordered delivery.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mainReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		if (lifeCycleListener != null)
			lifeCycleListener.onActivityCreate(mContext);
	}

	private void initWindow() {
		TypedValue typedValue = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.windowFullscreen, typedValue, true);
		// A nonzero data value means the theme sets windowFullscreen; in that case the translucent
		// status bar and dark icons are skipped, and showStatusBar() defaults to false.
		fullscreen = typedValue.data != 0;
		if (!fullscreen) {
			WindowUtil.setTranslucentStatus(getWindow());
			if (darkStatusBar())
				darkStatus = WindowUtil.setStatusBarDarkMode(getWindow(), true);
		}
	}

	/**设置是否开启页面的入场动画*/
	protected boolean startWithAnimation() {
		// Defaults to true when the extra is absent; the finish counterpart works the same way for
		// destroyActivity.
		return getIntent().getBooleanExtra("showStartAnimation", true);
	}

	/**设置是否开启页面的退出动画*/
	protected boolean finishWithAnimation() {
		return getIntent().getBooleanExtra("showFinishAnimation", true);
	}

	/**取消Activity切换动画*/
	private void clearPendingTransition() {
		overridePendingTransition(0, 0);
	}

	/**初始化主题*/
	private void initTheme() {
		//可能存在自定义主题，所以应该放到onCreate之前
		TypedValue typedValue = new TypedValue();
		getTheme().resolveAttribute(R.attr.themeId, typedValue, true);
		int themeID = typedValue.data;
		// A themeId of zero or less means the theme opts out, and then no custom theme or style is
		// applied.
		if (themeID > 0) {
			typedValue = new TypedValue();
			getTheme().resolveAttribute(android.R.attr.windowIsTranslucent, typedValue, true);
			mTranslucent = (typedValue.data != 0);
			// Lookup order: the "theme" extra passed by jumpToActivity, then initCustomTheme(),
			// then the built-in CustomTheme registered for themeID.
			mCustomTheme = (CustomTheme) getIntent().getSerializableExtra("theme");
			if (mCustomTheme == null) {//如果通过Intent没有获取到自定义主题，则再次尝试通过方法获取自定义主题
				mCustomTheme = initCustomTheme();
			}
			// isWindowTranslucent() returns mTranslucent unless a subclass overrides it; an
			// override that disagrees with the theme switches to the matching style.
			boolean translucent = isWindowTranslucent();
			if (mCustomTheme != null) {
				setTheme(translucent ? mCustomTheme.getTranslucentStyleId() : mCustomTheme.getStyleId());
			} else {
				// For the built-in theme the style is replaced only when the desired translucency
				// differs from the theme's own, and mTranslucent is then updated to match.
				mCustomTheme = CustomTheme.getTheme(themeID);
				if (mCustomTheme != null && mTranslucent != translucent) {
					setTheme(translucent ? mCustomTheme.getTranslucentStyleId() : mCustomTheme.getStyleId());
					mTranslucent = translucent;
				}
			}
		}
	}

	/**
	 * 获取自定义主题，如果有自定义主题，则子类需要覆盖此方法。
	 * 该方法会在主题初始化时（super.onCreate之前）调用。
	 * 
	 * @return 构建完成的自定义主题，如果没有则返回null。
	 */
	public CustomTheme initCustomTheme() {
		return null;
	}

	/**是否为当前模块的入口Activity*/
	protected boolean isModuleMain() {
		return false;
	}

	@Override
	public void setContentView(int layoutResID) {
		// The layout is inflated against mRootLayout without being attached, so LinearLayout
		// params from the XML root are kept.
		setContentView(getLayoutInflater().inflate(layoutResID, mRootLayout, false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Only one content view is kept; a second call removes the previous one before adding the
		// new one.
		if (mContentView != null) {
			mRootLayout.removeView(mContentView);
		}
		// Falls back to MATCH_PARENT in both directions only when neither the view nor the caller
		// supplies layout params.
		if (view.getLayoutParams() == null && params == null) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		}
		if (params == null) {
			mRootLayout.addView(view);
		} else {
			mRootLayout.addView(view, params);
		}
		mContentView = view;
	}

	/**移除当前内容布局*/
	private void resetContentView() {
		if (mContentView != null) {
			mRootLayout.removeView(mContentView);
		}
	}

	@Override
	public final <T extends View> T findViewById(@IdRes int resId) {
		// Searches only the subclass content, so base views such as the head bar are not found
		// here. Because mContentView is null before setContentView, calling this earlier throws
		// NullPointerException.
		return mContentView.findViewById(resId);
	}

	private void initView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// The keyboard tracking is installed only when the window's soft input mode includes
			// adjustResize.
			if ((getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
					== WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
				mChildOfContent = ((FrameLayout) super.findViewById(android.R.id.content)).getChildAt(0);
				//判断输入法显示隐藏
				mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							// Starts at 0, so the first layout pass always counts as a change and
							// reports onInputMethodShow(false).
							private int lastBottom;

							@Override
							public void onGlobalLayout() {
								Rect r = new Rect();
								mChildOfContent.getWindowVisibleDisplayFrame(r);
								int usableHeight = mChildOfContent.getRootView().getHeight();
								int currentBottom = r.bottom;
								// A change counts only when the visible bottom moves by more than
								// a quarter of the root height. With a root of 2000 px, a move
								// from 2000 to 1200 (800 > 500) counts, while a 100 px shift does
								// not.
								if (Math.abs(currentBottom - lastBottom) > usableHeight / 4) {
									// The content child is shrunk to the visible bottom so that
									// layouts stay above the keyboard.
									mFrameLayoutParams.height = currentBottom;
									//重新布局
									mChildOfContent.requestLayout();
									// A smaller bottom than the last one means the keyboard
									// appeared. In the example, 1200 < 2000 passes true.
									onInputMethodShow(currentBottom < lastBottom); // 键盘显示状态变化通知
								}
								lastBottom = currentBottom;
							}
						});
				// Assigned after the listener is registered; this is enough because the listener
				// first runs on a later layout pass.
				mFrameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
			}
		}
		mHeadBar = super.findViewById(R.id.baseHeadBar);
		mRootLayout = super.findViewById(R.id.baseRootLayout);
		mHeadBar.setVisibility(mShowHeadBar ? View.VISIBLE : View.GONE);
		if (mShowStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//小于4.4则完全不支持沉浸式状态栏
			mStatusBar = new StatusBarView(mContext);
			mStatusBar.setBackgroundColor(Color.WHITE);
			// The spacer draws only when setting dark status-bar icons failed, as
			// isStatusBarDarkFail() reports.
			mStatusBar.setDrawEnabled(isStatusBarDarkFail());
			// Inserted at index 0 so it sits above the head bar; addTopView counts on this
			// position.
			mRootLayout.addView(mStatusBar, 0);
		}
		if (mShowHeadBar) {
			mHeadBar.setHostActivity(this);
		}
	}

	/**当输入法显示隐藏时通知子类*/
	protected void onInputMethodShow(boolean isShow) {}

	/**展示引导页的时候调用，闪到头部，覆盖标题*/
	protected boolean showGuideView() {
		return false;
	}

	/**显示头部，true显示，false隐藏*/
	protected boolean showHeadBar() {
		return true;
	}

	/**透明导航栏系统的黑色*/
	protected boolean darkStatusBar() {
		return true;
	}

	/**显示状态栏*/
	protected boolean showStatusBar() {
		return !fullscreen;
	}

	/**是否显示状态栏空格*/
	public final boolean isStatusBarDarkFail() {
		// Only an explicit false result counts as a failure. Null, meaning no attempt was made,
		// returns false.
		return darkStatus == Boolean.FALSE;
	}

	/**当前手机系统版本是否兼容高版本*/
	protected boolean isCompatible(int api) {
		return Build.VERSION.SDK_INT >= api;
	}

	/**
	 * 添加Fragment
	 * 
	 * @param layout
	 *            fragment所依赖布局ID
	 * @param fragment
	 *            需要替换的fragment
	 */
	public void addFragment(int layout, Fragment fragment) {
		if (fragment == null)
			return;
		// An already added fragment is ignored, so calling this again does not add it a second
		// time.
		if (!fragment.isAdded()) {
			// Added at once, as the screens that read its views right after expect; a fragment that adds
			// one from its own view setup runs inside the manager's transaction, so there it is queued.
			try {
				getSupportFragmentManager().beginTransaction().add(layout, fragment).commitNow();
			} catch (IllegalStateException executing) {
				getSupportFragmentManager().beginTransaction().add(layout, fragment).commit();
			}
		}
	}

	/**
	 * 显示Fragment
	 * 
	 * @param fragment
	 *            需要显示的fragment
	 */
	public void showFragment(Fragment fragment) {
		if (fragment == null)
			return;
		if (fragment.isAdded()) {//必须是add过的Fragment才能被show，这个是add标签优点
			if (fragment.isHidden()) {
				getSupportFragmentManager().beginTransaction().show(fragment).commitNow();
			}
		}
	}

	/**
	 * 隐藏Fragment
	 * 
	 * @param content
	 *            需要隐藏 fragment 对象
	 */
	public void hideFragment(Fragment content) {
		if (content == null)
			return;
		if (content.isAdded()) {//必须是add过的Fragment才能被hide，这个是add标签优点
			if (!content.isHidden()) {
				getSupportFragmentManager().beginTransaction().hide(content).commitNow();
			}
		}
	}

	/**获取头部导航栏上下文对象*/
	public HeadBar getHeadBar() {
		return mHeadBar;
	}

	/**获取状态栏的上下文对象*/
	public StatusBarView getStatusBar() {
		return mStatusBar;
	}

	/**获取引导页视图*/
	public GuideView getGuideView() {
		return mGuideView;
	}

	/**
	 * 设置数据
	 * 
	 * @param key key
	 * @param value 值
	 */
	public void putData(String key, String value) {
		// A null key or value is accepted, as HashMap allows; an existing key is overwritten.
		mDataMap.put(key, value);
	}

	/**
	 * 获取数据
	 * 
	 * @param key key
	 * @return 对应的值
	 */
	public String getData(String key) {
		return mDataMap.get(key);
	}

	/**
	 * 执行异步操作，不阻塞UI，会在后台线程执行操作，如果执行完毕后仍然有需要在UI线程执行的操作，请使用runOnUIThread方法。
	 * 
	 * @param operation 需要执行的异步操作
	 */
	public void asyOperation(final OperationCallback operation) {
		// prepare() runs on the calling thread before the work is handed to HttpUtil.execute.
		operation.prepare();
		HttpUtil.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// An exception here is only logged by its message and is not passed on to the
					// callback.
					operation.runInBackground();
				} catch (Exception e) {
					LogManager.debug(e.getMessage());
				} finally {
					// Being in finally, onComplete is posted to the UI thread whether the
					// background work succeeded or threw.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							operation.onComplete();
						}
					});
				}
			}
		});
	}

	/**
	 * 执行异步操作，不阻塞UI，会在后台线程执行操作，执行完成后开始执行网络请求操作。
	 * 
	 * @param operation 需要执行的异步操作
	 * @param params 网络请求的参数
	 */
	public void asyOperation(final OperationCallback operation, final String url, final RequestParams params, final HttpCallback handler) {
		operation.prepare();
		HttpUtil.execute(new Runnable() {
			@Override
			public void run() {
				// Here the request to url is issued on the UI thread right after onComplete, once
				// runInBackground returns.
				operation.runInBackground();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						operation.onComplete();
						HttpUtil.request(BaseActivity.this, url, params, handler);
					}
				});
			}
		});
	}

	/**
	 * 安全的跳转至某个Activity，对于跳转失败，如Activity未注册、跳转参数错误等造成的运行时异常不造成程序崩溃。
	 * 建议使用该方法，而不是直接调用startActivity。
	 * 
	 * @param intent 要跳转到的Activity
	 */
	public void jumpToActivity(Intent intent) {
		if (intent == null)
			return;
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安全的跳转至某个Activity，对于跳转失败，如Activity未注册、跳转参数错误等造成的运行时异常不造成程序崩溃。
	 * 建议使用该方法，而不是直接调用startActivity。
	 * 
	 * @param intent 要跳转到的Activity
	 * @param theme 主题，通过Intent传给目标Activity
	 */
	public void jumpToActivity(Intent intent, CustomTheme theme) {
		if (intent == null)
			return;
		try {
			intent.putExtra("theme", theme);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转至某个Activity。
	 * 
	 * @param targetClass 要跳转到的Activity
	 */
	public void jumpToActivity(Class<?> targetClass) {
		if (targetClass == null)
			return;
		// Unlike the Intent overloads, the Class overloads do not catch exceptions, so a failed
		// start reaches the caller.
		startActivity(new Intent(this, targetClass));
	}

	/**
	 * 跳转至某个Activity。
	 * 
	 * @param targetClass 要跳转到的Activity
	 * @param theme 主题，通过Intent传给目标Activity
	 */
	public void jumpToActivity(Class<?> targetClass, CustomTheme theme) {
		if (targetClass == null)
			return;
		Intent intent = new Intent(this, targetClass);
		intent.putExtra("theme", theme);
		startActivity(intent);
	}

	/**
	 * 跳转至某个Activity，找不到目标Activity时不造成程序崩溃。
	 * 
	 * @param uri 要跳转到的某个Activity拦截的URI
	 */
	public void jumpToActivity(String uri) {
		try {
			// Only ActivityNotFoundException is caught here; other runtime exceptions propagate.
			startActivity(AppIntents.createActionIntent(uri));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转至某个Activity，找不到目标Activity时不造成程序崩溃。
	 * 
	 * @param uri 要跳转到的某个Activity拦截的URI
	 * @param theme 主题，通过Intent传给目标Activity
	 */
	public void jumpToActivity(String uri, CustomTheme theme) {
		try {
			Intent intent = AppIntents.createActionIntent(uri);
			intent.putExtra("theme", theme);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安全的跳转至某个Activity，对于跳转失败，如Activity未注册、跳转参数错误等造成的运行时异常不造成程序崩溃。
	 * 建议使用该方法，而不是直接调用startActivityForResult。
	 * 
	 * @param intent 要跳转到的Activity
	 * @param requestCode 请求码
	 */
	public void jumpToActivityForResult(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安全的跳转至某个Activity，对于跳转失败，如Activity未注册、跳转参数错误等造成的运行时异常不造成程序崩溃。
	 * 建议使用该方法，而不是直接调用startActivityForResult。
	 * 
	 * @param intent 要跳转到的Activity
	 * @param theme 主题，通过Intent传给目标Activity
	 * @param requestCode 请求码
	 */
	public void jumpToActivityForResult(Intent intent, CustomTheme theme, int requestCode) {
		try {
			intent.putExtra("theme", theme);
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转至某个Activity并等待结果。
	 * 
	 * @param targetClass 要跳转到的Activity
	 * @param requestCode 请求码
	 */
	public void jumpToActivityForResult(Class<?> targetClass, int requestCode) {
		if (targetClass == null)
			return;
		startActivityForResult(new Intent(this, targetClass), requestCode);
	}

	/**
	 * 跳转至某个Activity并等待结果。
	 * 
	 * @param targetClass 要跳转到的Activity
	 * @param theme 主题，通过Intent传给目标Activity
	 * @param requestCode 请求码
	 */
	public void jumpToActivityForResult(Class<?> targetClass, CustomTheme theme, int requestCode) {
		if (targetClass == null)
			return;
		Intent intent = new Intent(this, targetClass);
		intent.putExtra("theme", theme);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 跳转至某个Activity，找不到目标Activity时不造成程序崩溃。
	 * 
	 * @param uri 要跳转到的某个Activity拦截的URI
	 */
	public void jumpToActivityForResult(String uri) {
		try {
			startActivity(AppIntents.createActionIntent(uri));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安全的跳转至某个Activity，对于跳转失败，如Activity未注册、跳转参数错误等造成的运行时异常不造成程序崩溃。
	 * 建议使用该方法，而不是直接调用startActivityForResult。
	 * 
	 * @param uri 要跳转到的某个Activity拦截的URI
	 * @param requestCode 请求码
	 */
	public void jumpToActivityForResult(String uri, int requestCode) {
		try {
			startActivityForResult(AppIntents.createActionIntent(uri), requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安全的跳转至某个Activity，对于跳转失败，如Activity未注册、跳转参数错误等造成的运行时异常不造成程序崩溃。
	 * 建议使用该方法，而不是直接调用startActivityForResult。
	 * 
	 * @param uri 要跳转到的某个Activity拦截的URI
	 * @param theme 主题，通过Intent传给目标Activity
	 * @param requestCode 请求码
	 */
	public void jumpToActivityForResult(String uri, CustomTheme theme, int requestCode) {
		try {
			Intent intent = AppIntents.createActionIntent(uri);
			intent.putExtra("theme", theme);
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭Activity
	 * 
	 * @param showAnimation 是否显示动画，false不显示，true显示。
	 * @see #finishWithAnimation()
	 */
	public void destroyActivity(boolean showAnimation) {
		// Per Android, overridePendingTransition must follow finish() to replace the exit
		// animation. The transition is cleared when either the intent extra or the argument turns
		// the animation off.
		finish();
		if (!finishWithAnimation() || !showAnimation)
			clearPendingTransition();
		// Cancels HttpUtil requests tied to this context, so their handlers do not run for a
		// closed screen.
		HttpUtil.cancelByContext(this);
	}

	/**
	 * 关闭Activity，这个会显示Activity关闭动画。
	 * 这个方法和finish的区别是：会取消与当前Activity绑定的网络请求。
	 * 
	 * @see #finishWithAnimation()
	 * @see #destroyActivity(boolean)
	 */
	public void destroyCurrentActivity() {
		destroyActivity(true);
	}

	@Override
	public void onBackPressed() {
		// Back goes through destroyActivity, so it also cancels pending requests and respects
		// "showFinishAnimation".
		destroyActivity(true);
	}

	@Override
	protected void onDestroy() {
		LogManager.info("BaseActivity onDestroy " + getClass().getSimpleName() + "  " + getTaskId() + "  " + getClass().getSimpleName());
		// Dropping every queued runnable and message ensures that none of them touch views after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
		// Pairs with registerReceiver in onCreate; each instance registers its own receiver.
		unregisterReceiver(mainReceiver);
		// Force-dismisses the loading dialog so it does not outlive its window.
		closeMyDialog(true);
		System.gc();
		AppManager.removeActivity(this);
		destroy = true;
		// The listener runs before super.onDestroy, while the activity is still in a usable state.
		if (lifeCycleListener != null)
			lifeCycleListener.onActivityDestroy(mContext);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (lifeCycleListener != null)
			lifeCycleListener.onActivityRestart(mContext);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (lifeCycleListener != null)
			lifeCycleListener.onActivityStart(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		stop = false;
		// elapsedRealtime is used for the timestamp because it is unaffected by wall-clock
		// changes; showMyDialog compares against it.
		resumeTime = SystemClock.elapsedRealtime();
		if (lifeCycleListener != null)
			lifeCycleListener.onActivityResume(mContext);
		LogManager.info("BaseActivity onResume  " + getClass().getSimpleName() + " [可触可见]");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Zero marks the activity as not resumed, which showMyDialog() treats as a reason to
		// delay.
		resumeTime = 0;
		if (lifeCycleListener != null)
			lifeCycleListener.onActivityPause(mContext);
		LogManager.info("BaseActivity onPause   " + getClass().getSimpleName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		stop = true;
		if (lifeCycleListener != null)
			lifeCycleListener.onActivityStop(mContext);
		LogManager.info("BaseActivity onStop    " + getClass().getSimpleName());
	}

	public boolean isDestroy() {
		return destroy;
	}

	/**
	 * 显示 progressDialog
	 */
	public void showMyDialog() {
		if (destroy)
			return;
		// Delays when the screen is not resumed or was resumed under 500 ms ago. For example,
		// resumed at 10000 ms and called at 10300 ms gives 300 < 500, so the dialog is delayed.
		showMyDialog(resumeTime == 0 || SystemClock.elapsedRealtime() - resumeTime < 500);
	}

	/**
	 * 显示 progressDialog
	 * 
	 * @param delay 是否延迟显示，true为延迟显示，false为即时显示
	 */
	public void showMyDialog(boolean delay) {
		LogManager.debug("BaseActivity showMyDialog delayShow " + delay);
		// The dialog is created lazily on first use and then reused for the rest of the activity's
		// life.
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(this, true, -1);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		if (mProgressDialog != null) {
			mProgressDialog.showDelayed(delay);
		}
	}

	/**
	 * 关闭 progressDialog
	 */
	public void closeMyDialog() {
		closeMyDialog(false);
	}

	/**
	 * 关闭 progressDialog
	 * 
	 * @param forceDismiss 强制关闭弹窗
	 */
	public void closeMyDialog(boolean forceDismiss) {
		LogManager.debug("BaseActivity closeMyDialog force " + forceDismiss);
		// Does nothing unless the dialog exists and is showing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			if (forceDismiss) {
				mProgressDialog.forceDismiss();
			} else {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * 设置弹出框消失方式
	 * 
	 * @param cancelable 是否可以取消
	 */
	public void setMyDialogCancelable(boolean cancelable) {
		// Creates the dialog in the same way as showMyDialog so that the cancelable setting is in
		// place before the first show.
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(this, true, -1);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		if (mProgressDialog != null)
			mProgressDialog.setCancelable(cancelable);
	}

	/**隐藏键盘*/
	public void hideSoftInput() {
		if (mRootLayout != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(mRootLayout.getWindowToken(), 0);
		}
	}

	/**跳过头部标题，添加到跟布局*/
	public View addTopView(int layoutId) {
		// Inflated with a null parent, so the root's XML layout params are dropped and replaced
		// with MATCH_PARENT by WRAP_CONTENT.
		View topView = getLayoutInflater().inflate(layoutId, null);
		// With the head bar shown, the view goes first inside it. Otherwise it goes into the root
		// layout just below the status-bar spacer (index 1) or at the top (index 0).
		if (mShowHeadBar)
			mHeadBar.addView(topView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		else
			mRootLayout.addView(topView, mShowStatusBar ? 1 : 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return topView;
	}

	/**
	 * 判断当前是否具有某项权限
	 * @param permission 权限
	 */
	public boolean checkPermission(@NonNull String permission){
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	private SparseArray<PermissionHandler> permissionHandlers;

	@Override
	public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The map exists only after a request was confirmed in requestPermission's dialog; other
		// results are passed to super only.
		if (permissionHandlers == null)
			return;
		PermissionHandler handler = permissionHandlers.get(requestCode);
		if (handler != null)
			handler.onRequestResult(requestCode, permissions, grantResults);
		// The entry is removed after delivery, so each registration handles a single result.
		permissionHandlers.remove(requestCode);
	}

	/**
	 * 封装的运行时权限请求处理
	 */
	public abstract class PermissionHandler {
		/**
		 * Inner, non-static class, so it is tied to this activity and calls
		 * ActivityCompat.requestPermissions on it.
		 */
		private int requestCode;
		private String[] requestedPermissions;

		/**当某些权限被拒绝时调用*/
		protected abstract void onRequestDenied(List<String> deniedPermissions, int requestCode);

		/**当所有权限都被允许时调用*/
		protected void onRequestSuccess(int requestCode) {}

		/**请求前已具有所有权限时调用*/
		protected void onPermissionGranted(int requestCode) {}

		/**向系统发起权限请求*/
		public void request(@NonNull String[] permissions, @IntRange(from = 0) int requestCode) {
			// The code and permissions are stored so that onRequestResult can ignore other codes
			// and report every permission when the result comes back empty.
			this.requestCode = requestCode;
			this.requestedPermissions = permissions;
			ActivityCompat.requestPermissions(BaseActivity.this, permissions, requestCode);
		}

		private void onRequestResult(int requestCode, String[] permissions, int[] grantResults) {
			if (this.requestCode == requestCode) {
				if (permissions.length == 0 || grantResults.length == 0) {
					// An interrupted request delivers no results and counts as denied.
					onRequestDenied(new ArrayList<>(Arrays.asList(requestedPermissions)), requestCode);
					return;
				}
				List<String> deniedPermissions = null;
				for (int i = 0; i < permissions.length; i++) {
					// A permission counts as denied if its result is nonzero (PERMISSION_GRANTED
					// is 0) or if a fresh self-check no longer grants it. Results [0, -1] for
					// [CAMERA, RECORD_AUDIO] give the denied list [RECORD_AUDIO].
					if (grantResults[i] != 0 || ContextCompat.checkSelfPermission(BaseActivity.this, permissions[i]) != 0) {
						if (deniedPermissions == null)
							deniedPermissions = new ArrayList<>();
						deniedPermissions.add(permissions[i]);
					}
				}
				// The list is created only on the first denial, so null means every permission was
				// granted.
				if (deniedPermissions == null)
					onRequestSuccess(requestCode);
				else
					onRequestDenied(deniedPermissions, requestCode);
			}
		}
	}

	/**
	 * Routes the "already granted" case into onRequestSuccess, so subclasses handle both paths in
	 * one place; the plain PermissionHandler does nothing in that case by default.
	 */
	public abstract class SimplePermissionHandler extends PermissionHandler {
		@Override
		protected final void onPermissionGranted(int requestCode) {
			super.onPermissionGranted(requestCode);
			onRequestSuccess(requestCode);
		}
	}

	/**
	 * 请求权限，会自动判断是否具有该权限
	 * @param requestCode 请求代码，为一个非负整数，在回调中对结果进行区分
	 * @param permissions 请求的权限
	 * @param permissionPrompt 请求权限前的弹窗提示
	 * @param handler 封装的运行时权限请求处理
	 * @return 如果已经具有相关权限，则返回true
	 */
	public boolean requestPermission(@IntRange(from = 0) int requestCode, @NonNull String[] permissions, @NonNull String permissionPrompt, @NonNull PermissionHandler handler) {
		// Only the permissions not yet granted are collected; they are the list passed to
		// onRequestDenied if the user cancels.
		List<String> deniedPermissions = new ArrayList<>();
		for (String permission : permissions)
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
				deniedPermissions.add(permission);
		// When nothing is missing, no dialog is shown and no system request is made; the result is
		// reported synchronously.
		if (deniedPermissions.size() == 0) {
			handler.onPermissionGranted(requestCode);
			return true;
		} else {
			// A return of false means the outcome arrives later through the handler, after the
			// prompt dialog. The dialog cannot be dismissed without choosing a button.
			DialogBuilderFactory.createBuilder(mContext)
					.setMessage(permissionPrompt)
					.setPositiveButton("确定", (dialog, which) -> {
						if (permissionHandlers == null)
							permissionHandlers = new SparseArray<>();
						// Registered only after the user confirms; reusing a requestCode replaces
						// the handler waiting under it.
						permissionHandlers.put(requestCode, handler);
						handler.request(permissions, requestCode);
					})
					.setNegativeButton("取消", (dialog, which) -> handler.onRequestDenied(deniedPermissions, requestCode))
					.setCancelable(false)
					.show();
			return false;
		}
	}

	/**
	 * 当push消息到达时触发，子类覆写该方法以处理推送消息。
	 * @param pushType push的类型
	 * @param content 推送携带的内容，可能为null
	 * @param intent 接收到的intent，可以取出一些App自定义传递的数据
	 */
	protected void onPushReceive(int pushType, String content, Intent intent) {}

	/**
	 * 某个小红点数目变化时触发，如通讯录小红点
	 */
	protected void onRedDotChanged(String content, int appId, int number) {}

	/**
	 * 某个事务发生变化时的通知，子类按需覆写
	 * @param what 某个特定的事务标识
	 * @param data 事务中的数据
	 */
	public void notifySometingChanged(int what, Bundle data) {
	}

	private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (TextUtils.equals("com.tormerex.cloud.push", intent.getAction())) {
					// For push broadcasts, "type" carries the push type and "cls" the content;
					// each missing int defaults to 0.
					int pushType = intent.getIntExtra("type", 0);
					String content = intent.getStringExtra("cls");
					onPushReceive(pushType, content, intent);
				} else if (TextUtils.equals("com.tormerex.cloud.reddot", intent.getAction())) {
					String content = intent.getStringExtra("cls");
					// Red-dot broadcasts reuse the same extra keys with other meanings: "type" is
					// the app id and "childType" the count.
					int appId = intent.getIntExtra("type", 0);
					int number = intent.getIntExtra("childType", 0);
					onRedDotChanged(content, appId, number);
				}
			}
		}
	};

	/**
	 * 判断该版本是否有更新，版本信息中包含补丁包信息
	 * @param showMyDialog 是否显示加载框
	 */
	public void checkVersion(final boolean showMyDialog) {
		// The request's lifecycle runs as handStart, then onSuccess if parsing succeeds, then
		// handFinish; the dialog opened in handStart is closed in handFinish.
		HttpUtil.request("MobileBase/GetVersion", new ObjectResponseHandler(VersionInfo.class, false, false) {
			VersionInfo versionInfo;

			@Override
			public void onSuccess(Object obj) {
				// The parsed result is stored so that handFinish can act on it; if onSuccess never
				// runs, versionInfo stays null.
				setVersionInfo(((VersionInfo) obj));
			}

			public void setVersionInfo(VersionInfo versionInfo) {
				this.versionInfo = versionInfo;
			}

			@Override
			protected void handFinish() {
				if (showMyDialog)
					closeMyDialog();
				if (versionInfo != null) {
					// Stores whether the server build code is above the installed one. Server Code
					// 12 against installed 10 stores true.
					boolean isNewApp = versionInfo.Code > App.getInstance().getVersionCode();
					BaseApplication.getInstance().putBoolean("newApp", isNewApp);
				}
				// A subclass returning true from onVersionInfo takes over, and neither the update
				// screen nor the patch step runs.
				if (!onVersionInfo(versionInfo) && versionInfo != null) {
					LogManager.debug("onVersionInfo------------------" + versionInfo.Mandatory + "  " + versionInfo.Code);
					// A mandatory newer build opens UpdateVersionActivity with the info attached.
					// With Code 12 and installed 10 this path wins, and no patches are applied.
					if (versionInfo.Mandatory && App.getInstance().getVersionCode() < versionInfo.Code) {
						Intent intent = AppIntents.createActionIntent("UpdateVersionActivity");
						intent.putExtra("versionInfo", versionInfo);
						jumpToActivity(intent);
					} else if (versionInfo.packages != null && versionInfo.packages.size() > 0) {//补丁包处理
						PatchPackageManager.getInstance().init(mContext, versionInfo.Code, versionInfo.packages);
					}
				}
			}

			@Override
			protected void handStart() {
				if (showMyDialog)
					showMyDialog();
			}
		});
	}

	/**
	 * 收到版本信息时调用
	 * @param versionInfo 版本信息，可能为null
	 * @return true表示子类已自行处理，不再执行默认的更新处理
	 */
	protected boolean onVersionInfo(VersionInfo versionInfo) {
		return false;
	}

	/**
	 * 执行异步操作，不阻塞UI，会在后台线程执行操作，如果执行完毕后仍然有需要在UI线程执行的操作，请在onComplete方法中执行。
	 * 
	 * @param prepare 会在UI线程调用，可用于执行一些准备工作。
	 * @param asy 会在后台线程调用，执行耗时的操作。
	 * @param complete 会在UI线程调用，可用于显示执行后的结果。
	 */
	/** A view telling that a list has nothing, showing the text (R.id.tv_content). */
	public View getEmptyView(String text) {
		// Inflated without a parent, so the caller decides where to attach it and with which
		// layout params.
		View emptyView = getLayoutInflater().inflate(R.layout.view_empty_text, null);
		((android.widget.TextView) emptyView.findViewById(R.id.tv_content)).setText(text);
		return emptyView;
	}

	/**
	 * Call order in asyOperation: prepare on the caller thread, runInBackground in the task passed
	 * to HttpUtil.execute, then onComplete on the UI thread.
	 */
	public interface OperationCallback {
		/**执行一些准备工作，如显示进度对话框。*/
		void prepare();
		/**在UI线程调用，显示执行后的结果。*/
		void onComplete();
		/**在后台线程中执行。*/
		void runInBackground();
	}
	/**
	 * Runs on mHandler, so pending actions are discarded in onDestroy rather than run after
	 * destruction.
	 */
	public void post(Runnable action) {
		mHandler.post(action);
	}
	
	public void post(Runnable action, long delayMillis) {
		mHandler.postDelayed(action , delayMillis);
	}
	
	public void removeCallbacks(Runnable action) {
		mHandler.removeCallbacks(action);
	}
	
	public void removeCallbacksAndMessages(Object token) {
		mHandler.removeCallbacksAndMessages(token);
	}

	/**
	 * Stays true from onStop until onResume, so it remains true during onStart and onRestart.
	 */
	public boolean isStop() {
		return stop;
	}

	/**
	 * Public and overridable. initTheme calls it before super.onCreate to choose between the
	 * translucent and opaque style.
	 */
	public boolean isWindowTranslucent() {
		return mTranslucent;
	}

	public CustomTheme getCustomTheme() {
		return mCustomTheme;
	}

	public View getContentView() {
		return mContentView;
	}

}
