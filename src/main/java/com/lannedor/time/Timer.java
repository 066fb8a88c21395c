package com.lannedor.time;

import com.lannedor.timer.TimerQueue;

/**
 * Runs tasks once after a delay, on the thread that calls update (a TimerQueue). A scheduled task
 * can be put off with setDelay or cancelled.
 */
public class Timer extends TimerQueue {

	public static abstract class Task extends TimerQueue.TimedTask {
		/** Runs the task this many seconds from now (from when it is scheduled, if it is not yet). */
		public void setDelay(float seconds) {
			setRemaining(seconds);
		}
	}

	public void schedule(Task task, float delay) {
		remove(task);
		addAfter(task, delay);
	}

	public boolean isScheduled(Task task) {
		return contains(task);
	}

	public void cancel(Task task) {
		remove(task);
	}
}
