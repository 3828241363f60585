/*
 * Shows a point symbol in a SymbolView and picks one through CodeSymbolManageActivity. The value
 * is a CadBlockEntity held by the view. It is passed to the activity as bytes and read back either
 * from SymbolLibrary by position or from returned bytes. Text access is not supported, since
 * acceptText returns false and getText returns an empty string, so callers use getEntityCadBlock
 * and setEntityCadBlock.
 */
package com.melvilor.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.alpha.surpro.R;
import com.melvilor.cad.symbol.SymbolLibrary;
import com.melvilor.cad.symbol.SymbolView;
import com.melvilor.project.CodeSymbolManageActivity;

import app.cad.entity.CadBlockEntity;

public class CustomTextViewLayoutPointStyle extends CustomTextViewLayout 
{
	public CustomTextViewLayoutPointStyle(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CustomTextViewLayoutPointStyle(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected int getLayoutView()
	{
		return R.layout.layout_pointstyle_layoutview;
	}

	@Override
	public int getSelectedId()
	{
		return -1;
	}

	@Override
	public boolean onIntentResult(Intent data)
	{
		if (data == null)
		{
			return false;
		}

		// A missing extra gives -1.
		int position = data.getIntExtra("Position", -1);
		CadBlockEntity cadBlockEntity = SymbolLibrary.getInstance().getSymbol(position);
		// A library lookup by "Position" wins; the returned bytes are decoded only when that
		// lookup gives null.
		if (cadBlockEntity == null)
		{
			byte[] buffer = data.getByteArrayExtra("EntityCadBlock");
			if (buffer != null)
			{
				cadBlockEntity = new CadBlockEntity();
				cadBlockEntity.loadFromBytes(buffer);
			}
		}

		SymbolView pointSymbol = (SymbolView) contentView.findViewById(R.id.textView_Value);
		// If neither source yields a block, null is set on the view and the method still returns
		// true.
		pointSymbol.setEntityCadBlock(cadBlockEntity);

		return true;
	}

	@Override
	public boolean acceptText(final String textString)
	{
		return false;
	}

	@Override
	public void setEnabled(boolean enable)
	{
	}

	@Override
	public void openEditor()
	{
		Intent intent = new Intent();

		CadBlockEntity cadBlockEntity = getEntityCadBlock();
		if (cadBlockEntity != null)
		{
			// The block is sent only when one is set; with none, the activity gets no
			// "EntityCadBlock" extra.
			intent.putExtra("EntityCadBlock", cadBlockEntity.toBytes());
		}

		intent.setClass(context, CodeSymbolManageActivity.class);

		// The code is always derived from the view id; the inherited requestCode is not consulted
		// here.
		int temRequestCode = contentView.getId() & 0xffff;

		idMap.put(temRequestCode, contentView.getId());
		((Activity) context).startActivityForResult(intent, temRequestCode);
	}

	@Override
	public String getText()
	{
		return "";
	}

	public CadBlockEntity getEntityCadBlock()
	{
		SymbolView pointSymbol = (SymbolView) contentView.findViewById(R.id.textView_Value);

		return pointSymbol.getEntityCadBlock();
	}

	public void setEntityCadBlock(CadBlockEntity cadBlockEntity)
	{
		SymbolView pointSymbol = (SymbolView) contentView.findViewById(R.id.textView_Value);
		pointSymbol.setEntityCadBlock(cadBlockEntity);
	}

	public void setPointColor(int color)
	{
		SymbolView pointSymbol = (SymbolView) contentView.findViewById(R.id.textView_Value);

		pointSymbol.setPointColor(color);
	}
}
