/*
 * Carries one comment's data as a Serializable bean: its id, text and time, the author's name,
 * avatar, gender, rank and id, like state and count, a reply target, and a manager value. Every
 * field is an int or a String, so default Java serialization writes all of them without custom
 * code.
 */
package com.evlevel.fanspiedemo.data;

import java.io.Serializable;

public class CommentsInfo implements Serializable {

	/**
	 * The comment id is a String, while the other ids here, such as author_id, to_id and
	 * to_user_id, are ints.
	 */
	private String comment_id;

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	private String comments_author;

	public String getComments_author() {
		return comments_author;
	}

	public void setComments_author(String comments_author) {
		this.comments_author = comments_author;
	}

	/**
	 * There are two avatar fields, this int and comments_avatar_path; they are set independently
	 * and nothing here keeps them consistent.
	 */
	private int comments_avatar;

	public int getComments_avatar() {
		return comments_avatar;
	}

	public void setComments_avatar(int comments_avatar) {
		this.comments_avatar = comments_avatar;
	}

	private String comments_datetime;

	public String getComments_datetime() {
		return comments_datetime;
	}

	public void setComments_datetime(String comments_datetime) {
		this.comments_datetime = comments_datetime;
	}

	private String comments_content;

	public String getComments_content() {
		return comments_content;
	}

	public void setComments_content(String comments_content) {
		this.comments_content = comments_content;
	}

	private int gender;

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	private int rank;

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	private String comments_avatar_path;

	public String getComments_avatar_path() {
		return comments_avatar_path;
	}

	public void setComments_avatar_path(String comments_avatar_path) {
		this.comments_avatar_path = comments_avatar_path;
	}

	private int to_id;

	public int getTo_id() {
		return this.to_id;
	}

	public void setTo_id(int id) {
		this.to_id = id;
	}

	private int to_user_id;

	/**
	 * The accessors for to_user_id and to_user_name are named To_UserId and To_UserName rather
	 * than after their fields, so any code that finds properties by getter name sees those names.
	 */
	public int getTo_UserId() {
		return this.to_user_id;
	}

	public void setTo_UserId(int id) {
		this.to_user_id = id;
	}

	private String to_user_name;

	public String getTo_UserName() {
		return this.to_user_name;
	}

	public void setTo_UserName(String name) {
		this.to_user_name = name;
	}

	private int author_id;

	public int getAuthor_id() {
		return author_id;
	}

	public void setAuthor_id(int author_id) {
		this.author_id = author_id;
	}

	/**
	 * Stored as an int rather than a boolean, so callers test it against numbers.
	 */
	private int is_liked;

	public int getIs_liked() {
		return is_liked;
	}

	public void setIs_liked(int is_liked) {
		this.is_liked = is_liked;
	}

	private int comment_like_count;

	public int getComment_like_count() {
		return comment_like_count;
	}

	public void setComment_like_count(int comment_like_count) {
		this.comment_like_count = comment_like_count;
	}

	private String reply_comment;

	public String getReply_comment() {
		return reply_comment;
	}

	public void setReply_comment(String reply_comment) {
		this.reply_comment = reply_comment;
	}

	/**
	 * manager is an int with no range check.
	 */
	private int manager;

	public int getManager() {
		return manager;
	}

	public void setManager(int manager) {
		this.manager = manager;
	}

}
