/*
 * Loads one thumbnail for the DownloadInfo at a given index of a shared list, then redraws just
 * that row of Fragment2_Download's adapter. doInBackground does work only when videoPath passes
 * Fragment2_Download.checkUrlExists. If the item's link names a jpg or jpeg, it decodes that link
 * as an image; otherwise it takes a video frame from videoPath, and it stores the result on the
 * item. onPostExecute then runs on the UI thread, so the list must still hold the item at position
 * when both steps run.
 */
package org.elvilio.oneclickvd;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class SingleThumbnailLoader extends AsyncTask<ArrayList, Object, String> {

    private static final String debuglogtag = "Fragment2_ListAdapter ";

    private List<DownloadInfo> thumbnailItems;
    private Integer position;
    private String videoPath;
    /**
     * Set when loading throws, so the finally block leaves the item's existing thumbnail alone. It
     * is reset there, so it never carries over.
     */
    private Boolean cancelled = false;

    SingleThumbnailLoader(List<DownloadInfo> thumbnailItems,
                          String videoPath,
                          Integer position) {
        this.thumbnailItems = thumbnailItems;
        this.videoPath = videoPath;
        this.position = position;
    }

    @Override
    protected String doInBackground(ArrayList... arrayLists) {

        Bitmap thumb = null;

            if (Fragment2_Download.checkUrlExists(videoPath)) {

                MediaMetadataRetriever mmr = new MediaMetadataRetriever();

                try {
                    // If thumbnail is jpg, then load it as image
                    // otherwise we will get a thumbnail from video frame
                    if (thumbnailItems.get(position).getLink().contains(".jpg") ||
                            thumbnailItems.get(position).getLink().contains(".jpeg"))
                        thumb = Fragment2_Download.fetchBitmap(thumbnailItems.get(position).getLink());

                    else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                            mmr.setDataSource(videoPath, new HashMap<String, String>());
                        else
                            mmr.setDataSource(videoPath);

                        // The time is in microseconds, so this asks for the frame nearest the
                        // 10-second mark. OPTION_CLOSEST allows a frame that is not a key frame.
                        thumb = mmr.getFrameAtTime(10000000, MediaMetadataRetriever.OPTION_CLOSEST);
                    }
                }

                catch (Exception e) {
                    e.printStackTrace();
                    cancelled = true;
                    thumb = null;
                }
                // finally block works even though the exception thrown
                finally {
                    if (!cancelled) {
                        try {
                            // Runs after any jpg fetch or frame grab that did not throw, so a null
                            // result from either branch still replaces the item's thumbnail with
                            // null.
                            thumbnailItems.get(position).setThumbnail(thumb);
                            Log.d(debuglogtag, "LoadThumbsList : new thumbs.size : " + thumbnailItems.size());
                        }
                        catch (Exception e) { e.printStackTrace();}
                    }

                    else
                        Log.d(debuglogtag, "LoadThumbsList : new thumbs.size : null " + thumbnailItems.size());

                    cancelled = false;
                    // Released in finally, so the retriever is freed on the image branch, the
                    // video branch and after an exception.
                    try { mmr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
                }
            }

        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        // Redraws only the row at the index given to the constructor.
        Fragment2_Download.downloadAdapter.notifyItemChanged(position);
    }

}
