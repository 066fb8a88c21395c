package com.belrano.djmixer.desk;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.belrano.djmixer.BaseScreen;
import com.lannedor.scene.BoxNode;
import com.lannedor.scene.Node;
import com.lannedor.scene.PanelNode;
import com.lannedor.scene.SceneRoot;
import com.lannedor.scene.SpriteNode;
import com.lannedor.scene.TextNode;
import com.lannedor.tween.Tween;
import com.lannedor.ui.PadStrip;
import com.lannedor.ui.ToggleSwitch;
import com.lannedor.ui.UiButton;
import com.lannedor.util.GfxUtils;
import com.lannedor.values.FloatValues;

import java.util.ArrayList;

/**
 * DJ Mixer Desk Screen
 *
 * 3D camera controls, intro sequences, and button/pad color management.
 */
public class DeskScreen extends BaseScreen {

    /**
     * Tracks a point that snaps to each new target and sums a signed step per call. Each axis term
     * flips sign depending on which side of the other axis's limit the point was on before the
     * move.
     */
    public class Drift {
        Vector3 position;
        float accumulated;
        float velocity;

        Drift (Vector3 start) {
            this.position = new Vector3();
            this.accumulated = 0;
            this.velocity = 0;
            this.position.set(start);
        }

        public void update (Vector3 target, float xLimit, float yLimit) {
            float dx = target.x - position.x;
            float dy = target.y - position.y;

            // Reset on every call; only accumulated carries over. For example, dx 10, dy 0 and
            // position.y at or below yLimit give velocity 4.
            velocity = 0;

            if (dx != 0) {
                if (position.y > yLimit) {
                    velocity -= dx * 0.4f;
                } else {
                    velocity += dx * 0.4f;
                }
            }

            if (dy != 0) {
                if (position.x > xLimit) {
                    velocity += dy * 0.4f;
                } else {
                    velocity -= dy * 0.4f;
                }
            }

            accumulated += velocity;
            // Snaps after the deltas are taken, so the next call measures from this target.
            position.set(target);
        }
    }

    public static class Palette {
        Color accent = Color.valueOf("FF5500");
        /**
         * Must stay after accent, since field initializers run in order. The Color constructor
         * clamps to 0..1, so FF5500 minus 0.5 gives (0.5, 0, 0).
         */
        Color accentDim = new Color(accent.r - 0.5f, accent.g - 0.5f, accent.b - 0.5f, 1f);
        Color darkTeal = Color.valueOf("002222");
        Color red = Color.valueOf("FF0000");
        Color yellow = Color.valueOf("FFFF00");
        Color green = Color.valueOf("00FF00");
        Color darkGreen = Color.valueOf("006600");
        Color white = Color.valueOf("FFFFFF");
        Color glassWhite = Color.valueOf("FFFFFF88");
        Color accentAlt = Color.valueOf("FF5500");
        Color lime = Color.valueOf("00FF00");
        Color deepGreen = Color.valueOf("004400");
        Color accentAlt2 = Color.valueOf("FF5500");
        Color darkRed = Color.valueOf("440000");
    }

    float nearBase;
    float farBase;

    public float frameDuration = 1f / 60f;

    float dragDelta = 0;
    float elapsed = 0;
    Vector3 scratchVector = new Vector3();
    Vector3 currentTouch = new Vector3();
    int activeIndex = 0;
    boolean active = false;

    TextureAtlas deskAtlas;

    // UI widgets

    SpriteNode shuffleButton1;
    SpriteNode repeatButton1;
    SpriteNode sliderTrack2;
    SpriteNode sliderKnob2;

    SpriteNode shuffleButton2;
    SpriteNode repeatButton2;
    SpriteNode sliderTrack1;
    SpriteNode sliderKnob1;

    PanelNode deckPanel1;
    PanelNode deckPanel2;

    Palette palette;

    TextNode bpmLabel1;
    TextNode bpmLabel2;
    SceneRoot stage;

    // Values tweened by the camera pan/focus animation
    FloatValues cameraValues;
    float animationTime;

    // 3D camera

    PerspectiveCamera camera;

    Environment environment;
    ColorAttribute ambientAttribute;
    DirectionalLight keyLight;
    Vector3 focusPoint;
    Vector3 focusPoint2;
    Vector3 panOffset;
    Vector3 cameraBase;
    float camDistance;
    Vector3 cameraUp;
    Vector3 cameraUp2;

    ArrayList<Node> borderedButtons;
    ArrayList<Node> buttonBorders;
    Vector3 center;
    double beatFactor1;
    double beatFactor2;
    float gainA;
    float gainB;
    Color fallbackColor;

