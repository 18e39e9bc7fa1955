/*
 * Robolectric tests of the player tab, Fragment3_Player, driven through MainActivity. Each test
 * first writes files into Download/OneClick on the emulated external storage. It then launches the
 * activity, turns the pager to the player page and waits for the static ExoPlayer to reach
 * STATE_READY, so the folder is read with the files already in place. Assertions read shared
 * static state (Fragment3_Player.player, playerError, VideoListAdapter2.selectedPosition) along
 * with the views, toasts, started intents and dialogs that the row buttons produce. For that
 * reason setUp calls AppTestSupport.resetStatics before anything else.
 */
package org.elvilio.oneclickvd;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import static org.elvilio.oneclickvd.AppTestSupport.fragment;
import static org.elvilio.oneclickvd.AppTestSupport.idle;
import static org.elvilio.oneclickvd.AppTestSupport.launch;
import static org.elvilio.oneclickvd.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player tab with ExoPlayer over the download folder's files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PlayerTest {
    private File folder;
    private MainActivity activity;
    /**
     * Found by class among the activity's fragments after launch; row() and videoName() read from
     * it, so they work only once it is set.
     */
    private Fragment3_Player playerTab;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetStatics();
        // Tests fill this folder before start(). The tab's list and playlist are checked against
        // the paths of the .mp4 files in it.
        folder = new File(Environment.getExternalStorageDirectory(), "Download/OneClick");
        folder.mkdirs();
    }

    /**
     * Copies a test video into the folder. The host's media player learns its length, as a
     * device's would read it from the file.
     */
    private File addVideo(String resource, String name) throws Exception {
        File file = new File(folder, name);
        try (InputStream in = PlayerTest.class.getResourceAsStream("/media/" + resource)) {
            // Files.copy refuses an existing target, so each name can be added only once per test.
            // The same resource can still go under several names, as b.mp4 does under c.mp4.
            Files.copy(in, file.toPath());
        }
        // ShadowMediaPlayer refuses a data source it has no MediaInfo for, so every file gets one:
        // 2000 ms long, prepared with no delay. That length is what a row shows as 00:00:02.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        return file;
    }

    private void start() {
        activity = launch();
        // Item 2 is the third page, the player tab.
        activity.viewPager.setCurrentItem(2);
        playerTab = fragment(activity, Fragment3_Player.class);
        // Preparation finishes later than the launch, so the test waits for STATE_READY instead of
        // asserting at once. The idle after it lets posted view updates, such as the title and row
        // durations, run.
        assertTrue(waitUntil(() -> Fragment3_Player.player.getPlaybackState() == Player.STATE_READY));
        idle(100);
    }

    private View row(int position) {
        // Only rows the RecyclerView has laid out have a view holder. The class's tall
        // w360dp-h1600dp screen keeps these short lists fully laid out; otherwise this would get
        // null and throw.
        return playerTab.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private String videoName() {
        return ((TextView) playerTab.getView().findViewById(R.id.video_name)).getText().toString();
    }

    @Test
    public void theFolderIsPlayedAsOnePlaylistAndTheTitleFollowsThePlayer() throws Exception {
        addVideo("a.mp4", "a.mp4");
        addVideo("b.mp4", "b.mp4");
        // A text file and a JPEG sit next to the videos to show they are left out: only the two
        // .mp4 files, a then b, reach the adapter and the playlist.
        Files.write(new File(folder, "notes.txt").toPath(), new byte[]{1});
        Files.write(new File(folder, "pic.jpeg").toPath(), new byte[]{1});
        start();
        assertEquals(Arrays.asList(new File(folder, "a.mp4").getPath(), new File(folder, "b.mp4").getPath()),
                playerTab.adapter.getPaths());
        // Two windows: both files form one timeline rather than being played one file at a time.
        assertEquals(2, Fragment3_Player.player.getCurrentTimeline().getWindowCount());
        assertEquals("Video : a.mp4", videoName());
        assertEquals("00:00:02", ((TextView) row(0).findViewById(R.id.video_duration)).getText().toString());

        // Each file lasts 2000 ms, so playing from window 0 moves on to window 1 by itself. The
        // title and the selected row must follow that change without any click.
        Fragment3_Player.player.setPlayWhenReady(true);
        assertTrue(waitUntil(() -> Fragment3_Player.player.getCurrentWindowIndex() == 1));
        idle(100);
        assertEquals("Video : b.mp4", videoName());
        assertEquals(Integer.valueOf(1), VideoListAdapter2.selectedPosition);
    }

    @Test
    public void rowPlayPlaysThatItemAndRowPausePausesIt() throws Exception {
        addVideo("a.mp4", "a.mp4");
        addVideo("b.mp4", "b.mp4");
        start();
        // Row 1's play button seeks the player to window 1 and starts it. Only the playing row
        // swaps play for pause; row 0 keeps its play button.
        row(1).findViewById(R.id.play).performClick();
        idle(200);
        assertEquals(1, Fragment3_Player.player.getCurrentWindowIndex());
        assertTrue(Fragment3_Player.player.getPlayWhenReady());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.play).getVisibility());

        // Pausing from the row clears playWhenReady and brings that row's play button back.
        row(1).findViewById(R.id.pause).performClick();
        idle(200);
        assertFalse(Fragment3_Player.player.getPlayWhenReady());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.play).getVisibility());
    }

    @Test
    public void afterAPlayerErrorARowPlaysItsOwnFile() throws Exception {
        // Text under a video name makes ExoPlayer fail and set playerError. The test therefore
        // waits for that flag instead of using start(), which waits for STATE_READY.
        Files.write(new File(folder, "bad.mp4").toPath(), "not a video".getBytes());
        // Registered with the media player shadow like the real videos, because the shadow rejects
        // sources without a MediaInfo; only ExoPlayer meets the broken content.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(folder, "bad.mp4").getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        addVideo("b.mp4", "c.mp4");
        activity = launch();
        playerTab = fragment(activity, Fragment3_Player.class);
        assertTrue(waitUntil(() -> Fragment3_Player.playerError));
        // bad.mp4 sorts before c.mp4, so row 1 is c.mp4. After the error, its play button leaves a
        // one-window timeline of that file alone and plays it, as the asserted URI shows.
        row(1).findViewById(R.id.play).performClick();
        assertTrue(waitUntil(() -> Fragment3_Player.player.getCurrentTimeline().getWindowCount() == 1
                && Fragment3_Player.player.getPlayWhenReady()));
        assertEquals(new File(folder, "c.mp4").getPath(),
                Fragment3_Player.player.getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void shuffleAndRepeatChangeThePlaylistKeepingTheCurrentItem() throws Exception {
        addVideo("a.mp4", "a.mp4");
        addVideo("b.mp4", "b.mp4");
        start();
        // The shuffle-on and shuffle-off buttons swap visibility, so off can be clicked only after
        // on was pressed.
        playerTab.getView().findViewById(R.id.exo_shuffle_on).performClick();
        assertTrue(Fragment3_Player.player.getShuffleModeEnabled());
        assertEquals(View.VISIBLE, playerTab.getView().findViewById(R.id.exo_shuffle_off).getVisibility());
        playerTab.getView().findViewById(R.id.exo_shuffle_off).performClick();
        assertFalse(Fragment3_Player.player.getShuffleModeEnabled());

        // Starting on the last window lets the repeat check cover the wrap from 1 back to 0.
        Fragment3_Player.player.seekTo(1, 0);
        playerTab.getView().findViewById(R.id.exo_repeat_on).performClick();
        idle(200);
        Timeline looping = Fragment3_Player.player.getCurrentTimeline();
        assertEquals(1, Fragment3_Player.player.getCurrentWindowIndex());
        // Asked with REPEAT_MODE_OFF, the window after 1 is still 0. Repeat is built into the
        // timeline the player gets, not left to the player's repeat mode, and the current window
        // stays 1 through the rebuild.
        assertEquals(0, looping.getNextWindowIndex(1, Player.REPEAT_MODE_OFF, false));
        playerTab.getView().findViewById(R.id.exo_repeat_off).performClick();
        idle(200);
        assertEquals(1, Fragment3_Player.player.getCurrentWindowIndex());
        // With repeat off, window 1 is last and has no next window, so the answer is
        // C.INDEX_UNSET.
        assertEquals(C.INDEX_UNSET, Fragment3_Player.player.getCurrentTimeline().getNextWindowIndex(1, Player.REPEAT_MODE_OFF, false));

        // the folder gone: repeat keeps the listed files
        for (File file : folder.listFiles()) {
            file.delete();
        }
        folder.delete();
        playerTab.getView().findViewById(R.id.exo_repeat_on).performClick();
        idle(200);
        // Two windows after the rebuild, even though both files are gone.
        assertEquals(2, Fragment3_Player.player.getCurrentTimeline().getWindowCount());
    }

    @Test
    public void fullscreenLockAndVolumeControls() throws Exception {
        addVideo("a.mp4", "a.mp4");
        start();
        View view = playerTab.getView();
        view.findViewById(R.id.exo_fullscreen_on).performClick();
        // Fullscreen gives the list a layout weight of 0 and hides the bottom navigation; leaving
        // fullscreen restores weight 6.
        assertEquals(0f, ((LinearLayout.LayoutParams) playerTab.recyclerView.getLayoutParams()).weight, 0f);
        assertEquals(View.GONE, activity.bottomNavigation.getVisibility());
        view.findViewById(R.id.exo_fullscreen_off).performClick();
        assertEquals(6f, ((LinearLayout.LayoutParams) playerTab.recyclerView.getLayoutParams()).weight, 0f);
        assertEquals(View.VISIBLE, activity.bottomNavigation.getVisibility());

        view.findViewById(R.id.lock).performClick();
        // Lock puts the task in lock task mode, checked through ActivityManager, and hides the
        // controls and seek bar until unlock is pressed.
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        assertTrue(am.isInLockTaskMode());
        assertEquals(View.GONE, view.findViewById(R.id.fragment3_exoplayer_controls).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.seekBar).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.unlock).getVisibility());
        view.findViewById(R.id.unlock).performClick();
        assertFalse(am.isInLockTaskMode());
        assertEquals(View.VISIBLE, view.findViewById(R.id.fragment3_exoplayer_controls).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.lock).getVisibility());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The volume bar's progress becomes the STREAM_MUSIC volume unchanged: progress 3 gives
        // volume 3.
        playerTab.volumeSeekBar.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void pullToRefreshAndTheRefreshAndPlayFileBroadcastsReloadThePlayer() throws Exception {
        addVideo("a.mp4", "a.mp4");
        start();
        // b.mp4 arrives after the first load, so it shows only after a refresh.
        addVideo("b.mp4", "b.mp4");
        SwipeRefreshLayout swipe = playerTab.getView().findViewById(R.id.swiperefresh);
        // SwipeRefreshLayout has no public way to fire its listener, so its private mListener
        // field is read by reflection and called as a pull would. Calling setRefreshing(true)
        // beforehand lets the test see the handler turn the spinner off.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(2, playerTab.adapter.getItemCount());
        assertFalse(swipe.isRefreshing());

        addVideo("b.mp4", "c.mp4");
        // The "refresh" broadcast reloads both the list and the player's timeline: three files
        // give three windows.
        activity.sendBroadcast(new Intent("refresh"));
        idle(100);
        assertEquals(3, playerTab.adapter.getItemCount());
        assertEquals(3, Fragment3_Player.player.getCurrentTimeline().getWindowCount());

        // A "play_file" broadcast narrows both the list and the timeline to the one file named in
        // its file_path extra.
        activity.sendBroadcast(new Intent("play_file").putExtra("file_path", new File(folder, "b.mp4").getPath()));
        idle(100);
        assertEquals(1, playerTab.adapter.getItemCount());
        assertEquals(1, Fragment3_Player.player.getCurrentTimeline().getWindowCount());
    }

    @Test
    public void rowButtonsDeleteRenameOpenShareAndShowThePath() throws Exception {
        addVideo("a.mp4", "a.mp4");
        addVideo("b.mp4", "b.mp4");
        start();
        RecyclerView list = playerTab.recyclerView;

        // Tapping the row's image shows its full path in a toast.
        row(0).findViewById(R.id.imageView).performClick();
        assertEquals("File Path : " + new File(folder, "a.mp4").getPath(), ShadowToast.getTextOfLatestToast());

        row(0).findViewById(R.id.player).performClick();
        Intent openWith = AppTestSupport.nextStarted(activity, Intent.ACTION_CHOOSER);
        Intent view = openWith.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", view.getType());
        assertEquals("content://org.elvilio.oneclickvd.provider/downloads/a.mp4", view.getDataString());

        // Share also goes through a chooser; the file's content URI is both its data and its
        // EXTRA_STREAM.
        row(1).findViewById(R.id.share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://org.elvilio.oneclickvd.provider/downloads/b.mp4", share.getDataString());
        assertEquals(share.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The folder button opens the rename dialog, whose view is the EditText. renamed.mp4 still
        // sorts after a.mp4, so the renamed row stays at position 1.
        row(1).findViewById(R.id.folder).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("renamed.mp4");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(new File(folder, "renamed.mp4").exists());
        assertFalse(new File(folder, "b.mp4").exists());
        assertEquals("renamed.mp4", ((TextView) row(1).findViewById(R.id.video_title)).getText().toString());

        // Delete asks first; only the positive button removes the file and its row, leaving one
        // row.
        row(0).findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(new File(folder, "a.mp4").exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
