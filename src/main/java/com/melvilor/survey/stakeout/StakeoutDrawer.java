/*
 * Keeps one selected stake point, chosen by index from the inherited point collection, and draws
 * the stakeout map layer with alarms and spoken prompts. Selecting a point through selectPoint,
 * selectNext or selectPrevious runs BroadcastStakeout. That clears the old result, recentres the
 * map and recomputes against the last target position. calculateStakeResult stores the target
 * position (n, e, h) and fills the shared result. drawStakeoutLayer then reads that result on each
 * frame to pick a distance band, sound the alarm and speak. m_nSpeakState is shared across frames
 * so that each band's announcement is queued once, on entry.
 */
package com.melvilor.survey.stakeout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import app.map.MapTransform;
import survey.geometry.SurveyMode;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.lineroadlib.CStakePointManage;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.setting.SpeechAnnouncer;
import com.melvilor.survey.StakeoutAlarmManager;
import com.melvilor.survey.display.DisplayItemFormatter;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;

import java.util.ArrayList;

/**
 * 
 * 放样绘图类
 *
 */
public class StakeoutDrawer extends CStakePointManage {
	private Bitmap mimgFlag_Blue = null;

	private Bitmap mimgFlag_Red = null;

	private Paint mPaint = null;

	/**
	 * A value of -1 means no point is selected; an index outside 0..size()-1 leaves
	 * m_currentStakePoint null, so nothing is drawn.
	 */
	private int m_currentStakePointIndex = -1;

	/**
	 * Starts as the shared singleton; BroadcastStakeout recentres only while it is still that
	 * singleton, so setMapView with another transform turns recentring off.
	 */
	private MapTransform mapTransform = MapTransform.getInstance();

	private tagStakeNode m_currentStakePoint = null;

	tagStakeResult m_stakeResult = null;

	/**
	 * Together with m_targetE and m_targetH, this is the position last passed to
	 * calculateStakeResult, kept so that a newly selected point is computed against it at once.
	 */
	private double m_targetN = 0;

	private double m_targetE = 0;

	private double m_targetH = 0;

	// 语音播报状态
	// 0. 偏离放样点
	// 1. 进入3倍提示范围
	// 2. 进入2倍提示范围
	// 3. 接近放样点
	// 100. 未开始放样
	private int m_nSpeakState = 100;

	/**
	 * 画3个同心圆
	 *
	 */
	private void drawCircles(Canvas canvas, float spacing, Point pointCenter, Paint paint) {
		// Radii are spacing, 2×spacing and 3×spacing (for example 40, 80 and 120 px); the caller's
		// paint is left in STROKE style.
		paint.setStyle(Paint.Style.STROKE);

		canvas.drawCircle(pointCenter.x, pointCenter.y, spacing, paint);
		canvas.drawCircle(pointCenter.x, pointCenter.y, 2 * spacing, paint);
		canvas.drawCircle(pointCenter.x, pointCenter.y, 3 * spacing, paint);
	}

	/**
	 * 切换当前选择的放样点
	 */
	private void BroadcastStakeout() {
		// Resetting to 100 means the "deviate" prompt stays silent until one of the bands 1 to 3
		// has been entered for the new point.
		m_nSpeakState = 100;

		// 清理上一点的放样成果中
		m_stakeResult = null;

		if (m_currentStakePointIndex >= 0 && m_currentStakePointIndex < size()) {
			m_currentStakePoint = get(m_currentStakePointIndex);
			if (mapTransform == MapTransform.getInstance()) {
				tagNEhCoord ptCenter = new tagNEhCoord();
				ptCenter.setNorth(m_currentStakePoint.getNorth());
				ptCenter.setEast(m_currentStakePoint.getEast());
				ptCenter.setHeight(m_currentStakePoint.getHeight());

				mapTransform.updateCenter(ptCenter, true);
			}

			// Recomputes only once a non-zero target has been recorded (|N|+|E| > 0.0001), and
			// never on TPS devices.
			if (!AppHelper.isTpsDevice() && (Math.abs(m_targetN) + Math.abs(m_targetE)> 0.0001)) {
				calculateStakeResult(m_targetN, m_targetE, m_targetH);
			}
		} else {
			m_currentStakePoint = null;
		}
	}

	/**
	 * 当前放样点
	 * 
	 * @return
	 */
	public tagStakeNode getSelectedNode() {
		return m_currentStakePoint;
	}

