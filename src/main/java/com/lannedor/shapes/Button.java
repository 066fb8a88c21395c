package com.lannedor.shapes;

import java.util.ArrayList;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.lannedor.scene.Node;
import com.lannedor.scene.SceneRenderer;

/**
 * A control made of layers: bases sit at the button's height and tops at its depth above, or lower
 * while the button is pushed down. Its layers keep world positions and follow the button when it
 * moves; the button's scale scales them about its position. Its size and origin are the extent of
 * its layers around its position, and a touch on any layer is a touch on the button.
 */
public class Button extends Node {
	public final ArrayList<Node> bases = new ArrayList<Node>();
	public final ArrayList<Node> tops = new ArrayList<Node>();
	private float topHeight;

	public Button(float depth) {
		this.depth = depth;
		topHeight = depth;
	}

	public Button addBase(Node node) {
		bases.add(add(node, 0));
		return this;
	}

	public void addTop(Node node) {
		tops.add(add(node, topHeight));
	}

	private Node add(Node node, float z) {
		node.setParent(this);
		node.setPosition(position.x, position.y, position.z + z);
		return node;
	}

	/** Lowers the tops to this height above the button. */
	public void pushDown(float height) {
		setTops(height);
	}

	/** Puts the tops back at the button's depth. */
	public void release() {
		setTops(depth);
	}

	private void setTops(float height) {
		topHeight = height;
		for (Node top : tops)
			top.setZ(position.z + height);
	}

	@Override
	public void setPosition(float x, float y, float z) {
		float dx = x - position.x, dy = y - position.y, dz = z - position.z;
		super.setPosition(x, y, z);
		for (Node node : layers())
			node.setPosition(node.getX() + dx, node.getY() + dy, node.getZ() + dz);
	}

	@Override
	public void setX(float x) {
		setPosition(x, position.y, position.z);
	}

	@Override
	public void setY(float y) {
		setPosition(position.x, y, position.z);
	}

	@Override
	public void setZ(float z) {
		setPosition(position.x, position.y, z);
	}

	@Override
	public void setShadow(float shadow) {
		super.setShadow(shadow);
		for (Node node : layers())
			node.setShadow(shadow);
	}

	private ArrayList<Node> layers() {
		ArrayList<Node> layers = new ArrayList<Node>(bases);
		layers.addAll(tops);
		return layers;
	}

	/** The layers are placed in world coordinates, scaled about the button's position. */
	@Override
	public Matrix4 getChildTransform(Matrix4 out) {
		return parentTransform(out).translate(position.x, position.y, position.z).scale(scale.x, scale.y, scale.z)
				.translate(-position.x, -position.y, -position.z);
	}

	/** Left, right, bottom and top extent of the layers around the position. */
	private float[] extent() {
		float[] e = { 0, 0, 0, 0 };
		for (Node node : layers()) {
			float sx = node.getScale().x * scale.x, sy = node.getScale().y * scale.y;
			float dx = node.getX() - position.x, dy = node.getY() - position.y;
			e[0] = Math.max(e[0], node.getOriginX() * sx - dx);
			e[1] = Math.max(e[1], (node.getWidth() - node.getOriginX()) * sx + dx);
			e[2] = Math.max(e[2], node.getOriginY() * sy - dy);
			e[3] = Math.max(e[3], (node.getHeight() - node.getOriginY()) * sy + dy);
		}
		return e;
	}

	@Override
	public float getWidth() {
		float[] e = extent();
		return e[0] + e[1];
	}

	@Override
	public float getHeight() {
		float[] e = extent();
		return e[2] + e[3];
	}

	@Override
	public float getOriginX() {
		return extent()[0];
	}

	@Override
	public float getOriginY() {
		return extent()[2];
	}

	@Override
	public Vector3 intersect(Ray ray, Vector3 out) {
		Vector3 nearest = null, point = new Vector3();
		for (Node node : layers()) {
			if (node.intersect(ray, point) != null && (nearest == null || point.dst2(ray.origin) < nearest.dst2(ray.origin)))
				nearest = out.set(point);
		}
		return nearest;
	}

	@Override
	public void draw(SceneRenderer renderer) {
		for (Node node : bases)
			renderer.draw(node);
		for (Node node : tops)
			renderer.draw(node);
	}
}
