package com.tormerex.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog along the bottom edge, full width, showing one layout. Subclasses find their views in
 * onContentReady and show a data item in showData (or onDataReady, which showData calls); data
 * given before the content exists is shown once it does.
 */
public class BottomDialog<T> extends Dialog {

    private final int layoutRes;
    private boolean contentReady;
    private boolean hasData;
    private T data;

    public BottomDialog(Context context, int layoutRes) {
        super(context);
        this.layoutRes = layoutRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        onContentReady();
        contentReady = true;
        if (hasData) {
            showData(data);
        }
    }

    /** Called once the layout is set: find and wire the views here. */
    public void onContentReady() {
    }

    protected void showData(T data) {
        onDataReady(data);
    }

    protected void onDataReady(T data) {
    }

    public void setData(T data) {
        this.data = data;
        hasData = true;
        if (contentReady) {
            showData(data);
        }
    }
}
