/*
 * Receives room-event MQTT messages, decodes zone and link status payloads with Gson, and writes
 * the state into the app's VolumeManager, refreshing the volume module and core button bar when
 * they are shown. The single instance registers its listener with MQTTClientManager when it is
 * created, and the listener forwards only room_event topics to handleMessage, which branches on
 * the subtopic. While the volume module is running, a message is dropped if a volume control is
 * held in the module or on the core bar, so remote state does not overwrite a value being
 * adjusted.
 */
package com.bratevo.tcandroid.module.volume;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.MQTTClientManager;
import com.bratevo.tcandroid.custom.corebar.CoreBtnBar;
import com.bratevo.tcandroid.module.volume.data.LinkStatusDTO;
import com.bratevo.tcandroid.module.volume.data.VolumeInfo;
import com.bratevo.tcandroid.module.volume.data.ZoneStatusDTO;
import com.bratevo.tcandroid.utils.Logger;

public class VolumeMQTTHelper {
    private static final Logger log = new Logger("[MQTT]", Logger.Levels.DEBUG);
    private static VolumeMQTTHelper helper;
    /**
     * The field initializer runs before the constructor body, so this listener is already non-null
     * when the constructor registers it.
     */
    private MQTTClientManager.OnListener mMqttClientListener = new MQTTClientManager.OnListener() {
        @Override
        public void messageArrived(String topic, String message) {
            if (!topic.startsWith("tcsystem/global/room_event/")) {
                return;
            }
            handleMessage(topic, message);
        }
    };


    /**
     * Private so only getInstance creates it; because there is only one instance, the listener is
     * added to MQTTClientManager once.
     */
    private VolumeMQTTHelper(){
        MQTTClientManager.getInstance().addListener(mMqttClientListener);
    }

    /**
     * Synchronized so concurrent first calls cannot create two helpers and register two listeners.
     */
    public static synchronized VolumeMQTTHelper getInstance() {
        if (helper == null) {
            helper = new VolumeMQTTHelper();
        }

        return helper;
    }

