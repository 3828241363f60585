/*
 * Edits a correction offset made of north, east and height, and can launch
 * CorrectParameterCalculateActivity to compute it. The host sets a parameter source, and that
 * source's current coordinate system parameter is passed to the calculator as a string extra. The
 * calculated offsets come back through onActivityResult and are written into the three fields.
 * fillFromParameter loads an existing value. buildCorrectParameter returns a new
 * tagCorrectParameter only when the view exists and modified is set; otherwise it returns null.
 */
package com.melvilor.setting.coordsystem;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagCorrectParameter;

public class CorrectFragment extends CoordinateSystemCommonFragment {
    /**
     * Supplies the parameter sent to the calculator. Without a source, the calculator starts with
     * no such extra.
     */
    public interface CoordinateSystemParameterSource {
        tagCoordinateSystemParameter getCoordinateSystemParameter();
    }

    private CoordinateSystemParameterSource parameterSource = null;

    private void bindCalculateButton() {
        // Visibility is raised only when the config enables calculation; otherwise the button
        // keeps its layout visibility, though the click listener is bound either way.
        if (AppHelper.getConfig().isCorrectCalculateEnabled()) {
            setViewVisibility(R.id.button_Calculate, View.VISIBLE);
        }
        setClickListener(
                R.id.button_Calculate,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), CorrectParameterCalculateActivity.class);
                        if (parameterSource != null) {
                            intent.putExtra("CoordinateSystemParameter", parameterSource.getCoordinateSystemParameter().toString());
                        }
                        // The calculator is started through the host activity with request code
                        // 206, which onActivityResult below matches.
                        getActivity().startActivityForResult(intent, 206);
                    }
                });
    }

    @Override
    public void setInputView(CustomInputView inputView_ParamValue) {
        super.setInputView(inputView_ParamValue);

        bindInputView(R.id.editText_North, inputView_ParamValue);
        bindInputView(R.id.editText_East, inputView_ParamValue);
        bindInputView(R.id.editText_Height, inputView_ParamValue);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 校正参数计算结果
        if ((requestCode & 0x0000FFFF) == 206) {
            // Only result code 998 with data fills the fields, and any missing extra falls back to
            // 0.0.
            if (resultCode == 998 && data != null) {
                setDistanceValue(R.id.editText_North, data.getDoubleExtra("OffsetNorth", 0.0));
                setDistanceValue(R.id.editText_East, data.getDoubleExtra("OffsetEast", 0.0));
                setDistanceValue(R.id.editText_Height, data.getDoubleExtra("OffsetHeight", 0.0));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and reused, so the bindings below run only on first
        // creation.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.layout_fragment_setting_coord_system_correct, container, false);

        bindCalculateButton();
        setInputView(inputView);

        bindViewPair(R.id.editText_North, R.id.editText_East);

        return rootView;
    }

    @Override
    public String getTitle() {
        return AppHelper.getStringById(R.string.title_correct_param);
    }

    @Override
    public void onRtcmModeChanged(boolean bNetworkRtcm) {
    }

    public Object buildCorrectParameter() {
        if (rootView != null && modified) {
            tagCorrectParameter createResult = new tagCorrectParameter();

            createResult.setNorth(getDistanceValue(R.id.editText_North));
            createResult.setEast(getDistanceValue(R.id.editText_East));
            createResult.setHeight(getDistanceValue(R.id.editText_Height));

            return createResult;
        } else {
            return null;
        }
    }

    public void setParameterSource(CoordinateSystemParameterSource parameterSource) {
        this.parameterSource = parameterSource;
    }

    public void fillFromParameter(Object parameterObject) {
        tagCorrectParameter parameter = (tagCorrectParameter) parameterObject;
        // When called before the view exists, this sets modified to false, so
        // buildCorrectParameter returns null until modified is set again.
        modified = (rootView != null);
        setDistanceValueWithUnit(R.id.editText_North, parameter.getNorth(), 6);
        setDistanceValueWithUnit(R.id.editText_East, parameter.getEast(), 6);
        setDistanceValueWithUnit(R.id.editText_Height, parameter.getHeight(), 6);
    }
}
