package com.melvilor.coordconvert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The native interface of the proxies, written in Java: each "pointer" is a handle into a table
 * of blocks (CoordinateData) and engine objects, 0 standing for null. Signatures follow the SWIG
 * rule: (handle, proxy, arguments...), struct arguments as (handle, proxy), enums as int.
 */
public class coordinateconvertlibJNI
{
    private static final Map<Long, Object> objects = new HashMap<Long, Object>();
    private static long nextHandle = 1;

    private static synchronized long register(Object object)
    {
        long handle = nextHandle++;
        objects.put(handle, object);
        if (object instanceof CoordinateData.Block)
        {
            CoordinateData.Block block = (CoordinateData.Block) object;
            block.handle = handle;
            for (CoordinateData.Block part : block.parts())
                register(part);
        }
        return handle;
    }

    private static synchronized void unregister(long handle)
    {
        Object object = objects.remove(handle);
        if (object instanceof CoordinateData.Block)
            for (CoordinateData.Block part : ((CoordinateData.Block) object).parts())
                unregister(part.handle);
    }

    private static synchronized Object object(long handle)
    {
        Object object = objects.get(handle);
        if (object == null)
            throw new NullPointerException("released or null handle " + handle);
        return object;
    }

    static CoordinateData.Block block(long handle)
    {
        return (CoordinateData.Block) object(handle);
    }

    /** A block owned by an engine object gets a handle once, so getters can return views of it. */
    private static long view(CoordinateData.Block block)
    {
        if (block.handle == 0)
            register(block);
        return block.handle;
    }

    // ---- CCoordinateConvert ----

    public static long new_CCoordinateConvert() {
        return register(new CoordinateEngine());
    }

    public static void delete_CCoordinateConvert(long cPtr) {
        CoordinateEngine engine = (CoordinateEngine) object(cPtr);
        if (engine.system.handle != 0)
            unregister(engine.system.handle);
        unregister(cPtr);
    }

    public static void CCoordinateConvert_setCoordinateSystemParameter(long cPtr, CCoordinateConvert self, long parameter, tagCoordinateSystemParameter parameterObject) {
        ((CoordinateEngine) object(cPtr)).system.copyFrom(block(parameter));
    }

    public static long CCoordinateConvert_getCoordinateSystemParameter(long cPtr, CCoordinateConvert self) {
        return view(((CoordinateEngine) object(cPtr)).system);
    }

    public static void CCoordinateConvert_setEllipsoidParameter(long cPtr, CCoordinateConvert self, long parameter, tagEllipsoidParameter parameterObject) {
        ((CoordinateEngine) object(cPtr)).system.ellipsoidParameter.copyFrom(block(parameter));
    }

    public static void CCoordinateConvert_setProjectParameter(long cPtr, CCoordinateConvert self, long parameter, tagProjectParameter parameterObject) {
        ((CoordinateEngine) object(cPtr)).system.projectParameter.copyFrom(block(parameter));
    }

    public static long CCoordinateConvert_getProjectParameter(long cPtr, CCoordinateConvert self) {
        view(((CoordinateEngine) object(cPtr)).system);
        return ((CoordinateEngine) object(cPtr)).system.projectParameter.handle;
    }

    public static void CCoordinateConvert_setCorrectParameter(long cPtr, CCoordinateConvert self, long parameter, tagCorrectParameter parameterObject) {
        ((CoordinateEngine) object(cPtr)).system.correctParameter.copyFrom(block(parameter));
    }

    public static void CCoordinateConvert_setObservationDate(long cPtr, CCoordinateConvert self, int year, int month, int day) {
        ((CoordinateEngine) object(cPtr)).observationEpoch = decimalYear(year, month, day);
    }

    static double decimalYear(int year, int month, int day)
    {
        if (year <= 0)
            return 0;
        java.util.GregorianCalendar calendar = new java.util.GregorianCalendar(year, month - 1, day);
        int days = calendar.isLeapYear(year) ? 366 : 365;
        return year + (calendar.get(java.util.Calendar.DAY_OF_YEAR) - 0.5) / days;
    }

    static boolean blhToNeh(CoordinateEngine engine, long blh, long neh)
    {
        CoordinateData.BLH b = (CoordinateData.BLH) block(blh);
        double[] r = engine.blhToNeh(b.latitude, b.longitude, b.height);
        if (r == null)
            return false;
        CoordinateData.NEh n = (CoordinateData.NEh) block(neh);
        n.north = r[0];
        n.east = r[1];
        n.height = r[2];
        return true;
    }

    static boolean nehToBlh(CoordinateEngine engine, long neh, long blh)
    {
        CoordinateData.NEh n = (CoordinateData.NEh) block(neh);
        double[] r = engine.nehToBlh(n.north, n.east, n.height);
        if (r == null)
            return false;
        CoordinateData.BLH b = (CoordinateData.BLH) block(blh);
        b.latitude = r[0];
        b.longitude = r[1];
        b.height = r[2];
        return true;
    }

    public static boolean CCoordinateConvert_blhToNeh(long cPtr, CCoordinateConvert self, long blh, tagBLHCoord blhObject, long neh, tagNEhCoord nehObject) {
        return blhToNeh((CoordinateEngine) object(cPtr), blh, neh);
    }

    public static boolean CCoordinateConvert_nehToBlh(long cPtr, CCoordinateConvert self, long neh, tagNEhCoord nehObject, long blh, tagBLHCoord blhObject) {
        return nehToBlh((CoordinateEngine) object(cPtr), neh, blh);
    }

    public static boolean CCoordinateConvert_blhToXyz(long cPtr, CCoordinateConvert self, long blh, tagBLHCoord blhObject, long xyz, tagXYZCoord xyzObject) {
        CoordinateData.BLH b = (CoordinateData.BLH) block(blh);
        double[] r = CoordinateEngine.blhToXyz(CoordinateEngine.WGS84_A, CoordinateEngine.WGS84_RF, b.latitude, b.longitude, b.height);
        CoordinateData.XYZ x = (CoordinateData.XYZ) block(xyz);
        x.x = r[0];
        x.y = r[1];
        x.z = r[2];
        return true;
    }

    public static boolean CCoordinateConvert_xyzToBlh(long cPtr, CCoordinateConvert self, long xyz, tagXYZCoord xyzObject, long blh, tagBLHCoord blhObject) {
        CoordinateData.XYZ x = (CoordinateData.XYZ) block(xyz);
        double[] r = CoordinateEngine.xyzToBlh(CoordinateEngine.WGS84_A, CoordinateEngine.WGS84_RF, x.x, x.y, x.z);
        CoordinateData.BLH b = (CoordinateData.BLH) block(blh);
        b.latitude = r[0];
        b.longitude = r[1];
        b.height = r[2];
        return true;
    }

    public static double CCoordinateConvert_getScaleFactor(long cPtr, CCoordinateConvert self, double latitude, double longitude, double height) {
        return ((CoordinateEngine) object(cPtr)).scaleFactor(latitude, longitude, height);
    }

    public static double CCoordinateConvert_getConvergence(long cPtr, CCoordinateConvert self, double latitude, double longitude) {
        CoordinateEngine engine = (CoordinateEngine) object(cPtr);
        double[] local = engine.toLocalBlh(latitude, longitude, 0);
        return engine.projection().convergence(local[0], local[1]);
    }

    /** The ITRF and datum steps only: WGS84 BLH to BLH on the system's ellipsoid. */
    static boolean toLocalBlh(CoordinateEngine engine, long blh, long local)
    {
        CoordinateData.BLH b = (CoordinateData.BLH) block(blh);
        double[] r = engine.toLocalBlh(b.latitude, b.longitude, b.height);
        CoordinateData.BLH l = (CoordinateData.BLH) block(local);
        l.latitude = r[0];
        l.longitude = r[1];
        l.height = r[2];
        return true;
    }

    public static boolean CCoordinateConvert_toLocalBlh(long cPtr, CCoordinateConvert self, long blh, tagBLHCoord blhObject, long local, tagBLHCoord localObject) {
        return toLocalBlh((CoordinateEngine) object(cPtr), blh, local);
    }

    /** The ITRF step of the given parameter alone, for observations of the given date. */
    public static boolean CCoordinateConvert_convertItrf(long cPtr, CCoordinateConvert self, long blh, tagBLHCoord blhObject, long result, tagBLHCoord resultObject, long itrf, tagItrfParameter itrfObject, int year, int month, int day) {
        CoordinateData.Itrf parameter = (CoordinateData.Itrf) block(itrf);
        if (ItrfType.fromValue(parameter.type) == ItrfType.TYPE_ITRF_NULL)
            return false;
        CoordinateData.BLH b = (CoordinateData.BLH) block(blh);
        double[] xyz = CoordinateEngine.blhToXyz(CoordinateEngine.WGS84_A, CoordinateEngine.WGS84_RF, b.latitude, b.longitude, b.height);
        xyz = CoordinateEngine.itrf(parameter, xyz, decimalYear(year, month, day), false);
        double[] r = CoordinateEngine.xyzToBlh(CoordinateEngine.WGS84_A, CoordinateEngine.WGS84_RF, xyz[0], xyz[1], xyz[2]);
        CoordinateData.BLH out = (CoordinateData.BLH) block(result);
        out.latitude = r[0];
        out.longitude = r[1];
        out.height = r[2];
        return true;
    }

    // ---- CRtcm31Convert ----

    public static long new_CRtcm31Convert() {
        return register(new RtcmStream());
    }

    public static void delete_CRtcm31Convert(long cPtr) {
        RtcmStream stream = (RtcmStream) object(cPtr);
        if (stream.received.handle != 0)
            unregister(stream.received.handle);
        unregister(cPtr);
    }

    /** Maps the received groups onto a coordinate system; groups not received stay empty. */
    public static void CRtcm31Convert_setParameter(long cPtr, CRtcm31Convert self, long parameter, tagRtcmCoordinateSystemParameter parameterObject) {
        CoordinateData.RtcmSystem r = (CoordinateData.RtcmSystem) block(parameter);
        CoordinateData.CoordSystem s = ((RtcmStream) object(cPtr)).engine.system;
        s.copyFrom(new CoordinateData.CoordSystem());
        s.ellipsoidParameter.copyFrom(r.targetEllipsoidParam);
        s.projectParameter.copyFrom(r.projectParam);
        if (r.servenVaild)
            s.datumParameter.copyFrom(r.datumParam);
        s.verticalParameter.mode = r.mode;
        s.verticalParameter.heightFit.copyFrom(r.heightFit);
        s.verticalParameter.verBalancing.copyFrom(r.verBalancing);
        s.verticalParameter.geoidFile = r.strGeoidFile;
        s.horizontalParameter.gridFile = r.strGridFile;
        if (r.gridVaild)
        {
            // the RTCM 1023 residuals are taken as one shift for the area they were sent for
            s.correctParameter.height = r.gridParam.heightOffset;
        }
    }

    public static boolean CRtcm31Convert_blhToNeh(long cPtr, CRtcm31Convert self, long blh, tagBLHCoord blhObject, long neh, tagNEhCoord nehObject) {
        return blhToNeh(((RtcmStream) object(cPtr)).engine, blh, neh);
    }

    public static boolean CRtcm31Convert_nehToBlh(long cPtr, CRtcm31Convert self, long neh, tagNEhCoord nehObject, long blh, tagBLHCoord blhObject) {
        return nehToBlh(((RtcmStream) object(cPtr)).engine, neh, blh);
    }

    public static double CRtcm31Convert_getScaleFactor(long cPtr, CRtcm31Convert self, double latitude, double longitude, double height) {
        return ((RtcmStream) object(cPtr)).engine.scaleFactor(latitude, longitude, height);
    }

