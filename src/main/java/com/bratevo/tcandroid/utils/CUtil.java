package com.bratevo.tcandroid.utils;

import android.os.SystemClock;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @brief File helpers of the core (TCCore.m_pUtil) and the unpacking of the archives that come
 * with the home's configuration.
 *
 * The archives sit in the profile folder (<files>/data/<multi path>) after SettingDBFile and are
 * unpacked next to them:
 *   Fonts.tar.gz -> Fonts/ (InitFontsFiles), Images.tar.gz -> .TCLImages/ and
 *   TwoWay.tar.gz -> .data/TwoWay/ (InitTCLFiles), Info.tar.gz -> Info/ (InitThemeFiles),
 *   room_images.tar -> .data/Room/, custom_images.tar -> .data/Custom/,
 *   fav_images.tar -> .data/ManualFav/ (initTarFiles).
 * An archive that wasn't downloaded is skipped; its folder is still made.
 */
public class CUtil {
	private static final Logger log = new Logger("CUtil", Logger.Levels.DEBUG);

	private long m_lLastTime = SystemClock.elapsedRealtime();

	public CUtil() {
	}

	//------------------------------------------------------------------
	// files
	//------------------------------------------------------------------

	/** Makes the folder and its parents; true when it exists afterwards. */
	public boolean mkdir(String strPath) {
		File dir = new File(strPath);
		if (dir.isDirectory())
			return true;
		return dir.mkdirs();
	}

	/**
	 * Copies a file (the target folder is made). nMode and nPermit: 1 makes the copy readable
	 * to every process, as the URC panels share their data with other apps.
	 */
	public boolean CopyFile(String strSrc, String strDst, int nMode, int nPermit) {
		File src = new File(strSrc);
		if (!src.isFile()) {
			log.print("[CopyFile] " + strSrc + " is not found.");
			return false;
		}
		File dst = new File(strDst);
		if (dst.getParentFile() != null)
			dst.getParentFile().mkdirs();

		InputStream is = null;
		OutputStream os = null;
		try {
			is = new BufferedInputStream(new FileInputStream(src));
			os = new BufferedOutputStream(new FileOutputStream(dst));
			copyStream(is, os);
			os.flush();
		} catch (IOException e) {
			log.e("[CopyFile] " + strSrc + " -> " + strDst + " : " + e.getMessage());
			return false;
		} finally {
			closeQuietly(is);
			closeQuietly(os);
		}
		if (nPermit == 1)
			dst.setReadable(true, false);
		return true;
	}

	/** Deletes a file or a folder with all it holds; false when the path is missing. */
	public boolean DeleteDir(String strPath) {
		File file = new File(strPath);
		if (!file.exists()) {
			log.print("[DeleteDir] " + strPath + " is not found.");
			return false;
		}
		return deleteRecursive(file);
	}

	/** Same as DeleteDir: a folder is deleted with its contents. */
	public boolean DeleteFile(String strPath) {
		return DeleteDir(strPath);
	}

	/** Deletes a single file (or an empty folder). */
	public boolean remove(String strPath) {
		return new File(strPath).delete();
	}

	private boolean deleteRecursive(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children)
					deleteRecursive(child);
			}
		}
		return file.delete();
	}

	/** Milliseconds since the previous call (or since this object was made). */
	public long GetDiffTime() {
		long lNow = SystemClock.elapsedRealtime();
		long lDiff = lNow - m_lLastTime;
		m_lLastTime = lNow;
		return lDiff;
	}

	/** "0A1B2C" -> {0x0A, 0x1B, 0x2C} */
	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i + 1 < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	//------------------------------------------------------------------
	// archives of the configuration
	//------------------------------------------------------------------

	private String getStorePath() {
		String strMulti = "";
		TCCore core = TCApp.getInstance().getTCCore();
		if (core != null && core.m_szMultiPath != null)
			strMulti = core.m_szMultiPath;
		return StorageHelper.getInternalDataDir() + "/" + strMulti;
	}

	/** The folders the TCL libraries are kept in. */
	public void InitLibFiles() {
		mkdir(StorageHelper.getInternalDataTclibsDir().getPath());
		mkdir(StorageHelper.getInternalDataLibbak().getPath());
	}

	public void InitFontsFiles() {
		untarTo("Fonts.tar.gz", "Fonts/");
	}

	public void InitTCLFiles() {
		untarTo("Images.tar.gz", ".TCLImages/");
		untarTo("TwoWay.tar.gz", ".data/TwoWay/");
	}

	public void InitThemeFiles() {
		untarTo("Info.tar.gz", "Info/");
	}

	public void initTarFiles() {
		untarTo("room_images.tar", ".data/Room/");
		untarTo("custom_images.tar", ".data/Custom/");
		untarTo("fav_images.tar", ".data/ManualFav/");
	}

	/** Makes every file of the profile folder readable to other processes (URC panels). */
	public void ChangeFilePermit() {
		setReadableRecursive(new File(getStorePath()));
	}

	private void setReadableRecursive(File file) {
		file.setReadable(true, false);
		if (file.isDirectory()) {
			file.setExecutable(true, false);
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children)
					setReadableRecursive(child);
			}
		}
	}

	private void untarTo(String strArchive, String strFolder) {
		String strBase = getStorePath();
		File dest = new File(strBase + strFolder);
		mkdir(dest.getPath());
		File archive = new File(strBase + strArchive);
		if (!archive.isFile()) {
			log.print("[untar] " + archive.getPath() + " not downloaded, skipped");
			return;
		}
		try {
			untar(archive, dest);
			log.print("[untar] " + strArchive + " -> " + dest.getPath());
		} catch (IOException e) {
			log.e("[untar] " + archive.getPath() + " : " + e.getMessage());
		}
	}

	/** Unpacks a .tar or .tar.gz into dest; an entry that would land outside dest is skipped. */
	private void untar(File archive, File dest) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(archive));
		if (archive.getName().endsWith(".gz")) {
			try {
				in = new GzipCompressorInputStream(in);
			} catch (IOException e) {
				closeQuietly(in);
				throw e;
			}
		}
		TarArchiveInputStream tar = new TarArchiveInputStream(in);
		try {
			String strDestPath = dest.getCanonicalPath();
			TarArchiveEntry entry;
			while ((entry = tar.getNextEntry()) != null) {
				File out = new File(dest, entry.getName());
				String strOutPath = out.getCanonicalPath();
				if (!strOutPath.equals(strDestPath) && !strOutPath.startsWith(strDestPath + File.separator)) {
					log.print("[untar] entry outside destination skipped : " + entry.getName());
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				if (out.getParentFile() != null)
					out.getParentFile().mkdirs();
				OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
				try {
					copyStream(tar, os);
					os.flush();
				} finally {
					closeQuietly(os);
				}
			}
		} finally {
			closeQuietly(tar);
		}
	}

	private static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[8192];
		int nRead;
		while ((nRead = is.read(buf)) != -1)
			os.write(buf, 0, nRead);
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			// nothing to do
		}
	}
}
