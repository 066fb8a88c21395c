package com.lannedor.shapes;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.lannedor.scene.SceneRenderer;
import com.lannedor.scene.SpriteNode;

/**
 * A sprite shown only as a pie slice: from its rotation, clockwise through the sweep in degrees
 * (the whole sprite at 360, nothing at 0).
 */
public class ArcSprite extends SpriteNode {
	private float sweep = 360;
	private final Matrix4 transform = new Matrix4();
	private final float[] vertices = new float[20];

	public ArcSprite(TextureRegion region) {
		super(region);
	}

	public void setSweep(float degrees) {
		sweep = MathUtils.clamp(degrees, 0, 360);
	}

	@Override
	public void draw(SceneRenderer renderer) {
		if (sweep <= 0)
			return;
		SpriteBatch batch = renderer.batch(this, getTransform(transform));
		float colour = color.toFloatBits();
		int steps = Math.max(1, MathUtils.ceil(sweep / 10));
		for (int i = 0; i < steps; i++) {
			// each slice is a quad folded into a triangle: centre, edge, edge, edge
			float a0 = -sweep * i / steps * MathUtils.degreesToRadians, a1 = -sweep * (i + 1) / steps * MathUtils.degreesToRadians;
			vertex(0, 0.5f, 0.5f, colour);
			vertex(1, 0.5f + 0.5f * MathUtils.cos(a0), 0.5f + 0.5f * MathUtils.sin(a0), colour);
			vertex(2, 0.5f + 0.5f * MathUtils.cos(a1), 0.5f + 0.5f * MathUtils.sin(a1), colour);
			vertex(3, 0.5f + 0.5f * MathUtils.cos(a1), 0.5f + 0.5f * MathUtils.sin(a1), colour);
			batch.draw(region.getTexture(), vertices, 0, 20);
		}
	}

	/** Vertex i at the fraction (fx, fy) of the sprite. */
	private void vertex(int i, float fx, float fy, float colour) {
		int o = i * 5;
		vertices[o] = fx * width;
		vertices[o + 1] = fy * height;
		vertices[o + 2] = colour;
		vertices[o + 3] = region.getU() + fx * (region.getU2() - region.getU());
		vertices[o + 4] = region.getV2() + fy * (region.getV() - region.getV2());
	}
}
