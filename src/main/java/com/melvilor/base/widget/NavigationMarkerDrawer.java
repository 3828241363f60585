/*
 * Draws survey map overlays onto an Android Canvas through static methods that share static Paint
 * objects and static state: a movable screen-center marker with a pointer, the live position
 * marker with offset arrows and a heading triangle, a stakeout compass, and a target-point marker
 * with a direction line. Every size scales from the shorter canvas side divided by 240, so a
 * 720-pixel-wide portrait canvas gives a factor of 3. moveCenter only succeeds after
 * drawCenterCross has run once, since that call places the initial center. drawNavigationWithAngle
 * keeps the previous position between calls to derive a heading, and drawTargetMarker keeps the
 * last offset point between calls.
 */
package com.melvilor.base.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.MxDraw.MxFunction;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.device.setting.DeviceSettings;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.OffsetPointCorrectConfig;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.display.DisplayItemFormatter;
import com.melvilor.survey.record.PointRecord;
import app.map.MapTransform;

/**
 * 测量/导航标记绘制器
 *
 * - 绘制导航箭头（当前位置、偏移点等）
 * - 绘制目标点标记（方框、偏移点、方向指示线）
 * - 绘制放样罗盘（方向文字、角度差扇形、指针）
 * - 绘制地图中心标记
 */
public class NavigationMarkerDrawer {

    // 中心标记坐标（屏幕像素）
    private static float centerX;
    private static float centerY;
    /**
     * Set by the first drawCenterCross call; until then moveCenter refuses to move the center and
     * returns false.
     */
    private static boolean initialized = false;

    /**
     * Each Paint is created lazily by the one drawing method that uses it and then reused; its
     * color, style, width and path effect carry over from the previous call unless reset.
     */
    private static Paint centerPaint;
    private static Paint linePaint;
    private static Paint stakePaint;
    private static Paint targetPaint;

    /**
     * Tip of the pointer line drawn from the center marker; null until drawCenterCross runs, then
     * updated in place on every call, so a reference from getPointerPosition follows later draws.
     */
    private static PointF pointerPosition;

    /**
     * Raised by moveCenter and lowered only by clearMoved.
     */
    private static boolean moved;

    /** 闪烁状态 */
    private static boolean blinkOn = false;
    /** 上次闪烁时间 */
    private static long lastBlinkTime = 0;
    /** 上一个坐标（用于计算导航方向） */
    private static tagNEhCoord lastCoord = null;
    /**
     * Offset point cached by drawTargetMarker when smoothMode is true; set to null when that
     * method is called without an offset point.
     */
    private static tagNEhCoord lastTargetCoord = null;

    public static boolean showNorth;

    public static boolean showCompass;

    /**
     * Decoded once on the first compass draw for the AppId.APP_ID_SURVEY_K_PAD layout and kept for
     * later frames.
     */
    private static Bitmap pointerBitmap;

    // ==================== 中心标记 ====================

