// Stand-in for the NetEase UIKit class: the sticker categories found under assets/sticker.
package com.netease.nim.uikit.business.session.emoji;

import android.text.TextUtils;

import com.netease.nim.uikit.impl.NimUIKitImpl;

import java.util.ArrayList;
import java.util.List;

public class StickerManager {
    private static final StickerManager instance = new StickerManager();

    public static StickerManager getInstance() {
        return instance;
    }

    public StickerItem getStickerItem(String category, String name) {
        return TextUtils.isEmpty(category) || TextUtils.isEmpty(name) ? null : new StickerItem(category, name);
    }

    public String getStickerUri(String category, String name) {
        return "file:///android_asset/sticker/" + category + "/" + name;
    }

    /** The stickers of every category the app ships in its assets. */
    public List<StickerItem> getStickers() {
        List<StickerItem> result = new ArrayList<>();
        try {
            String[] categories = NimUIKitImpl.getContext().getAssets().list("sticker");
            for (String c : categories == null ? new String[0] : categories) {
                if (c.indexOf('/') > 0) { // some asset managers list the files below as "category/name"
                    result.add(new StickerItem(c.substring(0, c.indexOf('/')), c.substring(c.indexOf('/') + 1)));
                    continue;
                }
                for (String n : NimUIKitImpl.getContext().getAssets().list("sticker/" + c)) {
                    result.add(new StickerItem(c, n));
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }
}
