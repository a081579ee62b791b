/*
 * Parses a binary layout data file into in-memory device, page, layer and widget models. Init
 * copies the whole file into a byte array and decodes the header. It then walks from each device
 * to its page table, each page's two layer tables and each widget object. The fields device,
 * curPage, currlayer and currwidget hold the current position, and each lower-level loader appends
 * to them. Every read goes through the ts_ helpers, which seek by resetting to offset 0 and
 * skipping to an absolute address, and through ReadNumber and ReadString. On URC models, static
 * helpers preload parsers and bitmaps for the data files under the TwoWay directory on background
 * threads.
 */
package com.bratevo.tcandroid.module.tcl.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.RandomAccessFileEX;
import com.bratevo.tcandroid.module.tcl.Util;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One instance parses one file; its parse state lives in instance fields, so an instance must not
 * be shared by two parses running at once.
 */
public class TCLDBParser {

	/**
	 * Scratch buffer for ReadNumber; ByteToInt zeroes it after each use, so a 1-byte read leaves
	 * the upper three bytes at zero.
	 */
	byte[] numData = new byte[4];
	/**
	 * Scratch buffer for ReadString; a string field longer than 256 bytes does not fit and makes
	 * the copy fail.
	 */
	byte[] strData = new byte[256];

	String tway_data_file;
	/**
	 * Opened by Init; after ts_file_dump has copied the file into fileBuffer, reads no longer
	 * touch it, which is why Init can close it in its finally block.
	 */
	RandomAccessFileEX ts;
	/**
	 * When true, ReadNumber and ReadString log every decoded value.
	 */
	boolean m_bMsgShow = false;

	/**
	 * Filled by Init; LoadEtcObj later consults dwFileVersion and LoadDeviceObj the per-device
	 * type bytes.
	 */
	public TCLMap.TCL_File_Header arFileHeader = null;
	TCLMap.TCL_Device_Obj arDeviceObj = null;

	/**
	 * Raw per-type records collected while one device is parsed; Init clears them before the
	 * second device, because LoadDeviceObj pairs m_pArrTCLPage entries with device.arrPage by
	 * index.
	 */
	ArrayList<TCLMap.CTCLPageData> m_pArrTCLPage = new ArrayList<TCLMap.CTCLPageData>();
	ArrayList<TCLMap.CTCLButtonData> m_pArrTCLPageBtn = new ArrayList<TCLMap.CTCLButtonData>();
	ArrayList<TCLMap.CTCLNormalData> m_pArrTCLNormal = new ArrayList<TCLMap.CTCLNormalData>();
	ArrayList<TCLMap.CTCLEtcData> m_pArrTCLEtc = new ArrayList<TCLMap.CTCLEtcData>();
	ArrayList<TCLMap.CTCLGestureData> m_pArrTCLGesture = new ArrayList<TCLMap.CTCLGestureData>();
	ArrayList<TCLMap.CTCLMultiStateData> m_pArrTCLMultiStat = new ArrayList<TCLMap.CTCLMultiStateData>();
	ArrayList<TCLMap.CTCLListData> m_pArrTCLList = new ArrayList<TCLMap.CTCLListData>();
	ArrayList<TCLMap.CTCLScrollData> m_pArrTCLScroll = new ArrayList<TCLMap.CTCLScrollData>();
	ArrayList<TCLMap.CTCLSliderProgData> m_pArrTCLSlideProg = new ArrayList<TCLMap.CTCLSliderProgData>();
	ArrayList<TCLMap.CTCLSliderProgHybridData> m_pArrTCLSlideProgHybrid = new ArrayList<TCLMap.CTCLSliderProgHybridData>();

	/**
	 * Counts every widget header read by LoadButtonObj, across both devices.
	 */
	int nObjCnt=0;
	/**
	 * Set when the file version has its top nibble set, e.g. 0x10013000; such files carry a device
	 * count, device types and a link page per page.
	 */
	boolean m_b2Orientation=false;

	/**
	 * Selects between the in-memory copy (true) and direct file access (false) in every ts_
	 * helper; Init switches it on right after the dump.
	 */
	private boolean bUseFileDump = false;
	/**
	 * Whole file contents plus 64 spare zero bytes; fileCursor is the read position and fileLen
	 * the number of bytes actually read.
	 */
	private byte[] fileBuffer = null;
	private int fileCursor = 0;
	private int fileLen = 0;

	static final int N_MAX_PAGES = 256;
	static final int N_MAX_WIDGETS = 8192;
	static final int N_MAX_MESSAGES = 8192;

	/**
	 * One DeviceData per orientation in the file, in the order Init loads them.
	 */
	public ArrayList<TCLMap.DeviceData> arrDevice = new ArrayList<TCLMap.DeviceData>();
	/**
	 * Device being built; LoadDeviceObj replaces it and LoadPageObj appends pages to it.
	 */
	public TCLMap.DeviceData device = null;
	/**
	 * Page whose layers are being loaded; LoadButtonTable adds LayerData to it and LoadButtonObj
	 * copies its name into each widget.
	 */
	public TCLMap.PageData curPage = null;
	/**
	 * Layer that the widget loaders append their widget objects to; LoadButtonTable sets it before
	 * each layer's objects.
	 */
	TCLMap.LayerData currlayer = null;
	/**
	 * Header of the widget being loaded (id, type, page id); each per-type loader copies these
	 * into the widget it creates.
	 */
	public TCLMap.WidgetComData currwidget = null;

	static int thIDX = 0;
	static byte buffer[] = null;

