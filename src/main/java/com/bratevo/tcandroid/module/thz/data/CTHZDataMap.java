/*
 * Holds the numeric codes and plain data holders that the thermostat module shares. These are
 * command codes in two numbering ranges, reply codes, bit flags for check indicators, and the
 * enumerations for modes, scales, sensors, schedule periods and days. Interface fields are
 * implicitly public static final compile-time constants, so the compiler copies them into the
 * classes that use them, and a changed value only takes effect once those classes are recompiled.
 * The nested classes are implicitly public and static, so they can be created without an instance
 * of anything. Meta_Data_Thz keeps temperatures as doubles and flags as booleans, while Thz_Info
 * keeps similarly named values as ints and bytes.
 */
package com.bratevo.tcandroid.module.thz.data;

public interface CTHZDataMap{
	
	public int PACKET_VER=0;
	public int ALIGN_CENTER = 0;
	public int ALIGN_LEFT = 1;
	public int ALIGN_RIGHT = 2;


	public int MAX_NAME_LENGTH = 256;
	
	
	/*ZigBee Command*/
	public int URC_THERMO_CMD_CTRL = 0x51;
	/**
	 * These one-byte codes run from 0x46 to 0x54, so each fits in an unsigned byte.
	 */
	public int URC_THERMO_CMD_ACK = 0x46;
	public int URC_THERMO_CMD_NACK = 0x47;
	public int URC_THERMO_CMD_GET_INFO = 0x48;
	public int URC_THERMO_CMD_SET_CLIMATE_MODE = 0x49;
	public int URC_THERMO_CMD_SET_TEMP_SCALE = 0x4A;
	public int URC_THERMO_CMD_SET_HEAT_TO_TEMP = 0x4B;
	public int URC_THERMO_CMD_SET_COOL_TO_TEMP = 0x4C;
	public int URC_THERMO_CMD_SET_EMERGENCY_STATE = 0x4D;
	public int URC_THERMO_CMD_SET_AUX_OFFSET_VALUE = 0x4E;
	public int URC_THERMO_CMD_SET_FAN_MODE = 0x4F;
	public int URC_THERMO_CMD_SET_TEMP_OVERRIDE = 0x50;
	public int URC_THERMO_CMD_CON_ID_CTRL = 0x52;
	public int URC_THERMO_CMD_SET_PROG_MODE = 0x52;
	public int URC_THERMO_CMD_SET_FILTER_CHANGE = 0x53;
	public int URC_THERMO_CMD_CHECK_WIRELESS = 0x54;
	
	
	public int CMD_GET_NET_STATUS = 0xFE1;
	public int CMD_GET_WEATHER_INFO = 0xFE0;
	public int CMD_ACK = 0xFFFD;
	public int CMD_NACK = 0xFFFE;
	public int ERROR_SAME_CLIENT = 0x7E7;
	
	
	/*Thermostat Command*/	
	public int THZ_CMD_GET_INFO = 0x23F3;
	/**
	 * From GET_INFO through CHECK_WIRELESS, these codes are consecutive (0x23F3 to 0x23FE) and
	 * follow the same order as the one-byte set above. The two ranges share no value, so one
	 * integer can carry a code from either set.
	 */
	public int THZ_CMD_SET_CLIMATE_MODE = 0x23F4;
	public int THZ_CMD_SET_TEMP_SCALE = 0x23F5;
	public int THZ_CMD_SET_HEAT_TO_TEMP = 0x23F6;
	public int THZ_CMD_SET_COOL_TO_TEMP = 0x23F7;
	public int THZ_CMD_SET_EMERGENCY_STATE = 0x23F8;
	public int THZ_CMD_SET_AUX_OFFSET_VALUE = 0x23F9;
	public int THZ_CMD_SET_FAN_MODE = 0x23FA;
	public int THZ_CMD_SET_TEMP_OVERRIDE = 0x23FB;
	public int THZ_CMD_SET_PROG_MODE = 0x23FC;
	public int THZ_CMD_SET_FILTER_CHANGE = 0x23FD;
	public int THZ_CMD_CHECK_WIRELESS = 0x23FE;
	
