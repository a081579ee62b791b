package com.bratevo.tcandroid.module.tcl.data;

import java.util.ArrayList;

/**
 * Nested classes in an interface are implicitly public static, so this serves only as a namespace
 * for the structures.
 */
public interface TCLMap
{
    /**
     * Defaults apply when a field is absent: visible, vertical align 4, shadow colour 0xFFFFFF.
     */
    class TEXT
    {
        public String strText = "";
        public RECT pos = new RECT();
        public int nAttrType = 0;
        public String strAttrFmt = "";
        public int nTextCol = 0;
        public boolean bIsShadowActive = false;
        /**
         * A 24-bit value whose top byte is zero.
         */
        public int nShadowCol = 0xFFFFFF;
        public int nHAlign = 0;
        public int nVAlign = 4;
        public int nLineSpacing = 0;
        public int nOffsetX = 0;
        public int nOffsetY = 0;
        public FONT font = new FONT();
        public int nSize = 0;
        public boolean bIsBold = false;
        public boolean bIsItalic = false;
        public String strFontName = "";
        public boolean bIsVisible = true;
    }

    /**
     * The 32-bit fields are long here but int in TCL_Font_Obj. Values copied between the two can
     * differ once the top bit is set.
     */
    class FONT
    {
        public long nHeight = 0;
        public long nWidth = 0;
        public long nEscapement = 0;
        public long nOrientation = 0;
        public long nWeight = 0;
        public byte btItalic = 0;
        public byte btUnderline = 0;
        public byte btStrikeOut = 0;
        public byte btCharSet = 0;
        public byte btOutPercision = 0;
        public byte btClipPercision = 0;
        public byte btQuality = 0;
        public byte btPitchAndFamily = 0;
        public String strFaceName = "";
    }

    /**
     * Same four fields as TCLRect, but with defaults and toString. The two are separate types and
     * not interchangeable.
     */
    class RECT
    {
        public long left = 0;
        public long top = 0;
        public long right = 0;
        public long bottom = 0;

        @Override
        public String toString()
        {
            return "RECT{" +
                    "left=" + left +
                    ", top=" + top +
                    ", right=" + right +
                    ", bottom=" + bottom +
                    '}';
        }
    }

    class TCLRect
    {
        public long left;
        public long top;
        public long right;
        public long bottom;
    }

    /**
     * Holds one layer object no matter what byNumOfLayer says.
     */
    class TCL_Page_Obj
    {
        public int byNumOfLayer;
        public int byPageNameLen;
        public long dwBytesOfObj;
        public String pszPageName;
        public int nLinkPage;
        public TCL_Layer_Obj objLayer = new TCL_Layer_Obj();;
    }

    /**
     * dwNumOfObj counts buttons, yet only one objButton instance exists here.
     */
    class TCL_Layer_Obj
    {
        public long dwBytesOfTable;         //layer 이하의 전체 길이					4
        public int dwNumOfObj;              //하위의 button obj 개수				4

        public String pszButtonID;          //TCL_Button_Obj*						m_dwNumOfObj 만큼의 byte

        public TCL_Button_Obj objButton= new TCL_Button_Obj();
    }

    class TCL_Button_Obj
    {
        public int byType;						//type : image/progress/button...	1
        public int dwButtonIDLen;

        /**
         * Kept as long so a 4-byte unsigned length never reads as negative.
         */
        public long dwBytesOfObj;					//최대 255								4

        public String pszButtonID;					//m_dwButtonIDLen 만큼의 string

        //byte 정렬에서 만약에 필요하면 여기에 공백 있게 된다.
    }

    /**
     * The two-element arrays hold per-device values, so at most two devices fit even if
     * btNumberOfDevice is larger.
     */
    class TCL_File_Header
    {
        public int dwFileSize;							//file header를 포함해서

        public int[] btDeviceType=new int[2];
        public int[] dwWidth=new int[2];
        public int[] dwHeight=new int[2];
        public int dwFileChecksum;						//데이터만
        public int dwHeaderChecksum;						//Init 이후 모든 값의 checksum
        public int dwFileVersion;					// 4 byte Version Number (MAJOR. MINOR. BUILD. REVISION), 파일 포멧을 수정하였을 때 버전이 올려간다.
        //////////////////////////////////////////////////////////////////////////
        public String szType; //[4]						// 1 byte for ASCII (ü, ), 2 byte... for UNICODE
        public int dwHeaderBytes;							//전체 file의 byte
        public int[] addrDeviceObj=new int[2];              //각 디바이스의 page table의 주소
        public int btNumberOfDevice;							//device의 개수
    }

