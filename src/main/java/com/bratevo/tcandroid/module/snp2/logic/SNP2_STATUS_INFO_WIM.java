/*
 * Holds a storage device id, parent item ids and an item id, all starting empty.
 */
package com.bratevo.tcandroid.module.snp2.logic;

public class SNP2_STATUS_INFO_WIM {
	public String strStorageDeviceId = "";
	public String strParentItemIds = "";
	public String strItemId = "";	
}
