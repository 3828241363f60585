/*
 * Exports a volume calculation as a JPEG preview: the triangle net is drawn on a bitmap with its
 * point names, and a block of text lists the reference height, plane and surface area, and the
 * positive, negative and net volumes. Callers set the triangle net, the reference mode and height,
 * and both volumes before calling checkValue with the preview format code, the only type that
 * writes anything. The setters just store values on the shared instance, so those values stay in
 * place for later exports.
 */
package com.melvilor.project.format;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.survey.triangle.TriangleNetModel;
import com.melvilor.trianglelib.tagTriangleItem;

import app.cad.entity.PointEntity;
import app.map.ColoredLayer;
import app.map.MapTransform;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class VolumePreviewFormat extends DataFormatManager
{
    protected static VolumePreviewFormat    instance = null;     ///< 数据格式化对象

    private TriangleNetModel            triangle = null;
    
    /**
     * Mode 2 hides the reference-height line in the preview; any other value shows it.
     */
    private int                         referenceMode = 0;
    private double                      referenceHeight = 0;
    /**
     * Both volumes are printed as given, and the net figure is their absolute difference.
     */
    private double                      negativeVolume = 0;
    private double                      positiveVolume = 0;
    	
	/// 实例对象
	public static VolumePreviewFormat getInstance()
	{
        if (null == instance)
        {
            instance = new VolumePreviewFormat();
            instance.loadDefinitions();
        }
        return instance;
	}
	
    @Override
    public boolean isEditable()
    {
        return false;
    }

    /**
     * Stores values only; nothing is drawn until checkValue.
     */
    public void setReference(int referenceMode, double referenceHeight)
    {
        this.referenceMode = referenceMode;
        this.referenceHeight = referenceHeight;
    }

	public void setTriangle(TriangleNetModel triangle)
    {
        this.triangle = triangle;
    }
    
    public void setVolumes(double negativeVolume, double positiveVolume)
    {
        this.negativeVolume = negativeVolume;
        this.positiveVolume = positiveVolume;
    }
	
	/// 导出预览数据
	private boolean exportPreview(String fileName)
	{
		// Returns false when no triangle net has been set or when it holds no triangles.
		if (null == triangle)
		{
			return false;
		}

        ArrayList<tagTriangleItem> trianglelist = triangle.getTriangles();
		
		// The bounds start at plus or minus 1e10 so that real coordinates replace them; min and
		// max are taken over all three corners of every triangle.
		double xMin = 10000000000.0;
		double xMax = -10000000000.0;
		double yMin = 10000000000.0;
		double yMax = -10000000000.0;
		
		boolean bHasData = false;
		for (int i = 0; i < trianglelist.size(); ++i)
		{
			tagTriangleItem item = trianglelist.get(i);
			xMin = Math.min(Math.min(Math.min(xMin, item.getX1()), item.getX2()), item.getX3());
			xMax = Math.max(Math.max(Math.max(xMax, item.getX1()), item.getX2()), item.getX3());
			yMin = Math.min(Math.min(Math.min(yMin, item.getY1()), item.getY2()), item.getY3());
			yMax = Math.max(Math.max(Math.max(yMax, item.getY1()), item.getY2()), item.getY3());
			bHasData = true;
		}
		if (!bHasData)
		{
			return false;
		}
		
		int nCxWidth = 4200;
		int nCyHeight = 2970;
		double dWorldWidth = xMax - xMin;
		double dWorldHeight = yMax - yMin;
		// A net at least as wide as it is tall gets the 2970 by 4200 bitmap, and a taller net gets
		// the 4200 by 2970 one.
		if (dWorldWidth >= dWorldHeight)
		{
			nCxWidth = 2970;
			nCyHeight = 4200;			
		}
				
        Bitmap bitmapPreview = Bitmap.createBitmap(nCxWidth, nCyHeight, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmapPreview);

        MapTransform gdiCoord = new ColoredLayer();

        gdiCoord.setViewBounds(canvas.getClipBounds());

        // Maps the net's bounds onto the canvas with a 0.80 factor; the same transform converts
        // every vertex and point below.
        gdiCoord.fitRange(xMin, xMax, yMin, yMax, 0.80, false);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The background colour comes from the transform's getPointDigits and fills the whole
        // canvas before anything else is drawn.
        paint.setColor(gdiCoord.getPointDigits());

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawRect(canvas.getClipBounds(), paint);

        // Both bitmap shapes have a 2970-pixel short side, so 2970 / 480 is 6 in integer division
        // and the font is 60 pixels.
        float nFontSize = Math.min(canvas.getWidth(), canvas.getHeight()) / 480 * 10.0f;

        paint.setTextSize(nFontSize);

        paint.setColor(Color.BLUE);

        double[] arrayTriangle = new double[6];
        for (int i = 0; i < trianglelist.size(); ++i)
        {
            tagTriangleItem item = trianglelist.get(i);
            arrayTriangle[0] = item.getX1();
            arrayTriangle[1] = item.getY1();
            arrayTriangle[2] = item.getX2();
            arrayTriangle[3] = item.getY2();
            arrayTriangle[4] = item.getX3();
            arrayTriangle[5] = item.getY3();

            // Converts the three vertex pairs at once, returning screen x,y pairs in the same
            // order; the three lines then close the triangle.
            float[] pos = gdiCoord.coordsToScreen(arrayTriangle);

            // 画三角形边
            canvas.drawLine(pos[0], pos[1], pos[2], pos[3], paint);
            canvas.drawLine(pos[2], pos[3], pos[4], pos[5], paint);
            canvas.drawLine(pos[0], pos[1], pos[4], pos[5], paint);
        }

        // Point names are drawn in red at their screen positions, centred by the earlier text
        // alignment.
        if (null != triangle.points)
        {
            paint.setColor(Color.RED);

            for (int i = 0; i < triangle.points.size(); ++i)
            {
                PointEntity point = triangle.points.get(i);

                Point pos = gdiCoord.coordToScreen(point.x, point.y);

                canvas.drawText(point.name, pos.x, pos.y, paint);
            }
        }
		
        // 面积
        int n = 0;
        paint.setColor(Color.BLUE);
        // Text lines are left-aligned at x equal to the font size, with line n at y = size × (n +
        // 1); with a 60-pixel font the first line sits at 60 and the next at 120. When the
        // reference line is skipped, the rest move up one slot.
        paint.setTextAlign(Paint.Align.LEFT);
        {
        	String sText = "";
        	// 长度单位
        	UnitType unitType = getHeightDatum();
        	if (referenceMode != 2)
        	{
	        	// 转换长度单位
	        	sText = TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_reference_height), TextUtil.formatDoubleAuto(referenceHeight, true), unitType.getSuffix());

	            canvas.drawText(sText, paint.getTextSize(), paint.getTextSize() * (n + 1), paint);

	            ++n;
        	}

            // 转换面积单位
            sText = TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_area), TextUtil.formatDoubleAuto(unitType.toAreaUnits(triangle.area2D), true), unitType.getAreaSuffix());

            canvas.drawText(sText, paint.getTextSize(), paint.getTextSize() * (n + 1), paint);

            ++n;
            
            // 转换面积单位
            sText = TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_surface_area), TextUtil.formatDoubleAuto(unitType.toAreaUnits(triangle.area3D), true), unitType.getAreaSuffix());

            canvas.drawText(sText, paint.getTextSize(), paint.getTextSize() * (n + 1), paint);

            ++n;
            
            // 转换体积单位 正
            sText = TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_positive_volume), TextUtil.formatFixed(positiveVolume, 6, true), unitType.getVolumeSuffix());

            canvas.drawText(sText, paint.getTextSize(), paint.getTextSize() * (n + 1), paint);

            ++n;
            
            // 转换体积单位 负
            sText = TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_negative_volume), TextUtil.formatFixed(negativeVolume, 6, true), unitType.getVolumeSuffix());

            canvas.drawText(sText, paint.getTextSize(), paint.getTextSize() * (n + 1), paint);

            ++n;
            
            //净体积
            sText = TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_net_volume), TextUtil.formatFixed(Math.abs(positiveVolume - negativeVolume), 6, true), unitType.getVolumeSuffix());

            canvas.drawText(sText, paint.getTextSize(), paint.getTextSize() * (n + 1), paint);
        }

        if (null == bitmapPreview)
        {
            return false;
        }
        
        // Any exception while opening, compressing or closing the stream is printed, the stream is
        // closed quietly, and the method returns false.
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(fileName));
            if (null != bitmapPreview) {
                // JPEG quality is 100. The bitmap is recycled whether or not the write succeeds.
                bitmapPreview.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            }
			bos.flush();
			bos.close();

            AppHelper.logDebug(fileName);
            bitmapPreview.recycle();

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            closeQuietly(bos);
            bitmapPreview.recycle();
        }

		return false;
	}

	/// 保存文件数据
	@Override
	public boolean checkValue(int nTypeCode, String fileName)
	{
		FormatType formatType = FormatType.fromCode(nTypeCode);
		
		boolean bLoadResult = false;
		
		// Only FormatType_PREVIEW_MAP exports; any other code returns false.
		switch(formatType)
		{
		case FormatType_PREVIEW_MAP:
			// 导出预览图
			bLoadResult = exportPreview(fileName);
			break;
		default:
			break;
		}
		return bLoadResult;
	}
	
    @Override
    public FormatCategory getFormatType() {
        return FormatCategory.FORMAT_TYPE_VOLUME_EXPORT;
    }

    @Override
    public void initItems()
    {
        {// 预览图格式
            // Registers the single fixed preview format: a JPEG file type with no fields and no
            // separator.
            FormatConfig config = new FormatConfig();

            config.formatId = FormatType.FormatType_PREVIEW_MAP.getCode();
            config.hasHeader = true;
            config.title = AppHelper.getStringById(R.string.stakeout_map_preview);
            config.fieldIds = "";
            config.separator = FormatSeparator.TYPE_NULL;
            config.fileType = FileType.TYPE_JPEG;
            fixedItems.add(config);
        }
    }

    @Override
    public ArrayList<FormatField> getFields() {
        // Returns null rather than an empty list; this manager has no configurable fields.
        return null;
    }
}