	/**
	 * 清空
	 */
	public void reset() {
		// m_nSpeakState is not reset here; it is reset only when a point is selected.
		m_currentStakePointIndex = -1;
		m_currentStakePoint = null;
		m_stakeResult = null;

		clear();
	}

	/**
	 * 标记当前放样点
	 */
	public void updateSelectionView() {
		// Called from drawStakeoutLayer once the distance falls inside the record range, so the
		// current index is flagged through setStakeMask.
		setStakeMask(m_currentStakePointIndex, true);

	}

	/**
	 * 绘制放样点图层(显示点名)
	 *
	 * @param canvas 画布
	 * @param fScale 比例尺
	 *
	 */
	public void drawStakeout(Canvas canvas, float fScale) {
		drawStakeoutLayer(canvas, fScale, true);
	}

	/**
	 * 绘制放样点图层
	 *
	 * @param canvas     画布
	 * @param fScale     比例尺
	 * @param showPoints true 显示点名, false 显示旗帜
	 */
	public void drawStakeoutLayer(Canvas canvas, float fScale, boolean showPoints) {
		// With no selected point, nothing is drawn and no alarm or speech fires.
		if (m_currentStakePoint == null) {
			return;
		}

		// 设置地图显示区域
		Rect rectView = canvas.getClipBounds();
		// Updated from the clip bounds on every frame so that coordBounds matches the area
		// actually visible.
		mapTransform.setViewBounds(rectView);

		double[] coordBounds = mapTransform.rectToCoordBounds(rectView);

		// The paint is created once and reused, so colour, style and size are set again below
		// before each use.
		if (null == mPaint) {
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
		}

		mPaint.setColor(Color.BLUE);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(10.0f * fScale);

		final int stakePointsMaxCount = 200;

		ArrayList<Integer> listOther = new ArrayList<>();

		tagStakeNode pt = new tagStakeNode();
		// The first pass draws a dot for each visible point other than the current one and
		// collects its index; if getItem fails, the whole draw stops, including the current point.
		for (int i = 0; i < size(); ++i) {
			if (i == m_currentStakePointIndex) {
				continue;
			}
			if (getItem(i, pt)) {
				if (mapTransform.isInsideBounds(pt.getNorth(), pt.getEast(), coordBounds)) {
					listOther.add(i);

					Point point = mapTransform.coordToScreen(pt.getNorth(), pt.getEast());

					canvas.drawCircle(point.x, point.y, fScale, mPaint);
				}
			} else {
				return;
			}
		}

		ArrayList<Integer> listSelectPoint = new ArrayList<>();

		if (listOther.size() <= stakePointsMaxCount) {
			listSelectPoint.addAll(listOther);
		} else {
			// Ceiling division gives the sampling step; for example, 450 visible points give
			// (450+199)/200 = 3, so positions 0, 3, 6… are labelled, 150 in all.
			int stepCount = (listOther.size() + stakePointsMaxCount - 1) / stakePointsMaxCount;

			for (int i = 0; i < listOther.size(); ++i) {
				if (i % stepCount == 0) {
					listSelectPoint.add(listOther.get(i));
				}
			}
		}

		// Walking backwards paints lower indices last, so their labels or flags sit on top.
		for (int j = listSelectPoint.size() - 1; j >= 0; j--) {
			if (getItem(listSelectPoint.get(j), pt)) {
				Point point = mapTransform.coordToScreen(pt.getNorth(), pt.getEast());

				if (showPoints) {
					canvas.drawText(pt.getName(), point.x + 2, point.y, mPaint);

				} else {
					// With half the scale truncated as the unit, the flag shifts 5 units left and
					// its bottom sits 7 units below the point; fScale 4 gives 10 px left and 14 px
					// down.
					int interval = (int) (fScale / 2);

					Bitmap flagBitmap = null;
					// Blue flags mark staked points and red ones the rest; each 24 px bitmap is
					// decoded once on first need and then cached.
					if (pt.isStaked()) {
						if (mimgFlag_Blue == null) {
							mimgFlag_Blue = BitmapFactory.decodeResource(AppHelper.appContext.getResources(),
									R.drawable.stakeout_flag_blue_24);
						}

						flagBitmap = mimgFlag_Blue;
					} else {
						if (mimgFlag_Red == null) {
							mimgFlag_Red = BitmapFactory.decodeResource(AppHelper.appContext.getResources(),
									R.drawable.stakeout_flag_red_24);
						}

						flagBitmap = mimgFlag_Red;
					}

					// The flag is turned about its own anchor to follow map rotation; save/restore
					// keeps the rotation off later drawing.
					if (Math.abs(mapTransform.getRotation()) > 0.0001) {
						canvas.save();
						canvas.rotate(mapTransform.getRotation(), point.x, point.y);
						canvas.drawBitmap(flagBitmap, point.x - 5 * interval, point.y - flagBitmap.getHeight() + 7 * interval, mPaint);
						canvas.restore();
					} else {
						canvas.drawBitmap(flagBitmap, point.x - 5 * interval, point.y - flagBitmap.getHeight() + 7 * interval, mPaint);
					}
				}
			} else {
				return;
			}
		}

		// 当前放样点
		Point point = mapTransform.coordToScreen(m_currentStakePoint.getNorth(), m_currentStakePoint.getEast());
		// The current point is drawn after all others, so its circle, large flag and label lie on
		// top.
		mPaint.setStyle(Paint.Style.STROKE);

		// 画放样点
		canvas.drawCircle(point.x, point.y, fScale, mPaint);

		mPaint.setColor(Color.rgb(0xff, 0x00, 0x00));
		Bitmap flagBitmap = BitmapFactory.decodeResource(AppHelper.appContext.getResources(), R.drawable.stakeout_flag_red_48);
		int interval = (int) (fScale / 2);
		canvas.drawBitmap(flagBitmap, point.x - 5 * interval, point.y - flagBitmap.getHeight() + 7 * interval, mPaint);

		mPaint.setStyle(Paint.Style.FILL);

		String sPointName = m_currentStakePoint.getName();

		// With an empty name, three lines N, E and H are shown instead, converted from metres to
		// the project length unit and stacked at −12, +8 and +28 sp.
		if (!sPointName.isEmpty()) {
			canvas.drawText(sPointName, point.x + 2 * fScale, point.y + 2 * fScale, mPaint);
		} else {
			UnitType unitType = ProjectManager.getInstance().getLengthUnit();
			String sN = TextUtil.format2("N:%s", TextUtil.formatDouble(unitType.fromMeters(m_currentStakePoint.getNorth())));
			canvas.drawText(sN, point.x + AppHelper.spToPx(20), point.y - AppHelper.spToPx(12), mPaint);

			String sE = TextUtil.format2("E:%s", TextUtil.formatDouble(unitType.fromMeters(m_currentStakePoint.getEast())));
			canvas.drawText(sE, point.x + AppHelper.spToPx(20), point.y + AppHelper.spToPx(8), mPaint);

			String sH = TextUtil.format2("H:%s", TextUtil.formatDouble(unitType.fromMeters(m_currentStakePoint.getHeight())));
			canvas.drawText(sH, point.x + AppHelper.spToPx(20), point.y + AppHelper.spToPx(28), mPaint);
		}

		// On TPS devices the angle difference is shown centred at the top; its baseline equals the
		// text size, so it sits just inside the top edge.
		if (AppHelper.isTpsDevice()) {
			String dispTxt = DisplayItemFormatter.getInstance().getAngleDifferenceText();

			mPaint.setColor(mapTransform.getLineDigits());
			mPaint.setTextSize((int) (20.0f * fScale));
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(dispTxt, canvas.getWidth() / 2, mPaint.getTextSize(), mPaint);
		}

		// 语音播报提示
		if (null != m_stakeResult) {
			// On a TPS device outside distance mode, the method returns here, so no pointer line,
			// alarm or speech is produced.
			if (AppHelper.isTpsDevice() && SurveyPointLocator.getInstance().getMode() != SurveyMode.MODE_SURVEY_DISTANCE) {
				return;
			}

			mPaint.setColor(Color.rgb(0xff, 0x00, 0xff));

			// 画当前放样点的指向线
			Point pointCenter = mapTransform.coordToScreen(m_targetN, m_targetE);
			canvas.drawLine(pointCenter.x, pointCenter.y, point.x, point.y, mPaint);

			mPaint.setColor(Color.rgb(0x00, 0x9E, 0xDB));

			// Bands with prompt range p: below the record range, then below p, 2p and 3p, else
			// deviating; with p = 1, a distance of 2.5 falls in the 3p band (state 1). The record
			// range is checked first, so it wins whenever it exceeds p.
			double fSettingPromptDistance_m = StakeoutSettings.getInstance().getPromptRange();

			// 到达精度
			if (m_stakeResult.getDistance()< StakeoutSettings.getInstance().getRecordRange()) {
				updateSelectionView();

				// 报警频率
				int alarmInterval = 3500;

				if (m_stakeResult.getDistance()> 0.05) {
					alarmInterval = 3500;
				} else if (m_stakeResult.getDistance()> 0.02) {
					alarmInterval = 2500;
				} else if (m_stakeResult.getDistance()> 0.01) {
					alarmInterval = 1500;
				} else {
					alarmInterval = 500;
				}

				StakeoutAlarmManager.getInstance().alertWithInterval(10, alarmInterval);

				mPaint.setColor(Color.rgb(46, 204, 113));

				// 画提示范围的同心圆
				drawCircles(canvas, mapTransform.toScreenLengthY(fSettingPromptDistance_m), point, mPaint);

			}
			// 接近放样点
			else if (m_stakeResult.getDistance()< fSettingPromptDistance_m) {
				// This band has its own ladder and uses alertByInterval; for example, 0.3 lies
				// between 0.2 and 0.5 and gives 6000.
				int alarmInterval = 5000;

				if (m_stakeResult.getDistance()> 0.5) {
					alarmInterval = 10000;
				} else if (m_stakeResult.getDistance()> 0.2) {
					alarmInterval = 6000;
				} else if (m_stakeResult.getDistance()> 0.1) {
					alarmInterval = 4500;
				} else {
					alarmInterval = 2500;
				}

				StakeoutAlarmManager.getInstance().alertByInterval(10, alarmInterval);

				// The message is queued only on entering the band; setting state 3 keeps later
				// frames silent until the band changes.
				if (m_nSpeakState != 3) {
					SpeechAnnouncer.getInstance().enqueueIfAllowed(AppHelper.getStringById(R.string.speak_stakeout_close_to_target));
				}

				m_nSpeakState = 3;

				// 画当前提示范围的圆形
				drawCircles(canvas, mapTransform.toScreenLengthY(fSettingPromptDistance_m), point, mPaint);

			}
			// 进入2倍提示范围
			else if (m_stakeResult.getDistance()< 2 * fSettingPromptDistance_m) {
				if (m_nSpeakState != 2) {
					UnitType unitType = ProjectManager.getInstance().getLengthUnit();
					// The text joins localised strings with 2p converted to the project unit and
					// its suffix.
					String sMessage = AppHelper.getStringById(R.string.string_speak_stakeout_into) + unitType.fromMeters(2 * fSettingPromptDistance_m)
							+ unitType.getSuffix() + AppHelper.getStringById(R.string.string_stakeout_prompt_range);

					SpeechAnnouncer.getInstance().enqueueIfAllowed(sMessage);
				}

				m_nSpeakState = 2;

				// 画当前提示范围的圆形
				drawCircles(canvas, mapTransform.toScreenLengthY(fSettingPromptDistance_m), point, mPaint);
			}
			// 进入3倍提示范围
			else if (m_stakeResult.getDistance()< 3 * fSettingPromptDistance_m) {
				if (m_nSpeakState != 1) {
					UnitType unitType = ProjectManager.getInstance().getLengthUnit();
					String sMessage = AppHelper.getStringById(R.string.string_speak_stakeout_into) + unitType.fromMeters(3 * fSettingPromptDistance_m)
							+ unitType.getSuffix() + AppHelper.getStringById(R.string.string_stakeout_prompt_range);

					SpeechAnnouncer.getInstance().enqueueIfAllowed(sMessage);
				}

				m_nSpeakState = 1;

				// 画当前提示范围的圆形
				drawCircles(canvas, mapTransform.toScreenLengthY(fSettingPromptDistance_m), point, mPaint);

			}
			// 正常偏离提示方向
			else {
				// "Deviate" is spoken only when coming from band 1, 2 or 3; from state 100 it
				// stays silent. Direction or azimuth is requested on every frame in this band.
				if (m_nSpeakState != 0 && m_nSpeakState < 10) {
					SpeechAnnouncer.getInstance().enqueueIfAllowed(AppHelper.getStringById(R.string.speak_stakeout_deviate_target));
					m_nSpeakState = 0;
				}

				// 提示方向或方位
				if (StakeoutSettings.getInstance().shouldPromptDirection()) {
					SpeechAnnouncer.getInstance().speakDirection(m_stakeResult.getDeltaForward(), m_stakeResult.getOffset());
				} else {
					SpeechAnnouncer.getInstance().speakAzimuth(m_stakeResult.getDeltaNorth(), m_stakeResult.getDeltaEast());
				}
			}
		}
	}

