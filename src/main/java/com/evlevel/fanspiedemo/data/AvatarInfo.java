/*
 * Lists drawable resource ids for avatars, so an avatar can be chosen by its index in an array.
 */
package com.evlevel.fanspiedemo.data;

import com.evlevel.fanspiedemo.app.R;

public class AvatarInfo {
	
	/**
	 * Eleven entries; index 0 is the app icon.
	 */
	public static final int[] avatar_list = { R.drawable.icon, R.drawable.avatar1, R.drawable.avatar2,
			R.drawable.avatar3, R.drawable.avatar4, R.drawable.avatar5, R.drawable.avatar6, R.drawable.avatar7,
			R.drawable.avatar8, R.drawable.portrait1, R.drawable.portrait2 };

	/**
	 * Same eleven drawables in the same order as avatar_list, so an index gives the same image
	 * from either array.
	 */
	@Deprecated
	public static final int[] portrait_avatar_list = { R.drawable.icon, R.drawable.avatar1, R.drawable.avatar2,
			R.drawable.avatar3, R.drawable.avatar4, R.drawable.avatar5, R.drawable.avatar6, R.drawable.avatar7,
			R.drawable.avatar8, R.drawable.portrait1, R.drawable.portrait2 };

}
