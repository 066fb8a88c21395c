/*
 * Thin wrapper over native smoothing with no handle: the constructor runs native init, smooth
 * passes the whole array with a level, and release runs native uninit.
 */
package com.lannedor.audio;

public class FFsmoother
{

    public FFsmoother ()
    {
	initNative ();
    }

    public void release ()
    {
        uninitNative();
    }

    private native void initNative ();
    private native void uninitNative ();

    public double [] smooth (double [] samples, int level)
    {
        return applyNative (samples, samples.length, level);
    }

    private native double [] applyNative (double [] samples, int samplesLen, int level);
}
