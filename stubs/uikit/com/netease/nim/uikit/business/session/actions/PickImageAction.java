// Stand-in for the NetEase UIKit class: an action that picks pictures and hands each file to onPicked.
package com.netease.nim.uikit.business.session.actions;

import java.io.File;

public abstract class PickImageAction extends BaseAction {
    protected final boolean multiSelect;

    protected PickImageAction(int iconResId, int titleId, boolean multiSelect) {
        super(iconResId, titleId);
        this.multiSelect = multiSelect;
    }

    protected abstract void onPicked(File file);
}
