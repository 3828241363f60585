package com.melvilor.device.laser;

/**
 * 浮窗状态变化接口
 * 
 *
 */
public interface FloatStateListener {

    // 类型变化
    public void onTypeChanged(int type);

}
