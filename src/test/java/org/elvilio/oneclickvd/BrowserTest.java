/*
 * Drives the browser page against a local TestServer. setUp registers a page, media files, a
 * Vimeo-style config, HLS playlists and a pls playlist. Each test launches MainActivity, takes
 * page 0, and feeds its WebViewClient and WebChromeClient the callbacks a real load would produce.
 * Results are read from the tabs, the download menu, dialogs, toasts, the shadow WebView's loads,
 * and the getdownloadlinks broadcasts that startOn collects in downloadRequests. Steps that depend
 * on background work poll with waitUntil instead of sleeping for a fixed time.
 */
package org.elvilio.oneclickvd;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.net.Uri;

import static org.elvilio.oneclickvd.AppTestSupport.idle;
import static org.elvilio.oneclickvd.AppTestSupport.launch;
import static org.elvilio.oneclickvd.AppTestSupport.page;
import static org.elvilio.oneclickvd.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browser: tabs, address bar, media detection, the download menu, File Retriever, the
 * long-press menu, the ad blocker and fullscreen video. The WebView loads nothing under Robolectric,
 * so each test plays the page's part through the clients the app set on it.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private TestServer server;
    private MainActivity activity;
    private Fragment1_WebView page;
    private WebViewClient client;
    /**
     * Every getdownloadlinks broadcast the app sent during the test, in order, so the last entry
     * is the newest request.
     */
    private final List<Intent> downloadRequests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetStatics();
        server = new TestServer();
        // The page mentions /v2.mp4 only inside its HTML. It can therefore be found only by
        // scanning the source, which withNothingFoundTheFabScansThePageSource relies on.
        server.add("/page.html", "text/html", "<html><head><title>Test page</title></head><body>"
                + "<video src=\"" + server.url("/v2.mp4") + "\"></video></body></html>");
        // The bodies are zero-filled arrays. Their lengths only give each file a distinct size:
        // 1000, 2000, 3000 and 500 bytes.
        server.add("/v.mp4", "video/mp4", new byte[1000], false);
        server.add("/v2.mp4", "video/mp4", new byte[2000], false);
        server.add("/v360.mp4", "video/mp4", new byte[3000], false);
        // The path carries player.vimeo.com, so the whole URL matches the Vimeo config rule even
        // though the host is local. Its JSON lists one 360p progressive file.
        server.add("/player.vimeo.com/video/123.config", "application/json",
                "{\"request\":{\"files\":{\"progressive\":[{\"quality\":\"360p\",\"url\":\"" + server.url("/v360.mp4") + "\"}]}}}");
        // A master playlist with two relative variants. Only low.m3u8 is served, and its
        // EXT-X-ENDLIST marks it as finished rather than live.
        server.add("/master.m3u8", "application/vnd.apple.mpegurl", "#EXTM3U\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\nlow.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=1400000,RESOLUTION=1280x720\nhigh.m3u8\n");
        server.add("/low.m3u8", "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:0\n"
                + "#EXTINF:1.0,\nseg1.ts\n#EXTINF:1.0,\nseg2.ts\n#EXT-X-ENDLIST\n");
        // The pls file's one entry points at /stream.mp3. The pls test expects that entry to be
        // sent instead of the pls itself.
        server.add("/radio.pls", "audio/x-scpls", "[playlist]\nFile1=" + server.url("/stream.mp3") + "\nNumberOfEntries=1\n");
        server.add("/stream.mp3", "audio/mpeg", new byte[500], false);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Launches the app and records every getdownloadlinks broadcast from then on, so broadcasts
     * sent during startup are not captured. It then plays the start of a load on page 0. loadUrl
     * records the URL in the shadow, and onPageStarted is called by hand to mark the page as
     * begun.
     */
    private void startOn(String path) {
        activity = launch();
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                downloadRequests.add(intent);
            }
        }, new IntentFilter("getdownloadlinks"));
        page = page(activity, 0);
        client = shadowOf(page.webView).getWebViewClient();
        page.webView.loadUrl(server.url(path));
        client.onPageStarted(page.webView, server.url(path), null);
    }

    /**
     * Opens the test page, lets it load one resource and waits until the download menu lists it.
     */
    private void findOnPage(String resource) {
        startOn("/page.html");
        client.onLoadResource(page.webView, server.url(resource));
        // The wait is needed because the resource is checked in the background before it is
        // listed. Exactly one row shows it was kept.
        assertTrue(waitUntil(() -> menu().getAdapter().getItemCount() == 1));
    }

    private RecyclerView menu() {
        return page.getView().findViewById(R.id.download_menu);
    }

    /**
     * Idles first so the RecyclerView lays out its rows. findViewHolderForAdapterPosition returns
     * null for a row that is not yet bound.
     */
    private void clickMenuRow(int position) {
        idle(100);
        menu().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title).performClick();
    }

    /**
     * Waits for at least one request and returns the newest. An earlier request satisfies the wait
     * at once, so callers that expect a new one must check its content.
     */
    private Intent lastDownloadRequest() {
        assertTrue(waitUntil(() -> !downloadRequests.isEmpty()));
        return downloadRequests.get(downloadRequests.size() - 1);
    }

    private TabLayout tabs() {
        return activity.findViewById(R.id.tablayout_wvp);
    }

    private Fragment1_BrowserTab browser() {
        return AppTestSupport.fragment(activity, Fragment1_BrowserTab.class);
    }

    @Test
    public void tabsAreAddedUpToTenRemovedDownToOneAndSelectedWithTheirPage() {
        activity = launch();
        Fragment1_BrowserTab browser = browser();
        assertEquals(1, tabs().getTabCount());
        // Twelve clicks against a limit of ten: the last two are ignored. Each accepted add
        // selects the new tab, so tab 9 ends up selected.
        for (int i = 0; i < 12; i++) {
            activity.findViewById(R.id.addtab).performClick();
        }
        idle(100);
        assertEquals(10, tabs().getTabCount());
        assertEquals(9, tabs().getSelectedTabPosition());

        // While no tab has been closed, tab position and pager item are the same number.
        tabs().getTabAt(3).select();
        assertEquals(3, browser.viewPager.getCurrentItem());
        // Closing tab 3 drops page 3 from the order and keeps the other pages' numbers. tabNumbers
        // becomes 0,1,2,4,…,9 with the freed 3 parked at index 9, so tab 3 now shows page 4.
        activity.findViewById(R.id.removetab).performClick();
        assertEquals(9, tabs().getTabCount());
        assertEquals(Integer.valueOf(3), browser.tabNumbers.get(9));
        tabs().getTabAt(3).select();
        assertEquals(4, browser.viewPager.getCurrentItem());

        // There are more removes than tabs, yet one tab always stays.
        for (int i = 0; i < 12; i++) {
            activity.findViewById(R.id.removetab).performClick();
        }
        assertEquals(1, tabs().getTabCount());
    }

    @Test
    public void aClosedTabsPageComesBackEmptyAsTheTenthTab() {
        activity = launch();
        // The link opens and selects a second tab on page 1. Removing that selected tab frees page
        // number 1 for reuse.
        activity.sendBroadcast(new Intent("go_to_link").putExtra("link", server.url("/v.mp4")));
        idle(300);
        activity.findViewById(R.id.removetab).performClick();
        for (int i = 0; i < 9; i++) {
            activity.findViewById(R.id.addtab).performClick();
        }
        idle(100);
        // The tenth add reuses the freed page 1. Its WebView is cleared to about:blank rather than
        // keeping the closed tab's media URL.
        assertEquals(Integer.valueOf(1), browser().tabNumbers.get(9));
        assertEquals("about:blank", shadowOf(page(activity, 1).webView).getLastLoadedUrl());
        // With ten tabs open, the link does not add an eleventh. It lands on page 1, which backs
        // the selected tenth tab.
        activity.sendBroadcast(new Intent("go_to_link").putExtra("link", server.url("/v.mp4")));
        idle(300);
        assertEquals(server.url("/v.mp4"), shadowOf(page(activity, 1).webView).getLastLoadedUrl());
    }

    @Test
    public void pagesRenameTheirTabsLinksOpenInNewTabsAndTheSideButtonOpensTheDrawer() {
        activity = launch();
        // A tabtitle broadcast names the tab by its page's view_pager_number, not by its tab
        // position.
        activity.sendBroadcast(new Intent("tabtitle").putExtra("view_pager_number", 0)
                .putExtra("tabtitle", "Hello").putExtra("taburl", server.url("/page.html")));
        idle(100);
        assertEquals("Hello", tabs().getTabAt(0).getText().toString());

        activity.sendBroadcast(new Intent("go_to_link").putExtra("link", server.url("/v.mp4")));
        idle(300);
        assertEquals(2, tabs().getTabCount());
        assertEquals(1, tabs().getSelectedTabPosition());
        assertEquals(server.url("/v.mp4"), shadowOf(page(activity, 1).webView).getLastLoadedUrl());

        // settleDrawer is needed because the drawer's slide only advances through computeScroll.
        activity.findViewById(R.id.sidemenu).performClick();
        AppTestSupport.settleDrawer();
        assertTrue(MainActivity.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void tabsAreSavedOnStopAndRestoredAtTheNextStart() throws Exception {
        ActivityController<MainActivity> controller = AppTestSupport.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        activity = controller.get();
        activity.sendBroadcast(new Intent("tabtitle").putExtra("view_pager_number", 0)
                .putExtra("tabtitle", "One").putExtra("taburl", server.url("/page.html")));
        activity.sendBroadcast(new Intent("go_to_link").putExtra("link", server.url("/v.mp4")));
        idle(300);
        activity.sendBroadcast(new Intent("tabtitle").putExtra("view_pager_number", 1)
                .putExtra("tabtitle", "Two").putExtra("taburl", server.url("/v.mp4")));
        idle(100);
        // Stopping writes tabs.temp in the download folder: one URL per line in tab order, then a
        // third line that reads null.
        controller.pause().stop().destroy();
        List<String> saved = Files.readAllLines(new File(MainActivity.downloadDir, "tabs.temp").toPath());
        assertEquals(server.url("/page.html"), saved.get(0));
        assertEquals(server.url("/v.mp4"), saved.get(1));
        assertEquals("null", saved.get(2));

        // A second launch reads the file back. Page 0 loads its URL, and page 1 shows its URL in
        // the address bar.
        controller = AppTestSupport.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        activity = controller.get();
        assertEquals(2, tabs().getTabCount());
        assertEquals(server.url("/page.html"), shadowOf(page(activity, 0).webView).getLastLoadedUrl());
        assertEquals(server.url("/v.mp4"), ((android.widget.EditText) page(activity, 1).getView().findViewById(R.id.addressbar)).getText().toString());

        // recreated, the tabs show their own pages and can be closed
        controller.recreate();
        activity = controller.get();
        // After recreation the adapter and pages are new. Waiting until item 0 has a view avoids
        // checking a page before it is attached.
        assertTrue(waitUntil(() -> browser().pagerAdapter.getCount() == 2 && browser().pagerAdapter.getItem(0).getView() != null));
        assertTrue(browser().pagerAdapter.getItem(0).getView().isShown());
        activity.findViewById(R.id.removetab).performClick();
        idle(100);
        assertEquals(1, tabs().getTabCount());
    }

    @Test
    public void addressBarNavigationButtonsProgressAndErrors() {
        startOn("/page.html");
        page.addressBar.setText("example.org");
        page.addressBar.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("http://example.org", shadowOf(page.webView).getLastLoadedUrl());
        page.addressBar.setText("two words");
        page.addressBar.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("https://www.google.com/search?q=two%20words", shadowOf(page.webView).getLastLoadedUrl());

        page.webView.loadUrl(server.url("/page.html"));
        // Refreshing puts the WebView's current URL back in the address bar.
        page.refreshButton.performClick();
        assertEquals(server.url("/page.html"), page.addressBar.getText().toString());
        // The shadow is told it has history, so the back button calls goBack once.
        shadowOf(page.webView).setCanGoBack(true);
        page.backButton.performClick();
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());

        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        // Progress of 40 shows the bar and the cancel button. Cancelling hides the bar and brings
        // back the refresh button, and reaching 100 also hides the bar.
        chrome.onProgressChanged(page.webView, 40);
        assertEquals(View.VISIBLE, page.progressBar.getVisibility());
        assertEquals(View.VISIBLE, page.cancelButton.getVisibility());
        page.cancelButton.performClick();
        assertEquals(View.GONE, page.progressBar.getVisibility());
        assertEquals(View.VISIBLE, page.refreshButton.getVisibility());
        chrome.onProgressChanged(page.webView, 100);
        assertEquals(View.GONE, page.progressBar.getVisibility());

        // Error -2 (host lookup) sends the failed URL to a search. Error -6 (connection refused)
        // leaves the last load as it was.
        client.onReceivedError(page.webView, -2, "host lookup", "http://bad.example/");
        assertEquals("https://www.google.com/search?q=http://bad.example/", shadowOf(page.webView).getLastLoadedUrl());
        client.onReceivedError(page.webView, -6, "refused", "http://other.example/");
        assertEquals("https://www.google.com/search?q=http://bad.example/", shadowOf(page.webView).getLastLoadedUrl());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a page start shows the offline message. shouldOverrideUrlLoading
        // also returns true and shows a toast, so the navigation is swallowed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        client.onPageStarted(page.webView, server.url("/page.html"), null);
        idle(100);
        assertTrue(shown(activity.getWindow().getDecorView(), "No network connection"));
        assertTrue(client.shouldOverrideUrlLoading(page.webView, server.url("/v.mp4")));
        assertEquals("No Internet!", ShadowToast.getTextOfLatestToast());

        // Null handler and error are enough here, since only the dialog's title is checked.
        client.onReceivedSslError(page.webView, null, null);
        assertEquals("The site's security certificate is not trusted. Continue anyway?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void pageFinishedTellsTheTabItsTitleAndSetsTheArrows() {
        startOn("/page.html");
        shadowOf(page.webView).setCanGoBack(true);
        // The tab is named from the URL's host and port. canGoBack true and canGoForward false
        // pick the active left arrow and the passive right arrow.
        client.onPageFinished(page.webView, server.url("/page.html"));
        idle(100);
        assertEquals("127.0.0.1:" + Uri.parse(server.url("/")).getPort(), tabs().getTabAt(0).getText().toString());
        assertEquals(R.mipmap.left_active, shadowOf(page.backButton.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.right_passive, shadowOf(page.forwardButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loadedMediaIsTypedAndListedAndTheFabShowsTheMenu() {
        startOn("/page.html");
        // The stylesheet is ignored and only the mp4 becomes a row. A found item turns the FAB
        // green.
        client.onLoadResource(page.webView, server.url("/style.css"));
        client.onLoadResource(page.webView, server.url("/v.mp4"));
        assertTrue(waitUntil(() -> menu().getAdapter().getItemCount() == 1));
        assertEquals(ContextCompat.getColor(activity, android.R.color.holo_green_dark),
                page.fab.getBackgroundTintList().getDefaultColor());
        page.fab.performClick();
        idle(100);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.download_menu_layout).getVisibility());
        View row = menu().findViewHolderForAdapterPosition(0).itemView;
        // 1000 bytes is under 0.05 MB, so the size, shown with one decimal, prints as .0MB with no
        // leading zero.
        assertEquals(".0MB", ((android.widget.TextView) row.findViewById(R.id.size)).getText().toString());
    }

    @Test
    public void withNothingFoundTheFabScansThePageSource() {
        startOn("/page.html");
        // With the menu empty, a click fetches and scans the page source. That finds the video src
        // and makes the app request /v2.mp4 from the server.
        page.fab.performClick();
        assertTrue(waitUntil(() -> menu().getAdapter().getItemCount() == 1));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.download_menu_layout).getVisibility());
        assertTrue(server.requests.contains("GET /v2.mp4 clientKey=null"));
    }

    @Test
    public void aVimeoConfigIsFetchedAndParsedIntoItsQualities() {
        startOn("/page.html");
        // Both the config and the file it lists are requested. The menu ends with one row for the
        // 360p file.
        client.onLoadResource(page.webView, server.url("/player.vimeo.com/video/123.config"));
        page.fab.performClick();
        assertTrue(waitUntil(() -> menu().getAdapter().getItemCount() == 1));
        assertTrue(server.requests.contains("GET /player.vimeo.com/video/123.config clientKey=null"));
        assertTrue(server.requests.contains("GET /v360.mp4 clientKey=null"));
    }

    @Test
    public void aFileRowAsksTheDownloadsTabToDownloadIt() {
        findOnPage("/v.mp4");
        page.fab.performClick();
        clickMenuRow(0);
        Intent request = lastDownloadRequest();
        // The request carries the URL, its classified type, and the page it was found on as
        // referer.
        assertEquals(server.url("/v.mp4"), request.getStringExtra("download_url"));
        assertEquals("video", request.getStringExtra("file_type"));
        assertEquals(server.url("/page.html"), request.getStringExtra("referer_url"));
        idle(100);
        // Choosing a row closes the menu and adds one entry to the downloads tab.
        assertEquals(View.GONE, page.getView().findViewById(R.id.download_menu_layout).getVisibility());
        Fragment2_Download downloads = AppTestSupport.fragment(activity, Fragment2_Download.class);
        assertEquals(1, downloads.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void anM3u8RowOffersItsQualitiesAndTheChoiceIsCheckedForLive() {
        findOnPage("/master.m3u8");
        page.fab.performClick();
        clickMenuRow(0);
        // The master playlist is fetched, and each EXT-X-STREAM-INF line becomes a choice in file
        // order.
        assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length == 2));
        AlertDialog qualities = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(qualities).getItems()[1].toString().endsWith("RESOLUTION=1280x720"));
        // The first choice is sent as its variant URL, resolved against the master's URL, so
        // /low.m3u8. It stays m3u8 rather than live_m3u8 because that playlist ends with
        // EXT-X-ENDLIST.
        shadowOf(qualities).clickOnItem(0);
        Intent request = lastDownloadRequest();
        assertEquals(server.url("/low.m3u8"), request.getStringExtra("download_url"));
        assertEquals("m3u8", request.getStringExtra("file_type"));
    }

    @Test
    public void aLivePlaylistRowIsSentAsLiveM3u8() {
        // setUp serves no /live.m3u8, yet the row is still found, sent as live_m3u8, and given a
        // title that starts with Live.
        findOnPage("/live.m3u8");
        page.fab.performClick();
        clickMenuRow(0);
        Intent request = lastDownloadRequest();
        assertEquals(server.url("/live.m3u8"), request.getStringExtra("download_url"));
        assertEquals("live_m3u8", request.getStringExtra("file_type"));
        assertTrue(request.getStringExtra("download_title").startsWith("Live"));
        // Closes the download this started, so the downloads list is empty again before the server
        // closes.
        stopDownloads();
    }

    @Test
    public void aPlsRowSendsItsStreamAsLiveStream() {
        findOnPage("/radio.pls");
        page.fab.performClick();
        clickMenuRow(0);
        Intent request = lastDownloadRequest();
        // The stream inside the pls is sent, not the pls URL, and it is typed live_stream.
        assertEquals(server.url("/stream.mp3"), request.getStringExtra("download_url"));
        assertEquals("live_stream", request.getStringExtra("file_type"));
    }

    @Test
    public void fileRetrieverListsThePageResourcesAndItsButtonsWork() {
        server.add("/pic.png", "image/png", new byte[100], false);
        startOn("/page.html");
        // the page itself cannot use the bridge
        Fragment1_WebView.SourceRetrieverBridge bridge =
                (Fragment1_WebView.SourceRetrieverBridge) shadowOf(page.webView).getJavascriptInterface("SourceRetriever");
        // This call comes while an ordinary page is loaded, so the tab count stays at 1.
        bridge.newTab(server.url("/v2.mp4"));
        idle(300);
        assertEquals(1, tabs().getTabCount());
        for (String resource : new String[]{"/pic.png", "/v.mp4", "/v2.mp4", "/master.m3u8"}) {
            // Four resources are loaded, and three of them become rows.
            client.onLoadResource(page.webView, server.url(resource));
        }
        assertTrue(waitUntil(() -> menu().getAdapter().getItemCount() == 3));
        page.secondaryFab.performClick();
        // The secondary FAB's first choice builds the File Retriever list. It loads that list as
        // data, with a resource-retriever: base URL that names the page it came from.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(waitUntil(() -> shadowOf(page.webView).getLastLoadDataWithBaseURL() != null));
        ShadowWebView.LoadDataWithBaseURL list = shadowOf(page.webView).getLastLoadDataWithBaseURL();
        assertEquals("resource-retriever:" + server.url("/page.html"), list.baseUrl);
        assertTrue(list.data.contains("File Retriever"));
        assertTrue(list.data.contains(server.url("/v.mp4")));

        // the WebView loads the list page through the same client, then a button hands over its number
        client.onPageStarted(page.webView, list.baseUrl, null);
        client.onLoadResource(page.webView, server.url("/pic.png"));
        idle(300);
        // Each row's button calls downloadFile with a number. Searching from where the v2.mp4 URL
        // appears takes the first call after it, which belongs to that row.
        Matcher button = Pattern.compile("downloadFile\\((\\d+)\\)").matcher(list.data);
        assertTrue(button.find(list.data.indexOf(server.url("/v2.mp4"))));
        bridge.downloadFile(Integer.parseInt(button.group(1)));
        assertEquals(server.url("/v2.mp4"), lastDownloadRequest().getStringExtra("download_url"));
        assertEquals("video", lastDownloadRequest().getStringExtra("file_type"));
        bridge.downloadStream(server.url("/stream.mp3"));
        // lastDownloadRequest would return the previous request at once. So the wait repeats until
        // the newest request is the live_stream one.
        assertTrue(waitUntil(() -> "live_stream".equals(lastDownloadRequest().getStringExtra("file_type"))));
        assertEquals(server.url("/stream.mp3"), lastDownloadRequest().getStringExtra("download_url"));
        bridge.openIn(server.url("/v.mp4"));
        Intent open = AppTestSupport.nextStarted(activity, Intent.ACTION_VIEW);
        assertEquals(server.url("/v.mp4"), open.getDataString());
        bridge.newTab(server.url("/v2.mp4"));
        idle(300);
        assertEquals(server.url("/v2.mp4"), shadowOf(page(activity, 1).webView).getLastLoadedUrl());

        // nor can the next page
        client.onPageStarted(page.webView, server.url("/page.html"), null);
        // After the list page is left, newTab is ignored again and the count stays at two.
        bridge.newTab(server.url("/v.mp4"));
        idle(300);
        assertEquals(2, tabs().getTabCount());
    }

    @Test
    public void fileRetrieverSecondaryResourcesReadTheFoundPlaylists() {
        findOnPage("/master.m3u8");
        page.secondaryFab.performClick();
        // The second choice reads the playlists already found and lists the variants they
        // reference, as full URLs.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(waitUntil(() -> shadowOf(page.webView).getLastLoadDataWithBaseURL() != null));
        String list = shadowOf(page.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(list.contains(server.url("/master.m3u8")));
        assertTrue(list.contains(server.url("/low.m3u8")));
        assertTrue(list.contains(server.url("/high.m3u8")));
    }

    @Test
    public void longPressMenuEntriesDoWhatTheySay() {
        startOn("/page.html");
        String image = server.url("/pic.png");
        // The hit test result tells the long-press handler that an image was pressed. The indices
        // below follow the menu for that case.
        shadowOf(page.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        String mobileAgent = page.webView.getSettings().getUserAgentString();

        // Entry 0 toggles. The desktop choice sets the user agent to Chrome, and the next menu
        // offers the mobile choice, which restores the saved agent.
        longPressAndChoose(0, "Request Desktop Website");
        assertEquals("Chrome", page.webView.getSettings().getUserAgentString());
        longPressAndChoose(0, "Request Mobile Website");
        assertEquals(mobileAgent, page.webView.getSettings().getUserAgentString());
        longPressAndChoose(2, "Go to Url");
        assertEquals(image, shadowOf(page.webView).getLastLoadedUrl());
        longPressAndChoose(3, "Open In New Browser");
        Intent open = AppTestSupport.nextStarted(activity, Intent.ACTION_VIEW);
        assertEquals(image, open.getDataString());
        // Download Image is checked before Open In New Tab, which changes the tab count.
        longPressAndChoose(5, "Download Image");
        assertEquals(image, lastDownloadRequest().getStringExtra("download_url"));
        assertEquals("img", lastDownloadRequest().getStringExtra("file_type"));
        longPressAndChoose(4, "Open In New Tab");
        idle(300);
        assertEquals(image, shadowOf(page(activity, 1).webView).getLastLoadedUrl());

        // View Page Source needs a page URL, so one is loaded first. The source is fetched and
        // shown as data under a view-source: base URL.
        page.webView.loadUrl(server.url("/page.html"));
        longPressAndChoose(1, "View Page Source");
        assertTrue(waitUntil(() -> shadowOf(page.webView).getLastLoadDataWithBaseURL() != null));
        assertEquals("view-source:" + server.url("/page.html"), shadowOf(page.webView).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("<title>Test page</title>"));

        // Turning the switch off removes the long-click listener altogether and shows a toast.
        page.longClickSwitch.setChecked(false);
        assertEquals("Long-press menu off", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page.webView).getOnLongClickListener());
    }

    private void longPressAndChoose(int index, String entry) {
        // Checks the label at the index before clicking it, so a reordered menu fails here instead
        // of choosing another entry.
        shadowOf(page.webView).getOnLongClickListener().onLongClick(page.webView);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(entry, shadowOf(options).getItems()[index].toString());
        shadowOf(options).clickOnItem(index);
        idle(50);
    }

    @Test
    public void longPressOnTheFabOffersToReportThePage() {
        startOn("/page.html");
        page.fab.performLongClick();
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Report a problem", shadowOf(report).getTitle().toString());
        // Confirming opens a chooser that wraps a mail intent, whose text names the page URL.
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        Intent chooser = AppTestSupport.nextStarted(activity, Intent.ACTION_CHOOSER);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Problematic URL : " + server.url("/page.html")));
    }

    @Test
    public void adBlockerAnswersAdRequestsWithAnEmptyResponse() {
        startOn("/page.html");
        String ad = "http://ads.example/pagead/banner.png";
        // The blocker is off at first, so the ad URL passes. Once the drawer switch is on, the ad
        // gets a response, while the media URL still passes.
        assertNull(client.shouldInterceptRequest(page.webView, ad));
        MainActivity.adBlockerSwitch.setChecked(true);
        assertNotNull(client.shouldInterceptRequest(page.webView, ad));
        assertNull(client.shouldInterceptRequest(page.webView, server.url("/v.mp4")));
    }

    @Test
    public void fullscreenWebVideoHidesAndRestoresTheBrowserUi() {
        startOn("/page.html");
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        final boolean[] hidden = {false};
        // The callback records whether the app asked the custom view to close. Hiding it restores
        // every bar and empties the fullscreen container.
        chrome.onShowCustomView(new View(activity), () -> hidden[0] = true);
        assertEquals(View.GONE, page.addressBarLayout.getVisibility());
        assertEquals(View.GONE, Fragment1_BrowserTab.menuLayout.getVisibility());
        assertEquals(View.GONE, activity.bottomNavigation.getVisibility());
        assertEquals(View.VISIBLE, page.fullscreenContainer.getVisibility());
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, page.addressBarLayout.getVisibility());
        assertEquals(View.VISIBLE, Fragment1_BrowserTab.menuLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.bottomNavigation.getVisibility());
        assertEquals(0, page.fullscreenContainer.getChildCount());
    }

    @Test
    public void classifyUrlRules() {
        assertEquals("video", Fragment1_WebView.classifyUrl(Uri.parse("http://a.example/v.mp4")));
        // The extension may sit in the query, as mp4 after f= does here.
        assertEquals("video", Fragment1_WebView.classifyUrl(Uri.parse("http://a.example/get?f=mp4?x")));
        assertEquals("audio", Fragment1_WebView.classifyUrl(Uri.parse("http://a.example/song.mp3")));
        assertEquals("m3u8", Fragment1_WebView.classifyUrl(Uri.parse("http://a.example/index.m3u8")));
        assertEquals("pls", Fragment1_WebView.classifyUrl(Uri.parse("http://a.example/radio.pls")));
        // A port with a bare path, or a ;stream path, counts as a live stream.
        assertEquals("live_stream", Fragment1_WebView.classifyUrl(Uri.parse("http://a.example:8000/live")));
        assertEquals("live_stream", Fragment1_WebView.classifyUrl(Uri.parse("http://a.example/;stream")));
        assertEquals("video_sites_list", Fragment1_WebView.classifyUrl(Uri.parse("https://player.vimeo.com/video/1/config")));
        assertEquals("video_list", Fragment1_WebView.classifyUrl(Uri.parse("http://a.example/manifest")));
        assertEquals("img", Fragment1_WebView.classifyUrl(Uri.parse("http://a.example/p.jpg")));
        assertEquals("doc", Fragment1_WebView.classifyUrl(Uri.parse("http://a.example/f.pdf")));
        assertEquals("exe", Fragment1_WebView.classifyUrl(Uri.parse("http://a.example/f.apk")));
        assertEquals("zip", Fragment1_WebView.classifyUrl(Uri.parse("http://a.example/f.zip")));
        // Scripts and stream segments are typed unwanted.
        assertEquals("unwanted", Fragment1_WebView.classifyUrl(Uri.parse("http://a.example/app.js")));
        assertEquals("unwanted", Fragment1_WebView.classifyUrl(Uri.parse("http://a.example/seg1.ts")));
        // A host that matches the ad rules wins over the mp4 extension.
        assertEquals("ad", Fragment1_WebView.classifyUrl(Uri.parse("http://doubleclick.example/v.mp4")));
        // An empty string means no known type.
        assertEquals("", Fragment1_WebView.classifyUrl(Uri.parse("http://a.example/about")));
    }

    @Test
    public void toFullUrlResolvesRelativeLinks() {
        startOn("/page.html");
        // Relative, root-relative, parent, absolute and scheme-relative links, each resolved
        // against the playlist's URL. The scheme-relative link takes http from that base.
        assertEquals("http://h.example/a/b/x.ts", page.toFullUrl("x.ts", "http://h.example/a/b/list.m3u8"));
        assertEquals("http://h.example/x.ts", page.toFullUrl("/x.ts", "http://h.example/a/b/list.m3u8"));
        assertEquals("http://h.example/a/x.ts", page.toFullUrl("../x.ts", "http://h.example/a/b/list.m3u8"));
        assertEquals("https://o.example/x.ts", page.toFullUrl("https://o.example/x.ts", "http://h.example/a/list.m3u8"));
        assertEquals("http://cdn.example/x.ts", page.toFullUrl("//cdn.example/x.ts", "http://h.example/a/list.m3u8"));
    }

    /**
     * Searches the view tree depth first for a shown TextView whose text is exactly this string.
     */
    private static boolean shown(View view, String text) {
        if (view instanceof android.widget.TextView && view.isShown()
                && text.equals(((android.widget.TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shown(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void stopDownloads() {
        Fragment2_Download downloads = AppTestSupport.fragment(activity, Fragment2_Download.class);
        idle(200);
        RecyclerView rows = downloads.recyclerView;
        // Closes rows from last to first, so the positions of the rows still to visit do not
        // shift. Rows without a bound holder are skipped, and the final assert catches any that
        // are left.
        for (int i = rows.getAdapter().getItemCount() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            if (row != null) {
                row.itemView.findViewById(R.id.close).performClick();
            }
        }
        idle(200);
        assertEquals(0, rows.getAdapter().getItemCount());
    }
}
