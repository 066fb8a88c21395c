package com.lannedor.audio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import com.belrano.djmixer.AudioEngine;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * What the native audio tests share: the library loaded (by the program's audio class) and a temporary folder, and
 * small audio the tests make themselves: sine tones and 16-bit WAV files, optionally tagged with ID3v2.4.
 */
public abstract class TestAudio {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		new AudioEngine();
	}

	/** Interleaved 16-bit sine, the same on every channel. */
	static short[] sine(int rate, int channels, double hz, double seconds) {
		short[] s = new short[(int) (rate * seconds) * channels];
		for (int i = 0; i < s.length; i++)
			s[i] = (short) Math.round(16000 * Math.sin(2 * Math.PI * hz * (i / channels) / rate));
		return s;
	}

	static double[] toDoubles(short[] s) {
		double[] d = new double[s.length];
		for (int i = 0; i < s.length; i++)
			d[i] = s[i] / 32768.0;
		return d;
	}

	/** A WAV file; tags (ID3 frame id, text, ...) go in an "id3 " chunk. */
	static File wav(File f, int rate, int channels, short[] samples, String... tags) throws IOException {
		byte[] id3 = id3(tags);
		int id3Chunk = tags.length == 0 ? 0 : 8 + id3.length + (id3.length & 1);
		ByteBuffer b = ByteBuffer.allocate(44 + id3Chunk + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(b.capacity() - 8).put("WAVEfmt ".getBytes()).putInt(16);
		b.putShort((short) 1).putShort((short) channels).putInt(rate).putInt(rate * channels * 2);
		b.putShort((short) (channels * 2)).putShort((short) 16);
		if (id3Chunk > 0) {
			b.put("id3 ".getBytes()).putInt(id3.length).put(id3);
			if ((id3.length & 1) == 1)
				b.put((byte) 0);
		}
		b.put("data".getBytes()).putInt(samples.length * 2);
		for (short s : samples)
			b.putShort(s);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(b.array());
		}
		return f;
	}

	private static byte[] id3(String[] tags) {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		for (int i = 0; i + 1 < tags.length; i += 2) {
			byte[] text = tags[i + 1].getBytes(StandardCharsets.UTF_8);
			frames.writeBytes(tags[i].getBytes());
			frames.writeBytes(syncsafe(text.length + 1));
			frames.writeBytes(new byte[] {0, 0, 3}); // flags, UTF-8
			frames.writeBytes(text);
		}
		ByteArrayOutputStream tag = new ByteArrayOutputStream();
		tag.writeBytes(new byte[] {'I', 'D', '3', 4, 0, 0});
		tag.writeBytes(syncsafe(frames.size()));
		tag.writeBytes(frames.toByteArray());
		return tag.toByteArray();
	}

	private static byte[] syncsafe(int n) {
		return new byte[] {(byte) (n >> 21 & 127), (byte) (n >> 14 & 127), (byte) (n >> 7 & 127), (byte) (n & 127)};
	}
}
