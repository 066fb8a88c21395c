package com.lannedor.shapes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;
import com.lannedor.scene.Node;
import com.lannedor.scene.Solid;

/**
 * A box of the given size whose top may be narrowed by bevel fractions (x, y). Faces: top, left,
 * right, front, back (a null region leaves the face out); no bottom.
 */
public class Block extends Solid {
	private final float bevelX, bevelY;
	private final TextureRegion[] regions;

	public Block(float bevelX, float bevelY, Vector3 size, TextureRegion top, TextureRegion left, TextureRegion right,
			TextureRegion front, TextureRegion back) {
		super(5);
		this.bevelX = bevelX;
		this.bevelY = bevelY;
		regions = new TextureRegion[] { top, null, left, right, front, back };
		setSize(size.x, size.y, size.z);
		setOrigin(size.x / 2, size.y / 2, 0);
	}

	@Override
	protected void build(ModelBuilder builder) {
		Node[] slots = { faces.get(0), null, faces.get(1), faces.get(2), faces.get(3), faces.get(4) };
		box(builder, bevelX, bevelY, false, regions, slots, null);
	}
}
