/*
 * Keeps the player's shared state in static fields and builds the media library database from
 * scanned audio files. init loads settings from shared preferences and creates the database and
 * controller for a context, and most other methods read those statics, so init has to run first. A
 * scan runs on MediaScanThread: MediaScanner lists the files, scanFiles compares them with the
 * audio table by hashed path, and removeDeletedFiles writes the changes in transactions.
 * AlbumArtThread then caches resized art, and syncPlaylists copies the system playlists. Rows of
 * every table are keyed by hash of a path or name, so the same string gives the same id in every
 * table and on every scan.
 */
package com.belrano.djmixer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.audiofx.PresetReverb;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.belrano.djmixer.MediaDatabase.AlbumTable;
import com.belrano.djmixer.MediaDatabase.ArtistTable;
import com.belrano.djmixer.MediaDatabase.AudioTable;
import com.belrano.djmixer.MediaDatabase.BulkInsert;
import com.belrano.djmixer.MediaDatabase.ComposerTable;
import com.belrano.djmixer.MediaDatabase.FolderTable;
import com.belrano.djmixer.MediaDatabase.GenreTable;
import com.belrano.djmixer.MediaDatabase.PlaylistMembersTable;
import com.belrano.djmixer.MediaDatabase.PlaylistTable;
import com.belrano.djmixer.MediaDatabase.TableRow;
import com.belrano.djmixer.MediaScanner.ScanFile;
import com.lannedor.audio.TagEditor;
import com.lannedor.geometry.RectUtils;
import com.lannedor.text.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class MediaLibrary{

	/**
	 * Name of the private preferences file opened in init. Settings and scan bookkeeping such as
	 * lsft and lssc are stored under it.
	 */
	public static String PREFS_NAME = "discdj_prefs_1";
	/**
	 * Appended to every PlayerActions action string, so each intent action this class builds ends
	 * with this suffix.
	 */
	public static String packageName = "com.belrano.djmixer";
	/**
	 * Tag for the Log.e calls made when PlayerActions starts the player service.
	 */
	public static String logTag = "com.belrano.djmixer";
	
	/** Application context, set on startup */
	public static Context appContext;
	/** Shared Preferences holding program settings */
	public static SharedPreferences prefs;
	/** Database interface instance */
	public static MediaDatabase database;
	/**
	 * Created in init and given the stored settings through loadSettings on each init call.
	 */
	public static AudioController controller;
	/** AudioPlayer service. */
	public static DiscDjPlayer service;
	/**
	 * Replaced by a new instance on every init call. The database and controller are rebuilt only
	 * when the context changes.
	 */
	public static PermissionHelper permissionHelper;
	
	/**
	 * Defaults in use only until init reads the stored values under the keys w and h.
	 */
	public static int displayWidth = 2845, displayHeight = 1600;
	public static float scale = 1.0F;
	/**
	 * Edge length in pixels of the square disc art bitmaps. init resets stored values below 1 to
	 * 512. getDiscShade and AlbumArtThread scale art to exactly this size.
	 */
	public static int artSize = 512;
	public static int sizeIndex = 0;
	/**
	 * Stored under bt. saveBitrate skips the write when the index has not changed.
	 */
	public static int bitrateIndex = 0;
	public static int displayScale = 0;
	
	/**
	 * Read from the key "if" in init, false when that key is absent.
	 */
	public static boolean impulseFlag = false;
	/**
	 * Zero means no scan has finished yet. While it is zero, a scan runs at raised priority, skips
	 * the pass that looks for removed files, and fills the link tables through insertPendingLinks.
	 * saveScanTime sets it after each finished scan.
	 */
	public static long lastScanTime = 0L;
	public static boolean hapticEnabled = true;
	/** True while a scan runs that covers more storage roots than the last one */
	public static boolean scanPending = false;
	
	/**
	 * init replaces this with the stored value, or 10.0 when none is stored, so the 1.0 here holds
	 * only before init runs.
	 */
	public static float initialOffset = 1.0F;
	/**
	 * Stored under mrt. init keeps this initial value when the key is absent.
	 */
	public static int maxRoomTime = 600;
	/**
	 * init sets this from the key dsec, or 4.0 when absent.
	 */
	public static float delaySeconds = 4.0F;
	
	public static float dimLevel = 0.7F;
	
	/**
	 * Both fall back to 4 in init when nothing is stored under l1 and l2.
	 */
	public static int layout1, layout2;
	/**
	 * Stored under s1t and s2t. Each keeps its current value when its key is absent.
	 */
	public static float speed1Trim = 1.3F, speed2Trim = 1.3F;
	
	public static String volumeName = "external";

	/**
	 * The last scan thread started. startScanThread starts a new one only when this is null or the
	 * previous thread has finished.
	 */
	private static MediaScanThread scanThread;
	/**
	 * Cached result of getDiscShade. It is rebuilt when artSize changes or the bitmap was
	 * recycled.
	 */
	private static Bitmap discShade = null;

	public static final int[] smallSizes = new int[]{10, 16, 20, 30, 50};
	public static final int[] mediumSizes = new int[]{10, 16, 20, 30, 50, 75, 100};
	public static final int[] largeSizes = new int[]{10, 20, 30, 50, 75, 100};
	/**
	 * Parallel arrays filled in init. roomNames[i] is the label for the PresetReverb preset in
	 * roomIds[i]; for example, index 3 pairs "Large Room" with PRESET_LARGEROOM.
	 */
	public static String[] roomNames;
	public static short[] roomIds;
	public static final float[] speedSteps = new float[]{1.0F, 1.3F, 1.5F, 2.0F, 3.0F, 4.0F, 5.0F, 6.0F, 7.0F, 8.0F, 9.0F, 10.0F};
	/**
	 * Created once, on the first init call, and kept when later calls pass another context.
	 */
	public static AudioEngine audioEngine;

	/**
	 * Wall-clock time in milliseconds, the unit stored in lastScanTime by saveScanTime.
	 */
	public static long now()
	{
		return System.currentTimeMillis();
	}
	
	/**
	 * Stores the time and storage root count of the last finished media scan
	 */
	public static void saveScanTime(long now, int scanCount) {
		// The next MediaScanThread compares the saved root count under lssc with its current root
		// count to decide whether to set scanPending. commit writes synchronously on the calling
		// thread.
		SharedPreferences.Editor editor = prefs.edit();
		lastScanTime = now;
		editor.putLong("lsft", lastScanTime);
		editor.putInt("lssc", scanCount);
		editor.commit();
	}

	public static void saveBitrate(int index)
	{
		// Returning early on an unchanged index avoids a synchronous preferences commit.
		if(bitrateIndex == index)
			return;
		bitrateIndex = index;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("bt", bitrateIndex);
		editor.commit();
	}

	public static void init(Context context) {
		// A null context falls back to the stored application context. The first call must
		// therefore pass a non-null context, or the equals call below has nothing to run on.
		if(context == null && appContext != null) context = appContext;
		// A different context rebuilds prefs, the database and the controller. The old database is
		// closed first, and the empty catch also covers the first call, when database is still
		// null.
		if(!context.equals(appContext)) {
			appContext = context;
			
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			try{
				database.close();
			}catch(Exception e) { }
			database = new MediaDatabase(context);
			controller = new AudioController();
		}else {
			// With the same context, only missing objects are created, so calling init again keeps
			// the existing database and controller.
			if (prefs == null) {
				prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			}
			if (database == null) {
				database = new MediaDatabase(context);
			}
			if(controller == null) controller = new AudioController();
		}
		// These two run on every call, whichever branch was taken above.
		ImageUtils.init(context);
		permissionHelper = new PermissionHelper(context);
		
		// The controller receives the stored values under tp, oa and op, with "def_", false and an
		// empty string when absent.
		controller.loadSettings(context, prefs.getString("tp", "def_"),
				prefs.getBoolean("oa", false), prefs.getString("op", ""));

		if(audioEngine == null)
			audioEngine = new AudioEngine();

		// Most stored values fall back to the current field value, so an absent key leaves the
		// field as it was. The layouts, bitrate, initial offset, impulse flag and delay use fixed
		// defaults instead.
		lastScanTime = prefs.getLong("lsft", lastScanTime);
		hapticEnabled = prefs.getBoolean("he", hapticEnabled);
		displayWidth = prefs.getInt("w", displayWidth);
		displayHeight = prefs.getInt("h", displayHeight);
		artSize = prefs.getInt("as", artSize);
		// Guards against a stored zero or negative size. Bitmaps of that size could not be built.
		if(artSize < 1) artSize = 512;
		layout1 = prefs.getInt("l1", 4);
		layout2 = prefs.getInt("l2", 4);
		bitrateIndex = prefs.getInt("bt", 0);
		displayScale = prefs.getInt("ds", displayScale);

		speed1Trim = prefs.getFloat("s1t", speed1Trim);
		speed2Trim = prefs.getFloat("s2t", speed2Trim);

		initialOffset = prefs.getFloat("ipo", 10.0F);

		impulseFlag = prefs.getBoolean("if", false);
		maxRoomTime = prefs.getInt("mrt", maxRoomTime);
		
		delaySeconds = prefs.getFloat("dsec", 4.0F);

		// Both arrays are rebuilt on every init call and must stay the same length and in the same
		// order.
		roomNames = new String[]{"None", "Small Room", "Medium Room", "Large Room", "Medium Hall", "Large Hall", "Plate"};
		roomIds = new short[]{PresetReverb.PRESET_NONE, PresetReverb.PRESET_SMALLROOM, PresetReverb.PRESET_MEDIUMROOM, PresetReverb.PRESET_LARGEROOM, PresetReverb.PRESET_MEDIUMHALL, PresetReverb.PRESET_LARGEHALL, PresetReverb.PRESET_PLATE };
	}

	/**
	 * Returns the cached disc shade bitmap, rebuilt when missing, recycled or of another size than artSize
	 */
	public static Bitmap getDiscShade() {
		// A width different from artSize triggers a rebuild. For example, after artSize changes
		// from 512 to 256, the next call decodes a new 256 by 256 shade.
		if(discShade == null || discShade.isRecycled() || discShade.getWidth() != artSize) {
			// The old bitmap is recycled, so a reference that a caller got from an earlier call
			// becomes unusable once a rebuild happens.
			if(discShade != null)
				discShade.recycle();
			discShade = null;
			// The resource is decoded with size options for the target size, then scaled to
			// exactly artSize by artSize and cut to the disc shape.
			BitmapSizeOptions sizeOptions = new BitmapSizeOptions(appContext, R.drawable.cdbaseshade, artSize, artSize);
			discShade = ImageUtils.toDiscShape(ImageUtils.scale(BitmapFactory.decodeResource(appContext.getResources(),
					R.drawable.cdbaseshade, sizeOptions.options), artSize, artSize, true), true);
		}
		return discShade;
	}
	
	public static boolean isStorageMounted() {
		// Only the MEDIA_MOUNTED state counts. Read-only or shared storage returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Maps a name to a stable file name. For example, "ab" hashes to 3105 and gives "Disc3105".
	 * AlbumArtThread names cached art files this way.
	 */
	public static String discNameFor(String name) {
		return discName(hash(name));
	}

	public static String discName(int id) {
		return "Disc" + id;
	}

	/**
	 * Toast.makeText needs a thread with a Looper, so this is meant for calls from the main
	 * thread.
	 */
	public static void toast(String message, boolean longDuration) {
		Toast.makeText(appContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/** True when the touch event lies within the bounds of the view */
	public static boolean isInside(View view, MotionEvent event) {
		// The event coordinates are taken relative to the view, so the test is against the box
		// from 0,0 to the view's width and height.
		return RectUtils.contains(0.0F, 0.0F, view.getWidth(), view.getHeight(), event.getX(), event.getY());
	}

	/**
	 * Playlist ids are hashes of playlist names. syncPlaylists uses the same hash, so an app
	 * playlist and a system playlist with the same name share one id.
	 */
	public static int discId(String name) {
		return hash(name);
	}

	/**
	 * Creates the playlist if no playlist with that name's id exists yet, then adds the given audio ids to it
	 * @return true if a new playlist was created
	 */
	public static boolean createPlaylist(String name, ArrayList<Integer> audioIds) {
		// created starts true and is cleared on each path that does not insert a row.
		boolean created = true;
		// queried becomes true only when the lookup, and any insert, finished without an
		// exception. Only then are the audio ids appended.
		boolean queried = false;
		// A null name hashes to 0, but the name check below then returns false without touching
		// the database.
		int playlistId = discId(name);
		if(name != null && name.length() > 0) {
			Cursor cursor = null;
			boolean inserted = false;
			try {
				SQLiteDatabase db = database.openDatabase(true);
				cursor = db.query("playlists", new String[]{"playlist_id", "playlist"},
						"playlist_id=" + playlistId, null, null, null, null);
				// An empty result means no playlist with this id yet. A null cursor goes to the
				// else branch and counts as not created.
				if(cursor != null && !cursor.moveToFirst()) {
					ContentValues values = new ContentValues();
					values.put("playlist_id", Integer.valueOf(playlistId));
					values.put("playlist", name);
					// An insert_count of -1 keeps syncPlaylists from rewriting this playlist from
					// the system list, because it rewrites existing playlists only when the stored
					// count is zero or more.
					values.put("insert_count", Integer.valueOf(-1));
					db.insert("playlists", null, values);
					inserted = true;
					toast("Created New Playlist - " + name, false);
				}else {
					// An existing playlist returns false, but the given ids are still appended to
					// it below.
					created = false;
				}
				queried = true;
			}catch(Exception e) {
				// a failure after the insert keeps the playlist counted as created
				if(!inserted)
					created = false;
				e.printStackTrace();
			}finally {
				if(cursor != null && !cursor.isClosed())
					cursor.close();
			}
		}else {
			created = false;
		}
		// A null id list creates only the empty playlist.
		if(audioIds != null && queried)
			addToPlaylist(audioIds, playlistId);
		return created;
	}

	/**
	 * Marks the playlist as changed inside the app with -1, so a later syncPlaylists run leaves
	 * its members alone. Errors are ignored.
	 */
	private static void resetInsertCount(SQLiteDatabase db, int playlistId) {
		try {
			db.execSQL("UPDATE playlists SET insert_count=-1 WHERE playlist_id=" + playlistId);
		}catch(Exception e) { }
	}

	/**
	 * Appends the audio ids to the end of the playlist
	 * @return the play order of the first added entry, 0 on failure
	 */
	public static int addToPlaylist(ArrayList<Integer> audioIds, int playlistId) {
		// An empty list returns 0, the same value as a failure and as the start order of an empty
		// playlist.
		if(audioIds.size() == 0)
			return 0;
		int startOrder = 0;
		// An aggregate query always returns one row. The count tells an empty playlist apart from
		// one whose highest order is 0, because max is null when no rows match.
		String[] columns = new String[]{"max(play_order)", "count(*)"};
		Cursor cursor = null;
		try {
			SQLiteDatabase db = database.openDatabase(true);
			resetInsertCount(db, playlistId);
			cursor = db.query("playlists_map", columns, "playlist_id=" + playlistId, null, null, null, null);
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				// For example, entries with play orders 0 to 4 give a count of 5 and a max of 4,
				// so new entries start at 5.
				if(cursor.getInt(1) > 0)
					startOrder = cursor.getInt(0) + 1;
				else
					startOrder = 0;
				cursor.close();
			}else {
				startOrder = 0;
			}

			// Builds the parameterised insert from the table's column list. For columns a, b and c
			// it produces "INSERT INTO table (a,b,c) VALUES(?,?,?);".
			PlaylistMembersTable mapTable = MediaDatabase.playlistMap;
			int last = mapTable.columns.size() - 1;
			String columnsStart = "INSERT INTO " + mapTable.tableName + " (";
			String valueList = " VALUES(";
			for(int i = 0; i < last; i++) {
				columnsStart += mapTable.columns.get(i).name + ",";
				valueList += "?,";
			}
			columnsStart += mapTable.columns.get(last).name + ")";
			valueList += "?);";

			// begin, step, markSuccessful and end bracket the inserts. markSuccessful is reached
			// only when every row went in.
			BulkInsert insert = new BulkInsert(db);
			insert.begin();
			try {
				for(int i = 0; i < audioIds.size(); i++) {
					// The values bound to the placeholders come from row.values, which must line
					// up with mapTable.columns for each value to land in its column.
					TableRow row = new TableRow(mapTable);
					row.set(mapTable.playlistId, playlistId);
					// Orders are consecutive from startOrder. With a start of 5 and three ids,
					// they get 5, 6 and 7 in list order.
					row.set(mapTable.playOrder, startOrder + i);
					row.set(mapTable.audioId, audioIds.get(i).intValue());
					db.execSQL(columnsStart + valueList, row.values);
					insert.step();
				}
				// An exception on any row skips this call and is not reported, but startOrder is
				// still returned to the caller.
				insert.markSuccessful();
			}catch(Exception e) {

			}finally {
				insert.end();
			}
		}catch(Exception e) {
			// A failure in the query or the setup returns 0 and does not append anything.
			e.printStackTrace();
			return 0;
		}finally {
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		// This is the play order of the first appended entry, which callers can use to find where
		// the new items begin.
		return startOrder;
	}

	/**
	 * Shuffles all lists in the same random order, driven by the size of the first list
	 */
	public static void shuffle(ArrayList... lists) {
		// The lists are shuffled in place: each is copied, cleared and refilled in random order.
		if(lists.length != 0) {
			ArrayList[] copies = new ArrayList[lists.length];
			for(int i = 0; i < lists.length; i++) {
				copies[i] = (ArrayList) lists[i].clone();
				lists[i].clear();
			}
			while(copies[0].size() > 0) {
				// The index lies in 0 to size-1 of what is left of the first list, and the same
				// index is taken from every list. Lists of equal length therefore stay paired item
				// by item.
				int index = (int) Math.floor(Math.random() * copies[0].size());
				for(int j = 0; j < lists.length; j++) {
					// A list shorter than the first one skips picks beyond its remaining size.
					if(index < copies[j].size()) {
						lists[j].add(copies[j].get(index));
						copies[j].remove(index);
					}
				}
			}
		}
	}

	/**
	 * Each list is reversed in place by moving its last item forward. For [A,B,C], the first step
	 * gives [C,A,B] and the second gives [C,B,A].
	 */
	public static void reverse(ArrayList... lists) {
		if(lists.length != 0) {
			for(int i = 0; i < lists.length; i++) {
				ArrayList list = lists[i];
				// Empty and one-item lists give a last index of -1 or 0, so the loop does not run.
				int last = list.size() - 1;
				for(int j = 0; j < last; j++) {
					Object item = list.get(last);
					list.remove(last);
					list.add(j, item);
				}
			}
		}
	}

	/**
	 * From API 11 the activity rebuilds itself. On older releases it is finished and started again
	 * with its own intent.
	 */
	public static void recreate(Activity activity) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			activity.recreate();
		}else {
			Intent intent = activity.getIntent();
			activity.finish();
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Action names for intents to the player service and for broadcasts. The startService
	 * overloads address DiscDjPlayer explicitly, while broadcast sends to any registered receiver.
	 */
	public static class PlayerActions
	{
		public final static String PLAY_ORDER_DECK1 = "PLAYPLAYORDER_DECK1." + MediaLibrary.packageName;
		public final static String PLAY_ORDER_DECK2 = "PLAYPLAYORDER_DECK2." + MediaLibrary.packageName;
		public final static String ADD_AND_PLAY = "ADDANDPLAY." + MediaLibrary.packageName;
		public final static String PLAY = "PLAY." + MediaLibrary.packageName;
		public final static String ADD_TO_QUEUE = "ADDTOQUE." + MediaLibrary.packageName;
		public final static String PLAY_NEXT = "PLAYNEXT." + MediaLibrary.packageName;
		public final static String ONLY_START = "ONLY_START." + MediaLibrary.packageName;
		public final static String PLAY_PAUSE = "PLAYPAUSE." + MediaLibrary.packageName;
		public final static String PLAY_PAUSE_CURRENT = "PLAYPAUSE_CUR." + MediaLibrary.packageName;
		public final static String PLAY_PAUSE_DECK1 = "PLAYPAUSE_DECK1." + MediaLibrary.packageName;
		public final static String PLAY_PAUSE_DECK2 = "PLAYPAUSE_DECK2." + MediaLibrary.packageName;
		public final static String WIDGET_UPDATE = "WIDGET_UPDATE." + MediaLibrary.packageName;
		public final static String SHUFFLE_DECK1 = "SHUFFLE_DECK1." + MediaLibrary.packageName;
		public final static String SHUFFLE_DECK2 = "SHUFFLE_DECK2." + MediaLibrary.packageName;
		public final static String REPEAT_DECK1 = "REPEAT_DECK1." + MediaLibrary.packageName;
		public final static String REPEAT_DECK2 = "REPEAT_DECK2." + MediaLibrary.packageName;

		public final static String NEXT = "NEXT." + MediaLibrary.packageName;

		public final static String PREVIOUS = "PREVIOUS." + MediaLibrary.packageName;

		public final static String RATING = "RATING." + MediaLibrary.packageName;
		
		public final static String NEXT_DECK1 = "NEXT_DECK1." + MediaLibrary.packageName;

		public final static String PREVIOUS_DECK1 = "PREVIOUS_DECK1." + MediaLibrary.packageName;

		public final static String RATING_DECK1 = "RATING_DECK1." + MediaLibrary.packageName;
		
		public final static String NEXT_DECK2 = "NEXT_DECK2." + MediaLibrary.packageName;

		public final static String PREVIOUS_DECK2 = "PREVIOUS_DECK2." + MediaLibrary.packageName;

		public final static String RATING_DECK2 = "RATING_DECK2." + MediaLibrary.packageName;

		public final static String STOP_APP = "STOPAPP." + MediaLibrary.packageName;

		public static String UPDATE_PAUSE_PLAY = "UPDATE_PAUSEPLAY." + MediaLibrary.packageName;
		
		public static String UPDATE_TITLE_ART_1 = "UPDATE_TITLE_ART-I." + MediaLibrary.packageName;

		public static String UPDATE_TITLE_ART_2 = "UPDATE_TITLE_ART-II." + MediaLibrary.packageName;
		
		public static String REFRESH_NOW_PLAYING = "REFRESH_NOWPLAYING." + MediaLibrary.packageName;
		
		public static String UPDATE_NOW_PLAYING = "UPDATE_NOWPLAYING." + MediaLibrary.packageName;
		
		public static String MEDIA_DB_UPDATED = "MEDIADB_UPDATED." + MediaLibrary.packageName;
		
		public static String SERVICE_CREATED = "SERVICE_CREATED." + MediaLibrary.packageName;
		
		/** Keys for extras in Intent Calls */
		public static String EXTRA_1 = "ex1";
		/**
		 * In MEDIA_DB_UPDATED broadcasts, EXTRA_1 tells whether a scan over more storage roots has
		 * started and EXTRA_2 whether the scan added albums. In service intents, EXTRA_1 carries a
		 * deck index or a list of audio ids.
		 */
		public static String EXTRA_2 = "ex2";
		
		/**
		 * Logs the action, then starts DiscDjPlayer with it.
		 */
		public static void startService(String action)
		{
			// The explicit component delivers the intent to DiscDjPlayer whatever its action
			// string is.
			ComponentName component = new ComponentName(appContext, DiscDjPlayer.class);
			Intent intent = new Intent(action);
			intent.setComponent(component);
			Log.e(logTag, "Starting Service - " + action);
			appContext.startService(intent);
		}
		
		public static void startService(String action, boolean dontStop)
		{
			ComponentName component = new ComponentName(appContext, DiscDjPlayer.class);
			if (dontStop) {
				// The prefix is prepended to the action. For example, PLAY_PAUSE becomes
				// "DONT_STOP" followed by the full PLAY_PAUSE string, and the service receives the
				// prefixed form.
				action = "DONT_STOP" + action;
			}
			Intent intent = new Intent(action);
			intent.setComponent(component);
			Log.e(logTag, "Starting Service - " + action);
			appContext.startService(intent);
		}
		
		public static void startService(String action, boolean dontStop, int deckIndex)
		{
			ComponentName component = new ComponentName(appContext , DiscDjPlayer.class);
			if (dontStop) {
				action = "DONT_STOP" + action;
			}
			Intent intent = new Intent(action);
			intent.setComponent(component);
			// The deck index goes in EXTRA_1 as an int extra.
			intent.putExtra(EXTRA_1, deckIndex);
			Log.e(logTag, "Starting Service - " + action);
			appContext.startService(intent);
		}
		
		public static void startService(String action, boolean dontStop, ArrayList<Integer> mediaSet)
		{
			ComponentName component = new ComponentName(appContext, DiscDjPlayer.class);
			if (dontStop) {
				action = "DONT_STOP" + action;
			}
			Intent intent = new Intent(action);
			intent.setComponent(component);
			// A null list sends the action without the EXTRA_1 extra.
			if(mediaSet != null)
			intent.putIntegerArrayListExtra(EXTRA_1, mediaSet);
			Log.e(logTag, "Starting Service - " + action);
			appContext.startService(intent);
		}
		
		/**
		 * The broadcast carries no component, so every receiver registered for the action gets it.
		 */
		public static void broadcast(String action){
			Intent intent = new Intent(action);
			appContext.sendBroadcast(intent);
		}
	}

	public static void startScanThread() {
		// Starts a new scan only when none was started yet or the last one has finished.
		if(scanThread == null || !scanThread.isAlive()) {
			scanThread = new MediaScanThread();
			scanThread.start();
		}
	}

	/**
	 * Runs one full media scan: it lists the files, writes the changes to the database, broadcasts
	 * MEDIA_DB_UPDATED, then starts art caching and copies the system playlists.
	 */
	public static class MediaScanThread extends Thread{

		/**
		 * Checked only once, after the file scan and before any database writes.
		 */
		public boolean stopRequested = false;
		/**
		 * Set when the run stops early because the database could not be opened or a stop was
		 * requested.
		 */
		public boolean failed = false;

		@Override
		public void run() {
			// Android thread priorities run from -20, the highest, to 19, the lowest. The first
			// scan runs near the top and later scans run in the background.
			if(lastScanTime == 0L)
				android.os.Process.setThreadPriority(-19);
			else
				android.os.Process.setThreadPriority(12);
			// Without init there is nothing to scan into, and no broadcast is sent.
			if (appContext == null || database == null)
				return;

			long scanStart = System.currentTimeMillis();
			System.out.println("MediaScan- STARTED at " + scanStart);
			MediaScanner mediaScanner = new MediaScanner(appContext, database);
			MediaLibrary.scanPending = false;

			// When there are more storage roots now than at the last saved scan (one is assumed
			// before any scan), listeners are told a larger scan has started and the thread is
			// raised to high priority.
			if (prefs.getInt("lssc", 1) < mediaScanner.roots.size()) {
				Intent intent = new Intent(PlayerActions.MEDIA_DB_UPDATED);
				intent.putExtra(PlayerActions.EXTRA_1, true);
				appContext.sendBroadcast(intent);
				MediaLibrary.scanPending = true;
				android.os.Process.setThreadPriority(-19);
			}

			// Blocks until the storage roots have been walked and mediaScanner.files is filled.
			mediaScanner.scan();

			// When no media was found, listeners get false for both extras, and the scan time is
			// not saved.
			if(!mediaScanner.found){
				Intent intent = new Intent(PlayerActions.MEDIA_DB_UPDATED);
				intent.putExtra(PlayerActions.EXTRA_1, false);
				intent.putExtra(PlayerActions.EXTRA_2, false);
				appContext.sendBroadcast(intent);
				MediaLibrary.scanPending = false;
				return;
			}
			
			// A null database, or a stop request, ends the run before anything is written.
			SQLiteDatabase db = database.openDatabase(true);
			if (db == null) {
				failed = true;
				MediaLibrary.scanPending = false;
				return;
			}else if(stopRequested){
				failed = true;
				MediaLibrary.scanPending = false;
				return;
			}

			// Passing true also checks existing rows for removed files. That check still runs only
			// after a first scan has finished.
			int albumsAdded = scanFiles(db, mediaScanner.files, true);
			long scanEnd = System.currentTimeMillis();
			System.out.println("MediaScan- Media Finished " + scanEnd + " in " + (scanEnd - scanStart)/1000.0F + " sec");

			// The scan time and root count are saved only after the changes were written, so an
			// interrupted run is repeated as if it had not happened.
			MediaLibrary.saveScanTime(MediaLibrary.now(), mediaScanner.roots.size());
			MediaLibrary.scanPending = false;
			// EXTRA_2 is true when new or changed files touched at least one album.
			if (albumsAdded > 0) {
				Intent intent = new Intent(PlayerActions.MEDIA_DB_UPDATED);
				intent.putExtra(PlayerActions.EXTRA_1, false);
				intent.putExtra(PlayerActions.EXTRA_2, true);
				appContext.sendBroadcast(intent);
			} else {
				Intent intent = new Intent(PlayerActions.MEDIA_DB_UPDATED);
				intent.putExtra(PlayerActions.EXTRA_1, false);
				intent.putExtra(PlayerActions.EXTRA_2, false);
				appContext.sendBroadcast(intent);
			}
			// Art caching runs in its own thread while this thread drops to a low priority and
			// copies the system playlists.
			AlbumArtThread artThread = new AlbumArtThread();
			artThread.start();
			android.os.Process.setThreadPriority(15);
			syncPlaylists(db);
		}
	}

	/**
	 * Compares the scanned files with the audio table, collects new, changed and removed files
	 * and writes all changes to the database.
	 * @return number of new albums
	 */
	public static int scanFiles(SQLiteDatabase db, ArrayList<ScanFile> scannedFiles, boolean checkRemoved) {
		// Builds in-memory tables of rows to insert, rows changed, and per-category song counts to
		// lower and raise, then hands all of them to removeDeletedFiles, which writes them in one
		// go.
		Cursor fileCursor = null;

		// audioTable collects rows to insert and changedAudioTable rows to replace. The removed
		// tables hold counts to subtract per album, artist, folder, genre and composer.
		AudioTable audioTable = new AudioTable();
		AudioTable changedAudioTable = new AudioTable();
		ArrayList<Integer> toDelete = new ArrayList<Integer>();
		AlbumTable removedAlbums = new AlbumTable();
		ArtistTable removedArtists = new ArtistTable();
		FolderTable removedFolders = new FolderTable();
		GenreTable removedGenres = new GenreTable();
		ComposerTable removedComposers = new ComposerTable();

		// The added tables hold rows to insert, or counts to add where the row already exists in
		// the database.
		AlbumTable addedAlbums = new AlbumTable();
		ArtistTable addedArtists = new ArtistTable();
		FolderTable addedFolders = new FolderTable();
		GenreTable addedGenres = new GenreTable();
		ComposerTable addedComposers = new ComposerTable();
		ArrayList<Integer> hasArt = new ArrayList<Integer>();
		// The list of albums with art is read only once, and only when a new or changed file needs
		// it.
		boolean collectAlbumArt = true;
		String[] newFileColumns = audioTable.columnNames();

		// Files are taken from the front until the list is empty, so the caller's list is
		// consumed.
		while (scannedFiles.size() > 0) {
			ScanFile file = scannedFiles.get(0);
			scannedFiles.remove(0);
			// Audio rows are keyed by the hash of the full path, the same value fillTagColumns
			// stores as the id.
			int id = hash(file.path);

			fileCursor = db.query("audio", newFileColumns, "_id=" + id, null, null, null, null);
			// A null cursor ends the scan here and returns 0 without writing anything.
			if (fileCursor == null) {
				return 0;
			}
			try {
				if (fileCursor.moveToFirst()) {
					int fileDateColumn = fileCursor.getColumnIndex("date_modified");
					// Only a file modified after the stored time is re-read. An equal or older
					// time leaves the row as it is.
					if (file.lastModified() > fileCursor.getLong(fileDateColumn)){

						if(collectAlbumArt){
							addAlbumArtIds(hasArt);
							collectAlbumArt = false;
						}

						updateChangedFile(fileCursor, file, hasArt, audioTable, changedAudioTable,
								removedAlbums, removedArtists, removedFolders, removedGenres, removedComposers,
								addedAlbums, addedArtists, addedFolders, addedGenres, addedComposers);
					}
				} else if(file.exists()){

					// Reached for a path with no row yet whose file still exists.
					if(collectAlbumArt){
						addAlbumArtIds(hasArt);
						collectAlbumArt = false;
					}

					// Guards against the same path appearing twice in the scan list, which would
					// give two rows with one id.
					if(!audioTable.contains(audioTable.id, Integer.valueOf(id))){
						insertNewFile(file, hasArt, audioTable, addedAlbums, addedArtists, addedFolders, addedGenres, addedComposers);
					}
				}
			} catch (Exception e) {

			}finally{
				fileCursor.close();
			}
		}
		System.out.println("MediaScan- Added all files for insertion");

		// Mark all files that don't exist for Removal.
		if (checkRemoved && lastScanTime > 0L && isStorageMounted()) {
			// The removal pass runs only when the caller asked for it, a scan has finished before,
			// and storage is mounted, so files are not judged missing while the storage is away.
			// The projection order matters, because the loop reads columns by position.
			fileCursor = db.query("audio", new String[]{"_data", "_id", "artist_id", "album_id", "folder_id", "genre_id", "composer_id"},
					null, null, null, null, null);
			if(fileCursor != null){
				try {
					if(fileCursor.moveToFirst()){
						int numFiles = fileCursor.getCount();

						// This check only logs. The getInt calls below still read positions 2 to 6
						// as artist, album, folder, genre and composer ids.
						if(2 != fileCursor.getColumnIndex("artist_id") || 3 != fileCursor.getColumnIndex("album_id")){
							Log.e("MediaScan-", "MediaScan- Column Index ERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\n");
						}

						// Every row whose file no longer exists is queued for deletion, and its
						// categories get one more song to subtract.
						for (int i = 0; i < numFiles; ++i) {
							if(!new File(fileCursor.getString(0)).exists()){
								toDelete.add(Integer.valueOf(fileCursor.getInt(1)));

								// Counts are tallied per id. For example, two removed songs of
								// album 42 give one row with a song count of 2, which later
								// becomes numsongs-2 for that album.
								int artistId = fileCursor.getInt(2);
								TableRow artistRow = removedArtists.find(removedArtists.id, Integer.valueOf(artistId));
								if(artistRow == null) {
									TableRow newRow = new TableRow(removedArtists);
									newRow.set(removedArtists.id, artistId)
											.set(removedArtists.songCount, 1);
									removedArtists.add(newRow);
								}else{
									artistRow.set(removedArtists.songCount, artistRow.getInt(removedArtists.songCount) + 1);
								}

								int albumId = fileCursor.getInt(3);
								TableRow albumRow = removedAlbums.find(removedAlbums.id, Integer.valueOf(albumId));
								if(albumRow == null) {
									TableRow newRow = new TableRow(removedAlbums);
									newRow.set(removedAlbums.id, albumId)
											.set(removedAlbums.songCount, 1);
									removedAlbums.add(newRow);
								}else{
									albumRow.set(removedAlbums.songCount, albumRow.getInt(removedAlbums.songCount) + 1);
								}

								int folderId = fileCursor.getInt(4);
								TableRow folderRow = removedFolders.find(removedFolders.id, Integer.valueOf(folderId));
								if(folderRow == null) {
									TableRow newRow = new TableRow(removedFolders);
									newRow.set(removedFolders.id, folderId)
											.set(removedFolders.songCount, 1);
									removedFolders.add(newRow);
								}else{
									folderRow.set(removedFolders.songCount, folderRow.getInt(removedFolders.songCount) + 1);
								}

								int genreId = fileCursor.getInt(5);
								TableRow genreRow = removedGenres.find(removedGenres.id, Integer.valueOf(genreId));
								if(genreRow == null) {
									TableRow newRow = new TableRow(removedGenres);
									newRow.set(removedGenres.id, genreId)
											.set(removedGenres.songCount, 1);
									removedGenres.add(newRow);
								}else{
									genreRow.set(removedGenres.songCount, genreRow.getInt(removedGenres.songCount) + 1);
								}

								int composerId = fileCursor.getInt(6);
								TableRow composerRow = removedComposers.find(removedComposers.id, Integer.valueOf(composerId));
								if(composerRow == null) {
									TableRow newRow = new TableRow(removedComposers);
									newRow.set(removedComposers.id, composerId)
											.set(removedComposers.songCount, 1);
									removedComposers.add(newRow);
								}else{
									composerRow.set(removedComposers.songCount, composerRow.getInt(removedComposers.songCount) + 1);
								}
							}

							fileCursor.moveToNext();
						}
					}
				} catch (Exception e) {

				}finally{
					fileCursor.close();
				}
			}
		}

		// Closes the cursor of a pass that ended without reaching its own close.
		if(fileCursor != null && !fileCursor.isClosed())
			fileCursor.close();

		System.out.println("MediaScan- added all files for removal");
		// All the collected changes are written together, so counts for removed and added songs
		// are applied in one place.
		removeDeletedFiles(db, audioTable, changedAudioTable, toDelete, removedAlbums, removedArtists, removedFolders, removedGenres, removedComposers,
				addedAlbums, addedArtists, addedFolders, addedGenres, addedComposers);

		// On the first scan every audio row is new, and their ids also fill the link tables.
		if(lastScanTime == 0L)
			insertPendingLinks(db, audioTable);

		// Counts distinct album ids touched by new or changed files, including albums that already
		// existed and only gain songs.
		return addedAlbums.rowCount();
	}

	/**
	 * Sync all playlists in the Android System Database
	 */
	private static void syncPlaylists(SQLiteDatabase db){
		// Copies system playlists into the app's playlist tables. A playlist is rewritten only
		// when it is new, or when its stored insert_count is zero or more and differs from the
		// system member count.
		try{
			ContentResolver resolver = appContext.getContentResolver();
			PlaylistTable mediaTable = new PlaylistTable();
			// The system playlist list is read first into an in-memory table, so that cursor is
			// closed before the per-playlist queries run.
			Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{"_id", "name"}, null, null, null);

			if(cursor != null){
				if(cursor.getCount() > 0){
					TableRow row = null;
					int idCol = cursor.getColumnIndex("_id");
					int nameCol = cursor.getColumnIndex("name");

					cursor.moveToFirst();
					for(int i = 0; i < cursor.getCount(); i++){
						row = new TableRow(mediaTable);
						row.set(mediaTable.id, cursor.getInt(idCol));
						row.set(mediaTable.name, cursor.getString(nameCol));
						mediaTable.add(row);

						cursor.moveToNext();
					}
				}
				cursor.close();
			}

			PlaylistTable updateTable = new PlaylistTable();
			PlaylistMembersTable membersTable = new PlaylistMembersTable();
			int id;
			for(int i = 0; i < mediaTable.rows.size(); i++) {
				TableRow row = mediaTable.rows.get(i);
				String playlistName = row.getString(mediaTable.name);
				// The app's id is the hash of the playlist name, not the system id, so renaming a
				// system playlist gives it a new app id.
				id = hash(playlistName);
				boolean newPlaylist; // no row for this playlist id yet
				int insertCount;

				// No row, or a null cursor, means the playlist is not in the app yet.
				Cursor playlistInfoCursor = db.query("playlists", new String[]{"insert_count"}, "playlist_id=" + id, null, null, null, null);
				if(playlistInfoCursor == null){
					insertCount = 0;
					newPlaylist = true;
				}else if(playlistInfoCursor.getCount() == 0){
					playlistInfoCursor.close();
					insertCount = 0;
					newPlaylist = true;
				}else{
					playlistInfoCursor.moveToFirst();
					insertCount = playlistInfoCursor.getInt(0);
					playlistInfoCursor.close();
					newPlaylist = false;
				}

				// The members are read in system play order from the system id's member list.
				Cursor playlistCursor = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", row.getInt(mediaTable.id)), new String[]{"play_order", "audio_id", "_data"}, null, null, "play_order");
				if(playlistCursor != null){
					try{
						int count = playlistCursor.getCount();
						// For example, a stored count of 5 with 6 system members is rewritten. A
						// stored count of -1, set when the app changed the playlist, is skipped
						// unless the playlist is new.
						if(newPlaylist || (insertCount >= 0 && insertCount != count)){
							// DB Playlist Insert Count isn't the same as android db - updates required

							row = new TableRow(updateTable);
							row.set(updateTable.id, id);
							row.set(updateTable.name, playlistName);
							// The stored count is the full system member count, non-audio entries
							// included, so an unchanged system playlist matches it on the next
							// run.
							row.set(updateTable.insertCount, count);
							// marked means the playlist row must be inserted rather than updated.
							if(newPlaylist)
								row.marked = true; // Insert / Create

							updateTable.add(row);

							// Only entries with an audio extension become members, and order
							// counts only those. Five entries with one non-audio file give orders
							// 0 to 3.
							int colIndex = playlistCursor.getColumnIndex("_data");
							playlistCursor.moveToFirst();
							int order = 0;
							for(int j = 0; j < count; j++){
								if(MediaScanner.isAudioExtension(MediaScanner.getExtension(playlistCursor.getString(colIndex)))){

									// The audio id is the path hash, the same key scanFiles gives
									// audio rows, so members link to scanned files.
									int audioId = hash(playlistCursor.getString(colIndex));

									row = new TableRow(membersTable);
									row.set(membersTable.playlistId, id);
									row.set(membersTable.playOrder, order);
									row.set(membersTable.audioId, audioId);
									membersTable.add(row);

									order++;
								}
								playlistCursor.moveToNext();
							}
						}
					}catch(Exception e){

					}finally{
						playlistCursor.close();
					}
				}
			}

			// Writing happens in two transactions: playlist rows and the clearing of their old
			// members first, then all new members.
			if(updateTable.rowCount() > 0){
				BulkInsert insert = new BulkInsert(db);
				int i, j;
				j = updateTable.columns.size() - 1;
				String columnsStart = "INSERT INTO " + updateTable.tableName + " (";
				String valueList= " VALUES(";

				for(i = 0; i < j; i++){
					columnsStart += updateTable.columns.get(i).name + ",";
					valueList += "?,";
				}
				columnsStart += updateTable.columns.get(j).name + ")";
				valueList += "?);";

				TableRow row = null;
				insert.begin();
				try{
					for(i=0; i<updateTable.rows.size(); i++){
						row = updateTable.rows.get(i);
						// Existing playlists get only their new count, while marked ones are
						// inserted whole from row.values.
						if(!row.marked)
							db.execSQL("UPDATE " + row.table.tableName + " SET insert_count=" + row.getInt(updateTable.insertCount) + " WHERE playlist_id=" + row.getInt(updateTable.id));
						else
							db.execSQL(columnsStart + valueList, row.values);
						
						System.out.println("Inserting playlists created:" + row.marked + " " + row.getString(updateTable.name));
						// Each written playlist loses all its old members, so the members inserted
						// next replace them completely.
						db.delete(membersTable.tableName, "playlist_id=" + row.getInt(updateTable.id), null);
						insert.step();
					}
					insert.markSuccessful();
				}catch(Exception ex){

				}finally{
					insert.end();
				}

				j = membersTable.columns.size() - 1;
				columnsStart = "INSERT INTO " + membersTable.tableName + " (";
				valueList= " VALUES(";

				for(i = 0; i < j; i++){
					columnsStart += membersTable.columns.get(i).name + ",";
					valueList += "?,";
				}
				columnsStart += membersTable.columns.get(j).name + ")";
				valueList += "?);";

				// Members of every rewritten playlist go in within this second transaction.
				insert.begin();
				try{
					for(i=0; i<membersTable.rows.size(); i++){
						row = membersTable.rows.get(i);
						db.execSQL(columnsStart + valueList, row.values);
						insert.step();
					}
					insert.markSuccessful();
				}catch(Exception ex){
					return;
				}finally{
					insert.end();
				}
			}
		}catch(Exception e){

		}
	}

	/**
	 * First scan only: writes up to 1000 slots of audio ids, alternating between two link tables
	 * @param database - writable database instance
	 * @param table - table object containing the main media data
	 */
	private static void insertPendingLinks(SQLiteDatabase database, AudioTable table){
		// Slot n gets two audio ids, one in each link table: rows 0 and 1 go to slot 0, rows 2 and
		// 3 to slot 1, and so on.
		int slot = 0;
		BulkInsert insert = new BulkInsert(database);
		String primaryBase = "INSERT INTO " + MediaDatabase.primaryLinks.tableName;
		String secondaryBase = "INSERT INTO " + MediaDatabase.secondaryLinks.tableName;

		int i, j;
		j = MediaDatabase.primaryLinks.columns.size() - 1;
		String valueList = " VALUES(";
		String columnList = " (";

		for(i = 0; i < j; i++){
			columnList += MediaDatabase.primaryLinks.columns.get(i).name + ",";
			valueList += "?,";
		}
		columnList += MediaDatabase.primaryLinks.columns.get(j).name + ")";
		valueList += "?);";

		insert.begin();
		i = 0;
		try {
			// The loop advances i once more at the end, so each pass uses two rows and one slot.
			// With 5 rows, slot 2 gets only a primary entry, because i reaches 5 before the
			// secondary insert.
			for (; i < table.rows.size() && slot < 1000; i++, slot++) {
				TableRow primaryRow = new TableRow(MediaDatabase.primaryLinks);
				primaryRow.set(MediaDatabase.primaryLinks.slot, slot);
				primaryRow.set(MediaDatabase.primaryLinks.audioId, table.rows.get(i).getInt(table.id));
				database.execSQL(primaryBase + columnList + valueList, primaryRow.values);
				insert.step();
				// Moves to the row that goes in the secondary table for the same slot.
				i++;

				if(i >= table.rows.size() || slot >= 1000)break;

				TableRow secondaryRow = new TableRow(MediaDatabase.secondaryLinks);
				secondaryRow.set(MediaDatabase.secondaryLinks.slot, slot);
				secondaryRow.set(MediaDatabase.secondaryLinks.audioId, table.rows.get(i).getInt(table.id));
				// The secondary insert reuses columnList, which is built from the primaryLinks columns.
				// Both link tables must therefore have the same column names in the same order.
				database.execSQL(secondaryBase + columnList + valueList, secondaryRow.values);
				insert.step();
			}
			insert.markSuccessful();
		}finally{
			insert.end();
		}
	}

	/**
	 * Collects the ids of all albums that have album art in the Android system database
	 * @param hasArt - Integer list used to determine which albums have local art
	 */
	private static void addAlbumArtIds(ArrayList<Integer> hasArt) {
		// Collects hashes of album names from the system album list, restricted to albums with an
		// art path.
		Cursor albumCursor = null;
		try {
			albumCursor = appContext.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{"album"},
					"album_art not null", null, null);
			if (albumCursor != null && albumCursor.getCount() > 0) {
				albumCursor.moveToFirst();
				int hashCode;
				for (int i = 0; i < albumCursor.getCount(); i++) {
					// Album names are hashed the same way as in insertNewFile and
					// updateChangedFile, so hasArt.contains works on album ids.
					hashCode = hash(albumCursor.getString(0));
					// Duplicate names across system albums are added only once.
					if (!hasArt.contains(hashCode))
						hasArt.add(Integer.valueOf(hashCode));
					albumCursor.moveToNext();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(albumCursor != null) albumCursor.close();
		}		
	}

	/**
	 * Writes the scan results: deletes removed files, lowers and raises song counts,
	 * inserts new albums, artists, folders, genres, composers and audio rows,
	 * then removes rows left without songs
	 * @param db - writable media database instance
	 * @param mediaTable - new audio rows, changed rows get moved into it
	 * @param changedTable - changed audio rows, their old rows are deleted first
	 * @param deleteIds - ids of audio rows to delete
	 */
	public static void removeDeletedFiles(SQLiteDatabase db, AudioTable mediaTable, AudioTable changedTable, ArrayList<Integer> deleteIds,
										 AlbumTable album, ArtistTable artist, FolderTable folder, GenreTable genre, ComposerTable composer,
										 AlbumTable insAlbum, ArtistTable insArtist, FolderTable insFolder, GenreTable insGenre, ComposerTable insComposer){
		// Writes every change from scanFiles. Deletes come first, then counts are lowered, then
		// raised or inserted, and rows left without songs are removed last.
		BulkInsert cmdInserter = new BulkInsert(db);
		TableRow row;
		int i, j;

		// A changed file is written as delete plus insert: its id is queued for deletion and its
		// new row is moved to the insert list.
		for(i=0; i<changedTable.rowCount(); i++){
			row = changedTable.rows.get(i);

			// the old row of a changed file is deleted and the new one inserted
			deleteIds.add(Integer.valueOf(row.getInt(changedTable.id)));
			mediaTable.add(row);
		}
		// The changed rows now live in mediaTable, so this table is emptied.
		changedTable.rows.clear();

		// Builds one delete for all ids. For example, ids 5, 9 and 12 give "_id IN(5,9,12)".
		if(deleteIds.size() > 0){
			String deleteCommand = "_id IN(";
			i = deleteIds.size()-1;
			for(int k=0; k<i; k++){
				deleteCommand += String.valueOf(deleteIds.get(k)) + ",";
			}
			deleteCommand += String.valueOf(deleteIds.get(i)) + ")";
			db.delete(mediaTable.tableName, deleteCommand, null);
		}

		// All decrements run in one transaction before any increments.
		cmdInserter.begin();
		try{
			// lower song counts of removed files
			for(i=0; i<album.rows.size(); i++){
				row = album.rows.get(i);
				// For example, a removed-album row with a song count of 2 runs
				// "numsongs=numsongs-2" for that album id.
				db.execSQL("UPDATE " + row.table.tableName + " SET numsongs=numsongs-" + row.getInt(album.songCount) + " WHERE album_id=" +  row.getInt(album.id));
				cmdInserter.step();
			}
			for(i=0; i<artist.rows.size(); i++){
				row = artist.rows.get(i);
				db.execSQL("UPDATE " + row.table.tableName + " SET numsongs=numsongs-" + row.getInt(artist.songCount) + " WHERE artist_id=" +  row.getInt(artist.id));
				cmdInserter.step();
			}
			for(i=0; i<folder.rows.size(); i++){
				row = folder.rows.get(i);
				db.execSQL("UPDATE " + row.table.tableName + " SET numsongs=numsongs-" + row.getInt(folder.songCount) + " WHERE folder_id=" +  row.getInt(folder.id));
				cmdInserter.step();
			}
			for(i=0; i<genre.rows.size(); i++){
				row = genre.rows.get(i);
				db.execSQL("UPDATE " + row.table.tableName + " SET numsongs=numsongs-" + row.getInt(genre.songCount) + " WHERE genre_id=" +  row.getInt(genre.id));
				cmdInserter.step();
			}
			for(i=0; i<composer.rows.size(); i++){
				row = composer.rows.get(i);
				db.execSQL("UPDATE " + row.table.tableName + " SET numsongs=numsongs-" + row.getInt(composer.songCount) + " WHERE composer_id=" +  row.getInt(composer.id));
				cmdInserter.step();
			}

			cmdInserter.markSuccessful();
		}finally{
			cmdInserter.end();
		}

		// Increments, new category rows and audio rows share this second transaction.
		cmdInserter.begin();
		try{
			// existing rows get their song count raised, others are inserted
			if(insAlbum.rowCount() > 0){
				i = insAlbum.columns.size() - 1;
				String tableStart = "INSERT INTO " + insAlbum.tableName + " (";
				String valueList = " VALUES(";
				for(j=0; j<i; j++){
					tableStart += insAlbum.columns.get(j).name + ",";
					valueList += "?,";
				}
				tableStart += insAlbum.columns.get(i).name + ")";
				valueList += "?);";

				for(i=0; i<insAlbum.rows.size(); i++){
					row = insAlbum.rows.get(i);
					int id = row.getInt(insAlbum.id);
					// The existence check decides between raising the count of the existing row
					// and inserting the collected row.
					Cursor cursor = db.query(insAlbum.tableName, new String[]{"count(*)"}, "album_id=" + id, null, null, null, null);
					boolean exists;
					if(cursor != null){
						try{
							if(cursor.getCount() > 0){
								cursor.moveToFirst();
								exists = cursor.getInt(0) > 0;
							}else
								exists = false;
						}finally{
							cursor.close();
						}
					}else
						exists = false;

					// An existing album gains the collected count, while a missing one is inserted
					// with all its collected values, song count included.
					if(exists){
						db.execSQL("UPDATE " + row.table.tableName + " SET numsongs=numsongs+" + row.getInt(insAlbum.songCount) + " WHERE album_id=" + id);
					}else{
						db.execSQL(tableStart + valueList, row.values);
					}
					cmdInserter.step();
				}
			}
			if(insArtist.rowCount() > 0){
				i = insArtist.columns.size() - 1;
				String tableStart = "INSERT INTO " + insArtist.tableName + " (";
				String valueList = " VALUES(";
				for(j=0; j<i; j++){
					tableStart += insArtist.columns.get(j).name + ",";
					valueList += "?,";
				}
				tableStart += insArtist.columns.get(i).name + ")";
				valueList += "?);";

				for(i=0; i<insArtist.rows.size(); i++){
					row = insArtist.rows.get(i);
					int id = row.getInt(insArtist.id);
					Cursor cursor = db.query(insArtist.tableName, new String[]{"count(*)"}, "artist_id=" + id, null, null, null, null);
					boolean exists;
					if(cursor != null){
						try{
							if(cursor.getCount() > 0){
								cursor.moveToFirst();
								exists = cursor.getInt(0) > 0;
							}else
								exists = false;
						}finally{
							cursor.close();
						}
					}else
						exists = false;

					if(exists){
						db.execSQL("UPDATE " + row.table.tableName + " SET numsongs=numsongs+" + row.getInt(insArtist.songCount) + " WHERE artist_id=" + id);
					}else{
						db.execSQL(tableStart + valueList, row.values);
					}
					cmdInserter.step();
				}
			}
			if(insFolder.rowCount() > 0){
				i = insFolder.columns.size() - 1;
				String tableStart = "INSERT INTO " + insFolder.tableName + " (";
				String valueList = " VALUES(";
				for(j=0; j<i; j++){
					tableStart += insFolder.columns.get(j).name + ",";
					valueList += "?,";
				}
				tableStart += insFolder.columns.get(i).name + ")";
				valueList += "?);";

				for(i=0; i<insFolder.rows.size(); i++){
					row = insFolder.rows.get(i);
					int id = row.getInt(insFolder.id);
					Cursor cursor = db.query(insFolder.tableName, new String[]{"count(*)"}, "folder_id=" + id, null, null, null, null);
					boolean exists;
					if(cursor != null){
						try{
							if(cursor.getCount() > 0){
								cursor.moveToFirst();
								exists = cursor.getInt(0) > 0;
							}else
								exists = false;
						}finally{
							cursor.close();
						}
					}else
						exists = false;

					if(exists){
						db.execSQL("UPDATE " + row.table.tableName + " SET numsongs=numsongs+" + row.getInt(insFolder.songCount) + " WHERE folder_id=" + id);
					}else{
						db.execSQL(tableStart + valueList, row.values);
					}
					cmdInserter.step();
				}
			}
			if(insGenre.rowCount() > 0){
				i = insGenre.columns.size() - 1;
				String tableStart = "INSERT INTO " + insGenre.tableName + " (";
				String valueList = " VALUES(";
				for(j=0; j<i; j++){
					tableStart += insGenre.columns.get(j).name + ",";
					valueList += "?,";
				}
				tableStart += insGenre.columns.get(i).name + ")";
				valueList += "?);";

				for(i=0; i<insGenre.rows.size(); i++){
					row = insGenre.rows.get(i);
					int id = row.getInt(insGenre.id);
					Cursor cursor = db.query(insGenre.tableName, new String[]{"count(*)"}, "genre_id=" + id, null, null, null, null);
					boolean exists;
					if(cursor != null){
						try{
							if(cursor.getCount() > 0){
								cursor.moveToFirst();
								exists = cursor.getInt(0) > 0;
							}else
								exists = false;
						}finally{
							cursor.close();
						}
					}else
						exists = false;

					if(exists){
						db.execSQL("UPDATE " + row.table.tableName + " SET numsongs=numsongs+" + row.getInt(insGenre.songCount) + " WHERE genre_id=" + id);
					}else{
						db.execSQL(tableStart + valueList, row.values);
					}
					cmdInserter.step();
				}
			}

			if(insComposer.rowCount() > 0){
				i = insComposer.columns.size() - 1;
				String tableStart = "INSERT INTO " + insComposer.tableName + " (";
				String valueList = " VALUES(";
				for(j=0; j<i; j++){
					tableStart += insComposer.columns.get(j).name + ",";
					valueList += "?,";
				}
				tableStart += insComposer.columns.get(i).name + ")";
				valueList += "?);";

				for(i=0; i<insComposer.rows.size(); i++){
					row = insComposer.rows.get(i);
					int id = row.getInt(insComposer.id);
					Cursor cursor = db.query(insComposer.tableName, new String[]{"count(*)"}, "composer_id=" + id, null, null, null, null);
					boolean exists;
					if(cursor != null){
						try{
							if(cursor.getCount() > 0){
								cursor.moveToFirst();
								exists = cursor.getInt(0) > 0;
							}else{
								exists = false;
							}
						}finally{
							cursor.close();
						}
					}else{
						exists = false;
					}
					if(exists){
						db.execSQL("UPDATE " + row.table.tableName + " SET numsongs=numsongs+" + row.getInt(insComposer.songCount) + " WHERE composer_id=" + id);
					}else{
						db.execSQL(tableStart + valueList, row.values);
					}
					cmdInserter.step();
				}
			}

			// insert new and changed audio rows
			if(mediaTable.rowCount() > 0){
				// New and changed audio rows are inserted last, after the rows they refer to were
				// created or counted.
				i = mediaTable.columns.size() - 1;
				String tableStart = "INSERT INTO " + mediaTable.tableName + " (";
				String valueList = " VALUES(";
				for(j=0; j<i; j++){
					tableStart += mediaTable.columns.get(j).name + ",";
					valueList += "?,";
				}
				tableStart += mediaTable.columns.get(i).name + ")";
				valueList += "?);";
				
				for(i=0; i < mediaTable.rows.size(); i++){
					db.execSQL(tableStart + valueList, mediaTable.rows.get(i).values);
					cmdInserter.step();
				}
			}

			cmdInserter.markSuccessful();
		}finally{
			cmdInserter.end();
		}

		try{
			// Runs after both transactions, so a category that loses and gains songs in one scan
			// survives. An album with 3 songs, all 3 removed and 1 added, ends at 3-3+1=1 and is
			// kept.
			db.delete(album.tableName, "numsongs<1", null);
			db.delete(artist.tableName, "numsongs<1", null);
			db.delete(folder.tableName, "numsongs<1", null);
			db.delete(genre.tableName, "numsongs<1", null);
			db.delete(composer.tableName, "numsongs<1", null);
		}catch(Exception e){

		}
	}

	/**
	 * Adds a new file to the audio table, updates counts of albums, artists, etc
	 * @param file - scan file metadata container
	 * @param hasArt - list of albums that contain album art
	 * @param mediaTable - audio rows to insert
	 * @param insertAlbums - albums to insert or to raise the song count of
	 * @param insertArtist - artists to insert or to raise the song count of
	 * @param insertFolder - folders to insert or to raise the song count of
	 * @param insertGenre - genres to insert or to raise the song count of
	 * @param insertComposer - composers to insert or to raise the song count of
	 */
	private static void insertNewFile(ScanFile file, ArrayList<Integer> hasArt, AudioTable mediaTable,
									  AlbumTable insertAlbums, ArtistTable insertArtist,
									  FolderTable insertFolder, GenreTable insertGenre, ComposerTable insertComposer){
		// The tags give the row its text values. The file values and ids are added below.
		TableRow row = readTags(file);

		// dateModified comes from the file and dateAdded from the clock at scan time.
		row.set(mediaTable.dateModified, file.lastModified());
		row.set(mediaTable.hidden, false);
		row.set(mediaTable.dateAdded, System.currentTimeMillis());

		// Must follow readTags, because the ids are hashed from the tag strings in the row.
		fillTagColumns(file, row);

		// Album
		int albumId = row.getInt(mediaTable.albumId);
		// Songs of one album in one scan share one row, whose count rises with each song.
		TableRow updateTableRow = insertAlbums.find(insertAlbums.id, Integer.valueOf(albumId));
		String strTag;
		if(updateTableRow == null){
			strTag = row.getString(mediaTable.album);
			updateTableRow = new TableRow(insertAlbums);
			updateTableRow.set(insertAlbums.id, albumId)
					.set(insertAlbums.name, strTag)
					.set(insertAlbums.artistId, row.getInt(mediaTable.artistId))
					.set(insertAlbums.artist, row.getString(mediaTable.artist))
					.set(insertAlbums.songCount, 1)
					.set(insertAlbums.artCached, false);
			// marked records that the system knows art for this album. It is set only when the
			// album row is first created.
			if(hasArt.contains(albumId)){
				updateTableRow.marked = true;	// album has art
			}

			insertAlbums.add(updateTableRow);
		}else{
			updateTableRow.set(insertAlbums.songCount, updateTableRow.getInt(insertAlbums.songCount) + 1);
		}
		// Every song of an album takes its art flag from the album's row, whichever song created
		// it.
		boolean hasAlbumArt = updateTableRow.marked;

		// Artist
		int intTag = row.getInt(mediaTable.artistId);
		updateTableRow = insertArtist.find(insertArtist.id, Integer.valueOf(intTag));
		if(updateTableRow == null){
			strTag = row.getString(mediaTable.artist);
			updateTableRow = new TableRow(insertArtist);
			updateTableRow.set(insertArtist.id, intTag)
					.set(insertArtist.name, strTag)
					.set(insertArtist.songCount, 1)
					.set(insertArtist.artCached, false);
			insertArtist.add(updateTableRow);
		}else{
			updateTableRow.set(insertArtist.songCount, updateTableRow.getInt(insertArtist.songCount) + 1);
		}
		// The first album with art found for an artist becomes its art album, and later ones do
		// not replace it.
		if(updateTableRow.getInt(insertArtist.artAlbumId) == 0 && hasAlbumArt){
			updateTableRow.set(insertArtist.artAlbumId, albumId);
		}
		
		// Folder
		intTag = row.getInt(mediaTable.folderId);
		// Folders are keyed by the hash of the parent path and named by the parent's name.
		updateTableRow = insertFolder.find(insertFolder.id, Integer.valueOf(intTag));
		if(updateTableRow == null){
			strTag = row.getString(mediaTable.folder);
			updateTableRow = new TableRow(insertFolder);
			updateTableRow.set(insertFolder.id, intTag)
					.set(insertFolder.name, strTag)
					.set(insertFolder.path, file.parent.path)
					.set(insertFolder.songCount, 1)
					.set(insertFolder.artCached, false);
			insertFolder.add(updateTableRow);

		}else{
			updateTableRow.set(insertFolder.songCount, updateTableRow.getInt(insertFolder.songCount) + 1);
		}
		if(updateTableRow.getInt(insertFolder.artAlbumId) == 0 && hasAlbumArt){
			updateTableRow.set(insertFolder.artAlbumId, albumId);
		}
		
		// Genre
		intTag = row.getInt(mediaTable.genreId);
		// Files without a genre or composer tag add no genre or composer row, and their ids stay
		// at hash(null), which is 0.
		strTag = row.getString(mediaTable.genre);
		if(strTag != null){
			updateTableRow = insertGenre.find(insertGenre.id, Integer.valueOf(intTag));
			if(updateTableRow == null){
				updateTableRow = new TableRow(insertGenre);
				updateTableRow.set(insertGenre.id, intTag)
						.set(insertGenre.name, strTag)
						.set(insertGenre.songCount, 1)
						.set(insertGenre.artCached, false);
				insertGenre.add(updateTableRow);
			}else{
				updateTableRow.set(insertGenre.songCount, updateTableRow.getInt(insertGenre.songCount) + 1);
			}
			if(updateTableRow.getInt(insertGenre.artAlbumId) == 0 && hasAlbumArt){
				updateTableRow.set(insertGenre.artAlbumId, albumId);
			}
		}
		
		// Composer
		intTag = row.getInt(mediaTable.composerId);
		strTag = row.getString(mediaTable.composer);
		if(strTag != null){
			updateTableRow = insertComposer.find(insertComposer.id, Integer.valueOf(intTag));
			if(updateTableRow == null){
				updateTableRow = new TableRow(insertComposer);
				updateTableRow.set(insertComposer.id, intTag)
						.set(insertComposer.name, strTag)
						.set(insertComposer.songCount, 1)
						.set(insertComposer.artCached, false);
				insertComposer.add(updateTableRow);
			}else{
				updateTableRow.set(insertComposer.songCount, updateTableRow.getInt(insertComposer.songCount) + 1);
			}
			if(updateTableRow.getInt(insertComposer.artAlbumId) == 0 && hasAlbumArt){
				updateTableRow.set(insertComposer.artAlbumId, albumId);
			}
		}

		// The row is queued for insert only after all category tables were updated.
		mediaTable.add(row);
	}

	/**
	 * Re-reads the tags of a changed file, moves it between albums, artists, genres and composers where they changed
	 * @param existingCursor - cursor on the existing table row
	 * @param file - the changed file
	 * @param hasArt - albums that have album art
	 * @param mediaTable - audio table, used for its columns
	 * @param updateTable - receives the updated audio row
	 * @param album - albums whose song count is lowered
	 * @param artist - artists whose song count is lowered
	 * @param folder - folders whose song count is lowered
	 * @param genre - genres whose song count is lowered
	 * @param composer - composers whose song count is lowered
	 * @param newAlbum - albums to insert or to raise the song count of
	 * @param newArtist - artists to insert or to raise the song count of
	 * @param newFolder - folders to insert or to raise the song count of
	 * @param newGenre - genres to insert or to raise the song count of
	 * @param newComposer - composers to insert or to raise the song count of
	 */
	private static void updateChangedFile(Cursor existingCursor, ScanFile file, ArrayList<Integer> hasArt, AudioTable mediaTable, AudioTable updateTable, 
			AlbumTable album, ArtistTable artist, FolderTable folder, GenreTable genre, ComposerTable composer,
			AlbumTable newAlbum, ArtistTable newArtist, FolderTable newFolder, GenreTable newGenre, ComposerTable newComposer){
		// Changed files keep their stored row and get refreshed time, duration, track, hidden flag
		// and title. Each category whose tag changed is moved from the old id to the new one.
		TableRow fileTags = readTags(file);
		TableRow row = new TableRow(mediaTable);

		// The row starts with the stored values, so the comparisons below set old against new
		// tags.
		mediaTable.fill(row, existingCursor);
		row.set(mediaTable.dateModified, file.lastModified());
		row.set(mediaTable.duration, fileTags.getInt(mediaTable.duration));
		row.set(mediaTable.track, fileTags.getInt(mediaTable.track));
		row.set(mediaTable.hidden, false);
		row.set(mediaTable.title, fileTags.getString(mediaTable.title));

		// The album id is computed up front because the artist, genre and composer blocks use it
		// for their art album.
		String albumName = fileTags.getString(mediaTable.album);
		int albumId = hash(albumName);
		boolean hasAlbumArt = hasArt.contains(albumId);

		// Artist, row contains old data
		String oldName = row.getString(mediaTable.artist);
		String artistName = fileTags.getString(mediaTable.artist);
		// Null-safe, so a tag that appears or disappears also counts as a change.
		if(!TextUtil.equalsNullSafe(oldName, artistName)){
			// The old artist gets one more song to subtract, keyed by the id still stored in the
			// row.
			TableRow updateRow = artist.find(artist.id, Integer.valueOf(row.getInt(mediaTable.artistId)));
			if(updateRow == null){
				TableRow removedRow = new TableRow(artist);
				removedRow.set(artist.id, row.getInt(mediaTable.artistId))
						.set(artist.songCount, 1);
				artist.add(removedRow);
			}else{
				updateRow.set(artist.songCount, updateRow.getInt(artist.songCount) + 1);
			}

			// The new artist id replaces the old one in the row before the album block runs, so a
			// moved album gets the new artist id.
			int id = hash(artistName);
			row.set(mediaTable.artist, artistName);
			row.set(mediaTable.artistId, id);

			updateRow = newArtist.find(newArtist.id, Integer.valueOf(id));
			if(updateRow == null){
				updateRow = new TableRow(newArtist);
				updateRow.set(newArtist.id, id)
						.set(newArtist.name, artistName)
						.set(newArtist.songCount, 1)
						.set(newArtist.artCached, false);
				newArtist.add(updateRow);
			}else{
				updateRow.set(newArtist.songCount, updateRow.getInt(newArtist.songCount) + 1);
			}
			if(updateRow.getInt(newArtist.artAlbumId) == 0 && hasAlbumArt){
				updateRow.set(newArtist.artAlbumId, albumId);
			}
		}

		// Album
		if(!albumName.equals(row.getString(mediaTable.album))){
			// Same steps as for the artist: one song is taken off the old album and one added to
			// the new album's pending row.
			TableRow updateRow = album.find(album.id, Integer.valueOf(row.getInt(mediaTable.albumId)));
			if(updateRow == null){
				TableRow removedRow = new TableRow(album);
				removedRow.set(album.id, row.getInt(mediaTable.albumId))
						.set(album.songCount, 1);
				album.add(removedRow);
			}else{
				updateRow.set(album.songCount, updateRow.getInt(album.songCount) + 1);
			}

			row.set(mediaTable.album, albumName);
			row.set(mediaTable.albumId, albumId);

			updateRow = newAlbum.find(newAlbum.id, Integer.valueOf(albumId));
			if(updateRow == null){
				TableRow addedRow = new TableRow(newAlbum);
				addedRow.set(newAlbum.id, albumId)
						.set(newAlbum.name, albumName)
						.set(newAlbum.artistId, row.getInt(mediaTable.artistId))
						.set(newAlbum.artist, artistName)
						.set(newAlbum.songCount, 1)
						.set(newAlbum.artCached, false);
				newAlbum.add(addedRow);
			}else{
				updateRow.set(newAlbum.songCount, updateRow.getInt(newAlbum.songCount) + 1);
			}
		}
		
		// Genre
		String newName;
		// When the genre tag is removed, the old genre loses the song and the row gets genre id 0
		// with no genre row added.
		oldName = row.getString(mediaTable.genre);
		newName = fileTags.getString(mediaTable.genre);
		if(!TextUtil.equalsNullSafe(oldName, newName)){
			TableRow updateRow = genre.find(genre.id, Integer.valueOf(row.getInt(mediaTable.genreId)));
			if(updateRow == null){
				TableRow removedRow = new TableRow(genre);
				removedRow.set(genre.id, row.getInt(mediaTable.genreId))
						.set(genre.songCount, 1);
				genre.add(removedRow);
			}else{
				updateRow.set(genre.songCount, updateRow.getInt(genre.songCount) + 1);
			}

			int id = hash(newName);
			row.set(mediaTable.genre, newName);
			row.set(mediaTable.genreId, id);

			if(newName != null){
				updateRow = newGenre.find(newGenre.id, Integer.valueOf(id));
				if(updateRow == null){
					updateRow = new TableRow(newGenre);
					updateRow.set(newGenre.id, id)
							.set(newGenre.name, newName)
							.set(newGenre.songCount, 1)
							.set(newGenre.artCached, false);
					newGenre.add(updateRow);
				}else{
					updateRow.set(newGenre.songCount, updateRow.getInt(newGenre.songCount) + 1);
				}
				if(updateRow.getInt(newGenre.artAlbumId) == 0 && hasAlbumArt){
					updateRow.set(newGenre.artAlbumId, albumId);
				}
			}
		}

		// Composer
		oldName = row.getString(mediaTable.composer);
		newName = fileTags.getString(mediaTable.composer);
		if(!TextUtil.equalsNullSafe(oldName, newName)){
			TableRow updateRow = composer.find(composer.id, Integer.valueOf(row.getInt(mediaTable.composerId)));
			if(updateRow == null){
				TableRow removedRow = new TableRow(composer);
				removedRow.set(composer.id, row.getInt(mediaTable.composerId))
						.set(composer.songCount, 1);
				composer.add(removedRow);
			}else{
				updateRow.set(composer.songCount, updateRow.getInt(composer.songCount) + 1);
			}

			int id = hash(newName);
			row.set(mediaTable.composer, newName);
			row.set(mediaTable.composerId, id);

			if(newName != null){
				updateRow = newComposer.find(newComposer.id, Integer.valueOf(id));
				if(updateRow == null){
					updateRow = new TableRow(newComposer);
					updateRow.set(newComposer.id, id)
							.set(newComposer.name, newName)
							.set(newComposer.songCount, 1)
							.set(newComposer.artCached, false);
					newComposer.add(updateRow);
				}else{
					updateRow.set(newComposer.songCount, updateRow.getInt(newComposer.songCount) + 1);
				}
				if(updateRow.getInt(newComposer.artAlbumId) == 0 && hasAlbumArt){
					updateRow.set(newComposer.artAlbumId, albumId);
				}
			}
		}

		// The updated row goes to the changed table, and removeDeletedFiles later deletes the old
		// row and inserts this one.
		updateTable.add(row);
	}

	/** Sets the file columns and the hashed id columns used to query tables more quickly */
	private static void fillTagColumns(ScanFile file, TableRow row) {
		// Writes the file columns and the hashed ids. The ids come from the tag strings already in
		// the row, so this runs after readTags.
		AudioTable audio = MediaDatabase.audio;
		row.set(audio.folder, file.parent.name);
		row.set(audio.path, file.path);
		row.set(audio.displayName, file.name);
		row.set(audio.size, file.length());
		row.set(audio.folderId, hash(file.parent.path));
		row.set(audio.id, hash(file.path));
		// Missing genre or composer tags hash to 0, so such rows share id 0.
		row.set(audio.albumId, hash(row.getString(audio.album)));
		row.set(audio.artistId, hash(row.getString(audio.artist)));
		row.set(audio.genreId, hash(row.getString(audio.genre)));
		row.set(audio.composerId, hash(row.getString(audio.composer)));
	}

	/**
	 * Creates a table row for the audio table from the file's tags.
	 * Most values need to be set by those who call this function
	 */
	private static TableRow readTags(ScanFile file) {
		// Reads tags into a new audio row and applies fallbacks. Ids, file columns and dates are
		// set by the callers.
		AudioTable audio = MediaDatabase.audio;
		TableRow mediaItem = new TableRow(audio);

		TagEditor fileTag = new TagEditor(file.path, 0);
		String tagValue;
		tagValue = fileTag.getTitle();
		// A missing title falls back to the file's base name.
		if(tagValue == null)
			mediaItem.set(audio.title, file.getBaseName());
		else
			mediaItem.set(audio.title, tagValue);

		// Album
		tagValue = fileTag.getAlbum();
		// A missing album falls back to the parent folder's name, so untagged files in one folder
		// form one album.
		if(tagValue == null){
			mediaItem.set(audio.album, file.parent.name);
		}else{
			mediaItem.set(audio.album, tagValue);
		}

		// Artist
		tagValue = fileTag.getArtist();
		// A missing artist becomes "<unknown>", so all untagged files share one artist id.
		if(tagValue == null){
			mediaItem.set(audio.artist, "<unknown>");
		}else{
			mediaItem.set(audio.artist, tagValue);
		}

		// Genre
		tagValue = fileTag.getGenre();
		// Genre and composer stay unset when absent, which keeps them out of the genre and
		// composer tables.
		if(tagValue != null)
			mediaItem.set(audio.genre, tagValue);

		// Composer
		tagValue = fileTag.getComposer();
		if(tagValue != null)
			mediaItem.set(audio.composer, tagValue);

		mediaItem.set(audio.duration, fileTag.getDuration());
		mediaItem.set(audio.track, fileTag.getTrack());
		mediaItem.set(audio.year, fileTag.getYear());

		// Beats per Minute, stored only when valid
		float bpm = fileTag.getBpm();
		// Only a value above 1 is stored, together with the time it was read.
		if(bpm > 1.0F){
			mediaItem.set(audio.bpm, bpm);
			mediaItem.set(audio.bpmUpdated, System.currentTimeMillis());
		}

		return mediaItem;
	}

	/** String hash code, 0 for null */
	public static int hash(String s) {
		// Same recurrence as String.hashCode and wraps on int overflow. For example, "ab" gives 98
		// + 97 * 31 = 3105, and null or "" gives 0.
		int hashCode = 0;
		if(s != null) {
			int length = s.length();
			for(int i = 0; i < length; i++) {
				hashCode = s.charAt(i) + hashCode * 31;
			}
		}
		return hashCode;
	}

	public static class ShareHelper {

		/**
		 * Looks up the file paths for the given audio ids and hands them to a share chooser. An
		 * empty list does nothing.
		 */
		public void share(Context context, ArrayList<Integer> ids) {

			// length holds the last index here. It is -1 for an empty list, which skips
			// everything.
			int length = ids.size()-1;
			Cursor mediaCursor = null;
			if(length >= 0)
			{
				String[] columns = new String[]{MediaStore.Audio.Media.DATA};

				// Builds an IN list of ids, for example "_id IN (3,7)".
				String selection = MediaStore.Audio.Media._ID + " IN (";
				for(int i=0; i<length; i++){
					selection += String.valueOf(ids.get(i)) + ",";
				}
				selection += String.valueOf(ids.get(length)) + ")";

				ArrayList<String> files = new ArrayList<String>();

				try{
					// Read-only access is enough, since only paths are read.
					SQLiteDatabase db = database.openDatabase(false);
					// Paths come back sorted by display name, ignoring case.
					mediaCursor = db.query("audio", columns, selection, null, null, null, MediaStore.Audio.Media.DISPLAY_NAME + " collate nocase");

					length = mediaCursor.getCount();
					// No matching rows ends the call without starting any activity.
					if(length == 0)
						return;
					mediaCursor.moveToFirst();

					for(int i=0; i<length; i++){
						files.add(mediaCursor.getString(0));

						mediaCursor.moveToNext();
					}
					mediaCursor.close();
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(mediaCursor != null && !mediaCursor.isClosed())	mediaCursor.close();
				}

				if(files.size() == 0)
					return;
				Intent intent = new Intent();
				// A wildcard type lets any app that accepts files handle the share.
				intent.setType("*/*");

				// One path uses ACTION_SEND, but only when the file still exists.
				if(files.size() == 1){
					intent.setAction(Intent.ACTION_SEND);

					File file = new File(files.get(0));
					if(file.exists()){
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

						context.startActivity(intent);
					}
				}else{
					// Several paths use ACTION_SEND_MULTIPLE with the files that still exist.
					intent.setAction(Intent.ACTION_SEND_MULTIPLE);

					ArrayList<Uri> uris = new ArrayList<Uri>();
					File file;
					for(int i=0; i<files.size(); i++){
						file = new File(files.get(i));
						if(file.exists()){
							uris.add(Uri.fromFile(file));
						}
					}
					// When none of the files exist, no activity is started.
					if(uris.size() > 0){
						intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
						context.startActivity(intent);
					}
				}	
			}
		}
	}
	
	/**
	 * Caches resized album art for albums whose art file is new or newer than the cached copy
	 */
	public static class AlbumArtThread extends Thread {

		/**
		 * Time of the last attempt to cache an album's art. It is set even when decoding gave no
		 * bitmap.
		 */
		long lastRun = 0L;

		@Override
		public void run() {
			// Caches art only while storage is mounted. It reads the album list first and closes
			// the cursor before any image work.
			if(isStorageMounted()){
				ArrayList<String> albumNames = new ArrayList<String>();
				ArrayList<String> artPaths = new ArrayList<String>();

				Cursor albumCursor = appContext.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ALBUM_ART},
						"album_art not null", null, null);
				if(albumCursor != null){
					try{
						if(albumCursor.getCount() > 0){
							albumCursor.moveToFirst();
							int nameCol = albumCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
							int pathCol = albumCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
							for(int i = 0; i < albumCursor.getCount(); i++){
								albumNames.add(albumCursor.getString(nameCol));
								artPaths.add(albumCursor.getString(pathCol));
								albumCursor.moveToNext();
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						albumCursor.close();
					}

					// The cache directory is created before the first file is written.
					if(albumNames.size() > 0){
						ImageUtils.ensureCacheDir();

						for(int i = 0; i < albumNames.size(); i++){
							String artPath = artPaths.get(i);
							String name = albumNames.get(i);

							File artFile = new File(artPath);
							if(artFile.exists()){
								// Cache files are named by discNameFor, so each album name maps to
								// one file.
								String cachePath = ImageUtils.cacheDir + discNameFor(name);
								File cacheFile = new File(cachePath);
								// Art is rebuilt when no cached copy exists or the art file is
								// newer than the cached copy.
								boolean updateArt = cacheFile.exists() ? artFile.lastModified() > cacheFile.lastModified() : true;
								if(updateArt){
									try{
										// The image is decoded at a reduced size, scaled to
										// artSize square and cut to the disc shape, the same
										// treatment getDiscShade applies.
										Bitmap bitmap = ImageUtils.toDiscShape(ImageUtils.scale(BitmapFactory.decodeFile(artPath,
												new BitmapSizeOptions(artPath, artSize, artSize).options), artSize, artSize, true), true);
										if(bitmap != null){
											cacheFile.createNewFile();
											FileOutputStream stream = new FileOutputStream(cacheFile);
											// PNG is lossless, so the quality argument has no
											// effect on the output.
											bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
											stream.close();
											bitmap.recycle();
										}
										lastRun = System.currentTimeMillis();
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Holds a list of items for a context menu
	 */
	public static class ContextMenuItems{
		/**
		 * ids and labels are parallel: labels[i] is shown for ids[i].
		 */
		public ArrayList<Integer> ids = new ArrayList<Integer>();
		public ArrayList<String> labels = new ArrayList<String>();
		/**
		 * The list type passed to forType.
		 */
		int type;

		ContextMenuItems(int contextType){
			type = contextType;
		}

		/**
		 * Builds the menu entries for the given list type.
		 * Combined entries use fixed negative ids instead of string resource ids.
		 */
		public static ContextMenuItems forType(int menuType){
			// Resources are looked up once for the combined labels, which join two strings with "
			// - ".
			Resources resources = appContext.getResources();

			ContextMenuItems menuList = new ContextMenuItems(menuType);
			boolean removable = false;
			switch(menuType){
			case 0:
				menuList.addString(R.string.shuffle);
				menuList.addString(R.string.title);
				menuList.addString(R.string.album);
				menuList.addString(R.string.artist);
				menuList.addString(R.string.filename);
				menuList.addString(R.string.duration);
				menuList.addString(R.string.track);
				menuList.addString(R.string.year);
				menuList.addString(R.string.reverseorder);
				break;

			case 1:
				menuList.addString(R.string.play);
				menuList.addString(R.string.playnext);
				menuList.addString(R.string.addtoqueue);
				menuList.addString(R.string.removefromqueue);
				menuList.addString(R.string.shuffle);
				menuList.addString(R.string.addtoplaylist);
				menuList.add(-33030053, resources.getString(R.string.view) + " - " + resources.getString(R.string.album));
				menuList.add(-33030111, resources.getString(R.string.view) + " - " + resources.getString(R.string.artist));
				menuList.add(-33030044, resources.getString(R.string.view) + " - " + resources.getString(R.string.folder));
				menuList.addString(R.string.share);				
				menuList.addString(R.string.useasringtone);
				menuList.addString(R.string.viewdetails);
				menuList.addString(R.string.search);
				break;

			case 2:
				menuList.addString(R.string.playnext);
				menuList.addString(R.string.addtoqueue);
				menuList.addString(R.string.removefromqueue);
				menuList.addString(R.string.shuffle);
				menuList.addString(R.string.addtoplaylist);
				menuList.addString(R.string.share);
				break;

			// Type 4 gets the same entries as types 3 and 16 plus "remove from playlist".
			case 4:
				removable = true;
				// falls through
			case 3:
			case 16:
				menuList.add(-33030133, resources.getString(R.string.play) + " - " + resources.getString(R.string.addtoqueue));
				menuList.addString(R.string.play);
				menuList.addString(R.string.addtoqueue);
				menuList.addString(R.string.playnext);
				menuList.addString(R.string.addtoplaylist);
				if(removable)
					menuList.addString(R.string.removefromplaylist);
				menuList.add(-33030053, resources.getString(R.string.view) + " - " + resources.getString(R.string.album));
				menuList.add(-33030111, resources.getString(R.string.view) + " - " + resources.getString(R.string.artist));
				menuList.add(-33030044, resources.getString(R.string.view) + " - " + resources.getString(R.string.folder));
				menuList.addString(R.string.share);				
				menuList.addString(R.string.useasringtone);
				menuList.addString(R.string.viewdetails);
				menuList.addString(R.string.search);
				break;

			// Type 7 gets the same entries as type 6 plus "remove from playlist".
			case 7:
				removable = true;
				// falls through
			case 6:
				menuList.add(-33030133, resources.getString(R.string.play) + " - " + resources.getString(R.string.addtoqueue));
				menuList.addString(R.string.play);
				menuList.addString(R.string.addtoqueue);
				menuList.addString(R.string.playnext);
				menuList.add(-33030116, resources.getString(R.string.shuffle) + " - " + resources.getString(R.string.addtoqueue));
				menuList.addString(R.string.shuffle);
				menuList.addString(R.string.addtoplaylist);
				if(removable)
					menuList.addString(R.string.removefromplaylist);
				menuList.addString(R.string.share);
				break;

			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 15:
				menuList.add(-33030133, resources.getString(R.string.play) + " - " + resources.getString(R.string.addtoqueue));
				menuList.addString(R.string.play);
				menuList.addString(R.string.addtoqueue);
				menuList.addString(R.string.playnext);
				menuList.add(-33030116, resources.getString(R.string.shuffle) + " - " + resources.getString(R.string.addtoqueue));
				menuList.addString(R.string.shuffle);
				menuList.addString(R.string.addtoplaylist);
				// Only types 10 to 13 get the entry to view albums.
				if(menuType != 9 && menuType != 15)
					menuList.add(-33030052, resources.getString(R.string.view) + " - " + resources.getString(R.string.albums));
				menuList.addString(R.string.share);				
				menuList.addString(R.string.search);
				break;

			case 14:
				menuList.add(-33030133, resources.getString(R.string.play) + " - " + resources.getString(R.string.addtoqueue));
				menuList.addString(R.string.play);
				menuList.addString(R.string.addtoqueue);
				menuList.addString(R.string.playnext);
				menuList.add(-33030116, resources.getString(R.string.shuffle) + " - " + resources.getString(R.string.addtoqueue));
				menuList.addString(R.string.shuffle);
				menuList.addString(R.string.addtoplaylist);
				menuList.addString(R.string.share);
				menuList.addString(R.string.search);
				break;

			// Types without a case, such as 5 and 8, get empty lists.
			default:
				break;
			}

			return menuList;
		}

		/**
		 * An id and its label are added together, and only when the string exists, so the two
		 * lists stay the same length.
		 */
		public void addString(int id){
			try{
				String label = appContext.getResources().getString(id);
				ids.add(Integer.valueOf(id));
				labels.add(label);
			}catch(Resources.NotFoundException e){

			}
		}

		/**
		 * Adds an entry with a label built by the caller.
		 */
		public void add(int id, String label){
			ids.add(Integer.valueOf(id));
			labels.add(label);
		}
	}
}
