package com.belrano.djmixer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.lannedor.core.Dispatcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The audio side's controller, what the desk's bridge delivers to: turns the desk's commands and
 * app events into deck actions and pushes the decks' state back to the desk. It also keeps the
 * settings that MediaLibrary.init reads from the preferences.
 */
public class AudioController implements DispatchCallback, Deck.Listener {
	/** preference "tp", default "def_" */
	public String tp;
	/** preference "oa", default false */
	public boolean oa;
	/** preference "op", default "" */
	public String op;

	private Dispatcher bridge;
	private AudioEngine engine;
	final PlayQueue[] queues = {new PlayQueue(), new PlayQueue()};
	private boolean keyLock;
	/** The deck the mixer's play, next and previous act on: the last one played or loaded. */
	private int currentDeck;

	public void loadSettings(Context context, String tp, boolean oa, String op) {
		this.tp = tp;
		this.oa = oa;
		this.op = op;
	}

	/** Wires the controller to the desk's bridge, starts the engine and pushes the initial state. */
	public void start(Dispatcher bridge) {
		this.bridge = bridge;
		bridge.addListener(this);
		if(MediaLibrary.audioEngine == null) MediaLibrary.audioEngine = new AudioEngine();
		engine = MediaLibrary.audioEngine;
		for(Deck deck : engine.decks) {
			deck.listener = this;
			deck.setKeyLock(keyLock);
		}
		engine.mixer.load(MediaLibrary.prefs);
		// Shifts and auto-fades move the desk's fader with them.
		engine.mixer.listener = value -> push(9, value);
		engine.start();
		pushMixer();
		for(int d = 0; d < 2; d++) {
			Deck deck = engine.decks[d];
			push(10 + d, deck.getDuration());
			push(61 + d, queues[d].shuffle);
			push(63 + d, queues[d].repeat);
			push(65 + d, deck.getTempo());
			pushLoops(d);
		}
		push(70, keyLock);
		pushArt(25, blankDisc());
		// The camera pose saved when the activity last paused; all zero (none saved) plays the intro.
		push(59, new Object[]{MediaLibrary.prefs.getString("cam", "0,0,0,0,0,0"), false});
		for(int d = 0; d < 2; d++) {
			push(81 + d, engine.effects[d].fxState());
			push(79 + d, MediaLibrary.prefs.getString(PANEL_KEYS[d], "0,0"));
		}
	}

	/** Settings keys of the FX panels' positions ("x,y"; "0,0" is the default spot). */
	private static final String[] PANEL_KEYS = {"fxa", "fxb"};

	/** The EQ preset picker's choice (an index into DeckEffects.PRESETS): its gains, and that deck's EQ on. */
	public void applyEqPreset(int deck, int preset) {
		DeckEffects effects = engine.effects[deck];
		effects.applyPreset(preset);
		push(35 + deck, new Object[]{effects.preset, effects.gains.clone()});
	}

	/** The effect picker's choice (SoundEffects' type, 0..3) for FX A (deck 0) or FX B (deck 1). */
	public void setEffectType(int deck, int type) {
		engine.effects[deck].setEffectType(type);
		push(81 + deck, engine.effects[deck].fxState());
	}

	/** The mixer's state at start: channel volumes, crossfader, knobs, auto-fade and fade times. */
	private void pushMixer() {
		Mixer mixer = engine.mixer;
		for(int d = 0; d < 2; d++)
			push(13 + d, mixer.volume[d]);
		push(9, mixer.crossfader);
		for(int k = 0; k < mixer.knobs.length; k++)
			push(25 + k, mixer.knobs[k]);
		push(47, mixer.autoFade);
		for(int i = 0; i < 3; i++)
			push(i == 2 ? 55 : 43 + i, mixer.fadeTimes[i]);
	}

	/** A fade-time picker's choice in seconds (0 deck 1's, 1 deck 2's, 2 auto-fade's), shown on the desk. */
	public void setFadeTime(int which, float seconds) {
		engine.mixer.setFadeTime(which, seconds);
		push(which == 2 ? 55 : 43 + which, seconds);
	}

