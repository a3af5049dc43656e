/*
 * Carries one to-do notice with its id, type text, status, update time, name, content, user id and
 * an appeal flag.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class TodoPush {

    public String Id;
    public String Type;
    public int Status;
    public String UpdateTime;
    public String Name;
    public boolean IsAppeal;
    public String Content;
    public String UserId;

    public TodoPush() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
