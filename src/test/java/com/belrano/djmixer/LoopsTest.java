package com.belrano.djmixer;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.badlogic.gdx.math.Vector3;
import com.belrano.djmixer.cue.Cue;
import com.belrano.djmixer.stubs.ShadowAndroidGraphics;
import com.lannedor.scene.Node;
import com.lannedor.scene.TouchEvent;

/**
 * Loops and hot cues run from the start: a tone WAV at 240 BPM on each deck, the desk's bridge and
 * controls in, the engine's mix (taken block by block) and the desk's state out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class LoopsTest extends AudioTestSupport {
	static final double HZ = 437.3;
	/** One beat at 240 BPM, in frames. */
	static final int BEAT = 11025;
	AudioEngine engine;

	@Before
	public void start() throws Exception {
		File music = tmp.newFolder("Music");
		boot(music);
		for(int d = 0; d < 2; d++)
			MediaLibrary.controller.setQueue(d, Collections.singletonList(tone(new File(music, d + ".wav"), 20, 0, "240", 16000, HZ).getPath()), 0, false);
		until(() -> (Float) desk("leftBpm") != 0 && (Float) desk("rightBpm") != 0);
		assertEquals(240, (Float) desk("rightBpm"), 0);
		// The output thread stops: the test takes the mix itself, block by block.
		engine = MediaLibrary.audioEngine;
		engine.stop();
	}

	static short sample(long frame) {
		return (short) Math.round(16000 * Math.sin(2 * Math.PI * HZ * frame / 44100));
	}

	/** Starts deck d (5/6) with the crossfader at its end, where the mixer passes it at full level. */
	void startDeck(int d) {
		bridge.send(9, new Object[]{(float) d, true});
		bridge.send(5 + d, null);
	}

	/** The left channel of the next blocks of the engine's output. */
	short[] play(int blocks) {
		short[] left = new short[blocks * AudioEngine.BLOCK];
		double[] block = new double[AudioEngine.BLOCK * 2];
		for(int k = 0; k < blocks; k++) {
			engine.mix(block);
			for(int i = 0; i < AudioEngine.BLOCK; i++)
				left[k * AudioEngine.BLOCK + i] = Deck.toShort(block[2 * i]);
		}
		device.frames(2);
		return left;
	}

	/** The output is the track from frame start on, every frame past out followed by in's (no loop: out 0). */
	static void heard(short[] output, long in, long out, long start) {
		for(int k = 0; k < output.length; k++) {
			long f = start + k;
			if(out > 0 && f >= out) f = in + (f - out) % (out - in);
			assertEquals("frame " + k, sample(f), output[k], 3);
		}
	}

	static String side(int d) {
		return d == 0 ? "left" : "right";
	}

	/** A touch on a desk control, one event per type, at point. */
	void touch(Node node, Vector3 point, int... types) {
		for(int type : types)
			node.getTouchListener().onTouch(node, point, new TouchEvent(type, 0, 0, 0));
		device.frames(2);
	}

	void press(String control, int... types) {
		touch((Node) desk(control), new Vector3(), types);
	}

	/** A tap on the deck's loop strip at slot. */
	void strip(int d, int slot) {
		Node strip = (Node) desk(side(d) + "LoopDurations");
		float width = ((Node) desk(side(d) + "LoopCursor")).getWidth();
		touch(strip, new Vector3(strip.getX() + (slot + 0.5F) * width, 0, 0), 1, 3);
	}

	void hotCue(int d, int index) {
		touch(((Node[]) desk(side(d) + "HotCueButtons"))[index], new Vector3(), 1, 3);
	}

	Cue[] cues(int d) {
		return (Cue[]) desk(side(d) + "HotCues");
	}

	/** The loop the desk shows: {active, start, end} in frames. */
	double[] deskLoop(int d) {
		String ab = d == 0 ? "A" : "B";
		return new double[]{(Boolean) desk(side(d) + "RangeActive") ? 1 : 0, (Double) desk("rangeStart" + ab) * 44100, (Double) desk("rangeEnd" + ab) * 44100};
	}

	@Test
	public void inAndOutSetALoopThatRepeatsSeamlessly() {
		startDeck(1);
		play(10);
		assertTrue(bridge.send(22, null));
		play(20);
		assertTrue(bridge.send(23, null));
		heard(play(70), 10240, 30720, 10240);
		assertArrayEquals(new double[]{1, 10240, 30720}, deskLoop(1), 1e-6);
	}

	@Test
	public void theStripPicksALoopLength() {
		startDeck(0);
		play(4);
		strip(0, 0);
		heard(play(40), 4096, 4096 + BEAT, 4096);
		assertEquals(0, ((Node) desk("leftLoopDurations")).getTag());
		assertArrayEquals(new double[]{1, 4096, 4096 + BEAT}, deskLoop(0), 1e-6);
	}

	@Test
	public void exitAndReloop() {
		startDeck(0);
		bridge.send(17, null);
		play(10);
		bridge.send(18, null);
		play(5);
		assertTrue(bridge.send(16, null));
		heard(play(20), 0, 0, 5120);
		assertEquals(0, deskLoop(0)[0], 0);
		assertTrue(bridge.send(16, null));
		heard(play(30), 0, 10240, 0);
		assertEquals(1, deskLoop(0)[0], 0);
	}

	@Test
	public void editModeMovesALoopPointByThePlatter() {
		startDeck(1);
		bridge.send(22, null);
		play(20);
		bridge.send(23, null);
		// OUT during the loop enters edit mode; OUT again picks loop-out for the platter.
		press("rightLoopOut", 1, 3);
		assertTrue((Boolean) desk("rightEditMode"));
		press("rightLoopOut", 1, 3);
		assertEquals(2, desk("rightEditTarget"));
		// A quarter turn clockwise: 0.45 s later (1.8 s a turn).
		Node platter = (Node) desk("rightPlatter");
		Vector3 c = platter.getPosition();
		touch(platter, new Vector3(c.x + 100, c.y, c.z), 1);
		touch(platter, new Vector3(c.x + 70.71F, c.y - 70.71F, c.z), 2);
		touch(platter, new Vector3(c.x, c.y - 100, c.z), 2, 3);
		double out = 20480 + 0.45 * 44100;
		assertEquals(out, deskLoop(1)[2], 1);
		play(30);
		assertEquals(30720 % out, position(1) * 44100, 1);
		// Exit leaves edit mode; the platter scratches again.
		bridge.send(21, null);
		device.frames(2);
		assertFalse((Boolean) desk("rightEditMode"));
	}

	@Test
	public void fourHotCuesSetJumpAndDelete() {
		startDeck(0);
		for(int i = 0; i < 4; i++) {
			play(5);
			assertTrue(bridge.send(39, new Object[]{i, 1}));
		}
		play(1);
		Cue[] cues = cues(0);
		for(int i = 0; i < 4; i++) {
			assertEquals(5120 * (i + 1) / 44100.0, cues[i].start, 1e-9);
			assertFalse(cues[i].loop);
		}
		// a marker for each cue and the current one's
		assertEquals(5, ((List<?>) desk("cueSprites")).size());
		for(int i = 3; i >= 0; i--) {
			assertTrue(bridge.send(39, new Object[]{i, 0}));
			heard(play(2), 0, 0, 5120 * (i + 1));
		}
		for(int i = 0; i < 4; i++)
			assertTrue(bridge.send(39, new Object[]{i, 2}));
		play(1);
		for(Cue cue : cues(0))
			assertFalse(cue.isSet());
		assertEquals(0, ((List<?>) desk("cueSprites")).size());
	}

	@Test
	public void aLoopHotCueBringsItsLoopBack() {
		startDeck(1);
		bridge.send(22, null);
		play(10);
		bridge.send(23, null);
		bridge.send(40, new Object[]{2, 1});
		bridge.send(21, null);
		play(20);
		assertTrue(cues(1)[2].loop);
		bridge.send(40, new Object[]{2, 0});
		heard(play(30), 0, 10240, 0);
		assertArrayEquals(new double[]{1, 0, 10240}, deskLoop(1), 1e-6);
	}

	@Test
	public void rules() {
		// Slot lengths: 1, 2, 4, 8, 16, 32, 64 and 1/2 beats; the defaults are slot 3 and slot 5.
		startDeck(1);
		strip(1, 5);
		assertEquals(32 * BEAT, deskLoop(1)[2] - deskLoop(1)[1], 1e-6);
		double[] beats = {1, 2, 4, 8, 16, 32, 64, 0.5};
		for(int slot = 0; slot < 8; slot++) {
			assertTrue(bridge.send(20, new Object[]{slot, false}));
			play(1);
			assertEquals(beats[slot] * BEAT, deskLoop(1)[2] - deskLoop(1)[1], 1e-6);
		}
		// A release that changed nothing toggles reloop/exit; a tap with no loop makes one.
		strip(1, 7);
		assertEquals(0, deskLoop(1)[0], 0);
		strip(1, 7);
		assertEquals(1, deskLoop(1)[0], 0);
		startDeck(0);
		strip(0, 3);
		assertEquals(8 * BEAT, deskLoop(0)[2] - deskLoop(0)[1], 1e-6);
		bridge.send(16, null);
		// Deleting an empty cue changes nothing; in mode 0 an empty cue is set.
		assertFalse(bridge.send(39, new Object[]{3, 2}));
		assertFalse(cues(0)[3].isSet());
		hotCue(0, 3);
		assertTrue(cues(0)[3].isSet());
		// The desk's modes stick: SET, then each press sets; DEL, then each press deletes; DEL again: mode 0.
		press("leftSetButton", 1, 3);
		hotCue(0, 0);
		play(3);
		hotCue(0, 1);
		hotCue(0, 3);
		assertEquals(cues(0)[1].start, cues(0)[3].start, 0);
		assertTrue(cues(0)[1].start > cues(0)[0].start);
		press("leftDelButton", 1, 3);
		hotCue(0, 0);
		hotCue(0, 1);
		assertFalse(cues(0)[0].isSet() || cues(0)[1].isSet());
		press("leftSetButton", 1, 3);
		assertEquals(1, desk("leftHotCueMode"));
		press("leftDelButton", 1, 3);
		press("leftDelButton", 1, 3);
		assertEquals(0, desk("leftHotCueMode"));
		play(2);
		double at = position(0);
		hotCue(0, 3);
		assertEquals(cues(0)[3].start * 44100, position(0) * 44100, 1e-6);
		assertTrue(at > position(0));
	}
}
