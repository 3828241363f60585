/*
 * Builds one floating overlay window of a chosen kind, adds it to the system WindowManager, and
 * later removes it. create returns an instance only when attach succeeds, so TYPE_FLOAT_NULL
 * yields null. attach picks the layout class, sets top-centred overlay params at the position
 * remembered from the last detach, hands the params to the layout and adds the view. detach saves
 * the current position, stops the layout's streams, removes the view and drops both references, so
 * a detached instance is not shown again.
 */
package com.melvilor.device.laser;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class FloatWindowAttacher {

    private FloatLayout layout; // 此变量是本类中总显示布局

    private WindowManager windowManager = null; // 负责全局的悬浮窗体

    private boolean attached = false; // 记录是否添加成功

    /**
     * Static so the position outlives each instance: detach writes it and the next attach reads
     * it. It starts at 0,0, which with the gravity below means top centre.
     */
    private static int savedX; // 记录悬浮窗坐标，复用

    private static int savedY;

    /**
     * 创建悬浮窗体，其中FlowType代表显示哪个层
     *
     * @param context
     *            上下文
     * @param flowType
     *            显示的浮窗类型
     * @return 添加失败时为null
     */
    public static FloatWindowAttacher create(Context context, FloatType flowType) {
        FloatWindowAttacher floatWindowAttacher = new FloatWindowAttacher();
        if (floatWindowAttacher.attach(context, flowType)) {
            return floatWindowAttacher;
        }
        return null;
    }

    /* 内部方法，附加悬浮窗体 */
    private boolean attach(Context context, FloatType flowType) {

        // 选择Layout布局，将要显示的布局赋值与此
        switch (flowType) {

        case TYPE_FLOAT_CAMERA:
            layout = new CameraFloatLayout(context);
            break;
        case TYPE_FLOAT_ROAD_SECTION:
            layout = new RoadSectionFloatLayout(context);
            break;
        case TYPE_FLOAT_NULL:
            // Returning before any window work makes create return null, with nothing added and
            // nothing to detach.
            return false;
        default:
            break;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // 获取WindowManager
        windowManager = (WindowManager) context.getSystemService("window");

        /**
         * 以下都是WindowManager.LayoutParams的相关属性
         */

        // 设置 Window type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 overlays must use TYPE_APPLICATION_OVERLAY; older systems get
            // TYPE_PHONE when SYSTEM_ALERT_WINDOW is granted to this package, otherwise
            // TYPE_TOAST.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            String pkg = context.getPackageName();
            boolean permission = (PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission("android.permission.SYSTEM_ALERT_WINDOW", pkg));
            if (permission) {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            }

        }

        // 设置图片格式，效果为背景透明
        params.format = PixelFormat.RGBA_8888;

        // 设置flags，悬浮窗立即响应，不获取焦点
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        /**
         * 注意，flag的值可以为：
         *
         * FLAG_NOT_TOUCH_MODAL 不影响后面的事件 FLAG_NOT_FOCUSABLE 不可聚焦
         * FLAG_NOT_TOUCHABLE 不可触摸
         */
        /**
         * 调整悬浮窗口至顶部居中，设置x、y初始值
         */
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        // 获取WindowManager 屏幕的高和宽
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // 设置悬浮窗的位置
        params.x = savedX;
        params.y = savedY;

        // 设置悬浮窗口长宽数据
        params.width = FloatLayout.LayoutParams.WRAP_CONTENT;
        params.height = FloatLayout.LayoutParams.WRAP_CONTENT;

        // 保存LayoutParams为局部变量，便于随后手动触摸移动悬浮窗体的位置
        layout.setParams(params);

        // 将悬浮窗控件添加到WindowManager
        windowManager.addView(layout, params);
        // Set only after addView returns, so a throwing addView leaves the flag false and detach
        // skips removeView.
        attached = true;

        return true;
    }

    /* 拆离区域，不显示 */
    public void detach() {
        if (windowManager == null || layout == null)
            return;

        // isAttachedToWindow exists only from KitKat, so older systems fall back on the attached
        // flag alone.
        boolean isAttached = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            isAttached = layout.isAttachedToWindow();
        }

        if (attached && isAttached && (null != windowManager)) {
            WindowManager.LayoutParams params = layout.getParams();
            // Keeping x and y here lets the next create reopen the window where the user last
            // dragged it.
            savedX = params.x;
            savedY = params.y;
            
            FloatWindowAttacher.this.layout.stopStreams();
            windowManager.removeView(layout);
        }

        // Clearing both makes a second detach return at the first check.
        layout = null;
        windowManager = null;
    }

    /**
     * 停止布局中的数据流
     */
    public void resetLayout() {
        // Stops the data streams but leaves the window on screen.
        if(null != layout)
        {
            layout.stopStreams();
        }
    }
}
