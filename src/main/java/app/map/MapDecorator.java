/*
 * Paints map overlays on an Android Canvas: a grid under the map content, and a north arrow and
 * scale bar over it. The paints and the shared textSize are created lazily on the first draw and
 * then reused. Whichever draw method runs first fixes textSize (52 dp from the grid or scale bar,
 * 64 dp from the arrow), so the order of the first calls changes every later size. niceStep snaps
 * raw map lengths up to a 1-2-5 series that sets both the grid spacing and the scale bar length.
 */
package app.map;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

public class MapDecorator
{
    /**
     * The pixel size that grid spacing, arrow and scale bar are scaled from; -1 means it is not
     * set yet.
     */
    private float textSize = -1.0f;
    private Paint arrowPaint;
    private Paint linePaint;
    private Paint textPaint;
    
    protected Paint gridPaint = null;

    /** Drawn under the map content: the grid. */
    public void drawBackground(Canvas canvas, MapTransform transform)
    {
        drawGrid(canvas, transform);
    }

    /** Drawn over the map content: the north arrow and the scale bar. */
    public void drawForeground(Canvas canvas, MapTransform transform)
    {
        drawNorthArrow(canvas);
        drawScaleBar(canvas, transform);
    }

    public void drawGrid(Canvas canvas, MapTransform transform)
    {
        // The grid is drawn for an interval of zero or more, and a negative setting turns it off.
        if (SystemConfig.getInstance().getGridLineInterval() > -0.0001)
        {
            if (textSize <= 0)
            {
                textSize = AppHelper.dpToPx(52);
            }

            if (gridPaint == null)
            {
                gridPaint = new Paint();
                gridPaint.setStrokeWidth(1);
            }
            // The grid colour comes from the transform's line digits, e.g. opaque black for
            // ColoredLayer.
            gridPaint.setColor(transform.getLineDigits());

            double[] bounds = transform.rectToCoordBounds(canvas.getClipBounds());
            double dInterval = SystemConfig.getInstance().getGridLineInterval();
            // Zero means automatic spacing: the map length covered by textSize pixels, snapped up
            // by niceStep, e.g. 37 map units become 50.
            if (dInterval < 0.0001) {
                dInterval = transform.toMapLengthY(textSize);
                dInterval = niceStep(dInterval);
            }

            // The view centre is snapped to a multiple of the interval by truncating toward zero,
            // e.g. east bounds 100..260 with interval 50 give 180/50 = 3.6, then 3, then 150; grid
            // lines step outward from there.
            double dEast = (int)(((bounds[0] + bounds[2])/dInterval  * 0.5)) * dInterval;
            double dNorth = (int)(((bounds[1] + bounds[3])/dInterval  * 0.5)) * dInterval;

            float dMax = transform.toScreenLengthX(Math.max(dEast - bounds[0], bounds[2] - dEast));
            float dMaxY = transform.toScreenLengthY(Math.max(dNorth - bounds[1], bounds[3] - dNorth));

            float dDistance = transform.toScreenLengthX(dInterval);
            float dDistanceY = transform.toScreenLengthY(dInterval);

            Point point = transform.coordToScreen(dEast, dNorth);

            canvas.drawLine(0, point.y, canvas.getWidth(), point.y, gridPaint);
            canvas.drawLine(point.x, 0, point.x, canvas.getHeight(), gridPaint);

            float dTemp = 0;
            // Because the check comes before the increment, one more pair of lines can land beyond
            // dMax, so the outermost lines reach past the farther edge.
            while(dTemp < dMax)
            {
                dTemp += dDistance;
                canvas.drawLine(0, point.y - dTemp, canvas.getWidth(), point.y - dTemp, gridPaint);
                canvas.drawLine(0, point.y + dTemp, canvas.getWidth(), point.y + dTemp, gridPaint);
            }

            dTemp = 0;
            while(dTemp < dMaxY)
            {
                dTemp += dDistanceY;
                canvas.drawLine(point.x - dTemp, 0, point.x - dTemp, canvas.getHeight(), gridPaint);
                canvas.drawLine(point.x + dTemp, 0, point.x + dTemp, canvas.getHeight(), gridPaint);
            }
        }
    }

