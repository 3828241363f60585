/*
 * Models a single surveyed point (x, y, z plus name, code, group and type) as a drawable map
 * element. It renders itself on an Android canvas with an optional code-library symbol and stacked
 * labels, or into the CAD database as a block reference or plain point, and it computes stakeout
 * offsets from a start position. The canvas drawEntity remembers the symbol it drew in drawStyle,
 * and intersects later uses that symbol's extent in place of the bare coordinate. Bounding-box
 * helpers grow caller-owned single-element arrays so many entities can share one extent.
 */
package app.cad.entity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

import com.MxDraw.McDbBlockReference;
import com.MxDraw.McDbEntity;
import com.MxDraw.McDbPoint;
import com.MxDraw.McGePoint3d;
import com.MxDraw.MxFunction;
import com.MxDraw.MxLibDraw;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.NavigationMarkerDrawer;
import com.melvilor.cad.symbol.PointStyleView;
import com.melvilor.cad.three_dimensional.BoundingBox3D;
import com.melvilor.lineroadlib.VectorNodeNE;
import com.melvilor.lineroadlib.tagRect;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.StyledFeature;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.display.DisplayItemFormatter;
import app.map.MapTransform;

import java.util.ArrayList;

public class PointEntity  extends DrawableElement {
	public double x = 0;
	public double y = 0;
	public double z = 0;
	public String name = "";
	public String blockName = "";
	public String groupPath = "";
	public PointType pointType = PointType.POINT_TYPE_INPUT;
	
	@Override
	public EntityType getEntityType() {
		return EntityType.ENTITY_TYPE_POINT;
	}

