/*
 * Runs in the background over a list of video paths, making a mini thumbnail and an hh:mm:ss
 * duration string for each one. Results go into the adapter's static thumbnails and durations
 * lists at the same index as the path. A file that fails gets the text "Bad File!" and raises the
 * player's error flag. When the loop ends, the adapter is told to redraw.
 */
package org.elvilio.oneclickvd;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;

class VideoDurationTask extends AsyncTask<ArrayList, Void, String> {
    private Context context;
    VideoListAdapter2 callback;
    /**
     * Set by a failed step and cleared in each finally block, so an error on one file never marks
     * the next step or file.
     */
    private Boolean hasError = false;

    //constr
    VideoDurationTask(VideoListAdapter2 listAdapter2, Context context) {
        this.context = context;
        this.callback = listAdapter2;
    }

    @Override
    protected String doInBackground(ArrayList... params) {

        Integer duration = 0;
        String time = null;
        Bitmap picture = null;

        MediaPlayer mp = null;

        ArrayList al = params[0];
        for (int i = 0; i < al.size(); i++) {
            try {
                picture = ThumbnailUtils.createVideoThumbnail(al.get(i).toString(), MediaStore.Images.Thumbnails.MINI_KIND);

            } catch (Exception ex) {
                ex.printStackTrace();
                hasError = true;
            } finally {
                try {
                    if (!hasError) {
                        // This uses set, not add, so the static list must already hold slot i;
                        // otherwise the exception is printed and the thumbnail is dropped.
                        VideoListAdapter2.thumbnails.set(i, picture);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                hasError = false;
            }

            try {
                // free the player of the previous file before opening the next one
                if (mp != null) {
                    mp.release();
                    mp = null;
                }

                // MediaPlayer.create returns null when the file can't be opened, so getDuration
                // then throws and the catch marks the file bad.
                mp = MediaPlayer.create(context, Uri.parse(al.get(i).toString()));
                duration = mp.getDuration() / 1000;

                // For example, 3725 s gives hours 1 with 125 left, then minutes 2 and seconds 5,
                // so the text is "01:02:05".
                if (duration >= 3600) {
                    hours = duration / 3600;
                    duration = duration - hours * 3600;
                } else {
                    hours = 0;
                }

                if (duration >= 60) {
                    minutes = duration / 60;
                    duration = duration - minutes * 60;
                } else {
                    minutes = 0;
                }

                seconds = duration;

                // two-digit fields, formatted as hh:mm:ss
                hr = hours < 10 ? "0" + hours : "" + hours;
                mn = minutes < 10 ? "0" + minutes : "" + minutes;
                sc = seconds < 10 ? "0" + seconds : "" + seconds;
                time = hr + ":" + mn + ":" + sc;

            } catch (Exception ex) {
                ex.printStackTrace();
                hasError = true;
            } finally {
                try {
                    if (hasError || duration == -1) {
                        VideoListAdapter2.durations.set(i, "Bad File!");
                        Fragment3_Player.playerError = true;
                    } else {
                        VideoListAdapter2.durations.set(i, time);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                hasError = false;
            }
        }

        // Only the last file's player is still open here, since earlier ones were released at the
        // top of the loop.
        if (mp != null) {
            mp.release();
        }

        return "";
    }

    int hours;
    int minutes;
    int seconds;
    String hr;
    String mn;
    String sc;

    @Override
    protected void onPostExecute(String result) {
        // This runs on the UI thread once every file is done, so the list redraws a single time.
        callback.notifyDataSetChanged();
    }
}
