package com.lannedor.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;

/**
 * A flat textured rectangle in 3D, facing +z. It takes the region's size (a Sprite's own size) and
 * is centred on its position until the origin is set.
 */
public class SpriteNode extends Node {
	protected final TextureRegion region;
	private boolean clipped;
	private final Matrix4 transform = new Matrix4();
	private static final Color shadowColor = new Color();

	public SpriteNode(TextureRegion region) {
		this.region = new TextureRegion(region);
		setSize(region.getRegionWidth(), region.getRegionHeight());
		setOrigin(width / 2, height / 2);
	}

	public SpriteNode(Sprite sprite) {
		this.region = new TextureRegion(sprite);
		setSize(sprite.getWidth(), sprite.getHeight());
		setOrigin(width / 2, height / 2);
	}

	public void flip(boolean x, boolean y) {
		region.flip(x, y);
	}

	/** Shows another part of the texture; the node keeps its size. */
	public void setRegion(int x, int y, int width, int height) {
		region.setRegion(x, y, width, height);
	}

	public int getRegionX() {
		return region.getRegionX();
	}

	public int getRegionY() {
		return region.getRegionY();
	}

	public int getRegionWidth() {
		return region.getRegionWidth();
	}

	public float getU() {
		return region.getU();
	}

	public float getU2() {
		return region.getU2();
	}

	public void setU(float u) {
		region.setU(u);
	}

	public void setU2(float u2) {
		region.setU2(u2);
	}

	public void setV(float v) {
		region.setV(v);
	}

	public void setV2(float v2) {
		region.setV2(v2);
	}

	/**
	 * A clipped sprite shows its region at one texel per unit from the bottom-left, cut to the node's
	 * size, instead of stretching the region over the node.
	 */
	public void setClipped(boolean clipped) {
		this.clipped = clipped;
	}

	@Override
	public void draw(SceneRenderer renderer) {
		TextureRegion shown = region;
		if (clipped) {
			shown = new TextureRegion(region);
			int w = Math.min(region.getRegionWidth(), (int) width), h = Math.min(region.getRegionHeight(), (int) height);
			shown.setRegion(region.getRegionX(), region.getRegionY() + region.getRegionHeight() - h, w, h);
		}
		SpriteBatch batch = renderer.batch(this, getTransform(transform));
		if (shadow > 0) {
			batch.setColor(shadowColor.set(0, 0, 0, color.a * shadow));
			batch.draw(shown, -shadow, -shadow, width, height);
		}
		batch.setColor(color);
		batch.draw(shown, 0, 0, width, height);
	}
}
