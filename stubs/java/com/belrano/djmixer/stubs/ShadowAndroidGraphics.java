/*
 * Stand-in: a Robolectric shadow of libGDX's AndroidGraphics, replacing the device's EGL and OpenGL
 * ES, which Robolectric does not have. checkGL20() answers true, and onSurfaceCreated runs
 * AndroidGraphics' own setupGL (on a GL10 that only names its version) and then gives the graphics
 * and Gdx.gl/Gdx.gl20 the success-reporting NoOpGL20. onSurfaceChanged and onDrawFrame stay libGDX's
 * own, so a driver calling them runs frames as a device's GL thread does.
 * Register it with @Config(shadows = ShadowAndroidGraphics.class,
 * instrumentedPackages = "com.badlogic.gdx.backends.android").
 */
package com.belrano.djmixer.stubs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystem;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.backends.android.AndroidGraphics;

@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {
	@RealObject
	private AndroidGraphics real;

	/** A GL10 that names an OpenGL ES 2.0 device and does nothing else. */
	public static final GL10 GL10_STAND_IN = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				if (method.getName().equals("glGetString"))
					return (Integer) args[0] == GL10.GL_VERSION ? "OpenGL ES 2.0" : "stand-in";
				if (method.getDeclaringClass() == Object.class)
					return method.getName().equals("equals") ? proxy == args[0]
							: method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "GL10 stand-in";
				return null;
			});

	@Implementation
	protected boolean checkGL20() {
		return true;
	}

	@Implementation
	public void onSurfaceCreated(GL10 gl, EGLConfig config) throws Exception {
		Method setupGL = AndroidGraphics.class.getDeclaredMethod("setupGL", GL10.class);
		setupGL.setAccessible(true);
		setupGL.invoke(real, GL10_STAND_IN);
		NoOpGL20 noOp = new NoOpGL20();
		set("gl20", noOp);
		set("gl30", null);
		Gdx.gl = noOp;
		Gdx.gl20 = noOp;
		Gdx.gl30 = null;
		AndroidApplicationBase app = (AndroidApplicationBase) get("app");
		set("width", app.getWindowManager().getDefaultDisplay().getWidth());
		set("height", app.getWindowManager().getDefaultDisplay().getHeight());
		// AndroidGraphics reads Robolectric's clock (its System.nanoTime is instrumented), so the first frame's delta starts there.
		set("lastFrameTime", ShadowSystem.nanoTime());
	}

	private Object get(String name) throws Exception {
		Field field = AndroidGraphics.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(real);
	}

	private void set(String name, Object value) throws Exception {
		Field field = AndroidGraphics.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(real, value);
	}
}
