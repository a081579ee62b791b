package com.bratevo.tcandroid.common;

import android.content.Intent;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.custom.BlinkAnimationActivity;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.utils.Logger;

/**
 * @brief Connection to MCS, the installers' management tool.
 *
 * MCS talks to the panel over UDP port 61540 (UDP_MCS_PORT); the same requests can also arrive
 * through the ESD receiver (port 57003), which hands them to SocketCommandProc with mode 0.
 * Frame: [version 1][cmd LE16][seq LE32][data length LE32][data] (MCS_HEADER_SIZE = 11); the
 * answer to a request on this socket carries cmd + 1 and the request's seq.
 *
 * Requests: 1001 identify (the MAC must be this panel's: action 1 blinks the screen, 0 stops),
 * 1100 load action (a test loop: every cycle time, until the action time has passed, a 1103
 * feedback with the running count is sent), 1130 device info, 1132 Wi-Fi info, 1142 reboot.
 * The panel offers no remote control (1140) or file fetch (1144): those are answered with NACK.
 */
public class CConnMCS implements IUDPInterface {
	private static final Logger log = new Logger("CConnMCS", Logger.Levels.DEBUG);
	private static final int NACK = 0xFFFE;
	private static final int BLINK_COUNT = 10;

	private final CUDP m_pSocket;
	private final TCCore m_pMain;

	private int m_nSeq = 0;
	private int m_nBlinkCount = 0;
	private ITCData.MCS_LOAD_ACTION_REQ_DATA m_pLoadAction = null;
	private long m_lLoadActionStart = 0;

	public CConnMCS() {
		m_pMain = TCApp.getInstance().getTCCore();
		m_pSocket = new CUDP(this);
	}

	public synchronized boolean Create() {
		log.print("m_pSocket.CreateSocket UDP_Port:" + ITCData.DataMap.UDP_MCS_PORT);
		return m_pSocket.CreateSocket(m_pMain.m_struAdaptInfo.CurrentIpAddress, ITCData.DataMap.UDP_MCS_PORT);
	}

	public synchronized void close() {
		m_nBlinkCount = 0;
		m_pLoadAction = null;
		m_pSocket.DestroySocket();
	}

	@Override
	public int OnRecvUDP(byte[] byData, int nDataLen, String senderAddr) {
		final int nHeader = ITCData.DataMap.MCS_HEADER_SIZE;
		if (byData == null || nDataLen < nHeader) {
			log.print("[OnRecvUDP] short frame : " + nDataLen);
			return -1;
		}
		if (byData[0] != ITCData.DataMap.MCS_PACKET_VERSION) {
			log.print("[OnRecvUDP] unknown version : " + byData[0]);
			return -1;
		}
		int nCmd = (byData[1] & 0xff) | ((byData[2] & 0xff) << 8);
		m_nSeq = readLE32(byData, 3);
		int nLen = readLE32(byData, 7);
		if (nLen < 0 || nLen > nDataLen - nHeader) {
			log.print("[OnRecvUDP] bad length : " + nLen);
			return -1;
		}
		byte[] payload = new byte[nLen];
		System.arraycopy(byData, nHeader, payload, 0, nLen);
		SocketCommandProc(1, nCmd, payload, nLen);
		return 1;
	}

	/**
	 * @param nMode 1 for a request on this socket (answered here), 0 for one the ESD receiver
	 *              passed on (carried out, not answered)
	 */
	public void SocketCommandProc(int nMode, int nCmd, byte[] byData, int nDataLen) {
		log.print("[SocketCommandProc] mode:" + nMode + " cmd:" + nCmd + " len:" + nDataLen);
		try {
			switch (nCmd) {
				case ITCData.DataMap.MCS_CMD_REQ_IDENTIFY: {
					ITCData.MCS_IDENTIFY_REQ_DATA req = new ITCData.MCS_IDENTIFY_REQ_DATA();
					req.copyFromBytes(byData);
					ITCData.MCS_IDENTIFY_RSP_DATA rsp = new ITCData.MCS_IDENTIFY_RSP_DATA();
					if (isMyMAC(req.byMac)) {
						rsp.byResult = 1;
						if (req.byActionType != 0) {
							m_nBlinkCount = BLINK_COUNT;
							m_pMain.SetTimer(ITCData.TimerType.TIMER_MCS_BLINK, ITCData.DataMap.MCS_BLINK_TIME);
						} else {
							m_nBlinkCount = 0;
						}
					} else {
						rsp.byResult = 0;
						rsp.wErrorCode = 1;
					}
					byte[] out = new byte[rsp.SIZE()];
					rsp.copyToBytes(out);
					reply(nMode, ITCData.DataMap.MCS_CMD_RSP_IDENTIFY, out);
					break;
				}
				case ITCData.DataMap.MCS_CMD_REQ_LOAD_ACTION: {
					ITCData.MCS_LOAD_ACTION_REQ_DATA req = new ITCData.MCS_LOAD_ACTION_REQ_DATA();
					req.copyFromBytes(byData);
					synchronized (this) {
						m_pLoadAction = req;
						m_lLoadActionStart = System.currentTimeMillis();
					}
					reply(nMode, ITCData.DataMap.MCS_CMD_RSP_LOAD_ACTION, new byte[] { 1 });
					m_pMain.SetTimer(ITCData.TimerType.TIMER_MCS_LOAD_ACTION, Math.max(1, req.wCycleTime & 0xffff));
					break;
				}
				case ITCData.DataMap.MCS_CMD_REQ_FEEDBACK:
					reply(nMode, ITCData.DataMap.MCS_CMD_RSP_FEEDBACK, DBParser.IntToByte(getLoadActionCount()));
					break;
				case ITCData.DataMap.MCS_CMD_REQ_INFO:
				case ITCData.DataMap.MCS_CMD_REQ_WIFI_NET_INFO: {
					ITCData.MCS_URC_DEV_INFO info = makeDevInfo(nCmd);
					byte[] out = new byte[info.SIZE()];
					info.copyToBytes(out);
					reply(nMode, nCmd + 1, out);
					break;
				}
				case ITCData.DataMap.MCS_CMD_REQ_REBOOT:
					reply(nMode, ITCData.DataMap.MCS_CMD_RSP_REBOOT, new byte[] { 1 });
					m_pMain.SetTimer(ITCData.TimerType.TIMER_MCS_REBOOT, 1000);
					break;
				default:
					reply(nMode, NACK, null);
					break;
			}
		} catch (Exception e) {
			log.e("[SocketCommandProc] cmd " + nCmd + " : " + e.getMessage());
			reply(nMode, NACK, null);
		}
	}

