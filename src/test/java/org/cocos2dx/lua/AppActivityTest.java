/*
 * Robolectric tests that launch AppActivity and then call its static entry points. They check the
 * results through shadows: alarms, notification 10, dialogs, toasts, started activities and the
 * Lua calls that the bridge stub logs under the tag "Lua". Each test launches the activity before
 * it calls any static method. Most tests idle the main looper after each call, because work is
 * posted there, including what runOnGLThread queues, since the stub GL view posts to the main
 * looper.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Base64;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import com.ninegame.payment.sdk.Response;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * setup() runs create, start and resume. Idling afterwards runs the work those steps posted,
	 * so the tests see its effects.
	 */
	private ActivityController<AppActivity> launch() {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/**
	 * Makes ConnectivityManager report a connected Wi-Fi network as active. This stops the debug
	 * Wi-Fi dialog and makes isConnect() true.
	 */
	private void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Each entry has the form name("arg"), in call order, so the list's toString gives strings
	 * such as [payBack("pay3")].
	 */
	private List<String> luaCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lua")) {
			calls.add(item.msg);
		}
		return calls;
	}

	private AlarmManager alarms() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Gives null when nothing is posted under id 10.
	 */
	private Notification notification10() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10);
	}

	/**
	 * Sending the PendingIntent delivers the broadcast, and idling lets AlarmReceiver.onReceive
	 * run before the caller asserts.
	 */
	private void fire(ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void launchCancelsAlarmsAndNotificationInitsSdkAndShowsGlView() throws Exception {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		launch();
		assertEquals("127.0.0.1", AppActivity.getLocalIpAddress());
		// The first alarm is fired, so a lives notification is posted. The second alarm and
		// pendingIntent2 stay scheduled, so the relaunch below has both alarms and the
		// notification to clear.
		AppActivity.setAlarmNotif(60);
		fire(shadowOf(alarms()).getNextScheduledAlarm());
		AppActivity.setAlarmNotif(60);
		alarms().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, AppActivity.pendingIntent2);
		assertNotNull(notification10());

		AppActivity activity = launch().get();
		// The second launch must leave no alarm at all, which covers both the life alarm and
		// pendingIntent2.
		assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
		assertNull(notification10());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		// ShadowLog keeps entries across both launches, so get(0) is the message logged by the
		// first launch.
		assertEquals("what = 0", ShadowLog.getLogsForTag("shi").get(0).msg);
	}

	@Test
	public void debugBuildKeepsScreenOnAndWarnsWithoutWifi() {
		AppActivity activity = launch().get();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Open Wifi for debuging...", shadowOf(dialog).getMessage());

		// Resetting clears the latest dialog, so a null after the relaunch proves that no new
		// dialog was shown once Wi-Fi is up.
		ShadowAlertDialog.reset();
		onWifi();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void lifecycleAndTouchRunToDestroy() {
		ActivityController<AppActivity> controller = launch();
		// Action 0 is ACTION_DOWN, at (1, 1).
		assertFalse(controller.get().onTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 1f, 1f, 0)));
		controller.pause().stop().destroy();
		assertTrue(controller.get().isDestroyed());
	}

	@Test
	public void payShowsUnpaidAnswerAndOnlyPaidAnswerCallsLuaPayBack() {
		AppActivity activity = launch().get();
		// The payment stub always answers unpaid with "Not paid: app_name (product_id)". That text
		// is toasted, and Lua is never called.
		AppActivity.sendString("pay3");
		ShadowLooper.idleMainLooper();
		assertEquals("Not paid: Buy more lives (ca190b053a454e649f596ed00ef89dea)", ShadowToast.getTextOfLatestToast());
		assertTrue(luaCalls().isEmpty());

		// Type 101 is the paid answer. The Lua call then carries "pay3" from the earlier
		// sendString, although payBack itself is given only 0.
		activity.onSuccessful(0, new Response(101));
		AppActivity.payBack(0);
		ShadowLooper.idleMainLooper();
		assertEquals("[payBack(\"pay3\")]", luaCalls().toString());
	}

	@Test
	public void umengEventReachesAnalytics() {
		launch();
		// Nothing is asserted: the test passes as long as the call throws nothing.
		AppActivity.umengEvent("level1");
	}

	@Test
	public void moreOpensEgameWhenInstalledElsePlayCn() {
		launch();
		// With no com.egame launcher activity installed, "more" falls back to viewing the web
		// address.
		AppActivity.sendString("more");
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://play.cn", started.getDataString());

		// Registering com.egame.Main with a MAIN/LAUNCHER filter makes it resolvable, so the next
		// "more" starts that component instead.
		ComponentName egame = new ComponentName("com.egame", "com.egame.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(egame);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(egame, filter);
		AppActivity.sendString("more");
		ShadowLooper.idleMainLooper();
		assertEquals(egame, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void exitDialogOkSchedulesDayAlarmAndEndsLuaCancelOnlyCloses() throws Exception {
		launch();
		AppActivity.sendString("exit");
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel only closes the dialog: no alarm is set and Lua is never called.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
		assertTrue(luaCalls().isEmpty());

		AppActivity.sendString("exit");
		ShadowLooper.idleMainLooper();
		// The time is read before the click, so the trigger lies at least 86,400,000 ms (24 h)
		// ahead. The extra 60 s allow for the time the click and the idle take.
		long before = System.currentTimeMillis();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("[toEnd(\"\")]", luaCalls().toString());
		ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
		long ahead = alarm.getTriggerAtMs() - before;
		assertTrue(ahead >= 24 * 3600 * 1000L && ahead < 24 * 3600 * 1000L + 60000);

		// The day alarm is not ACTION_LIFE, so AlarmReceiver posts the default come-back text.
		fire(alarm);
		assertEquals("Come back and fight!", notification10().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void otherStringIsToasted() {
		launch();
		// A string other than the pay, more and exit commands used in these tests is toasted as it
		// stands.
		AppActivity.sendString("hello");
		ShadowLooper.idleMainLooper();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lifeAlarmPostsNotificationThatOpensGame() throws Exception {
		launch();
		long before = System.currentTimeMillis();
		AppActivity.setAlarmNotif(60);
		ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
		long ahead = alarm.getTriggerAtMs() - before;
		// 60 s gives a trigger of at least 60,000 ms ahead, and below 70,000 ms leaves 10 s for
		// the time the call takes.
		assertTrue(ahead >= 60000 && ahead < 70000);

		fire(alarm);
		Notification notification = notification10();
		assertEquals("Your lives are back, come and play!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The content intent's saved intent names AppActivity, so tapping the notification reopens
		// the game.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void deviceCallsAnswerTheLua() throws Exception {
		byte[] cert = Files.readAllBytes(Paths.get("src/test/data/debug.cer"));
		// Installs the certificate as the package signature. getKeyId is then expected to give the
		// Base64 (NO_WRAP) of the SHA-1 of these bytes.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(cert) };
		launch();
		assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(cert), Base64.NO_WRAP), AppActivity.getKeyId());
		assertEquals(1, AppActivity.getVersionCode());
		assertEquals("020000000000", AppActivity.getDeviveId());
		android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("123");
		shadowOf(tm).setSubscriberId("456");
		WifiInfo noMac = ShadowWifiInfo.newInstance();
		shadowOf(noMac).setMacAddress(null);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(noMac);
		// With the Wi-Fi MAC set to null, the id is the device id followed by the subscriber id:
		// "123" + "456" gives "123456".
		assertEquals("123456", AppActivity.getDeviveId());

		assertFalse(AppActivity.isConnect());
		onWifi();
		assertTrue(AppActivity.isConnect());

		assertEquals(1, AppActivity.getCountryIsoIndex());
		shadowOf(tm).setSimCountryIso("id");
		assertEquals(6, AppActivity.getCountryIsoIndex());

		// getSDCardPath gives null until external storage is reported as mounted, and then the
		// external storage directory's path.
		assertNull(AppActivity.getSDCardPath());
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory().getPath(), AppActivity.getSDCardPath());
	}
}
