/*
 * Serializable complaint option made of an id and a name. Its Behavior list nests more options of
 * the same type.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 聊天投诉
 *
 */
public class ChatComplaint implements Serializable {

    public String Id;
    public String Name;
    public List<ChatComplaint> Behavior;
}
