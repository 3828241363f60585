// Stand-in for the MxDraw CAD engine's GL drawing surface: a plain view drawing the kept entities.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.MxDraw.MxFunction;

public class Cocos2dxGLSurfaceView extends View {
  private float downX;
  private float downY;

  public Cocos2dxGLSurfaceView(Context context) {
    super(context);
  }

  public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    MxFunction.attachView(this);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    MxFunction.drawTo(canvas, getWidth(), getHeight());
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      downX = event.getX();
      downY = event.getY();
    } else if (event.getAction() == MotionEvent.ACTION_UP
        && Math.hypot(event.getX() - downX, event.getY() - downY) < 10) {
      MxFunction.tap(event.getX(), event.getY());
    }
    return true;
  }
}
