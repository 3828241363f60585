/*
 * Holds the road stakeout settings in a lazily created shared instance stored in
 * ConfigRoadStakeout.ini under the project config folder, through one IniFile kept for the
 * object's life. load calls reset first, which restores only the stake-type interval, normal
 * length and section display settings. If the file cannot be loaded, load returns false at that
 * point. On success it overwrites the persisted fields from their keys, and save writes the same
 * keys back with a fixed version string. Several getters adjust what they return. Intervals below
 * a small threshold fall back to defaults, the point stakeout switch reads off on TPS devices, and
 * the triangle display flag is exposed inverted.
 */
package com.melvilor.project.config;

import com.melvilor.base.AppHelper;
import com.melvilor.base.IniFile;
import com.melvilor.base.TextUtil;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.project.ProjectManager;
import com.melvilor.survey.triangle.TriangleNetModel;

public class RoadStakeoutConfig {
	private static RoadStakeoutConfig instance = null;

	/*
	 * 放样类型
	 */
	private RoadStakeType				roadStakeType;

	//	保存添桩坐标 至点
	private boolean 			saveAddPegToStakeList;	
	
	//	选点放样是否激活
	private boolean				stakeoutEnabled;

	//	选点放样 - 点目标索引号
	private int					pointTargetIndex;
	//	选点放样 - 点目标里程
	private double				pointTargetMileage;
	//	选点放样 - 目标横距
	private double				pointTargetOffset;
	
	//	线路放样  线路左偏距
	private double				roadLeftOffset;
	//	线路放样  线路右偏距
	private double				roadRightOffset;	
	
	//	逐渐放样 - 目标里程
	private double				transectTargetMileage;
	//	逐渐放样 - 默认法线长
	private double				transectNormalLength;	

	//	逐点放样 是否允许逆向放样
	private boolean				stakeoutForward;	

	//    算桩类型
	private MakeType makeType;
	//    放样、定标间隔
	private double				mileageInterval;

	//	限制立交高程
	private boolean				usedElevationControl;
	//	曲面名称
	private String 				elevationControlName;
	//	曲面文件路径
	private String 				elevationControlFilePath;

	//	是否显示全部三角网
	private boolean				displayAllTriangle;

	//	线路放样 - 路面厚度
	private double				roadThicknessHeight;

	//	线路放样 - 算桩间隔
	private double				roadPileInterval;
	
	// 线路放样 - 边坡采集间隔
	private double				conicalSlopeInterval;
	
	private boolean				includeKeyPoint;
	
	//	是否显示所有交点横断面
	private boolean				displayAllCrossSection;
	
	//	显示整条线路横断面
	private boolean				displayAllRoadSection;
	
	/**
	 * Serves both load and save, so save sets its keys on the same object that the last load
	 * filled.
	 */
	private IniFile						iniFile;

	public RoadStakeoutConfig() {
		roadStakeType = RoadStakeType.ROAD_STAKE_TYPE_WAY;
		saveAddPegToStakeList = true;
		
		// Neither load nor save reads or writes this flag, so it starts false in each new instance
		// and lasts only for the session.
		stakeoutEnabled = false;

		// Stays at -1 until a value is loaded from the file.
		pointTargetIndex = -1;
		pointTargetMileage = 0.0;
		pointTargetOffset = 0.0;
		roadLeftOffset = 0.0;
		roadRightOffset = 0.0;
		
		transectTargetMileage = 0.0;
		// The constructor and reset both use 50, and load passes 50.0 along with its key.
		transectNormalLength = 50.0;
	
		stakeoutForward = true;
		
		makeType = MakeType.MAKE_TYPE_INTEGRAL_MARK;
		// The constructor and reset use 50, but load passes 20.0 along with the key, so the
		// default used at load time differs from the one reset sets.
		mileageInterval = 50;

		usedElevationControl = false;
		elevationControlName = "";
		elevationControlFilePath = "";
		
		displayAllTriangle = false;
		
		roadThicknessHeight = 0.0;
		
		roadPileInterval = 10.0;
		
		conicalSlopeInterval = 1.0;

		includeKeyPoint = false;
		
		displayAllCrossSection = false;
		
		displayAllRoadSection = false;
		
		iniFile = new IniFile();
	}

	public static RoadStakeoutConfig getInstance() {
		if (instance == null) {
			instance = new RoadStakeoutConfig();
		}

		return instance;
	}

	public void setMileageInterval(double mileageInterval) {
		this.mileageInterval = mileageInterval;
	}

	public void setRoadLeftOffset(double roadLeftOffset) {
		this.roadLeftOffset = roadLeftOffset;
	}

