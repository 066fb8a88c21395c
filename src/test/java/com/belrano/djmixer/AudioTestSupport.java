package com.belrano.djmixer;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAudioTrack;

import com.lannedor.core.Dispatcher;

/** What the audio tests share: the program started on a folder with the AudioTrack's bytes captured, tone WAVs, the desk's fields. */
public abstract class AudioTestSupport {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Device device;
	Dispatcher bridge;
	/** Frames run before listen listens, so that the blocks the engine mixed ahead have gone out (0: none). */
	int lead;
	final ByteArrayOutputStream output = new ByteArrayOutputStream();
	final ShadowAudioTrack.OnAudioDataWrittenListener capture = (track, data, format) -> {
		synchronized(output) {
			output.write(data, 0, data.length);
		}
	};

	/** Starts the program on folder, capturing what it writes to its AudioTrack. */
	void boot(File folder) {
		ShadowAudioTrack.addAudioDataListener(capture);
		device = new Device(folder);
		bridge = device.activity.desk.bridge;
	}

	@After
	public void stop() {
		ShadowAudioTrack.removeAudioDataListener(capture);
		MediaLibrary.audioEngine.stop();
		MediaLibrary.audioEngine = null;
	}

	/**
	 * A stereo 16-bit WAV of sines at hz (each of the given amplitude, full scale 32768), pulsed at bpm (exp(-20 t) from
	 * each beat) when bpm > 0, with a TBPM tag in an "id3 " chunk when tag is given.
	 */
	static File tone(File file, double seconds, double bpm, String tag, double amplitude, double... hz) throws Exception {
		int n = (int) (seconds * 44100);
		byte[] id3 = new byte[0];
		if(tag != null) {
			ByteBuffer b = ByteBuffer.allocate(21 + tag.length());
			b.put("ID3".getBytes()).put(new byte[]{3, 0, 0, 0, 0, 0}).put((byte) (11 + tag.length()));
			b.put("TBPM".getBytes()).putInt(1 + tag.length()).putShort((short) 0).put((byte) 0).put(tag.getBytes());
			id3 = b.array();
		}
		ByteBuffer b = ByteBuffer.allocate(44 + n * 4 + (tag == null ? 0 : 8 + id3.length)).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(b.capacity() - 8).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2)
				.putInt(44100).putInt(44100 * 4).putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(n * 4);
		for(int i = 0; i < n; i++) {
			double beat = bpm > 0 ? Math.exp(-20 * ((i / 44100.0) % (60 / bpm))) : 1, v = 0;
			for(double f : hz)
				v += Math.sin(2 * Math.PI * f * i / 44100) * amplitude * beat;
			short s = (short) Math.round(v);
			b.putShort(s).putShort(s);
		}
		if(tag != null)
			b.put("id3 ".getBytes()).putInt(id3.length).put(id3);
		try(FileOutputStream out = new FileOutputStream(file)) {
			out.write(b.array());
		}
		return file;
	}

	/** Gives a deck the files as its queue, as the player service does, playing if asked, and runs frames until the desk has its duration. */
	void load(int deck, boolean play, File... files) {
		String[] paths = new String[files.length];
		for(int i = 0; i < files.length; i++)
			paths[i] = files[i].getPath();
		MediaLibrary.controller.setQueue(deck, Arrays.asList(paths), 0, play);
		waitFor(() -> duration(deck) > 0);
	}

	/** Runs frames until the condition holds or a minute has passed; whether it holds. */
	boolean until(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 60000;
		while(!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
			device.frame();
		return condition.getAsBoolean();
	}

	void waitFor(BooleanSupplier condition) {
		assertTrue(until(condition));
	}

	/** Left-channel output written while frames run for the given time (after the lead's frames). */
	short[] listen(int millis) {
		device.frames(lead);
		int from;
		synchronized(output) {
			from = output.size();
		}
		long end = System.currentTimeMillis() + millis;
		while(System.currentTimeMillis() < end)
			device.frame();
		byte[] bytes;
		synchronized(output) {
			bytes = output.toByteArray();
		}
		short[] left = new short[(bytes.length - from) / 4];
		for(int i = 0; i < left.length; i++)
			left[i] = (short) ((bytes[from + 4 * i] & 255) | (bytes[from + 4 * i + 1] << 8));
		return left;
	}

	double duration(int deck) {
		return (Double) desk(deck == 0 ? "leftDuration" : "rightDuration");
	}

	/** The deck's position in seconds, as the bridge answers it. */
	double position(int deck) {
		return (Double) ((Object[]) bridge.query(45 + deck, null))[0];
	}

	Object desk(String field) {
		return field(device.activity.desk.screen, field);
	}

	static Object field(Object of, String name) {
		for(Class<?> c = of.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(of);
			}catch(NoSuchFieldException e) {
			}catch(IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError(name);
	}
}
