/*
 * Decrypts values sent by the web client, reading the key from a system property on every call and
 * falling back to a built-in hex key.
 */
package com.adventnet.ncm.client.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Undoes the web client's encryption of request values: AES/ECB/PKCS5Padding over the UTF-8 text,
 * sent as Base64. The key is the setting ncm.client.key, in hex (32 hex digits for AES-128).
 */
public class NCMClientUtil {

	/**
	 * Used only when the ncm.client.key property is not set.
	 */
	private static final String DEFAULT_KEY = "6e636d2d636c69656e742d6b65792d31";

	/** The plain text of a Base64 value; null stays null. */
	public static String decrypt(String encrypted) throws Exception {
		if (encrypted == null) {
			return null;
		}
		// Read on each call, so a changed property applies to the next value decrypted; text that
		// is not valid hex makes parseHex throw.
		byte[] key = HexFormat.of().parseHex(System.getProperty("ncm.client.key", DEFAULT_KEY));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		// Surrounding whitespace is trimmed before Base64 decoding; a wrong key or corrupt data
		// makes doFinal throw.
		return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.trim())), StandardCharsets.UTF_8);
	}
}
