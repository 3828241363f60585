/*
 * Computes and draws stakeout guidance against a 100 m cross line through a chosen interior point
 * of the StakeoutDisplay polyline. selectPoint builds that line from the azimuths to the point's
 * neighbours; computeStake then projects each new position onto it and fills one reused result
 * with mileage, offset, deltas to the foot point, distances and azimuths. drawStakeout, called on
 * each redraw, reads the same line, position and result to paint the line, a flag and guide
 * arrows, and drives alarms and speech; a prompt state limits how often announcements repeat.
 * updateBounds adds the line and the position to map extent calculations, and getInstance hands
 * out the single shared instance.
 */
package com.melvilor.survey.electric;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import survey.geometry.SurveyMode;
import app.cad.entity.PointEntity;
import app.map.MapTransform;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.lineroadlib.tagPolylineItem;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.setting.SpeechAnnouncer;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.StakeoutAlarmManager;
import com.melvilor.survey.display.DisplayItemFormatter;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;

/// <summary>
/// 放样计算
/// </summary>
public class ElectricStakeout {
	// 当前放样点
	private PointEntity							currentPoint	= null;

	// 已发送提示
	private int									promptState		= 100;

	// 放样线
	private tagPolylineItem						stakeLine		= null;

	// 放样数据
	private tagStakeResult						stakeResult		= null;
	/**
	 * Last position given to computeStake, as east, north and height; east and north both near
	 * zero are treated elsewhere as no position yet.
	 */
	private double								posX			= 0.0;
	private double								posY			= 0.0;
	private double								posZ			= 0.0;

	/**
	 * Created lazily by getInstance without any locking.
	 */
	private static ElectricStakeout				instance		= null;

	// 计算范围
	public boolean updateBounds(double[] xMin,double[] yMin,double[] xMax,double[] yMax,boolean bEffect)
	{
		// Widens a bounding box held in one-element arrays. bEffect says whether the box already
		// holds values, and the return value says whether it does now. With no stake line the box
		// is left untouched.
		if(this.stakeLine == null)
		{
			return bEffect;
		}
		
		// The first contributor seeds the box with the start point, so min and max begin from real
		// coordinates instead of whatever the arrays held.
		if(!bEffect)
		{
			bEffect = true;
			xMin[0] = xMax[0] = this.stakeLine.getStartEast();
			yMin[0] = yMax[0] = this.stakeLine.getStartNorth();
		}
		else
		{
			xMin[0] = Math.min(xMin[0], this.stakeLine.getStartEast());
			xMax[0] = Math.max(xMax[0], this.stakeLine.getStartEast());
			yMin[0] = Math.min(yMin[0], this.stakeLine.getStartNorth());
			yMax[0] = Math.max(yMax[0], this.stakeLine.getStartNorth());
		}
		
		xMin[0] = Math.min(xMin[0], this.stakeLine.getEndEast());
		xMax[0] = Math.max(xMax[0], this.stakeLine.getEndEast());
		yMin[0] = Math.min(yMin[0], this.stakeLine.getEndNorth());
		yMax[0] = Math.max(yMax[0], this.stakeLine.getEndNorth());
		
		// The position counts only after a result exists and away from the origin; for example,
		// (0.005, 0.003) sums to 0.008 and is skipped.
		if(this.stakeResult != null && Math.abs(posX) + Math.abs(posY) > 0.01)
		{
			xMin[0] = Math.min(xMin[0], posX);
			xMax[0] = Math.max(xMax[0], posX);
			yMin[0] = Math.min(yMin[0], posY);
			yMax[0] = Math.max(yMax[0], posY);
		}
		
		return bEffect;
	}
	
	public tagStakeResult getStakeResult() {
		return stakeResult;
	}
	
	public tagPolylineItem getStakeLine()
	{
		return stakeLine;
	}

	public PointEntity getCurrentPoint() {
		return this.currentPoint;
	}

