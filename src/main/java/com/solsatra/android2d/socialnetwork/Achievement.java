package com.solsatra.android2d.socialnetwork;

/**
 * An achievement that the player received in this game.
 */
public final class Achievement {
	/**
	 * The fields are plain and public; nothing checks them when they are set.
	 */
	public String id;
	public String title;
	public String url;
}
