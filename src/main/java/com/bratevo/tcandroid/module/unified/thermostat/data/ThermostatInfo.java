/*
 * Turns a thermostat record from the unified protocol into one object the UI can read, and keeps
 * it current afterwards. newInfo parses a JSONWrapper, builds the fan-mode and friendly-mode lists
 * and derives a health code, then calls the full constructor. updateInfo applies one pushed
 * property at a time. The status, stage, drawable and text methods recompute their answers from
 * mHVACMode, mHVACStatus and mSingleSetPointAuto on every call. A change to hvac mode or status
 * raises mHasStatusChanged, which stays set until doneStateChanged is called.
 */
package com.bratevo.tcandroid.module.unified.thermostat.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.unified.UnifiedCommonInfo;
import com.bratevo.tcandroid.module.unified.lighting.data.DiscItem;
import com.bratevo.tcandroid.module.unified.protocol.JSONWrapper;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedPropertyDevice;
import com.bratevo.tcandroid.module.unified.thermostat.ThermostatCommon;

import java.util.ArrayList;

/**
 * Thermostat Info
 */
public class ThermostatInfo extends UnifiedCommonInfo {
	private final static String TAG = ThermostatInfo.class.getSimpleName();

	/**
	 * UI status codes produced by toThermostatStatus. They are not the raw "hvacstatus" values:
	 * raw 2 maps to HEATING (3) and raw 3 maps to COOLING (2).
	 */
	public static final int THERMOSTAT_STATUS_IDLE = 0;
	public static final int THERMOSTAT_STATUS_OFF = 1;
	public static final int THERMOSTAT_STATUS_COOLING = 2;
	public static final int THERMOSTAT_STATUS_HEATING = 3;

	/**
	 * Health codes that newInfo derives from "constatus". The field can also hold -1 when the
	 * connect status is not 0 to 4.
	 */
	public static final int THERMOSTAT_HEALTH_OK = 1;
	public static final int THERMOSTAT_HEALTH_NOT_OK = 2;
	public static final int THERMOSTAT_HEALTH_NEED_AUTHENTICATION = 3;

	/**
	 * Stage codes that getStage derives from mHVACMode, plus mSingleSetPointAuto when the mode is
	 * 4.
	 */
	public static final int THERMOSTAT_STAGE_NONE = 0;
	public static final int THERMOSTAT_STAGE_SINGLE_COOL_TO = 1;
	public static final int THERMOSTAT_STAGE_SINGLE_HEAT_TO = 2;
	public static final int THERMOSTAT_STAGE_SINGLE_DESIRED_AUTO = 3;
	public static final int THERMOSTAT_STAGE_DUAL = 4;

