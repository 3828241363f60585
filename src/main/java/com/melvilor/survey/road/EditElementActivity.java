/*
 * Edits one element of a road alignment: either the start point (name, mileage, north, east) or a
 * straight line, circular curve or transition curve with length, azimuth, radii and left/right
 * direction. Launch extras pick the mode. "StartPoint" chooses the point form or the element form,
 * "ElementItem" prefills the form from a serialized tagElementItem, and "PreElementItem" suggests
 * a type that follows on from the previous element. OK and Next check the fields, build a
 * tagElementItem and return its string with result code 998, together with a "NextItem" flag and
 * the original "Position". On a configuration change the layout is inflated again, North and East
 * are swapped again, and initViews runs again.
 */
package com.melvilor.survey.road;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelect.OnItemSelectListener;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.lineroadlib.tagElementItem;
import com.melvilor.lineroadlib.tagElementItem.ElementType;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.PointRecord3;

public class EditElementActivity extends CommonBaseActivity implements OnClickListener {
      
    /**
     * Called after every setContentView, from onCreate and from onConfigurationChanged, so
     * listeners and prefilled values are applied to the fresh views. The fields are refilled only
     * from the launching Intent's extras.
     */
    private void initViews()
    {
        setClickListenerById(R.id.button_OK, this);
        setClickListenerById(R.id.button_Next, this);
        
        CustomInputView inputView = (CustomInputView)findViewById(R.id.inputViewCustom);
        // The custom keypad is bound to the edit fields only when that view exists and
        // SystemConfig reports ready; otherwise the fields keep their default input.
        if (null != inputView && SystemConfig.getInstance().isReady())
        {
            bindInputView(R.id.editText_Mileage, inputView);
            bindInputView(R.id.editText_Name, inputView);
            bindInputView(R.id.editText_North, inputView);
            bindInputView(R.id.editText_East, inputView);
            bindInputView(R.id.editText_StartRadius, inputView);
            bindInputView(R.id.editText_Radius, inputView);
            bindInputView(R.id.editText_Length, inputView);
            bindInputView(R.id.editText_EndRadius, inputView);
            bindInputView(R.id.editText_Azimuth, inputView);
        }
        
        
        // Decides between the start-point form and the element form, here and again in onClick.
        boolean bStartPoint = getIntent().getBooleanExtra("StartPoint", false);

        if (!bStartPoint)
        {
            // 元素类型
            CustomTextViewLayoutSelect viewLayoutSelect_LineType = (CustomTextViewLayoutSelect)findViewById(R.id.viewLayoutSelect_LineType);
            // Each label's id is an ElementType value, so the selected id maps back through
            // ElementType.fromValue, both in the listener below and in onClick.
            viewLayoutSelect_LineType.addLabelWithId(getString(R.string.string_element_straight_line), ElementType.ELEMENT_TYPE_LINE.getValue());
            viewLayoutSelect_LineType.addLabelWithId(getString(R.string.string_element_circle_curve), ElementType.ELEMENT_TYPE_CIRCLE.getValue());
            viewLayoutSelect_LineType.addLabelWithId(getString(R.string.string_element_gradual_curve), ElementType.ELEMENT_TYPE_EASE.getValue());
            
            viewLayoutSelect_LineType.setOnItemSelectListener(new OnItemSelectListener()
            {
                @Override
                public void onItemSelected(View arg0, String arg1, int id)
                {
                    setElementTypeVisibility(ElementType.fromValue(id));
                }
            });
            
            viewLayoutSelect_LineType.selectById(ElementType.ELEMENT_TYPE_LINE.getValue());
            
            
            CustomTextViewLayoutSelect viewLayoutSelect_Direction = (CustomTextViewLayoutSelect)findViewById(R.id.viewLayoutSelect_Direction);            
            // These labels are added without ids, so left is index 0 and right is index 1. This
            // matches the "== 1" test in onClick and the "? 1 : 0" used when prefilling.
            viewLayoutSelect_Direction.addLabel(getString(R.string.string_left));
            viewLayoutSelect_Direction.addLabel(getString(R.string.string_right));
            viewLayoutSelect_Direction.selectById(0);
            
            // 起始曲率无穷大
            CheckBox checkBox = (CheckBox)findViewById(R.id.checkBox_StartMax);
            // Checking the box disables the start radius field and shows the infinity sign;
            // unchecking it re-enables the field and empties it. onClick ignores this field's text
            // while the box is checked and stores -1.0 instead.
            checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    CustomEditTextLayout editText_StartRadius = (CustomEditTextLayout)findViewById(R.id.editText_StartRadius);
                    
                    if (isChecked)
                    {
                        editText_StartRadius.setEnabled(false);
                        editText_StartRadius.setTextSafely("\u221E");
                    }
                    else
                    {
                        editText_StartRadius.setEnabled(true);
                        editText_StartRadius.setTextSafely("");
                    }
                }
            });
            
            // 结束曲率无穷大
            checkBox = (CheckBox)findViewById(R.id.checkBox_EndMax);
            // Same behaviour for the end radius: a checked box means an infinite end radius,
            // stored as -1.0 by onClick.
            checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    CustomEditTextLayout editText_EndRadius = (CustomEditTextLayout)findViewById(R.id.editText_EndRadius);
                    
                    if (isChecked)
                    {
                        editText_EndRadius.setEnabled(false);
                        editText_EndRadius.setTextSafely("\u221E");
                    }
                    else
                    {
                        editText_EndRadius.setEnabled(true);
                        editText_EndRadius.setTextSafely("");
                    }
                }
            });
        }
        else
        {
            // The start-point form shows only name, mileage and coordinates. Tapping the right
            // side of the coordinate label opens the point library in select mode, using the
            // label's id as the request code that onActivityResult checks.
            setElementTypeVisibility(ElementType.ELEMENT_TYPE_POINT);
            
            ((CustomLabelLayout)findViewById(R.id.linearLayout_Coordinate)).setOnRightClickListener(new View.OnClickListener()
            {           
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent();

                    Bundle mBundle = new Bundle();
                    mBundle.putInt("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
                    intent.putExtras(mBundle);
                    
                    intent.setClass(EditElementActivity.this, PointLibraryActivityV2.class);
                    
                    startActivityForResult(intent, R.id.linearLayout_Coordinate);
                }
            });
        }
        
        
        String elementItem = getIntent().getStringExtra("ElementItem");
        
        // No "ElementItem" extra, or an empty one, means a new element is being added rather than
        // an existing one edited.
        if (null == elementItem || elementItem.isEmpty())
        {
            // 显示下一点按钮
            setVisibilityById(R.id.button_Next, (getIntent().getIntExtra("Position", -1) < 0) ? View.VISIBLE : View.GONE);
            
            // 设置默认方位角
            setAngleValue(R.id.editText_Azimuth, getIntent().getDoubleExtra("Azimuth", 0.0));
            
            // Suggests a type that continues from the previous element. After a line it selects a
            // transition that starts from an infinite radius. After a circle it selects a
            // transition from that circle's radius to infinity, in the same direction. After a
            // transition that ends at a finite radius it selects a circle with that radius and
            // direction; otherwise it selects a line. Example: a previous circle of radius 500
            // turning right gives a transition with start radius 500, end infinite, direction
            // right.
            String preElementItem = getIntent().getStringExtra("PreElementItem");
            if (null != preElementItem && !preElementItem.isEmpty())
            {
                tagElementItem preItem = new tagElementItem();
                preItem.parseString(preElementItem);
                
                CustomTextViewLayoutSelect viewLayoutSelect_LineType = (CustomTextViewLayoutSelect)findViewById(R.id.viewLayoutSelect_LineType);
                
                if (ElementType.ELEMENT_TYPE_LINE == preItem.getType())
                {
                    viewLayoutSelect_LineType.selectById(ElementType.ELEMENT_TYPE_EASE.getValue());
                    
                    //首曲线
                    CheckBox checkBox = (CheckBox)findViewById(R.id.checkBox_StartMax);
                    checkBox.setChecked(true);

                }
                else if (ElementType.ELEMENT_TYPE_CIRCLE == preItem.getType())
                {
                    viewLayoutSelect_LineType.selectById(ElementType.ELEMENT_TYPE_EASE.getValue());

                    // A circle stores the same value as its start and end radius (see onClick), so
                    // its start radius is its radius.
                    setDistanceValue(R.id.editText_StartRadius, preItem.getStartRadius());
                    //末曲线
                    CheckBox checkBox = (CheckBox)findViewById(R.id.checkBox_EndMax);
                    checkBox.setChecked(true);
                    
                    CustomTextViewLayoutSelect viewLayoutSelect_Direction = (CustomTextViewLayoutSelect)findViewById(R.id.viewLayoutSelect_Direction);
                    viewLayoutSelect_Direction.selectById(preItem.getDirectionR() ? 1 : 0);
                }
                else if (ElementType.ELEMENT_TYPE_EASE == preItem.getType())
                {
                    // A transition whose end radius is -1.0 ends at infinity, so a straight line
                    // follows it rather than a circle.
                    if (preItem.getEndRadius() > 0.0)
                    {
                        viewLayoutSelect_LineType.selectById(ElementType.ELEMENT_TYPE_CIRCLE.getValue());
                        setDistanceValue(R.id.editText_Radius, preItem.getEndRadius());
                        
                        CustomTextViewLayoutSelect viewLayoutSelect_Direction = (CustomTextViewLayoutSelect)findViewById(R.id.viewLayoutSelect_Direction);
                        viewLayoutSelect_Direction.selectById(preItem.getDirectionR() ? 1 : 0);
                    }
                    else
                    {
                        viewLayoutSelect_LineType.selectById(ElementType.ELEMENT_TYPE_LINE.getValue());
                    }
                }
                else
                {
                    viewLayoutSelect_LineType.selectById(ElementType.ELEMENT_TYPE_LINE.getValue());
                }
            }
        }
        else
        {
            // Fills the form from the serialized element being edited.
            tagElementItem elementItemData = new tagElementItem();
            elementItemData.parseString(elementItem);
            
            if (bStartPoint)
            {
                setTextById(R.id.editText_Name, elementItemData.getName());
                setDistanceValue(R.id.editText_Mileage, elementItemData.getMileage());
                setDistanceValue(R.id.editText_North, elementItemData.getNorth());
                setDistanceValue(R.id.editText_East, elementItemData.getEast());
            }
            else
            {
                setDistanceValue(R.id.editText_Length, elementItemData.getLength());
                setDistanceValue(R.id.editText_StartRadius, elementItemData.getStartRadius());
                // The single Radius field shown for circles is filled from the start radius, since
                // a circle stores the same radius at both ends.
                setDistanceValue(R.id.editText_Radius, elementItemData.getStartRadius());
                setDistanceValue(R.id.editText_EndRadius, elementItemData.getEndRadius());
                setDistanceValue(R.id.editText_Mileage, elementItemData.getMileage());
                
                
                CustomTextViewLayoutSelect viewLayoutSelect_LineType = (CustomTextViewLayoutSelect)findViewById(R.id.viewLayoutSelect_LineType);
                viewLayoutSelect_LineType.selectById(elementItemData.getType().getValue());
                
                CustomTextViewLayoutSelect viewLayoutSelect_Direction = (CustomTextViewLayoutSelect)findViewById(R.id.viewLayoutSelect_Direction);
                viewLayoutSelect_Direction.selectById(elementItemData.getDirectionR() ? 1 : 0);
                
                // For transitions, a negative stored radius stands for infinity. Re-checking the
                // box makes its listener replace the number just written with the infinity sign
                // and disable the field, which is why the radii are set before this.
                if (ElementType.ELEMENT_TYPE_EASE == elementItemData.getType())
                {
                    CheckBox checkBox_StartMax = (CheckBox)findViewById(R.id.checkBox_StartMax);
                    CheckBox checkBox_EndMax = (CheckBox)findViewById(R.id.checkBox_EndMax);
                    
                    if (elementItemData.getStartRadius() < 0.0)
                    {
                        checkBox_StartMax.setChecked(true);
                    }
                    
                    if (elementItemData.getEndRadius() < 0.0)
                    {
                        checkBox_EndMax.setChecked(true);
                    }
                }
            }
            
            // Azimuth is restored in both modes, although the point form hides the azimuth field.
            setAngleValue(R.id.editText_Azimuth, elementItemData.getAzimuth());
        }
    }
    
    
    /**
     * Points show only name, mileage and coordinates. Circles show a single Radius field and
     * direction. Transitions show separate start and end radius rows and direction. Straight
     * lines, and any other type that reaches the default branch, show only type, azimuth and
     * length.
     */
    private void setElementTypeVisibility(ElementType type)
    {
        switch (type)
        {
        case ELEMENT_TYPE_POINT:    // 点
            setVisibilityById(R.id.editText_Name, View.VISIBLE);
            setVisibilityById(R.id.editText_Mileage, View.VISIBLE);
            setVisibilityById(R.id.linearLayout_Coordinate, View.VISIBLE);
            setVisibilityById(R.id.editText_North, View.VISIBLE);
            setVisibilityById(R.id.editText_East, View.VISIBLE);
            
            setVisibilityById(R.id.editText_Azimuth, View.GONE);
            setVisibilityById(R.id.viewLayoutSelect_LineType, View.GONE);
            setVisibilityById(R.id.linearLayout_StartRadius, View.GONE);
            setVisibilityById(R.id.linearLayout_EndRadius, View.GONE);
            setVisibilityById(R.id.editText_Radius, View.GONE);
            setVisibilityById(R.id.editText_Length, View.GONE);
            setVisibilityById(R.id.viewLayoutSelect_Direction, View.GONE);
            
            break;
            
        case ELEMENT_TYPE_CIRCLE:   //圆曲线
            setVisibilityById(R.id.editText_Name, View.GONE);
            setVisibilityById(R.id.editText_Mileage, View.GONE);
            setVisibilityById(R.id.linearLayout_Coordinate, View.GONE);
            setVisibilityById(R.id.editText_North, View.GONE);
            setVisibilityById(R.id.editText_East, View.GONE);
            
            setVisibilityById(R.id.editText_Azimuth, View.VISIBLE);
            setVisibilityById(R.id.viewLayoutSelect_LineType, View.VISIBLE);
            setVisibilityById(R.id.linearLayout_StartRadius, View.GONE);
            setVisibilityById(R.id.linearLayout_EndRadius, View.GONE);
            setVisibilityById(R.id.editText_Radius, View.VISIBLE);
            setVisibilityById(R.id.editText_Length, View.VISIBLE);
            setVisibilityById(R.id.viewLayoutSelect_Direction, View.VISIBLE);
            
            break;
            
        case ELEMENT_TYPE_EASE:     // 缓和曲线
            setVisibilityById(R.id.editText_Name, View.GONE);
            setVisibilityById(R.id.editText_Mileage, View.GONE);
            setVisibilityById(R.id.linearLayout_Coordinate, View.GONE);
            setVisibilityById(R.id.editText_North, View.GONE);
            setVisibilityById(R.id.editText_East, View.GONE);
            
            setVisibilityById(R.id.editText_Azimuth, View.VISIBLE);
            setVisibilityById(R.id.viewLayoutSelect_LineType, View.VISIBLE);
            setVisibilityById(R.id.linearLayout_StartRadius, View.VISIBLE);
            setVisibilityById(R.id.linearLayout_EndRadius, View.VISIBLE);
            setVisibilityById(R.id.editText_Radius, View.GONE);
            setVisibilityById(R.id.editText_Length, View.VISIBLE);
            setVisibilityById(R.id.viewLayoutSelect_Direction, View.VISIBLE);

            break;
            
        default:                    // 直线
            setVisibilityById(R.id.editText_Name, View.GONE);
            setVisibilityById(R.id.editText_Mileage, View.GONE);
            setVisibilityById(R.id.linearLayout_Coordinate, View.GONE);
            setVisibilityById(R.id.editText_North, View.GONE);
            setVisibilityById(R.id.editText_East, View.GONE);
            
            setVisibilityById(R.id.editText_Azimuth, View.VISIBLE);
            setVisibilityById(R.id.viewLayoutSelect_LineType, View.VISIBLE);
            setVisibilityById(R.id.linearLayout_StartRadius, View.GONE);
            setVisibilityById(R.id.linearLayout_EndRadius, View.GONE);
            setVisibilityById(R.id.editText_Radius, View.GONE);
            setVisibilityById(R.id.editText_Length, View.VISIBLE);
            setVisibilityById(R.id.viewLayoutSelect_Direction, View.GONE);

            break;
        }
    }


    /**
     * The first finish call only hides the custom keypad if it is showing; the activity closes
     * only when the keypad is not visible.
     */
    @Override
    public void finish()
    {
        View view = findViewById(R.id.inputViewCustom);
        if (null != view && View.VISIBLE == view.getVisibility())
        {
            view.setVisibility(View.GONE);
        }
        else
        {
            super.finish();
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only results with code 998 and a data Intent are used. The selected point is looked up
        // by its "ObjectID" extra, and nothing is changed if it is not found.
        if (998 != resultCode || null == data)
        {
            return;
        }
        
        PointRecord3 pointData = ProjectDatabase.getInstance().getPoint(data.getLongExtra("ObjectID", -1L));
        if (null == pointData)
        {
            return;
        }
        

        // Only the coordinate picker's request is handled. It fills in the name, north and east
        // from the stored point's NEh coordinates and leaves mileage as it is.
        if (R.id.linearLayout_Coordinate == requestCode)
        {
            tagNEhCoord coord = pointData.getNehCoord();
            
            setTextById(R.id.editText_Name, pointData.name);
            setDistanceValue(R.id.editText_North, coord.getNorth());
            setDistanceValue(R.id.editText_East, coord.getEast());
        }
    }
    



    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        // OK and Next build and return the item the same way; they differ only in the "NextItem"
        // flag.
        if (R.id.button_OK == id || R.id.button_Next == id)
        {
            tagElementItem elementItemData = new tagElementItem();
            
            boolean bStartPoint = getIntent().getBooleanExtra("StartPoint", false);
            if (bStartPoint)
            {
                elementItemData.setType(ElementType.ELEMENT_TYPE_POINT);
                // A start point needs both north and east; name and mileage may be left empty.
                if (isTextEmpty(R.id.editText_North) || isTextEmpty(R.id.editText_East))
                {
                    clearTextById(R.string.string_prompt_point_set_error);
                    return;
                }
                elementItemData.setName(getTextById(R.id.editText_Name));
                elementItemData.setNorth(getConvertedValueById(R.id.editText_North));
                elementItemData.setEast(getConvertedValueById(R.id.editText_East));
                elementItemData.setMileage(getConvertedValueById(R.id.editText_Mileage));
            }
            else
            {
                // Every non-point element needs a length greater than zero; on failure a prompt is
                // shown and the length field gets focus.
                if (getConvertedValueById(R.id.editText_Length) <= 0.0)
                {
                    clearTextById(R.string.string_prompt_input_value_error);
                    focusView(R.id.editText_Length);
                    return;
                }
                
                CustomTextViewLayoutSelect viewLayoutSelect_LineType = (CustomTextViewLayoutSelect)findViewById(R.id.viewLayoutSelect_LineType);
                elementItemData.setType(ElementType.fromValue(viewLayoutSelect_LineType.getSelectedId()));
                elementItemData.setLength(getConvertedValueById(R.id.editText_Length));
                elementItemData.setAzimuth(getAngleValue(R.id.editText_Azimuth));

                // A circle needs a positive radius, which is stored as both its start radius and
                // its end radius.
                if (ElementType.ELEMENT_TYPE_CIRCLE == elementItemData.getType())
                {
                    if (getConvertedValueById(R.id.editText_Radius) <= 0.0)
                    {
                        clearTextById(R.string.string_prompt_input_value_error);
                        focusView(R.id.editText_Radius);
                        return;
                    }
                    
                    elementItemData.setStartRadius(getConvertedValueById(R.id.editText_Radius));
                    elementItemData.setEndRadius(elementItemData.getStartRadius());
                }
                else if (ElementType.ELEMENT_TYPE_EASE == elementItemData.getType())
                {
                    // A checked box replaces its radius with -1.0, meaning infinity, and at least
                    // one end must be a positive finite radius. Example: start box checked and end
                    // radius 300 gives start -1.0 and end 300, which is accepted. With both boxes
                    // checked, both values are -1.0, so the entry is rejected and the start radius
                    // field gets focus.
                    double startRadius = getConvertedValueById(R.id.editText_StartRadius);
                    double endRadius = getConvertedValueById(R.id.editText_EndRadius);

                    CheckBox checkBox_StartMax = (CheckBox)findViewById(R.id.checkBox_StartMax);
                    CheckBox checkBox_EndMax = (CheckBox)findViewById(R.id.checkBox_EndMax);
                    
                    if (checkBox_StartMax.isChecked())
                    {
                        startRadius = -1.0;
                    }
                    
                    if (checkBox_EndMax.isChecked())
                    {
                        endRadius = -1.0;
                    }
                    
                    if (startRadius <= 0.0 && endRadius <= 0.0)
                    {
                        clearTextById(R.string.string_prompt_input_value_error);
                        focusView(R.id.editText_StartRadius);
                        return;
                    }
                    
                    elementItemData.setStartRadius(startRadius);
                    elementItemData.setEndRadius(endRadius);
                }
                
                // Direction is stored for every element type, including lines, whose direction
                // selector is hidden.
                CustomTextViewLayoutSelect viewLayoutSelect_Direction = (CustomTextViewLayoutSelect)findViewById(R.id.viewLayoutSelect_Direction);
                elementItemData.setDirectionR(viewLayoutSelect_Direction.getSelectedId() == 1);
            }
            
            
            // Returns the element as a string, together with the unchanged "Position" so the
            // caller knows which slot it belongs in.
            Intent intent = new Intent();
            intent.putExtra("NextItem", (R.id.button_Next == id));
            intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
            intent.putExtra("ElementItem", elementItemData.toString());
            setResult(998, intent);
            
            // Hides the keypad first so that the finish call below closes the activity instead of
            // only hiding the keypad.
            setVisibilityById(R.id.inputViewCustom, View.GONE);
            finish();
        }
    }
    

    /**
     * Applies the configured language again, then inflates the layout again and repeats the same
     * setup steps as onCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        setContentView(R.layout.activity_element_edit);

        // The north and east fields are exchanged after every inflation, because each
        // setContentView brings back the layout's own arrangement.
        exchangeViewsById(R.id.editText_North, R.id.editText_East);

        initViews();
    }
    
    
    /**
     * The layout must be set and the two fields exchanged before initViews, which looks up and
     * fills those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {      
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_element_edit);

        exchangeViewsById(R.id.editText_North, R.id.editText_East);
        
        initViews();
    }
}
