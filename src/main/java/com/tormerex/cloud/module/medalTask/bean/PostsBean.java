/*
 * Serializable holder of a post's Id, Name and float Rate, with public fields and no accessors.
 */
package com.tormerex.cloud.module.medalTask.bean;

import java.io.Serializable;

public class PostsBean implements Serializable {
    public String Id;
    public String Name;
    public float Rate;
}
