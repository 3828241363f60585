package com.melvilor.project.format.track;

import java.io.IOException;

/**
 * Each point is held until the next one arrives or the segment closes. Until then, elements can
 * still be added to it through getCurrentPoint.
 */
public class GpxTrackSegment
{
	/** Pointer to the GpxWriter instance used to append the new data */
	GpxWriter writer;

	/** Pointer to the last trackpoint that was written */
	GpxTrackPoint currentPoint;

	/** The xml data parsed so far */
	String xml;

	/** Indicates if the xml element has extensions */
	boolean hasExtensions;

	/**
	 *  Generates a GpxTrackSegment instance
	 * @param writer GpxWriter instance of the file
	 * @throws IOException When a write error hanppens
	 */
	public GpxTrackSegment(GpxWriter writer) throws IOException {
		this.writer = writer;
		currentPoint = null;
		xml = "";
		hasExtensions = false;

		// The opening tag is written at once. close writes the last pending point and then
		// </trkseg>.
		writer.write("<trkseg>\n");
	}

	/**
	 * Adds a trackpoint with the given lat & lon
	 * @param lat The Latitude
	 * @param lon The Longitude
	 * @throws IOException When a write error hanppens
	 */
	public void addPoint(double lat, double lon) throws IOException {
		if (!hasExtensions) {
			if (currentPoint != null)
			{
				writer.write(currentPoint.build());
			}
			currentPoint = new GpxTrackPoint(lat, lon);
		}
	}

	public GpxTrackPoint getCurrentPoint() {
		return this.currentPoint;
	}

	public void close() throws IOException {
		if (hasExtensions) {
			xml += "</extensions>";
			hasExtensions = false;
		} else if (currentPoint != null) {
			writer.write(currentPoint.build());
		}
		xml += "</trkseg>\n";
		writer.write(xml);
	}
}
