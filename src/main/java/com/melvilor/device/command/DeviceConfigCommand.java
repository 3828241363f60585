/*
 * Parses semicolon-separated @GECN replies from a receiver into the shared device and RTK
 * configuration, and reports capability lists built from them. initialize sets the device-specific
 * defaults, and parseResponse then updates them reply by reply; the capability getters and
 * fillDeviceInfo read whatever the replies left behind. Replies depend on one another. GECN07 sets
 * the role that decides whether GECN12 or GECN13 is applied, and GECN01 sets the radio model used
 * by getRadioPowers. GECN03 supplies the battery text that fillDeviceInfo formats, and many
 * replies post their text after the command and status as an indexed event.
 */
package com.melvilor.device.command;

import static com.melvilor.device.command.DeviceCommandBase.sharedState;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.device.ntrip.MountPointManager;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;
import app.event.ActivationCode;
import app.event.EventPoster;
import app.survey.config.DataLinkType;
import app.survey.config.RadioPower;
import app.survey.config.RadioProtocol;
import app.survey.config.StartUpMode;
import app.survey.config.TiltMode;
import app.survey.config.WorkMode;

import java.util.ArrayList;

public class DeviceConfigCommand extends DeviceManager {
	/**
	 * Work modes offered for selection; initialize lists Rover then Base, and a GECN02 reply
	 * rebuilds the list from its role bit mask with Base first.
	 */
	private ArrayList<WorkMode>	roleList					= new ArrayList<WorkMode>();

	/**
	 * Set true only by a GECN02 reply whose frequency field is 2; only initialize clears it again.
	 */
	private boolean	dualMode					= false;
	/**
	 * Base running flag taken from GECN07 field 4; isRunning reports it only while the role is
	 * Base.
	 */
	private boolean	baseEnabled					= false;
	/**
	 * Becomes true once a GECN28 reply is parsed and is cleared by initialize.
	 */
	private boolean	extraInfoReceived			= false;

	// Only for GECN02 command!
	private boolean	dataOutputEnabled			= true;
	/**
	 * Tilt sensor family decoded from the low nibble of GECN02 field 5; it stays TYPE_FMI until
	 * that reply arrives.
	 */
	private DeviceTypeEnum deviceType					= DeviceTypeEnum.TYPE_FMI;

	@Override
	public ArrayList<RadioPower>	getRadioPowers() {
		// Levels are listed from low to high; Medium is offered only when the radio model from
		// GECN01 field 10 is CQ-LORA or 2029D.
		ArrayList<RadioPower> levels = new ArrayList<>();
		levels.add(RadioPower.Low);
		if (deviceInfo.ntripInfo.model.equals("CQ-LORA") || deviceInfo.ntripInfo.model.equals("2029D"))
			levels.add(RadioPower.Medium);

		levels.add(RadioPower.High);
		return levels;
	}

	@Override
	public DeviceTypeEnum	getTiltSensorType(){
		return deviceType;
	}

	@Override
	public boolean	isRunning() {
		// True only when the role set by GECN07 is Base and its field 4 was 1; a Rover always
		// reports false.
		return rtkConfig.role == WorkMode.Base ? baseEnabled : false;
	}
	
	@Override
	public boolean	isExtraInfoReceived(){
		return extraInfoReceived;
	}

	@Override
	public boolean	isDualMode() {
		return dualMode;
	}

	@Override
	public  boolean	isGgaOutputEnabled() {
		// Reflects GECN02 field 15; initialize does not reset it, so it keeps its last value or
		// the default true.
		return dataOutputEnabled;
	}

	@Override
	public CommandParseType getParseType() {
		return CommandParseType.PARSE_TYPE_SINGULAR;
	}

