package com.lannedor.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Disposable;

/**
 * Draws nodes with libGDX for a camera: flat nodes (sprites, nine-patches, labels) through a
 * SpriteBatch whose transform is the node's, solids through a ModelBatch lit by the environment.
 * Nodes are drawn in the order given; flat nodes test depth against the solids and write none,
 * whether or not they ignore depth.
 */
public class SceneRenderer implements Disposable {
	private final SpriteBatch batch = new SpriteBatch();
	private final ModelBatch models = new ModelBatch();
	private Camera camera;
	private Environment environment;
	private boolean batching, modelling;

	public void begin(Camera camera, Environment environment) {
		this.camera = camera;
		this.environment = environment;
		batch.setProjectionMatrix(camera.combined);
	}

	public void draw(Node node) {
		if (node.isVisible())
			node.draw(this);
	}

	public void draw(Iterable<? extends Node> nodes) {
		for (Node node : nodes)
			draw(node);
	}

	public void end() {
		stopBatch();
		stopModels();
	}

	/** The sprite batch, ready to draw in the node's coordinates. */
	public SpriteBatch batch(Node node, Matrix4 transform) {
		stopModels();
		batch.setTransformMatrix(transform);
		if (!batching) {
			batch.begin();
			batching = true;
			setDepthTest();
		}
		return batch;
	}

	public void render(ModelInstance instance) {
		stopBatch();
		if (!modelling) {
			models.begin(camera);
			modelling = true;
		}
		if (environment != null)
			models.render(instance, environment);
		else
			models.render(instance);
	}

	/** Every flat node is hidden by nearer solids and writes no depth (the batch's own default, set by begin). */
	private void setDepthTest() {
		Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
		Gdx.gl.glDepthFunc(GL20.GL_LEQUAL);
	}

	private void stopBatch() {
		if (batching) {
			batch.end();
			batching = false;
		}
	}

	private void stopModels() {
		if (modelling) {
			models.end();
			modelling = false;
		}
	}

	@Override
	public void dispose() {
		batch.dispose();
		models.dispose();
	}
}
