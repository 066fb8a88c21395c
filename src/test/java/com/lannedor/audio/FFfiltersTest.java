/*
 * Checks the native filter chain. Half a second of 44100 Hz stereo sine is run through
 * applyFilters, and the energy of the output's second half is compared with the input's. The test
 * checks that with nothing enabled the output is unchanged, that an equalizer band boosts or cuts
 * its frequency, and that a second slot with bass enabled leaves the first slot's settings alone.
 */
package com.lannedor.audio;

import static org.junit.Assert.*;

import org.junit.Test;

public class FFfiltersTest extends TestAudio {
	/**
	 * These are the filter and band indices as this test passes them to enableFilter and
	 * setEqualizerGain.
	 */
	static final int BASS = 0, EQ = 2, BAND_1K = 5;

	/** Output energy over input energy, on the second half of the block (past the filters' settling). */
	static double gain(FFfilters f, double hz) {
		double[] in = TestAudio.toDoubles(TestAudio.sine(44100, 2, hz, 0.5));
		double[] out = f.applyFilters(in.clone());
		assertEquals(in.length, out.length);
		double a = 0, b = 0;
		for (int i = in.length / 2; i < in.length; i++) {
			a += in[i] * in[i];
			b += out[i] * out[i];
		}
		return b / a;
	}

	@Test
	public void theEqualizerChangesTheEnergyOfItsBand() {
		FFfilters f = new FFfilters(0);
		assertFalse(f.hasFilters());
		assertEquals(1, gain(f, 1000), 1e-12);

		f.setEqualizerGain(BAND_1K, 12);
		assertEquals(12, f.getEqualizerGain(BAND_1K), 0);
		f.enableFilter(EQ, true);
		assertTrue(f.isFilterEnabled(EQ) && f.hasFilters());
		// A gain of +12 dB is an energy ratio of 10^(12/10) = 10^1.2, about 15.8; the tolerance of
		// 2 allows for the shape of the band.
		assertEquals(Math.pow(10, 1.2), gain(f, 1000), 2);
		assertEquals(1, gain(f, 60), 0.3);
		// a change while running, then another deck's slot with its own settings
		f.setEqualizerGain(BAND_1K, -12);
		// A gain of −12 dB gives an energy ratio of 10^-1.2, about 0.063.
		assertEquals(Math.pow(10, -1.2), gain(f, 1000), 0.03);
		FFfilters g = new FFfilters(1);
		g.enableFilter(BASS, true);
		g.setBass(12);
		assertTrue(gain(g, 60) > 8);
		assertEquals(1, gain(g, 4000), 0.3);
		// Slot 1's bass setting must leave slot 0's equalizer result unchanged.
		assertEquals(Math.pow(10, -1.2), gain(f, 1000), 0.03);

		f.enableFilter(EQ, false);
		assertFalse(f.hasFilters());
		assertEquals(1, gain(f, 1000), 1e-12);
		f.release();
		g.release();
	}
}
