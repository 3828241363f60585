/*
 * Keeps one shared surface model loaded into the inherited triangle stakeout engine, turns
 * measured positions into a stake result, and draws the network with cut or fill prompts and
 * alarms on a map canvas. setCurrentItem loads the model: triangles for a file source, a datum
 * point for source types 1 to 3. It then replays the last stored position. updateStakeResult
 * records each position and fills stakeResult. drawTriangle reads stakeResult to skip and then
 * highlight the stake triangle, choose the cut or fill prompt and pick alarm intervals. The shared
 * state is currentItem, stakeResult and the last X, Y and Z.
 */
package com.melvilor.survey.triangle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.TriangleStakeoutConfig;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.StakeoutAlarmManager;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.trianglelib.CStakeTriangleManage;
import com.melvilor.trianglelib.tagStakeTriangleResult;
import com.melvilor.trianglelib.tagTriangleItem;

import app.map.MapTransform;
import survey.geometry.SurveyMode;

public class StakeTriangleController extends CStakeTriangleManage
{
    private static StakeTriangleController instance = null;
    /**
     * Null when no model is loaded or the last position fell on no triangle; drawTriangle treats
     * null as out of range.
     */
    tagStakeResult stakeResult = null;
    /**
     * Scratch output for calculateStake, created on the first update and reused afterwards.
     */
    tagStakeTriangleResult stakeTriangleResult = null;
    /**
     * Last position passed to updateStakeResult, replayed when the model changes; X and Y both
     * near zero count as no position yet.
     */
    private double lastX = 0.0;
    private double lastY = 0.0;
    private double lastZ = 0.0;

    /**
     * Created on the first call and shared by every later caller.
     */
    public static StakeTriangleController getInstance()
    {
        if (null == StakeTriangleController.instance)
        {
            StakeTriangleController.instance = new StakeTriangleController();
        }

        return StakeTriangleController.instance;
    }

    /**
     * Returns true without reloading when the new model has the same file path, ignoring case.
     * Returns false when item is null, which leaves the engine empty.
     */
    public boolean setCurrentItem(TriangleNetModel item)
    {
        if (currentItem != null && item != null && item.getFilePath().equalsIgnoreCase(currentItem.getFilePath()))
        {
            return true;
        }

        if (currentItem != null)
        {
            // Releases the old model's data before the engine is refilled.
            currentItem.clear();
        }

        // Empties the engine so triangles of the previous surface are not mixed with the new one.
        clearTriangles();

        currentItem = item;

        if (null == currentItem)
        {
            stakeResult = null;
            return false;
        }

        switch (currentItem.sourceType)
        {
            // Source type 0 rereads the triangle file and copies each triangle into the engine.
            case 0: // 三角网文件
                currentItem.reloadFromFile();
                for (int i = 0; i < currentItem.getTriangleCount(); ++i)
                {
                    addTriangle(currentItem.getTriangle(i));
                }
                break;

            // Types 1 to 3 add no triangles; the surface comes from the model's datum point.
            case 1:
            case 2:
            case 3:
                setDatumPoint(item.datum);
                break;

            default:
                break;
        }

        // Any earlier result belongs to the previous surface.
        stakeResult = null;

        if (AppHelper.isTpsDevice())
        {
            SurveyPointLocator.getInstance().reset();
        }
        else
        {
            // The sum test skips replay when X and Y are both within 0.0001 of zero, e.g. before
            // any fix.
            if (Math.abs(lastX) + Math.abs(lastY) > 0.0001)
            {
                updateStakeResult(lastX, lastY, lastZ);
            }
        }

        return true;
    }

    /**
     * Passes elevation 0 because only the surface height at the plan point is wanted. Returns 0.0
     * when the point lies on no triangle.
     */
    public double calcDeltaAt(double dX, double dY)
    {
        tagStakeTriangleResult triInfo = new tagStakeTriangleResult();
        if (calculateStake(dX, dY, 0.0, triInfo))
        {
            return triInfo.getSurfaceHeight();
        }

        return 0.0;
    }

