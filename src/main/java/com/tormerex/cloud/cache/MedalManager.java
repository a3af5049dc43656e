/*
 * Builds a table of medals once, on the first getInstance call, from three parallel resource
 * arrays (codes, descriptions and icon drawables), and serves the medals by code. Later calls
 * ignore their Context and return the same instance.
 */
package com.tormerex.cloud.cache;

import android.content.Context;
import android.content.res.TypedArray;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.BaseMedal;

import java.util.HashMap;

public class MedalManager {
    private static MedalManager instance;
    public HashMap<String, Integer> codeIndex = new HashMap<>();
    private String[] codes;
    public HashMap<String, BaseMedal> medalsByCode = new HashMap<>();
    private String[] descriptions;

    public static MedalManager getInstance(Context context) {
        if (MedalManager.instance == null) {
            MedalManager.instance = new MedalManager(context);
        }
        return MedalManager.instance;
    }

    /**
     * Gives null for a code that is not in the medal_code array.
     */
    public BaseMedal getMedal(String code) {
        if (this.medalsByCode.containsKey(code)) {
            return this.medalsByCode.get(code);
        }
        return null;
    }

    private MedalManager(Context context) {
        int i;
        TypedArray icons = context.getResources().obtainTypedArray(R.array.medal_drawble);
        this.codes = context.getResources().getStringArray(R.array.medal_code);
        this.descriptions = context.getResources().getStringArray(R.array.medal_description);
        // Index i ties the three arrays together, so descriptions and icons must be at least as
        // long as codes and in the same order. A repeated code keeps its last entry, and a missing
        // icon gives resource id 0.
        for (i = 0; i < this.codes.length; ++i) {
            this.codeIndex.put(this.codes[i], i);
            this.medalsByCode.put(this.codes[i], new BaseMedal(this.codes[i], this.descriptions[i], icons.getResourceId(i, 0)));
        }
        icons.recycle();
    }
}
