/*
 * After the launch and after each step, show() idles the main looper and prints only what is new
 * since its last call. Counters track toasts, dialogs and Lua calls, and a seen set tracks
 * notifications and alarms. The steps "ok" and "cancel" click the latest dialog, "alarm" sends the
 * next scheduled alarm, "touch" dispatches a tap and "quit" runs the activity to destroy. Any
 * other step calls public static AppActivity methods by name, with the text after a colon as the
 * argument.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.Signature;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test: Robolectric is the host. It launches AppActivity as the launcher would, with the install's
 * signing certificate, then takes the steps of -Dsteps (comma-separated) and prints what a player sees and what
 * reached the Lua. Surefire's default run leaves it out; run it with -Dtest=Play.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	/**
	 * Holds the notifications and alarms already printed, so each is printed once even though the
	 * shadows keep returning them.
	 */
	private final Set<Object> seen = new HashSet<Object>();
	/**
	 * Each counter is the number of items already printed from a shadow list that only grows. The
	 * for loops in show() resume from it.
	 */
	private int toasts, dialogs, luaCalls;

	@Test
	public void play() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(Files.readAllBytes(Paths.get("src/test/data/debug.cer"))) };
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// The launcher intent makes the start look like a tap on the app icon. setup() takes the
		// activity through create, start and resume.
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, launcher).setup();
		AppActivity activity = controller.get();
		System.out.println("> launch");
		// Only SENSOR_LANDSCAPE prints as landscape, and any other requested orientation prints as
		// portrait.
		System.out.println("orientation: " + (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				? "landscape" : "portrait") + ", screen kept on: "
				+ ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
		show();
		// With no property the split gives one empty string, and ",," gives empty entries. Both
		// are skipped below.
		for (String step : System.getProperty("steps", "").split(",")) {
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("> " + step);
			// The limit of 2 keeps any later colons in the argument, so "sendString:a:b" passes
			// "a:b".
			String[] call = step.split(":", 2);
			if (step.equals("ok") || step.equals("cancel")) {
				AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
				dialog.getButton(step.equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			} else if (step.equals("alarm")) {
				// getNextScheduledAlarm also removes the alarm from the shadow's list, so a second
				// "alarm" step fires the following one.
				shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
			} else if (step.equals("touch")) {
				MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
				System.out.println("touch taken: " + activity.dispatchTouchEvent(tap));
			} else if (step.equals("quit")) {
				controller.pause().stop().destroy();
			} else {
				// getMethods() lists only public methods, and overloads that share the name are
				// all invoked.
				for (Method method : AppActivity.class.getMethods()) {
					if (method.getName().equals(call[0]) && Modifier.isStatic(method.getModifiers())) {
						// Only the first parameter's type is used: an int parameter gets the
						// argument parsed, and any other type gets the string. For example,
						// "setAlarmNotif:60" calls setAlarmNotif(60), and "getKeyId" is called
						// with no arguments.
						Object[] args = method.getParameterCount() == 0 ? new Object[0]
								: new Object[] { method.getParameterTypes()[0] == int.class ? Integer.valueOf(call[1]) : call[1] };
						Object result = method.invoke(null, args);
						// Void methods print nothing. Results of other methods, including null,
						// are printed.
						if (method.getReturnType() != void.class) {
							System.out.println(call[0] + " returns " + result);
						}
					}
				}
			}
			show();
		}
	}

	private void show() {
		// Idling first lets posted work run, including GL-thread events that the stub view posts
		// to the main looper, before anything is read.
		ShadowLooper.idleMainLooper();
		for (; toasts < ShadowToast.shownToastCount(); toasts++) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (; dialogs < shown.size(); dialogs++) {
			AlertDialog dialog = (AlertDialog) shown.get(dialogs);
			// The positive button is always printed, and the negative one only when its text is
			// not empty.
			String buttons = "[" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]";
			if (dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().length() > 0) {
				buttons += " [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]";
			}
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + " " + buttons);
		}
		Intent started;
		// getNextStartedActivity takes each intent off the shadow's queue, so this loop drains it
		// and prints each start once.
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			System.out.println("activity started: " + started);
		}
		NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : notificationManager.getActiveNotifications()) {
			// Notifications are matched by object, so a replacement posted under the same id is a
			// new object and is printed again.
			if (seen.add(posted.getNotification())) {
				System.out.println("notification " + posted.getId() + ": " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
						+ " / " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
			if (seen.add(alarm)) {
				// Adding 500 before dividing rounds the time left to the nearest second: 59,600 ms
				// gives (59,600 + 500) / 1000 = 60 s.
				System.out.println("alarm set: " + shadowOf(alarm.operation).getSavedIntent().getAction() + " in "
						+ (alarm.getTriggerAtMs() - System.currentTimeMillis() + 500) / 1000 + " s");
			}
		}
		List<ShadowLog.LogItem> lua = ShadowLog.getLogsForTag("Lua");
		for (; luaCalls < lua.size(); luaCalls++) {
			System.out.println("Lua: " + lua.get(luaCalls).msg);
		}
	}
}
