/*
 * Represents one CAD block insert: a single insertion point (Point3D) plus a block name, a
 * three-value scale, a rotation in radians and an optional embedded CadBlockEntity that holds the
 * block's geometry. The same state is filled either from the byte layout read by loadFromBytes or
 * from a native McDbBlockReference, and toBytes writes it back in that layout. recalculateBounds,
 * intersectsGeometry and the canvas drawing methods convert between world coordinates and
 * block-local coordinates using the insertion point, the block origin, the scale and the rotation.
 * drawEntity pushes the insert into the current native drawing database. Scale index 0 pairs with
 * northing (native x) and index 1 with easting (native y).
 */
package app.cad.entity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.MxDraw.McDbBlockReference;
import com.MxDraw.McDbBlockTableRecord;
import com.MxDraw.McGePoint3d;
import com.MxDraw.MxFunction;
import com.MxDraw.MxLibDraw;
import com.alpha.surpro.R;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKTReader;
import com.melvilor.base.AppHelper;
import com.melvilor.base.UnitType;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.project.NamePair;
import com.melvilor.project.config.CadConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

import app.map.MapTransform;

public class BlockReferenceEntity extends CadPointElement
{
    /**
     * Defaults to -1; it is only changed by the native constructor or setBlockId.
     */
    private long blockId = -1;

    /**
     * drawEntity looks the block record up by this name, so it must match the name in the native
     * block table.
     */
    private String blockName = "";

	/**
	 * Null means unit scale on every axis. Index 0 scales northing (native x), index 1 scales
	 * easting (native y) and index 2 scales elevation.
	 */
	private double[] scale = null;

	/**
	 * Radians, since it is passed to Math.cos and Math.sin and multiplied by 180/π for the canvas.
	 */
	private double rotation = 0.0;

    /**
     * Embedded block definition. When it is null, bounds and drawing fall back to the superclass,
     * intersection tests return false and toBytes returns null.
     */
    private CadBlockEntity block = null;

    // reusable buffers for the screen position of the block reference
	private float[] screenX2 = new float[1];
	private float[] screenY2 = new float[1];

	public BlockReferenceEntity()
	{
    }

