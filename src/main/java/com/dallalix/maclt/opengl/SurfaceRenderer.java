/*
 * Draws video frames with OpenGL ES 1.0 by scaling each frame onto a power-of-two bitmap and
 * mapping it as a texture onto two triangles sized to the video's aspect ratio. RenderThread calls
 * drawFrame, which under frameLock scales SnapshotUtil.snapshotBitmap into frameBitmap and then
 * calls requestRender; onDrawFrame later uploads frameBitmap on the GL thread. onSurfaceChanged
 * sets surfaceReady and the aspectRatio that updateAspectFit needs, so no vertices are built
 * before it runs.
 */
package com.dallalix.maclt.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.dallalix.maclt.util.SnapshotUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SurfaceRenderer implements GLSurfaceView.Renderer {

	/**
	 * One s,t pair per vertex of vertexCoords: the vertex at (-x, y) gets (0, 0), the bitmap's
	 * top-left, so the image appears upright and unmirrored.
	 */
	private final float[] textureCoords = {
			1, 1,
			0, 1,
			0, 0,
			0, 0,
			1, 0,
			1, 1
	};
	
	
	private static Bitmap frameBitmap;	
	private static Canvas	frameCanvas;	
	private static Matrix	scaleMatrix;
	
	private static RenderThread renderThread;
	static final Object frameLock = new Object();
	private boolean clearRequested = false;
	
	public boolean surfaceReady = false;
	private boolean textureReady = false;

	private boolean paused = true;

	private GLSurfaceView glView;
	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;
	private float aspectRatio;
	
	/**
	 * aspectRatio is still 0 when this initializer runs, so every x starts at 0; updateVertices
	 * overwrites them before they are drawn. Both triangles run clockwise, matching
	 * glFrontFace(GL_CW), so face culling keeps them.
	 */
	private float[] vertexCoords = new float[] {
	        aspectRatio, -1, 0,
		    -aspectRatio, -1, 0,
		    -aspectRatio,  1, 0,
		    -aspectRatio,  1, 0,
		     aspectRatio,  1, 0,
		     aspectRatio, -1, 0
		};			
		
	private final int vertexCount = textureCoords.length / 2;
	
		
	public SurfaceRenderer(GLSurfaceView view) {

		this.glView = view;
		
		// Set up texture coordinates.
		ByteBuffer tbb = ByteBuffer.allocateDirect(textureCoords.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		texCoordBuffer = tbb.asFloatBuffer();
		texCoordBuffer.put(textureCoords);
		texCoordBuffer.position(0);
	}


	@Override
	public void onDrawFrame(GL10 gl) {

		// Clear every frame.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
					
		if (textureReady) {
		     gl.glMatrixMode(GL10.GL_MODELVIEW);
		     gl.glLoadIdentity();		     
		     // With the frustum's near plane at 1, a quad at depth 1.0001 spanning plus or minus
		     // aspectRatio by plus or minus 1 just fills the viewport.
		     gl.glTranslatef(0f, 0f, -1.0001f);
		     
		     if(clearRequested){
		    	 clearRequested = false;
		    	 gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				 gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);				 
				 gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);    // Black With 0 Alpha 		    	 
		    	 return;
		     }

		     gl.glEnable(GL10.GL_TEXTURE_2D);		     
		     // Re-uploads the whole frameBitmap each frame into the texture bound in initTexture;
		     // its power-of-two size is what OpenGL ES 1.0 textures need.
		     GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, frameBitmap, 0);	
		          	  
		     gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		     vertexBuffer.rewind();
		     gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		     
             gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);   // Enable the texture state		
		     gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		     gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertexCount);

             gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
             gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		     
		} 
	}
	

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		gl.glViewport(0, 0, width, height);
	    
	    gl.glMatrixMode(GL10.GL_PROJECTION);
	    gl.glLoadIdentity();
	    
	    aspectRatio = (float)width / height;	    
	    surfaceReady = true;
	        
	    gl.glFrustumf(-aspectRatio, aspectRatio, -1f, 1f, 1f, 20f);	    
	}

	
    public void disableTexture() {
			
		textureReady = false;
	}
	
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		gl.glDisable(GL10.GL_DITHER);
	    gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
	 
	    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	    gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);    // Black With 0 Alpha
	    gl.glShadeModel(GL10.GL_SMOOTH); 
	 
	    gl.glEnable(GL10.GL_DEPTH_TEST);
	    gl.glEnable(GL10.GL_CULL_FACE);
	    gl.glFrontFace(GL10.GL_CW);    
	    
	    initTexture(gl);    	    
	}

	
	private void initTexture(GL10 gl) {                                                
		
	    gl.glEnable(GL10.GL_TEXTURE_2D); 		        
		
	    int[] textures = new int[1];  		       					 		      								
		gl.glGenTextures(1, textures, 0);	    
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);               	

        gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);    	
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);      	         
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE); 
	}

	
    /**
     * Writes x to indices 0, 3, ..., 15 and y to 1, 4, ..., 16, leaving every z at 0, then copies
     * all 18 floats into a new 72-byte direct buffer.
     */
    private void updateVertices(float xCoor, float yCoor) {
    	
    	vertexCoords[0] = xCoor;
    	vertexCoords[3] = -xCoor;
    	vertexCoords[6] = -xCoor;
    	vertexCoords[9] = -xCoor;
    	vertexCoords[12]= xCoor;
    	vertexCoords[15]= xCoor;
    	
    	vertexCoords[1] = -yCoor;
    	vertexCoords[4] = -yCoor;
    	vertexCoords[7] = yCoor;
    	vertexCoords[10]= yCoor;
    	vertexCoords[13]= yCoor;
    	vertexCoords[16]= -yCoor;
		
	    ByteBuffer vbb = ByteBuffer.allocateDirect(vertexCoords.length * 4);
	    vbb.order(ByteOrder.nativeOrder());
	    vertexBuffer = vbb.asFloatBuffer();	    
	    vertexBuffer.put(vertexCoords);
	    vertexBuffer.position(0);    	
	}


	public void requestClearFrame(){
		clearRequested = true;
		if(glView != null) glView.requestRender();
	}

	
	/**
	 * The size-change flag must come from updateBitmapSize for this same frame, otherwise
	 * frameBitmap and scaleMatrix keep the previous frame's size; requestRender is called after
	 * the lock is released.
	 */
	public void drawFrame(boolean isFrameSizeChange){
		
		synchronized (frameLock) {
			if(isFrameSizeChange) createFrameBitmap();
			
			updateAspectFit();		
		
			if(SnapshotUtil.snapshotBitmap != null && scaleMatrix != null){
				frameCanvas.drawBitmap(SnapshotUtil.snapshotBitmap, scaleMatrix, null);
			}
		}
		
		glView.requestRender();		
	}

	
	private void updateAspectFit() {
		
		// Runs once each time textureReady goes from false to true. E.g. a 1080x1920 portrait
		// surface (0.5625) and a 1920x1080 video (1.7778) keep x at 0.5625 and shrink y to 0.5625
		// / 1.7778 = 0.3164, leaving bands above and below.
		if(!textureReady && SnapshotUtil.snapshotBitmap != null && surfaceReady)	{
			
			textureReady = true;
			
		    int w = SnapshotUtil.snapshotBitmap.getWidth();
		    int h = SnapshotUtil.snapshotBitmap.getHeight();
			
			float videoAspect = (float)w / h;			
			float defxCoor = aspectRatio;
			float defyCoor = 1.0f;
			
			// Fit the video into the surface keeping its aspect ratio.
			if(videoAspect <= aspectRatio) {
				defxCoor *= videoAspect / aspectRatio;							
			} else {
				defyCoor *= aspectRatio / videoAspect;				
			} 
			
			updateVertices(defxCoor, defyCoor);										
		}
	}
		
	
	private void createFrameBitmap() {

		if(SnapshotUtil.snapshotBitmap != null) {
		
			int w = SnapshotUtil.snapshotBitmap.getWidth();
			int h = SnapshotUtil.snapshotBitmap.getHeight();
			// E.g. 1920x1080 gives a 2048x2048 bitmap with scales 1.0667 and 1.8963, so the frame
			// is stretched over the whole texture and the texture coordinates 0 to 1 cover it.
			int wNew = nextPowerOfTwo(w);
			int hNew = nextPowerOfTwo(h);

			float scaleX = (float)wNew / w;
			float scaleY = (float)hNew / h;
				
			frameBitmap = Bitmap.createBitmap(wNew, hNew, Bitmap.Config.RGB_565);		
			frameCanvas = new Canvas(frameBitmap);
			scaleMatrix = new Matrix();
			scaleMatrix.postScale(scaleX, scaleY);
		}		
	}
	

	private int nextPowerOfTwo(int n) {

		// Floors log2 of n, then doubles if that power is still below n: 1920 gives m = 10, and
		// 1024 < 1920, so the result is 2048.
		int m = (int) (Math.log(n) / Math.log(2));
		
		int pow2 = 1 << m;
		pow2 = (pow2 >= n)? pow2 : (1 << (m+1));
		
		return pow2;		
	}
	
	
	public void startStream(byte winId, int sourceType, String url) {			
		
		// The old thread is only asked to stop, not joined, so it may finish its current pass
		// after the new one starts.
		if(renderThread != null) renderThread.requestStop();
			
		renderThread = new RenderThread(this, winId, sourceType, url);
		renderThread.start();
		
		paused = false;
	}
	
	
	public void stop() {
		
		textureReady = false;
		paused = true;
		
		if(renderThread != null) {
			renderThread.requestStop();
			renderThread = null;
		}
		
		// Recycled under frameLock so RenderThread is not copying into it at the same time; the
		// next frame finds it null and creates a new one.
		synchronized (frameLock) {
			if(SnapshotUtil.snapshotBitmap != null){
				SnapshotUtil.snapshotBitmap.recycle();
				SnapshotUtil.snapshotBitmap = null;
			}
		}
		
		requestClearFrame();
	}

	
	/**
	 * textureReady is set without recomputing vertices and the render thread is stopped, so later
	 * frames draw the existing frameBitmap with the existing vertexBuffer.
	 */
	public void enableTexture() {
		
		textureReady = true;
		paused = false;	
		
		if(renderThread != null) {
			renderThread.requestStop();
			renderThread = null;
		}		
	}
	
	
	public boolean isPaused(){
		return paused;
	}
}
