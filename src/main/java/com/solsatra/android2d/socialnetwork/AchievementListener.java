package com.solsatra.android2d.socialnetwork;

/**
 * Waits for the achievements that the player received in this game.
 */
public interface AchievementListener {
	/**
	 * This is the only method, so a lambda can implement the listener.
	 */
	void onAchievementsReceived(Achievement[] achievements);
}
