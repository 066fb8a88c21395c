/*
 * Feeds 20 s of synthetic stereo click tracks at 120 and then 96 BPM to the tempo detector on slot
 * 0, in chunks of 4096 values. Both the result of the last chunk and getTempo must be within 3
 * BPM. reset must bring the tempo back to 0 between the two tracks.
 */
package com.lannedor.audio;

import static org.junit.Assert.*;

import org.junit.Test;

public class VTempoDetectorTest extends TestAudio {
	/** Interleaved stereo clicks (10 ms bursts of 2 kHz) at bpm, 44100 Hz. */
	static float[] clicks(double bpm, double seconds) {
		float[] s = new float[(int) (44100 * seconds) * 2];
		// This is frames per beat: 120 BPM gives 22050, and 96 BPM gives 27562.5, which rounds to
		// 27563.
		int beat = (int) Math.round(44100 * 60 / bpm);
		for (int f = 0; f < s.length / 2; f++) {
			int t = f % beat;
			// The first 441 frames (10 ms) of each beat carry a 2 kHz burst that fades linearly to
			// 0; the rest of the beat is silent.
			float v = t < 441 ? (float) (0.8 * Math.sin(2 * Math.PI * 2000 * t / 44100.0) * (1 - t / 441.0)) : 0;
			s[2 * f] = s[2 * f + 1] = v;
		}
		return s;
	}

	@Test
	public void findsTheTempoOfAClickTrack() {
		VTempoDetector d = new VTempoDetector(0);
		d.setParameters(1f);
		for (double bpm : new double[] {120, 96}) {
			float[] track = clicks(bpm, 20);
			float last = 0;
			for (int i = 0; i < track.length; i += 4096)
				last = d.processSamples(java.util.Arrays.copyOfRange(track, i, Math.min(track.length, i + 4096)));
			assertEquals(bpm, d.getTempo(), 3);
			assertEquals(bpm, last, 3);
			d.reset();
			assertEquals(0, d.getTempo(), 0);
		}
	}
}
