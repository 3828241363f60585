/*
 * Map layer that draws raster tiles. TileLayerModel decides which tiles are visible. drawSymbol
 * passes the view bounds and canvas clip size to the model and asks it to compute visible tiles.
 * It then reconciles a cache of LayerBitmapRenderer objects matched by tile key: renderers whose
 * key is no longer visible release their bitmaps, cached ones are redrawn, and new ones are
 * created, loaded from the model's TileSource and drawn. load hands sourcePath to the model after
 * clearing the cache.
 */
package com.melvilor.layer.tilecache;

import android.graphics.Canvas;
import android.graphics.Rect;

import app.cad.entity.DrawableElement;
import app.cad.entity.Point3D;
import app.map.MapTransform;
import com.melvilor.layer.LayerDataType;
import com.melvilor.layer.MapLayer;

import java.util.ArrayList;
import java.util.List;

/*
 * Class that implements renderer of a TileLayerModel.
 *
 */
public class TileLayer extends MapLayer {
	/**
	 * Cached renderers, one per tile key currently on screen.
	 */
	private List<LayerBitmapRenderer>	tileViews = null;
	private	TileLayerModel			model;
	/**
	 * 构造.
	 */
	public TileLayer() {
		tileViews = new ArrayList<>();
		model = new TileLayerModel();
	}

	@Override
	public DrawableElement makeBounds(double x, double y, double r, double fZoomScale) {
		return null;
	}

	@Override
	public Point3D findNearestPoint(double x, double y, double r, double fZoomScale) {
		return null;
	}

	@Override
	public int getTypeCode() {
		return -1;
	}

	@Override
	public boolean intersectsBox(double[] minX, double[] maxX, double[] minY, double[] maxY, boolean bFitSolution) {
		// A hidden layer leaves the caller's box untouched and returns bFitSolution as given.
		if (!visible) {
			return bFitSolution;
		}

		if (!bFitSolution) {
			return model.getBounds(minX, maxX, minY, maxY);
		}

		// getBounds fills its arguments as (minX, maxX, minY, maxY), so bounds gets the min X,
		// minXA the max X, minYA the min Y and maxYA the max Y. These are merged into the caller's
		// box. The method returns true even when the model has no bounds.
		double[]	bounds = new double[1];
		double[]	minXA = new double[1];
		double[]	minYA = new double[1];
		double[]	maxYA = new double[1];

		if (model.getBounds(bounds, minXA, minYA, maxYA))
		{
			minX[0] = Math.min(minX[0], bounds[0]);
			maxX[0] = Math.max(maxX[0], minXA[0]);
			minY[0] = Math.min(minY[0], minYA[0]);
			maxY[0] = Math.max(maxY[0], maxYA[0]);
		}

		return  true;
	}

	@Override
	public void drawSymbol(Canvas canvas, MapTransform mapView, float fZoomScale,
					   double[] bounds) {
		if (!model.isValid()) {
			return;
		}

		if (!visible) {
			return;
		}

		Rect	rt = canvas.getClipBounds();
		// setViewBounds takes (minX, maxX, minY, maxY), so bounds is read as [minX, minY, maxX,
		// maxY].
		model.setViewBounds(bounds[0], bounds[2], bounds[1], bounds[3]);
		model.setClipSize(rt.width(), rt.height());

		// When no tile is visible, nothing is drawn and the cache is kept as it is.
		if (!model.computeVisibleTiles()) {
			return;
		}

		//查找需要移除的已加载项目#及需要绘制的项目
		for (int i = tileViews.size() -1; i >= 0; --i) {
			LayerBitmapRenderer item = tileViews.get(i);
			if (item == null) {
				continue;
			}

			boolean	bexisted = false;
			for (int j = 0; j < model.size(); ++j) {
				if (model.getTile(j).layerName.compareTo(item.getLayerName()) == 0) {
					bexisted = true;
					break;
				}

			}

			if (!bexisted) {
				tileViews.get(i).releaseBitmap();
				tileViews.remove(i);
			}
		}

		//遍历需要绘制的项目
		for (int i = 0; i < model.size(); ++i) {
			MapExtent	tempItem = model.getTile(i);
			boolean		bexisted = false;
			for (int j = 0; j < tileViews.size(); ++j) {
				LayerBitmapRenderer item = tileViews.get(j);
				if(tempItem.layerName.compareTo(item.getLayerName()) == 0) {
					bexisted = true;
					item.drawLayer(canvas, mapView, rt);
					break;
				}
			}

			if (bexisted) {
				continue;
			}

			//新项目如果不存在,则加载
			LayerBitmapRenderer newItem = new LayerBitmapRenderer(tempItem);
			newItem.loadBitmap(model.getSource());
			newItem.drawLayer(canvas, mapView, rt);
			tileViews.add(newItem);
		}
	}

	@Override
	public	boolean		isVisible() {
		return true;
	}

	@Override
	public LayerDataType getLayer() {
		return LayerDataType.DATA_TYPE_FILE_IMAGE;
	}

	@Override
	public	boolean		load() {
		if (loaded) {
			return  true;
		}

		// Bitmaps are released before the model reloads, because cached keys belong to the
		// previous source.
		clearTiles();
		if (model.load(sourcePath)) {
			return  true;
		}

		return  false;
	}

	public void clearTiles() {
		loaded = false;
		for (int i = 0 ; i < tileViews.size(); ++i) {
			tileViews.get(i).releaseBitmap();
		}
		tileViews.clear();
	}

	@Override
	public String getTypeName() {
		return displayName;
	}
}
