package com.lannedor.geometry;

public class RectUtils {

	/** True when (x, y) lies in the rectangle, left and top edges inclusive, right and bottom exclusive */
	public static boolean contains(float left, float top, float right, float bottom, float x, float y) {
		return x >= left && x < right && y >= top && y < bottom;
	}
}
