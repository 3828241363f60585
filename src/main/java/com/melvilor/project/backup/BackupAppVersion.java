/*
 * Turns the program name and version into bytes and reads them back. The layout is the record id,
 * then two UTF-8 strings, each behind a 4-byte length. toBytes builds the buffer and fromBytes
 * walks it with the same offsets in the same order, so the two must change together. getDataType
 * tags the record as an app-version insert.
 */
package com.melvilor.project.backup;

import android.util.Log;

import com.melvilor.base.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class BackupAppVersion implements BackupData
{
	public long 		recordId;		/// 索引
	
	public String		name;
	public String		version;
	
	/**
	 * The strings start empty, not null, because toBytes calls getBytes on both of them.
	 */
	public BackupAppVersion()
	{
		recordId = -1;
		name = "";
		version = "";
	}
	
	/// 转化为字节码
	@Override
	public byte[] toBytes()
	{
		byte[] bCodeName;
		byte[] bCodeVersion;
		try
		{
			bCodeName = name.getBytes("UTF-8");
			bCodeVersion = version.getBytes("UTF-8");
	    } 
		catch (UnsupportedEncodingException e) 
		{
	    	return null;
	    }
		
		// The size is 8 for the id, plus 4 and the bytes for each string. For example, name
		// "Survey" (6 bytes) and version "2.1" (3 bytes) give 8+4+6+4+3 = 25.
		byte[] bBuffer = new byte[8 + 4 + bCodeName.length + 4 + bCodeVersion.length];

		int nOffset = 0;
		
		ByteUtils.writeLong(recordId, bBuffer, nOffset);
		nOffset += 8;
		
		ByteUtils.writeInt(bCodeName.length, bBuffer, nOffset);
		nOffset += 4;
		
		if (bCodeName.length > 0)
		{
			System.arraycopy( bCodeName, 0, bBuffer, nOffset, bCodeName.length);
			nOffset += bCodeName.length;
		}
		
		ByteUtils.writeInt(bCodeVersion.length, bBuffer, nOffset);
		nOffset += 4;
		
		if (bCodeVersion.length > 0)
		{
			System.arraycopy( bCodeVersion, 0, bBuffer, nOffset, bCodeVersion.length);
			nOffset += bCodeVersion.length;
		}
		
		// A mismatch only writes a debug log and the buffer is still returned.
		if ( nOffset != bBuffer.length)
		{
			Log.d("BackupProject", toString() + " Backup Error: " + nOffset + "-" + bBuffer.length); 
		}
		return bBuffer;
	}
	
	/// 从字节码恢复成结构
	public void fromBytes(byte[] bData)
	{
		// A record that cannot be read raises IllegalArgumentException; fields read before the error keep their new values.
		try
		{
			int nOffset = 0;
			recordId = ByteUtils.readLong(bData, nOffset);
			nOffset += 8;

			//  编码字段保存的是字符串长度
			int nCodeSizeString = ByteUtils.readInt(bData, nOffset);
			nOffset += 4;
			
			// A zero or negative length sets the name to empty and consumes no bytes. The version
			// length is then read at the very next offset.
			if ( nCodeSizeString > 0)
			{
				byte[] bCode = Arrays.copyOfRange(bData, nOffset, nOffset + nCodeSizeString);
				nOffset += nCodeSizeString;
				
				name = new String(bCode,"UTF-8");
			}
			else
			{
				name = "";
			}
			
			//  编码字段保存的是字符串长度
			int nVersionSizeString = ByteUtils.readInt(bData, nOffset);
			nOffset += 4;
			
			// The version follows the name directly, so its length prefix sits at 12 plus the name
			// length.
			if ( nVersionSizeString > 0)
			{
				byte[] bVersion = Arrays.copyOfRange(bData, nOffset, nOffset + nVersionSizeString);
				nOffset += nVersionSizeString;
				
				version = new String(bVersion,"UTF-8");
			}
			else
			{
				version = "";
			}
		} catch (Exception e) 
		{
			throw new IllegalArgumentException("Invalid app version record", e);
		} 
	}
	
	@Override
	public BackupType getDataType()
	{
		return BackupType.TYPE_BACKUP_APP_VERSION_INSERT;
	}
}
