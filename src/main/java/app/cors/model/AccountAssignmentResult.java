/*
 * Wraps one account reply: an error code, a message, a result text and the nested
 * AccountAssignment. AccountParser.parseAccountInfo fills it field by field.
 */
package app.cors.model;

public class AccountAssignmentResult {
    /**
     * Set to -1 by the parser when the reply cannot be read completely. Otherwise it holds the
     * reply's own code.
     */
    private int ErrorCode;
    private String Msg;
    private String Result;
    /**
     * Null unless the reply's AccountInfo object was present and every key in it was read.
     */
    private AccountAssignment AccountInfo;

    public AccountAssignment getAccountInfo() {
        return AccountInfo;
    }

    public int getErrorCode() {
        return ErrorCode;
    }

    public String getMsg() {
        return Msg;
    }

    public String getResult() {
        return Result;
    }

    public void setAccountInfo(AccountAssignment accountInfo) {
        AccountInfo = accountInfo;
    }

    public void setErrorCode(int errorCode) {
        ErrorCode = errorCode;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public void setResult(String result) {
        Result = result;
    }

    @Override
    public String toString() {
        // Nests AccountInfo's own toString output, or prints "null" when AccountInfo was not set.
        return "AccountAssignmentResult{" +
                "errorCode=" + ErrorCode +
                ", msg='" + Msg + '\'' +
                ", result='" + Result + '\'' +
                ", accountInfo=" + AccountInfo +
                '}';
    }
}
