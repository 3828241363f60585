/*
 * Stores one distance per kind of target plus a prism constant, and the type field decides which
 * of them getDistance, setDistance and the constant methods use. Both prism types share
 * prismDistance and prismConstant, while sheet and reflectorless targets each have their own
 * distance field.
 */
package survey.geometry;

//棱镜(或其它反光目标)数据
public class TargetReading
{
    public TargetType   type;               //棱镜类型
    public double  prismDistance;       //到棱镜斜距
    public double  sheetDistance;       //到反射贴斜距
    public double  reflectorlessDistance;//反射目标边距
    public double  prismConstant;       //棱镜常数

    public double  auxValue;            //辅助字段

    public TargetReading()
    {
        this.reset();
    }
    
    public void reset()
    {
        this.type = TargetType.TYPE_TARGET_PRISM;
        
        this.prismDistance = 0.0;
        this.sheetDistance = 0.0;
        this.reflectorlessDistance = 0.0;
        this.prismConstant = 0.0;

        this.auxValue = 0.0;
    }

    /**
     * Non-prism targets return 0, so their prismConstant is ignored.
     */
    public double getConstant()
    {
        if (this.type == TargetType.TYPE_TARGET_PRISM || this.type == TargetType.TYPE_TARGET_REMOTE_PRISM)
        {		
            return this.prismConstant;
        }
        
        return 0;
    }
    
    /**
     * For prism types the argument is subtracted from prismConstant, e.g. -30 with 2 gives -32;
     * other types give 0.
     */
    public double getCorrectedConstant(double dbTemperature)
    {
        if (this.type == TargetType.TYPE_TARGET_PRISM || this.type == TargetType.TYPE_TARGET_REMOTE_PRISM)
        {		
            return this.prismConstant - dbTemperature;
        }
        
        return 0;
    }
    
    public double getDistance()
    {
        switch (this.type)
        {
        case TYPE_TARGET_PRISM:
        case TYPE_TARGET_REMOTE_PRISM:
            return this.prismDistance;              

        case TYPE_TARGET_SHEET:
                return this.sheetDistance;
                
        case TYPE_TARGET_REFLECTORLESS:
            return this.reflectorlessDistance;

        default:
            return 0;
        }
    }
    
    /**
     * Copies every field, including the distances of types other than the current one.
     */
    public void copyFrom(TargetReading source)
    {
        this.type = source.type;
        
        this.prismDistance = source.prismDistance;
        this.sheetDistance = source.sheetDistance;
        this.reflectorlessDistance = source.reflectorlessDistance;
        this.prismConstant = source.prismConstant;
        this.auxValue = source.auxValue;
    }

    /**
     * Writing a distance leaves the other types' fields untouched, so changing type afterwards
     * reads whatever that type's field last held.
     */
    public void setDistance(double distance)
    {
        switch (this.type)
        {
          case TYPE_TARGET_PRISM:
          case TYPE_TARGET_REMOTE_PRISM:
              this.prismDistance = distance;
              break;

          case TYPE_TARGET_SHEET:
              this.sheetDistance = distance;
              break;
              
          case TYPE_TARGET_REFLECTORLESS:
              this.reflectorlessDistance = distance;
              break;

          default:
              break;
        }
    }
}
