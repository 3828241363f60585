package com.melvilor.base.custom;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alpha.surpro.R;
import com.melvilor.base.StringSplitter;
import com.melvilor.project.config.PointSurveyConfig;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Quick code cells, nine to a page (the digit keys 1..9 pick a cell of the current page). The
 * codes are kept in PointSurveyConfig as "name|value|note" entries separated by ","; the text
 * survey keeps its own list. The last cell is the empty "add" slot.
 */
public class CustomCodeGridAdapter extends RecyclerView.Adapter<CustomCodeGridAdapter.CodeViewHolder>
{
	public static final int PAGE_SIZE = 9;

	public interface OnItemClickListener
	{
		void onItemClick(QuickCodeItem item);
	}

	public interface OnLongPressListener
	{
		boolean onLongPress();
	}

	public static class QuickCodeItem
	{
		public String	name	= "";
		public String	value	= "";
		public String	note	= "";

		QuickCodeItem(String name, String value, String note)
		{
			this.name = name == null ? "" : name;
			this.value = value == null ? "" : value;
			this.note = note == null ? "" : note;
		}
	}

	static class CodeViewHolder extends RecyclerView.ViewHolder
	{
		final TextView textView;

		CodeViewHolder(View itemView, TextView textView)
		{
			super(itemView);
			this.textView = textView;
		}
	}

	private final boolean				textCode;
	private ArrayList<QuickCodeItem>	codeList			= new ArrayList<>();
	private int							currentPage			= 0;
	private boolean						dragMode			= false;
	private OnItemClickListener			itemClickListener	= null;
	private OnLongPressListener			longPressListener	= null;
	private View.OnTouchListener		itemTouchListener	= null;

	/** textCode: the list of the text survey, else the one of the point survey */
	public CustomCodeGridAdapter(boolean textCode)
	{
		this.textCode = textCode;
		String strList = textCode ? PointSurveyConfig.getInstance().getTextQuickCodeList() : PointSurveyConfig.getInstance().getQuickCodeList();
		StringSplitter codeSplitter = new StringSplitter();
		StringSplitter fieldSplitter = new StringSplitter();
		codeSplitter.split(strList, ",");
		for (int i = 0; i < codeSplitter.getCount(); ++i)
		{
			String str = codeSplitter.getString(i);
			if (str.isEmpty())
			{
				continue;
			}
			if (str.indexOf('|') >= 0)
			{
				fieldSplitter.split(str, "\\|");
				codeList.add(new QuickCodeItem(fieldSplitter.getString(0), fieldSplitter.getString(1), fieldSplitter.getString(2)));
			}
			else
			{
				codeList.add(new QuickCodeItem(str, str, ""));
			}
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener)
	{
		this.itemClickListener = listener;
	}

	public void setOnLongPressListener(OnLongPressListener listener)
	{
		this.longPressListener = listener;
	}

	public void setItemTouchListener(View.OnTouchListener listener)
	{
		this.itemTouchListener = listener;
	}

	public boolean isDragMode()
	{
		return dragMode;
	}

	public void setDragMode(boolean dragMode)
	{
		this.dragMode = dragMode;
		notifyDataSetChanged();
	}

	/** the codes and the "add" slot */
	public int getPageCount()
	{
		return codeList.size() / PAGE_SIZE + 1;
	}

	public int getCurrentPage()
	{
		return currentPage;
	}

	public void setCurrentPage(int page)
	{
		if (page >= 0 && page < getPageCount())
		{
			currentPage = page;
		}
	}

	/** 当前页的第index项，"添加"项的值为空；没有该项时返回null */
	public QuickCodeItem getItem(int index)
	{
		if (index < 0 || index >= getItemCount())
		{
			return null;
		}
		int pos = currentPage * PAGE_SIZE + index;
		return pos < codeList.size() ? codeList.get(pos) : new QuickCodeItem("", "", "");
	}

	public String getCodeValueList()
	{
		String strList = "";
		for (int i = 0; i < codeList.size(); i++)
		{
			QuickCodeItem item = codeList.get(i);
			strList += (i > 0 ? "," : "") + item.name + "|" + item.value + "|" + item.note;
		}
		return strList;
	}

	public void addItem(String name, String value, String note)
	{
		codeList.add(new QuickCodeItem(name, value, note));
		saveList();
	}

	/** index: position in the current page */
	public void updateItem(int index, String name, String value, String note)
	{
		int pos = currentPage * PAGE_SIZE + index;
		if (pos >= 0 && pos < codeList.size())
		{
			codeList.set(pos, new QuickCodeItem(name, value, note));
			saveList();
		}
	}

	/** Drag of a cell in the current page; the "add" slot stays last. */
	public void moveItem(int fromPosition, int toPosition)
	{
		int from = currentPage * PAGE_SIZE + fromPosition;
		int to = currentPage * PAGE_SIZE + toPosition;
		if (fromPosition < 0 || toPosition < 0 || from >= codeList.size() || to >= codeList.size())
		{
			return;
		}
		if (from < to)
		{
			for (int i = from; i < to; i++)
			{
				Collections.swap(codeList, i, i + 1);
			}
		}
		else
		{
			for (int i = from; i > to; i--)
			{
				Collections.swap(codeList, i, i - 1);
			}
		}
		notifyItemMoved(fromPosition, toPosition);
	}

	/** The order set by dragging is kept when the screen closes. */
	public void release()
	{
		saveList();
	}

	private void saveList()
	{
		if (textCode)
		{
			PointSurveyConfig.getInstance().setTextQuickCodeList(getCodeValueList());
		}
		else
		{
			PointSurveyConfig.getInstance().setQuickCodeList(getCodeValueList());
		}
		PointSurveyConfig.getInstance().saveConfig();
	}

	@Override
	public int getItemCount()
	{
		return Math.min(PAGE_SIZE, codeList.size() + 1 - currentPage * PAGE_SIZE);
	}

	@NonNull
	@Override
	public CodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_gridview_menu_grid_item, parent, false);
		TextView textView = new TextView(parent.getContext());
		textView.setGravity(Gravity.CENTER);
		itemView.addView(textView);
		return new CodeViewHolder(itemView, textView);
	}

	@Override
	public void onBindViewHolder(@NonNull CodeViewHolder holder, int position)
	{
		final QuickCodeItem item = getItem(position);
		// 数字键快捷标记
		holder.textView.setText(item.value.isEmpty() ? "+" : (position + 1) + " " + (item.name.isEmpty() ? item.value : item.name));
		holder.itemView.setOnTouchListener(itemTouchListener);
		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!dragMode && itemClickListener != null)
				{
					itemClickListener.onItemClick(item);
				}
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				return longPressListener != null && longPressListener.onLongPress();
			}
		});
	}
}