    class TCL_Device_Obj
    {
        public long dwBytesOfObj;				//최대 255 bit					4
        public int byDeviceNameLen;
        public String pszDeviceName;              //m_dwDeviceNameLen 만큼의 string
    }

    class TCL_Page_Table
    {
        public int dwBytesOfTable;					//페이지 table 이하의 전체 길이			4
        public int dwNumOfObj;						//하위의 page 개수					4
        public int nPageID;
        public TCL_Page_Obj objPage = new TCL_Page_Obj();;                  //각 page의 message			(TCL_Page)		가변적
    }

    class CTCLPageData
    {
        public int m_byType;
        public String m_strPageName;
        public long[] m_addrLayer;
    }

    class CTCLButtonData
    {
        public int m_byType;							//type : image/progress/button...									1

        public String m_strPageName;						//각 page의 이름											16
        public String m_szButtonID;
    }

    /**
     * nLayerNum is not derived from arrLayer.size(). Both must be updated together.
     */
    class PageData
    {
        public String strPageName = "";
        /**
         * Starts at 1 and -1 until the parser sets them.
         */
        public int nDeviceType = 1;
        public int nLinkPage = -1;
        public int nLayerNum = 0;
        public ArrayList<LayerData> arrLayer = new ArrayList<>();
    }

    class LayerData
    {
        public int nWidgetNum = 0;
        public ArrayList<WidgetComData> arrWidget = new ArrayList<>();;
    }

    /**
     * nPageNum must be kept in step with arrPage by hand.
     */
    class DeviceData
    {
        public String strDeviceName = "";
        public int nPageNum = 0;
        public int nDeviceType = 1;
        public int nLinkPage = -1;
        public ArrayList<PageData> arrPage = new ArrayList<>();
    }

    class WidgetComData
    {
        public String strId = "";
        public int nType = 0;
        public boolean bIsVisible = true;
        public RECT pos = new RECT();
        public String strPageId = "";
    }

    /**
     * The three length fields come before the three strings, in the same order: text, attribute
     * format, background image.
     */
    class TCL_Graphic_Obj    //Text
    {
        public long dwBytesOfObj;							//text 오브젝트 이하의 전체 길이		4

        public TCL_TextInfo_Obj objText = new TCL_TextInfo_Obj();

        public int byBackHide;							//배경이미지 Show Hide(1:image,0:X)
        public int byIsDisplayText;							//텍스트 Show Hide(1:Show,0:X)
        public int byButtonAttrType;		//텍스트표시 아이템 설정		1
        public int colText;									//텍스트 	색상
        public int colBack;									//외곽선 강조를 위한 배경색

        /**
         * A one-byte length, so the text cannot exceed 255 units.
         */
        public int byTextLen;								//Text 길이					1

        public int byButtonAttrFmtLen;		//텍스트표시 아이템 포멧	1

        public int byBackImgLen;							//background image file 길이	1

        public String pszText;									//m_nTextLen 만큼 string

        public String pszButtonAttrFmt;		//m_nTextAttrLen 만큼 string

        public String pszBackImgName;							//m_nBackImgLen 만큼 string
    }

    class TCL_TextInfo_Obj    //Text
    {
        public TCL_Font_Obj objFont = new TCL_Font_Obj();

        public int nOffsetX;								//X offset				2
        public int nOffsetY;								//Y offset				2

        public int byHorzAlign;							//Horizontal Align		2
        public int byVertAlign;							//Vertical Align		2 
        public int byLineSpacing;							//Line Spacing			2
    }

    /**
     * The face name length is one byte, so the name cannot exceed 255 units.
     */
    class TCL_Font_Obj
    {
        public int dwHeight;				//text high				4
        public int dwWidth;				//text width (0) 자동		4
        public int dwEscapement;				//텍스트 출력 각도			4
        public int dwOrientation;				//각 글자의 기준선이 반시계..4
        public int dwWeight;					//굴게									4
        public int byItalic;							//italic font 적용여부		1
        public int byUnderLine;						//밑줄 적용여부					1
        public int byStrikeOut;						//취소선											1
        public int byCharSet;							//글짜의 character set 3		1
        public int byOutPrecision;			//문자열과 font간의 출력 정밀도4	1
        public int byClipPrecision;			//클립 mask 정밀도		 4	1
        public int byQuality;							//약식 출력				4	1
        public int byPitchAdnFamily;	//font간 간격과 family 4      	1
        public int byFaceNameLen;				// 글자 길이 128 byte							1
        public String szFaceName;										// font name							 가변적
    }

