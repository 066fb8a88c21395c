package com.belrano.djmixer;

import android.os.Handler;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.belrano.djmixer.desk.DeskScreen;
import com.lannedor.core.AppEvent;
import com.lannedor.core.Dispatcher;

/**
 * The libGDX application: loads the desk's assets, builds DeskScreen, and each frame advances its
 * tweens and timer and renders it. It is the app of BaseScreen: the desk sends its numbered
 * commands through bridge and hands its events to the Android side through post.
 */
public class DeskApp implements ApplicationListener {
	public final Dispatcher bridge = new Dispatcher();
	public Viewport uiViewport;
	public Camera uiCamera;
	public int width, height;
	public DeskScreen screen;
	AssetManager assets;
	private final Handler events;

	/** events: the Android side's handler; each AppEvent arrives there as a Message (what = type, obj = data). */
	public DeskApp(Handler events) {
		this.events = events;
	}

	public void post(AppEvent event) {
		events.obtainMessage(event.type, event.data).sendToTarget();
	}

	@Override
	public void create() {
		width = Gdx.graphics.getWidth();
		height = Gdx.graphics.getHeight();
		uiCamera = new OrthographicCamera();
		uiViewport = new ScreenViewport(uiCamera);
		uiViewport.update(width, height, true);
		assets = new AssetManager();
		assets.load("Noto_Sans_Bold_s101_en.fnt", BitmapFont.class);
		assets.load("deskscreen-TexAtlas.atlas", TextureAtlas.class);
		assets.load("room-TexAtlas.atlas", TextureAtlas.class);
		assets.finishLoading();
		screen = new DeskScreen();
		screen.app = this;
		screen.assets = assets;
		screen.create();
		bridge.addListener(screen);
		// The UI stage sees every touch first (camera gestures, tooltips), then the desk stage.
		Gdx.input.setInputProcessor(new InputMultiplexer(screen.getInputProcessors()));
	}

	@Override
	public void render() {
		float delta = Gdx.graphics.getDeltaTime();
		screen.tweens.update(delta);
		screen.timer.update(delta);
		screen.render(delta);
	}

	@Override
	public void resize(int width, int height) {
		this.width = width;
		this.height = height;
		uiViewport.update(width, height, true);
		screen.resize(width, height);
	}

	/** Back: true when the desk consumed it. */
	public boolean handleBack() {
		return screen != null && screen.handleBack();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		bridge.removeListener(screen);
		screen.unload();
		assets.dispose();
	}
}
