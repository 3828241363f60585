package com.melvilor.project.format.track;

/**
 * 基类 GpxBase.
 */
public class GpxBase
{
}