	public int THZ_CMD_GET_AVG_ALLSENSORS = 0x2400;
	
	public int THZ_CMD_GET_INFO_TRC780 = 0x23FF;

	/*Command Data Offset*/
	public int SECOND_OFFSET_COOL = 0x01;
	/**
	 * The cool offset sits in the low byte and the heat offset in the next byte, so the two add
	 * without overlap: 0x01 + 0x100 = 0x101.
	 */
	public int SECOND_OFFSET_HEAT = 0x100;
	/**
	 * This equals the three low bits OR'd together, 0x01 | 0x02 | 0x04 = 0x07.
	 */
	public int ALL_SENSORS = 0x07;
	public int NO_SELECT_SENSOR = 0x00;
	
	
	/*HVAC Type*/
	public int CONVENTIONAL_OIL_GAS=0;
	public int CONVENTIONAL_ELECTRIC=1;
	public int HEAT_PUMP_ONLY=2;
	public int HEAT_PUMP_AUX_OIL_GAS=3;
	public int HEAT_PUMP_AUX_ELECTRIC=4;
	public int RADIANT_FLOOR_HEATING=5;
	
	/*Flags*/
	public int AUX_OFFSET = 0x00;
	
	public boolean AUX_USE = true;
	public boolean AUX_UNUSE = false;

	public int CCM_COOL = 0;
	public int CCM_HEAT = 1;
	public int CCM_AUTO = 2;
	public int CCM_OFF = 3;
	
	/**
	 * Bit 0 marks a second heat stage and bit 1 marks a second cool stage, so value = (coolStages
	 * - 1) * 2 + (heatStages - 1). For example, COOL2_HEAT1 = 1 * 2 + 0 = 2.
	 */
	public int COOL1_HEAT1 = 0;
	public int COOL1_HEAT2 = 1;
	public int COOL2_HEAT1 = 2;
	public int COOL2_HEAT2 = 3;
	
	public int CHECK_NONE = 0x00;
	/**
	 * Each check flag is a distinct power of two, so several can be OR'd into one byte and tested
	 * with AND. For example, CHECK_FILTER | CHECK_BATTERY = 0x41.
	 */
	public int CHECK_FILTER = 0x01;
	public int CHECK_SENSOR = 0x02;
	public int CHECK_OUTDOOR = 0x04;	
	public int CHECK_NETWORK = 0x10;
	public int CHECK_WIRELESS = 0x08;
	public int CHECK_ZIGBEE = 0x20;
	public int CHECK_BATTERY = 0x40;

	/*History*/
    public int MONDAY = 1;
    public int TUESDAY = 2;
    public int WEDNESDAY = 3;
    public int THURSDAY = 4;
    public int FRIDAY = 5;
    public int SATURDAY = 6;
    /**
     * Sunday is 0 here, whereas java.util.Calendar numbers Sunday as 1 and Monday as 2, so convert
     * before mixing the two.
     */
    public int SUNDAY = 0;
    
    public int PERIOD_MORNING = 0;
    public int PERIOD_AFTERNOON = 1;
    public int PERIOD_EVENING = 2;
    public int PERIOD_NIGHT = 3;
    
    public int AM = 0;
    public int PM = 1;
    
    
    /*Option*/
	public int OPT_CLIMATE_CONTROL_MODES = 0;
	public int OPT_FAN_MODES = 1;
	public int OPT_SENSORS = 2;
	public int OPT_EMERGENCY_HEAT = 3;
	public int OPT_AUX_HEAT_OFFSET = 4;
	public int OPT_FILTER_REMINDER = 5;
	public int OPT_INFORMATION = 6;

	/*Climate Control Mode*/
	public int OFF = 4;
	public int HEAT = 2;		
	public int COOL = 1;			
	public int AUTO = 3;	
	public int COOL2 = 6;
	public int COOL1 = 5;
	public int IDLE = 0;
	public int HEAT2 = 8;			
	public int HEAT1 = 7;	
	