	/**
	 * Loads the whole file. It opens it, copies it into memory and reads the header, then loads
	 * one device or, for a two-device file, two devices into arrDevice. A failure is logged and
	 * rethrown.
	 */
	public void Init(String strFilePath, Context ctx) throws Exception {

		Util.Log("TCLDBParser::Init() : " + strFilePath);
		nObjCnt=0;

		Util.Log3("USED MEMORY : " + (Runtime.getRuntime().totalMemory() / 1048576) + "MB");
		Util.Log3("MAX  MEMORY : " + (Runtime.getRuntime().maxMemory() / 1048576) + "MB");
		Util.Log3("FREE MEMORY : " + (Runtime.getRuntime().freeMemory() / 1048576) + "MB");


		try {
			arFileHeader = new TCLMap.TCL_File_Header();

			if(TCCore.MODEL.bIsURCModel) {
				Process p = Runtime.getRuntime().exec(" chmod 777 " + strFilePath);
			}

			// Opened before ts_file_dump so the dump sees a non-null ts and reads this file
			// instead of opening one from its null argument.
			ts = new RandomAccessFileEX(strFilePath, "r");
			ts.mark(0);

			// From here on, every read uses the in-memory copy; the file handle is only kept until
			// the finally block closes it.
			ts_file_dump(null);
			bUseFileDump = true;

			// Header layout: header size, file checksum, header checksum (4 bytes each), a 32-byte
			// type string, file size and file version.
			arFileHeader.dwHeaderBytes = ReadNumber(4);
			arFileHeader.dwFileChecksum = ReadNumber(4);
			arFileHeader.dwHeaderChecksum = ReadNumber(4);
			arFileHeader.szType = ReadString(32);
			arFileHeader.dwFileSize = ReadNumber(4);

			arFileHeader.dwFileVersion = ReadNumber(4);
			// Default device type for single-device files, which carry no type byte.
			arFileHeader.btDeviceType[0] = 1;

			m_b2Orientation = arFileHeader.dwFileVersion >= 0x10000000;

			// Two-orientation header: a 1-byte device count and, per device, a 1-byte type, 4-byte
			// width and height and the absolute address of its device object.
			if (m_b2Orientation) {
				arFileHeader.btNumberOfDevice = ReadNumber(1);
				arFileHeader.btDeviceType[0] = ReadNumber(1);

				arFileHeader.dwWidth[0] = ReadNumber(4);
				arFileHeader.dwHeight[0] = ReadNumber(4);
				arFileHeader.addrDeviceObj[0] = ReadNumber(4);

				Util.Log("3412 arFileHeader.dwWidth[0] = " + arFileHeader.dwWidth[0] + ", arFileHeader.dwHeight[0] = " + arFileHeader.dwHeight[0] + ", " + arFileHeader.btDeviceType[0]);

				// A second device record is read only when the count is exactly 2; any other count
				// leaves index 1 of the arrays untouched.
				if (arFileHeader.btNumberOfDevice == 2) {

					arFileHeader.btDeviceType[1] = ReadNumber(1);
					arFileHeader.dwWidth[1] = ReadNumber(4);
					arFileHeader.dwHeight[1] = ReadNumber(4);
					arFileHeader.addrDeviceObj[1] = ReadNumber(4);

					Util.Log("3412 arFileHeader.dwWidth[1] = " + arFileHeader.dwWidth[1] + ", arFileHeader.dwHeight[1] = " + arFileHeader.dwHeight[1] + ", " + arFileHeader.btDeviceType[1]);
				}
			} else {
				// Older single-device header: width, height and device-object address with no
				// count or type bytes.
				arFileHeader.dwWidth[0] = ReadNumber(4);
				arFileHeader.dwHeight[0] = ReadNumber(4);
				arFileHeader.addrDeviceObj[0] = ReadNumber(4);

				Util.Log("3412 arFileHeader.dwWidth[0] = " +
						arFileHeader.dwWidth[0] + ", arFileHeader.dwHeight[0] = " +
						arFileHeader.dwHeight[0] + ", " + arFileHeader.btDeviceType[0]);

			}
			Util.LogPrint(arFileHeader);

			int nDeviceIDX_1st = 0;
			int nDeviceIDX_2nd = 1;

			// URC models load one device per file, chosen by the landscape flag: index 0 for
			// landscape, 1 for portrait.
			if(TCCore.MODEL.bIsURCModel) {
				if(DBParser.m_bIsLandscape) {
					nDeviceIDX_1st = 0;	// Landscape
				}else{
					nDeviceIDX_1st = 1;	// 1:Portrait, 0:Landscape
				}
			}



			// device 1st
			Util.Log3("LoadDeviceObj 1st");
			if(TCCore.MODEL.bIsURCModel) {
				LoadDeviceObj(nDeviceIDX_1st, arFileHeader.addrDeviceObj[nDeviceIDX_1st]);
			}else{
				// On other models the device matching the current orientation is loaded first, so
				// arrDevice.get(0) is that one, and the other follows in the second pass. A file
				// with a single device always loads device 0.
				if(TCApp.isOrientationLandscape() || !(m_b2Orientation && arFileHeader.btNumberOfDevice == 2)){
					LoadDeviceObj(nDeviceIDX_1st, arFileHeader.addrDeviceObj[0]);
				}else{
					LoadDeviceObj(nDeviceIDX_2nd, arFileHeader.addrDeviceObj[1]);
				}
			}
			// The first device loaded is always at arrDevice index 0, whichever header entry it
			// came from.
			arrDevice.add(device);


			// A second device is loaded only for two-orientation files that declare exactly two
			// devices.
			if (m_b2Orientation && arFileHeader.btNumberOfDevice == 2) {
				Util.Log("@@@=======================@@@");
				// The per-type lists describe only the device just loaded. LoadDeviceObj walks
				// m_pArrTCLPage up to its full size and indexes device.arrPage with the same
				// index, so without clearing, the new device's fewer page entries would be out of
				// step.
				m_pArrTCLPage.clear();
				m_pArrTCLPageBtn.clear();
				m_pArrTCLNormal.clear();
				m_pArrTCLEtc.clear();
				m_pArrTCLGesture.clear();
				m_pArrTCLMultiStat.clear();
				m_pArrTCLList.clear();
				m_pArrTCLScroll.clear();
				m_pArrTCLSlideProg.clear();
				m_pArrTCLSlideProgHybrid.clear();

				// device 2nd
				Util.Log("LoadDeviceObj 2nd");
				// Only non-URC models load the other device here. On URC models, device still
				// refers to the first one when it is added below.
				if(!TCCore.MODEL.bIsURCModel) {
					if(TCApp.isOrientationLandscape()){
						LoadDeviceObj(nDeviceIDX_2nd, arFileHeader.addrDeviceObj[1]);
					}else{
						LoadDeviceObj(nDeviceIDX_1st, arFileHeader.addrDeviceObj[0]);
					}
				}

				Util.Log3("");

				arrDevice.add(device);

				Util.Log3("");
			}

		} catch (Exception e) {
			e.printStackTrace();
			Util.Log("TCLDBParser::Init() Error : " + e);
			throw (e);

		} finally {
			// Closing is harmless after the dump, because the parsed data came from fileBuffer.
			if (ts != null) {
				try {
					ts.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Util.Log("TCLDBParser::Init() - end");
		}
	}
	/**
	 * Parses one data file on a new thread and stores the parser in the app's name and parser
	 * lists. It does nothing unless the model is a URC model with preloading enabled. The caller
	 * returns at once; FindTclDB sees the result only after the thread finishes.
	 */
	public static void LoadTclDB(String szDatName, TCApp main) {
		if (TCCore.MODEL.bIsURCModel) {
			if (main.m_bTclDbPreload == false)
				return;
		} else {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					Util.Log2("***** LoadTclDB thread start..." + szDatName);
					// szDatName is relative to the TwoWay directory, e.g. a directory and file
					// name joined by a slash, as LoadAllTclDB builds them.
					String strDatFilePath = StorageHelper.getInternalDataDir() + "/" + main.getTCCore().m_szMultiPath + ".data/TwoWay/" + szDatName;
					Util.Log2("***** LoadTclDB thread dat=" + strDatFilePath);
					TCLDBParser thisParser = new TCLDBParser();
					Util.Log2("***** LoadTclDB thread parser start");
					thisParser.Init(strDatFilePath, main);
					Util.Log2("***** LoadTclDB thread parser done");
					// Both lists are guarded by the name list's lock, the same lock FindTclDB
					// takes, so a lookup never sees a name without its parser.
					synchronized (main.m_pArrTCLDBName) {
						int i;
						// An existing entry with the same name is replaced in place, keeping the
						// two lists aligned by index.
						for (i = 0; i < main.m_pArrTCLDBName.size(); i++) {
							if (main.m_pArrTCLDBName.get(i).equals(szDatName)) {
								main.m_pArrTCLDB.set(i, thisParser);
								Util.Log2("***** LoadTclDB thread parser array set[" + i + "] done");
								break;
							}
						}
						// Reaching the end of the loop means no match, so the name and parser are
						// appended together.
						if (i == main.m_pArrTCLDBName.size()) {
							main.m_pArrTCLDBName.add(szDatName);
							main.m_pArrTCLDB.add(thisParser);
							Util.Log2("***** LoadTclDB thread parser array add done");
						}
					}
				} catch (Exception e) {
					// Any failure, including a parse error from Init, is only logged; nothing is
					// stored for that name.
					Util.Log2("***** LoadTclDB thread Error:" + e.getMessage());
				}
			}
		}).start();
	}
	/**
	 * Returns the preloaded parser stored under szDatName, or null when preloading is off, the
	 * model is not a URC model, or no entry matches yet.
	 */
	public static TCLDBParser FindTclDB(String szDatName, TCApp main) {
		if (TCCore.MODEL.bIsURCModel) {
			if (main.m_bTclDbPreload == false)
				return null;
		} else {
			return null;
		}
		try {
			Util.Log2("***** FindTclDB start..." + szDatName);
			int i;
			// Name and parser lists are parallel, so the parser is read at the index where the
			// name matched.
			synchronized (main.m_pArrTCLDBName) {
				for (i = 0; i < main.m_pArrTCLDBName.size(); i++) {
					if (main.m_pArrTCLDBName.get(i).equals(szDatName)) {
						Util.Log2("***** FindTclDB found:idx=" + i);
						return main.m_pArrTCLDB.get(i);
					}
				}
			}
			Util.Log2("***** FindTclDB not found");
		} catch (Exception e) {
			Util.Log2("***** FindTclDB thread Error:" + e.getMessage());
		}
		return null;
	}
	/**
	 * Parses each data file found under the TwoWay directory on one background thread, appending
	 * each parser to the app's lists. It runs only on URC models with preloading enabled.
	 */
	public static void LoadAllTclDB(TCApp main) {
		if (TCCore.MODEL.bIsURCModel) {
			if (main.m_bTclDbPreload == false)
				return;
		} else {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					Util.Log2("***** LoadAllTclDB thread start");
					Util.Log2("USED MEMORY : " + (Runtime.getRuntime().totalMemory() / 1048576) + "MB");
					Util.Log2("MAX  MEMORY : " + (Runtime.getRuntime().maxMemory() / 1048576) + "MB");
					Util.Log2("FREE MEMORY : " + (Runtime.getRuntime().freeMemory() / 1048576) + "MB");
					String szModelPath = StorageHelper.getInternalDataDir() + "/" + main.getTCCore().m_szMultiPath;
					String TwoWayPath = szModelPath + ".data/TwoWay/";
					ArrayList<String> arrPath = new ArrayList<String>();
					// listFiles returns null when the directory is missing, and the resulting
					// exception ends the thread through the catch below.
					File listDir[] = new File(TwoWayPath).listFiles();
					for (File fCur : listDir) {
						Util.Log2("found top:" + fCur.getName());
						// A top-level entry counts only if it is a directory whose name contains
						// ".V" or ".v"; inside it, files whose name contains ".d" or ".D" are
						// taken.
						if (fCur.isDirectory() && (fCur.getName().contains(".V") || fCur.getName().contains(".v"))) {
							Util.Log2("it is VFD:" + fCur.getName());
							File listVfdDir[] = new File(TwoWayPath + fCur.getName()).listFiles();
							for (File fCurSon : listVfdDir) {
								Util.Log2("found son:" + fCurSon.getName());
								if (fCurSon.isFile() && (fCurSon.getName().contains(".d") || fCurSon.getName().contains(".D"))) {
									Util.Log2("it is DAT:" + TwoWayPath + fCur.getName() + "/" + fCurSon.getName());
									// Stored relative to TwoWay as "directory/file", the same key
									// form LoadTclDB and FindTclDB use.
									arrPath.add(fCur.getName() + "/" + fCurSon.getName());
								}
							}
						}
					}
					// Files are parsed one after another; an exception in one stops the loop, so
					// later files are not loaded.
					for (int i = 0; i < arrPath.size(); i++) {
						String szDatName = arrPath.get(i);
						String strDatFilePath = StorageHelper.getInternalDataDir() + "/" + main.getTCCore().m_szMultiPath + ".data/TwoWay/" + szDatName;
						Util.Log2("***** LoadAllTclDB thread dat=" + strDatFilePath);
						TCLDBParser thisParser = new TCLDBParser();
						Util.Log2("***** LoadAllTclDB thread parser start");
						thisParser.Init(strDatFilePath, main);
						Util.Log2("***** LoadAllTclDB thread parser done");
						// Appends without checking for an existing name, unlike LoadTclDB, which
						// replaces a matching entry.
						synchronized (main.m_pArrTCLDBName) {
							main.m_pArrTCLDBName.add(szDatName);
							main.m_pArrTCLDB.add(thisParser);
						}
						Util.Log2("***** LoadAllTclDB thread parser array add done");
					}
					Util.Log2("USED MEMORY : " + (Runtime.getRuntime().totalMemory() / 1048576) + "MB");
					Util.Log2("MAX  MEMORY : " + (Runtime.getRuntime().maxMemory() / 1048576) + "MB");
					Util.Log2("FREE MEMORY : " + (Runtime.getRuntime().freeMemory() / 1048576) + "MB");
					Util.Log2("***** LoadAllTclDB thread end");
				} catch (Exception e) {
					Util.Log2("***** LoadAllTclDB thread Error:" + e.getMessage());
				}
			}
		}).start();
	}
	/**
	 * Collects image names from each data file under TwoWay, then decodes each name into a bitmap
	 * and registers it with the app under that name. nWidth is passed through to ReadImgName to
	 * filter which names are collected. Errors are logged and end the load.
	 */
	public void LoadImagesOfTheDatFile(TCApp app, int nWidth) {
		Util.Log2("***** LoadImagesOfTheDatFile start...");
		try {
			String tclData_path = StorageHelper.getInternalDataDir() + "/" + app.getTCCore().m_szMultiPath;
			tclData_path += ".data/";
			String tclData_bmppath = tclData_path + "TwoWay/";
			// Images without a drive-style prefix are looked up in this directory; those prefixed
			// with a letter and colon are resolved under TwoWay instead.
			String tclData_bmppath_multi = tclData_path + ".TCLImages/";
			ArrayList<String> arrImgName = new ArrayList<String>();
			ArrayList<String> arrExtraBmpLayerName = new ArrayList<String>();
			ArrayList<String> arrStrFilePath = new ArrayList<String>();

			// Same directory and file filters as LoadAllTclDB. The directory name is kept
			// alongside each path, because ReadImgName builds custom image paths from it.
			File listDir[] = new File(tclData_bmppath).listFiles();
			for (File fCur : listDir) {
				Util.Log2("found top:" + fCur.getName());
				if (fCur.isDirectory() && (fCur.getName().contains(".V") || fCur.getName().contains(".v"))) {
					Util.Log2("it is VFD:" + fCur.getName());
					File listVfdDir[] = new File(tclData_bmppath + fCur.getName()).listFiles();
					for (File fCurSon : listVfdDir) {
						Util.Log2("found son:" + fCurSon.getName());
						if (fCurSon.isFile() && (fCurSon.getName().contains(".d") || fCurSon.getName().contains(".D"))) {
							Util.Log2("it is DAT:" + tclData_bmppath + fCur.getName() + "/" + fCurSon.getName());
							arrExtraBmpLayerName.add(fCur.getName());
							arrStrFilePath.add(tclData_bmppath + fCur.getName() + "/" + fCurSon.getName());
						}
					}
				}
			}
			// All files feed one name list, and ReadImgName skips names already in it, so a shared
			// image is decoded once.
			for (int i = 0; i < arrExtraBmpLayerName.size(); i++) ReadImgName(arrExtraBmpLayerName.get(i), arrStrFilePath.get(i), nWidth, arrImgName);
			// 실제로 이미지를 비트맵에 적재
			Util.Log2("BMP load start...");
			int nBmp=0;
			for (int i = 0; i < arrImgName.size(); i++) {
				Bitmap bitmap = null;
				String imgFullPath = arrImgName.get(i);
				// Names built by ReadImgName as "C:" + directory + "/customImg/" + file have ':'
				// at index 1. For example, "C:A.V/customImg/x.png" loads
				// TwoWay/A.V/customImg/x.png after the two-character prefix is dropped.
				if (imgFullPath.charAt(1) != ':') {
					bitmap = BitmapFactory.decodeFile(tclData_bmppath_multi + imgFullPath, TCCore.GetBitmapOption());
				} else {
					bitmap = BitmapFactory.decodeFile(tclData_bmppath + imgFullPath.substring(2), TCCore.GetBitmapOption());
				}
				// A file that fails to decode is only logged and is not registered with the app.
				if (bitmap != null){
					nBmp++;
					app.addBitmap(imgFullPath, bitmap);
				}else {
					Util.Log2(imgFullPath+" bm = null");
				}
			}
			Util.Log2("BMP load done... bm_cnt="+nBmp);
		} catch (Exception e) {
			e.printStackTrace();
			Util.Log2("Exception" + e);
		}
		Util.Log2("***** LoadImagesOfTheDatFile done...");
	}
	/**
	 * Finds image file names by scanning the raw bytes of one data file rather than parsing its
	 * structure. Each name found is added to arrImgName once. nWidth 1 skips names with ':' as
	 * second character, 2 skips all others, and any other value keeps both.
	 */
	public void ReadImgName(String strVfdName, String strFilePath, int nWidth, ArrayList<String> arrImgName) throws Exception {
		try {
			Util.Log2("***** ReadImgName strVfdName=" + strVfdName);
			Util.Log2("***** ReadImgName strFilePath=" + strFilePath);
			int nRead = 0;
			// This local handle shadows the field ts, so the parser's own file state is untouched.
			RandomAccessFileEX ts = new RandomAccessFileEX(strFilePath, "r");
			byte[] buffer;
			try {
				ts.mark(0);
				Util.Log3("");
				int nTotalData = (int) ts.length();
				// The 64 extra zero bytes let the look-ahead checks at i + 3 and j + 1 run past
				// the last data byte without leaving the array.
				buffer = new byte[nTotalData + 64];
				Util.Log3("try read len=" + nTotalData);
				nRead = ts.read(buffer, 0, nTotalData);
			} finally {
				ts.close();
			}
			Util.Log3("fin read len=" + nRead);
			// An empty or unreadable file adds nothing.
			if (nRead <= 0) return;
			int findcount = 0;
			int actualcount = 0;
			// The scan starts past the first 32 bytes, which are not searched for names.
			int offset = 32;
			for (int i = offset; i < nRead; i++) {
				// A run of four zero bytes cannot start a name, so the whole group is skipped at
				// once.
				if (buffer[i] == 0 && buffer[i + 1] == 0 && buffer[i + 2] == 0 && buffer[i + 3] == 0) {
					i += 3;
					continue;
				}
				// A candidate name is a printable ASCII byte preceded by two zero bytes, the tail
				// of a little-endian length field.
				if (buffer[i] >= 0x20 && buffer[i] <= 0x7E && buffer[i - 2] == 0 && buffer[i - 1] == 0) {
					int nameOffset = i;
					int j;
					ext_continue:
					for (j = nameOffset + 1; j < nRead; j++) {
						// A non-printable byte ends the candidate without a match, and scanning
						// resumes after it.
						if( buffer[j] < 0x20 || buffer[j] > 0x7E) {
							i = j + 1;
							break ext_continue;
						}
						if (buffer[j] == '.') {
							// Only a dot followed by 'p', 'j' or 'g' is accepted as an image
							// extension; other dots are passed over.
							if (buffer[j + 1] == 'p' || buffer[j + 1] == 'j' || buffer[j + 1] == 'g') {
								// extension starting with p, j or g
								byte len = buffer[nameOffset - 4];
								// The length is taken from the byte four positions before the
								// name, which in the layout LoadGraphicObj reads is the low byte
								// of the name's 4-byte length. A trailing zero counted in that
								// length is dropped, so 10 bytes "a/pic.png" plus a NUL give 9.
								if (buffer[nameOffset + len - 1] == 0) len--;
								// Filtered names are still skipped over as a whole, so their
								// characters are not scanned again as new candidates.
								if ( (nWidth==1 && buffer[nameOffset+1]==':') || (nWidth==2 && buffer[nameOffset+1]!=':')) {
									i = nameOffset + len + 1;
									break ext_continue;
								}
								// ISO-8859-1 maps each byte to one char, so the string length
								// equals len.
								String bmpName = new String(buffer, nameOffset, len, "ISO-8859-1");
								// A name like "C:pic.png" is rewritten to "C:" + directory +
								// "/customImg/pic.png", giving each data directory its own custom
								// image folder.
								if (buffer[nameOffset + 1] == ':') {
									String tmpMultiBmp = "C:" + strVfdName + "/customImg/" + bmpName.substring(2);
									bmpName = tmpMultiBmp;
								}
								if (!arrImgName.contains(bmpName)) {
									arrImgName.add(bmpName);
									actualcount++;
								}
								// Scanning resumes just past the name, and findcount counts
								// duplicates too, while actualcount counts only new names.
								i = nameOffset + len + 1;
								findcount++;
								break ext_continue;
							}
						}
					}
				}
			}
			Util.Log2("** found count=" + findcount + " actual count=" + actualcount);
		} catch (Exception e) {
			Util.Log2("Exception: " + e.getMessage());
		}
	}
	/**
	 * Copies the whole file into fileBuffer and rewinds ts to its mark at offset 0. If ts is not
	 * yet open, it first opens strFilePath. Errors are logged and rethrown.
	 */
	public void ts_file_dump(String strFilePath) throws Exception {
		Util.Log2("ts_file_dump - S");
		fileBuffer = null;
		fileCursor = 0;
		fileLen = 0;
		try {
			// Init opens ts before calling, so this branch runs only when the method is called
			// with no file already open.
			if (ts == null) {
				Util.Log3("");
				if(TCCore.MODEL.bIsURCModel) {
					Process p = Runtime.getRuntime().exec(" chmod 777 " + strFilePath);
				}
				Util.Log3("");
				ts = new RandomAccessFileEX(strFilePath, "r");
				ts.mark(0);
				Util.Log3("");
			}
			fileLen = 96789;
			fileLen = (int) ts.length();
			// 64 spare bytes beyond the file's length stay zero, so a read that runs up to 64
			// bytes past the end returns zeros instead of failing.
			fileBuffer = new byte[fileLen + 64];
			Util.Log2("try read len=" + fileLen);
			int nRead = ts.read(fileBuffer, 0, fileLen);
			Util.Log2("fin read len=" + nRead);
			// fileLen becomes the count actually read, which bounds ts_remaining.
			fileLen = nRead;
			// Rewinds to the mark set at offset 0, leaving ts where Init's later calls expect it.
			ts.reset();
		} catch (Exception e) {
			Util.Log2("Exception Message : " + e.getMessage());
			e.printStackTrace();
			throw (e);
		}
		Util.Log2("ts_file_dump - E");
	}
	/**
	 * Current absolute read offset, used by the loaders to remember where an object starts before
	 * jumping past it.
	 */
	public long ts_getPosition() throws IOException {
		long nRet=0;
		if (bUseFileDump) {
			nRet=fileCursor;
		}else{
			nRet=ts.getPosition();
		}
		return nRet;
	}
	/**
	 * In memory mode, copies byteCount bytes from fileCursor + byteOffset into buffer starting at
	 * index 0 and advances the cursor by both values. Callers here always pass 0 as byteOffset. A
	 * copy beyond the buffer end throws and is rethrown.
	 */
	public int ts_read(byte[] buffer, int byteOffset, int byteCount) throws Exception  {
		int nRead = 0;
		if (bUseFileDump) {
			try {
				// The copy fails before the cursor moves, so a failed read leaves the position
				// unchanged.
				System.arraycopy(fileBuffer, fileCursor + byteOffset, buffer, 0, byteCount);
			}catch(Exception e){
				Util.Log2("Exception Message : " + e.getMessage());
				e.printStackTrace();
				throw (e);
			}
			fileCursor += byteOffset;
			fileCursor += byteCount;
			nRead = byteCount;
		}else{
			nRead = ts.read(buffer,byteOffset,byteCount);
		}
		return nRead;
	}
	/**
	 * Returns the new cursor in memory mode but the number of skipped bytes in file mode; callers
	 * here ignore the result.
	 */
	public long ts_skip(long byteCount) throws IOException {
		long nSkip = 0;
		if (bUseFileDump) {
			fileCursor += (int)byteCount;
			nSkip=fileCursor;
		}else{
			nSkip=ts.skip(byteCount);
		}
		return nSkip;
	}
	/**
	 * Bytes left after the read position, never negative and clamped to the int range.
	 */
	private int ts_remaining() throws IOException {
		long nRemain;
		if (bUseFileDump) {
			nRemain = (long)fileLen - fileCursor;
		}else{
			nRemain = ts.length() - ts.getPosition();
		}
		if (nRemain < 0) return 0;
		return (int)Math.min(Integer.MAX_VALUE, nRemain);
	}
	/**
	 * Rejects a count that is negative or larger than the bytes left, since each counted item
	 * takes at least one byte. With 4 bytes remaining, a count of 10 throws IOException before any
	 * array is sized from it.
	 */
	private int ts_checkCount(int nCount) throws IOException {
		if (nCount < 0 || nCount > ts_remaining()) {
			throw new IOException("invalid object count: " + nCount);
		}
		return nCount;
	}
	/**
	 * A no-op in memory mode, where ts_reset always returns to offset 0.
	 */
	public void ts_mark(int readlimit) throws IOException {
		if (bUseFileDump) {
		}else{
			ts.mark(readlimit);
		}
	}
	/**
	 * Back to offset 0 in memory mode, so ts_reset followed by ts_skip(n) is a seek to absolute
	 * offset n, the idiom every loader uses.
	 */
	public void ts_reset() throws IOException {
		if (bUseFileDump) {
			fileCursor=0;
		}else{
			ts.reset();
		}
	}
	/**
	 * Exercises skip, reset and read on the current source and logs the position and two sample
	 * bytes after each step, then rewinds to offset 0.
	 */
	public void ts_test() throws Exception {
		long nSkip;
		int nRead;
		byte[] buffer = new byte[512];
		// test code begin /////////////////////////////
		Util.Log3("ps="+ts_getPosition());
		nSkip=ts_skip(500);
		Util.Log3("ps="+ts_getPosition());
		ts_reset();
		nRead=ts_read(buffer, 0, 512);
		Util.Log3("read len="+nRead);
		Util.Log3("v1="+String.format("0x%02X",buffer[0])+" v2="+String.format("0x%02X",buffer[256]));
		nRead=ts_read(buffer, 0, 256*2);
		Util.Log3("v1="+String.format("0x%02X",buffer[0])+" v2="+String.format("0x%02X",buffer[256]));
		nSkip=ts_skip(256);
		nRead=ts_read(buffer, 0, 256*2);
		Util.Log3("v1="+String.format("0x%02X",buffer[0])+" v2="+String.format("0x%02X",buffer[256]));
		ts_reset();
		nSkip=ts_skip(256);
		nRead=ts_read(buffer, 0, 256*2);
		Util.Log3("v1="+String.format("0x%02X",buffer[0])+" v2="+String.format("0x%02X",buffer[256]));
		ts_reset();
		// test code end /////////////////////////////
	}
	// DEVICE LEVEL TABLE
	public boolean LoadDeviceObj(int nDeviceType, int nStartAddress) {

		// Loads one device from the object at nStartAddress: its name, its page table and then
		// each page's layers and widgets. nDeviceType indexes the header's per-device type array.
		// LoadPageTable returns true on every path, so this returns true, and exceptions are
		// printed and swallowed.
		Util.Log("TCLDBParser::Init() : LoadDeviceObj() - start");
		Util.ParsingLog("72 [LoadDeviceObj] Start");
		boolean bResult = true;
		int i = 0;

		try {
			Util.Log3("");
			ts_reset();
			// Absolute seek to the device object, independent of where earlier reads stopped.
			ts_skip(nStartAddress);
			Util.Log3("");

			// Device object layout: 4-byte object size, 1-byte name length, then the name.
			arDeviceObj = new TCLMap.TCL_Device_Obj();
			arDeviceObj.dwBytesOfObj = ReadNumber(4);
			arDeviceObj.byDeviceNameLen = ReadNumber(1);
			arDeviceObj.pszDeviceName = ReadString(arDeviceObj.byDeviceNameLen);
			Util.LogPrint(arDeviceObj);

			device = new TCLMap.DeviceData();
			device.strDeviceName = arDeviceObj.pszDeviceName;
			// Every page and widget of this device inherits this type.
			device.nDeviceType = arFileHeader.btDeviceType[nDeviceType];

			Util.Log("TCLDBParser::Init() : LoadDeviceObj() - 1");

			// Reads every page header first and records the layer addresses; the widgets are
			// loaded in the loop below.
			bResult = LoadPageTable();
			if (!bResult) return false;

			Util.Log("TCLDBParser::Init() : **** m_pArrTCLPage.size() = " + m_pArrTCLPage.size());

			// Page i in m_pArrTCLPage and device.arrPage come from the same page header, because
			// LoadPageObj adds to both.
			for (i = 0; i < m_pArrTCLPage.size(); i++) {
				TCLMap.CTCLPageData pTCLPage = m_pArrTCLPage.get(i);
				Util.Log(String.format("TCLDBParser::Init() : *** %d th Page *******************************", (i + 1)));


				// curPage must be set before LoadPage, because the layer and widget loaders append
				// to it.
				curPage = device.arrPage.get(i);
				LoadPage(pTCLPage);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.ParsingLog("96 [LoadDeviceObj] End");
		Util.Log("TCLDBParser::Init() : LoadDeviceObj() - end");

		// Widget failures inside pages are not reported here; the device is added to arrDevice
		// regardless.
		return true;
	}

	// PAGE LEVEL TABLE
	public boolean LoadPageTable() {
		// Reads the page table that follows the device name: table size, page count, then each
		// page object in sequence. Pages are appended to m_pArrTCLPage and device.arrPage.
		Util.ParsingLog("102 [LoadPageTable] Start");
		boolean bResult = false;

		try {
			TCLMap.TCL_Page_Table tablePage = new TCLMap.TCL_Page_Table();
			tablePage.dwBytesOfTable = ReadNumber(4);
			tablePage.dwNumOfObj = ReadNumber(4);
			Util.ParsingLog("103 [LoadPageTable] tablePage.dwNumOfObj : " + tablePage.dwNumOfObj);

			if(tablePage.dwNumOfObj > 100) tablePage.dwNumOfObj = 100;	// at most 100 pages

			Util.LogPrint(tablePage);
			// Set after the cap, so nPageNum never exceeds 100.
			device.nPageNum = (int)tablePage.dwNumOfObj;

			for (int j = 0; j < tablePage.dwNumOfObj; j++) {
				// Reads the page's size and rewinds, so LoadPageObj starts at the size field
				// itself.
				long currentPos = ts_getPosition();
				tablePage.objPage.dwBytesOfObj = ReadNumber(4);
				ts_reset();
				ts_skip(currentPos);

				TCLMap.CTCLPageData pPage = new TCLMap.CTCLPageData();
				// Pages are read back to back: each LoadPageObj leaves the cursor just after the
				// page's last layer table, where the next page starts.
				bResult = LoadPageObj(pPage);
				if (bResult) {
					m_pArrTCLPage.add(pPage);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.ParsingLog("130 [LoadPageTable] End");
		return true;
	}

	// NAVIGATION PAGE
	public boolean LoadPageObj(TCLMap.CTCLPageData pPage) {

		// Reads one page header: size, name, an optional link page, the layer count and a table
		// per layer. Instead of parsing the layers, it records each layer table's absolute address
		// in pPage.m_addrLayer and jumps over it. It then adds a PageData for the page to the
		// current device.
		Util.ParsingLog("136 [LoadPageObj] Start!");

		boolean bResult = true;
		TCLMap.TCL_Page_Obj objPage = new TCLMap.TCL_Page_Obj();

		try {

			objPage.dwBytesOfObj = ReadNumber(4);
			objPage.byPageNameLen = ReadNumber(1);
			objPage.pszPageName = ReadString(objPage.byPageNameLen);
			// -1 means no linked page; only two-orientation files store a 4-byte link index.
			objPage.nLinkPage = -1;

			if (m_b2Orientation) {
				objPage.nLinkPage = ReadNumber(4);
			}

			objPage.byNumOfLayer = ReadNumber(4);
			Util.ParsingLog("134 [LoadPageObj] byNumOfLayer:"+objPage.byNumOfLayer);

			// Guards the array allocation below against a corrupt count; an invalid count throws
			// and the page is left without a PageData.
			ts_checkCount(objPage.byNumOfLayer);
			pPage.m_addrLayer = new long[objPage.byNumOfLayer];

			for (int i = 0; i < objPage.byNumOfLayer; i++) {
				// Each layer table starts with its 4-byte size; the recorded address points at
				// that size field.
				long currentPos = ts_getPosition();
				objPage.objLayer.dwBytesOfTable = ReadNumber(4);
				// A table size of 0 leaves the address at 0 and does not jump, so the next layer
				// is read right after those 4 bytes.
				if (objPage.objLayer.dwBytesOfTable > 0) {
					ts_reset();
					ts_skip(currentPos);

					pPage.m_addrLayer[i] = currentPos;

					ts_reset();
					// The size excludes its own 4-byte field. A layer at 1000 with size 200 puts
					// the next layer at 1204.
					ts_skip( (currentPos + objPage.objLayer.dwBytesOfTable) + 4);
				}
			}
			Util.LogPrint(objPage);

			// The link page and layer count are copied so the model keeps the page's pairing with
			// the other orientation.
			TCLMap.PageData devPage=new TCLMap.PageData();
			devPage.strPageName=objPage.pszPageName;
			devPage.nDeviceType=device.nDeviceType;
			devPage.nLinkPage=objPage.nLinkPage;
			devPage.nLayerNum=objPage.byNumOfLayer;
			device.arrPage.add(devPage);
			pPage.m_strPageName=objPage.pszPageName;
			objPage.pszPageName=null;


		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.ParsingLog("167 [LoadPageObj] End");
		return bResult;
	}


	// PAGE LEVEL OBJECT
	public boolean LoadPage(TCLMap.CTCLPageData pPage) {
		// Loads the widgets of a page's first two layers; any further recorded layers are not
		// read. A page with fewer than two layer addresses throws here, which is printed, and the
		// method still returns true.
		Util.ParsingLog("172 [LoadPage] Start");
		boolean bResult = false;

		try {
			// LoadButtonTable returns true on every path, so the failure branch below is not
			// reached.
			bResult = LoadButtonTable(pPage.m_addrLayer[0], pPage.m_addrLayer[1], pPage.m_strPageName);

			if (!bResult) {
				Util.ParsingLog("799 [LoadPage] Load Page Table Fail!");
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.ParsingLog("85 [LoadPage] End");

		return true;
	}

	/**
	 * Reads the widget tables of two layers at absolute addresses. Each becomes a LayerData on
	 * curPage, and each object becomes a widget in that layer. Both layers are parsed by the same
	 * steps in sequence.
	 */
	public boolean LoadButtonTable(long addrLayer1, long addrLayer2, String m_strPageName) {
		Util.ParsingLog("72 [LoadButtonTable] Start "+ "addrLayer1 : "+addrLayer1+" addrLayer2 : "+addrLayer2);
		boolean bResult = false;

		try {
			/////////////////////////////////////////////////////////////////////
			// 1st layer
			/////////////////////////////////////////////////////////////////////
			TCLMap.TCL_Layer_Obj tableLayer1 = new TCLMap.TCL_Layer_Obj();

			// Absolute seek to the first layer table; earlier reads may have stopped anywhere.
			ts_reset();
			ts_skip(addrLayer1);

			tableLayer1.dwBytesOfTable = ReadNumber(4);
			tableLayer1.dwNumOfObj = ReadNumber(4);

			if(tableLayer1.dwNumOfObj > 300) tableLayer1.dwNumOfObj = 300;	// at most 300 widgets per layer

			Util.LogPrint(tableLayer1);

			// currlayer must point at the new layer before its objects load, because each widget
			// loader appends to currlayer.
			TCLMap.LayerData newlayer1 = new TCLMap.LayerData();
			newlayer1.nWidgetNum = (int)tableLayer1.dwNumOfObj;
			curPage.arrLayer.add(newlayer1);
			currlayer = newlayer1;

			for (int j = 0; j < tableLayer1.dwNumOfObj; j++) {
				// Peeks at the object's size and rewinds so LoadButtonObj reads the full object
				// from its start.
				long currentPos = ts_getPosition();
				tableLayer1.objButton.dwBytesOfObj = ReadNumber(4);
				ts_reset();
				ts_skip(currentPos);

				TCLMap.CTCLButtonData pBtnData = new TCLMap.CTCLButtonData();
				bResult = LoadButtonObj(pBtnData);
				if (bResult) {
					pBtnData.m_strPageName = m_strPageName;
					m_pArrTCLPageBtn.add(pBtnData);
				}
				ts_reset();
				// Jumps to the next object by its declared size plus the 4-byte size field. Object
				// types that read nothing beyond their header (35 and 5) are skipped this way, and
				// a loader that stops early does not shift later objects.
				ts_skip( (currentPos + tableLayer1.objButton.dwBytesOfObj) + 4);
			}


			/////////////////////////////////////////////////////////////////////
			// 2nd layer
			/////////////////////////////////////////////////////////////////////
			TCLMap.TCL_Layer_Obj tableLayer2 = new TCLMap.TCL_Layer_Obj();

			// The second layer starts at its own recorded address, not where the first layer's
			// objects ended.
			ts_reset();
			ts_skip(addrLayer2);

			tableLayer2.dwBytesOfTable = ReadNumber(4);
			tableLayer2.dwNumOfObj = ReadNumber(4);

			if(tableLayer2.dwNumOfObj > 300) tableLayer2.dwNumOfObj = 300;	// at most 300 widgets per layer

			Util.LogPrint(tableLayer2);

			TCLMap.LayerData newlayer2 = new TCLMap.LayerData();
			newlayer2.nWidgetNum = (int)tableLayer2.dwNumOfObj;
			curPage.arrLayer.add(newlayer2);
			currlayer = newlayer2;

			for (int j = 0; j < tableLayer2.dwNumOfObj; j++) {
				long currentPos = ts_getPosition();
				tableLayer2.objButton.dwBytesOfObj = ReadNumber(4);
				ts_reset();
				ts_skip(currentPos);

				TCLMap.CTCLButtonData pBtnData = new TCLMap.CTCLButtonData();
				bResult = LoadButtonObj(pBtnData);
				if (bResult) {
					pBtnData.m_strPageName = m_strPageName;
					m_pArrTCLPageBtn.add(pBtnData);
				}
				ts_reset();
				ts_skip( (currentPos + tableLayer2.objButton.dwBytesOfObj) + 4);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.ParsingLog("85 [LoadButtonTable] End");
		return true;
	}

	// GRAPHIC OBJECT
	public boolean LoadButtonObj(TCLMap.CTCLButtonData pBtnData) {
		// Reads one widget header — object size, 4-byte id length, id and 1-byte type — and
		// dispatches on the type to the matching body loader. Exceptions are printed and the
		// result is true.
		nObjCnt++;
		Util.ParsingLog("85 [LoadButtonObj] Start" + pBtnData.m_szButtonID);
		boolean bResult = true;
		TCLMap.TCL_Button_Obj objButton = new TCLMap.TCL_Button_Obj();

		try {
			objButton.dwBytesOfObj = ReadNumber(4);
			objButton.dwButtonIDLen = ReadNumber(4);
			objButton.pszButtonID = ReadString(objButton.dwButtonIDLen);
			objButton.byType = ReadNumber(1);
			Util.LogPrint(objButton);

			// currwidget carries the id, type and page name to the body loader called below.
			currwidget= new TCLMap.WidgetComData();
			currwidget.strId=objButton.pszButtonID;
			currwidget.nType=objButton.byType;
			currwidget.strPageId=curPage.strPageName;

			pBtnData.m_szButtonID = objButton.pszButtonID;
			pBtnData.m_byType = objButton.byType;

			Util.ParsingLog("254 [LoadButtonObj] ButtonType:"+objButton.byType);

			// Type codes: 0 and 3 normal buttons; 1, 2, 16, 17 and 18 etc objects; 4 multistate; 6
			// list; 7 scroll bar; 8 and 9 slider or progress; 10 gesture; 11 hybrid slider. Other
			// codes read no body and add no widget.
			switch (objButton.byType) {
			case 0:
				Util.Log3("nobj");
				LoadNormalObj(objButton.pszButtonID);
				break;
			case 3:
				Util.Log3("4btn");
				LoadNormalObj(objButton.pszButtonID);
				break;
			case 1:
				Util.Log3("img");
				LoadEtcObj(objButton.pszButtonID);
				break;
			case 2:
				Util.Log3("txt");
				LoadEtcObj(objButton.pszButtonID);
				break;
			case 6:
				Util.Log3("list");
				LoadListObj(objButton.pszButtonID);
				break;
			case 7:
				Util.Log3("sbar");
				LoadScrollObj(objButton.pszButtonID);
				break;
			case 8:
				Util.Log3("slid");
				LoadSliderProgObj(objButton.pszButtonID);
				break;
			case 9:
				Util.Log3("prgs");
				LoadSliderProgObj(objButton.pszButtonID);
				break;
			case 11:
				Util.Log3("slid_prgs_hybrid");
				LoadSliderProgHybridObj(objButton.pszButtonID);
				break;
			case 10:
				Util.Log3("gstr");
				LoadGestureObj(objButton.pszButtonID);
				break;
			case 4:
				Util.Log3("mbtn");
				LoadMultiStateObj(objButton.pszButtonID);
				break;
			case 16:
				Util.Log3("rind");
				LoadEtcObj(objButton.pszButtonID);
				break;
			case 17:
				Util.Log3("bind");
				LoadEtcObj(objButton.pszButtonID);
				break;
			case 18:
				Util.Log3("nind");
				LoadEtcObj(objButton.pszButtonID);
				break;
			// Types 35 and 5 read nothing more; LoadButtonTable's size jump skips their body.
			case 35:
				Util.Log3("pviw");
				break;
			case 5:
				Util.Log3("chk");
				break;
			}
			Util.Log3("");

		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.ParsingLog("85 [LoadButtonObj] End");
		return bResult;
	}


	// NORMAL OBJECT LOAD
	public boolean LoadNormalObj(String pszButtonID) {
		// Reads a normal button: rectangle, image flags, four graphic states and sub-items. It
		// adds a ButtonData to currlayer and the raw record to m_pArrTCLNormal. A null id returns
		// before reading anything, leaving the cursor at the body start.
		Util.ParsingLog("85 [LoadNormalObj] Start szButtonID:"+pszButtonID);
		if (pszButtonID == null){
			return true;
		}
		TCLMap.TCL_Normal_Obj objNormal = new TCLMap.TCL_Normal_Obj();
		TCLMap.CTCLNormalData pNormalData = new TCLMap.CTCLNormalData();

		try {

			// Body layout: 4-byte size, left, top, right, bottom, then 1-byte gif type and 1-byte
			// invert flag.
			objNormal.dwBytesOfObj = ReadNumber(4);
			objNormal.rcButtonPos.left = ReadNumber(4);
			objNormal.rcButtonPos.top = ReadNumber(4);
			objNormal.rcButtonPos.right = ReadNumber(4);
			objNormal.rcButtonPos.bottom = ReadNumber(4);

			objNormal.byGifType = ReadNumber(1);
			objNormal.byIsInvert = ReadNumber(1);

			pNormalData.pszButtonID = pszButtonID;
			pNormalData.rcButtonPos.left = objNormal.rcButtonPos.left;
			pNormalData.rcButtonPos.top = objNormal.rcButtonPos.top;
			pNormalData.rcButtonPos.right = objNormal.rcButtonPos.right;
			pNormalData.rcButtonPos.bottom = objNormal.rcButtonPos.bottom;

			pNormalData.byGifType = objNormal.byGifType;
			pNormalData.byIsInvert = objNormal.byIsInvert;

			// States follow in fixed order: normal, pressed, disabled, selected.
			LoadGraphicObj(pNormalData.objNormal);
			LoadGraphicObj(pNormalData.objPressed);
			LoadGraphicObj(pNormalData.objDisable);
			LoadGraphicObj(pNormalData.objSelected);

			// The item count comes after the four states; each item is a full item object read by
			// LoadButtonItemObj.
			objNormal.nNumOfButton = ReadNumber(4);
			ts_checkCount(objNormal.nNumOfButton);

			// The widget is added to the layer before its fields are filled, so it is in the layer
			// even if a later read throws.
			ButtonData btn=new ButtonData();
			currlayer.arrWidget.add(btn);
			btn.strId=currwidget.strId;
			btn.nType=currwidget.nType;
			btn.pos.left=objNormal.rcButtonPos.left;
			btn.pos.top=objNormal.rcButtonPos.top;
			btn.pos.right=objNormal.rcButtonPos.right;
			btn.pos.bottom=objNormal.rcButtonPos.bottom;
			btn.strPageId=currwidget.strPageId;
			btn.nBgImgType=pNormalData.byGifType;
			btn.bIsBgInvert=pNormalData.byIsInvert==1;

			// Background type: 2 when the normal state hides its background, else 0 when it names
			// an image, else 1 (plain colour).
			if(pNormalData.objNormal.byBackHide==1){
				btn.nBgType=2;
			}else if(pNormalData.objNormal.pszBackImgName.length()>0){
				btn.nBgType=0;
			}else{
				btn.nBgType=1;
			}

			// Only the normal and pressed images and colours are copied here; list rows copy all
			// four.
			btn.arrBgImg.add(pNormalData.objNormal.pszBackImgName);
			btn.arrBgImg.add(pNormalData.objPressed.pszBackImgName);
			btn.arrBgColor[0]=pNormalData.objNormal.colBack;
			btn.arrBgColor[1]=pNormalData.objPressed.colBack;

			// Text 0 is the button's own text placed in the button rectangle; each sub-item adds
			// one more text in its own rectangle.
			TCLMap.TEXT txtTmp= SetTextInfo(objNormal.rcButtonPos, pNormalData.objNormal);
			btn.arrText.add(txtTmp);

			// The item objects are shared with pNormalData's items, not copied.
			for (int i = 0; i < objNormal.nNumOfButton; i++) {
				objNormal.objItem = new TCLMap.TCL_Item_Obj();
				LoadButtonItemObj(objNormal.objItem);

				TCLMap.CTCLItemData pBtnItem = new TCLMap.CTCLItemData();
				pBtnItem.rcButtonPos.left = objNormal.objItem.rcButtonPos.left;
				pBtnItem.rcButtonPos.top = objNormal.objItem.rcButtonPos.top;
				pBtnItem.rcButtonPos.right = objNormal.objItem.rcButtonPos.right;
				pBtnItem.rcButtonPos.bottom = objNormal.objItem.rcButtonPos.bottom;

				pBtnItem.byGifType = objNormal.objItem.byGifType;
				pBtnItem.byIsInvert = objNormal.objItem.byIsInvert;

				pBtnItem.objNormal = objNormal.objItem.objNormal;
				pBtnItem.objPressed = objNormal.objItem.objPressed;
				pBtnItem.objDisable = objNormal.objItem.objDisable;
				pBtnItem.objSelected = objNormal.objItem.objSelected;

				pNormalData.arrItem.add(pBtnItem);

				{
					TCLMap.TEXT txtItem= SetTextInfo(objNormal.objItem.rcButtonPos, objNormal.objItem.objNormal);
					btn.arrText.add(txtItem);
				}
			}

			// The raw record is stored only when every read above completed without throwing.
			m_pArrTCLNormal.add(pNormalData);

		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.ParsingLog("85 [LoadNormalObj] End");
		return true;
	}
	/**
	 * Builds a TEXT from a graphic state's text, attribute format, colour, alignment and font,
	 * placed in RectPos. Every font field is also copied into text.font.
	 */
	private TCLMap.TEXT SetTextInfo(TCLMap.TCLRect RectPos, TCLMap.TCL_Graphic_Obj objGraphic) {
		TCLMap.TEXT text=new TCLMap.TEXT();
		text.strText=objGraphic.pszText;
		text.pos.left=RectPos.left;
		text.pos.top=RectPos.top;
		text.pos.right=RectPos.right;
		text.pos.bottom=RectPos.bottom;
		text.nAttrType=objGraphic.byButtonAttrType;
		text.strAttrFmt=objGraphic.pszButtonAttrFmt;
		text.nTextCol=objGraphic.colText;
		// Horizontal: 0 stays 0, 2 stays 2, and any other value becomes 1.
		text.nHAlign=objGraphic.objText.byHorzAlign==0?0:objGraphic.objText.byHorzAlign==2?2:1;
		// Vertical: 1 becomes 0, 2 stays 2, and any other value becomes 1, so 0 maps to 1.
		text.nVAlign=objGraphic.objText.byVertAlign==1?0:objGraphic.objText.byVertAlign==2?2:1;
		text.nLineSpacing=objGraphic.objText.byLineSpacing;
		text.nOffsetX=objGraphic.objText.nOffsetX;
		text.nOffsetY=objGraphic.objText.nOffsetY;
		// Stored height is divided by 10 with integer division, e.g. 245 gives size 24.
		text.nSize=(objGraphic.objText.objFont.dwHeight/10);
		// Weight above 400 counts as bold: 700 is bold, 400 is not.
		text.bIsBold=objGraphic.objText.objFont.dwWeight>400;
		text.bIsItalic=objGraphic.objText.objFont.byItalic==1;
		text.strFontName=objGraphic.objText.objFont.szFaceName;
		text.font.nHeight=objGraphic.objText.objFont.dwHeight;
		text.font.nWidth=objGraphic.objText.objFont.dwWidth;
		text.font.nEscapement=objGraphic.objText.objFont.dwEscapement;
		text.font.nOrientation=objGraphic.objText.objFont.dwOrientation;
		text.font.nWeight=objGraphic.objText.objFont.dwWeight;
		text.font.btItalic=(byte)objGraphic.objText.objFont.byItalic;
		text.font.btUnderline=(byte)objGraphic.objText.objFont.byUnderLine;
		text.font.btStrikeOut=(byte)objGraphic.objText.objFont.byStrikeOut;
		text.font.btCharSet=(byte)objGraphic.objText.objFont.byCharSet;
		text.font.btOutPercision=(byte)objGraphic.objText.objFont.byOutPrecision;
		text.font.btClipPercision=(byte)objGraphic.objText.objFont.byClipPrecision;
		text.font.btQuality=(byte)objGraphic.objText.objFont.byQuality;
		text.font.btPitchAndFamily=(byte)objGraphic.objText.objFont.byPitchAdnFamily;
		text.font.strFaceName=objGraphic.objText.objFont.szFaceName;
		return text;
	}
	/**
	 * Same mapping for a multistate text, which has the same text and font fields but no
	 * background image or colour.
	 */
	private TCLMap.TEXT SetTextInfo(TCLMap.TCLRect RectPos, TCLMap.TCL_MultiStateText_Obj objGraphic) {
		TCLMap.TEXT text=new TCLMap.TEXT();
		text.strText=objGraphic.pszText;
		text.pos.left=RectPos.left;
		text.pos.top=RectPos.top;
		text.pos.right=RectPos.right;
		text.pos.bottom=RectPos.bottom;
		text.nAttrType=objGraphic.byButtonAttrType;
		text.strAttrFmt=objGraphic.pszButtonAttrFmt;
		text.nTextCol=objGraphic.colText;
		text.nHAlign=objGraphic.objText.byHorzAlign==0?0:objGraphic.objText.byHorzAlign==2?2:1;
		text.nVAlign=objGraphic.objText.byVertAlign==1?0:objGraphic.objText.byVertAlign==2?2:1;
		text.nLineSpacing=objGraphic.objText.byLineSpacing;
		text.nOffsetX=objGraphic.objText.nOffsetX;
		text.nOffsetY=objGraphic.objText.nOffsetY;
		text.nSize=(objGraphic.objText.objFont.dwHeight/10);
		text.bIsBold=objGraphic.objText.objFont.dwWeight>400;
		text.bIsItalic=objGraphic.objText.objFont.byItalic==1;
		text.strFontName=objGraphic.objText.objFont.szFaceName;
		text.font.nHeight=objGraphic.objText.objFont.dwHeight;
		text.font.nWidth=objGraphic.objText.objFont.dwWidth;
		text.font.nEscapement=objGraphic.objText.objFont.dwEscapement;
		text.font.nOrientation=objGraphic.objText.objFont.dwOrientation;
		text.font.nWeight=objGraphic.objText.objFont.dwWeight;
		text.font.btItalic=(byte)objGraphic.objText.objFont.byItalic;
		text.font.btUnderline=(byte)objGraphic.objText.objFont.byUnderLine;
		text.font.btStrikeOut=(byte)objGraphic.objText.objFont.byStrikeOut;
		text.font.btCharSet=(byte)objGraphic.objText.objFont.byCharSet;
		text.font.btOutPercision=(byte)objGraphic.objText.objFont.byOutPrecision;
		text.font.btClipPercision=(byte)objGraphic.objText.objFont.byClipPrecision;
		text.font.btQuality=(byte)objGraphic.objText.objFont.byQuality;
		text.font.btPitchAndFamily=(byte)objGraphic.objText.objFont.byPitchAdnFamily;
		text.font.strFaceName=objGraphic.objText.objFont.szFaceName;
		return text;
	}
	/**
	 * Reads one sub-item of a normal button or list row: size, rectangle, gif type, invert flag
	 * and four graphic states in the same order as LoadNormalObj. Exceptions are printed and the
	 * result is true.
	 */
	public boolean LoadButtonItemObj(TCLMap.TCL_Item_Obj objItem) {

		Util.ParsingLog("85 [LoadButtonItemObj] Start");
		try {
			objItem.dwBytesOfObj = ReadNumber(4);
			objItem.rcButtonPos.left = ReadNumber(4);
			objItem.rcButtonPos.top = ReadNumber(4);
			objItem.rcButtonPos.right = ReadNumber(4);
			objItem.rcButtonPos.bottom = ReadNumber(4);

			objItem.byGifType = ReadNumber(1);
			objItem.byIsInvert = ReadNumber(1);

			Util.LogPrint(objItem);

			LoadGraphicObj(objItem.objNormal);
			LoadGraphicObj(objItem.objPressed);
			LoadGraphicObj(objItem.objDisable);
			LoadGraphicObj(objItem.objSelected);

		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.ParsingLog("85 [LoadButtonItemObj] End");
		return true;
	}
	/**
	 * Reads one graphic state in fixed order: size, display flag, text, attribute type and format,
	 * text info, text colour, background hide flag, background image name and background colour.
	 */
	public boolean LoadGraphicObj(TCLMap.TCL_Graphic_Obj objGraphic) {

		Util.ParsingLog("85 [LoadGraphicObj] Start");
		try {
			objGraphic.dwBytesOfObj = ReadNumber(4);
			objGraphic.byIsDisplayText = ReadNumber(1);
			// Text and attribute-format lengths are 1 byte, while the image-name length below is 4
			// bytes.
			objGraphic.byTextLen = ReadNumber(1);

			objGraphic.pszText = ReadString(objGraphic.byTextLen);
			objGraphic.byButtonAttrType = ReadNumber(1);
			objGraphic.byButtonAttrFmtLen = ReadNumber(1);
			objGraphic.pszButtonAttrFmt = ReadString(objGraphic.byButtonAttrFmtLen);

			LoadTextInfoObj(objGraphic.objText);
			objGraphic.colText = ReadNumber(4);
			objGraphic.byBackHide = ReadNumber(1);
			objGraphic.byBackImgLen = ReadNumber(4);
			objGraphic.pszBackImgName = ReadString(objGraphic.byBackImgLen);
			objGraphic.colBack = ReadNumber(4);

			Util.LogPrint(objGraphic);

			// This branch only logs; the object is unchanged.
			if (objGraphic.pszText.equals("text2")){
				Util.ParsingLog("85 [LoadGraphicObj] change text");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.ParsingLog("85 [LoadGraphicObj] End");
		return true;
	}
	/**
	 * Reads alignment, line spacing (1 byte each), the two 4-byte offsets and then the font
	 * object.
	 */
	public boolean LoadTextInfoObj(TCLMap.TCL_TextInfo_Obj objText) {

		Util.ParsingLog("85 [LoadTextInfoObj] Start");
		try {
			objText.byHorzAlign = ReadNumber(1);
			objText.byVertAlign = ReadNumber(1);
			objText.byLineSpacing = ReadNumber(1);
			objText.nOffsetX = ReadNumber(4);
			objText.nOffsetY = ReadNumber(4);

			LoadFontObj(objText.objFont);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.ParsingLog("85 [LoadTextInfoObj] End");
		return true;
	}
	/**
	 * Reads the font: five 4-byte metrics, eight 1-byte flags, then a 1-byte face-name length and
	 * the face name.
	 */
	public boolean LoadFontObj(TCLMap.TCL_Font_Obj objFont) {

		Util.ParsingLog("85 [LoadFontObj] Start");
		try {
			objFont.dwHeight = ReadNumber(4);
			objFont.dwWidth = ReadNumber(4);
			objFont.dwEscapement = ReadNumber(4);
			objFont.dwOrientation = ReadNumber(4);
			objFont.dwWeight = ReadNumber(4);

			objFont.byItalic = ReadNumber(1);
			objFont.byUnderLine = ReadNumber(1);
			objFont.byStrikeOut = ReadNumber(1);
			objFont.byCharSet = ReadNumber(1);
			objFont.byOutPrecision = ReadNumber(1);
			objFont.byClipPrecision = ReadNumber(1);
			objFont.byQuality = ReadNumber(1);
			objFont.byPitchAdnFamily = ReadNumber(1);
			objFont.byFaceNameLen = ReadNumber(1);

			objFont.szFaceName = ReadString(objFont.byFaceNameLen);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.ParsingLog("85 [LoadFontObj] End");
		return true;
	}

	// ETC OBJECT LOAD
	public boolean LoadEtcObj(String pszButtonID) {

		// Reads the body shared by images, texts and the three indicator types. It creates an
		// ImageData for type 1 or a LabelData for type 2. Types 16 to 18 are stored only in
		// m_pArrTCLEtc and add no widget to the layer.
		Util.ParsingLog("85 [LoadEtcObj] Start");
		TCLMap.TCL_Etc_Obj objEtc = new TCLMap.TCL_Etc_Obj();
		TCLMap.CTCLEtcData pEtcData = new TCLMap.CTCLEtcData();

		boolean bScrollable=false;

		try {
			objEtc.dwBytesOfObj = ReadNumber(4);
			objEtc.rcButtonPos.left = ReadNumber(4);
			objEtc.rcButtonPos.top = ReadNumber(4);
			objEtc.rcButtonPos.right = ReadNumber(4);
			objEtc.rcButtonPos.bottom = ReadNumber(4);

			objEtc.byGifType = ReadNumber(1);
			objEtc.byIsInvert = ReadNumber(1);
			pEtcData.pszButtonID = pszButtonID;

			// Only normal and pressed states are stored for these objects.
			LoadGraphicObj(pEtcData.objNormal);
			LoadGraphicObj(pEtcData.objPressed);
			// The mask drops the top nibble used for two-orientation files, so 0x10013000 and
			// 0x00013000 both reach the 0x00013000 threshold.
			if( ((arFileHeader.dwFileVersion & 0xfffffff)>=0x00013000) && (currwidget.nType ==2 /*TEXT*/)){
				// for text widgets a non-zero gif type marks a scrollable text
				if(objEtc.byGifType!=0)
					bScrollable=true;
				if(bScrollable){
					Util.ParsingLog("LoadEtcObj... Text:"+pszButtonID+", bScrollable=true");
				}
			}

			Util.LogPrint(objEtc);

			// An image widget takes its image name from the normal state.
			if(currwidget.nType ==1/*IMAGE*/){
				ImageData img=new ImageData();
				currlayer.arrWidget.add(img);
				img.strId=currwidget.strId;
				img.nType=currwidget.nType;
				img.pos.left=objEtc.rcButtonPos.left;
				img.pos.top=objEtc.rcButtonPos.top;
				img.pos.right=objEtc.rcButtonPos.right;
				img.pos.bottom=objEtc.rcButtonPos.bottom;
				img.strPageId=currwidget.strPageId;
				img.nImgType=objEtc.byGifType;
				img.bIsInvert=objEtc.byIsInvert==1;
				img.strBgImg=pEtcData.objNormal.pszBackImgName;

				// Sixteen text slots: slot 0 holds the normal state's text and the rest start
				// empty.
				for(int ii=0;ii<16;ii++) {
					TCLMap.TEXT txtTmp= SetTextInfo(objEtc.rcButtonPos, pEtcData.objNormal);
					if(ii>0) txtTmp.strText="";
					img.arrText.add(txtTmp);
				}
			}else if(currwidget.nType ==2/*TEXT*/){
				// A label holds one text rather than a list of slots.
				LabelData lbl=new LabelData();
				currlayer.arrWidget.add(lbl);
				lbl.strId=currwidget.strId;
				lbl.nType=currwidget.nType;
				lbl.pos.left=objEtc.rcButtonPos.left;
				lbl.pos.top=objEtc.rcButtonPos.top;
				lbl.pos.right=objEtc.rcButtonPos.right;
				lbl.pos.bottom=objEtc.rcButtonPos.bottom;
				lbl.strPageId=currwidget.strPageId;
				lbl.byIsScrollable=bScrollable;

				TCLMap.TEXT txtTmp = SetTextInfo(objEtc.rcButtonPos, pEtcData.objNormal);
				lbl.text=txtTmp;

			}
			// Added for every etc type, including those that produced no widget.
			m_pArrTCLEtc.add(pEtcData);

		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.ParsingLog("85 [LoadEtcObj] End");
		return true;
	}

	// GESTURE OBJECT LOAD
	public boolean LoadGestureObj(String pszButtonID) {

		// Reads a gesture area, which has a rectangle and image flags but no graphic states, and
		// adds an EtcData with its position to currlayer.
		Util.ParsingLog("85 [LoadGestureObj] Start");
		TCLMap.TCL_Gesture_Obj objGesture = new TCLMap.TCL_Gesture_Obj();
		TCLMap.CTCLGestureData pGestureData = new TCLMap.CTCLGestureData();

		try {
			objGesture.dwBytesOfObj = ReadNumber(4);
			objGesture.rcButtonPos.left = ReadNumber(4);
			objGesture.rcButtonPos.top = ReadNumber(4);
			objGesture.rcButtonPos.right = ReadNumber(4);
			objGesture.rcButtonPos.bottom = ReadNumber(4);

			objGesture.byGifType = ReadNumber(1);
			objGesture.byIsInvert = ReadNumber(1);

			pGestureData.pszButtonID = pszButtonID;
			pGestureData.rcButtonPos.left = objGesture.rcButtonPos.left;
			pGestureData.rcButtonPos.top = objGesture.rcButtonPos.top;
			pGestureData.rcButtonPos.right = objGesture.rcButtonPos.right;
			pGestureData.rcButtonPos.bottom = objGesture.rcButtonPos.bottom;

			pGestureData.byGifType = objGesture.byGifType;
			pGestureData.byIsInvert = objGesture.byIsInvert;

			{
				// The widget keeps only id, type, position and page; the gif and invert flags stay
				// in the raw record.
				EtcData etc = new EtcData();
				currlayer.arrWidget.add(etc);
				etc.strId=currwidget.strId;
				etc.nType=currwidget.nType;
				etc.pos.left=objGesture.rcButtonPos.left;
				etc.pos.top=objGesture.rcButtonPos.top;
				etc.pos.right=objGesture.rcButtonPos.right;
				etc.pos.bottom=objGesture.rcButtonPos.bottom;
				etc.strPageId=currwidget.strPageId;
			}
			m_pArrTCLGesture.add(pGestureData);

		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.ParsingLog("85 [LoadGestureObj] End");
		return true;
	}

	// MULTISTATE OBJECT LOAD
	public boolean LoadMultiStateObj(String pszButtonID) {

		// Reads a multistate button: rectangle, normal and pressed texts, then a list of image
		// pairs, one per state. Each state becomes a ButtonData inside a MultiButtonData added to
		// currlayer.
		Util.ParsingLog("85 [LoadMultiStateObj] Start");
		TCLMap.TCL_MultiState_Obj objMultiState = new TCLMap.TCL_MultiState_Obj();
		TCLMap.CTCLMultiStateData pMultiStateData = new TCLMap.CTCLMultiStateData();

		try {
			objMultiState.dwBytesOfObj = ReadNumber(4);
			objMultiState.rcButtonPos.left = ReadNumber(4);
			objMultiState.rcButtonPos.top = ReadNumber(4);
			objMultiState.rcButtonPos.right = ReadNumber(4);
			objMultiState.rcButtonPos.bottom = ReadNumber(4);

			pMultiStateData.pszButtonID = pszButtonID;
			pMultiStateData.rcButtonPos.left = objMultiState.rcButtonPos.left;
			pMultiStateData.rcButtonPos.top = objMultiState.rcButtonPos.top;
			pMultiStateData.rcButtonPos.right = objMultiState.rcButtonPos.right;
			pMultiStateData.rcButtonPos.bottom = objMultiState.rcButtonPos.bottom;

			// Multistate text objects carry no background image or colour, unlike graphic objects.
			LoadMultiStateTextObj(pMultiStateData.objNormal);
			LoadMultiStateTextObj(pMultiStateData.objPressed);

			// The image count follows the two texts and is bounded by the remaining bytes.
			objMultiState.dwNumOfImage = ReadNumber(4);
			ts_checkCount(objMultiState.dwNumOfImage);

			// Each state is a normal and a pressed image name, read by LoadStateImageObj.
			for (int i = 0; i < objMultiState.dwNumOfImage; i++) {
				TCLMap.TCL_StateImage_Obj objStateImg = new TCLMap.TCL_StateImage_Obj();
				LoadStateImageObj(objStateImg);
				pMultiStateData.arrStateImg.add(objStateImg);
			}

			{
				MultiButtonData mstate = new MultiButtonData();
				currlayer.arrWidget.add(mstate);
				mstate.strId=currwidget.strId;
				mstate.nType=currwidget.nType;
				mstate.pos.left=objMultiState.rcButtonPos.left;
				mstate.pos.top=objMultiState.rcButtonPos.top;
				mstate.pos.right=objMultiState.rcButtonPos.right;
				mstate.pos.bottom=objMultiState.rcButtonPos.bottom;
				mstate.strPageId=currwidget.strPageId;
				// Starts on the first state.
				mstate.nStateIndex=0;
				mstate.nDisplayRowNum=pMultiStateData.arrStateImg.size();


				// One child button per state image pair, so three pairs make three buttons with
				// the same rectangle.
				for(int ii=0;ii<mstate.nDisplayRowNum;ii++){
					ButtonData btn=new ButtonData();
					btn.pos.left=objMultiState.rcButtonPos.left;
					btn.pos.top=objMultiState.rcButtonPos.top;
					btn.pos.right=objMultiState.rcButtonPos.right;
					btn.pos.bottom=objMultiState.rcButtonPos.bottom;
					btn.strPageId=currwidget.strPageId;
					btn.nBgImgType=0;
					btn.bIsBgInvert=false;
					btn.nBgType=0;

					// Child buttons hold two images: index 0 normal and index 1 pressed.
					btn.arrBgImg.add(pMultiStateData.arrStateImg.get(ii).szNormalName);
					btn.arrBgImg.add(pMultiStateData.arrStateImg.get(ii).szPressedName);
					for(int b=0;b<16;b++) {
						TCLMap.TEXT txtTmp= SetTextInfo(objMultiState.rcButtonPos, pMultiStateData.objNormal);
						if(b!=0) txtTmp.strText="";	// only the first keeps its text
						txtTmp.bIsVisible=true;
						btn.arrText.add(txtTmp);
					}
					btn.bIsVisible=true;
					mstate.arrBtn.add(btn);
				}
			}
			m_pArrTCLMultiStat.add(pMultiStateData);

		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.ParsingLog("85 [LoadMultiStateObj] End");
		return true;
	}

	/**
	 * Reads one state's image pair, each as a 4-byte length followed by the name.
	 */
	public boolean LoadStateImageObj(TCLMap.TCL_StateImage_Obj objStateImg) {

		Util.ParsingLog("85 [LoadStateImageObj] Start");
		try {
			objStateImg.dwNormalLen = ReadNumber(4);
			objStateImg.szNormalName = ReadString(objStateImg.dwNormalLen);

			objStateImg.dwPressedLen = ReadNumber(4);
			objStateImg.szPressedName = ReadString(objStateImg.dwPressedLen);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.ParsingLog("85 [LoadStateImageObj] End");
		return true;
	}

	/**
	 * Same leading layout as a graphic object, but it ends after the background hide flag with no
	 * image name or colour.
	 */
	public boolean LoadMultiStateTextObj(TCLMap.TCL_MultiStateText_Obj objMultiStateText) {

		Util.ParsingLog("85 [LoadMultiStateTextObj] Start");
		try {
			objMultiStateText.dwBytesOfObj = ReadNumber(4); // size of multistate text object
			objMultiStateText.byIsDisplayText = ReadNumber(1);
			objMultiStateText.byTextLen = ReadNumber(1); // size of text

			objMultiStateText.pszText = ReadString(objMultiStateText.byTextLen);
			objMultiStateText.byButtonAttrType = ReadNumber(1);
			objMultiStateText.byButtonAttrFmtLen = ReadNumber(1);
			objMultiStateText.pszButtonAttrFmt = ReadString(objMultiStateText.byButtonAttrFmtLen);

			LoadTextInfoObj(objMultiStateText.objText);

			objMultiStateText.colText = ReadNumber(4);

			// The hide flag is the last field, and the next bytes belong to whatever follows this
			// text object.
			objMultiStateText.byBackHide = ReadNumber(1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.ParsingLog("85 [LoadMultiStateTextObj] End");
		return true;
	}

	// LIST OBJECT LOAD
	public boolean LoadListObj(String pszButtonID) {

		// Reads a list: a row count, then one row template per row, each with the normal-button
		// layout. It adds a ListData holding one ButtonData per row to currlayer.
		Util.ParsingLog("85 [LoadListObj] Start");
		TCLMap.TCL_List_Obj objList = new TCLMap.TCL_List_Obj();
		TCLMap.CTCLListData pListData = new TCLMap.CTCLListData();

		try {
			objList.dwBytesOfObj = ReadNumber(4);
			// Checked before rows are read, so an invalid count throws here and the list widget is
			// not added.
			objList.nNumOfRow = ReadNumber(4);
			ts_checkCount(objList.nNumOfRow);
			pListData.pszButtonID = pszButtonID;
			Util.LogPrint(objList);


			{
				ListData lst = new ListData();
				currlayer.arrWidget.add(lst);
				lst.strId=currwidget.strId;
				lst.nType=currwidget.nType;
				lst.strPageId=currwidget.strPageId;
				lst.arrTempBtn = new ArrayList<ButtonData>();
				// Display row count equals the number of row templates stored in the file.
				lst.nDisplayRowNum=objList.nNumOfRow;

				for (int i = 0; i < objList.nNumOfRow; i++) {	// create list item with config data
					TCLMap.CTCLNormalData pNormalData = new TCLMap.CTCLNormalData();
					// Row data is read into a fresh record; no separate widget id is read for a
					// row.
					LoadListRow(pNormalData);

					ButtonData btn=new ButtonData();
					btn.pos.left=pNormalData.rcButtonPos.left;
					btn.pos.top=pNormalData.rcButtonPos.top;
					btn.pos.right=pNormalData.rcButtonPos.right;
					btn.pos.bottom=pNormalData.rcButtonPos.bottom;
					btn.strPageId=currwidget.strPageId;
					btn.nBgImgType=pNormalData.byGifType;
					btn.bIsBgInvert=pNormalData.byIsInvert==1;
					btn.bIsListRow=true;

					if(pNormalData.objNormal.byBackHide==1){
						btn.nBgType=2;
					}else if(pNormalData.objNormal.pszBackImgName.length()>0){
						btn.nBgType=0;
					}else{
						btn.nBgType=1;
					}

					// Rows keep all four state images and colours at indexes 0 to 3.
					btn.arrBgImg.add(pNormalData.objNormal.pszBackImgName);
					btn.arrBgImg.add(pNormalData.objPressed.pszBackImgName);
					btn.arrBgImg.add(pNormalData.objDisable.pszBackImgName);
					btn.arrBgImg.add(pNormalData.objSelected.pszBackImgName);
					btn.arrBgColor[0]=pNormalData.objNormal.colBack;
					btn.arrBgColor[1]=pNormalData.objPressed.colBack;
					btn.arrBgColor[2]=pNormalData.objDisable.colBack;
					btn.arrBgColor[3]=pNormalData.objSelected.colBack;

					TCLMap.TEXT txtTmp= SetTextInfo(pNormalData.rcButtonPos, pNormalData.objNormal);
					btn.arrText.add(txtTmp);

					// Text 0 is the row's own text, followed by one text per sub-item.
					for(int k=0;k<pNormalData.arrItem.size();k++) {
						TCLMap.TEXT txtTmp1=new TCLMap.TEXT();
						txtTmp1= SetTextInfo(pNormalData.arrItem.get(k).rcButtonPos, pNormalData.arrItem.get(k).objNormal);
						btn.arrText.add(txtTmp1);
					}
					lst.arrTempBtn.add(btn);
					pListData.arrNormal.add(pNormalData);
				}
				// Horizontal when the first two rows share a top edge: tops 0 and 0 mean
				// horizontal, 0 and 50 mean vertical. A single row stays vertical.
				if((lst.arrTempBtn.size()>1) && (lst.arrTempBtn.get(0).pos.top==lst.arrTempBtn.get(1).pos.top)){
					lst.bIsHorz=true;
				}
			}
			m_pArrTCLList.add(pListData);

		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.ParsingLog("85 [LoadListObj] End");
		return true;
	}

	/**
	 * Reads a scroll bar: rectangle, the id of the list it controls, scroll and state types, and
	 * background and thumb image names. It adds an EtcData carrying these to currlayer.
	 */
	public boolean LoadScrollObj(String pszButtonID) {

		Util.ParsingLog("85 [LoadScrollObj] Start");
		TCLMap.TCL_Scroll_Obj objScroll = new TCLMap.TCL_Scroll_Obj();
		TCLMap.CTCLScrollData pScrollData = new TCLMap.CTCLScrollData();

		try {
			objScroll.dwBytesOfObj = ReadNumber(4);
			objScroll.rcButtonPos.left = ReadNumber(4);
			objScroll.rcButtonPos.top = ReadNumber(4);
			objScroll.rcButtonPos.right = ReadNumber(4);
			objScroll.rcButtonPos.bottom = ReadNumber(4);

			// The list id is stored as given and is not checked against the page's lists.
			objScroll.dwListBtnIDLen = ReadNumber(4);
			objScroll.pszListBtnID = ReadString(objScroll.dwListBtnIDLen);

			objScroll.byScrollType = ReadNumber(1);
			objScroll.byStateType = ReadNumber(1);

			objScroll.dwBackImgLen = ReadNumber(4);
			objScroll.pszBackImgName = ReadString(objScroll.dwBackImgLen);

			objScroll.dwScrollImgLen = ReadNumber(4);
			objScroll.pszScrollImgName = ReadString(objScroll.dwScrollImgLen);

			pScrollData.pszButtonID = pszButtonID;
			pScrollData.rcButtonPos.left = objScroll.rcButtonPos.left;
			pScrollData.rcButtonPos.top = objScroll.rcButtonPos.top;
			pScrollData.rcButtonPos.right = objScroll.rcButtonPos.right;
			pScrollData.rcButtonPos.bottom = objScroll.rcButtonPos.bottom;

			pScrollData.pszListBtnID = objScroll.pszListBtnID;
			pScrollData.byScrollType = objScroll.byScrollType;
			pScrollData.byStateType = objScroll.byStateType;

			pScrollData.pszBackImgName = objScroll.pszBackImgName;
			pScrollData.pszScrollImgName = objScroll.pszScrollImgName;

			Util.Log(String.format("[%s] objScroll.dwListBtnIDLen = %d", pszButtonID, objScroll.dwListBtnIDLen));
			Util.Log(String.format("[%s] objScroll.pszListBtnID = [%s]", pszButtonID, objScroll.pszListBtnID));

			{
				EtcData sbar = new EtcData();
				currlayer.arrWidget.add(sbar);
				sbar.strId=currwidget.strId;
				sbar.nType=currwidget.nType;
				sbar.pos.left=pScrollData.rcButtonPos.left;
				sbar.pos.top=pScrollData.rcButtonPos.top;
				sbar.pos.right=pScrollData.rcButtonPos.right;
				sbar.pos.bottom=pScrollData.rcButtonPos.bottom;
				sbar.strPageId=currwidget.strPageId;
				// Links the bar to its list by id.
				sbar.strListId=pScrollData.pszListBtnID;
				sbar.btType=(byte)pScrollData.byScrollType;
				sbar.btStateType=(byte)pScrollData.byStateType;
				sbar.strBgImgName=pScrollData.pszBackImgName;
				sbar.strStateImgName=pScrollData.pszScrollImgName;
			}
			m_pArrTCLScroll.add(pScrollData);

		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.ParsingLog("85 [LoadScrollObj] End");
		return true;
	}

	/**
	 * Reads sliders (type 8) and progress bars (type 9), which share one layout: the scroll bar
	 * layout without the list id. It adds an EtcData to currlayer.
	 */
	public boolean LoadSliderProgObj(String pszButtonID) {

		Util.ParsingLog("85 [LoadSliderProgObj] Start");
		TCLMap.TCL_SliderProg_Obj objSliderProg = new TCLMap.TCL_SliderProg_Obj();
		TCLMap.CTCLSliderProgData pSliderProgData = new TCLMap.CTCLSliderProgData();

		try {
			objSliderProg.dwBytesOfObj = ReadNumber(4);

			objSliderProg.rcButtonPos.left = ReadNumber(4);
			objSliderProg.rcButtonPos.top = ReadNumber(4);
			objSliderProg.rcButtonPos.right = ReadNumber(4);
			objSliderProg.rcButtonPos.bottom = ReadNumber(4);

			objSliderProg.byScrollType = ReadNumber(1);
			objSliderProg.byStateType = ReadNumber(1);

			objSliderProg.dwBackImgLen = ReadNumber(4);
			objSliderProg.pszBackImgName = ReadString(objSliderProg.dwBackImgLen);

			objSliderProg.dwScrollImgLen = ReadNumber(4);
			objSliderProg.pszScrollImgName = ReadString(objSliderProg.dwScrollImgLen);

			pSliderProgData.pszButtonID = pszButtonID;
			pSliderProgData.rcButtonPos.left = objSliderProg.rcButtonPos.left;
			pSliderProgData.rcButtonPos.top = objSliderProg.rcButtonPos.top;
			pSliderProgData.rcButtonPos.right = objSliderProg.rcButtonPos.right;
			pSliderProgData.rcButtonPos.bottom = objSliderProg.rcButtonPos.bottom;

			pSliderProgData.byScrollType = objSliderProg.byScrollType;
			pSliderProgData.byStateType = objSliderProg.byStateType;

			pSliderProgData.pszBackImgName = objSliderProg.pszBackImgName;
			pSliderProgData.pszScrollImgName = objSliderProg.pszScrollImgName;

			{
				EtcData etc = new EtcData();
				currlayer.arrWidget.add(etc);
				etc.strId=currwidget.strId;
				etc.nType=currwidget.nType;
				etc.pos.left=objSliderProg.rcButtonPos.left;
				etc.pos.top=objSliderProg.rcButtonPos.top;
				etc.pos.right=objSliderProg.rcButtonPos.right;
				etc.pos.bottom=objSliderProg.rcButtonPos.bottom;
				etc.strPageId=currwidget.strPageId;
				// Type bytes are narrowed to byte for the widget model.
				etc.btType=(byte)objSliderProg.byScrollType;
				etc.btStateType=(byte)objSliderProg.byStateType;
				etc.strBgImgName=objSliderProg.pszBackImgName;
				etc.strStateImgName=objSliderProg.pszScrollImgName;
			}

			m_pArrTCLSlideProg.add(pSliderProgData);

		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.ParsingLog("85 [LoadSliderProgObj] End");
		return true;
	}
	/**
	 * Reads the hybrid slider (type 11), which extends the slider layout with a third image name.
	 * It adds an EtcData to currlayer.
	 */
	public boolean LoadSliderProgHybridObj(String pszButtonID) {
		Util.ParsingLog("85 [LoadSliderProgHybridObj] Start");
		TCLMap.TCL_SliderProgHybrid_Obj objSliderProgHybrid = new TCLMap.TCL_SliderProgHybrid_Obj();
		TCLMap.CTCLSliderProgHybridData pSliderProgHybridData = new TCLMap.CTCLSliderProgHybridData();
		try {
			objSliderProgHybrid.dwBytesOfObj = ReadNumber(4);
			objSliderProgHybrid.rcButtonPos.left = ReadNumber(4);
			objSliderProgHybrid.rcButtonPos.top = ReadNumber(4);
			objSliderProgHybrid.rcButtonPos.right = ReadNumber(4);
			objSliderProgHybrid.rcButtonPos.bottom = ReadNumber(4);
			objSliderProgHybrid.byScrollType = ReadNumber(1);
			objSliderProgHybrid.byStateType = ReadNumber(1);
			objSliderProgHybrid.dwBackImgLen = ReadNumber(4);
			objSliderProgHybrid.pszBackImgName = ReadString(objSliderProgHybrid.dwBackImgLen);
			objSliderProgHybrid.dwScrollImgLen = ReadNumber(4);
			objSliderProgHybrid.pszScrollImgName = ReadString(objSliderProgHybrid.dwScrollImgLen);
			// The extra image name comes after the scroll image, preceded by its own 4-byte
			// length.
			objSliderProgHybrid.dwSliderImgLen = ReadNumber(4);
			objSliderProgHybrid.pszSliderImgName = ReadString(objSliderProgHybrid.dwSliderImgLen);
			pSliderProgHybridData.pszButtonID = pszButtonID;
			pSliderProgHybridData.rcButtonPos.left = objSliderProgHybrid.rcButtonPos.left;
			pSliderProgHybridData.rcButtonPos.top = objSliderProgHybrid.rcButtonPos.top;
			pSliderProgHybridData.rcButtonPos.right = objSliderProgHybrid.rcButtonPos.right;
			pSliderProgHybridData.rcButtonPos.bottom = objSliderProgHybrid.rcButtonPos.bottom;
			pSliderProgHybridData.byScrollType = objSliderProgHybrid.byScrollType;
			pSliderProgHybridData.byStateType = objSliderProgHybrid.byStateType;
			pSliderProgHybridData.pszBackImgName = objSliderProgHybrid.pszBackImgName;
			pSliderProgHybridData.pszScrollImgName = objSliderProgHybrid.pszScrollImgName;
			pSliderProgHybridData.pszSliderImgName = objSliderProgHybrid.pszSliderImgName;
			{
				EtcData etc = new EtcData();
				currlayer.arrWidget.add(etc);
				etc.strId=currwidget.strId;
				etc.nType=currwidget.nType;
				etc.pos.left=objSliderProgHybrid.rcButtonPos.left;
				etc.pos.top=objSliderProgHybrid.rcButtonPos.top;
				etc.pos.right=objSliderProgHybrid.rcButtonPos.right;
				etc.pos.bottom=objSliderProgHybrid.rcButtonPos.bottom;
				etc.strPageId=currwidget.strPageId;
				etc.btType=(byte)objSliderProgHybrid.byScrollType;
				etc.btStateType=(byte)objSliderProgHybrid.byStateType;
				etc.strBgImgName=objSliderProgHybrid.pszBackImgName;
				// The extra image goes in strResImgName1, while the scroll image stays in
				// strStateImgName as for plain sliders.
				etc.strResImgName1=objSliderProgHybrid.pszSliderImgName;
				etc.strStateImgName=objSliderProgHybrid.pszScrollImgName;
			}
			m_pArrTCLSlideProgHybrid.add(pSliderProgHybridData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.ParsingLog("85 [LoadSliderProgHybridObj] End");
		return true;
	}

	// List Item Obj..
	public boolean LoadListRow(TCLMap.CTCLNormalData pNormalData) {

		// Reads one list row with the normal-button layout: rectangle, flags, four states and
		// sub-items. It fills pNormalData only and creates no widget, because LoadListObj builds
		// the row button itself.
		Util.ParsingLog("85 [LoadListRow] Start");
		/* NORMAL BUTTON STYLE.. */
		TCLMap.TCL_Normal_Obj objNormal = new TCLMap.TCL_Normal_Obj();

		try {
			objNormal.dwBytesOfObj = ReadNumber(4);
			objNormal.rcButtonPos.left = ReadNumber(4);
			objNormal.rcButtonPos.top = ReadNumber(4);
			objNormal.rcButtonPos.right = ReadNumber(4);
			objNormal.rcButtonPos.bottom = ReadNumber(4);

			objNormal.byGifType = ReadNumber(1);
			objNormal.byIsInvert = ReadNumber(1);
			Util.LogPrint(objNormal);

			pNormalData.rcButtonPos.left = objNormal.rcButtonPos.left;
			pNormalData.rcButtonPos.top = objNormal.rcButtonPos.top;
			pNormalData.rcButtonPos.right = objNormal.rcButtonPos.right;
			pNormalData.rcButtonPos.bottom = objNormal.rcButtonPos.bottom;

			pNormalData.byGifType = objNormal.byGifType;
			pNormalData.byIsInvert = objNormal.byIsInvert;

			LoadGraphicObj(pNormalData.objNormal);
			LoadGraphicObj(pNormalData.objPressed);
			LoadGraphicObj(pNormalData.objDisable);
			LoadGraphicObj(pNormalData.objSelected);

			// Sub-item count follows the four states, as in LoadNormalObj.
			objNormal.nNumOfButton = ReadNumber(4);

			Util.ParsingLog(String.format("Num of Button Item Obj : %d", objNormal.nNumOfButton));
			ts_checkCount(objNormal.nNumOfButton);

			for (int i = 0; i < objNormal.nNumOfButton; i++) {
				objNormal.objItem = new TCLMap.TCL_Item_Obj();
				LoadButtonItemObj(objNormal.objItem);

				TCLMap.CTCLItemData pBtnItem = new TCLMap.CTCLItemData();
				pBtnItem.rcButtonPos.left = objNormal.objItem.rcButtonPos.left;
				pBtnItem.rcButtonPos.top = objNormal.objItem.rcButtonPos.top;
				pBtnItem.rcButtonPos.right = objNormal.objItem.rcButtonPos.right;
				pBtnItem.rcButtonPos.bottom = objNormal.objItem.rcButtonPos.bottom;

				pBtnItem.byGifType = objNormal.objItem.byGifType;
				pBtnItem.byIsInvert = objNormal.objItem.byIsInvert;

				pBtnItem.objNormal = objNormal.objItem.objNormal;
				pBtnItem.objPressed = objNormal.objItem.objPressed;
				pBtnItem.objDisable = objNormal.objItem.objDisable;
				pBtnItem.objSelected = objNormal.objItem.objSelected;

				pNormalData.arrItem.add(pBtnItem);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.ParsingLog("85 [LoadListRow] End");
		return true;
	}

	// DATA PROCESS FUNCTION
	public int ReadNumber(int nSize) {

		// Reads nSize bytes and decodes them as a little-endian int. Because numData is zeroed
		// after each decode, a 1-byte read yields 0 to 255, e.g. 0xFF gives 255 rather than -1. A
		// failed read is logged and returns 0.
		int nReturn = 0;

		try {
			nReturn = ts_read(numData, 0, nSize);
			nReturn = ByteToInt(numData);
			if (m_bMsgShow) {
				Util.ParsingLog("\t\t\t\t\t729 ReadNumber = " + nReturn);
			}
		} catch (Exception e) {
			Util.ParsingLog("[ReadNumber] 821 Exception Message : " + e.getMessage());
			e.printStackTrace();
		}

		// The value returned is the decoded number, not the byte count read into nReturn first.
		return nReturn;
	}

	/**
	 * Reads nSize bytes as a string, cut at the first zero byte. Lengths must fit the 256-byte
	 * strData buffer; a failed read is logged and returns an empty string.
	 */
	public String ReadString(int nSize) {
		// A zero length reads nothing and leaves the cursor in place.
		if (nSize == 0) return "";

		String szResult = "";

		try {
			// Clearing first makes the string stop right after the nSize bytes just read, instead
			// of running into bytes from a longer earlier string.
			Arrays.fill(strData, (byte) 0);
			ts_read(strData, 0, nSize);
			// Bytes "abc" with a zero after them give "abc".
			szResult = ByteToString(strData);
			if (m_bMsgShow) {
				Util.ParsingLog("\t\t\t\t\t755 ReadString = " + szResult);
			}
		} catch (Exception e) {
			Util.ParsingLog("757 [ReadString] Exception Message : " + e.getMessage());
		}

		return szResult;
	}

	/**
	 * Decodes bytes as ISO-8859-1, one char per byte, and cuts at the first NUL. It returns the
	 * whole string when there is none, and null only if decoding throws.
	 */
	public static String ByteToString(byte[] byteData) {
		String strString;
		try {
			strString = new String(byteData, "ISO-8859-1");
			if (strString.indexOf("\0") == -1) {
				return strString;
			} else {
				return strString.substring(0, strString.indexOf("\0"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// little-endian 4-byte value; the buffer is cleared after reading
	public static int ByteToInt(byte[] byteData) {
		int num = 0;
		// Masks keep sign extension from leaking into higher bytes: bytes 01 02 00 00 give 513,
		// and 80 00 00 00 gives 128.
		num = num
				| ((byteData[0] & 0x000000ff) | ((byteData[1] << 8) & 0x0000ff00)
				| ((byteData[2] << 16) & 0x00ff0000) | ((byteData[3] << 24) & 0xff000000));
		// Zeroing lets a shorter read next time decode correctly, since unread high bytes stay 0.
		byteData[0] = 0;
		byteData[1] = 0;
		byteData[2] = 0;
		byteData[3] = 0;
		return num;
	}

}
