/*
 * Sets up file logging for the shared microlog4android logger. init first opens SystemLog.log
 * under the internal directory and reads its first four bytes as an int to set the static
 * FileAppender.FILE_NUM, then closes the file. Only after that does it configure the library,
 * build a pattern formatter and a file appender named SystemLog in append mode, open the appender
 * and attach it to logger.
 */
package com.bratevo.tcandroid.utils;

import android.content.Context;

import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.appender.FileAppender;
import com.google.code.microlog4android.config.PropertyConfigurator;
import com.google.code.microlog4android.format.PatternFormatter;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.RandomAccessFileEX;

public class Microlog4android {
	public static final com.google.code.microlog4android.Logger logger = LoggerFactory.getLogger();
	public FileAppender fileAppender	= null;
	public PatternFormatter formatter	= null;
	RandomAccessFileEX randomAccessFile = null;
	
	public void init(Context context){
		
		// System Log File.
		try {
			// If the open fails, the field stays null, so length() throws; the catch logs it and
			// FILE_NUM keeps its previous value.
			FileOpen(StorageHelper.getInternalDir() + "/data/SystemLog.log");
			if(randomAccessFile.length() == 0) {
				FileAppender.FILE_NUM = "1";
			} else {
				byte[] num = new byte[4];
				randomAccessFile.read(num, 0, 4);
				// An empty file gives "1", a stored 1 or 2 keeps that number, and any other int, 0
				// included, gives "3".
				switch(DBParser.ByteToInt(num)) {
					case 1:
						FileAppender.FILE_NUM = "1";
						break;
					case 2:
						FileAppender.FILE_NUM = "2";
						break;
					default:
						FileAppender.FILE_NUM = "3";
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		try
		{
			
			PropertyConfigurator.getConfigurator(context).configure();
			
			formatter = new com.google.code.microlog4android.format.PatternFormatter();
			formatter.setPattern("%d{ISO8601} [%P] %m %T");
			fileAppender = new com.google.code.microlog4android.appender.FileAppender();
			fileAppender.setFileName("SystemLog");			
			fileAppender.setAppend(true);
			fileAppender.setFormatter(formatter);
			
			fileAppender.open();

			// logger is static, so each call to init attaches one more appender to the same
			// logger.
			logger.addAppender(fileAppender);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean FileOpen(String strFileName) {
        try {
        	// When the constructor throws, the method returns false and leaves the field
        	// unchanged.
        	randomAccessFile = new RandomAccessFileEX(strFileName, "rw");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
