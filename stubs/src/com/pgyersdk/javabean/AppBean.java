// Part of the stand-in for the outside Pgyer update SDK: a published app version's download URL
// and release note.
package com.pgyersdk.javabean;

/**
 * An available app version.
 */
public class AppBean {

    private final String m_downloadURL;
    private final String m_releaseNote;

    public AppBean(String downloadURL, String releaseNote) {
        m_downloadURL = downloadURL;
        m_releaseNote = releaseNote;
    }

    public String getDownloadURL() {
        return m_downloadURL;
    }

    public String getReleaseNote() {
        return m_releaseNote;
    }
}
