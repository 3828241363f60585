/*
 * Reads map tiles whose bytes sit in a .pack file, or in numbered .partN.pack files treated as one
 * stream. The tile index is split across .data and .sko. open reads the level and row counts from
 * .data and builds a level→row→BlockEntry table in blocks. Each entry's length and offset come
 * from .sko through readLong. getTile looks up an entry, and readBlock reads its bytes,
 * XOR-decodes them and decodes a Bitmap. offsetMode is private and is only assigned offset_common
 * here, so in that mode .sko is closed once open has built the table.
 */
package com.melvilor.layer.tilecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
 * 切片数据源(*.pack)
 *
 */
public class PackTileSource extends TileSource {

	public enum OffsetMode {
		offset_common,
		offset_sko
	}

	/**
	 * Keyed by level index, then row index. Each row list holds that row's entries in column
	 * order.
	 */
	Map<Integer, Map<Integer, ArrayList<BlockEntry>>> blocks;
	private OffsetMode                  offsetMode = OffsetMode.offset_common;
	private RandomAccessFile            dataFile;
	private ArrayList<PackPart>         packs;
	private RandomAccessFile            indexFile;
	/**
	 * A key of 0 leaves data unchanged, since x ^ 0 == x.
	 */
	private int                         xorKey;

	public PackTileSource()
	{
		blocks = new HashMap<Integer, Map<Integer, ArrayList<BlockEntry>>>();
		dataFile = null;
		packs = new ArrayList<PackPart>();
		indexFile = null;
		xorKey = 0;
	}

	// 是否以及异或密钥
	public void setXorKey(boolean bUseXorKey, int xorKey) {
		this.xorKey = bUseXorKey ? xorKey : 0;
	}

	class BlockEntry {
		public long length = 0;
		public long offset = 0;
	}

	class PackPart  {
		RandomAccessFile file = null;
	}

	private void xorDecode( byte[] data) {
		if (data == null) {
			return;
		}

		for (int i = 0; i < data.length; ++i) {
			if (i % 2 == 0) {
				// Only bytes at even indexes 0, 2, 4… are decoded. The compound assignment narrows
				// to byte, so only the key's low 8 bits take effect.
				data[i] ^= xorKey;
			}
		}
	}

	/**
	 * Reverses the four bytes, turning 0x01020304 into 0x04030201. DataInputStream.readInt reads
	 * big-endian, so this yields the little-endian value stored in .data.
	 */
	private int swapByteOrder(int u) {
		byte[]   source = new byte[4];
		byte[]   target = new byte[4];
		for(int i = 0; i < 4 ; i++)
		{
			source[i]=(byte)(u>>(24-i*8));
		}

		int value = 0;
		for(int i = 0; i < 4; i++)
		{
			target[i] = source[3-i];
			// Negative bytes have 256 added so each contributes its unsigned value 0..255.
			value += (target[i] < 0 ? target[i] + 256 : target[i]) << ((3-i)*8);
		}

		return value;
	}

