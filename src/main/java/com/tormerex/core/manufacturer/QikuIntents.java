/*
 * Adds one permission-type intent aimed at an entry screen of the com.qihoo360.mobilesafe package,
 * carrying this app's package name, and returns the base intents for every other type.
 */
package com.tormerex.core.manufacturer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class QikuIntents extends VendorIntentManager {
    protected QikuIntents(Context context) {
        super(context);
    }

    private Intent getPermissionIntent(){
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("packageName", context.getPackageName());
        intent.setComponent(new ComponentName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity"));
        return  intent;
    }

    @Override
    public List<Intent> getIntentsFor(SettingType type) {
        List<Intent> intents= new ArrayList<>();
        if(type== SettingType.PERMISSTION){
            // If that activity cannot be resolved, the base constructor removes it and the
            // permission type becomes unsupported.
            intents.add(getPermissionIntent());
        }else{
            return super.getIntentsFor(type);
        }
        return intents;
    }
}
