package com.belrano.djmixer;

import android.content.Context;

/**
 * The audio side's controller. So far it only keeps the settings that MediaLibrary.init reads
 * from the preferences; the rest comes with the audio issues.
 */
public class AudioController {
	/** preference "tp", default "def_" */
	public String tp;
	/** preference "oa", default false */
	public boolean oa;
	/** preference "op", default "" */
	public String op;

	public void loadSettings(Context context, String tp, boolean oa, String op) {
		this.tp = tp;
		this.oa = oa;
		this.op = op;
	}
}
