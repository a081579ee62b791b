/*
 * Splits one H.264 NAL unit header byte into its top bit, the next two bits and the low five bits,
 * all at construction.
 */
package com.bratevo.tcandroid.module.intercom.rtsp.server.model;

public class NALUnitHeader {
	private byte nal_header;
	private int porbidden_zero_bit;
	private int nal_reference_idc;
	private int nal_unit_type;
	
	public NALUnitHeader(byte nal_header) {
		this.nal_header = nal_header;
		this.porbidden_zero_bit = (this.nal_header & 0x80) >>> 7;
		this.nal_reference_idc = (this.nal_header & 0x60) >>> 5;
		// Example: 0x67 gives forbidden bit 0, reference idc 3 and unit type 7.
		this.nal_unit_type = (this.nal_header) & 0x1f;
	}
	
	public int getPorbidden_zero_bit() {
		return porbidden_zero_bit;
	}

	public int getNal_reference_idc() {
		return nal_reference_idc;
	}

	public int getNal_unit_type() {
		return nal_unit_type;
	}
}
