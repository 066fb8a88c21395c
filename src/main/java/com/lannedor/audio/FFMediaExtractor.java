package com.lannedor.audio;

import java.io.IOException;

public class FFMediaExtractor
{
    private final int handle;

    public FFMediaExtractor (int handle, int sampleRate)
    {
        // The handle argument is kept for all native calls. The sample rate goes
        // only to initNative.
        this.handle = handle;
        initNative(handle, sampleRate);
    }

    public void release()
    {
        uninitNative (handle);
    }

    public native void initNative (int handle, int sampleRate);
    public native void uninitNative (int handle);

    private native int setDataSourceNative (int handle, String path);
    private native int isFinishedReadingNative (int handle);
    private native double [] readSamplesNative (int handle, int maxsamples);
    private native double [] readSamplesPartialNative (int handle, int maxsamples);
    private native double getCurrentPtsNative (int handle, int streamIndex);
    private native double getApproxFrameDurationNative (int handle);
    private native int isPartiallyDecodedNative (int handle);
    private native double getCurrentPositionNative (int handle);
    private native double getDurationNative (int handle);
    private native long getDurationPtsNative (int handle);
    /**
     * Unlike most of these declarations, the seek methods take the handle after the position, so
     * calls must keep that argument order.
     */
    private native void seekToNative (double timePos, int handle);
    private native void seekToPtsNative (long ptsTarget, int handle, int streamIndex);
    private native void seekToPtsBackNative (long ptsTarget, int handle, int streamIndex);
    private native double getPtsToSecNative (int handle);
    private native double getSecToPtsNative (int handle);

    public void setDataSource (String path) throws IOException
    {
        int error = setDataSourceNative (handle, path);
        // Any negative native result becomes an IOException that names the source. Zero and
        // positive results are accepted.
        if (error < 0)
        {
            throw new IOException ("MediaExtractor Exception - " + path);
        }
    }

    public boolean isFinished ()
    {
        // Only a positive native result counts as finished. Zero and negative results both read as
        // false.
        return isFinishedReadingNative (handle) > 0;
    }

    public double [] readSamples (int maxsamples)
    {
        return readSamplesNative (handle, maxsamples);
    }

    /**
     * Reads only a sub part of the current frame.
     * 
     * @param maxsamples how many samples to read from the current frame
     */
    public double [] readSamplesPartial (int maxsamples)
    {
        return readSamplesPartialNative (handle, maxsamples);
    }

    /**
     * Returns the pts of the last read of the given stream.
     */
    public double getCurrentPts (int index)
    {
        return getCurrentPtsNative (handle, index);
    }

    public double getApproxFrameDuration ()
    {
        return getApproxFrameDurationNative (handle);
    }

    public boolean isPartiallyDecoded ()
    {
        // Only exactly 1 counts as partially decoded. Any other value, including other non-zero
        // ones, reads as false.
        return isPartiallyDecodedNative(handle) == 1;
    }

    public double getCurrentPosition ()
    {
        return getCurrentPositionNative (handle);
    }

    public double getDuration ()
    {
        return getDurationNative (handle);
    }

    /** Returns the duration of the media file in time-stamp units. */
    public long getDurationPts ()
    {
        return getDurationPtsNative (handle);
    }

    public void seekTo (double timePos)
    {
        seekToNative (timePos, handle);
    }

    /** Sets the stream to the given time-stamp unit.
     * Do *NOT* use seconds or milliseconds here.
     */
    public void seekToPts (long tsPosition, int index)
    {
        seekToPtsNative (tsPosition, handle, index);
    }

    /**
     * A "back" version of {@link #seekToPts(long, int)}, for a point that
     * most likely lies behind the current position.
     *
     * ** Do *NOT* use seconds or milliseconds here. **
     */
    public void seekToPtsBack (long tsPosition, int index)
    {
        seekToPtsBackNative (tsPosition, handle, index);
    }

    public double getPtsToSec ()
    {
        return getPtsToSecNative (handle);
    }

    public double getSecToPts ()
    {
        return getSecToPtsNative (handle);
    }
}
