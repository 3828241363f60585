/*
 * Holds one stakeout element as public fields and converts it to and from a flat byte record whose
 * layout depends on elementType. toBytes first computes the buffer size for the type, then writes
 * a header followed by the fields that type uses. fromBytes reads the type at offset 0 and walks
 * the same layout with a running offset. The sizing switch, the write switch and the read switch
 * must stay in step: adding, removing or reordering a field in one means changing the other two.
 * Catch points use their own layout with no database ID, and triangle records carry only the
 * height after the label.
 */
package com.melvilor.survey.stakeout;

import com.melvilor.base.ByteUtils;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Instances are mutable and fromBytes overwrites only the fields present in the record, so a
 * reused instance keeps values from earlier records in every other field.
 */
public class StakeoutElement
{
  /**
   * Selects both the buffer size and the field layout; fromBytes sets it first and resets it to
   * TYPE_NULL for a null buffer or one shorter than 4 bytes.
   */
  public StakeoutPointType elementType = StakeoutPointType.TYPE_NULL;                      //点类型

  /**
   * Written as an 8-byte long right after the type in every layout except the catch point, which
   * omits it.
   */
  public long objectId = -1;               //点对应的数据库ID
  
  /**
   * Encoded as UTF-8 behind a 4-byte length; toBytes calls getBytes on it, so it must not be null.
   */
  public String label = "";                    //名称
  
  public double coordX = 0.0;              //坐标X
  public double coordY = 0.0;              //坐标Y
  public double height = 0.0;              //高程Z
  
  public double startDistance = 0.0;       //起点里程/起点高程
  
  public boolean rightSide = false;        //道路左侧/右侧
  public double endDistance = 0.0;         //终点里程/终点高程
  
  public double leftWidth = 0.0;            //道路时，左侧加宽
  public double rightWidth = 0.0;           //道路时，右侧加宽
  public double stationDistance = 0.0;     //里程

  public boolean skewFlag = false;         //是否为斜交
  /**
   * Serialized only for TYPE_ROAD_ASSIST, between endDistance and offsetDistance.
   */
  public double assistDistance = 0.0;
  public double offsetDistance = 0.0;      //放样点偏距
  public double assistOffset = 0.0;      //参考点偏距
  /**
   * Serialized only for road points, transects and cross sections; other records leave the default
   * 90 or whatever value the instance already held.
   */
  public double angle = 90;                //斜交角度
  /**
   * auxX, auxY and auxZ are written for catch points (ahead of the main coordinates), plain
   * points, road transects and cross sections, electric towers and angle bisectors.
   */
  public double auxX = 0.0; 
  public double auxY = 0.0;
  public double auxZ = 0.0;
  /**
   * Serialized only for TYPE_ELECTRIC_ANGLE_BISECTOR, as its last double.
   */
  public double auxHeight = 0.0; 
  /**
   * Both tower numbers are written only for TYPE_ELECTRIC_LINE, each as a 4-byte length plus UTF-8
   * bytes, and must be non-null when that type is serialized.
   */
  public String startTowerNo = "";                     //起点杆号
  public String endTowerNo = "";                       //终点杆号
  /**
   * Written only for TYPE_ELECTRIC_TOWER, between stationDistance and the aux coordinates.
   */
  public String towerName = "";                     //号杆名称
  /**
   * The three extra values close the TYPE_ELECTRIC_TOWER record and appear in no other layout.
   */
  public double extraValue1 = 0.0;
  public double extraValue2 = 0.0;
  public double extraValue3 = 0.0;
  