	/**
	 * Reads every property straight from the wrapper and returns null only when "unified_id" is
	 * missing and "constatus" is 0. Any other combination builds an object, even with fields
	 * absent.
	 */
	public static ThermostatInfo newInfo(JSONWrapper wrapper) {
		int authType = wrapper.getInt("authtype");
		String authData1 = wrapper.getString("authdata1");
		String authData2 = wrapper.getString("authdata2");
		int connectStatus = wrapper.getInt("constatus"); // 0 = ok, 1 =
															// connecting, 2 =
															// authentication
															// error, 3 = bad ip
															// address, 4 =
															// unknown
		String connectError = wrapper.getString("conerror"); // User friendly
																// error message
																// returned from
																// driver on
																// connection
																// failure.
		float coolSetpoint = wrapper.getFloat("coolsetpoint"); // Temperature
																// set
																// point
																// for
																// cooling
		int deadband = wrapper.getInt("deadband");
		wrapper.getInt("devchnagename");
		// The device id falls back in order from "deviceid" to "subdeviceid" to "id"; the first
		// non-null value wins. Because subDeviceID is also read separately below, both can end up
		// holding the same string.
		String deviceId = wrapper.getString("deviceid");
		if (deviceId == null) {
			deviceId = wrapper.getString("subdeviceid");
		}
		if (deviceId == null) {
			deviceId = wrapper.getString("id");
		}
		String deviceName = wrapper.getString("devname");
		int discFlag = wrapper.getInt("discflag");
		ArrayList<DiscItem> discList = wrapper.getDiscList();
		int errorFlag = wrapper.getInt("errorflag");

		String errorMessage = wrapper.getString("errormessage"); // If error
																	// flag is
																	// set, a
																	// description
																	// of the
																	// error
		String errorTitle = wrapper.getString("errortitle"); // Title of error
																// message
		int ecoMode = wrapper.getInt("ecomode"); // 0: off, 1 on
		int fanMode = wrapper.getInt("fanmode"); // index of array fanmodes;
		int friendlyHVACMode = wrapper.getInt("friendlyhvacmode");
		float heatSetpoint = wrapper.getFloat("heatsetpoint"); // Temperature
																// set
																// point
																// for
																// heating
		int hvacMode = wrapper.getInt("hvacmode");
		int hvacStatus = wrapper.getInt("hvacstatus");
		int locked = wrapper.getInt("setpointlocked"); // 0: not locked , 1:
														// locked
		String friendlyDetails = wrapper.getString("friendlydetails");
		int singleSetPointAuto = wrapper.getInt("singlesetpointauto");
		String subDeviceID = wrapper.getString("subdeviceid");
		String ccsId = wrapper.getString("ccsid");

		float currentTemp = wrapper.getFloat("temp");
		int tempScale = wrapper.getInt("tempscale"); // 0: F, 1: C
		String unifiedId = wrapper.getString("unified_id");
		// Only the exact value 1 turns logout support on; any other value leaves it false.
		int supportLogout = wrapper.getInt("supportlogout");
		boolean isSupportLogout = false;
		if (supportLogout == 1) {
			isSupportLogout = true;
		}

		// Example: constatus 3 gives health 2 (NOT_OK), and constatus 4 gives OK. An unlisted
		// value such as 7 gives -1, which matches none of the health constants.
		int health = ThermostatInfo.THERMOSTAT_HEALTH_OK;
		switch (connectStatus) {
		case 0:
		case 4:
			health = ThermostatInfo.THERMOSTAT_HEALTH_OK;
			break;
		case 1:
		case 3:
			health = ThermostatInfo.THERMOSTAT_HEALTH_NOT_OK;
			break;
		case 2:
			health = ThermostatInfo.THERMOSTAT_HEALTH_NEED_AUTHENTICATION;
			break;
		default:
			health = -1;
			break;
		}

		// The mode string is split on commas and each piece is cut down to the text between its
		// first and last double quote. Example: ["Auto","On"] splits into ["Auto" and "On"], which
		// become Auto and On. A piece without quotes is kept as it is. An empty string still
		// splits into one empty piece, so the list gets one entry with empty text.
		String fanModesString = wrapper.getString("fanmodes");
		String[] fanModeArray = null;
		ArrayList<ThermostatFanMode> tempFanModeList = null;
		if (fanModesString != null) {
			fanModeArray = fanModesString.split(",");
			if (fanModeArray != null && fanModeArray.length > 0) {
				tempFanModeList = new ArrayList<ThermostatFanMode>();
				for (String temp : fanModeArray) {
					int firstIndex = temp.indexOf("\"");
					int lastIndex = temp.lastIndexOf("\"");
					if (firstIndex != -1 && lastIndex != -1) {
						// With only one quote in a piece, firstIndex equals lastIndex, and
						// Math.max makes the substring empty instead of throwing for an end index
						// below the start.
						temp = temp.substring(firstIndex + 1, Math.max(firstIndex + 1, lastIndex));
					}
					tempFanModeList.add(new ThermostatFanMode(temp));
				}
			}
		}

		// Friendly HVAC modes go through the same comma split and quote trimming as the fan modes
		// above.
		String friendlyHVACModeString = wrapper.getString("friendlyhvacmodes");
		String[] friendlyHVACModeArray = null;
		ArrayList<ThermostatFriendlyMode> tempModeList = null;
		if (friendlyHVACModeString != null) {
			friendlyHVACModeArray = friendlyHVACModeString.split(",");
			if (friendlyHVACModeArray != null && friendlyHVACModeArray.length > 0) {
				tempModeList = new ArrayList<ThermostatFriendlyMode>();
				for (String temp : friendlyHVACModeArray) {
					int firstIndex = temp.indexOf("\"");
					int lastIndex = temp.lastIndexOf("\"");
					if (firstIndex != -1 && lastIndex != -1) {
						temp = temp.substring(firstIndex + 1, Math.max(firstIndex + 1, lastIndex));
					}
					tempModeList.add(new ThermostatFriendlyMode(temp));
				}
			}
		}
		// This check runs after all parsing, so the work above is discarded when it returns null.
		if (unifiedId == null && connectStatus == 0) {
			return null;
		}
		// currentTemp fills two slots, the current temperature and singleTemp. friendlyDetails
		// becomes mCurrentDisplay, and friendlyHVACMode and fanMode become the selected-index
		// fields.
		return new ThermostatInfo(connectStatus, connectError, discFlag,
				discList, errorFlag, errorMessage, errorTitle, deviceId,
				subDeviceID, ccsId, unifiedId, deviceName, hvacMode,
				hvacStatus, singleSetPointAuto, ecoMode, currentTemp,
				friendlyDetails, locked, health, authType, authData1,
				authData2, heatSetpoint, coolSetpoint, deadband, currentTemp,
				friendlyHVACMode, tempModeList, fanMode, tempFanModeList,
				tempScale, isSupportLogout);
	}

