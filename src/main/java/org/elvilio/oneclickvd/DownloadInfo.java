/*
 * Holds the state of one download entry: its link, title, save path, label, progress counters,
 * status and message text, thumbnail, and the AsyncTask handles for thumbnail, download and save
 * work, plus a ProgressBar, list position and tag. Every value is supplied through the constructor
 * and later changed through the setters while the tasks run. No method here does more than store
 * or return a field.
 */
package org.elvilio.oneclickvd;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ProgressBar;

public class DownloadInfo {

    private String link;
    private String title;
    private String path;
    /**
     * Boxed, so progress and total may be null; getProgress and getTotal return them as stored,
     * and callers must check before unboxing.
     */
    private Integer progress;
    private Integer total;
    private String status;
    private String message;
    private Bitmap thumbnail;
    private boolean active;
    private String label;
    private boolean visible;
    /**
     * The three task fields are raw AsyncTask types, so any task subclass can be stored, and the
     * getters give back the same reference for the caller to cancel or query.
     */
    private AsyncTask thumbnailTask;
    private AsyncTask downloadTask;
    private AsyncTask saveTask;
    private Integer count;
    private ProgressBar progressBar;
    private int position;
    private String tag;

    /**
     * The Boolean arguments active and visible and the Integer position are unboxed into primitive
     * fields, so passing null for any of them throws NullPointerException here. The other boxed
     * and reference values may be null.
     */
    public DownloadInfo(String link, String title, String path, String label, Boolean visible, Integer progress, Integer total, String status, String message, Bitmap thumbnail, Boolean active, AsyncTask thumbnailTask, AsyncTask downloadTask, AsyncTask saveTask, Integer count, ProgressBar progressBar, Integer position, String tag) {

        this.link = link;
        this.title = title;
        this.path = path;
        this.progress = progress;
        this.total = total;
        this.status = status;
        this.message = message;
        this.thumbnail = thumbnail;
        this.active = active;

        this.label = label;
        this.visible = visible;
        this.thumbnailTask = thumbnailTask;
        this.downloadTask = downloadTask;
        this.saveTask = saveTask;
        this.count = count;
        this.progressBar = progressBar;
        this.position = position;
        this.tag = tag;

    }

    public String getLink() {
        return link;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setThumbnailTask(AsyncTask thumbnailTask) {
        this.thumbnailTask = thumbnailTask;
    }

    /**
     * Unboxed into the primitive field, so a null argument throws NullPointerException; setVisible
     * behaves the same way.
     */
    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setDownloadTask(AsyncTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getTotal() {
        return total;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getLabel() {
        return label;
    }

    public AsyncTask getThumbnailTask() {
        return thumbnailTask;
    }

    public AsyncTask getDownloadTask() {
        return downloadTask;
    }

    public Integer getCount() {
        return count;
    }

    /**
     * Boxes the primitive position on each call, so the result is never null even though the
     * return type allows it.
     */
    public Integer getPosition() {
        return position;
    }

    public String getTag() {
        return tag;
    }
}
