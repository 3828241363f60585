package com.melvilor.project.format;
import android.util.Log;

import com.melvilor.base.DebugFileManager;
import com.melvilor.base.TextUtil;
import com.melvilor.software.settings.SystemConfig;
import java.util.ArrayList;
import java.util.Date;

/**
 * Exports the project's points to a file in the format chosen by a format code, using the recorded
 * point ids held in recordIds.
 */
public class FormatFieldList extends DataFormat
{
    private ArrayList<Long>     recordIds       = new ArrayList<Long>();
    private boolean             cancelled;

    /*
     * 按格式代码导出工程文件
     */
    @Override
    public boolean checkValue(int code, String fileName)
    {
        // Read the text encoding once so every text-based exporter in this call uses the same one.
        String encoding = SystemConfig.getInstance().getEffectiveTextEncoding();
        
        //录入点不在勾选状态
        if (this.recordIds.size() <= 0 &&
                code != FormatType.FormatType_Transect_REPORT_CSV.getCode())
        {
            this.recordIds = this.getProjectData().getAllPointIds();
        }

        boolean bResult = false;
        
        // Cleared at the start and set again after the switch, even when an exporter throws,
        // because the catch does not rethrow.
        cancelled       = false;

        try
        {
            FormatType format = FormatType.fromCode(code);
            
            switch (format)
            {
            // These two codes write nothing, so the call returns false.
            case FormatType_CAD:
            case FormatType_DWG:
                break;

            case FormatType_CASS_NCN:
                bResult = exportPointList(recordIds, fileName, encoding);
                break;
                
            case FormatType_KML:
                bResult = exportToTextFile(recordIds, fileName);
                break;
                
            case FormatType_KMZ:
                bResult = exportKmz(recordIds, fileName);
                break;
            case FormatType_GPX:
                bResult = this.exportToGnssFile(recordIds, fileName);
                break;
            case FormatType_LSS:
                bResult = exportLssFile(recordIds, fileName, encoding);
                break;
            case FormatType_PXY:
                bResult = exportXyzFile(recordIds, fileName, encoding);
                break;
            case FormatType_GERMANY_BW:
                bResult = exportXyzList(recordIds, fileName, encoding);
                break;

            case FormatType_BENTLEY_MICROSTATION:
                bResult = exportDxf(recordIds, fileName, encoding);
                break;
            
            case FormatType_CST:
                bResult = exportObservationReport(recordIds, fileName);
                break;
                
            case FormatType_CRD:
                bResult = exportCrdBinary(recordIds, fileName);
                break;

            case FormatType_Transect_REPORT_CSV:
                bResult = exportSurveyPoints(recordIds, fileName, encoding);
                break;
            
            case FormatType_CONTROL_REPORT_CSV:
                bResult = exportCsv(recordIds, fileName, encoding);
                break;
            case FormatType_GNSS_REPORT_PDF:
                bResult = this.exportGnssReportPdf(recordIds, fileName, encoding);
                break;
            case FormatType_CONTROL_REPORT_XLS:
                bResult = exportControlReportXls(recordIds, fileName, encoding);
                break;
                
            case FormatType_GNSS_REPORT_XLS:
                bResult = exportGnssReport(recordIds, fileName, encoding);
                break;

            case FormatType_REPORT_XLS_BRIEF:
                bResult = exportReport(recordIds, fileName, encoding, false);
                break;

            case FormatType_REPORT_XLS_COMPLETE:
                bResult = exportReport(recordIds, fileName, encoding, true);
                break;

            case FormatType_REPORT_XLS:
                bResult = this.exportReportXls(recordIds, fileName, encoding);
                break;

            case FormatType_DOL_HTML_BRIEF:
                bResult = this.exportHtmlReportWithFlag(recordIds, fileName, false);
                break;

            case FormatType_DOL_HTML_COMPLETE:
                bResult = this.exportHtmlReportWithFlag(recordIds, fileName, true);
                break;

            case FormatType_DOL_HTML:
                bResult = this.exportHtmlReport(recordIds, fileName);
                break;
            case FormatType_AGKK_BG_HTML:
                // The report title is a fixed string passed through as given.
                bResult = this.exportHtmlReportWithTitle(recordIds, fileName, true, "Подробна информация от ГНСС измервания за нуждите на АГКК");
                break;
                
            case FormatType_SURPAD_PD:
                bResult = this.exportSurpadPd(recordIds, fileName);
                break;

            case FormatType_SDR:
                bResult = this.exportSdr33File(recordIds, fileName);
                break;
                
            case FormatType_POINT_PS_PHOTO:
                bResult = this.exportPhotos(recordIds, fileName);
                break;
            case FormatType_PREVIEW_MAP:
                bResult = this.exportMapImage(fileName);
                break;

            case FormatType_JXL:
                bResult = writeJobFile(recordIds, fileName);
                break;
                
            case FormatType_SHP_BLH:
                bResult = this.exportShapefile(recordIds, fileName, encoding, false);
                break;
            case FormatType_SHP_NEh:
                bResult = this.exportShapefile(recordIds, fileName, encoding, true);
                break;
                
            case FormatType_STAKE_REPORT_XLS:
                bResult = writeReport(recordIds, fileName, encoding);
                break;            
            // Any code not listed above goes to the generic point exporter with the item found for
            // that code.
            default:
                bResult = exportPoints(recordIds, fileName, findItem(code), encoding);
                break;
            }
        }
        catch (Exception ex1)
        {
            Log.d("debugd", "exportFile: " + ex1.toString());
            DebugFileManager.writeLog(TextUtil.formatDate("yyyyMMdd", new Date(System.currentTimeMillis())) +"_error.log", ex1.toString());
        }

        cancelled = true;

        return bResult;
    }
}
