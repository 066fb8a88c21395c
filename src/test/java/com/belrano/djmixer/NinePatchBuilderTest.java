/*
 * Robolectric tests that build a nine-patch chunk from stretch ranges over a 20 by 10 bitmap and
 * check its bytes, then wrap the same bitmap as a NinePatch and as a NinePatchDrawable.
 */
package com.belrano.djmixer;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NinePatchBuilderTest {
	/**
	 * Every builder in this class draws over this bitmap, so its 20 and 10 are the bounds used
	 * when nothing is given to stretch.
	 */
	private final Bitmap bmp = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);

	private NinePatchBuilder builder() {
		return new NinePatchBuilder(RuntimeEnvironment.getApplication().getResources(), bmp);
	}

	/** The chunk after its 4-byte header, as native-order ints. */
	private static int[] ints(byte[] chunk) {
		// slice() starts the view at byte 4 and resets the byte order to big-endian, so the native
		// order has to be set after it.
		IntBuffer ib = ByteBuffer.wrap(chunk, 4, chunk.length - 4).slice().order(ByteOrder.nativeOrder()).asIntBuffer();
		int[] out = new int[ib.remaining()];
		ib.get(out);
		return out;
	}

	@Test
	public void chunkHoldsHeaderSortedStopsAndNoColours() {
		// (5, 3) gives the range 5..8 and {0, 2} gives 0..2; the chunk sorts them into x stops 0,
		// 2, 5, 8, and {4, 2} gives y stops 4, 6.
		byte[] chunk = builder().addHorizontalStretch(5, 3).addHorizontalStretches(new int[]{0, 2})
				.addVerticalStretches(new int[]{4, 2}).toChunkBytes();

		// Header: four x stops, two y stops, nine colours.
		assertArrayEquals(new byte[]{1, 4, 2, 9}, new byte[]{chunk[0], chunk[1], chunk[2], chunk[3]});
		// Seven zero ints, then the stops, then nine colour entries of 1.
		assertArrayEquals(new int[]{0, 0, 0, 0, 0, 0, 0, 0, 2, 5, 8, 4, 6, 1, 1, 1, 1, 1, 1, 1, 1, 1}, ints(chunk));

		// no stretches: the whole width and height stretch
		byte[] plain = builder().toChunkBytes();
		assertArrayEquals(new byte[]{1, 2, 2, 9}, new byte[]{plain[0], plain[1], plain[2], plain[3]});
		// With no ranges the stops are 0..20 and 0..10.
		assertArrayEquals(new int[]{0, 0, 0, 0, 0, 0, 0, 0, 20, 0, 10, 1, 1, 1, 1, 1, 1, 1, 1, 1}, ints(plain));
	}

	@Test
	public void buildsANinePatchAndADrawableOverTheBitmap() {
		NinePatch patch = builder().addHorizontalStretch(5, 10).toNinePatch();
		// The patch holds the very bitmap it was given, not a copy.
		assertSame(bmp, patch.getBitmap());
		assertEquals(20, patch.getWidth());
		assertEquals(10, patch.getHeight());

		NinePatchDrawable drawable = builder().addVerticalStretch(2, 6).toDrawable();
		assertEquals(20, drawable.getIntrinsicWidth());
		assertEquals(10, drawable.getIntrinsicHeight());
	}
}
