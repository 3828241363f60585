/*
 * Contract for anything a renderer can draw with a GL10 handle.
 */
package com.melvilor.cad.three_dimensional;

import javax.microedition.khronos.opengles.GL10;

public interface GlDrawable {
  void draw(GL10 gl);
}
