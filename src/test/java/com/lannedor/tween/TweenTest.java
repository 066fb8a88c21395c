package com.lannedor.tween;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

import com.badlogic.gdx.math.Interpolation;
import com.lannedor.scene.Node;

public class TweenTest {
	private final TweenManager tweens = new TweenManager();

	private void run(float seconds) {
		for (int i = 0; i < Math.round(seconds * 100); i++)
			tweens.update(0.01f);
	}

	@Test
	public void tweensReachTheirTargetsRepeatYoyoAndCallBack() {
		Node node = new Node();
		node.setPosition(10, 20, 0);
		Tween.to(node, Tween.XY, 1).target(110, -80).ease(Interpolation.pow2Out).start(tweens);
		Tween.to(node, Tween.ALPHA, 0.5f).from(0).target(1).delay(0.5f).start(tweens);
		run(0.5f);
		assertTrue(node.getX() > 60); // eased out: past half way at half time
		assertEquals(1, node.getColor().a, 0.001f); // untouched while its delay runs
		run(0.25f);
		assertEquals(0.5f, node.getColor().a, 0.05f);
		run(0.35f);
		assertEquals(110, node.getX(), 0.001f);
		assertEquals(-80, node.getY(), 0.001f);
		assertEquals(1, node.getColor().a, 0.001f);

		// yoyo with two repeats: out, back, out again, then it ends there
		Tween.to(node, Tween.ROTATION, 1).from(0).target(90).yoyo(true).repeat(2).start(tweens);
		run(1.5f);
		assertEquals(45, node.getRotation(), 1f);
		run(0.5f);
		assertEquals(0, node.getRotation(), 1f);
		run(2);
		assertEquals(90, node.getRotation(), 0.001f);

		// a periodic callback, and an updater that moves another node along with the target
		final ArrayList<Integer> events = new ArrayList<Integer>();
		final Node other = new Node(), text = new Node();
		final TweenCallback record = new TweenCallback() {
			@Override
			public void onEvent(Tween tween, int type) {
				events.add(type);
			}

			@Override
			public void onEnd(Tween tween) {
				events.add(0);
			}
		};
		Tween.to(node, Tween.NONE, 0.5f).repeat(-1).setCallback(record).start(tweens);
		Tween.to(text, Tween.X, 1).target(500).setUserData(other).setUpdater(new Tween.Updater() {
			@Override
			public void update(Object target, Tween tween, float[] values, float progress, float delta) {
				((Node) tween.getUserData()).setX(values[0]);
			}
		}).start(tweens);
		run(1.6f);
		assertEquals("[1, 1, 1]", events.toString());
		assertEquals(500, other.getX(), 0.001f);
		assertEquals(500, text.getX(), 0.001f);
		// values with no node: only the updater sees them
		final float[] seen = new float[1];
		Tween.to(new float[6], Tween.XY, 0.5f).from(55).target(0).setUpdater(new Tween.Updater() {
			@Override
			public void update(Object target, Tween tween, float[] values, float progress, float delta) {
				seen[0] = values[0];
			}
		}).start(tweens);

		// killing stops the forever tween without further callbacks
		tweens.killTweensOf(node);
		run(1);
		assertEquals(3, events.size());
		assertEquals(0, seen[0], 0.001f);

		// a finite tween ends with COMPLETE and onEnd
		Tween.to(node, Tween.HEIGHT, 0.2f).target(40).setCallback(record).start(tweens);
		run(1);
		assertEquals(40, node.getHeight(), 0.001f);
		assertEquals("[1, 1, 1, 2, 0]", events.toString());
	}
}
