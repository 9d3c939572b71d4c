/*
 * Bridges a game page running in a WebView to Android features such as browsing, contacts, audio,
 * payments, third-party calls, local file loading and scheduled notifications. The no-argument
 * methods take their input from the shared params field, so setParams or a bridge method must
 * store it just before the call. Many of them answer the page by loading a javascript: URL into
 * the WebView. registerJavascriptObject exposes a second entry point to page script as "droid",
 * whose methods write the same shared fields or delegate back to this class. The context from
 * NativeCallImpl is cast to DroidGame or Activity in several places, so the host must be such an
 * activity.
 */
package com.dorvivia.engine;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.dorvivia.util.LogTrack;
import com.dorvivia.util.config;
import com.welteno.Paycenter;
import com.galdalor.ThirdPlatform;

import org.json.JSONObject;
import org.json.JSONTokener;

public class NativeCall {

  public static final String LOG_TAG = "NativeCall";

  /**
   * Payment details set by the bridge's setPayment and by setUser, setRefercode and setChannel;
   * channel starts at a fixed default that the three-argument setPayment leaves unchanged.
   */
  protected String payment_user = "";
  protected String payment_gross = "";
  protected String payment_refercode = "";
  protected String payment_channel = "paypal";
  /**
   * Input of the latest call; null until first set, and each no-argument method reads whatever
   * value was stored last.
   */
  protected String params = null;
  protected String currentUser = "";
  /**
   * Written by page script through the bridge's setCurrentView.
   */
  public String currentView = "";
  protected NativeCallImpl mNativeCallImpl;
  
  /**
   * Keys matched as "key=" prefixes when parsing params; initpaycenter reads only user_id,
   * user_name and lng.
   */
  public final static String 
  /** 用户ID **/
  KEY_USER_ID = "user_id",
  /** 用户名 **/
  KEY_USER_NAME = "user_name",
  /** 渠道ID **/
  KEY_CHANNEL_ID = "channel_id",
  /** 语言 **/
  KEY_LNG = "lng",
  /** 产品ID **/
  KEY_PRODUCT_ID = "product_id",
  /** 内购开关 **/
  KEY_IAP = "iap",
  
  /** 价格 **/
  KEY_PRICE_ID = "price_id";
  
  public NativeCall(NativeCallImpl impl) {
    mNativeCallImpl = impl;
  }
  
  /**
   * Expects params as funcname&account[&password[&referer[&email]]], with missing trailing parts
   * left empty; for "cb&user1&pw" it hashes the device id, user1 and pw with empty email and
   * referer, then runs cb('<md5>') in the page.
   */
  public void makesign() {
      WebView pview = mNativeCallImpl.getWebView();
      // With no WebView there is nowhere to report, so it returns silently; otherwise the page's
      // showInfo gets the localized invalid-parameter text.
      if (params == null || pview == null) {
          if (pview != null) pview.loadUrl("javascript:showInfo('"+mNativeCallImpl.getContext().getString(R.string.com_dorvivia_engine_invalid_parameter)+"');");
          return ;
      }
      
      // Fewer than two parts means there is no account, so "cb" alone is rejected.
      String []paramarray = params.split("&");
      if (paramarray == null || paramarray.length < 2)
      {
          pview.loadUrl("javascript:showInfo('"+mNativeCallImpl.getContext().getString(R.string.com_dorvivia_engine_invalid_parameter)+"');");
          return ;
      }
      
      String funcname = paramarray[0];
      String account = paramarray[1];
      
      String password = "";
      if (paramarray.length > 2)
          password = paramarray[2];
      
      String referer = "";
      if (paramarray.length > 3)
          referer = paramarray[3];
      
      String email = "";
      if (paramarray.length > 4)
          email = paramarray[4];
      
      String deviceUDID = Utils.getDeviceId(mNativeCallImpl.getContext());
      // The signed text orders fields as device, account, password, email, referer, which differs
      // from their order in params; anything checking the sign must rebuild the text in this exact
      // order.
      String authTxt = deviceUDID + "," + account + "," + password + "," + email + "," + referer + ",SIGN_SALT_PLACEHOLDER";
      String sign = Utils.md5(authTxt);
      // funcname comes straight from params and receives the hash as its only argument.
      String script = funcname + "('" + sign +"');";
      pview.loadUrl("javascript:" + script);
  }
  
