/*
 * Turns JSON reply text into account models. parseAccountInfo fills an AccountAssignmentResult
 * step by step and keeps every value read before a failure. parseExpiredTime pulls out one string.
 * Neither method throws; failures show up as -1 or as an empty string.
 */
package app.cors.net;

import org.json.JSONObject;

import app.cors.model.AccountAssignment;
import app.cors.model.AccountAssignmentResult;

/**
 * 账号的解析
 */

public class AccountParser {
    /**
     * 解析用户账户信息
     *
     * @param data 账户信息
     */
    public static AccountAssignmentResult parseAccountInfo(String data) {
        AccountAssignmentResult result = new AccountAssignmentResult();
        // Preset so that text that is not valid JSON, or a reply missing ErrorCode, reports -1.
        result.setErrorCode(-1);
        try {
            JSONObject obj = new JSONObject(data);

            result.setErrorCode(obj.getInt("ErrorCode"));
            result.setResult(obj.getString("Result"));
            result.setMsg(obj.getString("Msg"));
            // Throws if AccountInfo is missing. ErrorCode, Result and Msg are already set by then,
            // and AccountInfo stays null.
            JSONObject acc = obj.getJSONObject("AccountInfo");

            AccountAssignment account = new AccountAssignment();
            account.setType(acc.getInt("Type"));
            account.setIp(acc.getString("IP"));
            account.setPort(acc.getInt("Port"));
            account.setAccessPoint(acc.getString("AccessPoint"));
            // The reply spells this key "UseName".
            account.setUserName(acc.getString("UseName"));
            account.setPassword(acc.getString("Password"));
            account.setExpiredTime(acc.getString("ExpiredTime"));

            result.setAccountInfo(account);
        } catch (Exception ignore) {
            // A failure after ErrorCode was read as 0 would look like success, so it is forced to
            // -1. For example, {"ErrorCode":0,"Result":"a","Msg":"b"} ends with ErrorCode -1 and
            // Msg "b". A nonzero code read from the reply is kept.
            if (result.getErrorCode() == 0) {
                result.setErrorCode(-1);
            }
        }
        return result;
    }

    /**
     * 解析过期时间
     */
    public static String parseExpiredTime(String data) {
        // Stays empty on null input, invalid JSON, or a missing or non-string ExpiredTime key.
        String expiredTime = "";
        try {
            expiredTime = new JSONObject(data).getString("ExpiredTime");
        } catch (Exception ignore) {
        }
        return expiredTime;
    }
}
