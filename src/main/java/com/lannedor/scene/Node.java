package com.lannedor.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;

/**
 * A thing in the 3D scene. Its box spans width x height x depth; the origin is the point of that box
 * that sits at the position and about which it rotates (about z by rotation, about x by rotationX)
 * and scales. A node inside a Group is placed relative to the group. Nodes draw themselves through
 * a SceneRenderer and take touches through a TouchStage.
 */
public class Node {

	/** Touch mode bit: a release anywhere, not only over the node, acts (event type 3). */
	public static final short TOUCH_RELEASE_ANYWHERE = 1;
	/** Touch mode bit: the node keeps getting drags after the finger has left it. */
	public static final short TOUCH_KEEP = 2;

	public interface TouchListener {
		/** point is where the touch meets the node, in its parent's frame (world coordinates without a parent). */
		boolean onTouch(Node node, Vector3 point, TouchEvent event);
	}

	public interface ClickListener {
		/** Called when a press on the node is released over it. */
		boolean onClick(Node node, TouchEvent event);
	}

	protected final Vector3 position = new Vector3();
	protected final Vector3 origin = new Vector3();
	protected final Vector3 scale = new Vector3(1, 1, 1);
	protected float width, height, depth;
	protected float rotation, rotationX;
	protected final Color color = new Color(Color.WHITE);
	protected float shadow;
	protected int tag;
	protected Object userData;
	protected boolean active;
	protected boolean visible = true;
	protected boolean enabled = true;
	protected int align;
	protected Node parent;

	TouchListener touchListener;
	ClickListener clickListener;
	boolean consumeTouch;
	short touchMode = TOUCH_KEEP;

	/** Advances the node's own animation by delta seconds; tweens move nodes, so a node has none. */
	public void update(float delta) {
	}

	/** Draws the node; a plain node has nothing to draw. */
	public void draw(SceneRenderer renderer) {
	}

	/** The node's world transform: its parents', then position, rotation, scale, less the origin. */
	public Matrix4 getTransform(Matrix4 out) {
		return parentTransform(out).mul(localTransform(tmpLocal));
	}

	/** The transform the node starts from: its parent's child transform, or the identity without a parent. */
	protected Matrix4 parentTransform(Matrix4 out) {
		if (parent != null)
			parent.getChildTransform(out);
		else
			out.idt();
		return out;
	}

	/** The transform that the node's children start from. */
	public Matrix4 getChildTransform(Matrix4 out) {
		return getTransform(out);
	}

	/** Position, rotation about z then x, scale, less the origin. */
	protected Matrix4 localTransform(Matrix4 out) {
		out.idt().translate(position.x, position.y, position.z);
		if (rotation != 0)
			out.rotate(Vector3.Z, rotation);
		if (rotationX != 0)
			out.rotate(Vector3.X, rotationX);
		out.scale(scale.x, scale.y, scale.z);
		return out.translate(-origin.x, -origin.y, -origin.z);
	}

	/** The box the node covers in its own coordinates (before its transform). */
	protected BoundingBox getLocalBounds(BoundingBox out) {
		return out.set(out.min.set(0, 0, 0), out.max.set(width, height, depth));
	}

	private static final Matrix4 tmpMatrix = new Matrix4(), tmpLocal = new Matrix4();
	private static final Ray tmpRay = new Ray();
	private static final BoundingBox tmpBox = new BoundingBox();

	/**
	 * Where the ray first meets the node's box, in world coordinates, or null when it misses. Flat
	 * nodes are given a thin box.
	 */
	public Vector3 intersect(Ray ray, Vector3 out) {
		getTransform(tmpMatrix);
		if (tmpMatrix.det() == 0)
			return null;
		Matrix4 world = new Matrix4(tmpMatrix);
		tmpRay.set(ray).mul(tmpMatrix.inv());
		tmpRay.direction.nor();
		getLocalBounds(tmpBox);
		Vector3 min = new Vector3(tmpBox.min), max = new Vector3(tmpBox.max);
		if (max.z - min.z < 0.01f) {
			min.z -= 0.005f;
			max.z += 0.005f;
		}
		tmpBox.set(min, max);
		if (!Intersector.intersectRayBounds(tmpRay, tmpBox, out))
			return null;
		return out.mul(world);
	}

