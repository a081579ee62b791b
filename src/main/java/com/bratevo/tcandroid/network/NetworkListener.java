/*
 * Callbacks through which NetworkManager reports each stage of a request, keyed by the session id
 * assigned in send().
 */
package com.bratevo.tcandroid.network;

import com.bratevo.tcandroid.data.ITCData;

public interface NetworkListener {
	
	public void onReceive(String sessionId, ITCData.Recv_Bs_Data recvBsData);
	
	public void onSendComplete(String sessionId);
	
	public void onError(String sessionId);
	
	public void onCloseSession(String sessionId);
	
}
