/*
 * Holds the repeated observations toward one known position and reduces them to one averaged
 * observation. initObservations sizes the list and addObservation fills it slot by slot, a slot
 * counting as filled once hasDrift is true; getAverageObservation, isComplete and
 * getLastValidObservation read those same slots. selected is set by
 * GeodeticMath.computeAverageAngle and cleared, together with distance and height, by resetResult.
 */
package survey.geometry;

import app.cad.entity.PointEntity;

import com.melvilor.base.NumberParser;

import java.util.ArrayList;

//记录多测回测量的数据结构
public class SightGroup 
{
    public PointEntity position;
    public ArrayList<PolarObservation> observations;
    public boolean selected;
    public double distance;
    public double height;
    
    public SightGroup()
    {
        this.position = new PointEntity();
        this.observations = new ArrayList<PolarObservation>();
        this.selected = false;
        this.distance = 0;
        this.height = 0;
    }
    
    //平均观测值
    public PolarObservation getAverageObservation()
    {
        // Returns null unless every slot is filled; a single filled slot comes back as an
        // unchanged copy.
        if (this.observations.size() <= 0) return null;
        
        for (int i = 0; i < this.observations.size(); i++)
        {
            if (!this.observations.get(i).hasDrift())
                return null;
        }
        
        PolarObservation observation = new PolarObservation();
        observation.copyFrom(this.observations.get(0));
        
        if (this.observations.size() <= 1) return observation;

        //确定作为基准的盘位
        boolean bUseFaceLeft = !observation.isBackward();
        // Reference face is the first observation's face if any other observation shares it,
        // otherwise the other face, so [backward, forward, forward] is averaged on the forward
        // face.
        boolean bFound = false;
        for (int i = 1; i < this.observations.size(); i++)
        {
            if (!observations.get(i).isBackward() == bUseFaceLeft){
                bFound = true;
                break;
            }
        }
        
        //其余观测均为另一盘位时改用另一盘位
        if (!bFound)
        {
            if (bUseFaceLeft == false) bUseFaceLeft = true;
            else  bUseFaceLeft = false;
        }
        
        ArrayList<Double> listBearing = new ArrayList<Double>();
        ArrayList<Double> listZenithAngle = new ArrayList<Double>();
        double dbSumDistance = 0.0;
        double dbBearing = 0.0;
        double dbZenithAngle = 0.0;
        for (int i = 0; i < this.observations.size(); i++)
        {			
            PolarObservation sight = this.observations.get(i);
            // Slope distances are averaged directly, each term divided by the count.
            dbSumDistance += sight.distance/this.observations.size();
            
            double dbRawbearing = sight.bearing;
            // Zenith readings are first brought to the mode's display convention; on the
            // non-reference face the zenith becomes 360 minus it and the bearing turns by 180.
            double dbRawZenithAngle = sight.mode.toDisplayAngle(sight.zenithAngle);
            if (bUseFaceLeft != !sight.isBackward())
            {
                dbRawZenithAngle = 360.0 - dbRawZenithAngle;
            
                dbRawbearing += 180.0;
                dbRawbearing = NumberParser.normalizeAngle(dbRawbearing);
            }
            
            // Each value after the first is shifted by whole turns to within 180 degrees of the
            // previous one, so a bearing of 359 after 1 becomes -1.
            if (listBearing.size() > 0)
            {
                while (dbBearing - dbRawbearing > 180.0)
                    dbRawbearing += 360.0;
                while (dbBearing - dbRawbearing < -180.0)
                    dbRawbearing -= 360.0;
                
                while (dbZenithAngle - dbRawZenithAngle > 180.0)
                    dbRawZenithAngle += 360.0;
                while (dbZenithAngle - dbRawZenithAngle < -180.0)
                    dbRawZenithAngle -= 360.0;
            }
            
            dbBearing = dbRawbearing;
            dbZenithAngle = dbRawZenithAngle;
            listBearing.add(Double.valueOf(dbBearing));
            listZenithAngle.add(Double.valueOf(dbZenithAngle));
        }
        
        double dbSumBearing = 0.0;
        for (int i = 0; i < listBearing.size(); i++)
        {
            dbSumBearing += listBearing.get(i)/listBearing.size();
        }
        
        double dbSumZenithAngle = 0.0;
        for (int i = 0; i < listZenithAngle.size(); i++)
        {
            dbSumZenithAngle += listZenithAngle.get(i)/listZenithAngle.size();
        }	

        dbSumBearing = NumberParser.normalizeAngle(dbSumBearing);
        dbSumZenithAngle = NumberParser.normalizeAngle(dbSumZenithAngle);
        
        observation.bearing = dbSumBearing;
        // Converting back with the first observation's mode restores its convention, since 90 -
        // (90 - x) is x.
        observation.zenithAngle = observation.mode.toDisplayAngle(dbSumZenithAngle);
        observation.distance = dbSumDistance;
        
        // With a zenith angle of 90, the whole distance goes to horizontalDistance and
        // heightDifference is 0.
        double distanceRad = observation.getZenithAngle() * Math.PI / 180.0;	
        // The absolute sine keeps the horizontal distance positive for a zenith of 270 degrees.
        observation.horizontalDistance = Math.abs(Math.sin(distanceRad)) * dbSumDistance;
        observation.heightDifference = dbSumDistance * Math.cos(distanceRad);
        
        return observation;
    }
    
    public PolarObservation getLastValidObservation()
    {
        // Scans from the newest slot and returns the stored object itself, not a copy, or null
        // when no slot is filled.
        for (int i = this.observations.size() - 1; i >= 0; i--)
        {
            if (this.observations.get(i).hasDrift())
                return this.observations.get(i);
        }
        
        return null;
    }
    
    public void resetResult()
    {
        this.selected = false;
        this.distance = 0;
        this.height = 0;
    }
    
    //所有观测均有效时返回true
    public boolean isComplete()
    {
        // An empty list counts as complete.
        for (int i = 0; i < this.observations.size(); i++)
        {
            if (!this.observations.get(i).hasDrift())
                return false;
        }
        
        return true;
    }
    
    public void addObservation(PolarObservation sight)
    {
        // Copies into the first unfilled slot; when every slot is filled the observation is
        // dropped.
        for (int i = 0; i < this.observations.size(); i++)
        {
            if (this.observations.get(i).hasDrift() == false)
            {
                this.observations.get(i).copyFrom(sight);
                break;			
            }
        }		
    } 

    public void initObservations(int num, boolean bClear)
    {
        // Existing observations survive only when bClear is false and the count already equals
        // num; otherwise the list is cleared and padded, so 2 slots asked for 3 become 3 fresh
        // ones.
        if (num < 1) num = 1;
                
        if (bClear || this.observations.size() != num)	
            this.observations.clear();
        
        while (this.observations.size() < num)
        {
            this.observations.add(new PolarObservation());
        }
    }
}
