/*
 * Holds one image folder's name, path, cover image and image list; two folders count as equal when
 * their paths match, ignoring case.
 */
package com.evlevel.fanspiedemo.imgFind;

import com.evlevel.fanspiedemo.data.TTImageInfo;

import java.util.List;

public class Folder
{
	public String name;//the folder name
	public String path;//the folder path
	public TTImageInfo cover;
	public List<TTImageInfo> images;
	
	@Override
	public boolean equals(Object o)
	{
		try
		{		
			Folder other = (Folder)o;
			return this.path.equalsIgnoreCase(other.path);
		}
		catch(ClassCastException e)
		{
			e.printStackTrace();
		}
		// Reached only when the argument is not a Folder, so identity equality decides.
		return super.equals(o);
	}
	
}
