/*
 * Controls intercom audio through the Android AudioManager: it lists the device's internal
 * ringtones, then plays, stops and saves the chosen one, and it reads, sets and mutes the ring and
 * call (music) stream volumes. The chosen ringtone id and ring volume live in a private
 * SharedPreferences file. When no id is stored, playRingTone falls back to the first listed
 * ringtone and saves it. muteOn saves the call volume in video_volume for muteOff to restore, so
 * muteOn must run first; if muteOff runs alone, the volume is set to 0. The static magnification,
 * mCurVolume and m_ArrAudioTrack are shared by all instances.
 */
package com.bratevo.tcandroid.module.intercom.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

public class SoundControlManager implements SoundController {

	private final String TAG = this.getClass().getSimpleName();

	private static final Logger log = new Logger("Intercom", Logger.Levels.DEBUG);

    /**
     * Static, so the level stored by setAmplification is shared by every instance and can be read
     * without one; it is only stored here, never applied.
     */
    public static int magnification = 1;

	private Context context;
	private boolean mute = false;

	/**
	 * playRingTone appends the MediaStore _ID of the stored or chosen ringtone to this base to
	 * build the URI it plays.
	 */
	private final String RINGTONE_URI = "content://media/internal/audio/media/";
	private final String PREF_KEY_RINGTONE_ID = "ringToneId";
	private final String PREF_KEY_RINGTONE_VOLUME = "ringToneVolume";
	private final String PREF_NAME_RINGTONE = "prefRingTone";

	/**
	 * The ringtone started last, or null; playRingTone replaces it and stopRingTone clears it.
	 */
	private Ringtone ringTone = null;

	/**
	 * The call stream volume captured by muteOn and restored by muteOff.
	 */
	private int video_volume;

    /**
     * The last gain changeAudioTrack gave every listed track, computed as the amplification
     * divided by 10.
     */
    public static float mCurVolume = 0.7f;
	/**
	 * changeAudioTrack retunes each track in this list and skips null entries.
	 */
	public static ArrayList<AudioTrack> m_ArrAudioTrack = new ArrayList<>();

	public SoundControlManager(Context context) {
		this.context = context;
	}

	@Override
	public boolean isMute() {
		return mute;
	}

	public void setMute(boolean p_Mute){
		mute = p_Mute;
	}

	/**
	 * With a null or empty id, it takes the first entry of loadRingTone's title-sorted,
	 * deduplicated list and saves it with saveRingtone, which also stores the current ring volume;
	 * it returns 0 when playback starts.
	 */
	private int playRingTone(String strRingToneId) throws Exception
	{
		String strURI = strRingToneId;

		if (strURI == null || strURI.isEmpty()) {
			ArrayList<RingToneData> rgRingTones = new ArrayList<RingToneData>();
			rgRingTones = loadRingTone();

			RingToneData data = rgRingTones.get(0);
			strURI = data.getId();

			saveRingtone(strURI);
		}

		strURI = RINGTONE_URI + strURI;

		Log.d(TAG, "uri = " + strURI);

		// The previous ringtone is stopped before it is replaced so two never sound at once; both
		// branches then get and play the new ringtone the same way.
		if (ringTone != null) {
			if (ringTone.isPlaying()) {
				ringTone.stop();
			}

			ringTone = null;

			ringTone = RingtoneManager.getRingtone(context, Uri.parse(strURI));

			ringTone.play();

			return 0;
		}

		ringTone = RingtoneManager.getRingtone(context, Uri.parse(strURI));

		ringTone.play();

		return 0;
	}

	/**
	 * An empty stored id (the preference default) sends playRingTone down its first-ringtone
	 * fallback.
	 */
	private int playSavedRingTone() throws Exception
	{
		String strRingToneId = getPreferencesString(context, PREF_KEY_RINGTONE_ID, PREF_NAME_RINGTONE);
		return playRingTone(strRingToneId);
	}

	/**
	 * Returns 0 only if a ringtone was actually playing and was stopped; otherwise returns -1. The
	 * reference is cleared in both cases.
	 */
	private int stopRingTone() throws Exception
	{
		if (ringTone != null) {
			if (ringTone.isPlaying()) {
				ringTone.stop();
				ringTone = null;
				return 0;
			}
		}

		ringTone = null;

		return -1;
	}

