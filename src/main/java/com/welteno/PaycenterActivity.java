/*
 * Full-screen pay center screen: a WebView loads a remote page under a close button and a loading
 * overlay. The page address is built from Paycenter's static user data, the plugin support bits
 * and the caller's parameters. The page talks back by navigating to js-call: addresses, which the
 * WebView client turns into reflective calls to close or payment. close reports success or failure
 * through the shared callback, and payment adds the user fields and launches the plugin named by
 * channel_id. Activity lifecycle events go to a PayPluginManager, whose plugin list is the static
 * one Paycenter fills.
 */
package com.welteno;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorvivia.util.config;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;

public class PaycenterActivity extends Activity {
	private static final boolean DEBUG = false;

	public static final String LOG_TAG = "PaycenterActivity";
	protected WebView appView;
	protected RelativeLayout root;
	/**
	 * Starts as the caller's parameters from the intent, then is overwritten by the query part of
	 * each js-call address.
	 */
	protected String params = null;
	private PayPluginManager pluginManager;
	/**
	 * Loading overlay, created by addLoading inside initLayout, so it exists before any page event
	 * reaches PPWebViewClient.
	 */
	LinearLayout ll = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (config.ENABLE_PORTRAIT) {
			Log.i("SCREEN", "SCREEN_ORIENTATION_PORTRAIT");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			Log.i("SCREEN", "SCREEN_ORIENTATION_LANDSCAPE");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Window features must be requested before content is set, and initLayout sets it, so this
		// order is required.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		if (config.ENABLE_FULLSCREEN) {
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}

		initLayout();

		pluginManager = new PayPluginManager();
		pluginManager.onCreate();

