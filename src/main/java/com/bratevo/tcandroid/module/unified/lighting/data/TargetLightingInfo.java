/*
 * Plain data holder for one lighting target: type, unified ID, dimmer level (-1 unless the full
 * constructor sets it), on state and expiry time.
 */
package com.bratevo.tcandroid.module.unified.lighting.data;

public class TargetLightingInfo {

	public int mType;
	public String mUnifiedId = "";
	public int mDimmerLevel = -1;
	public boolean mIsLightOn;
	public long expireTime;
	public TargetLightingInfo() {
		super();
	}
	public TargetLightingInfo(int type, String unifiedId, int lastDimmerLevel, boolean isLight) {
		mType = type;
		mUnifiedId = unifiedId;
		mDimmerLevel = lastDimmerLevel;
		mIsLightOn = isLight;

	}

}