    /** Tweens the pan offset towards {@code from} and the focus point towards {@code to} over a duration. */
    private void tweenCamera(float duration, Vector3 from, Vector3 to) {
        if (cameraValues == null) cameraValues = new FloatValues(6);
        // Cancels a running camera tween so two listeners never write panOffset and focusPoint
        // together. The new tween starts from the current values, so retargeting mid-flight has no
        // jump.
        tweenManager.killTarget(cameraValues);
        Tween.create(cameraValues, -1, duration)
            .ease(Interpolation.pow2Out)
            .fromValues(new float[] { panOffset.x, panOffset.y, panOffset.z, focusPoint.x, focusPoint.y, focusPoint.z })
            .toValues(new float[] { from.x, from.y, from.z, to.x, to.y, to.z })
            .setUpdateListener(new Tween.UpdateListener() {
                @Override
                public void onUpdate(Object target, Tween tween, float[] values, float remainderTime, float previousRemainderTime) {
                    // Slots 0..2 are the end value given as from and go to panOffset; slots 3..5
                    // come from to and go to focusPoint.
                    panOffset.x = values[0];
                    panOffset.y = values[1];
                    panOffset.z = values[2];
                    focusPoint.x = values[3];
                    focusPoint.y = values[4];
                    focusPoint.z = values[5];
                    updateCamera();
                }
            })
            .start(tweenManager);
    }

    /** Plays the intro camera animation sequence. */
    private void startIntro() {
        FloatValues introValues = new FloatValues(6);
        // Stops any tweenCamera animation, whose listener writes the same fields and would
        // override the intro.
        tweenManager.killTarget(cameraValues);

        // focusPoint.x: 0 -> 55, then back to 0 after a delay
        Tween.create(introValues, 3, 1f)
            .ease(Interpolation.pow2Out)
            .fromValue(0f).toValue(55f)
            .setUpdateListener(new Tween.UpdateListener() {
                @Override
                public void onUpdate(Object t, Tween tw, float[] v, float r, float p) {
                    // This does not call updateCamera; the zoom tween below has the same duration
                    // and delay and refreshes the camera on every step, so the x change only
                    // reaches the camera while that tween runs.
                    focusPoint.x = v[0];
                }
            })
            .start(tweenManager);

        // This starts after 3 s, so focusPoint.x holds at 55 from t=1 s to t=3 s and is back at 0
        // by t=4 s. The spin below runs from t=1 s to t=3 s, inside that hold.
        Tween.create(introValues, 3, 1f)
            .ease(Interpolation.pow2Out)
            .fromValue(55f).toValue(0f)
            .delay(2f + 1)
            .setUpdateListener(new Tween.UpdateListener() {
                @Override
                public void onUpdate(Object t, Tween tw, float[] v, float r, float p) {
                    focusPoint.x = v[0];
                }
            })
            .start(tweenManager);

        // Zoom: 0 -> 3000 -> 0
        Tween.create(introValues, 2, 1f)
            .ease(Interpolation.pow2Out)
            .fromValue(0f).toValue(3000f)
            .setUpdateListener(new Tween.UpdateListener() {
                @Override
                public void onUpdate(Object t, Tween tw, float[] v, float r, float p) {
                    panOffset.z = v[0];
                    updateCamera();
                }
            })
            .start(tweenManager);

        Tween.create(introValues, 2, 1f)
            .ease(Interpolation.pow2Out)
            .fromValue(3000f).toValue(0f)
            .delay(2f + 1)
            .setUpdateListener(new Tween.UpdateListener() {
                @Override
                public void onUpdate(Object t, Tween tw, float[] v, float r, float p) {
                    panOffset.z = v[0];
                    updateCamera();
                }
            })
            .start(tweenManager);

        // Spin: 360 -> 0 degrees around Z
        Tween.create(introValues, 5, 2f)
            .delay(1f)
            .ease(Interpolation.pow2)
            .fromValue(360f)
            .toValue(0f)
            .setUpdateListener(new Tween.UpdateListener() {
                @Override
                public void onUpdate(Object t, Tween tw, float[] v, float r, float p) {
                    focusPoint.z = v[0];
                    updateCamera();
                }
            })
            .start(tweenManager);
    }

