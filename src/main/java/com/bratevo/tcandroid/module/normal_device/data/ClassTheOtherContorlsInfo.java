/*
 * Mutable holder for a list of button data, a rectangle, a list of reverse-image flags and two
 * button touch flags, both starting false.
 */
package com.bratevo.tcandroid.module.normal_device.data;

import com.bratevo.tcandroid.data.ITCData;

import java.util.ArrayList;

public class ClassTheOtherContorlsInfo
{
	public ArrayList<ITCData.CButtonData> btnData = new ArrayList<ITCData.CButtonData>();
	public ITCData.tagRect rect = new ITCData.tagRect();
	public ArrayList<Boolean> arrReverseButtonImage = new ArrayList<Boolean>();
	public boolean bBtnDownTouch = false;
	public boolean m_bBtnProc = false;
}
