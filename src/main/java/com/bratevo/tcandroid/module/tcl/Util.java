/*
 * Collects static helpers for the TCL parser: logging switches, formatted dumps of parsed records,
 * and byte-level conversions. Log, ParsingLog and Log2 send text to a shared Logger tagged "tcl",
 * and Log2 also checks TCCore's flags and can copy the text to Microlog4android. Each LogPrint
 * overload prints one parsed structure between dashed rules. The overloads for button-level TCLMap
 * records return at once unless bIsShow is set. The DeviceData overload walks the built tree page
 * by page and layer by layer, sending each widget by its type code to a private printer, while the
 * remaining methods fill arrays, convert ints to and from big-endian bytes, and reverse byte
 * order.
 */
package com.bratevo.tcandroid.module.tcl;

import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.module.tcl.data.ButtonData;
import com.bratevo.tcandroid.module.tcl.data.EtcData;
import com.bratevo.tcandroid.module.tcl.data.ImageData;
import com.bratevo.tcandroid.module.tcl.data.LabelData;
import com.bratevo.tcandroid.module.tcl.data.TCLMap;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.Microlog4android;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Every member is static, so the bIsShow flag and the logger are shared by all callers.
 */
public class Util 
{

	/**
	 * Gates the button-level dumps (button, item, graphic, text info, font, etc, normal, list).
	 * While false, those overloads return before writing anything; the header, device, page table,
	 * page, layer and DeviceData dumps print regardless.
	 */
	public static boolean bIsShow = false;
	
	/**
	 * One shared Logger at INFO level with tag "tcl". Log, ParsingLog and the console half of Log2
	 * all write through it.
	 */
	private static final Logger log = new Logger("tcl", Logger.Levels.INFO);
	/**
	 * Writes with no flag check, and every LogPrint overload writes through it, so silencing the
	 * button-level dumps depends on bIsShow rather than on TCCore's flags.
	 */
	public static void Log(String What)
	{
		log.print(What);
	}
	
	/**
	 * The two targets are checked separately. With only m_bShowLog the text goes to the console
	 * logger; with only m_bWriteLog it goes to the Microlog4android logger with a "tcl-" prefix;
	 * with both it goes to both.
	 */
	public static void Log2(String What)
	{
		if(TCCore.m_bShowLog)
			log.print(What);
		if(TCCore.m_bWriteLog==true)
			Microlog4android.logger.info("tcl-" + What);
	}
	
	public static void Log3(String What)
	{
	}
	/**
	 * Same output path as Log, with no flag check.
	 */
	public static void ParsingLog(String What)
	{
		log.print(What);
	}	
	
