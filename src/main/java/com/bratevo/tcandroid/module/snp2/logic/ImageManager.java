/*
 * Keeps a temporary image folder under the app's internal data directory. The constructor creates
 * the root and temp/ folders and empties temp/. downloadBitmap and SaveBitmap write JPEG files
 * into temp/ and return their paths, and deleteFile empties temp/ once its total size passes
 * MAX_FILE_SIZE, relying on getTempFolderSize to leave that total in lFileSize just before.
 * Methods catch their own exceptions and only log them, and the two save methods return null on
 * failure. isInternetReachable and trustAllHosts are network helpers that do not touch the folder.
 */
package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * <h1>Image Manager</h1>
 * Downloads and saves images in a temporary folder
 * 
 */
public class ImageManager
{
	/* Debug Log */
	private final static Logger log = new Logger("ImageManager", Logger.Levels.DEBUG);

	/**
	 * 20 * 1024 * 1024 = 20,971,520 bytes; deleteFile clears temp/ only when the total is strictly
	 * greater than this.
	 */
	final long MAX_FILE_SIZE = 20 * 1024 * 1024;
	/**
	 * Every image path built in this class is this root plus temp/ plus a file name.
	 */
	final String ROOT_FOLDER_PATH = StorageHelper.getInternalDataDir() + "/snp_2/";
	
	/**
	 * Public map that finalize2 and deleteFile clear; nothing in this class adds entries.
	 */
	public Hashtable<String, String> cachemanger = null;
	/**
	 * Total byte size of temp/, written by getTempFolderSize and read by deleteFile right after
	 * that call.
	 */
	long lFileSize = 0;
	/**
	 * Timeout in milliseconds used by the no-argument isInternetReachable.
	 */
	int nConnectTimeout = 3000;

	/**
	 * Create Image Manager
	 */
	public ImageManager()
	{
		cachemanger = new Hashtable<String, String>();
		// createFolder must run first so temp/ exists when deleteFolder lists it; otherwise list()
		// gives null and deleteFolder only logs the error.
		createFolder();
		// Each instance starts with an empty temp/, removing any files already on disk there.
		deleteFolder();
	}

	/**
	 * Finalize
	 */
	public void finalize2()
	{
		log.print("ImageManager::finalize2()");

		cachemanger.clear();
		// Only files inside temp/ are removed; the root and temp/ folders stay, so saving still
		// works afterwards.
		deleteFolder();
	}

	/**
	 * create folder
	 */
	private void createFolder()
	{
		log.print("ImageManager::createFolder()");

		try
		{
			File folder = new File(ROOT_FOLDER_PATH);
			if(folder.exists() == false)
			{
				// mkdirs also creates any missing parent folders of the path.
				folder.mkdirs();
			}
			
			File tempfolder = new File(ROOT_FOLDER_PATH + "temp/");
			if(tempfolder.exists() == false)
			{
				tempfolder.mkdirs();
			}
		}
		catch(Exception e)
		{
			log.e("createFolder() error " + e);
			e.printStackTrace();
		}
		finally
		{
			log.print("ImageManager::createFolder() - end");
		}
	}

	/**
	 * delete files in temp folder
	 */
	private void deleteFolder()
	{
		log.print("ImageManager::deleteFolder()");

		try
		{
			/* delete all files in temp folder */
			File tempfolder = new File(ROOT_FOLDER_PATH + "temp/");
			// list() returns null when temp/ is missing or unreadable; the loop then throws
			// NullPointerException, which the catch below logs.
			String uploadfile[] = tempfolder.list();
			for(int j = 0; j < uploadfile.length; j++)
			{
				File file = new File(ROOT_FOLDER_PATH + "temp/" + uploadfile[j]);
				// delete() on a non-empty subfolder returns false and leaves it in place; the
				// result is not checked.
				file.delete();
			}
		}
		catch(Exception e)
		{
			log.e("deleteFolder() error " + e);
			e.printStackTrace();
		}
		finally
		{
			log.print("ImageManager::deleteFolder() - end");
		}
	}

