/*
 * Reads cell text from an Office Open XML workbook through Apache POI, following the SheetReader
 * order of open, selectSheet, repeated getCellText, then close. open also builds a formula
 * evaluator bound to the loaded workbook, so getCellText returns the computed result of a formula
 * cell rather than its expression. The evaluated value is turned into a string according to its
 * type: booleans, dates, other numbers and text each have their own formatting, and blank or error
 * cells give an empty string.
 */
package com.melvilor.project.format.spreadsheet;

import com.melvilor.base.TextUtil;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class PoiSheetReader extends SheetReader 
{
	private Workbook workbook = null;
	private FormulaEvaluator formulaEvaluator = null;
	private Sheet sheet = null;
	
	public PoiSheetReader()
	{		
	}
	
	@Override
	public boolean open(String filePath) 
	{
		try (FileInputStream in = new FileInputStream(filePath))
		{
			workbook = new XSSFWorkbook(in);
		}
		catch (Exception e)
		{
			return false;
		}
		
		// The evaluator can only be built once the workbook has loaded, because it is bound to
		// that workbook.
		formulaEvaluator = workbook.getCreationHelper().createFormulaEvaluator();
		
		return true;
	}

	@Override
	public int getSheetCount() 
	{
		if (null == workbook)
		{
			return 0;
		}
		
		return workbook.getNumberOfSheets();
	}

	@Override
	public void selectSheet(int nSheetIndex) 
	{
		if (null == workbook)
		{
			return;
		}
		
		sheet = workbook.getSheetAt(nSheetIndex);
	}

	@Override
	public int getRowCount() 
	{
		if (null == sheet)
		{
			return 0;
		}
		
		// One more than the zero-based index of the last row, so a sheet with rows 0 to 9 returns
		// 10.
		return sheet.getLastRowNum() + 1;
	}

	@Override
	public String getCellText(int nRow, int nCol) 
	{
		if (null == sheet)
		{
			return "";
		}
		
		String strCellValue = "";
		try
		{
            // A row that was never written makes getRow return null. The NullPointerException that
            // follows is caught below and leaves the empty string as the result.
            Cell cell = sheet.getRow(nRow).getCell(nCol);

            CellValue cellValue = formulaEvaluator.evaluate(cell);

            switch (cellValue.getCellType()) 
            {
                case Cell.CELL_TYPE_BOOLEAN:
                    // Appending the boolean to the empty string gives the text true or false.
                    strCellValue += cellValue.getBooleanValue();
                    break;
                case Cell.CELL_TYPE_NUMERIC:
                    double numericValue = cellValue.getNumberValue();
                    // Spreadsheets store dates as serial numbers, so the cell's display format
                    // decides whether the number is converted to a Java date and printed as
                    // day/month/two-digit year.
                    if(DateUtil.isCellDateFormatted(cell)) 
                    {
                        double date = cellValue.getNumberValue();
                        SimpleDateFormat formatter =
                                new SimpleDateFormat("dd/MM/yy");
                        strCellValue =formatter.format(DateUtil.getJavaDate(date));
                    } 
                    else 
                    {
                    	// 数值格式化.
                    	strCellValue = TextUtil.formatFixed(numericValue, 6, true);
                    }
                    break;

                case Cell.CELL_TYPE_STRING:
                	// Text is cleaned the same way as in JxlSheetReader, so " A B " becomes "AB".
                	strCellValue =cellValue.getStringValue().trim();
                	// 去掉空格.
                	strCellValue = strCellValue.replace(" ", "");
                    break;
                case Cell.CELL_TYPE_BLANK:
                    break;
                case Cell.CELL_TYPE_ERROR:
                    break;

                // CELL_TYPE_FORMULA will never occur
                case Cell.CELL_TYPE_FORMULA: 
                    break;
            }
		}
		catch (java.lang.NullPointerException e)
		{			
		}
		
		return strCellValue;
	}

	@Override
	public void close() 
	{
        if (null != workbook)
        {
            try 
            {
				workbook.close();
			}
            catch (Exception e) 
            {
				e.printStackTrace();
			}
            
            workbook = null;
        }
	}
}
