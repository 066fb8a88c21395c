/*
 * Forwards recording calls to native code for one integer handle: the constructor runs native
 * init, startRecording, writeSamples and stopRecording pass the handle along, and release runs
 * native uninit.
 */
package com.lannedor.audio;

public class FFAudioRecorder
{
    private final int handle;

    public FFAudioRecorder(int handle)
    {
        // The handle passed here is the one that every native call uses.
        this.handle = handle;
        initNative(handle);
    }

    public void release()
    {
        uninitNative(handle);
    }

    private native void initNative (int handle);
    private native void uninitNative (int handle);

    private native int startRecordingNative (int handle, int sampleRate, String file);
    private native int writesamplesNative (int handle, short[] samples);

    private native void stopRecordingNative (int handle);

    public int startRecording (int sampleRate, String file)
    {
        // Returns the native result unchanged.
        return startRecordingNative (handle, sampleRate, file);
    }

    public boolean writeSamples (short[] samples)
    {
        // Any non-zero native result reports true.
        return writesamplesNative (handle, samples) != 0;
    }

    public void stopRecording ()
    {
        stopRecordingNative (handle);
    }
}
