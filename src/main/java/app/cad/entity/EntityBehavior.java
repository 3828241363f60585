package app.cad.entity;

import android.graphics.Canvas;

import app.map.MapTransform;
import com.melvilor.layer.LayerDataType;

/**
 * Type-specific behavior of a map entity: symbol drawing, bounds, hit testing,
 * box intersection and layer membership.
 */
public abstract class EntityBehavior {

    /**
     * coordinateConvert here is a plain numeric array, not a converter object.
     */
    public abstract void drawSymbol(Canvas canvas, MapTransform mapTransform,
                                    float pixels, double[] coordinateConvert);

    public abstract DrawableElement makeBounds(double centerE, double centerN, double pixels, double scale);

    public abstract Point3D findNearestPoint(double centerE, double centerN, double pixels, double scale);

    /**
     * The box limits arrive as arrays. Layer state is passed in as layerEnabled rather than read
     * from getLayer().
     */
    public abstract boolean intersectsBox(double[] eastMin, double[] northMin,
                                          double[] eastMax, double[] northMax,
                                          boolean layerEnabled);

    /** Returns the layer system this entity belongs to. */
    public abstract LayerDataType getLayer();

    public abstract boolean isVisible();

    public abstract int getTypeCode();

    public abstract String getTypeName();
}
