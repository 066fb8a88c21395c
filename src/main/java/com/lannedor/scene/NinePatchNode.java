package com.lannedor.scene;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

/**
 * A flat node drawn as a nine-patch: the borders keep their size and the middle stretches. It starts
 * with the sprite's size, centred on its position.
 */
public class NinePatchNode extends Node {
	private final NinePatch patch;
	private final Matrix4 transform = new Matrix4();

	NinePatchNode(Sprite sprite, int horizontal, int vertical) {
		patch = new NinePatch(sprite, horizontal, horizontal, vertical, vertical);
		setSize(sprite.getWidth(), sprite.getHeight());
		setOrigin(width / 2, height / 2);
	}

	@Override
	public void draw(SceneRenderer renderer) {
		SpriteBatch batch = renderer.batch(this, getTransform(transform));
		batch.setColor(1, 1, 1, 1);
		patch.setColor(color);
		patch.draw(batch, 0, 0, width, height);
	}

	/** Borders in texels: horizontal for the left and right, vertical for the top and bottom. */
	public static class Builder {
		private final Sprite sprite;
		private int horizontal, vertical;

		public Builder(Sprite sprite) {
			this.sprite = sprite;
		}

		public Builder horizontalBorder(int border) {
			horizontal = border;
			return this;
		}

		public Builder verticalBorder(int border) {
			vertical = border;
			return this;
		}

		public Builder borders(int horizontal, int vertical) {
			return horizontalBorder(horizontal).verticalBorder(vertical);
		}

		public NinePatchNode build() {
			return new NinePatchNode(sprite, horizontal, vertical);
		}
	}
}
