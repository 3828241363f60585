/*
 * Writes and reads projection text in the bracketed WKT form, covering an ellipsoid, projection
 * parameters and optional datum, horizontal and vertical transforms. saveToFile builds the text
 * from fields filled by the setters. loadFromFile reverses part of this. parseNode turns the text
 * into a tree of WktNode by pairing extractBracketBody with splitTopLevel. findNode and
 * getParameterValue then pull values out of that tree. Loading first clears all six fields and
 * then fills only ellipsoid and projectParameter, so transforms written by saveToFile are not read
 * back.
 */
package com.melvilor.layer;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.tagDatumTransformParameter;
import com.melvilor.coordconvert.tagEllipsoidParameter;
import com.melvilor.coordconvert.tagHorizontalTransformParameter;
import com.melvilor.coordconvert.tagProjectParameter;
import com.melvilor.coordconvert.tagVerticalTransformParameter;
import com.melvilor.setting.coordsystem.CoordSystemLabels;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ProjectionFile
{
    /**
     * One bracketed element. name is the text before its first '[', value is the bracket body with
     * double quotes removed, and children holds the parsed parts of value that contain a bracket.
     */
    private class WktNode
    {
        public String name;
        public String       value;
        public List<WktNode> children;

        public WktNode()
        {
            name = "";
            value = "";
            children = new ArrayList<>();
        }
    }
    
    /**
     * saveToFile needs ellipsoid to be non-null. projectName, the transforms, GRID and GEOID are
     * written only when projectParameter is non-null.
     */
    private String                          projectName;
    private tagEllipsoidParameter           ellipsoid;
    private tagProjectParameter             projectParameter;
    private tagDatumTransformParameter      datumTransform;
    private tagHorizontalTransformParameter horizontalTransform;
    private tagVerticalTransformParameter   verticalTransform;
    
    public ProjectionFile()
    {
        projectName         = "";
        ellipsoid           = null;
        projectParameter    = null;
        datumTransform      = null;
        horizontalTransform = null;
        verticalTransform   = null;
    }

    /**
     * Returns the body between the first '[' and its matching ']', with every double quote
     * dropped; nested brackets are kept. For A["x",B[1,2]], the result is x,B[1,2].
     */
    private String extractBracketBody(String text)
    {
        StringBuffer sb     = new StringBuffer();
        int i               = 0;
        int nRightBracketSum = 0;
        for (i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) == '"')
            {
                continue;
            }

            // Decrementing before the append test keeps the outer closing bracket out of the
            // result, while nested closing brackets are still at depth one or more and are kept.
            if (text.charAt(i) == ']')
            {
                nRightBracketSum--;
            }

            if (nRightBracketSum > 0)
            {
                sb.append(text.charAt(i));
            }

            // Incrementing after the append test keeps the outermost '[' out of the result.
            if (text.charAt(i) == '[')
            {
                nRightBracketSum++;
            }
        }

        return sb.toString();
    }

    /**
     * Splits text on commas at bracket depth zero. For example, x,B[1,2] gives the parts x and
     * B[1,2].
     */
    private List<String> splitTopLevel(String text)
    {
        List<String> list = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        int i = 0;
        int nRightBracketSum = 0;
        for (i = 0; i < text.length(); i++)
        {
            // Commas inside brackets are appended like any other character, so a nested list stays
            // in one part.
            if (nRightBracketSum == 0 && text.charAt(i) == ',')
            {
                list.add(sb.toString());
                sb = new StringBuffer();
                continue;
            }

            if (text.charAt(i) == '[')
            {
                nRightBracketSum++;
            }

            if (text.charAt(i) == ']')
            {
                nRightBracketSum--;
            }

            sb.append(text.charAt(i));
        }

        // The last part is added after the loop. Empty input gives one empty string, and a
        // trailing comma gives an empty final part.
        list.add(sb.toString());
        return list;
    }

    /**
     * Recursively builds the node tree. Text without '[', such as a bare number or name, gives
     * null and is left out of the parent's children. For SPHEROID["WGS",6378137,298.25], name is
     * SPHEROID, value is WGS,6378137,298.25, and there are no children.
     */
    private WktNode parseNode(String text)
    {
        int idx = text.indexOf('[');
        if (idx < 0)
        {
            return null;
        }

        WktNode root = new WktNode();
        root.name = text.substring(0, idx);
        root.value = extractBracketBody(text);
        List<String> parts = splitTopLevel(root.value);
        for (int i = 0; i < parts.size(); i++)
        {
            WktNode child = parseNode(parts.get(i));
            if (child != null)
            {
                root.children.add(child);
            }
        }

        return root;
    }

    public boolean saveToFile(final String strFilename)
    {
        // An existing file is deleted first, and failing to delete it makes the save return false.
        if (new File(strFilename).exists())
        {
            new File(strFilename).delete();
        }

        if (new File(strFilename).exists())
        {
            return false;
        }

        // The ellipsoid is required. By this point any earlier file at the path has already been
        // removed.
        if (ellipsoid == null)
        {
            return false;
        }

        String strPrjText;
        // With no projection only a GEOGCS element is written, and the transform, GRID and GEOID
        // parts below are skipped.
        if (projectParameter == null)
        {
            // The ellipsoid name is used for the GEOGCS, DATUM and SPHEROID names. The semi-major
            // axis gets 4 decimals and the inverse flattening 10, and the degree unit is pi/180.
            strPrjText = TextUtil.format2("GEOGCS[\"%s\",DATUM[\"%s\",SPHEROID[\"%s\",%s,%s]],PRIMEM[\"Greenwich\",0],UNIT[\"Degree\",0.017453292519943295]]", ellipsoid.getName(), ellipsoid.getName(), ellipsoid.getName(), TextUtil.formatDouble(ellipsoid.getSemiMajorAxis(), 4), TextUtil.formatFixed(ellipsoid.getInverseFlattening(), 10, true));
        }
        else
        {
            // PROJCS is left open here so the projection parameters can be appended; it is closed
            // after the switch.
            strPrjText = TextUtil.format2("PROJCS[\"%s\",GEOGCS[\"%s\",DATUM[\"%s\",SPHEROID[\"%s\",%s,%s]],PRIMEM[\"Greenwich\",0],UNIT[\"Degree\",0.017453292519943295]]", projectName, ellipsoid.getName(), ellipsoid.getName(), ellipsoid.getName(), TextUtil.formatDouble(ellipsoid.getSemiMajorAxis(), 4), TextUtil.formatFixed(ellipsoid.getInverseFlattening(), 10, true));

            // Angles are written with 8 decimals and distances with 4. A type not listed adds no
            // PROJECTION, and loadFromFile rejects such text because its projection name is empty.
            switch (projectParameter.getProjectType())
            {
                case PRJ_LAMBERT_CONFORMAL_CONIC_1SP:
                case PRJ_STEREA:
                case PRJ_TRANSVERSE_MERCATOR:
                case PRJ_TRANSVERSE_MERCATOR_SOUTH:
                case ProjectType_Gauss_3:
                case ProjectType_Gauss_6:
                case PRJ_UTM:
                    // The Gauss, UTM and both transverse Mercator types all fall to the
                    // Transverse_Mercator name, so loading them gives back
                    // PRJ_TRANSVERSE_MERCATOR.
                    if (projectParameter.getProjectType() == ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_1SP)
                    {
                        // The trailing comma here and the leading comma of the next PARAMETER
                        // leave an empty element, which parseNode drops on load because it has no
                        // bracket.
                        strPrjText += ",PROJECTION[\"Lambert_Conformal_Conic_1SP\"],";
                    }
                    else if (projectParameter.getProjectType() == ProjectType.PRJ_STEREA)
                    {
                        strPrjText += ",PROJECTION[\"Oblique_Stereographic\"],";
                    }
                    else
                    {
                        strPrjText += ",PROJECTION[\"Transverse_Mercator\"],";
                    }
                    
                    strPrjText += TextUtil.format2(",PARAMETER[\"latitude_of_origin\",%s]", TextUtil.formatFixed(projectParameter.getOriginLatitude(), 8, true));
                    strPrjText += TextUtil.format2(",PARAMETER[\"central_meridian\",%s]", TextUtil.formatFixed(projectParameter.getCentralMeridian(), 8, true));
                    strPrjText += TextUtil.format2(",PARAMETER[\"scale_factor\",%s]", TextUtil.formatFixed(projectParameter.getScale(), 8, true));
                    strPrjText += TextUtil.format2(",PARAMETER[\"false_easting\",%s]", TextUtil.formatFixed(projectParameter.getFalseEasting(), 4, true));
                    strPrjText += TextUtil.format2(",PARAMETER[\"false_northing\",%s]", TextUtil.formatFixed(projectParameter.getFalseNorthing(), 4, true));
                    strPrjText += ",UNIT[\"Meter\",1]";
                    break;

                // The two-parallel form writes no scale_factor, and the matching load branch reads
                // none.
                case PRJ_LAMBERT_CONFORMAL_CONIC_2SP:
                    strPrjText += ",PROJECTION[\"Lambert_Conformal_Conic_2SP\"],";
                    strPrjText += TextUtil.format2(",PARAMETER[\"latitude_of_origin\",%s]", TextUtil.formatFixed(projectParameter.getOriginLatitude(), 8, true));
                    strPrjText += TextUtil.format2(",PARAMETER[\"central_meridian\",%s]", TextUtil.formatFixed(projectParameter.getCentralMeridian(), 8, true));
                    strPrjText += TextUtil.format2(",PARAMETER[\"false_easting\",%s]", TextUtil.formatFixed(projectParameter.getFalseEasting(), 4, true));
                    strPrjText += TextUtil.format2(",PARAMETER[\"false_northing\",%s]", TextUtil.formatFixed(projectParameter.getFalseNorthing(), 4, true));
                    strPrjText += TextUtil.format2(",PARAMETER[\"standard_parallel_1\",%s]", TextUtil.formatFixed(projectParameter.getStandardParallel1(), 8, true));
                    strPrjText += TextUtil.format2(",PARAMETER[\"standard_parallel_2\",%s]", TextUtil.formatFixed(projectParameter.getStandardParallel2(), 8, true));
                    strPrjText += ",UNIT[\"Meter\",1]";
                    break;
                    
                // Both oblique types share one name; on load, the azimuth and grid angle decide
                // between PRJ_SOMERC and PRJ_OMERC.
                case PRJ_SOMERC:
                case PRJ_OMERC:
                    strPrjText += ",PROJECTION[\"Oblique_Mercator\"],";
                    strPrjText += TextUtil.format2(",PARAMETER[\"latitude_of_center\",%s]", TextUtil.formatFixed(projectParameter.getOriginLatitude(), 8, true));
                    strPrjText += TextUtil.format2(",PARAMETER[\"longitude_of_center\",%s]", TextUtil.formatFixed(projectParameter.getCentralMeridian(), 8, true));
                    strPrjText += TextUtil.format2(",PARAMETER[\"false_easting\",%s]", TextUtil.formatFixed(projectParameter.getFalseEasting(), 4, true));
                    strPrjText += TextUtil.format2(",PARAMETER[\"false_northing\",%s]", TextUtil.formatFixed(projectParameter.getFalseNorthing(), 4, true));
                    strPrjText += TextUtil.format2(",PARAMETER[\"azimuth\",%s]", TextUtil.formatFixed(projectParameter.getAzimuth(), 8, true));
                    strPrjText += TextUtil.format2(",PARAMETER[\"grid_angle\",%s]", TextUtil.formatFixed(projectParameter.getGridAngle(), 8, true));
                    strPrjText += ",UNIT[\"Meter\",1]";
                    break;
                    
                // Cassini writes no scale_factor.
                case PRJ_CASSINI:
                    strPrjText += ",PROJECTION[\"Cassini_Soldner\"],";
                    strPrjText += TextUtil.format2(",PARAMETER[\"latitude_of_origin\",%s]", TextUtil.formatFixed(projectParameter.getOriginLatitude(), 8, true));
                    strPrjText += TextUtil.format2(",PARAMETER[\"central_meridian\",%s]", TextUtil.formatFixed(projectParameter.getCentralMeridian(), 8, true));
                    strPrjText += TextUtil.format2(",PARAMETER[\"false_easting\",%s]", TextUtil.formatFixed(projectParameter.getFalseEasting(), 4, true));
                    strPrjText += TextUtil.format2(",PARAMETER[\"false_northing\",%s]", TextUtil.formatFixed(projectParameter.getFalseNorthing(), 4, true));
                    strPrjText += ",UNIT[\"Meter\",1]";
                    break;

                // The origin latitude goes out as latitude_of_center, and standard parallel 1 as
                // pseudo_standard_parallel_1, which are the keys the Krovak load branch reads.
                case PRJ_KROVAK:
                    strPrjText += ",PROJECTION[\"Krovak_Oblique_Conic_Conformal\"],";
                    strPrjText += TextUtil.format2(",PARAMETER[\"latitude_of_center\",%s]", TextUtil.formatFixed(projectParameter.getOriginLatitude(), 8, true));
                    strPrjText += TextUtil.format2(",PARAMETER[\"longitude_of_center\",%s]", TextUtil.formatFixed(projectParameter.getCentralMeridian(), 8, true));
                    strPrjText += TextUtil.format2(",PARAMETER[\"scale_factor\",%s]", TextUtil.formatFixed(projectParameter.getScale(), 8, true));
                    strPrjText += TextUtil.format2(",PARAMETER[\"false_easting\",%s]", TextUtil.formatFixed(projectParameter.getFalseEasting(), 4, true));
                    strPrjText += TextUtil.format2(",PARAMETER[\"false_northing\",%s]", TextUtil.formatFixed(projectParameter.getFalseNorthing(), 4, true));
                    strPrjText += TextUtil.format2(",PARAMETER[\"pseudo_standard_parallel_1\",%s]", TextUtil.formatFixed(projectParameter.getStandardParallel1(), 8, true));
                    strPrjText += TextUtil.format2(",PARAMETER[\"azimuth\",%s]", TextUtil.formatFixed(projectParameter.getAzimuth(), 8, true));
                    strPrjText += ",UNIT[\"Meter\",1]";
                    break;

                default:
                    break;
            }

            // Closes PROJCS. TRANSFORM, GRID and GEOID follow it at the top level.
            strPrjText += "]";

            // Since && binds tighter than ||, this reads as (datum transform set and not NULL) or
            // (horizontal transform set and not NULL).
            if (datumTransform != null && DatumType.TYPE_DATUM_NULL != datumTransform.getType() || (horizontalTransform != null && HorizontalTransformType.TYPE_HORIZONTAL_NULL != horizontalTransform.getType()))
            {
                strPrjText += TextUtil.format2(",TRANSFORM[");

                if (datumTransform != null && DatumType.TYPE_DATUM_NULL != datumTransform.getType())
                {
                    // The guard above means the flag here is always ENABLE. Shifts get 4 decimals,
                    // rotations 10, scale 12 and origin 4, and the final ']' of the next lines
                    // closes SEVEN-PARAMETER.
                    strPrjText += TextUtil.format2("SEVEN-PARAMETER[%s,\"%s\"", DatumType.TYPE_DATUM_NULL != datumTransform.getType() ? "ENABLE" : "DISABLE", CoordSystemLabels.getDatumTypeName(datumTransform.getType()));
                    strPrjText += TextUtil.format2(",PARAMETER[\"DeltaX\",%.4f],PARAMETER[\"DeltaY\",%.4f],PARAMETER[\"DeltaZ\",%.4f]", datumTransform.getDx(), datumTransform.getDy(), datumTransform.getDz());
                    strPrjText += TextUtil.format2(",PARAMETER[\"DeltaAlpha\",%.10f],PARAMETER[\"DeltaBeta\",%.10f],PARAMETER[\"DeltaGamma\",%.10f]", datumTransform.getRx(), datumTransform.getRy(), datumTransform.getRz());
                    strPrjText += TextUtil.format2(",PARAMETER[\"Scale\",%.12f]", datumTransform.getScale());
                    strPrjText += TextUtil.format2(",PARAMETER[\"OriginalX\",%.4f],PARAMETER[\"OriginalY\",%.4f],PARAMETER[\"OriginalZ\",%.4f]]", datumTransform.getX0(), datumTransform.getY0(), datumTransform.getZ0());
                }

                if (horizontalTransform != null && HorizontalTransformType.TYPE_HORIZONTAL_NULL != horizontalTransform.getType())
                {
                    // Written only for a non-NULL horizontal type, so the flag is ENABLE. The last
                    // line closes FOUR-PARAMETER.
                    strPrjText += TextUtil.format2("FOUR-PARAMETER[%s,", HorizontalTransformType.TYPE_HORIZONTAL_NULL != horizontalTransform.getType() ? "ENABLE" : "DISABLE");
                    strPrjText += TextUtil.format2(",PARAMETER[\"Translate_Northing\",%.4f],PARAMETER[\"Translate_Easting\",%.4f]", horizontalTransform.getNorthOffset(), horizontalTransform.getEastOffset());
                    strPrjText += TextUtil.format2(",PARAMETER[\"Rotation\",%.10f],PARAMETER[\"Scale\",%.10f]", horizontalTransform.getRotation(), horizontalTransform.getScale());
                    strPrjText += TextUtil.format2(",PARAMETER[\"Original_Northing\",%.4f],PARAMETER[\"Original_Easting\",%.4f]]", horizontalTransform.getOriginNorth(), horizontalTransform.getOriginEast());
                }
                
                // Closes the TRANSFORM group opened above.
                strPrjText += "]";
            }
            
            // GRID is written only for a non-empty grid file name, so its flag is always ENABLE.
            if (horizontalTransform != null && !horizontalTransform.getGridFile().isEmpty())
            {
                strPrjText += TextUtil.format2(",GRID[%s,\"%s\"]", !horizontalTransform.getGridFile().isEmpty() ? "ENABLE" : "DISABLE", horizontalTransform.getGridFile());
            }

            // GEOID is written only for a non-empty geoid file, with its mode name taken from
            // CoordSystemLabels.
            if (verticalTransform != null && !verticalTransform.getGeoidFile().isEmpty())
            {
                strPrjText += TextUtil.format2(",GEOID[%s,MODE[%s],\"%s\"]", verticalTransform.getGeoidFile().isEmpty() ? "DISABLE" : "ENABLE", CoordSystemLabels.getGeoidModeName(verticalTransform.getGeoidMode()), verticalTransform.getGeoidFile());
            }
        }

        //save prj file
        try (FileOutputStream fos = new FileOutputStream(new File(strFilename)))
        {
            // getBytes with no argument encodes in the platform default charset, and any exception
            // while writing gives false.
            byte[] data = strPrjText.getBytes();
            fos.write(data, 0, data.length);
            fos.close();
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    /**
     * Looks only at the direct children of node named PARAMETER, matching case-insensitively. Each
     * child's value is split on commas, and the second field is returned when the first equals
     * strKey, ignoring case. For example, central_meridian,114.00000000 gives 114.0. A null node
     * or a missing key gives 0.0, so a missing parameter cannot be told apart from a zero.
     */
    public double getParameterValue(WktNode node, String strKey)
    {
        if (node == null)
        {
            return 0.0;
        }

        for (int i = 0; i < node.children.size(); i++)
        {
            WktNode child = node.children.get(i);
            if (child.name.equalsIgnoreCase("PARAMETER"))
            {
                StringSplitter ss = new StringSplitter();
                ss.split(child.value, ",");
                if (strKey.equalsIgnoreCase(ss.getString(0)))
                {
                    return ss.getDouble(1);
                }
            }
        }

        return 0.0;
    }

    /**
     * Depth-first, pre-order search that checks root itself before its children. It returns the
     * first node whose name matches strName case-insensitively, or null.
     */
    public WktNode findNode(WktNode root, String strName)
    {
        if (root == null)
        {
            return null;
        }

        if (root.name.equalsIgnoreCase(strName))
        {
            return root;
        }

        for (int i = 0; i < root.children.size(); i++)
        {
            WktNode result = findNode(root.children.get(i), strName);
            if (result != null)
            {
                return result;
            }
        }

        return null;
    }

    /**
     * Returns true only when the text has a SPHEROID with three fields, a PROJCS and a non-empty
     * PROJECTION. A failure after the SPHEROID step leaves ellipsoid filled. GEOGCS-only text, as
     * saveToFile writes when no projection is set, fills the ellipsoid but returns false.
     */
    public boolean loadFromFile(final String strFilename)
    {
        // Clearing everything first means no values from an earlier load survive a failed one.
        projectName         = "";
        ellipsoid           = null;
        projectParameter    = null;
        datumTransform      = null;
        horizontalTransform = null;
        verticalTransform   = null;

        TextFileAccess fileAccess = new TextFileAccess(strFilename);

        if (!fileAccess.openForRead())
        {
            return false;
        }       

        //read prj file
        {
            // Reads the file in 1024-byte chunks, decoding each with the default charset, until
            // readChunk returns -1.
            byte[] szReadBuffer = new byte[1024];
            int nCount = 0;

            String strPrjText = "";
            while (-1 != (nCount = fileAccess.readChunk(szReadBuffer)))
            {
                strPrjText += new String(szReadBuffer, 0, nCount);
            }
            
            fileAccess.closeStreams();

            // Text without any '[' gives a null root, and findNode then finds no SPHEROID.
            WktNode root = parseNode(strPrjText);
            
            StringSplitter ss = new StringSplitter();
            WktNode spheroid = findNode(root, "SPHEROID");
            if (spheroid == null)
            {
                return false;
            }

            // The spheroid body must hold exactly name, semi-major axis and inverse flattening,
            // for example WGS 84,6378137,298.257223563.
            if (ss.split(spheroid.value, ",") != 3)
            {
                return false;
            }

            ellipsoid = new tagEllipsoidParameter();
            ellipsoid.setName(ss.getString(0));
            ellipsoid.setSemiMajorAxis(ss.getDouble(1));
            ellipsoid.setInverseFlattening(ss.getDouble(2));

            WktNode projcs = findNode(root, "PROJCS");
            if (projcs == null)
            {
                return false;
            }

            projectParameter = new tagProjectParameter();
            
            String strProjection = "";
            // Quotes were already stripped by extractBracketBody, so value holds the bare
            // projection name.
            WktNode projection = findNode(projcs, "PROJECTION");
            if (projection != null)
            {
                strProjection = projection.value;
            }

            if (strProjection.isEmpty())
            {
                // Clearing the object keeps the field null when there is no projection name to
                // describe.
                projectParameter = null;
                return false;
            }
            
            // Names are compared ignoring case. Each branch reads only the keys that saveToFile
            // writes for that type, and any key that is absent becomes 0.
            if (strProjection.equalsIgnoreCase("Lambert_Conformal_Conic_1SP"))
            {
                projectParameter.setProjectType(ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_1SP);

                projectParameter.setCentralMeridian(getParameterValue(projcs, "central_meridian"));
                projectParameter.setFalseNorthing(getParameterValue(projcs, "false_northing"));
                projectParameter.setFalseEasting(getParameterValue(projcs, "false_easting"));
                projectParameter.setScale(getParameterValue(projcs, "scale_factor"));
                projectParameter.setOriginLatitude(getParameterValue(projcs, "latitude_of_origin"));
            }
            else if (strProjection.equalsIgnoreCase("Lambert_Conformal_Conic_2SP"))
            {
                projectParameter.setProjectType(ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_2SP);

                projectParameter.setCentralMeridian(getParameterValue(projcs, "central_meridian"));
                projectParameter.setOriginLatitude(getParameterValue(projcs, "latitude_of_origin"));
                projectParameter.setFalseNorthing(getParameterValue(projcs, "false_northing"));
                projectParameter.setFalseEasting(getParameterValue(projcs, "false_easting"));
                projectParameter.setStandardParallel1(getParameterValue(projcs, "standard_parallel_1"));
                projectParameter.setStandardParallel2(getParameterValue(projcs, "standard_parallel_2"));
            }
            else if (strProjection.equalsIgnoreCase("Oblique_Mercator") 
                || strProjection.equalsIgnoreCase("Hotine_Oblique_Mercator")
                || strProjection.contains("Hotine_Oblique_Mercator"))
            {
                projectParameter.setProjectType(ProjectType.PRJ_SOMERC);
                
                projectParameter.setCentralMeridian(getParameterValue(projcs, "longitude_of_center"));
                projectParameter.setOriginLatitude(getParameterValue(projcs, "latitude_of_center"));
                projectParameter.setFalseNorthing(getParameterValue(projcs, "false_northing"));
                projectParameter.setFalseEasting(getParameterValue(projcs, "false_easting"));
                projectParameter.setAzimuth(getParameterValue(projcs, "azimuth"));
                projectParameter.setGridAngle(getParameterValue(projcs, "grid_angle"));
                
                // an azimuth or grid angle other than 0 or 90 degrees needs the general oblique Mercator
                if (Math.abs(projectParameter.getAzimuth() - 90.0) > 1e-10 && Math.abs(projectParameter.getAzimuth()) > 1e-10
                        || Math.abs(projectParameter.getGridAngle() - 90.0) > 1e-10 && Math.abs(projectParameter.getGridAngle()) > 1e-10)
                {
                    // For example, azimuth 90 with grid angle 0 keeps PRJ_SOMERC, while azimuth 45
                    // gives PRJ_OMERC.
                    projectParameter.setProjectType(ProjectType.PRJ_OMERC);
                }
            }
            else if (strProjection.equalsIgnoreCase("Oblique_Stereographic"))
            {
                projectParameter.setProjectType(ProjectType.PRJ_STEREA);

                projectParameter.setCentralMeridian(getParameterValue(projcs, "central_meridian"));
                projectParameter.setFalseNorthing(getParameterValue(projcs, "false_northing"));
                projectParameter.setFalseEasting(getParameterValue(projcs, "false_easting"));
                projectParameter.setScale(getParameterValue(projcs, "scale_factor"));
                projectParameter.setOriginLatitude(getParameterValue(projcs, "latitude_of_origin"));
            }
            else if (strProjection.equalsIgnoreCase("Cassini_Soldner"))
            {
                projectParameter.setProjectType(ProjectType.PRJ_CASSINI);

                projectParameter.setCentralMeridian(getParameterValue(projcs, "central_meridian"));
                projectParameter.setFalseNorthing(getParameterValue(projcs, "false_northing"));
                projectParameter.setFalseEasting(getParameterValue(projcs, "false_easting"));
                projectParameter.setOriginLatitude(getParameterValue(projcs, "latitude_of_origin"));
            }
            else if (strProjection.equalsIgnoreCase("Krovak_Oblique_Conic_Conformal"))
            {
                projectParameter.setProjectType(ProjectType.PRJ_KROVAK);
                
                projectParameter.setFalseNorthing(getParameterValue(projcs, "false_northing"));
                projectParameter.setFalseEasting(getParameterValue(projcs, "false_easting"));
                projectParameter.setScale(getParameterValue(projcs, "scale_factor"));
                projectParameter.setCentralMeridian(getParameterValue(projcs, "longitude_of_center"));
                projectParameter.setOriginLatitude(getParameterValue(projcs, "latitude_of_center"));
                projectParameter.setStandardParallel1(getParameterValue(projcs, "pseudo_standard_parallel_1"));
                projectParameter.setAzimuth(getParameterValue(projcs, "azimuth"));
            }
            else if (strProjection.equalsIgnoreCase("Transverse_Mercator"))
            {
                projectParameter.setProjectType(ProjectType.PRJ_TRANSVERSE_MERCATOR);

                projectParameter.setCentralMeridian(getParameterValue(projcs, "central_meridian"));
                projectParameter.setFalseNorthing(getParameterValue(projcs, "false_northing"));
                projectParameter.setFalseEasting(getParameterValue(projcs, "false_easting"));
                projectParameter.setScale(getParameterValue(projcs, "scale_factor"));
                projectParameter.setOriginLatitude(getParameterValue(projcs, "latitude_of_origin"));
            }
            else
            {
                // Any projection name not recognised above is read with the transverse Mercator
                // keys and type.
                projectParameter.setProjectType(ProjectType.PRJ_TRANSVERSE_MERCATOR);

                projectParameter.setCentralMeridian(getParameterValue(projcs, "central_meridian"));
                projectParameter.setFalseNorthing(getParameterValue(projcs, "false_northing"));
                projectParameter.setFalseEasting(getParameterValue(projcs, "false_easting"));
                projectParameter.setScale(getParameterValue(projcs, "scale_factor"));
                projectParameter.setOriginLatitude(getParameterValue(projcs, "latitude_of_origin"));
            }
        }

        return true;
    }

    /**
     * The setters store the references as given. saveToFile reads the objects when it runs, so
     * changes made to them after setting still show up in the written text.
     */
    public void setDatumTransform(tagDatumTransformParameter datumTransform)
    {
        this.datumTransform = datumTransform;
    }

    public void setEllipsoid(tagEllipsoidParameter ellipsoid)
    {
        this.ellipsoid = ellipsoid;
    }

    public void setHorizontalTransform(tagHorizontalTransformParameter horizontalTransform)
    {
        this.horizontalTransform = horizontalTransform;
    }

    /**
     * Used only as the PROJCS name, and ignored when no projection parameter is set.
     */
    public void setProjectName(String projectName)
    {
        this.projectName = projectName;
    }

    public void setProjectParameter(tagProjectParameter projectParameter)
    {
        this.projectParameter = projectParameter;
    }

    public void setVerticalTransform(tagVerticalTransformParameter verticalTransform)
    {
        this.verticalTransform = verticalTransform;
    }


};
