package com.belrano.djmixer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * The audio side's engine. Loading this class loads the audio library's native code, once,
 * before any native call of com.lannedor.audio.
 *
 * Two decks are mixed block by block and written as 16-bit stereo PCM to an AudioTrack from the
 * engine's own thread.
 */
public class AudioEngine {
	static {
		System.loadLibrary("lannedoraudio");
	}

	public static final int SAMPLE_RATE = 44100;
	/** Frames per block. */
	public static final int BLOCK = 1024;

	public final Deck[] decks = {new Deck(0), new Deck(1)};
	/** Each deck's EQ and effect, between the deck and the mix. */
	public final DeckEffects[] effects = {new DeckEffects(0), new DeckEffects(1)};
	public final Mixer mixer = new Mixer();
	private final double[][] deckBlocks = new double[2][BLOCK * 2];

	private volatile boolean running;
	private Thread thread;

	/** Starts the output thread, once. */
	public synchronized void start() {
		if(thread != null) return;
		running = true;
		thread = new Thread("audio-out") {
			@Override
			public void run() {
				output();
			}
		};
		thread.start();
	}

	/** Stops the output thread and the decks' decoding. */
	public synchronized void stop() {
		for(Deck deck : decks)
			deck.stopLoader();
		running = false;
		if(thread != null) {
			try {
				thread.join();
			}catch(InterruptedException e) { }
			thread = null;
		}
	}

	/**
	 * The one mix step: every deck's block, through its EQ and effect, mixed into out by the mixer
	 * (interleaved stereo, full scale 1.0).
	 */
	void mix(double[] out) {
		java.util.Arrays.fill(out, 0);
		for(Deck deck : decks) {
			double[] block = deckBlocks[deck.index];
			java.util.Arrays.fill(block, 0);
			deck.render(block, BLOCK);
			double[] processed = effects[deck.index].process(block);
			if(processed != block) System.arraycopy(processed, 0, block, 0, block.length);
		}
		mixer.mix(decks, deckBlocks, out, BLOCK);
	}

	private void output() {
		int size = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT), BLOCK * 4 * 4);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
		track.play();
		mixer.attach(track.getAudioSessionId());
		double[] block = new double[BLOCK * 2];
		byte[] bytes = new byte[BLOCK * 4];
		long started = System.nanoTime();
		long written = 0;
		while(running) {
			mix(block);
			for(int i = 0; i < block.length; i++) {
				short v = Deck.toShort(block[i]);
				bytes[2 * i] = (byte) v;
				bytes[2 * i + 1] = (byte) (v >> 8);
			}
			track.write(bytes, 0, bytes.length);
			written += BLOCK;
			// Keeps to real time where write does not block: at most one buffer ahead.
			long ahead = written * 1000L / SAMPLE_RATE - (System.nanoTime() - started) / 1000000L - size / 4 * 1000L / SAMPLE_RATE;
			if(ahead > 0) {
				try {
					Thread.sleep(ahead);
				}catch(InterruptedException e) { }
			}
		}
		track.stop();
		mixer.detach();
		track.release();
	}
}
