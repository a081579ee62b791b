/*
 * Keeps one instance of each screen module, keyed by integer module ID, in a static map filled at
 * class load, and drives them as a group: checking which are running, quitting them, and
 * forwarding sync, touch and back-press events to them. A module counts as running when its
 * DefaultFragment reports isStopFragment() false. Its viewType (FULL, SETUP, POPUP, VOLUME,
 * DEFAULT, MAIN) decides precedence in getTopRunning and onBackPressed. A per-instance stack
 * records DEFAULT-type fragments in push order and is the fallback when no higher-type module is
 * running. ID 1 is cast to MainModule and is the fallback result of the ID lookups.
 */
package com.bratevo.tcandroid.module;

import android.view.MotionEvent;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.kiosk.KioskHelper;
import com.bratevo.tcandroid.module.alarm.AlarmMainModule;
import com.bratevo.tcandroid.module.appletv.AppleTvMainModule;
import com.bratevo.tcandroid.module.bass.BassMainModule;
import com.bratevo.tcandroid.module.comcast.ComcastMainModule;
import com.bratevo.tcandroid.module.datentime.DateNTimeMainModule;
import com.bratevo.tcandroid.module.event.EventMainModule;
import com.bratevo.tcandroid.module.hda.announce.HDAAnnounceModule;
import com.bratevo.tcandroid.module.hda.mic.HDAMicroPhoneModule;
import com.bratevo.tcandroid.module.hda.roomeq.HDARoomEQModule;
import com.bratevo.tcandroid.module.hda.status.input.HDAInputStatusModule;
import com.bratevo.tcandroid.module.hda.volume.HDAVolumeModule;
import com.bratevo.tcandroid.module.intercom.IntercomBroadCastModule;
import com.bratevo.tcandroid.module.intercom.IntercomCallModule;
import com.bratevo.tcandroid.module.intercom.IntercomCallTypeModule;
import com.bratevo.tcandroid.module.intercom.IntercomCallingModule;
import com.bratevo.tcandroid.module.intercom.IntercomMainModule;
import com.bratevo.tcandroid.module.intercom.IntercomReceiveCallModule;
import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.intercom.manager.SignalManager;
import com.bratevo.tcandroid.module.ipcam.IPCamMainModule;
import com.bratevo.tcandroid.module.ipod.iPodMainModule;
import com.bratevo.tcandroid.module.launcher.LauncherMainModule;
import com.bratevo.tcandroid.module.lglight.LGLightMainModule;
import com.bratevo.tcandroid.module.light.LightMainModule;
import com.bratevo.tcandroid.module.main.MainModule;
import com.bratevo.tcandroid.module.normal_device2.NormalDeviceMainModule2;
import com.bratevo.tcandroid.module.power.PowerMenuMainModule;
import com.bratevo.tcandroid.module.room.RoomMainModule;
import com.bratevo.tcandroid.module.rss.RssMainModule;
import com.bratevo.tcandroid.module.sample.SampleMainModule;
import com.bratevo.tcandroid.module.setup.SetupMainModule;
import com.bratevo.tcandroid.module.shortcuts.ShortcutsMainModule;
import com.bratevo.tcandroid.module.sleep.SleepTimerModule;
import com.bratevo.tcandroid.module.snp1.SNP1MainModule;
import com.bratevo.tcandroid.module.snp2.SNP2MainModule;
import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.module.thz.ThermostatModule;
import com.bratevo.tcandroid.module.tsp.TSPModule;
import com.bratevo.tcandroid.module.unified.UnifiedMainModule;
import com.bratevo.tcandroid.module.vacation.VacationModule;
import com.bratevo.tcandroid.module.volume.VolumeMainModule;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.HashMap;
import java.util.Stack;

public class ModuleManager {
	private static final Logger log = new Logger("ModuleManager", Logger.Levels.INFO);
	/**
	 * Static, so every ModuleManager instance shares the same map and the same module objects.
	 * Values are typed Object, so each lookup checks instanceof DefaultFragment. An unknown ID
	 * yields null, which fails instanceof, so most methods quietly do nothing for it.
	 */
	private static HashMap<Integer, Object> sMap = new HashMap<Integer, Object>();

	/**
	 * Holds only fragments whose viewType is DEFAULT (pushDefModule filters). The top of the stack
	 * is the most recently pushed one. The stack belongs to this instance, unlike sMap.
	 */
	private Stack<DefaultFragment> mTypeDefModules;
	private TCApp mApp;

