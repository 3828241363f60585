/*
 * A singleton registry of known road files and a recently used path list, both written through one
 * IniFile to files named ConfigRoadLibrary.ini. Items and their summary counts are loaded from and
 * saved to the general config folder. The path list lives in the project config folder and is
 * saved each time addPath or removePath changes it. getInstance loads items on first use, while
 * loadPaths runs separately and adds entries for listed files not yet known. findItem matches
 * paths ignoring case, but the path list matches exact strings.
 */
package com.melvilor.survey.road;

import com.melvilor.base.IniFile;
import com.melvilor.base.TextUtil;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.project.ProjectManager;

import java.io.File;
import java.util.ArrayList;

public class RoadLibrary {

	private static RoadLibrary instance = null;
	private ArrayList<RoadFileItem>	items = new ArrayList<RoadFileItem>();
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Holds whichever file was loaded last, and every load and save in this class goes through it.
	 */
	private IniFile config	= new IniFile();
	
	
	public static RoadLibrary getInstance()
	{
		if (instance == null)
		{
			instance = new RoadLibrary();
			// The load result is ignored, so a missing config leaves an empty item list.
			instance.loadItems();
		}
		return instance;
	}
	
	/**
	 * 保存配置文件
	 */
	private void saveConfig()
	{
		// Writes the path list with each path's item record, to the project config folder. Two
		// paths give [RoadFileItemCount]=2, [RoadItemPath1] and [RoadItemPath2].
		String strConfigFileName = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigRoadLibrary.ini";

		config.setString("[Version]", "V1.0.0");
		
		config.setInt("[RoadFileItemCount]", paths.size());
		for (int i=0; i<paths.size(); ++i)
		{
			config.setString(TextUtil.format2("[RoadItemPath%d]", i+1), paths.get(i));
			RoadFileItem item = findItem(paths.get(i));
			if (item != null)
			{
				writeItemRecord(i, item);
			}
			else
			{
				// A path with no known item gets an empty name, which loadPaths later treats as a
				// reason to skip that entry.
				config.setString(TextUtil.format2("[RoadItemName%d]", i+1), "");
			}
		}
		
		config.save(strConfigFileName);
	}

	private void writeItemRecord(int i, RoadFileItem item)
	{
		// Keys are 1-based, so record i writes suffix i+1; index 0 writes [RoadItemName1].
		config.setString(TextUtil.format2("[RoadItemName%d]", i+1), item.name);
		config.setInt(TextUtil.format2("[RoadDesignType%d]", i+1), item.designType.getValue());
		config.setDouble(TextUtil.format2("[TotalLength%d]", i+1), item.totalLength);
		config.setInt(TextUtil.format2("[ItemCount%d]", i+1), item.itemCount);
		config.setInt(TextUtil.format2("[VtcSectionCount%d]", i+1), item.vtcSectionCount);
		config.setInt(TextUtil.format2("[BrokenChainCount%d]", i+1), item.brokenChainCount);
		config.setInt(TextUtil.format2("[CrossSectionCount%d]", i+1), item.crossSectionCount);
		config.setInt(TextUtil.format2("[RoadSectionCount%d]", i+1), item.roadSectionCount);
		config.setInt(TextUtil.format2("[SlopeSectionCount%d]", i+1), item.slopeSectionCount);
		config.setInt(TextUtil.format2("[RoadBridgeCount%d]", i+1), item.roadBridgeCount);
		config.setInt(TextUtil.format2("[ConicalSlopeCount%d]", i+1), item.conicalSlopeCount);
	}
	
	/**
	 * 添加道路条目
	 */
	public void addItem(RoadFileItem item)
	{
		items.add(item);
		
		// The path also moves to the front of the recent list, and the project config is saved.
		addPath(item.getFilePath());
	}
	
	/**
	 * 获取道路条目
	 */
	public RoadFileItem getItem(int nIndex)
	{
		// ArrayList.get throws for an index out of range.
		return items.get(nIndex);	
	}
	
	/**
	 * 获取道路条目
	 */
	public RoadFileItem findItem(String strPath)
	{
		for (int i=0; i<items.size(); ++i)
		{
			if(strPath.equalsIgnoreCase(items.get(i).getFilePath()))
			{
				return items.get(i);
			}
		}
		
		return null;
	}
	
	public ArrayList<String> getPaths()
	{
		// The live list is returned, so changes made by callers affect what saveConfig writes.
		return paths;	
	}

	/**
	 * 加载道路库配置文件
	 */
	public boolean loadItems()
	{
		items.clear();

		String strConfigFileName = ProjectManager.getInstance().getConfigPath() + "/ConfigRoadLibrary.ini";

		if (!config.load(strConfigFileName))
		{
			return false;
		}

		// The version is read and ignored.
		config.getString("[Version]");

		int nTotalItemCount = config.getInt("[RoadFileItemCount]");
		for (int i = 0; i < nTotalItemCount; ++i)
		{
			RoadFileItem item = new RoadFileItem();
			item.name = config.getString(TextUtil.format2("[RoadItemName%d]", i+1));
			item.filePath = config.getString(TextUtil.format2("[RoadItemPath%d]", i+1));
			item.designType = DesignType.fromValue(config.getInt(TextUtil.format2("[RoadDesignType%d]", i+1)));
			item.totalLength = config.getDouble(TextUtil.format2("[TotalLength%d]", i+1));
			item.itemCount = config.getInt(TextUtil.format2("[ItemCount%d]", i+1));
			item.vtcSectionCount = config.getInt(TextUtil.format2("[VtcSectionCount%d]", i+1));
			item.brokenChainCount = config.getInt(TextUtil.format2("[BrokenChainCount%d]", i+1));
			item.crossSectionCount = config.getInt(TextUtil.format2("[CrossSectionCount%d]", i+1));
			item.roadSectionCount = config.getInt(TextUtil.format2("[RoadSectionCount%d]", i+1));
			item.slopeSectionCount = config.getInt(TextUtil.format2("[SlopeSectionCount%d]", i+1));
			item.roadBridgeCount = config.getInt(TextUtil.format2("[RoadBridgeCount%d]", i+1));
			item.conicalSlopeCount = config.getInt(TextUtil.format2("[ConicalSlopeCount%d]", i+1));
		
			// An entry is kept only if its file exists and no earlier entry has the same path,
			// ignoring case.
			if (findItem(item.getFilePath()) == null && (new File(item.getFilePath()).exists()))
			{
				items.add(item);
			}
		}

		return true;
	}

