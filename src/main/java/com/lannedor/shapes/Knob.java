package com.lannedor.shapes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.lannedor.scene.Node;
import com.lannedor.scene.Solid;

/**
 * A rotary knob: a bevelled cylinder of a few segments with a side overlay and a cap overlay drawn
 * over it. The top's colour (setTopColor) lights it while it is held; release() puts it back.
 */
public class Knob extends Solid {
	private final float bevel, radius;
	private final int segments;
	private final TextureRegion top, side, sideOverlay, capOverlay;
	private final Node topFace = new Node(), overlay = new Node(), plain = new Node();

	public Knob(float bevel, float radius, float depth, int segments, TextureRegion top, TextureRegion side,
			TextureRegion sideOverlay, TextureRegion capOverlay) {
		super(1);
		this.bevel = bevel;
		this.radius = radius;
		this.segments = segments;
		this.top = top;
		this.side = side;
		this.sideOverlay = sideOverlay;
		this.capOverlay = capOverlay;
		setSize(2 * radius, 2 * radius, depth);
		setOrigin(radius, radius, 0);
	}

	public void setTopColor(Color color) {
		topFace.setColor(color);
	}

	public void release() {
		topFace.setColor(Color.WHITE);
	}

	@Override
	protected void build(ModelBuilder builder) {
		Node[] sides = { faces.get(0) };
		cylinder(builder, bevel, radius, segments, side, sides, top, topFace, null);
		cylinder(builder, bevel, radius, segments, sideOverlay, new Node[] { plain }, capOverlay, plain, overlay);
	}
}