	/**
	 * Builds an instance holding only the unified id, which is what isSame compares. Other numbers
	 * are -1 and objects null, except locked 1 and deadband 2. With mode and status -1 it reports
	 * status OFF and stage NONE.
	 */
	public ThermostatInfo(String unifiedId) {
		this(-1, null, -1, null, -1, null, null, null, null, null, unifiedId, null, -1, -1, -1, -1, -1, null, 1, -1, -1, null, null, -1, -1, 2, -1, -1, null, -1, null, -1, false);
	}

	/**
	 * Mode 1 forces OFF whatever the status. Otherwise raw status 0 or 1 means IDLE, 2 HEATING and
	 * 3 COOLING. Any other raw status keeps the initial OFF. Example: mode 4 with status 3 gives
	 * COOLING (2).
	 */
	private static int toThermostatStatus(int hvacMode, int hvacStatus) {
		int thermostatStatus = THERMOSTAT_STATUS_OFF;
		if (1 == hvacMode) {
			thermostatStatus = THERMOSTAT_STATUS_OFF;
		} else {
			switch (hvacStatus) {
			case 0:
			case 1:
				thermostatStatus = THERMOSTAT_STATUS_IDLE;
				break;
			case 2:
				thermostatStatus = THERMOSTAT_STATUS_HEATING;
				break;
			case 3:
				thermostatStatus = THERMOSTAT_STATUS_COOLING;
				break;
			default:
				break;
			}
		}
		Log.d(TAG, "toThermostatStatus: hvacMode : " + hvacMode + ", hvacStatus : " + hvacStatus + ", thermostatStatus: " + thermostatStatus);
		return thermostatStatus;
	}

	/**
	 * Idle and off share the gray panel. A code outside the four statuses returns null, so callers
	 * must allow for a null drawable.
	 */
	public static Drawable getStatusPanel(Context context, int status) {
		switch (status) {
		case THERMOSTAT_STATUS_IDLE:
		case THERMOSTAT_STATUS_OFF:
			return ThermostatCommon.getDrawable(context, R.drawable.graypanel);
		case THERMOSTAT_STATUS_COOLING:
			return ThermostatCommon.getDrawable(context, R.drawable.coolpanel);
		case THERMOSTAT_STATUS_HEATING:
			return ThermostatCommon.getDrawable(context, R.drawable.warmpanel);
		default:
			return null;
		}
	}

	/**
	 * Same mapping as getStatusPanel, using the drawables with the 85 suffix.
	 */
	public static Drawable getStatusPanel85(Context context, int status) {
		switch (status) {
		case THERMOSTAT_STATUS_IDLE:
		case THERMOSTAT_STATUS_OFF:
			return ThermostatCommon.getDrawable(context, R.drawable.graypanel85);
		case THERMOSTAT_STATUS_COOLING:
			return ThermostatCommon.getDrawable(context, R.drawable.coolpanel85);
		case THERMOSTAT_STATUS_HEATING:
			return ThermostatCommon.getDrawable(context, R.drawable.warmpanel85);
		default:
			return null;
		}
	}

	/**
	 * Recomputed on each call, so it reflects updates that updateInfo makes to mode or status.
	 */
	public boolean isIdle() {
		return THERMOSTAT_STATUS_IDLE == toThermostatStatus(mHVACMode, mHVACStatus);
	}

	public boolean isOff() {
		return THERMOSTAT_STATUS_OFF == toThermostatStatus(mHVACMode, mHVACStatus);
	}

