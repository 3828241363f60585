/*
 * Holds a file's name, path, label, date-time and tag strings, all empty by default, and derives a
 * directory from the path.
 */
package com.melvilor.project;

public class FileEntry
{
	public String name;

	public String filePath;

	public String label;

	public String dateTime;

	public String tag;

	public FileEntry()
	{
		name = "";
		filePath = "";
		label = "";
		dateTime = "";
		tag = "";
	}

	/**
	 * Cuts the path at its last two '/' separators, e.g. "/x/y/z.txt" gives "/x"; a path with no
	 * '/' or only one at index 0 gives "".
	 */
	public String parentPath()
	{
		if (filePath.lastIndexOf('/') > 0)
		{
			String strPath = filePath.substring(0, filePath.lastIndexOf('/'));
			if (strPath.lastIndexOf('/') > 0)
			{
				return strPath.substring(0, strPath.lastIndexOf('/'));
			}
			else
			{
				return strPath;
			}
		}
		else
		{
			return "";
		}
	}
}
