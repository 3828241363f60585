/*
 * Keeps a lazily created singleton list of CrossSectionTemplate items, stored one serialised item
 * per line in CustomSlopeSectionList.ini under the project config path. getInstance does not load
 * the file, so callers must call load before reading. load replaces the list from the file. save
 * writes every item to a ".temp" file and then moves it over the target. importItems adds parsed
 * lines that are neither blank nor exact duplicates of an existing item, then saves.
 */
package com.melvilor.survey.section;

import com.melvilor.base.ByteQueue;
import com.melvilor.base.SafeBufferedReader;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;

import java.io.InputStreamReader;
import java.util.ArrayList;

public class CustomSlopeSectionManager {

	private static CustomSlopeSectionManager	singleton;

	protected ArrayList<CrossSectionTemplate>	sectionItems	= new ArrayList<CrossSectionTemplate>();

	/**
	 * 获得本Singleton对象
	 */
	public static CustomSlopeSectionManager getInstance() {
		if (singleton == null) {
			singleton = new CustomSlopeSectionManager();
		}
		return singleton;
	}

	/**
	 * 增加一个item
	 */
	public void addItem(CrossSectionTemplate point) {
		sectionItems.add(point);
	}

	/**
	 * 获得指定索引的item，索引越界时返回null
	 */
	public CrossSectionTemplate getItem(int nIndex) {
		if (nIndex >= 0 && nIndex < size()) {
			return sectionItems.get(nIndex);
		}

		return null;
	}

	/**
	 * 从文本数据中导入，已存在的行不重复添加
	 */
	public boolean importItems(String strTextContent) {
		byte[] strContent = strTextContent.getBytes();
		// 推入队列
		ByteQueue queue = new ByteQueue();
		queue.append(strContent, strContent.length);

		// 开始解析
		while (true) {
			String strItem = queue.readLine();

			if (null == strItem) {
				break;
			}

			if (strItem.isEmpty()) {
				continue;
			}

			// 1.判断已经存在重复点
			boolean bExist = false;
			for (int i = 0; i < sectionItems.size(); ++i) {
				// The duplicate test compares the raw line with each item's toString. It catches a
				// repeat only when serialisation reproduces the line exactly, and it also sees
				// items added earlier in the same import.
				if (strItem.equals(sectionItems.get(i).toString())) {
					bExist = true;
					break;
				}
			}

			if (!bExist) {
				CrossSectionTemplate item = new CrossSectionTemplate();
				item.parse(strItem);

				sectionItems.add(item);
			}
		}

		save();

		return true;
	}

	/**
	 * 装载
	 */
	public void load() {
		String strFilePathName = ProjectManager.getInstance().getProjectConfigPath();
		strFilePathName = TextUtil.format2("%s/CustomSlopeSectionList.ini", strFilePathName);
		loadFromFile(strFilePathName);
	}

	protected boolean loadFromFile(String strFilePathName) {
		// The list is cleared before the file is opened, so a missing file leaves it empty. A file
		// with no usable lines also returns false.
		sectionItems.clear();

		InputStreamReader inputStreamReader = SafeBufferedReader.openReader(strFilePathName, "UTF-8");
		if (null == inputStreamReader) {
			return false;
		}

		SafeBufferedReader textReader = new SafeBufferedReader(inputStreamReader);

		// 开始读内容行
		while (null != textReader) {
			String strLine = textReader.readLine();

			if (null == strLine) {
				break;
			}

			if (strLine.isEmpty()) {
				continue;
			}

			CrossSectionTemplate item = new CrossSectionTemplate();

			item.parse(strLine);

			addItem(item);
		}

		textReader.close();

		return size() > 0;
	}

	/**
	 * 删除一个item
	 */
	public void removeItem(int nIndex) {
		sectionItems.remove(nIndex);
	}

	/**
	 * 保存
	 */
	public void save() {
		String strFilePathName = ProjectManager.getInstance().getProjectConfigPath();
		strFilePathName = TextUtil.format2("%s/CustomSlopeSectionList.ini", strFilePathName);

		saveToFile(strFilePathName);
	}

	protected boolean saveToFile(String strFilePathName) {
		// Writing goes to a ".temp" file first, and the real file is replaced only by the final
		// move. If opening fails, the real file is untouched and the method returns false.
		TextFileAccess textFileAccess = new TextFileAccess(strFilePathName + ".temp");

		// 打开输出文件
		if (!textFileAccess.openForWrite()) {
			return false;
		}

		for (int i = 0; i < size(); ++i) {
			CrossSectionTemplate item = getItem(i);

			textFileAccess.writeStringWithCharset(TextUtil.format2("%s\r\n", item.toString()), "UTF-8");
		}

		textFileAccess.moveTo(strFilePathName);
		return true;
	}

	/**
	 * 用point的内容覆盖指定索引的item
	 */
	public void setItem(int nIndex, CrossSectionTemplate point) {
		// Copies point's content into the stored object instead of replacing it, so any other
		// holder of that object sees the change. ArrayList.get throws for an index outside the
		// list.
		sectionItems.get(nIndex).copyFrom(point);
	}

	/**
	 * 获得items的个数
	 */
	public int size() {
		return sectionItems.size();
	}

}
