package com.bratevo.tcandroid.module.comcast.dto;

/**
 * Filled by ComcastParser.parseError with the error code and detail message of a NACK body.
 */
public class ComcastErrorDTO {
	private int errorCode = 0;
	private String detailMessage = null;

	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public String getDetailMessage() {
		return detailMessage;
	}
	public void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
	}
}
