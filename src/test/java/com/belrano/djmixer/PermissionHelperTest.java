/*
 * Robolectric tests that PermissionHelper reports storage as granted only after checkPermissions
 * sees the grant, and that requestStoragePermission asks for its five permissions with request
 * code 1 only when forced or when a rationale is due.
 */
package com.belrano.djmixer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void grantedOnlyOnceTheHostGrantsStorage() {
		PermissionHelper helper = new PermissionHelper(app);
		// A new helper starts out not granted.
		assertFalse(helper.isGranted());
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// isGranted reflects the grant only after checkPermissions runs again.
		helper.checkPermissions();
		assertTrue(helper.isGranted());
	}

	@Test
	public void requestsAllFivePermissionsOnlyWhenToldOrGivenARationale() {
		PermissionHelper helper = new PermissionHelper(app);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// Without force and without a rationale nothing is requested and false comes back.
		assertFalse(helper.requestStoragePermission(activity, false));
		assertNull(shadowOf(activity).getLastRequestedPermission());

		// Forced, all five permissions go into one request, in this order.
		assertTrue(helper.requestStoragePermission(activity, true));
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.VIBRATE,
				Manifest.permission.WAKE_LOCK, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET},
				request.requestedPermissions);

		// a rationale to show counts as being told
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		// A fresh activity, so the request made on the first one cannot satisfy the check.
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(helper.requestStoragePermission(other, false));
		assertEquals(1, shadowOf(other).getLastRequestedPermission().requestCode);
	}
}
