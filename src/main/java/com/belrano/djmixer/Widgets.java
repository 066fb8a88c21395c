/*
 * Holds small view helpers: an animation listener carrying a tag with empty repeat and start
 * callbacks, a holder that reads a view's RelativeLayout margins, and two layouts pairing an icon
 * with a label that swap bitmap and text colour in setPressed. Each layout calls setPressed(false)
 * while being built, so it starts in its normal look.
 */
package com.belrano.djmixer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Widgets {
	
	/**
	 * Subclasses still supply onAnimationEnd; setTag returns this so it can be chained onto
	 * construction.
	 */
	public static abstract class TaggedAnimationListener implements Animation.AnimationListener {
		Object tag;
		public Object getTag(){
			return this.tag;
		}
		public TaggedAnimationListener setTag(Object tag){
			this.tag = tag;
			return this;
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {}	
	}
	
	public static class MarginHolder {
		RelativeLayout.LayoutParams params;
		View view;
		
		public MarginHolder(View v){
			// The view's layout params must be RelativeLayout.LayoutParams or the cast throws; the
			// getters read the params object held here.
			params = ((RelativeLayout.LayoutParams) v.getLayoutParams());
			view = v;
		}
		public int getLeftMargin(){
			return params.leftMargin;
		}
		public int getTopMargin(){
			return params.topMargin;
		}
	}
	/**
	 * Lays the icon and label out side by side, with the label size given in pixels.
	 */
	public static class BitmapToggleLayout extends LinearLayout {
		public LinearLayout.LayoutParams iconParams, labelParams;
		public ImageView icon;
		public TextView label;
		
		int normalColor, pressedColor;
		Bitmap normalBitmap, pressedBitmap;
		boolean pressed = false;

		public BitmapToggleLayout(Context context, String name, int normal, int pressed, float labelheight, Bitmap normalbmp, Bitmap pressedbmp) {
			super(context);

			this.normalBitmap = normalbmp;
			this.pressedBitmap = pressedbmp;
			this.normalColor = normal;
			this.pressedColor = pressed;
			
			setOrientation(LinearLayout.HORIZONTAL);
			
			icon = new ImageView(context);
			
			iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			label = new TextView(context);
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelheight);
			label.setText(name);
			
			labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			addView(icon, iconParams);
			addView(label, labelParams);
			
			setGravity(Gravity.CENTER);
			setPressed(false);
		}
		
		@Override
		public void setPressed(boolean set){
			// No listener is called here; only the bitmap and text colour follow the flag.
			pressed = set;
			
			if(set){
				icon.setImageBitmap(pressedBitmap);
				label.setTextColor(pressedColor);
			}
			else {
				icon.setImageBitmap(normalBitmap);
				label.setTextColor(normalColor);
			}
		}
	}
	
	/**
	 * Stacks a full-width container of height iconSize, with the icon centred in it, above a label
	 * of at most two centred lines, all inside equal padding.
	 */
	public static class ImageTextButton extends LinearLayout {
		ToggleListener releaseListener, pressListener;
		public LinearLayout.LayoutParams iconParams, labelParams;
		public ImageView icon;
		public TextView label;
		
		int normalColor, pressedColor;
		Bitmap normalBitmap, pressedBitmap;
		boolean pressed = false;

		public ImageTextButton(Context context, int padding, ToggleListener releaseListener, ToggleListener pressListener, int iconSize, String name, int normal, int pressed, float labelheight, Bitmap normalbmp, Bitmap pressedbmp) {
			super(context);

			this.releaseListener = releaseListener;
			this.pressListener = pressListener;
			
			this.normalBitmap = normalbmp;
			this.pressedBitmap = pressedbmp;
			this.normalColor = normal;
			this.pressedColor = pressed;
			
			setOrientation(LinearLayout.VERTICAL);
			setPadding(padding, padding, padding, padding);
			
			LinearLayout imageContainer = new LinearLayout(context);
			imageContainer.setGravity(Gravity.CENTER);
			
			icon = new ImageView(context);
			
			iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			LinearLayout.LayoutParams imageContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iconSize);
			label = new TextView(context);
			label.setMaxLines(2);
	        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelheight);
	        label.setGravity(Gravity.CENTER);
			label.setText(name);
			
			labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			imageContainer.addView(icon, iconParams);
			addView(imageContainer, imageContainerParams);
			addView(label, labelParams);
			setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			// This calls releaseListener, so both listeners must be non-null before construction.
			setPressed(false);
		}
		
		@Override
		public void setPressed(boolean set){
			pressed = set;
			
			if(set){
				// The listener runs before the bitmap and colour swap, so inside onToggle the view
				// still shows its previous look.
				pressListener.onToggle(this);
				icon.setImageBitmap(pressedBitmap);
				label.setTextColor(pressedColor);
			}
			else {
				releaseListener.onToggle(this);
				icon.setImageBitmap(normalBitmap);
				label.setTextColor(normalColor);
			}
		}
	}
}
