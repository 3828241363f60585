/*
 * Turns a file's name, path and description into three UTF-8 strings, each behind a 4-byte length.
 * It has only a writing side; no reading method appears here. getDataType tags the result as a
 * file-info update.
 */
package com.melvilor.project.backup;

import android.util.Log;

import com.melvilor.base.ByteUtils;

import java.io.UnsupportedEncodingException;

public class BackupFileInfo implements BackupData
{
	/**
	 * Defaults are empty strings, so an unset field writes a zero length with no bytes after it.
	 */
	public String		fileName = "";		// 文件名
	public String		filePath = "";		// 路径
	public String		description = "";	// 描述
	
	public BackupFileInfo()
	{
	}
	
	/// 转化为字节码
	@Override
	public byte[] toBytes()
	{
		int	index = 0;
		
		byte[] bName;
		byte[] bPath;
		byte[] bDescription;
		try
		{
			bName = fileName.getBytes("UTF-8");
			bPath = filePath.getBytes("UTF-8");
			bDescription = description.getBytes("UTF-8");
	    } 
		catch (UnsupportedEncodingException e) 
		{
	    	return null;
	    }
		
		// For example, name "a.prj" (5 bytes), an empty path and a 4-byte description give
		// 4+5+4+0+4+4 = 21.
		byte[] bBuffer = new byte[4 + bName.length + 4 + bPath.length + 4 + bDescription.length];

		ByteUtils.writeInt(bName.length, bBuffer, index);
		index += 4;
		
		if (bName.length > 0)
		{
			System.arraycopy( bName, 0, bBuffer, index, bName.length);
			index += bName.length;
		}
		
		ByteUtils.writeInt(bPath.length, bBuffer, index);
		index += 4;
		
		if (bPath.length > 0)
		{
			System.arraycopy( bPath, 0, bBuffer, index, bPath.length);
			index += bPath.length;
		}
		
		ByteUtils.writeInt(bDescription.length, bBuffer, index);
		index += 4;
		
		if (bDescription.length > 0)
		{
			System.arraycopy( bDescription, 0, bBuffer, index, bDescription.length);
			index += bDescription.length;
		}

		// A mismatch only writes a debug log; the buffer is returned anyway.
		if ( index != bBuffer.length)
		{
			Log.d("BackupProject", toString() + " Backup Error: " + index + "-" + bBuffer.length); 
		}
		return bBuffer;
	}
	
	@Override
	public BackupType getDataType()
	{
		return BackupType.TYPE_BACKUP_FILE_INFO_UPDATE;
	}
}
