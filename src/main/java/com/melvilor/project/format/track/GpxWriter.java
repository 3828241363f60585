package com.melvilor.project.format.track;

import com.melvilor.base.TextUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 生成 Gpx 文件
 * 
 * Main object in order to generate a new GPX file
 *
 */
public class GpxWriter extends GpxBase {
	
	/** Private pointer to our current track*/
	private GpxTrack currentTrack;
	
	/** Private pointer to the extensions for our document*/
	private GpxExtensions extensions;
	
	/** Pointer to an output stream to save the data*/
	public FileOutputStream oStream;
	
	/** Whether this file only stores waypoints or not */
	public boolean waypointsOnly;
	
	/**
	 *  Generates a GpxWriter instance to write GPX files
	 * @param file			output path and filename
	 * @param creator		the name and version of the program that creates this GPX file
	 * @param waypointsOnly	tells the program that this file only stores waypoints or not
	 * @param minlat		the min lat of the trackpoints on this file
	 * @param minlon		the min lon of the trackpoints on this file
	 * @param maxlat		the max lat of the trackpoints on this file
	 * @param maxlon		the max lon of the trackpoints on this file
	 * @throws IOException	When occurs an error writting data 
	 */
	public GpxWriter(String file, String creator, boolean waypointsOnly, double minlat, double minlon, double maxlat, double maxlon) throws IOException 
	{
		currentTrack = null;
		this.waypointsOnly = waypointsOnly;
		oStream = new FileOutputStream(file);

		if (null == oStream) 
		{
			throw new IOException("Error while opening file");
		} else 
		{
			try
			{
			// The XML declaration and the gpx root are written at once. The root stays open until
			// close writes </gpx>.
			write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
			write("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" creator=\"" + creator + "\">\n");

			// Bounds are written only when minimum and maximum differ in both axes. A single point
			// or all-equal values give no <bounds> element.
			if (minlat != maxlat && minlon != maxlon) 
			{
				final String xml = TextUtil.format2("<bounds minlat=\"%.11f\" minlon=\"%.11f\" maxlat=\"%.11f\" maxlon=\"%.11f\"/>\n", minlat, minlon, maxlat, maxlon);
				
				if (waypointsOnly) 
				{
					write("<metadata>\n" +
							xml + 
							"<desc>gpsVP file only for waypoints</desc>\n" +
							"</metadata>\n");
				} else 
				{
					write("<metadata>\n" + xml + "</metadata>\n");
				}
			} else if (waypointsOnly) 
			{
				write("<metadata>\n<desc>gpsVP file only for waypoints</desc>\n</metadata>\n");
			}
			}
			catch (IOException e)
			{
				oStream.close();
				throw e;
			}
			
		}
	}
	
	/**
	 *  Generates a new GpxTrack and associates it with the current
	 *  instance of GpxWriter
	 * @throws IOException	When occurs an error writting data to the file
	 */
	public void beginTrack() throws IOException 
	{
		// Starting a new track first closes the previous one, so tracks are never nested.
		if (currentTrack != null)
		{
			currentTrack.close();
		}
		currentTrack = new GpxTrack(this);
	}

	/**
	 * Gets the associated GpxTrack pointer
	 * @return The current GpxTrack object
	 */
	public GpxTrack getTrack() 
	{
		return currentTrack;
	}

	/**
	 * Close or end a GPX document. Call this method after you create all the track segments and/or the track
	 * If currentElement is a GpxTrack, then close it, the same with its segments.
	 * Then add the tag `</gpx>` to the document and close the stream
	 */
	public void close() 
	{
		try 
		{
			if (oStream != null) 
			{
				if (extensions != null) 
				{
					write(extensions.getValue());
				} 
				else 
				{
					try
					{
					if (currentTrack != null) 
					{
						currentTrack.close();
					}
					// Order matters: the open track and its segment are written before </gpx>, and
					// only then is the stream closed.
					write("</gpx>\n");
					}
					finally
					{
						oStream.close();
					}
				}
			}
		} 
		catch (Throwable localThrowable) 
		{
			// Checked IOExceptions from writing leave close unchanged but undeclared, so callers
			// need no throws clause.
			throw GpxWriter.<RuntimeException>sneakyThrow(localThrowable);
		}
	}

	/**
	 * Writes a string to the file
	 * @param string The string to be written into the file
	 * @throws IOException When a write error hanppens
	 */
	public void write(String string) throws IOException 
	{
		try 
		{
			// getBytes uses the platform default charset, which on Android is UTF-8, matching the
			// declared encoding.
			oStream.write(string.getBytes());
		} 
		catch (IOException e) 
		{
			throw new IOException("An error hanppened while writting data");
		}
	}

	@Override
	public void finalize() 
	{
	}

	// Rethrows the given exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
	{
		// The exception is rethrown unchanged. The RuntimeException return type only lets callers
		// write "throw".
		throw (T) throwable;
	}
}
