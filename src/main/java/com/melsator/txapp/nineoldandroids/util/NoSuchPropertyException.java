/*
 * Unchecked exception that carries only a message string.
 */
package com.melsator.txapp.nineoldandroids.util;

public class NoSuchPropertyException extends RuntimeException {
    public NoSuchPropertyException(String s) {
        super(s);
    }
}
