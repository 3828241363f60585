/*
 * Turns a CAD entity into bytes and reads it back: entity id, layer id, entity type, color, then a
 * length-prefixed block of entity data. The entity type is written as its numeric value and
 * rebuilt with EntityType.fromValue. toBytes refuses to produce a record when data is null.
 * fromBytes checks the data length against the remaining bytes and reports any failure as
 * IllegalArgumentException. isNotExcludedApp is a separate check on the configured application id.
 */
package com.melvilor.project.backup;

import android.graphics.Color;
import android.util.Log;

import app.cad.entity.EntityType;

import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.ByteUtils;

import java.util.Arrays;

public class BackupCadEntity implements BackupData
{
	public long 		entityId;		/// 索引	
	public long 		layerId;			/// 图层ID
	
	public EntityType	entityType;		/// 图元类型
	public int			color;		/// 前景色
	
	public byte[]		data;		/// 图元数据
	
	public BackupCadEntity()
	{
		entityId = -1;
		layerId = -1;
		entityType = EntityType.ENTITY_TYPE_NULL;
		color = Color.BLACK;
		
		data = null;
	}
	
	/// 当前应用是否不是被排除的定制版本
	public static boolean isNotExcludedApp()
	{
		// Returns true for every configured app id except APP_ID_SURVEY_TAIXUAN_GONGTU.
		return (AppHelper.getConfig() != AppId.APP_ID_SURVEY_TAIXUAN_GONGTU);
	}	
	
	/// 转化为字节码
	@Override
	public byte[] toBytes()
	{
		int nOffset = 0;
		
		// Without entity data there is no record, so the caller receives null.
		if (data == null)
		{
			return null;
		}

		// The fixed header is 28 bytes: two 8-byte ids and three 4-byte ints for type, color and
		// data length. Data of 100 bytes gives 128.
		byte[] bBuffer = new byte[8 + 8 + 4 + 4 + 4 + data.length];
		
		ByteUtils.writeLong(entityId, bBuffer, nOffset);
		nOffset += 8;
		
		ByteUtils.writeLong(layerId, bBuffer, nOffset);
		nOffset += 8;

		ByteUtils.writeInt(entityType.getValue(), bBuffer, nOffset);
		nOffset += 4;
		
		ByteUtils.writeInt(color, bBuffer, nOffset);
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
		// The offset is declared outside the try so the catch can report how far reading got.
		int nOffset = 0;
		try
		{		
			entityId = ByteUtils.readLong(bData, nOffset);
			nOffset += 8;
			
			layerId = ByteUtils.readLong(bData, nOffset);
			nOffset += 8;

			
			entityType = EntityType.fromValue(ByteUtils.readInt(bData, nOffset));
			nOffset += 4;
			
			color = ByteUtils.readInt(bData, nOffset);
			nOffset += 4;

			int nSizeData = ByteUtils.readInt(bData, nOffset);
			nOffset += 4;
			
			if ( nSizeData > 0)
			{
				// This rejects a length that would run past the end of the record before any copy
				// is made. For example, a length of 50 with only 20 bytes left throws.
				if (nSizeData > bData.length - nOffset)
				{
					throw new IllegalArgumentException("data length " + nSizeData + " exceeds record");
				}
				data = Arrays.copyOfRange(bData, nOffset, nOffset + nSizeData);
				nOffset += nSizeData;
			}
			else
			{
				// A zero or negative length restores data as null, which makes a later toBytes on
				// this object return null.
				data = null;
			}
			
		}
		catch (Exception e) 
		{
			throw new IllegalArgumentException("Invalid CAD entity record at " + nOffset, e);
		} 
	}
	
	@Override
	public BackupType getDataType()
	{
		return BackupType.TYPE_BACKUP_CAD_ENTITY_INSERT;
	}	
}
