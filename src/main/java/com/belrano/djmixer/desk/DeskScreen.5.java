package com.belrano.djmixer.desk;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.belrano.djmixer.BaseScreen;
import com.belrano.djmixer.Display;
import com.lannedor.scene.Button;
import com.lannedor.scene.Group;
import com.lannedor.scene.Label;
import com.lannedor.scene.Node;
import com.lannedor.scene.Solid;
import com.lannedor.scene.Sprite;
import com.lannedor.scene.TouchEvent;
import com.lannedor.scene.TouchManager;
import com.lannedor.tween.Tween;
import com.lannedor.util.Message;
import com.lannedor.util.Renderer;
import com.lannedor.util.Utils;
import com.lannedor.widget.Box;
import com.lannedor.widget.Knob;
import com.lannedor.widget.Panel;
import com.lannedor.widget.Toggle;

import java.util.ArrayList;

public class DeskScreen extends BaseScreen {
	public float frameDuration = 0.016666668f;
	float dragDelta = 0f, elapsed = 0f;
	Vector3 scratchVector = new Vector3();
	int activeIndex = 0;
	boolean active = false;
	boolean dirty = false;

	Renderer renderer;
	Toggle eqGroupLeft, eqGroupRight;
	Palette palette;
	Group centerGroup;
	Panel centerSize;
	Box leftBounds, rightBounds;
	TouchManager stage;
	Sprite[] leftMarkers, rightMarkers, barsA, barsB;
	Sprite centerLabel, centerBase;
	Sprite[] leftFreqLabels, rightFreqLabels;
	Knob[] barFillsA, barFillsB;
	Label leftLed, rightLed;
	Button leftButton, rightButton;
	ArrayList<Node> drawables;
	ArrayList<Label> interactives;

	float minOffset2;
	float barRange, barOffset, labelY;
	double maxDb, minDb;
	int selectedIndex;

	Sprite scaleTop, scaleBottom, scaleMiddle;

	PerspectiveCamera camera;
	Vector3 focusPoint, panOffset, cameraBase, cameraUp2, tempVector;

	public class RotationTracker {
		Vector3 lastPosition = new Vector3();
		float rotation = 0f;
		float delta = 0f;

		RotationTracker(Vector3 position) {
			lastPosition.set(position);
		}

		/** Turns a drag around the given centre into a rotation step and adds it to the rotation. */
		public void update(Vector3 position, float centerX, float centerY) {
			// The sign of each step depends on which side of the centre the previous point lay. A
			// circular drag in one direction therefore adds up instead of cancelling. Above the
			// centre, moving right by 10 gives -4; below it, the same move gives +4.
			float dx = position.x - lastPosition.x;
			float dy = position.y - lastPosition.y;
			// Only the latest step is kept in delta, while rotation accumulates all steps.
			delta = 0f;
			if (dx != 0f) {
				if (lastPosition.y > centerY)
					delta -= dx * 0.4f;
				else
					delta = dx * 0.4f + delta;
			}
			if (dy != 0f) {
				if (lastPosition.x > centerX)
					delta += dy * 0.4f;
				else
					delta -= dy * 0.4f;
			}
			rotation += delta;
			lastPosition.set(position);
		}
	}

