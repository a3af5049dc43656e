/*
 * Data for a picture-news detail page: counters, agree and favorite flags, share data, and two
 * lists of picture entries.
 */
package com.tormerex.cloud.bean.news;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 图片详情
 */
public class NewsDetailByPic {
/**
 * One picture entry with its id, image address, title and description.
 */
public static class Pic{
	public String Id;
	public String ImageUrl;
	public String NewTitle;
	public String NewDesc;
}
public int AgreeCount;

public int ReadCount;

public int TotalCount;

public String Id;

public String NewTitle;


public String ImgDesc;


public boolean IsAgree;

public boolean IsFavorite;

public String PageUrl;

public String ShareIconImage;

/**
 * Both lists start empty rather than null, so they can be iterated unless a caller replaces them
 * with null.
 */
public List<Pic> Modelist = new ArrayList<NewsDetailByPic.Pic>();

public List<Pic> RelationModelList = new ArrayList<NewsDetailByPic.Pic>();


}
