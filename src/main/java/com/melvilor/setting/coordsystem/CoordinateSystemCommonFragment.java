/*
 * Base for coordinate-system settings fragments. It keeps a modified flag, accepts all input by
 * default and controls an optional "use RTCM" check button that switches the parameter layout.
 * Subclasses must implement onRtcmModeChanged.
 */
package com.melvilor.setting.coordsystem;

import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.widget.CustomCheckButton;

public abstract class CoordinateSystemCommonFragment extends CommonV4Fragment
{
    /**
     * Nothing here sets this flag; subclasses set it, and callers read it through isModified.
     */
    protected boolean modified  = false;
    
    @Override
    public void loadData()
    {
    }

    abstract public void onRtcmModeChanged(boolean rtcmMode);

    /**
     * Check input value 
     * @return True: input is valid, false: input is invalid.
     */    
    @Override
    public boolean isInputValid()
    {
        return true;
    }

    public boolean isModified()
    {
        return modified;
    }

    public boolean isUseRtcm()
    {
        return getCheckedValue(R.id.checkButton_UseRTCM);
    }

    /**
     * When shown, the check button gets a listener: checking it hides linearLayout_Param and
     * unchecking shows it. The listener is attached before the initial state is set. When hidden,
     * the parameter layout is always shown, so parameters stay editable without the RTCM option.
     */
    public void setUseRtcm(boolean visible, boolean bUseRTCM)
    {
        if (visible)
        {
            setViewVisibility(R.id.checkButton_UseRTCM, View.VISIBLE);

            CustomCheckButton checkButton = (CustomCheckButton)rootView.findViewById(R.id.checkButton_UseRTCM);
            checkButton.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(Button buttonView, boolean isChecked)
                {
                    setViewVisibility(R.id.linearLayout_Param, isChecked?View.GONE:View.VISIBLE);
                }
            });
            checkButton.setChecked(bUseRTCM);
        }
        else
        {
            setViewVisibility(R.id.checkButton_UseRTCM, View.GONE);
            setViewVisibility(R.id.linearLayout_Param, View.VISIBLE);
        }
    }
}
