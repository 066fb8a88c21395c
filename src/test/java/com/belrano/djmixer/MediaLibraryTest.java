/*
 * Runs the media library against a Robolectric MediaStore stub and a mounted external storage
 * holding a Music folder. Each test calls MediaLibrary.init first, since scans, playlists, sharing
 * and the art cache all read its static database, prefs and controller. The scan tests write small
 * tagged WAV files and MediaStore album and playlist rows, run the scan and art threads through to
 * their end, and then check the library's tables with single-value SQL queries. The other tests
 * call the static helpers (playlists, shuffle, share, context menus, disc shade, hashing,
 * extensions) one at a time.
 */
package com.belrano.djmixer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.audiofx.PresetReverb;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.belrano.djmixer.MediaLibrary.ContextMenuItems;
import com.belrano.djmixer.MediaLibrary.PlayerActions;
import com.belrano.djmixer.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {
	private Application app;
	private File music;

	/**
	 * Registering the stub under MediaStore.AUTHORITY routes the library's MediaStore queries to
	 * it, and the Music folder is created before init so a scan has a root to walk.
	 */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		music = new File(Environment.getExternalStorageDirectory(), "Music");
		music.mkdirs();
		// the library's settings are static and outlive one test's application
		MediaLibrary.lastScanTime = 0L;
		MediaLibrary.init(app);
	}

	@Test
	public void initLoadsSettingsDatabaseControllerEngineAndRooms() {
		// Defaults when nothing has been stored yet: seven reverb rooms, the last one mapped to
		// PRESET_PLATE.
		assertNotNull(MediaLibrary.database.openDatabase(true));
		assertEquals("def_", MediaLibrary.controller.tp);
		assertFalse(MediaLibrary.controller.oa);
		assertEquals("", MediaLibrary.controller.op);
		assertNotNull(MediaLibrary.audioEngine);
		assertEquals(10.0F, MediaLibrary.initialOffset, 0);
		assertEquals(4, MediaLibrary.layout1);
		assertEquals(4.0F, MediaLibrary.delaySeconds, 0);
		assertEquals(0L, MediaLibrary.lastScanTime);
		assertEquals(0, MediaLibrary.bitrateIndex);
		assertTrue(MediaLibrary.hapticEnabled);
		assertFalse(MediaLibrary.impulseFlag);
		assertEquals(1.3F, MediaLibrary.speed2Trim, 0);
		assertEquals(7, MediaLibrary.roomNames.length);
		assertEquals(PresetReverb.PRESET_PLATE, MediaLibrary.roomIds[6]);

		// stored settings win; an art size below 1 falls back to 512
		MediaLibrary.prefs.edit().putInt("as", 0).putString("tp", "club").putInt("l1", 2).commit();
		// A second init must re-read prefs: "as" stored as 0 comes back as 512, and "tp" and "l1"
		// override their defaults.
		MediaLibrary.init(app);
		assertEquals(512, MediaLibrary.artSize);
		assertEquals("club", MediaLibrary.controller.tp);
		assertEquals(2, MediaLibrary.layout1);
	}

	@Test
	public void scanWritesTaggedFilesThenCachesArtAndImportsPlaylists() throws Exception {
		// Each wav call takes frame-id/text pairs, so one.wav carries title, artist, album, genre,
		// composer, track and year.
		File one = wav(new File(music, "one.wav"), "TIT2", "One", "TPE1", "Ann", "TALB", "Blue", "TCON", "Jazz",
				"TCOM", "Cole", "TRCK", "3", "TYER", "2001");
		wav(new File(music, "two.wav"), "TIT2", "Two", "TPE1", "Ann", "TALB", "Blue");
		File other = new File(music.getParentFile(), "Other");
		other.mkdirs();
		// Untagged and outside Music, so its title, album and artist have to come from the file
		// and folder names.
		File untagged = wav(new File(other, "plain.wav"));
		// A dot folder and a folder holding .nomedia each get a WAV that the scan must skip.
		File hidden = new File(music, ".hidden");
		hidden.mkdirs();
		wav(new File(hidden, "h.wav"));
		File quiet = new File(music, "quiet");
		quiet.mkdirs();
		new File(quiet, ".nomedia").createNewFile();
		wav(new File(quiet, "q.wav"));
		new File(music, "notes.txt").createNewFile();
		album("Blue", png(new File(music, "blue.png")));
		// The playlist also lists notes.txt, which is not audio and never becomes an audio row.
		playlist("Mix", one.getPath(), new File(music, "notes.txt").getPath());
		// fewer roots stored than found: clients hear that a scan runs
		MediaLibrary.prefs.edit().putInt("lssc", 0).commit();

		scan();

		// Only one.wav, two.wav and Other/plain.wav are counted: the hidden and .nomedia files and
		// notes.txt are left out.
		assertEquals(3, num("SELECT count(*) FROM audio"));
		assertEquals("One|Ann|Blue|Jazz|Cole|3|2001|Music|one.wav", str("SELECT title||'|'||artist||'|'||album||'|'||genre"
				+ "||'|'||composer||'|'||track||'|'||year||'|'||folder||'|'||_display_name FROM audio WHERE _id=" + MediaLibrary.hash(one.getPath())));
		// The title is the file name without its extension, the album is the parent folder's name,
		// and a missing artist becomes <unknown>.
		assertEquals("plain|Other|<unknown>", str("SELECT title||'|'||album||'|'||artist FROM audio WHERE _data='" + untagged.getPath() + "'"));
		assertEquals(2, num("SELECT numsongs FROM albums WHERE album_id=" + MediaLibrary.hash("Blue")));
		assertEquals(2, num("SELECT numsongs FROM artists WHERE name='Ann'"));
		// Music holds two scanned songs; plain.wav is counted under Other.
		assertEquals(2, num("SELECT numsongs FROM folders WHERE path='" + music.getPath() + "'"));
		assertEquals(1, num("SELECT numsongs FROM genres WHERE name='Jazz'"));
		assertEquals(1, num("SELECT numsongs FROM composers WHERE name='Cole'"));
		// Blue has MediaStore art, so its artist takes it as art album
		assertEquals(MediaLibrary.hash("Blue"), num("SELECT art_album_id FROM artists WHERE name='Ann'"));

		// The first broadcast reports a scan in progress (EXTRA_1 true); the last is
		// MEDIA_DB_UPDATED with EXTRA_1 false and EXTRA_2 true, and "lssc" goes from the stored 0
		// to 1.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertTrue(sent.get(0).getBooleanExtra(PlayerActions.EXTRA_1, false));
		Intent done = sent.get(sent.size() - 1);
		assertEquals(PlayerActions.MEDIA_DB_UPDATED, done.getAction());
		assertFalse(done.getBooleanExtra(PlayerActions.EXTRA_1, true));
		assertTrue(done.getBooleanExtra(PlayerActions.EXTRA_2, false));
		assertTrue(MediaLibrary.prefs.getLong("lsft", 0) > 0);
		assertEquals(1, MediaLibrary.prefs.getInt("lssc", 0));

		// The art thread the scan starts has written Blue's disc into the cache under
		// discNameFor("Blue").
		assertTrue(new File(ImageUtils.cacheDir + MediaLibrary.discNameFor("Blue")).exists());
		// The MediaStore playlist is imported with insert_count 2, one per member row, and its
		// first map row points at one.wav.
		assertEquals(2, num("SELECT insert_count FROM playlists WHERE playlist='Mix'"));
		assertEquals(MediaLibrary.hash(one.getPath()), num("SELECT audio_id FROM playlists_map WHERE playlist_id=" + MediaLibrary.hash("Mix")));
	}

	@Test
	public void rescanMovesSongCountsOnAddChangeAndRemoveAndLinksOnlyTheFirstScan() throws Exception {
		File one = wav(new File(music, "one.wav"), "TPE1", "Ann", "TALB", "Blue", "TCON", "Jazz");
		File two = wav(new File(music, "two.wav"), "TPE1", "Ann", "TALB", "Blue", "TCON", "Jazz");
		File three = wav(new File(music, "three.wav"), "TPE1", "Bob", "TALB", "Red");
		scan();
		// first scan: audio rows alternate between the link tables, two per slot
		assertEquals(2, num("SELECT count(*) FROM primary_links"));
		// Worked case: with three songs, primary_links gets two rows in slots 0 and 1 and
		// secondary_links one in slot 0, and together they cover all three audio ids.
		assertEquals(1, num("SELECT max(slot) FROM primary_links"));
		assertEquals(1, num("SELECT count(*) FROM secondary_links WHERE slot=0"));
		assertEquals(3, num("SELECT count(DISTINCT audio_id) FROM (SELECT audio_id FROM primary_links UNION ALL SELECT audio_id FROM secondary_links)"));

		// two.wav is rewritten with new tags and its mtime pushed a minute ahead, so the rescan
		// sees it as changed even if the rewrite lands on the same timestamp.
		wav(two, "TIT2", "Two", "TPE1", "Bob", "TALB", "Red");
		two.setLastModified(two.lastModified() + 60000);
		assertTrue(three.delete());
		File four = wav(new File(music, "four.wav"), "TPE1", "Ann", "TALB", "Blue");
		scan();
		// Now one, two and four: Blue holds one and four, Red holds two, and Jazz drops to 1
		// because two lost its genre and four never had one.
		assertEquals(3, num("SELECT count(*) FROM audio"));
		assertEquals("Two|Red|Bob", str("SELECT title||'|'||album||'|'||artist FROM audio WHERE _id=" + MediaLibrary.hash(two.getPath())));
		assertEquals(2, num("SELECT numsongs FROM albums WHERE name='Blue'"));
		assertEquals(1, num("SELECT numsongs FROM albums WHERE name='Red'"));
		assertEquals(2, num("SELECT numsongs FROM artists WHERE name='Ann'"));
		assertEquals(1, num("SELECT numsongs FROM artists WHERE name='Bob'"));
		assertEquals(1, num("SELECT numsongs FROM genres WHERE name='Jazz'"));
		assertEquals(3, num("SELECT numsongs FROM folders"));
		// The link tables still hold three rows in total after the rescan.
		assertEquals(3, num("SELECT (SELECT count(*) FROM primary_links) + (SELECT count(*) FROM secondary_links)"));

		// rows left without songs go
		assertTrue(one.delete() && four.delete());
		// With only two.wav left, Blue, Ann and every genre have no songs and their rows are
		// deleted rather than kept at zero.
		scan();
		assertEquals(0, num("SELECT count(*) FROM albums WHERE name='Blue'"));
		assertEquals(0, num("SELECT count(*) FROM artists WHERE name='Ann'"));
		assertEquals(0, num("SELECT count(*) FROM genres"));
		assertEquals(1, num("SELECT numsongs FROM folders"));
	}

	@Test
	public void playlistSyncReimportsChangedPlaylistsButNotOnesEditedInTheApp() throws Exception {
		String one = wav(new File(music, "one.wav")).getPath(), two = wav(new File(music, "two.wav")).getPath();
		long mix = playlist("Mix", one);
		long party = playlist("Party", one);
		scan();
		assertEquals(1, num("SELECT insert_count FROM playlists WHERE playlist='Party'"));

		// Adding a song in the app sets Party's insert_count to -1, which is what marks it as
		// edited in the app.
		MediaLibrary.addToPlaylist(new ArrayList<Integer>(Arrays.asList(MediaLibrary.hash(one))), MediaLibrary.hash("Party"));
		// Both MediaStore playlists gain two.wav at play order 1, so both look changed to the next
		// scan.
		member(mix, two, 1);
		member(party, two, 1);
		scan();
		assertEquals(2, num("SELECT insert_count FROM playlists WHERE playlist='Mix'"));
		assertEquals(MediaLibrary.hash(two), num("SELECT audio_id FROM playlists_map WHERE play_order=1 AND playlist_id=" + MediaLibrary.hash("Mix")));
		// Mix is reimported with two.wav at order 1; Party keeps -1 and never receives two.wav.
		assertEquals(-1, num("SELECT insert_count FROM playlists WHERE playlist='Party'"));
		assertEquals(0, num("SELECT count(*) FROM playlists_map WHERE audio_id=" + MediaLibrary.hash(two) + " AND playlist_id=" + MediaLibrary.hash("Party")));
	}

	@Test
	public void scanFindingNothingTellsClientsAndSavesNoScanTime() throws Exception {
		// With no audio files in Music the only broadcast has both extras false, and no "lsft" is
		// written.
		scan();
		Intent done = shadowOf(app).getBroadcastIntents().get(0);
		assertFalse(done.getBooleanExtra(PlayerActions.EXTRA_1, true));
		assertFalse(done.getBooleanExtra(PlayerActions.EXTRA_2, true));
		assertFalse(MediaLibrary.prefs.contains("lsft"));
	}

	@Test
	public void albumArtThreadCachesDiscArtWhenNewOrNewer() throws Exception {
		// An art size of 64 is stored and init re-run so the thread scales the 200-pixel PNG down
		// to 64.
		MediaLibrary.prefs.edit().putInt("as", 64).commit();
		MediaLibrary.init(app);
		File art = png(new File(music, "cover.png"));
		album("Blue", art);
		MediaLibrary.AlbumArtThread thread = new MediaLibrary.AlbumArtThread();
		thread.run();
		File cache = new File(ImageUtils.cacheDir + "Disc" + MediaLibrary.hash("Blue"));
		Bitmap disc = BitmapFactory.decodeFile(cache.getPath());
		assertEquals(64, disc.getWidth());
		// the cache file is closed once written: no descriptor of this process is left on it
		for (File fd : new File("/proc/self/fd").listFiles())
			assertNotEquals(cache.getCanonicalPath(), fd.getCanonicalPath());

		// With the art older than the cache the file is left as it is; once the art is newer the
		// disc is written again, which changes the cache's mtime.
		art.setLastModified(1000000000000L);
		cache.setLastModified(2000000000000L);
		thread.run();
		assertEquals(2000000000000L, cache.lastModified());
		art.setLastModified(3000000000000L);
		thread.run();
		assertNotEquals(2000000000000L, cache.lastModified());
	}

	@Test
	public void createPlaylistThenAddToPlaylistAppendInPlayOrder() {
		// A name already in use returns false, yet the last assertion shows its song 13 still
		// appended after 11 and 12.
		assertTrue(MediaLibrary.createPlaylist("Mine", new ArrayList<Integer>(Arrays.asList(11, 12))));
		assertFalse(MediaLibrary.createPlaylist("Mine", new ArrayList<Integer>(Arrays.asList(13))));
		int id = MediaLibrary.hash("Mine");
		// Returns 3 here although the playlist holds four songs after the call; it also sets
		// insert_count to -1.
		assertEquals(3, MediaLibrary.addToPlaylist(new ArrayList<Integer>(Arrays.asList(14)), id));
		assertEquals(-1, num("SELECT insert_count FROM playlists WHERE playlist_id=" + id));
		assertEquals("11,12,13,14", str("SELECT group_concat(audio_id) FROM (SELECT audio_id FROM playlists_map WHERE playlist_id=" + id + " ORDER BY play_order)"));
	}

	@Test
	public void shuffleKeepsListsAlignedAndReverseReverses() {
		ArrayList<Integer> a = new ArrayList<Integer>(), b = new ArrayList<Integer>();
		for(int i = 0; i < 20; i++) {
			a.add(i);
			b.add(i * 10);
		}
		// Both lists must go through the same permutation: b[i] stays a[i] * 10 at every index,
		// and all 20 values survive.
		MediaLibrary.shuffle(a, b);
		for(int i = 0; i < 20; i++)
			assertEquals(a.get(i) * 10, (int) b.get(i));
		assertEquals(20, a.stream().distinct().count());
		ArrayList<String> c = new ArrayList<String>(Arrays.asList("a", "b", "c"));
		MediaLibrary.reverse(c);
		assertEquals(Arrays.asList("c", "b", "a"), c);
	}

	@Test
	public void shareSendsOneFileOrSeveralSkippingMissingOnes() throws Exception {
		File one = wav(new File(music, "one.wav")), two = wav(new File(music, "two.wav"));
		SQLiteDatabase db = MediaLibrary.database.openDatabase(true);
		// gone.wav gets an audio row but no file, so sharing has to check the disk rather than
		// trust the table.
		for(File f : new File[]{one, two, new File(music, "gone.wav")})
			db.execSQL("INSERT INTO audio (_id, _data, _display_name) VALUES(?,?,?)", new Object[]{MediaLibrary.hash(f.getPath()), f.getPath(), f.getName()});
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		MediaLibrary.ShareHelper share = new MediaLibrary.ShareHelper();

		// A single id is shared as ACTION_SEND with the file's Uri in EXTRA_STREAM.
		share.share(activity, new ArrayList<Integer>(Arrays.asList(MediaLibrary.hash(one.getPath()))));
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(Uri.fromFile(one), sent.getParcelableExtra(Intent.EXTRA_STREAM));

		// Three ids in the order two, one, gone: the missing file is dropped and the Uris come
		// back as one, two, so the list does not keep the order of the ids passed in.
		share.share(activity, new ArrayList<Integer>(Arrays.asList(MediaLibrary.hash(two.getPath()), MediaLibrary.hash(one.getPath()),
				MediaLibrary.hash(new File(music, "gone.wav").getPath()))));
		sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
		assertEquals(Arrays.asList(Uri.fromFile(one), Uri.fromFile(two)), sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void contextMenusPerTypeWithLabelsFromResources() {
		ContextMenuItems sort = ContextMenuItems.forType(0);
		assertEquals(Arrays.asList("Shuffle", "Title", "Album", "Artist", "File name", "Duration", "Track", "Year", "Reverse order"), sort.labels);
		assertEquals(R.string.shuffle, (int) sort.ids.get(0));
		ContextMenuItems song = ContextMenuItems.forType(1);
		assertEquals("View - Album", song.labels.get(song.ids.indexOf(-33030053)));
		// Pairs of menu type and item count; types 5 and 8 get empty menus, and every type has one
		// label per id.
		int[][] sizes = {{1, 13}, {2, 6}, {3, 12}, {4, 13}, {16, 12}, {6, 8}, {7, 9}, {9, 9}, {10, 10}, {15, 9}, {14, 9}, {5, 0}, {8, 0}};
		for(int[] size : sizes) {
			ContextMenuItems items = ContextMenuItems.forType(size[0]);
			assertEquals("type " + size[0], size[1], items.ids.size());
			assertEquals(items.ids.size(), items.labels.size());
		}
		// the types that differ: removable playlists and the view-albums entry
		assertTrue(ContextMenuItems.forType(4).ids.contains(R.string.removefromplaylist));
		assertFalse(ContextMenuItems.forType(3).ids.contains(R.string.removefromplaylist));
		assertTrue(ContextMenuItems.forType(7).ids.contains(R.string.removefromplaylist));
		assertTrue(ContextMenuItems.forType(10).ids.contains(-33030052));
		assertFalse(ContextMenuItems.forType(15).ids.contains(-33030052));
	}

	@Test
	public void discShadeIsCachedAtArtSize() {
		MediaLibrary.artSize = 32;
		// Repeated calls at the same art size return the same bitmap; a new size builds a new one
		// and recycles the old.
		Bitmap shade = MediaLibrary.getDiscShade();
		assertEquals(32, shade.getWidth());
		assertSame(shade, MediaLibrary.getDiscShade());
		MediaLibrary.artSize = 48;
		assertEquals(48, MediaLibrary.getDiscShade().getWidth());
		assertTrue(shade.isRecycled());
	}

	@Test
	public void scanTimeAndBitrateAreSaved() {
		// saveScanTime stores the time under "lsft" and the count under "lssc"; init then reads
		// both back, along with the bitrate index from saveBitrate.
		MediaLibrary.saveScanTime(1234L, 2);
		assertEquals(1234L, MediaLibrary.prefs.getLong("lsft", 0));
		assertEquals(2, MediaLibrary.prefs.getInt("lssc", 0));
		MediaLibrary.saveBitrate(3);
		MediaLibrary.bitrateIndex = 0;
		MediaLibrary.init(app);
		assertEquals(3, MediaLibrary.bitrateIndex);
		assertEquals(1234L, MediaLibrary.lastScanTime);
	}

	@Test
	public void isInsideUsesTheViewsOwnBounds() {
		View view = new View(app);
		// A 100 by 50 view placed at (50, 50): touches are checked against 0..width and 0..height
		// in the view's own frame, so (0, 0) is inside even though the view starts at 50, and
		// (100, 10) and (10, -1) are outside.
		view.layout(50, 50, 150, 100);
		assertTrue(MediaLibrary.isInside(view, touch(0, 0)));
		assertTrue(MediaLibrary.isInside(view, touch(99, 49)));
		assertFalse(MediaLibrary.isInside(view, touch(100, 10)));
		assertFalse(MediaLibrary.isInside(view, touch(10, -1)));
	}

	@Test
	public void discNamesAndIdsComeFromTheStringHash() {
		assertEquals("abc".hashCode(), MediaLibrary.hash("abc"));
		// hash is String.hashCode, with 0 for null; discName puts "Disc" before the number, so -42
		// gives "Disc-42".
		assertEquals(0, MediaLibrary.hash(null));
		assertEquals("abc".hashCode(), MediaLibrary.discId("abc"));
		assertEquals("Disc-42", MediaLibrary.discName(-42));
		assertEquals("Disc" + "abc".hashCode(), MediaLibrary.discNameFor("abc"));
	}

	@Test
	public void extensionsDecideWhatIsAudio() {
		assertEquals("mp3", MediaScanner.getExtension("a.b.mp3"));
		// The extension is the text after the last dot: "" for a trailing dot and null when there
		// is no dot at all; the audio check is case-sensitive, so "MP3" fails.
		assertEquals("", MediaScanner.getExtension("a."));
		assertNull(MediaScanner.getExtension("a"));
		assertTrue(MediaScanner.isAudioExtension("flac"));
		assertFalse(MediaScanner.isAudioExtension("MP3"));
		assertFalse(MediaScanner.isAudioExtension(null));
	}

	/** Starts the scan as the program does and waits for it and the art thread it starts */
	private static void scan() throws InterruptedException {
		MediaLibrary.startScanThread();
		// The scan thread starts the art thread, so the loop looks again after each join and ends
		// only after a full pass that finds neither thread alive.
		for(boolean waited = true; waited; ) {
			waited = false;
			for(Thread t : Thread.getAllStackTraces().keySet())
				if(t instanceof MediaLibrary.MediaScanThread || t instanceof MediaLibrary.AlbumArtThread) {
					t.join();
					waited = true;
				}
		}
	}

	/**
	 * Both helpers return the first column of the first row of the query.
	 */
	private static long num(String sql) {
		return DatabaseUtils.longForQuery(MediaLibrary.database.openDatabase(false), sql, null);
	}

	private static String str(String sql) {
		return DatabaseUtils.stringForQuery(MediaLibrary.database.openDatabase(false), sql, null);
	}

	/**
	 * A single ACTION_DOWN at (x, y) with no meta state, enough for the bounds check.
	 */
	private static MotionEvent touch(float x, float y) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0);
	}

	/**
	 * Inserts a MediaStore album row whose album_art points at the given file.
	 */
	private void album(String name, File art) {
		ContentValues values = new ContentValues();
		values.put("album", name);
		values.put("album_art", art.getPath());
		app.getContentResolver().insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, values);
	}

	/** A MediaStore playlist with the given member paths; returns its id */
	private long playlist(String name, String... paths) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		// The playlist id is the last path segment of the returned Uri, and members get play
		// orders 0, 1, 2 in argument order.
		long id = Long.parseLong(app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values).getLastPathSegment());
		for(int i = 0; i < paths.length; i++)
			member(id, paths[i], i);
		return id;
	}

	private void member(long playlist, String path, int order) {
		ContentValues values = new ContentValues();
		values.put("play_order", order);
		values.put("_data", path);
		app.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist), values);
	}

	/**
	 * A 200x200 opaque single-color PNG, used as album art.
	 */
	private static File png(File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		try(FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** A 0.1 s silent 8 kHz WAV with an ID3v2.3 chunk holding the given frame id / text pairs */
	static File wav(File file, String... tags) throws Exception {
		// Each ID3v2.3 text frame is a 4-byte id, a 4-byte big-endian size (ByteBuffer's default
		// order), 2 flag bytes, then an encoding byte 0 (ISO-8859-1) and the text; for example
		// "TIT2", "One" gives a 4-byte text and a 14-byte frame.
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		for(int i = 0; i < tags.length; i += 2) {
			byte[] text = ("\0" + tags[i + 1]).getBytes(StandardCharsets.ISO_8859_1);
			frames.write(tags[i].getBytes(StandardCharsets.ISO_8859_1));
			frames.write(ByteBuffer.allocate(4).putInt(text.length).array());
			frames.write(new byte[2]);
			frames.write(text);
		}
		// 1600 bytes of PCM is 0.1 s of 8 kHz mono 16-bit audio; the id3 chunk is a 10-byte tag
		// header plus the frames. With one 14-byte frame: id3 = 24, capacity = 44 + 1600 + 8 + 24
		// = 1676, RIFF size 1668.
		int n = frames.size(), pcm = 1600, id3 = 10 + n;
		// The 44 bytes are the RIFF header (12), the fmt chunk (24) and the data chunk header (8);
		// an odd id3 chunk gets one pad byte so chunks stay on even offsets.
		ByteBuffer b = ByteBuffer.allocate(44 + pcm + 8 + id3 + (id3 & 1)).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(b.capacity() - 8).put("WAVE".getBytes());
		// PCM format 1, one channel, 8000 Hz, 16000 bytes per second, 2-byte frames of 16 bits.
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes()).putInt(pcm).put(new byte[pcm]);
		// The tag size is written in four 7-bit groups, the top bit of each byte clear, as ID3v2
		// headers require.
		b.put("id3 ".getBytes()).putInt(id3).put("ID3".getBytes()).put(new byte[]{3, 0, 0,
				(byte) (n >> 21 & 127), (byte) (n >> 14 & 127), (byte) (n >> 7 & 127), (byte) (n & 127)}).put(frames.toByteArray());
		try(FileOutputStream out = new FileOutputStream(file)) {
			out.write(b.array());
		}
		return file;
	}
}
