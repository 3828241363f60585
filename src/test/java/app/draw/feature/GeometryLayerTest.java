package app.draw.feature;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.gis.style.PointStyle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.cad.entity.IdPointElement;
import app.map.MapTransform;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GeometryLayerTest {

    @Test
    public void labelsAreDrawnInTheLayerStyleColour() {
        MapTransform map = new MapTransform();
        map.setViewBounds(new Rect(0, 0, 720, 1280));
        map.setScale(0.1);
        tagNEhCoord center = new tagNEhCoord();
        center.setNorth(3400000.0);
        center.setEast(500000.0);
        map.setCenter(center);
        map.setPointDigits(Color.WHITE);
        map.setLineDigits(Color.BLACK);

        // a point layer in the point style's default red, one well labelled W1 in the view
        PointStyle style = new PointStyle();
        GeometryLayer layer = new GeometryLayer();
        layer.setStyle(style);
        PointFeature well = new PointFeature();
        IdPointElement point = new IdPointElement();
        point.easting = 3400001.0;
        point.northing = 500001.0;
        well.addElement(point);
        well.refreshBounds();
        well.setFirstLabel("W1");
        layer.addItem(well);

        final List<Integer> labelColors = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (text.equals("W1"))
                    labelColors.add(paint.getColor());
            }
        };
        layer.drawSymbol(canvas, map, 1f, map.getViewBox());

        assertEquals(1, labelColors.size());
        assertEquals(style.getDisplayColor(), (int) labelColors.get(0));
    }
}
