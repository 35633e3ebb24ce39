/*
 * When a call starts ringing, sets iCallStateRinging to 1 and pauses any playing song; other call
 * states change nothing.
 */
package com.zenlelia.venus.bollywood_khan;

import android.telephony.*;

public class WhitePhoneStateListener extends PhoneStateListener {
	public static int iCallStateRinging = 0;

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			iCallStateRinging = 1;
			MainActivity.firePuaseButtonTouch();
		}
	}
}