	@Override
	public void initialize() {
		// Runs first, so the assignments below replace anything the base set for the same fields.
		super.initialize();
		baseEnabled = false;
		extraInfoReceived = false;
		rtkConfig.role = WorkMode.Rover;
		rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
		deviceInfo.deviceType  = TiltMode.TiltSurvey;
		// Saving is enabled only while the coordinate sensor mode is INS, the same rule GECN02
		// applies when it reports a tilt controller.
		DeviceLinkManager.getInstance().setSaveEnabled(SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS);
		deviceType = DeviceTypeEnum.TYPE_FMI;
		dualMode = false;
		if (roleList == null)
			roleList = new ArrayList<>();
		
		// Rover comes first here, while GECN02 later rebuilds the list with Base first when both
		// role bits are set.
		roleList.clear();
		roleList.add(WorkMode.Rover);
		roleList.add(WorkMode.Base);
		// These three link types stand until a GECN02 reply rebuilds the list from its masks.
		rtkConfig.linkSettings.supportedModes.clear();
		rtkConfig.linkSettings.supportedModes.add(DataLinkType.Network);
		rtkConfig.linkSettings.supportedModes.add(DataLinkType.UHF);
		rtkConfig.linkSettings.supportedModes.add(DataLinkType.ExtendSource);
		rtkConfig.linkSettings.networkSettings.parseFrequencies("455.05|456.05|457.05|458.05|459.05|460.05|461.05|462.05|463.05|454.05");

		// A single list instance is passed to all seven protocols built below.
		ArrayList<Integer> baudList = new ArrayList<>();
		baudList.add(4800);
		baudList.add(9600);
		baudList.add(19200);
		//radioprotocol
		radioProtocols.clear();
		radioProtocols.add(new RadioProtocol("TRIMTALK", 1, baudList));
		radioProtocols.add(new RadioProtocol("TRIMMK3", 2, baudList));
		radioProtocols.add(new RadioProtocol("TT450S", 4, baudList));
		radioProtocols.add(new RadioProtocol("TRANSEOT", 5, baudList));
		radioProtocols.add(new RadioProtocol("SOUTH", 9, baudList));
		radioProtocols.add(new RadioProtocol("HUACE", 10, baudList));
		radioProtocols.add(new RadioProtocol("SATEL", 13, baudList));
		diffTypes.clear();
		// Uppercasing and trimming leave this literal unchanged, and splitting on the escaped pipe
		// yields RTCM23, RTCM30 and RTCM32 in that order.
		String[] formatArray = "RTCM23|RTCM30|RTCM32".toUpperCase().trim().split("\\|");
		for (int i = 0; i < formatArray.length; i++) {
			diffTypes.add(formatArray[i]);
		}
	}

