/*
 * Enumerates two line library kinds with integer codes; TowerLine has no explicit code, so it
 * takes the previous code plus one, which is 1.
 */
package com.melvilor.survey.stakeout;

public enum LineLibraryType {
	LineLibraryType_Lines(0),				// 计算线	(0)
	LineLibraryType_TowerLine;		// 电力线(1)

	private final int value;

	LineLibraryType() {
		this.value = LineLibraryTypeCounter.nextValue++;
	}

	LineLibraryType(int newValue) {
		this.value = newValue;
		LineLibraryTypeCounter.nextValue = value + 1;
	}

	private static class LineLibraryTypeCounter {
		private static int nextValue;
	}

	public int getValue() {
		return value;
	}
}
