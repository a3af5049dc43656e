/*
 * Holds a picture news item with its counts, agree and favourite flags, share and page details,
 * and lists of its pictures and related items.
 */
package com.tormerex.cloud.bean;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailByPic {
	public int ReadCount;
    public String Id;
    public String NewTitle;
    public int AgreeCount;
    public boolean IsAgree;
    public boolean IsFavorite;
    public String ShareIconImage;
    public int TotalCount;
    public String PageUrl;
    public String ImgDesc;
    /**
     * Both lists start empty rather than null, so they can be iterated before being filled.
     */
    public List<Pic> Modelist = new ArrayList<NewsDetailByPic.Pic>();
    public List<Pic> RelationModelList  = new ArrayList<NewsDetailByPic.Pic>();
    public static class Pic{
        public String Id;
        public String NewTitle;
        public String ImageUrl;
        public String NewDesc;
    }
}
