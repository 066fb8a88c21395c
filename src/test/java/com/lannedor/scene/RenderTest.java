/*
 * Draws scene nodes on the GL that GdxTestSupport installs and checks geometry the desk relies on.
 * One test builds many kinds of node, including a group, a button stacked from several bases and a
 * nine-patch, and draws them all twice through SceneRenderer. Other tests check where a Label
 * starts for each alignment, that a Slab's top stays under a display tilted onto it, and that a
 * Box face's texture coordinates span exactly its region. The last checks that an ignore-depth
 * sprite is drawn with depth testing on and depth writes off. drawn catches the ModelInstance a
 * solid hands the renderer by overriding render.
 */
package com.lannedor.scene;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.belrano.djmixer.stubs.NoOpGL20;
import com.lannedor.shapes.ArcSprite;
import com.lannedor.shapes.Block;
import com.lannedor.shapes.Button;
import com.lannedor.shapes.Cylinder;
import com.lannedor.shapes.FacedBox;
import com.lannedor.shapes.Key3D;
import com.lannedor.shapes.Knob;
import com.lannedor.shapes.RoomBox;
import com.lannedor.shapes.Slab;

public class RenderTest {
	private TextureRegion region;

	@Before
	public void setUp() {
		GdxTestSupport.install();
		// All faces and sprites in these tests share one blank 64 × 64 region.
		region = new TextureRegion(new Texture(new Pixmap(64, 64, Pixmap.Format.RGBA8888)));
	}

