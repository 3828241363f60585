/*
 * Keeps an ordered list of road section records, tracks whether it has changed, and stores it as a
 * binary file of fixed 88-byte records. insertSection, appendSection, removeSection and
 * clearSections set the modified flag. loadFromFile clears the flag after reading, and saveToFile
 * writes only while the flag is set, to a ".temp" name that is then moved to the requested path.
 * findInsertIndex picks a sorted position and hands it to insertSection, so a subclass that
 * overrides insertSection also governs what findInsertIndex does.
 */
package com.melvilor.survey.road;

import com.melvilor.base.ByteQueue;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextFileAccess;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class AbstractSectionList {
	
	/**
	 * Subclasses read and scan this list directly, and its order is the one findInsertIndex
	 * maintains.
	 */
	protected ArrayList<RoadSectionItem> sections = new ArrayList<RoadSectionItem>();
	/**
	 * True after any edit and false after a load or a save.
	 */
	boolean modified = false;

	/**
	 * Any index outside 0..size-1, including -1 and size, appends, and the returned value is where
	 * the item ended up: -1 on a three-item list returns 3.
	 */
	public int insertSection(int nIndex, RoadSectionItem sectionItem)
	{
		modified = true;

		if (nIndex >= 0 && nIndex < sections.size())
		{
			sections.add(nIndex, sectionItem);
		} else
		{
			sections.add(sectionItem);
			nIndex = sections.size() - 1;
		}
		
		return nIndex;
	}
	
	public void appendSection(RoadSectionItem sectionItem)
	{
		modified = true;

		sections.add(sectionItem);
	}
	
	public RoadSectionItem getSection(int nIndex) 
	{	
		// Uses getSectionCount, so a subclass that overrides the count also changes this range
		// check.
		if (nIndex >= 0 && nIndex < getSectionCount())
		{
			return sections.get(nIndex);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * A linear scan that keeps the first section with the smallest NumberParser.calcDistance to
	 * (x, y), and returns -1 on an empty list.
	 */
	public int findNearestSection(double x, double y)
	{
		int nFindIndex = -1;
		double dMinDistance = 1000000000.0;

		for (int i = 0; i < sections.size(); ++i)
		{
			RoadSectionItem sectionItem = sections.get(i);

			double d = NumberParser.calcDistance(sectionItem.x, sectionItem.y, x, y);
			if (dMinDistance > d)
			{
				dMinDistance = d;
				nFindIndex = i;
			}
		}
		
		return nFindIndex;
	}

	/**
	 * Keeps sections ordered by mileage within 0.001. Inside each run of equal mileage,
	 * odd-numbered runs order leftOffset ascending and even-numbered runs descending. With equal
	 * mileage and offset, the same angle returns the match's index without inserting; a different
	 * angle goes after the matches.
	 */
	public int findInsertIndex(RoadSectionItem sectionItem)
	{
		int insertIndex = -1;

		// Set far from any mileage so the first section opens group 1; mileages 10, 10, 20 give
		// groups 1, 1, 2.
		double dLastMileage = 10000000000.0;
		int nMileageGroup = 0;

		for (int i = 0; i < sections.size(); ++i)
		{
			RoadSectionItem sectionItemTemp = sections.get(i);

			if (Math.abs(sectionItemTemp.mileage - dLastMileage) > 0.001)
			{
				++nMileageGroup;
				dLastMileage = sectionItemTemp.mileage;
			}

			// The first section beyond the new mileage ends the scan, and the item goes before it.
			if (sectionItemTemp.mileage > sectionItem.mileage + 0.001)
			{
				insertIndex = i;
				break;
			} else
			{
				if (Math.abs(sectionItemTemp.mileage - sectionItem.mileage) < 0.001)
				{
					if (Math.abs(sectionItemTemp.leftOffset - sectionItem.leftOffset) < 0.001)
					{
						if (Math.abs(sectionItemTemp.crossAngle - sectionItem.crossAngle) < 0.001)
						{
							return i;
						}
					}

					// Example: sections (20, offset 5) and (20, offset 1) form group 2 and the new
					// item is (20, offset 2). 5 is not below 1.999 but 1 is, so the item goes
					// before the offset-1 section and offsets stay descending.
					int remainder = nMileageGroup % 2;
					if (remainder == 1)
					{
						if (sectionItemTemp.leftOffset > sectionItem.leftOffset + 0.001)
						{
							insertIndex = i;
							break;
						}
					} else if (remainder == 0)
					{
						if (sectionItemTemp.leftOffset < sectionItem.leftOffset - 0.001)
						{
							insertIndex = i;
							break;
						}
					}
				}
			}
		}

		// insertIndex is still -1 when nothing lies beyond the new mileage, and insertSection
		// turns that into an append.
		return insertSection(insertIndex, sectionItem);
	}

    protected void loadFromFile(String strFilePathName)
    {
    	// The list is cleared first, so a missing or unopenable file leaves it empty, and modified
    	// ends false either way.
    	sections.clear();
    	
        TextFileAccess file = new TextFileAccess(strFilePathName);
        if (file.fileExists() && file.openForRead())
        {
            byte[] buffer = new byte[4096];
            ByteQueue byteQueue = new ByteQueue();

            // One 4096-byte chunk primes the queue. After each record more is read once fewer than
            // 1024 bytes remain, and a tail shorter than 88 bytes is dropped.
            int nResult = file.readChunk(buffer);
            if (nResult > 0)
            {
                byteQueue.append(buffer, nResult);
            }
            
            // each section is stored as a fixed 88-byte record
            while (byteQueue.size() >= 88 && byteQueue.read(buffer, 88) >= 88)
            {
                RoadSectionItem sectionItem = new RoadSectionItem();

                // The stored length is made non-negative and capped at the 20-byte name field, and
                // the name is decoded with the platform default charset.
                int nLength = Math.min(20, Math.abs(ByteUtils.readInt(buffer, 0)));
                byte[] byValues = Arrays.copyOfRange(buffer, 4, 4 + nLength);
                sectionItem.name = new String(byValues, 0, nLength);
                sectionItem.mileage = ByteUtils.readDouble(buffer, 24);
                sectionItem.height = ByteUtils.readDouble(buffer, 32);
                sectionItem.enabled = ByteUtils.readInt(buffer, 40) == 1;
                sectionItem.type = ByteUtils.readInt(buffer, 44);
                sectionItem.leftOffset = ByteUtils.readDouble(buffer, 48);
                sectionItem.crossAngle = ByteUtils.readDouble(buffer, 56);
                
                sectionItem.x = ByteUtils.readDouble(buffer, 64);
                sectionItem.y = ByteUtils.readDouble(buffer, 72);
                sectionItem.azimuth = ByteUtils.readDouble(buffer, 80);

                sections.add(sectionItem);

                if (byteQueue.size() < 1024)
                {
                    nResult = file.readChunk(buffer);
                    if (nResult > 0)
                    {
                        byteQueue.append(buffer, nResult);
                    }
                }
            }
        }
        
        modified = false;
    }

	public void removeSection(int nIndex)
	{
		modified = true;

		sections.remove(nIndex);
	}
	
	public void clearSections()
	{		
		modified = true;

		sections.clear();
	}
	
	protected void saveToFile(String strFilePathName) 
	{			
		// Nothing is written unless an edit has happened since the last load or save.
		if (!modified)
		{
			return;
		}

        TextFileAccess file = new TextFileAccess(strFilePathName + ".temp");

        if (file.openForWrite())
        {
            for (int i = 0; i < sections.size(); i++)
            {
            	RoadSectionItem sectionItem = sections.get(i);
            	
                byte[] buffer = new byte[88];

                byte[] byValues = sectionItem.name.getBytes();
                // The full encoded length is stored but only 20 bytes are copied, so a 25-byte
                // name reloads as its first 20 bytes.
                ByteUtils.writeInt(byValues.length, buffer, 0);

                System.arraycopy(byValues, 0, buffer, 4, Math.min(20, byValues.length));
                ByteUtils.writeDouble(sectionItem.mileage, buffer, 24);
                ByteUtils.writeDouble(sectionItem.height, buffer, 32);
                ByteUtils.writeInt(sectionItem.enabled ? 1 : 0, buffer, 40);
                ByteUtils.writeInt(sectionItem.type, buffer, 44);
                ByteUtils.writeDouble(sectionItem.leftOffset, buffer, 48);
                ByteUtils.writeDouble(sectionItem.crossAngle, buffer, 56);

                ByteUtils.writeDouble(sectionItem.x, buffer, 64);
                ByteUtils.writeDouble(sectionItem.y, buffer, 72);
                ByteUtils.writeDouble(sectionItem.azimuth, buffer, 80);

                file.writeBytes(buffer, 88);
            }

            file.moveTo(strFilePathName);
        }
        
        // The flag is cleared whether or not the file opened.
        modified = false;
	}

    /**
     * Implementations pick the file path and call saveToFile.
     */
    public abstract void saveSections();

    public int getSectionCount()
    {
        return sections.size();
    }
}
