package com.bratevo.tcandroid.module.gcm.settings;

import android.os.Parcel;
import android.os.Parcelable;

/** 
 * @brief NFC 설정 항목 정보 
 */
public class NfcSettingsItem implements Parcelable {
	
	/** 
	 * @brief NFC ID
	 */
	protected int mNfcId;
	/** 
	 * @brief NFC 명
	 */
	protected String mTitle;
	
	/** 
	 * @brief intent으로 전달하기 위한 necessity
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public NfcSettingsItem createFromParcel(Parcel source) {
			return new NfcSettingsItem(source);
		}

		@Override
		public NfcSettingsItem[] newArray(int size) {
			return new NfcSettingsItem[size];
		}
		
	};
	
	/** 
	 * @brief 새로운 NFC 설정 정보를 생성한다. 
	 * @param nfcId NFC ID
	 * @param title NFC 명
	 */
	NfcSettingsItem(int nfcId, String title) {
		// This constructor is package-private, so classes outside this package get items only
		// through the Parcel constructor.
		mNfcId = nfcId;
		mTitle = title;
	}
	
	/** 
	 * @brief NFC ID를 반환한다. 
	 * @return NFC ID
	 */
	public int getNfcId() {
		return mNfcId;
	}
	
	/** 
	 * @brief NFC 명을 반환한다. 
	 * @return NFC 명
	 */
	public String getTitle() {
		return mTitle;
	}
	
	/** 
	 * @brief 새로운 NFC 설정 정보를 생성한다. 
	 * @param in 새로 NFC 설정 정보를 생성하기 위해 필요한 정보
	 */
	public NfcSettingsItem(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		// No file descriptors are contained, so no special flags are needed.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in the order readFromParcel reads them: ID, then title. Changing one
		// order without the other misreads every item.
		dest.writeInt(mNfcId);
		dest.writeString(mTitle);
	}
	
	private void readFromParcel(Parcel in) {
		mNfcId = in.readInt();
		mTitle = in.readString();
	}
	
}
