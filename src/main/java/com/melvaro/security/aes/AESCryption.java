package com.melvaro.security.aes;

public interface AESCryption {


    public static final String CHARSET = "UTF-8";
    public static final String AES256PWD = "AES256_PASSWORD_PLACEHOLDER";

    /**
     * Encrypts a given string.<br>
     * <br>
     * <b>Note:</b> Keys are hard-coded thus it is not safe
     *
     * @param value
     *            - value to be encrypted
     * @return encrypted string
     */
    public String encrypt(String value);

    /**
     * Decrypts a given string value with AES encryption algorithm.<br>
     * <br>
     * <b>Note:</b> Keys are hard-coded thus it is not safe
     *
     * @param value
     *            - value to be decrypted
     * @return decrypted string
     */
    public String decrypt(String value);

    /**
     * Encrypts a given string with AES256 algorithm. You must provide a password that you can then use to decrypt.
     *
     * @param value
     *            - value to be encrypted
     * @param password
     *            - password to derive the key from.
     * @return encrypted string
     * @throws AESCryptionException
     *             in any exception case.
     */
    public String encrypt256(String value, final String password) throws AESCryptionException;

    /**
     * Decrypts a given string value with AES256 encryption algorithm.
     *
     * @param value
     *            - value to be decrypted
     * @param password
     *            - password to derive the key from.
     * @return decrypted string
     * @throws AESCryptionException
     *             in any exception case.
     */
    public String decrypt256(String value, final String password) throws AESCryptionException;

    /**
     * Encrypts a given string with AES256 algorithm with AES256PWD password.
     *
     * @param value
     *            - value to be encrypted
     * @return encrypted string
     * @throws AESCryptionException
     *             in any exception case.
     */
    public String encrypt256(String value) throws AESCryptionException;

    /**
     * Decrypts a given string value with AES256 encryption algorithm with AES256PWD password.
     *
     * @param value
     *            - value to be decrypted
     * @return decrypted string
     * @throws AESCryptionException
     *             in any exception case.
     */
    public String decrypt256(String value) throws AESCryptionException;

}
