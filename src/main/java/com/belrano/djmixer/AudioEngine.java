package com.belrano.djmixer;

/**
 * The audio side's engine. Loading this class loads the audio library's native code, once,
 * before any native call of com.lannedor.audio.
 */
public class AudioEngine {
	static {
		System.loadLibrary("lannedoraudio");
	}
}
