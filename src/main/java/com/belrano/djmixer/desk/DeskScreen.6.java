package com.belrano.djmixer.desk;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.belrano.djmixer.BaseScreen;
import com.lannedor.scene.Element;
import com.lannedor.scene.Panel;
import com.lannedor.scene.SceneRoot;
import com.lannedor.scene.TextElement;
import com.lannedor.timer.TimerQueue;
import com.lannedor.tween.Tweener;
import com.lannedor.widget.Marker;
import com.lannedor.widget.SliderCap;
import com.lannedor.widget.SliderTrack;
import com.lannedor.widget.ToggleWidget;

public class DeskScreen extends BaseScreen {
	Panel leftFxPanel;
	Panel rightFxPanel;
	Vector3 panOffset;
	Vector3 rightPanOffset;
	Element leftGrid;
	Element rightGrid;
	Element leftMarker;
	Element rightMarker;
	Element leftRowLine;
	Element rightRowLine;
	Element leftColumnLine;
	Element rightColumnLine;
	Element leftCursor;
	Element rightCursor;
	float alphaValue;
	TextElement leftCover;
	TextElement rightCover;
	ToggleWidget channelSlider1;
	ToggleWidget channelSlider2;
	ToggleWidget channelSlider3;
	ToggleWidget channelSlider4;
	ToggleWidget channelSlider5;
	Element[] barsA;
	Element[] barsB;
	Marker[] barCapsA;
	Marker[] barCapsB;
	TextElement fadeTimeLabel20;
	TextElement fadeTimeLabel6;
	TextElement fadeTimeLabel10;
	Marker bassKnob;
	Marker gaugeB;
	Element bassTrackLeft;
	Element bassTrackRight;
	Element bassFillLeft;
	Element bassFillRight;
	Element rightStateSprite;
	ToggleWidget leftDeckButton1;
	ToggleWidget leftDeckButton2;
	ToggleWidget rightDeckButton1;
	ToggleWidget rightDeckButton2;
	ToggleWidget autoFadeGroup;
	ToggleWidget eqGroupLeft;
	Element leftStateSprite;
	Palette palette;
	ToggleWidget eqGroupRight;
	TextElement leftLed;
	TextElement rightLed;
	float minOffset2;
	float barRange;
	float bassFillHeight;
	double maxDb;
	double minDb;
	float labelY;
	boolean leftRangeActive;
	boolean flagA;
	boolean rightRangeActive;
	boolean flagB;
	double rangeStartA;
	double rangeEndA;
	double rangeStartB;
	double rangeEndB;
	int frameA;
	int frameB;
	SceneRoot stage;
	Environment environment;
	ColorAttribute group;
	Vector3 cameraBase;
	Vector3 cameraTarget;
	Vector3 cameraUp;
	
	public static class Palette {
		Color orange; 
		Color orangeShade; 
		Color darkTeal; 
		Color red; 
		Color yellow; 
		Color green; 
		Color darkGreen; 
		Color white;
		
		Color translucentWhite; 
		Color secondOrange; 
		Color secondGreen; 
		Color secondDarkGreen;
		
		Color thirdOrange; 
		Color darkRed; 
		
		public Palette() {
			orange = Color.valueOf("FF5500");
			// Each channel drops by 0.5. Red 1.0 becomes 0.5, while green (0x55, about 0.33) and
			// blue (0) go negative, which libGDX's Color constructor clamps to 0.
			orangeShade = new Color(orange.r-0.5f, orange.g-0.5f, orange.b-0.5f, 1);
			darkTeal = Color.valueOf("002222");
			red = Color.valueOf("FF0000");
			yellow = Color.valueOf("FFFF00");
			green = Color.valueOf("00FF00");
			darkGreen = Color.valueOf("006600");
			white = Color.valueOf("FFFFFF");
			// Alpha 0x88 is 136/255, about 0.53.
			translucentWhite = Color.valueOf("FFFFFF88");			
			secondOrange = Color.valueOf("FF5500");			
			secondGreen = Color.valueOf("00FF00");			
			secondDarkGreen = Color.valueOf("004400");			
			thirdOrange = Color.valueOf("FF5500");
			darkRed = Color.valueOf("440000");
		}
	}	

	public float frameDuration = 1.0f/60;

	private boolean leftPanelActive;
	private boolean rightPanelActive;
	
