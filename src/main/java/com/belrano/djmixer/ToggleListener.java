package com.belrano.djmixer;

import android.view.View;

/**
 * Told when a pressable control is pressed or released; the control hands itself on.
 */
public interface ToggleListener {
	public void onToggle(View view);
}
