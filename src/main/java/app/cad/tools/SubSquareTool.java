/*
 * Once the user has selected a closed polyline of five elements and entered an offset distance and
 * an edge length, places a square beside each of its edges and adds the squares to the current CAD
 * layer. buildSquares finds the polyline's winding from the sum of its vertex angles and orients
 * each edge as a two-point CadLine to match. It then gets four stake positions from each line,
 * using first arguments 0 or the edge length and negated second arguments built from the distance
 * and the edge length. drawElements previews the squares in green over the highlighted selection,
 * and commit stores the same list.
 */
package app.cad.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.project.data.CadDataManager;

import app.cad.entity.BoundedEntity;
import app.cad.entity.CadLine;
import app.cad.entity.ElementType;
import app.cad.entity.EntityType;
import app.cad.entity.LengthElement;
import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement;
import app.map.MapTransform;

import java.util.ArrayList;

/**
 * 选中闭合四边形后，沿其每条边按指定距离偏移并生成指定边长正方形的工具。
 * <p>通过各顶点夹角之和识别多边形绕行方向。</p>
 */
public class SubSquareTool extends CadTool {

    /**
     * 根据基准多边形 + 偏移距离 + 边长生成正方形。
     * <p>遍历所有边判断整体绕行方向，再沿每条边偏移并构建正方形。</p>
     */
    private ArrayList<PolylineElement> buildSquares() {
        ArrayList<PolylineElement> squareList = new ArrayList<>();

        // Until both lengths are entered, the list stays empty, and commit reports that as false.
        if (isReady()) {
            BoundedEntity squareEntity = (PolylineElement) baseEntity;
            // 快速判断线段角度方向是否顺时针绕行
            double totalAngle = 0;
            for (int i = 0; i < squareEntity.getElementCount(); i += 1) {
                Point3D pA = (Point3D) squareEntity.getElement(i);
                // The indices wrap modulo the count, so each element in turn becomes the middle
                // vertex pB.
                Point3D pB = (Point3D) squareEntity.getElement((i + 1) % squareEntity.getElementCount());
                Point3D pC = (Point3D) squareEntity.getElement((i + 2) % squareEntity.getElementCount());

                double angleAB = pB.azimuthTo(pC);
                double angleAC = pB.azimuthTo(pA);
                // This is the angle at pB from the ray toward pA round to the ray toward pC,
                // normalized to [0, 360).
                double angle = angleAB - angleAC;
                if (angle < 0) {
                    angle += 360.0;
                }

                totalAngle += angle;
            }
            boolean isClockWise = false;
            // With five elements the threshold is 180 * 5 = 900; a larger sum sets the clockwise
            // flag, which picks the edge direction below.
            if (totalAngle > 180 * squareEntity.getElementCount()) {
                isClockWise = true;
            } else {
                isClockWise = false;
            }

            tagStakeNode stakeNode = new tagStakeNode();
            // Only the count minus one edges between consecutive elements are used: with five
            // elements these are pairs 0-1 through 3-4, giving four squares.
            for (int i = 0; i < squareEntity.getElementCount() - 1; i += 1) {
                CadLine refLine = new CadLine();
                // Reversing the edge for one winding places the negative second arguments below on
                // a side that matches the polygon's winding for every edge.
                if (isClockWise) {
                    refLine.addElement(squareEntity.getElement(i));
                    refLine.addElement(squareEntity.getElement(i + 1));
                } else {
                    refLine.addElement(squareEntity.getElement(i + 1));
                    refLine.addElement(squareEntity.getElement(i));
                }
                refLine.onElementsChanged();

                // 用户指定的偏移距离
                double distance = ((LengthElement) elements.get(0)).length;
                // 用户指定的正方形边长
                double outDistance = ((LengthElement) elements.get(1)).length;

                PolylineElement newSquare = new PolylineElement();
                // The corners use first arguments 0, 0, L, L and second arguments -d, -(d + L),
                // -(d + L), -d. Example: d = 2 and L = 5 give (0, -2), (0, -7), (5, -7) and (5,
                // -2).
                refLine.fillStakeNode(0, -1.0 * distance, stakeNode);
                Point3D newVertex = new Point3D();
                // All calls share one stakeNode, so each result is copied out straight away. Its
                // north value goes to easting and its east value to northing.
                newVertex.easting = stakeNode.getNorth();
                newVertex.northing = stakeNode.getEast();
                newVertex.elevation = stakeNode.getHeight();
                newSquare.addElement(newVertex);

                refLine.fillStakeNode(0, -1.0 * (distance + outDistance), stakeNode);
                newVertex = new Point3D();
                newVertex.easting = stakeNode.getNorth();
                newVertex.northing = stakeNode.getEast();
                newVertex.elevation = stakeNode.getHeight();
                newSquare.addElement(newVertex);

                refLine.fillStakeNode(outDistance, -1.0 * (distance + outDistance), stakeNode);
                newVertex = new Point3D();
                newVertex.easting = stakeNode.getNorth();
                newVertex.northing = stakeNode.getEast();
                newVertex.elevation = stakeNode.getHeight();
                newSquare.addElement(newVertex);

                refLine.fillStakeNode(outDistance, -1.0 * distance, stakeNode);
                newVertex = new Point3D();
                newVertex.easting = stakeNode.getNorth();
                newVertex.northing = stakeNode.getEast();
                newVertex.elevation = stakeNode.getHeight();
                newSquare.addElement(newVertex);

                newSquare.closePolygon();
                squareList.add(newSquare);
            }
        }

        return squareList;
    }

