// Replacement for MPAndroidChart (1.x API) bar chart: draws the data sets of each x index as a group of
// bars, with horizontal grid lines, the values above the bars and the x labels below or above.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.LargeValueFormatter;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.XLabels;

public class BarChart extends View {
  private static final int GRID_LINES = 5;
  private final XLabels xLabels = new XLabels();
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private BarData data;
  private ValueFormatter valueFormatter = new LargeValueFormatter();
  private String description = "";
  private String unit = "";
  private boolean startAtZero = true;
  private boolean drawYValues = true;
  private boolean drawXLabels = true;
  private boolean drawBarShadow = true;
  private boolean drawGridBackground = true;
  private boolean drawHorizontalGrid = true;
  private boolean drawVerticalGrid = true;
  private float yMin;
  private float yMax;

  public BarChart(Context context) {
    super(context);
  }

  public BarChart(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setDescription(String text) {
    description = text;
  }

  public void setUnit(String text) {
    unit = text;
  }

  public void setStartAtZero(boolean enabled) {
    startAtZero = enabled;
  }

  public void setDrawYValues(boolean enabled) {
    drawYValues = enabled;
  }

  public void setDrawXLabels(boolean enabled) {
    drawXLabels = enabled;
  }

  public XLabels getXLabels() {
    return xLabels;
  }

  /** Zooming is not offered by this chart. */
  public void setPinchZoom(boolean enabled) {
  }

  public void setValueFormatter(ValueFormatter formatter) {
    valueFormatter = formatter;
  }

  public void setDrawBarShadow(boolean enabled) {
    drawBarShadow = enabled;
  }

  public void setDrawGridBackground(boolean enabled) {
    drawGridBackground = enabled;
  }

  public void setDrawHorizontalGrid(boolean enabled) {
    drawHorizontalGrid = enabled;
  }

  public void setDrawVerticalGrid(boolean enabled) {
    drawVerticalGrid = enabled;
  }

  public void setData(BarData barData) {
    data = barData;
    notifyDataSetChanged();
  }

  /** Recomputes the value range from the data. */
  public void notifyDataSetChanged() {
    yMin = Float.MAX_VALUE;
    yMax = -Float.MAX_VALUE;
    if (data != null) {
      for (BarDataSet set : data.getDataSets()) {
        for (BarEntry e : set.getYVals()) {
          yMin = Math.min(yMin, e.getVal());
          yMax = Math.max(yMax, e.getVal());
        }
      }
    }
    if (yMin > yMax) {
      yMin = 0;
      yMax = 0;
    }
    if (startAtZero) {
      yMin = Math.min(0, yMin);
      yMax = Math.max(0, yMax);
    }
    if (yMax - yMin < 1e-6f) {
      yMax = yMin + 1;
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float density = getResources().getDisplayMetrics().density;
    float textSize = xLabels.getTextSize() * density;
    float labelBand = drawXLabels ? textSize * 1.6f : 0;
    boolean labelsOnTop = xLabels.getPosition() == XLabels.XLabelPosition.TOP;
    float left = getPaddingLeft() + textSize * 2.5f;
    float right = getWidth() - getPaddingRight();
    float top = getPaddingTop() + textSize + (labelsOnTop ? labelBand : 0);
    float bottom = getHeight() - getPaddingBottom() - (labelsOnTop ? 0 : labelBand);
    if (right <= left || bottom <= top) {
      return;
    }
    if (drawGridBackground) {
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(Color.rgb(240, 240, 240));
      canvas.drawRect(left, top, right, bottom, paint);
    }
    paint.setTextSize(textSize);
    paint.setStyle(Paint.Style.FILL);
    if (drawHorizontalGrid) {
      for (int i = 0; i <= GRID_LINES; i++) {
        float v = yMin + (yMax - yMin) * i / GRID_LINES;
        float y = valueToY(v, top, bottom);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(xLabels.getTextColor());
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(valueFormatter.getFormattedValue(v) + unit, left - textSize * 0.3f, y + textSize / 3, paint);
      }
    }
    if (data == null || data.getXVals().isEmpty()) {
      return;
    }
    int groups = data.getXVals().size();
    int sets = Math.max(1, data.getDataSets().size());
    float groupSpace = data.getGroupSpace() / 100f;
    float barWidth = (right - left) / (groups * (sets + groupSpace));
    float groupWidth = barWidth * (sets + groupSpace);
    if (drawVerticalGrid) {
      paint.setColor(Color.LTGRAY);
      for (int g = 0; g <= groups; g++) {
        canvas.drawLine(left + g * groupWidth, top, left + g * groupWidth, bottom, paint);
      }
    }
    float zeroY = valueToY(Math.max(yMin, 0), top, bottom);
    for (int s = 0; s < data.getDataSets().size(); s++) {
      BarDataSet set = data.getDataSets().get(s);
      for (BarEntry e : set.getYVals()) {
        float x = left + e.getXIndex() * groupWidth + groupSpace * barWidth / 2 + s * barWidth;
        if (drawBarShadow) {
          paint.setColor(Color.rgb(215, 215, 215));
          canvas.drawRect(x, top, x + barWidth, bottom, paint);
        }
        float y = valueToY(e.getVal(), top, bottom);
        paint.setColor(set.getColor());
        canvas.drawRect(x, Math.min(y, zeroY), x + barWidth, Math.max(y, zeroY), paint);
        if (drawYValues) {
          paint.setColor(Color.DKGRAY);
          paint.setTextAlign(Paint.Align.CENTER);
          paint.setTextSize(Math.min(textSize, barWidth));
          canvas.drawText(valueFormatter.getFormattedValue(e.getVal()), x + barWidth / 2, Math.min(y, zeroY) - 2, paint);
          paint.setTextSize(textSize);
        }
      }
    }
    if (drawXLabels) {
      drawXLabels(canvas, left, groupWidth, barWidth, groupSpace, labelsOnTop ? top - textSize * 0.4f : bottom + textSize * 1.2f);
    }
    if (!description.isEmpty()) {
      paint.setColor(Color.DKGRAY);
      paint.setTextAlign(Paint.Align.RIGHT);
      canvas.drawText(description, right, bottom - textSize * 0.4f, paint);
    }
  }

  private void drawXLabels(Canvas canvas, float left, float groupWidth, float barWidth, float groupSpace, float baseline) {
    paint.setColor(xLabels.getTextColor());
    paint.setTextAlign(Paint.Align.CENTER);
    float minGap = paint.measureText("0") * xLabels.getSpaceBetweenLabels();
    float lastEnd = -Float.MAX_VALUE;
    for (int g = 0; g < data.getXVals().size(); g++) {
      String label = data.getXVals().get(g);
      float x = left + g * groupWidth + (xLabels.isCenterXLabelTextEnabled()
          ? groupWidth / 2 : groupSpace * barWidth / 2 + barWidth / 2);
      float w = paint.measureText(label);
      if (xLabels.isAdjustXLabelsEnabled() && x - w / 2 < lastEnd + minGap) {
        continue;
      }
      canvas.drawText(label, x, baseline, paint);
      lastEnd = x + w / 2;
    }
  }

  private float valueToY(float v, float top, float bottom) {
    return bottom - (v - yMin) / (yMax - yMin) * (bottom - top);
  }
}
