package com.lannedor.shapes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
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

	/**
	 * Where the ray first meets the shape drawn, in world coordinates: the top disc (radius x (1 - bevel)), the bevel
	 * (a cone out to the full radius bevelHeight lower) or the side wall below it; not the corners of the cylinder's box.
	 */
	@Override
	public Vector3 intersect(Ray ray, Vector3 out) {
		Matrix4 world = getTransform(new Matrix4());
		if (world.det() == 0)
			return null;
		Ray local = ray.cpy().mul(new Matrix4(world).inv());
		Vector3 o = local.origin, d = local.direction;
		float best = Float.MAX_VALUE, bevelHeight = Math.min(radius * bevel, depth), inner = radius * (1 - bevel);
		if (d.z != 0) {
			float t = (depth - o.z) / d.z, x = o.x + t * d.x - radius, y = o.y + t * d.y - radius;
			if (t >= 0 && x * x + y * y <= inner * inner)
				best = t;
		}
		float ox = o.x - radius, oy = o.y - radius;
		// The wall (s 0) and the bevel (s 1): at height z from low to high the radius is radius - slope * (z - low).
		for (int s = 0; s < 2; s++) {
			float slope = s == 0 ? 0 : (radius - inner) / bevelHeight, low = s * (depth - bevelHeight), high = s == 0 ? depth - bevelHeight : depth;
			float q = radius - slope * (o.z - low), a = d.x * d.x + d.y * d.y - slope * slope * d.z * d.z;
			float b = 2 * (ox * d.x + oy * d.y + slope * q * d.z), c = ox * ox + oy * oy - q * q;
			for (int sign = -1; sign <= 1 && a != 0 && b * b - 4 * a * c >= 0; sign += 2) {
				float t = (-b + sign * (float) Math.sqrt(b * b - 4 * a * c)) / (2 * a), z = o.z + t * d.z;
				if (t >= 0 && t < best && z >= low && z <= high)
					best = t;
			}
		}
		return best == Float.MAX_VALUE ? null : local.getEndPoint(out, best).mul(world);
	}

	@Override
	protected void build(ModelBuilder builder) {
		cylinder(builder, bevel, radius, segments, side, faces.subList(0, segments).toArray(new Node[0]), top, faces.get(segments), null);
	}
}
