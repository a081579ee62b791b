/*
 * Holds the numeric codes and plain record types used for TSP messaging: group ids, command ids,
 * packet ids and item numbers, plus mutable holders for a device's network identity and a snapshot
 * of TSP state. None of the nested types has methods, so callers read the constants and fill or
 * read the public fields directly. Classes nested in an interface are implicitly public and
 * static, so callers create them with new ITSPData.TSP_INFO() and need no outer instance. The
 * field order in TSP_INFO follows the byte positions written beside each field.
 */
package com.bratevo.tcandroid.module.tsp.data;

public interface ITSPData
{
	/**
	 * The two group ids differ by one. Their fields have no public modifier, so unlike the other
	 * constant classes they can be read only from code in this package.
	 */
	final class Gid
	{
		static final int TSP_CONTROL_CMD = (51000);
		static final int TSP_AVR_CMD = (51001);
	}

	/**
	 * Command ids are bytes numbered 0 to 11 with no gaps. The blank lines split them into three
	 * groups of four.
	 */
	final class Cid
	{
		static public final byte TSP_SET_SWITCH_DELAY = 0;
		static public final byte TSP_SET_LED_BRIGHT = 1;
		static public final byte TSP_SET_UC = 2;
		static public final byte TSP_GET_UC = 3;

		static public final byte TSP_SET_INPUT_ON = 4;
		static public final byte TSP_SET_INPUT_SOURCE = 5;
		static public final byte TSP_SET_OUTPUT_ZONE_POWER = 6;
		static public final byte TSP_SET_OUTPUT_SOURCE = 7;

		static public final byte TSP_SET_TURN_ON_VOL = 8;
		static public final byte TSP_SET_EQ_TYPE = 9;
		static public final byte TSP_GET_TSP_INFO = 10;
		static public final byte TSP_SET_TURN_ON_INPUT = 11;
	}

	/**
	 * These five consecutive ids, 60000 to 60004, are above a short's signed limit of 32767, so
	 * they are held as int.
	 */
	final class Pid
	{
		static public final int ESD_GET_SYSTEM_STATUS 	   = (0xea60);  //60000
		static public final int ESD_SET_SYSTEM_STATUS	   = (0xea61);  //60001
		static public final int ESD_SYSTEM_STATUS_CHANGED  = (0xea62);  //60002
		static public final int ESD_SYSTEM_ACK			   = (0xea63);  //60003
		static public final int ESD_SYSTEM_NACK			   = (0xea64);	//60004
	}

