/*
 * Keeps a game's local web assets in step with a server and supplies the helpers that work needs.
 * It derives hashed device identifiers, reads the server's version line and md5 lists, works out
 * which files differ from the local md5.dat, downloads them to a temp area and copies them into
 * the update root. Version numbers and the server base URL travel through static fields on
 * DroidGame, so getServerVersion must run before updateVersionFile and getMD5FileList read them.
 * Stage counters in the saveStage preferences can force an update even when the version numbers
 * match. It also holds file copy and delete helpers, HTTP calls, Base64 wrapping around Security,
 * a signature-based md5 and reflective invocation.
 */
package com.dorvivia.engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dorvivia.util.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;

public class Utils {


	public static final String LOG_TAG = "Utils";
	
	/**
	 * Becomes the id suffix in the OLD_GAME_SUPPORT branch of getDeviceId when no telephony id is
	 * present.
	 */
	public static final String ANDOIRD_DEVICE_ID = "0000000000000000";
	
	public static final String ANDOIRD_DEVICE_REFERER = "ece80d3df6244588b99ca22fd0ed233c";
	
	public static final boolean DEBUG = config.DEBUG;

	/** 用户保存本地阶段数 **/
	private static final String CURRENTSTAGE = "CURRENTSTAGE";

	/** 用户设置更新阶段数 **/
	private static final String UPDATESTAGE = "UPDATESTAGE";
	
	/** 用户保存本地阶段数和更新阶段数 **/
	public static final String SAVESTAGE_INFOS = "SAVESTAGE_INFOS";

	/**
	 * Null until initSharedPreferences runs. compVersion, getMD5FileList, saveStage and checkStage
	 * dereference it without a check, so initSharedPreferences must be called first.
	 */
	public static SharedPreferences saveStage = null;

	public static void initSharedPreferences(Context ctx) {
		saveStage = ctx.getSharedPreferences(SAVESTAGE_INFOS, Context.MODE_PRIVATE);
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns lowercase hex. Each
	 * byte is masked with 0xFF so negative bytes map to 0..255, and a single hex digit gets a
	 * leading zero (byte 0x0A gives "0a"), so the result is always 32 characters. Any exception,
	 * including a null argument, yields "".
	 */
	public static String md5(String str) {
		String out = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(str.getBytes());
			byte[] messageDigest = digest.digest();
			StringBuffer hexString = new StringBuffer();
			String h = "";
			for (int i = 0; i < messageDigest.length; i++) {
				h = Integer.toHexString(0xFF & messageDigest[i]);
				if (h.length() == 1)
					hexString.append("0");
				hexString.append(h);
			}
			out = hexString.toString();
		} catch (Exception ex) {
		}
		return out;
	}


	public static String getMacAdress(Context context) {
		String macAdress = "";
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		if (info != null) {
			String mac = info.getMacAddress();
			if (mac != null) {
				// Separators are removed and letters upper-cased, so "aa:bb:cc:dd:ee:ff" becomes
				// "AABBCCDDEEFF". The result is "" when there is no connection info or no address.
				macAdress = mac.replace(":", "").replace(".", "");
				macAdress =	macAdress.toUpperCase();
			}
		}
		return macAdress;
	}

	/**
	 * Picks its source in this order: the telephony device id, then the Wi-Fi MAC, then a random
	 * value persisted under "macRandom" in the "macdata" preferences. The result is md5(source +
	 * md5 of a fixed salt) with a "droid-" prefix. The OLD_GAME_SUPPORT path instead returns an
	 * unhashed value as soon as a telephony id exists.
	 */
	public static String getDeviceId(Context context) {
		String udid = null;
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			// Any exception from the telephony service is swallowed and leaves deviceId null,
			// which sends control to the Wi-Fi fallback.
			if (tm != null) {
				deviceId = tm.getDeviceId();
			}
		} catch (Exception e) {

		}

		if (deviceId != null) {

			if (config.OLD_GAME_SUPPORT) {

				udid = deviceId;
				if (udid != null) {
					udid = "android-" + udid;
					// Zeros are appended until the length exceeds 16. For id "12345",
					// "android-12345" has 13 characters and gains four zeros: "android-123450000".
					while (udid.length() <= 16) {
						udid += "0";
					}

				} else {

					udid = "android-" + ANDOIRD_DEVICE_ID;
				}
				return udid;
			} else {
				udid = deviceId;
			}
		}

