/*
 * Pairs one scene with the lighting entries shown while it is edited, and changes a light's color
 * in that list by matching device ids. The list is supplied after construction, so getLightingList
 * returns null until setLightingListForSceneEdit is called. hasLightingList treats a null list and
 * an empty list alike. getSceneName returns an empty string when there is no scene.
 */
package com.bratevo.tcandroid.module.unified.lightingscenes.data;

import com.bratevo.tcandroid.module.unified.lighting.data.LightingInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class ScenesEditInfo {

    private final ScenesInfo mScene;
    private ArrayList<LightingInfo> mLightingInfos;

    public ScenesEditInfo(ScenesInfo scene) {
        mScene = scene;
    }

    public void setLightingListForSceneEdit(ArrayList<LightingInfo> lightingList) {
        mLightingInfos = lightingList;
    }

    public String getSceneName() {
        return mScene == null ? "" : mScene.mScenesName;
    }

    public ArrayList<LightingInfo> getLightingList() {
        return mLightingInfos;
    }

    public boolean hasLightingList() {
        return mLightingInfos == null ? false : !mLightingInfos.isEmpty();
    }

    public ScenesInfo getSceneInfo() {
        return mScene;
    }

    public void setLightColor(LightingInfo lightingInfo, int newColor) {
        if(mLightingInfos != null && lightingInfo != null) {
            Iterator<LightingInfo> it = mLightingInfos.iterator();
            while(it.hasNext()) {
                LightingInfo li = it.next();
                // Two null ids count as a match; only the first matching entry in the list is
                // changed, and the passed-in entry is changed only if it is that same object.
                if(li.mDeviceId == null ? lightingInfo.mDeviceId == null : li.mDeviceId.equals(lightingInfo.mDeviceId)) {
                    li.mColor = newColor;
                    return;
                }
            }
        }
    }
}
