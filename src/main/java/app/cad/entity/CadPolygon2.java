/*
 * Draws and measures a closed polygon entity on top of the polyline base class. The vertex list is
 * stored open, and the closing edge is added virtually: the element count gains one, and that
 * extra index maps back to the first vertex. draw builds a closed screen path, shades and strokes
 * it, then labels each edge length and the centroid with name, code, perimeter and area in the
 * project unit. drawPoints previews an unfinished polygon with a dashed closing edge and a live
 * area readout. drawHighlight strokes the open vertex chain as separate segments.
 */
package app.cad.entity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;

import com.alpha.surpro.R;

import app.map.MapTransform;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.NavigationMarkerDrawer;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

public class CadPolygon2 extends PolylineElement2 {

    /**
     * When the polygon is valid and has at least three vertices, one extra element is counted for
     * the closing vertex, so a triangle reports 4; otherwise the base count applies.
     */
    @Override
    public int getElementCount() {
        if (elements.size() >= 3 && isValid2()) {
            return elements.size() + 1;
        } else {
            return super.getElementCount();
        }
    }

    /**
     * draw shades the interior with a translucent fill only when this returns true.
     */
    protected boolean isFilled() {
        return true;
    }

    @Override
    public boolean closePolygon() {
        return elements.size() >= 3;
    }

    /**
     * Returns the plain average of the vertex eastings and northings, not an area-weighted
     * centroid, so (0,0), (4,0), (4,2) gives (2.67, 0.67). Elevation is not summed, and an empty
     * polygon yields null.
     */
    @Override
    public Point3D getCentroid() {
        if (elements.size() <= 0) {
            return null;
        }

        Point3D centroid = new Point3D();

        for (int i = 0; i < elements.size(); i++) {
            centroid.easting += ((Point3D)elements.get(i)).easting;
            centroid.northing += ((Point3D)elements.get(i)).northing;
        }

        centroid.easting = centroid.easting / elements.size();
        centroid.northing = centroid.northing / elements.size();

        return centroid;
    }

    @Override
    public boolean isReady() {
        return elements.size() >= 3;
    }

    @Override
    public void finishLine() {
        // A ring whose last vertex repeats the first is stored open, since the closing edge is
        // added virtually. The check needs more than three vertices: four points ending on the
        // first drop to three, while three such points are kept as entered.
        if (elements.size() > 3 && elements.get(0).isSame(elements.get(elements.size() - 1))) {
            elements.remove(elements.size() - 1);
        }
        super.finishLine();
    }

    @Override
    public BaseElement getElement(int index) {
        // The bound uses the virtual count, so index elements.size() is reachable only while
        // getElementCount() includes the closing vertex.
        if (index < 0 || index >= getElementCount()) {
            return null;
        }

        // the closing vertex repeats the first one
        if (elements.size() == index) {
            return elements.get(0);
        }

        return super.getElement(index);
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.ENTITY_TYPE_POLYGON;
    }

    @Override
    public int getSubType() {
        return R.drawable.icon_menu_cad_polygon;
    }

    @Override
    public boolean isClosed() {
        return elements.size() >= 3;
    }

    @Override
    public boolean canEditVertices() {
        return false;
    }

