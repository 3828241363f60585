/*
 * Turns a GIS coordinate record into bytes and reads it back. The layout is record id,
 * length-prefixed UTF-8 name, point type as its numeric value, then a length-prefixed raw data
 * block. toBytes and fromBytes use the same order and field sizes. fromBytes rebuilds the point
 * type through PointType.fromValue. getDataType tags the record as a GIS coordinate insert.
 */
package com.melvilor.project.backup;

import android.util.Log;

import com.melvilor.base.ByteUtils;
import com.melvilor.base.PointType;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class BackupGisCoordinate implements BackupData
{
	public long 		recordId;		/// 索引	
	public String		name;			/// 名称
	
	public PointType	pointType;		/// 点类型
	
	/**
	 * The constructor leaves this null, but toBytes reads its length, so it must be assigned
	 * before serializing.
	 */
	public byte[]		data;		/// 数据
	
	public BackupGisCoordinate()
	{
		recordId = -1;
		name = "";
		pointType = PointType.POINT_TYPE_SURVEY;
		
		data = null;
	}
	
	/// 转化为字节码
	@Override
	public byte[] toBytes()
	{
		byte[] bName;
		try
		{
			bName = name.getBytes("UTF-8");
	    } 
		catch (UnsupportedEncodingException e) 
		{
	    	return null;
	    }
		
		// The size is 20 fixed bytes (8 id and three 4-byte ints) plus name and data. A 3-byte
		// name with 16 data bytes gives 39.
		byte[] bBuffer = new byte[8 + 4 + bName.length + 4 + 4 + data.length];

		int nOffset = 0;
		
		ByteUtils.writeLong(recordId, bBuffer, nOffset);
		nOffset += 8;
		
		ByteUtils.writeInt(bName.length, bBuffer, nOffset);
		nOffset += 4;
		
		if (bName.length > 0)
		{
			System.arraycopy( bName, 0, bBuffer, nOffset, bName.length);
			nOffset += bName.length;
		}

		ByteUtils.writeInt(pointType.getValue(), bBuffer, nOffset);
		nOffset += 4;
		
		ByteUtils.writeInt(data.length, bBuffer, nOffset);
		nOffset += 4;
		
		if (data.length > 0)
		{
			System.arraycopy( data, 0, bBuffer, nOffset, data.length);
			nOffset += data.length;
		}
		
		if ( nOffset != bBuffer.length)
		{
			Log.d("BackupProject", toString() + " Backup Error: " + nOffset + "-" + bBuffer.length); 
		}
		return bBuffer;
	}
	
	/// 从字节码恢复成结构
	public void fromBytes(byte[] bData)
	{
		// An exception while reading is caught and dropped. Fields read before it keep their new
		// values.
		try
		{
			int nOffset = 0;
			recordId = ByteUtils.readLong(bData, nOffset);
			nOffset += 8;

			//  编码字段保存的是字符串长度
			int nCodeSizeString = ByteUtils.readInt(bData, nOffset);
			nOffset += 4;
			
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
			
			// The point type is stored as its int value, so the reader and writer depend on
			// PointType keeping the same numbering.
			pointType = PointType.fromValue(ByteUtils.readInt(bData, nOffset));
			nOffset += 4;

			
			int nSizeData = ByteUtils.readInt(bData, nOffset);
			nOffset += 4;
			
			// A length of zero restores data as an empty array, which toBytes can serialize again.
			if ( nSizeData > 0)
			{
				data = Arrays.copyOfRange(bData, nOffset, nOffset + nSizeData);
				nOffset += nSizeData;
			}
			else
			{
				data = new byte[0];
			}

		} catch (Exception e) 
		{
		} 
	}
	
	@Override
	public BackupType getDataType()
	{
		return BackupType.TYPE_BACKUP_GIS_COORDINATE_INSERT;
	}		
}
