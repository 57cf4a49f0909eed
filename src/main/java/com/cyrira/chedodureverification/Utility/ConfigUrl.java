/*
 * Constants for the app: service URLs built on BaseUrl, the key sent to the service, and the AES
 * settings. The test decrypts record fields using DEFALUT_KEY1's UTF-8 bytes as both the key and
 * the IV.
 */
package com.cyrira.chedodureverification.Utility;

public class ConfigUrl {
    // The web service's address: a setting, pointing at this machine (stubs/WebServiceStub.java serves it here)
    public static final String BaseUrl = "http://localhost:8089/";
    /**
     * Each URL is BaseUrl plus an endpoint name, so BaseUrl must end with a slash.
     */
    public static final String SaveChedoduRejData = BaseUrl + "SaveChedoduRejData";
    public static final String SaveselfieImage = BaseUrl + "SaveselfieImage";

    public static final String Key = "ReverifyKey2026";
    public static final String DEFALUT_KEY1 = "Rv8kQ2mX5tL9wZ3p";
    public static final String characterEncoding = "UTF-8";
    public static final String cipherTransformation = "AES/CBC/PKCS5Padding";
    public static final String aesEncryptionAlgorithm = "AES";
}
