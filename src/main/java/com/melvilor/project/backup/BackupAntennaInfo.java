/*
 * Turns an antenna record into a flat byte layout and reads it back. The point name and
 * coordinates are inherited from CoordRecord. toBytes writes the record id, then the UTF-8 name
 * behind a 4-byte length, then northing, easting, elevation and scale factor as four doubles.
 * fromBytes reads the same fields in the same order, so any change to one method must be made to
 * the other.
 */
package com.melvilor.project.backup;

import android.util.Log;

import app.survey.config.CoordRecord;

import com.melvilor.base.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class BackupAntennaInfo extends CoordRecord implements BackupData
{
	public long 		recordId;		/// 索引
	
	public BackupAntennaInfo()
	{
		super();
		
		recordId = -1;
	}
	
	/// 转化为字节码
	@Override
	public byte[] toBytes()
	{
		byte[] bCode;
		try
		{
			bCode = pointName.getBytes("UTF-8");
	    } 
		catch (UnsupportedEncodingException e) 
		{
	    	return null;
	    }
		
		// The size is 8 for the id, 4 for the name length, the name bytes, and 32 for four 8-byte
		// doubles. A 6-byte name gives 50.
		byte[] bBuffer = new byte[8 + 4 + bCode.length + 32];

		int nOffset = 0;
		
		ByteUtils.writeLong(recordId, bBuffer, nOffset);
		nOffset += 8;
		
		ByteUtils.writeInt(bCode.length, bBuffer, nOffset);
		nOffset += 4;
		
		if (bCode.length > 0)
		{
			System.arraycopy( bCode, 0, bBuffer, nOffset, bCode.length);
			nOffset += bCode.length;
		}
		
		ByteUtils.writeDouble(northing, bBuffer, nOffset);
		nOffset += 8;
		
		ByteUtils.writeDouble(easting, bBuffer, nOffset);
		nOffset += 8;
		
		ByteUtils.writeDouble(elevation, bBuffer, nOffset);
		nOffset += 8;
		
		ByteUtils.writeDouble(scaleFactor, bBuffer, nOffset);
		nOffset += 8;
		
		// A mismatch here only writes a debug log; the buffer is still returned.
		if ( nOffset != bBuffer.length)
		{
			Log.d("BackupProject", toString() + " Backup Error: " + nOffset + "-" + bBuffer.length); 
		}
		return bBuffer;
	}
	
	/// 从字节码恢复成结构
	public void fromBytes(byte[] bData)
	{
		// Any exception while reading is caught and dropped. Fields read before it keep their new
		// values and the rest keep their old ones.
		try
		{
			int nOffset = 0;
			recordId = ByteUtils.readLong(bData, nOffset);
			nOffset += 8;

			//  编码字段保存的是字符串长度
			int nCodeSizeString = ByteUtils.readInt(bData, nOffset);
			nOffset += 4;
			
			// A zero or negative length sets an empty name and consumes no name bytes.
			if ( nCodeSizeString > 0)
			{
				byte[] bCode = Arrays.copyOfRange(bData, nOffset, nOffset + nCodeSizeString);
				nOffset += nCodeSizeString;
				
				pointName = new String(bCode,"UTF-8");
			}
			else
			{
				pointName = "";
			}
			
			northing = ByteUtils.readDouble(bData, nOffset);
			nOffset += 8;
			
			easting = ByteUtils.readDouble(bData, nOffset);
			nOffset += 8;
			
			elevation = ByteUtils.readDouble(bData, nOffset);
			nOffset += 8;
			
			scaleFactor = ByteUtils.readDouble(bData, nOffset);
			nOffset += 8;

		} catch (Exception e) 
		{
		} 
	}
	
	@Override
	public BackupType getDataType()
	{
		return BackupType.TYPE_BACKUP_ANTENNA_INFO_INSERT;
	}
}
