package com.belrano.djmixer;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.IntArray;
import com.lannedor.core.Dispatcher;
import com.lannedor.scene.TouchStage;
import com.lannedor.time.Timer;
import com.lannedor.tween.TweenManager;

/**
 * A screen DeskApp shows: it builds itself in create, draws a frame in render, and hears the audio
 * side's messages through handleMessage. DeskApp sets app and assets before create and advances
 * tweens and timer before each render.
 */
public abstract class BaseScreen implements Dispatcher.Listener {
    public DeskApp app;
    public AssetManager assets;
    public TweenManager tweens = new TweenManager();
    public Timer timer = new Timer();
    /** The screen-space stage, for touches that are not on the 3D scene. */
    public TouchStage uiStage;
    /** Screen sizes (width, height) the screen is laid out for. */
    public IntArray sizes = new IntArray();

    public abstract void create();

    public abstract void render(float delta);

    public void resize(int width, int height) {
    }

    /** True when the screen consumed the back key. */
    public boolean handleBack() {
        return false;
    }

    /** A message pushed by the audio side; true when it was handled. */
    @Override
    public boolean handleMessage(int msg, Object tag) {
        return false;
    }

    /** Answers a query about the screen's own state; null when it has no answer. */
    public Object getState(int cmdId, Object data) {
        return null;
    }

    /** The input processors, first to last. */
    public InputProcessor[] getInputProcessors() {
        return new InputProcessor[] { uiStage };
    }

    public void unload() {
    }
}
