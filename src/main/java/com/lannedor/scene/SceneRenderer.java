package com.lannedor.scene;

/** Draws nodes with libGDX for the camera the screen sets. */
public class SceneRenderer {
}
