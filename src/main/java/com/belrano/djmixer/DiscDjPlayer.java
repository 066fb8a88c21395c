package com.belrano.djmixer;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.belrano.djmixer.MediaLibrary.PlayerActions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * The player service that MediaLibrary.PlayerActions starts. It carries out each action on the
 * audio side's decks and their queues (AudioController) and reports what changed in the
 * PlayerActions broadcasts. An action prefixed by DONT_STOP leaves the service running; any other
 * stops it once handled. EXTRA_1 is read by action: an audio id list for PLAY, ADD_AND_PLAY,
 * ADD_TO_QUEUE and PLAY_NEXT; a deck index, which becomes the current deck, for ONLY_START and the
 * current deck's PLAY_PAUSE_CURRENT, NEXT, PREVIOUS and RATING (the flag EXTRA_1 also carries is
 * the scan's, in MEDIA_DB_UPDATED broadcasts). The first scan's link tables (primary for deck 1,
 * secondary for deck 2) are the decks' starting queues, which PLAY_ORDER_DECK1/2 load.
 * MediaLibrary.service is set while it runs.
 */
public class DiscDjPlayer extends Service {
	public static final String DONT_STOP = "DONT_STOP";
	/** The playlist RATING adds the rated track to. */
	public static final String RATED = "Rated";

