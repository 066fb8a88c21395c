package com.belrano.djmixer.cue;

/**
 * One cue of a deck: a hot-cue point or a loop. The audio side sends a deck's cues as a Cue[]
 * (messages 41 and 42); the desk colours its hot-cue buttons and marks the seek bar from them.
 */
public class Cue {
    /** Position in seconds; below 0 the cue is not set. */
    public double start = -1;
    /** End of the loop, read when loop is true. */
    public double end;
    /** The cue holds a loop range from start to end. */
    public boolean loop;
    /** The cue is the current one. */
    public boolean marked;

    public boolean isSet() {
        return start >= 0;
    }
}
