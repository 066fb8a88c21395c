package com.belrano.djmixer.desk;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.belrano.djmixer.BaseScreen;
import com.belrano.djmixer.cue.Cue;
import com.lannedor.concurrent.Tasks;
import com.lannedor.scene.Label;
import com.lannedor.scene.Node;
import com.lannedor.scene.Panel;
import com.lannedor.scene.Sprite3D;
import com.lannedor.scene.Stage3D;
import com.lannedor.scene.TouchEvent;
import com.lannedor.tween.Tween;
import com.lannedor.ui.ControlGroup;
import com.lannedor.ui.Dial;
import com.lannedor.util.Message;
import com.lannedor.util.RenderUtils;

import java.util.ArrayList;

public class DeskScreen extends BaseScreen {
    TextureAtlas atlas;
    Dial dialA;
    Dial dialB;
    Panel leftTrackPanel;
    Panel rightTrackPanel;
    Sprite3D leftCueTrack;
    Sprite3D rightCueTrack;
    Panel leftCueBar;
    Panel rightCueBar;
    ControlGroup autoFadeGroup;
    Palette palette;
    Texture leftCoverTexture;
    Texture rightCoverTexture;
    Texture blankTexture;
    Texture leftRingTexture;
    Texture rightRingTexture;
    Sprite3D leftCoverSprite;
    Sprite3D rightCoverSprite;
    Sprite3D leftRingSprite;
    Sprite3D rightRingSprite;
    TextureAtlas secondaryAtlas;
    Node crossfader;
    float minOffset2;
    Stage3D blurStage;
    float scaleFactor;
    int mode;
    Environment environment;
    Vector3 anchorPoint;
    Vector3 offsetPoint;
    /**
     * This is one sixtieth of a second.
     */
    public float frameDuration = 0.016666668F;
    float dragDelta = 0.0F;
    float animationTime = 0.0F;
    float maxTime = 582.0F;
    Vector3 cameraBase = new Vector3();
    int tickCount = 0;
    boolean active = false;
    boolean locked = false;
    final float fixedOffset;
    double leftSpan;
    double rightSpan;
    int leftCueIndex;
    int rightCueIndex;
    Cue[] leftCues;
    Cue[] rightCues;
    ArrayList<Sprite3D> cueSprites;

