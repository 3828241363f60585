/*
 * Edits and renders a polyline style made of a colour, one of four line patterns (solid or one of
 * three dash lengths) and one of three stroke widths. createView builds the editor and registers
 * this object as listener for the colour picker and both selectors, and each change updates a
 * field and then calls notifyChanged. drawEntity and drawPreview copy the colour and width into
 * one shared Paint and hand the points to the DrawStyle chosen by styleIndex, which sets stroke
 * mode and path effect before drawing. toBytes and fromBytes keep the same state as four 4-byte
 * integers.
 */
package com.melvilor.gis.style;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.ColorPicker;
import com.melvilor.base.widget.CustomTextViewLayoutColor;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;

import app.cad.entity.EntityType;

public class PolylineStyleView extends GisStyle implements ColorPicker.OnColorChangeListener, CustomTextViewLayoutSelect.OnItemSelectListener {

	private int  styleIndex  = 0;
	/**
	 * An entry's position in this array is the style id shown in the selector and the value stored
	 * by toBytes, so reordering the array changes how saved styles are read back.
	 */
	protected DrawStyle[] styles = {new SolidLineStyle(), new DashLineShortStyle(), new DashLineMediumStyle(), new DashLineLongStyle()};

	private int      color = Color.rgb(0x0F, 0xC8, 0x4B);

	private int  sizeIndex = 0;
	/**
	 * Stroke widths picked by sizeIndex; the size selector adds exactly the ids 0, 1 and 2 to
	 * match these three entries.
	 */
	private final int[] sizeWidths = {2,4,6};
	
	private View inflatedView;
	
	/**
	 * Shared by all four inner styles; each draw resets stroke mode and path effect, otherwise a
	 * dash effect left by an earlier style would carry over.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused buffer for the single preview segment, so drawPreview allocates nothing per call.
	 */
	private float[] linePoints = new float[4];
	
	/**
	 * The size argument is not used; only the colour is stored.
	 */
	@Override
	public void onColorChanged(int color1, int size) {
		setColor(color1);
		notifyChanged();
	}
	
	@Override
	public View createView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflatedView = inflater.inflate(R.layout.layout_gis_style_view_polyline, null, false);
		
		CustomTextViewLayoutColor textViewLayoutColor = (CustomTextViewLayoutColor)inflatedView.findViewById(R.id.text_color);
		textViewLayoutColor.setOnColorChangeListener(this);
		// The colour reaches the widget as the decimal text of its int value.
		textViewLayoutColor.acceptText("" + getColor());
		
		CustomTextViewLayoutSelect selectStyle = (CustomTextViewLayoutSelect)inflatedView.findViewById(R.id.select_style);
		selectStyle.clearItems();
		// Each label's id is its array index, so onItemSelected can pass the id straight to
		// setStyleIndex.
		for (int i = 0; i < styles.length; i++) {
			selectStyle.addLabelWithId(styles[i].getName(), i);
		}
		selectStyle.selectById(getStyleIndex());
		selectStyle.setOnItemSelectListener(this);

		CustomTextViewLayoutSelect selectSize = (CustomTextViewLayoutSelect)inflatedView.findViewById(R.id.select_size);
		selectSize.clearItems();
		selectSize.addLabelWithId(AppHelper.getStringById(R.string.string_style_line_size_0), 0);
		selectSize.addLabelWithId(AppHelper.getStringById(R.string.string_style_line_size_1), 1);
		selectSize.addLabelWithId(AppHelper.getStringById(R.string.string_style_line_size_2), 2);
		selectSize.selectById(getSizeIndex());
		selectSize.setOnItemSelectListener(this);
		
