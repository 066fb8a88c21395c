package com.belrano.djmixer.desk;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.belrano.djmixer.BaseScreen;
import com.lannedor.layout.Extent;
import com.lannedor.layout.Region;
import com.lannedor.render.Renderer;
import com.lannedor.scene.GroupNode;
import com.lannedor.scene.PanelNode;
import com.lannedor.scene.Scene;
import com.lannedor.scene.ShapeNode;
import com.lannedor.scene.TextNode;
import com.lannedor.tween.Tween;
import com.lannedor.tween.TweenCallback;

public class DeskScreen extends BaseScreen {


    public float frameDuration = 1 / 60f;



    public static class Palette {
        Color ACCENT_ORANGE = Color.valueOf("FF5500");
        Color ACCENT_ORANGE_DIM = new Color(ACCENT_ORANGE.r-0.5f,ACCENT_ORANGE.g-0.5f, ACCENT_ORANGE.b-0.5f, 1.0f);
        Color DARK_TEAL = Color.valueOf("002222");
        Color RED = Color.valueOf("FF0000");
        Color YELLOW = Color.valueOf("FFFF00");
        Color LIME = Color.valueOf("00FF00");
        Color DARK_GREEN = Color.valueOf("006600");
        Color WHITE = Color.valueOf("FFFFFF");
        Color GLASS_WHITE = Color.valueOf("FFFFFF88");
        Color ACCENT_ORANGE_ALT = Color.valueOf("FF5500");
        Color LIME_ALT = Color.valueOf("00FF00");
        Color DEEP_GREEN = Color.valueOf("004400");
        Color ACCENT_ORANGE_ALT2 = Color.valueOf("FF5500");
        Color DARK_RED = Color.valueOf("440000");
    }

    float dragDelta = 0.0f;
    float elapsed = 0.0f;
    GroupNode centerGroup;
    GroupNode leftFxPanel;
    GroupNode panelY;
    Scene stage, overlay;
    Vector3 leftHiddenPos;

    Vector3 leftShownPos;

    Extent centerSize;
    Extent fxBoxLeft, fxBoxRight;
    Region leftBounds;
    Region rightBounds;
    Region centerPanel;
    PanelNode jogPanel;
    TextNode jogRing;

    ShapeNode leftToggle, leftToggleBase;
    ShapeNode rightToggle, rightToggleBase;
    ShapeNode jogLight;
    ShapeNode centerLabel, centerBase;


    private boolean leftShown;
    private boolean leftHidden;
    private boolean rightShown;
    private boolean rightHidden;

    float animationTime;


    Vector3 focusPoint;
    Vector3 panOffset;
    Vector3 cameraBase;
    Vector3 cameraUp2;

    boolean centerOpen, centerHidden;
    Vector3 rightHiddenPos, rightShownPos;
    int activeIndex = 0;
    boolean dirty = false;
    Renderer renderer;

    @Override
    public InputProcessor[] getInputProcessors() {
        // The overlay is listed before the stage in the returned order.
        return new InputProcessor[] {overlay, stage};
    }

    // Turns pointer movement around the point (minX, minY) into a spin amount.
    public class Drift {
        Vector3 position = new Vector3();
        float accumulated = 0.0f;
        float velocity = 0.0f;
        Drift(Vector3 origin) {
            position.set(origin);
        }
        public void update(Vector3 current, float minX, float minY) {
            float dx = current.x - position.x;
            float dy = current.y - position.y;
            // Velocity is reset on every call, so it holds only the latest step's spin and never
            // carries momentum over.
            velocity = 0;
            if(dx!=0) {
                if(position.y>minY) {
                    velocity -= dx * 0.4f;
                }else{
                    velocity += dx * 0.4f;
                }
            }
            if(dy!=0) {
                if(position.x>minX) {
                    velocity += dy * 0.4f;
                }else{
                    velocity -= dy * 0.4f;
                }
            }
            accumulated += velocity;
            // Storing current makes the next call measure from here, so the first update after
            // construction is measured from origin.
            position.set(current);
        }
    }

