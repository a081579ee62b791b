/*
 * Bound Android service that builds the camera preview and runs a CamServer on a port, handing
 * itself to binders through LocalBinder. StartService stores its arguments, creates the Preview
 * once (a SurfaceView added to a layout for some models, otherwise a surfaceless one), looks up
 * the local address and starts the server thread. RestartService replays the stored arguments
 * after StopServevice. The log is created in onCreate, so the other methods work only after the
 * service has been created.
 */
package com.bratevo.tcandroid.camera;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.utils.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class CamService extends Service
{
	/**
	 * Set true before setup and back to false if StartService throws or StopServevice stops an
	 * existing server.
	 */
	private boolean			isRunning	= false;
	private CamServer 		server		= null;
	private Preview 		preview		= null;
	
	String			strIP	= null;
	
	String 		  	strID;
	String			strPW;
	public Logger	log;
	
	private final IBinder mBinder = new LocalBinder();
	
	@Override
	public void onCreate() 
	{
		log = new Logger(getClass().getSimpleName(), Logger.Levels.DEBUG);
	}
	
	/**
	 * Last arguments given to StartService, kept so RestartService can start again with the same
	 * values.
	 */
	int				port;
	String 			documentRoot;
	int				nCameraPreview;
	Activity		pMain;
	
	public void StartService(final String documentRoot, String strID, String strPW, String strIP, int port, int nCameraPreview, Activity pMain)
	{
		log.print("[CamService]StartService()");

		try 
		{
			this.documentRoot	= documentRoot;
			this.strID			= strID;
			this.strPW			= strPW;
			this.strIP			= strIP;
			this.port			= port;
			this.nCameraPreview	= nCameraPreview;
			this.pMain			= pMain;

			log.print("[CamService] : " + String.format("id = [%s], pw = [%s], ip = [%s], port = [%d]", strID, "****", strIP, port));
			
			isRunning = true;
				
			// The preview is built only on the first start and reused by later restarts, so the
			// SurfaceView is added to the layout only once.
			if(preview == null)
			{
				if( isNeedSurfacePreview() )
				{
					preview = new PreviewWithSurface(pMain);
	
					// Preview Start
					((FrameLayout)pMain.findViewById(nCameraPreview)).addView((SurfaceView)preview);
				}
				else
				{
					preview = new PreviewWithoutSurface(pMain);
				}
				log.print("[preview] preview : " + preview);
			}
					
			InetAddress ip = getLocalInetAddress(pMain);
			log.print("[CamService] ip = " + ip);

			if(ip != null)
				strIP = ip.toString();
			
			int server_port = port;

			// Port 0 selects 8080 rather than letting the system choose a free port.
			if (server_port == 0)
				server_port = 8080;
			
			server = new CamServer(documentRoot, strID, strPW, server_port, preview);
	
			server.start();
			
			log.print("[CamService]" + "webserver is running on port " + strIP + ":" + server_port);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			
			isRunning = false;
			
			log.print("[CamService]StartService() error :" + e);
		}
		finally
		{
			log.print("[CamService]StartService() - end");
		}
		
	}
	
	public void RestartService()
	{
		log.print("[CamService]RestartService()");
		
		// The stop must complete first because the new CamServer binds the same port.
		StopServevice();
		
		StartService(documentRoot, strID, strPW, strIP, port, nCameraPreview, pMain);
		
		log.print("[CamService]RestartService() - end");			
	}
	
	public void StopServevice()
	{
		log.print("[CamService]StopServevice()");
				
		if (server != null) 
		{
			server.StopServer();
			// isRunning is cleared only when a server exists; with none the flag is left as it
			// was.
			server.interrupt();
			isRunning = false;
		}		
		
		log.print("[CamService]StopServevice() - end");			
	}

	@Override
	public IBinder onBind(Intent arg0) 
	{
		return mBinder;
	}
	
	public class LocalBinder extends Binder
	{
		/**
		 * Callers bound in the same process get the service instance itself and call its methods
		 * directly.
		 */
		public CamService getService()
		{
			return CamService.this;
		}
	}

	public boolean isRunning() 
	{
		return isRunning;
	}

	public InetAddress getLocalInetAddress(Context context) 
	{
	    // Mobile data or no active network returns null, so StartService keeps its given strIP.
	    if (!this.isConnectedToLocalNetwork(	 context))
	    {
	    	log.print("[CamService]getLocalInetAddress called and no connection");
	        return null;
	    }
	    
	    if (isConnectedUsingWifi(context))
	    {
            WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();
    
            if (ip == 0)
            {
                return null;
            }
    
            return intToInet(ip);
	    } 
	    else 
	    {
            try 
            {
                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements();)
                {
                    NetworkInterface intf = en.nextElement();
                    
                    for (Enumeration<InetAddress> enumIpAddress = intf.getInetAddresses(); enumIpAddress
                            .hasMoreElements();)
                    {
                        InetAddress inetAddress = enumIpAddress.nextElement();
                        // Returns the first address in enumeration order that is neither loopback
                        // nor link-local. No address family is checked, so it may be IPv4 or IPv6.
                        if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress())
                        {
                            return inetAddress;
                        }
                    }
                }
            } catch (Exception ex)
            {
            	ex.printStackTrace();
            }

            return null;
        }
	}
	
	public static boolean isConnectedToLocalNetwork(Context context)
	{
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) 
        {
        	// Only Wi-Fi and Ethernet count as a local network; every other connected type returns
        	// false.
        	return (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET);
        } 
        else 
        {
            return false;
        }
    }
	
	public boolean isConnectedUsingWifi(Context context) 
	{
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        
        if (networkInfo != null && networkInfo.isConnected()) 
        {
        	return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        } 
        else 
        {
            return false;
        }
    }
    
    public InetAddress intToInet(int value) 
    {
        byte[] bytes = new byte[4];
        
        for (int i = 0; i < 4; i++) 
        {
            // Fills bytes lowest first: for value 0x0100A8C0 the array is C0, A8, 00, 01, giving
            // 192.168.0.1.
            bytes[i] = byteOfInt(value, i);
        }
        
        try 
        {
            return InetAddress.getByAddress(bytes);
        } 
        catch (UnknownHostException e) 
        {
        	e.printStackTrace();
        	
            return null;
        }
    }
    
    /**
     * 이 모델들이면 true<br>
     * true이면 PreviewWithSurface로 초기화, 아니면 PreviewWithoutSurface 이용.
     */
    private boolean isNeedSurfacePreview()
    {
    	return	(TCCore.MODEL.mID == 36876) ||
    			(TCCore.MODEL.mID == 36873) ||
    			(TCCore.MODEL.mID == 36875);
    }

    public static byte byteOfInt(int value, int which) 
	{
        // which counts bytes from the least significant: which 2 shifts by 16 and the cast keeps
        // the low 8 bits, so 0x0100A8C0 gives 0x00.
        int shift = which * 8;
        return (byte) (value >> shift);
    }
}
