package com.melvilor.cad.mxcad;

import com.MxDraw.McGeMatrix3d;

import app.map.MapTransform;

/**
 * State of the CAD view shared by the CAD screens, the drawing panel and the CAD entities; an
 * instance is the transform of the CAD engine's drawing view, whose CAD layers the engine draws
 * itself.
 */
public class CadSettings extends MapTransform
{
	/** The CAD engine has started and takes commands. */
	public static boolean initialized = false;

	/** Picked and drawn coordinates go through the drawing's UCS. */
	public static boolean ucsEnabled = false;

	/** UCS matrix of the open drawing, null when it has none. */
	public static McGeMatrix3d ucsMatrix = null;

	/** Rotation of the drawing view against the survey grid, in radians. */
	public static double rotation = 0;

	public static boolean rotationLocked = false;

	public static boolean viewChanged = false;

	/** The view turns with the two-finger gesture. */
	public static boolean zoomRotation = false;

	/** The view keeps the drawing's own (WCS) view angle. */
	public static boolean useWcsViewAngle = false;

	/** Scale of the last view check; 0 makes the next check treat the view as new. */
	public static double lastScale = 0.0;
}