    /** Updates the camera position from current pan/zoom values. */
    private void updateCamera() {
        // The pivot is center shifted by the pan x and y only; panOffset.z moves the camera but
        // not this point.
        focusPoint2.set(center).add(panOffset.x, panOffset.y, 0);
        // The inner set writes cameraBase plus panOffset into camera.position before rotate
        // receives it; the outer set copies the result back.
        camera.position.set(
                GfxUtils.rotate(
                        camera.position.set(cameraBase).add(panOffset),
                        focusPoint2,
                        focusPoint));

        // Near and far shift by the same distance, so before clamping far minus near stays farBase
        // minus nearBase.
        float distance = focusPoint2.dst(camera.position) - camDistance;
        camera.near = nearBase + distance;
        camera.far = distance + farBase;

        // Only near is clamped, to 50..1000, and only after far was computed. For example,
        // nearBase 100 with distance 2000 gives near 1000, while far keeps the full shift.
        if (camera.near < 50) {
            camera.near = 50;
        } else if (camera.near > 1000) {
            camera.near = 1000;
        }

        // Copies are rotated, so cameraUp2 and cameraUp themselves are never passed to rotate.
        camera.direction.set(GfxUtils.rotate(new Vector3(cameraUp2), null, focusPoint));
        camera.up.set(GfxUtils.rotate(new Vector3(cameraUp), null, focusPoint));
    }

    /**
     * Any track other than 1 updates the second button. findRegion returns null for a missing
     * name, so both region names must exist in the atlas.
     */
    private void setShuffleState(int track, boolean active) {
        TextureRegion tex;
        if (track == 1) {
            shuffleButton1.setOn(active);
            if (active) {
                tex = atlas.findRegion("btnShuffle");
            } else {
                tex = atlas.findRegion("btnShuffleOff");
            }
            shuffleButton1.setU(tex.getU());
            shuffleButton1.setU2(tex.getU2());
            shuffleButton1.setV(tex.getV());
            shuffleButton1.setV2(tex.getV2());
            shuffleButton1.setOpacity(1);
        } else {
            shuffleButton2.setOn(active);
            if (active) {
                tex = atlas.findRegion("btnShuffle");
            } else {
                tex = atlas.findRegion("btnShuffleOff");
            }
            shuffleButton2.setU(tex.getU());
            shuffleButton2.setU2(tex.getU2());
            shuffleButton2.setV(tex.getV());
            shuffleButton2.setV2(tex.getV2());
            shuffleButton2.setOpacity(1);
        }
    }

    /**
     * mode must be 0, 1 or 2; any other value leaves tex null and getU throws. Any track other
     * than 1 drives repeatButton2.
     */
    private void setRepeatMode(int track, int mode) {
        TextureRegion tex = null;
        if (track == 1) {
            repeatButton1.setMode(mode);
            switch (mode) {
            case 0: tex = atlas.findRegion("btnRepeatOff"); break;
            case 1: tex = atlas.findRegion("btnRepeatOne"); break;
            case 2: tex = atlas.findRegion("btnRepeatAll"); break;
            }
            repeatButton1.setU(tex.getU());
            repeatButton1.setU2(tex.getU2());
            repeatButton1.setV(tex.getV());
            repeatButton1.setV2(tex.getV2());
            repeatButton1.setOpacity(1);
        } else {
            repeatButton2.setMode(mode);
            switch (mode) {
            case 0: tex = atlas.findRegion("btnRepeatOff"); break;
            case 1: tex = atlas.findRegion("btnRepeatOne"); break;
            case 2: tex = atlas.findRegion("btnRepeatAll"); break;
            }
            repeatButton2.setU(tex.getU());
            repeatButton2.setU2(tex.getU2());
            repeatButton2.setV(tex.getV());
            repeatButton2.setV2(tex.getV2());
            repeatButton2.setOpacity(1);
        }
    }

    /** Moves the slider knob onto the selected one of the track's eight segments. */
    private void layoutSlider(int track) {
        // Segment width comes from track 1's U span and is used for both tracks, so both tracks
        // need the same span. For example, U 0.2..0.6 gives 0.05, and index 3 maps the knob to U
        // 0.35..0.4.
        float width = (sliderTrack1.getU2() - sliderTrack1.getU()) / 8f;
        if (track == 1) {
            int position = sliderTrack1.getSelectedIndex();
            // The screen offset is index times knob width, so the knob must be one segment wide.
            // The 0.1 z lift sets it just in front of the track.
            sliderKnob1.setPosition(sliderTrack1.getX() + position * sliderKnob1.getWidth(), sliderTrack1.getY(), sliderTrack1.getZ() + 0.1f);
            sliderKnob1.setU(sliderTrack1.getU() + position * width);
            sliderKnob1.setU2(width * (position + 1) + sliderTrack1.getU());
            sliderKnob1.setOpacity(1f);
            sliderKnob1.setRotation(0f);
        } else {
            int position = sliderTrack2.getSelectedIndex();
            sliderKnob2.setPosition(sliderTrack2.getX() + position * sliderKnob2.getWidth(), sliderTrack2.getY(), sliderTrack2.getZ() + 0.1f);
            sliderKnob2.setU(sliderTrack2.getU() + position * width);
            sliderKnob2.setU2(width * (position + 1) + sliderTrack2.getU());
            sliderKnob2.setOpacity(1f);
            sliderKnob2.setRotation(0f);
        }
    }

