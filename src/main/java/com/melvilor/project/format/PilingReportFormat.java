/*
 * Exports stored points with their piling details to delimited text in one of three fixed layouts:
 * a piling report CSV, a name-code-east-north-elevation dat file, and a
 * name-north-east-elevation-code file. setRecordIds chooses which records are exported and must be
 * called before checkValue to limit an export; with no ids, every point id from ProjectDatabase is
 * used. For each id, exportToFile loads the point, parses its attachment into PilingData and
 * writes one line, with lengths in the unit from getHeightDatum.
 */
package com.melvilor.project.format;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.cloud.FunctionType;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.piling.PilingData;
import com.melvilor.survey.record.PointRecord3;

import java.util.ArrayList;

public class PilingReportFormat extends DataFormatManager
{
	// 单例实体
	protected static PilingReportFormat instance = null;
	
	//记录数据Id
	private ArrayList<Long>	m_listRecordId = new ArrayList<>();

	@Override
	public FormatCategory getFormatType()
	{
		return FormatCategory.FORMAT_TYPE_PILING_DATA;
	}

	@Override
	public void initItems()
	{
		// Cleared first so that repeated calls do not stack configs; three layouts are then added
		// in this order.
		fixedItems.clear();

		ArrayList<FormatField> formatFieldArrayList = new ArrayList<FormatField>();
		
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_NAME);
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_CODE);
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_NORTH);
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_EAST);
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_ELEVATION);
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_PILING_STATE);
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_PILING_TYPE);
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_PILING_ANGLE);
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_PILING_LENGTH);
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_PILING_START_TIME);
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_PILING_END_TIME);
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_NORTH_DIFF);
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_EAST_DIFF);
		FormatConfig formatExportPilingFile	= new FormatConfig();
		formatExportPilingFile.formatId = FormatType.FormatType_PILING_REPORT.getCode();
		formatExportPilingFile.hasHeader = true;
		formatExportPilingFile.title = AppHelper.getStringById(R.string.label_format_export_piling_data);
		formatExportPilingFile.fieldIds = FormatConfig.joinFieldIds(formatFieldArrayList);
		formatExportPilingFile.separator = FormatSeparator.TYPE_0;
		formatExportPilingFile.fileType = FileType.TYPE_CSV;
		fixedItems.add(formatExportPilingFile);

		// The same field list is cleared and refilled for each config, which is safe because
		// joinFieldIds has already turned it into the config's fieldIds text.
		formatFieldArrayList.clear();
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_NAME);
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_CODE);
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_EAST);
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_NORTH);
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_ELEVATION);

		formatExportPilingFile	= new FormatConfig();
		formatExportPilingFile.formatId = FormatType.FormatType_CASS.getCode();
		formatExportPilingFile.hasHeader = true;
		formatExportPilingFile.title = AppHelper.getStringById(R.string.label_format_export_name_cass);
		formatExportPilingFile.fieldIds = FormatConfig.joinFieldIds(formatFieldArrayList);
		formatExportPilingFile.separator = FormatSeparator.TYPE_0;
		formatExportPilingFile.fileType = FileType.TYPE_DAT;
		fixedItems.add(formatExportPilingFile);

		formatFieldArrayList.clear();
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_NAME);
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_NORTH);
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_EAST);
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_ELEVATION);
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_CODE);

		formatExportPilingFile	= new FormatConfig();
		formatExportPilingFile.formatId = FormatType.FormatType_SURVEY_NEH.getCode();
		formatExportPilingFile.hasHeader = true;
		formatExportPilingFile.title = AppHelper.getStringById(R.string.label_format_export_name_xyh);
		formatExportPilingFile.fieldIds = FormatConfig.joinFieldIds(formatFieldArrayList);
		formatExportPilingFile.separator = FormatSeparator.TYPE_0;
		formatExportPilingFile.fileType = FileType.TYPE_DAT_TXT_CSV;
		fixedItems.add(formatExportPilingFile);
	}

	@Override
	public ArrayList<FormatField> getFields()
	{
		// The fields a format of this kind may use: FORMAT_FIELD_NULL first, then the 13 fields of
		// the piling report layout.
		ArrayList<FormatField> fieldsArrayList = new ArrayList<>();
		fieldsArrayList.add(FormatField.FORMAT_FIELD_NULL);
		fieldsArrayList.add(FormatField.FORMAT_FIELD_NAME);
		fieldsArrayList.add(FormatField.FORMAT_FIELD_CODE);
		fieldsArrayList.add(FormatField.FORMAT_FIELD_NORTH);
		fieldsArrayList.add(FormatField.FORMAT_FIELD_EAST);
		fieldsArrayList.add(FormatField.FORMAT_FIELD_ELEVATION);
		fieldsArrayList.add(FormatField.FORMAT_FIELD_PILING_STATE);
		fieldsArrayList.add(FormatField.FORMAT_FIELD_PILING_TYPE);
		fieldsArrayList.add(FormatField.FORMAT_FIELD_PILING_ANGLE);
		fieldsArrayList.add(FormatField.FORMAT_FIELD_PILING_LENGTH);
		fieldsArrayList.add(FormatField.FORMAT_FIELD_PILING_START_TIME);
		fieldsArrayList.add(FormatField.FORMAT_FIELD_PILING_END_TIME);
		fieldsArrayList.add(FormatField.FORMAT_FIELD_NORTH_DIFF);
		fieldsArrayList.add(FormatField.FORMAT_FIELD_EAST_DIFF);
		
		return fieldsArrayList;
	}

	@Override
	public boolean checkValue(int item, String strName)
	{
		// If setRecordIds gave no ids, every point in the project is exported. The list itself
		// stays empty, so later calls load the current points again.
		ArrayList<Long> listRecordId = m_listRecordId;
		if (listRecordId.size() <= 0)
		{
			listRecordId = getProjectManager().getAllPointIds();
		}

		// Every format code takes the default branch and exports with the config found for that
		// code.
		FormatType formatType = FormatType.fromCode(item);
		switch (formatType)
		{
		default:
			return exportToFile(strName, findItem(item), listRecordId);
		}
	}

	@Override
	public boolean supportsOptionD(int item)
	{
		return true;
	}

	private boolean exportToFile(String strName, FormatConfig formatItem, ArrayList<Long> listRecordId)
	{
		TextFileAccess textFileAccess = new TextFileAccess(strName);
		// An existing file is never overwritten; the method returns false before opening it.
		if (textFileAccess.fileExists())
		{
			return false;
		}

		String textEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();

		if (!textFileAccess.openForWrite())
		{
			return false;
		}

		String strSeparator = formatItem.separator.getSymbol();

		ArrayList<FormatField> formatFieldArrayList = formatItem.parseFields();

		// An id whose point fails to load is skipped without a line, and the method still returns
		// true once the file is open, even if nothing was written.
		for (int i = 0; i < listRecordId.size(); ++i)
		{
			PointRecord3 point = getProjectManager().loadPoint(listRecordId.get(i), false, true);
			if (point != null)
			{
				String strWriteBuffer = "";

				// 坐标转为文本
				tagNEhCoord coord = point.getNehCoord();

				// 转换文本
				PilingData piling = new PilingData();
				// Piling details come from the point's attachment, parsed again for each point,
				// while name, code and coordinates come from the record itself.
				piling.parse(point.attachment);

				for (int iField = 0; iField < formatFieldArrayList.size(); ++iField)
				{

					FormatField formatField = formatFieldArrayList.get(iField);

					switch (formatField)
					{
					case FORMAT_FIELD_NAME:
						strWriteBuffer += point.name;
						break;

					case FORMAT_FIELD_CODE:
						strWriteBuffer += point.code;
						break;

					case FORMAT_FIELD_NORTH:
						// Coordinates, piling length and the two diffs are stored in meters and
						// are converted to the unit from getHeightDatum before formatting.
						strWriteBuffer += TextUtil.formatDouble(getHeightDatum().fromMeters(coord.getNorth()));
						break;

					case FORMAT_FIELD_EAST:
						strWriteBuffer += TextUtil.formatDouble(getHeightDatum().fromMeters(coord.getEast()));
						break;

					case FORMAT_FIELD_ELEVATION:
						strWriteBuffer += TextUtil.formatDouble(getHeightDatum().fromMeters(coord.getHeight()));
						break;

					case FORMAT_FIELD_PILING_STATE:
						// Bit 0x20 of extraType selects the finished label; without that bit, the
						// other label is written.
						if ((point.extraType & 0x20) > 0)
						{
							strWriteBuffer += AppHelper.getStringById(R.string.string_piling_finish);
						} else
						{
							strWriteBuffer += AppHelper.getStringById(R.string.string_piling_none);
						}
						break;

					case FORMAT_FIELD_PILING_TYPE:
						// Only the low byte of the piling type is compared: 1 gives the type_1
						// label and any other value gives the type_0 label.
						if ((piling.type & 0xFF) == 1)
						{
							strWriteBuffer += AppHelper.getStringById(R.string.string_piling_type_1);
						} else
						{
							strWriteBuffer += AppHelper.getStringById(R.string.string_piling_type_0);
						}
						break;

					case FORMAT_FIELD_PILING_ANGLE:
						// The angle gets no unit conversion; the current coordinate system formats
						// it instead.
						strWriteBuffer += getCoordSystem().formatWithMode(piling.angle);
						break;

					case FORMAT_FIELD_PILING_LENGTH:
						strWriteBuffer += TextUtil.formatDouble(getHeightDatum().fromMeters(piling.length));
						break;

					case FORMAT_FIELD_PILING_START_TIME:
						// Start and end times are written as stored, with no conversion.
						strWriteBuffer += piling.startTime;
						break;

					case FORMAT_FIELD_PILING_END_TIME:
						strWriteBuffer += piling.endTime;
						break;

					case FORMAT_FIELD_NORTH_DIFF:
						strWriteBuffer += TextUtil.formatDouble(getHeightDatum().fromMeters(piling.northDiff));
						break;

					case FORMAT_FIELD_EAST_DIFF:
						strWriteBuffer += TextUtil.formatDouble(getHeightDatum().fromMeters(piling.eastDiff));
						break;

					default:
						break;
					}

					// Every field, the last included, is followed by the separator, so a
					// name-north-east-elevation-code row ends with "code," before CRLF.
					strWriteBuffer += strSeparator;
				}

				// 追加写入
				strWriteBuffer += "\r\n";
				textFileAccess.writeStringWithCharset(strWriteBuffer, textEncoding);
			}
		}

		textFileAccess.closeStreams();

		return true;
	}

	public static PilingReportFormat getInstance()
	{
		// The instance is created on the first call, and loadDefinitions runs once on it.
		if (null == instance)
		{
			instance = new PilingReportFormat();
			instance.loadDefinitions() ;
		}
		return instance;
	}

	@Override
	public FunctionType getFunctionType()
	{
		return FunctionType.TYPE_FUNCTION_FORMAT_PILING_POINT;
	}

	private ProjectDatabase getProjectManager()
	{
		// All point reads go through the shared ProjectDatabase instance.
		return ProjectDatabase.getInstance();
	}

	// 设置记录Id
	public void setRecordIds(ArrayList<Long> listID)
	{
		// The ids are copied into this object's own list; passing null or an empty list clears the
		// selection, so the next export covers all points.
		m_listRecordId.clear();

		if (listID != null)
		{
			m_listRecordId.addAll(listID);
		}
	}
}
