/*
 * Wraps an ArrayList of one to three unitObj entries, stored in argument order by whichever
 * constructor is used.
 */
package com.evlevel.fanspiedemo.tucaoapp;

import java.util.ArrayList;
import java.util.List;

public class listObj {
	private List<unitObj> list;

	public listObj(unitObj obj1) {
		list = new ArrayList<unitObj>();
		list.add(0, obj1);
	}

	public listObj(unitObj obj1, unitObj obj2) {
		list = new ArrayList<unitObj>();
		list.add(0, obj1);
		list.add(1, obj2);
	}

	public listObj(unitObj obj1, unitObj obj2, unitObj obj3) {
		list = new ArrayList<unitObj>();
		list.add(0, obj1);
		list.add(1, obj2);
		list.add(2, obj3);
	}

	/**
	 * Returns the list field itself, so a caller's additions or removals change this object's
	 * contents.
	 */
	public List<unitObj> getList() {
		return list;
	}
}
