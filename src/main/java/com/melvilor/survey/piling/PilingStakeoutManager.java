/*
 * Keeps the ordered list of points chosen for piling stakeout, tracks which one is current, works
 * out the offsets from a measured target position to that point, and draws everything on a map
 * canvas. reloadPoints fills the list from the project database, and currentIndex indexes into it,
 * with -1 meaning no current point. The selection and navigation methods change currentIndex and
 * then call refreshCurrentPoint, which clears stakeResult and either recenters the map or
 * recomputes the offsets. updateStakeResult stores the latest target in targetX/Y/Z, which draw
 * and expandBounds read. draw also fills visibleIndices, which findPointsNear searches, so hit
 * testing follows the last drawn frame.
 */
package com.melvilor.survey.piling;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.alpha.surpro.R;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.config.PilingStakeoutConfig;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.SurveyRecord;

import app.cad.entity.DrawableElement;
import app.cad.entity.PointEntity;
import app.cad.entity.PointElement;
import app.cad.entity.Point3D;
import app.map.MapTransform;

import java.util.ArrayList;

/**
 * Only one instance is shared; getInstance creates it lazily on first call, with no locking.
 */
public class PilingStakeoutManager
{
	/**
	 * The list order defines the indices used by currentIndex, visibleIndices and the
	 * next/previous navigation.
	 */
	private ArrayList<PointElement>	points	   = new ArrayList<PointElement>();

	/**
	 * Decoded from resources on the first draw that needs it, then reused for every later frame.
	 */
	private Bitmap flagBitmap = null;
	/**
	 * Indices into points that fell inside the widened viewport during the last draw, stored from
	 * the highest index to the lowest.
	 */
	ArrayList<Integer>     visibleIndices     = new ArrayList<Integer>();

	private Paint          paint       = null;

	/**
	 * Must be adjusted whenever points changes; reloadPoints does not touch it, so after a reload
	 * it may refer to a different point or fall out of range.
	 */
	private int            currentIndex     = -1;
	/**
	 * draw replaces this with the transform it is given; refreshCurrentPoint only recenters the
	 * map while this is still the shared instance.
	 */
	private MapTransform  coordTransform = MapTransform.getInstance();
	/**
	 * Set to null by refreshCurrentPoint and rebuilt by updateStakeResult, so it is null between a
	 * change of point and the next update.
	 */
	tagStakeResult         stakeResult = null;
	/**
	 * Last target passed to updateStakeResult; a position whose |x|+|y| is not above 0.0001 is
	 * treated everywhere as no target.
	 */
	private double         targetX	   = 0.0;
	private double         targetY	   = 0.0;
	private double         targetZ	   = 0.0;

	private static PilingStakeoutManager instance;

	public static PilingStakeoutManager getInstance()
	{
		if (instance == null)
		{
			instance = new PilingStakeoutManager();
		}
		return instance;
	}

	/**
	 * The index is reset before the list is cleared, so refreshCurrentPoint finds no current point
	 * and only nulls stakeResult; the next getPoints or selection reloads from the database
	 * because the list is empty.
	 */
	public void clearPoints()
	{
		currentIndex = -1;
		points.clear();
		refreshCurrentPoint();
	}

	/**
	 * Removes only the first match. Decrementing currentIndex when an earlier entry goes keeps it
	 * on the same point: with current 5 and entry 2 removed, current becomes 4. If the current
	 * entry itself is removed, the index now names the following point, or nothing if it was last.
	 */
	public void removePointById(long id)
	{
		for (int i = 0; i < points.size(); i++)
		{
			if (points.get(i).getEntityId() == id)
			{
				points.remove(i);
				if (i < currentIndex)
				{
					currentIndex--;
				}
				break;
			}
		}
	}

	/**
	 * Returns the first point whose summed absolute differences in x, y and z are below 0.0001, or
	 * null if none matches.
	 */
	public PointElement findPoint(double lfX, double lfY, double lfH)
	{
		for (int i = 0; i < points.size(); i++)
		{
			PointElement tempPoint = points.get(i);
			if (Math.abs(tempPoint.x - lfX) + Math.abs(tempPoint.y - lfY) + Math.abs(tempPoint.z - lfH) < 0.0001)
			{
				return tempPoint;
			}
		}

		return null;
	}

