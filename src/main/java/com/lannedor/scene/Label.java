package com.lannedor.scene;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Align;

/**
 * One line of text from a BitmapFont, flat in 3D. Its height is the height of a line of the font
 * (setTextHeight, as BitmapFont.getLineHeight measures it), with the capitals centred in it; its
 * width is that of the text at that size; the font itself is never rescaled.
 * With a centre (Align.center) or right alignment the text is centred on, or ends at, the node's x;
 * otherwise it starts there.
 */
public class Label extends Node {
	private final BitmapFont font;
	private final GlyphLayout layout = new GlyphLayout();
	private String text = "";
	private final Matrix4 transform = new Matrix4();

	public Label(BitmapFont font) {
		this(font, "");
	}

	public Label(BitmapFont font, String text) {
		this.font = font;
		setFontScale(1);
		setText(text);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		layout.setText(font, text);
	}

	/** Scales the text so that a line of the font is this tall. */
	public void setTextHeight(float height) {
		setFontScale(height / font.getLineHeight());
	}

	public void setFontScale(float fontScale) {
		scale.set(fontScale, fontScale, 1);
	}

	@Override
	public float getWidth() {
		return layout.width * scale.x;
	}

	@Override
	public float getHeight() {
		return font.getLineHeight() * scale.y;
	}

	@Override
	protected Matrix4 localTransform(Matrix4 out) {
		// the origin is in scaled units, the text in the font's own
		out.idt().translate(position.x, position.y, position.z);
		if (rotation != 0)
			out.rotate(com.badlogic.gdx.math.Vector3.Z, rotation);
		if (rotationX != 0)
			out.rotate(com.badlogic.gdx.math.Vector3.X, rotationX);
		float shift = (align & Align.center) != 0 && Align.isCenterHorizontal(align) ? getWidth() / 2 : Align.isRight(align) ? getWidth() : 0;
		out.translate(-origin.x - shift, -origin.y, -origin.z);
		return out.scale(scale.x, scale.y, scale.z);
	}

	@Override
	protected com.badlogic.gdx.math.collision.BoundingBox getLocalBounds(com.badlogic.gdx.math.collision.BoundingBox out) {
		return out.set(out.min.set(0, 0, 0), out.max.set(layout.width, font.getLineHeight(), 0));
	}

	@Override
	public void draw(SceneRenderer renderer) {
		SpriteBatch batch = renderer.batch(this, getTransform(transform));
		font.setColor(color);
		font.draw(batch, text, 0, (font.getLineHeight() + font.getCapHeight()) / 2);
		font.setColor(1, 1, 1, 1);
	}
}
