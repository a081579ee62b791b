/*
 * Timer task that, when fired, calls one of three SNP2MainModule timer callbacks chosen by nId (0,
 * 1 or 2) on pMainTimer.pMain; it does nothing if pMain is not an SNP2MainModule or nId is any
 * other value.
 */
package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.module.snp2.SNP2MainModule;

import java.util.TimerTask;

class MainTask extends TimerTask
{
	private TimerManager pMainTimer;
	private int nId;


	public MainTask(TimerManager pMainTimer, int nId)
	{
		this.pMainTimer = pMainTimer;
		this.nId = nId;
	}

	@Override
	public void run()
	{
		if (pMainTimer.pMain instanceof SNP2MainModule) {
			switch(nId)
			{
			case 0: ((SNP2MainModule)pMainTimer.pMain).onTimer_Start(); break;
			case 1: ((SNP2MainModule)pMainTimer.pMain).onTimer_GoBackFromTimeOut(); break;
			case 2: ((SNP2MainModule)pMainTimer.pMain).onTimer_PlayControl(); break;
			}
		}
	}
}
