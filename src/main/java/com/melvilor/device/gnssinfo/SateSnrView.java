/*
 * Fills a bar chart with each shown satellite's signal strength on three bands. Each satellite
 * adds one x-axis label and three bar entries that share the same x index. Per-system filter flags
 * decide which satellites appear. setResource and setSystemFilter both rebuild the chart through
 * updateChart. updateChart clears and refills the label and entry lists, wraps the entry lists in
 * three coloured data sets and passes them to the chart.
 */
package com.melvilor.device.gnssinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.github.mikephil.charting.charts.BarChart;
import com.melvilor.nmeaparse.tagSatelliteInfo;
import com.melvilor.nmeaparse.tagVectorSatelliteInfoList;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.utils.LargeValueFormatter;
import com.github.mikephil.charting.utils.XLabels;

import java.util.ArrayList;

/**
 * Lint suppression for allocation during drawing, although this class builds its chart data in
 * updateChart.
 */
@SuppressLint("DrawAllocation")
public class SateSnrView extends FrameLayout
{
    /**
     * inflate attaches the layout to this view and returns it, so rootView is this view.
     */
    private View									rootView			= null;
    private BarChart								barChart			= null;		// 图表

    /**
     * Label list and the three entry lists are kept between rebuilds and cleared each time. They
     * grow in step, so label i names the bars at x index i.
     */
    private ArrayList<String>						labels				= null;
    private ArrayList<BarEntry>		l1Values			= null;		// L1频率
    private ArrayList<BarEntry>		l2Values			= null;		// L2频率
    private ArrayList<BarEntry>		l5Values			= null;

    /**
     * Held by reference and read only inside updateChart.
     */
    private tagVectorSatelliteInfoList				satelliteList		= null;		// 卫星数据

    private boolean									gpsVisible		= true;
    private boolean									bdsVisible		= true;
    private boolean									glonassVisible	= true;
    private boolean									galileoVisible	= true;
    private boolean									otherVisible	= true;
    private boolean									qzssVisible		= true;
    private boolean									irnssVisible	= true;

    public SateSnrView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * initChart must run after inflate, because it finds the chart among the inflated children.
     */
    public SateSnrView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        rootView = LayoutInflater.from(context).inflate(R.layout.layout_sate_snr_view,this);

