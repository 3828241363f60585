package com.melvilor.project.format;

import com.alpha.surpro.R;
import com.map.shapelib.CDbfWriter;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.survey.record.PointRecord;
import com.melvilor.survey.record.SurveyData;
import app.cad.entity.BoundedEntity;
import app.cad.entity.CadLayer;
import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement2;
import app.event.SimpleEventPoster;
import app.gis.layer.GisLayerManager;
import app.shapefile.writer.ShapeBuilder;
import app.shapefile.writer.ShapeFileWriter;
import app.shapefile.writer.ShapePoint;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FormatFieldList extends DataFormat
{
	private ProjectDatabase dataSet = null;
	
	/**
	 * Checked between items by the CSV and shapefile loops; once set, partly written files are
	 * deleted and those exports return false.
	 */
	private boolean	cancelled = false;

	
	//A group of point records lying within 0.07 of each other
	class CoordAverager
	{
		public ArrayList<PointRecord> records = new ArrayList<>();
		
		/**
		 * Each coordinate is divided by the count before it is added, so this is the plain mean.
		 * The local named e sums northings and n sums eastings, and each goes back to the axis it
		 * came from. Two records with N of 100.00 and 100.04 give N 100.02.
		 */
		public tagNEhCoord averageCoord()
		{
			double e = 0.0;
			double n = 0.0;
			double dh = 0.0;
			for (int i = 0; i < records.size(); ++i)
			{
				tagNEhCoord coord = records.get(i).getNehCoord();
				
				e += coord.getN() / records.size();
				n += coord.getE() / records.size();
				dh += coord.getH() / records.size();
			}
			
			tagNEhCoord avgCoord = new tagNEhCoord();
			avgCoord.setN(e);
			avgCoord.setE(n);
			avgCoord.setH(dh);
			return avgCoord;
		}
		
	}
	
	/**
	 * Writes nothing and returns false if the file already exists or cannot be opened. Rows come
	 * out grouped, not in the order of dataIndexList.
	 */
	public boolean exportCsv(ArrayList<Long> dataIndexList, String filePath, String strCharset)
	{
		TextFileAccess fileAccess = new TextFileAccess(filePath);
		if (!fileAccess.fileExists() && fileAccess.openForWrite())
		{
			int nProgressCount = 0;
			int nOldProgressCount = 0;
			
			UnitType unitType = getUnitType();

			//标题行1
			fileAccess.writeStringWithCharset(" , , , , , , , , , , ,Ger\u00e7ek Koordinatlar, , " + 
			 ",Kabuledilebilir Koordinatlar, , , ,\r\n", strCharset);

			//标题行2
			fileAccess.writeStringWithCharset("Nokta No," + 
					"Oturum No," + 
					"\u00d6l\u00e7\u00fcm Zaman\u0131," + 
					"Epok Say\u0131s\u0131," + 
					"Veri Toplama Aral\u0131\u011f\u0131," + 
					"Uydu Say\u0131s\u0131," + 
					"HRMS(m),VRMS(m)," + 
					"PDOP," + 
					"\u00c7\u00f6z\u00fcm Tipi," + 
					"Anten Y\u00fcksekli\u011fi," + 
					"(X)(m),(Y)(m),Elipsoid Y\u00fcksekli\u011fi(Z)(m)," + 
					"(X)(m),(Y)(m),(Z)(m)," +
					"Fark X(m),Fark Y(m)\r\n", strCharset);
			
			//Groups the points info in the list by determine which points are the same.
			ArrayList<CoordAverager> records = new ArrayList<CoordAverager>();
			for (int i = 0; i < dataIndexList.size() && !cancelled; ++i)
			{
				// The grouping pass fills 0 to 60 percent of the progress bar. With 3 points it
				// reports 20, 40 and 60.
				nProgressCount = ((i + 1) * 60) / dataIndexList.size();
				if(nOldProgressCount != nProgressCount)
				{
					SimpleEventPoster.postLevel(nProgressCount);
					nOldProgressCount = nProgressCount;
				}

				PointRecord tempPointRecord = getProjectData().getPoint(dataIndexList.get(i));
				// Records without survey data are dropped here, so they are neither grouped nor
				// counted in nTotalCount.
				if (tempPointRecord.getSurveyData() == null)
				{
					continue;
				}

				//增加记录，如果有相同记录，均值表中
				
				tagNEhCoord coord = tempPointRecord.getNehCoord();	//The coordinate of the point
				
				boolean bFoundRecord = false;
				for (int j = 0; j < records.size(); ++j)
				{
					//Finds the record whose coordinate is equal to the coordinate of group number j
					tagNEhCoord avgCoord = records.get(j).records.get(0).getNehCoord();
					// Strict per-axis test in stored units, converted only on output: a point
					// joins a group only if N, E and H each differ by less than 0.07 from that
					// group's first record. It joins the first group that matches, even if a later
					// one is closer.
					if (Math.abs(avgCoord.getN() - coord.getN()) < 0.07 && 
							Math.abs(avgCoord.getE() - coord.getE()) < 0.07 && 
							Math.abs(avgCoord.getH() - coord.getH()) < 0.07)
					{
						//Add it to the group
						records.get(j).records.add(tempPointRecord);
						bFoundRecord = true;
						break;
					}
				}
				
				if (!bFoundRecord)
				{
					//Cannot find the group equal to the coordinate of the point, so add a new group.
					CoordAverager coordAverager = new CoordAverager();
					coordAverager.records.add(tempPointRecord);
					records.add(coordAverager);
				}
			}
			
			// Only grouped records are counted, so the second progress phase ends at exactly 100.
			int nTotalCount = 0;
			for (int i = 0; i < records.size(); ++i)
			{
				nTotalCount += records.get(i).records.size();
			}
			
			int nCountIndex = 0;
			for(int nIndex = 0; nIndex < records.size() && !cancelled; ++ nIndex)
		    {
				CoordAverager coordAverager = records.get(nIndex);
				tagNEhCoord average = coordAverager.averageCoord();  //Average coordinate of the group.
				
				for (int j = 0; j < coordAverager.records.size() && !cancelled; ++j)
				{
					++ nCountIndex;
					// The writing pass fills 60 to 100 percent. With 4 rows the second row reports
					// 2 * 40 / 4 + 60 = 80.
					nProgressCount = (nCountIndex * 40) / nTotalCount + 60;
					if(nOldProgressCount != nProgressCount)
					{
						SimpleEventPoster.postLevel(nProgressCount);
						nOldProgressCount = nProgressCount;
					}
					
					PointRecord record = coordAverager.records.get(j);
					SurveyData surveyData = record.getSurveyData();
					if (surveyData != null)
					{
						tagNEhCoord coordNeh = record.getNehCoord();
						
						// The second column is the record's position within its group, starting at
						// 1. The difference columns hold only the N and E offsets from the group
						// mean.
						String strLine = TextUtil.format2(
								"%s,%d,%s,%d,%d,%d,%.4f,%.4f,%.4f,%s,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f\r\n", 
								record.name,
								j + 1, 
								surveyData.getRecordDateTime().toString(),
								surveyData.getScaleFactor(),
								1,
								surveyData.getSatelliteCount(),
								surveyData.getHrms(), 
								surveyData.getVrms(),
								surveyData.getPdop(),
								surveyData.getSolutionType(),
								unitType.fromMeters(surveyData.getPhaseHeight()),
								unitType.fromMeters(coordNeh.getN()),
								unitType.fromMeters(coordNeh.getE()),
								unitType.fromMeters(coordNeh.getH()),
								unitType.fromMeters(average.getN()),
								unitType.fromMeters(average.getE()),
								unitType.fromMeters(average.getH()),
								unitType.fromMeters(coordNeh.getN() - average.getN()),
								unitType.fromMeters(coordNeh.getE() - average.getE()));
						
						fileAccess.writeStringWithCharset(strLine, strCharset);
					}
				}
		    }

			fileAccess.closeStreams();
			
			if (cancelled)
			{
				try
				{
					fileAccess.deleteFile();
				}
				catch (Exception e)
				{
				}
			}
		}
		else
		{
			return false;
		}
		
		return !cancelled;
	}
	
	//export to KMZ
	public boolean exportKmz(ArrayList<Long> dataIndexList, String filePath)
	{
		String filePathKml = filePath + ".kml";
	
		//export to kml first
		if(!exportToTextFile(dataIndexList, filePathKml))
		{
			return false;
		}
		
		try
		{
			//get the zip file stream
			ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(filePath));
			ZipEntry zentry= new ZipEntry("doc.kml");
			zout.putNextEntry(zentry);
			//read the kml file, and compress the data into the zip file
			FileInputStream in;
			in = new FileInputStream(filePathKml);
			byte[] buffer = new byte[4096];
			int offset;
			while ((offset = in.read(buffer)) != -1)
			{
			    zout.write(buffer, 0, offset);
			} 
			zout.closeEntry();
			zout.finish();
			zout.close();
		}
		catch (Exception e)
		{
			// On any zip error both the partial zip and the KML file are removed, so no output is
			// left behind.
			File f1 = new File(filePath);
			if(f1.exists())
			{
				f1.delete();
			}
			f1 = new File(filePathKml);
			if(f1.exists())
			{
				f1.delete();
			}
			e.printStackTrace();
			return false;
		}
		
		File f1 = new File(filePathKml);
		if(f1.exists())
		{
			f1.delete();
		}
		
		AppHelper.logDebug(filePath);
		return true;
	}
	
	
	/**
	 * Expects filePath to end in a four-character extension such as ".shp"; the last four
	 * characters are cut off to form the base name of every output file.
	 */
	public boolean exportShapefile(ArrayList<Long> dataIndexList, String filePath, String strCharset, boolean bByNehCoord)
	{
		if(dataIndexList.size() <= 0)
		{
			return false;
		}
		
		int nProgressCount = 0;
		int nOldProgressCount = 0;
		
		// A path shorter than four characters makes substring throw here.
		String fileNameShp = filePath.substring(0, filePath.length()-4);
        if (new File(fileNameShp + ".shp").exists())
        {
            new File(fileNameShp + ".shp").delete();
        }
        if (new File(fileNameShp + ".shx").exists())
        {
            new File(fileNameShp + ".shx").delete();
        }
        if (new File(fileNameShp + ".dbf").exists())
        {
            new File(fileNameShp + ".dbf").delete();
        }
        if (new File(fileNameShp + ".prj").exists())
        {
            new File(fileNameShp + ".prj").delete();
        }
		
		// shape type 11: PointZ
		ShapeFileWriter shpWriter = new ShapeFileWriter(11);
        CDbfWriter dbfloger = new CDbfWriter();
        dbfloger.create(fileNameShp + ".dbf");
        byte[] temp = null;
		
        String stringName = AppHelper.getStringById(R.string.string_point_name);
		try
		{
			temp = stringName.getBytes(strCharset);
		}
		catch (UnsupportedEncodingException e)
		{
		}
		// Field 0 is the point name and field 1 the code; writeAttribute below uses these same
		// indexes.
		dbfloger.addField(temp, temp.length, 0, 50, 8);

        String stringCode = AppHelper.getStringById(R.string.string_point_code);
		try
		{
			temp = stringCode.getBytes(strCharset);
		}
		catch (UnsupportedEncodingException e)
		{
		}
		dbfloger.addField(temp, temp.length, 0, 50, 8);

        String strLine = "Latitude,Longitude,Altitude,x,y,h,UTCDate,UTCTime\r\n";
        strLine = TextUtil.format2(strLine);
        
        int nIndex = 0;
        for (int i = 0;i < dataIndexList.size() && !cancelled; ++i)
        {
			// Points take 0 to 90 percent of progress; polylines use the last 10.
			nProgressCount = ((i + 1) * 90) / dataIndexList.size();
			if(nOldProgressCount != nProgressCount)
			{
				SimpleEventPoster.postLevel(nProgressCount);
				nOldProgressCount = nProgressCount;
			}
			
			PointRecord pointRecord = getProjectData().getPoint(dataIndexList.get(i));
			
			ShapeBuilder shpRecord = new ShapeBuilder(shpWriter.getShapeType());
			ShapePoint  geoPosition = null;

			// Shapefile x must be the easting or longitude and y the northing or latitude, so the
			// coordinate order is swapped from N,E and B,L.
			if(bByNehCoord)
			{
				tagNEhCoord coord = pointRecord.getNehCoord();
				geoPosition = new ShapePoint(coord.getE(), coord.getN(), coord.getH());
			}
			else
			{
				tagBLHCoord coord = pointRecord.getCoord();
				geoPosition = new ShapePoint(coord.getL(), coord.getB(), coord.getH());
			}

			shpRecord.addPoint(geoPosition);
			shpWriter.addShape(shpRecord);

			try
			{
				temp = pointRecord.name.getBytes(strCharset);
				dbfloger.writeAttribute(nIndex, 0, temp, temp.length);
				temp = pointRecord.code.getBytes(strCharset);
				dbfloger.writeAttribute(nIndex, 1, temp, temp.length);
			}
			catch (UnsupportedEncodingException e)
			{
			}
			
			// nIndex is the DBF row and must stay in step with the shape records added by
			// addShape.
			++nIndex;
        }
        
        dbfloger.close();
        
        try
        {
        	shpWriter.write(fileNameShp);
        }
        catch (IOException e)
        {
        }
        
        // Polylines are collected from every CAD layer, not from dataIndexList, so the line files
        // depend only on the CAD data.
        final int nLayerCount = CadDataManager.getInstance().getLayerCount();
        ArrayList<PolylineElement2> lstPolyline = new ArrayList<PolylineElement2>();
        for (int i = 0; i < nLayerCount; ++i)
        {
          final CadLayer layer = CadDataManager.getInstance().getLayer(i);

          for (int j = 0; j < layer.getEntityCount(); ++j)
          {
            final BoundedEntity  entity = layer.getEntity(j);
            if (entity instanceof PolylineElement2)
            {
              PolylineElement2 polyline = (PolylineElement2)entity;
              lstPolyline.add(polyline);
            }
          }
        }
        
        // Line files are only produced when at least one polyline exists and share the base name
        // with "(Line)" appended.
        if (lstPolyline.size() > 0)
        {
            if (new File(fileNameShp + "(Line).shp").exists())
            {
                new File(fileNameShp + "(Line).shp").delete();
            }
            if (new File(fileNameShp + "(Line).shx").exists())
            {
                new File(fileNameShp + "(Line).shx").delete();
            }
            if (new File(fileNameShp + "(Line).dbf").exists())
            {
                new File(fileNameShp + "(Line).dbf").delete();
            }
            if (new File(fileNameShp + "(Line).prj").exists())
            {
                new File(fileNameShp + "(Line).prj").delete();
            }
            // shape type 13: PolyLineZ
            ShapeFileWriter shpLineWriter = new ShapeFileWriter(13);
            CDbfWriter dbfLineloger = new CDbfWriter();
            dbfLineloger.create(fileNameShp + "(Line).dbf");
            
            String stringShpName = AppHelper.getStringById(R.string.string_name);
    		try
    		{
    			temp = stringShpName.getBytes(strCharset);
    		}
    		catch (UnsupportedEncodingException e)
    		{
    		}
    		dbfLineloger.addField(temp, temp.length, 0, 50, 8);

            String stringShpCode = AppHelper.getStringById(R.string.string_code);
    		try
    		{
    			temp = stringShpCode.getBytes(strCharset);
    		}
    		catch (UnsupportedEncodingException e)
    		{
    		}
    		dbfLineloger.addField(temp, temp.length, 0, 50, 8);

            String stringShpLength = AppHelper.getStringById(R.string.string_length);
    		try
    		{
    			temp = stringShpLength.getBytes(strCharset);
    		}
    		catch (UnsupportedEncodingException e)
    		{
    		}
    		dbfLineloger.addField(temp, temp.length, 0, 50, 8);

            String stringShpLength3D = AppHelper.getStringById(R.string.string_length_3d);
    		try
    		{
    			temp = stringShpLength3D.getBytes(strCharset);
    		}
    		catch (UnsupportedEncodingException e)
    		{
    		}
    		dbfLineloger.addField(temp, temp.length, 0, 50, 8);

            int nLineIndex = 0;
            
            int nLineProgressCount = 0;
			int nOldLineProgressCount = 0;
            for (int i = 0; i < lstPolyline.size() && !cancelled; ++i)
            {
            	nLineProgressCount = ((i + 1) * 10) / lstPolyline.size() + 90;
    			if(nOldLineProgressCount != nLineProgressCount)
    			{
    				SimpleEventPoster.postLevel(nLineProgressCount);
    				nOldLineProgressCount = nLineProgressCount;
    			}
            	
                PolylineElement2 polyline = lstPolyline.get(i);
                // Skipped polylines add neither a shape nor a DBF row, which keeps nLineIndex
                // matched to the shape records.
                if (!polyline.isValid2())
                {
                    continue;
                }

                ShapeBuilder shpRecord = new ShapeBuilder(shpLineWriter.getShapeType());
                
                for (int j = 0; j < polyline.getElementCount(); ++j)
                {
                    // Every element of a PolylineElement2 is cast to Point3D; any other element
                    // type throws here.
                    Point3D pt = (Point3D) polyline.getElement(j);
                    if (bByNehCoord)
                    {
                        shpRecord.addPoint(new ShapePoint(pt.east, pt.north, pt.height));
                    }
                    else
                    {
                    	// convertNEhToBLH takes north before east, unlike the ShapePoint order.
                    	final tagBLHCoord coord = CoordSystemManager2.getInstance().convertNEhToBLH(pt.north, pt.east, pt.height);
                        shpRecord.addPoint(new ShapePoint(coord.getL(), coord.getB(), coord.getH()));
                    }

                }
                shpLineWriter.addShape(shpRecord);
                try
                {
                    temp = polyline.getName().getBytes(strCharset);
                    dbfLineloger.writeAttribute(nLineIndex, 0, temp, temp.length);
                    temp = polyline.getCode().getBytes(strCharset);
                    dbfLineloger.writeAttribute(nLineIndex, 1, temp, temp.length);
                    temp = TextUtil.formatDouble(polyline.getTotalLength()).getBytes(strCharset);
                    dbfLineloger.writeAttribute(nLineIndex, 2, temp, temp.length);
                    temp = TextUtil.formatDouble(polyline.get3DLength()).getBytes(strCharset);
                    dbfLineloger.writeAttribute(nLineIndex, 3, temp, temp.length);
                }
                catch (UnsupportedEncodingException e)
                {
                }

                ++nLineIndex;
            }
            dbfLineloger.close();
            try
            {
                shpLineWriter.write(fileNameShp + "(Line)");
            }
            catch (IOException ex)
            {
            }
            
    		if (cancelled)
    		{
    			try
    			{
                    new File(fileNameShp + "(Line).shp").delete();
                    new File(fileNameShp + "(Line).shx").delete();
                    new File(fileNameShp + "(Line).dbf").delete();
                    new File(fileNameShp + "(Line).prj").delete();
    			}
    			catch (Exception e)
    			{
    			}
    		}
            else
            {
                // The .prj file must describe the same coordinates the shapes were written in:
                // projected for NEh, geographic for BLH.
                if (bByNehCoord)
                {
                    GisLayerManager.writeProjectedPrj(fileNameShp + "(Line).prj");
                }
                else
                {
                    GisLayerManager.writeGeographicPrj(fileNameShp + "(Line).prj");
                }
                
                AppHelper.logDebug(fileNameShp + "(Line).shp");
                AppHelper.logDebug(fileNameShp + "(Line).shx");
                AppHelper.logDebug(fileNameShp + "(Line).dbf");
                AppHelper.logDebug(fileNameShp + "(Line).prj");
            }
        }
        
		// Line files are already finished or deleted at this point; this block only handles the
		// point files.
		if (cancelled)
		{
			try
			{
                new File(fileNameShp + ".shp").delete();
                new File(fileNameShp + ".shx").delete();
                new File(fileNameShp + ".dbf").delete();
                new File(fileNameShp + ".prj").delete();
                new File(fileNameShp + ".DAT").delete();
			}
			catch (Exception e)
			{
			}
		}
        else
        {
            if (bByNehCoord)
            {
                GisLayerManager.writeProjectedPrj(fileNameShp + ".prj");
            }
            else
            {
                GisLayerManager.writeGeographicPrj(fileNameShp + ".prj");
            }
            AppHelper.logDebug(fileNameShp + ".shp");
            AppHelper.logDebug(fileNameShp + ".shx");
            AppHelper.logDebug(fileNameShp + ".dbf");
            AppHelper.logDebug(fileNameShp + ".prj");
        }
        
		return !cancelled;
	}
	
	
	@Override
	public boolean supportsOptionY(int iApp)
	{
		// Switches on the enum position from ordinal(), not on iApp itself, so reordering
		// FormatType constants changes which formats these numbers match.
		int nFormatIndex = FormatType.fromCode(iApp).ordinal();
		switch (nFormatIndex)
		{
		// For this format the answer depends on whether the configured field list holds a heading,
		// inclined angle or projected angle field.
		case 89:
		{
			ArrayList<FormatField> fieldSet = findItem(iApp).getFieldList();
			return fieldSet.contains(FormatField.FORMAT_FIELD_HEADING)
					|| fieldSet.contains(FormatField.FORMAT_FIELD_INCLINED_ANGLE)
					|| fieldSet.contains(FormatField.FORMAT_FIELD_PROJECTED_ANGLE);
		}
		case 5:
		case 46:
		case 7:
		case 8:
		case 9:
		case 14:
		case 22:
		case 52:
		case 47:
		case 51:
		case 33:
		case 32:
		case 42:
		case 44:
		case 15:
		case 21:
		case 26:
		case 38:
		case 17:
		case 25:
		case 27:
		case 28:
		case 3:
		case 4:
		case 1:
		case 43:
		case 40:
		case 88:
			return false;
		default:
			return true;
		}
	}
}
