/*
 * Converts a flat set of coordinate-system template values into a tagCoordinateSystemParameter for
 * the coordconvert library. toCoordinateSystemParameter fills the ellipsoid, projection, datum,
 * horizontal and vertical sub-parameters in that order, each taken from the new object, filled in
 * place and then set back. It renames some known ellipsoid names, maps some stereographic
 * projection names to Romanian types, and rescales the datum rotations and scale. File names are
 * joined to the current project path. Last, applyKrovakGridFiles copies the Czech grid files from
 * the app assets into the project folder when the Krovak projection needs them.
 */
package com.melvilor.setting.coordsystem;

import com.melvilor.base.AppHelper;
import com.melvilor.base.StorageUtils;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagDatumTransformParameter;
import com.melvilor.coordconvert.tagEllipsoidParameter;
import com.melvilor.coordconvert.tagHorizontalTransformParameter;
import com.melvilor.coordconvert.tagProjectParameter;
import com.melvilor.coordconvert.tagVerticalTransformParameter;
import com.melvilor.project.ProjectManager;

import java.io.File;

public class CoordinateSystemTemplate
{
    public String code = "";
    public String area = "";
    public double la0 = 0.0;
    public double detaLa0 = 0.0;
    public String coordSystemName = "";         // 坐标系统名称

    public String projectionName = "";          // 投影名称

    public String ellipsoidName = "";           // 参考椭球
    public double ellipsoidSemiMajor = 0.0;     // 椭球长半径
    public double ellipsoidSemiMinor = 0.0;     // 椭球短半径

    public String datumName = "";               // 大地基准

    public int    projectionType = 0;           // 投影类型

    public double falseEasting = 0;               // 东伪偏移
    public double centralMeridian = 0;            // 中央子午线
    public double latitudeOfOrigin = 0;           // 纬度起算
    public double scaleFactor = 0;                // 尺度比例因子
    public double falseNorthing = 0;              // 北伪偏移

    public double standardParallel1 = 0;
    public double standardParallel2 = 0;
    public double azimuth = 0;
    public double rectifiedAngle = 0;

    public boolean useDatumTransform = false;       // 是否采用大地基准转换
    /**
     * Used only when useDatumTransform is true: 0 Bursa, 1 Bursa with origin, 2 Helmert, 3 Helmert
     * with origin, 4 Molodensky; the default 2 gives Helmert.
     */
    public int datumTransformType = 2;              // 大地基准转换类型

    public double datumShiftX = 0.0;
    public double datumShiftY = 0.0;
    public double datumShiftZ = 0.0;
    public double datumRotationX = 0.0;             // 大地基准转换参数，绕X轴转角
    public double datumRotationY = 0.0;             // 大地基准转换参数，绕Y轴转角
    public double datumRotationZ = 0.0;             // 大地基准转换参数，绕Z轴转角
    /**
     * Divided by 1,000,000 on conversion, so 2.5 ppm becomes 0.0000025.
     */
    public double datumScale = 0.0;                 // 大地基准转换七参数，尺度参数 单位:-- ppm

    // 垂直转换有关信息
    public String verticalGridFileName = "";    // 高程拟合文件

    // 平面转换有关信息
    public String horizontalGridFileName = "";  // 水平转换文件
    public int    horizontalTransformType = 0;  // 平面转换类型

    /**
     * On conversion offsetX goes to the north offset, offsetY to the east offset and offsetZ to
     * the rotation of the horizontal transform.
     */
    public double offsetX = 0.0;                // 平面转换平移参数
    public double offsetY = 0.0;                // 平面转换平移参数
    public double offsetZ = 0.0;                // 平面转换平移参数
    public double horizontalScale = 0.0;        // 平面转换尺度参数

    // 二维仿射参数
    public double horizontalRotationX = 0.0;    // 平面转换二维仿射，绕X轴转角
    /**
     * On conversion horizontalRotationX goes to the origin north and horizontalRotationY to the
     * origin east of the horizontal transform.
     */
    public double horizontalRotationY = 0.0;    // 平面转换二维仿射，绕Y轴转角

    public int    heightFitType = 0;
    public double alphaHeight = 0.0;
    public double betaHeight = 0.0;
    public double gammaHeight = 0.0;
    public double fixHeight = 0.0;
    public double heightScale = 0.0;
    public double heightOffset = 0.0;

