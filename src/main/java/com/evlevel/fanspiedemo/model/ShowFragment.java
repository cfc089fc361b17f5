/*
 * Declares what a host screen can ask of an article-showing fragment: scrolling, title, gestures,
 * comment and share intents, like and favourite state, and loading tasks.
 */
package com.evlevel.fanspiedemo.model;

import android.content.Intent;

public interface ShowFragment {
	public void scrollToTop();
	public void updateActionBarTitle();
	public void dealWithLeftGesture();
	public void dealWithRightGesture();
	public Intent dealWithActionComment();
	public Intent[] dealWithActionShare();
	public Intent umeng_share();
	public void refreshCommentUI(Intent data);
	public void refreshIsFavIcon();
	public void refreshIsLikeIcon();
	public void cancelArticleShowTask();
	public void startArticleShowTask();
	
	public void startAddLikeTask();
	public void startRemoveLikeTask();
	
}
