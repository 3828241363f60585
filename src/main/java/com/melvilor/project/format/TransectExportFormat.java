package com.melvilor.project.format;

import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.cloud.FunctionType;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.survey.record.PointRecord3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Export of the surveyed road transect points (road stakeout points of the transect elements),
 * one section per station. Presets: South CASS (BEGIN,station:section number, then offset,elevation
 * lines), CSV and TXT tables of station, offset, elevation and height difference; user formats pick
 * their own fields. The points of a section keep their survey order, or are sorted by offset; the
 * height difference is taken to the middle point (offset 0) or to the previous point.
 */
public class TransectExportFormat extends DataFormatManager
{
	protected static TransectExportFormat instance = null;

	private boolean offsetSort = false;

	// 1: height difference to the middle point, otherwise to the previous point
	private int heightDiffType = 1;

	public static TransectExportFormat getInstance()
	{
		if (instance == null)
		{
			instance = new TransectExportFormat();
			instance.loadDefinitions();
		}

		return instance;
	}

	@Override
	public FormatCategory getFormatType()
	{
		return FormatCategory.FORMAT_TYPE_TRANSECT_EXPORT;
	}

	@Override
	public FunctionType getFunctionType()
	{
		return FunctionType.TYPE_FUNCTION_FORMAT_TRANSECT_EXPORT;
	}

	@Override
	public ArrayList<FormatField> getFields()
	{
		ArrayList<FormatField> list = new ArrayList<>();

		list.add(FormatField.FORMAT_FIELD_NAME);
		list.add(FormatField.FORMAT_FIELD_CODE);
		list.add(FormatField.FORMAT_FIELD_NORTH);
		list.add(FormatField.FORMAT_FIELD_EAST);
		list.add(FormatField.FORMAT_FIELD_ELEVATION);
		list.add(FormatField.FORMAT_FIELD_TRANSECT_MILEAGE);
		list.add(FormatField.FORMAT_FIELD_TRANSECT_OFFSET);
		list.add(FormatField.FORMAT_FIELD_TRANSECT_MID_HEIGHT);
		list.add(FormatField.FORMAT_FIELD_HEIGHT_DIFF);

		return list;
	}

	@Override
	public void initItems()
	{
		fixedItems.clear();

		FormatConfig item = new FormatConfig();
		item.formatId = FormatType.FormatType_Transect_SOUTH.getCode();
		item.category = getFormatType();
		item.hasHeader = true;
		item.title = "South CASS";
		item.separator = FormatSeparator.TYPE_0;
		item.fileType = FileType.TYPE_HDM;
		fixedItems.add(item);

		ArrayList<FormatField> fields = new ArrayList<>();
		fields.add(FormatField.FORMAT_FIELD_TRANSECT_MILEAGE);
		fields.add(FormatField.FORMAT_FIELD_TRANSECT_OFFSET);
		fields.add(FormatField.FORMAT_FIELD_ELEVATION);
		fields.add(FormatField.FORMAT_FIELD_HEIGHT_DIFF);

		item = new FormatConfig();
		item.formatId = FormatType.FormatType_Transect_CSV.getCode();
		item.category = getFormatType();
		item.hasHeader = true;
		item.title = "CSV";
		item.fieldIds = FormatConfig.joinFieldIds(fields);
		item.separator = FormatSeparator.TYPE_0;
		item.fileType = FileType.TYPE_CSV;
		fixedItems.add(item);

		item = new FormatConfig();
		item.formatId = FormatType.FormatType_Transect_TXT.getCode();
		item.category = getFormatType();
		item.title = "TXT";
		item.fieldIds = FormatConfig.joinFieldIds(fields);
		item.separator = FormatSeparator.TYPE_2;
		item.fileType = FileType.TYPE_TXT;
		fixedItems.add(item);
	}

	@Override
	public boolean supportsOptionB(int formatType)
	{
		return true;
	}

	@Override
	public boolean supportsOptionG(int formatType)
	{
		return true;
	}

	public boolean isOffsetSort()
	{
		return offsetSort;
	}

	public void setOffsetSort(boolean sort)
	{
		offsetSort = sort;
	}

	public int getHeightDiffType()
	{
		return heightDiffType;
	}

	public void setHeightDiffType(int type)
	{
		heightDiffType = type;
	}

