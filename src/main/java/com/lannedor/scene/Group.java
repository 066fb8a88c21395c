package com.lannedor.scene;

import java.util.ArrayList;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

/**
 * Nodes placed together: their positions are relative to the group, so moving, rotating or hiding
 * the group does it to them all. Its size is the extent of its children.
 */
public class Group extends Node {
	protected final ArrayList<Node> children = new ArrayList<Node>();

	private float offsetX;

	public int getChildCount() {
		return children.size();
	}

	public Node getChild(int index) {
		return children.get(index);
	}

	/** Shifts the children along x within the group. */
	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	public void add(Node node) {
		node.parent = this;
		children.add(node);
	}

	@Override
	public void draw(SceneRenderer renderer) {
		for (int i = 0; i < children.size(); i++)
			renderer.draw(children.get(i));
	}

	/** The children's transforms start from the group's, without its origin shift. */
	@Override
	public Matrix4 getChildTransform(Matrix4 out) {
		parentTransform(out).translate(position.x, position.y, position.z);
		if (rotation != 0)
			out.rotate(Vector3.Z, rotation);
		if (rotationX != 0)
			out.rotate(Vector3.X, rotationX);
		return out.scale(scale.x, scale.y, scale.z).translate(offsetX, 0, 0);
	}

	@Override
	public Matrix4 getTransform(Matrix4 out) {
		return getChildTransform(out);
	}

	/** The children's extent in the group's coordinates. */
	@Override
	protected BoundingBox getLocalBounds(BoundingBox out) {
		out.inf();
		Matrix4 local = new Matrix4();
		BoundingBox box = new BoundingBox();
		for (Node child : children) {
			child.localTransform(local);
			out.ext(child.getLocalBounds(box).mul(local));
		}
		if (children.isEmpty())
			out.set(Vector3.Zero, Vector3.Zero);
		return out;
	}

	@Override
	public float getWidth() {
		return getLocalBounds(new BoundingBox()).getWidth();
	}

	@Override
	public float getHeight() {
		return getLocalBounds(new BoundingBox()).getHeight();
	}

	@Override
	public float getDepth() {
		return getLocalBounds(new BoundingBox()).getDepth();
	}
}
