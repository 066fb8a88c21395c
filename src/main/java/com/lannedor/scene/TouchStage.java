package com.lannedor.scene;

import java.util.ArrayList;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.IntMap;

/**
 * Takes touches for the nodes added with addTouchable, seen through a camera. A press goes to the
 * nearest visible touchable node that the camera's pick ray meets (and on to the ones behind while
 * a node neither takes it nor consumes touches); that node then holds the finger: it gets the drags
 * and the release. Each returns false when no node is concerned (a miss), so the caller can use
 * the gesture itself. Touch points given to listeners are in the frame of the node's parent as it
 * stood at the press (world coordinates for a node with no parent), kept for the whole touch; after
 * the press, on the level plane through the pressed point.
 */
public class TouchStage extends InputAdapter {
	protected final Camera camera;
	private final ArrayList<Node> touchables = new ArrayList<Node>();
	private final IntMap<Node> held = new IntMap<Node>();
	private final IntMap<Plane> planes = new IntMap<Plane>();
	private final IntMap<Matrix4> frames = new IntMap<Matrix4>();

	public TouchStage(Camera camera) {
		this.camera = camera;
	}

	public void addTouchable(Node node) {
		touchables.add(node);
	}

	private Ray ray(int screenX, int screenY) {
		float w = Gdx.graphics != null ? Gdx.graphics.getWidth() : camera.viewportWidth;
		float h = Gdx.graphics != null ? Gdx.graphics.getHeight() : camera.viewportHeight;
		return camera.getPickRay(screenX, screenY, 0, 0, w, h);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		Ray ray = ray(screenX, screenY);
		ArrayList<Node> hits = new ArrayList<Node>();
		ArrayList<Vector3> points = new ArrayList<Vector3>();
		for (Node node : touchables) {
			if (!node.isVisible() || !node.enabled || hits.contains(node))
				continue;
			Vector3 point = node.intersect(ray, new Vector3());
			if (point == null)
				continue;
			int i = 0;
			float distance = point.dst2(ray.origin);
			while (i < hits.size() && points.get(i).dst2(ray.origin) <= distance)
				i++;
			hits.add(i, node);
			points.add(i, point);
		}
		TouchEvent event = new TouchEvent(TouchEvent.PRESS, screenX, screenY, pointer);
		for (int i = 0; i < hits.size(); i++) {
			Node node = hits.get(i);
			boolean taken = node.clickListener != null;
			Matrix4 frame = node.parentTransform(new Matrix4()).inv();
			if (node.touchListener != null && node.touchListener.onTouch(node, points.get(i).cpy().mul(frame), event))
				taken = true;
			if (taken || node.consumeTouch) {
				held.put(pointer, node);
				planes.put(pointer, new Plane(Vector3.Z, points.get(i)));
				frames.put(pointer, frame);
				return true;
			}
		}
		return false;
	}

	/** Where the finger is on the plane of its press, or null when it does not meet it. */
	private Vector3 point(int screenX, int screenY, int pointer) {
		Vector3 point = new Vector3();
		return Intersector.intersectRayPlane(ray(screenX, screenY), planes.get(pointer), point) ? point.mul(frames.get(pointer)) : null;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		Node node = held.get(pointer);
		if (node == null)
			return false;
		Vector3 point = point(screenX, screenY, pointer);
		if ((node.touchMode & Node.TOUCH_KEEP) == 0 && node.intersect(ray(screenX, screenY), new Vector3()) == null) {
			release(node, TouchEvent.CANCEL, point, screenX, screenY, pointer);
			return false;
		}
		if (node.touchListener != null && point != null)
			node.touchListener.onTouch(node, point, new TouchEvent(TouchEvent.DRAG, screenX, screenY, pointer));
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		Node node = held.get(pointer);
		if (node == null)
			return false;
		boolean over = node.isVisible() && node.intersect(ray(screenX, screenY), new Vector3()) != null;
		int type = over || (node.touchMode & Node.TOUCH_RELEASE_ANYWHERE) != 0 ? TouchEvent.RELEASE : TouchEvent.CANCEL;
		release(node, type, point(screenX, screenY, pointer), screenX, screenY, pointer);
		return true;
	}

	private void release(Node node, int type, Vector3 point, int screenX, int screenY, int pointer) {
		held.remove(pointer);
		planes.remove(pointer);
		frames.remove(pointer);
		TouchEvent event = new TouchEvent(type, screenX, screenY, pointer);
		if (point == null)
			point = new Vector3(node.getPosition());
		if (node.touchListener != null)
			node.touchListener.onTouch(node, point, event);
		if (type == TouchEvent.RELEASE && node.clickListener != null)
			node.clickListener.onClick(node, event);
	}
}
