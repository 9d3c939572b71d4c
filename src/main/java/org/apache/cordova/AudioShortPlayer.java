/*
 * Plays short sound effects through one SoundPool and reports each outcome to the page's Media
 * JavaScript module through the handler. loadSound must run first for an id: it stores the pool's
 * sample ID under that id, and startPlaying looks it up, so playing an id that was never loaded
 * reports an aborted error instead. Each status call carries the id as a quoted JavaScript string,
 * then a kind code and a value code.
 */
package org.apache.cordova;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.dorvivia.util.config;

import org.json.JSONObject;

import java.util.HashMap;

public class AudioShortPlayer {
	private static final String LOG_TAG = "AudioShortPlayer";

	public static int MEDIA_NONE = 0;
	public static int MEDIA_STARTING = 1;
	public static int MEDIA_RUNNING = 2;
	public static int MEDIA_PAUSED = 3;
	public static int MEDIA_STOPPED = 4;

	private static int MEDIA_STATE = 1;
	private static int MEDIA_DURATION = 2;
	private static int MEDIA_POSITION = 3;
	private static int MEDIA_ERROR = 9;

	private static int MEDIA_ERR_NONE_ACTIVE = 0;
	private static int MEDIA_ERR_ABORTED = 1;
	private static int MEDIA_ERR_NETWORK = 2;
	private static int MEDIA_ERR_DECODE = 3;
	private static int MEDIA_ERR_NONE_SUPPORTED = 4;

	private HashMap<String, Integer> mSoundIDMap;

	private SoundPool spool;

	private AudioHandler handler;

	public AudioShortPlayer(AudioHandler handler) {
		this.mSoundIDMap = new HashMap<String, Integer>();
		this.handler = handler;
		// Up to 10 streams can sound at once on the music stream; the last argument is the
		// sample-rate-converter quality.
		spool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	}

	public void destroy() {
		if (spool != null) {
			spool.release();
		}
	}

	// Loads a sound effect
	public void loadSound(String id, String file) {
		// SoundPool.load returns 0 on failure and a nonzero sample ID otherwise; the path is the
		// configured root prefix plus the given file, loaded with priority 1.
		int result = spool.load(config.ROOT_UPDATE + file, 1);
		if (result == 0) {
			handler.sendJavascript("cordova.require('cordova/plugin/Media').onStatus(" + jsString(id) + ", " + MEDIA_ERROR + ", " + MEDIA_ERR_ABORTED + ");");
		} else {
			// Loading the same id again replaces the earlier sample ID in the map.
			this.mSoundIDMap.put(id, result);
			handler.sendJavascript("cordova.require('cordova/plugin/Media').onStatus(" + jsString(id) + ", " + MEDIA_STATE + ", " + MEDIA_STOPPED + ");");
		}
	}

	private static String jsString(String value) {
		// JSONObject.quote escapes quotes and backslashes so the id can sit inside the generated
		// script; a null id becomes the quoted text "null".
		return JSONObject.quote(value == null ? "null" : value);
	}

	// Starts / continues playback
	public void startPlaying(String id) {
		// 这个是普通声音的大小
		AudioManager mgr = (AudioManager) handler.ctx.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
		float currentVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		Integer sndid = this.mSoundIDMap.get(id);
		// A missing id becomes 0, so it is handled the same way as a failed load.
		int result = sndid != null ? sndid.intValue() : 0;
		if (result == 0) {
			handler.sendJavascript("cordova.require('cordova/plugin/Media').onStatus("
					+ jsString(id)
					+ ", "
					+ MEDIA_ERROR
					+ ", "
					+ MEDIA_ERR_ABORTED
					+ ");");
		} else {
			// Plays once (loop 0) at normal rate 1 with priority 1, using the music stream's
			// current volume level for both channels.
			spool.play(result, currentVolume, currentVolume, 1, 0, 1);
			handler.sendJavascript("cordova.require('cordova/plugin/Media').onStatus(" + jsString(id) + ", " + MEDIA_STATE + ", " + MEDIA_STARTING + ");");
		}
	}
}
