/*
 * Builds WAV files that carry ID3v2.4 frames in an id3 chunk and reads them with TagEditor on slot
 * 0. It checks text, number and duration fields, that an untagged file gives null text and zero
 * numbers, and that a failed load clears everything left from the previous file.
 */
package com.lannedor.audio;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;

public class TagEditorTest extends TestAudio {
	@Test
	public void readsTheTagsOfAFileAndClearsTheSlotWhenALoadFails() throws Exception {
		// 1.5 s of mono audio at 8000 Hz is 12000 frames, so the duration read back is 1500 ms.
		File tagged = TestAudio.wav(tmp.newFile("t.wav"), 8000, 1, TestAudio.sine(8000, 1, 440, 1.5),
				"TIT2", "Nachtzug", "TPE1", "Ëlla", "TALB", "Gleise", "TCON", "House", "TBPM", "124.5",
				"TDRC", "2021", "TRCK", "3/12");
		TagEditor tags = new TagEditor(tagged.getPath(), 0);
		assertTrue(tags.loaded);
		assertEquals("Nachtzug", tags.getTitle());
		assertEquals("Ëlla", tags.getArtist());
		assertEquals("Gleise", tags.getAlbum());
		assertEquals("House", tags.getGenre());
		assertNull(tags.getComposer());
		// The TBPM text 124.5 must come back as the float 124.5.
		assertEquals(124.5f, tags.getBpm(), 0);
		assertEquals(2021, tags.getYear());
		// The track text 3/12 must yield 3, the number before the slash.
		assertEquals(3, tags.getTrack());
		assertEquals(1500, tags.getDuration()); // milliseconds, as MediaStore keeps it

		// an untagged file: absent tags are null
		assertTrue(tags.load(TestAudio.wav(tmp.newFile("u.wav"), 8000, 1, TestAudio.sine(8000, 1, 440, 0.5)).getPath()));
		assertNull(tags.getTitle());
		assertEquals(0, tags.getBpm(), 0);
		assertEquals(500, tags.getDuration());

		// a failed load leaves nothing of the last file behind
		tags.load(tagged.getPath());
		assertFalse(tags.load(new File(tmp.getRoot(), "gone.mp3").getPath()));
		assertNull(tags.getTitle());
		assertNull(tags.getArtist());
		assertEquals(0, tags.getYear());
		assertEquals(0, tags.getDuration());
	}
}
