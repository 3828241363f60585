/*
 * Builds coordinate system templates from the Projections.csv asset, one comma-separated row per
 * template, and keeps a sorted list of distinct codes next to them. load clears both lists, needs
 * a current activity to open the asset, then fills projections from loadProjections and sorts the
 * names that loadProjections collected as a side effect. findByName and findByCodeAndName filter
 * the loaded templates, so they return empty lists until load has succeeded.
 */
package com.melvilor.setting.coordsystem;

import android.content.res.AssetManager;

import com.melvilor.base.AppHelper;
import com.melvilor.base.StringSplitter;
import com.melvilor.coordconvert.ProjectType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ProjectionLibrary 
{
	/**
	 * Distinct template codes, filled during loadProjections and sorted in load; only rows with a
	 * recognised projection add a code.
	 */
	private ArrayList<String> names						= new ArrayList<String>();
	
	private ArrayList<CoordinateSystemTemplate> projections	= new ArrayList<CoordinateSystemTemplate>();

	// 加载投影列表
    private ArrayList<CoordinateSystemTemplate> loadProjections(String fileName , String header)
    {
        // Rows read before an IOException are still returned, since the exception is caught after
        // the loop.
        ArrayList<CoordinateSystemTemplate> coordinate_systems = new ArrayList<CoordinateSystemTemplate>();
        try
        {
            AssetManager am = AppHelper.currentActivity.getResources().getAssets();
            InputStreamReader inputReader = new InputStreamReader(am.open(fileName));
            BufferedReader bufferedReader = new BufferedReader(inputReader);
            String line = null;
            StringSplitter entries = new StringSplitter();

            while ((line = bufferedReader.readLine()) != null)
            {
                // Lines starting with '#' are comments; a non-empty header also skips lines that
                // start with it.
                if (line.indexOf('#') == 0 || (!header.isEmpty() && line.indexOf(header) == 0))
                    continue;

                entries.split(line , ",");

                CoordinateSystemTemplate coordinate_system = new CoordinateSystemTemplate();
                coordinate_system.code = entries.getString(0);
                coordinate_system.coordSystemName = entries.getString(1);
                coordinate_system.area = entries.getString(2);
                coordinate_system.la0 = entries.getDouble(3);
                coordinate_system.detaLa0 = entries.getDouble(4);

                String projectionName = entries.getString(5);
                // Projection names are compared without regard to case; each recognised name
                // selects one ProjectType value.
                if (projectionName.equalsIgnoreCase("Transverse_Mercator"))
                {
                    coordinate_system.projectionType = ProjectType.PRJ_TRANSVERSE_MERCATOR.getValue();
                    double centralMeridian = entries.getDouble(6);
                    double falseNorthing = entries.getDouble(7);
                    double falseEasting = entries.getDouble(8);
                    double scaleFactor = entries.getDouble(9);
                    double originLatitude = entries.getDouble(10);
                    // 符合UTM分带参数时按UTM投影处理
                    if (Math.abs(scaleFactor - 0.9996) < 1e-08 && Math.abs(falseEasting - 500000.0) < 0.0001
                            && (Math.abs(falseNorthing) < 0.0001 || Math.abs(falseNorthing - 1E07) < 0.0001) && Math.abs(originLatitude) < 1e-10
                            && (centralMeridian + 3.0) % 6.0 == 0.0)
                    {
                        coordinate_system.projectionType = ProjectType.PRJ_UTM.getValue();
                    }
                }
                else if (projectionName.equalsIgnoreCase("Transverse_Mercator_South_Orientated"))
                {
                    coordinate_system.projectionType = ProjectType.PRJ_TRANSVERSE_MERCATOR_SOUTH.getValue();
                }
                else if (projectionName.equalsIgnoreCase("Oblique_Mercator"))
                {
                    coordinate_system.projectionType = ProjectType.PRJ_SOMERC.getValue();
                    double azimuth = entries.getDouble(13);
                    double gridAngle = entries.getDouble(14);
                    // The row stays SOMERC only when azimuth and grid angle are each 0 or 90; any
                    // other value in either column switches it to OMERC.
                    if (Math.abs(azimuth - 90.0) > 1e-10 && Math.abs(azimuth) > 1e-10
                            || Math.abs(gridAngle - 90.0) > 1e-10 && Math.abs(gridAngle) > 1e-10)
                    {
                        coordinate_system.projectionType = ProjectType.PRJ_OMERC.getValue();
                    }
                }
                else if (projectionName.equalsIgnoreCase("Hotine_Oblique_Mercator"))
                {
                    coordinate_system.projectionType = ProjectType.PRJ_OMERC.getValue();
                }
                else if (projectionName.equalsIgnoreCase("Lambert_Conformal_Conic_2SP"))
                {
                    coordinate_system.projectionType = ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_2SP.getValue();
                }
                else if (projectionName.equalsIgnoreCase("Lambert_Conformal_Conic_1SP"))
                {
                    coordinate_system.projectionType = ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_1SP.getValue();
                }
                else if (projectionName.equalsIgnoreCase("Oblique_Stereographic"))
                {
                    coordinate_system.projectionType = ProjectType.PRJ_STEREA.getValue();
                }
                else if (projectionName.equalsIgnoreCase("Cassini_Soldner"))
                {
                    coordinate_system.projectionType = ProjectType.PRJ_CASSINI.getValue();
                }
                else
                {
                    // Rows with any unrecognised projection name are skipped entirely, so they add
                    // neither a template nor a code.
                    if (!projectionName.equalsIgnoreCase("Krovak_Oblique_Conic_Conformal"))
                        continue;
                    coordinate_system.projectionType = ProjectType.PRJ_KROVAK.getValue();
                }

                if (!names.contains(coordinate_system.code))
                    names.add(coordinate_system.code);

                coordinate_system.projectionName = projectionName;
                // Columns 6 to 14 are read again for every projection type, not only the ones
                // whose branch read them above.
                coordinate_system.centralMeridian = entries.getDouble(6);
                coordinate_system.falseNorthing = entries.getDouble(7);
                coordinate_system.falseEasting = entries.getDouble(8);
                coordinate_system.scaleFactor = entries.getDouble(9);
                coordinate_system.latitudeOfOrigin = entries.getDouble(10);
                coordinate_system.standardParallel1 = entries.getDouble(11);
                coordinate_system.standardParallel2 = entries.getDouble(12);
                coordinate_system.azimuth = entries.getDouble(13);
                coordinate_system.rectifiedAngle = entries.getDouble(14);

                // Column 15 maps 2 to type 0 and 3 to type 4; every other value, including 0,
                // gives type 2.
                coordinate_system.datumTransformType = 2;
                if (entries.getInt(15) == 2)
                    coordinate_system.datumTransformType = 0;
                else if (entries.getInt(15) == 3)
                    coordinate_system.datumTransformType = 4;

                coordinate_system.datumShiftX = entries.getDouble(16);
                coordinate_system.datumShiftY = entries.getDouble(17);
                coordinate_system.datumShiftZ = entries.getDouble(18);
                coordinate_system.datumRotationX = entries.getDouble(19);
                coordinate_system.datumRotationY = entries.getDouble(20);
                coordinate_system.datumRotationZ = entries.getDouble(21);
                coordinate_system.datumScale = entries.getDouble(22);
                coordinate_system.datumName = entries.getString(23);
                coordinate_system.ellipsoidName = entries.getString(24);
                coordinate_system.heightFitType = entries.getInt(25);
                coordinate_system.alphaHeight = entries.getDouble(26);
                coordinate_system.betaHeight = entries.getDouble(27);
                coordinate_system.gammaHeight = entries.getDouble(28);
                coordinate_system.fixHeight = entries.getDouble(29);
                coordinate_system.heightScale = entries.getDouble(30);
                coordinate_system.heightOffset = entries.getDouble(31);
                coordinate_system.ellipsoidSemiMajor = entries.getDouble(32);
                coordinate_system.ellipsoidSemiMinor = entries.getDouble(33);
                
                // The transform is turned off only when column 15 is 0 and the summed absolute
                // shifts and rotations are under 0.0001; the scale column is not part of this sum.
                if (entries.getInt(15) == 0 && Math.abs(coordinate_system.datumShiftX) + Math.abs(coordinate_system.datumShiftY) + Math.abs(coordinate_system.datumShiftZ) 
                		+ Math.abs(coordinate_system.datumRotationX) + Math.abs(coordinate_system.datumRotationY) + Math.abs(coordinate_system.datumRotationZ) < 0.0001)
                	coordinate_system.useDatumTransform = false;
                else
                {
                	coordinate_system.useDatumTransform = true;
                	// 该模型下旋转角取反
                	if (coordinate_system.datumTransformType == 2)
                	{
                		coordinate_system.datumRotationX *= -1.0;
                		coordinate_system.datumRotationY *= -1.0;
                		coordinate_system.datumRotationZ *= -1.0;
                	}
                }
                
                coordinate_systems.add(coordinate_system);
            }

            inputReader.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        return coordinate_systems;
    }

    public ArrayList<String> getNames()
    {
        return names;
    }

    /**
     * Matches names by case-insensitive substring; an empty name matches every template.
     */
    public ArrayList<CoordinateSystemTemplate> findByName(String name)
    {
    	ArrayList<CoordinateSystemTemplate> coord_subset = new ArrayList<CoordinateSystemTemplate>();
        for (CoordinateSystemTemplate sub : projections)
        {
            if (sub.coordSystemName.toUpperCase().contains(name.toUpperCase()))
                coord_subset.add(sub);
        }

        return coord_subset;
    }

    public ArrayList<CoordinateSystemTemplate> findByCodeAndName(String code, String name)
    {
    	ArrayList<CoordinateSystemTemplate> coord_subset = new ArrayList<CoordinateSystemTemplate>();
        for (CoordinateSystemTemplate sub : projections)
        {
            // The code is matched as a case-sensitive substring, while the name match ignores
            // case; both must match.
            if (sub.code.contains(code) && sub.coordSystemName.toUpperCase().contains(name.toUpperCase()))
                coord_subset.add(sub);
        }

        return coord_subset;
    }

	public boolean load()
	{
		names.clear();
		projections.clear();

		// Without an activity the asset manager cannot be reached, so both lists stay empty and
		// false is returned.
		if (AppHelper.currentActivity == null)
		{
            return false;
		}

        // An empty header means only '#' lines are skipped.
        projections.addAll(loadProjections("Projections.csv", ""));
        Collections.sort(names, new Comparator<String>()
        {
            @Override
            public  int compare(String nameLeft, String nameRight)
            {
                // Codes are sorted by String.compareTo, so upper-case letters come before
                // lower-case; templates keep their file order.
                return nameLeft.compareTo(nameRight);
            }
        });

		return true;
	}

}
