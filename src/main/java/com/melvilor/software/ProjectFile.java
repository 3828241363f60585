/*
 * Holds a survey project's description, its list of code tables (entities) and an icon resource
 * id, and turns them into and out of byte arrays. addEntity and loadFromBytes both give entities
 * consecutive 1-based ids and recompute the icon from the mix of entity types. toBytes writes the
 * layout that loadFromBytes reads back. toBytesWithHeader writes a lighter summary of names and
 * types only. computeMd5Hex hashes a third layout that leaves out the icon.
 */
package com.melvilor.software;

import com.alpha.surpro.R;

import app.dict.io.CodeTable;

import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

public class ProjectFile
{
	public long	lastSavedTime = -1;
	public boolean modified = true;

	public String	description = "";
	/**
	 * The starting value is the general survey icon, and addEntity and a successful loadFromBytes
	 * replace it with the value from getIconForEntityTypes.
	 */
	private int		iconResId = R.drawable.main_menu_survey_gis_survey;
	
	private ArrayList<CodeTable>	entities = new ArrayList<CodeTable>();
	
	public int getEntityCount()
	{
		return entities.size();
	}
	
	/**
	 * The id equals the entity's 1-based position only while entities are only appended, since
	 * nothing here removes one; for example, adding to a project with two entities gives id 3.
	 */
	public void addEntity(CodeTable codeTable)
	{
		// Ids here are assigned as size + 1 before the add, as loadFromBytes assigns them.
		codeTable.setId(entities.size() + 1);
		entities.add(codeTable);
		
		iconResId = getIconForEntityTypes();
	}
	
	public CodeTable getEntity(int nIndex)
	{
		return entities.get(nIndex);
	}
	
	/**
	 * The layout is icon int, description length int, UTF-8 description, entity count int, then
	 * for each entity a length int and its bytes. For description "ab" and one 10-byte entity, the
	 * header takes 4+4+2+4 = 14 bytes, the entity length sits at offset 14 and its body at 18, for
	 * 28 bytes in all.
	 */
	public byte[] toBytes()
	{
		byte[]	buffer = null;
		
		try
		{
			buffer = description.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e1)
		{
			return null;
		}
		
		byte[] data = new byte[4 + buffer.length + 4 + 4];
		
		ByteUtils.writeInt(iconResId, data, 0);

		//计算description长度
		ByteUtils.writeInt(buffer.length, data, 4);
		if (buffer.length > 0)
		{
			System.arraycopy(buffer, 0, data, 4 * 2, buffer.length);
		}

		//计算 entity 个数
		int nEntityCount = entities.size();
		ByteUtils.writeInt(nEntityCount, data, 4 + 4 + buffer.length);
		
		// Each pass copies the whole array so far into a larger one, then appends a 4-byte length
		// prefix and the entity's bytes.
		for (int i = 0; i < entities.size(); i++)
		{
			byte[] buffer2 = entities.get(i).toBytes();
			byte[] data2 = new byte[data.length + 4 + buffer2.length];
			System.arraycopy(data, 0, data2, 0, data.length);
			
			//计算 entity 长度
			ByteUtils.writeInt(buffer2.length, data2, data.length);

			System.arraycopy(buffer2, 0, data2, data.length + 4, buffer2.length);
			data = data2;
		}

		return data;
	}

	// 描述 + entity 个数 + 各 entity 的摘要数据，用于计算Hash值
	private byte[] toBytesWithEntities()
	{
		byte[]	buffer = null;

		try
		{
			buffer = description.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e1)
		{
			return null;
		}

		// Unlike toBytes, this layout has no icon and no per-entity length prefixes, so the hash
		// depends only on the description, the entity count and the entity contents.
		byte[] data = new byte[buffer.length + 4];
		if (buffer.length > 0)
		{
			System.arraycopy(buffer, 0, data, 0, buffer.length);
		}

		//计算 entity 个数
		ByteUtils.writeInt(entities.size(), data, buffer.length);

		for (int i = 0; i < entities.size(); i++)
		{
			byte[] buffer2 = entities.get(i).toBytes();
			byte[] data2 = new byte[data.length + buffer2.length];
			System.arraycopy(data, 0, data2, 0, data.length);
			System.arraycopy(buffer2, 0, data2, data.length, buffer2.length);
			data = data2;
		}

		return data;
	}

