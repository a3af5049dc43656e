/*
 * A contact read from the phone, with registration and invitation flags and a key for sorting by
 * initials.
 */
package com.tormerex.cloud.bean;

import android.text.TextUtils;

/**
 * @描述 获取系统联系人集合继承的对象
 */
public class LocalContact {

    public String Name;
    public String Mobile;
    public boolean IsRegeist;
    public boolean IsInvited;
    /**用于排序的首字母拼接字符串*/
    public String SortKey;

    private LocalContact(){
    	
    }
    
    public LocalContact(String name, String mobile) {
        this.Name = name;
        this.Mobile = mobile;
    }

    @Override
    public boolean equals(Object o) {
        // Two contacts are equal when their Mobile values match, and two null numbers count as a
        // match; other objects fall back to identity.
        if (null != o && o instanceof LocalContact) {
            return TextUtils.equals(this.Mobile, ((LocalContact) o).Mobile);
        }
        return super.equals(o);
    }
}