	/** Timer 87: shows the blink screen, every MCS_BLINK_TIME until the count runs out. */
	public void doBlink() {
		if (m_nBlinkCount <= 0)
			return;
		if (m_nBlinkCount == BLINK_COUNT) {
			Intent intent = new Intent(TCApp.getInstance(), BlinkAnimationActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			TCApp.getInstance().startActivity(intent);
		}
		m_nBlinkCount--;
		if (m_nBlinkCount > 0)
			m_pMain.SetTimer(ITCData.TimerType.TIMER_MCS_BLINK, ITCData.DataMap.MCS_BLINK_TIME);
	}

	/** Timer 88: one cycle of the load-action test; feedback 1103 carries the count so far. */
	public void doLoadAction() {
		ITCData.MCS_LOAD_ACTION_REQ_DATA req;
		synchronized (this) {
			req = m_pLoadAction;
			if (req == null)
				return;
			req.nActionCount++;
		}
		sendFrame(ITCData.DataMap.MCS_CMD_RSP_FEEDBACK, DBParser.IntToByte(req.nActionCount));
		long lElapsed = System.currentTimeMillis() - m_lLoadActionStart;
		if (lElapsed < (req.wActionTime & 0xffff) * 1000L)
			m_pMain.SetTimer(ITCData.TimerType.TIMER_MCS_LOAD_ACTION, Math.max(1, req.wCycleTime & 0xffff));
		else
			synchronized (this) {
				m_pLoadAction = null;
			}
	}

	private synchronized int getLoadActionCount() {
		return (m_pLoadAction != null) ? m_pLoadAction.nActionCount : 0;
	}

	private boolean isMyMAC(byte[] byMac) {
		byte[] myMac = m_pMain.m_bMyAddress;
		if (myMac == null || byMac == null)
			return false;
		for (int i = 0; i < 6; i++) {
			if (myMac[i] != byMac[i])
				return false;
		}
		return true;
	}

	private ITCData.MCS_URC_DEV_INFO makeDevInfo(int nCmd) {
		ITCData.MCS_URC_DEV_INFO info = new ITCData.MCS_URC_DEV_INFO();
		info.wRspType = (short) nCmd;
		copyChars(info.szOSVersion, android.os.Build.VERSION.RELEASE);
		copyChars(info.szFirmwareVer, TCApp.getVersionName());
		Runtime rt = Runtime.getRuntime();
		copyChars(info.szMemInfo, (rt.totalMemory() - rt.freeMemory()) / 1024 + "/" + rt.maxMemory() / 1024);
		copyChars(info.szCpuInfo, String.valueOf(rt.availableProcessors()));
		return info;
	}

	private static void copyChars(char[] dst, String src) {
		if (src == null)
			return;
		for (int i = 0; i < dst.length && i < src.length(); i++)
			dst[i] = src.charAt(i);
	}

	private void reply(int nMode, int nCmd, byte[] data) {
		if (nMode != 1)
			return;
		sendFrame(nCmd, data);
	}

	private void sendFrame(int nCmd, byte[] data) {
		int nLen = (data != null) ? data.length : 0;
		byte[] frame = new byte[ITCData.DataMap.MCS_HEADER_SIZE + nLen];
		frame[0] = (byte) ITCData.DataMap.MCS_PACKET_VERSION;
		frame[1] = (byte) (nCmd & 0xff);
		frame[2] = (byte) ((nCmd >> 8) & 0xff);
		System.arraycopy(DBParser.IntToByte(m_nSeq), 0, frame, 3, 4);
		System.arraycopy(DBParser.IntToByte(nLen), 0, frame, 7, 4);
		if (nLen > 0)
			System.arraycopy(data, 0, frame, ITCData.DataMap.MCS_HEADER_SIZE, nLen);
		if (m_pSocket.SendReturn(frame, frame.length) < 0)
			log.print("[sendFrame] send failed, cmd " + nCmd);
	}

	private static int readLE32(byte[] b, int off) {
		return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16) | ((b[off + 3] & 0xff) << 24);
	}
}
