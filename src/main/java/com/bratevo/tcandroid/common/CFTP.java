/*
 * Wraps an Apache Commons Net FTPClient to connect, browse and move files between a server and
 * local paths. ftpConnect creates mFTPClient, logs in and sets binary, passive transfers; every
 * other method works on that client, so it must succeed first. Failures, including calls made with
 * no client, are caught and turned into false or null with a log line rather than thrown.
 * ftpUpload relies on ftpChangeDirectory, and close or ftpDisconnect releases the client and sets
 * the field to null.
 */
package com.bratevo.tcandroid.common;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.utils.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class CFTP {
	
	private static final Logger log = new Logger("CFTP", Logger.Levels.DEBUG);
	//ftp Client object
	public FTPClient mFTPClient = null;

	public void close() {
		
		ftpDisconnect();
	}
	
	//ftp connect
	public boolean ftpConnect(String host, String userName, String password, int port){
		
		try{
			
			// A new client replaces the field on each call.
			mFTPClient = new FTPClient();
            
			
			// connecting to the host
			log.print("[CFTP:ftpConnect] mFTPClient.connect(host, port);");
			mFTPClient.connect(host, port);

            // now check the reply code, if positive mean connection success
			if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
				
				// login using username & password
				boolean status = false;
				
				// An anonymous login with an empty password is used only when both name and
				// password are empty.
				if ("".equals(userName) &&  "".equals(password)) {
					
					status = mFTPClient.login("anonymous", "");
				} else{
					
					status = mFTPClient.login(userName, password);	
				}
				
				// Binary type and passive mode are set whether or not the login succeeded; the
				// login result alone decides the return value.
				mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
				mFTPClient.enterLocalPassiveMode();

				return status;
			}
			// A reply that is not positive closes the connection and returns false, and the client
			// object stays in the field.
			mFTPClient.disconnect();

		} catch (Exception e) {
			
			log.e( "[ftpConnect] Error: could not connect to host " + host );
		}
		
		return false;
	}
	
	//ftp Disconnect 
	public boolean ftpDisconnect() {
		
		try {
			if( mFTPClient != null ){

				// The nested finally blocks make disconnect run even if logout throws and clear
				// the field even if disconnect throws. Such an exception still reaches the outer
				// catch, so false here means a failed logout or disconnect, not a connection that
				// was kept.
				try {
					mFTPClient.logout();
				} finally {
					try {
						mFTPClient.disconnect();
					} finally {
						mFTPClient = null;
					}
				}
			}

			return true;
		} catch (Exception e) {
			
			log.e( "[ftpDisconnect] Error occurred while disconnecting from ftp server." );
		}
		
		return false;
	}
	
	//Get FTP Current Working Directory
	public String ftpGetCurrentWorkingDirectory() {
		
		String workingDir = null;

		try {
			// Returns null if the command fails or throws, including when no client is connected.
			workingDir = mFTPClient.printWorkingDirectory();
		} catch (Exception e) {
			
			log.e( "[ftpGetCurrentWorkingDirectory] Error: could not get current working directory." );
		}

		return workingDir;
	}
	
	
	//Change FTP Working Directory
	public boolean ftpChangeDirectory(String desDirectory) {
		
		try {
			return mFTPClient.changeWorkingDirectory(desDirectory);
		} catch (Exception e) {
			
			log.print( "[ftpChangeDirectory] Error: could not change directory to "+desDirectory );
		}

		return false;
	}

	
	//Print File List
	public void ftpPrintFilesList(String dir_path){
		
		try {

            // Entries that are not plain files, such as links, are logged as directories.
            FTPFile[] ftpFiles = mFTPClient.listFiles(dir_path);
            int length = ftpFiles.length;
            
            for (int i = 0; i < length; i++) {
                String name = ftpFiles[i].getName();
                boolean isFile = ftpFiles[i].isFile();

                if (isFile) {
                	log.print("[ftpPrintFilesList] File : "+name);
                } else {
                	log.print("[ftpPrintFilesList] Directory : "+name);
                }
            }
		 } catch (Exception e) {
			 
			e.printStackTrace();
		 }
	}
	
	//Make New Directory
	public boolean ftpMakeDirectory(final String new_dir_path){
		
		boolean status;
		
		try {
			
			status = mFTPClient.makeDirectory(new_dir_path);
			return status;
			
		} catch (Exception e) {
			
			log.e( "[ftpMakeDirectory] Error: could not create new directory named "+ new_dir_path );
		 }

		return false;
	}
	
	
	//Remove Directory
	public boolean ftpRemoveDirectory(final String dir_path){

		boolean status;
		
		try {

			
			status = mFTPClient.removeDirectory(dir_path);
			return status;
			
		} catch (Exception e) {
			
			log.e( "[ftpRemoveDirectory] Error: could not remove directory named "+dir_path );
		 }
		
		return false;
	}
	
	//Remove file
	public boolean ftpRemoveFile(final String filePath){

		try {

			boolean deleted = mFTPClient.deleteFile(filePath);

			return deleted;
		 } 
		 catch (Exception e) {
			 
			e.printStackTrace();
		 }
		
		return false;
	}
	
	
	/**
	 * Rename FTP file.
	 * @param old_ftp_file_path current file path
	 * @param new_ftp_file_path new file path
	 * @return true if renamed
	 */
	public boolean ftpRenameFile(final String old_ftp_file_path, final String new_ftp_file_path){
	 try {
		 // rename
		 boolean status = mFTPClient.rename(old_ftp_file_path, new_ftp_file_path);
		 return status;
		} 
		catch (Exception e) {
			
			log.e( "[ftpRenameFile] Could not rename file: " + old_ftp_file_path + " to: "+ new_ftp_file_path );
		}
		
		return false;
	}
	
	//File Downloader
	public boolean ftpDownload(String srcFilePath, String desFilePath){
		boolean status = false;
		try {
			log.print("[RMS:ftpDownload] srcFilePath:"+srcFilePath+" desFilePath:"+desFilePath);
			
			// Opening the stream creates or truncates the local file, so a failed transfer can
			// leave it empty or partial.
			FileOutputStream desFileStream = new FileOutputStream(desFilePath);
			try {

			status = mFTPClient.retrieveFile(srcFilePath, desFileStream);
			log.print("[RMS:ftpDownload] mFTPClient.retrieveFile return :" + status);

			} finally {
				// The local stream is closed even when the transfer throws.
				desFileStream.close();
			}
			
			log.print("[RMS:ftpDownload] ftpDownload OK");
			return status;
			
		} catch (Exception e) {
			
			log.e("[RMS:ftpDownload] download failed");
			
			e.printStackTrace();
			status = false;
		}finally {
			
			// Runs on every outcome, success or failure.
			TCApp.getInstance().resetDownloadFailTimer();
		}

		return status;
	}

	//File Upload
	public boolean ftpUpload(	final String  srcFilePath, final String desFileName, final String desDirectory)
	{
		boolean status = false;
		try
		{
			FileInputStream srcFileStream = new FileInputStream(srcFilePath);
			try {

			// change current directory
			if( ftpChangeDirectory(desDirectory) ){

				status = mFTPClient.storeFile(desFileName, srcFileStream);
			}

			} finally {
				srcFileStream.close();
			}
		}
		catch (Exception e)
		{
			log.e("197 [ftpUpload] upload failed");
		}
		
		return status;
	}
}
