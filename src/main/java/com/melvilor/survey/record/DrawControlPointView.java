/*
 * Draws a scatter plot of survey readings around a centre coordinate, using a ColoredLayer as the
 * map-to-screen transform. On each onDraw it takes the canvas clip as view bounds and picks a
 * scale so that every reading and the tolerance circle fit inside a ring at 45% of the shorter
 * side. Only after that does it draw the ring, the tolerance circle, a radius label and a cross
 * per reading. Readings are coloured by whether they fall within the horizontal and vertical
 * tolerances. Used epochs are redrawn in green on top. The data comes in through setters, which
 * only store references that are read at the next draw.
 */
package com.melvilor.survey.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.map.ColoredLayer;
import app.map.MapTransform;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.software.settings.RecordPointConfig;

import java.util.ArrayList;

public class DrawControlPointView extends View {
    
    private ArrayList<GnssSurveyRecord> gnssPositionDatas = null;
    private ArrayList<GnssSurveyRecord> usedPositionDatas = null;
    private tagNEhCoord centerCoord = null;
    /**
     * Tolerances in metres: 2 cm plane and 3 cm height until setTolerances replaces them.
     */
    private double horizontalTolerance = 0.020;
    private double verticalTolerance = 0.030;
    
    /**
     * Turns metre coordinates and lengths into pixels and back. updateScale must set its bounds,
     * centre and scale before any drawing uses it.
     */
    MapTransform coordMapper = new ColoredLayer();

    public DrawControlPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Everything is sized relative to the canvas: nRate is the shorter side over 240, so a 480 px
     * side gives 2 px strokes and 16 px text.
     */
    private void drawControlPoints(Canvas canvas) {
        // 背景色
        canvas.drawColor(Color.BLACK);

        Rect rect = canvas.getClipBounds();

        // 初始化画笔
        float nRate = (float) (Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);
        
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(nRate);
        paint.setAntiAlias(true);

        paint.setColor(Color.rgb(255, 119, 51));
        
        Point ptCenter = new Point((rect.left + rect.right) / 2, (rect.top + rect.bottom) / 2);
        // The ring radius is 9/20 of the shorter side, the same 0.45 factor updateScale uses, so
        // the ring marks the computed control area radius.
        float nRadius = Math.min(rect.width(), rect.height()) * 9 / 20;
        canvas.drawCircle(ptCenter.x, ptCenter.y, nRadius, paint);
        
        paint.setColor(Color.BLACK);
        // A second black circle inset by one stroke width thins the inner side of the orange ring.
        canvas.drawCircle(ptCenter.x, ptCenter.y, nRadius - nRate, paint);
        
        paint.setColor(Color.rgb(119, 255, 51));
        paint.setStrokeWidth (2);
        // The green circle shows the horizontal tolerance at the current scale, so its size
        // against the ring shows how far the readings spread.
        canvas.drawCircle(ptCenter.x, ptCenter.y, coordMapper.toScreenLengthY(horizontalTolerance), paint);

        paint.setColor(Color.YELLOW);
        paint.setTextSize (8.0f * nRate);
        canvas.drawLine(ptCenter.x, ptCenter.y, ptCenter.x - nRadius, ptCenter.y, paint);

        paint.setStyle (Paint.Style.FILL);
        // Converts the ring radius back to map length in centimetres. For example, a 0.000111 m/px
        // scale and a 180 px radius give "R=2.0 cm". The text sits centred over the left radius
        // line.
        String testText = TextUtil.format2("R=%.1f cm", coordMapper.toMapLengthY(nRadius) * 100.0);
        float fTextWidth = paint.measureText(testText);
        canvas.drawText(testText, ptCenter.x - nRadius / 2.0f - fTextWidth / 2.0f, ptCenter.y - 2 * nRate, paint);
        
        if(null != gnssPositionDatas && null != centerCoord)
        {
            for(int i = 0; i < gnssPositionDatas.size(); ++i)
            {
                // Readings that are also used epochs are skipped here because the second loop
                // draws them in green. contains relies on the records' equality.
                if(null != usedPositionDatas && usedPositionDatas.contains(gnssPositionDatas.get(i)))
                {
                    continue;
                }
                
                tagNEhCoord vControlPointCoord = gnssPositionDatas.get(i).getNeCoord();

                double dPlaneDifference = Math.sqrt(Math.pow(centerCoord.getNorth() - vControlPointCoord.getNorth(), 2) + Math.pow(centerCoord.getEast() - vControlPointCoord.getEast(), 2));

                // This is the same test as the activity's qualified count. In tolerance is green
                // when there are no used epochs, and olive when there are, so the used ones stand
                // out. Out of tolerance is red.
                if(dPlaneDifference <= horizontalTolerance && Math.abs(vControlPointCoord.getHeight() - centerCoord.getHeight()) <= verticalTolerance)
                {
                    if(null == usedPositionDatas)
                    {
                        paint.setColor(Color.GREEN);
                    }
                    else
                    {
                        paint.setColor(Color.rgb(170, 170, 51));
                    }
                }
                else
                {
                    paint.setColor(Color.RED);
                }

                // Each reading is a plus-shaped cross whose arms reach 2 * nRate pixels from the
                // mapped point.
                float fLineHalfLength = 2.0f * nRate;
                Point ptControl = coordMapper.coordToScreen(vControlPointCoord.getNorth(), vControlPointCoord.getEast());
                canvas.drawLine(ptControl.x - fLineHalfLength, ptControl.y, ptControl.x + fLineHalfLength, ptControl.y, paint);
                canvas.drawLine(ptControl.x, ptControl.y - fLineHalfLength, ptControl.x, ptControl.y + fLineHalfLength, paint);
            }

            // Drawn last and thicker, so used epochs stay visible over any reading crosses at the
            // same spot.
            if(null != usedPositionDatas)
            {
                paint.setStrokeWidth (nRate);
                
                for (int i = 0; i < usedPositionDatas.size(); ++i)
                {
                    tagNEhCoord vControlPointCoord = usedPositionDatas.get(i).getNeCoord();

                    paint.setColor(Color.GREEN);

                    float fLineHalfLength = 2.0f * nRate;
                    Point ptControl = coordMapper.coordToScreen(vControlPointCoord.getNorth(), vControlPointCoord.getEast());
                    canvas.drawLine(ptControl.x - fLineHalfLength, ptControl.y, ptControl.x + fLineHalfLength, ptControl.y, paint);
                    canvas.drawLine(ptControl.x, ptControl.y - fLineHalfLength, ptControl.x, ptControl.y + fLineHalfLength, paint);
                }
            }
        }
    }
    
