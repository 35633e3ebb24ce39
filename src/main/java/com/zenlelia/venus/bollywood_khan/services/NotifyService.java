/*
 * Fetches the current notification row from the gateway and posts it as notification 1000000.
 * Tapping it broadcasts ACTION_ plus column 0 to AudioPlayerBroadcastReceiver, with the title,
 * item id and details as extras. It also sets a one-day RTC alarm that broadcasts CLEARNOTI. Only
 * the first row of the first table is used.
 */
package com.zenlelia.venus.bollywood_khan.services;

import android.app.*;
import android.content.Intent;

import com.zenlelia.venus.bollywood_khan.Constants;
import com.zenlelia.venus.bollywood_khan.reemparser.ReemParser;
import com.zenlelia.venus.bollywood_khan.util.AudioPlayerBroadcastReceiver;

import java.util.*;

public class NotifyService extends IntentService {

	public NotifyService() {
		super("NotifyService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ArrayList<String[][]> tables = new ReemParser().getPlainRecord(Constants.strBaseUrl + "Gateway/GatewayServlet?RS=BRVenus&RId=GETNOTIFICATION", this);
		if (tables != null && !tables.isEmpty()) showNotification(tables.get(0)[0]);
	}

	private void showNotification(String[] row) {
		Intent i = new Intent(this, AudioPlayerBroadcastReceiver.class).setAction("com.zenlelia.venus.bollywood_khan.ACTION_" + row[0]);
		// copyOfRange drops the action and title, so the details start at the item id: a|b|c|d
		// gives c, d.
		i.putExtra("noti_songTitle", row[1]).putExtra("noti_item_id", row[2]).putExtra("noti_songDetails", Arrays.copyOfRange(row, 2, row.length));
		Notification n = new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_notify_more).setContentTitle(row[1]).setAutoCancel(true)
				.setContentIntent(PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT)).build();
		// FLAG_CANCEL_CURRENT discards any earlier CLEARNOTI PendingIntent before creating this
		// one.
		Intent clear = new Intent(this, AudioPlayerBroadcastReceiver.class).setAction("com.zenlelia.venus.bollywood_khan.CLEARNOTI");
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				PendingIntent.getBroadcast(this, 0, clear, PendingIntent.FLAG_CANCEL_CURRENT));
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1000000, n);
	}
}
