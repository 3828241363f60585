// Stands in for the shapelib DBF binding the app links (com.map.shapelib, not served by any
// registry): writes a dBASE III table (.dbf) for a shapefile. Fields are added first (type 0 text,
// 1 integer, 2 double, as shapelib numbers them), then attributes by record and field; the table
// is written when it is closed.
package com.map.shapelib;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CDbfWriter {

	private OutputStream output;
	private final List<byte[]> fieldNames = new ArrayList<>();
	private final List<Character> fieldTypes = new ArrayList<>();
	private final List<Integer> fieldWidths = new ArrayList<>();
	private final List<Integer> fieldDecimals = new ArrayList<>();
	private final List<byte[]> records = new ArrayList<>();

	public boolean create(String fileName) {
		try {
			output = new FileOutputStream(fileName);
		} catch (IOException e) {
			output = null;
		}
		return output != null;
	}

	/** Adds a field before any record is written; returns its index, or -1. */
	public int addField(byte[] name, int nameLength, int type, int width, int decimals) {
		if (!records.isEmpty() || name == null) {
			return -1;
		}
		fieldNames.add(Arrays.copyOf(name, Math.min(Math.min(nameLength, name.length), 10)));
		fieldTypes.add(type == 0 ? 'C' : 'N');
		fieldWidths.add(Math.max(1, Math.min(width, 255)));
		fieldDecimals.add(type == 2 ? decimals : 0);
		return fieldNames.size() - 1;
	}

	private int recordLength() {
		int length = 1;
		for (int width : fieldWidths) {
			length += width;
		}
		return length;
	}

	private boolean put(int record, int field, byte[] value, int length, boolean alignRight) {
		if (record < 0 || field < 0 || field >= fieldNames.size()) {
			return false;
		}
		while (records.size() <= record) {
			byte[] blank = new byte[recordLength()];
			Arrays.fill(blank, (byte) ' ');
			records.add(blank);
		}
		int offset = 1;
		for (int i = 0; i < field; i++) {
			offset += fieldWidths.get(i);
		}
		int width = fieldWidths.get(field);
		int count = Math.min(Math.min(length, value.length), width);
		byte[] row = records.get(record);
		Arrays.fill(row, offset, offset + width, (byte) ' ');
		System.arraycopy(value, 0, row, offset + (alignRight ? width - count : 0), count);
		return count == Math.min(length, value.length);
	}

	public boolean writeStringAttribute(int record, int field, byte[] value, int length) {
		return put(record, field, value, length, false);
	}

	public boolean writeIntegerAttribute(int record, int field, int value) {
		byte[] text = Integer.toString(value).getBytes(StandardCharsets.US_ASCII);
		return put(record, field, text, text.length, true);
	}

	public boolean writeDoubleAttribute(int record, int field, double value) {
		if (field < 0 || field >= fieldNames.size()) {
			return false;
		}
		byte[] text = String.format(Locale.US, "%." + fieldDecimals.get(field) + "f", value).getBytes(StandardCharsets.US_ASCII);
		return put(record, field, text, text.length, true);
	}

	public void close() {
		if (output == null) {
			return;
		}
		int fieldCount = fieldNames.size();
		int headerLength = 32 + 32 * fieldCount + 1;
		ByteBuffer header = ByteBuffer.allocate(headerLength).order(ByteOrder.LITTLE_ENDIAN);
		Calendar now = Calendar.getInstance();
		header.put((byte) 0x03);
		header.put((byte) (now.get(Calendar.YEAR) - 1900));
		header.put((byte) (now.get(Calendar.MONTH) + 1));
		header.put((byte) now.get(Calendar.DAY_OF_MONTH));
		header.putInt(records.size());
		header.putShort((short) headerLength);
		header.putShort((short) recordLength());
		for (int i = 0; i < fieldCount; i++) {
			int base = 32 + i * 32;
			byte[] name = fieldNames.get(i);
			for (int j = 0; j < name.length; j++) {
				header.put(base + j, name[j]);
			}
			header.put(base + 11, (byte) (char) fieldTypes.get(i));
			header.put(base + 16, (byte) (int) fieldWidths.get(i));
			header.put(base + 17, (byte) (int) fieldDecimals.get(i));
		}
		header.put(headerLength - 1, (byte) 0x0D);
		try {
			output.write(header.array());
			for (byte[] row : records) {
				output.write(row);
			}
			output.write(0x1A);
			output.close();
		} catch (IOException e) {
			try {
				output.close();
			} catch (IOException e1) {
			}
		}
		output = null;
	}
}
