package com.bratevo.tcandroid.module.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes one Location and reports through a ResultReceiver: result code 0 with the
 * address lines joined by newlines, or 1 with an error message.
 */
public class FetchAddressIntentService extends IntentService {
    private final static Logger log = new Logger("GCM", Logger.Levels.DEBUG);
    /**
     * The receiver where results are forwarded from this service.
     */
    protected ResultReceiver mReceiver;

    /**
     * Calls the super IntentService(String) constructor with the name for a worker thread.
     */
    public FetchAddressIntentService() {
        super("TC_ANDROID");
    }

    /**
     * Tries to get the location address using a Geocoder. If successful, sends an address to a
     * result receiver. If unsuccessful, sends an error message instead.
     *
     * This service calls this method from the default worker thread with the intent that started
     * the service. When this method returns, the service automatically stops.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String errorMessage = "";

        // Get the result receiver passed to this service through an extra.
        mReceiver = intent.getParcelableExtra("kr.co.oshung.tcgcm.RECEIVER");

        // With no receiver, even errors cannot be reported, so the intent is dropped;
        // deliverResultToReceiver relies on mReceiver being non-null.
        if (mReceiver == null) {
            log.e("[GCM][FetchAddressIntentService]No receiver received. There is nowhere to send the results.");
            return;
        }

        // Get the location passed to this service through an extra.
        Location location = intent.getParcelableExtra(
                "kr.co.oshung.tcgcm.LOCATION_DATA_EXTRA");

        log.d("[GCM][FetchAddressIntentService]location : " + location);

        if (location == null ) {
            errorMessage = "No location data";
            log.e("[GCM][FetchAddressIntentService]" + errorMessage);
            deliverResultToReceiver(1, errorMessage);
            return;
        }

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        // Address found using the Geocoder.
        List<Address> addresses = null;

        try {
            // Using getFromLocation() returns an array of Addresses for the area immediately
            // surrounding the given latitude and longitude. The results are a best guess and are
            // not guaranteed to be accurate.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    // Get just a single address.
                    1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = "service not available";
            log.e("[GCM][FetchAddressIntentService]service not available" + ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            log.e("[GCM][FetchAddressIntentService]invalid lat long used. "
                    + "Latitude = " + location.getLatitude() +
                    ", Longitude = " +
                    location.getLongitude() + illegalArgumentException);
            errorMessage = "invalid lat long used";
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size()  == 0) {
            // errorMessage is still empty only when the lookup threw nothing but found no address;
            // otherwise the exception's message is kept and sent.
            if (errorMessage.isEmpty()) {
                errorMessage = "no address found";
                log.e("[GCM][FetchAddressIntentService]" + errorMessage);
            }
            deliverResultToReceiver(1, errorMessage);
        } else {
            Address address = addresses.get(0);

            log.d("[GCM][FetchAddressIntentService]address : " + address);
            ArrayList<String> addressFragments = new ArrayList<String>();

            log.d("[GCM][FetchAddressIntentService]address.getMaxAddressLineIndex() = "
                    + address.getMaxAddressLineIndex());

            // Fetch the address lines using getAddressLine,
            // join them, and send them to the receiver.
            for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            log.i("[GCM][FetchAddressIntentService]address found : " + addressFragments);

            // Code 0 means success; every failure path above sends 1.
            deliverResultToReceiver(0,
                    TextUtils.join(System.getProperty("line.separator"),
                            addressFragments));
        }
    }

    /**
     * Sends a resultCode and message to the receiver.
     */
    private void deliverResultToReceiver(int resultCode, String message) {
        Bundle bundle = new Bundle();
        log.i("[GCM][FetchAddressIntentService]deliverResultToReceiver : " + message);
        // The receiver has to read the message under this same key.
        bundle.putString("kr.co.oshung.tcgcm.RESULT_DATA_KEY", message);
        mReceiver.send(resultCode, bundle);
    }
}
