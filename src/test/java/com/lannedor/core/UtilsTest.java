/*
 * Checks the Utils helpers the desk reads from. These cover angles around a centre, rotation to a
 * point on a rim, time and number formatting, nearness, colour conversion, insets of texture
 * regions, and scaling a SpriteNode about its centre.
 */
package com.lannedor.core;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.lannedor.scene.GdxTestSupport;
import com.lannedor.scene.SpriteNode;

public class UtilsTest {

	@Test
	public void helpersGiveWhatTheDeskReadsFromThem() {
		// platter angles: counter-clockwise from +x, always 0..360
		Vector3 centre = new Vector3(100, 100, 0);
		assertEquals(90, Utils.angleBetween(centre, new Vector3(100, 200, 0), 0), 0.01f);
		// The point (200, 0) is 100 to the right of the centre and 100 below it, so 45° clockwise
		// from +x reads as 315.
		assertEquals(315, Utils.angleBetween(centre, new Vector3(200, 0, 0), 0), 0.01f);
		// The third argument is added to the angle and the sum wrapped: 0 + 370 gives 10.
		assertEquals(10, Utils.angleBetween(centre, new Vector3(200, 100, 0), 370), 0.01f);
		// the tooltip point on the rim at that angle
		Vector3 rim = Utils.rotate(new Vector3(50, 0, 0), null, 0, 0, 90);
		assertEquals(0, rim.x, 0.001f);
		assertEquals(50, rim.y, 0.001f);

		assertEquals("0:00", Utils.formatTime(-3));
		// 3665.9 s is 61 min 5.9 s. The fraction is dropped, not rounded, minutes do not roll over
		// into hours, and a negative time shows as 0:00.
		assertEquals("61:05", Utils.formatTime(3665.9));
		assertEquals("-2.5", Utils.format(-2.45, 1));
		assertEquals("+0.50", Utils.formatShift(0.5));
		assertTrue(Utils.isNear(10, 30, 20));
		// Nearness includes its limit: a gap of exactly 20 passes, and a gap of 20.5 does not.
		assertFalse(Utils.isNear(10, 30.5f, 20));
		assertEquals(51 / 255f, Utils.rgb(51, 51, 51).g, 0.0001f);

		GdxTestSupport.install();
		TextureRegion region = new TextureRegion(new Texture(new Pixmap(64, 32, Pixmap.Format.RGBA8888)), 8, 0, 48, 32);
		TextureRegion bar = Utils.inset(region, 16, 0, 16, 0);
		// A region at x 8 with width 48, inset by 16 on the left and right, becomes x 24 with
		// width 16. The single-value inset takes 5 from each side, so the height is 32 − 10 = 22.
		assertEquals(24, bar.getRegionX());
		assertEquals(16, bar.getRegionWidth());
		assertEquals(32, bar.getRegionHeight());
		assertEquals(22, Utils.inset(region, 5).getRegionHeight());

		SpriteNode icon = new SpriteNode(region);
		Utils.scale(icon, 0.5f, true);
		// Scaling by 0.5 halves the 48-wide region to 24 and puts the origin at its centre, 12.
		assertEquals(24, icon.getWidth(), 0.001f);
		assertEquals(12, icon.getOriginX(), 0.001f);
	}
}
