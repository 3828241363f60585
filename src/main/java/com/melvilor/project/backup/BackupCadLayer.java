/*
 * Turns a CAD layer's settings into bytes and reads them back. The order is record id,
 * length-prefixed UTF-8 name, color, visible and locked flags, line weight and style. Booleans are
 * stored as 4-byte ints, 1 or 0. fromBytes reads weight and style only when enough bytes remain,
 * so shorter records restore without them. Read failures are rethrown as IllegalArgumentException.
 */
package com.melvilor.project.backup;

import android.graphics.Color;
import android.util.Log;

import com.melvilor.base.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class BackupCadLayer implements BackupData
{
	public long 		recordId;		/// 索引	
	public String		name;			/// 图层名称
	
	public int	color;										/// 前景色
	/**
	 * These initializers are repeated in the constructor, so the two places must agree if a
	 * default changes.
	 */
	public boolean		visible = true;							/// 是否可见
	public boolean		locked = true;							/// 是否锁定编辑
	public double		weight = 0.0;						/// 线宽
	public int			style = 0;										/// 风格
	
	public BackupCadLayer()
	{
		recordId = -1;
		name = "";
		
		color = Color.BLACK;				// 前景色
		visible = true;					// 是否可见
		locked = true;					// 是否锁定编辑
		weight = 0.0;							// 线宽
		style = 0;										// 风格 
	}
	
	/// 转化为字节码
	@Override
	public byte[] toBytes()
	{
		byte[] bCode;
		try
		{
			bCode = name.getBytes("UTF-8");
	    } 
		catch (UnsupportedEncodingException e) 
		{
	    	return null;
	    }
		
		// The total is 36 fixed bytes plus the name bytes. The fixed part is 8 id, 4 name length,
		// 4 color, 4 visible, 4 locked, 8 weight and 4 style. A 6-byte name gives 42.
		byte[] bBuffer = new byte[8 + 4 + bCode.length + 4 + 4 + 4 + 8 + 4];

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
		
		ByteUtils.writeInt(color, bBuffer, nOffset);// 前景色
		nOffset += 4;
		
		ByteUtils.writeInt(visible ? 1 : 0, bBuffer, nOffset);// 是否可见
		nOffset += 4;
		
		ByteUtils.writeInt(locked ? 1 : 0, bBuffer, nOffset);// 是否锁定编辑
		nOffset += 4;
		
		ByteUtils.writeDouble(weight, bBuffer, nOffset);// 线宽
		nOffset += 8;
		
		ByteUtils.writeInt(style, bBuffer, nOffset);// 风格
		nOffset += 4;

		
		if ( nOffset != bBuffer.length)
		{
			Log.d("BackupProject", toString() + " Backup Error: " + nOffset + "-" + bBuffer.length); 
		}
		return bBuffer;
	}
	
	/// 从字节码恢复成结构
	public void fromBytes(byte[] bData)
	{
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
			
			color = ByteUtils.readInt(bData, nOffset);
			nOffset += 4;
			
			// Only the exact value 1 counts as true; any other stored int reads as false.
			visible = ByteUtils.readInt(bData, nOffset) == 1;
			nOffset += 4;
			
			locked = ByteUtils.readInt(bData, nOffset) == 1;
			nOffset += 4;
			
			// Weight and style are read only when more than 8 bytes remain; otherwise they keep
			// the values this object already held. Example with a 6-byte name: locked ends at
			// offset 30. A 42-byte record passes 38 < 42 and reads them, while a 30-byte record
			// skips them.
			if (nOffset + 8 < bData.length)
			{
				weight = ByteUtils.readDouble(bData, nOffset);
				nOffset += 8;
				
				style = ByteUtils.readInt(bData, nOffset);
				nOffset += 4;
			}

		} catch (Exception e) 
		{
			throw new IllegalArgumentException("Invalid CAD layer record", e);
		} 
	}
	
	@Override
	public BackupType getDataType()
	{
		return BackupType.TYPE_BACKUP_CAD_LAYER_INSERT;
	}
}
