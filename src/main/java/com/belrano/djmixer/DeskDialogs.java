package com.belrano.djmixer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrano.djmixer.MediaLibrary.PlayerActions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The desk's app events that open Android views, on the UI thread: 34 now playing (each deck's
 * queue), 35 the library's tracks (a track goes to deck 1 or 2 through PlayerActions), and the
 * pickers, each a plain list dialog at the point the desk gives: 36/37/38 fade times, 43/44 the
 * FX A/B effect, 30/31 the deck 1/2 EQ preset.
 */
public class DeskDialogs {
	/** The fade times offered, in seconds. */
	static final float[] FADE_TIMES = {1, 1.5F, 2, 3, 4, 5, 6, 8, 10, 12, 15, 20, 30};

	private final Activity activity;

	public DeskDialogs(Activity activity) {
		this.activity = activity;
	}

	/** True when the event was one of these. */
	public boolean onAppEvent(int id, Object arg) {
		switch(id) {
			case 34:
				nowPlaying();
				return true;
			case 35:
				browse();
				return true;
			case 36: case 37: case 38:
				fadeTimes(id - 36, (Object[]) arg);
				return true;
			case 43: case 44:
				effects(id - 43, (Object[]) arg);
				return true;
			case 30: case 31:
				eqPresets(id - 30, (Object[]) arg);
				return true;
		}
		return false;
	}

	/** Each deck's queue in play order, its current track checked; the current deck's heading lit. */
	private void nowPlaying() {
		LinearLayout columns = new LinearLayout(activity);
		for(int d = 0; d < 2; d++) {
			PlayQueue queue = MediaLibrary.controller.queues[d];
			List<String> titles = new ArrayList<String>();
			for(String path : queue.order())
				titles.add(DiscDjPlayer.title(path));
			ColorToggleTextView heading = new ColorToggleTextView(activity, 0xFF808080, 0xFF33B5E5);
			heading.setText("Deck " + (d + 1));
			heading.setPressed(d == MediaLibrary.controller.currentDeck());
			ListView list = new ListView(activity);
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, titles));
			if(queue.index() >= 0) list.setItemChecked(queue.index(), true);
			LinearLayout column = new LinearLayout(activity);
			column.setOrientation(LinearLayout.VERTICAL);
			column.addView(heading);
			column.addView(list);
			columns.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		new AlertDialog.Builder(activity).setTitle("Now playing").setView(columns).show();
	}

	/** The library's tracks by title; a chosen track then goes to the chosen deck, where it plays. */
	private void browse() {
		final List<Integer> ids = new ArrayList<Integer>();
		final List<String> titles = new ArrayList<String>();
		MediaDatabase.AudioTable audio = MediaDatabase.audio;
		Cursor cursor = MediaLibrary.database.openDatabase(false).rawQuery("SELECT " + audio.id.name + ", " + audio.title.name + " FROM "
				+ audio.tableName + " ORDER BY " + audio.title.name + " COLLATE NOCASE", null);
		try {
			while(cursor.moveToNext()) {
				ids.add(cursor.getInt(0));
				titles.add(cursor.getString(1));
			}
		}finally {
			cursor.close();
		}
		new AlertDialog.Builder(activity).setTitle("Tracks").setItems(titles.toArray(new String[0]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int track) {
				new AlertDialog.Builder(activity).setTitle(titles.get(track)).setItems(new String[]{"Deck 1", "Deck 2"},
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int deck) {
						PlayerActions.startService(PlayerActions.ONLY_START, true, deck);
						PlayerActions.startService(PlayerActions.ADD_AND_PLAY, true, new ArrayList<Integer>(Arrays.asList(ids.get(track))));
					}
				}).show();
			}
		}).show();
	}

	/** which: 0 deck 1's, 1 deck 2's, 2 the auto-fade's time. */
	private void fadeTimes(final int which, Object[] point) {
		String[] names = new String[FADE_TIMES.length];
		for(int i = 0; i < names.length; i++)
			names[i] = (FADE_TIMES[i] == (int) FADE_TIMES[i] ? String.valueOf((int) FADE_TIMES[i]) : String.valueOf(FADE_TIMES[i])) + "s";
		pick(names, point, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				MediaLibrary.controller.setFadeTime(which, FADE_TIMES[i]);
			}
		});
	}

	private void effects(final int deck, Object[] point) {
		pick(MediaLibrary.audioEngine.effects[deck].fx.getEffectNames(2), point, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int type) {
				MediaLibrary.controller.setEffectType(deck, type);
			}
		});
	}

	private void eqPresets(final int deck, Object[] point) {
		pick(DeckEffects.PRESETS, point, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int preset) {
				MediaLibrary.controller.applyEqPreset(deck, preset);
			}
		});
	}

	/** A list dialog whose top left corner is at the desk's screen point {x, y, ...}. */
	private void pick(String[] names, Object[] point, DialogInterface.OnClickListener chosen) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setItems(names, chosen).create();
		WindowManager.LayoutParams at = dialog.getWindow().getAttributes();
		at.gravity = Gravity.TOP | Gravity.LEFT;
		at.x = (Integer) point[0];
		at.y = (Integer) point[1];
		dialog.show();
	}
}