    public void drawNorthArrow(Canvas canvas)
    {
        drawArrow(canvas, 0, false);
    }

    /**
     * rotation is in degrees about the arrow centre; leftside puts the arrow in the top-left
     * corner instead of the top-right.
     */
    public void drawArrow(Canvas canvas, float rotation, boolean leftside)
    {
        if (textSize <= 0)
        {
            textSize = AppHelper.dpToPx(64);
        }

        if (arrowPaint == null)
        {
            arrowPaint = new Paint();
            arrowPaint.setAntiAlias(true);
            arrowPaint.setStyle(Paint.Style.FILL);
        }

        // With textSize 64 px the centre sits 32 px in from the side and the top, arrowHeight is
        // 30.4 px, the tip is 18.24 px above the centre and the base half-width is 3.648 px.
        float arrowHeight = textSize / 2f * 0.95f;
        float centerX;
        if (leftside) {
            centerX = (int)(textSize * 32 / 64);
        } else {
            centerX = canvas.getClipBounds().right - (int)(textSize * 32 / 64);
        }
        float centerY = (int)(textSize * 32 / 64);

        Path path = new Path();
        float arrowW = 0.12f * arrowHeight;
        path.moveTo(centerX, centerY - arrowHeight * 0.6f);
        path.lineTo(centerX + arrowW, centerY);
        path.lineTo(centerX - arrowW, centerY);
        path.close();

        // The red triangle points along rotation and the grey copy is turned 180 degrees, so
        // together they form a two-coloured needle; save and restore keep each rotation off later
        // drawing.
        canvas.save();
        canvas.rotate(rotation, centerX, centerY);
        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPaint.setColor(Color.RED);
        canvas.drawPath(path, arrowPaint);
        canvas.restore();

        canvas.save();
        canvas.rotate(rotation + 180, centerX, centerY);
        arrowPaint.setColor(Color.GRAY);
        canvas.drawPath(path, arrowPaint);
        canvas.restore();
    }

