/*
 * A circular progress view. It draws an outer and an inner circle, fills the ring between them
 * clockwise from the top in proportion to posValue over maxValue, and writes a mode-dependent
 * figure or the prompt text in the centre. Callers set mode first, then maxValue, then posValue,
 * because setMaxValue and setPosValue read mode and setPosValue also reads maxValue. Only the
 * value and prompt setters invalidate, so color, background and mode changes show on the next
 * redraw.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.software.settings.SystemConfig;

public class CustomTimerView extends View {
    private String promptText = "";
    private int textColor = 0xffff0000;
    /**
     * 1 gives a black outline, 2 white, and -1 and -2 use colors from SystemConfig; any other
     * value keeps whatever color the paint last had.
     */
    private int drawBackground = 1;
    private int maxValue = 1;
    private int posValue = 0;
    /**
     * 0 shows a percentage, 1 the remaining count, 2 the count, 3 the count with an S suffix, and
     * 98 and 99 the prompt in the centre. Mode 4 counts down through setPosValue and, like any
     * other unlisted value, draws no centre text. Modes of 90 and up skip the bottom prompt.
     */
    private int mode = 1;
    
    private Paint paint = null;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (null == paint) {
            paint = new Paint();
            paint.setTextAlign(Align.CENTER);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(1.0f);
        }
        
        float fWidth = getWidth();
        float fHeight = getHeight();
        
        // With a prompt in a mode under 90, the circle uses only the top four fifths of the height
        // and leaves the bottom fifth for the prompt.
        if (!promptText.isEmpty() && mode < 90)
        {
        	fHeight = getHeight() * 4 / 5.0f;
        }
        
        float fRadius = Math.min(fWidth, fHeight) * 0.45f;
        
        float fCenterX = fWidth / 2.0f;
        float fCenterY = fHeight / 2.0f;
        
        float fPercent = posValue * 1.0f / maxValue;
        // Path.arcTo treats the sweep mod 360, so a full 360 would draw nothing; the cap keeps a
        // finished ring filled. For example, 3 of a maximum of 10 gives 0.3, a 108-degree sweep.
        if (fPercent >= 0.9999)
            fPercent = 0.9999f;
        
        paint.setStyle(Style.STROKE);
        if (drawBackground == 1) {
            paint.setColor(Color.BLACK);
        } else if (drawBackground == 2) {
            paint.setColor(Color.WHITE);
        }else if (drawBackground == -1) {
            paint.setColor(SystemConfig.getInstance().getBackgroundContrastColor());
        } else if (drawBackground == -2) {
            paint.setColor(SystemConfig.getInstance().getMxCadBackgroundContrastColor());
        }
        canvas.drawCircle(fCenterX, fCenterY, fRadius, paint);
        
        RectF rectOutside = new RectF(fCenterX - fRadius, fCenterY - fRadius, 
        		fCenterX + fRadius, fCenterY + fRadius);
        
        Path path = new Path();
        // Angle 270 is the top of the circle. The outer arc runs clockwise, the inner arc runs
        // back to the top, and close joins them into a filled ring segment.
        path.arcTo(rectOutside, 270.0f, fPercent * 360.0f);
        
        float fRadiusInside = fRadius * (mode ==98 ? 0.70f : 0.6f);
        canvas.drawCircle(fCenterX, fCenterY, fRadiusInside, paint);

        RectF rectInside = new RectF(fCenterX - fRadiusInside, fCenterY - fRadiusInside, 
                fCenterX + fRadiusInside, fCenterY + fRadiusInside);

        path.arcTo(rectInside, 270.0f + fPercent * 360.0f, -fPercent * 360.0f);
        path.close();
        
        paint.setStyle(Style.FILL);

        int nTransParentColor = 0xbfffffff;
        
        if (Build.VERSION.SDK_INT >= 23) {
            
            // AppHelper.currentActivity must be set whenever this view draws.
            paint.setColor(AppHelper.currentActivity.getColor(R.color.color_progress));
        }
        else {
            // Color.rgb has alpha 0xff, and the mask lowers it to 0xbf, about 75% opaque.
            paint.setColor(Color.rgb(48, 200, 255) & (nTransParentColor));
        }
        canvas.drawPath(path, paint);
        
        paint.setColor(textColor);
        float fSizePrompt = AppHelper.dpToPx(18);
        if (!promptText.isEmpty() && mode < 90) {
	        paint.setTextSize(fSizePrompt);
	        // The prompt baseline sits half a text size above the bottom edge.
	        canvas.drawText(promptText, fCenterX, getHeight() - fSizePrompt/2, paint);
        }
        paint.setColor(Color.RED);

        String strOut;
        float fSize;
        switch (mode) {
            case 0:
                // Because of the cap, a finished run rounds 99.99 and shows 100%.
                strOut = String.format("%d",(int)Math.rint(fPercent * 100)) + "%";
                fSize = AppHelper.dpToPx(24);
                break;
            case 1:
                strOut = String.format("%d",maxValue - posValue);
                fSize = AppHelper.dpToPx(30);
                break;
            case 2:
                strOut = String.format("%d",posValue);
                fSize = AppHelper.dpToPx(30);
                break;
            case 3:
                strOut = String.format("%dS",posValue);
                fSize = AppHelper.dpToPx(25);
                break;
            case 98:
                strOut = promptText;
                paint.setColor(Color.WHITE);
                fSize = AppHelper.dpToPx(10);
                break;
            case 99:
                strOut = promptText;
                paint.setColor(Color.BLACK);
                fSize = AppHelper.dpToPx(20);
                break;
            default:
                return;
        }

        paint.setTextSize(fSize);
        // Moving the baseline down by a third of the text size roughly centres the text
        // vertically.
        canvas.drawText(strOut, fCenterX, fCenterY + fSize/3, paint);
    }

    public void setDrawBackground(int nDraw) {
        drawBackground = nDraw;
    }

    public CustomTimerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTimerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public void increaseMaxValue(int nValue)
    {
        // posValue is kept, so the filled share shrinks as the total grows.
        maxValue += nValue;
        
        invalidate();
    }
    
    public void setMaxValue(int nMaxValue) {
        maxValue = nMaxValue;
        
        // In mode 3 the count starts full; in every other mode it restarts at 0.
        if (mode == 3)
            posValue = nMaxValue;
        else
            posValue = 0;
        
        invalidate();
    }
    
    public void setPosValue(int nPosValue)
    {
        // Mode 4 stores maxValue minus the given value, so the fill shrinks as the value grows;
        // maxValue must already be set.
        if (mode == 4)
            posValue = maxValue - nPosValue;
        else
            posValue = nPosValue;
        
        invalidate();
    }
    
    public void setTextColor(int color) {
        textColor = color;
    }
    
    public void setPromptTextString(String strPrompt)
    {
        promptText = strPrompt;
        
        invalidate();
    }
    
    
    public void setMode(int nStyle)
    {
        mode = nStyle;
    }
}
