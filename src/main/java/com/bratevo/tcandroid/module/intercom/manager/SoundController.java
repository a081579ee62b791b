/*
 * Declares the intercom sound operations: muting, choosing, playing and stopping a ringtone,
 * reading and setting ring and call volumes, and an amplification level, all implemented by
 * SoundControlManager.
 */
package com.bratevo.tcandroid.module.intercom.manager;

import java.util.ArrayList;

public interface SoundController
{
	boolean isMute();

	int muteOn() throws Exception;

	int muteOff() throws Exception;

	ArrayList<RingToneData> getRingtoneList();

	String getRingtone();

	int saveRingtone(String ringToneId);

	int changeRingtoneVolume(int delta);

	int getRingtoneVolume();

	int startSavedRingtone();

	int stopRingtone();

	int changeCallVolume(int indexNextVolume);

	int getCallVolume();

	int getRingtoneMaxVolume();

	int getCallMaxVolume();

	int getCurAmplification();

	int setAmplification(int level);


}
