package com.lannedor.scene;

import java.lang.reflect.Proxy;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.belrano.djmixer.stubs.NoOpGL20;

/**
 * Sets libGDX up on the plain JVM for engine tests: its natives, the NoOpGL20 stand-in as Gdx.gl,
 * and an application, graphics and files that answer with defaults (a 800 x 600 screen; posted
 * runnables run at once; files come from the class path).
 */
public class GdxTestSupport {
	public static final int WIDTH = 800, HEIGHT = 600;

	public static void install() {
		GdxNativesLoader.load();
		Gdx.gl = Gdx.gl20 = new NoOpGL20();
		Gdx.app = proxy(Application.class);
		Gdx.graphics = proxy(Graphics.class);
		Gdx.files = proxy(Files.class);
	}

	/** Files are read from the class path (libGDX's own shaders and fonts). */
	static class ClasspathFile extends FileHandle {
		ClasspathFile(String path) {
			super(path, Files.FileType.Classpath);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getWidth":
			case "getBackBufferWidth":
				return WIDTH;
			case "getHeight":
			case "getBackBufferHeight":
				return HEIGHT;
			case "getType":
				return Application.ApplicationType.HeadlessDesktop;
			case "classpath":
			case "internal":
			case "getFileHandle":
				return new ClasspathFile((String) args[0]);
			case "postRunnable":
				((Runnable) args[0]).run();
				return null;
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			}
			Class<?> r = method.getReturnType();
			if (r == boolean.class)
				return false;
			if (r == int.class || r == long.class || r == float.class || r == double.class)
				return r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : r == float.class ? (Object) 0f : (Object) 0d;
			return null;
		});
	}
}
