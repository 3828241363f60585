/*
 * Holds the one current stakeout target point and its latest deviation result. It computes that
 * deviation from a measured position and draws the target and its prompts on the map canvas.
 * setStakePoint changes the target and drops the old result. calculateStake then fills one reused
 * tagStakeResult with north, east and height deltas, distance, azimuth, rotated components and
 * device-relative components. drawStakeout reads that result each frame: it draws the point, its
 * coordinates and a line to the current position, then sorts the distance into bands that choose
 * alarm intervals and spoken prompts. promptState carries the last band between frames, so a
 * band's announcement is made only on entering it.
 */
package com.melvilor.survey.stakeout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.setting.SpeechAnnouncer;
import com.melvilor.survey.StakeoutAlarmManager;
import com.melvilor.survey.display.DisplayItemFormatter;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.triangle.StakeTriangleController;

import survey.geometry.SurveyMode;
import app.cad.entity.PointEntity;
import app.map.MapTransform;

public class StakeoutManager
{
	/**
	 * Created on the first draw and reused for every later frame.
	 */
	private Paint paint = null;
	
	private PointEntity stakePoint = null;
	
	private tagStakeResult stakeResult = null;
	
	/**
	 * Values 3, 2 and 1 mark the one-, two- and three-times prompt-range bands, and 0 means
	 * outside them. The start value 100 lies outside 0–9, so no "deviate" announcement is made
	 * before a band has been entered.
	 */
	private int promptState = 100;
	
	private static StakeoutManager instance = null;
	
	/**
	 * Draws circles of radius r, 2r and 3r. Callers pass the prompt range in screen units, so the
	 * rings match the three prompt bands.
	 */
	private void drawTargetRings(Canvas canvas, float fRadius, Point p0, Paint p)
	{
		p.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(p0.x, p0.y, fRadius, p);
		canvas.drawCircle(p0.x, p0.y, fRadius*2.0f, p);
		canvas.drawCircle(p0.x, p0.y, fRadius*3.0f, p);
	}
	
	public static StakeoutManager getInstance()
	{
		if(instance == null)
		{
			instance = new StakeoutManager();
		}
		
		return instance;
	}
	
	public tagStakeResult getStakeResult()
	{	
		return stakeResult;
	}
	
	public PointEntity getStakePoint()
	{	
		return stakePoint;
	}
	
	public void drawStakeout(Canvas canvas, MapTransform mapTransform)
	{
		// Scales text and marks to the canvas: a shortest side of 240 px gives 1.0, and a 720×1280
		// canvas gives 3.0, so the coordinate text is 30 px.
		float fMapScale = (float) (Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);

		if (paint == null)
		{
			paint = new Paint();
			paint.setAntiAlias(true);
		}

		// Without a target, nothing is drawn.
		if (stakePoint == null)
			return;
		
		paint.setTextSize(10.0f * fMapScale);
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.RED);
		paint.setTextAlign(Paint.Align.LEFT);

		PointEntity p = stakePoint;
		Point p0 = mapTransform.coordToScreen(p.x, p.y);

		canvas.drawCircle(p0.x, p0.y, 1.0f + fMapScale, paint);
		
		Bitmap bitmapStakeFlag = BitmapFactory.decodeResource(AppHelper.currentActivity.getResources(), R.drawable.stakeout_flag_red_48);
		// Half the scale, truncated. At scale 3 this is 1, so the flag bitmap sits 5 px left of
		// the point with its bottom 7 px below it.
		int xOffset = (int) (fMapScale / 2);
		canvas.drawBitmap(bitmapStakeFlag, p0.x - 5 * xOffset, p0.y - bitmapStakeFlag.getHeight() + 7 * xOffset, paint);

		if (!p.name.isEmpty())
		{
			// Names shorter than 4 characters go left and below the point. Longer names go right
			// and above, over the N/E/H column that starts 20 sp to the right.
			if (p.name.length() < 4)
			{
				canvas.drawText(p.name, p0.x - AppHelper.spToPx(20), p0.y + AppHelper.spToPx(12), paint);
			}
			else
			{
				canvas.drawText(p.name, p0.x + AppHelper.spToPx(20), p0.y - AppHelper.spToPx(32), paint);
			}
		}

		final UnitType unit = ProjectManager.getInstance().getLengthUnit();
		// p.x is shown as N and p.y as E. Values are stored in metres and converted to the project
		// length unit for display.
		canvas.drawText(TextUtil.format2("N:%s", TextUtil.formatDouble(unit.fromMeters(p.x))), p0.x + AppHelper.spToPx(20), p0.y - AppHelper.spToPx(12), paint);
		canvas.drawText(TextUtil.format2("E:%s", TextUtil.formatDouble(unit.fromMeters(p.y))), p0.x + AppHelper.spToPx(20), p0.y + AppHelper.spToPx(8), paint);
		canvas.drawText(TextUtil.format2("H:%s", TextUtil.formatDouble(unit.fromMeters(p.z))), p0.x + AppHelper.spToPx(20), p0.y + AppHelper.spToPx(28), paint);
		
