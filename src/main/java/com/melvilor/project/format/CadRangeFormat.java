/*
 * Adds a CAD drawing entry to the point-file formats of the parent class and handles its import by
 * taking vertices from the layers held by CadBlockReader. For the CAD code, importFile collects
 * the vertices of the first closed polyline into the inherited points list; other codes go to the
 * parent class. The CAD config is placed first in the fixed list, and supportsOptionD excludes it.
 */
package com.melvilor.project.format;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.cad.mxcad.CadBlockReader;

import app.cad.entity.CadLayer;
import app.cad.entity.CadRoadPolyline;
import app.cad.entity.DrawableElement;
import app.cad.entity.PointEntity;
import app.cad.entity.PolylineElement;
import app.cad.entity.Point3D;

public class CadRangeFormat extends PointFileFormat2
{
	// 单例实体
	protected static CadRangeFormat	instance	= null;

	public static CadRangeFormat getInstance()
	{
		if (null == instance)
		{
			instance = new CadRangeFormat();
			instance.loadDefinitions();
		}
		return instance;
	}

	// 从已加载的CAD图层中取第一条闭合多段线的顶点
	private boolean collectCadPoints(String fileFullName)
	{
		boolean findPoints = false;

		// Points are rebuilt on each call from the layers already loaded into CadBlockReader, not
		// from fileFullName.
		points.clear();

		for (int blockIndex = 0; blockIndex < CadBlockReader.getInstance().getLayerCount(); ++blockIndex)
		{
			CadLayer cadLayer = CadBlockReader.getInstance().getLayer(blockIndex);

			// The inner loop stops as soon as any points exist, so only the first closed polyline
			// found across all layers is taken.
			for (int entityIndex = 0; entityIndex < cadLayer.getEntityCount() && points.size() <= 0; ++entityIndex)
			{
				final DrawableElement entityElement = cadLayer.getEntity(entityIndex);

				switch (entityElement.getEntityType())
				{
				case ENTITY_TYPE_CAD_POLYLINE:
					{
						final PolylineElement polylineDrawing2D = (PolylineElement) entityElement;

						if (polylineDrawing2D.isClosed())
						{
							// The last element of a closed POLYLINE is always left out, so an
							// entity with 5 elements gives points named "1" to "4".
							for (int j = 0; j < polylineDrawing2D.getElementCount() - 1; ++j)
							{
								Point3D point3D = (Point3D) polylineDrawing2D.getElement(j);

								PointEntity point = new PointEntity();

								point.name = String.valueOf(j + 1);
								point.x = point3D.easting;
								point.y = point3D.northing;
								point.z = point3D.elevation;

								points.add(point);
							}
						}
					}
					break;

				case ENTITY_TYPE_CAD_LWPOLYLINE:
					{
						final CadRoadPolyline polylineDrawing2D = (CadRoadPolyline) entityElement;

						int vertexCount = polylineDrawing2D.getElementCount();
						// An open LWPOLYLINE is still taken when its last element equals its
						// first, a test that needs at least two elements.
						boolean lastRepeatsFirst = vertexCount > 1 && polylineDrawing2D.getElement(0).equals(
								polylineDrawing2D.getElement(vertexCount - 1));
						if (polylineDrawing2D.isClosed() || lastRepeatsFirst)
						{
							// The last element is left out only when it repeats the first.
							if (lastRepeatsFirst)
							{
								--vertexCount;
							}
							for (int j = 0; j < vertexCount; ++j)
							{
								Point3D point3D = (Point3D) polylineDrawing2D.getElement(j);

								PointEntity point = new PointEntity();

								point.name = String.valueOf(j + 1);
								point.x = point3D.easting;
								point.y = point3D.northing;
								point.z = point3D.elevation;

								// A nonzero getArcFactor for the vertex is kept in groupPath with
								// 4 decimals; a value within 0.0001 of zero leaves groupPath
								// unset.
								double dblCenterXmeters = polylineDrawing2D.getArcFactor(j);
								if (Math.abs(dblCenterXmeters) > 0.0001)
								{
									point.groupPath = TextUtil.formatDouble(dblCenterXmeters, 4);
								}

								points.add(point);
							}
						}
						break;
					}

				default:
					break;
				}
			}
		}

		// The reader's layers are released after this one scan, whether or not any points were
		// found.
		CadBlockReader.getInstance().release();

		return (points.size() > 0) ? true : findPoints;
	}

	@Override
	public boolean supportsOptionD(int nFormatID)
	{
		// The CAD code opts out here; every other code follows the parent class.
		if (nFormatID == FormatType.FormatType_CAD.getCode())
		{
			return false;
		}

		return super.supportsOptionD(nFormatID);
	}

	@Override
	public boolean checkValue(int item, String strData)
	{
		boolean bValue = false;

		FormatType formatType = FormatType.fromCode(item);
		switch (formatType)
		{
		case FormatType_CAD:
			bValue = importCadFile(strData);
			break;

		default:
			bValue = super.checkValue(item, strData);
		}

		return bValue;
	}

	@Override
	public boolean importFile(int item, String strFileName)
	{
		boolean bValue = false;

		FormatType formatType = FormatType.fromCode(item);
		switch (formatType)
		{
		case FormatType_CAD:
			bValue = collectCadPoints(strFileName);
			break;

		default:
			bValue = super.importFile(item, strFileName);
			break;
		}

		return bValue;
	}

	@Override
	public FormatCategory getFormatType()
	{
		return FormatCategory.FORMAT_TYPE_RANGE_POINT_DATA;
	}


	// 创建默认格式
	@Override
	public void initItems()
	{
		super.initItems();

		FormatConfig formatExportCADFile = new FormatConfig();

		formatExportCADFile.formatId = FormatType.FormatType_CAD.getCode();
		formatExportCADFile.hasHeader = true;
		formatExportCADFile.title = AppHelper.getStringById(R.string.label_format_export_name_cad);
		formatExportCADFile.fieldIds = "";
		formatExportCADFile.separator = FormatSeparator.TYPE_NULL;
		formatExportCADFile.fileType = FileType.TYPE_DXF_DWG;
		// Inserted at index 0 so the CAD entry comes before the parent's fixed configs; it has no
		// field list and no separator.
		fixedItems.add(0, formatExportCADFile);
	}

	private boolean importCadFile(String strFileName)
	{
		boolean bValue = false;

		return bValue;
	}
}
