/*
 * Callbacks through which RTSP client and server code report connections, disconnects, timeouts
 * and RTSP status. KeepAlive calls client_socket_timeout with the transport's socket and the
 * client's type as j.
 */
package com.bratevo.tcandroid.module.intercom.rtsp.client;

import com.bratevo.tcandroid.module.intercom.rtsp.server.model.RTSPInfo;

import java.net.Socket;

public interface RTSPListener {
	public int client_connected(Socket socket, int j);
	public int client_disconnect(Socket socket, int j);
	public int client_connection_fail(Socket socket, int j);
	public int client_socket_timeout(Socket socket, int j);
	public int client_rtsp_status(Socket socket, boolean is_ok, int code);
	public int server_client_accept(Socket socket);
	public int server_client_disconnect(Socket socket);
	public int server_client_socket_timeout(Socket socket);
	public int server_disconnect(Socket socket);
	public int server_client_rtsp_status(Socket socket, RTSPInfo info);
}
