/*
 * A TextView that shows normalColor or pressedColor depending on a flag stored by setPressed; the
 * constructor starts it in the normal colour.
 */
package com.belrano.djmixer;

import android.content.Context;
import android.widget.TextView;

public class ColorToggleTextView extends TextView {
	int normalColor, pressedColor;
	
	private boolean pressed = false;

	public ColorToggleTextView(Context context, int normal, int pressed) {
		super(context);
		
		this.normalColor = normal;
		this.pressedColor = pressed;
		setPressed(false);
	}
	
	public boolean getPressed(){
		return pressed;
	}
	@Override
	public void setPressed(boolean set){
		// super.setPressed is not called, so only this flag and the text colour change.
		pressed = set;
		if(set){
			setTextColor(pressedColor);
		}
		else {
			setTextColor(normalColor);
		}
	}
}
