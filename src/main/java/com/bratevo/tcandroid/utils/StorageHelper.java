package com.bratevo.tcandroid.utils;

import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.bratevo.tcandroid.TCApp;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.UUID;

/**
 * File locations for the app, plus a one-time move of data from the shared external "tcmobile"
 * folder into the app's internal files directory.
 */
public class StorageHelper {
    private static final String TAG = StorageHelper.class.getSimpleName();
    private static final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    /**
     * These constants keep their leading slash. File(parent, child) still joins them under parent,
     * so getInternalDataTclibsDir() is <files>/data/data/tclibs.
     */
    private static final String DIR_DATA = "/data";
    private static final String DIR_TCLIBS = DIR_DATA + "/tclibs";
    private static final String DIR_LIBBAK = DIR_DATA + "/libbak";
    private static final String DIR_TEMP = "/Temp";
    private static final String DIR_PRG = "/Prg";
    private static final String DIR_RMSTEMP = "/RMSTemp";
    private static final String DIR_LOG = "/log";

    private static final String FILE_IS_MIGRATION = "is_migration.txt";

    private static DeleteThread mDeleteThread = null;

    public static void migrationApiLevel30(boolean isTheHome) {
        if (isTheHome) {
            migrationApiLevel30InHouse();
        } else {
            migrationApiLevel30Mobile();
        }
    }

    private static void migrationApiLevel30InHouse() {
        if (!getExternalTcDir().exists()) {
            log.i("updateApiLevel30Mobile nothing to update.");
            return;
        }
    }

    private static void migrationApiLevel30Mobile() {
        // On API 30+ without legacy external storage, the old folder cannot be read by path, so
        // migration is skipped entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageLegacy()) {
            log.i("updateApiLevel30Mobile App does not have legacy external storage permission.");
            return;
        }

        if (!getExternalTcDir().exists()) {
            log.i("updateApiLevel30Mobile nothing to update.");
            return;
        }


