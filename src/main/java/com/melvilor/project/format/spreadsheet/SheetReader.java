/*
 * Common reading interface implemented by the JXL and POI readers; callers open a file, select a
 * sheet, read cells, then close.
 */
package com.melvilor.project.format.spreadsheet;

public abstract class SheetReader 
{
	public abstract boolean open(String filePath);
	public abstract int getSheetCount();
	public abstract void selectSheet(int nSheetIndex);
	public abstract int getRowCount();
	public abstract String getCellText(int nRow, int nCol);
	public abstract void close();
}
