/*
 * Walks every DownloadInfo in a shared list on a background thread and attaches a thumbnail to
 * each one whose link passes Fragment2_Download.checkUrlExists. Links that contain jpg or jpeg are
 * fetched as images. Other links are opened with MediaMetadataRetriever and a frame is taken.
 * Items are updated in place one at a time, and Fragment2_Download's adapter is told once, after
 * the loop, that the whole data set changed.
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

class ThumbnailLoader extends AsyncTask<ArrayList, Object, String> {

    private static final String debuglogtag = "Fragment2_ListAdapter ";

    private List<DownloadInfo> thumbnailItems;

    /**
     * Marks a failed load for the current item. It is cleared in each iteration's finally, so one
     * failure does not stop later items from being stored.
     */
    private Boolean cancelled = false;

    ThumbnailLoader(List<DownloadInfo> thumbnailItems) {
        this.thumbnailItems = thumbnailItems;
    }

    @Override
    protected String doInBackground(ArrayList... arrayLists) {

        Bitmap thumb;

        // The size is read on every pass, so the loop follows the list's current length, not a
        // count taken at the start.
        for (int i = 0; i < thumbnailItems.size(); i++) {
            // Reset for each item, so a bitmap from the previous link is never stored on the next
            // one.
            thumb = null;
            Log.d(debuglogtag, "LoadThumbsList : filepath number : " + i + " - filepath : " + thumbnailItems.get(i).getLink());

            Log.d(debuglogtag, "LoadThumbsList : thumbs size : " +  thumbnailItems.size());

            if (Fragment2_Download.checkUrlExists(thumbnailItems.get(i).getLink())) {

                MediaMetadataRetriever mmr = new MediaMetadataRetriever();

                try {
                    // If thumbnail is jpg, then load it as image
                    // otherwise we will get a thumbnail from video frame
                    if (thumbnailItems.get(i).getLink().contains(".jpg") || thumbnailItems.get(i).getLink().contains(".jpeg"))
                        thumb = Fragment2_Download.fetchBitmap(thumbnailItems.get(i).getLink());

                    else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                            mmr.setDataSource(thumbnailItems.get(i).getLink(), new HashMap<String, String>());
                        else
                            mmr.setDataSource(thumbnailItems.get(i).getLink());
                        // 10000000 microseconds is the 10-second point of the video.
                        thumb = mmr.getFrameAtTime(10000000, MediaMetadataRetriever.OPTION_CLOSEST);
                    }
                }

                catch (Exception e) {
                    e.printStackTrace();
                    cancelled = true;
                }
                // finally block works even though the exception thrown
                finally {
                    if (!cancelled) {
                        try {
                            // A null bitmap from either branch is still stored and replaces any
                            // earlier thumbnail.
                            thumbnailItems.get(i).setThumbnail(thumb);
                            Log.d(debuglogtag, "LoadThumbsList : new thumbs.size : " + thumbnailItems.size());
                        }
                        catch (Exception e) { e.printStackTrace();}
                    }

                    else
                        Log.d(debuglogtag, "LoadThumbsList : new thumbs.size : null " + thumbnailItems.size());

                    cancelled = false;
                    // A new retriever is built and released for each item, so none stays open
                    // across iterations.
                    try { mmr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
                }
            }
        }

        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the UI thread after all items are processed, so the rows redraw once instead of
        // once per item.
        Fragment2_Download.downloadAdapter.notifyDataSetChanged();
    }

}
