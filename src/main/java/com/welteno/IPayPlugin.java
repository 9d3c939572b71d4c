/*
 * Declares what each payment channel plugin must provide: a channel id, a native-support bit
 * position, setup and launch with a parameter string, lifecycle hooks from both host and pay
 * center, and activity-result forwarding.
 */
package com.welteno;

import android.content.Context;
import android.content.Intent;

public interface IPayPlugin {
	public void startPlatform(Context context, IPayPluginCallback callback,
			int orient);

	public String getChannelId();

	public int getNativeSupportBitPos();

	public void initPayPlugin(String params);

	public void launch(String params);

	public void onPause();

	public void onResume();

	public void onPayCenterResume();

	public void onPayCenterPause();

	public void finishPlatform();

	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