    public static boolean CRtcm31Convert_toLocalBlh(long cPtr, CRtcm31Convert self, long blh, tagBLHCoord blhObject, long local, tagBLHCoord localObject) {
        return toLocalBlh(((RtcmStream) object(cPtr)).engine, blh, local);
    }

    public static int CRtcm31Convert_inputData(long cPtr, CRtcm31Convert self, byte[] data, int length) {
        return ((RtcmStream) object(cPtr)).input(data, length);
    }

    public static long CRtcm31Convert_getParameter(long cPtr, CRtcm31Convert self) {
        return view(((RtcmStream) object(cPtr)).received);
    }

    public static void CRtcm31Convert_clear(long cPtr, CRtcm31Convert self) {
        ((RtcmStream) object(cPtr)).clear();
    }

    // ---- CCoordinateSystemManage ----

    public static long new_CCoordinateSystemManage() {
        return register(new SystemFile());
    }

    public static void delete_CCoordinateSystemManage(long cPtr) {
        SystemFile file = (SystemFile) object(cPtr);
        if (file.system.handle != 0)
            unregister(file.system.handle);
        unregister(cPtr);
    }

    public static void CCoordinateSystemManage_setParameter(long cPtr, CCoordinateSystemManage self, long parameter, tagCoordinateSystemParameter parameterObject) {
        ((SystemFile) object(cPtr)).system.copyFrom(block(parameter));
    }

    public static long CCoordinateSystemManage_getCoordinateSystemParameter(long cPtr, CCoordinateSystemManage self) {
        return view(((SystemFile) object(cPtr)).system);
    }

    public static boolean CCoordinateSystemManage_loadFile(long cPtr, CCoordinateSystemManage self, String path) {
        return ((SystemFile) object(cPtr)).load(path);
    }

    public static boolean CCoordinateSystemManage_save(long cPtr, CCoordinateSystemManage self, String path) {
        return ((SystemFile) object(cPtr)).save(path);
    }

    public static void CCoordinateSystemManage_setEncrypt(long cPtr, CCoordinateSystemManage self, boolean encrypt) {
        ((SystemFile) object(cPtr)).encrypt = encrypt;
    }

    public static boolean CCoordinateSystemManage_isEncrypt(long cPtr, CCoordinateSystemManage self) {
        return ((SystemFile) object(cPtr)).encrypt;
    }

    public static void CCoordinateSystemManage_setLimitDate(long cPtr, CCoordinateSystemManage self, int year, int month, int day) {
        ((SystemFile) object(cPtr)).limitDate = year * 10000 + month * 100 + day;
    }

    public static String CCoordinateSystemManage_getLimitDate(long cPtr, CCoordinateSystemManage self) {
        int date = ((SystemFile) object(cPtr)).limitDate;
        return String.format(java.util.Locale.ROOT, "%04d-%02d-%02d", date / 10000, date / 100 % 100, date % 100);
    }

    public static boolean CCoordinateSystemManage_checkDate(long cPtr, CCoordinateSystemManage self, int year, int month, int day) {
        return ((SystemFile) object(cPtr)).checkDate(year, month, day);
    }

    public static void CCoordinateSystemManage_setPassword(long cPtr, CCoordinateSystemManage self, String password) {
        ((SystemFile) object(cPtr)).password = password == null ? "" : password;
    }

    public static void CCoordinateSystemManage_setUpdatePassword(long cPtr, CCoordinateSystemManage self, String password) {
        ((SystemFile) object(cPtr)).updatePassword = password == null ? "" : password;
    }

    public static boolean CCoordinateSystemManage_checkUpdatePassword(long cPtr, CCoordinateSystemManage self, String password) {
        SystemFile file = (SystemFile) object(cPtr);
        if (!file.updateDigest.isEmpty())
            return file.updateDigest.equals(SystemFile.digest(password == null ? "" : password));
        return !file.updatePassword.isEmpty() && file.updatePassword.equals(password);
    }

    /** Receiver serials separated by commas; empty allows every device. */
    public static void CCoordinateSystemManage_setDeviceList(long cPtr, CCoordinateSystemManage self, String serials) {
        ((SystemFile) object(cPtr)).devices = serials == null ? "" : serials.trim();
    }

    public static boolean CCoordinateSystemManage_isDeviceAllowed(long cPtr, CCoordinateSystemManage self, String serial) {
        return ((SystemFile) object(cPtr)).isDeviceAllowed(serial);
    }

    // ---- CGeoidFileConvert, CGridFileConvert ----

    private static final class GridHolder
    {
        GridFile grid;
        /** handle of the header block last handed out, freed with the next one */
        long header;
    }

    public static long new_CGeoidFileConvert() {
        return register(new GridHolder());
    }

    public static void delete_CGeoidFileConvert(long cPtr) {
        GridHolder holder = (GridHolder) object(cPtr);
        holder.grid = null;
        header(holder, true);
        unregister(cPtr);
    }

    /** Only geoid grids (one value a node) load here. */
    public static boolean CGeoidFileConvert_loadFile(long cPtr, CGeoidFileConvert self, String path) {
        GridFile grid = GridFile.load(path);
        ((GridHolder) object(cPtr)).grid = (grid != null && grid.isGeoid()) ? grid : null;
        return ((GridHolder) object(cPtr)).grid != null;
    }

    private static long header(GridHolder holder, boolean geoid)
    {
        GridFile grid = holder.grid;
        if (holder.header != 0)
            unregister(holder.header);
        holder.header = 0;
        if (grid == null)
            return 0;
        holder.header = createHeader(grid, geoid);
        return holder.header;
    }

    private static long createHeader(GridFile grid, boolean geoid)
    {
        if (geoid)
        {
            CoordinateData.GeoidHeader h = new CoordinateData.GeoidHeader();
            h.minNorth = grid.south;
            h.maxNorth = grid.south + grid.latStep * (grid.rows - 1);
            h.minEast = grid.west;
            h.maxEast = grid.west + grid.lonStep * (grid.cols - 1);
            h.spacingNorth = grid.latStep;
            h.spacingEast = grid.lonStep;
            h.coordType = CoordType.TYPE_COORD_BLH.getValue();
            return register(h);
        }
        CoordinateData.GridHeader h = new CoordinateData.GridHeader();
        h.minNorth = grid.south;
        h.maxNorth = grid.south + grid.latStep * (grid.rows - 1);
        h.minEast = grid.west;
        h.maxEast = grid.west + grid.lonStep * (grid.cols - 1);
        h.spacingNorth = grid.latStep;
        h.spacingEast = grid.lonStep;
        return register(h);
    }

    public static long CGeoidFileConvert_getHeader(long cPtr, CGeoidFileConvert self) {
        return header((GridHolder) object(cPtr), true);
    }

    /** 0 when the position lies on the model, -1 outside it or with no model loaded. */
    public static int CGeoidFileConvert_getGeoidHeight(long cPtr, CGeoidFileConvert self, int mode, double latitude, double longitude, double[] height) {
        GridFile grid = ((GridHolder) object(cPtr)).grid;
        double[] value = grid == null ? null : grid.shift(latitude, longitude);
        if (value == null)
            return -1;
        height[0] = value[0];
        return 0;
    }

    public static boolean CGeoidFileConvert_saveFile(long cPtr, CGeoidFileConvert self, String path) {
        GridFile grid = ((GridHolder) object(cPtr)).grid;
        return grid != null && grid.save(path);
    }

    public static long new_CGridFileConvert() {
        return register(new GridHolder());
    }

    public static void delete_CGridFileConvert(long cPtr) {
        GridHolder holder = (GridHolder) object(cPtr);
        holder.grid = null;
        header(holder, false);
        unregister(cPtr);
    }

    public static boolean CGridFileConvert_loadFile(long cPtr, CGridFileConvert self, String path) {
        GridFile grid = GridFile.load(path);
        ((GridHolder) object(cPtr)).grid = (grid != null && !grid.isGeoid()) ? grid : null;
        return ((GridHolder) object(cPtr)).grid != null;
    }

    public static long CGridFileConvert_getHeader(long cPtr, CGridFileConvert self) {
        return header((GridHolder) object(cPtr), false);
    }

    // ---- CConvertParameterCalculate ----

    public static long new_CConvertParameterCalculate() {
        return register(new ParameterCalculator());
    }

    public static void delete_CConvertParameterCalculate(long cPtr) {
        ParameterCalculator calculator = (ParameterCalculator) object(cPtr);
        if (calculator.system.handle != 0)
            unregister(calculator.system.handle);
        unregister(cPtr);
    }

    public static void CConvertParameterCalculate_setConvertConfig(long cPtr, CConvertParameterCalculate self, long config, tagConvertCalculateParameter configObject) {
        ((ParameterCalculator) object(cPtr)).config.copyFrom(block(config));
    }

    public static void CConvertParameterCalculate_setParameter(long cPtr, CConvertParameterCalculate self, long parameter, tagCoordinateSystemParameter parameterObject) {
        ((ParameterCalculator) object(cPtr)).system.copyFrom(block(parameter));
    }

    public static long CConvertParameterCalculate_getParameter(long cPtr, CConvertParameterCalculate self) {
        return view(((ParameterCalculator) object(cPtr)).system);
    }

    public static void CConvertParameterCalculate_addPoint(long cPtr, CConvertParameterCalculate self, long item, tagControlPointItem itemObject) {
        CoordinateData.ControlPoint point = new CoordinateData.ControlPoint();
        point.copyFrom(block(item));
        ((ParameterCalculator) object(cPtr)).points.add(point);
    }

    public static void CConvertParameterCalculate_clearPoints(long cPtr, CConvertParameterCalculate self) {
        ((ParameterCalculator) object(cPtr)).points.clear();
    }

    public static int CConvertParameterCalculate_getPointCount(long cPtr, CConvertParameterCalculate self) {
        return ((ParameterCalculator) object(cPtr)).points.size();
    }

    public static boolean CConvertParameterCalculate_getPoint(long cPtr, CConvertParameterCalculate self, int index, long item, tagControlPointItem itemObject) {
        ArrayList<CoordinateData.ControlPoint> points = ((ParameterCalculator) object(cPtr)).points;
        if (index < 0 || index >= points.size())
            return false;
        block(item).copyFrom(points.get(index));
        return true;
    }

    public static boolean CConvertParameterCalculate_calculateDatumParameter(long cPtr, CConvertParameterCalculate self, boolean withHorizontal) {
        return ((ParameterCalculator) object(cPtr)).calculateDatum(withHorizontal);
    }

    public static boolean CConvertParameterCalculate_calculate(long cPtr, CConvertParameterCalculate self, boolean retainSeven, boolean retainHorizontal, boolean retainVertical) {
        return ((ParameterCalculator) object(cPtr)).calculate(retainSeven, retainHorizontal, retainVertical);
    }

    public static void CConvertParameterCalculate_calculateResiduals(long cPtr, CConvertParameterCalculate self) {
        ((ParameterCalculator) object(cPtr)).calculateResiduals();
    }

    // ---- the parameter blocks ----

    public static long new_tagNEhCoord() {
        return register(new CoordinateData.NEh());
    }

    public static void delete_tagNEhCoord(long cPtr) {
        unregister(cPtr);
    }

    public static void tagNEhCoord_north_set(long cPtr, tagNEhCoord self, double value) {
        ((CoordinateData.NEh) block(cPtr)).north = value;
    }

    public static double tagNEhCoord_north_get(long cPtr, tagNEhCoord self) {
        return ((CoordinateData.NEh) block(cPtr)).north;
    }

    public static void tagNEhCoord_east_set(long cPtr, tagNEhCoord self, double value) {
        ((CoordinateData.NEh) block(cPtr)).east = value;
    }

