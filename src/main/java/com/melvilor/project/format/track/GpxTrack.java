package com.melvilor.project.format.track;

import java.io.IOException;

/**
 * Track-level elements such as the name are buffered and flushed when the first segment begins, so
 * call setName before beginSegment.
 */
public class GpxTrack
{
	/** Pointer to the GpxWriter instance used to append the new data */
	protected GpxWriter writer;

	/** Pointer to the current GpxTrackSegment instance of this GpxTrack */
	protected GpxTrackSegment currentSegment;

	/** The xml data parsed so far */
	protected String xml;

	/** Indicates if the xml element has extensions */
	protected boolean hasExtensions;

	/**
	 * Generates a GpxTrack instance
	 * @param writer GpxWriter instance of the file
	 */
	public GpxTrack(GpxWriter writer) 
	{       
		this.writer = writer;
		currentSegment = null;
		xml = "<trk>\n";
		hasExtensions = false;
	}

	public void beginSegment() throws IOException {
		if (hasExtensions) {
			xml += "</extensions>";
			hasExtensions = false;
		}

		// Only the first segment flushes the buffered <trk> header. Later ones close the previous
		// segment instead.
		if (currentSegment == null) {
			xml += "\n";
			writer.write(xml);
			xml = "";
		} else if (currentSegment != null) {
			currentSegment.close();
		}
		currentSegment = new GpxTrackSegment(writer);
	}

	/**
	 * Gets the associated currentSegment pointer
	 * @return The current GpxTrackSegment object
	 */
	public GpxTrackSegment getSegment() {
		return currentSegment;
	}

	public void close() throws IOException {
		if (currentSegment != null) 
		{
			currentSegment.close();
		} 
		else if (!xml.equals("")) 
		{
			if (hasExtensions) 
			{
				xml += "</extensions>";
				hasExtensions = false;
			}

			if (currentSegment == null)
			{
				writer.write(xml);
			}
		}
		// </trk> is always written. If no segment was ever begun, the buffered header is flushed
		// first.
		writer.write("</trk>\n");
	}

	public void addElement(String el_name, String el_data)
	{
		xml += "<" + el_name + ">" + el_data + "</" + el_name + ">";
	}

	public void setName(String name)
	{
		addElement("name", name);
	}
}
