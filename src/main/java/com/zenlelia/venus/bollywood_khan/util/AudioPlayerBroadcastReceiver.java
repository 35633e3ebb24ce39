/*
 * Handles broadcasts by their action string, acting on playback, services, alarms and cached
 * program lists through static state in MainActivity, Constants and GenericOnTouchListner. When
 * MainActivity has no context or the app has exited, the notification and upgrade actions relaunch
 * a splash activity and return at once. Other actions then run in sequence, and several may run
 * for one action. Network fetches run on new threads and hand their results back through Handlers
 * made on the thread that called onReceive. Error alerts are limited by timestamps kept in this
 * instance's fields.
 */
package com.zenlelia.venus.bollywood_khan.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.zenlelia.venus.bollywood_khan.CommonMethods;
import com.zenlelia.venus.bollywood_khan.Constants;
import com.zenlelia.venus.bollywood_khan.GenericOnTouchListner;
import com.zenlelia.venus.bollywood_khan.MainActivity;
import com.zenlelia.venus.bollywood_khan.SplashActivity;
import com.zenlelia.venus.bollywood_khan.reemparser.ReemParser;
import com.zenlelia.venus.bollywood_khan.services.DownloadServices8;
import com.zenlelia.venus.bollywood_khan.services.NotifyService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class AudioPlayerBroadcastReceiver extends BroadcastReceiver {
/**
 * Reset from the delivered context on every onReceive; the worker threads and the reload Handler
 * read it later.
 */
private Context cContext;
	private String[][] data;
	private String strItem;
	/**
	 * lLastTime stays 0 until the first error-alert check passes, and that check depends on it
	 * staying 0.
	 */
	private long lCurrentTime = 0, lLastTime = 0;
	//Receiver for various types of actions based on the ACTION field  from the intent received from the receiver
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();  //Reading the action from the intent
		cContext = context;
		 Log.e("I m in Action",intent.getAction());
		 Log.e("I m in App Exited",MainActivity.appExited?"true":"false");
		if(action != null){
			Log.e("In play song","In play song"+action);
			Log.e("In play song","In play song"+intent.getExtras());
			// With no dirty program lists left, a RELOAD broadcast cancels the alarm through
			// MainActivity.cancelAlarm, so reloading stops once every list is refreshed.
			if(Constants.arrDirtyProgramList.size()==0 && action.equalsIgnoreCase(Constants.RELOAD)){
				MainActivity.cancelAlarm();
				return;
			}
			else if(MainActivity.cContext==null || cContext==null || (MainActivity.cContext!=null && MainActivity.appExited)){
				Intent actionIntent = null;
				 Log.e("I m in null context","I m in null context ok");
				if(action.equalsIgnoreCase("com.zenlelia.venus.bollywood_khan.ACTION_PLAY_NOTIFICATION")){
					 Log.e("I m in play noti","I m in play noti ok");
					Bundle b = intent.getExtras();
					
						// FLAG_ACTIVITY_NEW_TASK is set because the launch comes from a receiver
						// context rather than an activity; the song details array is forwarded
						// unchanged.
						actionIntent = new Intent();
						actionIntent.setClassName("com.zenlelia.venus.bollywood_khan",	"com.zenlelia.venus.bollywood_khan.MainSplash");
						actionIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
						actionIntent.putExtra("noti_songDetails",		b.getStringArray("noti_songDetails"));
						actionIntent.putExtra("fromNotification", "1");
						cContext.startActivity(actionIntent);
						return;
					

				} else if( action.equalsIgnoreCase("com.zenlelia.venus.bollywood_khan.ACTION_OPEN_ALBUM")){
					Bundle b = intent.getExtras();
					Log.e("com.zenlelia.venus.bollywood_khan","I m in display album noti ok");
					actionIntent = new Intent();
					actionIntent.setClassName("com.zenlelia.venus.bollywood_khan","com.zenlelia.venus.bollywood_khan.SplashActivity");
					actionIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
					actionIntent.putExtra("noti_item_id",b.getString("noti_item_id"));
					actionIntent.putExtra("fromAlbumNotification", "1");
					cContext.startActivity(actionIntent);
					return;
				}else if(action.equalsIgnoreCase("com.zenlelia.venus.bollywood_khan.ACTION_UPGRADE")){
					Intent i=new Intent(cContext,SplashActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("upgrade", "upgrade");
					cContext.startActivity(i);
					return;
				}else if(action.equalsIgnoreCase("com.zenlelia.venus.bollywood_khan.ACTION_PLAY_SONGINFONOTI")){
					Log.e("In play song","In play song");
					String strFrom = intent.getStringExtra("from");
					String strSongUrl = intent.getStringExtra("song_url");
					 Log.e("In play song","Song url "+strSongUrl+" From "+strFrom);
					// A missing URL becomes an empty string. The launch happens only when "from"
					// is songInfoNotification, but the action returns either way.
					if(strSongUrl==null)strSongUrl="";
					if(strFrom!=null && strFrom.equalsIgnoreCase("songInfoNotification")){
					Intent i=new Intent(cContext,SplashActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("from1", strFrom);
					i.putExtra("song_url", strSongUrl);
					cContext.startActivity(i);
					
					}
					return;
					}
			
			}
			
			// The music-service command is handled only when the application's package name is not
			// the one given here; "pause" and "play" map to the pause and play touch helpers.
			if(!context.getApplicationInfo().packageName.equalsIgnoreCase("com.zenlelia.venus.bollywood_khan")){
				if(action.equalsIgnoreCase("com.android.music.musicservicecommand")){
					String cmd = intent.getStringExtra("command");
					if(cmd != null){
						if(cmd.equalsIgnoreCase("pause")){
							MainActivity.firePuaseButtonTouch();
						}
						if(cmd.equalsIgnoreCase("play")){
							MainActivity.firePlayButtonTouch(Constants.strCurrentSong_URL);
						}
					}
				}
			}
			
			if(action.equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")){
				// this will be called on reboot completed
				System.out.println("You are in boot completed");
				Log.e("In boot completed","In boot completed");
				
				Intent serviceLauncher = new Intent(context, NotifyService.class);
				context.startService(serviceLauncher);
			}

		
			if(action.equalsIgnoreCase("com.zenlelia.venus.bollywood_khan.START_DOWNLOAD_SERVICE")){
				
				Log.e("Download Service","Download Service");
					// The service is started from a new thread. For one manufacturer the same
					// action is re-broadcast by alarm 100000 ms later. FLAG_CANCEL_CURRENT with
					// request code 0 replaces any pending copy, so this forms a self-renewing
					// chain with one pending alarm.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Intent serviceLauncher = new Intent(cContext, DownloadServices8.class);
							serviceLauncher.putExtra("downloadNextSong", "downloadNext");
							cContext.startService(serviceLauncher);
						}
					}).start();
					if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi")){
						AlarmManager alarmManager = (AlarmManager) cContext
								.getSystemService(Context.ALARM_SERVICE);
						// Schedule the next start of the download service
						Intent i = new Intent(cContext, AudioPlayerBroadcastReceiver.class);
						i.setAction("com.zenlelia.venus.bollywood_khan.START_DOWNLOAD_SERVICE");
						PendingIntent pi = PendingIntent.getBroadcast(cContext, 0, i,
								PendingIntent.FLAG_CANCEL_CURRENT);

						 alarmManager.set(AlarmManager.RTC,
								 System.currentTimeMillis() + 100000, pi);
				}
				
			}
			
			// Same self-rescheduling pattern as the download service, but for NotifyService.
			if(action.equalsIgnoreCase("com.zenlelia.venus.bollywood_khan.START_NOTIFY_SERVICE")){
				
				Log.e("Notify Service","Notify Service");
				new Thread(new Runnable() {
					
					@Override
					public void run() {

						Intent serviceLauncher = new Intent(cContext, NotifyService.class);
						cContext.startService(serviceLauncher);
					}
				}).start();
				
				if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi")){
					AlarmManager alarmManager = (AlarmManager) cContext
							.getSystemService(Context.ALARM_SERVICE);
					// Schedule the next start of the notify service
					Intent i = new Intent(cContext, AudioPlayerBroadcastReceiver.class);
					i.setAction("com.zenlelia.venus.bollywood_khan.START_NOTIFY_SERVICE");
					PendingIntent pi = PendingIntent.getBroadcast(cContext, 0, i,
							PendingIntent.FLAG_CANCEL_CURRENT);

					 alarmManager.set(AlarmManager.RTC,
							 System.currentTimeMillis() + 100000, pi);
			}
				
				
			}
			
			
			//Code to handle the close button click on song notification
			if(action.equalsIgnoreCase("com.zenlelia.venus.bollywood_khan.CLOSENOTI")){
				// Without a notification helper the close action does nothing: no pause and no
				// change to bIsSongNoti.
				if(MainActivity.mNotificationHelper != null){
					MainActivity.firePuaseButtonTouch();
					MainActivity.mNotificationHelper.clearNotification();
					Constants.bIsSongNoti = false;
				}
			}
			
			
			if(action
					.equalsIgnoreCase(Intent.ACTION_NEW_OUTGOING_CALL)){
				// An outgoing call pauses playback only if the player exists and is playing.
				if(GenericOnTouchListner.mediaPlayer != null && GenericOnTouchListner.mediaPlayer.isPlaying()){
					MainActivity.firePuaseButtonTouch();
				}
			}
			
			if(action.equalsIgnoreCase("com.zenlelia.venus.bollywood_khan.ACTION_PLAY")){
				
				String strFrom = intent.getStringExtra("from");
				// Song details are resolved from the URL before the check, but playback starts
				// only when MainActivity has a context.
				if(strFrom != null && strFrom.equalsIgnoreCase("downloadNotification")){
					String strUrl = intent.getStringExtra("song_url");
		             String[] data = CommonMethods.getSongDetails(strUrl,context);
		             if(MainActivity.cContext != null){
		            	 MainActivity.PlaySong(data);
		             }
				}
			}
			
			
			// The else below belongs to this if, so everything after it runs only for actions
			// other than ACTION_PLAY_SONGINFONOTI: lounge play, notification play, upgrade, the
			// transport controls, reload, error alerts and CLEARNOTI.
			if(action.equalsIgnoreCase("com.zenlelia.venus.bollywood_khan.ACTION_PLAY_SONGINFONOTI")){
				String strFrom = intent.getStringExtra("from");
				if(strFrom != null && strFrom.equalsIgnoreCase("songInfoNotification")){
		             // Brings MainActivity forward and opens the player drawer only when a media
		             // player already exists.
		             if(GenericOnTouchListner.mediaPlayer!=null){
		            	 Intent intent1=new Intent(MainActivity.cContext,MainActivity.class);
		            	 MainActivity.cContext.startActivity(intent1);
		            	 MainActivity.mainPlayerDrawer.open();
		             }
				}
			}
			else{
			if(action.equalsIgnoreCase("com.zenlelia.venus.bollywood_khan.ACTION_LOUNGE_PLAY_SONG")){
				ReemParser parser = new ReemParser();
            	// Returns without a "grid" extra. The Handler is created on the thread calling
            	// onReceive, so PlaySong later runs there and not on the fetch thread.
            	if(intent == null || intent.getStringExtra("grid") == null){
            		return;
            	}
				Handler handler = new Handler();
				new Thread(){
					public void run(){
            	// The request URL is strBaseUrl plus the gateway query, with the grid value
            	// escaped by Uri.encode. The first saved row is played only if saveSongs returns
            	// non-null.
            	ArrayList<String[][]> arrItemRecord  = parser.getPlainRecord(Constants.strBaseUrl + "Gateway/GatewayServlet?RS=BRVenus&RId=GETTRACKWITHGRID&m::p3="+Uri.encode(intent.getStringExtra("grid")),context);
            	String[][] strSongDetails = parser.saveSongs(arrItemRecord,"banner",context);
            	if(strSongDetails != null){
            		handler.post(new Runnable(){
							public void run(){
            		MainActivity.PlaySong(strSongDetails[0]);
							}
						});
            	}
					}
				}.start();
			}
			
			
			
			
		if(action.equalsIgnoreCase("com.zenlelia.venus.bollywood_khan.ACTION_PLAY_NOTIFICATION")){
			 Bundle b = intent.getExtras();
			 // Missing extras or a missing song array skip playback and leave the drawer closed.
			 if(b != null){
				 String[] arrSongDetails  = b.getStringArray("noti_songDetails");
				 if(arrSongDetails != null){
					 MainActivity.PlaySong(arrSongDetails);
					 MainActivity.mainPlayerDrawer.open();
				 }
			 }
		}
		
		if(action.equalsIgnoreCase("com.zenlelia.venus.bollywood_khan.ACTION_OPEN_ALBUM")){
			
			if(intent.getStringExtra("noti_item_id")!= null){
				
				
			}
			
		}
		if(action.equalsIgnoreCase("com.zenlelia.venus.bollywood_khan.ACTION_UPGRADE")){
			
	
			 // Downloads the update from strBaseUrl plus apkName, using MainActivity's context.
			 CommonMethods.UpdateApp(Constants.strBaseUrl+Constants.apkName,MainActivity.cContext);
		
			
		}
		
		if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
			
			System.out.println("PHONE LOCK");
		}else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
			
			System.out.println("PHONE UNLOCK");
		} 
		
		if(action.equalsIgnoreCase("com.zenlelia.venus.bollywood_khan.PREVIOUS")){
			
			// PREVIOUS, PAUSE and NEXT act only when youTubeView exists and is hidden. Each then
			// rebuilds the song-info notification to show the new state.
			if(MainActivity.youTubeView != null && MainActivity.youTubeView.getVisibility()!=View.VISIBLE){

				GenericOnTouchListner.playPreviousSong(GenericOnTouchListner.view);
				CommonMethods.createSongInfoNotification();
			
			}
		} 
		
		if(action.equalsIgnoreCase("com.zenlelia.venus.bollywood_khan.PAUSE")){
			
		
			// PAUSE toggles: a playing player is paused directly, and a stopped one goes through
			// playButtonClick as if the play button were pressed.
			if(GenericOnTouchListner.mediaPlayer.isPlaying() && MainActivity.youTubeView != null
					&& MainActivity.youTubeView.getVisibility()!=View.VISIBLE){

				GenericOnTouchListner.mediaPlayer.pause();
				CommonMethods.createSongInfoNotification();
				}
				
			
			else if(!GenericOnTouchListner.mediaPlayer.isPlaying() && MainActivity.youTubeView != null
					&& MainActivity.youTubeView.getVisibility()!=View.VISIBLE){

				GenericOnTouchListner.playButtonClick(MainActivity.playButton);
				CommonMethods.createSongInfoNotification();
			
			}
		} 
		
		if(action.equalsIgnoreCase("com.zenlelia.venus.bollywood_khan.NEXT")){

			if(MainActivity.youTubeView != null && MainActivity.youTubeView.getVisibility()!=View.VISIBLE){
			
			GenericOnTouchListner.playNextSong(1);
			CommonMethods.createSongInfoNotification();
		
			}
		} 
		
		
		//Reload the program lists that are marked dirty.
		
		if(action.equalsIgnoreCase(Constants.RELOAD)){
			// A result is applied only when arg1 is 1, obj is non-null and the network is up.
			// Example: for dirty item "3,type,42", slot 3 of astrProgramListSong is replaced if
			// the list has more than 3 entries. "3,type,42" is then removed by value from
			// arrDirtyProgramList.
			Handler handler = new Handler(){
				public void handleMessage(Message msg) {
					
					if(msg.arg1 == 1 && msg.obj != null && Utilities.isNetworkAvailable(cContext)){
						if(Constants.astrProgramListSong.size()>msg.arg2)
							Constants.astrProgramListSong.set(msg.arg2, (String[][]) msg.obj);
						
						int iIndex = Constants.arrDirtyProgramList.indexOf(msg.getData().getString("item"));
						
						if(iIndex != -1 && iIndex < Constants.arrDirtyProgramList.size()){
							Constants.arrDirtyProgramList.remove(iIndex);
						}
						
					}
				}
			};
			
			
			// The loop only starts workers. Removals happen later in the Handler on this thread,
			// after onReceive returns, so the list is not changed while it is iterated.
			Iterator<String> dfIter =  Constants.arrDirtyProgramList.iterator();
			
			while(dfIter.hasNext()){				
				strItem = dfIter.next();
				final String strDirtyItem = strItem;
				// Each dirty entry is "index,listItemType,programId"; an entry with fewer than
				// three fields throws here.
				String[] arr = strItem.split(",");
				final String strListItemType = arr[1];
				final  String strProgramid = arr[2];
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						// The index is parsed on the worker thread and sent as arg2. The full
						// entry travels in the Bundle so the Handler can remove exactly that
						// entry.
						int iCurrent = Integer.parseInt(arr[0]);
				           String[][] listItem = new ReemParser().getListItems(strListItemType, strProgramid,cContext);
							Message message =  new Message();
							message.obj = listItem;
							message.arg1 = 1;
							message.arg2 = iCurrent;
							// The dirty item this result belongs to
							Bundle itemData = new Bundle();
							itemData.putString("item", strDirtyItem);
							message.setData(itemData);
							handler.sendMessage(message);
					}
				}).start();
			}
		
		}
		
		//Code to handle TIMEOUT, NO NETWORK CONNECTION ERROR, SERVER ERROR
		//lCurrentTime is set to differentiate between subsequent broadcast messages received
		//and notification is shown only if the time difference between two messages is > 5 sec.
		lCurrentTime =  (new Date()).getTime();						
		// Alerts need more than 5000 ms since lLastTime and lLastTime still 0, plus ERR_MSG_SHOWN
		// false. The first pass sets lLastTime to now, so later calls on this instance skip the
		// inner block, and this instance shows at most one round of alerts.
		if((lCurrentTime-lLastTime)>(1000*5)){
				
				if((lLastTime==0)){
					if((action.equalsIgnoreCase(Constants.ERR_TIMEOUT)) && !Constants.ERR_MSG_SHOWN){
						CommonMethods.openConnetionTimeoutAlert(context);
					}
					if((action.equalsIgnoreCase(Constants.ERR_SERVER)) && !Constants.ERR_MSG_SHOWN && context!=null){
						CommonMethods.openInternalServerAlert(context);
					}
					if((action.equalsIgnoreCase(Constants.ERR_NETWORK)) && !Constants.ERR_MSG_SHOWN){
						CommonMethods.openNetworkAlert(context);
					}
					lLastTime =  (new Date()).getTime();
				}
			
			
				if(action.equalsIgnoreCase("com.zenlelia.venus.bollywood_khan.REG_CONNECTIVITY")){
					String from = intent.getStringExtra("from");
				}
				
				// Handled only when MainActivity has no context and the time window above is open.
				// It cancels the pending CLEARNOTI alarm, matched by the same action, class and
				// request code 0, then cancels notification id 1000000.
				if((action.equalsIgnoreCase("com.zenlelia.venus.bollywood_khan.CLEARNOTI")) && MainActivity.cContext == null){
					AlarmManager alarmManager = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					Intent i = new Intent(context, AudioPlayerBroadcastReceiver.class);
					i.setAction("com.zenlelia.venus.bollywood_khan.CLEARNOTI");
					PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,
							PendingIntent.FLAG_CANCEL_CURRENT);
	
					 alarmManager.cancel(pi);
					 Log.e("Cancelled now","Cancelled the alarm");
					final NotificationManager notifyManager = (NotificationManager) 
                             context.getSystemService(Context.NOTIFICATION_SERVICE);  
                             notifyManager.cancel(1000000);
				}
		 }
		
		}
		}
		
	}
		
}
