/*
 * Gives fragments one set of id-based helpers for reading and writing form widgets. Each helper
 * looks the id up under rootView, returns quietly or a default value when rootView is null or no
 * view matches, and then dispatches on the widget's concrete type through an instanceof chain
 * where only the first matching branch acts. Distances pass through the project length unit, so
 * values are held in meters and shown in the display unit. Subclasses supply loadData, which runs
 * from onActivityCreated, plus a title and an input check.
 */
package com.melvilor.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.melvilor.base.widget.CustomAngleEditTextLayout;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomEditCodeLayout;
import com.melvilor.base.widget.CustomEditText;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomPasswordEditText;
import com.melvilor.base.widget.CustomTextView;
import com.melvilor.base.widget.CustomTextViewLayout;
import com.melvilor.base.widget.CustomValueView;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

/**
 * Shared helper methods for Android Fragments.
 */
public abstract class CommonV4Fragment extends Fragment {
    /**
     * Root of the fragment's layout; every lookup helper below searches under it and does nothing
     * while it is null.
     */
    protected View rootView = null;

	/**
	 * Stored by setInputView; bindInputView uses its own parameter rather than this field.
	 */
	protected CustomInputView inputView = null;

    /**
     * 为指定控件设置自定义输入视图。
     *
     * @param viewId 控件 id
     * @param inputView 自定义输入视图
     */
	protected void bindInputView(int viewId, CustomInputView inputView) {
        if (rootView == null) {
            return;
        }

        View view = rootView.findViewById(viewId);
        if(null == view)
        {
        	return;
        }

        // Only the listed input widget types take an input view; any other view type found under
        // the id is left unchanged.
        if(view instanceof CustomEditText)
        {
	    	((CustomEditText) view).setInputView(inputView);	        	
        }
        else if(view instanceof CustomEditTextLayout)
        {
	    	((CustomEditTextLayout) view).setInputView(inputView);	        	
        }
        else if(view instanceof CustomAngleEditTextLayout)
        {
	    	((CustomAngleEditTextLayout) view).setInputView(inputView);	        	
        }
        else if(view instanceof CustomEditTextCodeSpinner)
        {
	    	((CustomEditTextCodeSpinner) view).setInputView(inputView);	        	
        }
        else if(view instanceof CustomEditCodeLayout)
        {
            ((CustomEditCodeLayout) view).setInputView(inputView);
        }
        else if(view instanceof CustomPasswordEditText)
        {
            ((CustomPasswordEditText) view).setInputView(inputView);
        }
	}

    public void setInputView(CustomInputView inputView) {
        this.inputView = inputView;
    }

    protected void resetField(int viewId) {
        // The id is handed to AppHelper.getStringById and the resulting string is shown as a
        // toast; no view is changed.
        AppHelper.showToast(AppHelper.getStringById(viewId));
    }

    protected void setDoubleValue(int viewId, double value) {
        // Shorthand for setAngleValue with AngleFormat.MODE_DEFAULT, so it only affects
        // CustomAngleEditTextLayout widgets.
        setAngleValue(viewId, value, AngleFormat.MODE_DEFAULT);
    }

    protected void setAngleValue(int viewId, double value, int angleFormatMode) {
        if (rootView == null) {
            return;
        }
        View view = rootView.findViewById(viewId);
        if(null == view)
        {
            return;
        }

        // Only angle layouts accept a numeric value here; other widget types keep their current
        // content.
        if(view instanceof CustomAngleEditTextLayout)
        {
            ((CustomAngleEditTextLayout) view).setValue(value, angleFormatMode);
        }
    }

    protected void setCheckedValue(int viewId, Boolean bChecked) {
        if (rootView == null) {
            return;
        }
        View view = rootView.findViewById(viewId);
        if(null == view)
        {
            return;
        }

        // Covers four checkable widget kinds; for any other view the call has no effect, matching
        // the types getCheckedValue reads.
        if(view instanceof CheckBox)
        {
            ((CheckBox)view).setChecked(bChecked);
        }
        else if(view instanceof CustomCheckButton)
        {
            ((CustomCheckButton)view).setChecked(bChecked);
        }
        else if(view instanceof RadioButton)
        {
            ((RadioButton)view).setChecked(bChecked);
        }
        else if(view instanceof ToggleButton)
        {
            ((ToggleButton)view).setChecked(bChecked);
        }
    }

