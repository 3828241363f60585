/*
 * Turns a GIS entity into bytes and reads it back. The layout is record id, name, type, and two
 * length-prefixed byte blocks (payload and extra). It ends with a count of labels, where each
 * label carries an attribute code and a length-prefixed UTF-8 string. toBytes encodes every label
 * first so it can size the buffer exactly, then writes the fields in order. fromBytes walks the
 * same order and rebuilds the two label lists.
 */
package com.melvilor.project.backup;

import android.util.Log;

import app.dict.io.AttributeFactory;

import com.melvilor.base.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class BackupGisEntity implements BackupData
{
	public long 		recordId;		/// 索引	
	public String		name;			/// 名称
	
	public int			type;							/// 图元类型
	/**
	 * Both this and extra start as null, yet toBytes reads their lengths. They must be set,
	 * possibly to empty arrays, before serializing.
	 */
	public byte[]		payload;						/// 图元数据
	public byte[]		extra;						/// 属性
		
	/**
	 * This list runs in parallel with labels: the entry at index i is the attribute type written
	 * with label i.
	 */
	public ArrayList<AttributeFactory> 		entityTypes;	/// 各标签对应的类型
	public ArrayList<String>					labels;					/// 标签
	
	public BackupGisEntity()
	{
		recordId = -1;
		name = "";
		type = 0;
		payload = null;
		extra = null;
		
		entityTypes = new ArrayList<AttributeFactory>();
		labels = new ArrayList<String>();
		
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

		// Labels are encoded up front because their byte lengths are needed before the buffer can
		// be allocated. A label that fails to encode makes the whole call return null.
		ArrayList<byte[]> bLabels = new ArrayList<byte[]>();
		for (int i = 0; i < labels.size(); ++i)
		{
			byte[] bLabel;
			try
			{
				bLabel = labels.get(i).getBytes("UTF-8");
		    } 
			catch (UnsupportedEncodingException e) 
			{
		    	return null;
		    }
			
			bLabels.add(bLabel);
		}
		
		// The first line counts id, name length, name, type and payload length. The second adds
		// payload, extra length, extra and the label count.
		int nSize = 8 + 4 + bName.length + 4 + 4;
		nSize += payload.length + 4 + extra.length + 4;
		
		for (int i = 0; i < bLabels.size(); ++i)
		{
			// Each label adds 8 bytes for its code and length ints, plus its bytes. For example, a
			// 4-byte name, 10-byte payload, empty extra and labels of 3 and 5 bytes give 42 + 11 +
			// 13 = 66.
			nSize += bLabels.get(i).length + 8;
		}
		
		byte[] bBuffer = new byte[nSize];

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
		
		ByteUtils.writeInt(type, bBuffer, nOffset);
		nOffset += 4;
		
		ByteUtils.writeInt(payload.length, bBuffer, nOffset);
		nOffset += 4;

		if ( payload.length > 0)
		{
			System.arraycopy( payload, 0, bBuffer, nOffset, payload.length);
			nOffset += payload.length;
		}
		
		ByteUtils.writeInt(extra.length, bBuffer, nOffset);
		nOffset += 4;
		
		if ( extra.length > 0)
		{
			System.arraycopy( extra, 0, bBuffer, nOffset, extra.length);
			nOffset += extra.length;
		}		
		
		ByteUtils.writeInt(bLabels.size(), bBuffer, nOffset);
		nOffset += 4;

		for (int i = 0; i < bLabels.size(); ++i)
		{
			byte[] bLabel = bLabels.get(i);
			
			// The code for label i comes from entityTypes at the same index, so entityTypes must
			// hold at least as many entries as labels.
			ByteUtils.writeInt(entityTypes.get(i).getCode(), bBuffer, nOffset);
			nOffset += 4;

			ByteUtils.writeInt(bLabel.length, bBuffer, nOffset);
			nOffset += 4;

			if (bLabel.length > 0)
			{
				System.arraycopy(bLabel, 0, bBuffer, nOffset, bLabel.length);
				nOffset += bLabel.length;
			}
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
		// An exception while reading is caught and dropped. Fields and labels restored before it
		// remain.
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
			
			type = ByteUtils.readInt(bData, nOffset);
			nOffset += 4;
			
			int payload_size= ByteUtils.readInt(bData, nOffset);
			nOffset += 4;
			
			// A zero-length payload or extra restores as an empty array, so toBytes can serialize
			// it again.
			if (payload_size> 0)
			{
				payload = Arrays.copyOfRange(bData, nOffset, nOffset + payload_size);
				nOffset += payload_size;
			}
			else
			{
				payload = new byte[0];
			}
			
			int extra_size= ByteUtils.readInt(bData, nOffset);
			nOffset += 4;
			
			if (extra_size > 0)
			{
				extra = Arrays.copyOfRange(bData, nOffset, nOffset + extra_size);
				nOffset += extra_size;
			}
			else
			{
				extra = new byte[0];
			}
			
			// Both lists are cleared first, so reading into a reused object replaces its labels
			// instead of appending to them.
			entityTypes.clear();
			labels.clear();

			int nSizeLabel = ByteUtils.readInt(bData, nOffset);
			nOffset += 4;
			
			// The loop count comes from the record itself. Each pass consumes 4 bytes of code, 4
			// bytes of length and the label bytes.
			for (int i = 0; i < nSizeLabel; ++i)
			{
				entityTypes.add(AttributeFactory.fromCode(ByteUtils.readInt(bData, nOffset)));
				nOffset += 4;
				
				int nLabelLength = ByteUtils.readInt(bData, nOffset);
				nOffset += 4;
				
				if (nLabelLength > 0)
				{
					byte[] bLabel = Arrays.copyOfRange(bData, nOffset, nOffset + nLabelLength);
					nOffset += nLabelLength;
					
					labels.add(new String(bLabel,"UTF-8"));
				}
				else
				{
					// A zero or negative length still adds an empty label, keeping labels aligned
					// with entityTypes.
					labels.add("");
				}
			}
		} catch (Exception e) 
		{
		} 
	}
	
	@Override
	public BackupType getDataType()
	{
		return BackupType.TYPE_BACKUP_GIS_ENTITY_INSERT;
	}		
}