	/**
	 * Prints the fields shared by both header layouts first, then the per-device fields chosen by
	 * dwFileVersion. For 0x00012000 only slot 0 of the width, height and device-object arrays is
	 * printed. For 0x10012000 the device count and type come first, and slot 1 is printed only
	 * when btNumberOfDevice is 2. Any other version prints just the shared fields.
	 */
	static public void LogPrint(TCLMap.TCL_File_Header header) {
		Log("*--------------------------------------------------------------*");
		Log("TCL File Header");
		Log("*--------------------------------------------------------------*");
		Log(String.format("Header bytes    : %d", header.dwHeaderBytes));
		Log(String.format("File checksum   : %d", header.dwFileChecksum));		
		Log(String.format("Header checksum : %d", header.dwHeaderChecksum));
		
		Log(String.format("Type            : [%s]", header.szType));
		Log(String.format("File Size       : %d", header.dwFileSize));
		// Printed in hex, the same form as the two version constants tested below.
		Log(String.format("File Version    : 0x%X", header.dwFileVersion));
		
		if(header.dwFileVersion == 0x00012000) {
			Log(String.format("LCD Width       : %d", header.dwWidth[0]));
			Log(String.format("LCD Height      : %d", header.dwHeight[0]));
			Log(String.format("Device Obj      : %d", header.addrDeviceObj[0]));
		}
		else if(header.dwFileVersion == 0x10012000) {
			Log(String.format("Number of Device: %d[1:Portait or Land., 2:both]", header.btNumberOfDevice));
			Log(String.format("Device Type     : %d[1:Landscape, 2:Portrait]", header.btDeviceType[0]));			
			Log(String.format("LCD Width       : %d", header.dwWidth[0]));
			Log(String.format("LCD Height      : %d", header.dwHeight[0]));
			Log(String.format("Device Obj      : %d", header.addrDeviceObj[0]));

			// With one device, slot 1 of the per-device arrays is not read here.
			if(header.btNumberOfDevice == 2) {
				Log(String.format("Device Type     : %d[1:Landscape, 2:Portrait]", header.btDeviceType[1]));
				Log(String.format("LCD Width       : %d", header.dwWidth[1]));
				Log(String.format("LCD Height      : %d", header.dwHeight[1]));
				Log(String.format("Device Obj      : %d", header.addrDeviceObj[1]));
			}
		}
		Log("*--------------------------------------------------------------*");
	}	

	
	static public void LogPrint(TCLMap.TCL_Device_Obj obj) {
		Log("*--------------------------------------------------------------*");
		Log("Device Obj");
		Log("*--------------------------------------------------------------*");
		Log(String.format("Bytes of Device Obj  : %d", obj.dwBytesOfObj));
		Log(String.format("Device Name Length   : %d", obj.byDeviceNameLen));
		Log(String.format("Device Name          : [%s]", obj.pszDeviceName));
		Log("*--------------------------------------------------------------*");
	}
	static public void LogPrint(TCLMap.TCL_Page_Table table) {
		Log("*--------------------------------------------------------------*");
		Log("Page Obj Table");
		Log("*--------------------------------------------------------------*");
		Log(String.format("Bytes of Page Obj Table  : %d", table.dwBytesOfTable));
		Log(String.format("Num of Pages             : %d", table.dwNumOfObj));
		Log("*--------------------------------------------------------------*");
	}	
	

	static public void LogPrint(TCLMap.TCL_Page_Obj obj) {
		Log("*--------------------------------------------------------------*");
		Log("Page Obj");
		Log("*--------------------------------------------------------------*");
		Log(String.format("Bytes of Page Obj  : %d", obj.dwBytesOfObj));
		Log(String.format("Page Name Length   : %d", obj.byPageNameLen));
		Log(String.format("Page Name          : [%s]", obj.pszPageName));
		Log(String.format("Link Page          : %d[Page Index,  -1 : Not Linked]", obj.nLinkPage));
		Log(String.format("Number of Layer    : %d", obj.byNumOfLayer));
		Log("*--------------------------------------------------------------*");
	}
	
	static public void LogPrint(TCLMap.TCL_Layer_Obj obj) {
		Log("*---------------------------------------------------------------*");
		Log("Layer Obj");
		Log("*--------------------------------------------------------------*");
		Log(String.format("Bytes of Button Obj Table  : %d", obj.dwBytesOfTable));
		Log(String.format("Num of Button Obj          : %d", obj.dwNumOfObj));			
		Log("*--------------------------------------------------------------*");
	}	
	/**
	 * Prints the type through getWidgetName, so the dump shows the raw code in decimal and hex
	 * next to its name.
	 */
	static public void LogPrint(TCLMap.TCL_Button_Obj obj) {
		 if(bIsShow==false)return;		
		
			Log("*--------------------------------------------------------------*");
			Log("Button Obj");
			Log("*--------------------------------------------------------------*");
			Log(String.format("Bytes of Obj       : %d", obj.dwBytesOfObj));
			Log(String.format("Button ID Length   : %d", obj.dwButtonIDLen));
			Log(String.format("Button ID          : [%s]", obj.pszButtonID));
			Log(String.format("Button Obj Type    : [%s]", getWidgetName((byte)obj.byType)));
		 
		 
	}
	/**
	 * Maps a widget type code to a string of the form "decimal(hex) name". For example, 35 gives
	 * "35(0x23) Picture Viewer". Codes without a case, such as 12 to 15 or 19 to 34, give
	 * "Unknown". A negative byte such as (byte)200 prints as -56 in decimal but C8 in hex, because
	 * Formatter renders a negative Byte as unsigned for %X.
	 */
	public static String getWidgetName(byte type){
		String strType="";
	
		switch(type)
		{
			//0~15
			case 0:strType = "Normal-4State(Touch)";break;

			case 3:strType = "Button Item-4State";break;

			case 1:strType = "Image";break;
			
			case 2:strType = "Text";break;
			case 6:strType = "List(Touch)";break;
			case 7:strType = "Scrollbar(Touch)";break;
			case 8:strType = "Slider(Touch)";break;
			case 9:strType = "Progress";break;
			case 10:strType = "Gesture";break;
			case 11:strType = "Slider Progress Hybrid";break;
						
			case 4:strType = "Multi state Button(Touch)";break;
			
			case 5:strType = "Check(Touch)";break;
			
		
			//16~31
			case 16:strType = "IR Indicator ";break;
			case 17:strType = "Battery Indicator";break;
			case 18:strType = "Network Indicator";break;
			
			case 35:strType = "Picture Viewer";break;
			
			default:strType = "Unknown";
		}
		return String.format("%d(0x%02X) %s", type, type, strType);
	}
	
