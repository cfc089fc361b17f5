/*
 * Pairs an expression position with a fragment position, both ints that default to 0 and are
 * stored through plain accessors with no range check.
 */
package com.evlevel.fanspiedemo.expmall.data;

public class ExpPositionData {
	private int exp_position;
	private int fragment_position;
	public int getExp_position() {
		return exp_position;
	}
	public void setExp_position(int exp_position) {
		this.exp_position = exp_position;
	}
	public int getFragment_position() {
		return fragment_position;
	}
	public void setFragment_position(int fragment_position) {
		this.fragment_position = fragment_position;
	}
	
	
}