    public static double tagNEhCoord_east_get(long cPtr, tagNEhCoord self) {
        return ((CoordinateData.NEh) block(cPtr)).east;
    }

    public static void tagNEhCoord_height_set(long cPtr, tagNEhCoord self, double value) {
        ((CoordinateData.NEh) block(cPtr)).height = value;
    }

    public static double tagNEhCoord_height_get(long cPtr, tagNEhCoord self) {
        return ((CoordinateData.NEh) block(cPtr)).height;
    }

    public static void tagNEhCoord_set(long cPtr, tagNEhCoord self, long other, tagNEhCoord otherObject) {
        block(cPtr).copyFrom(block(other));
    }

    public static long new_tagBLHCoord() {
        return register(new CoordinateData.BLH());
    }

    public static void delete_tagBLHCoord(long cPtr) {
        unregister(cPtr);
    }

    public static void tagBLHCoord_latitude_set(long cPtr, tagBLHCoord self, double value) {
        ((CoordinateData.BLH) block(cPtr)).latitude = value;
    }

    public static double tagBLHCoord_latitude_get(long cPtr, tagBLHCoord self) {
        return ((CoordinateData.BLH) block(cPtr)).latitude;
    }

    public static void tagBLHCoord_longitude_set(long cPtr, tagBLHCoord self, double value) {
        ((CoordinateData.BLH) block(cPtr)).longitude = value;
    }

    public static double tagBLHCoord_longitude_get(long cPtr, tagBLHCoord self) {
        return ((CoordinateData.BLH) block(cPtr)).longitude;
    }

    public static void tagBLHCoord_height_set(long cPtr, tagBLHCoord self, double value) {
        ((CoordinateData.BLH) block(cPtr)).height = value;
    }

    public static double tagBLHCoord_height_get(long cPtr, tagBLHCoord self) {
        return ((CoordinateData.BLH) block(cPtr)).height;
    }

    public static void tagBLHCoord_set(long cPtr, tagBLHCoord self, long other, tagBLHCoord otherObject) {
        block(cPtr).copyFrom(block(other));
    }

    public static String tagBLHCoord_toString(long cPtr, tagBLHCoord self) {
        CoordinateData.BLH b = (CoordinateData.BLH) block(cPtr);
        return ParameterText.num(b.latitude) + "," + ParameterText.num(b.longitude) + "," + ParameterText.num(b.height);
    }

    public static boolean tagBLHCoord_isValid(long cPtr, tagBLHCoord self) {
        CoordinateData.BLH b = (CoordinateData.BLH) block(cPtr);
        return Math.abs(b.latitude) <= 90 && Math.abs(b.longitude) <= 360 && (b.latitude != 0 || b.longitude != 0);
    }

    public static long new_tagXYZCoord() {
        return register(new CoordinateData.XYZ());
    }

    public static void delete_tagXYZCoord(long cPtr) {
        unregister(cPtr);
    }

    public static void tagXYZCoord_x_set(long cPtr, tagXYZCoord self, double value) {
        ((CoordinateData.XYZ) block(cPtr)).x = value;
    }

    public static double tagXYZCoord_x_get(long cPtr, tagXYZCoord self) {
        return ((CoordinateData.XYZ) block(cPtr)).x;
    }

    public static void tagXYZCoord_y_set(long cPtr, tagXYZCoord self, double value) {
        ((CoordinateData.XYZ) block(cPtr)).y = value;
    }

    public static double tagXYZCoord_y_get(long cPtr, tagXYZCoord self) {
        return ((CoordinateData.XYZ) block(cPtr)).y;
    }

    public static void tagXYZCoord_z_set(long cPtr, tagXYZCoord self, double value) {
        ((CoordinateData.XYZ) block(cPtr)).z = value;
    }

    public static double tagXYZCoord_z_get(long cPtr, tagXYZCoord self) {
        return ((CoordinateData.XYZ) block(cPtr)).z;
    }

    public static void tagXYZCoord_set(long cPtr, tagXYZCoord self, long other, tagXYZCoord otherObject) {
        block(cPtr).copyFrom(block(other));
    }

    public static long new_tagEllipsoidParameter() {
        return register(new CoordinateData.Ellipsoid());
    }

    public static void delete_tagEllipsoidParameter(long cPtr) {
        unregister(cPtr);
    }

    public static void tagEllipsoidParameter_name_set(long cPtr, tagEllipsoidParameter self, String value) {
        ((CoordinateData.Ellipsoid) block(cPtr)).name = value;
    }

    public static String tagEllipsoidParameter_name_get(long cPtr, tagEllipsoidParameter self) {
        return ((CoordinateData.Ellipsoid) block(cPtr)).name;
    }

    public static void tagEllipsoidParameter_semiMajorAxis_set(long cPtr, tagEllipsoidParameter self, double value) {
        ((CoordinateData.Ellipsoid) block(cPtr)).semiMajorAxis = value;
    }

    public static double tagEllipsoidParameter_semiMajorAxis_get(long cPtr, tagEllipsoidParameter self) {
        return ((CoordinateData.Ellipsoid) block(cPtr)).semiMajorAxis;
    }

    public static void tagEllipsoidParameter_inverseFlattening_set(long cPtr, tagEllipsoidParameter self, double value) {
        ((CoordinateData.Ellipsoid) block(cPtr)).inverseFlattening = value;
    }

    public static double tagEllipsoidParameter_inverseFlattening_get(long cPtr, tagEllipsoidParameter self) {
        return ((CoordinateData.Ellipsoid) block(cPtr)).inverseFlattening;
    }

    public static void tagEllipsoidParameter_set(long cPtr, tagEllipsoidParameter self, long other, tagEllipsoidParameter otherObject) {
        block(cPtr).copyFrom(block(other));
    }

    public static String tagEllipsoidParameter_toString(long cPtr, tagEllipsoidParameter self) {
        return ParameterText.ellipsoid((CoordinateData.Ellipsoid) block(cPtr));
    }

    public static boolean tagEllipsoidParameter_parseString(long cPtr, tagEllipsoidParameter self, String value) {
        return ParameterText.ellipsoid((CoordinateData.Ellipsoid) block(cPtr), value);
    }

    public static void tagEllipsoidParameter_setSemiMinorAxis(long cPtr, tagEllipsoidParameter self, double value) {
        CoordinateData.Ellipsoid e = (CoordinateData.Ellipsoid) block(cPtr);
        e.inverseFlattening = (e.semiMajorAxis == value) ? 0 : e.semiMajorAxis / (e.semiMajorAxis - value);
    }

    public static long new_tagProjectParameter() {
        return register(new CoordinateData.Projection());
    }

    public static void delete_tagProjectParameter(long cPtr) {
        unregister(cPtr);
    }

    public static void tagProjectParameter_projectType_set(long cPtr, tagProjectParameter self, int value) {
        ((CoordinateData.Projection) block(cPtr)).projectType = value;
    }

    public static int tagProjectParameter_projectType_get(long cPtr, tagProjectParameter self) {
        return ((CoordinateData.Projection) block(cPtr)).projectType;
    }

    public static void tagProjectParameter_centralMeridian_set(long cPtr, tagProjectParameter self, double value) {
        ((CoordinateData.Projection) block(cPtr)).centralMeridian = value;
    }

    public static double tagProjectParameter_centralMeridian_get(long cPtr, tagProjectParameter self) {
        return ((CoordinateData.Projection) block(cPtr)).centralMeridian;
    }

    public static void tagProjectParameter_falseNorthing_set(long cPtr, tagProjectParameter self, double value) {
        ((CoordinateData.Projection) block(cPtr)).falseNorthing = value;
    }

    public static double tagProjectParameter_falseNorthing_get(long cPtr, tagProjectParameter self) {
        return ((CoordinateData.Projection) block(cPtr)).falseNorthing;
    }

    public static void tagProjectParameter_falseEasting_set(long cPtr, tagProjectParameter self, double value) {
        ((CoordinateData.Projection) block(cPtr)).falseEasting = value;
    }

    public static double tagProjectParameter_falseEasting_get(long cPtr, tagProjectParameter self) {
        return ((CoordinateData.Projection) block(cPtr)).falseEasting;
    }

    public static void tagProjectParameter_scale_set(long cPtr, tagProjectParameter self, double value) {
        ((CoordinateData.Projection) block(cPtr)).scale = value;
    }

    public static double tagProjectParameter_scale_get(long cPtr, tagProjectParameter self) {
        return ((CoordinateData.Projection) block(cPtr)).scale;
    }

    public static void tagProjectParameter_projectionHeight_set(long cPtr, tagProjectParameter self, double value) {
        ((CoordinateData.Projection) block(cPtr)).projectionHeight = value;
    }

    public static double tagProjectParameter_projectionHeight_get(long cPtr, tagProjectParameter self) {
        return ((CoordinateData.Projection) block(cPtr)).projectionHeight;
    }

    public static void tagProjectParameter_originLatitude_set(long cPtr, tagProjectParameter self, double value) {
        ((CoordinateData.Projection) block(cPtr)).originLatitude = value;
    }

    public static double tagProjectParameter_originLatitude_get(long cPtr, tagProjectParameter self) {
        return ((CoordinateData.Projection) block(cPtr)).originLatitude;
    }

    public static void tagProjectParameter_standardParallel1_set(long cPtr, tagProjectParameter self, double value) {
        ((CoordinateData.Projection) block(cPtr)).standardParallel1 = value;
    }

    public static double tagProjectParameter_standardParallel1_get(long cPtr, tagProjectParameter self) {
        return ((CoordinateData.Projection) block(cPtr)).standardParallel1;
    }

    public static void tagProjectParameter_standardParallel2_set(long cPtr, tagProjectParameter self, double value) {
        ((CoordinateData.Projection) block(cPtr)).standardParallel2 = value;
    }

    public static double tagProjectParameter_standardParallel2_get(long cPtr, tagProjectParameter self) {
        return ((CoordinateData.Projection) block(cPtr)).standardParallel2;
    }

    public static void tagProjectParameter_azimuth_set(long cPtr, tagProjectParameter self, double value) {
        ((CoordinateData.Projection) block(cPtr)).azimuth = value;
    }

    public static double tagProjectParameter_azimuth_get(long cPtr, tagProjectParameter self) {
        return ((CoordinateData.Projection) block(cPtr)).azimuth;
    }

    public static void tagProjectParameter_gridAngle_set(long cPtr, tagProjectParameter self, double value) {
        ((CoordinateData.Projection) block(cPtr)).gridAngle = value;
    }

    public static double tagProjectParameter_gridAngle_get(long cPtr, tagProjectParameter self) {
        return ((CoordinateData.Projection) block(cPtr)).gridAngle;
    }

    public static void tagProjectParameter_gridFileMode_set(long cPtr, tagProjectParameter self, int value) {
        ((CoordinateData.Projection) block(cPtr)).gridFileMode = value;
    }

    public static int tagProjectParameter_gridFileMode_get(long cPtr, tagProjectParameter self) {
        return ((CoordinateData.Projection) block(cPtr)).gridFileMode;
    }

    public static void tagProjectParameter_transDatRoVersion_set(long cPtr, tagProjectParameter self, int value) {
        ((CoordinateData.Projection) block(cPtr)).transDatRoVersion = value;
    }

    public static int tagProjectParameter_transDatRoVersion_get(long cPtr, tagProjectParameter self) {
        return ((CoordinateData.Projection) block(cPtr)).transDatRoVersion;
    }

    public static void tagProjectParameter_originLongitude_set(long cPtr, tagProjectParameter self, double value) {
        ((CoordinateData.Projection) block(cPtr)).originLongitude = value;
    }

