/*
 * Reads cell text from a legacy binary spreadsheet through the JXL library, following the
 * SheetReader order of open, selectSheet, getCellText and close. The loaded workbook and the
 * selected sheet are kept between calls.
 */
package com.melvilor.project.format.spreadsheet;

import jxl.Sheet;
import jxl.Workbook;

import java.io.FileInputStream;

public class JxlSheetReader extends SheetReader 
{
	private Workbook workbook = null;
	private Sheet sheet = null;
	
	public JxlSheetReader()
	{		
	}
	
	@Override
	public boolean open(String filePath) 
	{
		try (FileInputStream in = new FileInputStream(filePath))
		{
		    workbook = Workbook.getWorkbook(in);

			return true;
		}
		catch (Exception e)
		{
		}
		return false;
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
		sheet = workbook.getSheet(nSheetIndex);
	}

	@Override
	public int getRowCount() 
	{
		return sheet.getRows();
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
			// JXL takes the column before the row, so the arguments are swapped here. The text is
			// trimmed and then every remaining space is removed, so " A B " becomes "AB".
			strCellValue = sheet.getCell(nCol, nRow).getContents().trim();			
			strCellValue = strCellValue.replace(" ", "");
		}
		catch (Exception e)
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
