package com.lannedor.scene;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.lannedor.shapes.Button;
import com.lannedor.shapes.Cylinder;

public class TouchStageTest {
	private PerspectiveCamera camera;
	private TouchStage stage;
	private TextureRegion region;
	private final ArrayList<String> heard = new ArrayList<String>();

	@Before
	public void setUp() {
		GdxTestSupport.install();
		// as the desk does: the z = 0 plane fills the screen, one unit a pixel
		camera = new PerspectiveCamera(40, GdxTestSupport.WIDTH, GdxTestSupport.HEIGHT);
		camera.position.set(0, 0, (float) (GdxTestSupport.HEIGHT / 2.0 / Math.tan(Math.toRadians(20))));
		camera.lookAt(0, 0, 0);
		camera.near = 10;
		camera.far = 5000;
		camera.update();
		stage = new TouchStage(camera);
		region = new TextureRegion(new Texture(new Pixmap(100, 50, Pixmap.Format.RGBA8888)));
	}

	private Node.TouchListener recorder(final String name) {
		return new Node.TouchListener() {
			@Override
			public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
				heard.add(name + event.type + "@" + Math.round(point.x) + "," + Math.round(point.y));
				return true;
			}
		};
	}

	@Test
	public void touchOnANodeReachesItsListenerAndATouchBesideItMisses() {
		// a 100 x 50 sprite centred 100 right of the screen centre (screen x 500, y 300)
		SpriteNode sprite = new SpriteNode(region);
		sprite.setPosition(100, 0, 0.2f);
		sprite.setTouchListener(recorder("s"));
		stage.addTouchable(sprite);

		assertTrue(stage.touchDown(500, 300, 0, 0));
		assertTrue(stage.touchDragged(520, 310, 0));
		assertTrue(stage.touchUp(520, 310, 0, 0));
		assertEquals("[s1@100,0, s2@120,-10, s3@120,-10]", heard.toString());

		// released away from the node: type 4, which only restores
		heard.clear();
		stage.touchDown(480, 290, 1, 0);
		assertTrue(stage.touchDragged(300, 100, 1));
		stage.touchUp(300, 100, 1, 0);
		assertEquals(4, Integer.parseInt(heard.get(2).substring(1, 2)));

		// beside it: a miss, and no drag or release for the node
		heard.clear();
		assertFalse(stage.touchDown(400, 300, 0, 0));
		assertFalse(stage.touchDragged(500, 300, 0));
		assertFalse(stage.touchUp(500, 300, 0, 0));
		assertTrue(heard.isEmpty());
	}

	@Test
	public void nearestNodeTakesTheTouchAndModesDecideTheRelease() {
		// a platter under a button: the button in front gets the press
		Cylinder platter = new Cylinder(0.1f, 200, 50, 40, region, region);
		platter.setPosition(0, 0, 0);
		platter.setTouchListener(recorder("p")).setTouchMode((short) 3);
		Button button = new Button(10);
		button.addBase(new SpriteNode(region));
		button.addTop(new SpriteNode(region));
		button.setPosition(0, 0, 60);
		final ArrayList<Integer> clicks = new ArrayList<Integer>();
		button.setClickListener(new Node.ClickListener() {
			@Override
			public boolean onClick(Node node, TouchEvent event) {
				clicks.add(event.screenX);
				return true;
			}
		});
		stage.addTouchable(platter);
		stage.addTouchable(button);

		stage.touchDown(400, 300, 0, 0);
		stage.touchUp(401, 300, 0, 0);
		assertEquals("[401]", clicks.toString());
		assertTrue(heard.isEmpty());

		// on the platter's rim; mode 3 keeps the drag and acts on a release far off the platter
		stage.touchDown(400 + 150, 300, 0, 0);
		stage.touchDragged(790, 10, 0);
		stage.touchUp(790, 10, 0, 0);
		assertEquals(3, heard.size());
		// the press meets the platter top at z = 50, a little nearer the axis than at z = 0
		assertTrue(heard.get(0), heard.get(0).startsWith("p1@141,0"));
		assertTrue(heard.get(2).startsWith("p3@"));
		// outside the top's radius (180) the press meets the bevel where it slopes, at z = 33, not a full-radius top
		heard.clear();
		stage.touchDown(400 + 205, 300, 0, 0);
		stage.touchUp(400 + 205, 300, 0, 0);
		assertTrue(heard.get(0), heard.get(0).startsWith("p1@197,0"));

		// a node whose listener declines lets the touch through, unless it consumes touches
		SpriteNode shy = new SpriteNode(region);
		shy.setPosition(0, 0, 100);
		shy.setTouchListener(new Node.TouchListener() {
			@Override
			public boolean onTouch(Node node, Vector3 point, TouchEvent event) {
				return false;
			}
		});
		stage.addTouchable(shy);
		clicks.clear();
		stage.touchDown(400, 300, 0, 0);
		stage.touchUp(400, 300, 0, 0);
		assertEquals(1, clicks.size());
		shy.setConsumeTouch(true);
		assertTrue(stage.touchDown(400, 300, 0, 0));
		stage.touchUp(400, 300, 0, 0);
		assertEquals(1, clicks.size());

		// hidden nodes take no touches
		shy.setVisible(false);
		button.setVisible(false);
		platter.setVisible(false);
		assertFalse(stage.touchDown(400, 300, 0, 0));
	}

	@Test
	public void nestedGroupsMoveAndHideTheirChildren() {
		Group outer = new Group(), inner = new Group();
		SpriteNode sprite = new SpriteNode(region);
		sprite.setTouchListener(recorder("g"));
		inner.add(sprite);
		outer.add(inner);
		inner.setPosition(50, 0, 0);
		outer.setPosition(-200, 100, 0);
		stage.addTouchable(sprite);
		// the sprite is at world (-150, 100): screen (250, 200); its listener hears points in the frame of
		// its group as it stood at the press, though the group moves during the touch
		assertTrue(stage.touchDown(250, 200, 0, 0));
		inner.setPosition(50, 30, 0);
		stage.touchDragged(260, 200, 0);
		stage.touchUp(260, 200, 0, 0);
		assertEquals("[g1@0,0, g2@10,0, g4@10,0]", heard.toString());
		assertFalse(stage.touchDown(400, 300, 0, 0));
		assertEquals(100, outer.getWidth(), 0.01f);
		assertEquals(50, outer.getHeight(), 0.01f);

		outer.setVisible(false);
		assertFalse(stage.touchDown(250, 200, 0, 0));
	}
}