    /**
     * Widens the one-element arrays to the bounding box of every triangle vertex. With bDefine
     * true the arrays already hold an extent; with false the first triangle seeds them. E.g.
     * bDefine false and one triangle (1,2),(3,0),(2,5) gives X1=1, X2=3, Y1=0, Y2=5. Returns false
     * only when bDefine was false and there are no triangles.
     */
    public boolean computeExtent(double[] X1, double[] Y1, double[] X2, double[] Y2, boolean bDefine)
    {
        tagTriangleItem triangleItem = new tagTriangleItem();
        for (int nTriangleIndex = 0; nTriangleIndex < getTriangleNumber(); ++nTriangleIndex)
        {
            getTriangleItem(nTriangleIndex, triangleItem);

            if (bDefine || nTriangleIndex > 0)
            {
                X1[0] = Math.min(X1[0], triangleItem.getX1());
                X2[0] = Math.max(X2[0], triangleItem.getX1());
                Y1[0] = Math.min(Y1[0], triangleItem.getY1());
                Y2[0] = Math.max(Y2[0], triangleItem.getY1());
            }
            else
            {
                // Seeding from the first vertex makes the arrays' incoming values irrelevant.
                X1[0] = triangleItem.getX1();
                X2[0] = triangleItem.getX1();
                Y1[0] = triangleItem.getY1();
                Y2[0] = triangleItem.getY1();

                bDefine = true;
            }

            X1[0] = Math.min(X1[0], triangleItem.getX2());
            X1[0] = Math.min(X1[0], triangleItem.getX3());

            X2[0] = Math.max(X2[0], triangleItem.getX2());
            X2[0] = Math.max(X2[0], triangleItem.getX3());

            Y1[0] = Math.min(Y1[0], triangleItem.getY2());
            Y1[0] = Math.min(Y1[0], triangleItem.getY3());

            Y2[0] = Math.max(Y2[0], triangleItem.getY2());
            Y2[0] = Math.max(Y2[0], triangleItem.getY3());
        }

        return bDefine;
    }

    public tagStakeResult getStakeResult()
    {
        return stakeResult;
    }

    public TriangleNetModel getCurrentItem()
    {
        return currentItem;
    }

    /**
     * The model whose surface is loaded into the engine, or null.
     */
    private TriangleNetModel currentItem = null;

