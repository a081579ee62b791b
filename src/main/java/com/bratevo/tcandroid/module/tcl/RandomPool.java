/*
 * Calls native code, loaded at class initialization, that maps a seed byte array to a byte array.
 */
package com.bratevo.tcandroid.module.tcl;

public class RandomPool {

	public native byte[] getRandomPool(byte[] seed);

	static {
		System.loadLibrary("randompool_tcandroid");
	}

}
