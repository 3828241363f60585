/*
 * Locates a point in the plane from horizontal distances and bearings observed toward known
 * positions, then derives its height and an orientation angle, all angles in degrees.
 * computeIntersectionFix pairs every two SightGroups and passes each pair to intersectCircles,
 * which solves through intersectBearings and leaves a residual in z rather than a height. The fix
 * averages the low-residual plan positions, then calls computeAverageAngle, which marks groups
 * selected, and averages heights over those selected groups. computeOffsetPoint applies the same
 * intersection to two observations after placing a second point along x or y. intersectDistances
 * is a separate two-distance solution with linear height interpolation.
 */
package survey.geometry;

import app.cad.entity.PointEntity;

import com.melvilor.base.NumberParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

//选点数据及本站点测量平差计算
public class GeodeticMath 
{
    //已知两个方向交会计算点坐标(需要考虑仪器至反光镜的高度差)
    public static PointEntity computeOffsetPoint(PointEntity p, PolarObservation left, PolarObservation right, boolean bLongWall)
    {
        //检查点位和测角数据是否合法
        double dbLastDis = left.getHorizontalDistance();
        double dbLastAngle = left.getBearing();
        double dbCurDis = right.getHorizontalDistance();
        double dbCurAngle = right.getBearing();

        // Two observations within 0.1 in distance and 1e-6 degrees in bearing give no baseline
        // between targets, so no point is returned.
        if (Math.abs(dbLastDis-dbCurDis)<0.1 && Math.abs(dbLastAngle-dbCurAngle)<0.000001)
            return null;
        
        double dbAngle2 = dbCurAngle - dbLastAngle;
        dbAngle2 = dbAngle2 * Math.PI / 180.0;
        // Law of cosines gives the distance between the two sighted targets; distances 3 and 4
        // observed 90 degrees apart give sqrt(9 + 16 - 0) = 5.
        double dbDis3 = Math.sqrt(dbLastDis*dbLastDis+dbCurDis*dbCurDis-2*dbLastDis*dbCurDis*Math.cos(dbAngle2));
        
        PointEntity newPoint = new PointEntity();
        // The second target is placed dbDis3 from p along y when bLongWall is set, otherwise along
        // x, so the result lies in a local frame anchored at p.
        newPoint.x = p.x + (bLongWall ? 0 : dbDis3);
        newPoint.y = p.y + (bLongWall ? dbDis3 : 0);
        newPoint.z = p.z;

        // The sign of the sine of the included angle orders the arguments so the solved point
        // falls on a consistent side of the p-to-newPoint baseline.
        if (Math.sin(dbAngle2) < 0)
        {

            PointEntity newPoint2 = GeodeticMath.intersectCircles(p, newPoint, dbLastDis, dbCurDis, dbLastAngle, dbCurAngle);   
            newPoint = newPoint2;
        }
        else
        {
	        PointEntity newPoint2 = GeodeticMath.intersectCircles(newPoint, p, dbCurDis, dbLastDis, dbCurAngle, dbLastAngle);
	        newPoint = newPoint2;
        }

        if (newPoint == null)
            return null;

        // intersectCircles leaves a residual in z, so z is replaced by p's height plus left's
        // correction distance minus its height difference.
        newPoint.z = p.z + left.correction.getDistance() - left.getHeightDifference();
        
        return newPoint; 
    }

