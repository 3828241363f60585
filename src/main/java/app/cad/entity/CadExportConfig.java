package app.cad.entity;

/**
 * Options of the DXF export of the project's survey data, kept as a '|'-separated string
 * ("ExportDxfConfig") by the export screens.
 */
public class CadExportConfig
{
    public boolean enabled = false;
    public boolean selected = false;

    public boolean enableCadMap = false;
    public boolean enableLineName = false;
    public boolean enablePointLibrary = true;
    public boolean enableName = true;
    public boolean enableCode = false;
    public boolean enableCoordinate = false;
    public boolean enableHeight = true;
    public boolean enableCodeLayer = false;
    public boolean enableWfsMap = false;
    public boolean enableElevation = true;
    public boolean enableAttributeLayer = false;
    public boolean enableBlock = false;
    public boolean enableCodeSymbol = false;
    public boolean enableWfsLabel = false;
    public boolean enableLength = false;
    public boolean enableArea = false;

    /** CAD colour indexes. */
    public int pointColor = 0;
    public int nameColor = 0;
    public int codeColor = 0;
    public int heightColor = 0;
    public int coordinateColor = 0;

    public int pointStyle = 0;
    public int heightDigit = 3;
    /** Text height in meters. */
    public double textHeight = 1.0;
}
