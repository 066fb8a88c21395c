package com.lannedor.time;

import static org.junit.Assert.*;

import org.junit.Test;

public class TimerTest {
	private int runs;

	private Timer.Task task() {
		return new Timer.Task() {
			@Override
			public void run() {
				runs++;
			}
		};
	}

	@Test
	public void tasksFireOnceAndCanBePutOffOrCancelled() {
		Timer timer = new Timer();
		Timer.Task task = task();
		timer.schedule(task, 0.15f);
		assertTrue(timer.isScheduled(task));
		timer.update(0.1f);
		assertEquals(0, runs);
		// the desk's scratch hold: each move puts the task off by another 0.15 s
		task.setDelay(0.15f);
		timer.update(0.1f);
		assertEquals(0, runs);
		timer.update(0.06f);
		assertEquals(1, runs);
		assertFalse(timer.isScheduled(task));
		timer.update(1);
		assertEquals(1, runs);

		Timer.Task cancelled = task();
		timer.schedule(cancelled, 0.15f);
		timer.cancel(cancelled);
		assertFalse(timer.isScheduled(cancelled));
		timer.update(1);
		assertEquals(1, runs);

		// scheduling again replaces the earlier delay instead of queueing a second run
		timer.schedule(task, 0.1f);
		timer.schedule(task, 0.5f);
		timer.update(0.2f);
		assertEquals(1, runs);
		timer.update(0.4f);
		timer.update(1);
		assertEquals(2, runs);
	}
}
