package com.melvilor.gis.style;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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

/**
 * Point style: a symbol (circle, square, triangle) of one colour and size. Stored as four ints:
 * entity type code, symbol index, colour, size index.
 */
public class PointStyle extends GisStyle implements ColorPicker.OnColorChangeListener, CustomTextViewLayoutSelect.OnItemSelectListener {

	private int symbolIndex = 0;
	private int color = Color.rgb(0xE6, 0x1E, 0x1E);
	private int sizeIndex = 0;
	private final int[] sizeRadius = {4, 6, 8};
	private final int[] symbolNames = {R.string.string_style_point_0, R.string.string_style_point_1, R.string.string_style_point_2};
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	@Override
	public View createView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_gis_style_view_polyline, null, false);
		CustomTextViewLayoutColor textViewLayoutColor = (CustomTextViewLayoutColor) view.findViewById(R.id.text_color);
		textViewLayoutColor.setOnColorChangeListener(this);
		textViewLayoutColor.acceptText("" + color);

		CustomTextViewLayoutSelect selectStyle = (CustomTextViewLayoutSelect) view.findViewById(R.id.select_style);
		selectStyle.setTitle(AppHelper.getStringById(R.string.string_symbol));
		selectStyle.clearItems();
		for (int i = 0; i < symbolNames.length; i++) {
			selectStyle.addLabelWithId(AppHelper.getStringById(symbolNames[i]), i);
		}
		selectStyle.selectById(symbolIndex);
		selectStyle.setOnItemSelectListener(this);

		CustomTextViewLayoutSelect selectSize = (CustomTextViewLayoutSelect) view.findViewById(R.id.select_size);
		selectSize.setTitle(AppHelper.getStringById(R.string.string_symbol_size));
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
			symbolIndex = (id >= 0 && id < symbolNames.length) ? id : 0;
		} else if (view.getId() == R.id.select_size) {
			sizeIndex = (id >= 0 && id < sizeRadius.length) ? id : 0;
		}
		notifyChanged();
	}

	@Override
	public EntityType getEntityType() {
		return EntityType.ENTITY_TYPE_POINT;
	}

	@Override
	public int getDisplayColor() {
		return color;
	}

	private void drawSymbol(Canvas canvas, float x, float y) {
		float r = sizeRadius[sizeIndex];
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		switch (symbolIndex) {
		case 1:
			canvas.drawRect(x - r, y - r, x + r, y + r, paint);
			break;
		case 2:
			android.graphics.Path path = new android.graphics.Path();
			path.moveTo(x, y - r);
			path.lineTo(x + r, y + r);
			path.lineTo(x - r, y + r);
			path.close();
			canvas.drawPath(path, paint);
			break;
		default:
			canvas.drawCircle(x, y, r, paint);
			break;
		}
	}

	@Override
	public void drawEntity(Canvas canvas, float[] points) {
		for (int i = 0; i + 1 < points.length; i += 2) {
			drawSymbol(canvas, points[i], points[i + 1]);
		}
	}

	@Override
	public void drawPreview(Canvas canvas) {
		drawSymbol(canvas, canvas.getWidth() / 2, canvas.getHeight() / 2);
	}

	@Override
	public byte[] toBytes() {
		byte[] bValue = new byte[16];
		ByteUtils.writeInt(getEntityType().getValue(), bValue, 0);
		ByteUtils.writeInt(symbolIndex, bValue, 4);
		ByteUtils.writeInt(color, bValue, 8);
		ByteUtils.writeInt(sizeIndex, bValue, 12);
		return bValue;
	}

	@Override
	public void fromBytes(byte[] bValue) {
		if (bValue == null || bValue.length < 16) {
			return;
		}
		symbolIndex = ByteUtils.readInt(bValue, 4);
		if (symbolIndex < 0 || symbolIndex >= symbolNames.length) {
			symbolIndex = 0;
		}
		color = ByteUtils.readInt(bValue, 8);
		sizeIndex = ByteUtils.readInt(bValue, 12);
		if (sizeIndex < 0 || sizeIndex >= sizeRadius.length) {
			sizeIndex = 0;
		}
	}
}
