package app.map;

/**
 * Transform of the CAD engine's drawing view. The CAD engine draws the CAD layers itself, so the
 * vector map layers and the canvas drawing of CAD layers leave a view with this transform out.
 */
public class CadMapTransform extends MapTransform {
}
