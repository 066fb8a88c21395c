package com.belrano.djmixer;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.badlogic.gdx.math.Vector3;
import com.belrano.djmixer.stubs.ShadowAndroidGraphics;
import com.lannedor.scene.Node;
import com.lannedor.scene.TouchEvent;

/** The EQ and FX panels from the start, on playing decks: the desk's bridge and controls in, the AudioTrack's bytes out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class EqFxTest extends AudioTestSupport {
	@Before
	public void start() {
		boot(tmp.getRoot());
		lead = 12;
	}

	/** Loads a deck with 20 s of sines (0.25 each) at the given Hz, pulsed twice a second (exp(-20 t)) when pulsed, and plays it or not. */
	void load(int deck, boolean play, boolean pulsed, double... hz) throws Exception {
		load(deck, play, tone(tmp.newFile("deck" + deck + ".wav"), 20, pulsed ? 120 : 0, null, 8192, hz));
		until(() -> (position(deck) == 0) != play);
	}

	/** The amplitude of the sine at hz in s (full scale 1, over whole fifths of a second: whole periods of the tones used). */
	static double amp(short[] s, double hz) {
		int n = s.length / 8820 * 8820;
		double re = 0, im = 0;
		for(int i = 0; i < n; i++) {
			re += s[i] / 32768.0 * Math.cos(2 * Math.PI * hz * i / 44100);
			im += s[i] / 32768.0 * Math.sin(2 * Math.PI * hz * i / 44100);
		}
		return 2 * Math.hypot(re, im) / n;
	}

	/** The share of the power that is the sine at hz: 1 for a pure sine. */
	static double purity(short[] s, double hz) {
		double power = 0;
		int n = s.length / 8820 * 8820;
		for(int i = 0; i < n; i++)
			power += s[i] / 32768.0 * (s[i] / 32768.0);
		return amp(s, hz) * amp(s, hz) / 2 / (power / n);
	}

	/** The share of 10 ms windows that are near silent. */
	static double quiet(short[] s) {
		int windows = s.length / 441, count = 0;
		for(int w = 0; w < windows; w++) {
			double power = 0;
			for(int i = w * 441; i < w * 441 + 441; i++)
				power += s[i] / 32768.0 * (s[i] / 32768.0);
			if(Math.sqrt(power / 441) < 0.01) count++;
		}
		return count / (double) windows;
	}

	/** How much the loudness of 10 ms windows varies: the deviation of their RMS over its mean. */
	static double wobble(short[] s) {
		int windows = s.length / 441;
		double sum = 0, squares = 0;
		for(int w = 0; w < windows; w++) {
			double power = 0;
			for(int i = w * 441; i < w * 441 + 441; i++)
				power += s[i] / 32768.0 * (s[i] / 32768.0);
			sum += Math.sqrt(power / 441);
			squares += power / 441;
		}
		double mean = sum / windows;
		return Math.sqrt(squares / windows - mean * mean) / mean;
	}

	/** A touch of the given types on a desk node at x, y (node coordinates). */
	void touch(String node, float x, float y, int... types) {
		Node target = (Node) desk(node);
		for(int type : types)
			target.getTouchListener().onTouch(target, new Vector3(target.getX() + x, target.getY() + y, 0), new TouchEvent(type, 0, 0, 0));
		device.frames(2);
	}

	/** A touch on the FX pad of deck 0 (A) or 1 (B), at a cell. */
	void pad(int deck, int column, int row, int... types) {
		float cell = (Float) desk("fxCellSize");
		touch(deck == 0 ? "fxAGraph" : "fxBGraph", (column + 0.5F) * cell, (row + 0.5F) * cell, types);
	}

	@Test
	public void eqCutLowersItsBandAndOffRestores() throws Exception {
		load(0, true, false, 125, 4000);
		double dry = amp(listen(500), 125) / amp(listen(500), 4000);
		bridge.send(31, new Object[]{-12.0, 2, true});
		bridge.send(33, true);
		short[] cut = listen(500);
		assertEquals(0.25, amp(cut, 125) / amp(cut, 4000) / dry, 0.08);
		bridge.send(33, false);
		short[] off = listen(500);
		assertEquals(1, amp(off, 125) / amp(off, 4000) / dry, 0.05);
	}

	@Test
	public void presetAppliesAndSwitchesTheEqOn() throws Exception {
		load(0, true, false, 125, 4000);
		touch("eqOpenButton", 0, 0, 1, 3);
		short[] dry = listen(500);
		MediaLibrary.controller.applyEqPreset(0, 2);
		short[] cut = listen(500);
		assertTrue("bass cut", amp(cut, 125) / amp(cut, 4000) / (amp(dry, 125) / amp(dry, 4000)) < 0.4);
		assertEquals("Bass cut", field(desk("leftSelectorLabel"), "text"));
		assertTrue(((Node) desk("leftEqToggle")).isActive());
		assertEquals(true, ((Object[]) bridge.query(30, null))[0]);
	}

	@Test
	public void eachEffectChangesTheSoundAndItsPadMovesIt() throws Exception {
		load(0, true, true, 450);
		load(1, false, false, 450);
		double dry = quiet(listen(1000));
		MediaLibrary.controller.setEffectType(0, 0);
		bridge.send(77, new Object[]{4 / 7.0, 1.0});
		bridge.send(75, true);
		assertTrue("echo fills the gaps", quiet(listen(1000)) < dry - 0.15);
		bridge.send(77, new Object[]{4 / 7.0, 0.0});
		assertEquals(dry, quiet(listen(1000)), 0.05);
		bridge.send(75, false);
		bridge.send(3, null);
		bridge.send(6, null);
		for(int type = 1; type < 4; type++) {
			MediaLibrary.controller.setEffectType(1, type);
			bridge.send(78, new Object[]{4 / 7.0, 1.0});
			bridge.send(76, true);
			short[] on = listen(500);
			bridge.send(78, new Object[]{4 / 7.0, 0.0});
			short[] still = listen(500);
			bridge.send(76, false);
			assertTrue(purity(still, 450) > 0.99);
			assertTrue("flanging, vibrato, gating", type == 1 ? wobble(on) > 0.1 : type == 2 ? purity(on, 450) < 0.5 : quiet(on) > 0.3);
		}
	}

	@Test
	public void padIsMomentaryUnlessTheKeyLatches() throws Exception {
		load(1, true, false, 450);
		MediaLibrary.controller.setEffectType(1, 3);
		pad(1, 7, 3, 1);
		assertTrue("on while held", quiet(listen(500)) > 0.3);
		pad(1, 7, 3, 3);
		assertEquals(0, quiet(listen(500)), 0.01);
		touch("fxBToggle", 0, 0, 1, 3);
		pad(1, 7, 4, 1, 3);
		assertTrue("latched", quiet(listen(500)) > 0.3);
		touch("fxBToggle", 0, 0, 1, 3);
		assertEquals(0, quiet(listen(500)), 0.01);
	}

	@Test
	public void draggedPanelComesBackAfterRestart() {
		bridge.send(79, "-900.5,-700.25");
		stop();
		boot(tmp.getRoot());
		device.frames(5);
		Vector3 position = (Vector3) desk("fxPanelAPosition");
		assertEquals(-900.5, position.x, 0.001);
		assertEquals(-700.25, position.y, 0.001);
	}

	@Test
	public void queryThirtyUnpacksIntoTheEqPanel() {
		bridge.send(34, true);
		bridge.send(32, new Object[]{6.0, 3, true});
		touch("eqOpenButton", 0, 0, 1, 3);
		assertFalse(((Node) desk("leftEqToggle")).isActive());
		assertTrue(((Node) desk("rightEqToggle")).isActive());
		assertEquals(12.0, (Double) desk("maxDb"), 0);
		float range = (Float) desk("barRange");
		assertEquals(range * 18 / 24, ((Node[]) desk("barsB"))[3].getHeight(), 0.01);
		assertEquals(range / 2, ((Node[]) desk("barsA"))[3].getHeight(), 0.01);
		assertEquals("Flat", field(desk("rightSelectorLabel"), "text"));
	}

	@Test
	public void padIsRowFirstAndTheEchoRestoresItsCell() {
		pad(0, 6, 1, 1, 3);
		String[] names = {"Delay", "Flanger", "Vibrato", "Cutter"};
		for(int type = 0; type < 4; type++) {
			MediaLibrary.controller.setEffectType(0, type);
			((int[]) desk("fxACell"))[0] = -1;
			device.frames(3);
			assertArrayEquals(names[type], new int[]{6, 1}, (int[]) desk("fxACell"));
			assertEquals(names[type], field(desk("fxALabel"), "text"));
		}
		MediaLibrary.controller.setEffectType(0, 0);
		assertEquals("Delay's time is the row", 1 / 7.0, MediaLibrary.audioEngine.effects[0].fx.getEffectValue(), 1e-9);
	}
}