    @Override
    public void draw(Canvas canvaas, MapTransform mapTransform, Paint paint) {

        // Invalid geometry falls back to the base polyline drawing; a valid polygon with fewer
        // than three vertices draws nothing.
        if (!isValid2()) {
            super.draw(canvaas, mapTransform, paint);
            return;
        }

        if (elements.size() < 3) {
            return;
        }

        // ncolor keeps the caller's paint color for the final restore and is read only when color
        // is non-zero. An entity color equal to the map's point color is drawn with the map's line
        // color instead.
        int ncolor = Color.BLACK;
        if (color != 0) {
            ncolor = paint.getColor();

            if (color == mapTransform.getPointDigits()) {
                paint.setColor(mapTransform.getLineDigits());
            } else {
                paint.setColor(color);
            }
        }

        // Only the real vertices are projected, so scrCoords holds 2n floats and path.close()
        // supplies the closing edge.
        double[] coords = new double[elements.size() * 2];
        for (int i = 0; i < elements.size(); i++) {
            Point3D pt = (Point3D)getElement(i);
            coords[2 * i] = pt.easting;
            coords[2 * i + 1] = pt.northing;
        }

        float[] scrCoords = mapTransform.coordsToScreen(coords);

        Path path = new Path();
        path.moveTo(scrCoords[0], scrCoords[1]);
        for (int i = 2; i < scrCoords.length; i += 2) {
            path.lineTo(scrCoords[i], scrCoords[i + 1]);
        }
        path.close();

        // The fill uses alpha 32 of 255 as a light tint. Alpha is then set to fully opaque and the
        // same path is stroked as the outline.
        if (isFilled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(32);
            canvaas.drawPath(path, paint);
            paint.setAlpha(255);
            paint.setStyle(Paint.Style.STROKE);
        }
        canvaas.drawPath(path, paint);


        if (isValid2()) {
            Paint.Style style = paint.getStyle();
            Paint.Align	align = paint.getTextAlign();
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);

            // The caller's text size is saved and replaced by 80% of the configured point text
            // height in screen units, unless that setting is effectively zero.
            float textHeight = paint.getTextSize();
            if (SystemConfig.getInstance().getPointTextHeight() > 0.0001) {
                paint.setTextSize(mapTransform.toScreenLengthY(SystemConfig.getInstance().getPointTextHeight() * 0.8f));
            }

            int textColor = paint.getColor();
            paint.setColor(Color.BLACK);

            UnitType unitType = ProjectManager.getInstance().getLengthUnit();

            if (NavigationMarkerDrawer.showNorth) {
                // getElementCount() - 1 equals n here, so the last pass pairs the last vertex with
                // getElement(n), the first one. The modulo wraps the screen midpoint the same way:
                // for a triangle, i = 2 reads indices 4 and 6 % 6 = 0. Lengths are 3D when map
                // heights are shown, otherwise planar.
                for (int i = 0; i < getElementCount() - 1; i++) {
                    if (SystemConfig.getInstance().isDisplayMapHeight())
                        canvaas.drawText(TextUtil.formatDouble(unitType.fromMeters(((Point3D) getElement(i)).distance3DTo(getElement(i + 1)))) + unitType.getSuffix(), (scrCoords[2 * i] + scrCoords[(2 * i + 2) % scrCoords.length]) / 2.0f, (scrCoords[2 * i + 1] + scrCoords[(2 * i + 3) % scrCoords.length]) / 2.0f, paint);
                    else
                        canvaas.drawText(TextUtil.formatDouble(unitType.fromMeters(((Point3D) getElement(i)).distanceTo(getElement(i + 1)))) + unitType.getSuffix(), (scrCoords[2 * i] + scrCoords[(2 * i + 2) % scrCoords.length]) / 2.0f, (scrCoords[2 * i + 1] + scrCoords[(2 * i + 3) % scrCoords.length]) / 2.0f, paint);
                }
            }

            Point3D pt = getCentroid();
            if (pt != null) {
                Point scrPt = mapTransform.coordToScreen(pt.easting, pt.northing);

                // Labels stack around the centroid in multiples of text size: name at -1 and code
                // at -0.2. With the north marker shown, perimeter follows at +0.6 and area at
                // +1.4; without it, area alone goes at +0.6.
                canvaas.drawText(getName(), scrPt.x, scrPt.y - paint.getTextSize() * 1, paint);
                canvaas.drawText(getCode(), scrPt.x, scrPt.y - paint.getTextSize() * 0.2f, paint);

                if (NavigationMarkerDrawer.showNorth) {
                    if (SystemConfig.getInstance().isDisplayMapHeight()) {
                        canvaas.drawText(TextUtil.formatDouble(unitType.fromMeters(get3DLength())) + unitType.getSuffix(), scrPt.x, scrPt.y + paint.getTextSize() * 0.6f, paint);
                        canvaas.drawText(TextUtil.formatDouble(unitType.toAreaUnits(get3DArea())) + unitType.getAreaSuffix(), scrPt.x, scrPt.y + paint.getTextSize() * 1.4f, paint);
                    } else {
                        canvaas.drawText(TextUtil.formatDouble(unitType.fromMeters(getTotalLength())) + unitType.getSuffix(), scrPt.x, scrPt.y + paint.getTextSize() * 0.6f, paint);
                        canvaas.drawText(TextUtil.formatDouble(unitType.toAreaUnits(getArea())) + unitType.getAreaSuffix(), scrPt.x, scrPt.y + paint.getTextSize() * 1.4f, paint);
                    }
                } else {
                    canvaas.drawText(TextUtil.formatDouble(unitType.toAreaUnits(getArea())) + unitType.getAreaSuffix(), scrPt.x, scrPt.y + paint.getTextSize() * 0.6f, paint);
                }
            }

            // Puts back the color, style, alignment and text size that were changed for the
            // labels.
            paint.setColor(textColor);
            paint.setStyle(style);
            paint.setTextAlign(align);
            paint.setTextSize(textHeight);
        }


        // After the marker has moved, the first vertex lying strictly inside a square of 6 dp
        // half-width around the pointer gets a red cross. Setting showCompass makes any later draw
        // call skip this block until the flag is cleared.
        if (NavigationMarkerDrawer.isMoved() && !NavigationMarkerDrawer.showCompass) {
            final float radius = AppHelper.dpToPx(6);
            PointF pt0 = NavigationMarkerDrawer.getPointerPosition();
            for (int i = 0; i < scrCoords.length; i += 2) {
                if (pt0.x - radius < scrCoords[i] && scrCoords[i] < pt0.x + radius && pt0.y - radius < scrCoords[i + 1] && scrCoords[i + 1] < pt0.y + radius) {
                    NavigationMarkerDrawer.showCompass = true;
                    int markerColor = paint.getColor();
                    paint.setColor(Color.RED);
                    canvaas.drawLine(scrCoords[i] - radius, scrCoords[i + 1] - radius, scrCoords[i] + radius, scrCoords[i + 1] + radius, paint);
                    canvaas.drawLine(scrCoords[i] - radius, scrCoords[i + 1] + radius, scrCoords[i] + radius, scrCoords[i + 1] - radius, paint);
                    paint.setColor(markerColor);
                    break;
                }
            }
        }

