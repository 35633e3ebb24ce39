/*
 * True only when an active network exists and reports itself connected; no active network counts
 * as offline.
 */
package com.zenlelia.venus.bollywood_khan.util;

import android.content.Context;
import android.net.*;

public class Utilities {
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
