/*
 * Keeps a list of timed tasks that update advances by a time delta. Each TimedTask counts
 * remaining down and calls run when it reaches zero or below, and a positive interval re-arms it.
 * tick returns true once a task is done, and update then removes it. A task whose tick throws is
 * removed as well.
 */
package com.lannedor.timer;

import java.util.ArrayList;

public class TimerQueue
{
    ArrayList<TimedTask> tasks;

    public TimerQueue ()
    {
	tasks = new ArrayList<TimedTask> ();
    }

    public static abstract class TimedTask implements Runnable
    {

	public Object tag;
        float remaining = 0.0f;
        float interval = 0.0f;
        int repeatsLeft = -1; // repeat indefinitely when repeatsLeft < 0.

        public void setRemaining (float remaining)
        {
            this.remaining = remaining;
        }

	public TimedTask setTag (Object o)
	{
	    tag = o;
	    return this;
	}

	public Object getTag ()
	{
	    return tag;
	}

        /**
         * With interval 0 a task runs once and is done. With interval 1 and repeatsLeft 2 it runs
         * three times: it re-arms at 2 and at 1, and completes at 0.
         */
        public boolean tick (float delta)
        {
            boolean doneAndCompleted = true;

	    remaining -= delta;

            if (remaining <= 0.0f)
            {
                if (interval > 0.0f)
                {
                    if (repeatsLeft < 0) // indefinite
                    {
                        doneAndCompleted = false;
                        // Adding the interval keeps any overshoot, and a task runs at most once
                        // per tick, so a delta larger than the interval leaves remaining below 0
                        // and the task fires again on the next tick.
                        remaining += interval;
                    }
                    else
                    {
                        // the task completes on its last repeat
                        if (repeatsLeft != 0)
                            doneAndCompleted = false;
                        remaining += interval;
                        repeatsLeft--;
                    }
                }

                run ();
            }
            else
            {
                doneAndCompleted = false;
            }

	    return doneAndCompleted;
        }
    }

    /** Adds the task and returns it. */
    public TimedTask add (TimedTask t)
    {
	// remaining is left as it is, so a task whose remaining is still 0 runs on the next update,
	// even with delta 0.
	tasks.add (t);
	return t;
    }

    public TimedTask addAfter (TimedTask t, float delay)
    {
	t.setRemaining (delay);
	tasks.add (t);
	return t;
    }

    public void update (float delta)
    {
	for (int i = 0 ; i < tasks.size () ; i++)
	{
            try {
                if (tasks.get (i).tick (delta))
                {
                    tasks.remove (i);
                    // Stepping back keeps the loop from skipping the task that shifted into slot
                    // i. A task whose tick throws is removed too.
                    i--;
                }
            }
            catch (Exception e) {
                e.printStackTrace ();
                tasks.remove (i--);
            }
	}
    }

    public boolean contains (TimedTask task)
    {
        return tasks.contains (task);
    }

    public void remove (TimedTask task)
    {
        // Only the first match is removed.
        int index = tasks.indexOf(task);
        if (index > -1) tasks.remove(index);
    }
}
