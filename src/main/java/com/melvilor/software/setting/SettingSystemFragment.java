/*
 * Edits the general system settings: length unit, distance and angle decimals, angle format,
 * language, mileage style, default point name, text encoding and the location server switch.
 * loadData fills each picker from SystemConfig and PointSurveyConfig and selects the stored value.
 * isInputValid reads the views back into the same configs and saves PointSurveyConfig, while
 * SystemConfig is saved by SettingSoftwareActivity after every page has passed. The angle decimal
 * is stored relative to the decimal places of the angle format: that offset is added for display
 * and subtracted on save. Both methods do nothing until the view has been inflated.
 */
package com.melvilor.software.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.LanguageType;
import com.melvilor.base.MileageType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.settings.SystemConfig;

public class SettingSystemFragment extends CommonV4Fragment {

    @Override
    public boolean isInputValid()
    {
        // Without a view the page was never built, so nothing is read, the configs keep their
        // values and the save may go on.
        if(this.rootView == null)
        {
            return true;
        }

        CustomTextViewLayoutSelect lengthUnitTypePicker = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_Length_Unit);

        SystemConfig.getInstance().setLengthUnitType(UnitType.fromValue(lengthUnitTypePicker.getSelectedId()));

        SystemConfig.getInstance().setDistanceDecimal(this.getIntValue(R.id.layoutSelectEdit_Distance_Decimal));

