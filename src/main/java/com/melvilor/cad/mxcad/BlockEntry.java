package com.melvilor.cad.mxcad;

import java.util.ArrayList;

import app.cad.entity.CadBlockEntity;
import app.cad.entity.Point3D;

/**
 * A block of the drawing: its table record, its content and the insertion points of its
 * references.
 */
public class BlockEntry
{
	public long id = 0;
	public String name = "";
	public CadBlockEntity element = null;
	public ArrayList<Point3D> points = new ArrayList<Point3D>();
}
