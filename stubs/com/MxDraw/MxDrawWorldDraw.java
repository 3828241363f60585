// Stand-in for the MxDraw CAD engine's dynamic-drawing context (no members are called).
package com.MxDraw;

public class MxDrawWorldDraw {
}
