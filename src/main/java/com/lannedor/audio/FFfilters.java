/*
 * Forwards filter and equalizer calls to native code for one integer handle. The constructor runs
 * native init and release runs native uninit. In between, enableFilter, setBass, setTreble and
 * setEqualizerGain change native settings, and applyFilters passes a sample array through the
 * native filters and returns the array the native side gives back.
 */
package com.lannedor.audio;

public class FFfilters
{
    private final int handle;


    public FFfilters (int handle)
    {
        // The handle argument is kept for every native call on this instance.
        this.handle = handle;
	initNative (handle);
    }

    public void release ()
    {
        uninitNative(handle);
    }

    private native void initNative (int handle);
    private native void uninitNative (int handle);
    private native void enableFilterNative (int handle, int filter, int enabled);
    private native int isFilterEnabledNative (int handle, int filter);
    private native void setBassNative (int handle, double bass);
    private native void setTrebleNative (int handle, double treble);
    private native void setEqualizerGainNative (int handle, int band, double gain);
    private native double getEqualizerGainNative (int handle, int band);
    private native int hasFiltersNative (int handle);

    public void enableFilter (int filter, boolean enabled)
    {
        // The native side takes an int flag, so true maps to 1 and false to 0.
        enableFilterNative (handle, filter, (enabled ? 1 : 0));
    }

    public boolean isFilterEnabled (int filter)
    {
        // Any non-zero native result reads as enabled.
        return isFilterEnabledNative (handle, filter) != 0;
    }

    public boolean hasFilters ()
    {
        // The same rule applies: any non-zero native result means true.
        return hasFiltersNative (handle) != 0;
    }

    /**
     * This method is public, so callers can pass a length shorter than the array; applyFilters
     * passes the full length.
     */
    public native double [] applyFiltersNative (int handle, double [] samples, int length);

    public double [] applyFilters (double [] samples)
    {
        // The native parameter length receives samples.length here, the total number of
        // values. The samples array must be non-null.
        return applyFiltersNative (handle, samples, samples.length);
    }

    public double getEqualizerGain (int band)
    {
        return getEqualizerGainNative (handle, band);
    }

    public void setEqualizerGain (int band, double gain)
    {
        setEqualizerGainNative (handle, band, gain);
    }

    public void setBass (double bass)
    {
        setBassNative (handle, bass);
    }

    public void setTreble (double treble)
    {
        setTrebleNative (handle, treble);
    }
}
