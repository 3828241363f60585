/*
 * Turns the live survey and stakeout state into the text of one display item, usually
 * "label:value" and sometimes a direction word with an unsigned value. getDisplayText is the entry
 * point. It may swap the delta items with the TPS front/back and left/right items, and it answers
 * ":?" on non-TPS devices when the location source is not valid. It resolves receiver,
 * total-station and last-point items itself and sends stakeout items to one private format*Item
 * method, chosen by the work mode from SurveyManager. Each of those methods reads its own mode's
 * singleton controller, converts meters with the project length unit and keys on the enum ordinal.
 * getTargetPoint and getAngleDifferenceText hold the mode-based target lookup that the formatters
 * reuse through the shared instance.
 */
package com.melvilor.survey.display;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.MileageType;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.custom.DrawAzimuthView;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.ReferenceLocation;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.lineroadlib.tagPolylineItem;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.RailwayStakeoutConfig;
import com.melvilor.project.config.RoadStakeoutConfig;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.OffsetPointCorrectConfig;
import com.melvilor.software.settings.PointPairRecord;
import com.melvilor.software.settings.TpsAntennaSettings;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsOrientationSettings;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.curve.CurveDesign;
import com.melvilor.survey.curve.StakeoutCurveController;
import com.melvilor.survey.electric.ElectricLineStakeout;
import com.melvilor.survey.electric.ElectricStakeout;
import com.melvilor.survey.electric.StakeoutDisplay;
import com.melvilor.survey.piling.PilingStakeoutManager;
import com.melvilor.survey.railway.RailwayStakeManager;
import com.melvilor.survey.railway.SkewObject;
import com.melvilor.survey.road.RoadManager;
import com.melvilor.survey.road.RoadSectionItem;
import com.melvilor.survey.stakeout.LineStakeout;
import com.melvilor.survey.stakeout.StakeoutController;
import com.melvilor.survey.stakeout.ElementStakeoutController;
import com.melvilor.survey.stakeout.StakeoutManager;
import com.melvilor.survey.triangle.StakeTriangleController;
import com.melvilor.survey.triangle.TriangleNetModel;
import app.cad.entity.GeometryCalculator;
import app.cad.entity.PlaneEquation;
import app.cad.entity.PointEntity;
import app.survey.config.AntennaHeight;
import survey.geometry.SurveyMode;

import java.util.ArrayList;

public class DisplayItemFormatter
{
	/**
	 * Shared formatter, created on the first getInstance call. The format*Item methods reach
	 * getTargetPoint through it rather than through this.
	 */
	private static DisplayItemFormatter instance;

