/*
 * Supplies a Samsung auto-run component for auto-start and leaves every type except permission to
 * the base class.
 */
package com.tormerex.core.manufacturer;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class SamsungIntents extends VendorIntentManager {
    protected SamsungIntents(Context context) {
        super(context);
    }

    @Override
    public List<Intent> getIntentsFor(SettingType type) {
        List<Intent> intents= new ArrayList<>();
        if(type== SettingType.AUTO_START){
            intents.add(newComponentIntent("com.samsung.android.sm_cn","com.samsung.android.sm.ui.ram.AutoRunActivity"));
        }else if(type== SettingType.PERMISSTION){
        }else{
            // Reached by every type other than auto-start and permission; the empty permission
            // branch skips this return and yields an empty list, so that type is never supported
            // here.
            return super.getIntentsFor(type);
        }
        return intents;
    }

}
