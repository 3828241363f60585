package com.melvilor.software.settings;

import com.melvilor.base.IniFile;
import com.melvilor.project.ProjectManager;
import com.melvilor.splash.MenuType;

import java.util.ArrayList;

/**
 * Order of the main-menu tiles as the user arranged them, kept in ConfigMenu.ini as a list of
 * menu codes. A menu list is shown with the tiles found in that order first, in that order,
 * and the others after them as they came. The order can be shared as text (toString) and taken
 * over from such a text.
 */
public class MenuConfigManager
{
	private static MenuConfigManager	instance	= null;

	private ArrayList<MenuType>			menuOrder	= new ArrayList<>();

	public static MenuConfigManager getInstance()
	{
		if (instance == null)
		{
			instance = new MenuConfigManager();
			instance.load();
		}
		return instance;
	}

	/** The configuration to share; its text is the code list. */
	public static MenuConfigManager exportConfig()
	{
		return getInstance();
	}

	private String getFileName()
	{
		return ProjectManager.getInstance().getConfigPath() + "/ConfigMenu.ini";
	}

	private void load()
	{
		IniFile iniFile = new IniFile();
		if (iniFile.load(getFileName()))
		{
			menuOrder = MenuType.parseMenuTypes(iniFile.getString("[MenuOrder]"));
		}
	}

	private boolean save()
	{
		IniFile iniFile = new IniFile();
		iniFile.setString("[MenuOrder]", MenuType.joinCodes(menuOrder));
		return iniFile.save(getFileName());
	}

	/** Takes over a shared order; false when the text holds no menu code. */
	public boolean importConfig(String text)
	{
		ArrayList<MenuType> order = MenuType.parseMenuTypes(text == null ? "" : text.trim());
		if (order.isEmpty())
		{
			return false;
		}
		menuOrder = order;
		return save();
	}

	/** The list in the user's order. */
	public ArrayList<MenuType> applyOrder(ArrayList<MenuType> menuList)
	{
		ArrayList<MenuType> result = new ArrayList<>();
		for (MenuType menuType : menuOrder)
		{
			if (menuList.contains(menuType) && !result.contains(menuType))
			{
				result.add(menuType);
			}
		}
		for (MenuType menuType : menuList)
		{
			if (!result.contains(menuType))
			{
				result.add(menuType);
			}
		}
		return result;
	}

	/** Keeps the order of the tiles of menuList as shown; other tiles keep their places. */
	public void saveOrder(ArrayList<MenuType> menuList)
	{
		ArrayList<MenuType> order = new ArrayList<>();
		for (MenuType menuType : menuOrder)
		{
			if (!menuList.contains(menuType))
			{
				order.add(menuType);
			}
		}
		order.addAll(menuList);
		menuOrder = order;
		save();
	}

	@Override
	public String toString()
	{
		return MenuType.joinCodes(menuOrder);
	}
}