	/**
	 * Only idle and off have text, and it is literal English rather than a string resource.
	 * Cooling and heating return null.
	 */
	public String getStatusDisplay() {
		switch (toThermostatStatus(mHVACMode, mHVACStatus)) {
		case THERMOSTAT_STATUS_IDLE:
			return "Idle";
		case THERMOSTAT_STATUS_OFF:
			return "Off";
		case THERMOSTAT_STATUS_COOLING:
			return null;
		case THERMOSTAT_STATUS_HEATING:
			return null;
		default:
			return null;
		}
	}

	/**
	 * When the inherited needErrorIndicator() is true, the idle circle is shown whatever the
	 * heating or cooling status is.
	 */
	public static Drawable getStatusCircle(Context context, ThermostatInfo thermostatInfo) {
		if (thermostatInfo.needErrorIndicator()) {
			return ThermostatCommon.getDrawable(context, R.drawable.circidle);
		}

		switch (thermostatInfo.getCurrentStatus()) {
		case THERMOSTAT_STATUS_IDLE:
		case THERMOSTAT_STATUS_OFF:
			return ThermostatCommon.getDrawable(context, R.drawable.circidle);
		case THERMOSTAT_STATUS_COOLING:
			return ThermostatCommon.getDrawable(context, R.drawable.circcool);
		case THERMOSTAT_STATUS_HEATING:
			return ThermostatCommon.getDrawable(context, R.drawable.circheat);
		default:
			return null;
		}
	}

	/**
	 * Gives the same result as toThermostatStatus for the current fields and adds a debug log
	 * line.
	 */
	public int getCurrentStatus() {
		int tempStatus = toThermostatStatus(mHVACMode, mHVACStatus);
		Log.d(TAG, "getCurrentStatus: " + tempStatus);
		return tempStatus;
	}

	/**
	 * The single desired-auto stage reuses the idle circle. NONE and unknown stages return null.
	 */
	public static Drawable getStageCircle(Context context, int stage) {
		switch (stage) {
		case THERMOSTAT_STAGE_NONE:
			return null;
		case THERMOSTAT_STAGE_SINGLE_COOL_TO:
			return ThermostatCommon.getDrawable(context, R.drawable.circcool);
		case THERMOSTAT_STAGE_SINGLE_HEAT_TO:
			return ThermostatCommon.getDrawable(context, R.drawable.circheat);
		case THERMOSTAT_STAGE_SINGLE_DESIRED_AUTO:
			return ThermostatCommon.getDrawable(context, R.drawable.circidle);
		case THERMOSTAT_STAGE_DUAL:
			return ThermostatCommon.getDrawable(context, R.drawable.circdual);
		default:
			return null;
		}
	}

	/**
	 * Raw mode 2 means heat and 3 means cool; this is the reverse of the raw status numbering in
	 * toThermostatStatus. Modes 0, 1 and unknown values give NONE.
	 */
	public int getStage() {
		int stage = THERMOSTAT_STAGE_NONE;
		switch (mHVACMode) {
		case 0:
			stage = THERMOSTAT_STAGE_NONE;
			break;
		case 1:
			stage = THERMOSTAT_STAGE_NONE;
			break;
		case 2:
			stage = THERMOSTAT_STAGE_SINGLE_HEAT_TO;
			break;
		case 3:
			stage = THERMOSTAT_STAGE_SINGLE_COOL_TO;
			break;
		case 4: // auto
			// Example: mode 4 with mSingleSetPointAuto 1 gives SINGLE_DESIRED_AUTO (3), and with 0
			// it gives DUAL (4). updateInfo has no branch for this flag, so it keeps its value
			// from construction.
			stage = mSingleSetPointAuto == 0 ? THERMOSTAT_STAGE_DUAL : THERMOSTAT_STAGE_SINGLE_DESIRED_AUTO;
			break;
		default:
			stage = THERMOSTAT_STAGE_NONE;
			break;
		}
		return stage;
	}

	/**
	 * Labels come from string resources for the single-setpoint stages only. DUAL and NONE return
	 * null.
	 */
	public static String getStageDisplay(Context context, ThermostatInfo thermostatInfo) {
		switch (thermostatInfo.getStage()) {
		case THERMOSTAT_STAGE_NONE:
			return null;
		case THERMOSTAT_STAGE_SINGLE_COOL_TO:
			return context.getString(R.string.thermostat_single_display_coolto);
		case THERMOSTAT_STAGE_SINGLE_HEAT_TO:
			return context.getString(R.string.thermostat_single_display_heatto);
		case THERMOSTAT_STAGE_SINGLE_DESIRED_AUTO:
			return context.getString(R.string.thermostat_single_display_auto);
		case THERMOSTAT_STAGE_DUAL:
			return null;
		default:
			return null;
		}
	}

