/*
 * Serializes a point record together with an optional calculation made of a type code, an ordered
 * list of named 3D points, a flag and up to four double values. toBytes wraps the base record's
 * bytes in a 4-byte length prefix, then appends the type code and a payload whose shape depends on
 * the type. fromBytes reads that layout back in the same order, so the write and read switches
 * must stay in step field for field. Each point is stored as a 4-byte name length, the UTF-8 name
 * bytes and three doubles for x, y and z.
 */
package com.melvilor.survey.record;

import app.cad.entity.PointEntity;
import com.melvilor.base.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The calculation fields are public and set directly by callers. toBytes only writes a payload
 * when the size of points matches what calcType needs.
 */
public class CalculateRecord extends PointRecord2
{
	/**
	 * Selects the payload layout that toBytes writes and fromBytes expects. TYPE_CALCULATE_NULL,
	 * and any type not named in the switches, carries no payload at all.
	 */
	public CalculateType			calcType;
	/**
	 * Kept in list order, and that order is the order on the wire. Three points are needed for
	 * foot point and circle center, four for four-point, two for two-line, offset, two-angle and
	 * extend, one or two for line-angle, and any number for average.
	 */
	public ArrayList<PointEntity>	points;
	/**
	 * Only the line-angle type reads this flag: true means a single point, false means two.
	 */
	public boolean					lineFlag;
	/**
	 * Stored by the two-line, offset, extend and line-angle types.
	 */
	public double					value1;
	/**
	 * Stored only by the two-line and offset types.
	 */
	public double					value2;
	/**
	 * Stored by the two-angle and line-angle types.
	 */
	public double					value3;
	/**
	 * Stored only by the two-angle type.
	 */
	public double					value4;
	
    /**
     * The list must exist before clearCalculation runs, because that method calls points.clear().
     */
    public CalculateRecord()
    {
		super();
		points = new ArrayList<PointEntity>();
		clearCalculation();
    }

	/**
	 * Resets to an empty TYPE_CALCULATE_NULL calculation and leaves the base record's fields
	 * untouched. It is used by the constructor and when fromBytes fails part way through.
	 */
	private void clearCalculation()
    {
		calcType = CalculateType.TYPE_CALCULATE_NULL;
		points.clear();
		lineFlag = false;
		value1 = 0.0;
		value2 = 0.0;
		value3 = 0.0;
		value4 = 0.0;
    }

