/*
 * Represents a CAD multi-line text entity as two elements: a TextElement at index 0 (label,
 * height, width, angle in radians, type and sub-type codes) and a Point3D anchor at index 1. It is
 * filled either from a McDbMText, where format codes are stripped, units are converted to metres
 * and the CAD x/y axes are stored swapped into northing/easting, or from the byte record that
 * toBytes writes in the same layout. drawElement paints it on an Android Canvas and records the
 * measured width in textWidth, which intersectsGeometry then uses as a lower bound for its hit
 * box. drawEntity writes it back into the CAD drawing through MxLibDraw.
 */
package app.cad.entity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

import com.MxDraw.McDbMText;
import com.MxDraw.McGePoint3d;
import com.MxDraw.MxFunction;
import com.MxDraw.MxLibDraw;
import com.alpha.surpro.R;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.math.Vector2D;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.NavigationMarkerDrawer;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.project.NamePair;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.software.settings.SystemConfig;
import app.map.MapTransform;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class MTextEntity extends CadTextEntity
{	
	/**
	 * Width of the widest line in map units, as last measured by drawElement; stays 0 until the
	 * entity has been drawn once.
	 */
	private double 		textWidth = 0;
	/**
	 * One-element output buffers for coordToScreenInto that hold the anchor's screen position; the
	 * compass check after drawing reads them, and handleTap overwrites them.
	 */
	private float[]		screenX = new float[1];
	private float[]		screenY = new float[1];
	
	public MTextEntity()
	{
	}
	
	public MTextEntity(McDbMText mtext)
	{
		// The RGB value is copied only when the colour index is not 25; otherwise color keeps the
		// value it already had.
		if (mtext.getColorIndex() != 25)
		{
			int[] rgb = mtext.getColor();
			color = Color.rgb(rgb[0], rgb[1], rgb[2]);
		}
		
		UnitType lengthUnit = CadConfig.getInstance().getLengthUnit();
		
		TextElement element = new TextElement();
		element.label = mtext.contents();
		
		//strip inline format codes of the form \X...;
		int iFormatStart = element.label.indexOf('\\');
		int iFormatEnd = element.label.indexOf(';');
		// The loop runs while the first backslash comes before the first semicolon. Each pass
		// removes the text from the last backslash at or before that semicolon through the
		// semicolon itself. Example: "\fArial;Hello" gives start 0 and end 6; the prefix is empty
		// and the tail after index 7 is "Hello", so the loop ends.
		while (iFormatStart >= 0 && iFormatStart < iFormatEnd)
		{
			int iLastSlash = element.label.lastIndexOf('\\', iFormatEnd);
			String strText;
			if (iLastSlash > 0)
			{
				strText = element.label.substring(0, iLastSlash);
			}
			else
			{
				strText = "";
			}
			
			if (iFormatEnd < element.label.length())
			{
				// Steps past the semicolon so that it is dropped together with the code.
				iFormatEnd++;
				strText = strText + element.label.substring(iFormatEnd);
			}
			
			element.label = strText;
			iFormatStart = strText.indexOf('\\');
			iFormatEnd = strText.indexOf(';');
		}
		
		// Outer braces that group the whole text are removed only after the codes are gone,
		// because only then can they sit at both ends.
		if (element.label.startsWith("{") && element.label.endsWith("}"))
		{
			element.label = element.label.substring(1, element.label.length() - 1);
		}
		
		// The rotation is in radians.
		element.height = lengthUnit.toMeters(mtext.textHeight());
		element.width = lengthUnit.toMeters(mtext.width());
		element.angle = mtext.rotation();
		// Type code is always 5 here; the attachment value becomes the sub-type, which is stored
		// as one byte by toBytes.
		element.typeCode = 5;
		element.subType = mtext.attachment();
		
		addElement(element);
		
		McGePoint3d point3d = mtext.location();
		// With a UCS active, the WCS location is converted to UCS before the unit conversion.
		if (CadSettings.ucsEnabled)
		{
			double[] ucsPoint = MxFunction.wcsToUcs(point3d.x, point3d.y, 0.0);
			point3d.x = ucsPoint[0];
			point3d.y = ucsPoint[1];
		}
		
		Point3D pt = new Point3D();
		// CAD y is stored as easting and CAD x as northing; drawEntity passes northing first to
		// restore the original order.
		pt.easting = lengthUnit.toMeters(point3d.y);
		pt.northing = lengthUnit.toMeters(point3d.x);
		pt.elevation = lengthUnit.toMeters(point3d.z);
		
		addElement(pt);
	}
	
	@Override
	public boolean canCreateNative()
	{
		return false;
	}
	
	@Override
	public boolean loadFromBytes(byte[] byData)
	{
		//dataSize(4byte) + label(***) + point(24byte) + typecode (1byte) + subtype (1byte) + pt_point (24byte)
		if (null == byData || byData.length < 4)
		{
			return false;
		}
		
		// The record needs at least label size + 4 + 54 bytes. Example: label "AB" gives size 2
		// and 56 bytes, with height at 6, width 14, angle 22, typeCode 30, subType 31, easting 32,
		// northing 40 and elevation 48.
		int iDataSize = readInt(byData, 0);
		if (byData.length < iDataSize + 4 + 24 + 24 + 2)
		{
			return false;
		}
		
		TextElement element = new TextElement();
		try
		{
			element.label = new String(Arrays.copyOfRange(byData, 4, 4 + iDataSize), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			element.label = "";
		}
		
		element.height = readDouble(byData, iDataSize + 4);
		element.width = readDouble(byData, iDataSize + 8 + 4);
		element.angle = readDouble(byData, iDataSize + 16 + 4);
		
		// Both codes are read as signed bytes, so values above 127 come back negative.
		element.typeCode = byData[iDataSize + 24 + 4];
		element.subType = byData[iDataSize + 24 + 4 + 1];
		
		addElement(element);
		
		Point3D pt = new Point3D();
		pt.easting = readDouble(byData, iDataSize + 24 + 4 + 2);
		pt.northing = readDouble(byData, iDataSize + 32 + 4 + 2);
		pt.elevation = readDouble(byData, iDataSize + 40 + 4 + 2);
		
		// A NaN elevation in the record is loaded as 0.
		if (Double.isNaN(pt.elevation))
		{
			pt.elevation = 0.0;
		}
		
		addElement(pt);
		
		// The freshly loaded state matches the stored bytes, so it is not marked as changed.
		modified = false;
		
		return true;
	}
	
	@Override
	protected void recalculateBounds()
	{
		// When the entity is invalid, the previous bounds are left untouched.
		if (!isValid2())
		{
			return;
		}
		
		TextElement element = (TextElement) elements.get(0);
		Point3D pt = (Point3D) elements.get(1);
		
		// Backslashes are turned into slashes before splitting on "/P", so any literal "/P" in the
		// text also starts a new line.
		String[] contents = element.label.replace('\\', '/').split("/P");
		
		// These are estimates made without a font. The easting span starts at one line height and
		// grows by 1.2 heights per extra line; the northing span is the longest line at 0.6 height
		// per character. Example: height 2 and "AB\PCDE" give dWidth 2 + 2.4 = 4.4 and dHeight 3 ×
		// 2 × 0.6 = 3.6.
		double dWidth = element.height;
		double dHeight = 0;
		if (null != contents)
		{
			dWidth += 1.2 * dWidth * (contents.length - 1);
			
			for (int i = 0; i < contents.length; ++i)
			{
				double dAllWidth = contents[i].length() * element.height * 0.6;

				dHeight = Math.max(dHeight, dAllWidth);
			}
		}
		
		minZ = maxZ = pt.elevation;
		
		// Line kind 1 centres the northing span on the anchor, 2 makes it end at the anchor, and
		// any other value makes it start there; getLevel does the same for the easting span with
		// values 2 and 3.
		switch (element.getLineKind())
		{
		case 1:
			minY = pt.northing - dHeight / 2.0;
			maxY = pt.northing + dHeight / 2.0;
			break;
		case 2:
			minY = pt.northing - dHeight;
			maxY = pt.northing;
			break;
		default:
			minY = pt.northing;
			maxY = pt.northing + dHeight;
			break;
		}
		
		switch (element.getLevel())
		{
		case 2:
			minX = pt.easting - dWidth / 2.0;
			maxX = pt.easting + dWidth / 2.0;
			break;
		case 3:
			maxX = pt.easting;
			minX = pt.easting - dWidth;
			break;
		default:
			minX = pt.easting;
			maxX = pt.easting + dWidth;
			break;
		}
	}
	
	@Override
	public long drawEntity(boolean bDraw3d, int iLayerIndex)
	{
		if (!isValid2())
		{
			return 0l;
		}
		
		// A colour of 0 means no explicit colour, so the current draw colour is left as it is.
		if (color != 0)
		{
			MxLibDraw.setDrawColor(splitColor(color));
		}
		
		TextElement element = (TextElement)elements.get(0);
		Point3D pt = (Point3D)elements.get(1);
		
		//add mtext
		long lMTextId = MxLibDraw.drawMText(roundDistance(pt.northing), roundDistance(pt.easting), element.label, roundDistance(element.height));
				
		//mtext property
		McDbMText mtext = new McDbMText(lMTextId);
		// Elevation is applied only for 3D drawing; otherwise z stays where drawMText put it.
		if (bDraw3d)
		{
			McGePoint3d point3d = mtext.location();
			point3d.z = roundDistance(pt.elevation);
			mtext.setLocation(point3d);
		}
		
		mtext.setTextHeight(roundDistance(element.height));
		mtext.setWidth(roundDistance(element.width));
		mtext.setRotation(element.angle);

		// Without an explicit colour, the MText gets colour index 256.
		if (color == 0)
		{
			mtext.setColorIndex(256);
		}

		return lMTextId;
	}

	@Override
	public ArrayList<NamePair> getLinkedItems()
	{
		ArrayList<NamePair> list = new ArrayList<>();

		if (!isValid2())
		{
			return list;
		}

		TextElement element = (TextElement) elements.get(0);
		Point3D pt = (Point3D) elements.get(1);

		// Values are shown in the project length unit and converted from the stored metres.
		UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();

		NamePair line;

		line = new NamePair();
		line.key = AppHelper.getStringById(R.string.button_add_note);
		line.value = element.label;
		list.add(line);

		line = new NamePair();
		line.key = AppHelper.getStringById(R.string.title_text_height);
		line.value = TextUtil.formatDouble(lengthUnit.fromMeters(element.height));
		list.add(line);

		line = new NamePair();
		line.key = AppHelper.getStringById(R.string.string_azimuth);
		line.value = ProjectManager.getInstance().getAngleFormat().formatWithMode(element.angle);
		list.add(line);
		
		// The north row shows the easting field and the east row the northing field, matching the
		// axis swap made when loading; only their order depends on the setting.
		if (SystemConfig.getInstance().isDisplayNorthFirst())
		{
			line = new NamePair();
			line.key = AppHelper.getStringById(R.string.label_point_detail_north);
			line.value = TextUtil.formatDouble(lengthUnit.fromMeters(pt.easting));
			list.add(line);

			line = new NamePair();
			line.key = AppHelper.getStringById(R.string.label_point_detail_east);
			line.value = TextUtil.formatDouble(lengthUnit.fromMeters(pt.northing));
			list.add(line);
		}
		else
		{
			line = new NamePair();
			line.key = AppHelper.getStringById(R.string.label_point_detail_east);
			line.value = TextUtil.formatDouble(lengthUnit.fromMeters(pt.northing));
			list.add(line);

			line = new NamePair();
			line.key = AppHelper.getStringById(R.string.label_point_detail_north);
			line.value = TextUtil.formatDouble(lengthUnit.fromMeters(pt.easting));
			list.add(line);
		}

		line = new NamePair();
		line.key = AppHelper.getStringById(R.string.label_point_detail_elevation);
		line.value = TextUtil.formatDouble(lengthUnit.fromMeters(pt.elevation));
		list.add(line);
		
		return list;
	}

	@Override
	public EntityType getEntityType()
	{
		return EntityType.ENTITY_TYPE_CAD_MTEXT;
	}

	@Override
	public byte[] toBytes()
	{
		if (!isValid2())
		{
			return null;
		}
		
		TextElement element = (TextElement)elements.get(0);
		Point3D pt = (Point3D)elements.get(1);
		
		byte[] byText = null;
		try
		{
			byText = element.label.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}
		
		// The layout mirrors loadFromBytes: length prefix, UTF-8 label, three doubles, two code
		// bytes and three anchor doubles.
		byte[] buffer = new byte[4 + 24 + 24 + byText.length + 2];
		writeInt(byText.length, buffer, 0);
		System.arraycopy(byText, 0, buffer, 4, byText.length);
		
		writeDouble(element.height, buffer, 4 +  byText.length);
		writeDouble(element.width, buffer, 4 +  byText.length + 8);
		writeDouble(element.angle, buffer, 4 +  byText.length + 16);
		//typecode (1byte) + subtype (1byte)
		buffer[4 +  byText.length + 24] = (byte)element.typeCode;
		// Codes outside the byte range keep only their low 8 bits.
		buffer[4 +  byText.length + 24 + 1] = (byte)element.subType;
		
		//pt
		writeDouble(pt.easting, buffer, 4 +  byText.length + 24 + 2);
		writeDouble(pt.northing, buffer, 4 +  byText.length + 32 + 2);
		writeDouble(pt.elevation, buffer, 4 +  byText.length + 40 + 2);
		
		return buffer;
	}

	@Override
	public boolean intersectsGeometry(Geometry shape)
	{
		Coordinate[] coords = shape.getCoordinates();

		// Fewer than four coordinates cannot form the query rectangle, so there is no hit.
		if (null == coords || coords.length < 4)
		{
			return false;
		}

		if (elements.size() < 2)
		{
			return false;
		}

		TextElement element = (TextElement) elements.get(0);
		Point3D pt = (Point3D) elements.get(1);

		// The test point is built from the midpoint of x of coordinates 0 and 1 and of y of
		// coordinates 0 and 2, with x treated as easting.
		double easting = (coords[0].x + coords[1].x) / 2.0;
		double northing = (coords[0].y + coords[2].y) / 2.0;

		double width = 0.0;
		double height = 0.0;

		if (element.label.indexOf("\\P") >= 0)
		{
			String[] contents = element.label.replace('\\', '/').split("/P");

			if (null != contents)
			{
				int lenW = 0;

				for (String line : contents)
				{
					lenW = Math.max(lenW, line.length());
				}

				// This estimate uses one full height per character, unlike the 0.6 factor in
				// recalculateBounds.
				width = lenW * element.height;
				height = contents.length * element.height;
			}
		}
		else
		{
			width = element.label.length() * element.height;
			height = element.height;
		}

		// Once the text has been drawn, its measured on-screen width is the minimum width, so the
		// hit box is not smaller than what was painted.
		if (width < this.textWidth)
		{
			width = this.textWidth;
		}

		// The text runs along northing and its lines stack along easting, with the same alignment
		// rules as recalculateBounds.
		double minY = 0.0, maxY = 0.0;
		switch (element.getLineKind())
		{
		case 1:
			minY = pt.northing - width / 2.0;
			maxY = pt.northing + width / 2.0;
			break;
		case 2:
			minY = pt.northing - width;
			maxY = pt.northing;
			break;
		default:
			minY = pt.northing;
			maxY = pt.northing + width;
			break;
		}

		double minX = 0.0, maxX = 0.0;
		switch (element.getLevel())
		{
		case 2:
			minX = pt.easting - height / 2.0;
			maxX = pt.easting + height / 2.0;
			break;
		case 3:
			maxX = pt.easting;
			minX = pt.easting - height;
			break;
		default:
			minX = pt.easting;
			maxX = pt.easting + height;
			break;
		}

		// The test point is rotated by the negative text angle about the anchor, so it can be
		// compared with the unrotated box. Example: anchor at 0,0, angle 0, label "ABC", height 1
		// and default alignment give northing 0 to 3 and easting 0 to 1, so a point at northing
		// 1.5 and easting 0.5 hits.
		Vector2D pt1 = new Vector2D(northing - pt.northing, easting - pt.easting);
		pt1 = pt1.rotate(-element.angle);

		easting = pt.easting + pt1.getY();
		northing = pt.northing + pt1.getX();

		// The bounds are strict, so a point exactly on an edge is a miss.
		if (easting > minX && easting < maxX && northing > minY && northing < maxY)
		{
			return true;
		}

		return false;
	}
	
	@Override
	public void drawElement(Canvas canvas, MapTransform scale, Paint paint, boolean bSelected)
	{
		if (!isValid2())
		{
			return;
		}
		
		TextElement element = (TextElement)elements.get(0);
		
		float screenTextHeight = scale.toScreenLengthY(element.height);
		
		int iOldColor = Color.BLACK;
		// A selected entity keeps the paint's current colour; a colour equal to getPointDigits is
		// drawn with getLineDigits instead.
		if (color != 0 && !bSelected)
		{
			iOldColor = paint.getColor();
			
			if (color == scale.getPointDigits())
			{
				paint.setColor(scale.getLineDigits());
			}
			else
			{
				paint.setColor(color);
			}
		}

		Paint.Style oldStyle = paint.getStyle();
		paint.setStyle(Paint.Style.FILL);
		
		Point3D pt = (Point3D)elements.get(1);
		// The screen position is kept in the fields so the compass check can use it after
		// canvas.restore.
		scale.coordToScreenInto(pt.easting, pt.northing, screenX, screenY);
		
		Paint.Align		oldAlign = paint.getTextAlign();

		canvas.save();
		canvas.translate(screenX[0], screenY[0]);

		// The canvas is moved to the anchor and rotated there, so the text is laid out in local
		// coordinates with its anchor at 0,0.
		canvas.rotate((float) (360.0 - element.angle * 180.0 / Math.PI));

		float fOldScale = paint.getTextSize();

		paint.setTextSize(screenTextHeight);

		// Line kind selects horizontal alignment around the anchor: 1 centre, 2 right, anything
		// else left.
		if (element.getLineKind() == 1)
		{
            paint.setTextAlign(Paint.Align.CENTER);
        }
		else if (element.getLineKind() == 2)
		{
            paint.setTextAlign(Paint.Align.RIGHT);
        }
		else
		{
            paint.setTextAlign(Paint.Align.LEFT);
        }

		Paint.FontMetrics	fontMetrics = paint.getFontMetrics();

		if (element.label.indexOf("\\P") >= 0)
		{
			String[] contents = element.label.replace('\\', '/').split("/P");
			
			if (null != contents)
			{
				float drawY = 0.0f;
				if (element.getLevel() == 1)
				{
					// For level 1, the first baseline is lifted so that the last line's descent
					// ends at the anchor. Example: 3 lines, height 20 and bottom 5 give drawY −53
					// and baselines at −53, −29 and −5. Level 2 centres the block, and level 3
					// puts the top of the first line at the anchor.
					drawY = -(fontMetrics.bottom + screenTextHeight * (contents.length - 1) * 1.2f);
				}
				else if (element.getLevel() == 2)
				{
					drawY = -(fontMetrics.bottom + screenTextHeight * (contents.length - 1) * 1.2f - fontMetrics.top) / 2.0f - fontMetrics.top;
				}
				else if(element.getLevel() == 3)
				{
					drawY = -fontMetrics.top;
				}
				
				float fAllWidth = 0.0f;
				float lineY = 0.0f;
				for (int i = 0; i < contents.length; ++i)
				{
					float fLineWidth = paint.measureText(contents[i]);
					fAllWidth = Math.max(fAllWidth, fLineWidth);
					
					canvas.drawText(contents[i], 0.0f, drawY + lineY, paint);
					
					// Lines are spaced 1.2 text heights apart, the same factor recalculateBounds
					// uses.
					lineY += screenTextHeight * 1.2;
				}
				
				// This gives the last baseline plus the descent, i.e. the bottom of the text
				// block; drawY plus top then gives its upper edge.
				lineY = drawY + lineY + fontMetrics.bottom - 1.2f * screenTextHeight;
				
				if (bSelected)
				{
					drawY += fontMetrics.top;
					
					paint.setStyle(Paint.Style.STROKE);
					if (paint.getTextAlign() == Paint.Align.CENTER)
					{
						canvas.drawRect(-(fAllWidth / 2.0f), drawY, fAllWidth / 2.0f, lineY, paint);
					}
					else if (paint.getTextAlign() == Paint.Align.LEFT)
					{
						canvas.drawRect(0.0f, drawY, fAllWidth, lineY, paint);
					}
					else if (paint.getTextAlign() == Paint.Align.RIGHT)
					{
						canvas.drawRect(-fAllWidth, drawY, 0.0f, lineY, paint);
					}
				}
				
				// Stored in map units for later hit tests in intersectsGeometry.
				textWidth = scale.toMapLengthY(fAllWidth);
			}
		}
		else
		{
			// A single line uses the same level rules without the extra line offsets.
			float drawY = 0.0f;
			if (element.getLevel() == 1)
			{
				drawY = -fontMetrics.bottom;
			}
			else if (element.getLevel() == 2)
			{
				drawY = -fontMetrics.top - (fontMetrics.bottom - fontMetrics.top) / 2.0f;
			}
			else if(element.getLevel() == 3)
			{
				drawY = -fontMetrics.top;
			}

			canvas.drawText(element.label, 0.0f, drawY, paint);
			
			if (bSelected)
			{
				float fAllWidth = paint.measureText(element.label);
				paint.setStyle(Paint.Style.STROKE);
				if (paint.getTextAlign() == Paint.Align.CENTER)
				{
					canvas.drawRect(-(fAllWidth / 2.0f), drawY + fontMetrics.top, fAllWidth / 2.0f, drawY + fontMetrics.bottom, paint);
				}
				else if (paint.getTextAlign() == Paint.Align.LEFT)
				{
					canvas.drawRect(0.0f, drawY + fontMetrics.top, fAllWidth, drawY + fontMetrics.bottom, paint);
				}
				else if (paint.getTextAlign() == Paint.Align.RIGHT)
				{
					canvas.drawRect(-fAllWidth, drawY + fontMetrics.top, 0.0f, drawY + fontMetrics.bottom, paint);
				}
			}
			
			textWidth = scale.toMapLengthY(paint.measureText(element.label));
		}

		// The canvas is restored before the cross is drawn, so the cross is unrotated and in plain
		// screen coordinates.
		canvas.restore();
		
		//盘航 指北针
		if (NavigationMarkerDrawer.isMoved() && !NavigationMarkerDrawer.showCompass)
		{
			// The first entity whose anchor lies within 6 dp of the navigation pointer sets the
			// shared showCompass flag, so later entities skip this check.
			float fSize = AppHelper.dpToPx(6);
			
			PointF posPointer = NavigationMarkerDrawer.getPointerPosition();
			if (posPointer.x - fSize < screenX[0] && screenX[0] < posPointer.x + fSize 
					&& posPointer.y - fSize < screenY[0] && screenY[0] < posPointer.y + fSize)
			{
				NavigationMarkerDrawer.showCompass = true;
	
				int iCrossOldColor = paint.getColor();
				paint.setColor(Color.RED);
				
				//draw cross line
				canvas.drawLine(screenX[0] - fSize, screenY[0] - fSize, screenX[0] + fSize, screenY[0] + fSize, paint);
				// The second diagonal completes a red X; the paint colour is put back right after.
				canvas.drawLine(screenX[0] - fSize, screenY[0] + fSize, screenX[0] + fSize, screenY[0] - fSize, paint);
				paint.setColor(iCrossOldColor);
			}
		}
		
		// The paint's colour, style, alignment and size are restored so that later drawing with
		// the same Paint is not affected.
		if (color != 0 && !bSelected)
		{
			paint.setColor(iOldColor);
		}
		
		paint.setStyle(oldStyle);
		
		paint.setTextAlign(oldAlign);
		paint.setTextSize(fOldScale);
	}
	
	@Override
	public void handleTap(Point pt2, Point3D dataPoint, double[] offsetPoint, Canvas canvas, MapTransform scale, Paint paint)
	{
		if (!isValid2())
		{
			return;
		}
		
		TextElement element = (TextElement)elements.get(0);
		
		// offsetPoint[1] scales the text height as well as the vertical offset.
		float screenTextHeight = scale.toScreenLengthY(element.height);
		if (null != offsetPoint)
		{
			screenTextHeight *= offsetPoint[1];
		}
		
		int iOldColor = Color.BLACK;
		// This always applies the entity's own colour, with the same getPointDigits substitution
		// as drawElement, because there is no selected state here.
		if (color != 0)
		{
			iOldColor = paint.getColor();
			
			if (color == scale.getPointDigits())
			{
				paint.setColor(scale.getLineDigits());
			}
			else
			{
				paint.setColor(color);
			}
		}

		Paint.Style oldStyle = paint.getStyle();
		paint.setStyle(Paint.Style.FILL);
		
		Point3D pt = (Point3D)elements.get(1);
		
		// The anchor is placed relative to the tapped screen point, using its map offset from
		// dataPoint divided by getScaleY. Example: a northing difference of 10 at scale 0.5 moves
		// it 20 px along x.
		screenX[0] = pt2.x;
		screenY[0] = pt2.y;
		
		if (null != offsetPoint)
		{
			// offsetPoint[0] and offsetPoint[1] stretch the x and y offsets separately.
			screenX[0] += (float) ((pt.northing - dataPoint.northing) / scale.getScaleY() * offsetPoint[0]);
			screenY[0] += (float) (-(pt.easting - dataPoint.easting) / scale.getScaleY() * offsetPoint[1]);
		}
		else
		{
			screenX[0] += (float) ((pt.northing - dataPoint.northing) / scale.getScaleY());
			screenY[0] += (float) (-(pt.easting - dataPoint.easting) / scale.getScaleY());
		}
		
		Paint.Align		oldAlign = paint.getTextAlign();

		canvas.save();
		canvas.translate(screenX[0], screenY[0]);

		canvas.rotate((float) (360.0 - element.angle * 180.0 / Math.PI));

		float fOldScale = paint.getTextSize();

		paint.setTextSize(screenTextHeight);

		if (element.getLineKind() == 1)
		{
            paint.setTextAlign(Paint.Align.CENTER);
        }
		else if (element.getLineKind() == 2)
		{
            paint.setTextAlign(Paint.Align.RIGHT);
        }
		else
		{
            paint.setTextAlign(Paint.Align.LEFT);
        }

		Paint.FontMetrics	fontMetrics = paint.getFontMetrics();

		// The lines are laid out as in drawElement, but no selection outline is drawn and
		// textWidth is not updated.
		if (element.label.indexOf("\\P") >= 0)
		{
			String[] contents = element.label.replace('\\', '/').split("/P");
			
			if (null != contents)
			{
				float drawY = 0.0f;
				if (element.getLevel() == 1)
				{
					drawY = -(fontMetrics.bottom + screenTextHeight * (contents.length - 1) * 1.2f);
				}
				else if (element.getLevel() == 2)
				{
					drawY = -(fontMetrics.bottom + screenTextHeight * (contents.length - 1) * 1.2f - fontMetrics.top) / 2.0f - fontMetrics.top;
				}
				else if(element.getLevel() == 3)
				{
					drawY = -fontMetrics.top;
				}
				
				float fAllWidth = 0.0f;
				float lineY = 0.0f;
				for (int i = 0; i < contents.length; ++i)
				{
					float fLineWidth = paint.measureText(contents[i]);
					fAllWidth = Math.max(fAllWidth, fLineWidth);
					
					canvas.drawText(contents[i], 0.0f, drawY + lineY, paint);
					
					lineY += screenTextHeight * 1.2;
				}
			}
		}
		else
		{
			float drawY = 0.0f;
			if (element.getLevel() == 1)
			{
				drawY = -fontMetrics.bottom;
			}
			else if (element.getLevel() == 2)
			{
				drawY = -fontMetrics.top - (fontMetrics.bottom - fontMetrics.top) / 2.0f;
			}
			else if(element.getLevel() == 3)
			{
				drawY = -fontMetrics.top;
			}

			canvas.drawText(element.label, 0.0f, drawY, paint);
		}

		canvas.restore();
		
		if (color != 0)
		{
			paint.setColor(iOldColor);
		}
		
		paint.setStyle(oldStyle);
		
		paint.setTextAlign(oldAlign);
		paint.setTextSize(fOldScale);
	}

	@Override
	public void drawHighlight(Canvas canvas, MapTransform scale, Paint paint)
	{
		if (!isValid2())
		{
			return;
		}

		// The highlight is a normal draw with selection on, which keeps the paint colour and adds
		// the outline.
		drawElement(canvas, scale, paint, true);
	}
}
