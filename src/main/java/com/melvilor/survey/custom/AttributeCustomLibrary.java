/*
 * Keeps the attribute templates in one index space, presets first and custom items after, and
 * persists only the custom items to an INI file in the project's config folder. The single
 * instance is created and loaded on the first getInstance call. Each custom item is stored as the
 * hex text from AttributeCustomItem.toString under a numbered section, and the count is kept in
 * its own section. load reads the items back through fromHexString and addItem.
 */
package com.melvilor.survey.custom;

import com.melvilor.base.IniFile;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

/**
 * 属性模板库管理类
 */
public class AttributeCustomLibrary {

	private static AttributeCustomLibrary instance = null;

	public static AttributeCustomLibrary getInstance() {
		if (null == instance) {
			instance = new AttributeCustomLibrary();
			instance.load();
		}

		return instance;
	}

	// 自定义属性列表（可编辑，导入的也在此）
	protected ArrayList<AttributeCustomItem> customItems = new ArrayList<AttributeCustomItem>();

	// 预设属性列表
	protected ArrayList<AttributeCustomItem> presetItems = new ArrayList<AttributeCustomItem>();

	private IniFile iniConfig = new IniFile();

	/**
	 * An item whose MD5 hash matches an existing custom item is not added, and that item's
	 * combined index is returned. Example: with 2 presets and 3 custom items, a copy of custom
	 * item 1 returns 3. A new item is appended and returns 2 + 4 - 1 = 5.
	 */
	public int addItem(AttributeCustomItem codeInfor) {
		// 检查是否已存在相同内容
		for (int i = 0; i < customItems.size(); ++i) {
			if (codeInfor.getHash().equalsIgnoreCase(customItems.get(i).getHash())) {
				return presetItems.size() + i; // 跳过预设编码
			}
		}

		

		// 保存此编码到自定义编码列表中
		customItems.add(codeInfor);

		return presetItems.size() + customItems.size() - 1; // 返回new index
	}
	
	/**
	 * Indices below the preset count map to presets, and the next block maps to custom items.
	 * Anything else returns null.
	 */
	public AttributeCustomItem getItem(int index) {
        if (index >= 0 && index < presetItems.size()) {
            return presetItems.get(index);
        } else if (index >= presetItems.size() && index < getItemCount()) {
            return customItems.get(index - presetItems.size());
        } else {
            return null;
        }
    }

	public boolean addItemFromHex(String strHex) {
		AttributeCustomItem codeInfor = new AttributeCustomItem();
		if (codeInfor.fromHexString(strHex)) {
			addItem(codeInfor);
			return true;
		} else {
			return false;
		}
	}

	public void clearPresetItems() {
		presetItems.clear();
	}

	/**
	 * Returns false when the file cannot be loaded. Custom items are not cleared here, so items
	 * already held stay, and a duplicate read from the file is merged by addItem. Sections are
	 * numbered from 1, and an item whose hex fails to parse is skipped.
	 */
	public boolean load() {
		// 清空预设编码

		clearPresetItems();

		// 再加载自定义编码
		String strFilePathName = ProjectManager.getInstance().getConfigPath() + "/" + "ConfigAttributeFunctionLibrary.ini";
		if (false == iniConfig.load(strFilePathName)) {
			return false;
		}

		{

			String strSection = "[Version]";
			iniConfig.getString(strSection);

		}

		{
			String strSection = "[AttributeFunctionCount]";
			int nCount = iniConfig.getInt(strSection);

			for (int i = 0; i < nCount; ++i) {

				AttributeCustomItem codeInfor = new AttributeCustomItem();

				strSection = TextUtil.format2("[AttributeFunctionCustom%d]", i + 1);

				String strHex = iniConfig.getString(strSection);

				if (codeInfor.fromHexString(strHex)) {
					addItem(codeInfor);
				}
			}
		}

		return true;
	}

	// 从自定义编码中删除（预设编码不可删除）
	public void removeItem(int index) {
		// Indices in the preset range or past the end are ignored.
		if (index >= presetItems.size() && index < getItemCount()) {
			customItems.remove(index - presetItems.size());
		}
	}

	public void save() {
		String strFilePathName = ProjectManager.getInstance().getConfigPath() + "/" + "ConfigAttributeFunctionLibrary.ini";

		// 只保存自定义编码
		{
			String strSection = "[Version]";
			String strValue = "V1.0.0";
			iniConfig.setString(strSection, strValue);
		}

		{
			String strSection = "[AttributeFunctionCount]";

			int nCount = customItems.size();

			iniConfig.setInt(strSection, nCount);

			for (int i = 0; i < customItems.size(); ++i) {
				AttributeCustomItem codeInfor = customItems.get(i);

				strSection = TextUtil.format2("[AttributeFunctionCustom%d]", i + 1);

				iniConfig.setString(strSection, codeInfor.toString());
			}
		}

		iniConfig.save(strFilePathName);
	}

	public int getItemCount() {
		return customItems.size() + presetItems.size();
	}
}
