package com.lannedor.shapes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;
import com.lannedor.scene.Node;
import com.lannedor.scene.Solid;

/**
 * A wedge: its top slopes from the front edge (z 0) up to the back edge (z depth), and its sides follow
 * the slope. One region on the top, one on the sides. Faces: top, left, right, front (no height), back.
 */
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
		float w = width, h = height, d = depth;
		Vector3 b00 = new Vector3(0, 0, 0), b10 = new Vector3(w, 0, 0), b11 = new Vector3(w, h, 0), b01 = new Vector3(0, h, 0);
		Vector3 t11 = new Vector3(w, h, d), t01 = new Vector3(0, h, d);
		quad(part(builder, top, faces.get(0), null), b00, b10, t11, t01);
		quad(part(builder, side, faces.get(1), null), b01, b00, b00, t01);
		quad(part(builder, side, faces.get(2), null), b11, t11, b10, b10);
		quad(part(builder, side, faces.get(4), null), b11, b01, t01, t11);
	}
}
