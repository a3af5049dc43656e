/*
 * Holds one published record: ids, text, creation time, author details, and lists of images and
 * sounds. Java serialization also needs Picture and Sound to be serializable.
 */
package com.tormerex.cloud.module.medalTask.bean;

import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.Sound;

import java.io.Serializable;
import java.util.ArrayList;

public class PublishRecordShowItem implements Serializable {

    public String Id;
    public String ResultId;
    public String Content;
    public String CreateTime;
    public String Name;
    public String UserId;
    public String UserHead;
    public ArrayList<Picture> Imgs;
    public ArrayList<Sound> Sounds;

}
