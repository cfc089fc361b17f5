/*
 * Holds four strings for one entry: a view source, an image source, text content and a location
 * rate. The constructor sets all four together, and setters change them one at a time.
 */
package com.evlevel.fanspiedemo.tucaoapp;

public class unitObj {
	private String view_src;
	private String image_src;
	private String text_content;
	private String location_rate;

	/**
	 * Arguments map in order to the fields. The parameter named context becomes the text content,
	 * not an Android Context, and no argument is checked for null.
	 */
	public unitObj(String src, String image_url, String context, String rate) {
		view_src = src;
		image_src = image_url;
		text_content = context;
		location_rate = rate;
	}

	public String getView_src() {
		return view_src;
	}

	public void setView_src(String view_src) {
		this.view_src = view_src;
	}

	public String getText_content() {
		return text_content;
	}

	public void setText_content(String text_content) {
		this.text_content = text_content;
	}

	public String getLocation_rate() {
		return location_rate;
	}

	public void setLocation_rate(String location_rate) {
		this.location_rate = location_rate;
	}

	public String getImage_src() {
		return image_src;
	}

	public void setImage_src(String image_src) {
		this.image_src = image_src;
	}
}
