/*
 * Pairs a color-setup option label with its integer value; both public fields are set once by the
 * constructor.
 */
package com.bratevo.tcandroid.module.unified.lighting.data;

public class ColorSetupInfo {

    public String mSetupColorOption;
    public int mSetupColorOptionValue;

    public ColorSetupInfo(String setupColorOption, int setupColorOptionValue) {
        mSetupColorOption = setupColorOption;
        mSetupColorOptionValue = setupColorOptionValue;
    }
}
