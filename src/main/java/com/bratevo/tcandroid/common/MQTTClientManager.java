/*
 * Keeps one MQTT client connected to a broker at the base station's address and runs all
 * connection, subscription and publish work on one background handler thread. The public calls
 * only post messages to MqttThread. Its handleMessage then dispatches them to internalConnect,
 * internalDisconnect, makeTopicList, process and sync, so the topic lists are read and changed on
 * that thread alone. Requests are first merged into pending subscribe, unsubscribe and publish
 * lists. process drains those lists while the client is connected and records subscribed topics in
 * mTopicList. After each connectComplete, a sync is posted ahead of everything else to resubscribe
 * the recorded topics, followed by a process, and every incoming payload is handed to each
 * registered OnListener as a string.
 */
package com.bratevo.tcandroid.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MQTTClientManager {
    private static final String TAG = "MQTTClientManager";
    private static final Logger log = new Logger(TAG, Logger.Levels.DEBUG);
    private static final String NAME_MQTT_MANAGER_THREAD = "MqttManagerThread";

    /**
     * Created on first use by the synchronized getInstance, so every caller shares one manager and
     * one handler thread.
     */
    private static MQTTClientManager instance = null;
    /**
     * Handler bound to the dedicated HandlerThread's looper; every internal step runs on it, one
     * message at a time.
     */
    private final MqttThread mMqttThread;
    /**
     * Created lazily by internalConnect and set back to null by internalClose once close succeeds;
     * a non-null client is reused by later connects.
     */
    private MqttClient mMqttClient;
    /**
     * Set true by connectComplete and false by internalDisconnect, so connectionLost asks for a
     * reconnect only when the loss was not caused by a deliberate disconnect.
     */
    private boolean mIsReconnect;
    /**
     * Topics the manager treats as subscribed on the broker, one entry per name. process adds to
     * it after a successful subscribe and removes from it after a successful unsubscribe. sync
     * resubscribes from it.
     */
    private final List<Topic> mTopicList = new ArrayList<>();
    /**
     * Pending subscribes not yet sent. addRemoveTopicList removes a name from the opposite pending
     * list, so a name sits in at most one of these two lists.
     */
    private final List<Topic> mSubscribeTopicList = new ArrayList<>();
    private final List<Topic> mUnsubscribeTopicList = new ArrayList<>();
    /**
     * Pending publishes in request order; duplicates are kept, and each entry is removed only
     * after its publish call returns.
     */
    private final List<Topic> mPublishTopicList = new ArrayList<>();
    /**
     * Copy-on-write so the client's callback thread can iterate listeners while other threads add
     * or remove them.
     */
    private final CopyOnWriteArrayList<OnListener> mListeners = new CopyOnWriteArrayList<>();
    private final static int QOS_AT_MOST_ONCE = 0;
    private final static int QOS_AT_LEAST_ONCE = 1;
    private final static int QOS_EXACTLY_ONCE = 2;
    /**
     * Delay before a connect is retried after an unmet precondition or a failed attempt.
     */
    private final static int DELAY_RECONNECT = 10000;
    private static final int TIME_TO_WAIT_IN_MILLIS = 10000; //ms

    /**
     * Quiesce and disconnect timeouts passed to disconnectForcibly.
     */
    private static final long QUIESCE_TIMEOUT = 10000;
    private static final long DISCONNECT_TIMEOUT = 10000;

    /**
     * Guards the handshake between internalConnect, which waits on the handler thread, and
     * connectComplete on the client's thread. The flag lets internalConnect skip the wait when
     * completion already happened, so a notify sent before the wait is not lost.
     */
    private final Object connectLock = new Object();
    private boolean mIsConnectComplete;

    private MQTTClientManager() {
        final HandlerThread thread = new HandlerThread(NAME_MQTT_MANAGER_THREAD, 10);
        // The thread must be started before getLooper, which waits until the thread's looper is
        // prepared.
        thread.start();
        mMqttThread = new MqttThread(thread.getLooper());
    }

    public static synchronized MQTTClientManager getInstance() {
        if (instance == null) {
            instance = new MQTTClientManager();
        }
        return instance;
    }

    /**
     * Clean session is turned off, so the broker is asked to keep session state for this client ID
     * across connections.
     */
    private MqttConnectOptions getMqttConnectionOption() {
        MqttConnectOptions connOpt = new MqttConnectOptions();
        connOpt.setCleanSession(false);
        return connOpt;
    }

    /**
     * Cancels any queued disconnect and posts one connect. hasMessages also counts delayed
     * messages, so while a retry from internalConnect is waiting, no immediate connect is added
     * and the attempt happens when that retry fires.
     */
    public void connect() {
        mMqttThread.removeMessages(MqttThread.MESSAGE_DISCONNECT);
        if(!mMqttThread.hasMessages(MqttThread.MESSAGE_CONNECT)) {
            mMqttThread.sendMessage(mMqttThread.obtainMessage(MqttThread.MESSAGE_CONNECT));
        }
    }

    /**
     * Removes queued connects, including delayed retries, which stops the retry loop, then posts a
     * single disconnect.
     */
    public void disconnect() {
        mMqttThread.removeMessages(MqttThread.MESSAGE_CONNECT);
        if(!mMqttThread.hasMessages(MqttThread.MESSAGE_DISCONNECT)) {
            mMqttThread.sendMessage(mMqttThread.obtainMessage(MqttThread.MESSAGE_DISCONNECT));
        }
    }

    /**
     * Clears mIsReconnect before disconnecting so the connectionLost this may raise does not queue
     * a new connect. The client is not closed or nulled here, so a later connect reuses it with
     * its callback; any exception is logged and swallowed.
     */
    private void internalDisconnect() {
        log.d("Disconnect");
        if(mMqttClient == null) {
            log.d("Disconnect : client is null.");
            return;
        }
        try {
            mIsReconnect = false;
            mMqttClient.disconnectForcibly(QUIESCE_TIMEOUT, DISCONNECT_TIMEOUT);
        } catch (Exception e) {
            log.printStackTrace(e);
        }
        log.d("Disconnect end");
    }

    /**
     * Disconnects, then closes and drops the client, so the next internalConnect builds a new one
     * from the current base station address and a new client ID. If close throws, mMqttClient
     * stays set.
     */
    private void internalClose() {
        internalDisconnect();
        log.d("Close");
        if(mMqttClient == null) {
            log.d("Close : client is null.");
            return;
        }
        try {
            mMqttClient.close();
            mMqttClient = null;
        } catch (Exception e) {
            log.printStackTrace(e);
        }
        log.d("Close end");
    }

    /**
     * Runs only on MqttThread. It checks its preconditions in order: core, database, then a
     * non-zero base station address. When one of these is missing, it closes the client and
     * schedules a retry after DELAY_RECONNECT. The off-site case returns with no retry. Once the
     * preconditions hold, it connects and blocks until connectComplete arrives.
     */
    private void internalConnect() {
        log.d("Connect");
        if(TCApp.getInstance().getTCCore() == null) {
            log.d("Connect Core is not initialized. It will try to connect again after " + DELAY_RECONNECT + "ms.");
            internalClose();
            // Posts a retry only when no connect or disconnect is queued, so there is at most one
            // pending connect and a queued disconnect takes precedence over retrying.
            if(!mMqttThread.hasMessages(MqttThread.MESSAGE_CONNECT) && !mMqttThread.hasMessages(MqttThread.MESSAGE_DISCONNECT)) {
                mMqttThread.sendMessageDelayed(mMqttThread.obtainMessage(MqttThread.MESSAGE_CONNECT), DELAY_RECONNECT);
            }
            return;
        }
        if(TCApp.getInstance().getTCCore().mDBParser == null) {
            log.d("Connect DB is not initialized. It will try to connect again after " + DELAY_RECONNECT + "ms.");
            internalClose();
            if(!mMqttThread.hasMessages(MqttThread.MESSAGE_CONNECT) && !mMqttThread.hasMessages(MqttThread.MESSAGE_DISCONNECT)) {
                mMqttThread.sendMessageDelayed(mMqttThread.obtainMessage(MqttThread.MESSAGE_CONNECT), DELAY_RECONNECT);
            }
            return;
        }
        if((int)TCApp.getInstance().getTCCore().m_dwBS_IP == 0) {
            log.d("Connect BaseStation could not be found. It will try to connect again after " + DELAY_RECONNECT + "ms.");
            internalClose();
            if(!mMqttThread.hasMessages(MqttThread.MESSAGE_CONNECT) && !mMqttThread.hasMessages(MqttThread.MESSAGE_DISCONNECT)) {
                mMqttThread.sendMessageDelayed(mMqttThread.obtainMessage(MqttThread.MESSAGE_CONNECT), DELAY_RECONNECT);
            }
            return;
        }
        // No retry is scheduled here, so a later connect request (from connect, connectionLost or
        // a new request) is needed to try again.
        if(TCApp.getInstance().getTCCore().m_bOffSite) {
            log.d("Connect isOffSite.");
            return;
        }

        //브로커주소 설정
        byte[] ip = DBParser.IntToByte2((int) TCApp.getInstance().getTCCore().m_dwBS_IP);
        // Masking with 0xff prints each byte as 0–255 rather than as a signed value; for example,
        // byte -64 prints as 192. Port 1883 is the standard unencrypted MQTT port.
        String brokerUrl = String.format("tcp://%d.%d.%d.%d:1883", (ip[0] & 0xff), (ip[1] & 0xff), (ip[2] & 0xff), (ip[3] & 0xff));
        log.d("Connect Broker Url : " + brokerUrl);
        // The current time in milliseconds makes each newly created client's ID different from the
        // previous one's.
        String myId = TCApp.getInstance().getTCCore().mDBParser.getModelID() + "URC" + System.currentTimeMillis(); // client ID
        log.d("Connect myId : " + myId);

        // A client is built only when none exists, so an existing one keeps the broker URL and ID
        // it was created with.
        if(mMqttClient == null) {
            try {
                // MemoryPersistence keeps in-flight message state in memory only, so that state is
                // gone once the client is closed.
                mMqttClient = new MqttClient(brokerUrl, myId, new MemoryPersistence());
            } catch (Exception e) {
                log.d("Connect MqttClient create failed. It will try to connect again after " + DELAY_RECONNECT + "ms.");
                log.printStackTrace(e);
                internalClose();
                if(!mMqttThread.hasMessages(MqttThread.MESSAGE_CONNECT) && !mMqttThread.hasMessages(MqttThread.MESSAGE_DISCONNECT)) {
                    mMqttThread.sendMessageDelayed(mMqttThread.obtainMessage(MqttThread.MESSAGE_CONNECT), DELAY_RECONNECT);
                }
                return;
            }
            // Maximum time the client waits for an action to complete.
            mMqttClient.setTimeToWait(TIME_TO_WAIT_IN_MILLIS);
            // These callbacks run on the MQTT client's threads, not on MqttThread; apart from
            // setting mIsReconnect, they hand work over by posting handler messages, the lock, or
            // the listener list.
            mMqttClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    log.d("connectComplete reconnect : " + reconnect + ", serverURI : " + serverURI);
                    mIsReconnect = true;
                    // Re-subscribe the known topics first, then process pending requests.
                    mMqttThread.removeMessages(MqttThread.MESSAGE_SYNC);
                    mMqttThread.sendMessageAtFrontOfQueue(mMqttThread.obtainMessage(MqttThread.MESSAGE_SYNC));
                    mMqttThread.removeMessages(MqttThread.MESSAGE_CONNECT);
                    if(!mMqttThread.hasMessages(MqttThread.MESSAGE_PROCESS)) {
                        mMqttThread.sendMessage(mMqttThread.obtainMessage(MqttThread.MESSAGE_PROCESS));
                    }
                    // internalConnect holds MqttThread in wait here, so the sync and process
                    // posted above run only after this notify lets internalConnect return.
                    synchronized (connectLock) {
                        log.d("connectComplete. Release lock.");
                        mIsConnectComplete = true;
                        connectLock.notifyAll();
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    log.d("connectionLost isReconnect : " + mIsReconnect);
                    log.printStackTrace(cause);
                    // connect() merges this with any connect already queued, and it does nothing
                    // after a deliberate disconnect because the flag is false then.
                    if(mIsReconnect) {
                        connect();
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    // The payload is decoded with the platform default charset.
                    String msg = new String(message.getPayload());
                    log.d("messageArrived topic : " + topic + ", msg : " + msg);
                    // Listeners are called on the client's callback thread and iterate a snapshot,
                    // so one added or removed meanwhile does not disturb this loop.
                    for(OnListener listener : mListeners) {
                        listener.messageArrived(topic, msg);
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    log.d("deliveryComplete");
                }
            });
        }
        // Returns without posting a process; when the client is connected, the enqueue handler
        // posts process itself.
        if(mMqttClient.isConnected()) {
            log.d("Connect MqttClient is connected already.");
            return;
        }
        try {
            // The flag is reset before connecting so a completion left over from an earlier
            // attempt cannot make this attempt skip the wait.
            synchronized (connectLock) {
                log.d("Connect Try connect.");
                mIsConnectComplete = false;
            }
            // MqttClient.connect blocks until the attempt ends or throws; connectComplete can fire
            // before or after it returns, which is why the flag is checked under the lock.
            mMqttClient.connect(getMqttConnectionOption());
            synchronized (connectLock) {
                if(mIsConnectComplete) {
                    log.d("Connect Lock skip. Connect completed.");
                } else {
                    log.d("Connect Locked. Waiting connect complete.");
                    // wait releases connectLock and has no timeout; MqttThread handles no other
                    // message until connectComplete calls notifyAll.
                    connectLock.wait();
                    log.d("Connect Unlocked.");
                }
            }
        } catch (Exception e) {
            log.printStackTrace(e);
            // Already connected means only pending requests need handling. Connect-in-progress
            // returns without closing, because that attempt's connectComplete will post sync and
            // process itself.
            if(e instanceof MqttException) {
                if(((MqttException) e).getReasonCode() == MqttException.REASON_CODE_CLIENT_CONNECTED) {
                    log.d("Connect isConnected. Process will start.");
                    if(!mMqttThread.hasMessages(MqttThread.MESSAGE_PROCESS)) {
                        mMqttThread.sendMessage(mMqttThread.obtainMessage(MqttThread.MESSAGE_PROCESS));
                    }
                    return;
                } else if(((MqttException) e).getReasonCode() == MqttException.REASON_CODE_CONNECT_IN_PROGRESS) {
                    log.d("Connect isConnecting. Waiting for connection.");
                    return;
                }
            }
            // Any other failure closes the client. A retry is scheduled only if no connect is
            // queued (that one will retry) and no disconnect is queued (then retrying stops).
            internalClose();
            if(mMqttThread.hasMessages(MqttThread.MESSAGE_CONNECT)) {
                log.d("Connect It will try to connect again.");
            } else if(!mMqttThread.hasMessages(MqttThread.MESSAGE_DISCONNECT)) {
                log.d("Connect It will try to connect again after " + DELAY_RECONNECT + "ms.");
                mMqttThread.sendMessageDelayed(mMqttThread.obtainMessage(MqttThread.MESSAGE_CONNECT), DELAY_RECONNECT);
            }
        }
        log.d("Connect end");
    }

    /**
     * Null, null-named and empty-named topics are skipped, and so are publishes with a null
     * message.
     */
    private void makeTopicList(Request request) {
        // Subscribe and unsubscribe cancel each other by name, so the latest request wins. For
        // example, subscribe "a" then unsubscribe "a" before process leaves "a" only in the
        // unsubscribe list, and process drops it unless "a" is already recorded.
        for(Topic topic : request.topics) {
            if (topic == null) {
                log.d("makeTopicList topic is null.");
            } else if (topic.name == null) {
                log.d("makeTopicList topic name is null.");
            } else if (topic.name.isEmpty()) {
                log.d("makeTopicList topic name is empty.");
            } else if (request.action == Request.ACTION_PUBLISH && topic.message == null) {
                log.d("makeTopicList publish message is null. topic : " + topic.name);
            } else if (request.action == Request.ACTION_SUBSCRIBE) {
                addRemoveTopicList(topic, mSubscribeTopicList, mUnsubscribeTopicList);
            } else if (request.action == Request.ACTION_UNSUBSCRIBE) {
                addRemoveTopicList(topic, mUnsubscribeTopicList, mSubscribeTopicList);
            } else if (request.action == Request.ACTION_PUBLISH) {
                addPublish(topic);
            }
        }
    }

    /**
     * Keeps one entry per name in addList; a repeat updates the existing entry's qos instead of
     * adding. It then removes every same-name entry from the opposite list. The list comparisons
     * only choose which log text is written.
     */
    private void addRemoveTopicList(Topic topic, List<Topic> addList, List<Topic> removeList) {
        boolean isDuplicated = false;
        for (Topic t : addList) {
            if (t.name.equals(topic.name)) {
                isDuplicated = true;
                t.qos = topic.qos;
                break;
            }
        }
        if (!isDuplicated) {
            addList.add(topic);
        } else {
            if (addList.equals(mSubscribeTopicList)) {
                log.d("addRemoveTopicList subscribe topic is added already. topic : " + topic.name);
            } else {
                log.d("addRemoveTopicList unsubscribe topic is added already. topic : " + topic.name);
            }
        }
        Iterator<Topic> iterator = removeList.iterator();
        while (iterator.hasNext()) {
            Topic t = iterator.next();
            if (t.name.equals(topic.name)) {
                iterator.remove();
                if (removeList.equals(mSubscribeTopicList)) {
                    log.d("addRemoveTopicList topic remove from subscribe list. topic : " + topic.name);
                } else {
                    log.d("addRemoveTopicList topic remove from unsubscribe list. topic : " + topic.name);
                }
            }
        }
    }

    /**
     * Publishes are not de-duplicated: two identical requests send twice.
     */
    private void addPublish(Topic topic) {
        mPublishTopicList.add(topic);
    }

    /**
     * Runs after each connectComplete. It unsubscribes and then resubscribes every recorded topic
     * at its recorded qos. An unsubscribe failure is ignored. If the subscribe fails, each
     * recorded topic not already pending is copied into the subscribe list, and the recorded list
     * is cleared.
     */
    private void sync() {
        log.d("Sync");
        if(mTopicList.isEmpty()) {
            // If Topic is empty, Sync is not needed.
            log.d("Sync topic is empty.");
            return;
        }
        // Builds parallel name and qos arrays, with index i in both describing mTopicList entry i.
        String[] topicNames = new String[mTopicList.size()];
        int[] qosList = new int[mTopicList.size()];
        for(int idx = 0; idx < topicNames.length; idx++) {
            topicNames[idx] = mTopicList.get(idx).name;
            qosList[idx] = mTopicList.get(idx).qos;
        }
        try {
            mMqttClient.unsubscribe(topicNames);
            log.d("Sync unsubscribe : " + Arrays.toString(topicNames));
        } catch (Exception e) {
            log.printStackTrace(e);
        }
        try {
            mMqttClient.subscribe(topicNames, qosList);
            log.d("Sync subscribe : " + Arrays.toString(topicNames));
        } catch (Exception e) {
            log.printStackTrace(e);
            // Moving the recorded topics back into the pending list and clearing mTopicList keeps
            // process from filtering them out as already subscribed, so the process posted by
            // connectComplete after this sync retries them.
            for(Topic t : mTopicList) {
                boolean isDuplicated = false;
                for(int j = 0; j < mSubscribeTopicList.size(); j++) {
                    if(t.name.equals(mSubscribeTopicList.get(j).name)) {
                        isDuplicated = true;
                        break;
                    }
                }
                if(!isDuplicated) {
                    mSubscribeTopicList.add(new Topic(t.name, t.qos));
                }
            }
            mTopicList.clear();
        }
        log.d("Sync end");
    }

    /**
     * Needs a connected client; otherwise it returns and leaves every pending list untouched for
     * the process posted by the next connectComplete. The subscribe, unsubscribe and publish
     * phases each have their own try, so a failure in one does not skip the others.
     */
    private void process() {
        log.d("Process");
        if(mMqttClient == null || !mMqttClient.isConnected()) {
            log.d("Process Mqtt is not connected.");
            return;
        }
        try {
            // Drops pending subscribes whose names are already recorded. For example, recorded {a}
            // and pending {a, b} sends a subscribe for b only.
            Iterator<Topic> iterator = mSubscribeTopicList.iterator();
            while(iterator.hasNext()) {
                Topic topic = iterator.next();
                boolean isDuplicated = false;
                for(Topic t : mTopicList) {
                    if(t.name.equals(topic.name)) {
                        isDuplicated = true;
                        break;
                    }
                }
                if(isDuplicated) {
                    iterator.remove();
                    log.d("Process topic is subscribed already. topic : " + topic.name);
                }
            }
            if(!mSubscribeTopicList.isEmpty()) {
                String[] topicNames = new String[mSubscribeTopicList.size()];
                int[] qosList = new int[mSubscribeTopicList.size()];
                for (int idx = 0; idx < topicNames.length; idx++) {
                    topicNames[idx] = mSubscribeTopicList.get(idx).name;
                    qosList[idx] = mSubscribeTopicList.get(idx).qos;
                }
                // One call subscribes all pending names. If it throws, the pending list is kept
                // and mTopicList is not changed, so the next process retries them.
                mMqttClient.subscribe(topicNames, qosList);
                // Records each newly subscribed topic as a copy holding only name and qos,
                // skipping names already recorded.
                for (Topic t : mSubscribeTopicList){
                    boolean isDuplicated = false;
                    for(int i = 0; i < mTopicList.size(); i++) {
                        if(mTopicList.get(i).name.equals(t.name)) {
                            isDuplicated = true;
                            break;
                        }
                    }
                    if(!isDuplicated) {
                        mTopicList.add(new Topic(t.name, t.qos));
                    }
                }
                log.d("Process subscribe : " + Arrays.toString(topicNames));
                mSubscribeTopicList.clear();
            }
        } catch (Exception e) {
            log.printStackTrace(e);
        }
        try {
            // Drops pending unsubscribes for names that are not recorded, since nothing is
            // subscribed under them. For example, recorded {a} and pending {a, c} sends an
            // unsubscribe for a only.
            Iterator<Topic> iterator = mUnsubscribeTopicList.iterator();
            while(iterator.hasNext()) {
                Topic topic = iterator.next();

                boolean isDuplicated = false;
                for(Topic t : mTopicList) {
                    if(t.name.equals(topic.name)) {
                        isDuplicated = true;
                        break;
                    }
                }

                if(!isDuplicated) {
                    iterator.remove();
                    log.d("Process topic is unsubscribed already. topic : " + topic.name);
                }
            }

            if(!mUnsubscribeTopicList.isEmpty()) {
                String[] topicNames = new String[mUnsubscribeTopicList.size()];
                for (int idx = 0; idx < topicNames.length; idx++) {
                    topicNames[idx] = mUnsubscribeTopicList.get(idx).name;
                }
                // If this throws, both the pending unsubscribe list and mTopicList stay as they
                // were, so the next process tries again.
                mMqttClient.unsubscribe(topicNames);
                log.d("Process unsubscribe : " + Arrays.toString(topicNames));

                // 구독중인 리스트에서 제거
                Iterator<Topic> subscribeIterator = mTopicList.iterator();
                while (subscribeIterator.hasNext()) {
                    Topic subscribeTopic = subscribeIterator.next();
                    for (Topic unsubscribeTopic : mUnsubscribeTopicList) {
                        if (subscribeTopic.name.equals(unsubscribeTopic.name)) {
                            subscribeIterator.remove();
                        }
                    }
                }
                mUnsubscribeTopicList.clear();
            }
        } catch (Exception e) {
            log.printStackTrace(e);
        }
        try {
            // Publishing stops at the first exception. Each message is removed once sent, so only
            // unsent messages remain for the next process. Every publish uses QoS
            // 0.
            Iterator<Topic> iterator = mPublishTopicList.iterator();
            while(iterator.hasNext()) {
                Topic topic = iterator.next();
                // The message is encoded with the platform default charset.
                mMqttClient.publish(topic.name, topic.message.getBytes(), topic.qos, topic.retained);
                iterator.remove();
                log.d("Process publish : " + topic.name + ", message : " + topic.message + ", retained : " + topic.retained);
            }
        } catch (Exception e) {
            log.printStackTrace(e);
        }
        log.d("Process end");
    }

    /**
     * One batch of topics for a single action. It is built on the caller's thread and handed to
     * MqttThread as the message object, and only that thread reads it afterwards.
     */
    private static class Request {
        private final static int ACTION_SUBSCRIBE = 0;
        private final static int ACTION_UNSUBSCRIBE = 1;
        private final static int ACTION_PUBLISH = 2;
        int action;
        Topic[] topics;

        Request(int action, String[] topicNames) {
            this.action = action;
            topics = new Topic[topicNames.length];
            for(int idx = 0; idx < topics.length; idx++) {
                // Every requested topic uses QoS 0; the other QoS constants are not used for
                // requests.
                Topic topic = new Topic(topicNames[idx], QOS_AT_MOST_ONCE);
                topics[idx] = topic;
            }
        }
        Request(int action, String topicName, String message, boolean retained) {
            this.action = action;
            topics = new Topic[1];
            topics[0] = new Topic(topicName, QOS_AT_MOST_ONCE, message, retained);
        }
    }

    /**
     * Describes a requested subscribe, unsubscribe or publish; message and retained matter only
     * for publishes. Recorded subscriptions are separate copies holding only name and qos.
     */
    private static class Topic {
        String name;
        int qos;
        String message;
        boolean retained;

        Topic(String name, int qos) {
            this.name = name;
            this.qos = qos;
        }
        Topic(String topicName, int qos, String message, boolean retained) {
            this.name = topicName;
            this.qos = qos;
            this.message = message;
            this.retained = retained;
        }
    }

    /**
     * Validates the request and posts it, so the pending lists change only on MqttThread.
     */
    private void subscribe(Request request) {
        if(request == null) {
            log.d("subscribe request is null.");
            return;
        }
        if(request.topics == null) {
            log.d("subscribe request.topic is null.");
            return;
        }
        if(request.topics.length <= 0) {
            log.d("subscribe request.topics is empty. length :" + request.topics.length);
            return;
        }
        mMqttThread.sendMessage(mMqttThread.obtainMessage(MqttThread.MESSAGE_REQUEST_ENQUEUE, request));
    }

    /**
     * Only a null or empty array is rejected here; null or empty names inside it pass through and
     * are skipped in makeTopicList.
     */
    public void subscribe(String[] topicNames) {
        if(topicNames == null) {
            log.d("subscribe topicNames is null.");
            return;
        }
        if(topicNames.length <= 0) {
            log.d("subscribe topicNames is empty. length : " + topicNames.length);
            return;
        }
        subscribe(new Request(Request.ACTION_SUBSCRIBE, topicNames));
    }

    public void subscribe(String topicName) {
        if(topicName == null) {
            log.d("subscribe topicName is null.");
            return;
        }
        // An empty name is not rejected here; makeTopicList skips it.
        subscribe(new Request(Request.ACTION_SUBSCRIBE, new String[]{topicName}));
    }

    public void subscribe(List<String> topicList) {
        if(topicList == null) {
            log.d("subscribe topicList is null.");
            return;
        }
        if(topicList.isEmpty()) {
            log.d("subscribe topicList is empty. size : " + topicList.size());
            return;
        }
        String[] topicNames = new String[topicList.size()];
        // toArray fills the array sized to the list.
        topicList.toArray(topicNames);
        subscribe(new Request(Request.ACTION_SUBSCRIBE, topicNames));
    }

    private void unsubscribe(Request request) {
        if(request == null) {
            log.d("unsubscribe request is null.");
            return;
        }
        if(request.topics == null) {
            log.d("unsubscribe request.topic is null.");
            return;
        }
        if(request.topics.length <= 0) {
            log.d("unsubscribe request.topics is empty. length :" + request.topics.length);
            return;
        }
        mMqttThread.sendMessage(mMqttThread.obtainMessage(MqttThread.MESSAGE_REQUEST_ENQUEUE, request));
    }

    public void unsubscribe(String[] topics) {
        if(topics == null) {
            log.d("unsubscribe topics is null.");
            return;
        }
        if(topics.length <= 0) {
            log.d("unsubscribe topics is empty. size : " + topics.length);
            return;
        }
        unsubscribe(new Request(Request.ACTION_UNSUBSCRIBE, topics));
    }

    public void unsubscribe(String topic) {
        if(topic == null) {
            log.d("unsubscribe topic is null.");
            return;
        }
        // An empty name is not rejected here; makeTopicList skips it.
        unsubscribe(new Request(Request.ACTION_UNSUBSCRIBE, new String[]{topic}));
    }

    public void unsubscribe(List<String> topicList) {
        if(topicList == null) {
            log.d("unsubscribe topicList is null.");
            return;
        }
        if(topicList.isEmpty()) {
            log.d("unsubscribe topicList is empty. size : " + topicList.size());
            return;
        }
        String[] topicNames = new String[topicList.size()];
        topicList.toArray(topicNames);
        unsubscribe(new Request(Request.ACTION_UNSUBSCRIBE, topicNames));
    }

    private void publish(Request request) {
        if(request == null) {
            log.d("publish request is null.");
            return;
        }
        if(request.topics == null) {
            log.d("publish request.topic is null.");
            return;
        }
        if(request.topics.length <= 0) {
            log.d("publish request.topics is empty. length :" + request.topics.length);
            return;
        }
        mMqttThread.sendMessage(mMqttThread.obtainMessage(MqttThread.MESSAGE_REQUEST_ENQUEUE, request));
    }

    public void publish(String topicName, String message, boolean retained) {
        if(topicName == null) {
            log.d("publish topic is null.");
            return;
        }
        // A null message is not rejected here; makeTopicList drops that publish.
        publish(new Request(Request.ACTION_PUBLISH, topicName, message, retained));
    }

    /**
     * Called on the MQTT client's callback thread with the topic and the payload decoded as a
     * string.
     */
    public interface OnListener {
        void messageArrived(String topic, String msg);
    }

    public void addListener(OnListener listener) {
        // contains uses equals, so adding the same listener again has no effect.
        if(!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(OnListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Message codes dispatched on the dedicated looper. Because they are handled one at a time,
     * connect, sync, process and request merging never run at the same moment.
     */
    private class MqttThread extends Handler {

        private static final int MESSAGE_REQUEST_ENQUEUE = 0;
        private static final int MESSAGE_PROCESS = 1;
        private static final int MESSAGE_SYNC = 2;
        private static final int MESSAGE_CONNECT = 3;
        private static final int MESSAGE_DISCONNECT = 4;

        MqttThread(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_REQUEST_ENQUEUE) {
                log.d("MESSAGE_REQUEST_ENQUEUE");
                if (msg.obj instanceof Request) {
                    Request request = (Request) msg.obj;
                    // Merges the request first. A connected client then gets one process.
                    // Otherwise a connect is posted, and the process that connectComplete posts
                    // drains the request.
                    makeTopicList(request);
                    if (mMqttClient != null && mMqttClient.isConnected()) {
                        if (!mMqttThread.hasMessages(MESSAGE_PROCESS)) {
                            mMqttThread.sendMessage(mMqttThread.obtainMessage(MESSAGE_PROCESS));
                        }
                    } else {
                        // With a disconnect queued, no connect is posted, so requests made after
                        // disconnect stay pending until connect is called again.
                        if (!mMqttThread.hasMessages(MESSAGE_CONNECT) && !mMqttThread.hasMessages(MESSAGE_DISCONNECT)) {
                            mMqttThread.sendMessage(mMqttThread.obtainMessage(MESSAGE_CONNECT));
                        }
                    }
                }
            } else if (msg.what == MESSAGE_PROCESS) {
                log.d("MESSAGE_PROCESS");
                process();
            } else if (msg.what == MESSAGE_SYNC) {
                log.d("MESSAGE_SYNC");
                sync();
            } else if (msg.what == MESSAGE_CONNECT) {
                log.d("MESSAGE_CONNECT");
                internalConnect();
            } else if (msg.what == MESSAGE_DISCONNECT) {
                log.d("MESSAGE_DISCONNECT");
                // Only disconnects; the client is kept and reused by the next connect.
                internalDisconnect();
            }
        }
    }
}
