/*
 * Lists radio link protocols, each with a fixed numeric code and a readable description of its
 * rate and link options. fromCode turns a received code into a constant, and unknown codes resolve
 * to PROTOCOL_TYPE_NULL.
 */
package app.survey.config;

public enum ProtocolType 
{
	/**
	 * A code of -1 means no protocol. This is also fromCode's fallback, and its description is
	 * empty.
	 */
	PROTOCOL_TYPE_NULL(-1),
	
	PROTOCOL_TRIMBLE_TYPE_00(0),
	PROTOCOL_TRIMBLE_TYPE_01(1),
	PROTOCOL_TRIMBLE_TYPE_12(0x12),
	PROTOCOL_TRIMBLE_TYPE_04(0x04),
	

	PROTOCOL_TRIMBLE_TYPE_2F(0x2F),
	PROTOCOL_TRIMBLE_TYPE_26(0x26),
	PROTOCOL_TRIMBLE_TYPE_3A(0x3A),
	PROTOCOL_TRIMBLE_TYPE_32(0x32),
	PROTOCOL_TRIMBLE_TYPE_39(0x39),
	PROTOCOL_TRIMBLE_TYPE_30(0x30),
	PROTOCOL_TRIMBLE_TYPE_3B(0x3B),
	PROTOCOL_TRIMBLE_TYPE_35(0x35),
	
	PROTOCOL_TRIMBLE_TYPE_2D(0x2D),
	PROTOCOL_TRIMBLE_TYPE_2B(0x2B),
	PROTOCOL_TRIMBLE_TYPE_5D(0x5D),
	PROTOCOL_TRIMBLE_TYPE_5F(0x5F),
	PROTOCOL_TRIMBLE_TYPE_2E(0x2E),
	PROTOCOL_TRIMBLE_TYPE_49(0x49),
	PROTOCOL_TRIMBLE_TYPE_28(0x28),
	PROTOCOL_TRIMBLE_TYPE_4E(0x4E),
	PROTOCOL_TRIMBLE_TYPE_4A(0x4A),
	PROTOCOL_TRIMBLE_TYPE_4F(0x4F),
	PROTOCOL_TRIMBLE_TYPE_4B(0x4B),
	PROTOCOL_TRIMBLE_TYPE_4C(0x4C),
	PROTOCOL_TRIMBLE_TYPE_4D(0x4D),
	PROTOCOL_TRIMBLE_TYPE_50(0x50),
	PROTOCOL_TRIMBLE_TYPE_51(0x51),
	PROTOCOL_TRIMBLE_TYPE_52(0x52),
	
	
	;
	
	private final int code;
	
	private ProtocolType(int code)
	{
		this.code = code;
	}
	
	/**
	 * The direct index check only hits when a constant's position equals its code. 0x04 does:
	 * position 4 holds code 4. Code 1 does not, because position 1 holds PROTOCOL_TRIMBLE_TYPE_00
	 * with code 0. Most codes, such as 0x2F = 47, exceed the 29 constants, so they are found by
	 * the linear scan.
	 */
	public static ProtocolType fromCode(int code)
	{
	    ProtocolType [] values = ProtocolType.class.getEnumConstants();
	    if (code < values.length && code >= 0 && values[code].getCode() == code)
		{
	        return values[code];
	    }
		for(ProtocolType type : values)
		{
			if(type.getCode() == code)
			{
				return type;
			}
			
		}
	    return PROTOCOL_TYPE_NULL;
	}
	
	public int getCode()
	{
		return code;
	}
	
	public String getDescription()
	{
		switch (this)
		{
		// First group: four protocols at 4800, 9600, 16000 and 19200 bps.
		case PROTOCOL_TRIMBLE_TYPE_00:
			return "TRIMTALK v1 at 4800 bps";
		case PROTOCOL_TRIMBLE_TYPE_01:
			return "TRIMTALK v1 at 9600 bps";
		case PROTOCOL_TRIMBLE_TYPE_12:
			return "TRIMTALK v1 at 16000 bps";
		case PROTOCOL_TRIMBLE_TYPE_04:
			return "TRIMTALK v1 at 19200 bps";
			
			
		// Eight variants covering 4800 and 9600 each, with FEC plus scrambling, scrambling only,
		// FEC only, or neither.
		case PROTOCOL_TRIMBLE_TYPE_2F:
			return "PCC-EOT@4800 w/FEC+SCRMB";
		case PROTOCOL_TRIMBLE_TYPE_26:
			return "PCC-EOT@9600 w/FEC+SCRMB";
		case PROTOCOL_TRIMBLE_TYPE_3A:
			return "PCC-EOT@4800 w/SCRMB";
		case PROTOCOL_TRIMBLE_TYPE_32:
			return "PCC-EOT@9600 w/SCRMB";
		case PROTOCOL_TRIMBLE_TYPE_39:
			return "PCC-EOT@4800 w/FEC";
		case PROTOCOL_TRIMBLE_TYPE_30:
			return "PCC-EOT@9600 w/FEC";
		case PROTOCOL_TRIMBLE_TYPE_3B:
			return "PCC-EOT@4800";
		case PROTOCOL_TRIMBLE_TYPE_35:
			return "PCC-EOT@9600";
			
			
		// Two 19200 variants, with and without FEC.
		case PROTOCOL_TRIMBLE_TYPE_2D:
			return "PCC-FST@19200 w/FEC+SCRMB";
		case PROTOCOL_TRIMBLE_TYPE_2B:
			return "PCC-FST@19200 w/SCRMB";
			
			
		// Fourteen 19200 variants that combine FEC, Auto, EC, CRC16 and Whitening options.
		case PROTOCOL_TRIMBLE_TYPE_5D:
			return "SATEL@19200 w/FEC,Auto";
		case PROTOCOL_TRIMBLE_TYPE_5F:
			return "SATEL@19200 Auto";
		case PROTOCOL_TRIMBLE_TYPE_2E:
			return "SATEL@19200 w/FEC";
		case PROTOCOL_TRIMBLE_TYPE_49:
			return "SATEL@19200 w/FEC,EC";
		case PROTOCOL_TRIMBLE_TYPE_28:
			return "SATEL@19200";
		case PROTOCOL_TRIMBLE_TYPE_4E:
			return "SATEL@19200 w/EC";
		case PROTOCOL_TRIMBLE_TYPE_4A:
			return "SATEL@19200 w/FEC,CRC16";
		case PROTOCOL_TRIMBLE_TYPE_4F:
			return "SATEL@19200 w/CRC16";
		case PROTOCOL_TRIMBLE_TYPE_4B:
			return "SATEL@19200 w/FEC,Whitening";
		case PROTOCOL_TRIMBLE_TYPE_4C:
			return "SATEL@19200 w/FEC,EC,Whitening";
		case PROTOCOL_TRIMBLE_TYPE_4D:
			return "SATEL@19200 w/FEC,CRC16,Whitening";
		case PROTOCOL_TRIMBLE_TYPE_50:
			return "SATEL@19200 w/Whitening";
		case PROTOCOL_TRIMBLE_TYPE_51:
			return "SATEL@19200 w/EC,Whitening";
		case PROTOCOL_TRIMBLE_TYPE_52:
			return "SATEL@19200 w/CRC16,Whitening";
		// Reached only by PROTOCOL_TYPE_NULL, since every other constant has a case.
		default:
			return "";
		}
	}
	
	
}
