/*
 * Defines, for each local database, a file name, a version number, a table name and the CREATE
 * TABLE statement for its single table, with one file per table. Each statement is a concatenation
 * of constant strings, which makes it a compile-time constant that Java inlines into the code that
 * uses it. Any class that reads one must therefore be recompiled after an edit here. Every table
 * begins with an _id AUTOINCREMENT primary key.
 */
package com.evlevel.fanspiedemo.data;

public class DataBaseInfo {
	public static final String DB_DraftNc_Name = "DB_DraftNc.db";
	public static final int DB_DraftNc_Ver = 2;
	public static final String TBL_DraftNc_Name = "TBL_DraftNc";
	/**
	 * The id column is separate from _id and has no unique constraint, so many rows can carry the
	 * same id. color is an integer, while size is stored as text.
	 */
	public static final String create_TBL_DraftNc = " create table " + TBL_DraftNc_Name + "(_id integer primary key AUTOINCREMENT, " 
			+ "id integer, type integer, content text, color integer, size text)";

	public static final String DB_DraftTextPhoto_Name = "DB_DraftTextPhoto.db";
	public static final int DB_DraftTextPhoto_Ver = 1;
	public static final String TBL_DraftTextPhoto_Name = "TBL_DraftTextPhoto";
	/**
	 * Same first three columns as TBL_DraftNc, but without color or size.
	 */
	public static final String create_TBL_DraftTextPhoto = " create table " + TBL_DraftTextPhoto_Name + "(_id integer primary key AUTOINCREMENT, " 
			+ "id integer, type integer, content text)";
	
	public static final String DB_NcTemplate_Name = "DB_NcTemplate.db";
	public static final int DB_NcTemplate_Ver = 4;
	public static final String TBL_NcTemplate_Name = "TBL_NcTemplate";
	/**
	 * Three slots (left, middle and right), each with the same four text columns (path, image,
	 * title and location), giving 12 columns after _id.
	 */
	public static final String create_TBL_NcTemplate = " create table " + TBL_NcTemplate_Name + "(_id integer primary key AUTOINCREMENT, " 
			+ "left_path text, left_image text, left_title text, left_location text, " 
			+ "middle_path text, middle_image text, middle_title text, middle_location text, " 
			+ "right_path text, right_image text, right_title text, right_location text)";
	
	public static final String DB_ExpHistory_Name = "DB_ExpHistory.db";
	public static final int DB_ExpHistory_Ver = 1;
	public static final String TBL_ExpHistory_Name = "TBL_ExpHistory";
	/**
	 * Eight columns after _id: user, expression and category ids, a name and four path columns,
	 * the same list TBL_ExpPaster uses below.
	 */
	public static final String create_TBL_ExpHistory = " create table " + TBL_ExpHistory_Name + "(_id integer primary key AUTOINCREMENT, " 
			+ "user_id integer, exp_id integer, exp_cat_id integer, name text, path text, thumb_path text, big_path text, folder_path text)";
	
	public static final String DB_ExpPaster_Name = "DB_ExpPaster.db";
	public static final int DB_ExpPaster_Ver = 2;
	public static final String TBL_ExpPaster_Name = "TBL_ExpPaster";
	public static final String create_TBL_ExpPaster = " create table " + TBL_ExpPaster_Name + "(_id integer primary key AUTOINCREMENT, " 
			+ "user_id integer, exp_id integer, exp_cat_id integer, name text, path text, thumb_path text, big_path text, folder_path text)";
	
	public static final String DB_ExpSaved_Name = "DB_ExpSaved.db";
	public static final int DB_ExpSaved_Ver = 1;
	public static final String TBL_ExpSaved_Name = "TBL_ExpSaved";
	/**
	 * Only exp_id and version. exp_id is not unique, so one expression can appear in several rows.
	 */
	public static final String create_TBL_ExpSaved = " create table " + TBL_ExpSaved_Name + "(_id integer primary key AUTOINCREMENT, " 
			+ "exp_id integer, version integer)";
	
	public static final String DB_ExpStore_Name = "DB_ExpStore.db";
	public static final int DB_ExpStore_Ver = 1;
	public static final String TBL_ExpStore_Name = "TBL_ExpStore";
	/**
	 * entries_json is plain text, and the schema does not check its contents.
	 */
	public static final String create_TBL_ExpStore = " create table " + TBL_ExpStore_Name + "(_id integer primary key AUTOINCREMENT, " 
			+ "exp_id integer, name text, internal_name text, package_path text, version integer, icon_path text, folder_path text, entries_json text)";
	
	public static final String DB_CategoryList_Name = "DB_CategoryList.db";
	public static final int DB_CategoryList_Ver = 1;
	public static final String TBL_CategoryList_Name = "TBL_CategoryList";
	/**
	 * ui is an integer stored next to the category id and name.
	 */
	public static final String create_TBL_CategoryList = " create table " + TBL_CategoryList_Name + "(_id integer primary key AUTOINCREMENT, " 
			+ "id integer, name text, ui integer)";
	
	public static final String DB_ArticleCache_Name = "DB_ArticleCache.db";
	public static final int DB_ArticleCache_Ver = 3;
	public static final String TBL_ArticleCache_Name = "TBL_ArticleCache";
	/**
	 * Seventeen columns after _id. The category column lets rows from several categories share
	 * this one table. hot and latest_date are text, while the counts, type, author_gender,
	 * author_rank and latest_sub are integers.
	 */
	public static final String create_TBL_ArticleCache = " create table " + TBL_ArticleCache_Name + "(_id integer primary key AUTOINCREMENT, " 
			+ "category integer, id integer, title text, excerpt text, featured_image text, author text, author_avatar text, " +
			"comment_count integer, like_count integer, read_count integer, " +
			"datetime text, type integer, hot text, author_gender integer, " +
			"author_rank integer, latest_date text, latest_sub integer)";
	
	public static final String DB_TagList_Name = "DB_TagList.db";
	public static final int DB_TagList_Ver = 1;
	public static final String TBL_TagList_Name = "TBL_TagList";
	/**
	 * keyword_order and used_count are integers, so ordering by them sorts numerically.
	 */
	public static final String create_TBL_TagList = " create table " + TBL_TagList_Name + "(_id integer primary key AUTOINCREMENT, " 
			+ "keyword_id integer, keyword text, keyword_order integer, used_count integer)";
	

	public static final String DB_TieTieFrame_Name = "DB_TieTieFrame.db";
	public static final int DB_TieTieFrame_Ver = 1;
	public static final String TBL_TieTieFrame_Name = "TBL_TieTieFrame";
	/**
	 * is_local and disabled are declared as text, not integer, so their stored values are strings
	 * and must be compared as strings. frame_id is text as well.
	 */
	public static final String create_TBL_TieTieFrame = " create table " + TBL_TieTieFrame_Name + "(_id integer primary key AUTOINCREMENT, " 
			+ "frame_id text, thumb_path text, frame_path text, is_local text, disabled text)";
}
