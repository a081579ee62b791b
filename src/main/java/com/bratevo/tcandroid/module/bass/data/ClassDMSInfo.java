/*
 * Holds one DMS entry's id, name, its current bass, treble and balance values and a maximum for
 * each of the three, as a plain mutable holder with one getter and one setter per field and no
 * checks between fields.
 */
package com.bratevo.tcandroid.module.bass.data;

//========================
// DMS 정보 저장
//========================
public class ClassDMSInfo
{
    /**
     * The id and the three current values start at -1 and the name starts at null, so -1 and null
     * mean the field has not been filled yet.
     */
    private int iDMSId;
    private String strDMSName;
    private int iCurrentBassValue;
    private int iCurrentTrebleValue;
    private int iCurrentBalanceValue;

    private int iMaxBaseValue;
    private int iMaxTrebleValue;
    private int iMaxBalanceValue;

    public ClassDMSInfo()
    {
        this.iDMSId = -1;
        this.strDMSName = null;
        this.iCurrentBassValue = -1;
        this.iCurrentTrebleValue = -1;
        this.iCurrentBalanceValue = -1;
        // The default maxima are 14 for bass and treble and 28 for balance. The current-value
        // setters never compare against them, so callers must keep values in range themselves.
        this.iMaxBaseValue = 14;
        this.iMaxTrebleValue = 14;
        this.iMaxBalanceValue = 28;
    }

    public void setiDMSId(int iVal)
    {
        this.iDMSId = iVal;
    }

    public int getiDMSId()
    {
        return this.iDMSId;
    }

    public void setStrDMSName(String strVal)
    {
        this.strDMSName = strVal;
    }

    public String getStrDMSName()
    {
        return this.strDMSName;
    }

    public void setiCurrentBassValue(int iVal)
    {
        this.iCurrentBassValue = iVal;
    }

    public int getiCurrentBassValue()
    {
        return this.iCurrentBassValue;
    }

    public void setiCurrentBalanceValue(int iVal)
    {
        this.iCurrentBalanceValue = iVal;
    }

    public int getiCurrentBalanceValue()
    {
        return this.iCurrentBalanceValue;
    }

    public void setiCurrentTrebleValue(int iVal)
    {
        this.iCurrentTrebleValue = iVal;
    }

    public int getiCurrentTrebleValue()
    {
        return this.iCurrentTrebleValue;
    }

    public void setiMaxBaseValue(int iVal)
    {
        this.iMaxBaseValue = iVal;
    }

    public int getiMaxBaseValue()
    {
        return this.iMaxBaseValue;
    }

    public void setiMaxTrebleValue(int iVal)
    {
        this.iMaxTrebleValue = iVal;
    }

    public int getiMaxTrebleValue()
    {
        return this.iMaxTrebleValue;
    }

    public void setiMaxBalanceValue(int iVal)
    {
        this.iMaxBalanceValue = iVal;
    }

    public int getiMaxBalanceValue()
    {
        return this.iMaxBalanceValue;
    }
}
