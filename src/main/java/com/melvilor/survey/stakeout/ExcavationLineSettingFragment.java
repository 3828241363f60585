/*
 * Edits the excavation offset, slope and height for a polygon and previews the outline and the
 * offset line in an ExcavationLineView. The offset is stored signed: negative means the left radio
 * button is checked. loadData splits the sign back out into the radio button and the field, and
 * isInputValid combines them again. Points and parameters given before the view exists are stored
 * and applied when onCreateView runs.
 */
package com.melvilor.survey.stakeout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.setting.CoordinateListFragment;

import app.cad.entity.Point3D;
import app.cad.entity.PointEntity;
import app.cad.entity.PolylineElement;

import java.util.ArrayList;

public class ExcavationLineSettingFragment extends CommonV4Fragment {

    /**
     * Defaults shown before setParameters is called: height 0, offset 1, slope 0.5.
     */
    private double height = 0.0;
    private double offset = 1.0;
    private double slope = 0.5;
    private ArrayList<PointEntity> points = null;

    public ExcavationLineSettingFragment(CoordinateListFragment.ProcessListener callback) {
    }

    private void bindListeners() {
        CustomEditTextLayout editText = (CustomEditTextLayout) this.rootView.findViewById(R.id.editText_ExcavationOffset);
        editText.setOnTextChanged(
                new CustomEditTextLayout.TextChangeListener() {
                    @Override
                    public void onChanged() {
                        // Recomputes the signed offset on each text change so the preview follows
                        // the field; an entry of 2 with left checked sends -2.
                        double offset = getDistanceValue(R.id.editText_ExcavationOffset);
                        if (getCheckedValue(R.id.radio_excavation_left)) {
                            offset *= -1.0;
                        }

                        rootView.<ExcavationLineView>findViewById(R.id.excavationLineView).setExcavationOffset(offset);
                    }
                }
        );

        RadioButton radioLeft = (RadioButton)this.rootView.findViewById(R.id.radio_excavation_left);
        radioLeft.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Same signed offset as for text edits, so switching sides alone also
                        // redraws the preview.
                        double offset = getDistanceValue(R.id.editText_ExcavationOffset);
                        if (getCheckedValue(R.id.radio_excavation_left)) {
                            offset *= -1.0;
                        }

                        rootView.<ExcavationLineView>findViewById(R.id.excavationLineView).setExcavationOffset(offset);
                    }
                }
        );
    }

    @Override
    public void setInputView(CustomInputView inputView) {
        super.setInputView(inputView);

        bindInputView(R.id.editText_ExcavationOffset, inputView);
        bindInputView(R.id.editText_ExcavationSlope, inputView);
        bindInputView(R.id.editText_ExcavationHeight, inputView);
    }

    @Override
    public boolean isInputValid() {
        String valueString = getTextValue(R.id.editText_ExcavationOffset);
        // An empty offset field is rejected. A slope whose magnitude is under 0.01 is also
        // rejected, so 0.005 or -0.005 fails and 0.01 passes.
        if (valueString.isEmpty()) {
            resetField(R.string.string_prompt_input_value_error);
            return false;
        }

        if (Math.abs(getDoubleValue(R.id.editText_ExcavationSlope)) < 0.01) {
            resetField(R.string.string_prompt_input_value_error);
            return false;
        }

        // Fields are copied only after both checks pass, so a rejected input leaves the previous
        // values in place.
        this.offset = getDistanceValue(R.id.editText_ExcavationOffset);
        if (getCheckedValue(R.id.radio_excavation_left)) {
            this.offset *= -1.0;
        }
        this.slope = getDoubleValue(R.id.editText_ExcavationSlope);
        this.height = getDistanceValue(R.id.editText_ExcavationHeight);

        return true;
    }

    @Override
    public void loadData() {
        // Without a view there are no fields to fill; onCreateView calls this again once it has
        // inflated the layout.
        if (null == this.rootView) {
            return;
        }

        setDistanceValue(R.id.editText_ExcavationHeight, height);
        setDoubleText(R.id.editText_ExcavationSlope, slope);
        // The field shows the magnitude and the radio shows the sign; an offset of -1.5 shows as
        // 1.5 with left checked.
        setDistanceValue(R.id.editText_ExcavationOffset, Math.abs(offset));
        setCheckedValue(R.id.radio_excavation_left, offset < 0.0);
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Reuses the inflated view, so listeners and input bindings are attached only once per
        // fragment.
        if (null != this.rootView) {
            return this.rootView;
        }

        this.rootView = inflater.inflate(R.layout.layout_excavation_line_setting, container, false);

        setInputView(inputView);
        bindListeners();

        // Replays points stored before the view existed, then fills the fields from the current
        // values.
        setPoints(this.points);
        loadData();

        return this.rootView;
    }

    public double getHeight() {
        return height;
    }

    public double getOffset() {
        return offset;
    }

    @Override
    public String getTitle() {
        return AppHelper.getStringById(R.string.title_param_setting);
    }

    public double getSlope() {
        return slope;
    }

    /**
     * Stores the values and refreshes the fields; if there is no view yet, loadData returns and
     * onCreateView shows them later.
     */
    public void setParameters(double offset, double slope, double height) {
        this.offset = offset;
        this.height = height;
        this.slope = slope;

        loadData();
    }

    public void setPoints(ArrayList<PointEntity> points) {
        this.points = points;

        // Before inflation the points are only kept, and onCreateView passes them on.
        if (null == this.rootView) {
            return;
        }

        PolylineElement polyline = new PolylineElement();

        for (int i = 0; i < points.size(); i++) {
            PointEntity p1 = points.get(i);
            Point3D p2 = new Point3D();
            p2.easting = p1.x;
            p2.northing = p1.y;
            p2.elevation = p1.z;
            polyline.addElement(p2);
        }

        // Closing the outline matters because ExcavationLineView keeps only closed polylines and
        // clears its drawing for any other.
        polyline.closePolygon();

        this.rootView.<ExcavationLineView>findViewById(R.id.excavationLineView).setEntityPolyline(polyline);
    }
}
