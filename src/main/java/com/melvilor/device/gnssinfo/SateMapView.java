/*
 * Draws a polar sky plot: elevation rings, spokes every 30° of azimuth with degree labels, then
 * one filled, numbered circle per satellite, placed from its azimuth and elevation. onMeasure must
 * run before drawing, because it creates center and sets mapHalfSize and radius; until then onDraw
 * draws nothing. setResource stores the satellite list and invalidates. setSystemVisibility only
 * changes per-system flags, which take effect on the next draw. The public static colours are also
 * used by SateItemView.
 */
package com.melvilor.device.gnssinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.nmeaparse.SatelliteStatus;
import com.melvilor.nmeaparse.tagSatelliteInfo;
import com.melvilor.nmeaparse.tagVectorSatelliteInfoList;

/**
 * onDraw creates a Rect for every drawn satellite, which is why the allocation lint check is
 * suppressed.
 */
@SuppressLint("DrawAllocation")
public class SateMapView extends View
{
    /**
     * One colour per satellite system. qzssColor is also used for IRNSS and for unknown systems.
     */
    public static final int				gpsColor		= Color.parseColor("#9fc5e8");
    public static final int				bdsColor		= Color.parseColor("#00d42a");
    public static final int				glonassColor	= Color.parseColor("#e38c8c");
    public static final int				galileoColor	= Color.parseColor("#ff82ab");
    public static final int				qzssColor		= Color.parseColor("#16944c");

    /**
     * Grey used for satellites whose status is SATSTA_VISIBLE.
     */
    public static final int				inactiveColor	= Color.parseColor("#a9a9a9");

    /**
     * Per-system filters, all shown by default; onDraw reads them to skip satellites.
     */
    private boolean						gpsVisible		= true;
    private boolean						bdsVisible		= true;
    private boolean						glonassVisible	= true;
    private boolean						galileoVisible	= true;
    private boolean						otherVisible	= true;
    private boolean						qzssVisible		= true;
    private boolean						irnssVisible	= true;

    Paint		gridPaint			= new Paint();
    Paint		labelPaint			= new Paint();
    Paint		satellitePaint		= new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint		prnPaint			= new Paint();

    /**
     * Set in onMeasure to mapHalfSize minus 20, which leaves a margin outside the horizon ring for
     * the degree labels.
     */
    public int		radius					= 0;				// 园的半径
    /**
     * Half of the smaller view dimension; the satellite circle radius and text sizes are scaled
     * from it.
     */
    private int		mapHalfSize;
    private Point	center					= null;				// 园心
    /**
     * Scratch values recomputed for each satellite in onDraw and kept only between calls.
     */
    private Rect			satelliteBounds;
    private Paint.FontMetricsInt	fontMetrics;
    private int				textBaseline;

    Paint					highlightPaint			= new Paint(Paint.ANTI_ALIAS_FLAG);

    //文字尺寸
    private final int		labelTextSize			= (int) AppHelper.spToPx(12);

    /**
     * The first parameter is BeiDou, not GPS. No redraw is requested here, so the new filters
     * appear only after the next invalidate, for example through setResource.
     */
    public void setSystemVisibility(boolean bBds, boolean gps, boolean glonass, boolean galileo, boolean other, boolean qzss, boolean irnss)
    {
        gpsVisible = gps;
        bdsVisible = bBds;
        glonassVisible = glonass;
        galileoVisible = galileo;
        otherVisible = other;
        qzssVisible = qzss;
        irnssVisible = irnss;
    }

    /**
     * Held by reference and read on every draw.
     */
    private tagVectorSatelliteInfoList		satelliteList			= null;				// 卫星数据链

    public SateMapView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // center is created only in onMeasure, so nothing can be drawn before the first measure
        // pass.
        if (null == center)
            return;

        labelPaint.setColor(Color.BLUE);

        gridPaint.setAntiAlias(true);// 设置抗锯齿
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelPaint.setTextSize(labelTextSize);		//字体尺寸

