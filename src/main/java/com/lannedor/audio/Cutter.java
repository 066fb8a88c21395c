/*
 * Chops the signal into alternating cut and open phases of equal length, counted in interleaved
 * values and carried across process calls. In a cut phase gain ramps down toward 1 - depth; in an
 * open phase it ramps back toward 1.0, so each switch is a short slope rather than a jump.
 * setParameters derives the phase length and the floor from its two arguments, and reset restarts
 * with a cut phase at full gain.
 */
package com.lannedor.audio;

public class Cutter implements Effect
{

    private int channels;

    private int sampleRate;

    private double mix = 0.5;
    private double depth = 1.0;

    private double cycleFraction;

    private double floorGain;
    private int cycleSamples;
    private int sampleCounter = 0;

    private double gain;
    private final double minFraction = 0.025;
    private final double maxFraction = 0.1;
    private final double rampStep = 0.015;

    boolean cutting = true;

    Cutter (int channels, int sampleRate)
    {
        this.channels = channels;
        this.sampleRate = sampleRate;

        cycleFraction = minFraction +  ((mix) * (maxFraction-minFraction));

        floorGain = 1.0 - depth;
        gain = 1.0;

        // The phase length counts values, not frames: with mix 0.5, cycleFraction is 0.025 + 0.5 *
        // 0.075 = 0.0625 s, which at 44100 Hz is 2756 frames, or 5512 values with 2 channels.
        cycleSamples = (int) (cycleFraction*sampleRate) * channels;
    }

    @Override
    public double [] process (double [] samples)
    {
        for (int i = 0 ; i < samples.length ; i++)
        {
            // While cutting, gain steps down 0.015 per value toward floorGain, so going
            // from 1.0 to 0 takes about 67 values.
            if (cutting)
            {
                if (gain>floorGain)
                    gain -= rampStep;
                samples [i] = gain * samples [i];
            }
            else
            {
                if (gain<1.0)
                {
                    gain += rampStep;
                    samples [i] = gain * samples [i];
                } // else passes unchanged
            }

            sampleCounter ++;

            if (sampleCounter >= cycleSamples)
            {
                sampleCounter = 0;
                cutting = !cutting;
            }
        }

        return samples;
    }

    @Override
    public void setParameters (double rate, double cutAmount)
    {
        // Rate is inverted into mix, so rate 1 gives the shortest phase (0.025 s) and rate 0 the
        // longest (0.1 s); getEffectValue returns this mix, not the rate.
        mix = 1.0 - rate;
        depth = cutAmount;

        cycleFraction = minFraction + (mix * (maxFraction-minFraction));
        floorGain = 1.0 - cutAmount;
        cycleSamples = (int) (cycleFraction*sampleRate) * channels;
    }

    @Override
    public double getVolume ()
    {
        return depth;
    }

    @Override
    public void reset ()
    {
        sampleCounter = 0;
        cutting = true;
        gain = 1.0;
    }

    @Override
    public double getEffectValue ()
    {
        return mix;
    }

    @Override
    public void release ()
    {
    }

}