	/**
	 * Queries internal audio rows whose IS_RINGTONE is nonzero, sorted by title. It returns an
	 * empty list when none match and null if anything throws.
	 */
	private ArrayList<RingToneData> loadRingTone() {
		ArrayList<RingToneData> rgRingToneList = new ArrayList<RingToneData>();
		ArrayList<String> arrlistDupTitle = new ArrayList<String>();
		String selection = MediaStore.Audio.Media.IS_RINGTONE + " != 0";
		String[] selectionArgs = null;
		String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
		Cursor cursor = null;
		String[] projection = {
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.IS_NOTIFICATION
		};

		try {
			cursor = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);

			if (cursor.moveToFirst()) {
				int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
				int dataIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
				int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);

				do {
					RingToneData ringToneData = new RingToneData();
					String ringToneId = cursor.getString(idIndex);
					String pathName = cursor.getString(dataIndex);
					String pathTitle = cursor.getString(titleIndex);

					pathTitle = pathTitle.replace("\u6b32\ufffd", "ot");

					Log.i(TAG, "ringTone id : " + ringToneId + ", path : " + pathName + ", title :" + pathTitle);

					ringToneData.setId(ringToneId);
					ringToneData.setPath(pathName);
					ringToneData.setTitle(pathTitle);

					// Add unique audio title only.
					if (arrlistDupTitle.indexOf(pathTitle) == -1) {
						rgRingToneList.add(ringToneData);
					}

					// Every title is recorded, even one that was skipped, so only the first row
					// with a given title is kept; for two rows titled "Bell", only the first is
					// added.
					arrlistDupTitle.add(pathTitle);

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(TAG, "loadRingTone() exception : " + e.toString());
			return null;
		} finally {
			// Runs on the exception path too, so the cursor is always closed once opened.
			if (cursor != null) {
				cursor.close();
			}
		}

		return rgRingToneList;
	}

	/**
	 * commit() writes synchronously, so the next getPreferencesString sees the value.
	 */
	public void setPreferencesString(Context context, String key, String value, String prefName) throws Exception
	{
		SharedPreferences pref = context.getSharedPreferences(prefName, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString(key, value);
		editor.commit();
	}


	public String getPreferencesString(Context context, String key, String prefName) throws Exception
	{
		// A missing key yields "", which the callers treat as "nothing stored".
		SharedPreferences pref = context.getSharedPreferences(prefName, context.MODE_PRIVATE);
		return pref.getString(key, "");
	}

	private int getStreamVolume(int streamType) throws Exception
	{
		// Returns -1 when the audio service is unavailable.
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			return audioManager.getStreamVolume(streamType);
		}

		return -1;
	}

	private int getStreamMaxVolume(int streamType) throws Exception
	{
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			return audioManager.getStreamMaxVolume(streamType);
		}

