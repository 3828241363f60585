package com.melvilor.project.format;

import com.melvilor.base.ByteQueue;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.tagBrokenChainItem;
import com.melvilor.lineroadlib.tagElementItem;
import com.melvilor.lineroadlib.tagIntersectItem;
import com.melvilor.lineroadlib.tagVtcSectionItem;
import com.melvilor.survey.road.StakeRoadManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoadFileManager extends DataFormat {

	// 读取交点文件
	private boolean importIntersectCsv(final String strFilename) {
		boolean bResult = true;
		// Clears any previously loaded road so rows from earlier files are not merged in.
		StakeRoadManager.getInstance().reset();
		StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_INTERSECT);

		TextFileAccess textFileAccess = new TextFileAccess(strFilename);
		textFileAccess.open(strFilename, true);
		ByteQueue byteQueue = new ByteQueue();

		byte[] byteBuffer = new byte[1024];
		int iLen = textFileAccess.readChunk(byteBuffer);
		if (iLen > 0) {
			byteQueue.append(byteBuffer, iLen);
		}

		StringSplitter stringSplitter = new StringSplitter();

		String strLine = byteQueue.readLine();
		while (strLine != null) {
			if (!strLine.isEmpty()) {
				// Refill whenever less than 1024 bytes remain buffered, so a whole line is
				// normally available before readLine is called. Empty lines skip this refill.
				if (byteQueue.getLength() < 1024) {
					iLen = textFileAccess.readChunk(byteBuffer);
					if (iLen > 0) {
						byteQueue.append(byteBuffer, iLen);
					} else {
						// 文件已读取完毕
						textFileAccess.closeStreams();
					}
				}

				// Columns are name, N, E, mileage, radius, spiral in, spiral out; only three are
				// required.
				if (stringSplitter.split(strLine, ",") >= 3) {
					try {
						// Rows whose second field is not numeric (such as a header row) are
						// skipped. The next line must be read here because continue bypasses the
						// readLine at the loop end.
						Double.valueOf(stringSplitter.getString(1));
					} catch (Exception e) {
						strLine = byteQueue.readLine();
						continue;
					}

					tagIntersectItem item = new tagIntersectItem();

					item.setName(stringSplitter.getString(0));
					item.setNorth(stringSplitter.getDouble(1));
					item.setEast(stringSplitter.getDouble(2));
					item.setMileage(stringSplitter.getDouble(3));
					item.setRadius(stringSplitter.getDouble(4));
					item.setSpiralIn(stringSplitter.getDouble(5));
					item.setSpiralOut(stringSplitter.getDouble(6));

					StakeRoadManager.getInstance().addIntersectItem(item);
				}
			}

			strLine = byteQueue.readLine();
		}
		textFileAccess.closeStreams();

		ErrorType errorType = StakeRoadManager.getInstance().calculate();
		// LENGTH_INVALID from calculate is still treated as a successful import; any other
		// non-SUCCEED result fails it.
		if (errorType != ErrorType.SUCCEED && errorType != ErrorType.ERROR_TYPE_LENGTH_INVALID) {
			bResult = false;
		}

		return bResult;
	}

	/**
	 * Imports broken chains, an intersect or element alignment, and the vertical profile from a
	 * JSON file. Any section may be absent.
	 */
	private boolean importRoadJson(final String strFilename) {
		StakeRoadManager.getInstance().reset();

		try
		{
			InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(strFilename), "GB18030");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			// The whole JSON document must be on the first line; anything after it is ignored.
			JSONObject jsonObjectRoot = new JSONObject(bufferedReader.readLine());
			bufferedReader.close();

			JSONObject jsonObject = null;

			// 解析断链
			jsonObject = null;
			// getJSONObject throws when the key is missing, so an absent section is just skipped.
			try {
				jsonObject = jsonObjectRoot.getJSONObject("BreakChain");
			} catch (Exception e) {
				jsonObject = null;
			}

			if (jsonObject != null) {
				JSONArray jsonArrayData = null;
				try {
					jsonArrayData = jsonObject.getJSONArray("BreakPiles");
				} catch (Exception e) {
					jsonArrayData = null;
				}

				if (jsonArrayData != null)
				{
					for (int i = 0; i < jsonArrayData.length(); i++) {
						// A missing or mistyped key in any item throws to the outer catch, which
						// abandons every later item and section; calculate still runs on what was
						// added.
						JSONObject jsonBreakChain = jsonArrayData.getJSONObject(i);

						tagBrokenChainItem item = new tagBrokenChainItem();

						item.setFrontMileage(jsonBreakChain.getDouble("FrontMile"));
						item.setBackMileage(jsonBreakChain.getDouble("BackMile"));

						StakeRoadManager.getInstance().addBrokenChainItem(item);
					}
				}
			}

			// 导入交点设计
			jsonObject = null;
			try {
				jsonObject = jsonObjectRoot.getJSONObject("JDLine");
			} catch (Exception e) {
				jsonObject = null;
			}

			if (jsonObject != null) {
				JSONArray jsonArrayData = null;
				try {
					jsonArrayData = jsonObject.getJSONArray("Jds");
				} catch (Exception e) {
					jsonArrayData = null;
				}

				if (jsonArrayData != null)
				{
					StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_INTERSECT);

					for (int i = 0; i < jsonArrayData.length(); i++) {
						JSONObject jsonObjectJD = jsonArrayData.getJSONObject(i);

						tagIntersectItem item = new tagIntersectItem();

						item.setName(jsonObjectJD.getString("Name"));
						item.setNorth(jsonObjectJD.getDouble("N"));
						item.setEast(jsonObjectJD.getDouble("E"));
						item.setMileage(jsonObjectJD.getDouble("Mile"));
						item.setRadius(jsonObjectJD.getDouble("Radius"));
						item.setSpiralIn(jsonObjectJD.getDouble("SpiralIn"));
						item.setParameterIn(jsonObjectJD.getDouble("ParameterIn"));
						item.setSpiralOut(jsonObjectJD.getDouble("SpiralOut"));
						item.setParameterOut(jsonObjectJD.getDouble("ParameterOut"));

						StakeRoadManager.getInstance().addIntersectItem(item);
					}
				}
			}

			// 导入线元设计
			jsonObject = null;
			try {
				jsonObject = jsonObjectRoot.getJSONObject("SectionLine");
			} catch (Exception e) {
				jsonObject = null;
			}

			if (jsonObject != null) {
				// Stays intersect unless a Start point exists. When both JDLine and a Start are
				// present, the element design set below wins.
				StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_INTERSECT);

				JSONObject jsonStart = null;
				try {
					jsonStart = jsonObject.getJSONObject("Start");
				} catch (Exception e) {
					jsonStart = null;
				}

				if (jsonStart != null)
				{
					StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_ELEMENT);
					StakeRoadManager.getInstance().setStartMileage(jsonStart.getDouble("Mile"));

					// The start point must be the first element added, ahead of the sections.
					tagElementItem item = new tagElementItem();
					item.setElementType(com.melvilor.lineroadlib.ElementType.ELEMENT_TYPE_POINT);
					item.setNorth(jsonStart.getDouble("N"));
					item.setEast(jsonStart.getDouble("E"));
					item.setMileage(jsonStart.getDouble("Mile"));
					// StartAzi is in radians and is stored in degrees, e.g. 1.5708 gives about
					// 90.0.
					item.setStartAzimuth(jsonStart.getDouble("StartAzi") * 180.0 / Math.PI);

					StakeRoadManager.getInstance().addElementItem(item);

					JSONArray jsonArraySection = null;
					try {
						jsonArraySection = jsonObject.getJSONArray("Sections");
					} catch (Exception e) {
						jsonArraySection = null;
					}

					if (jsonArraySection != null) {
						for (int i = 0; i < jsonArraySection.length(); i++) {
							JSONObject jsonElement = jsonArraySection.getJSONObject(i);

							item = new tagElementItem();

							String elementType = jsonElement.getString("Type");

							if (elementType.equals("L")) {
								item.setElementType(com.melvilor.lineroadlib.ElementType.ELEMENT_TYPE_LINE);
							} else if (elementType.equals("S")) {
								item.setElementType(com.melvilor.lineroadlib.ElementType.ELEMENT_TYPE_EASE);
							} else if (elementType.equals("A")) {
								item.setElementType(com.melvilor.lineroadlib.ElementType.ELEMENT_TYPE_CIRCLE);
							} else {
								// Unknown section types are dropped without being added.
								continue;
							}

							item.setRadiusIn(jsonElement.getDouble("RadiusIn"));
							item.setRadiusOut(jsonElement.getDouble("RadiusOut"));
							item.setLength(jsonElement.getDouble("Length"));
							// Only "R" marks a right turn; any other value is stored as left.
							item.setRightDirection(jsonElement.getString("Direction").equals("R"));
							item.setStartAzimuth(jsonElement.getDouble("StartAzi") * 180.0 / Math.PI);
							StakeRoadManager.getInstance().addElementItem(item);
						}
					}
				}

			}
			
			
			// 导入纵断面
			jsonObject = null;
			try {
				jsonObject = jsonObjectRoot.getJSONObject("RoadProfile");
			} catch (Exception e) {
				jsonObject = null;
			}

			if (jsonObject != null) {
				JSONArray jsonArrayData = null;
				try {
					jsonArrayData = jsonObject.getJSONArray("ProfileDatas");
				} catch (Exception e) {
					jsonArrayData = null;
				}

				if (jsonArrayData != null)
				{
					for (int i = 0; i < jsonArrayData.length(); i++) {
						JSONObject jsonObjectJD = jsonArrayData.getJSONObject(i);

						tagVtcSectionItem item = new tagVtcSectionItem();
						item.setMileage(jsonObjectJD.getDouble("Mile"));
						item.setHeight(jsonObjectJD.getDouble("H"));
						item.setRadius(jsonObjectJD.getDouble("Radius"));

						StakeRoadManager.getInstance().addVerticalSectionItem(item);
					}					
				}
			}
		}		
		catch (Exception e) {
			// 解析出错时仍按已导入的数据校验结果
		}
		
		
		// Unlike the CSV import, only SUCCEED counts here, so a length-invalid result fails the
		// JSON import.
		if (StakeRoadManager.getInstance().calculate() == ErrorType.SUCCEED) {
			return true;
		}
		
		return false;
	}

}
