/*
 * Groups a project's caption, path, owner and comment strings, each empty by default.
 */
package com.melvilor.project;

public class ProjectInfo
{
	public String caption;

	public String path;

	public String owner;

	public String comment;

	public ProjectInfo()
	{
		caption = "";
		path = "";
		owner = "";
		comment = "";
	}
}
