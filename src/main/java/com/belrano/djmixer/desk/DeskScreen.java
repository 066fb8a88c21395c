package com.belrano.djmixer.desk;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.belrano.djmixer.BaseScreen;
import com.belrano.djmixer.cue.Cue;
import com.lannedor.core.AppEvent;
import com.lannedor.core.Context;
import com.lannedor.core.Utils;
import com.lannedor.scene.Box;
import com.lannedor.scene.DualSprite;
import com.lannedor.scene.Group;
import com.lannedor.scene.Label;
import com.lannedor.scene.NinePatchNode;
import com.lannedor.scene.Node;
import com.lannedor.scene.SceneRenderer;
import com.lannedor.scene.Solid;
import com.lannedor.scene.SpriteNode;
import com.lannedor.scene.TouchEvent;
import com.lannedor.scene.TouchStage;
import com.lannedor.shapes.ArcSprite;
import com.lannedor.shapes.Block;
import com.lannedor.shapes.Button;
import com.lannedor.shapes.Cylinder;
import com.lannedor.shapes.FacedBox;
import com.lannedor.shapes.Key3D;
import com.lannedor.shapes.Knob;
import com.lannedor.shapes.RoomBox;
import com.lannedor.shapes.Slab;
import com.lannedor.time.Timer;
import com.lannedor.timer.TimerQueue;
import com.lannedor.tween.Tween;
import com.lannedor.tween.TweenCallback;

import java.util.ArrayList;

/**
 * The mixing desk scene: builds the room and the desk, wires up the two decks,
 * the mixer, the effect panels and the crossfader.
 */
public class DeskScreen extends BaseScreen {
    Vector3 cameraStartUp;
    Vector3 cameraTarget;
    CameraInputController cameraController;
    float cameraDistance;
    float cameraNear;
    float cameraFar;
    TextureAtlas secondaryAtlas;
    Context context;
    RoomBox room;
    Block mixerBlock;
    Block leftDeckBlock;
    Block rightDeckBlock;
    SpriteNode leftDeckBg;
    SpriteNode leftDeckTop;
    SpriteNode rightDeckBg;
    SpriteNode rightDeckTop;
    Box deskBase;
    Group mixerPanel;
    Group fxPanelA;
    Group fxPanelB;
    Vector3 fxPanelAHome;
    Button fxAToggle;
    Button fxBToggle;
    Cylinder leftPlatter;
    Cylinder rightPlatter;
    SpriteNode leftPlatterRing;
    SpriteNode rightPlatterRing;
    SpriteNode leftTempoTrack;
    SpriteNode rightTempoTrack;
    SpriteNode leftTempoBar;
    SpriteNode rightTempoBar;
    SpriteNode leftTempoText;
    SpriteNode rightTempoText;
    Button leftPitchReset;
    Button rightPitchReset;
    Button leftPitchLock;
    Button rightPitchLock;
    Button leftSync;
    Button rightSync;
    Button fx1Button;
    Button fx2Button;
    SpriteNode leftLid;
    SpriteNode leftLidShadow;
    Vector3 fxPanelAPosition;
    Vector3 fxPanelBHome;
    Vector3 fxPanelBPosition;
    float[] fxPanelABounds;
    float[] fxPanelBBounds;
    FacedBox mixerBox;
    FacedBox fxABox;
    FacedBox fxBBox;
    SpriteNode fxAGraph;
    SpriteNode fxBGraph;
    SpriteNode fxASquare;
    SpriteNode fxBSquare;
    SpriteNode fxAHLine;
    SpriteNode fxBHLine;
    SpriteNode fxAVLine;
    SpriteNode fxBVLine;
    SpriteNode fxARound;
    SpriteNode fxBRound;
    float fxCellSize;
    NinePatchNode fxASelector;
    NinePatchNode fxBSelector;
    Label fxALabel;
    Label fxBLabel;
    Button controlKnob1;
    Button controlKnob2;
    Button controlKnob3;
    Button controlKnob4;
    Button volumeKnob;
    Button nextButton;
    Button prevButton;
    Button playPauseButton;
    Button nowPlayingButton;
    Button browseButton;
    NinePatchNode leftInfoBg;
    NinePatchNode rightInfoBg;
    SpriteNode leftSeekBar;
    SpriteNode rightSeekBar;
    NinePatchNode leftSeekBg;
    NinePatchNode rightSeekBg;
    SpriteNode[] eqNodes;
    SpriteNode mixerLid;
    SpriteNode mixerLidShadow;
    SpriteNode rightLid;
    SpriteNode rightLidShadow;
    DualSprite leftFadeTime;
    DualSprite rightFadeTime;
    DualSprite autoFadeTime;
    Label leftFadeLabel;
    Label rightFadeLabel;
    Label autoFadeLabel;
    Key3D leftVolumeSlider;
    Key3D rightVolumeSlider;
    Key3D crossfaderSlider;
    Key3D leftTempoSlider;
    Key3D rightTempoSlider;
    SpriteNode crossfaderPath;
    SpriteNode leftVolumePath;
    SpriteNode rightVolumePath;
    SpriteNode leftVolumeBar;
    SpriteNode rightVolumeBar;
    SpriteNode crossfaderLeftBar;
    SpriteNode crossfaderRightBar;
    SpriteNode crossfaderWarning;
    SpriteNode volumeWarning;
    SpriteNode bassLabel;
    SpriteNode volumeLabel;
    SpriteNode leftHotCueText;
    SpriteNode leftSetText;
    SpriteNode leftDelText;
    SpriteNode leftLoopText;
    SpriteNode leftReloopText;
    SpriteNode leftShuffle;
    SpriteNode leftRepeat;
    SpriteNode rightLoopDurations;
    SpriteNode rightLoopCursor;
    SpriteNode rightHotCueText;
    SpriteNode rightSetText;
    SpriteNode rightDelText;
    SpriteNode rightLoopText;
    SpriteNode rightReloopText;
    SpriteNode rightShuffle;
    SpriteNode rightRepeat;
    boolean leftLoopChanged;
    boolean rightLoopChanged;
    Slab leftPresetSlab;
    Slab rightPresetSlab;
    Button leftLoopIn;
    Button leftLoopOut;
    Button rightLoopIn;
    Button rightLoopOut;
    Button autoFadeToggle;
    Button leftEqToggle;
    Button leftPlay;
    Button leftCue;
    Button leftNext;
    Button leftPrev;
    Button leftSetButton;
    Button leftDelButton;
    Button leftReloop;
    Button rotateButton;
    Button rightPlay;
    Button rightCue;
    Button rightNext;
    Button rightPrev;
    Button rightSetButton;
    Button rightDelButton;
    Button rightReloop;
    Button shiftLeft;
    Button shiftRight;
    Button shiftCenter;
    SpriteNode leftLoopDurations;
    SpriteNode leftLoopCursor;
    float leftTempoDragY;
    float rightTempoDragY;
    SpriteNode tooltipArrow;
    NinePatchNode tooltipBg;
    Label tooltipLabel;
    Palette configPalette;
    TextureAtlas roomAtlas;
    Button rightEqToggle;
    DualSprite eqOpenButton;
    NinePatchNode leftSelector;
    NinePatchNode rightSelector;
    Label leftSelectorLabel;
    Label rightSelectorLabel;
    SpriteNode dbUpIcon;
    SpriteNode dbDownIcon;
    SpriteNode dbZeroIcon;
    Label leftTimeLabel;
    Label rightTimeLabel;
    Label leftTempoLabel;
    Label rightTempoLabel;
    float seekBarLength;
    float volumeBarLength;
    float tempoTrackInset;
    float tempoBarLength;
    float leftScratchAngle;
    float leftScratchTotal;
    float leftScratchLast;
    float rightScratchAngle;
    float rightScratchTotal;
    float rightScratchLast;
    long leftScratchTime;
    SpriteNode[] floorTiles;
    SpriteNode floorLight;
    SpriteNode djSign;
    SpriteNode deskShadow;
    BitmapFont defaultFont;
    boolean leftEditMode;
    boolean rightEditMode;
    int leftEditTarget;
    int rightEditTarget;
    TouchStage deckStage;
    long rightScratchTime;
    long loadTime;
    float pinchDistance;

    /**
     * Builds the whole desk scene, its tweens and its touch handling. Most positions are taken
     * from nodes placed earlier, so the order of the steps matters. Listeners are attached only
     * after every node they touch exists.
     */
    @Override
    public void create() {
        loadTime = System.currentTimeMillis();
        // Kept if it was set before create. Every accent colour below reads from it, so it must
        // exist before the first node is coloured.
        if (configPalette == null) {
            configPalette = new Palette();
        }
        defaultFont = assets.get("Noto_Sans_Bold_s101_en.fnt", BitmapFont.class);
        context = new Context();
        deskAtlas = assets.get("deskscreen-TexAtlas.atlas", TextureAtlas.class);
        roomAtlas = assets.get("room-TexAtlas.atlas", TextureAtlas.class);
        Sprite tooltipSprite = deskAtlas.createSprite("tooltip");
        // The "tooltip" region is split in two: its first 50 rows are the nine-patch body, and the
        // next 40 rows (from region Y + 50) are the arrow.
        tooltipSprite.setRegion(tooltipSprite.getRegionX(), tooltipSprite.getRegionY(), tooltipSprite.getRegionWidth(), 50);
        tooltipSprite.setSize(tooltipSprite.getWidth(), 50.0F);
        tooltipBg = new NinePatchNode.Builder(tooltipSprite).horizontalBorder(4).verticalBorder(4).build();
        tooltipBg.setIgnoreDepth(true);
        tooltipBg.setVisible(false);
        tooltipArrow = new SpriteNode(deskAtlas.createSprite("tooltip"));
        tooltipArrow.setRegion(tooltipArrow.getRegionX(), tooltipArrow.getRegionY() + 50, tooltipArrow.getRegionWidth(), 40);
        tooltipArrow.setHeight(40.0F);
        tooltipArrow.setOriginY(0.0F);
        tooltipArrow.setClipped(true);
        tooltipLabel = new Label(defaultFont, "Info");
        tooltipLabel.setColor(Utils.rgb(51, 51, 51));
        tooltipLabel.setTextHeight(100.0F);
        tooltipLabel.setAlign(1);
        tooltipLabel.setIgnoreDepth(true);
        // 46 units of padding, 23 above and 23 below the label.
        tooltipBg.setHeight(tooltipLabel.getHeight() + 46.0F);
        tooltipBg.setOriginY(tooltipArrow.getOriginY() - tooltipArrow.getHeight());
        // Origin offsets stack downward from the arrow. The body starts where the arrow ends (0 −
        // 40 = −40), and the label sits a further 23 down at −63, which centres it in the body.
        tooltipLabel.setOriginY(tooltipArrow.getOriginY() - tooltipArrow.getHeight() - (tooltipBg.getHeight() - tooltipLabel.getHeight()) / 2.0F);
        camera = new PerspectiveCamera(40.0F, app.width, app.height);
        // distance at which a 40 degree field of view shows the full screen height
        float cameraZ = (float) (app.height / 2.0F / Math.tan(0.3490658402442932));
        // Example: a 1920 high screen gives 960 / tan 20° ≈ 2637.6, so the z = 0 plane fills the
        // screen height.
        camera.position.set(0.0F, 0.0F, cameraZ);
        camera.lookAt(0.0F, 0.0F, 0.0F);
        cameraNear = 200.0F;
        cameraFar = 12000.0F;
        camera.near = cameraNear;
        camera.far = cameraFar;
        camera.update();
        // The UI stage doubles as the camera gesture handler. touchMode 0 passes events to the
        // stage. 1 means a single touch missed every desk control (deckStage sets it) and now pans
        // or rotates the camera. 2 means a second finger has joined and the gesture is a pinch
        // zoom.
        uiStage = new TouchStage(app.uiCamera) {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                boolean handled = true;
                // While a gesture runs, every further touch-down is swallowed. Only the switch
                // from 1 to 2 records anything.
                if (DeskScreen.this.touchMode > 0) {
                    if (DeskScreen.this.touchMode == 1) {
                        DeskScreen.this.touchMode = 2;
                        DeskScreen.this.touchCurrent.set(screenX, screenY, 0.0F);
                        DeskScreen.this.app.uiViewport.unproject(DeskScreen.this.touchCurrent);
                        // The pinch starts from the distance between the first finger's stored
                        // point and the new one. Both are unprojected through the UI viewport, so
                        // the units match those used in touchDragged.
                        DeskScreen.this.pinchDistance = (float) Math.sqrt(Math.pow(DeskScreen.this.touchCurrent.x - DeskScreen.this.touchStart.x, 2.0)
                                + Math.pow(DeskScreen.this.touchCurrent.y - DeskScreen.this.touchStart.y, 2.0));
                    }
                } else {
                    handled = super.touchDown(screenX, screenY, pointer, button);
                }
                return handled;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                boolean handled = true;
                // One-finger gesture. Each move applies only the delta since the previous move,
                // because touchStart is reset to the current point at the end.
                if (DeskScreen.this.touchMode == 1) {
                    DeskScreen.this.touchCurrent.set(screenX, screenY, 0.0F);
                    DeskScreen.this.app.uiViewport.unproject(DeskScreen.this.touchCurrent);
                    // When the camera is locked the move is ignored, but touchStart still
                    // advances. Unlocking mid-drag therefore does not apply the whole distance at
                    // once.
                    if (!DeskScreen.this.cameraLocked) {
                        if (DeskScreen.this.panMode) {
                            // The pan is subtracted so the desk follows the finger. x is held
                            // within half the desk base width either side (±1328 for the 2656 wide
                            // base). y is held between -height/2 and height/1.9, e.g. -960 and
                            // about 1010.5 on a 1920 high screen.
                            DeskScreen.this.panOffset.x -= DeskScreen.this.touchCurrent.x - DeskScreen.this.touchStart.x;
                            DeskScreen.this.panOffset.y -= DeskScreen.this.touchCurrent.y - DeskScreen.this.touchStart.y;
                            float maxX = DeskScreen.this.deskBase.getWidth() / 2.0F;
                            if (DeskScreen.this.panOffset.x > maxX) {
                                DeskScreen.this.panOffset.x = maxX;
                            }
                            float minX = -DeskScreen.this.deskBase.getWidth() / 2.0F;
                            if (DeskScreen.this.panOffset.x < minX) {
                                DeskScreen.this.panOffset.x = minX;
                            }
                            float maxY = DeskScreen.this.app.height / 1.9F;
                            if (DeskScreen.this.panOffset.y > maxY) {
                                DeskScreen.this.panOffset.y = maxY;
                            }
                            float minY = -(DeskScreen.this.app.height / 2.0F);
                            if (DeskScreen.this.panOffset.y < minY) {
                                DeskScreen.this.panOffset.y = minY;
                            }
                        } else {
                            // 8 units of vertical drag make one degree of tilt, and tilt is held
                            // in 0..80 degrees.
                            DeskScreen.this.cameraRotation.x += (DeskScreen.this.touchCurrent.y - DeskScreen.this.touchStart.y) / 8.0F;
                            if (DeskScreen.this.cameraRotation.x > 80.0F) {
                                DeskScreen.this.cameraRotation.x = 80.0F;
                            } else if (DeskScreen.this.cameraRotation.x < 0.0F) {
                                DeskScreen.this.cameraRotation.x = 0.0F;
                            }
                            // Spin is not clamped; it is only pulled back by one 360 once it
                            // passes ±360. That is enough while a single move stays under 2880
                            // units (360 × 8).
                            DeskScreen.this.cameraRotation.z -= (DeskScreen.this.touchCurrent.x - DeskScreen.this.touchStart.x) / 8.0F;
                            if (DeskScreen.this.cameraRotation.z < -360.0F) {
                                DeskScreen.this.cameraRotation.z += 360.0F;
                            } else if (DeskScreen.this.cameraRotation.z > 360.0F) {
                                DeskScreen.this.cameraRotation.z -= 360.0F;
                            }
                        }
                        DeskScreen.this.updateCamera();
                    }
                    DeskScreen.this.touchStart.set(DeskScreen.this.touchCurrent);
                } else if (DeskScreen.this.touchMode == 2) {
                    // In a pinch, pointer 0 only updates touchStart. The zoom is recomputed when
                    // pointer 1 moves, using the latest pointer 0 position. Other pointers are
                    // ignored.
                    if (pointer == 0) {
                        DeskScreen.this.touchStart.set(screenX, screenY, 0.0F);
                        DeskScreen.this.app.uiViewport.unproject(DeskScreen.this.touchStart);
                    }
                    if (pointer == 1) {
                        DeskScreen.this.touchCurrent.set(screenX, screenY, 0.0F);
                        DeskScreen.this.app.uiViewport.unproject(DeskScreen.this.touchCurrent);
                        float distance = (float) Math.sqrt(Math.pow(DeskScreen.this.touchCurrent.x - DeskScreen.this.touchStart.x, 2.0)
                                + Math.pow(DeskScreen.this.touchCurrent.y - DeskScreen.this.touchStart.y, 2.0));
                        // Zoom is incremental. Spreading the fingers by 100 units lowers
                        // panOffset.z by 200, and pinchDistance is reset below so the next move
                        // adds only its own change. z is held in -750..2800.
                        DeskScreen.this.panOffset.z -= (distance - DeskScreen.this.pinchDistance) * 2.0F;
                        if (DeskScreen.this.panOffset.z > 2800.0F) {
                            DeskScreen.this.panOffset.z = 2800.0F;
                        }
                        if (DeskScreen.this.panOffset.z < -750.0F) {
                            DeskScreen.this.panOffset.z = -750.0F;
                        }
                        DeskScreen.this.pinchDistance = distance;
                        DeskScreen.this.updateCamera();
                    }
                } else {
                    handled = super.touchDragged(screenX, screenY, pointer);
                }
                return handled;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                boolean handled;
                // Lifting any finger ends the gesture, including a pinch where the other finger
                // stays down.
                if (DeskScreen.this.touchMode > 0) {
                    DeskScreen.this.touchMode = 0;
                    handled = true;
                } else {
                    handled = super.touchUp(screenX, screenY, pointer, button);
                }
                return handled;
            }
        };
        // The 3D desk stage. A touch-down that no desk control handles switches to camera mode 1
        // and stores its point, unprojected through the UI viewport like the points uiStage
        // compares it with.
        deckStage = new TouchStage(camera) {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                boolean touchDown = super.touchDown(screenX, screenY, pointer, button);
                if (!touchDown) {
                    DeskScreen.this.touchMode = 1;
                    DeskScreen.this.touchStart.set(screenX, screenY, 0.0F);
                    DeskScreen.this.app.uiViewport.unproject(DeskScreen.this.touchStart);
                }
                return touchDown;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                boolean touchDragged = super.touchDragged(screenX, screenY, pointer);
                // Drags start camera mode too, so a finger sliding off a control onto empty desk
                // can become a camera drag. Each unhandled drag restarts touchStart at its own
                // point.
                if (!touchDragged) {
                    DeskScreen.this.touchMode = 1;
                    DeskScreen.this.touchStart.set(screenX, screenY, 0.0F);
                    DeskScreen.this.app.uiViewport.unproject(DeskScreen.this.touchStart);
                }
                return touchDragged;
            }
        };
        sizes.add(240, 360);
        sizes.add(2000, 3000);
        sizes.add(1750, 2625);
        sizes.add(750, 1125);
        // The start pose is kept for resetting. The camera sits on the z axis looking at the
        // origin, so cameraDistance equals cameraZ.
        cameraStartPosition = new Vector3(camera.position);
        cameraStartDirection = new Vector3(camera.direction);
        cameraStartUp = new Vector3(camera.up);
        cameraTarget = new Vector3(0.0F, 0.0F, 0.0F);
        cameraShift = new Vector3(0.0F, 0.0F, 0.0F);
        panOffset = new Vector3(0.0F, 0.0F, 0.0F);
        cameraRotation = new Vector3(0.0F, 0.0F, 0.0F);
        cameraDistance = cameraTarget.dst(cameraStartPosition);
        cameraController = new CameraInputController(camera);
        cameraController.alwaysScroll = true;
        environment = new Environment();
        ambientAttribute = new ColorAttribute(ColorAttribute.AmbientLight, 0.8F, 0.8F, 0.8F, 1.0F);
        keyLight = new DirectionalLight();
        keyLight.setColor(0.2F, 0.2F, 0.2F, 1.0F);
        keyLight.setDirection(Utils.rotate(new Vector3(0.0F, 0.0F, -1.0F), null, 0.0F, 0.0F, 0.0F));
        fillLight = new DirectionalLight().set(0.5F, 0.5F, 0.5F, 0.0F, 0.0F, -1.0F);
        environment.set(ambientAttribute);
        environment.add(keyLight);
        TextureRegion whiteBox = Utils.inset(deskAtlas.findRegion("whitebox64"), 30);
        TextureRegion topShade = Utils.inset(deskAtlas.findRegion("djTopShade"), 16);
        TextureRegion sideShade = Utils.inset(deskAtlas.findRegion("djSideShade"), 16);
        // Along x the left deck covers -1328..-300, the mixer -300..300 and the right deck
        // 300..1328, all over y -600..600, so the three blocks abut with no gap. The left and
        // right decks pass null in mirrored face slots, and the mixer passes null in both.
        leftDeckBlock = new Block(0.0F, 0.0F, new Vector3(1028.0F, 1200.0F, 150.0F), topShade, sideShade, null, sideShade,
                sideShade);
        leftDeckBlock.setOrigin(0.0F, 0.0F, leftDeckBlock.getDepth());
        leftDeckBlock.setPosition(-300.0F - leftDeckBlock.getWidth(), -leftDeckBlock.getHeight() / 2.0F);
        leftDeckBlock.setShadow(0.0F);
        deskNodes.add(leftDeckBlock);
        rightDeckBlock = new Block(0.0F, 0.0F, new Vector3(1028.0F, 1200.0F, 150.0F), topShade, null, sideShade, sideShade,
                sideShade);
        rightDeckBlock.setOrigin(0.0F, 0.0F, rightDeckBlock.getDepth());
        rightDeckBlock.setPosition(300.0F, -rightDeckBlock.getHeight() / 2.0F);
        rightDeckBlock.setShadow(0.0F);
        deskNodes.add(rightDeckBlock);
        TextureRegion deckBgRegion = Utils.inset(deskAtlas.findRegion("deckLeftBg"), 8);
        leftDeckBg = new SpriteNode(deckBgRegion);
        leftDeckBg.setOrigin(0.0F, 0.0F);
        leftDeckBg.setHeight(leftDeckBlock.getHeight());
        // Lifted 0.1 (0.2 / 2) so the background does not share a plane with the block top. Steps
        // of 0.1 to 0.2 in z order the flat layers throughout.
        leftDeckBg.setPosition(leftDeckBlock.getX(), leftDeckBlock.getY(), leftDeckBlock.getZ() + 0.2F / 2.0F);
        leftDeckBg.setShadow(0.0F);
        deskNodes.add(leftDeckBg);
        rightDeckBg = new SpriteNode(deckBgRegion);
        rightDeckBg.setOrigin(0.0F, 0.0F);
        rightDeckBg.setHeight(rightDeckBlock.getHeight());
        rightDeckBg.flip(true, false);
        // Mirrored and flush with the deck's outer right edge, as the left background is with its
        // left edge. The deck top fills the remaining width on the inner side.
        rightDeckBg.setPosition(rightDeckBlock.getX() + rightDeckBlock.getWidth() - rightDeckBg.getWidth(), rightDeckBlock.getY(), leftDeckBg.getZ());
        rightDeckBg.setShadow(0.0F);
        deskNodes.add(rightDeckBg);
        leftDeckTop = new SpriteNode(topShade);
        leftDeckTop.setOrigin(0.0F, 0.0F);
        leftDeckTop.setSize(leftDeckBlock.getWidth() - leftDeckBg.getWidth(), leftDeckBlock.getHeight());
        leftDeckTop.setPosition(leftDeckBg.getX() + leftDeckBg.getWidth(), leftDeckBlock.getY(), leftDeckBg.getZ());
        leftDeckTop.setShadow(0.0F);
        deskNodes.add(leftDeckTop);
        rightDeckTop = new SpriteNode(topShade);
        rightDeckTop.setOrigin(0.0F, 0.0F);
        rightDeckTop.setSize(leftDeckTop.getWidth(), leftDeckBlock.getHeight());
        rightDeckTop.setPosition(rightDeckBlock.getX(), rightDeckBlock.getY(), leftDeckBg.getZ());
        rightDeckTop.setShadow(0.0F);
        deskNodes.add(rightDeckTop);
        float deckBgWidth = leftDeckBg.getWidth();
        // The preset slabs are as wide as the deck top and flush with the deck's top edge: y =
        // -600 + 1200 − 200 = 400.
        Vector3 presetSize = new Vector3(leftDeckBlock.getWidth() - deckBgWidth, 200.0F, 70.0F);
        leftPresetSlab = new Slab(presetSize, topShade, sideShade);
        leftPresetSlab.setOrigin(0.0F, 0.0F, 0.0F);
        leftPresetSlab.setPosition(leftDeckTop.getX(), leftDeckBlock.getY() + leftDeckBlock.getHeight() - leftPresetSlab.getHeight(), 0.0F);
        leftPresetSlab.setShadow(0.0F);
        deskNodes.add(leftPresetSlab);
        rightPresetSlab = new Slab(presetSize, topShade, sideShade);
        rightPresetSlab.setOrigin(0.0F, 0.0F, 0.0F);
        // Uses the left deck's y and height; this holds only while both decks share them.
        rightPresetSlab.setPosition(rightDeckTop.getX(), leftDeckBlock.getY() + leftDeckBlock.getHeight() - rightPresetSlab.getHeight(), 0.0F);
        rightPresetSlab.setShadow(0.0F);
        deskNodes.add(rightPresetSlab);
        TextureRegion platformShade = Utils.inset(deskAtlas.findRegion("djplatformTopShadeBlack"), 8);
        mixerBlock = new Block(0.0F, 0.0F, new Vector3(600.0F, 1200.0F, 150.0F), platformShade, null, null, sideShade, sideShade);
        mixerBlock.setOrigin(0.0F, 0.0F, mixerBlock.getDepth());
        mixerBlock.setColor(Utils.rgb(120, 120, 120));
        mixerBlock.setPosition(-mixerBlock.getWidth() / 2.0F, -mixerBlock.getHeight() / 2.0F, 0.0F);
        mixerBlock.setShadow(0.0F);
        deskNodes.add(mixerBlock);
        SpriteNode screw1 = new SpriteNode(deskAtlas.findRegion("screw"));
        screw1.setPosition(leftDeckBg.getX() + 25.0F, leftDeckBlock.getY() + 25.0F, 0.2F);
        screw1.setShadow(0.0F);
        deskNodes.add(screw1);
        SpriteNode screw2 = new SpriteNode(deskAtlas.findRegion("screw"));
        screw2.setPosition(leftDeckBg.getX() + leftDeckBg.getWidth() - 25.0F, leftDeckBlock.getY() + 25.0F, 0.2F);
        screw2.setShadow(0.0F);
        deskNodes.add(screw2);
        SpriteNode screw3 = new SpriteNode(deskAtlas.findRegion("screw"));
        screw3.setPosition(leftDeckBg.getX() + leftDeckBg.getWidth() - 25.0F, leftDeckBlock.getY() + leftDeckBlock.getHeight() - 25.0F, 0.2F);
        screw3.setShadow(0.0F);
        deskNodes.add(screw3);
        SpriteNode screw4 = new SpriteNode(deskAtlas.findRegion("screw"));
        screw4.setPosition(leftDeckBg.getX() + 25.0F, leftDeckBlock.getY() + leftDeckBlock.getHeight() - 25.0F, 0.2F);
        screw4.setShadow(0.0F);
        deskNodes.add(screw4);
        SpriteNode screw5 = new SpriteNode(deskAtlas.findRegion("screw"));
        screw5.setPosition(rightDeckBg.getX() + 25.0F, rightDeckBlock.getY() + 25.0F, 0.2F);
        screw5.setShadow(0.0F);
        deskNodes.add(screw5);
        SpriteNode screw6 = new SpriteNode(deskAtlas.findRegion("screw"));
        screw6.setPosition(rightDeckBg.getX() + rightDeckBg.getWidth() - 25.0F, rightDeckBlock.getY() + 25.0F, 0.2F);
        screw6.setShadow(0.0F);
        deskNodes.add(screw6);
        SpriteNode screw7 = new SpriteNode(deskAtlas.findRegion("screw"));
        screw7.setPosition(rightDeckBg.getX() + rightDeckBg.getWidth() - 25.0F, rightDeckBlock.getY() + rightDeckBlock.getHeight() - 25.0F, 0.2F);
        screw7.setShadow(0.0F);
        deskNodes.add(screw7);
        SpriteNode screw8 = new SpriteNode(deskAtlas.findRegion("screw"));
        screw8.setPosition(rightDeckBg.getX() + 25.0F, rightDeckBlock.getY() + rightDeckBlock.getHeight() - 25.0F, 0.2F);
        screw8.setShadow(0.0F);
        deskNodes.add(screw8);
        SpriteNode screw9 = new SpriteNode(deskAtlas.findRegion("screw"));
        screw9.setPosition(mixerBlock.getX() + 25.0F, mixerBlock.getY() + mixerBlock.getHeight() - 25.0F, 0.2F);
        screw9.setShadow(0.0F);
        deskNodes.add(screw9);
        SpriteNode screw10 = new SpriteNode(deskAtlas.findRegion("screw"));
        screw10.setPosition(mixerBlock.getX() + 25.0F, mixerBlock.getY() + 25.0F, 0.2F);
        screw10.setShadow(0.0F);
        deskNodes.add(screw10);
        SpriteNode screw11 = new SpriteNode(deskAtlas.findRegion("screw"));
        screw11.setPosition(mixerBlock.getX() + mixerBlock.getWidth() - 25.0F, mixerBlock.getY() + mixerBlock.getHeight() - 25.0F, 0.2F);
        screw11.setShadow(0.0F);
        deskNodes.add(screw11);
        SpriteNode screw12 = new SpriteNode(deskAtlas.findRegion("screw"));
        screw12.setPosition(mixerBlock.getX() + mixerBlock.getWidth() - 25.0F, 25.0F + mixerBlock.getY(), 0.2F);
        screw12.setShadow(0.0F);
        deskNodes.add(screw12);
        TextureRegion seekBarRegion = Utils.inset(deskAtlas.findRegion("seekBar"), 16, 0, 16, 0);
        leftSeekBar = new SpriteNode(seekBarRegion);
        leftSeekBg = new NinePatchNode.Builder(deskAtlas.createSprite("seekBarBg")).horizontalBorder(2).build();
        leftSeekBar.setOrigin(0.0F, 0.0F);
        leftSeekBg.setOrigin(0.0F, 0.0F);
        leftSeekBg.setWidth(leftPresetSlab.getWidth() - 20.0F);
        // The seek background is 20 narrower than the slab, and the travel is 46 narrower than the
        // background. The bar starts 23 in, leaving 23 at each end. Example: a 700 slab gives a
        // 680 background and 634 of travel.
        seekBarLength = leftSeekBg.getWidth() - 46.0F;
        leftSeekBar.setWidth(1.0F);
        leftSeekBg.setPosition(leftPresetSlab.getX() + 10.0F, leftPresetSlab.getY() - leftSeekBg.getHeight() - 15.0F, 0.2F);
        leftSeekBar.setPosition(leftSeekBg.getX() + 23.0F, leftSeekBg.getY() + (leftSeekBg.getHeight() - leftSeekBar.getHeight()) / 2.0F, leftSeekBg.getZ() + 1.0F);
        leftSeekBar.setColor(configPalette.accent);
        leftSeekBg.setShadow(0.0F);
        deskNodes.add(leftSeekBg);
        deskNodes.add(leftSeekBar);
        rightSeekBar = new SpriteNode(seekBarRegion);
        rightSeekBg = new NinePatchNode.Builder(deskAtlas.createSprite("seekBarBg")).horizontalBorder(2).build();
        rightSeekBar.setOrigin(0.0F, 0.0F);
        rightSeekBg.setOrigin(0.0F, 0.0F);
        rightSeekBg.setWidth(rightPresetSlab.getWidth() - 20.0F);
        rightSeekBar.setWidth(1.0F);
        rightSeekBg.setPosition(rightPresetSlab.getX() + 10.0F, rightPresetSlab.getY() - rightSeekBg.getHeight() - 15.0F, 0.2F);
        rightSeekBar.setPosition(rightSeekBg.getX() + 23.0F, rightSeekBg.getY() + (rightSeekBg.getHeight() - rightSeekBar.getHeight()) / 2.0F, rightSeekBg.getZ() + 1.0F);
        rightSeekBar.setColor(configPalette.accent);
        rightSeekBg.setShadow(0.0F);
        deskNodes.add(rightSeekBg);
        deskNodes.add(rightSeekBar);
        TextureRegion mixerTopShade = Utils.inset(deskAtlas.findRegion("djplatformTopShadeBlack"), 8);
        deskBase = new Box(whiteBox, whiteBox, whiteBox, whiteBox, whiteBox, whiteBox);
        // The base spans both decks, 2656 wide, and sits under the mixer: z = 0 − 150 − 50 = −200.
        deskBase.setSize(rightDeckBlock.getX() + rightDeckBlock.getWidth() - leftDeckBlock.getX(), leftDeckBlock.getHeight(), 50.0F);
        deskBase.setOrigin(0.0F, 0.0F, 0.0F);
        deskBase.setPosition(-deskBase.getWidth() / 2.0F, -deskBase.getHeight() / 2.0F, mixerBlock.getZ() - mixerBlock.getDepth() - deskBase.getDepth());
        Vector3 roomSize = new Vector3(10000.0F, 10000.0F, 5000.0F);
        room = new RoomBox(roomSize, whiteBox, whiteBox, null);
        room.setOriginZ(0.0F);
        // The floor is 1050 below the underside of the deck blocks at −150, i.e. at −1200.
        room.setZ(-150.0F - 1050.0F);
        room.setColor(Utils.rgb(238, 238, 238));
        TextureRegion floorRegion = Utils.inset(roomAtlas.findRegion("floorWood3"), 32);
        // Tiles are 2000 wide and keep the region's aspect, truncated by integer division. 7
        // columns × 6 rows give 42 tiles, 14000 wide and six tile heights deep, centred on the
        // origin. Example: a 512 × 128 region gives tiles 500 tall and a floor 3000 deep.
        int tileHeight = floorRegion.getRegionHeight() * 2000 / floorRegion.getRegionWidth();
        int floorDepth = 6 * tileHeight;
        int tileIndex = 0;
        int floorLeft = -14000 / 2;
        int floorBottom = -floorDepth / 2;
        floorTiles = new SpriteNode[42];
        int column = 0;
        while (column < 7) {
            // Stored column by column: index = column × 6 + row.
            int index = tileIndex;
            for (int row = 0; row < 6; row++) {
                floorTiles[index] = new SpriteNode(floorRegion);
                floorTiles[index].setSize(2000, tileHeight);
                // Odd rows are flipped vertically so neighbouring rows meet at mirrored edges.
                floorTiles[index].flip(false, row % 2 == 1);
                floorTiles[index].setOrigin(0.0F, 0.0F);
                floorTiles[index].setX(floorLeft + column * floorTiles[index].getWidth());
                floorTiles[index].setY(floorBottom + row * floorTiles[index].getHeight());
                floorTiles[index].setZ(room.getZ() - room.getOriginZ());
                floorTiles[index].setShadow(0.0F);
                index++;
            }
            column++;
            tileIndex = index;
        }
        floorLight = new SpriteNode(Utils.inset(roomAtlas.findRegion("floorSpotLight"), 16));
        // 10 larger than the floor each way. Layers go up from the tiles: light +5, sign +1, desk
        // shadow +1.
        floorLight.setSize(14010, floorDepth + 10);
        floorLight.setOrigin(floorLight.getWidth() / 2.0F, floorLight.getHeight() / 2.0F);
        floorLight.setZ(floorTiles[0].getZ() + 5.0F);
        floorLight.setShadow(0.0F);
        djSign = new SpriteNode(roomAtlas.findRegion("djsign"));
        // 85% of the 1200 deck height is 1020 tall, with the width scaled to keep the aspect.
        int signHeight = (int) (0.85 * leftDeckBlock.getHeight());
        int signWidth = (int) (djSign.getWidth() * signHeight / djSign.getHeight());
        djSign.setSize(signWidth, signHeight);
        djSign.setOrigin(djSign.getWidth() / 2.0F, djSign.getHeight() / 2.0F);
        djSign.setZ(floorLight.getZ() + 1.0F);
        djSign.setAlpha(0.7F);
        djSign.setShadow(0.0F);
        deskShadow = new SpriteNode(roomAtlas.findRegion("djshadow"));
        deskShadow.setSize(deskBase.getWidth() * 1.0F, deskBase.getHeight() * 1.0F);
        deskShadow.setOrigin(deskShadow.getWidth() / 2.0F, deskShadow.getHeight() / 2.0F);
        deskShadow.setZ(djSign.getZ() + 1.0F);
        deskShadow.setShadow(0.0F);
        TextureAtlas.AtlasRegion roundTop = deskAtlas.findRegion("btnRound");
        TextureAtlas.AtlasRegion roundBottom = deskAtlas.findRegion("btnRoundBottom");
        TextureAtlas.AtlasRegion blackTop = deskAtlas.findRegion("btnRoundBlack");
        TextureAtlas.AtlasRegion blackBottom = deskAtlas.findRegion("btnRoundBlackBottom");
        deskAtlas.findRegion("btnRoundWhite");
        deskAtlas.findRegion("btnRoundWhiteBottom");
        TextureRegion squareWhite = Utils.inset(deskAtlas.findRegion("btnSquareWhite"), 8);
        TextureRegion squareWhiteSide = Utils.inset(deskAtlas.findRegion("btnSquareWhiteSide"), 8);
        TextureAtlas.AtlasRegion squareWhiteBottom = deskAtlas.findRegion("btnSquareWhiteBottom");
        TextureAtlas.AtlasRegion squareBlack = deskAtlas.findRegion("btnSquareBlack");
        TextureAtlas.AtlasRegion squareBlackBottom = deskAtlas.findRegion("btnSquareBlackBottom");
        TextureAtlas.AtlasRegion pitchTop = deskAtlas.findRegion("btnSquarePitchTop");
        TextureAtlas.AtlasRegion pitchBottom = deskAtlas.findRegion("btnSquarePitchBottom");
        TextureAtlas.AtlasRegion blackTopLight = deskAtlas.findRegion("btnRoundBlackTopLight");
        TextureRegion sectionLine = Utils.inset(deskAtlas.findRegion("sectionLineH"), 16, 0, 16, 0);
        leftPlay = new Button(10.0F);
        leftPlay.addBase(new SpriteNode(roundBottom)).addTop(new SpriteNode(roundTop));
        leftPlay.addTop(new SpriteNode(deskAtlas.findRegion("btnPausePlay")));
        // The deck button column is built bottom-up from the play button: cue 20 above, the
        // next/prev pair, set/del, their labels, hot cues 4 up to 1, then the hot cue label. Each
        // step reads the previous node's position, so reordering moves everything above.
        leftPlay.setPosition(leftDeckBg.getX() + leftPlay.getWidth() / 2.0F + 25.0F, leftDeckBlock.getY() + leftPlay.getHeight() / 2.0F + 30.0F, 0.2F);
        setPlayLight(leftPlay, configPalette.paused, false);
        leftPlay.setShadow(0.0F);
        deskNodes.add(leftPlay);
        rightPlay = new Button(10.0F);
        rightPlay.addBase(new SpriteNode(roundBottom)).addTop(new SpriteNode(roundTop));
        rightPlay.addTop(new SpriteNode(deskAtlas.findRegion("btnPausePlay")));
        rightPlay.setPosition(rightDeckBg.getX() + rightPlay.getWidth() / 2.0F + 25.0F, rightDeckBlock.getY() + rightPlay.getHeight() / 2.0F + 30.0F, 0.2F);
        setRoundPressed(rightPlay, false);
        rightPlay.setShadow(0.0F);
        deskNodes.add(rightPlay);
        playPauseButton = new Button(10.0F);
        playPauseButton.addBase(new SpriteNode(roundBottom)).addTop(new SpriteNode(roundTop));
        playPauseButton.addTop(new SpriteNode(deskAtlas.findRegion("btnPausePlay")));
        setRoundPressed(playPauseButton, false);
        playPauseButton.setShadow(0.0F);
        deskNodes.add(playPauseButton);
        nextButton = new Button(10.0F);
        nextButton.addBase(new SpriteNode(roundBottom)).addTop(new SpriteNode(roundTop));
        nextButton.addTop(new SpriteNode(deskAtlas.findRegion("btnNext")));
        setRoundPressed(nextButton, false);
        nextButton.setShadow(0.0F);
        deskNodes.add(nextButton);
        prevButton = new Button(10.0F);
        prevButton.addBase(new SpriteNode(roundBottom)).addTop(new SpriteNode(roundTop));
        prevButton.addTop(new SpriteNode(deskAtlas.findRegion("btnPrev")));
        setRoundPressed(prevButton, false);
        prevButton.setShadow(0.0F);
        deskNodes.add(prevButton);
        leftCue = new Button(10.0F);
        leftCue.addBase(new SpriteNode(roundBottom)).addTop(new SpriteNode(roundTop));
        leftCue.addTop(new SpriteNode(deskAtlas.findRegion("btnCue")));
        leftCue.setPosition(leftPlay.getX(), leftPlay.getY() + leftPlay.getHeight() + 20.0F, 0.2F);
        setRoundPressed(leftCue, false);
        leftCue.setShadow(0.0F);
        deskNodes.add(leftCue);
        rightCue = new Button(10.0F);
        rightCue.addBase(new SpriteNode(roundBottom)).addTop(new SpriteNode(roundTop));
        rightCue.addTop(new SpriteNode(deskAtlas.findRegion("btnCue")));
        rightCue.setPosition(rightPlay.getX(), rightPlay.getY() + rightPlay.getHeight() + 20.0F, 0.2F);
        setRoundPressed(rightCue, false);
        rightCue.setShadow(0.0F);
        deskNodes.add(rightCue);
        leftNext = new Button(10.0F);
        SpriteNode leftNextBottom = new SpriteNode(roundBottom);
        SpriteNode leftNextTop = new SpriteNode(roundTop);
        SpriteNode leftNextIcon = new SpriteNode(deskAtlas.findRegion("btnNext"));
        // All three layers share the factor so the icon stays within the smaller button.
        Utils.scale(leftNextBottom, 0.58479F, true);
        Utils.scale(leftNextTop, 0.58479F, true);
        Utils.scale(leftNextIcon, 0.58479F, true);
        leftNext.addBase(leftNextBottom).addTop(leftNextTop);
        leftNext.addTop(leftNextIcon);
        // The origin is read after scaling. The pair is centred on the play column with a 2 unit
        // gap.
        leftNext.setPosition(leftPlay.getX() + leftNext.getOriginX() + 1.0F, leftCue.getY() + leftCue.getOriginY() + leftNext.getOriginY() + 20.0F, 0.2F);
        setRoundPressed(leftNext, false);
        leftNext.setShadow(0.0F);
        deskNodes.add(leftNext);
        leftPrev = new Button(10.0F);
        SpriteNode leftPrevBottom = new SpriteNode(roundBottom);
        SpriteNode leftPrevTop = new SpriteNode(roundTop);
        SpriteNode leftPrevIcon = new SpriteNode(deskAtlas.findRegion("btnPrev"));
        Utils.scale(leftPrevBottom, 0.58479F, true);
        Utils.scale(leftPrevTop, 0.58479F, true);
        Utils.scale(leftPrevIcon, 0.58479F, true);
        leftPrev.addBase(leftPrevBottom).addTop(leftPrevTop);
        leftPrev.addTop(leftPrevIcon);
        leftPrev.setPosition(leftPlay.getX() - leftPrev.getOriginX() - 1.0F, leftNext.getY(), 0.2F);
        setRoundPressed(leftPrev, false);
        leftPrev.setShadow(0.0F);
        deskNodes.add(leftPrev);
        rightNext = new Button(10.0F);
        SpriteNode rightNextBottom = new SpriteNode(roundBottom);
        SpriteNode rightNextTop = new SpriteNode(roundTop);
        SpriteNode rightNextIcon = new SpriteNode(deskAtlas.findRegion("btnNext"));
        Utils.scale(rightNextBottom, 0.58479F, true);
        Utils.scale(rightNextTop, 0.58479F, true);
        Utils.scale(rightNextIcon, 0.58479F, true);
        rightNext.addBase(rightNextBottom).addTop(rightNextTop);
        rightNext.addTop(rightNextIcon);
        rightNext.setPosition(rightPlay.getX() + rightNext.getOriginX() + 1.0F, rightCue.getY() + rightCue.getOriginY() + rightNext.getOriginY() + 20.0F, 0.2F);
        setRoundPressed(rightNext, false);
        rightNext.setShadow(0.0F);
        deskNodes.add(rightNext);
        rightPrev = new Button(10.0F);
        SpriteNode rightPrevBottom = new SpriteNode(roundBottom);
        SpriteNode rightPrevTop = new SpriteNode(roundTop);
        SpriteNode rightPrevIcon = new SpriteNode(deskAtlas.findRegion("btnPrev"));
        Utils.scale(rightPrevBottom, 0.58479F, true);
        Utils.scale(rightPrevTop, 0.58479F, true);
        Utils.scale(rightPrevIcon, 0.58479F, true);
        rightPrev.addBase(rightPrevBottom).addTop(rightPrevTop);
        rightPrev.addTop(rightPrevIcon);
        rightPrev.setPosition(rightPlay.getX() - rightPrev.getOriginX() - 1.0F, rightNext.getY(), 0.2F);
        setRoundPressed(rightPrev, false);
        rightPrev.setShadow(0.0F);
        deskNodes.add(rightPrev);
        leftSetButton = new Button(10.0F);
        leftSetButton.addBase(new SpriteNode(blackBottom)).addTop(new SpriteNode(blackTop));
        leftSetButton.addTop(new SpriteNode(blackTopLight));
        leftSetButton.setPosition(leftPlay.getX() - leftSetButton.getOriginX() - 1.0F, leftNext.getY() + leftNext.getOriginY() + leftSetButton.getOriginY() + 20.0F, 0.2F);
        leftSetButton.bases.get(0).setColor(cueLightColor);
        leftSetButton.setShadow(0.0F);
        deskNodes.add(leftSetButton);
        rightSetButton = new Button(10.0F);
        rightSetButton.addBase(new SpriteNode(blackBottom)).addTop(new SpriteNode(blackTop));
        rightSetButton.addTop(new SpriteNode(blackTopLight));
        rightSetButton.setPosition(rightPlay.getX() - rightSetButton.getOriginX() - 1.0F, rightNext.getY() + rightNext.getOriginY() + rightSetButton.getOriginY() + 20.0F, 0.2F);
        rightSetButton.bases.get(0).setColor(cueLightColor);
        rightSetButton.setShadow(0.0F);
        deskNodes.add(rightSetButton);
        leftDelButton = new Button(10.0F);
        leftDelButton.addBase(new SpriteNode(blackBottom)).addTop(new SpriteNode(blackTop));
        leftDelButton.addTop(new SpriteNode(blackTopLight));
        leftDelButton.setPosition(leftPlay.getX() + leftDelButton.getOriginX() + 1.0F, leftSetButton.getY(), 0.2F);
        leftDelButton.bases.get(0).setColor(cueLightColor);
        leftDelButton.setShadow(0.0F);
        deskNodes.add(leftDelButton);
        rightDelButton = new Button(10.0F);
        rightDelButton.addBase(new SpriteNode(blackBottom)).addTop(new SpriteNode(blackTop));
        rightDelButton.addTop(new SpriteNode(blackTopLight));
        rightDelButton.setPosition(rightPlay.getX() + rightDelButton.getOriginX() + 1.0F, rightSetButton.getY(), 0.2F);
        rightDelButton.bases.get(0).setColor(cueLightColor);
        rightDelButton.setShadow(0.0F);
        deskNodes.add(rightDelButton);
        leftSetText = new SpriteNode(deskAtlas.findRegion("txtSet"));
        leftSetText.setPosition(leftSetButton.getX(), leftSetButton.getY() + leftSetButton.getOriginY() + leftSetText.getOriginY() + 5.0F, 0.2F);
        leftSetText.setShadow(0.0F);
        deskNodes.add(leftSetText);
        leftDelText = new SpriteNode(deskAtlas.findRegion("txtDel"));
        leftDelText.setPosition(leftDelButton.getX(), leftSetText.getY(), 0.2F);
        leftDelText.setShadow(0.0F);
        deskNodes.add(leftDelText);
        rightSetText = new SpriteNode(deskAtlas.findRegion("txtSet"));
        rightSetText.setPosition(rightSetButton.getX(), rightSetButton.getY() + rightSetButton.getOriginY() + rightSetText.getOriginY() + 5.0F, 0.2F);
        rightSetText.setShadow(0.0F);
        deskNodes.add(rightSetText);
        rightDelText = new SpriteNode(deskAtlas.findRegion("txtDel"));
        rightDelText.setPosition(rightDelButton.getX(), rightSetText.getY(), 0.2F);
        rightDelText.setShadow(0.0F);
        deskNodes.add(rightDelText);
        // Index 3 is the lowest and 0 the top. The tags set later equal these indices, and the hot
        // cue listener uses them.
        leftHotCueButtons[3] = new Button(6.0F);
        leftHotCueButtons[3].addBase(new SpriteNode(squareBlackBottom)).addTop(new SpriteNode(squareBlack));
        leftHotCueButtons[3].addTop(new SpriteNode(deskAtlas.findRegion("btn4")));
        leftHotCueButtons[3].setPosition(leftPlay.getX(), leftSetText.getY() + leftSetText.getOriginY() + leftHotCueButtons[3].getOriginY() + 15.0F, 0.2F);
        deskNodes.add(leftHotCueButtons[3]);
        leftHotCueButtons[2] = new Button(6.0F);
        leftHotCueButtons[2].addBase(new SpriteNode(squareBlackBottom)).addTop(new SpriteNode(squareBlack));
        leftHotCueButtons[2].addTop(new SpriteNode(deskAtlas.findRegion("btn3")));
        leftHotCueButtons[2].setPosition(leftHotCueButtons[3].getX(), leftHotCueButtons[3].getY() + leftHotCueButtons[3].getHeight() + 15.0F, 0.2F);
        deskNodes.add(leftHotCueButtons[2]);
        leftHotCueButtons[1] = new Button(6.0F);
        leftHotCueButtons[1].addBase(new SpriteNode(squareBlackBottom)).addTop(new SpriteNode(squareBlack));
        leftHotCueButtons[1].addTop(new SpriteNode(deskAtlas.findRegion("btn2")));
        leftHotCueButtons[1].setPosition(leftHotCueButtons[2].getX(), leftHotCueButtons[2].getY() + leftHotCueButtons[2].getHeight() + 15.0F, 0.2F);
        deskNodes.add(leftHotCueButtons[1]);
        leftHotCueButtons[0] = new Button(6.0F);
        leftHotCueButtons[0].addBase(new SpriteNode(squareBlackBottom)).addTop(new SpriteNode(squareBlack));
        leftHotCueButtons[0].addTop(new SpriteNode(deskAtlas.findRegion("btn1")));
        leftHotCueButtons[0].setPosition(leftHotCueButtons[1].getX(), leftHotCueButtons[1].getY() + leftHotCueButtons[1].getHeight() + 15.0F, 0.2F);
        deskNodes.add(leftHotCueButtons[0]);
        leftHotCueText = new SpriteNode(deskAtlas.findRegion("txtHotCue"));
        leftHotCueText.setPosition(leftHotCueButtons[0].getX(), leftHotCueButtons[0].getY() + leftHotCueButtons[0].getOriginY() + leftHotCueText.getOriginY() + 5.0F, 0.2F);
        leftHotCueText.setShadow(0.0F);
        deskNodes.add(leftHotCueText);
        rightHotCueButtons[3] = new Button(6.0F);
        rightHotCueButtons[3].addBase(new SpriteNode(squareBlackBottom)).addTop(new SpriteNode(squareBlack));
        rightHotCueButtons[3].addTop(new SpriteNode(deskAtlas.findRegion("btn4")));
        rightHotCueButtons[3].setPosition(rightPlay.getX(), rightSetText.getY() + rightSetText.getOriginY() + rightHotCueButtons[3].getOriginY() + 15.0F, 0.2F);
        deskNodes.add(rightHotCueButtons[3]);
        rightHotCueButtons[2] = new Button(6.0F);
        rightHotCueButtons[2].addBase(new SpriteNode(squareBlackBottom)).addTop(new SpriteNode(squareBlack));
        rightHotCueButtons[2].addTop(new SpriteNode(deskAtlas.findRegion("btn3")));
        rightHotCueButtons[2].setPosition(rightHotCueButtons[3].getX(), rightHotCueButtons[3].getY() + rightHotCueButtons[3].getHeight() + 15.0F, 0.2F);
        deskNodes.add(rightHotCueButtons[2]);
        rightHotCueButtons[1] = new Button(6.0F);
        rightHotCueButtons[1].addBase(new SpriteNode(squareBlackBottom)).addTop(new SpriteNode(squareBlack));
        rightHotCueButtons[1].addTop(new SpriteNode(deskAtlas.findRegion("btn2")));
        rightHotCueButtons[1].setPosition(rightHotCueButtons[2].getX(), rightHotCueButtons[2].getY() + rightHotCueButtons[2].getHeight() + 15.0F, 0.2F);
        deskNodes.add(rightHotCueButtons[1]);
        rightHotCueButtons[0] = new Button(6.0F);
        rightHotCueButtons[0].addBase(new SpriteNode(squareBlackBottom)).addTop(new SpriteNode(squareBlack));
        rightHotCueButtons[0].addTop(new SpriteNode(deskAtlas.findRegion("btn1")));
        rightHotCueButtons[0].setPosition(rightHotCueButtons[1].getX(), 15.0F + (rightHotCueButtons[1].getY() + rightHotCueButtons[1].getHeight()), 0.2F);
        deskNodes.add(rightHotCueButtons[0]);
        rightHotCueText = new SpriteNode(deskAtlas.findRegion("txtHotCue"));
        rightHotCueText.setPosition(rightHotCueButtons[0].getX(), rightHotCueButtons[0].getY() + rightHotCueButtons[0].getOriginY() + rightHotCueText.getOriginY() + 5.0F, 0.2F);
        rightHotCueText.setShadow(0.0F);
        deskNodes.add(rightHotCueText);
        rotateButton = new Button(10.0F);
        rotateButton.addBase(new SpriteNode(roundBottom)).addTop(new SpriteNode(roundTop));
        rotateButton.addTop(new SpriteNode(deskAtlas.findRegion("btnRotateNoob")));
        SpriteNode rotateMark = new SpriteNode(whiteBox);
        rotateMark.setSize(8.0F, rotateButton.getDepth());
        rotateMark.setOrigin(rotateMark.getWidth() / 2.0F, rotateMark.getHeight(), -70.0F);
        rotateMark.setRotationX(90.0F);
        rotateMark.setAlign(2);
        ArcSprite rotateArc = new ArcSprite(roundBottom);
        rotateArc.setRotation(45.0F);
        rotateButton.addBase(rotateArc).addTop(rotateMark);
        // Replaced later by the volume knob's position.
        rotateButton.setPosition(leftCue.getX(), leftCue.getY() + leftCue.getHeight() + 40.0F, 0.2F);
        setRoundPressed(rotateButton, false);
        rotateButton.bases.get(0).setScale(1.1F, 1.1F);
        rotateButton.bases.get(1).setScale(1.1F, 1.1F);
        rotateButton.setShadow(0.0F);
        Utils.inset(deskAtlas.findRegion("cdbase"), 8);
        TextureRegion cdSide = Utils.inset(deskAtlas.findRegion("cdbaseSide"), 8);
        // The divisor uses the same 0.1 as the Cylinder's first argument; change both together.
        // The radius is 323.33, so the ring is about 706.7 across.
        float platterRadius = 291.0F / (1.0F - 0.1F);
        TextureRegion cdBase = Utils.inset(deskAtlas.findRegion("cdbase"), 8);
        leftPlatter = new Cylinder(0.1F, platterRadius, 50.0F, 40, cdBase, cdSide);
        rightPlatter = new Cylinder(0.1F, platterRadius, 50.0F, 40, cdBase, cdSide);
        // The vertical placement uses half the deck top's width, so changing the deck background
        // width also moves the platter vertically.
        leftPlatter.setPosition(leftDeckTop.getX() + leftPlatter.getOriginX() + 45.0F, leftDeckTop.getY() + leftDeckTop.getWidth() / 2.0F + 25.0F, 0.2F);
        rightPlatter.setPosition(rightDeckTop.getX() + rightDeckTop.getWidth() - rightPlatter.getOriginX() - 45.0F, rightDeckTop.getY() + rightDeckTop.getWidth() / 2.0F + 25.0F, 0.2F);
        Color platterColor = Utils.rgb(70, 70, 70);
        // One loop bound serves both platters, which holds only while their segment counts match
        // (40).
        for (int face = 0; face < leftPlatter.segments; face++) {
            leftPlatter.getFace(face).setColor(platterColor);
            rightPlatter.getFace(face).setColor(platterColor);
        }
        TextureAtlas.AtlasRegion whiteCircle = deskAtlas.findRegion("whiteCircle");
        leftPlatterRing = new SpriteNode(whiteCircle);
        rightPlatterRing = new SpriteNode(whiteCircle);
        // 30 larger than the platter on every side.
        leftPlatterRing.setWidth(2.0F * platterRadius + 60.0F);
        leftPlatterRing.setHeight(leftPlatterRing.getWidth());
        rightPlatterRing.setSize(leftPlatterRing.getWidth(), leftPlatterRing.getHeight());
        leftPlatterRing.setOriginX(leftPlatterRing.getWidth() / 2.0F);
        leftPlatterRing.setOriginY(leftPlatterRing.getOriginX());
        rightPlatterRing.setOrigin(leftPlatterRing.getOriginX(), leftPlatterRing.getOriginY());
        leftPlatterRing.setColor(configPalette.accent);
        rightPlatterRing.setColor(configPalette.accent);
        leftPlatterRing.setPosition(leftPlatter.getX(), leftPlatter.getY(), 0.2F);
        rightPlatterRing.setPosition(rightPlatter.getX(), rightPlatter.getY(), 0.2F);
        leftPlatterRing.setShadow(0.0F);
        rightPlatterRing.setShadow(0.0F);
        deskNodes.add(leftPlatterRing);
        deskNodes.add(leftPlatter);
        deskNodes.add(rightPlatterRing);
        deskNodes.add(rightPlatter);
        SpriteNode leftShuffleBg = new SpriteNode(deskAtlas.findRegion("btnShuffleRepeatBg"));
        leftShuffleBg.setOrigin(0.0F, 0.0F);
        // The right shuffle background uses 14 where the left uses 12.
        leftShuffleBg.setPosition(leftPlatterRing.getX() + 12.0F, leftPlatterRing.getY() + 20.0F, 0.1F + 0.2F);
        leftShuffleBg.setShadow(0.0F);
        deskNodes.add(leftShuffleBg);
        SpriteNode rightShuffleBg = new SpriteNode(deskAtlas.findRegion("btnShuffleRepeatBg"));
        rightShuffleBg.setOrigin(0.0F, 0.0F);
        rightShuffleBg.setPosition(rightPlatterRing.getX() + 14.0F, rightPlatterRing.getY() + 20.0F, 0.1F + 0.2F);
        rightShuffleBg.setShadow(0.0F);
        deskNodes.add(rightShuffleBg);
        leftShuffle = new SpriteNode(deskAtlas.findRegion("btnShuffleOff"));
        leftRepeat = new SpriteNode(deskAtlas.findRegion("btnRepeatAll"));
        leftShuffle.setPosition(leftShuffleBg.getX() + leftShuffleBg.getWidth() * 0.69F, leftShuffleBg.getY() + leftShuffleBg.getHeight() * 0.89F, leftShuffleBg.getZ() + 1.0F);
        leftRepeat.setPosition(leftShuffleBg.getX() + leftShuffleBg.getWidth() * 0.9F, leftShuffleBg.getY() + leftShuffleBg.getHeight() * 0.69F, leftShuffleBg.getZ() + 1.0F);
        leftShuffle.setColor(configPalette.accent);
        leftRepeat.setColor(configPalette.accent);
        leftShuffle.setShadow(0.0F);
        deskNodes.add(leftShuffle);
        leftRepeat.setShadow(0.0F);
        deskNodes.add(leftRepeat);
        rightShuffle = new SpriteNode(deskAtlas.findRegion("btnShuffleOff"));
        rightRepeat = new SpriteNode(deskAtlas.findRegion("btnRepeatAll"));
        rightShuffle.setPosition(rightShuffleBg.getX() + rightShuffleBg.getWidth() * 0.69F, rightShuffleBg.getY() + rightShuffleBg.getHeight() * 0.89F, rightShuffleBg.getZ() + 1.0F);
        rightRepeat.setPosition(rightShuffleBg.getX() + rightShuffleBg.getWidth() * 0.9F, rightShuffleBg.getY() + rightShuffleBg.getHeight() * 0.69F, rightShuffleBg.getZ() + 1.0F);
        rightShuffle.setColor(configPalette.accent);
        rightRepeat.setColor(configPalette.accent);
        rightShuffle.setShadow(0.0F);
        deskNodes.add(rightShuffle);
        rightRepeat.setShadow(0.0F);
        deskNodes.add(rightRepeat);
        // 37 at each end, so tempoBarLength = track height − 74. The bar starts at half length,
        // which is tempo 1.0. Example: a 400 track gives 326 of travel and a 163 bar.
        tempoTrackInset = 37.0F;
        TextureRegion eqBarRegion = Utils.inset(deskAtlas.findRegion("eqBar"), 0, 9, 0, 9);
        this.leftTempoTrack = new SpriteNode(deskAtlas.createSprite("speedBarBg"));
        rightTempoTrack = new SpriteNode(deskAtlas.createSprite("speedBarBg"));
        tempoBarLength = this.leftTempoTrack.getHeight() - tempoTrackInset - tempoTrackInset;
        leftTempoBar = new SpriteNode(eqBarRegion);
        rightTempoBar = new SpriteNode(eqBarRegion);
        leftTempoBar.setOriginY(0.0F);
        rightTempoBar.setOriginY(0.0F);
        leftTempoBar.setColor(configPalette.accent);
        rightTempoBar.setColor(configPalette.accent);
        leftTempoBar.setHeight(tempoBarLength / 2.0F);
        rightTempoBar.setHeight(tempoBarLength / 2.0F);
        this.leftTempoTrack.setOriginY(0.0F);
        rightTempoTrack.setOriginY(0.0F);
        // The tag is the deck index tempoListener reads.
        this.leftTempoTrack.setTag(0);
        rightTempoTrack.setTag(1);
        // At the inner edge of the left deck, 2 further out; the right track mirrors this with −2.
        float trackX = leftDeckBlock.getX() + leftDeckBlock.getWidth() - this.leftTempoTrack.getOriginX() + 2.0F;
        // The track's top is aligned with the shuffle background's top.
        this.leftTempoTrack.setPosition(trackX, leftShuffleBg.getHeight() + leftShuffleBg.getY() - this.leftTempoTrack.getHeight(), leftPlatterRing.getZ() + 0.1F + 0.1F);
        rightTempoTrack.setPosition(rightDeckBlock.getX() + rightTempoTrack.getOriginX() - 2.0F, this.leftTempoTrack.getY(), this.leftTempoTrack.getZ());
        // The bar's top edge is fixed at the track top minus the inset, and its height grows
        // downward.
        leftTempoBar.setPosition(this.leftTempoTrack.getX(), this.leftTempoTrack.getY() + this.leftTempoTrack.getHeight() - tempoTrackInset - leftTempoBar.getHeight(), this.leftTempoTrack.getZ() + 0.1F);
        rightTempoBar.setPosition(rightTempoTrack.getX(), leftTempoBar.getY(), leftTempoBar.getZ());
        deskNodes.add(this.leftTempoTrack);
        deskNodes.add(leftTempoBar);
        deskNodes.add(rightTempoTrack);
        deskNodes.add(rightTempoBar);
        leftTempoText = new SpriteNode(deskAtlas.createSprite("txtTempo"));
        rightTempoText = new SpriteNode(deskAtlas.createSprite("txtTempo"));
        leftTempoText.setOrigin(0.0F, 0.0F);
        rightTempoText.setOrigin(0.0F, 0.0F);
        // Right-aligned with the track's right edge, 5 below it.
        leftTempoText.setPosition(this.leftTempoTrack.getX() + this.leftTempoTrack.getOriginX() - leftTempoText.getWidth(), this.leftTempoTrack.getY() - leftTempoText.getHeight() - 5.0F, leftTempoBar.getZ() + 0.1F);
        rightTempoText.setPosition(rightTempoTrack.getX() - this.leftTempoTrack.getOriginX(), leftTempoText.getY(), leftTempoText.getZ());
        deskNodes.add(leftTempoText);
        deskNodes.add(rightTempoText);
        leftPitchReset = new Button(6.0F);
        leftPitchReset.addBase(new SpriteNode(pitchBottom)).addTop(new SpriteNode(pitchTop));
        leftPitchReset.addTop(new SpriteNode(deskAtlas.findRegion("btnPitchReset")));
        leftPitchReset.setPosition(leftDeckBlock.getX() + leftDeckBlock.getWidth() - 10.0F - leftPitchReset.getOriginX(), leftTempoText.getY() - leftPitchReset.getOriginY() - 10.0F, leftPlatterRing.getZ() + 0.2F);
        setSquarePressed(leftPitchReset, false);
        deskNodes.add(leftPitchReset);
        leftPitchLock = new Button(6.0F);
        leftPitchLock.addBase(new SpriteNode(pitchBottom)).addTop(new SpriteNode(pitchTop));
        leftPitchLock.addTop(new SpriteNode(deskAtlas.findRegion("btnPitchLock")));
        leftPitchLock.setPosition(leftPitchReset.getX(), leftPitchReset.getY() - leftPitchLock.getHeight() - 10.0F, leftPitchReset.getZ());
        setSquarePressed(leftPitchLock, false);
        deskNodes.add(leftPitchLock);
        leftSync = new Button(6.0F);
        leftSync.addBase(new SpriteNode(squareBlackBottom)).addTop(new SpriteNode(squareBlack));
        leftSync.addTop(new SpriteNode(deskAtlas.findRegion("txtSync")));
        leftSync.setPosition(leftPitchLock.getX() - leftPitchLock.getOriginX() - leftSync.getOriginX() - 10.0F, leftPitchLock.getY(), leftPitchLock.getZ());
        setSquarePressed(leftSync, false);
        deskNodes.add(leftSync);
        rightPitchReset = new Button(6.0F);
        rightPitchReset.addBase(new SpriteNode(pitchBottom)).addTop(new SpriteNode(pitchTop));
        rightPitchReset.addTop(new SpriteNode(deskAtlas.findRegion("btnPitchReset")));
        rightPitchReset.setPosition(rightDeckBlock.getX() + 10.0F + rightPitchReset.getOriginX(), rightTempoText.getY() - rightPitchReset.getOriginY() - 10.0F, leftPitchReset.getZ());
        setSquarePressed(rightPitchReset, false);
        deskNodes.add(rightPitchReset);
        rightPitchLock = new Button(6.0F);
        rightPitchLock.addBase(new SpriteNode(pitchBottom)).addTop(new SpriteNode(pitchTop));
        rightPitchLock.addTop(new SpriteNode(deskAtlas.findRegion("btnPitchLock")));
        rightPitchLock.setPosition(rightPitchReset.getX(), rightPitchReset.getY() - rightPitchLock.getHeight() - 10.0F, rightPitchReset.getZ());
        setSquarePressed(rightPitchLock, false);
        deskNodes.add(rightPitchLock);
        rightSync = new Button(6.0F);
        rightSync.addBase(new SpriteNode(squareBlackBottom)).addTop(new SpriteNode(squareBlack));
        rightSync.addTop(new SpriteNode(deskAtlas.findRegion("txtSync")));
        rightSync.setPosition(rightPitchLock.getX() + rightPitchLock.getOriginX() + rightSync.getOriginX() + 10.0F, rightPitchLock.getY(), rightPitchLock.getZ());
        setSquarePressed(rightSync, false);
        deskNodes.add(rightSync);
        // The listeners read leftFadeTime's colours for all three fade labels, so the right and
        // auto pressed colours are copied from it.
        leftFadeTime = new DualSprite(deskAtlas.createSprite("fadetimebg"), deskAtlas.createSprite("fadetimebg"));
        rightFadeTime = new DualSprite(deskAtlas.createSprite("fadetimebg"), deskAtlas.createSprite("fadetimebg"));
        autoFadeTime = new DualSprite(deskAtlas.createSprite("fadetimebg"), deskAtlas.createSprite("fadetimebg"));
        Color fadeGrey = Utils.rgb(100, 100, 100);
        leftFadeTime.normal.setColor(fadeGrey);
        rightFadeTime.normal.setColor(fadeGrey);
        autoFadeTime.normal.setColor(fadeGrey);
        leftFadeTime.pressed.setColor(configPalette.accent);
        rightFadeTime.pressed.setColor(leftFadeTime.pressed.getColor());
        autoFadeTime.pressed.setColor(leftFadeTime.pressed.getColor());
        leftFadeTime.setPosition(leftPlatterRing.getX(), leftDeckBlock.getY() + leftFadeTime.getOriginY() + 15.0F, 0.2F);
        rightFadeTime.setPosition(rightPlatterRing.getX(), leftFadeTime.getY(), 0.2F);
        deskNodes.add(leftFadeTime);
        deskNodes.add(rightFadeTime);
        deskNodes.add(autoFadeTime);
        leftFadeLabel = new Label(defaultFont, "20s");
        rightFadeLabel = new Label(defaultFont, "6s");
        autoFadeLabel = new Label(defaultFont, "10s");
        // One scale serves all three labels, whatever their text.
        leftFadeLabel.setTextHeight(leftFadeTime.getHeight() * 0.95F);
        rightFadeLabel.setFontScale(leftFadeLabel.getScale().y);
        autoFadeLabel.setFontScale(leftFadeLabel.getScale().y);
        leftFadeLabel.setOrigin(leftFadeLabel.getWidth() / 2.0F, leftFadeLabel.getHeight() / 2.0F);
        rightFadeLabel.setOrigin(rightFadeLabel.getWidth() / 2.0F, rightFadeLabel.getHeight() / 2.0F);
        autoFadeLabel.setOrigin(autoFadeLabel.getWidth() / 2.0F, autoFadeLabel.getHeight() / 2.0F);
        leftFadeLabel.setColor(fadeGrey);
        rightFadeLabel.setColor(fadeGrey);
        autoFadeLabel.setColor(fadeGrey);
        leftFadeLabel.setPosition(leftFadeTime.getX(), leftFadeTime.getY(), leftFadeTime.getZ() + 0.1F);
        rightFadeLabel.setPosition(rightFadeTime.getX(), rightFadeTime.getY(), leftFadeLabel.getZ());
        deskLabels.add(leftFadeLabel);
        deskLabels.add(rightFadeLabel);
        deskLabels.add(autoFadeLabel);
        SpriteNode leftFwd = new SpriteNode(deskAtlas.findRegion("fwd"));
        // The origin is pushed out by the ring's radius plus the arrow's own height, so each arrow
        // sits just outside the ring, rotated ±45 around its centre.
        leftFwd.setOriginY(leftPlatterRing.getOriginY() + leftFwd.getHeight());
        leftFwd.setPosition(leftPlatterRing.getX(), leftPlatterRing.getY(), 0.1F + 0.2F + 0.1F);
        leftFwd.setRotation(-45.0F);
        leftFwd.setColor(Utils.rgb(230, 230, 230));
        leftFwd.setShadow(0.0F);
        deskNodes.add(leftFwd);
        SpriteNode leftRev = new SpriteNode(deskAtlas.findRegion("rev"));
        leftRev.setOriginY(leftPlatterRing.getOriginY() + leftRev.getHeight());
        leftRev.setPosition(leftPlatterRing.getX(), leftPlatterRing.getY(), leftFwd.getZ());
        leftRev.setRotation(45.0F);
        leftRev.setColor(leftFwd.getColor());
        leftRev.setShadow(0.0F);
        deskNodes.add(leftRev);
        SpriteNode rightFwd = new SpriteNode(deskAtlas.findRegion("fwd"));
        rightFwd.setOriginY(rightPlatterRing.getOriginY() + rightFwd.getHeight());
        rightFwd.setPosition(rightPlatterRing.getX(), rightPlatterRing.getY(), leftFwd.getZ());
        rightFwd.setRotation(-45.0F);
        rightFwd.setColor(leftFwd.getColor());
        rightFwd.setShadow(0.0F);
        deskNodes.add(rightFwd);
        SpriteNode rightRev = new SpriteNode(deskAtlas.findRegion("rev"));
        rightRev.setOriginY(rightPlatterRing.getOriginY() + rightRev.getHeight());
        rightRev.setPosition(rightPlatterRing.getX(), rightPlatterRing.getY(), leftFwd.getZ());
        rightRev.setRotation(45.0F);
        rightRev.setColor(rightFwd.getColor());
        rightRev.setShadow(0.0F);
        deskNodes.add(rightRev);
        fx2Button = new Button(6.0F);
        SpriteNode fx2Bottom = new SpriteNode(deskAtlas.findRegion("btnFxBottom"));
        SpriteNode fx2Top = new SpriteNode(deskAtlas.findRegion("btnFxTop"));
        fx2Button.addBase(fx2Bottom).addTop(fx2Top);
        fx2Button.addTop(new SpriteNode(deskAtlas.findRegion("btnFx2")));
        fx2Button.setPosition(rightDeckTop.getX() + rightDeckTop.getWidth() - fx2Button.getOriginX() - 10.0F, rightDeckTop.getY() + fx2Button.getOriginY() + 15.0F, 0.3F + 0.2F);
        setSquarePressed(fx2Button, false);
        deskNodes.add(fx2Button);
        fx1Button = new Button(6.0F);
        SpriteNode fx1Bottom = new SpriteNode(deskAtlas.findRegion("btnFxBottom"));
        // Flipped so fx1 mirrors fx2 on the opposite deck.
        fx1Bottom.flip(true, false);
        SpriteNode fx1Top = new SpriteNode(deskAtlas.findRegion("btnFxTop"));
        fx1Top.flip(true, false);
        fx1Button.addBase(fx1Bottom).addTop(fx1Top);
        fx1Button.addTop(new SpriteNode(deskAtlas.findRegion("btnFx1")));
        fx1Button.setPosition(leftDeckTop.getX() + fx1Button.getOriginX() + 10.0F, fx2Button.getY(), fx2Button.getZ());
        setSquarePressed(fx1Button, false);
        deskNodes.add(fx1Button);
        leftLoopText = new SpriteNode(deskAtlas.findRegion("txtLoop"));
        leftLoopText.setOrigin(0.0F, 0.0F);
        leftLoopText.setPosition(leftPresetSlab.getX() + 25.0F, leftSeekBg.getY() - leftLoopText.getHeight() - 5.0F, 0.2F);
        leftLoopText.setShadow(0.0F);
        deskNodes.add(leftLoopText);
        rightLoopText = new SpriteNode(deskAtlas.findRegion("txtLoop"));
        rightLoopText.setOrigin(0.0F, 0.0F);
        rightLoopText.setPosition(rightPresetSlab.getX() + 25.0F, rightSeekBg.getY() - rightLoopText.getHeight() - 5.0F, 0.2F);
        rightLoopText.setShadow(0.0F);
        deskNodes.add(rightLoopText);
        // Keys are 20 deep; the loop keys return to this depth on release.
        Vector3 keySize = new Vector3(60.0F, 60.0F, 20.0F);
        SpriteNode leftInBase = new SpriteNode(squareWhiteBottom);
        leftInBase.setColor(Color.YELLOW);
        Key3D leftInKey = new Key3D(0.0F, 0.0F, keySize, squareWhite, squareWhiteSide, null, deskAtlas.findRegion("txtIn"));
        leftInKey.setLabelColor(Color.BLACK);
        leftInKey.setColor(Color.YELLOW);
        leftLoopIn = new Button(0.0F);
        leftLoopIn.addBase(leftInBase);
        leftLoopIn.addBase(leftInKey);
        leftLoopIn.setPosition(leftPresetSlab.getX() + leftLoopIn.getOriginX() + 25.0F, leftLoopText.getY() - leftLoopIn.getOriginY() - 3.0F, 0.2F);
        deskNodes.add(leftLoopIn);
        SpriteNode rightInBase = new SpriteNode(squareWhiteBottom);
        rightInBase.setColor(Color.YELLOW);
        Key3D rightInKey = new Key3D(0.0F, 0.0F, keySize, squareWhite, squareWhiteSide, null, deskAtlas.findRegion("txtIn"));
        rightInKey.setLabelColor(Color.BLACK);
        rightInKey.setColor(Color.YELLOW);
        rightLoopIn = new Button(0.0F);
        rightLoopIn.addBase(rightInBase);
        rightLoopIn.addBase(rightInKey);
        rightLoopIn.setPosition(rightPresetSlab.getX() + rightLoopIn.getOriginX() + 25.0F, rightLoopText.getY() - rightLoopIn.getOriginY() - 3.0F, 0.2F);
        deskNodes.add(rightLoopIn);
        SpriteNode leftOutBase = new SpriteNode(squareWhiteBottom);
        leftOutBase.setColor(Color.YELLOW);
        Key3D leftOutKey = new Key3D(0.0F, 0.0F, keySize, squareWhite, squareWhiteSide, null, deskAtlas.findRegion("txtOut"));
        leftOutKey.setLabelColor(Color.BLACK);
        leftOutKey.setColor(Color.YELLOW);
        leftLoopOut = new Button(0.0F);
        leftLoopOut.addBase(leftOutBase);
        leftLoopOut.addBase(leftOutKey);
        leftLoopOut.setPosition(leftLoopIn.getX() + leftLoopIn.getWidth() + 16.0F, leftLoopIn.getY(), 0.2F);
        deskNodes.add(leftLoopOut);
        SpriteNode rightOutBase = new SpriteNode(squareWhiteBottom);
        rightOutBase.setColor(Color.YELLOW);
        Key3D rightOutKey = new Key3D(0.0F, 0.0F, keySize, squareWhite, squareWhiteSide, null, deskAtlas.findRegion("txtOut"));
        rightOutKey.setLabelColor(Color.BLACK);
        rightOutKey.setColor(Color.YELLOW);
        rightLoopOut = new Button(0.0F);
        rightLoopOut.addBase(rightOutBase);
        rightLoopOut.addBase(rightOutKey);
        rightLoopOut.setPosition(rightLoopIn.getX() + rightLoopIn.getWidth() + 16.0F, rightLoopIn.getY(), 0.2F);
        deskNodes.add(rightLoopOut);
        SpriteNode autoFadeLight = new SpriteNode(deskAtlas.findRegion("btnOnOffAutoFade"));
        autoFadeLight.setColor(configPalette.accent);
        SpriteNode autoFadeText = new SpriteNode(deskAtlas.findRegion("txtAutoFade"));
        Key3D autoFadeKey = new Key3D(0.0F, 0.0F, new Vector3(201.0F, keySize.y, keySize.z), squareWhite, squareWhiteSide,
                null, null);
        autoFadeText.setColor(Color.WHITE);
        styleToggleKey(autoFadeKey);
        autoFadeToggle = new Button(keySize.z + 0.1F);
        // Bases must be light then key, with the text as the first top, because toggleListener
        // reads them by index.
        autoFadeToggle.addBase(autoFadeLight);
        autoFadeToggle.addBase(autoFadeKey);
        autoFadeToggle.addTop(autoFadeText);
        // Auto fade starts on; the EQ and FX toggles start off.
        autoFadeToggle.setActive(true);
        updateToggleLight(autoFadeToggle, false);
        deskNodes.add(autoFadeToggle);
        SpriteNode leftEqLight = new SpriteNode(deskAtlas.findRegion("btnOnOff"));
        leftEqLight.setColor(configPalette.accent);
        SpriteNode leftEqText = new SpriteNode(deskAtlas.findRegion("txtEq"));
        Key3D leftEqKey = new Key3D(0.0F, 0.0F, new Vector3(80.0F, 60.0F, keySize.z), squareWhite, squareWhiteSide, null,
                null);
        leftEqText.setColor(Color.WHITE);
        styleToggleKey(leftEqKey);
        leftEqToggle = new Button(keySize.z + 0.1F);
        leftEqToggle.addBase(leftEqLight);
        leftEqToggle.addBase(leftEqKey);
        leftEqToggle.addTop(leftEqText);
        updateToggleLight(leftEqToggle, false);
        SpriteNode rightEqLight = new SpriteNode(deskAtlas.findRegion("btnOnOff"));
        rightEqLight.setColor(configPalette.accent);
        SpriteNode rightEqText = new SpriteNode(deskAtlas.findRegion("txtEq"));
        Key3D rightEqKey = new Key3D(0.0F, 0.0F, new Vector3(80.0F, 60.0F, keySize.z), squareWhite, squareWhiteSide, null,
                null);
        rightEqText.setColor(Color.WHITE);
        styleToggleKey(rightEqKey);
        rightEqToggle = new Button(keySize.z + 0.1F);
        rightEqToggle.addBase(rightEqLight);
        rightEqToggle.addBase(rightEqKey);
        rightEqToggle.addTop(rightEqText);
        updateToggleLight(rightEqToggle, false);
        SpriteNode spareBase = new SpriteNode(squareWhiteBottom);
        spareBase.setColor(configPalette.accent);
        SpriteNode spareText = new SpriteNode(deskAtlas.findRegion("txtAutoFade"));
        Key3D spareKey = new Key3D(0.0F, 0.0F,
                new Vector3(30.0F + spareText.getRegionWidth(), keySize.y, keySize.z), squareWhite, squareWhiteSide, null, null);
        spareBase.setWidth(spareKey.getWidth() + 14.0F);
        spareBase.setOriginX(spareBase.getWidth() / 2.0F);
        spareText.setColor(Color.BLACK);
        spareKey.setColor(configPalette.accent);
        eqOpenButton = new DualSprite(deskAtlas.createSprite("btnEqOpen"), deskAtlas.createSprite("btnEqOpen"));
        eqOpenButton.normal.setColor(Utils.rgb(100, 100, 100));
        eqOpenButton.pressed.setColor(configPalette.accent);
        deskNodes.add(eqOpenButton);
        nowPlayingButton = new Button(10.0F);
        nowPlayingButton.addBase(new SpriteNode(roundBottom)).addTop(new SpriteNode(roundTop));
        nowPlayingButton.addTop(new SpriteNode(deskAtlas.findRegion("btnNowPlaying")));
        SpriteNode glow = new SpriteNode(deskAtlas.findRegion("btnRoundBottomGlow"));
        glow.setColor(configPalette.accent);
        nowPlayingButton.addBase(glow);
        // Repeats with -1 like the refresh tween, running 360→0 over 1 s.
        Tween.to(glow, 21, 1.0F).from(360.0F).target(0.0F).repeat(-1).start(tweens);
        setRoundPressed(nowPlayingButton, false);
        nowPlayingButton.setShadow(0.0F);
        // Recorded before nowPlayingButton is added, so the mixer lid shadow and lid are inserted
        // just ahead of it in deskNodes.
        int lidIndex = deskNodes.size();
        deskNodes.add(nowPlayingButton);
        browseButton = new Button(10.0F);
        browseButton.addBase(new SpriteNode(roundBottom)).addTop(new SpriteNode(roundTop));
        browseButton.addTop(new SpriteNode(deskAtlas.findRegion("btnBrowse")));
        setRoundPressed(browseButton, false);
        browseButton.setShadow(0.0F);
        deskNodes.add(browseButton);
        leftReloopText = new SpriteNode(deskAtlas.findRegion("txtReloopExit"));
        leftReloopText.setOrigin(0.0F, 0.0F);
        leftReloopText.setPosition(leftLoopText.getX(), leftLoopIn.getY() - leftLoopIn.getOriginY() - leftReloopText.getHeight() - 18.0F, 0.1F + 0.2F);
        leftReloopText.setShadow(0.0F);
        deskNodes.add(leftReloopText);
        rightReloopText = new SpriteNode(deskAtlas.findRegion("txtReloopExit"));
        rightReloopText.setOrigin(0.0F, 0.0F);
        rightReloopText.setPosition(rightTempoTrack.getX() + rightTempoTrack.getWidth() - 15.0F, rightLoopIn.getY() - rightLoopIn.getOriginY() - rightReloopText.getHeight() - 18.0F, 0.1F + 0.2F);
        rightReloopText.setShadow(0.0F);
        deskNodes.add(rightReloopText);
        leftReloop = new Button(10.0F);
        leftReloop.addBase(new SpriteNode(blackBottom)).addTop(new SpriteNode(blackTop));
        leftReloop.addTop(new SpriteNode(blackTopLight));
        leftReloop.setPosition(leftReloopText.getX() + leftReloop.getOriginX() - 12.0F, leftReloopText.getY() - leftReloop.getOriginY() - 10.0F, 0.1F + 0.2F);
        setReloopPressed(leftReloop, false);
        leftReloop.setShadow(0.0F);
        deskNodes.add(leftReloop);
        rightReloop = new Button(10.0F);
        rightReloop.addBase(new SpriteNode(blackBottom)).addTop(new SpriteNode(blackTop));
        rightReloop.addTop(new SpriteNode(blackTopLight));
        rightReloop.setPosition(rightReloopText.getX() + rightReloop.getOriginX() - 10.0F, rightReloopText.getY() - rightReloop.getOriginY() - 10.0F, 0.1F + 0.2F);
        setReloopPressed(rightReloop, false);
        rightReloop.setShadow(0.0F);
        deskNodes.add(rightReloop);
        leftLoopDurations = new SpriteNode(deskAtlas.findRegion("loopDurations"));
        leftLoopDurations.setOriginX(0.0F);
        leftLoopDurations.setPosition(leftLoopOut.getX() + leftLoopOut.getOriginX() + 20.0F, leftLoopOut.getY(), 0.2F);
        leftLoopDurations.setColor(Utils.rgb(100, 100, 100));
        leftLoopDurations.setShadow(0.0F);
        deskNodes.add(leftLoopDurations);
        rightLoopDurations = new SpriteNode(deskAtlas.findRegion("loopDurations"));
        rightLoopDurations.setOriginX(0.0F);
        rightLoopDurations.setPosition(rightLoopOut.getX() + rightLoopOut.getOriginX() + 20.0F, rightLoopOut.getY(), 0.2F);
        rightLoopDurations.setColor(Utils.rgb(100, 100, 100));
        rightLoopDurations.setShadow(0.0F);
        deskNodes.add(rightLoopDurations);
        leftLoopCursor = new SpriteNode(deskAtlas.findRegion("loopDurations"));
        leftLoopCursor.setOriginX(0.0F);
        leftLoopCursor.setColor(configPalette.accent);
        // One eighth of the strip, the width of one loop slot.
        leftLoopCursor.setWidth(leftLoopCursor.getWidth() / 8.0F);
        float loopStep = (leftLoopDurations.getU2() - leftLoopDurations.getU()) / 8.0F;
        // The tag holds the selected slot, 0..7. As in the listener, it is set before
        // updateLoopCursor. The left deck starts at slot 3 and the right at 5.
        leftLoopDurations.setTag(3);
        updateLoopCursor(1);
        leftLoopCursor.setShadow(0.0F);
        deskNodes.add(leftLoopCursor);
        rightLoopCursor = new SpriteNode(deskAtlas.findRegion("loopDurations"));
        rightLoopCursor.setOriginX(0.0F);
        rightLoopCursor.setColor(configPalette.accent);
        rightLoopCursor.setWidth(rightLoopCursor.getWidth() / 8.0F);
        rightLoopDurations.setTag(5);
        updateLoopCursor(2);
        rightLoopCursor.setShadow(0.0F);
        deskNodes.add(rightLoopCursor);
        Vector3 sliderSize = new Vector3(100.0F, 40.0F, 80.0F);
        // The crossfader swaps x and y so it lies across the mixer.
        Vector3 crossSize = new Vector3(sliderSize.y, sliderSize.x, sliderSize.z);
        TextureRegion knobTopOverlay = Utils.inset(deskAtlas.findRegion("sliderNoobTopOverlay"), 8, 0, 8, 0);
        Utils.inset(deskAtlas.findRegion("sliderNoobSideOverlay"), 8, 0, 8, 0);
        TextureRegion knobTopOverlayV = Utils.inset(deskAtlas.findRegion("sliderNoobTopOverlayV"), 0, 8, 0, 8);
        TextureRegion knobSideOverlayV = Utils.inset(deskAtlas.findRegion("sliderNoobSideOverlayV"), 0, 8, 0, 8);
        new Vector3(50.0F, 25.0F, 50.0F);
        leftVolumeSlider = new Key3D(0.1F, 0.4F, new Vector3(sliderSize), whiteBox, whiteBox, knobSideOverlayV, knobTopOverlay);
        rightVolumeSlider = new Key3D(0.1F, 0.4F, new Vector3(sliderSize), whiteBox, whiteBox, knobSideOverlayV, knobTopOverlay);
        crossfaderSlider = new Key3D(0.4F, 0.1F, new Vector3(crossSize), whiteBox, whiteBox, knobSideOverlayV, knobTopOverlayV);
        Vector3 tempoKnobSize = new Vector3(66.0F, 35.0F, 60.0F);
        leftTempoSlider = new Key3D(0.1F, 0.4F, new Vector3(tempoKnobSize), whiteBox, whiteBox, knobSideOverlayV, knobTopOverlay);
        rightTempoSlider = new Key3D(0.1F, 0.4F, new Vector3(tempoKnobSize), whiteBox, whiteBox, knobSideOverlayV, knobTopOverlay);
        crossfaderPath = new SpriteNode(deskAtlas.findRegion("sliderPath"));
        this.leftVolumePath = new SpriteNode(deskAtlas.findRegion("volumePath"));
        rightVolumePath = new SpriteNode(deskAtlas.findRegion("volumePath"));
        crossfaderWarning = new SpriteNode(deskAtlas.findRegion("warningArrow"));
        crossfaderWarning.setOriginX(-20.0F);
        volumeWarning = new SpriteNode(deskAtlas.findRegion("warningVolume"));
        volumeWarning.setScale(2.0F, 2.0F);
        // 13 at each end, the same margins volumeListener uses.
        volumeBarLength = this.leftVolumePath.getHeight() - 13.0F - 13.0F;
        this.leftVolumePath.setOriginY(0.0F);
        rightVolumePath.setOriginY(0.0F);
        this.leftVolumePath.setTag(0);
        rightVolumePath.setTag(1);
        this.leftVolumeBar = new SpriteNode(eqBarRegion);
        rightVolumeBar = new SpriteNode(eqBarRegion);
        this.leftVolumeBar.setOriginY(0.0F);
        rightVolumeBar.setOriginY(0.0F);
        this.leftVolumeBar.setColor(configPalette.accent);
        rightVolumeBar.setColor(configPalette.accent);
        this.leftVolumeBar.setHeight(volumeBarLength);
        rightVolumeBar.setHeight(volumeBarLength);
        TextureRegion sliderBarRegion = Utils.inset(deskAtlas.findRegion("sliderBar"), 16, 0, 16, 0);
        crossfaderLeftBar = new SpriteNode(sliderBarRegion);
        crossfaderLeftBar.setOriginX(0.0F);
        crossfaderRightBar = new SpriteNode(sliderBarRegion);
        crossfaderRightBar.setOriginX(0.0F);
        // Rotated and flipped so the right bar mirrors the left one from the opposite end.
        crossfaderRightBar.setRotation(180.0F);
        crossfaderRightBar.flip(false, true);
        crossfaderLeftBar.setColor(configPalette.accent);
        crossfaderRightBar.setColor(configPalette.accent);
        setSolidPressed(leftVolumeSlider, true);
        setSolidPressed(rightVolumeSlider, true);
        setSolidPressed(crossfaderSlider, true);
        setSolidPressed(leftTempoSlider, true);
        setSolidPressed(rightTempoSlider, true);
        // The toggle, a 10 gap and the time box are centred on x = 0 as one group. Example: a 200
        // toggle and a 100 box put the toggle centre at -55 and the box centre at 105, spanning
        // -155..155.
        autoFadeToggle.setPosition(-(autoFadeToggle.getWidth() + 10.0F + autoFadeTime.getWidth()) / 2.0F + autoFadeToggle.getOriginX(), mixerBlock.getY() + autoFadeToggle.getOriginY() + 20.0F, 0.2F);
        autoFadeTime.setPosition(autoFadeToggle.getX() + autoFadeToggle.getOriginX() + autoFadeTime.getOriginX() + 10.0F, autoFadeToggle.getY(), 0.2F);
        autoFadeLabel.setPosition(autoFadeTime.getX(), autoFadeTime.getY(), autoFadeTime.getZ() + 0.1F);
        crossfaderPath.setPosition(0.0F, autoFadeToggle.getY() + autoFadeToggle.getOriginY() + crossfaderPath.getOriginY() + 10.0F, 0.2F);
        crossfaderWarning.setPosition(0.0F, crossfaderPath.getY(), crossfaderPath.getZ() + 0.2F);
        crossfaderSlider.setPosition(0.0F, crossfaderPath.getY(), crossfaderPath.getZ());
        crossfaderPath.setShadow(0.0F);
        // 120 in from each end, the same inset that crossfaderPath's listener uses.
        crossfaderLeftBar.setPosition(crossfaderPath.getX() - crossfaderPath.getOriginX() + 120, crossfaderPath.getY(), crossfaderPath.getZ() + 1.0F);
        crossfaderRightBar.setPosition(crossfaderPath.getX() + crossfaderPath.getOriginX() - 120, crossfaderPath.getY(), crossfaderLeftBar.getZ());
        shiftLeft = new Button(6.0F);
        shiftLeft.addBase(new SpriteNode(squareBlackBottom)).addTop(new SpriteNode(squareBlack));
        SpriteNode shiftLeftIcon = new SpriteNode(deskAtlas.findRegion("shiftArrowRight"));
        shiftLeftIcon.flip(true, false);
        shiftLeft.setScale(1.1F, 0.8F);
        shiftLeft.bases.get(0).setScaleZ(0.9F);
        shiftLeft.addTop(shiftLeftIcon);
        setSquarePressed(shiftLeft, false);
        deskNodes.add(shiftLeft);
        shiftRight = new Button(6.0F);
        shiftRight.addBase(new SpriteNode(squareBlackBottom)).addTop(new SpriteNode(squareBlack));
        shiftRight.setScale(1.1F, 0.8F);
        shiftRight.bases.get(0).setScaleZ(0.9F);
        shiftRight.addTop(new SpriteNode(deskAtlas.findRegion("shiftArrowRight")));
        setSquarePressed(shiftRight, false);
        deskNodes.add(shiftRight);
        shiftCenter = new Button(6.0F);
        shiftCenter.addBase(new SpriteNode(squareBlackBottom)).addTop(new SpriteNode(squareBlack));
        shiftCenter.setScale(1.1F, 0.8F);
        shiftCenter.bases.get(0).setScaleZ(0.9F);
        shiftCenter.addTop(new SpriteNode(deskAtlas.findRegion("shiftArrowCenter")));
        setSquarePressed(shiftCenter, false);
        deskNodes.add(shiftCenter);
        // The shift row sits 6 above the crossfader, with the side buttons one width plus 30
        // either side.
        shiftCenter.setPosition(crossfaderPath.getX(), crossfaderPath.getY() + crossfaderPath.getOriginY() + shiftCenter.getOriginY() + 6.0F, 0.2F);
        shiftLeft.setPosition(shiftCenter.getX() - shiftCenter.getWidth() - 30.0F, shiftCenter.getY(), shiftCenter.getZ());
        shiftRight.setPosition(shiftCenter.getX() + shiftCenter.getWidth() + 30.0F, shiftCenter.getY(), shiftCenter.getZ());
        SpriteNode mixerLine = new SpriteNode(sectionLine);
        mixerLine.setOrigin(0.0F, 0.0F);
        mixerLine.setWidth(mixerBlock.getWidth());
        mixerLine.setPosition(mixerBlock.getX(), shiftCenter.getY() + shiftCenter.getOriginY() + 4.0F, 1.0F);
        mixerLine.setShadow(0.0F);
        deskNodes.add(mixerLine);
        SpriteNode leftLine = new SpriteNode(sectionLine);
        leftLine.setOrigin(0.0F, 0.0F);
        leftLine.setWidth(leftDeckTop.getWidth());
        leftLine.setPosition(leftDeckTop.getX(), leftPresetSlab.getY() - leftLine.getHeight(), 1.0F);
        leftLine.setShadow(0.0F);
        deskNodes.add(leftLine);
        SpriteNode rightLine = new SpriteNode(sectionLine);
        rightLine.setOrigin(0.0F, 0.0F);
        rightLine.setWidth(rightDeckTop.getWidth());
        rightLine.setPosition(rightDeckTop.getX(), rightPresetSlab.getY() - rightLine.getHeight(), 1.0F);
        rightLine.setShadow(0.0F);
        deskNodes.add(rightLine);
        new Vector3(150.0F, 110.0F, buttonDepth);
        Utils.inset(deskAtlas.findRegion("btnTop"), 8);
        Utils.inset(deskAtlas.findRegion("btnSide"), 8);
        // The transport row sits 22 above the shift row, with prev and next one width plus 15
        // either side.
        playPauseButton.setPosition(0.0F, shiftCenter.getY() + shiftCenter.getOriginY() + playPauseButton.getOriginY() + 22.0F, 0.2F);
        prevButton.setPosition(playPauseButton.getX() - playPauseButton.getWidth() - 15, playPauseButton.getY(), playPauseButton.getZ());
        nextButton.setPosition(15 + (playPauseButton.getX() + playPauseButton.getWidth()), playPauseButton.getY(), playPauseButton.getZ());
        // Offset by its own originX plus 120, so the two paths mirror about x = 0.
        this.leftVolumePath.setPosition(-this.leftVolumePath.getOriginX() - 120.0F, playPauseButton.getY() + playPauseButton.getOriginY() + 20.0F, 0.2F);
        rightVolumePath.setPosition(this.leftVolumePath.getOriginX() + 120.0F, this.leftVolumePath.getY(), this.leftVolumePath.getZ());
        // 13 above the path bottom, the listener's minimum.
        this.leftVolumeBar.setPosition(this.leftVolumePath.getX(), 13.0F + this.leftVolumePath.getY(), this.leftVolumePath.getZ() + 0.1F);
        rightVolumeBar.setPosition(rightVolumePath.getX(), this.leftVolumeBar.getY(), this.leftVolumeBar.getZ());
        // At the top of the full bar, which is volume 1.
        leftVolumeSlider.setPosition(this.leftVolumeBar.getX(), this.leftVolumeBar.getY() + this.leftVolumeBar.getHeight(), this.leftVolumeBar.getZ());
        rightVolumeSlider.setPosition(rightVolumeBar.getX(), rightVolumeBar.getY() + rightVolumeBar.getHeight(), rightVolumeBar.getZ());
        // At the bar bottom, the middle of the travel, which is tempo 1.0.
        leftTempoSlider.setPosition(leftTempoBar.getX(), leftTempoBar.getY(), leftTempoBar.getZ());
        rightTempoSlider.setPosition(rightTempoBar.getX(), rightTempoBar.getY(), rightTempoBar.getZ());
        volumeWarning.setPosition(this.leftVolumePath.getX(), this.leftVolumePath.getY() + this.leftVolumePath.getHeight() / 2.0F, this.leftVolumePath.getZ() + 0.2F);
        deskNodes.add(leftTempoSlider);
        deskNodes.add(rightTempoSlider);
        this.leftVolumePath.setShadow(0.0F);
        rightVolumePath.setShadow(0.0F);
        TextureRegion knobSide = Utils.inset(deskAtlas.findRegion("rotateNoobSide"), 8);
        TextureRegion knobSideOverlay = Utils.inset(deskAtlas.findRegion("rotateNoobSideOverlay"), 0, 8, 0, 8);
        TextureRegion knobCapOverlay = Utils.inset(deskAtlas.findRegion("rotateNoobTopOverlay"), 0, 8, 0, 8);
        TextureRegion knobTop = Utils.inset(deskAtlas.findRegion("rotateNoobTop"), 8);
        volumeKnob = new Button(0.0F);
        SpriteNode volumeKnobBase = new SpriteNode(deskAtlas.findRegion("rotateNoobBottom"));
        volumeKnobBase.setColor(configPalette.knobBase);
        volumeKnob.addBase(volumeKnobBase);
        ArcSprite volumeKnobArc = new ArcSprite(deskAtlas.findRegion("rotateNoobBottom"));
        volumeKnobArc.setColor(configPalette.accent);
        volumeKnob.addBase(volumeKnobArc);
        SpriteNode volumeKnobBorder = new SpriteNode(deskAtlas.findRegion("rotateNoobBorder"));
        volumeKnob.addBase(volumeKnobBorder);
        Knob volumeKnobCap = new Knob(0.25F, 35.0F, 80.0F, 8, knobTop, knobSide, knobSideOverlay, knobCapOverlay);
        styleKnob(volumeKnobCap);
        // Starting at knobMaxAngle is value 0 for knobListener.
        volumeKnobCap.setRotation(knobMaxAngle);
        // Bases are base, arc, border, cap, giving indices 1 and 3 for knobListener.
        volumeKnob.addBase(volumeKnobCap);
        controlKnob1 = new Button(0.0F);
        SpriteNode knob1Base = new SpriteNode(deskAtlas.findRegion("rotateNoobBottom"));
        knob1Base.setColor(configPalette.knobBase);
        controlKnob1.addBase(knob1Base);
        ArcSprite knob1Arc = new ArcSprite(deskAtlas.findRegion("rotateNoobBottom"));
        knob1Arc.setColor(configPalette.accent);
        controlKnob1.addBase(knob1Arc);
        SpriteNode knob1Border = new SpriteNode(deskAtlas.findRegion("rotateNoobBorder"));
        controlKnob1.addBase(knob1Border);
        Knob knob1Cap = new Knob(0.25F, 35.0F, 80.0F, 8, knobTop, knobSide, knobSideOverlay, knobCapOverlay);
        styleKnob(knob1Cap);
        knob1Cap.setRotation(knobMaxAngle);
        controlKnob1.addBase(knob1Cap);
        controlKnob2 = new Button(0.0F);
        SpriteNode knob2Base = new SpriteNode(deskAtlas.findRegion("rotateNoobBottom"));
        knob2Base.setColor(configPalette.knobBase);
        controlKnob2.addBase(knob2Base);
        ArcSprite knob2Arc = new ArcSprite(deskAtlas.findRegion("rotateNoobBottom"));
        knob2Arc.setColor(configPalette.accent);
        controlKnob2.addBase(knob2Arc);
        SpriteNode knob2Border = new SpriteNode(deskAtlas.findRegion("rotateNoobBorder"));
        controlKnob2.addBase(knob2Border);
        Knob knob2Cap = new Knob(0.25F, 35.0F, 80.0F, 8, knobTop, knobSide, knobSideOverlay, knobCapOverlay);
        styleKnob(knob2Cap);
        knob2Cap.setRotation(knobMaxAngle);
        controlKnob2.addBase(knob2Cap);
        controlKnob3 = new Button(0.0F);
        SpriteNode knob3Base = new SpriteNode(deskAtlas.findRegion("rotateNoobBottom"));
        knob3Base.setColor(configPalette.knobBase);
        controlKnob3.addBase(knob3Base);
        ArcSprite knob3Arc = new ArcSprite(deskAtlas.findRegion("rotateNoobBottom"));
        knob3Arc.setColor(configPalette.accent);
        controlKnob3.addBase(knob3Arc);
        SpriteNode knob3Border = new SpriteNode(deskAtlas.findRegion("rotateNoobBorder"));
        controlKnob3.addBase(knob3Border);
        Knob knob3Cap = new Knob(0.25F, 35.0F, 80.0F, 8, knobTop, knobSide, knobSideOverlay, knobCapOverlay);
        styleKnob(knob3Cap);
        knob3Cap.setRotation(knobMaxAngle);
        controlKnob3.addBase(knob3Cap);
        controlKnob4 = new Button(0.0F);
        SpriteNode knob4Base = new SpriteNode(deskAtlas.findRegion("rotateNoobBottom"));
        knob4Base.setColor(configPalette.knobBase);
        controlKnob4.addBase(knob4Base);
        ArcSprite knob4Arc = new ArcSprite(deskAtlas.findRegion("rotateNoobBottom"));
        knob4Arc.setColor(configPalette.accent);
        controlKnob4.addBase(knob4Arc);
        SpriteNode knob4Border = new SpriteNode(deskAtlas.findRegion("rotateNoobBorder"));
        controlKnob4.addBase(knob4Border);
        Knob knob4Cap = new Knob(0.25F, 35.0F, 80.0F, 8, knobTop, knobSide, knobSideOverlay, knobCapOverlay);
        styleKnob(knob4Cap);
        knob4Cap.setRotation(knobMaxAngle);
        controlKnob4.addBase(knob4Cap);
        // (600 + 120) / 5 = 144. Knobs 3, 1, 2, 4 sit at -216, -72, 72 and 216, symmetric about
        // the mixer centre.
        float knobSpacing = (mixerBlock.getWidth() + 60.0F + 60.0F) / 5.0F;
        controlKnob1.setScale(0.85F, 0.85F);
        controlKnob3.setScale(0.85F, 0.85F);
        controlKnob4.setScale(0.85F, 0.85F);
        controlKnob2.setScale(0.85F, 0.85F);
        controlKnob3.setPosition(mixerBlock.getX() + knobSpacing - 60.0F, this.leftVolumePath.getY() + this.leftVolumePath.getHeight() + controlKnob3.getOriginY() + 10.0F, 0.1F + 0.2F);
        controlKnob1.setPosition(controlKnob3.getX() + knobSpacing, controlKnob3.getY(), controlKnob3.getZ());
        controlKnob2.setPosition(controlKnob1.getX() + knobSpacing, controlKnob3.getY(), controlKnob3.getZ());
        controlKnob4.setPosition(controlKnob2.getX() + knobSpacing, controlKnob3.getY(), controlKnob3.getZ());
        // Top row of the mixer: EQ centred, now playing to its left, browse to its right.
        eqOpenButton.setPosition(0.0F, mixerBlock.getY() + mixerBlock.getHeight() - eqOpenButton.getOriginY() - 1.0F, 0.2F);
        nowPlayingButton.setPosition(eqOpenButton.getX() - eqOpenButton.getOriginX() - nowPlayingButton.getOriginX(), mixerBlock.getY() + mixerBlock.getHeight() - nowPlayingButton.getOriginY() - 20.0F, 0.2F);
        browseButton.setPosition(eqOpenButton.getX() + eqOpenButton.getOriginX() + browseButton.getOriginX(), nowPlayingButton.getY(), 0.2F);
        bassLabel = new SpriteNode(deskAtlas.findRegion("txtBassVirtue"));
        bassLabel.setOriginY(0.0F);
        bassLabel.setPosition(0.0F, controlKnob1.getY() + controlKnob1.getOriginY() - 25.0F, controlKnob1.getZ() - 0.1F);
        bassLabel.setShadow(0.0F);
        volumeLabel = new SpriteNode(deskAtlas.findRegion("txtVolume"));
        // The rotate button is moved onto this same spot.
        volumeKnob.setPosition(0.0F, this.leftVolumePath.getY() + volumeKnob.getOriginY() - 2.0F, 0.2F);
        rotateButton.setPosition(volumeKnob.getPosition());
        volumeLabel.setPosition(0.0F, volumeKnob.getY() + volumeKnob.getOriginY() + volumeLabel.getOriginY() + 12.0F, volumeKnob.getZ());
        volumeLabel.setShadow(0.0F);
        leftInfoBg = new NinePatchNode.Builder(deskAtlas.createSprite("presetBg")).horizontalBorder(1).verticalBorder(1).build();
        leftInfoBg.setSize(leftPresetSlab.getWidth() - 40.0F, leftPresetSlab.getHeight() - 20.0F);
        // The negative origin insets the panel 20 and 10 from the slab corner. The labels below
        // copy its 19.3 degree tilt.
        leftInfoBg.setOrigin(-20.0F, -10.0F);
        leftInfoBg.setPosition(leftPresetSlab.getX(), leftPresetSlab.getY(), 0.2F);
        leftInfoBg.setRotationX(19.3F);
        leftInfoBg.setShadow(0.0F);
        deskNodes.add(leftInfoBg);
        rightInfoBg = new NinePatchNode.Builder(deskAtlas.createSprite("presetBg")).horizontalBorder(1).verticalBorder(1).build();
        rightInfoBg.setSize(rightPresetSlab.getWidth() - 40.0F, rightPresetSlab.getHeight() - 20.0F);
        rightInfoBg.setOrigin(-20.0F, -10.0F);
        rightInfoBg.setPosition(rightPresetSlab.getX(), rightPresetSlab.getY(), 0.2F);
        rightInfoBg.setRotationX(19.3F);
        rightInfoBg.setShadow(0.0F);
        deskNodes.add(rightInfoBg);
        leftTimeLabel = new Label(defaultFont, "0:00/0:00");
        leftTimeLabel.setTextHeight(80.0F);
        leftTimeLabel.setPosition(leftInfoBg.getX() - leftInfoBg.getOriginX() + 20.0F, leftInfoBg.getY(), leftInfoBg.getZ() + 2.0F);
        leftTimeLabel.setOrigin(0.0F, leftInfoBg.getOriginY() - leftInfoBg.getHeight() / 4.0F + leftTimeLabel.getHeight() / 2.0F);
        leftTimeLabel.setRotationX(leftInfoBg.getRotationX());
        leftTimeLabel.setColor(configPalette.timeText);
        rightTimeLabel = new Label(defaultFont, "0:00/0:00");
        rightTimeLabel.setTextHeight(80.0F);
        rightTimeLabel.setPosition(rightInfoBg.getX() - rightInfoBg.getOriginX() + 20.0F, rightInfoBg.getY(), rightInfoBg.getZ() + 2.0F);
        rightTimeLabel.setOrigin(0.0F, rightInfoBg.getOriginY() - rightInfoBg.getHeight() / 4.0F + rightTimeLabel.getHeight() / 2.0F);
        rightTimeLabel.setRotationX(rightInfoBg.getRotationX());
        rightTimeLabel.setColor(leftTimeLabel.getColor());
        leftTempoLabel = new Label(defaultFont);
        leftTempoLabel.setTextHeight(55.0F);
        updateTempoLabel(0);
        // Keeps the X that updateTempoLabel just set.
        leftTempoLabel.setPosition(leftTempoLabel.getX(), leftInfoBg.getY(), leftTimeLabel.getZ());
        leftTempoLabel.setOrigin(0.0F, leftInfoBg.getOriginY() - leftInfoBg.getHeight() / 4.0F + leftTimeLabel.getHeight() / 2.0F);
        leftTempoLabel.setRotationX(leftInfoBg.getRotationX());
        leftTempoLabel.setColor(leftTimeLabel.getColor());
        deskLabels.add(leftTempoLabel);
        rightTempoLabel = new Label(defaultFont);
        rightTempoLabel.setTextHeight(55.0F);
        updateTempoLabel(1);
        rightTempoLabel.setPosition(rightTempoLabel.getX(), rightInfoBg.getY(), rightTimeLabel.getZ());
        rightTempoLabel.setOrigin(0.0F, rightInfoBg.getOriginY() - rightInfoBg.getHeight() / 4.0F + rightTimeLabel.getHeight() / 2.0F);
        rightTempoLabel.setRotationX(rightInfoBg.getRotationX());
        rightTempoLabel.setColor(rightTimeLabel.getColor());
        deskLabels.add(rightTempoLabel);
        // periodic refresh of seek bars, time labels and the crossfader and volume warnings
        Tween.to(leftTimeLabel, -1, 0.5F).repeat(-1).setCallback(new TweenCallback() {
            @Override
            public void onEvent(Tween tween, int type) {
                // Skipped while the seek bar is being dragged and while the duration is 0, which
                // also keeps the division defined. The width is capped at seekBarLength. Times are
                // divided by tempo: at tempo 1.25 a 300 s track shows 240 s in total.
                if (!DeskScreen.this.leftSeekBg.isActive() && DeskScreen.this.leftDuration > 0.0) {
                    double progress = (float) DeskScreen.this.leftPlayPosition / DeskScreen.this.leftDuration * DeskScreen.this.seekBarLength;
                    DeskScreen.this.leftSeekBar.setWidth(progress > DeskScreen.this.seekBarLength ? DeskScreen.this.seekBarLength : (float) progress);
                    DeskScreen.this.leftTimeLabel.setText(Utils.formatTime(DeskScreen.this.leftPlayPosition / DeskScreen.this.leftTempo) + "/" + Utils.formatTime(DeskScreen.this.leftDuration / DeskScreen.this.leftTempo));
                }
                if (!DeskScreen.this.rightSeekBg.isActive() && DeskScreen.this.rightDuration > 0.0) {
                    double progress = (float) DeskScreen.this.rightPlayPosition / DeskScreen.this.rightDuration * DeskScreen.this.seekBarLength;
                    DeskScreen.this.rightSeekBar.setWidth(progress > DeskScreen.this.seekBarLength ? DeskScreen.this.seekBarLength : (float) progress);
                    DeskScreen.this.rightTimeLabel.setText(Utils.formatTime(DeskScreen.this.rightPlayPosition / DeskScreen.this.rightTempo) + "/" + Utils.formatTime(DeskScreen.this.rightDuration / DeskScreen.this.rightTempo));
                }
                // The rotation doubles as state. 0 marks the right deck playing with the fader
                // under 0.025; 180 marks the left deck playing with the fader over 0.975. Each
                // case is hidden again as soon as its own condition fails.
                if (DeskScreen.this.crossfaderWarning.isActive()) {
                    if (DeskScreen.this.crossfaderWarning.getRotation() == 0.0F) {
                        if (!DeskScreen.this.rightPlaying || DeskScreen.this.leftPlaying || DeskScreen.this.crossfaderValue >= 0.025F) {
                            DeskScreen.this.crossfaderWarning.setActive(false);
                            DeskScreen.this.tweens.killTweensOf(DeskScreen.this.crossfaderWarning);
                        }
                    } else if (!DeskScreen.this.leftPlaying || DeskScreen.this.rightPlaying || DeskScreen.this.crossfaderValue <= 0.975F) {
                        DeskScreen.this.crossfaderWarning.setActive(false);
                        DeskScreen.this.tweens.killTweensOf(DeskScreen.this.crossfaderWarning);
                    }
                } else if (DeskScreen.this.rightPlaying && !DeskScreen.this.leftPlaying) {
                    if (DeskScreen.this.crossfaderValue < 0.025F) {
                        DeskScreen.this.crossfaderWarning.setRotation(0.0F);
                        DeskScreen.this.tweens.killTweensOf(DeskScreen.this.crossfaderWarning);
                        // On show, earlier tweens of the arrow are killed, then a single 0→1 tween
                        // over 0.5 s and a repeating yoyo 0→-50 over 0.75 s are started. Hiding
                        // kills both.
                        Tween.to(DeskScreen.this.crossfaderWarning, 5, 0.5F).from(0.0F).target(1.0F).start(DeskScreen.this.tweens);
                        Tween.to(DeskScreen.this.crossfaderWarning, 23, 0.75F).from(0.0F).target(-50.0F).yoyo(true).ease(Interpolation.pow2).repeat(-1)
                                .start(DeskScreen.this.tweens);
                        DeskScreen.this.crossfaderWarning.setActive(true);
                    }
                } else if (DeskScreen.this.leftPlaying && !DeskScreen.this.rightPlaying && DeskScreen.this.crossfaderValue > 0.975F) {
                    DeskScreen.this.crossfaderWarning.setRotation(180.0F);
                    DeskScreen.this.tweens.killTweensOf(DeskScreen.this.crossfaderWarning);
                    Tween.to(DeskScreen.this.crossfaderWarning, 5, 0.5F).from(0.0F).target(1.0F).start(DeskScreen.this.tweens);
                    Tween.to(DeskScreen.this.crossfaderWarning, 23, 0.75F).from(0.0F).target(-50.0F).yoyo(true).ease(Interpolation.pow2).repeat(-1)
                            .start(DeskScreen.this.tweens);
                    DeskScreen.this.crossfaderWarning.setActive(true);
                }
                // The warning's x sign tells which deck it belongs to, since the left path x is
                // negative. The left deck wins when both volumes are below 0.2.
                if (DeskScreen.this.volumeWarning.isActive()) {
                    if (DeskScreen.this.volumeWarning.getX() < 0.0F) {
                        if (!DeskScreen.this.leftPlaying || DeskScreen.this.leftVolume >= 0.2F) {
                            DeskScreen.this.volumeWarning.setActive(false);
                            DeskScreen.this.tweens.killTweensOf(DeskScreen.this.volumeWarning);
                        }
                    } else if (!DeskScreen.this.rightPlaying || DeskScreen.this.rightVolume >= 0.2F) {
                        DeskScreen.this.volumeWarning.setActive(false);
                        DeskScreen.this.tweens.killTweensOf(DeskScreen.this.volumeWarning);
                    }
                } else if (DeskScreen.this.leftPlaying && DeskScreen.this.leftVolume < 0.2F) {
                    DeskScreen.this.volumeWarning.setX(DeskScreen.this.leftVolumePath.getX());
                    DeskScreen.this.tweens.killTweensOf(DeskScreen.this.volumeWarning);
                    Tween.to(DeskScreen.this.volumeWarning, 5, 1.0F).from(0.0F).target(1.0F).yoyo(true).ease(Interpolation.pow2Out).repeat(-1)
                            .start(DeskScreen.this.tweens);
                    DeskScreen.this.volumeWarning.setActive(true);
                } else if (DeskScreen.this.rightPlaying && DeskScreen.this.rightVolume < 0.2F) {
                    DeskScreen.this.volumeWarning.setX(DeskScreen.this.rightVolumePath.getX());
                    DeskScreen.this.tweens.killTweensOf(DeskScreen.this.volumeWarning);
                    Tween.to(DeskScreen.this.volumeWarning, 5, 1.0F).from(0.0F).target(1.0F).yoyo(true).ease(Interpolation.pow2Out).repeat(-1)
                            .start(DeskScreen.this.tweens);
                    DeskScreen.this.volumeWarning.setActive(true);
                }
            }

            @Override
            public void onEnd(Tween tween) {}
        }).start(tweens);
        mixerPanel = new Group();
        float mixerWidth = rightDeckBlock.getX() + rightDeckBlock.getWidth() - leftDeckBlock.getX() - 50.0F;
        mixerBox = new FacedBox(new Vector3(mixerWidth, 910.0F, 40.0F), mixerTopShade, whiteBox, whiteBox, whiteBox, whiteBox, null);
        mixerBox.setOrigin(0.0F, 0.0F, 0.0F);
        mixerPanel.add(mixerBox);
        shadedBoxes.add(mixerBox);
        // Panel width is 2606 (the desk less 50). It sits 5 below the mixer's top edge, at the
        // mixer underside z of -150.
        mixerPanel.setPosition(-mixerBox.getWidth() / 2.0F, mixerBlock.getY() + mixerBlock.getHeight() - mixerPanel.getHeight() - 5.0F, mixerBlock.getZ() - mixerBlock.getDepth());
        Color mixerColor = Utils.rgb(34, 34, 34);
        mixerBox.setColor(mixerColor);
        mixerBox.getFace(4).setColor(Color.WHITE);
        Sprite selectorSprite = deskAtlas.createSprite("selectorBorder");
        // The border is half of what remains after 68 units of stretchable centre. Example: a 128
        // wide sprite gives 30.
        int selectorBorder = ((int) selectorSprite.getWidth() - 68) / 2;
        selectorPadding = 25.0F;
        leftSelector = new NinePatchNode.Builder(selectorSprite).borders(selectorBorder, 1).build();
        rightSelector = new NinePatchNode.Builder(selectorSprite).borders(selectorBorder, 1).build();
        leftSelector.setOriginX(0.0F);
        rightSelector.setOriginX(0.0F);
        leftSelectorLabel = new Label(defaultFont);
        rightSelectorLabel = new Label(defaultFont);
        leftSelectorLabel.setTextHeight(50.0F);
        rightSelectorLabel.setTextHeight(50.0F);
        leftSelectorLabel.setOrigin(-selectorPadding, leftSelectorLabel.getHeight() / 2.0F);
        rightSelectorLabel.setOrigin(-selectorPadding, rightSelectorLabel.getHeight() / 2.0F);
        dbUpIcon = new SpriteNode(deskAtlas.findRegion("dbup"));
        dbDownIcon = new SpriteNode(deskAtlas.findRegion("dbdown"));
        dbZeroIcon = new SpriteNode(deskAtlas.findRegion("db0"));
        TextureRegion lidRegion = Utils.inset(deskAtlas.findRegion("djLid"), 8);
        mixerLid = new SpriteNode(lidRegion);
        mixerLid.setIgnoreDepth(true);
        mixerLidShadow = new SpriteNode(lidRegion);
        // As wide as the mixer panel and 125 tall (150 − 25), 0.2 past the mixer's top edge at z
        // -150. The shadow is 20 wider, 10 taller and 0.1 lower.
        mixerLid.setSize(mixerBox.getWidth(), mixerBlock.getDepth() - 25.0F);
        mixerLid.setPosition(0.0F, mixerBlock.getY() + mixerBlock.getHeight() + 0.1F + 0.1F, -mixerBlock.getDepth());
        mixerLid.setRotationX(-90.0F);
        mixerLidShadow.setRotationX(-90.0F);
        mixerLidShadow.setColor(Color.BLACK);
        mixerLidShadow.setSize(mixerLid.getWidth() + 20.0F, mixerLid.getHeight() + 10.0F);
        mixerLidShadow.setPosition(mixerLid.getX(), mixerLid.getY() - 0.1F, mixerLid.getZ());
        mixerLid.setOrigin(mixerLid.getWidth() / 2.0F, mixerLid.getHeight());
        mixerLidShadow.setOrigin(mixerLidShadow.getWidth() / 2.0F, mixerLidShadow.getHeight());
        // Inserted ahead of nowPlayingButton, shadow before lid.
        deskNodes.add(lidIndex, mixerLidShadow);
        deskNodes.add(lidIndex + 1, mixerLid);
        fxPanelA = new Group();
        fxPanelB = new Group();
        fxABox = new FacedBox(new Vector3(440.0F, 610.0F, 40.0F), mixerTopShade, whiteBox, whiteBox, whiteBox, whiteBox, null);
        fxABox.setOrigin(0.0F, 0.0F, 0.0F);
        fxPanelA.add(fxABox);
        Color fxColor = Utils.rgb(34, 34, 34);
        fxABox.setColor(fxColor);
        fxABox.getFace(4).setColor(Color.WHITE);
        fxBBox = new FacedBox(new Vector3(440.0F, 610.0F, 40.0F), mixerTopShade, whiteBox, whiteBox, whiteBox, whiteBox, null);
        fxBBox.setOrigin(0.0F, 0.0F, 0.0F);
        fxPanelB.add(fxBBox);
        fxBBox.setColor(fxColor);
        fxBBox.getFace(4).setColor(Color.WHITE);
        SpriteNode fxAOnLight = new SpriteNode(deskAtlas.findRegion("btnOnOff"));
        fxAOnLight.setColor(configPalette.accent);
        SpriteNode fxAOnText = new SpriteNode(deskAtlas.findRegion("txtFxOnOff"));
        Key3D fxAKey = new Key3D(0.0F, 0.0F, new Vector3(80.0F, 60.0F, keySize.z), squareWhite, squareWhiteSide, null,
                null);
        fxAOnText.setColor(Color.WHITE);
        styleToggleKey(fxAKey);
        fxAToggle = new Button(keySize.z + 0.1F);
        fxAToggle.addBase(fxAOnLight);
        fxAToggle.addBase(fxAKey);
        fxAToggle.addTop(fxAOnText);
        updateToggleLight(fxAToggle, false);
        fxAToggle.setPosition(12.0F + fxAToggle.getOriginX(), fxABox.getHeight() - 10.0F - fxAToggle.getOriginY(), fxABox.getDepth() + 0.2F);
        fxPanelA.add(fxAToggle);
        SpriteNode fxBOnLight = new SpriteNode(deskAtlas.findRegion("btnOnOff"));
        fxBOnLight.setColor(configPalette.accent);
        SpriteNode fxBOnText = new SpriteNode(deskAtlas.findRegion("txtFxOnOff"));
        Key3D fxBKey = new Key3D(0.0F, 0.0F, new Vector3(80.0F, 60.0F, keySize.z), squareWhite, squareWhiteSide,
                null, null);
        fxBOnText.setColor(Color.WHITE);
        styleToggleKey(fxBKey);
        fxBToggle = new Button(keySize.z + 0.1F);
        fxBToggle.addBase(fxBOnLight);
        fxBToggle.addBase(fxBKey);
        fxBToggle.addTop(fxBOnText);
        updateToggleLight(fxBToggle, false);
        fxBToggle.setPosition(12.0F + fxBToggle.getOriginX(), fxBBox.getHeight() - 10.0F - fxBToggle.getOriginY(), fxBBox.getDepth() + 0.2F);
        fxPanelB.add(fxBToggle);
        fxASelector = new NinePatchNode.Builder(selectorSprite).borders(selectorBorder, 1).build();
        fxASelector.setOriginX(0.0F);
        fxALabel = new Label(defaultFont);
        fxALabel.setTextHeight(50.0F);
        fxALabel.setText("Flanger");
        // 416 = 440 − 2 × 12, matching the 12 unit left margin of the toggle.
        fxASelector.setWidth(416.0F);
        fxASelector.setPosition(12.0F, fxAToggle.getY() - fxASelector.getHeight() - 5.0F, fxABox.getDepth() + 0.2F);
        fxALabel.setOrigin(-selectorPadding, fxALabel.getHeight() / 2.0F);
        fxALabel.setPosition(fxASelector.getX(), fxASelector.getY(), fxASelector.getZ() + 0.2F);
        fxPanelA.add(fxASelector);
        fxPanelA.add(fxALabel);
        fxBSelector = new NinePatchNode.Builder(selectorSprite).borders(selectorBorder, 1).build();
        fxBSelector.setOriginX(0.0F);
        fxBLabel = new Label(defaultFont);
        fxBLabel.setTextHeight(50.0F);
        fxBLabel.setText("Flanger");
        fxBSelector.setWidth(416.0F);
        fxBSelector.setPosition(12.0F, fxBToggle.getY() - fxBSelector.getHeight() - 5.0F, fxBBox.getDepth() + 0.2F);
        fxBLabel.setOrigin(-selectorPadding, fxBLabel.getHeight() / 2.0F);
        fxBLabel.setPosition(fxBSelector.getX(), fxBSelector.getY(), fxBSelector.getZ() + 0.2F);
        fxPanelB.add(fxBSelector);
        fxPanelB.add(fxBLabel);
        fxAGraph = new SpriteNode(deskAtlas.findRegion("fx_graph"));
        fxAGraph.setOrigin(0.0F, 0.0F);
        fxAGraph.setPosition(20.0F, 20.0F, fxASelector.getZ());
        fxPanelA.add(fxAGraph);
        fxBGraph = new SpriteNode(deskAtlas.findRegion("fx_graph"));
        fxBGraph.setOrigin(0.0F, 0.0F);
        fxBGraph.setPosition(20.0F, 20.0F, fxBSelector.getZ());
        fxPanelB.add(fxBGraph);
        // Cells are one (fxGridSteps + 1)th of the graph width. Example: a 400 wide graph with
        // fxGridSteps 7 gives 50.
        fxCellSize = fxAGraph.getWidth() / (fxGridSteps + 1);
        SpriteNode fxACloseButton = new SpriteNode(deskAtlas.findRegion("fx_btnclose"));
        SpriteNode fxADragButton = new SpriteNode(deskAtlas.findRegion("fx_btndrag"));
        SpriteNode fxAResetButton = new SpriteNode(deskAtlas.findRegion("fx_btnreset"));
        SpriteNode fxBCloseButton = new SpriteNode(deskAtlas.findRegion("fx_btnclose"));
        SpriteNode fxBDragButton = new SpriteNode(deskAtlas.findRegion("fx_btndrag"));
        SpriteNode fxBResetButton = new SpriteNode(deskAtlas.findRegion("fx_btnreset"));
        fxASquare = new SpriteNode(deskAtlas.findRegion("fx_effectsquare"));
        // Starts at the graph centre rather than at a cell centre; the first graph touch snaps it
        // to a cell.
        fxASquare.setPosition(fxAGraph.getX() + fxAGraph.getWidth() / 2.0F, fxAGraph.getY() + fxAGraph.getHeight() / 2.0F, fxAGraph.getZ() + 0.2F + 0.2F + 0.2F);
        fxASquare.setColor(configPalette.accent);
        fxPanelA.add(fxASquare);
        fxBSquare = new SpriteNode(deskAtlas.findRegion("fx_effectsquare"));
        fxBSquare.setPosition(fxBGraph.getX() + fxBGraph.getWidth() / 2.0F, fxBGraph.getY() + fxBGraph.getHeight() / 2.0F, fxASquare.getZ());
        fxBSquare.setColor(configPalette.accent);
        fxPanelB.add(fxBSquare);
        TextureRegion fxLineRegion = Utils.inset(deskAtlas.findRegion("fx_effectline"), 16, 0, 16, 0);
        fxAHLine = new SpriteNode(fxLineRegion);
        fxAHLine.setOriginX(0.0F);
        fxAHLine.setWidth(fxAGraph.getWidth());
        fxAHLine.setPosition(fxAGraph.getX(), fxASquare.getY(), fxAGraph.getZ() + 0.2F);
        fxAVLine = new SpriteNode(fxLineRegion);
        fxAVLine.setOriginX(0.0F);
        fxAVLine.setRotation(90.0F);
        fxAVLine.setWidth(fxAGraph.getWidth());
        fxAVLine.setPosition(fxASquare.getX(), fxAGraph.getY(), fxAHLine.getZ() + 0.2F);
        fxAHLine.setColor(configPalette.accent);
        fxAHLine.setAlpha(0.6F);
        fxAVLine.setColor(configPalette.accent);
        fxAVLine.setAlpha(0.6F);
        fxARound = new SpriteNode(deskAtlas.findRegion("fx_effectround"));
        fxARound.setColor(configPalette.accent);
        fxARound.setAlpha(0.0F);
        fxARound.setPosition(fxASquare.getX(), fxASquare.getY(), fxASquare.getZ() + 0.2F);
        fxPanelA.add(fxAHLine);
        fxPanelA.add(fxAVLine);
        fxPanelA.add(fxARound);
        fxBHLine = new SpriteNode(fxLineRegion);
        fxBHLine.setOriginX(0.0F);
        fxBHLine.setWidth(fxBGraph.getWidth());
        fxBHLine.setPosition(fxBGraph.getX(), fxBSquare.getY(), fxBGraph.getZ() + 0.2F);
        fxBVLine = new SpriteNode(fxLineRegion);
        fxBVLine.setOriginX(0.0F);
        fxBVLine.setRotation(90.0F);
        fxBVLine.setWidth(fxBGraph.getWidth());
        fxBVLine.setPosition(fxBSquare.getX(), fxBGraph.getY(), fxBHLine.getZ() + 0.2F);
        fxBHLine.setColor(configPalette.accent);
        fxBHLine.setAlpha(0.6F);
        fxBVLine.setColor(configPalette.accent);
        fxBVLine.setAlpha(0.6F);
        fxBRound = new SpriteNode(deskAtlas.findRegion("fx_effectround"));
        fxBRound.setColor(configPalette.accent);
        fxBRound.setAlpha(0.0F);
        fxBRound.setPosition(fxBSquare.getX(), fxBSquare.getY(), fxBSquare.getZ() + 0.2F);
        fxPanelB.add(fxBHLine);
        fxPanelB.add(fxBVLine);
        fxPanelB.add(fxBRound);
        fxADragButton.setPosition(fxAToggle.getX() + fxAToggle.getOriginX() + fxADragButton.getOriginX(), fxAToggle.getY(), fxAToggle.getZ());
        fxAResetButton.setPosition(fxADragButton.getX() + fxADragButton.getWidth(), fxADragButton.getY(), fxADragButton.getZ());
        fxACloseButton.setPosition(fxAResetButton.getX() + fxAResetButton.getWidth(), fxADragButton.getY(), fxADragButton.getZ());
        fxPanelA.add(fxADragButton);
        fxPanelA.add(fxAResetButton);
        fxPanelA.add(fxACloseButton);
        fxBDragButton.setPosition(fxBToggle.getX() + fxBToggle.getOriginX() + fxBDragButton.getOriginX(), fxBToggle.getY(), fxBToggle.getZ());
        fxBResetButton.setPosition(fxBDragButton.getX() + fxBDragButton.getWidth(), fxBDragButton.getY(), fxBDragButton.getZ());
        fxBCloseButton.setPosition(fxBResetButton.getX() + fxBResetButton.getWidth(), fxBDragButton.getY(), fxBDragButton.getZ());
        fxPanelB.add(fxBDragButton);
        fxPanelB.add(fxBResetButton);
        fxPanelB.add(fxBCloseButton);
        // Moves panel A by the touch delta. fxPanelABounds[4..5] hold the last touch point. Each
        // move adds its change to the panel position, clamps it to the limits in [0..3], then
        // stores the new point.
        fxADragButton.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                switch (event.type) {
                    case 1:
                        DeskScreen.this.fxPanelABounds[4] = point.x;
                        DeskScreen.this.fxPanelABounds[5] = point.y;
                        node.setColor(DeskScreen.this.configPalette.accent);
                        break;
                    case 2:
                        DeskScreen.this.fxPanelAPosition.x = DeskScreen.this.fxPanelA.getX() + point.x - DeskScreen.this.fxPanelABounds[4];
                        DeskScreen.this.fxPanelAPosition.y = DeskScreen.this.fxPanelA.getY() + point.y - DeskScreen.this.fxPanelABounds[5];
                        if (DeskScreen.this.fxPanelAPosition.x < DeskScreen.this.fxPanelABounds[0]) {
                            DeskScreen.this.fxPanelAPosition.x = DeskScreen.this.fxPanelABounds[0];
                        } else if (DeskScreen.this.fxPanelAPosition.x > DeskScreen.this.fxPanelABounds[2]) {
                            DeskScreen.this.fxPanelAPosition.x = DeskScreen.this.fxPanelABounds[2];
                        }
                        if (DeskScreen.this.fxPanelAPosition.y < DeskScreen.this.fxPanelABounds[1]) {
                            DeskScreen.this.fxPanelAPosition.y = DeskScreen.this.fxPanelABounds[1];
                        } else if (DeskScreen.this.fxPanelAPosition.y > DeskScreen.this.fxPanelABounds[3]) {
                            DeskScreen.this.fxPanelAPosition.y = DeskScreen.this.fxPanelABounds[3];
                        }
                        DeskScreen.this.fxPanelA.setPosition(DeskScreen.this.fxPanelAPosition.x, DeskScreen.this.fxPanelAPosition.y);
                        DeskScreen.this.fxPanelABounds[4] = point.x;
                        DeskScreen.this.fxPanelABounds[5] = point.y;
                        break;
                    // On release the position is reported as "x,y" text with message 79. A tap
                    // without a drag reports the last stored position.
                    case 3:
                    case 4:
                        {
                            DeskScreen.this.app.bridge.send(79, DeskScreen.this.fxPanelAPosition.x + "," + DeskScreen.this.fxPanelAPosition.y);
                            node.setColor(Color.WHITE);
                            break;
                        }
                    default:
                        break;
                }
                return true;
            }
        });
        fxBDragButton.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                switch (event.type) {
                    case 1:
                        DeskScreen.this.fxPanelBBounds[4] = point.x;
                        DeskScreen.this.fxPanelBBounds[5] = point.y;
                        node.setColor(DeskScreen.this.configPalette.accent);
                        break;
                    case 2:
                        DeskScreen.this.fxPanelBPosition.x = DeskScreen.this.fxPanelB.getX() + point.x - DeskScreen.this.fxPanelBBounds[4];
                        DeskScreen.this.fxPanelBPosition.y = DeskScreen.this.fxPanelB.getY() + point.y - DeskScreen.this.fxPanelBBounds[5];
                        if (DeskScreen.this.fxPanelBPosition.x < DeskScreen.this.fxPanelBBounds[0]) {
                            DeskScreen.this.fxPanelBPosition.x = DeskScreen.this.fxPanelBBounds[0];
                        } else if (DeskScreen.this.fxPanelBPosition.x > DeskScreen.this.fxPanelBBounds[2]) {
                            DeskScreen.this.fxPanelBPosition.x = DeskScreen.this.fxPanelBBounds[2];
                        }
                        if (DeskScreen.this.fxPanelBPosition.y < DeskScreen.this.fxPanelBBounds[1]) {
                            DeskScreen.this.fxPanelBPosition.y = DeskScreen.this.fxPanelBBounds[1];
                        } else if (DeskScreen.this.fxPanelBPosition.y > DeskScreen.this.fxPanelBBounds[3]) {
                            DeskScreen.this.fxPanelBPosition.y = DeskScreen.this.fxPanelBBounds[3];
                        }
                        DeskScreen.this.fxPanelB.setPosition(DeskScreen.this.fxPanelBPosition.x, DeskScreen.this.fxPanelBPosition.y);
                        DeskScreen.this.fxPanelBBounds[4] = point.x;
                        DeskScreen.this.fxPanelBBounds[5] = point.y;
                        break;
                    case 3:
                    case 4:
                        {
                            DeskScreen.this.app.bridge.send(80, DeskScreen.this.fxPanelBPosition.x + "," + DeskScreen.this.fxPanelBPosition.y);
                            node.setColor(Color.WHITE);
                            break;
                        }
                    default:
                        break;
                }
                return true;
            }
        });
        fxAResetButton.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                switch (event.type) {
                    case 1:
                        node.setColor(DeskScreen.this.configPalette.accent);
                        break;
                    case 3:
                    case 4:
                        {
                            // Glides panel A back to its default open spot and sends "0,0" with
                            // message 79 instead of coordinates. Example: -1328 + (1028 − 440) ×
                            // 0.45 = -1063.4 and -600 − 610 × 0.2 = -722.
                            DeskScreen.this.fxPanelAPosition.x = DeskScreen.this.leftDeckBlock.getX() + (DeskScreen.this.leftDeckBlock.getWidth() - DeskScreen.this.fxABox.getWidth()) * 0.45F;
                            DeskScreen.this.fxPanelAPosition.y = DeskScreen.this.leftDeckBlock.getY() - DeskScreen.this.fxABox.getHeight() * 0.2F;
                            Tween.to(DeskScreen.this.fxPanelA, 3, 0.5F).target(DeskScreen.this.fxPanelAPosition.x, DeskScreen.this.fxPanelAPosition.y).ease(Interpolation.pow2Out)
                                    .start(DeskScreen.this.tweens);
                            node.setColor(Color.WHITE);
                            DeskScreen.this.app.bridge.send(79, "0,0");
                            break;
                        }
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        fxBResetButton.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                switch (event.type) {
                    case 1:
                        node.setColor(DeskScreen.this.configPalette.accent);
                        break;
                    case 3:
                    case 4:
                        {
                            // Right deck: 300 + 588 × 0.55 = 623.4, same y as the left.
                            DeskScreen.this.fxPanelBPosition.x = DeskScreen.this.rightDeckBlock.getX() + (DeskScreen.this.rightDeckBlock.getWidth() - DeskScreen.this.fxABox.getWidth()) * 0.55F;
                            DeskScreen.this.fxPanelBPosition.y = DeskScreen.this.rightDeckBlock.getY() - DeskScreen.this.fxBBox.getHeight() * 0.2F;
                            Tween.to(DeskScreen.this.fxPanelB, 3, 0.5F).target(DeskScreen.this.fxPanelBPosition.x, DeskScreen.this.fxPanelBPosition.y).ease(Interpolation.pow2Out)
                                    .start(DeskScreen.this.tweens);
                            node.setColor(Color.WHITE);
                            DeskScreen.this.app.bridge.send(80, "0,0");
                            break;
                        }
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        fxACloseButton.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                switch (event.type) {
                    case 1:
                        node.setColor(DeskScreen.this.configPalette.accent);
                        break;
                    case 3:
                    case 4:
                        DeskScreen.this.showFxPanelA(!DeskScreen.this.fxPanelAOpen);
                        node.setColor(Color.WHITE);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        fxBCloseButton.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                switch (event.type) {
                    case 1:
                        node.setColor(DeskScreen.this.configPalette.accent);
                        break;
                    case 3:
                    case 4:
                        DeskScreen.this.showFxPanelB(!DeskScreen.this.fxPanelBOpen);
                        node.setColor(Color.WHITE);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        // Maps the touch to a grid cell. Cells are fxCellSize square and indices are clamped to
        // 0..fxGridSteps, so each side has fxGridSteps + 1 cells.
        fxAGraph.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                int column = (int) ((point.x - node.getX()) / DeskScreen.this.fxCellSize);
                if (column < 0) {
                    column = 0;
                }
                if (column > DeskScreen.this.fxGridSteps) {
                    column = DeskScreen.this.fxGridSteps;
                }
                int row = (int) ((point.y - node.getY()) / DeskScreen.this.fxCellSize);
                if (row < 0) {
                    row = 0;
                }
                if (row > DeskScreen.this.fxGridSteps) {
                    row = DeskScreen.this.fxGridSteps;
                }
                // Only a change of cell moves the marker and sends message 77. Row and column are
                // each divided by fxGridSteps to give 0..1, row first. Example: with fxGridSteps
                // 4, column 3 row 1 sends 0.25 then 0.75.
                if (DeskScreen.this.fxACell[0] != column || DeskScreen.this.fxACell[1] != row) {
                    DeskScreen.this.fxACell[0] = column;
                    DeskScreen.this.fxACell[1] = row;
                    // The marker goes to the cell centre, and the crosshair lines and the round
                    // follow it.
                    DeskScreen.this.fxASquare.setPosition(DeskScreen.this.fxAGraph.getX() + column * DeskScreen.this.fxCellSize + DeskScreen.this.fxCellSize / 2.0F,
                            DeskScreen.this.fxAGraph.getY() + row * DeskScreen.this.fxCellSize + DeskScreen.this.fxCellSize / 2.0F);
                    DeskScreen.this.fxAHLine.setY(DeskScreen.this.fxASquare.getY());
                    DeskScreen.this.fxAVLine.setX(DeskScreen.this.fxASquare.getX());
                    DeskScreen.this.fxARound.setPosition(DeskScreen.this.fxASquare.getX(), DeskScreen.this.fxASquare.getY());
                    DeskScreen.this.app.bridge.send(77, new Object[]{(double) row / DeskScreen.this.fxGridSteps, (double) column / DeskScreen.this.fxGridSteps});
                }
                switch (event.type) {
                    case 1:
                        // Unless latched, holding the graph switches the effect on for the length
                        // of the touch, and release switches it off. The toggle light mirrors
                        // this.
                        if (!DeskScreen.this.fxALatched) {
                            DeskScreen.this.fxAToggle.setActive(true);
                            DeskScreen.this.app.bridge.send(75, DeskScreen.this.fxAToggle.isActive());
                            DeskScreen.this.updateToggleLight(DeskScreen.this.fxAToggle, true);
                            DeskScreen.this.tweens.killTweensOf(DeskScreen.this.fxARound);
                            DeskScreen.this.fxARound.setAlpha(1.0F);
                            Tween.to(DeskScreen.this.fxARound, 14, 0.25F).from(1.0F, 1.0F).target(0.75F, 0.75F).yoyo(true).repeat(-1)
                                    .ease(Interpolation.pow2).start(DeskScreen.this.tweens);
                        }
                        break;
                    case 3:
                    case 4:
                        if (!DeskScreen.this.fxALatched) {
                            DeskScreen.this.fxAToggle.setActive(false);
                            DeskScreen.this.updateToggleLight(DeskScreen.this.fxAToggle, true);
                            DeskScreen.this.app.bridge.send(75, DeskScreen.this.fxAToggle.isActive());
                            DeskScreen.this.tweens.killTweensOf(DeskScreen.this.fxARound);
                            Tween.to(DeskScreen.this.fxARound, 5, 0.5F).target(0.0F).start(DeskScreen.this.tweens);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        fxBGraph.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                int column = (int) ((point.x - node.getX()) / DeskScreen.this.fxCellSize);
                if (column < 0) {
                    column = 0;
                }
                if (column > DeskScreen.this.fxGridSteps) {
                    column = DeskScreen.this.fxGridSteps;
                }
                int row = (int) ((point.y - node.getY()) / DeskScreen.this.fxCellSize);
                if (row < 0) {
                    row = 0;
                }
                if (row > DeskScreen.this.fxGridSteps) {
                    row = DeskScreen.this.fxGridSteps;
                }
                if (DeskScreen.this.fxBCell[0] != column || DeskScreen.this.fxBCell[1] != row) {
                    DeskScreen.this.fxBCell[0] = column;
                    DeskScreen.this.fxBCell[1] = row;
                    DeskScreen.this.fxBSquare.setPosition(DeskScreen.this.fxBGraph.getX() + column * DeskScreen.this.fxCellSize + DeskScreen.this.fxCellSize / 2.0F,
                            DeskScreen.this.fxBGraph.getY() + row * DeskScreen.this.fxCellSize + DeskScreen.this.fxCellSize / 2.0F);
                    DeskScreen.this.fxBHLine.setY(DeskScreen.this.fxBSquare.getY());
                    DeskScreen.this.fxBVLine.setX(DeskScreen.this.fxBSquare.getX());
                    DeskScreen.this.fxBRound.setPosition(DeskScreen.this.fxBSquare.getX(), DeskScreen.this.fxBSquare.getY());
                    DeskScreen.this.app.bridge.send(78, new Object[]{(double) row / DeskScreen.this.fxGridSteps, (double) column / DeskScreen.this.fxGridSteps});
                }
                switch (event.type) {
                    case 1:
                        if (!DeskScreen.this.fxBLatched) {
                            DeskScreen.this.fxBToggle.setActive(true);
                            DeskScreen.this.app.bridge.send(76, DeskScreen.this.fxBToggle.isActive());
                            DeskScreen.this.updateToggleLight(DeskScreen.this.fxBToggle, true);
                            DeskScreen.this.tweens.killTweensOf(DeskScreen.this.fxBRound);
                            DeskScreen.this.fxBRound.setAlpha(1.0F);
                            Tween.to(DeskScreen.this.fxBRound, 14, 0.25F).from(1.0F, 1.0F).target(0.75F, 0.75F).yoyo(true).repeat(-1)
                                    .ease(Interpolation.pow2).start(DeskScreen.this.tweens);
                        }
                        break;
                    case 3:
                    case 4:
                        if (!DeskScreen.this.fxBLatched) {
                            DeskScreen.this.fxBToggle.setActive(false);
                            DeskScreen.this.updateToggleLight(DeskScreen.this.fxBToggle, true);
                            DeskScreen.this.app.bridge.send(76, DeskScreen.this.fxBToggle.isActive());
                            DeskScreen.this.tweens.killTweensOf(DeskScreen.this.fxBRound);
                            Tween.to(DeskScreen.this.fxBRound, 5, 0.5F).target(0.0F).start(DeskScreen.this.tweens);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Type 3 posts AppEvent 43 with the screen point, then falls through to type 4 so both
        // restore white.
        fxASelector.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                switch (event.type) {
                    case 1:
                        DeskScreen.this.fxASelector.setColor(DeskScreen.this.configPalette.accent);
                        DeskScreen.this.fxALabel.setColor(DeskScreen.this.configPalette.accent);
                        break;
                    case 3:
                        {
                            DeskScreen.this.app.post(new AppEvent(43,
                                    new Object[]{Integer.valueOf(event.screenX), Integer.valueOf(event.screenY), Integer.valueOf(0),
                                    Integer.valueOf(0)}));
                        }
                    case 4:
                        DeskScreen.this.fxASelector.setColor(Color.WHITE);
                        DeskScreen.this.fxALabel.setColor(Color.WHITE);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        fxBSelector.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                switch (event.type) {
                    case 1:
                        DeskScreen.this.fxBSelector.setColor(DeskScreen.this.configPalette.accent);
                        DeskScreen.this.fxBLabel.setColor(DeskScreen.this.configPalette.accent);
                        break;
                    case 3:
                        {
                            DeskScreen.this.app.post(new AppEvent(44,
                                    new Object[]{Integer.valueOf(event.screenX), Integer.valueOf(event.screenY), Integer.valueOf(0),
                                    Integer.valueOf(0)}));
                        }
                    case 4:
                        DeskScreen.this.fxBSelector.setColor(Color.WHITE);
                        DeskScreen.this.fxBLabel.setColor(Color.WHITE);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Home spots are centred on each deck, 1 above its bottom edge, at the deck's underside z.
        // Both panels start there, hidden.
        fxPanelAHome = new Vector3(leftDeckBlock.getX() + (leftDeckBlock.getWidth() - fxABox.getWidth()) / 2.0F, leftDeckBlock.getY() + 1.0F, leftDeckBlock.getZ() - leftDeckBlock.getDepth());
        fxPanelBHome = new Vector3(rightDeckBlock.getX() + (rightDeckBlock.getWidth() - fxABox.getWidth()) / 2.0F, fxPanelAHome.y, fxPanelAHome.z);
        // The same default spots the reset buttons glide to. Keep these expressions in step with
        // the reset listeners.
        fxPanelAPosition = new Vector3(leftDeckBlock.getX() + (leftDeckBlock.getWidth() - fxABox.getWidth()) * 0.45F, leftDeckBlock.getY() - fxABox.getHeight() * 0.2F, leftPlatter.getDepth() + 10.0F);
        fxPanelBPosition = new Vector3(rightDeckBlock.getX() + (rightDeckBlock.getWidth() - fxABox.getWidth()) * 0.55F, fxPanelAPosition.y, fxPanelAPosition.z);
        // drag limits (min x, min y, max x, max y) followed by the last touch point
        fxPanelABounds = new float[]{leftDeckBlock.getX() - fxABox.getWidth() - 20.0F, leftDeckBlock.getY() - fxABox.getHeight() - 20.0F, leftDeckBlock.getX() + leftDeckBlock.getWidth() - fxABox.getWidth(), leftDeckBlock.getY() + leftDeckBlock.getHeight() + 20.0F,
                0.0F, 0.0F};
        // With the 1028 × 1200 decks at y -600 and the 440 × 610 boxes, panel A is limited to x
        // -1788..-740 and y -1230..620. Panel B shares the y limits and uses x 300..1348.
        fxPanelBBounds = new float[]{rightDeckBlock.getX(), fxPanelABounds[1], 20.0F + (rightDeckBlock.getX() + rightDeckBlock.getWidth()), fxPanelABounds[3], 0.0F, 0.0F};
        fxPanelANodes.add(fxABox);
        fxPanelANodes.add(fxAToggle);
        fxPanelANodes.add(fxADragButton);
        fxPanelANodes.add(fxAResetButton);
        fxPanelANodes.add(fxACloseButton);
        fxPanelANodes.add(fxASelector);
        fxPanelANodes.add(fxAGraph);
        fxPanelANodes.add(fxAHLine);
        fxPanelANodes.add(fxAVLine);
        fxPanelANodes.add(fxASquare);
        fxPanelANodes.add(fxARound);
        fxPanelBNodes.add(fxBBox);
        fxPanelBNodes.add(fxBToggle);
        fxPanelBNodes.add(fxBDragButton);
        fxPanelBNodes.add(fxBResetButton);
        fxPanelBNodes.add(fxBCloseButton);
        fxPanelBNodes.add(fxBSelector);
        fxPanelBNodes.add(fxBGraph);
        fxPanelBNodes.add(fxBHLine);
        fxPanelBNodes.add(fxBVLine);
        fxPanelBNodes.add(fxBSquare);
        fxPanelBNodes.add(fxBRound);
        fxPanelA.setPosition(fxPanelAHome);
        fxPanelA.setVisible(false);
        fxPanelB.setPosition(fxPanelBHome);
        fxPanelB.setVisible(false);
        // Claims taps on the box body, so touches on the panel surface count as handled instead of
        // reaching nodes behind it.
        fxABox.setClickListener(new Node.ClickListener() {
            @Override
            public boolean onClick(Node node, TouchEvent event) {
                return true;
            }
        }).setConsumeTouch(true);
        fxBBox.setClickListener(new Node.ClickListener() {
            @Override
            public boolean onClick(Node node, TouchEvent event) {
                return true;
            }
        }).setConsumeTouch(true);
        // The lids are 540 wide, centred on each deck's bottom edge, and rotated opposite to the
        // mixer lid on the top edge. The shadows are 20 wider and shifted 10 left to stay centred.
        leftLid = new SpriteNode(lidRegion);
        leftLid.flip(false, true);
        leftLid.setIgnoreDepth(true);
        leftLidShadow = new SpriteNode(lidRegion);
        leftLid.setSize(540, mixerBlock.getDepth() - 25.0F);
        leftLid.setPosition(leftDeckBlock.getX() + (leftDeckBlock.getWidth() - leftLid.getWidth()) / 2.0F, leftDeckBlock.getY() - 0.1F - 0.1F, -leftDeckBlock.getDepth());
        leftLid.setRotationX(90.0F);
        leftLidShadow.setRotationX(90.0F);
        leftLidShadow.setColor(Color.BLACK);
        leftLidShadow.setSize(leftLid.getWidth() + 20.0F, leftLid.getHeight() + 10.0F);
        leftLidShadow.setPosition(leftLid.getX() - 10.0F, leftLid.getY() + 0.1F, leftLid.getZ());
        leftLid.setOrigin(0.0F, 0.0F);
        leftLidShadow.setOrigin(0.0F, 0.0F);
        deskNodes.add(leftLidShadow);
        deskNodes.add(leftLid);
        rightLid = new SpriteNode(lidRegion);
        rightLid.flip(false, true);
        rightLid.setIgnoreDepth(true);
        rightLidShadow = new SpriteNode(lidRegion);
        rightLid.setSize(540, leftLid.getHeight());
        rightLid.setPosition(rightDeckBlock.getX() + (rightDeckBlock.getWidth() - rightLid.getWidth()) / 2.0F, leftLid.getY(), leftLid.getZ());
        rightLid.setRotationX(90.0F);
        rightLidShadow.setRotationX(90.0F);
        rightLidShadow.setColor(Color.BLACK);
        rightLidShadow.setSize(rightLid.getWidth() + 20.0F, rightLid.getHeight() + 10.0F);
        rightLidShadow.setPosition(rightLid.getX() - 10.0F, rightLid.getY() + 0.1F, rightLid.getZ());
        rightLid.setOrigin(0.0F, 0.0F);
        rightLidShadow.setOrigin(0.0F, 0.0F);
        deskNodes.add(rightLidShadow);
        deskNodes.add(rightLid);
        // Shared by the round buttons whose action is posted by a click listener; this listener
        // only animates the press.
        Node.TouchListener roundButtonListener = new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        // Pushes the button down to 0.1 above its highest base, and enlarges the
                        // icon in tops[1]. The button therefore needs at least two tops.
                        button.pushDown(button.bases.get(button.bases.size() - 1).getZ() - button.getZ() + 0.1F);
                        button.tops.get(1).setScale(1.05F, 1.05F);
                        DeskScreen.this.setRoundPressed(button, true);
                        break;
                    case 3:
                    case 4:
                        button.release();
                        button.tops.get(1).setScale(1.0F, 1.0F);
                        DeskScreen.this.setRoundPressed(button, false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
        // Shared by the auto fade, EQ and FX on/off keys. It expects bases 0 = light, 1 = key and
        // tops 0 = text, the order these toggles are built in.
        Node.TouchListener toggleListener = new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button toggle = (Button) node;
                Node light = toggle.bases.get(0);
                Node text = toggle.tops.get(0);
                Node key = toggle.bases.get(1);
                switch (event.type) {
                    case 1:
                        // Type 1 stores the start point with z 0 and falls through, so a press is
                        // checked the same way as a move.
                        node.setUserData(new Vector3(point.x, point.y, 0.0F));
                    case 2:
                        {
                            // z of the stored touch start marks whether the touch became a slide
                            Vector3 start = (Vector3) node.getUserData();
                            if (start.z == 0.0F) {
                                // Moving more than 20 units in x or y from the start turns the
                                // touch into a slide for the rest of the touch. A slide never
                                // turns back into a tap.
                                if (!Utils.isNear(point.x, start.x, 20.0F)
                                        || !Utils.isNear(point.y, start.y, 20.0F)) {
                                    start.z = 1.0F;
                                }
                            } else {
                                float slideX = point.x;
                                // During a slide the key follows the finger, but no further than
                                // 30 units either side of the light.
                                if (slideX < light.getX() - 30.0F) {
                                    slideX = light.getX() - 30.0F;
                                } else if (slideX > light.getX() + 30.0F) {
                                    slideX = light.getX() + 30.0F;
                                }
                                DeskScreen.this.tweens.killTweensOf(text);
                                // The tween is keyed on the text node only so that
                                // killTweensOf(text) can cancel the previous one. Its updater
                                // moves the key held in the tween's user data.
                                Tween.to(text, 0, 0.5F).target(slideX).setUserData(key).ease(Interpolation.pow2Out)
                                        .setUpdater(new Tween.Updater() {
                                    @Override
                                    public void update(Object target, Tween tween, float[] values, float progress, float delta) {
                                        ((Node) tween.getUserData()).setX(values[0]);
                                    }
                                }).start(DeskScreen.this.tweens);
                            }
                            break;
                        }
                    case 3:
                    case 4:
                        // A tap flips the state. A slide sets it from where the key ended: on when
                        // the key is right of the light.
                        if (((Vector3) node.getUserData()).z == 0.0F) {
                            node.setActive(!node.isActive());
                            DeskScreen.this.updateToggleLight(toggle, true);
                        } else {
                            node.setActive(key.getX() > light.getX());
                            DeskScreen.this.updateToggleLight(toggle, true);
                        }
                        // Tag to message: 0 auto fade sends 47, 1 left EQ 33, 2 right EQ 34, 3 FX
                        // A 75, 4 FX B 76.
                        switch (node.getTag()) {
                            case 0:
                                {
                                    DeskScreen.this.app.bridge.send(47, node.isActive());
                                    break;
                                }
                            case 1:
                                {
                                    DeskScreen.this.app.bridge.send(33, node.isActive());
                                    break;
                                }
                            case 2:
                                {
                                    DeskScreen.this.app.bridge.send(34, node.isActive());
                                    break;
                                }
                            case 3:
                                {
                                    // While FX A is latched, graph touches no longer switch the
                                    // effect on and off. The round marker pulses while latched and
                                    // fades out when unlatched.
                                    DeskScreen.this.fxALatched = node.isActive();
                                    DeskScreen.this.app.bridge.send(75, node.isActive());
                                    if (node.isActive()) {
                                        DeskScreen.this.tweens.killTweensOf(DeskScreen.this.fxARound);
                                        DeskScreen.this.fxARound.setAlpha(1.0F);
                                        Tween.to(DeskScreen.this.fxARound, 14, 0.25F).from(1.0F, 1.0F).target(0.75F, 0.75F).yoyo(true)
                                                .repeat(-1).ease(Interpolation.pow2).start(DeskScreen.this.tweens);
                                        break;
                                    }
                                    DeskScreen.this.tweens.killTweensOf(DeskScreen.this.fxARound);
                                    Tween.to(DeskScreen.this.fxARound, 5, 0.5F).target(0.0F).start(DeskScreen.this.tweens);
                                    break;
                                }
                            case 4:
                                {
                                    DeskScreen.this.fxBLatched = node.isActive();
                                    DeskScreen.this.app.bridge.send(76, node.isActive());
                                    if (node.isActive()) {
                                        DeskScreen.this.tweens.killTweensOf(DeskScreen.this.fxBRound);
                                        DeskScreen.this.fxBRound.setAlpha(1.0F);
                                        Tween.to(DeskScreen.this.fxBRound, 14, 0.25F).from(1.0F, 1.0F).target(0.75F, 0.75F).yoyo(true)
                                                .repeat(-1).ease(Interpolation.pow2).start(DeskScreen.this.tweens);
                                        break;
                                    }
                                    DeskScreen.this.tweens.killTweensOf(DeskScreen.this.fxBRound);
                                    Tween.to(DeskScreen.this.fxBRound, 5, 0.5F).target(0.0F).start(DeskScreen.this.tweens);
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
        // Shared by the four left hot cue buttons; the node tag is the index into leftHotCues.
        // Mode 1 (set) or an empty cue shows the pressed colour, a loop cue shows hotCueLoop, and
        // any other set cue shows hotCueSet.
        Node.TouchListener leftHotCueListener = new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                int cue = node.getTag();
                switch (event.type) {
                    case 1:
                        {
                            button.setActive(true);
                            button.pushDown(0.1F);
                            if (DeskScreen.this.leftHotCueMode == 1) {
                                DeskScreen.this.setHotCueColor(button, DeskScreen.this.configPalette.pressed);
                            } else if (!DeskScreen.this.leftHotCues[cue].isSet()) {
                                DeskScreen.this.setHotCueColor(button, DeskScreen.this.configPalette.pressed);
                            } else if (DeskScreen.this.leftHotCues[cue].loop) {
                                DeskScreen.this.setHotCueColor(button, DeskScreen.this.configPalette.hotCueLoop);
                            } else {
                                DeskScreen.this.setHotCueColor(button, DeskScreen.this.configPalette.hotCueSet);
                            }
                            // The current mode is sent with the cue index in message 39. Nothing
                            // is sent on release.
                            DeskScreen.this.app.bridge.send(39, new Object[]{cue, DeskScreen.this.leftHotCueMode});
                            break;
                        }
                    // Release repaints using the same rules as the press.
                    case 3:
                    case 4:
                        button.setActive(false);
                        button.release();
                        if (DeskScreen.this.leftHotCueMode == 1) {
                            DeskScreen.this.setHotCueColor(button, DeskScreen.this.configPalette.pressed);
                            break;
                        }
                        if (!DeskScreen.this.leftHotCues[cue].isSet()) {
                            DeskScreen.this.setHotCueColor(button, DeskScreen.this.configPalette.pressed);
                            break;
                        }
                        if (DeskScreen.this.leftHotCues[cue].loop) {
                            DeskScreen.this.setHotCueColor(button, DeskScreen.this.configPalette.hotCueLoop);
                            break;
                        }
                        DeskScreen.this.setHotCueColor(button, DeskScreen.this.configPalette.hotCueSet);
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
        Node.TouchListener rightHotCueListener = new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                int cue = node.getTag();
                switch (event.type) {
                    case 1:
                        {
                            button.setActive(true);
                            button.pushDown(0.1F);
                            if (DeskScreen.this.rightHotCueMode == 1) {
                                DeskScreen.this.setHotCueColor(button, DeskScreen.this.configPalette.pressed);
                            } else if (!DeskScreen.this.rightHotCues[cue].isSet()) {
                                DeskScreen.this.setHotCueColor(button, DeskScreen.this.configPalette.pressed);
                            } else if (DeskScreen.this.rightHotCues[cue].loop) {
                                DeskScreen.this.setHotCueColor(button, DeskScreen.this.configPalette.hotCueLoop);
                            } else {
                                DeskScreen.this.setHotCueColor(button, DeskScreen.this.configPalette.hotCueSet);
                            }
                            DeskScreen.this.app.bridge.send(40, new Object[]{cue, DeskScreen.this.rightHotCueMode});
                            break;
                        }
                    case 3:
                    case 4:
                        button.setActive(false);
                        button.release();
                        if (DeskScreen.this.rightHotCueMode == 1) {
                            DeskScreen.this.setHotCueColor(button, DeskScreen.this.configPalette.pressed);
                            break;
                        }
                        if (!DeskScreen.this.rightHotCues[cue].isSet()) {
                            DeskScreen.this.setHotCueColor(button, DeskScreen.this.configPalette.pressed);
                            break;
                        }
                        if (DeskScreen.this.rightHotCues[cue].loop) {
                            DeskScreen.this.setHotCueColor(button, DeskScreen.this.configPalette.hotCueLoop);
                            break;
                        }
                        DeskScreen.this.setHotCueColor(button, DeskScreen.this.configPalette.hotCueSet);
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
        new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        button.pushDown(0.1F);
                        DeskScreen.this.setReloopPressed(button, true);
                        break;
                    case 3:
                    case 4:
                        button.release();
                        DeskScreen.this.setReloopPressed(button, false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
        new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Block block = (Block) node;
                switch (event.type) {
                    case 1:
                        block.setDepth(1.0F);
                        break;
                    case 3:
                    case 4:
                        block.setDepth(15.0F);
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
        leftPlay.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        button.pushDown(button.bases.get(button.bases.size() - 1).getZ() - button.getZ() + 0.1F);
                        button.tops.get(1).setScale(1.05F, 1.05F);
                        button.setActive(true);
                        DeskScreen.this.setPlayLight(button, DeskScreen.this.configPalette.playing, true);
                        break;
                    case 3:
                        // AppEvent 15 is posted only if cue was not pressed during this play
                        // press. Holding cue and tapping play suppresses it.
                        if (DeskScreen.this.leftCueIdle) {
                            DeskScreen.this.app.post(new AppEvent(15));
                        }
                    case 4:
                        // Release always resets the cue state and the cue button, and repaints the
                        // light from leftPlaying, since the press lit it as playing regardless.
                        DeskScreen.this.leftCueIdle = true;
                        DeskScreen.this.leftCue.setActive(false);
                        button.release();
                        button.tops.get(1).setScale(1.0F, 1.0F);
                        button.setActive(false);
                        DeskScreen.this.setPlayLight(button, DeskScreen.this.leftPlaying ? DeskScreen.this.configPalette.playing : DeskScreen.this.configPalette.paused, false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        leftCue.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        {
                            button.pushDown(button.bases.get(button.bases.size() - 1).getZ() - button.getZ() + 0.1F);
                            button.tops.get(1).setScale(1.05F, 1.05F);
                            button.setActive(true);
                            DeskScreen.this.setPlayLight(button, DeskScreen.this.configPalette.cueing, true);
                            // Marks cue as held. A play release clears this, which makes the cue
                            // release below send false.
                            DeskScreen.this.leftCueIdle = false;
                            DeskScreen.this.app.bridge.send(51, null);
                            break;
                        }
                    case 3:
                    case 4:
                        {
                            button.setActive(false);
                            // Sends true after a plain cue press and release, and false when play
                            // was released while cue was held.
                            DeskScreen.this.app.bridge.send(52, !DeskScreen.this.leftCueIdle);
                            DeskScreen.this.leftCueIdle = true;
                            button.release();
                            button.tops.get(1).setScale(1.0F, 1.0F);
                            break;
                        }
                    default:
                        break;
                }
                return true;
            }
        });
        rightPlay.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        button.pushDown(button.bases.get(button.bases.size() - 1).getZ() - button.getZ() + 0.1F);
                        button.tops.get(1).setScale(1.05F, 1.05F);
                        button.setActive(true);
                        DeskScreen.this.setPlayLight(button, DeskScreen.this.configPalette.playing, true);
                        break;
                    case 3:
                        if (DeskScreen.this.rightCueIdle) {
                            DeskScreen.this.app.post(new AppEvent(16));
                        }
                    case 4:
                        DeskScreen.this.rightCueIdle = true;
                        DeskScreen.this.rightCue.setActive(false);
                        button.release();
                        button.tops.get(1).setScale(1.0F, 1.0F);
                        button.setActive(false);
                        DeskScreen.this.setPlayLight(button, DeskScreen.this.rightPlaying ? DeskScreen.this.configPalette.playing : DeskScreen.this.configPalette.paused, false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        rightCue.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        {
                            button.pushDown(button.bases.get(button.bases.size() - 1).getZ() - button.getZ() + 0.1F);
                            button.tops.get(1).setScale(1.05F, 1.05F);
                            button.setActive(true);
                            DeskScreen.this.setPlayLight(button, DeskScreen.this.configPalette.cueing, true);
                            DeskScreen.this.rightCueIdle = false;
                            DeskScreen.this.app.bridge.send(53, null);
                            break;
                        }
                    case 3:
                    case 4:
                        {
                            button.setActive(false);
                            DeskScreen.this.app.bridge.send(54, !DeskScreen.this.rightCueIdle);
                            DeskScreen.this.rightCueIdle = true;
                            button.release();
                            button.tops.get(1).setScale(1.0F, 1.0F);
                            break;
                        }
                    default:
                        break;
                }
                return true;
            }
        });
        leftPitchReset.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        button.setActive(true);
                        button.pushDown(0.1F);
                        DeskScreen.this.setSquarePressed(button, true);
                        break;
                    case 3:
                        {
                            DeskScreen.this.app.bridge.send(67, null);
                        }
                    case 4:
                        button.setActive(false);
                        button.release();
                        DeskScreen.this.setSquarePressed(button, false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        rightPitchReset.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        button.setActive(true);
                        button.pushDown(0.1F);
                        DeskScreen.this.setSquarePressed(button, true);
                        break;
                    case 3:
                        {
                            DeskScreen.this.app.bridge.send(68, null);
                        }
                    case 4:
                        button.setActive(false);
                        button.release();
                        DeskScreen.this.setSquarePressed(button, false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        leftSync.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        button.setActive(true);
                        button.pushDown(0.1F);
                        DeskScreen.this.setSquarePressed(button, true);
                        break;
                    case 3:
                        {
                            DeskScreen.this.app.bridge.send(73, null);
                        }
                    case 4:
                        button.setActive(false);
                        button.release();
                        DeskScreen.this.setSquarePressed(button, false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        rightSync.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        button.setActive(true);
                        button.pushDown(0.1F);
                        DeskScreen.this.setSquarePressed(button, true);
                        break;
                    case 3:
                        {
                            DeskScreen.this.app.bridge.send(74, null);
                        }
                    case 4:
                        button.setActive(false);
                        button.release();
                        DeskScreen.this.setSquarePressed(button, false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        fx1Button.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        button.setActive(true);
                        button.pushDown(0.1F);
                        DeskScreen.this.setSquarePressed(button, true);
                        break;
                    case 3:
                        DeskScreen.this.showFxPanelA(!DeskScreen.this.fxPanelAOpen);
                    case 4:
                        button.setActive(false);
                        button.release();
                        DeskScreen.this.setSquarePressed(button, false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        fx2Button.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        button.setActive(true);
                        button.pushDown(0.1F);
                        DeskScreen.this.setSquarePressed(button, true);
                        break;
                    case 3:
                        DeskScreen.this.showFxPanelB(!DeskScreen.this.fxPanelBOpen);
                    case 4:
                        button.setActive(false);
                        button.release();
                        DeskScreen.this.setSquarePressed(button, false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        Node.TouchListener pitchLockListener = new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        button.setActive(true);
                        button.pushDown(0.1F);
                        DeskScreen.this.setSquarePressed(button, true);
                        break;
                    case 3:
                        {
                            // The bridge's answer drives both lock lights, so the two decks always
                            // show the same lock state. Type 4 clears only the touched button.
                            boolean locked = DeskScreen.this.app.bridge.send(70, null);
                            Button leftLock = DeskScreen.this.leftPitchLock;
                            leftLock.setActive(false);
                            leftLock.release();
                            DeskScreen.this.setSquarePressed(leftLock, locked);
                            Button rightLock = DeskScreen.this.rightPitchLock;
                            rightLock.setActive(false);
                            rightLock.release();
                            DeskScreen.this.setSquarePressed(rightLock, locked);
                            break;
                        }
                    case 4:
                        button.setActive(false);
                        button.release();
                        DeskScreen.this.setSquarePressed(button, false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
        leftPitchLock.setTouchListener(pitchLockListener).setConsumeTouch(true);
        rightPitchLock.setTouchListener(pitchLockListener).setConsumeTouch(true);
        leftNext.setTouchListener(roundButtonListener).setConsumeTouch(true);
        leftPrev.setTouchListener(roundButtonListener).setConsumeTouch(true);
        nextButton.setTouchListener(roundButtonListener).setConsumeTouch(true);
        prevButton.setTouchListener(roundButtonListener).setConsumeTouch(true);
        playPauseButton.setTouchListener(roundButtonListener).setConsumeTouch(true);
        nowPlayingButton.setTouchListener(roundButtonListener).setConsumeTouch(true);
        browseButton.setTouchListener(roundButtonListener).setConsumeTouch(true);
        rightNext.setTouchListener(roundButtonListener).setConsumeTouch(true);
        rightPrev.setTouchListener(roundButtonListener).setConsumeTouch(true);
        leftHotCueButtons[0].setTouchListener(leftHotCueListener).setConsumeTouch(true);
        leftHotCueButtons[1].setTouchListener(leftHotCueListener).setConsumeTouch(true);
        leftHotCueButtons[2].setTouchListener(leftHotCueListener).setConsumeTouch(true);
        leftHotCueButtons[3].setTouchListener(leftHotCueListener).setConsumeTouch(true);
        rightHotCueButtons[0].setTouchListener(rightHotCueListener).setConsumeTouch(true);
        rightHotCueButtons[1].setTouchListener(rightHotCueListener).setConsumeTouch(true);
        rightHotCueButtons[2].setTouchListener(rightHotCueListener).setConsumeTouch(true);
        rightHotCueButtons[3].setTouchListener(rightHotCueListener).setConsumeTouch(true);
        leftHotCueButtons[0].setTag(0);
        leftHotCueButtons[1].setTag(1);
        leftHotCueButtons[2].setTag(2);
        leftHotCueButtons[3].setTag(3);
        rightHotCueButtons[0].setTag(0);
        rightHotCueButtons[1].setTag(1);
        rightHotCueButtons[2].setTag(2);
        rightHotCueButtons[3].setTag(3);
        leftSetButton.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        button.pushDown(0.1F);
                        button.bases.get(0).setColor(DeskScreen.this.configPalette.pressed);
                        break;
                    case 3:
                        // Set toggles the left mode between 1 and 0. From delete mode (2) it goes
                        // straight to 1.
                        DeskScreen.this.leftHotCueMode = DeskScreen.this.leftHotCueMode != 1 ? 1 : 0;
                    case 4:
                        button.release();
                        button.bases.get(0).setColor(DeskScreen.this.cueLightColor);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        leftDelButton.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                int deleteMode = 2;
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        button.pushDown(0.1F);
                        button.bases.get(0).setColor(DeskScreen.this.configPalette.pressed);
                        break;
                    case 3:
                        // Del toggles between 2 and 0. From set mode (1) it goes straight to 2.
                        DeskScreen.this.leftHotCueMode = DeskScreen.this.leftHotCueMode == 2 ? 0 : deleteMode;
                    case 4:
                        button.release();
                        button.bases.get(0).setColor(DeskScreen.this.cueLightColor);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        rightSetButton.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        button.pushDown(0.1F);
                        button.bases.get(0).setColor(DeskScreen.this.configPalette.pressed);
                        break;
                    case 3:
                        DeskScreen.this.rightHotCueMode = DeskScreen.this.rightHotCueMode != 1 ? 1 : 0;
                    case 4:
                        button.release();
                        button.bases.get(0).setColor(DeskScreen.this.cueLightColor);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        rightDelButton.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                int deleteMode = 2;
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        button.pushDown(0.1F);
                        button.bases.get(0).setColor(DeskScreen.this.configPalette.pressed);
                        break;
                    case 3:
                        DeskScreen.this.rightHotCueMode = DeskScreen.this.rightHotCueMode == 2 ? 0 : deleteMode;
                    case 4:
                        button.release();
                        button.bases.get(0).setColor(DeskScreen.this.cueLightColor);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        leftLoopIn.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        // Pressed key depth is 1. Release restores 20, the keySize.z the key was
                        // built with.
                        button.bases.get(1).setDepth(1.0F);
                        // Outside edit mode this sends 17. In edit mode it selects loop-in (1) as
                        // the target for platter shifts, or clears it if already selected. Loop
                        // out does the same with 2.
                        if (!DeskScreen.this.leftEditMode) {
                            DeskScreen.this.app.bridge.send(17, null);
                            break;
                        }
                        DeskScreen.this.leftEditTarget = DeskScreen.this.leftEditTarget != 1 ? 1 : 0;
                        break;
                    case 3:
                    case 4:
                        button.bases.get(1).setDepth(20.0F);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        rightLoopIn.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        button.bases.get(1).setDepth(1.0F);
                        if (!DeskScreen.this.rightEditMode) {
                            DeskScreen.this.app.bridge.send(22, null);
                            break;
                        }
                        DeskScreen.this.rightEditTarget = DeskScreen.this.rightEditTarget != 1 ? 1 : 0;
                        break;
                    case 3:
                    case 4:
                        button.bases.get(1).setDepth(20.0F);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        leftLoopOut.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        button.bases.get(1).setDepth(1.0F);
                        if (!DeskScreen.this.leftEditMode) {
                            DeskScreen.this.app.bridge.send(18, null);
                            break;
                        }
                        DeskScreen.this.leftEditTarget = DeskScreen.this.leftEditTarget != 2 ? 2 : 0;
                        break;
                    case 3:
                    case 4:
                        button.bases.get(1).setDepth(20.0F);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        rightLoopOut.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        button.bases.get(1).setDepth(1.0F);
                        if (!DeskScreen.this.rightEditMode) {
                            DeskScreen.this.app.bridge.send(23, null);
                            break;
                        }
                        DeskScreen.this.rightEditTarget = DeskScreen.this.rightEditTarget != 2 ? 2 : 0;
                        break;
                    case 3:
                    case 4:
                        button.bases.get(1).setDepth(20.0F);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        leftReloop.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        button.pushDown(0.1F);
                        DeskScreen.this.setReloopPressed(button, true);
                        break;
                    case 3:
                        {
                            DeskScreen.this.app.bridge.send(16, null);
                        }
                    case 4:
                        button.release();
                        DeskScreen.this.setReloopPressed(button, false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        rightReloop.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        button.pushDown(0.1F);
                        DeskScreen.this.setReloopPressed(button, true);
                        break;
                    case 3:
                        {
                            DeskScreen.this.app.bridge.send(21, null);
                        }
                    case 4:
                        button.release();
                        DeskScreen.this.setReloopPressed(button, false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        // The strip is split into 8 slots, each one cursor wide. slot = touch offset / cursor
        // width, clamped to 0..7. Example: a 400 wide strip has a 50 wide cursor, so a touch 230
        // in is slot 4. The tag holds the current slot, and the cursor moves only when it changes.
        leftLoopDurations.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                int slot = 7;
                int touched = (int) ((point.x - node.getX()) / DeskScreen.this.leftLoopCursor.getWidth());
                if (touched <= 7) {
                    slot = touched;
                }
                if (slot < 0) {
                    slot = 0;
                }
                int changed;
                if (node.getTag() != slot) {
                    node.setTag(slot);
                    DeskScreen.this.updateLoopCursor(1);
                    changed = 1;
                } else {
                    changed = 0;
                }
                switch (event.type) {
                    case 1:
                        // Records whether the bridge returned true for the press. Drags send only
                        // on a slot change and can turn this true, but never back to false.
                        DeskScreen.this.leftLoopChanged = DeskScreen.this.app.bridge.send(15, new Object[]{slot, false});
                        break;
                    case 2:
                        if (changed != 0) {
                            boolean looped = DeskScreen.this.app.bridge.send(15, new Object[]{slot, false});
                            if (!DeskScreen.this.leftLoopChanged) {
                                DeskScreen.this.leftLoopChanged = looped;
                            }
                        }
                        break;
                    case 3:
                    case 4:
                        {
                            // If any send during the touch returned true, the slot is committed
                            // with true. Otherwise release sends message 16, the same message the
                            // left reloop button sends.
                            if (DeskScreen.this.leftLoopChanged) {
                                DeskScreen.this.app.bridge.send(15, new Object[]{slot, true});
                                break;
                            }
                            DeskScreen.this.app.bridge.send(16, null);
                            break;
                        }
                    default:
                        break;
                }
                return true;
            }
        });
        rightLoopDurations.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                int slot = 7;
                int touched = (int) ((point.x - node.getX()) / DeskScreen.this.rightLoopCursor.getWidth());
                if (touched <= 7) {
                    slot = touched;
                }
                if (slot < 0) {
                    slot = 0;
                }
                int changed;
                if (node.getTag() != slot) {
                    node.setTag(slot);
                    DeskScreen.this.updateLoopCursor(2);
                    changed = 1;
                } else {
                    changed = 0;
                }
                switch (event.type) {
                    case 1:
                        DeskScreen.this.rightLoopChanged = DeskScreen.this.app.bridge.send(20, new Object[]{slot, false});
                        break;
                    case 2:
                        if (changed != 0) {
                            boolean looped = DeskScreen.this.app.bridge.send(20, new Object[]{slot, false});
                            if (!DeskScreen.this.rightLoopChanged) {
                                DeskScreen.this.rightLoopChanged = looped;
                            }
                        }
                        break;
                    case 3:
                    case 4:
                        {
                            if (DeskScreen.this.rightLoopChanged) {
                                DeskScreen.this.app.bridge.send(20, new Object[]{slot, true});
                                break;
                            }
                            DeskScreen.this.app.bridge.send(21, null);
                            break;
                        }
                    default:
                        break;
                }
                return true;
            }
        });
        shiftLeft.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        button.pushDown(0.1F);
                        DeskScreen.this.setSquarePressed(button, true);
                        break;
                    case 3:
                        {
                            DeskScreen.this.app.bridge.send(48, null);
                        }
                    case 4:
                        button.release();
                        DeskScreen.this.setSquarePressed(button, false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        shiftRight.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        button.pushDown(0.1F);
                        DeskScreen.this.setSquarePressed(button, true);
                        break;
                    case 3:
                        {
                            DeskScreen.this.app.bridge.send(49, null);
                        }
                    case 4:
                        button.release();
                        DeskScreen.this.setSquarePressed(button, false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        shiftCenter.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                switch (event.type) {
                    case 1:
                        button.pushDown(0.1F);
                        DeskScreen.this.setSquarePressed(button, true);
                        break;
                    case 3:
                        {
                            DeskScreen.this.app.bridge.send(50, null);
                        }
                    case 4:
                        button.release();
                        DeskScreen.this.setSquarePressed(button, false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        leftFadeTime.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                switch (event.type) {
                    case 1:
                        node.setActive(true);
                        DeskScreen.this.leftFadeLabel.setColor(DeskScreen.this.leftFadeTime.pressed.getColor());
                        break;
                    case 3:
                        {
                            DeskScreen.this.app.post(new AppEvent(36,
                                    new Object[]{Integer.valueOf(event.screenX), Integer.valueOf(event.screenY), Integer.valueOf(0),
                                    Integer.valueOf(0)}));
                        }
                    case 4:
                        node.setActive(false);
                        DeskScreen.this.leftFadeLabel.setColor(DeskScreen.this.leftFadeTime.normal.getColor());
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        rightFadeTime.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                switch (event.type) {
                    case 1:
                        node.setActive(true);
                        DeskScreen.this.rightFadeLabel.setColor(DeskScreen.this.leftFadeTime.pressed.getColor());
                        break;
                    case 3:
                        {
                            DeskScreen.this.app.post(new AppEvent(37,
                                    new Object[]{Integer.valueOf(event.screenX), Integer.valueOf(event.screenY), Integer.valueOf(0),
                                    Integer.valueOf(0)}));
                        }
                    case 4:
                        node.setActive(false);
                        DeskScreen.this.rightFadeLabel.setColor(DeskScreen.this.leftFadeTime.normal.getColor());
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        autoFadeTime.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                switch (event.type) {
                    case 1:
                        node.setActive(true);
                        DeskScreen.this.autoFadeLabel.setColor(DeskScreen.this.leftFadeTime.pressed.getColor());
                        break;
                    case 3:
                        {
                            DeskScreen.this.app.post(new AppEvent(38,
                                    new Object[]{Integer.valueOf(event.screenX), Integer.valueOf(event.screenY), Integer.valueOf(0),
                                    Integer.valueOf(0)}));
                        }
                    case 4:
                        node.setActive(false);
                        DeskScreen.this.autoFadeLabel.setColor(DeskScreen.this.leftFadeTime.normal.getColor());
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setConsumeTouch(true);
        crossfaderPath.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                // Travel runs from 120 to 430 past the path's left edge, 310 units in all.
                // Example: 275 past the edge gives (275 − 120) / 310 = 0.5. The 120 matches the
                // inset of the crossfader bars.
                float pathLeft = DeskScreen.this.crossfaderPath.getX() - DeskScreen.this.crossfaderPath.getOriginX();
                float maxX = pathLeft + 430.0F;
                float minX = 120.0F + pathLeft;
                float sliderX = point.x;
                if (sliderX < minX) {
                    sliderX = minX;
                } else if (sliderX > maxX) {
                    sliderX = maxX;
                }
                float value = (sliderX - minX) / (maxX - minX);
                // Stored for every event type so the warning refresh sees the live value.
                DeskScreen.this.crossfaderValue = value;
                switch (event.type) {
                    case 1:
                    case 2:
                        {
                            DeskScreen.this.crossfaderSlider.setX(sliderX);
                            DeskScreen.this.app.bridge.send(9, new Object[]{value, false});
                            break;
                        }
                    case 3:
                    case 4:
                        {
                            DeskScreen.this.crossfaderSlider.setX(sliderX);
                            DeskScreen.this.app.bridge.send(9, new Object[]{value, true});
                            break;
                        }
                    default:
                        break;
                }
                return true;
            }
        });
        // Shared by both tempo tracks; the node tag picks the deck (0 left, 1 right). The usable
        // travel is the track height less tempoTrackInset at each end.
        Node.TouchListener tempoListener = new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                int deck = node.getTag();
                float minY = node.getY() + DeskScreen.this.tempoTrackInset;
                float maxY = node.getY() + node.getHeight() - DeskScreen.this.tempoTrackInset;
                switch (event.type) {
                    case 1:
                        {
                            float y = point.y;
                            if (y < minY) {
                                y = minY;
                            } else if (y > maxY) {
                                y = maxY;
                            }
                            // The top of the travel is fraction 0 (tempo 0.5), the bottom is
                            // fraction 1 (tempo 1.5), and the middle is tempo 1.0. Example: a tap
                            // a quarter of the way down gives fraction 0.25 and tempo 0.75.
                            double fraction = 1.0 - (y - minY) / (maxY - minY);
                            double tempo = fraction + 0.5;
                            if (deck == 0) {
                                double change = DeskScreen.this.leftTempo - tempo;
                                // A tap moves the slider only if it would change the tempo by more
                                // than 0.08. A tap close to the current value just shows the
                                // tooltip, so grabbing the knob does not nudge the tempo.
                                if ((change < 0.0 ? -change : change) > 0.08) {
                                    DeskScreen.this.leftTempoSlider.setY(y);
                                    DeskScreen.this.leftTempo = tempo;
                                    DeskScreen.this.app.bridge.send(65, DeskScreen.this.leftTempo);
                                    DeskScreen.this.tweens.killTweensOf(DeskScreen.this.leftTempoBar);
                                    // The accent bar hangs from the top of the travel down to the
                                    // slider. Its height is fraction × tempoBarLength, and its Y
                                    // is moved so its top edge stays fixed.
                                    float barHeight = (float) (DeskScreen.this.tempoBarLength * fraction);
                                    float barY = DeskScreen.this.leftTempoTrack.getY() + DeskScreen.this.leftTempoTrack.getHeight() - DeskScreen.this.tempoTrackInset - barHeight;
                                    Tween.to(DeskScreen.this.leftTempoBar, 7, 0.5F).target(barHeight).ease(Interpolation.pow2Out).start(DeskScreen.this.tweens);
                                    Tween.to(DeskScreen.this.leftTempoBar, 1, 0.5F).target(barY).ease(Interpolation.pow2Out).start(DeskScreen.this.tweens);
                                    // The tooltip shows the change from normal speed, formatted to
                                    // one place. Example: tempo 1.08 gives 8.0 before the percent
                                    // sign.
                                    DeskScreen.this.showTooltip(Utils.format(DeskScreen.this.leftTempo * 100.0 - 100.0, 1) + "%", true, DeskScreen.this.leftTempoSlider.getX(),
                                            DeskScreen.this.leftTempoSlider.getY(), DeskScreen.this.leftTempoSlider.getZ() + DeskScreen.this.leftTempoSlider.getDepth() + 20.0F);
                                    DeskScreen.this.updateTempoLabel(0);
                                } else {
                                    DeskScreen.this.showTooltip(Utils.format(DeskScreen.this.leftTempo * 100.0 - 100.0, 1) + "%", true, DeskScreen.this.leftTempoSlider.getX(),
                                            DeskScreen.this.leftTempoSlider.getY(), DeskScreen.this.leftTempoSlider.getZ() + DeskScreen.this.leftTempoSlider.getDepth() + 20.0F);
                                }
                                // A later drag is measured relative to this point, not as an
                                // absolute position.
                                DeskScreen.this.leftTempoDragY = point.y;
                                break;
                            }
                            double change = DeskScreen.this.rightTempo - tempo;
                            if ((change < 0.0 ? -change : change) > 0.08) {
                                DeskScreen.this.rightTempoSlider.setY(y);
                                DeskScreen.this.rightTempo = tempo;
                                DeskScreen.this.app.bridge.send(66, DeskScreen.this.rightTempo);
                                DeskScreen.this.tweens.killTweensOf(DeskScreen.this.rightTempoBar);
                                float barHeight = (float) (DeskScreen.this.tempoBarLength * fraction);
                                float barY = DeskScreen.this.rightTempoTrack.getY() + DeskScreen.this.rightTempoTrack.getHeight() - DeskScreen.this.tempoTrackInset - barHeight;
                                Tween.to(DeskScreen.this.rightTempoBar, 7, 0.5F).target(barHeight).ease(Interpolation.pow2Out).start(DeskScreen.this.tweens);
                                Tween.to(DeskScreen.this.rightTempoBar, 1, 0.5F).target(barY).ease(Interpolation.pow2Out).start(DeskScreen.this.tweens);
                                DeskScreen.this.showTooltip(Utils.format(DeskScreen.this.rightTempo * 100.0 - 100.0, 1) + "%", true, DeskScreen.this.rightTempoSlider.getX(),
                                        DeskScreen.this.rightTempoSlider.getY(), DeskScreen.this.rightTempoSlider.getZ() + DeskScreen.this.rightTempoSlider.getDepth() + 20.0F);
                                DeskScreen.this.updateTempoLabel(1);
                            } else {
                                DeskScreen.this.showTooltip(Utils.format(DeskScreen.this.rightTempo * 100.0 - 100.0, 1) + "%", true, DeskScreen.this.rightTempoSlider.getX(),
                                        DeskScreen.this.rightTempoSlider.getY(), DeskScreen.this.rightTempoSlider.getZ() + DeskScreen.this.rightTempoSlider.getDepth() + 20.0F);
                            }
                            DeskScreen.this.rightTempoDragY = point.y;
                            break;
                        }
                    case 2:
                        {
                            if (deck == 0) {
                                // Dragging down (Y decreasing) raises the tempo. The step is
                                // scaled by the whole track height, not the inset travel, so
                                // moving the full track height changes the tempo by 0.5.
                                double dragged = DeskScreen.this.leftTempoDragY - point.y;
                                DeskScreen.this.leftTempoDragY = point.y;
                                double step = dragged * 0.5 / node.getHeight();
                                DeskScreen.this.leftTempo += step;
                                // Clamped to 0.5..1.5, the same range the tap mapping produces.
                                if (DeskScreen.this.leftTempo < 0.5) {
                                    DeskScreen.this.leftTempo = 0.5;
                                } else if (DeskScreen.this.leftTempo > 1.5) {
                                    DeskScreen.this.leftTempo = 1.5;
                                }
                                double fraction = DeskScreen.this.leftTempo - 0.5;
                                System.out.println(fraction);
                                // Inverse of the tap mapping: fraction = tempo − 0.5, so tempo 1.0
                                // puts the slider in the middle of the travel.
                                DeskScreen.this.leftTempoSlider.setY((float) (minY + (1.0 - fraction) * (maxY - minY)));
                                DeskScreen.this.app.bridge.send(65, DeskScreen.this.leftTempo);
                                DeskScreen.this.tweens.killTweensOf(DeskScreen.this.leftTempoBar);
                                float barHeight = (float) (DeskScreen.this.tempoBarLength * fraction);
                                float barY = DeskScreen.this.leftTempoTrack.getY() + DeskScreen.this.leftTempoTrack.getHeight() - DeskScreen.this.tempoTrackInset - barHeight;
                                // While dragging, the bar is set directly. The 0.5 s tweens are
                                // used only for taps, and any running tween is killed first so it
                                // cannot overwrite these values.
                                DeskScreen.this.leftTempoBar.setHeight(barHeight);
                                DeskScreen.this.leftTempoBar.setY(barY);
                                DeskScreen.this.showTooltip(Utils.format(DeskScreen.this.leftTempo * 100.0 - 100.0, 1) + "%", true, DeskScreen.this.leftTempoSlider.getX(),
                                        DeskScreen.this.leftTempoSlider.getY(), DeskScreen.this.leftTempoSlider.getZ() + DeskScreen.this.leftTempoSlider.getDepth() + 20.0F);
                                DeskScreen.this.updateTempoLabel(0);
                                break;
                            }
                            // Right deck, same steps with message 66.
                            double dragged = DeskScreen.this.rightTempoDragY - point.y;
                            DeskScreen.this.rightTempoDragY = point.y;
                            double step = dragged * 0.5 / node.getHeight();
                            DeskScreen.this.rightTempo += step;
                            if (DeskScreen.this.rightTempo < 0.5) {
                                DeskScreen.this.rightTempo = 0.5;
                            } else if (DeskScreen.this.rightTempo > 1.5) {
                                DeskScreen.this.rightTempo = 1.5;
                            }
                            double fraction = DeskScreen.this.rightTempo - 0.5;
                            System.out.println(fraction);
                            DeskScreen.this.rightTempoSlider.setY((float) (minY + (1.0 - fraction) * (maxY - minY)));
                            DeskScreen.this.app.bridge.send(66, DeskScreen.this.rightTempo);
                            DeskScreen.this.tweens.killTweensOf(DeskScreen.this.rightTempoBar);
                            float barHeight = (float) (DeskScreen.this.tempoBarLength * fraction);
                            float barY = DeskScreen.this.rightTempoTrack.getY() + DeskScreen.this.rightTempoTrack.getHeight() - DeskScreen.this.tempoTrackInset - barHeight;
                            DeskScreen.this.rightTempoBar.setHeight(barHeight);
                            DeskScreen.this.rightTempoBar.setY(barY);
                            DeskScreen.this.showTooltip(Utils.format(DeskScreen.this.rightTempo * 100.0 - 100.0, 1) + "%", true, DeskScreen.this.rightTempoSlider.getX(),
                                    DeskScreen.this.rightTempoSlider.getY(), DeskScreen.this.rightTempoSlider.getZ() + DeskScreen.this.rightTempoSlider.getDepth() + 20.0F);
                            DeskScreen.this.updateTempoLabel(1);
                            break;
                        }
                    case 3:
                    case 4:
                        // Release only hides the tooltip; the tempo was already sent on press and
                        // drag.
                        DeskScreen.this.showTooltip(null, false, 0.0F, 0.0F, 0.0F);
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
        // Shared by both volume paths, tag 0 left and 1 right. The 13 unit margins match
        // volumeBarLength (path height − 26) and the bar's start 13 above the path bottom.
        Node.TouchListener volumeListener = new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                int deck = node.getTag();
                float minY = 13.0F + node.getY();
                float maxY = node.getY() + node.getHeight() - 13.0F;
                float y = point.y;
                if (y < minY) {
                    y = minY;
                } else if (y > maxY) {
                    y = maxY;
                }
                // 0 at the bottom margin, 1 at the top. Example: a path 226 high gives 200 of
                // travel, so a touch 63 above its bottom is 50 into the travel, volume 0.25.
                float volume = (y - minY) / (maxY - minY);
                switch (event.type) {
                    case 1:
                    case 2:
                        {
                            if (deck == 0) {
                                DeskScreen.this.leftVolumeSlider.setY(y);
                                DeskScreen.this.leftVolume = volume;
                                // The second argument is false while touching and true on release
                                // (types 3 and 4), which marks the final value.
                                DeskScreen.this.app.bridge.send(13, new Object[]{volume, false});
                                DeskScreen.this.tweens.killTweensOf(DeskScreen.this.leftVolumeBar);
                                Tween.to(DeskScreen.this.leftVolumeBar, 7, 0.5F).target(DeskScreen.this.volumeBarLength * volume).ease(Interpolation.pow2Out)
                                        .start(DeskScreen.this.tweens);
                                // The integer cast truncates, so 0.999 shows 99% and only the very
                                // top shows 100%.
                                DeskScreen.this.showTooltip((int) (volume * 100.0F) + "%", true, DeskScreen.this.leftVolumeSlider.getX(), DeskScreen.this.leftVolumeSlider.getY(),
                                        DeskScreen.this.leftVolumeSlider.getZ() + DeskScreen.this.leftVolumeSlider.getDepth() + 10.0F);
                                break;
                            }
                            DeskScreen.this.rightVolumeSlider.setY(y);
                            DeskScreen.this.rightVolume = volume;
                            DeskScreen.this.app.bridge.send(14, new Object[]{volume, false});
                            DeskScreen.this.tweens.killTweensOf(DeskScreen.this.rightVolumeBar);
                            Tween.to(DeskScreen.this.rightVolumeBar, 7, 0.5F).target(DeskScreen.this.volumeBarLength * volume).ease(Interpolation.pow2Out).start(DeskScreen.this.tweens);
                            DeskScreen.this.showTooltip((int) (volume * 100.0F) + "%", true, DeskScreen.this.rightVolumeSlider.getX(), DeskScreen.this.rightVolumeSlider.getY(),
                                    DeskScreen.this.leftVolumeSlider.getZ() + DeskScreen.this.rightVolumeSlider.getDepth() + 10.0F);
                            break;
                        }
                    case 3:
                    case 4:
                        if (deck == 0) {
                            DeskScreen.this.leftVolumeSlider.setY(y);
                            DeskScreen.this.leftVolume = volume;
                            DeskScreen.this.app.bridge.send(13, new Object[]{volume, true});
                            DeskScreen.this.tweens.killTweensOf(DeskScreen.this.leftVolumeBar);
                            Tween.to(DeskScreen.this.leftVolumeBar, 7, 0.5F).target(volume * DeskScreen.this.volumeBarLength).ease(Interpolation.pow2Out).start(DeskScreen.this.tweens);
                        } else {
                            DeskScreen.this.rightVolumeSlider.setY(y);
                            DeskScreen.this.rightVolume = volume;
                            DeskScreen.this.app.bridge.send(14, new Object[]{volume, true});
                            DeskScreen.this.tweens.killTweensOf(DeskScreen.this.rightVolumeBar);
                            Tween.to(DeskScreen.this.rightVolumeBar, 7, 0.5F).target(volume * DeskScreen.this.volumeBarLength).ease(Interpolation.pow2Out).start(DeskScreen.this.tweens);
                        }
                        DeskScreen.this.showTooltip(null, false, 0.0F, 0.0F, 0.0F);
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
        new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                float maxAngle = 315.0F;
                Knob knob = (Knob) node.getUserData();
                switch (event.type) {
                    case 1:
                        knob.setColor(DeskScreen.this.configPalette.accent);
                    case 2:
                        {
                            float dx = point.x - node.getX();
                            float slope = (float) Math.atan((point.y - node.getY()) / dx) * 57.295776F;
                            float angle;
                            if (point.x < node.getX()) {
                                angle = slope + 270.0F;
                            } else {
                                angle = slope + 90.0F;
                            }
                            if (angle < 0.0F) {
                                angle += 360.0F;
                            }
                            if (angle > 360.0F) {
                                angle -= 360.0F;
                            }
                            knob.setRotation(!(angle > maxAngle) ? angle < 45.0F ? 45.0F : angle : maxAngle);
                            break;
                        }
                    case 3:
                    case 4:
                        DeskScreen.this.styleKnob(knob);
                        knob.release();
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
        // Shared by the volume knob and the four control knobs. It relies on the base order used
        // when they are built: index 1 is the ArcSprite and index 3 the Knob cap. Adding or
        // reordering bases breaks these casts.
        Node.TouchListener knobListener = new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Button button = (Button) node;
                Knob knob = (Knob) button.bases.get(3);
                ArcSprite arc = (ArcSprite) button.bases.get(1);
                KnobDrag drag = null;
                if (node.getUserData() != null) {
                    drag = (KnobDrag) node.getUserData();
                }
                switch (event.type) {
                    case 1:
                        {
                            // The drag state lives in the node's user data. Types 2, 3 and 4 read
                            // it, so they depend on a type 1 having run for this node.
                            KnobDrag start = new KnobDrag(point);
                            start.angle = knob.getRotation();
                            node.setUserData(start);
                            knob.setTopColor(DeskScreen.this.configPalette.accent);
                            break;
                        }
                    case 2:
                        {
                            drag.update(point, node.getX(), node.getY());
                            // The rotation is held between knobMinAngle and knobMaxAngle.
                            if (drag.angle > DeskScreen.this.knobMaxAngle) {
                                drag.angle = DeskScreen.this.knobMaxAngle;
                            } else if (drag.angle < DeskScreen.this.knobMinAngle) {
                                drag.angle = DeskScreen.this.knobMinAngle;
                            }
                            knob.setRotation(drag.angle);
                            // The value runs from 0 at knobMaxAngle (the starting rotation) to 1
                            // at knobMinAngle, and the arc sweeps the same turned amount. Example:
                            // if the limits were 45 and 315, an angle of 180 would give 135 / 270
                            // = 0.5.
                            float turned = DeskScreen.this.knobMaxAngle - drag.angle;
                            arc.setSweep(turned);
                            Object[] args = {turned / (DeskScreen.this.knobMaxAngle - DeskScreen.this.knobMinAngle), false};
                            // Tag to message: 0 (volume knob) sends 29, tags 1..4 (control knobs)
                            // send 25..28.
                            switch (node.getTag()) {
                                case 0:
                                    {
                                        DeskScreen.this.app.bridge.send(29, args);
                                        break;
                                    }
                                case 1:
                                    {
                                        DeskScreen.this.app.bridge.send(25, args);
                                        break;
                                    }
                                case 2:
                                    {
                                        DeskScreen.this.app.bridge.send(26, args);
                                        break;
                                    }
                                case 3:
                                    {
                                        DeskScreen.this.app.bridge.send(27, args);
                                        break;
                                    }
                                case 4:
                                    {
                                        DeskScreen.this.app.bridge.send(28, args);
                                        break;
                                    }
                                default:
                                    break;
                            }
                            break;
                        }
                    case 3:
                    case 4:
                        {
                            knob.setTopColor(Color.WHITE);
                            // Release resends the last angle with the final flag true.
                            Object[] args = {(DeskScreen.this.knobMaxAngle - drag.angle) / (DeskScreen.this.knobMaxAngle - DeskScreen.this.knobMinAngle), true};
                            switch (node.getTag()) {
                                case 0:
                                    {
                                        DeskScreen.this.app.bridge.send(29, args);
                                        break;
                                    }
                                case 1:
                                    {
                                        DeskScreen.this.app.bridge.send(25, args);
                                        break;
                                    }
                                case 2:
                                    {
                                        DeskScreen.this.app.bridge.send(26, args);
                                        break;
                                    }
                                case 3:
                                    {
                                        DeskScreen.this.app.bridge.send(27, args);
                                        break;
                                    }
                                case 4:
                                    {
                                        DeskScreen.this.app.bridge.send(28, args);
                                        break;
                                    }
                                default:
                                    break;
                            }
                            break;
                        }
                    default:
                        break;
                }
                return true;
            }
        };
        new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                Object[] state;
                Knob knob;
                KnobDrag drag;
                try {
                    state = (Object[]) node.getUserData();
                    knob = (Knob) state[0];
                    drag = (KnobDrag) state[1];
                } catch (ClassCastException e) {
                    knob = (Knob) node.getUserData();
                    state = new Object[2];
                    state[0] = knob;
                    node.setUserData(state);
                    drag = null;
                }
                switch (event.type) {
                    case 1:
                        {
                            KnobDrag start = new KnobDrag(point);
                            start.angle = knob.getRotation();
                            state[1] = start;
                            break;
                        }
                    case 2:
                        drag.update(point, node.getX(), node.getY());
                        if (drag.angle > DeskScreen.this.knobMaxAngle) {
                            drag.angle = DeskScreen.this.knobMaxAngle;
                        } else if (drag.angle < DeskScreen.this.knobMinAngle) {
                            drag.angle = DeskScreen.this.knobMinAngle;
                        }
                        knob.setRotation(drag.angle);
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
        this.leftVolumePath.setTouchListener(volumeListener);
        rightVolumePath.setTouchListener(volumeListener);
        this.leftTempoTrack.setTouchListener(tempoListener);
        rightTempoTrack.setTouchListener(tempoListener);
        // At rest a knob stands over its platter's bevel, which hides the track beneath it: a press on the knob works the track.
        leftTempoSlider.setTouchListener((node, point, event) -> tempoListener.onTouch(leftTempoTrack, point, event));
        rightTempoSlider.setTouchListener((node, point, event) -> tempoListener.onTouch(rightTempoTrack, point, event));
        // Keys sink to depth 0.1 when pressed and return to 10 on release.
        Node.TouchListener keyListener = new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                switch (event.type) {
                    case 1:
                        node.setDepth(0.1F);
                        DeskScreen.this.setKeyPressed((Key3D) node, true);
                        break;
                    case 3:
                    case 4:
                        node.setDepth(10.0F);
                        DeskScreen.this.setKeyPressed((Key3D) node, false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
        // Every node in keyNodes gets the same listener and is made touchable on the desk stage.
        for (Node key : keyNodes) {
            key.setTouchListener(keyListener);
            deckStage.addTouchable(key);
        }
        deckStage.addTouchable(fxADragButton);
        deckStage.addTouchable(fxAResetButton);
        deckStage.addTouchable(fxACloseButton);
        deckStage.addTouchable(fxAToggle);
        deckStage.addTouchable(fxAGraph);
        deckStage.addTouchable(fxASelector);
        deckStage.addTouchable(fxABox);
        deckStage.addTouchable(fxBDragButton);
        deckStage.addTouchable(fxBResetButton);
        deckStage.addTouchable(fxBCloseButton);
        deckStage.addTouchable(fxBToggle);
        deckStage.addTouchable(fxBGraph);
        deckStage.addTouchable(fxBSelector);
        deckStage.addTouchable(fxBBox);
        deckStage.addTouchable(leftPlay);
        deckStage.addTouchable(leftCue);
        deckStage.addTouchable(leftNext);
        deckStage.addTouchable(leftPrev);
        deckStage.addTouchable(nextButton);
        deckStage.addTouchable(prevButton);
        deckStage.addTouchable(playPauseButton);
        deckStage.addTouchable(nowPlayingButton);
        deckStage.addTouchable(browseButton);
        deckStage.addTouchable(rightPlay);
        deckStage.addTouchable(rightCue);
        deckStage.addTouchable(rightNext);
        deckStage.addTouchable(rightPrev);
        deckStage.addTouchable(leftHotCueButtons[0]);
        deckStage.addTouchable(leftHotCueButtons[1]);
        deckStage.addTouchable(leftHotCueButtons[2]);
        deckStage.addTouchable(leftHotCueButtons[3]);
        deckStage.addTouchable(rightHotCueButtons[0]);
        deckStage.addTouchable(rightHotCueButtons[1]);
        deckStage.addTouchable(rightHotCueButtons[2]);
        deckStage.addTouchable(rightHotCueButtons[3]);
        deckStage.addTouchable(leftSetButton);
        deckStage.addTouchable(leftDelButton);
        deckStage.addTouchable(rightSetButton);
        deckStage.addTouchable(rightDelButton);
        deckStage.addTouchable(leftLoopIn);
        deckStage.addTouchable(leftLoopOut);
        deckStage.addTouchable(leftReloop);
        deckStage.addTouchable(rightLoopIn);
        deckStage.addTouchable(rightLoopOut);
        deckStage.addTouchable(rightReloop);
        deckStage.addTouchable(rotateButton);
        deckStage.addTouchable(leftShuffle);
        deckStage.addTouchable(rightShuffle);
        deckStage.addTouchable(this.leftTempoTrack);
        deckStage.addTouchable(rightTempoTrack);
        deckStage.addTouchable(leftTempoSlider);
        deckStage.addTouchable(rightTempoSlider);
        deckStage.addTouchable(leftRepeat);
        deckStage.addTouchable(rightRepeat);
        deckStage.addTouchable(leftPitchReset);
        deckStage.addTouchable(rightPitchReset);
        deckStage.addTouchable(leftPitchLock);
        deckStage.addTouchable(rightPitchLock);
        deckStage.addTouchable(leftSync);
        deckStage.addTouchable(rightSync);
        deckStage.addTouchable(fx1Button);
        deckStage.addTouchable(fx2Button);
        deckStage.addTouchable(leftLoopDurations);
        deckStage.addTouchable(rightLoopDurations);
        deckStage.addTouchable(shiftLeft);
        deckStage.addTouchable(shiftRight);
        deckStage.addTouchable(shiftCenter);
        deckStage.addTouchable(leftFadeTime);
        deckStage.addTouchable(rightFadeTime);
        deckStage.addTouchable(autoFadeTime);
        // The round buttons' touch listener animates them, while these click listeners post the
        // AppEvents.
        nowPlayingButton.setClickListener(new Node.ClickListener() {
            @Override
            public boolean onClick(Node node, TouchEvent event) {
                DeskScreen.this.app.post(new AppEvent(34));
                return true;
            }
        });
        browseButton.setClickListener(new Node.ClickListener() {
            @Override
            public boolean onClick(Node node, TouchEvent event) {
                DeskScreen.this.app.post(new AppEvent(35));
                return true;
            }
        });
        playPauseButton.setClickListener(new Node.ClickListener() {
            @Override
            public boolean onClick(Node node, TouchEvent event) {
                DeskScreen.this.app.post(new AppEvent(14));
                return true;
            }
        });
        nextButton.setClickListener(new Node.ClickListener() {
            @Override
            public boolean onClick(Node node, TouchEvent event) {
                DeskScreen.this.app.post(new AppEvent(17));
                return true;
            }
        });
        leftNext.setClickListener(new Node.ClickListener() {
            @Override
            public boolean onClick(Node node, TouchEvent event) {
                DeskScreen.this.app.post(new AppEvent(18));
                return true;
            }
        });
        rightNext.setClickListener(new Node.ClickListener() {
            @Override
            public boolean onClick(Node node, TouchEvent event) {
                DeskScreen.this.app.post(new AppEvent(19));
                return true;
            }
        });
        prevButton.setClickListener(new Node.ClickListener() {
            @Override
            public boolean onClick(Node node, TouchEvent event) {
                DeskScreen.this.app.post(new AppEvent(20));
                return true;
            }
        });
        leftPrev.setClickListener(new Node.ClickListener() {
            @Override
            public boolean onClick(Node node, TouchEvent event) {
                DeskScreen.this.app.post(new AppEvent(21));
                return true;
            }
        });
        rightPrev.setClickListener(new Node.ClickListener() {
            @Override
            public boolean onClick(Node node, TouchEvent event) {
                DeskScreen.this.app.post(new AppEvent(22));
                return true;
            }
        });
        // The new state is the opposite of the node's active flag. The bridge is told first, then
        // setShuffle updates the view for deck 1.
        leftShuffle.setClickListener(new Node.ClickListener() {
            @Override
            public boolean onClick(Node node, TouchEvent event) {
                boolean shuffle;
                if (!DeskScreen.this.leftShuffle.isActive()) {
                    shuffle = true;
                } else {
                    shuffle = false;
                }
                DeskScreen.this.app.bridge.send(61, shuffle);
                DeskScreen.this.setShuffle(1, shuffle);
                return true;
            }
        });
        rightShuffle.setClickListener(new Node.ClickListener() {
            @Override
            public boolean onClick(Node node, TouchEvent event) {
                boolean shuffle;
                if (!DeskScreen.this.rightShuffle.isActive()) {
                    shuffle = true;
                } else {
                    shuffle = false;
                }
                DeskScreen.this.app.bridge.send(62, shuffle);
                DeskScreen.this.setShuffle(2, shuffle);
                return true;
            }
        });
        leftRepeat.setClickListener(new Node.ClickListener() {
            @Override
            public boolean onClick(Node node, TouchEvent event) {
                // The tag holds the repeat mode, which cycles 0, 1, 2, 0. The bridge is told
                // first, then setRepeat updates the view for deck 1.
                int repeat = DeskScreen.this.leftRepeat.getTag() + 1;
                if (repeat > 2) {
                    repeat = 0;
                }
                DeskScreen.this.app.bridge.send(63, repeat);
                DeskScreen.this.setRepeat(1, repeat);
                return true;
            }
        });
        rightRepeat.setClickListener(new Node.ClickListener() {
            @Override
            public boolean onClick(Node node, TouchEvent event) {
                int repeat = DeskScreen.this.rightRepeat.getTag() + 1;
                if (repeat > 2) {
                    repeat = 0;
                }
                DeskScreen.this.app.bridge.send(64, repeat);
                DeskScreen.this.setRepeat(2, repeat);
                return true;
            }
        });
        eqOpenButton.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                switch (event.type) {
                    case 1:
                        DeskScreen.this.eqOpenButton.setActive(true);
                        return true;
                    case 3:
                        // The first open, while eqNodes is null, queries message 30 and unpacks
                        // eleven values in this fixed order. A null result skips the settings but
                        // still toggles the panel.
                        if (DeskScreen.this.eqNodes == null) {
                            Object result = DeskScreen.this.app.bridge.query(30, null);
                            if (result != null) {
                                Object[] values = (Object[]) result;
                                boolean leftEqOn = (Boolean) values[0];
                                boolean rightEqOn = (Boolean) values[1];
                                int bandCount = (Integer) values[2];
                                double minDb = (Double) values[3];
                                double maxDb = (Double) values[4];
                                double[] leftBands = (double[]) values[5];
                                double[] rightBands = (double[]) values[6];
                                String leftPreset = (String) values[7];
                                String rightPreset = (String) values[8];
                                String leftTitle = (String) values[9];
                                String rightTitle = (String) values[10];
                                DeskScreen.this.showEqSettings(leftEqOn, rightEqOn, bandCount, minDb, maxDb, leftBands, rightBands, leftPreset,
                                        rightPreset, leftTitle, rightTitle);
                            }
                            DeskScreen.this.showEqPanel(!DeskScreen.this.eqPanelOpen);
                            break;
                        }
                        DeskScreen.this.showEqPanel(!DeskScreen.this.eqPanelOpen);
                        break;
                    // Type 4 only clears the button. Type 2 returns early, so the button stays lit
                    // while the finger is down.
                    case 4:
                        break;
                    default:
                        return true;
                }
                DeskScreen.this.eqOpenButton.setActive(false);
                return true;
            }
        }).setConsumeTouch(true);
        // A press marks the seek background active, which stops the periodic refresh from
        // overwriting the bar and label during the drag. The bar length is the offset from the
        // bar's start, clamped to 0..seekBarLength. The fraction is kept in user data and posted
        // with AppEvent 28 on release.
        leftSeekBg.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                float length = 0.0F;
                switch (event.type) {
                    case 1:
                        DeskScreen.this.leftSeekBg.setActive(true);
                    case 2:
                        {
                            float offset = point.x - DeskScreen.this.leftSeekBar.getX();
                            if (!(offset < 0.0F)) {
                                length = offset;
                            }
                            if (length > DeskScreen.this.seekBarLength) {
                                length = DeskScreen.this.seekBarLength;
                            }
                            float fraction = length / DeskScreen.this.seekBarLength;
                            DeskScreen.this.leftSeekBar.setWidth(length);
                            node.setUserData(Float.valueOf(fraction));
                            // Times are divided by tempo, as in the periodic refresh.
                            DeskScreen.this.leftTimeLabel.setText(Utils.formatTime(DeskScreen.this.leftDuration * fraction / DeskScreen.this.leftTempo) + "/"
                                    + Utils.formatTime(DeskScreen.this.leftDuration / DeskScreen.this.leftTempo));
                            break;
                        }
                    case 3:
                    case 4:
                        {
                            DeskScreen.this.leftSeekBg.setActive(false);
                            DeskScreen.this.app.post(new AppEvent(28, node.getUserData()));
                            DeskScreen.this.showTooltip(null, false, 0.0F, 0.0F, 0.0F);
                            break;
                        }
                    default:
                        break;
                }
                return true;
            }
        });
        rightSeekBg.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                float length = 0.0F;
                switch (event.type) {
                    case 1:
                        DeskScreen.this.rightSeekBg.setActive(true);
                    case 2:
                        {
                            float offset = point.x - DeskScreen.this.rightSeekBar.getX();
                            if (!(offset < 0.0F)) {
                                length = offset;
                            }
                            if (length > DeskScreen.this.seekBarLength) {
                                length = DeskScreen.this.seekBarLength;
                            }
                            float fraction = length / DeskScreen.this.seekBarLength;
                            DeskScreen.this.rightSeekBar.setWidth(length);
                            node.setUserData(Float.valueOf(fraction));
                            DeskScreen.this.rightTimeLabel.setText(Utils.formatTime(DeskScreen.this.rightDuration * fraction / DeskScreen.this.rightTempo) + "/"
                                    + Utils.formatTime(DeskScreen.this.rightDuration / DeskScreen.this.rightTempo));
                            break;
                        }
                    case 3:
                    case 4:
                        {
                            DeskScreen.this.rightSeekBg.setActive(false);
                            DeskScreen.this.app.post(new AppEvent(29, node.getUserData()));
                            DeskScreen.this.showTooltip(null, false, 0.0F, 0.0F, 0.0F);
                            break;
                        }
                    default:
                        break;
                }
                return true;
            }
        });
        // Scratch handling for the left platter. Type 1 samples the touch angle, clears the
        // running turn, asks the bridge (query 1) whether the deck is playing and creates a fresh
        // stop task. Type 2 turns finger motion into a playback speed, or into an accumulated
        // shift in edit mode. Types 3 and 4 cancel the stop task and put the deck back.
        leftPlatter.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                switch (event.type) {
                    case 1:
                        DeskScreen.this.leftScratching = true;
                        DeskScreen.this.leftScratchAngle = Utils.angleBetween(node.getPosition(), point, 0.0F);
                        DeskScreen.this.leftScratchTotal = 0.0F;
                        DeskScreen.this.leftScratchLast = 0.0F;
                        DeskScreen.this.leftScratchStartPending = false;
                        // Remembered so that release can stop the deck again (message 3) when the
                        // scratch began on a stopped deck.
                        DeskScreen.this.leftWasPlaying = (Boolean) DeskScreen.this.app.bridge.query(1, Boolean.valueOf(false));
                        if (!DeskScreen.this.leftWasPlaying) {
                            DeskScreen.this.leftScratchStartPending = true;
                        }
                        DeskScreen.this.leftScratchTime = System.nanoTime();
                        // A new task is made for every touch. While dragging, each speed update
                        // pushes it back by 0.15 s, so it only fires once the finger has rested on
                        // the platter for 0.15 s. It then sends speed 0.0 to hold the track still.
                        DeskScreen.this.leftScratchStop = new Timer.Task() {
                            @Override
                            public void run() {
                                DeskScreen.this.app.bridge.send(7, new Object[]{0.0, false});
                            }
                        };
                        break;
                    case 2:
                        {
                            float angle = Utils.angleBetween(node.getPosition(), point, 0.0F);
                            float turned = angle - DeskScreen.this.leftScratchAngle;
                            // unwrap the turn across the 0/360 boundary
                            if (DeskScreen.this.leftScratchAngle > 270.0F && angle < 90.0F) {
                                // Example: previous angle 350 and new angle 10 give a turn of 20
                                // instead of -340. Only jumps between the outer quarters (above
                                // 270 and below 90) are unwrapped.
                                turned = 360.0F + angle - DeskScreen.this.leftScratchAngle;
                            }
                            if (DeskScreen.this.leftScratchAngle < 90.0F && angle > 270.0F) {
                                // Example: previous angle 10 and new angle 350 give -20 instead of
                                // 340.
                                turned = angle - 360.0F - DeskScreen.this.leftScratchAngle;
                            }
                            DeskScreen.this.leftScratchTotal += turned;
                            DeskScreen.this.leftScratchAngle = angle;
                            // Outside edit mode the turn drives playback speed. In edit mode
                            // nothing is sent until release, and the tooltip previews the shift
                            // instead.
                            if (!DeskScreen.this.leftEditMode) {
                                long nanoTime = System.nanoTime();
                                long elapsed = nanoTime - DeskScreen.this.leftScratchTime;
                                // Speed is recomputed only when more than 15 ms (15,000,000 ns)
                                // have passed since the last computation, from the whole turn since
                                // then (leftScratchLast is leftScratchTotal at that computation).
                                if (elapsed > 15000000L) {
                                    // Degrees per second divided by 360 gives revolutions per
                                    // second, scaled by the deck's scratch ratio and negated.
                                    // Example: 36 degrees in 20 ms is 0.1 revolution in 0.02 s, or
                                    // 5 revolutions per second, so speed is -5 × leftScratchRatio
                                    // before it is clamped to minScratchSpeed..maxScratchSpeed.
                                    double speed = -((DeskScreen.this.leftScratchTotal - DeskScreen.this.leftScratchLast) * 1E09 / elapsed / 360.0) * DeskScreen.this.leftScratchRatio;
                                    if (speed < DeskScreen.this.minScratchSpeed) {
                                        speed = DeskScreen.this.minScratchSpeed;
                                    } else if (speed > DeskScreen.this.maxScratchSpeed) {
                                        speed = DeskScreen.this.maxScratchSpeed;
                                    }
                                    DeskScreen.this.leftScratchTime = nanoTime;
                                    DeskScreen.this.leftScratchLast = DeskScreen.this.leftScratchTotal;
                                    // setDelay is applied before the scheduled check, so a task
                                    // that is already scheduled is postponed and an unscheduled
                                    // one starts with the same 0.15 s.
                                    DeskScreen.this.leftScratchStop.setDelay(0.15F);
                                    if (DeskScreen.this.timer.isScheduled(DeskScreen.this.leftScratchStop)) {
                                        DeskScreen.this.leftScratchStop.setDelay(0.15F);
                                    } else {
                                        DeskScreen.this.timer.schedule(DeskScreen.this.leftScratchStop, 0.15F);
                                    }
                                    DeskScreen.this.app.bridge.send(7, new Object[]{speed, false});
                                    // A deck that was stopped when the scratch began is started
                                    // (message 5) only with the first speed update. A touch that
                                    // never moves therefore never starts it.
                                    if (DeskScreen.this.leftScratchStartPending) {
                                        DeskScreen.this.leftScratchStartPending = false;
                                        DeskScreen.this.app.bridge.send(5, null);
                                    }
                                }
                                break;
                            }
                            // The shift is the total turn in revolutions times the scratch ratio,
                            // negated like the speed. A full 360 degree turn gives
                            // -leftScratchRatio.
                            double shift = -DeskScreen.this.leftScratchTotal * DeskScreen.this.leftScratchRatio / 360.0;
                            // The tooltip follows the finger around the rim. A point at the
                            // platter's origin-X distance is rotated to the current angle, then
                            // lifted 15 above the platter top.
                            Vector3 tooltipPoint = Utils.rotate(new Vector3(DeskScreen.this.leftPlatter.getOriginX(), 0.0F, 0.0F), null, 0.0F, 0.0F,
                                    angle);
                            tooltipPoint.add(node.getX(), node.getY(), node.getZ() + DeskScreen.this.leftPlatter.getDepth() + 15.0F);
                            DeskScreen.this.showTooltip(Utils.formatShift(shift), true, tooltipPoint.x, tooltipPoint.y, tooltipPoint.z);
                            break;
                        }
                    case 3:
                    case 4:
                        // Cancelled in both modes so a pending stop task cannot send speed 0.0
                        // after release.
                        DeskScreen.this.timer.cancel(DeskScreen.this.leftScratchStop);
                        if (!DeskScreen.this.leftEditMode) {
                            // A deck that was stopped before the scratch is stopped again (message
                            // 3), and speed returns to 1.0 with the final flag true.
                            if (!DeskScreen.this.leftWasPlaying) {
                                DeskScreen.this.app.bridge.send(3, null);
                            }
                            DeskScreen.this.app.bridge.send(7, new Object[]{1.0, true});
                        } else {
                            double shift = -DeskScreen.this.leftScratchTotal * DeskScreen.this.leftScratchRatio / 360.0;
                            // A tap without any turn sends nothing, so the edit target is never
                            // shifted by zero.
                            if (DeskScreen.this.leftScratchTotal != 0.0F) {
                                DeskScreen.this.app.bridge.send(19, new Object[]{DeskScreen.this.leftEditTarget, shift});
                            }
                        }
                        DeskScreen.this.showTooltip(null, false, 0.0F, 0.0F, 0.0F);
                        DeskScreen.this.leftScratching = false;
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setTouchMode((short) 3);
        // Mirror of the left platter, using messages 2, 4, 6, 8 and 24 and the right-deck fields.
        rightPlatter.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
                switch (event.type) {
                    case 1:
                        DeskScreen.this.rightScratching = true;
                        DeskScreen.this.rightScratchAngle = Utils.angleBetween(node.getPosition(), point, 0.0F);
                        DeskScreen.this.rightScratchTotal = 0.0F;
                        DeskScreen.this.rightScratchLast = 0.0F;
                        DeskScreen.this.rightScratchStartPending = false;
                        DeskScreen.this.rightWasPlaying = (Boolean) DeskScreen.this.app.bridge.query(2, Boolean.valueOf(false));
                        if (!DeskScreen.this.rightWasPlaying) {
                            DeskScreen.this.rightScratchStartPending = true;
                        }
                        DeskScreen.this.rightScratchTime = System.nanoTime();
                        DeskScreen.this.rightScratchStop = new Timer.Task() {
                            @Override
                            public void run() {
                                DeskScreen.this.app.bridge.send(8, new Object[]{0.0, false});
                                System.out.println("SCRATCH STOPPED");
                            }
                        };
                        break;
                    case 2:
                        {
                            float angle = Utils.angleBetween(node.getPosition(), point, 0.0F);
                            float turned = angle - DeskScreen.this.rightScratchAngle;
                            // unwrap the turn across the 0/360 boundary
                            if (DeskScreen.this.rightScratchAngle > 270.0F && angle < 90.0F) {
                                turned = 360.0F + angle - DeskScreen.this.rightScratchAngle;
                            }
                            if (DeskScreen.this.rightScratchAngle < 90.0F && angle > 270.0F) {
                                turned = angle - 360.0F - DeskScreen.this.rightScratchAngle;
                            }
                            DeskScreen.this.rightScratchTotal += turned;
                            DeskScreen.this.rightScratchAngle = angle;
                            if (!DeskScreen.this.rightEditMode) {
                                long nanoTime = System.nanoTime();
                                long elapsed = nanoTime - DeskScreen.this.rightScratchTime;
                                if (elapsed > 15000000L) {
                                    double speed = -((DeskScreen.this.rightScratchTotal - DeskScreen.this.rightScratchLast) * 1E09 / elapsed / 360.0) * DeskScreen.this.rightScratchRatio;
                                    if (speed < DeskScreen.this.minScratchSpeed) {
                                        speed = DeskScreen.this.minScratchSpeed;
                                    } else if (speed > DeskScreen.this.maxScratchSpeed) {
                                        speed = DeskScreen.this.maxScratchSpeed;
                                    }
                                    DeskScreen.this.rightScratchTime = nanoTime;
                                    DeskScreen.this.rightScratchLast = DeskScreen.this.rightScratchTotal;
                                    DeskScreen.this.rightScratchStop.setDelay(0.15F);
                                    if (DeskScreen.this.timer.isScheduled(DeskScreen.this.rightScratchStop)) {
                                        DeskScreen.this.rightScratchStop.setDelay(0.15F);
                                    } else {
                                        DeskScreen.this.timer.schedule(DeskScreen.this.rightScratchStop, 0.15F);
                                    }
                                    DeskScreen.this.app.bridge.send(8, new Object[]{speed, false});
                                    if (DeskScreen.this.rightScratchStartPending) {
                                        DeskScreen.this.rightScratchStartPending = false;
                                        DeskScreen.this.app.bridge.send(6, null);
                                    }
                                }
                                break;
                            }
                            double shift = -DeskScreen.this.rightScratchTotal * DeskScreen.this.rightScratchRatio / 360.0;
                            Vector3 tooltipPoint = Utils.rotate(new Vector3(DeskScreen.this.rightPlatter.getOriginX(), 0.0F, 0.0F), null, 0.0F, 0.0F,
                                    angle);
                            tooltipPoint.add(node.getX(), node.getY(), node.getZ() + DeskScreen.this.rightPlatter.getDepth() + 15.0F);
                            DeskScreen.this.showTooltip(Utils.formatShift(shift), true, tooltipPoint.x, tooltipPoint.y, tooltipPoint.z);
                            break;
                        }
                    case 3:
                    case 4:
                        DeskScreen.this.timer.cancel(DeskScreen.this.rightScratchStop);
                        if (!DeskScreen.this.rightEditMode) {
                            if (!DeskScreen.this.rightWasPlaying) {
                                DeskScreen.this.app.bridge.send(4, null);
                            }
                            DeskScreen.this.app.bridge.send(8, new Object[]{1.0, true});
                        } else {
                            double shift = -DeskScreen.this.rightScratchTotal * DeskScreen.this.rightScratchRatio / 360.0;
                            if (DeskScreen.this.rightScratchTotal != 0.0F) {
                                DeskScreen.this.app.bridge.send(24, new Object[]{DeskScreen.this.rightEditTarget, shift});
                            }
                        }
                        DeskScreen.this.showTooltip(null, false, 0.0F, 0.0F, 0.0F);
                        DeskScreen.this.rightScratching = false;
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).setTouchMode((short) 3);
        deckStage.addTouchable(leftSeekBg);
        deckStage.addTouchable(rightSeekBg);
        deckStage.addTouchable(eqOpenButton);
        autoFadeToggle.setTouchListener(toggleListener);
        deckStage.addTouchable(autoFadeToggle);
        leftEqToggle.setTouchListener(toggleListener);
        rightEqToggle.setTouchListener(toggleListener);
        fxAToggle.setTouchListener(toggleListener);
        fxBToggle.setTouchListener(toggleListener);
        // The tags pick the bridge message in toggleListener.
        autoFadeToggle.setTag(0);
        leftEqToggle.setTag(1);
        rightEqToggle.setTag(2);
        fxAToggle.setTag(3);
        fxBToggle.setTag(4);
        deckStage.addTouchable(this.leftVolumePath);
        deckStage.addTouchable(crossfaderPath);
        deckStage.addTouchable(this.leftVolumePath);
        deckStage.addTouchable(rightVolumePath);
        // The tags pick the bridge message in knobListener.
        volumeKnob.setTag(0);
        controlKnob1.setTag(1);
        controlKnob2.setTag(2);
        controlKnob3.setTag(3);
        controlKnob4.setTag(4);
        controlKnob1.setTouchListener(knobListener);
        deckStage.addTouchable(controlKnob1);
        controlKnob2.setTouchListener(knobListener);
        deckStage.addTouchable(controlKnob2);
        controlKnob3.setTouchListener(knobListener);
        deckStage.addTouchable(controlKnob3);
        controlKnob4.setTouchListener(knobListener);
        deckStage.addTouchable(controlKnob4);
        volumeKnob.setTouchListener(knobListener);
        deckStage.addTouchable(volumeKnob);
        deckStage.addTouchable(leftPlatter);
        deckStage.addTouchable(rightPlatter);
        loadTime = System.currentTimeMillis() - loadTime;
        System.out.println("DeskScreen Load Time-" + loadTime);
    }


    /**
     * Tracks a point that snaps to each new target and sums a signed step per call. Each axis term
     * flips sign depending on which side of the other axis's limit the point was on before the
     * move.
     */
    public class KnobDrag {
        Vector3 position;
        float angle;
        float velocity;

        KnobDrag (Vector3 start) {
            this.position = new Vector3();
            this.angle = 0;
            this.velocity = 0;
            this.position.set(start);
        }

        public void update (Vector3 target, float xLimit, float yLimit) {
            float dx = target.x - position.x;
            float dy = target.y - position.y;

            // Reset on every call; only angle carries over. For example, dx 10, dy 0 and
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

            angle += velocity;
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
        // The colours the desk reads by role; each repeats the value of the colour the render
        // pass uses for the same lamp (playing lime, paused deep green, cueing accentAlt2,
        // pressed dark green, loop cue yellow, set cue green).
        Color playing = Color.valueOf("00FF00");
        Color paused = Color.valueOf("004400");
        Color cueing = Color.valueOf("FF5500");
        Color pressed = Color.valueOf("006600");
        Color hotCueLoop = Color.valueOf("FFFF00");
        Color hotCueSet = Color.valueOf("00FF00");
        Color knobBase = Color.valueOf("333333");
        Color timeText = Color.valueOf("FF5500");
        // The unlit half of the sync lamps' blink.
        Color dim = Color.valueOf("444400");
    }

    public float frameDuration = 1f / 60f;

    float dragDelta = 0;
    float elapsed = 0;
    Vector3 scratchVector = new Vector3();
    Vector3 touchCurrent = new Vector3();
    Vector3 touchStart = new Vector3();
    int touchMode;
    boolean panMode;
    boolean cameraLocked = false;
    int activeIndex = 0;
    boolean active = false;
    boolean dirty = false;

    TextureAtlas deskAtlas;

    // Values tweened by the camera pan/focus animation
    float[] cameraValues = new float[6];
    float animationTime;

    // 3D camera

    PerspectiveCamera camera;

    Environment environment;
    ColorAttribute ambientAttribute;
    DirectionalLight keyLight;
    DirectionalLight fillLight;
    Vector3 cameraRotation;
    Vector3 panOffset;
    Vector3 cameraStartPosition;
    Vector3 cameraStartDirection;

    ArrayList<Node> borderedButtons = new ArrayList<Node>();
    ArrayList<Node> buttonBorders = new ArrayList<Node>();
    Vector3 cameraShift;
    double leftTempo;
    double rightTempo;
    float leftBpm;
    float rightBpm;
    Color cueLightColor = new Color(0.2f, 0.2f, 0.2f, 1f);

    // Node lists: deskNodes are updated and drawn before the mixer, deskLabels after it.
    ArrayList<Node> deskNodes = new ArrayList<Node>();
    ArrayList<Node> deskLabels = new ArrayList<Node>();
    ArrayList<Node> shadedBoxes = new ArrayList<Node>();
    ArrayList<Node> keyNodes = new ArrayList<Node>();
    float buttonDepth;
    float selectorPadding;
    float knobMinAngle = 45.0F;
    float knobMaxAngle = 315.0F;
    float crossfaderValue;
    boolean leftCueIdle = true;
    boolean rightCueIdle = true;
    boolean leftScratchStartPending;
    boolean rightScratchStartPending;
    boolean leftWasPlaying;
    boolean rightWasPlaying;
    Timer.Task leftScratchStop;
    Timer.Task rightScratchStop;
    // Scratch speeds are multiples of normal speed, either way up to the top of MediaLibrary.speedSteps.
    double minScratchSpeed = -10.0;
    double maxScratchSpeed = 10.0;
    boolean fxPanelAOpen;
    boolean fxPanelBOpen;
    boolean eqPanelOpen;
    boolean fxALatched;
    boolean fxBLatched;
    int fxGridSteps = 7;
    int[] fxACell = new int[2];
    int[] fxBCell = new int[2];
    float leftVolume;
    float rightVolume;
    double leftDuration;
    double rightDuration;

    /** Tweens the pan offset towards {@code panTarget} and the camera rotation towards {@code rotationTarget} over a duration. */
    private void tweenCamera(float duration, Vector3 panTarget, Vector3 rotationTarget) {
        if (cameraValues == null) cameraValues = new float[6];
        // Cancels a running camera tween so two listeners never write panOffset and cameraRotation
        // together. The new tween starts from the current values, so retargeting mid-flight has no
        // jump.
        tweens.killTweensOf(cameraValues);
        Tween.to(cameraValues, -1, duration)
            .ease(Interpolation.pow2Out)
            .from(new float[] { panOffset.x, panOffset.y, panOffset.z, cameraRotation.x, cameraRotation.y, cameraRotation.z })
            .target(new float[] { panTarget.x, panTarget.y, panTarget.z, rotationTarget.x, rotationTarget.y, rotationTarget.z })
            .setUpdater(new Tween.Updater() {
                @Override
                public void update(Object target, Tween tween, float[] values, float progress, float delta) {
                    // Slots 0..2 are the end value given as panTarget and go to panOffset; slots 3..5
                    // come from rotationTarget and go to cameraRotation.
                    panOffset.x = values[0];
                    panOffset.y = values[1];
                    panOffset.z = values[2];
                    cameraRotation.x = values[3];
                    cameraRotation.y = values[4];
                    cameraRotation.z = values[5];
                    updateCamera();
                }
            })
            .start(tweens);
    }

    /** Plays the intro camera animation sequence. */
    private void startIntro() {
        float[] introValues = new float[6];
        // Stops any tweenCamera animation, whose listener writes the same fields and would
        // override the intro.
        tweens.killTweensOf(cameraValues);

        // cameraRotation.x: 0 -> 55, then back to 0 after a delay
        Tween.to(introValues, 3, 1f)
            .ease(Interpolation.pow2Out)
            .from(0f).target(55f)
            .setUpdater(new Tween.Updater() {
                @Override
                public void update(Object t, Tween tw, float[] v, float r, float p) {
                    // This does not call updateCamera; the zoom tween below has the same duration
                    // and delay and refreshes the camera on every step, so the x change only
                    // reaches the camera while that tween runs.
                    cameraRotation.x = v[0];
                }
            })
            .start(tweens);

        // This starts after 3 s, so cameraRotation.x holds at 55 from t=1 s to t=3 s and is back at 0
        // by t=4 s. The spin below runs from t=1 s to t=3 s, inside that hold.
        Tween.to(introValues, 3, 1f)
            .ease(Interpolation.pow2Out)
            .from(55f).target(0f)
            .delay(2f + 1)
            .setUpdater(new Tween.Updater() {
                @Override
                public void update(Object t, Tween tw, float[] v, float r, float p) {
                    cameraRotation.x = v[0];
                }
            })
            .start(tweens);

        // Zoom: 0 -> 3000 -> 0
        Tween.to(introValues, 2, 1f)
            .ease(Interpolation.pow2Out)
            .from(0f).target(3000f)
            .setUpdater(new Tween.Updater() {
                @Override
                public void update(Object t, Tween tw, float[] v, float r, float p) {
                    panOffset.z = v[0];
                    updateCamera();
                }
            })
            .start(tweens);

        Tween.to(introValues, 2, 1f)
            .ease(Interpolation.pow2Out)
            .from(3000f).target(0f)
            .delay(2f + 1)
            .setUpdater(new Tween.Updater() {
                @Override
                public void update(Object t, Tween tw, float[] v, float r, float p) {
                    panOffset.z = v[0];
                    updateCamera();
                }
            })
            .start(tweens);

        // Spin: 360 -> 0 degrees around Z
        Tween.to(introValues, 5, 2f)
            .delay(1f)
            .ease(Interpolation.pow2)
            .from(360f)
            .target(0f)
            .setUpdater(new Tween.Updater() {
                @Override
                public void update(Object t, Tween tw, float[] v, float r, float p) {
                    cameraRotation.z = v[0];
                    updateCamera();
                }
            })
            .start(tweens);
    }

    /** Updates the camera position from current pan/zoom values. */
    private void updateCamera() {
        // The pivot is cameraShift shifted by the pan x and y only; panOffset.z moves the camera but
        // not this point.
        cameraTarget.set(cameraShift).add(panOffset.x, panOffset.y, 0);
        // The inner set writes cameraStartPosition plus panOffset into camera.position before rotate
        // receives it; the outer set copies the result back.
        camera.position.set(
                Utils.rotate(
                        camera.position.set(cameraStartPosition).add(panOffset),
                        cameraTarget,
                        cameraRotation.x, cameraRotation.y, cameraRotation.z));

        // Near and far shift by the same distance, so before clamping far minus near stays cameraFar
        // minus cameraNear.
        float distance = cameraTarget.dst(camera.position) - cameraDistance;
        camera.near = cameraNear + distance;
        camera.far = distance + cameraFar;

        // Only near is clamped, to 50..1000, and only after far was computed. For example,
        // cameraNear 100 with distance 2000 gives near 1000, while far keeps the full shift.
        if (camera.near < 50) {
            camera.near = 50;
        } else if (camera.near > 1000) {
            camera.near = 1000;
        }

        // Copies are rotated, so cameraStartDirection and cameraStartUp themselves are never passed to rotate.
        camera.direction.set(Utils.rotate(new Vector3(cameraStartDirection), null, cameraRotation.x, cameraRotation.y, cameraRotation.z));
        camera.up.set(Utils.rotate(new Vector3(cameraStartUp), null, cameraRotation.x, cameraRotation.y, cameraRotation.z));
    }

    /**
     * Any track other than 1 updates the second button. findRegion returns null for a missing
     * name, so both region names must exist in the atlas.
     */
    private void setShuffle(int track, boolean active) {
        TextureRegion tex;
        if (track == 1) {
            leftShuffle.setActive(active);
            if (active) {
                tex = deskAtlas.findRegion("btnShuffle");
            } else {
                tex = deskAtlas.findRegion("btnShuffleOff");
            }
            leftShuffle.setU(tex.getU());
            leftShuffle.setU2(tex.getU2());
            leftShuffle.setV(tex.getV());
            leftShuffle.setV2(tex.getV2());
            leftShuffle.setAlpha(1);
        } else {
            rightShuffle.setActive(active);
            if (active) {
                tex = deskAtlas.findRegion("btnShuffle");
            } else {
                tex = deskAtlas.findRegion("btnShuffleOff");
            }
            rightShuffle.setU(tex.getU());
            rightShuffle.setU2(tex.getU2());
            rightShuffle.setV(tex.getV());
            rightShuffle.setV2(tex.getV2());
            rightShuffle.setAlpha(1);
        }
    }

    /**
     * mode must be 0, 1 or 2; any other value leaves tex null and getU throws. Any track other
     * than 1 drives rightRepeat.
     */
    private void setRepeat(int track, int mode) {
        TextureRegion tex = null;
        if (track == 1) {
            leftRepeat.setTag(mode);
            switch (mode) {
            case 0: tex = deskAtlas.findRegion("btnRepeatOff"); break;
            case 1: tex = deskAtlas.findRegion("btnRepeatOne"); break;
            case 2: tex = deskAtlas.findRegion("btnRepeatAll"); break;
            }
            leftRepeat.setU(tex.getU());
            leftRepeat.setU2(tex.getU2());
            leftRepeat.setV(tex.getV());
            leftRepeat.setV2(tex.getV2());
            leftRepeat.setAlpha(1);
        } else {
            rightRepeat.setTag(mode);
            switch (mode) {
            case 0: tex = deskAtlas.findRegion("btnRepeatOff"); break;
            case 1: tex = deskAtlas.findRegion("btnRepeatOne"); break;
            case 2: tex = deskAtlas.findRegion("btnRepeatAll"); break;
            }
            rightRepeat.setU(tex.getU());
            rightRepeat.setU2(tex.getU2());
            rightRepeat.setV(tex.getV());
            rightRepeat.setV2(tex.getV2());
            rightRepeat.setAlpha(1);
        }
    }

    /** Moves the loop cursor onto the selected one of the strip's eight segments. */
    private void updateLoopCursor(int track) {
        // Segment width comes from the left strip's U span and is used for both strips, so both
        // strips need the same span. For example, U 0.2..0.6 gives 0.05, and index 3 maps the
        // cursor to U 0.35..0.4.
        float width = (leftLoopDurations.getU2() - leftLoopDurations.getU()) / 8f;
        if (track == 1) {
            int position = leftLoopDurations.getTag();
            // The screen offset is index times cursor width, so the cursor must be one segment wide.
            // The 0.1 z lift sets it just in front of the strip.
            leftLoopCursor.setPosition(leftLoopDurations.getX() + position * leftLoopCursor.getWidth(), leftLoopDurations.getY(), leftLoopDurations.getZ() + 0.1f);
            leftLoopCursor.setU(leftLoopDurations.getU() + position * width);
            leftLoopCursor.setU2(width * (position + 1) + leftLoopDurations.getU());
            leftLoopCursor.setAlpha(1f);
            leftLoopCursor.setRotation(0f);
        } else {
            int position = rightLoopDurations.getTag();
            rightLoopCursor.setPosition(rightLoopDurations.getX() + position * rightLoopCursor.getWidth(), rightLoopDurations.getY(), rightLoopDurations.getZ() + 0.1f);
            rightLoopCursor.setU(rightLoopDurations.getU() + position * width);
            rightLoopCursor.setU2(width * (position + 1) + rightLoopDurations.getU());
            rightLoopCursor.setAlpha(1f);
            rightLoopCursor.setRotation(0f);
        }
    }

    public void setGridGray(Button grid) {
        // Walks parts 0 to 2 × padCount - 1, bases then tops, so the button must hold as many tops
        // as bases.
        int size = grid.bases.size() + grid.bases.size();
        Color gray = Utils.rgb(80, 80, 80);
        for (int i = 0; i < grid.bases.size(); i++) {
            grid.bases.get(i).setColor(gray);
        }
        for (int i = grid.bases.size(); i < size; i++) {
            grid.tops.get(i - grid.bases.size()).setColor(gray);
        }
    }

    /**
     * When on, the colors are black and gray 51. When off, they are accent and accent lowered by
     * 0.2 per channel; Color clamps this, so FF5500 gives about (0.8, 0.13, 0).
     */
    public void setSolidPressed(Solid solid, boolean on) {
        Color unlitColor = Color.BLACK;
        Color litColor = Utils.rgb(51, 51, 51);
        if (!on) {
            litColor = configPalette.accent;
            unlitColor = new Color(litColor.r - 0.2f, litColor.g - 0.2f, litColor.b - 0.2f, 1f);
        }
        // A wider-than-tall solid lights parts 0 and 2; otherwise parts 1 and 3 are lit. Part 4 is
        // always lit.
        if (solid.getWidth() > solid.getHeight()) {
            solid.getFace(0).setColor(litColor);
            solid.getFace(2).setColor(litColor);
            solid.getFace(1).setColor(unlitColor);
            solid.getFace(3).setColor(unlitColor);
            solid.getFace(4).setColor(litColor);
        } else {
            solid.getFace(1).setColor(litColor);
            solid.getFace(3).setColor(litColor);
            solid.getFace(0).setColor(unlitColor);
            solid.getFace(2).setColor(unlitColor);
            solid.getFace(4).setColor(litColor);
        }
    }

    /**
     * The back part always takes color; only the front part depends on on.
     */
    public void setPlayLight(Button button, Color color, boolean on) {
        if (on) {
            button.tops.get(1).setColor(color);
            button.bases.get(0).setColor(color);
        } else {
            button.tops.get(1).setColor(Color.BLACK);
            button.bases.get(0).setColor(color);
        }
    }

    public void setRoundPressed(Button button, boolean on) {
        if (on) {
            button.tops.get(1).setColor(configPalette.accent);
            button.bases.get(0).setColor(configPalette.accent);
        } else {
            // Same values as Palette.accentDim: (0.5, 0, 0) for FF5500 after clamping.
            Color dimAccent = new Color(configPalette.accent.r - 0.5f, configPalette.accent.g - 0.5f, configPalette.accent.b - 0.5f, 1f);
            button.tops.get(1).setColor(Color.BLACK);
            button.bases.get(0).setColor(dimAccent);
        }
    }

    /**
     * Driven by the button's own isActive state rather than an argument. The front part always takes
     * color, and the back part goes black when off.
     */
    public void setHotCueColor(Button button, Color color) {
        if (button.isActive()) {
            button.tops.get(1).setColor(color);
            button.bases.get(0).setColor(color);
        } else {
            button.tops.get(1).setColor(color);
            button.bases.get(0).setColor(Color.BLACK);
        }
    }

    /**
     * Like setHotCueColor with accent, but driven by the on argument.
     */
    public void setSquarePressed(Button button, boolean on) {
        if (on) {
            button.tops.get(1).setColor(configPalette.accent);
            button.bases.get(0).setColor(configPalette.accent);
        } else {
            button.tops.get(1).setColor(configPalette.accent);
            button.bases.get(0).setColor(Color.BLACK);
        }
    }

    public void setReloopPressed(Button button, boolean on) {
        if (on) {
            button.tops.get(1).setColor(configPalette.accent);
            button.bases.get(0).setColor(configPalette.accent);
        } else {
            button.tops.get(1).setColor(configPalette.accent);
            // When off, cueLightColor is used where setSquarePressed uses black.
            button.bases.get(0).setColor(cueLightColor);
        }
    }

    public void styleToggleKey(Key3D key) {
        Color black = Color.BLACK;
        Color litColor = Utils.rgb(20, 20, 20);
        Color part4Color = Utils.rgb(51, 51, 51);
        // Same orientation rule as setSolidPressed, but part 4 gets gray 51 while the lit pair gets
        // gray 20.
        if (key.getWidth() > key.getHeight()) {
            key.getFace(0).setColor(litColor);
            key.getFace(2).setColor(litColor);
            key.getFace(1).setColor(black);
            key.getFace(3).setColor(black);
            key.getFace(4).setColor(part4Color);
        } else {
            key.getFace(1).setColor(litColor);
            key.getFace(3).setColor(litColor);
            key.getFace(0).setColor(black);
            key.getFace(2).setColor(black);
            key.getFace(4).setColor(part4Color);
        }
    }

    /**
     * The target x follows the toggle's current isActive state, 30 right or left of base 0; animate
     * only chooses animated or instant placement. For example, base x 100 with the toggle on gives
     * 130.
     */
    public void updateToggleLight(Button button, boolean animate) {
        Node light = button.bases.get(0);
        Node key = button.bases.get(1);
        Node indicator = button.tops.get(0);
        float x;
        if (button.isActive()) {
            x = light.getX() + 30;
        } else {
            x = light.getX() - 30;
        }
        if (animate) {
            // The tween is keyed on indicator, so this cancels an earlier slide. Its updater
            // writes to the node passed as user data.
            tweens.killTweensOf(indicator);
            Tween.to(indicator, 0, 0.5f)
                .target(x)
                .setUserData(key)
                .ease(Interpolation.pow2Out)
                .setUpdater(new Tween.Updater() {
                    @Override
                    public void update(Object t, Tween tw, float[] v, float r, float p) {
                        ((Node) tw.getUserData()).setX(v[0]);
                    }
                })
                .start(tweens);
        } else {
            key.setX(x);
            indicator.setX(x);
        }
    }

    public void applyBorder(Button btn, boolean on) {
        Object existing = btn.getUserData();
        SpriteNode border;
        // The first call creates and attaches the border, appends the border and the button to
        // their lists together, and sets the four parts to gray 51. That gray is set only on this
        // call.
        if (existing == null) {
            border = new SpriteNode(deskAtlas.findRegion("buttonBorder"));
            border.setSize(btn.getWidth(), btn.getHeight());
            btn.setUserData(border);

            buttonBorders.add(border);
            borderedButtons.add(btn);

            Color color = Utils.rgb(51, 51, 51);
            for (int i = 0; i < 4; i++) {
                btn.bases.get(i).setColor(color);
            }
        } else {
            // A non-null user data must be a SpriteNode; anything else throws ClassCastException.
            border = (SpriteNode) existing;
        }
        if (on) {
            btn.setColor(configPalette.accent);
            border.setColor(configPalette.accent);
        } else {
            for (int i = 0; i < 4; i++) {
                btn.bases.get(i).setColor(Color.BLACK);
            }
            Color dimAccent = new Color(configPalette.accent.r - 0.5f, configPalette.accent.g - 0.5f, configPalette.accent.b - 0.5f, 1f);
            btn.setColor(Color.BLACK);
            border.setColor(dimAccent);
        }
    }

    /**
     * Track 0 selects the first deck and any other value selects the second, unlike the track == 1
     * checks above.
     */
    void updateTempoLabel(int track) {
        if (0 == track) {
            // Shows gain times tempo, rounded; for example, 1.05 × 120 gives 126.
            leftTempoLabel.setText("BPM:" + (int) Math.round(leftBpm * leftTempo));
            // Right-aligns the label 20 units inside the panel's right edge. x minus originX is
            // the panel's left edge.
            leftTempoLabel.setX(leftInfoBg.getX() - leftInfoBg.getOriginX() + leftInfoBg.getWidth() - leftTempoLabel.getWidth() - 20);
        } else {
            rightTempoLabel.setText("BPM:" + (int) Math.round(rightBpm * rightTempo));
            rightTempoLabel.setX(rightInfoBg.getX() - rightInfoBg.getOriginX() + rightInfoBg.getWidth() - rightTempoLabel.getWidth() - 20);
        }
    }

    /** Returns a control knob's cap to its resting colour after a turn. */
    void styleKnob(Knob knob) {
        knob.setTopColor(Color.WHITE);
    }

    /** Lights a key while it is held down. */
    void setKeyPressed(Key3D key, boolean pressed) {
        setSolidPressed(key, !pressed);
    }


    Button leftSyncLamp1;
    Button leftSyncLamp2;
    Button rightSyncLamp1;
    Button rightSyncLamp2;
    Tween leftCueBlink;
    Tween rightCueBlink;
    Tween leftPlayBlink;
    Tween rightPlayBlink;
    SpriteNode loadingRing;
    SpriteNode loadingSpinner;
    Label loadingLabel;
    Tween leftSyncSoloBlink;
    Tween leftSyncSplitBlink;
    Tween rightSyncBlink;
    Tween rightSyncSoloBlink;
    Tween rightSyncSplitBlink;
    boolean leftSyncOn;
    boolean leftSyncSolo;
    boolean rightSyncOn;
    boolean rightSyncSolo;
    int leftSyncSide;
    int rightSyncSide;
    Tween leftSyncBlink;
    Node entity;
    float frameDelta;
    SceneRenderer batch = new SceneRenderer();
    float viewScale;
    /**
     * Shared loop counter for every draw loop in render, so no loop may call back into another
     * loop that also uses it.
     */
    int drawIndex;
    boolean started = false;
    ArrayList<Node> drawables = new ArrayList<Node>();
    ArrayList<Label> interactives = new ArrayList<Label>();
    ArrayList<Node> fxPanelANodes = new ArrayList<Node>();
    ArrayList<Node> fxPanelBNodes = new ArrayList<Node>();
    private boolean leftHidden;
    private boolean rightHidden;
    private float lastCrossfaderX;
    Button[] leftHotCueButtons = new Button[4];
    Button[] rightHotCueButtons = new Button[4];
    double leftPlayPosition;
    double rightPlayPosition;
    boolean leftPlaying;
    boolean rightPlaying;
    int leftHotCueMode;
    int rightHotCueMode;
    int shownLeftCueMode;
    int shownRightCueMode;
    // Seconds of track per platter turn (the platter's 1.8 s revolution, a 33 1/3 rpm record).
    float leftScratchRatio = 1.8F;
    float rightScratchRatio = 1.8F;
    Cue[] leftHotCues = { new Cue(), new Cue(), new Cue(), new Cue() };
    Cue[] rightHotCues = { new Cue(), new Cue(), new Cue(), new Cue() };
    ArrayList<SpriteNode> cueSprites = new ArrayList<SpriteNode>();
    boolean centerHidden;
    boolean leftScratching;
    boolean rightScratching;
    // Queued display updates from handleMessage; run once per frame by render.
    TimerQueue taskQueue = new TimerQueue();


    SpriteNode[] leftMarkers, rightMarkers, barsA, barsB;
    SpriteNode[] leftFreqLabels, rightFreqLabels;
    Key3D[] barFillsA, barFillsB;

    float barRange, barOffset, labelWidth;
    double maxDb, minDb;
    int selectedIndex;
    Vector3 tempVector;


    boolean leftRangeActive;
    boolean leftRangeEditMode;
    boolean rightRangeActive;
    boolean rightRangeEditMode;
    double rangeStartA;
    double rangeEndA;
    double rangeStartB;
    double rangeEndB;
    int frameA;
    int frameB;

    /** Runs with the latest tag of message 9, the crossfader value 0..1, placed as a touch places it. */
    TimerQueue.TimedTask crossfaderTask = new TimerQueue.TimedTask() {
        @Override
        public void run() {
            crossfaderValue = (Float) tag;
            float pathLeft = crossfaderPath.getX() - crossfaderPath.getOriginX();
            crossfaderSlider.setX(pathLeft + 120.0F + crossfaderValue * 310.0F);
        }
    };
    /** Runs with the latest tag of message 65, deck 1's tempo, placed as a tempo drag places it. */
    TimerQueue.TimedTask leftTempoTask = new TimerQueue.TimedTask() {
        @Override
        public void run() {
            leftTempo = (Double) tag;
            float minY = leftTempoTrack.getY() + tempoTrackInset;
            float maxY = leftTempoTrack.getY() + leftTempoTrack.getHeight() - tempoTrackInset;
            double fraction = leftTempo - 0.5;
            leftTempoSlider.setY((float) (minY + (1.0 - fraction) * (maxY - minY)));
            float barHeight = (float) (tempoBarLength * fraction);
            leftTempoBar.setHeight(barHeight);
            leftTempoBar.setY(leftTempoTrack.getY() + leftTempoTrack.getHeight() - tempoTrackInset - barHeight);
            updateTempoLabel(0);
        }
    };
    /** The same for message 66 and deck 2. */
    TimerQueue.TimedTask rightTempoTask = new TimerQueue.TimedTask() {
        @Override
        public void run() {
            rightTempo = (Double) tag;
            float minY = rightTempoTrack.getY() + tempoTrackInset;
            float maxY = rightTempoTrack.getY() + rightTempoTrack.getHeight() - tempoTrackInset;
            double fraction = rightTempo - 0.5;
            rightTempoSlider.setY((float) (minY + (1.0 - fraction) * (maxY - minY)));
            float barHeight = (float) (tempoBarLength * fraction);
            rightTempoBar.setHeight(barHeight);
            rightTempoBar.setY(rightTempoTrack.getY() + rightTempoTrack.getHeight() - tempoTrackInset - barHeight);
            updateTempoLabel(1);
        }
    };

    float sliderHigh, sliderLow;

    float delayA;
    float delayB;

    Texture leftCoverTexture;
    Texture rightCoverTexture;
    Texture blankTexture;
    Texture leftRingTexture;
    Texture rightRingTexture;
    SpriteNode leftCoverSprite;
    SpriteNode rightCoverSprite;
    SpriteNode leftRingSprite;
    SpriteNode rightRingSprite;
    TouchStage blurStage;
    float scaleFactor;
    int mode;
    Vector3 anchorPoint;
    Vector3 offsetPoint;
    /** Side of the platter ring sprites: twice the 291 platter radius. */
    float ringSize = 582.0F;
    int tickCount = 0;
    float fixedOffset;
    int leftCueIndex;
    int rightCueIndex;

    /** Turns a knob to a value 0..1, the inverse of the knob listener: 0 sits at knobMaxAngle. */
    void setKnobValue(Button knob, Float value) {
        float turned = value * (knobMaxAngle - knobMinAngle);
        ((Knob) knob.bases.get(3)).setRotation(knobMaxAngle - turned);
        ((ArcSprite) knob.bases.get(1)).setSweep(turned);
    }

    /** Runs once a frame after drawing. */
    void dimPads(float delta) {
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
            if (this.cameraRotation.x < 80f) {
                this.cameraRotation.x++;
                cameraMoved = true;
            }
        } else if (Gdx.input.isKeyPressed(20)) {
            if (this.cameraRotation.x > 0f) {
                this.cameraRotation.x--;
                cameraMoved = true;
            }
        }

        if (Gdx.input.isKeyPressed(21)) {
            this.cameraRotation.z--;
            // z wraps around within 0 to 360. Stepping down past 0 lands on 360, not 359.
            if (this.cameraRotation.z < 0f) this.cameraRotation.z = 360f;
            cameraMoved = true;
        } else if (Gdx.input.isKeyPressed(22)) {
            this.cameraRotation.z++;
            if (this.cameraRotation.z > 360f) this.cameraRotation.z = 0f;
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
            // Sideways pan is clamped to plus or minus half the desk base width.
            float edge = -this.deskBase.getWidth() / 2f;
            if (this.panOffset.x < edge) this.panOffset.x = edge;
            cameraMoved = true;
        } else if (Gdx.input.isKeyPressed(32)) {
            this.panOffset.x += 10f;
            float edge = this.deskBase.getWidth() / 2f;
            if (this.panOffset.x > edge) this.panOffset.x = edge;
            cameraMoved = true;
        }

        if (Gdx.input.isKeyPressed(47)) {
            this.panOffset.y -= 10f;
            // Vertical pan may go one height below the base and two heights above it.
            float edge = this.deskBase.getY() - this.deskBase.getHeight();
            if (this.panOffset.y < edge) this.panOffset.y = edge;
            cameraMoved = true;
        } else if (Gdx.input.isKeyPressed(51)) {
            this.panOffset.y += 10f;
            float edge = this.deskBase.getY() + this.deskBase.getHeight() * 2f;
            if (this.panOffset.y > edge) this.panOffset.y = edge;
            cameraMoved = true;
        }

        // The camera is rebuilt only on frames where a key actually moved it.
        if (cameraMoved) {
            updateCamera();
        }

        // The fill light always shines from the camera toward the focus point, so it is re-aimed
        // every frame, including frames where the camera did not move.
        fillLight.setDirection(new Vector3().set(cameraTarget).sub(camera.position));
        camera.lookAt(cameraTarget);
        camera.update();

        batch.begin(camera, environment);

        // Only the backdrop layers are culled. The three fixed backdrops below are always drawn.
        for (drawIndex = 0; drawIndex < floorTiles.length; drawIndex++) {
            SpriteNode layer = floorTiles[drawIndex];
            if (camera.frustum.sphereInFrustum(layer.getX(), layer.getY(), layer.getZ(), layer.getWidth() + layer.getHeight())) {
                batch.draw(layer);
            }
        }

        batch.draw(room);
        batch.draw(deskShadow);
        batch.draw(deskBase);
        // The centre group keeps animating while it is hidden. Only its drawing is skipped.
        mixerPanel.update(frameDelta);

        if (!centerHidden) {
            batch.draw(shadedBoxes);
            for (drawIndex = 0; drawIndex < drawables.size(); drawIndex++) {
                batch.draw(drawables.get(drawIndex));
            }
        }

        // Ring and lamp colours are repainted only when the cue mode changes. A cue turning on or
        // off while the mode stays the same is not repainted here. A mode other than 0, 1 or 2
        // repaints nothing but is still recorded as shown. The code assumes at least four cues and
        // four rings per deck.
        if (shownLeftCueMode != leftHotCueMode) {
            switch (leftHotCueMode) {
                // Mode 1 darkens all four rings and lights part 1 of the lamps.
                case 1:
                    setHotCueColor(leftHotCueButtons[0], configPalette.darkGreen);
                    setHotCueColor(leftHotCueButtons[1], configPalette.darkGreen);
                    setHotCueColor(leftHotCueButtons[2], configPalette.darkGreen);
                    setHotCueColor(leftHotCueButtons[3], configPalette.darkGreen);
                    leftSetButton.tops.get(1).setColor(configPalette.darkGreen);
                    leftDelButton.tops.get(1).setColor(cueLightColor);
                    break;
                // In modes 2 and 0, each ring shows its cue: dark green when off, yellow when on
                // and highlighted, green when on. Mode 2 also lights part 1 of the screen.
                case 2:
                    if (!leftHotCues[0].isSet()) setHotCueColor(leftHotCueButtons[0], configPalette.darkGreen);
                    else if (leftHotCues[0].loop) setHotCueColor(leftHotCueButtons[0], configPalette.yellow);
                    else setHotCueColor(leftHotCueButtons[0], configPalette.green);

                    if (!leftHotCues[1].isSet()) setHotCueColor(leftHotCueButtons[1], configPalette.darkGreen);
                    else if (leftHotCues[1].loop) setHotCueColor(leftHotCueButtons[1], configPalette.yellow);
                    else setHotCueColor(leftHotCueButtons[1], configPalette.green);

                    if (!leftHotCues[2].isSet()) setHotCueColor(leftHotCueButtons[2], configPalette.darkGreen);
                    else if (leftHotCues[2].loop) setHotCueColor(leftHotCueButtons[2], configPalette.yellow);
                    else setHotCueColor(leftHotCueButtons[2], configPalette.green);

                    if (!leftHotCues[3].isSet()) setHotCueColor(leftHotCueButtons[3], configPalette.darkGreen);
                    else if (leftHotCues[3].loop) setHotCueColor(leftHotCueButtons[3], configPalette.yellow);
                    else setHotCueColor(leftHotCueButtons[3], configPalette.green);

                    leftSetButton.tops.get(1).setColor(cueLightColor);
                    leftDelButton.tops.get(1).setColor(configPalette.darkGreen);
                    break;
                case 0:
                    if (!leftHotCues[0].isSet()) setHotCueColor(leftHotCueButtons[0], configPalette.darkGreen);
                    else if (leftHotCues[0].loop) setHotCueColor(leftHotCueButtons[0], configPalette.yellow);
                    else setHotCueColor(leftHotCueButtons[0], configPalette.green);

                    if (!leftHotCues[1].isSet()) setHotCueColor(leftHotCueButtons[1], configPalette.darkGreen);
                    else if (leftHotCues[1].loop) setHotCueColor(leftHotCueButtons[1], configPalette.yellow);
                    else setHotCueColor(leftHotCueButtons[1], configPalette.green);

                    if (!leftHotCues[2].isSet()) setHotCueColor(leftHotCueButtons[2], configPalette.darkGreen);
                    else if (leftHotCues[2].loop) setHotCueColor(leftHotCueButtons[2], configPalette.yellow);
                    else setHotCueColor(leftHotCueButtons[2], configPalette.green);

                    if (!leftHotCues[3].isSet()) setHotCueColor(leftHotCueButtons[3], configPalette.darkGreen);
                    else if (leftHotCues[3].loop) setHotCueColor(leftHotCueButtons[3], configPalette.yellow);
                    else setHotCueColor(leftHotCueButtons[3], configPalette.green);

                    leftSetButton.tops.get(1).setColor(cueLightColor);
                    leftDelButton.tops.get(1).setColor(cueLightColor);
                    break;
            }
            shownLeftCueMode = leftHotCueMode;
        }

        if (shownRightCueMode != rightHotCueMode) {
            switch (rightHotCueMode) {
                case 1:
                    setHotCueColor(rightHotCueButtons[0], configPalette.darkGreen);
                    setHotCueColor(rightHotCueButtons[1], configPalette.darkGreen);
                    setHotCueColor(rightHotCueButtons[2], configPalette.darkGreen);
                    setHotCueColor(rightHotCueButtons[3], configPalette.darkGreen);
                    rightSetButton.tops.get(1).setColor(configPalette.darkGreen);
                    rightDelButton.tops.get(1).setColor(cueLightColor);
                    break;
                case 2:
                    if (!rightHotCues[0].isSet()) setHotCueColor(rightHotCueButtons[0], configPalette.darkGreen);
                    else if (rightHotCues[0].loop) setHotCueColor(rightHotCueButtons[0], configPalette.yellow);
                    else setHotCueColor(rightHotCueButtons[0], configPalette.green);

                    if (!rightHotCues[1].isSet()) setHotCueColor(rightHotCueButtons[1], configPalette.darkGreen);
                    else if (rightHotCues[1].loop) setHotCueColor(rightHotCueButtons[1], configPalette.yellow);
                    else setHotCueColor(rightHotCueButtons[1], configPalette.green);

                    if (!rightHotCues[2].isSet()) setHotCueColor(rightHotCueButtons[2], configPalette.darkGreen);
                    else if (rightHotCues[2].loop) setHotCueColor(rightHotCueButtons[2], configPalette.yellow);
                    else setHotCueColor(rightHotCueButtons[2], configPalette.green);

                    if (!rightHotCues[3].isSet()) setHotCueColor(rightHotCueButtons[3], configPalette.darkGreen);
                    else if (rightHotCues[3].loop) setHotCueColor(rightHotCueButtons[3], configPalette.yellow);
                    else setHotCueColor(rightHotCueButtons[3], configPalette.green);

                    rightSetButton.tops.get(1).setColor(cueLightColor);
                    rightDelButton.tops.get(1).setColor(configPalette.darkGreen);
                    break;
                case 0:
                    if (!rightHotCues[0].isSet()) setHotCueColor(rightHotCueButtons[0], configPalette.darkGreen);
                    else if (rightHotCues[0].loop) setHotCueColor(rightHotCueButtons[0], configPalette.yellow);
                    else setHotCueColor(rightHotCueButtons[0], configPalette.green);

                    if (!rightHotCues[1].isSet()) setHotCueColor(rightHotCueButtons[1], configPalette.darkGreen);
                    else if (rightHotCues[1].loop) setHotCueColor(rightHotCueButtons[1], configPalette.yellow);
                    else setHotCueColor(rightHotCueButtons[1], configPalette.green);

                    if (!rightHotCues[2].isSet()) setHotCueColor(rightHotCueButtons[2], configPalette.darkGreen);
                    else if (rightHotCues[2].loop) setHotCueColor(rightHotCueButtons[2], configPalette.yellow);
                    else setHotCueColor(rightHotCueButtons[2], configPalette.green);

                    if (!rightHotCues[3].isSet()) setHotCueColor(rightHotCueButtons[3], configPalette.darkGreen);
                    else if (rightHotCues[3].loop) setHotCueColor(rightHotCueButtons[3], configPalette.yellow);
                    else setHotCueColor(rightHotCueButtons[3], configPalette.green);

                    rightSetButton.tops.get(1).setColor(cueLightColor);
                    rightDelButton.tops.get(1).setColor(cueLightColor);
                    break;
            }
            shownRightCueMode = rightHotCueMode;
        }
        // Sync-on takes precedence over solo. With neither set, no sync tween advances, so the
        // lamps keep whatever colour they last had.
        if (leftSyncOn) {
            if (leftSyncBlink == null) {
                // A count of -1 means repeat forever. Yoyo makes each half of the cycle toggle the
                // lamp between yellow and dim.
                leftSyncBlink = Tween.to(leftSyncLamp1, -1, 0.4f).yoyo(true).repeat(-1).setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(Tween tween, int type) {
                        Color color = tween.isReversed() ? configPalette.yellow : configPalette.dim;
                        leftSyncLamp1.setColor(color);
                        leftSyncLamp2.setColor(color);
                    }

                    @Override
                    public void onEnd(Tween tween) {
                    }
                }).ease(null);
            }

            // Side 0 blinks both lamps together every 0.4 s. Any other side uses a blink twice as
            // fast on one lamp only.
            if (leftSyncSide == 0) {
                leftSyncBlink.update(frameDelta);
            } else {
                if (leftSyncSplitBlink == null) {
                    leftSyncSplitBlink = Tween.to(leftSyncLamp1, -1, 0.2f).yoyo(true).repeat(-1).setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(Tween tween, int type) {
                            Color color = tween.isReversed() ? configPalette.yellow : configPalette.dim;
                            // The side is read on every event, so switching between 1 and 2
                            // retargets the lamp without rebuilding the tween. Any side other than
                            // 1 blinks lamp 2.
                            if (leftSyncSide == 1) {
                                leftSyncLamp1.setColor(color);
                                leftSyncLamp2.setColor(configPalette.dim);
                            } else {
                                leftSyncLamp1.setColor(configPalette.dim);
                                leftSyncLamp2.setColor(color);
                            }
                        }

                        @Override
                        public void onEnd(Tween tween) {
                        }
                    }).ease(null);
                }

                leftSyncSplitBlink.update(frameDelta);
            }
        } else if (leftSyncSolo) {
            if (leftSyncSoloBlink == null) {
                leftSyncSoloBlink = Tween.to(leftSyncLamp1, -1, 0.4f).yoyo(true).repeat(-1).setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(Tween tween, int type) {
                        Color color = tween.isReversed() ? configPalette.yellow : configPalette.dim;
                        leftSyncLamp1.setColor(color);
                        // In solo mode lamp 2 stays steady yellow while lamp 1 blinks.
                        leftSyncLamp2.setColor(configPalette.yellow);
                    }

                    @Override
                    public void onEnd(Tween tween) {
                    }
                }).ease(null);
            }

            leftSyncSoloBlink.update(frameDelta);
        }
        if (rightSyncOn) {
            if (rightSyncBlink == null) {
                rightSyncBlink = Tween.to(rightSyncLamp1, -1, 0.4f).yoyo(true).repeat(-1).setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(Tween tween, int type) {
                        Color color = tween.isReversed() ? configPalette.yellow : configPalette.dim;
                        rightSyncLamp1.setColor(color);
                        rightSyncLamp2.setColor(color);
                    }

                    @Override
                    public void onEnd(Tween tween) {
                    }
                }).ease(null);
            }

            if (rightSyncSide == 0) {
                rightSyncBlink.update(frameDelta);
            } else {
                if (rightSyncSplitBlink == null) {
                    rightSyncSplitBlink = Tween.to(rightSyncLamp1, -1, 0.2f).yoyo(true).repeat(-1).setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(Tween tween, int type) {
                            Color color = tween.isReversed() ? configPalette.yellow : configPalette.dim;
                            if (rightSyncSide == 1) {
                                rightSyncLamp1.setColor(color);
                                rightSyncLamp2.setColor(configPalette.dim);
                            } else {
                                rightSyncLamp1.setColor(configPalette.dim);
                                rightSyncLamp2.setColor(color);
                            }
                        }

                        @Override
                        public void onEnd(Tween tween) {
                        }
                    }).ease(null);
                }

                rightSyncSplitBlink.update(frameDelta);
            }
        } else if (rightSyncSolo) {
            if (rightSyncSoloBlink == null) {
                rightSyncSoloBlink = Tween.to(rightSyncLamp1, -1, 0.4f).yoyo(true).repeat(-1).setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(Tween tween, int type) {
                        Color color = tween.isReversed() ? configPalette.yellow : configPalette.dim;
                        rightSyncLamp1.setColor(color);
                        rightSyncLamp2.setColor(configPalette.yellow);
                    }

                    @Override
                    public void onEnd(Tween tween) {
                    }
                }).ease(null);
            }

            rightSyncSoloBlink.update(frameDelta);
        }
        // Turn the platters to follow the playback position of each deck.
        Object leftValue = app.bridge.query(45, null);
        if (leftValue != null) {
            Object[] values = (Object[]) leftValue;

            leftPlayPosition = (Double) values[0];
            leftPlaying = (Boolean) values[1];

            if (!leftScratching) {
                // Each frame closes 10% of the gap to the target angle, position / revolution time
                // × -360. For example, with a 1.8 s revolution and position 0.9 the target is
                // -180; from 0 the dial moves to -18, then to -34.2. The target is never wrapped,
                // so the angle keeps falling as playback advances. The easing speed depends on
                // frame rate.
                float leftAngle = (float) (leftPlatter.getRotation() + 0.1 * ((leftPlayPosition / leftScratchRatio * -360d) - leftPlatter.getRotation()));

                // A zero revolution time makes the target infinite or NaN. Such a frame is skipped
                // so the dial keeps its last valid angle.
                if (!Float.isNaN(leftAngle) && !Float.isInfinite(leftAngle)) {
                    leftPlatter.setRotation(leftAngle);
                    if (leftRingSprite != null) {
                        leftRingSprite.setRotation(leftPlatter.getRotation());
                    }
                }
            } else {
                // Snap mode jumps straight to the target angle with no easing.
                leftPlatter.setRotation((float) leftPlayPosition / leftScratchRatio * -360f);
                if (leftRingSprite != null) {
                    leftRingSprite.setRotation(leftPlatter.getRotation());
                }
            }
        }
        Object rightValue = app.bridge.query(46, null);
        if (rightValue != null) {
            Object[] values = (Object[]) rightValue;

            rightPlayPosition = (Double) values[0];
            rightPlaying = (Boolean) values[1];

            if (!rightScratching) {
                float rightAngle = (float) (rightPlatter.getRotation() + 0.1 * ((rightPlayPosition / rightScratchRatio * -360d) - rightPlatter.getRotation()));

                if (!Float.isNaN(rightAngle) && !Float.isInfinite(rightAngle)) {
                    rightPlatter.setRotation(rightAngle);
                    if (rightRingSprite != null) {
                        rightRingSprite.setRotation(rightPlatter.getRotation());
                    }
                }
            } else {
                rightPlatter.setRotation((float) rightPlayPosition / rightScratchRatio * -360f);
                if (rightRingSprite != null) {
                    rightRingSprite.setRotation(rightPlatter.getRotation());
                }
            }
        }

        // These blink tweens run after the position and playing flags were refreshed above, so
        // their callbacks see this frame's values.
        if (leftPlayBlink == null) {
            leftPlayBlink = Tween.to(leftPlay, -1, 0.5f).yoyo(true).repeat(-1).setCallback(new TweenCallback() {
                @Override
                public void onEvent(Tween tween, int type) {
                    Color color = tween.isReversed() ? configPalette.lime : configPalette.deepGreen;
                    // The play button blinks between lime and deep green while stopped or while
                    // cue is held, and stays steady lime while playing.
                    if (!leftPlaying || leftCue.isActive()) {
                        setPlayLight(leftPlay, color, leftPlay.isActive());
                    } else {
                        setPlayLight(leftPlay, configPalette.lime, leftPlay.isActive());
                    }
                }

                @Override
                public void onEnd(Tween tween) {
                }
            }).ease(null);
        }

        leftPlayBlink.update(frameDelta);
        if (rightPlayBlink == null) {
            rightPlayBlink = Tween.to(rightPlay, -1, 0.5f).yoyo(true).repeat(-1).setCallback(new TweenCallback() {
                @Override
                public void onEvent(Tween tween, int type) {
                    Color color = tween.isReversed() ? configPalette.lime : configPalette.deepGreen;
                    if (!rightPlaying || rightCue.isActive()) {
                        setPlayLight(rightPlay, color, rightPlay.isActive());
                    } else {
                        setPlayLight(rightPlay, configPalette.lime, rightPlay.isActive());
                    }
                }

                @Override
                public void onEnd(Tween tween) {
                }
            }).ease(null);
        }

        rightPlayBlink.update(frameDelta);
        if (leftCueBlink == null) {
            leftCueBlink = Tween.to(leftCue, -1, 0.3f).yoyo(true).repeat(-1).setCallback(new TweenCallback() {
                @Override
                public void onEvent(Tween tween, int type) {
                    // While playing, the cue button stays steady. While stopped, it blinks unless
                    // the position sits exactly on the first enabled cue.
                    Color color = tween.isReversed() ? configPalette.accentAlt2 : configPalette.darkRed;
                    if (leftPlaying) {
                        setPlayLight(leftCue, configPalette.accentAlt2, leftCue.isActive());
                    } else {
                        // Lit steadily when the deck sits on its first enabled cue.
                        boolean matched = false;
                        // The break stops at the first enabled cue, so later cues are never
                        // compared. With no enabled cue, the button blinks. The comparison is an
                        // exact double equality.
                        for (Cue cue : leftHotCues) {
                            if (cue.isSet()) {
                                if (leftPlayPosition == cue.start) {
                                    matched = true;
                                }
                                break;
                            }
                        }
                        if (!matched) {
                            setPlayLight(leftCue, color, leftCue.isActive());
                        } else {
                            setPlayLight(leftCue, configPalette.accentAlt2, leftCue.isActive());
                        }
                    }
                }

                @Override
                public void onEnd(Tween tween) {
                }
            }).ease(null);
        }

        leftCueBlink.update(frameDelta);
        if (rightCueBlink == null) {
            rightCueBlink = Tween.to(rightCue, -1, 0.3f).yoyo(true).repeat(-1).setCallback(new TweenCallback() {
                @Override
                public void onEvent(Tween tween, int type) {
                    Color color = tween.isReversed() ? configPalette.accentAlt2 : configPalette.darkRed;
                    if (rightPlaying) {
                        setPlayLight(rightCue, configPalette.accentAlt2, rightCue.isActive());
                    } else {
                        boolean matched = false;
                        for (Cue cue : rightHotCues) {
                            if (cue.isSet()) {
                                if (rightPlayPosition == cue.start) {
                                    matched = true;
                                }
                                break;
                            }
                        }
                        if (!matched) {
                            setPlayLight(rightCue, color, rightCue.isActive());
                        } else {
                            setPlayLight(rightCue, configPalette.accentAlt2, rightCue.isActive());
                        }
                    }
                }

                @Override
                public void onEnd(Tween tween) {
                }
            }).ease(null);
        }

        rightCueBlink.update(frameDelta);
        for (drawIndex = 0; drawIndex < deskNodes.size(); drawIndex++) {
            Node node = deskNodes.get(drawIndex);
            node.update(frameDelta);
            batch.draw(node);
        }

        for (drawIndex = 0; drawIndex < cueSprites.size(); drawIndex++) {
            Node sprite = cueSprites.get(drawIndex);
            sprite.update(frameDelta);
            batch.draw(sprite);
        }

        // Track lengths are recomputed only when the crossfader slider moves. A change to the
        // crossfader path value alone is not picked up until then.
        if (lastCrossfaderX != crossfaderSlider.getX()) {
            lastCrossfaderX = crossfaderSlider.getX();
            // A positive gap shortens the left track and a negative one shortens the right, and
            // the other track stays at full length 155. For example, slider x 30 over a path value
            // of 10 gives a left track of 135. Slider x 0 over a path value of 25 gives a right
            // track of 130.
            float gap = lastCrossfaderX - crossfaderPath.getX();
            if (gap > 0f) {
                crossfaderLeftBar.setWidth(155f - gap);
                crossfaderRightBar.setWidth(155f);
            } else {
                crossfaderLeftBar.setWidth(155f);
                crossfaderRightBar.setWidth(155f + gap);
            }

            // An update with zero time applies the new length without advancing any animation.
            crossfaderLeftBar.update(0f);
            crossfaderRightBar.update(0f);
        }

        batch.draw(crossfaderPath);
        // The track ends are updated and drawn only while active.
        if (crossfaderWarning.isActive()) {
            crossfaderWarning.update(0f);
            batch.draw(crossfaderWarning);
        }

        batch.draw(crossfaderLeftBar);
        batch.draw(crossfaderRightBar);
        batch.draw(leftVolumePath);
        batch.draw(rightVolumePath);
        if (volumeWarning.isActive()) {
            volumeWarning.update(0f);
            batch.draw(volumeWarning);
        }

        leftVolumeBar.update(frameDelta);
        rightVolumeBar.update(frameDelta);
        batch.draw(leftVolumeBar);
        batch.draw(rightVolumeBar);
        batch.draw(bassLabel);
        batch.draw(volumeLabel);
        leftVolumeSlider.update(frameDelta);
        rightVolumeSlider.update(frameDelta);
        crossfaderSlider.update(frameDelta);
        batch.draw(leftVolumeSlider);
        batch.draw(rightVolumeSlider);
        batch.draw(crossfaderSlider);
        // Button 5 is updated and drawn before buttons 1 to 4.
        volumeKnob.update(frameDelta);
        batch.draw(volumeKnob);
        controlKnob1.update(frameDelta);
        controlKnob2.update(frameDelta);
        controlKnob3.update(frameDelta);
        controlKnob4.update(frameDelta);
        batch.draw(controlKnob1);
        batch.draw(controlKnob2);
        batch.draw(controlKnob3);
        batch.draw(controlKnob4);
        // A hidden FX panel is not updated either, so its animations pause rather than run unseen.
        if (!leftHidden) {
            fxPanelA.update(frameDelta);
            for (drawIndex = 0; drawIndex < fxPanelANodes.size(); drawIndex++) {
                batch.draw(fxPanelANodes.get(drawIndex));
            }
        }

        if (!rightHidden) {
            fxPanelB.update(frameDelta);
            for (drawIndex = 0; drawIndex < fxPanelBNodes.size(); drawIndex++) {
                batch.draw(fxPanelBNodes.get(drawIndex));
            }

        }

        // The spinner's active flag also gates the ring and label, which are never drawn on their
        // own.
        if (loadingSpinner != null && loadingSpinner.isActive()) {
            loadingSpinner.update(frameDelta);
            loadingLabel.update(frameDelta);
            loadingRing.update(frameDelta);
            batch.draw(loadingSpinner);
            batch.draw(loadingRing);
            batch.draw(loadingLabel);
        }
        // Interactive images are drawn after the panels and share the centre's hidden flag.
        if (!centerHidden) {
            for (drawIndex = 0; drawIndex < interactives.size(); drawIndex++) {
                batch.draw(interactives.get(drawIndex));
            }

        }

        for (drawIndex = 0; drawIndex < deskLabels.size(); drawIndex++) {
            Node node = deskLabels.get(drawIndex);
            node.update(frameDelta);
            batch.draw(node);
        }

        leftTimeLabel.update(frameDelta);
        batch.draw(leftTimeLabel);
        rightTimeLabel.update(frameDelta);
        batch.draw(rightTimeLabel);
        if (!leftHidden) {
            batch.draw(fxALabel);
        }

        if (!rightHidden) {
            batch.draw(fxBLabel);
        }

        // Overlays are optional and are drawn last in the batch when present.
        if (leftCoverSprite != null) {
            leftCoverSprite.update(frameDelta);
            batch.draw(leftCoverSprite);
        }

        if (rightCoverSprite != null) {
            rightCoverSprite.update(frameDelta);
            batch.draw(rightCoverSprite);
        }

        if (leftRingSprite != null) {
            leftRingSprite.update(frameDelta);
            batch.draw(leftRingSprite);
        }

        if (rightRingSprite != null) {
            rightRingSprite.update(frameDelta);
            batch.draw(rightRingSprite);
        }

        if (tooltipBg.isVisible()) {
            batch.draw(tooltipBg);
            batch.draw(tooltipArrow);
            batch.draw(tooltipLabel);
        }

        // The task queue is updated after the batch has ended, so nothing it does is
        // drawn into this frame's batch.
        batch.end();
        taskQueue.update(frameDelta);
        dimPads(delta);
    }

    @Override
    public InputProcessor[] getInputProcessors() {
        // The overlay is listed before the stage in the returned order.
        return new InputProcessor[] {uiStage, deckStage};
    }

    /**
     * With a null value the previous text and panel width are kept, and only placement and
     * visibility change.
     */
    private void showTooltip(String value, boolean show, float x, float y, float z) {
        if(show) {
            if(value!=null) {
                tooltipLabel.setText(value);
                // Centering the origins keeps the text and the panel centered on x as the text
                // width changes.
                tooltipLabel.setOriginX(tooltipLabel.getWidth()/2f);
                // The panel is 80 wider than the text, which leaves 40 on each side. For example,
                // 120 of text gives a 200-wide panel.
                tooltipBg.setWidth(tooltipLabel.getWidth()+80f);
                tooltipBg.setOriginX(tooltipBg.getWidth()/2f);
            }

            tooltipBg.setPosition(x,y,z);
            tooltipArrow.setPosition(tooltipBg.getPosition());
            // The text sits one unit in front of the panel along z.
            tooltipLabel.setPosition(x,y,1+z);

            tooltipLabel.setAlign(2);


            // All three nodes turn toward the same cameraRotation so they stay aligned with each
            // other.
            tooltipBg.lookAt(cameraRotation.x,cameraRotation.y,cameraRotation.z);
            tooltipArrow.lookAt(cameraRotation.x,cameraRotation.y,cameraRotation.z);
            tooltipLabel.lookAt(cameraRotation.x,cameraRotation.y,cameraRotation.z);
            tooltipBg.setVisible(true);

        }else{
            tooltipBg.setVisible(false);
        }
    }

    /** The tooltip over an EQ slider: its place inside the panel, where the panel draws it. */
    private void showSliderTooltip(String title, Node slider) {
        Vector3 at = new Vector3(slider.getX(), slider.getY(), slider.getZ() + slider.getDepth()).mul(mixerPanel.getChildTransform(new Matrix4()));
        showTooltip(title, true, at.x, at.y, at.z);
    }

    /**
     * Before starting, every running tween on the panel and the toggle is killed, so a reversal
     * part-way through starts from the current pose. fxPanelAOpen changes at once, while leftHidden
     * becomes true only when the last toggle tween finishes.
     */
    private void showFxPanelA(boolean show) {
        if(show) {

            tweens.killTweensOf(fxPanelA);
            tweens.killTweensOf(leftLid);
            fxPanelAOpen = true;
            fxPanelA.setVisible(true);
            leftHidden = false;
            float shownZ = fxPanelAPosition.z;
            // This is an intermediate z one third of the way to the shown z. For example, going
            // from z 0 to z 9 gives 3.
            float midZ = fxPanelA.getZ()+(shownZ-fxPanelA.getZ())/3.0f;
            Tween.to(leftLid, 19, 0.5f).target(225).ease(Interpolation.pow2Out).start(tweens);
            // The toggle's y jumps to 0.2 above its base with no tween.
            leftLid.setY((leftLidShadow.getY()+0.1f)+0.1f);

            // The toggle turns during 0 to 0.5 s. The panel then steps in y at 0.5 s and 0.75 s,
            // and its xy and final z moves run from 1.0 s to 1.5 s.
            float delay = 0.5f;
            Tween.to(fxPanelA, 1, 0.25f).delay(delay).target(leftDeckBlock.getY()-fxABox.getHeight()).ease(Interpolation.linear).start(tweens);
            delay+=0.25f;
            Tween.to(fxPanelA, 1, 0.25f).delay(delay).target(leftDeckBlock.getY()-fxABox.getHeight()*1.5f).ease(Interpolation.pow2Out).start(tweens);
            Tween.to(fxPanelA, 2, 0.25f).delay(delay).target(midZ).ease(Interpolation.pow3In).start(tweens);
            delay+=0.25f;
            Tween.to(fxPanelA, 3, 0.5f).delay(delay).target(fxPanelAPosition.x,fxPanelAPosition.y).ease(Interpolation.pow2Out).start(tweens);
            // The panel takes input again only once its final z tween ends, so a panel that is
            // still moving stays disabled.
            Tween.to(fxPanelA, 2, 0.5f).delay(delay).target(shownZ).ease(Interpolation.pow3Out).setCallback(new TweenCallback() {
                @Override
                public void onEnd(Tween tween) {
                    fxPanelA.setEnabled(true);
                }
            }).start(tweens);
            delay+=0.5f;



        }else{
            tweens.killTweensOf(fxPanelA);
            tweens.killTweensOf(leftLid);
            fxPanelAOpen = false;
            float hiddenZ = fxPanelAHome.z;
            // This intermediate z lies 66% of the way toward the hidden z. For example, going from
            // z 9 to z 0 gives 3.06.
            float midZ = fxPanelA.getZ()-(fxPanelA.getZ()-hiddenZ)*0.66f;
            float delay = 0.0f;
            Tween.to(fxPanelA, 3, 0.5f).delay(delay).target(fxPanelAHome.x,leftDeckBlock.getY()-fxABox.getHeight()*1.5f).ease(Interpolation.pow2).start(tweens);
            Tween.to(fxPanelA, 2, 0.5f).delay(delay).target(midZ).ease(Interpolation.pow3In).start(tweens);
            delay+=0.5f;
            Tween.to(fxPanelA, 1, 0.25f).delay(delay).target(leftDeckBlock.getY()-fxABox.getHeight()).ease(Interpolation.pow2In).start(tweens);
            Tween.to(fxPanelA, 2, 0.25f).delay(delay).target(hiddenZ).ease(Interpolation.pow3Out).start(tweens);

            delay+=0.25f;
            Tween.to(fxPanelA, 1, 0.25f).delay(delay).target(fxPanelAHome.y).ease(Interpolation.linear).start(tweens);

            delay+=0.25f;

            // The toggle turns back only after the panel's last move, at 1.0 s.
            Tween.to(leftLid, 19, 0.5f).delay(delay)
                .target(90).ease(Interpolation.pow2Out).start(tweens);
            Tween.to(leftLid, 1, 0.5f).delay(delay).target(leftLidShadow.getY()-0.1f).ease(Interpolation.pow5In).setCallback(new TweenCallback(){
                @Override
                public void onEnd(Tween tween) {
                    leftHidden = true;
                }
            }).start(tweens);
            // Input is cut off at once, while the exit animation is still running.
            fxPanelA.setEnabled(false);
        }
    }

    /**
     * This mirrors showFxPanelA, using fxPanelB and the right-hand bounds and positions.
     */
    private void showFxPanelB(boolean show) {
        if(show) {

            tweens.killTweensOf(fxPanelB);
            tweens.killTweensOf(rightLid);
            fxPanelBOpen = true;
            fxPanelB.setVisible(true);
            rightHidden = false;
            float shownZ = fxPanelBPosition.z;
            float midZ = fxPanelB.getZ()+(shownZ-fxPanelB.getZ())/3.0f;
            Tween.to(rightLid, 19, 0.5f).target(225).ease(Interpolation.pow2Out).start(tweens);
            rightLid.setY((rightLidShadow.getY()+0.1f)+0.1f);

            float delay = 0.5f;
            Tween.to(fxPanelB, 1, 0.25f).delay(delay).target(rightDeckBlock.getY()-fxBBox.getHeight()).ease(Interpolation.linear).start(tweens);
            delay+=0.25f;
            Tween.to(fxPanelB, 1, 0.25f).delay(delay).target(rightDeckBlock.getY()-fxBBox.getHeight()*1.5f).ease(Interpolation.pow2Out).start(tweens);
            Tween.to(fxPanelB, 2, 0.25f).delay(delay).target(midZ).ease(Interpolation.pow3In).start(tweens);
            delay+=0.25f;
            Tween.to(fxPanelB, 3, 0.5f).delay(delay).target(fxPanelBPosition.x,fxPanelBPosition.y).ease(Interpolation.pow2Out).start(tweens);
            Tween.to(fxPanelB, 2, 0.5f).delay(delay).target(shownZ).ease(Interpolation.pow3Out).setCallback(new TweenCallback() {
                @Override
                public void onEnd(Tween tween) {
                    fxPanelB.setEnabled(true);
                }
            }).start(tweens);
            delay+=0.5f;



        }else{
            tweens.killTweensOf(fxPanelB);
            tweens.killTweensOf(rightLid);
            fxPanelBOpen = false;
            float hiddenZ = fxPanelBHome.z;
            float midZ = fxPanelB.getZ()-(fxPanelB.getZ()-hiddenZ)*0.66f;
            float delay = 0.0f;
            Tween.to(fxPanelB, 3, 0.5f).delay(delay).target(fxPanelBHome.x,rightDeckBlock.getY()-fxBBox.getHeight()*1.5f).ease(Interpolation.pow2).start(tweens);
            Tween.to(fxPanelB, 2, 0.5f).delay(delay).target(midZ).ease(Interpolation.pow3In).start(tweens);
            delay+=0.5f;
            Tween.to(fxPanelB, 1, 0.25f).delay(delay).target(rightDeckBlock.getY()-fxBBox.getHeight()).ease(Interpolation.pow2In).start(tweens);
            Tween.to(fxPanelB, 2, 0.25f).delay(delay).target(hiddenZ).ease(Interpolation.pow3Out).start(tweens);

            delay+=0.25f;
            Tween.to(fxPanelB, 1, 0.25f).delay(delay).target(fxPanelBHome.y).ease(Interpolation.linear).start(tweens);

            delay+=0.25f;

            Tween.to(rightLid, 19, 0.5f).delay(delay)
                .target(90).ease(Interpolation.pow2Out).start(tweens);
            Tween.to(rightLid, 1, 0.5f).delay(delay).target(rightLidShadow.getY()-0.1f).ease(Interpolation.pow5In).setCallback(new TweenCallback(){
                @Override
                public void onEnd(Tween tween) {
                    rightHidden = true;
                }
            }).start(tweens);
            fxPanelB.setEnabled(false);
        }
    }

    private void showEqPanel(boolean show) {
        if(show) {

            tweens.killTweensOf(mixerPanel);
            tweens.killTweensOf(mixerLid);
            eqPanelOpen = true;
            centerHidden = false;
            // The centre label turns in the opposite direction from the side toggles, and its y
            // jumps 0.2 below its base.
            Tween.to(mixerLid, 19, 0.5f).target(-225).ease(Interpolation.pow2Out).start(tweens);
            mixerLid.setY((mixerLidShadow.getY()-0.1f)-0.1f);

            float lay = 0.5f;
            // The children become visible and enabled only after this 2 s slide completes.
            Tween.to(mixerPanel, 1, 2.0f).delay(lay).target(mixerBlock.getY() + mixerBlock.getHeight()).ease(Interpolation.pow2Out).setCallback(new TweenCallback() {
                @Override
                public void onEnd(Tween tween) {
                    int cnt = mixerPanel.getChildCount();
                    for(int i=0;i<cnt;i++) {
                        mixerPanel.getChild(i).setEnabled(true);
                        mixerPanel.getChild(i).setVisible(true);
                    }
                }
            }).start(tweens);
            // The camera-pan tween is registered on mixerPanel, so the killTweensOf calls on that
            // target stop it too. Starting from the current panOffset.y keeps the camera from
            // jumping when it is reversed mid-pan. For example, a panel height of 100 plus 30
            // gives a target of 50.
            Tween.to(mixerPanel, -1, 1.0f).delay(lay).from(panOffset.y).target((mixerBlock.getHeight()+mixerBox.getHeight())/2.6f).ease(Interpolation.pow2Out).setUpdater(new Tween.Updater() {
                @Override
                public void update(Object target, Tween tween, float[] values, float progress, float delta) {
                    panOffset.y = values[0];
                    updateCamera();
                }
            }).start(tweens);


        }else{
            tweens.killTweensOf(mixerPanel);
            tweens.killTweensOf(mixerLid);
            eqPanelOpen = false;
            // The label waits 2 s, so it moves only after the group's 2 s slide has ended.
            Tween.to(mixerLid, 19, 0.5f).delay(2.0f)
            .target(-90).ease(Interpolation.pow2Out).start(tweens);
            Tween.to(mixerLid, 1, 0.5f).delay(2.0f).target(mixerLidShadow.getY()+0.1f).ease(Interpolation.pow5In).start(tweens);
            Tween.to(mixerPanel, 1, 2.0f)
                .target(mixerBlock.getY() + mixerBlock.getHeight()-mixerPanel.getHeight()-5).ease(Interpolation.pow2Out).setCallback(new TweenCallback() {
                @Override
                public void onEnd(Tween tween) {
                    // centerHidden becomes true only at the end of the slide, whereas eqPanelOpen
                    // was cleared right away.
                    centerHidden = true;
                    int cnt = mixerPanel.getChildCount();
                    for(int i=0;i<cnt;i++) {
                        mixerPanel.getChild(i).setEnabled(false);
                    }
                }
            }).start(tweens);
            Tween.to(mixerPanel, -1, 1.0f).delay(0.5f).from(panOffset.y).target(0f).ease(Interpolation.pow2Out).setUpdater(new Tween.Updater() {
                @Override
                public void update(Object target, Tween tween, float[] values, float progress, float delta) {
                    panOffset.y = values[0];
                    updateCamera();
                }
            }).start(tweens);


        }
    }

    /**
     * Builds two banks of bandCount equalizer sliders side by side in the centre panel. bandCount
     * must not exceed the ten frequency names, both ratio arrays need at least bandCount entries,
     * and maxDb must differ from minDb or the bar heights divide by zero.
     */
    private void showEqSettings(boolean leftEqOn, boolean rightEqOn, int bandCount, double minDb, double maxDb,
            double[] leftBands, double[] rightBands, String leftPreset, String rightPreset, String leftTitle,
            String rightTitle) {
        this.maxDb = maxDb;
        this.minDb = minDb;

        TextureRegion border = deskAtlas.findRegion("eqBarBg");
        // Two banks of bandCount bars each, with a 30-unit gap per bar. With 10 bands that is 20
        // bars and a spacing of 600.
        float w, totalW = border.getRegionWidth() * bandCount * 2f, spacing = 30 * (bandCount * 2f);
        dbUpIcon.setOriginY(dbUpIcon.getHeight());
        dbDownIcon.setOriginY(0);

        Utils.arrange(true, false, new Node[] { dbUpIcon, dbZeroIcon, dbDownIcon });

        // Bars, scale and gaps plus a 75-unit margin on each side.
        w = totalW + dbUpIcon.getWidth() + spacing + 75 + 75;
        float limit = rightDeckBlock.getX() + rightDeckBlock.getWidth() - leftDeckBlock.getX() - 50;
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
        if (limit > mixerBox.getWidth()) {
            mixerBox.setWidth(limit);
            mixerPanel.setOffsetX(-mixerBox.getWidth() / 2f);
        } else {
            gap = (mixerBox.getWidth() - limit + spacing) / (bandCount * 2f);
            mixerBox.getWidth();
        }

        // z sits 5 units in front of the centre panel's depth, so the controls lie on top of it.
        float x = mixerBox.getX() + mixerBox.getWidth() / 2f, z = mixerBox.getZ() + mixerBox.getDepth() + 5f,
                y = mixerBox.getY() + mixerBox.getHeight() - 110f;
        leftEqToggle.setPosition(x - leftEqToggle.getOriginX() - 20, y, z);
        rightEqToggle.setPosition(x + rightEqToggle.getOriginX() + 20, y, z);

        leftEqToggle.setActive(leftEqOn);
        rightEqToggle.setActive(rightEqOn);
        updateToggleLight(leftEqToggle, false);
        updateToggleLight(rightEqToggle, false);

        mixerPanel.add(leftEqToggle);
        drawables.add(leftEqToggle);
        mixerPanel.add(rightEqToggle);
        drawables.add(rightEqToggle);

        labelWidth = 350 - 68 + leftSelectorLabel.getOriginX();
        leftSelectorLabel.setText(leftPreset);
        rightSelectorLabel.setText(rightPreset);
        Utils.fitText(leftSelectorLabel, labelWidth);
        Utils.fitText(rightSelectorLabel, labelWidth);
        leftSelector.setWidth(350);
        rightSelector.setWidth(350);
        leftSelector.setPosition(leftEqToggle.getX() - leftEqToggle.getOriginX() - leftSelector.getWidth() - 20,
                leftEqToggle.getY(), leftEqToggle.getZ());
        rightSelector.setPosition(rightEqToggle.getX() + rightEqToggle.getOriginX() + 20, rightEqToggle.getY(),
                rightEqToggle.getZ());
        // One unit further in z puts the label in front of its button.
        leftSelectorLabel.setPosition(leftSelector.getX(), leftSelector.getY(), leftSelector.getZ() + 1);
        rightSelectorLabel.setPosition(rightSelector.getX(), leftSelectorLabel.getY(), leftSelectorLabel.getZ());
        mixerPanel.add(leftSelector);
        drawables.add(leftSelector);
        mixerPanel.add(rightSelector);
        drawables.add(rightSelector);
        mixerPanel.add(leftSelectorLabel);
        interactives.add(leftSelectorLabel);
        mixerPanel.add(rightSelectorLabel);
        interactives.add(rightSelectorLabel);

        deckStage.addTouchable(leftEqToggle);
        deckStage.addTouchable(rightEqToggle);
        deckStage.addTouchable(leftSelector);
        deckStage.addTouchable(rightSelector);
        mixerLid.setWidth(mixerBox.getWidth());
        mixerLidShadow.setWidth(mixerLid.getWidth() + 20);
        mixerLid.setOriginX(mixerLid.getWidth() / 2f);
        mixerLidShadow.setOriginX(mixerLidShadow.getWidth() / 2f);

        leftSelector.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 vector, TouchEvent event) {
                switch (event.type) {
                case 1:
                    leftSelector.setColor(configPalette.accent);
                    leftSelectorLabel.setColor(configPalette.accent);
                    break;
                case 3: {
                    int localx = (int) (node.getWidth() * Gdx.graphics.getDensity()),
                            localy = (int) (node.getHeight() * Gdx.graphics.getDensity());
                    app.post(new AppEvent(30, new Object[] { event.screenX, event.screenY, 0, 0 }));
                }
                    // falls through to restore the colours
                case 4:
                    leftSelector.setColor(Color.WHITE);
                    leftSelectorLabel.setColor(Color.WHITE);
                    break;
                default:
                    break;
                }
                return true;
            }
        });

        rightSelector.setTouchListener(new Node.TouchListener() {
            @Override
            public boolean onTouch(Node node, Vector3 vector, TouchEvent event) {
                switch (event.type) {
                case 1:
                    rightSelector.setColor(configPalette.accent);
                    rightSelectorLabel.setColor(configPalette.accent);
                    break;
                case 3:
                    app.post(new AppEvent(31, new Object[] { event.screenX, event.screenY, 0, 0 }));
                    // falls through to restore the colours
                case 4:
                    rightSelector.setColor(Color.WHITE);
                    rightSelectorLabel.setColor(Color.WHITE);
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
                int index = node.getTag();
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
                double db = DeskScreen.this.minDb + normalized * (DeskScreen.this.maxDb - DeskScreen.this.minDb);
                String title = Utils.format(db, 2) + "db";
                // Types 1 and 2 move the slider and post a value flagged false. Types 3 and 4 post
                // the same value flagged true and hide the title.
                switch (event.type) {
                case 1:
                case 2:
                    if (left) {
                        barFillsA[index].setY(y);
                        // Drops any running height tween first so repeated moves do not leave
                        // older tweens fighting over the same bar.
                        tweens.killTweensOf(barsA[index]);
                        Tween.to(barsA[index], 7, 0.5f).target(barRange * normalized).ease(Interpolation.pow2Out)
                                .start(tweens);
                        showSliderTooltip(title, barFillsA[index]);
                        app.bridge.send(31, new Object[] { db, index, false });
                        break;
                    }
                    barFillsB[index].setY(y);
                    tweens.killTweensOf(barsB[index]);
                    Tween.to(barsB[index], 7, 0.5f).target(barRange * normalized).ease(Interpolation.pow2Out)
                            .start(tweens);
                    showSliderTooltip(title, barFillsB[index]);
                    app.bridge.send(32, new Object[] { db, index, false });
                    break;
                case 3:
                case 4:
                    if (left)
                        app.bridge.send(31, new Object[] { db, index, true });
                    else
                        app.bridge.send(32, new Object[] { db, index, true });
                    showTooltip(null, false, 0, 0, 0);
                    break;
                default:
                    break;
                }
                return true;
            }
        };

        this.leftMarkers = new SpriteNode[bandCount];
        this.rightMarkers = new SpriteNode[bandCount];
        this.barsA = new SpriteNode[bandCount];
        this.barsB = new SpriteNode[bandCount];
        this.leftFreqLabels = new SpriteNode[bandCount];
        this.rightFreqLabels = new SpriteNode[bandCount];
        this.barFillsA = new Key3D[bandCount];
        this.barFillsB = new Key3D[bandCount];
        // Marks the settings as shown, so later opens of the panel skip query 30.
        this.eqNodes = this.barsA;

        Vector3 sliderSize = new Vector3(100, 40, 80);
        TextureRegion sliderNoobTopOverlay = Utils.inset(deskAtlas.findRegion("sliderNoobTopOverlay"), 8, 0, 8, 0),
                sliderNoobSideOverlayV = Utils.inset(deskAtlas.findRegion("sliderNoobSideOverlayV"), 0, 8, 0, 8),
                whiteBox64 = Utils.inset(deskAtlas.findRegion("whitebox64"), 30);
        barOffset = 13;
        x = mixerBox.getX() + mixerBox.getWidth() / 2f;
        y = mixerBox.getY() + 110;
        dbDownIcon.setPosition(x, y, z);
        dbZeroIcon.setPosition(x, border.getRegionHeight() / 2f + y, z);
        dbUpIcon.setPosition(x, border.getRegionHeight() + y, z);
        mixerPanel.add(dbDownIcon);
        drawables.add(dbDownIcon);
        mixerPanel.add(dbZeroIcon);
        drawables.add(dbZeroIcon);
        mixerPanel.add(dbUpIcon);
        drawables.add(dbUpIcon);

        x += dbUpIcon.getOriginX() + gap;

        TextureRegion bar = Utils.inset(deskAtlas.findRegion("eqBar"), 0, 9, 0, 9);
        barRange = 0;

        // Only ten band names exist, which caps bandCount at 10.
        String[] freqNames = { "hz31", "hz63", "hz125", "hz250", "hz500", "khz1", "khz2", "khz4", "khz8", "khz16" };
        for (int i = 0; i < bandCount; i++) {
            leftMarkers[i] = new SpriteNode(border);
            rightMarkers[i] = new SpriteNode(border);
            barsA[i] = new SpriteNode(bar);
            barsB[i] = new SpriteNode(bar);
            barFillsA[i] = new Key3D(0.1f, 0.4f, new Vector3(sliderSize), whiteBox64, whiteBox64, sliderNoobSideOverlayV,
                    sliderNoobTopOverlay);
            barFillsB[i] = new Key3D(0.1f, 0.4f, new Vector3(sliderSize), whiteBox64, whiteBox64, sliderNoobSideOverlayV,
                    sliderNoobTopOverlay);
            leftFreqLabels[i] = new SpriteNode(deskAtlas.findRegion(freqNames[i]));
            rightFreqLabels[i] = new SpriteNode(deskAtlas.findRegion(freqNames[i]));

            leftFreqLabels[i].setOrigin(leftFreqLabels[i].getWidth() / 2f, 0);
            // Both label sprites come from the same region, so they share one origin.
            rightFreqLabels[i].setOrigin(leftFreqLabels[i].getOriginX(), 0);
            leftMarkers[i].setOriginY(0);
            barsA[i].setOriginY(0);
            rightMarkers[i].setOriginY(0);
            barsB[i].setOriginY(0);
            leftMarkers[i].setTag(i);
            // Right-bank markers are numbered after the left bank. The slider listener relies on
            // this, since leftMarkers.length equals bandCount.
            rightMarkers[i].setTag(bandCount + i);
            leftMarkers[i].setPosition(
                    mixerBox.getX() + 75 + leftMarkers[i].getOriginX() + (leftMarkers[i].getWidth() + gap) * i, y, z);
            rightMarkers[i].setPosition(rightMarkers[i].getOriginX() + x + (leftMarkers[i].getWidth() + gap) * i, y, z);
            barsA[i].setPosition(leftMarkers[i].getX(), leftMarkers[i].getY() + barOffset, 1f + z);
            barsB[i].setPosition(rightMarkers[i].getX(), rightMarkers[i].getY() + barOffset, 1f + z);
            // Each bank's labels go 20 units under its markers.
            leftFreqLabels[i].setPosition(leftMarkers[i].getX(),
                    leftMarkers[i].getY() - leftFreqLabels[i].getHeight() - 20, leftMarkers[i].getZ());
            rightFreqLabels[i].setPosition(rightMarkers[i].getX(), leftFreqLabels[i].getY(), leftFreqLabels[i].getZ());
            barsA[i].setColor(configPalette.accent);
            barsB[i].setColor(configPalette.accent);
            setSolidPressed(barFillsA[i], true);
            setSolidPressed(barFillsB[i], true);

            // Measured once from the first marker, because every marker uses the same region. A
            // 300-high marker gives 300 - 13 - 13 = 274.
            if (barRange == 0)
                barRange = leftMarkers[i].getHeight() - barOffset - barOffset;
            /* Minus barOffset on top and bottom. */

            float h = (float) ((leftBands[i] - this.minDb) / (this.maxDb - this.minDb));
            barsA[i].setHeight(h * barRange);
            h = (float) ((rightBands[i] - this.minDb) / (this.maxDb - this.minDb));
            barsB[i].setHeight(h * barRange);
            // The knob rides on the top of its bar, 6 units in front of it.
            barFillsA[i].setPosition(barsA[i].getX(), barsA[i].getY() + barsA[i].getHeight(), barsA[i].getZ() + 6f);
            barFillsB[i].setPosition(barsB[i].getX(), barsB[i].getY() + barsB[i].getHeight(), barsB[i].getZ() + 6f);

            mixerPanel.add(leftMarkers[i]);
            drawables.add(leftMarkers[i]);
            mixerPanel.add(rightMarkers[i]);
            drawables.add(rightMarkers[i]);
            mixerPanel.add(barsA[i]);
            drawables.add(barsA[i]);
            mixerPanel.add(barsB[i]);
            drawables.add(barsB[i]);
            mixerPanel.add(barFillsA[i]);
            drawables.add(barFillsA[i]);
            mixerPanel.add(barFillsB[i]);
            drawables.add(barFillsB[i]);
            mixerPanel.add(leftFreqLabels[i]);
            drawables.add(leftFreqLabels[i]);
            mixerPanel.add(rightFreqLabels[i]);
            drawables.add(rightFreqLabels[i]);

            leftMarkers[i].setTouchListener(sliderListener);
            rightMarkers[i].setTouchListener(sliderListener);
            deckStage.addTouchable(leftMarkers[i]);
            deckStage.addTouchable(rightMarkers[i]);
        }

        // Everything added to the group, including the buttons and labels, starts out hidden.
        int count = mixerPanel.getChildCount();
        for (int i = 0; i < count; i++)
            mixerPanel.getChild(i).setVisible(false);
    }

    @Override
    public Object getState(int cmdId, Object data) {
        switch (cmdId) {
        // Returns six comma-separated numbers: the x, y and z of panOffset, then the x, y and z of
        // cameraRotation. Other ids go to the base class.
        case 59:
            StringBuilder sb = new StringBuilder();
            sb.append(panOffset.x).append(',');
            sb.append(panOffset.y).append(',');
            sb.append(panOffset.z).append(',');
            sb.append(cameraRotation.x).append(',');
            sb.append(cameraRotation.y).append(',');
            sb.append(cameraRotation.z);
            return sb.toString();
        }
        return super.getState(cmdId, data);
    }

    @Override
    public boolean handleMessage(int msg, Object tag) {
        // The base screen gets the message first, and any id not matched below returns false.
        if (super.handleMessage(msg, tag))
            return true;
        switch(msg) {
        case 9: {
            // Removing before adding keeps a single pending crossfader task, carrying only the latest
            // tag.
            taskQueue.remove(crossfaderTask);
            taskQueue.add(crossfaderTask.setTag(tag));
            return true;
        }
        case 10:
            try {
                leftDuration = (Double)tag;
            } catch(Exception e) {
                e.printStackTrace();
            }
            return true;
        case 11:
            try {
                rightDuration = (Double)tag;
            } catch(Exception e) {
                e.printStackTrace();
            }
            return true;
        case 13: {
            this.leftVolume = (Float)tag;
            float sliderY = this.leftVolumePath.getY() + 13;
            // The knob travels between 13 above the track's bottom and 13 below its top. With
            // track y 100 and height 200, level 0 gives 113, 1 gives 287 and 0.5 gives 200.
            sliderY += ((this.leftVolumePath.getY() + this.leftVolumePath.getHeight() - 13) - sliderY) * this.leftVolume;
            leftVolumeSlider.setY(sliderY);
            this.leftVolumeBar.setHeight(this.volumeBarLength * this.leftVolume);
            }
            return true;
        case 14: {
            this.rightVolume = (Float)tag;
            float sliderY =  this.rightVolumePath.getY() + 13;
            sliderY += ((this.rightVolumePath.getY() + this.rightVolumePath.getHeight() - 13) - sliderY) * this.rightVolume;
            
            rightVolumeSlider.setY(sliderY);            
            rightVolumeBar.setHeight(volumeBarLength * rightVolume);
            }
            return true;
        case 15: {
            int state = (Integer)tag;
            leftLoopDurations.setTag(state);
            updateLoopCursor(1);
            return true;
        }
        case 20: {
            int state = (Integer)tag;
            rightLoopDurations.setTag(state);
            updateLoopCursor(2);
            return true;
        }
        case 23:
            if (tag != null) {
                if (leftCoverTexture != null)
                    leftCoverTexture.dispose();

                if (leftCoverSprite != null)
                    tweens.killTweensOf(leftCoverSprite);

                leftCoverTexture = (Texture) tag;
                leftCoverSprite = new SpriteNode(new TextureRegion(leftCoverTexture));
                leftCoverSprite.setColor(configPalette.darkTeal);

                leftCoverSprite.setPosition(leftInfoBg.getX() - leftInfoBg.getOriginX() + 10, leftInfoBg.getY(), leftInfoBg.getZ() + 2.0f);
                leftCoverSprite.setOrigin(0, leftInfoBg.getOriginY() - leftInfoBg.getHeight() * (0.7f) + leftCoverSprite.getHeight() / 2.0f);
                leftCoverSprite.setRotationX(leftInfoBg.getRotationX());

                // The 20 leaves 10 on each side, matching the +10 inset in setPosition above.
                float availableSize = leftInfoBg.getWidth() - 20;
                if (availableSize < leftCoverSprite.getWidth()) {
                    float constrainedSize = availableSize / leftCoverSprite.getWidth();
                    float scrollDuration = 0.0075f * (leftCoverSprite.getWidth() - availableSize);

                    // The width shrinks to fit the slot while the U coordinates below crop the
                    // texture, so the cover keeps its proportions. Covers that already fit
                    // skip this branch and are shown whole with no tween.
                    leftCoverSprite.setWidth(availableSize);
                    // Scroll the cropped cover back and forth across its full width
                    Tween.to(leftCoverSprite, -1, scrollDuration).from(0f).target(1f).setUserData(Float.valueOf(constrainedSize)).delay(0).yoyo(true).repeat(-1).ease(Interpolation.pow2).setUpdater(new Tween.Updater() {
                        @Override
                        public void update(Object target, Tween tween, float[] values, float progress, float delta) {
                            float size = (Float) tween.getUserData();
                            float offset = (1 - size) * values[0];
                            leftCoverSprite.setU(offset);
                            leftCoverSprite.setU2(size + offset);
                            leftCoverSprite.setRotation(0);
                        }
                    }).start(tweens);
                }
            }
            return true;
        case 24:
            if (tag != null) {
                if (rightCoverTexture != null)
                    rightCoverTexture.dispose();
                if (rightCoverSprite != null)
                    tweens.killTweensOf(rightCoverSprite);
                rightCoverTexture = (Texture) tag;
                rightCoverSprite = new SpriteNode(new TextureRegion(rightCoverTexture));
                rightCoverSprite.setColor(configPalette.darkTeal);

                rightCoverSprite.setPosition(rightInfoBg.getX() - rightInfoBg.getOriginX() + 10, rightInfoBg.getY(), rightInfoBg.getZ() + 2.0f);
                rightCoverSprite.setOrigin(0, rightInfoBg.getOriginY() - rightInfoBg.getHeight() * (0.7f) + rightCoverSprite.getHeight() / 2.0f);
                rightCoverSprite.setRotationX(rightInfoBg.getRotationX());

                float availableSize = rightInfoBg.getWidth() - 20;
                if (availableSize < rightCoverSprite.getWidth()) {
                    float constrainedSize = availableSize / rightCoverSprite.getWidth();
                    float scrollDuration = 0.0075f * (rightCoverSprite.getWidth() - availableSize);

                    rightCoverSprite.setWidth(availableSize);
                    Tween.to(rightCoverSprite, -1, scrollDuration).from(0f).target(1f).setUserData(Float.valueOf(constrainedSize)).delay(0).yoyo(true).repeat(-1).ease(Interpolation.pow2).setUpdater(new Tween.Updater() {
                        @Override
                        public void update(Object target, Tween tween, float[] values, float progress, float delta) {
                            float size = (Float) tween.getUserData();
                            float offset = (1 - size) * values[0];
                            rightCoverSprite.setU(offset);
                            rightCoverSprite.setU2(size + offset);
                            rightCoverSprite.setRotation(0);
                        }
                    }).start(tweens);
                }
            }
            return true;
        case 25:
            // A Float is the knob's value; a Texture (or null) is disc art.
            if (tag instanceof Float) {
                setKnobValue(controlKnob1, (Float)tag);
                return true;
            }
            if (tag != null) {
                if (blankTexture != null)
                    blankTexture.dispose();
                blankTexture = (Texture) tag;
                // Ring sprites are only created when they don't exist yet, so a ring that
                // already has its own texture keeps it. The blank texture is otherwise only
                // held as a fallback for messages 26 and 27.
                if (leftRingSprite == null) {

                    leftRingSprite = new SpriteNode(new TextureRegion(blankTexture));
                    // The ring is a ringSize-sided square pivoted at its centre, so spin turns
                    // it around the dial's centre. It sits 5 above the dial's top face.
                    leftRingSprite.setSize(ringSize, ringSize);
                    leftRingSprite.setOrigin(ringSize / 2, ringSize / 2);
                    leftRingSprite.setPosition(leftPlatter.getX(), leftPlatter.getY(), leftPlatter.getZ() + leftPlatter.getDepth() + 5);
                    leftRingSprite.setRotation(leftPlatter.getRotation());
                }
                if (rightRingSprite == null) {
                    rightRingSprite = new SpriteNode(new TextureRegion(blankTexture));
                    rightRingSprite.setSize(ringSize, ringSize);
                    rightRingSprite.setOrigin(ringSize / 2, ringSize / 2);
                    rightRingSprite.setPosition(rightPlatter.getX(), rightPlatter.getY(), rightPlatter.getZ() + rightPlatter.getDepth() + 5);
                    rightRingSprite.setRotation(rightPlatter.getRotation());
                }
            }
            return true;
        case 26:
            // A Float is the knob's value; a Texture (or null) is disc art.
            if (tag instanceof Float) {
                setKnobValue(controlKnob2, (Float)tag);
                return true;
            }
            if (tag != null) {
                if (leftRingTexture != null)
                    leftRingTexture.dispose();
                leftRingTexture = (Texture) tag;

                leftRingSprite = new SpriteNode(new TextureRegion(leftRingTexture));
                leftRingSprite.setSize(ringSize, ringSize);
                leftRingSprite.setOrigin(ringSize / 2, ringSize / 2);
                leftRingSprite.setPosition(leftPlatter.getX(), leftPlatter.getY(), leftPlatter.getZ() + leftPlatter.getDepth() + 5);
                leftRingSprite.setRotation(leftPlatter.getRotation());
            }
            else if(blankTexture != null)
            {
                leftRingSprite = new SpriteNode(new TextureRegion(blankTexture));
                leftRingSprite.setSize(ringSize, ringSize);
                leftRingSprite.setOrigin(ringSize/2, ringSize/2);
                leftRingSprite.setPosition(leftPlatter.getX(), leftPlatter.getY(), leftPlatter.getZ() + leftPlatter.getDepth() + 5);
                leftRingSprite.setRotation(leftPlatter.getRotation());
            }
            return true;
        case 27:
            // A Float is the knob's value; a Texture (or null) is disc art.
            if (tag instanceof Float) {
                setKnobValue(controlKnob3, (Float)tag);
                return true;
            }
            if (tag != null) {
                if (rightRingTexture != null)
                    rightRingTexture.dispose();
                rightRingTexture = (Texture) tag;

                rightRingSprite = new SpriteNode(new TextureRegion(rightRingTexture));
                rightRingSprite.setSize(ringSize, ringSize);
                rightRingSprite.setOrigin(ringSize / 2, ringSize / 2);
                rightRingSprite.setPosition(rightPlatter.getX(), rightPlatter.getY(), rightPlatter.getZ() + rightPlatter.getDepth() + 5);
                rightRingSprite.setRotation(rightPlatter.getRotation());
            }
            else if(blankTexture != null)
            {
                rightRingSprite = new SpriteNode(new TextureRegion(blankTexture));
                rightRingSprite.setSize(ringSize, ringSize);
                rightRingSprite.setOrigin(ringSize / 2, ringSize / 2);
                rightRingSprite.setPosition(rightPlatter.getX(), rightPlatter.getY(), rightPlatter.getZ() + rightPlatter.getDepth() + 5);
                rightRingSprite.setRotation(rightPlatter.getRotation());
            }
            return true;
        case 28:
            setKnobValue(controlKnob4, (Float)tag);
            return true;
        case 29:
            setKnobValue(volumeKnob, (Float)tag);
            return true;
        case 35: {
            Object[] values = (Object[])tag;
            setLabelText(leftSelectorLabel, (String)values[0], labelWidth);
            double[] levels = (double[])values[1];
            for(int i = 0; i < levels.length; i++) {
                // normalize the level into the bar range
                float level = (float)((levels[i] - minDb) / (maxDb - minDb));
                barsA[i].setHeight(level * barRange);
                // The cap follows the top of its bar, so it is placed after the height is set.
                barFillsA[i].setY(barsA[i].getY() + barsA[i].getHeight());
            }
            // The group is switched on and animated only the first time levels arrive while it is
            // unchecked.
            if(!leftEqToggle.isActive()) {
                leftEqToggle.setActive(true);
                updateToggleLight(leftEqToggle, true);
            }
            return true;
        }
        case 36: {
            Object[] values = (Object[])tag;
            setLabelText(rightSelectorLabel, (String)values[0], labelWidth);
            double[] levels = (double[])values[1];
            for(int i = 0; i < levels.length; i++) {
                float level = (float)((levels[i] - minDb) / (maxDb - minDb));
                barsB[i].setHeight(level * barRange);
                barFillsB[i].setY(barsB[i].getY() + barsB[i].getHeight());
            }
            if(!rightEqToggle.isActive()) {
                rightEqToggle.setActive(true);
                updateToggleLight(rightEqToggle, true);
            }
            return true;
        }
        // These ids are accepted without doing anything, so they still report true.
        case 37:
            return true;
        case 38:
            return true;
        case 39:
        {
            // Both events are dispatched synchronously, so the group receives the full action
            // 1 then action 3 sequence before this message returns.
            autoFadeToggle.getTouchListener().onTouch(autoFadeToggle, new Vector3(), new TouchEvent(1, 0, 0, 0));
            autoFadeToggle.getTouchListener().onTouch(autoFadeToggle, new Vector3(), new TouchEvent(3, 0, 0, 0));
        }
        return true;
        case 40:
        {
            crossfaderPath.getTouchListener().onTouch(crossfaderPath, new Vector3(), new TouchEvent(3, 0, 0, 0));
        }
        return true;
        case 41: {
            // A Cue[] is the deck's cue list; an Object[] is its loop range.
            if (tag instanceof Cue[]) {
                leftHotCues = (Cue[]) tag;
                // -1 means no cue is current yet for the new list. rebuildCueSprites reads both
                // decks' arrays; each starts as four unset cues.
                leftCueIndex = -1;
                rebuildCueSprites();
                return true;
            }
            // Array layout is [active, edit mode, range start, range end].
            Object[] array = (Object[])tag;
            boolean rangeActive = (Boolean)array[0];
            leftRangeEditMode = leftEditMode = (Boolean)array[1];
            if(rangeActive) {
                // Start and end are read only when array[0] is true; otherwise the previous range
                // stays.
                rangeStartA = (Double)array[2];
                rangeEndA = (Double)array[3];                    
            }
            
            // frameA restarts only when the range state flips. Repeated messages with the same
            // state keep the running frame.
            if(leftRangeActive != rangeActive) {
                frameA = 0;
            }
            leftRangeActive = rangeActive;
            leftLoopIn.setColor(configPalette.yellow);
            leftLoopOut.setColor(configPalette.yellow);
            return true;
        }
        case 42: {
            // A Cue[] is the deck's cue list; an Object[] is its loop range.
            if (tag instanceof Cue[]) {
                rightHotCues = (Cue[]) tag;
                rightCueIndex = -1;
                rebuildCueSprites();
                return true;
            }
            Object[] array = (Object[])tag;
            boolean rangeActive = (Boolean)array[0];
            rightRangeEditMode = rightEditMode = (Boolean)array[1];
            if(rangeActive) {
                rangeStartB = (Double)array[2];
                rangeEndB = (Double)array[3];                    
            }
            
            if(rightRangeActive != rangeActive) {
                frameB = 0;
            }
            rightRangeActive = rangeActive;
            rightLoopIn.setColor(configPalette.yellow);
            rightLoopOut.setColor(configPalette.yellow);
            return true;
        }
        case 43: {
            // The value travels through setTag and is read back as tag when the queued task runs.
            taskQueue.add(new TimerQueue.TimedTask() {
                @Override
                public void run() {
                    delayA = (Float)tag;
                    // Values strictly between 1 and 2 keep their fraction, so 1.5 shows "1.5s".
                    // Others are truncated, so 2.7 shows "2s".
                    if(delayA > 1 && delayA < 2) {
                        leftFadeLabel.setText(delayA+"s");
                    } else {
                        leftFadeLabel.setText((int)delayA+"s");
                    }
                    // The width changes with the text, so the origin is recentred after every
                    // update.
                    leftFadeLabel.setOriginX(leftFadeLabel.getWidth()/2);
                }
            }.setTag(tag));
        }
        return true;
        case 44: {
            taskQueue.add(new TimerQueue.TimedTask() {
                @Override
                public void run() {
                    delayB = (Float)tag;
                    if(delayB > 1 && delayB < 2) {
                        rightFadeLabel.setText(delayB+"s");
                    } else {
                        rightFadeLabel.setText((int)delayB+"s");
                    }
                    rightFadeLabel.setOriginX(rightFadeLabel.getWidth()/2);
                }
            }.setTag(tag));
        }
        return true;
        case 47: {
            autoFadeToggle.setActive(((Boolean)tag).booleanValue());
            updateToggleLight(autoFadeToggle, false);
            return true;
        }
        case 55: {
            taskQueue.add(new TimerQueue.TimedTask() {
                @Override
                public void run() {
                    float f = (Float)tag;
                    autoFadeLabel.setText((int)f+"s");
                    autoFadeLabel.setOriginX(autoFadeLabel.getWidth()/2);
                }
            }.setTag(tag));
        }
        return true;
        case 56:
            cameraLocked = ((Boolean)tag).booleanValue();
            return true;
        case 57: {
            panMode = ((Boolean)tag).booleanValue();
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
            setShuffle(1, (Boolean)tag);
            return true;
        case 62:
            setShuffle(2, (Boolean)tag);
            return true;
        case 63:
            setRepeat(1, (Integer)tag);
            return true;
        case 64:
            setRepeat(2, (Integer)tag);
            return true;
        case 65: {
            taskQueue.remove(leftTempoTask);
            taskQueue.add(leftTempoTask.setTag(tag));
            }
            return true;
        case 66: {
            taskQueue.remove(rightTempoTask);
            taskQueue.add(rightTempoTask.setTag(tag));
            }
            return true;
        case 70: {
            boolean locked = (Boolean)tag;
            // Both switches show the same locked state.
            setSquarePressed(leftPitchLock, locked);
            setSquarePressed(rightPitchLock, locked);
            return true;
        }
        case 71: {
            taskQueue.add(new TimerQueue.TimedTask() {
                @Override
                public void run() {
                    leftBpm = (Float)tag;
                    updateTempoLabel(0);
                }
            }.setTag(tag));
            return true;
        }
        case 72: {
            taskQueue.add(new TimerQueue.TimedTask() {
                @Override
                public void run() {
                    rightBpm = (Float)tag;
                    updateTempoLabel(1);                    
                }
            }.setTag(tag));
            return true;
        }
        case 79: {        
            try {
                if(tag != null) {
                    String input = (String)tag;
                    String[] parts = input.split(",");
                    float[] pos = new float[] {
                            Float.parseFloat(parts[0]),
                            Float.parseFloat(parts[1])};
                    // A 0,0 pair is ignored. The offset is kept even while the panel is inactive.
                    if(pos[0] != 0 || pos[1] != 0) {
                        fxPanelAPosition.x = pos[0];
                        fxPanelAPosition.y = pos[1];
                        if(fxPanelAOpen) {
                            fxPanelA.setPosition(fxPanelAPosition.x, fxPanelAPosition.y);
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
                    String input = (String)tag;
                    String[] parts = input.split(",");
                    float[] pos = new float[] {
                            Float.parseFloat(parts[0]),
                            Float.parseFloat(parts[1])};
                    
                    if(pos[0] != 0 || pos[1] != 0) {
                        fxPanelBPosition.x = pos[0];
                        fxPanelBPosition.y = pos[1];
                        if(fxPanelBOpen) {
                            fxPanelB.setPosition(fxPanelBPosition.x, fxPanelBPosition.y);                    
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
                    Object[] array = (Object[])tag;
                    boolean latched = (Boolean)array[0];
                    if(latched) {
                        fxAToggle.setActive(true);
                        updateToggleLight(fxAToggle, false);
                        fxALatched = true;
                        
                        // Killing earlier tweens first keeps pulses from stacking. The new one
                        // swings both values between 0.75 and 1 without end.
                        tweens.killTweensOf(fxARound);
                        fxARound.setAlpha(1);
                        Tween.to(fxARound, 14, 0.25f).target(1, 1).from(0.75f, 0.75f).yoyo(true).repeat(-1).ease(Interpolation.pow2).start(tweens);
                    } else {
                        fxAToggle.setActive(false);
                        updateToggleLight(fxAToggle, false);
                        fxALatched = false;
                        tweens.killTweensOf(fxARound);
                        Tween.to(fxARound, 5, 0.5f).target(0).start(tweens);
                    }
                    fxALabel.setText((String)array[1]);                    

                    // Row and column come from the fractions in array[2] and array[3], scaled to
                    // fxGridSteps+1 cells and truncated. With fxGridSteps 9, 0.95 gives 9 and 1.0 gives
                    // 10, which the checks below pull back to 9. Only the upper end is limited.
                    int row = (int)((fxGridSteps + 1) * (Double)array[2]);
                    int column = (int)((fxGridSteps + 1) * (Double)array[3]);

                    if(column > fxGridSteps) {
                        column = fxGridSteps;
                    }

                    if(row > fxGridSteps) {
                        row = fxGridSteps;
                    }
                    
                    fxACell[0] = column;
                    fxACell[1] = row;
                    // The marker sits at the centre of its cell: grid origin plus index times
                    // fxCellSize plus half of fxCellSize. With fxCellSize 20, column 3 lands 70
                    // past the grid's x.
                    fxASquare.setPosition(fxAGraph.getX() + (column  * fxCellSize) + (fxCellSize / 2), fxAGraph.getY() + (row * fxCellSize) + (fxCellSize / 2));
                    fxAHLine.setY(fxASquare.getY());
                    fxAVLine.setX(fxASquare.getX());
                    fxARound.setPosition(fxASquare.getX(), fxASquare.getY());
                }
            }.setTag(tag));
            
            return true;
        }
        case 82: {
            taskQueue.add(new TimerQueue.TimedTask() {
                
                @Override
                public void run() {
                    Object[] array = (Object[])tag;
                    boolean latched = (Boolean)array[0];
                    if(latched) {
                        fxBToggle.setActive(true);
                        updateToggleLight(fxBToggle, false);
                        fxBLatched = true;
                        
                        tweens.killTweensOf(fxBRound);
                        fxBRound.setAlpha(1);
                        Tween.to(fxBRound, 14, 0.25f).target(1, 1).from(.75f, .75f).yoyo(true).repeat(-1).ease(Interpolation.pow2).start(tweens);
                    } else {
                        fxBToggle.setActive(false);
                        updateToggleLight(fxBToggle, false);
                        fxBLatched = false;
                        tweens.killTweensOf(fxBRound);
                        Tween.to(fxBRound, 5, 0.5f).target(0).start(tweens);
                    }
                    fxBLabel.setText((String)array[1]);                    

                    int row =  (int)((fxGridSteps + 1) * (Double)array[2]);
                    int column =  (int)((fxGridSteps + 1) * (Double)array[3]);

                    if(column > fxGridSteps) {
                        column = fxGridSteps;
                    }
                    if(row > fxGridSteps) {
                        row = fxGridSteps;
                    }
                    fxBCell[0] = column;
                    fxBCell[1] = row;
                    fxBSquare.setPosition(fxBGraph.getX() + (column * fxCellSize) + (fxCellSize / 2), fxBGraph.getY() + (row * fxCellSize) + (fxCellSize / 2));
                    fxBHLine.setY(fxBSquare.getY());
                    fxBVLine.setX(fxBSquare.getX());                                                
                    fxBRound.setPosition(fxBSquare.getX(), fxBSquare.getY());
                }
            }.setTag(tag));
            
            return true;
        }
        
        }
        // False tells the caller this message id is not handled here.
        return false;
    }

    @Override
    public boolean handleBack() {
        // Back is always reported as consumed, whatever the base screen returns.
        if (super.handleBack()) {
        }
        return true;
    }

    @Override
    public void unload() {
        // Dispose of assets
        // The desk atlas belongs to the asset manager, which disposes it on unload.
        if (deskAtlas != null)
            assets.unload("deskscreen-TexAtlas.atlas");
        // Nulling after dispose keeps a second unload from disposing the same atlas or texture
        // twice.
        deskAtlas = null;
        if (secondaryAtlas != null)
            secondaryAtlas.dispose();
        secondaryAtlas = null;
        if (leftCoverTexture != null)
            leftCoverTexture.dispose();
        leftCoverTexture = null;
        if (rightCoverTexture != null)
            rightCoverTexture.dispose();
        rightCoverTexture = null;
        if (blankTexture != null)
            blankTexture.dispose();
        blankTexture = null;
        if (leftRingTexture != null)
            leftRingTexture.dispose();
        leftRingTexture = null;
        if (rightRingTexture != null)
            rightRingTexture.dispose();
        rightRingTexture = null;

        System.out.println("Unloaded Desk Screen Assets -  dispose() is calling");
    }

    // Lays out cue and loop markers along both decks' cue bars
    private void rebuildCueSprites() {
        // Sprites are rebuilt from scratch each time, so entries for removed cues never linger.
        cueSprites.clear();
        TextureRegion region = Utils.inset(deskAtlas.findRegion("whitebox64"), 30);
        // There is a single marker sprite per deck. If several cues are marked, the same object is
        // added once per mark and ends up at the last marked cue.
        SpriteNode marker = new SpriteNode(deskAtlas.createSprite("curcue"));

        //LEFT
        for (int x = 0; x < leftHotCues.length; ++x) {
            Cue cue = leftHotCues[x];
            // A negative start means the cue isn't set, so it gets no sprite.
            if (cue.start < 0)
                continue;
            SpriteNode sprite = new SpriteNode(region);
            if (cue.loop) {
                // A pivot at the left edge makes a range grow rightward from its start. For
                // example, with seekBarLength 400 and leftDuration 200, a range from 50 to 90 starts 100
                // units along the track and is 80 wide.
                sprite.setOrigin(0, 0);
                sprite.setSize((float) ((cue.end - cue.start) * seekBarLength / leftDuration), leftSeekBg.getHeight());
                sprite.setColor(configPalette.glassWhite);
            } else {
                sprite.setHeight(leftSeekBg.getHeight());
                sprite.setOriginY(0);
                sprite.setColor(configPalette.white);
            }
            sprite.setPosition((float) (leftSeekBar.getX() + cue.start * seekBarLength / leftDuration), leftSeekBg.getY(), leftSeekBar.getZ() + 2.0f);

            if (cue.marked) {
                marker.setOriginY(0);
                // The marker sits one marker-height below the bar's y, at the cue's x.
                marker.setPosition(sprite.getX(), leftSeekBg.getY() - marker.getHeight(), sprite.getZ());
                marker.setColor(configPalette.accentAlt);
                cueSprites.add(marker);
            }
            cueSprites.add(sprite);
        }

        //RIGHT
        marker = new SpriteNode(deskAtlas.createSprite("curcue"));
        for (int x = 0; x < rightHotCues.length; ++x) {
            Cue cue = rightHotCues[x];
            if (cue.start < 0)
                continue;
            SpriteNode sprite = new SpriteNode(region);
            if (cue.loop) {
                sprite.setOrigin(0, 0);
                sprite.setSize((float) ((cue.end - cue.start) * seekBarLength / rightDuration), rightSeekBg.getHeight());
            } else {
                sprite.setHeight(rightSeekBg.getHeight());
                sprite.setOriginY(0);
            }
            sprite.setColor(cue.loop ? configPalette.glassWhite : configPalette.white);
            sprite.setPosition((float) (rightSeekBar.getX() + cue.start * seekBarLength / rightDuration), rightSeekBg.getY(), rightSeekBar.getZ() + 2.0f);
            if (cue.marked) {
                marker.setOriginY(0);
                marker.setPosition(sprite.getX(), rightSeekBg.getY() - marker.getHeight(), sprite.getZ());
                marker.setColor(configPalette.accentAlt);
                cueSprites.add(marker);
            }
            cueSprites.add(sprite);
        }
    }

    private void setLabelText(final Label label, String text, float width) {
        // A null text leaves the label as it was.
        if (text == null)
            return;
        // The label update is posted to the task queue instead of running here. The values travel
        // in the tag array, and width is boxed to Float and unboxed in run.
        taskQueue.add(new TimerQueue.TimedTask() {
            @Override
            public void run() {
                Object[] data = (Object[]) tag;
                Label lbl = (Label) data[0];
                lbl.setText((String) data[1]);
                Utils.fitText(lbl, (float) data[2]);
            }
        }.setTag(new Object[]{label, text, width}));
    }
}
