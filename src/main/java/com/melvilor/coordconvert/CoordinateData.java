package com.melvilor.coordconvert;

/**
 * The blocks the proxies point at: one class per struct, with public fields as in the C structs.
 * A struct member is an embedded block with its own handle, so a getter can hand out a view.
 */
final class CoordinateData
{
    private CoordinateData()
    {
    }

    abstract static class Block
    {
        private static final Block[] NONE = new Block[0];

        long handle;

        Block[] parts()
        {
            return NONE;
        }

        abstract void copyFrom(Block block);
    }

    static final class NEh extends Block {
        double north;
        double east;
        double height;
        @Override
        void copyFrom(Block block) {
            NEh o = (NEh) block;
            north = o.north;
            east = o.east;
            height = o.height;
        }
    }

    static final class BLH extends Block {
        double latitude;
        double longitude;
        double height;
        @Override
        void copyFrom(Block block) {
            BLH o = (BLH) block;
            latitude = o.latitude;
            longitude = o.longitude;
            height = o.height;
        }
    }

    static final class XYZ extends Block {
        double x;
        double y;
        double z;
        @Override
        void copyFrom(Block block) {
            XYZ o = (XYZ) block;
            x = o.x;
            y = o.y;
            z = o.z;
        }
    }

    static final class Ellipsoid extends Block {
        String name = "";
        double semiMajorAxis;
        double inverseFlattening;
        @Override
        void copyFrom(Block block) {
            Ellipsoid o = (Ellipsoid) block;
            name = o.name;
            semiMajorAxis = o.semiMajorAxis;
            inverseFlattening = o.inverseFlattening;
        }
    }

    static final class Projection extends Block {
        int projectType = 121;
        double centralMeridian;
        double falseNorthing;
        double falseEasting;
        double scale;
        double projectionHeight;
        double originLatitude;
        double standardParallel1;
        double standardParallel2;
        double azimuth;
        double gridAngle;
        int gridFileMode;
        int transDatRoVersion;
        double originLongitude;
        double pseudoStandardParallel;
        @Override
        void copyFrom(Block block) {
            Projection o = (Projection) block;
            projectType = o.projectType;
            centralMeridian = o.centralMeridian;
            falseNorthing = o.falseNorthing;
            falseEasting = o.falseEasting;
            scale = o.scale;
            projectionHeight = o.projectionHeight;
            originLatitude = o.originLatitude;
            standardParallel1 = o.standardParallel1;
            standardParallel2 = o.standardParallel2;
            azimuth = o.azimuth;
            gridAngle = o.gridAngle;
            gridFileMode = o.gridFileMode;
            transDatRoVersion = o.transDatRoVersion;
            originLongitude = o.originLongitude;
            pseudoStandardParallel = o.pseudoStandardParallel;
        }
    }

    static final class Datum extends Block {
        int type;
        double dx;
        double dy;
        double dz;
        double rx;
        double ry;
        double rz;
        double scale;
        double x0;
        double y0;
        double z0;
        @Override
        void copyFrom(Block block) {
            Datum o = (Datum) block;
            type = o.type;
            dx = o.dx;
            dy = o.dy;
            dz = o.dz;
            rx = o.rx;
            ry = o.ry;
            rz = o.rz;
            scale = o.scale;
            x0 = o.x0;
            y0 = o.y0;
            z0 = o.z0;
        }
    }

    static final class Horizontal extends Block {
        int type;
        double northOffset;
        double eastOffset;
        double rotation;
        double scale;
        double originNorth;
        double originEast;
        String gridFile = "";
        @Override
        void copyFrom(Block block) {
            Horizontal o = (Horizontal) block;
            type = o.type;
            northOffset = o.northOffset;
            eastOffset = o.eastOffset;
            rotation = o.rotation;
            scale = o.scale;
            originNorth = o.originNorth;
            originEast = o.originEast;
            gridFile = o.gridFile;
        }
    }

    static final class HeightFit extends Block {
        double a0;
        double a1;
        double a2;
        double a3;
        double a4;
        double a5;
        double originNorth;
        double originEast;
        @Override
        void copyFrom(Block block) {
            HeightFit o = (HeightFit) block;
            a0 = o.a0;
            a1 = o.a1;
            a2 = o.a2;
            a3 = o.a3;
            a4 = o.a4;
            a5 = o.a5;
            originNorth = o.originNorth;
            originEast = o.originEast;
        }
    }

