package com.belrano.djmixer;

import static org.junit.Assert.*;

import android.media.audiofx.PresetReverb;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mixer run from the start: two decks playing tones, the desk's bridge in, the AudioTrack's bytes and the desk out. */
@RunWith(RobolectricTestRunner.class)
public class MixerTest extends AudioTestSupport {
	AudioController controller;

	@Before
	public void start() throws Exception {
		// the echo's delay, a setting MediaLibrary.init loads, and deck 1's fade time as a last run left it
		RuntimeEnvironment.getApplication().getSharedPreferences(MediaLibrary.PREFS_NAME, 0).edit().putFloat("dsec", 0.25F)
				.putFloat("mxft0", 12F).commit();
		boot(tmp.newFolder("Music"));
		controller = MediaLibrary.controller;
		lead = 12;
	}

	/** Loads a stereo WAV of a sine at hz (with a BPM tag, so no tempo detection runs) on a deck, playing if asked. */
	void deck(int deck, double hz, double seconds, boolean play) throws Exception {
		load(deck, play, tone(new File(tmp.getRoot(), "tone" + hz + ".wav"), seconds, 0, "120", 16000, hz));
	}

	/** The amplitude of the output at hz (full scale 1), Hann-windowed so other tones do not leak in. */
	static double level(short[] s, double hz) {
		double re = 0, im = 0;
		for(int i = 0; i < s.length; i++) {
			double w = s[i] * (1 - Math.cos(2 * Math.PI * i / s.length));
			re += w * Math.cos(2 * Math.PI * hz * i / 44100);
			im += w * Math.sin(2 * Math.PI * hz * i / 44100);
		}
		return 2 * Math.hypot(re, im) / s.length / 32768;
	}

	static final double TONE = 16000 / 32768.0;

	void send(int id, float value, boolean last) {
		bridge.send(id, new Object[]{value, last});
	}

	@Test
	public void crossfaderAtEachEndAndTheMiddle() throws Exception {
		deck(0, 440, 30, true);
		deck(1, 660, 30, true);
		short[] heard = listen(300);
		assertEquals(TONE * Math.sqrt(0.5), level(heard, 440), 0.01);
		assertEquals(TONE * Math.sqrt(0.5), level(heard, 660), 0.01);
		send(9, 0F, true);
		heard = listen(300);
		assertEquals(TONE, level(heard, 440), 0.01);
		assertEquals(0, level(heard, 660), 0.001);
		send(9, 1F, false);
		heard = listen(300);
		assertEquals(0, level(heard, 440), 0.001);
		assertEquals(TONE, level(heard, 660), 0.01);
	}

	@Test
	public void aChannelAtZeroIsSilentAndTheDeskWarns() throws Exception {
		deck(0, 440, 30, true);
		deck(1, 660, 30, false);
		send(13, 0F, true);
		assertEquals(0, level(listen(300), 440), 0.001);
		waitFor(() -> ((com.lannedor.scene.Node) desk("volumeWarning")).isActive());
		send(13, 0.5F, true);
		assertEquals(TONE * 0.5 * Math.sqrt(0.5), level(listen(300), 440), 0.01);
	}

	@Test
	public void aShiftFadesOverTheSetTime() throws Exception {
		deck(0, 440, 30, true);
		deck(1, 660, 30, true);
		send(9, 0F, true);
		controller.setFadeTime(1, 2F);
		device.frames(3);
		assertEquals(2F, (Float) desk("delayB"), 0);
		long started = System.currentTimeMillis();
		bridge.send(49, null);
		listen(700);
		float early = (Float) desk("crossfaderValue");
		assertTrue(early > 0.2F && early < 0.7F);
		waitFor(() -> (Float) desk("crossfaderValue") == 1F);
		assertEquals(2000, System.currentTimeMillis() - started, 300);
		assertEquals(0, level(listen(300), 440), 0.001);
		// back to the centre, towards deck 1 over its time
		controller.setFadeTime(0, 0.5F);
		bridge.send(50, null);
		listen(400);
		assertEquals(0.5F, (Float) desk("crossfaderValue"), 0);
	}

