/*
 * Holds the settings of one room (ids, name, work text, five flags, a background string, a colour
 * and four further integer codes) and carries them between Android components through Parcelable.
 * writeToParcel writes every field in a fixed order. CREATOR rebuilds an instance by passing the
 * Parcel to the protected constructor, which reads the same fields back in that same order.
 * Integer fields start at -1 and strings at null until a setter changes them.
 */
package com.bratevo.tcandroid.module.room.data;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class CRoomInfo implements Parcelable {
	private int roomId = -1; // 房间的Id
	private int parentRoomId = -1; // 父房间的Id，没有则为-1
	private String roomName = null; // 房间名字
	private String work = null; // 功能

	private boolean isParents = false; // 是否包含子房间
	private boolean isLink = false;
	private boolean isHaveLinkPage = false;
	private boolean isHaveLightsOpt = false;
	private boolean isHavePowerOpt = false;

	private String bg = null;

	/**
	 * The default -1 is 0xFFFFFFFF, so until setColor is called getColor returns opaque white,
	 * which is -1 again.
	 */
	private int color = -1;
	
	/**
	 * These four codes are stored and parceled as plain ints and start at -1 like the ids above.
	 */
	private int nWorkDeviceID = -1;  
	private int nRoomCode = -1;  
	private int nBStationID = -1;  
	private int nLinkID = -1;  

	public CRoomInfo() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: two ints, two strings, five
	 * flag bytes, bg, then five ints. Changing one side without the other shifts every later
	 * field.
	 */
	protected CRoomInfo(Parcel in) {
		roomId = in.readInt();
		parentRoomId = in.readInt();

		roomName = in.readString();
		work = in.readString();

		// Flags travel as single bytes, and any nonzero byte reads back as true.
		isParents = in.readByte() != 0;
		isLink = in.readByte() != 0;
		isHaveLinkPage = in.readByte() != 0;
		isHaveLightsOpt = in.readByte() != 0;
		isHavePowerOpt = in.readByte() != 0;

		bg = in.readString();

		color = in.readInt();
		nWorkDeviceID = in.readInt();
		nRoomCode= in.readInt() ;
		nBStationID= in.readInt()  ;
		nLinkID= in.readInt();  
	}
	
	public int getWorkDeviceID(){
		return this.nWorkDeviceID;
	}
	public void setWorkDeviceID(int deviceid){
		this.nWorkDeviceID = deviceid;
	}
	
	public int getRoomCode(){
		return this.nRoomCode;
	}
	public void setRoomCode(int nroomcode){
		this.nRoomCode = nroomcode;
	}
	
	public int getBStationID(){
		return this.nBStationID  ;
	}
	public void  setBStationID(int nbstationid){
		this.nBStationID  = nbstationid ;
	}
	
	public int   getLinkID(){
		return this.nLinkID;
	}
	public void   setLinkID(int nLinkid){
		this.nLinkID = nLinkid;
	}
	

	public int getRoomId() {
		return this.roomId;
	}

	public void setRoomId(int id) {
		this.roomId = id;

	}

	public int getParentRoomId() {
		return this.parentRoomId;
	}

	public void setParentRoomId(int id) {
		this.parentRoomId = id;
	

	}

	public String getRoomName() {
		return this.roomName;
	}

	public void setRoomName(String name) {
		this.roomName = name;
	

	}

	public String getWork() {
		return work;
	}

	public void setWork(String name) {
		this.work = name;
		

	}

	public boolean isParents() {
		return isParents;
	}

	public void setParents(boolean parent) {
		this.isParents = parent;
		
	}

	public boolean isLink() {
		return isLink;
	}

	public void setLink(boolean link) {
		this.isLink = link;

	}

	public boolean isHaveLinkPage() {
		return isHaveLinkPage;
	}

	public void setHaveLinkPage(boolean have) {
		this.isHaveLinkPage = have;

	}
	
	public boolean isHaveLightsOpt() {
		return isHaveLightsOpt;
	}

	public void setHaveLightsOpt(boolean have) {
		this.isHaveLightsOpt = have;

	}
	
	public boolean isHavePowerOpt() {
		return isHavePowerOpt;
	}

	public void setHavePowerOpt(boolean have) {
		this.isHavePowerOpt = have;

	}

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
		
	}

	/**
	 * Rebuilds the colour from its red, green and blue parts, which forces alpha to 255. For
	 * example, a stored 0x80FF0000 comes back as 0xFFFF0000, so the result can differ from what
	 * setColor received.
	 */
	public int getColor() {
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		return Color.rgb(r, g, b);
	}

	public void setColor(int color) {
		this.color = color;
		
	}

	@Override
	public String toString() {
		String result = new String();
		// Null strings print as "null", and the trailing super.toString() appends Object's default
		// text of class name and hash code.
		result = "roomId: " + this.roomId + ", parentRoomId: "
				+ this.parentRoomId + ", roomName: " + this.roomName
				+ ", work: " + this.work + ", isParents: "
				+ Boolean.toString(this.isParents) + ", isLink: "
				+ Boolean.toString(this.isLink) + ", isHaveLinkPage: "
				+ Boolean.toString(this.isHaveLinkPage)
				+ ", isHaveLightsOpt: " + Boolean.toString(this.isHaveLightsOpt)
				+ ", isHavePowerOpt: " + Boolean.toString(this.isHavePowerOpt) + ", "
				+ "color: " + "" + this.color + ", " 
				+ "nWorkDeviceID: " + "" + this.nWorkDeviceID + ", " 
				+ "nRoomCode: " + "" + this.nRoomCode + ", " 
				+ "nBStationID: " + "" + this.nBStationID + ", " 
				+ "nLinkID: " + "" + this.nLinkID + ", " 
				+ "bg: "+ this.bg + ", "
				+ super.toString();
		return result;
	}

	@Override
	public int describeContents() {
		// Zero means the parcelled data holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor field for field. writeString accepts a
		// null roomName, work or bg, and each reads back as null.
		dest.writeInt(roomId);
		dest.writeInt(parentRoomId);

		dest.writeString(roomName);
		dest.writeString(work);

		dest.writeByte((byte) (isParents ? 1 : 0));
		dest.writeByte((byte) (isLink ? 1 : 0));
		dest.writeByte((byte) (isHaveLinkPage ? 1 : 0));
		dest.writeByte((byte) (isHaveLightsOpt ? 1 : 0));
		dest.writeByte((byte) (isHavePowerOpt ? 1 : 0));

		dest.writeString(bg);

		dest.writeInt(color);
		dest.writeInt(nWorkDeviceID);
		dest.writeInt(nRoomCode);  
		dest.writeInt(nBStationID);
		dest.writeInt(nLinkID) ;
	}

	/**
	 * Parcel looks up this static field named CREATOR to rebuild instances. Arrays made through
	 * newArray start with every slot null.
	 */
	public static final Parcelable.Creator<CRoomInfo> CREATOR = new Parcelable.Creator<CRoomInfo>() {
		@Override
		public CRoomInfo createFromParcel(Parcel in) {
			return new CRoomInfo(in);
		}

		@Override
		public CRoomInfo[] newArray(int size) {
			return new CRoomInfo[size];
		}
	};
}
