// Stands in for the shapelib DBF binding the app links (com.map.shapelib, not served by any
// registry): reads a dBASE III table (.dbf) of a shapefile. Field types as shapelib numbers them:
// 0 text (C), 1 integer (N without decimals), 2 double (N/F with decimals), 3 other (L, D...).
package com.map.shapelib;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class CDbfReader {

	private byte[] data;
	private int recordCount;
	private int headerLength;
	private int recordLength;
	private byte[][] fieldNames;
	private char[] fieldTypes;
	private int[] fieldOffsets;
	private int[] fieldWidths;
	private int[] fieldDecimals;

	public boolean open(String fileName) {
		close();
		File file = new File(fileName);
		if (!file.isFile() || file.length() < 33) {
			return false;
		}
		byte[] bytes = new byte[(int) file.length()];
		try (InputStream is = new FileInputStream(file)) {
			int offset = 0;
			while (offset < bytes.length) {
				int n = is.read(bytes, offset, bytes.length - offset);
				if (n < 0) {
					return false;
				}
				offset += n;
			}
		} catch (IOException e) {
			return false;
		}
		ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		recordCount = buffer.getInt(4);
		headerLength = buffer.getShort(8) & 0xFFFF;
		recordLength = buffer.getShort(10) & 0xFFFF;
		int fieldCount = (headerLength - 33) / 32;
		if (fieldCount < 0 || headerLength > bytes.length) {
			return false;
		}
		fieldNames = new byte[fieldCount][];
		fieldTypes = new char[fieldCount];
		fieldOffsets = new int[fieldCount];
		fieldWidths = new int[fieldCount];
		fieldDecimals = new int[fieldCount];
		int offset = 1;
		for (int i = 0; i < fieldCount; i++) {
			int base = 32 + i * 32;
			int end = base;
			while (end < base + 11 && bytes[end] != 0) {
				end++;
			}
			fieldNames[i] = Arrays.copyOfRange(bytes, base, end);
			fieldTypes[i] = (char) bytes[base + 11];
			fieldWidths[i] = bytes[base + 16] & 0xFF;
			fieldDecimals[i] = bytes[base + 17] & 0xFF;
			fieldOffsets[i] = offset;
			offset += fieldWidths[i];
		}
		data = bytes;
		return true;
	}

	public void close() {
		data = null;
		recordCount = 0;
		fieldNames = new byte[0][];
	}

	public int getFieldCount() {
		return data == null ? 0 : fieldNames.length;
	}

	public byte[] getFieldName(int field) {
		return fieldNames[field];
	}

	public int getFieldType(int field) {
		switch (fieldTypes[field]) {
		case 'C':
			return 0;
		case 'N':
		case 'F':
			return fieldDecimals[field] == 0 && fieldTypes[field] == 'N' ? 1 : 2;
		default:
			return 3;
		}
	}

	/** The field's bytes without the padding spaces, empty for a record that is not in the file. */
	public byte[] readStringAttribute(int record, int field) {
		if (data == null || record < 0 || record >= recordCount || field < 0 || field >= fieldNames.length) {
			return new byte[0];
		}
		int start = headerLength + record * recordLength + fieldOffsets[field];
		int end = Math.min(start + fieldWidths[field], data.length);
		while (start < end && (data[start] == ' ' || data[start] == 0)) {
			start++;
		}
		while (end > start && (data[end - 1] == ' ' || data[end - 1] == 0)) {
			end--;
		}
		return Arrays.copyOfRange(data, start, end);
	}

	public int readIntegerAttribute(int record, int field) {
		return (int) readDoubleAttribute(record, field);
	}

	public double readDoubleAttribute(int record, int field) {
		String text = new String(readStringAttribute(record, field), java.nio.charset.StandardCharsets.US_ASCII);
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
