package com.bratevo.tcandroid.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the secured base-station packets (CConnBS), the unified REST/multicast
 * payloads and the door-station messages.
 *
 * Two keys: the panel's master key, which seals the seed exchange (commands 6000/6001), and the
 * seed key that the base station hands out in 6001 and that seals everything after it. The
 * panel holds no master key here, so hasMasterKey() is false, CConnBS never asks for a seed and
 * hasSeedKey() stays false: the seed-key calls then pass the data through unchanged (the
 * plaintext protocol), and the master-key calls give null ("invalid master key").
 *
 * With a key, data is AES/ECB with PKCS#5 padding; the key is the first 16, 24 or 32 bytes of
 * the key material (AES-128/192/256).
 */
public class CryptoUtil {
	private static final Logger log = new Logger("CryptoUtil", Logger.Levels.DEBUG);
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private byte[] m_byMasterKey = null;
	private byte[] m_bySeedKey = null;

	public CryptoUtil() {
	}

	public synchronized boolean hasMasterKey() {
		return m_byMasterKey != null;
	}

	public synchronized boolean hasSeedKey() {
		return m_bySeedKey != null;
	}

	/**
	 * Takes the seed that the base station sent (already opened with the master key). Material
	 * shorter than an AES key is refused and leaves the seed unset.
	 */
	public synchronized void setSeedKey(byte[] bySeed) {
		m_bySeedKey = toAesKey(bySeed);
		log.print("[setSeedKey] seed key " + (m_bySeedKey != null ? "set" : "refused"));
	}

	public synchronized byte[] encryptByMasterKey(byte[] byInput) {
		if (m_byMasterKey == null)
			return null;
		return doCipher(Cipher.ENCRYPT_MODE, m_byMasterKey, byInput);
	}

	public synchronized byte[] decryptByMasterKey(byte[] byInput) {
		if (m_byMasterKey == null)
			return null;
		return doCipher(Cipher.DECRYPT_MODE, m_byMasterKey, byInput);
	}

	/** Without a seed key the data is sent plain, so it is returned unchanged. */
	public synchronized byte[] encryptBySeedKey(byte[] byInput) {
		if (m_bySeedKey == null)
			return byInput;
		return doCipher(Cipher.ENCRYPT_MODE, m_bySeedKey, byInput);
	}

	/** Without a seed key the data came plain, so it is returned unchanged. */
	public synchronized byte[] decryptBySeedKey(byte[] byInput) {
		if (m_bySeedKey == null)
			return byInput;
		return doCipher(Cipher.DECRYPT_MODE, m_bySeedKey, byInput);
	}

	private static byte[] toAesKey(byte[] byMaterial) {
		if (byMaterial == null)
			return null;
		int nLen;
		if (byMaterial.length >= 32)
			nLen = 32;
		else if (byMaterial.length >= 24)
			nLen = 24;
		else if (byMaterial.length >= 16)
			nLen = 16;
		else
			return null;
		return Arrays.copyOf(byMaterial, nLen);
	}

	/** null when the data can't be processed (bad padding, wrong key). */
	private static byte[] doCipher(int nMode, byte[] byKey, byte[] byInput) {
		if (byInput == null)
			return null;
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(nMode, new SecretKeySpec(byKey, "AES"));
			return cipher.doFinal(byInput);
		} catch (Exception e) {
			log.e("[doCipher] " + e.getMessage());
			return null;
		}
	}
}
