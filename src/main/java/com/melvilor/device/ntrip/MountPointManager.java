/*
 * Keeps the list of NTRIP mount points offered by a caster and turns it into display names, sorted
 * by name or by distance from the receiver's current fix. Raw bytes come in through
 * onDataReceived, are split into lines, and each line goes to parseSourceTableLine, which records
 * STR entries and rebuilds the sourceTable text. parseMountPointLine fills the same list from a
 * single comma-separated line instead. saveMountPointList writes sourceTable to the config folder,
 * and getMountPointNames builds the sorted, labelled list using the mode set through setMode.
 */
package com.melvilor.device.ntrip;

import app.event.EventPoster;

import com.melvilor.base.ByteQueue;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MountPointManager
{
    /**
     * Sort mode: 1 sorts by name ascending, 2 by name descending, 3 by distance. Any other value
     * leaves the list in arrival order.
     */
    private int mode;
    /**
     * Uses String.compareTo, so the order is case-sensitive: "Z1" sorts before "a1".
     */
    Comparator<MountPoint> byName = new Comparator<MountPoint>()
    {
        public int compare(MountPoint parm1, MountPoint parm2)
        {
            return parm1.name.compareTo(parm2.name);
        }
    };    
    
    Comparator<MountPoint> byNameDescending = new Comparator<MountPoint>()
    {
        public int compare(MountPoint parm1, MountPoint parm2)
        {
            return parm2.name.compareTo(parm1.name);
        }
    };    
    
    /**
     * Distances that differ by less than 0.00001 count as equal. This avoids returning a sign from
     * float rounding noise, so those entries keep their relative order in the stable sort.
     */
    Comparator<MountPoint> byDistance = new Comparator<MountPoint>()
    {
        public int compare(MountPoint parm1, MountPoint parm2)
        {
            if (Math.abs(parm1.distance - parm2.distance) < 0.00001)
            {
                return 0;                
            }
            return parm1.distance > parm2.distance ? 1 : -1;
        }
    };    
    
    /**
     * Latitude and longitude are set only from STR lines with enough fields; both stay 0 when the
     * position is unknown. Distance is written only by getMountPointNames in mode 3.
     */
    public class MountPoint
    {
        public String name;
        public float latitude;
        public float longitude;
        public float distance;
        
        public MountPoint()
        {
            this.name = "";
            this.latitude = 0.0f;
            this.longitude = 0.0f;
            this.distance = 0.0f;
        }
    }
    
    /**
     * Created lazily by getInstance. The constructor is public, so other instances can exist
     * alongside it.
     */
    private static MountPointManager instance;
    
    /**
     * Holds every source-table line accepted so far, each ending in CRLF, or the single line given
     * to parseMountPointLine. This text is what saveMountPointList writes.
     */
    private String sourceTable;
    
    /**
     * Collects bytes across onDataReceived calls, so a line split over two network reads is joined
     * before it is parsed.
     */
    private ByteQueue lineBuffer = new ByteQueue();
    
    /**
     * Becomes true once any added mount point has non-zero coordinates, and goes back to false
     * only in reset. getMode uses it to decide whether distance sorting is possible.
     */
    private boolean hasPosition;
    private List<MountPoint> mountPoints;

    public static MountPointManager getInstance()
    {
        if(instance == null)
        {
            instance = new MountPointManager();
        }
        
        return instance;
    }
    
    public MountPointManager()
    {
        super();
        this.mode = 1;
        this.mountPoints = new ArrayList<>();
        this.sourceTable = "";
        this.hasPosition = false;
    }
    
    public void reset()
    {
        this.hasPosition = false;
        this.sourceTable = "";
        this.mountPoints.clear();
    }
    
    /**
     * Returns false only when the file cannot be opened for writing. An empty sourceTable still
     * produces an empty file and returns true.
     */
    public boolean saveMountPointList()
    {
        TextFileAccess textFileAccess = new TextFileAccess(ProjectManager.getInstance().getConfigPath() + "/MountPointList.dat");
        // The existing file is deleted first, so the new content replaces it rather than being
        // added to it.
        if (textFileAccess.fileExists())
        {
            textFileAccess.deleteFile();
        }
        
        if (!textFileAccess.openForWrite())
        {
            return false;
        }
        
        textFileAccess.writeString(this.sourceTable);
        textFileAccess.closeStreams();
        
        return true;
    }
    
    /**
     * Null entries and entries with a null name are dropped. Duplicate names are kept, so one name
     * can appear twice in the list.
     */
    public void addMountPoint(MountPoint mountPoint)
    {
        if(mountPoint == null || mountPoint.name == null)
        {
            return;
        }

        // The sum of absolute values counts as zero only when both coordinates are 0. For example,
        // 0.0/118.5 still marks the list as having a position.
        if(!this.hasPosition && (Math.abs(mountPoint.latitude) + Math.abs(mountPoint.longitude)) > 0.00000001)
        {
            this.hasPosition = true;
        }

        this.mountPoints.add(mountPoint);
    }
    
    public void addMountPointName(String mountPointName)
    {
        MountPoint mountPoint = new MountPoint();
        mountPoint.name = mountPointName;
        
        this.addMountPoint(mountPoint);
    }
    
    /**
     * Returns a new list each call. Names get a "(x.xkm)" suffix only when distances were actually
     * computed in mode 3.
     */
    public ArrayList<String> getMountPointNames()
    {
        if(this.getMountPointCount() <= 0)
        {
            return new ArrayList<>();
        }
        
        // The copy is shallow. Sorting reorders only the copy, but the distance values set below
        // are written into the stored MountPoint objects.
        ArrayList<MountPoint> mountPoints2 = new ArrayList<>();
        
        for(int i = 0; i < this.mountPoints.size(); ++i)
        {
            mountPoints2.add(this.mountPoints.get(i));
        }
        
        boolean distancesComputed = false;
        switch(getMode())
        {
            case 1:
                Collections.sort(mountPoints2, this.byName);
                break;
            case 2:
                Collections.sort(mountPoints2, this.byNameDescending);
                break;
            case 3:
                // Without a recent, valid fix nothing is sorted, so mode 3 then returns names in
                // arrival order with no distance suffix.
                if(!LiveLocationCache.getInstance().isFixRecent() || LiveLocationCache.getInstance().getSolutionType() == FixType.FIX_TYPE_INVALID)
                {
                    break;
                }

                double[] baseX = new double[1];
                double[] baseY = new double[1];
                double[] baseZ = new double[1];

                double[] mountX = new double[1];
                double[] mountY = new double[1];
                double[] mountZ = new double[1];

                // The receiver position is converted once with height 0, and each mount point is
                // compared against it in the same frame.
                NumberParser.blhToXyz(LiveLocationCache.getInstance().getLatitude(), LiveLocationCache.getInstance().getLongitude(), 0.0, baseX, baseY, baseZ);
                
                for(int i = 0; i < mountPoints2.size(); ++i)
                {
                    // Entries with no coordinates get 10000000. This sorts them after every real
                    // distance and puts them above the 1000000 limit that adds a suffix below.
                    if(Math.abs(mountPoints2.get(i).latitude) + Math.abs(mountPoints2.get(i).longitude) < 0.00000001)
                    {
                        mountPoints2.get(i).distance = 10000000.0f;
                    }
                    else 
                    {
                        NumberParser.blhToXyz(mountPoints2.get(i).latitude, mountPoints2.get(i).longitude, 0.0, mountX, mountY, mountZ);
                        // The straight-line chord between the two converted points, scaled by
                        // 0.001, is what is shown with a km unit.
                        mountPoints2.get(i).distance = (float)(0.001 * Math.sqrt(
                            (mountX[0] - baseX[0]) * (mountX[0] - baseX[0]) + 
                            (mountY[0] - baseY[0]) * (mountY[0] - baseY[0]) + 
                            (mountZ[0] - baseZ[0]) * (mountZ[0] - baseZ[0])));
                    }
                }
                Collections.sort(mountPoints2, this.byDistance);
                distancesComputed = true;
                break;
            default:
                break;
        }
        
        ArrayList<String> ntripMountpointNames2 = new ArrayList<>();
        
        for(int i = 0; i < mountPoints2.size(); ++i)        
        {
            // For example, a distance of 12.34 becomes "NAME(12.3km)". The 10000000 value set for
            // entries without coordinates fails this test and shows the bare name.
            if(distancesComputed && mountPoints2.get(i).distance < 1000000.0)
            {
                ntripMountpointNames2.add(mountPoints2.get(i).name + TextUtil.format2("(%.1fkm)", mountPoints2.get(i).distance));
            }
            else 
            {
                ntripMountpointNames2.add(mountPoints2.get(i).name);
            }
        }
        
        return ntripMountpointNames2;
    }
    
    public int getMountPointCount()
    {
        return this.mountPoints.size();
    }
    
    /**
     * Mode 3 falls back to 1 while no mount point has coordinates, so callers see name order
     * instead of a distance sort with nothing to measure.
     */
    public int getMode()
    {
        if(!this.hasPosition && this.mode == 3)
        {
            return 1;
        }
        
        return this.mode;
    }
    
    /**
     * True only when the receiver has a recent, valid fix and at least one mount point has
     * coordinates. Both conditions are needed for distance sorting to have any effect.
     */
    public boolean isPositionReady()
    {
        if(!LiveLocationCache.getInstance().isFixRecent() || LiveLocationCache.getInstance().getSolutionType() == FixType.FIX_TYPE_INVALID)
        {
            return false;
        }
        
        return this.hasPosition;
    }
    
    /**
     * Handles a single line listing every mount point name in its fifth comma field, separated by
     * '|'. Anything from the first '*' onward is removed before splitting.
     */
    public void parseMountPointLine(String line)
    {
        int starPos = line.indexOf("*");
        if(starPos != -1)
        {
            line = line.substring(0, starPos);
        }
        
        // The reset runs even when the line has too few fields, so a short line leaves the list
        // and sourceTable empty.
        this.reset();
        
        String[] sourceTableSplits = line.split(",");
        if(sourceTableSplits.length > 4)
        {
            // For example, "a,b,c,d,M1|M2*5A" becomes "a,b,c,d,M1|M2" and yields names M1 and M2,
            // both without coordinates.
            String[] mountpoints = sourceTableSplits[4].split("\\|");
            for(int i = 0; i < mountpoints.length; ++i)
            {
                this.addMountPointName(mountpoints[i]);
            }
            
            this.sourceTable = line;            
        }
    }
    
    /**
     * Handles one line of an NTRIP source table. A header line clears earlier data, STR lines add
     * mount points, and the end marker posts a visibility event. Every line not skipped is also
     * appended to sourceTable.
     */
    public void parseSourceTableLine(String line)
    {
        if(line == null)
        {
            return;
        }
        
        if(line.length() == 0)
        {
            return;
        }
        
        // Lines starting with '@' or '$' are dropped without being stored, so they never reach
        // sourceTable or the saved file.
        if(line.startsWith("@") || line.startsWith("$"))
        {
            return;
        }
        
        // Both header forms reset the list and are stored as "SOURCETABLE 200 OK". Without a
        // header, STR lines from a later table are added to the existing list.
        if(line.indexOf("SOURCETABLE 200 OK") != -1 || line.indexOf("SOURCETABLE ICY 200 OK") != -1)
        {
            this.reset();
            line = "SOURCETABLE 200 OK";
        }
        else if(line.indexOf("STR;") != -1)
        {
            String[] sourceTableSplits = line.split(";");
            // Field 1 of a ';'-split STR line is the mount point name.
            if(sourceTableSplits.length >= 2)
            {
                MountPoint mountPoint = new MountPoint();
                mountPoint.name = sourceTableSplits[1];
                
                // Fields 9 and 10 hold latitude and longitude and are read only when at least 11
                // fields exist. Otherwise the point keeps 0/0 and is treated as having no
                // position.
                if(sourceTableSplits.length > 10)
                {
                    mountPoint.latitude = (float)NumberParser.parseDouble(sourceTableSplits[9]);
                    mountPoint.longitude = (float)NumberParser.parseDouble(sourceTableSplits[10]);
                }
                
                this.addMountPoint(mountPoint);
            }
        }
        else if(line.indexOf("ENDSOURCETABLE") != -1)
        {
            // The list is complete at this point, so listeners can be told to show it.
            EventPoster.postVisible(true);
        }
        
        this.sourceTable += line + "\r\n";
    }
    
    /**
     * Only the first dataLength bytes of dataBuffer are used. readLine is called until it returns
     * null, so one network read can produce several parsed lines.
     */
    public void onDataReceived(int dataLength, byte[] dataBuffer)
    {
        
        this.lineBuffer.append(dataBuffer, dataLength);
        
        String line = null;
        
        while(true)
        {
            line = this.lineBuffer.readLine();
            if(line == null)
            {
                break;
            }
            
            this.parseSourceTableLine(line);
        }
    }    
    
    public void setMode(int mode)
    {
        this.mode = mode;
    }
}