    //多个测点两两交会计算点坐标并取平均
    public static PointEntity computeIntersectionFix(ArrayList<SightGroup> listSightData)
    {		
        // Each pair i < j of groups yields at most one candidate; any group without an average
        // observation aborts the whole fix with null.
        ArrayList<PointEntity> listPoint = new ArrayList<PointEntity>();
        for (int i = 0; i < listSightData.size()-1; i++)
        {
            PolarObservation left = listSightData.get(i).getAverageObservation();
            if (left == null)
                return null;
            
            for (int j = i + 1; j < listSightData.size(); j++)
            {
                PolarObservation right = listSightData.get(j).getAverageObservation();
                if (right == null)
                    return null;

                PointEntity newPoint = null;
                
                // Same side-ordering rule as computeOffsetPoint: the sign of the sine of the
                // bearing difference decides which group is passed first.
                if (Math.sin((right.getBearing() - left.getBearing()) * Math.PI / 180.0) < 0)
                {
                    newPoint = GeodeticMath.intersectCircles(listSightData.get(i).position, listSightData.get(j).position, 
                             left.getHorizontalDistance(), right.getHorizontalDistance(), left.getBearing(), right.getBearing());										
                }
                else
                {
                    newPoint = GeodeticMath.intersectCircles(listSightData.get(j).position, listSightData.get(i).position, 
                             right.getHorizontalDistance(), left.getHorizontalDistance(), right.getBearing(), left.getBearing());
                }

                if (newPoint != null)
                {
                    // Tags the candidate with its pair, e.g. groups 0 and 2 give 2000.
                    newPoint.setEntityId(j*1000+i);
                    listPoint.add(newPoint);
                }                
            }			
        }
        
        if (listPoint.size() > 0)
        {
            PointEntity averagePoint = null;

            {
                // Sorts candidates by their residual in z, smallest first.
                Collections.sort(listPoint, new Comparator<PointEntity>() 
                        {
                                public int compare(PointEntity lhs, PointEntity rhs) 
                                {
                                        return (rhs.z < lhs.z)?1:-1;
                                }
                        }
                );

                double dbCoordX = 0.0;
                double dbCoordY = 0.0;
                int iCount = 0;
                // The best candidate is always kept, so iCount is at least 1; the second is kept
                // only with residual at most 0.03, the third at most 0.01 and later ones at most
                // 0.005.
                for (int i = 0; i < listPoint.size(); i++)
                {
                    PointEntity point = listPoint.get(i);

                    //剔除残差过大的点
                    if (i > 0 && point.z > 0.03)
                    {
                        continue;
                    }
                    if (i > 1 && point.z > 0.01)
                    {
                    	continue;
                }
                    if (i > 2 && point.z > 0.005)
                    {
                        continue;
                    }

                    dbCoordX += point.x;
                    dbCoordY += point.y;
                    iCount++;
                }

                averagePoint = new PointEntity();			
                averagePoint.x = dbCoordX / iCount;
                averagePoint.y = dbCoordY / iCount;
            }       
            
            // Must run before the height loop because it sets the selected flags that loop reads;
            // its returned angle is not used here.
            computeAverageAngle(listSightData, averagePoint);
            
                    
            double dbCoordZ = 0.0;
            int iCount = 0;
            // Height is averaged over selected groups with an average observation only; with none,
            // z stays 0.
            for (int i = 0; i < listSightData.size(); i++)
            {
                if (listSightData.get(i).selected)
                {
                    PolarObservation sight = listSightData.get(i).getAverageObservation();
                    if (sight == null)
                        continue;
                    
                    //计算高程
                    dbCoordZ += listSightData.get(i).position.z + sight.correction.getDistance() - sight.getHeightDifference();	
                    iCount++;
                }
            }
            
            if (iCount > 0)
                dbCoordZ /= iCount;
            
            averagePoint.z = dbCoordZ;
            
            return averagePoint;
        }
        
        return null;
    }
    
