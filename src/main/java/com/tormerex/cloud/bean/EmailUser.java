/*
 * A Serializable person used in Email as sender, addressee or copy, with id, name, post and head
 * strings.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

public class EmailUser implements Serializable {

    public String id;

    public String name;

    public String post;

    public String head;

    public EmailUser() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
