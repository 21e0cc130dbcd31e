/*
 * Hosts a SurfaceRenderer and forwards playback calls to it; RENDERMODE_WHEN_DIRTY means a frame
 * is drawn only when the renderer calls requestRender.
 */
package com.dallalix.maclt.opengl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class MyGLSurfaceView extends GLSurfaceView {
	
	private SurfaceRenderer renderer;	
	
	
	public MyGLSurfaceView(Context context) {

		super(context);
		renderer = new SurfaceRenderer(this);

		// Only the one-argument constructor makes the view transparent and places it above the
		// window, so a view inflated from XML keeps the defaults.
		this.setBackgroundColor(0);
		this.setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.UNKNOWN);
		this.setRenderer(renderer);		
		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}


	public MyGLSurfaceView(Context context, AttributeSet attrs) {

		super(context, attrs);
		renderer = new SurfaceRenderer(this);
		
		this.setRenderer(renderer);		
		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);		
	}

	
	public void startPlayback(int winId, int sourceType, String url) {

		// The cast keeps the low eight bits, so a winId of 200 reaches the renderer as -56.
		renderer.startStream((byte)winId, sourceType, url);
	}
	
	
	public void stopPlayback() {

		renderer.stop();
	}

	
	public void enableTexture() {
		
		renderer.enableTexture();
	}
	
	
	@Override
	public void onResume() {
		
		super.onResume();
		renderer.disableTexture();
	}
	
	
	@Override
	public void onPause() {
		
		super.onPause();
	}
}
