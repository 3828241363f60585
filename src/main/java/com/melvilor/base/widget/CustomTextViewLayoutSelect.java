/*
 * Keeps a list of choices as two parallel lists, valueIds and labels, which stay aligned by index,
 * and shows the label at selectedIndex in the value TextView. Items come from addLabel, addLabels,
 * addLabelArray or addLabelWithId. A choice is made by id, by label text ignoring case, or from
 * the index that CustomInputActivity returns in mode 2. Each way of selecting updates
 * selectedIndex and the shown text, and it also notifies the OnItemSelectListener when asked to;
 * defaultIndex supplies a fallback item when a lookup fails.
 */
package com.melvilor.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.CustomInputActivity;

import java.util.ArrayList;
import java.util.List;

public class CustomTextViewLayoutSelect extends CustomTextViewLayout 
{
	/**
	 * The fallback used by selectByIdAndNotify and selectByText when nothing matches; it is
	 * ignored when out of range.
	 */
	private int defaultIndex = 0;
	
	/**
	 * Interface definition for a callback to be invoked
	 * when an item in this view has been selected.
	 */
	public interface OnItemSelectListener {
		
		/**
		 * Callback method to be invoked when an item in this view has been
		 * selected.
		 *
		 * @param view The view associated with this listener.
		 * @param stringValue the string value of selected item
		 * @param key the key identifying the selected item
		 */
		void onItemSelected(View view, String stringValue, int key);
	}
	
	protected OnItemSelectListener itemSelectListener = null;
	
	public void setOnItemSelectListener(OnItemSelectListener listener)
	{
		this.itemSelectListener = listener;
	}
	
	/**
	 * -1 means nothing is selected. getSelectedId and getText range-check this value, so a stale
	 * one gives -1 and "" instead of an exception.
	 */
	protected int selectedIndex = -1;
	protected ArrayList<Integer> valueIds = new ArrayList<Integer>();
	protected ArrayList<String> labels = new ArrayList<String>();
	
	public CustomTextViewLayoutSelect(Context context) 
	{
		this(context, null);
	}
	
	public CustomTextViewLayoutSelect(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}

