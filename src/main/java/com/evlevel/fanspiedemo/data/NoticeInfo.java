/*
 * Plain data holder for one notice: an id, a picture path, and an action given by a type, an id
 * and a data string, read and written only through getters and setters with no checks.
 */
package com.evlevel.fanspiedemo.data;

public class NoticeInfo {
	private int notice_id;
	private String pic_path;
	private int action_type;
	private int action_id;
	private String action_data;
	public int getNotice_id() {
		return notice_id;
	}
	public void setNotice_id(int notice_id) {
		this.notice_id = notice_id;
	}
	public String getPic_path() {
		return pic_path;
	}
	public void setPic_path(String pic_path) {
		this.pic_path = pic_path;
	}
	public int getAction_type() {
		return action_type;
	}
	public void setAction_type(int action_type) {
		this.action_type = action_type;
	}
	public int getAction_id() {
		return action_id;
	}
	public void setAction_id(int action_id) {
		this.action_id = action_id;
	}
	public String getAction_data() {
		return action_data;
	}
	/**
	 * The parameter is named action_text, but it sets action_data, which getAction_data returns.
	 */
	public void setAction_data(String action_text) {
		this.action_data = action_text;
	}



}
