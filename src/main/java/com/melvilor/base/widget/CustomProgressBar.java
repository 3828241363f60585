/*
 * Draws a bar that fills from the left in proportion to progress and prints either a percentage or
 * the time remaining. maxTimeCount picks the mode: a negative value (the default) treats progress
 * as a percentage, zero draws nothing, and a positive value treats both as seconds and shows a
 * countdown. setMaxTimeCount restarts progress at zero and setProgress clamps it, each triggering
 * a redraw.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.CommandType;

public class CustomProgressBar extends View {

    private int progress = 0;
    /**
     * Total seconds for the countdown; -1 means percent mode and 0 hides the bar.
     */
    private int maxTimeCount = -1;

    private boolean drawText = true;

    private Paint paint = null;

    public CustomProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getProgress()
    {
        return progress;
    }

    public void setMaxTimeCount(int time)
    {
        maxTimeCount = time;
        progress = 0;
        invalidate();
    }

    /**
     * Negative values become 0; the upper clamp to maxTimeCount applies only when it is positive,
     * so percent mode has no upper limit.
     */
    public void setProgress(int progress)
    {
        this.progress = progress;
        if (progress < 0)
            this.progress = 0;
        else if (progress > maxTimeCount && maxTimeCount > 0)
            this.progress = maxTimeCount;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (null == paint)
        {
            paint = new Paint();
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(1);
        }

        // Zero total skips drawing entirely, which also keeps the division below from using zero.
        if (0 == maxTimeCount)
            return;

        float fWidth = getWidth();
        float fHeight = getHeight();

        paint.setStrokeWidth(AppHelper.dpToPx(getContext(), 1));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        RectF rect = new RectF(0, 0, fWidth, fHeight);
        canvas.drawRoundRect(rect, 0, 0, paint);

        paint.setStyle(Paint.Style.FILL);
        // Fill width scales with progress: a 300 px bar with progress 45 of 180 seconds fills 75
        // px, while in percent mode progress 45 fills 135 px.
        if (maxTimeCount <= 0)
            rect.right = rect.left + rect.width() * progress / 100;
        else
            rect.right = rect.left + rect.width() * progress / maxTimeCount;

        // Context.getColor exists from API 23; older devices use a fixed light blue with its alpha
        // masked to 0xBF.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            paint.setColor(AppHelper.currentActivity.getColor(R.color.color_progress));
        }
        else {
            paint.setColor(Color.rgb(48, 200, 255) & 0xBFFFFFFF);
        }
        canvas.drawRoundRect(rect, 0, 0, paint);

        if (drawText) {
            // Text colour contrasts with the fill: red unless the fill's red channel is full, then
            // dark blue; the fallback fill has red 48, so its text is red.
            if ((paint.getColor() & 0xFF0000) != 0xFF0000) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(Color.rgb(23,28,97));
            }

            float sizeText = AppHelper.dpToPx(24);
            paint.setTextSize(sizeText);
            if (maxTimeCount <= 0) {
                canvas.drawText(TextUtil.format2("%d", progress) + "%", fWidth / 2, fHeight / 2 + sizeText / 3, paint);
            } else {
                // Remaining seconds are split into parts: 3725 gives 1:02:05 and 125 gives 2:05,
                // and before any progress a pending message is shown instead. For one device
                // command type only the minute part is printed, which excludes whole hours, so
                // 3725 reads 2 min.
                int restCount = maxTimeCount - progress;
                int nHour = restCount / 3600;
                int nMinute = restCount % 3600 / 60;
                int nSecond = restCount % 60;

                String strInfo;

                if (CommandType.TYPE_COMMAND_TERSUS == DeviceCommand.getInstance().getCommandType()) {
                    strInfo = String.format("%d min", nMinute);
                } else {
                    strInfo = progress <= 0 ? AppHelper.getStringById(R.string.SYS_STATIC_PENDING_REC) : nHour > 0 ? String.format("%d:%02d:%02d", nHour, nMinute, nSecond) : String.format("%d:%02d", nMinute, nSecond);
                }
                canvas.drawText(strInfo, fWidth / 2, fHeight / 2 + sizeText / 3, paint);
            }
        }
    }

    /***
     * 设置文字绘制状态
     *
     * @param bDraw
     *            是否绘制
     */
    public void setDrawText(boolean bDraw) {
        // Does not invalidate, so the change shows on the next redraw.
        drawText = bDraw;
    }
}
