/*
 * Builds the XML text of one GPX track point. The constructor opens a trkpt element with latitude
 * and longitude at eight decimals, child elements are appended in call order, and build closes the
 * element and returns the finished text.
 */
package com.melvilor.project.format.track;

import com.melvilor.base.TextUtil;

public class GpxTrackPoint
{
	  /** Pointer to the xml data parsed so far */
	  protected String xml;

	  /** Indicates if the xml element has extensions */
	  protected boolean hasExtensions;

	  public GpxTrackPoint(double lat, double lon)
	  {
	    xml = "<trkpt lat=\"";

	    xml += TextUtil.format2("%.8f", lat);
	    xml += "\" lon=\"";

	    xml += TextUtil.format2("%.8f", lon);
	    xml += "\">";

	    hasExtensions = false;
	  }

	  public String build()
	  {
	    if (hasExtensions) {
	      xml += "</extensions>";
	    }

	    xml += "</trkpt>\n";
	    return xml;
	  }

	  public void setElevation(double ele)
	  {
	    // An elevation of exactly -777.0 is treated as absent and writes no ele element.
	    if (-777.0D != ele)
	    {
	      addElement("ele", TextUtil.format2("%.7f", ele));
	    }
	  }

	  public void addElement(String el_name, String el_data)
	  {
	    xml = xml + "<" + el_name + ">" + el_data + "</" + el_name + ">";
	  }

	  public void setTime(String time)
	  {
	    if (!"".equals(time))
	      addElement("time", time);
	  }
}