	/** The remote auto-fade tap: the desk flips its toggle and sends 47. */
	public void tapAutoFade() {
		push(39, null);
	}

	/** The remote crossfader commit: the desk commits its fader where a touch at the desk's origin (the fader's middle) puts it, and sends 9. */
	public void commitCrossfader() {
		push(40, null);
	}

	private void push(int id, Object payload) {
		if(bridge != null) bridge.push(id, payload);
	}

	/** Fills a deck's queue and loads its track at start: the call the player service uses. */
	public void setQueue(int deck, List<String> paths, int start, boolean play) {
		queues[deck].set(paths, start);
		load(deck, queues[deck].current(), play);
	}

	private void load(int d, String path, boolean play) {
		if(path == null) return;
		Deck deck = engine.decks[d];
		currentDeck = d;
		deck.load(path);
		deck.setPlaying(play);
		pushLoops(d);
		pushArt(23 + d, coverArt(path));
		pushArt(26 + d, discArt(path));
	}

	/** Next (1) or previous (-1) on a deck's queue, keeping its play state. */
	private void step(int d, int by) {
		String path = queues[d].step(by);
		if(path != null) load(d, path, engine.decks[d].isPlaying());
	}

	@Override
	public void trackLoaded(Deck deck, double duration) {
		push(10 + deck.index, duration);
	}

	@Override
	public void bpmFound(Deck deck, float bpm) {
		push(71 + deck.index, bpm);
	}

	/**
	 * At a track's end: repeat one plays it again, otherwise the queue moves on (wrapping when
	 * repeating all). A track with nothing to play (one that could not be decoded) is not played
	 * again: the queue moves on without wrapping. The audio thread hands this on to a thread of its own.
	 */
	@Override
	public void trackEnded(final Deck deck) {
		new Thread("deck" + deck.index + "-end") {
			@Override
			public void run() {
				nextAfter(deck);
			}
		}.start();
	}

	private void nextAfter(Deck deck) {
		PlayQueue queue = queues[deck.index];
		boolean empty = deck.getDuration() == 0;
		if(queue.repeat == 1 && !empty) {
			deck.seekFraction(0);
			deck.setPlaying(true);
		}else if(!empty || queue.index() < queue.order().size() - 1) {
			String path = queue.step(1);
			if(path != null) load(deck.index, path, true);
		}
	}

