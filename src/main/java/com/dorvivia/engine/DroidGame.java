/*
 * Hosts a Cordova-based game inside an Android activity. onCreate fixes orientation and window
 * flags, then initGameActivity computes a base resolution and scale, creates the JavaScript
 * bridge, payment and platform helpers, and posts a message to ViewController that drives the
 * splash sequence. initWebView builds the WebView, can put an Ejecta GL surface beneath it, and
 * loads start.html from the update directory. Back-key presses, activity results and callbacks
 * from Paycenter and ThirdPlatform are turned into JavaScript injected through loadUrl. A nested
 * receiver tracks screen-off and unlock broadcasts so the game stays paused while the lock screen
 * is up.
 */
package com.dorvivia.engine;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dorvivia.util.LogTrack;
import com.dorvivia.util.config;
import com.impactjs.ejecta.EjectaGLSurfaceView;
import com.impactjs.ejecta.EjectaRenderer;
import com.welteno.IPayPluginCallback;
import com.welteno.Paycenter;
import com.galdalor.ThirdPlatform;
import com.galdalor.ThirdPlatformCallback;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.DroidGap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 活动（安卓屏幕） Activity 继承 DroidGap
 * 
 */
public class DroidGame extends DroidGap implements NativeCall.NativeCallImpl,
		Update.UpdateCallback, ThirdPlatformCallback, IPayPluginCallback {
	/**
	 * Request and result codes compared in onActivityResult. CONTACT_ACTIVITY_REQUESTCODE and
	 * PAYMENT_MESSAGE_RESULTCODE share the value 3, but one is matched against requestCode and the
	 * other against resultCode, so they are never compared with each other.
	 */
	public static final int krPayMentrequest = 1012;
	public static final int PAYMENT_FAILED_RESULTCODE = 1;
	public static final int PAYMENT_SECCESS_RESULTCODE = 2;
	public static final int PAYMENT_MESSAGE_RESULTCODE = 3;
	public static final int PAYMENT_ACTIVITY_REQUESTCODE = 4;
	public static final int SPLASH_ACTIVITY_REQUESTCODE = 5;
	public static final int CONTACT_ACTIVITY_REQUESTCODE = 3;

	static {
		// Runs once when the class is loaded, so both native libraries are in place before
		// onCreate can build any Ejecta view.
		try {
			System.loadLibrary("JavaScriptCore");
			System.loadLibrary("ejecta");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static final String LOG_TAG = "GameActivity";

	/**
	 * Design resolution chosen by initSzie through getBaseSize; width and height are swapped from
	 * the table when the activity is portrait.
	 */
	private float baseWidth;
	private float baseHeight;

	public Update mUpdate;
	public ViewController handlerFlash;
	protected Context mContext;

	public NativeCall mNativeCall;

	public ThirdPlatform mThirdPlatform;

	/**
	 * Version label made of two parts joined by '-'; updateInfoVer keeps the part before the first
	 * '-' and replaces the rest, and initWebView hands it to the page's displayVerInfo.
	 */
	public String verInfo = "20130301-0";

	public static boolean finishInitWebView = false;
	/**
	 * Static version state; updateInfoVer treats a localVer of 0 as "old version" and then uses
	 * oldVersion instead.
	 */
	static int localVer = 0;
	static int serverVer = 0;
	static String serverURL = "";
	static StringBuffer versionInfo = new StringBuffer();
	String oldVersion = "0";

	/**
	 * Set and cleared by the Update callbacks onUpdateStart and onUpdateFinish, and read through
	 * getUpdateState.
	 */
	public static boolean isUpdateing = false;

	/**
	 * Ratio from the design size to the real screen, computed in initSzie; used both as the
	 * WebView's initial scale percentage and as the default scale written by scaleWebview.
	 */
	float mWebviewScale = 1.0f;
	int mProgres = 0;

	/**
	 * Static sizes written by initSzie; ejectaWidth and ejectaHeight give the layout size of the
	 * GL surface in addEjectaView.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int ejectaWidth;
	public static int ejectaHeight;

	public Paycenter mPaycenter;
	/**
	 * Registered at the end of onCreate and unregistered at the start of onDestroy; its flag and
	 * isResume fields connect lock-screen broadcasts to onResume and onPause.
	 */
	private ScreenActionReceiver mScreenActionReceiver = new ScreenActionReceiver();

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 屏幕横竖方向
		boolean isOldSdk = Build.VERSION.SDK_INT < 9;
		// The sensor variants, which let the device flip between the two landscape or the two
		// portrait sides, exist only from API level 9, so older devices get the fixed orientation.
		if (config.ENABLE_PORTRAIT) {
			setRequestedOrientation(isOldSdk ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
			setRequestedOrientation(isOldSdk ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		// 设置应用参数
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestFeature has to run before a content view is set; setContentView happens later in
		// initGameActivity, so that call must stay below this line.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// With fullscreen disabled, the force-not-fullscreen flag keeps the status bar visible.
		if (config.ENABLE_FULLSCREEN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		// 初始化升级
		mUpdate = new Update(this, this);

		// 设置控制器参数
		handlerFlash = new ViewController(this);
		// Runs after mUpdate and handlerFlash exist, because initGameActivity posts its first
		// message to handlerFlash.
		initGameActivity();
		mScreenActionReceiver.registerScreenActionReceiver(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		LogTrack.onStart();
	}

	/**
	 * 应用进入前台
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		LogTrack.onResume();

		// 修复游戏画面缩放问题
		final WebView wv = getWebView();
		// getWebView returns null until the Cordova root has a child, so a resume during the
		// splash skips rescaling.
		if (wv != null) {
			// 当获得焦点时调整webview的缩放模式达到缩放效果
			scaleWebview(wv);
		}

		if (mThirdPlatform != null) {
			mThirdPlatform.onResume();
		}
		if (mPaycenter != null) {
			mPaycenter.onResume();
		}

		// 清除所有的通知栏消息
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears every notification this app has posted once the game is in front again.
		nm.cancelAll();
		// isResume tells the receiver whether an unlock should call resume(). A true flag means
		// the screen went off and the user has not unlocked yet, so the activity has resumed
		// behind the lock screen and the game is paused again.
		mScreenActionReceiver.isResume = true;
		if (mScreenActionReceiver.flag) {
			pause();
		}
	}

	/**
	 * 应用进入后台
	 */
	@Override
	protected void onPause() {
		super.onPause();
		LogTrack.onPause();
		if (mThirdPlatform != null) {
			mThirdPlatform.onPause();
		}
		if (mPaycenter != null) {
			mPaycenter.onPause();
		}
		// After this, an unlock broadcast no longer resumes the game, because the activity is not
		// in front.
		mScreenActionReceiver.isResume = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		LogTrack.onStop();
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered before super.onDestroy; unregistering also mutes
		// NativeCall.
		mScreenActionReceiver.unRegisterScreenActionReceiver(this);
		super.onDestroy();
		if (EjectaView != null) {
			EjectaView.onDestroy();
		}
	}

	@Override
	protected void loadConfiguration() {
		super.loadConfiguration();
		// A configuration that fails to load ends the app at once, because exitGame finishes the
		// activity and calls System.exit.
		if (!config.loadConfig(this))
			exitGame();
	}

	/**
	 * 获得游戏默认屏幕大小
	 */
	private float[] getBaseSize(String ratio) {
		// Maps a one-decimal aspect-ratio string to a landscape design size, for example "1.8"
		// (1280x720) to 640x360 and "1.3" (1024x768) to 512x384. Any other key, such as "1.7" from
		// 800x480, falls back to the 480x320 entry.
		HashMap<String, float[]> temp = new HashMap<String, float[]>();
		temp.put("1.5", new float[] { 480, 320 });
		temp.put("1.8", new float[] { 640, 360 }); // 16:9
		temp.put("1.3", new float[] { 512, 384 });
		float[] size = temp.get(ratio);
		if (size == null) {
			size = temp.get("1.5");
		}
		return size;
	}

	/**
	 * 初始化游戏相关参数
	 */
	private void initSzie() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;

		// The "##.0" pattern leaves one decimal, so 1280/720 = 1.777... becomes "1.8", which
		// matches the 16:9 entry.
		DecimalFormat ratioFormat = new DecimalFormat("##.0");
		// Only the plain and sensor landscape constants count as landscape; every other requested
		// orientation takes the portrait branch.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			String ratio = "1.5";
			// Without ENABLE_RE_BASE the ratio stays "1.5", so the design size is always 480x320,
			// or 320x480 in portrait.
			if (config.ENABLE_RE_BASE) {
				ratio = ratioFormat.format((screenWidth * 1.0f) / screenHeight);
			}
			float[] size = getBaseSize(ratio);
			baseWidth = size[0];
			baseHeight = size[1];
		} else {
			// 竖屏幕时使用的基准数据
			String ratio = "1.5";
			if (config.ENABLE_RE_BASE) {
				// Portrait divides height by width and swaps the table entry, so a 720x1280 screen
				// gives "1.8" and a base of 360x640.
				ratio = ratioFormat.format((screenHeight * 1.0f) / screenWidth);
			}
			float[] size = getBaseSize(ratio);
			baseWidth = size[1];
			baseHeight = size[0];
		}
		// 如果基准尺寸小于要显示的尺寸则进行放大，如果大于则缩小
		mWebviewScale = Math.min(screenWidth / baseWidth, screenHeight
				/ baseHeight);
		// The int casts truncate, so 480 * 1.5 gives 720 exactly, but fractional results lose
		// their remainder.
		ejectaHeight = (int) (baseHeight * mWebviewScale);
		ejectaWidth = (int) (baseWidth * mWebviewScale);
	}

	/**
	 * 初始化context
	 */
	public void initContext() {
		// Must run before initLogSystem, initPaycenter and initThirdPlatform, which all read
		// mContext.
		mContext = this;
	}

	/**
	 * 初始化js接口类
	 */
	public void initNativeCall() {
		mNativeCall = new NativeCall(this);
	}

	/**
	 * 初始化第三方sdk接口
	 */
	public void initThirdPlatform() {
		// Uses mContext and the requested orientation, so it depends on initContext and on the
		// orientation set in onCreate.
		mThirdPlatform = new ThirdPlatform(mContext);
		mThirdPlatform.startPlatform(mContext, this, getRequestedOrientation());
	}

	/**
	 * 启动日志追踪
	 */
	private void initLogSystem() {
		// 首先获取唯一实例
		LogTrack.getInstance(this);
		// 接着开始日志追踪
		LogTrack.startLogTrack();
	}

	public void initPaycenter() {
		// Paycenter comes from getInstance, not from a constructor, and is started with the same
		// context and orientation as the third-party platform.
		mPaycenter = Paycenter.getInstance(mContext);
		mPaycenter.startPlatform(mContext, this, getRequestedOrientation());
	}

	public NativeCall getNativeCall() {
		return mNativeCall;
	}

	/**
	 * 初始化游戏启动相关参数
	 */
	public void initGameActivity() {
		// The splash layout must contain com_dorvivia_engine_frameLayout1, because startGame and
		// addEjectaView look that frame up.
		this.setContentView(R.layout.com_dorvivia_engine_splash);

		// initSzie runs first so the scale and sizes exist before anything reads them. initContext
		// then comes before every helper that takes mContext.
		initSzie();
		initContext();
		initLogSystem();
		initNativeCall();
		initPaycenter();
		initThirdPlatform();
		Utils.initSharedPreferences(mContext);

		// ViewController takes over the startup sequence from STATE_LOGO_ISP after a 100 ms delay.
		Message message = Message.obtain(handlerFlash, ViewController.STATE_LOGO_ISP);
		handlerFlash.sendMessageDelayed(message, 100);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns false for every key, so key-up events are never consumed here.
		return false;
	}

	/**
	 * 点击按键的反应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回键触发事件
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			// The boolean from ingameReturnKey becomes the consumed flag, so a false result lets
			// the default back behaviour run.
			return ingameReturnKey();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回键触发事件
	 */
	public boolean ingameReturnKey() {
		// Chooses by page title and mNativeCall.currentView. A true result consumes the back
		// press; with no WebView yet the press is still consumed.
		boolean ret = true;
		WebView wv = getWebView();
		if (wv != null) {
			String pagetitle = wv.getTitle();
			if (pagetitle != null && pagetitle.equalsIgnoreCase("login")) {
				// A false result from onExitGame makes the game exit directly; in both cases the
				// login page returns false.
				if (!mThirdPlatform.onExitGame()) {
					exitGame();
				}
				ret = false;
			} else if (mNativeCall.currentView != null
					&& mNativeCall.currentView.equals("f_city.html")) {
				if (config.DEBUG) {
					Toast.makeText(getApplicationContext(), "这是测试环境",
							Toast.LENGTH_LONG).show();
				}
				if (!mThirdPlatform.onExitGame()) {
					// The localized confirmation text is placed inside single quotes in the
					// injected script, so a quote in that string would end the JavaScript literal.
					wv.loadUrl("javascript:showYesNo('"
							+ getString(R.string.com_dorvivia_engine_sure_to_exit_game)
							+ "',function(){droid.exit();});");
					// Queued on the UI thread, and it shows the shortcut offer only once per
					// install because of the has_shortcut preference.
					dialog();
				}
			} else if (TextUtils.isEmpty(mNativeCall.currentView)
					&& pagetitle != null
					&& (pagetitle.equalsIgnoreCase("avalon") || pagetitle
							.equalsIgnoreCase("main"))) {
				if (!mThirdPlatform.onExitGame()) {
					wv.loadUrl("javascript:showYesNo(LNG.CONFIRM_EXIT,function(){droid.exit();});");
					dialog();
				}
			} else if (pagetitle != null && pagetitle.equalsIgnoreCase("Emross")) {
				// On a page titled "Emross", back returns to the city view and is consumed.
				wv.loadUrl("javascript:showCity();");
			} else {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * 初始化webView
	 */
	public void initWebView() {
		// The Ejecta surface is added at index 0 of the frame, so the WebView added later in
		// startGame sits above it.
		if (config.ENABLE_EJECTA) {
			addEjectaView();
		}

		// Created with mContext, so initContext must already have run.
		final WebView wv = new WebView(mContext);
		// 设置webview属性
		WebSettings ws = wv.getSettings();

		// 设置支持javascript
		ws.setJavaScriptEnabled(true);
		// 设置支持H5的Localstorage
		ws.setDomStorageEnabled(true);
		// 设置支持touch事件
		ws.setLightTouchEnabled(false);
		// 设置支持数据库存储
		ws.setDatabaseEnabled(true);
		// Storage for the page's database API lives in the app's private "database" directory.
		String databasePath = getApplicationContext()
				.getDir("database", MODE_PRIVATE).getPath();
		ws.setDatabasePath(databasePath);
		// 设置调试模式不缓存
		if (config.DEBUG) {
			ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		// 设置webview的滚动条不显示
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// 添加监听返回键的点击事件
		wv.setOnKeyListener(new View.OnKeyListener() {
			// The WebView gets the same back-key handling as the activity, because a focused
			// WebView receives key events first.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					return ingameReturnKey();
				} else {
					return false;
				}
			}
		});
		// 禁止webview弹出系统prompt
		wv.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return false;
			}
		});
		// 引入js插件方法
		mNativeCall.registerJavascriptObject(wv);

		// 设置webview获得焦焦点
		wv.requestFocusFromTouch();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int orient = getRequestedOrientation();
		// blaze设备横屏时需要略微缩小，不完全占满屏幕
		int web_scale;
		// setInitialScale takes a percentage. A scale of 1.5 becomes 150, or 144 on the "blaze"
		// product in fixed landscape, to match the 0.96 factor in scaleWebview.
		if (Build.PRODUCT.equals("blaze") && orient == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			web_scale = (int) (mWebviewScale * 96);
		} else {
			web_scale = (int) (mWebviewScale * 100);
		}
		wv.setInitialScale(web_scale);
		// Every focus change writes the default scale again, which is also done in onResume.
		wv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				scaleWebview(wv);
			}
		});
		String uid = Utils.getDeviceId(this);
		// The verInfo injected here still has its earlier value, because updateInfoVer rewrites it
		// only on the next line.
		wv.loadUrl(
				"javascript:window._l='"
						+ config.LANGUAGE
						+ "';"
						+ " var syscode = '"
						+ uid
						+ "';if(typeof displayVerInfo === 'function')displayVerInfo('"
						+ verInfo + "');");
		updateInfoVer();
		loadWebView(wv);
		// Only portrait orientations are handled there; landscape leaves the layout unchanged.
		updateWebViewLayout(wv, metric, mWebviewScale, baseWidth, baseHeight, orient);
	}

	/**
	 * 修复游戏无法缩小游戏画面的问题
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void scaleWebview(final WebView wv) {
		try {
			// Writes the private mDefaultScale field through reflection. When WebView has no such
			// field, the second attempt reaches it through mZoomManager, and if that also fails
			// the scale is left as it is.
			Field defaultScale = WebView.class.getDeclaredField("mDefaultScale");
			defaultScale.setAccessible(true);
			if (Build.PRODUCT.equals("blaze")) {
				defaultScale.setFloat(wv, mWebviewScale * 0.96f);
			} else {
				defaultScale.setFloat(wv, mWebviewScale);
			}
		} catch (Exception e) {
			// 当3.0后不适用
			e.printStackTrace();
			try {
				Field defaultZoom = WebView.class
						.getDeclaredField("mZoomManager");
				defaultZoom.setAccessible(true);
				Field defaultScale = defaultZoom.getType().getDeclaredField(
						"mDefaultScale");
				defaultScale.setAccessible(true);
				if (Build.PRODUCT.equals("blaze")) {
					defaultScale.setFloat(defaultZoom.get(wv),
							mWebviewScale * 0.96f);
				} else {
					defaultScale.setFloat(defaultZoom.get(wv), mWebviewScale);
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * 加载webview
	 */
	public void loadWebView(WebView wv) {
		// Hands the WebView to DroidGap with the project's client classes, then opens start.html
		// from the update directory as a file URL.
		init(wv, new IfreeWebViewClient(this), new CordovaChromeClient(mContext));
		loadUrl("file://" + config.ROOT_UPDATE + "start.html");
	}

	/**
	 * 启动游戏开始主页
	 */
	public void startGame() {

		// The frame holds the splash views and possibly the Ejecta surface at index 0.
		FrameLayout main = (FrameLayout) findViewById(R.id.com_dorvivia_engine_frameLayout1);

		if (main != null) {
			if (config.ENABLE_EJECTA) {
				// Keeps child 0, the GL surface, and removes the splash views after it. Both
				// backgrounds become transparent so the GL rendering shows through the WebView.
				main.removeViews(1, main.getChildCount() - 1);
				root.setBackgroundColor(Color.TRANSPARENT);
				appView.setBackgroundColor(Color.TRANSPARENT);
			}else {
				main.removeAllViews();
				appView.setBackgroundColor(Color.parseColor("#FF000000"));
			}
		}
		main.addView(root);
	}

	public void updateWebViewLayout(WebView wv, DisplayMetrics metric,
			float scale, float width, float height, int orient) {

		if (orient == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				|| orient == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {

			// Vertical margin that centres the design area. For example, 480x800 portrait gets a
			// 320x480 base and scale 1.5, so h = (800 - 720) / 2 = 40.
			int h = (int) ((metric.heightPixels - scale * height) / 2);
			if (h > 0 && config.ENABLE_INCESSANTLY) {
				setRootViewMargin(h);
			}
		}
	}

	/**
	 * 当屏幕方向改变的时候
	 */
	public void onConfigurationChanged(Configuration info) {
		super.onConfigurationChanged(info);
	}

	public void videoReady() {
	}

	public void videoError(int statusCode) {
	}

	public void videoComplete() {
	}

	/***************************************************************************
	 * update
	 ***************************************************************************/

	/**
	 * 更新json文件版本号
	 */
	void updateInfoVer() {
		// localVer goes through as a string. With localVer 12 the result is the first part of
		// verInfo plus "-12", while 0 uses oldVersion instead.
		String newVersion = localVer + "";
		String[] vInfo = verInfo.split("-");
		if (newVersion == null || vInfo == null) {
			// 使用默认版本号
			verInfo = "20130301-0";
		} else {
			// 老版本时版本号为0
			if (newVersion.equals("0")) {
				verInfo = vInfo[0] + "-" + oldVersion;
			} else {
				verInfo = vInfo[0] + "-" + newVersion;
			}
		}
	}

	protected void checkAndUpdate() {
		// When update() returns true, a restart prompt follows unless there is no WebView, no page
		// title, or the title is "login". The version label is refreshed either way.
		if (mUpdate.update()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 不能在关键页面提示重启
					WebView wv = getWebView();
					if (wv != null) {
						String pagetitle = wv.getTitle();
						if (pagetitle != null
								&& !pagetitle.equalsIgnoreCase("login")) {
							dialogRestart();
						}
					}
				}
			});
		}
		updateInfoVer();
	}

	/**
	 * 判断是否在升级
	 */
	public boolean getUpdateState() {
		return isUpdateing;
	}

	/**
	 * 获取处理器对象
	 */
	public ViewController getControllor() {
		return handlerFlash;
	}

	/**
	 * 处理其他Activity返回的结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Every result goes to Paycenter and ThirdPlatform before the contact and payment codes
		// below are checked.
		if (mPaycenter != null) {
			mPaycenter.onActivityResult(requestCode, resultCode, intent);
		}
		if (mThirdPlatform != null) {
			mThirdPlatform.onActivityResult(requestCode, resultCode, intent);
		}

		// 获得处理选择联系人后的返回值
		if (requestCode == CONTACT_ACTIVITY_REQUESTCODE) {
			switch (resultCode) {
			case RESULT_OK:
				try {
					Uri returnUri = intent.getData();
					// managedQuery ties this cursor's lifetime to the activity, which is why only
					// the emails and phones cursors are closed here.
					Cursor cursor = managedQuery(returnUri, null, null, null,
							null);
					while (cursor != null && cursor.moveToNext()) {
						// 获取s联系人ID
						String contactId = cursor.getString(cursor
								.getColumnIndex(ContactsContract.Contacts._ID));
						// 获取联系人姓名
						String name = cursor
								.getString(cursor
										.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
						// The emails cursor is queried for every row, even in the sms branch, and
						// closed at the end of that row.
						Cursor emails = this
								.getContentResolver()
								.query(Email.CONTENT_URI,
										null,
										Email.CONTACT_ID + " = " + contactId,
										null, null);
						if ("sms".equals(mNativeCall.params)) {
							// HAS_PHONE_NUMBER is stored as "1" or "0"; only "1" leads to a phone
							// query.
							Boolean hasPhone = Boolean
									.parseBoolean(cursor
											.getString(cursor
													.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
											.equalsIgnoreCase("1") ? "true"
											: "false");
							// 获取联系人号码
							if (hasPhone) {
								Cursor phones = this
										.getContentResolver()
										.query(Phone.CONTENT_URI,
												null,
												Phone.CONTACT_ID + " = "
														+ contactId, null, null);
								while (phones != null && phones.moveToNext()) {
									String phoneNumber = phones.getString(phones
											.getColumnIndex(Phone.NUMBER));
									// 以JS字符串字面量传入，避免姓名中的引号破坏脚本
									this.getWebView().loadUrl(
											String.format(
													"javascript:addsms(%1$s,%2$s);",
													JSONObject.quote(name),
													JSONObject.quote(phoneNumber)));
								}
								if (phones != null)
									phones.close();
							}
						} else {
							while (emails != null && emails.moveToNext()) {
								String emailAddress = emails.getString(emails
										.getColumnIndex(Email.DATA));
								this.getWebView().loadUrl(
										String.format(
												"javascript:addemail(%1$s,%2$s);",
												JSONObject.quote(name),
												JSONObject.quote(emailAddress)));
							}
						}
						if (emails != null)
							emails.close();
					}
				} catch (Exception e) {
					// Any failure while reading contacts shows the exception text in a long toast
					// instead of passing anything to the page.
					Toast.makeText(this.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
				}
			case RESULT_CANCELED:
				break;
			}
		} else if (requestCode == PAYMENT_ACTIVITY_REQUESTCODE) {
			// A success result refreshes user data in the page before showing the message; any
			// other result code is ignored.
			switch (resultCode) {
			case PAYMENT_FAILED_RESULTCODE:
				appView.loadUrl("javascript:showInfo('" + getString(R.string.com_dorvivia_engine_pp_payment_failed) + "');");
				break;
			case PAYMENT_SECCESS_RESULTCODE:
				appView.loadUrl("javascript:resyncUserInfo();showInfo('" + getString(R.string.com_dorvivia_engine_pp_payment_success) + "');");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取使用的webview对象
	 */
	@Override
	public WebView getWebView() {
		// Returns null until the Cordova root holds a view, which is why callers check for null
		// before calling loadUrl.
		if (root == null || root.getChildCount() == 0) {
			return null;
		}
		return appView;
	}

	/**
	 * 获取Activity上下文
	 */
	@Override
	public Context getContext() {
		return mContext;
	}

	/**
	 * 获取第三方平台操作类
	 */
	@Override
	public ThirdPlatform getThirdPlatform() {
		return mThirdPlatform;
	}

	@Override
	public Paycenter getPaycenter() {
		return mPaycenter;
	}

	@Override
	public void onThirdPlatformCallback(String jsonParams) {
		// A forced update opens a dialog whose OK and cancel both exit the game. A missing "event"
		// or "force" key throws JSONException, which skips the dialog, but the raw JSON is still
		// passed to the page.
		try {
			JSONObject jsonObject = new JSONObject(jsonParams);
			String event = jsonObject.getString("event");
			String force = jsonObject.getString("force");
			if (event.equalsIgnoreCase("update")
					&& force.equalsIgnoreCase("true")) {
				runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setMessage(R.string.com_dorvivia_engine_dialog_update_message);
						builder.setTitle(R.string.com_dorvivia_engine_dialog_tips);
						builder.setPositiveButton(
								getResources().getString(android.R.string.ok),
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										exitGame();
									}
								});
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								exitGame();
							}
						});
						builder.create().show();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// jsonParams is inserted into the script unquoted, so it must itself be a valid JavaScript
		// expression such as a JSON object.
		runJSOnMainThread("javascript:onThirdPlatformCallback(" + jsonParams
				+ ")");
	}

	@Override
	public void onPaycenterCallback(String Params) {
		try {
			final JSONObject jsonObject = new JSONObject(Params);
			final String event = jsonObject.getString("event");
			final String result = jsonObject.getString("result");
			// Success is matched against the literal "sucess", as written, ignoring case.
			if (event.equalsIgnoreCase("pay")
					&& result.equalsIgnoreCase("sucess")) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (appView != null) {
							appView.loadUrl("javascript:resyncUserInfo();showInfo('" + getString(R.string.com_dorvivia_engine_pp_payment_success) + "');");
						}
					}

				});
			} else if (event.equalsIgnoreCase("pay")
					&& result.equalsIgnoreCase("fail")) {
				// A failure without a "message" key keeps this default. The text is HTML-encoded
				// for showInfo and then quoted as a JavaScript string.
				String msg = "unkown error";
				try {
					msg = jsonObject.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String message = msg;
				runOnUiThread(new Runnable() {
					public void run() {
						if (appView != null) {
							String info = getString(R.string.com_dorvivia_engine_pp_payment_failed)
									+ " <br> { " + TextUtils.htmlEncode(message) + " }";
							appView.loadUrl("javascript:showInfo(" + JSONObject.quote(info) + ");");
						}
					}

				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		runJSOnMainThread("javascript:onPaycenterCallback(" + Params + ")");
	}

	@Override
	public void hideLoading() {
		// pnlLoading is a script object in the page; nothing is injected while no WebView exists.
		WebView wv = getWebView();
		if (wv != null)
			wv.loadUrl("javascript:pnlLoading.hide()");
	}

	/**
	 * 退出游戏
	 */
	@Override
	public void exitGame() {
		// Both helpers are shut down before the activity finishes and the process exits.
		if (mThirdPlatform != null) {
			mThirdPlatform.finishPlatform();
		}
		if (mPaycenter != null) {
			mPaycenter.finishPlatform();
		}
		finish();
		System.exit(0);
	}

	/**
	 * 在主线程执行js
	 * 
	 * @param Params
	 */
	public void runJSOnMainThread(final String Params) {
		// loadUrl runs on the UI thread, so callbacks from other threads can use this method.
		runOnUiThread(new Runnable() {
			public void run() {
				WebView wv = getWebView();
				if (wv != null)
					wv.loadUrl(Params);
			}
		});
	}

	/**
	 * 提示重启游戏的弹框
	 */
	protected void dialogRestart() {
		// OK reloads start.html so updated files take effect without restarting the process;
		// cancel only closes the dialog.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(getResources().getString(
						R.string.com_dorvivia_engine_content_update));
				builder.setPositiveButton(
						getResources().getString(
								R.string.com_dorvivia_engine_OK),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								loadUrl("file://" + config.ROOT_UPDATE
										+ "start.html");
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(
						getResources()
								.getString(R.string.com_dorvivia_engine_Cancel),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
	}

	/**
	 * 添加快捷方式的弹框
	 */
	protected void dialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The flag is saved before the dialog appears, so declining also stops the offer
				// from coming back.
				boolean has_shortcut = getSharedPreferences("config",
						Context.MODE_PRIVATE).getBoolean("has_shortcut", false);
				if (!has_shortcut) {
					SharedPreferences.Editor editordata = getSharedPreferences(
							"config", Context.MODE_PRIVATE).edit();
					editordata.putBoolean("has_shortcut", true);
					editordata.commit();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setMessage(getResources().getString(
							R.string.com_dorvivia_engine_dialog_message));
					builder.setTitle(getResources().getString(
							R.string.com_dorvivia_engine_dialog_tips));
					builder.setPositiveButton(
							getResources().getString(android.R.string.ok),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									createShortcut();
									dialog.dismiss();
								}
							});
					builder.setNegativeButton(
							getResources().getString(android.R.string.cancel),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}
		});
	}

	/**
	 * 创建快捷方式
	 */
	protected void createShortcut() {
		// Uses the launcher's install-shortcut broadcast with duplicate set to false; the shortcut
		// starts this activity class through ACTION_MAIN.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式的标题
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

		// 不允许重复创建
		shortcut.putExtra("duplicate", false);
		// 需要现实的应用
		ComponentName comp = new ComponentName(mContext, mContext.getClass());
		// 快捷方式的动作
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(
				Intent.ACTION_MAIN).setComponent(comp));
		// 设置快捷方式的图标
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
				.fromContext(mContext, com.dorvivia.engine.R.drawable.icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		sendBroadcast(shortcut);
	}

	/**
	 * These Update callbacks only toggle isUpdateing; progress values are not used.
	 */
	@Override
	public void onUpdateStart() {
		isUpdateing = true;
	}

	@Override
	public void onUpdate(int progress) {
	}

	@Override
	public void onUpdateFinish() {
		isUpdateing = false;
	}

	public void addEjectaView() {
		// Needs the splash layout set and initSzie run, because it looks up the frame and uses the
		// static Ejecta sizes.
		FrameLayout main = (FrameLayout) findViewById(R.id.com_dorvivia_engine_frameLayout1);
		EjectaView = new EjectaGLSurfaceView(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ejectaWidth, ejectaHeight, Gravity.CENTER);
		EjectaView.setLayoutParams(params);
		EjectaRenderer renderer = new EjectaRenderer(this);
		EjectaView.setRenderer(renderer);
		main.addView(EjectaView, 0);

	}
	/**
	 * Turns screen-off into a flag and unlock into resume(). onResume reads the flag to pause
	 * again while the screen is still locked.
	 */
	class ScreenActionReceiver extends BroadcastReceiver {

		private boolean isRegisterReceiver = false;
		public boolean flag = false;
		public boolean isResume = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// An unlock resumes the game only if the activity is in front; otherwise onResume
			// handles it later, once the flag has been cleared.
			if (action.equals(Intent.ACTION_USER_PRESENT)) {
				flag = false;
				if (isResume) {
					resume();
				}
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				flag = true;
			}
		}

		public void registerScreenActionReceiver(Context mContext) {
			// The guard keeps the receiver from being registered twice. It also avoids
			// unregistering a receiver that is not registered, which Android rejects with an
			// IllegalArgumentException.
			if (!isRegisterReceiver) {
				isRegisterReceiver = true;
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_SCREEN_OFF);
				filter.addAction(Intent.ACTION_USER_PRESENT);
				mContext.registerReceiver(this, filter);
			}
		}

		public void unRegisterScreenActionReceiver(Context mContext) {
			if (isRegisterReceiver) {
				isRegisterReceiver = false;
				mContext.unregisterReceiver(this);
				// Unregistering happens in onDestroy, so game audio is muted as the activity is
				// destroyed.
				mNativeCall.setMute(true);
			}
		}
	}
}