	/**
	 * Builds two banks of bandCount equalizer sliders side by side in the centre panel. bandCount
	 * must not exceed the ten frequency names, both ratio arrays need at least bandCount entries,
	 * and maxDb must differ from minDb or the bar heights divide by zero.
	 */
	private void buildEqualizer(boolean leftFlag, boolean rightFlag, int bandCount, double minDb, double maxDb,
			double[] barRatio1, double[] barRatio2, String labelOne, String labelTwo, String groupTitle,
			String spliterTitle) {
		this.maxDb = maxDb;
		this.minDb = minDb;

		TextureRegion border = atlas.findRegion("eqBarBg");
		// Two banks of bandCount bars each, with a 30-unit gap per bar. With 10 bands that is 20
		// bars and a spacing of 600.
		float w, totalW = border.getRegionWidth() * bandCount * 2f, spacing = 30 * (bandCount * 2f);
		scaleTop.setOriginY(scaleTop.getHeight());
		scaleBottom.setOriginY(0);

		Utils.arrange(true, false, new Node[] { scaleTop, scaleMiddle, scaleBottom });

		// Bars, scale and gaps plus a 75-unit margin on each side.
		w = totalW + scaleTop.getWidth() + spacing + 75 + 75;
		float limit = rightBounds.getX() + rightBounds.getWidth() - leftBounds.getX() - 50;
		float gap;
		// If the content is too wide, the overflow comes out of the gaps. With 10 bands, a
		// 100-unit overflow turns a spacing of 600 into 500, so each gap is 25.
		if (w > limit) {
			spacing -= w - limit;
			gap = spacing / (bandCount * 2f);
		} else {
			limit = w;
			gap = 30;
		}

		// A wider layout grows the panel and recentres the group by half its width. Otherwise the
		// spare panel width is spread over the 2 * bandCount gaps.
		if (limit > centerSize.getWidth()) {
			centerSize.setWidth(limit);
			centerGroup.setOffsetX(-centerSize.getWidth() / 2f);
		} else {
			gap = (centerSize.getWidth() - limit + spacing) / (bandCount * 2f);
			centerSize.getWidth();
		}

		// z sits 5 units in front of the centre panel's depth, so the controls lie on top of it.
		float x = centerSize.getX() + centerSize.getWidth() / 2f, z = centerSize.getZ() + centerSize.getDepth() + 5f,
				y = centerSize.getY() + centerSize.getHeight() - 110f;
		eqGroupLeft.setPosition(x - eqGroupLeft.getOriginX() - 20, y, z);
		eqGroupRight.setPosition(x + eqGroupRight.getOriginX() + 20, y, z);

		eqGroupLeft.setChecked(leftFlag);
		eqGroupRight.setChecked(rightFlag);
		animateTempoSlider(eqGroupLeft, false);
		animateTempoSlider(eqGroupRight, false);

		centerGroup.add((Node) eqGroupLeft);
		drawables.add(eqGroupLeft);
		centerGroup.add((Node) eqGroupRight);
		drawables.add(eqGroupRight);

		labelY = 350 - 68 + leftLed.getOriginX();
		leftLed.setText(labelOne);
		rightLed.setText(labelTwo);
		Utils.fitText(leftLed, labelY);
		Utils.fitText(rightLed, labelY);
		leftButton.setWidth(350);
		rightButton.setWidth(350);
		leftButton.setPosition(eqGroupLeft.getX() - eqGroupLeft.getOriginX() - leftButton.getWidth() - 20,
				eqGroupLeft.getY(), eqGroupLeft.getZ());
		rightButton.setPosition(eqGroupRight.getX() + eqGroupRight.getOriginX() + 20, eqGroupRight.getY(),
				eqGroupRight.getZ());
		// One unit further in z puts the label in front of its button.
		leftLed.setPosition(leftButton.getX(), leftButton.getY(), leftButton.getZ() + 1);
		rightLed.setPosition(rightButton.getX(), leftLed.getY(), leftLed.getZ());
		centerGroup.add(leftButton);
		drawables.add(leftButton);
		centerGroup.add(rightButton);
		drawables.add(rightButton);
		centerGroup.add(leftLed);
		interactives.add(leftLed);
		centerGroup.add(rightLed);
		interactives.add(rightLed);

		stage.register(eqGroupLeft);
		stage.register(eqGroupRight);
		stage.register(leftButton);
		stage.register(rightButton);
		centerLabel.setWidth(centerSize.getWidth());
		centerBase.setWidth(centerLabel.getWidth() + 20);
		centerLabel.setOriginX(centerLabel.getWidth() / 2f);
		centerBase.setOriginX(centerBase.getWidth() / 2f);

		leftButton.setTouchListener(new Node.TouchListener() {
			@Override
			public boolean onTouch(Node node, Vector3 vector, TouchEvent event) {
				switch (event.type) {
				case 1:
					leftButton.setColor(palette.accent);
					leftLed.setColor(palette.accent);
					break;
				case 3: {
					int localx = (int) (node.getWidth() * Display.density),
							localy = (int) (node.getHeight() * Display.density);
					host.send(new Message(30, new Object[] { event.screenX, event.screenY, 0, 0 }));
				}
					// falls through to restore the colours
				case 4:
					leftButton.setColor(Color.WHITE);
					leftLed.setColor(Color.WHITE);
					break;
				default:
					break;
				}
				return true;
			}
		});

		rightButton.setTouchListener(new Node.TouchListener() {
			@Override
			public boolean onTouch(Node node, Vector3 vector, TouchEvent event) {
				switch (event.type) {
				case 1:
					rightButton.setColor(palette.accent);
					rightLed.setColor(palette.accent);
					break;
				case 3:
					host.send(new Message(31, new Object[] { event.screenX, event.screenY, 0, 0 }));
					// falls through to restore the colours
				case 4:
					rightButton.setColor(Color.WHITE);
					rightLed.setColor(Color.WHITE);
					break;
				default:
					break;
				}
				return true;
			}
		});

		final Node.TouchListener sliderListener = new Node.TouchListener() {
			@Override
			public boolean onTouch(Node node, Vector3 vector, TouchEvent event) {
				int index = node.getIndex();
				float minH = node.getY() + 23, maxH = node.getY() + node.getHeight() - 23;
				boolean left = true;
				// Markers of the right bank carry the indices after those of the left bank.
				if (index >= leftMarkers.length) {
					index -= leftMarkers.length;
					left = false;
				}
				float y = vector.y;
				if (y < minH)
					y = minH;
				else if (y > maxH)
					y = maxH;
				// The clamp keeps this in 0..1 and the dB value is a straight line between minDb
				// and maxDb. With minDb -12 and maxDb 12, a touch halfway up gives 0.5, which is 0
				// dB.
				float normalized = (y - minH) / (maxH - minH);
				double d = DeskScreen.this.minDb + normalized * (DeskScreen.this.maxDb - DeskScreen.this.minDb);
				String title = Utils.format(d, 2) + "db";
				// Types 1 and 2 move the slider and post a value flagged false. Types 3 and 4 post
				// the same value flagged true and hide the title.
				switch (event.type) {
				case 1:
				case 2:
					if (left) {
						barFillsA[index].moveToY(y);
						// Drops any running height tween first so repeated moves do not leave
						// older tweens fighting over the same bar.
						tweens.killTarget(barsA[index]);
						Tween.to(barsA[index], 7, 0.5f).target(barRange * normalized).ease(Interpolation.pow2Out)
								.start(tweens);
						showTitle(title, true, barFillsA[index].getX(), barFillsA[index].getY(),
								barFillsA[index].getZ() + barFillsA[index].getDepth());
						host.messages.post(31, new Object[] { d, index, false });
						break;
					}
					barFillsB[index].moveToY(y);
					tweens.killTarget(barsB[index]);
					Tween.to(barsB[index], 7, 0.5f).target(barRange * normalized).ease(Interpolation.pow2Out)
							.start(tweens);
					showTitle(title, true, barFillsB[index].getX(), barFillsB[index].getY(),
							barFillsB[index].getZ() + barFillsB[index].getDepth());
					host.messages.post(32, new Object[] { d, index, false });
					break;
				case 3:
				case 4:
					if (left)
						host.messages.post(31, new Object[] { d, index, true });
					else
						host.messages.post(32, new Object[] { d, index, true });
					showTitle(null, false, 0, 0, 0);
					break;
				default:
					break;
				}
				return true;
			}
		};

		this.leftMarkers = new Sprite[bandCount];
		this.rightMarkers = new Sprite[bandCount];
		this.barsA = new Sprite[bandCount];
		this.barsB = new Sprite[bandCount];
		this.rightFreqLabels = new Sprite[bandCount];
		this.leftFreqLabels = new Sprite[bandCount];
		this.barFillsA = new Knob[bandCount];
		this.barFillsB = new Knob[bandCount];

		Vector3 scale = new Vector3(100, 40, 80);
		TextureRegion sliderNoobTopOverlay = Utils.crop(atlas.findRegion("sliderNoobTopOverlay"), 8, 0, 8, 0),
				sliderNoobSideOverlayV = Utils.crop(atlas.findRegion("sliderNoobSideOverlayV"), 8, 0, 8, 0),
				whiteBox64 = Utils.inset(atlas.findRegion("whitebox64"), 30);
		barOffset = 13;
		x = centerSize.getX() + centerSize.getWidth() / 2f;
		y = centerSize.getY() + 110;
		scaleBottom.setPosition(x, y, z);
		scaleMiddle.setPosition(x, border.getRegionHeight() / 2f + y, z);
		scaleTop.setPosition(x, border.getRegionHeight() + y, z);
		centerGroup.add(scaleBottom);
		drawables.add(scaleBottom);
		centerGroup.add(scaleMiddle);
		drawables.add(scaleMiddle);
		centerGroup.add(scaleTop);
		drawables.add(scaleTop);

		x += scaleTop.getOriginX() + gap;

		TextureRegion bar = Utils.crop(atlas.findRegion("eqBar"), 0, 9, 0, 9);
		barRange = 0;

		// Only ten band names exist, which caps bandCount at 10.
		String[] freqNames = { "hz31", "hz63", "hz125", "hz250", "hz500", "khz1", "khz2", "khz4", "khz8", "khz16" };
		for (int i = 0; i < bandCount; i++) {
			leftMarkers[i] = new Sprite(border);
			rightMarkers[i] = new Sprite(border);
			barsA[i] = new Sprite(bar);
			barsB[i] = new Sprite(bar);
			barFillsA[i] = new Knob(0.1f, 0.4f, new Vector3(scale), whiteBox64, whiteBox64, sliderNoobSideOverlayV,
					sliderNoobTopOverlay);
			barFillsB[i] = new Knob(0.1f, 0.4f, new Vector3(scale), whiteBox64, whiteBox64, sliderNoobSideOverlayV,
					sliderNoobTopOverlay);
			rightFreqLabels[i] = new Sprite(atlas.findRegion(freqNames[i]));
			leftFreqLabels[i] = new Sprite(atlas.findRegion(freqNames[i]));

			rightFreqLabels[i].setOrigin(rightFreqLabels[i].getWidth() / 2f, 0);
			// Both label sprites come from the same region, so they share one origin.
			leftFreqLabels[i].setOrigin(rightFreqLabels[i].getOriginX(), 0);
			leftMarkers[i].setOriginY(0);
			barsA[i].setOriginY(0);
			rightMarkers[i].setOriginY(0);
			barsB[i].setOriginY(0);
			leftMarkers[i].setIndex(i);
			// Right-bank markers are numbered after the left bank. The slider listener relies on
			// this, since leftMarkers.length equals bandCount.
			rightMarkers[i].setIndex(bandCount + i);
			leftMarkers[i].setPosition(
					centerSize.getX() + 75 + leftMarkers[i].getOriginX() + (leftMarkers[i].getWidth() + gap) * i, y, z);
			rightMarkers[i].setPosition(rightMarkers[i].getOriginX() + x + (leftMarkers[i].getWidth() + gap) * i, y, z);
			barsA[i].setPosition(leftMarkers[i].getX(), leftMarkers[i].getY() + barOffset, 1f + z);
			barsB[i].setPosition(rightMarkers[i].getX(), rightMarkers[i].getY() + barOffset, 1f + z);
			// The labels from rightFreqLabels go 20 units under the left markers, and
			// leftFreqLabels under the right ones.
			rightFreqLabels[i].setPosition(leftMarkers[i].getX(),
					leftMarkers[i].getY() - rightFreqLabels[i].getHeight() - 20, leftMarkers[i].getZ());
			leftFreqLabels[i].setPosition(rightMarkers[i].getX(), rightFreqLabels[i].getY(), rightFreqLabels[i].getZ());
			barsA[i].setColor(palette.accent);
			barsB[i].setColor(palette.accent);
			colorPadGrid((Solid) barFillsA[i], true);
			colorPadGrid((Solid) barFillsB[i], true);

			// Measured once from the first marker, because every marker uses the same region. A
			// 300-high marker gives 300 - 13 - 13 = 274.
			if (barRange == 0)
				barRange = leftMarkers[i].getHeight() - barOffset - barOffset;
			/* Minus barOffset on top and bottom. */

			float h = (float) ((barRatio1[i] - this.minDb) / (this.maxDb - this.minDb));
			barsA[i].setHeight(h * barRange);
			h = (float) ((barRatio2[i] - this.minDb) / (this.maxDb - this.minDb));
			barsB[i].setHeight(h * barRange);
			// The knob rides on the top of its bar, 6 units in front of it.
			barFillsA[i].setPosition(barsA[i].getX(), barsA[i].getY() + barsA[i].getHeight(), barsA[i].getZ() + 6f);
			barFillsB[i].setPosition(barsB[i].getX(), barsB[i].getY() + barsB[i].getHeight(), barsB[i].getZ() + 6f);

			centerGroup.add(leftMarkers[i]);
			drawables.add(leftMarkers[i]);
			centerGroup.add(rightMarkers[i]);
			drawables.add(rightMarkers[i]);
			centerGroup.add(barsA[i]);
			drawables.add(barsA[i]);
			centerGroup.add(barsB[i]);
			drawables.add(barsB[i]);
			centerGroup.add(barFillsA[i]);
			drawables.add(barFillsA[i]);
			centerGroup.add(barFillsB[i]);
			drawables.add(barFillsB[i]);
			centerGroup.add(rightFreqLabels[i]);
			drawables.add(rightFreqLabels[i]);
			centerGroup.add(leftFreqLabels[i]);
			drawables.add(leftFreqLabels[i]);

			leftMarkers[i].setTouchListener(sliderListener);
			rightMarkers[i].setTouchListener(sliderListener);
			stage.register(leftMarkers[i]);
			stage.register(rightMarkers[i]);
		}

		// Everything added to the group, including the buttons and labels, starts out hidden.
		int count = centerGroup.getChildCount();
		for (int i = 0; i < count; i++)
			centerGroup.getChild(i).setVisible(false);
	}

	@Override
	public Object getState(int cmdId, Object data) {
		switch (cmdId) {
		// Returns six comma-separated numbers: the x, y and z of panOffset, then the x, y and z of
		// focusPoint. Other ids go to the base class.
		case 59:
			StringBuilder sb = new StringBuilder();
			sb.append(panOffset.x).append(',');
			sb.append(panOffset.y).append(',');
			sb.append(panOffset.z).append(',');
			sb.append(focusPoint.x).append(',');
			sb.append(focusPoint.y).append(',');
			sb.append(focusPoint.z);
			return sb.toString();
		}
		return super.getState(cmdId, data);
	}
}
