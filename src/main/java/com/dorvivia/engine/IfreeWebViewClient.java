/*
 * Routes URLs requested by the DroidGame activity's WebView and reacts to finished pages. A
 * "js-call:" URL names a method that Utils invokes on mActivity.mNativeCall, after its query is
 * stored in params. http and https links go to its brow method, main and start pages load in
 * place, other .html pages load normally, and the rest go to Cordova. When a page titled login
 * finishes, script with device identifiers is posted to handlerFlash. The first finished page in
 * the process schedules the game start.
 */
package com.dorvivia.engine;

import android.os.Message;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import com.dorvivia.util.config;

import org.apache.cordova.CordovaWebViewClient;

public class IfreeWebViewClient extends CordovaWebViewClient {
	public static final String LOG_TAG = "IfreeWebViewClient";
	public static final boolean DEBUG = config.DEBUG;
	DroidGame mActivity;
	boolean ENABLE_SYSCODE;
    public IfreeWebViewClient(DroidGame ctx) {
        super(ctx);
        mActivity = ctx;
        ENABLE_SYSCODE = config.ENABLE_SYSCODE;
    }
    
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	boolean ret = true;
        if (url.startsWith("js-call:")) {
        	// The whole URL is decoded before the split, then its first 8 characters, "js-call:",
        	// are dropped; "js-call:pay?id=3" gives command "pay" and params "id=3".
        	String temp = new String(URLUtil.decode(url.getBytes())).substring(8);
    		int qpos = temp.indexOf("?");
    		String command = temp;
    		// qpos > 0 means a "?" at index 0 is not a separator and stays in the command.
    		if(qpos > 0){
    			command = temp.substring(0, qpos);
    			mActivity.mNativeCall.params = temp.substring(qpos + 1);
    		} else {
    			mActivity.mNativeCall.params = "";
    		}
    		
    		try {
    			Utils.invokeParentOrSubclassMethod(mActivity.mNativeCall, command, null, null);
    		} catch (Exception e) {
    			Toast.makeText(mActivity.getApplicationContext(), "NOT Supported in Current Version",  Toast.LENGTH_SHORT).show();
    			mActivity.hideLoading();
    			if(DEBUG)Log.i(LOG_TAG, command + " NOT Supported in Current Version");
	    	}
        	
        } else 
        	if (url.startsWith("http:") || url.startsWith("https:")) {
        	// http and https are tested first, so such a link to main.html also goes to brow.
        	this.mActivity.mNativeCall.brow(url);
        } else if(url.contains("main.html") || url.contains("start.html")){
        	view.loadUrl(url);
        } else if(url.contains(".html")){
        	// Returning false lets the WebView load the page itself.
        	return false;
        } else {
        	ret = super.shouldOverrideUrlLoading(view, url);
        }
        
        return ret;
    }
    public void onPageFinished(WebView view, String url)
    {
    	String pagetitle = view.getTitle();
    	if(pagetitle != null){
	    	if(pagetitle.equalsIgnoreCase("login")){
	    		mActivity.finishActivity(DroidGame.SPLASH_ACTIVITY_REQUESTCODE);
	    		String uid= Utils.getDeviceId(mActivity);
	    		String macadress = Utils.getMacAdress(mActivity);
	    		String scode=uid;

	    		if(ENABLE_SYSCODE){
	    			scode = Utils.getSyscode(mActivity);
	    		}
	    		
	    		String info = "javascript:var syscode = '" + scode +"'; var sysmac = '" + macadress + "';";
	    		if (!config.ENABLE_THIRDPLATFORM) {
	    			info += "var sysuser = '" + uid + "'; var syspassword = '" + config.SYSPASSWORD + "';";
	    		}
	    		
	    		Message gameinfo = new Message();
	    		gameinfo.what = ViewController.STATE_WEBPAGE_FINISHED;
	    		gameinfo.obj = info;
	    		
	    		// The delays of 100, 200 and 500 ms order the posted scripts: identifiers first,
	    		// then version info, then onWebviewFinished.
	    		mActivity.handlerFlash.sendMessageDelayed(gameinfo,100);
	    		
	    		Message displayVer =  new Message();
	    		displayVer.what = ViewController.STATE_WEBPAGE_FINISHED;
	    		displayVer.obj="javascript:if(typeof displayVerInfo === 'function')displayVerInfo('"+mActivity.verInfo+"');";
	    		mActivity.handlerFlash.sendMessageDelayed(displayVer,200);
	    	}else
	    		if(pagetitle.equalsIgnoreCase("Emross") || pagetitle.equalsIgnoreCase("avalon") ){
	    			view.loadUrl("javascript:var openfeint=0;");
	    		}
	    	
	    	Message webviewFinish =  new Message();
	    	webviewFinish.what = ViewController.STATE_WEBPAGE_FINISHED;
	    	webviewFinish.obj="javascript:if(typeof onWebviewFinished === 'function')onWebviewFinished();";
	    	mActivity.handlerFlash.sendMessageDelayed(webviewFinish,500);
    	}
    	super.onPageFinished(view, url);
		// The static flag lets only the first finished page start the game, 2000 ms after posting.
		if(!DroidGame.finishInitWebView)
		{
			DroidGame.finishInitWebView= true;	
			new Thread(new Runnable()
			{

				@Override
				public void run() {
					Message message =  new Message();
					message.what = ViewController.STATE_START_GAME;
					mActivity.handlerFlash.sendMessageDelayed(message,2000);
				}
				
			}).start();
		}

    }
}
