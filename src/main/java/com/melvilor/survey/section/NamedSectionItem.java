package com.melvilor.survey.section;

/**
 * Base of the custom section entries that carry a name.
 */
public class NamedSectionItem {
  public String name = "";
}
