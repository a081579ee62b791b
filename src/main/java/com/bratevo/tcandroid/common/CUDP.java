/*
 * Wraps one UDP socket bound to a port, with a background thread that receives datagrams and hands
 * each one to an IUDPInterface listener. CreateSocket must come first: it opens the socket and
 * then starts the thread, which takes hold of that socket when it is built. Send and SendReturn
 * write through the same socket, and SendReturn replies to the sender address held on the shared
 * TCCore. The thread records each datagram's source address and port on that TCCore. DestroySocket
 * sets the stop flags before closing the socket, so the thread's blocked receive fails and its
 * loop ends.
 */
package com.bratevo.tcandroid.common;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.utils.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CUDP {
    private static final Logger log = new Logger("CUDP", Logger.Levels.DEBUG);

    /**
     * Listener for every datagram the thread delivers; it is set once, in the constructor.
     */
    IUDPInterface m_pUDPInterface;

    private UDPRecvThread mUdpRecvThread = null;
    /**
     * Stop flag shared with the receive loop; ShutdownThread sets it, and constructing a new
     * UDPRecvThread resets it to false.
     */
    private volatile boolean m_bShutdownURecvThread = false;
    /**
     * Current socket, or null; the receive thread compares its own socket against this one to tell
     * whether it was closed or replaced.
     */
    public DatagramSocket m_hSocket = null;

    private TCCore m_pMain;
    private Lock lock = new ReentrantLock();

    public CUDP(IUDPInterface tcpInterface) {
        m_pUDPInterface = tcpInterface;
        m_pMain = TCApp.getInstance().getTCCore();
        mUdpRecvThread = null;
    }

    public void CloseSocket() {
        try {
            if (m_hSocket != null) {
                log.print("33 [CUDP:CloseSocket] m_hSocket.close()");
                m_hSocket.close();
                m_hSocket = null;
            }
        } catch (Exception e) {
            log.print(" [CUDP:CloseSocket] 36 CloseSocket Exception " + e.getMessage());
        }
    }

    /**
     * Flags the thread to stop, through both the shared flag and its own flag, then drops the
     * reference; the thread may stay blocked in receive until CloseSocket closes the socket.
     */
    private void ShutdownThread() {
        m_bShutdownURecvThread = true;
        if (mUdpRecvThread != null) {
            mUdpRecvThread.stopThread();
            mUdpRecvThread.interrupt();
        }
        mUdpRecvThread = null;
    }

    public void DestroySocket() {
        log.print("[DestroySocket]");
        // Order matters: the flags are set before the socket closes, so the receive that fails on
        // close finds the thread already stopping and delivers nothing.
        ShutdownThread();
        CloseSocket();
    }

    public boolean CreateSocket(String strMyIP, int dwPort) {
        return CreateSocket(strMyIP, dwPort, null);
    }

    public boolean CreateSocket(String strMyIP, int dwPort, String ID) {
        try {
            log.e("@@@@@@@@ strMyIP : " + strMyIP);
            log.e("@@@@@@@@ dwPort : " + dwPort);

            if (m_hSocket != null) {
                log.print("[CUDP:CreateSocket] DestroySocket()");
                DestroySocket();
            }

            // The socket is created unbound so reuse-address can be set before bind. Binding to a
            // bare port listens on every local address; strMyIP only goes to the thread, which
            // logs it.
            m_hSocket = new DatagramSocket(null);
            m_hSocket.setReuseAddress(true);
            m_hSocket.setBroadcast(true);
            m_hSocket.bind(new InetSocketAddress(dwPort));

        } catch (Exception e) {
            e.printStackTrace();

            // On any failure the half-built socket is closed and false is returned, so no socket
            // is left open.
            if (m_hSocket != null) {
                m_hSocket.close();
                m_hSocket = null;
            }
            return false;
        }

        // A new thread starts only when no live one exists; DestroySocket nulls the field, so a
        // fresh thread is built after it. The thread must be built after m_hSocket is assigned,
        // because it copies the socket in its field initializer.
        if (mUdpRecvThread == null || mUdpRecvThread.getState() == Thread.State.NEW || mUdpRecvThread.getState() == Thread.State.TERMINATED) {
            mUdpRecvThread = new UDPRecvThread(strMyIP, dwPort, ID);
            mUdpRecvThread.setName("CUDP-Thread");
            mUdpRecvThread.start();
        }

        return true;
    }


    /**
     * Resolves strIP on each call, then sends the first nDataLen bytes. Returns nDataLen on
     * success and -1 on any exception; when no socket is open, nothing is sent and nDataLen is
     * still returned.
     */
    public int Send(String strIP, int dwPort, byte[] pData, int nDataLen) {
        int nRet = nDataLen;
        try {
            InetAddress addr = InetAddress.getByName(strIP);
            DatagramPacket sendPacket = new DatagramPacket(pData, nDataLen, addr, dwPort);

            if (m_hSocket != null) {
                m_hSocket.send(sendPacket);
            }
        } catch (Exception e) {
            nRet = -1;
            e.printStackTrace();
        }

        return nRet;
    }

    /**
     * Replies to the address held in m_pMain.m_addrSenderSock. An empty pData throws at the
     * pData[0] log line; the exception is caught and -1 is returned.
     */
    public int SendReturn(byte[] pData, int nDataLen) {
        int nRet = nDataLen;
        try {
            log.print("[CUDP:SendReturn] Send to " + m_pMain.m_addrSenderSock);
            log.print(" pData:" + pData[0] + " nDataLen:" + nDataLen);

            DatagramPacket sendPacket = new DatagramPacket(pData, nDataLen, m_pMain.m_addrSenderSock);
            log.print("[CUDP:SendReturn] 131 \t\t\t\t\t\t\t\tSend UDP Packet");

            if (m_hSocket != null) {
                m_hSocket.send(sendPacket);
            }

        } catch (Exception e) {
            nRet = -1;
            log.e("[CUDP:SendReturn] 132 Exception Message : " + e.getMessage());
            e.printStackTrace();
        }

        return nRet;
    }

    private class UDPRecvThread extends Thread {
        String strMyIP = "";
        int dwPort = 0;
        String sessionId;
        /**
         * Holds the socket that was current at construction, so this thread keeps using it even if
         * CreateSocket later opens another.
         */
        private final DatagramSocket mSocket = m_hSocket;
        private volatile boolean mStopped = false;

        public UDPRecvThread(String strExt_MyIP, int dwExt_Port, String ID) {
            strMyIP = strExt_MyIP;
            dwPort = dwExt_Port;
            sessionId = ID;

            // Clears the flag that ShutdownThread set; without this, a thread built after
            // DestroySocket would exit at once.
            m_bShutdownURecvThread = false;
        }

        public void run() {
            log.e("[UDPRecvThread] Start strMyIP : " + strMyIP + " dwPort : " + dwPort);
            WorkRecv();
            log.e("[UDPRecvThread] End strMyIP : " + strMyIP + " dwPort : " + dwPort);
        }

        public void stopThread() {
            try {
                mStopped = true;
                // After this, getStrMyIP returns an empty string and getDwPort returns 0.
                strMyIP = "";
                dwPort = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getStrMyIP() {
            return strMyIP;
        }

        public int getDwPort() {
            return dwPort;
        }

        public void WorkRecv() {
            int nDataLen = 1024;
            // One 1024-byte buffer is reused for every datagram, so OnRecvUDP must finish with the
            // bytes, or copy them, before it returns. Longer datagrams are cut to 1024 bytes.
            byte[] pData = new byte[nDataLen];

            while (m_bShutdownURecvThread == false && !mStopped) {
                int nRet = 0;
                try {
                    if (TCCore.mbAppStoped == true) {
                        log.print("[CUDP:WorkRecv] TC isStoped == true");
                        // Returning here skips the socket close and the field clearing that follow
                        // the loop.
                        return;
                    }


                    DBParser.memset(pData, pData.length);
                    DatagramPacket recvPacket = new DatagramPacket(pData, pData.length);

                    if (mSocket != null) {
                        mSocket.receive(recvPacket);
                    }

                    nRet = recvPacket.getLength();
                    // Each datagram's source address and port are written to the shared TCCore
                    // before the listener is called.
                    m_pMain.m_addrTempSock = recvPacket.getSocketAddress();
                    m_pMain.m_szBSSTempPort = recvPacket.getPort();


                    // The flags are checked again after receive returns, so a datagram that
                    // arrives during shutdown is dropped instead of delivered.
                    if (m_bShutdownURecvThread == false && !mStopped) {
                        if (nRet > 0) {
                            m_pUDPInterface.OnRecvUDP(pData, nRet , sessionId);
                        }
                    } else {
                        log.print("[CUDP:WorkRecv] m_bShutdownRecvThread is true");
                        break;
                    }

                } catch (SocketTimeoutException stoe) {
                    continue;
                } catch (Exception e) {
                    // keep receiving as long as the socket is still open
                    if (mSocket == null || m_hSocket != mSocket) {
                        // For example, once DestroySocket closes the socket, m_hSocket is null and
                        // differs from mSocket, so the loop ends here.
                        break;
                    }
                }
            }

            try {
                if (mSocket != null) {
                    log.print("[CUDP:WorkRecv] m_hSocket.close()");
                    mSocket.close();
                }
                // m_hSocket is cleared only if it still holds this thread's socket, so a newer
                // socket opened by CreateSocket survives.
                if (m_hSocket == mSocket) {
                    m_hSocket = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The same rule applies to the thread field: a replacement thread is left in place.
            if (mUdpRecvThread == this) {
                mUdpRecvThread = null;
            }
        }
    }

    /**
     * True from a ShutdownThread call until the next UDPRecvThread is constructed.
     */
    public boolean isShutdownThread() {
        return m_bShutdownURecvThread;
    }
}