	public void setMapView(MapTransform mapTransform) {
		this.mapTransform = mapTransform;
	}

	/**
	 * 选择当前放样点
	 * 
	 * @param index 索引
	 */
	public boolean selectPoint(int index) {
		// Selecting the same index again returns false and leaves the current result in place.
		if (m_currentStakePointIndex == index) {
			return false;
		}

		m_currentStakePointIndex = index;

		BroadcastStakeout();

		return true;
	}

	/**
	 * 获取当前放样计算结果
	 * 
	 * @param n 坐标
	 * @param e 坐标
	 * @param h 坐标
	 */
	public tagStakeResult calculateStakeResult(double n, double e, double h) {

		// An empty list returns null without recording the target; otherwise the target is stored
		// even when the calculation fails.
		if (size() <= 0) {
			return null;
		}

		m_targetN = n;
		m_targetE = e;
		m_targetH = h;

		// The result object is reused between calls; it is set to null when stakeCalculate does
		// not return SUCCEED, which stops drawing from raising alarms.
		if (null == m_stakeResult) {
			m_stakeResult = new tagStakeResult();
		}

		if (ErrorType.SUCCEED != stakeCalculate(m_currentStakePointIndex, n, e, h, m_stakeResult)) {
			m_stakeResult = null;
		}

		if (null != m_stakeResult) {
			// 放样点索引号
			m_stakeResult.setIndex(m_currentStakePointIndex);

			// rotation角度值
			double fRotation = CoordSystemManager2.getInstance().getRotationAngle();

			// 按照rotation角度调整方向偏差
			m_stakeResult.setCorrectedDeltaNorth(Math.cos(fRotation) * m_stakeResult.getDeltaNorth() + Math.sin(fRotation) * m_stakeResult.getDeltaEast());
			m_stakeResult.setCorrectedDeltaEast(-Math.sin(fRotation) * m_stakeResult.getDeltaNorth() + Math.cos(fRotation) * m_stakeResult.getDeltaEast());

			// 计算图面方位角
			double dAzimuth_Map = m_stakeResult.getAzimuth() - fRotation / Math.PI * 180.0;
			dAzimuth_Map = NumberParser.normalizeAngle(dAzimuth_Map);
			m_stakeResult.setCorrectedAzimuth(dAzimuth_Map);

			// 计算相对于当前目标的方向
			double fDeltaAngle = DisplayItemFormatter.getInstance().getDeviceAzimuth();

			// The bearing is taken relative to the device heading; azimuth 10 with heading 40
			// gives −30, shifted to 330. The corrected deltas are then set to distance times cos
			// and sin of that angle.
			double dDeltaAzimuth = m_stakeResult.getAzimuth() - fDeltaAngle;

			// The negated test also catches exactly 0, which becomes 360.
			if (!(dDeltaAzimuth > 0.0)) {
				dDeltaAzimuth += 360.0;
			}

			double fDistance = m_stakeResult.getDistance();
			double x = fDistance * Math.cos(Math.PI * dDeltaAzimuth / 180.0);
			double y = fDistance * Math.sin(Math.PI * dDeltaAzimuth / 180.0);

			m_stakeResult.setCorrectedDeltaNorth(x);
			m_stakeResult.setCorrectedDeltaEast(y);

			// 点名称
			if (null != m_currentStakePoint) {
				m_stakeResult.setName(m_currentStakePoint.getName());
			}
		}

		// Auto zoom runs on every call, even when the result is null.
		if (StakeoutSettings.getInstance().isAutoZoom()) {
			FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_ALL.getId());
		}

		return m_stakeResult;
	}

	public void selectNext() {
		// 下一个放样点
		++m_currentStakePointIndex;

		// 切换到开头第一个点
		if (m_currentStakePointIndex >= size()) {
			m_currentStakePointIndex = 0;
		}

		BroadcastStakeout();

		// On TPS devices the locator is reset after each switch.
		if (AppHelper.isTpsDevice()) {
			SurveyPointLocator.getInstance().reset();
		}
	}

	public void selectPrevious() {
		// 上一个放样点
		--m_currentStakePointIndex;

		// 切换到最后一个点
		if (m_currentStakePointIndex < 0) {
			m_currentStakePointIndex = size() - 1;
		}

		BroadcastStakeout();

		if (AppHelper.isTpsDevice()) {
			SurveyPointLocator.getInstance().reset();
		}
	}

}