    public static double tagProjectParameter_originLongitude_get(long cPtr, tagProjectParameter self) {
        return ((CoordinateData.Projection) block(cPtr)).originLongitude;
    }

    public static void tagProjectParameter_pseudoStandardParallel_set(long cPtr, tagProjectParameter self, double value) {
        ((CoordinateData.Projection) block(cPtr)).pseudoStandardParallel = value;
    }

    public static double tagProjectParameter_pseudoStandardParallel_get(long cPtr, tagProjectParameter self) {
        return ((CoordinateData.Projection) block(cPtr)).pseudoStandardParallel;
    }

    public static void tagProjectParameter_set(long cPtr, tagProjectParameter self, long other, tagProjectParameter otherObject) {
        block(cPtr).copyFrom(block(other));
    }

    public static String tagProjectParameter_toString(long cPtr, tagProjectParameter self) {
        return ParameterText.projection((CoordinateData.Projection) block(cPtr));
    }

    public static boolean tagProjectParameter_parseString(long cPtr, tagProjectParameter self, String value) {
        return ParameterText.projection((CoordinateData.Projection) block(cPtr), value);
    }

    public static long new_tagDatumTransformParameter() {
        return register(new CoordinateData.Datum());
    }

    public static void delete_tagDatumTransformParameter(long cPtr) {
        unregister(cPtr);
    }

    public static void tagDatumTransformParameter_type_set(long cPtr, tagDatumTransformParameter self, int value) {
        ((CoordinateData.Datum) block(cPtr)).type = value;
    }

    public static int tagDatumTransformParameter_type_get(long cPtr, tagDatumTransformParameter self) {
        return ((CoordinateData.Datum) block(cPtr)).type;
    }

    public static void tagDatumTransformParameter_dx_set(long cPtr, tagDatumTransformParameter self, double value) {
        ((CoordinateData.Datum) block(cPtr)).dx = value;
    }

    public static double tagDatumTransformParameter_dx_get(long cPtr, tagDatumTransformParameter self) {
        return ((CoordinateData.Datum) block(cPtr)).dx;
    }

    public static void tagDatumTransformParameter_dy_set(long cPtr, tagDatumTransformParameter self, double value) {
        ((CoordinateData.Datum) block(cPtr)).dy = value;
    }

    public static double tagDatumTransformParameter_dy_get(long cPtr, tagDatumTransformParameter self) {
        return ((CoordinateData.Datum) block(cPtr)).dy;
    }

    public static void tagDatumTransformParameter_dz_set(long cPtr, tagDatumTransformParameter self, double value) {
        ((CoordinateData.Datum) block(cPtr)).dz = value;
    }

    public static double tagDatumTransformParameter_dz_get(long cPtr, tagDatumTransformParameter self) {
        return ((CoordinateData.Datum) block(cPtr)).dz;
    }

    public static void tagDatumTransformParameter_rx_set(long cPtr, tagDatumTransformParameter self, double value) {
        ((CoordinateData.Datum) block(cPtr)).rx = value;
    }

    public static double tagDatumTransformParameter_rx_get(long cPtr, tagDatumTransformParameter self) {
        return ((CoordinateData.Datum) block(cPtr)).rx;
    }

    public static void tagDatumTransformParameter_ry_set(long cPtr, tagDatumTransformParameter self, double value) {
        ((CoordinateData.Datum) block(cPtr)).ry = value;
    }

    public static double tagDatumTransformParameter_ry_get(long cPtr, tagDatumTransformParameter self) {
        return ((CoordinateData.Datum) block(cPtr)).ry;
    }

    public static void tagDatumTransformParameter_rz_set(long cPtr, tagDatumTransformParameter self, double value) {
        ((CoordinateData.Datum) block(cPtr)).rz = value;
    }

    public static double tagDatumTransformParameter_rz_get(long cPtr, tagDatumTransformParameter self) {
        return ((CoordinateData.Datum) block(cPtr)).rz;
    }

    public static void tagDatumTransformParameter_scale_set(long cPtr, tagDatumTransformParameter self, double value) {
        ((CoordinateData.Datum) block(cPtr)).scale = value;
    }

    public static double tagDatumTransformParameter_scale_get(long cPtr, tagDatumTransformParameter self) {
        return ((CoordinateData.Datum) block(cPtr)).scale;
    }

    public static void tagDatumTransformParameter_x0_set(long cPtr, tagDatumTransformParameter self, double value) {
        ((CoordinateData.Datum) block(cPtr)).x0 = value;
    }

    public static double tagDatumTransformParameter_x0_get(long cPtr, tagDatumTransformParameter self) {
        return ((CoordinateData.Datum) block(cPtr)).x0;
    }

    public static void tagDatumTransformParameter_y0_set(long cPtr, tagDatumTransformParameter self, double value) {
        ((CoordinateData.Datum) block(cPtr)).y0 = value;
    }

    public static double tagDatumTransformParameter_y0_get(long cPtr, tagDatumTransformParameter self) {
        return ((CoordinateData.Datum) block(cPtr)).y0;
    }

    public static void tagDatumTransformParameter_z0_set(long cPtr, tagDatumTransformParameter self, double value) {
        ((CoordinateData.Datum) block(cPtr)).z0 = value;
    }

    public static double tagDatumTransformParameter_z0_get(long cPtr, tagDatumTransformParameter self) {
        return ((CoordinateData.Datum) block(cPtr)).z0;
    }

    public static void tagDatumTransformParameter_set(long cPtr, tagDatumTransformParameter self, long other, tagDatumTransformParameter otherObject) {
        block(cPtr).copyFrom(block(other));
    }

    public static String tagDatumTransformParameter_toString(long cPtr, tagDatumTransformParameter self) {
        return ParameterText.datum((CoordinateData.Datum) block(cPtr));
    }

    public static boolean tagDatumTransformParameter_parseString(long cPtr, tagDatumTransformParameter self, String value) {
        return ParameterText.datum((CoordinateData.Datum) block(cPtr), value);
    }

    public static long new_tagHorizontalTransformParameter() {
        return register(new CoordinateData.Horizontal());
    }

    public static void delete_tagHorizontalTransformParameter(long cPtr) {
        unregister(cPtr);
    }

    public static void tagHorizontalTransformParameter_type_set(long cPtr, tagHorizontalTransformParameter self, int value) {
        ((CoordinateData.Horizontal) block(cPtr)).type = value;
    }

    public static int tagHorizontalTransformParameter_type_get(long cPtr, tagHorizontalTransformParameter self) {
        return ((CoordinateData.Horizontal) block(cPtr)).type;
    }

    public static void tagHorizontalTransformParameter_northOffset_set(long cPtr, tagHorizontalTransformParameter self, double value) {
        ((CoordinateData.Horizontal) block(cPtr)).northOffset = value;
    }

    public static double tagHorizontalTransformParameter_northOffset_get(long cPtr, tagHorizontalTransformParameter self) {
        return ((CoordinateData.Horizontal) block(cPtr)).northOffset;
    }

    public static void tagHorizontalTransformParameter_eastOffset_set(long cPtr, tagHorizontalTransformParameter self, double value) {
        ((CoordinateData.Horizontal) block(cPtr)).eastOffset = value;
    }

    public static double tagHorizontalTransformParameter_eastOffset_get(long cPtr, tagHorizontalTransformParameter self) {
        return ((CoordinateData.Horizontal) block(cPtr)).eastOffset;
    }

    public static void tagHorizontalTransformParameter_rotation_set(long cPtr, tagHorizontalTransformParameter self, double value) {
        ((CoordinateData.Horizontal) block(cPtr)).rotation = value;
    }

    public static double tagHorizontalTransformParameter_rotation_get(long cPtr, tagHorizontalTransformParameter self) {
        return ((CoordinateData.Horizontal) block(cPtr)).rotation;
    }

    public static void tagHorizontalTransformParameter_scale_set(long cPtr, tagHorizontalTransformParameter self, double value) {
        ((CoordinateData.Horizontal) block(cPtr)).scale = value;
    }

    public static double tagHorizontalTransformParameter_scale_get(long cPtr, tagHorizontalTransformParameter self) {
        return ((CoordinateData.Horizontal) block(cPtr)).scale;
    }

    public static void tagHorizontalTransformParameter_originNorth_set(long cPtr, tagHorizontalTransformParameter self, double value) {
        ((CoordinateData.Horizontal) block(cPtr)).originNorth = value;
    }

    public static double tagHorizontalTransformParameter_originNorth_get(long cPtr, tagHorizontalTransformParameter self) {
        return ((CoordinateData.Horizontal) block(cPtr)).originNorth;
    }

    public static void tagHorizontalTransformParameter_originEast_set(long cPtr, tagHorizontalTransformParameter self, double value) {
        ((CoordinateData.Horizontal) block(cPtr)).originEast = value;
    }

    public static double tagHorizontalTransformParameter_originEast_get(long cPtr, tagHorizontalTransformParameter self) {
        return ((CoordinateData.Horizontal) block(cPtr)).originEast;
    }

    public static void tagHorizontalTransformParameter_gridFile_set(long cPtr, tagHorizontalTransformParameter self, String value) {
        ((CoordinateData.Horizontal) block(cPtr)).gridFile = value;
    }

    public static String tagHorizontalTransformParameter_gridFile_get(long cPtr, tagHorizontalTransformParameter self) {
        return ((CoordinateData.Horizontal) block(cPtr)).gridFile;
    }

    public static void tagHorizontalTransformParameter_set(long cPtr, tagHorizontalTransformParameter self, long other, tagHorizontalTransformParameter otherObject) {
        block(cPtr).copyFrom(block(other));
    }

    public static String tagHorizontalTransformParameter_toString(long cPtr, tagHorizontalTransformParameter self) {
        return ParameterText.horizontal((CoordinateData.Horizontal) block(cPtr));
    }

    public static boolean tagHorizontalTransformParameter_parseString(long cPtr, tagHorizontalTransformParameter self, String value) {
        return ParameterText.horizontal((CoordinateData.Horizontal) block(cPtr), value);
    }

    public static long new_tagHeightFitParameter() {
        return register(new CoordinateData.HeightFit());
    }

    public static void delete_tagHeightFitParameter(long cPtr) {
        unregister(cPtr);
    }

    public static void tagHeightFitParameter_a0_set(long cPtr, tagHeightFitParameter self, double value) {
        ((CoordinateData.HeightFit) block(cPtr)).a0 = value;
    }

    public static double tagHeightFitParameter_a0_get(long cPtr, tagHeightFitParameter self) {
        return ((CoordinateData.HeightFit) block(cPtr)).a0;
    }

    public static void tagHeightFitParameter_a1_set(long cPtr, tagHeightFitParameter self, double value) {
        ((CoordinateData.HeightFit) block(cPtr)).a1 = value;
    }

    public static double tagHeightFitParameter_a1_get(long cPtr, tagHeightFitParameter self) {
        return ((CoordinateData.HeightFit) block(cPtr)).a1;
    }

    public static void tagHeightFitParameter_a2_set(long cPtr, tagHeightFitParameter self, double value) {
        ((CoordinateData.HeightFit) block(cPtr)).a2 = value;
    }

    public static double tagHeightFitParameter_a2_get(long cPtr, tagHeightFitParameter self) {
        return ((CoordinateData.HeightFit) block(cPtr)).a2;
    }

    public static void tagHeightFitParameter_a3_set(long cPtr, tagHeightFitParameter self, double value) {
        ((CoordinateData.HeightFit) block(cPtr)).a3 = value;
    }

    public static double tagHeightFitParameter_a3_get(long cPtr, tagHeightFitParameter self) {
        return ((CoordinateData.HeightFit) block(cPtr)).a3;
    }

    public static void tagHeightFitParameter_a4_set(long cPtr, tagHeightFitParameter self, double value) {
        ((CoordinateData.HeightFit) block(cPtr)).a4 = value;
    }