	/**
	 * 加载路径列表
	 */
	public boolean loadPaths()
	{
		// Items are not cleared here; this only adds to what loadItems found.
		paths.clear();
		
		String strConfigFileName = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigRoadLibrary.ini";
		if(!config.load(strConfigFileName))
		{
			return false;
		}
		
		config.getString("[Version]");
		
		int nTotalItemCount = config.getInt("[RoadFileItemCount]");
		for (int i=0; i<nTotalItemCount; ++i)
		{
			String path = config.getString(TextUtil.format2("[RoadItemPath%d]", i+1));
			// A known path is only recorded. An unknown one needs a non-empty name and an existing
			// file before both the item and the path are added.
			if(findItem(path)==null)
			{
				RoadFileItem item = new RoadFileItem();
				item.name = config.getString(TextUtil.format2("[RoadItemName%d]", i+1));		
				if(item.name.isEmpty())
				{
					continue;
				}
				
				item.filePath = config.getString(TextUtil.format2("[RoadItemPath%d]", i+1));
				item.designType = DesignType.fromValue(config.getInt(TextUtil.format2("[RoadDesignType%d]", i+1)));
				item.totalLength = config.getDouble(TextUtil.format2("[TotalLength%d]", i+1));
				item.itemCount = config.getInt(TextUtil.format2("[ItemCount%d]", i+1));
				item.vtcSectionCount = config.getInt(TextUtil.format2("[VtcSectionCount%d]", i+1));
				item.brokenChainCount = config.getInt(TextUtil.format2("[BrokenChainCount%d]", i+1));
				item.crossSectionCount = config.getInt(TextUtil.format2("[CrossSectionCount%d]", i+1));
				item.roadSectionCount = config.getInt(TextUtil.format2("[RoadSectionCount%d]", i+1));
				item.slopeSectionCount = config.getInt(TextUtil.format2("[SlopeSectionCount%d]", i+1));
				item.roadBridgeCount = config.getInt(TextUtil.format2("[RoadBridgeCount%d]", i+1));
				item.conicalSlopeCount = config.getInt(TextUtil.format2("[ConicalSlopeCount%d]", i+1));
			
				if(new File(item.getFilePath()).exists())
				{
					if(findItem(item.getFilePath()) == null)
					{
						items.add(item);
					}
					
					if(!paths.contains(item.getFilePath()))
					{
						paths.add(item.getFilePath());
					}
				}
			}
			else
			{
				if(!paths.contains(path))
				{
					paths.add(path);
				}
			}
		}
		
		return true;
	}

	/**
	 * 删除条目
	 */
	public boolean removeItemAt(int nIndex)
	{
		// Removes the path, saving the project config if the path was listed, then removes the
		// item; an out-of-range index throws.
		removePath(items.get(nIndex).getFilePath());
		items.remove(nIndex);

		return true;
	}
	
	/**
	 * 删除条目
	 */
	public boolean removeItemByName(String strPath)
	{
		// Searches from the end and stops at the first match, so only one of several entries that
		// differ only in case is removed.
		for (int i=items.size()-1; i>=0; --i)
		{
			if(strPath.equalsIgnoreCase(items.get(i).getFilePath()))
			{
				removePath(items.get(i).getFilePath());
				items.remove(i);

				return true;
			}
		}

		return false;
	}
	
	/**
	 * 删除路径
	 */
	public void removePath(String strPath)
	{
		// Matches the exact string, so an unlisted path changes nothing and saves nothing.
		if(paths.contains(strPath))
		{
			paths.remove(strPath);
			
			saveConfig();
		}
	}

	/**
	 * 保存条目列表
	 */
	public void saveItems()
	{
		String strConfigFileName = ProjectManager.getInstance().getConfigPath() + "/ConfigRoadLibrary.ini";

		config.setString("[Version]", "V1.0.0");
		
		// Writes every loaded item, so entries that loadItems dropped for missing files disappear
		// from this file.
		config.setInt("[RoadFileItemCount]", items.size());
		for (int i = 0; i < items.size(); ++i)
		{
			RoadFileItem item = items.get(i);
			
			config.setString(TextUtil.format2("[RoadItemPath%d]", i+1), item.filePath);
			writeItemRecord(i, item);
		}

		config.save(strConfigFileName);
	}
	
	/**
	 * 添加道路文件
	 */
	public void addPath(String strPath)
	{
		// A path that is already first means no change and no save. Otherwise the path moves to
		// the front, so [A, B, C] plus C gives [C, A, B].
		if(paths.indexOf(strPath) == 0)
		{
			return;
		}
		
		if(paths.contains(strPath))
		{
			paths.remove(strPath);
		}
		
		paths.add(0, strPath);
		
		saveConfig();
	}

	/**
	 * 获取条目数量
	 */
	public int getItemCount()
	{
		return items.size();		
	}
}
