/*
 * Plays an RTSP camera by creating a fresh RtspThread on every resume and tearing it down on
 * pause, forcedPause or destroy. Each thread receives this object, which exposes the stream URL,
 * rendering interval, view size, failure callback and isActiveThread. setCam must precede resume,
 * because it stores the index and URL the thread is built from.
 */
package com.bratevo.tcandroid.module.ipcam.data;

import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.ipcam.IPCamInterface;
import com.bratevo.tcandroid.module.ipcam.widget.IPCam;
import com.bratevo.tcandroid.utils.Logger;

import java.util.StringTokenizer;

public class ProtocolRtsp implements IPCamProtocol
{
	private static final Logger log = new Logger("ProtocolRtsp", Logger.Levels.INFO);

	public int indexDB = -1;

	public IPCamInterface m_pMain = null;
	public IPCam ipCamView = null;
    public String recentUrl = null;

    public long interval_rendering = 0;

    String strIP = null;
    String strPort = null;
    String strPath = null;
    String strID = null;
    String strPassword = null;

    String strUrl = null;

	public ProtocolRtsp(IPCamInterface main, IPCam ipCamView)
	{
		m_pMain = main;
		this.ipCamView = ipCamView;
	}

	@Override
	public void init(int fps) {
    	log.print("init called: fps_render="+fps);
    	// Integer milliseconds per frame: fps 25 gives 40 and fps 30 gives 33. An fps of 0 throws
    	// ArithmeticException.
    	interval_rendering = 1000/fps;
    	}

	@Override
	public void resume() {
		log.print("ProtocolRtsp::resume called");
		// Each resume builds a new thread with the index stored by setCam.
		rtspThread = new RtspThread(this, indexDB);
        rtspThread.start();
	}

	@Override
	public void pause() {
		log.print("pause called");
        if (rtspThread != null) {
            rtspThread.stopConnection();
            rtspThread.destroy();
            rtspThread.interrupt();
            // Cleared so that isActiveThread reports false for the stopped thread's id.
            rtspThread = null;
        }
	}

	@Override
	public void forcedPause() {
		log.print("forced pause called");
        if (rtspThread != null) {
            rtspThread.forcedStopConnection();
        	rtspThread.forcedDestroy();
            rtspThread.interrupt();
            rtspThread = null;
        }
	}

	public String getIp() {
		log.print("getIp called");
		// Always returns null.
		return null;
	}

	@Override
	public void setCam(ITCData.CCamData camData, int indexDB)
	{
		if (camData == null)
			return;

		this.indexDB = indexDB;

		if(ipCamView != null)
		{
			log.print("setCam called: id="+ipCamView.getId()+", camIndex="+indexDB);
		}
		else
		{
			log.print("setCam called: id=none, camIndex="+indexDB);
		}

		// The URL comes from the view for this record; isValidUrl checks this stored copy.
		recentUrl = new String(ipCamView.getConnectableUrl(camData, this.indexDB));
    	log.print("recentMrl="+recentUrl);
    	// The credentials are fixed values, not taken from camData.
    	initWithUrl(recentUrl, "remote", "password");

	}

	@Override
	public int getIndexDB() {
		return indexDB;
	}

	@Override
	public void destroy() {
		pause();
	}

	private RtspThread rtspThread = null;

    void initWithUrl(String url, String user, String pwd) {
    	strUrl = url;
        this.strID = user;
        this.strPassword = pwd;
    }

    public String getUrl() {
    	// The offsite conversion runs on every call rather than once in setCam.
    	return m_pMain.convertOffsiteUrl(strUrl, indexDB);
    }

    public boolean isActiveThread(long id) {
    	// True only when id matches the thread currently held; after pause no id matches.
    	if (rtspThread == null)
    		return false;
    	else
    		return rtspThread.getId() == id;
    }

    public void onConnectFailed() {
    	ipCamView.onConnectFailed();
    }

    public long getIntervalRendering() {
    	return interval_rendering;
    }

    public Size getViewSize() {
    	return ipCamView.getSize();
    }

	@Override
	public boolean isValidUrl()
	{
		if(recentUrl == null)
			return false;

		// Accepts only the exact scheme "rtsp" or "RTSP" before the first colon.
		StringTokenizer st = new StringTokenizer(recentUrl, ":");
		if(st.hasMoreElements())
		{
			String scheme = st.nextToken();
			if(scheme != null)
			{
				if(scheme.equals("rtsp"))
					return true;

				if(scheme.equals("RTSP"))
					return true;
			}
		}
		return false;
	}
}
