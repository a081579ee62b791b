/*
 * Connects the HDA screens to two channels: MQTT status pushes coming in and BS commands going
 * out. A single lazily created instance registers with MQTTClientManager. It turns messages under
 * the tcsystem/global/hda topics into DTOs with Gson and hands them to one OnMQTTMsgListener. JSON
 * commands go into reqQueue, and notifyQueue sends them one at a time through setReqHDACMD; each
 * completion callback starts the next send. Binary commands are packed into Send_Bs_Data.byData
 * and sent at once through BsAsyncTask, skipping the queue. The get*List/get*Info parsers decode
 * the binary BS replies back into DTOs, checking with hasBytes before each record so that short
 * data ends the parse early.
 */
package com.bratevo.tcandroid.module.hda.common.network;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.MQTTClientManager;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.ITCData.Recv_Bs_Data;
import com.bratevo.tcandroid.data.ITCData.Send_Bs_Data;
import com.bratevo.tcandroid.module.hda.announce.HDAAffectedZoneDTO;
import com.bratevo.tcandroid.module.hda.announce.HDAAnnounceDTO;
import com.bratevo.tcandroid.module.hda.common.network.dto.request.HDACMDReqMICDTO;
import com.bratevo.tcandroid.module.hda.common.network.dto.request.HDACmdReqQueueDTO;
import com.bratevo.tcandroid.module.hda.common.network.dto.response.HDAMICStatusDTO;
import com.bratevo.tcandroid.module.hda.common.network.dto.response.HDAZoneStatusDTO;
import com.bratevo.tcandroid.module.hda.status.amplifier.HDAAmpInfo;
import com.bratevo.tcandroid.module.hda.status.amplifier.HDAAmpStatusMQTTDTO;
import com.bratevo.tcandroid.module.hda.status.amplifier.HDAAmplifierStatusDTO;
import com.bratevo.tcandroid.module.hda.status.input.HDAInputStatusDTO;
import com.bratevo.tcandroid.module.hda.status.input.HDAInputStatusMQTTDTO;
import com.bratevo.tcandroid.module.hda.status.zone.HDAReqZoneInfoDTO;
import com.bratevo.tcandroid.module.hda.volume.HDAVolumeInfoDTO;
import com.bratevo.tcandroid.module.hda.volume.HDAVolumeZoneDTO;
import com.bratevo.tcandroid.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import static com.bratevo.tcandroid.data.DBParser.ByteToInt;
import static com.bratevo.tcandroid.data.DBParser.ByteToShort;
import static com.bratevo.tcandroid.data.DBParser.ByteToString;

public class HDANetworkUtils {

    private static final Logger log = new Logger("[HDANetworkUtils]", Logger.Levels.DEBUG);
    private static HDANetworkUtils instance = null;

    /**
     * Wall-clock millis of the most recent dispatch of a queued JSON command, set in notifyQueue
     * just before setReqHDACMD. It stays -1 until the first queued command is sent and is not
     * reset when a response arrives.
     */
    public static long sendCMDTimestamp = -1;

    // 명령을 전송 중이면 true
    private boolean isSendingCMD = false;
    // bs로 전송할 명령 임시 저장하는 쓰레드 세이프 큐
    private LinkedBlockingQueue<HDACmdReqQueueDTO> reqQueue = new LinkedBlockingQueue<>();
    /**
     * Only one receiver is held; setMqttMsgListener replaces any previous one. While it is null,
     * handleMessage still parses each message, logs a line for zone messages, and drops the
     * result.
     */
    private OnMQTTMsgListener mqttMsgListener = null;

    private Recv_Bs_Data m_pRecvBSData = new Recv_Bs_Data();

    /**
     * Passes a message on only if its topic starts with one of the five HDA prefixes, and ignores
     * any other topic. handleMessage checks the same prefixes again to pick the DTO type, so a new
     * topic kind must be added in both places.
     */
    private MQTTClientManager.OnListener mMqttClientListener = new MQTTClientManager.OnListener() {
        @Override
        public void messageArrived(String topic, String message) {
            // zoneStatusJSON
            if (topic.startsWith("tcsystem/global/hda/zone")) {
                handleMessage(topic, message);
            }
            // micStatusJSON
            else if (topic.startsWith("tcsystem/global/hda/mic")) {
                handleMessage(topic, message);
            }
            // announceJSON
            else if (topic.startsWith("tcsystem/global/hda/announce")) {
                handleMessage(topic, message);
            }
            // MQTT input Arrived
            else if (topic.startsWith("tcsystem/global/hda/input")) {
                handleMessage(topic, message);
            }
            // MQTT ampstatus Arrived
            else if (topic.startsWith("tcsystem/global/hda/ampstatus")) {
                handleMessage(topic, message);
            }
        }
    };

    /**
     * Private so that getInstance is the only way in. Because getInstance builds at most one
     * instance, the MQTT listener is registered exactly once and is never removed here.
     */
    private HDANetworkUtils() {
        // mqtt 리시버 등록
        MQTTClientManager.getInstance().addListener(mMqttClientListener);
    }

    /**
     * Synchronized so that two threads calling at the same time cannot both see null and build two
     * instances, which would register the MQTT listener twice and double every callback.
     */
    public static synchronized HDANetworkUtils getInstance() {
        if (instance == null)
            instance = new HDANetworkUtils();
        return instance;
    }

    public void setMqttMsgListener(OnMQTTMsgListener mqttMsgListener) {
        this.mqttMsgListener = mqttMsgListener;
    }

    /**
     * Only delegates to MQTTClientManager. A subscribed topic reaches handleMessage only if it
     * also matches one of the prefixes in mMqttClientListener.
     */
    public void subscribe(String topic) {
        MQTTClientManager.getInstance().subscribe(topic);
    }

    public void subscribe(List<String> topics) {
        MQTTClientManager.getInstance().subscribe(topics);
    }

    public void unsubscribe(String topic) {
        MQTTClientManager.getInstance().unsubscribe(topic);
    }

    public void unsubscribe(List<String> topics) {
        MQTTClientManager.getInstance().unsubscribe(topics);
    }

