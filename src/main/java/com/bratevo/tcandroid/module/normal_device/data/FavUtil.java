/*
 * Static helpers that share one debug logger tagged TMS and keep no other state. They cover
 * recursive deletion, block copy and copy-then-delete move, and byte conversions for 32-bit
 * little-endian and 64-bit big-endian values. They also cover array fills, tar.gz extraction kept
 * inside a target folder, MAC text formatting and names for touch action codes. Most file helpers
 * catch exceptions, print them and return false, while uncompressTarGZ lets IOException reach the
 * caller.
 */
package com.bratevo.tcandroid.module.normal_device.data;

import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.RandomAccessFileEX;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

public class FavUtil
{
	private static final Logger log = new Logger("TMS", Logger.Levels.DEBUG);
	
	public static void LogMsg(String strMsg)
	{
		log.print( "TMS-" + strMsg);
	}
	
	/**
	 * Delegates to DeleteDir, so a directory path is removed along with all its contents.
	 */
	public static boolean DeleteFile(String strFilePath)
	{
		return DeleteDir(strFilePath);
	}
	
	/**
	 * Passes length 0 to CopyFile, which copies the bytes at one path to another; permission is
	 * handed on, but CopyFile never reads it.
	 */
	public static boolean CopyDir(String strSrcDir, String strTargetDir, int permission)
	{
		return CopyFile(strSrcDir, strTargetDir, 0, permission);
	}

