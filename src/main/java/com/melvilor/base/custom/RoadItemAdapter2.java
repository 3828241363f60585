/*
 * Lists road design files in a grid. Each row shows the name with its design type, the file path
 * in gray, the total length in the project unit, and up to four lines of element counts. Non-zero
 * counts are packed into six text slots in a fixed order. They are then laid out two per line,
 * after a first line that starts with the flat-curve count. A row with an empty name swaps its
 * content for a separate more layout. The selected row shows delete (only while the inherited
 * deleteEnabled flag is set) along with edit, share and apply, all calling the ItemActionListener
 * without a position.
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
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.project.ProjectManager;
import com.melvilor.survey.road.RoadFileItem;

import java.util.ArrayList;

public class RoadItemAdapter2 extends BaseGridAdapter
{
	private ArrayList<RoadFileItem> 	roadItems = null;
	
	/**
	 * Extends the shared holder with the more and content layouts of the extended row layout.
	 */
	private class MoreViewHolder extends ItemViewHolder
	{
		View			moreLayout;
		View			contentLayout;
	}
	
	public RoadItemAdapter2(Context context, ItemActionListener listener, ArrayList<RoadFileItem> roads) 
	{
        super();
        
        // Selection mode starts off, so the checkboxes stay hidden until it is switched on.
        selectionMode = false;
        this.actionListener = listener;
        
		this.context = context;
		roadItems = roads;
	}

	@Override
	public int getCount() 
	{
		return roadItems.size();
	}

	@Override
	public Object getItem(int position) 
	{
		if (position >=0 && position < roadItems.size())
		{
			return roadItems.get(position);
		}
		return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		MoreViewHolder		itemViewHolder;
		
		if (convertView == null) 
		{		
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_gridview_common_item_more, null);

			itemViewHolder = new MoreViewHolder();
			
			itemViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkButton_Value);
			itemViewHolder.itemLayout = convertView.findViewById(R.id.grid_item_layout);
			itemViewHolder.moreLayout = convertView.findViewById(R.id.linearLayout_More);
			itemViewHolder.contentLayout = convertView.findViewById(R.id.linearLayout_Item);
			itemViewHolder.nameView = (TextView) convertView.findViewById(R.id.textView_Name);
			itemViewHolder.labelText = (TextView) convertView.findViewById(R.id.textView_Label);
			itemViewHolder.valueLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_Value);
			
			itemViewHolder.buttonLayout = convertView.findViewById(R.id.linearLayout_ItemButton);
			itemViewHolder.editButton = convertView.findViewById(R.id.button_Edit);
			itemViewHolder.deleteButton = convertView.findViewById(R.id.button_Delete);
			itemViewHolder.shareButton = convertView.findViewById(R.id.button_Share);
			itemViewHolder.applyButton = convertView.findViewById(R.id.button_Apply);
			
			// Delete is relabelled as remove, and the apply label depends on the config's check
			// mode. Both are set only when the row is inflated, so a recycled row keeps the apply
			// label chosen at that time.
			TextView DTV = (TextView) convertView.findViewById(R.id.textView_Delete);
			DTV.setText(AppHelper.getStringById(R.string.button_remove));

			TextView ATV = (TextView) convertView.findViewById(R.id.textView_Apply);
			if (AppHelper.getConfig().isCheckMode())
			{
				ATV.setText(AppHelper.getStringById(R.string.button_check));
			}
			else
			{
				ATV.setText(AppHelper.getStringById(R.string.button_stakeout));
			}
			
			View shareLayout= convertView.findViewById(R.id.linearLayout_Share);
			shareLayout.setVisibility(View.VISIBLE);
			convertView.setTag(itemViewHolder);
		}
		else 
		{
        	itemViewHolder = (MoreViewHolder)convertView.getTag();
		}
		
		// The checkbox follows selection mode on every bind, and its checked state is refreshed
		// only in that mode.
		itemViewHolder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
		if (isSelectionMode())
		{
			itemViewHolder.checkBox.setChecked(isItemChecked(position));
		}
		itemViewHolder.itemLayout.setTag(position);
		itemViewHolder.itemLayout.setOnClickListener(itemClickListener);

		final RoadFileItem item = (RoadFileItem) getItem(position);
		if (item == null)
		{
			return null;
		}
				
		// An empty name shows only the more layout and hides the item content; any other name does
		// the reverse. The rest of the row is filled either way.
		itemViewHolder.moreLayout.setVisibility(item.name.isEmpty() ? View.VISIBLE : View.GONE);
		itemViewHolder.contentLayout.setVisibility(item.name.isEmpty() ? View.GONE : View.VISIBLE);
		// Removes count lines added on an earlier bind, so recycled rows do not pile them up.
		itemViewHolder.valueLayout.removeAllViews();
		// The name is followed by the design type's display name in parentheses.
		itemViewHolder.nameView.setText(String.format("%s(%s)", item.name, RoadFileItem.getDesignTypeName(item.designType)));

		
		CustomLabelTextView customLabelTextView = new CustomLabelTextView(this.context);
		customLabelTextView.setColoredText(StorageUtils.toDisplayPath(item.getFilePath()), Color.GRAY);
		itemViewHolder.valueLayout.addView(customLabelTextView);
		
		UnitType unitType		= ProjectManager.getInstance().getLengthUnit();
		// Total length is stored in meters and converted for display with its sign kept, then the
		// unit suffix is appended.
		itemViewHolder.labelText.setText(String.format("%s%s", TextUtil.formatDouble(unitType.fromMeters(item.totalLength)), unitType.getSuffix()));

		// The six slots receive the non-zero counts in a fixed order, each count taking the first
		// empty slot it is allowed to use. So the slots fill from the first without gaps. No
		// present count is dropped, because at most six categories can appear together.
		String sStringLabel1 = "";
		String sStringLabel2 = "";
		String sStringLabel3 = "";
		String sStringLabel4 = "";
		String sStringLabel5 = "";
		String sStringLabel6 = "";
		
		//断链
		if (item.brokenChainCount > 0)
		{
			sStringLabel1 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.dialog_title_road_broken_chain), item.brokenChainCount);
		}
		//竖曲线
		if (item.vtcSectionCount > 0)
		{
			if (sStringLabel1.isEmpty())
			{
				sStringLabel1 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_road_vertical_curve), item.vtcSectionCount);
			}
			else
			{
				sStringLabel2 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_road_vertical_curve), item.vtcSectionCount);
			}
		}
		
		//横断面
		if (item.crossSectionCount > 0)
		{
			// Cross sections can reach slot 3 at most, because at most two counts come before
			// them.
			if (sStringLabel1.isEmpty())
			{
				sStringLabel1 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_road_cross_section), item.crossSectionCount);
			}
			else if (sStringLabel2.isEmpty())
			{
				sStringLabel2 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_road_cross_section), item.crossSectionCount);
			}
			else
			{
				sStringLabel3 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_road_cross_section), item.crossSectionCount);
			}
		}
		//无横断面时才显示标准断面和坡度
		else
		{
			//标准断面
			if (item.roadSectionCount > 0)
			{
				if (sStringLabel1.isEmpty())
				{
					sStringLabel1 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_road_standard_section), item.roadSectionCount);
				}
				else if (sStringLabel2.isEmpty())
				{
					sStringLabel2 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_road_standard_section), item.roadSectionCount);
				}
				else {
					sStringLabel3 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_road_standard_section), item.roadSectionCount);
				}
			}
			
			//坡度
			if (item.slopeSectionCount > 0)
			{
				if (sStringLabel1.isEmpty())
				{
					sStringLabel1 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_road_slope), item.slopeSectionCount);
				}
				else if (sStringLabel2.isEmpty())
				{
					sStringLabel2 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_road_slope), item.slopeSectionCount);
				}
				else
				{
					// Slope reaches slot 4 only when the broken-chain, vertical-curve and
					// standard-section counts are all present.
					if (sStringLabel3.isEmpty())
					{
						sStringLabel3 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_road_slope), item.slopeSectionCount);
					}
					else
					{
						if (sStringLabel4.isEmpty())
						{
							sStringLabel4 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_road_slope), item.slopeSectionCount);
						}
					}
				}
			}
		}
		
		//桥梁
		if (item.roadBridgeCount > 0)
		{
			if (sStringLabel1.isEmpty())
			{
				sStringLabel1 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_road_bridge), item.roadBridgeCount);
			}
			else if (sStringLabel2.isEmpty())
			{
				sStringLabel2 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_road_bridge), item.roadBridgeCount);
			}
			else
			{
				// Bridges reach slot 5 at most, after up to four earlier counts.
				if (sStringLabel3.isEmpty())
				{
					sStringLabel3 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_road_bridge), item.roadBridgeCount);
				}
				else
				{
					if (sStringLabel4.isEmpty())
					{
						sStringLabel4 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_road_bridge), item.roadBridgeCount);
					}
					else
					{
						if (sStringLabel5.isEmpty())
						{
							sStringLabel5 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_road_bridge), item.roadBridgeCount);
						}
					}
				}
			}
		}
		
		//锥坡
		if (item.conicalSlopeCount > 0)
		{
			if (sStringLabel1.isEmpty())
			{
				sStringLabel1 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_conical_slope), item.conicalSlopeCount);
			}
			else if (sStringLabel2.isEmpty())
			{
				sStringLabel2 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_conical_slope), item.conicalSlopeCount);
			}
			else
			{
				if (sStringLabel3.isEmpty())
				{
					sStringLabel3 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_conical_slope), item.conicalSlopeCount);
				}
				else
				{
					if (sStringLabel4.isEmpty())
					{
						sStringLabel4 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_conical_slope), item.conicalSlopeCount);
					}
					else
					{
						if (sStringLabel5.isEmpty())
						{
							sStringLabel5 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_conical_slope), item.conicalSlopeCount);
						}
						else
						{
							// Conical slopes are the only count that can reach slot 6. That
							// happens only when every other category except cross section has a
							// non-zero count.
							if (sStringLabel6.isEmpty())
							{
								sStringLabel6 = TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_conical_slope), item.conicalSlopeCount);
							}
						}
					}
				}
			}
		}
		
		// The first line always appears and pairs the flat-curve count with slot 1. For example,
		// take brokenChainCount 2, vtcSectionCount 3, no cross sections, roadSectionCount 1,
		// slopeSectionCount 4, no bridges and conicalSlopeCount 5. These fill slots 1 to 5 and
		// give three lines: flat curve with broken chain, vertical curve with standard section,
		// and slope with conical slope.
		CustomLabelTextView customLabelTextView0 = new CustomLabelTextView(this.context);
		customLabelTextView0.setLabelValue(TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.title_road_flat_curve), item.itemCount), sStringLabel1); 
									  
		itemViewHolder.valueLayout.addView(customLabelTextView0);
		
		// Because the slots fill without gaps, testing the left slot of each pair is enough. A
		// pair whose right slot is empty shows an empty value.
		if (!sStringLabel2.isEmpty())
		{
			CustomLabelTextView customLabelTextView1 = new CustomLabelTextView(this.context);
			customLabelTextView1.setLabelValue(sStringLabel2, sStringLabel3);
			itemViewHolder.valueLayout.addView(customLabelTextView1);
		}
		if (!sStringLabel4.isEmpty())
		{
			CustomLabelTextView customLabelTextView2 = new CustomLabelTextView(this.context);
			customLabelTextView2.setLabelValue(sStringLabel4, sStringLabel5);
			itemViewHolder.valueLayout.addView(customLabelTextView2);
		}
		// Slot 6 has no partner, so its line carries an empty value.
		if (!sStringLabel6.isEmpty())
		{
			CustomLabelTextView customLabelTextView3 = new CustomLabelTextView(this.context);
			customLabelTextView3.setLabelValue(sStringLabel6, "");
			itemViewHolder.valueLayout.addView(customLabelTextView3);
		}
		
		// Only the selected row shows its bar, and none of the callbacks carry a position.
		if (selectedPosition == position)
		{
			itemViewHolder.buttonLayout.setVisibility(View.VISIBLE);
	        // Delete is shown only while deleteEnabled is set.
	        if (deleteEnabled)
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
	        }
	        else
	        {
	        	itemViewHolder.deleteButton.setVisibility(View.GONE);
	        }
			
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

			// The apply button's visibility is not touched here; only its listener is bound.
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
			// Unselected rows hide the bar and drop every listener, so a recycled row cannot fire
			// actions meant for the item it showed before.
			itemViewHolder.buttonLayout.setVisibility(View.GONE);
			itemViewHolder.editButton.setOnClickListener(null);
			itemViewHolder.deleteButton.setOnClickListener(null);
			itemViewHolder.shareButton.setOnClickListener(null);
			itemViewHolder.applyButton.setOnClickListener(null);
		}
		
		return convertView;
	}
	
}
