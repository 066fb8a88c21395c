/*
 * Adds a delayed copy of the input to itself, using a circular buffer that holds half a second of
 * interleaved frames. process works one frame at a time: it saves the dry frame, advances the gain
 * ramp, slides the delay one frame toward its target, mixes in the frame delaySamples values
 * behind the write position once the buffer has filled that far, and then stores the dry frame.
 * setParameters only sets targets that process approaches gradually, except before the first fill,
 * when the delay jumps straight to its target.
 */
package com.lannedor.audio;

public class Delay implements Effect
{
    private double [] frame;
    private double [] buffer;
    private int channels;
    private int writePos;

    private int readOffset;

    private int sampleRate;

    /** Delay amount; the delay in seconds is this times maxDelayFraction. */
    private double delayTime = 0.25;
    private double feedback = 0.5;

    private double scaledDelay;
    private final double maxDelayFraction = 0.5;
    private final double maxFeedbackFraction = 0.75;

    private double currentGain;
    private double targetGain;

    private int targetDelaySamples;

    private double gainStep;

    private int delaySamples = 0;

    private int rampCounter = 0;

    private boolean filled = false;

    Delay (int channels, int sampleRate)
    {
        this.channels = channels;
        this.sampleRate = sampleRate;

        writePos = 0;

        // The default delayTime of 0.25 gives 0.125 s, which at 44100 Hz and 2 channels is 5512
        // frames, or 11024 values.
        scaledDelay = maxDelayFraction*delayTime;

        currentGain = 0;
        targetGain = feedback * maxFeedbackFraction;
        rampCounter = 50;
        // With feedback 0.5 the target gain is 0.375, reached over 50 frames of 0.0075 each.
        gainStep = (targetGain - currentGain)/rampCounter;

        delaySamples = (int) (sampleRate*scaledDelay) * channels;

        frame = new double [channels];
        // Capacity matches delayTime 1.0, so a delayTime within 0..1 keeps delaySamples within the
        // buffer. Both lengths are whole multiples of channels, so a frame read at readOffset
        // never runs past the end.
        buffer = new double [(int) (sampleRate*maxDelayFraction) * channels];

        targetDelaySamples = delaySamples;
    }

    @Override
    public double [] process (double [] data)
    {
        for (int i = 0 ; i < data.length ; i += channels)
        {
            // The copy keeps the dry input, because data is changed in place below.
            for (int j = 0 ; j < channels ; j ++)
                frame [j] = data [i+j];

            if (rampCounter > 0)
            {
                rampCounter --;
                currentGain += gainStep;
            }

            // move the delay one frame towards its target
            if (delaySamples<targetDelaySamples) delaySamples += channels;
            else if (delaySamples > targetDelaySamples) delaySamples -= channels;

            if (filled && delaySamples > 0)
            {
                readOffset = writePos - delaySamples;

                if (readOffset < 0)
                    readOffset += buffer.length;


                for (int j = 0 ; j < channels ; j++)
                    data [i+j] += buffer [readOffset+j] * currentGain;

            }

            for (int j = 0 ; j < channels ; j++)
                buffer [writePos+j] = frame [j];

            writePos += channels;

            // The first time the write position reaches the delay, the echo gain restarts from 0
            // so that the first echoes fade in.
            if (!filled && writePos >= delaySamples)
            {
                currentGain = 0;
                rampCounter = 50;
                gainStep = (targetGain - currentGain)/rampCounter;
                filled = true;
            }

            if (writePos >= buffer.length)
                writePos = 0;
            
        }

        return data;
    }

    public void setParameters (double delayTime, double feedback)
    {
        this.delayTime = delayTime;
        this.feedback = feedback;

        scaledDelay = maxDelayFraction*delayTime;

        targetGain = feedback * maxFeedbackFraction;
        rampCounter = 50;
        gainStep = (targetGain - currentGain)/rampCounter;

        targetDelaySamples = (int) (sampleRate*scaledDelay) * channels;

        if (!filled) delaySamples = targetDelaySamples;
    }

    @Override
    public double getVolume ()
    {
        return feedback;
    }

    @Override
    public void reset ()
    {
        filled = false;
        writePos = 0;
    }

    @Override
    public double getEffectValue ()
    {
        return delayTime;
    }

    @Override
    public void release ()
    {
        buffer = new double [0];

        delaySamples = 0;
    }

}
