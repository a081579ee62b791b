package com.bratevo.tcandroid.module.tcl.data;

/**
 * Every field starts as false, zero or an empty string rather than null. Byte fields hold only
 * -128 to 127.
 */
public class EtcData extends TCLMap.WidgetComData{
	
	public boolean bIsConnected = false;		//판매자 정보 연결 유무
	public String strListId = "";				//판매자 구분 고유 id
	public byte btType = 0;						//오류일 경우 에러창 띄어줌(예-잦은 버전 싱크 오류)
	public byte btStateType = 0;				//판매자 상태에 따라 해당 버튼 enable / disable 
	public String strBgImgName = "";			//정보창 background Image
	public String strStateImgName = "";			//판매자 상태 Image(예-판매중, 판매완료)
	public String strResImgName1 = "";			//판매자가 null이 아닌 경우 Image1(예-판매자 사진)
	public String strResImgName2 = "";			//판매자가 null이 아닌 경우 Image2(예-판매자 거래금 안내 Image)
	public boolean bIsBackOnTop = false;		//background Image를 위에 보일 것이냐? (예-전시 안내 Image or 판매자 정보 Image)
	public int nPosValue = 0;					//판매자 index
}
