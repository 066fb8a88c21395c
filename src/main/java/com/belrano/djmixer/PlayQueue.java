package com.belrano.djmixer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A deck's play queue: the tracks in their given order, the order they play in (shuffled or
 * not), the current one and the repeat mode (0 off, 1 one, 2 all).
 */
public class PlayQueue {
	private final ArrayList<String> tracks = new ArrayList<String>();
	private final ArrayList<String> order = new ArrayList<String>();
	private int index = -1;
	boolean shuffle;
	int repeat = 2;

	public synchronized void set(List<String> list, int start) {
		tracks.clear();
		tracks.addAll(list);
		order.clear();
		order.addAll(list);
		index = list.isEmpty() ? -1 : Math.max(0, Math.min(start, list.size() - 1));
		if(shuffle) setShuffle(true);
	}

	public synchronized String current() {
		return index < 0 ? null : order.get(index);
	}

	/** Shuffling keeps the current track and plays the others after it in random order. */
	public synchronized void setShuffle(boolean on) {
		shuffle = on;
		String current = current();
		order.clear();
		order.addAll(tracks);
		if(current == null) return;
		if(on) {
			order.remove(current);
			Collections.shuffle(order);
			order.add(0, current);
			index = 0;
		}else {
			index = order.indexOf(current);
		}
	}

	/** Steps by one (1 or -1); the ends wrap only when repeating all. Null when there is no such track. */
	public synchronized String step(int by) {
		if(index < 0) return null;
		int next = index + by;
		if(next < 0 || next >= order.size()) {
			if(repeat != 2) return null;
			next = (next + order.size()) % order.size();
		}
		index = next;
		return order.get(index);
	}

	/**
	 * The player service's additions: tracks go at the end, or right after the current one when
	 * next, in both orders. Returns the place of the first added in the play order.
	 */
	public synchronized int add(List<String> list, boolean next) {
		String current = current();
		int at = next && current != null ? index + 1 : order.size();
		order.addAll(at, list);
		tracks.addAll(next && current != null ? tracks.indexOf(current) + 1 : tracks.size(), list);
		if(index < 0 && !order.isEmpty()) index = 0;
		return at;
	}

	/** Makes place i of the play order the current one and returns its track. */
	public synchronized String moveTo(int i) {
		index = i;
		return order.get(i);
	}

	/** The tracks in their play order, a copy. */
	public synchronized List<String> order() {
		return new ArrayList<String>(order);
	}

	public synchronized int index() {
		return index;
	}
}