	/**
	 * Draws three lines on each side of sp1–sp2, parallel to it at 1, 2 and 3 times fLengthScreen
	 * pixels, by shifting both ends along the perpendiculars at ±90° from the segment direction.
	 */
	private void drawArrow(Canvas canvas, float fLengthScreen, Point sp1, Point sp2, Paint pen) {
		if (fLengthScreen < 0.0001) {
			return;
		}

		double fAngle_12 = Math.atan2((sp2.y - sp1.y), (sp2.x - sp1.x));
		double fAngleL = fAngle_12 - Math.PI / 2;
		double fAngleR = fAngle_12 + Math.PI / 2;

		for (int i = 0; i < 3; ++i) {
			float fDelta = fLengthScreen * (i + 1);
			canvas.drawLine((float) (sp1.x + fDelta * Math.cos(fAngleL)), (float) (sp1.y + fDelta * Math.sin(fAngleL)), (float) (sp2.x + fDelta * Math.cos(fAngleL)), (float) (sp2.y + fDelta * Math.sin(fAngleL)), pen);
			canvas.drawLine((float) (sp1.x + fDelta * Math.cos(fAngleR)), (float) (sp1.y + fDelta * Math.sin(fAngleR)), (float) (sp2.x + fDelta * Math.cos(fAngleR)), (float) (sp2.y + fDelta * Math.sin(fAngleR)), pen);
		}
	}

