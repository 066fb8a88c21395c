package com.belrano.djmixer;

import android.os.Bundle;
import android.os.Handler;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

/**
 * The launcher: sets up the media library, scans storage once the storage permission is granted
 * (asking for it when missing), and runs the desk (DeskApp).
 */
public class MainActivity extends AndroidApplication {
	DeskApp desk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MediaLibrary.init(this);
		if (MediaLibrary.permissionHelper.isGranted())
			MediaLibrary.startScanThread();
		else
			MediaLibrary.permissionHelper.requestStoragePermission(this, true);
		// App events from the desk come here on the UI thread: the decks' go to the audio controller,
		// which also hears the desk's bridge; the rest open the dialogs.
		final DeskDialogs dialogs = new DeskDialogs(this);
		desk = new DeskApp(new Handler(getMainLooper(), msg -> MediaLibrary.controller.onAppEvent(msg.what, msg.obj)
				|| dialogs.onAppEvent(msg.what, msg.obj)));
		initialize(desk, new AndroidApplicationConfiguration());
		MediaLibrary.controller.start(desk.bridge);
		MediaLibrary.PlayerActions.startService(MediaLibrary.PlayerActions.ONLY_START, true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		MediaLibrary.permissionHelper.checkPermissions();
		if (MediaLibrary.permissionHelper.isGranted())
			MediaLibrary.startScanThread();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The desk's camera pose (its query 59), pushed back as 59 at the next start.
		if (desk.screen != null)
			MediaLibrary.prefs.edit().putString("cam", (String) desk.screen.getState(59, null)).commit();
	}

	@Override
	public void onBackPressed() {
		// The desk consumes Back (closing what it has open); only what it leaves goes to the activity.
		if (!desk.handleBack())
			super.onBackPressed();
	}
}
