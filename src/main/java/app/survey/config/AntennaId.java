/*
 * Holds an antenna name and code, read from and written as "name,code" text, so toString output
 * can be given back to parse.
 */
package app.survey.config;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;

/**
 * 天线ID
 * <p>
 */
public class AntennaId {

	public String name = "";
	public String code = "0000";

	/**
	 * Null or empty input keeps the current values.
	 */
	public void parse(String sSetting) {
        if (sSetting == null || sSetting.isEmpty()) {
            return;
        }

		StringSplitter myStringSplitter = new StringSplitter();

		myStringSplitter.split(sSetting, ",");
		name = myStringSplitter.getString(0);
		code = myStringSplitter.getString(1);
	}

	public void copyFrom(AntennaId otherRef) {
		name = otherRef.name;
		code = otherRef.code;
	}

	/***
	 * 打印内容
	 */
	@Override
	public String toString() {
		return TextUtil.format2("%s,%s", name, code);
	}
}
