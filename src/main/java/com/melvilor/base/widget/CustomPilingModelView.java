/*
 * Draws a scaled schematic of three marked points, P, A and B, whose layout is chosen by
 * setDeviceMode; the view redraws whenever the mode changes. All coordinates are offsets from the
 * view centre in multiples of the shorter canvas side, so the figure keeps its proportions at any
 * size. Mode 4 puts A, P and B on a horizontal line; other modes draw a five-sided outline with P
 * at its apex, and modes 0 to 3 add A and B at different spots inside it.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.melvilor.base.AppHelper;

public class CustomPilingModelView extends View {

    /**
     * Selects the layout in onDraw: 4 is the line figure, 0 to 3 place A and B inside the outline,
     * and any other value draws the outline and P without A and B.
     */
    private int deviceMode = 0;

    /**
     * Created on first draw and reused; colour, style and text settings are set again before each
     * use because the same paint serves every shape.
     */
    private Paint paint = null;

    public CustomPilingModelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPilingModelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * No range check; the new value takes effect on the next draw, which invalidate schedules.
     */
    public void setDeviceMode(int mode)
    {
        deviceMode = mode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (null == paint)
        {
            paint = new Paint();
            paint.setAntiAlias(true);
        }

        // Shorter side of the canvas, the unit for every offset and size below; for a 200 by 300
        // view it is 200, so circles have radius 15 and A and B sit 70 px either side of the
        // centre (100, 150).
        final float fLength = Math.min(canvas.getWidth(), canvas.getHeight());

        if (4 == deviceMode)
        {
            paint.setStrokeWidth(AppHelper.dpToPx(2));
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLUE);

            // Joins A and B through P; the filled circles drawn next cover the line ends.
            canvas.drawLine(canvas.getWidth() * 0.5f + - fLength * 0.35f, canvas.getHeight() *0.5f,
                    canvas.getWidth() * 0.5f + fLength * 0.35f, canvas.getHeight() *0.5f,
                    paint);

            // Each circle is filled white first and then outlined, so the line underneath is
            // hidden and the outline colour sets P (green) apart from A and B (black).
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);

            canvas.drawCircle(canvas.getWidth() * 0.5f, canvas.getHeight() *0.5f, fLength * 0.075f, paint);
            canvas.drawCircle(canvas.getWidth() * 0.5f + - fLength * 0.35f, canvas.getHeight() *0.5f, fLength * 0.075f, paint);
            canvas.drawCircle(canvas.getWidth() * 0.5f + fLength * 0.35f, canvas.getHeight() *0.5f, fLength * 0.075f, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GREEN);
            canvas.drawCircle(canvas.getWidth() * 0.5f, canvas.getHeight() *0.5f, fLength * 0.075f, paint);
            paint.setColor(Color.BLACK);
            canvas.drawCircle(canvas.getWidth() * 0.5f - fLength * 0.35f, canvas.getHeight() *0.5f, fLength * 0.075f, paint);
            canvas.drawCircle(canvas.getWidth() * 0.5f + fLength * 0.35f, canvas.getHeight() *0.5f, fLength * 0.075f, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLUE);
            paint.setTextAlign(Paint.Align.CENTER);
            // Text height is a tenth of the side, and a baseline 0.04 of the side below the centre
            // roughly centres each letter in its circle.
            paint.setTextSize(fLength * 0.1f);
            canvas.drawText("A", canvas.getWidth() * 0.5f - fLength * 0.35f, canvas.getHeight() *0.5f + fLength *0.04f, paint);
            paint.setColor(Color.GRAY);
            canvas.drawText("B", canvas.getWidth() * 0.5f + fLength * 0.35f, canvas.getHeight() *0.5f + fLength *0.04f, paint);
            paint.setColor(Color.RED);
            canvas.drawText("P", canvas.getWidth() * 0.5f, canvas.getHeight() *0.5f + fLength *0.04f, paint);

        }
        else
        {
            // Five-point outline closed back to the apex: for a 200 px side centred at (100, 100)
            // the points are (100, 30), (160, 80), (160, 190), (40, 190), (40, 80).
            Path pathCustom = new Path();
            pathCustom.moveTo(canvas.getWidth() * 0.5f, canvas.getHeight() *0.5f - fLength *0.35f);
            pathCustom.lineTo(canvas.getWidth() * 0.5f + fLength *0.3f, canvas.getHeight() *0.5f - fLength *0.1f);
            pathCustom.lineTo(canvas.getWidth() * 0.5f + fLength *0.3f, canvas.getHeight() *0.5f + fLength *0.45f);
            pathCustom.lineTo(canvas.getWidth() * 0.5f - fLength *0.3f, canvas.getHeight() *0.5f + fLength *0.45f);
            pathCustom.lineTo(canvas.getWidth() * 0.5f - fLength *0.3f, canvas.getHeight() *0.5f - fLength *0.1f);
            pathCustom.lineTo(canvas.getWidth() * 0.5f, canvas.getHeight() *0.5f - fLength *0.35f);

            paint.setStrokeWidth(AppHelper.dpToPx(2));
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLUE);
            canvas.drawPath(pathCustom, paint);

            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);

            // Only P at the apex gets a white fill; the A and B circles below are outlined without
            // one.
            canvas.drawCircle(canvas.getWidth() * 0.5f, canvas.getHeight() *0.5f - fLength *0.35f, fLength * 0.075f, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GREEN);
            canvas.drawCircle(canvas.getWidth() * 0.5f, canvas.getHeight() *0.5f - fLength *0.35f, fLength * 0.075f, paint);
            paint.setColor(Color.BLACK);
            // Positions of A and B: modes 0 and 1 use the two bottom spots left and right of
            // centre, mode 2 stacks both on the left and mode 3 both on the right, at the centre
            // line and 0.3 of the side below it. Other values draw neither.
            switch (deviceMode){
                case 0:
                case 1:
                    canvas.drawCircle(canvas.getWidth() * 0.5f - fLength * 0.15f, canvas.getHeight() *0.5f + fLength *0.3f, fLength * 0.075f, paint);
                    canvas.drawCircle(canvas.getWidth() * 0.5f + fLength * 0.15f, canvas.getHeight() *0.5f + fLength *0.3f, fLength * 0.075f, paint);
                    break;

                case 2:
                    canvas.drawCircle(canvas.getWidth() * 0.5f + - fLength * 0.15f, canvas.getHeight() *0.5f + fLength *0.3f, fLength * 0.075f, paint);
                    canvas.drawCircle(canvas.getWidth() * 0.5f + - fLength * 0.15f, canvas.getHeight() *0.5f, fLength * 0.075f, paint);
                    break;

                case 3:
                    canvas.drawCircle(canvas.getWidth() * 0.5f + fLength * 0.15f, canvas.getHeight() *0.5f + fLength *0.3f, fLength * 0.075f, paint);
                    canvas.drawCircle(canvas.getWidth() * 0.5f + fLength * 0.15f, canvas.getHeight() *0.5f, fLength * 0.075f, paint);
                    break;
            }

            paint.setStyle(Paint.Style.FILL);

            paint.setColor(Color.BLUE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(fLength * 0.1f);
            // Labels follow the same spots: mode 1 swaps A and B relative to mode 0, mode 2 puts A
            // in the lower left circle and B above it, and mode 3 puts A in the upper right circle
            // and B below it. A is blue and B grey.
            switch (deviceMode) {
                case 0:
                    canvas.drawText("A", canvas.getWidth() * 0.5f - fLength * 0.15f, canvas.getHeight() *0.5f + fLength *0.34f, paint);
                    paint.setColor(Color.GRAY);
                    canvas.drawText("B", canvas.getWidth() * 0.5f + fLength * 0.15f, canvas.getHeight() *0.5f + fLength *0.34f, paint);

                    break;

                case 1:
                    canvas.drawText("A", canvas.getWidth() * 0.5f + fLength * 0.15f, canvas.getHeight() *0.5f + fLength *0.34f, paint);
                    paint.setColor(Color.GRAY);
                    canvas.drawText("B", canvas.getWidth() * 0.5f - fLength * 0.15f, canvas.getHeight() *0.5f + fLength *0.34f, paint);
                    break;

                case 2:
                    canvas.drawText("A", canvas.getWidth() * 0.5f + - fLength * 0.15f, canvas.getHeight() *0.5f + fLength *0.34f, paint);
                    paint.setColor(Color.GRAY);
                    canvas.drawText("B", canvas.getWidth() * 0.5f + - fLength * 0.15f, canvas.getHeight() *0.5f + fLength *0.04f, paint);
                    break;

                case 3:
                    canvas.drawText("A", canvas.getWidth() * 0.5f + fLength * 0.15f, canvas.getHeight() *0.5f + fLength *0.04f, paint);
                    paint.setColor(Color.GRAY);
                    canvas.drawText("B", canvas.getWidth() * 0.5f + fLength * 0.15f, canvas.getHeight() *0.5f + fLength *0.34f, paint);
                    break;
            }

            paint.setColor(Color.RED);
            // P sits on the apex circle, with its baseline 0.05 of the side below that circle's
            // centre.
            canvas.drawText("P", canvas.getWidth() * 0.5f, canvas.getHeight() *0.5f - fLength *0.3f, paint);
        }
    }
}