    /**
     * With a null value the previous text and panel width are kept, and only placement and
     * visibility change.
     */
    private void showTitle(String value, boolean show, float x, float y, float z) {
        if(show) {
            if(value!=null) {
                jogRing.setText(value);
                // Centering the origins keeps the text and the panel centered on x as the text
                // width changes.
                jogRing.setOriginX(jogRing.getWidth()/2f);
                // The panel is 80 wider than the text, which leaves 40 on each side. For example,
                // 120 of text gives a 200-wide panel.
                jogPanel.setWidth(jogRing.getWidth()+80f);
                jogPanel.setOriginX(jogPanel.getWidth()/2f);
            }

            jogPanel.setPosition(x,y,z);
            jogLight.setPosition(jogPanel.getPosition());
            // The text sits one unit in front of the panel along z.
            jogRing.setPosition(x,y,1+z);

            jogPanel.setMode(2);
            jogLight.setMode(2);
            jogRing.setAlignment(2);


            // All three nodes turn toward the same focusPoint so they stay aligned with each
            // other.
            jogPanel.lookAt(focusPoint.x,focusPoint.y,focusPoint.z);
            jogLight.lookAt(focusPoint.x,focusPoint.y,focusPoint.z);
            jogRing.lookAt(focusPoint.x,focusPoint.y,focusPoint.z);
            jogPanel.setVisible(true);

        }else{
            jogPanel.setVisible(false);
        }
    }

    /**
     * Before starting, every running tween on the panel and the toggle is killed, so a reversal
     * part-way through starts from the current pose. leftShown changes at once, while leftHidden
     * becomes true only when the last toggle tween finishes.
     */
    private void animateLeft(boolean show) {
        if(show) {

            tweens.killTarget(leftFxPanel);
            tweens.killTarget(leftToggle);
            leftShown = true;
            leftHidden = false;
            float off2Z = leftShownPos.z;
            // This is an intermediate z one third of the way to the shown z. For example, going
            // from z 0 to z 9 gives 3.
            float off2Z2 = leftFxPanel.getZ()+(off2Z-leftFxPanel.getZ())/3.0f;
            Tween.to(leftToggle, 19, 0.5f).target(225).ease(Interpolation.pow2Out).start(tweens);
            // The toggle's y jumps to 0.2 above its base with no tween.
            leftToggle.setY((leftToggleBase.getY()+0.1f)+0.1f);

            // The toggle turns during 0 to 0.5 s. The panel then steps in y at 0.5 s and 0.75 s,
            // and its xy and final z moves run from 1.0 s to 1.5 s.
            float lay = 0.5f;
            Tween.to(leftFxPanel, 1, 0.25f).delay(lay).target(leftBounds.getY()-fxBoxLeft.getHeight()).ease(Interpolation.linear).start(tweens);
            lay+=0.25f;
            Tween.to(leftFxPanel, 1, 0.25f).delay(lay).target(leftBounds.getY()-fxBoxLeft.getHeight()*1.5f).ease(Interpolation.pow2Out).start(tweens);
            Tween.to(leftFxPanel, 2, 0.25f).delay(lay).target(off2Z2).ease(Interpolation.pow3In).start(tweens);
            lay+=0.25f;
            Tween.to(leftFxPanel, 3, 0.5f).delay(lay).target(leftShownPos.x,leftShownPos.y).ease(Interpolation.pow2Out).start(tweens);
            // The panel takes input again only once its final z tween ends, so a panel that is
            // still moving stays disabled.
            Tween.to(leftFxPanel, 2, 0.5f).delay(lay).target(off2Z).ease(Interpolation.pow3Out).start(tweens).setCallback(new TweenCallback() {
                @Override
                public void onComplete(Tween tween) {
                    leftFxPanel.setEnabled(true);
                }
            });
            lay+=0.5f;



        }else{
            tweens.killTarget(leftFxPanel);
            tweens.killTarget(leftToggle);
            leftShown = false;
            float offy = leftHiddenPos.z;
            // This intermediate z lies 66% of the way toward the hidden z. For example, going from
            // z 9 to z 0 gives 3.06.
            float offy2 = leftFxPanel.getZ()-(leftFxPanel.getZ()-offy)*0.66f;
            float lay = 0.0f;
            Tween.to(leftFxPanel, 3, 0.5f).delay(lay).target(leftHiddenPos.x,leftBounds.getY()-fxBoxLeft.getHeight()*1.5f).ease(Interpolation.pow2).start(tweens);
            Tween.to(leftFxPanel, 2, 0.5f).delay(lay).target(offy2).ease(Interpolation.pow3In).start(tweens);
            lay+=0.5f;
            Tween.to(leftFxPanel, 1, 0.25f).delay(lay).target(leftBounds.getY()-fxBoxLeft.getHeight()).ease(Interpolation.pow2In).start(tweens);
            Tween.to(leftFxPanel, 2, 0.25f).delay(lay).target(offy).ease(Interpolation.pow3Out).start(tweens);

            lay+=0.25f;
            Tween.to(leftFxPanel, 1, 0.25f).delay(lay).target(leftHiddenPos.y).ease(Interpolation.linear).start(tweens);

            lay+=0.25f;

            // The toggle turns back only after the panel's last move, at 1.0 s.
            Tween.to(leftToggle, 19, 0.5f).delay(lay)
                .target(90).ease(Interpolation.pow2Out).start(tweens);
            Tween.to(leftToggle, 1, 0.5f).delay(lay).target(leftToggleBase.getY()-0.1f).ease(Interpolation.pow5In).start(tweens).setCallback(new TweenCallback(){
                @Override
                public void onComplete(Tween tween) {
                    leftHidden = true;
                }
            });
            // Input is cut off at once, while the exit animation is still running.
            leftFxPanel.setEnabled(false);
        }
    }