    public static double tagHeightFitParameter_a4_get(long cPtr, tagHeightFitParameter self) {
        return ((CoordinateData.HeightFit) block(cPtr)).a4;
    }

    public static void tagHeightFitParameter_a5_set(long cPtr, tagHeightFitParameter self, double value) {
        ((CoordinateData.HeightFit) block(cPtr)).a5 = value;
    }

    public static double tagHeightFitParameter_a5_get(long cPtr, tagHeightFitParameter self) {
        return ((CoordinateData.HeightFit) block(cPtr)).a5;
    }

    public static void tagHeightFitParameter_originNorth_set(long cPtr, tagHeightFitParameter self, double value) {
        ((CoordinateData.HeightFit) block(cPtr)).originNorth = value;
    }

    public static double tagHeightFitParameter_originNorth_get(long cPtr, tagHeightFitParameter self) {
        return ((CoordinateData.HeightFit) block(cPtr)).originNorth;
    }

    public static void tagHeightFitParameter_originEast_set(long cPtr, tagHeightFitParameter self, double value) {
        ((CoordinateData.HeightFit) block(cPtr)).originEast = value;
    }

    public static double tagHeightFitParameter_originEast_get(long cPtr, tagHeightFitParameter self) {
        return ((CoordinateData.HeightFit) block(cPtr)).originEast;
    }

    public static void tagHeightFitParameter_set(long cPtr, tagHeightFitParameter self, long other, tagHeightFitParameter otherObject) {
        block(cPtr).copyFrom(block(other));
    }

    public static long new_tagVerticalBalancingParameter() {
        return register(new CoordinateData.Balancing());
    }

    public static void delete_tagVerticalBalancingParameter(long cPtr) {
        unregister(cPtr);
    }

    public static void tagVerticalBalancingParameter_dh_set(long cPtr, tagVerticalBalancingParameter self, double value) {
        ((CoordinateData.Balancing) block(cPtr)).dh = value;
    }

    public static double tagVerticalBalancingParameter_dh_get(long cPtr, tagVerticalBalancingParameter self) {
        return ((CoordinateData.Balancing) block(cPtr)).dh;
    }

    public static void tagVerticalBalancingParameter_northSlope_set(long cPtr, tagVerticalBalancingParameter self, double value) {
        ((CoordinateData.Balancing) block(cPtr)).northSlope = value;
    }

    public static double tagVerticalBalancingParameter_northSlope_get(long cPtr, tagVerticalBalancingParameter self) {
        return ((CoordinateData.Balancing) block(cPtr)).northSlope;
    }

    public static void tagVerticalBalancingParameter_eastSlope_set(long cPtr, tagVerticalBalancingParameter self, double value) {
        ((CoordinateData.Balancing) block(cPtr)).eastSlope = value;
    }

    public static double tagVerticalBalancingParameter_eastSlope_get(long cPtr, tagVerticalBalancingParameter self) {
        return ((CoordinateData.Balancing) block(cPtr)).eastSlope;
    }

    public static void tagVerticalBalancingParameter_originNorth_set(long cPtr, tagVerticalBalancingParameter self, double value) {
        ((CoordinateData.Balancing) block(cPtr)).originNorth = value;
    }

    public static double tagVerticalBalancingParameter_originNorth_get(long cPtr, tagVerticalBalancingParameter self) {
        return ((CoordinateData.Balancing) block(cPtr)).originNorth;
    }

    public static void tagVerticalBalancingParameter_originEast_set(long cPtr, tagVerticalBalancingParameter self, double value) {
        ((CoordinateData.Balancing) block(cPtr)).originEast = value;
    }

    public static double tagVerticalBalancingParameter_originEast_get(long cPtr, tagVerticalBalancingParameter self) {
        return ((CoordinateData.Balancing) block(cPtr)).originEast;
    }

    public static void tagVerticalBalancingParameter_set(long cPtr, tagVerticalBalancingParameter self, long other, tagVerticalBalancingParameter otherObject) {
        block(cPtr).copyFrom(block(other));
    }

    public static long new_tagVerticalTransformParameter() {
        return register(new CoordinateData.Vertical());
    }

    public static void delete_tagVerticalTransformParameter(long cPtr) {
        unregister(cPtr);
    }

    public static void tagVerticalTransformParameter_mode_set(long cPtr, tagVerticalTransformParameter self, int value) {
        ((CoordinateData.Vertical) block(cPtr)).mode = value;
    }

    public static int tagVerticalTransformParameter_mode_get(long cPtr, tagVerticalTransformParameter self) {
        return ((CoordinateData.Vertical) block(cPtr)).mode;
    }

    public static void tagVerticalTransformParameter_geoidFile_set(long cPtr, tagVerticalTransformParameter self, String value) {
        ((CoordinateData.Vertical) block(cPtr)).geoidFile = value;
    }

    public static String tagVerticalTransformParameter_geoidFile_get(long cPtr, tagVerticalTransformParameter self) {
        return ((CoordinateData.Vertical) block(cPtr)).geoidFile;
    }

    public static void tagVerticalTransformParameter_geoidMode_set(long cPtr, tagVerticalTransformParameter self, int value) {
        ((CoordinateData.Vertical) block(cPtr)).geoidMode = value;
    }

    public static int tagVerticalTransformParameter_geoidMode_get(long cPtr, tagVerticalTransformParameter self) {
        return ((CoordinateData.Vertical) block(cPtr)).geoidMode;
    }

    public static void tagVerticalTransformParameter_heightFit_set(long cPtr, tagVerticalTransformParameter self, long value, tagHeightFitParameter valueObject) {
        ((CoordinateData.Vertical) block(cPtr)).heightFit.copyFrom(block(value));
    }

    public static long tagVerticalTransformParameter_heightFit_get(long cPtr, tagVerticalTransformParameter self) {
        return ((CoordinateData.Vertical) block(cPtr)).heightFit.handle;
    }

    public static void tagVerticalTransformParameter_verBalancing_set(long cPtr, tagVerticalTransformParameter self, long value, tagVerticalBalancingParameter valueObject) {
        ((CoordinateData.Vertical) block(cPtr)).verBalancing.copyFrom(block(value));
    }

    public static long tagVerticalTransformParameter_verBalancing_get(long cPtr, tagVerticalTransformParameter self) {
        return ((CoordinateData.Vertical) block(cPtr)).verBalancing.handle;
    }

    public static String tagVerticalTransformParameter_toString(long cPtr, tagVerticalTransformParameter self) {
        return ParameterText.vertical((CoordinateData.Vertical) block(cPtr));
    }

    public static boolean tagVerticalTransformParameter_parseString(long cPtr, tagVerticalTransformParameter self, String value) {
        return ParameterText.vertical((CoordinateData.Vertical) block(cPtr), value);
    }

    public static void tagVerticalTransformParameter_set(long cPtr, tagVerticalTransformParameter self, long other, tagVerticalTransformParameter otherObject) {
        block(cPtr).copyFrom(block(other));
    }

    public static long new_tagItrfParameter() {
        return register(new CoordinateData.Itrf());
    }

    public static void delete_tagItrfParameter(long cPtr) {
        unregister(cPtr);
    }

    public static void tagItrfParameter_type_set(long cPtr, tagItrfParameter self, int value) {
        ((CoordinateData.Itrf) block(cPtr)).type = value;
    }

    public static int tagItrfParameter_type_get(long cPtr, tagItrfParameter self) {
        return ((CoordinateData.Itrf) block(cPtr)).type;
    }

    public static void tagItrfParameter_epoch_set(long cPtr, tagItrfParameter self, double value) {
        ((CoordinateData.Itrf) block(cPtr)).epoch = value;
    }

    public static double tagItrfParameter_epoch_get(long cPtr, tagItrfParameter self) {
        return ((CoordinateData.Itrf) block(cPtr)).epoch;
    }

    public static void tagItrfParameter_velocityX_set(long cPtr, tagItrfParameter self, double value) {
        ((CoordinateData.Itrf) block(cPtr)).velocityX = value;
    }

    public static double tagItrfParameter_velocityX_get(long cPtr, tagItrfParameter self) {
        return ((CoordinateData.Itrf) block(cPtr)).velocityX;
    }

    public static void tagItrfParameter_velocityY_set(long cPtr, tagItrfParameter self, double value) {
        ((CoordinateData.Itrf) block(cPtr)).velocityY = value;
    }

    public static double tagItrfParameter_velocityY_get(long cPtr, tagItrfParameter self) {
        return ((CoordinateData.Itrf) block(cPtr)).velocityY;
    }

    public static void tagItrfParameter_velocityZ_set(long cPtr, tagItrfParameter self, double value) {
        ((CoordinateData.Itrf) block(cPtr)).velocityZ = value;
    }

    public static double tagItrfParameter_velocityZ_get(long cPtr, tagItrfParameter self) {
        return ((CoordinateData.Itrf) block(cPtr)).velocityZ;
    }

    public static void tagItrfParameter_inputVelocity_set(long cPtr, tagItrfParameter self, boolean value) {
        ((CoordinateData.Itrf) block(cPtr)).inputVelocity = value;
    }

    public static boolean tagItrfParameter_inputVelocity_get(long cPtr, tagItrfParameter self) {
        return ((CoordinateData.Itrf) block(cPtr)).inputVelocity;
    }

    public static void tagItrfParameter_set(long cPtr, tagItrfParameter self, long other, tagItrfParameter otherObject) {
        block(cPtr).copyFrom(block(other));
    }

    public static String tagItrfParameter_toString(long cPtr, tagItrfParameter self) {
        return ParameterText.itrf((CoordinateData.Itrf) block(cPtr));
    }

    public static boolean tagItrfParameter_parseString(long cPtr, tagItrfParameter self, String value) {
        return ParameterText.itrf((CoordinateData.Itrf) block(cPtr), value);
    }

    public static long new_tagCorrectParameter() {
        return register(new CoordinateData.Correct());
    }

    public static void delete_tagCorrectParameter(long cPtr) {
        unregister(cPtr);
    }

    public static void tagCorrectParameter_north_set(long cPtr, tagCorrectParameter self, double value) {
        ((CoordinateData.Correct) block(cPtr)).north = value;
    }

    public static double tagCorrectParameter_north_get(long cPtr, tagCorrectParameter self) {
        return ((CoordinateData.Correct) block(cPtr)).north;
    }

    public static void tagCorrectParameter_east_set(long cPtr, tagCorrectParameter self, double value) {
        ((CoordinateData.Correct) block(cPtr)).east = value;
    }

    public static double tagCorrectParameter_east_get(long cPtr, tagCorrectParameter self) {
        return ((CoordinateData.Correct) block(cPtr)).east;
    }

    public static void tagCorrectParameter_height_set(long cPtr, tagCorrectParameter self, double value) {
        ((CoordinateData.Correct) block(cPtr)).height = value;
    }

    public static double tagCorrectParameter_height_get(long cPtr, tagCorrectParameter self) {
        return ((CoordinateData.Correct) block(cPtr)).height;
    }

    public static void tagCorrectParameter_set(long cPtr, tagCorrectParameter self, long other, tagCorrectParameter otherObject) {
        block(cPtr).copyFrom(block(other));
    }

    public static String tagCorrectParameter_toString(long cPtr, tagCorrectParameter self) {
        return ParameterText.correct((CoordinateData.Correct) block(cPtr));
    }

    public static boolean tagCorrectParameter_parseString(long cPtr, tagCorrectParameter self, String value) {
        return ParameterText.correct((CoordinateData.Correct) block(cPtr), value);
    }

