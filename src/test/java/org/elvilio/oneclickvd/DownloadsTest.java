/*
 * Drives the downloads tab end to end under Robolectric. Each test launches MainActivity and adds
 * rows by sending the "getdownloadlinks" broadcast through request. It then polls four things
 * until the expected state appears: the row views, the files in MainActivity.downloadDir, the
 * posted notifications and the TestServer request log. setUp registers fixed byte bodies on a
 * fresh server before any launch, so every fetch is served locally and logged as a line such as
 * "GET /v.mp4 clientKey=oneclick" that tests search. Row state is read only through the bound
 * views of Fragment2_Download's RecyclerView, so status falls back to an empty string while a row
 * is not laid out, and waitUntil keeps polling instead of failing.
 */
package org.elvilio.oneclickvd;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.elvilio.oneclickvd.AppTestSupport.idle;
import static org.elvilio.oneclickvd.AppTestSupport.launch;
import static org.elvilio.oneclickvd.AppTestSupport.page;
import static org.elvilio.oneclickvd.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The downloads tab: file downloads through the Fetch replacement, m3u8 playlists, live
 * recording, the saved list, the row buttons and the downloaded-files list.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Created in every setUp and closed in tearDown, so paths a test adds with server.add never
     * reach the next test.
     */
    private TestServer server;
    private MainActivity activity;
    /**
     * 600000 bytes, twice v.mp4, registered with the last add flag set to true like the .ts
     * segments; tests use it where a download must still be running when pause, close or recreate
     * is clicked.
     */
    private final byte[] big = pattern(600000);

    @Before
    public void setUp() throws Exception {
        // MainActivity keeps state in static fields that these tests read directly (downloadDir
        // among them), so they are reset before the server and the activity are created.
        AppTestSupport.resetStatics();
        server = new TestServer();
        server.add("/v.mp4", "video/mp4", pattern(300000), false);
        server.add("/big.mp4", "video/mp4", big, true);
        // Ends with EXT-X-ENDLIST and lists three one-second entries, s1.ts to s3.ts; cut.m3u8,
        // added later in a test, has no end tag.
        server.add("/vod.m3u8", "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:0\n"
                + "#EXTINF:1.0,\ns1.ts\n#EXTINF:1.0,\ns2.ts\n#EXTINF:1.0,\ns3.ts\n#EXT-X-ENDLIST\n");
        // Segment i is 60000 bytes all equal to i, so the joined output shows at once which
        // segment is missing, doubled or out of order.
        for (int i = 1; i <= 3; i++) {
            server.add("/s" + i + ".ts", "video/mp2t", segment(i), true);
        }
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Byte i is i mod 251, e.g. index 250 is 250, index 251 is 0 and index 300 is 49; because 251
     * is prime, the cycle never lines up with power-of-two buffer sizes, so a chunk written twice
     * or at a wrong offset changes the bytes and fails assertArrayEquals.
     */
    private static byte[] pattern(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i % 251);
        }
        return bytes;
    }

    private static byte[] segment(int number) {
        byte[] bytes = new byte[60000];
        java.util.Arrays.fill(bytes, (byte) number);
        return bytes;
    }

    /**
     * The file_type extra chooses the handling; these tests send video, img, m3u8 and live_m3u8.
     * The idle(100) lets the receiver add the row before the caller asserts on the list.
     */
    private void request(String path, String title, String type) {
        activity.sendBroadcast(new Intent("getdownloadlinks").putExtra("download_url", server.url(path))
                .putExtra("download_title", title).putExtra("referer_url", server.url("/page.html"))
                .putExtra("file_type", type));
        idle(100);
    }

    /**
     * The same RecyclerView holds the download rows or, once the files tab is selected, a
     * FileListAdapter over the folder.
     */
    private RecyclerView rows() {
        return AppTestSupport.fragment(activity, Fragment2_Download.class).recyclerView;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so callers
     * get null instead of an exception.
     */
    private View row(int position) {
        RecyclerView.ViewHolder holder = rows().findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Reads the downloaded_mb text, which holds states such as Completed, Paused or Download
     * error, not a size.
     */
    private String status(int position) {
        View row = row(position);
        return row == null ? "" : ((TextView) row.findViewById(R.id.downloaded_mb)).getText().toString();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aRequestedFileDownloadsWithProgressCompletionAndNotification() throws Exception {
        activity = launch();
        request("/v.mp4", "clip", "video");
        assertEquals(1, rows().getAdapter().getItemCount());
        assertEquals("Added to downloads", ShadowToast.getTextOfLatestToast());
        // The download runs off the main looper, so completion is polled through the row text, not
        // assumed after a fixed wait.
        assertTrue(waitUntil(() -> status(0).equals("Completed")));
        // The saved name is title, counter and extension: "clip" + "0" + ".mp4".
        File file = new File(MainActivity.downloadDir, "clip0.mp4");
        assertArrayEquals(pattern(300000), Files.readAllBytes(file.toPath()));
        // The percentage text puts the sign first: "%100".
        assertEquals("%100", ((TextView) row(0).findViewById(R.id.percentage)).getText().toString());
        // Every plain file request logs clientKey=oneclick; the playlist segment requests below
        // log clientKey=null.
        assertTrue(server.requests.contains("GET /v.mp4 clientKey=oneclick"));
        assertEquals("Download completed", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // The same URL again leaves the count at one and only shows a toast.
        request("/v.mp4", "clip", "video");
        assertEquals(1, rows().getAdapter().getItemCount());
        assertEquals("This link is already in the download list", ShadowToast.getTextOfLatestToast());

        // more rows than the screen shows: the newest row is brought into view and starts too
        for (int i = 1; i <= 12; i++) {
            // Each small file gets its own path; a repeated URL would be refused as a duplicate.
            server.add("/f" + i + ".mp4", "video/mp4", pattern(1000), false);
            request("/f" + i + ".mp4", "f" + i, "video");
        }
        // The twelfth extra row is the thirteenth in the list; the request reaching the server
        // shows that a row off screen still starts.
        assertTrue(waitUntil(() -> server.requests.contains("GET /f12.mp4 clientKey=oneclick")));
    }

    @Test
    public void anImageRowGetsItsPictureAsThumbnail() {
        server.add("/pic.jpg", "image/jpeg", pattern(2000), false);
        activity = launch();
        request("/pic.jpg", "pic", "img");
        assertTrue(waitUntil(() -> status(0).equals("Completed")));
        assertTrue(new File(MainActivity.downloadDir, "pic0.jpg").exists());
        android.widget.ImageView thumbnail = row(0).findViewById(R.id.imageView);
        // The image row must show a drawable made from the file, not the movie mipmap placeholder.
        assertNotEquals(R.mipmap.movie, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pauseKeepsThePartialFileAndResumeContinuesIt() throws Exception {
        activity = launch();
        request("/big.mp4", "big", "video");
        File file = new File(MainActivity.downloadDir, "big0.mp4");
        // Pause is clicked only once bytes are on disk, so there is a partial file to keep.
        assertTrue(waitUntil(() -> file.length() > 0));
        row(0).findViewById(R.id.pause).performClick();
        assertTrue(waitUntil(() -> status(0).equals("Paused")));
        // The length is sampled after 200 ms and again 300 ms later; an unchanged length shows the
        // writer stopped, not only the label.
        idle(200);
        long partial = file.length();
        assertTrue(partial < big.length);
        idle(300);
        assertEquals(partial, file.length());

        row(0).findViewById(R.id.download).performClick();
        assertTrue(waitUntil(() -> status(0).equals("Completed")));
        assertArrayEquals(big, Files.readAllBytes(file.toPath()));
        // Resume asks for the rest from exactly the kept length, e.g. 120000 bytes kept gives
        // "bytes=120000-"; a fresh start logs no range.
        assertTrue(server.requests.contains("GET /big.mp4 bytes=" + partial + "- clientKey=oneclick"));
    }

    @Test
    public void closeCancelsAndRemovesTheRowAndAMissingFileEndsInError() {
        activity = launch();
        request("/big.mp4", "big", "video");
        assertTrue(waitUntil(() -> new File(MainActivity.downloadDir, "big0.mp4").length() > 0));
        // Close is clicked while big0.mp4 is still growing, so both the row removal and the stop
        // of writing are tested.
        row(0).findViewById(R.id.close).performClick();
        idle(200);
        assertEquals(0, rows().getAdapter().getItemCount());
        assertTrue(ShadowToast.showedToast("DOWNLOAD CANCELLED.."));
        // As with pause, an unchanged length across the 300 ms idle shows the transfer really
        // ended.
        long stopped = new File(MainActivity.downloadDir, "big0.mp4").length();
        idle(300);
        assertEquals(stopped, new File(MainActivity.downloadDir, "big0.mp4").length());

        // missing.mp4 is never added to the server. With the cancelled row gone, the new row is at
        // position 0.
        request("/missing.mp4", "missing", "video");
        assertTrue(waitUntil(() -> status(0).equals("Download error")));
    }

    @Test
    public void anM3u8PlaylistDownloadsSegmentBySegmentAndContinuesAfterAPause() throws Exception {
        activity = launch();
        request("/vod.m3u8", "vod", "m3u8");
        // s2 having been requested means s1 is done and s2 is in progress when pause is clicked.
        assertTrue(waitUntil(() -> server.requests.contains("GET /s2.ts clientKey=null")));
        row(0).findViewById(R.id.pause).performClick();
        idle(1000);
        // A full second after pausing, s3 has still not been requested, so no further segment is
        // started while paused.
        assertFalse(server.requests.contains("GET /s3.ts clientKey=null"));

        row(0).findViewById(R.id.download).performClick();
        assertTrue(waitUntil(() -> status(0).equals("Completed")));
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int i = 1; i <= 3; i++) {
            all.write(segment(i));
        }
        // Playlist output is named title + "_00.mp4", unlike the title + counter name of file
        // downloads. It must equal s1, s2 and s3 joined in order.
        assertArrayEquals(all.toByteArray(), Files.readAllBytes(new File(MainActivity.downloadDir, "vod_00.mp4").toPath()));
        assertEquals("Download completed", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // a segment that keeps breaking off halfway is tried once more, then the row stops;
        // resuming writes that segment again in place of its partial bytes
        server.add("/cut.m3u8", "application/vnd.apple.mpegurl", "#EXTM3U\n#EXTINF:1.0,\ns1.ts\n#EXTINF:1.0,\ns2.ts\n#EXTINF:1.0,\ns3.ts\n");
        // Paths in server.cut break off partway; removing the path later lets the resume succeed.
        server.cut.add("/s2.ts");
        request("/cut.m3u8", "cut", "m3u8");
        // This is the second row, so its state is read at position 1.
        assertTrue(waitUntil(() -> status(1).equals("Paused")));
        server.cut.remove("/s2.ts");
        row(1).findViewById(R.id.download).performClick();
        assertTrue(waitUntil(() -> status(1).equals("Completed")));
        // The file equals the three whole segments, so the broken-off bytes of s2 were not left in
        // the output.
        assertArrayEquals(all.toByteArray(), Files.readAllBytes(new File(MainActivity.downloadDir, "cut_00.mp4").toPath()));
    }

    @Test
    public void aLivePlaylistIsRecordedUntilPaused() {
        activity = launch();
        // /live.m3u8 is not added in setUp; the recording grows from what the server returns at
        // that path.
        request("/live.m3u8", "LiveRec", "live_m3u8");
        // Live recordings are named title + "_0.mp4".
        File file = new File(MainActivity.downloadDir, "LiveRec_0.mp4");
        assertTrue(waitUntil(() -> file.length() >= 6000));
        // Recording posts its own ongoing notification title, which is checked before pausing.
        assertEquals("Recording live stream", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        row(0).findViewById(R.id.pause).performClick();
        idle(300);
        long recorded = file.length();
        idle(500);
        assertEquals(recorded, file.length());
        // Pausing removes the recording notification as well as stopping the writes.
        assertTrue(notifications().isEmpty());

        // The second live row fails and reports Download error.
        request("/gone.m3u8", "Gone", "live_m3u8");
        assertTrue(waitUntil(() -> status(1).equals("Download error")));
    }

    @Test
    public void rowsAreSavedOnStopAndRestoredAndABrokenListIsDiscarded() throws Exception {
        // Using the launcher intent returns the controller, so the test can drive stop, destroy
        // and recreate itself.
        ActivityController<MainActivity> controller = AppTestSupport.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        activity = controller.get();
        request("/v.mp4", "clip", "video");
        assertTrue(waitUntil(() -> status(0).equals("Completed")));
        server.add("/w.mp4", "video/mp4", pattern(1000), false);
        // The title contains a comma, the saved list's own separator.
        request("/w.mp4", "one, two", "video");
        assertTrue(waitUntil(() -> status(1).equals("Completed")));
        // Stopping the activity writes the rows to download.temp in the download folder.
        controller.pause().stop().destroy();
        File list = new File(MainActivity.downloadDir, "download.temp");
        // The first line holds, in order: URL, file name, referer, a null field, progress 100,
        // status and percentage text. It ends with the Fetch request id, built from the URL and
        // full path, and the file type.
        assertEquals(server.url("/v.mp4") + ",clip0.mp4," + server.url("/page.html") + ",null,100,Completed,%100,"
                + new com.tonyodev.fetch2.Request(server.url("/v.mp4"), MainActivity.downloadDir + "clip0.mp4").getId() + ",video",
                Files.readAllLines(list.toPath()).get(0));

        // A fresh launch reads download.temp back and rebuilds both rows with their status and
        // titles.
        controller = AppTestSupport.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        activity = controller.get();
        assertEquals(2, rows().getAdapter().getItemCount());
        assertEquals("Completed", status(0));
        assertEquals("clip0.mp4", ((TextView) row(0).findViewById(R.id.video_title)).getText().toString());
        // The comma inside "one, two" survives the save and restore.
        assertEquals("one, two0.mp4", ((TextView) row(1).findViewById(R.id.video_title)).getText().toString());

        // recreated while a download runs: the restored row goes on to completion
        request("/big.mp4", "big", "video");
        assertTrue(waitUntil(() -> new File(MainActivity.downloadDir, "big0.mp4").length() > 0));
        // Recreating while big0.mp4 is still downloading replaces the activity; the restored third
        // row must reach Completed.
        controller.recreate();
        activity = controller.get();
        assertTrue(waitUntil(() -> status(2).equals("Completed")));
        controller.pause().stop().destroy();

        // A line with only two fields cannot be a row, so the launch drops the whole list and
        // deletes the file.
        Files.write(list.toPath(), "only,two\n".getBytes(StandardCharsets.UTF_8));
        activity = launch();
        assertEquals(0, rows().getAdapter().getItemCount());
        assertFalse(list.exists());
    }

    @Test
    public void webAndCopyButtonsOpenThePageOrTheFileInABrowserTab() {
        activity = launch();
        request("/v.mp4", "clip", "video");
        // Moving to page 1 first makes the web button's switch back to page 0 visible.
        activity.viewPager.setCurrentItem(1);
        row(0).findViewById(R.id.web).performClick();
        idle(300);
        assertEquals(0, activity.viewPager.getCurrentItem());
        // The web button loads the row's referer into the browser page that page(activity, 1)
        // returns.
        assertEquals(server.url("/page.html"), shadowOf(page(activity, 1).webView).getLastLoadedUrl());

        row(0).findViewById(R.id.copy).performClick();
        idle(300);
        // The copy button loads the download URL itself into the page at index 2.
        assertEquals(server.url("/v.mp4"), shadowOf(page(activity, 2).webView).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void theFilesTabListsTheFolderAndDeletesRenamesOpensAndSharesFiles() throws Exception {
        activity = launch();
        File folder = new File(MainActivity.downloadDir);
        Files.write(new File(folder, "a.mp4").toPath(), new byte[]{1});
        Files.write(new File(folder, "b.jpeg").toPath(), new byte[]{2});
        Files.write(new File(folder, "c.mp4").toPath(), new byte[]{3});
        // download.temp is the saved row list and must not be shown as a file.
        Files.write(new File(folder, "download.temp").toPath(), new byte[0]);
        // a file without an extension is given ".mp4", and the row then shows and reads that file
        Files.write(new File(folder, "d").toPath(), new byte[]{4});
        // Gives d.mp4 a 2000 ms duration, which the row formats as 00:00:02.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(folder, "d.mp4").getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        TabLayout tabs = AppTestSupport.fragment(activity, Fragment2_Download.class).getView().findViewById(R.id.tablayout);
        // Selecting the second tab swaps the list to the folder contents.
        tabs.getTabAt(1).select();
        idle(300);
        assertTrue(rows().getAdapter() instanceof FileListAdapter);
        // Four rows, a, b, c and d, with download.temp left out.
        assertEquals(4, rows().getAdapter().getItemCount());
        assertEquals("a.mp4", ((TextView) row(0).findViewById(R.id.video_title)).getText().toString());
        // a.mp4 has no registered media info and shows "file" where d.mp4 shows its duration.
        assertEquals("file", ((TextView) row(0).findViewById(R.id.video_duration)).getText().toString());
        assertTrue(waitUntil(() -> ((TextView) row(3).findViewById(R.id.video_duration)).getText().toString().equals("00:00:02")));
        // The extensionless file was renamed on disk, so its path now ends in d.mp4.
        assertEquals(new File(folder, "d.mp4").getPath(), ((TextView) row(3).findViewById(R.id.video_url)).getText().toString());

        row(0).findViewById(R.id.delete).performClick();
        // Delete asks first; only the positive button removes the file and the row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(new File(folder, "a.mp4").exists());
        assertEquals(3, rows().getAdapter().getItemCount());

        // After the delete, c.mp4 is at position 1; its folder button opens a rename dialog whose
        // view is an EditText holding the current name.
        row(1).findViewById(R.id.folder).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(rename).getView();
        assertEquals("c.mp4", name.getText().toString());
        name.setText("renamed.mp4");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // The file's one byte moves to the new name, and the old name is gone.
        assertArrayEquals(new byte[]{3}, Files.readAllBytes(new File(folder, "renamed.mp4").toPath()));
        assertFalse(new File(folder, "c.mp4").exists());

        row(0).findViewById(R.id.player).performClick();
        Intent openWith = AppTestSupport.nextStarted(activity, Intent.ACTION_CHOOSER);
        Intent view = openWith.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", view.getType());
        // Files are handed out as content URIs from the app's provider under a downloads path, not
        // as file paths.
        assertEquals("content://org.elvilio.oneclickvd.provider/downloads/b.jpeg", view.getDataString());
        row(1).findViewById(R.id.player).performClick();
        view = AppTestSupport.nextStarted(activity, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", view.getType());
        // The renamed entry stays at position 1 and opens by its new name.
        assertEquals("content://org.elvilio.oneclickvd.provider/downloads/renamed.mp4", view.getDataString());

        row(1).findViewById(R.id.share).performClick();
        // Share also goes through a chooser, whose inner intent is read here.
        Intent share = ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content://org.elvilio.oneclickvd.provider/downloads/renamed.mp4", share.getDataString());
        // The same URI is set as the data and as EXTRA_STREAM.
        assertEquals(share.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