	/**
	 * Item numbers use every value from 0x00 to 0x7d exactly once, though several are declared out
	 * of order. All stay below 0x80, so each is a positive Java byte and equals the int read from
	 * the same unsigned byte.
	 */
	final class ItemNum
	{
		static public final byte cmd_headOfAllStatus                     = 0x00 ;
		static public final byte cmd_headOfMainZoneStatus                = 0x01 ;
		static public final byte cmd_PowerOnOff                          = 0x02 ;//0/1
		static public final byte cmd_SleepMode                           = 0x03 ;//0/1
		static public final byte cmd_InputFunction                       = 0x04 ;//0~0xff
		static public final byte cmd_MuteOnOff                           = 0x05 ;//0/1
		static public final byte cmd_TesttoneOnOff                       = 0x06 ;//0/1
		static public final byte cmd_TesttoneChannel                     = 0x07 ;//0~5
		static public final byte cmd_MainVolume                          = 0x08 ;
		static public final byte cmd_SurroundMode                        = 0x09 ;
		static public final byte cmd_DigitalInputSignal                  = 0x0a ;//0~8
		static public final byte cmd_SystemDisplayStatus                 = 0x0b ;//0~4
		static public final byte cmd_SetupMenuOnOff                      = 0x0c ;//0/1
		static public final byte cmd_AmpAssignMode                       = 0x0d ;
		static public final byte cmd_SubWooferMode                       = 0x0e ;//0~2,// Sub1- Sub2
		static public final byte cmd_ToneControlOnOff                    = 0x0f ;//0/1
		static public final byte cmd_ToneTreble                          = 0x10 ;
		static public final byte cmd_ToneBass                            = 0x11 ;
		static public final byte cmd_MomentaryOsdOnOff                   = 0x12 ;
		static public final byte cmd_VideoScaling                        = 0x13 ;
		static public final byte cmd_AnalogAssign                        = 0x15 ;
		/**
		 * This item is declared after cmd_AnalogAssign (0x15) but is numbered one lower, so a
		 * lookup has to match on value, not on declaration order.
		 */
		static public final byte cmd_DigitalInputAssign                  = 0x14;
		static public final byte cmd_AVSync								 = 0x16;
		static public final byte cmd_TriggerOnOff1						 = 0x17;
		static public final byte cmd_TriggerOnOff2						 = 0x18;
		static public final byte cmd_RoomEQMode							 = 0x19;
		static public final byte cmd_XoverFront							 = 0x1a;
		static public final byte cmd_XoverFrontHeight					 = 0x1b;
		static public final byte cmd_XoverCenter						 = 0x1c;
		static public final byte cmd_XoverSurround						 = 0x1d;
		static public final byte cmd_XoverSurrBack						 = 0x1e;
		static public final byte cmd_SpeakerYesNo						 = 0x1f;
		static public final byte cmd_SpkDistanceUnit					 = 0x20;
		static public final byte cmd_FL_SpkDistance						 = 0x21;
		/**
		 * The distance items are not in numeric order. By value they run 0x21 FL, 0x22 FHL, 0x23
		 * C, 0x24 FR, 0x25 FHR, then 0x26 to 0x2a in the order declared.
		 */
		static public final byte cmd_C_SpkDistance						 = 0x23;
		static public final byte cmd_FHL_SpkDistance					 = 0x22;
		static public final byte cmd_FHR_SpkDistance					 = 0x25;
		static public final byte cmd_FR_SpkDistance						 = 0x24;
		static public final byte cmd_SL_SpkDistance						 = 0x26;
		static public final byte cmd_SR_SpkDistance						 = 0x27;
		static public final byte cmd_SBL_SpkDistance					 = 0x28;
		static public final byte cmd_SBR_SpkDistance					 = 0x29;	
		static public final byte cmd_SW_SpkDistance						 = 0x2a;
		static public final byte cmd_ChannelLevelMode					 = 0x2b;
		static public final byte cmd_FL_ChannelLevel					 = 0x2c;
		static public final byte cmd_FHL_ChannelLevel					 = 0x2d;
		static public final byte cmd_C_ChannelLevel						 = 0x2e;
		static public final byte cmd_FR_ChannelLevel					 = 0x2f;
		static public final byte cmd_FHR_ChannelLevel					 = 0x30;
		static public final byte cmd_SL_ChannelLevel					 = 0x31;
		static public final byte cmd_SR_ChannelLevel					 = 0x32;
		static public final byte cmd_SBL_ChannelLevel					 = 0x33;
		static public final byte cmd_SBR_ChannelLevel					 = 0x34;
		static public final byte cmd_SW_ChannelLevel					 = 0x35;
		static public final byte cmd_LFEofDD_ChannelLevel				 = 0x36;
		static public final byte cmd_LFEofDTS_ChannelLevel				 = 0x37;
		static public final byte cmd_Panorama							 = 0x38;
		static public final byte cmd_CWidth								 = 0x39;
		static public final byte cmd_Dimension							 = 0x3a;
		static public final byte cmd_DRCofTrueHD						 = 0x3b;
		static public final byte cmd_DRCofDDorDTS						 = 0x3c;
		static public final byte cmd_HeightGain							 = 0x3d;
		/**
		 * The HDMI items declared after this one fill 0x3e to 0x41, so the block from 0x3e to 0x42
		 * appears in the order 0x42, 0x3f, 0x40, 0x41, 0x3e.
		 */
		static public final byte cmd_headOfStream1Status				 = 0x42 ;
		static public final byte cmd_HdmiCecOnOff						 = 0x3f;
		static public final byte cmd_HdmiPowerCtrlOnOff					 = 0x40;
		static public final byte cmd_HdmiAutoAVsyncOnOff				 = 0x41;
		static public final byte cmd_HdmiAudioIsAmpOrThru				 = 0x3e;
		
