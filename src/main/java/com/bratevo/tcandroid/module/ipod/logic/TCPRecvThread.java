/*
 * Thread whose run calls OnRecvTCP on the WiDockComm it was given.
 */
package com.bratevo.tcandroid.module.ipod.logic;

class TCPRecvThread extends Thread
{
WiDockComm m_pUDP = null;

public TCPRecvThread(WiDockComm pUDP)
{
    m_pUDP = pUDP;
}

@Override
public void run()
{
    m_pUDP.OnRecvTCP();
}
}
