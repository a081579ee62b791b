/*
 * Declares two public string constants: registrationComplete and sentTokenToServer.
 */
package com.bratevo.tcandroid.module.gcm;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

}
