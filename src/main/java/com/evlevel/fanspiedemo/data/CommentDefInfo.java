/*
 * Holds one comment-count threshold constant, 5, and no instance state.
 */
package com.evlevel.fanspiedemo.data;

public class CommentDefInfo {
	public static final int TOO_MUCH_COMMENT_COUNT = 5;

}
