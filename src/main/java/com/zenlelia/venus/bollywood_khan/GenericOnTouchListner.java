/*
 * Owns playback: one static MediaPlayer, the playlist rows (title in column 1, URL in column 2)
 * and the current index. The play button resumes the existing player or plays the entry at the
 * current index. Any other touched view pauses through MainActivity.
 */
package com.zenlelia.venus.bollywood_khan;

import android.content.Context;
import android.media.*;
import android.util.Log;
import android.view.*;

import com.zenlelia.venus.bollywood_khan.util.AudioFocusChange;

import java.io.IOException;
import java.util.ArrayList;

public class GenericOnTouchListner implements View.OnTouchListener {
	public static MediaPlayer mediaPlayer;
	public static View view;
	public static ArrayList<String[]> arrPlayList = new ArrayList<String[]>();
	public static int iCurrentSong;
	private static AudioFocusChange audioFocusChange = new AudioFocusChange();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		view = v;
		// Only the press acts; returning false leaves the rest of the gesture to the view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (v.getId() == R.id.playButton) {
				playButtonClick(v);
			} else {
				MainActivity.firePuaseButtonTouch();
				Constants.bpausebtnClicked = true;
			}
		}
		return false;
	}

	public static void playButtonClick(View v) {
		Constants.bpausebtnClicked = false;
		if (mediaPlayer != null) start();
		else playNextSong(0);
	}

	public static void playNextSong(int n) {
		if (arrPlayList.isEmpty()) return;
		int size = arrPlayList.size();
		// The double modulo wraps both ways: with 3 songs at index 0, n = -1 gives ((0 - 1) % 3 +
		// 3) % 3 = 2.
		playSong(((iCurrentSong + n) % size + size) % size);
	}

	public static void playPreviousSong(View v) {
		playNextSong(-1);
	}

	public static void playSong(int index) {
		iCurrentSong = index;
		String url = arrPlayList.get(index)[2];
		// Releasing first keeps a single player alive. prepare() is synchronous and blocks until
		// the source is ready.
		if (mediaPlayer != null) mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepare();
		} catch (IOException e) {
			Log.e("GenericOnTouchListner", url, e);
			return;
		}
		Constants.strCurrentSong_URL = url;
		start();
	}

	private static void start() {
		AudioManager am = (AudioManager) MainActivity.cContext.getSystemService(Context.AUDIO_SERVICE);
		am.requestAudioFocus(audioFocusChange, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		mediaPlayer.start();
	}
}
