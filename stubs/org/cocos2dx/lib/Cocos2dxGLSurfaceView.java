/*
 * Stand-in for the cocos2d-x engine view. It keeps the renderer and text field it is given but
 * starts no GL thread; events queued for the engine's thread run at once on the caller's thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private Cocos2dxRenderer renderer;
	private Cocos2dxEditText textField;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		this.renderer = renderer;
	}

	public void setTextField(Cocos2dxEditText textField) {
		this.textField = textField;
	}

	@Override
	public void queueEvent(Runnable event) {
		event.run();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}
}