		else {


			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo infoForWifi = wm.getConnectionInfo();
			if (infoForWifi != null) {
				udid = infoForWifi.getMacAddress();
			}

			if (udid != null) {

				udid = udid.replace(":", "");
				udid = udid.replace(".", "");

			}

			else {

				// The random fallback is stored so later calls, and getSyscode, which reads the
				// same key, reuse it. The stored value is generateRandomString() followed by the
				// current time in milliseconds.
				SharedPreferences macdata = context.getSharedPreferences("macdata",
						Context.MODE_PRIVATE);

				if (TextUtils.isEmpty(macdata.getString("macRandom", ""))) {

					String randomString = generateRandomString();

					udid = randomString + System.currentTimeMillis() + "";

					macdata.edit().putString("macRandom", udid).commit();

				} else {
					udid = macdata.getString("macRandom", "");
				}
			}
		}

		// In debug builds the product name is mixed in before hashing, so debug and release ids
		// for the same device differ.
		if (config.DEBUG) {
			udid += config.PRODUCT;
		}

		udid = md5(udid + md5("ifree"));

		udid = "droid-" + udid;

		return udid;
	}

	/**
	 * Fills an array with 0..17, performs 18 random swaps (a swap is skipped when both indices
	 * match) and concatenates the numbers as decimal text. Ten single-digit and eight two-digit
	 * values make every result 26 characters long.
	 */
	public static String generateRandomString() {
		int length = 18;
		int[] send = new int[length];
		for (int i = 0; i < send.length; i++) {
			send[i] = i;
		}
		Random r = new Random();
		int temp1, temp2, temp3;
		for (int i = 0; i < send.length; i++) {
			temp1 = Math.abs(r.nextInt()) % send.length;
			temp2 = Math.abs(r.nextInt()) % send.length;
			if (temp1 != temp2) {
				temp3 = send[temp1];
				send[temp1] = send[temp2];
				send[temp2] = temp3;
			}
		}

		String sendString = "";
		for (int i = 0; i < send.length; i++) {
			sendString += String.valueOf(send[i]);
		}
		return sendString;

	}

	/**
	 * 计算设备的 syscode
	 * 
	 * @param context
	 * @return "droid-" 加上 md5 结果
	 */
	public static String getSyscode(Context context) {

		// Uses the same source order and the same "macRandom" preference as getDeviceId, but has
		// no OLD_GAME_SUPPORT or debug branch. The salt adds "-syscode", so the result always
		// differs from getDeviceId's hash for the same source.
		String udid = null;
		String deviceId = null;
		try {


			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				deviceId = tm.getDeviceId();

			}
		} catch (Exception e) {
		}
		if (deviceId != null) {
			udid = deviceId;
		} else {


			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo infoForWifi = wm.getConnectionInfo();
			if (infoForWifi != null) {
				udid = infoForWifi.getMacAddress();

			}
			if (udid != null) {
				udid = udid.replace(":", "");
				udid = udid.replace(".", "");
			}
			else
			{
				SharedPreferences macdata = context.getSharedPreferences("macdata",
						Context.MODE_PRIVATE);
				if (TextUtils.isEmpty(macdata.getString("macRandom", ""))) {
					String randomString = generateRandomString();
					udid = randomString+System.currentTimeMillis()+"";
					macdata.edit().putString("macRandom", udid).commit();
				}
				else
				{
					udid = macdata.getString("macRandom", "");
				}
			}
		}
		udid = md5(udid + md5("ifree" + "-syscode"));
		udid = "droid-" + udid;
		return udid;
	}

	/*
	 * 更新本地版本号
	 */
	public static void getLocalVersion(String verFile){

		// Reads the whole file into a buffer sized by available(). It removes commas, semicolons
		// and newlines and parses the rest into DroidGame.localVer, so "12;\n" gives 12. A missing
		// file or a parse error is printed and leaves localVer unchanged.
		int lenght = 0;
		InputStream in = null;
		try{
			File file = new File(verFile);
			in = new FileInputStream(file);
			lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			String info = EncodingUtils.getString(buffer, "UTF-8");
			if(info != null){
				DroidGame.localVer = Integer.parseInt(info.replace(",","").replace(";","").replace("\n", "").trim());
				if(DEBUG)
					Log.i(LOG_TAG, "本地版本号:"+DroidGame.localVer);
			} else {
				if(DEBUG)
					Log.e(LOG_TAG, "No Version Found !!!");

			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 将指定版本号写入本地版本文件
	 */
	public static void updateVersionFile(Context context, String verFile, int ver) {
		
		// 服务器版本高于本地版本时才写入
		if(DroidGame.serverVer > DroidGame.localVer){
			// Reached only when the server version is newer than the local one. Otherwise the file
			// is left alone and Update.updated is not touched.
			OutputStream out = null;
			try {
				File file = new File(verFile);
				out = new FileOutputStream(file);
				if(out != null) {
					if(DEBUG)
						Log.d(LOG_TAG, "修正本地版本:" + ver);
					// The version is written as decimal text with no separator, which
					// getLocalVersion can parse directly.
					out.write((ver+"").getBytes());
					out.flush();
					// Re-reads ROOT_UPDATE/ver.dat to refresh localVer. This reflects the new
					// value only when verFile names that same file.
					getLocalVersion(config.ROOT_UPDATE + "ver.dat");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if(out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Set in finally, so the flag is raised even when the write threw.
				Update.updated = 1;
			}
		}
	}
		
	/**
	 * 更新服务器版本号
	 */
	public static void getServerVersion(Context context){

		// 版本文件地址
		URL url;
		InputStream in = null;
		BufferedReader br  = null;
		try {
			// The request carries the product as the "_p" query parameter. Debug builds replace
			// the whole URL with the debug version path.
			url = new URL(config.SERVER_VALUE + "/" + config.PATH_LOCAL_SERVER_VER + "?_p=" + config.PRODUCT);
			if (DEBUG) {
				url = new URL(config.PATH_DEBUG_SERVER_VER + "?_p=" + config.PRODUCT);
			}
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(1000*30); // 设置连接超时的时间
			conn.connect();
			in = conn.getInputStream();
			br = new BufferedReader(new InputStreamReader(in));
			String s  = null;
			s = br.readLine();
			// Lines are read until end of stream or the first empty line and appended to the
			// shared versionInfo buffer with no separator. The buffer is not cleared first, so
			// earlier content stays at its front.
			while(s != null && !s.equals("")) {
				DroidGame.versionInfo.append(s);
				s = br.readLine();
			}
			if(DEBUG)
				System.out.println(DroidGame.versionInfo);
			
			
			// Only the first ';' record is used, in the form "version,baseURL". For example
			// "25,base/;" sets serverVer 25 and serverURL "base/". serverURL is later concatenated
			// directly with file names, so it needs its trailing separator. Any parse failure is
			// printed and keeps the previous values.
			String[] versionInfos =DroidGame.versionInfo.toString().split(";");
			
			if (versionInfos != null && versionInfos.length > 0) {
				String[] versions = versionInfos[0].split(",");
				DroidGame.serverVer = Integer.parseInt(versions[0]); // 版本号
				if (!TextUtils.isEmpty(versions[1])) {
				} 

				DroidGame.serverURL = versions[1];
			}
			if(DEBUG)
				Log.i(LOG_TAG, "服务器版本号:" + DroidGame.serverVer);
		} catch (Exception e) {			
			e.printStackTrace();
		} finally {
			if(br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 下载更新指定url文件
	 */
	public static boolean downloadFile(URL ori, File dest, boolean makeDestDir) {

		// Returns true only when the whole stream was copied without an IOException. It returns
		// false when the URL could not be opened.
		int len = 0;
		boolean flag = false;
		InputStream in = null;
		OutputStream out = null;
		try{
			in = getInputStream(ori);
			if (in == null) return false;

			String filePath = dest.getPath();
			String dirPath = "";
			if (filePath != null) {
				// The parent directory is found by cutting at the last '/', so "/a/b/c.png" gives
				// "/a/b". A path without '/' leaves dirPath empty.
				int idx = filePath.lastIndexOf("/");
				if (idx != -1) {
					dirPath = filePath.substring(0, idx);
				}
			}
			File updateFile = new File(dirPath);
			// With makeDestDir the destination path itself, not its parent, is handed to mkdirs.
			if (makeDestDir)
				updateFile = dest;
			if (!updateFile.exists()) {
				updateFile.mkdirs();
			}
			
			out = new FileOutputStream(filePath);

			byte[] buf = new byte[1024]; // 定义读取速率
			if(in != null){
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			}
			flag = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try{
				if(in != null) in.close();
				if(out != null) { out.flush();out.close();}
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		return flag;
	}

	/** 获取读取流 **/
	public static InputStream getInputStream(URL url){
		// Returns null for a null URL or any connection failure. Only a 30-second connect timeout
		// is set, not a read timeout.
		InputStream in = null;
		if(url == null) return null;
		try {
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(1000*30);
				conn.connect();
			
			in = conn.getInputStream();

		}catch(Exception e){
			e.printStackTrace();
		}
		return in;
	}

	/** 读取服务器ver.dat或 md5.dat版本文件**/
	public static String readServerFile(Context context, String _url) {

		// A "%@" placeholder in the URL is replaced by the configured server address. Lines are
		// joined with no separator, and reading stops at the first empty line. On an exception the
		// text read so far is returned, possibly "".
		if(_url != null) _url = _url.replace("%@", config.SERVER_VALUE);
		StringBuffer result = new StringBuffer();
		URL url = null;
		URLConnection conn = null;
		BufferedReader br = null;
		InputStream in = null;
		try{
			url = new URL(_url);
			if(url != null){
				conn = url.openConnection();
				conn.setConnectTimeout(1000*30); // 设置连接超时的时间
					conn.connect();

				in = conn.getInputStream();
				br = new BufferedReader(new InputStreamReader(in));
				String s = br.readLine();
				while(s != null && !s.equals("")) {
					result.append(s);
					s = br.readLine();
				}
			} else {
				return null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			if(br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result.toString();
	}
	
	/**
	 * 将屏幕尺寸和配置信息写入 data/boot.js
	 * @param context
	 */
	public static void updateJsInfomation(Context context) {
		
		// The context must be an Activity because of the cast below. The top of the visible
		// display frame is taken as the status bar height.
		OutputStream out = null;
		// 获取可用界面的范围,很多时候height需要减去上边状态栏高度才是正确的可用高度
		Rect r=new Rect(); 
	    ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r); 
	    int statusBarHeight = r.top;
		
		int width = DroidGame.screenWidth;
		int height = DroidGame.screenHeight;
		
		
		
		// The web view height excludes the status bar, while devicesize keeps the full screen. A
		// 720x1280 screen with a 50-pixel bar gives webviewsize {width:720,height:1230} and
		// devicesize {width:720,height:1280}.
		String webSize = "window.webviewsize={width:" + width + ",height:" + (height - statusBarHeight) + "};";
	

		try {
			File file = new File(config.ROOT_UPDATE+"data/boot.js");
			out = new FileOutputStream(file);
			String bootJS;
			if(out != null){
			
				
				// Overwrites boot.js completely with JavaScript globals. _fullscreen is the
				// negation of ENABLE_INCESSANTLY, and the track and ejecta flags are appended only
				// when enabled.
				bootJS = webSize + 
						"window._fullscreen=" + !config.ENABLE_INCESSANTLY + ";" + 
						"window._l='" + config.LANGUAGE + "';" + 
						"window._p='" + config.PRODUCT + "';" + 
						"window._paycenter=" + config.ENABLE_PAYCENTER + ";" + 
						"window._in_device=" + true + ";" +
						"window.devicesize={width:" + width + ",height:" + height + "};" +
						"window._third_platform=" + config.ENABLE_THIRDPLATFORM +";"
						;
				
				if(config.ENABLE_TRACK){
					
					bootJS += "window._enable_track=true;" 
							;
				}

				if(config.ENABLE_EJECTA){
					bootJS += "window._enable_ejecta=true;" ;
				}
				

				if(DEBUG)
					Log.d(LOG_TAG, "修正   data/boot.js" + " --> " + bootJS);
				out.write(bootJS.getBytes());
				out.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Update.updated = 1;
		}
	}

	public static boolean compVersion(Context context) {
		
		if(config.DEBUG) {
			// Debug builds force localVer to 1, so any server version above 1 reports an update.
			DroidGame.localVer = 1;
		}

		// Performs the blocking network read, so this must not run on a thread that cannot block.
		getServerVersion(context);
		
		int currentStage = saveStage.getInt(CURRENTSTAGE, 0);
		int updateStage = saveStage.getInt(UPDATESTAGE, 0);
		
		// Returns true when the server is newer or a stage is pending. For example, local 3,
		// server 3, current stage 1 and update stage 2 give true.
		if(DroidGame.localVer < DroidGame.serverVer || currentStage < updateStage) { 
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sends the pairs as a UTF-8 form body. It returns the response body only on status 200 and
	 * "FAILED," in every other case. The client is shut down in finally, so each call uses a fresh
	 * connection manager.
	 */
	public static String httpPost(String url, List<NameValuePair> param) {
		HttpPost httpRequest = new HttpPost(url);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
			HttpResponse httpResponse = client.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				return result;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return "FAILED,";
	}
	public static String httpGet(String url)
	{
		// Returns the UTF-8 body on status 200 and "" on any other status or an IOException.
		HttpGet httpRequest = new HttpGet(url);
		DefaultHttpClient client = new DefaultHttpClient();
		try
		{
			
			HttpResponse httpResponse = client.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				String result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
				return result;
			}


		}
		catch (UnsupportedEncodingException e)
		{


		}
		catch (IOException e)
		{


		}
		finally
		{
			client.getConnectionManager().shutdown();
		}
		return "";
	}
	/** 
	 * 下载md5.dat校验文件 
	 * fileString 格式:  111,android/common.css;2222,android/loading.gif;3333,/ver.dat;
	 * **/
	public static Map<URL, File> getMD5FileList(Context context) {

		Map<URL, File> fileList = new HashMap<URL, File>();
		int currentStage = saveStage.getInt(CURRENTSTAGE, 0);
		int updateStage = saveStage.getInt(UPDATESTAGE, 0);
		// Fetches the base list first. Stage lists md5.dat1..md5.datN follow, with N the pending
		// update stage if one exists and the current stage otherwise. For update stage 2 that
		// means md5.dat, md5.dat1 and md5.dat2.
		String fileString = Utils.readServerFile(context, DroidGame.serverURL + "md5.dat");

		
		if(currentStage < updateStage) {
			for(int i = 1; i <= updateStage; i ++) {
				//若 client 当前版本低于 server 需更新的版本, 则需下载 md5.dat 至最新的阶段
				fileString += (Utils.readServerFile(context, DroidGame.serverURL + "md5.dat" + i));
			}
		} else {
			for(int i = 1; i <= currentStage; i ++) {
				// 否则,下载本地版本已存阶段的 md5.dat
				fileString += (Utils.readServerFile(context, DroidGame.serverURL + "md5.dat" + i));
			}
		}
		if(fileString != null) {
			// Records take the form "md5,path". A later record for the same path replaces an
			// earlier one in the map, so stage lists override the base list.
			String[] paths = fileString.split(";");
			// 服务器指定版本的MD5 Map
			Map<String, String> md5List = new HashMap<String, String>();
			for (String path : paths) {
				if (path != null) {
					String pathInfo[] = path.split(",");
					if (pathInfo != null && pathInfo.length > 1) {
						// 过滤版本文件和校验文件
						if (pathInfo[1].equals("ver.dat")
								|| pathInfo[1].equals("md5.dat")) {
							// 不是目标更新文件列表
							continue;
						}
						md5List.put(pathInfo[1], pathInfo[0]);
					}
				}
			}

			// 读本地md5版本文件
			String local_fileString = Utils.readFileData(config.ROOT_UPDATE + "md5.dat");
			// A missing local md5.dat yields null here, which skips the filtering so every listed
			// file is downloaded.
			if (local_fileString != null) {
				String[] local_paths = local_fileString.split(";");
				for (String local_path : local_paths) {
					if (local_path != null) {
						String local_pathInfo[] = local_path.split(",");
						if (local_pathInfo != null && local_pathInfo.length > 1) {

							// A file is dropped only when the local list has the same path with an
							// identical hash. For example, "abc,img/a.png" on both sides means no
							// download.
							if (md5List.containsKey(local_pathInfo[1])
									&& local_pathInfo[0].equals(md5List.get(local_pathInfo[1]))) {
								// 已经存在指定的md5文件
								md5List.remove(local_pathInfo[1]);
							}
						}
					}
				}
			}
			
			// Each remaining path maps its server URL to the same relative path under the temp
			// area. A malformed URL is printed and that file is skipped.
			for (Map.Entry<String, String> entry : md5List.entrySet()) {
				String file_path = entry.getKey();
				String url = DroidGame.serverURL + file_path;
				String filepath = config.ROOT_UPDATE +
						config.PATH_LOCAL_TEMP + file_path;
				try {
					File file = new File(filepath);
					fileList.put(new URL(url), file);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return fileList;
	}

	/**
	 * Returns lowercase hex, or null when the argument is not a regular file or reading fails.
	 */
	public static String getFileMD5(File file) {
		String s = null;
		if (file.isFile()) {
			MessageDigest digest = null;
			FileInputStream in = null;
			byte buffer[] = new byte[1024];
			int len;
			try {
				digest = MessageDigest.getInstance("MD5");
				in = new FileInputStream(file);
				while ((len = in.read(buffer, 0, 1024)) != -1) {
					digest.update(buffer, 0, len);
				}
				in.close();

			} catch (Exception e) {
				e.printStackTrace();
				try { if (in != null) in.close(); } catch (IOException e1) { }
				return s;
			}
			Formatter f = new Formatter();
			for (byte c : digest.digest()) {
				f.format("%02x", c);
			}
			s = f.toString();

		}
		return s;
	}

	/**
	 * Parent directories are created only when the file does not yet exist. Existing content is
	 * replaced, and the text is encoded in the default charset.
	 */
	public static void writeFileData(String fileName,String message){

		OutputStream out = null;

		try {
			File file = new File(fileName);
			if(!file.exists()){
				File dir = new File(file.getParent());
				if(!dir.exists()){
					dir.mkdirs();
				}
			}
			
			out = new FileOutputStream(file);

			if(out != null) {
				out.write(message.getBytes());
				out.flush();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if(out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the file as UTF-8 text, or null on any failure, such as a missing file.
	 */
	public static String readFileData(String filename){

		InputStream in = null;
		try {
			File file = new File(filename);
			in = new FileInputStream(file);
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			String res = EncodingUtils.getString(buffer, "UTF-8");
			return res;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 将更新缓冲区文件拷贝到更新目录 
	 */
	public static void cutTempToBuild(Context context) {

		// Temp files are copied first. The temp md5.dat replaces the local one only if every copy
		// succeeded, so after a failure the old hashes remain and the unfinished files are listed
		// again next time. The temp area is cleared either way.
		if(copyFiles(config.ROOT_UPDATE + config.PATH_LOCAL_TEMP, config.ROOT_UPDATE)) {
			copyFile(config.ROOT_UPDATE + config.PATH_LOCAL_TEMP + "md5.dat", config.ROOT_UPDATE + "md5.dat");
		}
		// 删除缓存区的文件
		deleteFiles(config.ROOT_UPDATE+config.PATH_LOCAL_TEMP);
	}

	/**
	 * 递归复制文件夹中的文件
	 * @param fromFile 源文件夹
	 * @param toFile   目标文件夹
	 * @return 全部复制成功时为 true
	 */
	public static boolean copyFiles(String fromFile, String toFile) {
		// Paths are built by string concatenation, so toFile must end with a separator. The result
		// is false when the source is missing, and copying stops at the first failure. A folder
		// holding only skipped version or md5 files still reports true.
		boolean result = false;
		File root = new File(fromFile);
		if (root.exists()) {
			File[] currentFiles;
			currentFiles = root.listFiles();
			File targetDir = new File(toFile);
			if (!targetDir.exists()) {
				targetDir.mkdirs();
			}
			result = true;
			for (int i = 0; i < currentFiles.length; i++) {
				if (currentFiles[i].isDirectory()) {
					result = copyFiles(currentFiles[i].getPath() + "/",
							toFile + currentFiles[i].getName() + "/");
				} else {
					if(currentFiles[i].getName().equals("ver.dat") ||
							currentFiles[i].getName().equals(config.PATH_LOCAL_SERVER_VER) ||
							currentFiles[i].getName().equals("md5.dat")) {
						// 跳过版本文件和校验文件
						continue;
					}
					result = copyFile(currentFiles[i].getPath(),
							toFile + currentFiles[i].getName());
				}
				if (!result)
					break;
			}
		}
		return result;
	}
	/**
	 * 复制文件
	 * @param fromFile 源文件
	 * @param toFile   目标文件
	 * @return 复制成功时为 true
	 */
	public static boolean copyFile(String fromFile, String toFile) {
		// Overwrites the destination, whose parent directory must already exist. Returns false on
		// any exception.
		boolean flag = false;
		InputStream fosfrom = null;
		OutputStream fosto = null;
		try {
			fosfrom = new FileInputStream(fromFile);
			fosto = new FileOutputStream(toFile);
			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
			flag = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			flag = false;
		} finally {
			if(fosfrom != null) {
				try {
					fosfrom.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if(fosto != null) {
				try {
					fosto.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

	/**
	 * 递归删除文件夹中的文件
	 * @param fromFile 文件夹路径
	  */
	public static void deleteFiles(String fromFile) {
		// Deletes files at every depth but leaves the directories themselves in place.
		File root = new File(fromFile);
		if (root.exists()) {
			File[] currentFiles;
			currentFiles = root.listFiles();
			for (int i = 0; i < currentFiles.length; i++) {
				if (currentFiles[i].isDirectory()) {
					deleteFiles(currentFiles[i].getPath());
				} else {
					currentFiles[i].delete();
				}
			}
		}
	}

	/**
	 * 复制初始版本
	 */
	public static void copyBaseVersion(Context context, String mWorkingPath, String path) {

		// Order matters: ver.dat and boot.js can only be read and written after the assets have
		// been copied into place.
		copyBaseVersionRecursive(context, mWorkingPath, path);

		//更新本地版本 和 boot.js 信息
		getLocalVersion(config.ROOT_UPDATE + "ver.dat");
		updateJsInfomation(context);
	}

	public static void copyBaseVersionRecursive(Context context, String mWorkingPath, String path) {
		InputStream in = null;
		OutputStream out = null;
		String files[] = null;
		try {
			// An empty path lists the assets root. If the listing fails, nothing is copied for
			// this level.
			files = context.getResources().getAssets().list(path);
		} catch (IOException e) {
			return;
		}

		File mWorkingPathDir = new File(mWorkingPath);
		// 目标目录不存在时创建
		if (!mWorkingPathDir.exists()) {
			if(!mWorkingPathDir.mkdirs()) {
				
			}
		}

		for (int i = 0; i < files.length; i++) {
			String fileName = files[i];
			// Blank asset names are skipped.
			if(TextUtils.isEmpty(fileName.trim())) continue;

			try {
				if (path.length() != 0) {
					in = context.getAssets().open(path + "/" + fileName);
				} else {
					in = context.getAssets().open(fileName);
				}
			} catch (IOException e1) {
				// Directory entries in assets cannot be opened as streams, so a failed open is
				// treated as a subdirectory and copied recursively into a matching subfolder.
				e1.printStackTrace();
				// 无法作为文件打开时按目录递归复制
				if(path.length() == 0)
					copyBaseVersionRecursive(context, mWorkingPath+fileName+"/", fileName);
				else
					copyBaseVersionRecursive(context, mWorkingPath+fileName+"/", path+"/"+fileName);
				continue;
			}
			try {
				File outFile = new File(mWorkingPathDir, fileName);
				// Any existing file is deleted before rewriting, so bundled assets replace earlier
				// copies.
				if (outFile.exists()) {
					outFile.delete();
				}
				out = new FileOutputStream(outFile);
				byte[] buf = new byte[1024]; // 定义读取速率
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if(in != null) in.close();
					if(out != null) { out.flush();out.close();}
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 指定语言是否启用
	 */
	public static boolean androidPitEnable(String lng) {
		// True only for these four codes. A null argument throws.
		return (
			lng.equals("de") ||
			lng.equals("pt") ||
			lng.equals("ru") ||
			lng.equals("en")
		);	
	}

	/**
	 * 加密后 base64 编码
	 */
	public static String encrypt(String data) {
		// Encodes the text in the default charset and passes it to Security.init_. If the last
		// returned byte is zero it is dropped before Base64 encoding. Base64.DEFAULT wraps lines
		// and ends the output with a newline.
		byte[] dataByte = data.getBytes();
		byte[] aesDateByte = Security.init_(dataByte);
		byte[] aesDate = null;
		if(aesDateByte[aesDateByte.length-1] == '\0')
		{
			byte[] aesDateByteWithoutZero = new byte[aesDateByte.length-1];
			System.arraycopy(aesDateByte, 0, aesDateByteWithoutZero, 0, aesDateByte.length-1);
			 aesDate = Base64.encode(aesDateByteWithoutZero,Base64.DEFAULT);
		}else
		{
			 aesDate = Base64.encode(aesDateByte,Base64.DEFAULT);
		}



		String encryptData = new String(aesDate);
		return encryptData;
		}

	/**
	 * base64 解码后解密
	 */
	public static String decrypt(String data){

		// Reverses the steps of encrypt: Base64 decoding comes first, then Security.init. A
		// failure inside Security.init returns "".
		byte[] js_data = Base64.decode(data.getBytes(), Base64.DEFAULT);

		try {
			js_data = Security.init(js_data);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		String decryptData = new String(js_data);
		return decryptData;
	}

	/**
	 * Returns md5(str + the first signing certificate's character form), or "" when the package
	 * cannot be found.
	 */
	public static String getSign(Context ctx,String str) {
		String md5_sign;
		PackageInfo pi = null;
		try {
			pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature sign = pi.signatures[0];
			md5_sign = md5(str + sign.toCharsString());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			md5_sign = "";
		}
		return md5_sign;
	}


	/**
	 * 调用对象的方法 ，父类方法以及子类方法都可以
	 * 
	 * @param object
	 * @param methodName
	 *            方法名
	 * @param parameterTypes
	 *            参数类型数组
	 * @param parameters
	 *            参数数组
	 * @throws Exception
	 */
	public static void invokeParentOrSubclassMethod(Object object,
			String methodName, Class<?>[] parameterTypes, Object[] parameters)
			throws Exception {
		// First tries a no-argument method declared directly on the runtime class and ignores
		// parameterTypes and parameters. If that lookup or call throws, it searches the class
		// chain below Object for methodName with parameterTypes. Because the loop never stops
		// early, the match kept is the one highest in the hierarchy.
		try {
			Method m = object.getClass().getDeclaredMethod(methodName);
			m.invoke(object);
			if (config.DEBUG) {
				Log.v("watch:", "调用子类方法" + methodName);
			}

		} catch (Exception e) {
			try {
				Method method = null;
				for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz
						.getSuperclass()) {
					try {
						method = clazz.getDeclaredMethod(methodName,
								parameterTypes);
					} catch (Exception e2) {
					}
				}
				// When no class declares the method, the exception from the first attempt is
				// rethrown. Errors raised while invoking the fallback are only printed.
				if (method == null)
					throw e;
				method.setAccessible(true);
				if (method != null) {
					try {
						method.invoke(object, parameters);

						if (config.DEBUG) {
							Log.v("watch:", "调用父类方法" + methodName);
						}

					} catch (IllegalArgumentException e1) {
						e1.printStackTrace();
					} catch (IllegalAccessException e1) {
						e1.printStackTrace();
					} catch (InvocationTargetException e1) {
						e1.printStackTrace();
					}
				}
			} catch (SecurityException e1) {
			}
		}
	}

	/**
	 * 保存阶段SHAREPREFERENCE信息
	 */
	public static void saveStage() {

		// Run once an update is applied, this raises the current stage to the requested one and
		// never lowers it. For example, current 1 and update 3 store current 3.
		int currentStage = saveStage.getInt(CURRENTSTAGE, 0);
		int updateStage = saveStage.getInt(UPDATESTAGE, 0);

		SharedPreferences.Editor editor = saveStage.edit();
		if(currentStage < updateStage) currentStage = updateStage;
		editor.putInt(CURRENTSTAGE, currentStage);
		editor.commit();
	}
	
	/**
	 * Stores the requested stage only when it exceeds the current stage. Current 2 with need 3
	 * writes UPDATESTAGE 3 and returns true, while need 2 writes nothing and returns false.
	 */
	public static boolean checkStage(int needUpdateStage) {
		
		boolean needUpdate = false;

		SharedPreferences.Editor editor = saveStage.edit();
		int currentStage = saveStage.getInt(CURRENTSTAGE, 0);

		if(currentStage < needUpdateStage) {

			editor.putInt(UPDATESTAGE, needUpdateStage);
			editor.commit();
			needUpdate = true;
		}		

		return needUpdate;
	}

}
