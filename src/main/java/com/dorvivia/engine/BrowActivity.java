/*
 * Shows an in-app browser whose start URL, language and product come from intent extras. onCreate
 * applies orientation and fullscreen settings from config, then loads the URL through check, which
 * adds language and product parameters to help pages. MyWebViewClient also sends every other URL
 * through check, except "js-call:" URLs, which may only invoke close. The query of that URL,
 * stored in params, picks the activity result. Downloads go to an external viewer, and the
 * activity finishes itself whenever it stops.
 */
package com.dorvivia.engine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dorvivia.util.config;

public class BrowActivity	extends Activity {
	
	String params = "";
	String LANGUAGE = "";
	String PRODUCT = "";

        @Override
        public void onCreate(Bundle savedInstanceState) {
        	
        	super.onCreate(savedInstanceState);
        	
    	    if(config.ENABLE_PORTRAIT){//设置横屏或竖屏
    	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	    } else
    	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	    
        	// Window features must be requested before setContentView below, or Android throws.
        	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            //设置满屏或非满屏
	        if(config.ENABLE_FULLSCREEN)
	        {
	            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	            		WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	        }else 
	        {
	            getWindow().setFlags(WindowManager. LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, 
	            		WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);  
	        }
	        
	        getWindow().requestFeature(Window.FEATURE_PROGRESS);
	        
	        setContentView(R.layout.com_dorvivia_engine_brow);
	        
	        // The launching intent must carry extras; otherwise getExtras returns null and this
	        // line throws.
	        params= this.getIntent().getExtras().getString("PARAMS");
	        LANGUAGE = this.getIntent().getExtras().getString("LANGUAGE");
	        PRODUCT = this.getIntent().getExtras().getString("PRODUCT");
	        
	        WebView brow = (WebView)findViewById(R.id.com_dorvivia_engine_browWebView);
	        brow.getSettings().setJavaScriptEnabled(true);
	        brow.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	        brow.setWebViewClient(new MyWebViewClient());

	        brow.setDownloadListener(new DownloadListener () {
	            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
	                    final String mimetype, final long contentLength) { 
	                
	                Uri uri = Uri.parse(url);
	                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	                startActivity(intent);
	            }
	        });
	        
	    	// An empty URL finishes the activity and check returns "", which is still loaded.
	    	params= check(params);
	    	brow.loadUrl(params);
	    	brow.setWebChromeClient(new WebChromeClient(){
	            @Override
	            public void onProgressChanged(WebView view, int progress) {
                    // Window progress runs from 0 to 10000, so a page progress of 45 becomes 4500.
                    getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress*100);
	            }
	        });
        }
	    @Override
	    public void onStop()
	    {
	    	super.onStop();
	    	// Any departure that stops this activity, such as another app coming to the front,
	    	// closes the browser.
	    	finish();
	    }

	    @Override
	    public void onDestroy()
	    {
	    	WebView brow = (WebView)findViewById(R.id.com_dorvivia_engine_browWebView);
	    	((ViewGroup)brow.getParent()).removeView(brow);
	    	brow.destroy();
	    	super.onDestroy();
	    }
	    
	    public String check(final String params)
	    {
	    	String newUrl = params;
	    	if(TextUtils.isEmpty(newUrl)){
	    		this.finish();
	    		return "";
	    	}
	    	else
	    	{
	    		// Example: with LANGUAGE "en" and PRODUCT "p1", "x/help" becomes
	    		// "x/help?&_l=en&_p=p1", and "x/help?a=1" becomes "x/help?a=1&_l=en&_p=p1". Any
	    		// "_l" already in the URL skips the language step.
	    		if(newUrl.contains("help") && !newUrl.contains("_l"))
	    		{
	    			if(newUrl.contains("?"))
	    				newUrl += "&_l="+LANGUAGE;
	    			else
	    				newUrl += "?&_l="+LANGUAGE;
	    		}
	    		
	    		if(newUrl.contains("help") && !newUrl.contains("_p="))
	    		{
	    			newUrl += "&_p="+PRODUCT;
	    		}
	    	}
	    	return newUrl;
	    	
	    }
	    
		public void close()
		{
			// params holds the query of the last "js-call:" URL; other values set no result, so
			// the caller gets the default canceled result.
			if(params.equals("payfailed"))
				setResult(1);
			else if(params.equals("paysuccess"))
				setResult(2);
			finish();
		}
	    
	    class MyWebViewClient extends WebViewClient {
	    	
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	if (url.startsWith("js-call:")) {
	        		// The prefix "js-call:" is 8 characters, so "js-call:close?paysuccess" gives
	        		// command "close" and params "paysuccess", and close then returns result 2.
	        		int qpos = url.indexOf("?", 8);
	        		String command;
	        		if (qpos > 0) {
	        			command = url.substring(8, qpos);
	        			params = url.substring(qpos + 1);
	        		} else {
	        			command = url.substring(8);
	        			params = "";
	        		}
	        		
	        		try {
	        			if (!command.equals("close")) throw new NoSuchMethodException(command);
	        			BrowActivity.this.getClass().getDeclaredMethod(command).invoke(BrowActivity.this);
			    	} catch (Exception e) {
			    		Toast.makeText(getApplicationContext(), "NOT Supported in Current Version",  Toast.LENGTH_SHORT).show();
			    	}
	        		
	        	} else {
	        		view.loadUrl(check(url));
	        	}
	        	// Returning true keeps the WebView from loading the original URL itself.
	        	return true;
	        }
	        @Override
	        public void onPageFinished(WebView view, String url) {
	        }
	    }
    
}
