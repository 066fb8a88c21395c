package com.lannedor.scene;

import java.util.ArrayList;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;

/**
 * A lit 3D shape built from faces, each showing its own texture region and tinted by the solid's
 * colour times the face's own (getFace). The mesh spans 0..width, 0..height, 0..depth before the
 * transform and is rebuilt when the size changes; the origin starts at the centre of the bottom.
 * Overlay layers (a label on a key, a cap on a knob) are drawn over the faces with their own colour.
 */
public abstract class Solid extends Node {
	protected final ArrayList<Node> faces = new ArrayList<Node>();
	private final ArrayList<Node> partColors = new ArrayList<Node>();
	private final ArrayList<Node> partTints = new ArrayList<Node>();
	private Model model;
	private ModelInstance instance;
	private boolean dirty = true;
	private static final Vector3 a = new Vector3(), b = new Vector3(), n = new Vector3();

	protected Solid(int faceCount) {
		for (int i = 0; i < faceCount; i++)
			faces.add(new Node());
	}

	public Node getFace(int index) {
		return faces.get(index);
	}

	/** Adds the mesh parts; each part is started with part(). */
	protected abstract void build(ModelBuilder builder);

	/**
	 * Starts a mesh part showing the region, coloured by the solid and the given face (and, for an
	 * overlay, by a tint node too); null when the region is null, so the face is left out.
	 */
	protected MeshPartBuilder part(ModelBuilder builder, TextureRegion region, Node face, Node tint) {
		if (region == null)
			return null;
		Material material = new Material(TextureAttribute.createDiffuse(region.getTexture()), ColorAttribute.createDiffuse(Color.WHITE),
				new BlendingAttribute(tint != null, 1f));
		MeshPartBuilder part = builder.part("p" + partColors.size(), GL20.GL_TRIANGLES,
				Usage.Position | Usage.Normal | Usage.TextureCoordinates, material);
		part.setUVRange(region);
		partColors.add(face);
		partTints.add(tint);
		return part;
	}

	/** A quad through four corners, counter-clockwise seen from outside, lit from its own normal. */
	protected static void quad(MeshPartBuilder part, Vector3 c00, Vector3 c10, Vector3 c11, Vector3 c01) {
		n.set(a.set(c10).sub(c00)).crs(b.set(c01).sub(c00)).nor();
		part.rect(c00, c10, c11, c01, n);
	}

	/** Face slots of box(). */
	protected static final int TOP = 0, BOTTOM = 1, LEFT = 2, RIGHT = 3, FRONT = 4, BACK = 5;

	/**
	 * A box over 0..width x 0..height x 0..depth whose top is narrowed by the bevel fractions (of
	 * half the width and height), so the sides slope. regions and faceNodes are indexed by the face
	 * slots; a null region leaves that face out. An inward box shows its faces from inside.
	 */
	protected void box(ModelBuilder builder, float bevelX, float bevelY, boolean inward, TextureRegion[] regions, Node[] faceNodes,
			Node tint) {
		float w = width, h = height, d = depth, ix = bevelX * w / 2, iy = bevelY * h / 2;
		Vector3 b00 = new Vector3(0, 0, 0), b10 = new Vector3(w, 0, 0), b11 = new Vector3(w, h, 0), b01 = new Vector3(0, h, 0);
		Vector3 t00 = new Vector3(ix, iy, d), t10 = new Vector3(w - ix, iy, d), t11 = new Vector3(w - ix, h - iy, d),
				t01 = new Vector3(ix, h - iy, d);
		Vector3[][] corners = { { t00, t10, t11, t01 }, { b00, b01, b11, b10 }, { b01, b00, t00, t01 }, { b10, b11, t11, t10 },
				{ b00, b10, t10, t00 }, { b11, b01, t01, t11 } };
		for (int f = 0; f < 6; f++) {
			MeshPartBuilder part = part(builder, regions[f], faceNodes[f], tint);
			if (part == null)
				continue;
			Vector3[] c = corners[f];
			if (inward)
				quad(part, c[0], c[3], c[2], c[1]);
			else
				quad(part, c[0], c[1], c[2], c[3]);
		}
	}