	/**
	 * Layout: int name length, UTF-8 name, then easting, northing and elevation as doubles. After
	 * that come three optional parts: scale (stored as [1],[0],[2]), rotation, and an int length
	 * followed by the block bytes. For the name "AB" the point starts at offset 6, the scale at
	 * 30, the rotation at 54, the block length at 62 and the block bytes at 66.
	 */
	@Override
	public boolean loadFromBytes(byte[] by)
	{
		if (by == null || by.length < 4)
		{
			return false;
		}

		int textLength = readInt(by,  0);
		// Only the name and the point are required, so 28 bytes plus the name length is the
		// minimum accepted.
		if (by.length < textLength + 4 + 24)
		{
			return false;
		}

        try
        {
            blockName = new String(Arrays.copyOfRange(by, 4, 4 + textLength), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
        	blockName = "";
        }

		Point3D point3D = new Point3D();
		point3D.easting = readDouble(by, 4 + textLength + 0);
		point3D.northing = readDouble(by, 4 + textLength + 8);
		point3D.elevation = readDouble(by, 4 + textLength + 16);

        // The optional parts are read only when bytes remain past each fixed offset. Any exception
        // raised while reading them is caught, so the entity still loads with whatever scale and
        // rotation were already set.
        try
        {
    		// Unit scale is the default when the record ends right after the point.
    		scale = new double[3];
    		scale[2] = 1.0;
    		scale[1] = 1.0;
    		scale[0] = 1.0;
    		if (by.length > 4 + textLength + 24)
    		{
    			scale[1] = readDouble(by,  4 + textLength + 24);
    			scale[0] = readDouble(by,  4 + textLength + 32);
    			scale[2] = readDouble(by,  4 + textLength + 40);
    		}

    		if (by.length > 4 + textLength + 48)
    		{
        		rotation = readDouble(by,  4 + textLength + 48);
    		}

    		if (by.length > 4 + textLength + 56)
    		{
    			int blockBytesLength = readInt(by,  4 + textLength + 56);

    			// Arrays.copyOfRange pads with zeros if the stored length runs past the end of the
    			// buffer.
    			byte[] blockBytes = Arrays.copyOfRange(by, 4 + textLength + 60, 4 + textLength + 60 + blockBytesLength);
        		if (blockBytes != null)
        		{
        			block = new CadBlockEntity();
        			block.loadFromBytes(blockBytes);
        		}
        		else
        		{
        			block = null;
        		}
    		}
        }
        catch (Exception e)
        {
        	
        }

		// The point is added after the try block, so a damaged tail does not stop the position
		// from loading.
		addElement(point3D);

		// Marks a freshly loaded entity as unchanged.
		modified = false;
		return true;
	}

	@Override
	protected String getExtraInfo()
	{
		return blockName;
	}

    public long getBlockId()
    {
        return blockId;
    }

    public CadBlockEntity getBlock()
    {
        return block;
    }

    public double getRotation()
    {
        return rotation;
    }

    public double[] getScale()
    {
        return scale;
    }

    public void setBlockId(long blockId)
    {
        this.blockId = blockId;
    }

    public void setBlock(CadBlockEntity block)
    {
        this.block = block;
    }

    public void setBlockName(String blockName)
    {
        this.blockName = blockName;
    }

    public void setRotation(double rotation)
    {
        this.rotation = rotation;
    }

    public void setScale(double[] dScale)
    {
        if (null == dScale)
        {
            scale = null;
        }
        else
        {
	        scale = new double[dScale.length];
	        for (int i = 0; i < dScale.length; ++i)
	        {
	            scale[i] = dScale[i];
	        }
        }
    }

    /**
     * Derives the world bounds from the block's own rectangle instead of walking its geometry. The
     * rectangle is scaled, its four corners are rotated when needed, and the result is shifted by
     * the insertion point minus the block origin.
     */
    @Override
    protected void recalculateBounds()
    {
    	if (!isValid() || null == block)
    	{
    		super.recalculateBounds();
    		return;
    	}

        // for performance, get bounds of instanced block from its bounds.

    	Point3D blockBasePoint = block.getOrigin();

        // An insert is treated as flat, so both Z limits are the same offset elevation.
        Point3D point3D = (Point3D)elements.get(0);
        minZ = point3D.elevation - blockBasePoint.elevation;
        maxZ = point3D.elevation - blockBasePoint.elevation;

        double[] leftBottomX = new double[1];
        double[] rightTopX = new double[1];
        double[] leftBottomY = new double[1];
        double[] rightTopY = new double[1];
        // Fills the four one-element arrays with the block's extent in block coordinates.
        block.clipToRect(leftBottomX, rightTopX, leftBottomY, rightTopY, false);

        // X takes the easting scale [1] and Y takes the northing scale [0], matching the index
        // pairing used elsewhere.
        if (null != scale)
        {
            leftBottomX[0] *= scale[1];
            rightTopX[0] *= scale[1];
            leftBottomY[0] *= scale[0];
            rightTopY[0] *= scale[0];
        }

            if (Math.abs(rotation) > 1e-8)
            {
            	// All four corners are rotated by -rotation and then enclosed. For a 0..2 by 0..1
            	// box at rotation π/2 the corners map to (0,0), (1,0), (0,-2) and (1,-2), which
            	// gives X 0..1 and Y -2..0.
            	double lb1 = leftBottomX[0] * Math.cos(-rotation) - leftBottomY[0] * Math.sin(-rotation);
            	double lb2 = leftBottomX[0] * Math.sin(-rotation) + leftBottomY[0] * Math.cos(-rotation);

            	double lt1 = leftBottomX[0] * Math.cos(-rotation) - rightTopY[0] * Math.sin(-rotation);
            	double lt2 = leftBottomX[0] * Math.sin(-rotation) + rightTopY[0] * Math.cos(-rotation);

            	double rb1 = rightTopX[0] * Math.cos(-rotation) - leftBottomY[0] * Math.sin(-rotation);
            	double rb2 = rightTopX[0] * Math.sin(-rotation) + leftBottomY[0] * Math.cos(-rotation);

            	double rt1 = rightTopX[0] * Math.cos(-rotation) - rightTopY[0] * Math.sin(-rotation);
            	double rt2 = rightTopX[0] * Math.sin(-rotation) + rightTopY[0] * Math.cos(-rotation);

                // calculate bounds
                leftBottomY[0] = Math.min(lb2, lt2);
                rightTopY[0] = Math.max(lb2, lt2);

                leftBottomX[0] = Math.min(lb1, lt1);
                rightTopX[0] = Math.max(lb1, lt1);

                leftBottomY[0] = Math.min(leftBottomY[0], rb2);
                rightTopY[0] = Math.max(rightTopY[0], rb2);

                leftBottomX[0] = Math.min(leftBottomX[0], rb1);
                rightTopX[0] = Math.max(rightTopX[0], rb1);

                leftBottomY[0] = Math.min(leftBottomY[0], rt2);
                rightTopY[0] = Math.max(rightTopY[0], rt2);

                leftBottomX[0] = Math.min(leftBottomX[0], rt1);
                rightTopX[0] = Math.max(rightTopX[0], rt1);
            }

        // Shifts the rotated extent from block-origin space to the insertion point.
        minX = point3D.easting - blockBasePoint.easting + leftBottomX[0];
        maxX = point3D.easting - blockBasePoint.easting + rightTopX[0];
        minY = point3D.northing - blockBasePoint.northing + leftBottomY[0];
        maxY = point3D.northing - blockBasePoint.northing + rightTopY[0];
    }

	/**
	 * Returns the native object id of the created reference, or 0 when the entity is invalid or no
	 * block record can be found or created.
	 */
	@Override
	public long drawEntity(boolean bDeviation, int nSelectColor)
	{
		if (!isValid())
		{
			return 0;
		}

        // A color of 0 means no own color, so the current draw color is kept.
        if (0 != color)
        {
            MxLibDraw.setDrawColor(splitColor(color));
        }

		long blockRecordId = MxFunction.getCurrentDatabase().getBlockTable().getAt(blockName);
		// When the database has no record under this name, drawing the embedded block creates one,
		// and its id is used instead.
		if (0 == blockRecordId && null != block)
		{
			blockRecordId = block.drawEntity(bDeviation, 0);
		}

		if (blockRecordId == 0)
		{
			return 0;
		}

        final double defaultScale = 1.0;
        Point3D point3D = (Point3D)elements.get(0);

        // Native x receives northing and native y receives easting. Scale and rotation are applied
        // to the reference after it is created.
        long objectId = MxLibDraw.drawBlockReference2(roundDistance(point3D.northing), roundDistance(point3D.easting), blockRecordId, defaultScale, 0);
		McDbBlockReference blockReference = new McDbBlockReference(objectId);

		// Elevation is written only in deviation mode. Otherwise the z given by
		// drawBlockReference2 is kept.
		if (bDeviation)
		{
			McGePoint3d position = blockReference.position();
			position.z = roundDistance(point3D.elevation);
			blockReference.setPosition(position);
		}

		if (null != scale)
		{
			blockReference.setScaleFactors(scale[0], scale[1], scale[2]);
		}

		blockReference.setRotation(rotation);

        // Index 256 is the value the native constructor treats as having no own color, so a color
        // of 0 round-trips.
        if (0 == color)
        {
            blockReference.setColorIndex(256);
        }

		return objectId;
	}

    @Override
    public ArrayList<NamePair> getLinkedItems()
    {
        ArrayList<NamePair> linkedItems = new ArrayList<>();

        NamePair name = new NamePair();
        name.key = AppHelper.getStringById(R.string.string_name);
        name.value = blockName;
        linkedItems.add(name);

        // The name row comes first, followed by the superclass rows.
        linkedItems.addAll(super.getLinkedItems());

        return linkedItems;
    }

    @Override
    public EntityType getEntityType()
    {
        return EntityType.ENTITY_TYPE_CAD_INSERT;
    }

	/**
	 * Always writes the full layout that loadFromBytes reads, filling in 1.0 for a null scale.
	 * Returns null when the entity is invalid, has no block or the name cannot be encoded.
	 */
	@Override
    public byte[] toBytes()
    {
		if (!isValid() || null == block)
		{
			return null;
		}

        Point3D point3D = (Point3D)elements.get(0);

        byte[] byBlockName;

        try
        {
        	byBlockName = blockName.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
        	return null;
        }

        byte[] blockBytes = block.toBytes();

        // The buffer holds 4 bytes of name length, the name, 24 bytes of point, 32 bytes of scale
        // and rotation, 4 bytes of block length and the block bytes.
        byte[] byBuffer = new byte[byBlockName.length + 4 + 24 + 32 + 4 + blockBytes.length];

    	writeInt(byBlockName.length, byBuffer, 0);
    	System.arraycopy(byBlockName, 0, byBuffer, 4, byBlockName.length);

		writeDouble(point3D.easting, byBuffer, byBlockName.length + 4 + 0);
    	writeDouble(point3D.northing, byBuffer, byBlockName.length + 4 + 8);
    	writeDouble(point3D.elevation, byBuffer, byBlockName.length + 4 + 16);

		writeDouble(scale != null ? scale[1] : 1.0, byBuffer, byBlockName.length + 4 + 24);
		writeDouble(scale != null ? scale[0] : 1.0, byBuffer, byBlockName.length + 4 + 32);
		writeDouble(scale != null ? scale[2] : 1.0, byBuffer, byBlockName.length + 4 + 40);

		writeDouble(rotation, byBuffer, byBlockName.length + 4 + 48);

    	writeInt(blockBytes.length, byBuffer, byBlockName.length + 4 + 56);
    	System.arraycopy(blockBytes, 0, byBuffer, byBlockName.length + 4 + 60, blockBytes.length);

    	return byBuffer;
    }

	/**
	 * Maps the clip rectangle into the block's own coordinates and lets the block test its
	 * geometry there.
	 */
	@Override
	public boolean intersectsGeometry(Geometry clipper)
	{
		if (null == block || clipper == null || !isValid())
		{
			return false;
		}
		
		Coordinate[] coordinatesSrcX = clipper.getCoordinates();
		// The clipper is read as a closed rectangle of at least five coordinates, with [0] as the
		// lower-left corner and [2] as the upper-right corner.
		if (coordinatesSrcX == null || coordinatesSrcX.length < 5)
		{
			return false;
		}

        Point3D point3D = (Point3D)elements.get(0);

    	Point3D basePoint = block.getOrigin();

    	// Removes the insertion offset and the scale. For clip corners (10,20) and (14,24), an
    	// insertion point at (8,20) and a null scale, this gives X 2..6 and Y 0..4.
    	double leftBottomX = (coordinatesSrcX[0].x - point3D.easting) / (null != scale ? scale[1] : 1.0);
    	double rightTopX = (coordinatesSrcX[2].x - point3D.easting) / (null != scale ? scale[1] : 1.0);

    	double leftBottomY = (coordinatesSrcX[0].y - point3D.northing) / (null != scale ? scale[0] : 1.0);
    	double rightTopY = (coordinatesSrcX[2].y - point3D.northing) / (null != scale ? scale[0] : 1.0);

    	// Only the rectangle's center is rotated. The half-widths keep their axis-aligned size.
    	if (Math.abs(rotation) > 1e-8)
        {
    		double centerX = Math.cos(rotation) * (leftBottomX + rightTopX) / 2.0 - Math.sin(rotation) * (leftBottomY + rightTopY) / 2.0;
    		double centerY = Math.sin(rotation) * (leftBottomX + rightTopX) / 2.0 + Math.cos(rotation) * (leftBottomY + rightTopY) / 2.0;
    		double deltaX = (rightTopX - leftBottomX) / 2.0;
    		double deltaY = (rightTopY - leftBottomY) / 2.0;

    		rightTopX = centerX + deltaX;
    		leftBottomY = centerY - deltaY;
    		rightTopY = centerY + deltaY;
    		leftBottomX = centerX - deltaX;
        }

        // Adds the block origin so the rectangle is in block coordinates. An origin of (1,1) turns
        // the example into (3,1)-(7,5).
        leftBottomX += basePoint.easting;
		rightTopX += basePoint.easting;
		leftBottomY += basePoint.northing;
		rightTopY += basePoint.northing;

		GeometryFactory gf = new GeometryFactory();
		WKTReader reader = new WKTReader(gf);
		String wktText = "POLYGON((";
		wktText += Double.toString(leftBottomX);
		wktText += " ";
		wktText += Double.toString(leftBottomY);
		wktText += ",";
		
		wktText += Double.toString(rightTopX);
		wktText += " ";
		wktText += Double.toString(leftBottomY);
		wktText += ",";
		
		wktText += Double.toString(rightTopX);
		wktText += " ";
		wktText += Double.toString(rightTopY);
		wktText += ",";
						
		wktText += Double.toString(leftBottomX);
		wktText += " ";
		wktText += Double.toString(rightTopY);
		wktText += ",";
		
		wktText += Double.toString(leftBottomX);
		wktText += " ";
		wktText += Double.toString(leftBottomY);
		wktText += "))";
		
		Geometry geometry = null;
		try
		{
			geometry = reader.read(wktText);
		}
		catch (Exception e)
		{
			geometry = null;
		}

		// If the WKT text fails to parse, the block receives null.
		return block.intersectsGeometry(geometry);
	}

    // Draw element in View.
    @Override
    public void drawElement(Canvas canvas, MapTransform mapTransform, Paint paint, boolean paintMode)
    {
		// Without a block, the superclass draws the bare point.
		if (!isValid() || null == block)
		{
			super.drawElement(canvas, mapTransform, paint, paintMode);
			return;
		}

		// The paint color is saved only when it is about to be overridden, and it is restored at
		// the end under the same condition.
		int savePainterColor = 0xFF000000;
        
        if (0 != color && !paintMode)
    	{
			savePainterColor = paint.getColor();

	        // When the entity color equals getPointDigits, the getLineDigits value is drawn
	        // instead.
	        if (color == mapTransform.getPointDigits())
	    	{
	            paint.setColor(mapTransform.getLineDigits());
	    	}
	    	else
	    	{
	            paint.setColor(color);
	    	}
    	}

        Point3D point3D = (Point3D)getElement(0);

		// Translating and then rotating pivots the block around its screen position.
		// canvas.restore undoes both for the next element.
		canvas.save();

		// unrotated and unscaled references are drawn relative to the block's anchor point
		if (Math.abs(rotation) < 1e-8 && (null == scale || ((Math.abs(scale[0] - 1.0) < 1e-6) && Math.abs(scale[1] - 1.0) < 1e-6)))
		{
        	// In this branch the position is offset by the block's anchor point, and the block is
        	// drawn through handleTap with anchor plus origin as the base point.
        	Point3D baseOfBlock = block.getAnchorPoint();
        	Point3D basePointOfBlock = block.getOrigin();

	    	mapTransform.coordToScreenInto(point3D.easting + baseOfBlock.easting, point3D.northing + baseOfBlock.northing, screenX2, screenY2);

			canvas.translate(screenX2[0], screenY2[0]);
			canvas.rotate((float)(-rotation * 180.0f / Math.PI));
			
	        Point3D basePointScaled = new Point3D();
	        basePointScaled.easting = baseOfBlock.easting + basePointOfBlock.easting;
	        basePointScaled.northing = baseOfBlock.northing + basePointOfBlock.northing;

	        block.handleTap(new Point(0, 0), basePointScaled, scale, canvas, mapTransform, paint);
        }
		else
		{
        	// Scaled or rotated inserts are placed at the plain insertion point and drawn by
        	// drawScaled.
        	mapTransform.coordToScreenInto(point3D.easting, point3D.northing, screenX2, screenY2);

			canvas.translate(screenX2[0], screenY2[0]);
			canvas.rotate((float)(-rotation * 180.0f / Math.PI));

	        block.drawScaled(new Point(0, 0), scale, canvas, mapTransform, paint);
		}

		canvas.restore();

		if (0 != color && !paintMode)
    	{
            paint.setColor(savePainterColor);
    	}
    }

    /**
     * Draws this insert inside an enclosing drawing whose world point posScreen maps to canvas
     * position posCanvas. It is used when a block contains further inserts.
     */
    @Override
    public void handleTap(Point posCanvas, Point3D posScreen, double[] para, Canvas canvas, MapTransform mapTransform, Paint paint)
    {
		if (!isValid() || null == block)
		{
			return;
		}

        Point3D point3D = (Point3D)getElement(0);
        // Northing maps to screen x and negated easting maps to screen y, both divided by
        // getScaleY. A northing 10 above posScreen at a scale of 0.5 lands 20 pixels right of
        // posCanvas.x.
        screenX2[0] = (float)((point3D.northing - posScreen.northing) / mapTransform.getScaleY()) + posCanvas.x;
        screenY2[0] = (float)(- (point3D.easting - posScreen.easting) / mapTransform.getScaleY()) + posCanvas.y;

    	canvas.save();

  		canvas.translate(screenX2[0], screenY2[0]);
        canvas.rotate((float)(-rotation * 180.0f / Math.PI));

        // The caller's para array is used as the scale instead of this entity's own scale.
        block.drawScaled(new Point(0, 0), para, canvas, mapTransform, paint);

        canvas.restore();
    }

    /**
     * Builds the entity from a native reference, converting its position into easting and northing
     * in meters.
     */
    public BlockReferenceEntity(McDbBlockReference blockReference, CadBlockEntity block)
    {
    	super();

    	nativeObject = blockReference.m_lId;

    	// Index 256 marks a reference without its own color, so color stays 0 in that case.
    	if (256 != blockReference.getColorIndex())
    	{
			int[] colorValue = blockReference.getColor();
			color = Color.rgb(colorValue[0], colorValue[1], colorValue[2]);
    	}
		blockId = blockReference.blockTableRecord();
		
        this.block = block;
        // The name comes from the supplied block, or from the native table record when no block is
        // given.
        if (null != block)
        {
            this.blockName = block.getName();
        }
        else
        {
            McDbBlockTableRecord blockTableRecord = new McDbBlockTableRecord(blockReference.blockTableRecord());
            this.blockName = blockTableRecord.getName();
        }

        McGePoint3d position = blockReference.position();

		// Native scale order (x, y, z) matches the field's index pairing, because native x becomes
		// northing.
		scale = blockReference.scaleFactors();
		rotation = blockReference.rotation();

        // Only x and y are converted to UCS. z is kept as it is.
        if (CadSettings.ucsEnabled)
        {
            double ucsPoint[] = MxFunction.wcsToUcs(position.x, position.y, 0);
            position.x = ucsPoint[0];
            position.y = ucsPoint[1];
        }

        UnitType unit = CadConfig.getInstance().getLengthUnit();

        Point3D point3D = new Point3D();
        // Native y becomes easting and native x becomes northing, each converted from the
        // configured length unit to meters.
        point3D.easting = unit.toMeters(position.y);
        point3D.northing = unit.toMeters(position.x);
        point3D.elevation = unit.toMeters(position.z);

        addElement(point3D);
    }
}