        gridPaint.setColor(Color.BLACK);
        gridPaint.setStyle(Paint.Style.STROKE);
        // The ring radii are radius·cos(elevation), so this ring marks 60° elevation and the next
        // marks 30°; the outer ring is the horizon. With radius 280 the rings are 140, 242 and 280
        // px.
        canvas.drawCircle(center.x, center.y, (int) (radius * Math.cos(1 * Math.PI / 3)), gridPaint);// 画第三个园
        canvas.drawCircle(center.x, center.y, (int) (radius * Math.cos(1 * Math.PI / 6)), gridPaint);// 画第2个园
        canvas.drawCircle(center.x, center.y, radius, gridPaint);// 画第一个园

        // 竖直线
        canvas.drawLine(center.x, center.y - radius, center.x, center.y + radius, gridPaint);
        // The fixed pixel offsets nudge each label clear of the line end it names; they do not
        // scale with the view size.
        canvas.drawText("0°",    center.x - 5,   center.y - radius - 5, labelPaint);// 画竖直上的数字
        canvas.drawText("180°",  center.x - 18,  center.y + radius + 20, labelPaint);// 画竖直下的数字

        // 水平线
        canvas.drawLine(center.x - radius, center.y, center.x + radius, center.y, gridPaint);
        canvas.drawText("90°",  center.x + radius - 15, center.y+5, labelPaint);// 水平右的数字
        canvas.drawText("270°", center.x - radius - 18, center.y+5, labelPaint);// 水平左的数字
        // Spoke from azimuth 30° to 210°. North is up and angles run clockwise, so an endpoint is
        // (x + r·sin a, y − r·cos a).
        canvas.drawLine(center.x + (int) (radius * Math.sin(1 * Math.PI / 6)), center.y - (int) (radius * Math.cos(1 * Math.PI / 6)),
                center.x - (int) (radius * Math.sin(1 * Math.PI / 6)), center.y + (int) (radius * Math.cos(1 * Math.PI / 6)), gridPaint);
        canvas.drawText("30°",  center.x + (int) (radius * Math.sin(1 * Math.PI / 6)), center.y - (int) (radius * Math.cos(1 * Math.PI / 6)), labelPaint);// 右上的数字
        canvas.drawText("210°", center.x - (int) (radius * Math.sin(1 * Math.PI / 6)) - 42, center.y + (int) (radius * Math.cos(1 * Math.PI / 6)) + 20, labelPaint);

        // Spoke from azimuth 60° to 240°, using the same endpoint rule with a = 60°.
        canvas.drawLine(center.x + (int) (radius * Math.sin(1 * Math.PI / 3)), center.y - (int) (radius * Math.cos(1 * Math.PI / 3)),
                center.x - (int) (radius * Math.sin(1 * Math.PI / 3)), center.y + (int) (radius * Math.cos(1 * Math.PI / 3)), gridPaint);
        canvas.drawText("60°",  center.x + (int) (radius * Math.sin(1 * Math.PI / 3)), center.y - (int) (radius * Math.cos(1 * Math.PI / 3)), labelPaint);
        canvas.drawText("240°", center.x - (int) (radius * Math.sin(1 * Math.PI / 3)) - 45, center.y + (int) (radius * Math.cos(1 * Math.PI / 3)) + 20, labelPaint);

