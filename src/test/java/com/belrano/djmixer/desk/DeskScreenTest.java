package com.belrano.djmixer.desk;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.belrano.djmixer.DeskApp;
import com.belrano.djmixer.stubs.NoOpGL20;

@RunWith(RobolectricTestRunner.class)
public class DeskScreenTest {
    DeskApp app;
    DeskScreen desk;

    @Before
    public void start() {
        GdxNativesLoader.load();
        Gdx.gl = Gdx.gl20 = new NoOpGL20();
        Gdx.files = new DefaultAndroidFiles(RuntimeEnvironment.getApplication().getAssets(), RuntimeEnvironment.getApplication(), false);
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] { Graphics.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getWidth": case "getBackBufferWidth": return 1920;
                    case "getHeight": case "getBackBufferHeight": return 1080;
                    case "getDeltaTime": return 1 / 60f;
                    case "getDensity": return 2f;
                    default: return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        // The GL thread's application: posted runnables run at once, as on the frame that takes them.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] { Application.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "postRunnable": ((Runnable) args[0]).run(); return null;
                    case "getType": return Application.ApplicationType.Android;
                    case "hashCode": return System.identityHashCode(proxy);
                    case "equals": return proxy == args[0];
                    default: return null;
                    }
                });
        Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] { Input.class },
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null);
        app = new DeskApp(new Handler(Looper.getMainLooper()));
        app.create();
        desk = app.screen;
    }

    @Test
    public void createRenderAndMessages() {
        for (int i = 0; i < 5; i++)
            app.render();
        app.bridge.push(13, 0.5f);
        app.render();
    }
}
