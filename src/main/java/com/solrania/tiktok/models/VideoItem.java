/*
 * A File for the given path that also carries a download ID, fixed at construction, and a title
 * that can be changed later.
 */
package com.solrania.tiktok.models;

import java.io.File;

public class VideoItem extends File {

    long downloadId;
    String title;

    public VideoItem(long id, String title, String pathname) {
        super(pathname);
        this.downloadId = id;
        this.title = title;
    }

    public long getId() {
        return downloadId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
