/*
 * Stakes out a measured target against the polyline of points held by the parent line and turns
 * the result into map drawing and audible guidance. computeStakeOut finds the segment, or failing
 * that the vertex, nearest the target and fills one shared result with mileage, signed offset,
 * height and deltas. drawOn, expandBounds and getStakeResult read that result and the stored
 * target, so computeStakeOut must run first. clear and clearStakeResult drop the result.
 * speakState carries across drawOn calls so each spoken prompt fires once when its distance band
 * changes.
 */
package com.melvilor.survey.electric;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.IniFile;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.ElectricLineStakeoutConfig;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.setting.SpeechAnnouncer;
import com.melvilor.survey.StakeoutAlarmManager;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.display.DisplayItemFormatter;

import survey.geometry.SurveyMode;
import app.cad.entity.PointEntity;
import app.map.MapTransform;

public class StakeoutDisplay extends ElectricLine
{
	/**
	 * Allocated once by computeStakeOut and then overwritten in place, so the object returned by
	 * getStakeResult changes on the next computation.
	 */
	private tagStakeResult	stakeResult	= null;
	/**
	 * Last target passed to computeStakeOut, read by drawOn and expandBounds.
	 */
	private double	targetX		= 0.0f;
	private double	targetY		= 0.0f;

	/**
	 * Distance band of the last spoken prompt: 3 is inside the prompt range, 2 inside twice it, 1
	 * inside three times it, 0 deviated. The start value 100 is 10 or more, so no deviation
	 * message is spoken before any band has been entered.
	 */
	private int		speakState	= 100;

	/**
	 * Created on the first getInstance call and returned from then on.
	 */
	private static StakeoutDisplay	s_fstakeoutData	= null;

	public static StakeoutDisplay getInstance()
	{
		if (null == s_fstakeoutData)
		{
			s_fstakeoutData = new StakeoutDisplay();
		}

		return s_fstakeoutData;
	}

	public StakeoutDisplay()
	{
		new IniFile();
	}

