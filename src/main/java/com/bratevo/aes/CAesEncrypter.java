/*
 * Exposes a native encrypt and decrypt routine to Java through JNI. Two methods each take an input
 * byte array, its size and an output buffer, and return an int. A third method returns the decrypt
 * result as a new array. A static initializer chooses which shared library file to load before any
 * native method is called.
 */
package com.bratevo.aes;

import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;

/**
 * Class CAesEncrypter
 *
 * @brief encrypter
 */
public class CAesEncrypter
{
	private final static Logger	log	= new Logger("DBParser", Logger.Levels.INFO);	
	static
	{
		try
		{
			if ("inhouse".equals("mobile"))
		    {			
				String libPath = StorageHelper.getInternalDataTclibsDir() + "/libencrypter.so";
				java.io.File extractedLib = new java.io.File(libPath);
			        
			    // A copy extracted into the internal tclibs directory is preferred. When it is
			    // absent, the library is loaded from the app's fixed lib folder under the data
			    // directory.
			    if(extractedLib.exists())
			    {
			        log.print( "[ApplyPreferredAPList][ParseAPListFile] LoadLibrary:" + libPath);
			    	System.load(libPath);
			    } else
			    {
		            System.load("/data/data/com.bratevo.tcandroid/lib/libencrypter.so");
			    }
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	
    /**********************************************************
     *
     *	Set Decrypt 
     **********************************************************/   	
    public native int SetDecrypt(byte[] byIn, int iInSize, byte[] byOut);

    /**********************************************************
     *
     *	Set Encrypt 
     **********************************************************/    
    public native int SetEncrypt(byte[] byIn, int iInSize, byte[] byOut);

    /**********************************************************
     *
     *	GetDecryptResult 
     **********************************************************/  
    public native byte[] GetDecryptResult();
}
