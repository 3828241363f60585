package com.melvilor.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.melvilor.base.AppHelper;

/**
 * Four-direction view of the tilt-sensor calibration: one quarter ring per direction (A top, B
 * right, C bottom, D left) filled by its progress (0-100), the active direction drawn in red, and
 * its label with the current and target angle in the centre.
 */
public class CustomCalibrationView extends View {

    private final int[] progress = new int[4];

    private int currentIndex = -1;

    private String centerText = "";

    private Paint paint = null;

    public CustomCalibrationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCalibrationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCurrentDirection(int index, double currentAngle, double targetAngle, String label)
    {
        currentIndex = index;
        centerText = String.format("%s %.1f°/%.1f°", label, currentAngle, targetAngle);
        invalidate();
    }

    public void setDirectionProgress(int progressA, int progressB, int progressC, int progressD)
    {
        progress[0] = progressA;
        progress[1] = progressB;
        progress[2] = progressC;
        progress[3] = progressD;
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

        final float fLength = Math.min(canvas.getWidth(), canvas.getHeight());
        final float cx = canvas.getWidth() * 0.5f;
        final float cy = canvas.getHeight() * 0.5f;
        RectF ring = new RectF(cx - fLength * 0.4f, cy - fLength * 0.4f, cx + fLength * 0.4f, cy + fLength * 0.4f);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(fLength * 0.08f);
        // Direction i covers the quarter centred on 270 + 90 * i degrees (A at the top).
        for (int i = 0; i < 4; i++)
        {
            float start = 225 + 90 * i;
            paint.setColor(Color.LTGRAY);
            canvas.drawArc(ring, start + 2, 86, false, paint);
            paint.setColor(i == currentIndex ? Color.RED : Color.GREEN);
            canvas.drawArc(ring, start + 2, 86 * Math.max(0, Math.min(100, progress[i])) / 100f, false, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(AppHelper.dpToPx(1));
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(fLength * 0.08f);
        canvas.drawText(centerText, cx, cy + fLength * 0.03f, paint);
    }
}
