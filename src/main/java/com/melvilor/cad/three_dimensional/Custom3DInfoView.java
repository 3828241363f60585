package com.melvilor.cad.three_dimensional;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melvilor.base.AppHelper;

import java.util.ArrayList;

/**
 * Draws the point names over the GL view. Labels are added from the GL thread with window
 * coordinates (y from the bottom, as gluProject gives them) and drawn on the UI thread.
 */
public class Custom3DInfoView extends View {
  public static class LabelInfo {
    public final float x;
    public final float y;
    public final String text;

    public LabelInfo(float fX, float fY, String strText) {
      x = fX;
      y = fY;
      text = strText;
    }
  }

  private final ArrayList<LabelInfo> labels = new ArrayList<LabelInfo>();
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private boolean showName = false;

  public Custom3DInfoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setColor(Color.BLACK);
    paint.setTextSize(AppHelper.dpToPx(12));
  }

  public boolean isShowName() {
    return showName;
  }

  public void setShowName(boolean bShowName) {
    showName = bShowName;
    postInvalidate();
  }

  public void clearLabels() {
    synchronized (labels) {
      labels.clear();
    }
  }

  public void addLabel(LabelInfo labelInfo) {
    synchronized (labels) {
      labels.add(labelInfo);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (!showName) {
      return;
    }
    synchronized (labels) {
      for (LabelInfo label : labels) {
        canvas.drawText(label.text, label.x, getHeight() - label.y, paint);
      }
    }
  }
}
