package com.belrano.djmixer.desk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.badlogic.gdx.math.Vector3;
import com.belrano.djmixer.DeckEffects;
import com.belrano.djmixer.DeskApp;
import com.belrano.djmixer.Device;
import com.belrano.djmixer.MediaLibrary;
import com.lannedor.audio.SoundEffects;
import com.lannedor.scene.Node;
import com.lannedor.scene.SceneRenderer;

/** Touches reach the desk that MainActivity starts, at the screen points where it draws. */
@RunWith(RobolectricTestRunner.class)
public class DeskTouchTest {

	static DeskScreen desk(Device device) {
		return ((DeskApp) device.activity.getApplicationListener()).screen;
	}

	public static void tap(Device device, DeskScreen desk, Node node) {
		int[] p = Device.screenPoint(desk.camera, node);
		device.touch(0, p[0], p[1]);
	}

	/** The screen point where the point x, y of node's own coordinates is drawn. */
	static int[] at(DeskScreen desk, Node node, float x, float y) {
		return Device.screenPoint(desk.camera, node, new Vector3(x, y, 0));
	}

	/** The nodes the desk draws from now on, as it draws them. */
	static ArrayList<Node> drawn(DeskScreen desk) {
		ArrayList<Node> drawn = new ArrayList<Node>();
		desk.batch = new SceneRenderer() {
			@Override
			public void draw(Node node) {
				if (node.isVisible())
					drawn.add(node);
				super.draw(node);
			}
		};
		return drawn;
	}

	static void drag(Device device, DeskScreen desk, Node node) {
		int[] p = Device.screenPoint(desk.camera, node);
		device.touch(0, p[0], p[1], p[0], p[1] + 40);
	}

	@Test
	public void tapsReachTheControlsWhereTheyAreDrawn() {
		Device device = new Device(null);
		DeskScreen desk = desk(device);
		ArrayList<Node> drawn = drawn(desk);
		// The start flies the intro (4 s) first, with no tooltip shown.
		device.frames(260);
		assertFalse(drawn.contains(desk.tooltipBg));
		// A press on a tempo knob at rest (1.0, over the platter's bevel) and a drag work its track (65, 66); a press on
		// the platter's top scratches.
		drag(device, desk, desk.leftTempoSlider);
		drag(device, desk, desk.rightTempoSlider);
		assertTrue(desk.leftTempo > 1.0 && desk.rightTempo > 1.0);
		assertEquals(desk.leftTempo, MediaLibrary.audioEngine.decks[0].getTempo(), 0);
		assertEquals(desk.rightTempo, MediaLibrary.audioEngine.decks[1].getTempo(), 0);
		int[] top = Device.screenPoint(desk.camera, desk.leftPlatter);
		device.down(0, top[0], top[1]);
		assertTrue(desk.leftScratching);
		device.up(0, top[0], top[1]);
		// FX1 sits in a corner of the left platter's box; the tap must reach the button, not the platter.
		tap(device, desk, desk.fx1Button);
		assertTrue(desk.fxPanelAOpen);
		assertFalse(desk.fxPanelBOpen);
		// The panel flies out in 1.5 s to where it opens.
		device.frames(100);
		assertEquals(desk.fxPanelAPosition.x, desk.fxPanelA.getX(), 0.01f);
		assertEquals(desk.fxPanelAPosition.y, desk.fxPanelA.getY(), 0.01f);
		// The pad sends the cell under the finger (77, row first): column 1 row 2, then column 6 row 5.
		SoundEffects fx = MediaLibrary.audioEngine.effects[0].fx;
		for (int[] cell : new int[][] { { 1, 2 }, { 6, 5 } }) {
			int[] p = at(desk, desk.fxAGraph, (cell[0] + 0.5f) * desk.fxCellSize, (cell[1] + 0.5f) * desk.fxCellSize);
			device.touch(0, p[0], p[1]);
			assertEquals(cell[1] / 7.0, fx.getEffectValue(), 1e-6);
			assertEquals(cell[0] / 7.0, fx.getVolumeValue(), 1e-6);
		}
		// The drag handle (the panel's tenth child) moves the panel with the finger.
		Node handle = desk.fxPanelA.getChild(9);
		int[] from = Device.screenPoint(desk.camera, handle);
		device.touch(0, from[0], from[1], from[0] + 60, from[1] + 40);
		int[] to = Device.screenPoint(desk.camera, handle);
		assertEquals(from[0] + 60, to[0], 1);
		assertEquals(from[1] + 40, to[1], 1);
		tap(device, desk, desk.eqOpenButton);
		assertTrue(desk.eqPanelOpen);
		// Hot cues: SET, then DEL switches straight to delete, and DEL again leaves it.
		tap(device, desk, desk.leftSetButton);
		assertEquals(1, desk.leftHotCueMode);
		tap(device, desk, desk.leftDelButton);
		assertEquals(2, desk.leftHotCueMode);
		tap(device, desk, desk.leftDelButton);
		assertEquals(0, desk.leftHotCueMode);
		// Holding the tempo track shows the tempo in the tooltip until the finger lifts.
		int[] p = Device.screenPoint(desk.camera, desk.leftTempoTrack);
		drawn.clear();
		device.down(0, p[0], p[1] - 100);
		assertTrue(desk.tooltipBg.isVisible());
		assertTrue(drawn.containsAll(Arrays.asList(desk.tooltipBg, desk.tooltipArrow, desk.tooltipLabel)));
		device.up(0, p[0], p[1] - 100);
		assertFalse(desk.tooltipBg.isVisible());
	}

