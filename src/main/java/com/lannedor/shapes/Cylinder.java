package com.lannedor.shapes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.lannedor.scene.Node;
import com.lannedor.scene.Solid;

/**
 * An upright cylinder (a platter): segments side faces, each with its own colour (getFace(0 ..
 * segments - 1)), and a top disc (getFace(segments)); the top edge is bevelled by a fraction of the
 * radius. Its origin starts at the centre of the bottom, so getOriginX() is the radius.
 */
public class Cylinder extends Solid {
	public final int segments;
	private final float bevel, radius;
	private final TextureRegion top, side;

	public Cylinder(float bevel, float radius, float depth, int segments, TextureRegion top, TextureRegion side) {
		super(segments + 1);
		this.segments = segments;
		this.bevel = bevel;
		this.radius = radius;
		this.top = top;
		this.side = side;
		setSize(2 * radius, 2 * radius, depth);
		setOrigin(radius, radius, 0);
	}

	@Override
	protected void build(ModelBuilder builder) {
		cylinder(builder, bevel, radius, segments, side, faces.subList(0, segments).toArray(new Node[0]), top, faces.get(segments), null);
	}
}
