package com.melvaro.security.aes;

import java.util.Base64;

/**
 * Base64 text form of the cipher bytes that {@link EncrypterDecrypter} produces and reads.
 */
public final class Base64AES {

	private Base64AES() {
	}

	public static String encodeBytes(final byte[] source) {
		return Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(final String value) {
		return Base64.getMimeDecoder().decode(value);
	}
}