		// Expects the extras that Paycenter.show puts in; getPaycenterUrl appends this value to
		// the page address.
		params = this.getIntent().getExtras()
				.getString(Paycenter.KEY_PARAMS);

	}

	@Override
	protected void onStart() {
		super.onStart();
		pluginManager.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		pluginManager.onResume();

		// The page reloads on every resume, after plugins are told the pay center resumed.
		String url = getPaycenterUrl();
		this.appView.loadUrl(url);
	}

	@Override
	protected void onPause() {
		super.onPause();
		pluginManager.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		pluginManager.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pluginManager.onDestroy();
		root.removeView(appView);
		appView.destroy();
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void initLayout() {
		// 创建布局管理
		root = new RelativeLayout(this);
		this.setContentView(root);
		// 创建关闭按钮

		Button btn_close = new Button(this);
		btn_close.setBackgroundResource(getResources().getIdentifier(
				"com_welteno_close", "drawable", getPackageName()));
		btn_close.setText("Close");

		btn_close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				PaycenterActivity.this.finish();
			}

		});

		// Caching is off, so each load in onResume fetches the page fresh.
		this.appView = new WebView(this);
		this.appView.getSettings().setJavaScriptEnabled(true);
		this.appView.getSettings().setCacheMode(
				android.webkit.WebSettings.LOAD_NO_CACHE);

		PPWebViewClient client = new PPWebViewClient();

		this.appView.setWebViewClient(client);
		this.appView.setWebChromeClient(new WebChromeClient() {

			// Neither dialog can be cancelled, so the page's blocked script resumes only through a
			// button that calls confirm or cancel. Returning true tells the WebView the app shows
			// the dialog itself.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PaycenterActivity.this);
				builder.setMessage(message).setPositiveButton(
						android.R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int id) {
								result.confirm();
							}
						});
				builder.setCancelable(false);
				builder.create().show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PaycenterActivity.this);
				builder.setMessage(message)

				.setCancelable(false)

				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int id) {
								result.confirm();
							}
						})

				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int id) {
								result.cancel();

							}
						});
				builder.create().show();
				return true;
			}

		});

		// 将webview添加到布局里面
		this.root.addView(appView);

		// 将按钮添加到布局里面
		this.root.addView(btn_close);

		// 调整按钮的位置到右上角
		((RelativeLayout.LayoutParams) btn_close.getLayoutParams())
				.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// 调整webview的大小，铺满窗口
		((RelativeLayout.LayoutParams) appView.getLayoutParams()).width = RelativeLayout.LayoutParams.FILL_PARENT;
		((RelativeLayout.LayoutParams) appView.getLayoutParams()).height = RelativeLayout.LayoutParams.FILL_PARENT;

		// Added after the WebView and the button, so the overlay is drawn on top of both.
		addLoading();
	}

	private class PPWebViewClient extends WebViewClient {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Example: for "js-call:close?paysuccess", the search for "?" starts after the
			// 8-character prefix. That gives command "close" and params "paysuccess"; with no "?",
			// params becomes empty.
			if (url.startsWith("js-call:")) {
				int qpos = url.indexOf("?", 8);

				String command = qpos > 0 ? url.substring(8, qpos) : url.substring(8);
				params = qpos > 0 ? url.substring(qpos + 1) : "";
				try {
					// Only close and payment may be invoked. Any other name, or one the reflection
					// helper cannot find, shows a toast. The activity finishes in every js-call
					// case.
					if (!command.equals("close") && !command.equals("payment"))
						throw new NoSuchMethodException(command);
					invokeParentOrSubclassMethod(
							PaycenterActivity.this, command, null, null);
				} catch (Exception e) {
					Toast.makeText(PaycenterActivity.this.getApplicationContext(),
							"NOT Supported in Current Version",
							Toast.LENGTH_SHORT).show();
					PaycenterActivity.this.finish();
				}
				PaycenterActivity.this.finish();

			} else {
				// If not our custom scheme, use default behaviour
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The overlay shows on each page start and hides when that page finishes.
			ll.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (ll.getVisibility() == View.VISIBLE)
				ll.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

	}

	/**
	 * Only the exact values payfailed and paysuccess send a pay event JSON with a fail or success
	 * result; any other params just closes. The shared callback must have been set through
	 * Paycenter.init.
	 */
	public void close() {
		if (params.equals("payfailed")) {

			PayPluginManager.mCallback
					.onPaycenterCallback("{\"event\":\"pay\",\"result\":\"fail\"}");
		} else if (params.equals("paysuccess")) {

			PayPluginManager.mCallback
					.onPaycenterCallback("{\"event\":\"pay\",\"result\":\"sucess\"}");
		}
		this.finish();
	}

	public void payment() {
		// Adds product, user id, URL-encoded user name, language and user code to the page's
		// params. Example: "channel_id=ali" becomes "channel_id=ali&product_id=…&navcode=…", and
		// the whole string goes to the plugin whose id is ali.
		params = String.format("%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s", params,
				Paycenter.KEY_PRODUCT_ID,
				Paycenter.getInstance(PaycenterActivity.this).getProductId(),
				Paycenter.KEY_USER_ID,
				Paycenter.getInstance(PaycenterActivity.this).getUserId(),
				Paycenter.KEY_USER_NAME,
				Uri.encode(Paycenter.getInstance(PaycenterActivity.this).getUserName()),
				Paycenter.KEY_LNG,
				Paycenter.getInstance(PaycenterActivity.this).getLng(),
				Paycenter.KEY_USER_CODE, Paycenter.getInstance(PaycenterActivity.this).getUserCode());
		HashMap<String, String> rparams = getUrlParameters(params);
		// A missing or empty channel_id launches nothing.
		if (rparams.get(Paycenter.KEY_CHANNEL_ID) != null
				&& rparams.get(Paycenter.KEY_CHANNEL_ID).length() > 0) {
			pluginManager.launchChannel(rparams.get(Paycenter.KEY_CHANNEL_ID), params);
		}
	}

	/**
	 * Adds to the static list, so the channel is visible to Paycenter and to every manager
	 * instance.
	 */
	public void registerNativeChannel(IPayPlugin channel) {
		pluginManager.register(channel);
	}

	/**
	 * Returns null when product id, user id, user name or language is empty. Otherwise the support
	 * bits are refreshed first, so n_supports is current when formatted. Only the user name is
	 * URL-encoded, and the caller's params, if any, follow after an ampersand.
	 */
	protected String getPaycenterUrl()  {
		if (TextUtils.isEmpty(Paycenter.getInstance(PaycenterActivity.this).getProductId())
				|| TextUtils.isEmpty(Paycenter.getInstance(PaycenterActivity.this).getUserId())
				|| TextUtils.isEmpty(Paycenter.getInstance(PaycenterActivity.this).getUserName())
				|| TextUtils.isEmpty(Paycenter.getInstance(PaycenterActivity.this).getLng())) {
			return null;
		}

		getPluginSupports();

		String url = String.format(
				"%s%s?%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s",
				Paycenter.KEY_URL, Paycenter.KEY_WEB,

				Paycenter.KEY_PRODUCT_ID, Paycenter.getInstance(PaycenterActivity.this).getProductId(), Paycenter.KEY_USER_ID,
				Paycenter.getInstance(PaycenterActivity.this).getUserId(), Paycenter.KEY_USER_NAME, Uri.encode(Paycenter.getInstance(PaycenterActivity.this)
						.getUserName()), Paycenter.KEY_LNG, Paycenter.getInstance(PaycenterActivity.this).getLng(), Paycenter.KEY_SDK_VERSION,
				Paycenter.sdk_version, Paycenter.KEY_NATIVE_SUPPORTS, Paycenter.n_supports,
				Paycenter.KEY_USER_CODE, Paycenter.getInstance(this).getUserCode());
		if (!TextUtils.isEmpty(params)) {
			url += "&" + params;
		}
		return url;

	}

	private void getPluginSupports() {
		Paycenter.n_supports = pluginManager.getNativeSupportString();
	}

	/**
	 * Splits on & and then on =, keeping only the first value part, and drops pairs with no = or
	 * an empty key. Example: "a=1&b&=2&c=x=y" gives a to 1 and c to x. A later duplicate key
	 * replaces the earlier one. A decoding failure leaves the key empty, so the pair is skipped,
	 * or leaves the value empty.
	 */
	HashMap<String, String> getUrlParameters(String url)  {
		HashMap<String, String> params = new HashMap<String, String>();
		String[] pairs = url.split("&");
		String arr[];
		for (String param : pairs) {
			arr = param.split("=");
			String key = "";
			String value = "";
			try {
				key = URLDecoder.decode(arr[0], "UTF-8");
			} catch (Exception e2) {
			}
			if (arr.length > 1 && key.length() > 0) {
				try {
					value = URLDecoder.decode(arr[1], "UTF-8");
				} catch (Exception e1) {
				}

				params.put(key, value);
			}
		}

		return params;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * First tries a no-argument method declared on the object's runtime class, ignoring
	 * parameterTypes. If that fails, it walks the class chain up to Object; the loop does not stop
	 * at a match, so the declaration nearest Object wins. That method is made accessible so
	 * private methods work, and invocation errors are printed rather than thrown. Only a name
	 * found nowhere rethrows the first exception.
	 */
	public static void invokeParentOrSubclassMethod(Object object,
			String methodName, Class<?>[] parameterTypes, Object[] parameters)
			throws Exception {
		try {
			Log.v("wacth method:", methodName);
			Log.v("wacth className:", object.getClass().getName());
			// 先尝试直接调用本类中声明的无参方法
			object.getClass().getDeclaredMethod(methodName).invoke(object);
			Log.v("watch:", "调用子类方法");
		} catch (Exception e) {
			// 调用失败时，沿继承链查找该方法并调用
			try {
				Method method = null;
				for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz
						.getSuperclass()) {
					try {
						method = clazz.getDeclaredMethod(methodName,
								parameterTypes);
						Log.v("父类方法名：", method.getName());
					} catch (Exception e1) {
						// do nothing
					}
				}
				// 原类及其各级父类中都没有该方法时，method为null
				if (method == null)
					throw e;
				method.setAccessible(true);
				if (method != null) {
					try {
						method.invoke(object, parameters);
						Log.v("watch:", "调用父类方法");
					} catch (IllegalArgumentException e1) {
						e1.printStackTrace();
					} catch (IllegalAccessException e2) {
						e2.printStackTrace();
					} catch (InvocationTargetException e3) {
						e3.printStackTrace();
					}
				}
			} catch (SecurityException e1) {
				// do nothing
			}
		}
	}
	
	
	
	/**
	 * Builds the loading overlay: a full-size dark layer at alpha 204 of 255, about 80% opaque,
	 * with a centred spinner sized by the loadSize dimension. PPWebViewClient toggles its
	 * visibility.
	 */
	private void addLoading(){
		int size = getResources().getDimensionPixelSize(
				R.dimen.loadSize);

		ll = new LinearLayout(this);
		ViewGroup.LayoutParams llParams = new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		ll.setLayoutParams(llParams);
		ll.setGravity(Gravity.CENTER);// 设置对齐方式
		ll.setBackgroundColor(Color.argb(204, 10, 10, 10));

		ProgressBar bar = new ProgressBar(this);
		bar.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		
		bar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading));
		ll.addView(bar);
		root.addView(ll);
	}

}