	@Test
	public void eqPanelControlsAreDrawnAndTakeTapsOnlyWhileOpen() {
		Device device = new Device(null);
		DeskScreen desk = desk(device);
		DeskApp app = (DeskApp) device.activity.getApplicationListener();
		ArrayList<Node> drawn = drawn(desk);
		device.frames(260);
		tap(device, desk, desk.eqOpenButton);
		// Half a second, then the panel's 2 s slide.
		device.frames(160);
		drawn.clear();
		device.frame();
		assertTrue(drawn.containsAll(Arrays.asList(desk.mixerBox, desk.leftEqToggle, desk.rightEqToggle, desk.leftSelector,
				desk.rightSelector, desk.leftMarkers[0], desk.rightMarkers[9])));
		// The keys switch each deck's EQ on (33, 34); the query 30 answers what the audio side has.
		tap(device, desk, desk.leftEqToggle);
		tap(device, desk, desk.rightEqToggle);
		assertEquals(Arrays.asList(true, true), Arrays.asList((Object[]) app.bridge.query(30, null)).subList(0, 2));
		for (Node selector : new Node[] { desk.leftSelector, desk.rightSelector }) {
			int[] middle = at(desk, selector, selector.getWidth() / 2, selector.getHeight() / 2);
			device.touch(0, middle[0], middle[1]);
			assertArrayEquals(DeckEffects.PRESETS, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
			ShadowAlertDialog.reset();
		}
		// A drag along deck 2's third slider (32) sets the gain of the finger's place: the 300-high slider's middle
		// 0 dB, top +12, bottom -12.
		Node slider = desk.rightMarkers[2];
		int[] p = at(desk, slider, slider.getOriginX(), 150);
		device.down(0, p[0], p[1]);
		for (float[] place : new float[][] { { 150, 0 }, { 295, 12 }, { 5, -12 } }) {
			p = at(desk, slider, slider.getOriginX(), place[0]);
			device.drag(0, p[0], p[1]);
			assertEquals(place[1], ((double[]) ((Object[]) app.bridge.query(30, null))[6])[2], 0.2);
		}
		// Its tooltip stands where the slider's handle is drawn.
		int[] tip = Device.screenPoint(desk.camera, desk.tooltipBg), handle = Device.screenPoint(desk.camera, desk.barFillsB[2]);
		assertEquals(handle[0], tip[0], 20);
		assertEquals(handle[1], tip[1], 20);
		device.up(0, p[0], p[1]);
		// Closed, the keys take no taps.
		tap(device, desk, desk.eqOpenButton);
		device.frames(160);
		tap(device, desk, desk.leftEqToggle);
		assertEquals(true, ((Object[]) app.bridge.query(30, null))[0]);
	}

	@Test
	public void withNoSavedCameraTheStartFliesTheIntro() {
		Device device = new Device(null);
		DeskScreen desk = desk(device);
		float farthest = 0;
		for (int i = 0; i < 260; i++) {
			device.frame();
			farthest = Math.max(farthest, desk.panOffset.z);
		}
		// Out to 3000 and round once, then back where it started after 4 s.
		assertEquals(3000f, farthest, 1f);
		assertEquals(0f, desk.panOffset.z, 0.01f);
		assertEquals(0f, desk.cameraRotation.z, 0.01f);
	}

	@Test
	public void dragAndPinchOnEmptyDeskStayWithinLimits() {
		Device device = new Device(null);
		DeskScreen desk = desk(device);
		// The start flies the intro (4 s) first.
		device.frames(260);
		// Above the desk's far edge nothing is touchable: one finger there tilts the camera, held at 80 degrees.
		device.touch(0, Device.WIDTH / 2, 20, Device.WIDTH / 2, Device.HEIGHT - 20, Device.WIDTH / 2, 20 - 3000);
		assertEquals(80f, desk.cameraRotation.x, 0f);
		// A second finger makes it a pinch: spreading far zooms in only to -750.
		device.down(0, Device.WIDTH / 2, 20);
		device.down(1, Device.WIDTH / 2 + 10, 20);
		device.drag(1, Device.WIDTH / 2 + 3000, 20);
		device.up(1, Device.WIDTH / 2 + 3000, 20);
		assertEquals(-750f, desk.panOffset.z, 0f);
		assertEquals(0, desk.touchMode);
		// Push 57 turns one finger to panning, held within half the desk's width; push 56 locks the camera.
		DeskApp app = (DeskApp) device.activity.getApplicationListener();
		app.bridge.push(57, true);
		device.touch(0, Device.WIDTH / 2, 20, Device.WIDTH / 2 + 5000, 20);
		assertEquals(-desk.deskBase.getWidth() / 2, desk.panOffset.x, 0f);
		app.bridge.push(56, true);
		device.touch(0, Device.WIDTH / 2, 20, Device.WIDTH / 2 - 500, 20);
		assertEquals(-desk.deskBase.getWidth() / 2, desk.panOffset.x, 0f);
	}
}