		// Until calculateStake has produced a result, only the target and its coordinates are
		// drawn.
		if (stakeResult == null)
			return;

		if (AppHelper.isTpsDevice())
		{
			// TPS绘制角度差
			String menu = DisplayItemFormatter.getInstance().getAngleDifferenceText();

			paint.setColor(mapTransform.getLineDigits());
			paint.setTextSize((int) (20.0f * fMapScale));
			paint.setTextAlign(Paint.Align.CENTER);

			canvas.drawText(menu, canvas.getWidth() / 2, paint.getTextSize(), paint);
		}
		
		// On a TPS device, the guidance line and distance bands are drawn only in distance survey
		// mode.
		if (AppHelper.isTpsDevice())
		{
			SurveyMode surveyMode = SurveyPointLocator.getInstance().getMode();
			if (surveyMode != SurveyMode.MODE_SURVEY_DISTANCE)
				return;
		}

		paint.setColor(Color.rgb(255, 0, 255));

		// calculateStake stores target minus current, so subtracting the deltas from the target
		// gives the current position. The line joins it to the target.
		Point p1 = mapTransform.coordToScreen(p.x - stakeResult.getDeltaNorth(), p.y - stakeResult.getDeltaEast());

		canvas.drawLine(p1.x, p1.y, p0.x, p0.y, paint);

		paint.setColor(Color.rgb(0, 158, 219));

		final double promptRange = StakeoutSettings.getInstance().getPromptRange(); // 放样提示值范围
		// Record range is checked first, so it wins over the prompt range whenever the distance is
		// inside it. This branch leaves promptState unchanged. Intervals: above 0.05 gives 3500
		// ms, 0.02 to 0.05 gives 2500 ms, 0.01 to 0.02 gives 1500 ms, otherwise 500 ms.
		if (stakeResult.getDistance() < StakeoutSettings.getInstance().getRecordRange())
		{
			int intervalTime = 500;
			if (stakeResult.getDistance() > 0.05)
			{
				intervalTime = 3500;
			} 
			else if (stakeResult.getDistance() > 0.02)
			{
				intervalTime = 2500;
			}
			else if (stakeResult.getDistance() > 0.01)
			{
				intervalTime = 1500;
			}

			StakeoutAlarmManager.getInstance().alertWithInterval(10, intervalTime);

			paint.setColor(Color.rgb(0x2e, 0xcc, 0x71));

			drawTargetRings(canvas, mapTransform.toScreenLengthY(promptRange), p0, paint);
			return;
		}

		// Example with a prompt range of 1.0 and a record range below 0.3: a distance of 0.3 falls
		// here and alerts every 6000 ms.
		if (stakeResult.getDistance() < promptRange)
		{
			int intervalTime = 2500;

			if (stakeResult.getDistance() > 0.5)
			{
				intervalTime = 10000;
			} 
			else if (stakeResult.getDistance() > 0.2)
			{
				intervalTime = 6000;
			}
			else if(stakeResult.getDistance() > 0.1)
			{
				intervalTime = 4500;
			}
			else if(stakeResult.getDistance() > 0.05)
			{
				intervalTime = 3500;
			}

			StakeoutAlarmManager.getInstance().alertByInterval(10,	intervalTime);

			// 状态变化提示
			if (promptState != 3) {
				SpeechAnnouncer.getInstance().enqueueIfAllowed(
                        AppHelper.getStringById(R.string.speak_stakeout_close_to_target));
			}

			promptState = 3;

			drawTargetRings(canvas, mapTransform.toScreenLengthY(promptRange), p0, paint);
			return;
		}

		if (stakeResult.getDistance() < promptRange * 2.0)
		{
			// 状态变化提示
			if (promptState != 2)
			{
				// The spoken text includes twice the prompt range in the project unit. For
				// example, a range of 0.5 m speaks 1.0 plus the unit suffix.
				String strVoice = AppHelper.getStringById(R.string.string_speak_stakeout_into)
						+ unit.fromMeters(promptRange * 2) + unit.getSuffix()
						+ AppHelper.getStringById(R.string.string_stakeout_prompt_range);
				SpeechAnnouncer.getInstance().enqueueIfAllowed(strVoice);
			}

			promptState = 2;

			drawTargetRings(canvas, mapTransform.toScreenLengthY(promptRange), p0, paint);
			return;
		}

		if (stakeResult.getDistance() < promptRange * 3.0)
		{
			// 状态变化提示
			if (promptState != 1)
			{
				String strVoice = AppHelper.getStringById(R.string.string_speak_stakeout_into)
						+ unit.fromMeters(promptRange * 3) + unit.getSuffix()
						+ AppHelper.getStringById(R.string.string_stakeout_prompt_range);
				SpeechAnnouncer.getInstance().enqueueIfAllowed(strVoice);
			}

			promptState = 1;

			drawTargetRings(canvas, mapTransform.toScreenLengthY(promptRange), p0, paint);
			return;
		}

