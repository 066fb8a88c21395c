package com.lannedor.tween;

import java.util.ArrayList;

/** Runs the tweens started on it: update advances them all and drops the finished ones. */
public class TweenManager {
	private final ArrayList<Tween> tweens = new ArrayList<Tween>();

	void add(Tween tween) {
		tweens.add(tween);
	}

	public void update(float delta) {
		for (Tween tween : new ArrayList<Tween>(tweens)) {
			if (tweens.contains(tween) && tween.update(delta))
				tweens.remove(tween);
		}
	}

	/** Stops every tween of the target where it is, without callbacks. */
	public void killTweensOf(Object target) {
		for (int i = tweens.size() - 1; i >= 0; i--) {
			if (tweens.get(i).target == target)
				tweens.remove(i);
		}
	}
}