  /**
   * params must hold the stage number as a decimal string, since Integer.parseInt throws on
   * anything else; an update is requested only when Utils.checkStage says so.
   */
  public void updateStage() {
      int needUpdateStage = Integer.parseInt(params);
      boolean needUpdate = Utils.checkStage(needUpdateStage);
      
      if (needUpdate) {
          //判断当前是否正在更新
          boolean isUpdating = ((DroidGame)mNativeCallImpl.getContext()).getUpdateState();
          // Polls every 200 ms on the calling thread until the activity reports no update running;
          // an interrupt is printed and polling continues.
          while (isUpdating) {
              try {
                  Thread.sleep(200);
              } catch (InterruptedException e) {
                  e.printStackTrace();
              }
              isUpdating = ((DroidGame)mNativeCallImpl.getContext()).getUpdateState();
          }
          
          //进行更新
          ViewController controller = ((DroidGame)mNativeCallImpl.getContext()).getControllor();
          // Same request as sysupdate: ViewController handles STATE_UPDATE_NEWTHREAD by running
          // checkAndUpdate on a new thread.
          Message message = new Message();
          message.what = ViewController.STATE_UPDATE_NEWTHREAD;
          controller.sendMessage(message);
      }
  }
  
  /**
   * Alias for brow(), so params is the address opened.
   */
  public void url()
  {
      brow();
  }
  
  /** 
   * Opens @params in BrowActivity, passing the current language and product.
   */
  public void brow() {
      Intent intent = new Intent(mNativeCallImpl.getContext(), BrowActivity.class);  
      intent.putExtra("PARAMS", params);
      intent.putExtra("LANGUAGE", config.LANGUAGE);
      intent.putExtra("PRODUCT", config.PRODUCT);
      mNativeCallImpl.getContext().startActivity(intent);
  }
  
  /**
   * Same as brow() but takes the address from the argument instead of params.
   */
  public void brow(String url) {
      Intent intent = new Intent(mNativeCallImpl.getContext(), BrowActivity.class);  
      intent.putExtra("PARAMS", url);
      intent.putExtra("LANGUAGE", config.LANGUAGE);
      intent.putExtra("PRODUCT", config.PRODUCT);
      mNativeCallImpl.getContext().startActivity(intent);
  }

  public void link() {
    Toast.makeText( mNativeCallImpl.getContext(), "NOT Supported in Current Version", Toast.LENGTH_SHORT).show();
  }

  public void showReview() {
      Intent intent = new Intent(Intent.ACTION_VIEW,  
              Uri.parse("market://details?id="+mNativeCallImpl.getContext().getPackageName()));  
      mNativeCallImpl.getContext().startActivity(intent);
  }
  
  /**
   * Call the system brower to open a url link.
   * <p>Pass through @params a url link.</p>
   */
  public void openBrower() {
      // A null or empty params does nothing.
      if (!TextUtils.isEmpty(params)) {
          Intent intent = new Intent(Intent.ACTION_VIEW,  
                  Uri.parse(params));
          
          mNativeCallImpl.getContext().startActivity(intent);
      }
  }
  
  /**
   * The picked contact returns to the activity's onActivityResult under
   * CONTACT_ACTIVITY_REQUESTCODE, which is why the context must be an Activity.
   */
  public void address() {
    Intent intent = new Intent();  
    intent.setAction(Intent.ACTION_PICK);  
    intent.setData(ContactsContract.Contacts.CONTENT_URI);  
    ((Activity) mNativeCallImpl.getContext()).startActivityForResult(intent, DroidGame.CONTACT_ACTIVITY_REQUESTCODE);  
  }

  public void openfeint() {
  }
  