        CustomTextViewLayoutSelect angleTypePicker = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_Angle_Format);
        AngleFormat angleFormat = AngleFormat.fromCode(angleTypePicker.getSelectedId());

        SystemConfig.getInstance().setAngleFormatType(angleFormat);

        // The field shows the full count, but the config stores only the part above the format's
        // own decimal places. For a format with 2 places, a displayed 7 is stored as 5, and
        // loadData adds the 2 back.
        SystemConfig.getInstance().setAngleDecimal(this.getIntValue(R.id.layoutSelectEdit_Angle_Decimal) - angleFormat.getDecimalPlaces());

        CustomTextViewLayoutSelect languageTypePicker = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_Language_Type);
        // The language is written only while its picker is visible; when loadData hides it, the
        // stored language is kept.
        if (languageTypePicker.getVisibility() == View.VISIBLE) {
            SystemConfig.getInstance().setLanguageType(LanguageType.fromCode(languageTypePicker.getSelectedId()));
        }

        CustomTextViewLayoutSelectEdit textViewLayoutEdit = (CustomTextViewLayoutSelectEdit) this.rootView.findViewById(R.id.layoutSelectEdit_Default_Point_Name);
        PointSurveyConfig.getInstance().setDefaultPointName(textViewLayoutEdit.getText());

        CustomTextViewLayoutSelect mileageTypePicker = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_Mileage_Type);
        SystemConfig.getInstance().setMileageType(MileageType.fromValue(mileageTypePicker.getSelectedId()));
        // Any unit other than meters forces Mileage_TYPE_0, whatever the mileage picker shows;
        // this matches the picker being hidden for those units.
        if (SystemConfig.getInstance().getLengthUnitType() != UnitType.UNIT_TYPE_METER) {
            SystemConfig.getInstance().setMileageType(MileageType.Mileage_TYPE_0);
        }

        CustomTextViewLayoutSelect textViewLayoutEncoding = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_Text_Encoding);
        SystemConfig.getInstance().setTextEncoding(textViewLayoutEncoding.getText());

        // The checkbox is stored as 1 or 0.
        SystemConfig.getInstance().setEnableLocationServer(this.getCheckedValue(R.id.checkButton_LocationServer) ? 1 : 0);

        // Only PointSurveyConfig is saved here; SystemConfig changes wait for the host activity's
        // save. The method always returns true.
        PointSurveyConfig.getInstance().saveConfig();

        return true;
    }

    @Override
    public void loadData()
    {
        // loadData needs the inflated view; before that there is nothing to fill.
        if(this.rootView == null)
        {
            return;
        }

        CustomTextViewLayoutSelect lengthUnitTypePicker = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_Length_Unit);
        // Each picker is cleared before it is filled, so calling loadData again does not duplicate
        // entries.
        lengthUnitTypePicker.clearItems();
        UnitType[] unitTypeArray = UnitType.class.getEnumConstants();
        for (int i = 0; i < unitTypeArray.length; i++) {
            UnitType unitType = unitTypeArray[i];
            lengthUnitTypePicker.addLabelWithId(unitType.getDisplayName(), unitType.getValue());
        }

        lengthUnitTypePicker.setOnItemSelectListener(
                new CustomTextViewLayoutSelect.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(View view, String strText, int index) {
                        // The mileage picker is shown only while meters are selected, matching the
                        // save rule that resets the mileage style for other units.
                        SettingSystemFragment.this.setViewVisibility(R.id.layoutSelect_Mileage_Type, UnitType.fromValue(index) == UnitType.UNIT_TYPE_METER ? View.VISIBLE : View.GONE);
                    }
                });
        // The initial selection comes from SystemConfig, which is also where the save writes.
        lengthUnitTypePicker.selectById(SystemConfig.getInstance().getLengthUnitType().getValue());

        CustomTextViewLayoutSelectEdit textViewLayoutEdit = (CustomTextViewLayoutSelectEdit) this.rootView.findViewById(R.id.layoutSelectEdit_Distance_Decimal);
        textViewLayoutEdit.clearValues();
        // Offers 2, 3 or 4 as choices, then shows the stored value.
        textViewLayoutEdit.addValueArray(new String[]{"2", "3", "4"});
        textViewLayoutEdit.acceptText(TextUtil.formatInt(SystemConfig.getInstance().getDistanceDecimal()));

        CustomTextViewLayoutSelect angleTypePicker = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_Angle_Format);
        angleTypePicker.clearItems();
        AngleFormat[] unitAngleArray = AngleFormat.class.getEnumConstants();
        for (int i = 0; i < unitAngleArray.length; i++) {
            AngleFormat angleFormat = unitAngleArray[i];
            // Formats whose code is at or above FORMAT_ANGLE_G are left out when the app language
            // is Chinese.
            if (!(angleFormat.getCode() >= AngleFormat.FORMAT_ANGLE_G.getCode() && AppHelper.isChineseLanguage()))
            {
                angleTypePicker.addLabelWithId(angleFormat.getFormatName(), angleFormat.getCode());
            }
        }
        angleTypePicker.selectById(SystemConfig.getInstance().getAngleFormatType().getCode());

        // Changing the format rebuilds the decimal choices from that format's own places. The
        // choices run from places+3 to places+8, so 0 places gives 3 to 8 and 2 places gives 5 to
        // 10. The stored relative value plus the new offset is shown again.
        angleTypePicker.setOnItemSelectListener(
                new CustomTextViewLayoutSelect.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(View view, String strText, int index) {
                        AngleFormat angleFormat = AngleFormat.fromCode(index);
                        int nDecimalInit = angleFormat.getDecimalPlaces();

                        CustomTextViewLayoutSelectEdit textViewLayoutEdit = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.layoutSelectEdit_Angle_Decimal);
                        textViewLayoutEdit.clearValues();
                        textViewLayoutEdit.addValueArray(new String[]{
                                String.valueOf(nDecimalInit + 3),
                                String.valueOf(nDecimalInit + 4),
                                String.valueOf(nDecimalInit + 5),
                                String.valueOf(nDecimalInit + 6),
                                String.valueOf(nDecimalInit + 7),
                                String.valueOf(nDecimalInit + 8)});
                        textViewLayoutEdit.acceptText(TextUtil.formatInt(SystemConfig.getInstance().getAngleDecimal() + nDecimalInit));
                    }
                });

        // The first fill uses the stored format's places, applying the same offset rule as the
        // listener above.
        int nDecimalInit = SystemConfig.getInstance().getAngleFormatType().getDecimalPlaces();

        textViewLayoutEdit = (CustomTextViewLayoutSelectEdit) this.rootView.findViewById(R.id.layoutSelectEdit_Angle_Decimal);
        textViewLayoutEdit.clearValues();
        textViewLayoutEdit.addValueArray(new String[]{
                String.valueOf(nDecimalInit + 3),
                String.valueOf(nDecimalInit + 4),
                String.valueOf(nDecimalInit + 5),
                String.valueOf(nDecimalInit + 6),
                String.valueOf(nDecimalInit + 7),
                String.valueOf(nDecimalInit + 8)});
        textViewLayoutEdit.acceptText(TextUtil.formatInt(SystemConfig.getInstance().getAngleDecimal() + nDecimalInit));

        CustomTextViewLayoutSelect mileageTypePicker = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_Mileage_Type);
        mileageTypePicker.clearItems();
        MileageType[] mileageTypeArray = MileageType.class.getEnumConstants();
        for (int i = 0; i < mileageTypeArray.length; i++) {
            mileageTypePicker.addLabelWithId(mileageTypeArray[i].getFormatPattern(), mileageTypeArray[i].getValue());
        }
        mileageTypePicker.selectById(SystemConfig.getInstance().getMileageType().getValue());

        textViewLayoutEdit = (CustomTextViewLayoutSelectEdit) this.rootView.findViewById(R.id.layoutSelectEdit_Default_Point_Name);
        textViewLayoutEdit.clearValues();
        // These are suggested names; the field then shows the current point name from
        // PointSurveyConfig.
        textViewLayoutEdit.addValueArray(new String[]{"Pt1", "P1", "1", "Pt999", "P999", "999"});
        textViewLayoutEdit.acceptText(String.valueOf(PointSurveyConfig.getInstance().getPointName()));

        CustomTextViewLayoutSelect languageTypePicker = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_Language_Type);
        languageTypePicker.clearItems();
        LanguageType[] languageTypeArray = LanguageType.class.getEnumConstants();
        for (int i = 0; i < languageTypeArray.length; i++) {
            languageTypePicker.addLabelWithId(languageTypeArray[i].getDisplayName(), languageTypeArray[i].getCode());
        }
        languageTypePicker.selectById(SystemConfig.getInstance().getLanguageType().getCode());

        // International builds hide the language picker unless bit 0x02 of the authorization
        // feature flags is set. The hidden picker also stops isInputValid from writing the
        // language.
        if (AppHelper.getConfig().isInternationalVersion() && (SoftwareAuthorization.getInstance().getFeatureFlags() & 0x02) <= 0) {
            languageTypePicker.setVisibility(View.GONE);
        }

        CustomTextViewLayoutSelect textViewLayoutEncoding = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_Text_Encoding);
        textViewLayoutEncoding.clearItems();
        // "ANSI" is always the first entry, followed by the encodings SystemConfig lists.
        // acceptText then shows the stored encoding.
        textViewLayoutEncoding.addLabel("ANSI");
        textViewLayoutEncoding.addLabelArray(SystemConfig.getInstance().getEncodings());

        textViewLayoutEncoding.acceptText(SystemConfig.getInstance().getTextEncoding());

        this.setCheckedValue(R.id.checkButton_LocationServer, SystemConfig.getInstance().isLocationServerEnabled());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the view inflated earlier instead of inflating a new one, so the pickers and
        // their values survive when the pager recreates the page's view.
        if (this.rootView != null) {
            return this.rootView;
        }

        // Inflate the layout for this fragment
        this.rootView = inflater.inflate(R.layout.fragment_system_settings, container, false);
        return this.rootView;
    }

    @Override
    public String getTitle() {
        return AppHelper.getStringById(R.string.main_menu_setting_system);
    }
}
