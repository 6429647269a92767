package com.lornevo.engine;

import android.view.KeyEvent;

/**
 * One Back or Menu press queued by onKeyDown until SRender hands it to the engine.
 */
public class KeyInfo {
	public int keyCode;
	public KeyEvent event;

	public KeyInfo(int keyCode, KeyEvent event) {
		this.keyCode = keyCode;
		this.event = event;
	}
}
