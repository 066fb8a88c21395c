package com.lannedor.tween;

/** Told when a tween finishes a run (onEvent with REPEAT or COMPLETE) and when it ends (onEnd). */
public interface TweenCallback {
	int REPEAT = 1, COMPLETE = 2;

	default void onEvent(Tween tween, int type) {
	}

	default void onEnd(Tween tween) {
	}
}
