package com.melvilor.gis.style;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.ColorPicker;
import com.melvilor.base.widget.CustomTextViewLayoutColor;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;

import app.cad.entity.EntityType;

/**
 * Polygon style: an outline of one colour and width, filled with the same colour at a chosen
 * opacity. Stored as four ints: entity type code, opacity index, colour, size index.
 */
public class FillStyle extends GisStyle implements ColorPicker.OnColorChangeListener, CustomTextViewLayoutSelect.OnItemSelectListener {

	private int alphaIndex = 1;
	private int color = Color.rgb(0x1E, 0x64, 0xE6);
	private int sizeIndex = 0;
	private final int[] alphas = {0, 64, 128, 255};
	private final int[] sizeWidths = {2, 4, 6};
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	@Override
	public View createView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_gis_style_view_polyline, null, false);
		CustomTextViewLayoutColor textViewLayoutColor = (CustomTextViewLayoutColor) view.findViewById(R.id.text_color);
		textViewLayoutColor.setOnColorChangeListener(this);
		textViewLayoutColor.acceptText("" + color);

		CustomTextViewLayoutSelect selectStyle = (CustomTextViewLayoutSelect) view.findViewById(R.id.select_style);
		selectStyle.setTitle(AppHelper.getStringById(R.string.gis_fill_opacity));
		selectStyle.clearItems();
		for (int i = 0; i < alphas.length; i++) {
			selectStyle.addLabelWithId(alphas[i] * 100 / 255 + "%", i);
		}
		selectStyle.selectById(alphaIndex);
		selectStyle.setOnItemSelectListener(this);

		CustomTextViewLayoutSelect selectSize = (CustomTextViewLayoutSelect) view.findViewById(R.id.select_size);
		selectSize.clearItems();
		selectSize.addLabelWithId(AppHelper.getStringById(R.string.string_style_line_size_0), 0);
		selectSize.addLabelWithId(AppHelper.getStringById(R.string.string_style_line_size_1), 1);
		selectSize.addLabelWithId(AppHelper.getStringById(R.string.string_style_line_size_2), 2);
		selectSize.selectById(sizeIndex);
		selectSize.setOnItemSelectListener(this);
		return view;
	}

	@Override
	public void onColorChanged(int color1, int size) {
		color = color1;
		notifyChanged();
	}

	@Override
	public void onItemSelected(View view, String title, int id) {
		if (view.getId() == R.id.select_style) {
			alphaIndex = (id >= 0 && id < alphas.length) ? id : 0;
		} else if (view.getId() == R.id.select_size) {
			sizeIndex = (id >= 0 && id < sizeWidths.length) ? id : 0;
		}
		notifyChanged();
	}

	@Override
	public EntityType getEntityType() {
		return EntityType.ENTITY_TYPE_POLYGON;
	}

	@Override
	public int getDisplayColor() {
		return color;
	}

	public int getFillColor() {
		return (color & 0x00FFFFFF) | (alphas[alphaIndex] << 24);
	}

	@Override
	public void drawEntity(Canvas canvas, float[] points) {
		if (points.length < 4) {
			return;
		}
		Path path = new Path();
		path.moveTo(points[0], points[1]);
		for (int i = 2; i + 1 < points.length; i += 2) {
			path.lineTo(points[i], points[i + 1]);
		}
		path.close();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getFillColor());
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(sizeWidths[sizeIndex]);
		paint.setColor(color);
		canvas.drawPath(path, paint);
	}

	@Override
	public void drawPreview(Canvas canvas) {
		float w = canvas.getWidth();
		float h = canvas.getHeight();
		drawEntity(canvas, new float[] {w / 4, h / 4, w / 4 * 3, h / 4, w / 4 * 3, h / 4 * 3, w / 4, h / 4 * 3});
	}

	@Override
	public byte[] toBytes() {
		byte[] bValue = new byte[16];
		ByteUtils.writeInt(getEntityType().getValue(), bValue, 0);
		ByteUtils.writeInt(alphaIndex, bValue, 4);
		ByteUtils.writeInt(color, bValue, 8);
		ByteUtils.writeInt(sizeIndex, bValue, 12);
		return bValue;
	}

	@Override
	public void fromBytes(byte[] bValue) {
		if (bValue == null || bValue.length < 16) {
			return;
		}
		alphaIndex = ByteUtils.readInt(bValue, 4);
		if (alphaIndex < 0 || alphaIndex >= alphas.length) {
			alphaIndex = 0;
		}
		color = ByteUtils.readInt(bValue, 8);
		sizeIndex = ByteUtils.readInt(bValue, 12);
		if (sizeIndex < 0 || sizeIndex >= sizeWidths.length) {
			sizeIndex = 0;
		}
	}
}