	/**
	 * The button rectangle is printed as its four edges rather than as a width and height.
	 */
	static public void LogPrint(TCLMap.TCL_Item_Obj obj) {
		
		if(bIsShow==false)return;
		
		Log("*--------------------------------------------------------------*");
		Log("  Button Item Obj");
		Log("*--------------------------------------------------------------*");
		Log(String.format("Bytes of Obj          : %d", obj.dwBytesOfObj));

		Log(String.format("Button Pos LEFT       : %d", obj.rcButtonPos.left));
		Log(String.format("Button Pos TOP        : %d", obj.rcButtonPos.top));		
		Log(String.format("Button Pos RIGHT      : %d", obj.rcButtonPos.right));
		Log(String.format("Button Pos BUTTOM     : %d", obj.rcButtonPos.bottom));

		Log(String.format("Ani Gif Type          : %d", obj.byGifType));
		Log(String.format("Is Invert After Image : %d", obj.byIsInvert));
	}

	/**
	 * After the text and attribute fields, nests the TextInfo dump, which in turn nests the Font
	 * dump. Both of those check bIsShow again, so the whole chain is silenced together.
	 */
	static public void LogPrint(TCLMap.TCL_Graphic_Obj obj) {
		
		if(bIsShow==false) return;		
		
		Log("*--------------------------------------------------------------*");
		Log("  Graphic. Obj");
		Log("*--------------------------------------------------------------*");
		Log(String.format("Bytes of Obj          : %d", obj.dwBytesOfObj));
		Log(String.format("Is Text Display       : %d", obj.byIsDisplayText));
		Log(String.format("Text Length           : %d", obj.byTextLen));
		Log(String.format("Text                  : [%s]", obj.pszText));
		Log(String.format("Button Attr Type      : %d", obj.byButtonAttrType));
		Log(String.format("Button Attr Fmt ength : %d", obj.byButtonAttrFmtLen));
		Log(String.format("Button Attr Fmt       : [%s]", obj.pszButtonAttrFmt));
		
		// Placed mid-dump, so the text-layout lines appear between the attribute format and the
		// text colour.
		LogPrint(obj.objText);

		Log(String.format("TextColor           : %d", obj.colText));
		Log(String.format("Back Hide           : %d", obj.byBackHide));
		Log(String.format("Back Img Name Len   : %d", obj.byBackImgLen));
		Log(String.format("Back Img Name       : [%s]", obj.pszBackImgName));
		Log(String.format("BackColor           : %d", obj.colBack));
	}

