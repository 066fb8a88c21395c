package com.lannedor.scene;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

/**
 * A flat node with two looks: it draws the normal sprite, and the pressed one while it is active.
 * Each sprite keeps its own colour. Sized by the normal sprite and centred on its position.
 */
public class DualSprite extends Node {
	public final Sprite normal;
	public final Sprite pressed;
	private final Matrix4 transform = new Matrix4();

	public DualSprite(Sprite normal, Sprite pressed) {
		this.normal = normal;
		this.pressed = pressed;
		setSize(normal.getWidth(), normal.getHeight());
		setOrigin(width / 2, height / 2);
	}

	@Override
	public void draw(SceneRenderer renderer) {
		Sprite shown = active ? pressed : normal;
		SpriteBatch batch = renderer.batch(this, getTransform(transform));
		batch.setColor(shown.getColor().r * color.r, shown.getColor().g * color.g, shown.getColor().b * color.b,
				shown.getColor().a * color.a);
		batch.draw(shown, 0, 0, width, height);
	}
}
