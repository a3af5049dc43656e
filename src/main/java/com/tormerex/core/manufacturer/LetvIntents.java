/*
 * Gives Letv devices an auto-start action intent and a permission screen for this package. It
 * returns an empty list for battery so that type stays unsupported, and defers the remaining types
 * to the base class.
 */
package com.tormerex.core.manufacturer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class LetvIntents extends VendorIntentManager {

    protected LetvIntents(Context context) {
        super(context);
    }

    /**
     * Same shape as newComponentIntent plus the packageName extra, aimed at a permission screen in
     * the letvsafe package.
     */
    private Intent getPermissionIntent(){
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("packageName", context.getPackageName());
        intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.PermissionAndApps"));
        return  intent;
    }

    @Override
    public List<Intent> getIntentsFor(SettingType type) {
        List<Intent> intents= new ArrayList<>();
        Intent intent=null;
        if(type== VendorIntentManager.SettingType.AUTO_START){
            intent = newActionIntent("com.letv.android.permissionautoboot");
        }else if(type== VendorIntentManager.SettingType.PERMISSTION){
            intent=getPermissionIntent();
        }else if(type== VendorIntentManager.SettingType.BATTERY){
            // Returning an empty list keeps BATTERY out of the supported types, so the base
            // battery-optimisation intent is never offered here.
            return intents;
        }else{
            return super.getIntentsFor(type);
        }
        // Only the auto-start and permission branches reach this line, both with a non-null
        // intent.
        intents.add(intent);
        return intents;
    }
}
