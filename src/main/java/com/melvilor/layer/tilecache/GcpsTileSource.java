/*
 * Reads map tiles from one .GCPS file, opened read-only with RandomAccessFile. open appends
 * ".GCPS" to a base path and keeps the handle until close. tileKey builds "level/row/col" keys,
 * and loadTile parses them back and passes them to readTile. readTile follows a per-level offset
 * table to the tile's byte range, reads those bytes and decodes them with BitmapFactory. All
 * multi-byte numbers in the file are little-endian.
 */
package com.melvilor.layer.tilecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/*
 * GCPS Tile Source (*.GCPS).
 *
 */
public class GcpsTileSource extends TileSource {

	public GcpsTileSource() {
		file = null;
	}

	private RandomAccessFile file;

	/*
	Open the *.GCPS file and return if successful.
	*/
	@Override
	public boolean open(final String sourcePath) {
		if (sourcePath.isEmpty()) {
			return false;
		}

		// Close any previously opened file
		close();

		// Any earlier handle was closed just above, so a missing file leaves the source with no
		// file, and loadTile then returns null.
		try {
			File f = new File(sourcePath + ".GCPS");
			if (!f.exists()) {
				return false;
			}

			file = new RandomAccessFile(f, "r");
		} catch (IOException e) {
			file = null;
			return false;
		}

		return true;
	}

	@Override
	public void close() {
		try {
			if (file != null) {
				file.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		file = null;
	};

	@Override
	public String tileKey(int level,
						  int row,
						  int col) {
		return String.format("%d/%d/%d", level, row, col);
	}

	@Override
	public Bitmap loadTile(String key) {
		if (key == null || key.isEmpty()) {
			return null;
		}

		if (file == null) {
			return null;
		}

		// Backslashes are normalised so "2\3\4" parses the same as "2/3/4".
		key = key.replace("\\", "/");
		String[] strListKey = key.split("/");
		if (strListKey.length != 3){
			return null;
		}

		for (String itemKey : strListKey) {
			if (itemKey == null || itemKey.isEmpty()) {
				return null;
			}
		}

		// A non-numeric part throws NumberFormatException out of this method, because only
		// IOException is caught below.
		Integer level = Integer.valueOf(strListKey[0]);
		Integer row = Integer.valueOf(strListKey[1]);
		Integer col = Integer.valueOf(strListKey[2]);

		try {
			return readTile(level, row , col);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	public final int readInt32LE(RandomAccessFile file) throws IOException {
		int ch0 = file.read();
		int ch1 = file.read();
		int ch2 = file.read();
		int ch3 = file.read();
		// RandomAccessFile.read returns -1 at end of file, so OR-ing the four results is negative
		// if any byte is missing.
		if ((ch0 | ch1 | ch2 | ch3) < 0)
			throw new EOFException();
		// Bytes are combined low byte first: bytes 01 02 03 04 give 0x04030201.
		return (ch3 << 24) + (ch2 << 16) + (ch1 << 8) + (ch0 << 0);
	}

	public final long readInt64LE(RandomAccessFile file) throws IOException {
		long low = 0;
		long hight = 0;
		// Masking keeps each half unsigned, so a low word of 0xFFFFFFFF adds 4294967295 rather
		// than -1.
		low = readInt32LE(file) & 0xFFFFFFFFL;
		hight = readInt32LE(file) & 0xFFFFFFFFL;
		return low + (hight << 32);
	}

	public Bitmap readTile(int levelIndex, int rowIndex, int colIndex) throws IOException
	{
		if (levelIndex < 0 || rowIndex < 0 ||colIndex < 0)
			return null;

		// 每层定义了4个信息:
		// 层索引
		// 行数
		// 列数
		// 块信息偏移量
		// 先获取该层的块信息偏移量, 再取该偏移量对应的块信息
		long headOffset = 24 + levelIndex * 8;
		// The level table starts at byte 24 with 8 bytes per level, so level 2 is read at 40. The
		// stored value is relative to that entry's own position.
		file.seek(headOffset);
		long blockOffset = readInt64LE(file);
		long blockInfoOffset = headOffset + blockOffset;

		file.seek(blockInfoOffset);
		// The level's block header holds the column count first, then the row count.
		int cols = readInt32LE(file);
		int rows = readInt32LE(file);
		if (rowIndex < 0 || rowIndex >= rows)
			return null;

		if (colIndex < 0 || colIndex >= cols)
			return null;

		// 获取该块的信息偏移量
		int blockOffsetOffset = (rowIndex*cols+colIndex)*2*4+4+4;
		file.seek(blockInfoOffset+blockOffsetOffset);
		blockOffset = readInt32LE(file);
		int blockLength = readInt32LE(file);
		// The tile offset counts from the end of the 8-byte cols/rows header.
		long dataPosition = blockInfoOffset+4+4+blockOffset;
		if (blockOffset < 0 || blockLength < 0 || dataPosition < 0
				|| dataPosition + blockLength > file.length())
			return null;

		// 获取块数据
		file.seek(dataPosition);
		byte[] tempBitmap =  new byte[blockLength];
		file.read(tempBitmap, 0, blockLength);

		// decodeByteArray returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(tempBitmap, 0, tempBitmap.length);
	}

}
