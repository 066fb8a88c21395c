package com.lannedor.shapes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;
import com.lannedor.scene.Node;
import com.lannedor.scene.Solid;

/**
 * A key or slider cap: a box whose top is narrowed by bevel fractions (x, y), one region on the top
 * and one on the sides, with optional overlays drawn over the sides and over the top (a label,
 * coloured by setLabelColor). Faces: top, left, right, front, back.
 */
public class Key3D extends Solid {
	private final float bevelX, bevelY;
	private final TextureRegion top, side, sideOverlay, topOverlay;
	private final Node label = new Node(), plain = new Node();

	public Key3D(float bevelX, float bevelY, Vector3 size, TextureRegion top, TextureRegion side, TextureRegion sideOverlay,
			TextureRegion topOverlay) {
		super(5);
		this.bevelX = bevelX;
		this.bevelY = bevelY;
		this.top = top;
		this.side = side;
		this.sideOverlay = sideOverlay;
		this.topOverlay = topOverlay;
		setSize(size.x, size.y, size.z);
		setOrigin(size.x / 2, size.y / 2, 0);
	}

	public void setLabelColor(Color color) {
		label.setColor(color);
	}

	@Override
	protected void build(ModelBuilder builder) {
		Node[] slots = { faces.get(0), null, faces.get(1), faces.get(2), faces.get(3), faces.get(4) };
		box(builder, bevelX, bevelY, false, new TextureRegion[] { top, null, side, side, side, side }, slots, null);
		box(builder, bevelX, bevelY, false, new TextureRegion[] { topOverlay, null, sideOverlay, sideOverlay, sideOverlay, sideOverlay },
				new Node[] { plain, null, plain, plain, plain, plain }, label);
	}
}
