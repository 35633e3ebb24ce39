/*
 * Downloads queued songs, one per intent that carries downloadNext, on IntentService's single
 * worker thread. The first queue row is removed and its column-2 URL is saved into the app's files
 * directory. That column is then rewritten to the local path and the row is saved under category
 * "download". Notification 2 is posted, and its tap broadcasts ACTION_PLAY with that path.
 */
package com.zenlelia.venus.bollywood_khan.services;

import android.app.*;
import android.content.Intent;
import android.util.Log;

import com.zenlelia.venus.bollywood_khan.reemparser.ReemParser;
import com.zenlelia.venus.bollywood_khan.util.AudioPlayerBroadcastReceiver;

import java.io.*;
import java.net.URL;
import java.util.ArrayList;

public class DownloadServices8 extends IntentService {
	public static ArrayList<String[]> arrDownloadQueue = new ArrayList<String[]>();

	public DownloadServices8() {
		super("DownloadServices8");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if ("downloadNext".equals(intent.getStringExtra("downloadNextSong")) && !arrDownloadQueue.isEmpty()) download(arrDownloadQueue.remove(0));
	}

	private void download(String[] song) {
		// Named after the text past the last '/', so .../songs/song.wav becomes song.wav.
		File file = new File(getFilesDir(), song[2].substring(song[2].lastIndexOf('/') + 1));
		try {
			InputStream in = new URL(song[2]).openStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
			out.close();
			in.close();
		} catch (IOException e) {
			Log.e("DownloadServices8", song[2], e);
			// The row has already left the queue, so a failed download is not retried.
			return;
		}
		song[2] = file.getPath();
		ArrayList<String[][]> records = new ArrayList<String[][]>();
		records.add(new String[][] { song });
		new ReemParser().saveSongs(records, "download", this);
		Intent i = new Intent(this, AudioPlayerBroadcastReceiver.class).setAction("com.zenlelia.venus.bollywood_khan.ACTION_PLAY");
		i.putExtra("from", "downloadNotification").putExtra("song_url", song[2]).putExtra("song_title", song[1]);
		Notification n = new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download_done).setContentTitle(song[1]).setAutoCancel(true)
				.setContentIntent(PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT)).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(2, n);
	}
}
