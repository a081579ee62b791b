/*
 * Turns a camera's stored URL template into a usable stream URL and refreshes a camera's IP
 * address by looking up its MAC address. convertOffsiteUrl reads the core's m_bOffSite flag. When
 * it is set, the placeholders are filled with the core's off-site IP and the camera's external
 * port, and the host part is then rewritten to that address. Otherwise the camera's own IP and
 * port are used. Credentials come from the camera record in both cases. GetIPByMac writes any
 * address it finds into the camera's strIP, and the local conversion then picks up that field.
 */
package com.bratevo.tcandroid.module.ipcam;

import android.text.TextUtils;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.CConnProv;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData.CCamData;
import com.bratevo.tcandroid.module.ipcam.data.IPCamProvision;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;
import java.util.regex.Matcher;

public class IPCamUtilHelper {
	/**
	 * These are regex patterns for replaceAll, hence the escaped braces. User names and passwords
	 * are quoted with Matcher.quoteReplacement; other replacement values go in as regex
	 * replacement strings, so a '$' or '\' in an address is treated specially.
	 */
	static final String STR_IP = "\\{CAM_ADDR\\}";
	static final String STR_PORT = "\\{CAM_PORT\\}";
	static final String STR_ID = "\\{USERNAME\\}";
	static final String STR_PW = "\\{USERPASS\\}";
	
	private static final  Logger log = new Logger("[IPCamUtil]", Logger.Levels.DEBUG);

	/**
	 * Created lazily by the synchronized getInstance, so concurrent callers share one instance.
	 */
	private static IPCamUtilHelper helper;

	private IPCamUtilHelper() {

	}

	public static synchronized IPCamUtilHelper getInstance() {
		if (helper == null) {
			helper = new IPCamUtilHelper();
		}
		return helper;
	}

	/**
	 * Despite its name, this handles both cases. The core's off-site flag picks the off-site or
	 * the local conversion, and a null originUrl gives null from either.
	 */
	public String convertOffsiteUrl(ArrayList<CCamData> cams, String originUrl,
			int nCamIndex) {
		String convertedUrl = null;
		if (TCApp.getInstance().getTCCore().m_bOffSite) {
			log.print("This is Offsite URL=" + originUrl);
			convertedUrl = convertOffsiteURL(cams, originUrl,
					nCamIndex);// addr -> offsiteip
		} else {
			log.print("This is NOT Offsite URL=" + originUrl);
			convertedUrl = convertLocalURL(cams, originUrl,
					nCamIndex);// addr -> local ip
		}
		return convertedUrl;
	}

	public CCamData getCamData(ArrayList<CCamData> cams, int camDBIndex) {
		// Out-of-range indexes, negative ones included, are logged and return null instead of
		// throwing.
		if (camDBIndex < cams.size() && camDBIndex >= 0) {
			log.print("getCamData camDBIndex:" + camDBIndex);
			return cams.get(camDBIndex);
		} else {
			log.print("getCamData error: m_pArrCam.size=" + cams.size()
					+ ", index=" + camDBIndex + ", size=" + cams.size());
			return null;
		}
	}

	/**
	 * Four model names go to the device-type lookup, each with its own code. Every other camera is
	 * looked up through IPCamProvision by its MAC text. It returns true only when an address was
	 * found and stored in pCam.strIP.
	 */
	public boolean GetIPByMac(ArrayList<CCamData> cams, int nCamIndex) {
		CCamData pCam = cams.get(nCamIndex);
		boolean bResult = false;
		if (pCam.m_strTypeName.equals("TKP-7600")) {
			return GetIPByMacForURCDevice(cams, nCamIndex,
					36873);
		} else if (pCam.m_strTypeName.equals("TKP-5500")) {
			return GetIPByMacForURCDevice(cams, nCamIndex,
					36872);
		} else if (pCam.m_strTypeName.equals("TKP-5600")) {
			return GetIPByMacForURCDevice(cams, nCamIndex,
					36875);
		} else if (pCam.m_strTypeName.equals("TKP-9600")) {
			return GetIPByMacForURCDevice(cams, nCamIndex,
					36876);
		}
			
		IPCamProvision provision = new IPCamProvision();
		String strTargetMac = null;
		// Formats the six MAC bytes as upper-case hex pairs joined by colons, in the form
		// AA:BB:CC:DD:EE:FF.
		strTargetMac = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
				pCam.m_struNetAddr.byMAC[0], pCam.m_struNetAddr.byMAC[1],
				pCam.m_struNetAddr.byMAC[2], pCam.m_struNetAddr.byMAC[3],
				pCam.m_struNetAddr.byMAC[4], pCam.m_struNetAddr.byMAC[5]);

