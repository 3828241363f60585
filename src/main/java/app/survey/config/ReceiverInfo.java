/*
 * Plain holder of receiver identity text; serialNumber and hardwareVersion start null and the
 * others start empty.
 */
package app.survey.config;

/** 设备信息 */
public class ReceiverInfo {

    public String name = "";

    public String note = "";

    public String model = "";

    public String serialNumber;

    public String hardwareVersion;

    public String firmware = "";
}
