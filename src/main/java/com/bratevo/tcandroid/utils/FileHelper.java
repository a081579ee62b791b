package com.bratevo.tcandroid.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Static file helpers: folders, recursive delete and copy, whole-file read and write.
 */
public class FileHelper {
	private static final Logger log = new Logger("FileHelper", Logger.Levels.DEBUG);

	/** Makes the folder and its parents; true when it exists afterwards. */
	public static boolean makeDirs(String strPath) {
		return makeDirs(new File(strPath));
	}

	public static boolean makeDirs(File dir) {
		return dir.isDirectory() || dir.mkdirs();
	}

	/** Deletes a file, or a folder with all it holds and the folder itself. */
	public static boolean deleteFiles(String strPath) {
		return deleteFiles(new File(strPath));
	}

	public static boolean deleteFiles(File file) {
		if (!file.exists())
			return false;
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children)
					deleteFiles(child);
			}
		}
		return file.delete();
	}

	/** Copies one file; the target folder is made. */
	public static boolean copyFile(String strSrc, String strDst) {
		File src = new File(strSrc);
		File dst = new File(strDst);
		if (!src.isFile()) {
			log.print("[copyFile] " + strSrc + " is not found.");
			return false;
		}
		if (dst.getParentFile() != null)
			dst.getParentFile().mkdirs();

		InputStream is = null;
		OutputStream os = null;
		try {
			is = new BufferedInputStream(new FileInputStream(src));
			os = new BufferedOutputStream(new FileOutputStream(dst));
			byte[] buf = new byte[8192];
			int nRead;
			while ((nRead = is.read(buf)) != -1)
				os.write(buf, 0, nRead);
			os.flush();
			return true;
		} catch (IOException e) {
			log.e("[copyFile] " + strSrc + " -> " + strDst + " : " + e.getMessage());
			return false;
		} finally {
			close(is);
			close(os);
		}
	}

	/** Copies a file, or a folder with everything in it. */
	public static boolean copyFiles(File src, File dst) {
		if (src.isDirectory()) {
			if (!makeDirs(dst))
				return false;
			File[] children = src.listFiles();
			if (children != null) {
				for (File child : children) {
					if (!copyFiles(child, new File(dst, child.getName())))
						return false;
				}
			}
			return true;
		}
		return copyFile(src.getPath(), dst.getPath());
	}

	/** The whole file as UTF-8 text; null when it can't be read. */
	public static String readFile(File file) {
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int nRead;
			while ((nRead = is.read(buf)) != -1)
				bos.write(buf, 0, nRead);
			return new String(bos.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			log.e("[readFile] " + file + " : " + e.getMessage());
			return null;
		} finally {
			close(is);
		}
	}

	/** Replaces the file's contents with data. */
	public static boolean writeFile(File file, byte[] data) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(file, false);
			os.write(data);
			os.flush();
			return true;
		} catch (IOException e) {
			log.e("[writeFile] " + file + " : " + e.getMessage());
			return false;
		} finally {
			close(os);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			// nothing to do
		}
	}
}
