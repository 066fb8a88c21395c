package com.belrano.djmixer;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.belrano.djmixer.desk.DeskTouchTest;
import com.lannedor.core.AppEvent;
import com.lannedor.scene.Node;

/** The audio side run from the start: the desk's bridge and app events in, the AudioTrack's bytes and the desk's state out. */
@RunWith(RobolectricTestRunner.class)
public class AudioControllerTest extends AudioTestSupport {
	File music;

	@Before
	public void start() throws Exception {
		music = tmp.newFolder("Music");
		boot(music);
	}

	/** A tone in the music folder, at 16000 of full scale: see AudioTestSupport.tone. */
	File tone(String name, double hz, double seconds, double bpm, String tag) throws Exception {
		return tone(new File(music, name), seconds, bpm, tag, 16000, hz);
	}

	boolean at(int deck, double seconds) {
		return Math.abs(duration(deck) - seconds) < 0.01;
	}

	boolean playing(int deck) {
		return (Boolean) bridge.query(1 + deck, Boolean.FALSE);
	}

	/** A tap where the desk draws the control, which it shows; the intro must have flown. */
	void tap(String control) {
		Node node = (Node) desk(control);
		assertTrue(node.isVisible());
		DeskTouchTest.tap(device, device.activity.desk.screen, node);
	}

	void event(int type, Object data) {
		device.activity.desk.post(new AppEvent(type, data));
		device.frame();
	}

	/** The frequency of a tone from its rising zero crossings (silence before and after left out). */
	static double frequency(short[] samples) {
		int crossings = 0, first = -1, last = -1;
		for(int i = 1; i < samples.length; i++) {
			if(samples[i - 1] < 0 && samples[i] >= 0) {
				crossings++;
				if(first < 0) first = i;
				last = i;
			}
		}
		return crossings < 2 ? 0 : (crossings - 1) * 44100.0 / (last - first);
	}

	static int peak(short[] samples) {
		int peak = 0;
		for(short s : samples)
			peak = Math.max(peak, Math.abs(s));
		return peak;
	}

	@Test
	public void loadsATrackOnEachDeckWithDurationBpmAndArt() throws Exception {
		File a = tone("a.wav", 440, 4, 120, null), b = tone("b.wav", 660, 3, 0, "128");
		// the library's art for the folder's album, cached as a disc by the library
		File art = new File(music, "art.png");
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		try(FileOutputStream out = new FileOutputStream(art)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ContentValues values = new ContentValues();
		values.put("album", "Music");
		values.put("album_art", art.getPath());
		device.activity.getContentResolver().insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, values);
		MediaLibrary.startScanThread();
		waitFor(() -> android.database.DatabaseUtils.queryNumEntries(MediaLibrary.database.openDatabase(false), "audio") == 2
				&& new File(ImageUtils.cacheDir + MediaLibrary.discNameFor("Music")).exists()
				&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof MediaLibrary.AlbumArtThread));

