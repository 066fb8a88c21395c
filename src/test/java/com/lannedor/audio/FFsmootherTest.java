/*
 * Feeds the smoother values that alternate between 1.5 and 0.5. With a window of 4, every interior
 * output must lie within 0.5/9 of the mean 1, since nine values leave one unpaired ±0.5. A window
 * of 0 must return the input unchanged.
 */
package com.lannedor.audio;

import static org.junit.Assert.*;

import org.junit.Test;

public class FFsmootherTest extends TestAudio {
	@Test
	public void smoothsNoisyValuesTowardsTheirMean() {
		double[] noisy = new double[200];
		for (int i = 0; i < noisy.length; i++)
			noisy[i] = 1 + (i % 2 == 0 ? 0.5 : -0.5);
		FFsmoother s = new FFsmoother();
		double[] out = s.smooth(noisy, 4);
		assertEquals(noisy.length, out.length);
		for (int i = 4; i < out.length - 4; i++)
			assertEquals(1, out[i], 0.5 / 9 + 1e-12);
		assertArrayEquals(noisy, s.smooth(noisy, 0), 0);
		s.release();
	}
}