	@Override
	public boolean matches(int event, Object tag) {
		int d = (event + 1) % 2;
		Deck deck = engine.decks[d];
		switch(event) {
			case 3: case 4:
				deck.setPlaying(false);
				return true;
			case 5: case 6:
				deck.setPlaying(true);
				return true;
			case 7: case 8: {
				Object[] args = (Object[]) tag;
				deck.scratch((Double) args[0], (Boolean) args[1]);
				return true;
			}
			case 51: case 53:
				engine.decks[(event - 51) / 2].cueDown();
				return true;
			case 52: case 54:
				engine.decks[(event - 52) / 2].cueUp((Boolean) tag);
				return true;
			case 61: case 62:
				queues[event - 61].setShuffle((Boolean) tag);
				return true;
			case 63: case 64:
				queues[event - 63].repeat = (Integer) tag;
				return true;
			case 65: case 66:
				engine.decks[event - 65].setTempo((Double) tag);
				return true;
			case 67: case 68:
				engine.decks[event - 67].setTempo(1.0);
				push(event - 2, 1.0);
				return true;
			case 73: case 74: {
				Deck target = engine.decks[event - 73], other = engine.decks[74 - event];
				target.setTempo(other.getTempo() * (target.bpm > 0 && other.bpm > 0 ? other.bpm / target.bpm : 1));
				push(event - 8, target.getTempo());
				return true;
			}
			case 15: case 20: {
				Object[] args = (Object[]) tag;
				return loopAction(event, engine.decks[(event - 15) / 5].chooseLoop((Integer) args[0], (Boolean) args[1]));
			}
			case 16: case 21:
				return loopAction(event, engine.decks[(event - 16) / 5].reloopExit());
			case 17: case 22:
				return loopAction(event, engine.decks[(event - 17) / 5].loopIn());
			case 18: case 23:
				return loopAction(event, engine.decks[(event - 18) / 5].loopOut());
			case 19: case 24: {
				Object[] args = (Object[]) tag;
				return loopAction(event, engine.decks[(event - 19) / 5].moveLoopPoint((Integer) args[0], (Double) args[1]));
			}
			case 39: case 40: {
				Object[] args = (Object[]) tag;
				return loopAction(event, engine.decks[event - 39].hotCue((Integer) args[0], (Integer) args[1]));
			}
			case 31: case 32: {
				Object[] args = (Object[]) tag;
				engine.effects[event - 31].setGain((Integer) args[1], (Double) args[0]);
				return true;
			}
			case 33: case 34:
				engine.effects[event - 33].setEqOn((Boolean) tag);
				return true;
			case 75: case 76:
				engine.effects[event - 75].fx.setEnabled((Boolean) tag);
				return true;
			case 77: case 78: {
				Object[] args = (Object[]) tag;
				engine.effects[event - 77].setPad((Double) args[0], (Double) args[1]);
				return true;
			}
			case 79: case 80:
				MediaLibrary.prefs.edit().putString(PANEL_KEYS[event - 79], (String) tag).commit();
				return true;
			// The mixer's values are echoed once a control is let go (final), so a control still
			// moving is not set back a frame late.
			case 9: {
				Object[] args = (Object[]) tag;
				engine.mixer.setCrossfader((Float) args[0], (Boolean) args[1]);
				if((Boolean) args[1]) push(9, args[0]);
				return true;
			}
			case 13: case 14: {
				Object[] args = (Object[]) tag;
				engine.mixer.setVolume(event - 13, (Float) args[0], (Boolean) args[1]);
				if((Boolean) args[1]) push(event, args[0]);
				return true;
			}
			case 25: case 26: case 27: case 28: case 29: {
				Object[] args = (Object[]) tag;
				engine.mixer.setKnob(event, (Float) args[0], (Boolean) args[1]);
				if((Boolean) args[1]) push(event, args[0]);
				return true;
			}
			case 47:
				engine.mixer.setAutoFade((Boolean) tag);
				return true;
			case 48: case 49: case 50:
				engine.mixer.shift(event == 48 ? 0 : event == 49 ? 1 : 0.5F);
				return true;
			case 70:
				keyLock = !keyLock;
				for(Deck each : engine.decks)
					each.setKeyLock(keyLock);
				return keyLock;
		}
		return false;
	}

	@Override
	public Object resolve(int event, Object tag) {
		switch(event) {
			case 1: case 2:
				return engine.decks[event - 1].isPlaying();
			case 45: case 46: {
				Deck deck = engine.decks[event - 45];
				return new Object[]{deck.getPosition(), deck.isPlaying()};
			}
			case 30: {
				DeckEffects[] fx = engine.effects;
				return new Object[]{fx[0].isEqOn(), fx[1].isEqOn(), DeckEffects.BANDS, DeckEffects.MIN_DB, DeckEffects.MAX_DB,
						fx[0].gains.clone(), fx[1].gains.clone(), fx[0].preset, fx[1].preset, "Deck 1", "Deck 2"};
			}
		}
		return null;
	}

	/** After a loop or hot-cue command on the deck of event (15-24 or 39/40): the desk hears what changed. */
	private boolean loopAction(int event, boolean changed) {
		if(changed) pushLoops(event < 39 ? (event - 15) / 5 : event - 39);
		return changed;
	}

	/** The deck's loop slot (15/20), loop range and edit mode, and hot cues (41/42) to the desk. */
	private void pushLoops(int d) {
		Deck deck = engine.decks[d];
		push(15 + 5 * d, deck.getLoopSlot());
		push(41 + d, deck.getLoop());
		push(41 + d, deck.getHotCues());
	}