	/**
	 * Nothing is drawn without a stake line; without a result, only the line, its end dots and its
	 * names are painted.
	 */
	public void drawStakeout(Canvas canvas, MapTransform coordTranformer) {
		if (this.stakeLine == null) {
			return;
		}

		// Sizes scale with the smaller canvas side over 240; a 720×1280 canvas gives 3.0, text
		// size 30 and nRadius 1.
		float currentMapScale = (float) (Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);

		Paint pen = new Paint();
		pen.setColor(Color.BLUE);
		pen.setAntiAlias(true); // Set anti alias
		pen.setStyle(Paint.Style.FILL); // Fill the pen
		pen.setTextSize(10.0f * currentMapScale); // Set size

		Point sp1 = coordTranformer.coordToScreen(this.stakeLine.getStartEast(), this.stakeLine.getStartNorth());
		Point sp2 = coordTranformer.coordToScreen(this.stakeLine.getEndEast(), this.stakeLine.getEndNorth());

		int nRadius = (int) (currentMapScale / 2.0f);
		// 端点圆至少 4 像素，旗标偏移仍按原始半径计算
		int nCircleRadius = nRadius;
		if( nCircleRadius < 4 )
		{
			nCircleRadius = 4;
		}

		canvas.drawCircle(sp1.x, sp1.y, nCircleRadius, pen);
		canvas.drawCircle(sp2.x, sp2.y, nCircleRadius, pen);

		pen.setColor(Color.RED);
		canvas.drawLine(sp1.x, sp1.y, sp2.x, sp2.y, pen);

		canvas.drawText(this.stakeLine.getStartName(), sp1.x + 2 * currentMapScale, sp1.y + 2 * currentMapScale, pen);
		canvas.drawText(this.stakeLine.getEndName(), sp2.x + 2 * currentMapScale, sp2.y + 2 * currentMapScale, pen);

		if (this.stakeResult != null) {
			pen.setColor(Color.rgb(255, 0, 0));
			// Position plus deltas is the foot point on the line, where the flag goes, shifted by
			// multiples of nRadius so the flag sits on the spot.
			Point mapCurrentPoint = coordTranformer.coordToScreen(posX + this.stakeResult.getDeltaEast(), posY + this.stakeResult.getDeltaNorth());
			Bitmap bm = BitmapFactory.decodeResource(AppHelper.currentActivity.getResources(), R.drawable.stakeout_flag_red_48);
			canvas.drawBitmap(bm, mapCurrentPoint.x - 5 * nRadius, mapCurrentPoint.y - bm.getHeight() + 7 * nRadius, pen);

			// 当前位置到目标的连线
			pen.setColor(Color.rgb(255, 0, 255));
			// This is the screen point of the current position; the magenta line joins it to the
			// flag.
			Point mapTarget = coordTranformer.coordToScreen(posX , posY );

			canvas.drawLine(mapTarget.x, mapTarget.y, mapCurrentPoint.x, mapCurrentPoint.y, pen);

			// 提示投影轨迹线
			if (!AppHelper.isTpsDevice() || SurveyPointLocator.getInstance().getMode() == SurveyMode.MODE_SURVEY_DISTANCE) {
				pen.setColor(Color.rgb(0, 158, 219));

				double fPromptRange = StakeoutSettings.getInstance().getPromptRange();
				// The bands are tested nearest first: record range, then one, two and three times
				// the prompt range, and the first band that holds wins.
				if (this.stakeResult.getDistance() < StakeoutSettings.getInstance().getRecordRange()) {
					// Within record range the alarm repeats faster as the distance shrinks: 0.03
					// gives 2500 and 0.008 gives 500. promptState is left unchanged here.
					int nInterval = 500;
					if( this.stakeResult.getDistance() > 0.05 )
					{
						nInterval = 3500;
					}
					else if( this.stakeResult.getDistance() > 0.02 )
					{
						nInterval = 2500;
					}
					else if( this.stakeResult.getDistance() > 0.01 )
					{
						nInterval = 1500;
					}
					else 
					{
						nInterval = 500;
					}
					StakeoutAlarmManager.getInstance().alertWithInterval(10,nInterval);

					pen.setColor(Color.rgb(0x2E, 0xCC, 0x71));
					drawArrow(canvas, coordTranformer.toScreenLengthY(fPromptRange), sp1, sp2, pen);
				}
				else if (this.stakeResult.getDistance() < fPromptRange) {
					// Inside the prompt range the interval drops in steps from 10000 to 2500 as
					// the distance falls; for example, 0.3 gives 6000.
					int intervalMs = 10000;
					if( this.stakeResult.getDistance() > 0.5 )
					{
						intervalMs = 10000;
					}
					else if( this.stakeResult.getDistance() > 0.2 )
					{
						intervalMs = 6000;
					}
					else if( this.stakeResult.getDistance() > 0.1 )
					{
						intervalMs = 4500;
					}
					else if( this.stakeResult.getDistance() > 0.05 )
					{
						intervalMs = 3500;
					}
					else 
					{
						intervalMs = 2500;
					}
					StakeoutAlarmManager.getInstance().alertByInterval(10, intervalMs);
					
					// promptState remembers the last band, so each announcement is queued once on
					// entering a band, not on every redraw.
					if (promptState != 3) {
						SpeechAnnouncer.getInstance().enqueueIfAllowed(AppHelper.getStringById(R.string.speak_stakeout_close_to_target));
					}
					promptState = 3;

					drawArrow(canvas, coordTranformer.toScreenLengthY(fPromptRange), sp1, sp2, pen);
				}
				else if (this.stakeResult.getDistance() < 2.0 * fPromptRange) {
					if (promptState != 2) {
						UnitType unitType = ProjectManager.getInstance().getLengthUnit();
						String strSpeechDistance = AppHelper.getStringById(R.string.string_speak_stakeout_into);
						strSpeechDistance += unitType.fromMeters(2.0 * fPromptRange);
						strSpeechDistance += unitType.getSuffix();
						strSpeechDistance += AppHelper.getStringById(R.string.string_stakeout_prompt_range);

						SpeechAnnouncer.getInstance().enqueueIfAllowed(strSpeechDistance);
					}
					promptState = 2;

					drawArrow(canvas, coordTranformer.toScreenLengthY(fPromptRange), sp1, sp2, pen);
				}
				else if (this.stakeResult.getDistance() < 3.0 * fPromptRange) {
					if (promptState != 1) {
						UnitType unitType = ProjectManager.getInstance().getLengthUnit();
						String strSpeechDistance = AppHelper.getStringById(R.string.string_speak_stakeout_into);
						strSpeechDistance += unitType.fromMeters(3.0 * fPromptRange);
						strSpeechDistance += unitType.getSuffix();
						strSpeechDistance += AppHelper.getStringById(R.string.string_stakeout_prompt_range);

						SpeechAnnouncer.getInstance().enqueueIfAllowed(strSpeechDistance);
					}
					promptState = 1;

					drawArrow(canvas, coordTranformer.toScreenLengthY(fPromptRange), sp1, sp2, pen);
				}
				else {
					// promptState starts at 100, so the deviation message is queued only after the
					// position has been in band 1, 2 or 3 and then left; setting it to 0 stops the
					// repeat.
					if (promptState != 0 && promptState < 10) {
						SpeechAnnouncer.getInstance().enqueueIfAllowed(AppHelper.getStringById(R.string.speak_stakeout_deviate_target));
						promptState = 0;
					}

					// This direction or azimuth speech is requested on every redraw while the
					// distance is at least three prompt ranges.
					if( StakeoutSettings.getInstance().shouldPromptDirection())
					{
						SpeechAnnouncer.getInstance().speakDirection(this.stakeResult.getCorrectedDeltaEast(), this.stakeResult.getCorrectedDeltaNorth());
					}
					else
					{
						SpeechAnnouncer.getInstance().speakAzimuth(this.stakeResult.getDeltaEast(), this.stakeResult.getDeltaNorth());
					}
				}
			}
		}
	}

