/*
 * Keeps one drawing layer: its entities in insertion order, a list of deleted entities, and
 * layer-wide color, line width, line type, visibility and editability. drawSymbol sets up a paint
 * that is created once and reused, draws a spread sample of on-screen entities (tiny ones become
 * single points, selected ones use a red highlight paint), then undoes its stroke and dash
 * changes. makeBounds, findNearestPoint and findEntitiesIn search from the newest entity back, and
 * the first two stop at the first hit. Hidden or locked layers return null or leave inputs
 * unchanged in most queries.
 */
package app.cad.entity;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;

import app.cad.tools.SelectionHistory;
import app.map.MapTransform;
import com.melvilor.layer.LayerDataType;
import com.MxDraw.McDbLayerTableRecord;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKTReader;
import com.melvilor.base.AppHelper;
import com.melvilor.base.widget.NavigationMarkerDrawer;
import com.melvilor.cad.three_dimensional.BoundingBox3D;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class CadLayer extends EntityBehavior
{
	public int		index = -1;

	/**
	 * Insertion order matters: the searches walk this list from the end, so the most recently
	 * added entity is found first.
	 */
	private ArrayList<BoundedEntity>	entities = new ArrayList<BoundedEntity>();

	/**
	 * Filled only by deleteEntity, in removal order; getDeletedEntities hands out this same list,
	 * not a copy.
	 */
	private ArrayList<BoundedEntity>	deletedEntities = new ArrayList<BoundedEntity>();
	
	private String		layerName;	
	/**
	 * ARGB value, opaque black by default; it also serves as the type code and is passed to every
	 * entity's GL drawing.
	 */
	private int			color = 0xFF000000;
	private long		handle = -1;
	private boolean 	visible = true;
	
	private boolean		editable = true;
	
	/**
	 * Layer width in map units; values at or below 0.000001 count as no extra width in drawSymbol.
	 */
	protected double 	lineWidth = 0;
	
	/**
	 * 0 draws solid; 1, 2 and 3 pick the dash patterns built in drawSymbol; any other value also
	 * draws solid.
	 */
	protected int			lineType = 0;
	
	/**
	 * Both paints are created on the first drawSymbol call and then reused, so that method must
	 * undo its stroke and dash changes before returning.
	 */
	private Paint 		paint = null;
	private Paint 		highlightPaint = null;

	public CadLayer()
	{
		layerName = "";
	}

	public void setLayerName(String layerName)
	{
		this.layerName = layerName;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}
	
	public void setLineType(int lineType)
	{
		if(this.lineType == lineType)
		{
			return;
		}
		
		this.lineType = lineType;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}
	
	public int getEntityCount()
	{
		return entities.size();
	}
	
	@Override
	public int getTypeCode()
	{
		// Returns the layer color, not a separate code.
		return color;
	}
	
	@Override
	public String getTypeName()
	{
		// A null or empty name is reported as "0".
		if(null == layerName || layerName.isEmpty())
		{
			return "0";
		}
		else
		{
			return layerName;
		}
	}

	@Override
	public boolean isVisible()
	{
		return visible;
	}

	@Override
	public LayerDataType getLayer()
	{
		return LayerDataType.DATA_TYPE_LAYER_DXF;
	}
	
	@Override
	public boolean intersectsBox(double[] windowMinX, double[] windowMaxX, double[] windowMinY, double[] windowMaxY, boolean bFirst)
	{
		// A hidden layer leaves the arrays and the flag unchanged. Otherwise the flag returned for
		// one entity is passed to the next, so each clipToRect call knows whether the arrays
		// already hold a value.
		if(!isVisible3())
		{
			return bFirst;
		}
		
		for(int i = 0; i < entities.size(); ++i)
		{
			BoundedEntity entity = entities.get(i);
			bFirst = entity.clipToRect(windowMinX, windowMaxX, windowMinY, windowMaxY, bFirst);
		}
		
		return bFirst;
	}
	
	@Override
	public void drawSymbol(Canvas canvas, MapTransform mapTransform, float symbolRadius, double[] screenRect)
	{
		if(!isVisible3())
		{
			return;
		}
		
		if(null == paint)
		{
			paint = new Paint();
			paint.setAntiAlias(false);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1f);
			// Text size comes from symbolRadius only when the paint is first created; later radii
			// do not change it.
			paint.setTextSize(symbolRadius * 8);
		}

		if(null == highlightPaint)
		{
			highlightPaint = new Paint();
			highlightPaint.setStrokeWidth(AppHelper.dpToPx(2));
			highlightPaint.setColor(0xFFFF0000);
			highlightPaint.setAntiAlias(false);
			highlightPaint.setStyle(Paint.Style.STROKE);
		}
		
		// Base stroke width, kept so the added layer width can be taken off again after drawing.
		float savedLineWidth = 0f;
		
		// 设置画笔颜色
		if(color == mapTransform.getPointDigits() || color == 0)
		{
			// A layer color of 0, or one equal to the transform's point digits, falls back to its
			// line digits.
			paint.setColor(mapTransform.getLineDigits());
		}
		else
		{
			paint.setColor(color);
		}
		
		// 设置画笔线宽
		if(lineWidth > 0.000001)
		{
			savedLineWidth = paint.getStrokeWidth();
			// The map width is turned into screen units and added to the base 1 px stroke; a width
			// that maps to 3 px gives a 4 px stroke.
			paint.setStrokeWidth(savedLineWidth + (float)mapTransform.toScreenLengthY(lineWidth) );
		}
		
		// 设置画笔线型
		switch(lineType)
		{
		case 1:
			{
				float fScale = 1f;
				if(lineWidth > 0.000001)
				{
					// fScale is only the added screen width, so dashes grow with the line; with 3
					// px added, pattern 1 becomes 60 on and 24 off.
					fScale = paint.getStrokeWidth() - savedLineWidth;
				}
				paint.setPathEffect(new DashPathEffect(new float[]{20 * fScale, 8 * fScale}, 0));
			}
			break;
		case 2:
			{
				float fScale = 1f;
				if(lineWidth > 0.000001)
				{
					fScale = paint.getStrokeWidth() - savedLineWidth;
				}
				paint.setPathEffect(new DashPathEffect(new float[]{4 * fScale, 4 * fScale}, 0));
			}
			break;
		case 3:
			{
				float fScale = 1f;
				if(lineWidth > 0.000001)
				{
					fScale = paint.getStrokeWidth() - savedLineWidth;
				}
				paint.setPathEffect(new DashPathEffect(new float[]{10 * fScale, 5 * fScale, 40 * fScale, 5 * fScale}, 0));
			}
			break;
		default:
			break;
		}
		
		// Threshold is 1/240 of the screen rectangle's height in map units; a height of 480 gives
		// 2. Entities smaller than this may be drawn as one point.
		final double fPointRadius = (screenRect[3] - screenRect[1]) / 240.0;
		
		// entities are visited in interleaved passes; beyond 800 fully drawn ones the drawing stops
		int stepNubmer = (entities.size() + 800 - 1) / 800;
		int nDrawnEntity = 0;
		for(int i = 0; i < stepNubmer; ++i)
		{
			for(int mode = i; mode < entities.size(); mode += stepNubmer)
			{
				BoundedEntity entity = entities.get(mode);
				// Natively created entities and those outside the screen rectangle are skipped and
				// not counted.
				if(entity.isNativeCreated() || !entity.intersects(screenRect[0], screenRect[2], screenRect[1], screenRect[3]))
					continue;
				// While fewer than three entities have been fully drawn, small ones are still
				// drawn in full. After that they become one point at their anchor, and these
				// points do not raise the counter.
				if(nDrawnEntity > 2 && entity.isSmallerThan(fPointRadius))
				{
					Point3D pt = entity.getAnchorPoint();
					if(null != pt)
					{
						Point point = mapTransform.coordToScreen(pt.easting, pt.northing);
						if(!SelectionHistory.getInstance().isSelected(entity))
						{
							int entityColor = entity.getColor();
							// Local value that shadows the field and holds the paint color so it
							// can be restored. An entity color of 0 keeps the layer color; any
							// other color is used for this point only.
							int color = 0xFF000000;

							if(entityColor != 0)
							{
								color = paint.getColor();
								
								if(entityColor == mapTransform.getPointDigits())
								{
									paint.setColor(mapTransform.getLineDigits());
								}
								else
								{
									paint.setColor(entityColor);
								}
							}
							canvas.drawPoint(point.x, point.y, paint);

							if(entityColor != 0)
							{
								paint.setColor(color);
							}
						}
						else
						{
							canvas.drawPoint(point.x, point.y, highlightPaint);
						}
					}
					
				}
				else if(nDrawnEntity++ > 800)
				{
					// The post-increment allows 801 full draws. break ends only the current pass;
					// each later pass breaks at its first full-size entity, but small entities
					// before that are still drawn as points.
					break;
				}
				else
				{
					// An entity that is selected, or that has its highlighted flag set, is drawn
					// forced with the red highlight paint.
					if(SelectionHistory.getInstance().isSelected(entity) || entity.highlighted)
					{
						entity.drawElement(canvas, mapTransform, highlightPaint, true);
					}
					else
					{
						entity.draw(canvas, mapTransform, paint);
					}
				}
			}
		}
		
		if(lineWidth > 0.000001)
		{
			// Restores the shared paint so the next call starts from the base width; the path
			// effect below is cleared for the same reason.
			paint.setStrokeWidth(savedLineWidth);
		}

		if(lineType != 0)
		{
			paint.setPathEffect(null);
		}
	}

	@Override
	public DrawableElement makeBounds(double bx1, double bx2, double by1, double by2)
	{
		// Returns the newest entity that the box hits, or null when the layer is empty, locked or
		// hidden.
		if(entities.size() <= 0 || !isEditable() || !isVisible3())
			return null;

		GeometryFactory geometryFactoryFactory = new GeometryFactory();
		WKTReader wktReader = new WKTReader(geometryFactoryFactory);
		// WKT ring of the box corners with the first corner repeated; bx 0 to 2 and by 0 to 1 give
		// POLYGON((0.0 0.0,2.0 0.0,2.0 1.0,0.0 1.0,0.0 0.0)).
		String strAreaBound = "POLYGON((" + Double.toString(bx1); 
		strAreaBound += " "; 
		strAreaBound += Double.toString(by1); 
		strAreaBound += ",";
		strAreaBound += Double.toString(bx2); 
		strAreaBound += " ";  
		strAreaBound += Double.toString(by1);
		strAreaBound += ",";
		strAreaBound += Double.toString(bx2); 
		strAreaBound += " ";  
		strAreaBound += Double.toString(by2);
		strAreaBound += ",";
		strAreaBound += Double.toString(bx1); 
		strAreaBound += " ";  
		strAreaBound += Double.toString(by2);
		strAreaBound += ",";
		strAreaBound += Double.toString(bx1); 
		strAreaBound += " ";  
		strAreaBound += Double.toString(by1);
		strAreaBound += "))";	
		
		Geometry geoAreaBound = null;
		
		try {
			// If the text cannot be parsed, the search ends with no hit.
			geoAreaBound = wktReader.read(strAreaBound);
		} catch (Exception e) {
			return null;
		}
		
		for (int i = entities.size() - 1; i >= 0 ; --i )
		{
			DrawableElement  entity = entities.get(i);
			
			if (entity.isNativeCreated())
				continue;
			
			// Valid entities are tested by exact geometry only. Others need a box hit first.
			// Editable horizontal text and other editable kinds are then accepted on the box
			// alone, while rotated text, block references and non-editable entities must also pass
			// the geometry test.
			if(entity.isValid())
			{
				if( entity.intersectsGeometry(geoAreaBound) )
				{
					return entity;
				}
			}
			else if( entity.intersects(bx1, bx2, by1, by2) )
			{				
				if( entity.isEditable() )
				{
					if(entity instanceof CadTextEntity)
					{
						CadTextEntity cadTextEntity = (CadTextEntity)entity;
						if(cadTextEntity.isHorizontal())
						{
							return entity;
						}
						
						if( cadTextEntity.intersectsGeometry(geoAreaBound) )
						{
							return entity;
						}
					}
					else if(entity instanceof BlockReferenceEntity)
					{
						if( entity.intersectsGeometry(geoAreaBound) )
						{
							return entity;
						}
					}
					else
					{
						return entity;
					}
				}
				else if( entity.intersectsGeometry(geoAreaBound) )
				{
					return entity;
				}
			}
		}
		
		return null;
	}
	
	@Override
	public Point3D findNearestPoint(double bx1, double bx2, double by1, double by2)
	{
		// Snap search from newest to oldest; returns null for an empty, locked or hidden layer.
		if(entities.size() <= 0 || !isEditable() || !isVisible3())
			return null;
		
		for(int i = entities.size() - 1; i >= 0; --i)
		{
			BoundedEntity  entity = entities.get(i);	
			
			if(entity.isNativeCreated())
				continue;

			// Non-editable entities, or any entity while the navigation marker is moved, give the
			// element point inside the box.
			if(!entity.isEditable() || NavigationMarkerDrawer.isMoved())
			{
				Point3D pt3d = entity.getPointAt(bx1, bx2, by1, by2);
				if(null != pt3d)
				{
					return pt3d;
				}
			}
			else if(entity.intersects(bx1, bx2, by1, by2))
			{
				// Other entities that the box hits offer their snapper point, copied into a
				// PointHit with name and coordinates.
				PointEntity nearestPoint = entity.getSnapper();
				if(null != nearestPoint)
				{				
					PointHit pSnapped = new PointHit();
					pSnapped.name = nearestPoint.name;
					pSnapped.easting = nearestPoint.x;
					pSnapped.northing = nearestPoint.y;
					pSnapped.elevation = nearestPoint.z;
					return pSnapped;
				}
			}
		}
		
		return null;
	}
	
	public void drawGl(GL10 gl, float ptEyeX, float ptEyeY, BoundingBox3D bound, boolean bDesignModeEnable)
	{
		if(!isVisible3())
		{
			return;
		}

		for(int i = 0; i < entities.size(); ++i)
		{
			// Each entity gets the layer color, whatever its own color is.
			entities.get(i).drawGl(gl,ptEyeX, ptEyeY, bound, bDesignModeEnable, color);
		}
	}

	public void addEntity(BoundedEntity newEntity)
	{
		if(null == newEntity)
		{
			return;
		}
		
		// Stores what newEntity.getEntity() returns, not newEntity itself. A RectEntity stores its
		// derived polygon, and one with fewer than three points adds nothing.
		BoundedEntity entity = newEntity.getEntity();
		if(null != entity)
		{
			entities.add(entity);
		}
	}

	public BoundedEntity getEntity(int index)
	{
		return entities.get(index);
	}

	public ArrayList<DrawableElement> getEntities()
	{
		// Returns null rather than an empty list for an empty, locked or hidden layer; otherwise
		// it returns a new list, newest first.
		if(entities.size() <= 0 || !isEditable() || !isVisible3())
			return null;
		
		ArrayList<DrawableElement> entityList = new ArrayList<DrawableElement>();
		for(int i = entities.size() - 1; i >= 0; --i)
		{
			DrawableElement entity = entities.get(i);
			entityList.add(entity);
		}
		return entityList;
	}
	
	public double getLineWidth()
	{
		return lineWidth;
	}

	public long getHandle()
	{
		return handle;
	}
	
	public int getLineType()
	{
		return lineType;
	}

	public boolean projectEntities(BoundingBox3D bound3D, boolean bFirst)
	{
		if(!isVisible3())
		{
			return bFirst;
		}

		for(int i = 0; i < entities.size(); ++i)
		{
			// getBoundsInto receives the flag from the previous entity, as in intersectsBox.
			bFirst = entities.get(i).getBoundsInto(bound3D, bFirst);
		}
		
		return bFirst;
	}
	
	public ArrayList<BoundedEntity> getDeletedEntities()
	{
		return deletedEntities;
	}	

	public boolean isVisible3()
	{
		return visible;
	}
	
	public boolean isEditable()
	{
		return editable;
	}
	
	public boolean replaceEntity(BoundedEntity oldEntity, BoundedEntity newEntity)
	{
		// Matches by identity, replaces only the first match and moves the old entity id to the
		// new one; returns false if there is no match.
		for(int i = 0; i < entities.size(); ++i)
		{
			if(oldEntity == entities.get(i))
			{
				newEntity.setEntityId(oldEntity.getEntityId());
				entities.set(i, newEntity);
				return true;
			}
		}
		
		return false;
	}
	
	public boolean containsEntity(DrawableElement drawableElement)
	{			
		// Uses ArrayList.contains, which compares with equals.
		return entities.contains(drawableElement);
	}

	public boolean deleteEntity(BoundedEntity oldEntity)
	{
		// A locked layer refuses the delete. Otherwise the native object is released before the
		// entity moves to the deleted list, and the method returns true.
		if(!isEditable())
		{
			return false;
		}

		oldEntity.releaseNativeObject(false);
		entities.remove(oldEntity);
		deletedEntities.add(oldEntity);
		return true;
	}

	public ArrayList<EntityRecord> findEntitiesIn(double bx1, double bx2, double by1, double by2)
	{
		// Unlike makeBounds, this ignores visibility and collects every entity hit, newest first,
		// each record pointing back to this layer.
		if(entities.size() <= 0 || !isEditable())
			return null;
		
		GeometryFactory geometryFactoryFactory = new GeometryFactory();
		WKTReader wktReader = new WKTReader(geometryFactoryFactory);
		String strAreaBound = "POLYGON((" + Double.toString(bx1); 
		strAreaBound += " "; 
		strAreaBound += Double.toString(by1); 
		strAreaBound += ",";
		strAreaBound += Double.toString(bx2); 
		strAreaBound += " ";  
		strAreaBound += Double.toString(by1);
		strAreaBound += ",";
		strAreaBound += Double.toString(bx2); 
		strAreaBound += " ";  
		strAreaBound += Double.toString(by2);
		strAreaBound += ",";
		strAreaBound += Double.toString(bx1); 
		strAreaBound += " ";  
		strAreaBound += Double.toString(by2);
		strAreaBound += ",";
		strAreaBound += Double.toString(bx1); 
		strAreaBound += " ";  
		strAreaBound += Double.toString(by1);
		strAreaBound += "))";	

		Geometry geoAreaBound = null;
		
		try {
			geoAreaBound = wktReader.read(strAreaBound);
		} catch (Exception e) {
			return null;
		}
		
		ArrayList<EntityRecord> list = new ArrayList<EntityRecord>();
		
		for (int i = entities.size() - 1; i >= 0; --i)
		{
			DrawableElement  entity = entities.get(i);
			
			if (entity.isNativeCreated())
				continue;
			
			if (entity.intersects(bx1, bx2, by1, by2))
			{
				if( entity.intersectsGeometry(geoAreaBound) )
				{
					EntityRecord entityItem = new EntityRecord();
					entityItem.geometry = this;
					entityItem.bounds = entity;
					list.add(entityItem);
				}
				else if( entity.intersectsGeometry(geoAreaBound) )
				{
					EntityRecord entityItem = new EntityRecord();
					entityItem.geometry = this;
					entityItem.bounds = entity;
					list.add(entityItem);
				}
			}
		}
		
		return list;
	}
	
	public void setLineWidth(double lineWidth)
	{
		// Changes below 0.0001 are ignored.
		if(Math.abs(this.lineWidth - lineWidth) < 0.0001)
		{
			return;
		}
		
		this.lineWidth = lineWidth;
	}
	
	public void setColor(int color)
	{
		this.color = color;
	}
	
	public void setHandle(long handle)
	{
		this.handle = handle;
	}

	public CadLayer(McDbLayerTableRecord layerTableRecord)
	{
	      layerName = layerTableRecord.getName();

	      int[] colorDigits = layerTableRecord.getColor();
	      // Packs the record's three channels into opaque ARGB; {255, 128, 0} gives 0xFFFF8000.
	      color = (255 << 24) | colorDigits[0] << 16 | colorDigits[1] << 8 | colorDigits[2];   
	      
		// A layer that is off starts hidden, and a locked one starts not editable.
		visible = !layerTableRecord.isOff();
		
		editable = !layerTableRecord.isLocked();
	}
}