	public float getX() {
		return position.x;
	}

	public float getY() {
		return position.y;
	}

	public float getZ() {
		return position.z;
	}

	public void setX(float x) {
		position.x = x;
	}

	public void setY(float y) {
		position.y = y;
	}

	public void setZ(float z) {
		position.z = z;
	}

	public void setPosition(float x, float y) {
		setPosition(x, y, position.z);
	}

	public void setPosition(float x, float y, float z) {
		position.set(x, y, z);
	}

	public void setPosition(Vector3 p) {
		setPosition(p.x, p.y, p.z);
	}

	/** The position itself (changing it moves the node). */
	public Vector3 getPosition() {
		return position;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public float getDepth() {
		return depth;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setDepth(float depth) {
		this.depth = depth;
	}

	public void setSize(float width, float height) {
		setWidth(width);
		setHeight(height);
	}

	public void setSize(float width, float height, float depth) {
		setSize(width, height);
		setDepth(depth);
	}

	public float getOriginX() {
		return origin.x;
	}

	public float getOriginY() {
		return origin.y;
	}

	public float getOriginZ() {
		return origin.z;
	}

	public void setOriginX(float x) {
		origin.x = x;
	}

	public void setOriginY(float y) {
		origin.y = y;
	}

	public void setOriginZ(float z) {
		origin.z = z;
	}

	public void setOrigin(float x, float y) {
		setOriginX(x);
		setOriginY(y);
	}

	public void setOrigin(float x, float y, float z) {
		setOrigin(x, y);
		setOriginZ(z);
	}

	public Vector3 getScale() {
		return scale;
	}

	public void setScale(float x, float y) {
		scale.x = x;
		scale.y = y;
	}

	public void setScaleZ(float z) {
		scale.z = z;
	}

	/** Rotation about the z axis, in degrees. */
	public float getRotation() {
		return rotation;
	}

	public void setRotation(float degrees) {
		rotation = degrees;
	}

	/** Rotation about the x axis (a tilt), in degrees. */
	public float getRotationX() {
		return rotationX;
	}

	public void setRotationX(float degrees) {
		rotationX = degrees;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color c) {
		color.set(c);
	}

	public void setAlpha(float alpha) {
		color.a = alpha;
	}

	/** Strength of the shadow drawn under the node (0 for none). */
	public void setShadow(float shadow) {
		this.shadow = shadow;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object data) {
		userData = data;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public boolean isVisible() {
		return visible && (parent == null || parent.isVisible());
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Kept for the desk's calls: every flat node is depth-tested and writes no depth (see SceneRenderer). */
	public void setIgnoreDepth(boolean ignore) {
	}

	/** A libGDX Align value; a Label aligns its text on its position by it. */
	public void setAlign(int align) {
		this.align = align;
	}

	public TouchListener getTouchListener() {
		return touchListener;
	}

	/** A disabled node takes no touches. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Turns the node to face a camera turned by these angles in degrees: x tilts it, z spins it. */
	public void lookAt(float x, float y, float z) {
		rotationX = x;
		rotation = z;
	}

	public Node setTouchListener(TouchListener listener) {
		touchListener = listener;
		return this;
	}

	public Node setClickListener(ClickListener listener) {
		clickListener = listener;
		return this;
	}

	/** A consuming node ends a touch that it is under, whatever its listener answers. */
	public void setConsumeTouch(boolean consume) {
		consumeTouch = consume;
	}

	/** Bits TOUCH_RELEASE_ANYWHERE and TOUCH_KEEP; TOUCH_KEEP by default. */
	public void setTouchMode(short mode) {
		touchMode = mode;
	}
}
