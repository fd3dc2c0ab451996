/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, both as an AESCryption
 * implementation and as a command-line tool through main. Ciphertext is carried as Base64 text
 * produced and read by Base64AES. encrypt and decrypt use the fixed CIPHER_KEY bytes. encrypt256
 * and decrypt256 derive a 256-bit key from a password in getSecretKey, and their one-argument
 * overloads pass AES256PWD. All four cipher methods share the same IV field, so a value can only
 * be decrypted by the path that encrypted it.
 */
package com.melvaro.security.aes;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncrypterDecrypter implements AESCryption {

	/**
	 * Key length in bits requested from PBKDF2; 256 bits yield a 32-byte key, so the password path
	 * runs AES-256.
	 */
	private static final int AUTH_KEY_LENGTH = 256;

	/**
	 * PBKDF2 round count, paid on every encrypt256 or decrypt256 call; changing it changes every
	 * derived key, so values encrypted before the change no longer decrypt.
	 */
	private static final int ITERATIONS = 65536;

	/**
	 * CBC needs a 16-byte IV, and PKCS5 padding rounds output up to whole 16-byte blocks: a 5-byte
	 * input gives 16 bytes, and a 16-byte input gives 32 because a full padding block is added.
	 */
	private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

	private static final String KEYGEN_SPEC = "PBKDF2WithHmacSHA1";

	// placeholder key (16 bytes)
	private static final byte[] CIPHER_KEY = new byte[16];

	/**
	 * Same value as the interface constant it hides; encryption and decryption must use the same
	 * charset or multi-byte text comes back altered.
	 */
	private static final String CHARSET = "UTF-8";

	/**
	 * Algorithm name attached to the raw key bytes when they are wrapped in a SecretKeySpec.
	 */
	private static final String KEY_GEN_ALGORITHM = "AES";

	// placeholder salt (8 bytes)
	private static byte[] salt = new byte[8];

	private final static Logger LOGGER = LoggerFactory.getLogger(EncrypterDecrypter.class);
	/**
	 * Sixteen bytes, one AES block, as CBC requires; every method reuses these bytes, so changing
	 * them makes all existing ciphertexts unreadable.
	 */
	private final byte[] IV = { 10, 5, 0, 2, 0, 0, 0, 0, 60, 100, 83, 30, 42, (byte) 0xff, 6, 102 };

	/**
	 * @param args
	 *            - program input arguments.
	 */
	public static void main(final String[] args) throws Exception {
		final EncrypterDecrypter encrypter = new EncrypterDecrypter();
		String val = null;

		// The argument count picks the mode: 2 uses the fixed key, 3 expects -aes256 and uses
		// AES256PWD, 4 expects -aes256pass and takes the password from args[3]; any other count
		// prints usage and exits with -1.
		if (args.length == 2) {
			// Flags are compared case-insensitively, so -ENCRYPT also matches.
			if ("-encrypt".equalsIgnoreCase(args[0])) {
				val = encrypter.encrypt(args[1]);
				System.out.print(val);
			} else if ("-iot".equalsIgnoreCase(args[0])) {
				val = encrypter.decrypt(args[1]);
				System.out.print(val);
			} else {
				usage();
				System.exit(-1);
			}
		} else if (args.length == 4) {

			// Layout is flag, mode, input, password; a mode other than -encrypt or -iot prints
			// nothing and main returns normally.
			if ("-aes256pass".equalsIgnoreCase(args[0])) {
				if ("-encrypt".equalsIgnoreCase(args[1])) {
					final String input = args[2];
					final String pass = args[3];
					try {
						val = encrypter.encrypt256(input, pass);
					} catch (AESCryptionException aes) {
						// On failure the untouched input is printed to standard output and the
						// process exits with -1.
						System.out.println(input);
						System.exit(-1);
					}
					// print, not println, so the result carries no trailing newline.
					System.out.print(val);
				} else if ("-iot".equalsIgnoreCase(args[1])) {
					final String input = args[2];
					final String pass = args[3];
					try {
						val = encrypter.decrypt256(input, pass);
					} catch (AESCryptionException aes) {
						System.out.println(input);
						System.exit(-1);
					}
					System.out.print(val);
				}
			} else {
				usage();
				System.exit(-1);
			}

		} else if (args.length == 3) {
			if ("-aes256".equalsIgnoreCase(args[0])) {
				if ("-encrypt".equalsIgnoreCase(args[1])) {
					final String input = args[2];
					try {
						val = encrypter.encrypt256(input, AES256PWD);
					} catch (AESCryptionException aes) {
						System.out.println(input);
						System.exit(-1);
					}
					System.out.print(val);
				} else if ("-iot".equalsIgnoreCase(args[1])) {
					final String input = args[2];
					try {
						val = encrypter.decrypt256(input, AES256PWD);
					} catch (AESCryptionException aes) {
						System.out.println(input);
						System.exit(-1);
					}
					System.out.print(val);
				}
			} else {
				usage();
				System.exit(-1);
			}

		} else {
			usage();
			System.exit(-1);
		}
	}

	/**
	 * Lists only the three encrypt forms.
	 */
	private static void usage() {
		System.out.println("Usage:");
		System.out.println("java -jar impactcrypt.jar -encrypt <VALUE TO BE ENCRYPTED>");
		System.out.println("java -jar impactcrypt.jar -aes256 -encrypt <VALUE TO BE ENCRYPTED>");
		System.out.println(
				"java -jar impactcrypt.jar -aes256pass -encrypt <VALUE TO BE ENCRYPTED> <PASSWORD TO ENCRYPT>");
	}

	/**
	 * Encrypts a given string.<br>
	 * <br>
	 * <b>Note:</b> Keys are hard-coded thus it is not safe
	 *
	 * @param value
	 *            - value to be encrypted
	 * @return encrypted string
	 */
	@Override
	public String encrypt(final String value) {

		// Starts as the plaintext so that any caught exception returns the input unchanged; a null
		// value throws NullPointerException from getBytes, which is not caught.
		String encrypted = value;

		try {
			final SecretKeySpec sKeySpec = new SecretKeySpec(CIPHER_KEY, KEY_GEN_ALGORITHM);
			final Cipher ecipher = Cipher.getInstance(CIPHER_ALGORITHM);
			ecipher.init(Cipher.ENCRYPT_MODE, sKeySpec, new IvParameterSpec(IV));
			// The text becomes UTF-8 bytes before encryption; the output is then turned into
			// Base64 text.
			final byte[] encStr = ecipher.doFinal(value.getBytes(CHARSET));
			encrypted = Base64AES.encodeBytes(encStr);
		} catch (final IOException ioEx) {
			LOGGER.error("IOException while encrypt {}", ioEx);
		} catch (final NoSuchAlgorithmException noEx) {
			LOGGER.error("NoSuchAlgorithmException while encrypt {}", noEx);
		} catch (final NoSuchPaddingException noPEx) {
			LOGGER.error("NoSuchPaddingException while encrypt {}", noPEx);
		} catch (final InvalidKeyException invKeyEx) {
			LOGGER.error("InvalidKeyException while encrypt {}", invKeyEx);
		} catch (final InvalidAlgorithmParameterException invAlgEx) {
			LOGGER.error("InvalidAlgorithmParameterException while encrypt {}" + invAlgEx);
		} catch (final IllegalBlockSizeException illBlockEx) {
			LOGGER.error("IllegalBlockSizeException while encrypt {}", illBlockEx);
		} catch (final BadPaddingException badPEx) {
			LOGGER.error("BadPaddingException while encrypt {}", badPEx);
		}

		return encrypted;

	}

	/**
	 * Decrypts a given string value with AES encryption algorithm.<br>
	 * <br>
	 * <b>Note:</b> Keys are hard-coded thus it is not safe
	 *
	 * @param value
	 *            - value to be decrypted
	 * @return decrypted string, or null when the value cannot be decrypted
	 */
	@Override
	public String decrypt(final String value) {

		// Stays null when any listed exception is caught, so callers receive null rather than an
		// exception.
		String decrpytedStr = null;
		try {
			// Base64 is decoded before the cipher runs, the reverse of the order used in encrypt.
			final byte[] valBytes = Base64AES.decode(value);
			final SecretKeySpec sKeySpec = new SecretKeySpec(CIPHER_KEY, KEY_GEN_ALGORITHM);
			final Cipher dcipher = Cipher.getInstance(CIPHER_ALGORITHM);
			dcipher.init(Cipher.DECRYPT_MODE, sKeySpec, new IvParameterSpec(IV));
			final byte[] deStr = dcipher.doFinal(valBytes);

			decrpytedStr = new String(deStr, CHARSET);

		} catch (final NoSuchAlgorithmException noEx) {
			LOGGER.error("NoSuchAlgorithmException while decrypt {}", noEx);
		} catch (final NoSuchPaddingException noPEx) {
			LOGGER.error("NoSuchPaddingException while decrypt {}", noPEx);
		} catch (final InvalidKeyException invKeyEx) {
			LOGGER.error("InvalidKeyException while decrypt {}", invKeyEx);
		} catch (final IllegalStateException illEx) {
			LOGGER.error("IllegalStateException while decrypt {}", illEx);
		} catch (final InvalidAlgorithmParameterException invAlgEx) {
			LOGGER.error("InvalidAlgorithmParameterException while decrypt {}" + invAlgEx);
		} catch (final IllegalBlockSizeException illBlockEx) {
			LOGGER.error("IllegalBlockSizeException while decrypt {}", illBlockEx);
		} catch (final BadPaddingException badPEx) {
			LOGGER.error("BadPaddingException while decrypt {}", badPEx);
		} catch (final UnsupportedEncodingException usEncodEx) {
			LOGGER.error("UnsupportedEncodingException while decrypt {}" + usEncodEx);
		}

		return decrpytedStr;
	}

	@Override
	public String encrypt256(final String value, final String password) throws AESCryptionException {
		// Any exception, including a NullPointerException from a null value, is wrapped in
		// AESCryptionException.
		try {
			// The key is derived anew on every call, costing 65536 PBKDF2 rounds each time.
			final SecretKey secretKey = getSecretKey(password);
			// The derived bytes are rewrapped under the name AES so the cipher receives a key
			// labelled for its own algorithm.
			final SecretKeySpec sKeySpec = new SecretKeySpec(secretKey.getEncoded(), KEY_GEN_ALGORITHM);
			final Cipher eAESCiper = Cipher.getInstance(CIPHER_ALGORITHM);
			eAESCiper.init(Cipher.ENCRYPT_MODE, sKeySpec, new IvParameterSpec(IV));
			return Base64AES.encodeBytes(eAESCiper.doFinal(value.getBytes(CHARSET)));
		} catch (Exception ex) {
			throw new AESCryptionException(ex);
		}
	}

	@Override
	public String decrypt256(final String value, final String password) throws AESCryptionException {
		try {
			final byte[] valBytes = Base64AES.decode(value);
			final SecretKey secretKey = getSecretKey(password);
			final SecretKeySpec sKeySpec = new SecretKeySpec(secretKey.getEncoded(), KEY_GEN_ALGORITHM);
			final Cipher dAESCiper = Cipher.getInstance(CIPHER_ALGORITHM);
			dAESCiper.init(Cipher.DECRYPT_MODE, sKeySpec, new IvParameterSpec(IV));
			// A wrong password typically fails the padding check here and surfaces as a wrapped
			// BadPaddingException.
			final byte[] deStr = dAESCiper.doFinal(valBytes);
			return new String(deStr, CHARSET);
		} catch (Exception ex) {
			throw new AESCryptionException(ex);
		}

	}

	@Override
	public String encrypt256(final String value) throws AESCryptionException {
		// Uses the shared AES256PWD constant, so any caller of this overload can decrypt another's
		// output.
		return encrypt256(value, AES256PWD);
	}

	@Override
	public String decrypt256(final String value) throws AESCryptionException {
		return decrypt256(value, AES256PWD);
	}

	private static SecretKey getSecretKey(final String password)
			throws InvalidKeySpecException, NoSuchAlgorithmException, InvalidKeyException, IOException {

		// Rejects null before toCharArray would throw NullPointerException, so callers see an
		// InvalidKeyException instead.
		if (password == null) {
			throw new InvalidKeyException("KeySpec password can't be null");
		}
		final char[] passwordChar = password.toCharArray(); // Turn password into chars
		SecretKeyFactory skf;

		try {
			skf = SecretKeyFactory.getInstance(KEYGEN_SPEC);
		} catch (NoSuchAlgorithmException e) {
			// Rethrown with a fixed message; the original exception is not attached.
			throw new NoSuchAlgorithmException("NoSuchAlgorithmException while getSecretKey");
		}
		// Uses the shared static salt, so the same password derives the same key on every call,
		// which lets decrypt256 rebuild the key that encrypt256 used.
		final PBEKeySpec spec = new PBEKeySpec(passwordChar, salt, ITERATIONS, AUTH_KEY_LENGTH); // Create PBE spec
		return skf.generateSecret(spec); // Generate secret AES Key from password

	}

}
