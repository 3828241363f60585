/*
 * Receiver work states with fixed codes, None at 0 and the rest from 0x258 to 0x25D, looked up by
 * fromCode.
 */
package app.survey.config;

public enum WorkState {
    // 定位结果准备中
    None(0),

	// 数据准备中
	Initialization(0x0258),

    // 基准站已开机, 等待命令启动对外差分
    BasePending(0x0259),

    // 基准站对外输出差分
    BaseTransmit(0x025A),

    // 基准站已停止对外差分
    BaseStop(0x025B),

	// 单点
    RoverSingle(0x025C),

    // 解算成功
    RoverFix(0x025D);

    private final int value;

    WorkState(int id)

    {
        value = id;
    }

    /**
     * The ordinal shortcut matches only None; other codes are found by the scan, and an unknown
     * code throws instead of falling back to a default.
     */
    public static WorkState fromCode(int code) {
        WorkState enums[] = WorkState.class.getEnumConstants();
        if (code < enums.length && code >= 0) {
            if (enums[code].value == code) {
                return enums[code];
            }
        }

        for (WorkState e : enums) {
            if (e.value == code) {
                return e;
            }
        }

        throw new IllegalArgumentException("No enum " + WorkState.class + " with value " + code);
    }
}
