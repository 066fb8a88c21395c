package com.belrano.djmixer.desk;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.math.Vector3;
import com.belrano.djmixer.BaseScreen;
import com.belrano.djmixer.Hub;
import com.belrano.djmixer.cue.Cue;
import com.lannedor.scene.AnimationNode;
import com.lannedor.scene.Bounds;
import com.lannedor.scene.Entity;
import com.lannedor.scene.ImageNode;
import com.lannedor.scene.ModelNode;
import com.lannedor.scene.Node;
import com.lannedor.scene.NodeGroup;
import com.lannedor.tween.Easing;
import com.lannedor.tween.Tween;
import com.lannedor.tween.TweenCallback;
import com.lannedor.ui.Button;
import com.lannedor.ui.Dial;
import com.lannedor.ui.Slider;
import com.lannedor.view.Culler;

import java.util.ArrayList;

/**
 * Draws the whole mixer desk in one batch pass each frame and updates the lamp, platter and fader
 * state it shows. Every blink tween is created lazily on its first frame and then reused for the
 * life of the screen.
 */
public class DeskScreen extends BaseScreen {
    Culler renderer;
    Bounds bounds;
    NodeGroup centerGroup;
    NodeGroup leftFxPanel;
    NodeGroup rightFxPanel;
    Dial leftDial;
    Dial rightDial;
    ImageNode leftCover;
    ImageNode rightCover;
    Button mixButton1;
    Button mixButton2;
    Button mixButton3;
    Button mixButton4;
    Button mixButton5;
    Slider bassKnob;
    Slider middleSlider;
    Slider volumeSlider;
    ModelNode crossfaderPath;
    ModelNode faderBase1;
    ModelNode faderBase2;
    ModelNode faderKnob1;
    ModelNode faderKnob2;
    ModelNode leftTrack;
    ModelNode rightTrack;
    ModelNode leftTrackEnd;
    ModelNode rightTrackEnd;
    ModelNode bassVirtueLabel;
    ModelNode faderLabel;
    Button leftSyncLamp1;
    Button leftSyncLamp2;
    Button rightSyncLamp1;
    Button rightSyncLamp2;
    Button leftPlayButton;
    Button cueLeftBtn;
    Button deckLeftLamps;
    Button deckLeftScreen;
    Button rightPlayButton;
    Button cueRightBtn;
    Button deckRightLamps;
    Button deckRightScreen;
    Tween leftCueBlink;
    Tween rightCueBlink;
    Tween leftPlayBlink;
    Tween rightPlayBlink;
    ModelNode loadingRing;
    AnimationNode loadingSpinner;
    ImageNode loadingLabel;
    Palette palette;
    ModelNode leftOverlay;
    ModelNode rightOverlay;
    ModelNode leftDialOverlay;
    ModelNode rightDialOverlay;
    ImageNode leftTimeLabel;
    ImageNode rightTimeLabel;
    Tween leftSyncSoloBlink;
    Tween leftSyncSplitBlink;
    Tween rightSyncBlink;
    Tween rightSyncSoloBlink;
    Tween rightSyncSplitBlink;
    ModelNode[] backdropLayers;
    ModelNode backdrop0;
    ModelNode backdrop1;
    ModelNode backdrop2;
    boolean leftSyncOn;
    boolean leftSyncSolo;
    boolean rightSyncOn;
    boolean rightSyncSolo;
    int leftSyncSide;
    int rightSyncSide;
    Tween leftSyncBlink;
    Entity entity;
    float frameDelta;
    float viewScale;
    /**
     * Shared loop counter for every draw loop in render, so no loop may call back into another
     * loop that also uses it.
     */
    int drawIndex;
    PerspectiveCamera camera;
    Environment environment;
    DirectionalLight keyLight;
    DirectionalLight fillLight;
    Vector3 focusPoint;
    Vector3 focusPoint2;
    Vector3 panOffset;
    Vector3 cameraBase;
    Vector3 cameraUp2;
    /**
     * One frame at 60 frames per second.
     */
    public float frameStep = 0.016666668F;
    float dragDelta = 0f;
    float elapsed = 0f;
    int activeIndex = 0;
    boolean started = false;
    ArrayList<Node> drawables;
    ArrayList<ImageNode> interactives;
    ArrayList<Node> leftPanelNodes;
    ArrayList<Node> rightPanelNodes;
    private boolean leftHidden;
    private boolean rightHidden;
    ArrayList<Node> frontElements;
    ArrayList<Node> backElements;
    private float lastVolume;
    Button[] leftDeckRings;
    Button[] rightDeckRings;
    double leftRotationValue;
    double rightRotationValue;
    Color fallbackColor;
    boolean leftPlaying;
    boolean rightPlaying;
    int leftCueMode;
    int rightCueMode;
    int shownLeftCueMode;
    int shownRightCueMode;
    float leftRevolutionTime;
    float rightRevolutionTime;
    Cue[] leftCues;
    Cue[] rightCues;
    ArrayList<ModelNode> cueSprites;
    boolean centerHidden;
    boolean leftSnap;
    boolean rightSnap;