    public void setGridGray(PadStrip grid) {
        // Walks parts 0 to 2 × padCount - 1, so the strip must hold twice padCount parts.
        int size = grid.padCount + grid.padCount;
        Color gray = GfxUtils.rgb(80, 80, 80);
        for (int i = 0; i < grid.padCount; i++) {
            grid.getPart(i).setColor(gray);
        }
        for (int i = grid.padCount; i < size; i++) {
            grid.getPart(i).setColor(gray);
        }
    }

    /**
     * When on, the colors are black and gray 51. When off, they are accent and accent lowered by
     * 0.2 per channel; Color clamps this, so FF5500 gives about (0.8, 0.13, 0).
     */
    public void colorPadGrid(BoxNode pads, boolean on) {
        Color darkGreen = Color.BLACK;
        Color white = GfxUtils.rgb(51, 51, 51);
        if (!on) {
            white = palette.accent;
            darkGreen = new Color(white.r - 0.2f, white.g - 0.2f, white.b - 0.2f, 1f);
        }
        // Wider-than-tall pads light parts 0 and 2; otherwise parts 1 and 3 are lit. Part 4 is
        // always lit.
        if (pads.getWidth() > pads.getHeight()) {
            pads.getPart(0).setColor(white);
            pads.getPart(2).setColor(white);
            pads.getPart(1).setColor(darkGreen);
            pads.getPart(3).setColor(darkGreen);
            pads.getPart(4).setColor(white);
        } else {
            pads.getPart(1).setColor(white);
            pads.getPart(3).setColor(white);
            pads.getPart(0).setColor(darkGreen);
            pads.getPart(2).setColor(darkGreen);
            pads.getPart(4).setColor(white);
        }
    }

    /**
     * The back part always takes color; only the front part depends on on.
     */
    public void colorButtons(ToggleSwitch buttons, Color color, boolean on) {
        if (on) {
            buttons.frontParts.get(1).setColor(color);
            buttons.backParts.get(0).setColor(color);
        } else {
            buttons.frontParts.get(1).setColor(Color.BLACK);
            buttons.backParts.get(0).setColor(color);
        }
    }

    public void setButtonColors(ToggleSwitch buttons, boolean on) {
        if (on) {
            buttons.frontParts.get(1).setColor(palette.accent);
            buttons.backParts.get(0).setColor(palette.accent);
        } else {
            // Same values as Palette.accentDim: (0.5, 0, 0) for FF5500 after clamping.
            Color greenDim = new Color(palette.accent.r - 0.5f, palette.accent.g - 0.5f, palette.accent.b - 0.5f, 1f);
            buttons.frontParts.get(1).setColor(Color.BLACK);
            buttons.backParts.get(0).setColor(greenDim);
        }
    }

    /**
     * Driven by the switch's own isOn state rather than an argument. The front part always takes
     * color, and the back part goes black when off.
     */
    public void setButtonColor(ToggleSwitch buttons, Color color) {
        if (buttons.isOn()) {
            buttons.frontParts.get(1).setColor(color);
            buttons.backParts.get(0).setColor(color);
        } else {
            buttons.frontParts.get(1).setColor(color);
            buttons.backParts.get(0).setColor(Color.BLACK);
        }
    }

    /**
     * Like setButtonColor with accent, but driven by the on argument.
     */
    public void setButtonColorsAlt(ToggleSwitch buttons, boolean on) {
        if (on) {
            buttons.frontParts.get(1).setColor(palette.accent);
            buttons.backParts.get(0).setColor(palette.accent);
        } else {
            buttons.frontParts.get(1).setColor(palette.accent);
            buttons.backParts.get(0).setColor(Color.BLACK);
        }
    }

    public void setButtonColorsFallback(ToggleSwitch buttons, boolean on) {
        if (on) {
            buttons.frontParts.get(1).setColor(palette.accent);
            buttons.backParts.get(0).setColor(palette.accent);
        } else {
            buttons.frontParts.get(1).setColor(palette.accent);
            // When off, fallbackColor is used where setButtonColorsAlt uses black.
            buttons.backParts.get(0).setColor(fallbackColor);
        }
    }