	Vector3 lastTouch = new Vector3();
	
	float elapsed =0;		
	float dragDelta = 0;
	Vector3 currentTouch = new Vector3();

	int activeIndex = 0;
	boolean active = false;
	boolean dirty = false;
	int maxIndex;	
		
	/**
	 * These arrays hold [column, row] of the last selected cell, filled by messages 81 and 82.
	 */
	int[] selectionA;
	int[] selectionB;

	public class Drift {
		Vector3 position = new Vector3();
		float accumulated = 0;
		float velocity = 0;
		Drift(Vector3 position) {
			this.position.set(position);
		}
		
		public void update(Vector3 newPos, float minLimit, float maxLimit) {
			// Deltas are taken against the previous position, which is replaced only at the end.
			float dx = newPos.x - position.x;				
			float dy = newPos.y - position.y;
			
			// Velocity holds only this step's push, while accumulated keeps the running total.
			velocity = 0;
			
			// Horizontal motion counts 0.4 per unit and is reversed while the old y is above
			// maxLimit. For example, dx 10 with y at or below maxLimit adds 4.
			if(dx != 0) {
				if(position.y > maxLimit) {
					velocity -= dx * 0.4f;
				} else {
					velocity += dx * 0.4f;
				}
			}
			
			if(dy != 0) {
				// Vertical motion is reversed while the old x is at or below minLimit.
				if(position.x > minLimit) {
					velocity += dy * 0.4f;
				} else {
					velocity -= dy * 0.4f;
				}
			}

			accumulated += velocity;
			position.set(newPos);
		}

	}

	boolean leftHasImage;
	boolean rightHasImage;
	ToggleWidget leftFxToggle;
	ToggleWidget rightFxToggle;		
	ToggleWidget fxSwitchA;
	ToggleWidget fxSwitchB;
	
