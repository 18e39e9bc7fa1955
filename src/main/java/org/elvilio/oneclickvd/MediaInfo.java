/*
 * A plain value holder whose fields are package-visible, mutable and unchecked. The constructor
 * stores its six arguments unchanged, so callers must pass them in the declared order.
 */
package org.elvilio.oneclickvd;

/**
 * One media link found on a page: its url, the type classifyUrl or the server gave it (fileType),
 * the server's content type (urlType), its size in bytes or "NA"/"Live", the download title and
 * the page it was found on.
 */
class MediaInfo {
    String url;
    String fileType;
    String urlType;
    String size;
    String title;
    String refererUrl;

    MediaInfo(String url, String fileType, String urlType, String size, String title, String refererUrl) {
        this.url = url;
        this.fileType = fileType;
        this.urlType = urlType;
        this.size = size;
        this.title = title;
        this.refererUrl = refererUrl;
    }
}
