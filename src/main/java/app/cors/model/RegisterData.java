/*
 * Carries the four fields of a registration reply. RegisterService.parseRegisterResult builds it,
 * and the Result and RegisterCode fields are read back.
 */
package app.cors.model;

public class RegisterData {

    /**
     * RegisterService forwards the registration code only when this is 1.
     */
    public int Result;
    public String RegisterCode;
    public int Flag_Autoregi;
    public String Msg;

    /**
     * The arguments follow the reply keys Result, RegisterCode, Flag_Autoregi and Msg, in that
     * order.
     */
    public RegisterData(int result, String registerCode, int flag_autoregi, String msg) {
        Result = result;
        RegisterCode = registerCode;
        Flag_Autoregi = flag_autoregi;
        Msg = msg;
    }

    public String getRegisterCode() {
        return RegisterCode;
    }

    public int getResult() {
        return Result;
    }

    @Override
    public String toString() {
        return "RegisterData{" +
                "Result=" + Result +
                ", RegisterCode='" + RegisterCode + '\'' +
                ", Flag_Autoregi=" + Flag_Autoregi +
                ", Msg='" + Msg + '\'' +
                '}';
    }
}
