package com.melvilor.project.format;
import com.melvilor.lineroadlib.tagBrokenChainItem;

import com.melvilor.project.format.spreadsheet.JxlSheetReader;
import com.melvilor.project.format.spreadsheet.PoiSheetReader;
import com.melvilor.project.format.spreadsheet.SheetReader;
import com.melvilor.survey.road.RoadDesignManager;
import java.util.ArrayList;

public class RoadFileManager extends BaseFormatFile {

	private int count = 0;

	/**
	 * One row of a coordinate table. The previous fields come from the row above it in the sheet.
	 */
	private class CoordinateRow {
        public String name = "";
        public String firstCoordinate = "";
        public String secondCoordinate = "";
        public String previousName = "";
        public String previousValue = "";
    }
	
	/**
	 * One intersection point or start mileage row. All values stay as cell text; the two flags
	 * record which parts parsed as numbers.
	 */
	private class ElementRecord {
		public String name = "";
		public String mileage = "";
		public boolean hasCoordinate = false;
		public String x = "";
		public String y = "";
		public String frontLength = "";
		public String frontParam = "";
		public String radius = "";
		public String backLength = "";
		public String backParam = "";
		public boolean hasStartMileage = false;
		public String startMileage = "";
		public String remark = "";
	}
	
	/**
	 * One row of a sheet of type 107. It is kept only when its value is numeric.
	 */
	private class FieldTriple {
	    public String name = "";
	    public String value = "";
	    public String text = "";
	}