    /**
     * Picks the DTO class by topic prefix, parses the JSON body, and forwards the result to the
     * matching OnMQTTMsgListener callback. It runs on whatever thread MQTTClientManager delivers
     * messages on, so listeners that touch views must switch threads themselves.
     */
    public void handleMessage(String topic, String message) {
        try {
            // A new Gson is built on every message. No Gson object is shared between threads here.
            Gson gson = new GsonBuilder().create();

            if (topic.startsWith("tcsystem/global/hda/zone")) {        // zone status arrived
                HDAZoneStatusDTO zoneDto = gson.fromJson(message, HDAZoneStatusDTO.class);

                // topic을 구분자로 하여 배열로 만들고 마지막 값(zone index)을 zoneDto에 저장
                if (topic != null) {
                    // The zone index comes from the last path segment rather than from the JSON.
                    // For example, topic "tcsystem/global/hda/zone/7" splits into five parts, and
                    // "7" is written into zoneDto.body.zoneindex, replacing any value parsed from
                    // the message.
                    String[] topics = topic.split("\\/");

                    // Needs at least two segments, so that the last segment is something other
                    // than the whole topic.
                    if (topics.length > 1) {
                        zoneDto.body.zoneindex = topics[topics.length - 1];
                    }
                }

                // Zone updates are the only kind that log when no listener is set; the other
                // branches drop the DTO without a log line.
                if (mqttMsgListener != null) {
                    mqttMsgListener.onUpdateZoneMsg(zoneDto);
                } else {
                    log.d("[HDACommonUtils] hda mqttMsgListener null");
                }
            } else if (topic.startsWith("tcsystem/global/hda/mic")) {        // mic arrived
                // The full DTO is logged before dispatch. This assumes Gson returned an object; a
                // null result throws here and ends in the catch below.
                HDAMICStatusDTO micDto = gson.fromJson(message, HDAMICStatusDTO.class);

                log.d("[HDACommonUtils] micStatusJSON => " + micDto.toString());

                if (mqttMsgListener != null) {
                    mqttMsgListener.onUpdateMicMsg(micDto);
                }
            } else if (topic.startsWith("tcsystem/global/hda/announce")) {        // announce arrived
                HDAAnnounceDTO announceDTO = gson.fromJson(message, HDAAnnounceDTO.class);

                log.d("[HDACommonUtils] announceJSON => " + announceDTO.toString());

                if (mqttMsgListener != null) {
                    mqttMsgListener.onUpdateAnnounceMsg(announceDTO);
                }
            } else if (topic.startsWith("tcsystem/global/hda/input")) {        // input arrived
                // Input and amplifier MQTT pushes use their own MQTT DTO classes, which differ
                // from the binary-parsed HDAInputStatusDTO and HDAAmplifierStatusDTO.
                HDAInputStatusMQTTDTO inputDto = gson.fromJson(message, HDAInputStatusMQTTDTO.class);

                if (mqttMsgListener != null) {
                    mqttMsgListener.onUpdateInputMsg(inputDto);
                }
            } else if (topic.startsWith("tcsystem/global/hda/ampstatus")) {        // ampstatus arrived
                HDAAmpStatusMQTTDTO ampDto = gson.fromJson(message, HDAAmpStatusMQTTDTO.class);

                if (mqttMsgListener != null) {
                    mqttMsgListener.onUpdateAmpMsg(ampDto);
                }
            }
        } catch (Exception e) {
            // Any failure in parsing, in the topic split or inside a listener callback is printed
            // and swallowed, so it never reaches the MQTT client's callback. That message is
            // simply lost.
            e.printStackTrace();
        }
    }

