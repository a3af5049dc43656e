/*
 * Option entry for a filter list. It holds a type code, a label, an optional tag, a count and a
 * selected flag, plus opt-in custom label colors and an unread-count display mode.
 */
package com.tormerex.cloud.bean;

/**
 * 通用筛选对象
 *
 */
public class CommonFilter {
    // 类型  一般常量需要定义在控件处
    public int type;

    // 名称
    public String name;

    public String tag;
    // 数量   -1为不显示数量
    public int count = -1;
    // 选中
    public boolean selected;
    private boolean showCustomColor;
    private int nameColor;
    private int nameSelectColor;
    private boolean showAsUnreadCount;

    /**
     * Leaves count at -1, which hides the count, along with selected false and tag null.
     */
    public CommonFilter(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public CommonFilter(int type, String name, int count, boolean selected) {
        this.type = type;
        this.count = count;
        this.name = name;
        this.selected = selected;
    }

    public CommonFilter(int type, String name, int count, boolean selected, String tag) {
        this.type = type;
        this.name = name;
        this.count = count;
        this.selected = selected;
        this.tag = tag;
    }

    /**
     * The colors take effect only through isShowCustomColor, which this call turns on and nothing
     * turns off.
     */
    public void showCustomNameColor(int color, int selectColor) {
        nameColor = color;
        nameSelectColor = selectColor;
        showCustomColor = true;
    }

    public boolean isShowCustomColor() {
        return showCustomColor;
    }

    public int getNameColor() {
        // Follows the current selection. Example: with selected true it returns selectColor, and
        // after selected becomes false it returns color. Both stay 0 until showCustomNameColor
        // runs.
        return selected ? nameSelectColor : nameColor;
    }

    /**
     * A one-way switch with no matching call to turn it off.
     */
    public void showAsUnreadCount() {
        showAsUnreadCount = true;
    }

    public boolean isShowAsUnreadCount() {
        return showAsUnreadCount;
    }
}
