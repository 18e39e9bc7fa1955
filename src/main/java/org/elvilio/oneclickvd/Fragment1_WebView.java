/*
 * Runs one page of a paged browser: a WebView whose loads are watched so that every resource and
 * linked url is classified, probed for its media type and offered for download. Page events in the
 * WebViewClient clear the shared lists sources and playableSources. onLoadResource then starts a
 * SourceTypeTask for each resource; its pool-thread half reads the Content-Type, and its
 * main-thread half appends the url to sources and, when it is playable, to playableSources, which
 * the download menu's adapter shows. Playlist, pls and JSON sources are expanded by dedicated
 * AsyncTasks, and every chosen file leaves the page as a getdownloadlinks broadcast. The File
 * Retriever path scrapes the page text in the background, renders the collected sources as a local
 * HTML list, and answers that list's buttons through the SourceRetriever JavaScript bridge, which
 * reads a snapshot taken when the list was drawn.
 */
package org.elvilio.oneclickvd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All view fields are assigned in onViewCreated, and onResume, onPause and onDestroy use webView,
 * receiver and the lists, so those lifecycle methods assume the view has already been created; the
 * sources null check in onDestroy is the only guard against the opposite case.
 */
public class Fragment1_WebView extends Fragment {
    EditText addressBar;
    /**
     * NestedWebView is the layout's WebView; configureWebView relies on its setScrollListener hook
     * to hide the two fabs while scrolling down and to show them again while scrolling up.
     */
    NestedWebView webView;
    ImageButton refreshButton,cancelButton,forwardButton,backButton;
    /**
     * Page index read from the newInstance arguments. Broadcasts that carry a page number are
     * acted on only when that number equals this value, and the same value goes to the list
     * adapter and out with every tabtitle broadcast.
     */
    int viewPagerNumber;
    /**
     * The player's fullscreen view handed over by onShowCustomView. It is null whenever no
     * fullscreen video is showing, and onHideCustomView checks it so that the layout is only
     * restored once.
     */
    private View customView;
    ProgressBar progressBar;
    /**
     * Shared by the tasks and helpers that show progress. Each onPreExecute assigns a new dialog,
     * and the matching onPostExecute dismisses whatever dialog the field holds at that moment.
     * FileRetrieverTask keeps its own dialog instead.
     */
    ProgressDialog progressDialog;
    FrameLayout fullscreenContainer;
    /**
     * Callback received with the fullscreen view; onHideCustomView must call it, after removing
     * the view, so that the WebView leaves its fullscreen state.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    Switch longClickSwitch;
    LinearLayout addressBarLayout;
    ConstraintLayout mainLayout;
    /**
     * The WebView's own user agent, read once after configureWebView. The long-press menu compares
     * the current agent with it to decide whether to offer the desktop or the mobile option, and
     * the mobile option restores it.
     */
    String defaultUserAgent;
    TextView layoutTitle;
    LinearLayoutManager layoutManager;
    /**
     * Every url found for the current page, in the order it was recorded. Pool threads in
     * collectLinksFromSource and collectLinksFromSources append to it while main-thread code reads
     * and clears it, hence the synchronized list made in onViewCreated. showSourceList turns
     * positions in this list into button arguments.
     */
    private List<MediaInfo> sources;
    /**
     * Copy of sources taken when the File Retriever list is drawn. downloadFile indexes this copy,
     * so a button's index still names the entry it was drawn for after sources has been cleared by
     * a page change or has grown.
     */
    private ArrayList<MediaInfo> listedSources = new ArrayList<>();
    /**
     * Page url captured together with that copy; downloadStream sends it as the referer, so the
     * bridge never has to ask the WebView.
     */
    private String listedPageUrl;
    // the bridge answers only while the File Retriever list is the page shown
    private volatile boolean sourceListShown;
    /**
     * The subset of sources whose Content-Type names video, audio, pls or mpegurl. The same list
     * object is handed to MediaListAdapter, so it is only ever cleared and refilled, never
     * replaced, and each change is followed by notifyDataSetChanged. Only main-thread code touches
     * it.
     */
    private ArrayList<MediaInfo> playableSources;
    /**
     * SourceTypeTasks started for the current page. Page changes and onDestroy cancel all of them,
     * so that a probe started for an old page makes no request if it has not begun yet.
     */
    private List<AsyncTask> runningTasks;
    /**
     * Url of the player-config resource spotted by onLoadResource. The fab sends it to
     * JsonSourceTask when videoType is video_sites_list; both fields go back to empty on every
     * page change.
     */
    private String video_src;
    ArrayList<String> urlList;
    FloatingActionButton fab, secondaryFab;
    private RecyclerView downloadMenu;
    private LinearLayout downloadMenuLayout;
    Activity activity;
    private MediaListAdapter sourceAdapter;
    /**
     * classifyUrl type of video_src, or empty. While it is video_sites_list, onLoadResource stops
     * probing further resources and the fab parses the config instead of opening the menu.
     */
    private String videoType;
    /**
     * currentPageUrl is the page url onLoadResource saw last; a different url there triggers the
     * same reset as onPageStarted. lastGoToLink holds the last link taken from a go_to_link_b
     * broadcast, so the same link is not loaded twice in a row.
     */
    String currentPageUrl, lastGoToLink;
    /**
     * Built at the end of onViewCreated and registered in onResume, so onViewCreated must have run
     * before the first resume; onPause unregisters it.
     */
    BroadcastReceiver receiver;

