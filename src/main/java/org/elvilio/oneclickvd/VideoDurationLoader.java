/*
 * For each path in the passed list, builds a mini video thumbnail and an "HH:MM:SS" duration
 * string on a background thread. Both are written into FileListAdapter's static lists at the same
 * index. A path with no dot gets ".mp4" appended, both on disk and in the list itself, before the
 * duration step, so the player opens the renamed file. One MediaPlayer variable is reused: the old
 * player is released before each new one and once more after the loop. store is notified on the UI
 * thread after everything is written.
 */
package org.elvilio.oneclickvd;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * Fills FileListAdapter.thumbnails and durations by index for each path in the passed list. Both
 * lists need at least list.size() slots or set throws.
 */
class VideoDurationLoader extends AsyncTask<ArrayList, Object, String> {

    private Context context;
    /**
     * Set by a failed step and read by that step's finally, then cleared after each step, so a
     * thumbnail failure does not block the same item's duration.
     */
    private Boolean cancelled = false;

    /**
     * Instance state that is rewritten for every item; only the padded text reaches
     * durationString.
     */
    String minutesText, hoursText, secondsText;
    int minutes, hours, seconds;

    FileListAdapter store;

    VideoDurationLoader(FileListAdapter store, Context context) {
        this.context = context;
        this.store = store;
    }

    @Override
    protected String doInBackground(ArrayList... arg0) {

        Integer duration = 0;
        // Kept across iterations, but written to durations only when the current item's block
        // finished without an exception.
        String durationString = null;
        Bitmap thumb = null;

        MediaPlayer mediaplayer = null;
        ArrayList<String> list = arg0[0];

        for (int i = 0; i < list.size(); i++) {


            // get a thumbnail image for the video
            try {
                 // createVideoThumbnail can return null for a video it cannot read, and that null
                 // is stored like any other result.
                 thumb = ThumbnailUtils.createVideoThumbnail(list.get(i).toString(),
                        MediaStore.Video.Thumbnails.MINI_KIND);
            }
            catch (Exception e) {
                e.printStackTrace();
                cancelled = true;
            }
            finally {
                if (!cancelled) {
                    FileListAdapter.thumbnails.set(i, thumb);
                    // files without an extension get ".mp4" appended, and the list takes the new path
                    if(!list.get(i).toString().contains(".")) {
                        File file = new File(list.get(i).toString());
                        // The list entry changes only if the rename succeeded, so the list and the
                        // disk stay in step.
                        if (file.renameTo(new File(list.get(i).toString() + ".mp4")))
                            list.set(i, list.get(i) + ".mp4");
                    }
                }
                cancelled = false;
            }

            // get duration information of the video, if exist
            try {

                // release the previous item's player before creating the next one
                if (mediaplayer != null) {
                    mediaplayer.release();
                    mediaplayer = null;
                }

                // MediaPlayer.create returns null when it cannot prepare the source. The
                // getDuration call then throws, and the catch leaves this index's duration unset.
                mediaplayer = MediaPlayer.create(context, Uri.parse(list.get(i).toString()));

                // getDuration is in milliseconds, and integer division drops the fraction: 3725999
                // ms becomes 3725 s.
                duration = mediaplayer.getDuration()/1000;

                // Example: 3725 s gives hours 1 and seconds 125, then minutes 2 and seconds 5,
                // which is formatted below as "01:02:05".
                if (duration >= 3600) {

                    hours = duration/3600;
                    minutes = 0;
                    seconds = duration - (hours*3600);

                    if (seconds >= 60) {

                        minutes = seconds/60;
                        seconds = seconds - (minutes*60);
                    }
                }

                else {
                    int temp = duration;
                    hours = 0;
                    minutes = 0;
                    seconds = temp;
                    // Example: 125 s gives minutes 2 and seconds 5, while 45 s stays at 0 minutes
                    // and 45 seconds.
                    if (temp >= 60) {

                        minutes = temp/60;
                        seconds = temp - (minutes*60);
                    }
                }

                // Pads single digits to two. Hours of 100 or more print with three or more digits.
                hoursText = hours < 10 ? "0" + hours: hours + "";
                minutesText = minutes < 10 ? "0" + minutes: minutes + "";
                secondsText = seconds < 10 ? "0" + seconds: seconds + "";

                durationString = hoursText + ":" + minutesText + ":" + secondsText;
            }

            catch (Exception e) {
                e.printStackTrace();
                cancelled = true;
            }

            finally {
                if (!cancelled && duration != -1)
                    FileListAdapter.durations.set(i, durationString);

                cancelled = false;
            }

        }

        // Releases the player left from the last item.
        if (mediaplayer != null)
            mediaplayer.release();

        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        // Redraws the adapter that owns the static lists, once, on the UI thread.
        store.notifyDataSetChanged();
    }

}
