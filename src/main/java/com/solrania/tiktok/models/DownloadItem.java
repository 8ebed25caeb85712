/*
 * Pairs a download ID with a file name, both set once in the constructor and only read afterwards.
 */
package com.solrania.tiktok.models;

public class DownloadItem {

    long downloadId;
    String fileName;

    public DownloadItem(long id, String name) {
        this.downloadId = id;
        this.fileName = name;
    }

    public long getId() {
        return downloadId;
    }

    public String getName() {
        return fileName;
    }
}