	/**
	 * Dispatches on the command in field 0 once the status in field 1 is OK; most branches first
	 * check the field count they need and return without changes when the reply is shorter.
	 */
	@Override
	public void parseResponse(String line) {
		// Lines with two or fewer fields are ignored. Field 0 is the command and field 1 is the
		// status.
		if (sharedState.split(line, ";") <= 2)
			return;
		
		// Only OK replies update state; other statuses fall to the else branch, which reacts to
		// GECN30 alone.
		if (sharedState.getString(1).equals("OK")) {
			String strCommand = sharedState.getString(0);
			if (strCommand.equals("@GECN01")){
				if (sharedState.getCount() < 10)
					return;
				
				// Fields 2 to 5 describe the station and firmware, 7 to 9 the rover, and 10 and 11
				// the radio model and firmware; field 6 is not read.
				deviceInfo.stationAlias  = sharedState.getString(2);
				deviceInfo.stationCode  = sharedState.getString(3);
				deviceInfo.stationRemark  = sharedState.getString(4);
				deviceInfo.firmwareVersion		= sharedState.getString(5);

				deviceInfo.roverInfo.siteId = sharedState.getString(7);
				deviceInfo.roverInfo.siteLabel = sharedState.getString(8);
				deviceInfo.roverInfo.siteOwner = sharedState.getString(9);
				deviceInfo.ntripInfo.model = sharedState.getString(10);
				deviceInfo.ntripInfo.firmware = sharedState.getString(11);

				// The base point takes the station alias plus fixed values chosen by the command
				// type; any other command type leaves baseInfo untouched.
				if ( DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SINGULAR ) {
					deviceInfo.baseInfo.pointName = deviceInfo.stationAlias;
					deviceInfo.baseInfo.elevation = 0.0192;
					deviceInfo.baseInfo.scaleFactor = 0.0107;
					deviceInfo.baseInfo.easting = 0.048799999999999996;
					deviceInfo.baseInfo.northing = 0.06670000000000001;
				} else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SINGULAR_P2) {
					deviceInfo.baseInfo.pointName = deviceInfo.stationAlias;
					deviceInfo.baseInfo.elevation = 0.117;
					deviceInfo.baseInfo.scaleFactor = 0.117;
					deviceInfo.baseInfo.easting = 0.0;
					deviceInfo.baseInfo.northing = 0.0;
				}

				// The protocol list set by initialize is dropped and rebuilt for the radio model
				// in field 10.
				radioProtocols.clear();
				// CQ-LORA module uses its own baud rates
				if (deviceInfo.ntripInfo.model.equals("CQ-LORA")) {
					ArrayList<Integer> baudList = new ArrayList<>();
					baudList.clear();
					baudList.add(1000);
					baudList.add(11000);
					baudList.add(12000);
					baudList.add(15000);
					baudList.add(18000);

					radioProtocols.add(new RadioProtocol("CSS", 16, baudList));
				}else{
					// For a 2029D model every standard protocol gets 1 instead of 3 as its third
					// argument, and a CSS protocol with code 16 is appended last.
					boolean twoChannel = deviceInfo.ntripInfo.model.equals("2029D");
					ArrayList<Integer> baudList = new ArrayList<>();
					baudList.add(4800);
					baudList.add(9600);
					baudList.add(19200);
					//radioprotocol
					radioProtocols.add(new RadioProtocol("TRIMTALK", 1, twoChannel ? 1 : 3, baudList));
					radioProtocols.add(new RadioProtocol("TRIMMK3", 2, twoChannel ? 1 : 3, baudList));
					radioProtocols.add(new RadioProtocol("TT450S", 4, twoChannel ? 1 : 3, baudList));
					radioProtocols.add(new RadioProtocol("TRANSEOT", 5, twoChannel ? 1 : 3, baudList));
					radioProtocols.add(new RadioProtocol("SOUTH", 9, twoChannel ? 1 : 3, baudList));
					radioProtocols.add(new RadioProtocol("HUACE", 10, twoChannel ? 1 : 3, baudList));
					radioProtocols.add(new RadioProtocol("SATEL", 13, twoChannel ? 1 : 3, baudList));

					if (twoChannel) {
						baudList.clear();
						baudList.add(11000);
						baudList.add(12000);
						baudList.add(15000);
						baudList.add(18000);

						radioProtocols.add(new RadioProtocol("CSS", 16, baudList));
					}
				}
			}
			else if (strCommand.equals("@GECN02")) {
				if (sharedState.getCount() < 7)
					return;
				
				int nRoleMode			= sharedState.getInt(2);
				int nWorkFrequency		= sharedState.getInt(3);
				int model_id            = sharedState.getInt(5);//0x00-fmi 0x03-unicore
				int datalink_mask		= sharedState.getInt(7);
				int recv_mask			= sharedState.getInt(6);
				roleList.clear();
				// Bit 0 enables Base and bit 1 Rover; for example nRoleMode 3 gives [Base, Rover],
				// 2 gives [Rover], and 0 leaves the list empty.
				if ((nRoleMode&1) > 0)
					roleList.add(WorkMode.Base);
				if ((nRoleMode&2) > 0)
					roleList.add(WorkMode.Rover);
				
				// Another frequency value does not clear dualMode; only initialize resets it.
				if (nWorkFrequency==2)
					dualMode = true;
				
				// Only the low nibble selects the receiver: model_id 0x83 gives 3, so
				// TYPE_UNICORE, while bit 7 (0x80) is tested below for the tilt controller.
				int receiver_type = (model_id & 0x0f);
				if(receiver_type == 0x03) {
					deviceType = DeviceTypeEnum.TYPE_UNICORE;
				}
				else if(receiver_type == 2) { //Pole
					deviceType = DeviceTypeEnum.TYPE_POLE;
				}
				else {
					deviceType = DeviceTypeEnum.TYPE_FMI;
				}

				// Without a tilt controller the global coordinate sensor mode is forced to none,
				// so an INS selection does not survive this reply.
				int tilt_ctrl = (model_id & 0x80);/*tilt controller*/
				if(tilt_ctrl > 0)
					{
					deviceInfo.deviceType = TiltMode.TiltSurvey;
					DeviceLinkManager.getInstance().setSaveEnabled(SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS);
					}
				else {
					SystemConfig.getInstance().setCoordinateSensorMode(SensorMode.MODE_SENSOR_NULL);
					deviceInfo.deviceType = TiltMode.None;
					}
				// Bit 7 of recv_mask adds UHF and bit 7 of datalink_mask adds Network, UHF_Network
				// needs both, and ExtendSource is always added last; for example recv 0x80 with
				// datalink 0x00 gives [UHF, ExtendSource]. Clearing also drops an ExtendSerialPort
				// added by an earlier GECN34.
				rtkConfig.linkSettings.supportedModes.clear();
				if ((recv_mask & 0x80) > 0)
					rtkConfig.linkSettings.supportedModes.add(DataLinkType.UHF);
				if ((datalink_mask & 0x80) > 0)
					rtkConfig.linkSettings.supportedModes.add(DataLinkType.Network);
				if (((recv_mask & 0x80) > 0) && ((datalink_mask & 0x80) > 0))
					rtkConfig.linkSettings.supportedModes.add(DataLinkType.UHF_Network);
				rtkConfig.linkSettings.supportedModes.add(DataLinkType.ExtendSource);
				this.dataOutputEnabled = (sharedState.getInt(15) != 0);
			}
			else if (strCommand.equals("@GECN03")) {
				if (sharedState.getCount() < 4)
						return;
				
				// The device counts as enabled when field 2 is 0.
				deviceInfo.enabled = (sharedState.getInt(2) == 0);
				
				// A positive field 5 means a second battery value, so both are stored as "a|b",
				// the form fillDeviceInfo splits; otherwise field 4 is stored as it is.
				if (sharedState.getInt(5) > 0)
					deviceInfo.batteryText = String.format("%d|%d", sharedState.getInt(4), sharedState.getInt(5));
				else
					deviceInfo.batteryText = sharedState.getString(4);
				// fillDeviceInfo shows this value under the battery temperature label.
				deviceInfo.sequence = sharedState.getInt(8);
			}
			else if (strCommand.equals("@GECN06")) {
				if (sharedState.getCount() < 6)
					return;
				
				rtkConfig.roverSettings.portIndex = sharedState.getInt(2);
				rtkConfig.roverSettings.baudIndex = sharedState.getInt(3);
				rtkConfig.baseSettings.sampleInterval = sharedState.getInt(3);
				// Fields 4 to 7 are read as on/off switches for the label display.
				labelSettings.showHeight = sharedState.getBoolean(4);
				labelSettings.showTotal = sharedState.getBoolean(5);
				labelSettings.showSlope = sharedState.getBoolean(6);
				labelSettings.showArea = sharedState.getBoolean(7);
				labelSettings.labelSize = sharedState.getInt(8);
			}
			else if (strCommand.equals("@GECN07")) {
				if (sharedState.getCount() < 9)
					return;
				// Field 2 value 1 means Base, and any other value gives Rover; GECN12 and GECN13
				// later depend on this role.
				int workMode = sharedState.getInt(2);
				if (workMode == 1)
					rtkConfig.role = WorkMode.Base;
				else
					rtkConfig.role = WorkMode.Rover;
				
				rtkConfig.baseSettings.baseCoord.setLatitude(sharedState.getDouble(6));
				rtkConfig.baseSettings.baseCoord.setLongitude(sharedState.getDouble(7));
				rtkConfig.baseSettings.baseCoord.setHeight(sharedState.getDouble(8));
				
				{
					// Start-up code 1 is REPEAT and 2 is SINGLE; any other code keeps the previous
					// mode.
					if (sharedState.getInt(3) == 1)
						rtkConfig.baseSettings.mode = StartUpMode.REPEAT;
					else if (sharedState.getInt(3) == 2)
						rtkConfig.baseSettings.mode = StartUpMode.SINGLE;
					
					baseEnabled				= (sharedState.getInt(4) == 1);
					rtkConfig.baseSettings.name	= sharedState.getString(5);
					rtkConfig.baseSettings.enableLog	= (sharedState.getInt(9) == 1);

					// Posted only after the role, base coordinate and base fields are all updated,
					// so listeners read the new values.
					EventPoster.postStart();
				}
				
				// Offset 11 skips the 7-character command, its separator, the 2-character OK
				// status and the next separator; for example "@GECN07;OK;1;..." forwards "1;...".
				// Each forwarded reply uses the same offset, and the index tells listeners which
				// reply it was.
				EventPoster.postIndexedName(7, line.substring(11));
			}		
			else if (strCommand.equals("@GECN09")) {
				if (sharedState.getCount() < 9)
					return;
				
				// Fields 7 to 9 give the base channel code, label and note.
				rtkConfig.linkSettings.baseSettings.channelId.channelCode		= sharedState.getString(7);
				rtkConfig.linkSettings.baseSettings.channelId.channelLabel		= sharedState.getString(8);
				rtkConfig.linkSettings.baseSettings.channelId.channelNote	= sharedState.getString(9);
				
				EventPoster.postIndexedName(9, line.substring(11));
			}
			else if (strCommand.equals("@GECN28")) {
				if (sharedState.getCount( ) < 4)
					return;

				// Marks that the extra information reply arrived; field 2 value 1 turns the radio
				// flag on.
				extraInfoReceived = true;
				DeviceManager.getInstance().deviceInfo.radioEnabled = (sharedState.getInt(2) == 1);
				DeviceManager.getInstance().rtkConfig.linkSettings.baseSettings.sourceInfo.sourceName = sharedState.getString(3);
			}
			else if (strCommand.equals("@GECN0D")) {
				EventPoster.postIndexedName(13, line.substring(11));
			}
			else if (strCommand.equals("@GECN11")) {
				// Field 3 gives how many mount point fields follow from field 4; empty ones are
				// skipped and the rest are joined with "|", so a count of 3 with "A", "" and "B"
				// gives "A|B".
				String sourceName = "";
				for (int i = 4; i < 4 + sharedState.getInt(3); i++) {
					if (sharedState.getString(i).isEmpty())
						continue;
					
					if (!sourceName.isEmpty())
						sourceName += "|";
					
					sourceName += sharedState.getString(i);
				}

				// With no names, listeners are told to hide and the mount point manager is not
				// updated.
				if (sourceName.isEmpty()) {
					EventPoster.postVisible(false);
				}
				else  {
					// The joined names are wrapped in the GNSS mount point list reply form so
					// MountPointManager parses them like a reply received directly.
					String info = "@GNSS,GET,NETWORK.MOUNTPOINTLIST,OK," + sourceName;
					MountPointManager.getInstance().parseMountPointLine(info);
					EventPoster.postVisible(true);
				}

				EventPoster.postIndexedName(17, line.substring(11));
			}
			else if (strCommand.equals("@GECN12")) {
				if (sharedState.getCount() < 12)
					return;
				
				// Applied only when the role from GECN07 is Rover, so that reply must be parsed
				// first; otherwise only the event below is posted.
				if (rtkConfig.role == WorkMode.Rover) {
					rtkConfig.linkSettings.baseSettings.rtkInfo	= sharedState.getInt(2);
					// A PPP mode set by GECN33 is kept; otherwise field 3 value 1 selects Network
					// and any other value ExtendSource.
					if (rtkConfig.linkSettings.workMode != DataLinkType.PPP) {
						if (sharedState.getInt(3) == 1)
							rtkConfig.linkSettings.workMode = DataLinkType.Network;
						else
							rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
					}
					
					rtkConfig.linkSettings.baseSettings.host	= sharedState.getString(8);
					if (rtkConfig.linkSettings.baseSettings.host.equals("0.0.0.0"))
						rtkConfig.linkSettings.baseSettings.host	= sharedState.getString(7);
					
					rtkConfig.linkSettings.baseSettings.port			= sharedState.getInt(9);
					rtkConfig.linkSettings.baseSettings.mountpoint		= sharedState.getString(10);
					rtkConfig.linkSettings.baseSettings.username			= sharedState.getString(11);
					rtkConfig.linkSettings.baseSettings.password		= sharedState.getString(12);
				}
				
				EventPoster.postIndexedName(18, line.substring(11));
			}
			else if (strCommand.equals("@GECN13")) {
				if (sharedState.getCount() < 13)
					return;
				
				// Base counterpart of GECN12, applied only when the role is Base; the host, port
				// and mount point fields sit one position later.
				if (rtkConfig.role == WorkMode.Base) {
					rtkConfig.linkSettings.baseSettings.rtkInfo	= sharedState.getInt(2);
					if (rtkConfig.linkSettings.workMode != DataLinkType.PPP) {
						// With field 3 value 1, a mode that already uses the UHF radio becomes
						// UHF_Network and any other becomes Network; otherwise a UHF mode becomes
						// UHF and the rest become ExtendSerialPort.
						if (sharedState.getInt(3) == 1) {
							if (rtkConfig.linkSettings.workMode.usesUhfRadio())
								rtkConfig.linkSettings.workMode = DataLinkType.UHF_Network;
							else
								rtkConfig.linkSettings.workMode = DataLinkType.Network;
						} else {
							if (rtkConfig.linkSettings.workMode.usesUhfRadio())
								rtkConfig.linkSettings.workMode = DataLinkType.UHF;
							else 
								rtkConfig.linkSettings.workMode = DataLinkType.ExtendSerialPort;
						}
					}
					
					// Protocol code 6 is CMR, 4 is RTCM30, 3 is RTCM23 and any other value is
					// RTCM32; GECN14 and GECN34 map their protocol fields the same way.
					if (sharedState.getInt(7) == 6)
						rtkConfig.baseSettings.protocol = "CMR";
					else if (sharedState.getInt(7) == 4)
						rtkConfig.baseSettings.protocol = "RTCM30";
					else if (sharedState.getInt(7) == 3)
						rtkConfig.baseSettings.protocol = "RTCM23";
					else
						rtkConfig.baseSettings.protocol = "RTCM32";
					
					rtkConfig.linkSettings.baseSettings.host		= sharedState.getString(9);
					if (rtkConfig.linkSettings.baseSettings.host.equals("0.0.0.0"))
						rtkConfig.linkSettings.baseSettings.host	= sharedState.getString(8);
					
					rtkConfig.linkSettings.baseSettings.port			= sharedState.getInt(10);
					rtkConfig.linkSettings.baseSettings.mountpoint		= sharedState.getString(11);
					rtkConfig.linkSettings.baseSettings.username			= sharedState.getString(12);
				}
				
				// Stored for either role, unlike the fields above.
				rtkConfig.linkSettings.baseSettings.sequence = sharedState.getString(13);
				EventPoster.postIndexedName(19, line.substring(11));
			}
			else if (strCommand.equals("@GECN14")) {
				if (sharedState.getCount() < 11)
					return;
				
				rtkConfig.linkSettings.networkSettings.deviceType = sharedState.getInt(2);
				// Auto connect is on only when field 4 is 2, and the mode choice below depends on
				// it.
				rtkConfig.linkSettings.autoConnect = (sharedState.getInt(4) == 2);
				// Unless the mode is PPP, field 3 value 1 keeps a network-based mode as Network
				// with auto connect or UHF_Network without it, and turns any other mode into UHF.
				// For other values a network-based mode becomes Network, a Base uses
				// ExtendSerialPort and a Rover ExtendSource.
				if (rtkConfig.linkSettings.workMode != DataLinkType.PPP) {
					if (sharedState.getInt(3) == 1) {
						if (rtkConfig.linkSettings.workMode.isNetworkBased()) {
							if (rtkConfig.linkSettings.autoConnect)
								rtkConfig.linkSettings.workMode = DataLinkType.Network;
							else 
								rtkConfig.linkSettings.workMode = DataLinkType.UHF_Network;
						}
						else {
							rtkConfig.linkSettings.workMode = DataLinkType.UHF;
						}
					}
					else {
						if (rtkConfig.linkSettings.workMode.isNetworkBased())
							rtkConfig.linkSettings.workMode = DataLinkType.Network;
						else if (rtkConfig.role == WorkMode.Base)
							rtkConfig.linkSettings.workMode = DataLinkType.ExtendSerialPort;
						else
							rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
					}
				}

				// A Base reads its frequency from field 7 and a Rover from field 6.
				if (rtkConfig.role == WorkMode.Base)
					rtkConfig.linkSettings.networkSettings.setFrequency(sharedState.getDouble(7));
				else
					rtkConfig.linkSettings.networkSettings.setFrequency(sharedState.getDouble(6));
				// Power code 1 is High, 2 is Medium and any other value Low, the levels
				// getRadioPowers offers.
				if (sharedState.getInt(8) == 1)
					rtkConfig.linkSettings.networkSettings.power = RadioPower.High;
				else if (sharedState.getInt(8) == 2)
						rtkConfig.linkSettings.networkSettings.power = RadioPower.Medium;
				else
					rtkConfig.linkSettings.networkSettings.power = RadioPower.Low;
				rtkConfig.linkSettings.networkSettings.channel		    = sharedState.getInt(9);
				// Baud codes 5 to 9 give 1000, 11000, 12000, 15000 and 18000, 4 gives 19200, 2
				// gives 9600 and any other code 4800.
				if (sharedState.getInt(10) == 5)
					rtkConfig.linkSettings.networkSettings.baudRate =   1000;
				else if (sharedState.getInt(10) == 6)
					rtkConfig.linkSettings.networkSettings.baudRate =   11000;
				else if (sharedState.getInt(10) == 7)
					rtkConfig.linkSettings.networkSettings.baudRate =   12000;
				else if (sharedState.getInt(10) == 8)
					rtkConfig.linkSettings.networkSettings.baudRate =   15000;
				else if (sharedState.getInt(10) == 9)
					rtkConfig.linkSettings.networkSettings.baudRate =   18000;
				else if (sharedState.getInt(10) == 4)
					rtkConfig.linkSettings.networkSettings.baudRate =   19200;
				else if (sharedState.getInt(10) == 2)
					rtkConfig.linkSettings.networkSettings.baudRate =   9600;
				else
					rtkConfig.linkSettings.networkSettings.baudRate =   4800;
				if (sharedState.getInt(11) == 6)
					rtkConfig.baseSettings.protocol = "CMR";
				else if (sharedState.getInt(11) == 4)
					rtkConfig.baseSettings.protocol = "RTCM30";
				else if (sharedState.getInt(11) == 3)
					rtkConfig.baseSettings.protocol = "RTCM23";
				else
					rtkConfig.baseSettings.protocol = "RTCM32";

				EventPoster.postIndexedName(20, line.substring(11));
			}
			else if (strCommand.equals("@GECN15")) {
				// Settings are read only when field 2 is 1, and the event below is posted either
				// way.
				if (sharedState.getInt(2) == 1) {
					boolean bAllow				= sharedState.getBoolean(3);
					rtkConfig.baseSettings.useLocalCoord	= bAllow;
					rtkConfig.baseSettings.pin				= sharedState.getString(8);
					// The timeout stays 1000 when the level below matches none of the listed
					// values.
					rtkConfig.baseSettings.timeout		= 1000;
					int nLevel				= sharedState.getInt(10);
					// Levels are handled as signed bytes, so values above 128 become negative: 254
					// becomes -2 and maps to 2000, while 20 maps to 50.
					if (nLevel > 128)
						nLevel				= nLevel - 256;
					
					if (nLevel == 20)
						rtkConfig.baseSettings.timeout	= 50;
					else if (nLevel == 10)
						rtkConfig.baseSettings.timeout	= 100;
					else if (nLevel == 5)
						rtkConfig.baseSettings.timeout	= 200;
					else if (nLevel == 2)
						rtkConfig.baseSettings.timeout	= 500;
					else if (nLevel == -2)
						rtkConfig.baseSettings.timeout	= 2000;
					else if (nLevel == -5)
						rtkConfig.baseSettings.timeout	= 5000;
					else if (nLevel == -10)
						rtkConfig.baseSettings.timeout	= 10000;
					
					// Field 12 is converted to a signed value the same way and stored directly as
					// the static maximum range.
					nLevel								= sharedState.getInt(12);
					if (nLevel > 128)
						nLevel							= nLevel - 256;
					
					rtkConfig.staticSettings.maxRange	= nLevel;
					rtkConfig.staticSettings.pinCode				= sharedState.getString(13);
					// Static mode takes the base timeout just derived.
					rtkConfig.staticSettings.timeout = rtkConfig.baseSettings.timeout;

					rtkConfig.staticSettings.autoSave	= sharedState.getBoolean(4);
					rtkConfig.staticSettings.channel = sharedState.getInt(6);
					rtkConfig.staticSettings.useTilt = sharedState.getBoolean(7);
					rtkConfig.staticSettings.updateRate = sharedState.getInt(9);
				}

				EventPoster.postIndexedName(21, line.substring(11));
			}
			else if (strCommand.equals("@GECN27")) {
				if (sharedState.getCount() < 3)
					return;
				
				// Field 2 value 1 forces ExtendSource even over a PPP mode, and other values leave
				// the mode as it is.
				if (sharedState.getInt(2) == 1)
					rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
			}
			else if (strCommand.equals("@GECN34")) {
				if (sharedState.getCount() < 3)
					return;
				// The contains check adds the external serial port only once across repeated
				// replies, though a later GECN02 clears it again.
				if(! rtkConfig.linkSettings.supportedModes.contains(DataLinkType.ExtendSerialPort))//external serial port
					{
					rtkConfig.linkSettings.supportedModes.add(DataLinkType.ExtendSerialPort);
					}
				// Field 2 value 1 selects the external serial port and maps field 3 with the usual
				// protocol codes.
				if (sharedState.getInt(2) == 1) {
					rtkConfig.linkSettings.workMode = DataLinkType.ExtendSerialPort;

					if (sharedState.getInt(3) == 6)
						rtkConfig.baseSettings.protocol = "CMR";
					else if (sharedState.getInt(3) == 4)
						rtkConfig.baseSettings.protocol = "RTCM30";
					else if (sharedState.getInt(3) == 3)
						rtkConfig.baseSettings.protocol = "RTCM23";
					else
						rtkConfig.baseSettings.protocol = "RTCM32";
				}

				// The port number is stored whatever field 2 holds.
				rtkConfig.linkSettings.radioSettings.portNumber = sharedState.getInt(4);
			}
			else if (strCommand.equals("@GECN30")) {
				if (sharedState.getCount() < 3)
					return;

				// Shown by fillDeviceInfo under the activation time label when the command type is
				// singular.
				deviceInfo.siteNote = sharedState.getString(3);
			}
			else if (strCommand.equals("@GECN32")) {
				if (sharedState.getCount() < 3)
					return;

				EventPoster.postIndexedName(50, line.substring(11));
			}
			else if (strCommand.equals("@GECN33")) {
				if (sharedState.getCount() < 3)
					return;

				// A true field 2 switches to PPP, which GECN12, GECN13 and GECN14 then leave
				// unchanged; a false value does not leave PPP.
				if (sharedState.getBoolean(2))
					rtkConfig.linkSettings.workMode = DataLinkType.PPP;
			}
		}
		else{
			String strCommand = sharedState.getString(0);
			if (strCommand.equals("@GECN30")) {
				// Only a failed GECN30 is reported, and non-OK statuses of every other command are
				// ignored.
				EventPoster.postResult(ActivationCode.CODE_ACTIVATION_FAILED);
			}
		}
	}

	@Override
	public ArrayList<WorkMode> getSupportedWorkModes() {
		// Returns the list itself, so callers see later GECN02 rebuilds and any change they make
		// to it alters this handler's list.
		return roleList;
	}

	@Override
	public boolean supportsDetailInfo() {
		return true;
	}

	@Override
	public boolean isNetworkSupported() {
		return true;
	}

	@Override
	public boolean isSettingSupported() {
		return true;
	}

	@Override
	public boolean supportsTiltCompensation() {
		return true;
	}
	

	@Override
	public boolean fillDeviceInfo(ArrayList<String> names, ArrayList<String> values) {
		// Both lists are cleared and filled in step so each name shares its index with its value;
		// the method always returns true.
		names.clear();
		values.clear();

		names.add(AppHelper.getStringById(R.string.label_detail_device_info_serial));
		values.add(deviceInfo.stationCode);
		names.add(AppHelper.getStringById(R.string.label_detail_device_info_model));
		values.add(deviceInfo.stationAlias);
		names.add(AppHelper.getStringById(R.string.label_detail_device_info_hardware_version));
		values.add(deviceInfo.stationRemark);
		names.add(AppHelper.getStringById(R.string.label_detail_device_info_firmware_version));
		values.add(deviceInfo.firmwareVersion);

		// Six OEM and radio rows follow the four identity rows only for the singular command type.
		if ( DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SINGULAR ) {
			names.add(AppHelper.getStringById(R.string.label_activate_time));
			values.add(deviceInfo.siteNote);
			names.add(AppHelper.getStringById(R.string.label_detail_device_info_oem_model));
			values.add(deviceInfo.roverInfo.siteId);
			names.add(AppHelper.getStringById(R.string.label_detail_device_info_oem_serial));
			values.add(deviceInfo.roverInfo.siteLabel);
			names.add(AppHelper.getStringById(R.string.label_detail_device_info_oem_version));
			values.add(deviceInfo.roverInfo.siteOwner);
			names.add(AppHelper.getStringById(R.string.label_detail_radio_info_radio_model));
			values.add(deviceInfo.ntripInfo.model);
			names.add(AppHelper.getStringById(R.string.label_detail_radio_info_radio_version));
			values.add(deviceInfo.ntripInfo.firmware);
		}

		String powerInfo;
		// Text containing "|" comes from the GECN03 two-battery form and is split into values
		// shown as A and B; a missing part becomes 0.
		if (deviceInfo.batteryText.indexOf('|') >= 0) {
			String[] powerValue = deviceInfo.batteryText.split("\\|");
			int power1 = powerValue != null && powerValue.length > 0 ?  NumberParser.parseInt(powerValue[0]) : 0;
			int power2 = powerValue != null && powerValue.length > 1?  NumberParser.parseInt(powerValue[1]) : 0;
			powerInfo = TextUtil.format2("A: %d%s|B: %d%s", power1, "%", power2, "%");
		} else {
			// A single value has any "%" removed before one is appended, so "80%" and "80" both
			// end with a single percent sign.
			powerInfo = TextUtil.format2("%s%s", deviceInfo.batteryText.replace("%",""), "%" );
		}

		names.add(AppHelper.getStringById(R.string.label_detail_device_info_battery_power));
		values.add(powerInfo);
		names.add(AppHelper.getStringById(R.string.label_detail_device_info_battery_temperature));
		// Shows the GECN03 field 8 value followed by a degree sign.
		values.add(String.format("%d°",  deviceInfo.sequence));
		return true;
	}
}
