/*
 * Records a one-second stereo 330 Hz tone to a FLAC file on recorder slot 0. It then reads the
 * file back with the extractor on slot 0 and expects every value to match the input within 1e-9.
 * Along the way it checks that writes fail once recording has stopped and that an unknown file
 * extension makes startRecording return a negative value.
 */
package com.lannedor.audio;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;

public class FFAudioRecorderTest extends TestAudio {
	@Test
	public void recordsAFileTheExtractorReadsBack() throws Exception {
		short[] tone = TestAudio.sine(44100, 2, 330, 1);
		File flac = new File(tmp.getRoot(), "take.flac");
		FFAudioRecorder rec = new FFAudioRecorder(0);
		assertEquals(0, rec.startRecording(44100, flac.getPath()));
		// The 44100 × 2 = 88200 values go in as 29 full chunks of 3000 and one last chunk of 1200,
		// which Math.min clips at the end of the tone.
		for (int i = 0; i < tone.length; i += 3000)
			assertTrue(rec.writeSamples(Arrays.copyOfRange(tone, i, Math.min(tone.length, i + 3000))));
		rec.stopRecording();
		assertFalse(rec.writeSamples(tone));
		// the extension picks the format
		assertEquals("fLaC", new String(Files.readAllBytes(flac.toPath()), 0, 4, "ISO-8859-1"));
		assertTrue(rec.startRecording(44100, new File(tmp.getRoot(), "take.nosuchformat").getPath()) < 0);
		rec.release();

		FFMediaExtractor x = new FFMediaExtractor(0, 44100);
		x.setDataSource(flac.getPath());
		assertEquals(1.0, x.getDuration(), 1e-3);
		// Asking for 100 more values than were written checks that the read stops at the end of
		// the file, with exactly 88200 values coming back.
		double[] back = x.readSamples(tone.length + 100);
		assertEquals(tone.length, back.length);
		assertArrayEquals(TestAudio.toDoubles(tone), back, 1e-9);
		assertTrue(x.isFinished());
		x.release();
	}
}
