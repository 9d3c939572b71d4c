/*
 * Entry point the host app uses to set up payments. A lazily built singleton loads the channel
 * plugins named in an XML resource, stores user and product details in static fields, and opens
 * PaycenterActivity. The activity reads those fields to build the pay center address and payment
 * parameters, so init must run first to fill them and set the shared callback. The other methods
 * pass host lifecycle and activity-result calls to every registered plugin, and two helpers make
 * blocking HTTP GET and POST requests.
 */
package com.welteno;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;

import com.dorvivia.util.config;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Paycenter {
	public static final boolean DEBUG = config.DEBUG;

	public static final String LOG_TAG = "Paycenter";
	public static final String KEY_WEB = "web/nav.php";
	public static final String KEY_GWALLET = "channels/google/pay.php";
	public static final String KEY_PAY = "channels/alipay/pay_msp.php";
	/**
	 * Picks the staging or production base address from the debug flag; the page paths above are
	 * appended to it.
	 */
	public static final String KEY_URL = DEBUG ? "https://staging.paygate.example/"
			: "https://paygate.example/";

	public static final String KEY_USER_CODE = "navcode";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_USER_NAME = "user_name";
	public static final String KEY_PRODUCT_ID = "product_id";
	public static final String KEY_PRICE_ID = "price_id";
	public static final String KEY_CUSTOM = "custom";
	public static final String KEY_IAP = "iap";
	public static final String KEY_SDK_VERSION = "sdk_version";
	public static final String KEY_NATIVE_SUPPORTS = "n_supports";
	public static final String KEY_CHANNEL_ID = "channel_id";
	public static final String KEY_LNG = "lng";
	public static final String KEY_PARAMS = "PARAMS";

	/**
	 * Static request state read by PaycenterActivity; the user fields stay empty until init runs.
	 */
	static String params = "";
	static String product_id = "";
	static String user_id = "";
	static String user_name = "";
	static String price_id = "";
	static String custom = "";
	public static final String SDK_VERSION = "2";
	static String sdk_version = SDK_VERSION;
	static String n_supports = "";
	static String lng = "";
	static String user_code = "";

	public static Paycenter _paycenter = null;

	int lastRequestCode;

	/**
	 * Reads the paychannel XML resource. For each string element named paychannel, it loads the
	 * class given in value by reflection and hands it the params attribute. Without that resource
	 * no plugin is registered.
	 */
	private Paycenter(final Context ctx) {
		getPackageVersion(ctx);

		int id = ctx.getResources().getIdentifier("paychannel", "xml",
				ctx.getPackageName());
		if (id == 0) {
			Log.i("init ERROR", "config.xml missing. Ignoring...");
			return;
		}

		XmlResourceParser xml = ctx.getResources().getXml(id);
		// Starts at -1 so the first pass skips the tag check and only advances the parser.
		int eventType = -1;

		while (eventType != XmlResourceParser.END_DOCUMENT) {
			if (eventType == XmlResourceParser.START_TAG) {
				try {
					String strNode = xml.getName();
					if (strNode.equals("string")) {
						String name = xml.getAttributeValue(null, "name");
						String value = xml.getAttributeValue(null, "value");
						String params = xml.getAttributeValue(null, "params");

						// The plugin is registered before its initPayPlugin runs, so it is already
						// listed while it initializes. A failure on one tag, such as a missing
						// name attribute or a class that cannot be loaded or built, is printed and
						// parsing moves on to the next event.
						if (name.equals("paychannel")) {
							Class<IPayPlugin> pluginClass = (Class<IPayPlugin>) Class
									.forName(value);
							IPayPlugin plugin = pluginClass.newInstance();
							PayPluginManager.register(plugin);
							plugin.initPayPlugin(params);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			try {
				eventType = xml.next();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		xml.close();

	}

	/**
	 * Builds the version as versionCode, a dot, then versionName: code 12 with name "1.4" gives
	 * "12.1.4". If the package is not found, the default SDK_VERSION stays.
	 */
	public void getPackageVersion(Context ctx) {
		PackageManager packageManager = ctx.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					ctx.getPackageName(), 0);
			Paycenter.sdk_version = packInfo.versionCode + "."
					+ packInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Overwrites the shared callback used by PayPluginManager and the activity, so a later call
	 * replaces the earlier results listener.
	 */
	public void init(IPayPluginCallback callback, String productId,
			String userId, String uname, String language, String code) {

		product_id = productId;
		user_id = userId;
		user_name = uname;
		lng = language;
		user_code = code;

		PayPluginManager.mCallback = callback;
	}

	/**
	 * The JS parameter string travels in the intent under KEY_PARAMS; the activity reads it in
	 * onCreate and appends it to the pay center address.
	 */
	public void show(Context context, int requestCode, String jscall_params) {

		lastRequestCode = requestCode;
		Intent intent = new Intent(context, PaycenterActivity.class);
		Bundle bd = new Bundle();
		bd.putCharSequence(KEY_PARAMS, jscall_params);
		intent.putExtras(bd);
		context.startActivity(intent);
	}

	public static String getUserName() {
		return user_name;
	}

	public static String getUserId() {
		return user_id;
	}

	public static String getUserCode() {
		return user_code;
	}

	public static String getProductId() {
		return product_id;
	}

	public static String getLng() {
		return lng;
	}

	public static String getExtraParams() {
		return params;
	}

	/**
	 * The first caller's context builds the instance and loads the plugins; later contexts are
	 * ignored and the same object is returned.
	 */
	public static Paycenter getInstance(Context context) {
		if (_paycenter == null) {
			_paycenter = new Paycenter(context);
		}

		return _paycenter;
	}

	/**
	 * Each fan-out below visits the shared plugin list in registration order; an empty list makes
	 * them no-ops.
	 */
	public void startPlatform(Context ctx,IPayPluginCallback callback, int orient)
	{
		IPayPlugin pc;
		Iterator<IPayPlugin> i = PayPluginManager.plugins.iterator();

		while (i.hasNext()) {
			pc = i.next();
			pc.startPlatform(ctx, callback, orient);
		}
	}
	
	/**
	 * Forwards the host's resume, unlike PayPluginManager.onResume, which sends the pay center's
	 * own resume.
	 */
	public void onResume()
	{
		IPayPlugin pc;
		Iterator<IPayPlugin> i = PayPluginManager.plugins.iterator();

		while (i.hasNext()) {
			pc = i.next();
			pc.onResume();
		}
	}
	
	public void initPayPlugin(String params)
	{
		IPayPlugin pc;
		Iterator<IPayPlugin> i = PayPluginManager.plugins.iterator();

		while (i.hasNext()) {
			pc = i.next();
			pc.initPayPlugin(params);
		}
	}
	
	public void onPause()
	{
		IPayPlugin pc;
		Iterator<IPayPlugin> i = PayPluginManager.plugins.iterator();

		while (i.hasNext()) {
			pc = i.next();
			pc.onPause();
		}
	}
	
	public void finishPlatform()
	{
		IPayPlugin pc;
		Iterator<IPayPlugin> i = PayPluginManager.plugins.iterator();

		while (i.hasNext()) {
			pc = i.next();
			pc.finishPlatform();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		IPayPlugin pc;
		Iterator<IPayPlugin> i = PayPluginManager.plugins.iterator();

		while (i.hasNext()) {
			pc = i.next();
			pc.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Sends params form-encoded as UTF-8. The body is read before finally shuts the client down,
	 * so a 200 reply returns its text. Any other status, or an encoding or IO error, yields
	 * "FAILED,".
	 */
	public static String httpPost(String url, List<NameValuePair> params) {

		HttpPost httpRequest = new HttpPost(url);
		DefaultHttpClient client = new DefaultHttpClient();

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = client.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		return "FAILED,";
	}

	/**
	 * Returns the body of a 200 reply, decoded as UTF-8 when the reply names no charset. Other
	 * statuses and IO errors give an empty string.
	 */
	public static String httpGet(String url) {
		String result = "";
		HttpGet http = new HttpGet(url);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = client.execute(http);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			result = "";
		} catch (IOException e) {
			result = "";
		} finally {
			client.getConnectionManager().shutdown();
		}

		return result;
	}

}
