/*
 * Creates or edits an Office Open XML spreadsheet. create starts an empty workbook for a new file,
 * and open loads an existing one and selects its first sheet. addSheet or selectSheet then choose
 * the sheet that later cell calls change. setText, setNumber and insertImage change only the
 * in-memory workbook, and save writes it to the stored path. Failures in saving, opening and cell
 * writes go to the Android debug log instead of being thrown.
 */
package com.melvilor.project.format.spreadsheet;

import android.util.Log;

import com.melvilor.base.AppHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class XssfSheetWriter
{
    // 文件路径
    private String filePath = "";

    // 电子表格
    private XSSFWorkbook workbook = null;

    // sheet页
    private XSSFSheet sheet = null;

    public XssfSheetWriter() {
    }

    /**
     * Returns false when there is no workbook or a failed create or open cleared the path. The
     * stream is closed in finally even when writing fails. The workbook is closed afterwards, so
     * save belongs after all edits.
     */
    public boolean save() {
        if (workbook == null || this.filePath.isEmpty()) {
            return false;
        }
        try {
            FileOutputStream fos = new FileOutputStream(this.filePath);
            try {
                this.workbook.write(fos);
                fos.flush();
            } finally {
                fos.close();
            }
            this.workbook.close();

            AppHelper.logDebug(filePath);
        } catch (Exception e) {
            Log.d("debugd", "save: " + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Touches the file so the path exists, then starts an empty in-memory workbook with no sheets.
     * addSheet has to follow before any cell can be written.
     */
    public boolean create(String filePath) {
        this.filePath = filePath;
        try {
            File file = new File(filePath);
            file.createNewFile();

            //  创建一个空的工作簿
            this.workbook = new XSSFWorkbook();

        } catch (Exception e) {
            this.filePath = "";
            return false;
        }

        return true;
    }

    public void addSheet(String strSheetName) {
        if (null == this.workbook) {
            return;
        }

        sheet = this.workbook.createSheet(strSheetName);

        // Row heights are counted in twentieths of a point, so 18 * 20 = 360 gives an 18-point
        // default row height.
        sheet.setDefaultRowHeight((short) (18 * 20));
    }

    public boolean open(String filePath) {
        this.filePath = filePath;
        this.sheet = null;
        try {
            FileInputStream inputStream = new FileInputStream(filePath);
            this.workbook = new XSSFWorkbook(inputStream);

            inputStream.close();
        } catch (Exception e) {
            Log.d("debugd", "openExcelFile: " + e.toString());
            this.filePath = "";
            return false;
        }

        this.selectSheet(0);

        return true;
    }

    public void setNumber(int nRow, int nCol, double dValue) {
        if (null == this.sheet) {
            return;
        }
        try {
            XSSFRow row = this.sheet.getRow(nRow);
            // Missing rows and cells are created on demand, so writing to a blank area of a new
            // sheet works, unlike in HssfSheetWriter.
            if (null == row) {
                row = this.sheet.createRow(nRow);
            }
            XSSFCell cell = row.getCell(nCol);
            if (null == cell) {
                cell = row.createCell(nCol);
            }

            cell.setCellValue(dValue);
        } catch (Exception e) {
            Log.d("debugd", "setCellValue: " + e.toString());
        }
    }

    // 在指定单元格插入图片
    public void insertImage(int nRow, int nCol, File fileImage) {
        if (null == this.sheet) {
            return;
        }
        try {
            Drawing drawing = this.sheet.createDrawingPatriarch();
            // The anchor runs from the top-left of cell (nCol, nRow) to the top-left of the next
            // cell down and to the right, so the picture is stretched over exactly that one cell.
            // The image bytes are always registered as PNG.
            ClientAnchor anchor = drawing.createAnchor(0, 0, 0, 0, nCol, nRow, nCol + 1, nRow + 1);
            FileInputStream imageStream = new FileInputStream(fileImage);
            try {
                drawing.createPicture(anchor, workbook.addPicture(imageStream, Workbook.PICTURE_TYPE_PNG));
            } finally {
                imageStream.close();
            }
            // Column width is in 1/256 of a character, so 3000 is about 11.7 characters. Row
            // height is in twentieths of a point, so 30 * 60 = 1800 is 90 points. The row must
            // already exist, for example from setText, or this step throws and the exception is
            // only logged.
            this.sheet.setColumnWidth(nCol, 3000);
            this.sheet.getRow(nRow).setHeight((short) (30 * 60));

        } catch (Exception e) {
            Log.d("debugd", "setCellValue: " + e.toString());
        }
    }

    public void setText(int nRow, int nCol, String strText) {
        if (null == this.sheet) {
            return;
        }
        try {
            XSSFRow row = this.sheet.getRow(nRow);
            if (null == row) {
                row = this.sheet.createRow(nRow);
            }

            XSSFCell cell = row.getCell(nCol);
            if (null == cell) {
                cell = row.createCell(nCol);
            }
            cell.setCellValue(strText);
        } catch (Exception e) {
            Log.d("debugd", "setCellValue: " + e.toString());
        }
    }

    public void selectSheet(int nSheetIndex) {
        if (null == workbook) {
            return;
        }
        sheet = this.workbook.getSheetAt(nSheetIndex);
    }
}
