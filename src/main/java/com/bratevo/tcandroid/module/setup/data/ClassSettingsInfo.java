/*
 * Plain mutable holder pairing a base profile record with a name, position and type.
 */
package com.bratevo.tcandroid.module.setup.data;

public class ClassSettingsInfo {
	
    public ClassBaseInfo baseInfo;
    
    public String name;
    public int pos;
    public int type;
	
	public ClassSettingsInfo() {
		
	}
}
