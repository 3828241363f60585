/*
 * Singleton point-file format for stake point data: getInstance builds it once and loads its
 * definitions, the overrides report the stake-point function and data category, and everything
 * else is inherited from PointFileFormat2.
 */
package com.melvilor.project.format;

import com.melvilor.cloud.FunctionType;

public class StakePointFormat extends PointFileFormat2 {
  protected static StakePointFormat instance = null;

  public static StakePointFormat getInstance() {
    if (instance == null) {
      instance = new StakePointFormat();
      instance.loadDefinitions();
    }

    return instance;
  }
  
  @Override
  public FunctionType getFunctionType() {
    return FunctionType.TYPE_FUNCTION_FORMAT_STAKE_POINT;
  }
  
  @Override
  public FormatCategory getFormatType() {
    return FormatCategory.FORMAT_TYPE_STAKE_POINT_DATA;
  }
  
}
