package com.belrano.djmixer;

import com.lannedor.audio.FFMediaExtractor;
import com.lannedor.audio.Resampler;
import com.lannedor.audio.TagEditor;
import com.lannedor.audio.VTempoDetector;

import java.util.Arrays;

/**
 * One deck of the engine: decodes its track (FFMediaExtractor on the deck's handle) into memory
 * as 16-bit stereo at the engine's rate, and renders blocks at its speed with a Resampler.
 * Positions are in track time (frames at normal speed).
 */
public class Deck {
	public interface Listener {
		/** The decoded track's duration in seconds, once known. */
		void trackLoaded(Deck deck, double duration);
		/** The track's BPM, from its tag or the tempo detector, after decoding. */
		void bpmFound(Deck deck, float bpm);
		/** Playback reached the end of the track (called from the audio thread). */
		void trackEnded(Deck deck);
	}

	static final int RATE = AudioEngine.SAMPLE_RATE;

	public final int index;
	Listener listener;
	String path;

	private volatile short[] pcm = new short[0];
	private volatile int frames;
	private volatile boolean decoded;
	private volatile boolean cancel;
	private Thread loader;
	private double duration;

	private double position;
	private boolean playing;
	private double tempo = 1.0;
	private boolean scratching;
	private double scratchSpeed;
	private boolean keyLock;
	private double cuePoint;
	private boolean cueing;
	private final Resampler resampler = new Resampler();
	/** Key lock's overlap-add: the windowed second half of the last grain, null when not stretching. */
	private double[] tail;

	public Deck(int index) {
		this.index = index;
	}

	/** Loads a track: its position, cue point and play state start over; decoding runs on its own thread. */
	public void load(final String path) {
		stopLoader();
		synchronized(this) {
			this.path = path;
			pcm = new short[0];
			frames = 0;
			decoded = false;
			duration = 0;
			position = 0;
			cuePoint = 0;
			cueing = false;
			scratching = false;
		}
		cancel = false;
		loader = new Thread("deck" + index + "-decoder") {
			@Override
			public void run() {
				decode(path);
			}
		};
		loader.start();
	}

	void stopLoader() {
		Thread old = loader;
		if(old != null) {
			cancel = true;
			try {
				old.join();
			}catch(InterruptedException e) { }
			loader = null;
		}
	}

	private void decode(String path) {
		FFMediaExtractor extractor = new FFMediaExtractor(index, RATE);
		VTempoDetector detector = null;
		try {
			extractor.setDataSource(path);
			double length = extractor.getDuration();
			synchronized(this) {
				duration = length;
				pcm = new short[(int) (length * RATE + RATE) * 2];
			}
			if(listener != null) listener.trackLoaded(this, length);
			float bpm = new TagEditor(path, 2 + index).getBpm();
			if(bpm <= 1.0F) {
				detector = new VTempoDetector(index);
				detector.setParameters(0.5F);
			}
			while(!cancel && !extractor.isFinished()) {
				double[] samples = extractor.readSamples(4096);
				if(samples == null) break;
				append(samples);
				if(detector != null) {
					float[] block = new float[samples.length];
					for(int i = 0; i < block.length; i++)
						block[i] = (float) samples[i];
					detector.processSamples(block);
				}
			}
			if(cancel) return;
			if(detector != null) bpm = detector.getTempo();
			decoded = true;
			if(listener != null && bpm > 0) listener.bpmFound(this, bpm);
		}catch(Exception e) {
			e.printStackTrace();
			decoded = true;
		}finally {
			extractor.release();
		}
	}

	private void append(double[] samples) {
		int n = samples.length / 2;
		short[] buffer = pcm;
		if((frames + n) * 2 > buffer.length)
			buffer = Arrays.copyOf(buffer, Math.max((frames + n) * 2, buffer.length * 3 / 2));
		for(int i = 0, j = frames * 2; i < n * 2; i++, j++)
			buffer[j] = toShort(samples[i]);
		pcm = buffer;
		frames += n;
	}

	static short toShort(double v) {
		v *= 32767.0;
		return (short) (v > 32767 ? 32767 : v < -32768 ? -32768 : Math.round(v));
	}

