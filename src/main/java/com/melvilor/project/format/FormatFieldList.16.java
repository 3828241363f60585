package com.melvilor.project.format;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.TextUtil;

import java.util.ArrayList;

public class FormatFieldList extends DataFormatManager {

    // Fills the fixed list of export formats, depending on the app variant
    @Override
    public void initItems() {
        // The list is emptied first so that calling initItems again rebuilds it instead of
        // appending a second copy of every entry.
        fixedItems.clear();

        //
        // CASS格式
        //
        ArrayList<FormatField> formatFieldList = new ArrayList<>();
        formatFieldList.add(FormatField.FORMAT_FIELD_NAME);
        formatFieldList.add(FormatField.FORMAT_FIELD_CODE);
        formatFieldList.add(FormatField.FORMAT_FIELD_EAST);
        formatFieldList.add(FormatField.FORMAT_FIELD_NORTH);
        formatFieldList.add(FormatField.FORMAT_FIELD_ELEVATION);
        FormatItem formatItem = new FormatItem();
        // An entry's position in fixedItems depends on which flag-guarded blocks ran before it.
        // Only formatId stays the same across app variants.
        formatItem.formatId = FormatType.FormatType_CASS.getCode();
        formatItem.hasHeader = true;
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_cass);
        // Fields are passed to joinFieldIds in the order they were added. CASS has name, code,
        // east, north, elevation, while NEH has name, north, east, elevation, code. Reordering the
        // add() calls changes the joined string.
        formatItem.fieldIds = FormatItem.joinFieldIds(formatFieldList);
        formatItem.separator = FieldSeparator.TYPE_0;
        formatItem.fileType = ExtendNameType.TYPE_DAT;
        fixedItems.add(formatItem);

