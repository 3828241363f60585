package com.melvilor.base.custom;

/**
 * One row of the file pickers: a file or folder, or a jump entry (root folders, program and
 * project folders, parent folder) marked by its type.
 */
public class FileItem
{
	public static final int	TYPE_FILE		= -1;
	public static final int	TYPE_ROOT		= 0;
	public static final int	TYPE_SD_ROOT	= 1;
	public static final int	TYPE_OTG_ROOT	= 2;
	public static final int	TYPE_USB_ROOT	= 3;
	public static final int	TYPE_PARENT		= 102;

	public String	name		= "";
	public String	path		= "";
	public long		modified	= 0;
	public int		type		= TYPE_FILE;
	// cloud listing rows: the local folder a download goes to, and the size (negative for a folder)
	public String	directory	= "";
	public double	size		= 0;

	public FileItem()
	{
	}

	public FileItem(String name, int type, String path)
	{
		this.name = name;
		this.type = type;
		this.path = path == null ? "" : path;
	}
}