    /**
     * Turns pointer movement into a signed spin amount. The sign depends on which side of a pivot
     * the previous position lay.
     */
    public class Drift {
        Vector3 position = new Vector3();
        float accumulated = 0f;
        float velocity = 0f;

        /**
         * Copies the components, so later changes to the caller's vector do not move this one.
         */
        Drift(Vector3 start) {
            this.position.set(start);
        }

        /**
         * Velocity is rebuilt from zero on every call and then added to accumulated. Horizontal
         * movement is signed by position.y against target, and vertical movement by position.x
         * against rate. For example, with position (0,0), start (10,5) and both pivots 0, x adds
         * +4 and y adds -2, so velocity is 2.
         */
        public void update(Vector3 start, float rate, float target) {
            float move1 = start.x - this.position.x;
            float move2 = start.y - this.position.y;
            this.velocity = 0f;
            if (move1 != 0f) {
                if (this.position.y > target) {
                    this.velocity -= 0.4f * move1;
                } else {
                    this.velocity += 0.4f * move1;
                }
            }
            if (move2 != 0f) {
                if (this.position.x > rate) {
                    this.velocity += 0.4f * move2;
                } else {
                    this.velocity -= 0.4f * move2;
                }
            }
            this.accumulated += this.velocity;
            // The current point becomes the reference for the next call, so each call measures
            // only the movement since the last one.
            this.position.set(start);
        }
    }

