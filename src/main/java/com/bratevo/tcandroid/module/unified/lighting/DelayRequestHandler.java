/*
 * Runs lighting requests that the picker views post with a delay, so a burst of seekbar or color
 * changes ends in one call to the protocol control. Senders remove any pending message of the same
 * code and then post a new one after DELAY_REQUEST. handleMessage picks the request by message
 * code. It first raises a connection warning dialog when the item carries one, then calls the
 * matching UnifiedProtocolControl request.
 */
package com.bratevo.tcandroid.module.unified.lighting;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.unified.UnifiedCommonInfo;
import com.bratevo.tcandroid.module.unified.UnifiedFragmentCommon;
import com.bratevo.tcandroid.module.unified.lighting.data.LightingInfo;
import com.bratevo.tcandroid.module.unified.lightingscenes.data.ScenesInfo;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedProtocolControl;

/**
 * Built with the no-argument Handler constructor, so messages run on the creating thread's Looper;
 * that thread calls the protocol control and shows the dialog.
 */
public class DelayRequestHandler extends Handler {

    private static final String TAG = "DelayRequestHandler";

    /**
     * Each code expects its own obj type: LightingInfo for dimmer, on/off and color, ScenesInfo
     * for scene execute, and a String room name for the device list.
     */
    public static final int MESSAGE_DIM_SEEK = 1;
    public static final int MESSAGE_LIGHT_ON_OFF = 2;
    public static final int MESSAGE_SCENE_EXECUTE = 3;
    public static final int MESSAGE_DEVICELIST = 4;
    public static final int MESSAGE_SET_COLOR = 5;
    
    private final UnifiedProtocolControl mUnifiedProtocolControl;
    private final UnifiedFragmentCommon mUnifiedProtocolCommon;

    /**
     * Because senders remove the pending message before reposting, only the last value of a burst
     * is sent: seek moves to 30, 45 and 60, each under 500 apart, leave one dimmer request for 60,
     * 500 after the last move.
     */
    public static final long DELAY_REQUEST = 500; //dimmer seekbar, color picker 요청 딜레이
     
    public DelayRequestHandler(UnifiedProtocolControl control, UnifiedFragmentCommon common) {
        mUnifiedProtocolControl = control;
        mUnifiedProtocolCommon = common;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_DIM_SEEK:
                int progress = msg.arg1;
                Log.d(TAG, "REST_API, DELAY, MESSAGE_DIM_SEEK: progress : " + progress);
                LightingInfo info = (LightingInfo)msg.obj;
                showErrorMessage(info);
                mUnifiedProtocolControl.requestLightingSetDimmer(info, progress);
                break;
            case MESSAGE_LIGHT_ON_OFF:
                LightingInfo lightingItem = (LightingInfo)msg.obj;
                showErrorMessage(lightingItem);
                Log.d(TAG, "REST_API, DELAY, MESSAGE_LIGHT_ON_OFF: lightingItem : " + lightingItem);
                mUnifiedProtocolControl.requestLightingSetLightOnOff(lightingItem);
                break;
            case MESSAGE_SCENE_EXECUTE:
                final ScenesInfo scene = (ScenesInfo)msg.obj;
                showErrorMessage(scene);
                Log.d(TAG, "REST_API, DELAY, MESSAGE_SCENE_EXECUTE, scene : " + scene);
                mUnifiedProtocolControl.requestLightingSceneExecute(scene.mDeviceId, scene.mCCSId, scene.mUnifiedId);
                break;
            // The device list request needs only the room name and skips the warning dialog.
            case MESSAGE_DEVICELIST:
                String roomName = (String)msg.obj;
                mUnifiedProtocolControl.requestDeviceList(roomName);
                break;
            case MESSAGE_SET_COLOR:
                LightingInfo item = (LightingInfo)msg.obj;
                showErrorMessage(item);
                int color = msg.arg1;
                Log.d(TAG, "REST_API, DELAY, MESSAGE_SET_COLOR: color : " + color);
                mUnifiedProtocolControl.requestLightingSetColor(item.mDeviceId, item.mCCSId, item.mUnifiedId, color);
                break;
        }
        super.handleMessage(msg);
    }
    
    /**
     * Shows the unable-to-connect dialog only when the item reports a warning error. A null or
     * blank title or message is replaced by a generic string, with a scene-specific message for
     * ScenesInfo. Any exception here, such as from a null item, is caught and printed, so the
     * request that follows still runs.
     */
    private void showErrorMessage(UnifiedCommonInfo item){
        try {
            if(item.isWarningError()){
                String dialogTitle = item.getErrorTitle();
                if(dialogTitle == null || dialogTitle.trim().length() < 1){
                    dialogTitle = mUnifiedProtocolCommon.getString(R.string.unalbe_to_connect_dialog_title);
                }
                String dialogMessage = item.getErrorMessage();
                if(dialogMessage == null || dialogMessage.trim().length() < 1){
                    if(item instanceof ScenesInfo){
                        dialogMessage = mUnifiedProtocolCommon.getString(R.string.unalbe_to_connect_dialog_message_scene);
                    }else{
                        dialogMessage = mUnifiedProtocolCommon.getString(R.string.unalbe_to_connect_dialog_message);
                    }
                }
                mUnifiedProtocolCommon.showUnableToConnect(dialogTitle, dialogMessage, 5000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
