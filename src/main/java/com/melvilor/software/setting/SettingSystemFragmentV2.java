/*
 * Binds the system settings page to two shared singletons: loadData fills each picker from
 * SystemConfig and ProjectManager and hides rows that do not apply to the running app
 * configuration or device, and isInputValid reads the pickers back and writes them into the same
 * stores. Both methods do nothing when the view has not been inflated. Angle and lat/lon decimals
 * are shown as the stored offset plus the decimal places of the chosen format, and are converted
 * back to the offset on save. The two format pickers refresh their decimal box when a new format
 * is picked.
 */
package com.melvilor.software.setting;

import android.content.pm.ActivityInfo;
import android.os.Build;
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
import com.melvilor.base.MenuStyle;
import com.melvilor.base.MileageType;
import com.melvilor.base.AppId;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.settings.SystemConfig;

public class SettingSystemFragmentV2 extends CommonV4Fragment {
    /**
     * Copies every picker on the page into SystemConfig or ProjectManager and always returns true,
     * since nothing here rejects input. With no inflated view it saves nothing and still returns
     * true.
     */
    @Override
    public boolean isInputValid() {
        if (this.rootView == null) {
            return true;
        }

        CustomTextViewLayoutSelect viewLanguageType = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_Language_Type);
        // The language is saved only while its row is visible, so when loadData has hidden the row
        // the stored language stays as it was.
        if (viewLanguageType.getVisibility() == View.VISIBLE) {
            SystemConfig.getInstance().setLanguageType(LanguageType.fromCode(viewLanguageType.getSelectedId()));
        }

        // The encoding is saved as the shown text, which is either the fixed ANSI entry or one of
        // the encodings SystemConfig supplied in loadData.
        SystemConfig.getInstance().setTextEncoding(getTextValue(R.id.layoutSelect_Text_Encoding));

        SystemConfig.getInstance().setDistanceDecimal(getIntValue(R.id.layoutSelectEdit_Distance_Decimal));

