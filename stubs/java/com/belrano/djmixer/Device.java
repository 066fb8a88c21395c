/*
 * Stand-in for the device around the program (used by Start and the tests): it launches MainActivity
 * under Robolectric as the launcher would, with Robolectric's storage pointed at a folder, the
 * MediaStore stand-in registered, and the storage permission answered as a user would; then it
 * drives frames through AndroidGraphics.onSurfaceCreated/onSurfaceChanged/onDrawFrame as a
 * device's GL thread does (the GL calls land in the no-op GL stand-in), and hands touches and
 * Back to the program. Each frame it also runs the services the program started, as the system
 * does (Robolectric only records startService). Replaces the phone, its GL thread and its user.
 */
package com.belrano.djmixer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.lannedor.scene.Node;
import com.lannedor.shapes.Button;
import com.belrano.djmixer.stubs.MediaStoreProvider;

public class Device {
	public static final int WIDTH = 2560, HEIGHT = 1600;
	/** The GL10 a GLSurfaceView hands its renderer; AndroidGraphics only sets the viewport through it. */
	static final GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> null);

	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final AndroidGraphics graphics;
	public boolean permissionAsked;
	public int frames;
	/** The player service while it runs. */
	public ServiceController<DiscDjPlayer> service;
	private int startId;
	private long lastFrame;

	/** Starts the program with external storage at folder (null: Robolectric's own). */
	public Device(File folder) {
		if (folder != null)
			ShadowEnvironment.setExternalStorageDirectory(folder.getAbsoluteFile().toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// The user allows whatever the program asks for.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request != null) {
			permissionAsked = true;
			shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
			int[] results = new int[request.requestedPermissions.length];
			Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		}
		graphics = (AndroidGraphics) activity.getGraphics();
		graphics.onSurfaceCreated(gl10, null);
		graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
	}

	/** One frame at the pace of a 60 Hz display: the main thread's pending work, then the GL thread's frame. */
	public void frame() {
		long wait = lastFrame + 16 - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		lastFrame = System.currentTimeMillis();
		// Robolectric's clock (libGDX's frame time) moves only when told: one frame's worth.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		services();
		graphics.onDrawFrame(gl10);
		frames++;
	}

	/** Starts the service for each intent the program started, creating it when it is not running and destroying it once it stops itself. */
	void services() {
		Intent intent;
		while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
			if (service == null)
				service = Robolectric.buildService(DiscDjPlayer.class, intent).create();
			service.withIntent(intent).startCommand(0, ++startId);
			if (shadowOf(service.get()).isStoppedBySelf()) {
				service.destroy();
				service = null;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++)
			frame();
	}

	/** A finger down, moved through the given points (x, y pairs), and lifted, one frame apart. */
	public void touch(int pointer, int... xy) {
		down(pointer, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2)
			drag(pointer, xy[i], xy[i + 1]);
		up(pointer, xy[xy.length - 2], xy[xy.length - 1]);
	}

	public void down(int pointer, int x, int y) {
		Gdx.input.getInputProcessor().touchDown(x, y, pointer, 0);
		frame();
	}

	public void drag(int pointer, int x, int y) {
		Gdx.input.getInputProcessor().touchDragged(x, y, pointer);
		frame();
	}

	public void up(int pointer, int x, int y) {
		Gdx.input.getInputProcessor().touchUp(x, y, pointer, 0);
		frame();
	}

	/** The screen point (y down, as touches come) where node's position (a button's middle) is drawn through camera. */
	public static int[] screenPoint(Camera camera, Node node) {
		// A node's transform takes its origin to its position; a button's takes (0, 0, 0) there.
		return screenPoint(camera, node, node instanceof Button ? new Vector3() : new Vector3(node.getOriginX(), node.getOriginY(), node.getOriginZ()));
	}

	/** The screen point where point, in node's own coordinates, is drawn through camera. */
	public static int[] screenPoint(Camera camera, Node node, Vector3 point) {
		point.mul(node.getTransform(new Matrix4()));
		camera.project(point, 0, 0, WIDTH, HEIGHT);
		return new int[] { Math.round(point.x), Math.round(HEIGHT - point.y) };
	}
}
