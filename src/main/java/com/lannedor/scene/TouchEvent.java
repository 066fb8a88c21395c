package com.lannedor.scene;

/**
 * A touch delivered to a node: type 1 press, 2 drag, 3 release that acts, 4 release or cancel that
 * only restores; screenX/screenY where the finger is on the screen; pointer is the finger.
 */
public class TouchEvent {
	public static final int PRESS = 1, DRAG = 2, RELEASE = 3, CANCEL = 4;

	public int type;
	public int screenX, screenY;
	public int pointer;

	public TouchEvent(int type, int screenX, int screenY, int pointer) {
		this.type = type;
		this.screenX = screenX;
		this.screenY = screenY;
		this.pointer = pointer;
	}
}
