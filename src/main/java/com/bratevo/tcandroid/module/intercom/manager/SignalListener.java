/*
 * Callback interface through which the signal server, the signal clients and SignalManager report
 * connection, socket and RTSP events, and through which status can be read or pushed.
 * SignalManager passes it to its SignalServer and to every SignalClient it creates. It calls
 * connecting before each connect attempt, and then either connected or
 * signalClientSocketException. Its timer calls signalEndReqCall or signalEndReqEnd when a request
 * state lasts too long. Most methods return int, but SignalManager ignores every result it
 * receives.
 */
package com.bratevo.tcandroid.module.intercom.manager;

import com.bratevo.tcandroid.module.intercom.rtsp.server.model.RTSPInfo;

import java.net.Socket;
import java.util.ArrayList;

public interface SignalListener {
    public int signalClientSocketException(String ip, Exception e);

    public int connecting(String ip);

    public int connection_fail(String ip, int retryCount);

    /**
     * SignalManager.call passes its call mode as state.
     */
    public int connected(String ip, int state);

    public int socket_exception(String ip, Exception e);

    public int socket_closed(String ip);

    public int recv_signal(String ip, int status, double my_status, double ver, int mode,
            ArrayList<String> dest_ip_list);

    public int server_socket_exception(Exception e);

    public int server_socket_closed();

    public int client_rtsp_disconnect(Socket socket, int mode);

    public int client_rtsp_readtimeout(Socket socket, int source_id);

    public int signalEndReqCall();

    public int signalEndReqEnd();

    public boolean isDownloadMode();

    public int rtsp_accept(Socket socket);

    public int accept(String macAddress, Socket socket);

    public int server_client_rtsp_readtimeout(Socket socket);

    public int server_client_rtsp_disconnect(Socket socket, RTSPInfo rtspInfo);

    public int server_client_rtsp_status(Socket socket, RTSPInfo rtspInfo);

    public int notification();

    public int updateSignalStatus(int status);

    public void sendMyStatusToBaseStation();

    public void sendMyAllStatusToBaseStation();

    public ArrayList<IntercomBaseStationManager.CLIENT_INTERCOM_INFO> getIntercomClientStatusArray();

    public int rescanIntercomClientStatus();

    public void updateDeviceState(String ipAddress);

    public SignalManager.SignalState getSignalState();
}