	/**
	 * Built on getCurrentStatus, so OFF, whether from mode 1 or an unknown raw status, gives no
	 * thumb, while idle gives a single thumb.
	 */
	public THERMOSTAT_THUMB_TYPE getThumbType() {
		THERMOSTAT_THUMB_TYPE type = THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_NONE;
		switch (getCurrentStatus()) {
		case THERMOSTAT_STATUS_IDLE:
			type = THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_SINGLE;
			break;
		case THERMOSTAT_STATUS_OFF:
			type = THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_NONE;
			break;
		case THERMOSTAT_STATUS_COOLING:
			type = THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_COOLING;
			break;
		case THERMOSTAT_STATUS_HEATING:
			type = THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_HEATING;
			break;
		default:
			break;
		}
		return type;
	}

	/**
	 * Identity depends only on the unified id. An instance whose own id is null never matches, not
	 * even itself.
	 */
	public boolean isSame(ThermostatInfo info) {
		if (info == null || mUnifiedId == null) {
			return false;
		}
		return mUnifiedId.equals(info.mUnifiedId);
	}

	/**
	 * mHVACMode holds the raw mode code, and mHVACStatus the raw status code read by
	 * toThermostatStatus.
	 */
	public String mThermostatName;
	public int mHVACMode;
	private int mHVACStatus;
	private int mEcoMode; // 0: off, 1: on
	private int mDeadband;
	public int mSetpointLocked;

	/**
	 * Set once from constatus when the object is built. A later "constatus" update in updateInfo
	 * changes mConStatus but does not recompute this value.
	 */
	public int mHealth; // 1: ok, 2: not ok, 3: need authentication
	private int mSingleSetPointAuto;

	private float mCurrentTemperature;
	private float mHeatToTemperature;
	private float mCoolToTemperature;
	private int mTempScale;
	/**
	 * Starts as the current temperature in newInfo; updateInfo never changes it.
	 */
	public float mSingleTemperature;

	/**
	 * Filled from "friendlydetails" in newInfo.
	 */
	public String mCurrentDisplay;

	/**
	 * Index into mThermostatFanModes, taken from "fanmode" and replaced by "fanmode" updates.
	 */
	public int mSelectedFanModeIndex;
	public ArrayList<ThermostatFanMode> mThermostatFanModes;

	/**
	 * Index into mThermostatFriendlyModes, taken from "friendlyhvacmode".
	 */
	public int mSelectedFreidnlyModeIndex;
	public ArrayList<ThermostatFriendlyMode> mThermostatFriendlyModes;

	/**
	 * Any scale other than 1, including the -1 of the id-only constructor, is treated as
	 * Fahrenheit.
	 */
	public boolean isCelsius() {
		return 1 == mTempScale;
	}

	/**
	 * Raised by "hvacmode" and "hvacstatus" updates and cleared only by doneStateChanged.
	 */
	private boolean mHasStatusChanged;

