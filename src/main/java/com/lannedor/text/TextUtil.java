package com.lannedor.text;

public class TextUtil {

	/** True when both are null or equal */
	public static boolean equalsNullSafe(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