	/*
	 * 获取工程的Hash值
	*/
	public String computeMd5Hex()
	{
		// Returns 32 lowercase hex characters, or an empty string when any exception is caught.
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] md5Bytes = md5.digest(toBytesWithEntities());
			StringBuilder hexValue = new StringBuilder(md5Bytes.length * 2);

			for (byte md5Byte : md5Bytes)
			{
				int val = md5Byte & 0xff;
				// Values below 16 get a leading zero so every byte takes exactly two characters;
				// for example byte 0x0A gives val 10, which becomes "0" then "a".
				if (val < 16)
				{
					hexValue.append("0");
				}

				hexValue.append(Integer.toHexString(val));
			}

			return hexValue.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * The order differs from toBytes: description length and text come first, then the icon, then
	 * the count. Each entity adds only its type value, its name length and its UTF-8 name, with no
	 * full entity body.
	 */
	public byte[] toBytesWithHeader()
	{
		byte[] buffer = null;

		try
		{
			buffer = description.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e1)
		{
			return null;
		}

		byte[] data = new byte[4 + buffer.length + 4 + 4];

		//计算description长度
		ByteUtils.writeInt(buffer.length, data, 0);
		if (buffer.length > 0)
		{
			System.arraycopy(buffer, 0, data, 4, buffer.length);
		}
		int nTotalLength = 4 + buffer.length;

		//计算项目ICON
		ByteUtils.writeInt(iconResId, data, nTotalLength);
		nTotalLength += 4;


		//计算 entity 个数
		int nEntityCount = entities.size();
		ByteUtils.writeInt(nEntityCount, data, nTotalLength);
		nTotalLength += 4;
		
		for (int i = 0; i < entities.size(); i++)
		{
			//entity名称
			byte[] buffMapName = null;

			try
			{
				buffMapName = entities.get(i).getName().getBytes("UTF-8");
			}
			catch (UnsupportedEncodingException e1)
			{
			}

			// If the name cannot be encoded, the entity still takes 8 bytes, with a name length of
			// zero.
			byte[] data2 = new byte[data.length + 4 + 4 + (buffMapName != null ? buffMapName.length : 0)];
			System.arraycopy(data, 0, data2, 0, data.length);

			//计算 entity 类型
			ByteUtils.writeInt(entities.get(i).getEntityType().getValue(), data2, nTotalLength);

			//计算 entity 名称长度
			ByteUtils.writeInt((buffMapName != null ? buffMapName.length : 0), data2, nTotalLength + 4);

			if(buffMapName != null && buffMapName.length > 0)
			System.arraycopy(buffMapName, 0, data2, nTotalLength + 4 + 4, buffMapName.length);

			data = data2;

			nTotalLength += (4 + 4 + (buffMapName != null ? buffMapName.length : 0));
		}
		return data;		
	}

	/**
	 * The stored id is switched to the matching variant for the current device family, so a
	 * project saved on one kind of device still shows the right icon on the other; ids outside the
	 * four pairs pass through unchanged.
	 */
	public int getIconResId()
	{
		int idIcon = iconResId;

		if(AppHelper.isTpsDevice())
		{
			if(idIcon == R.drawable.main_menu_survey_gis_survey)
			{
				idIcon = R.drawable.main_menu_survey_tps_gis_survey;
			}
			else if(idIcon == R.drawable.main_menu_survey_function_point)
			{
				idIcon = R.drawable.main_menu_survey_tps_function_point;
			}
			else if(idIcon == R.drawable.main_menu_survey_function_polyline)
			{
				idIcon = R.drawable.main_menu_survey_tps_function_polyline;
			}
			else if(idIcon == R.drawable.main_menu_survey_function_polygon)
			{
				idIcon = R.drawable.main_menu_survey_tps_function_polygon;
			}
		}
		else
		{
			if(idIcon == R.drawable.main_menu_survey_tps_gis_survey)
			{
				idIcon = R.drawable.main_menu_survey_gis_survey;
			}
			else if(idIcon == R.drawable.main_menu_survey_tps_function_point)
			{
				idIcon = R.drawable.main_menu_survey_function_point;
			}
			else if(idIcon == R.drawable.main_menu_survey_tps_function_polyline)
			{
				idIcon = R.drawable.main_menu_survey_function_polyline;
			}
			else if(idIcon == R.drawable.main_menu_survey_tps_function_polygon)
			{
				idIcon = R.drawable.main_menu_survey_function_polygon;
			}
		}

		return idIcon;
	}
	
