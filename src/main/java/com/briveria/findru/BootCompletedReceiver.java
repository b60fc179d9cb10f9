/*
 * Starts LocationService when a broadcast arrives, unless the stored Facebook id equals the text
 * "null", which is compared with equals as a string, not as a null reference.
 */
package com.briveria.findru;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briveria.utils.SharedStorage;

public class BootCompletedReceiver extends BroadcastReceiver {
	SharedStorage sharedStorage;

	@Override
	public void onReceive(Context context, Intent intent) {
		sharedStorage = SharedStorage.getInstance(context);
		if (!sharedStorage.getFacebookId().equals("null")) {
			Intent intentLocationService = new Intent(context, LocationService.class);
			context.startService(intentLocationService);
		}

	}
}