    /**
     * Draws in three steps: the visible network in blue, the stake triangle in magenta, then the
     * prompt and alarm when in triangle stakeout mode. If there is no result it shows the
     * out-of-range message instead.
     */
    public void drawTriangle(Canvas canvas, MapTransform mapTransform)
    {
        // 获取屏幕显示缩放比例
        float fHWScale = (float) (Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);

        // fHWScale is the shorter canvas side over 240, so a 480 by 800 canvas gives 2.0 and a
        // base text size of 20.
        Paint mPaint = new Paint();
        mPaint.setColor(Color.BLUE);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(10 * fHWScale);

        // Visible map bounds; index 0 and 2 are compared with x values as low and high limits, 1
        // and 3 with y values.
        double coordLast[] = mapTransform.rectToCoordBounds(canvas.getClipBounds());
        double coords[] = new double[6];

        float lastCoords[];

        tagTriangleItem triangleItem = new tagTriangleItem();

        if (!(WorkMode.WORK_MODE_STAKEOUT_TRIANGLE == SurveyManager.getInstance().getWorkMode() && TriangleStakeoutConfig.getInstance().isHideAllTriangle()))
        {
            int nCount = 0;
            // Interleaved passes: nBlockSize is the triangle count over 3000 rounded up. For 7000
            // triangles it is 3, and the first pass visits 0, 3, 6 and so on. When the cap is
            // reached, the drawn triangles are spread over the whole index range.
            int nBlockSize = (getTriangleNumber() + 2999) / 3000;
            for (int nBlocklIndex = 0; nBlocklIndex < nBlockSize; ++nBlocklIndex)
            {
                for (int i = nBlocklIndex; i < getTriangleNumber(); i += nBlockSize)
                {
                    // The stake triangle is skipped here and drawn thicker in magenta below.
                    if (stakeResult != null && i == stakeResult.getIndex())
                    {
                        continue;
                    }

                    if (!getTriangleItem(i, triangleItem))
                    {
                        // Returning here also skips the highlight and the prompts.
                        return;
                    }

                    coords[0] = triangleItem.getX1();
                    coords[1] = triangleItem.getY1();

                    coords[2] = triangleItem.getX2();
                    coords[3] = triangleItem.getY2();

                    coords[4] = triangleItem.getX3();
                    coords[5] = triangleItem.getY3();

                    // Culls a triangle only when all three vertices lie beyond the same edge of
                    // the view, so triangles crossing an edge are still drawn.
                    if ((coords[0] < coordLast[0] && coords[2] < coordLast[0] && coords[4] < coordLast[0]) || (coords[0] > coordLast[2] && coords[2] > coordLast[2] && coords[4] > coordLast[2])
                            || (coords[1] < coordLast[1] && coords[3] < coordLast[1] && coords[5] < coordLast[1])
                            || (coords[1] > coordLast[3] && coords[3] > coordLast[3] && coords[5] > coordLast[3]))
                    {
                        continue;
                    }

                    // Allows 3001 triangles in total; break leaves only this pass, but nCount
                    // keeps rising, so later passes stop at their first visible triangle.
                    if (nCount++ > 3000)
                    {
                        break;
                    }

                    lastCoords = mapTransform.coordsToScreen(coords);

                    canvas.drawLine(lastCoords[0], lastCoords[1], lastCoords[2], lastCoords[3], mPaint);
                    canvas.drawLine(lastCoords[2], lastCoords[3], lastCoords[4], lastCoords[5], mPaint);
                    canvas.drawLine(lastCoords[0], lastCoords[1], lastCoords[4], lastCoords[5], mPaint);
                }
            }
        }

        if (stakeResult != null)
        {
            mPaint.setColor(Color.rgb(255, 0, 255));

            double coordInfo[] = null;
            // Geometry to highlight depends on the source type: the result's triangle for 0,
            // nothing for 1, the datum to first point segment for 2, and the datum, first and
            // second point triangle for 3.
            switch (currentItem.sourceType)
            {
                case 0: // 三角网文件

                    if (getTriangleItem(stakeResult.getIndex(), triangleItem))
                    {
                        coordInfo = new double[6];
                        coordInfo[0] = triangleItem.getX1();
                        coordInfo[1] = triangleItem.getY1();
                        coordInfo[2] = triangleItem.getX2();
                        coordInfo[3] = triangleItem.getY2();
                        coordInfo[4] = triangleItem.getX3();
                        coordInfo[5] = triangleItem.getY3();
                    }
                    break;

                case 1:
                    break;

                case 2:
                    coordInfo = new double[4];
                    coordInfo[0] = currentItem.datum.getNorth();
                    coordInfo[1] = currentItem.datum.getEast();
                    coordInfo[2] = currentItem.firstPoint.getNorth();
                    coordInfo[3] = currentItem.firstPoint.getEast();

                    break;

                case 3:
                    coordInfo = new double[6];
                    coordInfo[0] = currentItem.datum.getNorth();
                    coordInfo[1] = currentItem.datum.getEast();
                    coordInfo[2] = currentItem.firstPoint.getNorth();
                    coordInfo[3] = currentItem.firstPoint.getEast();
                    coordInfo[4] = currentItem.secondPoint.getNorth();
                    coordInfo[5] = currentItem.secondPoint.getEast();

                    break;

                default:
                    break;
            }

            // Four values draw one segment; six values also close the triangle.
            if (coordInfo != null && coordInfo.length >= 4)
            {
                float lWidth = mPaint.getStrokeWidth();
                mPaint.setStrokeWidth(2.0f * lWidth);

                lastCoords = mapTransform.coordsToScreen(coordInfo);

                canvas.drawLine(lastCoords[0], lastCoords[1], lastCoords[2], lastCoords[3], mPaint);
                if (lastCoords.length == 6)
                {
                    canvas.drawLine(lastCoords[2], lastCoords[3], lastCoords[4], lastCoords[5], mPaint);
                    canvas.drawLine(lastCoords[0], lastCoords[1], lastCoords[4], lastCoords[5], mPaint);
                }

                mPaint.setStrokeWidth(lWidth);
            }

            // Prompt and alarms are only shown in triangle stakeout mode.
            if (WorkMode.WORK_MODE_STAKEOUT_TRIANGLE == SurveyManager.getInstance().getWorkMode())
            {
                UnitType unitType = ProjectManager.getInstance().getLengthUnit();
                mPaint.setColor(mapTransform.getLineDigits());

                // 显示切开/填充指示符号
                Bitmap img;
                String strPromptInfo;
                // A negative height difference means cut; zero and above mean fill. The shown
                // value is the absolute difference in the project length unit.
                if (stakeResult.getDeltaHeight() < 0.0)
                {
                    img = BitmapFactory.decodeResource(AppHelper.currentActivity.getResources(), R.drawable.icon_to_cut);

                    strPromptInfo = TextUtil.format2(
                            "%s:%s%s",
                            AppHelper.getStringById(R.string.string_display_bar_to_cut),
                            TextUtil.formatDouble(unitType.fromMeters(Math.abs(stakeResult.getDeltaHeight()))), unitType.getSuffix());
                }
                else
                {
                    strPromptInfo = TextUtil.format2(
                            "%s:%s%s",
                            AppHelper.getStringById(R.string.string_display_bar_to_fill),
                            TextUtil.formatDouble(unitType.fromMeters(Math.abs(stakeResult.getDeltaHeight()))), unitType.getSuffix());

                    img = BitmapFactory.decodeResource(AppHelper.currentActivity.getResources(), R.drawable.icon_to_fill);
                }
                // The prompt sits an eighth of the canvas width from the left and 4 pixels from
                // the top.
                Point pointPromptInfo = new Point(canvas.getWidth() / 8, 4);

                canvas.drawBitmap(img, pointPromptInfo.x, pointPromptInfo.y, mPaint);

                mPaint.setTextSize((int) ((float) (Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0) * 20));
                mPaint.setTextAlign(Paint.Align.LEFT);
                // Text goes right of the icon, with its baseline at half of icon height plus text
                // size below the top offset.
                canvas.drawText(strPromptInfo, pointPromptInfo.x + img.getWidth(), pointPromptInfo.y + (img.getHeight() + mPaint.getTextSize()) / 2, mPaint);

                // On a TPS device alarms only sound in distance survey mode.
                if (AppHelper.isTpsDevice() && SurveyPointLocator.getInstance().getMode() != SurveyMode.MODE_SURVEY_DISTANCE)
                {
                    return;
                }

                // 接近目标点提示
                if (Math.abs(stakeResult.getDeltaHeight()) <= StakeoutSettings.getInstance().getRecordRange())
                {
                    // Within the record range the interval shrinks with distance: above 0.05 gives
                    // 3500, above 0.02 gives 2500, above 0.01 gives 1500, otherwise 500. E.g.
                    // 0.015 gives 1500.
                    int ntimer = 3500;
                    if (!(stakeResult.getDistance() > 0.05))
                    {
                        if (stakeResult.getDistance() > 0.02)
                        {
                            ntimer = 2500;
                        }
                        else if (stakeResult.getDistance() > 0.01)
                        {
                            ntimer = 1500;
                        }
                        else
                        {
                            ntimer = 500;
                        }
                    }

                    StakeoutAlarmManager.getInstance().alertWithInterval(10, ntimer);
                }
                else if (Math.abs(stakeResult.getDeltaHeight()) <= StakeoutSettings.getInstance().getPromptRange())
                {
                    // Inside the prompt range but outside the record range the interval follows
                    // the height difference: above 0.5 gives 10000, above 0.2 gives 6000, above
                    // 0.1 gives 4500, and 0.05 or less gives 2500. Between 0.05 and 0.1 it stays
                    // 3500; e.g. 0.3 gives 6000.
                    int ntimer = 3500;
                    if (Math.abs(stakeResult.getDeltaHeight()) > 0.5)
                    {
                        ntimer = 10000;
                    }
                    else if (Math.abs(stakeResult.getDeltaHeight()) > 0.2)
                    {
                        ntimer = 6000;
                    }
                    else if (Math.abs(stakeResult.getDeltaHeight()) > 0.1)
                    {
                        ntimer = 4500;
                    }
                    else if (!(Math.abs(stakeResult.getDeltaHeight()) > 0.05))
                    {
                        ntimer = 2500;
                    }

                    StakeoutAlarmManager.getInstance().alertByInterval(10, ntimer);
                }
            }
        }
        else
        {
            if (WorkMode.WORK_MODE_STAKEOUT_TRIANGLE == SurveyManager.getInstance().getWorkMode())
            {
                mPaint.setTextSize((int) (14 * fHWScale));
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(AppHelper.getStringById(R.string.string_range_over), canvas.getWidth() / 2, mPaint.getTextSize(), mPaint);
            }
        }
    }

