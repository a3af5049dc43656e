/*
 * Keeps one static stack of live BaseActivity instances and answers queries on it. addActivity
 * appends and removeActivity takes an entry out, so the last element is the most recently added
 * activity that is still held. Callers can read the count, the top, the entry just below the top,
 * and all entries that match an exact class or a simple class name. finishActivity and
 * finishAllActivity take matching entries out of the stack before calling finish on them.
 * Launching and exiting are handed on to App, and because every field is static, all callers share
 * the same stack.
 */
package com.tormerex.cloud.app;

import android.text.TextUtils;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.util.LogManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 应用管理，主要进行activity管理
 */
public class AppManager {

    /** Activity管理栈 */
    private static Stack<BaseActivity> activityStack = new Stack<BaseActivity>();
    private static AppManagerCallback listener;

    public static int getActivityCount() {
        return activityStack.size();
    }
    /** 根据activity的class获取实体对象 */
    public static List<BaseActivity> getActivitiesByClass(Class<?> clazz) {
        Iterator<BaseActivity> iterator = activityStack.iterator();
        BaseActivity activity = null;
        List<BaseActivity> list = new ArrayList<BaseActivity>();
        while (iterator.hasNext()) {
            activity = iterator.next();
            // Exact class equality, so instances of subclasses of clazz are not returned.
            if (activity.getClass().equals(clazz)) {
                list.add(activity);
            }
        }
        return list;
    }

    /** 根据activity的类名获取实体对象 */
    public static List<BaseActivity> getActivitiesByName(String name) {
        Iterator<BaseActivity> iterator = activityStack.iterator();
        BaseActivity activity = null;
        List<BaseActivity> list = new ArrayList<BaseActivity>();
        while (iterator.hasNext()) {
            activity = iterator.next();
            // Matches on the simple name only, so classes with the same simple name in different
            // packages are all returned.
            if (TextUtils.equals(activity.getClass().getSimpleName(), name)) {
                list.add(activity);
            }
        }
        return list;
    }

    /** 添加activity到栈 */
    public static void addActivity(BaseActivity activity) {
        activityStack.add(activity);
        LogManager.debug("AppManager addActivity " + activity.getClass().getName() + "  " + activityStack.size());
    }

    public static void startActivityForResult(BaseActivity activity, int resultCode) {
        // The given code is passed on as the request code, with no page URL map.
        launchActivity(activity, resultCode, null);
    }

    public static void launchActivity(BaseActivity activity, int requestCode, Map<String, String> pageUrlMap) {
        App.getInstance().restartApp(activity, requestCode, pageUrlMap);
    }

    public static void setListener(AppManagerCallback listener) {
        AppManager.listener = listener;
    }

    /** 获取当前最后一个activity */
    public static BaseActivity getTopActivity() {
        if (activityStack.size() > 0) {
            // addActivity appends, so the last element is the newest entry.
            return activityStack.lastElement();
        }
        return null;
    }

    /** 结束指定类名的activity */
    public static void finishActivity(Class<?> clazz) {
        LogManager.debug("finishActivity");

        Iterator<BaseActivity> iterator = activityStack.iterator();
        BaseActivity activity = null;
        while (iterator.hasNext()) {
            activity = iterator.next();
            if (activity.getClass().equals(clazz)) {
                // The entry is removed through the iterator. Calling activityStack.remove inside
                // this loop would make the next iterator call throw
                // ConcurrentModificationException.
                iterator.remove();
                activity.finish();
            }
        }
    }

    /** 从栈中移除指定activity */
    public static void removeActivity(BaseActivity activity) {
        activityStack.remove(activity);
        LogManager.debug("AppManager delActivity " + activity.getClass().getName() + "  " + activityStack.size());
    }

    public static BaseActivity getPreviousActivity() {
        if (AppManager.activityStack.size() > 1) {
            // size - 2 is the entry just below the top. For example, with three activities it
            // returns index 1, and with one or none it returns null.
            BaseActivity preActivity = AppManager.activityStack.get(AppManager.activityStack.size() - 2);
            return preActivity;
        }
        return null;
    }

    /** 结束所有activity */
    public static void finishAllActivity() {
        LogManager.warn("AppManager finishAllActivity");

        Iterator<BaseActivity> iterator = activityStack.iterator();
        BaseActivity activity = null;
        while (iterator.hasNext()) {
            activity = iterator.next();
            // Each entry is removed before finish is called, so the stack is empty when the loop
            // ends.
            iterator.remove();
            activity.finish();
        }
    }

    /** 应用退出 */
    public static void exitApp() {
        App.getInstance().goHome();
    }

    public interface AppManagerCallback {}

}
