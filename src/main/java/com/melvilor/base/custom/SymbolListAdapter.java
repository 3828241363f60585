package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.cad.symbol.SymbolView;
import com.melvilor.software.settings.SystemConfig;

import app.cad.entity.CadBlockEntity;

import java.util.ArrayList;

/**
 * Grid adapter for code symbols: the drawn symbol, its name and its element count. In the
 * selection mode the checked rows are marked by the selected state.
 */
public class SymbolListAdapter extends BaseGridAdapter
{
    static class SymbolViewHolder
    {
        View        itemLayout;
        SymbolView  symbolView;
        TextView    nameText;
        TextView    countText;
    }

    private ArrayList<CadBlockEntity> symbols = null;

    public SymbolListAdapter(Context context, ItemActionListener actionListener, ArrayList<CadBlockEntity> symbols)
    {
        this.context = context;
        this.actionListener = actionListener;
        this.symbols = symbols;
    }

    /** 多选：选择模式下可勾选多项 */
    public void setMultiSelectMode(boolean multiSelect)
    {
        singleChoice = !multiSelect;
    }

    @Override
    public int getCount()
    {
        return symbols.size();
    }

    @Override
    public Object getItem(int position)
    {
        if (position < 0 || position >= symbols.size())
            return null;

        return symbols.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SymbolViewHolder viewHolder = null;

        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_gridview_block_item, null);

            viewHolder = new SymbolViewHolder();
            viewHolder.itemLayout = convertView.findViewById(R.id.grid_item_layout);
            viewHolder.itemLayout.setOnLongClickListener(new OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    if (!isSelectionMode() && longPressEnabled)
                    {
                        setSelectionMode(true);

                        itemClickListener.onClick(v);
                    }
                    return false;
                }
            });
            viewHolder.symbolView = (SymbolView) convertView.findViewById(R.id.symbolView_Symbol);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.textView_Name);
            viewHolder.countText = (TextView) convertView.findViewById(R.id.textView_Label);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (SymbolViewHolder) convertView.getTag();
        }

        viewHolder.itemLayout.setTag(position);
        viewHolder.itemLayout.setOnClickListener(itemClickListener);

        CadBlockEntity symbol = (CadBlockEntity) getItem(position);

        viewHolder.symbolView.setColors(
                SystemConfig.getInstance().getMxCadBackgroundColor(),
                SystemConfig.getInstance().getMxCadBackgroundContrastColor());
        viewHolder.symbolView.setEntityCadBlock(symbol);

        viewHolder.nameText.setText(symbol != null ? symbol.getName() : AppHelper.getStringById(R.string.string_none));
        viewHolder.countText.setText(symbol != null ? TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.label_count), symbol.getElementCount()) : "");

        viewHolder.itemLayout.setSelected(isSelectionMode() ? isItemChecked(position) : selectedPosition == position);

        return convertView;
    }
}