	/**
	 * Prints only an opening rule and then chains to the Font dump, whose closing rule also ends
	 * this block.
	 */
	static public void LogPrint(TCLMap.TCL_TextInfo_Obj obj) {
		
		if(bIsShow==false)return;
		
		Log("*--------------------------------------------------------------*");
		Log("  Text Info Obj");
		Log(String.format("Horz Align    : %d", obj.byHorzAlign));
		Log(String.format("Vert Align    : %d", obj.byVertAlign));
		Log(String.format("Line Spacing  : %d", obj.byLineSpacing));
		Log(String.format("Offset X      : %d", obj.nOffsetX));
		Log(String.format("Offset Y      : %d", obj.nOffsetY));
		LogPrint(obj.objFont);
	}

	
	/**
	 * The final rule here closes both this block and the enclosing TextInfo block.
	 */
	static public void LogPrint(TCLMap.TCL_Font_Obj obj) {
		// Font Attribute
		 if(bIsShow==false)return;		
		
			Log("*--------------------------------------------------------------*");
			Log("  Font Obj");
			Log("*--------------------------------------------------------------*");
			Log(String.format("dwHeight          : %d", obj.dwHeight));
			Log(String.format("dwWidth           : %d", obj.dwWidth));
			Log(String.format("dwEscapement      : %d", obj.dwEscapement));
			Log(String.format("dwOrientation     : %d", obj.dwOrientation));
			Log(String.format("dwWeight          : %d", obj.dwWeight));
			
			Log(String.format("byItalic          : %d", obj.byItalic));
			Log(String.format("byUnderLine       : %d", obj.byUnderLine));
			Log(String.format("byStrikeOut       : %d", obj.byStrikeOut));
			Log(String.format("byCharSet         : %d", obj.byCharSet));
			Log(String.format("byOutPrecision    : %d", obj.byOutPrecision));
			Log(String.format("byClipPrecision   : %d", obj.byClipPrecision));
			Log(String.format("byQuality         : %d", obj.byQuality));
			Log(String.format("byPitchAdnFamily  : %d", obj.byPitchAdnFamily));
			
			Log(String.format("byFaceNameLen     : %d", obj.byFaceNameLen));
			Log(String.format("szFaceName        : [%s]", obj.szFaceName));
			Log("*--------------------------------------------------------------*");
		
	}

	/**
	 * Same output shape as the Item and Normal dumps: byte count, the four rectangle edges, then
	 * the GIF type and invert flag.
	 */
	static public void LogPrint(TCLMap.TCL_Etc_Obj obj) {
		
		if(bIsShow==false)return;
		
		Log("*--------------------------------------------------------------*");
		Log("  Etc. Obj");
		Log("*--------------------------------------------------------------*");
		Log(String.format("Bytes of Obj          : %d", obj.dwBytesOfObj));

		Log(String.format("Button Pos LEFT       : %d", obj.rcButtonPos.left));
		Log(String.format("Button Pos TOP        : %d", obj.rcButtonPos.top));		
		Log(String.format("Button Pos RIGHT      : %d", obj.rcButtonPos.right));
		Log(String.format("Button Pos BUTTOM     : %d", obj.rcButtonPos.bottom));

		Log(String.format("Ani Gif Type          : %d", obj.byGifType));
		Log(String.format("Is Invert After Image : %d", obj.byIsInvert));
	}

	static public void LogPrint(TCLMap.TCL_Normal_Obj obj) {
		
		if(bIsShow==false)return;
		
		Log("*--------------------------------------------------------------*");
		Log("  Button Obj Sub-Normal. Obj");
		Log("*--------------------------------------------------------------*");
		Log(String.format("Bytes of Obj          : %d", obj.dwBytesOfObj));

		Log(String.format("Button Pos LEFT       : %d", obj.rcButtonPos.left));
		Log(String.format("Button Pos TOP        : %d", obj.rcButtonPos.top));		
		Log(String.format("Button Pos RIGHT      : %d", obj.rcButtonPos.right));
		Log(String.format("Button Pos BUTTOM     : %d", obj.rcButtonPos.bottom));

		Log(String.format("Ani Gif Type          : %d", obj.byGifType));
		Log(String.format("Is Invert After Image : %d", obj.byIsInvert));
	}

	/**
	 * Only the byte count and row count are printed for a list record.
	 */
	static public void LogPrint(TCLMap.TCL_List_Obj obj) {
		if(bIsShow==false)return;
		Log("*--------------------------------------------------------------*");
		Log("  Button Obj Sub-List");
		Log("*--------------------------------------------------------------*");
		Log(String.format("Bytes of Obj     : %d", obj.dwBytesOfObj));
		Log(String.format("Num of Row       : %d", obj.nNumOfRow));
	}

	/**
	 * Entry point for dumping a parsed device tree, with no bIsShow check. The loop follows
	 * arrPage itself; nPageNum is only printed, so the number of page blocks matches the list's
	 * size.
	 */
	static public void LogPrint(TCLMap.DeviceData data) {
		Log("*--------------------------------------------------------------*");
		Log("  Device Data");
		Log("*--------------------------------------------------------------*");
		Log(String.format("strDeviceName   : [%s]", data.strDeviceName));
		Log(String.format("nPageNum        : %d", data.nPageNum));
		for(int i=0; i<data.arrPage.size(); i++) {
			TCLMap.PageData page = data.arrPage.get(i);
			LogPrint(page, i);
		}
	}

