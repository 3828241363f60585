/*
 * Writes a KML document to a file as plain text. open creates the file and writes a header that
 * names the document and defines the shared point style khStyle. Each writePlacemark call then
 * appends Placemark elements built from a Placemark's type, name, description and coordinates.
 * close appends the closing Document and kml tags and closes the streams. The private helpers emit
 * fragments that open and close Point, LineString or Polygon coordinate blocks in pairs, so they
 * must be called in matching order for the XML to stay well formed.
 */
package com.melvilor.project.format.track;

import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * KML 文件生成类.
 */
public class KmlWriter 
{
	/**
	 * Data for one placemark. The numeric type chooses how writePlacemark renders the coordinates:
	 * 0 as points, 1 as a line, 2 as a polygon, 3 as a camera icon at the first coordinate.
	 */
	public class Placemark 
	{
		private String description = "";

		/**
		 * Read through getLineWidth, whose value writePlacemark passes to the style writers as a
		 * colour.
		 */
		private int lineWidth;

		private String name = "";

		private ArrayList<tagBLHCoord> coords = new ArrayList<tagBLHCoord>();

		/**
		 * Any value other than 0 to 3 makes writePlacemark write nothing for this placemark.
		 */
		private int type = 0;

		public void addCoord(tagBLHCoord coord) 
		{
			this.coords.add(coord);
		}

		public void clearCoords() 
		{
			this.coords.clear();
		}

		public int getLineWidth() 
		{
			return this.lineWidth;
		}

		public ArrayList<tagBLHCoord> getCoords() 
		{
			return this.coords;
		}

		public String getDescription() 
		{
			return this.description;
		}

		public String getName() 
		{
			return this.name;
		}

		public void setDescription(String value) 
		{
			this.description = value;
		}

		public void setName(String value) 
		{
			this.name = value;
		}

		public void setType(int value) 
		{
			this.type = value;
		}
	}

	private OutputStream outputStream;
	
	private OutputStreamWriter writer;

	/**
	 * Used after a write error and from finalize. Any failure while closing is ignored, including
	 * when open was never called.
	 */
	private void closeQuietly() 
	{
		try 
		{
			writer.close();
			outputStream.close();
		} catch (Exception localException) 
		{
		}
	}

	private boolean writeLineStringStart() throws IOException 
	{
		String text = TextUtil.format2(
				"%s" + 
						"%s" + 
						"%s" + 
						"%s",
						"\t<LineString>\r\n", 
						"\t<tessellate>0</tessellate>\r\n",
						"\t<altitudeMode>clampedToGround</altitudeMode>\r\n",
						"\t<coordinates>\r\n");

		writer.write(text);
		return true;
	}

	private boolean writeLineStringEnd() throws IOException 
	{
		String text = TextUtil.format2(
				"\t</coordinates>\r\n" +
						"\t</LineString>\r\n");

		writer.write(text);
		return true;
	}

	/**
	 * KML colours are aabbggrr hex. The fixed ff prefix makes the colour opaque, and the int
	 * supplies blue, green and red in that order; for example, 255 is written as ff0000ff, which
	 * is opaque red.
	 */
	private boolean writeLineStyle(int color, int lineWidth) throws IOException 
	{
		String text = TextUtil.format2(
				"%s" +
				"%s" +
				"%s%06x%s" +
				"%s%d%s" + 
				"%s" + 
				"%s",
				"\t<Style>\r\n", 
				"\t<LineStyle>\r\n", 
				"\t<color>ff", color, "</color>\r\n", 
				"\t<width>", lineWidth, "</width>\r\n",
				"\t</LineStyle>\r\n", 
				"\t</Style>\r\n");

		writer.write(text);
		return true;
	}

	private boolean writePolygonStart() throws IOException 
	{
		String text = TextUtil.format2(
				"%s"+
				"%s"+
				"%s"+
				"%s"+
				"%s", 
				"\t<Polygon>\r\n", 
				"\t<tessellate>1</tessellate>\r\n", 
				"\t<outerBoundaryIs>\r\n",
				"\t<LinearRing>\r\n", 
				"\t<coordinates>\r\n");
		writer.write(text);
		return true;
	}