	@Test
	public void everyKindOfNodeDrawsOnTheGlStandIn() {
		Sprite sprite = new Sprite(region);
		// The font descriptor is loaded from libGDX's class path, with the blank region as its
		// glyph page, so only the font's metrics matter here.
		BitmapFont font = new BitmapFont(new GdxTestSupport.ClasspathFile("com/badlogic/gdx/utils/lsans-15.fnt"), region);
		Vector3 size = new Vector3(60, 60, 20);

		ArrayList<Node> nodes = new ArrayList<Node>();
		nodes.add(new RoomBox(new Vector3(1000, 1000, 500), region, region, null));
		Box box = new Box(region, region, region, region, region, region);
		box.setSize(200, 100, 50);
		nodes.add(box);
		nodes.add(new Block(0, 0, new Vector3(300, 200, 150), region, region, null, region, region));
		nodes.add(new Slab(size, region, region));
		Label label = new Label(font, "0:00/0:00");
		label.setTextHeight(50);
		label.setAlign(1);
		assertEquals(50, label.getHeight(), 0.001f);
		// the height given is a line of the font, not its capitals
		assertEquals(50, font.getLineHeight() * label.getScale().y, 0.001f);
		assertTrue(label.getWidth() > 100);
		Group group = new Group();
		group.add(label);
		FacedBox panel = new FacedBox(new Vector3(440, 610, 40), region, region, region, region, region, null);
		panel.getFace(4).setColor(Color.WHITE);
		group.add(panel);
		nodes.add(group);
		Cylinder platter = new Cylinder(0.1f, 323, 50, 40, region, region);
		platter.getFace(3).setColor(Color.GRAY);
		nodes.add(platter);
		Key3D key = new Key3D(0.1f, 0.4f, size, region, region, region, region);
		key.setLabelColor(Color.BLACK);
		nodes.add(key);
		Button knob = new Button(0);
		ArcSprite arc = new ArcSprite(region);
		arc.setSweep(135);
		Knob cap = new Knob(0.25f, 35, 80, 8, region, region, region, region);
		cap.setTopColor(Color.RED);
		knob.addBase(new SpriteNode(region));
		knob.addBase(arc);
		knob.addBase(key);
		knob.addBase(cap);
		knob.addTop(new SpriteNode(sprite));
		knob.pushDown(0.1f);
		nodes.add(knob);
		DualSprite dual = new DualSprite(sprite, new Sprite(sprite));
		dual.setActive(true);
		nodes.add(dual);
		NinePatchNode patch = new NinePatchNode.Builder(sprite).horizontalBorder(4).verticalBorder(4).build();
		patch.setIgnoreDepth(true);
		nodes.add(patch);
		SpriteNode clipped = new SpriteNode(region);
		clipped.setClipped(true);
		clipped.setShadow(2);
		clipped.setHeight(40);
		nodes.add(clipped);

		PerspectiveCamera camera = new PerspectiveCamera(40, GdxTestSupport.WIDTH, GdxTestSupport.HEIGHT);
		camera.position.set(0, 0, 2000);
		camera.update();
		Environment environment = new Environment();
		environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.6f, 0.6f, 0.6f, 1));
		environment.add(new DirectionalLight().set(Color.WHITE, 0, 0, -1));
		SceneRenderer renderer = new SceneRenderer();
		for (int frame = 0; frame < 2; frame++) {
			// The key's depth changes from 20 to 1 between the two frames, so the second pass
			// draws the key with new geometry.
			key.setDepth(frame == 0 ? 20 : 1);
			renderer.begin(camera, environment);
			renderer.draw(nodes);
			renderer.end();
		}
		renderer.dispose();
	}

	@Test
	public void aLabelStartsAtItsPlaceUnlessCentredOrRightAligned() {
		Label label = new Label(new BitmapFont(new GdxTestSupport.ClasspathFile("com/badlogic/gdx/utils/lsans-15.fnt"), region), "0:00/0:00");
		label.setPosition(100, 0, 0);
		float width = label.getWidth();
		int[] aligns = { 0, Align.top, Align.left, Align.center, Align.right };
		// With the default, top and left alignments the start stays at x 100. Centre moves it back
		// by half the width, and right by the whole width.
		float[] starts = { 100, 100, 100, 100 - width / 2, 100 - width };
		for (int i = 0; i < aligns.length; i++) {
			label.setAlign(aligns[i]);
			assertEquals(starts[i], label.getTransform(new Matrix4()).getTranslation(new Vector3()).x, 1e-3f);
		}
	}

	@Test
	public void aSlabsTopSlopesUpToItsBackEdgeUnderTheDisplayLaidOnIt() {
		Slab slab = new Slab(new Vector3(500, 200, 70), region, region);
		slab.setOrigin(0, 0, 0);
		// as the desk lays a deck's display: 0.2 above the slab's front edge, tilted by atan(70 / 200) about it
		SpriteNode display = new SpriteNode(region);
		display.setSize(460, 180);
		display.setOrigin(-20, -10);
		display.setPosition(0, 0, 0.2f);
		// The tilt of 19.3° is atan(70 / 200) = atan(0.35), rounded.
		display.setRotationX(19.3f);
		Mesh mesh = drawn(slab).model.meshes.first();
		// getVertexSize is in bytes, so dividing by 4 gives the number of floats per vertex.
		float[] vertices = new float[mesh.getNumVertices() * mesh.getVertexSize() / 4];
		mesh.getVertices(vertices);
		Matrix4 plane = display.getTransform(new Matrix4());
		// corner is the display's local origin in world space, and up is its local z axis. A
		// vertex whose offset from corner has a negative dot product with up lies below the
		// display plane.
		Vector3 corner = new Vector3().mul(plane), up = new Vector3(0, 0, 1).mul(plane).sub(corner);
		float highest = 0;
		for (int i = 0; i < vertices.length; i += mesh.getVertexSize() / 4) {
			Vector3 p = new Vector3(vertices[i], vertices[i + 1], vertices[i + 2]);
			assertTrue(p + " is above the display", p.cpy().sub(corner).dot(up) < 0);
			// Vertices on the back edge, at y 200, must reach the slab's full height of 70.
			if (p.y == 200)
				highest = Math.max(highest, p.z);
		}
		assertEquals(70, highest, 0);
	}

	@Test
	public void aSolidsFaceShowsItsWholeRegionOnce() {
		TextureRegion part = new TextureRegion(region, 16, 32, 16, 8);
		Box box = new Box(part, part, part, part, part, part);
		box.setSize(200, 100, 50);
		ModelInstance instance = drawn(box);
		Mesh mesh = instance.model.meshes.first();
		float[] vertices = new float[mesh.getNumVertices() * mesh.getVertexSize() / 4];
		mesh.getVertices(vertices);
		// The attribute offset is in bytes as well; dividing by 4 gives the float index of u
		// within each vertex.
		int uv = mesh.getVertexAttribute(VertexAttributes.Usage.TextureCoordinates).offset / 4;
		// what the shader samples: the mesh's coordinates through the material's offset and scale
		TextureAttribute texture = (TextureAttribute) instance.materials.first().get(TextureAttribute.Diffuse);
		// The range starts inverted, with both minima at 1 and both maxima at 0, so the first
		// vertex sets both ends.
		float[] range = { 1, 1, 0, 0 };
		for (int i = uv; i < vertices.length; i += mesh.getVertexSize() / 4) {
			float u = texture.offsetU + texture.scaleU * vertices[i], v = texture.offsetV + texture.scaleV * vertices[i + 1];
			range[0] = Math.min(range[0], u);
			range[1] = Math.min(range[1], v);
			range[2] = Math.max(range[2], u);
			range[3] = Math.max(range[3], v);
		}
		// The 16 × 8 sub-region at x 16, y 32 of the 64-pixel texture spans u 0.25 to 0.5 and v
		// 0.5 to 0.625, and the sampled range must equal exactly that.
		assertArrayEquals(new float[] { part.getU(), part.getV(), part.getU2(), part.getV2() }, range, 1e-6f);
	}

	/** The model instance a solid hands the renderer. */
	private static ModelInstance drawn(Solid solid) {
		final ArrayList<ModelInstance> drawn = new ArrayList<ModelInstance>();
		// An anonymous SceneRenderer overrides render to collect the instances instead of drawing
		// them.
		solid.draw(new SceneRenderer() {
			@Override
			public void render(ModelInstance instance) {
				drawn.add(instance);
			}
		});
		// Only the first instance submitted is returned; if the solid submits none, get(0) throws.
		return drawn.get(0);
	}

	@Test
	public void flatNodesAreHiddenByNearerSolidsAndIgnoreDepthOnesWriteNoDepth() {
		// depth[0] tracks whether the depth test is on and depth[1] whether depth writes are on.
		// They start at GL's defaults: test off, writes on.
		final boolean[] depth = { false, true };
		final ArrayList<String> draws = new ArrayList<String>();
		// Replacing Gdx.gl after install swaps in a GL that records depth-state changes and
		// indexed draws; its other calls stay no-ops.
		Gdx.gl = Gdx.gl20 = new NoOpGL20() {
			@Override
			public void glEnable(int cap) {
				depth[0] |= cap == GL20.GL_DEPTH_TEST;
			}

			@Override
			public void glDisable(int cap) {
				depth[0] &= cap != GL20.GL_DEPTH_TEST;
			}

			@Override
			public void glDepthMask(boolean write) {
				depth[1] = write;
			}

			@Override
			public void glDrawElements(int mode, int count, int type, java.nio.Buffer indices) {
				// Each indexed draw is recorded with the depth state in effect at that moment.
				draws.add("test " + depth[0] + ", write " + depth[1]);
			}
		};
		// a lid lying on a block, drawn after it
		SpriteNode lid = new SpriteNode(region);
		lid.setIgnoreDepth(true);
		ArrayList<Node> nodes = new ArrayList<Node>();
		nodes.add(new Block(0, 0, new Vector3(300, 200, 150), region, region, null, region, region));
		nodes.add(lid);
		PerspectiveCamera camera = new PerspectiveCamera(40, GdxTestSupport.WIDTH, GdxTestSupport.HEIGHT);
		camera.position.set(0, 0, 2000);
		camera.update();
		SceneRenderer renderer = new SceneRenderer();
		renderer.begin(camera, null);
		renderer.draw(nodes);
		renderer.end();
		// The recorded list must hold a single draw, with the depth test on and depth writes off.
		assertEquals("[test true, write false]", draws.toString());
	}
}