    /**
     * Queue를 이용하여 BS로 최대한 1회씩 명령을 전송.
     *
     * @param hdaDevId hda 기기 id
     * @param jsonStr  전송할 json 문자열
     */
    public void sendCMD(int hdaDevId, String jsonStr) {
        // Wraps the target HDA id and JSON text in one queue entry. Entries are sent in FIFO
        // order, each only after the previous one's response callback, or its send failure, has
        // arrived.
        HDACmdReqQueueDTO reqDto = new HDACmdReqQueueDTO(hdaDevId, jsonStr);

        synchronized (reqQueue) {
            try {
                // reqQueue is an unbounded LinkedBlockingQueue, so put does not block in practice.
                // If the thread is interrupted, the command is dropped and only the stack trace is
                // printed; notifyQueue is still called afterwards.
                reqQueue.put(reqDto);

                log.print("[hdadev] hda CMD sendCMD jsonStr : " + jsonStr + reqQueue.size());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Called after the reqQueue lock is released. notifyQueue returns at once if a send is
        // already in flight, in which case the new entry waits for that send's onDone to poll it.
        notifyQueue();
    }

    /**
     * Builds a mic command that asks the device to toggle mute on micId, then queues it through
     * sendCMD. No "on" or "off" state is sent; the device flips its current state.
     */
    public void sendCMDMICMuteStatus(int hdaDevId, String micId) {
        try {
            // Pretty printing adds line breaks and indentation to the JSON text, and that whole
            // text, whitespace included, counts toward the length written into the BS frame.
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create();
            HDACMDReqMICDTO micDTO = new HDACMDReqMICDTO();
            micDTO.mic.id = micId;

            Map<String, String> vals = new LinkedHashMap<>();
            vals.put("state", "toggle");
            Type mapType = new TypeToken<Map<String, String>>() {
            }.getType();
            // vals.toString() produces text such as {state=toggle}. Gson's lenient string parsing
            // reads that back into a one-entry Map, so a value with spaces, commas or braces would
            // not round-trip the same way.
            micDTO.mic.mute = gson.fromJson(vals.toString(), mapType);

            // Goes through the singleton's queue, so this command is serialized with every other
            // JSON command and is not sent directly.
            getInstance().sendCMD(hdaDevId, gson.toJson(micDTO));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same construction as the mute command, but it fills micDTO.mic.input with a single level
     * entry. level is passed through as text without any range check here.
     */
    public void sendCMDMICLevleStatus(int hdaDevId, String micId, String level) {
        try {
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create();
            HDACMDReqMICDTO micDTO = new HDACMDReqMICDTO();
            micDTO.mic.id = micId;

            Map<String, String> vals = new LinkedHashMap<>();
            vals.put("level", level);
            Type mapType = new TypeToken<Map<String, String>>() {
            }.getType();
            // The map goes through the same toString/fromJson round trip. For example, level "12"
            // becomes {level=12} and then a map from level to "12".
            micDTO.mic.input = gson.fromJson(vals.toString(), mapType);

            getInstance().sendCMD(hdaDevId, gson.toJson(micDTO));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * BS로 전송 큐에 남아있을지도 모르는 명령들을 전부 삭제함.
     */
    public synchronized void clearQueue() {
        // Removes only commands that have not been sent yet. A command already handed to
        // setReqHDACMD still finishes, and its onDone then finds the queue empty and clears
        // isSendingCMD.
        try {
            synchronized (reqQueue) {
                if (reqQueue != null) {
                    log.print("[hdadev] hda cmd clearQueue. size : " + reqQueue.size());

                    reqQueue.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 현재 대기 중인 명령을 BS로 전송하는 메소드.
     */
    private synchronized void notifyQueue() {
        // 명령 전송 중이면 대기
        if (isSendingCMD)
            return;

        // The flag is set before polling and cleared by the completion callback, or at once when
        // sending throws; either way the queue is polled again. This keeps at most one command in
        // flight.
        isSendingCMD = true;
        // poll returns null instead of waiting, so an empty queue ends the chain without blocking
        // the caller, which can be the UI thread when called from onDone.
        final HDACmdReqQueueDTO cmdReqDTO = reqQueue.poll();

        // 큐에 멤버가 있을 경우 전송
        if (cmdReqDTO != null) {
            // Marks when this command left the queue. Callers can compare it with the current time
            // to judge how long the BS has been busy.
            sendCMDTimestamp = System.currentTimeMillis();

            try {
            // The listener runs from BsAsyncTask.onPostExecute whether the send succeeded or not,
            // so the chain always goes on after each command.
            setReqHDACMD(cmdReqDTO.hdaDevId, cmdReqDTO.jsonStr, new OnResponseListener() {
                @Override
                public void onDone(Recv_Bs_Data data) {
                    // data is null when SendToBSByModule returned zero or less. That case is only
                    // left out of the log; the queue moves on the same way.
                    if (data != null){
                        log.print("[hdadev] hda CMD data.nCmd : " + data.nCmd + ", queue size : " + reqQueue.size());
                    }

                    // Clearing the flag before the recursive call is required. Otherwise
                    // notifyQueue would return at its first check and the rest of the queue would
                    // stall forever.
                    isSendingCMD = false;
                    notifyQueue();
                }
            });
            } catch (Exception e) {
                e.printStackTrace();
                isSendingCMD = false;
                notifyQueue();
            }
        }
        // 큐에 멤버가 없을 경우 완료 상태로 바꿈
        else {
            // An empty poll is the only path that leaves the chain idle. The next sendCMD starts
            // it again.
            isSendingCMD = false;
        }
    }

    /**
     * Runs one BS exchange off the calling thread and reports the reply to the listener. It is an
     * inner class because it is only built by this instance's send methods.
     */
    protected class BsAsyncTask extends AsyncTask<Send_Bs_Data, Void, Recv_Bs_Data> {
        private OnResponseListener mListener;

        protected BsAsyncTask(OnResponseListener listener) {
            mListener = listener;
        }

        @Override
        protected Recv_Bs_Data doInBackground(Send_Bs_Data... sdata) {
            // A fresh reply object is used for each task, so concurrent tasks never write into the
            // same Recv_Bs_Data.
            Recv_Bs_Data nRecvBSData = new Recv_Bs_Data();
            Send_Bs_Data nSendBSData = sdata[0];

            // 발송에 성공했을 경우 결과 객체를 반환
            // return 값이 0 이하일 경우 발송에 실패한 것으로 간주하여 null 반환
            if (TCApp.getInstance().getTCCore().SendToBSByModule(nSendBSData, nRecvBSData) > 0) {
                // A positive return from SendToBSByModule is read as success, and only then is the
                // filled reply returned. Zero or negative yields null, which every parser here
                // treats as no data.
                return nRecvBSData;
            }
            return null;   // 발송에 실패한 경우
        }

        /**
         * AsyncTask runs this on the main thread, so OnResponseListener.onDone, and from it
         * notifyQueue and the parsers, run there too.
         */
        @Override
        protected void onPostExecute(Recv_Bs_Data result) {
            // mListener가 세팅되어 있지 않으면 리스너 진행 불가능
            mListener.onDone(result);
        }
    }

    /**
     * Receives the BS reply, or null if the send failed. The parsers in this class accept that
     * value directly.
     */
    public interface OnResponseListener {
        void onDone(Recv_Bs_Data result);
    }

    /**
     * 준비된 BS 전송 데이터를 비동기로 전송하는 메소드.
     *
     * @param nSendBSData 전송할 BS 데이터
     * @param listener    BS의 응답을 콜백으로 처리하기 위한 리스너
     */
    public void sendHDACommonCMD(Send_Bs_Data nSendBSData, OnResponseListener listener) {
        // Lowest-level send used by the other sendHDACommonCMD overloads and the packed-command
        // builders. Each call starts its own AsyncTask; there is no ordering with the JSON queue.
        new BsAsyncTask(listener).execute(nSendBSData);
    }

    /**
     * 데이터 없이 HDA 명령을 전송하는 메소드.
     *
     * @param nCmd     전송할 BS 명령 id
     * @param listener BS의 응답을 콜백으로 처리하기 위한 리스너
     */
    public void sendHDACommonCMD(int nCmd, OnResponseListener listener) {
        // Header-only request: nDataLen is 0 and byData is left as constructed. It uses module
        // flag 41 and waits up to 5000 for the ack, while the JSON path uses flag 40 and 3000.
        Send_Bs_Data nSendBSData = new Send_Bs_Data();
        nSendBSData.nModuleFlag = 41;
        nSendBSData.nCmd = nCmd;
        nSendBSData.nDataLen = 0;
        nSendBSData.nPort = 0;
        nSendBSData.bWaitAck = true;
        nSendBSData.nWaitTime = 5000;

        new BsAsyncTask(listener).execute(nSendBSData);
    }

    /**
     * Checks that length bytes starting at offset fit inside data. Writing it as offset <=
     * data.length - length avoids overflow in offset + length. For example, with a 10-byte array,
     * offset 6 and length 4 pass (6 <= 6), while offset 7 fails.
     */
    private static boolean hasBytes(byte[] data, int offset, int length) {
        return data != null && offset >= 0 && length >= 0 && offset <= data.length - length;
    }

    /**
     * Decodes an input-detail reply: a 4-byte count, then fixed 142-byte records. It returns an
     * empty list for null data, another command code or data shorter than the count field.
     */
    public ArrayList<HDAInputStatusDTO> getInputInfoList(Recv_Bs_Data nRecvBSData) {
        ArrayList<HDAInputStatusDTO> inputInfoList = new ArrayList<HDAInputStatusDTO>();

        if (nRecvBSData == null)
            return inputInfoList;

        log.print("[hdadev] hda onDone!! data.nCmd : " + nRecvBSData.nCmd);

        // The reply's command code must match, so passing the wrong reply type gives an empty list
        // instead of a misread one.
        if (ITCData.DataMap.URC_HDA_CMD_RSP_DETAIL_INPUT_INFO == nRecvBSData.nCmd && hasBytes(nRecvBSData.byData, 0, 4)) {
            byte[] count = new byte[4];
            System.arraycopy(nRecvBSData.byData, 0, count, 0, 4);

            // The count is trusted only as an upper bound. The loop also stops as soon as fewer
            // than a full record's bytes remain.
            int input_count = ByteToInt(count); // Input 개수
            int offset = 4;
            byte[] tmp = null;

            for (int i = 0; i < input_count; i++) {
                // Record layout in bytes: name 32, label 32, id 32, MAC 6, mic flag 1, type 1,
                // zone-use count 4, device name 32, connect 1, power 1, giving 142 in all. The
                // offset after record n is 4 + 142 × n.
                if (!hasBytes(nRecvBSData.byData, offset, 32 + 32 + 32 + 6 + 1 + 1 + 4 + 32 + 1 + 1))
                    break;
                String name = "", label = "", id = "", macId = "", deviceName = "";
                byte mic = 0, type = 0, connect = 0, power = 0;
                int zoneUseCount = 0;

                tmp = new byte[32];
                System.arraycopy(nRecvBSData.byData, offset, tmp, 0, 32);
                name = ByteToString(tmp);  // Input Name
                offset += 32;

                tmp = new byte[32];
                System.arraycopy(nRecvBSData.byData, offset, tmp, 0, 32);
                label = ByteToString(tmp);  // Input Label
                offset += 32;

                tmp = new byte[32];
                System.arraycopy(nRecvBSData.byData, offset, tmp, 0, 32);
                id = ByteToString(tmp); // Input Id
                offset += 32;

                tmp = new byte[6];
                System.arraycopy(nRecvBSData.byData, offset, tmp, 0, 6);
                // A MAC that DBParser cannot format becomes an empty string, so one bad record
                // does not drop the rest of the list.
                try {
                    macId = DBParser.getMACID(tmp);
                } catch (Exception e) {
                    e.printStackTrace();
                    macId = "";
                }
                offset += 6;

                mic = nRecvBSData.byData[offset];
                offset++;

                type = nRecvBSData.byData[offset];
                offset++;

                tmp = new byte[4];
                System.arraycopy(nRecvBSData.byData, offset, tmp, 0, 4);
                zoneUseCount = ByteToInt(tmp);
                offset += 4;

                tmp = new byte[32];
                System.arraycopy(nRecvBSData.byData, offset, tmp, 0, 32);
                deviceName = ByteToString(tmp);
                offset += 32;

                tmp = null;

                connect = nRecvBSData.byData[offset];
                offset++;

                power = nRecvBSData.byData[offset];
                offset++;

                HDAInputStatusDTO hdaInputStatsuDTO = new HDAInputStatusDTO(name, label, macId, type, zoneUseCount, deviceName, id, connect, power);
                // Only the exact value 0x01 marks the input as a microphone; any other byte,
                // including 0x02, counts as not a mic.
                hdaInputStatsuDTO.isMic = mic == 0x01;
                log.print("[hdadev] hda >> " + hdaInputStatsuDTO.toString());
                inputInfoList.add(hdaInputStatsuDTO);
            }
        }

        return inputInfoList;
    }

    /**
     * Decodes room-to-zone entries. Records vary in size: roomId 4, name length 2, name bytes,
     * hdaId 4, zone index 1. Two different reply codes share this layout.
     */
    public ArrayList<HDAReqZoneInfoDTO> getZoneInfoList(Recv_Bs_Data nRecvBSData) {
        ArrayList<HDAReqZoneInfoDTO> list = new ArrayList<HDAReqZoneInfoDTO>();

        if (nRecvBSData == null)
            return list;

        log.print("[hdadev] hda onDone!! data.nCmd : " + nRecvBSData.nCmd);

        // Both the zone-room reply and the not-using-ducking-page reply are accepted, so either
        // can be passed here.
        if ((ITCData.DataMap.URC_HDA_CMD_RSP_ZONE_ROOM_INFO == nRecvBSData.nCmd || ITCData.DataMap.URC_HDA_CMD_RSP_GET_ROOM_NOT_USING_DUCKING_PAGE == nRecvBSData.nCmd) && hasBytes(nRecvBSData.byData, 0, 4)) {
            byte[] count = new byte[4];
            System.arraycopy(nRecvBSData.byData, 0, count, 0, 4);

            int num = ByteToInt(count);
            int offset = 4;
            byte[] tmp;
            int i = 0;

            while (i < num) {
                // Checks only the 6 fixed header bytes first, because the name length has to be
                // read before the full record size is known.
                if (!hasBytes(nRecvBSData.byData, offset, 4 + 2))
                    break;
                tmp = new byte[4];
                int roomID = 0;

                System.arraycopy(nRecvBSData.byData, offset, tmp, 0, 4);
                roomID = ByteToInt(tmp);
                offset += 4;

                tmp = new byte[2];
                System.arraycopy(nRecvBSData.byData, offset, tmp, 0, 2);

                offset += 2;
                // dataSize comes from the wire. A name of 5 bytes makes a record of 4 + 2 + 5 + 4
                // + 1 = 16 bytes.
                int dataSize = ByteToShort(tmp);
                // A negative length, or a record that would run past the end of byData, stops the
                // parse; entries already read stay in the list.
                if (dataSize < 0 || !hasBytes(nRecvBSData.byData, offset, dataSize + 4 + 1))
                    break;
                tmp = new byte[dataSize];
                System.arraycopy(nRecvBSData.byData, offset, tmp, 0, dataSize);
                // Unlike the other string fields, the room name is decoded with new String over
                // exactly dataSize bytes in the platform default charset, not with ByteToString.
                String roomName = new String(tmp);

                offset += dataSize;
                tmp = new byte[4];
                System.arraycopy(nRecvBSData.byData, offset, tmp, 0, 4);
                int hdaID = ByteToInt(tmp);
                offset += 4;
                tmp = null;

                byte zoneIndex = 0;

                zoneIndex = nRecvBSData.byData[offset];
                offset += 1;
                HDAReqZoneInfoDTO hdaReqZoneInfo = new HDAReqZoneInfoDTO();

                hdaReqZoneInfo.hdaId = hdaID;
                hdaReqZoneInfo.roomId = roomID;
                hdaReqZoneInfo.roomName = roomName;
                hdaReqZoneInfo.zoneIndex = zoneIndex;
                list.add(hdaReqZoneInfo);
                i++;
            }
        }

        return list;
    }

    /**
     * Decodes amplifier status: a 4-byte count, then per device a 44-byte header (id 4, name 32,
     * MAC 6, channel count 2) followed by that many 72-byte channel records.
     */
    public ArrayList<HDAAmplifierStatusDTO> getAmpInfoList(Recv_Bs_Data nRecvBSData) {
        ArrayList<HDAAmplifierStatusDTO> list = new ArrayList<HDAAmplifierStatusDTO>();

        if (nRecvBSData == null)
            return list;

        log.print("[hdadev] hda onDone!! data.nCmd : " + nRecvBSData.nCmd);

        if (ITCData.DataMap.URC_HDA_CMD_RSP_AMP_STATUS_LIST == nRecvBSData.nCmd && hasBytes(nRecvBSData.byData, 0, 4)) {
            byte[] count = new byte[4];
            System.arraycopy(nRecvBSData.byData, 0, count, 0, 4);

            int num = ByteToInt(count);
            int offset = 4;
            int i = 0;

            while (i < num) {
                // Checks only the device header. Channel records are checked one by one inside the
                // inner loop.
                if (!hasBytes(nRecvBSData.byData, offset, 4 + 32 + 6 + 2))
                    break;
                byte[] byteAmpId = null;
                byteAmpId = new byte[4];
                System.arraycopy(nRecvBSData.byData, offset, byteAmpId, 0, 4); // id
                offset += 4;
                int ampId = ByteToInt(byteAmpId);

                byte[] byteAmpName = null;
                byteAmpName = new byte[32];
                System.arraycopy(nRecvBSData.byData, offset, byteAmpName, 0, 32); // name
                String ampName = ByteToString(byteAmpName);

                offset += 32;
                byte[] byteMacAddress = new byte[6];

                System.arraycopy(nRecvBSData.byData, offset, byteMacAddress, 0, 6); // macaddress
                String macAddress = null;

                try {
                    macAddress = DBParser.getMACID(byteMacAddress);
                } catch (Exception e) {
                    e.printStackTrace();
                    macAddress = "";
                }

                offset += 6;

                HDAAmplifierStatusDTO hdaAmplifierStatusDTO = new HDAAmplifierStatusDTO(ampId, ampName, macAddress);

                byte[] vals = new byte[2];

                System.arraycopy(nRecvBSData.byData, offset, vals, 0, 2);
                offset += 2;
                // Number of channel records that follow this device header. If the data runs out
                // partway, the device is still added with the channels read so far, and the outer
                // loop then stops at its next check.
                int valsCount = ByteToShort(vals);
                byte[] byteId = null;
                int amplifierId = 0;
                byte[] byteName = null;
                String amplifierName = "";
                byte[] byteDescription = null;
                String desc = "";
                byte outputPeaking = 0;
                byte outputThermal = 0;
                byte inputPeaking = 0;
                byte inputThermal = 0;

                for (int j = 0; j < valsCount; j++) {
                    // Channel layout: id 4, name 32, input thermal 1, input peaking 1, description
                    // 32, output thermal 1, output peaking 1, for 72 bytes. Thermal and peaking
                    // bytes come before the description for input and after it for output.
                    if (!hasBytes(nRecvBSData.byData, offset, 4 + 32 + 1 + 1 + 32 + 1 + 1))
                        break;
                    byteId = new byte[4];

                    System.arraycopy(nRecvBSData.byData, offset, byteId, 0, 4); // amplifierId
                    offset += 4;
                    amplifierId = ByteToInt(byteId);

                    byteName = new byte[32];
                    System.arraycopy(nRecvBSData.byData, offset, byteName, 0, 32); // amplifierName
                    offset += 32;
                    amplifierName = ByteToString(byteName);

                    inputThermal = nRecvBSData.byData[offset]; // input Thermal 0 : Normal, 그 외 : Thermal
                    offset++;
                    inputPeaking = nRecvBSData.byData[offset]; // input Peaking 0 : Normal, 그 외 : Peaking
                    offset++;

                    byteDescription = new byte[32];
                    System.arraycopy(nRecvBSData.byData, offset, byteDescription, 0, 32); // desc
                    offset += 32;
                    desc = ByteToString(byteDescription);

                    outputThermal = nRecvBSData.byData[offset]; // output Thermal 0 : Normal, 그 외 : Thermal
                    offset++;
                    outputPeaking = nRecvBSData.byData[offset]; // output Peaking 0 : Normal, 그 외 : Peaking
                    offset++;

                    // Each status byte becomes text: 0 gives "normal", and any nonzero value gives
                    // "thermal overload" or "peaking". The exact nonzero value is not kept.
                    HDAAmpInfo hdaAmpInfo = new HDAAmpInfo(
                        ampId,
                        amplifierId,
                        amplifierName,
                        inputThermal == (byte) 0 ? "normal" : "thermal overload",
                        inputPeaking == (byte) 0 ? "normal" : "peaking",
                        desc,
                        outputThermal == (byte) 0 ? "normal" : "thermal overload",
                        outputPeaking == (byte) 0 ? "normal" : "peaking"
                    );

                    hdaAmplifierStatusDTO.ampList.add(hdaAmpInfo);
                }

                log.print("[hdadev] hda ampstatus " + hdaAmplifierStatusDTO.toString());
                list.add(hdaAmplifierStatusDTO);
                i++;
            }
        }

        return list;
    }

    /**
     * Decodes one announcement: a fixed 129-byte block followed by a 2-byte zone count and 45-byte
     * zone records. It returns null for null data, another reply code or a block shorter than 129
     * bytes, so callers must null-check.
     */
    public HDAAnnounceDTO getAnnounceInfo(Recv_Bs_Data nRecvBSData) {
        HDAAnnounceDTO announceDTO = null;

        if (nRecvBSData == null) {
            log.print("[hdadev] hda announce data null!!");
            return announceDTO;
        }

        log.print("[hdadev] hda announce onDone!! data.nCmd : " + nRecvBSData.nCmd);

        // The sum is the fixed block up to and including the zone count:
        // 2+1+1+1+32+4+4+1+4+1+4+4+4+32+32+2 = 129.
        if (ITCData.DataMap.URC_HDA_CMD_RSP_GET_ANNOUNCE_INFO == nRecvBSData.nCmd && hasBytes(nRecvBSData.byData, 0, 2 + 1 + 1 + 1 + 32 + 4 + 4 + 1 + 4 + 1 + 4 + 4 + 4 + 32 + 32 + 2)) {

            byte[] announceID = new byte[2];
            System.arraycopy(nRecvBSData.byData, 0, announceID, 0, 2);
            int offset = 2;

            byte nPriority = nRecvBSData.byData[offset];
            offset++;

            byte bATT = nRecvBSData.byData[offset];
            offset++;

            byte bMICDuck = nRecvBSData.byData[offset];
            offset++;

            byte[] byteTitle = new byte[32];
            System.arraycopy(nRecvBSData.byData, offset, byteTitle, 0, 32);
            offset += 32;
            String title = ByteToString(byteTitle);

            byte[] inputID = new byte[4];
            System.arraycopy(nRecvBSData.byData, offset, inputID, 0, 4);
            offset += 4;

            byte[] periodTime = new byte[4];
            System.arraycopy(nRecvBSData.byData, offset, periodTime, 0, 4);
            offset += 4;

            byte byteRepeat = nRecvBSData.byData[offset];
            offset++;

            byte[] mic2hdaid = new byte[4];
            System.arraycopy(nRecvBSData.byData, offset, mic2hdaid, 0, 4);
            offset += 4;

            byte mic2port = nRecvBSData.byData[offset];
            offset++;

            byte[] dateTime = new byte[4];
            System.arraycopy(nRecvBSData.byData, offset, dateTime, 0, 4);
            offset += 4;

            byte[] startTime = new byte[4];
            System.arraycopy(nRecvBSData.byData, offset, startTime, 0, 4);
            offset += 4;

            byte[] endTime = new byte[4];
            System.arraycopy(nRecvBSData.byData, offset, endTime, 0, 4);
            offset += 4;

            byte[] byteInputName = new byte[32];
            System.arraycopy(nRecvBSData.byData, offset, byteInputName, 0, 32);
            offset += 32;
            String inputName = ByteToString(byteInputName);

            byte[] byteMic2inputName = new byte[32];
            System.arraycopy(nRecvBSData.byData, offset, byteMic2inputName, 0, 32);
            offset += 32;

            // mic2 fields are left out of the constructor and are filled below only when present.
            announceDTO = new HDAAnnounceDTO(ByteToShort(announceID), nPriority, bATT, bMICDuck, title, ByteToInt(inputID), ByteToInt(periodTime), byteRepeat, ByteToInt(dateTime), ByteToInt(startTime), ByteToInt(endTime), inputName);

            int mic2hdaID = ByteToInt(mic2hdaid);
            // A mic2 HDA id of -1 means no second mic source. The mic2 port and name are then left
            // at their defaults, even though their bytes were read.
            if (mic2hdaID != -1) {
                announceDTO.body.mic2hdaid = mic2hdaID;
                announceDTO.body.mic2port = mic2port;
                announceDTO.body.inputname = ByteToString(byteMic2inputName);
            }

            byte[] zone = new byte[2];
            System.arraycopy(nRecvBSData.byData, offset, zone, 0, 2);
            offset += 2;

            // Zone count follows the fixed block. Each zone record is 4+4+4+1+32 = 45 bytes, so a
            // reply with 3 zones needs 129 + 135 = 264 bytes to decode fully.
            int zoneNum = ByteToShort(zone);

            for (int k = 0; k < zoneNum; k++) {
                if (!hasBytes(nRecvBSData.byData, offset, 4 + 4 + 4 + 1 + 32))
                    break;
                byte[] zoneID = new byte[4];
                System.arraycopy(nRecvBSData.byData, offset, zoneID, 0, 4);
                offset += 4;
                int roomID = ByteToInt(zoneID);

                zoneID = new byte[4];
                System.arraycopy(nRecvBSData.byData, offset, zoneID, 0, 4);
                offset += 4;
                int hdaID = ByteToInt(zoneID);

                zoneID = new byte[4];
                System.arraycopy(nRecvBSData.byData, offset, zoneID, 0, 4);
                offset += 4;
                int zoneIndex = ByteToInt(zoneID);

                byte state = nRecvBSData.byData[offset];
                offset++;

                byte[] zoneName = new byte[32];
                System.arraycopy(nRecvBSData.byData, offset, zoneName, 0, 32);
                offset += 32;

                HDAAffectedZoneDTO zoneDTO = new HDAAffectedZoneDTO(roomID, hdaID, zoneIndex, ByteToString(zoneName));
                // Only 0x01 means powered on; any other state byte is reported as "off".
                zoneDTO.powerStatus = state == 0x01 ? "on" : "off";

                announceDTO.body.affectedzone.add(zoneDTO);

                // Logs the whole announcement once per zone added, so it shows up to zoneNum log
                // lines.
                log.print("[hdadev] hda announce info >> " + announceDTO.toString());
            }
        }

        return announceDTO;
    }

    /**
     * Decodes a list of announcements that each use the same layout as getAnnounceInfo, after a
     * 4-byte count. Records vary in size because of their zone lists, so each one's length is
     * known only once its zones are read.
     */
    public ArrayList<HDAAnnounceDTO> getAnnounceList(Recv_Bs_Data nRecvBSData) {
        ArrayList<HDAAnnounceDTO> list = new ArrayList<HDAAnnounceDTO>();

        if (nRecvBSData == null) {
            log.print("[hdadev] hda announce data null!!");
            return list;
        }

        log.print("[hdadev] hda announce onDone!! data.nCmd : " + nRecvBSData.nCmd);

        if (ITCData.DataMap.URC_HDA_CMD_RSP_ANNOUNCE_LIST == nRecvBSData.nCmd && hasBytes(nRecvBSData.byData, 0, 4)) {
            HDAAnnounceDTO announceDTO = null;
            byte[] count = new byte[4];
            System.arraycopy(nRecvBSData.byData, 0, count, 0, 4);

            // sortIndex starts at -1 so that the first parsed announcement gets 0. The indexes
            // follow the wire order of the records.
            int sortIndex = -1;
            int num = ByteToInt(count);
            int offset = 4;

            for (int i = 0; i < num; i++) {
                // The same 129-byte fixed-block check as in getAnnounceInfo, applied at each
                // record's start. If it fails, the list stops at the records parsed so far.
                if (!hasBytes(nRecvBSData.byData, offset, 2 + 1 + 1 + 1 + 32 + 4 + 4 + 1 + 4 + 1 + 4 + 4 + 4 + 32 + 32 + 2))
                    break;
                byte[] announceID = new byte[2];
                System.arraycopy(nRecvBSData.byData, offset, announceID, 0, 2);
                offset += 2;

                byte nPriority = nRecvBSData.byData[offset];
                offset++;

                byte bATT = nRecvBSData.byData[offset];
                offset++;

                byte bMICDuck = nRecvBSData.byData[offset];
                offset++;

                byte[] byteTitle = new byte[32];
                System.arraycopy(nRecvBSData.byData, offset, byteTitle, 0, 32);
                offset += 32;
                String title = ByteToString(byteTitle);

                byte[] inputID = new byte[4];
                System.arraycopy(nRecvBSData.byData, offset, inputID, 0, 4);
                offset += 4;

                byte[] periodTime = new byte[4];
                System.arraycopy(nRecvBSData.byData, offset, periodTime, 0, 4);
                offset += 4;

                byte byteRepeat = nRecvBSData.byData[offset];
                offset++;

                byte[] mic2hdaid = new byte[4];
                System.arraycopy(nRecvBSData.byData, offset, mic2hdaid, 0, 4);
                offset += 4;

                byte mic2port = nRecvBSData.byData[offset];
                offset++;

                byte[] dateTime = new byte[4];
                System.arraycopy(nRecvBSData.byData, offset, dateTime, 0, 4);
                offset += 4;

                byte[] startTime = new byte[4];
                System.arraycopy(nRecvBSData.byData, offset, startTime, 0, 4);
                offset += 4;

                byte[] endTime = new byte[4];
                System.arraycopy(nRecvBSData.byData, offset, endTime, 0, 4);
                offset += 4;

                byte[] byteInputName = new byte[32];
                System.arraycopy(nRecvBSData.byData, offset, byteInputName, 0, 32);
                offset += 32;
                String inputName = ByteToString(byteInputName);

                byte[] byteMic2inputName = new byte[32];
                System.arraycopy(nRecvBSData.byData, offset, byteMic2inputName, 0, 32);
                offset += 32;

                announceDTO = new HDAAnnounceDTO(ByteToShort(announceID), nPriority, bATT, bMICDuck, title, ByteToInt(inputID), ByteToInt(periodTime), byteRepeat, ByteToInt(dateTime), ByteToInt(startTime), ByteToInt(endTime), inputName);
                // Records that are cut off are never added, so the indexes stay consecutive from 0
                // with no gaps.
                announceDTO.sortIndex = ++sortIndex;

                int mic2hdaID = ByteToInt(mic2hdaid);
                if (mic2hdaID != -1) {
                    announceDTO.body.mic2hdaid = mic2hdaID;
                    announceDTO.body.mic2port = mic2port;
                    announceDTO.body.inputname = ByteToString(byteMic2inputName);
                }

                byte[] zone = new byte[2];
                System.arraycopy(nRecvBSData.byData, offset, zone, 0, 2);
                offset += 2;

                int zoneNum = ByteToShort(zone);

                for (int k = 0; k < zoneNum; k++) {
                    if (!hasBytes(nRecvBSData.byData, offset, 4 + 4 + 4 + 1 + 32))
                        break;
                    byte[] zoneID = new byte[4];
                    System.arraycopy(nRecvBSData.byData, offset, zoneID, 0, 4);
                    offset += 4;
                    int roomID = ByteToInt(zoneID);

                    zoneID = new byte[4];
                    System.arraycopy(nRecvBSData.byData, offset, zoneID, 0, 4);
                    offset += 4;
                    int hdaID = ByteToInt(zoneID);

                    zoneID = new byte[4];
                    System.arraycopy(nRecvBSData.byData, offset, zoneID, 0, 4);
                    offset += 4;
                    int zoneIndex = ByteToInt(zoneID);

                    byte state = nRecvBSData.byData[offset];
                    offset++;

                    byte[] zoneName = new byte[32];
                    System.arraycopy(nRecvBSData.byData, offset, zoneName, 0, 32);
                    offset += 32;

                    HDAAffectedZoneDTO zoneDTO = new HDAAffectedZoneDTO(roomID, hdaID, zoneIndex, ByteToString(zoneName));
                    zoneDTO.powerStatus = state == 0x01 ? "on" : "off";

                    announceDTO.body.affectedzone.add(zoneDTO);
                }

                list.add(announceDTO);
                log.print("[hdadev] hda announce list >> " + announceDTO.toString());
            }
        }

        return list;
    }

    /**
     * Frames a JSON command for one HDA device: 4 bytes of hdaID, 2 bytes of length, then the JSON
     * bytes. For example, a 20-byte JSON gives a 26-byte payload and nDataLen 26.
     */
    public void setReqHDACMD(int hdaID, String strJson, OnResponseListener listener) {
        // The length counts bytes, not chars, so multi-byte characters in the JSON are counted
        // correctly.
        byte[] b = strJson.getBytes();
        byte[] tmpByte = new byte[b.length + 6];
        System.arraycopy(DBParser.IntToByte(hdaID), 0, tmpByte, 0, 4);
        // Only the first two bytes of IntToByte's 4-byte encoding are copied into the length
        // field.
        System.arraycopy(DBParser.IntToByte(b.length), 0, tmpByte, 4, 2);
        System.arraycopy(b, 0, tmpByte, 6, b.length);
        Send_Bs_Data nSendBSData = new Send_Bs_Data();
        // Uses module flag 40, unlike every other builder here, which uses 41.
        nSendBSData.nModuleFlag = 40;
        // One fixed command code carries all JSON commands; the HDA id and JSON text inside the
        // payload tell them apart.
        nSendBSData.nCmd = 0x12e;  // hda cmd
        System.arraycopy(tmpByte, 0, nSendBSData.byData, 0, tmpByte.length);
        nSendBSData.nDataLen = tmpByte.length;
        nSendBSData.nPort = 0;
        nSendBSData.bWaitAck = true;
        // A 3000 wait is used here. After that the native send returns, and the callback still
        // fires, with null on failure, which keeps the queue moving.
        nSendBSData.nWaitTime = 3000;

        new BsAsyncTask(listener).execute(nSendBSData);
    }

    /**
     * Packs a start-announcement request: a 2-byte announce id, then, only when zones are given, a
     * 2-byte zone count and 5 bytes per zone (HDA id 4, zone id 1).
     */
    public void sendCMDStartAnnounce(int announceID, ArrayList<HDAVolumeZoneDTO> zoneList, OnResponseListener listener) {
        Send_Bs_Data nSendBSData = new Send_Bs_Data();
        nSendBSData.nModuleFlag = 41;
        nSendBSData.nCmd = ITCData.DataMap.URC_HDA_CMD_REQ_START_ANNOUNCE;  // hda cmd
        nSendBSData.nPort = 0;
        nSendBSData.bWaitAck = true;
        nSendBSData.nWaitTime = 5000;

        // 애너운스 아이디
        System.arraycopy(DBParser.IntToByte(announceID), 0, nSendBSData.byData, 0, 2);
        // idx is the write position in byData, and nDataLen the running payload length. Both grow
        // by the same amounts, so they stay equal.
        int idx = 2;

        // 전체 데이터 길이. 애너운스 아이디 2바이트로 시작
        int nDataLen = 2;
        // 애너운스 존의 리스트 개수를 2바이트 추가
        if (zoneList != null && zoneList.size() > 0) {
            // With a null or empty zoneList, neither the count field nor any zones are written, so
            // the payload is just the 2-byte id. Three zones give 2 + 2 + 3 × 5 = 19 bytes.
            int listSize = zoneList.size();
            System.arraycopy(DBParser.IntToByte(listSize), 0, nSendBSData.byData, idx, 2);
            idx += 2;
            nDataLen += 2;

            for (HDAVolumeZoneDTO dto : zoneList) {
                // 존 구분 데이터 길이 5바이트를 추가
                System.arraycopy(DBParser.IntToByte(Integer.parseInt(dto.hdaid)), 0, nSendBSData.byData, idx, 4);
                idx += 4;
                nDataLen += 4;
                // Only the first byte of the zone id's encoding is written. A non-numeric hdaid or
                // zoneid makes parseInt throw out of this method before anything is sent.
                System.arraycopy(DBParser.IntToByte(Integer.parseInt(dto.zoneid)), 0, nSendBSData.byData, idx, 1);
                idx += 1;
                nDataLen += 1;

                Log.d("hdadev", "[hdadev] hda announ >>> " + dto.hdaid + " | " + dto.zoneid);
            }
        }

        // Must be set before sending, because the BS layer reads only nDataLen bytes of byData.
        nSendBSData.nDataLen = nDataLen;

        Log.d("hdadev", "[hdadev] hda announ eventInfo.announceID : " + announceID + ", SendBSData.nCmd : " + nSendBSData.nCmd);
        HDANetworkUtils.getInstance().sendHDACommonCMD(nSendBSData, listener);
    }

    /**
     * Sends a caller-built payload under the given command code. bytes is copied into byData at
     * offset 0, and its length becomes nDataLen, so it must fit within byData's capacity.
     */
    public void sendHDACommonCMD(int cmd, byte[] bytes, OnResponseListener listener) {
        Send_Bs_Data nSendBSData = new Send_Bs_Data();
        nSendBSData.nModuleFlag = 41;
        nSendBSData.nCmd = cmd;  // hda cmd
        nSendBSData.nPort = 0;
        nSendBSData.bWaitAck = true;
        nSendBSData.nWaitTime = 3000;

        // Unlike the header-only overload, this one waits 3000 for the ack instead of 5000.
        nSendBSData.nDataLen = bytes.length;
        System.arraycopy(bytes, 0, nSendBSData.byData, 0, bytes.length);

        HDANetworkUtils.getInstance().sendHDACommonCMD(nSendBSData, listener);

    }

    /**
     * Packs a multi-zone mute request grouped by HDA id: a 1-byte flag, a 4-byte HDA count, then
     * per HDA a 4-byte id, a 4-byte zone count and 4 bytes per zone index.
     */
    public void sendCMDreqMultiZonesMute(HashMap<String, ArrayList<HDAVolumeInfoDTO>> hdaData, boolean Mute, OnResponseListener listener) {
        Send_Bs_Data nSendBSData = new Send_Bs_Data();
        nSendBSData.nModuleFlag = 41;
        nSendBSData.nCmd = ITCData.DataMap.URC_HDA_CMD_REQ_MULTI_ZONES_MUTE;  // hda cmd
        nSendBSData.nPort = 0;
        nSendBSData.bWaitAck = true;
        nSendBSData.nWaitTime = 3000;

        try {
            // HashMap keys have no defined order, so HDA groups may be packed in any order. Every
            // group is still self-contained with its own count.
            Set<String> keys = hdaData.keySet();
            int idx = 0;

            // The flag is inverted: Mute true writes the first byte of IntToByte(0), and false
            // writes that of IntToByte(1).
            System.arraycopy(DBParser.IntToByte(Mute ? 0 : 1), 0, nSendBSData.byData, idx, 1);
            idx += 1;

            // For example, two HDAs with 3 and 1 zones give 1 + 4 + (4 + 4 + 12) + (4 + 4 + 4) =
            // 37 bytes.
            System.arraycopy(DBParser.IntToByte(keys.size()), 0, nSendBSData.byData, idx, 4);
            idx += 4;
            for (String key : keys) {
                System.arraycopy(DBParser.IntToByte(Integer.parseInt(key)), 0, nSendBSData.byData, idx, 4);
                idx += 4;

                ArrayList<HDAVolumeInfoDTO> volumeInfo = hdaData.get(key);

                System.arraycopy(DBParser.IntToByte(volumeInfo.size()), 0, nSendBSData.byData, idx, 4);
                idx += 4;
                for (HDAVolumeInfoDTO dto : volumeInfo) {
                    System.arraycopy(DBParser.IntToByte(Integer.parseInt(dto.zoneindex)), 0, nSendBSData.byData, idx, 4);
                    idx += 4;
                }
            }

            // idx ends at the total bytes written, so it becomes the payload length.
            nSendBSData.nDataLen = idx;
            HDANetworkUtils.getInstance().sendHDACommonCMD(nSendBSData, listener);
        } catch (Exception e) {
            // A non-numeric key or zone index, or a null zone list, lands here. Nothing is sent,
            // and the listener is never called, so callers cannot wait on it for a reply in that
            // case.
            e.printStackTrace();
        }
    }

    /**
     * Packs a zone power request: a 4-byte zone count, then 9 bytes per zone (HDA id 4, zone id 4,
     * power 1). Two zones give 4 + 2 × 9 = 22 bytes.
     */
    public void sendCMDreqSetZonesPower(ArrayList<HDAVolumeZoneDTO> zoneList, OnResponseListener listener) {
        Send_Bs_Data nSendBSData = new Send_Bs_Data();
        nSendBSData.nModuleFlag = 41;
        nSendBSData.nCmd = ITCData.DataMap.URC_HDA_CMD_REQ_SET_ZONES_POWER;  // hda cmd
        nSendBSData.nPort = 0;
        nSendBSData.bWaitAck = true;
        nSendBSData.nWaitTime = 3000;
        int idx = 0;

        // 존의 리스트 개수
        if (zoneList != null && zoneList.size() > 0) {
            int listSize = zoneList.size();
            System.arraycopy(DBParser.IntToByte(listSize), 0, nSendBSData.byData, idx, 4);
            idx += 4;

            for (HDAVolumeZoneDTO dto : zoneList) {
                System.arraycopy(DBParser.IntToByte(Integer.parseInt(dto.hdaid)), 0, nSendBSData.byData, idx, 4);
                idx += 4;
                System.arraycopy(DBParser.IntToByte(Integer.parseInt(dto.zoneid)), 0, nSendBSData.byData, idx, 4);
                idx += 4;
                // The power byte is always the first byte of IntToByte(1), so this request can
                // only set the listed zones to one state.
                System.arraycopy(DBParser.IntToByte(1), 0, nSendBSData.byData, idx, 1);
                idx += 1;
            }
        }

        // With a null or empty list, nothing is written and a zero-length request is still sent.
        nSendBSData.nDataLen = idx;
        HDANetworkUtils.getInstance().sendHDACommonCMD(nSendBSData, listener);

    }

    /**
     * Callbacks run on the MQTT delivery thread, one per topic kind, each receiving a freshly
     * parsed DTO.
     */
    public interface OnMQTTMsgListener {
        void onUpdateZoneMsg(HDAZoneStatusDTO zoneStatusDTO);

        void onUpdateMicMsg(HDAMICStatusDTO zoneStatusDTO);

        void onUpdateAnnounceMsg(HDAAnnounceDTO announceDTO);

        void onUpdateInputMsg(HDAInputStatusMQTTDTO inputStatusDTO);

        void onUpdateAmpMsg(HDAAmpStatusMQTTDTO ampStatusDTO);
    }
}
