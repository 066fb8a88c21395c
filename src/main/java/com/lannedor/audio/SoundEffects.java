/*
 * Runs one selected effect on blocks of samples and switches it on and off with short crossfades.
 * Types 0 and 3 are the Java Delay and Cutter behind the Effect interface; types 1 and 2 run in
 * native code addressed by handle, and nativeEffect picks the route in each forwarding method.
 * setEnabled only raises a fade flag. The next process call then blends the first or last 100
 * values between the dry and processed signal, and on fade-out it also clears enabled and resets
 * the effect. setEffectType, setEnabled, process and setEffectVolume share the instance lock.
 */
package com.lannedor.audio;

public class SoundEffects
{
    private final int handle;
    private int effectType = 0;

    /**
     * Cached from isNativeEffect each time the type is set.
     */
    private boolean nativeEffect = false;

    private boolean enabled = false;

    /**
     * Holds a Delay or Cutter, and is null while a native type is selected.
     */
    private Effect effect = null;

    private final int sampleRate;
    private final int channels;




    /**
     * The handle argument becomes the native handle. numChannels is the interleaved channel
     * count that Delay and Cutter use.
     */
    public SoundEffects (int handle, int effectType, int sampleRate, int numChannels)
    {
        this.handle = handle;
        this.effectType = effectType;

        this.sampleRate = sampleRate;
        this.channels = numChannels;

        createEffect (effectType);
        nativeEffect = isNativeEffect (effectType);
    }

    public void release ()
    {
        disposeEffect(effectType);
    }

    public String [] getEffectNames (int channels)
    {
        return new String []
        {
            getEffectName (0),
            getEffectName (1),
            getEffectName (2),
            getEffectName (3)
        };
    }

    public synchronized void setEffectType (int effectType)
    {
        if (this.effectType != effectType)
        {
            // Disposal runs with the old type, so the right side, Java or native, is released
            // before the new effect is created.
            disposeEffect (this.effectType);

            this.effectType = effectType;

            createEffect (effectType);
            nativeEffect = isNativeEffect (effectType);
        }
    }

    public String getCurrentEffectName ()
    {
        return getEffectName (effectType);
    }

    private void disposeEffect (int effectType)
    {
        switch (effectType)
        {
        case 0: // Delay
        case 3: // Cutter
            if (effect != null)
                effect.release ();

            effect = null;
        break;
        case 1: // Flanger
        case 2: // Vibrato
            disposeEffectNative (handle);
        break;
        }

        // Any type change leaves enabled false.
        enabled = false;
    }

    private void createEffect (int effectType)
    {
        switch (effectType)
        {
        case 0: // Delay
	    effect = new Delay (channels, sampleRate);
	break;
	case 1: // Flanger
        case 2: // Vibrato
            initEffectNative (handle, effectType);
        break;
        case 3: // Cutter
	    effect = new Cutter (channels, sampleRate);
	break;
        }

	enabled = false;
    }

    public String getEffectName (int effectType)
    {
        String name;

        switch (effectType)
        {
        case 0 : name = "Delay";break;
        case 1 : name = "Flanger";break;
        case 2 : name = "Vibrato";break;
        case 3 : name = "Cutter";break;
        default: name = "None";break;
        }

        return name;
    }

    private boolean isNativeEffect (int effectType)
    {
        boolean nativeEffect = false;

        switch (effectType)
        {
        case 1: // Flanger
        case 2: // Vibrato
            nativeEffect = true;
        break;
        }

        return nativeEffect;
    }

    /**
     * Crossfades span 100 values, so gain moves by 0.01 per value, and blocks passed to process
     * need at least 100 values.
     */
    int historyLength = 100;
    double [] history = new double [historyLength];
    double fadeStep = 1.0 / historyLength;
    boolean fadingIn = true;
    boolean fadingOut = false;

    public synchronized void setEnabled (boolean enabled)
    {
        if (enabled)
        {
            // fadingIn is set only on a change from false to true, so enabling twice does not
            // restart the fade.
            if (!this.enabled)
            {
                fadingIn = true;
            }

            this.enabled = true;
            fadingOut = false;
        } else {
            // Disabling does not clear enabled here; process does that after the fade-out block.
            fadingIn = false;
            fadingOut = true;
        }
    }

    public boolean isEnabled ()
    {
        return this.enabled;
    }

    private native double [] applyEffectNative (int handle, double [] data, int len);

    private void resetEffect ()
    {
        if (nativeEffect)
            clearEffectNative (handle);
        else
            effect.reset ();
    }

    private native double getEffectValueNative (int handle);

    public double getEffectValue ()
    {
        return nativeEffect ? getEffectValueNative (handle) : effect.getEffectValue ();
    }

    private native double getVolumeValueNative (int handle);

    public double getVolumeValue ()
    {
        return nativeEffect ? getVolumeValueNative (handle) : effect.getVolume ();
    }

    public synchronized double [] process (double [] samples)
    {
        // The dry head and tail are copied before the effect runs because Delay and Cutter change
        // the array in place.
        if (fadingIn)
            for (int i = 0 ; i < historyLength ; i++)
                history [i] = samples [i];

        if (fadingOut)
        {
            for (int i = samples.length - history.length, j = 0 ; i < samples.length ; i++, j++)
                history [j] = samples [i];
        }

        double [] out;

        // process does not check enabled; it applies whichever effect is set.
        if (nativeEffect)
        {
            out = applyEffectNative (handle, samples, samples.length);
        } else {
            out = effect.process (samples);
        }

        if (fadingIn)
        {
            fadingIn = false;

            // crossfade from the dry head into the processed signal
            double effectGain = 0.0;
            double dryGain = 1.0;
            // Effect gain rises 0, 0.01 ... 0.99 while dry gain falls 1.0 ... 0.01 across the
            // first 100 values.
            for (int j = 0 ; j < historyLength ; j++)
            {
                out [j] = (out [j] * effectGain) + (history [j] * dryGain);
                effectGain += fadeStep;
                dryGain -= fadeStep;
            }
        }

        if (fadingOut)
        {
            // crossfade from the processed signal back into the dry tail
            double dryGain = 0.0;
            double effectGain = 1.0;
            for (int i = out.length - history.length, j = 0 ; i < out.length ; i++, j++)
            {
                out [i] = (out [i] * effectGain) + (history [j] * dryGain);
                dryGain += fadeStep;
                effectGain -= fadeStep;
            }

            // The fade-out completes within this block, then the effect state is reset so that the
            // next enable starts from a reset effect.
            fadingOut = false;
            enabled = false;
            resetEffect ();
        }

        return out;
    }




    /**
     * For Delay, effectValue is the delay amount and volume is the feedback; for Cutter they are
     * the rate and the cut amount.
     */
    public synchronized void setEffectVolume (double effectValue, double volume)
    {
        if (nativeEffect)
            setEffectVolumeNative (handle, effectValue, volume);
        else
            effect.setParameters (effectValue, volume);
    }

    private native void setEffectVolumeNative (int handle, double effectValue, double volume);

    private native void initEffectNative (int handle, int effectType);

    private native void clearEffectNative (int handle);

    private native void disposeEffectNative (int handle);
}
