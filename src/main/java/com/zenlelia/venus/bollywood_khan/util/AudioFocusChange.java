/*
 * Pauses or resumes playback as audio focus changes, driving the player through static fields and
 * methods on MainActivity and GenericOnTouchListner. While
 * WhitePhoneStateListener.iCallStateRinging is nonzero, a focus change is not acted on; the flag
 * is only reset to 0.
 */
package com.zenlelia.venus.bollywood_khan.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zenlelia.venus.bollywood_khan.Constants;
import com.zenlelia.venus.bollywood_khan.GenericOnTouchListner;
import com.zenlelia.venus.bollywood_khan.MainActivity;
import com.zenlelia.venus.bollywood_khan.WhitePhoneStateListener;

public class AudioFocusChange implements AudioManager.OnAudioFocusChangeListener{

	@Override
	public void onAudioFocusChange(int focusChange) {
		
		System.out.println("Focus " +focusChange);
		// A nonzero flag swallows exactly one focus event, because the else branch clears it back
		// to 0.
		if(WhitePhoneStateListener.iCallStateRinging == 0){
		switch (focusChange) {
	    case AudioManager.AUDIOFOCUS_LOSS:
	    	if(GenericOnTouchListner.mediaPlayer!=null && GenericOnTouchListner.mediaPlayer.isPlaying()){
            Log.e("InAudio", "InAudio loss");
            AudioManager am = (AudioManager)MainActivity.cContext.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(this);
	    	// On a permanent loss while playing, focus is given up first; if isOnResume is set it
	    	// is only cleared, so that one loss does not pause playback.
	    	if(MainActivity.isOnResume){
	    		MainActivity.isOnResume=false;
	    	}
	    	else{
	    		MainActivity.firePuaseButtonTouch();
	    	}
	    	}
	        break;
	
	    case AudioManager.AUDIOFOCUS_GAIN:
	    	Log.e("InAudio", "InAudio loss gain");
	    	// Resumes only if the user has not pressed pause and youTubeView exists but is hidden;
	    	// a null youTubeView means nothing resumes.
	    	if(!Constants.bpausebtnClicked){
	    		if(MainActivity.youTubeView != null && MainActivity.youTubeView.getVisibility()!=View.VISIBLE){
	            // Resumes through a synthetic ACTION_DOWN at (0,0) sent to playButton, so the
	            // button's own touch handling starts playback.
	            MainActivity.playButton.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_DOWN, 0, 0, 0));
	    		}
	    	}
	    	
	        break;
	
	    // A transient loss pauses without abandoning focus, so a later AUDIOFOCUS_GAIN can resume
	    // through the case above.
	    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
	    	Log.e("InAudio", "InAudio loss transient");
	    	if(GenericOnTouchListner.mediaPlayer!=null && GenericOnTouchListner.mediaPlayer.isPlaying()){
	    		MainActivity.firePuaseButtonTouch();
	    	}
	        break;
		}
		}
		else{
			WhitePhoneStateListener.iCallStateRinging=0;
		}
	}

}
