/*
 * Builds the intents that open system settings screens for this app, keeps only those the device
 * can resolve, and launches them on request. getInstance picks a vendor subclass by
 * Build.MANUFACTURER once. The constructor then calls the overridable getIntentsFor for every
 * SettingType, filters each list with canResolve, and stores what survives in intentsByType and
 * supportedTypes. launch later walks the stored list for a type in order and stops at the first
 * intent that starts. Subclasses override getIntentsFor and getTitle and reuse the protected
 * intent builders.
 */
package com.tormerex.core.manufacturer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VendorIntentManager {
    /**
     * Types with at least one resolvable intent, in SettingType declaration order;
     * getSupportedTypes returns this same list object.
     */
    private List<SettingType> supportedTypes = new ArrayList<>();
    /**
     * Surviving intents per supported type, in preference order; a type is a key here exactly when
     * it is in supportedTypes.
     */
    private Map<SettingType, List<Intent>> intentsByType = new HashMap<>();

    /**
     * Process-wide instance created by the first getInstance call.
     */
    private static VendorIntentManager instance;

    protected Context context;

    protected VendorIntentManager(Context ctx) {
        // Assigned before the loop because getIntentsFor, including subclass overrides, runs from
        // here before any subclass constructor body, and those overrides read context for the
        // package name.
        this.context = ctx;
        for (SettingType type : SettingType.values()) {
            List<Intent> intents = getIntentsFor(type);
            // A null or empty list means no intent is offered for that type, so the type is
            // skipped.
            if (intents != null && intents.size() > 0) {
                Iterator<Intent> it = intents.iterator();
                while (it.hasNext()) {
                    Intent intent = it.next();
                    Log.e("manufacturer","Android intent "+intent);
                    // Removing through the iterator filters the list in place without a
                    // ConcurrentModificationException.
                    if (!canResolve(intent)) {
                        Log.e("manufacturer","Android remove intent "+intent);
                        it.remove();
                    }
                }

                // A type is recorded only if some intent survived: Huawei's two auto-start intents
                // with one unresolvable leave a one-entry list.
                if (intents.size() > 0) {
                    intentsByType.put(type, intents);
                    supportedTypes.add(type);
                }
            }
        }
    }

    /**
     * Returns the cached instance if there is one, so the context passed on later calls is ignored
     * and the first caller's context is used for every launch. Manufacturer names are compared
     * case-insensitively; an unmatched name gets the base class, which offers only app info,
     * battery and data saver.
     */
    public static VendorIntentManager getInstance(Context context){
        if(instance==null){
            Log.e("manufacturer","Android MANUFACTURER = "+Build.MANUFACTURER);
            if(Build.MANUFACTURER.equalsIgnoreCase("huawei")){
                instance= new HuaweiIntents(context);
            }else if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi")){
                instance= new XiaomiIntents(context);
            }else if(Build.MANUFACTURER.equalsIgnoreCase("letv")){
                instance=new LetvIntents(context);
            }else if(Build.MANUFACTURER.equalsIgnoreCase("meizu")){
                instance= new MeizuIntents(context);
            }else if(Build.MANUFACTURER.equalsIgnoreCase("vivo")){
                instance= new VivoIntents(context);
            }else if(Build.MANUFACTURER.equalsIgnoreCase("oppo")){
                instance= new OppoIntents(context);
            }else if(Build.MANUFACTURER.equalsIgnoreCase("samsung")){
                instance= new SamsungIntents(context);
            }else if(Build.MANUFACTURER.equalsIgnoreCase("qiku")){
                instance= new QikuIntents(context);
            }else if(Build.MANUFACTURER.equalsIgnoreCase("nubia")){
                instance=new NubiaIntents(context);
            }else{
                instance= new VendorIntentManager(context);
            }
        }
        return instance;
    }

    /**
     * Runs the getprop shell command for the given key and returns its first output line, or null
     * when the process cannot be started or read. The finally block closes the reader and destroys
     * the process whether or not the read succeeded.
     */
    public static String getProp(String name) {
        String line = null;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + name);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

    /**
     * Returns false for null or when startActivity throws, for example ActivityNotFoundException,
     * which lets launch move on to the next candidate.
     */
    private boolean tryStart(Intent intent){
        if(intent==null) return false;
        try{
            context.startActivity(intent);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    protected Intent newComponentIntent(String packageName,String clazzName){
        Intent intent= new Intent();
        // The new-task flag lets startActivity work when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(packageName, clazzName));
        return intent;
    }

    public List<VendorIntentManager.SettingType> getSupportedTypes() {
        return supportedTypes;
    }

    /**
     * App info is offered on every version; battery optimisation and data saver are offered only
     * when SDK_INT is at least M. Every other type yields an empty list.
     */
    public List<Intent> getIntentsFor(VendorIntentManager.SettingType settingType){
        List<Intent> intents= new ArrayList<>();
        Intent intent = null;
        if(settingType== VendorIntentManager.SettingType.APP_INFO){
            intent=getAppDetailsIntent();
        }else if(settingType== VendorIntentManager.SettingType.BATTERY){
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }else if(settingType== VendorIntentManager.SettingType.DATA_SAVER){
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The package URI scopes the data-saver screen to this app.
                Uri packageUri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(packageUri);
            }
        }

        if(intent!=null){
            intents.add(intent);
        }
        return intents;
    }

    /**
     * Asks the package manager for activities matching with MATCH_DEFAULT_ONLY; one or more
     * matches count as resolvable.
     */
    public boolean canResolve(Intent intent){
        if(intent==null) return false;
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfoList.size()>0;
    }

    /**
     * Opens this app's details page in system Settings, identified by a package URI.
     */
    public Intent getAppDetailsIntent() {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri packageUri = Uri.fromParts("package", context.getPackageName(), null);
        i.setData(packageUri);
        return i;
    }

    /**
     * An action-only intent, so the activity that handles it depends on what the device declares.
     */
    protected Intent newActionIntent(String action){
        Intent intent = new Intent(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Returns a fixed display title per type, or null for a type with no branch; subclasses
     * replace single titles by overriding.
     */
    public String getTitle(SettingType type){
        if(type== VendorIntentManager.SettingType.APP_INFO){
            return "应用信息";
        }else if(type== VendorIntentManager.SettingType.PERMISSTION){
            return "权限管理";
        }else if(type== VendorIntentManager.SettingType.AUTO_START){
            return "自动启动管理";
        }else if(type== VendorIntentManager.SettingType.WHITE_LIST){
            return "白名单";
        }else if(type== VendorIntentManager.SettingType.WIFI_SLEEP){
            return "WLAN休眠策略";
        }else if(type== VendorIntentManager.SettingType.FLOATTING_WINDOW){
            return "悬浮窗管理";
        }else if(type== VendorIntentManager.SettingType.BATTERY){
            return "电池优化";
        }else if(type== VendorIntentManager.SettingType.DATA_SAVER){
            return "数据流量节省白名单";
        }
        return null;
    }

    /**
     * Tries the stored intents in order and returns true on the first successful start. It returns
     * false when the type is unsupported or every candidate throws. The map lookup is non-null
     * whenever supportedTypes contains the type.
     */
    public boolean launch(SettingType type){
        if(supportedTypes.contains(type)){
            List<Intent> intents = intentsByType.get(type);
            for(int i=0;i<intents.size();i++){
                if(tryStart(intents.get(i))){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Declaration order sets the order in which the constructor checks types, and therefore the
     * order of supportedTypes.
     */
    public enum SettingType{
        APP_INFO,
        WIFI_SLEEP,
        PERMISSTION,
        AUTO_START,
        WHITE_LIST,
        FLOATTING_WINDOW,
        BATTERY,
        DATA_SAVER
    }


}