	@Override
    public double getDistanceTo(Point3D pt) {
		Point3D ptOwn = new Point3D();
		ptOwn.easting = x;
		ptOwn.northing = y;
		ptOwn.elevation = z;
		
		return pt.distanceTo(ptOwn);
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public Point3D getPointAt(double longitude, double latitude, double offset,
			double error) {
		if (!this.intersects(longitude, latitude, offset, error)) {
			return null;
		}
		
		Point3D ptResult = new Point3D();
		ptResult.easting = x;
		ptResult.northing = y;
		ptResult.elevation = z;
	
		return ptResult;
	}

	@Override
    public boolean clipToRect(double[] minX, double[] maxX, double[] minY, double[] maxY, boolean bInit) {
		if (!bInit) {
			minX[0] = maxX[0] = x;
			minY[0] = maxY[0] = y;			
		} else {
			minX[0] = Math.min(minX[0], x);
			maxX[0] = Math.max(maxX[0], x);
			minY[0] = Math.min(minY[0], y);
			maxY[0] = Math.max(maxY[0], y);
		}

		return true;
	}

	@Override
    public boolean intersects(double minX, double maxX, double minY, double maxY) {
		// Shifts the query rectangle into the point's local frame so the symbol tests its own
		// extent. For example, a point at (100,50) with rect 99..101 tests -1..1. drawStyle is
		// only non-null after the canvas drawEntity has drawn this point with a pen symbol.
		if (null != drawStyle) {
			return drawStyle.intersects(minX - x, maxX - x,
					minY - y, maxY - y);
		}

		if (x < minX || x > maxX|| y < minY || y > maxY) {
			return false;
		}
		
		return true;
	}

	/**
	 * Clears every field back to its declared default and sets entityId to -1; drawStyle keeps its
	 * value.
	 */
	public void reset() {
		entityId = -1;
		
		x = 0.0;
		y = 0.0;
		z = 0.0;
		
		name = "";
		blockName = "";
		groupPath = "";
		pointType = PointType.POINT_TYPE_INPUT;
	}

	@Override
	public PointEntity getSnapper() {
		return this;
	}

	@Override
	public void drawElement(Canvas canvas, MapTransform map, Paint paint,
			boolean bSelected) {
		// A symbol pen takes precedence. Without one, the code's lineColor tints the fallback
		// circle, and a lineColor of 0 leaves the paint color unchanged.
		Point ptCenter = map.coordToScreen(x, y);

		boolean bDrawByStyle = false;
		int nColor = 0;
		if (!blockName.isEmpty()) {
			CodeLibrary codelibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
			StyledFeature code = codelibrary != null ? codelibrary.findFeature(blockName) : null;
			if (code != null) {
				
				// 符号字符位图绘制绘制
	    		if (null !=  code.pen) {
	    			int nColorTemp = paint.getColor();
	    			// The color is changed and restored only when unselected, so a selected point
	    			// is drawn in the caller's highlight color.
	    			if (!bSelected) {
	    				int color = code.pen.getColor();			
		    			// A color equal to map.getPointDigits() is swapped for
		    			// map.getLineDigits(); the same swap recurs in every draw path below.
		    			paint.setColor(color == map.getPointDigits() ? map.getLineDigits() : color);
	    			}

	    			code.pen.draw(ptCenter, canvas, map, paint);

	    			if (!bSelected) {
	    				paint.setColor(nColorTemp);
	    			}

					bDrawByStyle = true;
	    		} else {
	    			// 取符号点颜色索引
					nColor = code.lineColor;
	    		}
			}
		}
		
		if (!bDrawByStyle) {
			int nColorTemp = 0;
			if (nColor != 0) {
				nColorTemp = paint.getColor();
				if (nColor == map.getPointDigits()) {
					paint.setColor(map.getLineDigits());
				} else {
					paint.setColor(nColor);
				}
			}

			// The fallback marker is a fixed 4 dp circle, unlike the canvas drawEntity, which
			// takes its size from the caller or the settings.
			canvas.drawCircle(ptCenter.x, ptCenter.y, AppHelper.dpToPx(4), paint);

			if (nColor != 0) {
				paint.setColor(nColorTemp);
			}
		}
	}

	@Override
	public void drawHighlight(Canvas canvas, MapTransform map, Paint paint) {
		drawElement(canvas, map, paint, true);
	}

	@Override
	public boolean hitTest(tagRect tRect, double x, double y,
			VectorNodeNE pNearestPt) {
		return false;
	}

	/**
	 * Caches the symbol from the last canvas drawEntity, or null when that call drew a plain
	 * point.
	 */
	private CadBlockEntity drawStyle = null;

	@Override
	public boolean locateStake(double dAppStartX, double dAppStartY,
			double dAppStartZ, tagStakeResult tStakeResult) {
		if (null == tStakeResult) {
			return false;
		}
		
		// Deltas are target minus start, and the distance is horizontal only. The azimuth is
		// atan2(deltaEast, deltaNorth) in degrees, folded into 0..360, so deltas of -1 and -1 give
		// -135 and then 225.
		tStakeResult.setName(name);

		tStakeResult.setDeltaNorth(x - dAppStartX);
		tStakeResult.setDeltaEast(y - dAppStartY);
		tStakeResult.setDeltaHeight(z - dAppStartZ);

		tStakeResult.setDesignHeight(z);

		double dDistance = Math.sqrt(Math.pow((x - dAppStartX), 2) + Math.pow((y - dAppStartY), 2));

		double dAngle = Math.atan2(tStakeResult.getDeltaEast(), tStakeResult.getDeltaNorth()) * 180 / Math.PI;
		if (dAngle < 0) {
			dAngle += 360;
		}

		tStakeResult.setDistance(dDistance);
		tStakeResult.setAzimuth(dAngle);

		// 转换至测量坐标系下

		double dDirectionOffset = CoordSystemManager2.getInstance().getRotationAngle();

		// Rotates the deltas by the coordinate system's rotation angle, which is in radians
		// because it is fed straight to cos and sin. The next step converts the same angle to
		// degrees to correct the azimuth.
		tStakeResult.setCorrectedDeltaNorth(tStakeResult.getDeltaNorth() * Math.cos(dDirectionOffset) + tStakeResult.getDeltaEast() * Math.sin(dDirectionOffset));
		tStakeResult.setCorrectedDeltaEast(-tStakeResult.getDeltaNorth() * Math.sin(dDirectionOffset) + tStakeResult.getDeltaEast() * Math.cos(dDirectionOffset));

		// 提示定向角
		tStakeResult.setAzimuth(NumberParser.normalizeAngle(tStakeResult.getAzimuth() - dDirectionOffset / Math.PI * 180));

		// 提示目标矢量
		double dTargetDirection = DisplayItemFormatter.getInstance().getDeviceAzimuth();
		// Angle of the target relative to the device heading. A result of exactly 0 becomes 360,
		// and negative results are lifted by 360.
		dAngle =  tStakeResult.getAzimuth() - dTargetDirection;
		if (dAngle > 0) {
		} else {
			dAngle += 360;
		}

		double offset = tStakeResult.getDistance();
		// Splits the distance into screen-style components; with a distance of 10 and an angle of
		// 90, xShift is about 0 and yShift is 10.
		double xShift = offset * Math.cos(dAngle * Math.PI / 180);
		double yShift = offset * Math.sin(dAngle * Math.PI / 180);
		tStakeResult.setShiftX(xShift);
		tStakeResult.setShiftY(yShift);

		return true;
	}

	public ArrayList<String> getGroupNames() {
		ArrayList<String> arrayResult = new ArrayList<String>();
		
		// Only a slash after the first character triggers splitting, and empty segments are
		// dropped, so "a/b//c" gives [a, b, c]. "/a" and "" are not split and come back as the
		// single entries "/a" and "".
		if (groupPath.indexOf('/') > 0) {
			String[] arraySession = groupPath.split("/");
			for (int i = 0; i < arraySession.length; ++i) {
				if (arraySession[i].length() > 0) {
					arrayResult.add(arraySession[i]);
				}
			}
		} else {
			arrayResult.add(groupPath);
		}
		
		return arrayResult;
	}

	/**
	 * Same seed-or-grow rule as clipToRect, applied to all three axes of the box.
	 */
	public boolean clipToBox3D(BoundingBox3D box, boolean bInit) {
		if (!bInit) {
			box.minX[0] = box.maxX[0] = this.x;
			box.minY[0] = box.maxY[0] = this.y;
			box.minZ[0] = box.maxZ[0] = this.z;
		} else {
			box.minX[0] = Math.min(box.minX[0], this.x);
			box.maxX[0] = Math.max(box.maxX[0], this.x);
			box.minY[0] = Math.min(box.minY[0], this.y);
			box.maxY[0] = Math.max(box.maxY[0], this.y);
			box.minZ[0] = Math.min(box.minZ[0], this.z);
			box.maxZ[0] = Math.max(box.maxZ[0], this.z);
		}

		return true;
	}

	public boolean isInGroup(String groupName) {
		// Exact match for unsplit paths, so "/a" matches only "/a" and not "a".
		if (groupPath.indexOf('/') > 0) {
			return getGroupNames().contains(groupName);
		}

		return groupPath.equals(groupName);
	}

	/**
	 * Draws the symbol or the configured point style, then labels selected by flag bits: 1 for the
	 * name, 2 for the code (blockName), 4 for the height. Each drawn label moves the next one down
	 * by 10 times pointSize.
	 */
	public void drawEntity(Canvas canvas, MapTransform map, Paint paint, float pointSize, int align, int flag) {
		Point ptCenter = map.coordToScreen(x, y);
		
		int offsetY = 0;
		float offsetX = AppHelper.dpToPx(4);
		
		boolean bDrawByStyle = false;
		int nColor = 0;
		if (!blockName.isEmpty()) {
			CodeLibrary codelibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
			StyledFeature code = codelibrary != null ? codelibrary.findFeature(blockName) : null;
			if (code != null) {
				
	    		// 取符号点颜色索引
				nColor = code.lineColor;
				
				// 符号字符位图绘制绘制
	    		if (null !=  code.pen) {
					drawStyle = code.pen;

	    			int nColorTemp = paint.getColor();
	    			
	    			int color = drawStyle.getColor();			
	    			paint.setColor(color == map.getPointDigits() ? map.getLineDigits() : color);

	    			drawStyle.draw(ptCenter, canvas, map, paint);
		
	    			paint.setColor(nColorTemp);

					bDrawByStyle = true;
	    		} 
			}
		}
		
		int nColorTemp = 0;
		if (nColor != 0) {
			nColorTemp = paint.getColor();
			paint.setColor(nColor);
			if (nColor == map.getPointDigits()) {
				paint.setColor(map.getLineDigits());
			} else {
				paint.setColor(nColor);
			}
		}

		if (!bDrawByStyle) {
			drawStyle = null;
			
			// A non-zero point style draws a scaled symbol, and half its screen size is added to
			// offsetX so labels clear it.
			if (SystemConfig.getInstance().getPointStyle() != 0) {
				float fPointSize = map.toScreenLengthY(SystemConfig.getInstance().getPointSymbolSize());
				PointStyleView.drawPointSymbol(canvas, ptCenter.x, ptCenter.y, paint,
						SystemConfig.getInstance().getPointStyle(),
						fPointSize);
				offsetX += fPointSize / 2.0f;
			} else {
				canvas.drawCircle(ptCenter.x, ptCenter.y, pointSize, paint);		
			}
		}

		
		// Vertical label offset: with pointSize 3, align 3 gives -18, align 2 gives -3 and any
		// other value gives 12.
		switch (align) {
		default:
			offsetY += 4 * pointSize;
			break;
		case 3:
			offsetY += -6 * pointSize;
			break;
		case 2:
			offsetY += -1 * pointSize;
			break;
		}

		// The same rotation test guards both save and restore, so the canvas stack stays balanced.
		if (Math.abs(map.getRotation()) > 0.0001) {
			canvas.save();
			canvas.rotate((float) map.getRotation(), (float) ptCenter.x, (float) ptCenter.y);
		}

		// colorBak is the color in effect before any label, including the code tint; the code and
		// height labels fall back to it when their configured color is 0.
		int colorBak = paint.getColor();
		if ((flag & 1) > 0) {
			int labelColor = SystemConfig.getInstance().getLabelNameColor();
			if (labelColor != 0) {
				if (labelColor == map.getPointDigits()) {
					labelColor = map.getLineDigits();
				}

				paint.setColor(labelColor);
			}
				
			canvas.drawText(name, ptCenter.x + offsetX, ptCenter.y + offsetY, paint);
			offsetY += pointSize * 10.0f;
		}
			
		if ((flag & 2) > 0) {
			int labelColor = SystemConfig.getInstance().getLabelCodeColor();
			if (labelColor == 0) {
				labelColor = colorBak;
			}
			if (labelColor == map.getPointDigits()) {
				labelColor = map.getLineDigits();
			}
				
			paint.setColor(labelColor);

			canvas.drawText(blockName, ptCenter.x + offsetX, ptCenter.y + offsetY, paint);
			paint.setColor(colorBak);
			offsetY += pointSize * 10.0f;
		}
			
		if ((flag & 4) > 0) {
			int labelColor = SystemConfig.getInstance().getLabelHeightColor();
			if (labelColor == 0) {
				labelColor = colorBak;
			}
			if (labelColor == map.getPointDigits()) {
				labelColor = map.getLineDigits();
			}
				
			paint.setColor(labelColor);

			// The height is stored in meters and converted to the project's length unit before
			// formatting.
			canvas.drawText(TextUtil.formatDouble(ProjectManager.getInstance().getLengthUnit().fromMeters(z)), ptCenter.x + offsetX, ptCenter.y + offsetY, paint);
			paint.setColor(colorBak);
		}

		if (Math.abs(map.getRotation()) > 0.0001) {
			canvas.restore();
		}

		// Undoes the code tint applied earlier, after all labels are drawn.
		if (nColor != 0) {
			paint.setColor(nColorTemp);
		}
		
        // 在导航指针附近的点上绘制红色叉号
        if (NavigationMarkerDrawer.isMoved() && !NavigationMarkerDrawer.showCompass) {
        	float hdpi = AppHelper.dpToPx(6);
        	PointF  posMarker = NavigationMarkerDrawer.getPointerPosition();
        	// Tests a square of 6 dp half-width, with strict bounds, around the navigation
        	// pointer. Because showCompass is set here, later points skip this block while it
        	// stays true, so at most one cross is drawn per pass.
        	if (posMarker.x - hdpi < ptCenter.x && ptCenter.x < posMarker.x + hdpi
        			&& posMarker.y - hdpi < ptCenter.y && ptCenter.y < posMarker.y + hdpi) {
            	NavigationMarkerDrawer.showCompass = true;
            	
            	int color = paint.getColor();
            	paint.setColor(0xffff0000);
        		canvas.drawLine(ptCenter.x - hdpi, ptCenter.y - hdpi, ptCenter.x + hdpi, ptCenter.y + hdpi, paint);
        		canvas.drawLine(ptCenter.x - hdpi, ptCenter.y + hdpi, ptCenter.x + hdpi, ptCenter.y - hdpi, paint);

            	paint.setColor(color);
        	}
        }
	}

	/**
	 * Copies identity and attributes but not drawStyle.
	 */
	public void copyFrom(PointEntity p) {
		this.entityId = p.entityId;
		
		x = p.x;
		y = p.y;
		z = p.z;
		
		name = p.name;
		blockName = p.blockName;
		groupPath = p.groupPath;
		pointType = p.pointType;
	}

	public double angleTo(PointEntity p) {
		// Uses dy over dx, so the angle is measured from +x and folded into 0..360; a target at
		// (-1,0) relative to this point gives 180.
		double dAngle = Math.atan2(p.y - y, p.x - x) * 180 / Math.PI;
		if (dAngle < 0) {
			dAngle += 360;
		}

		return dAngle;
	}

	public Point3D toPoint3d() {
		Point3D p = new Point3D();
		p.easting = x;
		p.northing = y;
		p.elevation = z;
		
		return p;
	}

	@Override
	public Point3D projectPoint(Point3D point) {
		return toPoint3d();
	}

	/** Distance of this point from the plane (signed as PlaneEquation.distanceTo). */
	public double distanceToPlane(PlaneEquation plane) {
		return plane.distanceTo(toPoint3d());
	}

	public double distance2d(PointEntity p) {
		return Math.sqrt(Math.pow(x - p.x, 2) + Math.pow(y - p.y, 2));
	}
	
	public double distance3d(PointEntity p) {
		return Math.sqrt(Math.pow(x - p.x, 2) + Math.pow(y - p.y, 2) + Math.pow(z - p.z, 2));
	}

	public String getName() {
		return name;
	}

	@Override
	public long drawEntity(boolean bDraw3D, int color) {
	    long entityID = 0;

		int nColor = 0;
		if (!this.blockName.isEmpty() && AppHelper.getConfig().isBlockSymbolEnabled()) {
			CodeLibrary codelibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
			StyledFeature code = codelibrary != null ? codelibrary.findFeature(this.blockName) : null;
			if (code != null) {
				
				// 符号字符位图绘制绘制
	    		if (null !=  code.pen) {
					// A block id of 0 means the block is absent, which leaves entityID at 0 and
					// falls through to the plain point.
					long blockId = MxFunction.getCurrentDatabase().getBlockTable().getAt(this.blockName);
		    		if (0 != blockId) {
						int blockColor = code.pen.getColor();
						// Splits a packed 0xRRGGBB value into channels; 0xFF8000 gives {255, 128,
						// 0}.
						MxLibDraw.setDrawColor(new long[]{(blockColor >> 16) & 0xff, (blockColor >> 8) & 0xff, blockColor & 0xff});
						
			            // y is passed first and x second, matching drawPoint below. Elevation is
			            // only applied afterwards, through the reference's position, when bDraw3D
			            // is set.
			            entityID = MxLibDraw.drawBlockReference2(roundDistance(y), roundDistance(x), blockId, 1.0, 0);

				        // 获取新创建图块参照对象
				        McDbBlockReference blockRef = new McDbBlockReference(entityID);
				        McGePoint3d pos = blockRef.position();
						if (bDraw3D) {
				        	pos.z = roundDistance(this.z);
						}
				        blockRef.setPosition(pos);
		    		}
	    		} else {
		    		// 取符号点颜色索引
					nColor = code.lineColor;
	    		}
			}
		}
		
		if (0 == entityID) {
			if (nColor != 0) {
				MxLibDraw.setDrawColor(splitColor(nColor));
			}
	
			entityID = MxLibDraw.drawPoint(roundDistance(y), roundDistance(x), bDraw3D ? roundDistance(z) : 0);
	        McDbEntity entity = new McDbPoint(entityID);
	        // Without a code color, the point gets color index 256 in place of the current draw
	        // color.
	        if (nColor == 0) {
	        	entity.setColorIndex(256);
	        }
		}

        return entityID;
	}

	@Override
	public Point3D getAnchorPoint() {
		Point3D ptResult = new Point3D();
		ptResult.easting = x;
		ptResult.northing = y;
		ptResult.elevation = z;
	
		return ptResult;
	}
	
	@Override
    public boolean intersectsGeometry(Geometry geom) {
		// Treats the geometry's first and third coordinates as opposite corners of an axis-aligned
		// box. Fewer than four coordinates means no hit.
		Coordinate[] pCoors = geom.getCoordinates();
		if (pCoors == null || pCoors.length < 4) {
			return false;
		}

		if (x < pCoors[0].x 
				|| x > pCoors[2].x 
				|| y < pCoors[0].y 
				|| y > pCoors[2].y) {
			return false;
		}

		return true;
	}

	@Override
    public boolean containsRect(double minX, double maxX, double minY, double maxY) {
		// Inclusive bounds test on the raw coordinate that ignores drawStyle, unlike intersects.
		if (x < minX || x > maxX|| y < minY || y > maxY) {
			return false;
		}

		return true;
	}

	@Override
	public boolean fillStakeNode(double stakeX, double stakeY, tagStakeNode pStakeNode) {
		return false;
	}
}