  /**
   * Unlike updateStage, requests an update without checking the stage or waiting for a running
   * update.
   */
  public void sysupdate() {
      ViewController controller = ((DroidGame)mNativeCallImpl.getContext()).getControllor();
      Message message = new Message();
      message.what = ViewController.STATE_UPDATE_NEWTHREAD;
      controller.sendMessage(message);
  }

  public void resetbadge() {
    
  }
  
  /* Setting BEGIN */
  // 设置静音 
  public void setMute(boolean isMute) {
      // Only the music stream is muted or unmuted.
      AudioManager mAudioManager = (AudioManager)mNativeCallImpl.getContext().getSystemService(Context.AUDIO_SERVICE);
      if (isMute) {
          mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC,true);
      } else {
          mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC,false);
      }
  }
  
  /* Setting END */
  
  
  /* PayCenter BEGIN */
  /**
   * 解析@params中的user_id、user_name、lng并初始化Paycenter
   */
  public void initpaycenter() {
      // When the pay center is disabled it only logs and hides the loading indicator, so the page
      // is not left waiting.
      if (config.ENABLE_PAYCENTER) {
          String []paramArray = params.split("&");
          if(paramArray.length > 0){
              
              String _uid = "", _uname = "", _lng = config.LANGUAGE;
              
              // A part counts when it contains "key=", tried in the order user_id, user_name, lng,
              // and every copy of the prefix is removed, so "user_id=42" gives _uid "42"; a later
              // part with the same key overwrites an earlier one.
              for(String p : paramArray) {
                  if (p.contains(KEY_USER_ID + "=")) {
                      _uid = p.replace(KEY_USER_ID + "=", "");
                  } else if (p.contains(KEY_USER_NAME + "=")) {
                      _uname = p.replace(KEY_USER_NAME + "=", "");
                  } else if (p.contains(KEY_LNG + "=")) {
                      _lng = p.replace(KEY_LNG + "=", "");
                  }
              }
              
              // All four values must be non-empty; lng starts at config.LANGUAGE, so it is empty
              // only when that config is empty or a part reads "lng=" with no value.
              if (TextUtils.isEmpty(config.PRODUCT) || TextUtils.isEmpty(_uid) || TextUtils.isEmpty(_uname) || TextUtils.isEmpty(_lng)) {
                  mNativeCallImpl.getWebView().loadUrl("javascript:showInfo(\' error: null params \');");
              } else {
                  Paycenter.getInstance(mNativeCallImpl.getContext()).init((DroidGame)mNativeCallImpl.getContext(), config.PRODUCT, _uid, _uname, _lng, Utils.getSyscode(mNativeCallImpl.getContext()));
              }
          }
          
      } else {
          Log.i(LOG_TAG, "paycenter NOT Supported in Current Version");
          mNativeCallImpl.hideLoading();
      }
  }
  
  public void paycenter() {
      if (config.ENABLE_PAYCENTER) {
          // params is forwarded unchanged together with PAYMENT_ACTIVITY_REQUESTCODE as the
          // request code.
          Paycenter.getInstance(mNativeCallImpl.getContext()).show(mNativeCallImpl.getContext(), DroidGame.PAYMENT_ACTIVITY_REQUESTCODE, params);
          
      } else {
          Toast.makeText( mNativeCallImpl.getContext().getApplicationContext(), "NOT Supported in Current Version", Toast.LENGTH_SHORT).show();
          mNativeCallImpl.hideLoading();
      }
  }
  
  /* PayCenter END */

  
  /* Third Platform BEGIN */

  /**
   * 应用第三方平台接口, @params为JSON, 其中api字段为要调用的方法名
   */
  public void applyThirdPlatformAPI() {
    // params must be a JSON object whose "api" string names a method of the ThirdPlatform object;
    // the raw JSON is stored on that object before the method is invoked by name through Utils, so
    // the method can read its input from there.
    try {
        JSONTokener jsonParser = new JSONTokener(params);
      JSONObject jsonobj = (JSONObject) jsonParser.nextValue();
      String api = jsonobj.getString("api");
      
      mNativeCallImpl.getThirdPlatform().params = params;
      Utils.invokeParentOrSubclassMethod(mNativeCallImpl.getThirdPlatform(), api, null, null);
      
    } catch (Exception e) {
      // Any failure, whether non-object JSON (ClassCastException), a missing api field, or an
      // error in the lookup or call, is shown as unsupported and clears the loading indicator.
      e.printStackTrace();
      Toast.makeText( mNativeCallImpl.getContext().getApplicationContext(), "NOT Supported in Current Version", Toast.LENGTH_SHORT).show();
      mNativeCallImpl.hideLoading();
    }
  }
  /* Third Platform END */
  
  /* LogTrack BEGIN */
  
  /**
   * 进行行为记录
   */
  public void actionTrack() {
    // params is forwarded to LogTrack without parsing.
    LogTrack.trackAction(params, null, null);
  }
  
  /* LogTrack END */
  
  public void registerJavascriptObject(WebView wv) {
      // Page script reaches these methods as window.droid; they run on the WebView's bridge
      // thread, not the UI thread, and share this instance's fields.
      wv.addJavascriptInterface(new Object() {
    
          public void setPayment(String user, String price, String refercode, String channel) {
              payment_user = user;
              payment_gross = price;
              payment_refercode = refercode;
              payment_channel = channel;
          }
          
          // Leaves payment_channel at its previous value.
          public void setPayment(String user, String price, String refercode) {
              payment_user = user;
              payment_gross = price;
              payment_refercode = refercode;
          }
          
          public void setCurrentView(String view) {
              currentView = view;
          }
          
          public void exit() {
              mNativeCallImpl.exitGame();
          }
          
          public void setUser(String user) {
              currentUser = user;
          }
          
          // Both answers are fixed values.
          public String getClientCode() {
              return "qq";
          }
          
          public boolean isAssetsCopied() {
              return true;
          }
          
          public void setMute(boolean isMute) {
              NativeCall.this.setMute(isMute);
          }
          
          // ///////////////////////////////////////////
          // PayCenter
          // /////////////////////////////////////////
          /**
           * 初始化paycenter
           * @param returnParameter
           */
          public void initpaycenter(String returnParameter) {
              // params is set first because the no-argument initpaycenter reads it.
              params = returnParameter;
              NativeCall.this.initpaycenter();
          }
          public void paycenter() {
              NativeCall.this.paycenter();
          }
          
          // ///////////////////////////////////////////
          // Third Platform
          // /////////////////////////////////////////          
          public void applyThirdPlatformAPI(String returnParameter) {
              params = returnParameter;
              NativeCall.this.applyThirdPlatformAPI();
          }
          
          // data/boot.js is built from config, sub.html is read from the update directory as plain
          // text, and any other path there is read as Base64 text, decoded and passed through
          // Security.init.
          public String nativeLoadFile(String file) {
              byte []js_data = null;
              
              if(file.equals("data/boot.js")) {
                  return "window._l=" + config.LANGUAGE + ";window._p=" + config.PRODUCT + ";";
              } else if(file.equals("sub.html")) {
                  return Utils.readFileData(config.ROOT_UPDATE + "/"
                          + file);
              } else {
                  try {
                      byte []data = Base64.decode(Utils.readFileData(config.ROOT_UPDATE + "/"
                              + file), Base64.DEFAULT);
                      js_data = Security.init(data);
                  } catch (Exception e) {
                      // On a read, decode or native failure the page is told through showInfo, and
                      // js_data stays null so an empty string is returned.
                      mNativeCallImpl.getWebView().loadUrl("javascript:showInfo(\' load file "+ file +"failed. \');");
                  }
                  // Bytes are turned into text with the platform default charset.
                  return js_data == null ? "" : new String(js_data);
              }
          }
          
          // ///////////////////////////////////////////
          // Putmessage
          // /////////////////////////////////////////
          /**
           * putMessage
           * @param mill 时间(毫秒)
           * @param type 类型
           * @param message 消息内容
           */
          public void putMessage(long mill, long type, String message) {
              // A zero delay becomes 1 ms, so the alarm fires just after now.
              if (mill == 0) {
                  mill = 1;
              }
              // Relative delay, no title, no dialog, with sound and vibration.
              putMessage(mill, type, "", message, false, true, true, false);
          }
          
          public void putMessageWithUTC(long triggerAtTime, long type, String message) {
              // A zero absolute time means fire now.
              if (triggerAtTime == 0) {
                  triggerAtTime = System.currentTimeMillis();
              }
              putMessage(triggerAtTime, type, "", message, false, true, true, true);
          }
          
          // Builds an intent with the same class, action and request code 0 as putMessage, so it
          // matches and cancels the pending alarm of that type; extras take no part in the match.
          public void cancelMessage(long type) {
              Intent intent = new Intent(mNativeCallImpl.getContext(), MessageBroadcastReceiver.class);  
              intent.setAction(mNativeCallImpl.getContext().getPackageName()+type);
              PendingIntent pendIntent = PendingIntent.getBroadcast(mNativeCallImpl.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
              AlarmManager alarmMgr = (AlarmManager)mNativeCallImpl.getContext().getSystemService(Context.ALARM_SERVICE);  
              alarmMgr.cancel(pendIntent);  
          }
          
          /**
           * putMessage
           * @param time 时间(毫秒)
           * @param type 类型
           * @param title 标题
           * @param message 消息内容
           * @param show_dialog 是否显示弹出框
           * @param voice 是否语音提示
           * @param vibrate 是否震动机身
           * @param utc 是否使用UTC时间（毫秒）
           */
          public void putMessage(long time, long type, String title, String message, boolean show_dialog, boolean voice, boolean vibrate, boolean utc) {
              Intent intent = new Intent(mNativeCallImpl.getContext(), MessageBroadcastReceiver.class);  
              intent.setAction(mNativeCallImpl.getContext().getPackageName()+type);//使不同的消息产生不同的PendingIntent,防止消息覆盖
              intent.putExtra(MessageBroadcastReceiver.EXTRA_ACTION, MessageBroadcastReceiver.ACTION_DEFALUT);
              intent.putExtra(MessageBroadcastReceiver.EXTRA_TITLE, title);
              intent.putExtra(MessageBroadcastReceiver.EXTRA_MSG, message);
              intent.putExtra(MessageBroadcastReceiver.EXTRA_SHOW_DIALOG, show_dialog);
              intent.putExtra(MessageBroadcastReceiver.EXTRA_VOICE, voice);
              intent.putExtra(MessageBroadcastReceiver.EXTRA_VIBRATE, vibrate);
              int requestCode = 0;
              // The request code is always 0, so alarms differ only by action; with
              // FLAG_UPDATE_CURRENT a second message of the same type replaces the earlier alarm
              // and its extras.
              PendingIntent pendIntent = PendingIntent.getBroadcast(mNativeCallImpl.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
              AlarmManager alarmMgr = (AlarmManager)mNativeCallImpl.getContext().getSystemService(Context.ALARM_SERVICE);  
              // With utc false, time is a delay, so 5000 fires five seconds from now; with utc
              // true, it is an absolute epoch time in ms. RTC_WAKEUP wakes the device to deliver
              // it.
              alarmMgr.set(AlarmManager.RTC_WAKEUP, !utc?(time + System.currentTimeMillis()):time, pendIntent); 
          }
      }, "droid");
  }
  
  /**
   * Must be called before each no-argument method that reads params.
   */
  public void setParams(String param) {
      params = param;
  }
  
  public void setUser(String user) {
      payment_user = user;
  }

  public void hideInput() {
      mNativeCallImpl.getWebView().loadUrl("javascript:");
  }

  public void setRefercode(String refercode) {
      payment_refercode = refercode;
  }
  
  public void setChannel(String channel) {
      payment_channel = channel;
  }
  
  /**
   * Services the host supplies; getContext() must return a DroidGame, since several methods cast
   * it.
   */
  public interface NativeCallImpl {
      public Context getContext();
      public WebView getWebView();
      public Paycenter getPaycenter();
      public ThirdPlatform getThirdPlatform();
      public void exitGame();
      public void hideLoading();
  }
}
