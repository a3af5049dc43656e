// Stand-in for the NetEase UIKit class: one sticker of a category (assets/sticker/<category>/<name>).
package com.netease.nim.uikit.business.session.emoji;

public class StickerItem {
    private final String category;
    private final String name;

    public StickerItem(String category, String name) {
        this.category = category;
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public boolean isGif() {
        return name != null && name.toLowerCase().endsWith(".gif");
    }
}
