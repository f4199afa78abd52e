package com.melsator.txapp.model;

/**
 * Header slot of a pushed notification (sc_notify). No member of it is read, so the
 * header's fields are not kept.
 */
public class c_header {
}