        // The decimal box shows the total number of digits, the stored offset plus the format's
        // own decimal places. Subtracting those places restores the offset. For example, with 2
        // format places and 5 shown, 3 is stored. The format used here is the one selected on
        // this page, which the box was built from.
        CustomTextViewLayoutSelect viewAngleFormat = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_Angle_Format);
        int nAngleFormatDecimal = AngleFormat.fromCode(viewAngleFormat.getSelectedId()).getDecimalPlaces();
        SystemConfig.getInstance().setAngleDecimal(getIntValue(R.id.layoutSelectEdit_Angle_Decimal) - nAngleFormatDecimal);

        // Same offset scheme as the angle decimals, based on the selected lat/lon format.
        CustomTextViewLayoutSelect viewLatLonFormat = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_LatLon_Format);
        int nLatLonFormatDecimal = AngleFormat.fromCode(viewLatLonFormat.getSelectedId()).getDecimalPlaces();
        SystemConfig.getInstance().setLatLonDecimal(getIntValue(R.id.layoutSelectEdit_LatLon_Decimal) - nLatLonFormatDecimal);

        CustomTextViewLayoutSelect viewUnit = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_Length_Unit);
        // The length unit and both formats go into ProjectManager rather than SystemConfig, and
        // reloadConfig is called only after all three setters have run.
        ProjectManager.getInstance().setLengthUnit(UnitType.fromValue(viewUnit.getSelectedId()));

        ProjectManager.getInstance().setAngleFormat(AngleFormat.fromCode(viewAngleFormat.getSelectedId()));

        ProjectManager.getInstance().setLatLonFormat(AngleFormat.fromCode(viewLatLonFormat.getSelectedId()));

        ProjectManager.getInstance().reloadConfig();

        CustomTextViewLayoutSelect viewMileageFormat = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_Mileage_Type);
        SystemConfig.getInstance().setMileageType(MileageType.fromValue(viewMileageFormat.getSelectedId()));

        CustomTextViewLayoutSelect viewScreenModel = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_Screen_Type);
        // Orientation is written only when it differs from the stored value, so an unchanged
        // choice makes no setter call.
        if (viewScreenModel.getSelectedId() != SystemConfig.getInstance().getOrientationScreen()) {
            SystemConfig.getInstance().setOrientationScreen(viewScreenModel.getSelectedId());
        }

        CustomTextViewLayoutSelect viewMenuType = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.linearLayout_MenuType);
        // Menu style is saved only while its row is visible; loadData hides it for licensed or
        // piling configurations, which leaves the stored style untouched.
        if (viewMenuType.getVisibility() == View.VISIBLE) {
            SystemConfig.getInstance().setMenuType(MenuStyle.fromValue(viewMenuType.getSelectedId()));
        }

        boolean bFullscreen = this.getCheckedValue(R.id.checkButton_Fullscreen);
        // As with orientation, the fullscreen flag is written only when it changes.
        if (bFullscreen != SystemConfig.getInstance().isFullScreen()) {
            SystemConfig.getInstance().setFullScreen(bFullscreen);
        }

        CustomTextViewLayoutSelect viewDisplayOrder = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.linearLayout_DisplayOrder);
        // Id 0 is the north,east entry that loadData adds first, so any other selection stores
        // east-first.
        SystemConfig.getInstance().setDisplayNorthFirst(viewDisplayOrder.getSelectedId() == 0);

        // Builds a bit mask, with value 1 for the location server and 2 for broadcast. Both
        // checked gives 3, only broadcast gives 2, and neither gives 0. loadData decodes the same
        // bits.
        int nLocationServerMode = 0;
        if (getCheckedValue(R.id.checkButton_LocationServer)) {
            nLocationServerMode |= 1;
        }

        if (getCheckedValue(R.id.checkButton_Broadcast)) {
            nLocationServerMode |= 2;
        }
        SystemConfig.getInstance().setEnableLocationServer(nLocationServerMode);

        return true;
    }

    /**
     * Rebuilds every picker from scratch, clearing old items first so repeated calls do not
     * duplicate entries. It then selects the stored value and hides rows that do not apply.
     */
    @Override
    public void loadData() {
        if (this.rootView == null) {
            return;
        }

        CustomTextViewLayoutSelect viewLanguageType = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_Language_Type);
        viewLanguageType.clearItems();

        // Three app configurations offer English plus one other language; every other
        // configuration lists all LanguageType constants in declaration order.
        if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_K_PAD) {
            viewLanguageType.addLabelWithId(LanguageType.LANGUAGE_TYPE_ENGLISH.getDisplayName(), LanguageType.LANGUAGE_TYPE_ENGLISH.getCode());
            viewLanguageType.addLabelWithId(LanguageType.LANGUAGE_TYPE_KOREAN.getDisplayName(), LanguageType.LANGUAGE_TYPE_KOREAN.getCode());
        }
        else if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_GEOMATOS) {
            viewLanguageType.addLabelWithId(LanguageType.LANGUAGE_TYPE_ENGLISH.getDisplayName(), LanguageType.LANGUAGE_TYPE_ENGLISH.getCode());
            viewLanguageType.addLabelWithId(LanguageType.LANGUAGE_TYPE_FRENCH.getDisplayName(), LanguageType.LANGUAGE_TYPE_FRENCH.getCode());
        }
        else if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CARTOCAD) {
            viewLanguageType.addLabelWithId(LanguageType.LANGUAGE_TYPE_ENGLISH.getDisplayName(), LanguageType.LANGUAGE_TYPE_ENGLISH.getCode());
            viewLanguageType.addLabelWithId(LanguageType.LANGUAGE_TYPE_ROMANIAN.getDisplayName(), LanguageType.LANGUAGE_TYPE_ROMANIAN.getCode());
        }
        else {
            LanguageType[] astItems = LanguageType.class.getEnumConstants();
            for (int i = 0; i < astItems.length; ++i) {
                viewLanguageType.addLabelWithId(astItems[i].getDisplayName(), astItems[i].getCode());
            }
        }
        // Selection is by code, the same code that isInputValid turns back into a language with
        // LanguageType.fromCode.
        viewLanguageType.selectById(SystemConfig.getInstance().getLanguageType().getCode());

        // The language row is hidden for two app configurations, and for data-link configurations
        // whose feature flags lack bit value 2. The masked result is only 0 or 2, so <= 0 holds
        // exactly when that bit is clear.
        if (AppHelper.getConfig().getAppTag().equals("Android_Survey_Tersus")
                 || (AppHelper.getConfig() == AppId.APP_ID_SURVEY_TERSUS_BEIDOU)
                 || (AppHelper.getConfig().hasDataLink() && ((SoftwareAuthorization.getInstance().getFeatureFlags() & 2) <= 0))
        ) {
            viewLanguageType.setVisibility(View.GONE);
        }

        // A second hide rule applies when extraText is set and a fixed language other than auto is
        // in force.
        if (AppHelper.extraText != null && AppHelper.languageType != LanguageType.LANGUAGE_TYPE_AUTO) {
            viewLanguageType.setVisibility(View.GONE);
        }

        CustomTextViewLayoutSelect viewEncoding = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_Text_Encoding);
        viewEncoding.clearItems();
        // ANSI always comes first, ahead of the encodings SystemConfig supplies.
        viewEncoding.addLabel("ANSI");
        viewEncoding.addLabelArray(SystemConfig.getInstance().getEncodings());
        viewEncoding.acceptText(SystemConfig.getInstance().getTextEncoding());

        CustomTextViewLayoutSelectEdit viewDistanceDecimal = (CustomTextViewLayoutSelectEdit) this.rootView.findViewById(R.id.layoutSelectEdit_Distance_Decimal);
        viewDistanceDecimal.clearValues();
        // The list offers 2 to 4, but the box is an edit control, and isInputValid reads whatever
        // integer it holds.
        viewDistanceDecimal.addValueArray(new String[]{"2", "3", "4"});
        viewDistanceDecimal.acceptText(TextUtil.formatInt(SystemConfig.getInstance().getDistanceDecimal()));

        // The box lists the format's decimal places plus 3 through plus 8, so stored offsets 3 to
        // 8 appear as choices. With a 0-place format the list reads 3 to 8 and a stored offset of
        // 4 shows as 4; with a 1-place format the same offset shows as 5. The places come from the
        // saved project format, which is also the entry the format picker starts on.
        int nAngleFormatDecimal = ProjectManager.getInstance().getAngleFormat().getDecimalPlaces();
        CustomTextViewLayoutSelectEdit viewAngleDecimal = (CustomTextViewLayoutSelectEdit) this.rootView.findViewById(R.id.layoutSelectEdit_Angle_Decimal);
        viewAngleDecimal.clearValues();
        viewAngleDecimal.addValueArray(new String[]{String.valueOf(nAngleFormatDecimal + 3), String.valueOf(nAngleFormatDecimal + 4), String.valueOf(nAngleFormatDecimal + 5), String.valueOf(nAngleFormatDecimal + 6), String.valueOf(nAngleFormatDecimal + 7), String.valueOf(nAngleFormatDecimal + 8)});
        viewAngleDecimal.acceptText(TextUtil.formatInt(SystemConfig.getInstance().getAngleDecimal() + nAngleFormatDecimal));

        // Same offset scheme for the lat/lon decimals, based on the saved lat/lon format.
        int nLatLonFormatDecimal = ProjectManager.getInstance().getLatLonFormat().getDecimalPlaces();
        CustomTextViewLayoutSelectEdit viewLatLonDecimal = (CustomTextViewLayoutSelectEdit) this.rootView.findViewById(R.id.layoutSelectEdit_LatLon_Decimal);
        viewLatLonDecimal.clearValues();
        viewLatLonDecimal.addValueArray(new String[]{String.valueOf(nLatLonFormatDecimal + 3), String.valueOf(nLatLonFormatDecimal + 4), String.valueOf(nLatLonFormatDecimal + 5), String.valueOf(nLatLonFormatDecimal + 6), String.valueOf(nLatLonFormatDecimal + 7), String.valueOf(nLatLonFormatDecimal + 8)});
        viewLatLonDecimal.acceptText(TextUtil.formatInt(SystemConfig.getInstance().getLatLonDecimal() + nLatLonFormatDecimal));

        CustomTextViewLayoutSelect viewLengthUnit = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_Length_Unit);
        viewLengthUnit.clearItems();
        // Each UnitType is listed by display name with its value as id, which matches
        // UnitType.fromValue on save.
        UnitType[] kItemLengthUnit = UnitType.class.getEnumConstants();
        for (int i = 0; i < kItemLengthUnit.length; ++i) {
            viewLengthUnit.addLabelWithId(kItemLengthUnit[i].getDisplayName(), kItemLengthUnit[i].getValue());
        }
        viewLengthUnit.selectById(ProjectManager.getInstance().getLengthUnit().getValue());

        CustomTextViewLayoutSelect viewAngleFormat = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_Angle_Format);
        viewAngleFormat.clearItems();
        AngleFormat[] kItemsAngleFormat = AngleFormat.class.getEnumConstants();
        for (int i = 0; i < kItemsAngleFormat.length; ++i) {
            // Formats whose code is below that of FORMAT_ANGLE_G are always listed; FORMAT_ANGLE_G
            // and higher codes are listed only when the app language is not Chinese.
            if ((kItemsAngleFormat[i].getCode() < AngleFormat.FORMAT_ANGLE_G.getCode()) || !AppHelper.isChineseLanguage()) {
                viewAngleFormat.addLabelWithId(kItemsAngleFormat[i].getFormatName(), kItemsAngleFormat[i].getCode());
            }
        }
        viewAngleFormat.selectById(ProjectManager.getInstance().getAngleFormat().getCode());
        // Picking another format rewrites the decimal box as the saved offset plus the new
        // format's places, so a number typed but not yet saved is replaced.
        viewAngleFormat.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, String strText, int nId) {
                AngleFormat angleFormat = AngleFormat.fromCode(nId);

                setTextValue(R.id.layoutSelectEdit_Angle_Decimal,
                        TextUtil.formatInt(SystemConfig.getInstance().getAngleDecimal() + angleFormat.getDecimalPlaces()));
            }
        });

        CustomTextViewLayoutSelect viewLatLonFormat = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_LatLon_Format);
        viewLatLonFormat.clearItems();
        // Lat/lon offers only these four formats out of the angle formats, each with its code as
        // id.
        viewLatLonFormat.addLabelWithId(AngleFormat.FORMAT_ANGLE_DECIMAL_DU.getFormatName(), AngleFormat.FORMAT_ANGLE_DECIMAL_DU.getCode());
        viewLatLonFormat.addLabelWithId(AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_UNIT.getFormatName(), AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_UNIT.getCode());
        viewLatLonFormat.addLabelWithId(AngleFormat.FORMAT_ANGLE_DU_FENMIAO.getFormatName(), AngleFormat.FORMAT_ANGLE_DU_FENMIAO.getCode());
        viewLatLonFormat.addLabelWithId(AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_COLON.getFormatName(), AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_COLON.getCode());

        viewLatLonFormat.selectById(ProjectManager.getInstance().getLatLonFormat().getCode());
        // Same refresh as the angle format listener, applied to the lat/lon decimal box.
        viewLatLonFormat.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, String strText, int nId) {
                AngleFormat angleFormat = AngleFormat.fromCode(nId);

                setTextValue(R.id.layoutSelectEdit_LatLon_Decimal,
                        TextUtil.formatInt(SystemConfig.getInstance().getLatLonDecimal() + angleFormat.getDecimalPlaces()));
            }
        });

        CustomTextViewLayoutSelect viewMileageFormat = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_Mileage_Type);
        viewMileageFormat.clearItems();
        // Mileage types are labelled by their format pattern, with their value as id, which
        // matches MileageType.fromValue on save.
        MileageType[] kItemMeliageType = MileageType.class.getEnumConstants();
        for (int i = 0; i < kItemMeliageType.length; ++i) {
            viewMileageFormat.addLabelWithId(kItemMeliageType[i].getFormatPattern(), kItemMeliageType[i].getValue());
        }
        viewMileageFormat.selectById(SystemConfig.getInstance().getMileageType().getValue());

        CustomTextViewLayoutSelect viewScreen = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.layoutSelect_Screen_Type);
        viewScreen.clearItems();
        // The automatic entry uses id 10, while portrait and landscape use the Android orientation
        // constants. Whichever id is selected is stored directly as the orientation.
        viewScreen.addLabelWithId(AppHelper.getStringById(R.string.string_language_type_auto), 10);
        viewScreen.addLabelWithId(AppHelper.getStringById(R.string.string_screen_type_portrait), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        viewScreen.addLabelWithId(AppHelper.getStringById(R.string.string_screen_type_landscape), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        viewScreen.selectById(SystemConfig.getInstance().getOrientationScreen());

        // The orientation row is hidden for piling configurations and for three named device
        // models; its selection is still saved by isInputValid.
        if (AppHelper.getConfig().isPiling()) {
            viewScreen.setVisibility(View.GONE);
        }

        String strModelName = Build.MODEL;
        if ("ALPHA_Y".equalsIgnoreCase(strModelName) || "FOIF_TSPAD".equalsIgnoreCase(strModelName) || "Alpha_T_Android".equalsIgnoreCase(strModelName)) {
            viewScreen.setVisibility(View.GONE);
        }

        CustomTextViewLayoutSelect viewMenuType = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.linearLayout_MenuType);
        viewMenuType.clearItems();
        viewMenuType.addLabelWithId(AppHelper.getStringById(R.string.string_menu_type_list), MenuStyle.MENU_TYPE_LIST.getValue());
        viewMenuType.addLabelWithId(AppHelper.getStringById(R.string.string_menu_type_grid), MenuStyle.MENU_TYPE_GRID.getValue());
        viewMenuType.addLabelWithId(getString(R.string.string_menu_type_simple), MenuStyle.MENU_TYPE_GRID_SIMPLE.getValue());
        viewMenuType.selectById(SystemConfig.getInstance().getMenuType().getValue());

        // Either a licensed or a piling configuration hides the menu style row.
        if (AppHelper.getConfig().isLicensed()) {
            viewMenuType.setVisibility(View.GONE);
        }

        if (AppHelper.getConfig().isPiling()) {
            viewMenuType.setVisibility(View.GONE);
        }

        setCheckedValue(R.id.checkButton_Fullscreen, SystemConfig.getInstance().isFullScreen());

        CustomTextViewLayoutSelect viewDisplayOrder = (CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.linearLayout_DisplayOrder);
        viewDisplayOrder.clearItems();

        // Order matters: north,east takes the first position and east,north the second, and both
        // the 0/1 selection below and isInputValid depend on it.
        viewDisplayOrder.addLabel(TextUtil.format2("%s,%s", AppHelper.getStringById(R.string.label_point_detail_north),
                AppHelper.getStringById(R.string.label_point_detail_east)));
        viewDisplayOrder.addLabel(TextUtil.format2("%s,%s", AppHelper.getStringById(R.string.label_point_detail_east),
                AppHelper.getStringById(R.string.label_point_detail_north)));

        viewDisplayOrder.selectById((SystemConfig.getInstance().isDisplayNorthFirst()) ? 0 : 1);

        // Decodes the same bit mask that isInputValid builds.
        int nLocationServerMode = SystemConfig.getInstance().getLocationServerMode();
        setCheckedValue(R.id.checkButton_LocationServer, (nLocationServerMode & 1 ) > 0);
        setCheckedValue(R.id.checkButton_Broadcast, (nLocationServerMode & 2 ) > 0);

        // The location server checkbox is hidden for piling configurations and TPS devices, but
        // its checked state is still loaded and saved.
        if (AppHelper.getConfig().isPiling() || AppHelper.isTpsDevice()) {
            setViewVisibility(R.id.checkButton_LocationServer, View.GONE);
        }

        // For two app configurations the broadcast checkbox is made visible; otherwise its
        // visibility is whatever the layout gives it.
        if ((AppHelper.getConfig() == AppId.APP_ID_SURVEY_TAIXUAN_GONGTU) || (AppHelper.getConfig() == AppId.APP_ID_SURVEY_TAIXUAN)) {
            setViewVisibility(R.id.checkButton_Broadcast, View.VISIBLE);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Returns the already inflated view on later calls instead of inflating a new one, so the
        // same rootView keeps being used by loadData and isInputValid.
        if (null != this.rootView) {
            return rootView;
        }

        this.rootView = inflater.inflate(R.layout.fragment_system_settings_v2, container, false);

        return rootView;
    }
    @Override
    public String getTitle() {
        return AppHelper.getStringById(R.string.main_menu_setting_system);
    }

}