	/*Emergency Heat Mode*/
	public int EH_DISABLE = 0;
	public int EH_OFF = 1;		
	public int EH_ON = 2;	
	
	/*Fan Mode*/
	public int FAN_MODE_ON = 0;
	public int FAN_MODE_SCHEDULE = 1;		
	public int FAN_MODE_AUTO = 2;	

	/*Temp Scale*/
	public int FAHRENHEIT = 0;
	public int CELSIUS = 1;
	
	/*Sensors*/
	public int WIRELESS_SENSOR = 2;
	/**
	 * The sensor codes are sums of onboard 1, wireless 2 and wired 4. For example,
	 * ONBOARD_WIRELESS_SENSORS = 1 + 2 = 3 and WIRELESS_WIRED_SENSORS = 2 + 4 = 6.
	 */
	public int WIRED_SENSOR = 4;
	public int ONBOARD_WIRELESS_SENSORS = 3;
	public int ONBOARD_WIRED_SENSORS = 5;
	public int WIRELESS_WIRED_SENSORS = 6;
	public int ONBOARD_SENSOR = 1;
	
	/*Filter Reminder*/
	public int VIEW_INDICATOR = 1;	

	/*Program Mode*/
	public int PROGRAM_NORMAL = 0;
	public int PROGRAM_VACATION = 1;
	public int PROGRAM_HOLD = 2;
	public int PROGRAM_HOLDFORTIME = 3;
	
	/*Notification Alert*/
	public int INFO_FST_PAGE = 0;
	
	public int INFO_SND_PAGE = 1;
	
	public int VIEW_SETPOINTS = 0;

	
	/**
	 * Its fields have package access, so only classes in this package can read or set them.
	 */
	class Date_And_Time {
		
		int wYear;
		
		int nMonth;
		
		int nDay;

		int        nDayOfWeek;
		
		int		nHour;
		
		int		nMinute;
	}
	
	class Module_Data_Thz {
		
		int	nDeviceID;

		int 	nRoomID;

		int	byRoomBtnType; 
		
		int 	nNameLen;    

		String	szRoomName;
		
		int	dwBS_IP;
		
		/**
		 * The array is allocated at construction, so it starts as six zero bytes rather than null.
		 */
		byte[]	byBS_MAC = new byte[6];
	}
	
	class Meta_Data_Thz {
		
		public int nEnableClimateModeItems;
		
		public double fCurrentTemp;
		
		public double fOutdoorTemp;
		
		public double fOnlyHeatSetPoint;
		
		public double fOnlyCoolSetPoint;
		
		public double fHeatSetPoint;
		
		public double fCoolSetPoint;
		
		public double fSetPoint;
		
		public double fHeatToLimit;
		
		public double fCoolToLimit;
		
		public byte btIsEnable_ControlOff;
		
		public byte btIsEnable_Cool;
		
		public byte btIsEnable_Auto;
		
		public byte btIsEnable_Heat;
		
		public boolean bFirst;
		
		public byte nCurrentHVACState;
		
		public byte nClimateControlMode;
		
		public byte nTempScale;
		
		public byte nEmergencyHeat;
		
		public boolean bIsUseAuxOffset;
		
		public byte nAuxOffset;
		
		public byte nFanMode;
		
		public int iZipcode;
		
		public boolean bOperComport; //Operate Comport
		
		public boolean bTempOverride;
		
		public double fOnboardSensorTemp;
		
		public double fWiredSensorTemp;
		
		public double fWirelessSensorTemp;
		
		public byte nPrimarySensor;
		
		public double fLocalWebTemp;
		
		public byte nZBSigStrength;
		
		public byte nWirelessSensorSigStrength;
		
		public byte[] nZBMacAddr = new byte[8];
		
		public byte[] nFirmVer = new byte[4];
		