	/**
	 * Adds n frames of this deck's output to out (interleaved stereo, full scale 1.0), moving the
	 * position at the deck's rate: the tempo while playing, the scratch speed while scratching.
	 */
	public synchronized void render(double[] out, int n) {
		double rate = !playing ? 0 : scratching ? scratchSpeed : tempo;
		if(rate == 0 || frames == 0) return;
		if(keyLock && !scratching && rate != 1) {
			renderLocked(out, n, rate);
			return;
		}
		tail = null;
		double start = position;
		double end = start + n * rate;
		if(decoded && rate > 0 && end >= frames) end = frames;
		else if(end < 0) end = 0;
		int from = (int) Math.floor(start);
		int count = Math.max(1, Math.abs((int) Math.floor(end) - from));
		short[] buffer = pcm;
		int available = frames;
		double[] src = new double[count * 2];
		int step = rate > 0 ? 1 : -1;
		for(int i = 0, f = from; i < count; i++, f += step) {
			if(f >= 0 && f < available) {
				src[2 * i] = buffer[2 * f] / 32768.0;
				src[2 * i + 1] = buffer[2 * f + 1] / 32768.0;
			}
		}
		int length = (int) Math.round(Math.abs(end - start) / Math.abs(rate));
		double[] block = resampler.resample(src, length, 2);
		for(int i = 0; i < block.length && i < out.length; i++)
			out[i] += block[i];
		moveTo(end);
	}

	private void moveTo(double end) {
		position = end;
		if(decoded && end >= frames) {
			playing = false;
			if(listener != null) listener.trackEnded(this);
		}
	}

	/**
	 * Key lock (WSOLA): grains of 2n frames read at normal speed near the position and overlap-added
	 * with a Hann window, one grain per block, so the tempo changes while the pitch stays. Each grain
	 * starts where it best continues the last one, within 10 ms of the position.
	 */
	private void renderLocked(double[] out, int n, double rate) {
		short[] buffer = pcm;
		int from = (int) Math.floor(position);
		if(tail == null || tail.length != n * 2) {
			tail = new double[n * 2];
		}else {
			int best = 0;
			double bestScore = -Double.MAX_VALUE;
			for(int shift = -SEEK; shift <= SEEK; shift++) {
				double score = 0;
				for(int i = 0; i < 256; i += 2)
					score += frame(buffer, from + shift + i) * frame(buffer, continuation + i);
				if(score > bestScore) {
					bestScore = score;
					best = shift;
				}
			}
			from = Math.max(0, from + best);
		}
		continuation = from + n;
		for(int i = 0; i < n * 2; i++) {
			int f = from + i;
			double w = 0.5 - 0.5 * Math.cos(Math.PI * i / n);
			for(int c = 0; c < 2; c++) {
				double v = f < frames ? buffer[2 * f + c] / 32768.0 * w : 0;
				if(i < n) {
					out[2 * i + c] += tail[2 * i + c] + v;
				}else {
					tail[2 * (i - n) + c] = v;
				}
			}
		}
		double end = position + n * rate;
		moveTo(decoded && end >= frames ? frames : end);
	}

	private static final int SEEK = RATE / 100;
	/** Where the last grain's natural continuation starts. */
	private int continuation;

	private double frame(short[] buffer, int f) {
		return f < 0 || f >= frames ? 0 : buffer[2 * f] + buffer[2 * f + 1];
	}

	public synchronized boolean isPlaying() {
		return playing;
	}

	public synchronized void setPlaying(boolean play) {
		playing = play && path != null;
		if(playing && decoded && position >= frames) position = 0;
	}

	/** Track time in seconds. */
	public synchronized double getPosition() {
		return position / RATE;
	}

	public synchronized double getDuration() {
		return decoded ? frames / (double) RATE : duration;
	}

	public synchronized void seekFraction(double fraction) {
		position = Math.max(0, Math.min(1, fraction)) * getDuration() * RATE;
	}

	public synchronized double getTempo() {
		return tempo;
	}

	public synchronized void setTempo(double value) {
		tempo = Math.max(0.5, Math.min(1.5, value));
	}

	public synchronized void setKeyLock(boolean locked) {
		keyLock = locked;
	}

	/** Scratch speed in multiples of normal speed; the final value ends the scratch. */
	public synchronized void scratch(double speed, boolean last) {
		scratching = !last;
		scratchSpeed = speed;
	}

	/**
	 * CUE pressed: a playing deck goes back to the cue point and stops; a stopped deck takes its
	 * position as the cue point and previews from it while the button is held.
	 */
	public synchronized void cueDown() {
		if(playing) {
			playing = false;
			position = cuePoint;
		}else if(path != null) {
			cuePoint = position;
			cueing = true;
			playing = true;
		}
	}

	/** CUE released: back to the cue point exactly, unless play was pressed during the cue. */
	public synchronized void cueUp(boolean back) {
		if(!cueing) return;
		cueing = false;
		if(back) {
			playing = false;
			position = cuePoint;
		}
	}
}
