/*
 * Contract for a reflectively loaded platform class; ThirdPlatform calls initPlatform right after
 * creating it and forwards every other method only while an instance exists.
 */
package com.galdalor;

import android.content.Context;
import android.content.Intent;

public interface ThirdPlatformImpl {
	 //parms --> <string name="xxx" params="fefef">
	public void initPlatform(String parms);
	
	public void startPlatform(Context context,ThirdPlatformCallback callback,int orient);
	public void login(String parms);
	public void update(String parms);
	public void message(String parms);
	public void onResume();
	public void onPause();
	public void enterPlatform();
	public void finishPlatform();
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