	/**
	 * Builds the output in two passes. The first switch checks the point count and sums the
	 * payload size. The second writes the payload at increasing offsets into a buffer of exactly
	 * that size.
	 */
	@Override
	public byte[] toBytes()
    {
		byte[] bytesPoint = super.toBytes();

		// Only the first four points are picked out here; the average type walks the whole list
		// itself.
		PointEntity point1 = (points.size() > 0) ? points.get(0) : null;
		PointEntity point2 = (points.size() > 1) ? points.get(1) : null;
		PointEntity point3 = (points.size() > 2) ? points.get(2) : null;
		PointEntity point4 = (points.size() > 3) ? points.get(3) : null;

		// The first two names are encoded up front because most types need them. Each stays null
		// when its point is absent.
		byte[] bytesName1 = null;
		if (point1 != null)
		{
		    try
            {
		        bytesName1 = point1.name.getBytes("UTF-8");
            }
            catch(UnsupportedEncodingException e)
            {
                // A failed encoding makes the whole method return null rather than a partial
                // array.
                return null;
            }
		}

        byte[] bytesName2 = null;
        if (point2 != null)
        {
            try
            {
                bytesName2 = point2.name.getBytes("UTF-8");
            }
            catch(UnsupportedEncodingException e)
            {
                return null;
            }
        }

		byte[] bytesName3 = null;
        byte[] bytesName4 = null;

        // Counts the payload bytes that follow the type code. Every offset the second switch adds
        // up must total exactly this, or a write lands out of bounds or leaves trailing zeros.
        int ni_space = 0;
		switch(calcType)
		{
		case TYPE_CALCULATE_FOOT_POINT:
		case TYPE_CALCULATE_CIRCLE_CENTER:
			// On a count mismatch the base bytes are returned alone, with no length prefix and no
			// type code, so the output looks like a plain base record.
			if (points.size() != 3)
			{
				return bytesPoint;
			}
            try
            {
				bytesName3 = point3.name.getBytes("UTF-8");
            }
            catch(UnsupportedEncodingException e)
            {
                return null;
            }
			// Each point costs 24 coordinate bytes, a 4-byte name length and its name bytes. With
			// names "A", "B" and "C" that is 72 + 12 + 3 = 87.
			ni_space = 3*24 + 3*4 + bytesName1.length + bytesName2.length + bytesName3.length;
			break;

		case TYPE_CALCULATE_FOUR_POINT:
			if (points.size() != 4)
			{
				return bytesPoint;
			}
            try
            {
				bytesName3 = point3.name.getBytes("UTF-8");
				bytesName4 = point4.name.getBytes("UTF-8");
            }
            catch(UnsupportedEncodingException e)
            {
                return null;
            }
			ni_space = 4*24 + 4*4 + bytesName1.length + bytesName2.length + bytesName3.length + bytesName4.length;
			break;
			
		case TYPE_CALCULATE_TWO_POINT_TWO_LINE:
		case TYPE_CALCULATE_OFFSET_POINT:
			if (points.size() != 2)
			{
				return bytesPoint;
			}
			// The trailing 16 bytes hold value1 and value2. With names "P1" and "P2" the payload
			// is 48 + 8 + 2 + 2 + 16 = 76.
			ni_space = 2*24 + 2*4 + bytesName1.length + bytesName2.length + 2*8;
			break;
			
		case TYPE_CALCULATE_TWO_POINT_TWO_ANGLE:
			if (points.size() != 2)
			{
				return bytesPoint;
			}
			// Same size as the two-line case, but the two doubles are value3 and value4.
			ni_space = 2*24 + 2*4 + bytesName1.length + bytesName2.length + 2*8;
			break;

		case TYPE_CALCULATE_EXTEND_POINT:
			if (points.size() != 2)
			{
				return bytesPoint;
			}
			// A single trailing double holds value1.
			ni_space = 2*24 + 2*4 + bytesName1.length + bytesName2.length + 1*8;
			break;

		case TYPE_CALCULATE_TWO_POINT_LINE_ANGLE:
			// The required count follows the flag: exactly one point when it is true, exactly two
			// when it is false.
			if (lineFlag && points.size() != 1)
			{
				return bytesPoint;
			}
			else if (!lineFlag && points.size() != 2)
			{
				return bytesPoint;
			}
			// The extra 4 bytes hold the flag as an int, and the second point counts only when the
			// flag is false. With point "P1" and the flag true the payload is 24 + 4 + 2 + 4 + 0 +
			// 16 = 50. With the flag false and a second point "P2" it grows by 24 + 4 + 2 to 80.
			ni_space = 1*24 + 1*4 + bytesName1.length + 4 + (lineFlag ? 0 : 24 + 4 + bytesName2.length) + 2*8;
			break;

		// No count check is made here, so an empty list still encodes cleanly as a count of 0.
		case TYPE_CALCULATE_AVERAGE_POINT:
			// point count; the points themselves are appended below
			ni_space = 4;
			break;

		// TYPE_CALCULATE_NULL lands here, and the output is then just the prefix, the base bytes
		// and the type code.
		default:
			break;
		}

		// The 4 + 4 covers the base-length prefix and the type code. For example, a 40-byte base
		// with no payload gives 48 bytes.
		byte[] newBytes = new byte[bytesPoint.length + 4 + 4 + ni_space];
		
		// This prefix is what lets fromBytes find where the base bytes end.
		ByteUtils.writeInt(bytesPoint.length, newBytes, 0);
		System.arraycopy(bytesPoint, 0, newBytes, 4, bytesPoint.length);
		int i = bytesPoint.length + 4;

		// fromBytes turns this int back into a type with CalculateType.fromCode.
		ByteUtils.writeInt(calcType.getCode(), newBytes, i);
		i += 4;

		// The order of writes below is exactly the order in which fromBytes reads.
		switch(calcType)
		{
		// The three points are written in list order, each as name length, name bytes, then x, y
		// and z.
		case TYPE_CALCULATE_CIRCLE_CENTER:
		case TYPE_CALCULATE_FOOT_POINT:
			ByteUtils.writeInt(bytesName1.length, newBytes, i);
			i += 4;
			System.arraycopy(bytesName1, 0, newBytes, i, bytesName1.length);
			i += bytesName1.length;
			ByteUtils.writeDouble(point1.x, newBytes, i);
			i += 8;
			ByteUtils.writeDouble(point1.y, newBytes, i);
			i += 8;
			ByteUtils.writeDouble(point1.z, newBytes, i);
			i += 8;

            ByteUtils.writeInt(bytesName2.length, newBytes, i);
            i += 4;
            System.arraycopy(bytesName2, 0, newBytes, i, bytesName2.length);
            i += bytesName2.length;
            ByteUtils.writeDouble(point2.x, newBytes, i);
            i += 8;
            ByteUtils.writeDouble(point2.y, newBytes, i);
            i += 8;
            ByteUtils.writeDouble(point2.z, newBytes, i);
            i += 8;

            ByteUtils.writeInt(bytesName3.length, newBytes, i);
            i += 4;
            System.arraycopy(bytesName3, 0, newBytes, i, bytesName3.length);
            i += bytesName3.length;
            ByteUtils.writeDouble(point3.x, newBytes, i);
            i += 8;
            ByteUtils.writeDouble(point3.y, newBytes, i);
            i += 8;
            ByteUtils.writeDouble(point3.z, newBytes, i);
            i += 8;
			break;

		case TYPE_CALCULATE_FOUR_POINT:
			ByteUtils.writeInt(bytesName1.length, newBytes, i);
			i += 4;
			System.arraycopy(bytesName1, 0, newBytes, i, bytesName1.length);
			i += bytesName1.length;
			ByteUtils.writeDouble(point1.x, newBytes, i);
			i += 8;
			ByteUtils.writeDouble(point1.y, newBytes, i);
			i += 8;
			ByteUtils.writeDouble(point1.z, newBytes, i);
			i += 8;

            ByteUtils.writeInt(bytesName2.length, newBytes, i);
            i += 4;
            System.arraycopy(bytesName2, 0, newBytes, i, bytesName2.length);
            i += bytesName2.length;
            ByteUtils.writeDouble(point2.x, newBytes, i);
            i += 8;
            ByteUtils.writeDouble(point2.y, newBytes, i);
            i += 8;
            ByteUtils.writeDouble(point2.z, newBytes, i);
            i += 8;

			ByteUtils.writeInt(bytesName3.length, newBytes, i);
			i += 4;
			System.arraycopy(bytesName3, 0, newBytes, i, bytesName3.length);
			i += bytesName3.length;
			ByteUtils.writeDouble(point3.x, newBytes, i);
			i += 8;
			ByteUtils.writeDouble(point3.y, newBytes, i);
			i += 8;
			ByteUtils.writeDouble(point3.z, newBytes, i);
			i += 8;

            ByteUtils.writeInt(bytesName4.length, newBytes, i);
            i += 4;
            System.arraycopy(bytesName4, 0, newBytes, i, bytesName4.length);
            i += bytesName4.length;
            ByteUtils.writeDouble(point4.x, newBytes, i);
            i += 8;
            ByteUtils.writeDouble(point4.y, newBytes, i);
            i += 8;
            ByteUtils.writeDouble(point4.z, newBytes, i);
            i += 8;
			break;
			
		// After the two points come value1 and then value2.
		case TYPE_CALCULATE_TWO_POINT_TWO_LINE:
		case TYPE_CALCULATE_OFFSET_POINT:
			ByteUtils.writeInt(bytesName1.length, newBytes, i);
			i += 4;
			System.arraycopy(bytesName1, 0, newBytes, i, bytesName1.length);
			i += bytesName1.length;
			ByteUtils.writeDouble(point1.x, newBytes, i);
			i += 8;
			ByteUtils.writeDouble(point1.y, newBytes, i);
			i += 8;
			ByteUtils.writeDouble(point1.z, newBytes, i);
			i += 8;

            ByteUtils.writeInt(bytesName2.length, newBytes, i);
            i += 4;
            System.arraycopy(bytesName2, 0, newBytes, i, bytesName2.length);
            i += bytesName2.length;
            ByteUtils.writeDouble(point2.x, newBytes, i);
            i += 8;
            ByteUtils.writeDouble(point2.y, newBytes, i);
            i += 8;
            ByteUtils.writeDouble(point2.z, newBytes, i);
            i += 8;

			ByteUtils.writeDouble(value1, newBytes, i);
			i += 8;
			ByteUtils.writeDouble(value2, newBytes, i);
			i += 8;
			break;
			
		// value3 and value4 fill the slots where the two-line type writes value1 and value2, so a
		// reader must know the type to tell them apart.
		case TYPE_CALCULATE_TWO_POINT_TWO_ANGLE:
			ByteUtils.writeInt(bytesName1.length, newBytes, i);
			i += 4;
			System.arraycopy(bytesName1, 0, newBytes, i, bytesName1.length);
			i += bytesName1.length;
			ByteUtils.writeDouble(point1.x, newBytes, i);
			i += 8;
			ByteUtils.writeDouble(point1.y, newBytes, i);
			i += 8;
			ByteUtils.writeDouble(point1.z, newBytes, i);
			i += 8;

            ByteUtils.writeInt(bytesName2.length, newBytes, i);
            i += 4;
            System.arraycopy(bytesName2, 0, newBytes, i, bytesName2.length);
            i += bytesName2.length;
            ByteUtils.writeDouble(point2.x, newBytes, i);
            i += 8;
            ByteUtils.writeDouble(point2.y, newBytes, i);
            i += 8;
            ByteUtils.writeDouble(point2.z, newBytes, i);
            i += 8;

			ByteUtils.writeDouble(value3, newBytes, i);
			i += 8;
			ByteUtils.writeDouble(value4, newBytes, i);
			i += 8;
			break;

		// Two points followed by value1 alone.
		case TYPE_CALCULATE_EXTEND_POINT:
			ByteUtils.writeInt(bytesName1.length, newBytes, i);
			i += 4;
			System.arraycopy(bytesName1, 0, newBytes, i, bytesName1.length);
			i += bytesName1.length;
			ByteUtils.writeDouble(point1.x, newBytes, i);
			i += 8;
			ByteUtils.writeDouble(point1.y, newBytes, i);
			i += 8;
			ByteUtils.writeDouble(point1.z, newBytes, i);
			i += 8;

            ByteUtils.writeInt(bytesName2.length, newBytes, i);
            i += 4;
            System.arraycopy(bytesName2, 0, newBytes, i, bytesName2.length);
            i += bytesName2.length;
            ByteUtils.writeDouble(point2.x, newBytes, i);
            i += 8;
            ByteUtils.writeDouble(point2.y, newBytes, i);
            i += 8;
            ByteUtils.writeDouble(point2.z, newBytes, i);
            i += 8;

			ByteUtils.writeDouble(value1, newBytes, i);
			i += 8;
			break;

		case TYPE_CALCULATE_TWO_POINT_LINE_ANGLE:
			ByteUtils.writeInt(bytesName1.length, newBytes, i);
			i += 4;
			System.arraycopy(bytesName1, 0, newBytes, i, bytesName1.length);
			i += bytesName1.length;
			ByteUtils.writeDouble(point1.x, newBytes, i);
			i += 8;
			ByteUtils.writeDouble(point1.y, newBytes, i);
			i += 8;
			ByteUtils.writeDouble(point1.z, newBytes, i);
			i += 8;

			// The flag is written as the int 1 or 0; fromBytes treats only an exact 1 as true.
			ByteUtils.writeInt(lineFlag ? 1 : 0, newBytes, i);
			i += 4;
			if (!lineFlag)
			{
				ByteUtils.writeInt(bytesName2.length, newBytes, i);
				i += 4;
				System.arraycopy(bytesName2, 0, newBytes, i, bytesName2.length);
				i += bytesName2.length;
				ByteUtils.writeDouble(point2.x, newBytes, i);
				i += 8;
				ByteUtils.writeDouble(point2.y, newBytes, i);
				i += 8;
				ByteUtils.writeDouble(point2.z, newBytes, i);
				i += 8;
			}

			// Only value1 and value3 are stored for this type; value2 and value4 are not written.
			ByteUtils.writeDouble(value1, newBytes, i);
			i += 8;
			ByteUtils.writeDouble(value3, newBytes, i);
			i += 8;
			break;
		
		case TYPE_CALCULATE_AVERAGE_POINT:
			// The count comes first. Each point is then appended to the end of the buffer, since
			// ni_space held room for the count alone.
			ByteUtils.writeInt(points.size(), newBytes, i);
			i += 4;
			for(int k = 0; k < points.size(); k++)
			{
                PointEntity point = points.get(k);
                
                byte[] tempBytesName = null;
                try
                {
                    tempBytesName = point.name.getBytes("UTF-8");
                }
                catch(UnsupportedEncodingException e)
                {
                    return null;
                }
                
                // Each item takes 4 + name length + 24 bytes, so a point named "A" takes 29.
                byte[] tempNewBytes = new byte[4 + tempBytesName.length + 24];
                
                int j = 0;
                ByteUtils.writeInt(tempBytesName.length, tempNewBytes, j);
                j += 4;
                System.arraycopy(tempBytesName, 0, tempNewBytes, j, tempBytesName.length);
                j += tempBytesName.length;
                ByteUtils.writeDouble(point.x, tempNewBytes, j);
                j += 8;
                ByteUtils.writeDouble(point.y, tempNewBytes, j);
                j += 8;
                ByteUtils.writeDouble(point.z, tempNewBytes, j);
                j += 8;
                
                // append new item
                byte[] tempPointsBuffer = new byte[newBytes.length + tempNewBytes.length];
                
                // copy old points
                System.arraycopy(newBytes, 0, tempPointsBuffer, 0, newBytes.length);
                
                // append new point
                System.arraycopy(tempNewBytes, 0, tempPointsBuffer, newBytes.length, tempNewBytes.length);
                
                // newBytes is replaced by a buffer one item longer on every pass. The whole buffer
                // is copied each time, so the cost grows with the square of the point count.
                newBytes = tempPointsBuffer;
			}
			break;


		// No payload is added for types not listed.
		default:
			break;
		}

		return newBytes;
    }
    
