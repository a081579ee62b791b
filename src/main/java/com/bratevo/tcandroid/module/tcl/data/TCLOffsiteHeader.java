/*
 * Holds the fields of an offsite header returned by the parser's parseOffsiteHeader.
 */
package com.bratevo.tcandroid.module.tcl.data;

public class TCLOffsiteHeader
{
	byte[] magic; // 4
	byte spec; // 1
	byte reserved; // 1
	short length; // 2
    String ip;
	int port;
}