	/**
	 * Formats catch-point stakeout items from StakeoutManager's result. Unlike most siblings it
	 * returns a bare "?" when there is no result, and "" for ordinals it does not handle. Ordinals
	 * 101 to 103 return "?" when the work mode yields no target point. Ordinal 85 returns "" when
	 * the height difference is within 0.0001 of zero, because its break leaves both switches and
	 * reaches the final empty return.
	 */
	private String formatCatchPointItem(DisplayItemType itemType) {
		tagStakeResult stakeResult = StakeoutManager.getInstance().getStakeResult();
		String strValue = "?";
		// Without a stake result, only the target item and the four TPS azimuth and distance items
		// go on. Any case those items reach has to take its value from the target point or the
		// station, not from stakeResult.
		if (stakeResult == null && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TARGET && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH
				&& itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH_DIFF && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DISTANCE
				&& itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DISTANCE_3D) {
			return "?";
		}
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		// The ordinal is compared with fixed numbers, so inserting or reordering constants in
		// DisplayItemType changes which value every formatter shows for an item.
		int index = itemType.ordinal();
		switch (index) {
		case 65:
			// Plain stake distance converted from meters into the project length unit. For
			// example, 10 m in a foot project shows the foot value.
			return TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDistance()));
		case 84:
			// Grade in percent: height difference over distance, times 100. A distance within
			// 0.0001 of zero yields 0 instead of dividing. A rise of 0.5 over 10 gives 0.05 × 100
			// = 5. The ratio is unitless, so no unit conversion applies.
			return TextUtil.formatDouble((Math.abs(stakeResult.getDistance()) > 0.0001 ? stakeResult.getDeltaHeight() / stakeResult.getDistance() : 0.0) * 100.0);
		case 85:
			if (Math.abs(stakeResult.getDeltaHeight()) > 0.0001) {
				// Run per unit rise, distance over height difference, unitless: 10 over 0.5 gives
				// 20.
				return TextUtil.formatDouble(stakeResult.getDistance() / stakeResult.getDeltaHeight());
			}
			break;
		default:
			switch (index) {
			case 72:
				return TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDesignHeight()));
			case 34:
			{
				AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
				double dAzimuth = stakeResult.getAzimuth();
				// In direction prompt mode the azimuth is shown relative to the live heading and
				// moved into (0, 360] when not positive. Azimuth 30 with heading 350 gives -320,
				// then 40, and a difference of exactly 0 becomes 360. Otherwise the corrected
				// azimuth replaces the raw one only when that setting is on.
				if (StakeoutSettings.getInstance().shouldPromptDirection()) {
					double dRelative = stakeResult.getAzimuth() - LiveLocationCache.getInstance().getHeadingValue();
					dAzimuth = !(dRelative > 0.0) ? dRelative + 360.0 : dRelative;
				} else if (StakeoutSettings.getInstance().isCorrectedAzimuth()) {
					dAzimuth = stakeResult.getCorrectedAzimuth();
				}
				return angleFormat.formatWithMode(dAzimuth);
			}
			case 99:
				// Slope length from horizontal distance and height difference by Pythagoras: 6 and
				// 8 give 10 before unit conversion.
				return TextUtil.formatDouble(unitType.fromMeters(Math.sqrt(stakeResult.getDistance() * stakeResult.getDistance() + stakeResult.getDeltaHeight() * stakeResult.getDeltaHeight())));
			case 105:
			{
				// Reverse bearing relative to the heading, azimuth minus 180 minus heading, passed
				// to formatWithMode without wrapping. Azimuth 200 with heading 10 gives 10.
				double dAzimuth = stakeResult.getAzimuth() - 180.0 - LiveLocationCache.getInstance().getHeadingValue();
				return ProjectManager.getInstance().getAngleFormat().formatWithMode(dAzimuth);
			}
			case 101:
			{
				// getTargetPoint depends on the work mode, so this catch-point branch uses
				// whatever StakeoutManager reports as its stake point. The "?" stays when it is
				// null.
				PointEntity targetPoint = getInstance().getTargetPoint();
				if (targetPoint != null) {
					PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
					// Plan azimuth from the TPS orientation station to the target, with x and y
					// used as the two plan axes, formatted plainly to one place by formatPlain.
					double dAzimuth = NumberParser.calcAzimuth(stationPoint.x, stationPoint.y, targetPoint.x, targetPoint.y);
					strValue = ProjectManager.getInstance().getAngleFormat().formatPlain(dAzimuth, AngleFormat.MODE_DEFAULT, 1);
				}
				break;
			}
			case 104:
				return getAngleDifferenceText();
			case 102:
			{
				PointEntity targetPoint = getInstance().getTargetPoint();
				if (targetPoint != null) {
					PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
					// Horizontal distance from station to target over x and y only. The next case
					// adds z for the spatial distance.
					strValue = TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance(stationPoint.x, stationPoint.y, targetPoint.x, targetPoint.y)));
				}
				break;
			}
			case 103:
			{
				PointEntity targetPoint = getInstance().getTargetPoint();
				if (targetPoint != null) {
					PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
					strValue = TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance3D(stationPoint.x, stationPoint.y, stationPoint.z, targetPoint.x, targetPoint.y, targetPoint.z)));
				}
				break;
			}
			case 67:
				// With corrected azimuth on, the corrected north delta replaces the plain one.
				// Ordinals 122 and 123 always show the plain deltas, whatever that setting is.
				return StakeoutSettings.getInstance().isCorrectedAzimuth() ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCorrectedDeltaNorth()))
						: TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaNorth()));
			case 68:
				return StakeoutSettings.getInstance().isCorrectedAzimuth() ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCorrectedDeltaEast()))
						: TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaEast()));
			case 69:
				return TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaHeight()));
			case 73:
				// Same magnitude as ordinal 69 with the sign flipped, so a height difference of
				// 0.3 shows -0.3 here.
				return TextUtil.formatDouble(unitType.fromMeters(-stakeResult.getDeltaHeight()));
			case 122:
				return TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaNorth()));
			case 123:
				return TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaEast()));
			default:
				return "";
			}
			return strValue;
		}
		return "";
	}

	/**
	 * Formats curve-stakeout items from StakeoutCurveController. Every path ends in the single
	 * return of strValue, so missing data and unknown ordinals both show "?". With no result,
	 * items other than the target, target peg and TPS items get the over-mileage text in angle
	 * brackets.
	 */
	private String formatCurveItem(DisplayItemType itemType) {
		tagStakeResult stakeResult = StakeoutCurveController.getInstance().getStakeResult();
		if (stakeResult == null && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TARGET && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TARGET_PEG
				&& itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH_DIFF
				&& itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DISTANCE && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DISTANCE_3D) {
			return TextUtil.format2("<%s>", AppHelper.getStringById(R.string.string_stakeout_mileage_over));
		}
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		int index = itemType.ordinal();
		String strValue = "?";
		switch (index) {
		case 65:
			strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDistance()));
			break;
		case 84:
			// Same grade rule as the other formatters. Here a tiny distance still gives a shown 0,
			// while a tiny height difference in the next case leaves "?".
			strValue = TextUtil.formatDouble((Math.abs(stakeResult.getDistance()) > 0.0001 ? stakeResult.getDeltaHeight() / stakeResult.getDistance() : 0.0) * 100.0);
			break;
		case 85:
			if (Math.abs(stakeResult.getDeltaHeight()) > 0.0001) {
				strValue = TextUtil.formatDouble(stakeResult.getDistance() / stakeResult.getDeltaHeight());
			}
			break;
		default:
			switch (index) {
			case 63:
			{
				// The target label is the current design's name, and "?" stays when no design is
				// loaded.
				CurveDesign design = StakeoutCurveController.getInstance().getCurrentDesign();
				if (design != null) {
					strValue = design.name;
				}
				break;
			}
			case 72:
				strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDesignHeight()));
				break;
			case 34:
			{
				AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
				// Same heading-relative or corrected azimuth selection as in formatCatchPointItem,
				// stored in strValue instead of returned.
				double dAzimuth = stakeResult.getAzimuth();
				if (StakeoutSettings.getInstance().shouldPromptDirection()) {
					double dRelative = stakeResult.getAzimuth() - LiveLocationCache.getInstance().getHeadingValue();
					dAzimuth = !(dRelative > 0.0) ? dRelative + 360.0 : dRelative;
				} else if (StakeoutSettings.getInstance().isCorrectedAzimuth()) {
					dAzimuth = stakeResult.getCorrectedAzimuth();
				}
				strValue = angleFormat.formatWithMode(dAzimuth);
				break;
			}
			case 99:
				strValue = TextUtil.formatDouble(unitType.fromMeters(Math.sqrt(stakeResult.getDistance() * stakeResult.getDistance() + stakeResult.getDeltaHeight() * stakeResult.getDeltaHeight())));
				break;
			case 105:
			{
				// Reverse bearing: azimuth - 180 - heading. For example, 90 with heading 0 shows
				// -90 in formatWithMode's notation.
				double dAzimuth = stakeResult.getAzimuth() - 180.0 - LiveLocationCache.getInstance().getHeadingValue();
				strValue = ProjectManager.getInstance().getAngleFormat().formatWithMode(dAzimuth);
				break;
			}
			case 101:
			{
				// TPS azimuth to the curve's current stake node. getTargetPoint builds it from the
				// node's north, east and height.
				PointEntity targetPoint = getInstance().getTargetPoint();
				if (targetPoint != null) {
					PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
					double dAzimuth = NumberParser.calcAzimuth(stationPoint.x, stationPoint.y, targetPoint.x, targetPoint.y);
					strValue = ProjectManager.getInstance().getAngleFormat().formatPlain(dAzimuth, AngleFormat.MODE_DEFAULT, 1);
				}
				break;
			}
			case 104:
				strValue = getAngleDifferenceText();
				break;
			case 102:
			{
				PointEntity targetPoint = getInstance().getTargetPoint();
				if (targetPoint != null) {
					PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
					strValue = TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance(stationPoint.x, stationPoint.y, targetPoint.x, targetPoint.y)));
				}
				break;
			}
			case 103:
			{
				PointEntity targetPoint = getInstance().getTargetPoint();
				if (targetPoint != null) {
					PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
					strValue = TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance3D(stationPoint.x, stationPoint.y, stationPoint.z, targetPoint.x, targetPoint.y, targetPoint.z)));
				}
				break;
			}
			case 67:
				strValue = StakeoutSettings.getInstance().isCorrectedAzimuth() ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCorrectedDeltaNorth()))
						: TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaNorth()));
				break;
			case 68:
				strValue = StakeoutSettings.getInstance().isCorrectedAzimuth() ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCorrectedDeltaEast()))
						: TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaEast()));
				break;
			case 69:
				strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaHeight()));
				break;
			case 73:
				strValue = TextUtil.formatDouble(unitType.fromMeters(-stakeResult.getDeltaHeight()));
				break;
			case 122:
				strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaNorth()));
				break;
			case 123:
				strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaEast()));
				break;
			case 64:
				// An offset at or above 1.0E9 is treated as out of range, and the mileage is then
				// replaced by the over-mileage text. The offset items just below use the same
				// limit.
				strValue = stakeResult.getOffset() < 1.0E9 ? SystemConfig.getInstance().getMileageType().format(stakeResult.getMileage())
						: AppHelper.getStringById(R.string.string_stakeout_mileage_over);
				break;
			case 66:
			case 80:
				// Ordinals 66 and 80 show the same offset value in this mode.
				strValue = stakeResult.getOffset() < 1.0E9 ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getOffset()))
						: AppHelper.getStringById(R.string.string_stakeout_mileage_over);
				break;
			case 78:
			{
				// Name of the current stake node on the curve; "?" when none is selected.
				tagStakeNode stakeNode = StakeoutCurveController.getInstance().getCurrentStakeNode();
				if (stakeNode != null) {
					strValue = stakeNode.getName();
				}
				break;
			}
			default:
				switch (index) {
				case 79:
				{
					tagStakeNode stakeNode = StakeoutCurveController.getInstance().getCurrentStakeNode();
					// Along-curve distance from the current node, result mileage minus node
					// mileage. It is shown only with a node, an offset below 1.0E9 and a node
					// mileage below 1.0E9 in absolute value. At mileage 512.4 with the node at 500
					// this is 12.4.
					if (stakeNode != null && stakeResult.getOffset() < 1.0E9 && Math.abs(stakeNode.getMileage()) < 1.0E9) {
						strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getMileage() - stakeNode.getMileage()));
					}
					break;
				}
				case 70:
					// Mileage run from the design's start station: 512.3 against a start of 500
					// gives 12.3, in the configured mileage style. The next case subtracts the
					// other way and gives -12.3. Both need a current design.
					if (StakeoutCurveController.getInstance().getCurrentDesign() != null) {
						strValue = SystemConfig.getInstance().getMileageType()
								.format(stakeResult.getMileage() - StakeoutCurveController.getInstance().getStartStation());
					}
					break;
				case 71:
					if (StakeoutCurveController.getInstance().getCurrentDesign() != null) {
						strValue = SystemConfig.getInstance().getMileageType()
								.format(StakeoutCurveController.getInstance().getStartStation() - stakeResult.getMileage());
					}
					break;
				default:
					break;
				}
				break;
			}
			break;
		}
		return strValue;
	}

	/**
	 * Formats angle-bisector stakeout items from ElectricStakeout. A missing result returns the
	 * bracketed over-mileage text for every item, including the name. Unmatched ordinals keep "?".
	 * Compared with the catch-point set it adds mileage, offsets, side and along distances and
	 * line mileages, and drops the grade, ratio, slope-length, reverse-bearing and TPS items.
	 */
	private String formatAngleBisectorItem(DisplayItemType itemType) {
		tagStakeResult stakeResult = ElectricStakeout.getInstance().getStakeResult();
		if (stakeResult == null) {
			return TextUtil.format2("<%s>", AppHelper.getStringById(R.string.string_stakeout_mileage_over));
		}
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		int index = itemType.ordinal();
		String strValue = "?";
		switch (index) {
		case 65:
			strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDistance()));
			break;
		default:
			switch (index) {
			case 63:
				// The target label comes from the stake result's own name, not from a selected
				// object.
				strValue = stakeResult.getName();
				break;
			case 72:
				strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDesignHeight()));
				break;
			case 34:
			{
				AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
				double dAzimuth = stakeResult.getAzimuth();
				// The heading-relative azimuth needs the live heading, so it changes with the
				// device's orientation even while the stake result is unchanged.
				if (StakeoutSettings.getInstance().shouldPromptDirection()) {
					double dRelative = stakeResult.getAzimuth() - LiveLocationCache.getInstance().getHeadingValue();
					dAzimuth = !(dRelative > 0.0) ? dRelative + 360.0 : dRelative;
				} else if (StakeoutSettings.getInstance().isCorrectedAzimuth()) {
					dAzimuth = stakeResult.getCorrectedAzimuth();
				}
				strValue = angleFormat.formatWithMode(dAzimuth);
				break;
			}
			default:
				switch (index) {
				case 67:
					strValue = StakeoutSettings.getInstance().isCorrectedAzimuth() ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCorrectedDeltaNorth()))
							: TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaNorth()));
					break;
				case 68:
					strValue = StakeoutSettings.getInstance().isCorrectedAzimuth() ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCorrectedDeltaEast()))
							: TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaEast()));
					break;
				case 69:
					strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaHeight()));
					break;
				case 73:
					strValue = TextUtil.formatDouble(unitType.fromMeters(-stakeResult.getDeltaHeight()));
					break;
				case 122:
					strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaNorth()));
					break;
				case 123:
					strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaEast()));
					break;
				case 64:
					// Mileage is shown only while the offset is below 1.0E9, and otherwise
					// replaced by the over-mileage text without brackets.
					strValue = stakeResult.getOffset() < 1.0E9 ? SystemConfig.getInstance().getMileageType().format(stakeResult.getMileage())
							: AppHelper.getStringById(R.string.string_stakeout_mileage_over);
					break;
				case 66:
				case 80:
					strValue = stakeResult.getOffset() < 1.0E9 ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getOffset()))
							: AppHelper.getStringById(R.string.string_stakeout_mileage_over);
					break;
				default:
					switch (index) {
					case 70:
					{
						// Mileage into the current stake line, result mileage minus the line's
						// start mileage. The next case gives what remains to its end, start plus
						// length minus result. A line starting at 100 with length 50, at mileage
						// 120, shows 20 and 30. A missing line keeps "?".
						tagPolylineItem polylineItem = ElectricStakeout.getInstance().getStakeLine();
						if (polylineItem != null) {
							strValue = SystemConfig.getInstance().getMileageType().format(stakeResult.getMileage() - polylineItem.getMileage());
						}
						break;
					}
					case 71:
					{
						tagPolylineItem polylineItem = ElectricStakeout.getInstance().getStakeLine();
						if (polylineItem != null) {
							strValue = SystemConfig.getInstance().getMileageType().format(polylineItem.getMileage() + polylineItem.getLength() - stakeResult.getMileage());
						}
						break;
					}
					case 82:
						// Side and along distances come straight from the result, converted to the
						// length unit, with no range check.
						strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getSideDistance()));
						break;
					case 83:
						strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getAlongDistance()));
						break;
					default:
						break;
					}
					break;
				}
				break;
			}
			break;
		}
		return strValue;
	}

	/**
	 * Formats electric-survey items from StakeoutDisplay. A missing result, or an offset above
	 * 1.0E9, returns the bracketed over-mileage text before any item is read. Unmatched ordinals
	 * keep "?". It has no grade, ratio, slope-length or line-mileage items, but it does have the
	 * reverse-bearing and TPS items.
	 */
	private String formatElectricSurveyItem(DisplayItemType itemType) {
		tagStakeResult stakeResult = StakeoutDisplay.getInstance().getStakeResult();
		if (stakeResult != null && !(stakeResult.getOffset() > 1.0E9)) {
			UnitType unitType = ProjectManager.getInstance().getLengthUnit();
			int index = itemType.ordinal();
			String strValue = "?";
			switch (index) {
			case 65:
				// Ordinals 65, 82 and 83 all convert a result distance into the project length
				// unit.
				strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDistance()));
				break;
			case 82:
				strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getSideDistance()));
				break;
			case 83:
				strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getAlongDistance()));
				break;
			default:
				switch (index) {
				case 63:
					strValue = stakeResult.getName();
					break;
				case 72:
					strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDesignHeight()));
					break;
				case 34:
				{
					AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
					double dAzimuth = stakeResult.getAzimuth();
					// Same relative-direction rule as the other formatters, written as an in-place
					// step: a non-positive difference gains 360, so -90 becomes 270.
					if (StakeoutSettings.getInstance().shouldPromptDirection()) {
						dAzimuth = stakeResult.getAzimuth() - LiveLocationCache.getInstance().getHeadingValue();
						if (!(dAzimuth > 0.0)) {
							dAzimuth += 360.0;
						}
					} else if (StakeoutSettings.getInstance().isCorrectedAzimuth()) {
						dAzimuth = stakeResult.getCorrectedAzimuth();
					}
					strValue = angleFormat.formatWithMode(dAzimuth);
					break;
				}
				default:
					switch (index) {
					case 105:
					{
						double dAzimuth = stakeResult.getAzimuth() - 180.0 - LiveLocationCache.getInstance().getHeadingValue();
						strValue = ProjectManager.getInstance().getAngleFormat().formatWithMode(dAzimuth);
						break;
					}
					case 101:
					{
						// In electric survey mode getTargetPoint has no branch, so it returns null
						// and the TPS target items stay "?".
						PointEntity targetPoint = getInstance().getTargetPoint();
						if (targetPoint != null) {
							PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
							double dAzimuth = NumberParser.calcAzimuth(stationPoint.x, stationPoint.y, targetPoint.x, targetPoint.y);
							strValue = ProjectManager.getInstance().getAngleFormat().formatPlain(dAzimuth, AngleFormat.MODE_DEFAULT, 1);
						}
						break;
					}
					case 104:
						strValue = getAngleDifferenceText();
						break;
					case 102:
					{
						PointEntity targetPoint = getInstance().getTargetPoint();
						if (targetPoint != null) {
							PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
							strValue = TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance(stationPoint.x, stationPoint.y, targetPoint.x, targetPoint.y)));
						}
						break;
					}
					case 103:
					{
						PointEntity targetPoint = getInstance().getTargetPoint();
						if (targetPoint != null) {
							PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
							strValue = TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance3D(stationPoint.x, stationPoint.y, stationPoint.z, targetPoint.x,
									targetPoint.y, targetPoint.z)));
						}
						break;
					}
					case 67:
						strValue = StakeoutSettings.getInstance().isCorrectedAzimuth() ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCorrectedDeltaNorth()))
								: TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaNorth()));
						break;
					case 68:
						strValue = StakeoutSettings.getInstance().isCorrectedAzimuth() ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCorrectedDeltaEast()))
								: TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaEast()));
						break;
					case 69:
						strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaHeight()));
						break;
					case 73:
						strValue = TextUtil.formatDouble(unitType.fromMeters(-stakeResult.getDeltaHeight()));
						break;
					case 122:
						strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaNorth()));
						break;
					case 123:
						strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaEast()));
						break;
					case 64:
						// After the guard above the offset is at most 1.0E9. This check still
						// replaces the value when the offset equals 1.0E9 exactly.
						strValue = stakeResult.getOffset() < 1.0E9 ? SystemConfig.getInstance().getMileageType().format(stakeResult.getMileage())
								: AppHelper.getStringById(R.string.string_stakeout_mileage_over);
						break;
					case 66:
					case 80:
						strValue = stakeResult.getOffset() < 1.0E9 ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getOffset()))
								: AppHelper.getStringById(R.string.string_stakeout_mileage_over);
						break;
					default:
						break;
					}
					break;
				}
				break;
			}
			return strValue;
		}
		return TextUtil.format2("<%s>", AppHelper.getStringById(R.string.string_stakeout_mileage_over));
	}

	/**
	 * Formats tower stakeout items from ElectricLineStakeout. It returns the bracketed
	 * over-mileage text without a result and "?" for unmatched ordinals. Its items are those of
	 * the angle-bisector formatter plus the reverse-bearing and TPS items. Line mileages come from
	 * the controller's current polyline item instead of a stake line.
	 */
	private String formatTowerItem(DisplayItemType itemType) {
		tagStakeResult stakeResult = ElectricLineStakeout.getInstance().getStakeResult();
		if (stakeResult == null) {
			return TextUtil.format2("<%s>", AppHelper.getStringById(R.string.string_stakeout_mileage_over));
		}
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		int index = itemType.ordinal();
		String strValue = "?";
		switch (index) {
		case 65:
			strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDistance()));
			break;
		default:
			switch (index) {
			case 63:
				strValue = stakeResult.getName();
				break;
			case 72:
				strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDesignHeight()));
				break;
			case 34:
			{
				AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
				double dAzimuth = stakeResult.getAzimuth();
				if (StakeoutSettings.getInstance().shouldPromptDirection()) {
					// A non-positive difference between azimuth and heading is lifted by 360, so
					// 10 against heading 40 gives 330.
					dAzimuth = stakeResult.getAzimuth() - LiveLocationCache.getInstance().getHeadingValue();
					if (!(dAzimuth > 0.0)) {
						dAzimuth += 360.0;
					}
				} else if (StakeoutSettings.getInstance().isCorrectedAzimuth()) {
					dAzimuth = stakeResult.getCorrectedAzimuth();
				}
				strValue = angleFormat.formatWithMode(dAzimuth);
				break;
			}
			default:
				switch (index) {
				case 105:
				{
					double dAzimuth = stakeResult.getAzimuth() - 180.0 - LiveLocationCache.getInstance().getHeadingValue();
					strValue = ProjectManager.getInstance().getAngleFormat().formatWithMode(dAzimuth);
					break;
				}
				case 101:
				{
					PointEntity targetPoint = getInstance().getTargetPoint();
					if (targetPoint != null) {
						PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
						double dAzimuth = NumberParser.calcAzimuth(stationPoint.x, stationPoint.y, targetPoint.x, targetPoint.y);
						strValue = ProjectManager.getInstance().getAngleFormat().formatPlain(dAzimuth, AngleFormat.MODE_DEFAULT, 1);
					}
					break;
				}
				case 104:
					strValue = getAngleDifferenceText();
					break;
				case 102:
				{
					PointEntity targetPoint = getInstance().getTargetPoint();
					if (targetPoint != null) {
						PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
						strValue = TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance(stationPoint.x, stationPoint.y, targetPoint.x, targetPoint.y)));
					}
					break;
				}
				case 103:
				{
					PointEntity targetPoint = getInstance().getTargetPoint();
					if (targetPoint != null) {
						PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
						strValue = TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance3D(stationPoint.x, stationPoint.y, stationPoint.z, targetPoint.x, targetPoint.y,
								targetPoint.z)));
					}
					break;
				}
				case 67:
					strValue = StakeoutSettings.getInstance().isCorrectedAzimuth() ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCorrectedDeltaNorth()))
							: TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaNorth()));
					break;
				case 68:
					strValue = StakeoutSettings.getInstance().isCorrectedAzimuth() ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCorrectedDeltaEast()))
							: TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaEast()));
					break;
				case 69:
					strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaHeight()));
					break;
				case 73:
					strValue = TextUtil.formatDouble(unitType.fromMeters(-stakeResult.getDeltaHeight()));
					break;
				case 122:
					strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaNorth()));
					break;
				case 123:
					strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaEast()));
					break;
				case 64:
					strValue = stakeResult.getOffset() < 1.0E9 ? SystemConfig.getInstance().getMileageType().format(stakeResult.getMileage())
							: AppHelper.getStringById(R.string.string_stakeout_mileage_over);
					break;
				case 66:
				case 80:
					strValue = stakeResult.getOffset() < 1.0E9 ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getOffset()))
							: AppHelper.getStringById(R.string.string_stakeout_mileage_over);
					break;
				default:
					switch (index) {
					case 70:
					{
						// Mileage from the start of the current polyline item. The next case uses
						// start plus length to give the remaining mileage. No current item leaves
						// "?".
						tagPolylineItem polylineItem = ElectricLineStakeout.getInstance().getCurrentItem();
						if (polylineItem != null) {
							strValue = SystemConfig.getInstance().getMileageType().format(stakeResult.getMileage() - polylineItem.getMileage());
						}
						break;
					}
					case 71:
					{
						tagPolylineItem polylineItem = ElectricLineStakeout.getInstance().getCurrentItem();
						if (polylineItem != null) {
							strValue = SystemConfig.getInstance().getMileageType().format(polylineItem.getMileage() + polylineItem.getLength() - stakeResult.getMileage());
						}
						break;
					}
					case 82:
						strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getSideDistance()));
						break;
					case 83:
						strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getAlongDistance()));
						break;
					default:
						break;
					}
					break;
				}
				break;
			}
			break;
		}
		return strValue;
	}

	/**
	 * Formats triangle-network stakeout items from StakeTriangleController, switching on the enum
	 * constants instead of ordinals. Only the surface name, design height, height difference and
	 * its negation are produced, and every other item is "?". Without a result, every item except
	 * the target gets the bracketed over-mileage text.
	 */
	private String formatTriangleItem(DisplayItemType itemType) {
		tagStakeResult stakeResult = StakeTriangleController.getInstance().getStakeResult();
		if (stakeResult == null && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TARGET) {
			return TextUtil.format2("<%s>", AppHelper.getStringById(R.string.string_stakeout_mileage_over));
		}
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		String strValue;
		switch (itemType) {
		case DISPLAY_ITEM_TYPE_TARGET:
		{
			// The target label is the current model's surface name. A null model falls into
			// default and shows "?".
			TriangleNetModel triangleNetModel = StakeTriangleController.getInstance().getCurrentItem();
			if (triangleNetModel != null) {
				strValue = triangleNetModel.surfaceName;
				break;
			}
		}
		// no model: falls through to "?"
		default:
			strValue = "?";
			break;
		// Cases listed after default are still matched by value; default only catches the types
		// not named in this switch.
		case DISPLAY_ITEM_TYPE_DESIGN_H:
			strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDesignHeight()));
			break;
		case DISPLAY_ITEM_TYPE_Detal_H:
			strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaHeight()));
			break;
		case DISPLAY_ITEM_TYPE_HEIGHT_DIFF:
			// The negated height difference: a result of 0.42 shows -0.42.
			strValue = TextUtil.formatDouble(unitType.fromMeters(-stakeResult.getDeltaHeight()));
			break;
		}
		return strValue;
	}

	/**
	 * Creates the shared formatter on the first call and returns that same object on every later
	 * call.
	 */
	public static DisplayItemFormatter getInstance() {
		if (instance == null) {
			instance = new DisplayItemFormatter();
		}
		return instance;
	}

	/**
	 * Formats line-stakeout items from LineStakeout, with the name and mileages taken from the
	 * active polyline and node items from the current node. Every path returns strValue, so
	 * unavailable and unknown items show "?". A missing result, outside the target, target peg and
	 * TPS items, gives the bracketed over-mileage text.
	 */
	private String formatStakeoutLineItem(DisplayItemType itemType) {
		tagStakeResult stakeResult = LineStakeout.getInstance().getStakeResult();
		if (stakeResult == null && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TARGET && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TARGET_PEG
				&& itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH_DIFF
				&& itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DISTANCE && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DISTANCE_3D) {
			return TextUtil.format2("<%s>", AppHelper.getStringById(R.string.string_stakeout_mileage_over));
		}
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		int index = itemType.ordinal();
		String strValue = "?";
		switch (index) {
		case 65:
			strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDistance()));
			break;
		case 84:
			// Grade percent: a rise of -1.2 over 40 m gives -3.
			strValue = TextUtil.formatDouble((Math.abs(stakeResult.getDistance()) > 0.0001 ? stakeResult.getDeltaHeight() / stakeResult.getDistance() : 0.0) * 100.0);
			break;
		case 85:
			if (Math.abs(stakeResult.getDeltaHeight()) > 0.0001) {
				strValue = TextUtil.formatDouble(stakeResult.getDistance() / stakeResult.getDeltaHeight());
			}
			break;
		default:
			switch (index) {
			case 63:
			{
				// The target label is the active line's name; no active line keeps "?".
				tagPolylineItem polylineItem = LineStakeout.getInstance().getActiveLine();
				if (polylineItem != null) {
					strValue = polylineItem.getName();
				}
				break;
			}
			case 72:
				strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDesignHeight()));
				break;
			case 34:
			{
				AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
				double dAzimuth = stakeResult.getAzimuth();
				// Direction prompt mode turns the target azimuth into a bearing relative to the
				// live heading in (0, 360]. Otherwise the corrected-azimuth setting chooses
				// between the corrected and raw azimuth.
				if (StakeoutSettings.getInstance().shouldPromptDirection()) {
					double dRelative = stakeResult.getAzimuth() - LiveLocationCache.getInstance().getHeadingValue();
					dAzimuth = !(dRelative > 0.0) ? dRelative + 360.0 : dRelative;
				} else if (StakeoutSettings.getInstance().isCorrectedAzimuth()) {
					dAzimuth = stakeResult.getCorrectedAzimuth();
				}
				strValue = angleFormat.formatWithMode(dAzimuth);
				break;
			}
			case 99:
				strValue = TextUtil.formatDouble(unitType.fromMeters(Math.sqrt(stakeResult.getDistance() * stakeResult.getDistance() + stakeResult.getDeltaHeight() * stakeResult.getDeltaHeight())));
				break;
			case 105:
			{
				double dAzimuth = stakeResult.getAzimuth() - 180.0 - LiveLocationCache.getInstance().getHeadingValue();
				strValue = ProjectManager.getInstance().getAngleFormat().formatWithMode(dAzimuth);
				break;
			}
			case 101:
			{
				// getTargetPoint builds the target from LineStakeout's current node, so these TPS
				// items follow the node.
				PointEntity targetPoint = getInstance().getTargetPoint();
				if (targetPoint != null) {
					PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
					double dAzimuth = NumberParser.calcAzimuth(stationPoint.x, stationPoint.y, targetPoint.x, targetPoint.y);
					strValue = ProjectManager.getInstance().getAngleFormat().formatPlain(dAzimuth, AngleFormat.MODE_DEFAULT, 1);
				}
				break;
			}
			case 104:
				strValue = getAngleDifferenceText();
				break;
			case 102:
			{
				PointEntity targetPoint = getInstance().getTargetPoint();
				if (targetPoint != null) {
					PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
					strValue = TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance(stationPoint.x, stationPoint.y, targetPoint.x, targetPoint.y)));
				}
				break;
			}
			case 103:
			{
				PointEntity targetPoint = getInstance().getTargetPoint();
				if (targetPoint != null) {
					PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
					strValue = TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance3D(stationPoint.x, stationPoint.y, stationPoint.z, targetPoint.x, targetPoint.y, targetPoint.z)));
				}
				break;
			}
			case 67:
				strValue = StakeoutSettings.getInstance().isCorrectedAzimuth() ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCorrectedDeltaNorth()))
						: TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaNorth()));
				break;
			case 68:
				strValue = StakeoutSettings.getInstance().isCorrectedAzimuth() ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCorrectedDeltaEast()))
						: TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaEast()));
				break;
			case 69:
				strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaHeight()));
				break;
			case 73:
				strValue = TextUtil.formatDouble(unitType.fromMeters(-stakeResult.getDeltaHeight()));
				break;
			case 122:
				strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaNorth()));
				break;
			case 123:
				strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaEast()));
				break;
			case 64:
				// Out-of-range offsets, at or above 1.0E9, replace the mileage with unbracketed
				// over-mileage text.
				strValue = stakeResult.getOffset() < 1.0E9 ? SystemConfig.getInstance().getMileageType().format(stakeResult.getMileage())
						: AppHelper.getStringById(R.string.string_stakeout_mileage_over);
				break;
			case 66:
			case 80:
				strValue = stakeResult.getOffset() < 1.0E9 ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getOffset()))
						: AppHelper.getStringById(R.string.string_stakeout_mileage_over);
				break;
			case 78:
			{
				// Node name of the current line node; "?" when there is none.
				tagStakeNode stakeNode = LineStakeout.getInstance().getCurrentNode();
				if (stakeNode != null) {
					strValue = stakeNode.getName();
				}
				break;
			}
			default:
				switch (index) {
				case 79:
				{
					tagStakeNode stakeNode = LineStakeout.getInstance().getCurrentNode();
					// Along-line distance past the current node, only with a node and with both
					// the offset and the node mileage in range. 88 against a node at 100 shows
					// -12.
					if (stakeNode != null && stakeResult.getOffset() < 1.0E9 && Math.abs(stakeNode.getMileage()) < 1.0E9) {
						strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getMileage() - stakeNode.getMileage()));
					}
					break;
				}
				case 70:
				{
					// Mileage from the active line's start, and in the next case what remains to
					// start plus length. Both keep "?" without an active line.
					tagPolylineItem polylineItem = LineStakeout.getInstance().getActiveLine();
					if (polylineItem != null) {
						strValue = SystemConfig.getInstance().getMileageType().format(stakeResult.getMileage() - polylineItem.getMileage());
					}
					break;
				}
				case 71:
				{
					tagPolylineItem polylineItem = LineStakeout.getInstance().getActiveLine();
					if (polylineItem != null) {
						strValue = SystemConfig.getInstance().getMileageType().format(polylineItem.getMileage() + polylineItem.getLength() - stakeResult.getMileage());
					}
					break;
				}
				case 82:
					// Side and along distances have no range check here, unlike the mileage and
					// offset items.
					strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getSideDistance()));
					break;
				case 83:
					strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getAlongDistance()));
					break;
				default:
					break;
				}
				break;
			}
			break;
		}
		return strValue;
	}

	/**
	 * Formats mountain stakeout items from StakeoutController.getResult. It mixes direct returns
	 * with strValue. Cases 101 to 103 return "?" without a target. Ordinal 85 with a tiny height
	 * difference, and unknown ordinals, return "". It adds peg height and an offset item but no
	 * name or mileage items.
	 */
	private String formatMountainItem(DisplayItemType itemType) {
		tagStakeResult stakeResult = StakeoutController.getInstance().getResult();
		// Without a result only the TPS items go on; the target item is not exempt here.
		if (stakeResult == null && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH_DIFF
				&& itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DISTANCE && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DISTANCE_3D) {
			return TextUtil.format2("<%s>", AppHelper.getStringById(R.string.string_stakeout_mileage_over));
		}
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		int index = itemType.ordinal();
		switch (index) {
		case 65:
			return TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDistance()));
		case 84:
			return TextUtil.formatDouble((Math.abs(stakeResult.getDistance()) > 0.0001 ? stakeResult.getDeltaHeight() / stakeResult.getDistance() : 0.0) * 100.0);
		case 85:
			if (Math.abs(stakeResult.getDeltaHeight()) > 0.0001) {
				return TextUtil.formatDouble(stakeResult.getDistance() / stakeResult.getDeltaHeight());
			}
			break;
		case 80:
			// Offsets at or above 1.0E9 show the over-mileage text without brackets.
			return stakeResult.getOffset() < 1.0E9 ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getOffset()))
					: AppHelper.getStringById(R.string.string_stakeout_mileage_over);
		case 76:
			// Peg height is converted with no range check.
			return TextUtil.formatDouble(unitType.fromMeters(stakeResult.getPegHeight()));
		default:
		{
			String strValue = "?";
			switch (index) {
			case 72:
				return TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDesignHeight()));
			case 34:
			{
				AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
				double dAzimuth = stakeResult.getAzimuth();
				// Heading-relative azimuth: 350 against heading 10 gives 340. A corrected azimuth
				// applies only when direction prompting is off.
				if (StakeoutSettings.getInstance().shouldPromptDirection()) {
					double dRelative = stakeResult.getAzimuth() - LiveLocationCache.getInstance().getHeadingValue();
					dAzimuth = !(dRelative > 0.0) ? dRelative + 360.0 : dRelative;
				} else if (StakeoutSettings.getInstance().isCorrectedAzimuth()) {
					dAzimuth = stakeResult.getCorrectedAzimuth();
				}
				return angleFormat.formatWithMode(dAzimuth);
			}
			case 99:
				return TextUtil.formatDouble(unitType.fromMeters(Math.sqrt(stakeResult.getDistance() * stakeResult.getDistance() + stakeResult.getDeltaHeight() * stakeResult.getDeltaHeight())));
			case 105:
			{
				double dAzimuth = stakeResult.getAzimuth() - 180.0 - LiveLocationCache.getInstance().getHeadingValue();
				return ProjectManager.getInstance().getAngleFormat().formatWithMode(dAzimuth);
			}
			case 101:
			{
				// Mountain mode has no getTargetPoint branch, so the target is null and these TPS
				// items return "?".
				PointEntity targetPoint = getInstance().getTargetPoint();
				if (targetPoint != null) {
					PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
					double dAzimuth = NumberParser.calcAzimuth(stationPoint.x, stationPoint.y, targetPoint.x, targetPoint.y);
					strValue = ProjectManager.getInstance().getAngleFormat().formatPlain(dAzimuth, AngleFormat.MODE_DEFAULT, 1);
				}
				break;
			}
			case 104:
				return getAngleDifferenceText();
			case 102:
			{
				PointEntity targetPoint = getInstance().getTargetPoint();
				if (targetPoint != null) {
					PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
					strValue = TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance(stationPoint.x, stationPoint.y, targetPoint.x, targetPoint.y)));
				}
				break;
			}
			case 103:
			{
				PointEntity targetPoint = getInstance().getTargetPoint();
				if (targetPoint != null) {
					PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
					strValue = TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance3D(stationPoint.x, stationPoint.y, stationPoint.z, targetPoint.x, targetPoint.y,
							targetPoint.z)));
				}
				break;
			}
			case 67:
				return StakeoutSettings.getInstance().isCorrectedAzimuth() ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCorrectedDeltaNorth()))
						: TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaNorth()));
			case 68:
				return StakeoutSettings.getInstance().isCorrectedAzimuth() ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCorrectedDeltaEast()))
						: TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaEast()));
			case 69:
				return TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaHeight()));
			case 73:
				return TextUtil.formatDouble(unitType.fromMeters(-stakeResult.getDeltaHeight()));
			case 122:
				return TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaNorth()));
			case 123:
				return TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaEast()));
			default:
				return "";
			}
			return strValue;
		}
		}
		return "";
	}

	/**
	 * Object, slope and excavation values come from ElementStakeoutController. Unhandled items, and node
	 * items without a current node, return "".
	 */
	private String formatObjectItem(DisplayItemType itemType) {
		// Without a result the exempt set includes the target peg but not the target item, so the
		// target falls through to the bracketed over-mileage text.
		tagStakeResult stakeResult = ElementStakeoutController.getInstance().getStakeResult();
		if (stakeResult == null && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TARGET_PEG && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH
				&& itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH_DIFF && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DISTANCE
				&& itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DISTANCE_3D) {
			return TextUtil.format2("<%s>", AppHelper.getStringById(R.string.string_stakeout_mileage_over));
		}
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		int index = itemType.ordinal();
		switch (index) {
		case 65:
			return TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDistance()));
		case 84:
			// Grade percent as elsewhere: 0.2 over 4 gives 5.
			return TextUtil.formatDouble((Math.abs(stakeResult.getDistance()) > 0.0001 ? stakeResult.getDeltaHeight() / stakeResult.getDistance() : 0.0) * 100.0);
		case 85:
			// In conical-slope stakeout the ratio item shows the controller's conical ratio
			// instead of distance over height difference. The ratio is shown even when the height
			// difference is zero.
			if (ElementStakeoutController.getInstance().getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CONICAL_SLOPE) {
				return TextUtil.formatDouble(ElementStakeoutController.getInstance().getConicalRatio());
			}
			if (Math.abs(stakeResult.getDeltaHeight()) > 0.0001) {
				return TextUtil.formatDouble(stakeResult.getDistance() / stakeResult.getDeltaHeight());
			}
			break;
		default:
		{
			String strValue = "?";
			switch (index) {
			case 63:
				// The target label is the result's own name.
				return stakeResult.getName();
			case 72:
				return TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDesignHeight()));
			case 34:
			{
				AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
				double dAzimuth = stakeResult.getAzimuth();
				// The same azimuth choice as the other formatters: heading-relative in prompt
				// mode, corrected azimuth only when enabled, raw otherwise.
				if (StakeoutSettings.getInstance().shouldPromptDirection()) {
					double dRelative = stakeResult.getAzimuth() - LiveLocationCache.getInstance().getHeadingValue();
					dAzimuth = !(dRelative > 0.0) ? dRelative + 360.0 : dRelative;
				} else if (StakeoutSettings.getInstance().isCorrectedAzimuth()) {
					dAzimuth = stakeResult.getCorrectedAzimuth();
				}
				return angleFormat.formatWithMode(dAzimuth);
			}
			case 99:
				return TextUtil.formatDouble(unitType.fromMeters(Math.sqrt(stakeResult.getDistance() * stakeResult.getDistance() + stakeResult.getDeltaHeight() * stakeResult.getDeltaHeight())));
			case 105:
			{
				double dAzimuth = stakeResult.getAzimuth() - 180.0 - LiveLocationCache.getInstance().getHeadingValue();
				return ProjectManager.getInstance().getAngleFormat().formatWithMode(dAzimuth);
			}
			case 101:
			{
				// The target here is the controller's current stake node, rebuilt as a point by
				// getTargetPoint.
				PointEntity targetPoint = getInstance().getTargetPoint();
				if (targetPoint != null) {
					PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
					double dAzimuth = NumberParser.calcAzimuth(stationPoint.x, stationPoint.y, targetPoint.x, targetPoint.y);
					strValue = ProjectManager.getInstance().getAngleFormat().formatPlain(dAzimuth, AngleFormat.MODE_DEFAULT, 1);
				}
				break;
			}
			case 104:
				return getAngleDifferenceText();
			case 102:
			{
				PointEntity targetPoint = getInstance().getTargetPoint();
				if (targetPoint != null) {
					PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
					strValue = TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance(stationPoint.x, stationPoint.y, targetPoint.x, targetPoint.y)));
				}
				break;
			}
			case 103:
			{
				PointEntity targetPoint = getInstance().getTargetPoint();
				if (targetPoint != null) {
					PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
					strValue = TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance3D(stationPoint.x, stationPoint.y, stationPoint.z, targetPoint.x, targetPoint.y,
							targetPoint.z)));
				}
				break;
			}
			case 67:
				return StakeoutSettings.getInstance().isCorrectedAzimuth() ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCorrectedDeltaNorth()))
						: TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaNorth()));
			case 68:
				return StakeoutSettings.getInstance().isCorrectedAzimuth() ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCorrectedDeltaEast()))
						: TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaEast()));
			case 69:
				return TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaHeight()));
			case 73:
				return TextUtil.formatDouble(unitType.fromMeters(-stakeResult.getDeltaHeight()));
			case 122:
				return TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaNorth()));
			case 123:
				return TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaEast()));
			case 64:
				// An offset at or above 1.0E9 replaces the mileage and offset values with the
				// unbracketed over-mileage text.
				return stakeResult.getOffset() < 1.0E9 ? SystemConfig.getInstance().getMileageType().format(stakeResult.getMileage())
						: AppHelper.getStringById(R.string.string_stakeout_mileage_over);
			case 66:
			case 80:
				return stakeResult.getOffset() < 1.0E9 ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getOffset()))
						: AppHelper.getStringById(R.string.string_stakeout_mileage_over);
			case 78:
			{
				tagStakeNode stakeNode = ElementStakeoutController.getInstance().getCurrentStakeNode();
				if (stakeNode != null) {
					return stakeNode.getName();
				}
				return "";
			}
			case 76:
				return TextUtil.formatDouble(unitType.fromMeters(stakeResult.getPegHeight()));
			case 79:
			{
				tagStakeNode stakeNode = ElementStakeoutController.getInstance().getCurrentStakeNode();
				// Distance from the current node along the line: 204.5 against a node at 200 gives
				// 4.5.
				if (stakeNode != null && stakeResult.getOffset() < 1.0E9 && Math.abs(stakeNode.getMileage()) < 1.0E9) {
					return TextUtil.formatDouble(unitType.fromMeters(stakeResult.getMileage() - stakeNode.getMileage()));
				}
				return "";
			}
			default:
				return "";
			}
			return strValue;
		}
		}
		return "";
	}

	/**
	 * Formats point stakeout items from StakeoutPointManager. A missing result gives a bare "?",
	 * except for the target and TPS items. Unknown ordinals, and ordinal 85 with a height
	 * difference within 0.0001 of zero, give "". Name and TPS items without data give "?".
	 */
	private String formatPointItem(DisplayItemType itemType) {
		tagStakeResult stakeResult = StakeoutPointManager.getInstance().getStakeResult();
		String strValue = "?";
		if (stakeResult == null && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TARGET && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH
				&& itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH_DIFF && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DISTANCE
				&& itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DISTANCE_3D) {
			return "?";
		}
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		int index = itemType.ordinal();
		switch (index) {
		case 65:
			return TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDistance()));
		case 84:
			return TextUtil.formatDouble((Math.abs(stakeResult.getDistance()) > 0.0001 ? stakeResult.getDeltaHeight() / stakeResult.getDistance() : 0.0) * 100.0);
		case 85:
			if (Math.abs(stakeResult.getDeltaHeight()) > 0.0001) {
				return TextUtil.formatDouble(stakeResult.getDistance() / stakeResult.getDeltaHeight());
			}
			break;
		default:
			switch (index) {
			case 63:
			{
				// The target label is the selected point's name; no selection keeps "?" through
				// the trailing return of strValue.
				PointEntity pointEntity = StakeoutPointManager.getInstance().getSelectedPoint();
				if (pointEntity != null) {
					strValue = pointEntity.getName();
				}
				break;
			}
			case 72:
				return TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDesignHeight()));
			case 34:
			{
				AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
				double dAzimuth = stakeResult.getAzimuth();
				// Prompt mode: an azimuth of 45 with heading 45 gives a difference of exactly 0,
				// which becomes 360.
				if (StakeoutSettings.getInstance().shouldPromptDirection()) {
					double dRelative = stakeResult.getAzimuth() - LiveLocationCache.getInstance().getHeadingValue();
					dAzimuth = !(dRelative > 0.0) ? dRelative + 360.0 : dRelative;
				} else if (StakeoutSettings.getInstance().isCorrectedAzimuth()) {
					dAzimuth = stakeResult.getCorrectedAzimuth();
				}
				return angleFormat.formatWithMode(dAzimuth);
			}
			case 99:
				return TextUtil.formatDouble(unitType.fromMeters(Math.sqrt(stakeResult.getDistance() * stakeResult.getDistance() + stakeResult.getDeltaHeight() * stakeResult.getDeltaHeight())));
			case 105:
			{
				double dAzimuth = stakeResult.getAzimuth() - 180.0 - LiveLocationCache.getInstance().getHeadingValue();
				return ProjectManager.getInstance().getAngleFormat().formatWithMode(dAzimuth);
			}
			case 101:
			{
				// The selected stake point is the target for the TPS azimuth, and the station
				// comes from the orientation settings.
				PointEntity targetPoint = getInstance().getTargetPoint();
				if (targetPoint != null) {
					PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
					double dAzimuth = NumberParser.calcAzimuth(stationPoint.x, stationPoint.y, targetPoint.x, targetPoint.y);
					strValue = ProjectManager.getInstance().getAngleFormat().formatPlain(dAzimuth, AngleFormat.MODE_DEFAULT, 1);
				}
				break;
			}
			case 104:
				return getAngleDifferenceText();
			case 102:
			{
				PointEntity targetPoint = getInstance().getTargetPoint();
				if (targetPoint != null) {
					PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
					strValue = TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance(stationPoint.x, stationPoint.y, targetPoint.x, targetPoint.y)));
				}
				break;
			}
			case 103:
			{
				// Spatial distance station to point, using x, y and z of both.
				PointEntity targetPoint = getInstance().getTargetPoint();
				if (targetPoint != null) {
					PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
					strValue = TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance3D(stationPoint.x, stationPoint.y, stationPoint.z, targetPoint.x, targetPoint.y, targetPoint.z)));
				}
				break;
			}
			case 67:
				return StakeoutSettings.getInstance().isCorrectedAzimuth() ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCorrectedDeltaNorth()))
						: TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaNorth()));
			case 68:
				return StakeoutSettings.getInstance().isCorrectedAzimuth() ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCorrectedDeltaEast()))
						: TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaEast()));
			case 69:
				return TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaHeight()));
			case 73:
				return TextUtil.formatDouble(unitType.fromMeters(-stakeResult.getDeltaHeight()));
			case 122:
				return TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaNorth()));
			case 123:
				return TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaEast()));
			default:
				return "";
			}
			return strValue;
		}
		return "";
	}

	/**
	 * Formats railway stakeout items from RailwayStakeManager. Heights, offsets and distances at
	 * or above 1.0E9 count as out of range and are replaced by "?" or over-mileage text. Side and
	 * direction words are added to signed values. RoadStakeoutConfig's stakeout-forward flag sets
	 * the sign of the along-line difference and of the offset item. Every path returns strValue.
	 */
	private String formatRailwayItem(DisplayItemType itemType) {
		tagStakeResult stakeResult = RailwayStakeManager.getInstance().getStakeResult();
		if (stakeResult == null && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TARGET && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH
				&& itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH_DIFF && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DISTANCE
				&& itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DISTANCE_3D) {
			return TextUtil.format2("<%s>", AppHelper.getStringById(R.string.string_stakeout_mileage_over));
		}
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		MileageType mileageType = SystemConfig.getInstance().getMileageType();
		int index = itemType.ordinal();
		String strValue = "?";
		switch (index) {
		case 65:
			strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDistance()));
			break;
		case 76:
			// Peg height at or above 1.0E9 leaves "?".
			if (stakeResult.getPegHeight() < 1.0E9) {
				strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getPegHeight()));
			}
			break;
		case 79:
		{
			// Along-line distance to the current node. Forward stakeout takes result minus node
			// mileage and reverse takes node minus result, so 520 against a node at 500 reads 20
			// forward and -20 reverse. No node, or an out-of-range offset or mileage, shows the
			// over-mileage text without brackets.
			tagStakeNode stakeNode = RailwayStakeManager.getInstance().getCurrentNode();
			if (stakeNode != null && stakeResult.getOffset() < 1.0E9 && stakeResult.getMileage() < 1.0E9) {
				if (RoadStakeoutConfig.getInstance().isStakeoutForward()) {
					strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getMileage() - stakeNode.getMileage()));
					break;
				}
				strValue = TextUtil.formatDouble(unitType.fromMeters(stakeNode.getMileage() - stakeResult.getMileage()));
				break;
			}
			strValue = AppHelper.getStringById(R.string.string_stakeout_mileage_over);
			break;
		}
		default:
			switch (index) {
			case 63:
			{
				tagStakeNode stakeNode = RailwayStakeManager.getInstance().getCurrentNode();
				if (stakeNode != null) {
					String nodeName = stakeNode.getName();
					// A node name not starting with a digit gets its mileage appended to two
					// decimals. In a meter project, a node at 1234.5 becomes name[1234.50]. An
					// empty name is kept unchanged and skips both steps.
					strValue = !nodeName.isEmpty() && (nodeName.charAt(0) < '0' || nodeName.charAt(0) > '9')
							? nodeName + TextUtil.format2("[%.2f]", unitType.fromMeters(stakeNode.getMileage())) : nodeName;
					// Only names that begin with a digit can get the back or front prefix, and
					// only outside conical-slope stakeout at a double mileage. RoadManager, not
					// RailwayStakeManager, supplies the stake type and the double-mileage test
					// here. The node's after-mileage flag picks the word.
					if (RoadStakeType.ROAD_STAKE_TYPE_CONICAL_SLOPE
							!= RoadManager.getInstance().getStakeType() && !strValue.isEmpty() && strValue.charAt(0) >= '0'
							&& strValue.charAt(0) <= '9' && RoadManager.getInstance().isDoubleMileage(stakeNode.getMileage())) {
						strValue = TextUtil.format2("(%s)",
								stakeNode.isAfterMileage() ? AppHelper.getStringById(R.string.string_stake_mileage_back)
								: AppHelper.getStringById(R.string.string_stake_mileage_front)) + strValue;
					}
					break;
				}
				if (RailwayStakeManager.getInstance().getStakeType()
						== RoadStakeType.ROAD_STAKE_TYPE_ASSIST_ROAD) {
					// Without a node, assist-road stakeout shows the current name with the assist
					// offset and the unit suffix in parentheses, for example name(1.5 plus the
					// suffix).
					strValue = RailwayStakeManager.getInstance().getCurrentName() + "("
							+ TextUtil.formatDouble(unitType.fromMeters(RailwayStakeManager.getInstance().getAssistOffset())) + unitType.getSuffix()
							+ ")";
					break;
				}
				if (RailwayStakeManager.getInstance().getStakeType()
						== RoadStakeType.ROAD_STAKE_TYPE_SKEW_BRIDGE) {
					ProjectManager.getInstance().getAngleFormat();
					break;
				}
				if (RailwayStakeManager.getInstance().getStakeType()
						== RoadStakeType.ROAD_STAKE_TYPE_SKEW_OJBECT) {
					// Skew-object stakeout shows the object's distance followed by its angle in
					// angle brackets, the angle formatted plainly to two places. Without a skew
					// object the value stays "?".
					AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
					SkewObject skewObject = RailwayStakeManager.getInstance().getSkewObject();
					if (skewObject != null) {
						strValue = TextUtil.format2("%s<%s>", TextUtil.formatDouble(unitType.fromMeters(skewObject.distance)),
								angleFormat.formatPlain(skewObject.angle, AngleFormat.MODE_DEFAULT, 2));
					}
					break;
				}
				// Stake types not handled above show the manager's current name.
				strValue = RailwayStakeManager.getInstance().getCurrentName();
				break;
			}
			case 72:
				// Design height at or above 1.0E9 leaves "?".
				if (stakeResult.getDesignHeight() < 1.0E9) {
					strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDesignHeight()));
				}
				break;
			case 34:
			{
				AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
				double dAzimuth = stakeResult.getAzimuth();
				// Prompt-mode relative azimuth: 10 against heading 20 gives -10, then 350.
				if (StakeoutSettings.getInstance().shouldPromptDirection()) {
					double dRelative = stakeResult.getAzimuth() - LiveLocationCache.getInstance().getHeadingValue();
					dAzimuth = !(dRelative > 0.0) ? dRelative + 360.0 : dRelative;
				} else if (StakeoutSettings.getInstance().isCorrectedAzimuth()) {
					dAzimuth = stakeResult.getCorrectedAzimuth();
				}
				strValue = angleFormat.formatWithMode(dAzimuth);
				break;
			}
			default:
				switch (index) {
				case 105:
				{
					double dAzimuth = stakeResult.getAzimuth() - 180.0 - LiveLocationCache.getInstance().getHeadingValue();
					strValue = ProjectManager.getInstance().getAngleFormat().formatWithMode(dAzimuth);
					break;
				}
				case 101:
				{
					// getTargetPoint has no railway branch, so these TPS items stay "?".
					PointEntity targetPoint = getInstance().getTargetPoint();
					if (targetPoint != null) {
						PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
						double dAzimuth = NumberParser.calcAzimuth(stationPoint.x, stationPoint.y, targetPoint.x, targetPoint.y);
						strValue = ProjectManager.getInstance().getAngleFormat().formatPlain(dAzimuth, AngleFormat.MODE_DEFAULT, 1);
					}
					break;
				}
				case 104:
					strValue = getAngleDifferenceText();
					break;
				case 102:
				{
					PointEntity targetPoint = getInstance().getTargetPoint();
					if (targetPoint != null) {
						PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
						strValue = TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance(stationPoint.x, stationPoint.y, targetPoint.x, targetPoint.y)));
					}
					break;
				}
				case 103:
				{
					PointEntity targetPoint = getInstance().getTargetPoint();
					if (targetPoint != null) {
						PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
						strValue = TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance3D(stationPoint.x, stationPoint.y, stationPoint.z, targetPoint.x, targetPoint.y,
								targetPoint.z)));
					}
					break;
				}
				case 67:
					// The corrected north delta is used only when the corrected-azimuth setting is
					// on.
					if (StakeoutSettings.getInstance().isCorrectedAzimuth()) {
						strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCorrectedDeltaNorth()));
						break;
					}
					strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaNorth()));
					break;
				case 68:
					if (StakeoutSettings.getInstance().isCorrectedAzimuth()) {
						strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCorrectedDeltaEast()));
						break;
					}
					strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaEast()));
					break;
				case 69:
					// The height difference and its negation are shown only while the design
					// height is in range.
					if (stakeResult.getDesignHeight() < 1.0E9) {
						strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaHeight()));
					}
					break;
				case 73:
					if (stakeResult.getDesignHeight() < 1.0E9) {
						strValue = TextUtil.formatDouble(unitType.fromMeters(-stakeResult.getDeltaHeight()));
					}
					break;
				case 122:
					strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaNorth()));
					break;
				case 123:
					strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaEast()));
					break;
				case 64:
					// An out-of-range offset shows the bracketed over-mileage text. A double
					// mileage gets a back or front prefix from the result's after-mileage flag.
					// Any other mileage uses the plain mileage style.
					if (stakeResult.getOffset() >= 1.0E9) {
						strValue = TextUtil.format2("<%s>",
								AppHelper.getStringById(R.string.string_stakeout_mileage_over));
						break;
					}
					if (RailwayStakeManager.getInstance().isDoubleMileage(stakeResult.getMileage())) {
						strValue = TextUtil.format2("(%s)%s",
								stakeResult.isAfterMileage() ? AppHelper.getStringById(R.string.string_stake_mileage_back)
								: AppHelper.getStringById(R.string.string_stake_mileage_front),
								mileageType.format(stakeResult.getMileage()));
						break;
					}
					strValue = mileageType.format(stakeResult.getMileage());
					break;
				case 66:
					if (stakeResult.getOffset() >= 1.0E9) {
						strValue = TextUtil.format2("<%s>",
								AppHelper.getStringById(R.string.string_stakeout_mileage_over));
						break;
					}
					strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getOffset()));
					break;
				case 80:
					if (stakeResult.getOffset() >= 1.0E9) {
						strValue = TextUtil.format2("<%s>",
								AppHelper.getStringById(R.string.string_stakeout_mileage_over));
						break;
					}
					// Forward stakeout shows the offset as is and reverse stakeout negates it: 1.2
					// reads -1.2 in reverse.
					if (RoadStakeoutConfig.getInstance().isStakeoutForward()) {
						strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getOffset()));
						break;
					}
					strValue = TextUtil.formatDouble(unitType.fromMeters(-stakeResult.getOffset()));
					break;
				default:
					switch (index) {
					case 93:
						if (stakeResult.getOffset() >= 1.0E9) {
							strValue = TextUtil.format2("<%s>",
									AppHelper.getStringById(R.string.string_stakeout_mileage_over));
							break;
						}
						// Distance still to go to the design offset, design minus current. The
						// sign becomes a side word: design 2.0 with current 3.5 gives -1.5, shown
						// as [left]1.5. A non-negative value gets [right] unless its text contains
						// "?". Every "-" in the text is removed, not only a leading one.
						strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDesignOffset() - stakeResult.getOffset()));
						if (strValue.contains("-")) {
							String unsigned = strValue.replace("-", "");
							strValue = "[" + AppHelper.getStringById(R.string.string_left) + "]" + unsigned;
							break;
						}
						if (!strValue.contains("?")) {
							strValue = "[" + AppHelper.getStringById(R.string.string_right) + "]" + strValue;
						}
						break;
					case 94:
						if (stakeResult.getOffset() >= 1.0E9) {
							strValue = TextUtil.format2("<%s>",
									AppHelper.getStringById(R.string.string_stakeout_mileage_over));
							break;
						}
						// The design offset itself, with the same side words: -3.0 shows
						// [left]3.0.
						strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDesignOffset()));
						if (strValue.contains("-")) {
							String unsigned = strValue.replace("-", "");
							strValue = "[" + AppHelper.getStringById(R.string.string_left) + "]" + unsigned;
							break;
						}
						if (!strValue.contains("?")) {
							strValue = "[" + AppHelper.getStringById(R.string.string_right) + "]" + strValue;
						}
						break;
					case 74:
						// The left/right offset is shown signed, with no side word and no range
						// check.
						strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getLeftRightOffset()));
						break;
					case 75:
						// The front/back offset is shown unsigned with three decimals. With
						// direction text enabled, a negative offset is prefixed by the
						// string_display_bar_to_big text and other values by
						// string_display_bar_to_less. For example, -0.25 m shows that prefix and
						// 0.250.
						if (AppHelper.isDirectionTextEnabled()) {
							strValue = TextUtil.format2("(%s)%.3f",
									AppHelper.getStringById(stakeResult.getFrontBackOffset() < 0.0
									? R.string.string_display_bar_to_big
									: R.string.string_display_bar_to_less), unitType.fromMeters(Math.abs(stakeResult.getFrontBackOffset())));
							break;
						}
						strValue = TextUtil.format2("%.3f", unitType.fromMeters(Math.abs(stakeResult.getFrontBackOffset())));
						break;
					case 81:
						// Combined plan offset from the left/right and front/back components: 3
						// and 4 give 5.
						strValue = TextUtil.formatDouble(unitType.fromMeters(Math.sqrt(stakeResult.getLeftRightOffset() * stakeResult.getLeftRightOffset()
								+ stakeResult.getFrontBackOffset() * stakeResult.getFrontBackOffset())));
						break;
					case 77:
						if (stakeResult.getPegDistance() < 1.0E9) {
							strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getPegDistance()));
						}
						break;
					case 86:
						if (stakeResult.getCrossDistance() < 1.0E9) {
							strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCrossDistance()));
						}
						break;
					case 87:
						// The cross height is shown only while the cross distance is in range; the
						// height itself is not checked.
						if (stakeResult.getCrossDistance() < 1.0E9) {
							strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCrossHeight()));
						}
						break;
					default:
						break;
					}
					break;
				}
				break;
			}
			break;
		}
		return strValue;
	}

	/**
	 * Formats road stakeout items from RoadManager in the same layout as the railway formatter.
	 * The stake point comes from RoadManager's section item. Signed values are marked with
	 * bracketed words: back or front for along-line differences, left or right for offsets. Every
	 * path returns strValue.
	 */
	private String formatRoadItem(DisplayItemType itemType) {
		tagStakeResult stakeResult = RoadManager.getInstance().getStakeResult();
		if (stakeResult == null && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TARGET && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH
				&& itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH_DIFF && itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DISTANCE
				&& itemType != DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DISTANCE_3D) {
			return TextUtil.format2("<%s>", AppHelper.getStringById(R.string.string_stakeout_mileage_over));
		}
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		MileageType mileageType = SystemConfig.getInstance().getMileageType();
		int index = itemType.ordinal();
		String strValue = "?";
		switch (index) {
		case 65:
			strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDistance()));
			break;
		case 76:
			if (stakeResult.getPegHeight() < 1.0E9) {
				strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getPegHeight()));
			}
			break;
		case 79:
			// Along-line distance to the stake section point, signed by stakeout direction and
			// then turned into a word. Forward at 495 against a section at 500 gives -5, shown as
			// the bracketed back word and 5. Out-of-range offset or mileage shows the bracketed
			// over-mileage text, and a missing section point leaves "?".
			if (stakeResult.getOffset() < 1.0E9 && stakeResult.getMileage() < 1.0E9) {
				RoadSectionItem sectionItem = RoadManager.getInstance().getStakePoint();
				if (sectionItem != null) {
					if (RoadStakeoutConfig.getInstance().isStakeoutForward()) {
						strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getMileage() - sectionItem.mileage));
					} else {
						strValue = TextUtil.formatDouble(unitType.fromMeters(sectionItem.mileage - stakeResult.getMileage()));
					}
					if (strValue.contains("-")) {
						String unsigned = strValue.replace("-", "");
						strValue = "[" + AppHelper.getStringById(R.string.string_stake_mileage_back) + "]" + unsigned;
						break;
					}
					if (!strValue.contains("?")) {
						strValue = "[" + AppHelper.getStringById(R.string.string_stake_mileage_front) + "]" + strValue;
					}
				}
				break;
			}
			strValue = TextUtil.format2("<%s>", AppHelper.getStringById(R.string.string_stakeout_mileage_over));
			break;
		default:
			switch (index) {
			case 63:
			{
				RoadSectionItem sectionItem = RoadManager.getInstance().getStakePoint();
				if (sectionItem != null) {
					strValue = sectionItem.name;
					// A name not starting with a digit gets the mileage appended to two decimals.
					// A reversed section adds a mileage-back suffix. Digit-led names at a double
					// mileage, outside conical-slope stakeout, get a front or back prefix chosen
					// by the reversed flag.
					if (!strValue.isEmpty() && (strValue.charAt(0) < '0' || strValue.charAt(0) > '9')) {
						strValue = strValue + TextUtil.format2("[%.2f]", unitType.fromMeters(sectionItem.mileage));
					}
					if (sectionItem.reversed) {
						strValue = strValue + TextUtil.format2("(%s)",
								AppHelper.getStringById(R.string.string_mileage_back));
					}
					if (RoadStakeType.ROAD_STAKE_TYPE_CONICAL_SLOPE
							!= RoadManager.getInstance().getStakeType() && !strValue.isEmpty() && strValue.charAt(0) >= '0'
							&& strValue.charAt(0) <= '9' && RoadManager.getInstance().isDoubleMileage(sectionItem.mileage)) {
						strValue = TextUtil.format2("(%s)",
								sectionItem.reversed ? AppHelper.getStringById(R.string.string_stake_mileage_back)
								: AppHelper.getStringById(R.string.string_stake_mileage_front)) + strValue;
					}
				}
				break;
			}
			case 72:
				if (stakeResult.getDesignHeight() < 1.0E9) {
					strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDesignHeight()));
				}
				break;
			case 34:
			{
				AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
				double dAzimuth = stakeResult.getAzimuth();
				// Heading-relative azimuth in prompt mode, otherwise corrected or raw azimuth by
				// setting.
				if (StakeoutSettings.getInstance().shouldPromptDirection()) {
					double dRelative = stakeResult.getAzimuth() - LiveLocationCache.getInstance().getHeadingValue();
					dAzimuth = !(dRelative > 0.0) ? dRelative + 360.0 : dRelative;
				} else if (StakeoutSettings.getInstance().isCorrectedAzimuth()) {
					dAzimuth = stakeResult.getCorrectedAzimuth();
				}
				strValue = angleFormat.formatWithMode(dAzimuth);
				break;
			}
			default:
				switch (index) {
				case 105:
				{
					double dAzimuth = stakeResult.getAzimuth() - 180.0 - LiveLocationCache.getInstance().getHeadingValue();
					strValue = ProjectManager.getInstance().getAngleFormat().formatWithMode(dAzimuth);
					break;
				}
				case 101:
				{
					// getTargetPoint gives a road target only for point-type road stakeout, so
					// these TPS items show "?" for other road stake types.
					PointEntity targetPoint = getInstance().getTargetPoint();
					if (targetPoint != null) {
						PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
						double dAzimuth = NumberParser.calcAzimuth(stationPoint.x, stationPoint.y, targetPoint.x, targetPoint.y);
						strValue = ProjectManager.getInstance().getAngleFormat().formatPlain(dAzimuth, AngleFormat.MODE_DEFAULT, 1);
					}
					break;
				}
				case 104:
					strValue = getAngleDifferenceText();
					break;
				case 102:
				{
					PointEntity targetPoint = getInstance().getTargetPoint();
					if (targetPoint != null) {
						PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
						strValue = TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance(stationPoint.x, stationPoint.y, targetPoint.x, targetPoint.y)));
					}
					break;
				}
				case 103:
				{
					PointEntity targetPoint = getInstance().getTargetPoint();
					if (targetPoint != null) {
						PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
						strValue = TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance3D(stationPoint.x, stationPoint.y, stationPoint.z, targetPoint.x, targetPoint.y,
								targetPoint.z)));
					}
					break;
				}
				case 67:
					strValue = StakeoutSettings.getInstance().isCorrectedAzimuth() ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCorrectedDeltaNorth()))
							: TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaNorth()));
					break;
				case 68:
					strValue = StakeoutSettings.getInstance().isCorrectedAzimuth() ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCorrectedDeltaEast()))
							: TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaEast()));
					break;
				case 69:
					// The height difference items need a design height below 1.0E9.
					if (stakeResult.getDesignHeight() < 1.0E9) {
						strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaHeight()));
					}
					break;
				case 73:
					if (stakeResult.getDesignHeight() < 1.0E9) {
						strValue = TextUtil.formatDouble(unitType.fromMeters(-stakeResult.getDeltaHeight()));
					}
					break;
				case 122:
					strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaNorth()));
					break;
				case 123:
					strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaEast()));
					break;
				case 64:
					// Three outcomes in order: out-of-range offset gives bracketed over-mileage
					// text, a double mileage gets a back or front prefix from the after-mileage
					// flag, and anything else is the plain mileage.
					strValue = stakeResult.getOffset() >= 1.0E9
							? TextUtil.format2("<%s>",
							AppHelper.getStringById(R.string.string_stakeout_mileage_over))
							: RoadManager.getInstance().isDoubleMileage(stakeResult.getMileage())
							? TextUtil.format2("(%s)%s",
							stakeResult.isAfterMileage() ? AppHelper.getStringById(R.string.string_stake_mileage_back)
							: AppHelper.getStringById(R.string.string_stake_mileage_front), mileageType.format(stakeResult.getMileage()))
							: mileageType.format(stakeResult.getMileage());
					break;
				case 66:
					strValue = stakeResult.getOffset() >= 1.0E9
							? TextUtil.format2("<%s>",
							AppHelper.getStringById(R.string.string_stakeout_mileage_over))
							: TextUtil.formatDouble(unitType.fromMeters(stakeResult.getOffset()));
					break;
				case 80:
					// The offset is negated for reverse stakeout, after the range check.
					strValue = stakeResult.getOffset() >= 1.0E9
							? TextUtil.format2("<%s>",
							AppHelper.getStringById(R.string.string_stakeout_mileage_over))
							: RoadStakeoutConfig.getInstance().isStakeoutForward() ? TextUtil.formatDouble(unitType.fromMeters(stakeResult.getOffset()))
							: TextUtil.formatDouble(unitType.fromMeters(-stakeResult.getOffset()));
					break;
				default:
					switch (index) {
					case 93:
					{
						if (stakeResult.getOffset() >= 1.0E9) {
							strValue = TextUtil.format2("<%s>",
									AppHelper.getStringById(R.string.string_stakeout_mileage_over));
							break;
						}
						// Design minus current offset: design 1.0 with current 0.4 gives 0.6 and
						// [right]0.6. Any text without "-" gets [right].
						String signedText = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDesignOffset() - stakeResult.getOffset()));
						if (signedText.contains("-")) {
							String unsigned = signedText.replace("-", "");
							strValue = "[" + AppHelper.getStringById(R.string.string_left) + "]" + unsigned;
							break;
						}
						strValue = "[" + AppHelper.getStringById(R.string.string_right) + "]" + signedText;
						break;
					}
					case 94:
					{
						if (stakeResult.getOffset() >= 1.0E9) {
							strValue = TextUtil.format2("<%s>",
									AppHelper.getStringById(R.string.string_stakeout_mileage_over));
							break;
						}
						String signedText = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDesignOffset()));
						if (signedText.contains("-")) {
							String unsigned = signedText.replace("-", "");
							strValue = "[" + AppHelper.getStringById(R.string.string_left) + "]" + unsigned;
							break;
						}
						strValue = "[" + AppHelper.getStringById(R.string.string_right) + "]" + signedText;
						break;
					}
					case 74:
					{
						// An out-of-range left/right offset leaves "?". A negative value becomes
						// [left] with the magnitude, others [right].
						if (stakeResult.getLeftRightOffset() >= 1.0E9) {
							break;
						}
						String signedText = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getLeftRightOffset()));
						if (signedText.contains("-")) {
							String unsigned = signedText.replace("-", "");
							strValue = "[" + AppHelper.getStringById(R.string.string_left) + "]" + unsigned;
							break;
						}
						strValue = "[" + AppHelper.getStringById(R.string.string_right) + "]" + signedText;
						break;
					}
					case 75:
					{
						if (stakeResult.getFrontBackOffset() >= 1.0E9) {
							break;
						}
						// Fixed three decimals instead of formatDouble. A negative value becomes
						// the bracketed back word, others the front word: -0.2 shows back and
						// 0.200.
						String signedText = TextUtil.format2("%.3f", unitType.fromMeters(stakeResult.getFrontBackOffset()));
						if (signedText.contains("-")) {
							String unsigned = signedText.replace("-", "");
							strValue = "[" + AppHelper.getStringById(R.string.string_stake_mileage_back)
									+ "]" + unsigned;
							break;
						}
						strValue = "[" + AppHelper.getStringById(R.string.string_stake_mileage_front) + "]"
								+ signedText;
						break;
					}
					case 81:
						// Plan offset magnitude from both components: 0.6 and 0.8 give 1.0.
						strValue = TextUtil.formatDouble(unitType.fromMeters(Math.sqrt(stakeResult.getLeftRightOffset() * stakeResult.getLeftRightOffset()
								+ stakeResult.getFrontBackOffset() * stakeResult.getFrontBackOffset())));
						break;
					case 77:
						if (stakeResult.getPegDistance() < 1.0E9) {
							strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getPegDistance()));
						}
						break;
					case 86:
						if (stakeResult.getCrossDistance() < 1.0E9) {
							strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCrossDistance()));
						}
						break;
					case 87:
						if (stakeResult.getCrossDistance() < 1.0E9) {
							strValue = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getCrossHeight()));
						}
						break;
					default:
						break;
					}
					break;
				}
				break;
			}
			break;
		}
		return strValue;
	}

	/**
	 * Returns the pointing azimuth. On a TPS device it runs from the measured point, or without
	 * one from the target point, to the orientation reference coordinate. It is 0 when there is no
	 * reference coordinate or neither start point exists. Other devices return the live heading.
	 */
	public double getDeviceAzimuth() {
		if (AppHelper.isTpsDevice()) {
			tagNEhCoord referenceCoord = TpsOrientationSettings.getInstance().getCoord();
			if (referenceCoord == null) {
				return 0.0;
			}
			tagNEhCoord measuredCoord = SurveyPointLocator.getInstance().getCoord();
			if (measuredCoord != null) {
				// calcAzimuth gets north and east of the start point and then of the reference, so
				// the azimuth points from the instrument position toward the reference.
				return NumberParser.calcAzimuth(measuredCoord.getNorth(), measuredCoord.getEast(), referenceCoord.getNorth(), referenceCoord.getEast());
			}
			PointEntity targetPoint = getInstance().getTargetPoint();
			if (targetPoint != null) {
				return NumberParser.calcAzimuth(targetPoint.x, targetPoint.y, referenceCoord.getNorth(), referenceCoord.getEast());
			}
			return 0.0;
		}
		return LiveLocationCache.getInstance().getHeadingValue();
	}

	/**
	 * Returns the stake result of the controller for the current work mode, or null for modes not
	 * listed, such as plain survey. Piling mode is reachable here.
	 */
	public tagStakeResult getStakeResult() {
		tagStakeResult stakeResult;
		switch (SurveyManager.getInstance().getWorkMode()) {
		case WORK_MODE_STAKEOUT_POINT:
			stakeResult = StakeoutPointManager.getInstance().getStakeResult();
			break;
		case WORK_MODE_STAKEOUT_LINE:
			stakeResult = LineStakeout.getInstance().getStakeResult();
			break;
		case WORK_MODE_STAKEOUT_ROAD:
			stakeResult = RoadManager.getInstance().getStakeResult();
			break;
		case WORK_MODE_STAKEOUT_RAILWAY:
			stakeResult = RailwayStakeManager.getInstance().getStakeResult();
			break;
		case WORK_MODE_STAKEOUT_OBJECT:
		case WORK_MODE_STAKEOUT_SLOPE:
		case WORK_MODE_STAKEOUT_EXCAVATION_LINE:
			stakeResult = ElementStakeoutController.getInstance().getStakeResult();
			break;
		case WORK_MODE_STAKEOUT_MOUNTAIN:
			stakeResult = StakeoutController.getInstance().getResult();
			break;
		case WORK_MODE_STAKEOUT_CATCH_POINT:
			stakeResult = StakeoutManager.getInstance().getStakeResult();
			break;
		case WORK_MODE_STAKEOUT_CURVE:
			stakeResult = StakeoutCurveController.getInstance().getStakeResult();
			break;
		case WORK_MODE_STAKEOUT_TRIANGLE:
			stakeResult = StakeTriangleController.getInstance().getStakeResult();
			break;
		case WORK_MODE_ELECTRIC_SURVEY:
			stakeResult = StakeoutDisplay.getInstance().getStakeResult();
			break;
		case WORK_MODE_STAKEOUT_TOWER:
			stakeResult = ElectricLineStakeout.getInstance().getStakeResult();
			break;
		case WORK_MODE_STAKEOUT_ANGLE_BISECTOR:
			stakeResult = ElectricStakeout.getInstance().getStakeResult();
			break;
		case WORK_MODE_STAKEOUT_PILING:
			stakeResult = PilingStakeoutManager.getInstance().getStakeResult();
			break;
		default:
			stakeResult = null;
			break;
		}
		return stakeResult;
	}

	/**
	 * Builds the point being staked for the current work mode. Node-based modes create a new
	 * PointEntity each call, with x as north, y as east and z as height. Point and catch-point
	 * modes return what their managers give. Road yields a point only for point-type stakeout.
	 * Other modes, or no selection, give null.
	 */
	public PointEntity getTargetPoint() {
		PointEntity targetPoint = null;
		switch (SurveyManager.getInstance().getWorkMode()) {
		case WORK_MODE_STAKEOUT_POINT:
			targetPoint = StakeoutPointManager.getInstance().getSelectedPoint();
			break;
		case WORK_MODE_STAKEOUT_LINE:
		{
			tagStakeNode stakeNode = LineStakeout.getInstance().getCurrentNode();
			if (stakeNode != null) {
				targetPoint = new PointEntity();
				targetPoint.x = stakeNode.getNorth();
				targetPoint.y = stakeNode.getEast();
				targetPoint.z = stakeNode.getHeight();
			}
			break;
		}
		case WORK_MODE_STAKEOUT_ROAD:
			// Only point-type road stakeout has a single section point to aim at; other road stake
			// types leave the target null.
			if (RoadManager.getInstance().getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT) {
				RoadSectionItem sectionItem = RoadManager.getInstance().getStakePoint();
				if (sectionItem != null) {
					targetPoint = new PointEntity();
					targetPoint.x = sectionItem.x;
					targetPoint.y = sectionItem.y;
					targetPoint.z = sectionItem.height;
				}
			}
			break;
		case WORK_MODE_STAKEOUT_OBJECT:
		case WORK_MODE_STAKEOUT_SLOPE:
		case WORK_MODE_STAKEOUT_EXCAVATION_LINE:
		{
			tagStakeNode stakeNode = ElementStakeoutController.getInstance().getCurrentStakeNode();
			if (stakeNode != null) {
				targetPoint = new PointEntity();
				targetPoint.x = stakeNode.getNorth();
				targetPoint.y = stakeNode.getEast();
				targetPoint.z = stakeNode.getHeight();
			}
			break;
		}
		case WORK_MODE_STAKEOUT_CATCH_POINT:
			// Returns directly without building a new point, unlike the node-based modes.
			return StakeoutManager.getInstance().getStakePoint();
		case WORK_MODE_STAKEOUT_CURVE:
		{
			tagStakeNode stakeNode = StakeoutCurveController.getInstance().getCurrentStakeNode();
			if (stakeNode != null) {
				targetPoint = new PointEntity();
				targetPoint.x = stakeNode.getNorth();
				targetPoint.y = stakeNode.getEast();
				targetPoint.z = stakeNode.getHeight();
			}
			break;
		}
		default:
			break;
		}
		return targetPoint;
	}

	public String getAngleDifferenceText() {
		// The target comes from the current work mode, so outside the modes handled by
		// getTargetPoint the text is always "?".
		PointEntity targetPoint = getInstance().getTargetPoint();
		String strValue;
		if (targetPoint != null) {
			PointEntity stationPoint = TpsOrientationSettings.getInstance().point;
			// Design azimuth from station to target minus the instrument's current horizontal
			// direction. That direction is the locator bearing plus its offset, normalized. A
			// design of 120 against a direction of 100 gives 20.
			double dAngle = NumberParser.calcAzimuth(stationPoint.x, stationPoint.y, targetPoint.x, targetPoint.y)
					- NumberParser.normalizeAngle(SurveyPointLocator.getInstance().getRecord().gridCoord.bearing
					+ SurveyPointLocator.getInstance().getRecord().getOffset());
			// When the orientation face flag differs from the record's backward flag, 180 is added
			// so both directions refer to the same face.
			if (TpsOrientationSettings.getInstance().faceFlag != SurveyPointLocator.getInstance().getRecord().gridCoord.isBackward()) {
				dAngle += 180.0;
			}
			// bring the difference into [-180, 180]
			for (; dAngle > 180.0; dAngle -= 360.0) {}
			// A difference of 250 wraps to -110, and -200 wraps to 160.
			for (; dAngle < -180.0; dAngle += 360.0) {}
			strValue = ProjectManager.getInstance().getAngleFormat().formatPlain(dAngle, AngleFormat.MODE_DEFAULT, 1);
			// A sign is forced for positive values, so 20 shows "+20" in the angle format while
			// -110 keeps its own minus.
			if (strValue.indexOf('+') < 0 && strValue.indexOf('-') < 0) {
				strValue = "+" + strValue;
			}
		} else {
			strValue = "?";
		}
		return strValue;
	}

	/**
	 * Produces the full text for one display item. The steps run in a fixed order: the optional
	 * swap of delta and TPS items, the location validity gate, the value lookup, and the
	 * sign-to-word rewrite. The rewrite sees the possibly swapped type. Most items end as
	 * label:value, but direction items replace the label with a word.
	 */
	public String getDisplayText(DisplayItemType itemType) {
		DisplayItemType displayType = itemType;
		// In prompt-direction stakeout, delta-north and TPS front/back trade places, as do
		// delta-east and TPS left/right. A slot configured for one item then shows the other
		// item's value and wording.
		if (StakeoutSettings.getInstance().shouldPromptDirection() && SurveyManager.getInstance().getWorkMode().isStakeoutMode()) {
			DisplayItemType deltaNorthType = DisplayItemType.DISPLAY_ITEM_TYPE_Detal_N;
			if (itemType == deltaNorthType) {
				displayType = DisplayItemType.DISPLAY_ITEM_TYPE_TPS_FRONT_BACK;
			} else {
				DisplayItemType deltaEastType = DisplayItemType.DISPLAY_ITEM_TYPE_Detal_E;
				if (itemType == deltaEastType) {
					displayType = DisplayItemType.DISPLAY_ITEM_TYPE_TPS_LEFT_RIGHT;
				} else if (itemType == DisplayItemType.DISPLAY_ITEM_TYPE_TPS_FRONT_BACK) {
					displayType = deltaNorthType;
				} else if (itemType == DisplayItemType.DISPLAY_ITEM_TYPE_TPS_LEFT_RIGHT) {
					displayType = deltaEastType;
				}
			}
		}
		// On non-TPS devices, every item except name, target and target peg needs live data.
		// Assist items need a valid reference location and the rest a recent fix. Without it the
		// result is label:"?" and the value lookup and the word rewrite are skipped.
		if (!AppHelper.isTpsDevice() && DisplayItemType.DISPLAY_ITEM_TYPE_NAME != displayType && DisplayItemType.DISPLAY_ITEM_TYPE_TARGET != displayType
				&& DisplayItemType.DISPLAY_ITEM_TYPE_TARGET_PEG != displayType) {
			if (displayType.isAssistItem()) {
				if (!ReferenceLocation.getInstance().isValid()) {
					return displayType.getLabel() + ":?";
				}
			} else if (!LiveLocationCache.getInstance().isFixRecent()) {
				return displayType.getLabel() + ":?";
			}
		}
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		// case index of each item type in the switches below
		int[] itemIndexes = EnumSwitchMaps.displayItemTypeMap;
		// EnumSwitchMaps.displayItemTypeMap turns the enum ordinal into the case number used in the
		// switches of this method. These case numbers are a separate numbering from the raw
		// ordinals used by the format*Item methods. For example, case 34 here is the distance to
		// the last point, while ordinal 34 in the formatters is the azimuth item.
		int itemIndex = itemIndexes[displayType.ordinal()];
		// Shared by cases 34 to 36; it stays null unless a current position is found there.
		tagNEhCoord coord = null;
		String strValue;
		// break resolved keeps the value just set, and break unavailable jumps to the shared "?"
		// assignment. Only case 77 and unmatched case numbers use a plain break, which runs on
		// into the work-mode switch below.
		resolved: {
			unavailable: {
				switch (itemIndex) {
				case 4:
					// Name of the next stake point from StakeoutPointManager, shown as given.
					strValue = StakeoutPointManager.getInstance().getNextPointName();
					break resolved;
				case 5:
					strValue = LiveLocationCache.getInstance().getSolutionDescription();
					break resolved;
				case 6:
					strValue = ReferenceLocation.getInstance().getSolutionDescription();
					break resolved;
				case 7:
				{
					tagGnssRefStationItem refStation = LiveLocationCache.getInstance().getRefStation();
					// The base id is shown only when a reference station is known and the RTK role
					// is rover; otherwise the none text.
					if (refStation != null && DeviceManager.getInstance().rtkConfig.role == app.survey.config.WorkMode.Rover) {
						strValue = refStation.getBaseId();
						break resolved;
					}
					strValue = AppHelper.getStringById(R.string.string_none);
					break resolved;
				}
				case 8:
					// Age of differential data is shown without length-unit conversion.
					strValue = TextUtil.formatDouble(LiveLocationCache.getInstance().getAgeOfDiff());
					break resolved;
				case 9:
					strValue = TextUtil.formatDouble(ReferenceLocation.getInstance().getAgeOfDiff());
					break resolved;
				case 10:
				{
					// Grid coordinates use the configured distance decimals, while most other
					// values here call formatDouble without a decimal count.
					int decimals = SystemConfig.getInstance().getDistanceDecimal();
					strValue = TextUtil.formatDouble(unitType.fromMeters(LiveLocationCache.getInstance().getNeCoord().getNorth()), decimals);
					break resolved;
				}
				case 11:
				{
					int decimals = SystemConfig.getInstance().getDistanceDecimal();
					strValue = TextUtil.formatDouble(unitType.fromMeters(ReferenceLocation.getInstance().getNeCoord().getNorth()), decimals);
					break resolved;
				}
				case 12:
				{
					int decimals = SystemConfig.getInstance().getDistanceDecimal();
					strValue = TextUtil.formatDouble(unitType.fromMeters(LiveLocationCache.getInstance().getNeCoord().getEast()), decimals);
					break resolved;
				}
				case 13:
				{
					int decimals = SystemConfig.getInstance().getDistanceDecimal();
					strValue = TextUtil.formatDouble(unitType.fromMeters(ReferenceLocation.getInstance().getNeCoord().getEast()), decimals);
					break resolved;
				}
				case 14:
				{
					int decimals = SystemConfig.getInstance().getDistanceDecimal();
					strValue = TextUtil.formatDouble(unitType.fromMeters(LiveLocationCache.getInstance().getNeCoord().getHeight()), decimals);
					break resolved;
				}
				case 15:
				{
					int decimals = SystemConfig.getInstance().getDistanceDecimal();
					strValue = TextUtil.formatDouble(unitType.fromMeters(ReferenceLocation.getInstance().getNeCoord().getHeight()), decimals);
					break resolved;
				}
				case 16:
					// Latitude and longitude use the project lat/lon format with their hemisphere
					// axis, north/south or east/west.
					strValue = ProjectManager.getInstance().getLatLonFormat()
							.formatDirected(LiveLocationCache.getInstance().getBlhCoord().getLatitude(), AngleFormat.AXIS_NORTH_SOUTH);
					break resolved;
				case 17:
					strValue = ProjectManager.getInstance().getLatLonFormat()
							.formatDirected(ReferenceLocation.getInstance().getBlhCoord().getLatitude(), AngleFormat.AXIS_NORTH_SOUTH);
					break resolved;
				case 18:
					strValue = ProjectManager.getInstance().getLatLonFormat()
							.formatDirected(LiveLocationCache.getInstance().getBlhCoord().getLongitude(), AngleFormat.AXIS_EAST_WEST);
					break resolved;
				case 19:
					strValue = ProjectManager.getInstance().getLatLonFormat()
							.formatDirected(ReferenceLocation.getInstance().getBlhCoord().getLongitude(), AngleFormat.AXIS_EAST_WEST);
					break resolved;
				case 20:
				{
					int decimals = SystemConfig.getInstance().getDistanceDecimal();
					strValue = TextUtil.formatDouble(unitType.fromMeters(LiveLocationCache.getInstance().getBlhCoord().getHeight()), decimals);
					break resolved;
				}
				case 21:
				{
					int decimals = SystemConfig.getInstance().getDistanceDecimal();
					strValue = TextUtil.formatDouble(unitType.fromMeters(ReferenceLocation.getInstance().getBlhCoord().getHeight()), decimals);
					break resolved;
				}
				case 22:
				{
					AntennaHeight antennaHeight = AntennaConfig.getInstance();
					// Antenna height shown as the entered height with unit suffix, plus the
					// difference to the calculated height with suffix. An entered 1.8 and a
					// calculated 1.85 give a second part of 0.05. Case 23 builds the same text.
					strValue = TextUtil.format2("%s%s+%s%s", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaHeight.getHeightValue()), true), unitType.getSuffix(),
							TextUtil.formatDouble(unitType.fromMeters(antennaHeight.getCalculatedHeight() - antennaHeight.getHeightValue())), unitType.getSuffix());
					break resolved;
				}
				case 23:
				{
					AntennaHeight antennaHeight = AntennaConfig.getInstance();
					strValue = TextUtil.format2("%s%s+%s%s", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaHeight.getHeightValue()), true), unitType.getSuffix(),
							TextUtil.formatDouble(unitType.fromMeters(antennaHeight.getCalculatedHeight() - antennaHeight.getHeightValue())), unitType.getSuffix());
					break resolved;
				}
				case 24:
					// Scales m/s by 3.6 to km/h; for example, 2.5 becomes 9.0.
					strValue = TextUtil.formatDouble(LiveLocationCache.getInstance().getVelocity() * 3.6);
					break resolved;
				case 25:
				{
					tagDateTime time = LiveLocationCache.getInstance().getLocalDateTime();
					// Local time of the live fix as hours:minutes:seconds.millis, for example
					// 14:03:07.045.
					strValue = TextUtil.format2("%02d:%02d:%02d.%03d", time.getHour(), time.getMinute(), time.getSecond(), time.getMillisecond());
					break resolved;
				}
				case 26:
				{
					tagDateTime time = ReferenceLocation.getInstance().getLocalDateTime();
					strValue = TextUtil.format2("%02d:%02d:%02d.%03d", time.getHour(), time.getMinute(), time.getSecond(), time.getMillisecond());
					break resolved;
				}
				case 27:
					strValue = ProjectManager.getInstance().getAngleFormat().formatWithMode(LiveLocationCache.getInstance().getTiltAngle());
					break resolved;
				case 28:
					strValue = ProjectManager.getInstance().getAngleFormat().formatWithMode(LiveLocationCache.getInstance().getTiltAzimuth());
					break resolved;
				case 29:
					strValue = ProjectManager.getInstance().getAngleFormat().formatWithMode(LiveLocationCache.getInstance().getHeadingValue());
					break resolved;
				case 30:
					// Distance and height difference to the base, only for a rover with a known
					// base; otherwise the none text.
					if (LiveLocationCache.getInstance().getRefStation() != null && DeviceManager.getInstance().rtkConfig.role == app.survey.config.WorkMode.Rover) {
						strValue = TextUtil.formatDouble(unitType.fromMeters(LiveLocationCache.getInstance().getRefStationDistance()));
						break resolved;
					}
					strValue = AppHelper.getStringById(R.string.string_none);
					break resolved;
				case 31:
					if (LiveLocationCache.getInstance().getRefStation() != null && DeviceManager.getInstance().rtkConfig.role == app.survey.config.WorkMode.Rover) {
						strValue = TextUtil.formatDouble(unitType.fromMeters(LiveLocationCache.getInstance().getRefStationHeightDiff()));
						break resolved;
					}
					strValue = AppHelper.getStringById(R.string.string_none);
					break resolved;
				case 32:
					// This variant reads the reference location's base distance but still checks
					// the rover role.
					if (ReferenceLocation.getInstance().getRefStation() != null && DeviceManager.getInstance().rtkConfig.role == app.survey.config.WorkMode.Rover) {
						strValue = TextUtil.formatDouble(unitType.fromMeters(ReferenceLocation.getInstance().getRefStationDistance()));
						break resolved;
					}
					strValue = AppHelper.getStringById(R.string.string_none);
					break resolved;
				case 33:
				{
					LiveLocationCache locationCache = LiveLocationCache.getInstance();
					tagGnssRefStationItem refStation = locationCache.getRefStation();
					if (refStation != null && DeviceManager.getInstance().rtkConfig.role == app.survey.config.WorkMode.Rover) {
						// Own 3D distance to the base, from the phase position with the antenna's
						// calculated height taken off the altitude, against the base's latitude,
						// longitude and altitude.
						strValue = TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance(locationCache.getPhaseLatitude(),
								locationCache.getPhaseLongitude(),
								locationCache.getPhaseAltitude() - AntennaConfig.getInstance().getCalculatedHeight(), refStation.getLatitude(),
								refStation.getLongitude(), refStation.getAltitude())));
						break resolved;
					}
					strValue = AppHelper.getStringById(R.string.string_none);
					break resolved;
				}
				case 34:
				{
					PointEntity lastPoint = StakeoutPointManager.getInstance().getLastPoint();
					if (lastPoint != null) {
						// The current position comes from the TPS locator, or on GNSS only from a
						// recent fix whose solution is not invalid. Without it, or without a last
						// point, the item is "?".
						if (AppHelper.isTpsDevice()) {
							coord = SurveyPointLocator.getInstance().getCoord();
						} else if (LiveLocationCache.getInstance().isFixRecent() && LiveLocationCache.getInstance()
								.getSolutionType() != FixType.FIX_TYPE_INVALID) {
							coord = LiveLocationCache.getInstance().getNeCoord();
						}
						if (coord != null) {
							tagNEhCoord lastCoord = new tagNEhCoord();
							lastCoord.setNorth(lastPoint.x);
							lastCoord.setEast(lastPoint.y);
							lastCoord.setHeight(lastPoint.z);
							// Distance to the last point through the coordinate overload of
							// calcDistance.
							strValue = TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance(coord, lastCoord)));
							break resolved;
						}
					}
					break unavailable;
				}
				case 35:
				{
					PointEntity lastPoint = StakeoutPointManager.getInstance().getLastPoint();
					if (lastPoint != null) {
						if (AppHelper.isTpsDevice()) {
							coord = SurveyPointLocator.getInstance().getCoord();
						} else if (LiveLocationCache.getInstance().isFixRecent() && LiveLocationCache.getInstance()
								.getSolutionType() != FixType.FIX_TYPE_INVALID) {
							coord = LiveLocationCache.getInstance().getNeCoord();
						}
						if (coord != null) {
							// Plan distance between the last point and the current position, over
							// north and east only.
							strValue = TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance(lastPoint.x, lastPoint.y, coord.getNorth(), coord.getEast())));
							break resolved;
						}
					}
					break unavailable;
				}
				case 36:
				{
					PointEntity lastPoint = StakeoutPointManager.getInstance().getLastPoint();
					if (lastPoint != null) {
						if (AppHelper.isTpsDevice()) {
							coord = SurveyPointLocator.getInstance().getCoord();
						} else if (LiveLocationCache.getInstance().isFixRecent() && LiveLocationCache.getInstance()
								.getSolutionType() != FixType.FIX_TYPE_INVALID) {
							coord = LiveLocationCache.getInstance().getNeCoord();
						}
						if (coord != null) {
							// Current height minus the last point's height: 12.3 against 10.0
							// shows 2.3.
							strValue = TextUtil.formatDouble(unitType.fromMeters(coord.getHeight() - lastPoint.z));
							break resolved;
						}
					}
					break unavailable;
				}
				case 37:
				{
					PointEntity lastPoint = StakeoutPointManager.getInstance().getLastPoint();
					if (lastPoint != null) {
						// Block name of the last point; "?" without a last point.
						strValue = lastPoint.blockName;
						break resolved;
					}
					break unavailable;
				}
				case 38:
					// RMS values are lengths and get unit conversion; the DOP values further down
					// are unitless and do not.
					strValue = TextUtil.formatDouble(unitType.fromMeters(LiveLocationCache.getInstance().getHrms()));
					break resolved;
				case 39:
					strValue = TextUtil.formatDouble(unitType.fromMeters(ReferenceLocation.getInstance().getHrms()));
					break resolved;
				case 40:
					strValue = TextUtil.formatDouble(unitType.fromMeters(LiveLocationCache.getInstance().getVrms()));
					break resolved;
				case 41:
					strValue = TextUtil.formatDouble(unitType.fromMeters(ReferenceLocation.getInstance().getVrms()));
					break resolved;
				case 42:
					strValue = TextUtil.formatDouble(unitType.fromMeters(LiveLocationCache.getInstance().getNrms()));
					break resolved;
				case 43:
					strValue = TextUtil.formatDouble(unitType.fromMeters(ReferenceLocation.getInstance().getNrms()));
					break resolved;
				case 44:
					strValue = TextUtil.formatDouble(unitType.fromMeters(LiveLocationCache.getInstance().getErms()));
					break resolved;
				case 45:
					strValue = TextUtil.formatDouble(unitType.fromMeters(ReferenceLocation.getInstance().getErms()));
					break resolved;
				case 46:
					strValue = TextUtil.formatDouble(LiveLocationCache.getInstance().getPdop());
					break resolved;
				case 47:
					strValue = TextUtil.formatDouble(ReferenceLocation.getInstance().getPdop());
					break resolved;
				case 48:
					strValue = TextUtil.formatDouble(LiveLocationCache.getInstance().getHdop());
					break resolved;
				case 49:
					strValue = TextUtil.formatDouble(ReferenceLocation.getInstance().getHdop());
					break resolved;
				case 50:
					strValue = TextUtil.formatDouble(LiveLocationCache.getInstance().getVdop());
					break resolved;
				case 51:
					strValue = TextUtil.formatDouble(ReferenceLocation.getInstance().getVdop());
					break resolved;
				case 52:
				{
					// distance of the newest point to the plane through the three matching points before it
					ArrayList<PointEntity> pointList = StakeoutPointManager.getInstance().getPoints();
					ArrayList<PointEntity> planePoints = new ArrayList<>();
					int size = pointList.size();
					// Walks from the newest point backwards, keeping survey points and input-stake
					// points, and stops at four. planePoints.get(0) is thus the newest, and the
					// next three define the plane.
					while (--size >= 0) {
						if (!pointList.get(size).pointType.isSurvey() && pointList.get(size).pointType != PointType.POINT_TYPE_INPUT_STAKE) {
							continue;
						}
						planePoints.add(pointList.get(size));
						if (planePoints.size() >= 4) {
							break;
						}
					}
					// Fewer than four matching points, or a null result from fitPlane, gives "?".
					if (planePoints.size() >= 4) {
						PlaneEquation plane = new GeometryCalculator()
								.fitPlane(planePoints.get(1).toPoint3d(), planePoints.get(2).toPoint3d(),
								planePoints.get(3).toPoint3d());
						if (plane != null) {
							strValue = TextUtil.formatDouble(unitType.fromMeters(planePoints.get(0).distanceToPlane(plane)));
							break resolved;
						}
					}
					break unavailable;
				}
				case 53:
				{
					PointPairRecord deviceStatus = LiveLocationCache.getInstance().getCoordTransform();
					// When the low byte of the correction's flags is non-zero, OffsetPointCorrectConfig
					// supplies the value instead of the live cache. Its length is shown without unit
					// conversion.
					if (deviceStatus != null && (deviceStatus.flags & 0xff) != 0) {
						strValue = TextUtil.formatDouble(OffsetPointCorrectConfig.getInstance().getLength());
						break resolved;
					}
					strValue = TextUtil.formatDouble(unitType.fromMeters(LiveLocationCache.getInstance().getBaseLength()));
					break resolved;
				}
				case 54:
				{
					AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
					PointPairRecord deviceStatus = LiveLocationCache.getInstance().getCoordTransform();
					if (deviceStatus != null && (deviceStatus.flags & 0xff) != 0) {
						strValue = angleFormat.formatWithMode(OffsetPointCorrectConfig.getInstance().getHeading());
						break resolved;
					}
					strValue = angleFormat.formatWithMode(LiveLocationCache.getInstance().getHeading());
					break resolved;
				}
				case 55:
				{
					tagDateTime time = LiveLocationCache.getInstance().getLocalDateTime();
					// Local date as a four-digit year, month and day, for example 2-digit month
					// and day padded with zeros.
					strValue = String.format("%04d-%02d-%02d", time.getYear(), time.getMonth(), time.getDay());
					break resolved;
				}
				case 56:
				{
					tagDateTime time = LiveLocationCache.getInstance().getLocalDateTime();
					strValue = String.format("%02d:%02d:%02d.%03d", time.getHour(),
							time.getMinute(), time.getSecond(), time.getMillisecond());
					break resolved;
				}
				case 57:
				{
					// Cases 57 and 58 read getDateTime, while 55 and 56 read getLocalDateTime.
					tagDateTime dateTime = LiveLocationCache.getInstance().getDateTime();
					strValue = String.format("%04d-%02d-%02d", dateTime.getYear(),
							dateTime.getMonth(), dateTime.getDay());
					break resolved;
				}
				case 58:
				{
					tagDateTime dateTime = LiveLocationCache.getInstance().getDateTime();
					strValue = String.format("%02d:%02d:%02d.%03d", dateTime.getHour(),
							dateTime.getMinute(), dateTime.getSecond(),
							dateTime.getMillisecond());
					break resolved;
				}
				case 59:
					// Current horizontal direction: the record's bearing plus its offset,
					// normalized and formatted plainly to one place.
					strValue = ProjectManager.getInstance().getAngleFormat()
							.formatPlain(NumberParser.normalizeAngle(SurveyPointLocator.getInstance().getRecord().gridCoord.getBearing()
							+ SurveyPointLocator.getInstance().getRecord().getOffset()), AngleFormat.MODE_DEFAULT, 1);
					break resolved;
				case 60:
					strValue = ProjectManager.getInstance().getAngleFormat()
							.formatPlain(SurveyPointLocator.getInstance().getRecord().gridCoord.getZenithAngle(), AngleFormat.MODE_DEFAULT, 1);
					break resolved;
				case 61:
					// Cases 61 to 66 need a measurement; a locator mode of MODE_SURVEY_NULL gives
					// "?".
					if (SurveyPointLocator.getInstance().getMode() == SurveyMode.MODE_SURVEY_NULL) {
						break unavailable;
					}
					strValue = TextUtil.formatDouble(unitType.fromMeters(SurveyPointLocator.getInstance().getRecord().gridCoord.getSlopeDistance()));
					break resolved;
				case 62:
					if (SurveyPointLocator.getInstance().getMode() == SurveyMode.MODE_SURVEY_NULL) {
						break unavailable;
					}
					strValue = TextUtil.formatDouble(unitType.fromMeters(SurveyPointLocator.getInstance().getRecord().gridCoord.getHorizontalDistance()));
					break resolved;
				case 63:
					if (SurveyPointLocator.getInstance().getMode() == SurveyMode.MODE_SURVEY_NULL) {
						break unavailable;
					}
					strValue = TextUtil.formatDouble(unitType.fromMeters(SurveyPointLocator.getInstance().getRecord().gridCoord.getHeightDifference()));
					break resolved;
				case 64:
					if (SurveyPointLocator.getInstance().getMode() == SurveyMode.MODE_SURVEY_NULL) {
						break unavailable;
					}
					strValue = TextUtil.formatDouble(unitType.fromMeters(SurveyPointLocator.getInstance().getRecord().getNeCoord().getNorth()));
					break resolved;
				case 65:
					if (SurveyPointLocator.getInstance().getMode() == SurveyMode.MODE_SURVEY_NULL) {
						break unavailable;
					}
					strValue = TextUtil.formatDouble(unitType.fromMeters(SurveyPointLocator.getInstance().getRecord().getNeCoord().getEast()));
					break resolved;
				case 66:
					if (SurveyPointLocator.getInstance().getMode() == SurveyMode.MODE_SURVEY_NULL) {
						break unavailable;
					}
					strValue = TextUtil.formatDouble(unitType.fromMeters(SurveyPointLocator.getInstance().getRecord().getNeCoord().getHeight()));
					break resolved;
				case 67:
					// Station coordinates from the orientation settings: x, y and z in the
					// following cases, then the target height, azimuth and correction.
					strValue = TextUtil.formatDouble(unitType.fromMeters(TpsOrientationSettings.getInstance().point.x));
					break resolved;
				case 68:
					strValue = TextUtil.formatDouble(unitType.fromMeters(TpsOrientationSettings.getInstance().point.y));
					break resolved;
				case 69:
					strValue = TextUtil.formatDouble(unitType.fromMeters(TpsOrientationSettings.getInstance().point.z));
					break resolved;
				case 70:
					strValue = TextUtil.formatDouble(unitType.fromMeters(TpsOrientationSettings.getInstance().targetHeight));
					break resolved;
				case 71:
					strValue = ProjectManager.getInstance().getAngleFormat().formatWithMode(TpsOrientationSettings.getInstance().azimuth);
					break resolved;
				case 72:
					strValue = ProjectManager.getInstance().getAngleFormat().formatPlain(TpsOrientationSettings.getInstance().correction, AngleFormat.MODE_DEFAULT, 1);
					break resolved;
				case 73:
					// Name of the orientation station point.
					strValue = TpsOrientationSettings.getInstance().point.name;
					break resolved;
				case 74:
					// Type of the antenna or prism in TPS settings, by its display name.
					strValue = TpsAntennaSettings.getInstance().type.getDisplayName();
					break resolved;
				case 75:
					// Prism distance with the project unit suffix appended.
					strValue = TextUtil.formatDoubleAuto(unitType.fromMeters(TpsAntennaSettings.getInstance().getDistance()), true) + unitType.getSuffix();
					break resolved;
				case 76:
					// The constant is shown as stored with an "mm" suffix, with no length-unit
					// conversion.
					strValue = TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getConstant(), true) + "mm";
					break resolved;
				case 77:
					// The plain break lets the work-mode switch below run, so a stakeout mode can
					// replace this layer type name.
					strValue = CadDataManager.getInstance().getCurrentLayer().getTypeName();
					break;
				default:
					strValue = "?";
					break;
				}
				// Reached only for case 77 and unmatched case numbers, where strValue is "?" or
				// the layer name. The active work mode decides the rest. The mode with no work and
				// survey mode handle a few case numbers themselves. Stakeout modes delegate to
				// their formatter with the possibly swapped type. Other modes keep the value.
				switch (SurveyManager.getInstance().getWorkMode()) {
				case WORK_MODE_NULL:
					switch (itemIndexes[displayType.ordinal()]) {
					case 1:
					{
						// The distance drawn by the azimuth view is shown when above 0.0001;
						// otherwise the item is "?".
						double dDistance = DrawAzimuthView.distance;
						if (dDistance > 0.0001) {
							strValue = TextUtil.formatDouble(unitType.fromMeters(dDistance));
							break;
						}
						break unavailable;
					}
					default:
						break;
					}
					break;
				case WORK_MODE_SURVEY:
					switch (itemIndexes[displayType.ordinal()]) {
					case 2:
					{
						PointEntity lastPoint = StakeoutPointManager.getInstance().getLastPoint();
						if (lastPoint != null) {
							tagNEhCoord currentCoord = LiveLocationCache.getInstance().getNeCoord();
							// Grade to the last point in percent: height difference over plan
							// distance, times 100. A distance within 0.0001 gives 0, and 0.5 up
							// over 10 gives 5.
							double dDistance = NumberParser.calcDistance(currentCoord.getNorth(), currentCoord.getEast(), lastPoint.x, lastPoint.y);
							strValue = TextUtil.formatDouble((Math.abs(dDistance) > 0.0001 ? (currentCoord.getHeight() - lastPoint.z) / dDistance : 0.0)
									* 100.0);
						}
						break;
					}
					case 3:
					{
						PointEntity lastPoint = StakeoutPointManager.getInstance().getLastPoint();
						if (lastPoint != null) {
							tagNEhCoord currentCoord = LiveLocationCache.getInstance().getNeCoord();
							// Plan distance per unit of height difference to the last point. It
							// stays "?" when the height difference is within 0.0001 or there is no
							// last point.
							double dHeight = currentCoord.getHeight() - lastPoint.z;
							if (Math.abs(dHeight) > 0.0001) {
								strValue = TextUtil.formatDouble(NumberParser.calcDistance(currentCoord.getNorth(), currentCoord.getEast(), lastPoint.x,
										lastPoint.y) / dHeight);
							}
						}
						break;
					}
					default:
						break;
					}
					break;
				case WORK_MODE_STAKEOUT_POINT:
					strValue = formatPointItem(displayType);
					break;
				case WORK_MODE_STAKEOUT_LINE:
					strValue = formatStakeoutLineItem(displayType);
					break;
				case WORK_MODE_STAKEOUT_ROAD:
					strValue = formatRoadItem(displayType);
					break;
				case WORK_MODE_STAKEOUT_RAILWAY:
					// With stakeout reference 1, railway repeats the same swap of delta and TPS
					// items. If prompt direction already swapped them, this swaps them back. The
					// word rewrite below uses the type after this step.
					if (RailwayStakeoutConfig.getInstance().getStakeoutReference() == 1) {
						DisplayItemType deltaNorthType = DisplayItemType.DISPLAY_ITEM_TYPE_Detal_N;
						if (displayType == deltaNorthType) {
							displayType = DisplayItemType.DISPLAY_ITEM_TYPE_TPS_FRONT_BACK;
						} else {
							DisplayItemType deltaEastType = DisplayItemType.DISPLAY_ITEM_TYPE_Detal_E;
							if (displayType == deltaEastType) {
								displayType = DisplayItemType.DISPLAY_ITEM_TYPE_TPS_LEFT_RIGHT;
							} else if (displayType == DisplayItemType.DISPLAY_ITEM_TYPE_TPS_FRONT_BACK) {
								displayType = deltaNorthType;
							} else if (displayType == DisplayItemType.DISPLAY_ITEM_TYPE_TPS_LEFT_RIGHT) {
								displayType = deltaEastType;
							}
						}
					}
					strValue = formatRailwayItem(displayType);
					break;
				case WORK_MODE_STAKEOUT_OBJECT:
				case WORK_MODE_STAKEOUT_SLOPE:
				case WORK_MODE_STAKEOUT_EXCAVATION_LINE:
					strValue = formatObjectItem(displayType);
					break;
				case WORK_MODE_STAKEOUT_MOUNTAIN:
					strValue = formatMountainItem(displayType);
					break;
				case WORK_MODE_STAKEOUT_CATCH_POINT:
					strValue = formatCatchPointItem(displayType);
					break;
				case WORK_MODE_STAKEOUT_CURVE:
					strValue = formatCurveItem(displayType);
					break;
				case WORK_MODE_STAKEOUT_TRIANGLE:
					strValue = formatTriangleItem(displayType);
					break;
				case WORK_MODE_ELECTRIC_SURVEY:
					strValue = formatElectricSurveyItem(displayType);
					break;
				case WORK_MODE_STAKEOUT_TOWER:
					strValue = formatTowerItem(displayType);
					break;
				case WORK_MODE_STAKEOUT_ANGLE_BISECTOR:
					strValue = formatAngleBisectorItem(displayType);
					break;
				default:
					break;
				}
				// Every path through the work-mode switch keeps its value; only break unavailable
				// reaches the "?" below.
				break resolved;
			}
			strValue = "?";
		}
		// Signed delta-north becomes a direction word with the magnitude: -1.234 gives the south
		// word with 1.234, and 1.234 gives the north word. These returns drop the item label, and
		// a "?" value also gets the north word.
		if (displayType == DisplayItemType.DISPLAY_ITEM_TYPE_Detal_N) {
			if (strValue.contains("-")) {
				String unsigned = strValue.replace("-", "");
				return AppHelper.getStringById(R.string.string_display_bar_to_south) + ":" + unsigned;
			}
			return AppHelper.getStringById(R.string.string_display_bar_to_north) + ":" + strValue;
		}
		// East/west works the same way: a negative delta-east reads as the west word.
		if (displayType == DisplayItemType.DISPLAY_ITEM_TYPE_Detal_E) {
			if (strValue.contains("-")) {
				String unsigned = strValue.replace("-", "");
				return AppHelper.getStringById(R.string.string_display_bar_to_west) + ":" + unsigned;
			}
			return AppHelper.getStringById(R.string.string_display_bar_to_east) + ":" + strValue;
		}
		// A negative height delta reads as the cut word and anything else as the fill word, for
		// example -0.3 becomes cut:0.3.
		if (displayType == DisplayItemType.DISPLAY_ITEM_TYPE_Detal_H) {
			if (strValue.contains("-")) {
				String unsigned = strValue.replace("-", "");
				return AppHelper.getStringById(R.string.string_display_bar_to_cut) + ":" + unsigned;
			}
			return AppHelper.getStringById(R.string.string_display_bar_to_fill) + ":" + strValue;
		}
		// A negative value maps to the slope-top word and others to the slope-bottom word.
		if (displayType == DisplayItemType.DISPLAY_ITEM_TYPE_TO_TOP_BOTTOM) {
			if (strValue.contains("-")) {
				String unsigned = strValue.replace("-", "");
				return AppHelper.getStringById(R.string.string_display_bar_slope_top) + ":" + unsigned;
			}
			return AppHelper.getStringById(R.string.string_display_bar_slope_bottom) + ":" + strValue;
		}
		if (displayType == DisplayItemType.DISPLAY_ITEM_TYPE_TO_BIG_SMALL) {
			// In road stakeout this item skips the rewrite and ends as label:value.
			if (SurveyManager.getInstance().getWorkMode() != WorkMode.WORK_MODE_STAKEOUT_ROAD) {
				if (strValue.contains("-")) {
					String unsigned = strValue.replace("-", "");
					return AppHelper.getStringById(R.string.string_display_bar_to_big) + ":" + unsigned;
				}
				return AppHelper.getStringById(R.string.string_display_bar_to_less) + ":" + strValue;
			}
		} else {
			if (displayType == DisplayItemType.DISPLAY_ITEM_TYPE_TO_SLOPE_DIST) {
				if (strValue.contains("-")) {
					String unsigned = strValue.replace("-", "");
					return AppHelper.getStringById(R.string.string_display_bar_slope_in) + ":" + unsigned;
				}
				return AppHelper.getStringById(R.string.string_display_bar_slope_out) + ":" + strValue;
			}
			// TO_LEFT_RIGHT maps a negative value to the right word, while TPS_LEFT_RIGHT below
			// maps a negative value to the left word.
			if (displayType == DisplayItemType.DISPLAY_ITEM_TYPE_TO_LEFT_RIGHT) {
				if (strValue.contains("-")) {
					String unsigned = strValue.replace("-", "");
					return AppHelper.getStringById(R.string.string_display_bar_right) + ":" + unsigned;
				}
				return AppHelper.getStringById(R.string.string_display_bar_left) + ":" + strValue;
			}
			if (displayType == DisplayItemType.DISPLAY_ITEM_TYPE_TPS_LEFT_RIGHT) {
				if (strValue.contains("-")) {
					String unsigned = strValue.replace("-", "");
					return AppHelper.getStringById(R.string.string_display_bar_left) + ":" + unsigned;
				}
				return AppHelper.getStringById(R.string.string_display_bar_right) + ":" + strValue;
			}
			// A negative front/back value reads as the backward word and others as forward.
			if (displayType == DisplayItemType.DISPLAY_ITEM_TYPE_TPS_FRONT_BACK) {
				if (strValue.contains("-")) {
					String unsigned = strValue.replace("-", "");
					return AppHelper.getStringById(R.string.string_display_bar_backward) + ":" + unsigned;
				}
				return AppHelper.getStringById(R.string.string_display_bar_forward) + ":" + strValue;
			}
			// The offset keeps its label and gets a bracketed side word: -0.8 becomes [left]0.8. A
			// "?" value is left unmarked.
			if (displayType == DisplayItemType.DISPLAY_ITEM_TYPE_OFFSET) {
				if (strValue.contains("-")) {
					String unsigned = strValue.replace("-", "");
					strValue = "[" + AppHelper.getStringById(R.string.string_left) + "]" + unsigned;
				} else if (!strValue.contains("?")) {
					strValue = "[" + AppHelper.getStringById(R.string.string_right) + "]" + strValue;
				}
			}
		}
		// All remaining items, including the offset just rewritten, end as the item label, a colon
		// and the value.
		return displayType.getLabel() + ":" + strValue;
	}
}
