/*
 * Robolectric tests of the app as a whole. Activities and services are built in-process, and
 * broadcasts run on the main looper only when idle() drains it. Network calls reach a local
 * Gateway that starts once and is shared by every test. reset clears the static playback, list and
 * flag state before each test, and await polls background work for up to about five seconds.
 */
package com.zenlelia.venus.bollywood_khan;

import static android.media.AudioManager.*;
import static com.zenlelia.venus.bollywood_khan.Constants.*;
import static com.zenlelia.venus.bollywood_khan.GenericOnTouchListner.*;
import static com.zenlelia.venus.bollywood_khan.MainActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import com.sun.net.httpserver.HttpServer;
import com.zenlelia.venus.bollywood_khan.reemparser.ReemParser;
import com.zenlelia.venus.bollywood_khan.services.*;
import com.zenlelia.venus.bollywood_khan.util.AudioPlayerBroadcastReceiver;
import java.nio.file.*;
import java.util.concurrent.Callable;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubs.Gateway;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	static final String PKG = "com.zenlelia.venus.bollywood_khan.";
	static HttpServer server;
	Application app = RuntimeEnvironment.getApplication();
	ShadowNotificationManager notes = shadowOf(app.getSystemService(NotificationManager.class));
	ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

	@Before
	public void reset() throws Exception {
		// Port 0 lets the OS pick a free port. Statics outlive a test instance, so the server
		// starts only once.
		if (server == null) server = Gateway.start(0);
		strBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		cContext = null;
		mediaPlayer = null;
		arrPlayList.clear();
		bpausebtnClicked = ERR_MSG_SHOWN = bIsSongNoti = false;
		arrDirtyProgramList.clear();
		astrProgramListSong.clear();
		// Every source gets a 1000 ms duration and no preparation delay; ShadowMediaPlayer needs
		// such info before it accepts setDataSource.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * Row in the playlist layout (id, title, URL). The query keeps the URLs distinct while all of
	 * them serve one file.
	 */
	static String[] song(String id) {
		return new String[] { id, "Song " + id, strBaseUrl + "songs/song.wav?" + id };
	}

	static boolean playing() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Up to 200 tries 25 ms apart, draining the main looper between them so posted broadcasts run;
	 * fails if the condition never holds.
	 */
	static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue(done.call());
	}

	/**
	 * Drains the looper after sending so the receiver has run before the caller asserts.
	 */
	static void tap(PendingIntent p) throws Exception {
		p.send();
		idle();
	}

	static MainActivity open(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * A single ACTION_DOWN is all GenericOnTouchListner acts on.
	 */
	static void touch(int id) {
		mainPlayerDrawer.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	static String name(Intent intent) {
		return intent.getComponent().getShortClassName();
	}

	Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	Intent send(Intent intent) {
		app.sendBroadcast(intent);
		idle();
		return started();
	}

	Intent toReceiver(String action) {
		return new Intent(app, AudioPlayerBroadcastReceiver.class).setAction(PKG + action);
	}

	/**
	 * Closed-app path: the broadcast starts an activity and that intent builds SplashActivity. The
	 * MainActivity it forwards to is set up, then destroyed. Returns the broadcast's intent.
	 */
	Intent viaSplash(Intent broadcast) {
		Intent splash = send(broadcast);
		Robolectric.buildActivity(SplashActivity.class, splash).setup();
		Robolectric.buildActivity(MainActivity.class, started()).setup().destroy();
		return splash;
	}

	/**
	 * Polls until a service start is recorded, then returns and consumes it.
	 */
	Intent startedService(String action) throws Exception {
		send(new Intent(action));
		await(() -> shadowOf(app).peekNextStartedService() != null);
		return shadowOf(app).getNextStartedService();
	}

	/**
	 * The launcher intent resolved from the manifest must reach MainActivity through the splash.
	 */
	@Test
	public void launcherShowsMainActivity() {
		Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		Intent main = started();
		assertEquals(".MainActivity", name(main));
		System.out.println("Shows " + open(main).getTitle() + ": a drawer with " + playButton.getText() + " and Pause");
	}

	/**
	 * Uses the focus listener from the last play request. Transient loss pauses and regaining
	 * focus resumes, unless the user paused. Full loss pauses and abandons focus with that
	 * listener. Outgoing and ringing calls also pause.
	 */
	@Test
	public void audioFocusAndCallsPauseAndResumeUnlessUserPaused() {
		open(null);
		PlaySong(song("1"));
		AudioManager am = app.getSystemService(AudioManager.class);
		OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(playing());
		focus.onAudioFocusChange(AUDIOFOCUS_GAIN);
		assertTrue(playing());
		touch(R.id.pauseButton);
		focus.onAudioFocusChange(AUDIOFOCUS_GAIN);
		assertFalse(playing());
		touch(R.id.playButton);
		focus.onAudioFocusChange(AUDIOFOCUS_LOSS);
		assertFalse(playing());
		assertSame(focus, shadowOf(am).getLastAbandonedAudioFocusListener());
		touch(R.id.playButton);
		send(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		assertFalse(playing());
		touch(R.id.playButton);
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		focus.onAudioFocusChange(AUDIOFOCUS_GAIN);
		assertFalse(playing());
		assertEquals(0, WhitePhoneStateListener.iCallStateRinging);
	}

	/**
	 * Each action is sent with no activity open and goes through viaSplash. A play notification
	 * must leave the song playing with the drawer open, and upgrade must end in an activity start
	 * for the APK URL.
	 */
	@Test
	public void closedAppStartsSplashWhichHandsExtrasToMainActivity() {
		assertEquals(".MainSplash", name(viaSplash(toReceiver("ACTION_PLAY_NOTIFICATION").putExtra("noti_songDetails", song("2")))));
		assertTrue(playing() && mainPlayerDrawer.isOpened());
		assertEquals(".SplashActivity", name(viaSplash(toReceiver("ACTION_PLAY_SONGINFONOTI").putExtra("from", "songInfoNotification"))));
		assertTrue(mainPlayerDrawer.isOpened());
		assertEquals("9", viaSplash(toReceiver("ACTION_OPEN_ALBUM").putExtra("noti_item_id", "9")).getStringExtra("noti_item_id"));
		viaSplash(toReceiver("ACTION_UPGRADE"));
		assertEquals(strBaseUrl + "app.apk", started().getDataString());
	}

	/**
	 * With the activity open, the same broadcasts act directly.
	 */
	@Test
	public void openAppUpgradesAndSongInfoOpensDrawer() {
		open(null);
		PlaySong(song("3"));
		assertEquals(strBaseUrl + "app.apk", send(toReceiver("ACTION_UPGRADE")).getDataString());
		send(toReceiver("ACTION_PLAY_SONGINFONOTI").putExtra("from", "songInfoNotification"));
		assertTrue(mainPlayerDrawer.isOpened());
	}

	/**
	 * After three plays, index 2 is current, and the actions are Previous, Pause, Next and Close.
	 * Previous selects Song 5, Pause toggles twice, and Next returns to song 6. Close stops
	 * playback, clears bIsSongNoti and removes every notification.
	 */
	@Test
	public void songNotificationActionsMoveTogglePauseAndClose() throws Exception {
		open(null);
		PlaySong(song("4"));
		PlaySong(song("5"));
		PlaySong(song("6"));
		assertTrue(bIsSongNoti);
		Notification.Action[] actions = notes.getNotification(1).actions;
		tap(actions[0].actionIntent);
		assertEquals("Song 5", notes.getNotification(1).extras.getString(Notification.EXTRA_TITLE));
		tap(actions[1].actionIntent);
		assertFalse(playing());
		tap(actions[1].actionIntent);
		assertTrue(playing());
		tap(actions[2].actionIntent);
		assertEquals(song("6")[2], strCurrentSong_URL);
		tap(actions[3].actionIntent);
		assertFalse(playing() || bIsSongNoti);
		assertEquals(0, notes.size());
	}

	/**
	 * With the manufacturer set to xiaomi, each start broadcast must start its service, and two
	 * alarms must be scheduled afterwards.
	 */
	@Test
	public void broadcastsStartServicesAndXiaomiSchedulesThemAgain() throws Exception {
		ShadowBuild.setManufacturer("xiaomi");
		assertEquals(".services.NotifyService", name(startedService(Intent.ACTION_BOOT_COMPLETED)));
		assertEquals(".services.NotifyService", name(startedService(PKG + "START_NOTIFY_SERVICE")));
		assertEquals(".services.DownloadServices8", name(startedService(PKG + "START_DOWNLOAD_SERVICE")));
		assertEquals(2, alarms.getScheduledAlarms().size());
	}

	/**
	 * open schedules the hourly RELOAD alarm; firing it with no dirty lists must cancel it.
	 */
	@Test
	public void reloadWithoutDirtyListsCancelsTheReloadAlarm() throws Exception {
		open(null);
		tap(alarms.peekNextScheduledAlarm().operation);
		assertNull(alarms.peekNextScheduledAlarm());
	}

	/**
	 * Two placeholder slots let the refetched table be stored in place at index 1; the dirty entry
	 * must be consumed.
	 */
	@Test
	public void reloadRefetchesDirtyListsInPlace() throws Exception {
		astrProgramListSong.add(null);
		astrProgramListSong.add(null);
		arrDirtyProgramList.add("1,album,7");
		send(toReceiver("RELOAD"));
		await(() -> arrDirtyProgramList.isEmpty());
		assertEquals("202", astrProgramListSong.get(1)[1][0]);
	}

	/**
	 * Without a grid nothing plays. With g2, playback must not have started after one main-thread
	 * task, only later, and the song's saved details must carry category banner.
	 */
	@Test
	public void loungePlaysTheTrackOfItsGrid() throws Exception {
		open(null);
		send(new Intent(PKG + "ACTION_LOUNGE_PLAY_SONG"));
		assertFalse(playing());
		app.sendBroadcast(new Intent(PKG + "ACTION_LOUNGE_PLAY_SONG").putExtra("grid", "g2"));
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertFalse(playing());
		await(() -> playing());
		assertEquals(song("102")[2], strCurrentSong_URL);
		assertEquals("banner", CommonMethods.getSongDetails(strCurrentSong_URL, app)[3]);
	}

	@Test
	public void notifyServicePostsNotificationClearedADayLaterWhoseTapPlaysItsSongInTheOpenApp() throws Exception {
		// CLEARNOTI comes first: the host keeps one manifest receiver, whose lLastTime holds later ones back 5 s
		Robolectric.buildService(NotifyService.class).create().startCommand(0, 1);
		await(() -> notes.getNotification(1000000) != null);
		PendingIntent notification = notes.getNotification(1000000).contentIntent;
		// The clear alarm must lie about a day ahead; 23 hours leaves slack for elapsed time.
		assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 23 * AlarmManager.INTERVAL_HOUR);
		tap(alarms.peekNextScheduledAlarm().operation);
		assertNull(notes.getNotification(1000000));
		assertNull(alarms.peekNextScheduledAlarm());
		open(null);
		// The content intent saved before the clear must still play song 301 in the open app.
		tap(notification);
		assertEquals(song("301")[2], strCurrentSong_URL);
		assertTrue(playing() && mainPlayerDrawer.isOpened());
	}

	@Test
	public void downloadServiceStoresTheFileWhoseNotificationPlaysIt() throws Exception {
		// Row in the song() layout pointing at the file Gateway serves from stubs/songs.
		DownloadServices8.arrDownloadQueue.add(new String[] { "401", "Download", strBaseUrl + "songs/song.wav" });
		Robolectric.buildService(DownloadServices8.class, startedService(PKG + "START_DOWNLOAD_SERVICE")).create().startCommand(0, 1);
		await(() -> notes.getNotification(2) != null);
		String path = app.getFilesDir() + "/song.wav";
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/songs/song.wav")), Files.readAllBytes(Paths.get(path)));
		assertEquals("download", CommonMethods.getSongDetails(path, app)[3]);
		open(null);
		tap(notes.getNotification(2).contentIntent);
		assertEquals(path, strCurrentSong_URL);
		assertTrue(playing());
	}

	/**
	 * A missing path broadcasts a server error and no network broadcasts a network error, in that
	 * order, and only one alert is shown.
	 */
	@Test
	public void gatewayFailuresBroadcastErrorsAndShowOneAlert() {
		open(null);
		assertNull(new ReemParser().getPlainRecord(strBaseUrl + "none", app));
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertNull(new ReemParser().getPlainRecord(strBaseUrl, app));
		idle();
		assertEquals(ERR_SERVER, shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals(ERR_NETWORK, shadowOf(app).getBroadcastIntents().get(1).getAction());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