        initChart();
    }

    private void initChart()
    {
        barChart = (BarChart) rootView.findViewById(R.id.barChartSnr);

        barChart.setDescription("");
        barChart.setUnit("");
        // Starts the y axis at zero, so SNR bars are measured from a zero baseline.
        barChart.setStartAtZero(true);
        barChart.setDrawYValues(true);
        barChart.setDrawXLabels(true);

        XLabels xLabels = barChart.getXLabels();
        xLabels.setTextColor(Color.BLACK);
        xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
        xLabels.setTextSize(10.0f);
        // X labels are centred under each bar group. Adjustment is enabled, and the spacing is set
        // to 1 so densely packed labels stay closer together.
        xLabels.setCenterXLabelText(true);
        xLabels.setAdjustXLabels(true);
        xLabels.setSpaceBetweenLabels(1);

        barChart.setPinchZoom(false);
        barChart.setValueFormatter(new LargeValueFormatter());
        barChart.setDrawBarShadow(false);
        barChart.setDrawGridBackground(false);
        barChart.setDrawHorizontalGrid(true);
        barChart.setDrawVerticalGrid(false);
    }

    /**
     * The first parameter is BeiDou, not GPS. Unlike SateMapView, the chart is rebuilt at once.
     */
    public void setSystemFilter(boolean bds, boolean gps, boolean glonass, boolean galileo, boolean other, boolean qzss, boolean irnss)
    {
        gpsVisible = gps;
        bdsVisible = bds;
        glonassVisible = glonass;
        galileoVisible = galileo;
        otherVisible = other;
        qzssVisible = qzss;
        irnssVisible = irnss;

        updateChart();
    }

    /* 更新柱状图 */
    public void updateChart()
    {
        // The constructor already calls initChart, so this runs only if the chart field was never
        // set.
        if (barChart == null)
        {
            initChart();
        }

        // X轴标签
        if (labels == null)
        {
            labels = new ArrayList<String>();
        }
        labels.clear();

        // x的相应值
        if (l1Values == null)
        {
            l1Values = new ArrayList<BarEntry>();
        }
        l1Values.clear();

        if (l2Values == null)
        {
            l2Values = new ArrayList<BarEntry>();
        }
        l2Values.clear();

        if (l5Values == null)
        {
            l5Values = new ArrayList<BarEntry>();
        }
        l1Values.clear();
        l2Values.clear();
        l5Values.clear();

        // With no list, setData is not called, and the chart is simply redrawn with whatever data
        // it already holds.
        if (null == satelliteList)
        {
            barChart.notifyDataSetChanged();
            barChart.invalidate();
            return;
        }

        try
        {
            // Counts only satellites that pass the filter, so hidden ones leave no gap. For
            // example, with G05 shown, C12 hidden and R03 shown, the x indices are 0 and 1.
            int			nDataIndex = 0;
            for (int nIndex = 0; nIndex < satelliteList.size(); ++nIndex)
            {
                tagSatelliteInfo		gnssSateInfo  = satelliteList.get(nIndex);

                switch (gnssSateInfo.getType())
                {
                    case SATSYS_GPS:
                        if (!gpsVisible)
                            break;

                        // Pads PRNs below 10 to two digits: 7 gives "G07" and 12 gives "G12";
                        // numbers of 100 or more are written in full.
                        if (gnssSateInfo.getPrn() < 10)
                            labels.add("G0" + gnssSateInfo.getPrn());
                        else
                            labels.add("G" + gnssSateInfo.getPrn());

                        // snr1, snr2 and snr3 feed the L1, L2 and L5 lists, each at the same x
                        // index.
                        l1Values.add(new BarEntry(gnssSateInfo.getSnr1(), nDataIndex));
                        l2Values.add(new BarEntry(gnssSateInfo.getSnr2(), nDataIndex));
                        l5Values.add(new BarEntry(gnssSateInfo.getSnr3(), nDataIndex));

                        ++nDataIndex;
                        break;
                    case SATSYS_BD:
                        if (!bdsVisible)
                            break;

                        if (gnssSateInfo.getPrn() < 10)
                            labels.add("C0" + gnssSateInfo.getPrn());
                        else
                            labels.add("C" + gnssSateInfo.getPrn());

                        l1Values.add(new BarEntry(gnssSateInfo.getSnr1(), nDataIndex));
                        l2Values.add(new BarEntry(gnssSateInfo.getSnr2(), nDataIndex));
                        l5Values.add(new BarEntry(gnssSateInfo.getSnr3(), nDataIndex));

                        ++nDataIndex;
                        break;
                    case SATSYS_GLONASS:
                        if (!glonassVisible)
                            break;

                        if (gnssSateInfo.getPrn() < 10)
                            labels.add("R0" + gnssSateInfo.getPrn());
                        else
                            labels.add("R" + gnssSateInfo.getPrn());

                        l1Values.add(new BarEntry(gnssSateInfo.getSnr1(), nDataIndex));
                        l2Values.add(new BarEntry(gnssSateInfo.getSnr2(), nDataIndex));
                        l5Values.add(new BarEntry(gnssSateInfo.getSnr3(), nDataIndex));

                        ++nDataIndex;
                        break;
                    case SATSYS_GALILEO:
                        if (!galileoVisible)
                            break;

                        if (gnssSateInfo.getPrn() < 10)
                            labels.add("E0" + gnssSateInfo.getPrn());
                        else
                            labels.add("E" + gnssSateInfo.getPrn());

                        l1Values.add(new BarEntry(gnssSateInfo.getSnr1(), nDataIndex));
                        l2Values.add(new BarEntry(gnssSateInfo.getSnr2(), nDataIndex));
                        l5Values.add(new BarEntry(gnssSateInfo.getSnr3(), nDataIndex));

                        ++nDataIndex;
                        break;
                    case SATSYS_QZSS:
                        if (!qzssVisible)
                            break;

                        if (gnssSateInfo.getPrn() < 10)
                            labels.add("Q0" + gnssSateInfo.getPrn());
                        else
                            labels.add("Q" + gnssSateInfo.getPrn());

                        l1Values.add(new BarEntry(gnssSateInfo.getSnr1(), nDataIndex));
                        l2Values.add(new BarEntry(gnssSateInfo.getSnr2(), nDataIndex));
                        l5Values.add(new BarEntry(gnssSateInfo.getSnr3(), nDataIndex));

                        ++nDataIndex;

                        break;
                    case SATSYS_IRNSS:
                        if (!irnssVisible)
                            break;

                        if (gnssSateInfo.getPrn() < 10)
                            labels.add("I0" + gnssSateInfo.getPrn());
                        else
                            labels.add("I" + gnssSateInfo.getPrn());

                        l1Values.add(new BarEntry(gnssSateInfo.getSnr1(), nDataIndex));
                        l2Values.add(new BarEntry(gnssSateInfo.getSnr2(), nDataIndex));
                        l5Values.add(new BarEntry(gnssSateInfo.getSnr3(), nDataIndex));

                        ++nDataIndex;

                        break;
                    default:
                        if (!otherVisible)
                            break;

                        // Unknown systems get neither a prefix nor padding.
                        labels.add("" + gnssSateInfo.getPrn());

                        l1Values.add(new BarEntry(gnssSateInfo.getSnr1(), nDataIndex));
                        l2Values.add(new BarEntry(gnssSateInfo.getSnr2(), nDataIndex));
                        l5Values.add(new BarEntry(gnssSateInfo.getSnr3(), nDataIndex));

                        ++nDataIndex;
                        break;
                }
            }
        } catch (Exception e)
        {
            // On an exception the method returns before setData, so the chart keeps its previous
            // data while the lists stay partly filled.
            return;
        }

        // 生成绘制所需要的数据链
        DataSet<BarEntry> barDataSet1 = new BarDataSet(l1Values, "L1/B1");
        barDataSet1.setColor(Color.parseColor("#00d42a"));
        DataSet<BarEntry> barDataSet2 = new BarDataSet(l2Values, "L2/B2");
        barDataSet2.setColor(Color.parseColor("#9fc5e8"));
        DataSet<BarEntry> barDataSet5 = new BarDataSet(l5Values, "L5/B3");
        barDataSet5.setColor(Color.parseColor("#ff82ab"));

        ArrayList dataSets = new ArrayList<>();
        dataSets.add(barDataSet1); // 添加到柱状体数据
        dataSets.add(barDataSet2);
        dataSets.add(barDataSet5);

        // The labels give one x-axis category per satellite, and the three data sets are grouped
        // side by side within each category, separated by the group space.
        BarData chartData = new BarData(labels, dataSets);
        chartData.setGroupSpace(60.0f);

        // 添加数据链
        barChart.setData(chartData);
        // The chart is told its data changed before invalidate, so the redraw uses the new data.
        barChart.notifyDataSetChanged();
        barChart.invalidate();
    }

    /* 赋值 */
    public void setResource(tagVectorSatelliteInfoList satelliteInfoList)
    {
        // Stores the list and rebuilds immediately, which also applies the current filters.
        satelliteList = satelliteInfoList;
        updateChart();
    }
}
