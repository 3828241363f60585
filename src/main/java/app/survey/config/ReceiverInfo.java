package app.survey.config;

/** 设备信息 */
public class ReceiverInfo {

    public String name = "";

    public String note = "";

    /**
     * Unlike name and note, these fields stay null until assigned.
     */
    public String model;

    public String serialNumber;

    public String hardwareVersion;

    public String firmware;
}