	/**
	 * The transect points grouped by station (ascending), each group in survey order or by offset.
	 */
	private ArrayList<ArrayList<PointRecord3>> collectSections()
	{
		ArrayList<PointRecord3> points = ProjectDatabase.getInstance().getStakeoutRoadPoints();
		ArrayList<ArrayList<PointRecord3>> sections = new ArrayList<>();

		for (PointRecord3 point : points)
		{
			ArrayList<PointRecord3> section = null;
			for (ArrayList<PointRecord3> s : sections)
			{
				if (Math.abs(s.get(0).stakeoutData.stationDistance - point.stakeoutData.stationDistance) < 1e-4)
				{
					section = s;
					break;
				}
			}
			if (section == null)
			{
				section = new ArrayList<>();
				sections.add(section);
			}
			section.add(point);
		}

		Collections.sort(sections, new Comparator<ArrayList<PointRecord3>>()
		{
			@Override
			public int compare(ArrayList<PointRecord3> a, ArrayList<PointRecord3> b)
			{
				return Double.compare(a.get(0).stakeoutData.stationDistance, b.get(0).stakeoutData.stationDistance);
			}
		});

		if (offsetSort)
		{
			for (ArrayList<PointRecord3> section : sections)
			{
				Collections.sort(section, new Comparator<PointRecord3>()
				{
					@Override
					public int compare(PointRecord3 a, PointRecord3 b)
					{
						return Double.compare(a.stakeoutData.offsetDistance, b.stakeoutData.offsetDistance);
					}
				});
			}
		}

		return sections;
	}

	/** Height of the section's middle point: the point nearest to offset 0. */
	private static double getMiddleHeight(ArrayList<PointRecord3> section)
	{
		PointRecord3 middle = section.get(0);
		for (PointRecord3 point : section)
		{
			if (Math.abs(point.stakeoutData.offsetDistance) < Math.abs(middle.stakeoutData.offsetDistance))
			{
				middle = point;
			}
		}
		return middle.getNehCoord().getHeight();
	}

	@Override
	public boolean checkValue(int formatId, String strFileName)
	{
		FormatConfig formatItem = findItem(formatId);
		if (formatItem == null)
		{
			return false;
		}

		ArrayList<ArrayList<PointRecord3>> sections = collectSections();
		if (sections.isEmpty())
		{
			return false;
		}

		TextFileAccess textFile = new TextFileAccess(strFileName);
		if (!textFile.openForWrite())
		{
			return false;
		}

		UnitType unit = getHeightDatum();
		ArrayList<FormatField> fields = formatItem.parseFields();
		String separator = formatItem.separator.getSymbol();
		boolean south = formatId == FormatType.FormatType_Transect_SOUTH.getCode();

		for (int i = 0; i < sections.size(); i++)
		{
			ArrayList<PointRecord3> section = sections.get(i);
			double middleHeight = getMiddleHeight(section);

			if (south)
			{
				textFile.writeString(TextUtil.format2("BEGIN,%s:%d\r\n", TextUtil.formatDouble(unit.fromMeters(section.get(0).stakeoutData.stationDistance), 3), i + 1));
			}

			double previousHeight = section.get(0).getNehCoord().getHeight();
			for (PointRecord3 point : section)
			{
				double height = point.getNehCoord().getHeight();
				double heightDiff = height - (heightDiffType == 1 ? middleHeight : previousHeight);
				previousHeight = height;

				if (south)
				{
					textFile.writeString(TextUtil.format2("%s,%s\r\n", TextUtil.formatDouble(unit.fromMeters(point.stakeoutData.offsetDistance), 3),
							TextUtil.formatDouble(unit.fromMeters(height), 3)));
					continue;
				}

				StringBuilder line = new StringBuilder();
				for (int k = 0; k < fields.size(); k++)
				{
					if (k > 0)
					{
						line.append(separator);
					}
					line.append(getFieldText(fields.get(k), point, unit, middleHeight, heightDiff));
				}
				line.append("\r\n");
				textFile.writeString(line.toString());
			}
		}

		textFile.closeStreams();
		return true;
	}

	private static String getFieldText(FormatField field, PointRecord3 point, UnitType unit, double middleHeight, double heightDiff)
	{
		switch (field)
		{
		case FORMAT_FIELD_NAME:
			return point.name;
		case FORMAT_FIELD_CODE:
			return point.code;
		case FORMAT_FIELD_NORTH:
			return TextUtil.formatDouble(unit.fromMeters(point.getNehCoord().getNorth()), 4);
		case FORMAT_FIELD_EAST:
			return TextUtil.formatDouble(unit.fromMeters(point.getNehCoord().getEast()), 4);
		case FORMAT_FIELD_ELEVATION:
			return TextUtil.formatDouble(unit.fromMeters(point.getNehCoord().getHeight()), 4);
		case FORMAT_FIELD_TRANSECT_MILEAGE:
			return TextUtil.formatDouble(unit.fromMeters(point.stakeoutData.stationDistance), 4);
		case FORMAT_FIELD_TRANSECT_OFFSET:
			return TextUtil.formatDouble(unit.fromMeters(point.stakeoutData.offsetDistance), 4);
		case FORMAT_FIELD_TRANSECT_MID_HEIGHT:
			return TextUtil.formatDouble(unit.fromMeters(middleHeight), 4);
		case FORMAT_FIELD_HEIGHT_DIFF:
			return TextUtil.formatDouble(unit.fromMeters(heightDiff), 4);
		default:
			return "";
		}
	}
}
