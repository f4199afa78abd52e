/*
 * Shared result codes: 0 means success, -1 means error, and TXS_INIT is a third value well apart
 * from both, alongside upper-case string forms.
 */
package com.melsator.txapp;

public class TXStatus
{
    public static final int TXS_ERROR           = -1;
    public static final int TXS_OK              = 0;
    public static final int TXS_INIT            = -90001;

    public static final String TXSS_ERROR        = "ERROR";
    public static final String TXSS_SUCCESS      = "SUCCESS";

}
