package com.belrano.djmixer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.File;

/** Album art helpers: scaling, the disc shape and the art cache folder */
public class ImageUtils {
	/** The art cache folder, ending with a separator */
	public static String cacheDir;

	public static void init(Context context) {
		cacheDir = new File(context.getCacheDir(), "discs").getAbsolutePath() + File.separator;
	}

	public static void ensureCacheDir() {
		new File(cacheDir).mkdirs();
	}

	/** The bitmap scaled to width x height; null gives null */
	public static Bitmap scale(Bitmap bitmap, int width, int height, boolean filter) {
		if(bitmap == null)
			return null;
		return Bitmap.createScaledBitmap(bitmap, width, height, filter);
	}

	/** A copy with everything outside the inscribed circle transparent; null gives null */
	public static Bitmap toDiscShape(Bitmap bitmap, boolean antiAlias) {
		if(bitmap == null)
			return null;
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		Bitmap disc = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setAntiAlias(antiAlias);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(disc).drawCircle(width / 2.0F, height / 2.0F, Math.min(width, height) / 2.0F, paint);
		return disc;
	}
}
