/*
 * Holds one survey fix as a geodetic coordinate, a plane coordinate and a timestamp, and packs it
 * into or reads it back from a fixed 56-byte block. toBytes and fromBytes share one field order
 * and one integer packing of date and time, so a change to either method must be made in the other
 * as well.
 */
package com.melvilor.survey.record;

import com.melvilor.base.ByteUtils;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.tagDateTime;

import java.sql.Date;
import java.util.Calendar;

public abstract class BaseRecord {
	public tagBLHCoord blhCoord;
	public tagNEhCoord neCoord;
	public tagDateTime dateTime;

	public BaseRecord()
	{
		blhCoord = new tagBLHCoord();
		neCoord =new tagNEhCoord();
		dateTime = new tagDateTime();

		// Stamps the new record with the current local time in whole seconds, because milliseconds
		// are forced to 0 below.
		Calendar instance = Calendar.getInstance();   
		instance.setTime(new Date(Calendar.getInstance().getTime().getTime()));
		dateTime.setYear(instance.get(Calendar.YEAR));
		dateTime.setMonth(instance.get(Calendar.MONTH) + 1);
		dateTime.setDay(instance.get(Calendar.DAY_OF_MONTH));
		dateTime.setHour(instance.get(Calendar.HOUR_OF_DAY));
		dateTime.setMinute(instance.get(Calendar.MINUTE));
		dateTime.setSecond(instance.get(Calendar.SECOND));
		dateTime.setMillisecond(0);
	}

	public byte[] toBytes() {
		// 大地坐标、平面坐标、日期(年*10000+月*100+日)、时间(时*10000000+分*100000+秒*1000+毫秒)
		byte bufferBase[] = new byte[ 0
		                              + 3*8
		                              + 3*8
		                              + 2*4
		                              ];

		// Six doubles (48 bytes) are followed by two ints (8 bytes). The time 13:45:30.250 packs
		// to 13*10000000 + 45*100000 + 30*1000 + 250 = 134530250, and the largest time value,
		// 235959999, still fits in an int.
		int nIndex = 0;
		
		ByteUtils.writeDouble(blhCoord.getLatitude(), bufferBase, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(blhCoord.getLongitude(), bufferBase, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(blhCoord.getHeight(), bufferBase, nIndex);
		nIndex += 8;
		
		ByteUtils.writeDouble(neCoord.getNorth(), bufferBase, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(neCoord.getEast(), bufferBase, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(neCoord.getHeight(), bufferBase, nIndex);
		nIndex += 8;
		
		ByteUtils.writeInt(dateTime.getYear() * 10000 + dateTime.getMonth() * 100 + dateTime.getDay(), bufferBase, nIndex);
		nIndex += 4;
		ByteUtils.writeInt(dateTime.getHour() * 10000000 + dateTime.getMinute() * 100000 + dateTime.getSecond() * 1000 + dateTime.getMillisecond(), bufferBase, nIndex);
		nIndex += 4;
		
		return bufferBase;
	}
	
	/**
	 * Returns the live object rather than a copy, so any change the caller makes to it changes
	 * this record.
	 */
	public tagDateTime getDateTime() {
		return dateTime;
	}

	public tagNEhCoord getNeCoord() {
		return neCoord;
	} 

	/**
	 * Values are copied into this record's existing coordinate and time objects, so the fields
	 * keep pointing at this record's own instances.
	 */
	public void copyFrom(BaseRecord record) {
		blhCoord.copyFrom(record.blhCoord);
		neCoord.copyFrom(record.neCoord);
		dateTime.copyFrom(record.dateTime);
	}

	public void fromBytes(byte[] bufferData) {
		// Any exception stops decoding at the field where it occurs and is swallowed. Fields
		// already read keep their new values, and the rest keep their old ones.
		try {
			int nIndex = 0;
			
			blhCoord.setLatitude(ByteUtils.readDouble(bufferData, nIndex));
			nIndex += 8;
			blhCoord.setLongitude(ByteUtils.readDouble(bufferData, nIndex));
			nIndex += 8;
			blhCoord.setHeight(ByteUtils.readDouble(bufferData, nIndex));
			nIndex += 8;

			neCoord.setNorth(ByteUtils.readDouble(bufferData, nIndex));
			nIndex += 8;
			neCoord.setEast(ByteUtils.readDouble(bufferData, nIndex));
			nIndex += 8;
			neCoord.setHeight(ByteUtils.readDouble(bufferData, nIndex));
			nIndex += 8;

			int nDate = ByteUtils.readInt(bufferData, nIndex);
			nIndex += 4;
			dateTime.setYear(nDate / 10000);
			dateTime.setMonth((nDate % 10000) / 100);
			dateTime.setDay(nDate % 100);
			nDate = ByteUtils.readInt(bufferData, nIndex);
			nIndex += 4;
			// Unpacking 134530250 gives hour 13, minute (134530250 % 10000000) / 100000 = 45,
			// second 30 and millisecond 250.
			dateTime.setHour(nDate / 10000000);
			dateTime.setMinute((nDate % 10000000) / 100000);
			dateTime.setSecond((nDate % 100000) / 1000);
			dateTime.setMillisecond(nDate % 1000);
		} catch (Exception e) {
		}
	}
}
