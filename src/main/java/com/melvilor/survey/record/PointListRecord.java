/*
 * Holds known points with one observation each, serializes them, and computes an intersection fix
 * from them. toBytes writes the length-prefixed base record, originHeight, the entry count, then
 * one block per entry with its name, coordinates and observation. fromBytes reads that layout,
 * with no leading type code. computeAverage passes the index-paired entries and observations to
 * GeodeticMath.computeIntersectionFix. It stores the result as the record's north/east/height and
 * geodetic coordinates.
 */
package com.melvilor.survey.record;

import com.melvilor.base.ByteUtils;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.setting.coordsystem.CoordSystemManager2;

import app.cad.entity.PointEntity;

import survey.geometry.AngleMode;
import survey.geometry.GeodeticMath;
import survey.geometry.PolarObservation;
import survey.geometry.SightGroup;
import survey.geometry.TargetType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class PointListRecord extends BaseRecord
{
	/**
	 * Parallel to points: entries.get(i) is the known position for observation points.get(i).
	 * toBytes needs points to be at least as long as entries.
	 */
	public ArrayList<PointEntity>		entries					= new ArrayList<PointEntity>();
	public ArrayList<PolarObservation>	points					= new ArrayList<PolarObservation>();

	/**
	 * Subtracted from the intersected height in computeAverage.
	 */
	public double originHeight = 0;

	@Override
	public byte[] toBytes()
	{
		int nSize = 0;
		// 编码基类数据
		byte[] byteBuffer = super.toBytes();

		// Header only: base length (4), base bytes, originHeight (8) and entry count (4). Each
		// entry block is appended in the loop.
		byte[] byteDst = new byte[4 + byteBuffer.length + 8 + 4];
		int nOffset = 0;
		int nLength = byteBuffer.length;
		ByteUtils.writeInt(nLength, byteDst, nOffset);
		nOffset += 4;
		if (nLength > 0)
		{
			System.arraycopy(byteBuffer, 0, byteDst, nOffset, byteBuffer.length);
			nOffset += byteBuffer.length;
		}

		ByteUtils.writeDouble(originHeight, byteDst, nOffset);
		nOffset += 8;

		ByteUtils.writeInt(entries.size(), byteDst, nOffset);
		nOffset += 4;

		for (int i = 0; i < entries.size(); ++i)
		{
			PointEntity point = entries.get(i);
			PolarObservation p = points.get(i);

			// 转utf-8编码数据
			try
			{
				byteBuffer = point.name.getBytes("UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				return null; // 如果没有这个编码，编码就没必要继续了
			}

			// 名称长度 + 名称 + 坐标(3 * 8) + 观测数据(100)
			nSize = 4 + byteBuffer.length + 24 + 100;
			byte[] byteStation = new byte[nSize];
			// From here nOffset indexes the entry block, not byteDst.
			nOffset = 0;

			// 点名称
			int nNameLen = byteBuffer.length;
			ByteUtils.writeInt(nNameLen, byteStation, nOffset);
			nOffset += 4;
			System.arraycopy(byteBuffer, 0, byteStation, nOffset, nNameLen);
			nOffset += nNameLen;

			ByteUtils.writeDouble(point.x, byteStation, nOffset);
			nOffset += 8;
			ByteUtils.writeDouble(point.y, byteStation, nOffset);
			nOffset += 8;
			ByteUtils.writeDouble(point.z, byteStation, nOffset);
			nOffset += 8;

			int nMode = p.mode.getCode();
			ByteUtils.writeInt(nMode, byteStation, nOffset);
			nOffset += 4;

			// The reserved int is written as 0, and fromBytes skips it.
			nMode = 0;
			ByteUtils.writeInt(nMode, byteStation, nOffset);
			nOffset += 4;

			ByteUtils.writeDouble(p.distance, byteStation, nOffset);
			nOffset += 8;
			ByteUtils.writeDouble(p.horizontalDistance, byteStation, nOffset);
			nOffset += 8;
			ByteUtils.writeDouble(p.heightDifference, byteStation, nOffset);
			nOffset += 8;
			ByteUtils.writeDouble(p.bearing, byteStation, nOffset);
			nOffset += 8;
			ByteUtils.writeDouble(p.zenithAngle, byteStation, nOffset);
			nOffset += 8;
			ByteUtils.writeDouble(p.accumulatedAngle, byteStation, nOffset);
			nOffset += 8;
			ByteUtils.writeDouble(p.spin, byteStation, nOffset);
			nOffset += 8;
			ByteUtils.writeDouble(p.drift, byteStation, nOffset);
			nOffset += 8;

			ByteUtils.writeInt(p.correction.type.getCode(), byteStation, nOffset);
			nOffset += 4;
			ByteUtils.writeDouble(p.correction.getDistance(), byteStation, nOffset);
			nOffset += 8;
			ByteUtils.writeDouble(p.correction.prismConstant, byteStation, nOffset);
			nOffset += 8;
			ByteUtils.writeDouble(p.correction.auxValue, byteStation, nOffset);
			nOffset += 8;

			// Each block grows byteDst by copying it and the block into a new array of their
			// combined size.
			byte[] byteNew = new byte[byteDst.length + byteStation.length];
			System.arraycopy(byteDst, 0, byteNew, 0, byteDst.length);

			System.arraycopy(byteStation, 0, byteNew, byteDst.length, byteStation.length);
			byteDst = byteNew;
		}

		return byteDst;
	}

	@Override
	public tagDateTime getDateTime()
	{
		return dateTime;
	}

	@Override
	public void copyFrom(BaseRecord record)
	{
		super.copyFrom(record);

		if (record instanceof PointListRecord)
		{
			entries.clear();
			// Fills new PointEntity and PolarObservation objects through copyFrom rather than
			// adding the source's references.
			for (int i = 0; i < ((PointListRecord) record).entries.size(); ++i)
			{
				PointEntity point = new PointEntity();
				point.copyFrom(((PointListRecord) record).entries.get(i));
				entries.add(point);
			}

			points.clear();
			for (int i = 0; i < ((PointListRecord) record).points.size(); ++i)
			{
				PolarObservation p = new PolarObservation();
				p.copyFrom(((PointListRecord) record).points.get(i));
				points.add(p);
			}

			originHeight = ((PointListRecord) record).originHeight;
		}
	}

	@Override
	public void fromBytes(byte[] data)
	{
		// Both lists are cleared before reading, so a failed decode never mixes old and new
		// entries.
		entries.clear();
		points.clear();

		try
		{
			// Starts at 0 because this layout has no type code in front, unlike the offset
			// records.
			int nOffset = 0;
			int nLength = ByteUtils.readInt(data, nOffset);
			nOffset += 4;
			if (nLength > 0)
			{
				super.fromBytes(Arrays.copyOfRange(data, nOffset, nOffset + nLength));
			}
			nOffset += nLength;

			originHeight = ByteUtils.readDouble(data, nOffset);
			nOffset += 8;

			int entryNum = ByteUtils.readInt(data, nOffset);
			nOffset += 4;
			for (int i = 0; i < entryNum; ++i)
			{
				PointEntity point = new PointEntity();
				PolarObservation p = new PolarObservation();
				if (true)
				{
					int nNameLen = ByteUtils.readInt(data, nOffset);
					nOffset += 4;
					// A name length of 0 gives an empty name without decoding any bytes.
					if (nNameLen > 0)
					{
						point.name = new String(Arrays.copyOfRange(data, nOffset, nOffset + nNameLen), "UTF-8");
					}
					else
					{
						point.name = "";
					}

					nOffset += nNameLen;

					point.x = ByteUtils.readDouble(data, nOffset);
					nOffset += 8;
					point.y = ByteUtils.readDouble(data, nOffset);
					nOffset += 8;
					point.z = ByteUtils.readDouble(data, nOffset);
					nOffset += 8;

					// entries is appended before the observation fields are read, so if decoding
					// stops inside this block, entries ends one longer than points.
					entries.add(point);

					int nMode = ByteUtils.readInt(data, nOffset);
					nOffset += 4;
					p.mode = AngleMode.fromCode(nMode);
				}

				if (true)
				{
					// 跳过保留字段
					nOffset += 4;

					p.distance = ByteUtils.readDouble(data, nOffset);
					nOffset += 8;
					p.horizontalDistance = ByteUtils.readDouble(data, nOffset);
					nOffset += 8;
					p.heightDifference = ByteUtils.readDouble(data, nOffset);
					nOffset += 8;
					p.bearing = ByteUtils.readDouble(data, nOffset);
					nOffset += 8;
					p.zenithAngle = ByteUtils.readDouble(data, nOffset);
					nOffset += 8;
					p.accumulatedAngle = ByteUtils.readDouble(data, nOffset);
					nOffset += 8;
					p.spin = ByteUtils.readDouble(data, nOffset);
					nOffset += 8;
					p.drift = ByteUtils.readDouble(data, nOffset);
					nOffset += 8;

					int nTarget = ByteUtils.readInt(data, nOffset);
					p.correction.type = TargetType.fromCode(nTarget);
					nOffset += 4;
					p.correction.setDistance(ByteUtils.readDouble(data, nOffset));
					nOffset += 8;
					p.correction.prismConstant = ByteUtils.readDouble(data, nOffset);
					nOffset += 8;
					p.correction.auxValue = ByteUtils.readDouble(data, nOffset);
					nOffset += 8;
				}

				points.add(p);
			}
		}
		catch (Exception exception)
		{
		}
	}

	public void computeAverage()
	{
		// Returns without changes when there are fewer than two entries or fewer than two
		// observations.
		if (entries.size() < 2 || points.size() < 2)
		{
			return;
		}

		ArrayList<SightGroup> sightGroups = new ArrayList<SightGroup>();
		// Pairing stops at the shorter list, and each SightGroup holds one position and one
		// observation.
		for (int i = 0; i < entries.size() && i < points.size(); ++i)
		{
			SightGroup sightGroup = new SightGroup();
			sightGroup.position.copyFrom(entries.get(i));
			sightGroup.observations.add(points.get(i));

			sightGroups.add(sightGroup);
		}

		PointEntity intersectPt = GeodeticMath.computeIntersectionFix(sightGroups);
		// A null fix leaves neCoord and blhCoord unchanged.
		if (intersectPt != null)
		{
			neCoord.setNorth(intersectPt.x);
			neCoord.setEast(intersectPt.y);
			// x is stored as north and y as east. originHeight is removed from the fix height, and
			// BLH is then derived from the new NEH values.
			neCoord.setHeight(intersectPt.z - originHeight);
			blhCoord = CoordSystemManager2.getInstance().nehToBlh(neCoord.getNorth(), neCoord.getEast(), neCoord.getHeight());
		}
	}
}
