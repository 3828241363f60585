// Stand-in for the cocos2d-x root layout shipped with the MxDraw CAD engine: a plain FrameLayout.
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ResizeLayout extends FrameLayout {

  public ResizeLayout(Context context) {
    super(context);
  }

  public ResizeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