        // Mirrors the 30° spoke in x to give the 330° to 150° spoke.
        canvas.drawLine(center.x - (int) (radius * Math.sin(1 * Math.PI / 6)), center.y - (int) (radius * Math.cos(1 * Math.PI / 6)),
                center.x + (int) (radius * Math.sin(1 * Math.PI / 6)), center.y + (int) (radius * Math.cos(1 * Math.PI / 6)), gridPaint);
        canvas.drawText("150°", center.x + (int) (radius * Math.sin(1 * Math.PI / 6)), center.y + (int) (radius * Math.cos(1 * Math.PI / 6)) + 15, labelPaint);
        canvas.drawText("330°", center.x - (int) (radius * Math.sin(1 * Math.PI / 6)) - 40, center.y - (int) (radius * Math.cos(1 * Math.PI / 6)), labelPaint);
        // Mirrors the 60° spoke in x to give the 300° to 120° spoke.
        canvas.drawLine(center.x - (int) (radius * Math.sin(1 * Math.PI / 3)), center.y - (int) (radius * Math.cos(1 * Math.PI / 3)),
                center.x + (int) (radius * Math.sin(1 * Math.PI / 3)), center.y + (int) (radius * Math.cos(1 * Math.PI / 3)), gridPaint);
        canvas.drawText("120°", center.x + (int) (radius * Math.sin(1 * Math.PI / 3)), center.y + (int) (radius * Math.cos(1 * Math.PI / 3)) + 15, labelPaint);
        canvas.drawText("300°", center.x - (int) (radius * Math.sin(1 * Math.PI / 3)) - 40, center.y - (int) (radius * Math.cos(1 * Math.PI / 3)), labelPaint);

        // Elevation labels sit just above the centre at each ring's height: 60° on the inner ring
        // and 30° on the middle one.
        canvas.drawText("60°", center.x - 10, center.y - (int) (radius * Math.cos(1 * Math.PI / 3)) - 5, labelPaint);
        canvas.drawText("30°", center.x - 10, center.y - (int) (radius * Math.cos(1 * Math.PI / 6)) - 5, labelPaint);

        // 卫星信息
        try
        {
            // Text sizes scale with the map: with mapHalfSize 300 the size is 300 / 15 = 20.
            satellitePaint.setTextSize(mapHalfSize / 15);
            satellitePaint.setTextAlign(Paint.Align.LEFT);
            satellitePaint.setTypeface(Typeface.DEFAULT_BOLD);
            highlightPaint.setTextSize(mapHalfSize / 15);
            highlightPaint.setTextAlign(Paint.Align.LEFT);
            highlightPaint.setTypeface(Typeface.DEFAULT_BOLD);

            // Returning here leaves the grid drawn but no satellites.
            if (null == satelliteList)
            {
                return;
            }

            // Satellite circle radius, for example 300 / 12 = 25 px when mapHalfSize is 300.
            int nSatDrawRadius = mapHalfSize / 12;

            for (int nIndex = 0; nIndex < satelliteList.size(); ++nIndex)
            {
                tagSatelliteInfo stSat = satelliteList.get(nIndex);
                // Entries with a PRN of zero or less are skipped.
                if (0 >= stSat.getPrn())
                {
                    continue;
                }

                // 方位角和高度角都不为正时跳过
                if (stSat.getAzimuth() <= 0 && stSat.getElevation() <= 0)
                    continue;

                String	strSateName = "";

                //卫星类型
                int		nColor = qzssColor;
                // Inside this switch, continue applies to the for loop, so a hidden system skips
                // the whole satellite rather than only leaving the switch.
                switch (stSat.getType())
                {
                    case SATSYS_GPS:
                        if (!gpsVisible)
                            continue;

                        strSateName = TextUtil.format2("G%d", stSat.getPrn());
                        nColor = gpsColor;
                        break;
                    case SATSYS_BD:
                        if (!bdsVisible)
                            continue;

                        nColor = bdsColor;
                        strSateName = TextUtil.format2("C%d", stSat.getPrn());
                        break;
                    case SATSYS_GLONASS:
                        if (!glonassVisible)
                            continue;

                        strSateName = TextUtil.format2("R%d", stSat.getPrn());
                        nColor = glonassColor;
                        break;
                    case SATSYS_GALILEO:
                        if (!galileoVisible)
                            continue;

                        // Galileo alone is zero-padded here; the other systems print the bare
                        // number.
                        strSateName = TextUtil.format2("E%02d", stSat.getPrn());
                        nColor = galileoColor;
                        break;
                    case SATSYS_QZSS:
                        if (!qzssVisible)
                            continue;

                        strSateName = TextUtil.format2("Q%d", stSat.getPrn());
                        nColor = qzssColor;
                        break;
                    case SATSYS_IRNSS:
                        if (!irnssVisible)
                            continue;

                        strSateName = TextUtil.format2("I%d", stSat.getPrn());
                        nColor = qzssColor;
                        break;
                    default:
                        if (!otherVisible)
                            continue;

                        strSateName = TextUtil.format2("%d", stSat.getPrn());
                        break;
                }

                // Only SATSTA_VISIBLE is greyed here; any other status keeps the system colour.
                if (stSat.getStatus() == SatelliteStatus.SATSTA_VISIBLE)
                {
                    nColor = inactiveColor;
                }

                // 由方位角和高度角计算卫星相对园心的偏移
                int deltaX = (int) (radius * Math.sin(stSat.getAzimuth() * Math.PI / 180) * Math.cos(stSat.getElevation() * Math.PI / 180));
                // The distance from the centre is radius*cos(el), matching the rings. With
                // radius 280, azimuth 90° and elevation 45°: deltaX = 197, deltaY ≈ 0.
                int deltaY = (int) (radius * Math.cos(stSat.getAzimuth() * Math.PI / 180) * Math.cos(stSat.getElevation() * Math.PI / 180));


                // A negative elevation is below the horizon and is skipped. The 3 px
                // allowance keeps points pushed slightly out by integer rounding.
                if (stSat.getElevation() < 0 || Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2)) > (radius + 3))
                {
                    continue;
                }

