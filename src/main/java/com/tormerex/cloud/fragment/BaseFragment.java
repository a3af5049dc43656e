/*
 * Base class for the app's fragments, giving them shared helpers. A main-thread-style Handler lets
 * subclasses post tasks, with or without delay, and every pending task is dropped in onDestroy.
 * Permission results are passed on to child fragments. Small helpers add, show or hide a fragment
 * in the same fragment manager. Dialog calls go to the host BaseActivity. The jumpToActivity
 * family starts activities from an action string, a class or a ready intent, optionally for a
 * result, and optionally puts a CustomTheme under the extra key "theme".
 */
package com.tormerex.cloud.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.LogManager;

import java.util.List;

public abstract class BaseFragment extends Fragment {

    protected BaseActivity baseActivity;
    /**
     * Made with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment; both post overloads and removeCallbacks use it, and onDestroy
     * clears it.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a BaseActivity or this cast throws ClassCastException; before
        // attach the field is null, which is why the dialog and class-based jump helpers check it.
        this.baseActivity = (BaseActivity) getActivity();
    }

    protected void post(Runnable task) {
        mHandler.post(task);
    }

    protected void post(Runnable task, long delay) {
        mHandler.postDelayed(task, delay);
    }

    protected void removeCallbacks(Runnable callback) {
        mHandler.removeCallbacks(callback);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Relays the result to each non-null fragment in this fragment's child manager, passing
        // the same request code and arrays unchanged.
        List<Fragment> list = getChildFragmentManager().getFragments();
        if (list != null) {
            for (Fragment fragment : list) {
                if (fragment != null)
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * 加载一个fragment
     */
    public void addFragment(int resId, final Fragment fragment) {
        // Uses the manager this fragment itself belongs to, not its child manager, so the new
        // fragment becomes a sibling placed in container resId; an already added fragment is
        // skipped so it is never added twice.
        if (fragment != null && !fragment.isAdded()) {
            getFragmentManager().beginTransaction().add(resId, fragment).commit();
        }
    }

    /**
     * 显示fragment
     */
    public void showFragment(Fragment fragment) {
        // Acts only when the fragment is added and currently hidden, so repeated calls do nothing;
        // hideFragment mirrors this and acts only on added, visible fragments.
        if (fragment != null && fragment.isAdded() && fragment.isHidden()) {
            getFragmentManager().beginTransaction().show(fragment).commit();
        }
    }

    /**
     * 隐藏fragment
     */
    public void hideFragment(Fragment fragment) {
        if (fragment != null && fragment.isAdded() && !fragment.isHidden()) {
            getFragmentManager().beginTransaction().hide(fragment).commit();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No log line is written when the fragment was never attached to a BaseActivity.
        if (baseActivity != null) {
            LogManager.info("│ BaseActivity........" + baseActivity.getClass().getSimpleName() + "$BaseFragment onViewCreated  " + this
                    .getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending runnable and message, so tasks posted with a delay do
        // not run after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void closeMyDialog() {
        if (baseActivity != null) {
            baseActivity.closeMyDialog(false);
        }
    }

    public void showMyDialog() {
        if (baseActivity != null) {
            baseActivity.showMyDialog();
        }
    }

    public void jumpToActivity(String action) {
        // Only ActivityNotFoundException is caught here, so when no activity handles the action
        // the trace is printed and nothing opens, while other exceptions still propagate.
        try {
            startActivity(AppIntents.createActionIntent(action));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void jumpToActivity(String action, CustomTheme customTheme) {
        try {
            Intent intent = AppIntents.createActionIntent(action);
            // The theme is stored under the extra key "theme", the same key every theme-taking
            // overload uses.
            intent.putExtra("theme", customTheme);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void jumpToActivity(Class<?> clazz) {
        // Nothing happens when the class is null or the fragment is not attached, because the
        // explicit intent needs baseActivity as its context.
        if (clazz != null && baseActivity != null) {
            Intent intent = new Intent(baseActivity, clazz);
            startActivity(intent);
        }
    }

    public void jumpToActivity(Class<?> clazz, CustomTheme customTheme) {
        if (clazz != null && baseActivity != null) {
            Intent intent = new Intent(baseActivity, clazz);
            intent.putExtra("theme", customTheme);
            startActivity(intent);
        }
    }

    public void jumpToActivity(Intent intent) {
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void jumpToActivity(Intent intent, CustomTheme customTheme) {
        if (intent != null) {
            try {
                intent.putExtra("theme", customTheme);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void jumpToActivityForResult(String action, CustomTheme customTheme, int reqCode) {
        try {
            Intent intent = AppIntents.createActionIntent(action);
            intent.putExtra("theme", customTheme);
            startActivityForResult(intent, reqCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void jumpToActivityForResult(String action, int reqCode) {
        try {
            startActivityForResult(AppIntents.createActionIntent(action), reqCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void jumpToActivityForResult(Class<?> clazz, CustomTheme customTheme, int reqCode) {
        if (clazz != null && baseActivity != null) {
            Intent intent = new Intent(baseActivity, clazz);
            intent.putExtra("theme", customTheme);
            startActivityForResult(intent, reqCode);
        }
    }

    public void jumpToActivityForResult(Class<?> clazz, int reqCode) {
        if (clazz != null && baseActivity != null) {
            Intent intent = new Intent(baseActivity, clazz);
            startActivityForResult(intent, reqCode);
        }
    }

    public void jumpToActivityForResult(Intent intent, int reqCode) {
        try {
            startActivityForResult(intent, reqCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void jumpToActivityForResult(Intent intent, CustomTheme customTheme, int reqCode) {
        try {
            intent.putExtra("theme", customTheme);
            startActivityForResult(intent, reqCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook that subclasses can override to react to a message code.
     */
    public void notifyMessage(int messageCode) {

    }

}
