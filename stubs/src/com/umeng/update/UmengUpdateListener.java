// Part of the stand-in for the outside Umeng update SDK: told the outcome of an update check.
package com.umeng.update;

/**
 * Update check outcome: a status code and, when an update exists, its description.
 */
public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
