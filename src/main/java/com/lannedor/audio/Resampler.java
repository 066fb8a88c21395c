/*
 * Resamples interleaved blocks to a chosen output frame count by linear interpolation between
 * neighbouring frames. The last input frame of each call is kept in lastFrame, so the next
 * upsampling call can interpolate across the block boundary. lastFrame has six slots, so
 * numChannels must not exceed six.
 */
package com.lannedor.audio;

public class Resampler
{
    private double [] lastFrame = new double [6];

    public double [] resample (double [] src, int length, final int numChannels)
    {
        // length counts output frames and srclength counts input frames.
        int srclength = src.length/numChannels;

        double [] dst;

        // Equal lengths return a copy.
        if (srclength == length) dst = src.clone ();
        else
        {
            dst = new double [length * numChannels];
        
            double delta = srclength/(double) (length);

            int j = 0, base, next, m, n;
            double s;
            if (length < srclength)
            {
                // Output frame i sits at source position i * delta. For example, 4 frames down to
                // 2 gives delta 2 and picks frames 0 and 2 exactly.
                for (double i = 0.0d, f = 0.0d ;
                        j < dst.length ; i++, j += numChannels)
                {
                    f = i * delta;
                    n = (int) Math.floor (f);
                    s = f - n;
                    base = n * numChannels;
                    next = (n + 1) * numChannels;
                    for (int c = 0 ; c < numChannels ; c++)
                    {
                        m = base + c;
                        dst [j+c] = (src [next+c] - src [m]) * s + src [m];
                    }
                }
            }
            else
            {
                for (double i = 0.0d, f = 0.0d ;
                        j < dst.length ; i++, j += numChannels)
                {
                    // Upsampling lags one source frame: 2 frames up to 4 gives delta 0.5 and
                    // positions -1, -0.5, 0 and 0.5. The block therefore starts from the previous
                    // block's last frame, and source frame 1 is only reached in the next call.
                    f = (i * delta) - 1.0d;
                    n = (int) Math.floor (f);
                    s = f - n;
                    base = n * numChannels;
                    next = (n + 1) * numChannels;

                    // before the first frame, interpolate from the previous block's last frame
                    if (n < 0)
                    {
                        for (int c = 0 ; c < numChannels ; c++)
                        {
                            dst [j+c] = (src [next+c] - lastFrame [c]) * s + lastFrame [c];
                        }
                    }
                    else
                    {
                        for (int c = 0 ; c < numChannels ; c++)
                        {
                            m = base + c;
                            dst [j+c] = (src [next+c] - src [m]) * s + src [m];
                        }
                    }
                }

            }
        }

        for (int i = srclength - 1, index = 0 ; index < numChannels ; index++)
        {
            lastFrame [index] = src [(i * numChannels) + index];
        }

        return dst;
    }
    
    
}
