/*
 * Holds the package's custom permission name as a string constant.
 */
package com.melsator.txapp;

public final class Manifest {
    public static final class permission {
        public static final String txapp="getui.permission.GetuiService.com.melsator.txapp";
    }
}
