/*
 * Shows a list of DownloadInfo rows and runs each row's download. The row's media type picks the
 * path. Plain files go through the shared Fragment2_Download.fetch instance, and its request id is
 * kept as the row's count. "m3u8" rows fetch the playlist with PlaylistFetchTask, which hands the
 * segment URLs to SegmentDownloadTask. "live_m3u8" rows poll the playlist in DownloadStreamTask
 * until it is cancelled. The background tasks find their row again by link through findPosition,
 * update its progress fields and call notifyItemChanged so that onBindViewHolder redraws it. The
 * row's active flag also sets the buttons: true shows download and false shows pause.
 */
package org.elvilio.oneclickvd;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rows are addressed in two ways: click handlers use the holder's adapter position, while
 * background tasks look the row up by its link each time because positions shift when rows are
 * removed.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {

    // Base id for download notifications; the item position is added to it
    static final int BASE_NOTIFICATION_ID = 2131624093;

    /**
     * Used for resources and system services, and cast to MainActivity by the web and copy
     * buttons, so it must be that activity.
     */
    public Context context;
    /**
     * The shared row list; removing from it (close button) changes the positions that later
     * findPosition calls return.
     */
    private List<DownloadInfo> items;
    /**
     * Filled in each time a ViewHolder is built, so it is null until the first holder exists; it
     * is joined to file names with no separator added, so any trailing separator has to be part of
     * it.
     */
    private String folderPath;
    private Drawable placeholderDrawable;
    /**
     * Static auto-start target: onBindViewHolder clicks the download button of the row bound at
     * this position, or of any bound row when it is 0, and then sets it back to 100.
     */
    static int scrollTarget;

    /**
     * Holds per-row copies of the link, title, page path and tag written in onBindViewHolder; the
     * click handlers read these copies but read and write row state through getAdapterPosition.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        String pageUrl;
        String downloadUrl;
        String fileName;
        String mediaType;

        ImageButton downloadButton;
        ImageButton pauseButton;
        ImageButton closeButton;
        ImageButton webButton;
        ImageButton copyButton;
        ImageView thumbnail;
        TextView titleView;
        TextView urlView;
        ProgressBar progressBar;
        TextView downloadedText;
        TextView percentageText;
        LinearLayout mainLayout;
        Request fetchRequest;

        ViewHolder(View itemView) {
            super(itemView);

            downloadButton = itemView.findViewById(R.id.download);
            pauseButton = itemView.findViewById(R.id.pause);
            closeButton = itemView.findViewById(R.id.close);
            webButton = itemView.findViewById(R.id.web);
            copyButton = itemView.findViewById(R.id.copy);
            thumbnail = itemView.findViewById(R.id.imageView);
            titleView = itemView.findViewById(R.id.video_title);
            urlView = itemView.findViewById(R.id.video_url);
            // These are adapter fields, so they are refreshed every time a new holder is created.
            placeholderDrawable = context.getResources().getDrawable(R.mipmap.movie);
            progressBar = itemView.findViewById(R.id.progressBar);
            downloadedText = itemView.findViewById(R.id.downloaded_mb);
            percentageText = itemView.findViewById(R.id.percentage);
            folderPath = MainActivity.downloadDir;
            mainLayout = itemView.findViewById(R.id.main_layout);
            mainLayout.setBackgroundColor(context.getResources().getColor(R.color.browser_actions_bg_grey));
            // This background replaces the colour set on the line before.
            mainLayout.setBackground(context.getResources().getDrawable(android.R.drawable.dialog_holo_light_frame));

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d("FRAGMEN2_LISTADAPTER", "*************download_btn : DOWNLOAD BUTONUNA BASILDI");
                    // Position at click time, used for every list access in this handler and, for
                    // live streams, passed on as the notification offset.
                    final int i = getAdapterPosition();

                    pauseButton.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.GONE);

                    // Active false marks the row as downloading; onBindViewHolder keeps the pause
                    // button shown while it stays false.
                    items.get(i).setActive(false);

                    try {


                        if (mediaType.equals("live_m3u8")) {
                            System.out.println("FRAGMEN2_LISTADAPTER:*************download_btn : IF M3U8 LIVE STREAM");
                            // The live-stream task is kept in the row's thumbnail-task slot; its
                            // third argument is the position as text, which the task later uses to
                            // clear the notification with the same BASE_NOTIFICATION_ID offset.
                            items.get(i).setThumbnailTask(new DownloadStreamTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadUrl, fileName, String.valueOf(i)));
                        } else if (mediaType.equals("m3u8")) {
                            System.out.println("FRAGMEN2_LISTADAPTER:*************download_btn : IF M3U8");
                            // Visible false means "not paused"; PlaylistFetchTask checks it after
                            // the playlist arrives and only starts the segment download if it is
                            // still false.
                            items.get(i).setVisible(false);
                            items.get(i).setDownloadTask(new PlaylistFetchTask(itemView, VideoListAdapter.this, downloadUrl, i).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadUrl));
                        } else {

                            // A count of 0 means no Fetch request exists yet; startDownload
                            // returns the new request id, which is stored so later presses resume
                            // that same request instead of enqueuing again.
                            if (items.get(i).getCount() == 0) {
                                System.out.println("FRAGMEN2_LISTADAPTER:*************download_btn : IF FETCH - NEW");

                                items.get(i).setCount(startDownload(downloadUrl, produceDownloadName(downloadUrl, fileName, mediaType)));
                            } else {
                                System.out.println("FRAGMEN2_LISTADAPTER:*************download_btn : IF FETCH - RESUME : " + items.get(i).getCount());
                                Fragment2_Download.fetch.resume(items.get(i).getCount());
                            }

                        }

                        // Any tag containing "live" gets a notification, so a "live_stream" row
                        // that went through Fetch gets one too; for example, row 3 uses id
                        // BASE_NOTIFICATION_ID + 3, which the pause button and DownloadStreamTask
                        // cancel with the same formula.
                        if (mediaType.contains("live")) { showNotification(i + BASE_NOTIFICATION_ID, context.getResources().getString(R.string.notification_download_title_live), fileName, context.getResources().getString(R.string.notification_download_title_live));}
                    } catch (ArrayIndexOutOfBoundsException aioobe) {
                        aioobe.printStackTrace();
                    }
                }
            });
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int i = getAdapterPosition();
                    downloadButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                    // Active true brings back the download button on the next bind.
                    items.get(i).setActive(true);

                    try {
                        Log.d("FRAGMEN2_LISTADAPTER", "*************pause_btn : PAUSE BUTONUNA BASILDI. DOWNLOADID : " + items.get(i).getCount());

                        if (mediaType.equals("live_m3u8")) {
                            Log.d("FRAGMEN2_LISTADAPTER", "*************pause_btn : LIVE_M3U8 GETSTREAM_ASYNCTASK_M3U8 İPTAL EDİLİYOR. TASK NU : " + i);
                            // Cancelling ends DownloadStreamTask's polling loop; a cancelled
                            // AsyncTask runs onCancelled rather than onPostExecute, so the row's
                            // status text is not updated by that task.
                            if (items.get(getAdapterPosition()).getThumbnailTask() != null && items.get(getAdapterPosition()).getThumbnailTask().getStatus() == AsyncTask.Status.RUNNING) {
                                items.get(getAdapterPosition()).getThumbnailTask().cancel(true);
                            }

                        } else if (!mediaType.equals("m3u8")) {
                            Log.d("FRAGMEN2_LISTADAPTER", "*************pause_btn : FETCH ISLEMI PAUSE EDİLİYOR. TASK NU : " + i);

                            // Pauses the Fetch request by the id stored in count; a later download
                            // press resumes it through the same id.
                            Fragment2_Download.fetch.pause(items.get(getAdapterPosition()).getCount());

                        } else {
                            Log.d("FRAGMEN2_LISTADAPTER", "*************pause_btn : M3U8 GETVIDEO_ASYNCTASK_M3U8 PAUSE EDİLİYOR. TASK NU : " + i);
                            // Marks the row paused, which also stops a playlist fetch still in
                            // flight from starting the segment task.
                            items.get(i).setVisible(true);

                            // SegmentDownloadTask checks isCancelled only between segments, and
                            // the row's label already names the next segment, so the next download
                            // press resumes from there.
                            if (items.get(i).getDownloadTask() != null && items.get(i).getDownloadTask().getStatus() == AsyncTask.Status.RUNNING) {
                                items.get(i).getDownloadTask().cancel(true);
                            }
                        }

                        if (mediaType.contains("live")) {((NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE))).cancel(BASE_NOTIFICATION_ID + i);}

                        // Task references are dropped so the next download press creates fresh
                        // tasks.
                        items.get(i).setThumbnailTask(null);
                        items.get(i).setDownloadTask(null);

                    } catch (ArrayIndexOutOfBoundsException aioobe) {
                        aioobe.printStackTrace();
                    }

                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int i = getAdapterPosition();
                    try {
                        Log.d("FRAGMEN2_LISTADAPTER", "*************close_btn : CLOSE BUTONUNA BASILDI. DOWNLOADID : " + items.get(i).getCount());
                        if (mediaType.equals("live_m3u8")) {
                            Log.d("FRAGMEN2_LISTADAPTER", "*************close_btn : GETSTREAM_ASYNCTASK_M3U8 İPTAL EDİLİYOR. TASK NU : " + i);

                            // No null check here: a missing task raises NullPointerException,
                            // which the catch below absorbs so the row is still removed.
                            if (items.get(getAdapterPosition()).getThumbnailTask().getStatus() == AsyncTask.Status.RUNNING) {
                                items.get(getAdapterPosition()).getThumbnailTask().cancel(true);
                            }

                        } else if (!mediaType.equals("m3u8")) {
                            // Count 0 means the Fetch request was never created, so there is
                            // nothing to cancel.
                            if (items.get(getAdapterPosition()).getCount() != 0) {
                                Log.d("FRAGMEN2_LISTADAPTER", "*************close_btn : FETCH ISLEMI İPTAL EDİLİYOR. TASK NU : " + i);
                                Fragment2_Download.fetch.cancel(items.get(getAdapterPosition()).getCount());
                                // Cancel stops the transfer, and remove then drops the request
                                // from Fetch's records.
                                Fragment2_Download.fetch.remove(items.get(getAdapterPosition()).getCount());
                            }
                        } else {
                            Log.d("FRAGMEN2_LISTADAPTER", "*************close_btn : GETVIDEO_ASYNCTASK_M3U8 İPTAL EDİLİYOR. TASK NU : " + i);

                            if (items.get(getAdapterPosition()).getDownloadTask().getStatus() == AsyncTask.Status.RUNNING) {
                                items.get(getAdapterPosition()).getDownloadTask().cancel(true);
                            }
                        }

                    } catch (ArrayIndexOutOfBoundsException | NullPointerException nullpointerexception) {
                        nullpointerexception.printStackTrace();
                    }

                    // Kept in its own try so the row is removed even if stopping its download
                    // failed.
                    try {
                        items.remove(i);
                        notifyItemRemoved(i);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            webButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Asks a receiver for the "go_to_link" action to open the row's page path,
                        // then switches MainActivity to its home tab.
                        Intent intent = new Intent("go_to_link");
                        intent.putExtra("link", pageUrl);
                        context.sendBroadcast(intent);
                        ((MainActivity) context).goToHomeTab();

                    } catch (ArrayIndexOutOfBoundsException aioobe) {
                        aioobe.printStackTrace();
                    }
                }
            });
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        Intent intent = new Intent("go_to_link");
                        // Same broadcast as the web button, but it carries the direct media link
                        // instead of the page path.
                        intent.putExtra("link", downloadUrl);
                        context.sendBroadcast(intent);
                        ((MainActivity) context).goToHomeTab();

                    } catch (ArrayIndexOutOfBoundsException aioobe) {
                        aioobe.printStackTrace();
                    }
                }
            });
            titleView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            fetchRequest = null;
        }
    }

    //CONSTRUCTOR
    VideoListAdapter(List<DownloadInfo> items, Context context) {
        this.items = items;
        this.context = context;
        // Resets the shared auto-start target to 100, the same value onBindViewHolder stores after
        // a trigger.
        scrollTarget = 100;
    }

    /**
     * Returns non-negative modulo
     */
    static int positiveModulo(int i, int n) {
        // Java's % keeps the sign of i, so positiveModulo(-3, 5) gives -3 % 5 = -3, then -3 + 5 =
        // 2; n must be non-zero.
        int remainder = i % n;
        return remainder < 0 ? remainder + n : remainder;
    }

    /**
     * Turns a title into a single file name by replacing path separators.
     */
    private static String toFileName(String name) {
        if (name == null) {
            return null;
        }
        // For example "a/b\c" becomes "a_b_c"; null is passed through unchanged.
        return name.replace('/', '_').replace('\\', '_');
    }

    /**
     * Builds a unique file name by appending the number of existing files that match the title,
     * then an extension, and also stores that name as the row's title.
     */
    private String produceDownloadName(String downloadUrl, String title, String itemType) {
        title = toFileName(title);
        int a = 0;
        try {
            // listFiles returns null for a missing folder; the sort then throws, the catch
            // swallows it and the counter stays 0.
            File[] files = new File(folderPath).listFiles();
            Arrays.sort(files);
            for (File file : files) {
                System.out.println("FRAGMENT2_LISTADAPTER PRODUCE_DOWNLOAD_NAME STREAM_NAME : " + title);
                // This is a substring match on the whole path, so "clip" also counts "clip1.mp4"
                // or "myclip0.mp4"; files containing ".temp" are not counted.
                if (file.getPath().contains(title) && !file.getPath().contains(".temp")) {
                    System.out.println("FRAGMENT2_LISTADAPTER PRODUCE_DOWNLOAD_NAME FILES : " + file.getPath());

                    a++;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("FRAGMENT2_LISTADAPTER PRODUCE_DOWNLOAD_NAME A : " + a);

        // Worked example: title "clip" with "clip0.mp4" already present gives a = 1, then "clip1"
        // and, for a video, "clip1.mp4".
        title += a;

        // These tags always get ".mp4"; other tags take the extension MimeTypeMap finds in the
        // URL, and get no extension when none is found.
        if (itemType.equals("video") || itemType.equals("audio") || itemType.equals("live_stream")) {
            title += ".mp4";

        } else if (!(MimeTypeMap.getFileExtensionFromUrl(downloadUrl) == null || MimeTypeMap.getFileExtensionFromUrl(downloadUrl).equals(""))) {
            System.out.println("FRAGMENT2_LISTADAPTER PRODUCE_DOWNLOAD_NAME-MIMEEXTENTION: " + MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
            title = title + "." + MimeTypeMap.getFileExtensionFromUrl(downloadUrl);
        }

        // The row's title is overwritten with the numbered name, so later binds and the segment
        // tasks work with it.
        items.get(findPosition(downloadUrl)).setTitle(title);
        System.out.println("FRAGMENT2_LISTADAPTER PRODUCE_DOWNLOAD_NAME : " + title);
        return title;
    }

    /**
     * True only when an active network exists and reports connected; the tasks use it only to show
     * an offline status.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return items != null ? items.size() : 0;
    }

    /**
     * Returns the index of the last row whose link equals the text exactly, or -1 when none does;
     * every background update depends on this lookup.
     */
    public int findPosition(String link) {
        Integer pos = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getLink().equals(link)) pos = i;
        }
        return pos;
    }

    public int startDownload( String downloadUrl, String newFileName) {
        // The target path is folderPath joined directly to the sanitized name; Fetch then
        // downloads at high priority on any network type.
        final Request request = new Request(downloadUrl, folderPath + toFileName(newFileName));
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);
        request.addHeader("clientKey", "oneclick");

        Fragment2_Download.fetch.enqueue(request,
                result -> {
                },
                error -> {
                    // A failed enqueue only shows a toast; the row keeps its count and downloading
                    // state.
                    Toast.makeText(context, context.getResources().getString(R.string.toast_PR_download_status) + " ERROR", Toast.LENGTH_LONG).show();
                });

        // The id is read from the request object right after enqueue is called, without waiting
        // for the result callback.
        return request.getId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View appsListView =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment2_list_item, parent, false);

        return new ViewHolder(appsListView);
    }

    /**
     * The notification id is taken as given, so a second call with the same id replaces the
     * earlier notification.
     */
    void showNotification(Integer i, String contentTitle, String contentText, String bigText) {

        String name = context.getResources().getString(R.string.notification_channel_name);
        String description = context.getResources().getString(R.string.notification_channel_description);
        String channelId = context.getResources().getString(R.string.notification_channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // On Android O and newer a notification needs a channel; creating a channel that
            // already exists with the same id does not create a duplicate.
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }

        // Create an explicit intent for an Activity in your app
        Intent intent = new Intent(context, MainActivity.class);
        // Tapping the notification brings the existing MainActivity to the front instead of
        // stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bigText))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                // Set the intent that will fire when the user taps the notification
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(i, mBuilder.build());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        System.out.println("HOLDER BASI:"+i);
        Log.d("FRAGMEN2_LISTADAPTER", "*************onBindViewHolder : position:" + i);
        Log.d("FRAGMEN2_LISTADAPTER", "*************onBindViewHolder : layoutposition:" + holder.getLayoutPosition());
        Log.d("FRAGMEN2_LISTADAPTER", "*************onBindViewHolder : adapterposition:" + holder.getAdapterPosition());
        // Reads the position from the holder itself; every field below is copied from that row.
        int position = holder.getAdapterPosition();
        holder.downloadUrl = items.get(position).getLink();
        holder.fileName = items.get(position).getTitle();
        holder.pageUrl = items.get(position).getPath();
        holder.mediaType = items.get(position).getTag();

        // Active true means idle or finished, so download is offered; false means running, so
        // pause is offered.
        if (items.get(position).isActive()) {
            holder.pauseButton.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.VISIBLE);
        } else {
            holder.pauseButton.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.GONE);
        }

        holder.urlView.setText(items.get(position).getPath());
        holder.titleView.setText(items.get(position).getTitle());
        // Max, progress, status and message are written by the background tasks' progress
        // callbacks; binding only copies them onto the views.
        holder.progressBar.setMax(items.get(position).getTotal());
        holder.progressBar.setProgress(items.get(position).getProgress());
        holder.downloadedText.setText(items.get(position).getStatus());
        holder.percentageText.setText(items.get(position).getMessage());

        try {
            // Falls back to the placeholder drawable loaded in the holder constructor when the row
            // has no bitmap.
            if (items.get(position).getThumbnail() != null) {
                holder.thumbnail.setImageBitmap(items.get(position).getThumbnail());
            } else {
                holder.thumbnail.setImageDrawable(placeholderDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("HOLDER POS CHECK"+scrollTarget);

        //Tetikleme
        if (position == scrollTarget || scrollTarget == 0) {
            // callOnClick runs the download handler at once on this thread; resetting the target
            // afterwards keeps later binds from starting it again.
            holder.downloadButton.callOnClick();
            scrollTarget = 100;
        }
    }

    /**
     * Counts the files in the folder whose path contains the given name.
     */
    public Integer countSegments(String folder, String name) {
        int count = 0;
        try {
            File[] files = new File(folder).listFiles();
            if (files == null) {
                return 0;
            }
            Arrays.sort(files);
            for (File file : files) {
                if (file.getPath().contains(name)) {
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Resolves a playlist entry against the playlist URL and keeps the playlist's scheme.
     */
    public String getFullUrl(String url, String baseUrl) {
        String newUrl = "";
        // The scheme is the text before the base's first colon, for example "https".
        String scheme = baseUrl.split(":")[0];
        System.out.println("SCHEME:" + scheme);
        Uri uri = Uri.parse(baseUrl);
        if (url.startsWith("http")) {
            newUrl = url;
        }
        if (url.startsWith("/")) {
            if (!url.startsWith("/")) {
                url = "/" + url;
            }
            newUrl = url.startsWith("//") ? scheme + ":" + url : scheme + "://" + uri.getAuthority() + url;
        }
        if (url.startsWith("../")) {
            // Worked example: pathParts of "/a/b/list.m3u8" are ["", "a", "b", "list.m3u8"] (4)
            // and upParts of "../s.ts" are ["", "s.ts"] (2), so the loop keeps 2 parts and builds
            // "/a/", and the result is host + "/a/" + "s.ts".
            String[] pathParts = Uri.parse(baseUrl).getPath().split("/");
            String[] upParts = url.split("\\.\\./");
            String path = "";
            for (int i = 0; i < pathParts.length - upParts.length; i++) {
                path = path + pathParts[i] + "/";
            }
            newUrl = scheme + "://" + uri.getAuthority() + path + url.replaceAll("\\.\\./", "");
        }
        if (!url.startsWith("/") && !url.startsWith("../") && !url.startsWith("http") && !url.contains("=http") && !url.equals("")) {
            // A bare relative name replaces everything after the base's last slash.
            newUrl = baseUrl.substring(0, baseUrl.lastIndexOf('/') + 1) + url;
        }
        Log.d("FRAGMENT2_LISTADAPTER", "getFullURL () -> newurl : " + newUrl);
        // Replaces the result's leading scheme text with the base's scheme, so absolute entries
        // follow the base's http or https; SegmentDownloadTask relies on this when it switches
        // schemes.
        return newUrl.replace(newUrl.split(":")[0], scheme);
    }

    /**
     * Downloads the playlist's segments one after another and appends them into a single
     * "<title>_NN.mp4". It saves the next segment in the row's label so that a later run resumes
     * there, and returns the last segment index it reached.
     */
    class SegmentDownloadTask extends AsyncTask<List<String>, String, Integer> {

        private VideoListAdapter adapter;
        private Integer itemPosition;
        private String url;
        private URL segmentUrl;
        private String currentUrl;
        private InputStream inputStream;
        private OutputStream outputStream;
        private Integer taskId = 0;
        View itemView;

        SegmentDownloadTask(View itemView, String url, Integer taskId) {
            super();
            this.itemView = itemView;
            this.adapter = adapter;
            this.url = url;
            // currentUrl starts as the playlist link but may change its scheme after a failed
            // segment; url stays fixed and is the key for every row lookup.
            this.currentUrl = url;
            this.taskId = taskId;
            this.itemPosition = taskId;
        }

        /**
         * Set from the list size before the loop; onPostExecute compares against it to decide
         * whether the run finished.
         */
        Integer segmentCount = 0;
        private float bytesDownloaded = 0;

        @SafeVarargs
        @Override
        protected final Integer doInBackground(List<String>... params) {

            Log.d("DOWNLOADFROMURL: ", "************************BAŞLANGIÇ. ASYNCTASKID : " + taskId);
            List<String> tslist = params[0];
            Integer tscount = 0;

            // Resume point: the index of the segment saved in the row's label, or -1 when the
            // label is not in this list (a fresh start).
            tscount = tslist.indexOf(items.get(findPosition(currentUrl)).getLabel());

            // Worked example: with "t_00.mp4" and "t_01.mp4" present, filecount is 2, so a fresh
            // start writes "t_02" and a resume writes into "t_01".
            int filecount = countSegments(folderPath, toFileName(items.get(findPosition(url)).getTitle()));

            // when resuming, continue writing into the last file
            if (tscount == -1) {
                tscount = 0;
            } else {
                filecount = filecount - 1;
            }

            String filestring;
            // Pads to two digits: 5 gives "05" and 12 stays "12".
            filestring = filecount < 10 ? ("0" + String.valueOf(filecount)) : String.valueOf(filecount);
            String outputFileName = toFileName(items.get(findPosition(url)).getTitle()) + "_" + filestring;

            Log.d("File Name: ", "************************" + outputFileName);

            Log.d("tslist.size: ", "************************" + tslist.size());

            Log.d("tscount: ", "************************" + tscount);

            segmentCount = tslist.size();
            // the row itself, as the list may lose it while this runs
            DownloadInfo item = items.get(findPosition(url));
            // Allows one retry per segment; it is cleared after every successful segment.
            boolean retried = false;
            for (int i = tscount; i < tslist.size(); i++) {

                // Entries are already absolute, so this mostly swaps in currentUrl's scheme, which
                // is how a scheme switch after a failure takes effect.
                String step_url = getFullUrl(tslist.get(i), currentUrl);

                Log.d("step_url: ", "************************" + url);

                Log.d("DOWNLOAD İŞLEMİ FOR İÇİ", "************************ i : " + i + "//" + step_url);

                Log.d("outputFileName: ", "************************" + outputFileName);
                Log.d("m3u8PausedOrNot: ", "************************" + item.isVisible());
                Log.d("m3u8DownloadPausedAt : ", "***********************" + item.getLabel());

                File outputFile = new File(folderPath + outputFileName + ".mp4");
                // Length before this segment, kept so a failed attempt can be cut back to it.
                long segmentStart = outputFile.length();
                try {

                    segmentUrl = new URL(step_url);
                    URLConnection connection = segmentUrl.openConnection();
                    // This connection only supplies the content length; openStream below makes a
                    // separate request for the data.
                    connection.connect();

                    // lenghtOfFile is used for calculating download progress
                    long lenghtOfFile = connection.getContentLength();

                    // download the file
                    inputStream = new BufferedInputStream(segmentUrl.openStream(), 8192);

                    // Append mode makes all segments, including those of a resumed run, join into
                    // the same file.
                    outputStream = new FileOutputStream(folderPath + outputFileName + ".mp4", true);

                    byte data[] = new byte[1024];
                    float read1 = 0;
                    int read;

                    while ((read = inputStream.read(data)) != -1) {
                        read1 = read1 + read;
                        bytesDownloaded = bytesDownloaded + read;

                        int segmentNumber = tscount + 1;
                        DecimalFormat df = new DecimalFormat("#.0");
                        // Throttles updates: with full 1024-byte reads, 196608 bytes gives 196608
                        // mod 200000 (no update) and 200704 gives 704 (update), so about ten
                        // updates come together every 200000 bytes.
                        if (positiveModulo((int) read1, 200000) < 10000) {
                            // Values are the percent of this segment, "segment/total" from tscount
                            // + 1, and MB so far with an estimate of segment count × this
                            // segment's length, for example 50 × 2000000 bytes gives "Est:100.0".
                            publishProgress("" + (int) (100.0F * read1 / lenghtOfFile), segmentNumber + "/" + tslist.size(), "" + df.format(bytesDownloaded / 1000000F) + "MB/Est:" + df.format(tslist.size() * (int) lenghtOfFile / 1000000));
                        }

                        outputStream.write(data, 0, read);

                    }
                    retried = false;

                } catch (IOException e) {
                    e.printStackTrace();
                    // drop the segment's partial bytes, then retry it once with the other scheme
                    try (RandomAccessFile partial = new RandomAccessFile(outputFile, "rw")) {
                        // Truncating to segmentStart drops the failed segment's partial bytes, so
                        // the retry does not duplicate data in the file.
                        partial.setLength(segmentStart);
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    // A second failure sets tscount to -1 and stops, so onPostExecute reports the
                    // run as paused rather than complete.
                    if (retried) {
                        tscount = -1;
                        break;
                    }
                    retried = true;
                    // Stepping i back makes the loop's i++ retry the same segment.
                    i--;
                    String switchedUrl = "";
                    // The switch is stored in currentUrl, so it also applies to every later
                    // segment of this run.
                    if (currentUrl.contains("http:")) {
                        switchedUrl = currentUrl.replace("http:", "https:");
                    } else if (currentUrl.contains("https:")) {
                        switchedUrl = currentUrl.replace("https:", "http:");
                    }
                    currentUrl = switchedUrl;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {

                        // The streams are fields reused by each segment, so both are closed here
                        // after every attempt.
                        if (outputStream != null) {
                            outputStream.flush();
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }

                        Log.e("Fragment2_Listadapter: ", "DOWNLOADFILEFROMURL Finally");

                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("Fragment2_Listadapter: ", "DOWNLOADFILEFROMURL IOException : " + e.getMessage());
                    }
                }

                // Saves the next segment as the resume point: after segment 4 succeeds the label
                // becomes entry 5; after a failed attempt i was stepped back, so the label stays
                // on the failed entry; the last segment leaves tscount at size - 1.
                if (i + 1 < tslist.size()) {
                    item.setLabel(tslist.get(i + 1));
                    tscount = i + 1;
                    Log.d("DOWNLOADFROMURL:", "********************************************M3U8DOWNLOADPAUSEDAT DEĞİŞİMİ: " + i + "/" + item.isVisible());
                }


                // Cancellation is only noticed after a whole segment has been handled.
                if (isCancelled()) {
                    Log.d("DOWNLOADFROMURL:", "********************************************ASYNCTASK SONLANDIRILIYOR: ASYNCTASKID : " + taskId);
                    break;
                }

                if (!isNetworkAvailable()) {
                    // The offline text stays only until the next progress update overwrites it.
                    item.setStatus(context.getResources().getString(R.string.downloaded_mb_offline));
                }
            }
            return tscount;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SafeVarargs
        @Override
        protected final void onProgressUpdate(String... values) {
            // Updates that arrive after cancel are dropped so a paused row keeps its state.
            if (!isCancelled()) {
                items.get(findPosition(url)).setProgress(Integer.valueOf(values[0]));
                items.get(findPosition(url)).setTotal(100);
                items.get(findPosition(url)).setStatus(values[2] + "MB");
                items.get(findPosition(url)).setMessage(values[1]);
                notifyItemChanged(findPosition(url));
            }
        }

        @Override
        protected void onPostExecute(Integer downloaded) {

            // Complete when the returned index is the last one, for example 49 for 50 segments;
            // any other value is treated as paused.
            if (downloaded == segmentCount - 1) {
                showNotification(BASE_NOTIFICATION_ID + findPosition(url),
                        context.getResources().getString(R.string.notification_download_title),
                        items.get(findPosition(url)).getTitle(),
                        context.getResources().getString(R.string.notification_download_detail));

                items.get(findPosition(url)).setProgress(100);
                items.get(findPosition(url)).setTotal(100);
                items.get(findPosition(url)).setStatus(context.getResources().getString(R.string.downloaded_mb_download_completed));
                items.get(findPosition(url)).setMessage("%100");
                // Active true brings back the download button for the finished row.
                items.get(findPosition(url)).setActive(true);
                notifyItemChanged(findPosition(url));
                Log.d("DOWNLOADFROMURL:", "********************************************DOWNLOAD SONA ERDİ : ASYNCTASKID : " + taskId + "URL : " + url);
            } else {
                // Reached when the run ends without being cancelled but before the last index, for
                // example after a segment failed twice.
                items.get(findPosition(url)).setStatus(context.getResources().getString(R.string.downloaded_mb_download_paused));
                notifyItemChanged(findPosition(url));
                Log.d("DOWNLOADFROMURL:", "********************************************DOWNLOAD DURDURULDU : ASYNCTASKID : " + taskId + "URL : " + url);
            }

        }
    }

    /**
     * Records a live playlist until cancelled. It re-reads the playlist, downloads each segment
     * line not seen before exactly once, and appends everything to "<name>_N.mp4".
     */
    class DownloadStreamTask extends AsyncTask<String, String, String> {

        URL playlistUrl;
        private Integer mediaSequence;
        private Integer targetDuration;
        /**
         * Raw playlist lines already downloaded; live playlists repeat entries across reads, and
         * this list keeps them from being fetched twice.
         */
        private ArrayList<String> seenSegments;
        String streamName;
        String taskId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String baseDir = MainActivity.downloadDir;
            int a = 0;
            try {

                playlistUrl = new URL(params[0]);
                streamName = toFileName(params[1]);
                taskId = params[2];


                File[] files = new File(baseDir).listFiles();
                Arrays.sort(files);
                for (File file : files) {
                    // Worked example: name "live" with "live_0.mp4" present gives a = 1, so the
                    // recording goes to "live_1.mp4"; this too is a substring match.
                    if (file.getPath().contains(streamName))
                        a++;

                }

                streamName += "_" + a;

                Log.d("FRAGMENT2_LISTADAPTER", " Download_Stream () -> doInBackground () -> URL : " + params[0] + " Stream Name : " + streamName);
                float liveFileSize = 0;
                seenSegments = new ArrayList<>();

                // Each pass re-opens the playlist; the loop ends only through cancel or an
                // exception, and an exception ends the whole recording.
                while (!isCancelled()) {

                    if (!isNetworkAvailable()) {
                        items.get(findPosition(playlistUrl.toString())).setStatus(context.getResources().getString(R.string.downloaded_mb_offline));
                    }

                    BufferedReader reader = new BufferedReader(new InputStreamReader(playlistUrl.openStream()));
                    String segment;
                    while ((segment = reader.readLine()) != null) {
                        // Only lines starting with "#" are read as tags here; any other line
                        // containing ".ts" or ".aac" is treated as a segment.
                        if (segment.startsWith("#") && segment.contains("MEDIA-SEQUENCE")) {
                            mediaSequence = Integer.valueOf(segment.split(":")[1]);
                        } else if (segment.startsWith("#") && segment.contains("TARGETDURATION")) {
                            targetDuration = Integer.valueOf(segment.split(":")[1]);
                        } else if (segment.contains(".ts") || segment.contains(".aac")) {
                            if (seenSegments.indexOf(segment) == -1) {
                                seenSegments.add(segment);
                                String step_url = getFullUrl(segment, playlistUrl.toString());
                                URL setUrl = new URL(step_url);
                                URLConnection connection = setUrl.openConnection();
                                // Ten-second connect and read limits; a timeout raises an
                                // IOException that ends the recording with a null result.
                                connection.setReadTimeout(10000);
                                connection.setConnectTimeout(10000);

                                InputStream input = connection.getInputStream();
                                float lenOffile = connection.getContentLength();
                                BufferedInputStream bis = new BufferedInputStream(input, 5 * 1024);
                                // The child path's leading slash is still resolved under baseDir.
                                File file = new File(baseDir, "/" + streamName + ".mp4");
                                FileOutputStream out = new FileOutputStream(file, true);

                                byte data[] = new byte[5 * 1024];
                                long total = 0;
                                int count;

                                while ((count = bis.read(data)) != -1) {
                                    total += count;

                                    liveFileSize += count;

                                    // Same throttle as the segment task; the percent refers only
                                    // to the current segment, and "Live" replaces the segment
                                    // counter.
                                    if (positiveModulo((int) total, 200000) < 10000) {
                                        publishProgress("" + (int) (total * 100 / lenOffile), "Live", "Total : " + liveFileSize / 1000000);
                                    }

                                    out.write(data, 0, count);
                                }

                                out.flush();
                                out.close();
                                bis.close();

                            }
                        }
                    }
                    reader.close();

                }

                Log.d("FRAGMENT2_LISTADAPTER", " Download_Stream () -> doInBackground () -> DOWNLOAD STOPPED : ");
                // Any non-null result is shown as completed by onPostExecute, while null means an
                // error.
                return "a";
            } catch (MalformedURLException mue) {
                Log.e("FRAGMENT2_LISTADAPTER", "Download_Stream-MalformedURLException: " + mue.getMessage());
            } catch (ProtocolException pe) {
                Log.e("FRAGMENT2_LISTADAPTER", "Download_Stream-ProtocolException: " + pe.getMessage());
            } catch (IOException ioe) {
                Log.e("FRAGMENT2_LISTADAPTER", "Download_Stream-IOException: " + ioe.getMessage());
            } catch (Exception e) {
                Log.e("FRAGMENT2_LISTADAPTER", "Download_Stream-Exception: " + e.getMessage());
            }
            // a recording that ended in an error
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            if (!isCancelled()) {
                // The row is found by the playlist URL's string form, which must match the row's
                // link exactly.
                items.get(findPosition(playlistUrl.toString())).setProgress(Integer.valueOf(progress[0]));
                items.get(findPosition(playlistUrl.toString())).setTotal(100);
                items.get(findPosition(playlistUrl.toString())).setStatus(progress[2] + "MB");
                items.get(findPosition(playlistUrl.toString())).setMessage(progress[1]);
                notifyItemChanged(findPosition(playlistUrl.toString()));
            }
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Null means the task ended with an exception, which gives the error text; active true
            // brings back the download button either way.
            items.get(findPosition(playlistUrl.toString())).setStatus(context.getResources().getString(result == null ? R.string.downloaded_mb_error : R.string.downloaded_mb_download_completed));
            items.get(findPosition(playlistUrl.toString())).setActive(true);
            notifyItemChanged(findPosition(playlistUrl.toString()));
            // If the task failed before reading params[2], taskId is null and Integer.valueOf
            // throws; the catch keeps that from breaking the status update above.
            try {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(BASE_NOTIFICATION_ID + Integer.valueOf(taskId));
            } catch(Exception e) {e.printStackTrace();}
            Log.d("FRAGMENT2_LISTADAPTER", "DOWNLAOD_STREAM ******************** : " + "Downloading Sona Erdi");
        }
    }

    /**
     * Downloads the m3u8 text and keeps its segment lines as absolute URLs. It then starts
     * SegmentDownloadTask for the row unless the row was paused in the meantime.
     */
    class PlaylistFetchTask extends AsyncTask<String, String, List<String>> {
        private String playlistUrl;
        private List<String> playlist;
        View itemView;
        private Integer position;

        private ViewHolder holder;

        PlaylistFetchTask(View itemView, VideoListAdapter adapter, String url, Integer position) {
            this.playlistUrl = url;
            this.position = position;
            this.holder = holder;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the fetch, so the row shows the playlist status right
            // away.
            items.get(findPosition(playlistUrl)).setStatus(context.getResources().getString(R.string.downloaded_mb_getting_playlist));

            try {
                notifyItemChanged(findPosition(playlistUrl));
            } catch (Exception e) {e.printStackTrace();}

        }

        @Override
        protected List<String> doInBackground(String... url) {

            if (playlist == null) {
                playlist = new ArrayList<>();
            }

            URL pUrl = null;

            try {
                // A malformed link leaves pUrl null; openStream then throws NullPointerException,
                // which the catch below turns into a null playlist.
                pUrl = new URL(url[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            String segment;
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(pUrl.openStream()));
                while ((segment = in.readLine()) != null) {
                    // Trimming removes stray whitespace that would otherwise break URL building.
                    segment = segment.trim();

                    Log.d("DOWNLOADER : ", "DOSYA İÇERİĞİ KONTROL EDİLİYOR: " + segment);

                    if (segment.startsWith("#")) {
                        // tag lines are skipped
                    } else if (segment.contains(".m3u")) {
                        // nested playlists are skipped
                    } else {
                        Log.d("DOWNLOADER : ", "PLAYLISTE DOSYA EKLENIYOR : " + getFullUrl(segment, playlistUrl));
                        // Entries are resolved against the playlist link here, so
                        // SegmentDownloadTask receives absolute URLs.
                        playlist.add(getFullUrl(segment, playlistUrl));
                    }
                }
                in.close();

            } catch (IOException|NullPointerException e) {
                Log.d("GETPLAYLIST : ", "Exception : " + e);
                e.printStackTrace();
                // Null tells onPostExecute that the fetch failed.
                playlist = null;
            }

            return playlist;
        }

        @Override
        protected void onPostExecute(List<String> playlist) {
            if (playlist != null) {
                Log.d("DOWNLOADER : ", "TSLISTE ALIM TAMAMLANDI. İNDİRMEYE GEÇİLİYOR. ASYNCTASK NUMARASI" + items.indexOf(playlistUrl));

                // Visible is false since the download press unless pause was pressed while the
                // playlist was loading.
                if (!items.get(findPosition(playlistUrl)).isVisible()) {

                    // The new task is stored in the row so that pause and close can cancel it.
                    items.get(findPosition(playlistUrl)).setDownloadTask(new SegmentDownloadTask(itemView, playlistUrl, findPosition(playlistUrl)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, playlist));
                    items.get(findPosition(playlistUrl)).setStatus(context.getResources().getString(R.string.downloaded_mb_starting_download));
                } else {
                    items.get(findPosition(playlistUrl)).setStatus(context.getResources().getString(R.string.downloaded_mb_download_paused));
                }
                notifyItemChanged(findPosition(playlistUrl));
            } else {
                items.get(findPosition(playlistUrl)).setStatus(context.getResources().getString(R.string.downloaded_mb_error_try_again));
                notifyItemChanged(findPosition(playlistUrl));
                // After a failure the link's "https" becomes "http", so the next attempt, once the
                // row is rebound, fetches over http; the status and redraw above use the old link
                // because they run before this change.
                items.get(findPosition(playlistUrl)).setLink(playlistUrl.replace("https", "http"));
            }
        }
    }

}
