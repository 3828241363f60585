/*
 * Groups a list of drawable features into one map layer with a style, a name and an id, and serves
 * the hit tests and draw calls made on that layer. The two hit tests walk the features from last
 * to first and return the first match, and both give null while the layer is hidden or hit testing
 * is off. Drawing needs a style and draws only features that meet the view rectangle. It visits
 * them in an interleaved order, shrinks tiny ones to single points once a few have been drawn, and
 * stops full drawing past a fixed count.
 */
package app.draw.feature;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKTReader;
import com.melvilor.gis.style.GisStyle;
import com.melvilor.layer.LayerDataType;

import app.cad.entity.CadTextEntity;
import app.cad.entity.DrawableElement;
import app.cad.entity.EntityBehavior;
import app.cad.entity.Point3D;
import app.cad.tools.SelectionHistory;
import app.map.MapTransform;

import java.util.ArrayList;

public class GeometryLayer extends EntityBehavior {
	/**
	 * Kept in insertion order; both hit tests search from the end, so the most recently added
	 * feature wins when several match.
	 */
	private ArrayList<DrawFeature>  items = new ArrayList<DrawFeature>();
    /**
     * Receives each feature passed to removeItem, so removed features are kept here rather than
     * dropped.
     */
    private ArrayList<DrawFeature>  removedItems = new ArrayList<DrawFeature>();
    private String        layerName = "";
    private GisStyle      style = null;

    private long          layerId = -1;

    private boolean       visible = true;

    /**
     * While false, findNearestPoint and makeBounds return null and removeItem does nothing.
     */
    private boolean      hitTestEnabled = true;
    /**
     * Built on the first draw that has a style and then reused; its colour and text size are set
     * again on every draw.
     */
    private Paint fillPaint = null;

    /// <summary>
    /// 颜色
    /// </summary>
    @Override
    public int getTypeCode() {
        // The style's display colour; opaque black while the layer has no style.
        if (style != null) {
            return style.getDisplayColor();
        }

        return 0xff000000;
    }

    /// <summary>
    /// 图层名称
    /// </summary>
    @Override
    public String getTypeName() {
        return layerName;
    }

    // The first vertex inside the box, later features first.
    @Override
    public Point3D findNearestPoint(double x1, double x2, double y1, double y2) {
        if (!visible || !hitTestEnabled)
            return null;

        for (int i = items.size() - 1; i >= 0; --i) {
            Point3D point = items.get(i).getPointAt(x1, x2, y1, y2);
            if (point != null)
                return point;
        }
        return null;
    }

    @Override
    public LayerDataType getLayer() {
        return LayerDataType.DATA_TYPE_NULL;
    }

    @Override
    public boolean isVisible() {
    	return visible;
    }

    // Passes the bounds through every item while the layer is visible
    @Override
    public boolean intersectsBox(double[] gl_a, double[] gl_b, double[] gl_c, double[] gl_d, boolean bChanged) {
    	if (!visible)
            return bChanged;

        for (int i = 0; i < items.size(); i++) {
        	DrawFeature item = items.get(i);

        	// Each item receives the flag returned by the one before it, so the result is whatever
        	// the last item returns; an empty layer returns the argument unchanged.
        	bChanged = item.clipToRect(gl_a, gl_b, gl_c, gl_d, bChanged);
        }

        return bChanged;
    }

    /// <summary>
    /// 近邻实体
    /// </summary>
    @Override
    public DrawableElement makeBounds(double x1, double x2,
    		double y1, double y2) {
    	if (hitTestEnabled) {
    		if (items.size() > 0 && visible) {
    			GeometryFactory f = new GeometryFactory ();     // 获取JTS的几何工厂对象
    			WKTReader reader = new WKTReader(f);
    			// Closed ring over the box corners, for example x1=0, x2=10, y1=0, y2=5 gives
    			// POLYGON((0.0 0.0,10.0 0.0,10.0 5.0,0.0 5.0,0.0 0.0)).
    			String wkt = "POLYGON((";
    			wkt += Double.toString(x1);
    			wkt += " ";
    			wkt += Double.toString(y1);
    			wkt += ",";
    			wkt += Double.toString(x2);
    			wkt += " ";
    			wkt += Double.toString(y1);
    			wkt += ",";
    			wkt += Double.toString(x2);
    			wkt += " ";
    			wkt += Double.toString(y2);
    			wkt += ",";
    			wkt += Double.toString(x1);
    			wkt += " ";
    			wkt += Double.toString(y2);
    			wkt += ",";
    			wkt += Double.toString(x1);
    			wkt += " ";
    			wkt += Double.toString(y1);
    			wkt += "))";

    			Geometry drawGeometry;
    			try {
    				drawGeometry = reader.read(wkt);
    			} catch (Exception e) {
    				// If JTS cannot parse the ring, no element is returned at all.
    				return null;
    			}
    			// Newest first, matching findNearestPoint, so the last-added overlapping element
    			// is the one picked.
    			for (int i = (int) (items.size() - 1); i >= 0; i--) {
    				DrawableElement geo = items.get(i);

					if (geo.intersects(x1, x2, y1, y2)) {
						// An editable element is picked on the box test alone, except text that is
						// not horizontal, which must also hit the exact polygon; if that fails,
						// continue moves on to the next item instead of reaching the polygon test
						// below.
						if (geo.isEditable()) {
							// 固定标签
							if (geo instanceof CadTextEntity) {
								CadTextEntity ct = (CadTextEntity) geo;

								if (ct.isHorizontal()) {
									return geo;
								}

								if (ct.intersectsGeometry(drawGeometry)) {
									return geo;
								}
								continue;
							} else {
								return geo;
							}
						}

						// A non-editable element must also intersect the exact polygon, not just
						// pass the box test.
						if (geo.intersectsGeometry(drawGeometry)) {
							return geo;
						}
					}
				}
    		}
    	}

        return null;
    }