    /**
     * This mirrors animateLeft, using panelY and the right-hand bounds and positions.
     */
    private void animateRight(boolean show) {
        if(show) {

            tweens.killTarget(panelY);
            tweens.killTarget(rightToggle);
            rightShown = true;
            rightHidden = false;
            float off2Z = rightShownPos.z;
            float off2Z2 = panelY.getZ()+(off2Z-panelY.getZ())/3.0f;
            Tween.to(rightToggle, 19, 0.5f).target(225).ease(Interpolation.pow2Out).start(tweens);
            rightToggle.setY((rightToggleBase.getY()+0.1f)+0.1f);

            float lay = 0.5f;
            Tween.to(panelY, 1, 0.25f).delay(lay).target(rightBounds.getY()-fxBoxRight.getHeight()).ease(Interpolation.linear).start(tweens);
            lay+=0.25f;
            Tween.to(panelY, 1, 0.25f).delay(lay).target(rightBounds.getY()-fxBoxRight.getHeight()*1.5f).ease(Interpolation.pow2Out).start(tweens);
            Tween.to(panelY, 2, 0.25f).delay(lay).target(off2Z2).ease(Interpolation.pow3In).start(tweens);
            lay+=0.25f;
            Tween.to(panelY, 3, 0.5f).delay(lay).target(rightShownPos.x,rightShownPos.y).ease(Interpolation.pow2Out).start(tweens);
            Tween.to(panelY, 2, 0.5f).delay(lay).target(off2Z).ease(Interpolation.pow3Out).start(tweens).setCallback(new TweenCallback() {
                @Override
                public void onComplete(Tween tween) {
                    panelY.setEnabled(true);
                }
            });
            lay+=0.5f;



        }else{
            tweens.killTarget(panelY);
            tweens.killTarget(rightToggle);
            rightShown = false;
            float offy = rightHiddenPos.z;
            float offy2 = panelY.getZ()-(panelY.getZ()-offy)*0.66f;
            float lay = 0.0f;
            Tween.to(panelY, 3, 0.5f).delay(lay).target(rightHiddenPos.x,rightBounds.getY()-fxBoxRight.getHeight()*1.5f).ease(Interpolation.pow2).start(tweens);
            Tween.to(panelY, 2, 0.5f).delay(lay).target(offy2).ease(Interpolation.pow3In).start(tweens);
            lay+=0.5f;
            Tween.to(panelY, 1, 0.25f).delay(lay).target(rightBounds.getY()-fxBoxRight.getHeight()).ease(Interpolation.pow2In).start(tweens);
            Tween.to(panelY, 2, 0.25f).delay(lay).target(offy).ease(Interpolation.pow3Out).start(tweens);

            lay+=0.25f;
            Tween.to(panelY, 1, 0.25f).delay(lay).target(rightHiddenPos.y).ease(Interpolation.linear).start(tweens);

            lay+=0.25f;

            Tween.to(rightToggle, 19, 0.5f).delay(lay)
                .target(90).ease(Interpolation.pow2Out).start(tweens);
            Tween.to(rightToggle, 1, 0.5f).delay(lay).target(rightToggleBase.getY()-0.1f).ease(Interpolation.pow5In).start(tweens).setCallback(new TweenCallback(){
                @Override
                public void onComplete(Tween tween) {
                    rightHidden = true;
                }
            });
            panelY.setEnabled(false);
        }
    }

