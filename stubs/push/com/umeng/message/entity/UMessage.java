// Stand-in for Umeng push (com.umeng.message), whose SDK needs the Umeng servers: one pushed message.
package com.umeng.message.entity;

public class UMessage {
    /** The payload of a custom (pass-through) message. */
    public String custom;
}
