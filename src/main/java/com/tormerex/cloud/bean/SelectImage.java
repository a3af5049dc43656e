/*
 * Images come as CAMERA or PICK from a local path, or as SERVER from a server Image, each stamped
 * with server time and a random tag. shortServerImage turns a SERVER entry back into an Image
 * holding only the file name.
 */
package com.tormerex.cloud.bean;

import com.tormerex.cloud.app.TimeManager;

import java.io.Serializable;
import java.util.Random;

/**
 * image发文、图片相册；服务器返回数据，统一使用这个bean
 */
public class SelectImage implements Serializable {
	
	public static enum Type {CAMERA,PICK,SERVER}
	
	public Type type;
	public String path;
	public String attachInfo;
	
	public String attachInfo2;
	public long selectTime;//选择时间
	public long randomValue;//随机数，保证图片的唯一性
	
	public long watermarkTime;//水印时间
	
	public SelectImage(){
		
	}
	
	public SelectImage(Image image) {
		type = Type.SERVER;
		path = image.Url;
		selectTime = TimeManager.getInstance().getServerTime();
		// nextInt(900000000) gives 0..899999999, so adding 100000000 keeps the tag a nine-digit
		// number.
		randomValue = new Random().nextInt(900000000) + 100000000;
	}
	
	public SelectImage(String path, Type type) {
		if(type==Type.SERVER)throw new RuntimeException("SelectImage type can't be SERVER");
		this.type = type;
		this.path = path;
		selectTime = TimeManager.getInstance().getServerTime();
		randomValue = new Random().nextInt(900000000) + 100000000;
		// Only camera shots get a watermark time here; PICK leaves it 0, unlike the three-argument
		// constructor, which always sets it.
		if (type == Type.CAMERA) {
			watermarkTime = selectTime;
		}
	}
	
	public SelectImage(String path, Type type, long selectTime) {
		if(type==Type.SERVER)throw new RuntimeException("SelectImage type can't be SERVER");
		this.type = type;
		this.path = path;
		this.selectTime = selectTime;
		watermarkTime = selectTime;
		randomValue = new Random().nextInt(900000000) + 100000000;
	}
	
	/**
	 * 截取绝对路径的最后名称
	 * @return Type为SERVER，绝对路径的最后名称（如"a.png"），否则返回null
	 */
	public Image shortServerImage(){
		Image image = null;
		if (type == Type.SERVER) {
			image = new Image();
			// With no slash, lastIndexOf gives -1, so the whole path is kept; "x/y/a.png" gives
			// "a.png".
			image.Url = path.substring(path.lastIndexOf("/")+1);
		}
		return image;
	}
	
}