	/**
	 * get file size of temp folder
	 */
	private void getTempFolderSize()
	{
		log.print("ImageManager::getTempFolderSize()");

		try
		{
			// Reset first, so a failed listing leaves 0 and deleteFile then deletes nothing.
			lFileSize = 0;

			File tempfolder = new File(ROOT_FOLDER_PATH+"temp/");

			String uploadfile[] = tempfolder.list();

			for(String name : uploadfile)
			{
				File file = new File(ROOT_FOLDER_PATH+"temp/" + name);
				// length() of a subfolder does not include its contents, so only files directly in
				// temp/ are counted.
				lFileSize += file.length();
			}

			// Example: 31,457,280 bytes logs as 30.00 MB (31457280 Byte).
			log.print(String.format("File Size = %.2f MB (%.0f Byte) ---- ***", lFileSize/(1024.0f*1024.0f), (float)lFileSize));
		}
		catch(Exception e)
		{
			log.e("getTempFolderSize() error " + e);
			e.printStackTrace();
		}
		finally
		{
			log.print("ImageManager::getTempFolderSize() - end");
		}
	}

	/**
	 * delete file
	 */
	public void deleteFile()
	{
		log.print("ImageManager::deleteFile()");

		try
		{
			/* get file size of temp folder */
			getTempFolderSize();

			/* when file size of temp folder greater than 20MB*/
			if(lFileSize > MAX_FILE_SIZE)
			{
				/* delete all file in temp folder */
				File tempfolder = new File(ROOT_FOLDER_PATH+"temp/");
				// Deletes every file, not just some; 21,000,000 bytes exceeds 20,971,520 and
				// empties the folder, while exactly 20,971,520 leaves it untouched.
				String uploadfile[] = tempfolder.list();
				for(int j = 0; j < uploadfile.length; j++)
				{
					File file = new File(ROOT_FOLDER_PATH+"temp/" + uploadfile[j]);
					file.delete();
				}

				// Only reached when files were deleted; below the threshold the map is kept.
				cachemanger.clear();
			}
		}
		catch(Exception e)
		{
			log.e("deleteFile() error " + e);
			e.printStackTrace();
		}
		finally
		{
			log.print("ImageManager::deleteFile() - end");
		}
	}

	/**
	 * download bitmap
	 */
	public String downloadBitmap(String strurl)
	{
		log.print("ImageManager::downloadBitmap()");

		// Stays null unless the response is 200, so every failure path ends at the final return
		// null.
		String strSavedpath = null;		

		HttpURLConnection httpURLConn = null;
		FileOutputStream fos = null;
		BufferedInputStream in = null;
		URL url = null;

		try
		{
			// A malformed string throws MalformedURLException, which is an IOException, so it is
			// logged by the I/O branch, not the IllegalStateException one.
			url = new URL(strurl);
			log.i("url : " + strurl);

			httpURLConn = (HttpURLConnection)url.openConnection();

			// Both timeouts are fixed at 3000 ms here, independent of nConnectTimeout.
			httpURLConn.setConnectTimeout(3000);
			httpURLConn.setReadTimeout(3000);
			httpURLConn.setRequestMethod("GET");
			httpURLConn.setDoOutput(false);
			httpURLConn.setDoInput(true);
			httpURLConn.setUseCaches(false);			
			httpURLConn.setDefaultUseCaches(false);

			// getResponseCode sends the request; only 200 counts as success, and any other code,
			// such as 404, is thrown as an Exception and logged.
			int nResponseCode = httpURLConn.getResponseCode();
			
			if(nResponseCode == 200) 
			{
				in = new BufferedInputStream(url.openStream(), 8192);				
				// Name comes from the current time in milliseconds, e.g. IMG_12345.jpg when
				// currentTimeMillis returns 12345.
				String fileName = String.format("IMG_%s.jpg", Long.toString(System.currentTimeMillis()));
				strSavedpath = ROOT_FOLDER_PATH + "temp/" + fileName;
				File destinationFile = new File(strSavedpath);				
				fos = new FileOutputStream(destinationFile);
				
				byte[] buf = new byte[1024];
				int nDownloaded = 0;
				int nReadSize = 0;
				while((nReadSize = in.read(buf)) != -1) 
				{
					fos.write(buf, 0, nReadSize);
					// nDownloaded is used only for logging; the copy has no size limit.
					nDownloaded += nReadSize;
					log.i("downloadSize : "+nDownloaded);
				}
				fos.flush();
			}
			else
			{
				throw new Exception("statusCode != HttpStatus.SC_OK (" + nResponseCode + ")");
			}

			// The finally block closes the streams and disconnects before this path is returned.
			// If the copy fails partway, the partial file stays in temp/ and null is returned.
			return strSavedpath;
		} 
		catch (IOException e) 
		{
			log.e("I/O error while retrieving bitmap from " + strurl +" : "+ e);
		} 
		catch (IllegalStateException e) 
		{
			log.e("Incorrect URL: " + strurl);
		} 
		catch (Exception e) 
		{
			log.e("Exception : " + strurl +" : "+ e);
		} 
		finally 
		{
			try
			{
				if(in != null) 
				{
					in.close();
				}

				if(fos != null) 
				{
					fos.close();
				}

				if(httpURLConn != null) 
				{
					httpURLConn.disconnect();
				}
			}
			catch(Exception e) 
			{
				log.e("finally error : " + e);
			}

			log.print("ImageManager::downloadBitmap() - end");
		}

		return null;
	}

