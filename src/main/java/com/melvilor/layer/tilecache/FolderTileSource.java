package com.melvilor.layer.tilecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/*
 * Tile source reading a tile pyramid from a folder.
 *
 */
public class FolderTileSource extends TileSource {

	public FolderTileSource() {
		folderPrefix = "";
	}

	/*
	 * Use the folder containing the given path as the tile root.
	 */
	@Override
	public boolean open(final String sourcePath) {
		int index = sourcePath.indexOf('/');
		if (index < 0)
		{
			return false;
		}

		folderPrefix = sourcePath.substring(0, sourcePath.lastIndexOf('/'));
		return true;
	}

	@Override
	public void close() {
		folderPrefix = "";
	};

	@Override
	public String tileKey(int level,
						  int row,
						  int col) {
		return String.format("%s/%d/Sub%d/%d.jpg", folderPrefix, level, row, col);
	}

	@Override
	public Bitmap loadTile(String key) {
		return BitmapFactory.decodeFile(key);
	}

	private String folderPrefix;
}
