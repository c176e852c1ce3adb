/*
 * Holds an image's local path, its url and a completion flag, set through the constructor or
 * directly.
 */
package com.torrarel.bean;

public class ImageBean{

	public ImageBean(){}
	
	public ImageBean(String path,String url,boolean isUpdateDone){
		this.path = path;
		this.url = url;
		this.isUpdateDone = isUpdateDone;

	}

	public String path;

	public String url;

	public boolean isUpdateDone;
}