    /**
     * This is the in-memory form. It adds the page and button IDs and keeps items as a list, where
     * TCL_Normal_Obj carries one objItem plus a count.
     */
    class CTCLNormalData			//Button, List, ProgressBar, Scroll				Button 에서만 사용
    {
        public int nPageID;								//페이지 아이디										4

        public String pszButtonID;							//엘리먼트 아이디											128

        public TCLRect rcButtonPos = new TCLRect();						//이미지파일의 위치와 크기									16

        public TCL_Graphic_Obj objNormal = new TCL_Graphic_Obj();			//Normal state 의 text										??
        public TCL_Graphic_Obj objPressed = new TCL_Graphic_Obj();			//Pressed, Highlight,Selected state 의 text 			??
        public TCL_Graphic_Obj objDisable = new TCL_Graphic_Obj();			//Display, Disable state 의 text							??
        public TCL_Graphic_Obj objSelected = new TCL_Graphic_Obj();

        public ArrayList<CTCLItemData> arrItem = new ArrayList<>();

        public int byGifType;							//이미지의 type (0:normal, 1:pressed, 2:disable,3:focus)	1
        public int byIsInvert;							//backimage 교체 or text 반전								1
    }

    /**
     * objItem is a single instance even when nNumOfButton is larger than one.
     */
    class TCL_Normal_Obj			//Button, List, ProgressBar, Scroll				Button 에서만 사용
    {
        public long dwBytesOfObj;							//normal state 이하의 전체 길이				4

        public TCLRect rcButtonPos = new TCLRect();						//이미지파일의 위치와 크기									16

        public TCL_Graphic_Obj objNormal = new TCL_Graphic_Obj();			//Normal state 의 text										??

        public TCL_Graphic_Obj objPressed = new TCL_Graphic_Obj();			//Pressed, Highlight,Selected state 의 text 			??

        public TCL_Graphic_Obj objDisable = new TCL_Graphic_Obj();			//Display, Disable state 의 text							??

        public TCL_Graphic_Obj objSelected = new TCL_Graphic_Obj();

        public TCL_Item_Obj objItem = new TCL_Item_Obj();				//button의 item 값											??

        public int byGifType;							//이미지의 type (0:normal, 1:pressed, 2:disable,3:focus)	1
        public int byIsInvert;							//backimage 교체 or text 반전								1

        public int nNumOfButton;						//버튼에 item 개수
    }

    /**
     * Rows are a list here. TCL_List_Obj has nNumOfRow and one objRow.
     */
    class CTCLListData		//Button, List, ProgressBar, Scroll				Button 에서만 사용
    {
        public int nPageID;								//페이지 아이디										4

        public String pszButtonID;							//엘리먼트 아이디											128
        public ArrayList<CTCLNormalData> arrNormal = new ArrayList<>();
    }


    /**
     * nNumOfRow can exceed one while objRow stays a single instance.
     */
    class TCL_List_Obj		//Button, List, ProgressBar, Scroll				Button 에서만 사용
    {
        public long dwBytesOfObj;							//normal state 이하의 전체 길이				4

        public int nNumOfRow;
        public TCL_Normal_Obj objRow = new TCL_Normal_Obj();
    }

    class CTCLItemData		//Button, List, ProgressBar, Scroll				Button 에서만 사용
    {
        public TCLRect rcButtonPos = new TCLRect();						//이미지파일의 위치와 크기									16

        public TCL_Graphic_Obj objNormal = new TCL_Graphic_Obj();			//Normal state 의 text										??

        public TCL_Graphic_Obj objPressed = new TCL_Graphic_Obj();			//Pressed, Highlight,Selected state 의 text 			??

        public TCL_Graphic_Obj objDisable = new TCL_Graphic_Obj();			//Display, Disable state 의 text							??

        public TCL_Graphic_Obj objSelected = new TCL_Graphic_Obj();

        public int byGifType;							//이미지의 type (0:normal, 1:pressed, 2:disable,3:focus)	1
        public int byIsInvert;							//backimage 교체 or text 반전								1
    }

    class TCL_Item_Obj		//Button, List, ProgressBar, Scroll				Button 에서만 사용
    {
        public long dwBytesOfObj;							//normal state 이하의 전체 길이				4