	/**
	 * check whether the internet is reachable
	 */
	public boolean isInternetReachable()
	{
		// Delegates with the field value, 3000 ms unless changed.
		return isInternetReachable(nConnectTimeout);
	}

	/**
	 * check whether the internet is reachable
	 * @param nConnectTimeout timeout
	 */
	public boolean isInternetReachable(int nConnectTimeout)
	{
		log.print("*** isInternetReachable() ***");

		try
		{
			URL internetUrl = new URL("http://www.google.com");

			HttpURLConnection urlConn = (HttpURLConnection)internetUrl.openConnection();

			urlConn.setConnectTimeout(nConnectTimeout); 
			
			// Only a connection is opened and no status is read, so any server that accepts it
			// counts as reachable; a timeout or unknown host returns false.
			urlConn.connect();		
			urlConn.disconnect();
		}
		catch(UnknownHostException unknownHostException)
		{
			log.e("Error :" + unknownHostException);
		
			return false;
		}
		catch(Exception e)
		{
			log.e("Error :" + e);

			return false;
		}

		return true;
	}

	/**
	 * save bitmap
	 */
	public String SaveBitmap(byte[] jpegData)
	{
		log.print("ImageManager::downloadBitmap()");		

		String strSavedpath = null;
		FileOutputStream fos = null;
		
		try
		{				
			// Same millisecond-based naming as downloadBitmap.
			String fileName = String.format("IMG_%s.jpg", Long.toString(System.currentTimeMillis()));
			strSavedpath = ROOT_FOLDER_PATH + "temp/" + fileName;				
			File destinationFile = new File(strSavedpath);
			
			// The path is assigned before the file is created, and is reset to null when
			// creating or writing fails, including for a null jpegData.
			destinationFile.createNewFile();
			
			fos = new FileOutputStream(destinationFile);
			// Writes the bytes unchanged; nothing checks that they form a JPEG.
			fos.write(jpegData);			
		}
		catch(Exception e) 
		{
			log.e("!!- ERROR : " + e);
			strSavedpath = null;
		}		
		finally
		{
			try
			{
				if(fos != null) 
				{					
					fos.close();
				}
			}
			catch(Exception e) 
			{
				log.e("finally error : " + e);
			}
		}

		// The file path on success, null on any failure.
		return strSavedpath;
	}
	
	/**
	 * Replaces the process-wide default SSL socket factory, so it affects every HttpsURLConnection
	 * created afterwards, not only those in this class. On any exception the stack trace is
	 * printed and the previous default stays in place.
	 */
	public static void trustAllHosts() 
	{
		// Install the platform's default trust managers, which validate certificate chains
		try 
		{
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, tmf.getTrustManagers(), new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}	
}
