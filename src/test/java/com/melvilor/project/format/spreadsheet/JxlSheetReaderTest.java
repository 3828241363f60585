package com.melvilor.project.format.spreadsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JxlSheetReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cellsAreReadByRowThenColumn() throws Exception {
        File file = folder.newFile("points.xls");
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        WritableSheet sheet = workbook.createSheet("Points", 0);
        sheet.addCell(new Label(0, 0, "Name"));
        sheet.addCell(new Label(1, 0, "North"));
        sheet.addCell(new Label(0, 1, "P1"));
        sheet.addCell(new Label(1, 1, "3400020.125"));
        workbook.createSheet("Lines", 1);
        workbook.write();
        workbook.close();

        JxlSheetReader reader = new JxlSheetReader();
        assertTrue(reader.open(file.getPath()));
        assertEquals(2, reader.getSheetCount());
        reader.selectSheet(0);
        assertEquals(2, reader.getRowCount());
        assertEquals("North", reader.getCellText(0, 1));
        assertEquals("P1", reader.getCellText(1, 0));
        assertEquals("3400020.125", reader.getCellText(1, 1));
        // A cell outside the sheet reads as empty text.
        assertEquals("", reader.getCellText(5, 7));
        reader.close();

        assertFalse(new JxlSheetReader().open(new File(folder.getRoot(), "missing.xls").getPath()));
    }

    @Test
    public void xlsxReaderCountsTheLastRowToo() throws Exception {
        File file = folder.newFile("points.xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet("Points");
            sheet.createRow(0).createCell(0).setCellValue("Name");
            sheet.createRow(1).createCell(0).setCellValue("P1");
            sheet.createRow(2).createCell(0).setCellValue("P2");
            workbook.write(out);
        }

        PoiSheetReader reader = new PoiSheetReader();
        assertTrue(reader.open(file.getPath()));
        reader.selectSheet(0);
        // the same count the .xls reader gives, so a loop up to it reaches P2
        assertEquals(3, reader.getRowCount());
        assertEquals("P2", reader.getCellText(reader.getRowCount() - 1, 0));
        reader.close();
    }
}
