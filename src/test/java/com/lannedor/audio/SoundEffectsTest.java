/*
 * Tests SoundEffects on mono input at 1000 Hz, where one frame is one value and 0.1 s is 100
 * values. It checks four things. The delay gives a single echo at scaled feedback. The cutter gate
 * alternates its phases. Enabling and disabling fade over 100 frames, checked against a separate
 * Cutter. Switching effect type releases the old effect and starts a new one with default
 * settings. Private fields are read by reflection to compare effect instances and to see the
 * released buffer.
 */
package com.lannedor.audio;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

public class SoundEffectsTest
{
    private static double [] ones (int n)
    {
        double [] d = new double [n];
        Arrays.fill (d, 1.0);
        return d;
    }

    /**
     * getDeclaredField finds only fields declared on the object's own class, not inherited ones.
     */
    private static Object field (Object o, String name) throws Exception
    {
        Field f = o.getClass ().getDeclaredField (name);
        f.setAccessible (true);
        return f.get (o);
    }

    @Test
    public void delayEchoesTheDryInputAfterItsDelayTimeAtScaledFeedback ()
    {
        // 1000 Hz mono: delay 0.2 → 0.5 × 0.2 s = 100 frames; feedback 0.4 → gain 0.75 × 0.4 = 0.3
        SoundEffects fx = new SoundEffects (0, 0, 1000, 1);
        fx.setEffectVolume (0.2, 0.4);
        fx.setEnabled (true);
        fx.process (new double [200]); // fills the delay line, the gain ramps up

        double [] in = new double [300];
        in [0] = 1.0;
        double [] out = fx.process (in);

        assertEquals (1.0, out [0], 0);
        assertEquals (0.3, out [100], 1e-9);
        // Zeroing the two expected non-zero values lets a single comparison show that every other
        // output value is silent.
        out [0] = out [100] = 0;
        // no other echo: the echo itself is not fed back
        assertArrayEquals (new double [300], out, 0);
    }

    @Test
    public void cutterAlternatesPhasesOfItsRateDownToItsCutAmount ()
    {
        // 1000 Hz mono: rate 0 → phases of 0.1 s = 100 values; cut 0.5 → floor gain 0.5
        SoundEffects fx = new SoundEffects (0, 3, 1000, 1);
        fx.setEffectVolume (0.0, 0.5);
        fx.setEnabled (true);
        double [] out = fx.process (ones (300));

        // Values 150 to 199 fall in the second 100-value phase, where the gate passes the input
        // unchanged. The third phase starts at 200 and has settled on the 0.5 floor by 240, within
        // 0.015.
        for (int i = 150 ; i < 200 ; i++)
            assertEquals ("closed gate passes at " + i, 1.0, out [i], 0);
        assertTrue (out [200] < 1.0);
        for (int i = 240 ; i < 300 ; i++)
            assertEquals ("open gate cuts at " + i, 0.5, out [i], 0.015);
    }

    @Test
    public void enablingFadesInAndDisablingFadesOutAndResets ()
    {
        SoundEffects fx = new SoundEffects (0, 3, 1000, 1);
        // Running a separate Cutter on the same input gives the wet signal that fx's mixed output
        // is checked against.
        Cutter ref = new Cutter (1, 1000);

        fx.setEnabled (true);
        assertTrue (fx.isEnabled ());
        double [] first = fx.process (ones (200));
        double [] wet = ref.process (ones (200));
        for (int j = 0 ; j < 200 ; j++)
        {
            // The fade-in gain rises by 0.01 per frame over the first 100 frames. At frame 50, for
            // example, the output is wet × 0.5 plus 0.5 of the dry value 1.
            double g = j < 100 ? j * 0.01 : 1.0;
            assertEquals ("fade-in at " + j, wet [j] * g + (1 - g), first [j], 1e-9);
        }

        fx.setEnabled (false);
        assertTrue ("stays on until the fade-out block", fx.isEnabled ());
        double [] out = fx.process (ones (200));
        wet = ref.process (ones (200));
        for (int i = 0 ; i < 200 ; i++)
        {
            // The fade-out holds full gain for 100 frames and then falls by 0.01 per frame, so
            // frame 150 mixes half wet and half dry.
            double g = i < 100 ? 1.0 : 1.0 - (i - 100) * 0.01;
            assertEquals ("fade-out at " + i, wet [i] * g + (1 - g), out [i], 1e-9);
        }
        assertFalse (fx.isEnabled ());

        // the gate was reset: enabling again starts exactly as the first time
        fx.setEnabled (true);
        assertArrayEquals (first, fx.process (ones (200)), 0);
    }

    @Test
    public void switchingTypeFreesTheOldEffectAndBuildsANewOne () throws Exception
    {
        SoundEffects fx = new SoundEffects (0, 0, 1000, 1);
        fx.setEffectVolume (0.2, 0.4);
        Object delay = field (fx, "effect");
        fx.setEnabled (true);

        fx.setEffectType (0); // same type: keeps the effect and its state
        assertSame (delay, field (fx, "effect"));
        assertTrue (fx.isEnabled ());

        // Switching to another type disables the effect and frees the old Delay, whose buffer then
        // has length 0.
        fx.setEffectType (3);
        assertEquals ("Cutter", fx.getCurrentEffectName ());
        assertFalse (fx.isEnabled ());
        assertEquals (0, ((double []) field (delay, "buffer")).length); // the Delay was released
        assertEquals (0.5, fx.getEffectValue (), 0); // a new Cutter's defaults
        assertEquals (1.0, fx.getVolumeValue (), 0);

        fx.setEffectType (0);
        assertNotSame (delay, field (fx, "effect"));
        assertEquals (0.25, fx.getEffectValue (), 0); // a new Delay, not the one set to 0.2
        assertEquals (0.5, fx.getVolumeValue (), 0);

        // Indexes 4 and −1 both lie outside the four names and give None.
        assertArrayEquals (new String [] {"Delay", "Flanger", "Vibrato", "Cutter"}, fx.getEffectNames (2));
        assertEquals ("None", fx.getEffectName (4));
        assertEquals ("None", fx.getEffectName (-1));
    }
}
