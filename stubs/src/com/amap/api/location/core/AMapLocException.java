// Part of the stand-in for the outside AMap location SDK: the error state of a reported location
// (code 0 = a good fix).
package com.amap.api.location.core;

/**
 * Error code of a location report; 0 means the position is valid.
 */
public class AMapLocException extends Exception {

    private final int m_errorCode;

    public AMapLocException(int errorCode, String message) {
        super(message);
        m_errorCode = errorCode;
    }

    public int getErrorCode() {
        return m_errorCode;
    }
}
