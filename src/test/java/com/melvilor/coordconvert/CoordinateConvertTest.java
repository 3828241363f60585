package com.melvilor.coordconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoordinateConvertTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** British National Grid, the transverse Mercator example of EPSG Guidance Note 7-2. */
    private static tagCoordinateSystemParameter britishNationalGrid() {
        tagCoordinateSystemParameter system = new tagCoordinateSystemParameter();
        assertTrue(system.fromString("OSGB36,UK,;Airy 1830,6377563.396,299.3249646;121,-2,-100000,400000,0.9996012717,0,49,0,0,0,0,0;"
                + "0,0,0,0,0,0,0,0,0,0,0;0,0,0,0,0,0,0,;0,0,0,0,0,0,0,0,0,0,;0,0,0;0,2000,0,0,0,0;;"));
        return system;
    }

    @Test
    public void transverseMercatorForwardAndBack() {
        CCoordinateConvert convert = new CCoordinateConvert();
        convert.setCoordinateSystemParameter(britishNationalGrid());

        tagBLHCoord blh = new tagBLHCoord();
        blh.setLatitude(50.5);
        blh.setLongitude(0.5);
        blh.setHeight(0);
        tagNEhCoord neh = new tagNEhCoord();
        assertTrue(convert.blhToNeh(blh, neh));
        assertEquals(69740.50, neh.getNorth(), 0.01);
        assertEquals(577274.99, neh.getEast(), 0.01);

        tagBLHCoord back = new tagBLHCoord();
        assertTrue(convert.nehToBlh(neh, back));
        assertEquals(50.5, back.getLatitude(), 1e-9);
        assertEquals(0.5, back.getLongitude(), 1e-9);
        assertEquals(0.0, back.getHeight(), 1e-6);
        assertEquals(0.9996012717 * 1.0, convert.getScaleFactor(49, -2, 0), 1e-9);
    }

    @Test
    public void presetTextRoundTripAndRejectsBadText() {
        tagCoordinateSystemParameter system = new tagCoordinateSystemParameter();
        assertTrue(system.fromString("Bessel_125,KOREA,;Bessel 1841,6377397.155,299.15281285;121,125.0028903056,500000,200000,1,0,38,0,0,0,0,0;"
                + "1,115.795,-474.99,-674.104,1.15998,-2.310009,-1.629987,-6.42995866,0,0,0;0,0,0,0,0,0,0,;0,0,0,0,0,0,0,0,0,0,/g/KNGeoid18.gri;"
                + "0,0,0;0,2000,0,0,0,0;;"));
        assertEquals("Bessel_125", system.getName());
        assertEquals(ProjectType.PRJ_TRANSVERSE_MERCATOR, system.getProjectParameter().getProjectType());
        assertEquals(500000, system.getProjectParameter().getFalseNorthing(), 0);
        assertEquals(38, system.getProjectParameter().getOriginLatitude(), 0);
        assertEquals(DatumType.TYPE_DATUM_BURSA, system.getDatumParameter().getType());
        assertEquals(1.15998 / 3600, system.getDatumParameter().getRx(), 1e-15);
        assertEquals(-6.42995866e-6, system.getDatumParameter().getScale(), 1e-15);
        assertEquals("/g/KNGeoid18.gri", system.getVerticalParameter().getGeoidFile());

        tagCoordinateSystemParameter copy = new tagCoordinateSystemParameter();
        assertTrue(copy.fromString(system.toString()));
        assertEquals(system.toString(), copy.toString());

        // a fresh system is a valid one and survives its own text form
        tagCoordinateSystemParameter fresh = new tagCoordinateSystemParameter();
        assertEquals(ProjectType.PRJ_TRANSVERSE_MERCATOR, fresh.getProjectParameter().getProjectType());
        assertTrue(new tagCoordinateSystemParameter().fromString(fresh.toString()));

        // an unknown projection code leaves the block as it was
        assertFalse(copy.fromString("X,,;E,6378137,298.257223563;999,0,0,0,1,0,0,0,0,0,0,0;0,0,0,0,0,0,0,0,0,0,0;0,0,0,0,0,0,0,;0,0,0,0,0,0,0,0,0,0,;0,0,0;0,2000,0,0,0,0;;"));
        assertEquals("Bessel_125", copy.getName());
    }

    /** WGS 72 to WGS 84, the position-vector example of EPSG Guidance Note 7-2. */
    @Test
    public void sevenParameterTransform() {
        CoordinateData.Datum datum = new CoordinateData.Datum();
        datum.type = DatumType.TYPE_DATUM_BURSA.getValue();
        datum.dz = 4.5;
        datum.rz = 0.554 / 3600;
        datum.scale = 0.219e-6;
        double[] xyz = { 3657660.66, 255768.55, 5201382.11 };
        double[] out = CoordinateEngine.datumXyz(datum, xyz, false);
        assertEquals(3657660.78, out[0], 0.01);
        assertEquals(255778.43, out[1], 0.01);
        assertEquals(5201387.75, out[2], 0.01);
        double[] back = CoordinateEngine.datumXyz(datum, out, true);
        assertEquals(xyz[0], back[0], 1e-6);
        assertEquals(xyz[1], back[1], 1e-6);
        assertEquals(xyz[2], back[2], 1e-6);

        // the same rotation in the coordinate-frame convention turns the other way
        datum.type = DatumType.TYPE_DATUM_HELMERT.getValue();
        double[] frame = CoordinateEngine.datumXyz(datum, xyz, false);
        assertEquals(255758.78, frame[1], 0.01);
    }

    @Test
    public void fourParameterFitFromControlPoints() {
        tagCoordinateSystemParameter system = britishNationalGrid();
        CCoordinateConvert convert = new CCoordinateConvert();
        convert.setCoordinateSystemParameter(system);

        // local grid = grid rotated 0.5 degree, scaled 1.0002 and shifted, about 500000/100000
        double rotation = Math.toRadians(0.5), scale = 1.0002;
        CConvertParameterCalculate calculator = new CConvertParameterCalculate();
        double[][] positions = { { 50.50, 0.50 }, { 50.52, 0.53 }, { 50.49, 0.56 }, { 50.53, 0.49 } };
        for (int i = 0; i < positions.length; i++) {
            tagBLHCoord blh = new tagBLHCoord();
            blh.setLatitude(positions[i][0]);
            blh.setLongitude(positions[i][1]);
            blh.setHeight(50);
            tagNEhCoord grid = new tagNEhCoord();
            convert.blhToNeh(blh, grid);
            double dn = grid.getNorth() - 100000, de = grid.getEast() - 500000;
            tagControlPointItem item = new tagControlPointItem();
            item.setName("P" + i);
            item.setGlobalLatitude(positions[i][0]);
            item.setGlobalLongitude(positions[i][1]);
            item.setGlobalHeight(50);
            item.setLocalNorth(1000 + scale * (Math.cos(rotation) * dn - Math.sin(rotation) * de));
            item.setLocalEast(2000 + scale * (Math.sin(rotation) * dn + Math.cos(rotation) * de));
            item.setLocalHeight(48.5);
            item.setHorizontalUsed(true);
            item.setVerticalUsed(true);
            calculator.addPoint(item);
        }
        tagConvertCalculateParameter config = new tagConvertCalculateParameter();
        config.setDatumType(DatumType.TYPE_DATUM_NULL);
        config.setHorizontalType(HorizontalTransformType.TYPE_HORIZONTAL_FOUR);
        config.setVerticalType(VerticalTransformType.TYPE_VERTUCAL_AUTO);
        config.setGeoidFile("");
        config.setGridFile("");
        calculator.setConvertConfig(config);
        calculator.setParameter(system);
        assertTrue(calculator.calculate(false, false, false));
        calculator.calculateResiduals();

        tagHorizontalTransformParameter horizontal = calculator.getParameter().getHorizontalParameter();
        assertEquals(HorizontalTransformType.TYPE_HORIZONTAL_FOUR, horizontal.getType());
        assertEquals(0.5, horizontal.getRotation(), 1e-9);
        assertEquals(scale, horizontal.getScale(), 1e-10);
        assertEquals(VerticalTransformType.TYPE_VERTUCAL_PLANE, calculator.getParameter().getVerticalParameter().getMode());
        tagControlPointItem item = new tagControlPointItem();
        for (int i = 0; i < calculator.getPointCount(); i++) {
            assertTrue(calculator.getPoint(i, item));
            assertEquals(0, item.getHorizontalResidual(), 1e-4);
            assertEquals(0, item.getVerticalResidual(), 1e-4);
        }
        assertFalse(calculator.getPoint(calculator.getPointCount(), item));

        // the fitted system carries the local grid both ways
        convert.setCoordinateSystemParameter(calculator.getParameter());
        tagNEhCoord local = new tagNEhCoord();
        tagBLHCoord blh = new tagBLHCoord();
        blh.setLatitude(50.51);
        blh.setLongitude(0.52);
        blh.setHeight(50);
        convert.blhToNeh(blh, local);
        assertEquals(48.5, local.getHeight(), 1e-4);
        tagBLHCoord back = new tagBLHCoord();
        convert.nehToBlh(local, back);
        assertEquals(50.51, back.getLatitude(), 1e-9);
        assertEquals(0.52, back.getLongitude(), 1e-9);
        assertEquals(50, back.getHeight(), 1e-6);
    }

    @Test
    public void sevenParameterFitFromControlPoints() {
        // known points made with a Bursa-Wolf transform from WGS84 to the Airy ellipsoid
        CoordinateData.Datum truth = new CoordinateData.Datum();
        truth.type = DatumType.TYPE_DATUM_BURSA.getValue();
        truth.dx = -446.448;
        truth.dy = 125.157;
        truth.dz = -542.06;
        truth.rx = -0.1502 / 3600;
        truth.ry = -0.247 / 3600;
        truth.rz = -0.8421 / 3600;
        truth.scale = 20.4894e-6;
        tagCoordinateSystemParameter system = britishNationalGrid();
        CoordinateData.CoordSystem block = (CoordinateData.CoordSystem) coordinateconvertlibJNI.block(tagCoordinateSystemParameter.getNativePointer(system));
        MapProjection projection = new MapProjection(6377563.396, 299.3249646, block.projectParameter);

        CConvertParameterCalculate calculator = new CConvertParameterCalculate();
        double[][] positions = { { 50.2, -1.1 }, { 51.3, 0.4 }, { 52.6, -2.0 }, { 50.9, 1.2 }, { 53.1, -0.3 } };
        for (double[] position : positions) {
            double[] xyz = CoordinateEngine.blhToXyz(CoordinateEngine.WGS84_A, CoordinateEngine.WGS84_RF, position[0], position[1], 80);
            double[] local = CoordinateEngine.datumXyz(truth, xyz, false);
            double[] blh = CoordinateEngine.xyzToBlh(6377563.396, 299.3249646, local[0], local[1], local[2]);
            double[] ne = projection.forward(blh[0], blh[1]);
            tagControlPointItem item = new tagControlPointItem();
            item.setGlobalLatitude(position[0]);
            item.setGlobalLongitude(position[1]);
            item.setGlobalHeight(80);
            item.setLocalNorth(ne[0]);
            item.setLocalEast(ne[1]);
            item.setLocalHeight(blh[2]);
            item.setHorizontalUsed(true);
            item.setVerticalUsed(true);
            calculator.addPoint(item);
        }
        tagConvertCalculateParameter config = new tagConvertCalculateParameter();
        config.setDatumType(DatumType.TYPE_DATUM_BURSA);
        calculator.setConvertConfig(config);
        calculator.setParameter(system);
        assertTrue(calculator.calculateDatumParameter(false));

        tagDatumTransformParameter datum = calculator.getParameter().getDatumParameter();
        assertEquals(DatumType.TYPE_DATUM_BURSA, datum.getType());
        assertEquals(truth.dx, datum.getDx(), 0.01);
        assertEquals(truth.dz, datum.getDz(), 0.01);
        assertEquals(truth.rz * 3600, datum.getRz() * 3600, 0.001);
        assertEquals(truth.scale, datum.getScale(), 1e-8);
        calculator.calculateResiduals();
        tagControlPointItem item = new tagControlPointItem();
        assertTrue(calculator.getPoint(4, item));
        assertEquals(0, item.getHorizontalResidual(), 1e-4);

        // the same fit about the centroid (Molodensky-Badekas) converts the points alike
        config.setDatumType(DatumType.TYPE_DATUM_BURSA_ORIGIN);
        calculator.setConvertConfig(config);
        assertTrue(calculator.calculateDatumParameter(false));
        assertTrue(Math.abs(calculator.getParameter().getDatumParameter().getX0()) > 1e6);
        calculator.calculateResiduals();
        assertTrue(calculator.getPoint(2, item));
        assertEquals(0, item.getHorizontalResidual(), 1e-4);

        // fewer than three points give no seven parameters
        CConvertParameterCalculate short2 = new CConvertParameterCalculate();
        short2.addPoint(item);
        short2.addPoint(item);
        short2.setConvertConfig(config);
        short2.setParameter(system);
        assertFalse(short2.calculateDatumParameter(false));
    }

    /** Writes fields most significant bit first into an RTCM 3 frame with its CRC-24Q. */
    public static final class FrameWriter {
        private final StringBuilder bits = new StringBuilder();

        public FrameWriter put(long value, int width) {
            for (int i = width - 1; i >= 0; i--)
                bits.append(((value >> i) & 1) != 0 ? '1' : '0');
            return this;
        }

        public byte[] frame() {
            while (bits.length() % 8 != 0)
                bits.append('0');
            int length = bits.length() / 8;
            byte[] frame = new byte[length + 6];
            frame[0] = (byte) 0xD3;
            frame[1] = (byte) (length >> 8);
            frame[2] = (byte) length;
            for (int i = 0; i < length; i++)
                frame[3 + i] = (byte) Integer.parseInt(bits.substring(8 * i, 8 * i + 8), 2);
            int crc = RtcmStream.crc24q(frame, 0, length + 3);
            frame[length + 3] = (byte) (crc >> 16);
            frame[length + 4] = (byte) (crc >> 8);
            frame[length + 5] = (byte) crc;
            return frame;
        }
    }

    @Test
    public void rtcmCoordinateMessagesFromStream() {
        // 1021: names "A"/"B", dX -446.448 m, R3 -0.8421", dS 20.4894 ppm, Airy target ellipsoid
        byte[] helmert = new FrameWriter().put(1021, 12).put(1, 5).put('A', 8).put(1, 5).put('B', 8)
                .put(0, 8).put(0, 10).put(0, 5).put(1, 4).put(0, 2).put(0, 19).put(0, 20).put(0, 14).put(0, 14)
                .put(-446448, 23).put(125157, 23).put(-542060, 23).put(-7510, 32).put(-12350, 32).put(-42105, 32)
                .put(2048940, 25).put(8137000, 24).put(6752314, 25).put(7563396, 24).put(6256909, 25).put(0, 6).frame();
        // 1025: transverse Mercator, origin 49N 2W, k 0.9996012717, FE 400000, FN -100000
        byte[] projection = new FrameWriter().put(1025, 12).put(0, 8).put(1, 6)
                .put(Math.round(49 / 1.1e-8), 34).put(Math.round(-2 / 1.1e-8), 35).put(660127170L, 30)
                .put(400000000L, 36).put(-100000000L, 35).frame();

        CRtcm31Convert convert = new CRtcm31Convert();
        byte[] stream = new byte[helmert.length + projection.length + 3];
        stream[0] = 0x11;
        System.arraycopy(helmert, 0, stream, 1, helmert.length);
        System.arraycopy(projection, 0, stream, 1 + helmert.length, projection.length);
        // the second frame arrives in two pieces
        int split = 1 + helmert.length + 7;
        assertEquals(1021, convert.inputData(stream, split));
        byte[] rest = new byte[stream.length - split];
        System.arraycopy(stream, split, rest, 0, rest.length);
        assertEquals(1025, convert.inputData(rest, rest.length));

        tagRtcmCoordinateSystemParameter parameter = convert.getParameter();
        assertTrue(parameter.isValid());
        assertEquals(-446.448, parameter.getDatumParam().getDx(), 1e-9);
        assertEquals(-0.8421, parameter.getDatumParam().getRz() * 3600, 1e-9);
        assertEquals(20.4894e-6, parameter.getDatumParam().getScale(), 1e-12);
        assertEquals(DatumType.TYPE_DATUM_HELMERT, parameter.getDatumParam().getType());
        assertEquals(6377563.396, parameter.getTargetEllipsoidParam().getSemiMajorAxis(), 1e-6);
        assertEquals(299.3249646, parameter.getTargetEllipsoidParam().getInverseFlattening(), 1e-4);
        tagProjectParameter project = parameter.getProjectParam();
        assertEquals(ProjectType.PRJ_TRANSVERSE_MERCATOR, project.getProjectType());
        assertEquals(49, project.getOriginLatitude(), 1e-7);
        assertEquals(-2, project.getCentralMeridian(), 1e-7);
        assertEquals(0.9996012717, project.getScale(), 1e-11);
        assertEquals(-100000, project.getFalseNorthing(), 1e-6);

        // a frame with a broken CRC is skipped
        byte[] broken = projection.clone();
        broken[8] ^= 0x40;
        convert.clear();
        assertEquals(0, convert.inputData(broken, broken.length));
        assertFalse(convert.getParameter().isValid());
    }

    @Test
    public void geoidHeightFromSmallGrid() throws IOException {
        File file = folder.newFile("small.gtx");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeDouble(50.0);
            out.writeDouble(0.0);
            out.writeDouble(1.0);
            out.writeDouble(1.0);
            out.writeInt(2);
            out.writeInt(3);
            out.writeFloat(40f);
            out.writeFloat(42f);
            out.writeFloat(46f);
            out.writeFloat(44f);
            out.writeFloat(46f);
            out.writeFloat(GridFile.NULL_VALUE);
        }
        CGeoidFileConvert geoid = new CGeoidFileConvert();
        assertTrue(geoid.loadFile(file.getPath()));
        double[] height = new double[1];
        assertEquals(0, geoid.getGeoidHeight(0, 50.0, 0.25, height));
        assertEquals(40.5, height[0], 1e-9);
        // a cell touching an empty node, and a position off the grid, give no height
        assertEquals(0, geoid.getGeoidHeight(0, 50.5, 0.5, height));
        assertEquals(43.0, height[0], 1e-9);
        assertEquals(-1, geoid.getGeoidHeight(0, 50.5, 1.5, height));
        assertEquals(-1, geoid.getGeoidHeight(0, 52.0, 0.5, height));
        assertEquals(51.0, geoid.getHeader().getMaxNorth(), 0);

        File stored = new File(folder.getRoot(), "small.ggf");
        assertTrue(geoid.saveFile(stored.getPath()));
        CGeoidFileConvert reloaded = new CGeoidFileConvert();
        assertTrue(reloaded.loadFile(stored.getPath()));
        assertEquals(0, reloaded.getGeoidHeight(0, 50.0, 0.25, height));
        assertEquals(40.5, height[0], 1e-9);
        assertFalse(reloaded.loadFile(new File(folder.getRoot(), "missing.gtx").getPath()));
    }

    @Test
    public void encryptedSystemNeedsPasswordAndKeepsLimitDate() {
        String path = new File(folder.getRoot(), "system.EP").getPath();
        CCoordinateSystemManage writer = new CCoordinateSystemManage();
        writer.setParameter(britishNationalGrid());
        writer.setEncrypt(true);
        writer.setLimitDate(2026, 6, 30);
        writer.setPassword("secret");
        writer.setUpdatePassword("update");
        writer.setDeviceList("SN001, SN002");
        assertTrue(writer.save(path));

        CCoordinateSystemManage reader = new CCoordinateSystemManage();
        assertFalse(reader.loadFile(path));
        reader.setPassword("wrong");
        assertFalse(reader.loadFile(path));
        reader.setPassword("secret");
        assertTrue(reader.loadFile(path));
        assertTrue(reader.isEncrypt());
        assertEquals("OSGB36", reader.getCoordinateSystemParameter().getName());
        assertEquals("2026-06-30", reader.getLimitDate());
        assertTrue(reader.checkDate(2026, 6, 30));
        assertFalse(reader.checkDate(2026, 7, 1));
        assertTrue(reader.checkUpdatePassword("update"));
        assertFalse(reader.checkUpdatePassword("secret"));
        assertTrue(reader.isDeviceAllowed("SN002"));
        assertFalse(reader.isDeviceAllowed("SN003"));

        // saved again without knowing the update password, the file keeps it and its limits
        String copy = new File(folder.getRoot(), "copy.EP").getPath();
        assertTrue(reader.save(copy));
        CCoordinateSystemManage again = new CCoordinateSystemManage();
        again.setPassword("secret");
        assertTrue(again.loadFile(copy));
        assertTrue(again.checkUpdatePassword("update"));
        assertFalse(again.checkDate(2026, 7, 1));
        assertFalse(again.isDeviceAllowed("SN003"));
    }
}