	private static final int PROJECT_ENTITY_POINT    = 0x01;
	private static final int PROJECT_ENTITY_POLYLINE = 0x02;
	private static final int PROJECT_ENTITY_POLYGON  = 0x04;

	/**
	 * Each entity type sets one bit. A single kind of type picks that type's icon, while a mix or
	 * no known types falls back to the general icon; for example, points plus polylines give 0x03,
	 * which matches no single bit, so the general survey icon is returned.
	 */
	private int getIconForEntityTypes()
	{
		int nIcon = 0;
		for (int i = 0; i < entities.size(); i++)
		{
			switch (entities.get(i).getEntityType())
			{
				case ENTITY_TYPE_POINT:
					nIcon |= PROJECT_ENTITY_POINT;
					break;

				case ENTITY_TYPE_POLYLINE:
					nIcon |= PROJECT_ENTITY_POLYLINE;
					break;

				case ENTITY_TYPE_POLYGON:
					nIcon |= PROJECT_ENTITY_POLYGON;
					break;

				default:
					break;
			}
		}

		if(nIcon == PROJECT_ENTITY_POINT)
		{
			return AppHelper.isTpsDevice() ? R.drawable.main_menu_survey_tps_function_point : R.drawable.main_menu_survey_function_point;
		}
		if(nIcon == PROJECT_ENTITY_POLYLINE)
		{
			return AppHelper.isTpsDevice() ? R.drawable.main_menu_survey_tps_function_polyline : R.drawable.main_menu_survey_function_polyline;
		}
		if(nIcon == PROJECT_ENTITY_POLYGON)
		{
			return AppHelper.isTpsDevice() ? R.drawable.main_menu_survey_tps_function_polygon : R.drawable.main_menu_survey_function_polygon;
		}

		return AppHelper.isTpsDevice() ? R.drawable.main_menu_survey_tps_gis_survey : R.drawable.main_menu_survey_gis_survey;
	}

	public boolean loadFromBytes(byte[] buffer)
	{
		// Entities are cleared before the null check, so a null buffer leaves the project empty. A
		// failure later on leaves any entities and description already read in place.
		entities.clear();
		if (buffer == null)
			return false;

		try
		{
			int nIndex = 0;
			iconResId = ByteUtils.readInt(buffer, nIndex);
			nIndex += 4 * 1;

			int nTagLength = ByteUtils.readInt(buffer, nIndex);
			nIndex += 4;

			if (nTagLength > 0)
			{
				description = new String(Arrays.copyOfRange(buffer, nIndex, nIndex + nTagLength), "UTF-8");
			}
			else
			{
				description = "";
			}
			nIndex += nTagLength;

			int nEntityCount = ByteUtils.readInt(buffer, nIndex);
			nIndex += 4;

			for (int i = 0; i < nEntityCount; i++)
			{
				// 读取 entity 的总字节数
				if (!(buffer.length >= nIndex + 4))
					return false;

				int nEntityLength = ByteUtils.readInt(buffer, nIndex);
				nIndex += 4;
				if (!(buffer.length >= nIndex + nEntityLength))
					return false;

				byte[] buffEntity = new byte[nEntityLength];
				System.arraycopy(buffer, nIndex, buffEntity, 0, nEntityLength);
				nIndex += nEntityLength;

				// Entity blocks under 4 bytes are consumed but skipped, and ids come from the list
				// size, so the ids stay consecutive even when blocks are skipped.
				if (buffEntity.length >= 4)
				{
					CodeTable codeTable = new CodeTable();
					codeTable.parseBytes(buffEntity);
					codeTable.setId(entities.size() + 1);

					entities.add(codeTable);
				}
			}
		}
		catch (Exception e)
		{
			return false;
		}

		// The icon read from the first 4 bytes is replaced here by the value derived from the
		// loaded entity types.
		iconResId = getIconForEntityTypes();
		return true;
	}
}