	static {
		// Each module is created once here and reused for the life of the class. A second put with
		// the same key would replace the earlier instance.
		sMap.put(7, new AlarmMainModule());
		sMap.put(9, new BassMainModule());
		sMap.put(21, new DateNTimeMainModule());
		sMap.put(11, new EventMainModule());
		sMap.put(0, new LauncherMainModule());
		sMap.put(1, new MainModule());
		sMap.put(25, new NormalDeviceMainModule2());
		sMap.put(2, new RoomMainModule());
		sMap.put(5, new RssMainModule());
		sMap.put(8, new IPCamMainModule());
		sMap.put(3, new iPodMainModule());
		sMap.put(23, new IntercomMainModule());
		sMap.put(18, new ShortcutsMainModule());
		sMap.put(22, new LGLightMainModule());
		sMap.put(6, new LightMainModule());
		sMap.put(19, new SetupMainModule());
		sMap.put(10, new SleepTimerModule());
		sMap.put(4, new SNP1MainModule());
		sMap.put(17, new SNP2MainModule());
		sMap.put(13, new TCLMainModule());
		sMap.put(28, new UnifiedMainModule());
		sMap.put(14, new ThermostatModule());
		sMap.put(15, new TSPModule());
		sMap.put(12, new VacationModule());
		sMap.put(26, new PowerMenuMainModule());
		sMap.put(24, new VolumeMainModule());
		sMap.put(29, new IntercomCallTypeModule());
		sMap.put(30, new IntercomCallingModule());
		sMap.put(31, new IntercomCallModule());
		sMap.put(33, new IntercomBroadCastModule());
		sMap.put(34, new IntercomReceiveCallModule());
		sMap.put(35, new AppleTvMainModule());
		sMap.put(40, new HDARoomEQModule());
		sMap.put(41, new HDAVolumeModule());
		sMap.put(42, new HDAMicroPhoneModule());
		sMap.put(43, new HDAAnnounceModule());
		sMap.put(44, new HDAInputStatusModule());
		sMap.put(54, new ComcastMainModule());

		sMap.put(100, new SampleMainModule());
	}

	public Object getModule(int moduleID) {
		return sMap.get(moduleID);
	}

	/**
	 * Returns the live static map rather than a copy, so changes made through it affect every
	 * instance and every method here.
	 */
	public HashMap<Integer, Object> getsMap() {
		return sMap;
	}

	/**
	 * Unregistered IDs and values that are not DefaultFragment report false.
	 */
	public boolean isRunning(int moduleID) {
		Object o = getModule(moduleID);
		if (o instanceof DefaultFragment) {
			if (!((DefaultFragment) o).isStopFragment())
				return true;
		}
		return false;
	}

	/**
	 * Checks view types in precedence order FULL, then SETUP, then POPUP. Within one type, the
	 * first running module in HashMap iteration order wins, and that order is not numeric or
	 * registration order. If none is found it falls back to the top of the DEFAULT stack, and
	 * finally to 1. Example: with a POPUP module and a FULL module both running, the FULL module's
	 * ID is returned.
	 */
	public int getTopRunning() {
		// the volume module (24) and the main module (1) are skipped
		for (int key : sMap.keySet()) {
			if ((key != 24) && (key != 1)) {
				Object o = getModule(key);
				if (o instanceof DefaultFragment) {
					if (((DefaultFragment) o).viewType == ViewType.FULL && !((DefaultFragment) o).isStopFragment()) {
						return key;
					}
				}
			}
		}

		for (int key : sMap.keySet()) {
			if ((key != 24) && (key != 1)) {
				Object o = getModule(key);
				if (o instanceof DefaultFragment) {
					if (((DefaultFragment) o).viewType == ViewType.SETUP && !((DefaultFragment) o).isStopFragment()) {
						return key;
					}
				}
			}
		}

		for (int key : sMap.keySet()) {
			if ((key != 24) && (key != 1)) {
				Object o = getModule(key);
				if (o instanceof DefaultFragment) {
					if (((DefaultFragment) o).viewType == ViewType.POPUP && !((DefaultFragment) o).isStopFragment()) {
						return key;
					}
				}
			}
		}

		// The size check is needed because peek on an empty Stack throws EmptyStackException. If
		// the peeked fragment is not registered in sMap, getModuleID still returns 1.
		if (sizeDefModule() > 0) {
			DefaultFragment df = peekDefModule();
			return getModuleID(df);
		}

		return 1;
	}