	/**
	 * The index only labels the heading; layers are numbered from 0 again within each page.
	 */
	static private void LogPrint(TCLMap.PageData data, int nPageIdx) {
		Log("*--------------------------------------------------------------*");
		Log(String.format("%d Page Data", nPageIdx));
		Log("*--------------------------------------------------------------*");
		Log(String.format("strPageName   : [%s]", data.strPageName));
		Log(String.format("nLayerNum     : %d", data.nLayerNum));		
		for(int i=0; i<data.arrLayer.size(); i++) {
			TCLMap.LayerData layer = data.arrLayer.get(i);
			LogPrint(layer, i);
		}
	}

	/**
	 * Dispatches on nType: 0 as ButtonData, 1 as ImageData, 2 as LabelData, and 8 to 10 as
	 * EtcData. Any other code (3 to 7, 11 and above) prints nothing. For codes 0 to 2, a widget
	 * whose class does not match its code throws ClassCastException out of the whole walk.
	 */
	static private void LogPrint(TCLMap.LayerData data, int nLayerIdx) {
		Log("*--------------------------------------------------------------*");
		Log(String.format("%d Layer Data", nLayerIdx));
		Log("*--------------------------------------------------------------*");
		Log(String.format("nWidgetNum   : [%s]", data.nWidgetNum));		
		for(int i=0; i<data.arrWidget.size(); i++) {
			TCLMap.WidgetComData widget = data.arrWidget.get(i);
			switch(widget.nType) {
				case 0: LogPrint((ButtonData)widget, i); break;
				case 2: LogPrint((LabelData)widget, i); break;
				case 1: LogPrint((ImageData)widget, i); break;
				case 8:
					case 9:
						case 10: 
							// Any exception while printing an Etc widget is swallowed. Lines
							// already written for it stay in the log, and the walk goes on to the
							// next widget.
							try{LogPrint((EtcData)widget, i);} catch(Exception e){}
							
						break;
			}
		}
	}

	static private void LogPrint(ButtonData data, int nIdx) {
		Log("*--------------------------------------------------------------*");
		Log(String.format("%d ButtonData", nIdx));
		Log("*--------------------------------------------------------------*");
		Log(String.format("strId          : [%s]", data.strId));		
		Log(String.format("nType          : [%s]", getWidgetName((byte)data.nType)));
		
		Log("bIsVisible     : " + data.bIsVisible);
		Log(String.format("Pos(L,T,R,B)   : %d, %d, %d, %d", data.pos.left, data.pos.top, data.pos.right, data.pos.bottom));
		Log(String.format("strPageId      : [%s]", data.strPageId));
		Log("bIsListRow     : " + data.bIsListRow);
		
		Log(String.format("nBgType       : %d", data.nBgType));
		Log(String.format("nBgImgType    : %d", data.nBgImgType));
		
		Log("bIsBgInvert     : " + data.bIsBgInvert);
		// arrBgColor is indexed by position in arrBgImg, so it must hold at least arrBgImg.size()
		// entries, or ArrayIndexOutOfBoundsException stops the dump.
		for(int i=0; i<data.arrBgImg.size(); i++) {
			Log(String.format("arrBgImg       : [%s]", data.arrBgImg.get(i)));
			Log(String.format("arrBgColor     : %d", data.arrBgColor[i]));
		}
		
		// Each text entry gets its own index within this button, starting from 0.
		for(int i=0; i<data.arrText.size(); i++) {
			TCLMap.TEXT text = data.arrText.get(i);
			LogPrint(text, i);
		}
	}

	static private void LogPrint(ImageData data, int nIdx) {
		Log("*--------------------------------------------------------------*");
		Log(String.format("%d ImageData", nIdx));
		Log("*--------------------------------------------------------------*");
		Log(String.format("strId          : [%s]", data.strId));		
		Log(String.format("nType          : [%s]", getWidgetName((byte)data.nType)));
		Log("bIsVisible     : " + data.bIsVisible);
		Log(String.format("Pos(L,T,R,B)   : %d, %d, %d, %d", data.pos.left, data.pos.top, data.pos.right, data.pos.bottom));
		Log(String.format("strPageId      : [%s]", data.strPageId));
		Log(String.format("nImgType       : %d", data.nImgType));
		Log("bIsInvert     : " + data.bIsInvert);
		Log(String.format("strBgImg       : [%s]", data.strBgImg));
		
		for(int i=0; i<data.arrText.size(); i++) {
			TCLMap.TEXT text = data.arrText.get(i);
			LogPrint(text, i);
		}
	}

