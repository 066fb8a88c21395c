/*
 * A centred LinearLayout holding one single-line label; setPressed stores the state, calls the
 * matching listener when it is not null and recolours the label.
 */
package com.belrano.djmixer;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextButtonLayout extends LinearLayout {
	ToggleListener releaseListener, pressListener;
	int normalColor, pressedColor;
	TextView label;
	
	private boolean pressed = false;

	public TextButtonLayout(Context context, String name, int normal, int pressed, ToggleListener releaseListener, ToggleListener pressListener) {
		super(context);
		
		this.releaseListener = releaseListener;
		this.pressListener = pressListener;
		this.normalColor = normal;
		this.pressedColor = pressed;
		
		label = new TextView(context);
		label.setSingleLine(true);
		
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		setGravity(Gravity.CENTER);
		
		addView(label, labelParams);

		// Construction notifies releaseListener directly, before the label has its text and
		// colour, rather than going through setPressed.
		if(releaseListener!=null){
			releaseListener.onToggle(this);
		}
		
		label.setTextColor(normal);
		label.setText(name);
	}
	
	public boolean getPressed(){
		return pressed;
	}
	@Override
	public void setPressed(boolean set){
		pressed = set;
		
		if(set){
			if(pressListener!=null) 
				pressListener.onToggle(this);
			// A pressedColor of 0 leaves the label in its previous colour on press, while release
			// always restores normalColor.
			if(pressedColor!=0)
				label.setTextColor(pressedColor);
		}
		else {
			if(releaseListener!=null) 
				releaseListener.onToggle(this);	
			label.setTextColor(normalColor);
		}
	}
}
