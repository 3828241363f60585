/*
 * Holds one entity's name, type, code, index, height and sort order, and converts them to and from
 * a flat byte buffer. toBytes writes each string as a 4-byte length followed by its UTF-8 bytes,
 * and each number at a fixed width, in one order; fromBytes reads them back in that same order.
 */
package com.melvilor.project;

import app.cad.entity.EntityType;

import com.melvilor.base.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class EntityRecord
{
	public String		name;				// 实体名称
	
	public EntityType	entityType;			// 实体类型
	
	public String		code;				// 实体代码
	
	public int			index; 				// 序号
	
	public double		height;				// 高程
	
	public int			sortOrder;			// 排序顺序
	
	public EntityRecord()
	{
		name = "";			// 实体名称
		
		entityType = EntityType.ENTITY_TYPE_NULL;			// 实体类型
		
		code = "";				// 实体代码
		
		index = 0; 				// 序号
		
		height = 0.0;				// 高程
		
		sortOrder = 0;			// 排序顺序
	}

	public byte[] toBytes()
	{
		byte[] bTemp1 = null;
		byte[] bTemp2 = null;

		try
		{
			bTemp1 = name.getBytes("UTF-8");
			bTemp2 = code.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Returns null rather than a partial buffer if UTF-8 encoding fails, so callers of
			// toBytes must handle null.
			return null;
		}

		// The 28 fixed bytes are the two 4-byte string lengths plus type (4), index (4), height
		// (8) and sort order (4); with name "AB" and an empty code the buffer is 2 + 0 + 28 = 30
		// bytes.
		byte[] bResult = new byte[bTemp1.length + 8 + bTemp2.length + 20];
		
		int iIndex = 0;
		//名称
		ByteUtils.writeInt(bTemp1.length, bResult, iIndex);
		iIndex += 4;
		if (bTemp1.length > 0)
		{
			System.arraycopy(bTemp1, 0, bResult, iIndex, bTemp1.length);
			iIndex += bTemp1.length;
		}
		//实体类型
		ByteUtils.writeInt(entityType.getValue(), bResult, iIndex);
		iIndex += 4;
		//代码
		ByteUtils.writeInt(bTemp2.length, bResult, iIndex);
		iIndex += 4;
		if (bTemp2.length > 0)
		{
			System.arraycopy(bTemp2, 0, bResult, iIndex, bTemp2.length);
			iIndex += bTemp2.length;
		}
		
		// 序号
		ByteUtils.writeInt(index, bResult, iIndex);
		iIndex += 4;
		
		//高程
		ByteUtils.writeDouble(height, bResult, iIndex);
		iIndex += 8;
		
		//排序顺序
		ByteUtils.writeInt(sortOrder, bResult, iIndex);
		iIndex += 4;
		
		return bResult;
	}	
	
	/**
	 * Reads fields in toBytes order; if the buffer ends right after the index, height and sort
	 * order fall back to 0. A null buffer leaves every field unchanged, and any exception stops
	 * parsing, leaving fields already read updated and the rest as they were.
	 */
	public void fromBytes(byte[] dataValue)
	{
		
		try
		{
			if(null == dataValue)
			{
				return;
			}
			
			int iIndex = 0;
			
			int iLength = ByteUtils.readInt(dataValue, iIndex);
			iIndex += 4;
			if(iLength > 0)
			{
				byte[] bytes = Arrays.copyOfRange(dataValue, iIndex, iIndex + iLength);
				name = new String(bytes, "UTF-8");
			}
			else
			{
				name = "";
			}
			// The offset moves by the stored length whether or not a string was decoded.
			iIndex += iLength;
			
			entityType = EntityType.fromValue(ByteUtils.readInt(dataValue, iIndex));
			iIndex += 4;
			
			//代码
			iLength = ByteUtils.readInt(dataValue, iIndex);
			iIndex += 4;
			if (iLength > 0)
			{
				byte[] bytes = Arrays.copyOfRange(dataValue, iIndex, iIndex + iLength);
				code = new String(bytes, "UTF-8");
			}
			else
			{
				code = "";
			}
			iIndex += iLength;
			
			// 序号
			index = ByteUtils.readInt(dataValue, iIndex);
			iIndex += 4;
			
			//高程
			if (dataValue.length > iIndex)
			{
				height = ByteUtils.readDouble(dataValue, iIndex);
				iIndex += 8;
			}
			else
			{
				height = 0.0;
			}
			
			//排序顺序
			if (dataValue.length > iIndex)
			{
				sortOrder = ByteUtils.readInt(dataValue, iIndex);
				iIndex += 4;
			}
			else
			{
				sortOrder = 0;
			}
		} catch (Exception e) {}
	}	
	
	/**
	 * Uses the type's own name as the entity name; the other fields get the same defaults as the
	 * no-argument constructor.
	 */
	public EntityRecord(EntityType type)
	{
		name = type.getName();
		entityType = type;
		
		code = "";
		
		index = 0;
		
		height = 0.0;
		
		sortOrder = 0;
	}
}