		return -1;
	}

	@Override
	public int muteOn() throws Exception
	{
		// The volume is captured before the stream is zeroed; after zeroing, muteOff would restore
		// 0.
		video_volume = getCallVolume();
		mute = true;
		setVolumeAbsolutly(3, 0);

		return 0;
	}

	@Override
	public int muteOff() throws Exception
	{
		mute = false;
		setVolumeAbsolutly(3, video_volume);

		return 0;
	}

	/**
	 * Clamps the index into 0..getMaxVolume(streamType) before setting it, with no flags. With max
	 * 7, a request of 9 becomes 7 and a request of -2 becomes 0.
	 */
	private int setVolumeAbsolutly(int streamType, int indexNextVolume) throws Exception
	{
		Log.i(TAG, "setVolumeAbsolutly, streamType=" + streamType + ", indexNextVolume=" + indexNextVolume);

		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			int maxVolume = getMaxVolume(streamType);
			indexNextVolume = (indexNextVolume < 0) ? 0 : indexNextVolume;
			indexNextVolume = (indexNextVolume > maxVolume) ? maxVolume : indexNextVolume;
			audioManager.setStreamVolume(streamType, indexNextVolume, 0);

			Log.i("SoundTest", "setVolumeAbsolutly succeed, max=" + maxVolume + ", current=" + audioManager.getStreamVolume(streamType));
			return 0;
		}

		Log.e(TAG, "setVolumeAbsolutly failed");
		return -1;
	}

	private int getMaxVolume(int streamType)
	{
		// Stream type 3 uses the call maximum; every other type uses the ringtone maximum.
		int nMax = streamType == 3 ? getCallMaxVolume() : getRingtoneMaxVolume();
		Log.i("SoundTest", "getMaxVolume, maxVolume=" + nMax);
		return nMax;
	}

	private int setVolumeRelativly(int streamType, int delta) throws Exception
	{
		Log.i(TAG, "setVolumeRelativly, streamType=" + streamType + ", delta=" + delta);

		// The base is the current ring stream volume whatever streamType is; its one caller passes
		// STREAM_RING. With volume 4 and delta -1 the target is 3.
		return setVolumeAbsolutly(streamType, getRingtoneVolume() + delta);
	}

	@Override
	public ArrayList<RingToneData> getRingtoneList()
	{
		ArrayList<RingToneData> rgRingToneList = null;
		rgRingToneList = loadRingTone();

		// A load failure and an empty ringtone list both come back as null.
		if (rgRingToneList != null && rgRingToneList.size() > 0) {
			return rgRingToneList;
		}

		return null;
	}

	@Override
	public String getRingtone()
	{
		// Returns "" when nothing is saved and null when the preferences read fails.
		String strRingToneId = "";

		try{
			strRingToneId = getPreferencesString(context, PREF_KEY_RINGTONE_ID, PREF_NAME_RINGTONE);
		}
		catch (Exception e){
			Log.e(TAG, "getRingtone() exception : " + e.toString());
			return null;
		}

		return strRingToneId;
	}

	@Override
	public int saveRingtone(String ringToneId)
	{
		try {
			// The current ring volume is saved with the id so initRingToneVolume can restore that
			// level later.
			int nVolume = getRingtoneVolume();

			setPreferencesString(context, PREF_KEY_RINGTONE_ID, ringToneId, PREF_NAME_RINGTONE);
			setPreferencesString(context, PREF_KEY_RINGTONE_VOLUME, nVolume + "", PREF_NAME_RINGTONE);
		}
		catch (Exception e){
			Log.e(TAG, "changeRingtone() exception : " + e.toString());
			return -1;
		}

		return 0;
	}

	@Override
	public int changeRingtoneVolume(int delta)
	{
		try {
			return setVolumeRelativly(AudioManager.STREAM_RING, delta);
		}
		catch (Exception e){
			Log.e(TAG, "changeRingtoneVolume() exception : " + e.toString());
			return -1;
		}
	}

	@Override
	public int getRingtoneVolume()
	{
		try {
			return getStreamVolume(AudioManager.STREAM_RING);
		}
		catch (Exception e){
			Log.e(TAG, "getRingtoneStreamVolume() exception : " + e.toString());
			return -1;
		}
	}

	@Override
	public int startSavedRingtone()
	{
		try {
			return playSavedRingTone();
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Plays the given id without saving it; only an empty id triggers the save in the fallback.
	 */
	public int testRingtone(String strRingTone)
	{
		try {
			return playRingTone(strRingTone);
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	public int stopRingtone()
	{
		try {
			return stopRingTone();
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	public int changeCallVolume(int indexNextVolume)
	{
		try {
			// Sets the call stream to an absolute index, clamped to the call maximum.
			return setVolumeAbsolutly(AudioManager.STREAM_MUSIC, indexNextVolume);
		}
		catch (Exception e){
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	public int getCallVolume() {
		try{
			return getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		catch (Exception e){
			e.printStackTrace();
		}

		return -1;
	}

	@Override
	public int getRingtoneMaxVolume()
	{
		try {
			return getStreamMaxVolume(AudioManager.STREAM_RING);
		}
		catch (Exception e){
			e.printStackTrace();
		}

		return -1;
	}

	@Override
	public int getCallMaxVolume()
	{
		try {
			return getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	public void initRingToneVolume()
	{
		String strVolume = null;
		try{
			strVolume = getPreferencesString(context, PREF_KEY_RINGTONE_VOLUME, PREF_NAME_RINGTONE);
			Log.i(TAG, "initRingToneVolume:: strVolume=" + strVolume);

			int nMax = getRingtoneMaxVolume();
			Log.d(TAG, "getRingtoneMaxVolume() = " + nMax);

			// Defaults to the ring stream maximum when no volume is stored. Stored "4" sets index
			// 4; a non-numeric value throws, and the exception is logged.
			int nVolume = nMax;
			if (strVolume != null && !strVolume.isEmpty()) {
				nVolume = Integer.valueOf(strVolume);
			}

			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(AudioManager.STREAM_RING, nVolume, 0);
		}
		catch(Exception e)
		{
			Log.e(TAG, "updateRingTone() exception : " + e.toString());
		}
	}

	@Override
	public int getCurAmplification()
	{
		return magnification;
	}

	@Override
	public int setAmplification(int level)
	{
		// Stores the level without a range check; changeAudioTrack is what turns a level into
		// track gain.
		magnification = level;
		return 0;
	}

	public void resetRingToneVolume()
	{
		try{
			// Empty values make the next playback fall back to the first ringtone and the next
			// initRingToneVolume use the maximum.
			setPreferencesString(context, PREF_KEY_RINGTONE_ID, "", PREF_NAME_RINGTONE);
			setPreferencesString(context, PREF_KEY_RINGTONE_VOLUME, "", PREF_NAME_RINGTONE);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Sets the ring stream straight to index 5 through AudioManager, bypassing
		// setVolumeAbsolutly.
		audioManager.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
	}

	public int changeAudioTrack(int p_Amplification){
        // An amplification of 7 gives 0.7f on both channels of each listed track.
        mCurVolume = p_Amplification / 10.0f;

        int nSize = m_ArrAudioTrack.size();

        for(int i = 0 ; i < nSize ; i++){
            AudioTrack audioTrack = m_ArrAudioTrack.get(i);

            if(audioTrack != null) {
                audioTrack.setStereoVolume(mCurVolume, mCurVolume);
            }
        }

		return 0;
	}

}
