/*
 * The start (README): runs the program as a phone would, under Robolectric with the stand-ins (the GL
 * device, the MediaStore provider): MainActivity from the launcher, the storage permission granted
 * as a user would, external storage at the folder given as -Dstart.folder=DIR, frames driven until
 * the media scan ends; then it prints what happened. Not a test: the normal test run leaves it out.
 *   mvn -B test -Dtest=Start -Dstart.folder=DIR
 */
package com.belrano.djmixer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class Start {
	static volatile boolean scanEnded;

	@Test
	public void start() {
		String name = System.getProperty("start.folder", "");
		File folder = name.isEmpty() ? null : new File(name);
		String[] listing = folder == null ? null : folder.list();
		if (folder == null)
			say("no folder given (-Dstart.folder=DIR): storage is Robolectric's own, empty one");
		else if (listing == null)
			say("folder " + folder.getAbsolutePath() + " does not exist: nothing to scan");
		else if (listing.length == 0)
			say("folder " + folder.getAbsolutePath() + " is empty: nothing to scan");
		else
			say("storage: " + folder.getAbsolutePath() + " (" + listing.length + " entries)");

		// The scan's last word is a MEDIA_DB_UPDATED broadcast saying no scan is running any more.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!intent.getBooleanExtra(MediaLibrary.PlayerActions.EXTRA_1, false))
					scanEnded = true;
			}
		}, new IntentFilter(MediaLibrary.PlayerActions.MEDIA_DB_UPDATED), Context.RECEIVER_NOT_EXPORTED);

		Device device = new Device(folder);
		say("MainActivity started; storage permission " + (device.permissionAsked ? "asked for and granted" : "already granted"));
		say(device.activity.desk.screen != null ? "desk built (DeskScreen created, " + Device.WIDTH + "x" + Device.HEIGHT + ")" : "desk NOT built");
		long deadline = System.currentTimeMillis() + 120000;
		while (!scanEnded && System.currentTimeMillis() < deadline)
			device.frame();
		device.frames(30);
		say(scanEnded ? "media scan ended" : "media scan still running after 120 s");
		say("tracks found: " + DatabaseUtils.queryNumEntries(MediaLibrary.database.openDatabase(false), MediaDatabase.audio.tableName));
		say("player service " + (MediaLibrary.service != null ? "running" : "not running"));
		say("frames drawn: " + device.frames);
		device.activity.onBackPressed();
		say("Back: " + (device.activity.isFinishing() ? "the activity finished" : "consumed by the desk, the activity keeps running"));
	}

	static void say(String line) {
		System.out.println("START: " + line);
	}
}