    public void colorPadGridDefault(BoxNode pads) {
        Color black = Color.BLACK;
        Color bright = GfxUtils.rgb(20, 20, 20);
        Color green = GfxUtils.rgb(51, 51, 51);
        // Same orientation rule as colorPadGrid, but part 4 gets gray 51 while the lit pair gets
        // gray 20.
        if (pads.getWidth() > pads.getHeight()) {
            pads.getPart(0).setColor(bright);
            pads.getPart(2).setColor(bright);
            pads.getPart(1).setColor(black);
            pads.getPart(3).setColor(black);
            pads.getPart(4).setColor(green);
        } else {
            pads.getPart(1).setColor(bright);
            pads.getPart(3).setColor(bright);
            pads.getPart(0).setColor(black);
            pads.getPart(2).setColor(black);
            pads.getPart(4).setColor(green);
        }
    }

    /**
     * The target x follows the switch's current isOn state, 30 right or left of back part 0; on
     * only chooses animated or instant placement. For example, part x 100 with the switch on gives
     * 130.
     */
    public void animateTempoSlider(ToggleSwitch buttons, boolean on) {
        Node greenLight = buttons.backParts.get(0);
        Node orangeLight = buttons.backParts.get(1);
        Node indicator = buttons.frontParts.get(0);
        float x;
        if (buttons.isOn()) {
            x = greenLight.getX() + 30;
        } else {
            x = greenLight.getX() - 30;
        }
        if (on) {
            // The tween is keyed on indicator, so this cancels an earlier slide. Its listener
            // writes to the node passed as user data.
            tweenManager.killTarget(indicator);
            Tween.create(indicator, 0, 0.5f)
                .toValue(x)
                .setUserData(orangeLight)
                .ease(Interpolation.pow2Out)
                .setUpdateListener(new Tween.UpdateListener() {
                    @Override
                    public void onUpdate(Object t, Tween tw, float[] v, float r, float p) {
                        ((Node) tw.getUserData()).setX(v[0]);
                    }
                })
                .start(tweenManager);
        } else {
            orangeLight.setX(x);
            indicator.setX(x);
        }
    }

    public void applyBorder(UiButton btn, boolean on) {
        Object existing = btn.getAttachment();
        Node border;
        // The first call creates and attaches the border, appends the border and the button to
        // their lists together, and sets the four parts to gray 51. That gray is set only on this
        // call.
        if (existing == null) {
            border = new SpriteNode(atlas.findRegion("buttonBorder"));
            border.setBounds(btn.getBounds());
            btn.setAttachment(border);

            buttonBorders.add(border);
            borderedButtons.add(btn);

            Color color = GfxUtils.rgb(51, 51, 51);
            for (int i = 0; i < 4; i++) {
                btn.getPart(i).setColor(color);
            }
        } else {
            // A non-null attachment must be a Node; anything else throws ClassCastException.
            border = (Node) existing;
        }
        if (on) {
            btn.setFillColor(palette.accent);
            border.setColor(palette.accent);
        } else {
            for (int i = 0; i < 4; i++) {
                btn.getPart(i).setColor(Color.BLACK);
            }
            Color dimAccent = new Color(palette.accent.r - 0.5f, palette.accent.g - 0.5f, palette.accent.b - 0.5f, 1f);
            btn.setFillColor(Color.BLACK);
            border.setColor(dimAccent);
        }
    }

    /**
     * Track 0 selects the first deck and any other value selects the second, unlike the track == 1
     * checks above.
     */
    void updateBpmLabel(int track) {
        if (0 == track) {
            // Shows gain times beat factor, rounded; for example, 1.05 × 120 gives 126.
            bpmLabel1.setText("BPM:" + (int) Math.round(gainA * beatFactor1));
            // Right-aligns the label 20 units inside the panel's right edge. x minus originX is
            // the panel's left edge.
            bpmLabel1.setX(deckPanel1.getX() - deckPanel1.getOriginX() + deckPanel1.getWidth() - bpmLabel1.getWidth() - 20);
        } else {
            bpmLabel2.setText("BPM:" + (int) Math.round(gainB * beatFactor2));
            bpmLabel2.setX(deckPanel2.getX() - deckPanel2.getOriginX() + deckPanel2.getWidth() - bpmLabel2.getWidth() - 20);
        }
    }

    @Override
    public void release() {
        super.release();
    }

}
