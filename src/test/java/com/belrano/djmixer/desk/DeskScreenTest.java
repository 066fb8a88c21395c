package com.belrano.djmixer.desk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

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
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.belrano.djmixer.DeskApp;
import com.belrano.djmixer.cue.Cue;
import com.lannedor.core.Dispatcher;
import com.lannedor.scene.Node;
import com.lannedor.scene.SpriteNode;
import com.lannedor.scene.TouchEvent;
import com.lannedor.shapes.Knob;
import com.belrano.djmixer.stubs.NoOpGL20;

@RunWith(RobolectricTestRunner.class)
public class DeskScreenTest {
    DeskApp app;
    DeskScreen desk;
    /** What the desk sent over the bridge: id, then payload. */
    final ArrayList<Object[]> sent = new ArrayList<Object[]>();
    /** The answer to query 30 (the EQ settings). */
    Object[] eqSettings;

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
        app.bridge.addListener(new Dispatcher.Listener() {
            @Override
            public boolean matches(int event, Object tag) {
                sent.add(new Object[] { event, tag });
                return false;
            }

            @Override
            public Object resolve(int event, Object tag) {
                return event == 30 ? eqSettings : null;
            }
        });
    }

    /** A click on the node: the click listener the desk gave it. */
    void click(Node node) throws Exception {
        Field listener = Node.class.getDeclaredField("clickListener");
        listener.setAccessible(true);
        ((Node.ClickListener) listener.get(node)).onClick(node, new TouchEvent(3, 0, 0, 0));
    }

    void touch(Node node, int type, float x, float y) {
        node.getTouchListener().onTouch(node, new Vector3(x, y, node.getZ()), new TouchEvent(type, 0, 0, 0));
    }

    Texture texture() {
        return new Texture(new Pixmap(8, 8, Pixmap.Format.RGBA8888));
    }

    @Test
    public void createAndRenderRunOnTheEngine() {
        for (int i = 0; i < 30; i++)
            app.render();
        assertTrue(desk.deskNodes.size() > 100);
    }

    @Test
    public void loopCursorSitsOnTheSelectedSlot() {
        SpriteNode[][] decks = { { desk.leftLoopDurations, desk.leftLoopCursor }, { desk.rightLoopDurations, desk.rightLoopCursor } };
        for (int deck = 0; deck < 2; deck++) {
            SpriteNode strip = decks[deck][0], cursor = decks[deck][1];
            float slotU = (strip.getU2() - strip.getU()) / 8;
            for (int slot = 0; slot < 8; slot++) {
                app.bridge.push(deck == 0 ? 15 : 20, slot);
                assertEquals(strip.getX() + slot * cursor.getWidth(), cursor.getX(), 1e-3);
                assertEquals(strip.getY(), cursor.getY(), 1e-3);
                assertEquals(strip.getU() + slot * slotU, cursor.getU(), 1e-5);
                assertEquals(strip.getU() + (slot + 1) * slotU, cursor.getU2(), 1e-5);
            }
        }
    }

    @Test
    public void repeatCyclesOffOneAllOff() throws Exception {
        float oneU = desk.deskAtlas.findRegion("btnRepeatOne").getU();
        int[] modes = new int[4];
        for (int i = 0; i < 4; i++) {
            click(desk.leftRepeat);
            modes[i] = desk.leftRepeat.getTag();
            assertEquals(63, sent.get(sent.size() - 1)[0]);
            assertEquals(modes[i], sent.get(sent.size() - 1)[1]);
        }
        assertArrayEquals(new int[] { 1, 2, 0, 1 }, modes);
        assertEquals(oneU, desk.leftRepeat.getU(), 1e-6);
        // The audio side's echo sets the right deck the same way.
        app.bridge.push(64, 2);
        assertEquals(2, desk.rightRepeat.getTag());
        assertEquals(desk.deskAtlas.findRegion("btnRepeatAll").getU(), desk.rightRepeat.getU(), 1e-6);
    }

    @Test
    public void knobDragSignDependsOnTheSideOfThePivot() {
        // Above the pivot a move right turns back (-0.4 per unit), below it forward.
        DeskScreen.KnobDrag above = desk.new KnobDrag(new Vector3(0, 10, 0));
        above.update(new Vector3(10, 10, 0), 0, 0);
        assertEquals(-4, above.angle, 1e-5);
        DeskScreen.KnobDrag below = desk.new KnobDrag(new Vector3(0, -10, 0));
        below.update(new Vector3(10, -10, 0), 0, 0);
        assertEquals(4, below.angle, 1e-5);
        // Right of the pivot a move up turns forward, left of it back; the step is measured from
        // the last point, and a still point adds nothing.
        DeskScreen.KnobDrag right = desk.new KnobDrag(new Vector3(10, 0, 0));
        right.update(new Vector3(10, 5, 0), 0, 0);
        right.update(new Vector3(10, 5, 0), 0, 0);
        assertEquals(2, right.angle, 1e-5);
        DeskScreen.KnobDrag left = desk.new KnobDrag(new Vector3(-10, 0, 0));
        left.update(new Vector3(-10, 5, 0), 0, 0);
        assertEquals(-2, left.angle, 1e-5);
    }

    @Test
    public void knobTurnIsHeldWithinItsAnglesAndSent() {
        Knob cap = (Knob) desk.controlKnob1.bases.get(3);
        float x = desk.controlKnob1.getX(), y = desk.controlKnob1.getY();
        touch(desk.controlKnob1, 1, x, y - 50);
        // Far to the right below the pivot: a big forward turn, held at knobMaxAngle (value 0).
        touch(desk.controlKnob1, 2, x + 1000, y - 50);
        assertEquals(desk.knobMaxAngle, cap.getRotation(), 1e-3);
        // Far to the left: held at knobMinAngle, value 1.
        touch(desk.controlKnob1, 2, x - 2000, y - 50);
        assertEquals(desk.knobMinAngle, cap.getRotation(), 1e-3);
        Object[] last = sent.get(sent.size() - 1);
        assertEquals(25, last[0]);
        assertEquals(1f, (Float) ((Object[]) last[1])[0], 1e-5);
    }

    @Test
    public void tempoLabelShowsTrackBpmTimesTempo() {
        app.bridge.push(65, 1.05);
        app.bridge.push(71, 120f);
        app.bridge.push(66, 0.5);
        app.bridge.push(72, 99f);
        app.render();
        assertEquals("BPM:126", desk.leftTempoLabel.getText());
        assertEquals("BPM:50", desk.rightTempoLabel.getText());
        // Right-aligned 20 inside the info panel.
        assertEquals(desk.leftInfoBg.getX() - desk.leftInfoBg.getOriginX() + desk.leftInfoBg.getWidth() - 20,
                desk.leftTempoLabel.getX() + desk.leftTempoLabel.getWidth(), 1e-3);
    }

    @Test
    public void tooltipFollowsTheFaderAndHidesOnRelease() {
        SpriteNode path = desk.leftVolumePath;
        float middle = path.getY() + path.getHeight() / 2;
        touch(path, 1, path.getX(), middle);
        assertTrue(desk.tooltipBg.isVisible());
        assertEquals("50%", desk.tooltipLabel.getText());
        assertEquals(desk.leftVolumeSlider.getX(), desk.tooltipBg.getX(), 1e-3);
        assertEquals(middle, desk.tooltipBg.getY(), 1e-3);
        float z = desk.leftVolumeSlider.getZ() + desk.leftVolumeSlider.getDepth() + 10;
        assertEquals(z, desk.tooltipBg.getZ(), 1e-3);
        assertEquals(z + 1, desk.tooltipLabel.getZ(), 1e-3);
        assertEquals(desk.tooltipLabel.getWidth() + 80, desk.tooltipBg.getWidth(), 1e-3);
        assertEquals(desk.tooltipBg.getWidth() / 2, desk.tooltipBg.getOriginX(), 1e-3);
        touch(path, 3, path.getX(), middle);
        assertFalse(desk.tooltipBg.isVisible());
    }
}