    /**
     * Chooses metres per pixel so the control area radius fills 45% of the shorter view side.
     * Example: a 0.02 m radius in a 400x600 view gives 0.02 / 180 ≈ 0.000111.
     */
    private void updateScale() {
        // A floor value used only if there is no data. The scale itself is clamped to 0.00001
        // below, so an empty or zero-size spread never gives a zero scale.
        double dControlAreaRadius = 0.00001;
        
        // 初始化Zoom
        
        if(null != gnssPositionDatas && null != centerCoord)
        {
            // The area starts at the larger of the plane tolerance and the view's tolerance so the
            // tolerance circle always fits. It grows to the farthest record plus a 1 mm margin.
            dControlAreaRadius = Math.max(RecordPointConfig.getInstance().getControlCondition().planeTolerance, horizontalTolerance);
            
            for(int i = 0; i < gnssPositionDatas.size(); ++i)
            {
                tagNEhCoord vControlPointCoord = gnssPositionDatas.get(i).getNeCoord();

                double dPlaneDifference = Math.sqrt(Math.pow(centerCoord.getNorth() - vControlPointCoord.getNorth(), 2) + Math.pow(centerCoord.getEast() - vControlPointCoord.getEast(), 2));
                if (dPlaneDifference > dControlAreaRadius) {
                    dControlAreaRadius = dPlaneDifference + 0.001;
                }
            }
            
            coordMapper.setCenter(centerCoord);
            // Depends on setViewBounds having been called in onDraw first. The centre is also set
            // only in this branch, so without data the transform keeps whatever centre it had.
            double dValue = dControlAreaRadius / (0.45 * Math.min(coordMapper.getViewBounds().width(), coordMapper.getViewBounds().height()));
            dValue = dValue < 0.00001 ? 0.00001 : dValue;
            coordMapper.setScale(dValue);
        }
        else
        {
            // Without readings or a centre, only the tolerance circle is sized to fill the ring.
            double dValue = horizontalTolerance/ (0.45 * Math.min(coordMapper.getViewBounds().width(), coordMapper.getViewBounds().height()));
            dValue = dValue < 0.00001 ? 0.00001 : dValue;
            coordMapper.setScale(dValue);
        }
    }
    
    /**
     * Values are in metres and replace the 2 cm and 3 cm defaults. updateScale uses the larger of
     * this horizontal value and the configured plane tolerance.
     */
    public void setTolerances(double dHorizontalTolerance, double dVerticalTolerance) {
        horizontalTolerance = dHorizontalTolerance;
        verticalTolerance       = dVerticalTolerance;
    }
    
    /**
     * Bounds, then scale, then drawing: each depends on the one before, so this order must be
     * kept.
     */
    @Override
    public void onDraw(Canvas canvas) {
        Rect rect = canvas.getClipBounds();
        coordMapper.setViewBounds(rect);
        
        updateScale();
        drawControlPoints(canvas);
    }

    public void setCenterCoord(tagNEhCoord mCenterCoord) {
        centerCoord = mCenterCoord;
    }

    /**
     * Stores the list by reference, so the draw code reads the caller's list each time it runs.
     */
    public void setGnssPositionDatas(ArrayList<GnssSurveyRecord> mGnssPositionDatas) {
        gnssPositionDatas = mGnssPositionDatas;
    }

    public void setUsedPositionDatas(ArrayList<GnssSurveyRecord> mUsedPositionDatas) {
        usedPositionDatas = mUsedPositionDatas;
    }
}