    //已知两个方向交会计算点坐标
    public static PointEntity intersectCircles(PointEntity L, PointEntity M, double mu, double lb, double az1, double az2)
    {
	// Calculate and check the vector
	double az = NumberParser.normalizeAngle(az2-az1);
	// Folds the bearing difference into the expected sum of the angles at L and M: a difference of
	// 90 or of 270 both give alpha = 90.
	double alpha = (az >= 180.0) ?
		(az - 180.0) :
		(180.0 - az);
        double base = L.distance2d(M);
	
	// Calculate angles
	Math.acos((mu * mu + lb * lb - base * base) / (mu * 2.0 * lb));
	// Law of cosines gives the interior angle at L from side mu at L, side lb at M and the base,
	// and at M likewise; acos yields radians, converted to degrees.
	double cosAlphaL = (mu  * mu  + base * base - lb * lb) / (2.0 * base * mu );
        double cosAlphaM = (lb * lb + base * base - mu  * mu ) / (2.0 * base * lb);
	double alphaL = Math.acos(cosAlphaL) * 180.0 / Math.PI;
	double alphaM = Math.acos(cosAlphaM) * 180.0 / Math.PI;
        // deltaAlpha is the misclosure between the observed angle sum and the computed one; beyond
        // 5 degrees either way the observations are rejected.
        double deltaAlpha = alpha - alphaL - alphaM;
        
	// Check angle closure
        if (Math.abs(deltaAlpha) > 5)
		return null;
	
	// Calculate target (2 possible solutions)
        PointEntity P1 = GeodeticMath.intersectBearings(L, M, alphaL + deltaAlpha / (1.0 - mu  / lb), alphaM + deltaAlpha / (1.0 - lb / mu ));
        // Equal sides give P1 no angles; the proportional share below still gives a point.
        if(P1 == null)
                P1 = GeodeticMath.intersectBearings(L, M, alphaL + deltaAlpha * lb / (lb + mu ), alphaM + deltaAlpha * mu  / (lb + mu ));
        if(P1 == null)
                return null;
	
	// Check validity of solution
        double lbCheck = P1.distance2d(L);
        double  muCheck = P1.distance2d(M);
	
	// Each candidate's z holds its residual: the root sum of squares of the differences between
	// the given lengths and its distances back to L and M.
	P1.z = Math.sqrt((mu-lbCheck)*(mu-lbCheck) + (lb-muCheck)*(lb-muCheck));
        // The second candidate shares the misclosure in proportion to the other length, lb/(lb +
        // mu) at L and mu/(lb + mu) at M.
        PointEntity P2 = GeodeticMath.intersectBearings(L, M, alphaL + deltaAlpha * lb / (lb + mu ), alphaM + deltaAlpha * mu  / (lb + mu ));
        lbCheck = P2.distance2d(L);
        muCheck = P2.distance2d(M);

	P2.z = Math.sqrt((mu-lbCheck)*(mu-lbCheck) + (lb-muCheck)*(lb-muCheck));

	// The candidate with the smaller residual wins, and callers read that residual from z.
	if(P2.z < P1.z)
                return P2;
	return P1;
    }
    
    //已知两个方向交会计算点坐标
    public static PointEntity intersectBearings(PointEntity L, PointEntity M, double a1, double a2)
    {
	// An angle that is not a number can't be folded (the loops below would never end).
	if(!Double.isFinite(a1 + a2))
		return null;
	// Folds each angle into 0..180, e.g. -30 becomes 150 and 200 becomes 20.
	while(a1 < 0.0)
		a1 += 180.0;
	while(a1 > 180.0)
		a1 -= 180.0;
	while(a2 < 0.0)
		a2 += 180.0;
	while(a2 > 180.0)
		a2 -= 180.0;		
	// A sum of 0 or 180 makes the two rays parallel, so they have no intersection.
	if(a1 + a2 < 0.000000001 || Math.abs(a1 + a2 -180.0) < 0.000000001)
		return null;
	
	//两点重合则无效
	if(Math.abs( L.distance2d(M)) < 0.0001 )
		return null;
	
        PointEntity P = new PointEntity();
	// Both rays are built from the L-to-M azimuth: a1 is turned off it at L, and a2 off the
	// reverse direction at M.
	double azi = L.angleTo(M);
	double alphaL = NumberParser.normalizeAngle(azi - a1);
	double alphaM = NumberParser.normalizeAngle(azi + a2 + 180.0);
	// A ray at 90 or 270 degrees has an infinite tangent, so that ray fixes x directly and the
	// other ray's slope gives y.
	if(Math.abs(alphaL-90.0) < 0.00000001 ||
		Math.abs(alphaL-270.0) < 0.00000001)
	{
		P.x = L.x;
		P.y = M.y + Math.tan(alphaM * Math.PI / 180.0) * (L.x - M.x);
	}
	else if(Math.abs(alphaM-90.0) < 0.00000001 ||
		Math.abs(alphaM-270.0) < 0.00000001)
	{
		P.x = M.x;
		P.y = L.y + Math.tan(alphaL * Math.PI / 180.0) * (P.x - L.x);
	}
	else
	{
		double tanLi = Math.tan(alphaL * Math.PI / 180.0);
		double tanMi = Math.tan(alphaM * Math.PI / 180.0);
		// Solves y = L.y + tanLi (x - L.x) and y = M.y + tanMi (x - M.x) for their common x.
		P.x = (M.y - L.y - M.x * tanMi + L.x * tanLi) / (tanLi - tanMi);
		P.y = L.y + tanLi * (P.x - L.x);
	}
        
        //按投影距离内插高程
        double azi2 = L.angleTo(M);
        double delta = L.angleTo(P) - azi2;
        if (delta <= 0.0)
                delta += 360.0;
        
        // Projects L-to-P onto the baseline and interpolates height linearly; a point projecting
        // halfway between L at height 10 and M at 12 gets 11.
        double dbDistance = L.distance2d(P) * Math.cos(delta * Math.PI / 180.0);
        P.z = L.z + (M.z - L.z) * dbDistance / L.distance2d(M);
	
	return P;
    }