        // The caller's color is put back only when a custom color was applied.
        if (color != 0)	{
            paint.setColor(ncolor);
        }
    }

    @Override
    public void drawPoints(Canvas canvaas, MapTransform mapTransform, Paint paint, Point3D ptEnd) {
        super.drawPoints(canvaas, mapTransform, paint, ptEnd);

        // ptLast is the live end point if there is one. Otherwise it is the last stored vertex
        // when there are at least three, so two vertices and no end point draw no preview.
        Point3D ptLast = ptEnd;
        if (ptEnd == null && elements.size() > 2) {
            ptLast = (Point3D) elements.get(elements.size() - 1);
        }

        // draw dash line
        if (elements.size() > 1 && ptLast != null) {
            // The dashed segment from ptLast back to the first vertex previews the edge that will
            // close the ring.
            double[] coords = { ptLast.easting, ptLast.northing, ((Point3D) elements.get(0)).easting, ((Point3D) elements.get(0)).northing };
            float[] scrCoords = mapTransform.coordsToScreen(coords);

            paint.setPathEffect(new DashPathEffect(new float[] { 8, 8 }, 0));	//虚线
            canvaas.drawLines(scrCoords, paint);
            paint.setPathEffect(null);




            // Draw polygon area
            CadPolygon polygon = new CadPolygon();

            // The temporary CadPolygon gets the stored vertices plus any live end point, so the
            // readout includes the point being placed. onElementsChanged is called once, after all
            // additions.
            for (int i = 0; i < elements.size(); i++) {
                polygon.addElement(elements.get(i));
            }

            if (ptEnd != null) {
                polygon.addElement(ptEnd);
            }
            polygon.onElementsChanged();

            Point3D centroid = polygon.getCentroid();

            float[] centroidScr = mapTransform.coordsToScreen(new double[] { centroid.easting, centroid.northing });
            UnitType unitType = ProjectManager.getInstance().getLengthUnit();

            // The area is converted to the project area unit and centered on the temporary
            // polygon's centroid.
            double area = polygon.getArea();
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            canvaas.drawText(TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.toAreaUnits(area)), unitType.getAreaSuffix()), centroidScr[0], centroidScr[1], paint);

            if (AppHelper.isMetricUnit()) {
                // In metric mode a second line, one text height plus 2 px lower, shows the area
                // times 1.5E-3 labelled 亩. For example, 2000 gives 3, printed with three more
                // decimals than the distance setting.
                canvaas.drawText(TextUtil.format2("(%s亩)", TextUtil.formatDouble(area * 1.5E-3,  SystemConfig.getInstance().getDistanceDecimal() + 3)), centroidScr[0], centroidScr[1] + paint.getTextSize() + 2.0f, paint);
            }

            // Only the style is restored here; the text alignment stays CENTER.
            paint.setStyle(style);
        }
    }

    @Override
    public void drawHighlight(Canvas canvaas, MapTransform mapTransform, Paint paint) {
        // Fewer than two vertices give no segment. Unlike draw, only the stored vertices are used
        // and no closing edge is added.
        if (elements.size() < 2) {
            return;
        }

        double[] coords = new double[elements.size() * 2];
        for (int i = 0; i < elements.size(); i++) {
            Point3D pt = (Point3D) elements.get(i);
            coords[2 * i] = pt.easting;
            coords[2 * i + 1] = pt.northing;
        }

        float[] scrCoords = mapTransform.coordsToScreen(coords);
        // drawLines takes four floats per segment, and two vertices already form exactly one
        // segment.
        if (scrCoords.length == 4)
            canvaas.drawLines(scrCoords, paint);
        else {
            // expand the vertex list into separate line segments
            float[] newCoords = new float[scrCoords.length * 2 - 4];
            // newCoords holds 2·len - 4 = 4(n - 1) floats, one segment per consecutive vertex
            // pair; segment 0 is copied directly.
            for (int i = 0; i < 4; i++) {
                newCoords[i] = scrCoords[i];
            }

            // i is the float offset of vertex i/2, so its segment lands at offset 2i. For three
            // vertices, i = 2 writes p1-p2 into floats 4 to 7 and the loop stops, since the bound
            // len - 3 excludes the last vertex.
            for (int i = 2; i < scrCoords.length - 3; i += 2) {
                newCoords[2 * i + 0] = scrCoords[i];
                newCoords[2 * i + 1] = scrCoords[i + 1];

                newCoords[2 * i + 2] = scrCoords[i + 2];
                newCoords[2 * i + 3] = scrCoords[i + 3];
            }

            canvaas.drawLines(newCoords, paint);
        }
    }
}