    /**
     * Any exception from parsing, lookup or view updates is caught below and printed, so a bad
     * message aborts only its own update and the closing log line still runs.
     */
    public void handleMessage(String topic, String message) {
        log.d("[VolumeMQTTHelper] receiveJSONMessage : " + message);

        try {
            Gson gson = new GsonBuilder().create();

            if (isZoneStatusTopic(topic)) {
                ZoneStatusDTO dto = gson.fromJson(message, ZoneStatusDTO.class);

                log.d("[VolumeMQTTHelper] [alex] zoneStatus => " + dto.toString());

                VolumeManager m_pVolumeManager = TCApp.getInstance().getTCCore().m_pVolumeManager;
                // When module 24 is not running, the state goes to VolumeManager without the press
                // check or any module refresh.
                if(TCApp.getInstance().getModuleManager().isRunning(24)) { // 볼륨모듈 실행시
                    log.d("[VolumeMQTTHelper] MODULE_VOLUME runnging !!!!!!!!!!!");
                    VolumeMainModule volumeMainModule = (VolumeMainModule) TCApp.getInstance().getModuleManager().getModule(24);

                    boolean isPressed = volumeMainModule.isPressedVolume();

                    boolean isCoreBtnPressed = TCApp.getCoreBtnBar().isVolumePressed();
                    log.d("[VolumeMQTTHelper] [sam] isZoneStatusTopic isPressed : " + isPressed + ", isCoreBtnPressed  : " + isCoreBtnPressed + ", volumeMainModule.mType : " + volumeMainModule.mType);
                    // A message that arrives while either control is held is dropped, not queued,
                    // so VolumeManager keeps the older state until the next message.
                    if (!isPressed && !isCoreBtnPressed) {
                        // The room id comes from the topic path, not from the payload; a topic
                        // that cannot be parsed gives -1.
                        VolumeInfo target = m_pVolumeManager.getVolumeInfo(getRoomIDFromTopic(topic));
                        m_pVolumeManager.convertTriggerVolumeInfos(target, dto.body);
                        log.d("[VolumeMQTTHelper] [sam] info after >>>> " +target.toString());

                        m_pVolumeManager.updateRoomMoudlueVolume();

                        Bundle bundle = new Bundle();
                        // Passes the module's current mType back, so updateView receives the type
                        // it already had.
                        bundle.putInt("type", volumeMainModule.mType);
                        volumeMainModule.setBundle(bundle);
                        volumeMainModule.updateView();
                    }
                }else {
                    VolumeInfo target = m_pVolumeManager.getVolumeInfo(getRoomIDFromTopic(topic));
                    log.d("[VolumeMQTTHelper] info before >>>> " +target.toString());
                    m_pVolumeManager.convertTriggerVolumeInfos(target, dto.body);
                    log.d("[VolumeMQTTHelper] info after >>>> " +target.toString());
                    m_pVolumeManager.updateRoomMoudlueVolume();
                }

                //코어바 업데이트 !!
                CoreBtnBar coreBtnBar = TCApp.getCoreBtnBar();
                // Reached after either branch, whether or not the volume module is running.
                if(coreBtnBar != null) {
                    coreBtnBar.updateView();
                }
            } else if (isLinkedZoneStatusTopic(topic)) {
                LinkStatusDTO dto = gson.fromJson(message, LinkStatusDTO.class);

                log.d("[VolumeMQTTHelper] [alex] linkStatus => " + dto.toString());

                VolumeManager m_pVolumeManager = TCApp.getInstance().getTCCore().m_pVolumeManager;
                if(TCApp.getInstance().getModuleManager().isRunning(24)) {
                    log.d("[VolumeMQTTHelper] MODULE_VOLUME runnging !!!!!!!!!!!");
                    VolumeMainModule volumeMainModule = (VolumeMainModule) TCApp.getInstance().getModuleManager().getModule(24);

                    boolean isPressed = volumeMainModule.isPressedVolume();
                    log.d("[VolumeMQTTHelper] [sam] isLinkedZoneStatusTopic isPressed : " + isPressed);
                    boolean isCoreBtnPressed = TCApp.getCoreBtnBar().isVolumePressed();
                    log.d("[VolumeMQTTHelper] [sam] isCoreBtnPressed  : " + isCoreBtnPressed);

                    if (!isPressed && !isCoreBtnPressed) {
                        // Each entry names its own room, so one message can update several rooms;
                        // negative ids are skipped, and an empty list changes nothing but the view
                        // is still refreshed.
                        for (LinkStatusDTO.LinkStatusBody bodyDto : dto.body) {
                            if (bodyDto.room_id > -1) {
                                VolumeInfo target = m_pVolumeManager.getVolumeInfo(bodyDto.room_id);
                                log.d("[VolumeMQTTHelper] info before >>>> " + target.toString());
                                m_pVolumeManager.convertTriggerVolumeInfos(target, bodyDto);
                                log.d("[VolumeMQTTHelper] info after >>>> " + target.toString());
                            }
                        }
                        Bundle bundle = new Bundle();
                        // Fixed at 2 here, where the zone branch reuses the module's mType.
                        bundle.putInt("type", 2);
                        volumeMainModule.setBundle(bundle);
                        volumeMainModule.updateView();
                    }
                } else {
                    // Neither link branch calls updateRoomMoudlueVolume or refreshes the core bar,
                    // unlike the zone status branch.
                    for (LinkStatusDTO.LinkStatusBody bodyDto : dto.body) {
                        if (bodyDto.room_id > -1) {
                            VolumeInfo target = m_pVolumeManager.getVolumeInfo(bodyDto.room_id);
                            m_pVolumeManager.convertTriggerVolumeInfos(target, bodyDto);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        log.d("[VolumeMQTTHelper] handleMessage fin.");
    }

    /**
     * Prefix match, so any topic beneath zone_status also matches; a null topic gives false.
     */
    public static boolean isZoneStatusTopic(String topic) {
        return (topic != null && topic.startsWith("tcsystem/global/room_event/zone_status"));
    }

    public static boolean isLinkedZoneStatusTopic(String topic) {
        return (topic != null && topic.startsWith("tcsystem/global/room_event/link_status"));
    }

    /**
     * Returns -1 for a null topic, fewer than five segments, a fifth segment shorter than eight
     * characters, or a remainder that is not an integer, and prints each such exception. The first
     * eight characters are dropped without being checked:
     * tcsystem/global/room_event/zone_status/room_id_7 gives room_id_7 as the fifth segment and
     * then 7.
     */
    private int getRoomIDFromTopic(String topic) {
        int result = -1;
        try {
            String roomIdStr = topic.split("/")[4].substring("room_id_".length());
            result = Integer.parseInt(roomIdStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
