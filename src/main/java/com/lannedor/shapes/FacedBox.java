package com.lannedor.shapes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;
import com.lannedor.scene.Node;
import com.lannedor.scene.Solid;

/**
 * A box with a region and a colour (getFace) for each face, in the order top, left, right, back,
 * front, bottom; a null region leaves the face out.
 */
public class FacedBox extends Solid {
	private final TextureRegion[] regions;

	public FacedBox(Vector3 size, TextureRegion top, TextureRegion left, TextureRegion right, TextureRegion back,
			TextureRegion front, TextureRegion bottom) {
		super(6);
		regions = new TextureRegion[] { top, bottom, left, right, front, back };
		setSize(size.x, size.y, size.z);
		setOrigin(size.x / 2, size.y / 2, 0);
	}

	@Override
	protected void build(ModelBuilder builder) {
		Node[] slots = { faces.get(0), faces.get(5), faces.get(1), faces.get(2), faces.get(4), faces.get(3) };
		box(builder, 0, 0, false, regions, slots, null);
	}
}
