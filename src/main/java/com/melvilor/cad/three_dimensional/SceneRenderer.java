/*
 * Drives a GLSurfaceView: it sets fixed GL state once, rebuilds a perspective projection on each
 * resize, and hands every frame to one GlDrawable.
 */
package com.melvilor.cad.three_dimensional;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SceneRenderer implements GLSurfaceView.Renderer {
  private final GlDrawable drawable;
  
  public SceneRenderer(GlDrawable drawable) {
      this.drawable = drawable;
  }
  
  @Override
  public void onDrawFrame(GL10 gl) {
      // A null drawable is allowed and simply draws nothing.
      if (this.drawable != null) {
          this.drawable.draw(gl);
      }
  }
  
  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
      gl.glViewport(0, 0, width, height);
      gl.glMatrixMode(GL10.GL_PROJECTION);
      gl.glLoadIdentity();
      // The view is 45 degrees tall with aspect width/height, so 1080x1920 gives 0.5625, and
      // geometry nearer than 0.1 or farther than 100 is clipped.
      GLU.gluPerspective(gl, 45.0f, (float) width / (float) height,
              0.1f, 100.0f);
      // This leaves the modelview matrix as identity, which drawables such as the point cloud push
      // and pop around their own changes.
      gl.glMatrixMode(GL10.GL_MODELVIEW);
      gl.glLoadIdentity();
  }
  
  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
      // Set the background color to opaque white
      gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
      
      // Enable smooth shading
      gl.glShadeModel(GL10.GL_SMOOTH);
      
      // Depth buffer setup
      gl.glClearDepthf(1.0f);

      // Enables depth testing
      gl.glEnable(GL10.GL_DEPTH_TEST);

      // The type of depth testing to do
      gl.glDepthFunc(GL10.GL_LEQUAL);
              
      // Really nice perspective calculations
      gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
              GL10.GL_NICEST);
  }
}