	/**
	 * Draws three lines parallel to first–last on each side, shifted perpendicular by 1, 2 and 3
	 * times lineDistance. For example 20 px gives copies at 20, 40 and 60 px. A spacing below
	 * 0.0001 draws nothing.
	 */
	private void drawChevrons(Canvas canvas, float lineDistance, Point first, Point last, Paint paint)
	{
		if (lineDistance < 0.0001)
		{
			return;
		}
		double deshAngle = 90.0f;
		deshAngle = deshAngle * Math.PI / 180.0;

		double angle = Math.atan2(last.y - first.y, last.x - first.x);

		double startAngle1 = angle - deshAngle;
		double startAngle2 = angle + deshAngle;

		for (int i = 0; i < 3; i++)
		{
			canvas.drawLine((float)(first.x + (i + 1) * lineDistance * Math.cos(startAngle1)),
					(float)(first.y + (i + 1) * lineDistance * Math.sin(startAngle1)),
					(float)(last.x + (i + 1) * lineDistance * Math.cos(startAngle1)),
					(float)(last.y + (i + 1) * lineDistance * Math.sin(startAngle1)), paint);

			canvas.drawLine((float)(first.x + (i + 1) * lineDistance * Math.cos(startAngle2)),
					(float)(first.y + (i + 1) * lineDistance * Math.sin(startAngle2)),
					(float)(last.x + (i + 1) * lineDistance * Math.cos(startAngle2)),
					(float)(last.y + (i + 1) * lineDistance * Math.sin(startAngle2)), paint);
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		stakeResult = null;
	}

	@Override
	public String getLineName()
	{
		// With no configured line file, the localized "none" text is shown in place of the
		// parent's name.
		if (ElectricLineStakeoutConfig.getInstance().getFilePath().isEmpty())
		{
			return AppHelper.getStringById(R.string.string_none);
		}

		return super.getLineName();
	}

	public void clearStakeResult()
	{
		stakeResult = null;
	}

	/**
	 * The arrays are one-element out-parameters. bInit says whether they already hold bounds; if
	 * not, the first point seeds them. The returned flag tells the caller whether seeding has
	 * happened.
	 */
	public boolean expandBounds(double[] minX, double[] minY, double[] maxX, double[] maxY, boolean bInit)
	{
		for (int i = 0; i < getPointCount(); i++)
		{
			PointEntity point = getPoint(i);
			if (bInit == false)
			{
				minX[0] = maxX[0] = point.x;
				minY[0] = maxY[0] = point.y;
				bInit = true;
			}
			else
			{
				minX[0] = Math.min(minX[0], point.x);
				maxX[0] = Math.max(maxX[0], point.x);

				minY[0] = Math.min(minY[0], point.y);
				maxY[0] = Math.max(maxY[0], point.y);
			}
		}

		// An offset still at computeStakeOut's 1e10 start value means no segment or vertex
		// matched. A target within 0.01 of the origin in |x|+|y| is also left out of the bounds.
		if (null != stakeResult && stakeResult.getOffset() < 1000000000.0
				&& (Math.abs(targetX) + Math.abs(targetY)) > 0.01)
		{
			minX[0] = Math.min(minX[0], targetX);
			maxX[0] = Math.max(maxX[0], targetX);

			minY[0] = Math.min(minY[0], targetY);
			maxY[0] = Math.max(maxY[0], targetY);
		}

		return bInit;
	}

	public tagStakeResult getStakeResult()
	{
		return stakeResult;
	}

	/**
	 * Azimuths run from current to previous and from next to current, and the result lies halfway
	 * between them. The first point uses the next-side azimuth alone and the last point uses the
	 * previous-side one. An index out of range gives 0.
	 */
	public double getBisectorAngle(int nIndex)
	{
		if (nIndex < 0 || nIndex >= getPointCount())
		{
			return 0.0;
		}

		PointEntity ptCurrent = getPoint(nIndex);
		PointEntity ptPrevious = nIndex > 0 ? getPoint(nIndex - 1) : null;
		PointEntity ptNext = (nIndex + 1) < getPointCount() ? getPoint((nIndex + 1)) : null;

		double dAngle1 = ptPrevious != null ? NumberParser.calcAzimuth(ptCurrent.x, ptCurrent.y, ptPrevious.x, ptPrevious.y) : 0.0;
		double dAngle3 = ptNext != null ? NumberParser.calcAzimuth(ptNext.x, ptNext.y, ptCurrent.x, ptCurrent.y) : 0.0;

		double dAngle2 = dAngle1;
		if (ptPrevious == null)
		{
			dAngle2 = dAngle3;
		}
		else if (ptNext != null)
		{
			// Bring the difference into (-180, 180] before halving
			double dDelta = dAngle3 - dAngle1;
			// Example: 350 and 30 give a delta of -320, wrapped to 40. Halving gives 350 + 20 =
			// 370, which the loop below folds to 10.
			if (dDelta > 180.0)
			{
				dDelta -= 360.0;
			}
			else if (dDelta < -180.0)
			{
				dDelta += 360.0;
			}
			dAngle2 += dDelta / 2.0;

			while (dAngle2 < 0.0)
			{
				dAngle2 += 360.0;
			}

			while (dAngle2 > 360.0)
			{
				dAngle2 -= 360.0;
			}
		}

		return dAngle2;
	}

	/**
	 * Start mileage plus the 2D lengths of every segment up to the vertex. With start 100 and
	 * segments 3 and 4, vertex 2 gives 107. An out-of-range index gives 0, not the start mileage.
	 */
	public double getChainageAt(int nStartPointId)
	{
		if (nStartPointId < 0 || nStartPointId >= getPointCount())
		{
			return 0.0;
		}

		double dDistance = getStartMileage();
		for (int i = 1; i < getPointCount() && i <= nStartPointId; i++)
		{
			PointEntity ptFirst = getPoint(i - 1);
			PointEntity ptSecond = getPoint(i);

			dDistance += ptFirst.distance2d(ptSecond);
		}

		return dDistance;
	}

	public void reloadFromProject()
	{
		// Passes the configured file path to the parent's loadFromString.
		loadFromString(ElectricLineStakeoutConfig.getInstance().getFilePath());
	}

	public void drawOn(Canvas canvas, MapTransform transform, float fScale)
	{
		Paint paint = new Paint();

		paint.setColor(Color.BLUE);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		paint.setTextSize(10.0f * fScale);

		paint.setColor(transform.getLineDigits());
		// -1 when there is no result, so every segment and label is drawn in the line colour.
		int nStakoutIndex = -1;

		if (stakeResult != null)
		{
			nStakoutIndex = stakeResult.getIndex();
		}

		Point ptLast = null;
		Point ptNext = null;

		for (int i = 0; i < getPointCount(); i++)
		{
			PointEntity pt = getPoint(i);

			Point point = transform.coordToScreen(pt.x, pt.y);

			if (ptLast != null)
			{
				// The segment starting at the staked index is skipped here and redrawn in red
				// below. Labels at both of its ends are skipped too.
				if (nStakoutIndex != i - 1)
				{
					canvas.drawLine(ptLast.x, ptLast.y, point.x, point.y, paint);
				}
			}

			if (nStakoutIndex != i && nStakoutIndex != i - 1)
			{
				paint.setColor(transform.getLineDigits());

				canvas.drawText(TextUtil.format2("%s", pt.name), point.x + 6, point.y - fScale, paint);
			}

			ptLast = point;
			// If the staked vertex has no successor, ptNext is left as the last vertex's screen
			// point, which the guidance lines use later.
			ptNext = ptLast;
		}

		if (nStakoutIndex >= 0)
		{
			PointEntity ptStart = getPoint(nStakoutIndex);
			PointEntity ptEnd = nStakoutIndex < getPointCount() - 1 ? getPoint(nStakoutIndex + 1) : null;

			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.FILL);
			// Vertex marker radius is half the scale, but never under 4 px.
			int size = (int)(fScale / 2.0f);
			if (size < 4)
			{
				size = 4;
			}

			ptLast = transform.coordToScreen(ptStart.x, ptStart.y);

			canvas.drawCircle(ptLast.x, ptLast.y, size, paint);

			if (ptEnd != null)
			{
				ptNext = transform.coordToScreen(ptEnd.x, ptEnd.y);

				canvas.drawCircle(ptNext.x, ptNext.y, size, paint);

				paint.setStrokeWidth(2.0f);
				canvas.drawLine(ptLast.x, ptLast.y, ptNext.x, ptNext.y, paint);

				canvas.drawText(ptEnd.name, ptNext.x + 6, ptNext.y - fScale, paint);
			}

			canvas.drawText(ptStart.name, ptLast.x + 6, ptLast.y - fScale, paint);
		}

		if (stakeResult != null && nStakoutIndex >= 0)
		{
			paint.setColor(Color.rgb(255, 0, 0));

			// The deltas were stored as line point minus target, so adding them back gives the
			// matched foot or vertex on the line.
			Point pt = transform.coordToScreen(targetX + stakeResult.getDeltaNorth(), targetY + stakeResult.getDeltaEast());

			// When the foot lies on the extension beyond an end of the line, a dashed line joins
			// it to the end vertex recorded in the result.
			if (stakeResult.isExtended())
			{
				Point ptExtend = transform.coordToScreen(stakeResult.getExtendX(), stakeResult.getExtendY());
				paint.setColor(Color.RED);
				paint.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 0));
				canvas.drawLine(ptExtend.x, ptExtend.y, pt.x, pt.y, paint);
				paint.setPathEffect(null);
			}

