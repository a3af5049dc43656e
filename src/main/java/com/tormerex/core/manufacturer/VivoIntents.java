/*
 * Offers two white-list candidates on Vivo, an explicit component and then an action intent, and
 * defers all other types to the base class.
 */
package com.tormerex.core.manufacturer;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class VivoIntents extends VendorIntentManager {

    protected VivoIntents(Context context) {
        super(context);
    }

    @Override
    public List<Intent> getIntentsFor(SettingType type) {
        List<Intent> intents= new ArrayList<>();
        if(type== SettingType.WHITE_LIST){
            // The component is added first so launch tries it before the action intent; either one
            // is dropped if it cannot be resolved.
            intents.add(newComponentIntent("com.iqoo.secure","com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
            intents.add(newActionIntent("com.iqoo.secure.settingwhitelist"));
        }else{
            return super.getIntentsFor(type);
        }
        return intents;
    }



}