	@Test
	public void autoFadeOnAndOff() throws Exception {
		controller.setFadeTime(2, 1F);
		deck(0, 440, 3, false);
		deck(1, 660, 30, false);
		bridge.send(63, 0);
		send(9, 0F, true);
		bridge.send(5, null);
		// near deck 1's end, deck 2 starts and the fader crosses to it
		waitFor(() -> bridge.query(2, Boolean.FALSE) == Boolean.TRUE);
		waitFor(() -> (Float) desk("crossfaderValue") == 1F);
		assertEquals(TONE, level(listen(300), 660), 0.01);
		// off (the remote tap flips the desk's toggle, which sends 47): deck 2 ends alone
		controller.tapAutoFade();
		device.frames(3);
		assertFalse(MediaLibrary.audioEngine.mixer.autoFade);
		MediaLibrary.audioEngine.decks[1].seekFraction(0.98);
		listen(500);
		assertEquals(Boolean.FALSE, bridge.query(1, Boolean.FALSE));
		assertEquals(1F, (Float) desk("crossfaderValue"), 0);
	}

	@Test
	public void aDeckStillLoadingIsNotTakenForEnding() throws Exception {
		deck(1, 660, 30, false);
		File tone = tone(new File(tmp.getRoot(), "a.wav"), 30, 0, "120", 16000, 440);
		send(9, 0F, true);
		// until its decoder knows the length, a deck that has just loaded has no duration
		for(int i = 0; i < 5; i++) {
			controller.setQueue(0, Arrays.asList(tone.getPath()), 0, true);
			device.frames(5);
		}
		assertEquals(Boolean.FALSE, bridge.query(2, Boolean.FALSE));
		assertEquals(0F, (Float) desk("crossfaderValue"), 0);
	}

	@Test
	public void masterVolumeScalesTheOutput() throws Exception {
		deck(0, 440, 30, true);
		send(9, 0F, true);
		assertEquals(TONE, level(listen(300), 440), 0.01);
		send(29, 0.25F, true);
		assertEquals(TONE * 0.25, level(listen(300), 440), 0.01);
	}

	@Test
	public void eachKnobActsAsItsLabelSays() throws Exception {
		deck(0, 440, 30, true);
		send(9, 0F, true);
		listen(100);
		// Android's effects on the output's session (Robolectric keeps their settings; it does not run them)
		Mixer mixer = MediaLibrary.audioEngine.mixer;
		send(25, 0.5F, true);
		assertEquals(500, mixer.bassBoost.getRoundedStrength());
		assertTrue(mixer.bassBoost.getEnabled());
		send(26, 1F, true);
		assertEquals(1000, mixer.virtualizer.getRoundedStrength());
		send(27, 0.5F, true);
		assertEquals(PresetReverb.PRESET_LARGEROOM, mixer.reverb.getPreset());
		assertTrue(mixer.reverb.getEnabled());
		send(27, 0F, true);
		assertFalse(mixer.reverb.getEnabled());
		// the echo: the tone is heard again after it stops
		send(28, 1F, true);
		listen(300);
		MediaLibrary.audioEngine.decks[0].setPlaying(false);
		assertTrue(level(listen(300), 440) > 0.05);
		send(28, 0F, true);
		assertEquals(0, level(listen(300), 440), 0.001);
	}

	@Test
	public void theRulesTheMixRestsOn() throws Exception {
		// the state pushed at the start, the stored fade time among it
		device.frames(3);
		assertEquals(1F, (Float) desk("leftVolume"), 0);
		assertEquals(0.5F, (Float) desk("crossfaderValue"), 0);
		assertEquals(12F, (Float) desk("delayA"), 0);
		assertEquals(6F, (Float) desk("delayB"), 0);
		assertTrue(((com.lannedor.scene.Node) desk("autoFadeToggle")).isActive());
		// a value while the control moves is heard but neither kept nor echoed; the final one is both
		deck(1, 660, 30, true);
		send(14, 0.5F, false);
		assertEquals(TONE * 0.5 * Math.sqrt(0.5), level(listen(300), 660), 0.01);
		assertFalse(MediaLibrary.prefs.contains("mxv1"));
		assertEquals(1F, (Float) desk("rightVolume"), 0);
		send(14, 0.5F, true);
		device.frames(3);
		assertEquals(0.5F, MediaLibrary.prefs.getFloat("mxv1", 0), 0);
		assertEquals(0.5F, (Float) desk("rightVolume"), 0);
		// at deck 1's end deck 2 is silent, and the desk warns that the fader is on the silent side
		send(9, 0F, true);
		assertEquals(0, level(listen(300), 660), 0.001);
		waitFor(() -> ((com.lannedor.scene.Node) desk("crossfaderWarning")).isActive());
		// the remote commit: the desk commits its fader at the middle and the mix follows it
		controller.commitCrossfader();
		device.frames(3);
		assertEquals((Float) desk("crossfaderValue"), MediaLibrary.audioEngine.mixer.crossfader, 0);
		assertEquals(0.5F, MediaLibrary.audioEngine.mixer.crossfader, 0.001);
	}
}
