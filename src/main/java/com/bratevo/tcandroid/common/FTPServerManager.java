/*
 * Configures and controls an embedded FTP server that runs as an Android service. startServer
 * first writes the user name, password, port and root directory into the app's default shared
 * preferences. It then starts FTPServerService, stopping it first if it is already running.
 * stopServer and close both stop the service.
 */
package com.bratevo.tcandroid.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import be.ppareit.swiftp.FTPServerService;

import com.bratevo.tcandroid.utils.FileHelper;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;

public class FTPServerManager
{
   private static final Logger log = new Logger("FTPServerManager", Logger.Levels.DEBUG);

   static final String USER_NAME ="";
   static final String USER_PASSWORD ="";
   static final String FTP_PORT = "2121";
   static final String FTP_ROOT_PATH = "/mnt/sdcard/";
   static final String FTP_DOWNLOAD_PATH = "tcandroid/";

   /**
    * Static, so every instance shares the preferences handle most recently loaded by
    * setConfiguration.
    */
   static SharedPreferences settings = null;
   Context context = null;
   EditTextPreference mPassWordPref;

   public FTPServerManager(Context context)
   {
      this.context = context ;
   }

   public void close()
   {
      stopServer();
   }

   public void startServer()
   {
      setConfiguration();

      Intent intent = new Intent(context, FTPServerService.class);
      // Both branches end by starting the service; the else branch stops a running service first,
      // so the service is started afresh either way.
      if(!FTPServerService.isRunning())
      {
          warnIfNoExternalStorage();
          context.startService(intent);
          log.print("40 [CFTPServerManager::startServer] startService done");
      }
      else
      {
          stopServer();
          warnIfNoExternalStorage();
          context.startService(intent);
          log.print("46 [CFTPServerManager::startServer] startService done");
      }
   }

    public void stopServer()
    {
        Intent intent = new Intent(context, FTPServerService.class);
        context.stopService(intent);
        log.print("54 [CFTPServerManager::stopServer] stopServer done");
    }

    private void setConfiguration()
    {
        // The server root is the internal storage directory, which is created first if it is
        // missing.
        String pathToUse = StorageHelper.getInternalDir().getPath();

        FileHelper.makeDirs(pathToUse);
        settings = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("username", USER_NAME);
        editor.putString("password", USER_PASSWORD);
        editor.putString("portNum", FTP_PORT);
        editor.putString("chrootDir", pathToUse);
        // commit writes synchronously, so the values are stored before startService runs.
        editor.commit();
        // Reads the values back from the stored preferences to log what was saved.
        log.print("71 [CFTPServerManager::setConfiguration] settings username:"+ settings.getString("username", null));
        log.print("72 [CFTPServerManager::setConfiguration] settings password:"+ settings.getString("password", null));
        log.print("73 [CFTPServerManager::setConfiguration] settings portNum:"+ settings.getString("portNum", null));
        log.print("73 [CFTPServerManager::setConfiguration] settings ftp download dir:"+ settings.getString("chrootDir", null));
    }

    /**
     * Only logs when external storage is not mounted; the server is started anyway.
     */
    private void warnIfNoExternalStorage() {
        String storageState = Environment.getExternalStorageState();
        if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
        	log.print("89 [CFTPServerManager::warnIfNoExternalStorage] Warning due to storage state "+ storageState);
            log.print("90 [CFTPServerManager::warnIfNoExternalStorage]  Warning: storage is not available. You may want to unmount it.");
        }
    }
}
