/*
 * Lays out RadioButton children in a grid of columnCount columns and keeps at most one of them
 * checked. addView registers each RadioButton in two parallel lists, the buttons and their view
 * ids, and makes the group their click handler. onClick records the tapped index, requests a
 * layout and notifies the listener. Checked states are not set at click time; onLayout reapplies
 * them, checking a button only when its child position equals checkedIndex. onMeasure sizes the
 * grid from the first child plus margins, and the getters return the selection as a view id or as
 * button text.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class CustomRadioGroup extends ViewGroup implements View.OnClickListener
{
	/**
	 * 列数
	 */
	private int		columnCount = 1;

	/**
	 * 当前选中的序号
	 */
	private int		checkedIndex = -1;
	
	/**
	 * Parallel to values: entry i of both lists describes the same option, and i is also the tag
	 * set on that button in addView.
	 */
	private List<RadioButton>	radioButtons = new ArrayList<RadioButton>();
	
	/**
	 * View id of each registered button, in the order added; getSelectedId and the listener report
	 * these as the option's value.
	 */
	private List<Integer>		values = new ArrayList<Integer>();
	
	public CustomRadioGroup(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public CustomRadioGroup(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
    /**
     * The listener receives the group itself as buttonView, the chosen button's text and its view
     * id.
     */
    public interface OnSelectListener
    {
        void onSelected(View buttonView, String label, int value);
    }

	private OnSelectListener listener 	= null;
	/**
	 * Written and read only in setEnabled, where it carries the new state to every registered
	 * button.
	 */
	private boolean 	enabledState	= true;		// 启用状态
	
	/**
	 * Fires only when a listener is set and checkedIndex falls inside the lists; -1, meaning
	 * nothing chosen, sends nothing.
	 */
	private void notifySelection()
	{
		boolean checked		= (checkedIndex > -1 && checkedIndex < values.size());
		
		if (null != listener && checked)
		{
			String label = radioButtons.get(checkedIndex).getText().toString();
			
			listener.onSelected(this, label, values.get(checkedIndex));
		}
		
	}
	
	/**
	 * Children that are not RadioButtons are left untouched.
	 */
	private void setChildChecked(View child, boolean checked)
	{
		  if (child instanceof RadioButton){
			  RadioButton rButton = (RadioButton) child;
			  rButton.setChecked(checked);
		  }
	}
	
    /**
     * onMeasure and onLayout cast each child's params to MarginLayoutParams, so children inflated
     * from XML must be given this type.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) 
    {
        return new MarginLayoutParams(getContext(), attrs);
    }

	@Override
	public void addView(View child, int index, LayoutParams params)
	{
		// Every RadioButton child becomes an option: its tag is its index, its value its view id,
		// and a tap on it reaches onClick.
		if (child instanceof RadioButton)
		{
			child.setTag(radioButtons.size());
			child.setOnClickListener(this);
			radioButtons.add((RadioButton) child);
			values.add(child.getId());
		}
		super.addView(child, index, params);
	}
    
	/**
	 * selected checkedid
	 */
	public int getSelectedId() 
	{
		// Returns -1 when nothing is selected or the index is outside the list.
		boolean checked		= (checkedIndex > -1 && checkedIndex < values.size());
		return checked ? values.get(checkedIndex) : -1;
	}

	/**
	 * selected label
	 */
	public String getSelectedLabel() 
	{
		boolean checked		= (checkedIndex > -1 && checkedIndex < values.size());
		// An empty string means no selection.
		return checked ? radioButtons.get(checkedIndex).getText().toString() : "";
	}
	
	public int getSize()
	{
		// Reports the number of registered buttons, not getChildCount, so non-RadioButton children
		// are not counted.
		return (null == values) ? 0 : values.size();
	}
	
	@Override
	public void onClick(View v) 
	{		
		if (v instanceof RadioButton)
		{
			// The tag is the list index set in addView. The other buttons are unchecked only in
			// the next onLayout, which requestLayout schedules, and listeners run after the index
			// changes.
			checkedIndex = (Integer) v.getTag();
			requestLayout();
			notifySelection();
		}
	}

	@Override
	protected void onLayout(boolean ischanged, int left, int top, int right, int bottom) 
	{
		// Example: width 600 and 3 columns give columnSize 200; child 4 lands in column 1 and row
		// 1, at left 200 + leftMargin and top (height + top + bottom margins) + topMargin.
		int childCount = getChildCount();
		int screenWidth = getWidth();
		int columnSize = screenWidth / columnCount;
		
		for (int i=0; i < childCount; i++) 
		{
			View childView = (View) getChildAt(i);
			if (childView instanceof RadioButton) 
			{
				// This is where selection becomes visible: exactly the child whose position equals
				// checkedIndex is checked and every other button is unchecked.
				setChildChecked(childView, i == checkedIndex);
				
				MarginLayoutParams params = (MarginLayoutParams) childView.getLayoutParams();
				
				int childWidth = 0, cl = 0, ct = 0;
				childWidth = childView.getMeasuredWidth();
				cl = params.leftMargin;
				cl += params.rightMargin;
				ct = childView.getMeasuredHeight();
				ct += params.topMargin;// top
				ct += params.bottomMargin;// 子项bottom+top
				// Overwrites the margin sum from above; the x offset uses only the column slot
				// plus leftMargin.
				cl = (i % columnCount) * columnSize + params.leftMargin;
				ct = (i / columnCount) * ct + params.topMargin;
				childView.layout(cl, ct, cl + childView.getMeasuredWidth(),
						ct + childView.getMeasuredHeight());

			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int w = 0, h = 0;
		int wSpecModel = MeasureSpec.getMode(widthMeasureSpec);
		int hSpecModel = MeasureSpec.getMode(heightMeasureSpec);
		int wm = MeasureSpec.getSize(widthMeasureSpec);
		int hm = MeasureSpec.getSize(heightMeasureSpec);

		measureChildren(widthMeasureSpec, heightMeasureSpec);

		// With no children, w and h stay 0 unless the spec is EXACTLY.
		if (getChildCount() > 0) 
		{
			View childView = getChildAt(0);
			measureChild(childView, widthMeasureSpec, heightMeasureSpec);
			MarginLayoutParams params = (MarginLayoutParams) childView.getLayoutParams();
			
			int childWidth = 0, ch = 0;
			childWidth = childView.getMeasuredWidth();
			childWidth += params.leftMargin;// 子项left+right
			childWidth += params.rightMargin;
			ch = childView.getMeasuredHeight();
			ch += params.topMargin;// top
			ch += params.bottomMargin;// 子项bottom+top
			
			// Example: 5 children in 2 columns give (5 + 1) / 2 = 3 rows; width assumes every
			// child is as wide as the first.
			w = childWidth * columnCount;
			// 行数 = 子项数 / 列数，向上取整
			h = ch * ((getChildCount() + columnCount - 1) / columnCount);
		}

		// An exact size from the parent replaces the computed one in each dimension separately.
		if (wSpecModel == MeasureSpec.EXACTLY) 
		{
			w = wm;
		}
		if (hSpecModel == MeasureSpec.EXACTLY) 
		{
			h = hm;
		}

		setMeasuredDimension(w, h);
	}

	@Override
	public void setEnabled(boolean enabled) 
	{
		super.setEnabled(enabled);
		enabledState = enabled;
		
		// 如果RadioGroup的layout设置了"enabled=false"，也对RadioButton的"enabled"状态设置
		for (RadioButton radioButton : radioButtons)
		{
			radioButton.setEnabled(enabledState);
		}
		
		// Schedules a new layout pass after the buttons' enabled state changes.
		requestLayout();
	}

	/**
	 * 选择监听器
	 */
	public void setOnCheckedChangeListener(OnSelectListener listenerl) 
	{
		// Only one listener is held; a later call replaces it, and passing null stops
		// notifications.
		listener = listenerl;
	}
	/**
	 * 每行的列数
	 */
	public void setRowCount(int rowcount) {
		// Sets columnCount, which onMeasure and onLayout divide by; values below 1 are ignored, so
		// the divisor stays at least 1.
		if (rowcount > 0) {
			columnCount = rowcount;
		}
	}

}
