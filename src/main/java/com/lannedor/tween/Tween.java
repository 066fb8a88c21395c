package com.lannedor.tween;

import com.badlogic.gdx.math.Interpolation;
import com.lannedor.scene.Node;

/**
 * Animates a property of a node, named by a type code, from its start values (from, or the node's
 * own when the tween starts) to the target values over the duration: after a delay, eased by an
 * Interpolation, repeated (-1 forever), going back and forth with yoyo. An updater, when set, gets
 * the values on every step too; a target that is not a node (a float[] of values, say) is left to
 * the updater. A callback hears of every finished run and of the end.
 */
public class Tween {
	/** Type codes: no property, x, y, x and y, alpha, height, scale x and y, rotation, origin x. */
	public static final int NONE = -1, X = 0, Y = 1, XY = 3, ALPHA = 5, HEIGHT = 7, SCALE_XY = 14, ROTATION = 21, ORIGIN_X = 23, Z = 2, ROTATION_X = 19;

	public interface Updater {
		void update(Object target, Tween tween, float[] values, float progress, float delta);
	}

	final Object target;
	private final int type;
	private final float duration;
	private float[] start, end;
	private float[] values;
	private float delay, time;
	private int repeats, run;
	private boolean yoyo, begun;
	private Interpolation ease = Interpolation.linear;
	private Object userData;
	private Updater updater;
	private TweenCallback callback;

	private Tween(Object target, int type, float duration) {
		this.target = target;
		this.type = type;
		this.duration = duration;
		values = new float[count(type)];
	}

	public static Tween to(Object target, int type, float duration) {
		return new Tween(target, type, duration);
	}

	private static int count(int type) {
		return type == NONE ? 0 : type == XY || type == SCALE_XY ? 2 : 1;
	}

	public Tween from(float... values) {
		start = values.clone();
		return this;
	}

	public Tween target(float... values) {
		end = values.clone();
		return this;
	}

	public Tween delay(float seconds) {
		delay = seconds;
		return this;
	}

	/** Runs again this many times after the first (-1: forever). */
	public Tween repeat(int count) {
		repeats = count;
		return this;
	}

	public Tween yoyo(boolean yoyo) {
		this.yoyo = yoyo;
		return this;
	}

	/** null means no easing (linear). */
	public Tween ease(Interpolation ease) {
		this.ease = ease == null ? Interpolation.linear : ease;
		return this;
	}

	public Tween setUserData(Object data) {
		userData = data;
		return this;
	}

	public Object getUserData() {
		return userData;
	}

	public Tween setUpdater(Updater updater) {
		this.updater = updater;
		return this;
	}

	public Tween setCallback(TweenCallback callback) {
		this.callback = callback;
		return this;
	}

	public void start(TweenManager manager) {
		manager.add(this);
	}

	/** Advances the tween; true once it has ended. */
	public boolean update(float delta) {
		if (delay > 0) {
			delay -= delta;
			if (delay > 0)
				return false;
			delta = -delay;
		}
		if (!begun) {
			begun = true;
			if (start == null)
				start = read();
			if (end == null)
				end = start;
			if (updater != null && start.length != values.length)
				values = new float[start.length];
		}
		time += delta;
		while (true) {
			boolean done = time >= duration;
			float progress = done ? 1 : time / duration;
			apply(yoyo && run % 2 == 1 ? 1 - progress : progress, delta);
			if (!done)
				return false;
			if (repeats >= 0 && run >= repeats) {
				if (callback != null) {
					callback.onEvent(this, TweenCallback.COMPLETE);
					callback.onEnd(this);
				}
				return true;
			}
			run++;
			time -= duration;
			if (callback != null)
				callback.onEvent(this, TweenCallback.REPEAT);
			if (duration <= 0 || time < duration)
				return false;
		}
	}

	/** True while a yoyo tween runs back from its target. */
	public boolean isReversed() {
		return yoyo && run % 2 == 1;
	}

	private void apply(float progress, float delta) {
		float eased = ease.apply(progress);
		for (int i = 0; i < values.length; i++)
			values[i] = start[i] + (end[i] - start[i]) * eased;
		if (target instanceof Node)
			write();
		if (updater != null)
			updater.update(target, this, values, progress, delta);
	}

	private float[] read() {
		if (!(target instanceof Node))
			return end != null ? end.clone() : new float[values.length];
		Node node = (Node) target;
		switch (type) {
		case X:
			return new float[] { node.getX() };
		case Y:
			return new float[] { node.getY() };
		case XY:
			return new float[] { node.getX(), node.getY() };
		case ALPHA:
			return new float[] { node.getColor().a };
		case HEIGHT:
			return new float[] { node.getHeight() };
		case SCALE_XY:
			return new float[] { node.getScale().x, node.getScale().y };
		case ROTATION:
			return new float[] { node.getRotation() };
		case ORIGIN_X:
			return new float[] { node.getOriginX() };
		case Z:
			return new float[] { node.getZ() };
		case ROTATION_X:
			return new float[] { node.getRotationX() };
		default:
			return new float[0];
		}
	}

	private void write() {
		Node node = type == NONE ? null : (Node) target;
		switch (type) {
		case X:
			node.setX(values[0]);
			break;
		case Y:
			node.setY(values[0]);
			break;
		case XY:
			node.setPosition(values[0], values[1]);
			break;
		case ALPHA:
			node.setAlpha(values[0]);
			break;
		case HEIGHT:
			node.setHeight(values[0]);
			break;
		case SCALE_XY:
			node.setScale(values[0], values[1]);
			break;
		case ROTATION:
			node.setRotation(values[0]);
			break;
		case ORIGIN_X:
			node.setOriginX(values[0]);
			break;
		case Z:
			node.setZ(values[0]);
			break;
		case ROTATION_X:
			node.setRotationX(values[0]);
			break;
		}
	}
}