	@Override
	public void onCreate() {
		super.onCreate();
		if(MediaLibrary.appContext == null) MediaLibrary.init(getApplicationContext());
		MediaLibrary.controller.ensureStarted();
		MediaLibrary.service = this;
		sendBroadcast(new Intent(PlayerActions.SERVICE_CREATED));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		if(action == null) return START_NOT_STICKY;
		boolean dontStop = action.startsWith(DONT_STOP);
		if(dontStop) action = action.substring(DONT_STOP.length());
		Object[] before = state();
		boolean stopApp = handle(action, intent);
		report(before, action.equals(PlayerActions.WIDGET_UPDATE));
		if(stopApp) stopSelf();
		else if(!dontStop) stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if(MediaLibrary.service == this) MediaLibrary.service = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Carries out one action (without its DONT_STOP prefix); true for STOP_APP. */
	private boolean handle(String action, Intent intent) {
		AudioController controller = MediaLibrary.controller;
		Deck[] decks = MediaLibrary.audioEngine.decks;
		int current = controller.currentDeck();
		if(is(action, PlayerActions.PLAY_ORDER_DECK1, PlayerActions.PLAY_ORDER_DECK2) >= 0) {
			int d = is(action, PlayerActions.PLAY_ORDER_DECK1, PlayerActions.PLAY_ORDER_DECK2);
			controller.setQueue(d, links(d), 0, true);
		}else if(action.equals(PlayerActions.PLAY)) {
			List<String> paths = paths(intent);
			if(!paths.isEmpty()) controller.setQueue(current, paths, 0, true);
		}else if(action.equals(PlayerActions.ADD_AND_PLAY)) {
			controller.addToQueue(current, paths(intent), false, true);
		}else if(action.equals(PlayerActions.ADD_TO_QUEUE)) {
			controller.addToQueue(current, paths(intent), false, false);
		}else if(action.equals(PlayerActions.PLAY_NEXT)) {
			controller.addToQueue(current, paths(intent), true, false);
		}else if(action.equals(PlayerActions.ONLY_START)) {
			controller.setCurrentDeck(deck(intent, current));
		}else if(action.equals(PlayerActions.PLAY_PAUSE)) {
			// All decks: any playing pauses both, otherwise both play.
			boolean play = !decks[0].isPlaying() && !decks[1].isPlaying();
			for(Deck deck : decks)
				deck.setPlaying(play);
		}else if(action.equals(PlayerActions.PLAY_PAUSE_CURRENT)) {
			controller.onAppEvent(15 + deck(intent, current), null);
		}else if(is(action, PlayerActions.PLAY_PAUSE_DECK1, PlayerActions.PLAY_PAUSE_DECK2) >= 0) {
			controller.onAppEvent(15 + is(action, PlayerActions.PLAY_PAUSE_DECK1, PlayerActions.PLAY_PAUSE_DECK2), null);
		}else if(is(action, PlayerActions.SHUFFLE_DECK1, PlayerActions.SHUFFLE_DECK2) >= 0) {
			controller.toggleShuffle(is(action, PlayerActions.SHUFFLE_DECK1, PlayerActions.SHUFFLE_DECK2));
		}else if(is(action, PlayerActions.REPEAT_DECK1, PlayerActions.REPEAT_DECK2) >= 0) {
			controller.cycleRepeat(is(action, PlayerActions.REPEAT_DECK1, PlayerActions.REPEAT_DECK2));
		}else if(action.equals(PlayerActions.NEXT)) {
			controller.onAppEvent(18 + deck(intent, current), null);
		}else if(is(action, PlayerActions.NEXT_DECK1, PlayerActions.NEXT_DECK2) >= 0) {
			controller.onAppEvent(18 + is(action, PlayerActions.NEXT_DECK1, PlayerActions.NEXT_DECK2), null);
		}else if(action.equals(PlayerActions.PREVIOUS)) {
			controller.onAppEvent(21 + deck(intent, current), null);
		}else if(is(action, PlayerActions.PREVIOUS_DECK1, PlayerActions.PREVIOUS_DECK2) >= 0) {
			controller.onAppEvent(21 + is(action, PlayerActions.PREVIOUS_DECK1, PlayerActions.PREVIOUS_DECK2), null);
		}else if(action.equals(PlayerActions.RATING)) {
			rate(deck(intent, current));
		}else if(is(action, PlayerActions.RATING_DECK1, PlayerActions.RATING_DECK2) >= 0) {
			rate(is(action, PlayerActions.RATING_DECK1, PlayerActions.RATING_DECK2));
		}else if(action.equals(PlayerActions.STOP_APP)) {
			for(Deck deck : decks)
				deck.setPlaying(false);
			return true;
		}
		// WIDGET_UPDATE changes nothing: its report sends the whole state.
		return false;
	}

	/** 0 or 1 when the action is the deck 1 or deck 2 one, else -1. */
	private static int is(String action, String deck1, String deck2) {
		return action.equals(deck1) ? 0 : action.equals(deck2) ? 1 : -1;
	}

	/** EXTRA_1 as a deck index (0 or 1), else the current deck. */
	private static int deck(Intent intent, int current) {
		int d = intent.getIntExtra(PlayerActions.EXTRA_1, current);
		return d == 0 || d == 1 ? d : current;
	}

	/** EXTRA_1 as audio ids, turned into the tracks' paths in the given order. */
	private static List<String> paths(Intent intent) {
		List<String> paths = new ArrayList<String>();
		ArrayList<Integer> ids = intent.getIntegerArrayListExtra(PlayerActions.EXTRA_1);
		if(ids != null) {
			for(Integer id : ids)
				paths.addAll(strings("SELECT " + MediaDatabase.audio.path.name + " FROM " + MediaDatabase.audio.tableName
						+ " WHERE " + MediaDatabase.audio.id.name + " = ?", String.valueOf(id)));
		}
		return paths;
	}

	/** A deck's starting queue: its link table's tracks by slot. */
	static List<String> links(int d) {
		MediaDatabase.LinkTable links = d == 0 ? MediaDatabase.primaryLinks : MediaDatabase.secondaryLinks;
		MediaDatabase.AudioTable audio = MediaDatabase.audio;
		return strings("SELECT a." + audio.path.name + " FROM " + links.tableName + " l JOIN " + audio.tableName + " a ON a."
				+ audio.id.name + " = l." + links.audioId.name + " ORDER BY l." + links.slot.name);
	}

	/** Rating adds the deck's track to the RATED playlist. */
	private static void rate(int d) {
		String path = MediaLibrary.controller.queues[d].current();
		if(path != null) MediaLibrary.createPlaylist(RATED, new ArrayList<Integer>(Arrays.asList(MediaLibrary.hash(path))));
	}

	/** The first column of every row the query gives. */
	static List<String> strings(String sql, String... args) {
		List<String> values = new ArrayList<String>();
		Cursor cursor = MediaLibrary.database.openDatabase(false).rawQuery(sql, args);
		try {
			while(cursor.moveToNext())
				values.add(cursor.getString(0));
		}finally {
			cursor.close();
		}
		return values;
	}

	/** A track's title in the library, else its file name. */
	static String title(String path) {
		List<String> titles = strings("SELECT " + MediaDatabase.audio.title.name + " FROM " + MediaDatabase.audio.tableName
				+ " WHERE " + MediaDatabase.audio.path.name + " = ?", path);
		return titles.isEmpty() || titles.get(0) == null ? new java.io.File(path).getName() : titles.get(0);
	}

	/** Per deck: playing, play order, current place, current track. */
	private static Object[] state() {
		Object[] state = new Object[8];
		for(int d = 0; d < 2; d++) {
			PlayQueue queue = MediaLibrary.controller.queues[d];
			state[d * 4] = MediaLibrary.audioEngine.decks[d].isPlaying();
			state[d * 4 + 1] = queue.order();
			state[d * 4 + 2] = queue.index();
			state[d * 4 + 3] = queue.current();
		}
		return state;
	}

	/**
	 * Broadcasts what changed since before (everything when all): UPDATE_PAUSE_PLAY (EXTRA_1 and
	 * EXTRA_2: deck 1 and deck 2 playing), UPDATE_TITLE_ART_1/2 (EXTRA_1 the title, EXTRA_2 the
	 * disc art file), REFRESH_NOW_PLAYING (a queue changed), UPDATE_NOW_PLAYING (EXTRA_1: the deck
	 * whose current track changed).
	 */
	private void report(Object[] before, boolean all) {
		Object[] now = state();
		if(all || !before[0].equals(now[0]) || !before[4].equals(now[4])) {
			sendBroadcast(new Intent(PlayerActions.UPDATE_PAUSE_PLAY).putExtra(PlayerActions.EXTRA_1, (Boolean) now[0])
					.putExtra(PlayerActions.EXTRA_2, (Boolean) now[4]));
		}
		boolean queues = false;
		for(int d = 0; d < 2; d++) {
			String path = (String) now[d * 4 + 3];
			if(path != null && (all || !path.equals(before[d * 4 + 3]))) {
				List<String> album = strings("SELECT " + MediaDatabase.audio.album.name + " FROM " + MediaDatabase.audio.tableName
						+ " WHERE " + MediaDatabase.audio.path.name + " = ?", path);
				sendBroadcast(new Intent(d == 0 ? PlayerActions.UPDATE_TITLE_ART_1 : PlayerActions.UPDATE_TITLE_ART_2)
						.putExtra(PlayerActions.EXTRA_1, title(path))
						.putExtra(PlayerActions.EXTRA_2, album.isEmpty() ? null : ImageUtils.cacheDir + MediaLibrary.discNameFor(album.get(0))));
			}
			queues |= !before[d * 4 + 1].equals(now[d * 4 + 1]);
			if(all || !before[d * 4 + 2].equals(now[d * 4 + 2]) || !Objects.equals(before[d * 4 + 3], path))
				sendBroadcast(new Intent(PlayerActions.UPDATE_NOW_PLAYING).putExtra(PlayerActions.EXTRA_1, d));
		}
		if(all || queues) sendBroadcast(new Intent(PlayerActions.REFRESH_NOW_PLAYING));
	}
}
