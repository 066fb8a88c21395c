/*
 * Checks the native extractor on two slots at once. A 22050 Hz mono file is decoded to 44100 Hz
 * stereo while a second file is read on slot 1. The test checks durations in seconds and in
 * time-stamp units, the total count of values and the tone's zero crossings, and that seeks land
 * where asked. A second test checks that a missing file or a non-audio file throws an IOException
 * with a fixed message.
 */
package com.lannedor.audio;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import org.junit.Test;

public class FFMediaExtractorTest extends TestAudio {
	@Test
	public void decodesToStereoAtTheAskedRateAndSeeks() throws IOException {
		// 2 s of mono 441 Hz at 22050 Hz, read back as stereo at 44100 Hz
		File mono = TestAudio.wav(tmp.newFile("a.wav"), 22050, 1, TestAudio.sine(22050, 1, 441, 2));
		FFMediaExtractor x = new FFMediaExtractor(0, 44100);
		x.setDataSource(mono.getPath());
		// a second deck on slot 1 at the same time, on another file
		FFMediaExtractor y = new FFMediaExtractor(1, 44100);
		y.setDataSource(TestAudio.wav(tmp.newFile("b.wav"), 44100, 2, TestAudio.sine(44100, 2, 441, 1)).getPath());
		assertEquals(2.0, x.getDuration(), 1e-3);
		assertEquals(1.0, y.getDuration(), 1e-3);
		// The duration in time-stamp units, times the pts-to-seconds factor, must give the same 2
		// s, and the two conversion factors must be reciprocals.
		assertEquals(2.0, x.getDurationPts() * x.getPtsToSec(), 1e-3);
		assertEquals(1 / x.getPtsToSec(), x.getSecToPts(), 1e-6);

		int values = 0, crossings = 0;
		double last = 0;
		// x reads in chunks of 4096 while y reads 1000 at a time alongside it, which checks that
		// the slots keep separate decoding state. Each stereo pair from x must be equal because
		// the mono source is copied to both channels.
		while (!x.isFinished()) {
			double[] b = x.readSamples(4096);
			y.readSamples(1000);
			for (int i = 0; i < b.length; i += 2) {
				assertEquals(b[i], b[i + 1], 1e-9);
				if (last < 0 && b[i] >= 0)
					crossings++;
				last = b[i];
			}
			values += b.length;
			assertTrue(b.length > 0 || x.isFinished());
		}
		// 2 s × 44100 frames × 2 channels is 176400 values, allowed to be off by 64. A 441 Hz tone
		// over 2 s has 882 upward zero crossings.
		assertEquals(2 * 44100 * 2, values, 64);
		assertEquals(882, crossings, 2);
		assertEquals(0, x.readSamples(100).length);
		assertFalse(y.isFinished());

		// seeks land where asked, in seconds and in time-stamp units
		x.seekTo(1.5);
		assertFalse(x.isFinished());
		assertEquals(1.5, x.getCurrentPosition(), 1e-9);
		// 2000 interleaved values are 1000 stereo frames, so the position moves on by 1000 / 44100
		// s.
		double[] b = x.readSamples(2000);
		assertEquals(2000, b.length);
		assertEquals(1.5 + 1000 / 44100.0, x.getCurrentPosition(), 1e-9);
		double want = 16000 / 32768.0 * Math.sin(2 * Math.PI * 441 * 1.5);
		assertEquals(want, b[0], 0.02);
		assertEquals(Math.sin(2 * Math.PI * 441 * (1.5 + 10 / 44100.0)) * 16000 / 32768.0, b[20], 0.02);

		long pts = Math.round(0.5 * x.getSecToPts());
		x.seekToPts(pts, 0);
		assertEquals(pts, x.getCurrentPts(0), 1e-6);
		assertEquals(0.5, x.getCurrentPosition(), 1e-9);
		// 64 values are 32 stereo frames, which is why the position below advances by 32 / 44100
		// s.
		double[] part = x.readSamplesPartial(64);
		assertEquals(64, part.length);
		assertTrue(x.isPartiallyDecoded());
		assertEquals(0.5 + 32 / 44100.0, x.getCurrentPts(0) * x.getPtsToSec(), 1e-9);
		// Seeking back to time stamp 0 lands on the tone's start, where sin(0) is 0.
		x.seekToPtsBack(0, 0);
		assertEquals(0, x.readSamples(2)[0], 1e-3);
		x.release();
		y.release();
	}

	@Test
	public void aFileItCannotOpenThrows() throws IOException {
		FFMediaExtractor x = new FFMediaExtractor(2, 44100);
		File text = tmp.newFile("notes.wav");
		java.nio.file.Files.writeString(text.toPath(), "not audio at all");
		// Both a path that does not exist and a file named .wav that holds plain text must fail
		// with the same message. After both failures the extractor must still not report itself
		// finished.
		for (String path : new String[] {tmp.getRoot() + "/missing.mp3", text.getPath()}) {
			try {
				x.setDataSource(path);
				fail(path);
			} catch (IOException e) {
				assertEquals("MediaExtractor Exception - " + path, e.getMessage());
			}
		}
		assertFalse(x.isFinished());
		x.release();
	}
}
