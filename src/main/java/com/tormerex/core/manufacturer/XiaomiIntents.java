/*
 * Adds MIUI intents: a permission editor chosen by the MIUI major version, an auto-start manager
 * and two battery candidates, with every other type left to the base class. getMiuiVersion reads
 * the property through getProp on each call: once while getIntentsFor runs inside the base
 * constructor, and again for the constructor's log line.
 */
package com.tormerex.core.manufacturer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class XiaomiIntents extends VendorIntentManager {

    protected XiaomiIntents(Context context) {
        super(context);
        Log.e("manufacturer","XiaoMi MIUI version = "+getMiuiVersion());
    }

    /**
     * Like newComponentIntent, but it also sets an action and puts this package's name in the
     * extra_pkgname extra.
     */
    private Intent newClassIntent(String action, String packageName, String className) {
        Intent intent = new Intent(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(packageName, className);
        intent.putExtra("extra_pkgname", context.getPackageName());
        return intent;
    }

    /**
     * Drops the first character of the version name and parses the rest, so "V8" gives 8. Returns
     * -1 when the property is null or the rest is not a plain integer, such as "V12.5".
     */
    public static int getMiuiVersion(){
        String version = VendorIntentManager.getProp("ro.miui.ui.version.name");
        if(version!=null){
            try {
                int versionCode = Integer.parseInt(version.substring(1));
                return versionCode;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    public List<Intent> getIntentsFor(SettingType type) {
        List<Intent> intents= new ArrayList<>();
        Intent intent=null;
        if(type== SettingType.PERMISSTION){
            // Versions 5 to 8 each map to a builder; any other value, including -1, returns an
            // empty list, so the permission type is unsupported.
            int version = getMiuiVersion();
            if (version == 8) {
                intent=getPermsEditorIntent();
            } else if (version == 7) {
                intent=getAppPermEditorAltIntent();
            } else if (version == 6) {
                intent=getAppPermEditorIntent();
            } else if (version == 5) {
                intent=getFallbackIntent();
            }else{
                return intents;
            }
        }else if(type== SettingType.AUTO_START){
            intent = newComponentIntent("com.miui.securitycenter","com.miui.permcenter.autostart.AutoStartManagementActivity");
        }else if(type== SettingType.BATTERY){
            // Two battery components; launch tries this one first, and either is removed if it
            // cannot be resolved.
            intents.add(newComponentIntent("com.miui.powerkeeper","com.miui.poweroptimize.hidemode.PowerHideModeActivity"));
            intent = newComponentIntent("com.miui.powerkeeper","com.miui.powerkeeper.ui.PowerHideModeActivity");
        }else{
            return super.getIntentsFor(type);
        }
        // Every branch that reaches this line has set intent.
        intents.add(intent);
        return intents;
    }

    @Override
    public String getTitle(SettingType type) {
        // Only the battery title is replaced.
        if(type==SettingType.BATTERY)
            return "神隐模式";
        return super.getTitle(type);
    }

    
    /**
     * Chosen for MIUI 5; reuses the base app details page.
     */
    public Intent getFallbackIntent() {
        return getAppDetailsIntent();
    }

    
    /**
     * Chosen for MIUI 6; builds the editor intent with the APP_PERM_EDITOR action.
     */
    public Intent getAppPermEditorIntent() {
        return newClassIntent("miui.intent.action.APP_PERM_EDITOR",
                "com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
    }

    
    /**
     * Chosen for MIUI 7.
     */
    public Intent getAppPermEditorAltIntent() {
        return newClassIntent("miui.intent.action.APP_PERM_EDITOR",
                "com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
    }

    
    /**
     * Chosen for MIUI 8; targets the PermissionsEditorActivity class with the same action.
     */
    public Intent getPermsEditorIntent() {
        return newClassIntent("miui.intent.action.APP_PERM_EDITOR",
                "com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity");
    }

}