		load(0, false, a);
		load(1, false, b);
		waitFor(() -> (Float) desk("leftBpm") > 0 && (Float) desk("rightBpm") > 0 && desk("leftRingTexture") != null && desk("rightRingTexture") != null
				&& desk("leftCoverTexture") != null && desk("rightCoverTexture") != null);
		assertEquals(4.0, duration(0), 0.01);
		assertEquals(3.0, duration(1), 0.01);
		assertEquals(120, (Float) desk("leftBpm"), 3);
		assertEquals(128, (Float) desk("rightBpm"), 0.001);
		assertEquals("BPM:128", field(desk("rightTempoLabel"), "text"));
		// the start pushed the blank disc and every control's state
		assertNotNull(desk("blankTexture"));
		assertEquals(1.0, (Double) desk("leftTempo"), 0);
		assertFalse(playing(0));
		assertEquals(0.0, position(0), 0);
	}

	@Test
	public void playPauseSeekAndTheOutputCarriesTheTrack() throws Exception {
		load(0, false, tone("a.wav", 440, 6, 0, null));
		load(1, false, tone("b.wav", 660, 6, 0, null));
		// the first tap on each deck's PLAY after the start plays it
		device.frames(260);
		tap("leftPlay");
		assertTrue(playing(0));
		assertEquals(440, frequency(listen(500)), 5);
		assertTrue((Boolean) desk("leftPlaying"));
		tap("rightPlay");
		assertTrue(playing(1));
		// the mixer's button acts on the deck played last
		event(14, null);
		assertFalse(playing(1));
		event(15, null);
		assertFalse(playing(0));
		double held = position(0);
		assertEquals(0, peak(listen(300)));
		assertEquals(held, position(0), 0);
		event(28, 0.5F);
		assertEquals(3.0, position(0), 0.001);
		device.frames(40);
		assertEquals(3.0, (Double) desk("leftPlayPosition"), 0.001);
		assertEquals("0:03/0:06", field(desk("leftTimeLabel"), "text"));
		assertEquals((Float) desk("seekBarLength") / 2, ((com.lannedor.scene.Node) desk("leftSeekBar")).getWidth(), 0.1);
	}

	@Test
	public void cuePreviewsFromTheCuePointAndReturnsToItExactly() throws Exception {
		load(0, false, tone("a.wav", 440, 6, 0, null));
		event(28, 0.25F);
		double cue = position(0);
		bridge.send(51, null);
		assertTrue(playing(0));
		assertEquals(440, frequency(listen(400)), 5);
		assertTrue(position(0) > cue);
		bridge.send(52, true);
		assertFalse(playing(0));
		assertEquals(cue, position(0), 0);
		// play pressed while the cue is held keeps playing
		bridge.send(51, null);
		listen(200);
		bridge.send(52, false);
		assertTrue(playing(0));
		// cue on a playing deck goes back to the cue point and stops
		bridge.send(51, null);
		assertFalse(playing(0));
		assertEquals(cue, position(0), 0);
	}

	@Test
	public void tempoAndSyncAndKeyLock() throws Exception {
		load(0, false, tone("a.wav", 440, 8, 0, null));
		// deck 2 has no track, so no BPM: sync copies the tempo
		bridge.send(65, 1.25);
		event(15, null);
		listen(300);
		double before = position(0);
		short[] heard = listen(1000);
		double moved = position(0) - before;
		assertEquals(1.25, moved * 44100 / heard.length, 0.1);
		assertEquals(550, frequency(heard), 6);
		// key lock keeps the pitch at the same tempo, and toggles back
		assertTrue(bridge.send(70, null));
		assertEquals(440, frequency(listen(500)), 6);
		assertFalse(bridge.send(70, null));
		assertEquals(550, frequency(listen(500)), 6);
		// sync takes the other deck's tempo; reset goes back to 1.0; the desk's sliders follow
		bridge.send(74, null);
		device.frames(3);
		assertEquals(1.25, (Double) desk("rightTempo"), 0);
		bridge.send(66, 0.8);
		bridge.send(73, null);
		device.frames(3);
		assertEquals(0.8, (Double) desk("leftTempo"), 0);
		bridge.send(67, null);
		device.frames(3);
		assertEquals(1.0, (Double) desk("leftTempo"), 0);
		bridge.send(65, 2.0);
		assertEquals(1.5, MediaLibrary.audioEngine.decks[0].getTempo(), 0);
		// with both BPMs known (tags 120 and 140), sync gives deck 1 the tempo at which it shows deck 2's BPM, 0.8 x 140
		// (the push shows the desk deck 2's tempo, sent past it above)
		load(0, false, tone("c.wav", 440, 2, 0, "120"));
		load(1, false, tone("d.wav", 660, 2, 0, "140"));
		waitFor(() -> (Float) desk("leftBpm") == 120 && (Float) desk("rightBpm") == 140);
		bridge.push(66, 0.8);
		bridge.send(73, null);
		device.frames(3);
		assertEquals("BPM:112", field(desk("leftTempoLabel"), "text"));
		assertEquals(field(desk("rightTempoLabel"), "text"), field(desk("leftTempoLabel"), "text"));
	}

	@Test
	public void scratchHoldsStillAndPlaysBackwards() throws Exception {
		load(0, false, tone("a.wav", 440, 6, 0, null));
		event(28, 0.5F);
		// a stopped deck is started for the scratch and stopped after it
		assertFalse((Boolean) bridge.query(1, Boolean.FALSE));
		bridge.send(7, new Object[]{0.0, false});
		bridge.send(5, null);
		double held = position(0);
		assertEquals(0, peak(listen(300)));
		assertEquals(held, position(0), 0);
		bridge.send(7, new Object[]{-1.0, false});
		short[] heard = listen(1000);
		double moved = held - position(0);
		assertEquals(1.0, moved * 44100 / heard.length, 0.1);
		assertEquals(440, frequency(heard), 5);
		bridge.send(3, null);
		bridge.send(7, new Object[]{1.0, true});
		assertFalse(playing(0));
	}

	@Test
	public void nextAndPreviousFollowShuffleAndRepeat() throws Exception {
		File a = tone("a.wav", 440, 1, 0, null), b = tone("b.wav", 440, 2, 0, null), c = tone("c.wav", 440, 3, 0, null);
		load(0, false, a, b, c);
		// taps on the shuffle and repeat icons, drawn on the platter rings, reach them on both decks (a platter over them would take the taps)
		device.frames(260);
		tap("rightShuffle");
		tap("rightRepeat");
		assertTrue(MediaLibrary.controller.queues[1].shuffle);
		assertEquals(0, MediaLibrary.controller.queues[1].repeat);
		tap("leftRepeat");
		event(18, null);
		waitFor(() -> at(0, 2.0));
		event(21, null);
		waitFor(() -> at(0, 1.0));
		// no previous before the first without repeat all
		event(21, null);
		device.frames(10);
		assertTrue(at(0, 1.0));
		// repeat all wraps; the mixer's previous acts on the deck used last
		tap("leftRepeat");
		tap("leftRepeat");
		event(20, null);
		waitFor(() -> at(0, 3.0));
		// shuffled, three steps visit the three tracks
		tap("leftShuffle");
		Set<Double> seen = new HashSet<Double>();
		for(int i = 0; i < 3; i++) {
			double last = duration(0);
			event(18, null);
			waitFor(() -> Math.abs(duration(0) - last) > 0.5);
			seen.add((double) Math.round(duration(0)));
		}
		assertEquals(3, seen.size());
		assertTrue(at(0, 3.0));
		// unshuffled, the given order again
		tap("leftShuffle");
		event(18, null);
		waitFor(() -> at(0, 1.0));
	}

	@Test
	public void repeatModesAtTheQueuesEnd() throws Exception {
		File a = tone("a.wav", 440, 1, 0, null), b = tone("b.wav", 440, 2, 0, null);
		load(0, false, a, b);
		event(18, null);
		waitFor(() -> at(0, 2.0));
		// repeat one plays the track again
		bridge.send(63, 1);
		event(28, 0.9F);
		event(15, null);
		listen(400);
		assertTrue(playing(0));
		assertTrue(at(0, 2.0));
		assertTrue(position(0) < 1.0);
		// repeat all goes on to the first
		bridge.send(63, 2);
		event(28, 0.9F);
		waitFor(() -> at(0, 1.0));
		assertTrue(playing(0));
		// repeat off goes on to the next, and stops after the last
		bridge.send(63, 0);
		waitFor(() -> at(0, 2.0));
		assertTrue(playing(0));
		waitFor(() -> !playing(0));
		assertEquals(2.0, position(0), 0.001);
	}
}