	public static ElectricStakeout getInstance() {
		if (ElectricStakeout.instance == null) {
			instance = new ElectricStakeout();
		}

		return instance;
	}

	/**
	 * Only interior points qualify, because both neighbours are needed; first, last or unknown
	 * points return false and change nothing.
	 */
	public boolean selectPoint(PointEntity point) {
		int nIndex = StakeoutDisplay.getInstance().indexOfPoint(point);
		if (nIndex > 0 && nIndex < StakeoutDisplay.getInstance().getPointCount() - 1) {
			this.currentPoint = point;

			PointEntity prePoint = StakeoutDisplay.getInstance().getPoint(nIndex - 1);
			PointEntity nextPoint = StakeoutDisplay.getInstance().getPoint(nIndex + 1);

			double fAzimuth1 = NumberParser.calcAzimuth(prePoint.x, prePoint.y, this.currentPoint.x, this.currentPoint.y);
			double fAzimuth2 = NumberParser.calcAzimuth(this.currentPoint.x, this.currentPoint.y, nextPoint.x, nextPoint.y);

			// Averages the incoming azimuth and the reversed outgoing azimuth to get a direction
			// across the corner; on a straight run where both azimuths are 0, this gives 90, a
			// quarter turn from the route.
			double fAzimuth = (fAzimuth2 + 180.0 + fAzimuth1) / 2.0;

			double fAzimuthRadian = Math.PI * fAzimuth / 180.0;

			// The line spans 50 on each side with its mileage starting at -50, so the point itself
			// is mileage 0. Point x is used as north and y as east, and both ends take the point's
			// height.
			tagPolylineItem currentLine = new tagPolylineItem();
			currentLine.setMileage(-50.0);
			currentLine.setName(this.currentPoint.name);
			currentLine.setStartName(TextUtil.format2("%s(-50)", this.currentPoint.name));
			currentLine.setStartNorth(this.currentPoint.x - 50.0 * Math.cos(fAzimuthRadian));
			currentLine.setStartEast(this.currentPoint.y - 50.0 * Math.sin(fAzimuthRadian));
			currentLine.setStartHeight(this.currentPoint.z);

			currentLine.setEndName(TextUtil.format2("%s(50)", this.currentPoint.name));
			currentLine.setEndNorth(this.currentPoint.x + 50.0 * Math.cos(fAzimuthRadian));
			currentLine.setEndEast(this.currentPoint.y + 50.0 * Math.sin(fAzimuthRadian));
			currentLine.setEndHeight(this.currentPoint.z);
			
			currentLine.setAzimuth(fAzimuth);
			currentLine.setLength(100.0);
			currentLine.setHeightDiff(0.0);			
			
			this.stakeLine = currentLine;

			// TPS devices reset the locator; other devices recompute at once from any stored
			// position, so the result follows the new line without waiting for a fix.
			if (AppHelper.isTpsDevice()) {
				SurveyPointLocator.getInstance().reset();
			} else {
				if (Math.abs(posX) + Math.abs(posY) > 0.0001) {
					computeStake(posX, posY, posZ);
				}
			}

			// Zooms the map to the whole stake geometry after each selection.
			FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_ALL.getId());

			return true;
		}