    @Override
    public boolean handleBack() {
        // Back is always reported as consumed, whatever the base screen returns.
        if (super.handleBack()) {
        }
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The base screen gets the message first, and any type not matched below returns false.
        if (super.handleMessage(msg))
            return true;
        switch (msg.type) {
            case 23:
                if (msg.payload != null) {
                    if (leftCoverTexture != null)
                        leftCoverTexture.dispose();

                    if (leftCoverSprite != null)
                        tweenManager.remove(leftCoverSprite);

                    leftCoverTexture = (Texture) msg.payload;
                    leftCoverSprite = new Sprite3D(leftCoverTexture);
                    leftCoverSprite.tint(palette.darkTeal);

                    leftCoverSprite.moveTo(leftTrackPanel.x() - leftTrackPanel.pivotX() + 10, leftTrackPanel.y(), leftTrackPanel.z() + 2.0f);
                    leftCoverSprite.pivot(0, leftTrackPanel.pivotY() - leftTrackPanel.height() * (0.7f) + leftCoverSprite.height() / 2.0f);
                    leftCoverSprite.tilt(leftTrackPanel.tilt());

                    // The 20 leaves 10 on each side, matching the +10 inset used in moveTo above.
                    float availableSize = leftTrackPanel.width() - 20;
                    if (availableSize < leftCoverSprite.width()) {
                        float constrainedSize = availableSize / leftCoverSprite.width();
                        float zoomSpeed = 0.0075f * (leftCoverSprite.width() - availableSize);

                        // The width shrinks to fit the slot while the U coordinates below crop the
                        // texture, so the cover keeps its proportions. Covers that already fit
                        // skip this branch and are shown whole with no tween.
                        leftCoverSprite.resizeWidth(availableSize);
                        // Scroll the cropped cover back and forth across its full width
                        Tween.to(leftCoverSprite, -1, zoomSpeed).toValue(Float.valueOf(constrainedSize)).delay(0).speed(1.0f).yoyo(true).repeat(-1).ease(Interpolation.pow2).onUpdate(new Tween.Callback() {
                            @Override
                            public void update(Object target, Tween tween, float[] start, float complete, float delta) {
                                float size = (Float) tween.value();
                                float offset = (1 - size) * start[0];
                                leftCoverSprite.setU(offset);
                                leftCoverSprite.setU2(size + offset);
                                leftCoverSprite.spin(0);
                            }
                        }).start(tweenManager);
                    }
                }
                return true;
            case 24:
                if (msg.payload != null) {
                    if (rightCoverTexture != null)
                        rightCoverTexture.dispose();
                    if (rightCoverSprite != null)
                        tweenManager.remove(rightCoverSprite);
                    rightCoverTexture = (Texture) msg.payload;
                    rightCoverSprite = new Sprite3D(rightCoverTexture);
                    rightCoverSprite.tint(palette.darkTeal);

                    rightCoverSprite.moveTo(rightTrackPanel.x() - rightTrackPanel.pivotX() + 10, rightTrackPanel.y(), rightTrackPanel.z() + 2.0f);
                    rightCoverSprite.pivot(0, rightTrackPanel.pivotY() - rightTrackPanel.height() * (0.7f) + rightCoverSprite.height() / 2.0f);
                    rightCoverSprite.tilt(rightTrackPanel.tilt());

                    float availableSize = rightTrackPanel.width() - 20;
                    if (availableSize < rightCoverSprite.width()) {
                        float constrainedSize = availableSize / rightCoverSprite.width();
                        float zoomSpeed = 0.0075f * (rightCoverSprite.width() - availableSize);

                        rightCoverSprite.resizeWidth(availableSize);
                        Tween.to(rightCoverSprite, -1, zoomSpeed).toValue(Float.valueOf(constrainedSize)).delay(0).speed(1.0f).yoyo(true).repeat(-1).ease(Interpolation.pow2).onUpdate(new Tween.Callback() {
                            @Override
                            public void update(Object target, Tween tween, float[] start, float complete, float delta) {
                                float size = (Float) tween.value();
                                float offset = (1 - size) * start[0];
                                rightCoverSprite.setU(offset);
                                rightCoverSprite.setU2(size + offset);
                                rightCoverSprite.spin(0);
                            }
                        }).start(tweenManager);
                    }
                }
                return true;
            case 25:
                if (msg.payload != null) {
                    if (blankTexture != null)
                        blankTexture.dispose();
                    blankTexture = (Texture) msg.payload;
                    // Ring sprites are only created when they don't exist yet, so a ring that
                    // already has its own texture keeps it. The blank texture is otherwise only
                    // held as a fallback for messages 26 and 27.
                    if (leftRingSprite == null) {

                        leftRingSprite = new Sprite3D(blankTexture);
                        // The ring is a maxTime-sided square pivoted at its centre, so spin turns
                        // it around the dial's centre. It sits 5 above the dial's top face.
                        leftRingSprite.resize(maxTime, maxTime);
                        leftRingSprite.pivot(maxTime / 2, maxTime / 2);
                        leftRingSprite.moveTo(dialA.x(), dialA.y(), dialA.z() + dialA.depth() + 5);
                        leftRingSprite.spin(dialA.spin());
                    }
                    if (rightRingSprite == null) {
                        rightRingSprite = new Sprite3D(blankTexture);
                        rightRingSprite.resize(maxTime, maxTime);
                        rightRingSprite.pivot(maxTime / 2, maxTime / 2);
                        rightRingSprite.moveTo(dialB.x(), dialB.y(), dialB.z() + dialB.depth() + 5);
                        rightRingSprite.spin(dialB.spin());
                    }
                }
                return true;
            case 26:
                if (msg.payload != null) {
                    if (leftRingTexture != null)
                        leftRingTexture.dispose();
                    leftRingTexture = (Texture) msg.payload;

                    leftRingSprite = new Sprite3D(leftRingTexture);
                    leftRingSprite.resize(maxTime, maxTime);
                    leftRingSprite.pivot(maxTime / 2, maxTime / 2);
                    leftRingSprite.moveTo(dialA.x(), dialA.y(), dialA.z() + dialA.depth() + 5);
                    leftRingSprite.spin(dialA.spin());
                }
                else if(blankTexture != null)
                {
                    leftRingSprite = new Sprite3D(blankTexture);
                    leftRingSprite.resize(maxTime, maxTime);
                    leftRingSprite.pivot(maxTime/2, maxTime/2);
                    leftRingSprite.moveTo(dialA.x(), dialA.y(), dialA.z() + dialA.depth() + 5);
                    leftRingSprite.spin(dialA.spin());
                }
                return true;
            case 27:
                if (msg.payload != null) {
                    if (rightRingTexture != null)
                        rightRingTexture.dispose();
                    rightRingTexture = (Texture) msg.payload;

                    rightRingSprite = new Sprite3D(rightRingTexture);
                    rightRingSprite.resize(maxTime, maxTime);
                    rightRingSprite.pivot(maxTime / 2, maxTime / 2);
                    rightRingSprite.moveTo(dialB.x(), dialB.y(), dialB.z() + dialB.depth() + 5);
                    rightRingSprite.spin(dialB.spin());
                }
                else if(blankTexture != null)
                {
                    rightRingSprite = new Sprite3D(blankTexture);
                    rightRingSprite.resize(maxTime, maxTime);
                    rightRingSprite.pivot(maxTime / 2, maxTime / 2);
                    rightRingSprite.moveTo(dialB.x(), dialB.y(), dialB.z() + dialB.depth() + 5);
                    rightRingSprite.spin(dialB.spin());
                }
                return true;
            case 39:
            {
                // Both events are dispatched synchronously, so the group receives the full action
                // 1 then action 3 sequence before this message returns.
                autoFadeGroup.touchHandler().dispatch(autoFadeGroup, new Vector3(), new TouchEvent().action((short) 1));
                autoFadeGroup.touchHandler().dispatch(autoFadeGroup, new Vector3(), new TouchEvent().action((short) 3));
            }
            return true;
            case 40:
            {
                crossfader.touchHandler().dispatch(crossfader, new Vector3(), new TouchEvent().action((short) 3));
            }
            return true;
            case 41:
                leftCues = (Cue[]) msg.data;
                // -1 means no cue is current yet for the new list. rebuildCueSprites reads both
                // decks' arrays, so leftCues and rightCues must both be set before either message
                // is handled.
                leftCueIndex = -1;
                rebuildCueSprites();
                return true;
            case 42:
                rightCues = (Cue[]) msg.data;
                rightCueIndex = -1;
                rebuildCueSprites();
                return true;
        }
        return false;
    }

