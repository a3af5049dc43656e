/*
 * Offers one Nubia component for the auto-start type and returns the base intents for every other
 * type; the component is kept only if the base constructor finds it resolvable.
 */
package com.tormerex.core.manufacturer;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class NubiaIntents extends VendorIntentManager {
    protected NubiaIntents(Context context) {
        super(context);
    }

    @Override
    public List<Intent> getIntentsFor(SettingType type) {
        List<Intent> intents= new ArrayList<>();
        if(type== SettingType.AUTO_START){

            // Auto-start maps to a settings activity in the garbage-clean package; it is the only
            // candidate launch can try for this type.
            Intent intent1 =newComponentIntent("cn.nubia.security.garbageclean","cn.nubia.security.garbageclean.ui.GarbageSettingActivity");
            intents.add(intent1);
        }else{
            return super.getIntentsFor(type);
        }

        return intents;
    }
}
