/*
 * Shows a color swatch whose value is stored as the text color of the value TextView, and edits it
 * through a ColorPicker dialog. openEditor builds and shows the dialog with this view as its
 * listener. The picker then calls onColorChanged, which paints the swatch, passes the color to an
 * optional outside listener and drops the dialog reference. acceptText and getText carry the color
 * as a decimal integer string, so that text color is the one piece of state both of them read and
 * write.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.ColorPicker;
import com.melvilor.base.NumberParser;

public class CustomTextViewLayoutColor extends CustomTextViewLayout implements ColorPicker.OnColorChangeListener
{
	public CustomTextViewLayoutColor(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}

	public CustomTextViewLayoutColor(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		
		// initialize custom view
		TextView textView = (TextView) contentView.findViewById(R.id.textView_Value);
		// The text is cleared so the row shows only the background color that is set later.
		textView.setText("");
	}

	@Override
	protected int getLayoutView() 
	{
		return R.layout.layout_color_layoutview;
	}

	@Override
	public int getSelectedId() 
	{
		return -1;
	}

	@Override
	public boolean onIntentResult(Intent data) 
	{
		return false;
	}

	@Override
	public boolean acceptText(final String textString)
	{
		TextView textView = (TextView) contentView.findViewById(R.id.textView_Value);
		int color = NumberParser.parseInt(textString);
		textView.setBackgroundColor(color);
		// Text and background get the same color, and getText reads the text color back, so the
		// two must be set together.
		textView.setTextColor(color);
		
		// Returns false even though the swatch has been updated.
		return false;
	}

	@Override
	public void openEditor() 
	{
		int temRequestCode = requestCode;
		if (temRequestCode == -1)
		{
			// With no explicit request code, the low 16 bits of the view id are used: an id of
			// 0x7f0a0123 gives 0x0123, which is 291.
			temRequestCode = contentView.getId() & 0xffff;
		}

		// The picker always starts at black, not at the current swatch color.
		ColorPicker dialog = new ColorPicker(context, Color.BLACK, this, temRequestCode);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0)
			{
				dialog.dismiss();
				// Cancelling dismisses the dialog explicitly and then calls
				// MessageDialog.applyImmersiveToActivity, as dismissDialog does.
				MessageDialog.applyImmersiveToActivity();
			}
		});

		dialog.setExtraView(extraView);

		dialog.show();
		// The dialog is kept so that dismissDialog can close it later.
		colorDialog = dialog;
	}
	
	public void dismissDialog()
	{
		// The null check and the reset below make a second call do nothing.
		if (colorDialog != null)
		{
			colorDialog.dismiss();
			colorDialog = null;
			MessageDialog.applyImmersiveToActivity();
		}
	}

	@Override
	public String getText() 
	{
		// Reports the text color as a signed decimal: opaque red, 0xFFFF0000, gives "-65536".
		return String.valueOf(((TextView) contentView.findViewById(R.id.textView_Value)).getTextColors().getDefaultColor());
	}

	private View extraView = null;
	public void setExtraView(View extraView)
	{
		this.extraView = extraView;
	}
	
	private ColorPicker colorDialog = null;

	private ColorPicker.OnColorChangeListener colorChangeListener = null;

	public void setOnColorChangeListener(ColorPicker.OnColorChangeListener listener)
	{
		colorChangeListener = listener;
	}

	@Override
	public void onColorChanged(int color, int requestCode)
	{
		// The picker calls this with the chosen color; it paints the swatch as acceptText does and
		// forwards the color and requestCode unchanged.
		TextView textView = (TextView) contentView.findViewById(R.id.textView_Value);
		textView.setBackgroundColor(color);
		textView.setTextColor(color);
		
		if (colorChangeListener != null)
		{
			colorChangeListener.onColorChanged(color, requestCode);
		}

		// Once the reference is dropped, dismissDialog no longer acts on this dialog.
		colorDialog = null;
	}
}
