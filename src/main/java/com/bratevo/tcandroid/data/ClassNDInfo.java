/*
 * Describes one on-screen button of a device screen as plain mutable fields: ids, name, position,
 * three state bitmaps, text layout settings, a background and a group. Setters store the given
 * values or references as they are, and getters return them unchanged. Nothing is checked, so
 * consistency between fields is left to callers.
 */
package com.bratevo.tcandroid.data;

import android.graphics.Bitmap;

public class ClassNDInfo {
	/**
	 * Most int fields start at -1 and keep it until a setter runs, so an unset field cannot be
	 * told apart from a stored -1.
	 */
	private int deviceId = -1;
	private String deviceName = null;
	private int		btnId = -1;
	private String 	strName = null;
	private int 	loc_x = -1;
	private int 	loc_y = -1;
	private int 	isSystHide = -1;
	/**
	 * Stays null until setButtonPos is called, so readers must handle null.
	 */
	private ITCData.tagRect 	buttonPos = null;
	private int 	aniGifType = -1;
	private int 	isInvertAfterImage = -1;
	/**
	 * Three images for the normal, pressed and disabled states; each setter stores the Bitmap
	 * reference itself, so later changes to that Bitmap show here too.
	 */
	private Bitmap imageNormal = null;
	private Bitmap imagePress = null;
	private Bitmap imageDisabled = null;
	private int isTextDisplay = -1;
	private String groupText = null;
	private String text = null;
	private String textFormat = null;
	private int textHorzAlign = -1;
	private int textVertAlign = -1;
	private int lineSpacing = -1;
	/**
	 * Unlike the other ints, the text offsets start at 0.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	private int textColor = -1;
	private int backHide = -1;
	private int backImageId = -1;
	private int groupId = -1;
	
	/**
	 * Both booleans start false, separate from the int isInvertAfterImage flag above.
	 */
	private boolean bInvertImage = false;
	
	private boolean bLandscape = false;
	
	public int getDeviceId(){return deviceId;}
	public void setDeviceId(int dviceId){deviceId = dviceId;}
	
	public String getDeviceName(){return deviceName;}
	public void setDeviceName(String dviceName){deviceName = dviceName;}
	
	public void setBtnId(int id){btnId = id;}
	public int getBtnId(){return btnId;}
	
	public void setImageNormal(Bitmap image){imageNormal = image;}
	public Bitmap getImageNormal(){return imageNormal;}
	
	public void setImagePress(Bitmap image){imagePress = image;}
	public Bitmap getImagePress(){return imagePress;}
	
	public void setImageDisabled(Bitmap image){imageDisabled = image;}
	public Bitmap getImageDisabled(){return imageDisabled;}
	
	public void setStrName(String str){strName = str;}
	public String getStrName(){return strName;}
	
	public void setLoc_x(int x){loc_x = x;}
	public int getLoc_x(){return loc_x;}
	
	public void setLoc_y(int y){loc_y = y;}
	public int getLoc_y(){return loc_y;}
	
	public void setButtonPos(ITCData.tagRect pos){buttonPos = pos;}
	public ITCData.tagRect getButtonPos(){return buttonPos;}
	
	public void setAniGifType(int type){aniGifType = type;}
	public int getAniGifType(){return aniGifType;}
	
	public void setTextHorzAlign(int textHorzAlign){this.textHorzAlign = textHorzAlign;}
	public int getTextHorzAlign(){return textHorzAlign;}
	
	public void setTextVertAlign(int textVertAlign){this.textVertAlign = textVertAlign;}
	public int getTextVertAlign(){return textVertAlign;}
	
	public void setLineSpacing(int lineSpacing){this.lineSpacing = lineSpacing;}
	public int getLineSpacing(){return lineSpacing;}	
	
	public void setOffsetX(int offsetX){this.offsetX = offsetX;}
	public int getOffsetX(){return offsetX;}
	
	public void setTextColor(int textColor){this.textColor = textColor;}
	public int getTextColor(){return textColor;}
	
	public void setOffsetY(int offsetY){this.offsetY = offsetY;}
	public int getOffsetY(){return offsetY;}
	
	public void setBackHide(int hide){backHide = hide;}
	/**
	 * Returns the raw int given to setBackHide, including -1 when never set, not a boolean.
	 */
	public int isBackHide(){return backHide;}
	
	public void setIsSystHide(int hide){isSystHide = hide;}
	public int getIsSystHide(){return isSystHide;}
	
	public void setIsInvertAfterImage(int yesNo){isInvertAfterImage = yesNo;}
	public int getIsInvertAfterImage(){return isInvertAfterImage;}
	
	public void setText(String txt){text = txt;}
	public String getText(){return text;}
	
	public void setTextFormat(String text){textFormat = text;}
	public String getTextFormat(){return textFormat;}
	
	public void setBackImageId(int Id){backImageId = Id;}
	public int getBackImageId(){return backImageId;}
	
	public void setIsTextDisplay(int isTextDisplay){this.isTextDisplay = isTextDisplay;}
	public int getIsTextDisplay(){return isTextDisplay;}
	
	public void setGroupText(String text){groupText = text;}
	public String getGroupText(){return groupText;}
	
	public void setGroupId(int groupId){this.groupId = groupId;}
	public int getGroupId(){return groupId;}
	
	/**
	 * Plain accessors for the two boolean flags.
	 */
	public boolean isbInvertImage(){return bInvertImage;}
	public void setbInvertImage(boolean bInvertImage){this.bInvertImage = bInvertImage;}
	public boolean getLandscape(){return this.bLandscape;}
	public void setLandscape(boolean bLandscape){this.bLandscape = bLandscape;}
}
