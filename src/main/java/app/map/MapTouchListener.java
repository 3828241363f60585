/*
 * Turns raw touch events on a view into map gestures and passes them to a GestureHandler:
 * single-finger taps and drags, a quick second tap, and two-finger pinches. A small state machine
 * in touchMode goes from down to drag, or from a second-finger press to zoom, and every handled up
 * sets it back to none. Tap timing in lastClickTime is shared by the down and up branches.
 * Callbacks are skipped while no handler is set, and every event is consumed.
 */
package app.map;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public class MapTouchListener implements View.OnTouchListener {
    /**
     * Last single-finger position; each move reports its delta from here and then overwrites it.
     */
    private float lastX;
    private float lastY;
    /**
     * Finger spacing at the second-finger press, replaced after each accepted pinch step so the
     * next ratio is measured from it.
     */
    private float pinchDistance; //双指距离
    /**
     * Set only when the second finger goes down, so every pinch step reports the midpoint of that
     * first press.
     */
    private PointF lastMidPoint;
    private TouchMode touchMode = TouchMode.Mode_None;
    private long lastClickTime;
    private long clickCount;

    GestureHandler listener = null;

    private enum TouchMode {
        Mode_None,
        Mode_Down,
        Mode_Mul_Down,
        Mode_Drag,
        Mode_Zoom,
    }

    /**
     * 获取双指距离
     */
    private float pointerDistance(MotionEvent event) {
        // With one pointer there is no index 1, so 0 is returned; the move branch treats 0 as no
        // pinch.
        if (event.getPointerCount() == 1) {
            return 0;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 获取双指中点
     */
    private PointF pointerMidpoint(MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        return new PointF(x / 2, y / 2);
    }

    public void setListener(GestureHandler listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        synchronized (this) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    boolean bInClick = false;
                    // A down opens a new tap window when none is pending or the last one is older
                    // than 300 ms; otherwise it is a quick second down, reported through onDrag,
                    // and the window is cleared. Downs at 1000 and 1200 ms are 200 ms apart, so
                    // the second calls onDrag and sets lastClickTime to 0.
                    if (lastClickTime == 0 && clickCount == 0) {
                        bInClick = true;
                    }

                    if (lastClickTime != 0 && System.currentTimeMillis() - lastClickTime > 300) {
                        bInClick = true;
                        clickCount = 0;
                    }

                    if (bInClick) {
                        lastClickTime = System.currentTimeMillis();
                    } else {
                        if (listener != null) {
                            listener.onDrag(event.getX(), event.getY());
                        }

                        lastClickTime = 0;
                        clickCount = 0;
                    }
                    if (listener != null) {
                        // A true result from onDown cancels the pending tap window.
                        if (listener.onDown(event.getX(), event.getY())) {
                            lastClickTime = 0;
                            clickCount = 0;
                        }
                    }

                    touchMode = TouchMode.Mode_Down;
                    lastX = event.getX();
                    lastY = event.getY();
                    break;

                // second pointer going down
                case MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT):
                    //双指按压
                    touchMode = TouchMode.Mode_Mul_Down;
                    // getAction keeps the pointer index bits, so this case matches only the press
                    // of the pointer at index 1.
                    pinchDistance = pointerDistance(event);
                    lastMidPoint = pointerMidpoint(event);
                    break;

                case MotionEvent.ACTION_UP:
                // For the same reason, ACTION_POINTER_UP here matches only when the pointer at
                // index 0 lifts.
                case MotionEvent.ACTION_POINTER_UP:

                    // An up is a tap when no move followed the down, or within 200 ms of a
                    // recorded down; with lastClickTime at 0 only the first test can pass. A true
                    // result from isHit or onUp clears tap timing.
                    if (touchMode == TouchMode.Mode_Down || System.currentTimeMillis() - lastClickTime < 200) {
                        //click
                        if (listener != null) {
                            if (listener.isHit(event.getX(), event.getY())) {
                                lastClickTime = 0;
                                clickCount = 0;
                            }
                        }
                    } else {
                        if (listener != null) {
                            if (listener.onUp(event.getX(), event.getY())) {
                                lastClickTime = 0;
                                clickCount = 0;
                            }
                        }
                    }

                    touchMode = TouchMode.Mode_None;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (touchMode == TouchMode.Mode_Zoom || touchMode == TouchMode.Mode_Mul_Down) {
                        //双指移动
                        if (pointerDistance(event) == 0) {
                            return true;
                        }

                        if (listener != null) {
                            // Scale is current spacing over stored spacing: 200 px at press and
                            // 300 px now gives 1.5; if isInCircle accepts it, the base becomes
                            // 300.
                            boolean bRet = listener.isInCircle(lastMidPoint.x, lastMidPoint.y, pointerDistance(event) / pinchDistance);
                            if (bRet) {
                                pinchDistance = pointerDistance(event);
                            }
                        }

                        touchMode = TouchMode.Mode_Zoom;
                    } else if (touchMode == TouchMode.Mode_Drag || touchMode == TouchMode.Mode_Down) {
                        // Deltas are taken before lastX and lastY are overwritten; the first move
                        // switches to drag, so the later up is not a tap.
                        float fDeltaX = event.getX() - lastX;
                        float fDeltaY = event.getY() - lastY;

                        lastX = event.getX();
                        lastY = event.getY();

                        if (listener != null) {
                            listener.isInRect(event.getX(), event.getY(), fDeltaX, fDeltaY);
                        }
                        touchMode = TouchMode.Mode_Drag;
                    }

                    break;
            }
        }
        return true;
    }
}