		static public final byte cmd_Stream1AudioInput 					 = 0x43 ;
		static public final byte cmd_Stream1AudioVolume 				 = 0x44 ;
		static public final byte cmd_headOfStream2Status				 = 0x45 ;
		static public final byte cmd_Stream2AudioInput					 = 0x46 ;
		static public final byte cmd_Stream2AudioVolume					 = 0x47 ;
		static public final byte cmd_SystemFactoryReset					 = 0x48 ;
		static public final byte cmd_NetConfig							 = 0x49 ;
		static public final byte cmd_DHCP								 = 0x4a ;
		static public final byte cmd_IPAddr								 = 0x4b ;
		static public final byte cmd_SubnetMask 						 = 0x4c ;
		static public final byte cmd_Gateway							 = 0x4d ;
		static public final byte cmd_DNS1								 = 0x4e ;
		static public final byte cmd_DNS2								 = 0x4f ;
		static public final byte cmd_HostName							 = 0x50 ;
		static public final byte cmd_DomainName							 = 0x51 ;
		static public final byte cmd_ResetNetwork						 = 0x52 ;
		static public final byte cmd_Version							 = 0x53 ;
		static public final byte cmd_CursorUp							 = 0x54 ;
		static public final byte cmd_CursorDown							 = 0x55 ;
		static public final byte cmd_CursorLeft	 						 = 0x56 ;
		static public final byte cmd_CursorRight						 = 0x57 ;
		static public final byte cmd_CursorEnter 						 = 0x58 ;
		static public final byte cmd_SurroundModeUp						 = 0x59 ;
		static public final byte cmd_SurroundModeDown					 = 0x5a ;
		static public final byte cmd_PReP								 = 0x5b ;
		static public final byte cmd_DetailEnhancement 					 = 0x5c ;
		static public final byte cmd_EdgeEnhancement	 			     = 0x5d ;
		static public final byte cmd_MosquitoNR 					     = 0x5e ;
		static public final byte cmd_TestPatterns						 = 0x5f ;
		static public final byte cmd_OSDTransparency	 				 = 0x60 ;
		static public final byte cmd_InputVideoType	 					 = 0x61 ;
		static public final byte cmd_InputVideoResolution				 = 0x62 ;
		static public final byte cmd_HDMIInputVideoColorDepth			 = 0x63 ;
		static public final byte cmd_HDMIInputVideoColorSpace			 = 0x64 ;
		static public final byte cmd_HDMIMonitorMaxPixelClock			 = 0x65 ;
		static public final byte cmd_HDMIMonitorColorDepth				 = 0x66 ;
		static public final byte cmd_HDMIMonitorPreferredResolution		 = 0x67 ;
		static public final byte cmd_HDMIMonitorFormat2Resolution		 = 0x68 ;
		static public final byte cmd_HDMIMonitorFormat3Resolution		 = 0x69 ;
		static public final byte cmd_HDMIMonitorFormat4Resolution		 = 0x6a ;
		static public final byte cmd_HDMIMonitorFormat5Resolution		 = 0x6b ;
		static public final byte cmd_HDMIMonitorFormat6Resolution		 = 0x6c ;
		static public final byte cmd_HDMIMonitorFormat7Resolution		 = 0x6d ;
		static public final byte cmd_HDMIMonitorFormat8Resolution		 = 0x6e ;
		static public final byte cmd_HDMIMonitorLinkStatus				 = 0x6f ;
		static public final byte cmd_VideoInputRefreshRate				 = 0x70 ;
		static public final byte cmd_VideoOutputColorSpace				 = 0x71 ;
		static public final byte cmd_VideoOutputResolution				 = 0x72 ;
		static public final byte cmd_VideoOutputBitDepth				 = 0x73 ;
		static public final byte cmd_AudioInputType						 = 0x74 ;
		static public final byte cmd_AudioInputChannels					 = 0x75 ;
		static public final byte cmd_AudioInputSampleRate				 = 0x76 ;
		//system
		static public final byte cmd_End								 = 0x7d ;
		/**
		 * The plural-named items take the codes 0x77 to 0x7c, just below cmd_End at 0x7d. The
		 * (byte) casts change nothing, because each value already fits in a signed byte.
		 */
		static public final byte cmd_AnalogAssigns=(byte)0x79;
		static public final byte cmd_DigitalInputAssigns=(byte)0x78;
		static public final byte cmd_VideoScalings=(byte)0x77;
		static public final byte cmd_AVSyncs=(byte)0x7a;
		static public final byte cmd_TriggerOnOff1s=(byte)0x7b;
		static public final byte cmd_TriggerOnOff2s=(byte)0x7c;
	}	

