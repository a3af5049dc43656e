// Stand-in for the app's native library (com.tormerex.core.app.Native), which cannot load on the JVM.
// It decodes nothing: a(..) hands its argument back unchanged.
package com.tormerex.core.app;

import android.content.Context;

public final class Native {

    private Native() {
    }

    public static void init(Context context) {
    }

    public static String a(String value, boolean flag) {
        return value;
    }
}
