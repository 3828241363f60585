/*
 * Edits an existing legacy binary spreadsheet in place. open loads the workbook from a path and
 * selects its first sheet, setNumber and setText overwrite single cells of the selected sheet, and
 * save writes the whole workbook back to the same path. The path, workbook and selected sheet are
 * shared between these calls, so nothing is written unless open succeeded first.
 */
package com.melvilor.project.format.spreadsheet;

import com.melvilor.base.AppHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class HssfSheetWriter
{
    // 文件路径
    private String filePath = "";

    // 电子表格
    private HSSFWorkbook workbook = null;

    // sheet页
    private HSSFSheet sheet = null;

    public HssfSheetWriter() {
    }

    /**
     * Returns false without writing when no workbook was loaded or a failed open cleared the path.
     * The workbook is closed after writing, so save ends the editing session.
     */
    public boolean save() {
        if (workbook == null || this.filePath.isEmpty()) {
            return false;
        }
        try {
            try (FileOutputStream fos = new FileOutputStream(this.filePath)) {
                this.workbook.write(fos);
                fos.flush();
            }
            this.workbook.close();

            AppHelper.logDebug(filePath);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public boolean open(String filePath) {

        this.filePath = filePath;
        this.sheet = null;
        try (FileInputStream inputStream = new FileInputStream(filePath)) {
            this.workbook = new HSSFWorkbook(inputStream);
        } catch (Exception e) {
            // Clearing the path makes a later save return false instead of writing to a file that
            // could not be read.
            this.filePath = "";
            return false;
        }

        this.selectSheet(0);

        return true;
    }

    /**
     * Writes only into rows and cells that already exist in the file. A missing row or cell raises
     * an exception that is swallowed here, so the call then does nothing.
     */
    public void setNumber(int nRow, int nCol, double dValue) {
        if (null == this.sheet) {
            return;
        }
        try {
            HSSFRow row = this.sheet.getRow(nRow);
            HSSFCell cell = row.getCell(nCol);

            cell.setCellValue(dValue);
        } catch (Exception e) {
        }
    }

    public void setText(int nRow, int nCol, String strText) {
        if (null == this.sheet) {
            return;
        }
        try {
            HSSFRow row = this.sheet.getRow(nRow);
            HSSFCell cell = row.getCell(nCol);

            cell.setCellValue(strText);
        } catch (Exception e) {
        }
    }

    public void selectSheet(int nSheetIndex)
    {
        if (null == workbook)
        {
            return;
        }

        sheet = this.workbook.getSheetAt(nSheetIndex);
    }
}
