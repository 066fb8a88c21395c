package com.belrano.djmixer;

import com.lannedor.audio.FFfilters;
import com.lannedor.audio.SoundEffects;

/**
 * One deck's EQ and effect, in the deck's path before the mix: the audio library's FFfilters
 * equalizer (ten octave bands, gains in dB) and SoundEffects (Delay, Flanger, Vibrato, Cutter),
 * both on the deck's handle. The pad's two fractions, row first, are the effect's two values.
 */
public class DeckEffects {
	/** FFfilters' filter id of the equalizer. */
	static final int EQUALIZER = 2;
	public static final int BANDS = 10;
	public static final double MIN_DB = -12, MAX_DB = 12;
	/** The EQ presets the picker offers, and their gains in dB from 31 Hz to 16 kHz. */
	public static final String[] PRESETS = {"Flat", "Bass boost", "Bass cut", "Treble boost", "Vocal", "Dance"};
	static final double[][] PRESET_GAINS = {
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{9, 8, 6, 3, 0, 0, 0, 0, 0, 0},
		{-12, -12, -9, -5, -1, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 1, 3, 6, 8, 9},
		{-4, -3, -1, 1, 4, 5, 4, 2, 0, -2},
		{7, 6, 3, 0, -2, -1, 0, 3, 5, 6},
	};
	/** The effect the desk's label starts with. */
	static final int FLANGER = 1;

	public final FFfilters eq;
	public final SoundEffects fx;
	final double[] gains = new double[BANDS];
	String preset = PRESETS[0];
	private double row, column;

	DeckEffects(int deck) {
		eq = new FFfilters(deck);
		fx = new SoundEffects(deck, FLANGER, AudioEngine.SAMPLE_RATE, 2);
		row = fx.getEffectValue();
		column = fx.getVolumeValue();
	}

	/** Runs one block (interleaved stereo) through the EQ and then the effect. */
	synchronized double[] process(double[] block) {
		if(eq.hasFilters()) block = eq.applyFilters(block);
		if(fx.isEnabled()) block = fx.process(block);
		return block;
	}

	synchronized void setEqOn(boolean on) {
		eq.enableFilter(EQUALIZER, on);
	}

	synchronized boolean isEqOn() {
		return eq.isFilterEnabled(EQUALIZER);
	}

	synchronized void setGain(int band, double db) {
		gains[band] = db;
		eq.setEqualizerGain(band, db);
	}

	/** A preset's gains, and the EQ on. */
	synchronized void applyPreset(int index) {
		preset = PRESETS[index];
		for(int band = 0; band < BANDS; band++)
			setGain(band, PRESET_GAINS[index][band]);
		setEqOn(true);
	}

	/** The pad's fractions, row first, as the effect's two values. */
	void setPad(double row, double column) {
		this.row = row;
		this.column = column;
		fx.setEffectVolume(row, column);
	}

	/** Another effect at the same pad position, on if the last one was. */
	void setEffectType(int type) {
		boolean on = fx.isEnabled();
		fx.setEffectType(type);
		fx.setEffectVolume(row, column);
		if(on) fx.setEnabled(true);
	}

	/** The 81/82 push: on, the effect's name and the pad fractions read back (Cutter's value comes inverted). */
	Object[] fxState() {
		String name = fx.getCurrentEffectName();
		double value = fx.getEffectValue();
		if(name.equals("Cutter")) value = 1 - value;
		return new Object[]{fx.isEnabled(), name, value, fx.getVolumeValue()};
	}
}
