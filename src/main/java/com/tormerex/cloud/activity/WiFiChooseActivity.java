/*
 * Lets the user pick nearby Wi-Fi access points, keyed by BSSID, and returns them as the result.
 * onCreate reads the already saved BSSIDs from the allWiFiList extra, builds the list, then posts
 * message 1. The handler then checks Wi-Fi: if it is on, scan results load at once; otherwise a
 * dialog offers to turn it on. A broadcast receiver posts message 2, a reload one second later,
 * whenever Wi-Fi reports the enabled state. Loaded results drop saved BSSIDs, and confirming
 * returns the picks under the wifi extra.
 */
package com.tormerex.cloud.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.SignInPoint;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WiFiChooseActivity extends BaseActivity {
    
    private WifiManager wifiManager;
    private List<ScanResult> scanResults = new ArrayList<>();
    /**
     * BSSIDs from the incoming list; matching scan results are hidden.
     */
    private Set<String> savedBssids = new HashSet<>();
    /**
     * Picks keyed by BSSID, so a tap on any row whose BSSID is already picked deselects it.
     */
    private Map<String, ScanResult> selectedResults = new HashMap<>();
    /**
     * Message 1 checks the Wi-Fi state and message 2 reloads scan results; other codes are ignored
     * but still consumed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1) {
                ensureWifiEnabled();
            } else if (message.what == 2) {
                loadScanResults();
            }
            return true;
        }
    });
    /**
     * BSSID of the connected network, set by isWifiReady and used to label that row.
     */
    private String currentBssid;
    private EmptyView emptyView;
    private BaseListAdapter adapter;
    private ListView listView;
    /**
     * Limit on picks, from the maxCount extra. It is 0 when the extra is absent, and then every
     * new pick is refused.
     */
    private int maxCount;
    private Button confirmButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_choose_layout);
        Intent intent = getIntent();
        maxCount = intent.getIntExtra("maxCount", 0);
        ArrayList<SignInPoint> wifiList = (ArrayList<SignInPoint>) intent.getSerializableExtra("allWiFiList");
        if(wifiList != null) {
            for (SignInPoint scanResult : wifiList) {
                savedBssids.add(scanResult.wifimac);
                LogManager.debug("scanResult.wifimac" + scanResult.wifimac);
            }
            LogManager.debug("" + savedBssids.size());
        }
        // Views are built before message 1 is handled, because the Wi-Fi check and the scan load
        // both touch emptyView, confirmButton and the adapter.
        initViews();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Sent rather than called directly, so the check runs on a later pass of the main looper.
        handler.sendEmptyMessage(1);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Unregistered in onDestroy. The receiver acts only on the Wi-Fi state action and just
        // logs the other two.
        registerReceiver(wifiReceiver, intentFilter);
    } 

    private void initViews() {
        getHeadBar().setTitleText("添加办公Wi-Fi");
        getHeadBar().applyCustomTheme(CustomTheme.GREEN);
        emptyView = (EmptyView)findViewById(R.id.emptyView);
        listView = (ListView)findViewById(R.id.listView);
        confirmButton = (Button)findViewById(R.id.button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedResults.isEmpty()){
                    ToastUtil.show("请选择至少一个Wi-Fi");
                } else {
                    // Copies the map's values into an ArrayList for putParcelableArrayListExtra;
                    // order follows HashMap iteration, not the list.
                    ArrayList<ScanResult> arrayList = new ArrayList<>();
                    Iterator it= selectedResults.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry)it.next();
                        arrayList.add((ScanResult)entry.getValue());
                    }
                    Intent intent= new Intent();
                    intent.putParcelableArrayListExtra("wifi", arrayList);
                    setResult(RESULT_OK, intent);
                    destroyCurrentActivity();
                }
            }
        });

        adapter = new BaseListAdapter(this, scanResults, R.layout.item_wifi_choose_layout) {
            @Override
            public void bindData(ViewHolder holder, Object obj, int position) {
                bindItem(holder, (ScanResult) obj, position);
            }

            public void bindItem(ViewHolder viewHolder, ScanResult item, int i) {
                ImageView imageView = (ImageView) viewHolder.findView(R.id.iv);
                TextView tv_name = (TextView) viewHolder.findView(R.id.tv_name);
                TextView tv_id = (TextView) viewHolder.findView(R.id.tv_id);
                TextView tv_location = (TextView) viewHolder.findView(R.id.tv_location);
                // The checked icon follows the selection map, which is why the click handler
                // redraws the adapter after each change.
                imageView.setSelected(selectedResults.containsKey(item.BSSID));
                tv_name.setText(item.SSID);
                tv_id.setText(item.BSSID);
                tv_location.setText(TextUtils.equals(item.BSSID, currentBssid) ? "当前连接的Wi-Fi" : "你附近的");
            }
        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ScanResult scanResult = (ScanResult) adapterView.getItemAtPosition(i);
                if (scanResult != null) {
                    if (selectedResults.containsKey(scanResult.BSSID)) {
                        selectedResults.remove(scanResult.BSSID);
                    } else {
                        // Only a new pick is checked against maxCount; removing one always works.
                        if (selectedResults.size() >= maxCount) {
                            ToastUtil.show("最多支持共10个打卡设置哦~");
                            return;
                        }
                        selectedResults.put(scanResult.BSSID, scanResult);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        listView.setAdapter(adapter);
    }
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogManager.debug("action--   " + action);
            // WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so registering also delivers the
            // current state. When Wi-Fi is already on, this causes a second load one second after
            // the first.
            if (TextUtils.equals(WifiManager.WIFI_STATE_CHANGED_ACTION, action)) {
                int i = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                if (i == WifiManager.WIFI_STATE_ENABLED) {
                    emptyView.setVisibility(View.GONE);
                    // Delayed by 1000 ms. Any such message still queued is dropped by
                    // removeCallbacksAndMessages in onDestroy.
                    handler.sendEmptyMessageDelayed(2, 1000L);
                }
            }
        }
    };
    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.GREEN;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wifiReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    private void ensureWifiEnabled() {
        if (isWifiReady()) {
            loadScanResults();
        } else {
            // The positive button does not load results itself. The enabled broadcast that follows
            // reaches wifiReceiver, which posts the reload. The dialog can only be left by one of
            // its buttons.
            DialogBuilderFactory.createBuilder(this).setMessage((CharSequence)"Wi-Fi连接不可用,是否打开Wi-Fi").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    wifiManager.setWifiEnabled(true);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    emptyView.showEmpty("Wi-Fi连接不可用");
                    emptyView.setVisibility(View.VISIBLE);
                }
            }).setCancelable(false).show();
        }
    }

    /**
     * Reports ready only when Wi-Fi is enabled and its state is WIFI_STATE_ENABLED, so a radio
     * still turning on counts as not ready. It also records the connected BSSID with double quotes
     * stripped; currentBssid keeps its old value when no BSSID is available.
     */
    private boolean isWifiReady() {
        boolean wifiEnabled = wifiManager.isWifiEnabled();
        LogManager.debug("wifiEnabled" + wifiEnabled);
        int wifiState = wifiManager.getWifiState();
        LogManager.debug("wifiState" + wifiState);
        if (wifiEnabled && wifiState == WifiManager.WIFI_STATE_ENABLED) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo != null) {
                LogManager.debug("connectionInfo  " + wifiInfo.toString());
                if (wifiInfo.getBSSID() != null) {
                    currentBssid = wifiInfo.getBSSID().replaceAll("\"","");
                }
            }
            return true;
        }
        return false;
    }

    private void loadScanResults() {
        List<ScanResult> list = wifiManager.getScanResults();
        scanResults.clear();
        // A null result leaves the list empty.
        if (list != null) {
            scanResults.addAll(list);
        }
        // Filters with the iterator's remove, since removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<ScanResult> iterator = scanResults.iterator();
        while (iterator.hasNext()) {
            ScanResult item = iterator.next();
            if(savedBssids.contains(item.BSSID)) {
                iterator.remove();
                LogManager.debug("remove");
            }
        }
        // The confirm button is hidden when no selectable network remains. Earlier picks stay in
        // selectedResults even if their rows are filtered out or no longer scanned.
        confirmButton.setVisibility(scanResults.isEmpty() ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
        if (scanResults.size() == 0) {
            emptyView.showEmpty("附近未发现Wi-Fi");
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

    }
}
