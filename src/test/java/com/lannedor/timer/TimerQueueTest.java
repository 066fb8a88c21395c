/*
 * Checks TimerQueue scheduling with a task that counts its runs. Tasks go in through add or
 * addAfter, and each update call advances time, runs what is due and drops what has finished. The
 * tests cover one-shot tasks, repeating tasks with and without a count, overshoot carried from a
 * late update, and a task that throws.
 */
package com.lannedor.timer;

import static org.junit.Assert.*;

import org.junit.Test;

public class TimerQueueTest
{
    static class Counting extends TimerQueue.TimedTask
    {
        int runs;

        /**
         * These are the fields the queue reads. Here, interval 0 with repeatsLeft -1 runs once,
         * while interval 1 with -1 keeps repeating.
         */
        Counting (float interval, int repeatsLeft)
        {
            this.interval = interval;
            this.repeatsLeft = repeatsLeft;
        }

        @Override
        public void run ()
        {
            runs++;
        }
    }

    @Test
    public void oneShotTasksRunOnceWhenDueAndDrop ()
    {
        TimerQueue q = new TimerQueue ();
        // add makes a task due at the next update, while addAfter holds it back by the delay, so
        // later is still waiting after 0.5 s.
        Counting now = (Counting) q.add (new Counting (0, -1));
        Counting later = (Counting) q.addAfter (new Counting (0, -1), 1.0f);

        q.update (0.5f);
        assertEquals (1, now.runs);
        assertFalse (q.contains (now));
        assertEquals (0, later.runs);
        assertTrue (q.contains (later));

        // two tasks dropping in one update: the second is not skipped
        Counting other = (Counting) q.add (new Counting (0, -1));
        // This update brings later to its 1.0 s delay, so later and other both run and drop in the
        // same pass; the next update shows neither runs again.
        q.update (0.5f);
        q.update (0.5f);
        assertEquals (1, later.runs);
        assertEquals (1, other.runs);
        assertFalse (q.contains (later));
        assertFalse (q.contains (other));
    }

    @Test
    public void repeatingTasksRunRepeatsPlusOneTimesAndIndefiniteOnesStay ()
    {
        TimerQueue q = new TimerQueue ();
        Counting thrice = (Counting) q.add (new Counting (1.0f, 2));
        Counting forever = (Counting) q.addAfter (new Counting (1.0f, -1), 1.0f);

        // thrice runs once on each of these three updates: its first run plus two repeats.
        q.update (1.0f);
        q.update (1.0f);
        assertTrue (q.contains (thrice));
        q.update (1.0f);
        assertEquals (3, thrice.runs);
        assertFalse (q.contains (thrice));
        assertEquals (3, forever.runs);

        // one run per update however late; the overshoot is carried to the next update
        q.update (2.5f);
        assertEquals (4, forever.runs);
        q.update (0.0f);
        assertEquals (5, forever.runs);
        q.update (0.0f);
        assertEquals (5, forever.runs);
        assertTrue (q.contains (forever));
    }

    @Test
    public void aThrowingTaskIsDroppedAndTheOthersStillRun ()
    {
        TimerQueue q = new TimerQueue ();
        int [] tries = new int [1];
        TimerQueue.TimedTask bad = q.add (new TimerQueue.TimedTask ()
        {
            @Override
            public void run ()
            {
                tries [0]++;
                throw new IllegalStateException ();
            }
        });
        Counting good = (Counting) q.add (new Counting (0, -1));

        // bad throws in the first update and is dropped, so the second update never retries it,
        // and good still runs.
        q.update (0.1f);
        q.update (0.1f);
        assertEquals (1, tries [0]);
        assertFalse (q.contains (bad));
        assertEquals (1, good.runs);
        assertFalse (q.contains (good));
    }
}
