package com.belrano.djmixer;

import com.lannedor.audio.FFMediaExtractor;
import com.lannedor.audio.Resampler;
import com.lannedor.audio.TagEditor;
import com.lannedor.audio.VTempoDetector;
import com.belrano.djmixer.cue.Cue;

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
		loopSlot = index == 0 ? 3 : 5;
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
			clearLoops();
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
			this.bpm = bpm;
			decoded = true;
			if(listener != null && bpm > 0) listener.bpmFound(this, bpm);
		}catch(Exception e) {
			e.printStackTrace();
			// Loaded as far as it decoded (nothing for a file that can't be opened): playing it ends at once.
			decoded = true;
			if(listener != null) listener.trackLoaded(this, getDuration());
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
		if(rate == 0 || frames == 0 && !decoded) return;
		if(keyLock && !scratching && rate != 1) {
			renderLocked(out, n, rate);
			return;
		}
		tail = null;
		double start = position;
		double end = start + n * rate;
		boolean looped = inLoop(start);
		if(decoded && rate > 0 && end >= frames && !looped) end = frames;
		else if(end < 0) end = 0;
		int from = (int) Math.floor(start);
		int count = Math.max(1, Math.abs((int) Math.floor(end) - from));
		short[] buffer = pcm;
		int available = frames;
		double[] src = new double[count * 2];
		int step = rate > 0 ? 1 : -1;
		for(int i = 0, f = from; i < count; i++, f += step) {
			int g = looped ? (int) wrap(f) : f;
			if(g >= 0 && g < available) {
				src[2 * i] = buffer[2 * g] / 32768.0;
				src[2 * i + 1] = buffer[2 * g + 1] / 32768.0;
			}
		}
		int length = (int) Math.round(Math.abs(end - start) / Math.abs(rate));
		double[] block = resampler.resample(src, length, 2);
		for(int i = 0; i < block.length && i < out.length; i++)
			out[i] += block[i];
		moveTo(looped ? wrap(end) : end);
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
		boolean looped = inLoop(position);
		if(tail == null || tail.length != n * 2) {
			tail = new double[n * 2];
		}else {
			int best = 0;
			double bestScore = -Double.MAX_VALUE;
			for(int shift = -SEEK; shift <= SEEK; shift++) {
				double score = 0;
				for(int i = 0; i < 256; i += 2)
					score += frame(buffer, from + shift + i, looped) * frame(buffer, continuation + i, looped);
				if(score > bestScore) {
					bestScore = score;
					best = shift;
				}
			}
			from = Math.max(0, from + best);
		}
		continuation = from + n;
		for(int i = 0; i < n * 2; i++) {
			int f = looped ? (int) wrap(from + i) : from + i;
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
		moveTo(looped ? wrap(end) : decoded && end >= frames ? frames : end);
	}

	private static final int SEEK = RATE / 100;
	/** Where the last grain's natural continuation starts. */
	private int continuation;

	private double frame(short[] buffer, int f, boolean looped) {
		if(looped) f = (int) wrap(f);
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

	// Loops and hot cues, their points in frames of track time (the desk's copies in seconds).

	/** The loop lengths in beats of the desk's strip, slot 0 to 7. */
	static final double[] LOOP_BEATS = {1, 2, 4, 8, 16, 32, 64, 0.5};
	/** The tempo loop lengths count with while the track's BPM is not known. */
	static final float DEFAULT_BPM = 120;

	float bpm;
	private double loopIn = -1, loopOut = -1;
	private boolean looping;
	private boolean editing;
	private int loopSlot;
	private Cue[] hotCues = {new Cue(), new Cue(), new Cue(), new Cue()};

	private void clearLoops() {
		bpm = 0;
		loopIn = loopOut = -1;
		looping = editing = false;
		hotCues = new Cue[]{new Cue(), new Cue(), new Cue(), new Cue()};
	}

	/** The active loop is ahead of p, so playing on from p wraps at its end. */
	private boolean inLoop(double p) {
		return looping && p < loopOut;
	}

	/** A frame past the loop's end brought back into the loop. */
	private double wrap(double f) {
		return f < loopOut ? f : loopIn + (f - loopOut) % (loopOut - loopIn);
	}

	/**
	 * Loop-in at the playing position (a new loop to be closed by loopOut). During a loop it
	 * enters edit mode instead, where the desk's IN and OUT keys pick the point the platter moves.
	 */
	public synchronized boolean loopIn() {
		if(looping) return editing = true;
		loopIn = position;
		loopOut = -1;
		return true;
	}

	/** Loop-out at the playing position: the loop starts, from its in point. During a loop: edit mode. */
	public synchronized boolean loopOut() {
		if(looping) return editing = true;
		if(loopIn < 0 || position <= loopIn) return false;
		loopOut = position;
		looping = true;
		position = loopIn;
		return true;
	}

	/** Reloop/exit: leaves an active loop (and edit mode), or plays the last loop again from its start. */
	public synchronized boolean reloopExit() {
		if(looping) {
			looping = editing = false;
			return true;
		}
		if(loopIn < 0 || loopOut <= loopIn) return false;
		looping = true;
		position = loopIn;
		return true;
	}

	/**
	 * The strip's loop length. A new length resizes the active loop from its in point; without an
	 * active loop, a choice that is not final makes a loop of that length at the playing position.
	 * True when the choice changed the length or made a loop.
	 */
	public synchronized boolean chooseLoop(int slot, boolean last) {
		boolean changed = slot != loopSlot;
		loopSlot = slot;
		double length = LOOP_BEATS[slot] * 60 / (bpm > 0 ? bpm : DEFAULT_BPM) * RATE;
		if(looping) {
			if(!changed) return false;
			loopOut = loopIn + length;
		}else {
			if(last || decoded && position >= frames) return changed;
			loopIn = position;
			loopOut = position + length;
			looping = true;
		}
		if(decoded && loopOut > frames) loopOut = frames;
		position = wrap(position);
		return true;
	}

	/** Moves loop-in (target 1) or loop-out (2) by seconds, keeping the loop at least a frame long. */
	public synchronized boolean moveLoopPoint(int target, double seconds) {
		if(loopIn < 0 || loopOut <= loopIn || target < 1 || target > 2) return false;
		double shift = seconds * RATE;
		if(target == 1) loopIn = Math.max(0, Math.min(loopOut - 1, loopIn + shift));
		else loopOut = Math.max(loopIn + 1, decoded ? Math.min(frames, loopOut + shift) : loopOut + shift);
		if(looping) position = wrap(position);
		return true;
	}

	/**
	 * Hot cue index in the desk's mode: 1 sets it at the playing position (the loop's range while
	 * a loop plays), 2 deletes it, 0 jumps to it (bringing back its loop) or, when empty, sets it.
	 * True when something changed.
	 */
	public synchronized boolean hotCue(int index, int mode) {
		Cue cue = hotCues[index];
		if(mode == 2) {
			if(!cue.isSet()) return false;
			hotCues[index] = new Cue();
			return true;
		}
		if(mode == 1 || !cue.isSet()) {
			cue = new Cue();
			cue.loop = looping;
			cue.start = looping ? loopIn : position;
			cue.end = looping ? loopOut : cue.start;
			hotCues[index] = cue;
		}else {
			looping = cue.loop;
			editing = false;
			if(cue.loop) {
				loopIn = cue.start;
				loopOut = cue.end;
			}
			position = cue.start;
		}
		for(Cue each : hotCues)
			each.marked = each == cue;
		return true;
	}

	/** Copies of the four hot cues, for the desk. */
	public synchronized Cue[] getHotCues() {
		Cue[] copies = new Cue[hotCues.length];
		for(int i = 0; i < copies.length; i++) {
			Cue cue = copies[i] = new Cue();
			cue.start = hotCues[i].isSet() ? hotCues[i].start / RATE : -1;
			cue.end = hotCues[i].end / RATE;
			cue.loop = hotCues[i].loop;
			cue.marked = hotCues[i].marked;
		}
		return copies;
	}

	/** The loop as the desk reads it: {active, edit mode, start, end}, times in seconds. */
	public synchronized Object[] getLoop() {
		return new Object[]{looping, editing, loopIn / RATE, loopOut / RATE};
	}

	public synchronized int getLoopSlot() {
		return loopSlot;
	}
}
