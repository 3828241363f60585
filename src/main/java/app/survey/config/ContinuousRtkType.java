/*
 * Lists continuous RTK options, each with a fixed explicit code (-1, 0, 10, 11, 12) returned by
 * getCode; no code-to-constant lookup is defined here.
 */
package app.survey.config;

public enum ContinuousRtkType {
    TYPE_CONT_RTK_NULL(-1),
    TYPE_CONT_RTK_NONE(0),

    TYPE_CONT_RTK_ARTK(10),
    TYPE_CONT_RTK_XFILL(11),
    TYPE_CONT_RTK_RTKASSIS(12),

    ;

    private final int code;

    private ContinuousRtkType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
