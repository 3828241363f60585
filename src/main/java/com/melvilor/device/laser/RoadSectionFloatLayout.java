/*
 * Floating layout for the road-section view: it gives FloatLayout its layout resource, enters move
 * mode on a long press, and closes the float through FloatWindowManager when Close is tapped. It
 * holds no streams, so stopStreams does nothing.
 */
package com.melvilor.device.laser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

/**
 * 道路断面浮窗显示布局
 *
 */
public class RoadSectionFloatLayout extends FloatLayout implements View.OnClickListener {

    public RoadSectionFloatLayout(Context context) {
        super(context);
        initListeners();
    }

    public RoadSectionFloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    private void initListeners() {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {

                setMoveMode(true);

                // Returning false leaves the long press unconsumed, so it is not marked as
                // handled.
                return false;
            }
        });

        findViewById(R.id.button_Close).setOnClickListener(this);
    }

    @Override
    public int getFloatLayout() {
        return R.layout.layout_float_road_section_window;
    }

    @Override
    public void stopStreams() {
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_Close:
                
                try
                {
                    // hideFloat stops the float service for the current activity; any exception is
                    // printed so the tap does not crash the overlay.
                    FloatWindowManager.getInstance().hideFloat(AppHelper.currentActivity);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                
                break;

            default:
                break;
        }

    }
}