    @Override
    public void unload() {
        // Dispose of assets
        if (atlas != null)
            atlas.dispose();
        // Nulling after dispose keeps a second unload from disposing the same atlas or texture
        // twice.
        atlas = null;
        if (secondaryAtlas != null)
            secondaryAtlas.dispose();
        secondaryAtlas = null;
        if (leftCoverTexture != null)
            leftCoverTexture.dispose();
        leftCoverTexture = null;
        if (rightCoverTexture != null)
            rightCoverTexture.dispose();
        rightCoverTexture = null;

        System.out.println("Unloaded Desk Screen Assets -  dispose() is calling");
    }

    // Lays out cue and loop markers along both decks' cue bars
    private void rebuildCueSprites() {
        // Sprites are rebuilt from scratch each time, so entries for removed cues never linger.
        cueSprites.clear();
        TextureRegion region = RenderUtils.insetRegion(commonAtlas.findRegion("whitebox64"), 30);
        // There is a single marker sprite per deck. If several cues are marked, the same object is
        // added once per mark and ends up at the last marked cue.
        Sprite3D spr = new Sprite3D(commonAtlas.createSprite("curcue"));

        //LEFT
        for (int x = 0; x < leftCues.length; ++x) {
            Cue cue = leftCues[x];
            // A negative start means the cue isn't set, so it gets no sprite.
            if (cue.start < 0)
                continue;
            Sprite3D sprite = new Sprite3D(region);
            if (cue.range) {
                // A pivot at the left edge makes a range grow rightward from its start. For
                // example, with minOffset2 400 and leftSpan 200, a range from 50 to 90 starts 100
                // units along the track and is 80 wide.
                sprite.pivot(0, 0);
                sprite.resize((float) ((cue.end - cue.start) * minOffset2 / leftSpan), leftCueBar.height());
                sprite.tint(palette.glassWhite);
            } else {
                sprite.resizeHeight(leftCueBar.height());
                sprite.offsetY(0);
                sprite.tint(palette.white);
            }
            sprite.moveTo((float) (leftCueTrack.x() + cue.start * minOffset2 / leftSpan), leftCueBar.y(), leftCueTrack.z() + 2.0f);

            if (cue.marked) {
                spr.offsetY(0);
                // The marker sits one marker-height below the bar's y, at the cue's x.
                spr.moveTo(sprite.x(), leftCueBar.y() - spr.height(), sprite.z());
                spr.tint(palette.accentAlt);
                cueSprites.add(spr);
            }
            cueSprites.add(sprite);
        }

        //RIGHT
        spr = new Sprite3D(commonAtlas.createSprite("curcue"));
        for (int x = 0; x < rightCues.length; ++x) {
            Cue cue = rightCues[x];
            if (cue.start < 0)
                continue;
            Sprite3D sprite = new Sprite3D(region);
            if (cue.range) {
                sprite.pivot(0, 0);
                sprite.resize((float) ((cue.end - cue.start) * minOffset2 / rightSpan), rightCueBar.height());
            } else {
                sprite.resizeHeight(rightCueBar.height());
                sprite.offsetY(0);
            }
            sprite.tint(palette.white);
            sprite.moveTo((float) (rightCueTrack.x() + cue.start * minOffset2 / rightSpan), rightCueBar.y(), rightCueTrack.z() + 2.0f);
            if (cue.marked) {
                spr.offsetY(0);
                spr.moveTo(sprite.x(), leftCueBar.y() - spr.height(), sprite.z());
                spr.tint(palette.accentAlt);
                cueSprites.add(spr);
            }
            cueSprites.add(sprite);
        }
    }

