/*
 * Lists CadDrawLibrary entries in a grid whose rows show a name, an optional gray file path and an
 * optional count, with action buttons on the selected row. Items with a code below 256 are treated
 * as presets. isPresetItem reports them, their checkbox stays hidden in selection mode, and when
 * selected they are offered only the apply action. Only the row at the inherited selectedPosition
 * shows its button bar. Its buttons call the ItemActionListener without a position, and every
 * other row has its button listeners cleared.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.project.CadDrawLibrary;

import java.util.ArrayList;

public class ProjectItemAdapter extends BaseGridAdapter
{
	private ArrayList<CadDrawLibrary> 	projectPoints = null;
	
	public ProjectItemAdapter(Context context, ItemActionListener listener, ArrayList<CadDrawLibrary> project_points) 
	{
        super();
        
        // Starts outside selection mode, so checkboxes stay hidden until the inherited mode is
        // switched on.
        selectionMode = false;
        this.actionListener = listener;
        
		this.context = context;
		projectPoints = project_points;
	}
	
	@Override
	public boolean isPresetItem(int position)
	{
		// Any code below 256, such as 12, counts as preset. Codes of 256 and above, such as 300,
		// do not.
		final CadDrawLibrary item = (CadDrawLibrary) getItem(position);
		return item.code < 256;
	}

	@Override
	public int getCount() 
	{
		return projectPoints.size();
	}

	@Override
	public Object getItem(int position) 
	{
		if (position >=0 && position < projectPoints.size())
		{
			return projectPoints.get(position);
		}
		return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{		
		ItemViewHolder		itemViewHolder;
		
		if (convertView == null) 
		{		
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_gridview_common_item, null);

			itemViewHolder = new ItemViewHolder();
			
			itemViewHolder.checkBox	= (CheckBox) convertView.findViewById(R.id.checkButton_Value);
			itemViewHolder.itemLayout = convertView.findViewById(R.id.grid_item_layout);
			itemViewHolder.nameView = (TextView) convertView.findViewById(R.id.textView_Name);
			itemViewHolder.labelText = (TextView) convertView.findViewById(R.id.textView_Label);
			itemViewHolder.valueLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_Value);
			itemViewHolder.buttonLayout = convertView.findViewById(R.id.linearLayout_ItemButton);
			itemViewHolder.editButton = convertView.findViewById(R.id.button_Edit);
			itemViewHolder.deleteButton = convertView.findViewById(R.id.button_Delete);
			itemViewHolder.shareButton = convertView.findViewById(R.id.button_Share);

			itemViewHolder.applyButton = convertView.findViewById(R.id.button_Apply);
			
			// The share column is made visible once, when the row is inflated. Whether the share
			// button itself is shown is decided on each bind.
			View shareLayout= convertView.findViewById(R.id.linearLayout_Share);
			shareLayout.setVisibility(View.VISIBLE);

			convertView.setTag(itemViewHolder);
		}
		else 
		{
        	itemViewHolder = (ItemViewHolder)convertView.getTag();
		}
		
		final CadDrawLibrary item = (CadDrawLibrary) getItem(position);
		if (item == null)
		{
			// An out-of-range position yields null here instead of a row.
			return null;
		}
				
		// The checkbox is hidden outside selection mode and for preset codes. In selection mode,
		// code 300 shows the box and code 12 does not. The checked state is refreshed only while
		// selection mode is on.
		itemViewHolder.checkBox.setVisibility(!isSelectionMode() || item.code < 256 ? View.GONE : View.VISIBLE);
		if (isSelectionMode())
		{
			itemViewHolder.checkBox.setChecked(isItemChecked(position));
		}
		itemViewHolder.itemLayout.setTag(position);
		itemViewHolder.itemLayout.setOnClickListener(itemClickListener);
		
		// Recycled rows keep the labels added on an earlier bind, so those are removed before this
		// item's line is added.
		itemViewHolder.valueLayout.removeAllViews();
		itemViewHolder.nameView.setText(item.name);
		
		CustomLabelTextView customLabelTextView0 = new CustomLabelTextView(this.context);
		// A non-empty subtitle turns on the gray display form of the file path. Otherwise the line
		// is still added, but with an empty label.
		if (!item.subtitle.isEmpty())
		{
			customLabelTextView0.setColoredText(StorageUtils.toDisplayPath(item.getFilePath()), Color.GRAY);
		}
		else
		{
			customLabelTextView0.setLabel("");
		}
		
		itemViewHolder.valueLayout.addView(customLabelTextView0);
		
		if (item.itemCount > 0)
		{
			// Shows the count resource text, a colon and the number, for example the label
			// followed by :3. An itemCount of 0 or less clears the label, so a recycled row does
			// not keep an old count.
			itemViewHolder.labelText.setText(TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.label_count), item.itemCount));  
		}
		else
		{
			itemViewHolder.labelText.setText("");  
		}
		
		// Only the selected row gets live buttons. The callbacks carry no position, so the
		// listener learns only which action was pressed.
		if (selectedPosition == position)
		{
			itemViewHolder.buttonLayout.setVisibility(View.VISIBLE);
			// Non-preset codes get delete, edit and share as well as apply. The apply button's
			// visibility is not changed in either branch; only its listener is bound.
			if (item.code >= 256)
			{
				itemViewHolder.deleteButton.setVisibility(View.VISIBLE);
				itemViewHolder.deleteButton.setOnClickListener(new OnClickListener() 
	    		{
					@Override
		            public void onClick(View v) 
		    		{
						if (actionListener != null)
						{
							actionListener.onItemDelete();
						}
		            }
				});
				
				itemViewHolder.editButton.setVisibility(View.VISIBLE);
				itemViewHolder.editButton.setOnClickListener(new OnClickListener() 
	    		{
					@Override
		            public void onClick(View v) 
		    		{
						if (actionListener != null)
						{
							actionListener.onItemEdit();
						}
		            }
				});
				
				itemViewHolder.shareButton.setVisibility(View.VISIBLE);
				itemViewHolder.shareButton.setOnClickListener(new OnClickListener() 
	    		{
					@Override
		            public void onClick(View v) 
		    		{
						if (actionListener != null)
						{
							actionListener.onItemShare();
						}
		            }
				});
				
		        itemViewHolder.applyButton.setOnClickListener(new OnClickListener() 
	    		{
					@Override
		            public void onClick(View v) 
		    		{
						if (actionListener != null)
						{
							actionListener.onItemApply();
						}
		            }
				});
			}
			else 
			{
				itemViewHolder.deleteButton.setVisibility(View.GONE);
				itemViewHolder.editButton.setVisibility(View.GONE);
				itemViewHolder.shareButton.setVisibility(View.GONE);

				itemViewHolder.applyButton.setOnClickListener(new OnClickListener() 
	    		{
					@Override
		            public void onClick(View v) 
		    		{
						if (actionListener != null)
						{
							actionListener.onItemApply();
						}
		            }
				});
			}
		}
		else
		{
			// Unselected rows hide the bar and clear every listener, so a recycled row cannot fire
			// callbacks bound while it showed the selected item.
			itemViewHolder.buttonLayout.setVisibility(View.GONE);
			itemViewHolder.editButton.setOnClickListener(null);
			itemViewHolder.deleteButton.setOnClickListener(null);
			itemViewHolder.shareButton.setOnClickListener(null);
			itemViewHolder.applyButton.setOnClickListener(null);
		}
		
		return convertView;
	}
}