	/**
	 * Grows an extent held in one-element arrays. isInit says whether the arrays already hold a
	 * valid extent; each point's clipToRect receives it and returns the updated flag. Note that
	 * clipToRect takes minX, maxX, minY, maxY in that order. With no points and a target at (10,
	 * 20), all four arrays become 10 or 20 and true is returned.
	 */
	public boolean expandBounds(double[] limitMinX, double[] limitMinY, double[] limitMaxX, double[] limitMaxY, boolean isInit)
	{
		for (int i = 0; i < points.size(); i++)
		{
			isInit = points.get(i).clipToRect(limitMinX, limitMaxX, limitMinY, limitMaxY, isInit);
		}

		if (Math.abs(targetX) + Math.abs(targetY) > 0.0001)
		{
			if (!isInit)
			{
				limitMinX[0] = limitMaxX[0] = targetX;
				limitMinY[0] = limitMaxY[0] = targetY;
				isInit = true;
			}
			else
			{
				limitMinX[0] = Math.min(limitMinX[0], targetX);
				limitMaxX[0] = Math.max(limitMaxX[0], targetX);
				limitMinY[0] = Math.min(limitMinY[0], targetY);
				limitMaxY[0] = Math.max(limitMaxY[0], targetY);
			}
		}

		return isInit;
	}

	/**
	 * Reloads lazily when empty and returns the internal list itself, so callers see, and can
	 * alter, the manager's own data.
	 */
	public ArrayList<PointElement> getPoints()
	{
		if (points.size() <= 0)
		{
			reloadPoints();
		}

		return points;
	}

	public tagStakeResult getStakeResult()
	{
		return stakeResult;
	}

	/**
	 * Guards against -1 and against an index left stale by removals or reloads.
	 */
	public PointElement getCurrentPoint()
	{
		return (currentIndex >= 0 && currentIndex < points.size()) ? points.get(currentIndex) : null;
	}

	/**
	 * Replaces the whole list from the database. Each record maps north to x, east to y and height
	 * to z. The record's extraType becomes the point's flags.
	 */
	public void reloadPoints()
	{
		final ArrayList<PointRecord3> records = com.melvilor.project.data.ProjectDatabase.getInstance().getStakedPoints();

		points.clear();
		for (PointRecord3 record : records)
		{
			PointElement cadPoint = new PointElement();

			cadPoint.setEntityId(record.recordId);
			cadPoint.name = record.name;
			cadPoint.blockName = record.code;
			cadPoint.pointType = record.getPointType();

			tagNEhCoord coord = record.getNehCoord();
			cadPoint.x = coord.getNorth();
			cadPoint.y = coord.getEast();
			cadPoint.z = coord.getHeight();
			cadPoint.flags = record.extraType;

			// The stored style record is fetched only when any of bits 0x10, 0x20 or 0x40 is set,
			// and only applied if it is a PointStyle.
			if ((cadPoint.flags & (0x10 | 0x20 | 0x40)) > 0)
			{
				SurveyRecord pointStyle = com.melvilor.project.data.ProjectDatabase.getInstance().getPointRecord(record.recordId);
				if (pointStyle instanceof PointStyle)
				{
					cadPoint.settings.setRecord(pointStyle);
				}
			}

			points.add(cadPoint);
		}
	}

	/**
	 * Above this many visible points, draw thins out the full symbols.
	 */
	static final int	MAX_VISIBLE_POINTS_A = 500;

	public void draw(Canvas canvas, MapTransform projectToScreen, float symbolSize_mm)
	{
		// Remembered so refreshCurrentPoint can tell whether a non-shared transform is in use.
		coordTransform = projectToScreen;

		if (paint == null)
		{
			paint = new Paint();
			paint.setAntiAlias(false);
		}

		paint.setTextSize(symbolSize_mm * 10);
		paint.setStrokeWidth(com.melvilor.base.AppHelper.dpToPx(1));
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLUE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);

		// bounds[0] and bounds[2] are the x limits and bounds[1] and bounds[3] the y limits of the
		// clip area in project coordinates.
		double bounds[] = projectToScreen.rectToCoordBounds(canvas.getClipBounds());

		visibleIndices.clear();
		// The test window is widened by half its size on each side: an x range of 100..200 is
		// tested as 50..250, so points just off screen are kept for the next frame. Walking
		// backwards makes visibleIndices descend.
		for (int i = points.size() - 1; i >= 0; i--)
		{
			PointElement cadPoint = points.get(i);

			if (cadPoint.containsRect(bounds[0] - (bounds[2] - bounds[0]) / 2, bounds[2] + (bounds[2] - bounds[0]) / 2, bounds[1] - (bounds[3] - bounds[1]) / 2, bounds[3] + (bounds[3] - bounds[1]) / 2))
			{
				visibleIndices.add(i);
			}
		}

		com.melvilor.device.location.LiveLocationCache.getInstance().isFixRecent();

