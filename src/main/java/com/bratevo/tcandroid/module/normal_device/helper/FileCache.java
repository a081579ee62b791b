/*
 * Maps URLs to files in one directory under internal storage. The directory is named from the
 * core's m_szMultiPath plus ".temp" and is created by the constructor; clear deletes its direct
 * entries.
 */
package com.bratevo.tcandroid.module.normal_device.helper;

import android.content.Context;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.io.File;
import java.net.URLEncoder;

public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(StorageHelper.getInternalDataDir() + "/" + TCApp.getInstance().getTCCore().m_szMultiPath + ".temp");
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public File getFile(String url) {

        // Anything after the first ".png" is cut, so "a.png?v=2" becomes "a.png" before being
        // URL-encoded into a flat file name.
        String filename = URLEncoder.encode(url.contains(".png") ? url.split("\\.png")[0] + ".png" : url);
        return new File(cacheDir, filename);

    }

    public boolean isHasFiles() {
        return cacheDir.listFiles().length > 0;
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }

}
