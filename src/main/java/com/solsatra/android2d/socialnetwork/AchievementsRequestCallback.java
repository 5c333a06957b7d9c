/*
 * Collects the player's achievements for this game from a Graph API response and hands them to the
 * listener. The "data" array is read in two passes: the first records which entries belong to
 * SocialNetwork_Facebook.facebookAppId, and the second builds an Achievement from each of those.
 * Other apps' entries are dropped.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONObject;

final class AchievementsRequestCallback implements Request.Callback {
	/**
	 * The listener that waits for the achievements received by the player.
	 */
	private AchievementListener achievementListener;

	/**
	 * Constructor.
	 * @param listener The listener that waits for the achievements received by the player.
	 */
	AchievementsRequestCallback(AchievementListener listener){
		achievementListener = listener;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onCompleted(Response response){
		GraphObject graphObj = response.getGraphObject();
		if(graphObj != null){
			JSONArray entries = null;
			if(graphObj.getProperty("data") != null){
				// Any missing key, failed cast or bad JSON aborts the whole result silently, so
				// the listener hears nothing even if earlier entries parsed.
				try {
					entries = (JSONArray) graphObj.getProperty("data") ;
					
					// The array is sized for the worst case, and only the first achievementsCount
					// slots are meaningful. For example, if entries 0 and 3 of five match, it
					// holds [0,3,0,0,0] with a count of 2.
					int[] validIndexes = new int[entries.length()];
		    		int achievementsCount = 0;
					for(int i = 0; i < entries.length(); i++){
						JSONObject jsonObject = entries.getJSONObject(i);
						JSONObject application = new JSONObject(jsonObject.getString("application"));

						if(application.getString("id").equals(SocialNetwork_Facebook.facebookAppId)){
							validIndexes[achievementsCount] = i;
							achievementsCount++;
						}
					}
					
					// The listener is only called with a non-empty array. When nothing matches, it
					// is never notified.
					if(achievementsCount > 0){							
						Achievement[] achievements = new Achievement[achievementsCount];
						for(int i = 0; i < achievementsCount; i++){
							JSONObject jsonObject = entries.getJSONObject(validIndexes[i]);
							JSONObject data = new JSONObject(jsonObject.getString("data"));
							JSONObject achievement = new JSONObject(data.getString("achievement"));
							achievements[i] = new Achievement();
							achievements[i].id = achievement.getString("id");
							achievements[i].title = achievement.getString("title");
							achievements[i].url = achievement.getString("url");
						}
	            		
						achievementListener.onAchievementsReceived(achievements);
					}
				} catch(Exception e) {
				}
			}
		}
	}
}