    public static boolean tagCorrectParameter_isValid(long cPtr, tagCorrectParameter self) {
        CoordinateData.Correct c = (CoordinateData.Correct) block(cPtr);
        return c.north != 0 || c.east != 0 || c.height != 0;
    }

    public static long new_tagCoordinateSystemParameter() {
        return register(new CoordinateData.CoordSystem());
    }

    public static void delete_tagCoordinateSystemParameter(long cPtr) {
        unregister(cPtr);
    }

    public static void tagCoordinateSystemParameter_id_set(long cPtr, tagCoordinateSystemParameter self, int value) {
        ((CoordinateData.CoordSystem) block(cPtr)).id = value;
    }

    public static int tagCoordinateSystemParameter_id_get(long cPtr, tagCoordinateSystemParameter self) {
        return ((CoordinateData.CoordSystem) block(cPtr)).id;
    }

    public static void tagCoordinateSystemParameter_name_set(long cPtr, tagCoordinateSystemParameter self, String value) {
        ((CoordinateData.CoordSystem) block(cPtr)).name = value;
    }

    public static String tagCoordinateSystemParameter_name_get(long cPtr, tagCoordinateSystemParameter self) {
        return ((CoordinateData.CoordSystem) block(cPtr)).name;
    }

    public static void tagCoordinateSystemParameter_country_set(long cPtr, tagCoordinateSystemParameter self, String value) {
        ((CoordinateData.CoordSystem) block(cPtr)).country = value;
    }

    public static String tagCoordinateSystemParameter_country_get(long cPtr, tagCoordinateSystemParameter self) {
        return ((CoordinateData.CoordSystem) block(cPtr)).country;
    }

    public static void tagCoordinateSystemParameter_projectionName_set(long cPtr, tagCoordinateSystemParameter self, String value) {
        ((CoordinateData.CoordSystem) block(cPtr)).projectionName = value;
    }

    public static String tagCoordinateSystemParameter_projectionName_get(long cPtr, tagCoordinateSystemParameter self) {
        return ((CoordinateData.CoordSystem) block(cPtr)).projectionName;
    }

    public static void tagCoordinateSystemParameter_ellipsoidParameter_set(long cPtr, tagCoordinateSystemParameter self, long value, tagEllipsoidParameter valueObject) {
        ((CoordinateData.CoordSystem) block(cPtr)).ellipsoidParameter.copyFrom(block(value));
    }

    public static long tagCoordinateSystemParameter_ellipsoidParameter_get(long cPtr, tagCoordinateSystemParameter self) {
        return ((CoordinateData.CoordSystem) block(cPtr)).ellipsoidParameter.handle;
    }

    public static void tagCoordinateSystemParameter_projectParameter_set(long cPtr, tagCoordinateSystemParameter self, long value, tagProjectParameter valueObject) {
        ((CoordinateData.CoordSystem) block(cPtr)).projectParameter.copyFrom(block(value));
    }

    public static long tagCoordinateSystemParameter_projectParameter_get(long cPtr, tagCoordinateSystemParameter self) {
        return ((CoordinateData.CoordSystem) block(cPtr)).projectParameter.handle;
    }

    public static void tagCoordinateSystemParameter_datumParameter_set(long cPtr, tagCoordinateSystemParameter self, long value, tagDatumTransformParameter valueObject) {
        ((CoordinateData.CoordSystem) block(cPtr)).datumParameter.copyFrom(block(value));
    }

    public static long tagCoordinateSystemParameter_datumParameter_get(long cPtr, tagCoordinateSystemParameter self) {
        return ((CoordinateData.CoordSystem) block(cPtr)).datumParameter.handle;
    }

    public static void tagCoordinateSystemParameter_horizontalParameter_set(long cPtr, tagCoordinateSystemParameter self, long value, tagHorizontalTransformParameter valueObject) {
        ((CoordinateData.CoordSystem) block(cPtr)).horizontalParameter.copyFrom(block(value));
    }

    public static long tagCoordinateSystemParameter_horizontalParameter_get(long cPtr, tagCoordinateSystemParameter self) {
        return ((CoordinateData.CoordSystem) block(cPtr)).horizontalParameter.handle;
    }

    public static void tagCoordinateSystemParameter_verticalParameter_set(long cPtr, tagCoordinateSystemParameter self, long value, tagVerticalTransformParameter valueObject) {
        ((CoordinateData.CoordSystem) block(cPtr)).verticalParameter.copyFrom(block(value));
    }

    public static long tagCoordinateSystemParameter_verticalParameter_get(long cPtr, tagCoordinateSystemParameter self) {
        return ((CoordinateData.CoordSystem) block(cPtr)).verticalParameter.handle;
    }

    public static void tagCoordinateSystemParameter_correctParameter_set(long cPtr, tagCoordinateSystemParameter self, long value, tagCorrectParameter valueObject) {
        ((CoordinateData.CoordSystem) block(cPtr)).correctParameter.copyFrom(block(value));
    }

    public static long tagCoordinateSystemParameter_correctParameter_get(long cPtr, tagCoordinateSystemParameter self) {
        return ((CoordinateData.CoordSystem) block(cPtr)).correctParameter.handle;
    }

    public static void tagCoordinateSystemParameter_itrfParameter_set(long cPtr, tagCoordinateSystemParameter self, long value, tagItrfParameter valueObject) {
        ((CoordinateData.CoordSystem) block(cPtr)).itrfParameter.copyFrom(block(value));
    }

    public static long tagCoordinateSystemParameter_itrfParameter_get(long cPtr, tagCoordinateSystemParameter self) {
        return ((CoordinateData.CoordSystem) block(cPtr)).itrfParameter.handle;
    }

    public static void tagCoordinateSystemParameter_set(long cPtr, tagCoordinateSystemParameter self, long other, tagCoordinateSystemParameter otherObject) {
        block(cPtr).copyFrom(block(other));
    }

    public static String tagCoordinateSystemParameter_toString(long cPtr, tagCoordinateSystemParameter self) {
        return ParameterText.system((CoordinateData.CoordSystem) block(cPtr));
    }

    public static boolean tagCoordinateSystemParameter_fromString(long cPtr, tagCoordinateSystemParameter self, String value) {
        return ParameterText.system((CoordinateData.CoordSystem) block(cPtr), value);
    }

    public static boolean tagCoordinateSystemParameter_isValid(long cPtr, tagCoordinateSystemParameter self) {
        return ((CoordinateData.CoordSystem) block(cPtr)).ellipsoidParameter.semiMajorAxis > 0;
    }

    public static long new_tagRTCM1023GridParam() {
        return register(new CoordinateData.RtcmGrid());
    }

    public static void delete_tagRTCM1023GridParam(long cPtr) {
        unregister(cPtr);
    }

    public static void tagRTCM1023GridParam_latitudeOffset_set(long cPtr, tagRTCM1023GridParam self, double value) {
        ((CoordinateData.RtcmGrid) block(cPtr)).latitudeOffset = value;
    }

    public static double tagRTCM1023GridParam_latitudeOffset_get(long cPtr, tagRTCM1023GridParam self) {
        return ((CoordinateData.RtcmGrid) block(cPtr)).latitudeOffset;
    }

    public static void tagRTCM1023GridParam_longitudeOffset_set(long cPtr, tagRTCM1023GridParam self, double value) {
        ((CoordinateData.RtcmGrid) block(cPtr)).longitudeOffset = value;
    }

    public static double tagRTCM1023GridParam_longitudeOffset_get(long cPtr, tagRTCM1023GridParam self) {
        return ((CoordinateData.RtcmGrid) block(cPtr)).longitudeOffset;
    }

    public static void tagRTCM1023GridParam_heightOffset_set(long cPtr, tagRTCM1023GridParam self, double value) {
        ((CoordinateData.RtcmGrid) block(cPtr)).heightOffset = value;
    }

    public static double tagRTCM1023GridParam_heightOffset_get(long cPtr, tagRTCM1023GridParam self) {
        return ((CoordinateData.RtcmGrid) block(cPtr)).heightOffset;
    }

    public static void tagRTCM1023GridParam_set(long cPtr, tagRTCM1023GridParam self, long other, tagRTCM1023GridParam otherObject) {
        block(cPtr).copyFrom(block(other));
    }

    public static long new_tagRtcmCoordinateSystemParameter() {
        return register(new CoordinateData.RtcmSystem());
    }

    public static void delete_tagRtcmCoordinateSystemParameter(long cPtr) {
        unregister(cPtr);
    }

    public static void tagRtcmCoordinateSystemParameter_mode_set(long cPtr, tagRtcmCoordinateSystemParameter self, int value) {
        ((CoordinateData.RtcmSystem) block(cPtr)).mode = value;
    }

    public static int tagRtcmCoordinateSystemParameter_mode_get(long cPtr, tagRtcmCoordinateSystemParameter self) {
        return ((CoordinateData.RtcmSystem) block(cPtr)).mode;
    }

    public static void tagRtcmCoordinateSystemParameter_datumParam_set(long cPtr, tagRtcmCoordinateSystemParameter self, long value, tagDatumTransformParameter valueObject) {
        ((CoordinateData.RtcmSystem) block(cPtr)).datumParam.copyFrom(block(value));
    }

    public static long tagRtcmCoordinateSystemParameter_datumParam_get(long cPtr, tagRtcmCoordinateSystemParameter self) {
        return ((CoordinateData.RtcmSystem) block(cPtr)).datumParam.handle;
    }

    public static void tagRtcmCoordinateSystemParameter_srcEllipsoidParam_set(long cPtr, tagRtcmCoordinateSystemParameter self, long value, tagEllipsoidParameter valueObject) {
        ((CoordinateData.RtcmSystem) block(cPtr)).srcEllipsoidParam.copyFrom(block(value));
    }

    public static long tagRtcmCoordinateSystemParameter_srcEllipsoidParam_get(long cPtr, tagRtcmCoordinateSystemParameter self) {
        return ((CoordinateData.RtcmSystem) block(cPtr)).srcEllipsoidParam.handle;
    }

    public static void tagRtcmCoordinateSystemParameter_targetEllipsoidParam_set(long cPtr, tagRtcmCoordinateSystemParameter self, long value, tagEllipsoidParameter valueObject) {
        ((CoordinateData.RtcmSystem) block(cPtr)).targetEllipsoidParam.copyFrom(block(value));
    }

    public static long tagRtcmCoordinateSystemParameter_targetEllipsoidParam_get(long cPtr, tagRtcmCoordinateSystemParameter self) {
        return ((CoordinateData.RtcmSystem) block(cPtr)).targetEllipsoidParam.handle;
    }

    public static void tagRtcmCoordinateSystemParameter_projectParam_set(long cPtr, tagRtcmCoordinateSystemParameter self, long value, tagProjectParameter valueObject) {
        ((CoordinateData.RtcmSystem) block(cPtr)).projectParam.copyFrom(block(value));
    }

    public static long tagRtcmCoordinateSystemParameter_projectParam_get(long cPtr, tagRtcmCoordinateSystemParameter self) {
        return ((CoordinateData.RtcmSystem) block(cPtr)).projectParam.handle;
    }

    public static void tagRtcmCoordinateSystemParameter_gridParam_set(long cPtr, tagRtcmCoordinateSystemParameter self, long value, tagRTCM1023GridParam valueObject) {
        ((CoordinateData.RtcmSystem) block(cPtr)).gridParam.copyFrom(block(value));
    }

    public static long tagRtcmCoordinateSystemParameter_gridParam_get(long cPtr, tagRtcmCoordinateSystemParameter self) {
        return ((CoordinateData.RtcmSystem) block(cPtr)).gridParam.handle;
    }

