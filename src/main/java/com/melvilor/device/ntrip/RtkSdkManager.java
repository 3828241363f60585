/*
 * Wraps an RTK correction SDK that is driven through static calls on `OooO0O0`. Setters and
 * `pushGga` forward their values to `OooO0O0` without storing anything here. `start()` registers
 * one `ICallback`, which receives RTCM bytes together with a status code. The status goes to
 * `StateListener` only when it changes. The bytes go to `DataListener` only while the status is
 * 2001. `getStateMessage` turns any status code into display text.
 */
package com.melvilor.device.ntrip;

import com.cmcc.sy.hap.nav.OooO0O0;
import com.cmcc.sy.hap.sdk.ICallback;
import com.cmcc.sy.hap.sdk.ServerPortEnum;
import com.cmcc.sy.hap.sdk.SourceNodeEnum;

import app.device.link.DataListener;

public class RtkSdkManager {
    /**
     * Starts at -1, so the first status reported after `start()` is passed on unless it is also
     * -1.
     */
    private int lastState = -1;

    private DataListener dataListener = null;
    private StateListener stateListener = null;

    public interface StateListener {
        void onStateChanged(int state);
    }

    /**
     * Codes not in the table fall back to `"Error-"` plus the number, so 4000 gives
     * `"Error-4000"`. The order of the cases does not matter.
     */
    public static String getStateMessage(int state) {
        String message="";
        switch (state) {
            // 1999 to 2001 are the messages' startup and success states. The 3xxx codes are
            // account or service refusals, 5001 is a failed start, and 1001 and 1002 are server
            // and GGA problems.
            case 1999:
                message = "初始状态";
                break;
            case 2000:
                message = "SDK启动成功";
                break;
            case 2001:
                message = "鉴权成功";
                break;
            case 2002:
                message = "频率设置错误";
                break;
            case 3001:
                message = "网络错误";
                break;
            case 3002:
                message = "密码错误";
                break;
            case 3003:
                message = "账号过期";
                break;
            case 3005:
                message = "账号待激活";
                break;
            case 3007:
                message = "停止服务";
                break;
            case 3008:
                message = "账号无效(可能为鉴权类型错误)";
                break;
            case 3009:
                message = "服务端认证失败";
                break;
            case 3010:
                message = "厂商ID错误";
                break;
            case 3011:
                message = "账号已登录";
                break;
            case 3012:
                message = "账号被禁用";
                break;
            case 3016:
                message = "挂载点无效";
                break;
            case 3017:
                message = "失败次数超限";
                break;
            case 3018:
                message = "服务范围未覆盖";
                break;
            case 3019:
                message = "服务覆盖，但无差分";
                break;
            case 3020:
                message = "DNS解析异常";
                break;
            case 3021:
                message = "账号池鉴权入参为空";
                break;
            case 3022:
                message = "短时频繁登录数秒后服务恢复";
                break;
            case 3023:
                message = "时间池资源耗尽";
                break;
            case 3024:
                message = "时间池不存在";
                break;
            case 3025:
                message = "登录类型错误";
                break;
            case 3026:
                message = "无服务期限无服务期限或退订";
                break;
            case 3027:
                message = "无挂载点无挂载点";
                break;
            case 3028:
                message = "已连接";
                break;
            case 3029:
                message = "超过源节点最大承载量";
                break;
            case 3030:
                message = "Cors平台鉴权失败";
                break;
            case 3031:
                message = "DeviceID无效";
                break;
            case 3032:
                message = "终端错误";
                break;
            case 3033:
                message = "鉴权类型错误";
                break;
            case 3034:
                message = "加密类型错误";
                break;
            case 3035:
                message = "Cors平台连接失败内部";
                break;
            case 3036:
                message = "Cors平台登录错误";
                break;
            case 3037:
                message = "制造商限制特定厂商";
                break;
            case 3038:
                message = "账号并发超限超过账号最大并发量";
                break;
            case 3039:
                message = "厂商限制特定厂商";
                break;
            case 3040:
                message = "产品限制特定厂商";
                break;
            case 3041:
                message = "账号类型错误";
                break;
            case 3042:
                message = "登录参数错误不完整";
                break;
            case 3043:
                message = "账号未登录内部";
                break;
            case 3044:
                message = "池账号绑定失败内部";
                break;
            case 3045:
                message = "池账号不存在";
                break;
            case 3046:
                message = "池不存在";
                break;
            case 3047:
                message = "黑名单池账号";
                break;
            case 3048:
                message = "鉴权无效";
                break;
            case 3099:
                message = "未知失败其他未归类错误类型";
                break;
            case 5001:
                message = "SDK启动失败";
                break;
            case 1001:
                message = "服务器无响应";
                break;
            case 1002:
                message = "无效的GGA 数据";
                break;
            default:
                message = "Error-" + state;
                break;
        }
        return message;

    }

    public static String getSdkExpireDate() {
        return OooO0O0.getExpireDate();
    }

    public void start() {
        OooO0O0.startSdk(new ICallback() {
            @Override
            public void rtcmConsumer(byte[] rtcmData, Integer gpsWeekSeconds, Integer mountPointNum) {
                // Repeated codes are suppressed, so the listener sees transitions only. For
                // example, 2000, 2001, 2001, 3001 gives three calls.
                if (lastState != mountPointNum) {
                    lastState = mountPointNum;
                    // A listener set after a status arrives only learns of the next change.
                    if (stateListener != null) {
                        stateListener.onStateChanged(mountPointNum);
                    }
                }

                // RTCM data is forwarded only in status 2001, which the table labels as
                // authentication success. Bytes arriving under any other status are dropped.
                if ((dataListener != null) && (mountPointNum == 2001)) {
                    dataListener.onData(rtcmData.length, rtcmData);
                }
            }
        });
    }

    public void stop() {
        OooO0O0.stopSdk();
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * Sends the device position to the SDK.
     */
    public void pushGga(String gga) {
        OooO0O0.sendGGA(gga);
    }

    public void setDeviceId(String deviceID) {
        OooO0O0.setDeviceID(deviceID);
    }

    public void setServerPort(ServerPortEnum serverPortEnum) {
        OooO0O0.setServerPort(serverPortEnum);
    }

    public void setSourceNode(SourceNodeEnum sourceNodeEnum) {
        OooO0O0.setSourceNode(sourceNodeEnum);
    }

    /**
     * Passes `user`, `pass` and `code` to the SDK's time-user login.
     */
    public void setUserInfo(String user, String pass, String code) {
        OooO0O0.setTimeUserInfo(user, pass, code);
    }
}
