/*
 * Shows a form for the point just measured so the user can confirm its name, code, height settings
 * and template attribute values, then records it. onCreate picks one of two paths. If
 * AppHelper.isTpsDevice() is true, the point comes from TpsSurveyRecorder with a target reading;
 * otherwise it comes from RecordBase with an antenna height. It then builds the attribute list
 * from the current code library feature, fills starting values through the two build methods and
 * passes them to a GisEntityItemInfoFragment. The OK button or a recognised device key runs
 * checkAndSavePoint, which checks the name and settles duplicate names. It then calls
 * savePointAndExit, which stores the attributes, applies any changed height settings, fetches the
 * saved record and renames the pending photo to that record's id. Most methods choose between the
 * RecordBase and TpsSurveyRecorder singletons by testing whether surveyPoint is null.
 */
package com.melvilor.survey.record;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.google.android.material.tabs.TabLayout;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomEditText;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.NoScrollViewPager;
import com.melvilor.cad.sketch.PhotoSketchActivity;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.tps.setting.TpsSurveyHeightSettingActivity;
import com.melvilor.gis.activity.GisEntityItemInfoFragment;
import com.melvilor.gis.activity.GisEntityItemPreViewFragment;
import com.melvilor.nmeaparse.SensorType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.StyledFeature;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.QueryType;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.setting.SettingRoverAntennaActivity;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.custom.AttributeCustomRecord;
import com.melvilor.survey.display.DisplayItemType;

