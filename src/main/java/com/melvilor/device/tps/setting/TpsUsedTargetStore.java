/*
 * Keeps recently used TPS targets (type, height and prism constant) in TpsUsedAntenna.ini under
 * the project config path. A single, lazily created instance loads the file on first access.
 * addEntry puts new targets at the front and skips near-duplicates. saveEntries writes the whole
 * list back under 1-based item keys, so index 0 is the most recent.
 */
package com.melvilor.device.tps.setting;

import com.melvilor.base.IniFile;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;

import survey.geometry.TargetReading;
import survey.geometry.TargetType;

import java.util.ArrayList;

public class TpsUsedTargetStore {
	private IniFile iniFile = new IniFile();
	private ArrayList<TargetReading> targetEntries = new ArrayList<>();

	private static TpsUsedTargetStore instance = null;

	public static TpsUsedTargetStore getInstance() {
		if (TpsUsedTargetStore.instance == null) {
			instance = new TpsUsedTargetStore();
			// The file is loaded only here, once, when the instance is created.
			instance.loadEntries();
		}

		return instance;
	}

	private boolean loadEntries() {
		targetEntries.clear();

		String strIniFileName = ProjectManager.getInstance().getConfigPath() + "/TpsUsedAntenna.ini";
		// A missing or unreadable file leaves the list empty.
		if (!iniFile.load(strIniFileName)) {
			return false;
		}

		// [Version]
		iniFile.getString("[Version]");

		int nValue = iniFile.getInt("[UsedItemCount]");
		StringSplitter stringSplitter = new StringSplitter();

		// Items are read from last to first because addEntry inserts at the front. With three
		// items, UsedItem3, then 2, then 1 are added, which ends as [1, 2, 3]. Duplicates in the
		// file are dropped.
		for (int i = nValue - 1; i >= 0; i--) {
			String strItem = iniFile.getString(TextUtil.format2("[UsedItem%d]", i + 1));

			stringSplitter.split(strItem, ",");

			TargetReading reading = new TargetReading();

			reading.type = TargetType.fromCode(stringSplitter.getInt(0));
			reading.setDistance(stringSplitter.getDouble(1));
			reading.prismConstant = stringSplitter.getDouble(2);

			addEntry(reading);
		}

		return true;
	}

	public boolean addEntry(TargetReading reading) {
		for (int i = 0; i < getEntryCount(); i++) {
			TargetReading item = targetEntries.get(i);
			// Entries match when the types are equal and the distance and the constant each differ
			// by less than 0.0001; a match returns false and changes nothing.
			if (item.type == reading.type && Math.abs(item.getDistance() - reading.getDistance()) < 0.0001
					&& Math.abs(item.getConstant() - reading.getConstant()) < 0.0001) {
				return false;
			}
		}

		TargetReading newReading = new TargetReading();
		// A copy is stored, so later changes to the caller's object leave the list as it was.
		newReading.copyFrom(reading);

		targetEntries.add(0, newReading);

		return true;
	}

	public void removeEntry(int entryIndex) {
		if (entryIndex >= 0 && entryIndex < getEntryCount()) {
			targetEntries.remove(entryIndex);
		}
	}

	public TargetReading getEntry(int entryIndex) {
		return targetEntries.get(entryIndex);
	}

	public void saveEntries() {
		String strIniFileName = ProjectManager.getInstance().getConfigPath() + "/TpsUsedAntenna.ini";

		iniFile.setString("[Version]", "V1.0.0");

		iniFile.setInt("[UsedItemCount]", targetEntries.size());

		for (int i = 0; i < targetEntries.size(); i++) {
			TargetReading reading = targetEntries.get(i);

			// Each value is the type code, the distance and the constant, the last two with four
			// decimals, in the order loadEntries reads them.
			iniFile.setString(TextUtil.format2("[UsedItem%d]", i + 1),
					TextUtil.format2("%d,%.4f,%.4f", reading.type.getCode(), reading.getDistance(), reading.getConstant()));
		}

		iniFile.save(strIniFileName);
	}

	public int getEntryCount() {
		return targetEntries.size();
	}
}