    private void animateCenter(boolean show) {
        if(show) {

            tweens.killTarget(centerGroup);
            tweens.killTarget(centerLabel);
            centerOpen = true;
            centerHidden = false;
            // The centre label turns in the opposite direction from the side toggles, and its y
            // jumps 0.2 below its base.
            Tween.to(centerLabel, 19, 0.5f).target(-225).ease(Interpolation.pow2Out).start(tweens);
            centerLabel.setY((centerBase.getY()-0.1f)-0.1f);

            float lay = 0.5f;
            // The children become enabled only after this 2 s slide completes.
            Tween.to(centerGroup, 1, 2.0f).delay(lay).target(centerPanel.getY() + centerPanel.getHeight()).ease(Interpolation.pow2Out).setCallback(new TweenCallback() {
                @Override
                public void onComplete(Tween tween) {
                    int cnt = centerGroup.getChildCount();
                    for(int i=0;i<cnt;i++) {
                        centerGroup.getChild(i).setEnabled(true);
                    }
                }
            }).start(tweens);
            // The camera-pan tween is registered on centerGroup, so the killTarget calls on that
            // target stop it too. Starting from the current panOffset.y keeps the camera from
            // jumping when it is reversed mid-pan. For example, a panel height of 100 plus 30
            // gives a target of 50.
            Tween.to(centerGroup, -1, 1.0f).delay(lay).from(panOffset.y).target((centerPanel.getHeight()+centerSize.getHeight())/2.6f).ease(Interpolation.pow2Out).setUpdateListener(new Tween.UpdateListener() {
                @Override
                public void onUpdate(Object target, Tween tween, float[] values, float dt, float dtRun) {
                    panOffset.y = values[0];
                    updateCamera();
                }
            }).start(tweens);


        }else{
            tweens.killTarget(centerGroup);
            tweens.killTarget(centerLabel);
            centerOpen = false;
            // The label waits 2 s, so it moves only after the group's 2 s slide has ended.
            Tween.to(centerLabel, 19, 0.5f).delay(2.0f)
            .target(-90).ease(Interpolation.pow2Out).start(tweens);
            Tween.to(centerLabel, 1, 0.5f).delay(2.0f).target(centerBase.getY()+0.1f).ease(Interpolation.pow5In).start(tweens);
            Tween.to(centerGroup, 1, 2.0f)
                .target(centerPanel.getY() + centerPanel.getHeight()-centerGroup.getHeight()-5).ease(Interpolation.pow2Out).setCallback(new TweenCallback() {
                @Override
                public void onComplete(Tween tween) {
                    // centerHidden becomes true only at the end of the slide, whereas centerOpen
                    // was cleared right away.
                    centerHidden = true;
                    int cnt = centerGroup.getChildCount();
                    for(int i=0;i<cnt;i++) {
                        centerGroup.getChild(i).setEnabled(false);
                    }
                }
            }).start(tweens);
            Tween.to(centerGroup, -1, 1.0f).delay(0.5f).from(panOffset.y).target(0f).ease(Interpolation.pow2Out).setUpdateListener(new Tween.UpdateListener() {
                @Override
                public void onUpdate(Object target, Tween tween, float[] values, float dt, float dtRun) {
                    panOffset.y = values[0];
                    updateCamera();
                }
            }).start(tweens);


        }
    }

}
