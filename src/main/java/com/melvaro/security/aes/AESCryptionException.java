/*
 * Wraps failures from the AES256 encrypt and decrypt calls in one checked throwable, built empty,
 * from a message, or from a caught exception.
 */
package com.melvaro.security.aes;

public class AESCryptionException extends Throwable {

    private static final long serialVersionUID = -2404931365408872457L;

    public AESCryptionException() {
    }

    public AESCryptionException(final String msg) {
        super(msg);
    }

    public AESCryptionException(final Exception exe) {
        super(exe);
    }
}
