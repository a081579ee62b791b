/*
 * A process-wide singleton that owns one parser, one socket and one protocol object, all built
 * together when the instance is first requested. It forwards packet building, connecting, sending,
 * parsing and socket resets to those objects. It also holds session state shared by its callers:
 * the main module reference, the authorized and launched flags, and a background image path. Each
 * getter returns the same shared object, so a change made through it is seen by every caller.
 */
package com.bratevo.tcandroid.module.tcl.data;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.utils.Logger;

public class TCLManager
{
    private final String TAG = TCLManager.class.getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    private TCLMainModule mTclMainModule;
    private TCLProtocol mTclProtocol;
    private TCLParser mTclParser;
    private TCLSocket mTclSocket;
    private String mBackgroundImagePath;

    /**
     * Both flags start false and change only through their setters; neither clear() nor reset()
     * touches them.
     */
    private boolean mIsAuthorized = false;
    private boolean mIsLaunched = false;

    private TCLManager()
    {
        log.setModule(TAG);
        mTclParser = new TCLParser();
        mTclSocket = new TCLSocket();
        mTclProtocol = new TCLProtocol();
    }

    /**
     * This is the holder idiom: the JVM initializes this nested class, and so builds the instance,
     * only on the first getInstance call, and class initialization ensures that creation happens
     * once even across threads.
     */
    private static class Singleton
    {
        private static final TCLManager instance = new TCLManager();
    }

    public static TCLManager getInstance()
    {
        return TCLManager.Singleton.instance;
    }


    public void setTclMainModule(TCLMainModule mainModule)
    {
        mTclMainModule = mainModule;
    }

    /**
     * This returns null until setTclMainModule has been called.
     */
    public TCLMainModule getTclMainModule()
    {
        return mTclMainModule;
    }

    public TCLSocket getTclSocket() { return mTclSocket; };

    public TCLParser getTclParser()
    {
        return mTclParser;
    }

    public TCLProtocol getProtocol()
    {
        return mTclProtocol;
    }

    public byte[] generateHandShakePacket() { return mTclProtocol.generateHandShakePacket(); }

    public byte[] generateHandShakeAckPacket(TCLCommMap.CmdHandShake cmdHandShake)
    {
        return mTclProtocol.generateHandShakeAckPacket(cmdHandShake);
    }

    public byte[] generateLaunchPacket(TCLCommMap.CmdLaunch cmdLaunch)
    {
        return mTclProtocol.generateLaunchPacket(cmdLaunch);
    }

    public byte[] generateHeartbeatPacket()
    {
        return mTclProtocol.generateHeartbeatPacket();
    }


    // TCLSocket related
    public void connect()
    {
        log.D("connect()");
        mTclSocket.start();
    }

    public void send(byte[] buffer)
    {
        mTclSocket.send(buffer);
    }

    public void parse(Rui.RUI_CMD cmd, byte[] data)
    {
        mTclParser.parse(cmd, data);
    }

    public TCLOffsiteHeader parseOffsiteHeader(byte[] data)
    {
        return mTclParser.parseOffsiteHeader(data);
    }

    public void setIsAuthorized(boolean state)
    {
        mIsAuthorized = state;
    }

    public boolean isAuthorized()
    {
        return mIsAuthorized;
    }

    public void setIsLaunched(boolean state)
    {
        mIsLaunched = state;
    }

    public boolean isLaunched()
    {
        return mIsLaunched;
    }

    public void setBackgroundImagePath(String path)
    {
        this.mBackgroundImagePath = path;
    }

    public String getBackgroundImagePath()
    {
        return mBackgroundImagePath;
    }

    /**
     * The value is not stored here; it is read live from the application core on each call.
     */
    public boolean isOffSite()
    {
        return TCApp.getInstance().getTCCore().m_bOffSite;
    }

    public void setSocketListener(TCLSocket.TCLSocketListener tclSocketListener)
    {
        mTclSocket.setSocketListener(tclSocketListener);
    }

    public void reset()
    {
        mTclSocket.reset();
    }

    /**
     * Clears the background path before resetting the socket; the module reference and both flags
     * keep their values.
     */
    public void clear()
    {
        setBackgroundImagePath(null);
        reset();
    }

    public void resetBackOff()
    {
        mTclSocket.resetBackOff();
    }
}
