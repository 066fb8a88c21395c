/*
 * Robolectric tests that drive a DeskApp's desk screen through its message bridge and its touch
 * listeners, with libGDX's static globals replaced by proxies so no real window or GL context is
 * needed. start() installs those globals, creates the app and hooks a bridge listener that logs
 * each event the desk sends into sent and answers queries 30 and 1. Each test then either pushes
 * numbered messages with app.bridge.push and checks the nodes they move, or fires a node's
 * listeners directly and checks both the nodes and the last entry of sent. Some updates land only
 * on a frame, so those tests call app.render() before asserting.
 */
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
    /**
     * Created afresh for each test in start(); its bridge carries pushes into the desk and the
     * desk's sends out to the listener.
     */
    DeskApp app;
    /**
     * The app's screen, read only after create() has built it.
     */
    DeskScreen desk;
    /** What the desk sent over the bridge: id, then payload. */
    final ArrayList<Object[]> sent = new ArrayList<Object[]>();
    /** The answer to query 30 (the EQ settings). */
    Object[] eqSettings;

    /**
     * Runs before every test; the Gdx fields are static, so each run overwrites whatever the
     * previous test left in them.
     */
    @Before
    public void start() {
        // Loads libGDX's native code, which the Pixmap and Texture objects in these tests need.
        GdxNativesLoader.load();
        // Both GL fields point at one stub, so code reading either one gets the same object.
        Gdx.gl = Gdx.gl20 = new NoOpGL20();
        Gdx.files = new DefaultAndroidFiles(RuntimeEnvironment.getApplication().getAssets(), RuntimeEnvironment.getApplication(), false);
        // A fake 1920 by 1080 screen at 60 frames a second and density 2; any other boolean method
        // answers false and everything else null.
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
                    // Identity hashCode and equals let the proxy be compared and hashed, since a
                    // null return cannot be unboxed to int or boolean.
                    case "hashCode": return System.identityHashCode(proxy);
                    case "equals": return proxy == args[0];
                    default: return null;
                    }
                });
        // Input reports no keys or buttons and zero for every int query, so the desk gets no live
        // input besides the calls the tests make.
        Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] { Input.class },
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null);
        // A Handler on the main looper, which Robolectric runs on the test thread.
        app = new DeskApp(new Handler(Looper.getMainLooper()));
        // create() builds the screen and the bridge, both of which are read just below, so it must
        // come first.
        app.create();
        desk = app.screen;
        app.bridge.addListener(new Dispatcher.Listener() {
            @Override
            public boolean matches(int event, Object tag) {
                // Returning false after logging means the listener only observes and never claims
                // an event.
                sent.add(new Object[] { event, tag });
                return false;
            }

            @Override
            public Object resolve(int event, Object tag) {
                // Query 30 gets whatever eqSettings holds at that moment, null until a test sets
                // it; query 1 gets true; every other id gets null.
                return event == 30 ? eqSettings : event == 1 ? Boolean.TRUE : null;
            }
        });
    }

    /** A click on the node: the click listener the desk gave it. */
    void click(Node node) throws Exception {
        // Reads the private clickListener by reflection and calls it straight away, skipping hit
        // testing; event type 3 is the type these tests use for a release.
        Field listener = Node.class.getDeclaredField("clickListener");
        listener.setAccessible(true);
        ((Node.ClickListener) listener.get(node)).onClick(node, new TouchEvent(3, 0, 0, 0));
    }

    void touch(Node node, int type, float x, float y) {
        // The point carries the node's own z, so the listener sees a touch in the node's plane;
        // here type 1 presses, 2 drags and 3 releases.
        node.getTouchListener().onTouch(node, new Vector3(x, y, node.getZ()), new TouchEvent(type, 0, 0, 0));
    }

    Texture texture() {
        // A small 8 by 8 RGBA texture, enough for the messages whose payload must be a Texture.
        return new Texture(new Pixmap(8, 8, Pixmap.Format.RGBA8888));
    }

    @Test
    public void createAndRenderRunOnTheEngine() {
        // Thirty frames run the render path repeatedly; the test passes as long as no frame throws
        // and more than 100 desk nodes exist afterwards.
        for (int i = 0; i < 30; i++)
            app.render();
        assertTrue(desk.deskNodes.size() > 100);
    }

    @Test
    public void loopCursorSitsOnTheSelectedSlot() {
        // Each row pairs a deck's loop strip with its cursor; message 15 drives the left deck and
        // 20 the right.
        SpriteNode[][] decks = { { desk.leftLoopDurations, desk.leftLoopCursor }, { desk.rightLoopDurations, desk.rightLoopCursor } };
        for (int deck = 0; deck < 2; deck++) {
            SpriteNode strip = decks[deck][0], cursor = decks[deck][1];
            // The strip's texture holds eight slots side by side, so each slot spans an eighth of
            // its u range.
            float slotU = (strip.getU2() - strip.getU()) / 8;
            for (int slot = 0; slot < 8; slot++) {
                app.bridge.push(deck == 0 ? 15 : 20, slot);
                // For slot 3 the cursor starts three cursor widths right of the strip and covers u
                // from three eighths to four eighths of the strip's range.
                assertEquals(strip.getX() + slot * cursor.getWidth(), cursor.getX(), 1e-3);
                assertEquals(strip.getY(), cursor.getY(), 1e-3);
                assertEquals(strip.getU() + slot * slotU, cursor.getU(), 1e-5);
                assertEquals(strip.getU() + (slot + 1) * slotU, cursor.getU2(), 1e-5);
            }
        }
    }

    @Test
    public void repeatCyclesOffOneAllOff() throws Exception {
        // Read before clicking, to check that after four clicks the button shows the repeat-one
        // picture again.
        float oneU = desk.deskAtlas.findRegion("btnRepeatOne").getU();
        int[] modes = new int[4];
        // From mode 0 each click steps the mode by one and wraps after 2, so four clicks give 1,
        // 2, 0, 1, each one sending 63 with the new mode.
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
        // A move of 10 units right at 10 above the pivot gives 10 × -0.4 = -4 degrees.
        above.update(new Vector3(10, 10, 0), 0, 0);
        assertEquals(-4, above.angle, 1e-5);
        DeskScreen.KnobDrag below = desk.new KnobDrag(new Vector3(0, -10, 0));
        below.update(new Vector3(10, -10, 0), 0, 0);
        assertEquals(4, below.angle, 1e-5);
        // Right of the pivot a move up turns forward, left of it back; the step is measured from
        // the last point, and a still point adds nothing.
        DeskScreen.KnobDrag right = desk.new KnobDrag(new Vector3(10, 0, 0));
        // The first update moves 5 up for +2 degrees; the repeat at the same point adds 0, so the
        // sum stays 2.
        right.update(new Vector3(10, 5, 0), 0, 0);
        right.update(new Vector3(10, 5, 0), 0, 0);
        assertEquals(2, right.angle, 1e-5);
        DeskScreen.KnobDrag left = desk.new KnobDrag(new Vector3(-10, 0, 0));
        left.update(new Vector3(-10, 5, 0), 0, 0);
        assertEquals(-2, left.angle, 1e-5);
    }

    @Test
    public void knobTurnIsHeldWithinItsAnglesAndSent() {
        // Base 3 of the control knob is the cap whose rotation shows the turn.
        Knob cap = (Knob) desk.controlKnob1.bases.get(3);
        float x = desk.controlKnob1.getX(), y = desk.controlKnob1.getY();
        // Pressing 50 below the knob's position puts the finger below the pivot, where a move to
        // the right turns forward.
        touch(desk.controlKnob1, 1, x, y - 50);
        // Far to the right below the pivot: a big forward turn, held at knobMaxAngle (value 0).
        touch(desk.controlKnob1, 2, x + 1000, y - 50);
        assertEquals(desk.knobMaxAngle, cap.getRotation(), 1e-3);
        // Far to the left: held at knobMinAngle, value 1.
        touch(desk.controlKnob1, 2, x - 2000, y - 50);
        assertEquals(desk.knobMinAngle, cap.getRotation(), 1e-3);
        // The last entry sent must be message 25 with value 1 first in its payload array.
        Object[] last = sent.get(sent.size() - 1);
        assertEquals(25, last[0]);
        assertEquals(1f, (Float) ((Object[]) last[1])[0], 1e-5);
    }

    @Test
    public void tempoLabelShowsTrackBpmTimesTempo() {
        // 65 and 66 set the left and right tempo, 71 and 72 the left and right track BPM.
        app.bridge.push(65, 1.05);
        app.bridge.push(71, 120f);
        app.bridge.push(66, 0.5);
        app.bridge.push(72, 99f);
        // The labels change only on a frame, so render() runs before they are read.
        app.render();
        // 120 × 1.05 = 126 on the left; 99 × 0.5 = 49.5 on the right shows as 50.
        assertEquals("BPM:126", desk.leftTempoLabel.getText());
        assertEquals("BPM:50", desk.rightTempoLabel.getText());
        // Right-aligned 20 inside the info panel.
        assertEquals(desk.leftInfoBg.getX() - desk.leftInfoBg.getOriginX() + desk.leftInfoBg.getWidth() - 20,
                desk.leftTempoLabel.getX() + desk.leftTempoLabel.getWidth(), 1e-3);
    }

    @Test
    public void tooltipFollowsTheFaderAndHidesOnRelease() {
        SpriteNode path = desk.leftVolumePath;
        // Half the path's height above its base, which the slider reads as 50%.
        float middle = path.getY() + path.getHeight() / 2;
        touch(path, 1, path.getX(), middle);
        assertTrue(desk.tooltipBg.isVisible());
        assertEquals("50%", desk.tooltipLabel.getText());
        assertEquals(desk.leftVolumeSlider.getX(), desk.tooltipBg.getX(), 1e-3);
        assertEquals(middle, desk.tooltipBg.getY(), 1e-3);
        // The tooltip sits 10 past the slider's top face and its label one above that, so both
        // draw over the slider.
        float z = desk.leftVolumeSlider.getZ() + desk.leftVolumeSlider.getDepth() + 10;
        assertEquals(z, desk.tooltipBg.getZ(), 1e-3);
        assertEquals(z + 1, desk.tooltipLabel.getZ(), 1e-3);
        // The background is 80 wider than the text, with its origin in the middle so it centres on
        // the slider.
        assertEquals(desk.tooltipLabel.getWidth() + 80, desk.tooltipBg.getWidth(), 1e-3);
        assertEquals(desk.tooltipBg.getWidth() / 2, desk.tooltipBg.getOriginX(), 1e-3);
        // The release hides the tooltip again.
        touch(path, 3, path.getX(), middle);
        assertFalse(desk.tooltipBg.isVisible());
    }

    /** A move of the finger on the platter to degrees round its middle. */
    void turn(Node platter, float degrees) {
        // A point 100 units from the platter's position at the given angle, counted anticlockwise
        // from the positive x axis.
        Vector3 c = platter.getPosition();
        touch(platter, 2, c.x + 100 * (float) Math.cos(Math.toRadians(degrees)), c.y + 100 * (float) Math.sin(Math.toRadians(degrees)));
    }

    @Test
    public void scratchSpeedIsTheWholeTurnSinceTheLastUpdate() throws Exception {
        // Moves within 15 ms of an update add to the next one: the whole turn since the update (about 21 degrees) in the
        // time since it, at 1.8 s of track a turn, played backwards for a turn forwards.
        Vector3 c = desk.leftPlatter.getPosition();
        // The press at angle 0 starts the scratch; the 20 ms sleep lets the next move arrive past
        // the 15 ms gap.
        touch(desk.leftPlatter, 1, c.x + 100, c.y);
        Thread.sleep(20);
        turn(desk.leftPlatter, 10);
        // The time and running angle of the update made at 10 degrees, the base for the speed
        // check.
        long from = desk.leftScratchTime;
        float total = desk.leftScratchTotal;
        // These two moves come within 15 ms of that update, so they only add to the running total.
        turn(desk.leftPlatter, 20);
        turn(desk.leftPlatter, 30);
        Thread.sleep(20);
        // After 20 ms more, the move to 31 makes the next update carry the whole 21 degrees from
        // 10.
        turn(desk.leftPlatter, 31);
        double seconds = (desk.leftScratchTime - from) / 1e9;
        Object[] last = sent.get(sent.size() - 1);
        assertEquals(7, last[0]);
        assertEquals(21, desk.leftScratchTotal - total, 1);
        // Were the gap 0.02 s: 21 / 360 / 0.02 × 1.8 ≈ 5.25, sent as -5.25 in message 7.
        assertEquals(-(desk.leftScratchTotal - total) / 360.0 / seconds * 1.8, (Double) ((Object[]) last[1])[0], 1e-6);
    }

    @Test
    public void faderAndKnobMessagesMoveTheControls() {
        // Message 13 sets the left volume, 14 the right.
        app.bridge.push(13, 0.5f);
        SpriteNode path = desk.leftVolumePath;
        // Half volume puts the slider at the path's middle and the bar at half its length.
        assertEquals(path.getY() + path.getHeight() / 2, desk.leftVolumeSlider.getY(), 1e-3);
        assertEquals(desk.volumeBarLength / 2, desk.leftVolumeBar.getHeight(), 1e-3);
        app.bridge.push(14, 1f);
        // Full volume stops the slider 13 below the path's top.
        assertEquals(desk.rightVolumePath.getY() + desk.rightVolumePath.getHeight() - 13, desk.rightVolumeSlider.getY(), 1e-3);
        // Knob values 25..29 (Floats) turn the caps back from knobMaxAngle and sweep the arcs.
        app.bridge.push(25, 0.5f);
        app.bridge.push(29, 1f);
        // Value 0.5 sits halfway between knobMaxAngle and knobMinAngle; value 1 on the volume knob
        // reaches knobMinAngle.
        float middle = (desk.knobMaxAngle + desk.knobMinAngle) / 2;
        assertEquals(middle, ((Knob) desk.controlKnob1.bases.get(3)).getRotation(), 1e-3);
        assertEquals(desk.knobMinAngle, ((Knob) desk.volumeKnob.bases.get(3)).getRotation(), 1e-3);
        // Crossfader (9) and tempo (65) run as queued tasks on the next frame.
        app.bridge.push(9, 0.5f);
        app.bridge.push(65, 1.5);
        app.bridge.push(66, 1.0);
        // One frame runs the three queued tasks.
        app.render();
        float pathLeft = desk.crossfaderPath.getX() - desk.crossfaderPath.getOriginX();
        // Crossfader 0.5 puts the slider 275 right of the path's left edge, which is its x less
        // its originX.
        assertEquals(pathLeft + 275, desk.crossfaderSlider.getX(), 1e-3);
        // Tempo 1.5 puts the left slider at the track's base plus tempoTrackInset and fills the
        // bar to tempoBarLength; tempo 1.0 leaves the right slider at the track's middle.
        assertEquals(desk.leftTempoTrack.getY() + desk.tempoTrackInset, desk.leftTempoSlider.getY(), 1e-3);
        assertEquals(desk.tempoBarLength, desk.leftTempoBar.getHeight(), 1e-3);
        assertEquals(desk.rightTempoTrack.getY() + desk.rightTempoTrack.getHeight() / 2, desk.rightTempoSlider.getY(), 1e-3);
    }

    @Test
    public void switchAndLabelMessagesSetTheDesk() {
        // 43 and 44 set the left and right fade times, 55 the auto fade time; the labels change on
        // the next frame.
        app.bridge.push(43, 1.5f);
        app.bridge.push(44, 6.7f);
        app.bridge.push(55, 10f);
        app.render();
        // The expected texts pin down the formatting: 1.5 keeps its decimal, 6.7 shows as 6s and
        // 10 as 10s.
        assertEquals("1.5s", desk.leftFadeLabel.getText());
        assertEquals("6s", desk.rightFadeLabel.getText());
        assertEquals("10s", desk.autoFadeLabel.getText());
        // 47 sets the auto fade toggle; 61 and 62 set the left and right shuffle.
        app.bridge.push(47, false);
        assertFalse(desk.autoFadeToggle.isActive());
        app.bridge.push(61, true);
        app.bridge.push(62, false);
        assertTrue(desk.leftShuffle.isActive());
        assertEquals(desk.deskAtlas.findRegion("btnShuffle").getU(), desk.leftShuffle.getU(), 1e-6);
        assertFalse(desk.rightShuffle.isActive());
        // 63 with 0 shows the repeat-off picture on the left.
        app.bridge.push(63, 0);
        assertEquals(desk.deskAtlas.findRegion("btnRepeatOff").getU(), desk.leftRepeat.getU(), 1e-6);
        // 70 lights both pitch locks.
        app.bridge.push(70, true);
        assertEquals(desk.configPalette.accent, desk.leftPitchLock.bases.get(0).getColor());
        assertEquals(desk.configPalette.accent, desk.rightPitchLock.bases.get(0).getColor());
        // 10 and 11 store each deck's track length unchanged.
        app.bridge.push(10, 300.0);
        app.bridge.push(11, 200.0);
        assertEquals(300.0, desk.leftDuration, 0);
        assertEquals(200.0, desk.rightDuration, 0);
        // 39 taps auto fade through its own listener, which flips it and sends 47.
        app.bridge.push(39, null);
        // 47 switched the toggle off above, so this tap turns it back on.
        assertTrue(desk.autoFadeToggle.isActive());
        assertEquals(47, sent.get(sent.size() - 1)[0]);
        // 40 releases the crossfader at x 0: the fader's left end, sent as final.
        app.bridge.push(40, null);
        // Message 9 is the crossfader; true as the payload's second entry marks the move as final.
        assertEquals(9, sent.get(sent.size() - 1)[0]);
        assertEquals(true, ((Object[]) sent.get(sent.size() - 1)[1])[1]);
        // handleMessage claims each of these ids with true, but not 12, which returns false.
        for (int id : new int[] { 37, 38, 56, 57 })
            assertTrue(desk.handleMessage(id, true));
        assertFalse(desk.handleMessage(12, null));
    }

    @Test
    public void fxPanelMessages() {
        // 79's x and y replace panel A's position while its z stays.
        app.bridge.push(79, "100.0,200.0");
        app.bridge.push(80, "0,0");
        assertEquals(new Vector3(100, 200, desk.fxPanelAPosition.z), desk.fxPanelAPosition);
        // After 80 with 0,0 the pan offset's x reads 0.
        assertEquals(0, desk.panOffset.x, 0);
        // 81: on, effect name, row fraction, column fraction.
        app.bridge.push(81, new Object[] { true, "Delay", 0.5, 0.25 });
        app.bridge.push(82, new Object[] { false, "Cutter", 1.0, 1.0 });
        app.render();
        assertTrue(desk.fxAToggle.isActive());
        assertTrue(desk.fxALatched);
        assertEquals("Delay", desk.fxALabel.getText());
        // A fraction f picks the cell steps × f, where steps = fxGridSteps + 1, and 1.0 is held at
        // fxGridSteps; were fxGridSteps 7, row 0.5 would give 4 and column 0.25 would give 2.
        int steps = desk.fxGridSteps + 1;
        // The cell is stored column first and row second, though the message sends the row first.
        assertArrayEquals(new int[] { steps / 4, steps / 2 }, desk.fxACell);
        float cell = desk.fxCellSize;
        // The square sits in the middle of its cell: the graph's x plus column × fxCellSize plus
        // half a cell.
        assertEquals(desk.fxAGraph.getX() + steps / 4 * cell + cell / 2, desk.fxASquare.getX(), 1e-3);
        // The horizontal guide line follows the square's y.
        assertEquals(desk.fxASquare.getY(), desk.fxAHLine.getY(), 1e-3);
        assertFalse(desk.fxBToggle.isActive());
        assertArrayEquals(new int[] { desk.fxGridSteps, desk.fxGridSteps }, desk.fxBCell);
    }

    @Test
    public void cueListsAndLoopRangesShareIds() {
        // Track lengths of 100 and 200 set the scale for the cue positions.
        app.bridge.push(10, 100.0);
        app.bridge.push(11, 200.0);
        Cue point = new Cue(), loop = new Cue(), unset = new Cue();
        point.start = 25;
        point.marked = true;
        loop.start = 50;
        loop.end = 60;
        loop.loop = true;
        // 41 takes the left deck's cues and 42 the right's; the blank third cue adds no sprite.
        app.bridge.push(41, new Cue[] { point, loop, unset });
        app.bridge.push(42, new Cue[] { point });
        // Left: marker, point, loop; right: marker, point.
        assertEquals(5, desk.cueSprites.size());
        float length = desk.seekBarLength;
        SpriteNode leftPoint = desk.cueSprites.get(1), leftLoop = desk.cueSprites.get(2), rightMark = desk.cueSprites.get(3);
        // A cue at 25 of a 100 length sits a quarter of seekBarLength along the left bar; on the
        // right, 25 of 200 sits an eighth along.
        assertEquals(desk.leftSeekBar.getX() + 25 * length / 100, leftPoint.getX(), 1e-3);
        assertEquals(desk.leftSeekBar.getX() + 50 * length / 100, leftLoop.getX(), 1e-3);
        // The loop's width is its span, 60 − 50 = 10, scaled the same way.
        assertEquals(10 * length / 100, leftLoop.getWidth(), 1e-3);
        assertEquals(desk.rightSeekBar.getX() + 25 * length / 200, desk.cueSprites.get(4).getX(), 1e-3);
        // The right deck's marker hangs just under its seek background.
        assertEquals(desk.rightSeekBg.getY() - rightMark.getHeight(), rightMark.getY(), 1e-3);
        // Hot cue slots follow the array's order, so slot 1 holds the loop.
        assertTrue(desk.leftHotCues[1].loop);
        // An Object[] is a loop range: start and end are kept while it is active.
        app.bridge.push(41, new Object[] { true, false, 5.0, 9.0 });
        // An active range keeps its end, 9.0, and lights the loop-in lamp yellow.
        assertTrue(desk.leftRangeActive);
        assertEquals(9.0, desk.rangeEndA, 0);
        assertEquals(desk.configPalette.yellow, desk.leftLoopIn.getColor());
        app.bridge.push(42, new Object[] { false, true, 1.0, 2.0 });
        // An inactive range leaves the right deck's range end at 0.
        assertEquals(0, desk.rangeEndB, 0);
    }

    @Test
    public void discArtAndCoversShareIdsWithKnobs() {
        Texture blank = texture(), art = texture();
        // Ids 25 to 27 take knob values as Floats but disc textures as Textures; a Texture on 25
        // builds the ring sprites at ringSize over the platters.
        app.bridge.push(25, blank);
        assertNotNull(desk.leftRingSprite);
        assertEquals(desk.ringSize, desk.rightRingSprite.getWidth(), 0);
        assertEquals(desk.leftPlatter.getX(), desk.leftRingSprite.getX(), 1e-3);
        // 26 sets the left ring's texture.
        app.bridge.push(26, art);
        assertEquals(art, desk.leftRingTexture);
        SpriteNode before = desk.rightRingSprite;
        // 27 rebuilds the right ring sprite, even with a null payload.
        app.bridge.push(27, null);
        assertTrue(desk.rightRingSprite != before);
        // A cover wider than the panel is cut to it.
        Texture cover = new Texture(new Pixmap(2000, 100, Pixmap.Format.RGBA8888));
        // A cover 2000 wide is cut to the panel's width less 20 and placed 10 in from the panel's
        // left edge.
        app.bridge.push(23, cover);
        assertEquals(desk.leftInfoBg.getWidth() - 20, desk.leftCoverSprite.getWidth(), 1e-3);
        assertEquals(desk.leftInfoBg.getX() - desk.leftInfoBg.getOriginX() + 10, desk.leftCoverSprite.getX(), 1e-3);
        // Ten frames draw the new sprites before unload() runs.
        for (int i = 0; i < 10; i++)
            app.render();
        desk.unload();
    }

    @Test
    public void eqLevelsAndCameraMessages() {
        // 59 restores a pose the desk reported through getState(59); 58 returns to the start.
        app.bridge.push(59, new Object[] { "1.0,2.0,3.0,10.0,0.0,20.0", false });
        // Sixty frames let the camera move run before the pose is read back as the same string.
        for (int i = 0; i < 60; i++)
            app.render();
        assertEquals("1.0,2.0,3.0,10.0,0.0,20.0", desk.getState(59, null));
        // 58 and then an all-zero pose: after sixty frames the x rotation reads 55, within 1.
        app.bridge.push(58, null);
        app.bridge.push(59, new Object[] { "0,0,0,0,0,0", false });
        for (int i = 0; i < 60; i++)
            app.render();
        assertEquals(55, desk.cameraRotation.x, 1);
        // The answer to query 30, in order: two on flags, band count 3, the range -12 to 12, deck
        // A's gains, deck B's gains, then four strings.
        eqSettings = new Object[] { false, true, 3, -12.0, 12.0, new double[] { 0, 12, -12 }, new double[] { 6, 0, 0 }, "Flat", "Rock", "", "" };
        // A release on the EQ button opens the panel, which queries 30 and builds one bar per
        // band.
        touch(desk.eqOpenButton, 3, 0, 0);
        assertEquals(3, desk.barsA.length);
        // Gain 0 in -12..12 is halfway, (0 + 12) / 24 = 0.5, so half of barRange.
        assertEquals(desk.barRange / 2, desk.barsA[0].getHeight(), 1e-3);
        assertTrue(desk.eqPanelOpen);
        // 35 sets deck A's name and gains; the bars change on the next frame.
        app.bridge.push(35, new Object[] { "Pop", new double[] { 12, 0, -12 } });
        app.render();
        // Gain 12 fills the whole range.
        assertEquals(desk.barRange, desk.barsA[0].getHeight(), 1e-3);
        // At -12 the fill sits at the bar's own y.
        assertEquals(desk.barsA[2].getY(), desk.barFillsA[2].getY(), 1e-3);
        assertEquals("Pop", desk.leftSelectorLabel.getText());
        assertTrue(desk.leftEqToggle.isActive());
        // 36 does the same for deck B; -12 gives a zero-height bar, checked here without a frame.
        app.bridge.push(36, new Object[] { "Jazz", new double[] { -12, -12, -12 } });
        assertEquals(0, desk.barsB[1].getHeight(), 1e-3);
    }

    @Test
    public void hotCueRingsFollowTheModeOnTheNextFrame() {
        // A loop cue, a point cue and two blank cues for the left deck.
        Cue loop = new Cue(), point = new Cue();
        loop.start = 1;
        loop.loop = true;
        point.start = 2;
        app.bridge.push(41, new Cue[] { loop, point, new Cue(), new Cue() });
        DeskScreen.Palette colours = desk.configPalette;
        // Delete mode: each ring shows its cue, and the delete lamp is lit.
        touch(desk.leftDelButton, 3, 0, 0);
        app.render();
        // Top 1 of each button carries the ring colour: yellow for the loop, green for the point,
        // dark green for an empty slot.
        assertEquals(colours.yellow, desk.leftHotCueButtons[0].tops.get(1).getColor());
        assertEquals(colours.green, desk.leftHotCueButtons[1].tops.get(1).getColor());
        assertEquals(colours.darkGreen, desk.leftHotCueButtons[2].tops.get(1).getColor());
        assertEquals(colours.darkGreen, desk.leftDelButton.tops.get(1).getColor());
        // The SET lamp keeps cueLightColor while delete mode is on.
        assertEquals(desk.cueLightColor, desk.leftSetButton.tops.get(1).getColor());
        // Set mode darkens every ring and lights the set lamp.
        touch(desk.leftSetButton, 3, 0, 0);
        app.render();
        assertEquals(colours.darkGreen, desk.leftHotCueButtons[0].tops.get(1).getColor());
        assertEquals(colours.darkGreen, desk.leftSetButton.tops.get(1).getColor());
    }
}