	/**
	 * Every registered module except excludeModuleId gets DoSyncDevice(false), then
	 * excludeModuleId itself gets DoSyncDevice(true) last. If that ID is not registered, only the
	 * false calls happen.
	 */
	public void DoSyncDevice(int excludeModuleId) {
		for (int key : sMap.keySet()) {
			Object o = getModule(key);
			if (o instanceof DefaultFragment) {
				if (excludeModuleId != key)
					((DefaultFragment) o).DoSyncDevice(false);
			}
		}

		Object o = getModule(excludeModuleId);
		if (o instanceof DefaultFragment) {
			((DefaultFragment) o).DoSyncDevice(true);
		}
	}

	/**
	 * Matches with equals() against each map value. It returns 1 when nothing matches, which
	 * cannot be told apart from the main module's own ID.
	 */
	public int getModuleID(DefaultFragment defaultFragment) {
		for (int key : sMap.keySet()) {
			Object o = getModule(key);
			if (o instanceof DefaultFragment) {
				if (((DefaultFragment) o).equals(defaultFragment)) {
					return key;
				}
			}
		}
		return 1;
	}

	/**
	 * Quits the module only when it is running. It returns true in every case, including unknown
	 * IDs and modules that were already stopped.
	 */
	public boolean quitModule(int moduleId) {
		Object o = getModule(moduleId);
		if (o instanceof DefaultFragment) {
			if (!((DefaultFragment) o).isStopFragment()) {
				((DefaultFragment) o).quit();
				log.print("quitModule :  " + ITCData.ModuleID.toString(moduleId));
			}
		}

		return true;
	}

