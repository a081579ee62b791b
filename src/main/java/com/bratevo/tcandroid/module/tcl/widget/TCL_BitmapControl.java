/*
 * Loads images from app storage or over HTTP and caches the decoded bitmaps in a map that is
 * locked by synchronizing on the map itself. init must run first, because it sets the module name
 * used in custom-image paths and builds the decode options. LoadForStream checks the cache,
 * decodes outside the lock, then stores file results; LoadForStream_Old also keeps tag lists to
 * drop old entries. clearLoadImage recycles and empties everything, and the size helpers read only
 * image headers.
 */
package com.bratevo.tcandroid.module.tcl.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;

import com.bratevo.tcandroid.TCCore;

import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;

/**
 *
 * 외부에서 생성되어 관리해야하는 객체
 */
public class TCL_BitmapControl {

	private final static Logger log = new Logger("TCL_BitmapControl", Logger.Levels.INFO);
	/**
	 * Holds one tag; LoadForStream_Old sets it to the resolved path and stores it in callBitmap
	 * and currentBitmap.
	 */
	class MyItem{
		String Tag;
	}

	/**
	 * Cap for both tag lists in LoadForStream_Old; LoadForStream does not use it.
	 */
	private int TotalItemMax = 50;

	private TCCore pCore;
	private TCLMainModule pMain = null;
	private String strModule="";

	/**
	 * strModule is still empty here, so the log prints an empty value, and the decode options stay
	 * null until init is called.
	 */
	public TCL_BitmapControl(TCLMainModule main ) {
		pMain = main;
		pCore = pMain.mApp.getTCCore();
		sBitMap = new HashMap<String, Bitmap>();
		callBitmap = new LinkedList<MyItem>();
		currentBitmap = new LinkedList<MyItem>();
		log.print(" strModule : "+strModule);
	}

	/**
	 * Used for local files; sample size 1 decodes at full resolution.
	 */
	private BitmapFactory.Options options=null;
    private BitmapFactory.Options optionsHttps=null;

	/**
	 * Ordered oldest first: poll takes from the head during eviction, and each load moves its tag
	 * to the tail.
	 */
	private LinkedList<MyItem> currentBitmap = null;
	private LinkedList<MyItem> callBitmap = null;

	private HashMap<String, Bitmap> sBitMap = null;

	/**
	 * Options are built only on the first call, so later calls only change the module folder used
	 * for "C:" names.
	 */
	public void init( String strModule ){

		this.strModule = strModule;

		if(options==null){
			options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inPurgeable = true;
			options.inDither = false;
			options.inSampleSize=1;
		};

        if(optionsHttps==null){
            optionsHttps = new BitmapFactory.Options();
            optionsHttps.inPreferredConfig = Bitmap.Config.ARGB_8888;
            optionsHttps.inPurgeable = true;
            optionsHttps.inDither = false;
        };
	}

	public void clearLoadImage(){
		// Locks sBitMap before callBitmap, the same order LoadForStream_Old uses; recycleBitmap
		// locks sBitMap again, which Java monitors allow.
		synchronized (sBitMap) {
			synchronized (callBitmap) {
				callBitmap.clear();
				recycleBitmap();
				currentBitmap.clear();
			}
		}
	}

	/**
	 * Compares Java heap max to native heap allocation in whole megabytes; e.g. max 256 MB and
	 * allocated 200 MB gives 56 free, so it returns true. Anything 3 MB or less returns false.
	 */
	public boolean ableLoadBitmap(){ //이미지를 로딩할 여유가 있는지 체크
		final long MB = 1048576L;

		long memMax = Runtime.getRuntime().maxMemory() / MB;
		long memAllocated = android.os.Debug.getNativeHeapAllocatedSize() / MB;
		long memFree = memMax - memAllocated;

		log.print("memMax = " + memMax);
		log.print("memAllocated = " + memAllocated);
		log.print("memFree = " + memFree);

		return memFree > 3L;
	}

