/*
 * Common contract for the Java-side effects: process samples, set two parameters, reset, release.
 */
package com.lannedor.audio;

public interface Effect
{
    public double [] process (double [] input);

    public void setParameters (double effectValue, double volume);
    public double getVolume ();
    public void reset ();
    public double getEffectValue ();
    public void release ();
}