	/**
	 * An upright cylinder of the given segments around (radius, radius), its top edge bevelled by
	 * the fraction of the radius. Each side segment is a part tinted by its own face node (sideFaces
	 * may be shorter: the last one serves the rest); the top is a disc.
	 */
	protected void cylinder(ModelBuilder builder, float bevel, float radius, int segments, TextureRegion side, Node[] sideFaces,
			TextureRegion top, Node topFace, Node tint) {
		float d = depth, bevelHeight = Math.min(radius * bevel, d), inner = radius * (1 - bevel);
		float step = 360f / segments;
		for (int i = 0; i < segments; i++) {
			MeshPartBuilder part = part(builder, side, sideFaces[Math.min(i, sideFaces.length - 1)], tint);
			if (part == null)
				break;
			Vector3 p0 = rim(radius, radius, i * step, 0), p1 = rim(radius, radius, (i + 1) * step, 0);
			Vector3 e0 = rim(radius, radius, i * step, d - bevelHeight), e1 = rim(radius, radius, (i + 1) * step, d - bevelHeight);
			Vector3 q0 = rim(radius, inner, i * step, d), q1 = rim(radius, inner, (i + 1) * step, d);
			quad(part, p0, p1, e1, e0);
			if (bevelHeight > 0)
				quad(part, e0, e1, q1, q0);
		}
		MeshPartBuilder part = part(builder, top, topFace, tint);
		if (part == null)
			return;
		MeshPartBuilder.VertexInfo centre = new MeshPartBuilder.VertexInfo().setPos(radius, radius, d).setNor(0, 0, 1).setUV(0.5f, 0.5f);
		for (int i = 0; i < segments; i++) {
			float a0 = i * step * com.badlogic.gdx.math.MathUtils.degreesToRadians, a1 = (i + 1) * step * com.badlogic.gdx.math.MathUtils.degreesToRadians;
			MeshPartBuilder.VertexInfo v0 = new MeshPartBuilder.VertexInfo().setPos(rim(radius, inner, i * step, d)).setNor(0, 0, 1)
					.setUV(0.5f + 0.5f * (float) Math.cos(a0), 0.5f - 0.5f * (float) Math.sin(a0));
			MeshPartBuilder.VertexInfo v1 = new MeshPartBuilder.VertexInfo().setPos(rim(radius, inner, (i + 1) * step, d)).setNor(0, 0, 1)
					.setUV(0.5f + 0.5f * (float) Math.cos(a1), 0.5f - 0.5f * (float) Math.sin(a1));
			part.triangle(centre, v0, v1);
		}
	}

	private static Vector3 rim(float centre, float radius, float degrees, float z) {
		float rad = degrees * com.badlogic.gdx.math.MathUtils.degreesToRadians;
		return new Vector3(centre + radius * (float) Math.cos(rad), centre + radius * (float) Math.sin(rad), z);
	}

	@Override
	public void setWidth(float width) {
		dirty |= width != this.width;
		super.setWidth(width);
	}

	@Override
	public void setHeight(float height) {
		dirty |= height != this.height;
		super.setHeight(height);
	}

	@Override
	public void setDepth(float depth) {
		dirty |= depth != this.depth;
		super.setDepth(depth);
	}

	@Override
	public void draw(SceneRenderer renderer) {
		if (dirty) {
			if (model != null)
				model.dispose();
			partColors.clear();
			partTints.clear();
			ModelBuilder builder = new ModelBuilder();
			builder.begin();
			build(builder);
			model = builder.end();
			instance = new ModelInstance(model);
			dirty = false;
		}
		getTransform(instance.transform);
		for (int i = 0; i < partColors.size(); i++) {
			Material material = instance.materials.get(i);
			Color c = ((ColorAttribute) material.get(ColorAttribute.Diffuse)).color;
			Node tint = partTints.get(i);
			c.set(tint != null ? tint.color : color).mul(partColors.get(i).color);
			c.a *= color.a;
			((BlendingAttribute) material.get(BlendingAttribute.Type)).blended = tint != null || c.a < 1;
			((BlendingAttribute) material.get(BlendingAttribute.Type)).opacity = c.a;
		}
		renderer.render(instance);
	}
}