	/** The desk's app events for the decks: play/pause, next/previous and seek. */
	public boolean onAppEvent(int id, Object arg) {
		switch(id) {
			case 14:
				playPause(currentDeck);
				return true;
			case 15: case 16:
				playPause(id - 15);
				return true;
			case 17: case 20:
				step(currentDeck, id == 17 ? 1 : -1);
				return true;
			case 18: case 19:
				step(id - 18, 1);
				return true;
			case 21: case 22:
				step(id - 21, -1);
				return true;
			case 28: case 29:
				engine.decks[id - 28].seekFraction((Float) arg);
				return true;
		}
		return false;
	}

	private void playPause(int d) {
		Deck deck = engine.decks[d];
		currentDeck = d;
		deck.setPlaying(!deck.isPlaying());
	}

	/** The library's album of a track, or null. */
	private String album(String path) {
		try {
			Cursor cursor = MediaLibrary.database.openDatabase(false).rawQuery("SELECT " + MediaDatabase.audio.album.name + " FROM "
					+ MediaDatabase.audio.tableName + " WHERE " + MediaDatabase.audio.path.name + " = ?", new String[]{path});
			try {
				return cursor.moveToFirst() ? cursor.getString(0) : null;
			}finally {
				cursor.close();
			}
		}catch(Exception e) {
			return null;
		}
	}

	/** The album's cover from the library's album art (MediaStore's album_art). */
	private byte[] coverArt(String path) {
		String album = album(path);
		if(album == null) return null;
		try {
			Cursor cursor = MediaLibrary.appContext.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums.ALBUM + " = ?", new String[]{album}, null);
			try {
				return cursor != null && cursor.moveToFirst() ? read(cursor.getString(0)) : null;
			}finally {
				if(cursor != null) cursor.close();
			}
		}catch(Exception e) {
			return null;
		}
	}

	/** The album's disc from the library's art cache. */
	private byte[] discArt(String path) {
		String album = album(path);
		return album == null ? null : read(ImageUtils.cacheDir + MediaLibrary.discNameFor(album));
	}

	private byte[] blankDisc() {
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			MediaLibrary.getDiscShade().compress(Bitmap.CompressFormat.PNG, 100, png);
			return png.toByteArray();
		}catch(Exception e) {
			return null;
		}
	}

	private static byte[] read(String file) {
		try {
			return file == null ? null : Files.readAllBytes(new File(file).toPath());
		}catch(Exception e) {
			return null;
		}
	}

	/** Makes a Texture of the image bytes on the GL thread and pushes it (null when there is no art). */
	private void pushArt(final int id, final byte[] image) {
		if(Gdx.app == null) return;
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				Texture texture = null;
				if(image != null) {
					try {
						texture = new Texture(new Pixmap(image, 0, image.length));
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
				push(id, texture);
			}
		});
	}

	// The player service's calls (DiscDjPlayer).

	/** Starts the controller without a desk when the service runs alone. */
	public void ensureStarted() {
		if(engine == null) start(new Dispatcher());
	}

	public int currentDeck() {
		return currentDeck;
	}

	public void setCurrentDeck(int d) {
		currentDeck = d;
	}

	/**
	 * Adds tracks to a deck's queue, after its current one when next. With play the first added
	 * plays; a deck that had no track loads the queue's first.
	 */
	public void addToQueue(int d, List<String> paths, boolean next, boolean play) {
		boolean empty = queues[d].current() == null;
		int at = queues[d].add(paths, next);
		if(paths.isEmpty()) return;
		if(play) load(d, queues[d].moveTo(at), true);
		else if(empty) load(d, queues[d].current(), false);
	}

	public void toggleShuffle(int d) {
		queues[d].setShuffle(!queues[d].shuffle);
		push(61 + d, queues[d].shuffle);
	}

	/** Repeat off, one, all, off... */
	public void cycleRepeat(int d) {
		queues[d].repeat = (queues[d].repeat + 1) % 3;
		push(63 + d, queues[d].repeat);
	}
}
