package com.melvilor.device.laser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Content of a float window: inflates the layout of the subclass and, in move mode, moves the
 * window with the finger.
 */
public abstract class FloatLayout extends FrameLayout {

    /**
     * Move mode: set by a long press, ended when the finger leaves the screen.
     */
    protected boolean running = false;

    private WindowManager.LayoutParams params = null;

    private float lastX;

    private float lastY;

    public FloatLayout(Context context) {
        this(context, null);
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(getFloatLayout(), this);
    }

    public abstract int getFloatLayout();

    public abstract void stopStreams();

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public WindowManager.LayoutParams getParams() {
        return params;
    }

    protected void setMoveMode(boolean moveMode) {
        running = moveMode;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (running && null != params) {
                    params.x += (int) (event.getRawX() - lastX);
                    params.y += (int) (event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, params);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                running = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
