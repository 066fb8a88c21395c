/*
 * Runs ten blocks of 0.1 s of 440 Hz stereo tone through the effects on slot 0, first with effect
 * type 1 and then after switching to type 2. For each type the summed absolute difference from the
 * dry input must exceed 1000.
 */
package com.lannedor.audio;

import static org.junit.Assert.*;

import org.junit.Test;

public class SoundEffectsNativeTest extends TestAudio {
	@Test
	public void flangerAndVibratoChangeABlock() {
		SoundEffects fx = new SoundEffects(0, 1, 44100, 2);
		for (String name : new String[] {"Flanger", "Vibrato"}) {
			assertEquals(name, fx.getCurrentEffectName());
			fx.setEffectVolume(0.8, 0.9);
			assertEquals(0.8, fx.getEffectValue(), 0);
			assertEquals(0.9, fx.getVolumeValue(), 0);
			fx.setEnabled(true);
			double diff = 0;
			for (int block = 0; block < 10; block++) {
				double[] in = TestAudio.toDoubles(TestAudio.sine(44100, 2, 440, 0.1));
				// The output may be longer than the input; only the first in.length values are
				// compared.
				double[] out = fx.process(in.clone());
				assertTrue(out.length >= in.length);
				for (int i = 0; i < in.length; i++)
					diff += Math.abs(out[i] - in[i]);
			}
			assertTrue(name + " " + diff, diff > 1000);
			fx.setEffectType(2);
		}
		fx.release();
	}
}
