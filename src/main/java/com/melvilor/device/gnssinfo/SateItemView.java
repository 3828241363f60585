/*
 * Shows one satellite as a grid item: a coloured badge with a system-prefixed number, the signal
 * strength on three bands with band labels that depend on the system, elevation, azimuth and a
 * lock or unlock text. The constructor only inflates the item layout. setGnssSateInfo must be
 * called for each record to fill the child views. Badge colours come from SateMapView's static
 * constants, so grid items use the same palette as the sky plot.
 */
package com.melvilor.device.gnssinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.nmeaparse.SatelliteStatus;
import com.melvilor.nmeaparse.tagSatelliteInfo;

public class SateItemView extends FrameLayout
{
    /**
     * inflate is given this as its root, so it attaches the item layout here and returns this
     * view; the lookups below therefore search the inflated children.
     */
    private View	itemView		= null;

    public SateItemView(@NonNull Context context)
    {
        this(context, null);
    }

    public SateItemView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here, so the layout is inflated exactly once per instance
     * whichever constructor runs.
     */
    public SateItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        itemView = LayoutInflater.from(context).inflate(R.layout.layout_gridview_sate_item,this);
    }

    /**
     * Looks up the seven child views on each call, then chooses a name prefix, colour and band
     * labels from the record's system. gnssSateInfo must not be null, since getType is called on
     * it straight away.
     */
    public void setGnssSateInfo(tagSatelliteInfo gnssSateInfo)
    {
        // The view with id textView_Snr is cast to SatePrnView and used as the round badge, not as
        // a text field.
        SatePrnView			imageView = (SatePrnView) itemView.findViewById(R.id.textView_Snr);
        TextView			textView1 = (TextView) itemView.findViewById(R.id.textView_L1);
        TextView			textView2 = (TextView) itemView.findViewById(R.id.textView_L2);
        TextView			textView5 = (TextView) itemView.findViewById(R.id.textView_L5);
        TextView			textViewElevation = (TextView) itemView.findViewById(R.id.textView_Elevation);
        TextView			textViewAzimuth = (TextView) itemView.findViewById(R.id.textView_Azimuth);
        TextView			textViewSatelliteState = (TextView) itemView.findViewById(R.id.textView_State);

        // GPS-style band labels are the default; only the BeiDou case replaces them with B1, B2
        // and B3.
        String				strLabel1 = "L1";
        String				strLabel2 = "L2";
        String				strLabel3 = "L5";
        String				strSateName = "";
        // Colour kept by the default branch, which sets only a name; unknown systems therefore get
        // this colour.
        int					nSateColor = SateMapView.qzssColor;
        switch (gnssSateInfo.getType())
        {
            case SATSYS_GPS:
                // The zero-padded two-digit pattern keeps single-digit numbers aligned with
                // two-digit ones across grid items.
                strSateName = TextUtil.format2("G%02d", gnssSateInfo.getPrn());
                nSateColor = SateMapView.gpsColor;
                break;
            case SATSYS_BD:
                strSateName = TextUtil.format2("C%02d", gnssSateInfo.getPrn());
                nSateColor = SateMapView.bdsColor;
                strLabel1 = "B1";
                strLabel2 = "B2";
                strLabel3 = "B3";
                break;
            case SATSYS_GLONASS:
                strSateName = TextUtil.format2("R%02d", gnssSateInfo.getPrn());
                nSateColor = SateMapView.glonassColor;
                break;
            case SATSYS_GALILEO:
                strSateName = TextUtil.format2("E%02d", gnssSateInfo.getPrn());
                nSateColor = SateMapView.galileoColor;
                break;
            case SATSYS_QZSS:
                strSateName = TextUtil.format2("Q%02d", gnssSateInfo.getPrn());
                nSateColor = SateMapView.qzssColor;
                break;
            case SATSYS_IRNSS:
                strSateName = TextUtil.format2("I%02d", gnssSateInfo.getPrn());
                nSateColor = SateMapView.qzssColor;
                break;
            default:
                // Unknown systems get no letter prefix, only a width-2 number.
                strSateName = TextUtil.format2("%2d", gnssSateInfo.getPrn());
                break;
        }

        // Only SATSTA_RESOLVE shows the system colour; any other status greys the badge.
        imageView.setColorAndName((gnssSateInfo.getStatus() == SatelliteStatus.SATSTA_RESOLVE) ? nSateColor : SateMapView.inactiveColor, strSateName);

        // Each band's SNR is written as label, colon, then the value from formatDoubleAuto, for
        // example "B1:" followed by the value for a BeiDou satellite.
        textView1.setText(strLabel1 + ":" + TextUtil.formatDoubleAuto(gnssSateInfo.getSnr1(), true));
        textView2.setText(strLabel2 + ":" + TextUtil.formatDoubleAuto(gnssSateInfo.getSnr2(), true));
        textView5.setText(strLabel3 + ":" + TextUtil.formatDoubleAuto(gnssSateInfo.getSnr3(), true));

        textViewElevation.setText(AppHelper.getStringById(R.string.label_sate_elevation) + ":" + TextUtil.formatDoubleAuto(gnssSateInfo.getElevation(), true));
        textViewAzimuth.setText(AppHelper.getStringById(R.string.label_sate_azimuth) + ":" + TextUtil.formatDoubleAuto(gnssSateInfo.getAzimuth(), true));

        // Uses the same RESOLVE test as the badge colour, so the lock text and the badge colour
        // always agree.
        textViewSatelliteState.setText(AppHelper.getStringById((gnssSateInfo.getStatus() == SatelliteStatus.SATSTA_RESOLVE) ? R.string.label_sate_lock : R.string.label_sate_unlock));
    }
}