	public void setRoadPileInterval(double roadPileInterval) {
		this.roadPileInterval = roadPileInterval;
	}

	public void setRoadRightOffset(double roadRightOffset) {
		this.roadRightOffset = roadRightOffset;
	}

	public void setRoadStakeType(RoadStakeType roadStakeType) {
		this.roadStakeType = roadStakeType;
	}

	public void setRoadThicknessHeight(double roadThicknessHeight) {
		this.roadThicknessHeight = roadThicknessHeight;
	}

	public void setSaveAddPegToStakeList(boolean saveAddPegToStakeList) {
		this.saveAddPegToStakeList = saveAddPegToStakeList;
	}

	public void setStakeoutForward(boolean stakeoutForward) {
		this.stakeoutForward = stakeoutForward;
	}

	public void setPointTargetOffset(double pointTargetOffset) {
		this.pointTargetOffset = pointTargetOffset;
	}

	public void setTransectNormalLength(double transectNormalLength) {
		this.transectNormalLength = transectNormalLength;
	}

	public void setUsedElevationControl(boolean usedElevationControl) {
		this.usedElevationControl = usedElevationControl;
	}

	public double getConicalSlopeInterval() {
		// Values below 0.0001, zero or negative, read as 1.0. For example, a stored 0 gives 1.0
		// and 0.5 gives 0.5.
		return (conicalSlopeInterval < 0.0001) ? 1.0 : conicalSlopeInterval;
	}

	public TriangleNetModel getElevationControl() {
		// Builds a fresh model on each call from the stored name and path, so changing the
		// returned object does not change the config.
		TriangleNetModel triangleNetModel = new TriangleNetModel();
		triangleNetModel.filePath = elevationControlFilePath;
		triangleNetModel.surfaceName = elevationControlName;

		return triangleNetModel;
	}

	public MakeType getMakeType() {
		return makeType;
	}

	public double getMileageInterval() {
		return mileageInterval;
	}

	public double getRoadLeftOffset() 
	{
		return roadLeftOffset;
	}

	public double getRoadPileInterval() 
	{
		// Values below 0.0001 read as 10. For example, a stored 0 gives 10, while 2.5 gives 2.5.
		return (roadPileInterval < 0.0001) ? 10 : roadPileInterval;
	}

	public double getRoadRightOffset() 
	{
		return roadRightOffset;
	}

	public RoadStakeType getRoadStakeType() {
		return roadStakeType;
	}

	public double getRoadThicknessHeight() {
		return roadThicknessHeight;
	}

	public double getPointTargetOffset() {
		return pointTargetOffset;
	}

	public double getTransectNormalLength() {
		return transectNormalLength;
	}

	/**
	 * Leaves the stake type, targets, offsets, elevation control, triangle and key-point flags,
	 * and the pile and slope intervals untouched, so a failed load keeps their earlier values.
	 */
	public void reset() 
	{
		makeType = MakeType.MAKE_TYPE_INTEGRAL_MARK;
		mileageInterval = 50;

		transectNormalLength = 50;
		
		displayAllCrossSection = false;
		
		displayAllRoadSection = false;
	}

	public boolean isStakeoutEnabled() 
	{
		// On a TPS device, point-selection stakeout always reads as off, whatever was set.
		if(AppHelper.isTpsDevice())
			return false;
		else
			return stakeoutEnabled;
	}

	public boolean isHideAllTriangle() {
		// The stored flag means display, so hiding is its negation; setHideAllTriangle inverts it
		// back the same way.
		return !displayAllTriangle;
	}

	public boolean isIncludeKeyPoint()
	{
		return includeKeyPoint;
	}
	
	public boolean isStakeoutForward() {
		return stakeoutForward;
	}

	public boolean isUsedElevationControl() {
		return usedElevationControl;
	}