	/**
	 * Quits every running module except main (1). Returns true if at least one was quit, so a
	 * false result means nothing besides main was running.
	 */
	public boolean finishAllModule() {
		boolean result = false;
		for (int key : sMap.keySet()) {
			if (key != 1) {
				Object o = getModule(key);
				if (o instanceof DefaultFragment) {
					if (!((DefaultFragment) o).isStopFragment()) {
						log.print("finishAllModule id :  " + ITCData.ModuleID.toString(key));
						quitModule(key);
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Same as the no-argument version but also leaves out_id running, and it returns nothing.
	 */
	public void finishAllModule(int out_id) {
		log.print("finishAllModule out_id :  " + ITCData.ModuleID.toString(out_id));
		for (int key : sMap.keySet()) {
			if (key != 1 && key != out_id) {
				Object o = getModule(key);
				if (o instanceof DefaultFragment) {
					if (!((DefaultFragment) o).isStopFragment()) {
						log.print("finishAllModule id :  " + ITCData.ModuleID.toString(key));
						quitModule(key);
					}
				}
			}
		}
	}

	/**
	 * Quits only running POPUP modules, leaving FULL, SETUP, DEFAULT and main modules as they are.
	 */
	public void finishPopupModules() {

		for (int key : sMap.keySet()) {
			if (key != 1) {
				Object o = getModule(key);
				if (o instanceof DefaultFragment) {
					if (!((DefaultFragment) o).isStopFragment() && ((DefaultFragment) o).viewType == ViewType.POPUP) {
						log.print("finishPopupModules id :  " + ITCData.ModuleID.toString(key));
						quitModule(key);
					}
				}
			}
		}

	}

	/**
	 * Closes everything but main, then asks main to show its page only if main itself is still
	 * running. The core's current module is set to 1 regardless.
	 */
	public void gotoMain() {
		finishAllModule();
		MainModule mainModel = (MainModule) getModule(1);
		if (!mainModel.isStopFragment()) {
			mainModel.showMainPage();
		}
		mApp.getTCCore().m_nCurrModule = 1;
	}

	/**
	 * The close-and-reset steps run only when the core's current module is not already 1.
	 * initMoveRibbon is called on main in both cases.
	 */
	public void setMoveRibbon() {
		MainModule mainModel = (MainModule) getModule(1);
		if (mApp.getTCCore().m_nCurrModule != 1) {
			finishAllModule();
			if (!mainModel.isStopFragment()) {
				mainModel.showMainPage();
			}
			mApp.getTCCore().m_nCurrModule = 1;
		}
		mainModel.initMoveRibbon();
	}

	/**
	 * The DEFAULT stack starts empty, so until something is pushed, getTopRunning falls back to 1.
	 */
	public ModuleManager(TCApp app) {
		mApp = app;
		mTypeDefModules = new Stack<DefaultFragment>();
	}

	/**
	 * Offers the back press to one running module, searched by precedence: FULL, then VOLUME, then
	 * POPUP, then the DEFAULT stack from the top, then MAIN. Only the first running module found
	 * is tried. The method returns at once with true only when its quit() returns true and its
	 * actionType is FINISH. Returns true when no module is running at all.
	 */
	public boolean onBackPressed() {

		for (int key : sMap.keySet()) {
			Object o = getModule(key);

			if (o instanceof DefaultFragment) {
				if (((DefaultFragment) o).viewType == ViewType.FULL && !((DefaultFragment) o).isStopFragment()) {

					if (((DefaultFragment) o).quit()) {
						log.print("quit()  viewType [" + ((DefaultFragment) o).viewType.toString() + "] actionType [" + ((DefaultFragment) o).actionType.toString() + "]");

						return ((DefaultFragment) o).actionType == ActionType.FINISH;
					} else {
						return false;
					}
				}
			}
		}

		// volume
		for (int key : sMap.keySet()) {
			Object o = getModule(key);

			if (o instanceof DefaultFragment) {
				if (((DefaultFragment) o).viewType == ViewType.VOLUME && !((DefaultFragment) o).isStopFragment()) {

					if (((DefaultFragment) o).quit()) {
						log.print("quit()  viewType [" + ((DefaultFragment) o).viewType.toString() + "] actionType [" + ((DefaultFragment) o).actionType.toString() + "]");

						return ((DefaultFragment) o).actionType == ActionType.FINISH;
					} else {
						return false;
					}
				}
			}
		}

		// popup
		for (int key : sMap.keySet()) {
			Object o = getModule(key);

			if (o instanceof DefaultFragment) {
				if (((DefaultFragment) o).viewType == ViewType.POPUP && !((DefaultFragment) o).isStopFragment()) {

					if (((DefaultFragment) o).quit()) {
						log.print("quit()  viewType [" + ((DefaultFragment) o).viewType.toString() + "] actionType [" + ((DefaultFragment) o).actionType.toString() + "]");

						return ((DefaultFragment) o).actionType == ActionType.FINISH;
					} else {
						return false;
					}
				}
			}
		}

		// Walks the stack from the last-pushed index down to 0, so the most recent running DEFAULT
		// fragment handles back first.
		for (int i = sizeDefModule() - 1; i >= 0; i--) {
			Object o = getDefModule(i);

			if (o instanceof DefaultFragment) {
				if (((DefaultFragment) o).viewType == ViewType.DEFAULT && !((DefaultFragment) o).isStopFragment()) {

					if (((DefaultFragment) o).quit()) {
						log.print("quit()  viewType [" + ((DefaultFragment) o).viewType.toString() + "] actionType [" + ((DefaultFragment) o).actionType.toString() + "]");

						return ((DefaultFragment) o).actionType == ActionType.FINISH;
					} else {
						return false;
					}
				}
			}
		}

		// main
		for (int key : sMap.keySet()) {
			Object o = getModule(key);

			if (o instanceof DefaultFragment) {
				if (((DefaultFragment) o).viewType == ViewType.MAIN && !((DefaultFragment) o).isStopFragment()) {

					if (((DefaultFragment) o).quit()) {
						log.print("quit()  viewType [" + ((DefaultFragment) o).viewType.toString() + "] actionType [" + ((DefaultFragment) o).actionType.toString() + "]");

						return ((DefaultFragment) o).actionType == ActionType.FINISH;
					} else {
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * The same event goes to every running module in turn. Nothing here stops delivery once one
	 * module has handled it.
	 */
	public void dispatchTouchEvent(MotionEvent ev) {
		for (int key : sMap.keySet()) {
			Object o = getModule(key);

			if (o instanceof DefaultFragment) {
				if (!((DefaultFragment) o).isStopFragment()) {
					((DefaultFragment) o).dispatchTouchEvent(ev);
				}
			}
		}
	}

	/**
	 * Refreshes a single module's view, and only while that module is running.
	 */
	public void updateView(int moduleID) {
		Object o = getModule(moduleID);

		if (o instanceof DefaultFragment) {
			if (!((DefaultFragment) o).isStopFragment()) {
				((DefaultFragment) o).updateView();
			}
		}
	}

	/**
	 * Does nothing in kiosk mode or when the model check fails. Modules 23, 29 and 33 are closed
	 * without touching the call. Modules 30, 34 and 31 each end the call before closing, so
	 * endCall can run more than once if several are running.
	 */
	public void closeIntercomModule() {
		if (KioskHelper.getInstance().isKiosk())
			return;

		if (TCCore.MODEL.bIsURCModel) {
			if (TCCore.MODEL.mID != 36872) {
				boolean didEndCall = false;
				log.print("[Intercom][ModuleManager] closeIntercomModule()");
				if (isRunning(23)) {
					log.print("[Intercom][ModuleManager] closeIntercomModule() MODULE_INTERCOM");
					closeIntercomModule(23);
				}
				if (isRunning(29)) {
					log.print("[Intercom][ModuleManager] closeIntercomModule() MODULE_INTERCOM_CALL_TYPE");
					closeIntercomModule(29);
				}
				if (isRunning(33)) {
					log.print("[Intercom][ModuleManager] closeIntercomModule() MODULE_INTERCOM_AUDIO_BROADCAST");
					closeIntercomModule(33);
				}
				if (isRunning(30)) {
					log.print("[Intercom][ModuleManager] closeIntercomModule() MODULE_INTERCOM_CALLING");
					mApp.getIntercomManager().endCall();
					closeIntercomModule(30);
					didEndCall = true;
				}
				if (isRunning(34)) {
					log.print("[Intercom][ModuleManager] closeIntercomModule() MODULE_INTERCOM_RECEIVE_CALL");
					mApp.getIntercomManager().endCall();
					closeIntercomModule(34);
					didEndCall = true;
				}
				log.print("[Intercom][ModuleManager] closeIntercomModule() MODULE_INTERCOM_CALL " + isRunning(31));
				if (isRunning(31)) {
					log.print("[Intercom][ModuleManager] closeIntercomModule() MODULE_INTERCOM_CALL");
					mApp.getIntercomManager().endCall();
					closeIntercomModule(31);
					didEndCall = true;
				}

				// Covers the case where no call module was open but the signal state is still
				// ACTIVE, so the call is ended anyway.
				if (!didEndCall && IntercomManager.getInstance().getCallSignalState() == SignalManager.SignalState.ACTIVE) {
					log.print("[Intercom][ModuleManager] closeIntercomModule() didEndCall == false && SignalState==ACTIVE");
					mApp.getIntercomManager().endCall();
				}
			}
		}
	}

	/**
	 * Same sequence as closeIntercomModule(), except every call end goes through
	 * endCallWithoutPopup.
	 */
	public void closeIntercomModuleWithoutPopup() {
		if (KioskHelper.getInstance().isKiosk())
			return;

		if (TCCore.MODEL.bIsURCModel) {
			if (TCCore.MODEL.mID != 36872) {
				boolean didEndCall = false;
				log.print("[Intercom][ModuleManager] closeIntercomModule()");
				if (isRunning(23)) {
					log.print("[Intercom][ModuleManager] closeIntercomModule() MODULE_INTERCOM");
					closeIntercomModule(23);
				}
				if (isRunning(29)) {
					log.print("[Intercom][ModuleManager] closeIntercomModule() MODULE_INTERCOM_CALL_TYPE");
					closeIntercomModule(29);
				}
				if (isRunning(33)) {
					log.print("[Intercom][ModuleManager] closeIntercomModule() MODULE_INTERCOM_AUDIO_BROADCAST");
					closeIntercomModule(33);
				}
				if (isRunning(30)) {
					log.print("[Intercom][ModuleManager] closeIntercomModule() MODULE_INTERCOM_CALLING");
					mApp.getIntercomManager().endCallWithoutPopup();
					closeIntercomModule(30);
					didEndCall = true;
				}
				if (isRunning(34)) {
					log.print("[Intercom][ModuleManager] closeIntercomModule() MODULE_INTERCOM_RECEIVE_CALL");
					mApp.getIntercomManager().endCallWithoutPopup();
					closeIntercomModule(34);
					didEndCall = true;
				}
				log.print("[Intercom][ModuleManager] closeIntercomModule() MODULE_INTERCOM_CALL " + isRunning(31));
				if (isRunning(31)) {
					log.print("[Intercom][ModuleManager] closeIntercomModule() MODULE_INTERCOM_CALL");
					mApp.getIntercomManager().endCallWithoutPopup();
					closeIntercomModule(31);
					didEndCall = true;
				}

				if (!didEndCall && IntercomManager.getInstance().getCallSignalState() == SignalManager.SignalState.ACTIVE) {
					log.print("[Intercom][ModuleManager] closeIntercomModule() didEndCall == false && SignalState==ACTIVE");
					mApp.getIntercomManager().endCallWithoutPopup();
				}
			}
		}
	}

	/**
	 * Order: find the top running module, sync devices with it as the favored ID, record it as the
	 * core's current module, then quit the given module. The getModule result is cast directly, so
	 * the ID must map to a DefaultFragment.
	 */
	public void closeIntercomModule(int param_moduleID) {
		if (TCCore.MODEL.bIsURCModel) {
			if (TCCore.MODEL.mID != 36872) {
				log.print("[Intercom][ModuleManager] closeIntercomModule moduleID : " + param_moduleID);
				DefaultFragment defaultFragment = (DefaultFragment) getModule(param_moduleID);
				int topRunning = getTopRunning();
				mApp.getTCCore().DoSyncDevice(topRunning);
				mApp.getTCCore().m_nCurrModule = topRunning;
				log.print("[Intercom][ModuleManager] closeIntercomModule mApp.getTCCore().m_nCurrModule : " + mApp.getTCCore().m_nCurrModule);

				defaultFragment.quit();
			}
		}
	}

	/**
	 * Same steps as the intercom variant but with no model check, so it runs on every model. The
	 * ID must map to a DefaultFragment.
	 */
	public void closeModule(int param_moduleID) {
		log.print("[ModuleManager] closeModule moduleID : " + param_moduleID);
		DefaultFragment defaultFragment = (DefaultFragment) getModule(param_moduleID);
		int topRunning = getTopRunning();
		mApp.getTCCore().DoSyncDevice(topRunning);
		mApp.getTCCore().m_nCurrModule = topRunning;
		log.print("[ModuleManager] closeModule mApp.getTCCore().m_nCurrModule : " + mApp.getTCCore().m_nCurrModule);
		defaultFragment.quit();
	}

	/**
	 * mTypeDefModules Stack
	 */
	public void clearDefModule() {
		mTypeDefModules.clear();
	}

	/**
	 * Fragments of any other viewType are silently ignored. No duplicate check is made, so the
	 * same fragment can be pushed twice.
	 */
	public void pushDefModule(DefaultFragment df) {
		if (df.viewType == ViewType.DEFAULT) {
			mTypeDefModules.push(df);
		}
	}

	/**
	 * Index 0 is the bottom (oldest) entry. An index outside 0..size-1 throws from the underlying
	 * Vector.
	 */
	public void removeDefModule(int index) {
		DefaultFragment df = mTypeDefModules.remove(index);
	}

	/**
	 * Removes only the first matching occurrence, found by equals, if the fragment was pushed more
	 * than once.
	 */
	public void removeDefModule(DefaultFragment df) {
		mTypeDefModules.remove(df);
	}

	public int sizeDefModule() {
		return mTypeDefModules.size();
	}

	/**
	 * Index 0 is the oldest entry and size-1 is the top.
	 */
	public DefaultFragment getDefModule(int index) {
		return mTypeDefModules.get(index);
	}

	/**
	 * Throws EmptyStackException when the stack is empty; check isEmptyDefModule or sizeDefModule
	 * first.
	 */
	public DefaultFragment popDefModule() {
		return mTypeDefModules.pop();
	}

	public DefaultFragment peekDefModule() {
		return mTypeDefModules.peek();
	}

	public boolean isEmptyDefModule() {
		return mTypeDefModules.isEmpty();
	}

	public boolean containsDefModule(DefaultFragment df) {
		return mTypeDefModules.contains(df);
	}

	public void logDefModule() {
		log.print("[ModuleManager] logDefModule size : " + mTypeDefModules.size() + ", this : " + this);
		for (DefaultFragment f : mTypeDefModules) {
			log.print("[ModuleManager] logDefModule f : " + f + ", this : " + this);
		}
	}

	/**
	 * Unlike updateView, this does not check isStopFragment, so stopped modules are also told to
	 * show now-playing.
	 */
	public void ShowNowPlaying(int moudle_id) {
		Object o = getModule(moudle_id);
		if (o instanceof DefaultFragment) {
			((DefaultFragment) o).ShowNowPlaying();
		}
	}

	/**
	 * Uses containsValue, which compares with equals against every registered module instance.
	 */
	public boolean isModule(DefaultFragment fragment) {
		return sMap.containsValue(fragment);
	}

}
