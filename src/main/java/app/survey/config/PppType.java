/*
 * Lists PPP service choices. The constructors only advance a nested counter; the enum keeps no
 * numeric code of its own and offers no accessor for one.
 */
package app.survey.config;

public enum PppType {
    TYPE_PPP_NULL(-1),
    TYPE_PPP_NONE(0),

    TYPE_PPP_ATLAS,
    TYPE_PPP_RTX,
    TYPE_PPP_TERRASTAR,
    ;

    private PppType() {
        PppCounter.counter++;
    }

    private PppType(int value) {
        PppCounter.counter = value + 1;
    }

    // 枚举静态内部类，用于给枚举元素依次编号
    private static class PppCounter {
        private static int counter = 0;
    }
}
