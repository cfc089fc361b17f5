package com.evlevel.fanspiedemo.data;

/**
 * Author rank is a bit mask; each method returns the matching bit, or 0 if it is not set.
 */
public class AuthorRankInfo {

	/**
	 * Bit values 16 and 8; a rank of 24 has both set.
	 */
	private final static int Rank_Painter = 16;
	private final static int Rank_Writer = 8;

	public int hasRankWriter(int rank) {
		return rank & Rank_Writer;
	}
	public int hasRankPainter(int rank) {
		return rank & Rank_Painter;
	}
}