                // Screen y grows downward, so deltaY is subtracted to put north at the top. For
                // example, azimuth 0° and elevation 0° with radius 280 gives fY = center.y − 280,
                // the top of the horizon ring.
                float	fX = center.x + deltaX;
                float	fY = center.y - deltaY;

                satellitePaint.setColor(nColor);
                canvas.drawCircle(fX, fY, nSatDrawRadius, satellitePaint);

                //卫星号居中
                satelliteBounds = new Rect((int) (fX - nSatDrawRadius), (int) (fY - nSatDrawRadius), (int) (fX + nSatDrawRadius), (int) (fY + nSatDrawRadius));
                //设置画笔亮色
                highlightPaint.setColor(Color.CYAN);
                highlightPaint.setAlpha(0);
                canvas.drawRect(satelliteBounds, highlightPaint);

                //计算文字的baseline(文字与背景同中心)
                fontMetrics = satellitePaint.getFontMetricsInt();
                // Centres the text block vertically in the bounds: top + (height − textHeight) / 2
                // − fontMetrics.top. With height 50, fontMetrics.top −20 and fontMetrics.bottom 5:
                // (50 − 5 − 20) / 2 = 12, so the baseline is top + 32 and the text spans top + 12
                // to top + 37.
                textBaseline = satelliteBounds.top
                        + (satelliteBounds.bottom - satelliteBounds.top - fontMetrics.bottom + fontMetrics.top) / 2
                        - fontMetrics.top;

                //卫星号
                prnPaint.setTextSize(mapHalfSize / 14);
                prnPaint.setTypeface(Typeface.DEFAULT_BOLD);
                prnPaint.setTextAlign(Paint.Align.CENTER);
                prnPaint.setColor(Color.BLACK);
                // prnPaint is centre-aligned, so the bounds' centre x centres the name
                // horizontally.
                canvas.drawText(strSateName,satelliteBounds.centerX(),textBaseline,prnPaint);
            }
        } catch (Exception e)
        {
            // Any exception while drawing is printed, and the rest of the list is not drawn for
            // this frame.
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasuredSpec)
    {
        // The centre comes from the spec sizes, not the measured size. A 600×800 spec gives center
        // (300, 400), mapHalfSize 300 and radius 280.
        super.onMeasure(widthMeasureSpec, heightMeasuredSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasuredSpec);

        if (null == center)
        {
            center = new Point();
        }

        center.set(width / 2, height / 2);

        mapHalfSize = Math.min(center.x, center.y);
        radius = mapHalfSize - 20;
    }

    public void setResource(tagVectorSatelliteInfoList satelliteInfoList)
    {
        // The list is not copied; invalidate schedules a redraw, which reads it in onDraw.
        satelliteList = satelliteInfoList;
        invalidate();
    }

}