        public TCLRect rcButtonPos = new TCLRect();						//이미지파일의 위치와 크기									16

        public TCL_Graphic_Obj objNormal = new TCL_Graphic_Obj();			//Normal state 의 text										??

        public TCL_Graphic_Obj objPressed = new TCL_Graphic_Obj();			//Pressed, Highlight,Selected state 의 text 			??

        public TCL_Graphic_Obj objDisable = new TCL_Graphic_Obj();			//Display, Disable state 의 text							??

        public TCL_Graphic_Obj objSelected = new TCL_Graphic_Obj();

        public int byGifType;							//이미지의 type (0:normal, 1:pressed, 2:disable,3:focus)	1
        public int byIsInvert;							//backimage 교체 or text 반전								1
    }

    /**
     * Unlike the normal data, this has no disabled or selected graphics and no item list.
     */
    class CTCLEtcData
    {
        public int nPageID;								//페이지 아이디										4

        public String pszButtonID;							//엘리먼트 아이디											128

        public TCLRect rcButtonPos = new TCLRect();						//이미지파일의 위치와 크기									16

        public TCL_Graphic_Obj objNormal = new TCL_Graphic_Obj();			//Normal state 의 text										??

        public TCL_Graphic_Obj objPressed = new TCL_Graphic_Obj();			//Pressed, Highlight,Selected state 의 text 			??

        public int byGifType;							//이미지의 type (0:normal, 1:pressed, 2:disable,3:focus)	1
        public int byIsInvert;							//backimage 교체 or text 반전								1
    }

    class TCL_Etc_Obj
    {
        public long dwBytesOfObj;							//normal state 이하의 전체 길이				4

        public TCLRect rcButtonPos = new TCLRect();						//이미지파일의 위치와 크기									16

        public TCL_Graphic_Obj objNormal = new TCL_Graphic_Obj();			//Normal state 의 text										??

        public TCL_Graphic_Obj objPressed = new TCL_Graphic_Obj();			//Pressed, Highlight,Selected state 의 text 			??

        public int byGifType;							//이미지의 type (0:normal, 1:pressed, 2:disable,3:focus)	1
        public int byIsInvert;							//backimage 교체 or text 반전								1

    }

    class CTCLGestureData
    {
        public int nPageID;								//페이지 아이디										4

        public String pszButtonID;
        public TCLRect rcButtonPos = new TCLRect();
        public int byGifType;
        public int byIsInvert;
    }

    /**
     * Carries no text or image objects, only the rectangle and the two flags.
     */
    class TCL_Gesture_Obj
    {
        public long dwBytesOfObj;							//normal state 이하의 전체 길이				4

        public TCLRect rcButtonPos = new TCLRect();

        public int byGifType;
        public int byIsInvert;
    }

    /**
     * Images are kept as a list. TCL_MultiState_Obj has dwNumOfImage and a single objStateImg.
     */
    class CTCLMultiStateData
    {
        public int nPageID;								//페이지 아이디										4

        public String pszButtonID;							//엘리먼트 아이디											128
        public TCLRect rcButtonPos = new TCLRect();									//이미지파일의 위치와 크기									16


        public TCL_MultiStateText_Obj objNormal = new TCL_MultiStateText_Obj();
        public TCL_MultiStateText_Obj objPressed = new TCL_MultiStateText_Obj();
        public ArrayList<TCL_StateImage_Obj> arrStateImg = new ArrayList<>();
    }

    class TCL_MultiState_Obj
    {
        public long dwBytesOfObj;
        public TCLRect rcButtonPos = new TCLRect();;
        public TCL_MultiStateText_Obj objNormal = new TCL_MultiStateText_Obj();
        public TCL_MultiStateText_Obj objPressed = new TCL_MultiStateText_Obj();

        public int dwNumOfImage;
        public TCL_StateImage_Obj objStateImg = new TCL_StateImage_Obj();
    }

    /**
     * Same layout as TCL_Graphic_Obj, minus the background colour and background image fields.
     */
    class TCL_MultiStateText_Obj
    {
        public long dwBytesOfObj;

        public TCL_TextInfo_Obj objText = new TCL_TextInfo_Obj();

        public int byBackHide;
        public int byIsDisplayText;
        public int byButtonAttrType;
        public int colText;

        public int byTextLen;
        public int byButtonAttrFmtLen;

        public String pszText;
        public String pszButtonAttrFmt;
    }

