package com.tormerex.core.app;

import android.content.Context;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

/**
 * A popup menu on an anchor view that one call opens and the next closes.
 */
public class PopupMenuWrapper {

    private final PopupMenu popupMenu;
    private boolean showing;

    private PopupMenuWrapper(Context context, View anchor, int menuRes, boolean showIcon, PopupMenu.OnMenuItemClickListener listener) {
        popupMenu = new PopupMenu(context, anchor);
        popupMenu.inflate(menuRes);
        Menu menu = popupMenu.getMenu();
        if (showIcon && menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        popupMenu.setOnMenuItemClickListener(listener);
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                showing = false;
            }
        });
    }

    public static PopupMenuWrapper create(Context context, View anchor, int menuRes, boolean showIcon, PopupMenu.OnMenuItemClickListener listener) {
        return new PopupMenuWrapper(context, anchor, menuRes, showIcon, listener);
    }

    public void toggle() {
        if (showing) {
            popupMenu.dismiss();
        } else {
            popupMenu.show();
            showing = true;
        }
    }
}
