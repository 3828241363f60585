/*
 * Holds a project's id, name, code, remark and CadBlockEntity style; a new node has id -1, empty
 * strings and a null style.
 */
package com.melvilor.project;

import app.cad.entity.CadBlockEntity;

public class ProjectNode
{
    public int id;			//项目id

    public String name;		//项目名称

    public String code;			//项目代码

    public String remark;			//项目备注
    
    public CadBlockEntity style;	//项目样式

    public ProjectNode()
    {
		id = -1;
		name = "";
		code = "";
		remark = "";
		style = null;
	}
}
