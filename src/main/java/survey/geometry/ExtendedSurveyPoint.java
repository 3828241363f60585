/*
 * Extends a polar observation with three offset components, which reset and copyFrom keep in step
 * with the inherited fields.
 */
package survey.geometry;

//仪器测量点观测值(物镜中心至标靶中心点)
public class ExtendedSurveyPoint extends PolarObservation
{		
        public double offsetX;          //点位至标靶中心点的偏心或投点补偿距离
        public double offsetY;          //点位至标靶中心点的偏心或投点补偿距离
        public double offsetZ;          //点位至标靶中心点的偏心或投点补偿距离
        
	public ExtendedSurveyPoint()
	{	
                offsetX = 0.0;
                offsetY = 0.0;
                offsetZ = 0.0;
	}
	
	@Override
	public void reset()
	{
		super.reset();

                offsetX = 0.0;
                offsetY = 0.0;
                offsetZ = 0.0;
	}
        
        @Override
        public void copyFrom(PolarObservation source)
        {
                super.copyFrom(source);
                
                // A plain PolarObservation source copies only the inherited fields, and this point
                // keeps its current offsets rather than zeroing them.
                if (source instanceof ExtendedSurveyPoint)
                {
                    ExtendedSurveyPoint point = (ExtendedSurveyPoint)source;
                    this.offsetX = point.offsetX;
                    this.offsetY = point.offsetY;
                    this.offsetZ = point.offsetZ;
                }
        }
}
