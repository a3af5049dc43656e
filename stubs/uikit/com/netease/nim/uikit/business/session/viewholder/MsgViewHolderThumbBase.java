// Stand-in for the NetEase UIKit class: the base of picture rows; only the size limit of a picture is used.
package com.netease.nim.uikit.business.session.viewholder;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

public abstract class MsgViewHolderThumbBase extends MsgViewHolderBase {

    public MsgViewHolderThumbBase(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    /** The longest edge a picture is shown with: half the screen width. */
    public static int getImageMaxEdge() {
        return ScreenUtil.screenWidth / 2;
    }
}
