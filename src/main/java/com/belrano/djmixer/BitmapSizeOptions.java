package com.belrano.djmixer;

import android.content.Context;
import android.graphics.BitmapFactory;

/** Decoding options whose inSampleSize keeps a decoded image near the wanted size */
public class BitmapSizeOptions {
	public BitmapFactory.Options options = new BitmapFactory.Options();

	public BitmapSizeOptions(Context context, int resId, int width, int height) {
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		sampleFor(width, height);
	}

	public BitmapSizeOptions(String path, int width, int height) {
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		sampleFor(width, height);
	}

	/** The largest power of two that keeps both sides at least the wanted size */
	private void sampleFor(int width, int height) {
		int sample = 1;
		while(options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
			sample *= 2;
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
	}
}