		return inflatedView;
	}

	@Override
	public EntityType getEntityType() {
		return EntityType.ENTITY_TYPE_POLYLINE;
	}

	@Override
	public int getDisplayColor() {
		return color;
	}

	@Override
	public void onItemSelected(View view, String title,	int id) {
		if (view.getId() == R.id.select_style) {
			setStyleIndex(id);
		}
		else if (view.getId() == R.id.select_size) {
			setSizeIndex(id);
		}
		
		// Runs for any view, including one that matches neither id.
		notifyChanged();
	}

	private class SolidLineStyle implements DrawStyle {
		@Override
		public void draw(Canvas canvas, float[] points) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setPathEffect(null);

			drawSegments(canvas, points);
		}

		/**
		 * Expects an even count of at least four floats, read as x,y pairs of consecutive
		 * vertices; four floats are already one segment, and longer lists are expanded into one
		 * x1,y1,x2,y2 group per segment.
		 */
		protected void drawSegments(Canvas canvas, float[] points) {
			if (points.length == 4) {
				canvas.drawLines(points, paint);
			} else {
				// A polyline of k vertices has n = 2k floats and k-1 segments, so it needs 4(k-1)
				// = 2n-4 floats; for 3 vertices, n = 6 gives 8 floats.
				float[] linePoints = new float[points.length * 2 - 4];

				// 计算有序点对
				linePoints[0] = points[0];
				linePoints[1] = points[1];
				linePoints[2] = points[2];
				linePoints[3] = points[3];

				// Each pass copies one vertex pair into slot 2i; for n = 6, i = 2 copies
				// points[2..5] to linePoints[4..7] and the loop stops at i = 4.
				for (int i = 2; i < points.length - 3; i += 2) {
					linePoints[i * 2 + 0] = points[i + 0];
					linePoints[i * 2 + 1] = points[i + 1];
					linePoints[i * 2 + 2] = points[i + 2];
					linePoints[i * 2 + 3] = points[i + 3];
				}

				canvas.drawLines(linePoints, paint);
			}
		}

		public String getName() {
			return AppHelper.getStringById(R.string.string_style_line_0);
		}
	};

	private class DashLineShortStyle extends SolidLineStyle {
		/**
		 * Intervals are the on and off lengths with phase 0; the two longer styles use 10 and 20.
		 */
		DashPathEffect dashEffect = new DashPathEffect(new float[]{5, 5}, 0);
			
		@Override
		public void draw(Canvas canvas, float[] points) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setPathEffect(dashEffect);
			
			drawSegments(canvas, points);
		}

		public String getName() {
			// The three dash styles share one label and differ only by the appended digit.
			return AppHelper.getStringById(R.string.string_style_line_1) + "1";
		}
	};

	private class DashLineMediumStyle extends SolidLineStyle {
		DashPathEffect dashEffect = new DashPathEffect(new float[]{10, 10}, 0);
		
		@Override
		public void draw(Canvas canvas, float[] points) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setPathEffect(dashEffect);
	
			drawSegments(canvas, points);
		}

		public String getName() {
			return AppHelper.getStringById(R.string.string_style_line_1) + "2";
		}
	};

	private class DashLineLongStyle extends SolidLineStyle {
		DashPathEffect dashEffect = new DashPathEffect(new float[]{20, 20}, 0);
		
		@Override
		public void draw(Canvas canvas, float[] points) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setPathEffect(dashEffect);

			drawSegments(canvas, points);
		}

		public String getName() {
			return AppHelper.getStringById(R.string.string_style_line_1) + "3";
		}
	};
	
	@Override
	public void drawEntity(Canvas canvas, float[] points) {
		paint.setColor(getColor());
		// The setters keep sizeIndex and styleIndex inside their arrays, so these lookups stay in
		// bounds.
		paint.setStrokeWidth(sizeWidths[getSizeIndex()]);

		styles[styleIndex].draw(canvas, points);
	}

	@Override
	public void drawPreview(Canvas canvas) {
		paint.setColor(getColor());
		paint.setStrokeWidth(sizeWidths[getSizeIndex()]);

		// Integer division places a horizontal line across the middle half; a 400 by 100 canvas
		// gives x from 100 to 300 at y = 50.
		linePoints[0] = canvas.getWidth() / 4;
		linePoints[1] = canvas.getHeight() / 2;
		linePoints[2] = canvas.getWidth() / 4 * 3;
		linePoints[3] = canvas.getHeight() / 2;
		
		styles[styleIndex].draw(canvas, linePoints);
	}

	public PolylineStyleView() {
	}

	@Override
	public byte[] toBytes() {
		// Layout: entity type, style index, colour and size index, written with ByteUtils.writeInt
		// at offsets 0, 4, 8 and 12.
		byte[] bValue = new byte[16];
		int index = 0;

		// entity type
		ByteUtils.writeInt(getEntityType().getValue(), bValue, index);
		index += 4;

		// style
		ByteUtils.writeInt(getStyleIndex(), bValue, index);
		index += 4;

		// color
		ByteUtils.writeInt(getColor(), bValue, index);
		index += 4;

		// size
		ByteUtils.writeInt(getSizeIndex(), bValue, index);

		return bValue;
	}

	@Override
	public void fromBytes(byte[] bValue) {
		// Null or short input returns early and leaves the current style unchanged.
		if (bValue == null || bValue.length < 16) {
			return;
		}

		// The first int, the entity type, is skipped rather than checked.
		int startIndex = 0;

		// style
		startIndex += 4;
		setStyleIndex(ByteUtils.readInt(bValue, startIndex));
		startIndex += 4;

		// color
		setColor(ByteUtils.readInt(bValue, startIndex));
		startIndex += 4;

		// size
		setSizeIndex(ByteUtils.readInt(bValue, startIndex));
	}

	public int getColor() {
		return color;
	}

	public int getStyleIndex() {
		return styleIndex;
	}

	public int getSizeIndex() {
		return sizeIndex;
	}
	public void setColor(int color) {
		this.color = color;
	}

	public void setStyleIndex(int styleIndex) {
		// Out-of-range values, for example 7 read from stored bytes, fall back to 0, the solid
		// style, instead of throwing.
		if (styleIndex >= 0 && styleIndex < styles.length) {
			this.styleIndex = styleIndex;
		}
		else {
			this.styleIndex = 0;
		}
	}

	public void setSizeIndex(int sizeIndex) {
		// Same fallback: anything outside 0..2 selects the first width.
		if (sizeIndex >= 0 && sizeIndex < sizeWidths.length) {
			this.sizeIndex = sizeIndex;
		}
		else {
			this.sizeIndex = 0;
		}
	}
}
