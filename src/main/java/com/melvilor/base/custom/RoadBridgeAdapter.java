/*
 * Lists the bridge entries of a road from a list passed in by the caller, one grid row per bridge.
 * A row's title combines the bridge name with its mileage. The mileage is formatted with the
 * system mileage type and the length-unit suffix, and gets a back-mileage tag when that flag is
 * set. Below the title come the bridge type and three label rows: intersect angle and cross slope,
 * front and back width, and left and right length. The selected row shows delete and edit buttons.
 * It also shows share on every row but the first and apply on every row but the last. Every action
 * goes to the listener from BaseGridAdapter.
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
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.MileageType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.lineroadlib.tagRoadBridgeItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class RoadBridgeAdapter extends BaseGridAdapter {

	/**
	 * This holds the caller's list itself. The row count and the last-row check for apply both
	 * follow its current size.
	 */
	private ArrayList<tagRoadBridgeItem> roadBridgeItems = null;
	
	public RoadBridgeAdapter(Context context, ItemActionListener listener, ArrayList<tagRoadBridgeItem> roadBridgeItems) {
		super();
		
		this.actionListener = listener;
		this.context = context;
		this.roadBridgeItems = roadBridgeItems;
	}

	@Override
	public int getCount() {
		return roadBridgeItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Any position outside the list gives null.
		if (position < 0 || position >= roadBridgeItems.size()){
			return null;
		}
		
		return roadBridgeItems.get(position);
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
			// A long press starts selection mode only when it is off and long press is enabled,
			// and passes the pressed row to the shared click handler. The press is not consumed.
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

			// The apply area is hidden for every row in this adapter when the row is inflated.
			view.findViewById(R.id.linearLayout_Apply).setVisibility(View.GONE);
			
			view.setTag(holder);
        } else{
            view = convertView;
            holder = (ItemViewHolder) convertView.getTag();
        }
        
        // The check box and the position tag are reset on each bind, because the view may be a
        // reused row.
        holder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
        if (isSelectionMode()) {
			holder.checkBox.setChecked(isItemChecked(position));
		}
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(itemClickListener);
       
        
        tagRoadBridgeItem item = (tagRoadBridgeItem)getItem(position);
        if (item == null) {
			return null;
		}
        // Old label rows are removed first, since each bind adds three new ones.
        holder.valueLayout.removeAllViews();
        
        // The length unit, angle format and mileage type are read fresh on every bind, so changes
        // to the settings show up the next time rows are drawn.
        UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit() ;
        AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
        MileageType mileageType = SystemConfig.getInstance().getMileageType();
        
        String mileageString = "";
		// Bridges flagged as after-mileage get the localized back-mileage label in brackets after
		// the mileage and unit suffix. Other bridges show only the mileage and suffix.
		if (item.getAfterMileage()) {
			mileageString = String.format("%s[%s]", 
					mileageType.format(item.getMileage()) + lengthUnit.getSuffix(), 
					AppHelper.getStringById(R.string.string_mileage_back), Boolean.TRUE);
		}
		else {
			mileageString = String.format("%s", mileageType.format(item.getMileage()) + lengthUnit.getSuffix());
		}
        
		holder.nameView.setText(TextUtil.format2("%s(%s)", item.getName(), mileageString));
        // Bridge type 0 and type 1 each have their own label. Any other value, including a
        // negative one, shows the type 2 label.
        holder.labelText.setText(AppHelper.getStringById(item.getBridgeType() == 0 ? R.string.string_bridge_type_0 : (item.getBridgeType() == 1 ? R.string.string_bridge_type_1 : R.string.string_bridge_type_2)));
        
        
        CustomLabelTextView customLabelTextView = new CustomLabelTextView(this.context);
        // The cross slope is stored as a ratio and shown as a percent: 0.02 × 100 gives 2,
        // followed by "%".
        customLabelTextView.setLabelValue(
        		TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_intersect_angle),    angleFormat.formatDefault(item.getCrossAngle(), true)), 
        		TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.title_road_cross_section_slope), TextUtil.formatDoubleAuto(item.getCrossSlope() * 100, true)) + "%");

        holder.valueLayout.addView(customLabelTextView);
        
        customLabelTextView = new CustomLabelTextView(this.context);
        // Widths and lengths are stored in meters and converted to the project unit, with the unit
        // suffix appended.
        customLabelTextView.setLabelValue(
        		String.format("%s:%s", AppHelper.getStringById(R.string.string_front_width), TextUtil.formatDoubleAuto(lengthUnit.fromMeters(item.getFrontWidth()), true) + lengthUnit.getSuffix()), 
        		String.format("%s:%s", AppHelper.getStringById(R.string.string_back_width), TextUtil.formatDoubleAuto(lengthUnit.fromMeters(item.getBackWidth()), true) + lengthUnit.getSuffix()));
        
        holder.valueLayout.addView(customLabelTextView);
        
        customLabelTextView = new CustomLabelTextView(this.context);
        customLabelTextView.setLabelValue(
        		String.format("%s:%s", AppHelper.getStringById(R.string.string_left_length), TextUtil.formatDoubleAuto(lengthUnit.fromMeters(item.getLeftLength()), true) + lengthUnit.getSuffix()), 
        		String.format("%s:%s", AppHelper.getStringById(R.string.string_right_length), TextUtil.formatDoubleAuto(lengthUnit.fromMeters(item.getRightLength()), true) + lengthUnit.getSuffix()));
        
        holder.valueLayout.addView(customLabelTextView);
        
        // Only the row at selectedPosition shows buttons. Share and apply each have their
        // visibility set in both branches, so a reused row never keeps a visibility meant for
        // another position.
        if (selectedPosition == position) {
			holder.buttonLayout.setVisibility(View.VISIBLE);
			
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (actionListener != null){
						actionListener.onItemDelete();
					}
				}
			});
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (actionListener != null){
						actionListener.onItemEdit();
					}
				}
			});
			// The first item has no share action
			if (position != 0) {
				holder.shareButton.setVisibility(View.VISIBLE);
				holder.shareButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (actionListener != null){
							actionListener.onItemShare();
						}
					}
				});
			}
			else {
				holder.shareButton.setVisibility(View.GONE);
			}
			
			// The last item has no apply action
			if (position != getCount() - 1) {
				holder.applyButton.setVisibility(View.VISIBLE);
				holder.applyButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (actionListener != null){
							actionListener.onItemApply();
						}
					}
				});	
			}
			else {
				holder.applyButton.setVisibility(View.GONE);
			}
		}
        else {
			// Unselected rows hide the button area and drop every listener, so a reused row cannot
			// fire the actions of the row that was selected before.
			holder.buttonLayout.setVisibility(View.GONE);
			
			holder.editButton.setOnClickListener(null);
			holder.deleteButton.setOnClickListener(null);
			holder.shareButton.setOnClickListener(null);
			holder.applyButton.setOnClickListener(null);
		}
        
        return view;
    }
}
