/*
 * Turns an alarm broadcast into a notification that opens AppActivity when tapped. An ACTION_LIFE
 * broadcast gets the lives-full message, and any other action, including none, gets the come-back
 * message.
 */
package org.cocos2dx.lua;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = "We miss you";
		String text = "Come back and fight!";
		if ("ACTION_LIFE".equals(intent.getAction())) {
			title = "Lives are full";
			text = "Your lives are back, come and play!";
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, AppActivity.class), 0);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is always 10, so a later alarm replaces the earlier notification rather than
		// adding a second one. The tests read it back under this id.
		notificationManager.notify(10, notification);
	}
}
