/*
 * Holds a named polyline of survey points with a start mileage, and converts it to and from text:
 * "[LineName]=" and "[StartMileage]=" key lines, then one "name,x,y,z,block" line per point.
 * Points stay in insertion order, and the total length is the sum of the 2D segment distances.
 */
package com.melvilor.survey.electric;

import com.melvilor.base.ByteQueue;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;

import app.cad.entity.PointEntity;

import java.util.ArrayList;

public class ElectricLine {

	private String lineName = "";
	private double startMileage = 0.0;

	private ArrayList<PointEntity> points = new ArrayList<>();

	/**
	 * A point within 0.0001 in plan of the last stored point is dropped, so repeated fixes do not
	 * create zero-length segments.
	 */
	public void addPoint(PointEntity pt) {
		if (this.points.size() > 0) {
			if (pt.distance2d(this.points.get(this.points.size() - 1)) < 0.0001) {
				return;
			}
		}

		this.points.add(pt);
	}

	public void clear() {
		lineName = "";
		this.startMileage = 0.0;
		this.points.clear();
	}

	public PointEntity getPoint(int nIndex) {
		if (nIndex >= 0 && nIndex < getPointCount())
			return points.get(nIndex);

		return null;
	}

	/**
	 * A point matches on equal name and on x and y each within 0.001; z is ignored, and the first
	 * match wins.
	 */
	public int indexOfPoint(PointEntity pt) {
		if (pt == null) {
			return -1;
		}

		for (int i = 0; i < this.points.size(); ++i) {
			PointEntity point = points.get(i);
			if (point.name.equals(pt.name) && Math.abs(pt.x - point.x) < 0.001 && Math.abs(pt.y - point.y) < 0.001) {
				return i;
			}
		}

		return -1;
	}

	public String getLineName() {
		return lineName;
	}

	public double getStartMileage() {
		return this.startMileage;
	}

	/**
	 * Returns zero for fewer than two points; for example, (0,0), (3,4), (3,10) gives 5+6=11.
	 */
	public double getTotalLength() {
		double fLength = 0.0;
		for (int i = 0; i < this.points.size() - 1; ++i) {
			fLength += this.points.get(i).distance2d(this.points.get(i + 1));
		}

		return fLength;
	}

	/**
	 * The line is reset first, so on failure the previous contents are gone; the result is true
	 * only when at least one point was read.
	 */
	public boolean loadFromString(String contentString) {
		clear();
		
		TextFileAccess file = new TextFileAccess(contentString);
		ByteQueue fileContent = file.readContent(0);
		if (fileContent == null) {
			return false;
		}

		StringSplitter params = new StringSplitter();
		String strLine = null;
		for (; (strLine = fileContent.readLine()) != null; ) {
			if (strLine.isEmpty()) {
				continue;
			}

			// A "]=" found after the first character marks a key line; keys other than the two
			// known ones are skipped.
			if (strLine.indexOf("]=") > 0) {
				params.split(strLine, "=");
				if (params.getString(0).equals("[LineName]")) {
					this.lineName = params.getString(1);
				} else if (params.getString(0).equals("[StartMileage]")) {
					this.startMileage = params.getDouble(1);
				}
			} else {
				// Lines with fewer than four comma fields are dropped; points added here bypass
				// addPoint's near-duplicate check.
				if (params.split(strLine, ",") >= 4) {
					PointEntity pt = new PointEntity();
					
					pt.name = params.getString(0);
					pt.x = params.getDouble(1);
					pt.y = params.getDouble(2);
					pt.z = params.getDouble(3);
					pt.blockName = params.getString(4);
					
					points.add(pt);
				}
			}
		}

		return this.points.size() > 0;
	}

	/**
	 * Content goes to a ".temp" sibling and is moved onto the target only after every line is
	 * written, using four decimals and CRLF endings; if opening for write fails, nothing is
	 * written.
	 */
	public void saveToFile(String fileName)
	{
		TextFileAccess file = new TextFileAccess(fileName + ".temp");
		if (file.fileExists())
		{
			file.deleteFile();
		}

		if (file.openForWrite())
		{
			file.writeString(TextUtil.format2("%s=%s\r\n", "[LineName]", this.lineName));
			file.writeString(TextUtil.format2("%s=%.4f\r\n", "[StartMileage]", this.startMileage));

			for (int i = 0; i < this.points.size(); ++i)
			{				
				PointEntity pt = this.points.get(i);
				file.writeString(TextUtil.format2("%s,%.4f,%.4f,%.4f,%s\r\n", pt.name, pt.x, pt.y, pt.z, pt.blockName));
			}

			file.moveTo(fileName);
		}
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public void setStartMileage(double startMileage) {
		this.startMileage = startMileage;
	}

	public int getPointCount() {
		return this.points.size();
	}
}
