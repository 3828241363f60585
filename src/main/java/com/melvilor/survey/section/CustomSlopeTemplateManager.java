/*
 * Holds the slope template list as a singleton, which loads itself from ConfigSlopeTemplate.ini in
 * the config path on first getInstance. The file stores "[Version]", "[SlopeTemplateCount]" and
 * keys "[SlopeTemplate1]" up to the count, each holding one serialised SlopeSectionList.
 * addTemplate, setTemplate and removeTemplate change only memory, so a save call is needed to
 * persist them. importTemplates appends lines that are not exact duplicates and then saves.
 */
package com.melvilor.survey.section;

import com.melvilor.base.ByteQueue;
import com.melvilor.base.IniFile;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

public class CustomSlopeTemplateManager {

	private static CustomSlopeTemplateManager	singleton;

	protected ArrayList<SlopeSectionList>		templates	= new ArrayList<SlopeSectionList>();
	
	/**
	 * The same IniFile object serves both load and save, so it keeps whatever keys the last load
	 * read.
	 */
	private IniFile                             iniFile     = new IniFile();

	/**
	 * 获得本Singleton对象，首次创建时装载
	 */
	public static CustomSlopeTemplateManager getInstance() {
		if (singleton == null) {
			singleton = new CustomSlopeTemplateManager();
			singleton.load();
		}
		return singleton;
	}

	public void addTemplate(SlopeSectionList template) {
		templates.add(template);
	}

	public SlopeSectionList getTemplate(int nIndex) {
		return templates.get(nIndex);
	}

	/**
	 * 从文本数据中导入，已存在的行不重复添加
	 */
	public boolean importTemplates(String strTextContent) {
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
			for (int i = 0; i < templates.size(); ++i) {
				if (strItem.equals(templates.get(i).toString())) {
					bExist = true;
					break;
				}
			}

			if (!bExist) {
				SlopeSectionList item = new SlopeSectionList();
				item.parse(strItem);

				templates.add(item);
			}
		}

		save();

		return true;
	}

	/**
	 * 装载
	 */
	public boolean load() {
		// The list is cleared first, so a file that fails to load leaves no templates and returns
		// false.
		templates.clear();

		String strFilePathName = ProjectManager.getInstance().getConfigPath();
		strFilePathName += "/ConfigSlopeTemplate.ini";

		if (!iniFile.load(strFilePathName))
        {
            return false;
        }

		// The version value is read but not used.
		iniFile.getString("[Version]");

		int iSlopeTemplateCount = iniFile.getInt("[SlopeTemplateCount]");
		// Template keys are numbered from 1: a count of 2 reads "[SlopeTemplate1]" and
		// "[SlopeTemplate2]". A missing count key yields whatever getInt returns for it.
		for (int i = 0; i < iSlopeTemplateCount; ++i) {
			SlopeSectionList item = new SlopeSectionList();
			item.parse(iniFile.getString(TextUtil.format2("[SlopeTemplate%d]", i + 1)));

			templates.add(item);
		}

		return true;
	}

	/**
	 * 删除一个item
	 */
	public void removeTemplate(int nIndex) {
		templates.remove(nIndex);
	}

	/**
	 * 保存
	 */
	public void save() {
		String strFilePathName = ProjectManager.getInstance().getConfigPath();
        strFilePathName += "/ConfigSlopeTemplate.ini";

        iniFile.setString("[Version]", "V1.0.0");

        // The count is written before the numbered keys, mirroring the order load reads them in.
        iniFile.setInt("[SlopeTemplateCount]", templates.size());
        for (int i = 0; i < templates.size(); ++i) {
			SlopeSectionList item = templates.get(i);
			iniFile.setString(TextUtil.format2("[SlopeTemplate%d]", i + 1), item.toString());
		}

        iniFile.save(strFilePathName);
	}

	/**
	 * 替换指定索引的模板
	 */
	public void setTemplate(int nIndex, SlopeSectionList point) {
		// Replaces the stored reference, unlike CustomSlopeSectionManager.setItem, which copies
		// into the existing object. ArrayList.set throws for an index outside the list.
		templates.set(nIndex, point);
	}

	/**
	 * 获得items的个数
	 */
	public int size() {
		return templates.size();
	}

}
