package com.lannedor.shapes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;
import com.lannedor.scene.Node;
import com.lannedor.scene.Solid;

/**
 * A room seen from inside: four walls, a ceiling and a floor (a null region leaves it out). Its
 * origin starts at its centre.
 */
public class RoomBox extends Solid {
	private final TextureRegion walls, ceiling, floor;

	public RoomBox(Vector3 size, TextureRegion walls, TextureRegion ceiling, TextureRegion floor) {
		super(1);
		this.walls = walls;
		this.ceiling = ceiling;
		this.floor = floor;
		setSize(size.x, size.y, size.z);
		setOrigin(size.x / 2, size.y / 2, size.z / 2);
	}

	@Override
	protected void build(ModelBuilder builder) {
		Node face = faces.get(0);
		box(builder, 0, 0, true, new TextureRegion[] { ceiling, floor, walls, walls, walls, walls },
				new Node[] { face, face, face, face, face, face }, null);
	}
}
