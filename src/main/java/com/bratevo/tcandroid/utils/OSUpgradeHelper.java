/*
 * Stages an OS update for recovery and later checks its result. upgradeOS compares the boot
 * version system property with the four-part version in libs.version from the temporary program
 * directory. When an update is needed, it copies libs.bin to /cache/, writes a command naming that
 * package into /cache/recovery/command, and deletes its temporary copies. isOsUpgradeSuccess
 * compares the property with libs.version in the main program directory, which
 * copyOSVersionFileFromTempToTCAndroid fills from the temporary one, and deleteOSVersionInfo
 * strips lines naming the two files from .info files.
 */
package com.bratevo.tcandroid.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class OSUpgradeHelper{
    private static final String TAG	= OSUpgradeHelper.class.getSimpleName();
    private static final String OS_VERSION_FILE_NAME = "libs.version";
    private static final String OS_FILE_NAME = "libs.bin";
    private static final String COMMAND_FILE_NAME = "command";
    /**
     * Points at the same /cache/libs.bin path that upgradeOS copies the package to.
     */
    private static final String COMMAND_FILE_CONTENTS = "--update_package=/cache/" + OS_FILE_NAME;
    private static final String CACHE_PATH = "/cache/";
    private static final String RECOVERY_PATH = CACHE_PATH + "recovery/";
    /**
     * Read once, when the class is loaded.
     */
    private static final String DEFAULT_PRG_PATH = StorageHelper.getInternalTempPrgDir().getPath();
    public static final String REBOOT_REASON_RECOVERY = "recovery";

    /**
     * Returns true only after every step succeeds: copy libs.bin to /cache, create the command
     * file, copy it into /cache/recovery, then delete both temporary files. A failure at any step
     * returns false and leaves earlier copies in place.
     */
    public static boolean upgradeOS() {
        if(!isNeedUpgradeOs())
            return false;

        File file = new File(DEFAULT_PRG_PATH, OS_FILE_NAME);

        if(!file.exists()) {
            Log.i(TAG, OS_FILE_NAME + " is not exist.");
            return false;
        }
        String fileName = file.getName();
        Log.i(TAG, "Upgrade file : " + fileName);
        if(FileHelper.copyFile(file.getPath(), new File(CACHE_PATH, OS_FILE_NAME).getPath())) {
            Log.i(TAG, fileName + " is copy to " + CACHE_PATH);
            File commandFile = createCommandFile();
            if(commandFile == null) {
                Log.i(TAG, "Command file is not created.");
                return false;
            }

            if(FileHelper.copyFile(commandFile.getPath(), RECOVERY_PATH + COMMAND_FILE_NAME)) {
                Log.i(TAG, commandFile.getName() + " is copy to " + RECOVERY_PATH);
                // The source package is deleted only after both copies have succeeded, so a run
                // that fails earlier keeps it for the next try.
                if(!file.delete()) {
                    Log.i(TAG, fileName + " is not delete file.");
                    return false;
                }
                if(!commandFile.delete()) {
                    Log.i(TAG, commandFile.getName() + " is not delete file.");
                    return false;
                }
                return true;
            }

            Log.i(TAG, "Command file is not copy to recovery.");
            return false;
        }

        Log.i(TAG, fileName + " is not copy to " + CACHE_PATH);
        return false;
    }

    /**
     * Returns true when libs.version exists and the boot version property is empty, or when its
     * four fields, compared in order from the first, are lower than those in the file. A missing
     * file returns false.
     */
    private static boolean isNeedUpgradeOs() {
        try {
            File file = new File(DEFAULT_PRG_PATH, OS_VERSION_FILE_NAME);
            if(file.exists()){
                String osRealVersion = SystemProperty.getInstance().getBlocking("ro.build.boot.version").value;
                Log.i(TAG, "OS real version : " + osRealVersion);
                if(TextUtils.isEmpty(osRealVersion)) {
                    Log.i(TAG, "Need OS Upgrade. No OS Version.");
                    return true;
                }
                // The property must hold at least four dot-separated integers; fewer fields or
                // non-numbers throw, the catch logs the exception and the method returns false.
                String[] osRealVersions = osRealVersion.split("\\.");
                for(int i = 0 ; i < osRealVersions.length ; i++) {
                    Log.i(TAG, "OS real versions [" + i + "] : " + osRealVersions[i]);
                }
                int realMajor = Integer.parseInt(osRealVersions[0].trim());
                int realMinor = Integer.parseInt(osRealVersions[1].trim());
                int realMicroMajor = Integer.parseInt(osRealVersions[2].trim());
                int realMicroMinor = Integer.parseInt(osRealVersions[3].trim());

                String osLibVersion = FileHelper.readFile(file).split("=")[1];
                Log.i(TAG, OS_VERSION_FILE_NAME + " version : " + osLibVersion);
                String[] osLibVersions = osLibVersion.split("\\.");
                for(int i = 0 ; i < osLibVersions.length ; i++) {
                    Log.i(TAG, OS_VERSION_FILE_NAME + " versions [" + i + "] : " + osLibVersions[i]);
                }
                int libMajor = Integer.parseInt(osLibVersions[0].trim());
                int libMinor = Integer.parseInt(osLibVersions[1].trim());
                int libMicroMajor = Integer.parseInt(osLibVersions[2].trim());
                int libMicroMinor = Integer.parseInt(osLibVersions[3].trim());

                if(!(realMajor < libMajor)) {
                    if(realMajor > libMajor || !(realMinor < libMinor)) {
                        if(realMajor > libMajor || realMinor > libMinor || !(realMicroMajor < libMicroMajor)) {
                            if(realMajor > libMajor || realMinor > libMinor || realMicroMajor > libMicroMajor || !(realMicroMinor < libMicroMinor)) {
                                Log.i(TAG, OS_VERSION_FILE_NAME + " is exist. No OS upgrade is required.");
                            } else {
                                return true;
                            }
                        } else {
                            return true;
                        }
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
           } else {
                Log.i(TAG, OS_VERSION_FILE_NAME + " is not exist. No OS upgrade is required.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any old command file is removed first so that createNewFile can succeed. Returns the written
     * file, or null when the file cannot be created or written or an IOException occurs.
     */
    private static File createCommandFile() {
        File file = new File(DEFAULT_PRG_PATH, COMMAND_FILE_NAME);
        if(file.delete()) {
            Log.i(TAG, "Command file deleted.");
        }
        try {
            if(file.createNewFile()){
                // The contents are encoded with the platform default charset.
                if(!FileHelper.writeFile(file, COMMAND_FILE_CONTENTS.getBytes())) {
                    Log.i(TAG, "Command file is not written.");
                    return null;
                }
                return file;
            } else {
                Log.i(TAG, "Command file is not created.");
            }
        } catch (IOException e){
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            Log.i(TAG, "OS Upgrade Failed. Command File exception. " + sw.toString());
        }
        return null;
    }

    /**
     * Checks the main program directory's libs.version, not the temporary one. With that file
     * present, all four fields must equal the boot version; without it, only a non-empty boot
     * version is required. Parse errors here are not caught and reach the caller.
     */
    public static boolean isOsUpgradeSuccess() {
        boolean osUpgradeSuccessful = false;
        File file = new File(StorageHelper.getInternalPrgDir(), OS_VERSION_FILE_NAME);
        if(file.exists()){
            // Uses the same key=value layout as isNeedUpgradeOs; a missing "=" throws.
            String osLibVersion = FileHelper.readFile(file).split("=")[1];
            Log.i(TAG, OS_VERSION_FILE_NAME + " version : " + osLibVersion);
            String[] osLibVersions = osLibVersion.split("\\.");
            for(int i = 0 ; i < osLibVersions.length ; i++) {
                Log.i(TAG, OS_VERSION_FILE_NAME + " versions [" + i + "] : " + osLibVersions[i]);
            }
            int libMajor = Integer.parseInt(osLibVersions[0].trim());
            int libMinor = Integer.parseInt(osLibVersions[1].trim());
            int libMicroMajor = Integer.parseInt(osLibVersions[2].trim());
            int libMicroMinor = Integer.parseInt(osLibVersions[3].trim());

            String osVersion = SystemProperty.getInstance().getBlocking("ro.build.boot.version").value;
            Log.i(TAG, "OS real version : " + osVersion);
            if(TextUtils.isEmpty(osVersion)) {
                Log.i(TAG, "OS Upgrade Failed. No OS Version. File Version(" + OS_VERSION_FILE_NAME + ") : " + osLibVersion);
                return osUpgradeSuccessful;
            }
            String[] osRealVersions = osVersion.split("\\.");
            for(int i = 0 ; i < osRealVersions.length ; i++) {
                Log.i(TAG, "OS real versions [" + i + "] : " + osRealVersions[i]);
            }
            int realMajor = Integer.parseInt(osRealVersions[0].trim());
            int realMinor = Integer.parseInt(osRealVersions[1].trim());
            int realMicroMajor = Integer.parseInt(osRealVersions[2].trim());
            int realMicroMinor = Integer.parseInt(osRealVersions[3].trim());

            if(!(realMajor == libMajor)) {
                Log.i(TAG, "OS Upgrade Failed. OS Version : " + osVersion + ", File Version(" + OS_VERSION_FILE_NAME + ") : " + osLibVersion);
                return osUpgradeSuccessful;
            }
            if(!(realMinor == libMinor)) {
                Log.i(TAG, "OS Upgrade Failed. OS Version : " + osVersion + ", File Version(" + OS_VERSION_FILE_NAME + ") : " + osLibVersion);
                return osUpgradeSuccessful;
            }
            if(!(realMicroMajor == libMicroMajor)) {
                Log.i(TAG, "OS Upgrade Failed. OS Version : " + osVersion + ", File Version(" + OS_VERSION_FILE_NAME + ") : " + osLibVersion);
                return osUpgradeSuccessful;
            }
            if(!(realMicroMinor == libMicroMinor)) {
                Log.i(TAG, "OS Upgrade Failed. OS Version : " + osVersion + ", File Version(" + OS_VERSION_FILE_NAME + ") : " + osLibVersion);
                return osUpgradeSuccessful;
            }
            Log.i(TAG, OS_VERSION_FILE_NAME + " is exist. No OS upgrade is tried.");
        } else {
            String osVersion = SystemProperty.getInstance().getBlocking("ro.build.boot.version").value;
            Log.i(TAG, "OS real version : " + osVersion);
            if(TextUtils.isEmpty(osVersion)){
                Log.i(TAG, "OS Upgrade Failed. No OS Version.");
                return  osUpgradeSuccessful;
            }
            Log.i(TAG, OS_VERSION_FILE_NAME + " is not exist. No OS upgrade is tried.");
        }
        return true;
    }

    /**
     * Rewrites each .info file (suffix matched ignoring case) without the lines that contain
     * libs.bin or libs.version. Every kept line is written back with a trailing newline, so
     * "a\nlibs.bin 1\nb" becomes "a\nb\n". Files whose contents read as null are left untouched.
     */
    public static void deleteOSVersionInfo(){
        File[] files = StorageHelper.getInternalDataDir().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s.toLowerCase().endsWith(".info");
            }
        });
        for(File file : files) {
            Log.i(TAG, "deleteOSVersionInfo file : " + file);
            String contents = FileHelper.readFile(file);
            if(contents == null) {
                Log.i(TAG, "deleteOSVersionInfo content is null.");
                continue;
            }
            // split drops trailing empty strings, so blank lines at the end of the file are not
            // kept.
            String[] lines = contents.split("\n");
            if(lines == null) {
                Log.i(TAG, "deleteOSVersionInfo lines is null.");
                continue;
            }
            String writeString = "";
            for(String line : lines) {
                if(line.contains(OS_FILE_NAME) || line.contains(OS_VERSION_FILE_NAME)) {
                    Log.i(TAG, "deleteOSVersionInfo delete line : " + line);
                    continue;
                }
                writeString += line + "\n";
            }
            Log.i(TAG, "deleteOSVersionInfo write : " + "\n" + writeString);
            // Encoded with the platform default charset.
            FileHelper.writeFile(file, writeString.getBytes());
        }
    }

    /**
     * Copies libs.version to the path that isOsUpgradeSuccess reads. Nothing happens when the
     * temporary file is missing, and the copy result is only logged.
     */
    public static void copyOSVersionFileFromTempToTCAndroid() {
        File src = new File(DEFAULT_PRG_PATH, OS_VERSION_FILE_NAME);
        if(src.exists()) {
            String from = src.getPath();
            String to = StorageHelper.getInternalPrgDir() + "/" + OS_VERSION_FILE_NAME;
            boolean isCopy = FileHelper.copyFile(from, to);
            Log.d(TAG, "Copy OSVersion file from Temp to TCAndroid. isCopy : " + isCopy + ", src : " + from + ", dest : " + to);
        }
    }
}
