package com.bratevo.tcandroid.module.lglight.data;

// Entity Class for LGLIGHT_DATA

public class ClassLGLightData {

	/**
	 * CtrlType values are int constants small enough to assign to this byte field without a cast.
	 */
	public byte			byItemType			=	T.CtrlType.VALUE;
	public int			nId					=	-1;
	public String		strValue			=	null;
	public int			nLightBrightness	=	0;
	public int			nUILightBrightness	=	0;		// Brightness level for UI Control
	public int			nSavedLightBrightness	=	0;
	public boolean		bLightOffline		=	false;
	public byte			btDelaySec;
}
