/*
 * Shows a PopupWindow under an anchor view. From Android N it is placed at the anchor's on-screen
 * bottom edge, and from N_MR1 a MATCH_PARENT height is shrunk to the space below the anchor. Older
 * versions use showAsDropDown.
 */
package com.tormerex.cloud.util;

import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupUtils {

    public static void showPopup(PopupWindow popupWindow, View anchorView) {
        showPopupAt(popupWindow, anchorView, 0, 0);
    }

    public static void showPopupAt(PopupWindow popupWindow, View anchorView, int offsetX, int offsetY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect=new Rect();
            Rect r=new Rect();
            anchorView.getGlobalVisibleRect(rect);
            anchorView.getWindowVisibleDisplayFrame(r);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                if (popupWindow.getHeight() == WindowManager.LayoutParams.MATCH_PARENT) {
                    // With a visible frame bottom of 1920, an anchor bottom of 400 and offsetY 10,
                    // the height becomes 1510. setHeight replaces MATCH_PARENT, so later calls
                    // with this popup keep that height.
                    int popupHeight = r.bottom - rect.bottom - offsetY;
                    popupWindow.setHeight(popupHeight);
                }
            }
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, offsetX, rect.bottom + offsetY);
        } else {
            popupWindow.showAsDropDown(anchorView, offsetX, offsetY);
        }
    }
}
