/*
 * Draws an icon chosen by the integer in the view's text instead of drawing the text. setText
 * parses the trimmed text and looks up a bitmap for that type. onDraw then scales the bitmap to a
 * square the size of the canvas's smaller side and centres it. Scaled bitmaps go into one static
 * cache keyed by type value and shared by every instance, so a later view of another size replaces
 * the entry. Text that is empty or not an integer draws no icon.
 */
package com.melvilor.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melvilor.base.AppHelper;
import com.melvilor.base.PointType;

import java.util.HashMap;

@SuppressLint("AppCompatCustomView")
public class PointTypeTextView extends TextView {
    private Paint paint = null;
    private Bitmap typeBitmap  = null;
    /**
     * Integer.MIN_VALUE marks that no type was parsed. Explicit initializers run after the
     * TextView constructor returns, so any state that setText stored during construction is reset
     * here; onDraw's null check then reloads the bitmap.
     */
    private int typeValue = Integer.MIN_VALUE;

    public PointTypeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PointTypeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static class BitmapCache {
        HashMap<Integer, Bitmap> bitmaps = new HashMap<>();

        public Bitmap getBitmap(int key) {
            return bitmaps.get(key);
        }

        public void putBitmap(int key, Bitmap bitmap) {
            bitmaps.put(key, bitmap);
        }
    }

    private static final BitmapCache bitmapCache = new BitmapCache();

    /**
     * A target size of zero or below returns the bitmap unchanged. Otherwise, for example, 100x50
     * scaled to 40x40 uses factors of 0.4 and 0.8 and yields a new filtered bitmap.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int expectedWidth, int expectedHeight) {
        if (expectedWidth > 0 && expectedHeight > 0) {
            int actualWidth = bitmap.getWidth();
            int actualHeight = bitmap.getHeight();
            float scaleWidth = (float) expectedWidth / actualWidth;
            float scaleHeight = (float) expectedHeight / actualHeight;
            if (scaleHeight == 1 && scaleWidth == 1) {
                return bitmap;
            } else {
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                return Bitmap.createBitmap(bitmap, 0, 0, actualWidth, actualHeight, matrix, true);
            }
        } else {
            return bitmap;
        }
    }

    private Bitmap getTypeBitmap() {
        // For example, the text " 12 " parses to 12. On a cache miss the icon resource is loaded
        // but not stored; onDraw stores it.
        String text = getText().toString().trim();
        if (text.isEmpty()) {
            typeValue = Integer.MIN_VALUE;
            return null;
        } else {
            try {
                typeValue = Integer.valueOf(text);
                Bitmap bitmap = bitmapCache.getBitmap(typeValue);
                if (bitmap == null) {
                    bitmap = AppHelper.loadBitmap(PointType.getIconResource(typeValue));
                }
                return bitmap;
            } catch (NumberFormatException ex) {
                typeValue = Integer.MIN_VALUE;
                return null;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }

        if (typeBitmap == null) {
            typeBitmap = getTypeBitmap();
        }

        if (typeBitmap == null) {
            // With no icon, the canvas is filled with color 0, which is fully transparent.
            canvas.drawColor(0);
        } else {
            // For example, a 60x40 canvas gives 40. A bitmap that is not 40x40 is reloaded from
            // the resource before scaling, and in a view of the same size it is drawn at (10, 0).
            int expectedSize = Math.min(canvas.getWidth(), canvas.getHeight());
            if (expectedSize > 0 && (typeBitmap.getWidth() != expectedSize || typeBitmap.getHeight() != expectedSize)) {
                typeBitmap = AppHelper.loadBitmap(PointType.getIconResource(typeValue));
            }
            Bitmap newBitmap = scaleBitmap(typeBitmap, expectedSize, expectedSize);
            // Re-caches when either dimension changed or the type has no entry yet.
            boolean isChanged = newBitmap.getHeight() != typeBitmap.getHeight() || newBitmap.getWidth() != typeBitmap.getWidth();
            boolean isCacheMiss = bitmapCache.getBitmap(typeValue) == null;
            if (isChanged || isCacheMiss) {
                bitmapCache.putBitmap(typeValue, newBitmap);
                typeBitmap = bitmapCache.getBitmap(typeValue);
            }
            canvas.drawBitmap(typeBitmap, (getWidth() - expectedSize) / 2, (getHeight() - expectedSize) / 2, paint);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // The bitmap is recomputed here rather than left to onDraw, because onDraw only reloads it
        // when typeBitmap is null.
        typeBitmap = getTypeBitmap();
        invalidate();
    }
}
