/*
 * Checks that the Java Resampler carries state from one call to the next on the same instance.
 * Upsampled stereo ramps and downsampled mono ramps must go on along one continuous line across
 * blocks instead of restarting at each block.
 */
package com.lannedor.audio;

import static org.junit.Assert.*;

import org.junit.Test;

public class ResamplerTest
{
    @Test
    public void upsamplingStartsEachBlockOnThePreviousBlocksLastFrame ()
    {
        Resampler r = new Resampler ();
        // stereo ramp: frame k is (k, -k)
        double [] outA = r.resample (new double [] {0, 0, 1, -1, 2, -2, 3, -3}, 8, 2);
        double [] outB = r.resample (new double [] {4, -4, 5, -5, 6, -6, 7, -7}, 8, 2);

        // half-frame steps, one frame behind: A ends on 2.5, B goes on from A's last frame 3
        assertEquals (2.5, outA [14], 0);
        assertEquals (-2.5, outA [15], 0);
        for (int k = 0 ; k < 8 ; k++)
        {
            assertEquals (3 + 0.5 * k, outB [2 * k], 0);
            assertEquals (-(3 + 0.5 * k), outB [2 * k + 1], 0);
        }
    }

    @Test
    public void downsamplingKeepsAnEvenStepAcrossBlocks ()
    {
        Resampler r = new Resampler ();
        double [] a = new double [10], b = new double [10];
        for (int i = 0 ; i < 10 ; i++)
        {
            a [i] = i;
            b [i] = 10 + i;
        }
        // Ten values become eight, a step of 10/8 = 1.25. Output k of block B lies at 1.25 × (k +
        // 8) on the continuous ramp, so k = 0 gives 10, which is b's first value.
        double [] outA = r.resample (a, 8, 1);
        double [] outB = r.resample (b, 8, 1);
        for (int k = 0 ; k < 8 ; k++)
        {
            assertEquals (1.25 * k, outA [k], 0);
            assertEquals (1.25 * (k + 8), outB [k], 0);
        }

        // When the lengths are equal, the result is a new array with the same values as the input.
        double [] same = r.resample (a, 10, 1);
        assertNotSame (a, same);
        assertArrayEquals (a, same, 0);
    }
}
