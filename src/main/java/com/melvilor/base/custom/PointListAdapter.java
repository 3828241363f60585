/*
 * Lists survey points from a list passed in by the caller, one grid row per point. Each row shows
 * the point's number, any drift from its offsets, and two rows of labels. The labels give the
 * vertical and horizontal angles and the horizontal distance and height difference. Angles are
 * formatted with the project's angle format, and distances are converted from meters into the
 * project's length unit. Rows are inflated once, with their views cached in an inherited
 * ItemViewHolder, and rebuilt from the point on each bind. Selection mode and the click listeners
 * come from BaseGridAdapter.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.project.ProjectManager;
import survey.geometry.ExtendedSurveyPoint;

import java.util.ArrayList;

public class PointListAdapter extends BaseGridAdapter {

	/**
	 * This is the caller's own list, not a copy, so changes the caller makes to it show up once
	 * the grid redraws.
	 */
	private ArrayList<ExtendedSurveyPoint> pointItems = null;
	
	public PointListAdapter(Context context, ItemActionListener listener, ArrayList<ExtendedSurveyPoint> pointItems) {
		super();
		
		this.actionListener = listener;
		this.context = context;
		this.pointItems = pointItems;
	}

	@Override
	public int getCount() {
		return pointItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions outside the list return null instead of throwing.
		if (position < 0 || position >= pointItems.size()){
			return null;
		}
		
		return pointItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ItemViewHolder holder = null;
        if (convertView == null){
			view = LayoutInflater.from(context).inflate(R.layout.layout_gridview_common_item, null);

			holder = new ItemViewHolder();
			
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkButton_Value);
			holder.itemLayout = view.findViewById(R.id.grid_item_layout);
			// When selection is off and long press is enabled, a long press starts selection mode
			// and hands the row to the shared click handler. The press is left unconsumed.
			holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (!isSelectionMode() && longPressEnabled) {
						setSelectionMode(true);
						itemClickListener.onClick(v);
					}
					return false;
				}
			});
			
			holder.nameView = (TextView) view.findViewById(R.id.textView_Name);
			holder.labelText = (TextView) view.findViewById(R.id.textView_Label);
			
			holder.valueLayout = (LinearLayout) view.findViewById(R.id.linearLayout_Value);
			
			holder.buttonLayout = view.findViewById(R.id.linearLayout_ItemButton);
			holder.deleteButton = view.findViewById(R.id.button_Delete);
			holder.editButton = view.findViewById(R.id.button_Edit);
			holder.shareButton = view.findViewById(R.id.button_Share);
			holder.applyButton = view.findViewById(R.id.button_Apply);
			
			TextView textView = (TextView)view.findViewById(R.id.textView_Apply);
			// On these rows, the apply label is replaced with the observe text.
			textView.setText(R.string.button_observe);
			
			view.setTag(holder);
        } else{
            view = convertView;
            holder = (ItemViewHolder) convertView.getTag();
        }
        
        // The check box and the position tag are refreshed on every bind, because the view may be
        // a reused row from another position.
        holder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
        if (isSelectionMode()) {
			holder.checkBox.setChecked(isItemChecked(position));
		}
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(itemClickListener);
       
        
        ExtendedSurveyPoint item = (ExtendedSurveyPoint)getItem(position);
        if (item == null) {
			return null;
		}
        // A reused row still holds the label views added for its last point. Without this step,
        // the rows would pile up on each bind.
        holder.valueLayout.removeAllViews();
        
        UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit() ;

        // The row number is one-based: position 0 shows "1".
        holder.nameView.setText(String.valueOf(position + 1));
        if (item.hasDrift()) {
			// A drift label is shown only if the point has drift and the sum of its absolute
			// offsets is above 1e-10. Otherwise the label is cleared, which hides leftovers from a
			// reused row.
			if (Math.abs(item.offsetX) + Math.abs(item.offsetY) + Math.abs(item.offsetZ) > 0.0000000001)
			{
                // Offsets beyond the 0.03 tolerance are shown in red
                if (Math.sqrt(item.offsetX * item.offsetX + item.offsetY * item.offsetY) > 0.03 || Math.abs(item.offsetZ) > 0.03) {
                    holder.labelText.setTextColor(Color.RED);
                } else {
                    // The color is reset to black so a reused row does not stay red from an
                    // earlier point.
                    holder.labelText.setTextColor(Color.BLACK);
                }
                holder.labelText.setText(TextUtil.format2("ΔN:%s/ΔE:%s/ΔH:%s", TextUtil.formatDouble(item.offsetX), TextUtil.formatDouble(item.offsetY),
                        TextUtil.formatDouble(item.offsetZ)));
            } else {
                holder.labelText.setText("");
            }
		}
        else {
			holder.labelText.setText("");
		}
        
        CustomLabelTextView customLabelTextView = new CustomLabelTextView(this.context);
        AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
        // The first label row pairs the adjusted vertical angle, normalized first, with the
        // bearing. Both are signed and use the project's angle format.
        customLabelTextView.setLabelValue(
        		TextUtil.format2("VA:%s", angleFormat.formatSigned(NumberParser.normalizeAngle(item.getAdjustedAngle()), AngleFormat.MODE_DEFAULT, 1,true)),
        		TextUtil.format2("HA:%s", angleFormat.formatSigned(item.getBearing(), AngleFormat.MODE_DEFAULT, 1, true)));

        holder.valueLayout.addView(customLabelTextView);
        
        customLabelTextView = new CustomLabelTextView(this.context);
        // The second label row pairs horizontal distance and height difference, converted from
        // meters into the project's length unit.
        customLabelTextView.setLabelValue(
        		TextUtil.format2("HD:%s", TextUtil.formatDouble(lengthUnit.fromMeters(item.getHorizontalDistance()))),
        		TextUtil.format2("VD:%s", TextUtil.formatDouble(lengthUnit.fromMeters(item.getHeightDifference()))));
        
        holder.valueLayout.addView(customLabelTextView);
        
        return view;
    }
}
