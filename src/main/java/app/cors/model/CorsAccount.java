/*
 * Collects account details and two status texts, then turns them into a JSON string for callers.
 * Fields are filled through setters and are read only through toJson and toString.
 */
package app.cors.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CORS账号信息
 */

public class CorsAccount {
    /**
     * A string here, while AccountAssignment keeps the type as an int.
     */
    private String type;
    private String ip;
    private int port;
    private String accessPoint;
    private String userName;
    private String password;
    private String expiredTime;
    private String process; // 服务进行状态
    private String loginResult; // 登录是否成功

    public void setAccessPoint(String accessPoint) {
        this.accessPoint = accessPoint;
    }

    public void setExpiredTime(String expiredTime) {
        this.expiredTime = expiredTime;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * With org.json, putting a null value removes the key. So string fields that were never set
     * are left out of the output, while port always appears and is 0 when unset.
     */
    public String toJson() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("type", type);
            jobj.put("ip", ip);
            jobj.put("port", port);
            jobj.put("accessPoint", accessPoint);
            jobj.put("userName", userName);
            jobj.put("password", password);
            jobj.put("expiredTime", expiredTime);
            jobj.put("process", process);
            jobj.put("loginResult", loginResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns compact JSON text with no indentation.
        return jobj.toString();
    }

    @Override
    public String toString() {
        return "CorsAccount{" +
                "type='" + type + '\'' +
                ", ip='" + ip + '\'' +
                ", port='" + port + '\'' +
                ", accessPoint='" + accessPoint + '\'' +
                ", userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", expiredTime='" + expiredTime + '\'' +
                ", process='" + process + '\'' +
                ", loginResult='" + loginResult + '\'' +
                '}';
    }
}
