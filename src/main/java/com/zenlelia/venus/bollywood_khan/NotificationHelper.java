/*
 * Removes notification id 1, the song notification CommonMethods posts, through the context given
 * at construction.
 */
package com.zenlelia.venus.bollywood_khan;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {
	private Context mContext;

	public NotificationHelper(Context context) {
		mContext = context;
	}

	public void clearNotification() {
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
	}
}
