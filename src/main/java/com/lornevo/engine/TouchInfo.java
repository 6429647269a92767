package com.lornevo.engine;

/**
 * One touch queued by AddTouchInfo until SRender hands it to the engine.
 */
public class TouchInfo {
	public static final int DOWN = 0;
	public static final int UP = 1;
	public static final int MOVE = 2;
	public static final int DOUBLE_TAP = 3;

	public float x;
	public float y;
	public int state;

	public TouchInfo(float x, float y, int state) {
		this.x = x;
		this.y = y;
		this.state = state;
	}
}
