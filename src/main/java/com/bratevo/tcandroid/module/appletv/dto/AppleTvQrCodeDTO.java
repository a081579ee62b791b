/*
 * Holds the setup code text and QR payload text that AppleTvParser fills from an add-accessory
 * response. It is a plain holder with no checks.
 */
package com.bratevo.tcandroid.module.appletv.dto;

public class AppleTvQrCodeDTO {
    private String setupCode;
    private String qrCode;

    public void setSetupCode(String setupCode) {
        this.setupCode = setupCode;
    }

    public String getSetupCode() {
        return setupCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getQrCode() {
        return qrCode;
    }
}
