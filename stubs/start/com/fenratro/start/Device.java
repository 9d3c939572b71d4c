/*
 * The device's and the missing pages' part, for the start and the tests: it runs GameActivity under Robolectric
 * with the stand-in servers up, runs the main looper and waits for the app's threads, finishes the pages the app
 * loads, brings the app's own activities to the front, acts on the page's lines and prints what the app does.
 */
package com.fenratro.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorvivia.engine.DroidGame;
import com.dorvivia.util.config;
import com.fenratro.R;
import com.fenratro.chs.GameActivity;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.AudioHandler;
import org.apache.cordova.NativeJsCall;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

public class Device {
	/** the tags of the logs shown as log: lines */
	static final Set<String> LOG_TAGS = Set.of("LogTrack", "StandInPlatform");
	static Device current;
	/** true in tests: System.exit throws instead of ending the JVM */
	public static boolean exitThrows;

	final PrintStream out;
	final Application app = RuntimeEnvironment.getApplication();
	public GameActivity game;
	public boolean exited;
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	final List<Object[]> pages = new ArrayList<>();
	final List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
	final Set<Thread> known = new HashSet<>(Thread.getAllStackTraces().keySet());
	final Set<Object> seen = new HashSet<>();
	int toasts, dialogs, broadcasts, logs, notifications;
	boolean muted;
	NativeJsCall jsCall;
	AudioHandler sounds;

	Device(PrintStream out) {
		this.out = out;
		current = this;
		logs = ShadowLog.getLogs().size();
	}

