/*
 * Plain holder for one expression-mall item, marked deprecated. Its values are read and written
 * through getter and setter pairs that store and return exactly what is passed, with no checks,
 * defaults or copying, so strings and lists stay null until they are set.
 */
package com.evlevel.fanspiedemo.expmall.data;

import com.evlevel.fanspiedemo.data.DataDict;

import java.util.List;

@Deprecated

public class ExpData{

	private int expId;              //表情ID

	private int expCatId;           // 表情所属分类的ID

	private int expType;            //表情类型

	private String expName;            //表情名称
		
	private String expDesc;            //表情描述
		
	private List<DataDict> expImg;            //图片信息
		
	/**
	 * Elements are ExpData objects themselves, so items can nest through this list to any depth.
	 */
	private List<ExpData> expRecent;           //相似表情

	private List<DataDict> expBanner;
	
	private String expCondition;
	
	private String expIcoPath;
	
	private String expBigPath;
	
	private int expStatus;
	
	/**
	 * Boxed Boolean, so it stays null until set and getIsFirst then returns null; unboxing that
	 * result into a boolean throws NullPointerException.
	 */
	private Boolean isFirst;
	
	private Boolean isUpdated;
	
	public int getExpId() {
		return expId;
	}

	public void setExpId(int expId) {
		this.expId = expId;
	}

	public int getExpCatId() {
		return expCatId;
	}

	public void setExpCatId(int expCatId) {
		this.expCatId = expCatId;
	}

	public int getExpType() {
		return expType;
	}

	public void setExpType(int expType) {
		this.expType = expType;
	}

	public String getExpName() {
		return expName;
	}

	public void setExpName(String expName) {
		this.expName = expName;
	}

	public String getExpDesc() {
		return expDesc;
	}

	public void setExpDesc(String expDesc) {
		this.expDesc = expDesc;
	}

	public List<DataDict> getExpImg() {
		return expImg;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show up through getExpImg;
	 * the other list setters behave the same way.
	 */
	public void setExpImg(List<DataDict> expImg) {
		this.expImg = expImg;
	}

	public List<ExpData> getExpRecent() {
		return expRecent;
	}

	public void setExpRecent(List<ExpData> expRecent) {
		this.expRecent = expRecent;
	}

	public List<DataDict> getExpBanner() {
		return expBanner;
	}

	public void setExpBanner(List<DataDict> expBanner) {
		this.expBanner = expBanner;
	}

	public String getExpCondition() {
		return expCondition;
	}

	public void setExpCondition(String expCondition) {
		this.expCondition = expCondition;
	}

	public String getExpIcoPath() {
		return expIcoPath;
	}

	public void setExpIcoPath(String expIcoPath) {
		this.expIcoPath = expIcoPath;
	}

	public String getExpBigPath() {
		return expBigPath;
	}

	public void setExpBigPath(String expBigPath) {
		this.expBigPath = expBigPath;
	}

	public int getExpStatus() {
		return expStatus;
	}

	public void setExpStatus(int expStatus) {
		this.expStatus = expStatus;
	}

	public Boolean getIsFirst() {
		return isFirst;
	}

	public void setIsFirst(Boolean isFirst) {
		this.isFirst = isFirst;
	}
	
}
