/*
 * Receives a platform result as one string after startPlatform.
 */
package com.galdalor;

public interface ThirdPlatformCallback {
	public void onThirdPlatformCallback(String result);
}