	/** Starts the servers and the game, and runs it until its start is done. */
	public static Device start(PrintStream out, boolean ejecta) throws Exception {
		Servers.start(new File(System.getProperty("server", "stubs/update")));
		if (System.getSecurityManager() == null) {
			System.setSecurityManager(new SecurityManager() {
				// Every permission check passes here, unlike the JDK's SecurityManager, which
				// checks each one against the caller's access control context.
				@Override
				public void checkPermission(Permission perm) {
				}

				// The JDK's checkExit decides by the exit permission; this one lets any exit
				// through unless a frame's method name ends in exitGame, and then prints exit
				// once, sets exited and throws only when exitThrows is set.
				@Override
				public void checkExit(int status) {
					if (!StackWalker.getInstance().walk(frames -> frames.anyMatch(f -> f.getMethodName().endsWith("exitGame")))) {
						return;
					}
					if (!current.exited) {
						current.out.println("exit");
					}
					current.exited = true;
					if (exitThrows) {
						throw new SecurityException("exit");
					}
				}
			});
		}
		Device device = new Device(out);
		DroidGame.finishInitWebView = false;
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.alipay.android.app";
		shadowOf(device.app.getPackageManager()).installPackage(alipay);
		Contacts.people.clear();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).create();
		if (ejecta) {
			config.ENABLE_EJECTA = true;
		}
		device.stack.add(controller.start().postCreate(null).resume().visible());
		device.game = controller.get();
		device.settle(4000);
		out.println("screen: " + tree(((ViewGroup) device.game.findViewById(android.R.id.content)).getChildAt(0)));
		return device;
	}

	/** Acts on one line of the page (see README) and runs the device on for a second. */
	public void act(String line) throws Exception {
		long ms = 1000;
		String[] words = line.split(" ");
		try {
			if (line.startsWith("droid.")) {
				droid(line);
			} else if (words[0].equals("page")) {
				WebView view = front();
				page(view).title = line.substring(5);
				page(view).getWebViewClient().onPageFinished(view, view.getUrl());
			} else if (line.equals("back")) {
				Activity activity = stack.get(stack.size() - 1).get();
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else if (line.equals("ok") || line.equals("cancel")) {
				AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing()) {
					dialog.getButton(line.equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE)
							.performClick();
				}
			} else if (words[0].equals("pick")) {
				Contacts.people.add(new String[] { words[1], words[2], words[3] });
				for (ShadowActivity.IntentForResult result : forResult) {
					if (Intent.ACTION_PICK.equals(result.intent.getAction())) {
						forResult.remove(result);
						// Unlike a device's picker, no screen is shown: the first pending
						// ACTION_PICK request gets RESULT_OK at once with the URI of the contact
						// just added, whose id is the list size.
						shadowOf(game).receiveResult(result.intent, Activity.RESULT_OK, new Intent().setData(
								Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + Contacts.people.size())));
						break;
					}
				}
			} else if (line.equals("screen off")) {
				app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
				stack.get(stack.size() - 1).pause();
			} else if (line.equals("screen on")) {
				stack.get(stack.size() - 1).resume();
				app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
			} else if (words[0].equals("exec")) {
				if (jsCall == null) {
					jsCall = new NativeJsCall();
					jsCall.ctx = game;
				}
				PluginResult result = jsCall.execute(words[1], new JSONArray("[" + line.substring(5 + words[1].length()) + "]"), "1");
				out.println("result: " + result.getStatus() + (jsCall.isSynch(words[1]) ? " synch" : ""));
			} else if (words[0].equals("sound")) {
				if (sounds == null) {
					sounds = new AudioHandler();
					sounds.ctx = game;
				}
				sounds.execute(words[1].equals("load") ? "loadSound" : "startPlaying",
						new JSONArray(Arrays.asList(words).subList(2, words.length)), "1");
			} else if (words[0].equals("wait")) {
				// Each scheduled alarm due within the coming ms fires at once, before the wait
				// runs, not at its trigger time as AlarmManager would fire it.
				ms = Long.parseLong(words[1]);
				AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
				for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
					if (alarm.getTriggerAtMs() <= System.currentTimeMillis() + ms) {
						shadowOf(alarms).fireAlarm(alarm);
					}
				}
			} else if (!line.isEmpty()) {
				WebView view = front();
				WebViewClient client = page(view).getWebViewClient();
				if (!client.shouldOverrideUrlLoading(view, line)) {
					view.loadUrl(line);
				}
			}
		} catch (SecurityException e) {
			// System.exit in a test
		}
		broadcasts = shadowOf(app).getBroadcastIntents().size();
		try {
			settle(ms);
		} catch (SecurityException e) {
			// System.exit in a test
		}
	}

	/** droid.NAME(ARGS): a call on the page's droid object, ARGS as in JavaScript. */
	void droid(String line) throws Exception {
		Matcher m = Pattern.compile("droid\\.(\\w+)\\((.*)\\)").matcher(line);
		m.matches();
		JSONArray args = new JSONArray("[" + m.group(2) + "]");
		Object droid = page(game.getWebView()).getJavascriptInterface("droid");
		for (Method method : droid.getClass().getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(m.group(1)) && types.length == args.length()) {
				Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					values[i] = types[i] == long.class ? args.getLong(i)
							: types[i] == int.class ? args.getInt(i)
							: types[i] == boolean.class ? args.getBoolean(i) : args.getString(i);
				}
				method.setAccessible(true);
				Object result;
				try {
					result = method.invoke(droid, values);
				} catch (InvocationTargetException e) {
					throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
				}
				if (method.getReturnType() != void.class) {
					out.println("return: " + result);
				}
				return;
			}
		}
		throw new IllegalArgumentException("no droid." + m.group(1) + " with " + args.length() + " arguments");
	}

	/** The web view of the front activity. */
	WebView front() {
		Activity activity = stack.get(stack.size() - 1).get();
		return activity instanceof DroidGame ? ((DroidGame) activity).getWebView()
				: find(activity.getWindow().getDecorView());
	}

	static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static Page page(WebView view) {
		return (Page) Shadow.extract(view);
	}

	static void loaded(WebView view, String url) {
		if (current == null) {
			return;
		}
		if (url.startsWith("javascript:")) {
			current.out.println("js: " + url.substring("javascript:".length()));
		} else {
			current.out.println("load: " + url);
			current.pages.add(new Object[] { view, url });
		}
	}

	/** Runs the main looper and the app's threads for ms of device time, and reports what happens. */
	public void settle(long ms) throws Exception {
		ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
		// Device time moves only through idleFor in 100 ms steps: for ms = 1000 the inner loop
		// runs at t = 0, 100, ... 1000 and the clock moves ten times. New threads named Thread-
		// are joined, up to 60 s each, before each check, so their work counts as instant.
		for (long t = 0;; t += 100) {
			do {
				report();
				looper.idle();
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					if (!known.contains(thread) && thread.getName().startsWith("Thread-")) {
						thread.join(60000);
					}
				}
				report();
			} while (finishPages() || !looper.isIdle());
			if (t >= ms) {
				return;
			}
			looper.idleFor(Duration.ofMillis(100));
		}
	}

	/** The page's part: each page a web view loads finishes, with the title of a local page. */
	boolean finishPages() throws Exception {
		if (pages.isEmpty()) {
			return false;
		}
		Object[] page = pages.remove(0);
		WebView view = (WebView) page[0];
		String url = (String) page[1];
		Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(
				url.startsWith("file://") && new File(url.substring(7)).isFile()
						? new String(Files.readAllBytes(new File(url.substring(7)).toPath())) : "");
		page(view).title = title.find() ? title.group(1) : null;
		WebViewClient client = page(view).getWebViewClient();
		if (client != null) {
			// Each page starts and finishes at once, with no loading time and no error callbacks.
			client.onPageStarted(view, url, null);
			client.onPageFinished(view, url);
		}
		return true;
	}

	void report() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			out.println("start: " + describe(intent));
			ShadowActivity.IntentForResult result;
			while ((result = shadowOf(game).getNextStartedActivityForResult()) != null) {
				if (result.requestCode >= 0) {
					forResult.add(result);
				}
			}
			// Only intents aimed at a class of the app's own package are built as activities and
			// pushed, with the one under them paused and stopped; any other started intent is only
			// printed and opens nothing.
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
				ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
				top.pause().stop();
				stack.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).setup());
			}
		}
		for (int i = stack.size() - 1; i > 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			Activity activity = controller.get();
			if (activity.isFinishing()) {
				int code = shadowOf(activity).getResultCode();
				Intent data = shadowOf(activity).getResultIntent();
				out.println("finish: " + activity.getClass().getSimpleName() + " result " + code
						+ (data == null ? "" : describe(data)));
				stack.remove(i);
				controller.pause().stop().destroy();
				for (ShadowActivity.IntentForResult result : forResult) {
					if (result.intent.filterEquals(activity.getIntent())) {
						forResult.remove(result);
						shadowOf(game).receiveResult(result.intent, code, data);
						break;
					}
				}
				if (i == stack.size() && !stack.get(i - 1).get().isFinishing()) {
					stack.get(i - 1).restart().resume();
				}
			}
		}
		if (game.isFinishing() && !game.isDestroyed()) {
			stack.get(0).pause().stop().destroy();
		}
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		if (audio.isStreamMute(AudioManager.STREAM_MUSIC) != muted) {
			muted = !muted;
			out.println("sound: music " + (muted ? "muted" : "unmuted"));
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (; dialogs < shown.size(); dialogs++) {
			Dialog dialog = shown.get(dialogs);
			String text = "dialog:";
			if (dialog instanceof AlertDialog) {
				text += " " + shadowOf((AlertDialog) dialog).getTitle() + ": "
						+ shadowOf((AlertDialog) dialog).getMessage();
				for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
					if (((AlertDialog) dialog).getButton(button) != null
							&& ((AlertDialog) dialog).getButton(button).getVisibility() == View.VISIBLE) {
						text += " [" + ((AlertDialog) dialog).getButton(button).getText() + "]";
					}
				}
			}
			out.println(text);
		}
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (; broadcasts < sent.size(); broadcasts++) {
			out.println("broadcast: " + describe(sent.get(broadcasts)));
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		StatusBarNotification[] active = shadowOf(nm).getActiveNotifications();
		if (active.length == 0 && notifications > 0) {
			out.println("notification: cleared");
		}
		notifications = active.length;
		for (StatusBarNotification posted : active) {
			Notification n = posted.getNotification();
			if (seen.add(n)) {
				View view = n.contentView.apply(app, null);
				out.println("notification: " + posted.getId() + " "
						+ ((TextView) view.findViewById(R.id.tv_nf_title)).getText() + ": "
						+ ((TextView) view.findViewById(R.id.tv_nf_text)).getText());
			}
		}
		List<ShadowLog.LogItem> items = ShadowLog.getLogs();
		for (; logs < items.size(); logs++) {
			if (LOG_TAGS.contains(items.get(logs).tag)) {
				out.println("log: " + items.get(logs).tag + ": " + items.get(logs).msg);
			}
		}
	}

	static String describe(Intent intent) {
		String text = intent.getComponent() != null ? intent.getComponent().getClassName()
				: intent.getAction() != null ? intent.getAction() : "";
		if (intent.getData() != null) {
			text += " " + intent.getData();
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			List<String> keys = new ArrayList<>(extras.keySet());
			Collections.sort(keys);
			for (String key : keys) {
				text += " " + key + "=" + extras.get(key);
			}
		}
		return text;
	}

	static String tree(View view) {
		String text = view.getClass().getSimpleName();
		if (view.getId() > 0) {
			text += "#" + view.getResources().getResourceEntryName(view.getId());
		}
		if (view.getVisibility() != View.VISIBLE) {
			text += "(hidden)";
		}
		if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
			List<String> children = new ArrayList<>();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				children.add(tree(((ViewGroup) view).getChildAt(i)));
			}
			text += "[" + String.join(", ", children) + "]";
		}
		return text;
	}
}