    public void requestFieldFocus(int viewId) {
        if (rootView == null) {
            return;
        }
        View view = rootView.findViewById(viewId);
        if(null == view)
        {
            return;
        }

        // Angle layouts are asked to focus their edit part through requestEditFocus; every other
        // view uses the standard View.requestFocus.
        if(view instanceof CustomAngleEditTextLayout)
        {
            ((CustomAngleEditTextLayout) view).requestEditFocus();
        }
        else {
            view.requestFocus();
        }
    }

    protected void setDefaultFormattedNumber(int viewId, double value) {
        // Uses a fixed six decimal places.
        setFormattedNumber(viewId, value, 6);
    }

    protected void setFormattedNumber(int viewId, double value, int precision) {
        // Produces the same text as setFormattedText, since both go through TextUtil.formatFixed
        // with the flag set to true.
        setTextValue(viewId, TextUtil.formatFixed(value, precision, true));
    }

    protected void setDoubleText(int viewId, double value) {
        setTextValue(viewId, TextUtil.formatDoubleAuto(value, true));
    }

    protected void setFormattedText(int viewId, double value, int precision) {
        setTextValue(viewId, TextUtil.formatFixed(value, precision, true));
    }

    protected void setIntText(int viewId, int value) {
        setTextValue(viewId, TextUtil.formatInt(value));
    }

    protected void setTextValue(int viewId, String text) {
        if (rootView == null) {
            return;
        }
        View view = rootView.findViewById(viewId);
        if(null == view)
        {
            return;
        }
        // A null text is written as an empty string, so no widget setter receives null.
        String safeText = text == null ? "" : text;

        // Order matters: the custom widgets are tried before the generic EditText and TextView
        // branches, and only the first match is written; editable widgets also have their cursor
        // moved after the new text.
        if(view instanceof CustomEditText)
        {
            CustomEditText editText = (CustomEditText) view;
            editText.setText(safeText);
            editText.moveCursorToEnd(false);
        }
        else if(view instanceof CustomEditTextCodeSpinner)
        {
            CustomEditTextCodeSpinner spinnerEdit = (CustomEditTextCodeSpinner) view;
            spinnerEdit.setText(safeText);
            spinnerEdit.moveCursor(false);
        }
        else if(view instanceof CustomEditTextLayout)
        {
            CustomEditTextLayout editTextLayout = (CustomEditTextLayout) view;
            editTextLayout.setTextSafely(safeText);
            editTextLayout.moveCursorToEnd(false);
        }
        else if(view instanceof CustomTextView)
        {
            ((CustomTextView)view).setText(safeText);
        }
        else if(view instanceof CustomPasswordEditText)
        {
            ((CustomPasswordEditText)view).setPassword(safeText);
        }
        else if(view instanceof CustomTextViewLayout)
        {
            ((CustomTextViewLayout)view).acceptText(safeText);
        }
        else if(view instanceof EditText)
        {
            EditText editText = (EditText)view;
            editText.setText(safeText);
            // Places the caret after the written text, so writing "12.5" leaves it at index 4.
            editText.setSelection(safeText.length());
        }
        else if(view instanceof TextView)
        {
            ((TextView)view).setText(safeText);
        }
        else if(view instanceof CustomValueView)
        {
            ((CustomValueView)view).setText(safeText);
        }
    }

    protected void setDistanceValue(int viewId, double value) {
        // Precision is read from SystemConfig's distance decimal setting on each call.
        setDistanceValueWithUnit(viewId, value, SystemConfig.getInstance().getDistanceDecimal());
    }

    protected void setDistanceValueWithUnit(int viewId, double value, int precision) {
        // The value is taken in meters and converted into the project's current length unit before
        // formatting; getDistanceValue applies the reverse conversion.
        double displayValue = ProjectManager.getInstance().getLengthUnit().fromMeters(value);
        setFormattedText(viewId, displayValue, precision);
    }

    protected void setViewEnabled(int viewId, boolean enabled) {
        if (rootView == null) {
            return;
        }
        View view = rootView.findViewById(viewId);
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
    }

    protected void setViewVisibility(int viewId, int visibility) {
        if (rootView == null) {
            return;
        }
        View view = rootView.findViewById(viewId);
        if (view == null) {
            return;
        }
        view.setVisibility(visibility);
    }

    /**
     * 按 id 取出两个控件并交由 CommonBaseActivity 成对处理。
     *
     * @param leftViewId 第一个控件 id
     * @param rightViewId 第二个控件 id
     */
    protected void bindViewPair(int leftViewId, int rightViewId) {
        if (rootView == null) {
            return;
        }
        View leftView = rootView.findViewById(leftViewId);
        View rightView = rootView.findViewById(rightViewId);
        // Either view may be null when its id is not found; both are passed on as they are and the
        // exchange decision rests with CommonBaseActivity.
        CommonBaseActivity.exchangeViewsIfAllowed(leftView, rightView);
    }