    static final class Balancing extends Block {
        double dh;
        double northSlope;
        double eastSlope;
        double originNorth;
        double originEast;
        @Override
        void copyFrom(Block block) {
            Balancing o = (Balancing) block;
            dh = o.dh;
            northSlope = o.northSlope;
            eastSlope = o.eastSlope;
            originNorth = o.originNorth;
            originEast = o.originEast;
        }
    }

    static final class Vertical extends Block {
        int mode;
        String geoidFile = "";
        int geoidMode;
        final HeightFit heightFit = new HeightFit();
        final Balancing verBalancing = new Balancing();
        @Override
        Block[] parts() {
            return new Block[] { heightFit, verBalancing };
        }
        @Override
        void copyFrom(Block block) {
            Vertical o = (Vertical) block;
            mode = o.mode;
            geoidFile = o.geoidFile;
            geoidMode = o.geoidMode;
            heightFit.copyFrom(o.heightFit);
            verBalancing.copyFrom(o.verBalancing);
        }
    }

    static final class Itrf extends Block {
        int type;
        double epoch;
        double velocityX;
        double velocityY;
        double velocityZ;
        boolean inputVelocity;
        @Override
        void copyFrom(Block block) {
            Itrf o = (Itrf) block;
            type = o.type;
            epoch = o.epoch;
            velocityX = o.velocityX;
            velocityY = o.velocityY;
            velocityZ = o.velocityZ;
            inputVelocity = o.inputVelocity;
        }
    }

    static final class Correct extends Block {
        double north;
        double east;
        double height;
        @Override
        void copyFrom(Block block) {
            Correct o = (Correct) block;
            north = o.north;
            east = o.east;
            height = o.height;
        }
    }

    static final class CoordSystem extends Block {
        int id;
        String name = "";
        String country = "";
        String projectionName = "";
        final Ellipsoid ellipsoidParameter = new Ellipsoid();
        final Projection projectParameter = new Projection();
        final Datum datumParameter = new Datum();
        final Horizontal horizontalParameter = new Horizontal();
        final Vertical verticalParameter = new Vertical();
        final Correct correctParameter = new Correct();
        final Itrf itrfParameter = new Itrf();
        @Override
        Block[] parts() {
            return new Block[] { ellipsoidParameter, projectParameter, datumParameter, horizontalParameter, verticalParameter, correctParameter, itrfParameter };
        }
        @Override
        void copyFrom(Block block) {
            CoordSystem o = (CoordSystem) block;
            id = o.id;
            name = o.name;
            country = o.country;
            projectionName = o.projectionName;
            ellipsoidParameter.copyFrom(o.ellipsoidParameter);
            projectParameter.copyFrom(o.projectParameter);
            datumParameter.copyFrom(o.datumParameter);
            horizontalParameter.copyFrom(o.horizontalParameter);
            verticalParameter.copyFrom(o.verticalParameter);
            correctParameter.copyFrom(o.correctParameter);
            itrfParameter.copyFrom(o.itrfParameter);
        }
    }

    static final class RtcmGrid extends Block {
        double latitudeOffset;
        double longitudeOffset;
        double heightOffset;
        @Override
        void copyFrom(Block block) {
            RtcmGrid o = (RtcmGrid) block;
            latitudeOffset = o.latitudeOffset;
            longitudeOffset = o.longitudeOffset;
            heightOffset = o.heightOffset;
        }
    }