        //
        // WSP格式
        //
        if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ART_GEO) {
            // The list created for CASS is reused for the next format. It must be cleared before
            // adding, or the earlier fields would stay at the front.
            formatFieldList.clear();
            formatFieldList.add(FormatField.FORMAT_FIELD_NAME);
            formatFieldList.add(FormatField.FORMAT_FIELD_NORTH);
            formatFieldList.add(FormatField.FORMAT_FIELD_EAST);
            formatFieldList.add(FormatField.FORMAT_FIELD_ELEVATION);
            formatFieldList.add(FormatField.FORMAT_FIELD_CODE);
            formatItem = new FormatItem();
            formatItem.formatId = FormatType.FormatType_WSP.getCode();
            formatItem.hasHeader = true;
            // This title is a fixed literal rather than a string resource, so it does not follow
            // the app language.
            formatItem.title = "wsp";
            formatItem.fieldIds = FormatItem.joinFieldIds(formatFieldList);
            formatItem.separator = FieldSeparator.TYPE_2;
            formatItem.fileType = ExtendNameType.TYPE_TXT;
            fixedItems.add(formatItem);
        }

        // NEH格式

        formatFieldList.clear();
        formatFieldList.add(FormatField.FORMAT_FIELD_NAME);
        formatFieldList.add(FormatField.FORMAT_FIELD_NORTH);
        formatFieldList.add(FormatField.FORMAT_FIELD_EAST);
        formatFieldList.add(FormatField.FORMAT_FIELD_ELEVATION);
        formatFieldList.add(FormatField.FORMAT_FIELD_CODE);
        formatItem = new FormatItem();
        formatItem.formatId = FormatType.FormatType_SURVEY_NEH.getCode();
        formatItem.hasHeader = true;
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_xyh);
        formatItem.fieldIds = FormatItem.joinFieldIds(formatFieldList);
        formatItem.separator = FieldSeparator.TYPE_0;
        formatItem.fileType = ExtendNameType.TYPE_DAT_TXT_CSV;
        fixedItems.add(formatItem);

        //
        // KPad CSV格式
        //
        if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_K_PAD) {
            formatFieldList.clear();
            formatFieldList.add(FormatField.FORMAT_FIELD_NAME);
            formatFieldList.add(FormatField.FORMAT_FIELD_NORTH);
            formatFieldList.add(FormatField.FORMAT_FIELD_EAST);
            formatFieldList.add(FormatField.FORMAT_FIELD_ELEVATION);
            formatFieldList.add(FormatField.FORMAT_FIELD_CODE);
            formatItem = new FormatItem();
            formatItem.formatId = FormatType.FormatType_CSV.getCode();
            formatItem.hasHeader = true;
            // This title is also a literal, so it stays the same in every locale.
            formatItem.title = "CSV(X Y X 코드)";
            formatItem.fieldIds = FormatItem.joinFieldIds(formatFieldList);
            formatItem.separator = FieldSeparator.TYPE_0;
            formatItem.fileType = ExtendNameType.TYPE_CSV;
            fixedItems.add(formatItem);
        }

        //
        // BLH格式
        //
        formatFieldList.clear();
        formatFieldList.add(FormatField.FORMAT_FIELD_NAME);
        formatFieldList.add(FormatField.FORMAT_FIELD_LATITUDE);
        formatFieldList.add(FormatField.FORMAT_FIELD_LONGITUDE);
        formatFieldList.add(FormatField.FORMAT_FIELD_ALTITUDE);
        formatFieldList.add(FormatField.FORMAT_FIELD_CODE);
        formatItem = new FormatItem();
        formatItem.formatId = FormatType.FormatType_SURVEY_BLH.getCode();
        formatItem.hasHeader = true;
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_blh);
        formatItem.fieldIds = FormatItem.joinFieldIds(formatFieldList);
        formatItem.separator = FieldSeparator.TYPE_0;
        formatItem.fileType = ExtendNameType.TYPE_DAT_TXT_CSV;
        fixedItems.add(formatItem);

        //
        // GNSS CSV格式
        //
        if (AppHelper.getConfig().isEnabled()) {
            // From here on, formatFieldList refers to the list returned by this getter, not the
            // one created for CASS. The later clear() and add() calls for the DOL and CASS NCN
            // formats change that returned list.
            formatFieldList = getGnssFormatFields();
            formatItem = new FormatItem();
            formatItem.formatId = FormatType.FormatType_SURVEY_POINT_CSV.getCode();
            formatItem.hasHeader = true;
            // The GNSS CSV and TPS CSV entries use the same resource label. The suffix is added
            // only when both the isEnabled and isDirectConnect flags are true, so the two entries
            // can be told apart. With both flags true, the titles read label+"[GNSS]" and
            // label+"[TPS]". With only one flag true, a single entry shows the plain label.
            formatItem.title = TextUtil.format2("%s%s", AppHelper.getStringById(R.string.label_format_export_name_csv), AppHelper.getConfig().isDirectConnect() ? "[GNSS]" : "");
            formatItem.fieldIds = FormatItem.joinFieldIds(formatFieldList);
            formatItem.separator = FieldSeparator.TYPE_0;
            formatItem.fileType = ExtendNameType.TYPE_CSV;
            // Only some entries set enabled to true. The rest keep the FormatItem default.
            formatItem.enabled = true;
            fixedItems.add(formatItem);
        }

        //
        // TPS CSV格式
        //
        if (AppHelper.getConfig().isDirectConnect()) {
            formatFieldList = getFormatFields();
            formatItem = new FormatItem();
            formatItem.formatId = FormatType.FormatType_SURVEY_POINT_TPS_CSV.getCode();
            formatItem.hasHeader = true;
            // This mirrors the GNSS CSV title: "[TPS]" is appended only when the GNSS entry above
            // was also added.
            formatItem.title = TextUtil.format2("%s%s", AppHelper.getStringById(R.string.label_format_export_name_csv), AppHelper.getConfig().isEnabled() ? "[TPS]" : "");
            formatItem.fieldIds = FormatItem.joinFieldIds(formatFieldList);
            formatItem.separator = FieldSeparator.TYPE_0;
            formatItem.fileType = ExtendNameType.TYPE_CSV;
            formatItem.enabled = true;
            fixedItems.add(formatItem);
        }

        //
        // DXF格式
        //
        formatItem = new FormatItem();
        formatItem.formatId = FormatType.FormatType_CAD.getCode();
        formatItem.hasHeader = true;
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_cad);
        // Formats without a column list keep fieldIds as an empty string and use the TYPE_NULL
        // separator.
        formatItem.fieldIds = "";
        formatItem.separator = FieldSeparator.TYPE_NULL;
        formatItem.fileType = ExtendNameType.TYPE_DXF;
        fixedItems.add(formatItem);

        //
        // DWG格式
        //
        formatItem = new FormatItem();
        formatItem.formatId = FormatType.FormatType_DWG.getCode();
        formatItem.hasHeader = true;
        // DWG shares the CAD title with DXF. Only formatId and fileType separate the two entries.
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_cad);
        formatItem.fieldIds = "";
        formatItem.separator = FieldSeparator.TYPE_NULL;
        formatItem.fileType = ExtendNameType.TYPE_DWG;
        fixedItems.add(formatItem);

        //
        // SHP NEH格式
        //
        formatItem = new FormatItem();
        // hasHeader is not set from here on, so these entries keep the value a new FormatItem
        // starts with.
        formatItem.formatId = FormatType.FormatType_SHP_NEh.getCode();
        formatItem.title = AppHelper.getStringById(R.string.label_format_name_gis_xyh_shp);
        formatItem.fieldIds = "";
        formatItem.separator = FieldSeparator.TYPE_NULL;
        formatItem.fileType = ExtendNameType.TYPE_SHP;
        fixedItems.add(formatItem);

        //
        // SHP BLH格式
        //
        formatItem = new FormatItem();
        formatItem.formatId = FormatType.FormatType_SHP_BLH.getCode();
        formatItem.title = AppHelper.getStringById(R.string.label_format_name_gis_blh_shp);
        formatItem.fieldIds = "";
        formatItem.separator = FieldSeparator.TYPE_NULL;
        formatItem.fileType = ExtendNameType.TYPE_SHP;
        fixedItems.add(formatItem);

        //
        // KML格式
        //
        formatItem = new FormatItem();
        formatItem.formatId = FormatType.FormatType_KML.getCode();
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_kml);
        formatItem.fieldIds = "";
        formatItem.separator = FieldSeparator.TYPE_NULL;
        formatItem.fileType = ExtendNameType.TYPE_KML;
        fixedItems.add(formatItem);

        //
        // KMZ格式
        //
        formatItem = new FormatItem();
        formatItem.formatId = FormatType.FormatType_KMZ.getCode();
        // KMZ shares the KML title. The entries differ only in formatId and fileType.
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_kml);
        formatItem.fieldIds = "";
        formatItem.separator = FieldSeparator.TYPE_NULL;
        formatItem.fileType = ExtendNameType.TYPE_KMZ;
        fixedItems.add(formatItem);

        //
        // GPX格式
        //
        formatItem = new FormatItem();
        formatItem.formatId = FormatType.FormatType_GPX.getCode();
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_gpx);
        formatItem.fieldIds = "";
        formatItem.separator = FieldSeparator.TYPE_NULL;
        formatItem.fileType = ExtendNameType.TYPE_GPX;
        fixedItems.add(formatItem);

        // The map preview entry is added for compact-pad configurations and for the cloud map
        // AppId, and for no others.
        if (AppHelper.getConfig().isCompactPad() || AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP) {
            formatItem = new FormatItem();
            formatItem.formatId = FormatType.FormatType_PREVIEW_MAP.getCode();
            formatItem.title = AppHelper.getStringById(R.string.stakeout_map_preview);
            formatItem.fieldIds = "";
            formatItem.separator = FieldSeparator.TYPE_NULL;
            formatItem.fileType = ExtendNameType.TYPE_JPEG;
            fixedItems.add(formatItem);
        }

        //
        // 照片素描格式
        //
        formatItem = new FormatItem();
        formatItem.formatId = FormatType.FormatType_POINT_PS_PHOTO.getCode();
        formatItem.title = AppHelper.getStringById(R.string.title_photo_sketch);
        formatItem.fieldIds = "";
        formatItem.separator = FieldSeparator.TYPE_NULL;
        formatItem.fileType = ExtendNameType.TYPE_JPEG;
        fixedItems.add(formatItem);

        //
        // DOL格式
        //
        if (AppHelper.getConfig().isEnabled()) {
            // When isEnabled() is true, this clears the list returned by getGnssFormatFields() and
            // refills it with the DOL column set.
            formatFieldList.clear();
            formatFieldList.add(FormatField.FORMAT_FIELD_ID);
            formatFieldList.add(FormatField.FORMAT_FIELD_NAME);
            formatFieldList.add(FormatField.FORMAT_FIELD_CODE);
            formatFieldList.add(FormatField.FORMAT_FIELD_POINT_TYPE);
            formatFieldList.add(FormatField.FORMAT_FIELD_NORTH);
            formatFieldList.add(FormatField.FORMAT_FIELD_EAST);
            formatFieldList.add(FormatField.FORMAT_FIELD_ELEVATION);
            formatFieldList.add(FormatField.FORMAT_FIELD_LATITUDE);
            formatFieldList.add(FormatField.FORMAT_FIELD_LONGITUDE);
            formatFieldList.add(FormatField.FORMAT_FIELD_ALTITUDE);
            formatFieldList.add(FormatField.FORMAT_FIELD_X);
            formatFieldList.add(FormatField.FORMAT_FIELD_Y);
            formatFieldList.add(FormatField.FORMAT_FIELD_Z);
            formatFieldList.add(FormatField.FORMAT_FIELD_REF_ID);
            formatFieldList.add(FormatField.FORMAT_FIELD_REF_LATITUDE);
            formatFieldList.add(FormatField.FORMAT_FIELD_REF_LONGITUDE);
            formatFieldList.add(FormatField.FORMAT_FIELD_REF_ALTITUDE);
            formatFieldList.add(FormatField.FORMAT_FIELD_ANTENNA_TYPE);
            formatFieldList.add(FormatField.FORMAT_FIELD_ANTENNA_MEASURE_HEIGHT);
            formatFieldList.add(FormatField.FORMAT_FIELD_ANTENNA_HEIGHT);
            formatFieldList.add(FormatField.FORMAT_FIELD_ANTENNA_MEASURE_TYPE);
            formatFieldList.add(FormatField.FORMAT_FIELD_EPOCH_COUNT);
            formatFieldList.add(FormatField.FORMAT_FIELD_START_TIME);
            formatFieldList.add(FormatField.FORMAT_FIELD_END_TIME);
            formatFieldList.add(FormatField.FORMAT_FIELD_PDOP);
            formatFieldList.add(FormatField.FORMAT_FIELD_HDOP);
            formatFieldList.add(FormatField.FORMAT_FIELD_VDOP);
            formatFieldList.add(FormatField.FORMAT_FIELD_TRACKED_SATE_NUM);
            formatFieldList.add(FormatField.FORMAT_FIELD_SOLUTION_NUM);
            formatFieldList.add(FormatField.FORMAT_FIELD_SOLUTION_STATE);
            formatFieldList.add(FormatField.FORMAT_FIELD_RMS);
            formatFieldList.add(FormatField.FORMAT_FIELD_HRMS);
            formatFieldList.add(FormatField.FORMAT_FIELD_ELEV_MASK);
            formatFieldList.add(FormatField.FORMAT_FIELD_DIFF_DELAY_WORST);
            formatFieldList.add(FormatField.FORMAT_FIELD_DIFF_DELAY_BEST);
            formatItem = new FormatItem();
            formatItem.formatId = FormatType.FormatType_DOL_CSV.getCode();
            formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_dol_csv);
            formatItem.fieldIds = FormatItem.joinFieldIds(formatFieldList);
            formatItem.separator = FieldSeparator.TYPE_0;
            formatItem.fileType = ExtendNameType.TYPE_CSV;
            formatItem.enabled = true;
            fixedItems.add(formatItem);

            // This entry needs both isExtraFormatsEnabled() and the enclosing isEnabled() check.
            if (AppHelper.getConfig().isExtraFormatsEnabled()) {
                formatItem = new FormatItem();
                formatItem.formatId = FormatType.FormatType_DOL_HTML.getCode();
                // This reuses the DOL CSV title. The DOL CSV entry and this one differ only in
                // formatId and fileType.
                formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_dol_csv);
                formatItem.fieldIds = "";
                formatItem.separator = FieldSeparator.TYPE_0;
                formatItem.fileType = ExtendNameType.TYPE_HTML;
                fixedItems.add(formatItem);
            }

            formatItem = new FormatItem();
            formatItem.formatId = FormatType.FormatType_DOL_HTML_COMPLETE.getCode();
            formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_dol_html_complete);
            formatItem.fieldIds = "";
            formatItem.separator = FieldSeparator.TYPE_0;
            formatItem.fileType = ExtendNameType.TYPE_HTML;
            fixedItems.add(formatItem);

            formatItem = new FormatItem();
            formatItem.formatId = FormatType.FormatType_DOL_HTML_BRIEF.getCode();
            formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_dol_html_brief);
            formatItem.fieldIds = "";
            formatItem.separator = FieldSeparator.TYPE_0;
            formatItem.fileType = ExtendNameType.TYPE_HTML;
            fixedItems.add(formatItem);

            // Only the language part of the locale is compared, so any English or Bulgarian locale
            // qualifies whatever its region. The regional-formats flag must also be true, and this
            // block runs only when isEnabled() is true.
            if (AppHelper.getConfig().isRegionalFormatsEnabled() && (AppHelper.getLocale().getLanguage().equals("en") || AppHelper.getLocale().getLanguage().equals("bg"))) {
                formatItem = new FormatItem();
                formatItem.formatId = FormatType.FormatType_AGKK_BG_HTML.getCode();
                formatItem.title = "AGKK - BG file format";
                formatItem.fieldIds = "";
                formatItem.separator = FieldSeparator.TYPE_0;
                formatItem.fileType = ExtendNameType.TYPE_HTML;
                fixedItems.add(formatItem);
            }

            //
            // GNSS简要报告
            //
            formatItem = new FormatItem();
            formatItem.formatId = FormatType.FormatType_REPORT_XLS_BRIEF.getCode();
            // "[GNSS]" is appended only when direct connect is also on, matching the TPS report
            // title added further down.
            formatItem.title = TextUtil.format2("%s%s", AppHelper.getStringById(R.string.label_format_export_name_xls_brief), AppHelper.getConfig().isDirectConnect() ? "[GNSS]" : "");
            formatItem.fieldIds = "";
            formatItem.separator = FieldSeparator.TYPE_NULL;
            formatItem.fileType = ExtendNameType.TYPE_XLS;
            fixedItems.add(formatItem);

            //
            // GNSS完整报告
            //
            formatItem = new FormatItem();
            formatItem.formatId = FormatType.FormatType_REPORT_XLS_COMPLETE.getCode();
            formatItem.title = TextUtil.format2("%s%s", AppHelper.getStringById(R.string.label_format_export_name_xls_complete), AppHelper.getConfig().isDirectConnect() ? "[GNSS]" : "");
            formatItem.fieldIds = "";
            formatItem.separator = FieldSeparator.TYPE_NULL;
            formatItem.fileType = ExtendNameType.TYPE_XLS;
            fixedItems.add(formatItem);

            // The PD entry also needs both the extra-formats flag and isEnabled(). Its title is
            // the generic CSV label even though its file type is PD.
            if (AppHelper.getConfig().isExtraFormatsEnabled()) {
                //
                // PD格式
                //
                formatItem = new FormatItem();
                formatItem.formatId = FormatType.FormatType_SURPAD_PD.getCode();
                formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_csv);
                formatItem.fieldIds = "";
                formatItem.separator = FieldSeparator.TYPE_NULL;
                formatItem.fileType = ExtendNameType.TYPE_PD;
                fixedItems.add(formatItem);
            }
        }

        // The TPS report entry is added only for direct-connect configurations, matching the TPS
        // CSV entry.
        if (AppHelper.getConfig().isDirectConnect()) {
            //
            // TPS 简要报告
            //
            formatItem = new FormatItem();
            formatItem.formatId = FormatType.FormatType_REPORT_XLS.getCode();
            // "[TPS]" is appended only when the GNSS report entries above were also added.
            formatItem.title = TextUtil.format2("%s%s", AppHelper.getStringById(R.string.label_format_export_name_xls), AppHelper.getConfig().isEnabled() ? "[TPS]" : "");
            formatItem.fieldIds = "";
            formatItem.separator = FieldSeparator.TYPE_NULL;
            formatItem.fileType = ExtendNameType.TYPE_XLS;
            fixedItems.add(formatItem);
        }

        // The section report is offered only for the K-Pad configuration. It is the only report
        // entry here that sets hasHeader.
        if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_K_PAD) {
            //
            // Section Report
            //
            formatItem = new FormatItem();
            formatItem.formatId = FormatType.FormatType_Transect_REPORT_CSV.getCode();
            formatItem.hasHeader = true;
            formatItem.title = AppHelper.getStringById(R.string.label_export_section_report_csv);
            formatItem.fieldIds = "";
            formatItem.separator = FieldSeparator.TYPE_0;
            formatItem.fileType = ExtendNameType.TYPE_CSV;
            fixedItems.add(formatItem);
        }

        //
        // CASS NCN格式
        //
        formatFieldList.clear();
        formatFieldList.add(FormatField.FORMAT_FIELD_NAME);
        formatFieldList.add(FormatField.FORMAT_FIELD_CODE);
        formatFieldList.add(FormatField.FORMAT_FIELD_EAST);
        formatFieldList.add(FormatField.FORMAT_FIELD_NORTH);
        formatFieldList.add(FormatField.FORMAT_FIELD_ELEVATION);
        formatItem = new FormatItem();
        formatItem.formatId = FormatType.FormatType_CASS_NCN.getCode();
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_cass_ncn);
        formatItem.fieldIds = FormatItem.joinFieldIds(formatFieldList);
        // CASS NCN uses the same field order as CASS but the TYPE_2 separator and the NCN file
        // type.
        formatItem.separator = FieldSeparator.TYPE_2;
        formatItem.fileType = ExtendNameType.TYPE_NCN;
        fixedItems.add(formatItem);

        //
        // PXY格式
        //
        formatFieldList.clear();
        formatFieldList.add(FormatField.FORMAT_FIELD_NAME);
        formatFieldList.add(FormatField.FORMAT_FIELD_EAST);
        formatFieldList.add(FormatField.FORMAT_FIELD_CODE);
        formatFieldList.add(FormatField.FORMAT_FIELD_NORTH);
        formatFieldList.add(FormatField.FORMAT_FIELD_ELEVATION);
        formatItem = new FormatItem();
        formatItem.formatId = FormatType.FormatType_PXY.getCode();
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_pxy);
        formatItem.fieldIds = "";
        formatItem.separator = FieldSeparator.TYPE_2;
        formatItem.fileType = ExtendNameType.TYPE_PXY;
        fixedItems.add(formatItem);

        //
        // CRD格式
        //
        formatItem = new FormatItem();
        formatItem.formatId = FormatType.FormatType_CRD.getCode();
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_crd);
        formatItem.fieldIds = "";
        formatItem.separator = FieldSeparator.TYPE_NULL;
        formatItem.fileType = ExtendNameType.TYPE_CRD;
        fixedItems.add(formatItem);

        // SDR is offered only for direct-connect configurations.
        if (AppHelper.getConfig().isDirectConnect()) {
            //
            // SDR格式
            //
            formatItem = new FormatItem();
            formatItem.formatId = FormatType.FormatType_SDR.getCode();
            formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_sdr);
            formatItem.fieldIds = "";
            formatItem.separator = FieldSeparator.TYPE_NULL;
            formatItem.fileType = ExtendNameType.TYPE_SDR;
            fixedItems.add(formatItem);
        }

        //
        // CST格式
        //
        formatItem = new FormatItem();
        formatItem.formatId = FormatType.FormatType_CST.getCode();
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_cst);
        formatItem.fieldIds = "";
        formatItem.separator = FieldSeparator.TYPE_NULL;
        formatItem.fileType = ExtendNameType.TYPE_CST;
        fixedItems.add(formatItem);

        //
        // Germany BW格式
        //
        formatItem = new FormatItem();
        formatItem.formatId = FormatType.FormatType_GERMANY_BW.getCode();
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_germany_bw);
        formatItem.fieldIds = "";
        formatItem.separator = FieldSeparator.TYPE_NULL;
        formatItem.fileType = ExtendNameType.TYPE_TXT;
        fixedItems.add(formatItem);

        //
        // JXL格式
        //
        if (AppHelper.getConfig().isRegionalFormatsEnabled()) {
            formatItem = new FormatItem();
            formatItem.formatId = FormatType.FormatType_JXL.getCode();
            formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_jxl);
            formatItem.fieldIds = "";
            formatItem.separator = FieldSeparator.TYPE_NULL;
            formatItem.fileType = ExtendNameType.TYPE_JXL;
            fixedItems.add(formatItem);
        }

        // The Bentley Microstation entry depends only on the extra-formats flag, not on
        // isEnabled().
        if (AppHelper.getConfig().isExtraFormatsEnabled()) {
            //
            // Bentley Microstation格式
            //
            formatItem = new FormatItem();
            formatItem.formatId = FormatType.FormatType_BENTLEY_MICROSTATION.getCode();
            formatItem.title = "Bentley Microstation";
            formatItem.fieldIds = "";
            formatItem.separator = FieldSeparator.TYPE_NULL;
            formatItem.fileType = ExtendNameType.TYPE_MUC;
            fixedItems.add(formatItem);
        }

        //
        // GNSS报告
        //
        if (AppHelper.getConfig().isEnabled()) {
            formatItem = new FormatItem();
            formatItem.formatId = FormatType.FormatType_GNSS_REPORT_XLS.getCode();
            formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_gnss_report);
            formatItem.fieldIds = "";
            formatItem.separator = FieldSeparator.TYPE_NULL;
            formatItem.fileType = ExtendNameType.TYPE_XLS;
            fixedItems.add(formatItem);

            //
            // 控制点报告
            //
            formatItem = new FormatItem();
            formatItem.formatId = FormatType.FormatType_CONTROL_REPORT_XLS.getCode();
            formatItem.title = AppHelper.getStringById(R.string.label_format_control_point_report_csv);
            formatItem.fieldIds = "";
            formatItem.separator = FieldSeparator.TYPE_NULL;
            formatItem.fileType = ExtendNameType.TYPE_XLS;
            fixedItems.add(formatItem);

            //
            // 测量点报告
            //
            formatItem = new FormatItem();
            formatItem.formatId = FormatType.FormatType_STAKE_REPORT_XLS.getCode();
            formatItem.title = AppHelper.getStringById(R.string.label_format_stake_point_report_csv);
            formatItem.fieldIds = "";
            formatItem.separator = FieldSeparator.TYPE_NULL;
            formatItem.fileType = ExtendNameType.TYPE_XLS;
            fixedItems.add(formatItem);

        }
    }
}
