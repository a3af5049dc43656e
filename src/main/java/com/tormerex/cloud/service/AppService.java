package com.tormerex.cloud.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.NetworkState;
import com.tormerex.cloud.cache.DeviceIdHelper;
import com.tormerex.cloud.login.callback.NetworkStateListener;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DesCipher;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;

import java.util.HashSet;
import java.util.Set;

public class AppService extends Service {
    private Handler handler = new Handler();

    public static NetworkState getNetworkState() {
        return networkState;
    }

    private static NetworkState networkState = NetworkState.NONE;
    private static Set<NetworkStateListener> listeners = new HashSet<NetworkStateListener>();

    public static void start(Context context) {
        Intent i = new Intent(context, AppService.class);
        i.putExtra("command", "start");
        context.startService(i);
    }

    private void notifyNetworkChanged(NetworkState oldNetworkState, NetworkState newNetworkState) {
        networkState = newNetworkState;
        LogManager.verbose("AppService mNetworkConnect oldState = " + oldNetworkState + "  newState = " + newNetworkState);
        for (NetworkStateListener listener : listeners) {
            listener.onNetworkChanged(oldNetworkState, newNetworkState);
        }
    }

    private static boolean coreServiceStarted;

    /** CoreService tells whether it is in the foreground now */
    public static void setCoreServiceStarted(Context context, boolean started) {
        coreServiceStarted = started;
    }

    public static void updateListener(NetworkStateListener listener, boolean isAdd) {
        if (listener != null) {
            if (isAdd) {
                listeners.add(listener);
            } else {
                listeners.remove(listener);
            }
        }
    }

    private void toggleConnectivityReceiver(boolean isAdd) {
        if (isAdd) {
            IntentFilter networkConnectFilter = new IntentFilter();
            networkConnectFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            registerReceiver(connectivityReceiver, networkConnectFilter);
        } else {
            unregisterReceiver(connectivityReceiver);
        }
    }

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();

                if (info != null && info.isAvailable() && info.isConnected()) {
                    if (info.getTypeName().equalsIgnoreCase("WIFI")) {
                        notifyNetworkChanged(networkState, NetworkState.WIFI);
                    } else if (info.getTypeName().equalsIgnoreCase("MOBILE")) {
                        notifyNetworkChanged(networkState, NetworkState.MOBILE);
                    } else {
                        LogManager.verbose("AppService onReceive mNetworkState UNKOWN = " + info.getTypeName());
                        notifyNetworkChanged(networkState, NetworkState.UNKOWN);
                    }
                    handler.removeCallbacks(loginCheckTask);
                    handler.postDelayed(loginCheckTask, 10 * 1000);
                } else {
                    notifyNetworkChanged(networkState, NetworkState.NONE);
                    handler.removeCallbacks(loginCheckTask);
                }
            }
        }
    };

    private void validateUser() {
        RequestParams params = new RequestParams();
        String pwd = DesCipher.encryptDes(App.getInstance().getSignatureHash(), App.getInstance().getLoginInfo().PassWord);
        params.put("mobile", App.getInstance().getLoginInfo().LoginName);
        params.put("psw", pwd);
        params.put("dc", DeviceIdHelper.getDeviceId2(App.getInstance()));
        HttpUtil.request("Login/ValidateUser", params, new HttpResultHandler() {

            @Override
            public void onError(ErrorInfo result, String errorMsg) {
                super.onError(result, errorMsg);
                if (result.getErrorType() == ErrorType.UNKNOW_SERVER_ERROR) {
                    loginValidated = true;
                }
            }

            @Override
            public void onSuccess(String result) {
                loginValidated = true;

                if (!CoreService.isRunning()) {
                    CoreService.startIfAvailable(AppService.this);
                }
            }
        }, false);
    }

    private boolean loginValidated;

    private Runnable loginCheckTask = new Runnable() {
        @Override
        public void run() {
            if (!loginValidated && SystemUtil.isNetworkAvailable(App.getInstance()) && !CoreService.isRunning()) {
                if (App.getInstance().getLoginInfo() != null && App.getInstance().getLoginInfo().login && !App.getInstance().getLoginInfo().IsExperience) {
                    validateUser();
                }
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String command = intent.getStringExtra("command");
            if ("wakeup".equals(command)) {
                LogManager.verbose("AppService onStartCommand = " + command);
                CoreService.wakeup(this);
            } else {
                handler.removeCallbacks(loginCheckTask);
                handler.postDelayed(loginCheckTask, 20 * 1000);
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        toggleConnectivityReceiver(true);
        LogManager.verbose("AppService onCreate");
    }

    @Override
    public void onDestroy() {
        listeners.clear();
        toggleConnectivityReceiver(false);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
