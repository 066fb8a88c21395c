package com.belrano.djmixer;

import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

/**
 * The desk's mixer as the engine's mix step applies it: each deck's block at its channel volume
 * and crossfader gain, the echo knob, then the master volume. The bass, virtualizer and room knobs
 * drive Android's audio effects on the output's session.
 *
 * The crossfader runs from 0 (deck 1 only) to 1 (deck 2 only) with equal-power gains. A shift
 * moves it over the fade time of the side it moves towards (deck 1's time to the left, deck 2's to
 * the right) for the full travel; with auto-fade on, when the audible deck comes within the auto
 * fade time of its track's end, the other deck starts and the fader crosses to it over that time.
 * The knobs: 25 and 26 sit under the desk's "bass / virtualizer" label; 27 picks one of
 * MediaLibrary's reverb rooms; 28 is the echo, after MediaLibrary.delaySeconds.
 */
public class Mixer {
	public interface Listener {
		/** The crossfader moved by itself (a shift or an auto-fade), from the audio thread. */
		void crossfaderMoved(float value);
	}

	/** Knob ids: 25 bass (under "bass"), 26 virtualizer (under "virtualizer"), 27 room, 28 echo. */
	static final int BASS = 25, VIRTUALIZER = 26, ROOM = 27, ECHO = 28, MASTER = 29;

	Listener listener;
	final float[] volume = {1, 1};
	float crossfader = 0.5F;
	/** Knobs 25..29 by id - 25; master volume starts full. */
	final float[] knobs = {0, 0, 0, 0, 1};
	boolean autoFade = true;
	/** Seconds: deck 1's fade, deck 2's fade, auto-fade (the desk's 20s, 6s and 10s). */
	final float[] fadeTimes = {20, 6, 10};

	private boolean fading;
	private float target;
	/** Fader travel per second while fading. */
	private double speed;
	private double gain1 = Math.cos(Math.PI / 4), gain2 = gain1, master = 1;
	private double[] echo;
	private int echoAt;
	BassBoost bassBoost;
	Virtualizer virtualizer;
	PresetReverb reverb;

	/** The stored mixer state (the values last set with the final flag), or the defaults. */
	synchronized void load(SharedPreferences prefs) {
		if(prefs == null) return;
		for(int d = 0; d < 2; d++) {
			volume[d] = prefs.getFloat("mxv" + d, volume[d]);
			fadeTimes[d] = prefs.getFloat("mxft" + d, fadeTimes[d]);
		}
		fadeTimes[2] = prefs.getFloat("mxft2", fadeTimes[2]);
		crossfader = prefs.getFloat("mxcf", crossfader);
		for(int k = 0; k < knobs.length; k++)
			knobs[k] = prefs.getFloat("mxk" + (25 + k), knobs[k]);
		autoFade = prefs.getBoolean("mxaf", autoFade);
		gain1 = crossfaderGain(0);
		gain2 = crossfaderGain(1);
		master = knobs[MASTER - 25];
	}

	private static void save(String key, float value) {
		if(MediaLibrary.prefs != null) MediaLibrary.prefs.edit().putFloat(key, value).apply();
	}

	/** Channel volume 0..1; the final value is kept for the next start. */
	public synchronized void setVolume(int deck, float value, boolean last) {
		volume[deck] = value;
		if(last) save("mxv" + deck, value);
	}

	/** The desk's fader: stops a shift or auto-fade under way; the final value is kept. */
	public synchronized void setCrossfader(float value, boolean last) {
		fading = false;
		crossfader = value;
		if(last) save("mxcf", value);
	}

	/** Knob 25..29 at 0..1; the final value is kept. */
	public synchronized void setKnob(int id, float value, boolean last) {
		knobs[id - 25] = value;
		applyEffects();
		if(last) save("mxk" + id, value);
	}

	public synchronized void setAutoFade(boolean on) {
		autoFade = on;
		if(MediaLibrary.prefs != null) MediaLibrary.prefs.edit().putBoolean("mxaf", on).apply();
	}

	/** Fade time in seconds: 0 deck 1's, 1 deck 2's, 2 auto-fade's. */
	public synchronized void setFadeTime(int which, float seconds) {
		fadeTimes[which] = seconds;
		save("mxft" + which, seconds);
	}

	/** A shift button: the fader moves to value over the time of the side it moves towards. */
	public synchronized void shift(float value) {
		fadeTo(value, fadeTimes[value < crossfader ? 0 : 1]);
	}

	private void fadeTo(float value, float seconds) {
		target = value;
		speed = seconds > 0 ? 1 / seconds : Double.MAX_VALUE;
		fading = true;
	}

	/** Equal-power gain of a deck at the fader's position. */
	private double crossfaderGain(int deck) {
		double angle = crossfader * Math.PI / 2;
		return deck == 0 ? Math.cos(angle) : Math.sin(angle);
	}

