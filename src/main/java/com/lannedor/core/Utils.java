package com.lannedor.core;

import java.util.Locale;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.lannedor.scene.Node;

/** Static helpers for building and labelling the scene. */
public class Utils {

	/** A colour from 0..255 channels, opaque. */
	public static Color rgb(int r, int g, int b) {
		return new Color(r / 255f, g / 255f, b / 255f, 1f);
	}

	/**
	 * Rotates v in place about the pivot (the origin when null) by the given angles in degrees,
	 * first about x, then y, then z, and returns it.
	 */
	public static Vector3 rotate(Vector3 v, Vector3 pivot, float degreesX, float degreesY, float degreesZ) {
		if (pivot != null)
			v.sub(pivot);
		v.rotate(Vector3.X, degreesX).rotate(Vector3.Y, degreesY).rotate(Vector3.Z, degreesZ);
		if (pivot != null)
			v.add(pivot);
		return v;
	}

	/** The region less inset pixels on every side. */
	public static TextureRegion inset(TextureRegion region, int inset) {
		return inset(region, inset, inset, inset, inset);
	}

	/** The region less the given pixels on the left, top, right and bottom. */
	public static TextureRegion inset(TextureRegion region, int left, int top, int right, int bottom) {
		return new TextureRegion(region, left, top, region.getRegionWidth() - left - right, region.getRegionHeight() - top - bottom);
	}

	/** Scales the node's size by factor, and its origin too when withOrigin is true. */
	public static void scale(Node node, float factor, boolean withOrigin) {
		float originX = node.getOriginX(), originY = node.getOriginY();
		node.setSize(node.getWidth() * factor, node.getHeight() * factor);
		if (withOrigin)
			node.setOrigin(originX * factor, originY * factor);
	}

	/** The value with the given number of decimals. */
	public static String format(double value, int decimals) {
		return String.format(Locale.US, "%." + decimals + "f", value);
	}

	/** Seconds as m:ss (negative counts as 0). */
	public static String formatTime(double seconds) {
		long total = (long) Math.max(0, seconds);
		return String.format(Locale.US, "%d:%02d", total / 60, total % 60);
	}

	/** A shift with its sign and two decimals. */
	public static String formatShift(double shift) {
		return String.format(Locale.US, "%+.2f", shift);
	}

	public static boolean isNear(float a, float b, float tolerance) {
		return Math.abs(a - b) <= tolerance;
	}

	/**
	 * The angle in degrees (0..360) of point as seen from centre in the x-y plane, counter-clockwise
	 * from the x axis, plus offset.
	 */
	public static float angleBetween(Vector3 centre, Vector3 point, float offset) {
		float angle = MathUtils.atan2(point.y - centre.y, point.x - centre.x) * MathUtils.radiansToDegrees + offset;
		angle %= 360f;
		return angle < 0 ? angle + 360f : angle;
	}
	/**
	 * Lines nodes up one after another from the first one's place: down the y axis when vertical
	 * (each node below the one before), else along x; backwards (up, or to the left) when reverse.
	 */
	public static void arrange(boolean vertical, boolean reverse, Node[] nodes) {
		for (int i = 1; i < nodes.length; i++) {
			Node before = nodes[i - 1], node = nodes[i];
			if (vertical)
				node.setY(before.getY() + (reverse ? before.getHeight() : -node.getHeight()));
			else
				node.setX(before.getX() + (reverse ? -node.getWidth() : before.getWidth()));
		}
	}

	/** Shrinks the label's text, when it is wider than width, until it fits. */
	public static void fitText(com.lannedor.scene.Label label, float width) {
		float textWidth = label.getWidth();
		if (textWidth > width)
			label.setFontScale(label.getScale().x * width / textWidth);
	}
}