		PointElement currentPoint = getCurrentPoint();

		ArrayList<Integer> elementsToDraw = new ArrayList<>();
		// The first 20 visible entries are always drawn in full. After that, only positions
		// divisible by step get full symbols, and the rest get small dots. For example, with 1200
		// visible points, step = (1200+499)/500 = 3, so about one in three is drawn in full.
		if (visibleIndices.size() > MAX_VISIBLE_POINTS_A)
		{
			int totalVisible = visibleIndices.size();
			int sampleCount = 20;

			int step = (totalVisible + MAX_VISIBLE_POINTS_A - 1) / MAX_VISIBLE_POINTS_A;

			for (int i = 0; i < sampleCount; i++)
			{
				int index = visibleIndices.get(i);
				elementsToDraw.add(index);
			}

			// Too many points: draw only every step-th one in full, the rest as plain dots
			for (int i = sampleCount; i < totalVisible; i++)
			{
				if (i % step == 0)
				{
					elementsToDraw.add(visibleIndices.get(i));
				}
				else
				{
					int index = visibleIndices.get(i);
					PointElement cadPoint = points.get(index);

					// The current point gets no dot because it is drawn separately on top.
					boolean isCurrentPoint = (currentPoint != null && currentPoint.getEntityId() == cadPoint.getEntityId());
					if (isCurrentPoint)
					{
						continue;
					}

					if ((cadPoint.flags & 0x40) > 0)
					{
						paint.setColor(Color.GREEN);
					}
					else
					{
						paint.setColor(Color.RED);
					}

					Point ptScreen = projectToScreen.coordToScreen(cadPoint.x, cadPoint.y);
					float drawSize = symbolSize_mm;
					canvas.drawCircle(ptScreen.x, ptScreen.y, drawSize, paint);
				}
			}
		}
		else
		{
			elementsToDraw.addAll(visibleIndices);
		}

		// Walking elementsToDraw backwards reverses the descending order, so points are drawn by
		// ascending index and higher indices end up on top.
		for (int i = elementsToDraw.size() - 1; i >= 0; i--)
		{
			PointElement cadPoint = points.get(elementsToDraw.get(i));

			// Skipped here because the current point is drawn last in its own colours.
			boolean isCurrentPoint = (currentPoint != null && currentPoint.getEntityId() == cadPoint.getEntityId());
			if (isCurrentPoint)
			{
				continue;
			}

			Point ptScreen = projectToScreen.coordToScreen(cadPoint.x, cadPoint.y);

			// The symbol comes from the piling config unless the point's own style has a
			// non-negative symbolType, whose low byte is then used. An id of 1 draws a square
			// rotated by the azimuth; any other id draws a circle.
			int point_symbol_id = PilingStakeoutConfig.getInstance().getPilingType();
			double point_symbol_rotation = PilingStakeoutConfig.getInstance().getPilingAzimuth();
			double point_symbol_size	 = PilingStakeoutConfig.getInstance().getPilingLength();
			PointStyle pointCADStyle        = cadPoint.settings;
			if (pointCADStyle.symbolType >= 0)
			{
				point_symbol_id       = pointCADStyle.symbolType & 0xff;
				point_symbol_rotation = pointCADStyle.rotation;
				point_symbol_size	  = pointCADStyle.size;
			}

			// The default size is ten times symbolSize_mm. When a symbol name is configured, the
			// size is half the pile length in screen units, clamped to between 1 and 30 times
			// symbolSize_mm. With symbolSize_mm 3, a scaled size of 150 becomes 90, and 2 becomes
			// 3.
			float drawSize = symbolSize_mm * 10;
			if (!PilingStakeoutConfig.getInstance().getSymbolName().isEmpty())
			{
				float scaledSize = projectToScreen.toScreenLengthY(point_symbol_size / 2.0);
				if (scaledSize < symbolSize_mm)
				{
					drawSize = symbolSize_mm;
				}
				else if (scaledSize > symbolSize_mm * 30)
				{
					drawSize = symbolSize_mm * 30;
				}
				else
				{
					drawSize = scaledSize;
				}
			}

			// Points with bit 0x40 set get a grey filled symbol under a green outline; all others
			// get only a red outline.
			if ((cadPoint.flags & 0x40) > 0)
			{
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.GRAY);

				if (point_symbol_id == 1)
				{
					canvas.save();
					canvas.rotate((float) point_symbol_rotation, ptScreen.x, ptScreen.y);
					canvas.drawRect(new RectF(ptScreen.x  - drawSize, ptScreen.y - drawSize, ptScreen.x + drawSize, ptScreen.y + drawSize), paint);
					canvas.restore();
				}
				else
				{
					canvas.drawCircle(ptScreen.x, ptScreen.y, drawSize, paint);
				}
				paint.setColor(Color.GREEN);
			}
			else
			{
				paint.setColor(Color.RED);
			}