    protected double getAngleValue(int viewId) {
        if (rootView == null) {
            return 0;
        }
        View view = rootView.findViewById(viewId);
        if(null == view)
        {
            return 0;
        }
        // Stays 0 when the view is not an angle layout, matching the 0 returned for a missing root
        // or view.
        double dResult = 0.0;
        if (view instanceof CustomAngleEditTextLayout) {
            dResult = ((CustomAngleEditTextLayout) view).getValue();
        }
        return dResult;
    }

    protected Boolean getCheckedValue(int viewId) {
        // Defaults to false for a missing root, a missing view or a non-checkable widget.
        Boolean bResult = false;

        if (rootView == null) {
            return bResult;
        }
        View view = rootView.findViewById(viewId);
        if(null == view)
        {
            return bResult;
        }

        if (view instanceof CheckBox) {
            bResult = ((CheckBox) view).isChecked();
        }
        else if(view instanceof CustomCheckButton)
        {
            bResult = ((CustomCheckButton)view).isChecked();
        }
        else if(view instanceof RadioButton)
        {
            bResult = ((RadioButton)view).isChecked();
        }
        else if(view instanceof ToggleButton)
        {
            bResult = ((ToggleButton)view).isChecked();
        }
        return bResult;
    }

    public abstract String getTitle();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // loadData runs after super has finished, once the host activity is created, so subclasses
        // can fill their views there.
        loadData();
    }

    public abstract void loadData();

    public abstract boolean isInputValid();

    public void clearState() {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }

        // Only results that carry data and the result code 998 are forwarded; all others are
        // ignored.
        if (resultCode != 998) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The request code is translated into a view id through
        // CustomTextViewLayout.lookupMappedValue, and the id is searched in the whole activity
        // rather than under rootView, so it is found anywhere in the activity's layout.
        View view = activity.findViewById(CustomTextViewLayout.lookupMappedValue(requestCode));
        if (view != null && view instanceof CustomTextViewLayout) {
            ((CustomTextViewLayout) view).onIntentResult(data);
        } else if (view != null && view instanceof CustomAngleEditTextLayout) {
            ((CustomAngleEditTextLayout) view).onIntentResult(data);
        }
    }

    protected double getDoubleValue(int viewId) {
        // Parses whatever getTextValue returns, which is an empty string when the view is missing
        // or of an unsupported type; the result for that case is decided by NumberParser.
        return NumberParser.parseDouble(getTextValue(viewId));
    }

    protected int getIntValue(int viewId) {
        return NumberParser.parseInt(getTextValue(viewId));
    }

    protected String getTextValue(int viewId) {
        if (rootView == null) {
            return "";
        }
        View view = rootView.findViewById(viewId);
        if(null == view)
        {
            return "";
        }

        String strValue = "";
        // No separate EditText branch is needed because EditText is a TextView and is read by the
        // TextView case.
        if(view instanceof CustomEditTextLayout)
        {
            strValue = ((CustomEditTextLayout) view).getText().toString();
        }
        else if(view instanceof CustomEditTextCodeSpinner)
        {
            strValue = ((CustomEditTextCodeSpinner) view).getText();
        }
        else if(view instanceof CustomPasswordEditText)
        {
            strValue = ((CustomPasswordEditText) view).getText().toString();
        }
        else if(view instanceof CustomTextViewLayout)
        {
            strValue = ((CustomTextViewLayout) view).getText();
        }
        else if(view instanceof CustomAngleEditTextLayout)
        {
            strValue = ((CustomAngleEditTextLayout) view).getText().toString();
        }
        else if(view instanceof TextView)
        {
            strValue = ((TextView)view).getText().toString();
        }
        else if(view instanceof CustomValueView)
        {
            strValue = ((CustomValueView)view).getText();
        }
        return strValue;
    }

    protected double getDistanceValue(int viewId) {
        // Reads the field in the display unit and converts it back to meters, the inverse of
        // setDistanceValueWithUnit.
        return ProjectManager.getInstance().getLengthUnit().toMeters(getDoubleValue(viewId));
    }

    protected void setClickListener(int viewId, View.OnClickListener listener) {
        if (rootView == null) {
            return;
        }
        View view = rootView.findViewById(viewId);
        // Ids not present in this layout are skipped, so no listener is installed for them.
        if (view == null) {
            return;
        }
        view.setOnClickListener(listener);
    }
}