	public boolean load() {
		reset();

		String pathName = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigRoadStakeout.ini";

		if (!iniFile.load(pathName)) {
			return false;
		}

		iniFile.getString("[Version]");

		// The stake mode is stored as the enum's integer value and restored with fromValue.
		roadStakeType = RoadStakeType.fromValue(iniFile.getInt("[RoadStakeMode]"));

		saveAddPegToStakeList = iniFile.getBoolean("[SaveAddPegToStakeList]", true);
		
		pointTargetIndex = iniFile.getInt("[PointTargetIndex]");

		pointTargetMileage = iniFile.getDouble("[PointTargetMileage]");

		pointTargetOffset = iniFile.getDouble("[PointTargetOffset]");

		roadLeftOffset = iniFile.getDouble("[RoadLeftOffset]");

		roadRightOffset = iniFile.getDouble("[RoadRightOffset]");

		// The key carries a "b" prefix, and save writes the same spelling; the two must match for
		// the setting to round-trip.
		stakeoutForward = iniFile.getBoolean("[bStakeoutForward]", true);

		transectTargetMileage = iniFile.getDouble("[TransectTargetMileage]");

		transectNormalLength = iniFile.getDouble("[TransectNormalLength]", 50.0);

		usedElevationControl = iniFile.getBoolean("[UsedElevationControl]");

		elevationControlName = iniFile.getString("[ElevationControlName]");

		elevationControlFilePath = iniFile.getString("[ElevationControlFilePath]");

		displayAllTriangle = iniFile.getBoolean("[DisplayAllTriangle]");

		roadThicknessHeight = iniFile.getDouble("[RoadThicknessHeight]");

		makeType = MakeType.fromValue(iniFile.getInt("[MakeType]"));

		mileageInterval = iniFile.getDouble("[MileageInterval]", 20.0);
		
		roadPileInterval = iniFile.getDouble("[RoadPileInterval]", 10.0);
		
		conicalSlopeInterval = iniFile.getDouble("[ConicalSlopeInterval]", 1.0);

		includeKeyPoint = iniFile.getBoolean("[IncludeKeyPoint]");
		
		displayAllCrossSection = iniFile.getBoolean("[DisplayAllCrossSection]");

		displayAllRoadSection  = iniFile.getBoolean("[DisplayAllRoadSection]");
		
		return true;
	}

	public boolean save() {
		String pathName = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigRoadStakeout.ini";

		iniFile.setString("[Version]", "V1.0.0");

		iniFile.setInt("[RoadStakeMode]", roadStakeType.getValue());

		iniFile.setInt("[PointTargetIndex]", pointTargetIndex);

		iniFile.setBoolean("[SaveAddPegToStakeList]", saveAddPegToStakeList);

		iniFile.setDouble("[PointTargetMileage]", pointTargetMileage);

		iniFile.setDouble("[PointTargetOffset]", pointTargetOffset);

		iniFile.setDouble("[RoadLeftOffset]", roadLeftOffset);

		iniFile.setDouble("[RoadRightOffset]", roadRightOffset);

		iniFile.setBoolean("[bStakeoutForward]", stakeoutForward);

		iniFile.setDouble("[TransectTargetMileage]", transectTargetMileage);

		iniFile.setDouble("[TransectNormalLength]", transectNormalLength);

		iniFile.setBoolean("[UsedElevationControl]", usedElevationControl);

		iniFile.setString("[ElevationControlName]", elevationControlName);

		iniFile.setString("[ElevationControlFilePath]", elevationControlFilePath);

		iniFile.setBoolean("[DisplayAllTriangle]", displayAllTriangle);

		iniFile.setDouble("[RoadThicknessHeight]", roadThicknessHeight);

		iniFile.setInt("[MakeType]", makeType.getValue());

		// These two intervals go through TextUtil.formatDouble and are written as strings, while
		// the slope interval and the other doubles use setDouble.
		iniFile.setString("[MileageInterval]", TextUtil.formatDouble(mileageInterval));

		iniFile.setString("[RoadPileInterval]", TextUtil.formatDouble(roadPileInterval));

		iniFile.setDouble("[ConicalSlopeInterval]", conicalSlopeInterval);

		iniFile.setBoolean("[IncludeKeyPoint]", includeKeyPoint);
		
		iniFile.setBoolean("[DisplayAllCrossSection]", displayAllCrossSection);

		iniFile.setBoolean("[DisplayAllRoadSection]", displayAllRoadSection);
		
		return iniFile.save(pathName);
	}

	public void setStakeoutEnabled(boolean stakeoutEnabled)
	{
		this.stakeoutEnabled = stakeoutEnabled;
	}

	public void setConicalSlopeInterval(double slopeInterval)
	{
		this.conicalSlopeInterval = slopeInterval;
	}

	public void setElevationControl(TriangleNetModel model) {
		// Only the name and path are stored; any other data in the model is not kept.
		elevationControlName = model.surfaceName;
		elevationControlFilePath = model.filePath;
	}

	public void setHideAllTriangle(boolean hideAllTriangle) {
		// Stored inverted: passing true for hide sets display to false.
		displayAllTriangle = !hideAllTriangle;
	}

	public void setIncludeKeyPoint(boolean includeKeyPoint) {
		this.includeKeyPoint = includeKeyPoint;
	}
	
	public void setMakeType(MakeType makeType) {
		this.makeType = makeType;
	}
}