	/**
	 * Whole values print with no decimals. Other values print with one decimal, and the part from
	 * the dot onward is shrunk to 70 percent size. Example: 72.5 gives "72.5" with dot index 2, so
	 * ".5" is shrunk, while 72.0 gives "72".
	 */
	private Spannable toSpannable(float temperature) {
		int baseNumber = (int) temperature;
		float remainNumber = temperature - baseNumber;
		String text;
		// The test uses the exact remainder, so 72.04 counts as fractional and is shown as "72.0".
		// Negative values work too: -3.5 has remainder -0.5.
		if (0.0f != remainNumber) {
			text = String.format("%.1f", temperature);
		} else {
			text = String.format("%d", baseNumber);
		}
		int dotIndex = text.indexOf(".");
		Spannable wordtoSpan = new SpannableString(text);
		// String.format uses the default locale. Where the decimal separator is a comma, no dot is
		// found and no span is applied.
		if (dotIndex > 0 && dotIndex < text.length()) {
			wordtoSpan.setSpan(new RelativeSizeSpan(0.7f), dotIndex, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return wordtoSpan;
	}

	/**
	 * Same number formatting as toSpannable, plus symbol handling for Fahrenheit.
	 */
	private Spannable toSpannableWithSymbol(float temperature) {
		int baseNumber = (int) temperature;
		float remainNumber = temperature - baseNumber;
		String text;
		if (0.0f != remainNumber) {
			text = String.format("%.1f", temperature);
		} else {
			text = String.format("%d", baseNumber);
		}
		// Only Fahrenheit gets a leading space and a degree sign; Celsius text has no symbol.
		// Example: 68.5 gives " 68.5°", the dot is at index 3, and both ".5" and "°" are shrunk.
		if (!isCelsius()) {
			text = " " + text + "\u00b0";
		}
		int dotIndex = text.indexOf(".");
		Spannable wordtoSpan = new SpannableString(text);
		if (dotIndex > 0 && dotIndex < text.length()) {
			wordtoSpan.setSpan(new RelativeSizeSpan(0.7f), dotIndex, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return wordtoSpan;
	}

	public Spannable getTemperatureSpannable() {
		return toSpannable(mCurrentTemperature);
	}

	public Spannable getTemperatureSpannableWithSymbol() {
		return toSpannableWithSymbol(mCurrentTemperature);
	}

	public Spannable getHeatToTemperatureSpannable() {
		return toSpannable(mHeatToTemperature);
	}

	public Spannable getCoolToTemperatureSpannable() {
		return toSpannable(mCoolToTemperature);
	}

	/**
	 * Comes from "deadband" or later updates; the id-only constructor sets it to 2.
	 */
	public int getDeadband() {
		return mDeadband;
	}

	/**
	 * Connection, error, auth, disc and id fields go to UnifiedCommonInfo; the thermostat-specific
	 * values are stored here.
	 */
	public ThermostatInfo(int connectStatus, String connectError, int discFlag, ArrayList<DiscItem> discList, int errorFlag, String errorMessage, String errorTitle, String deviceId, String subDeviceID,
			String ccsId, String unifiedId, String deviceName, int hvacMode, int hvacStatus, int singleSetPointAuto, int ecoMode, float currentTemp, String currentDisplay, int locked, int health,
			int authType, String authData1, String authData2, float heatToTemp, float coolToTemp, int deadband, float singleTemp, int selectedFreidnlyModeIndex,
			ArrayList<ThermostatFriendlyMode> thermostatFriendlyModes, int selectedFanMode, ArrayList<ThermostatFanMode> thermostatFanModes, int tempScale, boolean isSupportLogout) {
		// Base-class fields such as mConStatus, mUnifiedId and mIsSupportLogout are read directly
		// elsewhere in this class.
		super(connectStatus, connectError, errorFlag, errorMessage, errorTitle, authType, authData1, authData2, discFlag, discList, ccsId, unifiedId, deviceId, subDeviceID, isSupportLogout);

		mThermostatName = deviceName;
		mHVACMode = hvacMode;
		mHVACStatus = hvacStatus;
		mSingleSetPointAuto = singleSetPointAuto;
		mEcoMode = ecoMode;

		mCurrentTemperature = currentTemp;
		mCurrentDisplay = currentDisplay;

		mSetpointLocked = locked;
		mHealth = health;

		mHeatToTemperature = heatToTemp;
		mCoolToTemperature = coolToTemp;
		mDeadband = deadband;
		mSingleTemperature = singleTemp;

		mSelectedFreidnlyModeIndex = selectedFreidnlyModeIndex;
		mThermostatFriendlyModes = thermostatFriendlyModes;

		mSelectedFanModeIndex = selectedFanMode;
		mThermostatFanModes = thermostatFanModes;

		mTempScale = tempScale;
	}

	public float getCurrentTemperature() {
		return mCurrentTemperature;
	}

	/**
	 * Takes an int, so only whole degrees can be set here. A "temp" update through updateInfo can
	 * store fractions.
	 */
	public void setCurrentTemperature(int currentTemperature) {
		mCurrentTemperature = currentTemperature;
	}

	public float getHeatToTemperature() {
		return mHeatToTemperature;
	}

	public void setHeatToTemperature(float heatToTemperature) {
		this.mHeatToTemperature = heatToTemperature;
	}

	public float getCoolToTemperature() {
		return mCoolToTemperature;
	}

	public void setCoolToTemperature(float coolToTemperature) {
		this.mCoolToTemperature = coolToTemperature;
	}

	/**
	 * Applies the single property named by getControl(). It returns true when the property is
	 * recognised, and for the typed branches only when the value is non-null; the value does not
	 * have to differ from the stored one. Unrecognised properties return false and change nothing.
	 */
	@Override
	public boolean updateInfo(UnifiedPropertyDevice updatedDevice) {
		boolean needUpdate = false;
		String property = updatedDevice.getControl();
		// The connection, error and auth branches assign the value without a null check. Only the
		// later typed branches skip null values.
		if ("constatus".equals(property)) {
			needUpdate = true;
			mConStatus = updatedDevice.getIntValue();
		} else if ("conerror".equals(property)) {
			needUpdate = true;
			mConError = updatedDevice.getStringValue();
		} else if ("discflag".equals(property)) {
			needUpdate = true;
			setDiscFlag(updatedDevice.getIntValue());
		} else if ("errorflag".equals(property)) {
			needUpdate = true;
			mErrorFlag = updatedDevice.getIntValue();
		} else if ("errormessage".equals(property)) {
			needUpdate = true;
			mErrorMessage = updatedDevice.getStringValue();
		} else if ("errortitle".equals(property)) {
			needUpdate = true;
			mErrorTitle = updatedDevice.getStringValue();
		} else if ("authtype".equals(property)) {
			needUpdate = true;
			setAuthType(updatedDevice.getIntValue());
		} else if ("authdata1".equals(property)) {
			needUpdate = true;
			setAuthData1(updatedDevice.getStringValue());
		} else if ("authdata2".equals(property)) {
			needUpdate = true;
			setAuthData2(updatedDevice.getStringValue());
		} else if ("name".equals(property)) {
			needUpdate = true;
			mThermostatName = updatedDevice.getStringValue();
		} else if ("tempscale".equals(property)) {
			needUpdate = true;
			mTempScale = updatedDevice.getIntValue();
		} else if ("hvacmode".equals(property)) {
			// Mode and status are the only updates that raise mHasStatusChanged, because both feed
			// toThermostatStatus.
			Integer value = updatedDevice.getIntValue();
			if (value != null) {
				needUpdate = true;
				mHVACMode = value;
				mHasStatusChanged = true;
			}
		} else if ("hvacstatus".equals(property)) {
			Integer value = updatedDevice.getIntValue();
			if (value != null) {
				needUpdate = true;
				mHVACStatus = value;
				mHasStatusChanged = true;
			}
		} else if ("ecomode".equals(property)) {
			Integer value = updatedDevice.getIntValue();
			if (value != null) {
				needUpdate = true;
				mEcoMode = value;
			}
		} else if ("deadband".equals(property)) {
			Integer value = updatedDevice.getIntValue();
			if (value != null) {
				needUpdate = true;
				mDeadband = value;
			}
		} else if ("coolsetpoint".equals(property)) {
			Float value = updatedDevice.getFloatValue();
			if (value != null) {
				needUpdate = true;
				mCoolToTemperature = value;
			}
		} else if ("heatsetpoint".equals(property)) {
			Float value = updatedDevice.getFloatValue();
			if (value != null) {
				needUpdate = true;
				mHeatToTemperature = value;
			}
		} else if ("temp".equals(property)) {
			Float value = updatedDevice.getFloatValue();
			if (value != null) {
				needUpdate = true;
				mCurrentTemperature = value;
			}
		} else if ("fanmode".equals(property)) {
			Integer value = updatedDevice.getIntValue();
			if (value != null) {
				needUpdate = true;
				mSelectedFanModeIndex = value;
			}
		} else if ("FriendlyHVACMode".equalsIgnoreCase(property)) {
			Integer value = updatedDevice.getIntValue();
			if (value != null) {
				needUpdate = true;
				mSelectedFreidnlyModeIndex = value;
			}
		}
		Log.d(TAG, "updateInfo: needUpdate : " + needUpdate);
		return needUpdate;
	}

	/**
	 * Picks which setpoint to show for the current stage. DUAL and NONE return null, since they
	 * have no single value to show.
	 */
	public Spannable getStageTemperature() {
		switch (getStage()) {
		case THERMOSTAT_STAGE_NONE:
			return null;
		case THERMOSTAT_STAGE_SINGLE_COOL_TO:
			return toSpannable(mCoolToTemperature);
		case THERMOSTAT_STAGE_SINGLE_HEAT_TO:
			return toSpannable(mHeatToTemperature);
		case THERMOSTAT_STAGE_SINGLE_DESIRED_AUTO:
			// Single-setpoint auto shows the heat setpoint.
			return toSpannable(mHeatToTemperature);
		case THERMOSTAT_STAGE_DUAL:
			return null;
		default:
			return null;
		}
	}

	/**
	 * Stays true after a mode or status update until doneStateChanged is called, so repeated
	 * checks keep seeing the same change.
	 */
	public boolean hasStateChanged() {
		Log.d(TAG, "hasStateChanged: mHasStatusChanged : " + mHasStatusChanged);
		return mHasStatusChanged;
	}

	/**
	 * Clears the flag without checking whether anything was handled.
	 */
	public void doneStateChanged() {
		mHasStatusChanged = false;
	}

	/**
	 * Only eco mode 1 counts as on.
	 */
	public boolean isEcoMode() {
		return mEcoMode == 1;
	}

	/**
	 * Includes inherited id and auth fields. Deadband, setpoint lock and the error fields are left
	 * out.
	 */
	@Override
	public String toString() {
		return "ThermostatInfo{" + "mConStatus=" + mConStatus + ", mDiscFlag=" + mDiscFlag + ", mDeviceId='" + mDeviceId + '\'' + ", mSubdeviceId='" + mSubdeviceId + '\'' + ", mCCSId='" + mCCSId
				+ '\'' + ", mUnifiedId='" + mUnifiedId + '\'' + ", mThermostatName='" + mThermostatName + '\'' + ", mHVACMode=" + mHVACMode + ", mHVACStatus=" + mHVACStatus + ", mEcoMode=" + mEcoMode
				+ ", mHealth=" + mHealth + ", mAuthType=" + mAuthType + ", mAuthData1='" + mAuthData1 + '\'' + ", mAuthData2='" + mAuthData2 + '\'' + ", mSingleSetPointAuto=" + mSingleSetPointAuto + ", mCurrentTemperature=" + mCurrentTemperature + ", mCurrentDisplay='" + mCurrentDisplay + '\'' + ", mHeatToTemperature=" + mHeatToTemperature + ", mCoolToTemperature=" + mCoolToTemperature
				+ ", mTempScale=" + mTempScale + ", mSingleTemperature=" + mSingleTemperature + ", mSelectedFanModeIndex=" + mSelectedFanModeIndex + ", mThermostatModes=" + mThermostatFriendlyModes + ", mThermostatFanModes=" + mThermostatFanModes + ", mIsSupportLogout=" + mIsSupportLogout + ", mHasStatusChanged="
				+ mHasStatusChanged + '}';
	}

	/**
	 * Gives the same result as isDualAuto.
	 */
	public boolean isDualStageMode() {
		return THERMOSTAT_STAGE_DUAL == getStage();
	}

	public boolean isSingleCoolTo() {
		return THERMOSTAT_STAGE_SINGLE_COOL_TO == getStage();
	}

	public boolean isSingleHeatTo() {
		return THERMOSTAT_STAGE_SINGLE_HEAT_TO == getStage();
	}

	public boolean isSingleDesiredAuto() {
		return THERMOSTAT_STAGE_SINGLE_DESIRED_AUTO == getStage();
	}

	/**
	 * Same check as isDualStageMode; the only dual stage is auto mode with single-setpoint auto 0.
	 */
	public boolean isDualAuto() {
		return THERMOSTAT_STAGE_DUAL == getStage();
	}

	/**
	 * A "fanmodes" value that is an empty string still yields one empty-named entry, so this
	 * returns true for it.
	 */
	public boolean hasFanMode() {
		return mThermostatFanModes != null && mThermostatFanModes.size() > 0;
	}

	public boolean hasFriendlyMode() {
		return mThermostatFriendlyModes != null && mThermostatFriendlyModes.size() > 0;
	}

	public int getmHVACStatus() {
		return mHVACStatus;
	}

	/**
	 * Unlike a "hvacstatus" update through updateInfo, this setter does not raise
	 * mHasStatusChanged.
	 */
	public void setmHVACStatus(int mHVACStatus) {
		this.mHVACStatus = mHVACStatus;
	}
}
