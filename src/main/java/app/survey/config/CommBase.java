package app.survey.config;

/**
 * The receiver's network module as it reports it: addressing, DHCP and module options, IMEI.
 */
public class CommBase {
    public String imei = "";

    public String ipType0 = "";

    public String ipType1 = "";

    public String dhcp0 = "";

    public String dhcp = "";

    public String option15 = "";

    public String option16 = "";

    public String option18 = "";

    public String option20 = "";
}
