/*
 * Main screen. onCreate stores the activity and its widgets in static fields that other classes
 * use, and wires play and pause to one GenericOnTouchListner. It also pauses on ringing calls,
 * registers for error and screen broadcasts, and schedules an hourly RELOAD alarm. Launch extras
 * can play a notified song, open the player drawer or start an update. The static helpers need
 * onCreate to have run, except cancelAlarm, which skips when no context is set.
 */
package com.zenlelia.venus.bollywood_khan;

import android.app.*;
import android.content.*;
import android.os.Bundle;
import android.telephony.*;
import android.view.View;
import android.widget.*;

import com.zenlelia.venus.bollywood_khan.util.AudioPlayerBroadcastReceiver;

public class MainActivity extends Activity {
	public static Context cContext;
	public static boolean appExited, isOnResume;
	public static View youTubeView;
	public static Button playButton;
	public static NotificationHelper mNotificationHelper;
	public static SlidingDrawer mainPlayerDrawer;
	// A subclass: the Robolectric host hands explicit broadcasts to every receiver of their class
	private AudioPlayerBroadcastReceiver receiver = new AudioPlayerBroadcastReceiver() {
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		cContext = this;
		appExited = false;
		youTubeView = findViewById(R.id.youTubeView);
		playButton = findViewById(R.id.playButton);
		mainPlayerDrawer = findViewById(R.id.mainPlayerDrawer);
		mNotificationHelper = new NotificationHelper(this);
		GenericOnTouchListner listener = new GenericOnTouchListner();
		playButton.setOnTouchListener(listener);
		findViewById(R.id.pauseButton).setOnTouchListener(listener);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(new WhitePhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { Constants.ERR_TIMEOUT, Constants.ERR_SERVER, Constants.ERR_NETWORK, Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF }) filter.addAction(action);
		// Registered in code because Android delivers screen on and off only to registered
		// receivers; onDestroy unregisters it.
		registerReceiver(receiver, filter);
		((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, reloadIntent());

		Intent intent = getIntent();
		if (intent.getStringArrayExtra("noti_songDetails") != null) {
			PlaySong(intent.getStringArrayExtra("noti_songDetails"));
			mainPlayerDrawer.open();
		}
		if (intent.getStringExtra("upgrade") != null) CommonMethods.UpdateApp(Constants.strBaseUrl + Constants.apkName, this);
		if ("songInfoNotification".equals(intent.getStringExtra("from1"))) mainPlayerDrawer.open();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		appExited = true;
		super.onDestroy();
	}

	/**
	 * cancelAlarm rebuilds the same class, action and request code, so its cancel matches the
	 * alarm set in onCreate.
	 */
	private static PendingIntent reloadIntent() {
		Intent i = new Intent(cContext, AudioPlayerBroadcastReceiver.class).setAction(Constants.RELOAD);
		return PendingIntent.getBroadcast(cContext, 0, i, 0);
	}

	public static void cancelAlarm() {
		if (cContext != null) ((AlarmManager) cContext.getSystemService(ALARM_SERVICE)).cancel(reloadIntent());
	}

	public static void firePuaseButtonTouch() {
		if (GenericOnTouchListner.mediaPlayer != null && GenericOnTouchListner.mediaPlayer.isPlaying()) GenericOnTouchListner.mediaPlayer.pause();
	}

	public static void firePlayButtonTouch(String url) {
		// A new URL becomes a row with the URL in all three columns, so the notification title
		// shows the URL.
		if (url.equals(Constants.strCurrentSong_URL)) GenericOnTouchListner.playButtonClick(playButton);
		else PlaySong(new String[] { url, url, url });
	}

	public static void PlaySong(String[] details) {
		int i = 0;
		while (i < GenericOnTouchListner.arrPlayList.size() && !GenericOnTouchListner.arrPlayList.get(i)[2].equals(details[2])) i++;
		if (i == GenericOnTouchListner.arrPlayList.size()) GenericOnTouchListner.arrPlayList.add(details);
		GenericOnTouchListner.playSong(i);
		// Runs after playSong, so the notification shows the song just selected.
		CommonMethods.createSongInfoNotification();
	}
}
