// Stand-in for the MxDraw CAD engine's dragged entity during dynamic drawing (no members are called).
package com.MxDraw;

public class MxDrawDragEntity {
}
