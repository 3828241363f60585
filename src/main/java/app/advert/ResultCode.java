/*
 * Maps the numeric result codes that arrive in server replies to named constants, and maps back
 * with getCode. Codes are not contiguous, so a constant's position and its code differ.
 */
package app.advert;

public enum ResultCode {
	ERROR_UNKNOWN(-1),
	SUCCESS(0),
	ERROR_VERSION_LOW(1),
	ERROR_CHECK(2),
	ERROR_USER_NO_EXIST(3),
	ERROR_USER_EXIST(4),
	ERROR_PASSWORD(5),
	ERROR_PERMISSION(6),
	ERROR_ID_INVALID(7),
	ERROR_ID_LOCK(8),
	ERROR_AUTH_CODE_INVALID(9),
	ERROR_NO_CODE(10),
	ERROR_AUTH_CODE_USED(11),
	ERROR_SYSTEM_LOCK(12),
	ERROR_USER_LOGOUT(13),
	ERROR_ACTIVATE_FAILED(14),
	ERROR_SQL_EXECUTE(15),
	ERROR_NO_ALLOW(16),
    ERROR_EXECUTE_FAILED(17),
    ERROR_MESS_NO_EXIST(18),
    ERROR_FUNCTION_NO_SUPPORT(19),
	ERROR_DATA_NO_EXIST(20),
	ERROR_APPLY_FAILED(21),

    /**
     * Codes jump from 21 to 32 here, and later to 42 and 255, so lookups must compare getCode
     * values rather than rely on position.
     */
    ERROR_FILE_NO_EXIST(32),
    ERROR_DIR_NO_EXIST(33),
    ERROR_FILE_EXIST(34),
    ERROR_DIR_EXIST(35),

    ERROR_NO_NEW_VERSION(42),
	ERROR_EXIST_NEW_VERSION_1(43),
	ERROR_EXIST_NEW_VERSION_2(44),
	ERROR_EXIST_NEW_VERSION_3(45),

    ERROR_CONNECTION_FAILED(255)
	;
	
    private final int code;

    ResultCode(int code) {
        this.code = code;
    }

    public static ResultCode fromCode(int code) {
        ResultCode[] results = ResultCode.class.getEnumConstants();
        // The indexed constant is returned only when it carries exactly this code; otherwise the
        // loop below checks every constant in turn.
        if (code < results.length && code >= 0 && results[code].getCode() == code) {
            return results[code];
        }
        
        for (ResultCode result : results) {
            if (result.getCode() == code) {
                return result;
            }
        }
        
        // Any code no constant carries, for example 99, yields ERROR_UNKNOWN rather than null.
        return ERROR_UNKNOWN;
    }
    
    /**
     * Looks the constant up by its own ordinal, so the result is its declared name.
     */
    public String getName() {
        return ResultCode.values()[this.ordinal()].toString();
    }
    
    public int getCode() {
        return this.code;
    }
}