    /**
     * 针对捷克Krovak投影，自动附加网格文件
     * 
     * @param coordSysPara 坐标系统参数
     */
    public static void applyKrovakGridFiles(tagCoordinateSystemParameter coordSysPara)
    {
        // 捷克Krovak投影使用的网格文件：
        // CR-2005_v1005_2.gsf
        // CzechJtskGrid.gsb

        if (coordSysPara.getProjectParameter().getGridFileMode() == 1 && coordSysPara.getProjectParameter().getProjectType() == ProjectType.PRJ_KROVAK)
        {
            // 垂直拟合文件，不存在时从assets复制
            tagVerticalTransformParameter verticalTransformParameter = coordSysPara.getVerticalParameter();
            // The geoid path is set before the file is checked, so the parameter names the file
            // even if the copy below fails.
            String strFile = ProjectManager.getInstance().getProjectPath() + "/" + "CR-2005_v1005_2.gsf";
            verticalTransformParameter.setGeoidFile(strFile);

            File grdFile = new File(strFile);
            // Because of the short-circuit, copyAssets runs only when the file is missing; if that
            // copy fails, any partly written file is deleted.
            if (!grdFile.exists() && !StorageUtils.copyAssets(AppHelper.currentActivity, "CR-2005_v1005_2.gsf", strFile))
            {
                grdFile.delete();
            }

            // 平面网格转换文件，不存在时从assets复制
            tagHorizontalTransformParameter horizontalTransformParameter = coordSysPara.getHorizontalParameter();
            strFile = ProjectManager.getInstance().getProjectPath() + "/" + "CzechJtskGrid.gsb";
            horizontalTransformParameter.setGridFile(strFile);
            grdFile = new File(strFile);
            if (!grdFile.exists() && !StorageUtils.copyAssets(AppHelper.currentActivity, "CzechJtskGrid.gsb", strFile))
            {
                grdFile.delete();
            }
        }
    }