			paint.setStyle(Paint.Style.STROKE);
			if (point_symbol_id == 1)
			{
				canvas.save();
				canvas.rotate((float) point_symbol_rotation, ptScreen.x, ptScreen.y);
				canvas.drawRect(new RectF(ptScreen.x  - drawSize, ptScreen.y - drawSize, ptScreen.x + drawSize, ptScreen.y + drawSize), paint);
				canvas.restore();
			}
			else
			{
				canvas.drawCircle(ptScreen.x, ptScreen.y, drawSize, paint);
			}

			// The flag icon is drawn only for points whose isFlagged() is false.
			if (!cadPoint.isFlagged())
			{
				if (null == flagBitmap)
				{
					flagBitmap = BitmapFactory.decodeResource(com.melvilor.base.AppHelper.appContext.getResources(), R.drawable.stakeout_flag_red_24);
				}

				if (null != flagBitmap)
				{
					Bitmap bitmap = flagBitmap;
					// The bitmap's left edge sits half a size left of the centre, and its bottom
					// sits half a size below it.
					canvas.drawBitmap(bitmap, ptScreen.x - 0.5f * drawSize, ptScreen.y - bitmap.getHeight() + 0.5f * drawSize, paint);
				}
			}

			paint.setTextSize(drawSize);
			paint.setColor(Color.BLUE);
			paint.setStyle(Paint.Style.FILL);
			// The label is centred horizontally, with its baseline half a size below the point.
			canvas.drawText(cadPoint.name, ptScreen.x, ptScreen.y + 0.5f * drawSize, paint);
		}

		// The target marker is always drawn, at the origin when no target has been set.
		Point ptScreen = projectToScreen.coordToScreen(targetX, targetY);
		paint.setStrokeWidth(com.melvilor.base.AppHelper.dpToPx(2));

		// Chosen the same way as for other points, but from the current point's style, and reused
		// for the target marker below.
		int point_symbol_id = PilingStakeoutConfig.getInstance().getPilingType();
		double point_symbol_rotation = PilingStakeoutConfig.getInstance().getPilingAzimuth();
		double point_symbol_size	 = PilingStakeoutConfig.getInstance().getPilingLength();
		if (currentPoint != null)
		{
			PointStyle pointCADStyle = currentPoint.settings;
			if (pointCADStyle.symbolType >= 0)
			{
				point_symbol_id = pointCADStyle.symbolType & 0xff;
				point_symbol_rotation = pointCADStyle.rotation;
				point_symbol_size	  = pointCADStyle.size;
			}
		}

		float drawSize = symbolSize_mm * 10;
		if (!PilingStakeoutConfig.getInstance().getSymbolName().isEmpty())
		{
			float scaledSize = projectToScreen.toScreenLengthY(point_symbol_size / 2.0);
			if (scaledSize < symbolSize_mm)
			{
				drawSize = symbolSize_mm;
			}
			else if (scaledSize > symbolSize_mm * 30)
			{
				drawSize = symbolSize_mm * 30;
			}
			else
			{
				drawSize = scaledSize;
			}
		}

		// The current point is drawn after the others so it stays on top: a blue outline and a red
		// label at 1.2 times the size.
		Point currentPointScreen = null;
		if (currentPoint != null)
		{
			currentPointScreen = projectToScreen.coordToScreen(currentPoint.x, currentPoint.y);

			if ((currentPoint.flags & 0x40) > 0)
			{
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.GRAY);

				if (point_symbol_id == 1)
				{
					canvas.save();
					canvas.rotate((float) point_symbol_rotation, currentPointScreen.x, currentPointScreen.y);
					canvas.drawRect(new RectF(currentPointScreen.x  - drawSize, currentPointScreen.y - drawSize, currentPointScreen.x + drawSize, currentPointScreen.y + drawSize), paint);
					canvas.restore();
				}
				else
				{
					canvas.drawCircle(currentPointScreen.x, currentPointScreen.y, drawSize, paint);
				}
			}

			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLUE);
			if (point_symbol_id == 1)
			{
				canvas.save();
				canvas.rotate((float) point_symbol_rotation, currentPointScreen.x, currentPointScreen.y);
				canvas.drawRect(new RectF(currentPointScreen.x  - drawSize, currentPointScreen.y - drawSize, currentPointScreen.x + drawSize, currentPointScreen.y + drawSize), paint);
				canvas.restore();
			}
			else
			{
				canvas.drawCircle(currentPointScreen.x, currentPointScreen.y, drawSize, paint);
			}

			paint.setColor(Color.RED);
			paint.setTextSize(drawSize * 1.2f);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText(currentPoint.name, currentPointScreen.x, currentPointScreen.y + 0.5f * drawSize, paint);
		}

		// Paint is in fill style on every path reaching here, so the inner shape at 0.6 size, in
		// the map's point colour, covers the red outer shape and leaves a red ring. The square
		// variant turns with the device heading.
		if (point_symbol_id == 1)
		{
			canvas.save();
			canvas.rotate((float)com.melvilor.device.location.LiveLocationCache.getInstance().getHeading(), ptScreen.x, ptScreen.y);

			paint.setColor(Color.RED);
			canvas.drawRect(new RectF(ptScreen.x  - drawSize, ptScreen.y - drawSize, ptScreen.x + drawSize, ptScreen.y + drawSize), paint);
			paint.setColor(projectToScreen.getPointDigits());
			canvas.drawRect(new RectF(ptScreen.x  - drawSize * 0.6f, ptScreen.y - drawSize * 0.6f,
					ptScreen.x + drawSize * 0.6f, ptScreen.y + drawSize * 0.6f), paint);
			canvas.restore();
		}
		else
		{
			paint.setColor(Color.RED);
			canvas.drawCircle(ptScreen.x, ptScreen.y, drawSize, paint);

			paint.setColor(projectToScreen.getPointDigits());
			canvas.drawCircle(ptScreen.x, ptScreen.y, drawSize * 0.6f, paint);
		}

		paint.setStrokeWidth(com.melvilor.base.AppHelper.dpToPx(1));

		// A crosshair 0.8 sizes long marks the exact target position.
		paint.setColor(projectToScreen.getLineDigits());
		canvas.drawLine(ptScreen.x - drawSize * 0.4f, ptScreen.y, ptScreen.x + drawSize * 0.4f, ptScreen.y, paint);
		canvas.drawLine(ptScreen.x, ptScreen.y - drawSize * 0.4f, ptScreen.x, ptScreen.y + drawSize * 0.4f, paint);

		paint.setStrokeWidth(1.0f);
		paint.setColor(Color.RED);
		// Joins the target to the current point so the user can see the direction to walk.
		if (currentPointScreen != null)
		{
			canvas.drawLine(ptScreen.x, ptScreen.y, currentPointScreen.x, currentPointScreen.y, paint);
		}

		// A filled triangle above the marker, rotated by the device heading: the tip is 2.6 sizes
		// out and the base 1.2 sizes out.
		canvas.save();
		canvas.rotate((float) com.melvilor.device.location.LiveLocationCache.getInstance().getHeading(), ptScreen.x, ptScreen.y);
		Path arrowPath = new Path();
		arrowPath.moveTo(ptScreen.x, ptScreen.y - drawSize * 2.6f);
		arrowPath.lineTo(ptScreen.x - drawSize * 0.5f, ptScreen.y - drawSize * 1.2f);
		arrowPath.lineTo(ptScreen.x + drawSize * 0.5f, ptScreen.y - drawSize * 1.2f);
		arrowPath.lineTo(ptScreen.x, ptScreen.y - drawSize * 2.6f);

		canvas.drawPath(arrowPath, paint);
		canvas.restore();
	}

	/**
	 * Returns null when there is no transform or view. Otherwise it tests only points that the
	 * last draw found visible, against a box around the tap sized by the map's symbol size. It
	 * returns at most 10 points, in ascending index order.
	 */
	public ArrayList<PointEntity> findPointsNear(PointF ptScreen, MapTransform projectToScreen)
	{
		if (projectToScreen == null)
		{
			return null;
		}

		if (projectToScreen.getViewBounds() == null)
		{
			return null;
		}

		float projectScale = projectToScreen.getSymbolSize();

		double[] pointA = projectToScreen.getSelectionBox(ptScreen.x, ptScreen.y, projectScale);

		ArrayList<PointEntity> activeEntities = new ArrayList<>();
		for (int i = visibleIndices.size() - 1; i >= 0; i--)
		{
			// The list may have shrunk since the last draw, so stale indices are skipped.
			if (visibleIndices.get(i) < points.size())
			{
				PointEntity cadPoint = points.get(visibleIndices.get(i));

				if (cadPoint.containsRect(pointA[0], pointA[2], pointA[1], pointA[3]))
				{
					activeEntities.add(cadPoint);
					if (activeEntities.size() >= 10)
					{
						break;
					}
				}
			}
		}

		return activeEntities;
	}

	/**
	 * Arrow mode is switched off first, because in that mode updateStakeResult replaces the
	 * current point with the one nearest the target on every update, undoing a manual choice.
	 */
	public boolean selectPoint(long point_ID)
	{
		if (StakeoutSettings.getInstance().isArrowEnabled())
		{
			StakeoutSettings.getInstance().setArrowEnabled(false);
			FunctionDispatcher.getInstance().refreshMenu();
		}

		return selectPointById(point_ID, true);
	}
	
	/**
	 * Clears the selection first, so any failure leaves no current point. A negative id is
	 * rejected only after the lazy reload.
	 */
	private boolean selectPointById(long point_ID, boolean isClickMode)
	{
		currentIndex = -1;

		if (points.size() <= 0)
		{
			reloadPoints();
		}

		if (point_ID < 0)
		{
			return false;
		}

		for (int i = 0; i < points.size(); i++)
		{
			if (point_ID == points.get(i).getEntityId())
			{
				currentIndex = i;

				refreshCurrentPoint();

				break;
			}
		}

		// Point not loaded yet: mark it for piling, add it and select it again
		if (currentIndex < 0 && isClickMode)
		{
			// The stake state written back is 16 combined with extraType after clearing bits 0x70
			// and masking to 16 bits; for example, 0x0145 becomes 0x0105 | 0x10 = 0x0115.
			PointRecord3 point = com.melvilor.project.data.ProjectDatabase.getInstance().getPoint(point_ID);
			if (null != point)
			{
				int flags = (null == point) ? 16 : 16 | (point.extraType & (0xFFFF & (~(0x70))));

				com.melvilor.project.data.ProjectDatabase.getInstance().updateStakeState(point_ID, flags);

				PointElement cadNewPoint = new PointElement();
				cadNewPoint.setEntityId(point.recordId);
				cadNewPoint.name = point.name;
				cadNewPoint.blockName = point.code;
				cadNewPoint.pointType = point.getPointType();
				tagNEhCoord coord = point.getNehCoord();
				cadNewPoint.x = coord.getNorth();
				cadNewPoint.y = coord.getEast();
				cadNewPoint.z = coord.getHeight();
				cadNewPoint.flags = point.extraType;

				if ((point.extraType & (0x10 | 0x20 | 0x40)) > 0)
				{
					SurveyRecord pointStyle = com.melvilor.project.data.ProjectDatabase.getInstance().getPointRecord(point.recordId);
					if (pointStyle instanceof PointStyle)
					{
						cadNewPoint.settings.setRecord(pointStyle);
					}
				}

				// After adding, the list is reloaded from the database rather than appended to
				// locally. The recursive call passes false, so there is at most one retry.
				com.melvilor.project.data.StakeoutPointManager.getInstance().addPoint(cadNewPoint);

				reloadPoints();
				return selectPointById(point_ID, false);
			}
		}

		return (currentIndex >= 0);
	}
	
	/**
	 * If the shared transform is in use, the map is centred on the new point. With a recent
	 * location fix, the device link is asked to refresh its report. Otherwise a stored target is
	 * used to recompute the offsets directly. Called from updateStakeResult, this re-entry finds
	 * the same nearest point and does not refresh again.
	 */
	private void refreshCurrentPoint() 
	{
		stakeResult = null;
		
		PointElement currentPoint = getCurrentPoint();
		if (currentPoint != null) 
		{
			if (coordTransform == MapTransform.getInstance()) 
			{
				tagNEhCoord coordPt = new tagNEhCoord();
				coordPt.setNorth(currentPoint.x);
				coordPt.setEast(currentPoint.y);
				coordPt.setHeight(currentPoint.z);
				coordTransform.updateCenter(coordPt, true);
			}
			
			if (com.melvilor.device.location.LiveLocationCache.getInstance().isFixRecent()) 
			{
				com.melvilor.device.command.DeviceLinkManager.getInstance().refreshReport();
			} 
			else if (Math.abs(targetX) + Math.abs(targetY) > 0.0001) 
			{
				updateStakeResult(targetX, targetY, targetZ);
			}
			
		}
	}

	/**
	 * Offsets are design minus target. For a current point at (100, 200) and a target at (97,
	 * 196), dN is 3, dE is 4, the distance is 5 and the azimuth is atan2(4, 3), about 53.13°, kept
	 * within 0..360.
	 */
	public tagStakeResult updateStakeResult(double fTargetX, double fTargetY, double fTargetZ) 
	{
		targetX = fTargetX;
		targetY = fTargetY;
		targetZ = fTargetZ;

		if (StakeoutSettings.getInstance().isArrowEnabled()) 
		{
			int nIndex = -1;
			// With an empty list, nIndex stays -1, currentIndex becomes -1 and the method returns
			// null.
			double lfMinimumDistance = 10000000000.0;

			PointEntity stakePoint = new PointEntity();
			stakePoint.x = fTargetX;
			stakePoint.y = fTargetY;
			stakePoint.z = fTargetZ;
			for (int i = 0; i < points.size(); ++i) 
			{
				double lfDistance = stakePoint.distance2d(points.get(i));
				if (lfDistance < lfMinimumDistance) 
				{
					lfMinimumDistance = lfDistance;
					nIndex = i;
				}
			}

			// Refreshing only on change prevents endless re-entry through refreshCurrentPoint.
			if (currentIndex != nIndex) 
			{
				currentIndex = nIndex;
				
				refreshCurrentPoint();
			}
		}

		PointElement currentPoint = getCurrentPoint();

		if (currentPoint == null) 
		{
			return null;
		}

		// The existing object is updated in place, so holders of the previous result see the new
		// values; only a change of point yields a new object.
		if (stakeResult == null) 
		{
			stakeResult = new tagStakeResult();
		}
		
		stakeResult.setIndex(currentIndex);
		stakeResult.setName(currentPoint.name);
		stakeResult.setDeltaNorth(currentPoint.x - fTargetX);
		stakeResult.setDeltaEast(currentPoint.y - fTargetY);
		stakeResult.setDeltaHeight(currentPoint.z - fTargetZ);
		stakeResult.setDesignHeight(currentPoint.z);

		double lfDistance = Math.sqrt(Math.pow(fTargetX - currentPoint.x, 2) + Math.pow(fTargetY - currentPoint.y, 2));

		double lfAzimuth = Math.atan2(stakeResult.getDeltaEast(), stakeResult.getDeltaNorth()) * 180 / Math.PI;
		if (lfAzimuth < 0) 
		{
			lfAzimuth += 360.0;
		}

		stakeResult.setDistance(lfDistance);
		stakeResult.setAzimuth(lfAzimuth);

		// Offsets rotated by the coordinate system's rotation angle (radians)
		double lfAzAdd = CoordSystemManager2.getInstance().getRotationAngle();
		stakeResult.setCorrectedDeltaNorth(stakeResult.getDeltaNorth() * Math.cos(lfAzAdd) + stakeResult.getDeltaEast() * Math.sin(lfAzAdd));
		stakeResult.setCorrectedDeltaEast(-stakeResult.getDeltaNorth() * Math.sin(lfAzAdd) + stakeResult.getDeltaEast() * Math.cos(lfAzAdd));
		stakeResult.setCorrectedAzimuth(com.melvilor.base.NumberParser.normalizeAngle(stakeResult.getAzimuth() -  lfAzAdd / Math.PI * 180));

		if (stakeResult != null) 
		{
			// Split the distance into components relative to the device heading
			double lfTargetAzimuth = com.melvilor.device.location.LiveLocationCache.getInstance().getHeading();
			double ldAzimuth_diff = stakeResult.getAzimuth() - lfTargetAzimuth;
			if (!(ldAzimuth_diff > 0.0)) 
			{
				ldAzimuth_diff += 360.0;
			}

			double ldAzimuth_rad = ldAzimuth_diff;

			ldAzimuth_rad = ldAzimuth_rad * Math.PI / 180.0 + 0.0;

			double lfLength = stakeResult.getDistance();

			double lfE = Math.cos(ldAzimuth_rad) * lfLength;
			double lfN = Math.sin(ldAzimuth_rad) * lfLength;

			stakeResult.setDeltaForward(lfE);
			stakeResult.setDeltaRight(lfN);
		}

		if (StakeoutSettings.getInstance().isAutoZoom()) 
		{
			FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_ALL.getId());
		}

		return stakeResult;
	}

	/**
	 * Moves to the point nearest the target, skipping flagged points when the config asks for it.
	 * It returns true when the move is blocked (the prompt is shown) or a point is found, and
	 * false when no candidate exists.
	 */
	public boolean moveToNearestPoint() 
	{
		final PointElement currentPoint = getCurrentPoint();
		
		// Piling of the current point has not been finished yet
		if (currentPoint != null && ((currentPoint.flags & 0x60) == (0x20))) 
		{
			com.melvilor.base.AppHelper.showToast(com.melvilor.base.AppHelper.getStringById(R.string.string_prompt_finish_current_piling));
			return true;
		}
		
		Point3D targetPoint = new Point3D();
		targetPoint.easting = targetX;
		targetPoint.northing = targetY;
		targetPoint.elevation = targetZ;

		int targetIndex = -1;
		double distance_min = 10000000000.0;
		for (int i = 0; i < points.size(); ++i) 
		{
			if (PilingStakeoutConfig.getInstance().isSkipStakedPoint() && points.get(i).isFlagged()) 
			{
				continue;
			}
			
			final double distanceByXY = points.get(i).getDistanceTo(targetPoint);
			if (distanceByXY < distance_min) 
			{
				distance_min = distanceByXY;
				targetIndex = i;
			}
		}

		if (targetIndex >= 0) 
		{
			if (targetIndex != currentIndex) 
			{
				currentIndex = targetIndex;
				
				refreshCurrentPoint();
			}

			return true;
		}

		return false;
	}

	/**
	 * In skip mode, the search runs forward from the next index and then wraps from 0 up to, but
	 * not including, the current one, so the current point is never picked. If nothing qualifies,
	 * it stays put and reports whether the current point is unflagged. For example, with 5 points,
	 * current 3 and point 4 flagged, index 0 is chosen if it is unflagged.
	 */
	public boolean moveToNextPoint() 
	{
		final PointElement currentPoint = getCurrentPoint();
		
		if (currentPoint != null && ((currentPoint.flags & 0x60) == (0x20))) 
		{
			com.melvilor.base.AppHelper.showToast(com.melvilor.base.AppHelper.getStringById(R.string.string_prompt_finish_current_piling));
			return false;
		}
		
		if (PilingStakeoutConfig.getInstance().isSkipStakedPoint()) 
		{
			int nIndex = -1;
			for (int i = currentIndex + 1; i < points.size(); ++i) 
			{
				if (!points.get(i).isFlagged()) 
				{
					nIndex = i;
					break;
				}
			}

			if (nIndex < 0) 
			{
				for (int i = 0; i < currentIndex; ++i) 
				{
					if (!points.get(i).isFlagged()) 
					{
						nIndex = i;
						break;
					}
				}
			}

			if (nIndex >= 0) 
			{
				currentIndex = nIndex;
				
				refreshCurrentPoint();

				return true;
			} 
			else 
			{
				PointElement selectedPoint = getCurrentPoint();
				return (selectedPoint != null && !selectedPoint.isFlagged());
			}
		} 
		else 
		{
			// Wraps from the last point to the first. With an empty list, the index ends at 0 and
			// getCurrentPoint yields null.
			currentIndex++;
			if (currentIndex >= points.size()) 
			{
				currentIndex = 0;
			}
			
			refreshCurrentPoint();
			
			return true;
		}
	}

	/**
	 * Mirrors moveToNextPoint, searching backwards and then wrapping from the end down to just
	 * after the current index. Starting from -1, the wrap loop covers the whole list.
	 */
	public boolean moveToPreviousPoint() 
	{
		final PointElement currentPoint = getCurrentPoint();
		
		if (currentPoint != null && ((currentPoint.flags & 0x60) == (0x20))) 
		{
			com.melvilor.base.AppHelper.showToast(com.melvilor.base.AppHelper.getStringById(R.string.string_prompt_finish_current_piling));
			return false;
		}
		
		if (PilingStakeoutConfig.getInstance().isSkipStakedPoint()) 
		{
			int nIndex = -1;
			for (int i = currentIndex - 1; i >= 0; --i) 
			{
				if (!points.get(i).isFlagged()) 
				{
					nIndex = i;
					break;
				}
			}

			if (nIndex < 0) 
			{
				for (int i = points.size() - 1; i > currentIndex; --i) 
				{
					if (!points.get(i).isFlagged()) 
					{
						nIndex = i;
						break;
					}
				}
			}

			if (nIndex >= 0) 
			{
				currentIndex = nIndex;
				
				refreshCurrentPoint();

				return true;
			} 
			else 
			{
				PointElement selectedPoint = getCurrentPoint();
				return (selectedPoint != null && !selectedPoint.isFlagged());
			}
		} 
		else 
		{
			// Wraps from the first point to the last. With an empty list, the index ends at -1.
			currentIndex--;
			if (currentIndex < 0) 
			{
				currentIndex = points.size() - 1;
			}
			
			refreshCurrentPoint();
			
			return true;
		}
	}
}