  /**
   * Returns a new array laid out for elementType, or null if encoding any needed string to UTF-8
   * throws.
   */
  public byte[] toBytes()
  {
	  byte[] labelBuff = null;
	  // towerBuff holds the start tower number and towerBuff2 the end tower number for electric
	  // lines, or the tower name for electric towers; both stay null for other types and are read
	  // only in the matching cases.
	  byte[] towerBuff = null;
	  byte[] towerBuff2 = null;
	  
	  try
	  {
		  labelBuff = label.getBytes("UTF-8");
	  }
	  catch (UnsupportedEncodingException e)
	  {
		  return null;
	  }

	  //捕捉点：坐标在名称之前，没有数据库ID
	  if(elementType == StakeoutPointType.TYPE_CATCH_POINT)
	  {
		  // Size is the 4-byte type, six doubles (48) and a 4-byte label length, 56 in all, plus
		  // the label; for label "P" that is 57 bytes with the label at offset 52.
		  byte[] buffer = new byte[labelBuff.length + 56];
		  int iOffset = 0;
		  // The type still goes first so fromBytes can pick this layout before reading anything
		  // else.
		  ByteUtils.writeInt(elementType.getValue(), buffer, iOffset);iOffset+=4;
		  // auxX/Y/Z come before coordX/Y/height here, the reverse of the point layout, and
		  // fromBytes reads them in this same order.
		  ByteUtils.writeDouble(auxX, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(auxY, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(auxZ, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(coordX, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(coordY, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(height, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeInt(labelBuff.length, buffer, iOffset);iOffset+=4;
		  if(labelBuff.length > 0)
		  {
			  System.arraycopy(labelBuff, 0, buffer, iOffset, labelBuff.length);
		  }
		  return buffer;
	  }

	  // Base size 36 + 4 = 40 covers the header (type 4, objectId 8, label length 4) plus coordX,
	  // coordY and height (24); each case below adds the tail its type writes.
	  int iBufferLenght = labelBuff.length + 36 + 4;
	  switch(elementType)
	  {
	  case TYPE_TRIANGLE:
		  iBufferLenght = labelBuff.length + 28 + 4;
		  break;
	  case TYPE_POINT:
		  // Reserves 32 tail bytes while the write switch fills 24 with auxX/Y/Z; fromBytes reads
		  // those doubles only when 32 bytes remain, so this size is what makes them readable.
		  iBufferLenght = labelBuff.length + 36 + 4+32;
		  break;
	  //两个double
	  case TYPE_LINE:
	  case TYPE_CURVE:
		  iBufferLenght = labelBuff.length + 36 + 4 + 16;
		  break;
	  case TYPE_ELECTRIC_LINE:
		  try
		  {
			  towerBuff = startTowerNo.getBytes("UTF-8");
			  towerBuff2 = endTowerNo.getBytes("UTF-8");
		  }
		  catch (UnsupportedEncodingException e)
		  {
			  return null;
		  }
		  // 52 + 12 = 64: the 40-byte base, startDistance and endDistance (16) and two 4-byte
		  // string lengths (8), plus both tower strings.
		  iBufferLenght = labelBuff.length + 52 + 12 + towerBuff.length + towerBuff2.length;
		  break;
	  //四个double
	  case TYPE_LINE_POINT:
	  case TYPE_CURVE_POINT:
		  iBufferLenght = labelBuff.length + 36 + 4 + 32;
		  break;
	  //两个double, 一个int
	  case TYPE_ROAD:
	  case TYPE_ROAD_SKEW_OBJECT:
	  case TYPE_ROAD_SKEW_BRIDGE:
		  // For label "A1" this gives 2 + 36 + 4 + 20 = 62 bytes, with startDistance at 42, the
		  // side flag int at 50 and endDistance at 54.
		  iBufferLenght = labelBuff.length + 36 + 4 + 20;
		  break;
	  //五个double, 两个int
	  case TYPE_ROAD_POINT:
		  iBufferLenght = labelBuff.length + 36 + 4 + 48;
		  break;
	  //十个double, 两个int
	  case TYPE_ROAD_TRANSECT:
	  case TYPE_ROAD_TRANSECT_MID:
	  case TYPE_ROAD_CROSS_SECTION:
		  iBufferLenght = labelBuff.length + 36 + 4 + 88;
		  break;
	  case TYPE_ROAD_ASSIST:
		  // 44 is startDistance, the side flag int, endDistance, assistDistance, offsetDistance
		  // and assistOffset: five doubles and one int.
		  iBufferLenght = labelBuff.length + 36 + 4 + 44;
		  break;
	  case TYPE_ELECTRIC_TOWER:
		  try
		  {
			  towerBuff2 = towerName.getBytes("UTF-8");
		  }
		  catch (UnsupportedEncodingException e)
		  {
			  return null;
		  }
		  // 108 + 4 + 4 = 116: the 40-byte base, three distances (24), the name length (4) and six
		  // trailing doubles (48), plus the UTF-8 tower name.
		  iBufferLenght = labelBuff.length + 108 + 4 + towerBuff2.length + 4;
		  break;
	  case TYPE_ELECTRIC_ANGLE_BISECTOR:
		  // 56 is seven doubles: three distances, auxX/Y/Z and auxHeight.
		  iBufferLenght = labelBuff.length + 36 + 4 + 56;
		  break;
	  default:
		  iBufferLenght = labelBuff.length + 36 + 4;
		  break;
	  }
			  
	  // The array is allocated once here and the writes below never resize it, so each size above
	  // must cover everything the write switch emits for that type.
	  byte[] buffer = new byte[iBufferLenght];
	  
	  int iOffset = 0;
	  
	  // Header for every type except catch points: type at 0, objectId at 4, label length at 12,
	  // label bytes from 16.
	  ByteUtils.writeInt(elementType.getValue(), buffer, iOffset);iOffset+=4;
	  ByteUtils.writeLong(objectId, buffer, iOffset);iOffset+=8;
	  ByteUtils.writeInt(labelBuff.length, buffer, iOffset);iOffset+=4;
	  // An empty label writes only its zero length, so the coordinates start at offset 16.
	  if(labelBuff.length > 0)
	  {
		  System.arraycopy(labelBuff, 0, buffer, iOffset, labelBuff.length);
		  iOffset += labelBuff.length;
	  }

	  //三角高程只保存高程
	  if(elementType == StakeoutPointType.TYPE_TRIANGLE)
	  {
		  // Returns without advancing the offset, so nothing is written after the height.
		  ByteUtils.writeDouble(height, buffer, iOffset);
		  return buffer;
	  }
	  
	  ByteUtils.writeDouble(coordX, buffer, iOffset);iOffset+=8;
	  ByteUtils.writeDouble(coordY, buffer, iOffset);iOffset+=8;
	  ByteUtils.writeDouble(height, buffer, iOffset);iOffset+=8;
	  
	  // Each case writes the tail counted for the same type in the sizing switch, in the order
	  // fromBytes reads it back.
	  switch(elementType)
	  {
	  case TYPE_POINT:
		  ByteUtils.writeDouble(auxX, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(auxY, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(auxZ, buffer, iOffset);iOffset+=8;
		  break;
	  case TYPE_ELECTRIC_LINE:
		  ByteUtils.writeDouble(startDistance, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(endDistance, buffer, iOffset);iOffset+=8;
		  // Each tower number is length-prefixed so fromBytes can find where the next string
		  // starts.
		  ByteUtils.writeInt(towerBuff.length, buffer, iOffset);iOffset+=4;
		  if(towerBuff.length > 0)
		  {
			  System.arraycopy(towerBuff, 0, buffer, iOffset, towerBuff.length);
			  iOffset += towerBuff.length;
		  }
		  ByteUtils.writeInt(towerBuff2.length, buffer, iOffset);iOffset+=4;
		  if(towerBuff2.length > 0)
		  {
			  System.arraycopy(towerBuff2, 0, buffer, iOffset, towerBuff2.length);
			  iOffset += towerBuff2.length;
		  }
		  break;
	  case TYPE_LINE:
	  case TYPE_CURVE:	  
		  ByteUtils.writeDouble(startDistance, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(endDistance, buffer, iOffset);iOffset+=8;
		  break;
	  case TYPE_LINE_POINT:
	  case TYPE_CURVE_POINT:
		  ByteUtils.writeDouble(startDistance, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(endDistance, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(stationDistance, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(offsetDistance, buffer, iOffset);iOffset+=8;
		  break;
	  case TYPE_ROAD:
	  case TYPE_ROAD_SKEW_OBJECT:
	  case TYPE_ROAD_SKEW_BRIDGE:
		  ByteUtils.writeDouble(startDistance, buffer, iOffset);iOffset+=8;		  
		  // The side is stored as int 1 or 0; fromBytes treats only 1 as true, and the skew flag
		  // below follows the same rule.
		  ByteUtils.writeInt(rightSide ? 1 : 0, buffer, iOffset);iOffset+=4;
		  ByteUtils.writeDouble(endDistance, buffer, iOffset);iOffset+=8;
		  break;
	  case TYPE_ROAD_POINT:
		  ByteUtils.writeDouble(startDistance, buffer, iOffset);iOffset+=8;		  
		  ByteUtils.writeInt(rightSide ? 1 : 0, buffer, iOffset);iOffset+=4;
		  ByteUtils.writeDouble(endDistance, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(stationDistance, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeInt(skewFlag?1:0, buffer, iOffset);iOffset+=4;		  
		  ByteUtils.writeDouble(offsetDistance, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(angle, buffer, iOffset);iOffset+=8;
		  break;
	  case TYPE_ROAD_TRANSECT:
	  case TYPE_ROAD_TRANSECT_MID:
	  case TYPE_ROAD_CROSS_SECTION:
		  ByteUtils.writeDouble(startDistance, buffer, iOffset);iOffset+=8;		  
		  ByteUtils.writeInt(rightSide ? 1 : 0, buffer, iOffset);iOffset+=4;
		  ByteUtils.writeDouble(endDistance, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(stationDistance, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeInt(skewFlag?1:0, buffer, iOffset);iOffset+=4;		  
		  ByteUtils.writeDouble(offsetDistance, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(angle, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(leftWidth, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(rightWidth, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(auxX, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(auxY, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(auxZ, buffer, iOffset);iOffset+=8;
		  break;
	  case TYPE_ROAD_ASSIST:
		  ByteUtils.writeDouble(startDistance, buffer, iOffset);iOffset+=8;		  
		  ByteUtils.writeInt(rightSide ? 1 : 0, buffer, iOffset);iOffset+=4;
		  ByteUtils.writeDouble(endDistance, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(assistDistance, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(offsetDistance, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(assistOffset, buffer, iOffset);iOffset+=8;
		  break;
	  case TYPE_ELECTRIC_TOWER:
		 ByteUtils.writeDouble(startDistance, buffer, iOffset);iOffset+=8;
		 ByteUtils.writeDouble(endDistance, buffer, iOffset);iOffset+=8;
		 ByteUtils.writeDouble(stationDistance, buffer, iOffset);iOffset+=8;
		 // The tower name sits between the distances and the aux coordinates, so its length
		 // decides where auxX starts.
		 ByteUtils.writeInt(towerBuff2.length, buffer, iOffset);iOffset+=4;
		 if(towerBuff2.length > 0)
		 {
			 System.arraycopy(towerBuff2, 0, buffer, iOffset, towerBuff2.length);
			 iOffset += towerBuff2.length;
		 }		 
		 ByteUtils.writeDouble(auxX, buffer, iOffset);iOffset+=8;
		 ByteUtils.writeDouble(auxY, buffer, iOffset);iOffset+=8;
		 ByteUtils.writeDouble(auxZ, buffer, iOffset);iOffset+=8;
		  
		 ByteUtils.writeDouble(extraValue1, buffer, iOffset);iOffset+=8;
		 ByteUtils.writeDouble(extraValue2, buffer, iOffset);iOffset+=8;
		 ByteUtils.writeDouble(extraValue3, buffer, iOffset);iOffset+=8;
		  
		  
		 break;
	  case TYPE_ELECTRIC_ANGLE_BISECTOR:
		  ByteUtils.writeDouble(startDistance, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(endDistance, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(stationDistance, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(auxX, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(auxY, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(auxZ, buffer, iOffset);iOffset+=8;
		  ByteUtils.writeDouble(auxHeight, buffer, iOffset);iOffset+=8;
		  break;
	  default:
		  break;
	  }
	  
	  return buffer;
  }
  
  /**
   * Overwrites only the fields that the record's type carries, walking the same layout toBytes
   * writes; fields outside that layout keep their previous values.
   */
  public void  fromBytes(byte[] buffer)
  {
	  // The whole parse runs inside this try, so any exception ends it silently and fields
	  // assigned before that point keep their new values.
	  try
	  {
	  if(buffer == null || buffer.length < 4)
	  {
		  elementType = StakeoutPointType.TYPE_NULL;
		  return;
	  }
	  
	  int iOffset = 0;
	  
	  elementType = StakeoutPointType.fromValue(ByteUtils.readInt(buffer, iOffset));iOffset+=4;
	  // TYPE_NULL records stop after the type, leaving every other field untouched.
	  if(elementType == StakeoutPointType.TYPE_NULL)
	  {
		  return;
	  }
	  else if(elementType == StakeoutPointType.TYPE_CATCH_POINT)
	  {
		  auxX = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
		  auxY = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
		  auxZ = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
		  coordX = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
		  coordY = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
		  height = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
		  
		  // The label is optional here: a 52-byte buffer holding only the type and six doubles
		  // keeps the current label.
		  if(iOffset + 4 <= buffer.length)
		  {
		      int iStringLength = ByteUtils.readInt(buffer, iOffset);iOffset+=4;
		      label = new String(Arrays.copyOfRange(buffer, iOffset, iOffset + iStringLength), "UTF-8");iOffset += iStringLength;
		  }
	  }
	  else
	  {
	      objectId = ByteUtils.readLong(buffer, iOffset);iOffset+=8;
		  
		  int iStringLength = ByteUtils.readInt(buffer, iOffset);iOffset+=4;
	
		  // A label length that runs past the buffer stops parsing with objectId already updated
		  // but the label and coordinates unchanged.
		  if(iOffset+iStringLength > buffer.length)
		  {
			  return;
		  }
		  
		  label = new String(Arrays.copyOfRange(buffer, iOffset, iOffset + iStringLength), "UTF-8");iOffset += iStringLength;
	
		  if(elementType == StakeoutPointType.TYPE_TRIANGLE)
		  {
			  height = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
		  }
		  else
		  {
			  coordX = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
			  coordY = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
			  height = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
			  
			  switch(elementType)
			  {
			  case TYPE_POINT:
				  // Needs 32 bytes left although the three doubles use 24, matching the 32-byte
				  // tail toBytes reserves for points.
				  if(iOffset + 32 <= buffer.length)
				  {
					  auxX = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
					  auxY = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
					  auxZ = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  }
				  break;
			  case TYPE_ELECTRIC_LINE:
				  startDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  endDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  // Tower numbers are read only if at least 8 bytes (two lengths) remain; a record
				  // ending after endDistance keeps the current tower numbers.
				  if(buffer.length >= iOffset + 8)
				  {
					  int iStringTowerLength = ByteUtils.readInt(buffer, iOffset);iOffset+=4;
					  // A start length past the end stops here with both tower numbers unchanged;
					  // an end length past the end keeps the new start number but the old end
					  // number.
					  if(iOffset+iStringTowerLength > buffer.length)
					  {
						  break;
					  }
					  startTowerNo = new String(Arrays.copyOfRange(buffer, iOffset, iOffset + iStringTowerLength), "UTF-8");iOffset += iStringTowerLength;

					  iStringTowerLength = ByteUtils.readInt(buffer, iOffset);iOffset+=4;
					  if(iOffset+iStringTowerLength > buffer.length)
					  {
						  break;
					  }
					  endTowerNo = new String(Arrays.copyOfRange(buffer, iOffset, iOffset + iStringTowerLength), "UTF-8");iOffset += iStringTowerLength;
				  }
				  break;
			  case TYPE_LINE:
			  case TYPE_CURVE:
				  startDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  endDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  break;
			  case TYPE_LINE_POINT:
			  case TYPE_CURVE_POINT:
				  startDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  endDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  stationDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  offsetDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  break;
			  case TYPE_ROAD:
			  case TYPE_ROAD_SKEW_OBJECT:
			  case TYPE_ROAD_SKEW_BRIDGE:
				  startDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;			  
				  // Any stored value other than 1 reads as false.
				  rightSide = (ByteUtils.readInt(buffer, iOffset) == 1 ? true : false);iOffset+=4;			  
				  endDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  break;
			  case TYPE_ROAD_POINT:
				  startDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;			  
				  rightSide = (ByteUtils.readInt(buffer, iOffset) == 1 ? true : false);iOffset+=4;			  
				  endDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  stationDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;			  
				  skewFlag = (ByteUtils.readInt(buffer, iOffset) == 1 ? true : false);iOffset+=4;			  
				  offsetDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  angle = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  break;
			  case TYPE_ROAD_TRANSECT:
			  case TYPE_ROAD_TRANSECT_MID:
			  case TYPE_ROAD_CROSS_SECTION:
				  startDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;			  
				  rightSide = (ByteUtils.readInt(buffer, iOffset) == 1 ? true : false);iOffset+=4;			  
				  endDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  stationDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;			  
				  skewFlag = (ByteUtils.readInt(buffer, iOffset) == 1 ? true : false);iOffset+=4;			  
				  offsetDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  angle = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  leftWidth = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  rightWidth = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  // auxX/Y/Z are optional: with fewer than 24 bytes after rightWidth they keep
				  // their current values.
				  if(buffer.length >= iOffset + 24)
				  {
					  auxX = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
					  auxY = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
					  auxZ = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  }
				  break;
			  case TYPE_ROAD_ASSIST:
				  startDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;			  
				  rightSide = (ByteUtils.readInt(buffer, iOffset) == 1 ? true : false);iOffset+=4;			  
				  endDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  assistDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  // offsetDistance and assistOffset are read only when both fit; otherwise both
				  // keep their current values.
				  if(buffer.length >= iOffset + 16)
				  {
					  offsetDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
					  assistOffset = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  }
				  break;

			  case TYPE_ELECTRIC_TOWER:
				  startDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  endDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  stationDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  
				  int iStringTowerNameLength = ByteUtils.readInt(buffer, iOffset);iOffset+=4;
				  // An overlong name length leaves towerName, the aux coordinates and the extra
				  // values unchanged.
				  if(iOffset+iStringTowerNameLength > buffer.length)
				  {
					  break;
				  }
				  towerName = new String(Arrays.copyOfRange(buffer, iOffset, iOffset + iStringTowerNameLength), "UTF-8");iOffset += iStringTowerNameLength;	
				  
				  // These six doubles are read with no length check, so a short record ends in the
				  // outer catch with the earlier tower fields already set.
				  auxX = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  auxY = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  auxZ = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				
				  extraValue1 = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  extraValue2 = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  extraValue3 = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  
				  break;
			  case TYPE_ELECTRIC_ANGLE_BISECTOR:
				  startDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  endDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  stationDistance = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  auxX = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  auxY = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  auxZ = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  // auxHeight is the last double of the bisector record, mirroring its last
				  // position in toBytes.
				  auxHeight = ByteUtils.readDouble(buffer, iOffset);iOffset+=8;
				  break;
			  default:
				  break;
			  }
		  }
	  }
	  }
	  catch(Exception e)
	  {}
  }

}