    /**
     * Builds a new parameter object from the template fields; the result depends on
     * ProjectManager's current project path for grid and geoid files.
     */
    public tagCoordinateSystemParameter toCoordinateSystemParameter()
    {
        tagCoordinateSystemParameter coordSysPara = new tagCoordinateSystemParameter();

        coordSysPara.setProjectionName(projectionName);
        coordSysPara.setName(coordSystemName);

        tagEllipsoidParameter ellipsoidParameter = coordSysPara.getEllipsoidParameter();
        // Names the library may not know are changed to the names it expects, e.g. "WGS_1984"
        // becomes "WGS-84" and "Clarke 1866" becomes "clarke66"; any other name is passed on
        // unchanged.
        if(ellipsoidName.equals("WGS84") || ellipsoidName.equals("WGS_1984"))
        {
            ellipsoidParameter.setName("WGS-84");
        }
        else if(ellipsoidName.equals("GRS 1980") || ellipsoidName.equals("GRS_1980"))
        {
            ellipsoidParameter.setName("GRS80");
        }
        else if(ellipsoidName.equals("Everest 1830 (1937 Adjustment)"))
        {
            ellipsoidParameter.setName("Everest-1830(1937 Adjustment)");
        }
        else if(ellipsoidName.equals("Everest 1830_1975 Definition"))
        {
            ellipsoidParameter.setName("Everest-1830(1975 Definition)");
        }
        else if(ellipsoidName.equals("Clarke 1866"))
        {
            ellipsoidParameter.setName("clarke66");
        }
        else
        {
            ellipsoidParameter.setName(ellipsoidName);
        }
        ellipsoidParameter.setSemiMajorAxis(ellipsoidSemiMajor);
        ellipsoidParameter.setSemiMinorAxis(ellipsoidSemiMinor);

        coordSysPara.setEllipsoidParameter(ellipsoidParameter);

        tagProjectParameter projectParameter = coordSysPara.getProjectParameter();

        // The int type is stored first, so stereographic names not matched below keep the plain
        // PRJ_STEREA type.
        projectParameter.setProjectType(ProjectType.fromValue(projectionType));

        // The 1970 and 1930 variants are told apart by projection name, and the TransDatRo source
        // version gives the version number: 1.02 is 0, 1.03 is 1 and 1.06 is 2.
        if (projectionType == ProjectType.PRJ_STEREA.getValue())
        {
            // 罗马尼亚 1930 或1970，按“TransDatRo”源代码版本区分
            if (projectionName.equals("Stereographic 1970 TransDatRo Source Code 1.02"))
            {
                projectParameter.setProjectType(ProjectType.ProjectType_Romania_70);
                projectParameter.setTransDatRoVersion(0);
            }
            else if (projectionName.equals("Stereographic 1930 TransDatRo Source Code 1.02"))
            {
                projectParameter.setProjectType(ProjectType.ProjectType_Romania_30);
                projectParameter.setTransDatRoVersion(0);
            }
            else if (projectionName.equals("Stereographic 1970 TransDatRo Source Code 1.03"))
            {
                projectParameter.setProjectType(ProjectType.ProjectType_Romania_70);
                projectParameter.setTransDatRoVersion(1);
            }
            else if (projectionName.equals("Stereographic 1930 TransDatRo Source Code 1.03"))
            {
                projectParameter.setProjectType(ProjectType.ProjectType_Romania_30);
                projectParameter.setTransDatRoVersion(1);
            }
            else if (projectionName.equals("Stereographic 1970 TransDatRo Source Code 1.06"))
            {
                projectParameter.setProjectType(ProjectType.ProjectType_Romania_70);
                projectParameter.setTransDatRoVersion(2);
            }
            else if (projectionName.equals("Stereographic 1930 TransDatRo Source Code 1.06"))
            {
                projectParameter.setProjectType(ProjectType.ProjectType_Romania_30);
                projectParameter.setTransDatRoVersion(2);
            }
        }

        projectParameter.setCentralMeridian(centralMeridian);       // 中央子午线
        projectParameter.setOriginLatitude(latitudeOfOrigin);      // 纬度起算
        projectParameter.setFalseEasting(falseEasting);
        projectParameter.setFalseNorthing(falseNorthing);
        projectParameter.setScale(scaleFactor);
        projectParameter.setStandardParallel1(standardParallel1);
        projectParameter.setStandardParallel2(standardParallel2);
        projectParameter.setAzimuth(azimuth);
        projectParameter.setGridAngle(rectifiedAngle);
        // Mode 1 is set only when both file names match exactly; applyKrovakGridFiles also needs a
        // Krovak projection before it acts on this mode.
        if( horizontalGridFileName.equals("CzechJtskGrid.gsb") &&
            verticalGridFileName.equals("CR-2005_v1005_2.gsf"))
            projectParameter.setGridFileMode(1);
        else
            projectParameter.setGridFileMode(0);

        coordSysPara.setProjectParameter(projectParameter);

        // 大地基准转换
        tagDatumTransformParameter datumParameter = coordSysPara.getDatumParameter();
        if (!useDatumTransform)
        {
            // 不进行大地基准转换
            datumParameter.setType(DatumType.TYPE_DATUM_NULL);
        }
        else
        {
            // A value outside 0 to 4 leaves the datum type as the new parameter object created it.
            if (datumTransformType == 0)
                datumParameter.setType(DatumType.TYPE_DATUM_BURSA);
            else
            if (datumTransformType == 1)
                datumParameter.setType(DatumType.TYPE_DATUM_BURSA_ORIGIN);
            else
            if (datumTransformType == 2)
                datumParameter.setType(DatumType.TYPE_DATUM_HELMERT);
            else
            if (datumTransformType == 3)
                datumParameter.setType(DatumType.TYPE_DATUM_HELMERT_ORIGIN);
            else
            if (datumTransformType == 4)
                datumParameter.setType(DatumType.TYPE_DATUM_MOLODENSKY);
        }

        // The shift, rotation and scale values are copied even when no datum transform is used.
        datumParameter.setDx(datumShiftX);
        datumParameter.setDy(datumShiftY);
        datumParameter.setDz(datumShiftZ);
        // Each rotation is divided by 3600, e.g. 3.6 becomes 0.001.
        datumParameter.setRx(datumRotationX / 3600);
        datumParameter.setRy(datumRotationY / 3600);
        datumParameter.setRz(datumRotationZ / 3600);
        datumParameter.setScale(datumScale / 1000000);

        coordSysPara.setDatumParameter(datumParameter);

        // 平面转换信息
        tagHorizontalTransformParameter horizontalTransformParameter = coordSysPara.getHorizontalParameter();
        horizontalTransformParameter.setType(HorizontalTransformType.fromValue(horizontalTransformType));
        horizontalTransformParameter.setNorthOffset(this.offsetX);
        horizontalTransformParameter.setEastOffset(this.offsetY);
        horizontalTransformParameter.setRotation(this.offsetZ);
        horizontalTransformParameter.setScale(this.horizontalScale);
        horizontalTransformParameter.setOriginNorth(this.horizontalRotationX);
        horizontalTransformParameter.setOriginEast(this.horizontalRotationY);
        coordSysPara.setHorizontalParameter(horizontalTransformParameter);

        // 垂直转换有关信息
        if(!verticalGridFileName.isEmpty())
        {
            // An empty name leaves the geoid file unset; otherwise the name is resolved inside the
            // project folder.
            coordSysPara.getVerticalParameter().setGeoidFile(ProjectManager.getInstance().getProjectPath() +"/" + this.verticalGridFileName);
        }

        // 平面转换有关信息
        if(!horizontalGridFileName.isEmpty())
        {
            coordSysPara.getHorizontalParameter().setGridFile(ProjectManager.getInstance().getProjectPath() +"/" + this.horizontalGridFileName);
        }

        // 自动导入捷克转换文件
        applyKrovakGridFiles(coordSysPara);

        return coordSysPara;
    }
}
