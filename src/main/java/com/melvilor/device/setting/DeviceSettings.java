package com.melvilor.device.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * The laser, camera and tilt state of the connected receiver, shared by the survey screens, and
 * the drawing of the aim mark on camera frames.
 */
public class DeviceSettings {
    /** The laser is on (toggled by the laser function, or reported by the receiver). */
    public static boolean laserEnabled = false;
    /** The receiver reported the laser target as locked. */
    public static boolean laserLocked = false;
    /** A photo/laser survey screen is open with automatic laser shots. */
    public static boolean laserSurveyEnabled = false;
    /** Points are recorded only when the INS (tilt) state is ready. */
    public static boolean tiltMeasureEnabled = false;
    public static boolean autoSaveEnabled = false;
    public static boolean cameraAimEnabled = false;
    public static boolean showRawPosition = false;
    public static String cameraInfo = "";

    /** The laser aim correction in image pixels, as the receiver stores it. */
    public static int offsetX = 0;
    public static int offsetY = 0;

    /**
     * A copy of the frame with a cross of the color centered on x, y; the frame is left as it is.
     */
    public static Bitmap drawMark(Bitmap frame, int color, int x, int y) {
        Bitmap bitmap = frame.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(2);
        int size = Math.max(10, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 20);
        canvas.drawLine(x - size, y, x + size, y, paint);
        canvas.drawLine(x, y - size, x, y + size, paint);
        return bitmap;
    }

    /**
     * A copy of the frame with the text (size in sp) at textX, textY and the aim mark at the
     * frame's center moved by the aim correction offsetX, offsetY.
     */
    public static Bitmap buildOverlayBitmap(Context context, Bitmap frame, String text, int textSize, int color,
                                            int textX, int textY, int offsetX, int offsetY) {
        Bitmap bitmap = drawMark(frame, color, frame.getWidth() / 2 - 6 + offsetX, frame.getHeight() / 2 + 46 + offsetY);
        if (text != null && !text.isEmpty()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                    context.getResources().getDisplayMetrics()));
            new Canvas(bitmap).drawText(text, textX, textY - paint.ascent(), paint);
        }
        return bitmap;
    }

    /**
     * A copy of the frame with a frame line of the color along its edges.
     */
    public static Bitmap drawBorder(Bitmap frame, int color) {
        Bitmap bitmap = frame.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        new Canvas(bitmap).drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
        return bitmap;
    }
}