    public void drawScaleBar(Canvas canvas, MapTransform transform)
    {
        if (textSize <= 0)
        {
            textSize = AppHelper.dpToPx(52);
        }

        // A null transform falls back to the shared MapTransform instance.
        MapTransform mapTransform = transform == null ? MapTransform.getInstance() : transform;

        if (linePaint == null)
        {
            linePaint = new Paint();
            linePaint.setAntiAlias(true);
            linePaint.setColor(Color.RED);
            linePaint.setStrokeWidth(textSize / 36f);
            linePaint.setStyle(Paint.Style.STROKE);
        }

        UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();
        // The map length of textSize pixels, in project units, is snapped up by niceStep, so the
        // bar always shows a round value and its pixel length varies instead.
        double dDistanceUnit = lengthUnit.fromMeters(mapTransform.toMapLengthY(textSize));
        double dValue = niceStep(dDistanceUnit);

        float lineLen = (float)lengthUnit.toMeters(mapTransform.toScreenLengthY(dValue));

        float offsetY = 0;
        // When the bottom menu is visible outside landscape, the bar is lifted above it: by 64 dp
        // when either setting is on and the language is Chinese, and by 56 dp otherwise.
        View menuLayout = (View)AppHelper.currentActivity.findViewById(R.id.linearLayout_MenuBottom);
        if (menuLayout != null && menuLayout.getVisibility() == View.VISIBLE && AppHelper.getScreenOrientation() != Configuration.ORIENTATION_LANDSCAPE)
        {
            int nOffset = (SystemConfig.getInstance().hasAutoSurveyAzimuth() || SystemConfig.getInstance().isSaveBaseCoordinate()) &&
                    AppHelper.isChineseLanguage() ? 64 : 56;
            offsetY = AppHelper.dpToPx(nOffset);
        }

        // The bar's right end sits 12 dp in from the right edge, and its top sits 8 dp (plus any
        // menu offset) above the bottom; the tick marks hang dHeight down to the base line.
        float point0x = canvas.getClipBounds().right - AppHelper.dpToPx(12) - lineLen;
        float point0y = canvas.getClipBounds().bottom - AppHelper.dpToPx(8) - offsetY;
        float dHeight = AppHelper.dpToPx(6);
        canvas.drawLine(point0x, point0y, point0x, point0y + dHeight, linePaint);
        canvas.drawLine(point0x  + lineLen, point0y, point0x  + lineLen, point0y + dHeight, linePaint);
        canvas.drawLine(point0x, point0y + dHeight, point0x  + lineLen, point0y + dHeight, linePaint);

        String strText;
        // When the unit is metres, values of 1000 or more switch to km, e.g. 2000 shows as 2km.
        if (UnitType.UNIT_TYPE_METER == lengthUnit && dValue >= 1000)
        {
            strText = TextUtil.formatDoubleAuto(dValue / 1000.0, true) + "km";
        }
        else
        {
            strText = TextUtil.format2("%s%s", TextUtil.formatDoubleAuto(dValue, true), lengthUnit.getSuffix());
        }

        if (textPaint == null)
        {
            textPaint = new Paint();
            textPaint.setTextSize((int)(textSize / 4.0f));
            textPaint.setColor(Color.RED);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        if (strText != null)
        {
            // The text is centred over the bar, with its baseline textSize/12 above the base line.
            canvas.drawText(strText, (point0x  + lineLen + point0x) / 2.0f , point0y + dHeight  - (int)(textSize / 12.0f), textPaint);
        }
    }

    /**
     * Returns the smallest value in the 1-2-5 series from 0.001 to 1000000 that is at least
     * maxRange: 37 gives 50, 0.3 gives 0.5, exactly 20 stays 20, zero or negative gives 0.001, and
     * anything over 500000 gives 1000000.
     */
    private double niceStep(double maxRange) {
        double standardStep;
        if (maxRange <= 0.001) {
            standardStep = 0.001;
        } else if (maxRange <= 0.002) {
            standardStep = 0.002;
        } else if (maxRange <= 0.005) {
            standardStep = 0.005;
        } else if (maxRange <= 0.01) {
            standardStep = 0.01;
        } else if (maxRange <= 0.02) {
            standardStep = 0.02;
        } else if (maxRange <= 0.05) {
            standardStep = 0.05;
        } else if (maxRange <= 0.1) {
            standardStep = 0.1;
        } else if (maxRange <= 0.2) {
            standardStep = 0.2;
        } else if (maxRange <= 0.5) {
            standardStep = 0.5;
        } else if (maxRange <= 1) {
            standardStep = 1;
        } else if (maxRange <= 2) {
            standardStep = 2;
        } else if (maxRange <= 5) {
            standardStep = 5;
        } else if (maxRange <= 10) {
            standardStep = 10;
        } else if (maxRange <= 20) {
            standardStep = 20;
        } else if (maxRange <= 50) {
            standardStep = 50;
        } else if (maxRange <= 100) {
            standardStep = 100;
        } else if (maxRange <= 200) {
            standardStep = 200;
        } else if (maxRange <= 500) {
            standardStep = 500;
        } else if (maxRange <= 1000) {
            standardStep = 1000;
        } else if (maxRange <= 2000) {
            standardStep = 2000;
        } else if (maxRange <= 5000) {
            standardStep = 5000;
        } else if (maxRange <= 10000) {
            standardStep = 10000;
        } else if (maxRange <= 20000) {
            standardStep = 20000;
        } else if (maxRange <= 50000) {
            standardStep = 50000;
        } else if (maxRange <= 100000) {
            standardStep = 100000;
        } else if (maxRange <= 200000) {
            standardStep = 200000;
        } else if (maxRange <= 500000) {
            standardStep = 500000;
        } else {
            standardStep = 1000000;
        }

        return standardStep;
    }

}
