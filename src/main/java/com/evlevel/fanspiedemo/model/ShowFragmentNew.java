/*
 * Adds to ShowFragment access to the article id and a switch for scroll-view over-scroll.
 */
package com.evlevel.fanspiedemo.model;

public interface ShowFragmentNew extends ShowFragment {
	public int getArticleId();

	public void setScrollViewOverScroll(boolean tag);
}
