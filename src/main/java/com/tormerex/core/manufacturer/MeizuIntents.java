/*
 * Maps the permission type to an action intent for this package's security page and uses the base
 * class for app info, Wi-Fi sleep, floating window and data saver. It returns empty lists for
 * auto-start, white-list and battery, so those types stay unsupported. It also replaces the
 * white-list title.
 */
package com.tormerex.core.manufacturer;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class MeizuIntents extends VendorIntentManager {
    protected MeizuIntents(Context context) {
        super(context);
    }

    private Intent getPermissionIntent(){
        // An implicit action intent, so whether a matching activity exists is decided by
        // canResolve in the base constructor; the default category is added before that check.
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", context.getPackageName());
        return intent;
    }

    @Override
    public List<Intent> getIntentsFor(SettingType type) {
        List<Intent> intents= new ArrayList<>();
        Intent intent=null;
        if(type== SettingType.PERMISSTION){
            intent=getPermissionIntent();
        }else if(type==SettingType.AUTO_START || type==SettingType.WHITE_LIST || type == SettingType.BATTERY){
            // An empty list rather than the base result, so the base battery intent is dropped as
            // well.
            return intents;
        }else{
            return super.getIntentsFor(type);
        }
        intents.add(intent);
        return intents;
    }

    @Override
    public String getTitle(SettingType type) {
        // Only the white-list title is replaced.
        if(type==SettingType.WHITE_LIST){
            return "内存加速白名单";
        }
        return super.getTitle(type);
    }
}
