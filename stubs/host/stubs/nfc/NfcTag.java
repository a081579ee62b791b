package stubs.nfc;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * Stands in for an NFC tag held to the phone (NFC hardware: its radio link to the tag is not
 * there under Robolectric): a Robolectric shadow of android.nfc.tech.Ndef (connecting as
 * Robolectric's tag technologies do) whose write goes to an in-memory tag kept by its id. {@link #tag(byte[])} gives a writable NDEF tag as
 * the system hands it to an app (NfcAdapter.EXTRA_TAG); {@link #written(byte[])} is what was
 * last written to it.
 */
@Implements(Ndef.class)
public class NfcTag extends ShadowBasicTagTechnology {
	private static final Map<String, NdefMessage> s_written = new HashMap<>();

	@RealObject
	private Ndef m_real;

	/** A blank writable NDEF tag of 512 bytes with this id. */
	public static Tag tag(byte[] id) {
		Bundle extras = new Bundle();
		extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 512);
		extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
		extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
		return Tag.createMockTag(id, new int[] { android.nfc.tech.TagTechnology.NDEF }, new Bundle[] { extras }, 0L);
	}

	/** What was last written to the tag with this id, or null. */
	public static synchronized NdefMessage written(byte[] id) {
		return s_written.get(key(id));
	}

	private static String key(byte[] id) {
		StringBuilder sb = new StringBuilder();
		for (byte b : id)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	@Implementation
	protected void writeNdefMessage(NdefMessage msg) throws IOException, FormatException {
		if (!isConnected())
			throw new IOException("not connected");
		synchronized (NfcTag.class) {
			s_written.put(key(m_real.getTag().getId()), msg);
		}
	}
}