    /**
     * Returns null when no model is loaded or the point is off the surface. Otherwise both heights
     * are reduced by the configured thickness. E.g. a difference of 0.30 with thickness 0.10 gives
     * a delta of 0.20.
     */
    public tagStakeResult updateStakeResult(double dX, double dY, double dZ)
    {
        if (currentItem == null)
        {
            return null;
        }

        if (stakeResult == null)
        {
            stakeResult = new tagStakeResult();
        }

        if (stakeTriangleResult == null)
        {
            stakeTriangleResult = new tagStakeTriangleResult();
        }

        // Stored before the calculation so setCurrentItem can replay even a position that fell off
        // the surface.
        lastX = dX;
        lastY = dY;
        lastZ = dZ;

        if (calculateStake(dX, dY, dZ, stakeTriangleResult))
        {
            stakeResult.setIndex(stakeTriangleResult.getTriangleIndex());
            stakeResult.setDeltaHeight(stakeTriangleResult.getHeightDifference() - TriangleStakeoutConfig.getInstance().getThickness());
            stakeResult.setDesignHeight(stakeTriangleResult.getSurfaceHeight() - TriangleStakeoutConfig.getInstance().getThickness());
        }
        else
        {
            // Dropping the object means the next hit allocates a new one; callers keeping the old
            // reference do not see later updates.
            stakeResult = null;
        }

        return stakeResult;
    }
}
