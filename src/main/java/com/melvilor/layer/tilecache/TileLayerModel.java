/*
 * Holds a tile pyramid description parsed from a small text config and picks a TileSource from
 * files that share its base name: .sko gives PackTileSource, .GCPS gives GcpsTileSource, and
 * anything else gives FolderTileSource. load must succeed before drawing. Callers then set the
 * view bounds and clip size, and computeVisibleTiles picks a level and fills tiles with MapExtent
 * items named by source.tileKey. Rows run along X, downwards from originX, and columns run along
 * Y, upwards from originY.
 */
package com.melvilor.layer.tilecache;

import com.melvilor.base.NumberParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TileLayerModel {
	private double      originX;	//	起始整幅图X坐标
	private double      originY;	//	起始整幅图Y坐标
	private int         cols;		//	切片列数(起始整幅图)
	private int         rows;		//	切片行数(起始整幅图)
	private double      cellWidth;		//	比例尺(起始整幅图)
	private double      cellHeight;		//	比例尺(起始整幅图)
	private int         levelWidth;		//	单个切片宽度
	private int         levelHeight;	//	单个切片高度
	private int         count;			//	层数

	private double viewMinX;
	private double viewMinY;
	private double viewMaxX;
	private double viewMaxY;

	private float      clipWidth;		//	实际画面截图大小
	private float      clipHeight;

	public boolean 	isValid()
	{
		return valid;
	}

	public TileLayerModel() {
		// valid starts true, so isValid is true before load. load sets it false until a source
		// opens.
		valid = true;

		count = 0;
		levels = new ArrayList<ViewTransform>();
		tiles = new ArrayList<MapExtent>();
		source = null;
	}

	public boolean 	load(final String strPath)
	{
		valid = false;

		if (source != null) {
			source.close();
			source = null;
		}

		if(!parseConfig(strPath))
		{
			return false;
		}

		boolean bSucceed;
		// Strips the extension: "/maps/a.cfg" becomes "/maps/a".
		String pathBase = strPath.substring(0, strPath.lastIndexOf('.'));
		File f = new File(pathBase + ".sko");
		if(f.exists())
		{
			// For pack sources, the XOR key is set right after open. The other sources take no
			// key.
			source = new PackTileSource();
			bSucceed = source.open(pathBase);

			((PackTileSource)source).setXorKey(true, 0x7D);
		} else {
			f = new File(pathBase + ".GCPS");
			if(f.exists()) {
				source = new GcpsTileSource();
				bSucceed = source.open(pathBase);
			} else {
				source = new FolderTileSource();
				bSucceed = source.open(pathBase);
			}
		}

		if (!bSucceed) {
			return bSucceed;
		}

		valid = true;

		return bSucceed;
	}

	public TileSource getSource()
	{
		return source;
	}

	public MapExtent	getTile(int i)
	{
		return tiles.get(i);
	}

	public int	size()
	{
		return tiles.size();
	}

	public boolean	getBounds(double[]	pfMinX, double[]	pfMaxX, double[]	pfMinY, double[]	pfMaxY)
	{
		// Fails when both cell sizes are effectively zero.
		if(!valid || (cellWidth < 0.00000001 && cellHeight < 0.00000001))
			return false;

		// X spans rows*cellWidth below originX, and Y spans cols*cellHeight above originY. For
		// example, originX 1000, cellWidth 10 and rows 5 give X 950..1000.
		pfMinX[0] = Math.min(originX-cellWidth * rows,  originX);
		pfMaxX[0] = Math.max(originX-cellWidth * rows,  originX);
		pfMinY[0] = Math.min(originY,  originY+cellHeight * cols);
		pfMaxY[0] = Math.max(originY,  originY+cellHeight * cols);
		return true;
	}

	public boolean computeVisibleTiles()
	{
		if (source == null) {
			return false;
		}

		// 单个像素占比例尺
		double widthPerPixel = clipWidth * 1.0 / levelWidth;
		double heightPerPixel = clipHeight * 1.0 / levelHeight;

		ViewTransform	item = null;
		int i;
		// Levels with a resolution near zero or negative are skipped. The first level where the
		// view spans no more tiles than the clip holds is chosen. For example, a Y extent of 2000
		// at 256 px and resolution 1 spans about 7.8 tiles, which exceeds 4.
		for(i = 0; i<levels.size(); ++i) {
			item = levels.get(i);
			if (item.getOriginX() < 0.00000001 || item.getOriginY() < 0.00000001) {
				continue;
			}

			double deltaHeight = Math.abs((viewMaxY - viewMinY) / (levelHeight * item.getOriginY()));
			double deltaWidth = Math.abs((viewMaxX - viewMinX) / (levelWidth * item.getOriginX()));
			if (deltaWidth <= heightPerPixel || deltaHeight <= widthPerPixel) {
				break;
			}
		}

		// When no level matches, the last level is used. item is then already the last level, and
		// i is clamped to its index.
		if (i >= levels.size()) {
			i = levels.size() - 1;
		}

		// Returns false when no level exists or when the chosen level has a zero resolution.
		if (item == null || Math.abs(item.getOriginX()) < 0.00000001 || Math.abs(item.getOriginY()) < 0.00000001) {
			return false;
		}

		// Skips rows above the view: originX 1000, viewMaxX 900, 256 px at 0.5 gives 100/128, so
		// start row 0.
		int rowBegIndex = Math.max(0, (int) ((originX - viewMaxX) / Math.abs(levelHeight * item.getOriginX())));
		int colBegIndex = Math.max(0, (int) ((viewMinY - originY) / Math.abs(levelWidth * item.getOriginY())));
		tiles.clear();

		MapExtent	tempItem = new MapExtent();
		double	rowEnd = 0;
		double	rowStart = 0;
		// In MapExtent, minY and maxY hold the row's X edges, with minY the larger one. Rows stop
		// once a row's upper edge is not above viewMinX.
		for(int rowIndex = rowBegIndex; rowIndex < item.getHeight(); ++rowIndex) {
			rowStart = originX-item.getOriginX()*levelHeight*rowIndex;
			rowEnd = originX-item.getOriginX()*levelHeight*(rowIndex+1);
			tempItem.minY = Math.max(rowStart, rowEnd);
			tempItem.maxY = Math.min(rowStart, rowEnd);
			if (tempItem.minY - viewMinX < 0.000001) {
				break;
			}

			// Columns stop once a column's low edge passes viewMaxY.
			for(int colIndex = colBegIndex; colIndex < item.getWidth(); ++colIndex) {
				double colStart = originY + item.getOriginY() * levelWidth * colIndex;
				double colEnd = originY + item.getOriginY() * levelWidth * (colIndex+1);
				tempItem.minX = Math.min(colStart, colEnd);
				tempItem.maxX = Math.max(colStart, colEnd);
				if (tempItem.minX - viewMaxY > 0.000001) {
					break;
				}

				// Set again because tempItem is a fresh object after each add.
				tempItem.minY = Math.max(rowStart, rowEnd);
				tempItem.maxY = Math.min(rowStart, rowEnd);
				tempItem.width = levelWidth;
				tempItem.height = levelHeight;
				// The key carries the chosen level index, so tiles from different levels never
				// share a cache entry.
				tempItem.layerName = source.tileKey(i, rowIndex, colIndex);
				tiles.add(tempItem);
				tempItem = new MapExtent();
			}
		}

		return  tiles.size() > 0;
	}

	public	void	setClipSize(float	nWidth, float	nHeight)
	{
		clipWidth = nWidth;
		clipHeight = nHeight;
	}

	public	void	setViewBounds(double	fMinX, double	fMaxX, double	fMinY, double	fMaxY)
	{
		viewMinX = fMinX;
		viewMaxX = fMaxX;
		viewMinY = fMinY;
		viewMaxY = fMaxY;
	}

	private boolean	 parseConfig(final String path)
	{
		File file = new File(path);
		levels.clear();
		if(!file.exists())
		{
			return false;
		}

		String inputString = "";
		try
		{
			InputStream ins = new FileInputStream(file);
			// The whole file is read in one call into a buffer two bytes larger than the file.
			byte[] buff = new byte[(int)(file.length() + 2)];
			if( ins.read(buff)!= -1 )
				inputString = new String(buff);
			ins.close();
		}
		catch(Exception  e)
		{
			return false;
		}

		// Configs longer than 5120 characters are rejected.
		if(inputString.length()>5*1024)
			return  false;

		// LF and CRLF both become single CR separators. Empty lines are dropped below, so blank
		// lines do not shift line positions.
		inputString = inputString.replace('\n', '\r');
		inputString = inputString.replace("\r\r", "\r");
		String strLines[] = inputString.split("\r");

		ArrayList<String> arrayStrings = new ArrayList<String>();
		for(int i=0;i<strLines.length;i++)
		{
			if(strLines[i].isEmpty())
				continue;

			arrayStrings.add(strLines[i]);
		}

		// Expected lines: 0 version (ignored), 1 origin, 2 cols/rows/cell sizes, 3 tile pixel
		// size, 4 level count, then one line per level.
		if(arrayStrings.size()<6)
			return false;

		// 版本
		NumberParser.parseInt(arrayStrings.get(0));

		// 起始图坐标
		String	items[] = arrayStrings.get(1).split(",");
		if(items.length<2)
			return false;
		originX = NumberParser.parseDouble(items[0]);
		originY = NumberParser.parseDouble(items[1]);

		// 切片行列数, 以及最大级别下单个切片大小
		items = arrayStrings.get(2).split(",");
		if(items.length<4)
			return false;
		cols = NumberParser.parseInt(items[0]);
		rows = NumberParser.parseInt(items[1]);
		cellWidth = NumberParser.parseDouble(items[2]);
		cellHeight = NumberParser.parseDouble(items[3]);

		// 最大级别下切片大小
		items = arrayStrings.get(3).split(",");
		if(items.length<2)
			return false;
		levelWidth = NumberParser.parseInt(items[0]);
		levelHeight = NumberParser.parseInt(items[1]);

		// 切片级别总数
		count = NumberParser.parseInt(arrayStrings.get(4));
		int	endIndex = Math.min(arrayStrings.size(), count + 4+1);
		for(int i = 5; i<endIndex; ++i)
		{
			ViewTransform	item = new ViewTransform();
			items = arrayStrings.get(i).split(",");
			if(items.length<4)
				return false;

			// Level lines are height, width, X resolution, Y resolution. Any line with fewer than
			// 4 fields fails the whole parse.
			item.setWidth(NumberParser.parseInt(items[1]));
			item.setHeight(NumberParser.parseInt(items[0]));
			item.setOriginX(NumberParser.parseDouble(items[2]));
			item.setOriginY(NumberParser.parseDouble(items[3]));

			levels.add(item);
		}

		return  true;
	}

	private boolean		valid;		// 是否有效
	private List<ViewTransform>		levels;		// 各级别切片匹配坐标
	private List<MapExtent>			tiles;		// 需要绘制的切片集合
	private TileSource  source;
}