import app.survey.config.AntennaHeight;
import app.survey.config.AntennaType;
import app.survey.config.CoordRecord;
import survey.geometry.TargetReading;
import survey.geometry.TargetType;
import app.cad.entity.Point3D;
import app.dict.io.AttrItem;
import app.dict.io.AttributeFactory;
import app.dict.io.CodeTable;
import app.dict.io.DateTimeAttrItem;
import app.dict.io.DefaultType;
import app.dict.io.ElectricAttributeInfo;
import app.dict.io.GisDoubleAttrModel;
import app.dict.io.GisIntAttrModel;
import app.gis.attr.input.TextAttrPanel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PointAttributeCustomSaveActivity extends CommonBaseFragmentActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Set only on the non-TPS path, from RecordBase's current record. Whether it is null decides
	 * which recorder singleton every later method uses, so it and stakePoint must never both be
	 * set.
	 */
	private CoordSystemRecord surveyPoint = null;
	
	/**
	 * Editable copy of surveyPoint's projection type, geoid height and coord system, made in
	 * onCreate. Edits from the antenna screen change only this copy, and savePointAndExit writes
	 * it back to surveyPoint only when a value differs. It stays null on the TPS path, which
	 * onActivityResult uses to choose how to read request 1421.
	 */
	private AntennaHeight antennaSetting = null;
	
	/**
	 * Set only on the TPS path, from TpsSurveyRecorder. When it is a PointRecord, its grid
	 * correction seeds targetSetting and later receives the edited reading back.
	 */
	private BaseRecord stakePoint = null;
	
	/**
	 * Working copy of the target type, distance and prism constant on the TPS path. It keeps its
	 * default values when stakePoint is not a PointRecord, in which case the settings row is
	 * hidden.
	 */
	private TargetReading targetSetting = null;
	
	// 显示属性对象
	private CodeTable attributeList = new CodeTable();	
	
	/**
	 * Holds the fragment pages of the view pager. onCreate adds only infoFragment, so index 0 is
	 * always that fragment here.
	 */
	private CommonFragmentAdapter fragmentAdapter;
	/**
	 * The page that shows and edits the attribute values. savePointAndExit reads the final values
	 * from it, in the same order as attributeList.
	 */
	private GisEntityItemInfoFragment infoFragment = null;
	
	/**
	 * Returns one string per field of attributeList, in field order, so the list lines up by index
	 * with the fields given to infoFragment. Each field's default type chooses its source. ENTER
	 * gives the stored default text. LAST gives the value saved at the same index in the previous
	 * custom record, stepped by the field's increment. REAL gives a value read from the measured
	 * record. Any other default type, or a case not handled below, leaves the field as an empty
	 * string.
	 */
	private ArrayList<String> buildSurveyAttributeValues(CoordSystemRecord existingRecord) {
	    ArrayList<String> values = new ArrayList<>();

	    AttributeCustomRecord attributeRecord =
	            StakeoutPointManager.getInstance().findCustomRecord();

	    // Previous values are copied into a new list and matched to fields by position, not by
	    // name. If fields are added or reordered in the template, the old values land on different
	    // fields. When no earlier record exists, this stays null and every LAST field starts out
	    // empty.
	    ArrayList<String> previousValues = null;
	    if (attributeRecord != null) {
	        previousValues = new ArrayList<>();
	        previousValues.addAll(attributeRecord.values);
	    }

	    for (int index = 0; index < attributeList.getFieldCount(); index++) {
	        AttrItem attr = attributeList.getAttr(index);
	        String value = "";

	        DefaultType defaultType = attr.getDefaultType();
	        if (defaultType == DefaultType.DEFAULT_TYPE_ENTER) {
	            value = attr.getDefaultValue();
	        } else if (attr.getDefaultType() == DefaultType.DEFAULT_TYPE_LAST) {
	            // The index check handles a previous record with fewer values than the current
	            // template. Fields past its end keep the empty string before the increment step
	            // runs.
	            if (previousValues != null && index < previousValues.size()) {
	                value = previousValues.get(index);
	            }

	            switch (attr.getAttributeType()) {
	                case ENTITY_ATTRIBUTE_STYLE_INT32: {
	                    GisIntAttrModel integerInfo = (GisIntAttrModel) attr;
	                    // Steps an integer field by its increment. For example, a previous value
	                    // of "7" with an increment of 2 becomes "9". An increment of 0 keeps the
	                    // previous text unchanged.
	                    if (integerInfo.getIncrement() != 0) {
	                        value = TextUtil.formatInt(
	                                NumberParser.parseInt(value)
	                                        + integerInfo.getIncrement()
	                        );
	                    }
	                    break;
	                }

	                case ENTITY_ATTRIBUTE_STYLE_DOUBLE: {
	                    GisDoubleAttrModel doubleInfo = (GisDoubleAttrModel) attr;
	                    // Any increment with an absolute value of 0.0001 or less is treated as no
	                    // increment. The sum is then formatted to the field's own number of
	                    // decimals, so a previous "1.50" plus 0.25 with 2 decimals gives "1.75".
	                    if (Math.abs(doubleInfo.getIncrement()) > 0.0001) {
	                        value = TextUtil.formatDouble(
	                                NumberParser.parseDouble(value)
	                                        + doubleInfo.getIncrement(),
	                                doubleInfo.getDecimals()
	                        );
	                    }
	                    break;
	                }

	                case ENTITY_ATTRIBUTE_STYLE_TEXT: {
	                    ElectricAttributeInfo textInfo =
	                            (ElectricAttributeInfo) attr;

	                    // An empty previous text is never stepped. A non-empty one is passed to
	                    // nextSerialName together with the increment.
	                    if (textInfo.getIncrement() != 0 && !value.isEmpty()) {
	                        value = TextUtil.nextSerialName(
	                                value,
	                                textInfo.getIncrement()
	                        );
	                    }
	                    break;
	                }

	                case ENTITY_ATTRIBUTE_STYLE_FILE:
	                    // File fields always start empty, even when the previous record held a
	                    // value for them.
	                    value = "";
	                    break;

	                default:
	                    break;
	            }
	        } else if (attr.getDefaultType() == DefaultType.DEFAULT_TYPE_REAL) {
	            // A REAL field whose display item is NULL has nothing to read and keeps the empty
	            // string.
	            if (attr.getDisplayItemType() != DisplayItemType.DISPLAY_ITEM_TYPE_NULL) {
	                // Numbers use the system distance decimals unless the field is a double
	                // attribute, in which case its own decimal count wins. For example, with 3
	                // system decimals and a double field set to 1 decimal, a north of 1234.5678 m
	                // is written as 1234.6.
	                int precision =
	                        SystemConfig.getInstance().getDistanceDecimal();

	                if (attr.getAttributeType() == AttributeFactory.ENTITY_ATTRIBUTE_STYLE_DOUBLE) {
	                    GisDoubleAttrModel doubleInfo =
	                            (GisDoubleAttrModel) attr;

	                    precision = doubleInfo.getDecimals();
	                }

	                UnitType unitType =
	                        ProjectManager.getInstance().getLengthUnit();

	                AngleFormat angleFormat =
	                        ProjectManager.getInstance().getAngleFormat();

	                // When no record is given, every REAL field stays empty. Display item types
	                // not listed in this switch also stay empty.
	                if (existingRecord != null) {
	                    switch (attr.getDisplayItemType()) {
	                        // Mileage and offset are both worked out by
	                        // StakeoutDisplay.computeStakeOut from the record's north, east and
	                        // height. A value is written only when a result comes back and its
	                        // offset is below 1000000000; otherwise the field stays empty.
	                        case DISPLAY_ITEM_TYPE_MILEAGE: {
	                            com.melvilor.lineroadlib.tagStakeResult stakeResult =
	                                    com.melvilor.survey.electric.StakeoutDisplay.getInstance()
	                                            .computeStakeOut(
	                                                    existingRecord.getNeCoord().getNorth(),
	                                                    existingRecord.getNeCoord().getEast(),
	                                                    existingRecord.getNeCoord().getHeight()
	                                            );

	                            if (stakeResult != null
	                                    && stakeResult.getOffset() < 1000000000) {
	                                // Mileage is formatted by the system's mileage type and does
	                                // not use the precision or the length unit.
	                                value = SystemConfig.getInstance()
	                                        .getMileageType()
	                                        .format(stakeResult.getMileage());
	                            }
	                            break;
	                        }

	                        case DISPLAY_ITEM_TYPE_OFFSET: {
	                            com.melvilor.lineroadlib.tagStakeResult stakeResult =
	                                    com.melvilor.survey.electric.StakeoutDisplay.getInstance()
	                                            .computeStakeOut(
	                                                    existingRecord.getNeCoord().getNorth(),
	                                                    existingRecord.getNeCoord().getEast(),
	                                                    existingRecord.getNeCoord().getHeight()
	                                            );

	                            if (stakeResult != null
	                                    && stakeResult.getOffset() < 1000000000) {
	                                // The offset is converted to the project length unit, but this
	                                // call takes no precision argument, so it does not follow the
	                                // field's decimals.
	                                value = TextUtil.formatDouble(
	                                        unitType.fromMeters(
	                                                stakeResult.getOffset()
	                                        )
	                                );
	                            }
	                            break;
	                        }

	                        // Grid north, east and elevation are stored in meters and converted to
	                        // the project length unit before formatting. In a unit other than
	                        // meters, the number shown therefore differs from the stored value.
	                        case DISPLAY_ITEM_TYPE_NORTH:
	                            value = TextUtil.formatDouble(
	                                    unitType.fromMeters(
	                                            existingRecord.getNeCoord().getNorth()
	                                    ),
	                                    precision
	                            );
	                            break;

	                        case DISPLAY_ITEM_TYPE_EAST:
	                            value = TextUtil.formatDouble(
	                                    unitType.fromMeters(
	                                            existingRecord.getNeCoord().getEast()
	                                    ),
	                                    precision
	                            );
	                            break;

	                        case DISPLAY_ITEM_TYPE_ELEVATION:
	                            value = TextUtil.formatDouble(
	                                    unitType.fromMeters(
	                                            existingRecord.getNeCoord().getHeight()
	                                    ),
	                                    precision
	                            );
	                            break;

	                        case DISPLAY_ITEM_TYPE_LON:
	                            // A double field gets the plain longitude number at the chosen
	                            // precision. Any other field type gets the AngleFormat text for
	                            // the east–west axis, using the project's angle format.
	                            value = attr.getAttributeType() == AttributeFactory.ENTITY_ATTRIBUTE_STYLE_DOUBLE
	                                    ? TextUtil.formatDouble(
	                                    existingRecord.getBlhCoord().getLongitude(),
	                                    precision
	                            )
	                                    : angleFormat.formatDirected(
	                                    existingRecord.getBlhCoord().getLongitude(),
	                                    AngleFormat.AXIS_EAST_WEST
	                            );
	                            break;

	                        case DISPLAY_ITEM_TYPE_LAT:
	                            // The same rule as longitude, but the formatted angle uses the
	                            // north–south axis.
	                            value = attr.getAttributeType() == AttributeFactory.ENTITY_ATTRIBUTE_STYLE_DOUBLE
	                                    ? TextUtil.formatDouble(
	                                    existingRecord.getBlhCoord().getLatitude(),
	                                    precision
	                            )
	                                    : angleFormat.formatDirected(
	                                    existingRecord.getBlhCoord().getLatitude(),
	                                    AngleFormat.AXIS_NORTH_SOUTH
	                            );
	                            break;

	                        case DISPLAY_ITEM_TYPE_ALT:
	                            value = TextUtil.formatDouble(
	                                    unitType.fromMeters(
	                                            existingRecord.getBlhCoord().getHeight()
	                                    ),
	                                    precision
	                            );
	                            break;

	                        // The antenna height read here comes from the record's getPhaseHeight
	                        // value, converted to the project length unit.
	                        case DISPLAY_ITEM_TYPE_AntennaHeight:
	                            value = TextUtil.formatDouble(
	                                    unitType.fromMeters(
	                                            existingRecord.getPhaseHeight()
	                                    ),
	                                    precision
	                            );
	                            break;

	                        case DISPLAY_ITEM_TYPE_RefStationDist:
	                            value = TextUtil.formatDouble(
	                                    unitType.fromMeters(
	                                            existingRecord.getRefStationDistance()
	                                    ),
	                                    precision
	                            );
	                            break;

	                        case DISPLAY_ITEM_TYPE_RefStationDist_2D:
	                            value = TextUtil.formatDouble(
	                                    unitType.fromMeters(
	                                            existingRecord.getRefStationSlopeDistance()
	                                    ),
	                                    precision
	                            );
	                            break;

	                        case DISPLAY_ITEM_TYPE_HRMS:
	                            value = TextUtil.formatDouble(
	                                    unitType.fromMeters(
	                                            existingRecord.getHrms()
	                                    ),
	                                    precision
	                            );
	                            break;

	                        case DISPLAY_ITEM_TYPE_VRHS:
	                            value = TextUtil.formatDouble(
	                                    unitType.fromMeters(
	                                            existingRecord.getVrms()
	                                    ),
	                                    precision
	                            );
	                            break;

	                        case DISPLAY_ITEM_TYPE_NRMS:
	                            value = TextUtil.formatDouble(
	                                    unitType.fromMeters(
	                                            existingRecord.getNrms()
	                                    ),
	                                    precision
	                            );
	                            break;

	                        case DISPLAY_ITEM_TYPE_ERMS:
	                            value = TextUtil.formatDouble(
	                                    unitType.fromMeters(
	                                            existingRecord.getErms()
	                                    ),
	                                    precision
	                            );
	                            break;

	                        // PDOP, HDOP and VDOP have no unit, so they are formatted at the
	                        // precision without any unit conversion.
	                        case DISPLAY_ITEM_TYPE_PDOP:
	                            value = TextUtil.formatDouble(
	                                    existingRecord.getPdop(),
	                                    precision
	                            );
	                            break;

	                        case DISPLAY_ITEM_TYPE_HDOP:
	                            value = TextUtil.formatDouble(
	                                    existingRecord.getHdop(),
	                                    precision
	                            );
	                            break;

	                        case DISPLAY_ITEM_TYPE_VDOP:
	                            value = TextUtil.formatDouble(
	                                    existingRecord.getVdop(),
	                                    precision
	                            );
	                            break;

	                        case DISPLAY_ITEM_TYPE_LOCAL_DATETIME: {
	                            tagDateTime dateTime =
	                                    existingRecord.getLocalDateTime();

	                            // A DATETIME field is formatted with that field's own date
	                            // pattern. Any other field type gets a fixed "year-month-day
	                            // hour:minute:second" text with two-digit padding.
	                            if (attr.getAttributeType()
	                                    == AttributeFactory.ENTITY_ATTRIBUTE_STYLE_DATETIME) {
	                                // Only the year, month and day are replaced, so the hour,
	                                // minute and second of this Date still come from the moment it
	                                // was created. Only the pattern decides whether they appear in
	                                // the text.
	                                Date date = new Date();
	                                // The day is set to 1 before the year and month change so the
	                                // Date cannot roll into the next month. For example, if today
	                                // is the 31st and the record's month has 30 days, calling
	                                // setMonth while the day is still 31 would move the date
	                                // forward one month. The real day is set last, once year and
	                                // month are in place.
	                                date.setDate(1);
	                                date.setYear(dateTime.getYear() - 1900);
	                                date.setMonth(dateTime.getMonth() - 1);
	                                date.setDate(dateTime.getDay());

	                                value = new SimpleDateFormat(
	                                        ((DateTimeAttrItem) attr)
	                                                .getDateFormatType()
	                                                .getPattern(),
	                                        Locale.ENGLISH
	                                ).format(date);
	                            } else {
	                                value = TextUtil.format2(
	                                        "%02d-%02d-%02d %02d:%02d:%02d",
	                                        dateTime.getYear(),
	                                        dateTime.getMonth(),
	                                        dateTime.getDay(),
	                                        dateTime.getHour(),
	                                        dateTime.getMinute(),
	                                        dateTime.getSecond()
	                                );
	                            }
	                            break;
	                        }

	                        // Uses the record's getDateTime value, with the same two output forms
	                        // and the same day-first steps as the local case above.
	                        case DISPLAY_ITEM_TYPE_UTC_DATETIME: {
	                            tagDateTime dateTime =
	                                    existingRecord.getDateTime();

	                            if (attr.getAttributeType()
	                                    == AttributeFactory.ENTITY_ATTRIBUTE_STYLE_DATETIME) {
	                                Date date = new Date();
	                                date.setDate(1);
	                                date.setYear(dateTime.getYear() - 1900);
	                                date.setMonth(dateTime.getMonth() - 1);
	                                date.setDate(dateTime.getDay());

	                                value = new SimpleDateFormat(
	                                        ((DateTimeAttrItem) attr)
	                                                .getDateFormatType()
	                                                .getPattern(),
	                                        Locale.ENGLISH
	                                ).format(date);
	                            } else {
	                                value = TextUtil.format2(
	                                        "%02d-%02d-%02d %02d:%02d:%02d",
	                                        dateTime.getYear(),
	                                        dateTime.getMonth(),
	                                        dateTime.getDay(),
	                                        dateTime.getHour(),
	                                        dateTime.getMinute(),
	                                        dateTime.getSecond()
	                                );
	                            }
	                            break;
	                        }
	                    }
	                }
	            }
	        }

	        values.add(value);
	    }

	    return values;
	}
	
	/**
	 * Builds starting values for the TPS path. It follows the same rules as
	 * buildSurveyAttributeValues: the ENTER default, the incremented LAST value matched by
	 * position, and the REAL value read from the record. The record type here offers only mileage,
	 * offset, grid north, east, elevation and one date/time item. Every other display item stays
	 * empty.
	 */
	private ArrayList<String> buildStakeAttributeValues(BaseRecord existingRecord) {
	    ArrayList<String> values = new ArrayList<>();

	    AttributeCustomRecord attributeRecord =
	            StakeoutPointManager.getInstance().findCustomRecord();

	    ArrayList<String> previousValues = null;
	    if (attributeRecord != null) {
	        previousValues = new ArrayList<>();
	        previousValues.addAll(attributeRecord.values);
	    }

	    // The length unit is read once before the loop, because every converted value below uses
	    // it and it does not change during this call.
	    UnitType unitType =
	            ProjectManager.getInstance().getLengthUnit();

	    for (int index = 0; index < attributeList.getFieldCount(); index++) {
	        AttrItem attr = attributeList.getAttr(index);
	        String value = "";

	        DefaultType defaultType = attr.getDefaultType();
	        if (defaultType == DefaultType.DEFAULT_TYPE_ENTER) {
	            value = attr.getDefaultValue();
	        } else if (attr.getDefaultType() == DefaultType.DEFAULT_TYPE_LAST) {
	            // As on the other path, a previous record shorter than the template leaves the
	            // later fields empty before incrementing.
	            if (previousValues != null && index < previousValues.size()) {
	                value = previousValues.get(index);
	            }

	            switch (attr.getAttributeType()) {
	                case ENTITY_ATTRIBUTE_STYLE_INT32: {
	                    GisIntAttrModel integerInfo = (GisIntAttrModel) attr;
	                    if (integerInfo.getIncrement() != 0) {
	                        value = TextUtil.formatInt(
	                                NumberParser.parseInt(value)
	                                        + integerInfo.getIncrement()
	                        );
	                    }
	                    break;
	                }

	                case ENTITY_ATTRIBUTE_STYLE_DOUBLE: {
	                    GisDoubleAttrModel doubleInfo = (GisDoubleAttrModel) attr;
	                    // The same 0.0001 threshold and per-field decimals as the other builder,
	                    // so the two paths step double values the same way.
	                    if (Math.abs(doubleInfo.getIncrement()) > 0.0001) {
	                        value = TextUtil.formatDouble(
	                                NumberParser.parseDouble(value)
	                                        + doubleInfo.getIncrement(),
	                                doubleInfo.getDecimals()
	                        );
	                    }
	                    break;
	                }

	                case ENTITY_ATTRIBUTE_STYLE_TEXT: {
	                    ElectricAttributeInfo textInfo =
	                            (ElectricAttributeInfo) attr;

	                    if (textInfo.getIncrement() != 0 && !value.isEmpty()) {
	                        value = TextUtil.nextSerialName(
	                                value,
	                                textInfo.getIncrement()
	                        );
	                    }
	                    break;
	                }

	                case ENTITY_ATTRIBUTE_STYLE_FILE:
	                    value = "";
	                    break;

	                default:
	                    break;
	            }
	        } else if (attr.getDefaultType() == DefaultType.DEFAULT_TYPE_REAL) {
	            if (attr.getDisplayItemType() != DisplayItemType.DISPLAY_ITEM_TYPE_NULL) {
	                int precision =
	                        SystemConfig.getInstance().getDistanceDecimal();

	                if (attr.getAttributeType() == AttributeFactory.ENTITY_ATTRIBUTE_STYLE_DOUBLE) {
	                    GisDoubleAttrModel doubleInfo =
	                            (GisDoubleAttrModel) attr;

	                    precision = doubleInfo.getDecimals();
	                }

	                // A null record leaves every REAL field empty. The caller always passes
	                // stakePoint, which onCreate has already checked is not null.
	                if (existingRecord != null) {
	                    switch (attr.getDisplayItemType()) {
	                        case DISPLAY_ITEM_TYPE_MILEAGE: {
	                            com.melvilor.lineroadlib.tagStakeResult stakeResult =
	                                    com.melvilor.survey.electric.StakeoutDisplay.getInstance()
	                                            .computeStakeOut(
	                                                    existingRecord.getNeCoord().getNorth(),
	                                                    existingRecord.getNeCoord().getEast(),
	                                                    existingRecord.getNeCoord().getHeight()
	                                            );

	                            // Values are written only for a non-null result whose offset is
	                            // below 1000000000. Otherwise the mileage field stays empty.
	                            if (stakeResult != null
	                                    && stakeResult.getOffset() < 1000000000) {
	                                value = SystemConfig.getInstance()
	                                        .getMileageType()
	                                        .format(stakeResult.getMileage());
	                            }
	                            break;
	                        }

	                        case DISPLAY_ITEM_TYPE_OFFSET: {
	                            com.melvilor.lineroadlib.tagStakeResult stakeResult =
	                                    com.melvilor.survey.electric.StakeoutDisplay.getInstance()
	                                            .computeStakeOut(
	                                                    existingRecord.getNeCoord().getNorth(),
	                                                    existingRecord.getNeCoord().getEast(),
	                                                    existingRecord.getNeCoord().getHeight()
	                                            );

	                            if (stakeResult != null
	                                    && stakeResult.getOffset() < 1000000000) {
	                                value = TextUtil.formatDouble(
	                                        unitType.fromMeters(
	                                                stakeResult.getOffset()
	                                        )
	                                );
	                            }
	                            break;
	                        }

	                        case DISPLAY_ITEM_TYPE_NORTH:
	                            value = TextUtil.formatDouble(
	                                    unitType.fromMeters(
	                                            existingRecord.getNeCoord().getNorth()
	                                    ),
	                                    precision
	                            );
	                            break;

	                        case DISPLAY_ITEM_TYPE_EAST:
	                            value = TextUtil.formatDouble(
	                                    unitType.fromMeters(
	                                            existingRecord.getNeCoord().getEast()
	                                    ),
	                                    precision
	                            );
	                            break;

	                        case DISPLAY_ITEM_TYPE_ELEVATION:
	                            value = TextUtil.formatDouble(
	                                    unitType.fromMeters(
	                                            existingRecord.getNeCoord().getHeight()
	                                    ),
	                                    precision
	                            );
	                            break;

	                        // On this path the LOCAL_DATETIME item is filled from the record's
	                        // getDateTime value, using the same pattern or fixed format as the
	                        // other builder.
	                        case DISPLAY_ITEM_TYPE_LOCAL_DATETIME: {
	                            tagDateTime dateTime =
	                                    existingRecord.getDateTime();

	                            if (attr.getAttributeType()
	                                    == AttributeFactory.ENTITY_ATTRIBUTE_STYLE_DATETIME) {
	                                Date date = new Date();
	                                // Setting the day to 1 first keeps setYear and setMonth from
	                                // rolling a 29th, 30th or 31st into the next month before the
	                                // real day is set.
	                                date.setDate(1);
	                                date.setYear(dateTime.getYear() - 1900);
	                                date.setMonth(dateTime.getMonth() - 1);
	                                date.setDate(dateTime.getDay());

	                                value = new SimpleDateFormat(
	                                        ((DateTimeAttrItem) attr)
	                                                .getDateFormatType()
	                                                .getPattern(),
	                                        Locale.ENGLISH
	                                ).format(date);
	                            } else {
	                                value = TextUtil.format2(
	                                        "%02d-%02d-%02d %02d:%02d:%02d",
	                                        dateTime.getYear(),
	                                        dateTime.getMonth(),
	                                        dateTime.getDay(),
	                                        dateTime.getHour(),
	                                        dateTime.getMinute(),
	                                        dateTime.getSecond()
	                                );
	                            }
	                            break;
	                        }
	                    }
	                }
	            }
	        }

	        values.add(value);
	    }

	    return values;
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		NoScrollViewPager  viewPager = (NoScrollViewPager)findViewById(R.id.viewPager_Fragment);
		if(null != fragmentAdapter.getItem(viewPager.getCurrentItem()) && fragmentAdapter.getItem(viewPager.getCurrentItem()) instanceof GisEntityItemPreViewFragment)
		{
			viewPager.setNoScroll(true);
		}
		else 
		{
			viewPager.setNoScroll(false);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}
	
	// 验证和保存当前数据
	private void checkAndSavePoint() {
		if (!infoFragment.isAllEmpty()) {
			speakText(getString(R.string.string_prompt_input_value_error));
			return;
		}
		
		// The name is checked in this order: empty, then illegal characters. Each failure shows a
		// toast and returns without saving, so the activity stays open for correction.
		String name = getViewText(R.id.editText_Name);
		if (name == null || name.isEmpty()) {
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_input_name_null));
			return;
		}
		
		// 名称中是否包含非法字符
		if (TextUtil.containsIllegalChar(name)) {
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_name_error));
			return;
		}
		
		// On the antenna path the name goes straight into RecordBase, even if the duplicate dialog
		// is cancelled later. On the TPS path there is no duplicate check at all.
		if (surveyPoint != null) {
			// 设定点名
			RecordBase.getInstance().setPointName(name);
			
			// 判断是否有重名点
			boolean nNameRepetition = false;
			// A duplicate counts only when the point survey config enables the name check and
			// StakeoutPointManager already holds a point with this name.
			if (PointSurveyConfig.getInstance().isNameRepetition() && StakeoutPointManager.getInstance().containsPointName(name)) {
				nNameRepetition = true;
			}
			
			// 如果有重名点, 需要显示选择对话框
			if (nNameRepetition) {
				View layoutView = LayoutInflater.from(this).inflate(R.layout.layout_name_repetition_prompt, null, false);
				
				// The replace, merge, rename and keep options appear only when the new point has
				// the SMOOTH type and exactly one existing AVERAGE or SMOOTH point has the same
				// name. In every other case the dialog shows only the plain prompt, and Continue
				// saves with replace and merge both false.
				if (PointType.POINT_TYPE_SURVEY_SMOOTH == RecordBase.getInstance().getPointType()) {
					ArrayList<Long> pointIdList = ProjectDatabase.getInstance().searchPointIdsByType(QueryType.TYPE_EQUAL_NAME, name, new PointType[] {PointType.POINT_TYPE_SURVEY_AVERAGE,PointType.POINT_TYPE_SURVEY_SMOOTH});
					if (pointIdList.size() == 1) {
						final CheckBox checkBoxReplace = (CheckBox)layoutView.findViewById(R.id.checkBox_Replace);
						checkBoxReplace.setVisibility(View.VISIBLE);
						
						final CheckBox checkBoxMerge = (CheckBox)layoutView.findViewById(R.id.checkBox_Merge);
						checkBoxMerge.setVisibility(View.VISIBLE);
						
						final CheckBox checkBoxRename = (CheckBox)layoutView.findViewById(R.id.checkBox_Rename);
						
						final CheckBox checkBoxKeep = (CheckBox)layoutView.findViewById(R.id.checkBox_Keep);
						// Keep is shown only when the system config reports hasAutoSurveyAzimuth.
						// The other listeners test its visibility to decide whether a box may end
						// up with nothing checked.
						checkBoxKeep.setVisibility(SystemConfig.getInstance().hasAutoSurveyAzimuth()?View.VISIBLE:View.GONE);
						
						final CustomEditText nameText = (CustomEditText)layoutView.findViewById(R.id.editText_Name);
						nameText.setText(com.melvilor.survey.SurveyManager.getInstance().getPointName());
						layoutView.findViewById(R.id.linearLayout_Rename).setVisibility(View.VISIBLE);
						
						// The four boxes act like radio buttons. Checking one clears the others.
						// When Keep is visible, unchecking the only checked box checks it again,
						// so one option always stays selected. When Keep is hidden, Replace, Merge
						// and Rename can all end up unchecked.
						checkBoxReplace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if(isChecked){
									checkBoxMerge.setChecked(false);
									checkBoxRename.setChecked(false);
									checkBoxKeep.setChecked(false);
								}
								else{
									if(checkBoxKeep.getVisibility() == View.VISIBLE && !checkBoxKeep.isChecked() && !checkBoxMerge.isChecked() && !checkBoxRename.isChecked()){
										checkBoxReplace.setChecked(true);
									}
								}
							}
						});
						
						checkBoxMerge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if(isChecked){
									checkBoxReplace.setChecked(false);
									checkBoxRename.setChecked(false);
									checkBoxKeep.setChecked(false);
								}
								else{
									if(checkBoxKeep.getVisibility() == View.VISIBLE && !checkBoxReplace.isChecked() && !checkBoxKeep.isChecked() && !checkBoxRename.isChecked()){
										checkBoxMerge.setChecked(true);
									}
								}
							}
						});
						
						final CheckBox keepBox = checkBoxKeep;
						// Keep re-checks itself when it is cleared and nothing else is checked.
						// Unlike the other boxes, it does not test its own visibility, because it
						// can only be clicked while visible.
						checkBoxKeep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if(isChecked){
									checkBoxReplace.setChecked(false);
									checkBoxMerge.setChecked(false);
									checkBoxRename.setChecked(false);
								}
								else{
									
									if(!checkBoxReplace.isChecked() &&  !checkBoxMerge.isChecked() && !checkBoxRename.isChecked()){
										keepBox.setChecked(true);
									}
								}
							}
						});
						
						// Loads the single matching point so its coordinates can be compared with
						// the one being saved. The prompt shows current minus existing for north,
						// east and height. For example, existing N 100.000 and new N 100.020 give
						// +0.020 m before unit conversion.
						PointRecord3 repeatPoint = ProjectDatabase.getInstance().getPoint(pointIdList.get(0));
						tagNEhCoord compareCoord = repeatPoint.getNehCoord();
						tagNEhCoord currentCoord = surveyPoint.getNeCoord();
						
						UnitType unit = ProjectManager.getInstance().getLengthUnit();
						
						TextView promptText = (TextView)layoutView.findViewById(R.id.textView_Prompt);
						promptText.setVisibility(View.VISIBLE);
						// Shows the distance and the north, east and height differences from the
						// existing point to the point being saved, each in the project unit.
						promptText.setText(TextUtil.format2("%s:%s\r\n%s:%s\r\n%s:%s\r\n%s:%s", 
								AppHelper.getStringById(R.string.string_distance), TextUtil.formatDouble(unit.fromMeters(NumberParser.calcDistance(compareCoord, currentCoord, true))) + unit.getSuffix(),
								AppHelper.getStringById(R.string.string_display_bar_transect_diff_north), TextUtil.formatDouble(unit.fromMeters(currentCoord.getNorth() - compareCoord.getNorth())) + unit.getSuffix(),
								AppHelper.getStringById(R.string.string_display_bar_transect_diff_east), TextUtil.formatDouble(unit.fromMeters(currentCoord.getEast() - compareCoord.getEast())) + unit.getSuffix(),
								AppHelper.getStringById(R.string.string_display_bar_height_diff), TextUtil.formatDouble(unit.fromMeters(currentCoord.getHeight() - compareCoord.getHeight())) + unit.getSuffix())
								);
						
						// An existing AVERAGE point has Merge checked in advance; for an existing
						// SMOOTH point nothing is checked by default.
						if (repeatPoint.getPointType() == PointType.POINT_TYPE_SURVEY_AVERAGE) {
							checkBoxMerge.setChecked(true);
						}
						
						// The existing point's record id is stored in RecordBase as soon as the
						// dialog is built. It stays there whether the user continues or cancels.
						RecordBase.getInstance().setRecordId(repeatPoint.recordId);

						// Rename also enables or disables the edit box for the new name. When Keep
						// is visible and Rename is the last checked box, unchecking it checks it
						// again and keeps the box editable.
						checkBoxRename.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								nameText.setEnabled(isChecked);
								
								if(isChecked){
									checkBoxReplace.setChecked(false);
									checkBoxMerge.setChecked(false);
									keepBox.setChecked(false);
								}
								else{
									if(keepBox.getVisibility() == View.VISIBLE && !checkBoxReplace.isChecked() && !checkBoxMerge.isChecked() && ! keepBox.isChecked())
									{
										checkBoxRename.setChecked(true);
										nameText.setEnabled(true);
									}
								}
							}
						});
					}
				}
				
				final MessageDialog messageDialog = new MessageDialog(this, layoutView, getString(R.string.string_prompt),getString(R.string.button_continue),getString(R.string.button_cancel));
				
				messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
					@Override
					public void onPositiveClick(View  view, DialogInterface dialog, int which) {
						
						final CheckBox  checkBoxReplace = (CheckBox)layoutView.findViewById(R.id.checkBox_Replace);
						// Each option counts only if its box is both checked and visible, so boxes
						// hidden in the plain prompt never set NeedRecalc or Dirty. Dirty is
						// always set, to true only when Merge is chosen.
						RecordBase.getInstance().setNeedRecalc(checkBoxReplace.isChecked() && checkBoxReplace.getVisibility() == View.VISIBLE);
						
						final CheckBox  checkBoxMerge = (CheckBox)layoutView.findViewById(R.id.checkBox_Merge);
						boolean merge = checkBoxMerge.isChecked() && checkBoxMerge.getVisibility() == View.VISIBLE;
						RecordBase.getInstance().setDirty(merge);
						
						// The name from the dialog replaces the typed name only when Rename is
						// checked and Merge is not.
						if (!merge && ((CheckBox)layoutView.findViewById(R.id.checkBox_Rename)).isChecked()) {
							final CustomEditText  editText = (CustomEditText)layoutView.findViewById(R.id.editText_Name);
							RecordBase.getInstance().setPointName(editText.getText().toString());
						}
						
						savePointAndExit();
					}
					
					@Override
					public void onNegativeClick(View  view, DialogInterface dialog, int which) {
					}
				});
				messageDialog.show();
			}
			else {
				// With no duplicate, Dirty is cleared so the save is not treated as a merge.
				RecordBase.getInstance().setDirty(false);
				
				savePointAndExit();
			}
		}else {
			// The TPS path sets the name and saves directly, with no duplicate check.
			TpsSurveyRecorder.getInstance().setPointName(name);
			savePointAndExit();
		}
	}
	
	private void savePointAndExit() {
		// Builds an attribute record whose names come from attributeList and whose values come
		// from infoFragment. Both follow field order, so name i pairs with value i.
		String code = getViewText(R.id.editText_Code);
		ArrayList<String>  values = infoFragment.getValues();
		
		AttributeCustomRecord attributeValues = new AttributeCustomRecord();
		attributeValues.names.clear();
		for(int i = 0; i < attributeList.getFieldCount(); i++)
		{
			attributeValues.names.add(attributeList.getAttr(i).getName());
		}
		
		attributeValues.values.clear();
		attributeValues.values.addAll(values);
		
		PointRecord3  pointRecord = null;
		if (surveyPoint != null) {
			// A changed code clears the point note. An unchanged code keeps the note.
			if (!code.equals(RecordBase.getInstance().getPointCode())) {
				RecordBase.getInstance().setPointCode(code);
				RecordBase.getInstance().setPointNote("");
			}
			
			// 天线高发生变化
			if (surveyPoint.getProjectionType() != antennaSetting.getHeightType()
					|| Math.abs(surveyPoint.getGeoidHeight() - antennaSetting.getHeightValue()) > 1e-4 
					|| !surveyPoint.getCoordSystem().toString().equals(antennaSetting.getAntenna().toString())) {
				// The stored settings are rewritten and the coordinates recalculated only when the
				// height type differs, the height value differs by more than 1e-4, or the text
				// form of the coord system differs. This skips a needless recalculation when the
				// user has not touched the antenna row.
				surveyPoint.setProjectionType(antennaSetting.getHeightType());
				surveyPoint.setGeoidHeight(antennaSetting.getHeightValue());
				surveyPoint.setCoordSystem(antennaSetting.getAntenna());
				
				surveyPoint.recalculateCoords();
			}
			
			// The attribute record goes to RecordBase before getRecord is called, so the record
			// returned already carries these values.
			RecordBase.getInstance().setBaseAntenna(attributeValues);
			
			pointRecord = RecordBase.getInstance().getRecord();
		}
		else {
			if (!code.equals(TpsSurveyRecorder.getInstance().getPointCode())) {
				TpsSurveyRecorder.getInstance().setPointCode(code);
				TpsSurveyRecorder.getInstance().setPointNote("");
			}
			
			// The target reading is compared with the stored correction, using a 1e-4 tolerance
			// for distance and constant. When anything differs, it is copied back and the
			// coordinates are recalculated. A stakePoint that is not a PointRecord skips this
			// step, since its settings row was hidden.
			if (stakePoint instanceof PointRecord) {
				PointRecord stakePointRecord = (PointRecord)stakePoint;
				if (stakePointRecord.gridCoord.correction.type != targetSetting.type
						|| Math.abs(stakePointRecord.gridCoord.correction.getDistance() - targetSetting.getDistance()) > 1e-4 
						|| Math.abs(stakePointRecord.gridCoord.correction.getConstant() - targetSetting.getConstant()) > 1e-4) {
					stakePointRecord.gridCoord.correction.copyFrom(targetSetting);
					stakePointRecord.calculateCoordinates();
				}
			}
			
			TpsSurveyRecorder.getInstance().setBaseAntenna(attributeValues);
			
			pointRecord = TpsSurveyRecorder.getInstance().getRecord();
		}
		
		// A null record returns without finishing, so the form stays open. Otherwise the photo
		// stored under id -1, the same id onActivityResult checks after the photo screen, is moved
		// to a file named after the new record id in the project images folder.
		if (pointRecord == null) {
			return;
		}
		
		// 文件重新命名
		StorageUtils.moveFile(TextUtil.format2("%s/%d.jpg", ProjectManager.getInstance().getProjectImagesPath(), -1)
				, TextUtil.format2("%s/%d.jpg", ProjectManager.getInstance().getProjectImagesPath(), pointRecord.recordId));
		
		setResult(100);
		// The custom input view is hidden before finish, because the finish override only hides
		// that view when it is visible and would otherwise keep the activity open.
		setVisibilityById(R.id.inputViewCustom, View.GONE);
		finish();
	}

	/**
	 * Fills the name, code and height row from whichever recorder owns the point, and wires the
	 * height row, photo button and OK button. It must run after onCreate has set antennaSetting or
	 * targetSetting, because the text and click handlers read them.
	 */
	public void initAttributeViews(){
		final UnitType  unit = ProjectManager.getInstance().getLengthUnit();
		if (surveyPoint != null)
		{
			setTextById(R.id.editText_Name, RecordBase.getInstance().getPointName());
			setTextById(R.id.editText_Code, RecordBase.getInstance().getPointCode());
			
			// Two display forms. With the type display on, the text is the height value, unit and
			// type label in brackets. Otherwise it is the height value plus the difference between
			// the calculated height and the height value. For example, 1.800 and a calculated
			// 1.900 show as 1.8 plus 0.100 in the current unit.
			setTextById(R.id.textView_AntennaValue, AppHelper.getConfig().isAntennaTypeDisplayed()?
				TextUtil.format2("%s%s[%s]"
						, TextUtil.formatDoubleAuto(unit.fromMeters(antennaSetting.getHeightValue()), true), unit.getSuffix()
						, antennaSetting.getHeightType().getLabel())
				:TextUtil.format2("%s+%s%s"
						, TextUtil.formatDoubleAuto(unit.fromMeters(antennaSetting.getHeightValue()), true)
						,TextUtil.formatDouble(unit.fromMeters(antennaSetting.getCalculatedHeight() - antennaSetting.getHeightValue())), unit.getSuffix())
			);
			
			// Sensor types whose value is at or above the INCLINE sensor have their antenna row
			// disabled, so its height settings cannot be edited here.
			if(surveyPoint.getSensorType().getValue() >= SensorType.TYPE_SENSOR_INCLINE.getValue()){
				setEnabledById(R.id.linearLayout_Antenna, false);
			}
			
			setClickListenerById(R.id.linearLayout_Antenna, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// These extra keys are the same ones onActivityResult reads back under request
					// 1421, so the two sides must be changed together.
					intent.putExtra("AntennaMeasureType", antennaSetting.getHeightType().getCode());
					intent.putExtra("AntennaMeasureHeight", antennaSetting.getHeightValue());
					intent.putExtra("AntennaInfo", antennaSetting.getAntenna().toString());
					intent.setClass(PointAttributeCustomSaveActivity.this, SettingRoverAntennaActivity.class);
					startActivityForResult(intent, 1421);
				}
			});
		}
		else {
			setTextById(R.id.editText_Name, TpsSurveyRecorder.getInstance().getPointName());
			setTextById(R.id.editText_Code, TpsSurveyRecorder.getInstance().getPointCode());
			
			// The text is the target type name and the distance in the project unit. Prism and
			// remote-prism targets also show the prism constant in mm, which is never
			// unit-converted.
			String antennaText = targetSetting.type.getDisplayName()
					+","+TextUtil.formatDoubleAuto(unit.fromMeters(targetSetting.getDistance()),true)+unit.getSuffix();
			if(targetSetting.type == TargetType.TYPE_TARGET_PRISM || targetSetting.type == TargetType.TYPE_TARGET_REMOTE_PRISM){
				antennaText = antennaText +","+TextUtil.formatDoubleAuto(targetSetting.getConstant(),true)+"mm";
			}
			setTextById(R.id.textView_AntennaValue, antennaText);
			
			setClickListenerById(R.id.linearLayout_Antenna, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// These keys must match the TargetMode, TargetHeight and PrismConstant keys
					// read back in onActivityResult under request 1421.
					intent.putExtra("TargetMode", targetSetting.type.getCode());
					intent.putExtra("TargetHeight", targetSetting.getDistance());
					intent.putExtra("PrismConstant", targetSetting.prismConstant);
					intent.setClass(PointAttributeCustomSaveActivity.this, TpsSurveyHeightSettingActivity.class);
					startActivityForResult(intent, 1421);
				}
				});
		}
		
		// photo点击处理
		setClickListenerById(R.id.button_ImageNote, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PointAttributeCustomSaveActivity.this, com.melvilor.cad.sketch.PhotoSketchActivity.class);
                // Hands the photo screen a temporary record built from the current form, not from
                // the saved record, through the static PhotoSketchActivity.currentRecord.
                // onActivityResult clears that static field when request 233 returns.
                PointRecord3  pointRecord = null;
                if (null != surveyPoint) {
                	pointRecord = new PointRecord3(RecordBase.getInstance().getPointType());
                	pointRecord.surveyRecord.copyFrom(surveyPoint);
                }
                else {
					pointRecord = new PointRecord3(PointType.POINT_TYPE_LASER_SURVEY);
					pointRecord.tpsRecord.copyFrom(stakePoint);
				}
                
				// Name and code come from the edit boxes as they are now, so unsaved edits show on
				// the photo screen.
				pointRecord.name = getViewText(R.id.editText_Name);
				pointRecord.code = getViewText(R.id.editText_Code);
				pointRecord.workMode = com.melvilor.survey.SurveyManager.getInstance().getWorkMode();
                
				PhotoSketchActivity.currentRecord = pointRecord;

                startActivityForResult(intent, 233);
            }
        });
        
        setClickListenerById(R.id.button_OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The OK button and recognised device keys both run the same check-and-save path.
            	checkAndSavePoint();
            }
        });
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The order matters: choose the point and its settings, build attributeList, then create
		// the fragment and fill its values, and finally wire the views. initAttributeViews runs
		// last because it reads the settings made here.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_attribute_save_fragment);
		
		// On a TPS device only stakePoint and targetSetting are set. On any other device only
		// surveyPoint and antennaSetting are set.
		if (AppHelper.isTpsDevice()) {
			stakePoint = TpsSurveyRecorder.getInstance().getPointRecord();
			targetSetting = new TargetReading();
			if (stakePoint instanceof PointRecord) {
				PointRecord stakePointRecord = (PointRecord)stakePoint;
				targetSetting.copyFrom(stakePointRecord.gridCoord.correction);
			}
			else {
				// A stakePoint that is not a PointRecord has no grid correction to edit, so the
				// height settings row is hidden.
				setVisibilityById(R.id.linearLayout_SurveySettings, View.GONE);
			}
		}
		else {
			surveyPoint = RecordBase.getInstance().getCurrentRecord();
			if (surveyPoint != null) {
				antennaSetting = new AntennaHeight();
				antennaSetting.setHeightType(surveyPoint.getProjectionType());
				antennaSetting.setHeightValue(surveyPoint.getGeoidHeight());
				antennaSetting.setAntenna(surveyPoint.getCoordSystem());
			}
		}
		
		// With no point from either recorder there is nothing to save, so the activity closes at
		// once.
		if (surveyPoint == null && stakePoint == null) {
			finish();
			return;
		}
		
		// 由模板编码创建属性显示列表
		CodeLibrary  codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
		// Once any code library exists, the code box is disabled, even when no feature matches the
		// code. Fields are added only from a matching feature with items. Without one,
		// attributeList stays empty and every values list is empty.
		if (codeLibrary != null) {
			StyledFeature codeTemplate = codeLibrary.findFeature(surveyPoint != null ? RecordBase.getInstance().getPointCode() : TpsSurveyRecorder.getInstance().getPointCode());
			// 编码固定
			setEnabledById(R.id.editText_Code, false);
			if (codeTemplate != null && codeTemplate.items.size() > 0) {
				for (int i = 0; i < codeTemplate.items.size(); i++) 
				{
					attributeList.addAttribute(codeTemplate.items.get(i));
				}
			}
		}
		
		fragmentAdapter = new CommonFragmentAdapter(getSupportFragmentManager());
		
		infoFragment = new GisEntityItemInfoFragment();
		// The entity is given to the fragment before the values, so values can be matched to
		// fields by index.
		infoFragment.setEntity(attributeList);
		fragmentAdapter.addFragment(infoFragment);
		
		tagNEhCoord pointCoord = null;
		if (surveyPoint != null) {
			infoFragment.setValues(buildSurveyAttributeValues(surveyPoint));
			pointCoord = surveyPoint.getNeCoord();
		}
		else {
			infoFragment.setValues(buildStakeAttributeValues(stakePoint));
			pointCoord = stakePoint.getNeCoord();
		}
		
		// 设定当前点坐标系统坐标
		Point3D  localPoint = new Point3D();
		// The grid coordinate is handed to the fragment as a Point3D, built from pointCoord as the
		// next lines show.
		localPoint.easting = pointCoord.getNorth();
		localPoint.northing = pointCoord.getEast();
		localPoint.elevation = pointCoord.getHeight();
		infoFragment.setCoordinate(localPoint);
		
		ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager_Fragment);
		viewPager.setAdapter(fragmentAdapter);
		viewPager.addOnPageChangeListener(this);
		
		TabLayout tabLayout = (TabLayout)findViewById(R.id.tabLayout_Fragment);
		tabLayout.setupWithViewPager(viewPager);

		// With only infoFragment added, the count is 1 and the tab strip is always hidden here.
		if (fragmentAdapter.getCount() <= 1) {
			tabLayout.setVisibility(View.GONE);
		}

		final CustomInputView customInputView = (CustomInputView)findViewById(R.id.inputViewCustom);
		
		// The custom input view is bound to the name, code and fragment fields only when the view
		// exists and the system config is ready. Otherwise those fields keep their normal input.
		if (null != customInputView && SystemConfig.getInstance().isReady()) {
			bindInputView(R.id.editText_Name, customInputView);
			bindInputView(R.id.editText_Code, customInputView);
			
			for (int i = 0; i < fragmentAdapter.getCount(); i++) {
				fragmentAdapter.getItem(i).setInputView(customInputView);
			}
		}
		
		initAttributeViews();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the low 16 bits are compared. FragmentActivity marks requests started from a
		// fragment in the upper bits, so masking lets those codes still match.
		if (1421 == (requestCode & 0xffff)) {
			// A cancelled settings screen returns no data, and the current settings stay
			// unchanged. This branch and the next two return early, so their results never reach
			// super or the fragment.
			if (data == null) {
				return;
			}
			
			final UnitType  unit = ProjectManager.getInstance().getLengthUnit();
			// A non-null antennaSetting means the antenna path, which reads the antenna extras.
			// Otherwise the target extras are read. Missing extras fall back to code 0, height
			// 0.0, or the PRISM type with distance and constant 0.0.
			if (antennaSetting != null) {
				antennaSetting.setHeightType(AntennaType.fromCode(data.getIntExtra("AntennaMeasureType", 0)));
				antennaSetting.setHeightValue(data.getDoubleExtra("AntennaMeasureHeight", 0.0));
				final CoordRecord antenna = new CoordRecord();
				antenna.parse(data.getStringExtra("AntennaInfo"));
				antennaSetting.setAntenna(antenna);
				
				setTextById(R.id.textView_AntennaValue, AppHelper.getConfig().isAntennaTypeDisplayed()?
						TextUtil.format2("%s%s[%s]"
								, TextUtil.formatDoubleAuto(unit.fromMeters(antennaSetting.getHeightValue()), true),unit.getSuffix()
								, antennaSetting.getHeightType().getLabel())
					:TextUtil.format2("%s+%s%s"
								, TextUtil.formatDoubleAuto(unit.fromMeters(antennaSetting.getHeightValue()), true)
							,TextUtil.formatDouble(unit.fromMeters(antennaSetting.getCalculatedHeight() - antennaSetting.getHeightValue())), unit.getSuffix())
					);
			}
			else {
				targetSetting.type = TargetType.fromCode(data.getIntExtra("TargetMode", TargetType.TYPE_TARGET_PRISM.getCode()));
				targetSetting.setDistance(data.getDoubleExtra("TargetHeight", 0.0));
				targetSetting.prismConstant = data.getDoubleExtra("PrismConstant", 0.0);
				
				String antennaText = targetSetting.type.getDisplayName()
						+","+TextUtil.formatDoubleAuto(unit.fromMeters(targetSetting.getDistance()),true)+ unit.getSuffix();
				if(targetSetting.type == TargetType.TYPE_TARGET_PRISM || targetSetting.type == TargetType.TYPE_TARGET_REMOTE_PRISM){
					antennaText = antennaText +","+TextUtil.formatDoubleAuto(targetSetting.getConstant(),true)+"mm";
				}
				setTextById(R.id.textView_AntennaValue, antennaText);
			}
			
			return;
		}
		
		// IntentIntegrator.parseActivityResult returns a result only for the scan request code it
		// issues. The scanned text is then handed to TextAttrPanel for the field waiting on it.
		com.google.zxing.integration.android.IntentResult scanResult2 = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (null != scanResult2) {
			TextAttrPanel.setPendingText(scanResult2.getContents());
			return;
		}
		
		if (233 == (requestCode & 0xffff)) {
			// Only result code 100 updates the photo button. It shows a dot badge when an image
			// exists for id -1 and plain text when none does.
			if ( (100 ) == resultCode) {
				Button buttonImageNote = null;
				buttonImageNote = (Button)findViewById(R.id.button_ImageNote);
				if (ProjectDatabase.getInstance().hasPointImage(-1L)){
					buttonImageNote.setText(TextUtil.appendDotBadge(getString(R.string.button_image_note)));
				}
				else {
					buttonImageNote.setText(getString(R.string.button_image_note));
				}
			}
			
			// The static record is cleared for every result of request 233, not only for 100, so
			// no stale record is left for the next photo.
			PhotoSketchActivity.currentRecord = null;
			return;
		}
		
		// Reloads the code list and applies the returned code. When addCode is true and the box
		// already holds text, the codes are joined with a slash; for example, "A" plus "B" becomes
		// "A/B". Unlike the branches above, this one falls through to super and the fragment.
		if (1111 == (requestCode & 0xffff)) {
			CustomEditTextCodeSpinner codeSpinner = (CustomEditTextCodeSpinner)findViewById(R.id.editText_Code);
			codeSpinner.reloadCodes();
			
			if (data != null) {
				String strCode = data.getStringExtra("resultValue");
				if (strCode != null) {
					String strOldCode = data.getBooleanExtra("addCode", false) ? getViewText(R.id.editText_Code):"";
					if (!strOldCode.isEmpty()) {
						strCode = strOldCode + "/" + strCode;
					}
					setTextById(R.id.editText_Code, strCode);
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
		
		ViewPager   viewPager = (ViewPager)findViewById(R.id.viewPager_Fragment);
		// Passes the result to the current page with the masked request code, so the fragment sees
		// the code it originally used.
		fragmentAdapter.getItem(viewPager.getCurrentItem()).onActivityResult(requestCode & 0xffff, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Hides the custom input view and binds it to the fields only in landscape. In portrait
		// the fields are bound to null, so the custom view is no longer bound to any of them.
		super.onConfigurationChanged(newConfig);
		
		CustomInputView  inputViewCustom = (CustomInputView)findViewById(R.id.inputViewCustom);
		
		if (inputViewCustom != null && SystemConfig.getInstance().isReady()) {
			inputViewCustom.setVisibility(View.GONE);
			
			inputViewCustom = AppHelper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE ? inputViewCustom : null;
			bindInputView(R.id.editText_Name, inputViewCustom);
			bindInputView(R.id.editText_Code, inputViewCustom);
			
			 for (int i = 0; i < fragmentAdapter.getCount(); i++) {
				fragmentAdapter.getItem(i).setInputView(inputViewCustom);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// A recognised device key triggers the same check and save as the OK button, and the event
		// is consumed. Every other key goes to the default handling.
		if (AppHelper.isKnownDeviceCode(keyCode)) {
			checkAndSavePoint();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	};
	
	@Override
	public void finish() {
		View  inputView = findViewById(R.id.inputViewCustom);
		if (inputView != null && View.VISIBLE == inputView.getVisibility()) {
			inputView.setVisibility(View.GONE);
		}
		else {
			super.finish();
		}
	}
}
