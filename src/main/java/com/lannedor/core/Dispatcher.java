package com.lannedor.core;

import java.util.ArrayList;

import com.badlogic.gdx.Gdx;

/**
 * Numbered messages between the desk and the side that plays the audio. send(int, Object) and
 * query(int, Object) go from the desk to the listeners: a listener answers send with matches and
 * query with resolve. push(int, Object) goes the other way: it hands the message to every
 * listener's handleMessage on the GL thread.
 */
public class Dispatcher {

	public interface Listener {
		/** A message pushed to this listener; true when it was handled. */
		default boolean handleMessage(int msg, Object tag) {
			return false;
		}

		/** Answers send: true when this listener took the message (and its result is true). */
		default boolean matches(int event, Object tag) {
			return false;
		}

		/** Answers query: the value asked for, or null when this listener does not know it. */
		default Object resolve(int event, Object tag) {
			return null;
		}
	}

	private final ArrayList<Listener> listeners = new ArrayList<Listener>();

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	/** Sends a message to the listeners; true as soon as one of them answers true. */
	public boolean send(int msg, Object tag) {
		for (Listener listener : new ArrayList<Listener>(listeners)) {
			if (listener.matches(msg, tag))
				return true;
		}
		return false;
	}

	/** Asks the listeners for a value; the first non-null answer, or null. */
	public Object query(int msg, Object tag) {
		for (Listener listener : new ArrayList<Listener>(listeners)) {
			Object value = listener.resolve(msg, tag);
			if (value != null)
				return value;
		}
		return null;
	}

	/**
	 * Pushes a message to the listeners' handleMessage. It is delivered on the GL thread through
	 * Gdx.app.postRunnable; with no libGDX application running it is delivered at once.
	 */
	public void push(final int msg, final Object tag) {
		Runnable delivery = new Runnable() {
			@Override
			public void run() {
				for (Listener listener : new ArrayList<Listener>(listeners)) {
					if (listener.handleMessage(msg, tag))
						break;
				}
			}
		};
		if (Gdx.app != null)
			Gdx.app.postRunnable(delivery);
		else
			delivery.run();
	}
}