    static final class RtcmSystem extends Block {
        int mode;
        final Datum datumParam = new Datum();
        final Ellipsoid srcEllipsoidParam = new Ellipsoid();
        final Ellipsoid targetEllipsoidParam = new Ellipsoid();
        final Projection projectParam = new Projection();
        final RtcmGrid gridParam = new RtcmGrid();
        final HeightFit heightFit = new HeightFit();
        final Balancing verBalancing = new Balancing();
        boolean useProjectRtcm;
        boolean useGridRtcm;
        boolean useTargetEllipsoidRtcm;
        boolean useSrcEllipsoidRtcm;
        boolean useServenRtcm;
        boolean projectVaild;
        boolean gridVaild;
        boolean targetEllipsoidVaild;
        boolean srcEllipsoidVaild;
        boolean servenVaild;
        String strGridFile = "";
        String strGeoidFile = "";
        @Override
        Block[] parts() {
            return new Block[] { datumParam, srcEllipsoidParam, targetEllipsoidParam, projectParam, gridParam, heightFit, verBalancing };
        }
        @Override
        void copyFrom(Block block) {
            RtcmSystem o = (RtcmSystem) block;
            mode = o.mode;
            datumParam.copyFrom(o.datumParam);
            srcEllipsoidParam.copyFrom(o.srcEllipsoidParam);
            targetEllipsoidParam.copyFrom(o.targetEllipsoidParam);
            projectParam.copyFrom(o.projectParam);
            gridParam.copyFrom(o.gridParam);
            heightFit.copyFrom(o.heightFit);
            verBalancing.copyFrom(o.verBalancing);
            useProjectRtcm = o.useProjectRtcm;
            useGridRtcm = o.useGridRtcm;
            useTargetEllipsoidRtcm = o.useTargetEllipsoidRtcm;
            useSrcEllipsoidRtcm = o.useSrcEllipsoidRtcm;
            useServenRtcm = o.useServenRtcm;
            projectVaild = o.projectVaild;
            gridVaild = o.gridVaild;
            targetEllipsoidVaild = o.targetEllipsoidVaild;
            srcEllipsoidVaild = o.srcEllipsoidVaild;
            servenVaild = o.servenVaild;
            strGridFile = o.strGridFile;
            strGeoidFile = o.strGeoidFile;
        }
    }

    static final class ControlPoint extends Block {
        String name = "";
        double globalLatitude;
        double globalLongitude;
        double globalHeight;
        double localNorth;
        double localEast;
        double localHeight;
        boolean horizontalUsed;
        boolean verticalUsed;
        boolean planeGnss;
        double horizontalResidual;
        double verticalResidual;
        double hrms;
        double vrms;
        @Override
        void copyFrom(Block block) {
            ControlPoint o = (ControlPoint) block;
            name = o.name;
            globalLatitude = o.globalLatitude;
            globalLongitude = o.globalLongitude;
            globalHeight = o.globalHeight;
            localNorth = o.localNorth;
            localEast = o.localEast;
            localHeight = o.localHeight;
            horizontalUsed = o.horizontalUsed;
            verticalUsed = o.verticalUsed;
            planeGnss = o.planeGnss;
            horizontalResidual = o.horizontalResidual;
            verticalResidual = o.verticalResidual;
            hrms = o.hrms;
            vrms = o.vrms;
        }
    }

    static final class CalculateConfig extends Block {
        int datumType;
        int horizontalType;
        int verticalType;
        String geoidFile = "";
        int geoidMode;
        String gridFile = "";
        double limitH;
        double limitV;
        @Override
        void copyFrom(Block block) {
            CalculateConfig o = (CalculateConfig) block;
            datumType = o.datumType;
            horizontalType = o.horizontalType;
            verticalType = o.verticalType;
            geoidFile = o.geoidFile;
            geoidMode = o.geoidMode;
            gridFile = o.gridFile;
            limitH = o.limitH;
            limitV = o.limitV;
        }
    }

    static final class GeoidHeader extends Block {
        double minNorth;
        double maxNorth;
        double minEast;
        double maxEast;
        double spacingNorth;
        double spacingEast;
        int coordType;
        @Override
        void copyFrom(Block block) {
            GeoidHeader o = (GeoidHeader) block;
            minNorth = o.minNorth;
            maxNorth = o.maxNorth;
            minEast = o.minEast;
            maxEast = o.maxEast;
            spacingNorth = o.spacingNorth;
            spacingEast = o.spacingEast;
            coordType = o.coordType;
        }
    }

    static final class GridHeader extends Block {
        double minNorth;
        double maxNorth;
        double minEast;
        double maxEast;
        double spacingNorth;
        double spacingEast;
        int gridType;
        @Override
        void copyFrom(Block block) {
            GridHeader o = (GridHeader) block;
            minNorth = o.minNorth;
            maxNorth = o.maxNorth;
            minEast = o.minEast;
            maxEast = o.maxEast;
            spacingNorth = o.spacingNorth;
            spacingEast = o.spacingEast;
            gridType = o.gridType;
        }
    }
}