		log.print("GetIPByMac nCamIndex:" + nCamIndex + " strTargetMac:"
				+ strTargetMac);

		log.print("CamIndex:" + nCamIndex + " TargetMac:" + strTargetMac);
		String strFindIP = provision
				.getIPStringByMac(nCamIndex, strTargetMac);
		log.print("RESULT strFindIP:" + strFindIP);
		// An empty result means no match; pCam.strIP is then left unchanged.
		if (!strFindIP.equals("")) {
			log.print("GetIPByMac Find :" + strFindIP);
			pCam.strIP = strFindIP;
			bResult = true;
		} else {
			log.print("GetIPByMac NOT Find");
		}

		return bResult;
	}

	private boolean GetIPByMacForURCDevice(ArrayList<CCamData> cams,
			int nCamIndex, int devType) {
		boolean resultV = false;
		// When off site, no lookup is tried and the camera's stored IP stays as it was.
		boolean m_bOffSite = TCApp.getInstance().getTCCore().m_bOffSite;
		if (m_bOffSite) {
			return false;
		}

		CCamData pCam = cams.get(nCamIndex);
		// RECONNECTION IP by MAC

		long l_Ip = 0;
		// A result of 0 means no address was found. The cast to int keeps the low 32 bits, which
		// are passed through CConnProv.swap before DBParser turns them into text.
		l_Ip = TCApp.getInstance().getTCCore().m_pConnBS.GetIPAddressByMAC(
				pCam.m_struNetAddr.byMAC, devType, 2000);

		if (l_Ip != 0) {
			String strIP = DBParser.getIPAddress(CConnProv.swap((int) l_Ip));
			log.print(String.format("[K19] IP = [%s]", strIP));
			pCam.strIP = strIP;
			resultV = true;
		}

		return resultV;
	}

	// Offsite URL일 경우.
	//return -> URL
	private String substituteIpAndPortInUrl(String szUrl, String ipAddr,
			String port) {
		if (TextUtils.isEmpty(szUrl)) {
			return null;
		}
		if (TextUtils.isEmpty(ipAddr)) {
			return szUrl;
		}
		log.print("substituteIpAndPortInUrl = " + szUrl);
		// The host starts right after the first '@' when there is one, otherwise right after
		// "://".
		int atIndex = szUrl.indexOf("@");
		int beginIndex = 0;
		if (atIndex < 0) {
			beginIndex = szUrl.indexOf("://") + "://".length();
		} else {
			beginIndex = atIndex + "@".length();
		}

		String strFront = new String(szUrl.substring(0, beginIndex));
		String backStr = new String(szUrl.substring(beginIndex));
		// Everything from the first '/' after the host is kept as the path. If there is no slash,
		// nothing follows the new address.
		int slashIndex = backStr.indexOf("/");
		if (slashIndex >= 0) {
			backStr = backStr.substring(slashIndex);
		} else {
			backStr = "";
		}
		String addr = null;
		// An empty port leaves the address without a ":port" suffix.
		if (!TextUtils.isEmpty(port) && port.length() > 0) {
			addr = ipAddr + ":" + port;
		} else {
			addr = ipAddr;
		}

		return strFront + addr + backStr;

	}

	private String convertOffsiteURL(ArrayList<CCamData> cams,
			String originUrl, int nCamIndex) {
		if (originUrl == null) {
			log.e("convertedURL==null");
			return null;
		}

		String convertedURL = null;
		String sitePortStr = null;
		// The address is the core's shared off-site IP, and the port is the camera's external port
		// (dwExtPort). String.valueOf on that int never returns null.
		String sideIPAddr = TCApp.getInstance().getTCCore().m_szOffSiteIP;
		String sitePort = getOffsitePort(cams, nCamIndex);
		sitePortStr = "" + sitePort;
		String cameraIDStr = getIdFromDbUrl(cams, nCamIndex);
		String cameraPWStr = getPwFromDbUrl(cams, nCamIndex);

		if (sideIPAddr != null) {
			convertedURL = originUrl.replaceAll(STR_IP, sideIPAddr);
		} else {
			convertedURL = originUrl;
		}
		if (sitePortStr != null) {
			convertedURL = convertedURL.replaceAll(STR_PORT, sitePortStr);
		}
		if (cameraIDStr != null) {
			convertedURL = convertedURL.replaceAll(STR_ID, Matcher.quoteReplacement(cameraIDStr));
		}
		if (cameraPWStr != null) {
			convertedURL = convertedURL.replaceAll(STR_PW, Matcher.quoteReplacement(cameraPWStr));
		}
		
		// Placeholders are filled first, so the user info is already in place before the host part
		// is found by '@' or "://". A URL with a literal address in it is redirected to the
		// off-site address as well.
		convertedURL = substituteIpAndPortInUrl(convertedURL, sideIPAddr, sitePortStr);

		log.print("originURL=" + originUrl + ", cvtURL=" + convertedURL);
		return convertedURL;
	}

	private String convertLocalURL(ArrayList<CCamData> cams,
			String originUrl, int nCamIndex) {
		if (originUrl == null) {
			log.e("convertedURL==null");
			return null;
		}
		log.e("[convertLocalURL] dbIndex : " + nCamIndex);
		String convertedURL = null;
		String sitePortStr = null;
		// The camera's own strIP and dwPort are used, so a successful GetIPByMac changes the URL
		// built here. No host rewrite follows, so only the placeholders change.
		String sideIPAddr = getIpFromDbUrl(cams, nCamIndex);
		sitePortStr = getPortFromDbUrl(cams, nCamIndex);
		String cameraIDStr = getIdFromDbUrl(cams, nCamIndex);
		String cameraPWStr = getPwFromDbUrl(cams, nCamIndex);

		if (sideIPAddr != null) {
			convertedURL = originUrl.replaceAll(STR_IP, sideIPAddr);
		} else {
			convertedURL = originUrl;
		}
		if (sitePortStr != null) {
			convertedURL = convertedURL.replaceAll(STR_PORT, sitePortStr);
		}
		if (cameraIDStr != null) {
			convertedURL = convertedURL.replaceAll(STR_ID, Matcher.quoteReplacement(cameraIDStr));
		}
		if (cameraPWStr != null) {
			convertedURL = convertedURL.replaceAll(STR_PW, Matcher.quoteReplacement(cameraPWStr));
		}

		log.print("[convertLocalURL] ["+nCamIndex+"] originURL=" + originUrl + ", cvtURL="
				+ convertedURL);
		return convertedURL;
	}

	public String getPwFromDbUrl(ArrayList<CCamData> cams, int nCamIndex) {
		CCamData pCam = cams.get(nCamIndex);
		return pCam.m_strPass;
	}

	public String getIdFromDbUrl(ArrayList<CCamData> cams, int nCamIndex) {
		CCamData pCam = cams.get(nCamIndex);
		return pCam.m_strUserName;
	}

	String getIpFromDbUrl(ArrayList<CCamData> cams, int nCamIndex) {
		CCamData pCam = cams.get(nCamIndex);
		return pCam.strIP;
	}

	String getPortFromDbUrl(ArrayList<CCamData> cams, int nCamIndex) {
		CCamData pCam = cams.get(nCamIndex);
		// The port is rendered as a plain decimal string; for example, 554 becomes "554".
		return pCam.dwPort + "";
	}

	private String getOffsitePort(ArrayList<CCamData> cams, int nCamIndex) {

		CCamData pCam = cams.get(nCamIndex);
		return String.valueOf(pCam.dwExtPort);
	}

}
