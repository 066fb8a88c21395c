package com.lannedor.scene;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

/** A plain box with six faces: top, bottom, left, right, front, back. Sized with setSize. */
public class Box extends Solid {
	private final TextureRegion[] regions;

	public Box(TextureRegion top, TextureRegion bottom, TextureRegion left, TextureRegion right, TextureRegion front,
			TextureRegion back) {
		super(6);
		regions = new TextureRegion[] { top, bottom, left, right, front, back };
	}

	@Override
	protected void build(ModelBuilder builder) {
		box(builder, 0, 0, false, regions, faces.toArray(new Node[6]), null);
	}
}