	private boolean writePolygonEnd() throws IOException 
	{
		String text = TextUtil.format2("\t</coordinates>\r\n" +
				"\t</LinearRing>\r\n" +
				"\t</outerBoundaryIs>\r\n" +
				"\t</Polygon>\r\n");

		writer.write(text);
		return true;
	}

	private boolean writeDescription(String description) throws IOException 
	{
		if (description.isEmpty())
		{
			return true;
		}

		String text = TextUtil.format2("\t<description>%s</description>\r\n", 
				escapeXml(description));
		writer.write(text);
		return true;
	}

	private boolean writePlacemarkStart() throws IOException 
	{
		String text = TextUtil.format2("\t<Placemark>\r\n");
		writer.write(text);
		return true;
	}

	private boolean writeName(String name) throws IOException 
	{
		String text = TextUtil.format2("\t<name>%s</name>\r\n", escapeXml(name));
		writer.write(text);
		return true;
	}

	/**
	 * Ampersands are replaced first so the entities added for < and > are not escaped a second
	 * time; for example, a<b&c becomes a&lt;b&amp;c.
	 */
	private static String escapeXml(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private boolean writePlacemarkEnd() throws IOException 
	{
		String text = TextUtil.format2("\t</Placemark>\r\n");
		writer.write(text);
		return true;
	}

	/**
	 * KML wants longitude, latitude and height in that order, joined by commas without spaces.
	 */
	private boolean writeCoordinate(double lon, double lat, double height) throws IOException 
	{
		String text = TextUtil.format2("\t%.10f,%.10f,%.4f\r\n", lon, lat, height);
		writer.write(text);
		return true;
	}

	/**
	 * Points to the shared khStyle from the header for the icon and overrides only its colour
	 * inline. It then opens a Point's coordinates, which writePointEnd closes.
	 */
	private boolean writePointStyle(int color) throws IOException 
	{
		String text = TextUtil.format2("%s" + 
				"%s" + 
				"%s" + 
				"%s%06x%s" +
				"%s" + 
				"%s" + 
				"%s" + 
				"%s",
				"\t<styleUrl>#khStyle</styleUrl>\r\n",
				"\t<Style>\r\n",
				"\t<IconStyle>\r\n",
				"\t<color>ff", color, "</color>\r\n",
				"\t</IconStyle>\r\n", 
				"\t</Style>\r\n",
				"\t<Point>\r\n", 
				"\t<coordinates>\r\n");

		writer.write(text);
		return true;
	}

	/**
	 * Uses an inline style with the given icon link and a label scale of 0.0, which hides the
	 * placemark name on the map. It leaves the Point coordinates open, as writePointStyle does.
	 */
	private boolean writeIconPoint(String iconURL) throws IOException 
	{
		String text = TextUtil.format2(
				"\t<Style>" +
				"\t<IconStyle>\r\n" +
				"\t<scale>0.6</scale>\r\n" +
				"\t<color>fff0ff0f</color>\r\n" + 
				"\t<Icon><href>%s</href></Icon>\r\n" + 
				"\t</IconStyle>" +
				"\t<LabelStyle>\r\n" +
				"\t<scale>0.0</scale>\r\n" + 
				"\t</LabelStyle>\r\n" + 
				"\t</Style>\r\n" + 
				"\t<Point>\r\n" + 
				"\t<coordinates>\r\n",
				iconURL);

		writer.write(text);
		return true;
	}

	private boolean writePointEnd() throws IOException 
	{
		String text = TextUtil.format2("\t</coordinates>\r\n" + 
				"\t</Point>\r\n");
		writer.write(text);
		return true;
	}

	private boolean writePolyStyle(int fillColor, int lineColor) throws IOException 
	{
		String text = TextUtil.format2("%s" + 
				"%s" + 
				"%s%06x%s" +
				"%s", 
				"\t<Style>\r\n", 
				"\t<PolyStyle>\r\n", 
				"\t<color>ff", fillColor, "</color>\r\n", 
				"\t<colorMode>random</colorMode>");

		// A zero fill colour adds fill 0, so only the outline is drawn. writePlacemark always
		// passes 0 here.
		if (fillColor == 0)
		{
			text = TextUtil.format2("%s" + "%s",
					text,
					"<fill>0</fill>");
		}

		text  = TextUtil.format2("%s" + 
				"%s" + 
				"%s" + 
				"%s%06x%s" + 
				"%s" + 
				"%s" + 
				"%s", 
				text,
				"\t</PolyStyle>\r\n", 
				"\t<LineStyle>\r\n", 
				"\t<color>ff", lineColor, "</color>\r\n", 
				"\t<width>2</width>\r\n", 
				"\t</LineStyle>\r\n", 
				"\t</Style>\r\n");

		writer.write(text);
		return true;
	}

	/**
	 * Returns false instead of throwing, so close can still release the streams before it reports
	 * the failure.
	 */
	private boolean writeFooter() 
	{
		String text = TextUtil.format2("</Document>\r\n</kml>\r\n");
		try 
		{
			writer.write(text);
			return true;
		} catch (IOException localIOException) 
		{
		}
		
		return false;
	}

	/**
	 * Constructor for KmlWriter.
	 */
	public KmlWriter() 
	{
		new ArrayList<>();
	}

	/**
	 * Writes nothing for a null placemark. An IOException during writing closes both streams
	 * quietly, so the later close reports that the footer could not be written.
	 */
	public void writePlacemark(Placemark placemark) 
	{
		if (placemark == null) 
		{
			return;
		}

		ProjectDatabase.getInstance();

		tagBLHCoord oBLHCoord = new tagBLHCoord();
		try 
		{
			switch (placemark.type) 
			{
			case 0:
				// Each coordinate becomes a separate point placemark repeating the same name and
				// description, so three coordinates give three Placemark elements.
				for (int i = 0; i < placemark.getCoords().size(); i++) 
				{
					oBLHCoord = (tagBLHCoord) placemark.getCoords().get(i);

					writePlacemarkStart();
					writeName(placemark.getName());
					writeDescription(placemark.getDescription());
					writePointStyle(placemark.getLineWidth());
					writeCoordinate(oBLHCoord.getLongitude(), oBLHCoord.getLatitude(),
							oBLHCoord.getHeight());
					writePointEnd();
					writePlacemarkEnd();
				}
				break;
			case 1:
				writePlacemarkStart();
				writeName(placemark.getName());
				writeDescription(placemark.getDescription());
				writeLineStyle(placemark.getLineWidth(), 2);
				writeLineStringStart();
				for (int i = 0; i < placemark.getCoords().size(); i++) 
				{
					oBLHCoord = (tagBLHCoord) placemark.getCoords().get(i);
					writeCoordinate(oBLHCoord.getLongitude(), oBLHCoord.getLatitude(),
							oBLHCoord.getHeight());
				}
				writeLineStringEnd();
				writePlacemarkEnd();
				break;
			case 2:
				writePlacemarkStart();
				writeName(placemark.getName());
				writeDescription(placemark.getDescription());
				writePolyStyle(0, placemark.getLineWidth());
				writePolygonStart();
				for (int i = 0; i < placemark.getCoords().size(); i++) 
				{
					oBLHCoord = (tagBLHCoord) placemark.getCoords().get(i);
					writeCoordinate(oBLHCoord.getLongitude(), oBLHCoord.getLatitude(),
							oBLHCoord.getHeight());
				}

				// A ring has to end on its first point. With three or more coordinates the first
				// one is written again, so A, B, C becomes A, B, C, A. Two or fewer coordinates
				// are written as given.
				if (placemark.getCoords().size() > 2) 
				{
					oBLHCoord = (tagBLHCoord) placemark.getCoords().get(0);
					writeCoordinate(oBLHCoord.getLongitude(), oBLHCoord.getLatitude(),
							oBLHCoord.getHeight());
				}
				writePolygonEnd();
				writePlacemarkEnd();
				break;
			case 3:
				// Only the first coordinate is used, and an empty list writes nothing.
				if (placemark.getCoords().size() >= 1) 
				{
					oBLHCoord = (tagBLHCoord) placemark.getCoords().get(0);
					writePlacemarkStart();
					writeName(placemark.getName());
					writeDescription(placemark.getDescription());
					writeIconPoint("http://maps.google.com/mapfiles/kml/shapes/camera.png");
					writeCoordinate(oBLHCoord.getLongitude(), oBLHCoord.getLatitude(),
							oBLHCoord.getHeight());
					writePointEnd();
					writePlacemarkEnd();
				}
				break;
			}
		} 
		catch (IOException e) 
		{
			closeQuietly();
		}
	}

	/**
	 * Closes any streams left from a previous open before creating the file, which truncates an
	 * existing one. The document name is the file name without directory or extension, so
	 * /data/out/track.kml gives track.
	 */
	public boolean open(String filePath, boolean showLabel) throws IOException 
	{
		if (writer != null) 
		{
			writer.close();
		}

		if (outputStream != null) 
		{
			outputStream.close();
		}

		outputStream = new FileOutputStream(filePath);
		writer = new OutputStreamWriter(outputStream);

		String szDocName = filePath;

		if (filePath.indexOf('.') >= 0) 
		{
			szDocName = szDocName.substring(0, szDocName.lastIndexOf('.'));
		}
		if (szDocName.indexOf('/') >= 0) 
		{
			szDocName = szDocName.substring(szDocName.lastIndexOf('/') + 1);
		}

		writeHeader(szDocName, showLabel);
		return true;
	}

	/**
	 * The streams are closed before a footer failure is thrown, so the file handle is released
	 * either way. Close errors are rethrown as unchecked exceptions.
	 */
	public void close() 
	{
		boolean footerOk = writeFooter();
		try 
		{
			writer.close();
			outputStream.close();
		}
		catch (IOException localIOException) 
		{
			throw new RuntimeException(localIOException);
		}
		if (!footerOk)
		{
			throw new RuntimeException("KML footer could not be written");
		}
	}

	/**
	 * Returns false instead of throwing on a write error. Point placemarks refer to the khStyle
	 * defined here; showLabel sets its label scale to 0.7, or to 0.0 to hide the names.
	 */
	public boolean writeHeader(String docName, boolean showLabel) 
	{
		boolean isOk = false;
		try 
		{				
			String text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
							"<kml xmlns=\"http://www.opengis.net/kml/2.2\">\r\n" + 
							"<Document>\r\n" + 
							"\t<name>" + docName + "</name>\r\n" +
							"\t<open>1</open>\r\n";

			writer.write(text);

			// style
			text  = TextUtil.format2(
					"%s" + 
							"%s" + "%s" + 
							"%s" + 
							"%s" + 
							"%s" + 
							"%s" + 
							"%s" + 
							"%s",
							"\t<Style id=\"khStyle\">\r\n", 
							"\t<IconStyle>\r\n", 
							"\t<scale>0.6</scale>\r\n",
							"\t<Icon><href>http://maps.google.com/mapfiles/kml/shapes/donut.png</href></Icon>\r\n",
							"\t</IconStyle>\r\n", 
							"\t<LabelStyle>\r\n",
							showLabel ? "\t<scale>0.7</scale>\r\n" : "\t<scale>0.0</scale>\r\n",
									"\t</LabelStyle>\r\n",
									"\t</Style>\r\n");

			writer.write(text);

			isOk = true;
		} catch (Exception localException) 
		{
			isOk = false;
		}
		return isOk;
	}

	/**
	 * Releases the streams if the writer is collected without close; no footer is written on this
	 * path.
	 */
	@Override
	protected void finalize() throws Throwable 
	{
		super.finalize();
		closeQuietly();
	}
}