	/**
	 * Names holding "C:" drop their first two characters and resolve under the module's customImg
	 * folder, so "C:logo.png" becomes Main_Path + ".data/TwoWay/" + strModule +
	 * "/customImg/logo.png"; other names resolve under .TCLImages. A null decode is not cached, so
	 * the next call tries again.
	 */
	public Bitmap LoadForStream( String FileName ) {

		Bitmap loadimg=null;
		MyItem item = new MyItem();
		String Main_Path = StorageHelper.getInternalDataDir()+ "/";
		Main_Path +=  pCore.m_szMultiPath;

		boolean bHTTP = false;
		// The lock covers only the lookup, so slow decodes don't block other callers; two threads
		// can decode the same file, and the later put replaces the earlier one.
		synchronized (sBitMap)
		{
			try {
				log.print(" [TCL_ClassCommon:LoadForStream] try file name ("+FileName+")");

				// Uses contains, so a scheme anywhere in the name counts as HTTP.
				if( FileName.contains("http://") || FileName.contains("https://")) {
					bHTTP = true;
				}
				if(!bHTTP)
				{
					Bitmap icon = sBitMap.get(FileName);
					if( icon != null ) {
						return icon;
					}
				}
			} catch( Exception e ) {
				e.printStackTrace();
			}
		}

		try {
			if( bHTTP ) {
				loadimg = setHTTPImage(FileName);
			}
			else if (FileName.contains("C:")){
				String s = FileName.substring(2);
				s = Main_Path + ".data/TwoWay/" +strModule+"/customImg/"+s;
				loadimg = BitmapFactory.decodeFile( s, options );
			}
			else {
				loadimg = BitmapFactory.decodeFile(Main_Path+".TCLImages/"+FileName, options );
			}
			if (loadimg == null) {
				log.print("err [TCL_ClassCommon:LoadForStream] bitmap is null ("+FileName+")");
				return null;
			}
			log.print("[TCL_ClassCommon:LoadForStream] load ("+FileName+")");

			// HTTP 이미지는 캐시하지 않음
			if( bHTTP ) {
				return loadimg;
			}
		} catch( Exception e ) {

			log.print("err [TCL_ClassCommon:LoadForStream Exception] "+e);
			e.printStackTrace();
			return null;

		}catch( OutOfMemoryError o ) {

			log.print("err [TCL_ClassCommon:LoadForStream OutOfMemoryError] "+o);
			return null;
		}
		synchronized (sBitMap) {
			// Keyed by the name as passed in, not the resolved path, matching the lookup above.
			sBitMap.put(FileName, loadimg);
		}
		return loadimg;
	}

	/**
	 * Unlike LoadForStream, this keys the cache by resolved path, caches HTTP and null results
	 * too, and holds sBitMap for the whole load, network included.
	 */
	public Bitmap LoadForStream_Old( String FileName ) {

		Bitmap loadimg=null;
		MyItem item = new MyItem();
		String myDataPath = StorageHelper.getInternalDataDir().getPath();
		String Main_Path = myDataPath + "/";
		Main_Path +=  pCore.m_szMultiPath;

		synchronized (sBitMap)
		{
			try {

				log.print(" [TCL_ClassCommon:LoadForStream] try file name ("+FileName+")");

				boolean bHTTP = false;
				if( FileName.contains("http://") || FileName.contains("https://")) {
					bHTTP = true;
				}

				String fileName_Path = "";
				log.print("fileName = " + FileName);
				if( bHTTP ) {
					fileName_Path = FileName;
				}
				else if (FileName.contains("C:")){
					String s = FileName.substring(2);
					fileName_Path = Main_Path + ".data/TwoWay/" +strModule+"/customImg/"+s;
				}
				else {
					fileName_Path = Main_Path+".TCLImages/"+FileName;
				}

				Bitmap cIcon = sBitMap.get(fileName_Path);
				if( cIcon != null ) {
					return cIcon;
				}

				item.Tag = fileName_Path;

				// put data store

				synchronized (callBitmap) {
					// FIFO만든다..
					// 오래된 이미지 데이터를 삭제 함
					int iCount = callBitmap.size();
					// Trims before adding, so the list holds at most TotalItemMax + 1: at 50
					// nothing is removed and addFirst makes 51; the next call removes one and adds
					// one.
					if (iCount > TotalItemMax) {
						for (int i = 0; i < (iCount - TotalItemMax); i++) {
							synchronized (callBitmap) {
								callBitmap.removeLast();
							}
						}
					}
					callBitmap.addFirst(item);
				}

				if( bHTTP ) {
					loadimg = setHTTPImage(fileName_Path);
				}
				else if (FileName.contains("C:")){
					loadimg = BitmapFactory.decodeFile( fileName_Path, options );
				}
				else {
					loadimg = BitmapFactory.decodeFile(fileName_Path, options);
				}

				sBitMap.put(fileName_Path,loadimg);


				// Removing any earlier copy first keeps one entry per tag and marks this tag as
				// most recently used.
				int nPos = IsValueMyItem(currentBitmap, item.Tag);
				if (nPos != -1) {
					currentBitmap.remove(nPos);
				}
				currentBitmap.addLast(item);
				// 오래된 이미지 모든 삭제한다.
				if (currentBitmap.size() > TotalItemMax) {
					// Removes the oldest tags and their map entries without recycling them, and
					// stops at the first tag whose entry is already null.
					int nTemp = currentBitmap.size() - TotalItemMax;
					for (int i = 0; i < nTemp; i++) {
						MyItem cmyitem = currentBitmap.poll();
						if (cmyitem == null) {
							break;
						}
						synchronized (sBitMap) {
							Bitmap icon = sBitMap.get(cmyitem.Tag);
							if (icon != null) {
								sBitMap.remove(cmyitem.Tag);

							} else {
								break;
							}
						}
					}

				}

			} catch( Exception e ) {
				log.e("err [TCL_ClassCommon:LoadForStream Exception] "+e);
				e.printStackTrace();
				return null;

			}catch( OutOfMemoryError o ){
				log.e("err [TCL_ClassCommon:LoadForStream OutOfMemoryError] "+o);
				return null;
			}
			return loadimg;
		}
	}

