/*
 * Holds one collection entry as a mutable bean: ids, title, author details, counts, time, status
 * and error, plus three lists. Scalar fields are plain get/set pairs. The list setters copy the
 * given elements into a list this object owns, reusing that list if it already exists. The list
 * getters differ in whether they create and keep a list when none has been set.
 */
package com.evlevel.fanspiedemo.data;

import java.util.ArrayList;

public class CollectionDataInfo {

	private int order_index;

	public int getOrder_index() {
		return this.order_index;
	}

	public void setOrder_index(int index) {
		this.order_index = index;
	}

	private int article_id;

	public int getArticle_id() {
		return article_id;
	}

	public void setArticle_id(int article_id) {
		this.article_id = article_id;
	}

	private ArrayList<Integer> tagList;

	public ArrayList<Integer> getTagList() {
		// With no list set, each call returns a new empty list that isn't stored, so items added
		// to it are lost. Once a list is set, this returns the stored list itself, and edits to it
		// change this object.
		return tagList == null ? new ArrayList<Integer>() : tagList;
	}

	public void setTagList(ArrayList<Integer> tags) {
		// Reuses the existing list by clearing it, so a list obtained earlier from getTagList
		// shows the new contents. A null tags leaves the list empty, and a null element throws
		// NullPointerException when it is unboxed to int.
		if (tagList == null) {
			tagList = new ArrayList<Integer>();
		} else {
			tagList.clear();
		}
		if (tags != null) {
			for (int tag : tags) {
				tagList.add(tag);
			}
		}
	}

	private boolean status;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	private String error;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	private int collection_id;

	public int getCollection_id() {
		return collection_id;
	}

	public void setCollection_id(int collection_id) {
		this.collection_id = collection_id;
	}

	private int serial_id;

	public int getSerial_id() {
		return this.serial_id;
	}

	public void setSerial_id(int serial_id) {
		this.serial_id = serial_id;
	}

	private String thumb_path;

	public String getThumb_path() {
		return this.thumb_path;
	}

	public void setThumb_path(String thumb_path) {
		this.thumb_path = thumb_path;
	}

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private int author_id;

	public int getAuthor_id() {
		return author_id;
	}

	public void setAuthor_id(int author_id) {
		this.author_id = author_id;
	}

	private String author;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	private int read_count;

	public int getRead_count() {
		return read_count;
	}

	public void setRead_count(int read_count) {
		this.read_count = read_count;
	}

	private int like_count;

	public int getLike_count() {
		return like_count;
	}

	public void setLike_count(int like_count) {
		this.like_count = like_count;
	}

	private int sex;

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	private String date_time;

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

	private ArrayList<Integer> list_emotion;

	public ArrayList<Integer> getList_emotion() {
		// Unlike getTagList, this creates the list once and stores it, so edits made through the
		// returned list are kept.
		if (list_emotion == null)
			list_emotion = new ArrayList<Integer>();
		return list_emotion;
	}

	public void setList_emotion(ArrayList<Integer> emotion) {
		if (list_emotion == null)
			list_emotion = new ArrayList<Integer>();
		else
			list_emotion.clear();
		// emotion must not be null: the loop dereferences it after the old entries are cleared, so
		// a null argument throws and leaves the list empty.
		for (int e : emotion) {
			list_emotion.add(e);
		}
	}

	private int emotion_id;

	public int getEmotion_id() {
		return emotion_id;
	}

	public void setEmotion_id(int emotion_id) {
		this.emotion_id = emotion_id;
	}

	private ArrayList<TextPhotoContentInfo> list_content;

	public ArrayList<TextPhotoContentInfo> getList_Content() {
		// Creates the list once and keeps it, in the same way as getList_emotion.
		if (list_content == null) {
			list_content = new ArrayList<TextPhotoContentInfo>();
		}
		return list_content;
	}

	public void setList_Content(ArrayList<TextPhotoContentInfo> content) {
		if (list_content == null) {
			list_content = new ArrayList<TextPhotoContentInfo>();
		} else {
			list_content.clear();
		}
		// content must not be null, for the same reason as in setList_emotion. Only references are
		// copied, so the TextPhotoContentInfo objects are shared with the caller's list.
		for (TextPhotoContentInfo info : content) {
			list_content.add(info);
		}
	}

	private String portrait;

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	private int friendship;

	public int getFriendship() {
		return friendship;
	}

	public void setFriendship(int friendship) {
		this.friendship = friendship;
	}

}