	/**
	 * Reads every sheet of a spreadsheet design table and builds the road design in
	 * RoadDesignManager. Each sheet is classified on its own, and rows from all sheets go into the
	 * same lists. Broken chains are added to the manager while reading; everything else is added
	 * at the end. Returns false if neither reader can open the file, and always returns false when
	 * b_checkOnly is set.
	 */
	private boolean importContent(final String strPathFile, boolean b_checkOnly) {
		// The reset happens before the file is even opened, so a failed open or a check-only call
		// still leaves the design empty.
		RoadDesignManager.getInstance().reset();

		ArrayList<ElementRecord> elementRecord = new ArrayList<ElementRecord>();

		ArrayList<CoordinateRow> tableCoord = new ArrayList<CoordinateRow>();

		ArrayList<FieldTriple> tableOther = new ArrayList<FieldTriple>();

		SheetReader excelReader = new PoiSheetReader();
		// The POI reader is tried first and closed on failure before the JXL reader is tried on
		// the same path.
		if (false == excelReader.open(strPathFile)) {
			excelReader.close();

			excelReader = new JxlSheetReader();
			if (false == excelReader.open(strPathFile)) {
				return false;
			}
		}

		// Detected again for each sheet; a sheet of an unknown type falls to default and adds
		// nothing.
		int table_type = -1;
		// Stays true unless a sheet of type 9, 10 or 11 is read; once false, later sheets do not
		// set it back.
		boolean bLastIsIntersectPoint = true;

		// read excel sheet cell value
		int sheet_count = excelReader.getSheetCount();
		for (int sheet_index = 0; sheet_index < sheet_count; ++sheet_index) {
			excelReader.selectSheet(sheet_index);
			int row_count = excelReader.getRowCount();

			table_type = detectZqbTableType(excelReader);

			switch (table_type) {
			case 0: {
				for (int i = 0; i < row_count; ++i) {
					ElementRecord item = new ElementRecord();
					item.name = excelReader.getCell(i, 3);
					item.x = excelReader.getCell(i, 4);
					item.y = excelReader.getCell(i, 5);
					item.mileage = excelReader.getCell(i, 6);
					item.radius = excelReader.getCell(i, 9);

					item.frontLength = excelReader.getCell(i, 10);
					item.frontParam = excelReader.getCell(i, 11);
					item.backLength = excelReader.getCell(i, 12);

					item.backParam = excelReader.getCell(i, 13);

					item.startMileage = excelReader.getCell(i, 23);
					excelReader.getCell(i, 26);

					try {
						double x = Double.valueOf(item.x);
						double y = Double.valueOf(item.y);
						// A coordinate counts only if both cells parse and |x| + |y| exceeds
						// 0.0001, so a 0,0 row has none. For example, 0.00005 and 0.00003 sum to
						// 0.00008 and are rejected.
						if (Math.abs(x) + Math.abs(y) > 0.0001) {
							item.hasCoordinate = true;
						}
					} catch (NumberFormatException e) {

					}

					try {
						// The parse only tests the text. The start mileage stays a string.
						Double.valueOf(item.startMileage);
						item.hasStartMileage = true;
					} catch (NumberFormatException e) {

					}

					// A row with neither a coordinate nor a numeric start mileage is treated as a
					// header or blank row and dropped.
					if (item.hasCoordinate || item.hasStartMileage) {
						elementRecord.add(item);
					}
				}
			}
				break;
			case 1: {
				for (int i = 0; i < row_count; ++i) {
					ElementRecord item = new ElementRecord();
					item.name = excelReader.getCell(i, 0);
					item.x = excelReader.getCell(i, 1);
					item.y = excelReader.getCell(i, 2);
					item.mileage = excelReader.getCell(i, 3);
					item.radius = excelReader.getCell(i, 6);
					item.frontLength = excelReader.getCell(i, 7);
					item.frontParam = excelReader.getCell(i, 8);
					item.backLength = excelReader.getCell(i, 9);
					item.backParam = excelReader.getCell(i, 10);
					item.startMileage = excelReader.getCell(i, 20);
					excelReader.getCell(i, 23);

					try {
						double x = Double.valueOf(item.x);
						double y = Double.valueOf(item.y);
						if (Math.abs(x) + Math.abs(y) > 0.0001) {
							item.hasCoordinate = true;
						}
					} catch (NumberFormatException e) {

					}

					try {
						Double.valueOf(item.startMileage);
						item.hasStartMileage = true;
					} catch (NumberFormatException e) {

					}

					if (item.hasCoordinate || item.hasStartMileage) {
						elementRecord.add(item);
					}
				}
			}
				break;
			case 2:
			{
				for (int i = 0; i < row_count; ++i) {
					String strJDName = excelReader.getCell(i, 4);
					// Rows whose column 4 holds this marker are skipped entirely, including their
					// broken chain cell.
					if (strJDName.indexOf("接上页") < 0) {
						ElementRecord item = new ElementRecord();
						item.name = excelReader.getCell(i, 0);
						item.x = excelReader.getCell(i, 1);
						item.y = excelReader.getCell(i, 2);
						item.mileage = excelReader.getCell(i, 3);

						item.radius = excelReader.getCell(i, 5);
						String strNext = excelReader.getCell(i, 6);
						String strLast = excelReader.getCell(i, 7);

						// a cell may hold two values, one per line
						if (strNext.indexOf('\n') > 0) {
							String[] dataSet = strNext.split("\n");
							if (dataSet != null) {
								if (dataSet.length > 0) {
									item.frontParam = dataSet[0];
								}
								if (dataSet.length > 1) {
									item.backParam = dataSet[1];
								}
							}
						} else {
							item.frontParam = strNext;
							item.backParam = strNext;
						}

						if (strLast.indexOf('\n') > 0) {
							String[] dataSet = strLast.split("\n");
							if (dataSet != null) {
								if (dataSet.length > 0) {
									item.frontLength = dataSet[0];
								}
								if (dataSet.length > 1) {
									item.backLength = dataSet[1];
								}
							}
						} else {
							item.frontLength = strLast;
							item.backLength = strLast;
						}

						item.startMileage = excelReader.getCell(i, 17);

						// A row is skipped only when x is exactly "2" and y is exactly "3". The
						// broken chain cell of that row is still read.
						if (!(item.x.equals("2")) || !(item.y.equals("3"))) {
							try {
								double x = Double.valueOf(item.x);
								double y = Double.valueOf(item.y);
								if (Math.abs(x) + Math.abs(y) > 0.0001) {
									item.hasCoordinate = true;
								}
							} catch (NumberFormatException e) {

							}

							try {
								Double.valueOf(item.startMileage);
								item.hasStartMileage = true;
							} catch (NumberFormatException e) {

							}
							if (item.hasCoordinate || item.hasStartMileage) {
								elementRecord.add(item);
							}
						}

						// broken chain, given as "K... = K..."
						String roadTypeInfo = excelReader.getCell(i, 20);
						if (roadTypeInfo.startsWith("长链") || roadTypeInfo.startsWith("短链")) {
							// The text is cut to start at the first K, matched in either case. It
							// must then hold exactly one "=", as in "K1+200=K1+180", giving the
							// mileage before and after the chain.
							roadTypeInfo = roadTypeInfo.substring(roadTypeInfo.toUpperCase().indexOf("K"));

							String[] dataSet = roadTypeInfo.split("=");
							// Text with no "=" or with more than one is ignored without an error.
							if (dataSet.length == 2) {
								tagBrokenChainItem breakChainItem = new tagBrokenChainItem();

								breakChainItem.setMileageBefore(parseChainage(dataSet[0].trim()));

								breakChainItem.setMileageAfter(parseChainage(dataSet[1].trim()));

								// add break chain
								RoadDesignManager.getInstance().addBrokenChainItem(breakChainItem);
							}
						}
					}

				}
			}
				break;
			case 107: {
            	for (int i = 0; i < row_count; ++i)
            	{
            		FieldTriple cItem = new FieldTriple();
            		cItem.name = excelReader.getCell(i, 1);
            		cItem.value = excelReader.getCell(i, 2);
            		String str1 = excelReader.getCell(i, 3);
            		String str2 = excelReader.getCell(i, 4);
            		// The text falls back to column 4 when column 3 is empty.
            		if(str1.isEmpty())
            		{
            			str1 = str2;
            		}
            		cItem.text = str1;
            		
            		boolean b_number = false;
                    try {
                        Double.valueOf(cItem.value);
                        b_number = true;
                    } catch (NumberFormatException e) {

                    }

            		if (b_number) 
            		{
            			tableOther.add(cItem);
            		}
                }
            }
                break;
			case 82: {
				for (int row_index = 1; row_index < row_count + 1; ++row_index) {
					CoordinateRow coordItem = new CoordinateRow();

					excelReader.getCell(row_index, 0);

					coordItem.name = excelReader.getCell(row_index, 1);
					coordItem.firstCoordinate = excelReader.getCell(row_index, 2);
					coordItem.secondCoordinate = excelReader.getCell(row_index, 3);

					// The first kept row gets no previous values. Later rows read them from the
					// sheet row above, even if that row was skipped.
					if (tableCoord.size() != 0) {
						coordItem.previousName = excelReader.getCell(row_index - 1, 6);
						excelReader.getCell(row_index - 1, 7);
						coordItem.previousValue = excelReader.getCell(row_index - 1, 8);
					}

					// Rows whose two coordinates do not both parse are left out. This is how the
					// header row and text rows are dropped.
					try {
						Double.valueOf(coordItem.firstCoordinate);
						Double.valueOf(coordItem.secondCoordinate);
					} catch (NumberFormatException e) {
						continue;
					}
					tableCoord.add(coordItem);
				}
			}
				break;
			case 81: {
				// Same layout as type 82, shifted one column to the right.
				for (int row_index = 1; row_index < row_count; ++row_index) {
					CoordinateRow coordItem = new CoordinateRow();

					excelReader.getCell(row_index, 1);

					coordItem.name = excelReader.getCell(row_index, 2);

					coordItem.firstCoordinate = excelReader.getCell(row_index, 3);
					coordItem.secondCoordinate = excelReader.getCell(row_index, 4);

					if (tableCoord.size() != 0) {
						coordItem.previousName = excelReader.getCell(row_index - 1, 7);
						excelReader.getCell(row_index - 1, 8);
						coordItem.previousValue = excelReader.getCell(row_index - 1, 9);
					}

					try {
						Double.valueOf(coordItem.firstCoordinate);
						Double.valueOf(coordItem.secondCoordinate);
					} catch (NumberFormatException e) {
						continue;
					}
					tableCoord.add(coordItem);
				}
			}
				break;
			case 3: {
				for (int i = 0; i < row_count; ++i) {
					ElementRecord item = new ElementRecord();
					item.name = excelReader.getCell(i, 0);
					item.mileage = excelReader.getCell(i, 1);
					item.x = excelReader.getCell(i, 2);
					item.y = excelReader.getCell(i, 3);
					item.radius = excelReader.getCell(i, 6);

					String strLast = excelReader.getCell(i, 7);
					String strNext = excelReader.getCell(i, 8);

					if (strNext.indexOf('\n') > 0) {
						String[] dataSet = strNext.split("\n");
						if (dataSet != null) {
							if (dataSet.length > 0) {
								item.frontParam = dataSet[0];
							}
							if (dataSet.length > 1) {
								item.backParam = dataSet[1];
							}
						}
					} else {
						item.frontParam = strNext;
						item.backParam = strNext;
					}

					if (strLast.indexOf('\n') > 0) {
						String[] dataSet = strLast.split("\n");
						if (dataSet != null) {
							if (dataSet.length > 0) {
								item.frontLength = dataSet[0];
							}
							if (dataSet.length > 1) {
								item.backLength = dataSet[1];
							}
						}
					} else {
						item.frontLength = strLast;
						item.backLength = strLast;
					}

					item.startMileage = excelReader.getCell(i, 21);

					// A row is skipped only when x is exactly "3" and y is exactly "4".
					if (!(item.x.equals("3")) || !(item.y.equals("4"))) {
						try {
							double x = Double.valueOf(item.x);
							double y = Double.valueOf(item.y);
							if (Math.abs(x) + Math.abs(y) > 0.0001) {
								item.hasCoordinate = true;
							}
						} catch (NumberFormatException e) {

						}

						try {
							Double.valueOf(item.startMileage);
							item.hasStartMileage = true;
						} catch (NumberFormatException e) {

						}
						if (item.hasCoordinate || item.hasStartMileage) {
							elementRecord.add(item);
						}
					}
				}
			}
				break;
			case 4: {
				for (int i = 0; i < row_count; ++i) {
					ElementRecord item = new ElementRecord();

					item.name = excelReader.getCell(i, 3);
					item.x = excelReader.getCell(i, 4);
					item.y = excelReader.getCell(i, 5);
					item.mileage = excelReader.getCell(i, 6);

					item.startMileage = excelReader.getCell(i, 22);

					excelReader.getCell(i, 23);

					try {
						double x = Double.valueOf(item.x);
						double y = Double.valueOf(item.y);
						if (Math.abs(x) + Math.abs(y) > 0.0001) {
							item.hasCoordinate = true;
						}
					} catch (NumberFormatException e) {

					}

					try {
						Double.valueOf(item.startMileage);
						item.hasStartMileage = true;
					} catch (NumberFormatException e) {

					}

					// the values of one intersection point span this row and the next
					if (item.hasCoordinate) {
						item.frontLength = excelReader.getCell(i, 8);
						item.frontParam = excelReader.getCell(i + 1, 8);

						item.radius = excelReader.getCell(i, 9);
						excelReader.getCell(i + 1, 9);

						item.backLength = excelReader.getCell(i, 10);
						item.backParam = excelReader.getCell(i + 1, 10);

						excelReader.getCell(i, 11);
						excelReader.getCell(i + 1, 11);

						excelReader.getCell(i, 12);
						excelReader.getCell(i + 1, 12);
					}

					if (item.hasCoordinate || item.hasStartMileage) {
						elementRecord.add(item);
					}
				}
			}
				break;
			case 5: {
				// each intersection point takes three rows
				for (int i = 8; i < row_count; i = i + 3) {
					ElementRecord item = new ElementRecord();
					item.name = excelReader.getCell(i, 0);
					item.mileage = excelReader.getCell(i, 2);
					item.x = excelReader.getCell(i + 1, 2);
					item.y = excelReader.getCell(i + 2, 2);

					try {
						double x = Double.valueOf(item.x);
						double y = Double.valueOf(item.y);
						if (Math.abs(x) + Math.abs(y) > 0.0001) {
							item.hasCoordinate = true;
						}
					} catch (NumberFormatException e) {

					}

					if (item.hasCoordinate) {
						item.radius = excelReader.getCell(i + 1, 8);
						item.frontLength = excelReader.getCell(i, 9);
						item.backLength = excelReader.getCell(i + 2, 9);
						item.frontParam = excelReader.getCell(i, 10);
						excelReader.getCell(i + 1, 10);
						item.backParam = excelReader.getCell(i + 2, 10);
						elementRecord.add(item);
					}

					// The start mileage in row i+2 is added as a separate record with no
					// coordinate. It comes after the point from the same block.
					ElementRecord startItem = new ElementRecord();
					startItem.startMileage = excelReader.getCell(i + 2, 5);
					try {
						Double.valueOf(startItem.startMileage);
						startItem.hasStartMileage = true;
					} catch (NumberFormatException e) {

					}

					if (startItem.hasStartMileage) {
						elementRecord.add(startItem);
					}

					// broken chain, given as "K... = K..."
					String roadTypeInfo = excelReader.getCell(i, 23);
					if (roadTypeInfo.startsWith("长链") || roadTypeInfo.startsWith("短链")) {
						roadTypeInfo = roadTypeInfo.substring(roadTypeInfo.toUpperCase().indexOf("K"));

						String[] dataSet = roadTypeInfo.split("=");
						if (dataSet.length == 2) {
							tagBrokenChainItem breakChainItem = new tagBrokenChainItem();

							breakChainItem.setMileageBefore(parseChainage(dataSet[0].trim()));

							breakChainItem.setMileageAfter(parseChainage(dataSet[1].trim()));

							// add break chain
							RoadDesignManager.getInstance().addBrokenChainItem(breakChainItem);
						}
					}
				}
			}
				break;
			case 6: {
				for (int i = 0; i < row_count; ++i) {
					// A row with the same name as the last record is skipped, but only when that
					// last record has a coordinate. If a start mileage record came last, the
					// repeat is added again.
					if (elementRecord.size() > 0) {
						ElementRecord lastItem = elementRecord.get(elementRecord.size() - 1);
						if (lastItem.hasCoordinate && (excelReader.getCell(i, 0).equals(lastItem.name))) // same intersection point as the last record
						{
							continue;
						}
					}

					ElementRecord item = new ElementRecord();
					item.name = excelReader.getCell(i, 0);
					item.x = excelReader.getCell(i, 1);
					item.y = excelReader.getCell(i, 2);
					item.mileage = excelReader.getCell(i, 3);
					item.radius = excelReader.getCell(i, 5);

					String strNext = excelReader.getCell(i, 6);
					String strLast = excelReader.getCell(i, 7);

					if (strNext.indexOf('\n') > 0) {
						String[] dataSet = strNext.split("\n");
						if (dataSet != null) {
							if (dataSet.length > 0) {
								item.frontParam = dataSet[0];
							}
							if (dataSet.length > 1) {
								item.backParam = dataSet[1];
							}
						}
					} else {
						item.frontParam = strNext;
						item.backParam = strNext;
					}

					if (strLast.indexOf('\n') > 0) {
						String[] dataSet = strLast.split("\n");
						if (dataSet != null) {
							if (dataSet.length > 0) {
								item.frontLength = dataSet[0];
							}
							if (dataSet.length > 1) {
								item.backLength = dataSet[1];
							}
						}
					} else {
						item.frontLength = strLast;
						item.backLength = strLast;
					}

					item.startMileage = excelReader.getCell(i, 17);

					if (!(item.x.equals("2")) || !(item.y.equals("3"))) {
						try {
							double x = Double.valueOf(item.x);
							double y = Double.valueOf(item.y);
							if (Math.abs(x) + Math.abs(y) > 0.0001) {
								item.hasCoordinate = true;
							}
						} catch (NumberFormatException e) {

						}

						try {
							Double.valueOf(item.startMileage);
							item.hasStartMileage = true;
						} catch (NumberFormatException e) {

						}
						if (item.hasCoordinate || item.hasStartMileage) {
							elementRecord.add(item);
						}
					}

					// broken chain, given as "K... = K..."
					String roadTypeInfo = excelReader.getCell(i, 20);
					if (roadTypeInfo.startsWith("长链") || roadTypeInfo.startsWith("短链")) {
						roadTypeInfo = roadTypeInfo.substring(roadTypeInfo.toUpperCase().indexOf("K"));

						String[] dataSet = roadTypeInfo.split("=");
						if (dataSet.length == 2) {
							tagBrokenChainItem breakChainItem = new tagBrokenChainItem();

							breakChainItem.setMileageBefore(parseChainage(dataSet[0].trim()));

							breakChainItem.setMileageAfter(parseChainage(dataSet[1].trim()));

							// add break chain
							RoadDesignManager.getInstance().addBrokenChainItem(breakChainItem);
						}
					}
				}
			}
				break;
			case 7:
			{
				for (int i = 0; i < row_count; ++i) {
					ElementRecord item = new ElementRecord();
					item.name = excelReader.getCell(i, 0);
					
					item.x = excelReader.getCell(i, 2);
					item.y = excelReader.getCell(i, 3);
					
					item.mileage = excelReader.getCell(i, 1);
					
					item.radius = excelReader.getCell(i, 5);
					item.frontParam = excelReader.getCell(i, 6);
					item.frontLength = excelReader.getCell(i, 8);
					
					item.backParam = excelReader.getCell(i, 7);
					item.backLength = excelReader.getCell(i, 9);
					
					
					// The start mileage is taken from the row above. It is parsed, but only a
					// valid coordinate decides whether the row is kept.
					item.startMileage = excelReader.getCell(i-1, 19);
					
					if (!(item.x.equals("3")) || !(item.y.equals("4"))) {
						try {
							double x = Double.valueOf(item.x);
							double y = Double.valueOf(item.y);
							if (Math.abs(x) + Math.abs(y) > 0.0001) {
								item.hasCoordinate = true;
							}
						} catch (NumberFormatException e) {

						}

						try {
							Double.valueOf(item.startMileage);
							item.hasStartMileage = true;
						} catch (NumberFormatException e) {

						}
					}

					if (item.hasCoordinate) {
						elementRecord.add(item);
					}
				}
			}
				break;
			case 8: {
				// each intersection point takes six rows
				for (int i = 4; i < row_count; i = i + 6) {
					ElementRecord item = new ElementRecord();
					item.name = excelReader.getCell(i, 0);

					item.x = excelReader.getCell(i + 2, 1);
					item.y = excelReader.getCell(i + 4, 1);

					item.mileage = excelReader.getCell(i, 1);

					item.radius = excelReader.getCell(i + 2, 4);
					item.frontParam = excelReader.getCell(i, 5);
					// This layout has no lengths, so they stay empty.
					item.frontLength = "";
					item.backParam = excelReader.getCell(i + 4, 5);
					item.backLength = "";

					item.startMileage = excelReader.getCell(i - 3, 12);
					
					try {
						double x = Double.valueOf(item.x);
						double y = Double.valueOf(item.y);
						if (Math.abs(x) + Math.abs(y) > 0.0001) {
							item.hasCoordinate = true;
						}
					} catch (NumberFormatException e) {

					}

					try {
						Double.valueOf(item.startMileage);
						item.hasStartMileage = true;
					} catch (NumberFormatException e) {

					}

					if (item.hasCoordinate) {
						elementRecord.add(item);
					}
				}
			}
				break;
			case 9: {
				// Row 0 is the header. These layouts carry no mileage or start mileage, so only
				// rows with a coordinate are kept.
				for (int i = 1; i < row_count; ++i) {
					ElementRecord item = new ElementRecord();

					item.name = excelReader.getCell(i, 1);

					item.x = excelReader.getCell(i, 2);
					item.y = excelReader.getCell(i, 3);

					item.frontParam = excelReader.getCell(i, 4);
					item.radius = excelReader.getCell(i, 5);

					item.backParam = excelReader.getCell(i, 6);
					item.frontLength = "";
					item.backLength = "";

					item.startMileage = "";

					try {
						double x = Double.valueOf(item.x);
						double y = Double.valueOf(item.y);
						if (Math.abs(x) + Math.abs(y) > 0.0001) {
							item.hasCoordinate = true;
						}
					} catch (NumberFormatException e) {

					}

					if (item.hasCoordinate) {
						elementRecord.add(item);
					}
				}
				// Tells addIntersectItems that the point list does not end with an intersection
				// point.
				bLastIsIntersectPoint = false;
			}
			break;
			case 10: {
				for (int i = 1; i < row_count; ++i) {
					ElementRecord item = new ElementRecord();

					item.name = excelReader.getCell(i, 0);

					item.x = excelReader.getCell(i, 1);
					item.y = excelReader.getCell(i, 2);

					item.frontParam = excelReader.getCell(i, 3);
					item.frontLength = excelReader.getCell(i, 4);
					item.radius = excelReader.getCell(i, 5);

					item.backParam = excelReader.getCell(i, 6);
					item.backLength = excelReader.getCell(i, 7);

					item.startMileage = "";

					try {
						double x = Double.valueOf(item.x);
						double y = Double.valueOf(item.y);
						if (Math.abs(x) + Math.abs(y) > 0.0001) {
							item.hasCoordinate = true;
						}
					} catch (NumberFormatException e) {

					}

					if (item.hasCoordinate) {
						elementRecord.add(item);
					}
				}
				bLastIsIntersectPoint = false;
			}
			break;
			case 11: {
				for (int i = 1; i < row_count; ++i) {
					ElementRecord item = new ElementRecord();

					item.name = excelReader.getCell(i, 0);

					item.x = excelReader.getCell(i, 1);
					item.y = excelReader.getCell(i, 2);

					item.radius = excelReader.getCell(i, 3);

					item.frontParam = excelReader.getCell(i, 4);
					item.backParam = excelReader.getCell(i, 5);

					item.frontLength = excelReader.getCell(i, 6);
					item.backLength = excelReader.getCell(i, 7);

					item.startMileage = "";

					try {
						double x = Double.valueOf(item.x);
						double y = Double.valueOf(item.y);
						if (Math.abs(x) + Math.abs(y) > 0.0001) {
							item.hasCoordinate = true;
						}
					} catch (NumberFormatException e) {

					}

					if (item.hasCoordinate) {
						elementRecord.add(item);
					}
				}
				bLastIsIntersectPoint = false;
			}
			break;
			default:
				break;
			}
		}

		excelReader.close();

		// Runs before the check-only return, so the values of the type 107 rows are loaded in both
		// modes.
		loadVerticalSections(tableOther);

		if (b_checkOnly) {
			return false;
		}

		// save road file from excel

		if (tableCoord.size() > 0) {
			return addCoordinateItems(tableCoord);
		}

		return addIntersectItems(elementRecord, bLastIsIntersectPoint);
	}
}