    @Override
    public void render(float delta) {
        // Every update and tween below advances by this frame's delta.
        this.frameDelta = delta;
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        // 16640 is GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT, so the depth buffer is cleared
        // together with the colour.
        Gdx.gl.glClear(16640);

        // Arrow keys orbit the camera; A/D, S/W and -/= move it.
        boolean cameraMoved = false;
        if (Gdx.input.isKeyPressed(19)) {
            // Steps of 1 keep x within 0 to 80.
            if (this.focusPoint.x < 80f) {
                this.focusPoint.x++;
                cameraMoved = true;
            }
        } else if (Gdx.input.isKeyPressed(20)) {
            if (this.focusPoint.x > 0f) {
                this.focusPoint.x--;
                cameraMoved = true;
            }
        }

        if (Gdx.input.isKeyPressed(21)) {
            this.focusPoint.z--;
            // z wraps around within 0 to 360. Stepping down past 0 lands on 360, not 359.
            if (this.focusPoint.z < 0f) this.focusPoint.z = 360f;
            cameraMoved = true;
        } else if (Gdx.input.isKeyPressed(22)) {
            this.focusPoint.z++;
            if (this.focusPoint.z > 360f) this.focusPoint.z = 0f;
            cameraMoved = true;
        }

        // Zoom on z has no limit, unlike x and y below.
        if (Gdx.input.isKeyPressed(70)) {
            this.panOffset.z -= 10f;
            cameraMoved = true;
        } else if (Gdx.input.isKeyPressed(69)) {
            this.panOffset.z += 10f;
            cameraMoved = true;
        }

        if (Gdx.input.isKeyPressed(29)) {
            this.panOffset.x -= 10f;
            // Sideways pan is clamped to plus or minus half the bounds width.
            float edge = -this.bounds.getHalfWidth();
            if (this.panOffset.x < edge) this.panOffset.x = edge;
            cameraMoved = true;
        } else if (Gdx.input.isKeyPressed(32)) {
            this.panOffset.x += 10f;
            float edge = this.bounds.getHalfWidth();
            if (this.panOffset.x > edge) this.panOffset.x = edge;
            cameraMoved = true;
        }

        if (Gdx.input.isKeyPressed(47)) {
            this.panOffset.y -= 10f;
            // Vertical pan may go one height below the base and two heights above it.
            float edge = this.bounds.getBaseY() - this.bounds.getHeight();
            if (this.panOffset.y < edge) this.panOffset.y = edge;
            cameraMoved = true;
        } else if (Gdx.input.isKeyPressed(51)) {
            this.panOffset.y += 10f;
            float edge = this.bounds.getBaseY() + this.bounds.getHeight() * 2f;
            if (this.panOffset.y > edge) this.panOffset.y = edge;
            cameraMoved = true;
        }

        // The camera is rebuilt only on frames where a key actually moved it.
        if (cameraMoved) {
            updateCamera();
        }

        // The fill light always shines from the camera toward the focus point, so it is re-aimed
        // every frame, including frames where the camera did not move.
        fillLight.setDirection(new Vector3().set(focusPoint2).sub(camera.position));
        camera.lookAt(focusPoint2);
        camera.update();

        batch.prepare(true);
        batch.begin(camera);

        // Only the backdrop layers are culled. The three fixed backdrops below are always drawn.
        for (drawIndex = 0; drawIndex < backdropLayers.length; drawIndex++) {
            ModelNode layer = backdropLayers[drawIndex];
            if (renderer.isVisible(camera, layer)) {
                layer.render(batch, environment);
            }
        }

        backdrop0.render(batch, environment);
        backdrop1.render(batch, environment);
        backdrop2.render(batch, environment);
        // The centre group keeps animating while it is hidden. Only its drawing is skipped.
        centerGroup.update(frameDelta);

        if (!centerHidden) {
            for (drawIndex = 0; drawIndex < drawables.size(); drawIndex++) {
                drawables.get(drawIndex).render(batch, environment);
            }
        }

        // Ring and lamp colours are repainted only when the cue mode changes. A cue turning on or
        // off while the mode stays the same is not repainted here. A mode other than 0, 1 or 2
        // repaints nothing but is still recorded as shown. The code assumes at least four cues and
        // four rings per deck.
        if (shownLeftCueMode != leftCueMode) {
            switch (leftCueMode) {
                // Mode 1 darkens all four rings and lights part 1 of the lamps.
                case 1:
                    setButtonColor(leftDeckRings[0], palette.darkGreen);
                    setButtonColor(leftDeckRings[1], palette.darkGreen);
                    setButtonColor(leftDeckRings[2], palette.darkGreen);
                    setButtonColor(leftDeckRings[3], palette.darkGreen);
                    deckLeftLamps.parts.get(1).setColor(palette.darkGreen);
                    deckLeftScreen.parts.get(1).setColor(fallbackColor);
                    break;
                // In modes 2 and 0, each ring shows its cue: dark green when off, yellow when on
                // and highlighted, green when on. Mode 2 also lights part 1 of the screen.
                case 2:
                    if (!leftCues[0].isOn()) setButtonColor(leftDeckRings[0], palette.darkGreen);
                    else if (leftCues[0].highlighted) setButtonColor(leftDeckRings[0], palette.yellow);
                    else setButtonColor(leftDeckRings[0], palette.green);

                    if (!leftCues[1].isOn()) setButtonColor(leftDeckRings[1], palette.darkGreen);
                    else if (leftCues[1].highlighted) setButtonColor(leftDeckRings[1], palette.yellow);
                    else setButtonColor(leftDeckRings[1], palette.green);

                    if (!leftCues[2].isOn()) setButtonColor(leftDeckRings[2], palette.darkGreen);
                    else if (leftCues[2].highlighted) setButtonColor(leftDeckRings[2], palette.yellow);
                    else setButtonColor(leftDeckRings[2], palette.green);

                    if (!leftCues[3].isOn()) setButtonColor(leftDeckRings[3], palette.darkGreen);
                    else if (leftCues[3].highlighted) setButtonColor(leftDeckRings[3], palette.yellow);
                    else setButtonColor(leftDeckRings[3], palette.green);

                    deckLeftLamps.parts.get(1).setColor(fallbackColor);
                    deckLeftScreen.parts.get(1).setColor(palette.darkGreen);
                    break;
                case 0:
                    if (!leftCues[0].isOn()) setButtonColor(leftDeckRings[0], palette.darkGreen);
                    else if (leftCues[0].highlighted) setButtonColor(leftDeckRings[0], palette.yellow);
                    else setButtonColor(leftDeckRings[0], palette.green);

                    if (!leftCues[1].isOn()) setButtonColor(leftDeckRings[1], palette.darkGreen);
                    else if (leftCues[1].highlighted) setButtonColor(leftDeckRings[1], palette.yellow);
                    else setButtonColor(leftDeckRings[1], palette.green);

                    if (!leftCues[2].isOn()) setButtonColor(leftDeckRings[2], palette.darkGreen);
                    else if (leftCues[2].highlighted) setButtonColor(leftDeckRings[2], palette.yellow);
                    else setButtonColor(leftDeckRings[2], palette.green);

                    if (!leftCues[3].isOn()) setButtonColor(leftDeckRings[3], palette.darkGreen);
                    else if (leftCues[3].highlighted) setButtonColor(leftDeckRings[3], palette.yellow);
                    else setButtonColor(leftDeckRings[3], palette.green);

                    deckLeftLamps.parts.get(1).setColor(fallbackColor);
                    deckLeftScreen.parts.get(1).setColor(fallbackColor);
                    break;
            }
            shownLeftCueMode = leftCueMode;
        }

        if (shownRightCueMode != rightCueMode) {
            switch (rightCueMode) {
                case 1:
                    setButtonColor(rightDeckRings[0], palette.darkGreen);
                    setButtonColor(rightDeckRings[1], palette.darkGreen);
                    setButtonColor(rightDeckRings[2], palette.darkGreen);
                    setButtonColor(rightDeckRings[3], palette.darkGreen);
                    deckRightLamps.parts.get(1).setColor(palette.darkGreen);
                    deckRightScreen.parts.get(1).setColor(fallbackColor);
                    break;
                case 2:
                    if (!rightCues[0].isOn()) setButtonColor(rightDeckRings[0], palette.darkGreen);
                    else if (rightCues[0].highlighted) setButtonColor(rightDeckRings[0], palette.yellow);
                    else setButtonColor(rightDeckRings[0], palette.green);

                    if (!rightCues[1].isOn()) setButtonColor(rightDeckRings[1], palette.darkGreen);
                    else if (rightCues[1].highlighted) setButtonColor(rightDeckRings[1], palette.yellow);
                    else setButtonColor(rightDeckRings[1], palette.green);

                    if (!rightCues[2].isOn()) setButtonColor(rightDeckRings[2], palette.darkGreen);
                    else if (rightCues[2].highlighted) setButtonColor(rightDeckRings[2], palette.yellow);
                    else setButtonColor(rightDeckRings[2], palette.green);

                    if (!rightCues[3].isOn()) setButtonColor(rightDeckRings[3], palette.darkGreen);
                    else if (rightCues[3].highlighted) setButtonColor(rightDeckRings[3], palette.yellow);
                    else setButtonColor(rightDeckRings[3], palette.green);

                    deckRightLamps.parts.get(1).setColor(fallbackColor);
                    deckRightScreen.parts.get(1).setColor(palette.darkGreen);
                    break;
                case 0:
                    if (!rightCues[0].isOn()) setButtonColor(rightDeckRings[0], palette.darkGreen);
                    else if (rightCues[0].highlighted) setButtonColor(rightDeckRings[0], palette.yellow);
                    else setButtonColor(rightDeckRings[0], palette.green);

                    if (!rightCues[1].isOn()) setButtonColor(rightDeckRings[1], palette.darkGreen);
                    else if (rightCues[1].highlighted) setButtonColor(rightDeckRings[1], palette.yellow);
                    else setButtonColor(rightDeckRings[1], palette.green);

                    if (!rightCues[2].isOn()) setButtonColor(rightDeckRings[2], palette.darkGreen);
                    else if (rightCues[2].highlighted) setButtonColor(rightDeckRings[2], palette.yellow);
                    else setButtonColor(rightDeckRings[2], palette.green);

                    if (!rightCues[3].isOn()) setButtonColor(rightDeckRings[3], palette.darkGreen);
                    else if (rightCues[3].highlighted) setButtonColor(rightDeckRings[3], palette.yellow);
                    else setButtonColor(rightDeckRings[3], palette.green);

                    deckRightLamps.parts.get(1).setColor(fallbackColor);
                    deckRightScreen.parts.get(1).setColor(fallbackColor);
                    break;
            }
            shownRightCueMode = rightCueMode;
        }
        // Sync-on takes precedence over solo. With neither set, no sync tween advances, so the
        // lamps keep whatever colour they last had.
        if (leftSyncOn) {
            if (leftSyncBlink == null) {
                // A count of -1 means repeat forever. Yoyo makes each half of the cycle toggle the
                // lamp between yellow and dim.
                leftSyncBlink = Tween.create(leftSyncLamp1, -1, 0.4f).setYoyo(true).setRepeat(-1).setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(Tween tween, int type) {
                        super.onEvent(tween, type);
                        Color color = tween.isReversed() ? palette.yellow : palette.dim;
                        leftSyncLamp1.setColor(color);
                        leftSyncLamp2.setColor(color);
                    }

                    @Override
                    public void onComplete(Tween tween) {
                    }
                }).setEasing((Easing) null);
            }

