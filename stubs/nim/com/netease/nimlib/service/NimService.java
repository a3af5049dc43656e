// Stand-in for the NIM SDK's internal background service: the in-memory client needs none, so waking it does nothing.
package com.netease.nimlib.service;

import android.content.Context;

public class NimService {

    public static void a(Context context, int reason) {
    }
}