	@Override
	public boolean handleMessage(int msg, Object tag) {
		switch(msg) {
		case 9: {
			// Removing before adding keeps a single pending sync task, carrying only the latest
			// tag.
			taskQueue.remove(syncTask);
			taskQueue.add(syncTask.setTag(tag));
			return true;
		}
		case 10:
			try {
				leftSpan = (Double)tag;
			} catch(Exception e) {
				e.printStackTrace();
			}
			return true;
		case 11:
			try {
				rightSpan = (Double)tag;
			} catch(Exception e) {
				e.printStackTrace();
			}
			return true;
		case 13: {
			this.leftBassLevel = (Float)tag;
			float kval = this.bassTrackLeft.getY() + 13;
			// The knob travels between 13 above the track's bottom and 13 below its top. With
			// track y 100 and height 200, level 0 gives 113, 1 gives 287 and 0.5 gives 200.
			kval += ((this.bassTrackLeft.getY() + this.bassTrackLeft.getHeight() - 13) - kval) * this.leftBassLevel;
			bassKnob.setY(kval);
			this.bassFillLeft.setHeight(this.bassFillHeight * this.leftBassLevel);
			}
			return true;
		case 14: {
			this.rightBassLevel = (Float)tag;
			float kval =  this.bassTrackRight.getY() + 13;
			kval += ((this.bassTrackRight.getY() + this.bassTrackRight.getHeight() - 13) - kval) * this.rightBassLevel;
			
			gaugeB.setY(kval);			
			bassFillRight.setHeight(bassFillHeight * rightBassLevel);
			}
			return true;
		case 15: {
			int state = (Integer)tag;
			leftStateSprite.setFrame(state);
			refreshDeckIndicator(1);
			return true;
		}
		case 20: {
			int state = (Integer)tag;
			rightStateSprite.setFrame(state);
			refreshDeckIndicator(2);
			return true;
		}
		case 25:
			setSliderFill(channelSlider1, (Float)tag);
			return true;
		case 26:
			setSliderFill(channelSlider2, (Float)tag);
			return true;
		case 27:
			setSliderFill(channelSlider3, (Float)tag);
			return true;
		case 28:
			setSliderFill(channelSlider4, (Float)tag);
			return true;
		case 29:
			setSliderFill(channelSlider5, (Float)tag);
			return true;
		case 35: {
			Object[] values = (Object[])tag;
			setLabelText(leftLed, (String)values[0], labelY);
			double[] levels = (double[])values[1];
			for(int i = 0; i < levels.length; i++) {
				// normalize the level into the bar range
				float level = (float)((levels[i] - minDb) / (maxDb - minDb));
				barsA[i].setHeight(level * barRange);
				// The cap follows the top of its bar, so it is placed after the height is set.
				barCapsA[i].setY(barsA[i].getY() + barsA[i].getHeight());
			}
			// The group is switched on and animated only the first time levels arrive while it is
			// unchecked.
			if(!eqGroupLeft.isChecked()) {
				eqGroupLeft.setChecked(true);
				animateTempoSlider(eqGroupLeft, true);
			}
			return true;
		}
		case 36: {
			Object[] values = (Object[])tag;
			setLabelText(rightLed, (String)values[0], labelY);
			double[] levels = (double[])values[1];
			for(int i = 0; i < levels.length; i++) {
				float level = (float)((levels[i] - minDb) / (maxDb - minDb));
				barsB[i].setHeight(level * barRange);
				barCapsB[i].setY(barsB[i].getY() + barsB[i].getHeight());
			}
			if(!eqGroupRight.isChecked()) {
				eqGroupRight.setChecked(true);
				animateTempoSlider(eqGroupRight, true);
			}
			return true;
		}
		// These ids are accepted without doing anything, so they still report true.
		case 37:
			return true;
		case 38:
			return true;
		case 41: {
			// Array layout is [active, flagA, range start, range end].
			Object[] array = (Object[])tag;
			boolean flag = (Boolean)array[0];
			flagA = (Boolean)array[1];
			if(flag) {
				// Start and end are read only when array[0] is true; otherwise the previous range
				// stays.
				rangeStartA = (Double)array[2];
				rangeEndA = (Double)array[3];					
			}
			
			// frameA restarts only when the range state flips. Repeated messages with the same
			// state keep the running frame.
			if(leftRangeActive != flag) {
				frameA = 0;
			}
			leftRangeActive = flag;
			leftDeckButton1.setColor(palette.yellow);
			leftDeckButton2.setColor(palette.yellow);
			return true;
		}
		case 42: {
			Object[] array = (Object[])tag;
			boolean flag = (Boolean)array[0];
			flagB = (Boolean)array[1];
			if(flag) {
				rangeStartB = (Double)array[2];
				rangeEndB = (Double)array[3];					
			}
			
			if(rightRangeActive != flag) {
				frameB = 0;
			}
			rightRangeActive = flag;
			rightDeckButton1.setColor(palette.yellow);
			rightDeckButton2.setColor(palette.yellow);
			return true;
		}
		case 43: {
			// The value travels through setTag and is read back as data when the queued task runs.
			taskQueue.add(new TimerQueue.TimedTask() {
				@Override
				public void run() {
					delayA = (Float)data;
					// Values strictly between 1 and 2 keep their fraction, so 1.5 shows "1.5s".
					// Others are truncated, so 2.7 shows "2s".
					if(delayA > 1 && delayA < 2) {
						fadeTimeLabel20.setText(delayA+"s");
					} else {
						fadeTimeLabel20.setText((int)delayA+"s");
					}
					// The width changes with the text, so the origin is recentred after every
					// update.
					fadeTimeLabel20.setOriginX(fadeTimeLabel20.getWidth()/2);
				}
			}.setTag(tag));
		}
		return true;
		case 44: {
			taskQueue.add(new TimerQueue.TimedTask() {
				@Override
				public void run() {
					delayB = (Float)data;
					if(delayB > 1 && delayB < 2) {
						fadeTimeLabel6.setText(delayB+"s");
					} else {
						fadeTimeLabel6.setText((int)delayB+"s");
					}
					fadeTimeLabel6.setOriginX(fadeTimeLabel6.getWidth()/2);
				}
			}.setTag(tag));
		}
		return true;
		case 47: {
			autoFadeGroup.setChecked(((Boolean)tag).booleanValue());
			animateTempoSlider(autoFadeGroup, false);
			return true;
		}
		case 55: {
			taskQueue.add(new TimerQueue.TimedTask() {
				@Override
				public void run() {
					float f = (Float)data;
					fadeTimeLabel10.setText((int)f+"s");
					fadeTimeLabel10.setOriginX(fadeTimeLabel10.getWidth()/2);
				}
			}.setTag(tag));
		}
		return true;
		case 56:
			active = ((Boolean)tag).booleanValue();
			return true;
		case 57: {
			dirty = ((Boolean)tag).booleanValue();
			return true;
		}		
		case 58: {
			tweenCamera(.5f, new Vector3(0, 0, 0), new Vector3(0,0,0));
			return true;
		}
		case 59: {					
			try {
				if(tag != null)  {
					Object[] array = (Object[])tag;
					boolean force = (Boolean)array[1];

					String input = (String)array[0];

					String[] parts = input.split(",");
					// The string carries six comma-separated floats, and the first three and last
					// three become the two vectors passed to tweenCamera. Fewer parts or a bad
					// number throws, and the message is dropped.
					float[] pos = new float[] {
							Float.parseFloat(parts[0]),
							Float.parseFloat(parts[1]),
							Float.parseFloat(parts[2]),
							Float.parseFloat(parts[3]),
							Float.parseFloat(parts[4]),
							Float.parseFloat(parts[5]),};
					boolean allZero = true;
					for(float f: pos) {
						if(f != 0) {
							allZero = false;
							break;
						}
					}

					// All six zero starts the intro instead, unless array[1] forces the tween.
					if(allZero && !force) {
						startIntro();
					} else {
						tweenCamera(.5f, new Vector3(pos[0], pos[1], pos[2]), new Vector3(pos[3], pos[4], pos[5]));
					}
				}
				}					
			
			catch(Exception e) {
				// malformed camera position: ignored
			}
			return true;
		}			
		case 61:
			setShuffleState(1, (Boolean)tag);
			return true;
		case 62:
			setShuffleState(2, (Boolean)tag);
			return true;
		case 63:
			setRepeatMode(1, (Integer)tag);
			return true;
		case 64:
			setRepeatMode(2, (Integer)tag);
			return true;
		case 65: {
			taskQueue.remove(leftVolumeTask);
			taskQueue.add(leftVolumeTask.setTag(tag));
			}
			return true;
		case 66: {
			taskQueue.remove(rightVolumeTask);
			taskQueue.add(rightVolumeTask.setTag(tag));
			}
			return true;
		case 70: {
			boolean paused = (Boolean)tag;
			// Both switches show the same paused state.
			setButtonColorsAlt(fxSwitchA, paused);
			setButtonColorsAlt(fxSwitchB, paused);
			return true;
		}
		case 71: {
			taskQueue.add(new TimerQueue.TimedTask() {
				@Override
				public void run() {
					gainA = (Float)data;
					updateBpmLabel(0);
				}
			}.setTag(tag));
			return true;
		}
		case 72: {
			taskQueue.add(new TimerQueue.TimedTask() {
				@Override
				public void run() {
					gainB = (Float)data;
					updateBpmLabel(1);					
				}
			}.setTag(tag));
			return true;
		}
		case 79: {		
			try {
				if(tag != null) {
					String touch = (String)tag;
					String[] parts = touch.split(",");
					float[] newTouch = new float[] {
							Float.parseFloat(parts[0]),
							Float.parseFloat(parts[1])};
					// A 0,0 pair is ignored. The offset is kept even while the panel is inactive.
					if(newTouch[0] != 0 || newTouch[1] != 0) {
						panOffset.x = newTouch[0];
						panOffset.y = newTouch[1];
						if(leftPanelActive) {
							leftFxPanel.setPosition(panOffset.x, panOffset.y);
						}
					}
				}
			}catch(Exception e) {
				// malformed position: ignored
			}
		}
			return true;		
		case 80: {
			try {
				if(tag != null)  {
					String touch = (String)tag;
					String[] parts = touch.split(",");
					float[] newTouch = new float[] {
							Float.parseFloat(parts[0]),
							Float.parseFloat(parts[1])};
					
					if(newTouch[0] != 0 || newTouch[1] != 0) {
						rightPanOffset.x = newTouch[0];
						rightPanOffset.y = newTouch[1];
						if(rightPanelActive) {
							rightFxPanel.setPosition(rightPanOffset.x, rightPanOffset.y);					
						}
					}
				}
				}				
			catch(Exception e) {
				// malformed position: ignored
			}
			return true;
			}
		case 81: {
			taskQueue.add(new TimerQueue.TimedTask() {
				
				@Override
				public void run() {
					Object[] array = (Object[])data;
					boolean hasImage = (Boolean)array[0];
					if(hasImage) {
						leftFxToggle.setChecked(true);
						animateTempoSlider(leftFxToggle, false);
						
						// Killing earlier tweens first keeps pulses from stacking. The new one
						// swings both values between 0.75 and 1 without end.
						tweenManager.killTarget(leftCursor);
						leftCursor.setAlpha(1);
						Tweener.to(leftCursor, 14, 0.25f).target(1, 1).from(0.75f, 0.75f).yoyo(true).repeat(-1).ease(Interpolation.pow2).start(tweenManager);
					} else {
						leftFxToggle.setChecked(false);
						animateTempoSlider(leftFxToggle, false);
						leftHasImage = false;
						tweenManager.killTarget(leftCursor);
						Tweener.to(leftCursor, 5, 0.5f).target(0).start(tweenManager);
					}
					leftCover.setText((String)array[1]);					

					// Row and column come from the fractions in array[2] and array[3], scaled to
					// maxIndex+1 cells and truncated. With maxIndex 9, 0.95 gives 9 and 1.0 gives
					// 10, which the checks below pull back to 9. Only the upper end is limited.
					int row = (int)((maxIndex + 1) * (Double)array[2]);
					int column = (int)((maxIndex + 1) * (Double)array[3]);

					if(column > maxIndex) {
						column = maxIndex;
					}

					if(row > maxIndex) {
						row = maxIndex;
					}
					
					selectionA[0] = column;
					selectionA[1] = row;
					// The marker sits at the centre of its cell: grid origin plus index times
					// alphaValue plus half of alphaValue. With alphaValue 20, column 3 lands 70
					// past the grid's x.
					leftMarker.setPosition(leftGrid.getX() + (column  * alphaValue) + (alphaValue / 2), leftGrid.getY() + (row * alphaValue) + (alphaValue / 2));
					leftRowLine.setY(leftMarker.getY());
					leftColumnLine.setX(leftMarker.getX());
					leftCursor.setPosition(leftMarker.getX(), leftMarker.getY());
				}
			}.setTag(tag));
			
			return true;
		}
		case 82: {
			taskQueue.add(new TimerQueue.TimedTask() {
				
				@Override
				public void run() {
					Object[] array = (Object[])data;
					boolean hasImage = (Boolean)array[0];
					if(hasImage) {
						rightFxToggle.setChecked(true);
						animateTempoSlider(rightFxToggle, false);
						
						tweenManager.killTarget(rightCursor);
						rightCursor.setAlpha(1);
						Tweener.to(rightCursor, 14, 0.25f).target(1, 1).from(.75f, .75f).yoyo(true).repeat(-1).ease(Interpolation.pow2).start(tweenManager);
					} else {
						rightFxToggle.setChecked(false);
						animateTempoSlider(rightFxToggle, false);
						rightHasImage = false;
						tweenManager.killTarget(rightCursor);
						Tweener.to(rightCursor, 5, 0.5f).target(0).start(tweenManager);
					}
					rightCover.setText((String)array[1]);					

					int row =  (int)((maxIndex + 1) * (Double)array[2]);
					int column =  (int)((maxIndex + 1) * (Double)array[3]);

					if(column > maxIndex) {
						column = maxIndex;
					}
					if(row > maxIndex) {
						row = maxIndex;
					}
					selectionB[0] = column;
					selectionB[1] = row;
					rightMarker.setPosition(rightGrid.getX() + (column * alphaValue) + (alphaValue / 2), rightGrid.getY() + (row * alphaValue) + (alphaValue / 2));
					rightRowLine.setY(rightMarker.getY());
					rightColumnLine.setX(rightMarker.getX());												
					rightCursor.setPosition(rightMarker.getX(), rightMarker.getY());
				}
			}.setTag(tag));
			
			return true;
		}
		
		}
		// False tells the caller this message id is not handled here.
		return false;
	}
	
	private float leftBassLevel;
	private float rightBassLevel;
	TimerQueue.TimedTask leftVolumeTask;
	TimerQueue.TimedTask rightVolumeTask;
	TimerQueue.TimedTask syncTask;
	
	double leftSpan;
	double rightSpan;
	
	float sliderHigh, sliderLow;

	float gainA;
	float gainB;
	float delayA;
	float delayB;
}