		// Leaving all three bands from inside one of them queues the deviation phrase once.
		// Resetting to 0 stops it repeating.
		if (promptState != 0 && promptState < 10)
		{
			SpeechAnnouncer.getInstance().enqueueIfAllowed(
                    AppHelper.getStringById(R.string.speak_stakeout_deviate_target));

			promptState = 0;
		}
		
		// Beyond three times the prompt range, every drawn frame hands guidance to the announcer:
		// rotated deltas as directions, or raw deltas as an azimuth.
		if (StakeoutSettings.getInstance().shouldPromptDirection())
		{
			SpeechAnnouncer.getInstance().speakDirection(stakeResult.getCorrectedDeltaNorth(), stakeResult.getCorrectedDeltaEast());
		}
		else
		{
			SpeechAnnouncer.getInstance().speakAzimuth(stakeResult.getDeltaNorth(), stakeResult.getDeltaEast());
		}
	}

	public void setStakePoint(PointEntity point) {
		// Clearing the result stops drawStakeout from showing the old line until calculateStake
		// runs for the new target.
		stakePoint = point;

		stakeResult = null;

		SurveyPointLocator.getInstance().reset();
	}
	
	public tagStakeResult calculateStake(double xCurrent, double yCurrent, double zCurrent) {
		final PointEntity p = getStakePoint();
		if (p == null) {
			return null;
		}

		if (stakeResult == null) {
			stakeResult = new tagStakeResult();
		}

		// The design height is the point's own z, unless elevation control is on. In that case it
		// comes from StakeTriangleController at the point's plan position.
		double code_z = p.z;
		if (CadConfig.getInstance().isUsedElevationControl()) {
			code_z = StakeTriangleController.getInstance().calcDeltaAt(p.x, p.y);
		}
		// Deltas are target minus current, so they point from the instrument toward the target.
		stakeResult.setDeltaNorth(p.x - xCurrent);
		stakeResult.setDeltaEast(p.y - yCurrent);
		stakeResult.setDeltaHeight(code_z - zCurrent);
		stakeResult.setDesignHeight(code_z);

		double dis1 = Math.sqrt(Math.pow(xCurrent - p.x, 2) + Math.pow(yCurrent - p.y, 2));
		// atan2(east, north) gives an azimuth clockwise from north. Negative results are moved
		// into 0–360; for example, deltas N -1 and E -1 give -135, which becomes 225.
		double dAzimuth = Math.atan2(stakeResult.getDeltaEast(), stakeResult.getDeltaNorth()) * 180 / Math.PI;
		if (dAzimuth < 0) {
			dAzimuth += 360;
		}
		stakeResult.setDistance(dis1);
		stakeResult.setAzimuth(dAzimuth);

		if (stakeResult != null) {
			// 带旋转效果的偏差
			final double dRotation = CoordSystemManager2.getInstance().getRotationAngle();
			// The rotation angle is in radians, since it goes straight into cos and sin. The
			// deltas are rotated by minus that angle. For example, at π/2 the corrected north
			// equals deltaEast and the corrected east equals -deltaNorth.
			stakeResult.setCorrectedDeltaNorth(Math.cos(dRotation) * stakeResult.getDeltaNorth() + Math.sin(dRotation) * stakeResult.getDeltaEast());
			stakeResult.setCorrectedDeltaEast(-Math.sin(dRotation) * stakeResult.getDeltaNorth() + Math.cos(dRotation) * stakeResult.getDeltaEast());

			double dAngleD = NumberParser.normalizeAngle(stakeResult.getAzimuth() - dRotation / Math.PI * 180);
			stakeResult.setCorrectedAzimuth(dAngleD);

			double dAngleTarget = DisplayItemFormatter.getInstance().getDeviceAzimuth();

			// The difference between the target azimuth and the device heading. Values not above
			// zero get 360 added, so -30 becomes 330.
			double dDelta = stakeResult.getAzimuth() - dAngleTarget;
			if (!(dDelta > 0)) dDelta += 360;

			double dDist = stakeResult.getDistance();

			double dRad = dDelta * Math.PI / 180.0 + 0.0;

			// The distance is split along the device heading. For example, a distance of 2 at a
			// difference of 90 gives about 0 forward and an offset of 2.
			double dx = Math.cos(dRad) * dDist;
			double dy = dDist * Math.sin(dRad);

			stakeResult.setDeltaForward(dx);
			stakeResult.setOffset(dy);
		}

		// With auto zoom on, every calculation also triggers the zoom-to-stake-all map function.
		if (StakeoutSettings.getInstance().isAutoZoom()) {
			FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_ALL.getId());
		}
		return stakeResult;
	}
}
