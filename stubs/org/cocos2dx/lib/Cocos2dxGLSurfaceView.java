/*
 * Stand-in for the cocos2d-x engine view. It starts no GL thread, so the renderer and text field it
 * is handed are not run; events queued for the engine's thread run at once on the caller's thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
	}

	public void setTextField(Cocos2dxEditText textField) {
	}

	/**
	 * GLSurfaceView queues it for its render thread.
	 */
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
