/*
 * End-to-end Robolectric tests that boot the player on a temporary folder of four generated WAV
 * tracks. Each test drives the player through PlayerActions.startService intents and desk
 * AppEvents, then checks the decks, play queues, broadcasts, dialogs and desk fields. Most tests
 * follow one pattern: issue commands, call run() to let frames pass so the started services handle
 * them, then assert. The decks and queues arrays and the track paths a to d are read once in
 * start() and shared by every test. Helpers such as boot, until, waitFor, device and desk are
 * inherited from AudioTestSupport.
 */
package com.belrano.djmixer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrano.djmixer.MediaLibrary.PlayerActions;
import com.belrano.djmixer.stubs.ShadowAndroidGraphics;
import com.lannedor.core.AppEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class DiscDjPlayerTest extends AudioTestSupport {
	Application app;
	Deck[] decks;
	PlayQueue[] queues;
	List<String> a, b, c, d;
	/**
	 * Set by the receiver registered in start(). A test clears it before a rescan so it can wait
	 * for that scan's end.
	 */
	boolean scanEnded;

	/** The program started on a folder of four tracks, its first scan done and the player service it starts running. */
	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		File music = tmp.newFolder("Music");
		for (String name : new String[] { "a", "b", "c", "d" })
			wav(new File(music, name + ".wav"));
		// lastScanTime is a static field and outlives each test instance, so it is zeroed before
		// every boot.
		MediaLibrary.lastScanTime = 0L;
		// The receiver is registered before boot so the end of the first scan cannot be missed.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The |= makes this a latch. An update whose EXTRA_1 is false or absent marks the
				// scan as ended, and one with true leaves the flag unchanged.
				scanEnded |= !intent.getBooleanExtra(PlayerActions.EXTRA_1, false);
			}
		}, new IntentFilter(PlayerActions.MEDIA_DB_UPDATED), Context.RECEIVER_NOT_EXPORTED);
		boot(tmp.getRoot());
		until(() -> scanEnded);
		// The scan has ended; these frames let the services it started run before the deck and
		// queue arrays are read.
		run();
		decks = MediaLibrary.audioEngine.decks;
		queues = MediaLibrary.controller.queues;
		// path returns a list (one entry for a single matching file), so list(a, b) can join these
		// lists into an expected queue.
		a = path("a");
		b = path("b");
		c = path("c");
		d = path("d");
	}

	@Test
	public void playOrderLoadsEachDecksStartingQueueAndPlays() {
		assertSame(device.service.get(), MediaLibrary.service);
		assertTrue(broadcast(PlayerActions.SERVICE_CREATED));
		// Together the two decks' starting links cover all four tracks.
		assertEquals(4, DiscDjPlayer.links(0).size() + DiscDjPlayer.links(1).size());
		// The true argument keeps the service alive after the action, following the rule tested in
		// dontStopKeepsTheServiceAndExtraOneIsReadByAction.
		PlayerActions.startService(PlayerActions.PLAY_ORDER_DECK1, true);
		PlayerActions.startService(PlayerActions.PLAY_ORDER_DECK2, true);
		run();
		for (int i = 0; i < 2; i++) {
			assertEquals(DiscDjPlayer.links(i), queues[i].order());
			assertEquals(queues[i].current(), decks[i].path);
			assertTrue(decks[i].isPlaying());
		}
		assertEquals(true, desk("leftPlaying"));
		assertEquals(true, desk("rightPlaying"));
	}

	/** Both decks given their starting queue, paused. */
	void loaded() {
		PlayerActions.startService(PlayerActions.PLAY_ORDER_DECK1, true);
		PlayerActions.startService(PlayerActions.PLAY_ORDER_DECK2, true);
		// Both decks are playing at this point, so one PLAY_PAUSE pauses them all and leaves them
		// loaded.
		PlayerActions.startService(PlayerActions.PLAY_PAUSE, true);
		run();
	}

	@Test
	public void listActionsWorkOnTheCurrentDecksQueue() {
		// A deck index of 1 makes the second deck current, so the list actions that follow act on
		// queues[1].
		PlayerActions.startService(PlayerActions.ONLY_START, true, 1);
		PlayerActions.startService(PlayerActions.PLAY, true, ids("a", "b"));
		run();
		assertEquals(list(a, b), queues[1].order());
		assertEquals(a.get(0), decks[1].path);
		assertTrue(decks[1].isPlaying());
		PlayerActions.startService(PlayerActions.ADD_TO_QUEUE, true, ids("c"));
		PlayerActions.startService(PlayerActions.PLAY_NEXT, true, ids("d"));
		run();
		// Trace: PLAY gives [a, b], ADD_TO_QUEUE appends c to give [a, b, c], and PLAY_NEXT
		// inserts d after the current index 0 to give [a, d, b, c]. The current track stays a.
		assertEquals(list(a, d, b, c), queues[1].order());
		assertEquals(a.get(0), decks[1].path);
		assertTrue(broadcast(PlayerActions.REFRESH_NOW_PLAYING));
		PlayerActions.startService(PlayerActions.ADD_AND_PLAY, true, ids("b"));
		run();
		// ADD_AND_PLAY appends b even though it is already queued, so duplicates are allowed. The
		// deck then jumps to the new last slot, index 4.
		assertEquals(list(a, d, b, c, b), queues[1].order());
		assertEquals(4, queues[1].index());
		assertEquals(b.get(0), decks[1].path);
		// The title is reported on UPDATE_TITLE_ART_2 because the current deck is the second one.
		assertEquals("b", last(PlayerActions.UPDATE_TITLE_ART_2).getStringExtra(PlayerActions.EXTRA_1));
	}

	@Test
	public void playPauseActsOnAllTheCurrentOrOneDeck() {
		loaded();
		PlayerActions.startService(PlayerActions.PLAY_PAUSE_DECK1, true);
		run();
		assertTrue(decks[0].isPlaying());
		assertTrue(last(PlayerActions.UPDATE_PAUSE_PLAY).getBooleanExtra(PlayerActions.EXTRA_1, false));
		assertEquals(true, desk("leftPlaying"));
		PlayerActions.startService(PlayerActions.PLAY_PAUSE_DECK2, true);
		// PLAY_PAUSE_DECK2 starts deck 1 and makes it current. PLAY_PAUSE_CURRENT then pauses it
		// again, so only deck 0 keeps playing.
		PlayerActions.startService(PlayerActions.PLAY_PAUSE_CURRENT, true);
		run();
		assertTrue(decks[0].isPlaying());
		assertFalse(decks[1].isPlaying());
		// With one deck playing, PLAY_PAUSE pauses every deck; with none playing, the next
		// PLAY_PAUSE starts both.
		PlayerActions.startService(PlayerActions.PLAY_PAUSE, true);
		run();
		assertFalse(decks[0].isPlaying() || decks[1].isPlaying());
		PlayerActions.startService(PlayerActions.PLAY_PAUSE, true);
		run();
		assertTrue(decks[0].isPlaying() && decks[1].isPlaying());
	}

	@Test
	public void nextAndPreviousStepTheCurrentOrOneDecksQueue() {
		loaded();
		PlayerActions.startService(PlayerActions.NEXT_DECK1, true);
		run();
		assertEquals(queues[0].order().get(1), decks[0].path);
		// EXTRA_1 of UPDATE_NOW_PLAYING carries the deck index, 0 here.
		assertEquals(0, last(PlayerActions.UPDATE_NOW_PLAYING).getIntExtra(PlayerActions.EXTRA_1, -1));
		PlayerActions.startService(PlayerActions.PREVIOUS, true);
		run();
		assertEquals(queues[0].order().get(0), decks[0].path);
		// Trace: PREVIOUS at the line above acted on deck 0, which NEXT_DECK1 made current. Then
		// NEXT moves deck 0 to index 1, NEXT_DECK2 moves deck 1 to index 1, and PREVIOUS_DECK1
		// brings deck 0 back to index 0.
		PlayerActions.startService(PlayerActions.NEXT, true);
		PlayerActions.startService(PlayerActions.NEXT_DECK2, true);
		PlayerActions.startService(PlayerActions.PREVIOUS_DECK1, true);
		run();
		assertEquals(0, queues[0].index());
		assertEquals(1, queues[1].index());
		assertEquals(queues[1].order().get(1), decks[1].path);
	}

	@Test
	public void shuffleAndRepeatToggleEachDeckAndTheDeskShowsThem() throws Exception {
		PlayerActions.startService(PlayerActions.SHUFFLE_DECK1, true);
		PlayerActions.startService(PlayerActions.REPEAT_DECK2, true);
		run();
		assertTrue(queues[0].shuffle);
		// The first REPEAT toggle leaves repeat at 0 and the second at 1. The rightRepeat node's
		// tag mirrors that value.
		assertEquals(0, queues[1].repeat);
		assertTrue(((com.lannedor.scene.Node) desk("leftShuffle")).isActive());
		assertEquals(0, ((com.lannedor.scene.Node) desk("rightRepeat")).getTag());
		PlayerActions.startService(PlayerActions.SHUFFLE_DECK1, true);
		PlayerActions.startService(PlayerActions.REPEAT_DECK2, true);
		run();
		assertFalse(queues[0].shuffle);
		assertEquals(1, ((com.lannedor.scene.Node) desk("rightRepeat")).getTag());
	}

	@Test
	public void ratingPutsTheCurrentOrOneDecksTrackInTheRatedPlaylist() {
		loaded();
		PlayerActions.startService(PlayerActions.RATING_DECK2, true);
		// An EXTRA_1 of 0 picks deck 0, so the rated playlist gains deck 1's current track and
		// then deck 0's, in that order.
		PlayerActions.startService(PlayerActions.RATING, true, 0);
		run();
		// The rated playlist's id is MediaLibrary.hash of RATED. Its tracks are joined to audio
		// for their paths and ordered by play_order.
		List<String> rated = DiscDjPlayer.strings("SELECT a._data FROM playlists_map m JOIN audio a ON a._id = m.audio_id"
				+ " WHERE m.playlist_id = ? ORDER BY m.play_order", String.valueOf(MediaLibrary.hash(DiscDjPlayer.RATED)));
		assertEquals(list(queues[1].current(), queues[0].current()), rated);
	}

	@Test
	public void widgetUpdateReportsAndStopAppStopsPlaybackAndTheService() {
		loaded();
		// Deck 0 is started again so STOP_APP has playback to stop.
		PlayerActions.startService(PlayerActions.PLAY_ORDER_DECK1, true);
		run();
		// Clearing here makes the checks below see only the broadcasts sent for WIDGET_UPDATE.
		shadowOf(app).clearBroadcastIntents();
		PlayerActions.startService(PlayerActions.WIDGET_UPDATE, true);
		run();
		for (String report : new String[] { PlayerActions.UPDATE_PAUSE_PLAY, PlayerActions.UPDATE_TITLE_ART_1,
				PlayerActions.UPDATE_TITLE_ART_2, PlayerActions.REFRESH_NOW_PLAYING, PlayerActions.UPDATE_NOW_PLAYING })
			assertTrue(report, broadcast(report));
		assertEquals(title(queues[1].current()), last(PlayerActions.UPDATE_TITLE_ART_2).getStringExtra(PlayerActions.EXTRA_1));
		PlayerActions.startService(PlayerActions.STOP_APP, true);
		run();
		assertFalse(decks[0].isPlaying());
		assertNull(device.service);
		assertNull(MediaLibrary.service);
	}

	/** The rules: without DONT_STOP the service stops once the action is handled; EXTRA_1 is read by action. */
	@Test
	public void dontStopKeepsTheServiceAndExtraOneIsReadByAction() {
		loaded();
		// Without DONT_STOP the deck still starts, but the service is gone once the action is
		// handled.
		PlayerActions.startService(PlayerActions.PLAY_PAUSE_DECK1, false);
		run();
		assertTrue(decks[0].isPlaying());
		assertNull(MediaLibrary.service);
		// a deck index given to a list action, and ids given to a deck action, are not taken for the other
		PlayerActions.startService(PlayerActions.PLAY, true, 1);
		PlayerActions.startService(PlayerActions.NEXT, true, ids("c"));
		run();
		assertNotNull(MediaLibrary.service);
		assertEquals(DiscDjPlayer.links(0), queues[0].order());
		assertEquals(1, queues[0].index());
		// a deck index picks the deck and makes it current; one out of range keeps the current deck
		PlayerActions.startService(PlayerActions.NEXT, true, 1);
		PlayerActions.startService(PlayerActions.PLAY_PAUSE_CURRENT, true, 7);
		run();
		assertEquals(1, queues[1].index());
		assertTrue(decks[1].isPlaying());
	}

	@Test
	public void nowPlayingListsEachDecksQueue() {
		loaded();
		PlayerActions.startService(PlayerActions.NEXT_DECK2, true);
		run();
		// Event 34 opens a dialog with one column per deck, each a header label over a ListView.
		post(34, null);
		ViewGroup columns = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		for (int i = 0; i < 2; i++) {
			ViewGroup column = (ViewGroup) columns.getChildAt(i);
			assertEquals("Deck " + (i + 1), ((ColorToggleTextView) column.getChildAt(0)).getText().toString());
			ListView list = (ListView) column.getChildAt(1);
			List<String> titles = new ArrayList<String>();
			for (String path : queues[i].order())
				titles.add(title(path));
			for (int t = 0; t < titles.size(); t++)
				assertEquals(titles.get(t), list.getAdapter().getItem(t));
			// The checked row is each queue's index: deck 0 is still at 0, and NEXT_DECK2 moved
			// deck 1 to 1.
			assertEquals(i, list.getCheckedItemPosition());
		}
	}

	@Test
	public void browseLoadsATrackOntoEachDeck() {
		for (int deck = 0; deck < 2; deck++) {
			// Event 35 opens the track list. The test picks item 2 + deck (c, then d), and the
			// second dialog's item picks the target deck.
			post(35, null);
			AlertDialog tracks = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("[a, b, c, d]", Arrays.toString(shadowOf(tracks).getItems()));
			shadowOf(tracks).clickOnItem(2 + deck);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(deck);
			run();
			assertEquals(deck == 0 ? c.get(0) : d.get(0), decks[deck].path);
			assertTrue(decks[deck].isPlaying());
		}
	}

	@Test
	public void aFileThatCannotBeDecodedLoadsEmptyAndTheQueueGoesOn() throws Exception {
		loaded();
		File broken = new File(tmp.getRoot(), "Music/broken.mp3");
		// These bytes are not audio, so the file cannot be decoded once the rescan adds it.
		Files.write(broken.toPath(), "not audio".getBytes());
		scanEnded = false;
		MediaLibrary.startScanThread();
		until(() -> scanEnded);
		post(35, null);
		AlertDialog tracks = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(tracks).clickOnItem(Arrays.asList(shadowOf(tracks).getItems()).indexOf("broken"));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// A duration of 0 with the broken path shows the deck loaded an empty track.
		waitFor(() -> broken.getPath().equals(decks[0].path) && duration(0) == 0);
		device.frames(10);
		assertFalse(decks[0].isPlaying());
		assertEquals(false, desk("leftPlaying"));
		// first in deck 1's queue (the call PLAY_ORDER_DECK1 makes with its links), the deck goes on to the next
		MediaLibrary.controller.setQueue(0, list(broken.getPath(), a.get(0)), 0, true);
		waitFor(() -> a.get(0).equals(decks[0].path) && duration(0) > 0);
		assertTrue(decks[0].isPlaying());
	}

	@Test
	public void fadeTimePickersReachTheMixerAndTheDesk() throws Exception {
		String[] fields = { "delayA", "delayB" };
		for (int event = 36; event <= 38; event++) {
			// Events 36 to 38 open the three fade-time pickers. The first array value, 100,
			// becomes the dialog window's x, and item 1 ("1.5s") is picked each time.
			post(event, new Object[] { 100, 200, 0, 0 });
			AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(100, picker.getWindow().getAttributes().x);
			assertEquals("1.5s", shadowOf(picker).getItems()[1].toString());
			shadowOf(picker).clickOnItem(1);
			device.frames(3);
			assertEquals(1.5f, MediaLibrary.audioEngine.mixer.fadeTimes[event - 36], 0);
			// Only the first two fade times have desk fields, named in the fields array; the third
			// is checked in the mixer alone.
			if (event < 38)
				assertEquals(1.5f, (Float) desk(fields[event - 36]), 0);
		}
		assertEquals("1s", text(desk("autoFadeLabel")));
	}

	@Test
	public void effectPickersSetEachDecksEffect() throws Exception {
		for (int deck = 0; deck < 2; deck++) {
			// Events 43 and 44 open the effect pickers for decks 0 and 1, and item 3 is Cutter.
			post(43 + deck, new Object[] { 10, 20, 0, 0 });
			AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("[Delay, Flanger, Vibrato, Cutter]", Arrays.toString(shadowOf(picker).getItems()));
			shadowOf(picker).clickOnItem(3);
			device.frames(3);
			assertEquals("Cutter", MediaLibrary.audioEngine.effects[deck].fx.getCurrentEffectName());
			assertEquals("Cutter", text(desk(deck == 0 ? "fxALabel" : "fxBLabel")));
		}
	}

	@Test
	public void eqPresetPickersApplyEachDecksPreset() throws Exception {
		for (int deck = 0; deck < 2; deck++) {
			// Events 30 and 31 open the EQ preset pickers. Picking a preset also switches that
			// deck's EQ on.
			post(30 + deck, new Object[] { 10, 20, 0, 0 });
			AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(Arrays.toString(DeckEffects.PRESETS), Arrays.toString(shadowOf(picker).getItems()));
			shadowOf(picker).clickOnItem(1);
			device.frames(3);
			assertTrue(MediaLibrary.audioEngine.effects[deck].isEqOn());
			assertEquals(DeckEffects.PRESETS[1], text(desk(deck == 0 ? "leftSelectorLabel" : "rightSelectorLabel")));
		}
	}

	/** The desk's app event, posted as the desk does, then the UI thread's turn. */
	void post(int id, Object arg) {
		device.activity.desk.post(new AppEvent(id, arg));
		// Two frames give the UI thread its turn so the dialog the event opens exists before the
		// test reads it.
		device.frames(2);
	}

	/** The program's next frames: the services it started run, the desk draws. */
	void run() {
		device.frames(3);
	}

	boolean broadcast(String action) {
		return last(action) != null;
	}

	/**
	 * Scans every recorded broadcast and keeps the last match. It returns null when none matched,
	 * which broadcast() turns into false.
	 */
	Intent last(String action) {
		Intent found = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (action.equals(intent.getAction()))
				found = intent;
		return found;
	}

	List<String> path(String name) {
		return DiscDjPlayer.strings("SELECT _data FROM audio WHERE _display_name = ?", name + ".wav");
	}

	/**
	 * An id is MediaLibrary.hash of a track's path. get(0) throws if the named track is not in the
	 * database.
	 */
	ArrayList<Integer> ids(String... names) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (String name : names)
			ids.add(MediaLibrary.hash(path(name).get(0)));
		return ids;
	}

	/**
	 * SafeVarargs silences the generic-array warning for the List<String>... parameter.
	 */
	@SafeVarargs
	static List<String> list(List<String>... paths) {
		List<String> all = new ArrayList<String>();
		for (List<String> path : paths)
			all.addAll(path);
		return all;
	}

	static List<String> list(String... paths) {
		return Arrays.asList(paths);
	}

	static String title(String path) {
		// Strips ".wav" so a path compares with the titles the dialogs show, e.g. "a" for a.wav.
		return new File(path).getName().replace(".wav", "");
	}

	static String text(Object label) {
		return ((com.lannedor.scene.Label) label).getText();
	}

	/** 30 s of a 440 Hz tone (no track ends during a test), 16-bit mono WAV. */
	static void wav(File file) throws Exception {
		// Trace: 8000 Hz for 30 s gives n = 240000 samples, or 480000 data bytes. The 44-byte
		// header's RIFF size is 36 plus that data size.
		int rate = 8000, n = rate * 30;
		ByteBuffer wav = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
		// The header fields after "fmt " are: chunk size 16, PCM format 1, one channel, the rate,
		// byte rate rate*2, block align 2 and 16 bits per sample.
		wav.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n * 2);
		for (int i = 0; i < n; i++)
			wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(wav.array());
		}
	}
}