    /**
     * Copies the base fields, and copies the calculation only when input is also a
     * CalculateRecord.
     */
    @Override
	public void copyFrom(PointRecord2 input)
    {
    	super.copyFrom(input);
    	if (input instanceof CalculateRecord)
    	{
    		CalculateRecord newInput = (CalculateRecord) input;
    		
    		calcType = newInput.calcType;
    		// The list is rebuilt from fresh PointEntity objects filled by copyFrom, so the two
    		// records do not hold the same point objects.
    		points.clear();
    		for(int i = 0; i < newInput.points.size(); i++)
    		{
    			PointEntity pt = new PointEntity();
    			pt.copyFrom(newInput.points.get(i));
    			points.add(pt);
    		}

    		// The flag and all four values are copied whatever the type, even those the type does
    		// not serialize.
    		lineFlag = newInput.lineFlag;
    		value1 = newInput.value1;
    		value2 = newInput.value2;
    		value3 = newInput.value3;
    		value4 = newInput.value4;
    	}
    	else
    	{
    		// Only calcType is reset here; points, lineFlag and the values keep their previous
    		// contents. With the NULL type, toBytes writes none of them.
    		calcType = CalculateType.TYPE_CALCULATE_NULL;
    	}
    }
    
    @Override
	public void fromBytes(byte[] ba)
    {
    	// Points are cleared first so repeated calls do not pile up. lineFlag and the values are
    	// not reset: they keep their old values unless this type's payload overwrites them or the
    	// read fails.
    	points.clear();
    	// An array of 60 bytes or fewer is taken as a plain base record without the wrapper, and
    	// the whole array goes to the base class.
    	if (ba.length <= 60)
    	{
    		super.fromBytes(ba);
    		calcType = CalculateType.TYPE_CALCULATE_NULL;
    		return;
    	} 
    	
    	try
    	{
			// The first int is the base length n. After adding 4, i points at the type code. For
			// example, with n = 40 the base occupies bytes 4 to 43, the type code sits at 44 and
			// the payload starts at 48.
			int	i = ByteUtils.readInt(ba, 0);
			i += 4;
			super.fromBytes(Arrays.copyOfRange(ba, 4, i));
			calcType = CalculateType.fromCode(ByteUtils.readInt(ba, i));
			i += 4;

			switch(calcType)
			{
			// Reads three points in the same order toBytes writes them.
			case TYPE_CALCULATE_FOOT_POINT:
			case TYPE_CALCULATE_CIRCLE_CENTER:
				{
					PointEntity pt = new PointEntity();
					// The name length comes first. A length of zero or less gives an empty name,
					// and i is still moved on by that length.
					int size = ByteUtils.readInt(ba, i);
					i += 4;
					if (size > 0)
					{
						pt.name = new String(Arrays.copyOfRange(ba, i, i + size), "UTF-8");
					}
					else
					{
						pt.name = "";
					}
					i += size;
					pt.x = ByteUtils.readDouble(ba, i);
					i += 8;
					pt.y = ByteUtils.readDouble(ba, i);
					i += 8;
					pt.z = ByteUtils.readDouble(ba, i);
					i += 8;
					points.add(pt);

                    PointEntity pt2 = new PointEntity();
                    int size2 = ByteUtils.readInt(ba, i);
                    i += 4;
                    if (size2 > 0)
                    {
                        pt2.name = new String(Arrays.copyOfRange(ba, i, i + size2), "UTF-8");
                    }
                    else
                    {
                        pt2.name = "";
                    }
                    i += size2;
                    pt2.x = ByteUtils.readDouble(ba, i);
                    i += 8;
                    pt2.y = ByteUtils.readDouble(ba, i);
                    i += 8;
                    pt2.z = ByteUtils.readDouble(ba, i);
                    i += 8;
                    points.add(pt2);

					PointEntity pt3 = new PointEntity();
					int size3 = ByteUtils.readInt(ba, i);
					i += 4;
					if (size3 > 0)
					{
						pt3.name = new String(Arrays.copyOfRange(ba, i, i + size3), "UTF-8");
					}
					else
					{
						pt3.name = "";
					}
					i += size3;
					pt3.x = ByteUtils.readDouble(ba, i);
					i += 8;
					pt3.y = ByteUtils.readDouble(ba, i);
					i += 8;
					pt3.z = ByteUtils.readDouble(ba, i);
					i += 8;
					points.add(pt3);

				}
				break;

			// Reads four points in list order.
			case TYPE_CALCULATE_FOUR_POINT:
			{
				PointEntity pt = new PointEntity();
				int size = ByteUtils.readInt(ba, i);
				i += 4;
				if (size > 0)
				{
					pt.name = new String(Arrays.copyOfRange(ba, i, i + size), "UTF-8");
				}
				else
				{
					pt.name = "";
				}
				i += size;
				pt.x = ByteUtils.readDouble(ba, i);
				i += 8;
				pt.y = ByteUtils.readDouble(ba, i);
				i += 8;
				pt.z = ByteUtils.readDouble(ba, i);
				i += 8;
				points.add(pt);

                PointEntity pt2 = new PointEntity();
                int size2 = ByteUtils.readInt(ba, i);
                i += 4;
                if (size2 > 0)
                {
                    pt2.name = new String(Arrays.copyOfRange(ba, i, i + size2), "UTF-8");
                }
                else
                {
                    pt2.name = "";
                }
                i += size2;
                pt2.x = ByteUtils.readDouble(ba, i);
                i += 8;
                pt2.y = ByteUtils.readDouble(ba, i);
                i += 8;
                pt2.z = ByteUtils.readDouble(ba, i);
                i += 8;
                points.add(pt2);

				PointEntity pt3 = new PointEntity();
				int size3 = ByteUtils.readInt(ba, i);
				i += 4;
				if (size3 > 0)
				{
					pt3.name = new String(Arrays.copyOfRange(ba, i, i + size3), "UTF-8");
				}
				else
				{
					pt3.name = "";
				}
				i += size3;
				pt3.x = ByteUtils.readDouble(ba, i);
				i += 8;
				pt3.y = ByteUtils.readDouble(ba, i);
				i += 8;
				pt3.z = ByteUtils.readDouble(ba, i);
				i += 8;
				points.add(pt3);

				PointEntity pt4 = new PointEntity();
				int size4 = ByteUtils.readInt(ba, i);
				i += 4;
				if (size4 > 0)
				{
					pt4.name = new String(Arrays.copyOfRange(ba, i, i + size4), "UTF-8");
				}
				else
				{
					pt4.name = "";
				}
				i += size4;
				pt4.x = ByteUtils.readDouble(ba, i);
				i += 8;
				pt4.y = ByteUtils.readDouble(ba, i);
				i += 8;
				pt4.z = ByteUtils.readDouble(ba, i);
				i += 8;
				points.add(pt4);
			}
			break;
			
			// Two points, then value1 and value2.
			case TYPE_CALCULATE_TWO_POINT_TWO_LINE:
			case TYPE_CALCULATE_OFFSET_POINT:
				{
					PointEntity pt = new PointEntity();
					int size = ByteUtils.readInt(ba, i);
					i += 4;
					if (size > 0)
					{
						pt.name = new String(Arrays.copyOfRange(ba, i, i + size), "UTF-8");
					}
					else
					{
						pt.name = "";
					}
					i += size;
					pt.x = ByteUtils.readDouble(ba, i);
					i += 8;
					pt.y = ByteUtils.readDouble(ba, i);
					i += 8;
					pt.z = ByteUtils.readDouble(ba, i);
					i += 8;
					points.add(pt);

                    PointEntity pt2 = new PointEntity();
                    int size2 = ByteUtils.readInt(ba, i);
                    i += 4;
                    if (size2 > 0)
                    {
                        pt2.name = new String(Arrays.copyOfRange(ba, i, i + size2), "UTF-8");
                    }
                    else
                    {
                        pt2.name = "";
                    }
                    i += size2;
                    pt2.x = ByteUtils.readDouble(ba, i);
                    i += 8;
                    pt2.y = ByteUtils.readDouble(ba, i);
                    i += 8;
                    pt2.z = ByteUtils.readDouble(ba, i);
                    i += 8;
                    points.add(pt2);

					value1 = ByteUtils.readDouble(ba, i);
					i += 8;
					value2 = ByteUtils.readDouble(ba, i);
					i += 8;
				}
				break;

			// Two points, then value3 and value4 from the same slots that the two-line type uses
			// for value1 and value2.
			case TYPE_CALCULATE_TWO_POINT_TWO_ANGLE:
				{
					PointEntity pt = new PointEntity();
					int size = ByteUtils.readInt(ba, i);
					i += 4;
					if (size > 0)
					{
						pt.name = new String(Arrays.copyOfRange(ba, i, i + size), "UTF-8");
					}
					else
					{
						pt.name = "";
					}
					i += size;
					pt.x = ByteUtils.readDouble(ba, i);
					i += 8;
					pt.y = ByteUtils.readDouble(ba, i);
					i += 8;
					pt.z = ByteUtils.readDouble(ba, i);
					i += 8;
					points.add(pt);

                    PointEntity pt2 = new PointEntity();
                    int size2 = ByteUtils.readInt(ba, i);
                    i += 4;
                    if (size2 > 0)
                    {
                        pt2.name = new String(Arrays.copyOfRange(ba, i, i + size2), "UTF-8");
                    }
                    else
                    {
                        pt2.name = "";
                    }
                    i += size2;
                    pt2.x = ByteUtils.readDouble(ba, i);
                    i += 8;
                    pt2.y = ByteUtils.readDouble(ba, i);
                    i += 8;
                    pt2.z = ByteUtils.readDouble(ba, i);
                    i += 8;
                    points.add(pt2);
                    
					value3 = ByteUtils.readDouble(ba, i);
					i += 8;
					value4 = ByteUtils.readDouble(ba, i);
					i += 8;
				}
				break;

			// Two points, then value1 alone.
			case TYPE_CALCULATE_EXTEND_POINT:
				{
					PointEntity pt = new PointEntity();
					int size = ByteUtils.readInt(ba, i);
					i += 4;
					if (size > 0)
					{
						pt.name = new String(Arrays.copyOfRange(ba, i, i + size), "UTF-8");
					}
					else
					{
						pt.name = "";
					}
					i += size;
					pt.x = ByteUtils.readDouble(ba, i);
					i += 8;
					pt.y = ByteUtils.readDouble(ba, i);
					i += 8;
					pt.z = ByteUtils.readDouble(ba, i);
					i += 8;
					points.add(pt);

                    PointEntity pt2 = new PointEntity();
                    int size2 = ByteUtils.readInt(ba, i);
                    i += 4;
                    if (size2 > 0)
                    {
                        pt2.name = new String(Arrays.copyOfRange(ba, i, i + size2), "UTF-8");
                    }
                    else
                    {
                        pt2.name = "";
                    }
                    i += size2;
                    pt2.x = ByteUtils.readDouble(ba, i);
                    i += 8;
                    pt2.y = ByteUtils.readDouble(ba, i);
                    i += 8;
                    pt2.z = ByteUtils.readDouble(ba, i);
                    i += 8;
                    points.add(pt2);

					value1 = ByteUtils.readDouble(ba, i);
					i += 8;
				}
				break;

			case TYPE_CALCULATE_TWO_POINT_LINE_ANGLE:
				{
					PointEntity pt = new PointEntity();
					int size = ByteUtils.readInt(ba, i);
					i += 4;
					if (size > 0)
					{
						pt.name = new String(Arrays.copyOfRange(ba, i, i + size), "UTF-8");
					}
					else
					{
						pt.name = "";
					}
					i += size;
					pt.x = ByteUtils.readDouble(ba, i);
					i += 8;
					pt.y = ByteUtils.readDouble(ba, i);
					i += 8;
					pt.z = ByteUtils.readDouble(ba, i);
					i += 8;
					points.add(pt);

					// Any int other than 1 reads as false, and the second point is then expected
					// to follow.
					lineFlag = (1 == ByteUtils.readInt(ba, i));
					i += 4;
					if (!lineFlag)
					{
	                    PointEntity pt2 = new PointEntity();
	                    int size2 = ByteUtils.readInt(ba, i);
	                    i += 4;
	                    if (size2 > 0)
	                    {
	                        pt2.name = new String(Arrays.copyOfRange(ba, i, i + size2), "UTF-8");
	                    }
	                    else
	                    {
	                        pt2.name = "";
	                    }
	                    i += size2;
	                    pt2.x = ByteUtils.readDouble(ba, i);
	                    i += 8;
	                    pt2.y = ByteUtils.readDouble(ba, i);
	                    i += 8;
	                    pt2.z = ByteUtils.readDouble(ba, i);
	                    i += 8;
	                    points.add(pt2);
					}
					
					// value1 then value3, matching the write order for this type.
					value1 = ByteUtils.readDouble(ba, i);
					i += 8;
					value3 = ByteUtils.readDouble(ba, i);
					i += 8;
				}
				break;

			case TYPE_CALCULATE_AVERAGE_POINT:
				{
					// The count is taken from the data with no upper bound check. A count of zero
					// or less reads no points.
					int count = ByteUtils.readInt(ba, i);
					i += 4;
					for(int k = 0; k < count; k++)
					{
						PointEntity pt = new PointEntity();
						int size = ByteUtils.readInt(ba, i);
						i += 4;
						if (size > 0)
						{
							pt.name = new String(Arrays.copyOfRange(ba, i, i + size), "UTF-8");
						}
						else
						{
							pt.name = "";
						}
						i += size;
						pt.x = ByteUtils.readDouble(ba, i);
						i += 8;
						pt.y = ByteUtils.readDouble(ba, i);
						i += 8;
						pt.z = ByteUtils.readDouble(ba, i);
						i += 8;
						points.add(pt);
					}
				}
				break;

			default:
				break;
			}
		}
		catch(Exception e)
		{
			// Data that cannot be read in full leaves a plain record with no calculation data.
			clearCalculation();
		}
    }
}
