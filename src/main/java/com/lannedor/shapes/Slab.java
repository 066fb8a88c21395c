package com.lannedor.shapes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;
import com.lannedor.scene.Node;
import com.lannedor.scene.Solid;

/** A flat box: one region on the top, one on all four sides. Faces: top, left, right, front, back. */
public class Slab extends Solid {
	private final TextureRegion top, side;

	public Slab(Vector3 size, TextureRegion top, TextureRegion side) {
		super(5);
		this.top = top;
		this.side = side;
		setSize(size.x, size.y, size.z);
		setOrigin(size.x / 2, size.y / 2, 0);
	}

	@Override
	protected void build(ModelBuilder builder) {
		Node[] slots = { faces.get(0), null, faces.get(1), faces.get(2), faces.get(3), faces.get(4) };
		box(builder, 0, 0, false, new TextureRegion[] { top, null, side, side, side, side }, slots, null);
	}
}
