/*
 * Stand-in for Cordova 1.x-2.x's Media plugin, the owner of AudioShortPlayer: the page's short-sound
 * calls reach the player through it.
 */
package org.apache.cordova;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class AudioHandler extends Plugin {
	private AudioShortPlayer player;

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		try {
			if (player == null) {
				player = new AudioShortPlayer(this);
			}
			if (action.equals("loadSound")) {
				player.loadSound(args.getString(0), args.getString(1));
			} else if (action.equals("startPlaying")) {
				player.startPlaying(args.getString(0));
			} else {
				return new PluginResult(PluginResult.Status.INVALID_ACTION);
			}
			return new PluginResult(PluginResult.Status.OK);
		} catch (JSONException e) {
			return new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		}
	}
}
