/*
 * Describes the app's SQLite schema as Java objects and opens the database through
 * SQLiteOpenHelper. Each Table subclass declares its columns as fields, and each column's row slot
 * is its declaration position, so createStatement, TableRow.values and AudioTable.fill all share
 * one order. The static templates give the rest of the code column and table names; onCreate
 * builds the schema from such tables on first open. TableRow keeps values as boxed Java objects
 * keyed by Column.index. BulkInsert groups many statements into one transaction, which the caller
 * opens with begin and closes with end.
 */
package com.belrano.djmixer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The media library's own SQLite database, and the table model that MediaLibrary fills and
 * writes row by row. Each table lists its columns in SQL order; a row holds one value per
 * column in the same order, so row.values binds straight into "INSERT INTO t (all columns)".
 */
public class MediaDatabase extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper calls onCreate when this file does not exist yet, and onUpgrade when the
	 * stored version is lower than DATABASE_VERSION.
	 */
	public static final String DATABASE_NAME = "discdj_media.db";
	public static final int DATABASE_VERSION = 1;

	/** Template tables, used for their names and columns */
	public static AudioTable audio = new AudioTable();
	/**
	 * These three instances are shared: onCreate passes them in directly, while the other tables
	 * are built fresh there.
	 */
	public static PlaylistMembersTable playlistMap = new PlaylistMembersTable();
	public static LinkTable primaryLinks = new LinkTable("primary_links");
	public static LinkTable secondaryLinks = new LinkTable("secondary_links");

	public MediaDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The array order sets the order of CREATE TABLE statements; none of them uses IF NOT
		// EXISTS, so a table that already exists would make execSQL throw.
		Table[] tables = new Table[]{new AudioTable(), new AlbumTable(), new ArtistTable(), new FolderTable(),
				new GenreTable(), new ComposerTable(), new PlaylistTable(), playlistMap, primaryLinks, secondaryLinks};
		for(int i = 0; i < tables.length; i++)
			db.execSQL(tables[i].createStatement());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the helper's cached database, writable or readable; null when it can't be opened.
	 * Callers never close it.
	 */
	public synchronized SQLiteDatabase openDatabase(boolean writable) {
		// Both getters return the helper's one cached database once it is open. Because the method
		// is synchronized, only one thread at a time can run the first open and onCreate.
		try {
			return writable ? getWritableDatabase() : getReadableDatabase();
		}catch(Exception e) {
			e.printStackTrace();
			// Any caller has to handle a null result itself.
			return null;
		}
	}

	/**
	 * createStatement maps STRING to TEXT and FLOAT to REAL; INT, LONG and BOOLEAN all map to
	 * INTEGER, so a BOOLEAN is stored as 0 or 1.
	 */
	public static final int INT = 0, LONG = 1, FLOAT = 2, BOOLEAN = 3, STRING = 4;

	/** A column: its SQL name, its Java value type and its slot in a row */
	public static class Column {
		public final String name;
		public final int type;
		public final int index;
		/**
		 * A key column gets " PRIMARY KEY" in createStatement; on an INTEGER column SQLite treats
		 * it as the rowid.
		 */
		final boolean key;

		Column(String name, int type, int index, boolean key) {
			this.name = name;
			this.type = type;
			this.index = index;
			this.key = key;
		}
	}

	public static class Table {
		public String tableName;
		public ArrayList<Column> columns = new ArrayList<Column>();
		public ArrayList<TableRow> rows = new ArrayList<TableRow>();

		Table(String tableName) {
			this.tableName = tableName;
		}

		Column column(String name, int type) {
			return column(name, type, false);
		}

		Column column(String name, int type, boolean key) {
			// The index is the count before adding, so the first column gets 0. AudioTable's
			// columns run from _id at 0 to _size at 22. Superclass fields are initialized before
			// subclass field initializers run, so columns already exists when those initializers
			// call this.
			Column column = new Column(name, type, columns.size(), key);
			columns.add(column);
			return column;
		}

		String createStatement() {
			// For example, primaryLinks gives "CREATE TABLE primary_links (slot INTEGER, audio_id
			// INTEGER)".
			String sql = "CREATE TABLE " + tableName + " (";
			for(int i = 0; i < columns.size(); i++) {
				Column column = columns.get(i);
				String type = column.type == STRING ? "TEXT" : column.type == FLOAT ? "REAL" : "INTEGER";
				sql += (i > 0 ? ", " : "") + column.name + " " + type + (column.key ? " PRIMARY KEY" : "");
			}
			return sql + ")";
		}

		public int rowCount() {
			return rows.size();
		}

		public void add(TableRow row) {
			rows.add(row);
		}

		/** First row whose value in the column equals the key; numbers compare by value */
		public TableRow find(Column column, Object key) {
			for(int i = 0; i < rows.size(); i++) {
				Object value = rows.get(i).values[column.index];
				// The scan is linear and returns the first match. Both numbers go through
				// longValue, so a key of Integer 7 finds a stored Long 7. A null value matches
				// only a null key.
				if(value == null ? key == null : (value instanceof Number && key instanceof Number
						? ((Number) value).longValue() == ((Number) key).longValue() : value.equals(key)))
					return rows.get(i);
			}
			return null;
		}

		public boolean contains(Column column, Object key) {
			return find(column, key) != null;
		}
	}

	public static class TableRow {
		public final Table table;
		public Object[] values;
		public boolean marked = false;

		public TableRow(Table table) {
			this.table = table;
			// The array is sized when the row is built, so the table's columns must all be
			// declared by then.
			values = new Object[table.columns.size()];
		}

		public TableRow set(Column column, Object value) {
			values[column.index] = value;
			return this;
		}

		/** 0 when unset */
		public int getInt(Column column) {
			Object value = values[column.index];
			// An Integer or Long is returned through intValue; a String or any other type gives 0.
			if(value instanceof Number)
				return ((Number) value).intValue();
			if(value instanceof Boolean)
				return ((Boolean) value).booleanValue() ? 1 : 0;
			return 0;
		}

		/** null when unset */
		public String getString(Column column) {
			Object value = values[column.index];
			// Non-string values come back as their toString form, for example "120.5" for a Float
			// bpm.
			return value == null ? null : value.toString();
		}
	}

	public static class AudioTable extends Table {
		/**
		 * Columns become SQL columns in the order these fields are declared; reordering them
		 * changes each column's index and the CREATE statement.
		 */
		public Column id = column("_id", INT, true);
		public Column path = column("_data", STRING);
		public Column displayName = column("_display_name", STRING);
		public Column title = column("title", STRING);
		public Column album = column("album", STRING);
		public Column artist = column("artist", STRING);
		public Column folder = column("folder", STRING);
		public Column genre = column("genre", STRING);
		public Column composer = column("composer", STRING);
		public Column albumId = column("album_id", INT);
		public Column artistId = column("artist_id", INT);
		public Column folderId = column("folder_id", INT);
		public Column genreId = column("genre_id", INT);
		public Column composerId = column("composer_id", INT);
		public Column duration = column("duration", INT);
		public Column track = column("track", INT);
		public Column year = column("year", INT);
		public Column bpm = column("bpm", FLOAT);
		public Column bpmUpdated = column("bpm_updated", LONG);
		public Column dateAdded = column("date_added", LONG);
		public Column dateModified = column("date_modified", LONG);
		public Column hidden = column("hidden", BOOLEAN);
		public Column size = column("_size", LONG);

		public AudioTable() {
			super("audio");
		}

		public String[] columnNames() {
			String[] names = new String[columns.size()];
			for(int i = 0; i < names.length; i++)
				names[i] = columns.get(i).name;
			return names;
		}

		/** Copies the cursor's current row (projection columnNames()) into the row, in each column's Java type */
		public TableRow fill(TableRow row, Cursor cursor) {
			for(int i = 0; i < columns.size(); i++) {
				Column column = columns.get(i);
				// getColumnIndex gives -1 when the cursor lacks the column, and that slot stays
				// null. A SQL NULL also stays null instead of becoming 0.
				int c = cursor.getColumnIndex(column.name);
				Object value = null;
				if(c >= 0 && !cursor.isNull(c)) {
					switch(column.type) {
					case INT: value = Integer.valueOf(cursor.getInt(c)); break;
					case LONG: value = Long.valueOf(cursor.getLong(c)); break;
					case FLOAT: value = Float.valueOf(cursor.getFloat(c)); break;
					// The stored 0 or 1 is read back as an int; any nonzero value counts as true.
					case BOOLEAN: value = Boolean.valueOf(cursor.getInt(c) != 0); break;
					default: value = cursor.getString(c);
					}
				}
				row.values[column.index] = value;
			}
			return row;
		}
	}

	public static class AlbumTable extends Table {
		public Column id = column("album_id", INT, true);
		public Column name = column("name", STRING);
		public Column artistId = column("artist_id", INT);
		public Column artist = column("artist", STRING);
		public Column songCount = column("numsongs", INT);
		public Column artCached = column("art_cached", BOOLEAN);

		public AlbumTable() {
			super("albums");
		}
	}

	/** Artists, genres and composers: a name, its song count and the album whose art stands for it */
	public static class NamedTable extends Table {
		/**
		 * These are assigned in the constructor, not in field initializers, because the id
		 * column's name comes from the subclass.
		 */
		public Column id, name, songCount, artCached, artAlbumId;

		NamedTable(String tableName, String idName) {
			super(tableName);
			id = column(idName, INT, true);
			name = column("name", STRING);
			songCount = column("numsongs", INT);
			artCached = column("art_cached", BOOLEAN);
			artAlbumId = column("art_album_id", INT);
		}
	}

	public static class ArtistTable extends NamedTable {
		public ArtistTable() {
			super("artists", "artist_id");
		}
	}

	public static class FolderTable extends Table {
		public Column id = column("folder_id", INT, true);
		public Column name = column("name", STRING);
		public Column path = column("path", STRING);
		public Column songCount = column("numsongs", INT);
		public Column artCached = column("art_cached", BOOLEAN);
		public Column artAlbumId = column("art_album_id", INT);

		public FolderTable() {
			super("folders");
		}
	}

	public static class GenreTable extends NamedTable {
		public GenreTable() {
			super("genres", "genre_id");
		}
	}

	public static class ComposerTable extends NamedTable {
		public ComposerTable() {
			super("composers", "composer_id");
		}
	}

	public static class PlaylistTable extends Table {
		public Column id = column("playlist_id", INT, true);
		public Column name = column("playlist", STRING);
		public Column insertCount = column("insert_count", INT);

		public PlaylistTable() {
			super("playlists");
		}
	}

	public static class PlaylistMembersTable extends Table {
		/**
		 * This table has no key, so the same audio_id can appear more than once in a playlist;
		 * play_order gives its position.
		 */
		public Column playlistId = column("playlist_id", INT);
		public Column playOrder = column("play_order", INT);
		public Column audioId = column("audio_id", INT);

		public PlaylistMembersTable() {
			super("playlists_map");
		}
	}

	/** primaryLinks and secondaryLinks: audio ids by slot, both with the same columns */
	public static class LinkTable extends Table {
		/**
		 * There is no key here either; slot orders the deck's starting queue in the join that
		 * reads it.
		 */
		public Column slot = column("slot", INT);
		public Column audioId = column("audio_id", INT);

		LinkTable(String tableName) {
			super(tableName);
		}
	}

	/** One transaction around a batch of statements; begin() may follow end() again */
	public static class BulkInsert {
		SQLiteDatabase db;

		public BulkInsert(SQLiteDatabase db) {
			this.db = db;
		}

		public void begin() {
			// Android transactions can nest; the outermost one commits at endTransaction only if
			// setTransactionSuccessful was called after begin, and otherwise rolls back.
			db.beginTransaction();
		}

		/** Called after each statement; the whole batch commits at end() */
		public void step() {
		}

		public void markSuccessful() {
			db.setTransactionSuccessful();
		}

		/**
		 * Every begin needs its own end, even after an exception, or the database stays inside the
		 * transaction.
		 */
		public void end() {
			db.endTransaction();
		}
	}
}
