// Part of the stand-in for the outside Umeng update SDK: an update check's answer. The stand-in
// knows of no newer version, so it never makes one.
package com.umeng.update;

/**
 * Description of an available update (never produced here).
 */
public class UpdateResponse {
}