	public CustomTextViewLayoutSelect(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	public void addLabel(final String label)
	{
		if (label == null)
		{
			return;
		}
		// Auto ids continue from the last stored id, not the largest: ids [0, 5] give 6 next, and
		// after addLabelWithId("x", 2) the next one is 3.
		if(valueIds.size() <= 0)
		{
			valueIds.add(0);
		}
		else
		{
			valueIds.add(valueIds.get(valueIds.size() - 1) + 1);
		}
		labels.add(label);
	}

	public String getAllLabelString()
	{
		int i;
		String stringList = "";
		int nLabelCount = labels.size();
		for (i = 0; i < nLabelCount; ++i)
		{
			stringList += labels.get(i) + "|";
		}
		
		if (stringList.length() > 0)
		{
			// Drops the trailing separator: labels "A" and "B" give "A|B", and an empty list gives
			// "".
			stringList = stringList.substring(0, stringList.length() - 1);
		}
		
		return stringList;
	}
	
	public String getDetailValue()
	{
		String stringList = "";
		int i;
		int nLabelCount = valueIds.size();
		for (i = 0; i < nLabelCount; ++i)
		{
			// Pairs each id with its label in turn: ids 0 and 1 with labels "A" and "B" give
			// "0|A|1|B".
			stringList += String.valueOf(valueIds.get(i)) + "|" + labels.get(i) + "|";
		}
		
		if (stringList.length() > 0)
		{
			stringList = stringList.substring(0, stringList.length() - 1);
		}
		
		return stringList;
	}
	
	@Override
	public int getSelectedId() 
	{
		if (selectedIndex < 0 || selectedIndex >= valueIds.size())
		{
			return -1;
		}
		
		// The stored id can differ from the index once addLabelWithId or removeItem has been used.
		return valueIds.get(selectedIndex);
	}
	
	@Override
	public String getText()
	{
		if (selectedIndex < 0 || selectedIndex >= labels.size())
		{
			return "";
		}
		
		return labels.get(selectedIndex);
	}

	@Override
	public boolean onIntentResult(Intent data)
	{
		if (data == null)
		{
			return false;
		}

		// A valid index wins; otherwise the "inputValue" text is matched through acceptText.
		int nIndex = data.getIntExtra("selectedIndex", -1);
		if(nIndex >= 0 && nIndex < valueIds.size())
		{
			selectedIndex = nIndex;
			TextView textView = (TextView) contentView.findViewById(R.id.textView_Value);
			textView.setText(labels.get(selectedIndex));
			
			if (selectedIndex < labels.size() && selectedIndex < valueIds.size() && itemSelectListener != null)
			{
				itemSelectListener.onItemSelected(contentView, labels.get(selectedIndex), valueIds.get(selectedIndex));
			}
			return true;
		}
		
		String stringValue = data.getStringExtra("inputValue");
		
		return acceptText(stringValue);
	}
	
	@Override
	public boolean acceptText(final String textString)
	{
		return selectByText(textString, true);
	}
	
	@Override
	public void openEditor() 
	{
		TextView textTitle = (TextView) contentView.findViewById(R.id.textView_Title);
		
		Intent intent = new Intent();
		intent.putExtra("title", textTitle.getText());
		intent.putExtra("mode", 2);
		// Labels are sent in list order, so the returned "selectedIndex" points at the same
		// position in labels and valueIds.
		intent.putStringArrayListExtra("valueList", labels);
		intent.putExtra("selectedIndex", selectedIndex);
		
		intent.setClass(context, CustomInputActivity.class);
		
		int temRequestCode = requestCode;
		if (temRequestCode == -1)
		{
			temRequestCode = contentView.getId() & 0xffff;
		}
		idMap.put(temRequestCode, contentView.getId());
		((Activity) context).startActivityForResult(intent, temRequestCode);
	}
	
	public void addLabels(List<String> labelList)
	{
		int index = 0;
		if (labelList == null)
		{
			return;
		}
		
		// Numbering follows addLabel: the first new item gets the last id plus one, or 0 on an
		// empty list.
		if(valueIds.size() > 0)
		{
			index = valueIds.get(valueIds.size() - 1) + 1;
		}
		
		for (int i = 0; i < labelList.size(); ++i)
		{
			valueIds.add(index);
			labels.add(labelList.get(i));
			index++;
		}
	}
	
	public void addLabelArray(String[] labelArray)
	{
		int index = 0;
		if (labelArray == null)
		{
			return;
		}
		
		if(valueIds.size() > 0)
		{
			index = valueIds.get(valueIds.size() - 1) + 1;
		}
		
		for (int i = 0; i < labelArray.length; ++i)
		{
			valueIds.add(index);
			labels.add(labelArray[i]);
			index++;
		}
	}

	public void clearItems()
	{
		// selectedIndex is left unchanged and the shown text is not cleared.
		valueIds.clear();
		labels.clear();
	}
	
	public void removeItem(int index)
	{
		if (index < 0 || index >= labels.size())
		{
			return;
		}
		// Later items shift down one place. selectedIndex is not adjusted, so after an earlier
		// item is removed it refers to the item that moved into its slot.
		valueIds.remove(index);
		labels.remove(index);
	}
	
	public void addLabelWithId(final String label, int nId)
	{
		if (label == null)
		{
			return;
		}
		
		// Ids given here are not checked for duplicates, and selection by id takes the first
		// match.
		valueIds.add(nId);
		labels.add(label);
	}
	
	public String getLabel(int index)
	{
		// There is no range check, so an index outside the list throws IndexOutOfBoundsException;
		// getIdAt behaves the same way.
		return labels.get(index);
	}
	
	public int getIdAt(int index)
	{
		return valueIds.get(index);
	}

	public boolean selectById(int id)
	{
		return selectByIdAndNotify(id, true);
	}

	public boolean selectByIdAndNotify(int id, boolean notifyListener)
	{
		boolean bFound = false;
		int nCount = valueIds.size();
		for (int i = 0; i < nCount; ++i)
		{
			// Comparing an Integer with an int unboxes it, so this is a value comparison.
			if (valueIds.get(i) == id)
			{
				selectedIndex = i;
				bFound = true;
				break;
			}
		}

		// On a miss, a valid defaultIndex is used, otherwise the first item, so the result is
		// false only for an empty list. For example, with ids [0, 1, 2], defaultIndex 5 and id 9,
		// item 0 is chosen.
		if (!bFound && valueIds.size() > 0 && defaultIndex >= 0 && defaultIndex < valueIds.size())
		{
			selectedIndex = defaultIndex;
			bFound = true;
		}
		else
		{
			if (!bFound && valueIds.size() > 0)
			{
				selectedIndex = 0;
				bFound = true;
			}
		}

		String stringValue = "";
		if (bFound && selectedIndex < labels.size())
		{
			stringValue = labels.get(selectedIndex);
		}

		TextView textView = (TextView) contentView.findViewById(R.id.textView_Value);
		textView.setText(stringValue);

		// The listener fires for the fallback item as well, not only for an exact match.
		if (notifyListener)
		{
			if (selectedIndex >= 0 && selectedIndex < labels.size() && selectedIndex < valueIds.size())
			{
				if (itemSelectListener != null)
				{
					itemSelectListener.onItemSelected(contentView, labels.get(selectedIndex), valueIds.get(selectedIndex));
				}
			}
		}

		return bFound;
	}

	public boolean selectByText(final String text, boolean notifyListener)
	{
		boolean bFound = false;
		String stringText = text;
		if (stringText == null)
		{
			// null is treated as an empty string, which matches only an empty label.
			stringText = "";
		}
		int nCount = labels.size();
		for (int i = 0; i < nCount; ++i)
		{
			if (stringText.equalsIgnoreCase(labels.get(i)))
			{
				selectedIndex = i;
				bFound = true;
				break;
			}
		}

		// Unlike selectByIdAndNotify, there is no fallback to item 0. When nothing matches and
		// defaultIndex is out of range, selectedIndex keeps its previous value.
		if (!bFound && valueIds.size() > 0 && defaultIndex >= 0 && defaultIndex < valueIds.size())
		{
			selectedIndex = defaultIndex;
			bFound = true;
			stringText = labels.get(selectedIndex);
		}

		TextView textView = (TextView) contentView.findViewById(R.id.textView_Value);
		if (selectedIndex >= 0 && selectedIndex < labels.size())
		{
			// In that kept-index case, the unmatched input text is shown rather than the old
			// label.
			textView.setText(stringText);
		}
		else
		{
			textView.setText("");
		}

		if (notifyListener)
		{
			if (selectedIndex < labels.size() && selectedIndex >= 0 && selectedIndex < valueIds.size())
			{
				if (itemSelectListener != null)
				{
					itemSelectListener.onItemSelected(contentView, labels.get(selectedIndex), valueIds.get(selectedIndex));
				}
			}
		}

		return bFound;
	}

	/**
	 * Returns the number of label.
	 * @return The total number of label.
	 */
	public int getCount() 
	{
		return labels.size();
	}

	public void setDefaultIndex(int defaultIndex)
	{
		this.defaultIndex = defaultIndex;
	}
	
	public void setLabelColor(int color)
	{
		TextView textView = (TextView) contentView.findViewById(R.id.textView_Title);
		textView.setTextColor(color);
	}
	
	public void setLabelVisibility(int nVisibility)
	{
		TextView textView = (TextView) contentView.findViewById(R.id.textView_Title);
		textView.setVisibility(nVisibility);
		
		TextView textValue = (TextView) contentView.findViewById(R.id.textView_Value);
		// Hiding the title with GONE left-aligns the value; any other visibility, INVISIBLE
		// included, right-aligns it.
		textValue.setGravity(nVisibility == View.GONE ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	}
}