            // Side 0 blinks both lamps together every 0.4 s. Any other side uses a blink twice as
            // fast on one lamp only.
            if (leftSyncSide == 0) {
                leftSyncBlink.update(frameDelta);
            } else {
                if (leftSyncSplitBlink == null) {
                    leftSyncSplitBlink = Tween.create(leftSyncLamp1, -1, 0.2f).setYoyo(true).setRepeat(-1).setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(Tween tween, int type) {
                            super.onEvent(tween, type);
                            Color color = tween.isReversed() ? palette.yellow : palette.dim;
                            // The side is read on every event, so switching between 1 and 2
                            // retargets the lamp without rebuilding the tween. Any side other than
                            // 1 blinks lamp 2.
                            if (leftSyncSide == 1) {
                                leftSyncLamp1.setColor(color);
                                leftSyncLamp2.setColor(palette.dim);
                            } else {
                                leftSyncLamp1.setColor(palette.dim);
                                leftSyncLamp2.setColor(color);
                            }
                        }

                        @Override
                        public void onComplete(Tween tween) {
                        }
                    }).setEasing((Easing) null);
                }

                leftSyncSplitBlink.update(frameDelta);
            }
        } else if (leftSyncSolo) {
            if (leftSyncSoloBlink == null) {
                leftSyncSoloBlink = Tween.create(leftSyncLamp1, -1, 0.4f).setYoyo(true).setRepeat(-1).setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(Tween tween, int type) {
                        super.onEvent(tween, type);
                        Color color = tween.isReversed() ? palette.yellow : palette.dim;
                        leftSyncLamp1.setColor(color);
                        // In solo mode lamp 2 stays steady yellow while lamp 1 blinks.
                        leftSyncLamp2.setColor(palette.yellow);
                    }

                    @Override
                    public void onComplete(Tween tween) {
                    }
                }).setEasing((Easing) null);
            }

            leftSyncSoloBlink.update(frameDelta);
        }
        if (rightSyncOn) {
            if (rightSyncBlink == null) {
                rightSyncBlink = Tween.create(rightSyncLamp1, -1, 0.4f).setYoyo(true).setRepeat(-1).setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(Tween tween, int type) {
                        super.onEvent(tween, type);
                        Color color = tween.isReversed() ? palette.yellow : palette.dim;
                        rightSyncLamp1.setColor(color);
                        rightSyncLamp2.setColor(color);
                    }

                    @Override
                    public void onComplete(Tween tween) {
                    }
                }).setEasing((Easing) null);
            }

            if (rightSyncSide == 0) {
                rightSyncBlink.update(frameDelta);
            } else {
                if (rightSyncSplitBlink == null) {
                    rightSyncSplitBlink = Tween.create(rightSyncLamp1, -1, 0.2f).setYoyo(true).setRepeat(-1).setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(Tween tween, int type) {
                            super.onEvent(tween, type);
                            Color color = tween.isReversed() ? palette.yellow : palette.dim;
                            if (rightSyncSide == 1) {
                                rightSyncLamp1.setColor(color);
                                rightSyncLamp2.setColor(palette.dim);
                            } else {
                                rightSyncLamp1.setColor(palette.dim);
                                rightSyncLamp2.setColor(color);
                            }
                        }

                        @Override
                        public void onComplete(Tween tween) {
                        }
                    }).setEasing((Easing) null);
                }

                rightSyncSplitBlink.update(frameDelta);
            }
        } else if (rightSyncSolo) {
            if (rightSyncSoloBlink == null) {
                rightSyncSoloBlink = Tween.create(rightSyncLamp1, -1, 0.4f).setYoyo(true).setRepeat(-1).setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(Tween tween, int type) {
                        super.onEvent(tween, type);
                        Color color = tween.isReversed() ? palette.yellow : palette.dim;
                        rightSyncLamp1.setColor(color);
                        rightSyncLamp2.setColor(palette.yellow);
                    }

                    @Override
                    public void onComplete(Tween tween) {
                    }
                }).setEasing((Easing) null);
            }

            rightSyncSoloBlink.update(frameDelta);
        }
        // Turn the platters to follow the playback position of each deck.
        Object leftValue = Hub.state.request(45, (Object) null);
        if (leftValue != null) {
            Object[] values = (Object[]) leftValue;

            leftRotationValue = (Double) values[0];
            leftPlaying = (Boolean) values[1];

            if (!leftSnap) {
                // Each frame closes 10% of the gap to the target angle, position / revolution time
                // × -360. For example, with a 1.8 s revolution and position 0.9 the target is
                // -180; from 0 the dial moves to -18, then to -34.2. The target is never wrapped,
                // so the angle keeps falling as playback advances. The easing speed depends on
                // frame rate.
                float l = (float) (leftDial.getRotation() + 0.1 * ((leftRotationValue / leftRevolutionTime * -360d) - leftDial.getRotation()));

                // A zero revolution time makes the target infinite or NaN. Such a frame is skipped
                // so the dial keeps its last valid angle.
                if (!Float.isNaN(l) && !Float.isInfinite(l)) {
                    leftDial.setRotation(l);
                    if (leftDialOverlay != null) {
                        leftDialOverlay.setRotation(leftDial.getRotation());
                    }
                }
            } else {
                // Snap mode jumps straight to the target angle with no easing.
                leftDial.setRotation((float) leftRotationValue / leftRevolutionTime * -360f);
                if (leftDialOverlay != null) {
                    leftDialOverlay.setRotation(leftDial.getRotation());
                }
            }
        }
        Object rightValue = Hub.state.request(46, (Object) null);
        if (rightValue != null) {
            Object[] values = (Object[]) rightValue;

            rightRotationValue = (Double) values[0];
            rightPlaying = (Boolean) values[1];

            if (!rightSnap) {
                float r = (float) (rightDial.getRotation() + 0.1 * ((rightRotationValue / rightRevolutionTime * -360d) - rightDial.getRotation()));

                if (!Float.isNaN(r) && !Float.isInfinite(r)) {
                    rightDial.setRotation(r);
                    if (rightDialOverlay != null) {
                        rightDialOverlay.setRotation(rightDial.getRotation());
                    }
                }
            } else {
                rightDial.setRotation((float) rightRotationValue / rightRevolutionTime * -360f);
                if (rightDialOverlay != null) {
                    rightDialOverlay.setRotation(rightDial.getRotation());
                }
            }
        }

        // These blink tweens run after the position and playing flags were refreshed above, so
        // their callbacks see this frame's values.
        if (leftPlayBlink == null) {
            leftPlayBlink = Tween.create(leftPlayButton, -1, 0.5f).setYoyo(true).setRepeat(-1).setCallback(new TweenCallback() {
                @Override
                public void onEvent(Tween tween, int type) {
                    super.onEvent(tween, type);
                    Color color = tween.isReversed() ? palette.lime : palette.deepGreen;
                    // The play button blinks between lime and deep green while stopped or while
                    // cue is held, and stays steady lime while playing.
                    if (!leftPlaying || cueLeftBtn.isActive()) {
                        applyButtonColor(leftPlayButton, color, leftPlayButton.isActive());
                    } else {
                        applyButtonColor(leftPlayButton, palette.lime, leftPlayButton.isActive());
                    }
                }

                @Override
                public void onComplete(Tween tween) {
                }
            }).setEasing((Easing) null);
        }

        leftPlayBlink.update(frameDelta);
        if (rightPlayBlink == null) {
            rightPlayBlink = Tween.create(rightPlayButton, -1, 0.5f).setYoyo(true).setRepeat(-1).setCallback(new TweenCallback() {
                @Override
                public void onEvent(Tween tween, int type) {
                    super.onEvent(tween, type);
                    Color color = tween.isReversed() ? palette.lime : palette.deepGreen;
                    if (!rightPlaying || cueRightBtn.isActive()) {
                        applyButtonColor(rightPlayButton, color, rightPlayButton.isActive());
                    } else {
                        applyButtonColor(rightPlayButton, palette.lime, rightPlayButton.isActive());
                    }
                }

                @Override
                public void onComplete(Tween tween) {
                }
            }).setEasing((Easing) null);
        }

        rightPlayBlink.update(frameDelta);
        if (leftCueBlink == null) {
            leftCueBlink = Tween.create(cueLeftBtn, -1, 0.3f).setYoyo(true).setRepeat(-1).setCallback(new TweenCallback() {
                @Override
                public void onEvent(Tween tween, int type) {
                    super.onEvent(tween, type);
                    // While playing, the cue button stays steady. While stopped, it blinks unless
                    // the position sits exactly on the first enabled cue.
                    Color color = tween.isReversed() ? palette.accentAlt2 : palette.darkRed;
                    if (leftPlaying) {
                        applyButtonColor(cueLeftBtn, palette.accentAlt2, cueLeftBtn.isActive());
                    } else {
                        // Lit steadily when the deck sits on its first enabled cue.
                        boolean matched = false;
                        // The break stops at the first enabled cue, so later cues are never
                        // compared. With no enabled cue, the button blinks. The comparison is an
                        // exact double equality.
                        for (Cue cue : leftCues) {
                            if (cue.enabled) {
                                if (leftRotationValue == cue.value) {
                                    matched = true;
                                }
                                break;
                            }
                        }
                        if (!matched) {
                            applyButtonColor(cueLeftBtn, color, cueLeftBtn.isActive());
                        } else {
                            applyButtonColor(cueLeftBtn, palette.accentAlt2, cueLeftBtn.isActive());
                        }
                    }
                }

                @Override
                public void onComplete(Tween tween) {
                }
            }).setEasing((Easing) null);
        }

        leftCueBlink.update(frameDelta);
        if (rightCueBlink == null) {
            rightCueBlink = Tween.create(cueRightBtn, -1, 0.3f).setYoyo(true).setRepeat(-1).setCallback(new TweenCallback() {
                @Override
                public void onEvent(Tween tween, int type) {
                    super.onEvent(tween, type);
                    Color color = tween.isReversed() ? palette.accentAlt2 : palette.darkRed;
                    if (rightPlaying) {
                        applyButtonColor(cueRightBtn, palette.accentAlt2, cueRightBtn.isActive());
                    } else {
                        boolean matched = false;
                        for (Cue cue : rightCues) {
                            if (cue.enabled) {
                                if (rightRotationValue == cue.value) {
                                    matched = true;
                                }
                                break;
                            }
                        }
                        if (!matched) {
                            applyButtonColor(cueRightBtn, color, cueRightBtn.isActive());
                        } else {
                            applyButtonColor(cueRightBtn, palette.accentAlt2, cueRightBtn.isActive());
                        }
                    }
                }

                @Override
                public void onComplete(Tween tween) {
                }
            }).setEasing((Easing) null);
        }

        rightCueBlink.update(frameDelta);
        for (drawIndex = 0; drawIndex < frontElements.size(); drawIndex++) {
            Node obj = frontElements.get(drawIndex);
            obj.update(frameDelta);
            obj.render(batch, environment);
        }

        for (drawIndex = 0; drawIndex < cueSprites.size(); drawIndex++) {
            Node sprite = cueSprites.get(drawIndex);
            sprite.update(frameDelta);
            sprite.render(batch, environment);
        }

        // Track lengths are recomputed only when the volume slider moves. A change to the
        // crossfader path value alone is not picked up until then.
        if (lastVolume != volumeSlider.getValue()) {
            lastVolume = volumeSlider.getValue();
            // A positive gap shortens the left track and a negative one shortens the right, and
            // the other track stays at full length 155. For example, volume 30 over a path value
            // of 10 gives a left track of 135. Volume 0 over a path value of 25 gives a right
            // track of 130.
            float delta2 = lastVolume - crossfaderPath.getValue();
            if (delta2 > 0f) {
                leftTrack.setLength(155f - delta2);
                rightTrack.setLength(155f);
            } else {
                leftTrack.setLength(155f);
                rightTrack.setLength(155f + delta2);
            }

            // An update with zero time applies the new length without advancing any animation.
            leftTrack.update(0f);
            rightTrack.update(0f);
        }

        crossfaderPath.render(batch, environment);
        // The track ends are updated and drawn only while active.
        if (leftTrackEnd.isActive()) {
            leftTrackEnd.update(0f);
            leftTrackEnd.render(batch, environment);
        }

        leftTrack.render(batch, environment);
        rightTrack.render(batch, environment);
        faderBase1.render(batch, environment);
        faderBase2.render(batch, environment);
        if (rightTrackEnd.isActive()) {
            rightTrackEnd.update(0f);
            rightTrackEnd.render(batch, environment);
        }

        faderKnob1.update(frameDelta);
        faderKnob2.update(frameDelta);
        faderKnob1.render(batch, environment);
        faderKnob2.render(batch, environment);
        bassVirtueLabel.render(batch, environment);
        faderLabel.render(batch, environment);
        bassKnob.update(frameDelta);
        middleSlider.update(frameDelta);
        volumeSlider.update(frameDelta);
        bassKnob.render(batch, environment);
        middleSlider.render(batch, environment);
        volumeSlider.render(batch, environment);
        // Button 5 is updated and drawn before buttons 1 to 4.
        mixButton5.update(frameDelta);
        mixButton5.render(batch, environment);
        mixButton1.update(frameDelta);
        mixButton2.update(frameDelta);
        mixButton3.update(frameDelta);
        mixButton4.update(frameDelta);
        mixButton1.render(batch, environment);
        mixButton2.render(batch, environment);
        mixButton3.render(batch, environment);
        mixButton4.render(batch, environment);
        // A hidden FX panel is not updated either, so its animations pause rather than run unseen.
        if (!leftHidden) {
            leftFxPanel.update(frameDelta);
            for (drawIndex = 0; drawIndex < leftPanelNodes.size(); drawIndex++) {
                leftPanelNodes.get(drawIndex).render(batch, environment);
            }
        }

        if (!rightHidden) {
            rightFxPanel.update(frameDelta);
            for (drawIndex = 0; drawIndex < rightPanelNodes.size(); drawIndex++) {
                rightPanelNodes.get(drawIndex).render(batch, environment);
            }

        }

        // The spinner's active flag also gates the ring and label, which are never drawn on their
        // own.
        if (loadingSpinner.isActive()) {
            loadingSpinner.update(frameDelta);
            loadingLabel.update(frameDelta);
            loadingRing.update(frameDelta);
            loadingSpinner.render(batch, environment);
            loadingRing.render(batch, environment);
            loadingLabel.render(batch, environment);
        }
        // Interactive images are drawn after the panels and share the centre's hidden flag.
        if (!centerHidden) {
            for (drawIndex = 0; drawIndex < interactives.size(); drawIndex++) {
                interactives.get(drawIndex).render(batch, environment);
            }

        }

        for (drawIndex = 0; drawIndex < backElements.size(); drawIndex++) {
            Node obj = backElements.get(drawIndex);
            obj.update(frameDelta);
            obj.render(batch, environment);
        }

        leftTimeLabel.update(frameDelta);
        leftTimeLabel.render(batch, environment);
        rightTimeLabel.update(frameDelta);
        rightTimeLabel.render(batch, environment);
        if (!leftHidden) {
            leftCover.render(batch, environment);
        }

        if (!rightHidden) {
            rightCover.render(batch, environment);
        }

        // Overlays are optional and are drawn last in the batch when present.
        if (leftOverlay != null) {
            leftOverlay.update(frameDelta);
            leftOverlay.render(batch, environment);
        }

        if (rightOverlay != null) {
            rightOverlay.update(frameDelta);
            rightOverlay.render(batch, environment);
        }

        if (leftDialOverlay != null) {
            leftDialOverlay.update(frameDelta);
            leftDialOverlay.render(batch, environment);
        }

        if (rightDialOverlay != null) {
            rightDialOverlay.update(frameDelta);
            rightDialOverlay.render(batch, environment);
        }

        // The loader and overlay are updated after the batch has ended, so nothing they do is
        // drawn into this frame's batch.
        batch.end();
        loader.update(frameDelta);
        overlay.update(frameDelta);
        dimPads(delta);
    }
}
