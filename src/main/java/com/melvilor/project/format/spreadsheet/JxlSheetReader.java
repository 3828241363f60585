package com.melvilor.project.format.spreadsheet;

import i.j_2;
import i.l_2;

import java.io.FileInputStream;

public class JxlSheetReader extends SheetReader 
{
	private l_2 workbook = null;
	private j_2 sheet = null;
	
	public JxlSheetReader()
	{		
	}
	
	@Override
	public boolean open(String filePath) 
	{
		try
		{
		    // Any failure here, including a missing file, makes open return false and leaves the
		    // workbook field as it was.
		    workbook = l_2.i(new FileInputStream(filePath));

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
		
		return workbook.f();
	}

	@Override
	public void selectSheet(int nSheetIndex) 
	{
		sheet = workbook.g(nSheetIndex);
	}

	@Override
	public int getRowCount() 
	{
		return sheet.a();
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
			// The column is passed before the row here, the reverse of this method's parameters.
			strCellValue = sheet.getCell(nCol, nRow).m().trim();			
			// Every space is removed, not only leading and trailing ones, so "A 1" reads as "A1".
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
            	workbook.c();
			}
            catch (Exception e) 
            {
				e.printStackTrace();
			}
            
            workbook = null;
        }
	}
}
