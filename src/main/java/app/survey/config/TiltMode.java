package app.survey.config;

public enum TiltMode {
    None(0),
	/// <summary >
	/// 电子气泡
	/// </summary>
    E_Bubble,

	/// <summary >
	/// 固定倾角
	/// </summary>
    Incline,

	/// <summary >
	/// 固定倾角(南方)
	/// </summary>
    Incline_South,

	/// <summary >
	/// 电子倾角
	/// </summary>
    TiltSurvey;

    /**
     * Enum constructors cannot read the enum's static fields, so the count is kept here.
     */
    private static class TiltCounter
    {
        private static int value = 0;
    }

    TiltMode() {
        TiltCounter.value++;
    }

    TiltMode(int id) {
        TiltCounter.value = id + 1;
    }
}
