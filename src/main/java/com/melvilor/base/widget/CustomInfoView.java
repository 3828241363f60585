/*
 * Draws a grid of formatted display items straight onto the canvas, one line of text per cell.
 * setItems turns codes into DisplayItemType values, onMeasure sizes the height from the number of
 * rows, and onDraw places each item in its cell, clipped to the cell and squeezed horizontally
 * when the text is too wide. columnCount sets the grid width, and a single column uses a
 * column-major order.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.melvilor.base.AppHelper;
import com.melvilor.survey.display.DisplayItemFormatter;
import com.melvilor.survey.display.DisplayItemType;

import java.util.ArrayList;

public class CustomInfoView extends View {
	/**
	 * This is the column count, which setRowCount changes within the range 1 to maxColumns.
	 */
	private int						columnCount			= 2;	// 可调
	private int						maxColumns			= 10;

	private ArrayList<DisplayItemType>		items				= new ArrayList<DisplayItemType>();
	private Paint						paint				= null;

	private int							textSizeDp			= 18;
	/**
	 * This is the text size in pixels. It also serves as the baseline offset within a cell, and
	 * each row is 1.1 times this value plus linePadding tall.
	 */
	private float						lineHeight			= 0.0f;
	private int							linePadding			= 8;

	private Rect						cellRect			= new Rect();

	public CustomInfoView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public CustomInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	/**
	 * Example: with a cell 200 px wide, a padding of 8 and text 250 px wide, the usable width is
	 * 184. The ratio is then 200/266, about 0.75, so the text draws about 188 px wide. The scale
	 * stays on the canvas until onDraw calls restore.
	 */
	private void drawCellText(Canvas canvas, Rect previewCell, String cellText) {
		float ftWidth = paint.measureText(cellText);
		int nCellLineMax = (previewCell.width() - linePadding * 2);

		// 如果文字可以不被压缩，正常显示到这行结束
		if (ftWidth <= nCellLineMax) {
			// The y value is the text baseline, one lineHeight below the top of the cell.
			canvas.drawText(cellText, previewCell.left + linePadding, previewCell.top + lineHeight, paint);
			return;
		}

		// 压缩文字宽度
		float ratio = previewCell.width() / (ftWidth + linePadding * 2);
		canvas.scale(ratio, 1f, previewCell.left + linePadding, previewCell.top + lineHeight);

		canvas.drawText(cellText, previewCell.left + linePadding, previewCell.top + lineHeight, paint);
	}

	private void initPaint() {
		// 创建文本画笔
		paint = new Paint();
		// 打开抗锯齿
		paint.setAntiAlias(true);

		// 设置画笔的文字大小
		lineHeight = AppHelper.spToPx(getContext(), textSizeDp);
		paint.setTextSize(lineHeight);
		paint.setColor(Color.parseColor("#323232"));
	}

	public void setItems(ArrayList<Integer> itemList) {
		items.clear();
		for (int i = 0; i < itemList.size(); ++i) {
			items.add(DisplayItemType.fromCode(itemList.get(i)));
		}
		// A layout pass is requested because the measured height depends on the number of items.
		this.requestLayout();
		this.invalidate();
	}

	/*
	 * 默认分两列显示，排列顺序：
	 * |---|---|
	 * | 1 | 2 |
	 * | 3 | 4 |
	 */

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (items.size() <= 0) {
			return;
		}

		// Integer division drops any leftover pixels at the right edge.
		int nCellWidth = getWidth() / columnCount;

		for (int i = 0; i < items.size(); ++i) {
			int nRowIndex = 0;
			// In a single column, even indices fill the first rows and odd indices follow them.
			// With 5 items, the rows hold items 0, 2, 4, 1 and 3.
			if (columnCount == 1) {
				if (i % 2 == 1) {
					nRowIndex = (i + items.size()) / 2 / columnCount;
				} else {
					nRowIndex = (i + 1) / 2 / columnCount;
				}

			} else {
                // This equals i / columnCount. With 2 columns, items 0 and 1 land on row 0 and
                // items 2 and 3 on row 1.
                nRowIndex = ((i + 1) % columnCount == 0) ? ((i + 1) / columnCount - 1) : (i + 1) / columnCount;
            }

			int nLeft = (i % columnCount) * nCellWidth;
			int nTop = (int) (nRowIndex * (linePadding + lineHeight * 1.1f));

			// Saving here lets restore undo both the clip and any squeeze scale applied in
			// drawCellText before the next cell is drawn.
			canvas.save();
			cellRect.left = nLeft;
			cellRect.top = nTop;
			cellRect.right = nLeft + nCellWidth;
			cellRect.bottom = (int) (nTop + lineHeight * 1.1f + linePadding);

			canvas.clipRect(cellRect);
			drawCellText(canvas, cellRect, DisplayItemFormatter.getInstance().getDisplayText(items.get(i)));
			canvas.restore();
		}
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int height = 0;
        if (items.size() > 0) {
            // This is the rounded-up quotient, so 5 items in 2 columns make 3 rows.
            int nRowCount = items.size() % columnCount == 0 ? items.size() / columnCount : items.size() / columnCount + 1;
            height =(int) (lineHeight * 1.1f * nRowCount + linePadding * nRowCount);
        }

        // The width is 0 unless the parent gives an exact size, and the computed height is used
        // unless the parent gives an exact height.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : 0, heightMode == MeasureSpec.EXACTLY ? heightSize : height);
    }

    /**
     * This triggers neither layout nor redraw, so the new padding applies from the next measure
     * and draw.
     */
    public void setLinePadding(int padding) {
        linePadding = padding;
	}

	/**
	 * Values outside 1 to maxColumns are ignored. Only a layout pass is requested here.
	 */
	public void setRowCount(int rowCount) {
		if (rowCount <= 0 || rowCount > maxColumns)
			return;

		columnCount = rowCount;
		this.requestLayout();
	}
}
