/*
 * Runs the download manager screen, which has two tabs: tracked downloads, and the files found in
 * MainActivity.downloadDir. The tracked list lives in `downloads`. It is read from and written
 * back to download.temp as one comma-separated line per entry. The shared `fetch` instance reports
 * progress through a listener, which finds each entry by URL through indexOfUrl, updates it and
 * refreshes its row. A broadcast receiver adds new entries from "getdownloadlinks" intents.
 * onViewCreated sets all of this up, onDestroyView removes the listener and receiver, and onStop
 * and onDestroy save the list.
 */
package org.elvilio.oneclickvd;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.AdView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AudienceNetworkAds;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2core.DownloadBlock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fragment2_Download extends Fragment {

    public static Integer sequence=0;
    /**
     * Static, so it outlives this fragment; initFetch creates it only once and later views reuse
     * it.
     */
    static Fetch fetch;
    static Snackbar snackbar;
    private AdView adView;
    /**
     * The index of an entry here is its adapter position, so removing or reordering entries would
     * shift which row each callback updates.
     */
    private List<DownloadInfo> downloads;  //this is the downloads list that are storing the downlod informaiton
    /**
     * The receiver sets this to "exist" when a broadcast link is already listed, and to the new
     * URL after adding one.
     */
    private static String currentStatus = "none";

    //******** FOR DOWNLOAD LIST ********************
    RecyclerView recyclerView;
    /* package */ static VideoListAdapter downloadAdapter;
    /* package */ static FileListAdapter videoAdapter;
    /* package */ LinearLayoutManager layoutManager;
    /**
     * Registered in onViewCreated, then unregistered and nulled in onDestroyView, so onDestroy
     * normally finds it null.
     */
    BroadcastReceiver downloadReceiver;
    FetchListener fetchListener;


    /**
     * Sends a HEAD request with 15 second connect and read timeouts and returns true only for
     * response code 200. Any other code, or any exception such as a malformed URL or a timeout,
     * gives false. It does network I/O, so on Android it must be called off the main thread.
     */
    public static boolean checkUrlExists(String URLName) {

        try {
            HttpURLConnection con =
                    (HttpURLConnection) new URL(URLName).openConnection(); //sets the urlconnection
            con.setRequestMethod("HEAD");
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            System.out.println("Response Code: " + con.getResponseCode());
            System.out.println("Response Message: " + con.getResponseMessage());

            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.i("FRAGMENT2_LISTADAPTER", "DOWNLAOD_STREAM ******************** : URL EXISTS ? FALSE - AYNI LİNK YENİDEN DENENİYOR" + URLName);
                return false;
            }
            else {
                Log.i("FRAGMENT2_LISTADAPTER", "DOWNLAOD_STREAM ******************** : URL EXISTS ? TRUE " + URLName);
                return true;
            }

        } catch (Exception e) {
            System.out.println("Error: "+e.getMessage());
            Log.i("FRAGMENT2_LISTADAPTER", "DOWNLAOD_STREAM ******************** : URL EXISTS ? FALSE " + URLName);
        }
        return false;
    }

    /**
     * Rebuilds `downloads` from download.temp, whose fields follow the order saveDownloadList
     * writes: link, title, path, label, progress, status, message, count and tag. It then attaches
     * a VideoListAdapter over the list and starts loading thumbnails. A missing file only logs,
     * leaving the list empty.
     */
    private void loadDownloadList(View root) {
        Log.d("FRAGMEN2_LISTADAPTER", "*************FILEREADER***********");

        String SDdownload_path = MainActivity.downloadDir;

        try {
            InputStream inputStream = new FileInputStream(new File(SDdownload_path, "/download.temp"));

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString;
            // Counts only the lines that are kept, so positions run 0, 1, 2… over the loaded
            // entries.
            Integer i =0;
            while ( (receiveString = bufferedReader.readLine()) != null ) {
                String[] data = receiveString.split(",");
                // A line with a single field, such as an empty line, is skipped. A line with two
                // to eight fields throws when indexed, which reaches the last catch below; entries
                // read before that line stay in the list.
                if (data.length>1) {
                    // Titles were saved with commas escaped as %2C, so a stored title "Clip%2C
                    // part 2" loads as "Clip, part 2".
                    downloads.add(new DownloadInfo(data[0].trim(),data[1].trim().replace("%2C", ","),data[2].trim(),data[3].trim(),false,Integer.valueOf(data[4].trim()),100,data[5].trim(),data[6], null,true,null,null,null, Integer.valueOf(data[7].trim()),null,i,data[8]));
                    i++;
                    Log.d("FRAGMEN2_LISTADAPTER", "*************FILEREADER: " + receiveString);
                }

            }

            inputStream.close();
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }
        catch (Exception e) {
            // a malformed list file is discarded
            Log.e("login activity", "Can not read file: " + e.toString());
            // A line that cannot be parsed makes the code try to delete the list file, so the next
            // start begins from an empty list.
            File file = new File(SDdownload_path+"download.temp");
            if(file.getAbsoluteFile().delete()) {
                System.out.println(file.getName() + " is deleted!");
            } else {
                System.out.println("Delete operation is failed.");
            }


        }



        // The adapter is attached whatever the read outcome was, so an empty or partial list still
        // shows.
        recyclerView= root.findViewById(R.id.fragment2_recyclerview);


        downloadAdapter = new VideoListAdapter(downloads, getContext());
        layoutManager= new LinearLayoutManager(getContext());


        recyclerView.setAdapter(downloadAdapter);
        recyclerView.setLayoutManager(layoutManager);

        // Runs on the thread-pool executor so this task is not queued behind other AsyncTasks on
        // the default serial executor.
        ThumbnailLoader thumbnailLoader = new ThumbnailLoader(downloads);

        thumbnailLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Downloads and decodes an image, returning null on an IOException. BitmapFactory also returns
     * null when the bytes are not a decodable image, so callers must handle null either way.
     */
    public static Bitmap fetchBitmap(String urlStr) {

        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlStr).openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream input = urlConnection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes one line per entry, in the same field order that loadDownloadList reads by index, so
     * both methods must change together. Commas in the title become %2C and are restored on load.
     * Commas in status and message become dots and stay that way, so a status of "1,5 MB" is saved
     * as "1.5 MB".
     */
    private void saveDownloadList() {

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < downloads.size(); i++) {

            stringBuilder.append(downloads.get(i).getLink()).append(",").append(downloads.get(i).getTitle().replace(",", "%2C") ).append(",");
            stringBuilder.append(downloads.get(i).getPath()).append(",").append(downloads.get(i).getLabel()).append(",");
            stringBuilder.append(downloads.get(i).getProgress() ).append(",").append(downloads.get(i).getStatus().replace(",",".") );
            stringBuilder.append(",").append(downloads.get(i).getMessage().replace(",",".") );
            stringBuilder.append(",").append(downloads.get(i).getCount() ).append(",").append(downloads.get(i).getTag() ).append("\n");

        }
        String inputString = stringBuilder.toString();
        Log.d("FRAGMENT2_LISTADAPTER","saveToDownloadList : "+inputString);
        writeDownloadFile(inputString);
    }

    /**
     * Every callback finds its entry by the download's URL through indexOfUrl, so an entry's link
     * must match the URL Fetch reports exactly. The listener is added to the shared static
     * `fetch`, which is why onDestroyView must remove it again.
     */
    private void setupDownloadListener() {

        fetchListener= new FetchListener() {
            @Override
            public void onAdded(Download download) {

            }

            @Override
            public void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int i) {

            }

            @Override
            public void onStarted(Download download, List<? extends DownloadBlock> list, int i) {

            }

            @Override
            public void onQueued(Download download, boolean b) {

            }

            @Override
            public void onWaitingNetwork(Download download) {
                // Only the model changes here; no notifyItemChanged follows, so the row shows this
                // status on its next rebind.
                downloads.get(indexOfUrl(download.getUrl())).setStatus(getContext().getResources().getString(R.string.downloaded_mb_offline));

            }

            @Override
            public void onCompleted(Download download) {
                Log.d("FRAGMEN2_LISTADAPTER","*************onDownloadComplete : DOWNLOAD TAMAMLANDI");
                // Completion forces progress and total to 100, so a live entry whose total was
                // 1000000 also ends with a full bar.
                downloads.get(indexOfUrl(download.getUrl())).setProgress(100);
                downloads.get(indexOfUrl(download.getUrl())).setTotal(100);
                downloads.get(indexOfUrl(download.getUrl())).setStatus(getContext().getResources().getString(R.string.downloaded_mb_download_completed));
                downloads.get(indexOfUrl(download.getUrl())).setMessage("%100");
                downloads.get(indexOfUrl(download.getUrl())).setActive(true);
                downloadAdapter.notifyItemChanged(indexOfUrl(download.getUrl()));
                // notification ids are the item position offset by a fixed base
                downloadAdapter.showNotification(downloads.get(indexOfUrl(download.getUrl())).getPosition()+VideoListAdapter.BASE_NOTIFICATION_ID,getContext().getResources().getString(R.string.notification_download_title),downloads.get(indexOfUrl(download.getUrl())).getTitle(),getContext().getResources().getString(R.string.notification_download_detail));
                // For live-tagged entries, the completion notification shown just above is
                // cancelled right away using the same id.
                if (downloads.get(indexOfUrl(download.getUrl())).getTag().contains("live"))  {
                    NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(downloads.get(indexOfUrl(download.getUrl())).getPosition()+VideoListAdapter.BASE_NOTIFICATION_ID);
                }
                // A title with no dot is treated as having no extension, and the file is renamed
                // to title + ".mp4", but only for entries with a thumbnail.
                if (!downloads.get(indexOfUrl(download.getUrl())).getTitle().contains("."))   {

                    if (downloads.get(indexOfUrl(download.getUrl())).getThumbnail()!=null) {
                        File dFile = new File(MainActivity.downloadDir + downloads.get(indexOfUrl(download.getUrl())).getTitle());
                        File dFile2 = new File(MainActivity.downloadDir + downloads.get(indexOfUrl(download.getUrl())).getTitle() + ".mp4");
                        File baseDir = new File(MainActivity.downloadDir);
                        // The rename happens only when both canonical paths fall under
                        // downloadDir, so a title that holds path segments such as ../ leaves the
                        // files where they are.
                        if (isInsideDir(baseDir, dFile) && isInsideDir(baseDir, dFile2)) {
                            dFile.renameTo(dFile2);
                        }

                    }
                }
            }

            @Override
            public void onPaused(Download download) {
                Log.d("FRAGMEN2_LISTADAPTER","*************PRDOWNLOADER : DOWNLOAD DURDURULDU");
                // A paused live entry has its count reset to 0.
                if (downloads.get(indexOfUrl(download.getUrl())).getTag().contains("live"))  {
                    downloads.get(indexOfUrl(download.getUrl())).setCount(0);
                }
                downloads.get(indexOfUrl(download.getUrl())).setStatus(getContext().getResources().getString(R.string.downloaded_mb_download_paused));
                downloadAdapter.notifyItemChanged(indexOfUrl(download.getUrl()));
            }

            @Override
            public void onResumed(Download download) {
            }

            @Override
            public void onCancelled(Download download) {
                Log.d("FRAGMEN2_LISTADAPTER","*************PRDOWNLOADER : DOWNLOAD DURDURULDU");
                Toast.makeText(getContext(),"DOWNLOAD CANCELLED..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRemoved(Download download) {

            }

            @Override
            public void onDeleted(Download download) {

            }

            @Override
            public void onProgress(final Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
                int progress = download.getProgress();//get the progress
                Log.d("FRAGMEN2_LISTADAPTER","*************PRDOWNLOADER : prgoress"+ progress);
                Log.d("FRAGMEN2_LISTADAPTER","*************PRDOWNLOADER : total"+ download.getTotal());
                Log.d("FRAGMEN2_LISTADAPTER","*************PRDOWNLOADER : downloaded"+ download.getDownloaded());

                String message = "";
                String status = "";
                // Stays 100 for ordinary downloads, so progress is a percentage of it.
                int total = 100;

                try {
                    if (downloads.get(indexOfUrl(download.getUrl())).getTag().contains("live")) {
                        // live streams have no known size, so the bar cycles every megabyte
                        progress = VideoListAdapter.positiveModulo((int) download.getDownloaded(), 1000000 );
                        // For example, 2,350,000 bytes downloaded gives progress 350000 of 1000000
                        // (a 35% bar) and the status "2.35MB".
                        total=1000000;
                        message = "Live";
                        status= (float) download.getDownloaded()/1000000+"MB";

                    }

                    else {

                        message = "%" +progress;
                        // The downloaded size is a float but the total uses long division, so
                        // 5,500,000 of 12,800,000 bytes reads "5.5/12MB" with message "%43", taken
                        // from Fetch's own progress value.
                        status = (float) download.getDownloaded() / 1000000 + "/" + download.getTotal() / 1000000 + "MB";


                    }

                    downloads.get(indexOfUrl(download.getUrl())).setProgress(progress);
                    downloads.get(indexOfUrl(download.getUrl())).setTotal(total);
                    downloads.get(indexOfUrl(download.getUrl())).setStatus(status);
                    downloads.get(indexOfUrl(download.getUrl())).setMessage(message);
                    System.out.println("POSITION:" + indexOfUrl(download.getUrl()));
                    downloadAdapter.notifyItemChanged(indexOfUrl(download.getUrl()));

                }catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Download download, Error error, Throwable throwable) {
                // The URL is decoded only to make the log readable.
                Log.e("FRAGMEN2_LISTADAPTER","*************PRDOWNLOADER : DOWNLOAD HATASI" + error+ URLDecoder.decode(download.getUrl()));
                try {

                    downloads.get(indexOfUrl(download.getUrl())).setStatus(getContext().getResources().getString(R.string.downloaded_mb_error));
                    downloads.get(indexOfUrl(download.getUrl())).setActive(true);
                    downloadAdapter.notifyItemChanged(indexOfUrl(download.getUrl()));
                    // Here the notification is cancelled by a "Live_" title prefix, while
                    // onCompleted checks the tag for "live".
                    if (downloads.get(indexOfUrl(download.getUrl())).getTitle().contains("Live_")) {
                        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(downloads.get(indexOfUrl(download.getUrl())).getPosition() + VideoListAdapter.BASE_NOTIFICATION_ID);
                    }

                } catch (Exception e) {
                    // Any failure while updating the entry, for example a URL that is not in the
                    // list, ends here and shows the Fetch error in a toast.
                    Toast.makeText(getContext(),getContext().getResources().getString(R.string.toast_PR_error) + error.toString(), Toast.LENGTH_SHORT).show();
                }

            }
        };

        fetch.addListener(fetchListener);
    }

    /**
     * Canonical paths resolve "." and ".." segments before the comparison. A separator is added to
     * the base path so that a base of /dl does not match /dl2/x. If either path cannot be
     * resolved, this returns false and the caller skips the rename.
     */
    private static boolean isInsideDir(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens with append set to false, so each save truncates and rewrites the whole list. The text
     * uses the platform default charset. A write failure is only logged, and the previous file
     * contents may already be truncated.
     */
    private void writeDownloadFile(String data) {

        try {

            File file = new File(MainActivity.downloadDir, "/download.temp");
            FileOutputStream outputStream = new FileOutputStream(file, false);

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);


            outputStreamWriter.write(data);

            outputStreamWriter.close();
            Log.d("FRAGMENT2_LISTADAPTER", "*************WRITETOFILE"+data);

        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }

    }

    /**
     * The configuration allows five downloads at once, but it only takes effect on the first call,
     * when the shared instance is created. The listener is added on every call, so each call must
     * be paired with the removeListener in onDestroyView.
     */
    public void initFetch() {
        FetchConfiguration fetchConfiguration= new FetchConfiguration.Builder(getContext()).setDownloadConcurrentLimit(5).build();
        // one instance for the app, so downloads started from an earlier view go on reporting
        if (fetch == null) {
            fetch=Fetch.Impl.getInstance(fetchConfiguration);
        }


         setupDownloadListener();
    }


    /**
     * Points the RecyclerView at a new FileListAdapter built over the current files in
     * downloadDir. It runs on every switch to the second tab, so the file list is always
     * rescanned. If it throws, the error is logged and the previous adapter stays.
     */
    public void refreshPlayerList(View root) {
        try {

            videoAdapter = new FileListAdapter(getFiles(MainActivity.downloadDir), getContext(),Fragment2_Download.this);

            layoutManager= new LinearLayoutManager(getContext());


            recyclerView.setAdapter(videoAdapter);
            recyclerView.setLayoutManager(layoutManager);
            Log.d("FRAGMENT3_PLAYER", "*************refresh_list VIDEO LİSTESİ GÜNCELLENDİ");

        } catch (Exception e) {
            Log.e("FRAGMENT3_PLAYER-HATA", "*************onViewCreated_if(getFiles(video_path).size()>0)", e);

        }
    }

    /**
     * Scans the whole list without stopping early, so if links repeat it returns the last match.
     * It returns -1 when no link matches.
     */
    public int indexOfUrl(String url){
        Integer ret=-1;

        for (int i = 0; i < downloads.size(); i++)
            if (downloads.get(i).getLink().equals(url)) {
                ret = i;
            }
            return ret;
    }

    /**
     * Returns the paths in downloadDir sorted by File order, leaving out download.temp and
     * tabs.temp. If the directory cannot be listed, the sort throws, the error is printed and null
     * is returned.
     */
    public ArrayList getFiles(String videolar_path) {
        ArrayList filelist = null;

        try{
            File f = new File(videolar_path);
            File[] files = f.listFiles();

            Arrays.sort(files);
            filelist = new ArrayList(files.length);


            for (int i = 0; i < files.length; i++) {
                if (files[i].getPath().contains("tabs.temp") || files[i].getPath().contains("download.temp")) {

                }
                else {
                    filelist.add(files[i].getPath());
                    Log.d("FRAGMENT3_PLAYER", "*************GETFILES : "+files[i].getPath());
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return filelist;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        Log.d("FRAGMENT2_DOWNLOAD", "*************ONCREATEVIEW");
        return inflater.inflate(R.layout.fragment2, parent, false);
    }



    /**
     * Cancels any still-running thumbnail or download task held by each entry, then saves the list
     * one last time.
     */
    @Override public void onDestroy() {
        super.onDestroy();

        for (int i = 0; i < downloads.size(); i++) {
            if (downloads.get(i).getThumbnailTask() != null) {
                if (downloads.get(i).getThumbnailTask().getStatus() == AsyncTask.Status.RUNNING) {
                    downloads.get(i).getThumbnailTask().cancel(true);
                }
            }
            if (downloads.get(i).getDownloadTask() != null) {
                if (downloads.get(i).getDownloadTask().getStatus() == AsyncTask.Status.RUNNING) {
                    downloads.get(i).getDownloadTask().cancel(true);
                }
            }

        }

        saveDownloadList();
        if (downloadReceiver!=null) {
            Log.i("---", "Fragment2_DOWNLOAD:ONDESTROY-unregister LISTADAPTER broadcast");
            getContext().unregisterReceiver(downloadReceiver);
        }
        Log.i("---", "Fragment2_DOWNLOAD:ONDESTROY");
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter lets the RecyclerView release the row views tied to this view.
        recyclerView.setAdapter(null);
        if (adView != null) {
            adView.destroy();
        }
        // the listener and the receiver that onViewCreated set up go with the view
        fetch.removeListener(fetchListener);
        getContext().unregisterReceiver(downloadReceiver);
        downloadReceiver = null;
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        super.onPause();

        Log.i("---", "Fragment2_DOWNLOAD:ONPAUSE");

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saving on every stop keeps download.temp current even if the process is later ended
        // without onDestroy.
        saveDownloadList();

        Log.i("---", "Fragment2_DOWNLOAD:ONSTOP");
    }



    /**
     * Order matters here. `downloads` must exist before loadDownloadList fills it and creates
     * downloadAdapter. initFetch comes next, so the listener works on the loaded list. The
     * receiver is registered last, because it calls downloadAdapter and recyclerView.
     */
    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        AudienceNetworkAds.initialize(getContext());
        adView = new AdView(getContext(), "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = root.findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        Log.d("FRAGMENT2_DOWNLOAD", "*************ONVIEWCREATED");


        // A static snackbar that stays up until its close action dismisses it; it is built here
        // but not shown.
        snackbar = Snackbar.make(root, getResources().getString(R.string.snackbar_downloader_error), Snackbar.LENGTH_INDEFINITE);

        snackbar.setAction(getResources().getString(R.string.snackbar_close), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();

            }
        });


        downloads=new ArrayList<>();
        loadDownloadList(root);
        Log.d("FRAGMENT2_DOWNLOAD", "*************ONVIEWCREATED - LISTADAPTER EKLENDI");
        // on below line we are initializing our fetch and listener
        initFetch();
        Log.d("FRAGMENT2_DOWNLOAD", "*************ONVIEWCREATED - PRDOWNLOADER AYARLANDI");
        final TabLayout tabLayout = root.findViewById(R.id.tablayout);



     // Adds one entry for each "getdownloadlinks" broadcast, with an empty title replaced by the
     // URL. The entry only joins the list; nothing is enqueued in `fetch` here.
     downloadReceiver=new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null && intent.getAction().equals("getdownloadlinks")) {
                    Log.d("FRAGMENT2_LISTADAPTER", "************* BROADCAST RECEIVER ONRECEIVE");
                    String url=intent.getStringExtra("download_url");
                    String title=intent.getStringExtra("download_title");
                    String referer=intent.getStringExtra("referer_url");
                    String tag=intent.getStringExtra("file_type");
                    if (title.isEmpty()) {
                        title=url;
                    }
                    Log.d("FRAGMENT2_LISTADAPTER", "************* BROADCAST RECEIVER ONRECEIVE" + url+"//"+title+"//"+referer+"//"+tag);
                    currentStatus="";
                    // A link already in the list counts as a duplicate; a toast is shown for each
                    // match and nothing is added.
                    for(int i = 0; i < downloads.size(); i++)
                    {
                        if(downloads.get(i).getLink().equals(url))
                        {
                            currentStatus="exist";
                            Toast.makeText(context,context.getResources().getString(R.string.toast_url_exists), Toast.LENGTH_LONG).show();
                        }
                    }
                    if (currentStatus!="exist") {
                        Integer temp_position;
                        if (downloads.size()==0) {
                            temp_position=0;
                        }
                        else {
                            // Continues from the last entry's position rather than the list size,
                            // so positions keep growing. For example, if the last entry has
                            // position 7, the new one gets 8, and notification ids derive from it.
                            temp_position= downloads.get(downloads.size()-1).getPosition()+1;
                        }
                        // New entries start with progress 0 of 100, status "0 MB", message "%0"
                        // and count 0.
                        downloads.add(new DownloadInfo(url,title,referer, null,false,0,100,"0 MB","%0", null,true,null,null,null, 0,null,temp_position,tag));
                        Integer selectPosition=downloads.size()-1;
                        downloadAdapter.notifyItemInserted(downloads.size() - 1);
                        SingleThumbnailLoader thumbnailLoader = new SingleThumbnailLoader(downloads, url, downloads.size() - 1);
                        currentStatus=url;

                        thumbnailLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        Toast.makeText(context, context.getResources().getString(R.string.toast_received), Toast.LENGTH_LONG).show();
                        // Records the new row as the scroll target, switches to the download tab
                        // and scrolls so the new entry is visible.
                        downloadAdapter.scrollTarget=selectPosition;
                        tabLayout.getTabAt(0).select();
                        recyclerView.scrollToPosition(selectPosition);

                    }
                }

            }
        };
        // Registered through Fragment1_BrowserTab.registerNotExported with a filter for the same
        // action string that onReceive checks.
        Fragment1_BrowserTab.registerNotExported(getContext(), downloadReceiver, new IntentFilter("getdownloadlinks"));


        // The tab listener below relies on this order: index 0 is the download list and index 1 is
        // the file list.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_download_manager));

        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_downloaded_files));


        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching back reuses the existing downloadAdapter, so the list and its progress
                // state are not reloaded.
                if (tabLayout.getSelectedTabPosition() == 0) {

                    recyclerView.removeAllViews();
                    recyclerView.setAdapter(downloadAdapter);


                } else if (tabLayout.getSelectedTabPosition() == 1) {
                    recyclerView.removeAllViews();
                    refreshPlayerList(root);

                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });



        // When the activity was started with a SEND or SENDTO share of video, audio or image
        // content, the file tab is selected. This fires onTabSelected, which loads the file list.
        Intent mIntent = getActivity().getIntent();
        if (mIntent.getAction() != null) {
            try {
                if (mIntent.getAction().equals(Intent.ACTION_SEND) || mIntent.getAction().equals(Intent.ACTION_SENDTO)) {
                    System.out.println("SHARE INTENT ALINDI");
                    String mimeType = mIntent.getType();
                    if (mimeType != null && (mimeType.startsWith("video/") || mimeType.startsWith("audio/")|| mimeType.startsWith("image/"))) {

                        tabLayout.getTabAt(1).select();
                        Toast.makeText(getContext(), getResources().getString(R.string.toast_see_saved_file),Toast.LENGTH_LONG).show();


                    }
                }}

            catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(),"Intent Error:"+e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

}
