/*
 * Checks MainActivity's launch and every way into the app from outside. This covers first-launch
 * and rate-prompt counting, the back button, the drawer, VIEW and SEND intents,
 * Activity_Briefings, Dialog_Fragment, the Firebase messaging service and the job service.
 * launch() returns a started MainActivity, while launch(Intent) returns its controller. Repeated
 * launches in one test act as successive app starts whose stored counts carry over through
 * AppPrefs. Results are read back from Robolectric shadows: started intents, toasts, alert
 * dialogs, WebView loads and log lines.
 */
package org.elvilio.oneclickvd;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Scanner;

import static org.elvilio.oneclickvd.AppTestSupport.fragment;
import static org.elvilio.oneclickvd.AppTestSupport.idle;
import static org.elvilio.oneclickvd.AppTestSupport.launch;
import static org.elvilio.oneclickvd.AppTestSupport.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's launch, rate prompt, drawer and incoming intents, and the other entry points.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

    @Before
    public void setUp() throws Exception {
        // These tests read MainActivity statics such as downloadDir, sharedUrl, drawerLayout and
        // the switch flags directly, so those are cleared before each test.
        AppTestSupport.resetStatics();
    }

    @Test
    public void launchShowsThreeTabsCreatesTheFolderAndOpensTheGuideOnFirstLaunchOnly() {
        MainActivity activity = launch();
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        assertEquals(3, activity.bottomNavigation.getMenu().size());
        // The download folder path ends in /Download/OneClick/ with a trailing slash, and
        // launching creates it.
        assertTrue(MainActivity.downloadDir.endsWith("/Download/OneClick/"));
        assertTrue(new File(MainActivity.downloadDir).isDirectory());
        // The first launch opens the user guide in Activity_Briefings.
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals("show_user_guide", guide.getAction());
        assertEquals(Activity_Briefings.class.getName(), guide.getComponent().getClassName());

        // A second launch starts nothing, so the guide is shown once only.
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }

    @Test
    public void bottomTabsAndPagesStayInStep() {
        MainActivity activity = launch();
        // The third bottom item maps to page index 2; the next step checks the other direction.
        activity.bottomNavigation.setSelectedItemId(R.id.navigation_tab3);
        assertEquals(2, activity.viewPager.getCurrentItem());
        activity.viewPager.setCurrentItem(1);
        idle(50);
        assertTrue(activity.bottomNavigation.getMenu().getItem(1).isChecked());
    }

    @Test
    public void backOnceWarnsBackTwiceExitsAndTheWarningLastsTwoSeconds() {
        MainActivity activity = launch();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms is just past the two-second window, so the next back only warns again.
        idle(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Two backs inside the window finish the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratePromptShowsOnTheThirdLaunchAndRateOpensTheStoreAndStopsPrompts() {
        launch();
        launch();
        // No prompt on the first two launches.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity third = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button is rate: it opens the store page and turns prompting off for good.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        Intent store = shadowOf(third).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=org.elvilio.oneclickvd", store.getDataString());
        assertFalse(AppPrefs.getInstance(third).isRateEnabled());
    }

    @Test
    public void askLaterResetsTheLaunchCountAndCountsPastThreeStartOver() {
        launch();
        launch();
        MainActivity third = launch();
        // The neutral button is ask later: it zeroes the count and leaves prompting on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(50);
        assertEquals(0, AppPrefs.getInstance(third).getLaunchCount());
        assertTrue(AppPrefs.getInstance(third).isRateEnabled());

        AppPrefs prefs = AppPrefs.getInstance(third);
        // Three increments take the count to 3. The next launch counts past three, and the count
        // returns to 0.
        prefs.incrementLaunchCount();
        prefs.incrementLaunchCount();
        prefs.incrementLaunchCount();
        launch();
        assertEquals(0, prefs.getLaunchCount());
    }

    @Test
    public void drawerItemsStartTheirIntentsAndCloseTheDrawer() {
        MainActivity activity = launch();
        // Drains the first-launch guide intent, so each later getNextStartedActivity returns the
        // drawer item's own intent.
        shadowOf(activity).getNextStartedActivity();
        NavigationView navigation = activity.findViewById(R.id.nav_view);

        // Opened without animation, so the open state holds at once.
        MainActivity.drawerLayout.openDrawer(GravityCompat.START, false);
        assertTrue(MainActivity.drawerLayout.isDrawerOpen(GravityCompat.START));
        navigation.getMenu().performIdentifierAction(R.id.nav_privacy_policy, 0);
        // Lets the drawer finish closing before its state is read.
        AppTestSupport.settleDrawer();
        assertFalse(MainActivity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals("show_privacy_policy", shadowOf(activity).getNextStartedActivity().getAction());

        navigation.getMenu().performIdentifierAction(R.id.nav_user_guide, 0);
        assertEquals("show_user_guide", shadowOf(activity).getNextStartedActivity().getAction());

        navigation.getMenu().performIdentifierAction(R.id.nav_rateus, 0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details?id="));
        // Rate from the drawer also stops later prompts.
        assertFalse(AppPrefs.getInstance(activity).isRateEnabled());

        navigation.getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Feedback sends a message/rfc822 intent inside a chooser, addressed to a fixed feedback
        // address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"feedback@oneclick.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        navigation.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share sends plain text ending with the app's store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=org.elvilio.oneclickvd"));
    }

    @Test
    public void drawerSwitchesSetTheBrowserFlags() {
        launch();
        // The switches write static flags that the browser pages read.
        MainActivity.adBlockerSwitch.setChecked(true);
        assertTrue(MainActivity.adBlockerEnabled);
        MainActivity.adBlockerSwitch.setChecked(false);
        assertFalse(MainActivity.adBlockerEnabled);
        assertEquals("Ad blocker off", ShadowToast.getTextOfLatestToast());

        MainActivity.cacheSwitch.setChecked(false);
        assertFalse(MainActivity.cacheEnabled);
        assertEquals("Cache disabled", ShadowToast.getTextOfLatestToast());

        MainActivity.accelerationSwitch.setChecked(false);
        assertFalse(MainActivity.accelerationEnabled);
        assertEquals("Hardware acceleration off", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewOfAUrlOpensItInABrowserTab() {
        String url = "https://127.0.0.1:8443/page.html";
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url))).get();
        // The URL is kept in sharedUrl as well as loaded into the first browser page.
        assertEquals(url, MainActivity.sharedUrl);
        assertEquals(url, shadowOf(page(activity, 0).webView).getLastLoadedUrl());
    }

    @Test
    public void sendOfTextTakesTheUrlWithoutTheSentenceDot() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "look at https://127.0.0.1:8443/v.mp4.");
        MainActivity activity = launch(send).get();
        assertEquals("https://127.0.0.1:8443/v.mp4", MainActivity.sharedUrl);
        assertEquals("https://127.0.0.1:8443/v.mp4", shadowOf(page(activity, 0).webView).getLastLoadedUrl());
    }

    @Test
    public void sendOfTextWithoutUrlLoadsNothing() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "no link here");
        MainActivity activity = launch(send).get();
        // With no URL in the text, nothing is loaded.
        assertNull(shadowOf(page(activity, 0).webView).getLastLoadedUrl());
    }

    @Test
    public void sendOfAVideoCopiesItIntoTheFolderAndShowsTheFilesList() throws Exception {
        File source = sharedFile("clip.mp4");
        Files.write(source.toPath(), new byte[]{1, 2, 3, 4});
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(source));
        MainActivity activity = launch(send).get();

        // The copy is named original name + "_0" + an extension from the MIME type, so clip.mp4
        // becomes clip.mp4_0.mp4.
        File copy = new File(MainActivity.downloadDir, "clip.mp4_0.mp4");
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(copy.toPath()));
        // After the copy, the downloads page opens on its files tab, listing the single copied
        // file.
        assertEquals(1, activity.viewPager.getCurrentItem());
        Fragment2_Download downloads = fragment(activity, Fragment2_Download.class);
        TabLayout tabs = downloads.getView().findViewById(R.id.tablayout);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertTrue(downloads.recyclerView.getAdapter() instanceof FileListAdapter);
        assertEquals(1, downloads.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void sendOfAnImageIsSavedAsJpegAndASecondCopyCountsOn() throws Exception {
        File source = sharedFile("photo.png");
        Files.write(source.toPath(), new byte[]{9});
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(source));
        launch(send);
        // image/png is still saved with a .jpeg extension.
        assertTrue(new File(MainActivity.downloadDir, "photo.png_0.jpeg").exists());
        launch(new Intent(send));
        // The same share again takes the next counter, _1.
        File second = new File(MainActivity.downloadDir, "photo.png_1.jpeg");
        assertTrue(second.exists());

        // With the first copy deleted, a third share must not overwrite the second copy.
        new File(MainActivity.downloadDir, "photo.png_0.jpeg").delete();
        Files.write(second.toPath(), new byte[]{5});
        launch(new Intent(send));
        assertArrayEquals(new byte[]{5}, Files.readAllBytes(second.toPath()));
        // Although _0 is free again, the third copy gets _2, and _1 keeps its byte 5.
        assertTrue(new File(MainActivity.downloadDir, "photo.png_2.jpeg").exists());
    }

    @Test
    public void sendWithoutAStreamOrFromTheAppsOwnDataIsNotCopied() throws Exception {
        launch(new Intent(Intent.ACTION_SEND).setType("video/mp4"));
        // A SEND with no EXTRA_STREAM leaves the folder empty.
        assertEquals(0, new File(MainActivity.downloadDir).list().length);

        Context context = RuntimeEnvironment.getApplication();
        // The source sits in the app's own data directory; the copy is refused, and the toast
        // appends "Access denied: " and the path.
        File privateFile = new File(context.getApplicationInfo().dataDir, "secret.mp4");
        privateFile.getParentFile().mkdirs();
        Files.write(privateFile.toPath(), new byte[]{7});
        launch(new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(privateFile)));
        assertFalse(new File(MainActivity.downloadDir, "secret.mp4_0.mp4").exists());
        assertTrue(ShadowToast.showedToast(context.getString(R.string.toast_file_save_failed) + "Access denied: " + privateFile.getPath()));
    }

    @Test
    public void viewOfAVideoOpensThePlayerTabWithThatFile() throws Exception {
        File video = sharedFile("movie.mp4");
        Files.write(video.toPath(), new byte[]{0});
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4");
        MainActivity activity = launch(view).get();
        // A video VIEW opens page index 2, the player.
        assertEquals(2, activity.viewPager.getCurrentItem());
        Fragment3_Player player = fragment(activity, Fragment3_Player.class);
        // The player list holds only the given file's URI, so the timeline has one window.
        assertEquals(Collections.singletonList(Uri.fromFile(video).toString()), player.adapter.getPaths());
        assertEquals(1, Fragment3_Player.player.getCurrentTimeline().getWindowCount());
        // repeat keeps playing the listed file, not the folder
        player.getView().findViewById(R.id.exo_repeat_on).performClick();
        idle(200);
        // Still one window after repeat, so repeat did not reload the folder.
        assertEquals(1, Fragment3_Player.player.getCurrentTimeline().getWindowCount());
    }

    @Test
    public void briefingsShowTheUserGuideAssetAndItsBackLinkFinishes() throws Exception {
        Activity_Briefings activity = Robolectric.buildActivity(Activity_Briefings.class, new Intent("show_user_guide")).setup().get();
        WebView briefing = activity.findViewById(R.id.briefing);
        // The guide is a bundled asset page.
        assertEquals("file:///android_asset/ug/index.html", shadowOf(briefing).getLastLoadedUrl());
        try (InputStream guide = activity.getAssets().open("ug/index.html")) {
            // The page's back link calls the "Android" JavaScript interface; the next step calls
            // it directly.
            assertTrue(new Scanner(guide).useDelimiter("\\A").next().contains("Android.back()"));
        }
        ((Activity_Briefings.WebAppInterface) shadowOf(briefing).getJavascriptInterface("Android")).back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void briefingsShowThePrivacyPolicyAndTheExitButtonFinishes() {
        Activity_Briefings activity = Robolectric.buildActivity(Activity_Briefings.class, new Intent("show_privacy_policy")).setup().get();
        WebView briefing = activity.findViewById(R.id.briefing);
        // The privacy action loads a remote page, not an asset.
        assertEquals("https://briefings.example/privacy-policy", shadowOf(briefing).getLastLoadedUrl());
        activity.findViewById(R.id.exit_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void briefingsWithAnotherActionLeaveThePageEmpty() {
        Activity_Briefings activity = Robolectric.buildActivity(Activity_Briefings.class, new Intent("other")).setup().get();
        // Any other action loads nothing.
        assertNull(shadowOf((WebView) activity.findViewById(R.id.briefing)).getLastLoadedUrl());
    }

    @Test
    public void dialogFragmentShowsItsVerticalList() {
        ActivityController<Dialog_Fragment> controller = Robolectric.buildActivity(Dialog_Fragment.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.download_menu_1);
        assertTrue(list.isShown());
        // The dialog's list is shown and laid out vertically.
        assertEquals(LinearLayoutManager.VERTICAL, ((LinearLayoutManager) list.getLayoutManager()).getOrientation());
    }

    @Test
    public void messagingServiceToastsANotificationBodyLogsDataAndTokens() throws Exception {
        final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The push service hands messages in on a worker thread.
        Thread worker = new Thread(() -> service.onMessageReceived(new RemoteMessage("sender", Collections.<String, String>emptyMap(), "new video")));
        worker.start();
        worker.join();
        idle(50);
        // A notification body is shown as a toast, prefixed with "OneClick:", even when it arrives
        // off the main thread.
        assertEquals("OneClick:new video", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A data-only message, with a null body, makes no toast and logs its payload map.
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("k", "v"), null));
        assertNull(ShadowToast.getLatestToast());
        assertTrue(logged("MyFirebaseMsgService", "Message data payload: {k=v}"));

        service.onNewToken("token-1");
        assertTrue(logged("MyFirebaseMsgService", "Refreshed token: token-1"));
    }

    @Test
    public void scheduledJobRuns() {
        Context context = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job id 1 with a zero deadline; scheduling must report success.
        JobInfo job = new JobInfo.Builder(1, new ComponentName(context, MyJobService.class)).setOverrideDeadline(0).build();
        assertEquals(JobScheduler.RESULT_SUCCESS, scheduler.schedule(job));
        MyJobService service = Robolectric.setupService(MyJobService.class);
        // onStartJob returning false means the job has no work left running.
        assertFalse(service.onStartJob(null));
        assertTrue(logged("MyJobService", "Performing long running task in scheduled job"));
    }

    /**
     * A file another app shares, such as one from the camera folder.
     */
    private static File sharedFile(String name) {
        // The folder is under external storage, outside the app's data directory, so the access
        // check lets these files through, unlike the private file used above.
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM");
        folder.mkdirs();
        return new File(folder, name);
    }

    /**
     * Only a whole-message match on that tag counts; a line with extra text is not found.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