    private void setLabelTextAsync(final Label label, String text, float size) {
        // A null text leaves the label as it was.
        if (text == null)
            return;
        // The label update is posted to the task queue instead of running here. The values travel
        // in the data array, and size is boxed to Float and unboxed in run.
        taskQueue.post(new Tasks.DataTask() {
            @Override
            public void run() {
                Object[] data = (Object[]) data();
                Label lbl = (Label) data[0];
                lbl.text((String) data[1]);
                RenderUtils.fitText(lbl, (float) data[2]);
            }
        }.withData(new Object[]{label, text, size}));
    }

    public static class Palette {
        Color accent;

        {
            Palette.this.accent = Color.valueOf("FF5500");
        }

        /**
         * Field initializers and instance initializer blocks run in textual order, so this line
         * must stay below the block that sets accent or accent is still null here. With accent
         * FF5500, the channels are roughly (1, 0.33, 0), which gives (0.5, -0.17, -0.5), and the
         * Color constructor clamps that to (0.5, 0, 0).
         */
        Color accentDim = new Color(accent.r - 0.5f, accent.g - 0.5f, accent.b - 0.5f, 1);

        Color darkTeal;

        {
            Palette.this.darkTeal = Color.valueOf("002222");
        }

        Color red;

        {
            Palette.this.red = Color.valueOf("FF0000");
        }

        Color yellow;

        {
            Palette.this.yellow = Color.valueOf("FFFF00");
        }

        Color green;

        {
            Palette.this.green = Color.valueOf("00FF00");
        }

        Color darkGreen;

        {
            Palette.this.darkGreen = Color.valueOf("006600");
        }

        Color white;

        {
            Palette.this.white = Color.valueOf("FFFFFF");
        }

        Color glassWhite;

        {
            Palette.this.glassWhite = Color.valueOf("FFFFFF88");
        }

        Color accentAlt;

        {
            Palette.this.accentAlt = Color.valueOf("FF5500");
        }

        Color lime;

        {
            Palette.this.lime = Color.valueOf("00FF00");
        }

        Color deepGreen;

        {
            Palette.this.deepGreen = Color.valueOf("004400");
        }

        Color accentAlt2;

        {
            Palette.this.accentAlt2 = Color.valueOf("FF5500");
        }

        Color darkRed;

        {
            Palette.this.darkRed = Color.valueOf("440000");
        }
    }

    public class Drift {
        Vector3 position = new Vector3();
        float accumulated = 0;
        float velocity = 0;

        Drift(Vector3 position) {
            super();
            this.position.set(position);
        }

        /**
         * velocity is rebuilt from zero on every call, so only accumulated carries over. For
         * example, from (0,0) to target (10,5) with lower and upper both 1, x adds 4 and y
         * subtracts 2, so velocity is 2.
         */
        public void update(Vector3 target, float lower, float upper) {
            float xDrift = target.x - position.x;
            float yDrift = target.y - position.y;

            velocity = 0;
            if (xDrift != 0) {
                // The sign of each axis's contribution flips depending on the other axis's
                // position relative to its bound.
                if (position.y > upper)
                    velocity -= xDrift * 0.4f;
                else
                    velocity += xDrift * 0.4f;
            }
            if (yDrift != 0) {
                if (position.x > lower)
                    velocity += yDrift * 0.4f;
                else
                    velocity -= yDrift * 0.4f;
            }
            accumulated += velocity;
            // Snapping to the target means the next drift is measured from this target, not from a
            // moving position.
            position.set(target);
        }
    }
}