	/**
	 * Linear scan that skips null items and returns the index of the first tag equal to stag, or
	 * -1.
	 */
	public int IsValueMyItem(LinkedList<MyItem> llItems, String stag) {
		int i = 0;
		boolean bExist = false;
		for (; i < llItems.size(); i++) {
			MyItem itemToCheck = llItems.get(i);

			if (itemToCheck != null) {
				if (itemToCheck.Tag.equals(stag)) {
					bExist = true;
					break; // Matching value found
				}
			}

		}

		if (bExist)
			return i;
		else
			return -1;
	}

	/**
	 * Returns null on a bad URL (openConnection on the null URL throws and is caught), a non-200
	 * response, a timeout, or undecodable data; the stream and connection are closed in finally on
	 * every path.
	 */
	private Bitmap setHTTPImage(String url_Path){
        URL myFileUrl =null;
        Bitmap bitmap = null;
        BufferedInputStream bis = null;
        HttpURLConnection conn = null;

        try {
            myFileUrl = new URL(url_Path);
        } catch (MalformedURLException e) {
            log.e( "err [SetHTTPImage] Invalid URL " + e);
            e.printStackTrace();
        }

        try {
            conn = (HttpURLConnection) myFileUrl.openConnection();
            // 3000 ms caps each of connect and read, so one slow request waits at most about six
            // seconds.
            conn.setConnectTimeout(3000); // 서버에 연결되는 Timeout 시간 설정
            conn.setReadTimeout(3000); // InputStream 읽어 오는 Timeout 시간 설정
            conn.setRequestMethod( "GET" );
            conn.setDoInput(true); // Server 통신에서 입력 가능한 상태로 만듦

            int resCode = conn.getResponseCode(); //Http 요청에 대한 response code
            if( resCode != HttpURLConnection.HTTP_OK ) {
                throw new Exception ("responseCode : " + resCode );
            }

            bis = new BufferedInputStream( conn.getInputStream(), 1024*8);
            bitmap = BitmapFactory.decodeStream(bis,null, optionsHttps);

            if (bitmap == null) { // 이미지가 없다면 return...
                log.print( "err [SetHTTPImage] Invalid image name or image not found");
                return bitmap;
            }
        } catch( Exception e) {
            e.printStackTrace();
        } finally {
            if( bis != null ) {
                try {
                    bis.close();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(conn!=null){
                conn.disconnect();
            }
        }

        return bitmap;
    }

	/**
	 * Every cached bitmap is recycled, so callers must not draw bitmaps they got earlier after
	 * this runs.
	 */
	public void recycleBitmap() {

		synchronized (sBitMap) {
			for( String key : sBitMap.keySet() ) {

				Bitmap icon = sBitMap.get(key);

				if (icon != null) {
					icon.recycle();
					sBitMap.put(key, null);
				}

			}

			sBitMap.clear();
		}

	}


	public int getBitmapOfWidth( String fileName ){

		try {

			// inJustDecodeBounds reads only the header, so no pixel memory is allocated; the
			// return is 0 only if an exception is thrown.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds=true;
			BitmapFactory.decodeFile(fileName, options);
			return options.outWidth;

		} catch(Exception e){
		} 
		return 0;
	}
	

	public int getBitmapOfHeight( String fileName ){
		try {

			// Same header-only read as getBitmapOfWidth, returning the height.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds=true;
			BitmapFactory.decodeFile(fileName, options);
			return options.outHeight;	
			
		} catch(Exception e){
		} 

		return 0;
	}
}
