package com.belrano.djmixer;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose setPressed records the state and calls pressListener on press or
 * releaseListener on release, skipping whichever is null.
 */
public class PressableLayout extends RelativeLayout {
	ToggleListener releaseListener, pressListener;
	
	private boolean pressed = false;

	public PressableLayout(Context context, ToggleListener releaseListener, ToggleListener pressListener) {
		super(context);
		
		this.releaseListener = releaseListener;
		this.pressListener = pressListener;
		// So releaseListener runs once during construction.
		setPressed(false);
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
		}
		else {
			if(releaseListener!=null) 
				releaseListener.onToggle(this);	
		}
	}
}