    /** 绑定点击选中的目标；若为闭合且含五个顶点的多段线则采纳。 */
    @Override
    public void setBaseEntity(BoundedEntity baseEntity) {
        // When the selection fails these checks, the previous base entity is kept, and the tool
        // stays incomplete while that entity is null.
        if (baseEntity.isClosed() && baseEntity instanceof PolylineElement && baseEntity.getElementCount() == 5) {
            this.baseEntity = baseEntity;
        }
    }

    @Override
    public ElementType getElementType() {
        // No value input is requested until a target is bound; after that, the offset distance and
        // then the edge length are asked for.
        if (isIncomplete()) {
            return ElementType.ELEMENT_TYPE_NULL;
        }
        switch (elements.size()) {
            case 0:
            case 1:
                return ElementType.ELEMENT_TYPE_LENGTH;
        }
        return ElementType.ELEMENT_TYPE_NULL;
    }

    @Override
    public String getPromptText(Context context) {
        if (isIncomplete()) {
            return context.getString(R.string.cad_element_type_select_object);
        }
        switch (elements.size()) {
            case 0:
                return context.getString(R.string.string_distance);
            case 1:
                return context.getString(R.string.string_square_edge_length);
            case 2:
                return context.getString(R.string.cad_element_type_can_finish);
        }

        return "";
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.ENTITY_TYPE_TOOLS_SUB_RECT;
    }

    @Override
    public boolean isReady() {
        return elements.size() >= 2;
    }

    @Override
    public int getIconResId() {
        return R.drawable.icon_menu_sub_square;
    }

    @Override
    public boolean isIncomplete() {
        return baseEntity == null;
    }

    @Override
    public void drawElements(Canvas canvas, MapTransform mapTransform, Paint paint, Point3D currentPoint) {
        int lineColor = paint.getColor();
        paint.setColor(Color.RED);
        paint.setStyle(Style.STROKE);
        float lineWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(AppHelper.dpToPx(2));
        float oldTextSize = paint.getTextSize();
        float textSize = (float) (Math.min(Math.min(canvas.getWidth(), canvas.getHeight()), canvas.getHeight()) / 240.0) * 8.0f;
        paint.setTextSize(textSize);

        // 第一步: 绘制选择实体亮显
        if (null != baseEntity) {
            baseEntity.drawHighlight(canvas, mapTransform, paint);

            ArrayList<PolylineElement> lineList = buildSquares();
            if (null != lineList) {
                // 第二步1： 绘制正方形
                paint.setColor(Color.GREEN);
                for (int k = 0; k < lineList.size(); k++) {
                    BoundedEntity line = lineList.get(k);
                    // The vertices are packed as easting, northing pairs so they can be converted
                    // to screen coordinates in one call.
                    double[] xyPoints = new double[line.getElementCount() * 2];
                    for (int i = 0; i < line.getElementCount(); i += 1) {
                        Point3D vertex = (Point3D) line.getElement(i);
                        xyPoints[i * 2] = vertex.easting;
                        xyPoints[i * 2 + 1] = vertex.northing;
                    }
                    float[] xyLines = mapTransform.coordsToScreen(xyPoints);

                    // Each step draws a segment between consecutive converted vertices, reading
                    // two floats per vertex.
                    for (int i = 2; i < xyLines.length; i += 2) {
                        canvas.drawLine(xyLines[i - 2], xyLines[i - 1], xyLines[i], xyLines[i + 1], paint);
                    }
                }
            }
        }

        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        paint.setTextSize(oldTextSize);
    }

    @Override
    public boolean commit() {
        ArrayList<PolylineElement> squareList = buildSquares();
        // Every built square goes to the current layer, and success means at least one square was
        // built.
        for (BoundedEntity square : squareList) {
            CadDataManager.getInstance().getCurrentLayer().addEntity(square);
        }
        return squareList.size() > 0;
    }
}
