package com.melvilor.device.gnssinfo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * The PRN badge of one satellite cell: a disc in the system colour with the satellite name
 * centred on it.
 */
public class SatePrnView extends View
{
    private Paint	discPaint	= new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint	namePaint	= new Paint(Paint.ANTI_ALIAS_FLAG);
    private String	sateName	= "";

    public SatePrnView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        namePaint.setColor(Color.WHITE);
        namePaint.setTypeface(Typeface.DEFAULT_BOLD);
        namePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setColorAndName(int color, String name)
    {
        discPaint.setColor(color);
        sateName = name;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float radius = Math.min(getWidth(), getHeight()) / 2.0f;
        canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, radius, discPaint);

        // The name takes two fifths of the disc height and sits on its centre line.
        namePaint.setTextSize(radius * 0.8f);
        Paint.FontMetrics metrics = namePaint.getFontMetrics();
        canvas.drawText(sateName, getWidth() / 2.0f, getHeight() / 2.0f - (metrics.ascent + metrics.descent) / 2.0f, namePaint);
    }
}