	/**
	 * Works depth first: children are removed before their parent, so the parent is empty when its
	 * own delete runs. Only the top path's delete decides the result, and a missing path is logged
	 * and returns false.
	 */
	public static boolean DeleteDir(String strPath) 
	{
		try 
		{
			File file = new File(strPath);

			if( file.isDirectory() )
			{
				String strFileList[] = file.list();
				int nFileCount = 0;

				// list() gives null when the path can't be listed, which leaves the count at 0.
				if( strFileList != null ) nFileCount = strFileList.length;

				for( int i=0;i<nFileCount;i++ )
				{
					String strNewPath = strPath;
					strNewPath += "/";
					strNewPath += strFileList[i];

					DeleteDir( strNewPath );
				}
			}

			if( file.exists()  )
			{
				return file.delete();
			}
			else
			{
				log.print( "45 [DeleteDir] "+strPath+" is not found." );
				return false;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		
		return false;
	}//<< Func DeleteDir
	
	/**
	 * Copies in 8 KB blocks until read reports the end with a negative count; nLength and
	 * permission are not read.
	 */
	public static boolean CopyFile(String strSrcDir, String strTargetDir, int nLength, int permission)
	{
        RandomAccessFileEX dis = null;
        RandomAccessFileEX dos = null;
        
	    try 
	    {
	    	dis = new RandomAccessFileEX(strSrcDir, "r");
	        dos = new RandomAccessFileEX(strTargetDir,"rw");
	        
	        final int MAX_BLOCK_SIZE = 1024 * 8;
	        final byte[] BLOCK = new byte[MAX_BLOCK_SIZE];
	        
	        int readSize = 0;
	        
	        while(true)
	        {
	            readSize = dis.read(BLOCK);
	            if(readSize < 0) break;
	            
	            dos.write(BLOCK, 0, readSize);
	        }
	        
	        // Cutting the target to the write position drops any bytes past the copied data, which
	        // matters when a longer file already sat at the target path.
	        dos.setLength(dos.getFilePointer());
	        dos.close();
	        dis.close();
	        
	        return true;
	    }
	    catch(Exception e) 
	    {
	    	log.e( "50 [CopyFile] Exception Message : "+e.getMessage() );
	    	e.printStackTrace();
	    }
	    finally
	    {
	    	try { if(dos != null) dos.close(); } catch(Exception e) {}
	    	try { if(dis != null) dis.close(); } catch(Exception e) {}
	    }
	    
		return false;
	}//<< Func CopyFile
	
	/**
	 * The source is deleted only after a successful copy; if that delete fails, the result is
	 * false even though the copy exists.
	 */
	public static boolean MoveFile(String strSrcDir, String strTargetDir)
	{
		boolean bret = false;

		bret = CopyFile(strSrcDir, strTargetDir, 0, 0);

		if( bret == true ) bret = DeleteFile(strSrcDir);

		return bret;
	}//<< Func MoveFile()
	
	/**
	 * Reads nData[0..3] as little-endian, so nData[0] is the lowest byte: {0x01, 0x02, 0x00, 0x00}
	 * gives 513. It needs at least four bytes and zeroes those four as a side effect.
	 */
	public static int ByteToInt(byte[] nData)
	{
		int nReturn = 0x00000000;
		nReturn = nReturn | (nData[0] & 0x000000ff);
		// Each byte is sign-extended when promoted, so the mask after the shift keeps only its own
		// eight bits: a 0xFF byte becomes 0xFFFFFF00 after shifting, then 0x0000FF00 after
		// masking.
		nReturn = nReturn | (nData[1] << 8 & 0x0000ff00);
		nReturn = nReturn | (nData[2] << 16 & 0x00ff0000);
		nReturn = nReturn | (nData[3] << 24 & 0xff000000);
		nData[0] = nData[1] = nData[2] = nData[3] = 0;
	
		return nReturn;
	}//<< Func ByteToInt

	/**
	 * Reads the first eight bytes big-endian, ByteBuffer's default order; fewer than eight throws
	 * inside, which is caught and yields 0. The input is left unchanged.
	 */
	public static long ByteToLong2(byte[] nData)
	{
		long returnValue = 0;
		try 
		{
	        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(nData);
	        returnValue = buffer.getLong();
	    } 
		catch (Exception e) 
		{
			e.printStackTrace();
	    }
	        
		return returnValue;
	}//<< Func ByteToLong2
	
	/**
	 * Reads the same little-endian four bytes as ByteToInt, but the result is unsigned in a long:
	 * {0xFF, 0xFF, 0xFF, 0xFF} gives 4294967295 instead of -1. It also zeroes the four input
	 * bytes.
	 */
	public static long ByteToLong(byte[] nData)
	{
		long nReturn = 0x00000000;

		int nTemp;
		nTemp = nData[0];
		if(nTemp < 0) nTemp += 256;
		nReturn = nReturn | (nTemp & 0x000000ff);

		nTemp = nData[1];
		if(nTemp < 0) nTemp += 256;
		nReturn = nReturn | (nTemp << 8 & 0x0000ff00);
		
		nTemp = nData[2];
		if(nTemp < 0) nTemp += 256;
		nReturn = nReturn | (nTemp << 16 & 0x00ff0000);
		
		nTemp = nData[3];
		if(nTemp < 0) nTemp += 256;
		// The long mask matters: nTemp << 24 is an int that may be negative, and widening it
		// sign-extends. Masking with 0xff000000L clears the upper 32 bits, where an int mask would
		// leave them set.
		nReturn = nReturn | (nTemp << 24 & 0xff000000L);
		nData[0] = nData[1] = nData[2] = nData[3] = 0;

		return nReturn;
	}//<< Func ByteToLong
	
	/**
	 * Writes x as eight big-endian bytes, so 1L gives seven zeros then 1; this is the inverse of
	 * ByteToLong2, not of ByteToLong.
	 */
	public static byte[] LongToByte(long x) 
	{
	    byte[] buffer = new byte[Long.SIZE/Byte.SIZE];
		try 
		{
	        java.nio.ByteBuffer liveBuffer = java.nio.ByteBuffer.allocate(Long.SIZE/Byte.SIZE); 
	        buffer = liveBuffer.putLong(x).array();
	    } 
		catch (Exception e) 
		{
			e.printStackTrace();
	    }
		
	    return buffer;
	}
	
	/**
	 * Gives four bytes, lowest first, as the inverse of ByteToInt: 513 gives {0x01, 0x02, 0x00,
	 * 0x00}.
	 */
	public static byte[] IntToByte(int nData)
	{
		return new byte[] { (byte) (nData & 0xFF), (byte) ((nData >> 8) & 0xFF),
				(byte) ((nData >> 16) & 0xFF), (byte) ((nData >> 24) & 0xFF) };
	
	}//<< Func IntToByte
	
	/**
	 * Produces the same bytes as IntToByte; the sign-extending shift on the top byte doesn't
	 * matter, because the cast keeps only the low eight bits.
	 */
	public static byte[] IntToByte2(int nData)
	{
		return new byte[] { (byte) (nData & 0xFF), 
				            (byte) ((0x0000ff00&nData) >> 8),
				            (byte) ((0x00ff0000&nData) >> 16), 
				            (byte) ((0xff000000&nData) >> 24) };
	}//<< Func IntToByte2
	
	/**
	 * Zeroes the first nDataLen entries; an nDataLen past the array length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void memset(byte[] pData, int nDataLen)
	{
		for( int i=0;i<nDataLen;i++ )
		{
			pData[i] = 0x00;
		}
	}//<< Func memset
    
	public static void memset(int[] pData, int nDataLen, int iValue)
	{
		for( int i=0;i<nDataLen;i++ )
		{
			pData[i] = iValue;
		}
	}//<< Func memset
    
    public static String createLogMsg(String strMsg)
    {
    	String strLog = null;
    	
    	try {
	    	StackTraceElement[] st = Thread.currentThread().getStackTrace();
	
	    	st[4].getClassName();
			String methodName = st[4].getMethodName();
			
			strLog = st[4].getLineNumber() + " [" + st[4].getFileName().replaceAll(".java", "") + ":"
					+ methodName + "] " + strMsg;
			
    	} catch(Exception e) {}
		
		return strLog;
    }//<< Function createLogMsg
    
    /**
     * An interrupt is caught and printed, so the caller returns early with no exception.
     */
    public static void Sleep(long millis) 
    {

        try 
        {
            java.lang.Thread.sleep(millis);
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        }

    }//<< Func Sleep
    
    public static String GetMac()
    {
    	return NetworkUtils.getMacAddress(TCCore.MODEL.mNetType);
    }//<< Func GetMac
	
    /**
     * Streams the file through gzip decompression into a tar reader and writes each entry under
     * dest. mkdir creates only dest itself, not missing parents. Directory entries become folders,
     * and file entries are written in 1 KB chunks, with each output stream closed before the next
     * entry.
     */
    public static void uncompressTarGZ (File tarFile, File dest) throws IOException 
    {
    	log.print("uncompressTarGZ() start!! ");
    	
    	dest.mkdir();
        TarArchiveEntry tarEntry = null;
        TarArchiveInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        inputStream = new TarArchiveInputStream(new GzipCompressorInputStream(new BufferedInputStream(new FileInputStream(tarFile))));
        try
        {

        String strDestPath = dest.getCanonicalPath();

        while ((tarEntry = inputStream.getNextTarEntry()) != null) 
        {
        	log.print("uncompressTarGZ() -----------------> " + tarEntry.getName() );
        	
            File outputFile=new File(dest, tarEntry.getName());
            String strOutputPath = outputFile.getCanonicalPath();
            // Entries whose canonical path falls outside dest are logged and skipped, so "../x"
            // fails the check. Appending the separator stops a sibling such as /data/outX from
            // passing as inside /data/out.
            if(!strOutputPath.equals(strDestPath) && !strOutputPath.startsWith(strDestPath + File.separator))
            {
                log.print("uncompressTarGZ() entry outside destination skipped : " + tarEntry.getName() );
                continue;
            }
            if(tarEntry.isDirectory())
                outputFile.mkdirs();
            else 
            {
                outputFile.createNewFile();
            	
                byte[] buf=new byte[1024];
                int len;

                outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

                // The tar stream's read stops at the end of the current entry, not at the end of
                // the whole archive.
                while ((len=inputStream.read(buf)) != -1)
                    outputStream.write(buf,0,len);
                outputStream.close();
                outputStream = null;
            }
        }
        }
        finally
        {
            // Closes an output left open by an exception mid-entry before closing the archive
            // stream.
            if(outputStream != null) try { outputStream.close(); } catch(IOException e) {}
            inputStream.close();
        }
    } 
    
    public static BitmapFactory.Options GetBitmapOption()
    {
    	BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inPurgeable = true;
        options.inDither = true;
        
        return options;
    }
    
    /**
     * Inserts a colon after every two characters of a 12-character string: "001122334455" gives
     * "00:11:22:33:44:55". Null gives null, shorter strings come back unchanged, and any extra
     * characters stay in the last group.
     */
    public static String GetMacString(String strMacSource)
    {
    	if(strMacSource == null) return null;
    	
    	if(strMacSource.length() < 12) return strMacSource;
    	
    	String strRet = String.format("%s:%s:%s:%s:%s:%s", strMacSource.substring(0, 2), strMacSource.substring(2, 4), 
											    		   strMacSource.substring(4, 6), strMacSource.substring(6, 8),
											    		   strMacSource.substring(8, 10), strMacSource.substring(10));
    	
    	return strRet;
    }//<< func GetMacString

    public static String GetMyIpAddress()
    {
    	return NetworkUtils.getIPAddress(true);
    }
    
    public static boolean CreateFile(String strFilePath, int permission, int nLength)
    {
    	boolean bRet = true;
    	
    	return bRet;
    }
    
	/**
	 * Compares the raw code with no masking, so a code that matches none of the listed constants,
	 * such as a pointer action carrying another pointer index, gives the empty string.
	 */
	public static String EventName(int actionCode) 
	{
		String strRet = "";
		
		switch (actionCode)
		{
			case MotionEvent.ACTION_DOWN        			: strRet = "ACTION_DOWN"; 						break;
			case MotionEvent.ACTION_UP          			: strRet = "ACTION_UP"; 						break;
			case MotionEvent.ACTION_CANCEL      			: strRet = "ACTION_CANCEL"; 					break;
			case MotionEvent.ACTION_POINTER_DOWN			: strRet = "ACTION_POINTER_DOWN"; 				break;
			case MotionEvent.ACTION_POINTER_UP  			: strRet = "ACTION_POINTER_UP"; 				break;
			case MotionEvent.ACTION_MOVE        			: strRet = "ACTION_MOVE"; 						break;
			case MotionEvent.ACTION_OUTSIDE     			: strRet = "ACTION_OUTSIDE"; 					break;
			case MotionEvent.ACTION_MASK        			: strRet = "ACTION_MASK"; 						break;
			case MotionEvent.ACTION_POINTER_INDEX_MASK 		: strRet = "ACTION_POINTER_INDEX_MASK"; 		break;
			case MotionEvent.ACTION_POINTER_2_DOWN 			: strRet = "ACTION_POINTER_2_DOWN"; 			break;
			case MotionEvent.ACTION_POINTER_2_UP 			: strRet = "ACTION_POINTER_2_UP"; 				break;
			case MotionEvent.ACTION_POINTER_3_DOWN 			: strRet = "ACTION_POINTER_3_DOWN"; 			break;			
			case MotionEvent.ACTION_POINTER_3_UP 			: strRet = "ACTION_POINTER_3_UP"; 				break;			
			case MotionEvent.ACTION_POINTER_INDEX_SHIFT  	: strRet = "ACTION_POINTER_INDEX_SHIFT"; 		break;			
		}
		return strRet;
	}
	
}