		public byte[] nZBVer = new byte[4];
		
		public boolean bIsUseLocalWebTemp;

		/**
		 * A Java byte holds -128 to 127, so a stored length above 127 reads back as negative
		 * unless it is masked with 0xFF. The same applies to each name length in this class and in
		 * Thz_Info.
		 */
		public byte nModelNameLen;
		
		public String nModelName;

		public byte nRoomNameLen;
		
		public String nRoomName;

	    public byte nTHZSensorNameLen;
	    
	    public String nTHZSensorName;
	    
	    public byte nTempAvgSensorNameLen;
	    
	    public String nTempAvgSensorName;

	    public byte nWiredSensorNameLen;
	    
	    public String nWiredSensorName;
	    
	    public byte nWirelessSensorNameLen;
	    
	    public String nWirelessSensorName;
	    
	    public byte nNumOfWirelessSensor;

		/**
		 * The constructor assigns this field, so it is never null on a freshly built instance.
		 */
		public Date_And_Time tDateAndTime;

		public boolean bCompressorProtection;
		
		public byte nCheckIndicator;
		
		public byte nFilterReminder;
		
		public byte nPeriod;
		
		public byte nProgramMode;
		
		public boolean bAutoMode;
		
		/**
		 * The hold-for-time value is split into AM/PM, hour and minute, whereas Thz_Info keeps a
		 * single int for it.
		 */
		public byte nHoldForTimeAmPm; //0-AM, 1-PM
		
		public byte nHoldForTimeHour;
		
		public byte nHoldForTimeMinute;
		
		public double fUserGap;

		
		
		public Meta_Data_Thz()
		{
			tDateAndTime = new Date_And_Time();
		}
	
	}
	
	/**
	 * Its fields are package-private with no accessors, so only code in this package can fill or
	 * read them.
	 */
	class Thz_Info {
		
		
		int nDeviceID;
		
		byte byFirst;
		
		int dwCurrentTemp;
		
		int dwOutTemp;
		
		int wHeatToTemp;
		
		int wCoolToTemp;
		
		int wOnlyHeatToTemp;
		
		int wOnlyCoolToTemp;
		
		byte byEmergencyHeatState;
		
		byte byEnableAuxHeatOffset;
		
		byte byAuxHeatOffsetValue;
		
		byte byFanMode;
		
		byte byFanState;
		
		int dwZipcode;
		
		byte byComportRecovery;
		
		int wHeatToLimit;
		
		int wCoolToLimit;
		
		byte byHVACType;
		
		byte byClimateMode;
		
		byte byHVACState;
		
		byte byTempScale;
	
		byte byCheckIndiState;

		byte byPeriod;
		
		byte byTempOverride;
		
		byte[] byZBMacAddr = new byte[8];
		
		byte[] byFirmVer = new byte[4];
		
		byte[] byZBVer = new byte[4];
		
		byte byZBSigStrength;
		
		byte byWirelessSensorSigStrength;
		
		byte byCompressorProtection;
		
		int wOnboardSensorTemp;
		
		int wWiredSensorTemp;
		
		int wWirelessSensorTemp;
		
		byte byPrimarySensor;

		byte byFilterReminder;
		
		byte byStageSetup;
		
		int wLocalWebTemp;
		
		byte byIsUseLocalWebTemp;

		byte byModelNameLen;
		
		String pModelName;
		
		byte byRoomNameLen;
		
		String pRoomName;
		
	    byte byTHZSensorNameLen;
	    
	    String pTHZSensorName;
	    
	    byte byTempAvgSensorNameLen;
	    
	    String pTempAvgSensorName;

	    byte byWiredSensorNameLen;
	    
	    String pWiredSensorName;
	    
	    byte byWirelessSensorNameLen;
	    
	    String pWirelessSensorName;
	    
	    byte byCurrentProgMode;

	    byte byAutoMode;
	    
	    int wHoldForTime;
	    
	    byte byGap;

	    byte byNumOfWirelessSensor;

	}

}