    //已知两个边长交会计算点坐标
    public static PointEntity intersectDistances(PointEntity L, PointEntity M, double mu, double lb)
    {
	// Solves the triangle with base L-M, side mu from L and side lb from M; null unless the base
	// lies strictly between |mu - lb| and mu + lb, so touching circles also fail.
	double base = L.distance2d(M);
	
	// Check for error condition
	if(base >= mu + lb || base <= Math.abs(mu - lb))
		return null;

	double azi = L.angleTo(M) * Math.PI / 180.0;
	// c is the distance from L along the baseline to the foot of the perpendicular and h the
	// offset from it; base 5, mu 3, lb 4 give c = 1.8 and h = 2.4.
	double c = mu * ((base * base + mu * mu - lb * lb) / (base * 2.0 * mu));
	double h = Math.sqrt(mu * mu - c * c);

	PointEntity P = new PointEntity();	
	// Of the two mirror-image solutions, only the one reached by adding h*sin and subtracting
	// h*cos is returned.
	P.x = L.x + c*Math.cos(azi) + h*Math.sin(azi);
	P.y = L.y + c*Math.sin(azi) - h*Math.cos(azi);
	
	// Calculate height
        double azi2 = L.angleTo(M);
        double delta = L.angleTo(P) - azi2;
        if (delta <= 0.0)
          delta += 360.0;
        
        double dbDistance = L.distance2d(P) * Math.cos(delta * Math.PI / 180.0);
        
	P.z = L.z + (M.z - L.z) * dbDistance / L.distance2d(M);
	
	return P;
    }