    /**
     * Turns a player-config JSON body into direct urls, one per quality, and starts a
     * SourceTypeTask for each, so the files reach playableSources and the download menu through
     * those probes. Its two arguments are the body and the url it came from; a substring of that
     * url selects which of two JSON layouts is read.
     */
    private class JsonParserTask extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getResources().getString(R.string.progress_dialog_getJSONParser));
            progressDialog.show();
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... arg0) {
            ArrayList<HashMap<String, String>> links = new ArrayList<>();
            HashMap<String, String> link_info;
            // arg0[0] is the body JsonSourceTask downloaded and arg0[1] the url it was fetched
            // from, which is only used here to pick the layout.
            String jsonStr = arg0[0],video_url = arg0[1];
            System.out.println("Fragment1_Webview *************************** JSONParser () -> jsonStr : " + jsonStr);
            // A null body is reported with a toast posted through runOnUiThread, because a Toast
            // must be shown from the main thread and doInBackground runs on a worker thread, and
            // the task returns null.
            if (jsonStr != null) {
                // First layout: an object named qualities keyed by the pixel heights 144 to 1080,
                // each holding an array whose element at index 1 carries the url. Each key sits in
                // its own try, so a missing size is skipped and the others still run; a body
                // holding only 360 and 720 yields two entries, 360p and then 720p.
                if (video_url.contains("dailymotion")) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        JSONObject qualitiesObject = null;
                        // If qualities itself is missing, qualitiesObject stays null, every later
                        // block throws and is caught, and this branch yields no links and shows no
                        // toast.
                        try{
                            qualitiesObject = jsonObject.getJSONObject("qualities");
                            JSONArray quality_object = qualitiesObject.getJSONArray("144");
                            JSONObject url = quality_object.getJSONObject(1);
                            String video_url_title = url.getString("url");
                            // The probe is started before the entry is recorded; it runs on the
                            // thread pool, so all quality probes proceed in parallel, and adding
                            // it to runningTasks lets a page change cancel it.
                            runningTasks.add(new SourceTypeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, video_url_title, "video"));
                            link_info = new HashMap<>();
                            link_info.put("quality", "144p");
                            link_info.put("url", video_url_title);
                            links.add(link_info);
                            System.out.println("144p" + "/////" + video_url_title);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            JSONArray quality_object = qualitiesObject.getJSONArray("240");
                            JSONObject url = quality_object.getJSONObject(1);
                            String video_url_title = url.getString("url");
                            runningTasks.add(new SourceTypeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, video_url_title, "video"));
                            link_info = new HashMap<>();
                            link_info.put("quality", "240p");
                            link_info.put("url", video_url_title);
                            links.add(link_info);
                            System.out.println("240p" + "/////" + video_url_title);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            JSONArray quality_object = qualitiesObject.getJSONArray("360");
                            JSONObject url = quality_object.getJSONObject(1);
                            String video_url_title = url.getString("url");
                            runningTasks.add(new SourceTypeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, video_url_title, "video"));
                            link_info = new HashMap<>();
                            link_info.put("quality", "360p");
                            link_info.put("url", video_url_title);
                            links.add(link_info);
                            System.out.println("360p" + "/////" + video_url_title);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            JSONArray quality_object = qualitiesObject.getJSONArray("380");
                            JSONObject url = quality_object.getJSONObject(1);
                            String video_url_title = url.getString("url");
                            runningTasks.add(new SourceTypeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, video_url_title, "video"));
                            link_info = new HashMap<>();
                            link_info.put("quality", "380p");
                            link_info.put("url", video_url_title);
                            links.add(link_info);
                            System.out.println("380p" + "/////" + video_url_title);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            JSONArray quality_object = qualitiesObject.getJSONArray("480");
                            JSONObject url = quality_object.getJSONObject(1);
                            String video_url_title = url.getString("url");
                            runningTasks.add(new SourceTypeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, video_url_title, "video"));
                            link_info = new HashMap<>();
                            link_info.put("quality", "480p");
                            link_info.put("url", video_url_title);
                            links.add(link_info);
                            System.out.println("480p" + "/////" + video_url_title);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            JSONArray quality_object = qualitiesObject.getJSONArray("540");
                            JSONObject url = quality_object.getJSONObject(1);
                            String video_url_title = url.getString("url");
                            runningTasks.add(new SourceTypeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, video_url_title, "video"));
                            link_info = new HashMap<>();
                            link_info.put("quality", "540p");
                            link_info.put("url", video_url_title);
                            links.add(link_info);
                            System.out.println("540p" + "/////" + video_url_title);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            JSONArray quality_object = qualitiesObject.getJSONArray("720");
                            JSONObject url = quality_object.getJSONObject(1);
                            String video_url_title = url.getString("url");
                            runningTasks.add(new SourceTypeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, video_url_title, "video"));
                            link_info = new HashMap<>();
                            link_info.put("quality", "720p");
                            link_info.put("url", video_url_title);
                            links.add(link_info);
                            System.out.println("720p" + "/////" + video_url_title);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            JSONArray quality_object = qualitiesObject.getJSONArray("1080");
                            JSONObject url = quality_object.getJSONObject(1);
                            String video_url_title = url.getString("url");
                            runningTasks.add(new SourceTypeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, video_url_title, "video"));
                            link_info = new HashMap<>();
                            link_info.put("quality", "1080p");
                            link_info.put("url", video_url_title);
                            links.add(link_info);
                            System.out.println("1080p" + "/////" + video_url_title);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (final JSONException e) {
                        // Only a body that is not a JSON object at all lands here; it is reported
                        // with the same main-thread toast pattern as the null body.
                        Log.e("Fragment1_Webview : ", " JSONParser () -> Json parsing error: " + e.getMessage());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(),
                                        getResources().getString(R.string.toast_json_parsing_error1) + e.getMessage(),
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                    }
                }
                // Second layout: request.files.progressive is an array of objects with quality and
                // url, read in array order. A missing field throws JSONException and stops the
                // loop, but probes already started for earlier entries keep running and still fill
                // the menu.
                if (video_url.contains("vimeo")) {
                    try {
                        JSONObject config = new JSONObject(jsonStr);
                        JSONObject request = config.getJSONObject("request");
                        JSONObject files = request.getJSONObject("files");
                        JSONArray qualities = files.getJSONArray("progressive");

                        // looping through All Links
                        for (int i = 0; i < qualities.length(); i++) {
                            JSONObject q = qualities.getJSONObject(i);
                            String quality = q.getString("quality");
                            String video_url_title = q.getString("url");
                            // Each progressive url is probed on the pool, like the first layout's
                            // urls; the label in quality is only kept in the returned list.
                            runningTasks.add(new SourceTypeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, video_url_title, "video"));
                            // tmp hash map for single link
                            link_info = new HashMap<>();

                            // adding each child node to HashMap key => value
                            link_info.put("quality", quality);
                            link_info.put("url", video_url_title);

                            // adding Link to link list
                            links.add(link_info);
                            System.out.println(quality + "/////" + video_url_title);
                        }
                    } catch (final JSONException e) {
                        Log.e("Fragment1_Webview : ", " JSONParser () -> Json parsing error: " + e.getMessage());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(),
                                        getResources().getString(R.string.toast_json_parsing_error1) + e.getMessage(),
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                    }
                }
            } else {
                Log.d("Fragment1_Webview : ", " JSONParser () -> Json parsing error: Couldn't get json from server.");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(),
                                getResources().getString(R.string.toast_json_parsing_error2),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });
                return null;
            }
            // An empty list comes back when neither host substring matches the url.
            return links;
        }

        /**
         * The menu is shown as soon as parsing ends; the probes started above keep adding to
         * playableSources afterwards, so rows appear as each probe finishes.
         */
        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            downloadMenuLayout.setVisibility(View.VISIBLE);
            fab.hide();
            secondaryFab.hide();
        }
    }

    /**
     * Downloads the text at a url and hands it, together with that url, to JsonParserTask. The
     * body is kept in pageBuilder rather than returned, and doInBackground always returns null.
     */
    private class JsonSourceTask extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>> {
        StringBuilder pageBuilder;
        String url;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getResources().getString(R.string.progress_dialog_getJSONSource));
            progressDialog.show();
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... arg0) {
            // Kept in a field because onPostExecute passes the same url on to the parser.
            url = arg0[0];
            try {
                URL url1 = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
                urlConnection.setRequestMethod("GET");
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                pageBuilder = new StringBuilder();
                // Lines are joined with newlines, so the parser sees the body unchanged apart from
                // line endings; a read error stops the loop and the text read so far is still
                // parsed.
                try {
                    while ((line = reader.readLine()) != null) {
                        pageBuilder.append(line).append('\n');
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (MalformedURLException e) {
                // A failure before pageBuilder is created leaves it null; onPostExecute then
                // throws inside its try, so no parser is started and nothing is shown.
                Log.e("Fragment1_Webview", "getJSONSource-MalformedURLException: " + e.getMessage());
            } catch (ProtocolException e) {
                Log.e("Fragment1_Webview", "getJSONSource-ProtocolException: " + e.getMessage());
            } catch (IOException e) {
                Log.e("Fragment1_Webview", "getJSONSource-IOException: " + e.getMessage());
            } catch (Exception e) {
                Log.e("Fragment1_Webview", "getJSONSource-Exception: " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The parser is started from onPostExecute, so execute is called on the main thread;
            // with the default serial executor it begins after this task has finished.
            try{
                JsonParserTask jsonParserTask = new JsonParserTask();
                jsonParserTask.execute(pageBuilder.toString(), url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides whether a playlist url is a live stream and broadcasts it for download with
     * file_type live_m3u8 or m3u8, turning the fab red for live. When reading an https url fails
     * with an IOException, it runs once more over http.
     */
    class StreamCheckTask extends AsyncTask<String, Integer, String> {
        Boolean retry = false;
        String url, is_stream = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            Log.d("Fragment1_Webview : ", " is_Stream () ? -> doInBackground () -> URL : " + arg0[0]);
            try {
                url = arg0[0];
                is_stream = "false";
                // Urls containing .m3u, which includes .m3u8, are opened and read; a media
                // sequence number other than 0 or 1 marks the playlist as live.
                if (url.contains(".m3u")) {
                    URL url1 = new URL(url);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(url1.openStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // For example #EXT-X-MEDIA-SEQUENCE:2543 splits on the colon into 2543, so
                        // is_stream becomes true. A tag with nothing after the colon throws and is
                        // caught, keeping the value reached so far.
                        if (line.startsWith("#") && line.contains("MEDIA-SEQUENCE")) {
                            String[] media_seq = line.split(":");
                            if (!media_seq[1].equals("0") && !media_seq[1].equals("1")) {
                                System.out.println("MEDIASEQUENCE:" + media_seq[1]);

                                is_stream = "true";
                            }
                        }
                    }
                    reader.close();
                } else if (url.contains("/stream") || url.contains(".stream") || url.contains("stream?") || url.contains("/;stream") || url.contains("rtmp://") || url.contains(".audio") || url.contains("audio?/") || url.contains("?/;") || url.contains("_SC") || url.contains(";/") || url.contains("/;") || (Uri.parse(url).getAuthority().contains(":") & !Uri.parse(url).getLastPathSegment().contains(".")) || url.contains(";?") || url.contains(".amf") || url.contains(".aac") || url.contains(".flv") || url.contains(".f4v") || url.contains(".asx") || url.contains(".ogg")) {
                    is_stream = "true";
                }
            } catch (MalformedURLException e) {
                Log.e("Fragment1_Webview", "is_Stream-MalformedURLException: " + e.getMessage());
            } catch (ProtocolException e) {
                Log.e("Fragment1_Webview", "is_Stream-ProtocolException: " + e.getMessage());
            } catch (IOException e) {
                // Only I/O failures ask for a retry; parse and other errors settle on the value
                // reached.
                retry = true;
                Log.e("Fragment1_Webview", "is_Stream-IOException: " + e.getMessage());
            } catch (Exception e) {
                Log.e("Fragment1_Webview", "is_Stream-Exception: " + e.getMessage());
            }
            return is_stream;
        }

        @Override
        protected void onPostExecute(String is_stream) {
            super.onPostExecute(is_stream);
            Log.d("Fragment1_Webview : ", "is_Stream () -> BU M3U8 DOSYASI BIR LIVE STREAM LISTESI MI : " + is_stream);
            // The retry replaces every https in the url with http, so the retried url no longer
            // contains https and at most one retry happens.
            if (retry && url.contains("https")) {
                new StreamCheckTask().execute(url.replace("https","http"));
            } else {

                // Both branches send the same getdownloadlinks extras, with the current page as
                // referer; only the name suffix and file_type differ, and only the live branch
                // recolours the fab.
                if (is_stream.equals("true")) {
                    fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), android.R.color.holo_red_dark)));
                    Log.d("Fragment1_Webveiw", "*************is_Stream() -> onPostExecute () is_stream == TRUE ->  DownloadStrem ()" + url);
                    Log.d("Fragment1_Webveiw", "*************is_Stream() -> onPostExecute () is_stream == FALSE -> tab2Intent -> " + url);
                    Intent intent = new Intent("getdownloadlinks");
                    // add data to the Intent
                    intent.putExtra("download_url", url);
                    intent.putExtra("download_title", buildDownloadName(url, "live_m3u8"));
                    intent.putExtra("referer_url", webView.getUrl());
                    intent.putExtra("file_type", "live_m3u8");
                    if (getContext() != null) {
                        getContext().sendBroadcast(intent);
                    }
                } else if (is_stream.equals("false")) {

                    Log.d("Fragment1_Webveiw", "*************is_Stream() -> onPostExecute () is_stream == FALSE -> tab2Intent -> " + url);
                    Intent intent = new Intent("getdownloadlinks");
                    // add data to the Intent
                    intent.putExtra("download_url", url);
                    intent.putExtra("download_title", buildDownloadName(url, "m3u8"));
                    intent.putExtra("referer_url", webView.getUrl());
                    intent.putExtra("file_type", "m3u8");
                    if (getContext() != null) {
                        getContext().sendBroadcast(intent);
                    }
                }
            }
        }
    }

    /**
     * Reads a playlist and, if it lists variants, collects each variant url with its QUALITY or
     * RESOLUTION attribute and shows a choice dialog; a playlist of segments is instead passed
     * whole to StreamCheckTask. link_type starts as ts_list and switches to m3u8_list at the first
     * variant tag.
     */
    class M3u8AlternativesTask extends AsyncTask<String, Integer, String> {
        URL m3u8url = null;
        HashMap<String, String> link_info;
        ArrayList<HashMap<String, String>> links = new ArrayList<>();
        String line, video_url_title = "", video_url, link_type = "ts_list";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getResources().getString(R.string.progress_dialog_getDownloadAlternatives));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            Log.d("Fragment1_Webview : ", "********************* GetDownloadAlternatives () -> doInBackground () : m3u8url : " + arg0[0]);
            try {
                // A malformed url leaves m3u8url null; openStream then throws a
                // NullPointerException that is caught below, link_type stays ts_list, and
                // onPostExecute's null check skips the stream check.
                m3u8url = new URL(arg0[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            BufferedReader reader;
            try {
                reader = new BufferedReader(new InputStreamReader(m3u8url.openStream()));
                video_url = "";
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    Log.d("Fragment1_Webview : ", "********************* GetDownloadAlternatives () -> doInBackground () -> while.readline -> : " + line);
                    // Tag lines only record the label for the next url line: a tag ending
                    // BANDWIDTH=800000,RESOLUTION=640x360 is split on commas and
                    // RESOLUTION=640x360 is stored. QUALITY is tested first, so a tag holding both
                    // keeps its QUALITY part.
                    if (line.startsWith("#")) {
                        if (line.contains("QUALITY")) {
                            link_type = "m3u8_list";
                            String[] qualityArr = line.split(",");
                            for (int i = 0; i < qualityArr.length; i++) {
                                if (qualityArr[i].contains("QUALITY")) {
                                    Log.d("Fragment1_Webview : ", "********************* GetDownloadAlternatives () -> doInBackground () -> while.readline -> QUALITY / video_url_title : " + qualityArr[i]);
                                    video_url_title = qualityArr[i];
                                }
                            }
                        } else if (line.contains("RESOLUTION")) {
                            link_type = "m3u8_list";
                            String[] qualityArr = line.split(",");
                            for (int i = 0; i < qualityArr.length; i++) {
                                if (qualityArr[i].contains("RESOLUTION")) {
                                    Log.d("Fragment1_Webview : ", "********************* GetDownloadAlternatives () -> doInBackground () -> while.readline -> RESOULUTION / video_url_title : " + qualityArr[i]);
                                    video_url_title = qualityArr[i];
                                }
                            }
                        }
                    } else if (!line.contains(".ts") && !line.contains(".aac") && !line.equals("") && link_type.equals("m3u8_list")) {
                        Log.d("Fragment1_Webview : ", "********************* GetDownloadAlternatives () -> doInBackground () -> while.readline -> if line not contais .ts / is not empty -> LINE : " + line);
                        video_url = toFullUrl(line, m3u8url.toString());
                        Log.d("Fragment1_Webview : ", "********************* GetDownloadAlternatives () -> doInBackground () -> while.readline -> if line not contais .ts / is not empty -> video_url FULLURL : " + video_url);
                    } else if (line.contains(".m3u8")) {
                        // Any remaining line naming .m3u8, typically seen before any variant tag,
                        // switches to variant mode and is recorded with the label nq.
                        link_type = "m3u8_list";
                        video_url_title = "nq";
                        video_url = toFullUrl(line, m3u8url.toString());
                    }

                    // Each url is stored with the label in effect and both are then reset, so a
                    // tag's label serves exactly one url and a bare url after it gets an empty
                    // label.
                    if (!video_url.equals("")) {
                        // tmp hash map for single link
                        link_info = new HashMap<>();

                        // adding each child node to HashMap key => value
                        link_info.put("quality", video_url_title);
                        link_info.put("url", video_url);

                        // adding Link to link list
                        links.add(link_info);
                        Log.d("Fragment1_Webview : ", "GetDownloadAlternatives () -> doInBackground () -> while.readline -> M3U8 VIDEO LINKS : " + link_info.get("quality") + "/////" + link_info.get("url"));
                        video_url_title = "";
                        video_url = "";
                    }
                }
                reader.close();
            } catch (IOException e) {
                Log.e("Fragment1_Webview : ", "GetDownloadAlternatives () -> IOException : " + e);
            } catch(NullPointerException e) {
                Log.e("Fragment1_Webview : ", "GetDownloadAlternatives () -> NullPointerException : " + e);
                e.printStackTrace();
            }
            return link_type;
        }

        protected void onPostExecute(String link_type) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A variant playlist whose tags were never followed by a url still opens the dialog,
            // just without rows.
            if (link_type.equals("m3u8_list")) {
                Log.d("Fragment1_Webview : ", "GetDownloadAlternatives () -> onPostExecute () -> link_type=m3u8_list -> M3U8 LINKI, ALTERNATIF COZUNURLUKLERI ICEREN DOSYA. DOWNLOAD SECENEKLERI GOSTERILIYOR");
                showDownloadAlternatives(links);
            } else if (link_type.equals("ts_list") && m3u8url != null) {
                // A plain segment playlist is offered as a single download: its own url goes to
                // StreamCheckTask to be judged live or not.
                Log.d("Fragment1_Webview : ", "GetDownloadAlternatives () -> onPostExecute () -> link_type=m3u8_list -> M3U8 LINKI BIR TS DOSYASI. M3U8 LINKI TEK SECENEK OLARAK GOSTERILIYOR");
                new StreamCheckTask().execute(m3u8url.toString());
            }
        }
    }

    /**
     * Reads a .pls playlist, takes the url after File1=, resolves it against the playlist url and
     * broadcasts it as a live_stream download named after the playlist url.
     */
    class PlsDownloadTask extends AsyncTask<String, Integer, String> {
        URL plsurl = null;
        String line, pageUrl, type = "pls", downloadLink = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getResources().getString(R.string.progress_dialog_getDownloadAlternatives));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            Log.d("Fragment1_Webview : ", "********************* GetDownloadAlternatives () -> doInBackground () : pls : " + arg0[0]);
            plsurl = null;
            pageUrl = arg0[0];
            try {
                plsurl = new URL(pageUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            BufferedReader reader;
            try {
                reader = new BufferedReader(new InputStreamReader(plsurl.openStream()));
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    Log.d("Fragment1_Webview : ", "********************* GetDownloadAlternatives_pls () -> doInBackground () -> while.readline -> : " + line);
                    // If several lines contain File1=, the last one wins; a line such as File10=
                    // does not match, since 0 follows the 1. With no match, downloadLink stays
                    // empty and the broadcast still goes out with an empty url.
                    if (line.contains("File1=")) {
                        downloadLink = line.replace("File1=", "");
                        downloadLink = toFullUrl(downloadLink, plsurl.toString());
                    }
                }
                reader.close();
            } catch (IOException e) {
                Log.e("Fragment1_Webview : ", "GetDownloadAlternatives () -> IOException : " + e);
            } catch(NullPointerException e) {
                Log.e("Fragment1_Webview : ", "GetDownloadAlternatives () -> NullPointerException : " + e);
                e.printStackTrace();
            }
            return type;
        }

        protected void onPostExecute(String type) {
            Log.d("Fragment1_Webview : ", "GetDownloadAlternatives_pls () -> onPostExecute () -> link_type=pls_list -> PlS STREAM LINKI");
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Intent intent = new Intent("getdownloadlinks");
            // add data to the Intent
            intent.putExtra("download_url", downloadLink);
            intent.putExtra("download_title", buildDownloadName(pageUrl, "live_stream"));
            intent.putExtra("referer_url", webView.getUrl());
            intent.putExtra("file_type", "live_stream");
            // getContext() is null once the fragment is detached; the broadcast is then dropped.
            if (getContext() != null) {
                getContext().sendBroadcast(intent);
            }
        }
    }

    /**
     * Fetches the current page's raw text with a plain GET and shows it as plain text in the
     * WebView under a view-source: base url.
     */
    class PageSourceTask extends AsyncTask<String, Integer, String> {
        Boolean hasFailed = false;
        ArrayList<String> lines;
        StringBuilder pageBuilder;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            lines = new ArrayList<>();
            String line;
            InputStream in = null;
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) (new URL(arg0[0]).openConnection());
                urlConnection.setRequestMethod("GET");
                in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                pageBuilder = new StringBuilder();

                while ((line = reader.readLine()) != null) {
                    pageBuilder.append(line).append('\n');
                }
            } catch (MalformedURLException e) {
                Log.e("Fragment1_Webview", "viewPageSource-MalformedURLException: " + e.getMessage());
            } catch (ProtocolException e) {
                Log.e("Fragment1_Webview", "viewPageSource-ProtocolException: " + e.getMessage());
            } catch (IOException e) {
                Log.e("Fragment1_Webview", "viewPageSource-IOException: " + e.getMessage());
            } catch (Exception e) {
                Log.e("Fragment1_Webview", "viewPageSource-Exception: " + e.getMessage());
            } finally {
                // If the connection failed before the stream opened, in is still null and close
                // throws; the inner catch absorbs that.
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "";
        }

        protected void onPostExecute(String pageSource) {
            super.onPostExecute(pageSource);
            // A failed fetch leaves pageBuilder null; the resulting exception is caught and its
            // message shown in a toast, and the dialog is still dismissed afterwards.
            try {
                webView.loadDataWithBaseURL("view-source:" + webView.getUrl(), pageBuilder.toString(), "text", "UTF-8", "");
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Scrapes absolute links from a page's text: every one that is not an ad, not unwanted and not
     * yet in sources is probed by SourceTypeTask, whose results fill the download menu. The fab
     * uses it when nothing playable was found, and the bridge uses it for video_list entries.
     */
    class HttpSourceTask extends AsyncTask<String, Integer, String> {
        Boolean isDone = false;
        ArrayList<String> candidateLinks, pendingLinks, seenLinks;
        StringBuilder pageBuilder;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getResources().getString(R.string.progress_dialog_getHTTPSource));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            video_src = "";
            candidateLinks = new ArrayList<>();
            seenLinks = new ArrayList<>();
            pendingLinks = new ArrayList<>();
            String line;
            InputStream in = null;
            URL url = null;
            try {
                url = new URL(arg0[0].replace("/m.", "/www."));
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36");
                urlConnection.setRequestMethod("GET");
                in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                pageBuilder = new StringBuilder();

                while ((line = reader.readLine()) != null) {
                    pageBuilder.append(line).append('\n');
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                String[] links1 = pageBuilder.toString().split("http");
                for (int j = 0; j < links1.length; j++) {
                    try {
                        String[] links2 = links1[j].split("\"");
                        // classifyUrl runs on a cleaned copy; removing amp; turns an HTML-encoded
                        // &amp; into &, so query strings compare as they would be requested.
                        String source_type = Fragment1_WebView.classifyUrl(Uri.parse("http" + links2[0].replaceAll("amp;", "").replace("\"", "").replace("\\", "")));
                        if (source_type.equals("ad") || source_type.equals("unwanted")) {

                        } else  {
                            links2[0] = links2[0].replaceAll("amp;", "").replace("\"", "").replace("\\", "");
                            links2[0] = "http" + links2[0];
                            links2[0] = toFullUrl(links2[0], url.toString());

                            // isInSources only knows finished probes, so a url found twice before
                            // its first probe returns is probed twice; SourceTypeTask's own
                            // isInSources check then keeps sources free of the duplicate.
                            if (!isInSources(links2[0])) {
                                runningTasks.add(new SourceTypeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, links2[0], "video"));
                                System.out.println("Fragment1_Webview *************************** getHTTPSource () -> http-video/audio/stream types -> Bulunan SOURCE URL'leri : " + links2[0] + source_type);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The menu opens at once and fills as the probes started above finish.
            downloadMenuLayout.setVisibility(View.VISIBLE);
            fab.hide();
            secondaryFab.hide();
        }
    }

    /**
     * Collects candidate urls off the main thread and then renders them with showSourceList. The
     * first pass scans the page text only; the other also opens each playlist or list-type source
     * already found. It keeps a dialog field of its own that shadows the fragment's, so it does
     * not disturb the shared progressDialog.
     */
    class FileRetrieverTask extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getResources().getString(R.string.progress_dialog_file_retriever));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Probes started inside collectLinksFromSource finish on their own schedule, so the
            // list drawn in onPostExecute holds whatever sources contains at that moment; entries
            // recorded later only appear on the next retrieval.
            if (arg0[1] == "first"){
                collectLinksFromSource(arg0[0]);
            } else  {
                // collectLinksFromSource runs first so that the variant playlists it adds directly
                // to sources are already there when collectLinksFromSources walks the list.
                collectLinksFromSource(arg0[0]);
                collectLinksFromSources();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            showSourceList();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Requires an active network that reports itself both available and connected; with no active
     * network the first test short-circuits to false.
     */
    static class NetworkUtil {
        public static boolean isNetworkConnected(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isAvailable()
                    && cm.getActiveNetworkInfo().isConnected();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment1_wvp_content, container, false);
    }

    /**
     * Maps a url to one type word by substring tests in a fixed order; every matching group
     * overwrites the result, so the last matching group wins. From lowest to highest precedence:
     * video_list, video_sites_list, video, live_stream, m3u8, pls, audio, doc, img, exe, zip,
     * unwanted, ad. Returns empty when nothing matches. Example: a url containing /ads/banner.png
     * becomes img through .png and then ad through /ad.
     */
    public static String classifyUrl (Uri url) {
        String file_type = "";
        String urlData = url.toString();
        String pathSegment = "";
        try {
            // Uri getters return null instead of throwing, so the empty catches here rarely fire;
            // a null segment or authority instead throws inside the group that uses it, which ends
            // that group without changing the result.
            pathSegment = url.getLastPathSegment();
        } catch (Exception e) {

        }
        String authority = "";
        try {
            authority = url.getAuthority();
        } catch (Exception e) {

        }

        ArrayList<String> urlTypeVideoImg = new ArrayList<>(Arrays.asList(".ai", ".bmp", ".gif", ".ico", ".image", "image", "Image", ".jpg", ".jpeg", ".mp2t", ".png", ".ps", ".psd", ".svg", ".tif", ".tiff", ".webp"));
        ArrayList<String> urlTypeVideo = new ArrayList<>(Arrays.asList(".amv", ".avi", ".asf", ".drc", ".flv", ".f4a", ".f4b" ,".f4p" ,".f4v", ".gifv", ".h264", ".mp4", ".m4v", ".m4p", ".mkv", ".mpg", ".mpeg", ".mp2", ".mpe", ".mpk", ".mpv", ".mts", ".m2ts", ".mov", ".mxv", ".m2v", ".nsv", ".ogv", ".ogg", ".qt", ".rm", ".rmvb", ".roq", ".svi", ".swf", ".vob", ".webm", ".wmv", ".yuv", ".3gp", ".3g2"));
        ArrayList<String> urlTypeVideo2 = new ArrayList<>(Arrays.asList("downloader.disk.yandex", "storage.yandex", "/video/tos/maliva"));
        ArrayList<String> urlTypeRtmpVideo = new ArrayList<>(Arrays.asList("rtmp://", "/stream", "stream?", ".stream", "/;stream", ".audio", "audio?", "_SC" ,"?/;", ";/", "/;", ";?", ".amf", ".aac", ".flv", ".f4v", ".asx", ".ogg"));
        ArrayList<String> urlTypeHls = new ArrayList<>(Arrays.asList( ".m3u8", ".m3u", "?m3u8", ".pls"));
        ArrayList<String> urlTypeHls2 = new ArrayList<>(Arrays.asList( ".m3u8", ".m3u", "?m3u8"));
        ArrayList<String> urlTypeHls3 = new ArrayList<>(Arrays.asList( ".pls", "?pls"));
        ArrayList<String> urlTypeAudio = new ArrayList<>(Arrays.asList(".aa", ".aac", ".aax", ".act", ".aif", ".aiff", ".amr", ".ape", ".au", ".awb", ".cda", ".dct", ".dss", ".dvf", ".flac", ".gsm", ".iklax", ".ivs", ".mid", ".midi", ".mpa", ".m4a", ".m4b", ".m4p", ".mmf", ".mp3", ".mpc", ".msv", ".nsf", ".oga", ".mogg", ".opus", ".ra", ".rm", ".raw", ".sln", ".tta", ".vox", ".wav", ".wma", ".wpl", ".wv", ".webm", ".8svx"));
        ArrayList<String> urlTypeDoc = new ArrayList<>(Arrays.asList( ".doc", ".docx", ".key", ".mdb", ".odp", ".odt", ".pdf", ".pps", ".ppt", ".pptx", ".rtf", ".sql", ".tex", ".txt", ".tar", ".wks", ".wps", ".wpd", ".xlr", ".xls", ".xlsx"));
        ArrayList<String> urlTypeExe = new ArrayList<>(Arrays.asList(".apk", ".bat", ".bin", ".cgi", ".pl", ".com", ".exe", ".py", ".wsf"));
        ArrayList<String> urlTypeZip = new ArrayList<>(Arrays.asList(".7z", ".arj", ".deb", ".pkg", ".rar", ".rpm", ".tar.gz", ".z", ".zip"));
        ArrayList<String> urlIsVimeo = new ArrayList<>(Arrays.asList("player.vimeo.com/video/"));
        ArrayList<String> urlVideoListMarkers = new ArrayList<>(Arrays.asList("video", "metadata", "manifest", "config", ".json"));
        ArrayList<String> forbiddenExtensions = new ArrayList<>(Arrays.asList( ".js" , ".php", ".html", ".css", ".asp", ".woff", ".ttf", ".ts", ".aac", ".m4s"));
        ArrayList<String> forbiddenLinks = new ArrayList<>(Arrays.asList( "{", "}", "<", ">", "#", "bytestart", "connect.facebook", "dmxleo", "blob:", "googleusercontent", "googlesyndication","googletagmanager", "plus.google.com", "play.google.com", "scorecard", "syndication.twitter", "mc.yandex.ru/watch/", "mc.yandex.ru/webvisor/", "itunes.apple.com", "bat.bing.com", "schema.org"));
        ArrayList<String> adWords = new ArrayList<>(Arrays.asList("/ad", "/ads", "ad-", "ads-", "-ad", "-ads", ".ad", ".ads", "adx.", "/ad/", "banner", "click", "doubleclick", "fastplay", "pagead", "pubads", "pushnice", "pushwhy", "analytics", "reklam", "/rrk"));
        try {
            // Any url containing video, metadata, manifest, config or .json starts as video_list;
            // nearly every later group can still override it.
            for (int i = 0; i < urlVideoListMarkers.size(); i++) {
                if (urlData.contains(urlVideoListMarkers.get(i))) {
                    file_type = "video_list";
                }
            }
        } catch (Exception e) {

        }
        try {
            for (int i = 0; i < urlIsVimeo.size(); i++)
                if (urlData.contains(urlIsVimeo.get(i))) {
                    file_type = "video_sites_list";
                }
        } catch (Exception e) {

        }
        try {
            // A video extension counts anywhere in the url, or without its dot when a ? follows,
            // so a query such as mp4?token counts as well.
            for (int i = 0; i < urlTypeVideo.size(); i++)
                if (urlData.contains(urlTypeVideo.get(i)) || urlData.contains(urlTypeVideo.get(i).replace(".", "") + "?")) {
                    file_type = "video";
                }
        } catch (Exception e) {

        }
        try {
            for (int i = 0; i < urlTypeVideo2.size(); i++)
                if (urlData.contains(urlTypeVideo2.get(i))) {
                    file_type = "video";
                }
        } catch (Exception e) {

        }
        // A port in the authority with no dot in the last segment marks a live stream, e.g. a host
        // with :8000 and a path ending /live. The & evaluates both sides; if the url has no
        // authority or path this throws before the loop, and none of the live substrings are
        // tested for it.
        try {
            if (authority.contains(":") & !pathSegment.contains(".")) {
                file_type = "live_stream";
            }
            for (int i = 0; i < urlTypeRtmpVideo.size(); i++)
                if (urlData.contains(urlTypeRtmpVideo.get(i))) {
                    file_type = "live_stream";
                }
        } catch (Exception e) {

        }
        try {
            // Playlist markers come after the live markers, so a url matching both, such as one
            // ending in /stream/index.m3u8, ends as m3u8; .m3u8 also contains .m3u.
            for (int i = 0; i < urlTypeHls2.size(); i++)
                if (urlData.contains(urlTypeHls2.get(i))) {
                    file_type = "m3u8";
                }
        } catch (Exception e) {

        }
        try {
            // pls markers are tested after the m3u8 ones, so a url carrying both ends as pls.
            for (int i = 0; i < urlTypeHls3.size(); i++)
                if (urlData.contains(urlTypeHls3.get(i))) {
                    file_type = "pls";
                }
        } catch (Exception e) {

        }
        // Audio extensions are matched inside the last path segment, or dotless before a ?
        // anywhere in the url. Some extensions sit in both the video and the audio group, so a
        // .webm file ends as audio.
        try {
            for (int i = 0; i < urlTypeAudio.size(); i++)
                if (pathSegment.contains(urlTypeAudio.get(i)) || urlData.contains(urlTypeAudio.get(i).replace(".", "") + "?")) {
                    file_type = "audio";
                }
        } catch (Exception e) {

        }
        // Document, image, exe and zip extensions must end the last segment or sit just before a
        // ?; these groups beat every media type.
        try {
            for (int i = 0; i < urlTypeDoc.size(); i++)
                if (pathSegment.endsWith(urlTypeDoc.get(i)) || pathSegment.contains(urlTypeDoc.get(i) + "?")) {
                    file_type = "doc";
                }
        } catch (Exception e) {
        }
        try {
            for (int i = 0; i < urlTypeVideoImg.size(); i++)
                if (pathSegment.endsWith(urlTypeVideoImg.get(i)) || pathSegment.toLowerCase().contains(urlTypeVideoImg.get(i) + "?")) {
                    file_type = "img";
                }
        } catch (Exception e) {
        }
        try {
            for (int i = 0; i < urlTypeExe.size(); i++)
                if (pathSegment.endsWith(urlTypeExe.get(i)) || pathSegment.contains(urlTypeExe.get(i) + "?")) {
                    file_type = "exe";
                }
        } catch (Exception e) {
        }
        try {
            for (int i = 0; i < urlTypeZip.size(); i++)
                if (pathSegment.endsWith(urlTypeZip.get(i)) || pathSegment.contains(urlTypeZip.get(i) + "?")) {
                    file_type = "zip";
                }
        } catch (Exception e) {

        }
        // Script, page, style, font and segment extensions anywhere in the last segment make it
        // unwanted; so an .aac file, although listed among audio and live markers, ends as
        // unwanted.
        try {
            for (int i = 0; i < forbiddenExtensions.size(); i++)
                if (pathSegment.contains(forbiddenExtensions.get(i)) || pathSegment.contains(forbiddenExtensions.get(i) + "?")) {
                    file_type = "unwanted";
                }
        } catch (Exception e) {

        }
        // Forbidden fragments are tested against the whole url, so braces, angle brackets or #
        // anywhere, or a blob: url, mark it unwanted.
        try {
            for (int i = 0; i < forbiddenLinks.size(); i++)
                if (urlData.contains(forbiddenLinks.get(i))) {
                    file_type = "unwanted";
                }
        } catch (Exception e) {

        }
        // Ad words are tested last and beat everything else, including unwanted.
        try {
            for (int i = 0; i < adWords.size(); i++)
                if (urlData.contains(adWords.get(i))) {
                    file_type = "ad";
                }
        } catch (Exception e) {

        }
        return file_type;
    }

    /**
     * Uses getContext(), so it is only meaningful while the fragment is attached; the page-load
     * callbacks call it.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Probes one url: the Content-Type and Content-Length of its response decide a type word, a
     * size and a fab colour, and the main-thread half records the url in sources and, when
     * playable, in playableSources. arg0[0] is the url.
     */
    class SourceTypeTask extends AsyncTask<String, Integer, String> {
        URL url;
        URLConnection conn;
        String type = "", url_title = "", log_type = "", size = "NA", log_color = "", videoType = "";
        Integer j;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            url_title = arg0[0];
            videoType = arg0[1];
            // cancel(true) from a page change can land before this point, and then no request is
            // made at all.
            if (!isCancelled()) {
                try {
                    url = new URL(arg0[0]);
                    conn = url.openConnection();
                    try {
                        // getContentType connects if needed and may return null; the fallback then
                        // assigns the null, the first contains test throws into the outer catch,
                        // and onPostExecute's own catch drops the url.
                        type = conn.getContentType().toLowerCase();
                    } catch (Exception e) {
                        type = conn.getContentType();
                    }
                    // Content-Length -1 means the server sent no length, which is taken as a live
                    // stream: video/mp4 with 1048576 bytes gives size 1048576, green and video,
                    // while the same type without a length gives Live, red and live_stream. mp2t
                    // responses are kept out of video and fall through to the later tests.
                    if (type.contains("video") && !type.contains("mp2t")) {
                        size = String.valueOf(conn.getContentLength());
                        log_color = "green";
                        log_type = "video";

                        if (size.equals("-1")) {
                            size = "Live";
                            log_color = "red";
                            log_type = "live_stream";
                        }
                    } else if (type.contains("audio")) {
                        size = String.valueOf(conn.getContentLength());
                        log_color = "green";
                        log_type = "audio";
                        if (size.equals("-1")) {
                            size = "Live";
                            log_color = "red";
                            log_type = "live_stream";
                        }
                    } else if (type.contains("image")) {
                        size = String.valueOf(conn.getContentLength());
                        log_type = "img";
                    }  else if (type.contains("pls")) {
                        // pls and mpegurl responses have no usable size; they are marked Live or
                        // NA and typed so that the playlist tasks open them when chosen.
                        size = "Live";
                        log_color = "red";
                        log_type = "pls";
                    } else if (type.contains("mpegurl")) {
                        size = "NA";
                        log_color = "orange";
                        log_type = "m3u8";
                    }  else if (type.contains("json")) {
                        size = "NA";
                        log_type = "video_list";
                    }
                    conn = null;
                } catch (Exception e) {
                    conn = null;
                    System.out.println("all_sources_get_type_size doinbackground Error:" + e);
                }

                System.out.println("////////////////");
                System.out.println("// URL " + j + " : " + url);
                System.out.println("// Type:" + type);
                try{
                    System.out.println("// MimeType:" + getMimeType(url.toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println("// Size:" + size);
                System.out.println("////////////////");
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                try {
                    // The fab colour is set by whichever probe finishes last, so with many probes
                    // it shows that probe's result.
                    if (log_color.equals("green")) {
                        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), android.R.color.holo_green_dark)));
                    } else if (log_color.equals("red")) {
                        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), android.R.color.holo_red_dark)));
                    } else if (log_color.equals("orange")) {
                        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), android.R.color.holo_orange_dark)));
                    }
                    // Deduplication happens here on the main thread, so even when one url was
                    // probed twice sources keeps a single entry. When the response gave no type
                    // word, classifyUrl's guess from the url is used, and that guess may itself be
                    // empty.
                    if (!isInSources(url_title)) {
                        if (log_type == "") {
                            log_type = classifyUrl(Uri.parse(url_title));
                        }
                        sources.add(new MediaInfo(url_title, log_type, type.toLowerCase(), size, buildDownloadName(url_title, log_type), webView.getUrl()));
                    }

                    if (!isInPlayableSources(url_title)) {
                        // Playable means a Content-Type naming video, audio, pls or mpegurl other
                        // than mp2t; only these reach the download menu, and the adapter is told
                        // after each add.
                        if (!type.contains("mp2t") && (type.contains("video") || type.contains("audio") || type.contains("pls") || type.contains("mpegurl"))) {
                            playableSources.add(new MediaInfo(url_title, log_type, type.toLowerCase(), size, buildDownloadName(url_title, log_type), webView.getUrl()));
                            sourceAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    System.out.println("all_sources_get_type_size_ontime onpostexecute Error : " + e);
                }
            }
        }
    }

    /**
     * Builds a file name from the page title, falling back to the url's host when the title is
     * empty or looks like a url, followed by the type word and preceded by Live_ for types
     * containing live. The final replacements turn spaces and characters outside letters, digits
     * and the accented letters in the pattern into underscores and then delete every underscore:
     * title My Clip with live_m3u8 gives Live_my clip_live_m3u8 and then Livemycliplivem3u8.
     */
    public String buildDownloadName(String url, String file_type) {
        Uri uri = Uri.parse(url);
        String title = "", domain = "", extension = "", type = "", download_filename = "";
        if (file_type.contains("live")) {
            download_filename += "Live_";
        }

        try {
            extension = uri.getLastPathSegment().split("\\?")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            domain = uri.getAuthority();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Only the first 20 characters of the page title are used; a missing WebView or title
            // is caught and leaves the title empty, which the fallback below replaces with the
            // host.
            title = webView.getTitle().substring(0, Math.min(webView.getTitle().length(), 20));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (title.contains("http") || title.contains("www") || title.contains("about:") || title.isEmpty()) {
            title = domain;
        }

        if (extension.equals("")) {

        }

        if (getMimeType(uri.toString()) != null) {
            type = getMimeType(uri.toString());
        }

        download_filename = download_filename + title.toLowerCase() + "_" + file_type;

        System.out.println("FRAGMENT1 PRODUCE_DOWNLOAD_NAME : " + download_filename);
        return download_filename.replace(" ", "_").replaceAll("[^a-zA-Z0-9_ğüşıöçĞÜŞİÖÇ]", "_").replace("/", "_").replace("_", "");
    }

    /**
     * Looks the url's extension up in the platform MIME map: a url ending in .mp4 maps to
     * video/mp4, while a url with no recognised extension gives null.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Stores the page index and start url as arguments; onViewCreated reads them back under the
     * same two keys, so the keys must stay in step.
     */
    public static Fragment1_WebView newInstance(Integer number, String url) {
        Fragment1_WebView fragment = new Fragment1_WebView();
        Bundle args = new Bundle();
        args.putInt("viewpager_number", number);
        args.putString("url", url);
        fragment.setArguments(args);
        Log.d("Fragment1_Webview : ", "********************* newInstance () -> viewpage_number : " + number + " url : " + url);
        return fragment;
    }

    /**
     * Cancels this page's probes, empties both lists and hides the menu, then blanks the WebView
     * with its cache and history cleared and puts the default search engine text back in the
     * address bar; lastGoToLink returns to its initial text so the same link can be opened again
     * by broadcast.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // a page dropped before it made its view has nothing to reset
        if (sources == null) {
            return;
        }

        sources.clear();
        playableSources.clear();
        for (int i = 0; i < runningTasks.size(); i++) {
            runningTasks.get(i).cancel(true);
        }
        sourceAdapter.notifyDataSetChanged();
        downloadMenuLayout.setVisibility(View.GONE);
        video_src = "";
        videoType = "";

        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.loadUrl("about:blank");
            lastGoToLink = "null";
            // The literal only serves when the resource lookup fails, for example when the
            // fragment has no context any more.
            String searchEngine = "https://google.com";
            try {
                searchEngine = getContext().getResources().getString(R.string.webview_default_seach_engine);
            } catch (Exception e) {
                e.printStackTrace();
            }
            addressBar.setText(searchEngine);
        }
        Log.d("Fragment1_Webview:", " **************** ONDESTROY - WEBVIEW RESET - ADDRESSBAR.SETTEXT GOOGLE.COM");
    }

    /**
     * Pauses the WebView and unregisters receiver, undoing what onResume registered; go_to_link_b
     * and the other actions are therefore handled only while this page is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        if (getContext() != null) {
            getContext().unregisterReceiver(receiver);
        }
        Log.d("---", "Fragment1_WEBVIEW:*********************Broadcast UnRegistered");
    }

    /**
     * Registers the single receiver for seven actions through
     * Fragment1_BrowserTab.registerNotExported; the receiver dispatches on the action, and actions
     * that carry a page number are ignored unless the number is this page's.
     */
    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        if (getContext() != null) {
            Fragment1_BrowserTab.registerNotExported(getContext(), receiver, new IntentFilter("go_to_link_b"));
            Fragment1_BrowserTab.registerNotExported(getContext(), receiver, new IntentFilter("back_pressed"));
            Fragment1_BrowserTab.registerNotExported(getContext(), receiver, new IntentFilter("m3u8_onclick"));
            Fragment1_BrowserTab.registerNotExported(getContext(), receiver, new IntentFilter("pls_onclick"));
            Fragment1_BrowserTab.registerNotExported(getContext(), receiver, new IntentFilter("recyclerview_onclick"));
            Fragment1_BrowserTab.registerNotExported(getContext(), receiver, new IntentFilter("stop_youtube"));
            Fragment1_BrowserTab.registerNotExported(getContext(), receiver, new IntentFilter("resume_youtube"));
        }
        Log.d("---", "Fragment1_WEBVIEW:*********************Broadcast Registered");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("Fragment1_Webview:", "**************** ONSTOP");
    }

    /**
     * Finds the views, creates the shared lists, wires the buttons, configures the WebView, reads
     * the arguments to load or prefill the start url, and builds the receiver that onResume
     * registers. The order matters: configureWebView's callbacks use the fabs, the menu layout and
     * the lists, and the adapter they notify is created later in this method, which is fine
     * because loadUrl is asynchronous and no page callback can run before this method returns.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.WebView);
        refreshButton = view.findViewById(R.id.refresh);
        cancelButton = view.findViewById(R.id.cancel);
        forwardButton = view.findViewById(R.id.forward);
        backButton = view.findViewById(R.id.back);
        addressBar = view.findViewById(R.id.addressbar);
        activity = getActivity();
        progressBar = view.findViewById(R.id.web_progressBar);
        progressBar.setVisibility(View.GONE);
        longClickSwitch = view.findViewById(R.id.switch1);
        addressBarLayout = view.findViewById(R.id.addressbar_layout);
        mainLayout = view.findViewById(R.id.constraintLayout);
        fullscreenContainer = view.findViewById(R.id.target_view);

        // background tasks add to these while the page fills them on the main thread
        sources = Collections.synchronizedList(new ArrayList<MediaInfo>());
        // A plain list is enough here, since only main-thread code reads or changes it.
        playableSources = new ArrayList<>();
        runningTasks = Collections.synchronizedList(new ArrayList<AsyncTask>());
        // Fields survive when the view is destroyed and recreated, so only a first creation, where
        // they are still null, resets them.
        if (video_src == null) {
            video_src = "";
            videoType = "";
        }
        // This placeholder keeps playableSources non-empty until the first onPageStarted clears
        // it, so a fab click before any page has started opens the menu instead of scraping a
        // page.
        playableSources.add(new MediaInfo("url", "file_type", "url_type", "size", "title", webView.getUrl()));

        downloadMenu = view.findViewById(R.id.download_menu);
        downloadMenuLayout = view.findViewById(R.id.download_menu_layout);
        layoutTitle = view.findViewById(R.id.recyclerLayoutTitle);
        layoutManager = new LinearLayoutManager(getContext());
        downloadMenu.setLayoutManager(layoutManager);
        downloadMenuLayout.setVisibility(View.GONE);
        // about:blank makes the first real resource url count as a new page in onLoadResource.
        currentPageUrl = "about:blank";

        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Fragment1_Webview", "*************FAB ONCLICK -> video_src : " + video_src);
                Log.d("Fragment1_Webview", "*************FAB ONCLICK -> video_type : " + videoType);
                // Three outcomes: a page flagged by a player-config resource has that config
                // fetched and parsed; a page with playable sources opens the menu; otherwise the
                // page text is scraped by HttpSourceTask, whose probes fill the menu.
                if (videoType.equals("video_sites_list")) {
                    Log.d("Fragment1_Webveiw", "FAB ONCLICK*************VIMEO YA DA DAILYMOTION -> getJSONSource ()");
                    JsonSourceTask jsonSourceTask = new JsonSourceTask();
                    jsonSourceTask.execute(video_src);
                } else {
                    if (!playableSources.isEmpty()) {
                        Log.d("Fragment1_Webveiw", "FAB ONCLICK*************playable");
                        downloadMenuLayout.setVisibility(View.VISIBLE);
                        fab.hide();
                        secondaryFab.hide();
                    } else if (playableSources.isEmpty()) {
                        Log.d("Fragment1_Webveiw", "FAB ONCLICK*************playable ie empty");
                        try {
                            HttpSourceTask httpSourceTask = new HttpSourceTask();
                            httpSourceTask.execute(webView.getUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // A long press on either fab offers to report the current page url by e-mail.
        fab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.d("Fragment1_Webview:", " **************** FAB -> onLongClick ()");
                AlertDialog dialog = createReportDialog();
                dialog.show();
                return true;
            }
        });

        secondaryFab = view.findViewById(R.id.fab2);
        secondaryFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The option texts are also the keys compared in onClick below, so renaming one
                // means changing both places.
                final String options[] = {
                        "Get Primary Resources", "Get Secondary Resources"
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // Set the dialog title
                builder.setTitle(getResources().getString(R.string.dialog_fileretriever_options))
                        // Set the action buttons
                        .setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (options[which].equals("Get Primary Resources")) {
                                    try {
                                        // A page whose authority contains the excluded host gets a
                                        // toast instead. When the url or its authority is null the
                                        // test throws, and the catch starts the retrieval anyway.
                                        if (Uri.parse(webView.getUrl()).getAuthority().contains("youtube.com")) {
                                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_youtube_not_supported), Toast.LENGTH_LONG).show();
                                        } else {
                                            FileRetrieverTask fileRetrieverTask = new FileRetrieverTask();
                                            // The pool executor lets the retrieval run even while
                                            // serial tasks such as JsonSourceTask are busy; first
                                            // scans only the page, second also follows the
                                            // playlists and lists already found.
                                            fileRetrieverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webView.getUrl(), "first");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FileRetrieverTask fileRetrieverTask = new FileRetrieverTask();
                                        fileRetrieverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webView.getUrl(), "first");
                                    }
                                } else if (options[which].equals("Get Secondary Resources")) {
                                    try {
                                        if (Uri.parse(webView.getUrl()).getAuthority().contains("youtube.com")) {
                                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_youtube_not_supported), Toast.LENGTH_LONG).show();
                                        } else {
                                            FileRetrieverTask fileRetrieverTask = new FileRetrieverTask();
                                            fileRetrieverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webView.getUrl(), "second");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FileRetrieverTask fileRetrieverTask = new FileRetrieverTask();
                                        fileRetrieverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webView.getUrl(), "second");
                                    }
                                }
                            }
                        });
                builder.show();
            }
        });
        secondaryFab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.d("Fragment1_Webview:", " **************** FAB2 -> onLongClick ()");
                AlertDialog dialog = createReportDialog();
                dialog.show();
                return true;
            }
        });

        // configureWebView wraps its body in runOnUiThread, which runs at once when called on the
        // main thread, so settings and clients are in place before defaultUserAgent is read and
        // before any load below.
        configureWebView();
        setupAddressBar();
        defaultUserAgent = webView.getSettings().getUserAgentString();
        // setChecked runs before the listener is attached, so it does not fire and the long-press
        // handler from configureWebView stays; switching off removes it, switching back on
        // installs the copy below.
        longClickSwitch.setChecked(true);
        longClickSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    webView.setOnLongClickListener(null);
                    Toast.makeText(getContext(), R.string.toast_longclick_disabled, Toast.LENGTH_LONG).show();
                } else {
                    // This handler repeats the one configureWebView installs, menu texts included,
                    // so any change to one must be made to the other.
                    webView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            Log.d("Fragment1_Webview:", " **************** webview -> onLongClick ()");
                            try {
                                WebView.HitTestResult result = webView.getHitTestResult();
                                String desktop_site = "Request Mobile Website";
                                // The offered option is the opposite of the current agent: the
                                // default agent, or any agent naming Android or Mobile, offers
                                // Request Desktop Website; any other agent offers Request Mobile
                                // Website.
                                if (webView.getSettings().getUserAgentString().contains("Android") || webView.getSettings().getUserAgentString().contains("Mobile") || webView.getSettings().getUserAgentString().equals(defaultUserAgent)) {
                                    desktop_site = "Request Desktop Website";
                                }

                                // The menu grows with what was pressed: an image adds the open
                                // options and Download Image, a link adds the open options, and
                                // any other hit with extra data only adds Go to Url.
                                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                                    final String images[] = {desktop_site, "View Page Source", "Go to Url", "Open In New Browser", "Open In New Tab", "Download Image"};
                                    options(images, result);
                                } else if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                                    final String anchor[] = {desktop_site, "View Page Source", "Go to Url", "Open In New Browser", "Open In New Tab",};
                                    options(anchor, result);
                                } else if (result.getExtra() != null) {
                                    final String many[] = {desktop_site, "View Page Source", "Go to Url",};
                                    options(many, result);
                                } else {
                                    final String no[] = {desktop_site, "View Page Source",};
                                    options(no, result);
                                }
                            } catch (Error e) {
                                e.printStackTrace();
                            }
                            return true;
                        }

                        public String[] options(final String[] options, final WebView.HitTestResult result) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            // Set the dialog title
                            builder.setTitle(getResources().getString(R.string.dialog_onlongclick_options))
                                    // Set the action buttons
                                    .setItems(options, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Desktop mode sets the agent to the bare string
                                            // Chrome, clears the cache and reloads the url with
                                            // //m. removed; the mobile option restores the saved
                                            // agent and reloads the url as it is.
                                            if (options[which].equals("Request Desktop Website")) {
                                                webView.clearCache(true);
                                                webView.getSettings().setUserAgentString("Chrome");
                                                webView.loadUrl(webView.getUrl().replace("//m.", ""));
                                            } else if (options[which].equals("Request Mobile Website")) {
                                                webView.getSettings().setUserAgentString(defaultUserAgent);
                                                webView.clearCache(true);
                                                webView.loadUrl(webView.getUrl());
                                            } else if (options[which].equals("View Page Source")) {
                                                PageSourceTask pageSourceTask = new PageSourceTask();
                                                pageSourceTask.execute(webView.getUrl());
                                            } else if (options[which].contains("Go to")) {
                                                webView.loadUrl(result.getExtra());
                                            } else if (options[which].contains("In New Browser")) {
                                                Intent goBrowser = new Intent(Intent.ACTION_VIEW);
                                                goBrowser.setData(Uri.parse(result.getExtra()));
                                                startActivity(goBrowser);
                                            } else if (options[which].contains("In New Tab")) {
                                                try {
                                                    Log.d("FRAGMEN2_LISTADAPTER", "*************web_btn : WEB BUTONUNA BASILDI");
                                                    Intent goTab = new Intent("go_to_link");
                                                    goTab.putExtra("link", result.getExtra());
                                                    getContext().sendBroadcast(goTab);
                                                } catch (ArrayIndexOutOfBoundsException e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (options[which].equals("Download Image")) {
                                                // The image url leaves as a getdownloadlinks
                                                // broadcast with type img, like every other download
                                                // from this page.
                                                Intent intent = new Intent("getdownloadlinks");
                                                intent.putExtra("download_url", result.getExtra());
                                                intent.putExtra("download_title", buildDownloadName(result.getExtra(), "img"));
                                                intent.putExtra("referer_url", webView.getUrl());
                                                intent.putExtra("file_type", "img");
                                                if (getContext() != null) {
                                                    getContext().sendBroadcast(intent);
                                                }
                                            }
                                        }
                                    });
                            builder.show();
                            return options;
                        }
                    });
                    Toast.makeText(getContext(), R.string.toast_longclick_enabled, Toast.LENGTH_LONG).show();
                }
            }
        });

        // A blank page with text in the address bar loads that text as typed, without
        // setupAddressBar's scheme or search handling; otherwise the current url reloads. A null
        // url throws, and the catch loads the address text or the default search engine.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Fragment1_Webveiw", "*************REFRESH -> WEBVIEW - FAB - VIDEOURL - ADDRESSBAR");
                try {
                    if (webView.getUrl().contains("about:blank") && !addressBar.getText().toString().equals("")) {
                        webView.loadUrl(addressBar.getText().toString());
                    } else {
                        webView.loadUrl(webView.getUrl());
                    }
                } catch (Exception e) {
                    if (addressBar.getText().toString().equals("")) {
                        webView.loadUrl(getContext().getResources().getString(R.string.webview_default_seach_engine));
                    } else {
                        webView.loadUrl(addressBar.getText().toString());
                    }
                }
                addressBar.setText(webView.getUrl());
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Fragment1_Webveiw", "*************CANCEL");
                // Puts the progress bar and the refresh and cancel buttons back into the idle
                // state that onPageFinished also sets.
                webView.stopLoading();
                progressBar.setProgress(0);
                progressBar.setVisibility(view.GONE);
                refreshButton.setVisibility(view.VISIBLE);
                cancelButton.setVisibility(view.GONE);
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Fragment1_Webveiw", "*************FORWARD-> RESET FAB AND VIDEO_URL");
                // The address bar is set right after goForward, which only starts the navigation;
                // onLoadResource rewrites it once the new page's resources begin to load.
                webView.goForward();
                addressBar.setText(webView.getUrl());
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Fragment1_Webveiw", "*************BACK-> RESET FAB AND VIDEO_URL");
                webView.goBack();
                addressBar.setText(webView.getUrl());
            }
        });

        // Page 0, or a page whose url is compared by reference equal to MainActivity.sharedUrl,
        // loads at once; other pages only show the url in the address bar until it is loaded.
        Bundle args = getArguments();
        if (args != null) {
            viewPagerNumber = args.getInt("viewpager_number");
            String urlToLoad = args.getString("url");
            if (urlToLoad != null && urlToLoad.contains("http")) {
                Log.d("FRAGMENT1_WEBVIEW", "*************BUNDLE : URL ALINDI. SAYFAYA GIDILIYOR : " + urlToLoad);
                if (viewPagerNumber == 0 || (MainActivity.sharedUrl != "" && urlToLoad == MainActivity.sharedUrl)) {
                    webView.loadUrl(urlToLoad);
                } else {
                    addressBar.setText(urlToLoad);
                }
            }
            Log.d("FRAGMENT1_WEBVIEW", "*************BUNDLE : VIEWPAGER_NUMBER ALINDI. TAHSÄ°S ALINAN FRAGMENT NUMARASI : " + viewPagerNumber);
        }
        // The adapter keeps the same playableSources object, which is why every later change to
        // that list is followed by notifyDataSetChanged.
        sourceAdapter = new MediaListAdapter(getContext(), playableSources, viewPagerNumber);
        downloadMenu.setAdapter(sourceAdapter);

        // Starts as the text null, which no real link equals, so the first go_to_link_b link
        // always loads.
        lastGoToLink = "null";
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Acts only for this page's number, read under view_pager_number with 11 as
                // default, and only for a link that differs from the last one; it greys the fab
                // and clears the player-config state before loading.
                if (intent.getAction() != null && intent.getAction().equals("go_to_link_b")) {
                    String go_to_link = intent.getStringExtra("link");
                    Integer go_to_link_number = intent.getIntExtra("view_pager_number", 11);
                    if (viewPagerNumber == go_to_link_number && !lastGoToLink.equals(go_to_link)) {
                        if (getContext() != null) {
                            fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), android.R.color.darker_gray)));
                        }
                        video_src = "";
                        videoType = "";
                        addressBar.setText(webView.getUrl());
                        webView.loadUrl(go_to_link);
                        lastGoToLink = go_to_link;
                        Log.d("FRAGMENT1_WEBVIEW", "*************BROADCAST - GET ACTION - GO_TO_LINK_B");
                    }
                }

                // Not tied to a page number: every page whose receiver is registered hides its
                // menu and shows its fabs.
                if (intent.getAction() != null && intent.getAction().equals("recyclerview_onclick")) {

                    try {
                        Log.d("FRAGMENT1_WEBVIEW", "*************BROADCAST - GET ACTION - RECYCLERVIEW_ONCLICK");
                        downloadMenuLayout.setVisibility(View.GONE);
                        fab.show();
                        secondaryFab.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (intent.getAction() != null && intent.getAction().equals("m3u8_onclick")) {
                    String m3u8_src = intent.getStringExtra("video_src");
                    // m3u8 and pls choices read the page number under viewpager_number, unlike
                    // go_to_link_b above; the default 11 again only matches a page numbered 11.
                    Integer m3u8_onclick_view_pager_number = intent.getIntExtra("viewpager_number", 11);
                    Log.d("FRAGMENT1_WEBVIEW", "*************BROADCAST m3u8_onclick- VIDEO_SRC:" + m3u8_src + "GELEN VPN : " + viewPagerNumber + " BU SAYFANIN VPN : " + m3u8_onclick_view_pager_number);
                    if (m3u8_onclick_view_pager_number == viewPagerNumber) {
                        try {
                            M3u8AlternativesTask taskAlternativas = new M3u8AlternativesTask();
                            taskAlternativas.execute(m3u8_src);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (intent.getAction() != null && intent.getAction().equals("pls_onclick")) {
                    String pls_src = intent.getStringExtra("video_src");
                    Integer pls_onclick_view_pager_number = intent.getIntExtra("viewpager_number", 11);
                    Log.d("FRAGMENT1_WEBVIEW", "*************BROADCAST pls_onclick - VIDEO_SRC:" + pls_src + "GELEN VPN : " + viewPagerNumber + " BU SAYFANIN VPN : " + pls_onclick_view_pager_number);
                    if (pls_onclick_view_pager_number == viewPagerNumber) {
                        try {
                            PlsDownloadTask taskAlternativas = new PlsDownloadTask();
                            taskAlternativas.execute(pls_src);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Pauses the WebView only when the page authority contains youtube; a null url
                // makes the test throw and the catch pauses anyway. resume_youtube below mirrors
                // this with onResume.
                if (intent.getAction() != null && intent.getAction().equals("stop_youtube")) {
                    try {
                        if (Uri.parse(webView.getUrl()).getAuthority().contains("youtube")) {
                            webView.onPause();
                            Log.d("FRAGMENT1_WEBVIEW", "*************BROADCAST - GET ACTION - STOP_YOUTUBE");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        webView.onPause();
                    }
                }
                if (intent.getAction() != null && intent.getAction().equals("resume_youtube")) {
                    try {
                        if (Uri.parse(webView.getUrl()).getAuthority().contains("youtube")) {
                            webView.onResume();
                            Log.d("FRAGMENT1_WEBVIEW", "*************BROADCAST - GET ACTION - STOP_YOUTUBE");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        webView.onResume();
                    }
                }
            }
        };
    }

    /**
     * Creates a dialog to ask user if he wants to report a problematic url.
     * If yes, an e-mail client is opened with device info and the problematic url.
     */
    private AlertDialog createReportDialog(){
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
        progressDialog.show();
        System.out.print("DIALOG");
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportProblem(getContext(), webView.getUrl());
                    }
                })
                .setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing
                    }
                })
                .setMessage(getResources().getString(R.string.dialog_report_url_text))
                .setTitle(getResources().getString(R.string.dialog_report_url_title))
                .create();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        return dialog;
    }

    /**
     * Applies the WebView settings and installs the listeners and both clients. It must run after
     * the fabs, lists and menu layout exist, because the callbacks use them, and while getView()
     * is non-null, because the WebViewClient builds its snackbar from it at construction.
     */
    private void configureWebView() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any failure while configuring is only logged, leaving the WebView partly
                // configured.
                try {
                    /* All WebSettings are configured here.*/
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setAllowFileAccess(true);
                    webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
                    }
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                    // This cache mode holds only until the first onPageStarted, which picks the
                    // cache mode and layer type from MainActivity's flags on every load.
                    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    webView.getSettings().setBuiltInZoomControls(true);
                    webView.getSettings().setDisplayZoomControls(false);
                    webView.getSettings().setSupportMultipleWindows(true);

                    // The page built by showSourceList calls SourceRetriever.newTab, openIn,
                    // downloadFile and downloadStream, so the name given here must match those
                    // calls.
                    webView.addJavascriptInterface(new SourceRetrieverBridge(getContext()), "SourceRetriever");

                    webView.setScrollListener(new NestedWebView.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged(WebView view, int l, int t, int oldl, int oldt) {
                            // Scrolling down past the top hides both fabs and scrolling up shows
                            // them; an unchanged vertical position changes nothing.
                            if (t > oldt && t > 0) {
                                fab.hide();
                                secondaryFab.hide();
                            }
                            if (t < oldt) {
                                fab.show();
                                secondaryFab.show();
                            }
                        }
                    });

                    webView.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int keyCode, KeyEvent event) {
                            Log.d("Fragment1_Webview:", " **************** webview -> onKey ()");
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                // While the download menu is open, any key press closes it and is
                                // consumed, so a first back closes the menu and only a second back
                                // goes back in history.
                                if (downloadMenuLayout.getVisibility() == View.VISIBLE) {
                                    downloadMenuLayout.setVisibility(View.GONE);
                                    fab.show();
                                    secondaryFab.show();
                                    return true;
                                }
                                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                                    webView.goBack();
                                    addressBar.setText(webView.getUrl());
                                    return true;
                                }
                            }
                            return false;
                        }
                    });

                    webView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (downloadMenuLayout.getVisibility() == View.VISIBLE) {
                                downloadMenuLayout.setVisibility(View.GONE);
                                fab.show();
                                secondaryFab.show();
                            }
                            // Returning false lets the WebView still handle the touch that closed
                            // the menu.
                            return false;
                        }
                    });

                    webView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            Log.d("Fragment1_Webview:", " **************** webview -> onLongClick ()");
                            try {
                                WebView.HitTestResult result = webView.getHitTestResult();
                                String desktop_site = "Request Mobile Website";
                                if (webView.getSettings().getUserAgentString().contains("Android") || webView.getSettings().getUserAgentString().contains("Mobile") || webView.getSettings().getUserAgentString().equals(defaultUserAgent)) {
                                    desktop_site = "Request Desktop Website";
                                }

                                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                                    final String images[] = {desktop_site, "View Page Source", "Go to Url", "Open In New Browser", "Open In New Tab", "Download Image"};
                                    options(images, result);
                                } else if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                                    final String anchor[] = {desktop_site, "View Page Source", "Go to Url", "Open In New Browser", "Open In New Tab",};
                                    options(anchor, result);
                                } else if (result.getExtra() != null) {
                                    final String many[] = {desktop_site, "View Page Source", "Go to Url",};
                                    options(many, result);
                                } else {
                                    final String no[] = {desktop_site, "View Page Source",};
                                    options(no, result);
                                }
                            } catch (Error e) {
                                e.printStackTrace();
                            }
                            return true;
                        }

                        public String[] options(final String[] options, final WebView.HitTestResult result) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            // Set the dialog title
                            builder.setTitle(getResources().getString(R.string.dialog_onlongclick_options))
                                    // Set the action buttons
                                    .setItems(options, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (options[which].equals("Request Desktop Website")) {
                                                webView.clearCache(true);
                                                webView.getSettings().setUserAgentString("Chrome");
                                                webView.loadUrl(webView.getUrl().replace("//m.", ""));
                                            } else if (options[which].equals("Request Mobile Website")) {
                                                webView.getSettings().setUserAgentString(defaultUserAgent);
                                                webView.clearCache(true);
                                                webView.loadUrl(webView.getUrl());
                                            } else if (options[which].equals("View Page Source")) {
                                                PageSourceTask pageSourceTask = new PageSourceTask();
                                                pageSourceTask.execute(webView.getUrl());
                                            } else if (options[which].contains("Go to")) {
                                                webView.loadUrl(result.getExtra());
                                            } else if (options[which].contains("In New Browser")) {
                                                Intent goBrowser = new Intent(Intent.ACTION_VIEW);
                                                goBrowser.setData(Uri.parse(result.getExtra()));
                                                startActivity(goBrowser);
                                            } else if (options[which].contains("In New Tab")) {
                                                try {
                                                    Log.d("FRAGMEN2_LISTADAPTER", "*************web_btn : WEB BUTONUNA BASILDI");
                                                    Intent goTab = new Intent("go_to_link");
                                                    goTab.putExtra("link", result.getExtra());
                                                    getContext().sendBroadcast(goTab);
                                                } catch (ArrayIndexOutOfBoundsException e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (options[which].equals("Download Image")) {
                                                Intent intent = new Intent("getdownloadlinks");
                                                intent.putExtra("download_url", result.getExtra());
                                                intent.putExtra("download_title", buildDownloadName(result.getExtra(), "img"));
                                                intent.putExtra("referer_url", webView.getUrl());
                                                intent.putExtra("file_type", "img");
                                                if (getContext() != null) {
                                                    getContext().sendBroadcast(intent);
                                                }
                                            }
                                        }
                                    });
                            builder.show();
                            return options;
                        }
                    });

                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onProgressChanged(WebView view, int progress) {
                            Log.d("Fragment1_Webview:", " **************** webview -> setWebChromeClient -> onProgressChanged ()");
                            refreshButton.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.VISIBLE);

                            progressBar.setMax(100);
                            progressBar.setProgress(progress);

                            // At 100 the widgets return to the idle state; onPageFinished sets the
                            // same state again.
                            if (progress == 100) {
                                cancelButton.setVisibility(View.GONE);
                                refreshButton.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }

                        }

                        // Moves the player's fullscreen view into fullscreenContainer and hides
                        // the page layout, the activity's bottom navigation, the address bar and
                        // the tab menu; onHideCustomView undoes exactly these steps. The cast
                        // requires the hosting activity to be a MainActivity.
                        @Override
                        public void onShowCustomView(View view, CustomViewCallback callback) {
                            super.onShowCustomView(view, callback);
                            Log.d("Fragment1_Webview:", " **************** webview -> setWebChromeClient -> onShowCustomView()");
                            customViewCallback = callback;
                            fullscreenContainer.addView(view);
                            customView = view;
                            mainLayout.setVisibility(View.GONE);
                            fullscreenContainer.setVisibility(View.VISIBLE);
                            fullscreenContainer.bringToFront();
                            ((MainActivity) getActivity()).hideBottomNavigation();
                            addressBarLayout.setVisibility(View.GONE);
                            Fragment1_BrowserTab.menuLayout.setVisibility(View.GONE);
                        }


                        @Override
                        public void onHideCustomView() {
                            super.onHideCustomView();
                            Log.d("Fragment1_Webview:", " **************** webview -> setWebChromeClient -> onHideCustomView()");
                            if (customView == null) {
                                return;
                            }
                            customView.setVisibility(View.GONE);
                            fullscreenContainer.removeView(customView);
                            customView = null;
                            fullscreenContainer.setVisibility(View.GONE);
                            // The callback is told only after the view has been removed and the
                            // container hidden, then the page layout is brought back.
                            customViewCallback.onCustomViewHidden();
                            mainLayout.setVisibility(View.VISIBLE);
                            ((MainActivity) getActivity()).showBottomNavigation();
                            addressBarLayout.setVisibility(View.VISIBLE);
                            Fragment1_BrowserTab.menuLayout.setVisibility(View.VISIBLE);
                        }


                    });

                    webView.setWebViewClient(new WebViewClient() {
                        Boolean loadStarted = true;
                        // One indefinite snackbar per client is reused for every offline page
                        // start and dismissed by onPageFinished once the network is back.
                        final Snackbar snackbar = Snackbar.make(getView(), getResources().getString(R.string.snackbar_web_error), Snackbar.LENGTH_INDEFINITE);

                        @Override
                        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                            // Only the ad type blocks, since ad is the only type word classifyUrl
                            // returns that contains ad. A blocked request gets an empty response
                            // with no data instead of reaching the network.
                            if (MainActivity.adBlockerEnabled) {
                                if (Fragment1_WebView.classifyUrl(Uri.parse(url)).contains("ad")) {
                                    System.out.println("AD BULUNDU:" + url);
                                    WebResourceResponse blocked = new WebResourceResponse("", "", null);
                                    return blocked;
                                } else {
                                    return super.shouldInterceptRequest(view, url);
                                }
                            } else {
                                return super.shouldInterceptRequest(view, url);
                            }
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap icon) {
                            Log.d("Fragment1_Webview:", " **************** webview -> onPageStarted -> URL : " + url);
                            loadStarted = true;
                            if (url.startsWith("http")) {
                                // Every page start with an http or https url withdraws the bridge,
                                // so buttons of an old File Retriever list stop acting once a web
                                // page is loading; urls such as about:blank leave the flag
                                // unchanged.
                                sourceListShown = false;
                            }
                            if (MainActivity.cacheEnabled) {
                                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                            } else {
                                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                            }
                            if (MainActivity.accelerationEnabled) {
                                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            } else {
                                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            }

                            if (getContext() != null) {
                                fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), android.R.color.darker_gray)));
                                secondaryFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), android.R.color.darker_gray)));
                            }
                            fab.show();
                            secondaryFab.show();
                            // Clearing both lists and cancelling the probes starts the new page
                            // with no sources; the adapter is told at once so the menu shows no
                            // rows from the old page.
                            sources.clear();
                            playableSources.clear();
                            for (int i = 0; i < runningTasks.size(); i++) {
                                runningTasks.get(i).cancel(true);
                            }
                            sourceAdapter.notifyDataSetChanged();
                            downloadMenuLayout.setVisibility(View.GONE);
                            video_src = "";
                            videoType = "";

                            // Offline loads show the snackbar, whose close action also puts the
                            // progress widgets back to idle.
                            if (!isNetworkAvailable()) {
                                snackbar
                                        .setAction(getResources().getString(R.string.snackbar_close),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        snackbar.dismiss();
                                                        progressBar.setProgress(0);
                                                        progressBar.setVisibility(view.GONE);
                                                        refreshButton.setVisibility(view.VISIBLE);
                                                        cancelButton.setVisibility(view.GONE);
                                                    }
                                                });
                                snackbar.show();
                            }

                        }

                        @Override
                        public void onLoadResource(WebView view, String url) {
                            Boolean isNewPage = false;
                            try {
                                // A change of the WebView's url between resources marks a new page
                                // and repeats the reset of onPageStarted; a null url throws and is
                                // treated as the same page.
                                if (!view.getUrl().equals(currentPageUrl)) {
                                    isNewPage = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (isNewPage) {
                                addressBar.setText(view.getUrl());
                                currentPageUrl = view.getUrl();
                                sources.clear();
                                playableSources.clear();
                                for (int i = 0; i < runningTasks.size(); i++) {
                                    runningTasks.get(i).cancel(true);
                                }
                                sourceAdapter.notifyDataSetChanged();
                                downloadMenuLayout.setVisibility(View.GONE);
                                video_src = "";
                                videoType = "";
                            }

                            // Every resource of the page passes through here: ads and unwanted
                            // urls are ignored, a player-config url flags the page, and any other
                            // url is probed.
                            String file_type = classifyUrl(Uri.parse(url));
                            if (file_type.equals("ad") || file_type.equals("unwanted")) {
                                //AD
                            } else {
                                Log.d("Fragment1_Webview:RSC:", "********************* webview -> onLoadResource () : " + url);
                                // Once a player-config url is found, videoType stays
                                // video_sites_list until the next page, which stops further
                                // probing and makes the fab parse that config.
                                if (file_type.equals("video_sites_list")) {
                                    Log.d("Fragment1_Webview:RSC:", "********************* webview -> onLoadResource () -> if VIDEO_SITES_LIST (DAILYMOTION/VIMEO) : " + url);
                                    sources.add(new MediaInfo(url, file_type, "", "NA", buildDownloadName(url, file_type), webView.getUrl()));
                                    videoType = file_type;
                                    fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), android.R.color.holo_green_dark)));
                                    video_src = url;
                                } else {
                                    if (!videoType.equals("video_sites_list")) {
                                        try {
                                            // One probe per resource runs on the pool, and each is
                                            // recorded so the next page change can cancel it.
                                            runningTasks.add(new SourceTypeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, videoType));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            Log.d("Fragment1_Webview:", " **************** webview -> setWebChromeClient -> shouldOverrideUrlLoading ()");
                            addressBar.setText(url);

                            // Every navigation inside the page is loaded by this method itself:
                            // offline clicks stop here with a toast, the address bar shows the
                            // target first, and returning true keeps the WebView from loading the
                            // url a second time.
                            if (!NetworkUtil.isNetworkConnected(getContext())) {
                                Toast.makeText(getContext(), "No Internet!",
                                        Toast.LENGTH_LONG).show();
                                return true;
                            } else {
                                view.loadUrl(url);
                            }
                            return true;
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            // Failures other than a connection error become a search for the
                            // failing url; failures of a url containing google.com are left alone,
                            // which keeps a failing search page from starting another search.
                            Log.d("Fragment1_Webview:", " **************** webview -> setWebViewClient -> onReceivedError ()" + errorCode + description);

                            // Handle the error by searching for the failing url
                            if (failingUrl.contains("google.com") || errorCode == WebViewClient.ERROR_CONNECT) {

                            } else {
                                view.loadUrl("https://www.google.com/search?q=" + failingUrl);
                            }
                        }

                        @Override
                        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            // Set the dialog title
                            builder.setTitle(getResources().getString(R.string.dialog_ssl_error_title))
                                    .setPositiveButton(getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            handler.proceed();
                                        }
                                    })
                                    .setNeutralButton(getResources().getString(R.string.dialog_back), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            view.stopLoading();
                                            view.goBack();
                                        }
                                    });
                            builder.show();
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            Log.d("Fragment1_Webview:", " **************** webview -> setWebChromeClient -> onPageFinished ()");
                            try {
                                secondaryFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), android.R.color.holo_red_dark)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                System.out.println("VIDEO_TYPE:" + videoType);
                                // Blue means nothing playable was found by the time the page
                                // finished; player-config pages are skipped because their fab is
                                // already green.
                                if (!videoType.equals("video_sites_list") && playableSources.isEmpty() && !view.getUrl().isEmpty()) {
                                    System.out.println("ONPAGEFINISHED : No playable sources found!");
                                    fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), android.R.color.holo_blue_dark)));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (isNetworkAvailable() && snackbar.isShown()) {
                                    snackbar.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (url.equals("about:blank")) {
                                try {
                                    addressBar.setText(getContext().getResources().getString(R.string.webview_default_seach_engine));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                            refreshButton.setVisibility(View.VISIBLE);
                            cancelButton.setVisibility(View.GONE);

                            Log.d("Fragment1_Webview:", " **************** webview -> setWebChromeClient -> onPageFinished () -> tab1BrowserTabIntent -> view_pager_number" + viewPagerNumber + "tabtitle" + view.getTitle().substring(0, Math.min(view.getTitle().length(), 10)) + "taburl" + webView.getUrl());

                            // The tab title is the first 10 characters of the page title, or the
                            // host when the title is empty or looks like a url; it goes out with
                            // the page number and url as a tabtitle broadcast.
                            String currentpage_tabtitle = view.getTitle().substring(0, Math.min(view.getTitle().length(), 10));
                            try {
                                if (currentpage_tabtitle.isEmpty() || currentpage_tabtitle.contains("http") || currentpage_tabtitle.contains("www.")) {
                                    currentpage_tabtitle = Uri.parse(view.getUrl()).getAuthority();
                                }

                                // tell the browser tab the new title and url
                                Intent tab1BrowserTabIntent = new Intent("tabtitle");
                                // add data to the Intent
                                tab1BrowserTabIntent.putExtra("view_pager_number", viewPagerNumber);
                                tab1BrowserTabIntent.putExtra("tabtitle", currentpage_tabtitle);
                                tab1BrowserTabIntent.putExtra("taburl", webView.getUrl());
                                activity.sendBroadcast(tab1BrowserTabIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The back and forward icons follow the WebView history after each
                            // finished load.
                            if (webView.canGoBack()) {
                                backButton.setImageResource(R.mipmap.left_active);
                            } else {
                                backButton.setImageResource(R.mipmap.left_passive);
                            }

                            if (webView.canGoForward()) {
                                forwardButton.setImageResource(R.mipmap.right_active);
                            } else {
                                forwardButton.setImageResource(R.mipmap.right_passive);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.d("Fragment1_Webview", "webview - ERROR : " + e);
                }

            }
        });
    }

    static void reportProblem(Context context, String url) {
        sendProblemEmail(context, url);
    }

    /**
     * Opens an e-mail chooser with a fixed subject and a body listing the OS version, app version,
     * brand, model, manufacturer and the problem url; the message/rfc822 type asks for apps that
     * handle e-mail. A failure, such as missing package info, is only logged.
     */
    private static void sendProblemEmail(Context context, String url) {
        //email
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                "feedback@mail.example"
        });
        intent.putExtra(Intent.EXTRA_CC, "");
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            intent.putExtra(Intent.EXTRA_SUBJECT, "Download Problem-OneClick VD");
            intent.putExtra(Intent.EXTRA_TEXT, "\n" +
                    "\n" + "----------------------------------" +
                    "\n Device OS: Android " +
                    "\n Device OS version: " + Build.VERSION.RELEASE +
                    "\n App Version: " + version +
                    "\n Device Brand: " + Build.BRAND +
                    "\n Device Model: " + Build.MODEL +
                    "\n Device Manufacturer: " + Build.MANUFACTURER +
                    "\n  Problematic URL : " + url
            );
            intent.setType("message/rfc822");
            context.startActivity(Intent.createChooser(intent, "Choose an Email client :"));
        } catch (Exception e) {
            Log.d("openReport", e.getMessage());
        }
    }

    /**
     * Its methods are called by the File Retriever page's buttons on a WebView background thread.
     * Each first checks sourceListShown, so nothing happens once a web page has replaced the list.
     */
    public class SourceRetrieverBridge {
        private Context context;
        public SourceRetrieverBridge(Context context) {
            this.context = context;
        }
        @JavascriptInterface
        public void downloadFile(int index) {
            // The flag is written on the main thread and read here on the bridge thread, which is
            // why it is volatile.
            if (!sourceListShown) return;
            // Reads the snapshot rather than sources, so the index from a button's downloadFile
            // call names the entry drawn at that position even if sources has changed since.
            ArrayList<MediaInfo> sources = listedSources;
            String download_url = sources.get(index).url;
            System.out.println("Source Retriever : " + download_url);
            String file_type = "", mime_type = "";
            try{
                file_type = sources.get(index).fileType;
                mime_type = sources.get(index).urlType;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Dispatch follows the entry's recorded types: player configs are parsed, list-type
            // urls scraped, playlists expanded by the m3u8 or pls task, and anything else
            // broadcast directly with the title and referer recorded when the url was found.
            if (file_type.equals("video_sites_list")) {
                new JsonSourceTask().execute(download_url);
            } else if (file_type.equals("video_list")) {
                HttpSourceTask httpSourceTask = new HttpSourceTask();
                httpSourceTask.execute(download_url);
            } else {
                if (mime_type.contains("mpegurl")) {
                    M3u8AlternativesTask m3u8AlternativesTask = new M3u8AlternativesTask();
                    m3u8AlternativesTask.execute(download_url);
                } else if (mime_type.contains("pls")) {
                    PlsDownloadTask plsDownloadTask = new PlsDownloadTask();
                    plsDownloadTask.execute(download_url);
                } else {
                    Intent intent = new Intent("getdownloadlinks");
                    intent.putExtra("download_url", download_url);
                    intent.putExtra("download_title", sources.get(index).title);
                    intent.putExtra("referer_url", sources.get(index).refererUrl);
                    intent.putExtra("file_type", file_type);
                    if (getContext() != null) {
                        getContext().sendBroadcast(intent);
                    }
                }
            }
        }
        /**
         * Always sends live_stream, whatever type the entry had, with a name built for a live
         * download.
         */
        @JavascriptInterface
        public void downloadStream(String url) {
            if (!sourceListShown) return;
            Intent intent = new Intent("getdownloadlinks");
            intent.putExtra("download_url", url);
            intent.putExtra("download_title", buildDownloadName(url, "live_stream"));
            // bridge calls come on their own thread, where the WebView may not be asked
            intent.putExtra("referer_url", listedPageUrl);
            intent.putExtra("file_type", "live_stream");
            if (getContext() != null) {
                getContext().sendBroadcast(intent);
            }
        }
        /**
         * Hands the url to any app that can view it; startActivity needs the fragment to be
         * attached.
         */
        @JavascriptInterface
        public void openIn(String goUrl) {
            if (!sourceListShown) return;
            System.out.println("Source Retriever : " + goUrl);
            Intent goAppChooser = new Intent(Intent.ACTION_VIEW);
            goAppChooser.setData(Uri.parse(goUrl));
            startActivity(goAppChooser);
        }
        /**
         * Sends the url as a go_to_link broadcast, the same action the long-press menu uses for
         * opening a new tab.
         */
        @JavascriptInterface
        public void newTab(String goTabUrl) {
            if (!sourceListShown) return;
            try {
                Log.d("FRAGMEN2_LISTADAPTER", "*************web_btn : WEB BUTONUNA BASILDI");
                Intent goTab = new Intent("go_to_link");
                goTab.putExtra("link", goTabUrl);
                getContext().sendBroadcast(goTab);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on a pool thread for FileRetrieverTask: fetches the desktop form of the page, adds
     * variant playlists found in its text directly to sources, and sends og:video values, src
     * attribute values and http-started strings to SourceTypeTask probes. Each stage has its own
     * try, so a page that failed to load ends every stage with a caught exception and nothing is
     * added.
     */
    private void collectLinksFromSource(String url) {
        System.out.println("GETLINKSFROMSOURCECODE" + url);
        String[] resultLinks = {""};
        urlList = new ArrayList<>();
        String line;
        Boolean m3u8 = false;
        HttpURLConnection urlConnection;
        URL pageUrl = null;
        String currentMediaType = "";

        StringBuilder pageBuilder = null;
        InputStream in = null;

        try {
            pageUrl = new URL(url.replace("/m.", "/www."));
            urlConnection = (HttpURLConnection) pageUrl.openConnection();
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36");
            urlConnection.setRequestMethod("GET");
            in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            pageBuilder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                pageBuilder.append(line).append('\n');


                // The text is also read as a playlist: after an #EXTM3U or MEDIA-SEQUENCE line,
                // and once a QUALITY or RESOLUTION tag has appeared, later non-tag lines that are
                // not segments count as variant urls.
                if (line.contains("#EXTM3U") || line.contains("MEDIA-SEQUENCE")) {
                    m3u8 = true;
                }
                if (line.contains("QUALITY") || line.contains("RESOLUTION")) {
                    currentMediaType = "m3u8_list";
                }
                if (m3u8 && !line.startsWith("#") && !line.contains(".ts") && !line.contains(".aac") && !line.equals("") && currentMediaType.equals("m3u8_list")) {
                    String contentUrl = toFullUrl(line, pageUrl.toString());
                    if (!contentUrl.contains("m3u")) {
                        contentUrl += "?m3u8";
                    }
                    if (!isInSources(contentUrl)) {
                        // Added directly without a probe, with the variant url serving as its own
                        // referer.
                        sources.add(new MediaInfo(contentUrl, "m3u8", "mpegurl", "NA", buildDownloadName(contentUrl, "m3u8"), contentUrl));
                        System.out.println("Fragment1_Webview *************************** getLinksFromSourceCode () -> Eklenen Linkler-m3u8: " + contentUrl);
                    }

                }
                System.out.println("GETLINKSFROMSOURCECODE:" + line);

            }
            in.close();
        } catch (Exception e) {
            System.out.println("GETLINKSFROMSOURCECODE Error:" + e);
        }

        try {
            // Only the text between the first og:video and the next one is scanned; each non-empty
            // piece between quotes there is cleaned, cut at &bytestart, resolved and probed, so
            // attribute text such as content= is resolved and probed as well. A page without
            // og:video throws at links1[1] and is caught.
            String[] links1 = pageBuilder.toString().split("og:video");
            System.out.println("GETLINNKSFROMSOURCECODE:links-og:video" + links1[1]);
            String[] links2 = links1[1].split("\"");
            for (int i = 0; i < links2.length; i++) {
                System.out.println("GETLINKSFROMSOURCECODE:link-og:video" + links2[i]);
                if (links2[i].equals("")){

                } else {
                    resultLinks[0] = links2[i].replaceAll("amp;", "").replace("\"","").replace("\\","");
                    resultLinks[0] = resultLinks[0].split("&bytestart")[0];
                    resultLinks[0] = toFullUrl(resultLinks[0], url);
                    String source_type = classifyUrl(Uri.parse(resultLinks[0]));
                    runningTasks.add(new SourceTypeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resultLinks[0], source_type));
                }

                System.out.println("Fragment1_Webview *************************** getLinksFromSourceCode () -> newThread-> Bulunan Linkler-og:video : " + resultLinks[0]);
            }
        } catch (Exception e) {
            System.out.println("GETLINKSFROMSOURCECODE og:video Error:" + e);
        }

        try {
            // Each piece after src=" is cut at the next quote, which gives the attribute value;
            // ads, unwanted and empty values are skipped before cleaning.
            String[] links1 = pageBuilder.toString().split("src=\"");
            for (int j = 0; j < links1.length; j++) {
                String[] links2 = links1[j].split("\"");
                System.out.println("GETLINKSFROMSOURCECODE:srclink" + links2[0]);

                String source_type = classifyUrl(Uri.parse(links2[0]));
                if (source_type.equals("ad") || source_type.equals("unwanted")) {

                } else if (links2[0].equals("")){

                } else {
                    resultLinks[0] = links2[0].replaceAll("amp;", "").replace("\"","").replace("\\","");
                    resultLinks[0] = resultLinks[0].split("&bytestart")[0];
                    resultLinks[0] = toFullUrl(resultLinks[0], url);
                    System.out.println("GET_TYPE:" + source_type + "-OK");
                    runningTasks.add(new SourceTypeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resultLinks[0], source_type));
                }
                System.out.println("Fragment1_Webview *************************** getLinksFromSourceCode () -> newThread-> Bulunan Linkler-src: " + resultLinks[0]);
            }
        } catch (Exception e) {
            System.out.println("GETLINKSFROMSOURCECODE http Error:" + e);
        }


        try{
            // Same as the src scan but split on http, so classifyUrl sees the piece without its
            // http, which is put back before resolving.
            String[] links1 = pageBuilder.toString().split("http");
            for (int j = 0; j < links1.length; j++) {
                String[] links2 = links1[j].split("\"");
                System.out.println("GETLINKSFROMSOURCECODE:httplink" + links2[0]);

                String source_type = classifyUrl(Uri.parse(links2[0]));
                if (source_type.equals("ad") || source_type.equals("unwanted")) {

                } else if (links2[0].equals("")){

                } else {
                    resultLinks[0] = links2[0].replaceAll("amp;", "").replace("\"","").replace("\\","");
                    resultLinks[0] = "http" + resultLinks[0].split("&bytestart")[0];
                    resultLinks[0] = toFullUrl(resultLinks[0], url);
                    System.out.println("GET_TYPE:" + source_type + "-OK");
                    runningTasks.add(new SourceTypeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resultLinks[0], source_type));
                }
            }
        } catch (Exception e) {
            System.out.println("GETLINKSFROMSOURCECODE http Error:" + e);
        }
    }

    /**
     * Second File Retriever pass: opens every source typed m3u8, pls, video_list or
     * video_sites_list and reads it like the page, adding variant playlists directly and probing
     * http-started strings whose type is a media or list type and that are not in sources yet. The
     * loop re-reads sources.size() each round, so variants appended during the walk are opened in
     * the same call; isInSources keeps any url from being added twice, which bounds the walk.
     */
    private void collectLinksFromSources() {
        String[] resultLinks = {""};
        String line;
        Boolean m3u8 = false;
        String currentMediaType = "ts_list";
        for (int i = 0; i < sources.size(); i++) {
            System.out.println("getLinksFromJSONFile-KONTROL EDILEN:" + sources.get(i).url);
            if (sources.get(i).fileType.equals("m3u8") || sources.get(i).fileType.equals("pls") || sources.get(i).fileType.equals("video_list") || sources.get(i).fileType.equals("video_sites_list")  ) {
                System.out.println("getLinksFromJSONFile-SU DOSYADAN ALINIYOR:" + sources.get(i).url);
                String sourceUrl = sources.get(i).url ;
                // Playlist state is reset per source so that one file's tags do not carry over
                // into the next file.
                m3u8 = false;
                currentMediaType = "ts_list";
                HttpURLConnection urlConnection;

                StringBuilder pageBuilder = null;
                InputStream in = null;

                try {
                    URL source = new URL(sourceUrl);
                    urlConnection = (HttpURLConnection) source.openConnection();
                    urlConnection.setRequestMethod("GET");
                    in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    pageBuilder = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        pageBuilder.append(line).append('\n');

                        if (line.contains("#EXTM3U") || line.contains("MEDIA-SEQUENCE")) {
                            m3u8 = true;
                        }
                        if (line.contains("QUALITY") || line.contains("RESOLUTION")) {
                            currentMediaType = "m3u8_list";
                        }
                        if (m3u8 && !line.startsWith("#") && !line.contains(".ts") && !line.contains(".aac") && !line.equals("") && currentMediaType.equals("m3u8_list")) {
                            String contentUrl = toFullUrl(line, source.toString());
                            if (!contentUrl.contains("m3u")) {
                                contentUrl += "?m3u8";
                            }
                            if (!isInSources(contentUrl)) {
                                sources.add(new MediaInfo(contentUrl, "m3u8", "mpegurl", "NA", buildDownloadName(contentUrl, "m3u8"), contentUrl));
                                System.out.println("Fragment1_Webview *************************** getLinksFromJSONFile () -> Eklenen Linkler-m3u8: " + contentUrl);
                            }

                        }
                        System.out.println("getLinksFromJSONFile:" + line);
                    }
                    in.close();
                } catch (Exception e) {
                    System.out.println("getLinksFromJSONFile Error:" + e);
                }


                try{
                    String[] links1 = pageBuilder.toString().split("http");
                    for (int j = 0; j < links1.length; j++) {
                        try {
                            String[] links2 = links1[j].split("\"");
                            System.out.println("getLinksFromJSONFile : httplink" + links2[0]);

                            String source_type = classifyUrl(Uri.parse(links2[0]));
                            // Unlike the first pass, only media and list types are probed here;
                            // ads, unwanted urls, documents and untyped strings are ignored.
                            if (source_type.equals("video_list") || source_type.equals("video_sites_list") || source_type.equals("video") || source_type.equals("audio") || source_type.equals("live_stream") || source_type.equals("m3u8") || source_type.equals("pls")) {
                                resultLinks[0] = links2[0].replaceAll("amp;", "").replace("\"","").replace("\\","");
                                resultLinks[0] = "http" + resultLinks[0].split("&bytestart")[0];
                                resultLinks[0] = toFullUrl(resultLinks[0], sourceUrl);
                                if (!isInSources(resultLinks[0])) {
                                    runningTasks.add(new SourceTypeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resultLinks[0], source_type));
                                    System.out.println("Fragment1_Webview *************************** getLinksFromJSONFile () -> Eklenen Linkler-http: " + resultLinks[0]);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    System.out.println("getLinksFromJSONFile http Error:" + e);
                }
            }
        }
    }

    public void setupAddressBar() {
        //addressbar
        addressBar.setHint("https://");
        addressBar.setImeOptions(EditorInfo.IME_ACTION_DONE);
        addressBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE || actionId == KeyEvent.KEYCODE_ENTER) {
                    String query = v.getText().toString();
                    //looks like an address: contains a dot and no whitespace
                    if (v.getText().toString().contains(".") && !v.getText().toString().contains(" ")) {
                        //check if http or https contains if not add http
                        if (!v.getText().toString().toLowerCase().contains("http://") && !v.getText().toString().toLowerCase().contains("https://")) {
                            query = "http://" + v.getText().toString();
                        }
                    } else {
                        //not url like query, so search on google
                        query = "https://www.google.com/search?q=" + Uri.encode(v.getText().toString());
                    }
                    Log.d("Fragment1_WebView", "*************Addresstabdan Webviewa gidiliyor");
                    webView.loadUrl(query);
                    try {
                        // Hiding the keyboard and dropping focus gives the page the screen; a
                        // missing context is caught.
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        v.clearFocus();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows one dialog row per variant, labelled with buildDownloadName for type m3u8 plus an
     * underscore and the quality when there is one; a variant stored with RESOLUTION=640x360 gets
     * a label ending _RESOLUTION=640x360. Picking a row sends that url to StreamCheckTask, which
     * decides live or not and broadcasts it.
     */
    public void showDownloadAlternatives(final ArrayList<HashMap<String, String>> links) {
        Log.d("Fragment1_Webveiw", "*************showDownloadAlternatives_m3u8() BASI");
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
        progressDialog.show();
        final String[] options = new String[links.size()];
        for (int i = 0; i < links.size(); i++) {
            Log.d("Fragment1_Webveiw", "*************showDownloadAlternatives_m3u8() URL ALTERNATIVE-" + i + " : " + links.get(i).get("url"));
            String menuTitle = buildDownloadName(links.get(i).get("url"), "m3u8");
            if (links.get(i).get("quality") == null || links.get(i).get("quality").equals("")) {

            } else {
                menuTitle += "_" + links.get(i).get("quality");
            }
            options[i] = menuTitle;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.dialog_choose))
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String url = links.get(which).get("url");
                        final String title = options[which];
                        Log.d("Fragment1_Webveiw", "*************showDownloadAlternatives_m3u8() -> onClick -> " + url + " - is_Stream () ?");
                        StreamCheckTask streamCheckTask = new StreamCheckTask();
                        streamCheckTask.execute(url, title);
                    }
                });
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        builder.show();
    }

    /**
     * Resolves a link found in a page or playlist against the url it came from. Absolute http
     * links are kept, // links take the base scheme, /paths take scheme and host, ../ links climb
     * one directory per ../, and other non-empty links are appended to the base up to its last
     * slash. Empty links, and links containing =http that start with none of these, come back
     * empty.
     */
    public String toFullUrl (String link, String currentUrl) {
        String url = "";
        Uri uri = Uri.parse(currentUrl);
        if (link.startsWith("http")) {
            url = link;
        }
        if (link.startsWith("/")) {
            if (!link.startsWith("/")) {
                link = "/" + link;
            }
            url = link.startsWith("//") ? uri.getScheme() + ":" + link : uri.getScheme() + "://" + uri.getAuthority() + link;
        }
        // With base path /a/b/c.m3u8 and link ../x.ts, the path splits into four parts and the
        // link into two, so the first two parts give /a/ and the result ends /a/x.ts; ../../x.ts
        // splits into three, keeps only the leading empty part and ends /x.ts.
        if (link.startsWith("../")) {
            String cropPath = "";
            String[] path = Uri.parse(currentUrl).getPath().split("/");

            String[] pathCount = link.split("\\.\\./");
            for (int i = 0; i < path.length - pathCount.length; i++) {
                cropPath += path[i] + "/";
            }
            url = uri.getScheme() + "://" + uri.getAuthority() + cropPath + link.replaceAll("\\.\\./", "");
        }
        if (!link.startsWith("/") && !link.startsWith("../") && !link.startsWith("http") && !link.contains("=http") && !link.equals("")) {
            // The base is cut after its last slash, so seg1.ts on a base ending /live/index.m3u8
            // resolves to the same base ending /live/seg1.ts.
            String basePath = currentUrl.substring(0, currentUrl.lastIndexOf('/') + 1);
            url = basePath + link;
        }
        Log.d("Fragment1_Webview : ", "getFullURL () -> newurl : " + url);
        return url;
    }

    private static String jsString(String value) {
        StringBuilder out = new StringBuilder();
        for (int k = 0; k < value.length(); k++) {
            char c = value.charAt(k);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Renders sources as a local HTML page with four collapsible sections, for images, media,
     * list-type urls and untyped urls, each row carrying buttons that call the SourceRetriever
     * bridge. Runs on the main thread from FileRetrieverTask.onPostExecute; the snapshot, page url
     * and bridge flag are set just before the page is loaded.
     */
    public void showSourceList () {
        // The #.0000 pattern keeps four decimals and drops a leading zero.
        DecimalFormat df = new DecimalFormat("#.0000");

        String pageBuilder = "<html>\n" +
                "<head>\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style>\n" +
                ".accordion {\n" +
                "  background-color: #eee;\n" +
                "  color: #444;\n" +
                "  cursor: pointer;\n" +
                "  padding: 18px;\n" +
                "  width: 100%;\n" +
                "  border: none;\n" +
                "  text-align: left;\n" +
                "  outline: none;\n" +
                "  font-size: 15px;\n" +
                "  transition: 0.4s;\n" +
                "}\n" +
                "\n" +
                ".active, .accordion:hover {\n" +
                "  background-color: #ccc;\n" +
                "}\n" +
                "\n" +
                ".panel {\n" +
                "  width:100%;" +
                "  background-color: black;\n" +
                "  max-height: 0;\n" +
                "  overflow: hidden;\n" +
                "  transition: max-height 0.2s ease-out;\n" +
                "}" +
                ".accordion:after {\n" +
                "  content: '\\02795'; /* Unicode character for \"plus\" sign (+) */\n" +
                "  font-size: 13px;\n" +
                "  color: #777;\n" +
                "  float: right;\n" +
                "  margin-left: 5px;\n" +
                "}\n" +
                "\n" +
                ".active:after {\n" +
                "  content: \"\\2796\"; /* Unicode character for \"minus\" sign (-) */\n" +
                "}" +
                ".chip {\n" +
                "    display: inline-block;\n" +
                "    padding: 10px 0px;\n" +
                "    margin: 0 0 5px 0;\n" +
                "    height: auto;\n" +
                "    width: 100%;\n" +
                "    //font-size: 16px;\n" +
                "    //line-height: 50px;\n" +
                "    background-color: #f1f1f1;\n" +
                "}\n" +
                "\n" +
                ".chip video{\n" +
                "    float: left;\n" +
                "    margin: 0px 10px 0 0px;\n" +
                "    height: 100px;\n" +
                "    width: 100px;\n" +
                "    border-radius: 50%;\n" +
                "}\n" +
                ".chip img{\n" +
                "    float: left;\n" +
                "    margin: 0px 10px 0 0px;\n" +
                "    height: 100px;\n" +
                "    width: 100px;\n" +
                "    border-radius: 50%;\n" +
                "}\n" +
                ".button1 {\n" +
                "  background-color: #384f75; \n" +
                "  color: white; \n" +
                "  margin:5px 5px 5px 5px;\n" +
                "  width:100px;\n" +
                "}\n" +
                "\n" +
                ".right {\n" +
                "}\n" +
                "\n" +
                ".left {\n" +
                "}\n" +
                "</style><script>\n" +
                "function newTab (url){ SourceRetriever.newTab(url); } \n" +
                "function openIn (url){ SourceRetriever.openIn(url); } \n" +
                "function downloadFile (url){ SourceRetriever.downloadFile(url); } \n" +
                "function downloadStream(url){ SourceRetriever.downloadStream(url); } \n" +
                "</script></head>\n" +
                "<body style='background-color:black'>\n" +
                "<h1 style='color:white'>File Retriever</h1>\n";

        // With no sources, the page is only the header, the accordion script and an empty body.
        if (sources.size() > 0) {
            pageBuilder = "<html>\n" +
                    "<head>\n" +
                    "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style>\n" +
                    ".accordion {\n" +
                    "  background-color: #eee;\n" +
                    "  color: #444;\n" +
                    "  cursor: pointer;\n" +
                    "  padding: 18px;\n" +
                    "  width: 100%;\n" +
                    "  border: none;\n" +
                    "  text-align: left;\n" +
                    "  outline: none;\n" +
                    "  font-size: 15px;\n" +
                    "  transition: 0.4s;\n" +
                    "}\n" +
                    "\n" +
                    ".active, .accordion:hover {\n" +
                    "  background-color: #ccc;\n" +
                    "}\n" +
                    "\n" +
                    ".panel {\n" +
                    "  width:100%;" +
                    "  background-color: black;\n" +
                    "  max-height: 0;\n" +
                    "  overflow: hidden;\n" +
                    "  transition: max-height 0.2s ease-out;\n" +
                    "}" +
                    ".accordion:after {\n" +
                    "  content: '\\02795'; /* Unicode character for \"plus\" sign (+) */\n" +
                    "  font-size: 13px;\n" +
                    "  color: #777;\n" +
                    "  float: right;\n" +
                    "  margin-left: 5px;\n" +
                    "}\n" +
                    "\n" +
                    ".active:after {\n" +
                    "  content: \"\\2796\"; /* Unicode character for \"minus\" sign (-) */\n" +
                    "}" +
                    ".chip {\n" +
                    "    display: inline-block;\n" +
                    "    padding: 10px 0px;\n" +
                    "    margin: 0 0 5px 0;\n" +
                    "    height: auto;\n" +
                    "    width: 100%;\n" +
                    "    //font-size: 16px;\n" +
                    "    //line-height: 50px;\n" +
                    "    background-color: #f1f1f1;\n" +
                    "}\n" +
                    "\n" +
                    ".chip video{\n" +
                    "    float: left;\n" +
                    "    margin: 0px 10px 0 0px;\n" +
                    "    height: 100px;\n" +
                    "    width: 100px;\n" +
                    "    border-radius: 50%;\n" +
                    "}\n" +
                    ".chip img{\n" +
                    "    float: left;\n" +
                    "    margin: 0px 10px 0 0px;\n" +
                    "    height: 100px;\n" +
                    "    width: 100px;\n" +
                    "    border-radius: 50%;\n" +
                    "}\n" +
                    ".button1 {\n" +
                    "  background-color: #384f75; \n" +
                    "  color: white; \n" +
                    "  margin:5px 5px 5px 5px;\n" +
                    "  width:100px;\n" +
                    "}\n" +
                    "\n" +
                    ".right {\n" +
                    "}\n" +
                    "\n" +
                    ".left {\n" +
                    "}\n" +
                    "</style><script>\n" +
                    "function newTab (url){ SourceRetriever.newTab(url); } \n" +
                    "function openIn (url){ SourceRetriever.openIn(url); } \n" +
                    "function downloadFile (url){ SourceRetriever.downloadFile(url); } \n" +
                    "function downloadStream(url){ SourceRetriever.downloadStream(url); } \n" +
                    "</script></head>\n" +
                    "<body style='background-color:black'>\n" +
                    "<h1 style='color:white'>File Retriever</h1>\n";

            pageBuilder += "<button class=\"accordion\">Image Files</button>\n" +
                    "<div class=\"panel\">";

            for (int i = 0; i < sources.size(); i++) {
                try {
                    // Section filters are independent: an entry typed img whose Content-Type names
                    // video is drawn in both the image and the media sections, with the same index
                    // in each.
                    if (sources.get(i).fileType.contains("img") || sources.get(i).urlType.contains("image")) {
                        // The url reaches HTML text and src attributes through htmlEncode and
                        // onclick strings through jsString; downloadFile receives only the index
                        // i, which the bridge looks up in listedSources.
                        String htmlUrl = TextUtils.htmlEncode(sources.get(i).url);
                        String jsUrl = jsString(sources.get(i).url);
                        String size;
                        try {
                            // The byte count is divided by 1000000: 2500000 prints as 2.5000 MB
                            // and 500000 as .5000 MB; a size such as Live or NA fails
                            // Integer.valueOf and is shown as it is.
                            size = "Size: " + df.format(Integer.valueOf(sources.get(i).size) / 1000000.0) + " MB";
                        } catch (Exception e) {
                            size = "Size: " + sources.get(i).size;
                        }
                        System.out.println("URL : " + i + "//" + sources.get(i).url);
                        System.out.println("Size : " + sources.get(i).size);

                        pageBuilder +=
                                "<div class=\"chip\">\n" +
                                        "<table>\n" +

                                        "<tr>\n" +
                                        "<td rowspan=\"2\">" +
                                        "<div>\n" +
                                        "    <img src=\"" + htmlUrl + "\" img>\n" +
                                        "</div>\n" +
                                        "</td> \n" +
                                        "<td>\n" +
                                        "<div style=\"text-align:left; word-break: break-all;\n" +
                                        "  margin:5px 5px 5px 5px;\">\n" +
                                        htmlUrl + "\n" +
                                        TextUtils.htmlEncode(size) + "//" + TextUtils.htmlEncode(sources.get(i).size) + "\n" +
                                        "</div>\n" +
                                        "<hr>\n" +
                                        "</td>\n" +
                                        "</tr>\n" +

                                        "<tr>\n" +
                                        "<td><div style=\"text-align:left; width:100%\">\n" +

                                        "<button class=\"button1\" onclick=\"newTab('" + jsUrl + "')\">Navigate To Url</button>\n" +
                                        "<button class=\"button1\" onclick=\"openIn('" + jsUrl + "')\">Open In New Browser</button>\n" +
                                        "<button class=\"button1\" onclick=\"downloadFile(" + i + ")\">Download As File</button>\n" +
                                        "<button class=\"button1\" onclick=\"downloadStream('" + jsUrl + "')\">Download As Live</button>\n" +
                                        "</div>\n" +
                                        "</td>\n" +
                                        "</tr> \n" +
                                        "</table>\n" +
                                        "</div>";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.print("load_all_sources Error:" + e.getMessage());
                }
            }
            pageBuilder += "</div>";

            pageBuilder += "<button class=\"accordion\">Video / Audio / Stream</button>\n" +
                    "<div class=\"panel\">";

            for (int i = 0; i < sources.size(); i++) {
                try {
                    System.out.println("LOAD:" + sources.get(i).url + "///TYPE:" + sources.get(i).size);
                    // Media section: entries typed video, audio, live_stream, m3u8 or pls, or
                    // whose Content-Type names video, audio, mpegurl or pls.
                    if (sources.get(i).fileType.equals("video") || sources.get(i).fileType.equals("audio") || sources.get(i).fileType.equals("live_stream") || sources.get(i).fileType.equals("m3u8") || sources.get(i).fileType.equals("pls") || sources.get(i).urlType.toLowerCase().contains("video") || sources.get(i).urlType.toLowerCase().contains("audio") || sources.get(i).urlType.toLowerCase().contains("mpegurl") || sources.get(i).urlType.toLowerCase().contains("pls") ) {
                        String htmlUrl = TextUtils.htmlEncode(sources.get(i).url);
                        String jsUrl = jsString(sources.get(i).url);
                        String size;
                        try {
                            size = "Size: " + df.format(Integer.valueOf(sources.get(i).size) / 1000000.0) + " MB";
                        } catch (Exception e) {
                            size = "Size: " + sources.get(i).size;
                        }
                        pageBuilder +=
                                "<div class=\"chip\">\n" +
                                        "<table>\n" +

                                        "<tr>\n" +
                                        "<td rowspan=\"2\">" +
                                        "<div>\n" +
                                        "    <video style=\"padding-top: 0px;\" controls>\n" +
                                        "      <source src='" + htmlUrl + "' type=\"video/mp4\">\n" +
                                        "      <source src='" + htmlUrl + "' type=\"video/ogg\">\n" +
                                        "      Your browser does not support HTML5 video.\n" +
                                        "    </video>\n" +
                                        "</div>\n" +
                                        "</td> \n" +
                                        "<td>\n" +
                                        "<div style=\"text-align:left; word-break: break-all;\n" +
                                        "  margin:5px 5px 5px 5px;\">\n" +
                                        htmlUrl + "\n" +
                                        TextUtils.htmlEncode(size) + "//" + TextUtils.htmlEncode(sources.get(i).size) + "\n" +
                                        "</div>\n" +
                                        "<hr>\n" +
                                        "</td>\n" +
                                        "</tr>\n" +


                                        "<tr>\n" +
                                        "<td><div style=\"text-align:left; width:100%\">\n" +

                                        "<button class=\"button1\" onclick=\"newTab('" + jsUrl + "')\">Navigate To Url</button>\n" +
                                        "<button class=\"button1\" onclick=\"openIn('" + jsUrl + "')\">Open In New Browser</button>\n" +
                                        "<button class=\"button1\" onclick=\"downloadFile(" + i + ")\">Download As File</button>\n" +
                                        "<button class=\"button1\" onclick=\"downloadStream('" + jsUrl + "')\">Download As Live</button>\n" +
                                        "</div>\n" +

                                        "</td>\n" +
                                        "</tr> \n" +
                                        "</table>\n" +
                                        "</div>";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.print("load_all_sources Error:" + e.getMessage());
                }
            }
            pageBuilder += "</div>";

            pageBuilder += "<button class=\"accordion\">Video URL Options Files</button>\n" +
                    "<div class=\"panel\">";

            for (int i = 0; i < sources.size(); i++) {
                try {
                    // List section: player-config and list-type entries, shown with their index
                    // before the url.
                    if (sources.get(i).fileType.equals("video_list") || sources.get(i).fileType.equals("video_sites_list") ) {
                        String htmlUrl = TextUtils.htmlEncode(sources.get(i).url);
                        String jsUrl = jsString(sources.get(i).url);
                        pageBuilder +=
                                "<div class=\"chip\">\n" +
                                        "<table>\n" +

                                        "<tr>\n" +
                                        "<td rowspan=\"2\">" +
                                        "<div>\n" +
                                        "    <video style=\"padding-top: 0px;\" controls>\n" +
                                        "      <source src='" + htmlUrl + "' type=\"video/mp4\">\n" +
                                        "      <source src='" + htmlUrl + "' type=\"video/ogg\">\n" +
                                        "      Your browser does not support HTML5 video.\n" +
                                        "    </video>\n" +
                                        "</div>\n" +
                                        "</td> \n" +
                                        "<td>\n" +
                                        "<div style=\"text-align:left; word-break: break-all;\n" +
                                        "  margin:5px 5px 5px 5px;\">\n" +
                                        i + "///" + htmlUrl + "\n" +
                                        "</div>\n" +
                                        "<hr>\n" +
                                        "</td>\n" +
                                        "</tr>\n" +


                                        "<tr>\n" +
                                        "<td><div style=\"text-align:left; width:100%\">\n" +

                                        "<button class=\"button1\" onclick=\"newTab('" + jsUrl + "')\">Navigate To Url</button>\n" +
                                        "<button class=\"button1\" onclick=\"openIn('" + jsUrl + "')\">Open In New Browser</button>\n" +
                                        "<button class=\"button1\" onclick=\"downloadFile(" + i + ")\">Download As File</button>\n" +
                                        "<button class=\"button1\" onclick=\"downloadStream('" + jsUrl + "')\">Download As Live</button>\n" +
                                        "</div>\n" +

                                        "</td>\n" +
                                        "</tr> \n" +
                                        "</table>\n" +
                                        "</div>";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.print("load_all_sources Error:" + e.getMessage());
                }
            }
            pageBuilder += "</div>";

            pageBuilder += "<button class=\"accordion\">Other (Undetected Types)</button>\n" +
                    "<div class=\"panel\">";

            for (int i = 0; i < sources.size(); i++) {
                try {
                    // Entries whose type is empty, meaning neither the Content-Type nor
                    // classifyUrl produced a type word.
                    if (sources.get(i).fileType.equals("")) {
                        String htmlUrl = TextUtils.htmlEncode(sources.get(i).url);
                        String jsUrl = jsString(sources.get(i).url);
                        pageBuilder +=
                                "<div class=\"chip\">\n" +
                                        "<table>\n" +

                                        "<tr>\n" +
                                        "<td rowspan=\"2\">" +
                                        "<div>\n" +
                                        "    <video style=\"padding-top: 0px;\" controls>\n" +
                                        "      <source src='" + htmlUrl + "' type=\"video/mp4\">\n" +
                                        "      <source src='" + htmlUrl + "' type=\"video/ogg\">\n" +
                                        "      Your browser does not support HTML5 video.\n" +
                                        "    </video>\n" +
                                        "</div>\n" +
                                        "</td> \n" +
                                        "<td>\n" +
                                        "<div style=\"text-align:left; word-break: break-all;\n" +
                                        "  margin:5px 5px 5px 5px;\">\n" +
                                        i + "///" + htmlUrl + "\n" +
                                        "</div>\n" +
                                        "<hr>\n" +
                                        "</td>\n" +
                                        "</tr>\n" +


                                        "<tr>\n" +
                                        "<td><div style=\"text-align:left; width:100%\">\n" +

                                        "<button class=\"button1\" onclick=\"newTab('" + jsUrl + "')\">Navigate To Url</button>\n" +
                                        "<button class=\"button1\" onclick=\"openIn('" + jsUrl + "')\">Open In New Browser</button>\n" +
                                        "<button class=\"button1\" onclick=\"downloadFile(" + i + ")\">Download As File</button>\n" +
                                        "<button class=\"button1\" onclick=\"downloadStream('" + jsUrl + "')\">Download As Live</button>\n" +
                                        "</div>\n" +

                                        "</td>\n" +
                                        "</tr> \n" +
                                        "</table>\n" +
                                        "</div>";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.print("load_all_sources Error:" + e.getMessage());
                }
            }
            pageBuilder += "</div>";
        }

        // Each section button toggles its panel between zero height and its full scrollHeight.
        pageBuilder += "<script>\n" +
                "var acc = document.getElementsByClassName(\"accordion\");\n" +
                "var i;\n" +
                "\n" +
                "for (i = 0; i < acc.length; i++) {\n" +
                "  acc[i].addEventListener(\"click\", function() {\n" +
                "    this.classList.toggle(\"active\");\n" +
                "    var panel = this.nextElementSibling;\n" +
                "    if (panel.style.maxHeight){\n" +
                "      panel.style.maxHeight = null;\n" +
                "    } else {\n" +
                "      panel.style.maxHeight = panel.scrollHeight + \"px\";\n" +
                "    } \n" +
                "  });\n" +
                "}\n" +
                "</script>" +
                "</body>\n" +
                "</html>\n";

        // The snapshot and page url are taken before the flag is set, and the flag before the
        // load, so the bridge answers with exactly this list as soon as the page can call it.
        listedSources = new ArrayList<>(sources);
        listedPageUrl = webView.getUrl();
        sourceListShown = true;
        webView.loadDataWithBaseURL("resource-retriever:" + webView.getUrl(), pageBuilder, "text/html", "UTF-8", "");
    }

    /**
     * Linear scan by exact url; only main-thread code calls it, so no lock is taken.
     */
    public boolean isInPlayableSources(String url) {
        Boolean isIn = false;
        for (int i = 0; i < playableSources.size(); i++) {
            if (playableSources.get(i).url.equals(url)) {
                isIn = true;
            }
        }
        return isIn;
    }

    /**
     * Holds the synchronized list's lock for the whole scan, as iterating a
     * Collections.synchronizedList requires, so a pool thread cannot append in the middle of it.
     * Matching is by exact string, so urls differing only in scheme or query count as different.
     */
    public boolean isInSources(String url) {
        Boolean isIn = false;
        synchronized (sources) {
            for (int i = 0; i < sources.size(); i++) {
                if (sources.get(i).url.equals(url)) {
                    isIn = true;
                }
            }
        }
        return isIn;
    }
}