        // The marker means a previous run finished copying. Only deletion of the external folder
        // is left, so copying is not repeated.
        File isMigrationFile = new File(getExternalTcDir(), FILE_IS_MIGRATION);
        log.d("updateApiLevel30Mobile isMigration: " + isMigrationFile.exists());
        if (isMigrationFile.exists()) {
            startDeleteThread();
        } else {
            /*
             * Delete all file.
             */
            FileHelper.deleteFiles(getInternalDir());


            /*
             * Copy data.
             */
            FileFilter filter = new FileFilter() {
                @Override
                public boolean accept(File path) {
                    return path.isFile() && path.getName().equals("dbprofile.cfg");
                }
            };

            boolean isSuccess = true;

            File[] dataFiles = getExternalTcDataDir().listFiles();
            if (dataFiles != null) {
                for (File file : dataFiles) {
                    if (file.isFile()) {
                        isSuccess = FileHelper.copyFiles(file, new File(getInternalDataDir(), file.getName()));
                    } else {
                        File[] files = file.listFiles(filter);
                        if (files != null) {
                            for (File file1 : files) {
                                if (!FileHelper.copyFiles(file1, new File(getInternalDataDir() + "/" + file.getName(), file1.getName()))) {
                                    isSuccess = false;
                                    break;
                                }
                            }
                        }
                    }
                    // Stops at the first failed copy. The marker is then not created, so the next
                    // start wipes the internal directory and retries.
                    if (!isSuccess) {
                        break;
                    }
                }
            }

            if (isSuccess) {
                try {
                    isMigrationFile = new File(getExternalTcDir(), FILE_IS_MIGRATION);
                    // createNewFile returns false if the marker already exists. A failure here is
                    // only logged, and deletion still starts.
                    if (isMigrationFile.createNewFile()) {
                        log.d("updateApiLevel30Mobile is_migration crated.");
                    }
                } catch (Exception e) {
                    log.printStackTrace(e);
                }

                /*
                 * Start delete thread.
                 */
                startDeleteThread();
            }
        }
    }

    /**
     * Recursive size of path: every file plus each directory's own length. A missing path counts
     * as 0.
     */
    private static long getRequiredBytes(File path) {
        long bytes = 0;

        /*
         * Check file.
         */
        if (!path.exists()) {
            log.i("No storage required.");
            return 0;
        }

        /*
         * Check directory.
         */
        if (path.isDirectory()) {
            File[] files = path.listFiles();
            for (File file : files) {
                bytes += getRequiredBytes(file);
            }
        }

        /*
         * File size.
         */
        bytes += path.length();

        try {
            log.d("getRequiredBytes file: " + path.getCanonicalPath() + ", length: " + path.length() + ", bytes: " + bytes);
        } catch (IOException e) {
            log.printStackTrace(e);
            log.d("getRequiredBytes file: " + path.getAbsolutePath() + ", length: " + path.length() + ", bytes: " + bytes);
        }

        return bytes;
    }

    /**
     * Returns true when the source needs no bytes, or when the destination volume could reserve
     * requiredBytes. Returns false on shortage or IOException.
     */
    private static boolean allocateCapacity(File srcPath, File dstPath) {


        /*
         * Check required bytes.
         */
        long requiredBytes = getRequiredBytes(srcPath);
        if (requiredBytes <= 0) {
            log.i("Required bytes is 0.");
            return true;
        }

        /*
         * Allocate bytes.
         */
        try {
            StorageManager storageManager = TCApp.getInstance().getSystemService(StorageManager.class);
            UUID uuid = storageManager.getUuidForPath(dstPath);
            long allocatableBytes = storageManager.getAllocatableBytes(uuid);
            log.i("allocateCapacity allocatableBytes: " + allocatableBytes + ", requiredBytes: " + requiredBytes);

            if (allocatableBytes > 0 && allocatableBytes >= requiredBytes) {
                storageManager.allocateBytes(uuid, requiredBytes);
                return true;
            } else {
                log.i("Insufficient capacity.");
            }
        } catch (IOException e) {
            log.printStackTrace(e);
        }

        return false;
    }

    /**
     * Deletes everything in the external folder except the marker, then the folder itself. If the
     * process stops midway, the marker survives, and the next start goes straight to deletion
     * again.
     */
    private static class DeleteThread extends Thread {
        @Override
        public void run() {
            File file = getExternalTcDir();

            if (!file.exists()) {
                return;
            }

            File[] files = file.listFiles();
            if (files != null) {
                for (File file1 : files) {
                    if (!file1.isDirectory() && file1.getName().equals(FILE_IS_MIGRATION)) {
                        continue;
                    }

                    FileHelper.deleteFiles(file1);
                }
            }

            FileHelper.deleteFiles(file);
        }
    }

    /**
     * Synchronized so concurrent callers start at most one thread. mDeleteThread is never cleared,
     * so deletion runs at most once per process.
     */
    private static synchronized void startDeleteThread() {
        if (mDeleteThread == null) {
            log.d("Start DeleteThread.");
            mDeleteThread = new DeleteThread();
            mDeleteThread.start();

        } else {
            log.d("Start DeleteThread already.");
        }
    }

    /**
     * Can return null when shared storage is unavailable.
     */
    public static File getExternalFilesDir() {
        return TCApp.getInstance().getExternalFilesDir(null);
    }

    public static File getExternalDir() {
        return Environment.getExternalStorageDirectory();
    }

    public static File getExternalTcDir() {
        return new File(getExternalDir(), "/tcmobile");
    }

    public static File getExternalTcDataDir() {
        return new File(getExternalTcDir(),"/data");
    }

    public static File getInternalDir() {
        return TCApp.getInstance().getFilesDir();
    }

    public static File getInternalDataDir() {
        return new File(getInternalDir(), "/data");
    }

    public static File getInternalDataTclibsDir() {
        return new File(getInternalDataDir(), DIR_TCLIBS);
    }

    public static File getInternalDataLibbak() {
        return new File(getInternalDataDir(), DIR_LIBBAK);
    }

    public static File getInternalTempDir() {
        return new File(getInternalDir(), DIR_TEMP);
    }

    public static File getInternalTempDataDir() {
        return new File(getInternalTempDir(), "/data");
    }

    public static File getInternalTempPrgDir() {
        return new File(getInternalTempDir(), DIR_PRG);
    }

    public static File getInternalTempRMSTempDir() {
        return new File(getInternalTempDir(), DIR_RMSTEMP);
    }

    public static File getInternalTempRMSTempDataDir() {
        return new File(getInternalTempRMSTempDir(), DIR_DATA);
    }

    public static File getInternalTempRMSTempPrgDir() {
        return new File(getInternalTempRMSTempDir(), DIR_PRG);
    }

    public static File getInternalPrgDir() {
        return new File(getInternalDir(), DIR_PRG);
    }

    public static File getInternalLogDir() {
        return new File(getInternalDir(), DIR_LOG);
    }
}
