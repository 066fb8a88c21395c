/*
 * Boots the app on the test's device helper and checks its first frames: the desk app has asked
 * for permission, built its screen at the device's size, and sends input through a two-entry
 * multiplexer with the UI stage first. A second test checks that a Back press leaves the activity
 * running.
 */
package com.belrano.djmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsToADrawnDeskFrame() {
		Device device = new Device(null);
		device.frames(3);
		assertTrue(device.permissionAsked);
		DeskApp app = (DeskApp) device.activity.getApplicationListener();
		assertNotNull(app.screen);
		assertEquals(Device.WIDTH, app.width);
		assertEquals(Device.HEIGHT, app.height);
		// libGDX numbers the frames it has rendered from 0.
		assertEquals(2, device.graphics.getFrameId());
		// Touches go to the UI stage first, then to the desk stage.
		InputMultiplexer input = (InputMultiplexer) Gdx.input.getInputProcessor();
		assertEquals(app.screen.uiStage, input.getProcessors().get(0));
		assertEquals(2, input.size());
	}

	@Test
	public void backIsConsumedByTheDesk() {
		Device device = new Device(null);
		device.frame();
		// A frame runs before and after the press, so the check sees the state once the desk has
		// had a frame to handle it.
		device.activity.onBackPressed();
		device.frame();
		assertFalse(device.activity.isFinishing());
	}
}