	/**
	 * Mixes the decks' blocks (interleaved stereo, n frames each) into out: channel volume and
	 * crossfader per deck, then the echo and the master volume; gains glide across the block.
	 */
	synchronized void mix(Deck[] decks, double[][] blocks, double[] out, int n) {
		startAutoFade(decks);
		if(fading) {
			double step = speed * n / AudioEngine.SAMPLE_RATE;
			crossfader = (float) (Math.abs(target - crossfader) <= step ? target : crossfader + Math.signum(target - crossfader) * step);
			fading = crossfader != target;
			if(listener != null) listener.crossfaderMoved(crossfader);
		}
		double to1 = volume[0] * crossfaderGain(0), to2 = volume[1] * crossfaderGain(1), toMaster = knobs[MASTER - 25];
		for(int i = 0; i < n; i++) {
			double t = (i + 1) / (double) n;
			double g1 = gain1 + (to1 - gain1) * t, g2 = gain2 + (to2 - gain2) * t;
			out[2 * i] = blocks[0][2 * i] * g1 + blocks[1][2 * i] * g2;
			out[2 * i + 1] = blocks[0][2 * i + 1] * g1 + blocks[1][2 * i + 1] * g2;
		}
		echo(out, n);
		for(int i = 0; i < n; i++) {
			double m = master + (toMaster - master) * (i + 1) / n;
			out[2 * i] *= m;
			out[2 * i + 1] *= m;
		}
		gain1 = to1;
		gain2 = to2;
		master = toMaster;
	}

	/**
	 * Auto-fade: near the end of the audible deck's track (its length known), the other deck, loaded
	 * and stopped, starts and the fader crosses to it (a playing other deck is being mixed by hand).
	 */
	private void startAutoFade(Deck[] decks) {
		if(!autoFade || fading || crossfader == 0.5F) return;
		Deck audible = decks[crossfader < 0.5F ? 0 : 1], other = decks[crossfader < 0.5F ? 1 : 0];
		if(!audible.isPlaying() || audible.getDuration() <= 0 || other.isPlaying() || other.path == null || other.getDuration() <= 0) return;
		if((audible.getDuration() - audible.getPosition()) / audible.getTempo() > fadeTimes[2]) return;
		other.setPlaying(true);
		fadeTo(other.index, fadeTimes[2]);
	}

	/**
	 * The echo knob: each block is heard again MediaLibrary.delaySeconds later, fed back at up to
	 * 0.6 times its level at the knob's full turn.
	 */
	private void echo(double[] out, int n) {
		double amount = knobs[ECHO - 25] * 0.6;
		int length = Math.max(1, Math.round(MediaLibrary.delaySeconds * AudioEngine.SAMPLE_RATE)) * 2;
		if(amount == 0) {
			echo = null;
			return;
		}
		if(echo == null || echo.length != length) {
			echo = new double[length];
			echoAt = 0;
		}
		for(int i = 0; i < n * 2; i++) {
			out[i] += echo[echoAt] * amount;
			echo[echoAt] = out[i];
			echoAt = (echoAt + 1) % length;
		}
	}

	/** Puts the bass boost, virtualizer and room reverb on the output's audio session. */
	synchronized void attach(int session) {
		try {
			bassBoost = new BassBoost(0, session);
			virtualizer = new Virtualizer(0, session);
			reverb = new PresetReverb(0, session);
		}catch(RuntimeException e) {
			// The device has none of these effects: the knobs do nothing.
			e.printStackTrace();
		}
		applyEffects();
	}

	synchronized void detach() {
		for(AudioEffect effect : new AudioEffect[]{bassBoost, virtualizer, reverb})
			if(effect != null) effect.release();
		bassBoost = null;
		virtualizer = null;
		reverb = null;
	}

	/** Bass and virtualizer strengths are 0..1000; the room knob picks one of MediaLibrary's rooms. */
	private void applyEffects() {
		try {
			if(bassBoost != null) {
				bassBoost.setStrength((short) Math.round(knobs[BASS - 25] * 1000));
				bassBoost.setEnabled(knobs[BASS - 25] > 0);
			}
			if(virtualizer != null) {
				virtualizer.setStrength((short) Math.round(knobs[VIRTUALIZER - 25] * 1000));
				virtualizer.setEnabled(knobs[VIRTUALIZER - 25] > 0);
			}
			if(reverb != null && MediaLibrary.roomIds != null) {
				short room = MediaLibrary.roomIds[Math.round(knobs[ROOM - 25] * (MediaLibrary.roomIds.length - 1))];
				reverb.setPreset(room);
				reverb.setEnabled(room != PresetReverb.PRESET_NONE);
			}
		}catch(RuntimeException e) {
			e.printStackTrace();
		}
	}
}