	/**
	 * A LabelData holds a single TEXT rather than a list, so that text is printed with index 0.
	 */
	static private void LogPrint(LabelData data, int nIdx) {
		Log("*--------------------------------------------------------------*");
		Log(String.format("%d ImageData", nIdx));
		Log("*--------------------------------------------------------------*");
		Log(String.format("strId          : [%s]", data.strId));		
		Log(String.format("nType          : [%s]", getWidgetName((byte)data.nType)));
		Log("bIsVisible     : " + data.bIsVisible);
		Log(String.format("Pos(L,T,R,B)   : %d, %d, %d, %d", data.pos.left, data.pos.top, data.pos.right, data.pos.bottom));
		Log(String.format("strPageId      : [%s]", data.strPageId));
		LogPrint(data.text, 0);
	}

	/**
	 * Shared by the button, image and label dumps. Horizontal and vertical alignment are printed
	 * together as one (H, V) pair.
	 */
	static private void LogPrint(TCLMap.TEXT text, int nIdx) {
		Log("*--------------------------------------------------------------*");
		Log(String.format("%d Text", nIdx));
		Log(String.format("strText        : [%s]", text.strText));
		Log(String.format("Pos(L,T,R,B)   : %d, %d, %d, %d", text.pos.left, text.pos.top, text.pos.right, text.pos.bottom));
		Log(String.format("nAttrType      : %d", text.nAttrType));
		Log(String.format("strAttrFmt     : [%s]", text.strAttrFmt));
		Log(String.format("nTextCol       : %d", text.nTextCol));
		Log("bIsShadowActive     : " + text.bIsShadowActive);
		Log(String.format("nShadowCol     : %d", text.nShadowCol));
		Log(String.format("HAlign (H,V)   : (%d, %d)", text.nHAlign, text.nVAlign));
		Log(String.format("nLineSpacing   : %d", text.nLineSpacing));
		Log(String.format("Offset (X,Y)   : (%d, %d)", text.nOffsetX, text.nOffsetY));
		Log(String.format("nSize          : %d", text.nSize));
		
		Log("bIsBold     : " + text.bIsBold);
		Log("bIsItalic     : " + text.bIsItalic);
		Log(String.format("strFontName    : [%s]", text.strFontName));
	}
	
	/**
	 * Reached only from the layer walk inside a try block, so an exception here does not leave the
	 * walk.
	 */
	static private void LogPrint(EtcData data, int nIdx) {
		Log("*--------------------------------------------------------------*");
		Log(String.format("%d EtcData", nIdx));
		Log("*--------------------------------------------------------------*");
		Log(String.format("strId          : [%s]", data.strId));		
		Log(String.format("nType          : [%s]", getWidgetName((byte)data.nType)));
		Log("bIsVisible     : " + data.bIsVisible);
		Log(String.format("Pos(L,T,R,B)   : %d, %d, %d, %d", data.pos.left, data.pos.top, data.pos.right, data.pos.bottom));
		Log(String.format("strPageId      : [%s]", data.strPageId));
		
		Log("bIsConnected     : " + data.bIsConnected);
		// String concatenation prints "null" for a missing id or image name instead of throwing.
		Log("strListId     : " + data.strListId);
		Log(String.format("btType       : %d", data.btType));
		Log(String.format("btStateType    : %d", data.btStateType));
		
		Log("strBgImgName     : " + data.strBgImgName);
		Log("strStateImgName     : " + data.strStateImgName);
		Log("bIsBackOnTop     : " + data.bIsBackOnTop);
		Log(String.format("nPosValue    : %d", data.nPosValue));
	}

	/**
	 * Zeroes the first byLen entries. A zero or negative length does nothing. A length past the
	 * array's end throws ArrayIndexOutOfBoundsException after the earlier slots are already
	 * cleared.
	 */
	public static void memset(byte[] abyStart, int byLen) {
		for (int i = 0; i < byLen; i++) abyStart[i] = 0;
	}

