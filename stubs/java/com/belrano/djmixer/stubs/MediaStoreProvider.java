/*
 * Stand-in for Android's MediaStore provider (authority "media"), which Robolectric lacks.
 * It answers the MediaStore queries MediaLibrary makes - albums with album_art, playlists and
 * playlist members on the external volume - from its own in-memory SQLite tables, which a run
 * fills through ContentProvider.insert on the same URIs. Register it for the "media" authority,
 * e.g. Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
 */
package com.belrano.djmixer.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaStoreProvider extends ContentProvider {
	private static final int ALBUMS = 1, PLAYLISTS = 2, MEMBERS = 3;
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI(MediaStore.AUTHORITY, "*/audio/albums", ALBUMS);
		matcher.addURI(MediaStore.AUTHORITY, "*/audio/playlists", PLAYLISTS);
		matcher.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#/members", MEMBERS);
	}
	private static final String[] TABLES = {null, "albums", "playlists", "members"};

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// name null: an in-memory database that lives as long as this provider
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, album_art TEXT)");
				db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
				db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, play_order INTEGER, audio_id INTEGER, _data TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = matcher.match(uri);
		if(match == UriMatcher.NO_MATCH)
			return null;
		if(match == MEMBERS) {
			selection = "playlist_id=" + playlistId(uri) + (selection == null ? "" : " AND (" + selection + ")");
		}
		return helper.getReadableDatabase().query(TABLES[match], projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = matcher.match(uri);
		if(match == UriMatcher.NO_MATCH)
			return null;
		values = new ContentValues(values);
		if(match == MEMBERS)
			values.put("playlist_id", playlistId(uri));
		long id = helper.getWritableDatabase().insert(TABLES[match], null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	private static long playlistId(Uri uri) {
		return Long.parseLong(uri.getPathSegments().get(3));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
