/*
 * Draws a compass rose with a heading needle, or a tilt bubble, in the upper-right area of the
 * view. Callers push state through setHeading, setBubblePosition, setNorthUp and
 * setDrawBackground, and onDraw turns that state into pixels. onDraw also reads tilt from
 * LiveLocationCache or TiltSurveyDevice on each draw. From these inputs it picks one of three
 * layouts: a bubble level on TPS devices, a bitmap rose on the K-pad configuration, or a vector
 * rose. Paint, text sizes and line widths are created on the first draw and reused after that.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.vividsolutions.jts.math.Vector2D;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.TiltSurveyDevice;
import com.melvilor.device.command.CommandParseType;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.SensorType;
import com.melvilor.software.settings.SystemConfig;

public class CustomCompass extends View
{
    /**
     * When true the rose turns with the heading and tilt sources are read; when false the needle
     * stays pointing up with an "N" label.
     */
    private boolean         northUp     = true;
    private int             backgroundMode = 1;    ///<0-mxcad, 1- cad
    /**
     * Time of the last redraw that setHeading asked for; used to limit those redraws to one per 50
     * ms.
     */
    private long            lastInvalidateTime = 0;
    private float           heading = 0;
    private float           bubbleX = 0;
    private float           bubbleY = 0;
    private Paint           paint = null;
    private float           labelTextSize = 0.0f;
    private float           tickTextSize = 0.0f;
    private float           thickLineWidth = 0.0f;
    private float           thinLineWidth = 0.0f;

    /**
     * Static, so one decoded bitmap is shared by every instance and kept after the first K-pad
     * draw.
     */
    private static Bitmap   compassImage = null;

    public void setNorthUp(boolean isNorthUp)
    {
        northUp = isNorthUp;
    }

    /**
     * The heading is always stored, but a redraw is only requested when the view is visible and
     * more than 50 ms have passed since the last one. A heading that arrives sooner is shown at
     * the next redraw from any cause.
     */
    public void setHeading(float f)
    {
        heading = f;
        if (getVisibility() == View.VISIBLE && System.currentTimeMillis() - lastInvalidateTime > 50)
        {
            lastInvalidateTime = System.currentTimeMillis();
            invalidate();
        }
    }

    /**
     * Inputs are scaled by 60 into the units used by the bubble drawing. For example x = 0.02
     * gives bubbleX = 1.2. The method also forces north-up mode, because tilt is only read in that
     * mode.
     */
    public void setBubblePosition(float x, float y)
    {
        bubbleX = x * 60.0f;
        bubbleY = y * 60.0f;
        northUp = true;
        invalidate();
    }

    public CustomCompass(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomCompass(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Created lazily and reused, so each draw call does not allocate a new Paint.
        if (null == paint)
        {
            paint = new Paint();
            paint.setAntiAlias(true);
        }

        // Sizes are converted from sp and dp on the first draw; a value of zero means they have
        // not been set yet.
        if (tickTextSize <= 0.0f || labelTextSize <= 0.0f)
        {
            tickTextSize = AppHelper.spToPx(10);
            labelTextSize = AppHelper.spToPx(16);
        }

        if (thickLineWidth <= 0.0f || thinLineWidth <= 0.0f)
        {
            thickLineWidth = AppHelper.dpToPx(2);
            thinLineWidth = AppHelper.dpToPx(1);
        }

        // By default the compass uses 80% of the canvas. The tilt and K-pad cases below widen this
        // to the full canvas.
        float width = canvas.getWidth() * 0.8f;
        float height = canvas.getHeight() * 0.8f;

        boolean hasBubble = false;
        double dBubbleL = 0.0;
        double dBubbleA = 0.0;
        if (northUp)
        {
            hasBubble = AppHelper.isTpsDevice();
            {
                // Tilt from the location cache counts only when the sensor type is at least the
                // bubble type and angle or azimuth is non-zero.
                if (LiveLocationCache.getInstance().getSensorType().getValue() >= SensorType.TYPE_SENSOR_BUBBLE.getValue())
                {
                    dBubbleL = LiveLocationCache.getInstance().getTiltAngle();
                    dBubbleA = LiveLocationCache.getInstance().getTiltAzimuth();
                    if (Math.abs(dBubbleL) + Math.abs(dBubbleA) > 0.00000001)
                    {
                        hasBubble = true;
                    }
                }
            }

            // Falls back to the tilt device when the parse type is Tersus; in that case the bubble
            // is shown even if both values are zero.
            if (!hasBubble && DeviceManager.getInstance().getParseType() == CommandParseType.PARSE_TYPE_TERSUS)
            {
                dBubbleL = TiltSurveyDevice.getTiltAngle();
                dBubbleA = TiltSurveyDevice.getTiltDirection();
                hasBubble = true;
            }

            if (hasBubble || AppHelper.getConfig() == AppId.APP_ID_SURVEY_K_PAD)
            {
                width = canvas.getWidth();
                height = canvas.getHeight();
            }
        }


        // The radius is 45% of the smaller side. cx puts the circle against the right edge and cy
        // against the top, e.g. on a 200×100 canvas at 80% this gives width 160, cx 120, cy 40 and
        // r 36.
        float minSize = Math.min(width, height);
        float r = minSize / 2.0f * 0.9f;
        float cx = canvas.getWidth() - width / 2.0f;
        float cy = height / 2.0f;

        // compass background
        int clCompassBackground = SystemConfig.getInstance().getBackgroundColor();
        if (backgroundMode != 1)
        {
            clCompassBackground = SystemConfig.getInstance().getMxCadBackgroundColor();
        }

        // If the background's RGB is black, the contrast color is white; any other RGB gives
        // black, whatever its alpha.
        int clCompassContrast = clCompassBackground & 0xFFFFFF;
        if (0 == clCompassContrast)
        {
            clCompassContrast = Color.WHITE;
        }
        else
        {
            clCompassContrast = Color.BLACK;
        }

        // level bubble view
        if (hasBubble && AppHelper.isTpsDevice())
        {
            // Bubble-level mode: a translucent disc, a half-radius ring and dashed crosshairs,
            // after which the method returns. Masking with 0xB0FFFFFF makes an opaque background
            // partly transparent.
            paint.setStrokeWidth(minSize / 100.0f);
            paint.setColor(clCompassBackground & 0xB0FFFFFF);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(clCompassContrast);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, r / 2.0f, paint);
            paint.setPathEffect(new DashPathEffect(new float[] {6.0f, 6.0f}, 0.0f));
            canvas.drawLine(canvas.getWidth() - width, cy, canvas.getWidth(), cy, paint);
            canvas.drawLine(cx, 0.0f, cx, height, paint);
            paint.setPathEffect(null);

            paint.setStrokeWidth(minSize / 60.0f);
            canvas.drawCircle(cx, cy, r, paint);

            // Green only while both scaled offsets are under 0.75, i.e. raw inputs under 0.0125.
            if (Math.abs(bubbleX) < 0.75 && Math.abs(bubbleY) < 0.75)
            {
                paint.setColor(Color.GREEN);
            }
            else
            {
                paint.setColor(Color.RED);
            }
            paint.setStyle(Paint.Style.FILL);

            float fX, fY;
            // A scaled offset of ±3 (raw ±0.05) maps to the full radius and larger values are
            // clamped. For example bubbleY 1.2 gives fY = 0.4r.
            if (bubbleY > 3.0f)
            {
                fY = r;
            }
            else if (bubbleY < -3.0f)
            {
                fY = -r;
            }
            else
            {
                fY = bubbleY / 3.0f * r;
            }
            if (bubbleX > 3.0f)
            {
                fX = r;
            }
            else if (bubbleX < -3.0f)
            {
                fX = -r;
            }
            else
            {
                fX = bubbleX / 3.0f * r;
            }

            // keep the bubble inside the circle
            float fA = (float) Math.atan2(fX, fY);
            // fXMax and fYMax are the largest magnitudes allowed at this direction, so a point in
            // a square corner is pulled onto the circle. With fX = fY = r, fA is 45° and both
            // become about 0.707r.
            float fXMax = (float) Math.abs(r * Math.cos(fA));
            float fYMax = (float) Math.abs(r * Math.sin(fA));
            if (fY < -fXMax)
            {
                fY = -fXMax;
            }
            if (fY > fXMax)
            {
                fY = fXMax;
            }
            if (fX < -fYMax)
            {
                fX = -fYMax;
            }
            if (fX > fYMax)
            {
                fX = fYMax;
            }
            paint.setAlpha(175);
            // fY moves the bubble right and fX moves it up, so x input is vertical on screen and y
            // input is horizontal.
            canvas.drawCircle(cx + fY, cy - fX, r * 0.22f, paint);
            paint.setAlpha(0xFF);

            return;
        }
        // Stays the heading in north-up mode and becomes 0 further down otherwise.
        float rotation = heading;

        // K-pad mode stretches the compass bitmap over (0,0,width,height), turns it by the
        // heading, then returns.
        if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_K_PAD)
        {
            canvas.save();

            // rotate around the centre of the bitmap's target rectangle
            canvas.rotate(rotation, width / 2.0f, cy);

            // Decoded from the current activity's resources the first time it is needed.
            if (null == compassImage)
            {
                compassImage = BitmapFactory.decodeResource(AppHelper.currentActivity.getResources(), R.drawable.icon_compass);
            }

            Rect src = new Rect(0, 0, compassImage.getWidth(), compassImage.getHeight());
            Rect dest = new Rect(0, 0, (int)width, (int)height);

            canvas.drawBitmap(compassImage, src, dest, paint);
            canvas.restore();

            if (hasBubble)
            {
                double dR = r - (r * 0.22f);

                // The bubble offset is r60·sin(tilt), with r60 = dR / sin 60°. A 60° tilt reaches
                // dR, the radius minus the bubble radius, and anything beyond is clamped. With r =
                // 100 and a 30° tilt: dR = 78, r60 ≈ 90.07, offset ≈ 45.0.
                double dRB = (float) ((float) (dR / Math.sin(Math.PI / 3)) * Math.sin(dBubbleL * Math.PI / 180.0));
                double dAB = dBubbleA * Math.PI / 180.0;

                dRB = dRB > dR ? dR : dRB;

                float x = cx + (float)(dRB * Math.sin(dAB));
                float y = cy - (float)(dRB * Math.cos(dAB));

                canvas.save();
                canvas.rotate(rotation, cx, cy);
                {
                    int clCircle = Color.GREEN;
                    paint.setColor(clCircle);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(x, y, r * 0.22f, paint);
                }
                canvas.restore();

                dRB = (float) ((float) (dR / Math.sin(Math.PI / 3)) * Math.sin(dBubbleL * Math.PI / 180.0));
                // Same point, but with the heading added to the azimuth so it is found in the
                // unrotated canvas and the tilt label stays upright.
                dAB = (rotation + dBubbleA) * Math.PI / 180.0;
                dRB = dRB > dR ? dR : dRB;

                x = cx + (float)(dRB * Math.sin(dAB));
                y = cy - (float)(dRB * Math.cos(dAB));

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.RED);
                paint.setTextSize(labelTextSize);
                String strSlope = (int)dBubbleL + "°";
                canvas.drawText(strSlope, x - paint.measureText(strSlope) / 2.0f, y + paint.getTextSize() / 3.0f, paint);
            }
            return;
        }

        // Vector rose: translucent disc, outline, and four ticks with degree labels that all turn
        // with the heading.
        if (northUp)
        {
            paint.setStrokeWidth(minSize / 70.0f);
            paint.setColor(clCompassBackground & 0xB0FFFFFF);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(clCompassContrast);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, r, paint);

            // Draws ticks only at 0, 90, 180 and 270; each tick runs from the rim inward by 10% of
            // r.
            for (int i = 0; i < 360; i += 90) {
                paint.setStrokeWidth(minSize / 70.0f);
                paint.setStyle(Paint.Style.STROKE);
                canvas.save();
                canvas.rotate(i + rotation, cx, cy);
                paint.setColor(clCompassContrast);
                canvas.drawLine(cx, cy - r, cx, cy - r * 0.9f, paint);
                canvas.restore();
                paint.setStrokeWidth(2.0f);
                if (backgroundMode == 1)
                    paint.setColor(SystemConfig.getInstance().getBackgroundContrastColor());
                else
                    paint.setColor(SystemConfig.getInstance().getMxCadBackgroundContrastColor());

                paint.setStyle(Paint.Style.FILL);

                paint.setTextSize(tickTextSize);
                // Each label sits at 0.7r from the center, rotated through the same angle as its
                // tick, while its text is drawn unrotated.
                Vector2D v = new Vector2D(0.0f, -r * 0.7f);
                v = v.rotate((i + rotation) * Math.PI / 180.0);
                float x = (float) v.getX() + cx;
                float y = (float) v.getY() + cy;
                String strDegree = "" + i;

                float textWidth = paint.measureText(strDegree + "°");
                canvas.drawText(strDegree + "°", x - textWidth / 2.0f, y + paint.getTextSize() / 3.0f, paint);
            }
        }
        else
        {
            rotation = 0.0f;
        }

        // Triangle with its tip 0.6r above the center and a base 0.24r wide. It is drawn red at
        // the heading, and again in the contrast color at heading + 180°, so the two form a
        // two-color needle.
        Path pathArrow = new Path();
        float fArrowSize = r * 0.12f;
        pathArrow.moveTo(cx, cy -  r * 0.6f);
        pathArrow.lineTo(cx + fArrowSize, cy);
        pathArrow.lineTo(cx - fArrowSize, cy);
        pathArrow.close();

        canvas.save();
        canvas.rotate(rotation, cx, cy);
        {
            paint.setStyle(Paint.Style.FILL);
            int clCircle = Color.RED;
            paint.setColor(clCircle);
            canvas.drawPath(pathArrow, paint);
            if (!northUp)
            {
                clCircle = Color.RED;
                paint.setColor(clCircle);
                paint.setTextSize(labelTextSize);
                String strSlope = AppHelper.getStringById(R.string.string_eswn_n);
                float x = cx - paint.measureText(strSlope) / 2.0f;
                float y = cy - r * 0.78f + paint.getTextSize() / 3.0f;
                canvas.drawText(strSlope, x, y, paint);
            }
        }
        canvas.restore();

        canvas.save();
        {
            // The 180° turn points the second triangle opposite the red one.
            canvas.rotate(180.0f + rotation, cx, cy);

            paint.setColor(clCompassContrast);
            canvas.drawPath(pathArrow, paint);
        }
        canvas.restore();

        if (hasBubble)
        {
            paint.setStrokeWidth(minSize / 70.0f);
            paint.setColor(clCompassBackground & 0x60FFFFFF);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, r, paint);

            float fRScale = 0.22f;
            float dR = r - r * fRScale;

            // Same tilt-to-radius scale as the K-pad branch, so a 60° tilt reaches dR.
            float r60 = (float) (dR / Math.sin(Math.PI / 3));
            paint.setPathEffect(new DashPathEffect(new float[] {6.0f, 6.0f}, 0.0f));
            paint.setColor(clCompassContrast);
            paint.setStyle(Paint.Style.STROKE);
            // The dashed ring is where the bubble's outer edge lies at a 30° tilt: r60·sin 30°
            // plus the bubble radius. With r = 100 this is about 45.0 + 22 = 67.0.
            canvas.drawCircle(cx, cy, (float) (r60 * Math.sin(Math.PI / 6) + r * fRScale), paint);
            paint.setPathEffect(null);

            canvas.save();
            canvas.rotate(rotation, cx, cy);
            {
                // Drawn in the canvas rotated by the heading, so the raw azimuth is used here.
                double dRB = (float) (r60 * Math.sin(dBubbleL * Math.PI / 180.0));
                double dAB = dBubbleA * Math.PI / 180.0;

                dRB = dRB > dR ? dR : dRB;

                float x = cx + (float)(dRB * Math.sin(dAB));
                float y = cy - (float)(dRB * Math.cos(dAB));

                int clCircle = Color.GREEN;
                paint.setColor(clCircle);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, r * 0.22f, paint);
            }
            canvas.restore();

            // The label is positioned with heading + azimuth on the unrotated canvas so the text
            // stays upright. The angle is truncated, e.g. 12.8 shows as "12°".
            double dRB = (float) (r60 * Math.sin(dBubbleL * Math.PI / 180.0));
            double dAB = (rotation + dBubbleA) * Math.PI / 180.0;

            dRB = dRB > dR ? dR : dRB;

            float x = cx + (float)(dRB * Math.sin(dAB));
            float y = cy - (float)(dRB * Math.cos(dAB));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            paint.setTextSize(labelTextSize);
            String strSlope = (int)dBubbleL + "°";
            canvas.drawText(strSlope, x - paint.measureText(strSlope) / 2.0f, y + paint.getTextSize() / 3.0f, paint);
        }
    }

    /**
     * Mode 1 uses the normal background colors; any other value switches to the MxCad background
     * and contrast colors.
     */
    public void setDrawBackground(int bMode)
    {
         backgroundMode = bMode;
    }
}
