/*
 * Robolectric tests for the mixer's pressable widgets. Each test builds one control on the
 * application context, flips it with setPressed, and checks the text colour, the bitmap shown and
 * the order in which the release and press listeners fire. Both listeners write to the same calls
 * and views lists, so a test reads one ordered log of "release" and "press" entries together with
 * the view each was given. Constructing a control that has listeners already logs one "release"
 * before any press.
 */
package com.belrano.djmixer;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Both listeners append here, so the list keeps the order of every callback in a test. JUnit
	 * makes a new instance for each test method, so each test starts with an empty list.
	 */
	private final List<String> calls = new ArrayList<String>();
	private final List<View> views = new ArrayList<View>();
	private final ToggleListener release = v -> { calls.add("release"); views.add(v); };
	private final ToggleListener press = v -> { calls.add("press"); views.add(v); };
	/**
	 * The content of these two bitmaps never matters. The tests compare them with assertSame, so
	 * only their identity tells the normal icon from the pressed one.
	 */
	private final Bitmap normalBmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
	private final Bitmap pressedBmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

	/**
	 * The cast assumes the widget set a BitmapDrawable on its icon. Any other drawable fails the
	 * test with a ClassCastException.
	 */
	private static Bitmap shown(ImageView icon) {
		return ((BitmapDrawable) icon.getDrawable()).getBitmap();
	}

	@Test
	public void colorToggleTextViewSwitchesTextColour() {
		ColorToggleTextView view = new ColorToggleTextView(context, Color.RED, Color.BLUE);
		assertEquals(Color.RED, view.getCurrentTextColor());
		view.setPressed(true);
		assertTrue(view.getPressed());
		assertEquals(Color.BLUE, view.getCurrentTextColor());
		view.setPressed(false);
		assertFalse(view.getPressed());
		assertEquals(Color.RED, view.getCurrentTextColor());
	}

	@Test
	public void pressableLayoutTellsItsListenersEveryTime() {
		PressableLayout layout = new PressableLayout(context, release, press);
		layout.setPressed(true);
		// Pressing twice in a row logs "press" both times, so the listener fires even when the
		// pressed state does not change.
		layout.setPressed(true);
		assertTrue(layout.getPressed());
		layout.setPressed(false);
		// The first "release" comes from the constructor, before any setPressed call. The next
		// three entries match the three setPressed calls in order.
		assertEquals(List.of("release", "press", "press", "release"), calls);
		// Every callback receives the layout itself, not a child view.
		for (View v : views)
			assertSame(layout, v);

		// no listeners: nothing to tell
		new PressableLayout(context, null, null).setPressed(true);
	}

	@Test
	public void textButtonLayoutSwitchesLabelColourAndTellsListeners() {
		TextButtonLayout button = new TextButtonLayout(context, "Cue", Color.RED, Color.BLUE, release, press);
		assertEquals(List.of("release"), calls);
		assertEquals("Cue", button.label.getText().toString());
		assertEquals(Color.RED, button.label.getCurrentTextColor());
		button.setPressed(true);
		assertEquals(Color.BLUE, button.label.getCurrentTextColor());
		button.setPressed(false);
		assertEquals(Color.RED, button.label.getCurrentTextColor());
		assertEquals(List.of("release", "press", "release"), calls);
		// Index 1 holds the view passed with the first press, because index 0 is the constructor's
		// release.
		assertSame(button, views.get(1));

		// pressed colour 0 leaves the colour as it is
		TextButtonLayout plain = new TextButtonLayout(context, "Sync", Color.RED, 0, null, null);
		plain.setPressed(true);
		assertEquals(Color.RED, plain.label.getCurrentTextColor());
	}

	@Test
	public void bitmapToggleLayoutSwitchesIconAndLabel() {
		Widgets.BitmapToggleLayout toggle = new Widgets.BitmapToggleLayout(context, "Loop", Color.RED, Color.BLUE, 12f, normalBmp, pressedBmp);
		assertSame(normalBmp, shown(toggle.icon));
		assertEquals(Color.RED, toggle.label.getCurrentTextColor());
		assertEquals("Loop", toggle.label.getText().toString());
		toggle.setPressed(true);
		assertSame(pressedBmp, shown(toggle.icon));
		assertEquals(Color.BLUE, toggle.label.getCurrentTextColor());
		toggle.setPressed(false);
		assertSame(normalBmp, shown(toggle.icon));
		assertEquals(Color.RED, toggle.label.getCurrentTextColor());
	}

	@Test
	public void imageTextButtonSwitchesIconAndLabelAndTellsListeners() {
		Widgets.ImageTextButton button = new Widgets.ImageTextButton(context, 2, release, press, 16, "Play", Color.RED, Color.BLUE, 12f, normalBmp, pressedBmp);
		assertEquals(List.of("release"), calls);
		// The icon starts on the normal bitmap and the label on the normal colour before any
		// press.
		assertSame(normalBmp, shown(button.icon));
		assertEquals(Color.RED, button.label.getCurrentTextColor());
		button.setPressed(true);
		assertSame(pressedBmp, shown(button.icon));
		assertEquals(Color.BLUE, button.label.getCurrentTextColor());
		button.setPressed(false);
		assertSame(normalBmp, shown(button.icon));
		assertEquals(Color.RED, button.label.getCurrentTextColor());
		assertEquals(List.of("release", "press", "release"), calls);
		assertSame(button, views.get(1));
	}
}
