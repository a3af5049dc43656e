/*
 * Holds an id and content pair to submit, with private fields behind getters and setters. It
 * implements Serializable so it can be written through Java serialization.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

public class ImportantDataToSend implements Serializable{

	private String Id;
	private String Content;
    public ImportantDataToSend() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
    public String getContent() {
        return Content;
    }
    public String getId() {
        return Id;
    }
    public void setContent(String content) {
        Content = content;
    }
    public void setId(String id) {
        Id = id;
    }
}