			Bitmap bitmap = BitmapFactory.decodeResource(AppHelper.currentActivity.getResources(), R.drawable.stakeout_flag_red_48);
			int size = (int)(fScale / 2.0f);
			canvas.drawBitmap(bitmap, pt.x - 5 * size, pt.y - bitmap.getHeight() + 7 * size, paint);

			paint.setColor(Color.rgb(255, 0, 255));
			Point ptTarget = transform.coordToScreen(targetX, targetY);
			// Magenta line from the target to its matched point on the line.
			canvas.drawLine(ptTarget.x, ptTarget.y, pt.x, pt.y, paint);

			// On a total-station device outside distance mode, only the markers are drawn, with no
			// alarms, speech or guidance lines.
			if (AppHelper.isTpsDevice() && SurveyPointLocator.getInstance().getMode() != SurveyMode.MODE_SURVEY_DISTANCE)
			{
				return;
			}

			paint.setColor(Color.rgb(0, 158, 219));

			double	dPromptRange	= StakeoutSettings.getInstance().getPromptRange();
			int		nAlertInterval	= 3500;

			// Inside the record range the alarm speeds up as the target closes. For example, 0.03
			// gives 2500 ms and 0.005 gives 500 ms. This band does not change speakState.
			if (stakeResult.getDistance() < StakeoutSettings.getInstance().getRecordRange())
			{
				if (stakeResult.getDistance() > 0.05)
				{
					nAlertInterval = 3500;
				}
				else if (stakeResult.getDistance() > 0.02)
				{
					nAlertInterval = 2500;
				}
				else if (stakeResult.getDistance() > 0.01)
				{
					nAlertInterval = 1500;
				}
				else
				{
					nAlertInterval = 500;
				}

				StakeoutAlarmManager.getInstance().alertWithInterval(10, nAlertInterval);

				paint.setColor(Color.rgb(46, 204, 113));
				// The prompt range, converted to screen length, spaces the guidance lines so each
				// step marks one prompt range from the segment.
				drawChevrons(canvas, transform.toScreenLengthY(dPromptRange), ptLast, ptNext, paint);
			}
			else if (stakeResult.getDistance() < dPromptRange)
			{
				// Inside the prompt range the alarm goes through alertByInterval, with intervals
				// from 10000 ms above 0.5 down to 2500 ms at 0.05 or less.
				if (stakeResult.getDistance() > 0.5)
				{
					nAlertInterval = 10000;
				}
				else if (stakeResult.getDistance() > 0.2)
				{
					nAlertInterval = 6000;
				}
				else if (stakeResult.getDistance() > 0.1)
				{
					nAlertInterval = 4500;
				}
				else if (stakeResult.getDistance() > 0.05)
				{
					nAlertInterval = 3500;
				}
				else
				{
					nAlertInterval = 2500;
				}

				StakeoutAlarmManager.getInstance().alertByInterval(10, nAlertInterval);

				// Spoken only when entering this band, since speakState is then set to 3.
				if (speakState != 3)
				{
					SpeechAnnouncer.getInstance().enqueueIfAllowed(AppHelper.getStringById(R.string.speak_stakeout_close_to_target));
				}

				speakState = 3;
				drawChevrons(canvas, transform.toScreenLengthY(dPromptRange), ptLast, ptNext, paint);
			}
			else if (stakeResult.getDistance() < dPromptRange * 2.0)
			{
				if (speakState != 2)
				{
					UnitType unit = ProjectManager.getInstance().getLengthUnit();
					// The announced distance is converted from meters into the project length unit
					// with its suffix appended.
					String text = AppHelper.getStringById(R.string.string_speak_stakeout_into)
							+ unit.fromMeters(dPromptRange * 2.0) + unit.getSuffix()
							+ AppHelper.getStringById(R.string.string_stakeout_prompt_range);
					SpeechAnnouncer.getInstance().enqueueIfAllowed(text);
				}

				speakState = 2;
				drawChevrons(canvas, transform.toScreenLengthY(dPromptRange), ptLast, ptNext, paint);
			}
			else if (stakeResult.getDistance() < dPromptRange * 3.0)
			{
				if (speakState != 1)
				{
					UnitType unit = ProjectManager.getInstance().getLengthUnit();
					String text = AppHelper.getStringById(R.string.string_speak_stakeout_into)
							+ unit.fromMeters(dPromptRange * 3.0) + unit.getSuffix()
							+ AppHelper.getStringById(R.string.string_stakeout_prompt_range);
					SpeechAnnouncer.getInstance().enqueueIfAllowed(text);
				}

				speakState = 1;
				drawChevrons(canvas, transform.toScreenLengthY(dPromptRange), ptLast, ptNext, paint);
			}
			else
			{
				// Only states 1 to 3 trigger the deviation message, and it is spoken once before
				// the state resets to 0. The direction or azimuth prompt below is issued on every
				// draw outside three prompt ranges.
				if (speakState != 0 && speakState < 10)
				{
					SpeechAnnouncer.getInstance().enqueueIfAllowed(AppHelper.getStringById(R.string.speak_stakeout_deviate_target));
					speakState = 0;
				}

				if (StakeoutSettings.getInstance().shouldPromptDirection())
				{
					SpeechAnnouncer.getInstance().speakDirection(stakeResult.getCorrectedDeltaNorth(), stakeResult.getCorrectedDeltaEast());
				}
				else
				{
					SpeechAnnouncer.getInstance().speakAzimuth(stakeResult.getDeltaNorth(), stakeResult.getDeltaEast());
				}
			}
		}
	}

	/**
	 * Stores the target and scans every segment, keeping the candidate with the smallest absolute
	 * offset. Returns the shared result object, whose index stays -1 and name "?" if nothing
	 * matched.
	 */
	public tagStakeResult computeStakeOut(double targetX, double targetY, double targetZ)
	{
		this.targetX = targetX;
		this.targetY = targetY;

		if (stakeResult == null)
		{
			stakeResult = new tagStakeResult();
		}
		stakeResult.setName("?");
		stakeResult.setIndex(-1);
		// This start offset is larger than any real one, so the first candidate always replaces
		// it.
		stakeResult.setOffset(10000000000.0);

		double dDistanceCumulated = getStartMileage();

		for (int i = 0; i < getPointCount() - 1; i++)
		{
			PointEntity pointStart = getPoint(i);
			PointEntity pointEnd = getPoint(i + 1);

			double dDistance = pointStart.distance2d(pointEnd);

			if (dDistance < 0.0001)
			{
				continue;
			}

			double dAzimuthAB = NumberParser.calcAzimuth(pointStart.x, pointStart.y, pointEnd.x, pointEnd.y);
			double dAzimuthAC = NumberParser.calcAzimuth(pointStart.x, pointStart.y, targetX, targetY) - dAzimuthAB;

			// Folds the relative angle into (0, 360], for example -30 into 330. Sine and cosine
			// are unchanged by this.
			dAzimuthAC = dAzimuthAC > 0.0 ? dAzimuthAC : (360.0 + dAzimuthAC);

			double dDistanceAC = Math.sqrt(
					(pointStart.x - targetX) * (pointStart.x - targetX) + (pointStart.y - targetY) * (pointStart.y - targetY));
			double dAxAC = dAzimuthAC * Math.PI / 180.0;
			// Along and across components of the start-to-target vector. A distance of 5 at a
			// relative angle of 30 gives dAy ≈ 4.33 along and dAx = 2.5 across.
			double dAy = dDistanceAC * Math.cos(dAxAC);
			double dAx = dDistanceAC * Math.sin(dAxAC);

			// Target projects onto this segment (or past the ends of the whole line)
			if ((dAy >= 0.0 || i == 0) && (dAy <= dDistance || i == getPointCount() - 2)
					&& Math.abs(dAx) < Math.abs(stakeResult.getOffset()))
			{
				stakeResult.setIndex(i);
				stakeResult.setMileage(dDistanceCumulated + dAy);
				stakeResult.setOffset(dAx);

				stakeResult.setName(TextUtil.format2("%s_%s", pointStart.name, pointEnd.name));

				double dAzimuthAD = dAzimuthAB * Math.PI / 180.0;
				double dx = pointStart.x + dAy * Math.cos(dAzimuthAD);
				double dy = pointStart.y + dAy * Math.sin(dAzimuthAD);
				// Height is interpolated linearly. With z 100 at the start, 110 at the end, dAy
				// 4.33 and length 10, it gives 104.33.
				double dz = pointStart.z + (pointEnd.z - pointStart.z) * dAy / dDistance;

				stakeResult.setHeight(dz);
				stakeResult.setDeltaNorth(dx - targetX);
				stakeResult.setDeltaEast(dy - targetY);
				stakeResult.setDeltaHeight(dz - targetZ);
				stakeResult.setDistance(
						NumberParser.calcDistance(0.0, 0.0, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));
				stakeResult.setAzimuth(NumberParser.calcAzimuth(0.0, 0.0,
						stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));

				stakeResult.setStartDistance(NumberParser.calcDistance(targetX, targetY, pointStart.x, pointStart.y));
				stakeResult.setEndDistance(NumberParser.calcDistance(targetX, targetY, pointEnd.x, pointEnd.y));

				if (dAy < 0.0f)
				{
					stakeResult.setExtended(true);
					stakeResult.setExtendX(pointStart.x);
					stakeResult.setExtendY(pointStart.y);
				}
				else if (dAy > dDistance)
				{
					stakeResult.setExtended(true);
					stakeResult.setExtendX(pointEnd.x);
					stakeResult.setExtendY(pointEnd.y);
				}
				else
				{
					stakeResult.setExtended(false);
				}
			}
			// Otherwise fall back to the segment's start vertex if it is closer
			else if (dDistanceAC < Math.abs(stakeResult.getOffset()))
			{
				stakeResult.setExtended(false);
				stakeResult.setMileage(dDistanceCumulated);

				stakeResult.setOffset(dAx < 0.0 ? -dDistanceAC : dDistanceAC);
				stakeResult.setIndex(i);
				stakeResult.setName(TextUtil.format2("%s_%s", pointStart.name,
						pointEnd.name));

				stakeResult.setStartDistance(NumberParser.calcDistance(targetX, targetY, pointStart.x, pointStart.y));
				stakeResult.setEndDistance(NumberParser.calcDistance(targetX, targetY, pointEnd.x, pointEnd.y));

				double dx = pointStart.x;
				double dy = pointStart.y;
				double dz = pointStart.z;

				stakeResult.setHeight(dz);
				stakeResult.setDeltaNorth(dx - targetX);
				stakeResult.setDeltaEast(dy - targetY);
				stakeResult.setDeltaHeight(dz - targetZ);
				stakeResult.setDistance(
						NumberParser.calcDistance(0.0, 0.0, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));
				stakeResult.setAzimuth(NumberParser.calcAzimuth(0.0, 0.0,
						stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));
			}

			// Mileage grows only for segments of 0.0001 or longer, because shorter ones skip this
			// line through continue.
			dDistanceCumulated += dDistance;
		}

		// With the auto-compass setting on, every computation dispatches the zoom-to-stakeout
		// function.
		if (StakeoutSettings.getInstance().isAutoEnterStakeCompass())
		{
			FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_ALL.getId());
		}

		if (null != stakeResult)
		{
			// The rotation angle is used in radians here. It rotates the delta vector and,
			// converted to degrees, is subtracted from the azimuth.
			double	dRotateAngle = CoordSystemManager2.getInstance().getRotationAngle();
			stakeResult.setCorrectedDeltaNorth(stakeResult.getDeltaNorth() * Math.cos(dRotateAngle) + stakeResult.getDeltaEast() * Math.sin(dRotateAngle));
			stakeResult.setCorrectedDeltaEast(-stakeResult.getDeltaNorth() * Math.sin(dRotateAngle) + stakeResult.getDeltaEast() * Math.cos(dRotateAngle));
			stakeResult.setCorrectedAzimuth(NumberParser.normalizeAngle(stakeResult.getAzimuth() - dRotateAngle / Math.PI * 180.0));

			double	dReferenceAngle	= DisplayItemFormatter.getInstance().getDeviceAzimuth();
			double	dDeltaAngle		= stakeResult.getAzimuth() - dReferenceAngle;
			// Angle of the target direction relative to the device heading, folded into (0, 360].
			// With distance 2, azimuth 90 and heading 0, forward is about 0 and right is 2.
			dDeltaAngle = dDeltaAngle > 0.0f ? dDeltaAngle : dDeltaAngle + 360.0f;
			double	dDistance		= stakeResult.getDistance();

			stakeResult.setDeltaForward(dDistance * Math.cos(dDeltaAngle * Math.PI / 180.0));
			stakeResult.setDeltaRight(dDistance * Math.sin(dDeltaAngle * Math.PI / 180.0));
		}
		return stakeResult;
	}
}
