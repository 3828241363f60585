/*
 * Shows the functions of the shared ElectricFunctionLibrary singleton as rows of a grid, reading
 * the count and entries from the library on every call. Each row is inflated once, and its child
 * views are cached in an ElectricSurveyHolder stored as the view's tag. On later binds the row is
 * only refreshed: the name label, the check box, the position tag and the row's click handler. The
 * row at the inherited selectedPosition also gets delete, edit, share and apply buttons, which
 * call the action listener. Whether an entry can be selected depends on its survey type.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.survey.electric.ElectricFunctionLibrary;
import com.melvilor.survey.electric.ElectricPointEntity;
import com.melvilor.survey.electric.SurveyType;

public class ElectricSurveyAdapter extends BaseGridAdapter {

	public ElectricSurveyAdapter(Context context, ItemActionListener listener) {
		super();
		
		this.actionListener = listener;
		this.context = context;
	}
	
	@Override
    public boolean isSelectable(int position) {
		// An entry is selectable only if its survey type code is lower than the code of
		// SURVEY_TYPE_CUSTOM. Types that rank at or after the custom type are never selectable.
		return ((ElectricPointEntity)getItem(position)).surveyType.getCode() < SurveyType.SURVEY_TYPE_CUSTOM.getCode();
    }

	@Override
	public int getCount() {
		// The count comes straight from the library, so there is no local copy to keep in sync.
		return ElectricFunctionLibrary.getInstance().getFunctionCount();
	}

	@Override
	public Object getItem(int position) {
		// A negative position, or one past the end, returns null rather than calling the library.
		if (position < 0 || position >= getCount()){
			return null;
		}
		
		return ElectricFunctionLibrary.getInstance().getFunction(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ElectricSurveyHolder holder = null;
        // A new row is inflated and all of its children are looked up once. A reused row gets its
        // holder back from the tag.
        if (convertView == null){
			view = LayoutInflater.from(context).inflate(R.layout.layout_gridview_custom_function_item, null);

			holder = new ElectricSurveyHolder();
			
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkButton_Value);
			holder.itemLayout = view.findViewById(R.id.grid_item_layout);
			holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Selection mode starts only when it is off and long press is enabled, and the
					// pressed row is passed to the shared click handler. Returning false leaves
					// the press unconsumed.
					if (!isSelectionMode() && longPressEnabled) {
						setSelectionMode(true);
						itemClickListener.onClick(v);
					}
					return false;
				}
			});
			
			View button = view.findViewById(R.id.imageButton_Display);
			holder.labelView = (TextView) view.findViewById(R.id.textView_Label);
			View imageView = view.findViewById(R.id.imageView_Item);
			
			// The display button and the image are not used in these rows, so they are hidden once
			// at inflation.
			button.setVisibility(View.GONE);
			
			imageView.setVisibility(View.GONE);
			

			holder.buttonLayout = view.findViewById(R.id.linearLayout_ItemButton);
			holder.deleteButton = view.findViewById(R.id.button_Delete);
			holder.editButton = view.findViewById(R.id.button_Edit);
			holder.shareButton = view.findViewById(R.id.button_Share);
			holder.applyButton = view.findViewById(R.id.button_Apply);
			
			view.findViewById(R.id.linearLayout_Apply).setVisibility(View.VISIBLE);
			
			view.setTag(holder);
        } else{
            view = convertView;
            holder = (ElectricSurveyHolder) convertView.getTag();
        }
        
        ElectricPointEntity item = (ElectricPointEntity)getItem(position);
        if (item == null) {
			return null;
		}
        
        // The check box is shown only in selection mode. Its checked state is refreshed on every
        // bind, because the view may have shown another entry.
        holder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
        if (isSelectionMode()) {
			holder.checkBox.setChecked(isItemChecked(position));
		}
        // The tag must be set to the current position on every bind, or a reused row would report
        // the position of its earlier item.
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(itemClickListener);
       
        holder.labelView.setText(item.getName());
        
        
        // Only one row, the one whose index equals selectedPosition, shows its buttons. None of
        // the listener calls carry the position.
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
			holder.shareButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (actionListener != null){
						actionListener.onItemShare();
					}
				}
			});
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
			// Removing the listeners on unselected rows stops a reused row from keeping callbacks
			// it got while it was selected.
			holder.buttonLayout.setVisibility(View.GONE);
			
			holder.editButton.setOnClickListener(null);
			holder.deleteButton.setOnClickListener(null);
			holder.shareButton.setOnClickListener(null);
			holder.applyButton.setOnClickListener(null);
		}
        
        return view;
    }
	
	/**
	 * Holds the child views of one row, so they are looked up once at inflation instead of on each
	 * bind.
	 */
	public class ElectricSurveyHolder
	{
		CheckBox	checkBox;
		View		itemLayout;
		
		TextView	labelView;
		
		View		buttonLayout;
		View		deleteButton;
		View		editButton;
		View		shareButton;
		View		applyButton;
	}
}