    /// <summary>
    /// draw features
    /// </summary>
    @Override
    public void drawSymbol(Canvas canvas, MapTransform mapTransform, float fTextScale, double[] rect) {
    	if (!visible)
            return;

        if (style == null)
            return;
        if (fillPaint == null) {
        	fillPaint = new Paint();
        	fillPaint.setAntiAlias(false); // 不启用抗锯齿
        	fillPaint.setStyle(Paint.Style.FILL);
        	fillPaint.setStrokeWidth(2);
        }
        // If the style colour equals mapTransform.getPointDigits() or is 0, the transform's
        // getLineDigits() value replaces it.
        if (getTypeCode() == mapTransform.getPointDigits() || getTypeCode() == 0) {
        	fillPaint.setColor(mapTransform.getLineDigits());//设置画笔颜色
       	} else {
        	fillPaint.setColor(getTypeCode());
        }
        fillPaint.setTextSize(10 * fTextScale);
        
        int   nCount = 0;
        final int   nLimitPerLayer = 500;

        // 绘制小于像素

        double fMinDimension = (rect[3] - rect[1]) / 240;

        // rect is read as {x1, y1, x2, y2}, and fMinDimension is one 240th of its height (height
        // 2400 gives 10). num is the ceiling of count/500, and each pass j visits j, j+num,
        // j+2*num and so on. With 1200 items, num is 3: passes visit 0,3,6…, then 1,4,7…, then
        // 2,5,8…, reaching every index once.
        int num = (items.size() + nLimitPerLayer - 1) / nLimitPerLayer;
        for(int j = 0 ; j < num ; j++) {
            for (int i = j; i < items.size(); i += num) {
            	DrawFeature item = items.get(i);

                if (item.intersects(rect[0], rect[2], rect[1], rect[3])) {
                    // 绘制圆点
                    if (nCount > 2 && item.isSmallerThan(fMinDimension)) {
                    	// Only after three features have been drawn in full does a feature smaller
                    	// than fMinDimension become one point at its anchor; such points do not
                    	// raise nCount.
                    	Point3D pt = item.getAnchorPoint();
                        if (pt != null) {
                            Point desPoint = mapTransform.coordToScreen(pt.easting, pt.northing);
                            canvas.drawPoint(desPoint.x, desPoint.y, fillPaint);
                        }
                    }
                    // 绘制线框
                    else {
                        // Once more than 500 features have been drawn in full, each pass stops at
                        // its next full-size feature, although small features before it in that
                        // pass are still drawn as points.
                        if (nCount > nLimitPerLayer) {
                            nCount++;
                            break;
                        }
                        nCount++;

                        // The feature currently being edited is compared by reference and skipped
                        // here; selected features are drawn with the highlight flag set.
                        if (item != app.gis.layer.GisLayerManager.getInstance().getEditingEntities()) {
                        	if (SelectionHistory.getInstance().isSelected(item)) {
                        		item.drawWithStyle(canvas, mapTransform, style, true);
	                        }
	                        else {
	                        	item.drawWithStyle(canvas, mapTransform, style, false);
	                        }

                            // 绘制注记
                            item.drawLabels(canvas, mapTransform, fillPaint);
						}
	                }
	            }
	        }
	    }
    }

    public void addItem(DrawFeature geo) {
    	items.add(geo);
    }

    public void clearItems() {
    	items.clear();
    }

    public DrawFeature getItem(int nIndex) {
        // Out-of-range indexes give null instead of throwing.
        if (nIndex >= 0 && nIndex < getItemCount())
            return items.get(nIndex);
        return null;
    }

    public long getLayerId() {
    	return layerId;
    }

    public int indexOfItem(DrawableElement geo) {
        // Uses ArrayList.indexOf, so the result is -1 when the element is absent.
        return items.indexOf(geo);
    }

    // 删除实体，并加入已经删除数组
    public void removeItem(DrawFeature geo) {
        if (!hitTestEnabled)
            return;

        // The feature is appended to removedItems even if it was not in items.
        items.remove(geo);
        removedItems.add(geo);
    }

    public void setStyle(GisStyle style) {
    	this.style = style;
    }

    public void setLayerId(long id) {
    	layerId = id;
    }

    public void setLayerName(String strName) {
    	layerName = strName;
    }

    public int getItemCount() {
        return items.size();
    }

}
