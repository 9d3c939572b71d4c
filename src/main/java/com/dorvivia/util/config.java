/*
 * Fills the public static switches and strings below from the app's config XML resource.
 * loadConfig looks the resource up by name in the context's package, sets LANGUAGE from a string
 * resource and ROOT_UPDATE from the files directory, then walks the parser and sets, by
 * reflection, each field named by a string element. A field that no element names keeps its
 * earlier value.
 */
package com.dorvivia.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.dorvivia.engine.R;

import java.lang.reflect.Field;

/**
 * 游戏配置, 由 res/xml/config.xml 的 &lt;string name="字段名" value="值"/&gt; 读入
 */
public class config {
	/**
	 * Each boolean switch stays false until an element names it with the value true.
	 */
	public static boolean DEBUG;
	public static boolean ENABLE_PORTRAIT;
	public static boolean ENABLE_FULLSCREEN;
	public static boolean ENABLE_INCESSANTLY;
	public static boolean ENABLE_EJECTA;
	public static boolean ENABLE_RE_BASE;
	public static boolean ENABLE_PAYCENTER;
	public static boolean ENABLE_THIRDPLATFORM;
	public static boolean ENABLE_TRACK;
	public static boolean ENABLE_SYSCODE;
	public static boolean OLD_GAME_SUPPORT;

	/**
	 * LANGUAGE can still be overwritten by an element of that name, since parsing runs after it is
	 * set; PRODUCT comes only from the XML.
	 */
	public static String LANGUAGE;
	public static String PRODUCT;
	/** 游戏页面所在并接收更新的目录 */
	public static String ROOT_UPDATE;
	/** 更新服务器地址, 也替换服务器地址中的 "%@" */
	public static String SERVER_VALUE;
	/** 服务器上的版本文件 */
	public static String PATH_LOCAL_SERVER_VER;
	/** 调试时版本文件的完整地址 */
	public static String PATH_DEBUG_SERVER_VER;
	/** ROOT_UPDATE 下的下载缓冲目录 */
	public static String PATH_LOCAL_TEMP;
	/** 无第三方平台时登录页的 syspassword */
	public static String SYSPASSWORD;

	/**
	 * Returns false without touching any field when the package has no config XML. It also returns
	 * false when parsing or a reflective set throws, and fields set before the failing element
	 * keep their new values.
	 */
	public static boolean loadConfig(Context ctx) {
		// getIdentifier returns 0 when the context's package has no xml resource named config;
		// ConfigTest reaches this branch with a context reporting another package name.
		int id = ctx.getResources().getIdentifier("config", "xml", ctx.getPackageName());
		if (id == 0) {
			Log.e("config", "config.xml missing.");
			return false;
		}
		LANGUAGE = ctx.getString(R.string.com_dorvivia_engine_lng);
		ROOT_UPDATE = ctx.getFilesDir().getPath() + "/update/";
		XmlResourceParser xml = ctx.getResources().getXml(id);
		try {
			for (int eventType = xml.getEventType(); eventType != XmlResourceParser.END_DOCUMENT; eventType = xml.next()) {
				if (eventType == XmlResourceParser.START_TAG && xml.getName().equals("string")) {
					// getField finds only public fields, so an unknown or missing name attribute
					// throws and ends the whole load with false.
					Field field = config.class.getField(xml.getAttributeValue(null, "name"));
					String value = xml.getAttributeValue(null, "value");
					// A boolean field gets Boolean.parseBoolean, so any value other than a
					// case-insensitive "true", including a missing one, becomes false; a String
					// field gets the raw value.
					field.set(null, field.getType() == boolean.class ? (Object) Boolean.parseBoolean(value) : value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on both the failure and the success path, so the parser is released either way.
			xml.close();
		}
		return true;
	}
}
