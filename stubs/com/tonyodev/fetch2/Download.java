/*
 * Stand-in for Fetch 2's com.tonyodev.fetch2.Download, part of the small working download manager
 * in stubs/com/tonyodev: the state of one request, as the listeners see it.
 */
package com.tonyodev.fetch2;

/**
 * Only the URL and byte counts; Fetch's Download interface also gives the id, status and file.
 */
public class Download {
    final Request request;
    volatile long downloaded;
    volatile long total = -1;

    Download(Request request) {
        this.request = request;
    }

    public String getUrl() {
        return request.url;
    }

    /**
     * Percent done, 0..100, or -1 while the size is unknown.
     */
    public int getProgress() {
        return total > 0 ? (int) (downloaded * 100 / total) : -1;
    }

    /**
     * Size in bytes, or -1 when the server does not tell it.
     */
    public long getTotal() {
        return total;
    }

    public long getDownloaded() {
        return downloaded;
    }
}
