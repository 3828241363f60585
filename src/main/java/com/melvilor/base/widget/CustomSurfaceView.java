/*
 * Sizes a SurfaceView to a ratio within the screen. adjustSizeToRatio fits the largest box of that
 * ratio inside the display and writes it into the view's current layout params.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

	public class CustomSurfaceView extends SurfaceView
	{
		
		public CustomSurfaceView(Context context, AttributeSet attrs)
		{
			super(context,attrs);
		}
		
		public CustomSurfaceView(Context context, AttributeSet attrs, int defstyle)
		{
			super(context,attrs,defstyle);
		}

		public void adjustSizeToRatio(int nRatioX,int nRatioY)
		{
			ViewGroup.LayoutParams layParam = getLayoutParams(); 
	        // With no layout params set, nothing is resized.
	        if(layParam == null)
	        	return;
	        
	        int nWidth = getContext().getResources().getDisplayMetrics().widthPixels;
	        int nHeight = getContext().getResources().getDisplayMetrics().heightPixels;
	        // In portrait, 1080x1920 with nRatioX 4 and nRatioY 3 gives a new height of 1080*4/3 =
	        // 1440, which fits under 1920, so the view becomes 1080x1440. Integer division
	        // truncates, and a zero divisor throws ArithmeticException.
	        if (nWidth < nHeight)
	        {
	        	int nNewHeight = nWidth * nRatioX / nRatioY;
	        	if (nHeight > nNewHeight)
	        	{
	        		nHeight = nNewHeight;
	        	}
	        	else
	        	{
	        		nWidth = nHeight * nRatioY / nRatioX;
	        	}
	        }
	        else
	        {
	        	// In landscape, 1920x1080 with the same ratio gives a new width of 1440, so the
	        	// view becomes 1440x1080.
	        	int nNewWidth = nHeight * nRatioX / nRatioY;
	        	if (nWidth > nNewWidth)
	        	{
	        		nWidth = nNewWidth;
	        	}
	        	else
	        	{
	        		nHeight = nWidth * nRatioY / nRatioX;
	        	}

	        }
	        
	        layParam.width = nWidth;
	        layParam.height = nHeight;
	    	setLayoutParams(layParam);
		}
	}