    /**
     * 绘制地图中心标记
     * 包含中心圆圈和指针
     */
    public static void drawCenterCross(Canvas canvas) {
        // Only the first call centers the marker; later calls keep whatever moveCenter or
        // setCenter stored. Integer division truncates, so a width of 1081 gives 540.
        if (!initialized) {
            centerX = canvas.getWidth() / 2;
            centerY = canvas.getHeight() / 2;
            initialized = true;
        }

        if (centerPaint == null) {
            centerPaint = new Paint();
            centerPaint.setAntiAlias(true);
            centerPaint.setStrokeWidth(1.0f);
        }

        // Example: a 1080x1920 canvas gives 1080 / 240 = 4.5, so lineCircleLengthX is 45 pixels.
        float lineMagnifyTime = (float) (Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);
        // lineCircleLengthX is both the filled disk's radius and the margin kept by the clamps
        // below; with factor 4.5 the center stays within [45, width - 45], so a drag cannot push
        // the disk off the canvas.
        float lineCircleLengthX = 10.0f * lineMagnifyTime + 0;

        // 确保中心点在安全范围内
        if (centerX < lineCircleLengthX) centerX = lineCircleLengthX;
        if (centerX > canvas.getWidth() - lineCircleLengthX) centerX = canvas.getWidth() - lineCircleLengthX;
        if (centerY < lineCircleLengthX) centerY = lineCircleLengthX;
        if (centerY > canvas.getHeight() - lineCircleLengthX) centerY = canvas.getHeight() - lineCircleLengthX;
        // The pointer tip sits 25 factor units left of and 50 above the center; the clamp above
        // runs first, so the tip follows the clamped center.
        if (pointerPosition == null) {
            pointerPosition = new PointF(centerX - 25.0f * lineMagnifyTime,
                    centerY - 50.0f * lineMagnifyTime);
        } else {
            pointerPosition.x = centerX - 25.0f * lineMagnifyTime;
            pointerPosition.y = centerY - 50.0f * lineMagnifyTime;
        }

        // Color is set before each drawing pass because the paint's alpha is lowered further down
        // and would otherwise persist into the next call.
        centerPaint.setColor(SystemConfig.getInstance().getBackgroundContrastColor());
        canvas.drawLine(centerX, centerY, pointerPosition.x, pointerPosition.y, centerPaint);
        canvas.save();
        // atan2(1, 2) is about 26.57 degrees. The two barbs drawn next are symmetric about
        // straight down from the tip, and rotating them by -26.57 degrees around the tip turns
        // that axis onto the shaft direction (25, 50), forming an arrowhead at the tip.
        float pointerAngle = (float) (-Math.atan2(1, 2) * 180.0 / Math.PI);
        canvas.rotate(pointerAngle, pointerPosition.x, pointerPosition.y);
        canvas.drawLine(centerX - 20.0f * lineMagnifyTime, centerY - 40.0f * lineMagnifyTime,
                pointerPosition.x,
                pointerPosition.y,
                centerPaint);
        canvas.drawLine(centerX - 30.0f * lineMagnifyTime, centerY - 40.0f * lineMagnifyTime,
                pointerPosition.x,
                pointerPosition.y,
                centerPaint);
        // 恢复原始坐标系
        canvas.restore();
        // 画圈
        centerPaint.setStyle(Paint.Style.STROKE);
        // Outer ring radius is the disk radius plus one factor unit. The mask on the next line
        // clears alpha bits, so an opaque 0xFF alpha becomes 0x9F and the filled disk is partly
        // transparent.
        canvas.drawCircle(centerX, centerY, 1 * lineMagnifyTime + lineCircleLengthX, centerPaint);
        centerPaint.setColor(SystemConfig.getInstance().getBackgroundContrastColor() & 0x9fffffff);
        centerPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, lineCircleLengthX, centerPaint);
    }

    // ==================== 导航箭头 ====================

    /**
     * 绘制导航箭头（当前位置和轨迹线）
     *
     * @param canvas      Canvas对象
     * @param mapAdapter  地图适配器（用于坐标转换）
     * @param coordCenter 当前位置坐标
     * @param coordArrow  偏移量
     */
    public static void drawNavigation(Canvas canvas, MapTransform mapAdapter, tagNEhCoord coordCenter,
                                      tagNEhCoord coordArrow) {
        // Passes a display angle of 0, so the triangle's heading then comes from the survey-check
        // heading or from the movement between calls.
        drawNavigationWithAngle(canvas, mapAdapter, coordCenter, coordArrow, 0.0f);
    }

    /**
     * 绘制导航箭头（当前位置和轨迹线）- 带显示角度参数
     *
     * @param canvas      Canvas对象
     * @param mapAdapter  地图适配器（用于坐标转换）
     * @param coordCenter 当前位置坐标
     * @param coordArrow  偏移量
     * @param nDisplayCoordAngle 显示坐标的角度
     */
    public static void drawNavigationWithAngle(Canvas canvas, MapTransform mapAdapter, tagNEhCoord coordCenter,
                                               tagNEhCoord coordArrow,
                                               float nDisplayCoordAngle) {
        // 初始化上一个坐标
        if (lastCoord == null) {
            // On the very first call only the position is recorded and nothing is drawn; the
            // marker first appears on the second call. coordCenter must not be null.
            lastCoord = new tagNEhCoord();
            lastCoord.copyFrom(coordCenter);
            return;
        }

        // 计算放大系数
        float lineMagnifyTime = (float) (Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);

        // 计算导航位移距离（用于判断是否显示指向三角形）
        tagNEhCoord locLast = new tagNEhCoord();
        // A separate copy is needed because lastCoord is overwritten with the new position before
        // the movement heading is computed from the old one further down.
        locLast.copyFrom(lastCoord);

        // Planar distance in map units between this call and the previous one; the heading
        // triangle only shows when it exceeds 0.05, so a move of 0.03 shows a blinking dot
        // instead.
        double distance_move = Math.sqrt(
                Math.pow(coordCenter.getNorth() - locLast.getNorth(), 2) +
                        Math.pow(coordCenter.getEast() - locLast.getEast(), 2));

        // 定时闪烁（每950ms切换一次颜色）
        if (System.currentTimeMillis() - lastBlinkTime >= 950) {
            // The toggle is checked only when this method runs, so the blink period is 950 ms or
            // longer depending on how often the map redraws.
            lastBlinkTime = System.currentTimeMillis();
            blinkOn = !blinkOn;
        }

        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setAntiAlias(true);
        }

        // 更新上一个坐标
        lastCoord.copyFrom(coordCenter);

        linePaint.setStyle(Paint.Style.FILL);

        // 获取当前坐标的屏幕位置
        Point mapCoord = mapAdapter.coordToScreen(coordCenter.getNorth(), coordCenter.getEast());

        // 绘制原始定位点及连线
        if (coordArrow != null) {
            // The raw position is only shown when an offset vector is also passed.
            if (DeviceSettings.showRawPosition) {
                tagNEhCoord coordNow = LiveLocationCache.getInstance().getRawCoord();
                Point mapCoordNow = mapAdapter.coordToScreen(coordNow.getNorth(), coordNow.getEast());

                // The saved width is whatever the previous call left on the shared paint, which
                // includes the width set for the red ring at the end of this method.
                float lineWidth = linePaint.getStrokeWidth();
                linePaint.setStrokeWidth(1 * lineMagnifyTime);
                linePaint.setColor(0xFFFF0000);

                canvas.drawLine(mapCoordNow.x - 3 * lineMagnifyTime, mapCoordNow.y,
                        mapCoordNow.x + 3 * lineMagnifyTime, mapCoordNow.y,
                        linePaint);
                canvas.drawLine(mapCoordNow.x, mapCoordNow.y - 3 * lineMagnifyTime,
                        mapCoordNow.x, mapCoordNow.y + 3 * lineMagnifyTime, linePaint);
                linePaint.setStrokeWidth(lineWidth);
                // The connecting line from the current to the raw position uses the adapter's
                // getLineDigits value as its color.
                linePaint.setColor(mapAdapter.getLineDigits());
                canvas.drawLine(mapCoord.x, mapCoord.y, mapCoordNow.x, mapCoordNow.y, linePaint);
            }
        }

        // 绘制偏移位置箭头（红色）
        if (coordArrow != null && Math.abs(coordArrow.getNorth()) + Math.abs(coordArrow.getEast()) > 0.0001) {
            // The offset point is the current position minus coordArrow; the triangle's tip marks
            // that point and its base lies 12 factor units above it.
            Point mapArrow = mapAdapter.coordToScreen(coordCenter.getNorth() - coordArrow.getNorth(), coordCenter.getEast() - coordArrow.getEast());

            Path arrowPath = new Path();
            arrowPath.moveTo(mapArrow.x, mapArrow.y);
            arrowPath.lineTo(mapArrow.x - 6.0f * lineMagnifyTime, mapArrow.y - 12.0f * lineMagnifyTime);
            arrowPath.lineTo(mapArrow.x + 6.0f * lineMagnifyTime, mapArrow.y - 12.0f * lineMagnifyTime);
            arrowPath.close();

            linePaint.setColor(0xFFFF0000);
            canvas.drawPath(arrowPath, linePaint);

            // 偏移距离和方位角
            double fStationRadius = OffsetPointCorrectConfig.getInstance().getLength();
            double fStationAngle = OffsetPointCorrectConfig.getInstance().getHeading() * Math.PI / 180.0;
            Point mapStationPos;

            // For every type except 2 the station lies behind the offset point along the heading
            // and gets a smaller red arrow; type 2 places it ahead along the heading and draws no
            // arrow.
            if (OffsetPointCorrectConfig.getInstance().getType() != 2) {
                mapStationPos = mapAdapter.coordToScreen(
                                coordCenter.getNorth() - coordArrow.getNorth() - fStationRadius * Math.cos(fStationAngle),
                                coordCenter.getEast() - coordArrow.getEast() - fStationRadius * Math.sin(fStationAngle));

                // 绘制移动点位箭头（红色）
                Path pathArrow2 = new Path();
                pathArrow2.moveTo(mapStationPos.x, mapStationPos.y);
                pathArrow2.lineTo(mapStationPos.x - 4.0f * lineMagnifyTime, mapStationPos.y - 8.0f * lineMagnifyTime);
                pathArrow2.lineTo(mapStationPos.x + 4.0f * lineMagnifyTime, mapStationPos.y - 8.0f * lineMagnifyTime);
                pathArrow2.close();
                canvas.drawPath(pathArrow2, linePaint);
            } else {
                mapStationPos = mapAdapter.coordToScreen(
                        coordCenter.getNorth() - coordArrow.getNorth() + fStationRadius * Math.cos(fStationAngle),
                        coordCenter.getEast() - coordArrow.getEast() + fStationRadius * Math.sin(fStationAngle));
            }
            // This line is still red from the arrow color; only the line back to the current
            // position switches to the adapter's line color.
            canvas.drawLine(mapStationPos.x, mapStationPos.y, mapArrow.x, mapArrow.y, linePaint);

            linePaint.setColor(mapAdapter.getLineDigits());
            canvas.drawLine(mapCoord.x, mapCoord.y, mapArrow.x, mapArrow.y, linePaint);

            // 有偏移时不按移动距离显示指向三角形
            distance_move = 0.0;
        }

        // 绘制位置点和方向指向三角形
        if (distance_move - 0.05 > 0.000001 || Math.abs(nDisplayCoordAngle) > 0.000001
                || PointSurveyConfig.getInstance().isEnableSurveyCheck()) {
            float locMoveAngle = 0.0f;

            if (PointSurveyConfig.getInstance().isEnableSurveyCheck()) {
                // Survey check: the limit point lies horizontalLimit away, opposite the device
                // heading plus the coordinate-system rotation in degrees. Example: heading 0 and
                // rotation 0 put it due south of the position. It is marked with a cross, a yellow
                // line and a red dot.
                locMoveAngle = (float) (180.0 - LiveLocationCache.getInstance().getHeading());

                double horizontalLimit = PointSurveyConfig.getInstance().getLimitHorizontal();
                double handHeading = LiveLocationCache.getInstance().getHeading() + CoordSystemManager2.getInstance().getRotationAngle() * 180.0 / Math.PI;
                Point currentAngPoint = mapAdapter.coordToScreen(
                        coordCenter.getNorth() + horizontalLimit * Math.cos((handHeading + 180) * Math.PI / 180.0),
                        coordCenter.getEast() + horizontalLimit * Math.sin((handHeading + 180) * Math.PI / 180.0));
                linePaint.setColor(mapAdapter.getLineDigits());
                canvas.drawLine(currentAngPoint.x - 10.0f * lineMagnifyTime, currentAngPoint.y, currentAngPoint.x + 10.0f * lineMagnifyTime,
                        currentAngPoint.y, linePaint);
                canvas.drawLine(currentAngPoint.x, currentAngPoint.y - 10.0f * lineMagnifyTime, currentAngPoint.x,
                        currentAngPoint.y + 10.0f * lineMagnifyTime, linePaint);
                linePaint.setColor(0xFFFFFF00);
                canvas.drawLine(mapCoord.x, mapCoord.y, currentAngPoint.x, currentAngPoint.y, linePaint);
                linePaint.setColor(0xFFFF0000);
                canvas.drawCircle(currentAngPoint.x, currentAngPoint.y, 3 * lineMagnifyTime, linePaint);
            } else if (Math.abs(nDisplayCoordAngle) > 0.000001) {
                // 使用传入的显示角度（CAD视图除外）
                if (!(mapAdapter instanceof CadSettings)) {
                    // Views backed by CadSettings ignore the passed angle and keep 0.
                    locMoveAngle = -nDisplayCoordAngle;
                }
            } else {
                // 计算移动方向角
                locMoveAngle = (float) (Math.atan2((coordCenter.getNorth() - locLast.getNorth()), (coordCenter.getEast() - locLast.getEast())) * 180.0
                        / Math.PI - 90);
            }

            // 绘制指向三角形（根据方向旋转）
            canvas.save();
            // 先旋转坐标系
            canvas.rotate(-(mapAdapter.isRotated() ? (float) (locMoveAngle + CoordSystemManager2.getInstance().getRotationAngle() * 180.0 / Math.PI) : locMoveAngle), mapCoord.x, mapCoord.y);
            Path path = new Path();
            path.moveTo(mapCoord.x, mapCoord.y - 12.0f * lineMagnifyTime);
            path.lineTo(mapCoord.x - 6.0f * lineMagnifyTime, mapCoord.y);
            path.lineTo(mapCoord.x + 6.0f * lineMagnifyTime, mapCoord.y);
            path.close();

            // The triangle is semi-transparent green; the color set afterwards is for the position
            // dot, drawn after restore so it is not rotated.
            linePaint.setColor(0xAF00FF00);
            canvas.drawPath(path, linePaint);

            // 闪烁效果：交替绿色
            linePaint.setColor(blinkOn ? 0xFF00FF00 : 0xFF7FFF00);
            canvas.restore();
        } else {
            // 闪烁效果：交替透明度的绿色
            linePaint.setColor(blinkOn ? 0xBF00FF00 : 0x5F00FF00);
        }

        // 绘制位置点
        canvas.drawCircle(mapCoord.x, mapCoord.y, 6 * lineMagnifyTime, linePaint);

        // 绘制红色边框和中心点
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0xFFFF0000);
        // lineW is at least 3. With factor 4.5, half is 2.25, so lineW becomes 3, the ring stroke
        // 1.5 and the center dot radius 4.5; with factor 10 they are 5, 2.5 and 7.5.
        float lineW = lineMagnifyTime / 2.0f < 3 ? 3 : lineMagnifyTime / 2.0f;
        linePaint.setStrokeWidth(lineW / 2);
        canvas.drawCircle(mapCoord.x, mapCoord.y, 6 * lineMagnifyTime, linePaint);
        linePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mapCoord.x, mapCoord.y, lineW * 1.5f, linePaint);

    }


    // ==================== 放样罗盘 ====================

    /**
     * 绘制放样罗盘标记
     *
     * @param canvas         Canvas对象
     * @param mapAdapter     地图适配器（用于坐标转换）
     * @param baseCoord      当前位置坐标
     * @param coordArrow     偏移量（用于绘制偏移点箭头）
     * @param fileHeading    指向角（弧度）
     * @param currentHeading 当前航向角（弧度）
     * @param viewAngle      方向文字的旋转角（角度）
     */
    public static void drawCompassRose(Canvas canvas, MapTransform mapAdapter, tagNEhCoord baseCoord, tagNEhCoord coordArrow, double fileHeading, double currentHeading, double viewAngle) {
        if (stakePaint == null) {
            stakePaint = new Paint();
            stakePaint.setAntiAlias(true);
        }

        // baseCoord must not be null; it is the compass center for both layouts.
        Point mapCoord = mapAdapter.coordToScreen(baseCoord.getNorth(), baseCoord.getEast());
        float lineMagnifyTime = (float) (Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);
        stakePaint.setStyle(Paint.Style.FILL);
        float coordAngle = 0.0f;
        float fAnchorAngle = 0.0f;
        // 若存在偏移，绘制偏移点箭头
        if (coordArrow != null) {
            // Same offset arrow and station geometry as in drawNavigationWithAngle, drawn with
            // this method's own paint.
            if (Math.abs(coordArrow.getNorth()) + Math.abs(coordArrow.getEast()) > 0.0001) {
                Point arrowPoint = mapAdapter.coordToScreen(baseCoord.getNorth() - coordArrow.getNorth(), baseCoord.getEast() - coordArrow.getEast());
                Path arrowPath = new Path();
                arrowPath.moveTo(arrowPoint.x, arrowPoint.y);
                arrowPath.lineTo(arrowPoint.x - 6.0f * lineMagnifyTime, arrowPoint.y - 12.0f * lineMagnifyTime);
                arrowPath.lineTo(arrowPoint.x + 6.0f * lineMagnifyTime, arrowPoint.y - 12.0f * lineMagnifyTime);
                arrowPath.close();

                stakePaint.setColor(0xFFFF0000);
                canvas.drawPath(arrowPath, stakePaint);

                // 偏移距离和方位角
                double fStationRadius = OffsetPointCorrectConfig.getInstance().getLength();
                double fStationAngle = OffsetPointCorrectConfig.getInstance()
                        .getHeading() * Math.PI / 180.0;
                Point mapStationPos;

                if (OffsetPointCorrectConfig.getInstance().getType() != 2) {
                    mapStationPos = mapAdapter.coordToScreen(
                            baseCoord.getNorth() - coordArrow.getNorth() - fStationRadius * Math.cos(fStationAngle),
                            baseCoord.getEast() - coordArrow.getEast() - fStationRadius * Math.sin(fStationAngle));

                    // 绘制移动点位箭头（红色）
                    Path pathArrow2 = new Path();
                    pathArrow2.moveTo(mapStationPos.x, mapStationPos.y);
                    pathArrow2.lineTo(mapStationPos.x - 4.0f * lineMagnifyTime, mapStationPos.y - 8.0f * lineMagnifyTime);
                    pathArrow2.lineTo(mapStationPos.x + 4.0f * lineMagnifyTime, mapStationPos.y - 8.0f * lineMagnifyTime);
                    pathArrow2.close();
                    canvas.drawPath(pathArrow2, stakePaint);
                } else {
                    mapStationPos = mapAdapter.coordToScreen(
                            baseCoord.getNorth() - coordArrow.getNorth() + fStationRadius * Math.cos(fStationAngle),
                            baseCoord.getEast() - coordArrow.getEast() + fStationRadius * Math.sin(fStationAngle));
                }
                canvas.drawLine(mapStationPos.x, mapStationPos.y, arrowPoint.x, arrowPoint.y, stakePaint);
                stakePaint.setColor(mapAdapter.getLineDigits());
                canvas.drawLine(mapCoord.x, mapCoord.y, arrowPoint.x, arrowPoint.y, stakePaint);
            }
        }

        // CAD views supply an extra view angle and rotation in radians; both feed the pointer
        // angle and the arc start, and viewAngle, which is in degrees, gets the rotation
        // converted.
        if (mapAdapter instanceof CadSettings) {
            fAnchorAngle = (float) MxFunction.getViewAngle();
            coordAngle = (float) (CadSettings.rotation + CoordSystemManager2.getInstance().getRotationAngle());
            // 文字旋转角加上坐标系旋转角（角度制）
            viewAngle += CoordSystemManager2.getInstance().getRotationAngle() * 180.0 / Math.PI;
        }

        // This app layout draws a rotated pointer bitmap with the stake distance and returns
        // early, so the rose, arc and arrow below are skipped.
        if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_K_PAD) {
            // 绘制指针图片和距离文字
            stakePaint.setStyle(Paint.Style.FILL);
            stakePaint.setColor(Color.RED);
            stakePaint.setTextSize(15 * lineMagnifyTime);
            stakePaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawCircle(mapCoord.x, mapCoord.y, lineMagnifyTime, stakePaint);
            canvas.save();
            canvas.translate(mapCoord.x, mapCoord.y);
            // Radians converted to degrees; this is the same angle used for the arrow in the other
            // layout.
            float angle = (float) ((fileHeading - CoordSystemManager2.getInstance().getRotationAngle() * 2.0 - fAnchorAngle + coordAngle) * 180.0 / Math.PI);
            canvas.rotate(angle);
            if (pointerBitmap == null)
                pointerBitmap = BitmapFactory.decodeResource(AppHelper.currentActivity.getResources(), R.drawable.icon_pointer);
            Rect src = new Rect(0, 0, pointerBitmap.getWidth(), pointerBitmap.getHeight());
            // After the translate the origin is the marker, so this rectangle centers the bitmap
            // on it.
            Rect dst = new Rect(-pointerBitmap.getWidth() / 2, -pointerBitmap.getHeight() / 2, pointerBitmap.getWidth() / 2, pointerBitmap.getHeight() / 2);
            canvas.drawBitmap(pointerBitmap, src, dst, stakePaint);
            tagStakeResult stakeResult = DisplayItemFormatter.getInstance().getStakeResult();
            if (stakeResult != null) {
                // On an unrotated map the text is turned back by -angle around its own anchor, so
                // it reads horizontally while staying below the pointer; otherwise it turns with
                // the pointer.
                if (Math.abs(mapAdapter.getRotation()) < 0.000001)
                    canvas.rotate(-angle, 0, pointerBitmap.getHeight() / 2 + stakePaint.getTextSize() * 0.8f);
                UnitType unitType = ProjectManager.getInstance().getLengthUnit();
                // The stake distance is in meters and is converted to the project's length unit
                // before its suffix is appended.
                String strText = TextUtil.formatDoubleAuto(unitType.fromMeters(stakeResult.getDistance()), true) + unitType.getSuffix();
                canvas.drawText(strText, 0, pointerBitmap.getHeight() / 2 + stakePaint.getTextSize() * 0.8f, stakePaint);
            }
            canvas.restore();
            return;
        }

        // The factor is capped at 3, so the compass radius is at most 33 * 3 = 99 pixels; factor 2
        // gives 66.
        float lineMagnifyFactor = lineMagnifyTime <= 3 ? lineMagnifyTime : 3;

        float lineMagnifyRadius = 33 * lineMagnifyFactor;

        // Masking with 0x7fffffff clears the top alpha bit, so an opaque color fills at alpha
        // 0x7F.
        stakePaint.setColor(mapAdapter.getPointDigits() & 0x7fffffff);
        stakePaint.setStyle(Paint.Style.FILL);
        stakePaint.setStrokeWidth(1.0f);
        canvas.drawCircle(mapCoord.x, mapCoord.y, lineMagnifyRadius, stakePaint);
        stakePaint.setPathEffect(new DashPathEffect(new float[] { 8, 8 }, 0));
        // Since the capped factor is at most 3, half of it truncates to 0 or 1, so this stroke
        // width always ends up as 3.
        int stakePaintIntL = (int) (lineMagnifyFactor / 2);
        if (stakePaintIntL < 3) stakePaintIntL = 3;
        stakePaint.setStrokeWidth(stakePaintIntL);
        stakePaint.setColor(mapAdapter.getLineDigits());
        stakePaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(mapCoord.x, mapCoord.y,  lineMagnifyRadius, stakePaint);
        stakePaint.setPathEffect(null);

        stakePaint.setTextSize(12 * lineMagnifyFactor);
        stakePaint.setColor(Color.RED); // 红色
        stakePaint.setStyle(Paint.Style.FILL);
        stakePaint.setTextAlign(Paint.Align.CENTER);

        // 绘制东南西北文字
        canvas.save();
        // The letters sit 20 factor units above the center; each further 90-degree turn moves the
        // next letter clockwise, giving N, E, S, W. Only N is red.
        canvas.rotate((float) (viewAngle + (-fAnchorAngle - CoordSystemManager2.getInstance().getRotationAngle()) * 180.0 / Math.PI),
                mapCoord.x, mapCoord.y);// 绕标记中心旋转
        String n = AppHelper.getStringById(R.string.string_eswn_n); // 北方
        canvas.drawText(n, mapCoord.x, mapCoord.y - 20 * lineMagnifyFactor, stakePaint);

        stakePaint.setColor(mapAdapter.getLineDigits());
        canvas.rotate(90.0f, mapCoord.x, mapCoord.y);// 绕标记中心旋转
        String e = AppHelper.getStringById(R.string.string_eswn_e); // 东方
        canvas.drawText(e, mapCoord.x, mapCoord.y - 20 * lineMagnifyFactor, stakePaint);

        canvas.rotate(90.0f, mapCoord.x, mapCoord.y);// 绕标记中心旋转
        String s = AppHelper.getStringById(R.string.string_eswn_s); // 南方
        canvas.drawText(s, mapCoord.x, mapCoord.y - 20 * lineMagnifyFactor, stakePaint);

        canvas.rotate(90.0f, mapCoord.x, mapCoord.y);// 绕标记中心旋转
        String w = AppHelper.getStringById(R.string.string_eswn_w); // 西方
        canvas.drawText(w, mapCoord.x, mapCoord.y - 20 * lineMagnifyFactor, stakePaint);

        canvas.restore();

        // 扇形起始角：当前航向角，归化到[0, 2π)
        double fCompassAngle = (currentHeading - CoordSystemManager2.getInstance().getRotationAngle());
        // A single correction is applied, so the result lands in [0, 2π) only when the raw value
        // lies within [-2π, 4π).
        double fStartAngle = fCompassAngle - fAnchorAngle + coordAngle;
        if (fStartAngle >= Math.PI * 2) {
            fStartAngle -= Math.PI * 2;
        }
        if (fStartAngle < 0) {
            fStartAngle += Math.PI * 2;
        }
        // 指向角与当前航向角的差值
        double locMoveAngle = fileHeading - CoordSystemManager2.getInstance().getRotationAngle() - (currentHeading);
        // 将角度差归化到(-π, π]范围
        if (locMoveAngle > Math.PI) {
            locMoveAngle -= Math.PI * 2;
        }
        if (locMoveAngle <= -Math.PI) {
            locMoveAngle += Math.PI * 2;
        }

        // 根据转角差值设置颜色：小于30°绿色，小于90°黄色，其余红色
        int color = 0;
        if (Math.abs(locMoveAngle) < Math.PI / 6) {
            color = Color.GREEN;
        } else if (Math.abs(locMoveAngle) < Math.PI / 2) {
            color = Color.YELLOW;
        } else {
            color = Color.RED;
        }
        // 绘制角度差扇形
        stakePaint.setColor(color);
        stakePaint.setStyle(Paint.Style.STROKE); // 只描边
        stakePaint.setStrokeWidth(stakePaintIntL * 2);

        // drawArc measures from 3 o'clock clockwise, so subtracting 90 makes 0 point up; a
        // negative sweep draws counter-clockwise. Example: start 0 and a difference of 45 degrees
        // draw a yellow arc from 12 o'clock clockwise over 45 degrees.
        canvas.drawArc(mapCoord.x - lineMagnifyRadius,
                mapCoord.y - lineMagnifyRadius,
                mapCoord.x + lineMagnifyRadius,
                mapCoord.y + lineMagnifyRadius,
                (float) (fStartAngle * 180.0 / Math.PI - 90.0),
                (float) (locMoveAngle * 180.0 / Math.PI),
                false,
                stakePaint);
        // 绘制箭头
        Path arrowPath = new Path();
        // The arrow's tip is 18 factor units above the center before rotation; it is filled with
        // the band color at alpha at most 0xB0, outlined in red, and capped with a colored center
        // dot and a gray ring.
        arrowPath.moveTo(mapCoord.x, mapCoord.y - lineMagnifyFactor * 18);
        arrowPath.lineTo(mapCoord.x - 5.0f * lineMagnifyFactor, mapCoord.y);
        arrowPath.lineTo(mapCoord.x + 5.0f * lineMagnifyFactor, mapCoord.y);
        arrowPath.close();
        canvas.save();

        canvas.rotate((float) ((fileHeading - CoordSystemManager2.getInstance().getRotationAngle() * 2 - fAnchorAngle + coordAngle) * 180.0 / Math.PI), mapCoord.x, mapCoord.y);
        stakePaint.setStyle(Paint.Style.FILL);
        stakePaint.setColor(0xB0FFFFFF & color);
        canvas.drawPath(arrowPath, stakePaint);
        stakePaint.setStyle(Paint.Style.STROKE);
        stakePaint.setColor(Color.RED);
        stakePaint.setStrokeWidth(2.0f);
        canvas.drawPath(arrowPath, stakePaint);
        stakePaint.setStyle(Paint.Style.FILL);
        stakePaint.setColor(color);
        canvas.drawCircle(mapCoord.x, mapCoord.y, 5.0f * lineMagnifyFactor, stakePaint);
        stakePaint.setStyle(Paint.Style.STROKE);
        stakePaint.setColor(Color.GRAY);
        stakePaint.setStrokeWidth(stakePaintIntL);

        canvas.drawCircle(mapCoord.x, mapCoord.y, 5.0f * lineMagnifyFactor, stakePaint);
        canvas.restore();
    }

    /**
     * 绘制目标点标记（目标点 + 偏移点 + 连接线）
     *
     * @param canvas          Canvas对象
     * @param mapAdapter      地图适配器（用于坐标转换）
     * @param mapTargetCoord  目标点坐标
     * @param mapOffsetCoord  偏移点坐标
     * @param smoothMode      为true时更新缓存的偏移点坐标，为false时继续使用上一次的偏移点坐标并绘制方向线
     */
    public static void drawTargetMarker(Canvas canvas, MapTransform mapAdapter, tagNEhCoord mapTargetCoord,
                                        tagNEhCoord mapOffsetCoord, boolean smoothMode) {

        float lineMagnifyTime = (float) (Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);

        // With no target nothing is drawn and the cached offset point is left unchanged.
        if (mapTargetCoord == null)
            return;

        if (targetPaint == null) {
            targetPaint = new Paint();
            targetPaint.setAntiAlias(true);
        }

        // 目标点空心方框
        targetPaint.setColor(mapAdapter.getLineDigits());
        targetPaint.setStyle(Paint.Style.STROKE);
        targetPaint.setStrokeWidth(lineMagnifyTime);

        Point mapTargetPoint = mapAdapter.coordToScreen(mapTargetCoord.getNorth(), mapTargetCoord.getEast());

        // 旋转显示
        if (Math.abs(mapAdapter.getRotation()) > 0.0001) {
            canvas.save();
            canvas.rotate(mapAdapter.getRotation(), mapTargetPoint.x, mapTargetPoint.y);
        }

        // An 8-unit square; the three thicker strokes start at its bottom edge and run down to 13
        // units and diagonally to ±5 across, 14 down.
        canvas.drawRect(mapTargetPoint.x - 4.0f * lineMagnifyTime, mapTargetPoint.y - 4.0f * lineMagnifyTime,
                mapTargetPoint.x + 4.0f * lineMagnifyTime,
                mapTargetPoint.y + 4.0f * lineMagnifyTime, targetPaint);

        // 往目标点下方画线
        targetPaint.setStrokeWidth(lineMagnifyTime * 2.0f);
        canvas.drawLine(mapTargetPoint.x, mapTargetPoint.y + 4.0f * lineMagnifyTime,
                mapTargetPoint.x, mapTargetPoint.y + 13.0f * lineMagnifyTime, targetPaint);
        canvas.drawLine(mapTargetPoint.x, mapTargetPoint.y + 4.0f * lineMagnifyTime,
                mapTargetPoint.x - 5.0f * lineMagnifyTime, mapTargetPoint.y + 14.0f * lineMagnifyTime, targetPaint);
        canvas.drawLine(mapTargetPoint.x, mapTargetPoint.y + 4.0f * lineMagnifyTime,
                mapTargetPoint.x + 5.0f * lineMagnifyTime, mapTargetPoint.y + 14.0f * lineMagnifyTime, targetPaint);

        // 恢复旋转
        if (Math.abs(mapAdapter.getRotation()) > 0.0001) {
            canvas.restore();
        }

        if (mapOffsetCoord != null) {

            // 更新缓存的偏移点坐标
            if (smoothMode) {
                if (null == lastTargetCoord)
                    lastTargetCoord = new tagNEhCoord();

                lastTargetCoord.copyFrom(mapOffsetCoord);
            }

            // 绘制偏移点
            if (null != lastTargetCoord) {
                targetPaint.setColor(mapAdapter.getLineDigits());
                targetPaint.setStrokeWidth(lineMagnifyTime);

                // The offset point gets a 10-unit box with an 8-unit red cross, rotated with the
                // map like the target box.
                Point mapOffeset = mapAdapter.coordToScreen(lastTargetCoord.getNorth(), lastTargetCoord.getEast());

                // 旋转显示
                if (Math.abs(mapAdapter.getRotation()) > 0.0001) {
                    canvas.save();
                    canvas.rotate(mapAdapter.getRotation(), mapOffeset.x, mapOffeset.y);
                }

                // 坐标方框
                canvas.drawRect(mapOffeset.x - 5.0f * lineMagnifyTime, mapOffeset.y - 5.0f * lineMagnifyTime,
                        mapOffeset.x + 5.0f * lineMagnifyTime,
                        mapOffeset.y + 5.0f * lineMagnifyTime, targetPaint);

                // 红色十字
                targetPaint.setColor(0xFFFF0000);
                targetPaint.setStrokeWidth(lineMagnifyTime);
                canvas.drawLine(mapOffeset.x - 4.0f * lineMagnifyTime, mapOffeset.y, mapOffeset.x + 4.0f * lineMagnifyTime,
                        mapOffeset.y, targetPaint);
                canvas.drawLine(mapOffeset.x, mapOffeset.y - 4.0f * lineMagnifyTime, mapOffeset.x,
                        mapOffeset.y + 4.0f * lineMagnifyTime, targetPaint);

                if (Math.abs(mapAdapter.getRotation()) > 0.0001)
                    canvas.restore();

                // 虚线连接目标点和偏移点
                targetPaint.setStrokeWidth(lineMagnifyTime);
                targetPaint.setColor(mapAdapter.getLineDigits());
                // The dash effect stays on the shared paint until cleared below; without the reset
                // the next call's box and lines would be dashed too.
                targetPaint.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 0));

                canvas.drawLine(mapTargetPoint.x, mapTargetPoint.y, mapOffeset.x, mapOffeset.y, targetPaint);
            }

            if (!smoothMode) {
                // SurveyPointLocator must hold a record here. The line heading is bearing plus
                // offset in degrees, turned around by 180 degrees when the point's azimuth differs
                // exactly from the grid bearing; its length is the longer canvas side in map
                // units, so it reaches past the screen edge.
                PointRecord pointHandling = SurveyPointLocator.getInstance().getRecord();

                double fRotateLine = (pointHandling.gridCoord.bearing + pointHandling.getOffset()) * Math.PI / 180.0;

                // 方向不一致时反向
                if (pointHandling.getPointData().azimuth != pointHandling.gridCoord.getBearing()) {
                    fRotateLine += Math.PI;
                }

                // 绘制方向线
                double fLineLength = mapAdapter.toMapLengthY(Math.max(canvas.getHeight(), canvas.getWidth()));
                // North uses cos and east uses sin, so a bearing of 30 with equal azimuths runs 30
                // degrees clockwise from north.
                Point rotateCenter = mapAdapter.coordToScreen(mapTargetCoord.getNorth() + fLineLength * Math.cos(fRotateLine),
                        mapTargetCoord.getEast() + fLineLength * Math.sin(fRotateLine));

                // 红色虚线
                targetPaint.setColor(Color.RED);
                targetPaint.setStrokeWidth(lineMagnifyTime / 2);
                targetPaint.setPathEffect(new DashPathEffect(new float[] { 8, 8 }, 0));
                canvas.drawLine(mapTargetPoint.x, mapTargetPoint.y, rotateCenter.x, rotateCenter.y, targetPaint);
            }

            targetPaint.setPathEffect(null);

        } else {
            // 无偏移点时清除缓存并绘制方向线
            {
                // Clearing the cache means a later call with smoothMode false draws no offset box
                // until a smoothMode true call stores a point again.
                lastTargetCoord = null;
                PointRecord pointHandling = SurveyPointLocator.getInstance().getRecord();
                double fRotateLine = (pointHandling.gridCoord.bearing + pointHandling.getOffset()) * Math.PI / 180.0;

                // 方向不一致时反向
                if (pointHandling.getPointData().azimuth != pointHandling.gridCoord.getBearing()) {
                    fRotateLine += Math.PI;
                }

                // 绘制方向线
                double fLineLength = mapAdapter.toMapLengthY(Math.max(canvas.getHeight(), canvas.getWidth()));
                Point rotateCenter = mapAdapter.coordToScreen(mapTargetCoord.getNorth() + fLineLength * Math.cos(fRotateLine),
                        mapTargetCoord.getEast() + fLineLength * Math.sin(fRotateLine));

                // 红色虚线
                targetPaint.setColor(Color.RED);
                targetPaint.setStrokeWidth(lineMagnifyTime / 2);
                targetPaint.setPathEffect(new DashPathEffect(new float[] { 8, 8 }, 0));
                canvas.drawLine(mapTargetPoint.x, mapTargetPoint.y, rotateCenter.x, rotateCenter.y, targetPaint);

                targetPaint.setPathEffect(null);
            }
        }

        // The red dot is drawn last so it sits on top of the box and lines.
        targetPaint.setColor(0xFFFF0000); // 红色圆点
        targetPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mapTargetPoint.x, mapTargetPoint.y, 2.0f * lineMagnifyTime, targetPaint);

    }

    // ==================== 辅助方法 ====================

    /**
     * 检查触摸点是否在中心标记附近（20像素范围内）
     */
    public static boolean isNearCenter(float touchX, float touchY) {
        // Uses the sum of the x and y distances against a fixed 20 pixels, not scaled by the
        // factor; dx 12 and dy 7 give 19, which counts as near.
        return Math.abs(centerX - touchX) + Math.abs(centerY - touchY) < 20;
    }

    /**
     * 移动中心标记
     *
     * @param deltaX X轴移动距离
     * @param deltaY Y轴移动距离
     */
    public static boolean moveCenter(float deltaX, float deltaY) {
        // No clamping happens here; the next drawCenterCross call pulls the center back inside the
        // margin.
        if (!initialized)
            return false;
        moved = true;
        centerX += deltaX;
        centerY += deltaY;
        return true;
    }

    /**
     * 设置中心标记位置
     */
    public static boolean setCenter(float x, float y) {
        // Does not set initialized or moved, so a value set before the first drawCenterCross is
        // replaced by the canvas middle.
        centerX = x;
        centerY = y;
        return true;
    }

    public static boolean isMoved() {
        return moved;
    }

    public static boolean clearMoved() {
        moved = false;
        return true;
    }

    /**
     * Null until drawCenterCross has run once.
     */
    public static PointF getPointerPosition() {
        return pointerPosition;
    }
}
