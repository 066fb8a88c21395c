package com.belrano.djmixer.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.belrano.djmixer.DeskApp;
import com.belrano.djmixer.Device;
import com.belrano.djmixer.MediaLibrary;
import com.lannedor.scene.Node;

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

	static void drag(Device device, DeskScreen desk, Node node) {
		int[] p = Device.screenPoint(desk.camera, node);
		device.touch(0, p[0], p[1], p[0], p[1] + 40);
	}

	@Test
	public void tapsReachTheControlsWhereTheyAreDrawn() {
		Device device = new Device(null);
		DeskScreen desk = desk(device);
		// The start flies the intro (4 s) first.
		device.frames(260);
		// FX1 sits in a corner of the left platter's box; the tap must reach the button, not the platter.
		tap(device, desk, desk.fx1Button);
		assertTrue(desk.fxPanelAOpen);
		assertFalse(desk.fxPanelBOpen);
		// The panel flies out in 1.5 s to where it opens.
		device.frames(100);
		assertEquals(desk.fxPanelAPosition.x, desk.fxPanelA.getX(), 0.01f);
		assertEquals(desk.fxPanelAPosition.y, desk.fxPanelA.getY(), 0.01f);
		tap(device, desk, desk.eqOpenButton);
		assertTrue(desk.eqPanelOpen);
		// Hot cues: SET, then DEL switches straight to delete, and DEL again leaves it.
		tap(device, desk, desk.leftSetButton);
		assertEquals(1, desk.leftHotCueMode);
		tap(device, desk, desk.leftDelButton);
		assertEquals(2, desk.leftHotCueMode);
		tap(device, desk, desk.leftDelButton);
		assertEquals(0, desk.leftHotCueMode);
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
		// Holding the tempo track shows the tempo in the tooltip until the finger lifts.
		int[] p = Device.screenPoint(desk.camera, desk.leftTempoTrack);
		device.down(0, p[0], p[1] - 100);
		assertTrue(desk.tooltipBg.isVisible());
		device.up(0, p[0], p[1] - 100);
		assertFalse(desk.tooltipBg.isVisible());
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
