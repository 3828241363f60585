/*
 * Process-wide singleton that records which floating window is shown and starts or stops
 * FloatMonkService to show or hide it. showFloat stops a running service first, then always sets
 * the camera type and starts it again; hideFloat does nothing when the type is already none. Both
 * refresh the FunctionDispatcher menu after changing the type. The listener is called only through
 * notifyTypeChanged, not by the show or hide calls.
 */
package com.melvilor.device.laser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melvilor.survey.display.FunctionDispatcher;

/**
 * 浮窗管理器：
 *
 * （1）获取浮窗的类型 （2）显示浮窗 （3）关闭浮窗
 *
 */
public class FloatWindowManager {
    private static FloatWindowManager instance;

    /** 浮窗的类型 {@link FloatType} */
    private FloatType type = FloatType.TYPE_FLOAT_NULL;

    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
        if (null == instance) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    /**
     * 获取浮窗的类型
     * 
     * @return 浮窗的类型
     */
    public FloatType getType() {
        return type;
    }

    /**
     * 向外提供状态变化接口
     */
    private FloatStateListener listener;

    public void setListener(FloatStateListener listener) {
        this.listener = listener;
    }

    /**
     * 状态变动时 回调监听
     */
    public void notifyTypeChanged(int type) {
        if (null != listener) {
            listener.onTypeChanged(type);
        }
    }

    /**
     * 显示浮窗
     *
     */
    public void showFloat(Activity activity) {
        if (type != FloatType.TYPE_FLOAT_NULL)
        {
            Intent intent = new Intent(activity, FloatMonkService.class);
            // Stopping first means the service is started fresh rather than left running with the
            // old window.
            activity.stopService(intent);
        }

        // 开启新的浮窗
        type = FloatType.TYPE_FLOAT_CAMERA;

        Intent intent = new Intent(activity, FloatMonkService.class);
        activity.startService(intent);
        
        FunctionDispatcher.getInstance().refreshMenu();
    }

    /**
     * 关闭浮窗
     *
     */
    public void hideFloat(Context activity) {
        if (type == FloatType.TYPE_FLOAT_NULL)
            return;

        // The type is cleared before the service stops, so getType already reports none during the
        // stop and menu refresh.
        type = FloatType.TYPE_FLOAT_NULL;

        Intent intent = new Intent(activity, FloatMonkService.class);
        activity.stopService(intent);
        
        FunctionDispatcher.getInstance().refreshMenu();
    }
}
