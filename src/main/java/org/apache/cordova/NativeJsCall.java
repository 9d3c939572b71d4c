/*
 * Cordova plugin that routes JavaScript action names to the host activity's NativeCall object.
 * execute casts the plugin context to DroidGame and, for most actions, passes the first argument
 * (a JSON string) to setParams before calling the matching method. It returns OK with an empty
 * message unless reading an argument throws JSONException. isSynch marks each of these actions as
 * synchronous for the bridge.
 */
package org.apache.cordova;

import com.dorvivia.engine.DroidGame;
import com.dorvivia.engine.NativeCall;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Exposes the native methods for communication
 */
public class NativeJsCall extends Plugin {


	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		// Set in both the try and catch paths, so it is definitely assigned before the return.
		PluginResult		result;

		try { 
			// Never changed, so every successful result carries an empty string.
			String rsptxt = "";

			if(action.equals("address")) {
				NativeCall ncall = ((DroidGame)this.ctx).getNativeCall();
				String json = args.getString(0);
				ncall.setParams(json);
				ncall.address();
			} else if(action.equals("brow")) {
				NativeCall ncall = ((DroidGame)this.ctx).getNativeCall();
				String json = args.getString(0);
				ncall.setParams(json);
				ncall.brow();				
			} else if(action.equals("makesign")) {
				NativeCall ncall = ((DroidGame)this.ctx).getNativeCall();
				String json = args.getString(0);
				ncall.setParams(json);
				ncall.makesign();				
			} else if(action.equals("payment")){ // 支付
				NativeCall ncall = ((DroidGame)this.ctx).getNativeCall();
				String json = args.getString(0);
				// payment reads four arguments in order: params JSON, user, refer code and
				// channel; a shorter array makes getString throw and the call returns
				// JSON_EXCEPTION.
				String user = args.getString(1);
				String refer = args.getString(2);
				String channel = args.getString(3);
				ncall.setParams(json);
				ncall.setUser(user);
				ncall.setRefercode(refer);
				ncall.setChannel(channel);
			} else if(action.equals("resetbadge")){ 
				NativeCall ncall = ((DroidGame)this.ctx).getNativeCall();
				ncall.resetbadge();
			} else if(action.equals("sysupdate")){
				NativeCall ncall = ((DroidGame)this.ctx).getNativeCall();
				ncall.sysupdate();
			} else if(action.equals("tapjoy")) {
				((DroidGame)this.ctx).getNativeCall();
			}
			// Unrecognised actions also reach this line and get OK.
			result = new PluginResult(PluginResult.Status.OK, rsptxt);
		} catch (JSONException e) {
			// Thrown by JSONArray.getString when an argument index is missing.
			result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		}
		return result;
	} // execute()

	/** 
	 * 以上列出的接口都同步执行
	 */
	@Override
	public boolean isSynch(String action) {
		if(action.equals("address")) {
			return true;
		} else  if(action.equals("brow")) {
			return true;
		} else  if(action.equals("makesign")) {
			return true;
		} else  if(action.equals("payment")) {
			return true;
		} else  if(action.equals("resetbadge")) {
			return true;
		} else  if(action.equals("sysupdate")) {
			return true;
		} else  if(action.equals("tapjoy")) {
			return true;
		} else {
			// Any other action falls back to the base Plugin's choice.
			return super.isSynch(action);
		}

	}
}