	/**
	 * Stores the third argument into the first dwNum slots. For example, memset(a, 3, 7) leaves
	 * a[0], a[1] and a[2] equal to 7.
	 */
	public static void memset(int[] abyteStart, int dwNum, int dwLen) {
		for (int i = 0; i < dwNum; i++) abyteStart[i] = dwLen;
	}	

	/**
	 * Returns dwOffset as four bytes, most significant first; for example, 0x01020304 gives {1, 2,
	 * 3, 4}. A newly allocated ByteBuffer is big-endian, so putInt writes that order. The array
	 * returned is the buffer's backing array.
	 */
	public static byte[] intoToByte(int dwOffset) {
		byte[] abyteReturn = new byte[4];
		ByteBuffer lb = ByteBuffer.allocate(4);
		lb.putInt(dwOffset);
		lb.order(ByteOrder.BIG_ENDIAN);
		abyteReturn = lb.array();
		return abyteReturn;
	}

	/**
	 * Reads a four-byte array as a big-endian int; for example, {0, 0, 1, 0} gives 256. Null
	 * returns -1, and an array longer than four returns its length instead of a decoded value. An
	 * array shorter than four makes getInt throw BufferUnderflowException.
	 */
	public static int byteToInt(byte[] abyteStream) {
		if (abyteStream == null) return -1;
		if (abyteStream.length > 4) return abyteStream.length;
		ByteBuffer lb = ByteBuffer.allocate(abyteStream.length);
		lb = ByteBuffer.wrap(abyteStream);
		lb.order(ByteOrder.BIG_ENDIAN);
		return lb.getInt();
	}
	
	
	// Reverses the byte order (endianness) of the value.
	static int swap(int x) {
		// The low half, byte-swapped, is shifted up, and the high half, byte-swapped, fills the
		// low 16 bits. Tracing 0x11223344: 0x3344 becomes 0x4433, giving 0x44330000; 0x1122
		// becomes 0x2211. The result is 0x44332211. The & 0xFFFF applies before the | and drops
		// the sign extension a negative short would spread into the top half.
		return swap((short) x) << 16 | swap((short) (x >> 16)) & 0xFFFF;
	}

	/**
	 * Same scheme with 32-bit halves: the swapped low int moves up 32 bits, and the swapped high
	 * int is masked with 0xFFFFFFFFL. Without the mask, its sign extension to long would overwrite
	 * the upper half.
	 */
	static long swap(long x) {
		return (long) (swap((int) x)) << 32 | swap((int) (x >> 32))
				& 0xFFFFFFFFL;
	}

	/**
	 * Works on the raw bit pattern and returns the float whose bytes are reversed. The result is
	 * usually not close to the input in value. Raw bits keep NaN payloads as they are.
	 */
	static float swap(float x) {
		return Float.intBitsToFloat(swap(Float.floatToRawIntBits(x)));
	}

	/**
	 * Same raw-bit reversal as the float version, using 64-bit patterns.
	 */
	static double swap(double x) {
		return Double.longBitsToDouble(swap(Double.doubleToRawLongBits(x)));
	}

	/**
	 * x is promoted to a sign-extended int, and the masks keep only the two moved bytes. 0x1234
	 * gives 0x3412. For 0x80FF, (x >> 8) is 0xFFFFFF80, and & 255 leaves 0x80, so the result is
	 * 0xFF80.
	 */
	static short swap(short x) {
		return (short) ((x << 8) & 65280 | (x >> 8) & 255);
	}

	/**
	 * A char is unsigned, so no sign extension occurs; the same masks still apply. For example,
	 * 'A' (0x0041) becomes 0x4100.
	 */
	static char swap(char x) {
		return (char) ((x << 8) & 65280 | (x >> 8) & 255);

	}
	// Returns bit 'num' of 'value' as 0 or 1.
	static byte getAbit(byte value,byte num)
	{
		// For value 0x05 and num 2: 0x05 & 0x04 is 4, and shifting right by 2 gives 1. value is
		// sign-extended first, so for num 7 a negative byte gives 1. For num above 7, a negative
		// value also reads 1 from the extension bits.
		return (byte)((value & (1<<num))>>num);
	}	
}
