/*
 * Turns a broadcast into a status-bar notification and, if asked, a dialog. onReceive acts only
 * when the action extra equals ACTION_DEFALUT. It takes the notification id from the intent
 * action, copies the title, message, sound and vibration choices into fields, and calls
 * sendNotification. sendNotification reads those fields rather than parameters, so onReceive or
 * setAll must fill them first. It posts the notification built by createNotification and may then
 * open showDialog.
 */
package com.dorvivia.engine;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.RemoteViews;

public class MessageBroadcastReceiver extends BroadcastReceiver{
	protected static final String EXTRA_ACTION		= "com.dorvivia.engine.action"; 	//执行的动作
	protected static final String EXTRA_TITLE 		= "title";
	protected static final String EXTRA_MSG 		= "message";
	protected static final String EXTRA_VIBRATE 	= "vibrate";
	protected static final String EXTRA_VOICE		= "voice";
	protected static final String EXTRA_SHOW_DIALOG	= "show_dialog";
	
	protected static final int ACTION_VIBRATE 		= 0x001;		//震动
	/**
	 * 0x001 | 0x010 = 0x011, i.e. 17, the only action code onReceive handles.
	 */
	protected static final int ACTION_DEFALUT 		= ACTION_VIBRATE | 0x010;		//默认动作
	
	private String title;
	private String message;
	private boolean voice;
	private boolean vibrate;

	/**
	 * Static, so it keeps the last parsed id across broadcasts; when parsing fails the previous id
	 * is reused, and the new notification replaces the one shown under it.
	 */
	protected static long NOTIFY_ID = 1;
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Bundle  bundle = intent.getExtras();
		
		// A missing action extra reads as 0 and matches no case; an intent without extras makes
		// getExtras return null, and this line throws.
		switch(bundle.getInt(EXTRA_ACTION)){
			
			case ACTION_DEFALUT:
			{
				try {
					// Example: package "com.x.app" and action "com.x.app42" leave "42", so the id
					// is 42.
					String id = intent.getAction().replace(context.getPackageName(), "");
	
					NOTIFY_ID = Long.parseLong(id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				title = bundle.getString(EXTRA_TITLE);
				// Missing or empty titles fall back to the app name.
				title = TextUtils.isEmpty(title) ? context.getResources().getString(R.string.app_name) : title;
				message = bundle.getString(EXTRA_MSG);
				voice = bundle.getBoolean(EXTRA_VOICE, true);
				vibrate = bundle.getBoolean(EXTRA_VIBRATE, true);
				
				boolean show_dialog = bundle.getBoolean(EXTRA_SHOW_DIALOG, false);
				sendNotification(context,show_dialog, NOTIFY_ID);
				break;
			}
			default:
				break;
		}
		
	}
	
	protected void setAll(String title,String message, boolean voice, boolean vibrate){
		this.message = message;
		this.title = title;
		this.voice	= voice;
		this.vibrate = vibrate;
	}
	
	protected void sendNotification(Context context, boolean show_dialog, long notify_id) {
		
		//准备要显示的通知
		Notification mNotification = createNotification(context, title, message,voice,vibrate);

		// The long id is narrowed to int when posted, so ids beyond the int range wrap.
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// 用mNotificationManager的notify方法通知用户生成标题栏消息通知
		mNotificationManager.notify((int) notify_id, mNotification);
		
		if(show_dialog)
			showDialog(context, message, title);
	}

	private Notification createNotification(Context context, String title, String message, boolean voice, boolean vibrate) {
		/* Notification类描叙google 消息 */
		Notification mNotification = new Notification();

		// 设置通知消息图标
		mNotification.icon = R.drawable.icon;

		// 设置状态栏提示信息，在状态栏内显示的提示信息
		mNotification.tickerText = message;

		// 显示时间，注意的是此处的时间由System.currentTimeMillis()方法获得
		mNotification.when = System.currentTimeMillis();

		// lights
		mNotification.defaults = Notification.DEFAULT_LIGHTS;

		// sound
		if(voice)
			mNotification.defaults |= Notification.DEFAULT_SOUND;

		// vibrate
		if(vibrate)
			mNotification.defaults |= Notification.DEFAULT_VIBRATE;

		// led
		mNotification.ledARGB = 0xff0000ff;
		// With FLAG_SHOW_LIGHTS set below, the LED blinks 1 s on and 3 s off.
		mNotification.ledOnMS = 1000;
		mNotification.ledOffMS = 3000;

		// flags
		mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

		// 创建RemoteView实例，将layout_notify加载到容器中
		/* RemoteViews描叙google 窗口可扩展的布局 */
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notify);

		// 指定通知栏的图标
		contentView.setImageViewResource(R.id.iv_nf_image, R.drawable.icon);

		// 指定通知文字提示信息
		contentView.setTextViewText(R.id.tv_nf_title, title);
		contentView.setTextViewText(R.id.tv_nf_text, message);

		// 和窗口扩展布局关联起来
		mNotification.contentView = contentView;

		Intent mIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Request code 0 and flags 0 give every notification the same PendingIntent, which opens
		// the app's launch activity.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,mIntent, 0);

		// 指定PendingIntent
		mNotification.contentIntent = contentIntent;
		return mNotification;
	}
	
 public void showDialog(Context context,String message, String title ) {
	 	AlertDialog d = new AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setIcon(R.drawable.icon)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Context mc = context.getApplicationContext();
				// OK starts an intent whose action is the package name; NEW_TASK is required when
				// starting from the application context.
				Intent intent = new Intent (mc.getPackageName());  
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mc.startActivity(intent);
			}
		})
        .setNegativeButton(android.R.string.cancel, null)
        .create();
		// TYPE_SYSTEM_ALERT lets the dialog show from a receiver's non-activity context; it needs
		// the system alert window permission.
		d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		d.show();
    }
}