    /**
     * Each length comes before its name, in the same order: normal, then pressed.
     */
    class TCL_StateImage_Obj
    {
        public int dwNormalLen;
        public int dwPressedLen;

        public String szNormalName;
        public String szPressedName;
    }

    class CTCLScrollData		//Button, List, ProgressBar, Scroll				Button 에서만 사용
    {
        public int nPageID;								//페이지 아이디										4

        public String pszButtonID;							//엘리먼트 아이디											128

        public String pszBackImgName;

        public String pszScrollImgName;
        public TCLRect rcButtonPos = new TCLRect();						//이미지파일의 위치와 크기									16

        public String pszListBtnID;							//엘리먼트 아이디											128
        public int byScrollType;							//scroll의 방향(0:horizontal 1:vertical)
        public int byStateType;
    }

    /**
     * Three lengths come first, then the rectangle, then the three names in the same order as the
     * lengths.
     */
    class TCL_Scroll_Obj		//Button, List, ProgressBar, Scroll				Button 에서만 사용
    {
        public long dwBytesOfObj;							//normal state 이하의 전체 길이				4

        public int dwBackImgLen;	//B.img 이름
        public int dwScrollImgLen;	//S.Img 이름
        public int dwListBtnIDLen; //listbtn 아이디
        public TCLRect rcButtonPos = new TCLRect();						//이미지파일의 위치와 크기									16

        public String pszBackImgName;					//resource 이름을 받는다.
        public String pszScrollImgName;					//resource 이름을 받는다.
        public String pszListBtnID;							//리스트버튼 아이디

        public int byScrollType;							//scroll의 방향(0:horizontal 1:vertical)
        public int byStateType;							//item의 단순겹치기 x
    }

    class CTCLSliderProgData		//Button, List, ProgressBar, Scroll				Button 에서만 사용
    {
        public int nPageID;								//페이지 아이디										4

        public String pszButtonID;							//엘리먼트 아이디											128

        public String pszBackImgName;

        public String pszScrollImgName;
        public TCLRect rcButtonPos = new TCLRect();						//이미지파일의 위치와 크기									16

        public int byScrollType;							//scroll의 방향(0:horizontal 1:vertical)
        public int byStateType;
    }

    /**
     * Same as TCL_Scroll_Obj without the list button ID.
     */
    class TCL_SliderProg_Obj		//Button, List, ProgressBar, Scroll				Button 에서만 사용
    {
        public long dwBytesOfObj;							//normal state 이하의 전체 길이				4

        public int dwBackImgLen;	//B.img 이름
        public int dwScrollImgLen;	//S.Img 이름
        public TCLRect rcButtonPos = new TCLRect();						//이미지파일의 위치와 크기									16

        public String pszBackImgName;					//resource 이름을 받는다.
        public String pszScrollImgName;					//resource 이름을 받는다.

        public int byScrollType;							//scroll의 방향(0:horizontal 1:vertical)
        public int byStateType;							//item의 단순겹치기 x
    }

    class CTCLSliderProgHybridData		//Button, List, ProgressBar, Scroll				Button 에서만 사용
    {
        public int nPageID;								//페이지 아이디										4

        public String pszButtonID;

        public String pszBackImgName;

        public String pszScrollImgName;
        public String pszSliderImgName;
        public TCLRect rcButtonPos = new TCLRect();

        public int byScrollType;
        public int byStateType;
    }

    /**
     * Adds a third image name, the slider, with its length in the same position order.
     */
    class TCL_SliderProgHybrid_Obj		//Button, List, ProgressBar, Scroll				Button 에서만 사용
    {
        public long dwBytesOfObj;							//normal state 이하의 전체 길이				4

        public int dwBackImgLen;	//B.img 이름
        public int dwScrollImgLen;	//S.Img 이름
        public int dwSliderImgLen;
        public TCLRect rcButtonPos = new TCLRect();						//이미지파일의 위치와 크기

        public String pszBackImgName;					//resource 이름을 받는다.
        public String pszScrollImgName;					//resource 이름을 받는다.
        public String pszSliderImgName;

        public int byScrollType;							//scroll의 방향(0:horizontal 1:vertical)
        public int byStateType;
        //addr 은 POS 값에서 계산함
    }
    /**
     * widget is untyped. Callers cast it according to widgetType, and a wrong type fails only at
     * the cast.
     */
    class WidgetInfo
    {
        public String widgetID;
        public int widgetType;
        public boolean widgetHorz;
        public Object widget;
    }

}