		return false;
	}

	/**
	 * With no line selected, returns null and keeps the stored position. The one result object is
	 * reused across calls, so any holder sees it change.
	 */
	public tagStakeResult computeStake(double posX, double posY, double posZ) {
		if (this.stakeLine == null) {
			return null;
		}
		
		this.posX = posX;
		this.posY = posY;
		this.posZ = posZ;
		
		if (this.stakeResult == null) {
			this.stakeResult = new tagStakeResult();
		}
		
		this.stakeResult.setName("?");

		tagPolylineItem currentLine = this.stakeLine;
		if (currentLine != null) {
			this.stakeResult.setName(currentLine.getName());
			double fSectionAzimuth = NumberParser.calcAzimuth(currentLine.getStartEast(), currentLine.getStartNorth(), currentLine.getEndEast(), currentLine.getEndNorth());
			// The position's angle relative to the line is moved into (0, 360], and fLength times
			// its cosine and sine splits the start-to-position distance into along-line and
			// across-line parts.
			double fPointAzimuth = NumberParser.calcAzimuth(currentLine.getStartEast(), currentLine.getStartNorth(), posX, posY) - fSectionAzimuth;
			if (!(fPointAzimuth > 0.0)) {
				fPointAzimuth += 360.0;
			}

			double fLength = Math.sqrt((currentLine.getStartEast() - posX) * (currentLine.getStartEast() - posX) + (currentLine.getStartNorth() - posY)
					* (currentLine.getStartNorth() - posY));

			double fOffsetX = fLength * Math.cos(Math.PI * fPointAzimuth / 180.0);
			double fOffsetY = fLength * Math.sin(Math.PI * fPointAzimuth / 180.0);

			// Mileage is the line's start mileage plus the along-line part; on a selectPoint line,
			// 30 along gives -20.
			this.stakeResult.setMileage(currentLine.getMileage() + fOffsetX);
			// Taken against the east axis, the angle turns to the left: negated, right is positive.
			this.stakeResult.setOffset(-fOffsetY);

			// This is the foot of the perpendicular on the line, with height interpolated linearly
			// by the along distance over the line length; the deltas point from the position to
			// this foot.
			double x1 = currentLine.getStartEast() + fOffsetX * Math.cos(Math.PI * fSectionAzimuth / 180.0);
			double y1 = currentLine.getStartNorth() + fOffsetX * Math.sin(Math.PI * fSectionAzimuth / 180.0);
			double z1 = currentLine.getStartHeight() + (currentLine.getEndHeight() - currentLine.getStartHeight()) * fOffsetX / currentLine.getLengthValue();

			this.stakeResult.setHeight(z1);

			this.stakeResult.setDeltaEast(x1 - posX);
			this.stakeResult.setDeltaNorth(y1 - posY);
			this.stakeResult.setDeltaHeight(z1 - posZ);

			this.stakeResult.setDistance(NumberParser.calcDistance(0.0, 0.0, this.stakeResult.getDeltaEast(), this.stakeResult.getDeltaNorth()));
			// The azimuth arguments are passed as north, then east.
			this.stakeResult.setAzimuth(NumberParser.calcAzimuth(0.0, 0.0, this.stakeResult.getDeltaNorth(), this.stakeResult.getDeltaEast()));
			
			// 北偏角
			double fNorthCorrectionAngle = CoordSystemManager2.getInstance().getRotationAngle();
			this.stakeResult.setCorrectedDeltaEast(this.stakeResult.getDeltaEast() * Math.cos(fNorthCorrectionAngle) + this.stakeResult.getDeltaNorth() * Math.sin(fNorthCorrectionAngle));
			this.stakeResult.setCorrectedDeltaNorth(-this.stakeResult.getDeltaEast() * Math.sin(fNorthCorrectionAngle) + this.stakeResult.getDeltaNorth() * Math.cos(fNorthCorrectionAngle));	
			
			// The rotation angle is in radians and is converted to degrees before subtracting.
			double fAngleDiff = this.stakeResult.getAzimuth() - fNorthCorrectionAngle / Math.PI * 180.0;
			fAngleDiff = NumberParser.normalizeAngle(fAngleDiff);
			this.stakeResult.setAzimuthDiff(fAngleDiff);

			this.stakeResult.setStartDistance(NumberParser.calcDistance(posX, posY, currentLine.getStartEast(), currentLine.getStartNorth()));
			this.stakeResult.setEndDistance(NumberParser.calcDistance(posX, posY, currentLine.getEndEast(), currentLine.getEndNorth()));

			// When auto zoom is on, the map re-zooms to the stake geometry after every computed
			// position.
			if(StakeoutSettings.getInstance().isAutoZoom()) { FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_ALL.getId()); }
		}
		
		if(this.stakeResult != null)
		{
			// Overwrites the corrected deltas: the distance is resolved along the target bearing
			// relative to the device heading, with 0 raised to 360. For example, azimuth 30,
			// heading 10 and distance 2 give about (1.879, 0.684). Since x2 is 0, its term adds
			// nothing.
			double fUserAzimuth = DisplayItemFormatter.getInstance().getDeviceAzimuth();			
			
			double fDirectionAngle = stakeResult.getAzimuth() - fUserAzimuth;			
			if(!(fDirectionAngle > 0.0))
			{
				fDirectionAngle += 360.0;
			}
			
			double fDistance = stakeResult.getDistance();

			double x2 = 0.0;
			double x1 = fDistance * Math.cos((x2 * 0.017453292519943295 + Math.PI * fDirectionAngle) / 180.0);
			double y1 = fDistance * Math.sin((x2 * 0.017453292519943295 + Math.PI * fDirectionAngle) / 180.0);

			stakeResult.setCorrectedDeltaEast(x1);
			stakeResult.setCorrectedDeltaNorth(y1);
		}

		return this.stakeResult;
	}

	/**
	 * Advances only while the next point stays interior, that is, at an index of at most count
	 * minus 2.
	 */
	public void moveNext() {
		int nIndex = StakeoutDisplay.getInstance().indexOfPoint(this.currentPoint);

		if (nIndex < StakeoutDisplay.getInstance().getPointCount() - 2) {
			this.selectPoint(StakeoutDisplay.getInstance().getPoint(nIndex + 1));
		}
	}

	/**
	 * Steps back only while the previous point stays interior, at index 1 or more.
	 */
	public void movePrevious() {
		int nIndex = StakeoutDisplay.getInstance().indexOfPoint(this.currentPoint);
		if (nIndex > 1) {
			this.selectPoint(StakeoutDisplay.getInstance().getPoint(nIndex - 1));
		}
	}
}