    public static void tagRtcmCoordinateSystemParameter_heightFit_set(long cPtr, tagRtcmCoordinateSystemParameter self, long value, tagHeightFitParameter valueObject) {
        ((CoordinateData.RtcmSystem) block(cPtr)).heightFit.copyFrom(block(value));
    }

    public static long tagRtcmCoordinateSystemParameter_heightFit_get(long cPtr, tagRtcmCoordinateSystemParameter self) {
        return ((CoordinateData.RtcmSystem) block(cPtr)).heightFit.handle;
    }

    public static void tagRtcmCoordinateSystemParameter_verBalancing_set(long cPtr, tagRtcmCoordinateSystemParameter self, long value, tagVerticalBalancingParameter valueObject) {
        ((CoordinateData.RtcmSystem) block(cPtr)).verBalancing.copyFrom(block(value));
    }

    public static long tagRtcmCoordinateSystemParameter_verBalancing_get(long cPtr, tagRtcmCoordinateSystemParameter self) {
        return ((CoordinateData.RtcmSystem) block(cPtr)).verBalancing.handle;
    }

    public static void tagRtcmCoordinateSystemParameter_useProjectRtcm_set(long cPtr, tagRtcmCoordinateSystemParameter self, boolean value) {
        ((CoordinateData.RtcmSystem) block(cPtr)).useProjectRtcm = value;
    }

    public static boolean tagRtcmCoordinateSystemParameter_useProjectRtcm_get(long cPtr, tagRtcmCoordinateSystemParameter self) {
        return ((CoordinateData.RtcmSystem) block(cPtr)).useProjectRtcm;
    }

    public static void tagRtcmCoordinateSystemParameter_useGridRtcm_set(long cPtr, tagRtcmCoordinateSystemParameter self, boolean value) {
        ((CoordinateData.RtcmSystem) block(cPtr)).useGridRtcm = value;
    }

    public static boolean tagRtcmCoordinateSystemParameter_useGridRtcm_get(long cPtr, tagRtcmCoordinateSystemParameter self) {
        return ((CoordinateData.RtcmSystem) block(cPtr)).useGridRtcm;
    }

    public static void tagRtcmCoordinateSystemParameter_useTargetEllipsoidRtcm_set(long cPtr, tagRtcmCoordinateSystemParameter self, boolean value) {
        ((CoordinateData.RtcmSystem) block(cPtr)).useTargetEllipsoidRtcm = value;
    }

    public static boolean tagRtcmCoordinateSystemParameter_useTargetEllipsoidRtcm_get(long cPtr, tagRtcmCoordinateSystemParameter self) {
        return ((CoordinateData.RtcmSystem) block(cPtr)).useTargetEllipsoidRtcm;
    }

    public static void tagRtcmCoordinateSystemParameter_useSrcEllipsoidRtcm_set(long cPtr, tagRtcmCoordinateSystemParameter self, boolean value) {
        ((CoordinateData.RtcmSystem) block(cPtr)).useSrcEllipsoidRtcm = value;
    }

    public static boolean tagRtcmCoordinateSystemParameter_useSrcEllipsoidRtcm_get(long cPtr, tagRtcmCoordinateSystemParameter self) {
        return ((CoordinateData.RtcmSystem) block(cPtr)).useSrcEllipsoidRtcm;
    }

    public static void tagRtcmCoordinateSystemParameter_useServenRtcm_set(long cPtr, tagRtcmCoordinateSystemParameter self, boolean value) {
        ((CoordinateData.RtcmSystem) block(cPtr)).useServenRtcm = value;
    }

    public static boolean tagRtcmCoordinateSystemParameter_useServenRtcm_get(long cPtr, tagRtcmCoordinateSystemParameter self) {
        return ((CoordinateData.RtcmSystem) block(cPtr)).useServenRtcm;
    }

    public static void tagRtcmCoordinateSystemParameter_projectVaild_set(long cPtr, tagRtcmCoordinateSystemParameter self, boolean value) {
        ((CoordinateData.RtcmSystem) block(cPtr)).projectVaild = value;
    }

    public static boolean tagRtcmCoordinateSystemParameter_projectVaild_get(long cPtr, tagRtcmCoordinateSystemParameter self) {
        return ((CoordinateData.RtcmSystem) block(cPtr)).projectVaild;
    }

    public static void tagRtcmCoordinateSystemParameter_gridVaild_set(long cPtr, tagRtcmCoordinateSystemParameter self, boolean value) {
        ((CoordinateData.RtcmSystem) block(cPtr)).gridVaild = value;
    }

    public static boolean tagRtcmCoordinateSystemParameter_gridVaild_get(long cPtr, tagRtcmCoordinateSystemParameter self) {
        return ((CoordinateData.RtcmSystem) block(cPtr)).gridVaild;
    }

    public static void tagRtcmCoordinateSystemParameter_targetEllipsoidVaild_set(long cPtr, tagRtcmCoordinateSystemParameter self, boolean value) {
        ((CoordinateData.RtcmSystem) block(cPtr)).targetEllipsoidVaild = value;
    }

    public static boolean tagRtcmCoordinateSystemParameter_targetEllipsoidVaild_get(long cPtr, tagRtcmCoordinateSystemParameter self) {
        return ((CoordinateData.RtcmSystem) block(cPtr)).targetEllipsoidVaild;
    }

    public static void tagRtcmCoordinateSystemParameter_srcEllipsoidVaild_set(long cPtr, tagRtcmCoordinateSystemParameter self, boolean value) {
        ((CoordinateData.RtcmSystem) block(cPtr)).srcEllipsoidVaild = value;
    }

    public static boolean tagRtcmCoordinateSystemParameter_srcEllipsoidVaild_get(long cPtr, tagRtcmCoordinateSystemParameter self) {
        return ((CoordinateData.RtcmSystem) block(cPtr)).srcEllipsoidVaild;
    }

    public static void tagRtcmCoordinateSystemParameter_servenVaild_set(long cPtr, tagRtcmCoordinateSystemParameter self, boolean value) {
        ((CoordinateData.RtcmSystem) block(cPtr)).servenVaild = value;
    }

    public static boolean tagRtcmCoordinateSystemParameter_servenVaild_get(long cPtr, tagRtcmCoordinateSystemParameter self) {
        return ((CoordinateData.RtcmSystem) block(cPtr)).servenVaild;
    }

    public static void tagRtcmCoordinateSystemParameter_strGridFile_set(long cPtr, tagRtcmCoordinateSystemParameter self, String value) {
        ((CoordinateData.RtcmSystem) block(cPtr)).strGridFile = value;
    }

    public static String tagRtcmCoordinateSystemParameter_strGridFile_get(long cPtr, tagRtcmCoordinateSystemParameter self) {
        return ((CoordinateData.RtcmSystem) block(cPtr)).strGridFile;
    }

    public static void tagRtcmCoordinateSystemParameter_strGeoidFile_set(long cPtr, tagRtcmCoordinateSystemParameter self, String value) {
        ((CoordinateData.RtcmSystem) block(cPtr)).strGeoidFile = value;
    }

    public static String tagRtcmCoordinateSystemParameter_strGeoidFile_get(long cPtr, tagRtcmCoordinateSystemParameter self) {
        return ((CoordinateData.RtcmSystem) block(cPtr)).strGeoidFile;
    }

    public static String tagRtcmCoordinateSystemParameter_toString(long cPtr, tagRtcmCoordinateSystemParameter self) {
        return ParameterText.rtcm((CoordinateData.RtcmSystem) block(cPtr));
    }

    public static boolean tagRtcmCoordinateSystemParameter_parseString(long cPtr, tagRtcmCoordinateSystemParameter self, String value) {
        return ParameterText.rtcm((CoordinateData.RtcmSystem) block(cPtr), value);
    }

    public static void tagRtcmCoordinateSystemParameter_set(long cPtr, tagRtcmCoordinateSystemParameter self, long other, tagRtcmCoordinateSystemParameter otherObject) {
        block(cPtr).copyFrom(block(other));
    }

    /** Valid once the projection and the target ellipsoid have been received. */
    public static boolean tagRtcmCoordinateSystemParameter_isVaild(long cPtr, tagRtcmCoordinateSystemParameter self) {
        CoordinateData.RtcmSystem s = (CoordinateData.RtcmSystem) block(cPtr);
        return s.projectVaild && s.targetEllipsoidVaild;
    }

    public static long new_tagControlPointItem() {
        return register(new CoordinateData.ControlPoint());
    }

    public static void delete_tagControlPointItem(long cPtr) {
        unregister(cPtr);
    }

    public static void tagControlPointItem_name_set(long cPtr, tagControlPointItem self, String value) {
        ((CoordinateData.ControlPoint) block(cPtr)).name = value;
    }

    public static String tagControlPointItem_name_get(long cPtr, tagControlPointItem self) {
        return ((CoordinateData.ControlPoint) block(cPtr)).name;
    }

    public static void tagControlPointItem_globalLatitude_set(long cPtr, tagControlPointItem self, double value) {
        ((CoordinateData.ControlPoint) block(cPtr)).globalLatitude = value;
    }

    public static double tagControlPointItem_globalLatitude_get(long cPtr, tagControlPointItem self) {
        return ((CoordinateData.ControlPoint) block(cPtr)).globalLatitude;
    }

    public static void tagControlPointItem_globalLongitude_set(long cPtr, tagControlPointItem self, double value) {
        ((CoordinateData.ControlPoint) block(cPtr)).globalLongitude = value;
    }

    public static double tagControlPointItem_globalLongitude_get(long cPtr, tagControlPointItem self) {
        return ((CoordinateData.ControlPoint) block(cPtr)).globalLongitude;
    }

    public static void tagControlPointItem_globalHeight_set(long cPtr, tagControlPointItem self, double value) {
        ((CoordinateData.ControlPoint) block(cPtr)).globalHeight = value;
    }

    public static double tagControlPointItem_globalHeight_get(long cPtr, tagControlPointItem self) {
        return ((CoordinateData.ControlPoint) block(cPtr)).globalHeight;
    }

    public static void tagControlPointItem_localNorth_set(long cPtr, tagControlPointItem self, double value) {
        ((CoordinateData.ControlPoint) block(cPtr)).localNorth = value;
    }

    public static double tagControlPointItem_localNorth_get(long cPtr, tagControlPointItem self) {
        return ((CoordinateData.ControlPoint) block(cPtr)).localNorth;
    }

    public static void tagControlPointItem_localEast_set(long cPtr, tagControlPointItem self, double value) {
        ((CoordinateData.ControlPoint) block(cPtr)).localEast = value;
    }

    public static double tagControlPointItem_localEast_get(long cPtr, tagControlPointItem self) {
        return ((CoordinateData.ControlPoint) block(cPtr)).localEast;
    }

    public static void tagControlPointItem_localHeight_set(long cPtr, tagControlPointItem self, double value) {
        ((CoordinateData.ControlPoint) block(cPtr)).localHeight = value;
    }

    public static double tagControlPointItem_localHeight_get(long cPtr, tagControlPointItem self) {
        return ((CoordinateData.ControlPoint) block(cPtr)).localHeight;
    }

    public static void tagControlPointItem_horizontalUsed_set(long cPtr, tagControlPointItem self, boolean value) {
        ((CoordinateData.ControlPoint) block(cPtr)).horizontalUsed = value;
    }

    public static boolean tagControlPointItem_horizontalUsed_get(long cPtr, tagControlPointItem self) {
        return ((CoordinateData.ControlPoint) block(cPtr)).horizontalUsed;
    }

    public static void tagControlPointItem_verticalUsed_set(long cPtr, tagControlPointItem self, boolean value) {
        ((CoordinateData.ControlPoint) block(cPtr)).verticalUsed = value;
    }

