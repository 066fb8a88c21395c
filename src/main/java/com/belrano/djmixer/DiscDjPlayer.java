package com.belrano.djmixer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The player service that MediaLibrary.PlayerActions starts. Its actions come with the service
 * issue; for now it only exists.
 */
public class DiscDjPlayer extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
