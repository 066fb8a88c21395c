/*
 * Forwards tempo detection to native code for one handle. setParameters runs native init with an
 * update interval, processSamples feeds a float block and returns the native result, getTempo
 * returns the native last-effort tempo, and reset calls native reset.
 */
package com.lannedor.audio;

public class VTempoDetector
{

    private final int handle;
    public VTempoDetector (int handle)
    {
        // The handle argument is kept. The native init runs only in setParameters,
        // not here.
        this.handle = handle;
    }

    public void setParameters (float updateInterval)
    {
        initNative (handle, updateInterval);
    }

    public float processSamples (float [] samples)
    {
        return processSamplesNative (handle, samples);
    }

    public float getTempo ()
    {
        return getTempoLastEffortNative (handle);
    }

    public void reset ()
    {
        resetNative (handle);
    }

    private native void initNative (int handle, float updateInterval);
    private native float processSamplesNative (int handle, float [] input);
    private native float getTempoLastEffortNative (int handle);
    private native void resetNative (int handle);
}
