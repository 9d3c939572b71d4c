/*
 * Loads one platform implementation named in the "thirdplatform" XML resource and forwards game
 * calls to it. The constructor walks that XML, and for each <string> element whose name attribute
 * is "thirdplatform" it loads the class given in value by reflection, creates it and passes the
 * params attribute to initPlatform. Every other method forwards to tpImpl only when it is
 * non-null, so without a configured platform they do nothing. onExitGame, NdUserFeedback and
 * ndEnterAppBBS further require the instance to implement ThirdPlatformImpl2. login, update and
 * message pass the public params field, not the params attribute read during construction.
 */
package com.galdalor;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.dorvivia.util.config;

public class ThirdPlatform {
	public final static String LOG_TAG = "ThirdPlatform";
	public final static String SDK_VERSION = "1";
	public final static boolean DEBUG = config.DEBUG;
	
	public ThirdPlatformImpl tpImpl;
	/**
	 * Leaves tpImpl null, so every forwarding method is a no-op unless tpImpl is assigned
	 * directly.
	 */
	public ThirdPlatform(){
		
	}
	public ThirdPlatform(Context context){
		// getIdentifier returns 0 when the package has no xml resource of that name; tpImpl then
		// stays null.
		final int resId = context.getResources().getIdentifier("thirdplatform", "xml", context.getPackageName());
		if (resId == 0) { 
            Log.i("init ERROR", "config.xml missing. Ignoring...");
            return;
        } 
		XmlResourceParser xml = context.getResources().getXml(resId);
		// Starting at -1 matches no START_TAG, so the first pass only advances the parser to its
		// first event.
		int eventType = -1;

        while (eventType != XmlResourceParser.END_DOCUMENT) {
            try {
                if (eventType == XmlResourceParser.START_TAG) {
                    String strNode = xml.getName();
                    if (strNode.equals("string")) {
                        String name = xml.getAttributeValue(null, "name");
                        String value = xml.getAttributeValue(null, "value");
                        String prams = xml.getAttributeValue(null, "params");
                        // A null name throws NullPointerException, which is logged while parsing
                        // goes on; several matching elements each create and initialise an
                        // instance, and the last one stays in tpImpl.
                        if(name.equals("thirdplatform")){
							@SuppressWarnings("unchecked")
							Class<ThirdPlatformImpl> theClass = (Class<ThirdPlatformImpl>) Class.forName(value);
                    	    tpImpl = theClass.newInstance();
                    	    tpImpl.initPlatform(prams);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Advancing sits in its own try so the parser still moves on after an element failed
            // to load.
            try {
                eventType = xml.next();
            } 
            catch (Exception e) {
            	e.printStackTrace();
            }
        }
        xml.close();
	}
	
	
	public void startPlatform(Context context,ThirdPlatformCallback callback,int orient){
		if(tpImpl != null)
			tpImpl.startPlatform(context, callback, orient);
	}
	/**
	 * Sent by login, update and message; callers fill it, the constructor does not.
	 */
	public String params;
	public void onResume() {
		if(tpImpl != null)
			tpImpl.onResume();
	}
	public void enterPlatform() {
		if(tpImpl != null)
			tpImpl.enterPlatform();
	}
	public void onPause() {
		if(tpImpl != null)
			tpImpl.onPause();
	}
	public void finishPlatform() {
		if(tpImpl != null)
			tpImpl.finishPlatform();
	}
	public void login(){
		if(tpImpl != null)
			tpImpl.login(params);
	}
	public void update(){
		if(tpImpl != null)
			tpImpl.update(params);
	}
	public void message(){
		if(tpImpl != null)
			tpImpl.message(params);
	}
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if(tpImpl != null)
			 tpImpl.onActivityResult(requestCode, resultCode, data);
	 }
	 
	/**
	 * Returns false when there is no instance or it only implements the base interface.
	 */
	public boolean onExitGame(){
		if(tpImpl != null && tpImpl instanceof ThirdPlatformImpl2)
			return ((ThirdPlatformImpl2)tpImpl).onExit();
		return false;
	}
	public void NdUserFeedback(){
		if(tpImpl != null && tpImpl instanceof ThirdPlatformImpl2)
			((ThirdPlatformImpl2)tpImpl).UserFeedback();
	}
	public void ndEnterAppBBS(){
		if(tpImpl != null && tpImpl instanceof ThirdPlatformImpl2)
			((ThirdPlatformImpl2)tpImpl).EnterAppBBS();
	}
}
