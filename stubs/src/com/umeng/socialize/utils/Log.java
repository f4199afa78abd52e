// Part of the stand-in for the outside Umeng share SDK: its logging switch. The stand-in logs
// each share it reports while LOG is on.
package com.umeng.socialize.utils;

/**
 * Logging switch of the share library.
 */
public class Log {

    public static boolean LOG = false;
}
