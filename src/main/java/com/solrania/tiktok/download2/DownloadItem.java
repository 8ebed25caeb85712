package com.solrania.tiktok.download2;

/**
 * Pairs a DownloadManager id with the file name the video was saved under.
 */
public class DownloadItem {

    long downloadId;
    String fileName;

    public DownloadItem(long id, String name) {
        this.downloadId = id;
        this.fileName = name;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public String getFileName() {
        return fileName;
    }
}
