// Stand-in for the NetEase UIKit class: the kit's settings.
package com.netease.nim.uikit.api;

import com.netease.nim.uikit.R;

public class UIKitOptions {
    /** Whether the kit itself handles @ mentions in the input box. */
    public boolean aitEnable = true;
    public String appCacheDir;
    /** Shown for a team without an icon. */
    public int teamDefaultIcon = R.drawable.nim_avatar_group;
}
