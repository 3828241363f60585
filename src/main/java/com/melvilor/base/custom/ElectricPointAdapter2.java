/*
 * Shows point records in a grid while holding only their ids; each bind loads the full record from
 * the project database and fills the value lines according to the point type of an attached
 * DhPointRecord. A reversed flag flips the display order: getItemId maps display position p to
 * list index count - p - 1, and getItem, getSelectedPositions, getSelectedPosition and
 * setSelectedPosition all go through that mapping, so callers deal in list indices while getView
 * and selectedPosition work in display positions. A long press turns on selection mode, and the
 * selected row shows edit and delete buttons that forward to actionListener.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.survey.electric.dh.DhPointRecord;
import com.melvilor.survey.record.PointRecord3;

import java.util.ArrayList;

public class ElectricPointAdapter2 extends BaseGridAdapter
{
	// GridView 需要显示的信息在这个数组中存取:
	private ArrayList<Long> items = null;
    // 支持checked list 反向
    protected boolean reversed = false;

	/**
	 * Keeps the id list by reference; reversed starts false, so display order equals list order
	 * until a caller changes it.
	 */
	public ElectricPointAdapter2(Context context, BaseGridAdapter.ItemActionListener itemActionHandle, ArrayList<Long> items)
	{
		actionListener = itemActionHandle;
		this.context = context;
		this.items = items;
	}

    @Override
    public ArrayList<Integer> getSelectedPositions()
    {
        // Walks display positions from last to first and converts each checked one to its list
        // index, so the result comes out in ascending list order. Example: 4 items, display
        // positions 3 and 1 checked, gives [0, 2]. The loop is bounded by both the item count and
        // checkedStates.size().
        if(reversed)
        {
            ArrayList<Integer> result = new ArrayList<>();
            for (int i = Math.min(getCount(), checkedStates.size()) - 1; i >= 0; i--)
            {
                if (checkedStates.get(i))
                {
                    result.add((int)getItemId(i));
                }
            }
            return result;
        }
        else
        {
            // Without reversal display positions already equal list indices, so the base class
            // result is returned unchanged.
            return super.getSelectedPositions();
        }
    }

    @Override
    public int getSelectedPosition()
    {
        // Converts the stored display position back to a list index; a negative selectedPosition
        // comes back as -1.
        return (int)getItemId(selectedPosition);
    }

    // 获取数组中的数据:
	@Override
	public int getCount()
	{
		return items.size();
	}

    @Override
    public Object getItem(int position)
    {
        // The bounds check uses the display position, then the id is read at the mapped list
        // index, so the result is a Long record id.
        if (position < 0 || position >= items.size())
        {
            return null;
        }

        return items.get((int)getItemId(position));
    }

    @Override
    public long getItemId(int position)
    {
        // Negative positions give -1 in both orders.
        if (position < 0)
        {
            return -1;
        }

        // Mirrors the position: with 5 items, 0 maps to 4 and 4 to 0. Applying it twice gives the
        // start value back, so the same formula converts in either direction.
        if (reversed)
        {
            return getCount() - position - 1;
        }

        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
        ViewHolder viewHolder = null;
		
		if (convertView == null) 
		{
			// Only a new row is inflated and wired; this layout has a remark line and edit and
			// delete buttons only.
			convertView =  LayoutInflater.from(context).inflate(R.layout.layout_gridview_electric_point_item, null);

			viewHolder = new ViewHolder();
			
			// checkbox
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkButton_Value);
			viewHolder.itemLayout = convertView.findViewById(R.id.grid_item_layout);
			// 长按监听 激活选择模式
			viewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v)
				{
					if(false == isSelectionMode())
					{
						setSelectionMode(true);
					}
					// The long press is not consumed, so on release Android still delivers the
					// click to itemClickListener, which handles the pressed row.
					return false;
				}
			});

            viewHolder.nameText = ((TextView) convertView.findViewById(R.id.textView_Name));
            viewHolder.labelText = ((TextView) convertView.findViewById(R.id.textView_Label));
            viewHolder.remarkText = ((TextView) convertView.findViewById(R.id.textView_Remark));
            viewHolder.valueLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_Value);
            viewHolder.buttonLayout = convertView.findViewById(R.id.linearLayout_ItemButton);
            viewHolder.editButton = convertView.findViewById(R.id.button_Edit);
            viewHolder.deleteButton = convertView.findViewById(R.id.button_Delete);
            convertView.setTag(viewHolder);
		} 
		else 
		{
            viewHolder = (ViewHolder) convertView.getTag();
		}

		// 选择 checkbox 状态
        viewHolder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
		// The checked state is set only while the checkbox is shown.
		if(isSelectionMode())
		{
            viewHolder.checkBox.setChecked(isItemChecked(position));
		}
		
        // The tag carries the display position, not the list index; in reversed mode the two
        // differ.
        viewHolder.itemLayout.setTag(position);
        viewHolder.itemLayout.setOnClickListener(itemClickListener);

        // The list holds record ids only. Each bind loads the full record from the project
        // database, and a row whose record is missing is shown empty.
        long id = (Long)getItem(position);
		PointRecord3 pointRecord = ProjectDatabase.getInstance().loadPoint(id, true, true);
		if(null == pointRecord)
		{
            // Every field and both button listeners are reset, so a recycled row shows nothing
            // left over from its previous record.
            viewHolder.valueLayout.removeAllViews();
            viewHolder.nameText.setText("");
            viewHolder.remarkText.setText("");
            viewHolder.labelText.setText("");
            viewHolder.buttonLayout.setVisibility(View.GONE);
            viewHolder.editButton.setOnClickListener(null);
            viewHolder.deleteButton.setOnClickListener(null);
			return convertView;
		}

        // Clears value lines left from the previous bind so the new ones are not appended to them.
        viewHolder.valueLayout.removeAllViews();
		
		//设置显示的数据接口:
        viewHolder.nameText.setText(pointRecord.name);
        viewHolder.remarkText.setText(pointRecord.code);
        // The label starts blank and is filled below only when a DhPointRecord is attached.
        viewHolder.labelText.setText("");

		DhPointRecord dhPointRecord = null;
		// Any other attachment, or none, leaves the row with name, code, a blank label and no
		// value lines.
		if(null != pointRecord.attachment && pointRecord.attachment instanceof DhPointRecord)
		{
			dhPointRecord = (DhPointRecord)pointRecord.attachment;
		}
		if (null != dhPointRecord)
		{
			// Types with at most one point show only their name; others add subIndex + 1, so
			// subIndex 0 reads as "(1)".
			if (dhPointRecord.pointType.getPointCount() <= 1)
			{
                viewHolder.labelText.setText(dhPointRecord.pointType.getDisplayName());
			}
			else
			{
                viewHolder.labelText.setText(String.format("%s(%d)", dhPointRecord.pointType.getDisplayName(), (dhPointRecord.subIndex + 1)));
			}

            CustomLabelTextView customLabelTextView;
			// Each point type adds its own value lines; types not listed add none.
			switch (dhPointRecord.pointType)
			{
				case POINT_TYPE_F:
					customLabelTextView = new CustomLabelTextView(context);
					customLabelTextView.setLabel(String.format("%s:%s", AppHelper.getStringById(R.string.string_point_code), dhPointRecord.pointCode.getDisplayName()));
                    viewHolder.valueLayout.addView(customLabelTextView);
					break;
				// The braces scope unitType and AngleFormat to this case so later cases can
				// declare their own.
				case POINT_TYPE_3:
				{
					customLabelTextView = new CustomLabelTextView(context);
					customLabelTextView.setLabelValue(String.format("%s:%s", AppHelper.getStringById(R.string.string_flag_span), dhPointRecord.flagSpan.getDisplayName()),
							String.format("%s:%s", AppHelper.getStringById(R.string.string_pole_type), dhPointRecord.poleType.getDisplayName()));
                    viewHolder.valueLayout.addView(customLabelTextView);
					
	                UnitType unitType = ProjectManager.getInstance().getLengthUnit();
	                AngleFormat AngleFormat = ProjectManager.getInstance().getAngleFormat();
					customLabelTextView = new CustomLabelTextView(context);
					// Pole height is converted from meters and printed with four decimals, so 12.5
					// becomes 12.5000 when the project unit is meters.
					customLabelTextView.setLabelValue(String.format("%s:%.4f", AppHelper.getStringById(R.string.string_pole_height), unitType.fromMeters(dhPointRecord.poleHeight)), 
							String.format("%s:%s", AppHelper.getStringById(R.string.string_span_angle), AngleFormat.formatWithMode(dhPointRecord.spanAngle)));
                    viewHolder.valueLayout.addView(customLabelTextView);
				}
					break;
				// Type 4 shows pole height and width, then the gutter road code with either room
				// length or span angle.
				case POINT_TYPE_4:
	            {			
	                UnitType unitType = ProjectManager.getInstance().getLengthUnit();
	                customLabelTextView = new CustomLabelTextView(context);
	                customLabelTextView.setLabelValue(String.format("%s:%.4f", AppHelper.getStringById(R.string.string_pole_height), unitType.fromMeters(dhPointRecord.poleHeight)),
	                		String.format("%s:%.4f", AppHelper.getStringById(R.string.string_width), unitType.fromMeters(dhPointRecord.width)));
                    viewHolder.valueLayout.addView(customLabelTextView);
	
	                // Series 200 gutter roads show the room length; all others show the span
	                // angle.
	                if(dhPointRecord.gutterRoad.isSeries200())
	                {
		                customLabelTextView = new CustomLabelTextView(context);
		                customLabelTextView.setLabelValue(String.format("%s:%s", AppHelper.getStringById(R.string.string_gutter_road_code), dhPointRecord.gutterRoad.getCode()), 
		                		String.format("%s:%.4f", AppHelper.getStringById(R.string.label_detail_electric_room_length), unitType.fromMeters(dhPointRecord.roomLength)));
	                    viewHolder.valueLayout.addView(customLabelTextView);
	                }
	                else
	                {
		                AngleFormat AngleFormat = ProjectManager.getInstance().getAngleFormat();
						customLabelTextView = new CustomLabelTextView(context);
						customLabelTextView.setLabelValue(String.format("%s:%s", AppHelper.getStringById(R.string.string_gutter_road_code), dhPointRecord.gutterRoad.getCode()), 
								String.format("%s:%s", AppHelper.getStringById(R.string.string_span_angle), AngleFormat.formatWithMode(dhPointRecord.spanAngle)));
	                    viewHolder.valueLayout.addView(customLabelTextView);
	                }
	            }
					break;
				case POINT_TYPE_5:
					// Only sub-point 1 of a type 5 group gets value lines; its other sub-points
					// show the label alone.
					if(dhPointRecord.subIndex == 1)
					{
		                UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		                customLabelTextView = new CustomLabelTextView(context);
		                customLabelTextView.setLabel(String.format("%s:%.4f", AppHelper.getStringById(R.string.string_pole_height), unitType.fromMeters(dhPointRecord.poleHeight)));
	                    viewHolder.valueLayout.addView(customLabelTextView);
						
		                if(dhPointRecord.gutterRoad.isSeries200())
		                {
			                customLabelTextView = new CustomLabelTextView(context);
			                customLabelTextView.setLabelValue(String.format("%s:%s", AppHelper.getStringById(R.string.string_gutter_road_code), dhPointRecord.gutterRoad.getCode()),
			                		String.format("%s:%.4f", AppHelper.getStringById(R.string.label_detail_electric_room_length), unitType.fromMeters(dhPointRecord.roomLength)));
		                    viewHolder.valueLayout.addView(customLabelTextView);
		                }
		                else
		                {
			                AngleFormat AngleFormat = ProjectManager.getInstance().getAngleFormat();
			                customLabelTextView = new CustomLabelTextView(context);
			                customLabelTextView.setLabelValue(String.format("%s:%s", AppHelper.getStringById(R.string.string_gutter_road_code), dhPointRecord.gutterRoad.getCode()),
			                		String.format("%s:%s", AppHelper.getStringById(R.string.string_span_angle), AngleFormat.formatWithMode(dhPointRecord.spanAngle)));
		                    viewHolder.valueLayout.addView(customLabelTextView);
		                }
		            }
					break;
				case POINT_TYPE_6:
					// Only sub-point 2 of a type 6 group shows the pole height.
					if(dhPointRecord.subIndex == 2)
					{
		                UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		                customLabelTextView = new CustomLabelTextView(context);
		                customLabelTextView.setLabel(String.format("%s:%.4f", AppHelper.getStringById(R.string.string_pole_height), unitType.fromMeters(dhPointRecord.poleHeight)));
	                    viewHolder.valueLayout.addView(customLabelTextView);
		             }
					break;
				default:
					break;
			}
		}

		// Buttons appear only on the row at selectedPosition, which is a display position; delete
		// is made visible on each such bind.
		if(selectedPosition == position)
		{
            viewHolder.buttonLayout.setVisibility(View.VISIBLE);

            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					if(null != actionListener)
					{
						actionListener.onItemDelete();
					}
				}
			});

            viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					if(null != actionListener)
					{
						actionListener.onItemEdit();
					}
				}
			});
		}
		else
		{
            // Clearing the listeners stops a recycled row from firing callbacks it got while
            // selected.
            viewHolder.buttonLayout.setVisibility(View.GONE);
            viewHolder.editButton.setOnClickListener(null);
            viewHolder.deleteButton.setOnClickListener(null);
		}
		
		return convertView;
	}

    @Override
    public void setSelectedPosition(int position)
    {
        // Takes a list index and stores the matching display position when reversed: with 5 items,
        // 1 is stored as 3. Negative values are stored unchanged. The redraw then moves the
        // buttons to the new row.
        if (position >= 0 && reversed)
        {
            selectedPosition = getCount() - position - 1;
        }
        else
        {
            selectedPosition = position;
        }

        notifyDataSetChanged();
    }

    /**
     * Holds the views found once at inflation; it lives in the row's tag so recycled rows skip the
     * lookups.
     */
    public class ViewHolder
    {
        View itemLayout;
        CheckBox checkBox;
        TextView nameText;
        TextView labelText;
        TextView remarkText;
        View buttonLayout;
        View editButton;
        View deleteButton;
        LinearLayout valueLayout;
    }

}