    //计算测回均值角
    public static double computeAverageAngle(ArrayList<SightGroup> listSightData, PointEntity averagePoint)
    {
        // Returns 0 without touching any selected flag when there is no average point or fewer
        // than two groups.
        if (averagePoint == null)
            return 0.0;
        
        if (listSightData.size() < 2)
            return 0.0;

        // A single backward observation anywhere switches the reference face to the backward one.
        boolean bUseFaceLeft = true;
        for (int i = 0; i < listSightData.size(); i++)
        {
            PolarObservation sight = listSightData.get(i).getAverageObservation();
            if (sight == null)
                continue;
            
            if (bUseFaceLeft && sight.isBackward())
                bUseFaceLeft = false;
        }

        //计算距离残差并选取参与计算的测点
        {
            class Deviation
            {
                public int index = 0;
                public double diff = 0.0;
            };

            // Each group with an average observation gets a residual: the planar distance from the
            // average point to its position minus its measured horizontal distance.
            ArrayList<Deviation> listDiff = new ArrayList<Deviation>();
            
            for (int i = 0; i < listSightData.size(); i++)
            {
                PointEntity position = listSightData.get(i).position;
                PolarObservation Sight = listSightData.get(i).getAverageObservation();
                if (Sight == null)
                    continue;
                
                Deviation dif = new Deviation();
                dif.index = i;		
                dif.diff = Math.abs(averagePoint.distance2d(position) - Sight.getHorizontalDistance());
                listDiff.add(dif);
            }

            Collections.sort(listDiff, new Comparator<Deviation>() 
                    {
                            public int compare(Deviation lhs, Deviation rhs) 
                            {
                                    return (rhs.diff < lhs.diff)?1:-1;
                            }
                    }
            );

            // The smallest residual is always selected, the second only up to 0.005, the third up
            // to 0.002 and the rest up to 0.001; flags are only set here, never cleared, so
            // earlier selections persist until resetResult.
            for (int i = 0; i < listDiff.size(); i++)
            {
                Deviation dev = listDiff.get(i);

                if (i > 0 && dev.diff > 0.005) continue;
                if (i > 1 && dev.diff > 00.002) continue;
                if (i > 2 && dev.diff > 00.001) continue;

                listSightData.get(dev.index).selected = true;
            }
        }

        ArrayList<Double> listAngle = new ArrayList<Double>();
        double dbAngle = 0.0;
        double dbAveAngle = 0;
        for (int i = 0; i < listSightData.size(); i++)
        {
            if (!listSightData.get(i).selected)
                continue;
            
            PolarObservation Sight = listSightData.get(i).getAverageObservation();
            if (Sight == null)
                continue;
            
            //计算方向角
            dbAngle = averagePoint.angleTo(listSightData.get(i).position) - Sight.bearing;
            if (bUseFaceLeft != !Sight.isBackward())
            	dbAngle += 180.0;
            dbAngle = NumberParser.normalizeAngle(dbAngle);
            
            // Each angle is shifted by whole turns to within 180 degrees of the previous one, so
            // 359 after 1 becomes -1 and the mean does not collapse toward 180.
            if (listAngle.size() > 0)
            {
                while (dbAveAngle - dbAngle > 180.0)
                    dbAngle += 360.0;			
                while (dbAveAngle - dbAngle < -180.0)
                    dbAngle -= 360.0;
            }
            
            dbAveAngle = dbAngle;
            listAngle.add(Double.valueOf(dbAveAngle));
        }
        
        double dbSumAngle = 0.0;
        for (int i = 0; i < listAngle.size(); i++)
        {
            dbSumAngle += listAngle.get(i)/listAngle.size();
        }		

        // Wraps the mean into -180..180 for the deviation test below.
        while (dbSumAngle > 180.0)
            dbSumAngle -= 360.0;
        while (dbSumAngle < -180.0)
            dbSumAngle += 360.0;

        //计算角度不平均度
        {
            class Deviation
            {
                public int index = 0;
                public double diff = 0.0;
            };

            ArrayList<Deviation> listDiff = new ArrayList<Deviation>();
            
            for (int i = 0; i < listAngle.size(); i++)
            {
                Deviation dif = new Deviation();
                dif.index = i;		
                // Deviation from the mean is folded across the 360 wrap, so a mean of -179 and an
                // angle of 179 differ by 2.
                dif.diff = Math.abs(dbSumAngle - listAngle.get(i));
                if (dif.diff > 180.0) dif.diff = Math.abs(dif.diff - 360.0);
                listDiff.add(dif);
            }

            Collections.sort(listDiff, new Comparator<Deviation>() 
                    {
                            public int compare(Deviation lhs, Deviation rhs) 
                            {
                                    return (rhs.diff < lhs.diff)?1:-1;
                            }
                    }
            );

            double dbValidAngle = 0.0;		
            int iCount = 0;
            for (int i = 0; i < listDiff.size(); i++)
            {
                Deviation dev = listDiff.get(i);

                // Closest angle always counts; the second only within 0.0012 degrees, the third
                // within 0.0005 and the rest within 0.0002, and the mean of the survivors becomes
                // the result.
                if (i > 0 && dev.diff > 0.0012) continue;
                if (i > 1 && dev.diff > 0.0005) continue;
                if (i > 2 && dev.diff > 0.0002) continue;

                dbValidAngle += listAngle.get(dev.index);
                iCount++;
            }
            
            dbAveAngle = dbValidAngle / (iCount);
        }

        //取整到秒
        dbAveAngle = Math.floor(dbAveAngle*3600.0+0.5);
        dbAveAngle /= 3600.0;	
        		
        return 	dbAveAngle;
    }
}