    public static boolean tagControlPointItem_verticalUsed_get(long cPtr, tagControlPointItem self) {
        return ((CoordinateData.ControlPoint) block(cPtr)).verticalUsed;
    }

    public static void tagControlPointItem_planeGnss_set(long cPtr, tagControlPointItem self, boolean value) {
        ((CoordinateData.ControlPoint) block(cPtr)).planeGnss = value;
    }

    public static boolean tagControlPointItem_planeGnss_get(long cPtr, tagControlPointItem self) {
        return ((CoordinateData.ControlPoint) block(cPtr)).planeGnss;
    }

    public static void tagControlPointItem_horizontalResidual_set(long cPtr, tagControlPointItem self, double value) {
        ((CoordinateData.ControlPoint) block(cPtr)).horizontalResidual = value;
    }

    public static double tagControlPointItem_horizontalResidual_get(long cPtr, tagControlPointItem self) {
        return ((CoordinateData.ControlPoint) block(cPtr)).horizontalResidual;
    }

    public static void tagControlPointItem_verticalResidual_set(long cPtr, tagControlPointItem self, double value) {
        ((CoordinateData.ControlPoint) block(cPtr)).verticalResidual = value;
    }

    public static double tagControlPointItem_verticalResidual_get(long cPtr, tagControlPointItem self) {
        return ((CoordinateData.ControlPoint) block(cPtr)).verticalResidual;
    }

    public static void tagControlPointItem_hrms_set(long cPtr, tagControlPointItem self, double value) {
        ((CoordinateData.ControlPoint) block(cPtr)).hrms = value;
    }

    public static double tagControlPointItem_hrms_get(long cPtr, tagControlPointItem self) {
        return ((CoordinateData.ControlPoint) block(cPtr)).hrms;
    }

    public static void tagControlPointItem_vrms_set(long cPtr, tagControlPointItem self, double value) {
        ((CoordinateData.ControlPoint) block(cPtr)).vrms = value;
    }

    public static double tagControlPointItem_vrms_get(long cPtr, tagControlPointItem self) {
        return ((CoordinateData.ControlPoint) block(cPtr)).vrms;
    }

    public static void tagControlPointItem_set(long cPtr, tagControlPointItem self, long other, tagControlPointItem otherObject) {
        block(cPtr).copyFrom(block(other));
    }

    public static String tagControlPointItem_toString(long cPtr, tagControlPointItem self) {
        return ParameterText.controlPoint((CoordinateData.ControlPoint) block(cPtr));
    }

    public static boolean tagControlPointItem_parseString(long cPtr, tagControlPointItem self, String value) {
        return ParameterText.controlPoint((CoordinateData.ControlPoint) block(cPtr), value);
    }

    public static long new_tagConvertCalculateParameter() {
        return register(new CoordinateData.CalculateConfig());
    }

    public static void delete_tagConvertCalculateParameter(long cPtr) {
        unregister(cPtr);
    }

    public static void tagConvertCalculateParameter_datumType_set(long cPtr, tagConvertCalculateParameter self, int value) {
        ((CoordinateData.CalculateConfig) block(cPtr)).datumType = value;
    }

    public static int tagConvertCalculateParameter_datumType_get(long cPtr, tagConvertCalculateParameter self) {
        return ((CoordinateData.CalculateConfig) block(cPtr)).datumType;
    }

    public static void tagConvertCalculateParameter_horizontalType_set(long cPtr, tagConvertCalculateParameter self, int value) {
        ((CoordinateData.CalculateConfig) block(cPtr)).horizontalType = value;
    }

    public static int tagConvertCalculateParameter_horizontalType_get(long cPtr, tagConvertCalculateParameter self) {
        return ((CoordinateData.CalculateConfig) block(cPtr)).horizontalType;
    }

    public static void tagConvertCalculateParameter_verticalType_set(long cPtr, tagConvertCalculateParameter self, int value) {
        ((CoordinateData.CalculateConfig) block(cPtr)).verticalType = value;
    }

    public static int tagConvertCalculateParameter_verticalType_get(long cPtr, tagConvertCalculateParameter self) {
        return ((CoordinateData.CalculateConfig) block(cPtr)).verticalType;
    }

    public static void tagConvertCalculateParameter_geoidFile_set(long cPtr, tagConvertCalculateParameter self, String value) {
        ((CoordinateData.CalculateConfig) block(cPtr)).geoidFile = value;
    }

    public static String tagConvertCalculateParameter_geoidFile_get(long cPtr, tagConvertCalculateParameter self) {
        return ((CoordinateData.CalculateConfig) block(cPtr)).geoidFile;
    }

    public static void tagConvertCalculateParameter_geoidMode_set(long cPtr, tagConvertCalculateParameter self, int value) {
        ((CoordinateData.CalculateConfig) block(cPtr)).geoidMode = value;
    }

    public static int tagConvertCalculateParameter_geoidMode_get(long cPtr, tagConvertCalculateParameter self) {
        return ((CoordinateData.CalculateConfig) block(cPtr)).geoidMode;
    }

    public static void tagConvertCalculateParameter_gridFile_set(long cPtr, tagConvertCalculateParameter self, String value) {
        ((CoordinateData.CalculateConfig) block(cPtr)).gridFile = value;
    }

    public static String tagConvertCalculateParameter_gridFile_get(long cPtr, tagConvertCalculateParameter self) {
        return ((CoordinateData.CalculateConfig) block(cPtr)).gridFile;
    }

    public static void tagConvertCalculateParameter_limitH_set(long cPtr, tagConvertCalculateParameter self, double value) {
        ((CoordinateData.CalculateConfig) block(cPtr)).limitH = value;
    }

    public static double tagConvertCalculateParameter_limitH_get(long cPtr, tagConvertCalculateParameter self) {
        return ((CoordinateData.CalculateConfig) block(cPtr)).limitH;
    }

    public static void tagConvertCalculateParameter_limitV_set(long cPtr, tagConvertCalculateParameter self, double value) {
        ((CoordinateData.CalculateConfig) block(cPtr)).limitV = value;
    }

    public static double tagConvertCalculateParameter_limitV_get(long cPtr, tagConvertCalculateParameter self) {
        return ((CoordinateData.CalculateConfig) block(cPtr)).limitV;
    }

    public static long new_tagGeoidHeader() {
        return register(new CoordinateData.GeoidHeader());
    }

    public static void delete_tagGeoidHeader(long cPtr) {
        unregister(cPtr);
    }

    public static void tagGeoidHeader_minNorth_set(long cPtr, tagGeoidHeader self, double value) {
        ((CoordinateData.GeoidHeader) block(cPtr)).minNorth = value;
    }

    public static double tagGeoidHeader_minNorth_get(long cPtr, tagGeoidHeader self) {
        return ((CoordinateData.GeoidHeader) block(cPtr)).minNorth;
    }

    public static void tagGeoidHeader_maxNorth_set(long cPtr, tagGeoidHeader self, double value) {
        ((CoordinateData.GeoidHeader) block(cPtr)).maxNorth = value;
    }

    public static double tagGeoidHeader_maxNorth_get(long cPtr, tagGeoidHeader self) {
        return ((CoordinateData.GeoidHeader) block(cPtr)).maxNorth;
    }

    public static void tagGeoidHeader_minEast_set(long cPtr, tagGeoidHeader self, double value) {
        ((CoordinateData.GeoidHeader) block(cPtr)).minEast = value;
    }

    public static double tagGeoidHeader_minEast_get(long cPtr, tagGeoidHeader self) {
        return ((CoordinateData.GeoidHeader) block(cPtr)).minEast;
    }

    public static void tagGeoidHeader_maxEast_set(long cPtr, tagGeoidHeader self, double value) {
        ((CoordinateData.GeoidHeader) block(cPtr)).maxEast = value;
    }

    public static double tagGeoidHeader_maxEast_get(long cPtr, tagGeoidHeader self) {
        return ((CoordinateData.GeoidHeader) block(cPtr)).maxEast;
    }

    public static void tagGeoidHeader_spacingNorth_set(long cPtr, tagGeoidHeader self, double value) {
        ((CoordinateData.GeoidHeader) block(cPtr)).spacingNorth = value;
    }

    public static double tagGeoidHeader_spacingNorth_get(long cPtr, tagGeoidHeader self) {
        return ((CoordinateData.GeoidHeader) block(cPtr)).spacingNorth;
    }

    public static void tagGeoidHeader_spacingEast_set(long cPtr, tagGeoidHeader self, double value) {
        ((CoordinateData.GeoidHeader) block(cPtr)).spacingEast = value;
    }

    public static double tagGeoidHeader_spacingEast_get(long cPtr, tagGeoidHeader self) {
        return ((CoordinateData.GeoidHeader) block(cPtr)).spacingEast;
    }

    public static void tagGeoidHeader_coordType_set(long cPtr, tagGeoidHeader self, int value) {
        ((CoordinateData.GeoidHeader) block(cPtr)).coordType = value;
    }

    public static int tagGeoidHeader_coordType_get(long cPtr, tagGeoidHeader self) {
        return ((CoordinateData.GeoidHeader) block(cPtr)).coordType;
    }

    public static long new_tagGridHeader() {
        return register(new CoordinateData.GridHeader());
    }

    public static void delete_tagGridHeader(long cPtr) {
        unregister(cPtr);
    }

    public static void tagGridHeader_minNorth_set(long cPtr, tagGridHeader self, double value) {
        ((CoordinateData.GridHeader) block(cPtr)).minNorth = value;
    }

    public static double tagGridHeader_minNorth_get(long cPtr, tagGridHeader self) {
        return ((CoordinateData.GridHeader) block(cPtr)).minNorth;
    }

    public static void tagGridHeader_maxNorth_set(long cPtr, tagGridHeader self, double value) {
        ((CoordinateData.GridHeader) block(cPtr)).maxNorth = value;
    }

    public static double tagGridHeader_maxNorth_get(long cPtr, tagGridHeader self) {
        return ((CoordinateData.GridHeader) block(cPtr)).maxNorth;
    }

    public static void tagGridHeader_minEast_set(long cPtr, tagGridHeader self, double value) {
        ((CoordinateData.GridHeader) block(cPtr)).minEast = value;
    }

    public static double tagGridHeader_minEast_get(long cPtr, tagGridHeader self) {
        return ((CoordinateData.GridHeader) block(cPtr)).minEast;
    }

    public static void tagGridHeader_maxEast_set(long cPtr, tagGridHeader self, double value) {
        ((CoordinateData.GridHeader) block(cPtr)).maxEast = value;
    }

    public static double tagGridHeader_maxEast_get(long cPtr, tagGridHeader self) {
        return ((CoordinateData.GridHeader) block(cPtr)).maxEast;
    }

    public static void tagGridHeader_spacingNorth_set(long cPtr, tagGridHeader self, double value) {
        ((CoordinateData.GridHeader) block(cPtr)).spacingNorth = value;
    }

    public static double tagGridHeader_spacingNorth_get(long cPtr, tagGridHeader self) {
        return ((CoordinateData.GridHeader) block(cPtr)).spacingNorth;
    }

    public static void tagGridHeader_spacingEast_set(long cPtr, tagGridHeader self, double value) {
        ((CoordinateData.GridHeader) block(cPtr)).spacingEast = value;
    }

    public static double tagGridHeader_spacingEast_get(long cPtr, tagGridHeader self) {
        return ((CoordinateData.GridHeader) block(cPtr)).spacingEast;
    }

    public static void tagGridHeader_gridType_set(long cPtr, tagGridHeader self, int value) {
        ((CoordinateData.GridHeader) block(cPtr)).gridType = value;
    }

    public static int tagGridHeader_gridType_get(long cPtr, tagGridHeader self) {
        return ((CoordinateData.GridHeader) block(cPtr)).gridType;
    }
}