	/**
	 * Mutable holder for one device's network identity. Each instance allocates its own 256-byte
	 * type and name buffers and its own 6-byte MAC buffer, so filling one instance never touches
	 * another.
	 */
	class DEVICE_NET_INFO
	{
		public long		dwIP;
		public int		dwPort;
		public byte[] 	byDevType = new byte[256];
		/**
		 * Gives how much of byDevType is in use. As a signed byte, any length above 127 reads back
		 * negative and needs & 0xFF to give 0 to 255.
		 */
		public byte	 	byDevTypeLength;	
		public byte[] 	byDevName = new byte[256];
		public byte 	byDevNameLength;
		public byte		byAddrType; // DHCP Or STATIC
		/**
		 * Six bytes, the size of an Ethernet MAC address.
		 */
		public byte[]	byMAC = new byte[6];	
	}

    /**
     * Snapshot of TSP state whose fields follow the byte positions in the trailing comments.
     * LipSync (positions 5 and 6) and VideoInputRefreshRate (30 and 31) each span two positions
     * and are held as int. A range such as -20 to 400 cannot fit in one signed byte, which only
     * reaches -128 to 127.
     */
    class TSP_INFO
	{
		/**
		 * Java bytes are signed, so any field here whose value goes above 127 reads as negative
		 * unless it is masked with & 0xFF. For example, 200 is stored as -56.
		 */
		public byte Volume;								 //	0.
		public byte Mute;									 //	1.
		//	0: Enable speaker output (e.g. Direct)
		//	1: Disable speaker output (e.g. no speaker)
		public byte[] SpeakerEnable  = new byte[4];		 //	2, 3
		public byte SurroundMode;							 //	4(Dolby PLIIx Cinema, 
													 //  Dolby PLIIx Music etc...
		public int LipSync;                                 //	5, 6 : return -20~400
		/**
		 * Bass and Treble are single bytes here, while ClassTSPEqualizerInfo keeps bass and treble
		 * as int current, min and max values.
		 */
		public byte Bass;									 //	7
		public byte Treble;								 //	8
		public byte NR;									 //	9
		public byte Panorama;								 //	10
		/**
		 * This single byte sits beside ClassTSPAudioInfo's int current, min and max dimension
		 * values, which are separate from it.
		 */
		public byte Dimension;								 //	11
		public byte CWidth;								 //	12
		public byte Subwoofer;								 //	13
		public byte Rears;									 //	14
		public byte Center;								 //	15
		public byte FrontHeight;							 //	16
		public byte PReP;									 //	17
		public byte DetailEnhance;							 //	18
		public byte EdgeEnhance;							 //	19
		public byte EQType;								 //	20: NOT_USING, 0x02: REFERENCE, 0x03: VARIABLE(NOT_SUPPORT)
		/**
		 * No field maps positions 21 and 22: the numbering goes from EQType at 20 straight to this
		 * field at 23.
		 */
		public byte InputVideoType;						 //	23: NOT_USING, 0x01: Analog, 0x02: HDMI.using TSP_VIDEO_TYPE 
		public byte InputVideoResolution;					 //	24
		public byte PowerOnOff;							 //	25
		public byte DigitalInputType;						 //	26
		public byte AudioInputType;						 //	27ANALOG, DIGITAL.
		public byte AudioInputChannels;					 //	28.
		public byte AudioInputSampleRate;					 //	29.
		/**
		 * Like LipSync, this value covers two positions, so an int holds it rather than a byte.
		 */
		public int VideoInputRefreshRate;                  //  30, 31
	}
}
