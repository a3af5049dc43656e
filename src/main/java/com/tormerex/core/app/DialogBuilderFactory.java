package com.tormerex.core.app;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Makes the app's alert dialog builders (AndroidX AlertDialog), with the context's theme or with
 * the given one.
 */
public class DialogBuilderFactory {

    public static AlertDialog.Builder createBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static AlertDialog.Builder createBuilder(Context context, int themeResId) {
        return new AlertDialog.Builder(context, themeResId);
    }

    public static AlertDialog.Builder createThemedBuilder(Context context, int themeResId) {
        return createBuilder(context, themeResId);
    }

    public static AlertDialog.Builder create(Context context) {
        return createBuilder(context);
    }

    public static AlertDialog.Builder newBuilder(Context context) {
        return createBuilder(context);
    }
}
