package com.melvilor.layer.tilecache;

import android.graphics.Bitmap;

/*
 * Source of tile bitmaps, addressed by level, row and column.
 *
 */
public abstract class TileSource {
	public abstract boolean open(String sourcePath);

	public abstract void close();

	public abstract String tileKey(int level,
							int row,
							int col);

	public abstract Bitmap loadTile(String key);
}