	@Override
	public boolean open(final String sourcePath) {
		if (sourcePath.isEmpty()) {
			return false;
		}

		// Close any previously opened pack file
		close();

		FileInputStream in = null;

		try {
			File f = new File(sourcePath+".pack");
			File fInfo = new File(sourcePath+".data");
			File fIS = new File(sourcePath+ ".sko");

			// .data and .sko are both required. The single .pack is optional when part files
			// exist.
			if (!fInfo.exists()|| !fIS.exists())
				return false;

			if (!f.exists()) {
				loadPackParts(sourcePath);
				if (packs.size() == 0) {
					return false;
				}
			}

			in = new FileInputStream(fInfo);
			DataInputStream inputStream = new DataInputStream(in);

			if (f.exists()) {
				dataFile = new RandomAccessFile(f, "r");
			}

			indexFile = new RandomAccessFile(fIS, "r");

			long uHeaderLen = fInfo.length();

			// The first int of .data is the number of levels. Its loop index becomes the level key
			// in blocks.
			int uCount = swapByteOrder(inputStream.readInt());

			for (int i = 0; i < uCount; ++i) {
				// Each level starts with an int that is read and not used, then its row count.
				int unit = swapByteOrder(inputStream.readInt());
				int uLevelCount = swapByteOrder(inputStream.readInt());

				Map<Integer, ArrayList<BlockEntry>>  blockLevel = new HashMap<Integer, ArrayList<BlockEntry>>();
				for (int j = 0; j < uLevelCount; ++j) {
					// Per row, an int gives the number of entries to read.
					int u_ = swapByteOrder(inputStream.readInt());
					ArrayList<BlockEntry>  blocksRow = new ArrayList<BlockEntry>();
					if (offsetMode == OffsetMode.offset_common) {
						for (int k = 0; k < u_; ++k) {
							BlockEntry blockEntry = new BlockEntry();
							// readLong reads from the .sko handle, not from the .data stream, so
							// entries are taken from .sko in file order.
							blockEntry.length = readLong();
							blockEntry.offset = readLong();
							blocksRow.add(blockEntry);
						}
					} else if (offsetMode == OffsetMode.offset_sko) {
						BlockEntry blockEntry = new BlockEntry();
						blockEntry.length = u_;
						blockEntry.offset = 0;
					}
					blockLevel.put(j, blocksRow);
				}
				blocks.put(i, blockLevel);
			}

			// In offset_common mode all entries are now in memory. offset_sko lookups read .sko on
			// demand in getTile, so it stays open only in that mode.
			if (offsetMode == OffsetMode.offset_common) {
				if (indexFile != null) {
					indexFile.close();
				}
				indexFile = null;
			}
			return true;
		} catch (IOException e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}

	@Override
	public void close() {
		try {
			if (dataFile != null) {
				dataFile.close();
			}
			if (indexFile != null) {
				indexFile.close();
			}
			for (PackPart pack : packs) {
				if (pack.file != null) {
					pack.file.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After close, blocks is empty, so getTile returns null until open succeeds again.
		blocks.clear();
		dataFile = null;
		indexFile = null;
		packs.clear();
	}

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

		Integer level = Integer.valueOf(strListKey[0]);
		Integer row = Integer.valueOf(strListKey[1]);
		Integer col = Integer.valueOf(strListKey[2]);

		try {
			// Parses the key the same way as tileKey formats it: "level/row/col".
			return getTile(level, row , col);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void finalize()
	{
		// Releases the file handles if the object is collected without close being called.
		close();
	}

	public Bitmap getTile(int levelIndex, int rowIndex, int colIndex)  throws IOException {
		if (levelIndex < 0 || rowIndex < 0 ||colIndex < 0)
			return null;

		Map<Integer, ArrayList<BlockEntry>> blockLevels = blocks.get(levelIndex);
		if (blockLevels == null) {
			return  null;
		}

		ArrayList<BlockEntry> blockRows = blockLevels.get(rowIndex);
		if (blockRows == null) {
			return  null;
		}

		long length = 0;
		long offset = 0;
		if (offsetMode == OffsetMode.offset_common)
		{
			if (colIndex >= blockRows.size())
				return  null;

			length = blockRows.get(colIndex).length;
			offset = blockRows.get(colIndex).offset;
		}
		else if (offsetMode == OffsetMode.offset_sko)
		{
			// In offset_sko mode each row must hold one entry. Its length is the column count, and
			// its offset is where the row's 16-byte records start in .sko: base 100, column 3 →
			// 148.
			if (blockRows.size() != 1)
				return  null;
			if (colIndex >= blockRows.get(0).length)
				return  null;

			long orginPosition = blockRows.get(0).offset;
			orginPosition += colIndex * 16;
			if (orginPosition >= indexFile.length())
				return  null;

			indexFile.seek(orginPosition);
			length = readLong();
			offset = readLong();
		}
		else
		{
			return null;
		}

		return readBlock(offset, length);
	}

	private Bitmap readBlock(long offset,
					 long length)  throws IOException {
		// The length must fit in an int because it sizes the byte array.
		if (offset < 0 || length < 0 || length > Integer.MAX_VALUE) {
			return null;
		}
		if (dataFile != null) {
			if (offset+ length > dataFile.length()) {
				return null;
			}
		} else {
			// With no .pack file, the parts count as one concatenated stream, so the range must
			// fit within their summed length.
			long totalLength = 0;
			for (PackPart pack : packs) {
				totalLength += pack.file.length();
			}
			if (offset + length > totalLength) {
				return null;
			}
		}
		byte[]   tempBitmap =  new byte[Long.valueOf(length).intValue()];
		if (dataFile != null) {
			dataFile.seek(offset);
			dataFile.read(tempBitmap, 0, Long.valueOf(length).intValue());
		} else {
			long basePosition = 0;
			for (PackPart pack : packs) {
				// Finds the part that holds the offset. With parts of 1000 and 500 bytes, offset
				// 1200 is read from the second part at position 200.
				if (offset >= basePosition && offset < (basePosition + pack.file.length())) {
					pack.file.seek(offset-basePosition);
					pack.file.read(tempBitmap, 0, Long.valueOf(length).intValue());
				}
				basePosition += pack.file.length();
			}
		}

       xorDecode(tempBitmap);
       return BitmapFactory.decodeByteArray(tempBitmap, 0, Long.valueOf(length).intValue());
 	}

	/**
	 * Reads 8 bytes from .sko as a little-endian long: bytes 10 01 00 00 00 00 00 00 give 0x0110 =
	 * 272. Returns 0 when .sko is not open or the read fails.
	 */
	private long readLong() {
		byte[]	 buffer = new byte[8];
		long	   value = 0;
		if(indexFile==null)
			return 0;
		
		try {
			indexFile.read(buffer, 0, 8);
		} catch (IOException e) {
			return 0;
		}
		
		byte[] target = new byte[8];
		for(int i=0;i<8;i++ )
		{
			target[i] = buffer[7-i];
			value+= (long)(target[i]<0?target[i]+256:target[i])<<((7-i)*8);
		}
		return value;
	}
	
	/**
	 * Opens base.part1.pack, base.part2.pack and so on, stopping at the first missing or
	 * unopenable number. If part 3 is absent, parts 4 and up are ignored.
	 */
	private void loadPackParts(String baseFile) {
		packs.clear();
		for (int partIndex = 1; true; ++partIndex) {
			File file = new File(String.format("%s.part%d.pack", baseFile, partIndex));
			if (!file.exists()) {
				// All parts have been found.
				break;
			}

			PackPart packPart = new PackPart();
			try {
				packPart.file = new RandomAccessFile(file, "r");
			} catch (FileNotFoundException e) {
				break;
			}
			packs.add(packPart);
		}
	}
}
