/*
 * Thread whose run calls OnRecvUDP on the WiDockComm it was given.
 */
package com.bratevo.tcandroid.module.ipod.logic;

class UDPRecvThread extends Thread
{
WiDockComm m_pUDP = null;

public UDPRecvThread(WiDockComm pUDP)
{
    m_pUDP = pUDP;
}

@Override
public void run()
{
    m_pUDP.OnRecvUDP();
}
}
