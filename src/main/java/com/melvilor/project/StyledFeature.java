/*
 * Stores a feature style (name, code, remark, sizes, colors, optional pen block, connection type,
 * label, layer, scale, description and attribute items) and serializes it to a byte buffer.
 * toBytes writes length-prefixed UTF-8 strings and fixed-width numbers in one order, then appends
 * each attribute item as a 4-byte length plus the item's own bytes. fromBytes walks the same
 * order; from the connection type onward it checks the remaining length, so a shorter buffer
 * leaves later fields at their defaults. getActivePen hands out the pen only when the app
 * configuration allows it.
 */
package com.melvilor.project;

import android.graphics.Color;

import app.dict.io.AttrItem;
import app.dict.io.AttributeFactory;
import app.cad.entity.CadBlockEntity;

import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class StyledFeature
{
	// 功能代码名称
	public String		name;	
	
	// 功能代码代码
	public String		code;	
	
	// 功能代码备注
	public String		remark;	
	
	// 图元宽度
	public short		width;	

	// 图元深度
	public short		depth;	

	// 线的颜色
	public int			lineColor;	
	
	// 功能码样式
	public CadBlockEntity	pen;
	
	// 连接形式
	public ConnectType	connectType;
	
	public String		label;				// 标注内容

	public int			fillColor;			// 填充颜色
	
	public int			level;				// 所在层
	
	public double		scale;				// 比例
	
	public String		description;		// 功能代码描述信息
	
	/**
	 * Never null after construction; toBytes calls size() on it and fromBytes clears it before
	 * refilling.
	 */
	public ArrayList<AttrItem>	items;		// 属性项列表

	public StyledFeature()
	{
		name = "";	
		
		code = "";	
		
		remark = "";	
		
		width = 0;	

		depth = 0;	

		// Default colors are a blue line and a black fill; fromBytes also uses black when the fill
		// color is absent.
		lineColor = Color.BLUE;	
		
		pen = null;
		
		connectType = ConnectType.TYPE_CONNECT_NULL;
		
		label = "";				// 标注内容

		fillColor = Color.BLACK;			// 填充颜色
		
		level = 0;				// 所在层
		
		scale = 0.0;			// 比例

		description = "";
		
		items = new ArrayList<AttrItem>();		// 属性项列表
	}
	
	/**
	 * Returns null if UTF-8 encoding fails. A null pen is written as a style length of 0, which
	 * fromBytes turns back into a null pen.
	 */
	public byte[] toBytes()
	{
		byte[] bTemp1 = null;
		byte[] bTemp2 = null;
		byte[] bTemp3 = null;
		byte[] bTemp4 = null;
		byte[] bTemp5 = null;

		try
		{
			bTemp1 = name.getBytes("UTF-8");
			bTemp2 = code.getBytes("UTF-8");
			bTemp3 = remark.getBytes("UTF-8");
			bTemp4 = label.getBytes("UTF-8");
			bTemp5 = description.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		
		// 0~n
		byte[] bStyle = null;
		if(null != pen)
		{
			bStyle = pen.toBytes();
		}

		// The 56 fixed bytes are seven 4-byte lengths and counts (name, code, remark, style,
		// label, description, item count), two 2-byte shorts, four 4-byte ints (line color,
		// connect code, fill color, level) and the 8-byte scale. Example: name "A", code "B",
		// everything else empty, no pen and no items gives 1 + 1 + 56 = 58 bytes.
		byte[] bResult = new byte[bTemp1.length + 16 + bTemp2.length + bTemp3.length + (null != bStyle ?  bStyle.length : 0) + 
		                          bTemp4.length + bTemp5.length + 36 + 4];
		
		int iIndex = 0;
		//名称
		ByteUtils.writeInt(bTemp1.length, bResult, iIndex);
		iIndex += 4;
		if (bTemp1.length > 0)
		{
			System.arraycopy(bTemp1, 0, bResult, iIndex, bTemp1.length);
			iIndex += bTemp1.length;
		}
		//代码
		ByteUtils.writeInt(bTemp2.length, bResult, iIndex);
		iIndex += 4;
		if (bTemp2.length > 0)
		{
			System.arraycopy(bTemp2, 0, bResult, iIndex, bTemp2.length);
			iIndex += bTemp2.length;
		}
		
		//备注
		ByteUtils.writeInt(bTemp3.length, bResult, iIndex);
		iIndex += 4;
		if (bTemp3.length > 0)
		{
			System.arraycopy(bTemp3, 0, bResult, iIndex, bTemp3.length);
			iIndex += bTemp3.length;
		}
		
		//图元宽度
		ByteUtils.putShort(width, bResult, iIndex);
		iIndex += 2;
		//图元深度
		ByteUtils.putShort(depth, bResult, iIndex);
		iIndex += 2;
		
		//线的颜色
		ByteUtils.writeInt(lineColor, bResult, iIndex);
		iIndex += 4;
		
		//样式
		ByteUtils.writeInt((null != bStyle ?  bStyle.length : 0), bResult, iIndex);
		iIndex += 4;
		if (null != bStyle && bStyle.length > 0)
		{
			System.arraycopy(bStyle, 0, bResult, iIndex, bStyle.length);
			iIndex += bStyle.length;
		}
		
		// 连接形式
		ByteUtils.writeInt(connectType.getCode(), bResult, iIndex);
		iIndex += 4;

		//标注内容
		ByteUtils.writeInt(bTemp4.length, bResult, iIndex);
		iIndex += 4;
		if (bTemp4.length > 0)
		{
			System.arraycopy(bTemp4, 0, bResult, iIndex, bTemp4.length);
			iIndex += bTemp4.length;
		}
		
		// 填充颜色
		ByteUtils.writeInt(fillColor, bResult, iIndex);
		iIndex += 4;
		
		//功能代码描述
		ByteUtils.writeInt(bTemp5.length, bResult, iIndex);
		iIndex += 4;
		if (bTemp5.length > 0)
		{
			System.arraycopy(bTemp5, 0, bResult, iIndex, bTemp5.length);
			iIndex += bTemp5.length;
		}
		
		// 所在层
		ByteUtils.writeInt(level, bResult, iIndex);
		iIndex += 4;
		
		// 比例
		ByteUtils.writeDouble(scale, bResult, iIndex);
		iIndex += 8;
		
		//属性信息
		ByteUtils.writeInt(items.size(), bResult, iIndex);
		iIndex += 4;
		// Each item grows the buffer by copying it into a new array 4 + item-length bytes longer,
		// writing the length at the old end and the item bytes after it; the old array length
		// marks the append point, so iIndex is not advanced here.
		for(int i = 0; i < items.size(); i++)
		{
			byte[] byteTemp = items.get(i).toBytes();
			byte[] byteResultTemp = new byte[bResult.length + 4 + byteTemp.length];
			System.arraycopy(bResult, 0, byteResultTemp, 0, bResult.length);
			
			ByteUtils.writeInt(byteTemp.length, byteResultTemp, bResult.length);
			
			System.arraycopy(byteTemp, 0, byteResultTemp, bResult.length + 4, byteTemp.length);
			
			bResult = byteResultTemp;
		}		
		
		return bResult;
	}
	
	/**
	 * Returns pen only when the app config has styles both enabled and visible; otherwise null
	 * even if a pen is set.
	 */
	public CadBlockEntity getActivePen()
	{
		if (AppHelper.getConfig().isStyleEnabled() && AppHelper.getConfig().isStyleVisible())
		{
			return pen;
		}
		
		return null;
	}
	
	/**
	 * A null buffer leaves every field unchanged. Any exception ends parsing quietly: fields
	 * already read keep their new values and the rest keep their old ones.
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
			iIndex += iLength;
			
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
			
			//备注
			iLength = ByteUtils.readInt(dataValue, iIndex);
			iIndex += 4;
			if (iLength > 0)
			{
				byte[] bytes = Arrays.copyOfRange(dataValue, iIndex, iIndex + iLength);
				remark = new String(bytes, "UTF-8");
			}
			else
			{
				remark = "";
			}
			iIndex += iLength;
			
			width = (short) ByteUtils.bytesToShort(dataValue, iIndex);
			iIndex += 2;
			
			depth = (short) ByteUtils.bytesToShort(dataValue, iIndex);
			iIndex += 2;
			
			//线的颜色
			lineColor = ByteUtils.readInt(dataValue, iIndex);
			iIndex += 4;
			
			//样式
			iLength = ByteUtils.readInt(dataValue, iIndex);
			iIndex += 4;
			if(iLength > 0)
			{
				// A positive style length builds a new CadBlockEntity from exactly that slice;
				// zero gives a null pen, matching what toBytes writes when there is no pen.
				pen = new CadBlockEntity();
				byte[] bytes = Arrays.copyOfRange(dataValue, iIndex, iIndex + iLength);
				pen.loadFromBytes(bytes);
			}
			else
			{
				pen = null;
			}
			iIndex += iLength;
			
			//连接形式
			connectType = ConnectType.fromCode(ByteUtils.readInt(dataValue, iIndex));
			iIndex += 4;
			
			// Label and fill color are read as a pair: if any byte remains after the connection
			// type both are read, otherwise the label becomes empty and the fill color black.
			if (dataValue.length > iIndex)
			{
				iLength = ByteUtils.readInt(dataValue, iIndex);
				iIndex += 4;
				if (iLength > 0)
				{
					byte[] bytes = Arrays.copyOfRange(dataValue, iIndex, iIndex + iLength);
					label = new String(bytes, "UTF-8");
				}
				else
				{
					label = "";
				}
				iIndex += iLength;
				
				// 填充颜色
				fillColor = ByteUtils.readInt(dataValue, iIndex);
				iIndex += 4;
			}
			else
			{
				label = "";
				fillColor = Color.BLACK;
			}

			if (dataValue.length > iIndex)
			{
				iLength = ByteUtils.readInt(dataValue, iIndex);
				iIndex += 4;
				// The description is decoded only if its length fits in the remaining bytes; if it
				// is longer, the description becomes empty but the offset still moves by the
				// stored length, which puts it past the end so level, scale and items then take
				// their defaults.
				if (iLength > 0 && iLength <= dataValue.length - iIndex)
				{
					byte[] bytes = Arrays.copyOfRange(dataValue, iIndex, iIndex + iLength);
					description = new String(bytes, "UTF-8");
				}
				else
				{
					description = "";
				}
				iIndex += iLength;
			}
			else
			{
				description = "";
			}
			
			// 所在层
			if (dataValue.length > iIndex)
			{
				level = ByteUtils.readInt(dataValue, iIndex);
				iIndex += 4;
			}
			else
			{
				level = 0;
			}
			
			// 比例
			if (dataValue.length > iIndex)
			{
				scale = ByteUtils.readDouble(dataValue, iIndex);
				iIndex += 8;
			}
			else
			{
				scale = 0;
			}
			
			int nItemCount = 0;
			if(dataValue.length > iIndex)
			{
				nItemCount = ByteUtils.readInt(dataValue, iIndex);
				iIndex += 4;
			}
			// Cleared even when no count is present, so a buffer without items yields an empty
			// list rather than keeping earlier items.
			items.clear();
			for(int i = 0; i < nItemCount; i++)
			{
				// Stops when fewer than 4 bytes remain for the next length prefix.
				if (dataValue.length < iIndex + 4)
				{
					break;
				}
				int iItemLength = ByteUtils.readInt(dataValue, iIndex);
				iIndex += 4;
				
				// 长度超出数据范围时跳过该长度字段继续读取
				if (dataValue.length < iIndex + iItemLength)
				{
					continue;
				}
				
				byte[] byteItem = new byte[iItemLength];
				System.arraycopy(dataValue, iIndex, byteItem, 0, iItemLength);
				iIndex += iItemLength;
				
				// Items shorter than 4 bytes are consumed but dropped, since their first 4 bytes
				// are needed to choose the item kind.
				if(iItemLength < 4)
				{
					continue;
				}
				
				// The item's first int is the code passed to AttributeFactory.fromCode, whose
				// createItem builds the matching item; the whole slice, code included, is then
				// given to item.fromBytes.
				AttrItem item = AttributeFactory.fromCode(ByteUtils.readInt(byteItem, 0)).createItem();
				
				if(null == item)
				{
					continue;
				}
				
				item.fromBytes(byteItem);
				items.add(item);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Sets name and code from the arguments; every other field gets the same default as the
	 * no-argument constructor.
	 */
	public StyledFeature(String strName, String strCode)
	{
		name = strName;	
		
		code = strCode;	
		
		remark = "";	
		
		width = 0;

		depth = 0;

		lineColor = Color.BLUE;
		
		pen = null;
		
		connectType = ConnectType.TYPE_CONNECT_NULL;
		
		label = "";				// 标注内容

		fillColor = Color.BLACK;				// 填充颜色
		
		level = 0;				// 所在层
		
		scale = 0.0;			// 比例
		description = "";

		items = new ArrayList<AttrItem>();		// 属性项列表
	}
}
