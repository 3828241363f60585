/*
 * Describes the transect import format. It offers four columns: transect mileage, offset,
 * elevation and height difference. It has no fixed formats. Options B and G are enabled only for
 * the five listed transect format types. It also keeps a value type (default 1) and an enabled
 * flag (default true) behind the shared manager interface, and checkValue reports failure without
 * touching the file.
 */
package com.melvilor.project.format;

import com.melvilor.cloud.FunctionType;

import java.util.ArrayList;

public class TransectImportFormat extends DataFormatManager {
	protected static TransectImportFormat instance = null;
	/**
	 * Stored and returned unchanged through setValueType and getValueType.
	 */
	private int sequence = 1;
	private boolean enabled = true;

	public static TransectImportFormat getInstance() {
		if (instance == null) {
			instance = new TransectImportFormat();
			instance.loadDefinitions();
		}

		return instance;
	}

	@Override
	public FormatCategory getFormatType() {
		return FormatCategory.FORMAT_TYPE_TRANSECT_IMPORT;
	}

	@Override
	public FunctionType getFunctionType() {
		return FunctionType.TYPE_FUNCTION_FORMAT_TRANSECT_IMPORT;
	}

	@Override
	public ArrayList<FormatField> getFields() {
		ArrayList<FormatField> list = new ArrayList<>();

		list.add(FormatField.FORMAT_FIELD_TRANSECT_MILEAGE);
		list.add(FormatField.FORMAT_FIELD_TRANSECT_OFFSET);
		list.add(FormatField.FORMAT_FIELD_ELEVATION);
		list.add(FormatField.FORMAT_FIELD_HEIGHT_DIFF);

		return list;
	}

	/**
	 * Other format types, including unrecognised ones, fall through to false.
	 */
	@Override
	public boolean supportsOptionB(int formatType) {
		FormatType formatTypeEnum = FormatType.fromCode(formatType);

		switch (formatTypeEnum) {
		case FormatType_Transect_DH:
		case FormatType_Transect_DH_TXT:
		case FormatType_Transect_TZ:
		case FormatType_Transect_SOUTH:
		case FormatType_Transect_HD:
			return true;
		default:
			break;
		}

		return false;
	}

	@Override
	public boolean supportsOptionG(int formatType) {
		FormatType formatTypeEnum = FormatType.fromCode(formatType);
		switch (formatTypeEnum) {
		case FormatType_Transect_DH:
		case FormatType_Transect_DH_TXT:
		case FormatType_Transect_TZ:
		case FormatType_Transect_SOUTH:
		case FormatType_Transect_HD:
			return true;
		default:
			break;
		}

		return false;
	}

	@Override
	public void initItems() {
		fixedItems.clear();
	}

	@Override
	public void setValueType(int nValue) {
		this.sequence = nValue;
	}

	@Override
	public int getValueType() {
		return this.sequence;
	}

	@Override
	public void setEnabled(boolean bEnabled) {
		this.enabled = bEnabled;
	}

	@Override
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Always returns false and writes nothing, whatever the format and file.
	 */
	@Override
	public boolean checkValue(int formatType, String strFileName) {
		return false;
	}
}
