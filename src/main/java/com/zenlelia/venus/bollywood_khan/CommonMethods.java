/*
 * Shared helpers for the song notification, saved song details, app updates and error alerts. The
 * notification reads the playlist and current index held by GenericOnTouchListner and
 * Constants.strCurrentSong_URL, so a song must be selected first. Each of its buttons, and its
 * tap, broadcasts an action to AudioPlayerBroadcastReceiver. The alerts keep
 * Constants.ERR_MSG_SHOWN true until OK is pressed.
 */
package com.zenlelia.venus.bollywood_khan;

import android.app.*;
import android.content.*;
import android.net.Uri;

import com.zenlelia.venus.bollywood_khan.util.AudioPlayerBroadcastReceiver;

public class CommonMethods {

	/**
	 * Notification id 1 means each call replaces the previous song notification, and
	 * NotificationHelper.clearNotification cancels that same id. The title is column 1 of the
	 * current playlist row.
	 */
	public static void createSongInfoNotification() {
		Context c = MainActivity.cContext;
		Notification n = new Notification.Builder(c).setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(GenericOnTouchListner.arrPlayList.get(GenericOnTouchListner.iCurrentSong)[1])
				.setContentIntent(songAction(c, "ACTION_PLAY_SONGINFONOTI"))
				.addAction(android.R.drawable.ic_media_previous, "Previous", songAction(c, "PREVIOUS"))
				.addAction(android.R.drawable.ic_media_pause, "Pause", songAction(c, "PAUSE"))
				.addAction(android.R.drawable.ic_media_next, "Next", songAction(c, "NEXT"))
				.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Close", songAction(c, "CLOSENOTI")).build();
		((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, n);
		Constants.bIsSongNoti = true;
	}

	/**
	 * All of these share request code 0 but differ in action, which Android uses to tell
	 * PendingIntents apart, so the five stay separate. FLAG_UPDATE_CURRENT refreshes song_url each
	 * time they are rebuilt.
	 */
	private static PendingIntent songAction(Context c, String action) {
		Intent i = new Intent(c, AudioPlayerBroadcastReceiver.class).setAction("com.zenlelia.venus.bollywood_khan." + action);
		i.putExtra("from", "songInfoNotification").putExtra("song_url", Constants.strCurrentSong_URL);
		return PendingIntent.getBroadcast(c, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static String[] getSongDetails(String url, Context context) {
		String details = context.getSharedPreferences("songs", Context.MODE_PRIVATE).getString(url, null);
		// Values come from ReemParser.saveSongs as the row joined with '|' plus the category last;
		// null means the URL was never saved.
		return details == null ? null : details.split("\\|");
	}

	public static void UpdateApp(String apkUrl, Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void openConnetionTimeoutAlert(Context context) {
		openAlert(context, "The connection timed out.");
	}

	public static void openInternalServerAlert(Context context) {
		openAlert(context, "The server had an error.");
	}

	public static void openNetworkAlert(Context context) {
		openAlert(context, "No network connection.");
	}

	private static void openAlert(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Constants.ERR_MSG_SHOWN = false;
			}
		}).show();
		Constants.ERR_MSG_SHOWN = true;
	}
}
