/*
 * Supplies Huawei settings screens to the base manager: permission, auto-start, protected-app,
 * Wi-Fi sleep and floating-window types get explicit component intents, and every other type is
 * handed to the base class. Where a type lists two intents, the first one is the first that launch
 * tries. The base constructor calls getIntentsFor for each type and drops any intent that no
 * activity resolves, so listing two components for a type keeps whichever one the device has.
 */
package com.tormerex.core.manufacturer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HuaweiIntents extends VendorIntentManager {

    /**
     * Only the protected-apps type gets a Huawei title; every other type uses the base titles.
     */
    @Override
    public String getTitle(SettingType type) {
        if(type==SettingType.WHITE_LIST){
            return "受保护应用";
        }
        return super.getTitle(type);
    }

    /**
     * Reads the EMUI property and keeps the text after the first underscore, cut to three
     * characters: "X_4.1.2" gives "4.1". With no underscore, indexOf returns -1 and the whole
     * value is kept. A null property throws inside the try, and the method then returns the fixed
     * unknown marker.
     */
    public static String getEmuiVersion() {
        try {
            String emuiVersion = VendorIntentManager.getProp("ro.build.version.emui");
            String version = emuiVersion.substring(emuiVersion.indexOf("_") + 1);
            if(version.length()>3){
                return version.substring(0,3);
            }else{
                return version;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unkonw";
    }

    /**
     * Runs after the base constructor has already built the supported types, so this line only
     * logs the version and changes nothing.
     */
    protected HuaweiIntents(Context context) {
        super(context);
        Log.e("manufacturer","HuaWei EMUI version = "+getEmuiVersion());
    }

    /**
     * Opens the single-app permission page for this package, passing the package name as the
     * packageName extra.
     */
    private Intent getPermissionDetailIntent(){
        // 华为单个应用的权限管理界面
        Intent intent = newComponentIntent("com.huawei.systemmanager","com.huawei.permissionmanager.ui.SingleAppActivity");
        intent.putExtra("packageName", context.getPackageName());
        return intent;
    }

    @Override
    public List<Intent> getIntentsFor(SettingType settingType) {
        List<Intent> intents= new ArrayList<>();
        Intent intent =null;

        // 华为权限管理
        if(settingType== VendorIntentManager.SettingType.PERMISSTION){
            // The per-app page is added before the general permission list, so launch prefers it.
            intents.add(getPermissionDetailIntent());
            intent = newComponentIntent("com.huawei.systemmanager","com.huawei.permissionmanager.ui.MainActivity");
        }else if(settingType== VendorIntentManager.SettingType.AUTO_START){
            intents.add(newComponentIntent("com.huawei.systemmanager","com.huawei.systemmanager.optimize.bootstart.BootStartActivity"));
            intent = newComponentIntent("com.huawei.systemmanager","com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        }else if(settingType== VendorIntentManager.SettingType.WHITE_LIST){
            intent = newComponentIntent("com.huawei.systemmanager","com.huawei.systemmanager.optimize.process.ProtectActivity");
        }else if(settingType== VendorIntentManager.SettingType.WIFI_SLEEP){
            intent = newComponentIntent("com.android.settings","com.android.settings.Settings$AdvancedWifiSettingsActivity");
        }else if(settingType== VendorIntentManager.SettingType.FLOATTING_WINDOW){
            intent = newComponentIntent("com.huawei.systemmanager","com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
        }else{
            // Types not handled here, such as app info, battery and data saver, get the base
            // intents.
            return super.getIntentsFor(settingType);
        }
        // Every branch that reaches this line has set intent, so the list never gets a null entry.
        intents.add(intent);
        return intents;
    }
}
