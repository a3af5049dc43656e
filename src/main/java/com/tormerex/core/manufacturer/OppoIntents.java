/*
 * Returns an Oppo startup-list component for auto-start and a permission screen carrying this
 * package's name for the permission type. Every other type is left to the base class.
 */
package com.tormerex.core.manufacturer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class OppoIntents extends VendorIntentManager {
    protected OppoIntents(Context context) {
        super(context);
    }

    /**
     * Builds the permission intent by hand with the new-task flag, the packageName extra and an
     * explicit component, the same pattern the Letv and Qiku classes use.
     */
    private Intent getPermissionIntent(){
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("packageName", context.getPackageName());
        intent.setComponent(new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity"));
        return  intent;
    }

    @Override
    public List<Intent> getIntentsFor(SettingType type) {
        List<Intent> intents= new ArrayList<>();
        Intent intent=null;
        if(type==SettingType.AUTO_START){
            intent = newComponentIntent("com.oppo.safe","com.oppo.safe.permission.startup.StartupAppListActivity");
        }else if(type==SettingType.PERMISSTION){
            intent=getPermissionIntent();
        }else{
            return super.getIntentsFor(type);
        }
        // Both handled branches set intent, so no null reaches the list.
        intents.add(intent);
        return intents;
    }



}
